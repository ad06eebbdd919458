/*
 * Robolectric tests of PlayActivity_four, which shows cameras as tiles in pages of four slots
 * inside the scrolling container image_hor. The screen is reached either through the list screen's
 * button or through a hand-built Intent of four parallel list extras. The helpers lay the window
 * out before each lookup, page with a synthetic drag, and check a page's names and that its images
 * change.
 */
package object.SARO.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayActivity_fourTest {
	PlayActivity_four four;

	/**
	 * Lays out and draws the window at 720x1280 px, which is 360x640 dp at xhdpi's factor of 2, so
	 * pages get real widths and getScrollX counts pixels; it runs again on every lookup.
	 */
	ViewGroup scroll() {
		View decor = four.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		decor.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
		return (ViewGroup) four.findViewById(R.id.image_hor);
	}

	/**
	 * Sends seven events 20 ms apart on one downTime: DOWN, five MOVEs, then UP. x steps a sixth
	 * of the way each time, so swipe(600, 100) goes 600, 516.7, 433.3 ... 100. The 1500 ms idle
	 * lets the page settle.
	 */
	void swipe(float from, float to) {
		View decor = four.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action,
					from + (to - from) * i / 6, 500, 0));
		}
		AppHost.idle(1500);
	}

	View tile(int page, int k) {
		return ((ViewGroup) scroll().getChildAt(page)).getChildAt(k);
	}

	String text(int page, int k, int id) {
		return ((TextView) tile(page, k).findViewById(id)).getText() + "";
	}

	// 这一页的名字，并且每个画面都在动
	void live(int page, String... names) {
		// assertNotSame compares identities, so any new Drawable object passes even if it looks
		// alike, while a tile with no new frame within 800 ms fails. Only the first names.length
		// tiles are checked.
		Drawable[] before = new Drawable[names.length];
		for (int k = 0; k < names.length; k++) {
			before[k] = ((ImageView) tile(page, k).findViewById(R.id.showimage)).getDrawable();
		}
		AppHost.idle(800);
		for (int k = 0; k < names.length; k++) {
			assertEquals(names[k], text(page, k, R.id.showname));
			assertNotSame(before[k], ((ImageView) tile(page, k).findViewById(R.id.showimage))
					.getDrawable());
		}
	}

	@Test
	public void fiveCamerasOnTwoPages() throws Exception {
		AppHost.saveCameras("Front door|DEMO-000001-AAAAA|admin|123456",
				"Garden|DEMO-000002-BBBBB|admin|888888", "Garage|DEMO-000003-CCCCC|admin|111111",
				"Hall|DEMO-000004-DDDDD|admin|222222", "Office|DEMO-000005-EEEEE|admin|333333");
		IpcamClientActivity list = AppHost.start().get();
		list.findViewById(R.id.ptz_vert_muscreen).performClick();
		four = Robolectric.buildActivity(PlayActivity_four.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		AppHost.idle(4000);
		assertEquals(2, scroll().getChildCount());
		live(0, "Front door", "Garden", "Garage", "Hall");

		swipe(600, 100);
		// A 500 px drag moves one page, and a page is as wide as the 720 px window.
		assertEquals(720, scroll().getScrollX());
		live(1, "Office");
		// These 180 s outlast Garden's relay window, so the countdown check after the return
		// passes only if the countdown does not run down while page 0 is away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));

		swipe(100, 600);
		assertEquals(0, scroll().getScrollX());
		live(0, "Front door", "Garden", "Garage", "Hall");
		// Garden 是中继模式：180 秒倒计时，最后 10 秒显示
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(171));
		// 171 s plus the 2.3 s idled in swipe() and live() lands between 170 and 180 s.
		assertEquals(View.VISIBLE, tile(0, 1).findViewById(R.id.limittime).getVisibility());
		assertTrue(text(0, 1, R.id.limittime).startsWith(four.getString(
				R.string.p2p_relay_mode_time_out)));

		four.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(four.isFinishing());
		// Reflection reads NativeCaller's static streams map; after Back, it must hold no stream
		// of the five cameras.
		Field streams = NativeCaller.class.getDeclaredField("streams");
		streams.setAccessible(true);
		assertTrue(((Map<?, ?>) streams.get(null)).isEmpty());
	}

	@Test
	public void backBeforeTheServiceConnectsFinishes() {
		AppHost.saveCameras("Front door|DEMO-000001-AAAAA|admin|123456");
		IpcamClientActivity list = AppHost.start().get();
		list.findViewById(R.id.ptz_vert_muscreen).performClick();
		// the bridge service's connection has not come yet
		shadowOf(list.getApplication()).declareComponentUnbindable(
				new ComponentName(list, BridgeService.class));
		// declareComponentUnbindable is set before the activity is built, so any bind to
		// BridgeService during setup() fails and Back comes before the service ever connects.
		four = Robolectric.buildActivity(PlayActivity_four.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		four.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(four.isFinishing());
	}

	@Test
	public void sixCamerasMakeAPartialSecondPage() {
		IpcamClientActivity list = AppHost.start().get();
		list.findViewById(R.id.ptz_vert_muscreen).performClick();
		// With no saved cameras, the button only shows the alert_no message.
		assertEquals(list.getString(R.string.alert_no),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ArrayList<String> dids = new ArrayList<String>(), names = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			dids.add("DEMO-99999" + i + "-ZZZZZ");
			names.add("Cam " + i);
		}
		Intent intent = new Intent(list, PlayActivity_four.class)
				.putStringArrayListExtra("didlist", dids).putStringArrayListExtra("namelist", names)
				.putIntegerArrayListExtra("positionlist", new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5)))
				.putIntegerArrayListExtra("stypelist", new ArrayList<Integer>(Arrays.asList(1, 1, 1, 1, 1, 2)));
		four = Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();
		AppHost.idle(3500);
		assertEquals(four.getString(R.string.device_not_on_line), ShadowToast.getTextOfLatestToast());
		assertEquals(2, scroll().getChildCount());

		swipe(600, 100);
		// Page 1 keeps four slots: the two holding cameras show the showpp spinner, and the two
		// empty ones keep it INVISIBLE.
		int[] spinners = { View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE };
		for (int k = 0; k < 4; k++) {
			assertEquals(spinners[k], tile(1, k).findViewById(R.id.showpp).getVisibility());
		}
		tile(1, 2).performClick();
		assertNull(shadowOf(four).getNextStartedActivity());
		// Tile 1 of page 1 is slot 4 + 1 = 5, the sixth camera, so its did and its stype 2 reach
		// PlayActivity, and this screen finishes.
		tile(1, 1).performClick();
		Intent play = shadowOf(four).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("DEMO-999996-ZZZZZ", play.getStringExtra("cameraid"));
		assertEquals(2, play.getIntExtra("camera_type", 0));
		assertTrue(four.isFinishing());
	}
}
