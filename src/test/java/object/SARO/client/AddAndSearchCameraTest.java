/*
 * Checks, under Robolectric, adding cameras by hand and from a LAN search, judged by the camera
 * list, its status words and the rows saved on disk. The helper add drives the add screen and,
 * once it finishes, feeds its result back to the list activity as the system would. savedRows
 * counts the persisted camera rows. Each test starts the app through AppHost, whose idle lets the
 * device threads run between steps.
 */
package object.SARO.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import object.p2pipcam.utils.DatabaseUtil;

@RunWith(RobolectricTestRunner.class)
public class AddAndSearchCameraTest {

	// 填好添加窗口，按一个按钮，把结果交回列表；返回添加窗口
	static AddCameraActivity add(IpcamClientActivity list, Intent started, String did, String pwd,
			int button) {
		// setup takes the add activity through create, start and resume, using the intent the list
		// activity started.
		AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, started).setup()
				.get();
		((EditText) add.findViewById(R.id.editName)).setText("Door");
		((EditText) add.findViewById(R.id.editDID)).setText(did);
		((EditText) add.findViewById(R.id.editPwd)).setText(pwd);
		add.findViewById(button).performClick();
		// Only a finished add screen has a result. When validation keeps it open, nothing is
		// passed back.
		if (add.isFinishing()) {
			shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(),
					shadowOf(add).getResultIntent());
		}
		// Gives the device threads time to connect a new camera before the caller checks its
		// status.
		AppHost.idle(800);
		return add;
	}

	static int savedRows() {
		// Opens a fresh connection, so the count shows what was written to the database, not what
		// the adapter holds.
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.fetchAllCameras();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void plusImageAddsACameraThatIsOnlineAndKeptAfterARestart() {
		ActivityController<IpcamClientActivity> controller = AppHost.start();
		IpcamClientActivity list = controller.get();
		list.findViewById(R.id.imgAddDevice).performClick();
		// The plus image starts AddCameraActivity for a result. This intent is reused so
		// receiveResult matches the request.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		AddCameraActivity add = add(list, started, "DEMO-000001-AAAAA", "123456", R.id.btnOk);

		// The user field reads admin without the test filling it in.
		assertEquals("admin", ((TextView) add.findViewById(R.id.editUser)).getText().toString());
		assertEquals(201, shadowOf(add).getResultCode());
		assertEquals(1, list.listAdapter.getCount());
		assertEquals("Online", IpcamClientActivityTest.statusWord(list, 0));

		// A new list activity after destroy shows the camera was persisted, not just kept in
		// memory.
		controller.pause().stop().destroy();
		IpcamClientActivity again = AppHost.start().get();
		assertEquals(1, again.listAdapter.getCount());
		assertEquals("Door", again.listAdapter.getItemContent(0).get("camera_name"));
		assertEquals("Online", IpcamClientActivityTest.statusWord(again, 0));
	}

	@Test
	public void emptyDidStaysCancelAddsNothingAndAListedDidIsNotAddedTwice() {
		AppHost.saveCameras("Door|DEMO-000001-AAAAA|admin|123456");
		IpcamClientActivity list = AppHost.start().get();
		ListView rows = (ListView) list.findViewById(R.id.listviewCamera);
		rows.performItemClick(null, 1, 0); // 列表的最后一行（添加摄像头）
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AddCameraActivity.class.getName(), started.getComponent().getClassName());

		// The same started intent serves each attempt, as if the add screen were opened again.
		AddCameraActivity add = add(list, started, "", "1", R.id.btnOk);
		assertFalse(add.isFinishing());
		assertEquals(list.getString(R.string.add_camera_did_empty),
				ShadowToast.getTextOfLatestToast());

		add = add(list, started, "DEMO-000002-BBBBB", "888888", R.id.btnCancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		assertNull(shadowOf(add).getResultIntent());

		// An already listed DID changes neither the list nor the database.
		add(list, started, "DEMO-000001-AAAAA", "123456", R.id.btnOk);
		assertEquals(1, list.listAdapter.getCount());
		assertEquals(1, savedRows());
	}

	@Test
	public void searchIconListsTheLanCamerasAndPickingOneAddsIt() {
		IpcamClientActivity list = AppHost.start().get();
		list.findViewById(R.id.imgSearchDevice).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Waits for the search to fill the dialog before reading it.
		AppHost.idle(1200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView found = (ListView) dialog.findViewById(R.id.listView);
		assertEquals(dids(found), Set.of("DEMO-000001-AAAAA", "DEMO-000002-BBBBB",
				"DEMO-000003-CCCCC", "DEMO-000004-DDDDD", "DEMO-000005-EEEEE"));

		dialog.findViewById(R.id.btnrefresh).performClick();
		// Refresh empties the list at once, and the search then refills it.
		assertEquals(0, found.getAdapter().getCount());
		AppHost.idle(1200);
		assertEquals(5, found.getAdapter().getCount());

		int garden = 0;
		// Scans rows until it reaches DEMO-000002-BBBBB, whose name must then be Garden.
		while (!text(found, garden, R.id.searchDevID).equals("DEMO-000002-BBBBB")) {
			garden++;
		}
		assertEquals("Garden", text(found, garden, R.id.searchDevName));
		// Picking a row closes the dialog at once; the search activity finishes within the wait
		// that follows.
		found.performItemClick(null, garden, garden);
		assertFalse(dialog.isShowing());
		AppHost.idle(800);
		assertTrue(search.isFinishing());

		assertEquals(1, list.listAdapter.getCount());
		assertEquals("Garden", list.listAdapter.getItemContent(0).get("camera_name"));
		// 搜索结果不带密码：以 admin 和空密码连接
		assertEquals("Wrong user or password", IpcamClientActivityTest.statusWord(list, 0));
		// The picked camera is saved to the database as well as listed.
		assertEquals(1, savedRows());
	}

	/**
	 * Builds a new row view rather than a recycled one, to read the text the adapter would show.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText()
				.toString();
	}

	static Set<String> dids(ListView list) {
		Set<String> dids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			dids.add(text(list, i, R.id.searchDevID));
		}
		return dids;
	}
}
