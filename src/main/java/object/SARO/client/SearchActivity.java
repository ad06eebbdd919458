/*
 * Finds cameras on the local network and lets the user pick one to add. The screen shows only an
 * AddCameraDialog. Once BridgeService is bound it starts the search, and each result from the
 * library thread is packed into a Message and added to the adapter on the main thread. Picking a
 * camera sends a permission-protected broadcast and dismisses the dialog. Any dismissal finishes
 * the activity, whose onDestroy stops the search and unregisters.
 */
package object.SARO.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Map;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.dialog.AddCameraDialog;

import vstc2.nativecaller.NativeCaller;

// 局域网搜索：在 AddCameraDialog 里列出搜到的摄像头，点一台就用广播把它加到列表
public class SearchActivity extends Activity {
	private static final String TAG = "SearchActivity";

	private BridgeService mBridgeService;
	private SearchListAdapter listAdapter;
	private AddCameraDialog dialog;

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			mBridgeService.startSearch(SearchActivity.this);
		}
	};

	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			// The list redraws only when AddCamera returns true.
			if (listAdapter.AddCamera(bd.getString("name"), bd.getString("did"))) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		listAdapter = new SearchListAdapter(this);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// The dialog gets the full display width and height.
		dialog = new AddCameraDialog(this, listAdapter, width, height);
		dialog.findViewById(R.id.btnrefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 重新搜索
				// Clears the old results before searching again, so the list shows only the new
				// round.
				listAdapter.clearVidicon();
				listAdapter.notifyDataSetChanged();
				mBridgeService.startSearch(SearchActivity.this);
			}
		});
		((ListView) dialog.findViewById(R.id.listView))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The item is read as a map keyed camera_name and cameraid.
						Map<String, Object> item = (Map<String, Object>) listAdapter
								.getItem(position);
						Intent in = new Intent("object.ipcam.client.camerainforeceiver");
						in.putExtra("camera_option", 1); // 添加（2 修改，3 改密码）
						in.putExtra("camera_name", (String) item.get("camera_name"));
						in.putExtra("cameraid", (String) item.get("cameraid"));
						// 搜索结果不带密码：用 admin 和空密码添加，列表连接后显示密码错误，在设置里改
						in.putExtra("camera_user", "admin");
						in.putExtra("camera_pwd", "");
						// Only receivers holding this permission get the broadcast.
						sendBroadcast(in, "object.SARO.client.permission.CAMERA_INFO");
						// Dismissing also finishes the activity through the listener set below.
						dialog.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) { // 关掉对话框就结束搜索窗口
				// Any dismissal ends the screen, so the dialog and the activity share one
				// lifetime.
				finish();
			}
		});
		dialog.show();

		bindService(new Intent(this, BridgeService.class), mConn, BIND_AUTO_CREATE);
	}

	// 设备库的搜索结果（在设备库的线程里）
	public void setSearchResult(String did, String name) {
		// Only copies the strings. The adapter is changed on the main thread, in searchHandler.
		Message msg = searchHandler.obtainMessage();
		Bundle bd = new Bundle();
		bd.putString("did", did);
		bd.putString("name", name);
		msg.setData(bd);
		searchHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// Stops the native search before unregistering, so no more results arrive for this screen.
		NativeCaller.StopSearch();
		if (mBridgeService != null) {
			mBridgeService.unbindSetNull(TAG);
		}
		unbindService(mConn);
		super.onDestroy();
	}
}
