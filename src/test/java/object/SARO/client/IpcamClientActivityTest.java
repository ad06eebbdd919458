/*
 * Checks, under Robolectric, the camera list screen. Saved cameras are loaded and connected on
 * start. The long-press menu's entry count follows each camera's connection state.
 * CameraListAdapter lists each DID once and keeps a static list of online cameras. statusWord
 * renders a row through the list's own adapter and reads its status text.
 */
package object.SARO.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.utils.MySharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class IpcamClientActivityTest {

	static String statusWord(IpcamClientActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		// Passing null builds a new row view, so the text comes from the adapter's current data.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.textPPPPStatus)).getText().toString();
	}

	@Test
	public void savedCamerasAreListedAndConnected() {
		// Three cameras, expected online, wrong-password and offline, in that order.
		AppHost.saveCameras("Door|DEMO-000001-AAAAA|admin|123456",
				"Garden|DEMO-000002-BBBBB|admin|wrong", "Lost|DEMO-999999-ZZZZZ|admin|1");
		IpcamClientActivity activity = AppHost.start().get();
		CameraListAdapter adapter = activity.listAdapter;

		assertEquals(3, adapter.getCount());
		assertEquals("Door", adapter.getItemContent(0).get("camera_name"));
		assertEquals("Online", statusWord(activity, 0));
		assertEquals("Wrong user or password", statusWord(activity, 1));
		assertEquals("Offline", statusWord(activity, 2));

		Map<String, Object> door = adapter.getItemContent(0);
		assertEquals(1, door.get("camera_type"));
		assertNotNull("the snapshot is the row's picture", door.get("camera_pic"));
		// statuslist is static and holds only online cameras, and Door is the one online camera
		// here.
		assertEquals(1, CameraListAdapter.statuslist.size());
		// the get_status.cgi answer (sys_ver 48.53.64.66) gives camera type 65
		assertEquals("65", activity.getSharedPreferences(MySharedPreferenceUtil.STR_SHARE_NAME,
				Context.MODE_PRIVATE).getString("DEMO-000001-AAAAA_cameratype", null));
	}

	@Test
	public void settingMenuHasFourItemsOnlineThreeOfflineAndTheBackgroundClosesIt() {
		AppHost.saveCameras("Door|DEMO-000001-AAAAA|admin|123456", "Lost|DEMO-999999-ZZZZZ|admin|1");
		IpcamClientActivity activity = AppHost.start().get();
		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);

		int[] counts = new int[2];
		for (int row = 0; row < 2; row++) {
			// Calls the long-click listener directly: row 0 is online, row 1 offline.
			list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			counts[row] = ((ListView) dialog.findViewById(R.id.setting_list)).getAdapter().getCount();
			// Each dialog is closed before the next long press, so getLatestDialog returns the new
			// one.
			dialog.findViewById(R.id.root).performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(4, counts[0]);
		assertEquals(3, counts[1]);
	}

	@Test
	public void adapterListsADidOnceAndTracksOnlineCameras() {
		IpcamClientActivity activity = AppHost.start().get();
		// A second adapter on the same activity, separate from the activity's own list.
		CameraListAdapter adapter = new CameraListAdapter(activity, activity);
		assertTrue(adapter.AddCamera("A", "DID-1", "admin", "1"));
		assertFalse(adapter.AddCamera("B", "DID-1", "admin", "2"));
		assertTrue(adapter.AddCamera("C", "DID-2", "admin", "3"));
		assertEquals(2, adapter.getCount());

		// In these calls, status 2 puts a DID into statuslist and status 6 takes it out. AddCamera
		// alone does not put it there.
		adapter.UpdataCameraStatus("DID-1", 2);
		adapter.UpdataCameraStatus("DID-2", 2);
		assertEquals(2, CameraListAdapter.statuslist.size());
		adapter.UpdataCameraStatus("DID-1", 6);
		assertEquals(1, CameraListAdapter.statuslist.size());
		assertEquals("DID-2", CameraListAdapter.statuslist.get(0).get("cameraid"));
		assertFalse(adapter.UpdataCameraStatus("DID-9", 2));
		// Deleting a camera also drops it from statuslist.
		adapter.delCamera("DID-2");
		assertEquals(0, CameraListAdapter.statuslist.size());
	}
}
