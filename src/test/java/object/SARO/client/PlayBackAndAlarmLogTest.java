/*
 * Robolectric tests of the playback and alarm-log screens, each opened through openFromMenu from
 * the camera list's long-press menu. The playback test lists a camera's recordings, plays one and
 * goes back to the list. The alarm test sends alarm broadcasts and checks that they appear only in
 * their own camera's log, newest first.
 */
package object.SARO.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayBackAndAlarmLogTest {

	static void click(ListView list, int position) {
		// A fresh row from getView serves as the clicked view, and the position doubles as the id,
		// as a tap on that row would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Long-presses the camera's row, taps the menu's item and starts the activity it opens. */
	static <T extends Activity> T openFromMenu(IpcamClientActivity main, int row, int item,
			int items, Class<T> type) {
		ListView cameras = (ListView) main.findViewById(R.id.listviewCamera);
		// The listener is called directly with a null view, so it must work from the row position
		// alone.
		cameras.getOnItemLongClickListener().onItemLongClick(cameras, null, row, row);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_list);
		// The item count is checked before the click, so a changed menu fails here rather than
		// opening the wrong screen.
		assertEquals(items, menu.getCount());
		click(menu, item);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		AppHost.idle(800);
		return activity;
	}

	@Test
	public void recordingsAreListedAndOnePlaysUntilBack() {
		AppHost.saveCameras("Door|DEMO-000001-AAAAA|admin|123456", "Hall|DEMO-000004-DDDDD|admin|222222");
		IpcamClientActivity main = AppHost.start().get();

		// Item 2 of the online camera's four items opens playback.
		PlayBackTFActivity playback = openFromMenu(main, 0, 2, 4, PlayBackTFActivity.class);
		ListView files = (ListView) playback.findViewById(R.id.playback_list);
		assertEquals(2, files.getCount());
		assertEquals("20261201080000_010.h264", files.getItemAtPosition(0));

		click(files, 1);
		AppHost.idle(800);
		ImageView img = (ImageView) playback.findViewById(R.id.playback_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(View.GONE, files.getVisibility());
		Bitmap frame = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(320, frame.getWidth());

		// Back only leaves playback for the list. The drawable is captured right after it, so a
		// frame decoded during the next 600 ms would replace it and fail assertSame.
		playback.onBackPressed();
		Object last = img.getDrawable();
		AppHost.idle(600);
		assertEquals(View.GONE, img.getVisibility());
		assertEquals(View.VISIBLE, files.getVisibility());
		assertSame("no frames after Back", last, img.getDrawable());

		// a camera with no recordings: the empty-list word
		PlayBackTFActivity hall = openFromMenu(main, 1, 2, 4, PlayBackTFActivity.class);
		assertEquals(0, ((ListView) hall.findViewById(R.id.playback_list)).getCount());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.playback_empty).getVisibility());
	}

	@Test
	public void alarmsAreLoggedForTheirCameraNewestFirst() {
		AppHost.saveCameras("Door|DEMO-000001-AAAAA|admin|123456", "Garden|DEMO-000002-BBBBB|admin|wrong");
		IpcamClientActivity main = AppHost.start().get();
		// Two motion alarms go to the first camera, the earlier one sent first; position 0 must
		// hold the later one.
		for (String time : new String[] { "2026-12-01 08:00:00", "2026-12-01 09:30:00" }) {
			Intent alarm = new Intent("com.intent.ALARM");
			alarm.putExtra("DID", "DEMO-000001-AAAAA");
			alarm.putExtra("kind", "motion");
			alarm.putExtra("time", time);
			RuntimeEnvironment.getApplication().sendBroadcast(alarm);
		}
		AppHost.idle(200);

		// Item 3 of the online camera's four items is the alarm log.
		AlarmLogActivity door = openFromMenu(main, 0, 3, 4, AlarmLogActivity.class);
		ListView log = (ListView) door.findViewById(R.id.alarm_list);
		assertEquals(2, log.getCount());
		assertEquals("2026-12-01 09:30:00  motion", log.getItemAtPosition(0));
		assertEquals("2026-12-01 08:00:00  motion", log.getItemAtPosition(1));

		// an offline camera's menu has 3 items, the alarm log last; its log is empty
		AlarmLogActivity garden = openFromMenu(main, 1, 2, 3, AlarmLogActivity.class);
		assertEquals(0, ((ListView) garden.findViewById(R.id.alarm_list)).getCount());
		assertEquals(View.VISIBLE, garden.findViewById(R.id.alarm_empty).getVisibility());
	}
}
