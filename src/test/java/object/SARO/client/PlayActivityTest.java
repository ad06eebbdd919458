/*
 * Checks, under Robolectric, the live view, snapshots and the local picture list. A snapshot taken
 * in PlayActivity comes back with result code 2 on Back and becomes the camera row's picture. It
 * is also stored as a file and a record that the local picture list then shows. Other tests cover
 * a camera lost before the live view starts, frames for another DID and the order of stored
 * pictures and videos.
 */
package object.SARO.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.utils.DatabaseUtil;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	static final String DOOR = "DEMO-000001-AAAAA";

	static void tapRow(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		// Builds a row view to pass as the clicked view, as a real tap would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	// the row's settings button, then item 1 (local pictures) of the dialog
	static Intent openLocalPictures(IpcamClientActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		// Builds a new row view and clicks its settings button, which opens the row's menu dialog.
		list.getAdapter().getView(row, null, list).findViewById(R.id.imgBtnSetting).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_list);
		items.performItemClick(null, 1, 1);
		// Null when nothing was started, for example when the camera has no local pictures.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Bitmap shown(Activity play) {
		return ((BitmapDrawable) ((ImageView) play.findViewById(R.id.play_image)).getDrawable())
				.getBitmap();
	}

	@Test
	public void liveViewSnapshotIsListedAndBackPutsThePictureOnTheRow() {
		AppHost.saveCameras("Door|" + DOOR + "|admin|123456");
		IpcamClientActivity activity = AppHost.start().get();
		// Before any snapshot, the local-pictures entry starts nothing and shows a toast instead.
		assertNull(openLocalPictures(activity, 0));
		assertEquals(activity.getString(R.string.localpic_no), ShadowToast.getTextOfLatestToast());

		tapRow(activity, 0);
		Intent in = shadowOf(activity).getNextStartedActivity();
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
				in).setup();
		PlayActivity play = controller.get();
		assertEquals("Door", ((TextView) play.findViewById(R.id.play_name)).getText().toString());
		// Two half-second waits let frames arrive; differing bitmaps show the stream is live.
		AppHost.idle(500);
		Bitmap first = shown(play);
		AppHost.idle(500);
		assertEquals(320, first.getWidth());
		assertFalse("the picture moves", first.sameAs(shown(play)));

		play.findViewById(R.id.play_snapshot).performClick();
		assertEquals(play.getString(R.string.play_snapshot_ok), ShadowToast.getTextOfLatestToast());
		// Back finishes the live view. Because a snapshot was taken, it sets result 2 carrying the
		// DID and the bitmap.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		controller.pause().stop().destroy();
		AppHost.idle(300);
		// The stream runs on a thread named live- plus the DID, and none may outlive the destroyed
		// activity.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse("stream stopped", t.getName().equals("live-" + DOOR));
		}
		assertEquals(2, shadowOf(play).getResultCode());
		Intent result = shadowOf(play).getResultIntent();
		assertEquals(DOOR, result.getStringExtra("did"));
		// The result is delivered by hand, with the intent that started the live view.
		shadowOf(activity).receiveResult(in, 2, result);
		// The row holds the very bitmap object carried in the result.
		assertSame(result.getParcelableExtra("bmp"), ((BitmapDrawable) activity.listAdapter.getItemContent(0).get("camera_pic"))
				.getBitmap());
		// The snapshot is also written under external storage as ipcam/pic/<DID>.jpg.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ipcam/pic/" + DOOR + ".jpg")
				.exists());

		LocalPictureAndVideoActivity local = Robolectric.buildActivity(
				LocalPictureAndVideoActivity.class, openLocalPictures(activity, 0)).setup().get();
		ListView list = (ListView) local.findViewById(R.id.localpic_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		// The enlarged picture is the first child of the dialog's content view.
		Bitmap large = ((BitmapDrawable) ((ImageView) ((ViewGroup) big
				.findViewById(android.R.id.content)).getChildAt(0))
				.getDrawable()).getBitmap();
		assertEquals(240, large.getHeight());
	}

	@Test
	public void withoutAPictureNoSnapshotNoResultAndATapConnectsAgain() {
		AppHost.saveCameras("Door|" + DOOR + "|admin|123456");
		IpcamClientActivity activity = AppHost.start().get();
		tapRow(activity, 0);
		Intent in = shadowOf(activity).getNextStartedActivity();
		// Status 6 for this DID, sent before PlayActivity is built, makes the camera count as
		// offline.
		activity.setPPPPMsgNotifyData(DOOR, 0, 6); // gone before the live view starts
		AppHost.idle(300);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, in).setup().get();
		assertEquals(play.getString(R.string.device_not_on_line), ShadowToast.getTextOfLatestToast());

		// A 64 by 48 frame in 4:2:0 layout takes 64 * 48 * 3 / 2 = 4608 bytes.
		byte[] yuv = new byte[64 * 48 * 3 / 2]; // another camera's frame is not this one's picture
		play.setVideoData("DEMO-000002-BBBBB", yuv, 1, yuv.length, 64, 48);
		AppHost.idle(100);
		// The image is not replaced by the 64-pixel-wide frame, since that frame's DID differs.
		assertTrue(shown(play).getWidth() != 64);
		play.findViewById(R.id.play_snapshot).performClick();
		// Only the offline toast was shown, so the snapshot button did nothing without a picture.
		assertEquals(1, ShadowToast.shownToastCount());
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());

		assertEquals("Offline", IpcamClientActivityTest.statusWord(activity, 0));
		tapRow(activity, 0);
		// Tapping an offline row starts no live view. It reconnects instead, and the row reads
		// Online after a wait.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AppHost.idle(500);
		assertEquals("Online", IpcamClientActivityTest.statusWord(activity, 0));
	}

	@Test
	public void picturesAndVideosAreListedNewestFirst() {
		AppHost.saveCameras("Door|" + DOOR + "|admin|123456");
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
		// Inserted oldest first, so rows coming back in reverse prove the newest-first sort across
		// both types.
		db.createVideoOrPic(DOOR, "/x/old.jpg", DatabaseUtil.TYPE_PICTURE, "2026-01-01 10:00:00");
		db.createVideoOrPic(DOOR, "/x/a.h264", DatabaseUtil.TYPE_VIDEO, "2026-01-02 10:00:00");
		db.createVideoOrPic(DOOR, "/x/new.jpg", DatabaseUtil.TYPE_PICTURE, "2026-01-03 10:00:00");
		db.close();
		IpcamClientActivity activity = AppHost.start().get();
		LocalPictureAndVideoActivity local = Robolectric.buildActivity(
				LocalPictureAndVideoActivity.class, openLocalPictures(activity, 0)).setup().get();
		ListView list = (ListView) local.findViewById(R.id.localpic_list);
		String[] rows = { "2026-01-03 10:00:00 Picture", "2026-01-02 10:00:00 Video",
				"2026-01-01 10:00:00 Picture" };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.localpic_time)).getText() + " "
					+ ((TextView) row.findViewById(R.id.localpic_type)).getText());
		}
		Dialog before = ShadowDialog.getLatestDialog();
		// Row 1 is the video. Clicking it opens no new dialog, so the latest dialog stays the
		// same.
		list.performItemClick(null, 1, 1); // a video does not open as a picture
		assertSame(before, ShadowDialog.getLatestDialog());
	}
}
