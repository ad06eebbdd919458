package object.SARO.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import object.p2pipcam.utils.DatabaseUtil;

/** The host's part of a run: the device's storage, saved cameras, the bridge service's binder. */
public class AppHost {
	/** Saves cameras as "name|did|user|pwd" rows, as an earlier run of the app would have. */
	public static void saveCameras(String... rows) {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
		for (String row : rows) {
			// The -1 limit keeps empty trailing fields, so "A|B|admin|" saves an empty password
			// instead of failing on f[3].
			String[] f = row.split("\\|", -1);
			db.createCamera(f[0], f[1], f[2], f[3]);
		}
		db.close();
	}

	/** Registers BridgeService's binder, so that bindService reaches a created service. */
	public static BridgeService registerBridge() {
		Application app = RuntimeEnvironment.getApplication();
		// Mounted storage lets snapshots be written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's native graphics set up on their first buffer use; racing device threads hang
		Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).copyPixelsFromBuffer(ByteBuffer.allocate(2));
		Intent intent = new Intent(app, BridgeService.class);
		BridgeService service = Robolectric.buildService(BridgeService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		// Without this, bindService from an activity would not reach the created service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, BridgeService.class), binder);
		return service;
	}

	/** Starts the launcher activity as the system would. */
	public static ActivityController<IpcamClientActivity> start() {
		// The bridge is registered afresh on each start, so a restarted activity binds to a new
		// service.
		registerBridge();
		ActivityController<IpcamClientActivity> controller = Robolectric
				.buildActivity(IpcamClientActivity.class).setup();
		// Lets the saved cameras connect before a test looks at their status.
		idle(1500);
		return controller;
	}

	/** Lets the device threads work for a while; the main thread's clock moves with them. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Each round really sleeps, so device threads run, and the main looper advances by the
		// same 20 ms, so whatever they post fires. The loop always runs at least one round;
		// idle(800) is about 40 rounds.
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}
}
