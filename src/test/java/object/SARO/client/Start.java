/*
 * Drives the list screen once for a manual look: it saves rows, idles for start.seconds, then
 * prints the rows and renders the window to a PNG.
 */
package object.SARO.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host from the launcher activity, with the saved cameras
 * of -Dstart.cameras ("name|did|user|pwd" rows split by ";"), prints the camera list and writes
 * the screen to target/start.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void run() throws Exception {
		String saved = System.getProperty("start.cameras",
				"Front door|DEMO-000001-AAAAA|admin|123456;Garden|DEMO-000002-BBBBB|admin|000000;"
						+ "Lost|DEMO-999999-ZZZZZ|admin|123456");
		// An empty value skips saving, since "".split(";") would still give one empty row.
		if (!saved.isEmpty()) {
			AppHost.saveCameras(saved.split(";"));
		}
		IpcamClientActivity activity = AppHost.start().get();
		// Long.getLong gives 3 when start.seconds is unset or not a number; times 1000, that makes
		// 3000 ms.
		AppHost.idle(Long.getLong("start.seconds", 3) * 1000);

		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		System.out.println("== Camera list ==");
		for (int i = 0; i < activity.listAdapter.getCount(); i++) {
			// Rows are built afresh with a null convertView, so each line shows what getView
			// produces after the idle.
			View row = activity.listAdapter.getView(i, null, list);
			System.out.println(text(row, R.id.cameraDevName) + " | " + text(row, R.id.cameraDevID)
					+ " | " + text(row, R.id.textPPPPStatus));
		}
		System.out.println("(footer row: " + activity.getString(R.string.add_camera) + ")");

		View decor = activity.getWindow().getDecorView();
		// 720x1280 px is 360x640 dp at xhdpi's factor of 2.
		int width = 720, height = 1280;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must already exist;
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
