/*
 * Runs the main camera list screen. It loads saved cameras from the local database into a
 * CameraListAdapter, binds BridgeService and passes it the id, user and password of every row. It
 * then handles connection status, type and snapshot callbacks by updating the adapter through
 * Handlers on the main thread. Cameras added, edited or deleted elsewhere come back through
 * onActivityResult or broadcasts and are copied into the adapter and, depending on the path, into
 * the database, the native connection and the push tag set. A background check reads a published
 * version from an XML file and, when it is newer, downloads an APK to external storage. The APK
 * goes to the installer only if its package name and signatures match this app.
 */
package object.SARO.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vstc2.nativecaller.NativeCaller;

/**
 * The activity is its own click listener. onClick dispatches by view id for the multi-view button,
 * the add and search icons and the background of the long-press dialog.
 */
public class IpcamClientActivity extends Activity implements View.OnClickListener {	// 摄像头列表的窗口

	/**
	 * Set only once onServiceConnected runs. onDestroy uses it to detach from the service.
	 */
	private BridgeService mBridgeService;
	private PresentAdapter presentadapter;
	private PopupWindow popupWindow;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("tag", "IpcamClient onCreate()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 去除界面顶端的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature request just above must come before this call, because window features
		// cannot be requested once content is set.
		setContentView(R.layout.main);

		// Runs the startup version check off the main thread. It touches the UI only by posting to
		// updateHandler when a newer version is found.
		new Thread(new UpdateCheck()).start(); // 检查版本更新
		findView();
		setControlListener();

		// The adapter must exist before getCameraList fills it and before the service connection
		// reads its rows.
		listAdapter = new CameraListAdapter(this, this);
		cameraListView.setAdapter(listAdapter);

		dbUtil = new DatabaseUtil(this);
		// Loads the rows synchronously here, so they are already in the adapter when
		// onServiceConnected copies them for the service.
		getCameraList();

		// Spinner shown while the menu-triggered version query runs. getHandler dismisses it.
		vserprogressdialog = new ProgressDialog(this);
		vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vserprogressdialog.setMessage(getString(R.string.searching_tip));


		Intent intent = new Intent();
		intent.setClass(IpcamClientActivity.this, BridgeService.class);// service启动
		// Binding is asynchronous, so mBridgeService stays null until mConn.onServiceConnected is
		// called.
		bindService(intent, mConn, BIND_AUTO_CREATE);
		myreceiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("back");
		// A broadcast with action back sends the whole task to the background instead of finishing
		// the activity.
		registerReceiver(myreceiver, filter);



	}

	private MyBroadCast myreceiver;

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// moveTaskToBack(true) keeps this activity alive rather than destroying it, so the
			// list and native sessions survive.
			IpcamClientActivity.this.moveTaskToBack(true);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * Public wrapper that opens the long-press settings dialog for the row at position.
	 */
	public void showSettingPopWindow(int position) {
		showSettingContextMenu(position);
	}

	private static final String TAG = "IpcamClientActivity";
	/**
	 * Option menu ids. onCreateOptionsMenu adds only MENU_ID_ABOUT and MENU_ID_EXIT, while
	 * onMenuItemSelected also has branches for MENU_ID_ADD and MENU_ID_SEARCH.
	 */
	private static final int MENU_ID_ADD = 100;
	private static final int MENU_ID_SEARCH = 101;

	private static final int MENU_ID_ABOUT = 102;
	private static final int MENU_ID_EXIT = 103;
	/**
	 * Item ids that onContextItemSelected compares against item.getItemId().
	 */
	private static final int CONTEXTMENU_DELET_CAMERA = 0;
	private static final int CONTEXTMENU_SETTING_CAMERA = 1;
	private static final int CONTEXTMENU_LOCALPICTURE_CAMERA = 2;

	private static final int CONTEXTMENU_LOCALVIDEO_CAMERA = 3;

	private static final int CONTEXTMENU_REMOTEVIDEO_CAMERA = 4;
	private static final int CONTEXTMENU_LOCALEVENT_CAMERA = 5;

	/**
	 * Bundle keys that carry the camera id and the numeric parameter from setPPPPMsgNotifyData to
	 * PPPPMsgHandler.
	 */
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";

	private boolean bManualExit = false;

	// 查看更新
	private String downloadurl = null;
	/**
	 * Version string and APK location, written by the background checkers from the update XML and
	 * then read by the dialogs on the main thread.
	 */
	private String ver = null;
	private ProgressDialog progressDialog = null;
	/**
	 * File name of the downloaded APK in the root of external storage. downLoad writes it and
	 * update reads it back.
	 */
	private static final String UPDATE_SAVENAME = "update.apk";
	/**
	 * Location of the XML file that holds the published version and the download address. Both
	 * getUpdate and UpdateCheck query it.
	 */
	private static final String uriUpdate = "http://updates.example/Updates/2001/app.xml";

	private ListView addVidiconListView;

	/**
	 * Content length in bytes reported for the APK download and the progress in percent derived
	 * from it. The download thread writes them and downhandler reads them.
	 */
	private int fileLength;
	private int downlaodLength = 0;
	private boolean isDismiss = false;


	// 拿到service,并初始化
	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		// Runs on the main thread after bindService succeeds. It copies cameraid, camera_user and
		// camera_pwd of every adapter row into new maps, so the service gets its own list rather
		// than the adapter's maps.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> mapItem = listAdapter.getItemContent(i);

				map.put("cameraid", mapItem.get("cameraid"));
				map.put("camera_user", mapItem.get("camera_user"));
				map.put("camera_pwd", mapItem.get("camera_pwd"));
				listItems.add(map);
			}
			mBridgeService = myBinder.getBridgeService();
			// Hands the activity and the copied list to the service. With no stored cameras the
			// list is empty.
			mBridgeService.IpcamClientInitNativeCaller(IpcamClientActivity.this, listItems);

		}
	};

	/**
	 * Same mounted-state test as existSdcard. Only MEDIA_MOUNTED counts, so read-only media
	 * returns false.
	 */
	private boolean isSDCardValid() // 判断是否有sdcard
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/* 查看更新 */
	Handler updateHandler = new Handler() {
		// Shown when UpdateCheck finds a newer version. The message carries no data because ver
		// and downloadurl are already in fields.
		public void handleMessage(Message msg) {
			// 加载对话框
			LayoutInflater inflater = LayoutInflater
					.from(IpcamClientActivity.this);
			final View v = inflater.inflate(R.layout.startupdate, null);
			cb = (CheckBox) v.findViewById(R.id.isupdate);
			cb.setText(getResources().getText(R.string.viewupdates));
			AlertDialog.Builder adb = new AlertDialog.Builder(
					IpcamClientActivity.this);
			adb.setTitle(getResources().getText(R.string.update_result));
			adb.setView(v);

			adb.setPositiveButton(
					getResources().getText(R.string.str_update),
					new DialogInterface.OnClickListener() { // 开始更新
						public void onClick(DialogInterface dialog, int which) {

							// Without mounted external storage the click does nothing, because the
							// APK is written there.
							if (isSDCardValid()) {
								Log.i("info", "有sd\ufffd?");
								progressDialog = new ProgressDialog(
										IpcamClientActivity.this);
								progressDialog.setTitle(getResources().getText(
										R.string.downloading));
								progressDialog.setMessage(getResources()
										.getText(R.string.downwait));
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// downLoad shows progressDialog first, so the dialog must be
								// created just above before this call.
								downLoad(downloadurl);
							}

						}

					});
			adb.setNegativeButton(
					getResources().getText(R.string.str_noupdate),
					new DialogInterface.OnClickListener() {
						// 取消更新
						public void onClick(DialogInterface dialog, int which) {
							Log.i("info", "取消更新");
							dialog.dismiss();
						}

					});
			adb.create().show();

		}
	};

	/**
	 * Saves a camera's current name, user and password again under the same id, then restarts its
	 * connection. The did in the Bundle must belong to a camera already in the adapter.
	 */
	private Handler ppppRestartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			String did = bd.getString(STR_DID);
			CameraParamsBean cameraParams = listAdapter.getCameraParams(did);
			String user = cameraParams.getUser();
			String pwd = cameraParams.getPwd();

			String name = cameraParams.getName();
			Log.d(TAG, cameraParams.toString());

			// The database update must succeed before the adapter is touched, and the connection
			// is restarted only when both report a change.
			if (UpdataCamera2db(did, name, did, user, pwd) == true) {
				if (listAdapter.UpdateCamera(did, name, did, user, pwd) == true) {
					Log.d(TAG, "修改 did:" + did + " user:" + user + " pwd:" + pwd);

					// 摄像头名称did user 和pwd修改过之后，需要去更新摄像头列表
					listAdapter.notifyDataSetChanged();
					// Stopping before starting drops any session opened with the old credentials.
					NativeCaller.StopPPPP(did);
					NativeCaller.StartPPPP(did, user, pwd, 1, "");
				}
			}
		}
	};

	// 摄像头状态改变时 本函数被调用
	private Handler PPPPMsgHandler = new Handler() {
		// Runs on the main thread for messages posted by setPPPPMsgNotifyData. msg.what is
		// PPPP_STATUS or PPPP_TYPE, and the Bundle holds the did and the parameter; other types
		// fall through the switch.
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			String did = bd.getString(STR_DID);
			switch (msgType) {
			case PPPP_STATUS:
				// Every status change is rebroadcast as camera_status_change with the id and the
				// raw status, whether or not the adapter changes.
				Intent intent = new Intent("camera_status_change");
				intent.putExtra("cameraid", did);
				intent.putExtra("pppp_status", msgParam);
				// Status 2 is the same value that lets a list tap open playback. On it, a
				// get_status.cgi request is sent with the stored password in both password fields
				// and the user fixed to admin.
				if (msgParam == 2) {
					CameraParamsBean bean = listAdapter.getCameraParams(did);
					String pwd = bean.getPwd();
					String cmd = "get_status.cgi" + "?loginuse=admin&loginpas=" + pwd
							+ "&user=admin&pwd=" + pwd;
					NativeCaller.TransferMessage(did, cmd, 1);
				}
				sendBroadcast(intent);
				// The list redraws only when UpdataCameraStatus returns true.
				if (listAdapter.UpdataCameraStatus(did, msgParam) == true) {
					listAdapter.notifyDataSetChanged();

					// For statuses 3, 5, 6, 7 and 8 the native session is stopped. A later tap on
					// the row calls StartPPPP again, except for status 5, which onItemClick
					// ignores.
					if (msgParam == 5 || msgParam == 3 || msgParam == 6
							|| msgParam == 7 || msgParam == 8) { // 这几种状态下停止连接

						 NativeCaller.StopPPPP(did);
					}
				}
				break;
			case PPPP_TYPE:
				// Records the reported type in the adapter and redraws only when UpdataCameraType
				// reports a change.
				if (listAdapter.UpdataCameraType(did, msgParam) == true) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			}

		}
	};

	/**
	 * Lets callbacks from other threads ask for a list redraw on the main thread.
	 */
	private Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			listAdapter.notifyDataSetChanged();
		}
	};

	// 收到摄像头的截图时，更新列表中的图片
	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len) {
		// Decodes only the first len bytes of bImage. If they are not a valid image, the snapshot
		// is dropped with a log entry.
		Bitmap bmp = BitmapFactory
				.decodeByteArray(bImage, 0, len);

		if (bmp == null) {
			Log.d(TAG, "bmp can't be decode...");
		} else {
			Drawable drawable = new BitmapDrawable(bmp);
			// The adapter image is replaced on the calling thread, but the redraw is posted to
			// updateListHandler so notifyDataSetChanged runs on the main thread.
			if (listAdapter.UpdateCameraImage(did, drawable) == true) {
				Message msg = new Message();
				updateListHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Callback entry that may run off the main thread. It packs type, id and param into a Message
	 * so all list changes happen inside PPPPMsgHandler. For example, type 0 with param 2 becomes a
	 * PPPP_STATUS message with msgparam 2.
	 */
	public void setPPPPMsgNotifyData(String did, int type, int param) {
		Log.d(TAG, "type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}

	/**
	 * Latest exit confirmation dialog. The back-key listener dismisses it after moving the task to
	 * the back.
	 */
	private AlertDialog dialog = null;

	/**
	 * Asks the user to confirm exit: OK finishes the activity and Cancel resets the back-press
	 * counter. Back presses while the dialog is open are counted through timeTag, timeOne and
	 * timeTwo.
	 */
	private void showSureDialog(Context context) {


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.app);
		builder.setMessage(R.string.exit_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						finish();

					}
				});
		builder.setNegativeButton(R.string.str_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						timeTag = 0;
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// Two back presses within three seconds move the task to the back instead of
				// finishing. Example: a first press at second 10 sets timeTag to 1 and timeOne to
				// 10. A press at second 12 gives 2, which is at most 3, so the task goes back and
				// the counter resets. A press at second 15 opens another dialog instead.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					Date d = new Date();
					if (timeTag == 0) {

						timeTag = 1;
						timeOne = d.getSeconds();

					} else if (timeTag == 1) {

						timeTwo = d.getSeconds();

						if (timeTwo - timeOne <= 3) {

							IpcamClientActivity.this.moveTaskToBack(true);
							timeTag = 0;
							IpcamClientActivity.this.dialog.dismiss();

						} else {
							timeTag = 1;
							showSureDialog(IpcamClientActivity.this);

						}

					}

				}

				// Returning false leaves the key to the dialog's default handling as well.
				return false;
			}
		});

	}

	private void getDismiss() {
	}

	/**
	 * Opens and closes the database around a single delete and returns whether DatabaseUtil
	 * reported success. The caller updates the adapter separately.
	 */
	private boolean delCameraFromdb(String did) {
		boolean bRes = false;

		dbUtil.open();
		if (dbUtil.deleteCamera(did) == true) {
			bRes = true;
		}
		dbUtil.close();
		return bRes;
	}

	/**
	 * strOldDID selects the row and did is the value written, so one call can change the id
	 * itself. ppppRestartHandler passes the same id for both, while CameraInfoReceiver passes the
	 * old and new ids.
	 */
	private boolean UpdataCamera2db(String strOldDID, String name, String did,
			String user, String pwd) {
		boolean bRes = false;

		dbUtil.open();
		if (dbUtil.updateCamera(strOldDID, name, did, user, pwd) == true) {
			bRes = true;
		}
		dbUtil.close();
		return bRes;
	}

	/**
	 * Inserts without checking for an existing id. Both callers reach it only after
	 * listAdapter.AddCamera returned true.
	 */
	private void addCamera2db(String name, String did, String user, String pwd) {

		dbUtil.open();
		dbUtil.createCamera(name, did, user, pwd);
		dbUtil.close();
	}

	/**
	 * Push tags, one per camera id. LinkedHashSet ignores duplicate ids and keeps insertion order,
	 * and the full set is sent again on every change.
	 */
	private Set<String> tags = new LinkedHashSet<String>();

	/**
	 * Reads columns 1 to 4 of each row as name, id, user and password, so the column order of
	 * fetchAllCameras matters. With no rows, nothing is added and no push tags are sent.
	 */
	private void getCameraList() {

		dbUtil.open(); // 打开数据库
		Cursor cursor = dbUtil.fetchAllCameras(); // 获取所有摄像头
		String name, did, user, pwd;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				name = cursor.getString(1);
				did = cursor.getString(2);
				user = cursor.getString(3);
				pwd = cursor.getString(4);
				listAdapter.AddCamera(name, did, user, pwd);	// 将摄像头添加到列表视图中
				tags.add(did);
				// Called once per row, so with three cameras the tag set is sent three times,
				// growing from one id to three.
				setPushSetUID();
			}
			listAdapter.notifyDataSetChanged();
			cursor.close();
		}

		dbUtil.close();
	}

	/**
	 * Sends the current camera id set as push tags, then initialises the push client.
	 */
	private void setPushSetUID() { // 初始化推送
		Log.e("info", "初始化推送列表--------" + tags.toString());
		JPushInterface.setTags(getApplicationContext(), tags, null);
		JPushInterface.init(this);
	}

	private LinearLayout ipcammain;

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("tag", "IpcamClient onRestart()");
	}

	/**
	 * Receivers are created on the first start only. The null checks prevent a second registration
	 * when the activity comes back from the background, and onDestroy unregisters them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("tag", "IpcamClient onStart() 1");
		if (alarmreceiver == null) {

			Log.i("info", "注册广播");
			alarmreceiver = new AlarmInfoBroadCastReceiver();
			IntentFilter filter = new IntentFilter("com.intent.ALARM");
			registerReceiver(alarmreceiver, filter);
		}

		if (receiver == null) {
			Log.d("tag", "IpcamClient onStart() 2");
			receiver = new CameraInfoReceiver();
			// Only senders holding the camera info permission can deliver to this receiver.
			registerReceiver(receiver, new IntentFilter(
					"object.ipcam.client.camerainforeceiver"),
					"object.SARO.client.permission.CAMERA_INFO", null);

		}
	}

	/**
	 * Order matters here: the receivers and the service binding are released and the native layer
	 * is freed before the service itself is stopped.
	 */
	@Override
	protected void onDestroy() {
		Log.d("tag", "IpcamClient onDestroy()");

		bManualExit = true;
		unregisterReceiver(alarmreceiver);
		unregisterReceiver(receiver);
		unregisterReceiver(myreceiver);
		mBridgeService.unbindSetNull(TAG);
		unbindService(mConn);
		NativeCaller.Free();
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		stopService(intent);
	}

	/**
	 * Must run after findView, which assigns every view used here.
	 */
	private void setControlListener() {

		muScreen.setOnClickListener(this);
		ipcammain.setOnClickListener(this); // 监听主界面（灰色背景）
		imgAddCamera.setOnClickListener(this); // 监听+号
		imgSearchCamera.setOnClickListener(this); // 监听搜索按钮

		// The footer added in findView makes one extra row past listItems. Tapping it opens the
		// add screen.
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (position < listAdapter.listItems.size()) {
					Map<String, Object> mapItem = listAdapter.getItemContent(position);
					if (mapItem != null) {
						// The status decides the action: 2 opens live video, 5 is ignored, and any
						// other value asks the native layer to reconnect with the stored
						// credentials.
						int status = (Integer) mapItem.get("pppp_status");
						Log.i("info", "status:" + status);
						switch (status) {
							case 2:
								String name = (String) mapItem.get("camera_name");
								String did = (String) mapItem.get("cameraid");
								String user = (String) mapItem
										.get("camera_user");
								String pwd = (String) mapItem.get("camera_pwd");
								int p2pMode = (Integer) mapItem.get("camera_type");
								Intent in = new Intent(IpcamClientActivity.this,
										PlayActivity.class);
								// This camera_type of 1 is replaced by p2pMode further down,
								// because a later putExtra with the same key overwrites it.
								in.putExtra("camera_type", 1);

								in.putExtra("stream_type", 3);
								in.putExtra("camera_name", name);
								in.putExtra("cameraid", did);
								in.putExtra("camera_user", user);
								in.putExtra("camera_pwd", pwd);
								in.putExtra("camera_type", p2pMode);
								Log.d("info", position + "<<<<<<<<<");
								// The position travels as a string, not an int.
								in.putExtra("position", position + "");

								// Request code 2 matches the onActivityResult branch that takes
								// back a snapshot bitmap.
								startActivityForResult(in, 2); // 退出回来时需要更新一下摄像头状态

								break;
							case 5:
								break;
							default:
								String did1 = (String) mapItem.get("cameraid");
								String user1 = (String) mapItem.get("camera_user");
								String pwd1 = (String) mapItem.get("camera_pwd");
								NativeCaller.StartPPPP(did1, user1, pwd1, 1, "");
						}
					}
				} else {
					showAddActivity();
				}

			}
		});

		cameraListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { // 长按
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {

						// Returning false marks the long press as not consumed.
						showSettingContextMenu(position);
						return false;
					}
				});

	}

	public static void changerCameraStatus(int status) {
		cameraStatus = status;
	}

	/**
	 * Three request codes come back here: 2 from live video, 200 from the settings opened by the
	 * long-press dialog, and 201 from the add screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) { // 若是刚刚得到requestCode=2是表示 是从playActivity那边跑回来
			if (resultCode == 2) {

				// resultCode 2 carries the last frame as a bitmap together with the camera id. The
				// frame replaces the list image and, when storage is mounted, is written to disk.
				Bitmap btmp = data.getParcelableExtra("bmp");
				String did = data.getStringExtra("did");
				Drawable drawable = new BitmapDrawable(btmp);
				if (listAdapter.UpdateCameraImage(did, drawable) == true) {
					listAdapter.notifyDataSetChanged();
				}
				if (existSdcard()) {
					saveBmpToSDcard(did, btmp);
				}
			}
		} else if (requestCode == 200 && data != null) { // 若是刚刚得到requestCode=200是表示 是从SettingActivity或者其它界面跑回来
			// 判断是否是删除了摄像头
			if (data.hasExtra("DID")) {
				Log.i("info", "Client接收数据刷新list");
				// backPosition defaults to 0 when the extra is absent. It is used as the index
				// into each PresentAdapter list.
				int backPosition = data.getIntExtra("backPosition", 0);
				String backDid = data.getStringExtra("DID");
				// The deletion is applied in order to the adapter, the database, the native
				// session, the list view and the push tags.
				listAdapter.delCamera(backDid);
				delCameraFromdb(backDid);
				NativeCaller.StopPPPP(backDid);
				listAdapter.notifyDataSetChanged();
				if (tags.contains(backDid)) {
					Log.i("info", "删除摄像机，移除：" + backDid);
					tags.remove(backDid);
					setPushSetUID();
				}
				// 在此处控制推送删除摄像机后的照片
				if (PresentAdapter.list.size() != 0) {
					// For each PresentAdapter list that is not empty, the entry at backPosition is
					// removed only if it is not null.
					if (PresentAdapter.list.get(backPosition) != null) {
						PresentAdapter.list.remove(backPosition);
					}

				}

				if (PresentAdapter.list1.size() != 0) {
					if (PresentAdapter.list1.get(backPosition) != null) {
						PresentAdapter.list1.remove(backPosition);
					}
				}
				if (PresentAdapter.list2.size() != 0) {
					if (PresentAdapter.list2.get(backPosition) != null) {
						PresentAdapter.list2.remove(backPosition);
					}

				}
				if (PresentAdapter.list3.size() != 0) {
					if (PresentAdapter.list3.get(backPosition) != null) {
						PresentAdapter.list3.remove(backPosition);
					}
				}
				if (PresentAdapter.list4.size() != 0) {
					if (PresentAdapter.list4.get(backPosition) != null) {
						PresentAdapter.list4.remove(backPosition);
					}
				}
			}
			Log.i("info", "接受的数\ufffd?" + data.getStringExtra("DID"));
		} else if (requestCode == 201) { // 添加摄像头后返回
			Log.i("info", "addActivity back");
			if (data != null) {
				// The Flag extra marks a completed add. Without it, or with null data, nothing
				// changes.
				if (data.hasExtra("Flag")) {
					String name = data.getStringExtra("camera_name");
					String did = data.getStringExtra("cameraid");
					String user = data.getStringExtra("camera_user");
					String pwd = data.getStringExtra("camera_pwd");
					// The id joins the push tags even if the adapter then rejects it as a
					// duplicate; the set itself ignores repeats.
					tags.add(did);
					setPushSetUID();


					// Only a camera that the adapter accepts is saved to the database and
					// connected.
					if (listAdapter.AddCamera(name, did, user, pwd) == true) {
						Log.i("info", "add============");
						listAdapter.notifyDataSetChanged();
						addCamera2db(name, did, user, pwd);

						NativeCaller.StartPPPP(did, user, pwd, 1, "");
					}
				}

			}
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 80 to ipcam/pic/<did>.jpg on external storage,
	 * replacing the previous file for that camera. The path is recorded in the database only the
	 * first time. Failures are logged and otherwise ignored.
	 */
	private void saveBmpToSDcard(String did, Bitmap bitmap) {

		File div = new File(Environment.getExternalStorageDirectory(),
				"ipcam/pic");
		if (div.exists() == false) {
			div.mkdirs();
		}

		try {
			File file = new File(div, did + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			// compress returns false when encoding fails, and in that case the database is left
			// alone.
			boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			if (b == true) {
				fos.flush();

				dbUtil.open();
				Cursor cursor = dbUtil.queryFirstpic(did);
				if (cursor.getCount() <= 0) {
					Log.d("tag", "还没有图片，则保\ufffd?");
					String path = file.getAbsolutePath();
					dbUtil.addFirstpic(did, path);
				}
				cursor.close();
				dbUtil.close();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same test as isSDCardValid: only the mounted read-write state is accepted.
	 */
	private boolean existSdcard() {

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	private void noPicInCameinfo() {
		Toast.makeText(this, getResources().getText(R.string.localpic_no), 3000)
				.show();
	}

	private void noVideoInfo() {
		Toast.makeText(this, getResources().getText(R.string.no_video), 3000)
				.show();
	}

	// 进行长按摄像头弹出框
	private void showSettingContextMenu(int position) {

		// Builds a MainSettingDialog sized to the screen and given the row's status. The item
		// count that the dialog reports back chooses between two menus.
		Log.i("info", "showSettingContextMenu+===" + position);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		Log.d("tag", "long position" + position);
		// mapItem and status are final, so the click callback below uses this row's values as they
		// were when the dialog opened.
		final Map<String, Object> mapItem = listAdapter.getItemCamera(position);
		final int status = (Integer) mapItem.get("pppp_status");
		settingDialog = new MainSettingDialog(this, width, height, status);
		// A tap on the dialog's root view reaches onClick under R.id.root, which dismisses the
		// dialog.
		settingDialog.mRoot.setOnClickListener(this);

		settingDialog.setOnClickListener(new MainSettingDialog.OnListener() {

			@Override
			public void onItemClick(int itemposition, int count) {
				Log.i("info", "count" + count);
				// With four items the order is settings, local media, remote playback and alarm
				// log. Otherwise it is settings, local media and alarm log.
				if (count == 4) {
					switch (itemposition) {
						case 0:
							String did = (String) mapItem.get("cameraid");
							String name = (String) mapItem.get("camera_name");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							String staus = "" + mapItem.get("pppp_status");

							Intent intent = new Intent(IpcamClientActivity.this,
									SettingActivity.class);
							intent.putExtra("cameraid", did);
							intent.putExtra("camera_name", name);
							intent.putExtra("camera_user", user);
							intent.putExtra("camera_pwd", pwd);
							intent.putExtra("status", staus);
							intent.putExtra("selectPosition", position);
							// Request code 200 sends the result to the deletion branch of
							// onActivityResult.
							startActivityForResult(intent, 200); // 设置摄像头
							break;
						case 1:
							Intent intentpic = new Intent(IpcamClientActivity.this,
									LocalPictureAndVideoActivity.class);
							// Local media opens only if the database holds a picture or a video
							// for the camera. The || skips the video query when a picture is
							// found.
							String name1 = (String) mapItem.get("camera_name");
							String did1 = (String) mapItem.get("cameraid");

							// 先判断是否有照片或视频
							if (checkHavePicInDb(did1) == true
									|| checkHaveVideoInDb(did1) == true) {
								intentpic.putExtra("camera_name", name1);
								intentpic.putExtra("cameraid", did1);
								startActivity(intentpic); // 打开图片及视频管理列表
							} else {
								noPicInCameinfo();
							}
							// Both checks open the database and leave it open, so it is closed
							// here after either outcome.
							dbUtil.close(); // 关闭数据库
							break;
						case 2:
							// Remote playback needs the status captured when the dialog opened to
							// be 2. Otherwise a short offline toast appears.
							if (status == 2) {
								String name1s = (String) mapItem.get("camera_name");
								String did1s = (String) mapItem.get("cameraid");
								String users = (String) mapItem.get("camera_user");
								String pwds = (String) mapItem.get("camera_pwd");
								Intent intentVid = new Intent(IpcamClientActivity.this,
										PlayBackTFActivity.class);
								intentVid.putExtra("camera_name", name1s);
								intentVid.putExtra("cameraid", did1s);
								intentVid.putExtra("camera_pwd", pwds);
								intentVid.putExtra("camera_user", users);
								Log.i("info", "camera_user:" + users + "---pwd" + pwds);
								startActivity(intentVid); // 打开远程录像回放
							} else {
								Log.i("info", "不在\ufffd?");
								Toast.makeText(
										IpcamClientActivity.this,
										getResources().getString(
												R.string.remote_video_offline),
										Toast.LENGTH_SHORT).show();
							}


							break;
						case 3:
							String name1ss = (String) mapItem
									.get("camera_name");
							String did1ss = (String) mapItem.get("cameraid");
							String users = (String) mapItem.get("camera_user");
							String pwds = (String) mapItem.get("camera_pwd");
							int p2pMode = (Integer) mapItem.get("camera_type");

							// The alarm log receives camera_type, stream type 3 and the row
							// position as a string.
							String pos = position + "";
							Intent intentevent = new Intent(
									IpcamClientActivity.this,
									AlarmLogActivity.class);

							intentevent.putExtra("camera_type", p2pMode);
							intentevent.putExtra("cameraid", did1ss);
							intentevent.putExtra("camera_name", name1ss);
							intentevent.putExtra("stream_type", 3);
							intentevent.putExtra("position", pos);

							startActivity(intentevent);

							Log.i("info", "statue:" + status
									+ "goAlaymLogActivity:---name:" + name1ss
									+ "did:" + did1ss + "p2pMode:" + p2pMode
									+ "pos:" + pos + "!!!3");
							break;

						default:
							break;
					}
				} else {
					switch (itemposition) {
						case 0:
							String did = (String) mapItem.get("cameraid");
							String name = (String) mapItem.get("camera_name");
							String user = (String) mapItem.get("camera_user");
							String pwd = (String) mapItem.get("camera_pwd");
							String staus = "" + mapItem.get("pppp_status"); // 用于记录该摄像头是否在线

							Intent intent = new Intent(IpcamClientActivity.this,
									SettingActivity.class);
							intent.putExtra("cameraid", did);
							intent.putExtra("camera_name", name);
							intent.putExtra("camera_user", user);
							intent.putExtra("camera_pwd", pwd);
							intent.putExtra("status", staus);
							intent.putExtra("selectPosition", position);
							Log.i("info", "离线status:" + staus);
							startActivityForResult(intent, 200); // 设置摄像头
							break;
						case 1:
							Intent intentpic = new Intent(IpcamClientActivity.this,
									LocalPictureAndVideoActivity.class);
							String did1 = (String) mapItem.get("cameraid");
							String name1 = (String) mapItem.get("camera_name");

							// 先判断是否有照片或视频
							if (checkHavePicInDb(did1) == true
									|| checkHaveVideoInDb(did1) == true) {
								intentpic.putExtra("camera_name", name1);
								intentpic.putExtra("cameraid", did1);
								startActivity(intentpic); // 打开图片及视频管理列表
							} else {
								noPicInCameinfo();
							}
							dbUtil.close(); // 关闭数据库
							break;

						case 2:

							// In the three-item menu the alarm log gets only the id and the name,
							// without type, stream or position.
							String name1s = (String) mapItem.get("camera_name");
							String did1s = (String) mapItem.get("cameraid");
							String users = (String) mapItem.get("camera_user");
							String pwds = (String) mapItem.get("camera_pwd");

							Intent intentevent = new Intent(
									IpcamClientActivity.this,
									AlarmLogActivity.class);
							intentevent.putExtra("cameraid", did1s);
							intentevent.putExtra("camera_name", name1s);
							startActivity(intentevent);

							Log.i("info", "statue:" + status
									+ "000goAlaymLogActivity:---name:" + name1s
									+ "did:" + did1s + "user:" + users
									+ "pwd:" + pwds);
							break;
					}
				}
			}
		});
		settingDialog.show();
	}

	// 检测数据库里面是否有对应摄像机的视频
	private boolean checkHaveVideoInDb(String did) {
		// Leaves the database open after counting, and the caller closes it with dbUtil.close().
		// Any row count above zero means true.
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllVideo(did);
		boolean have = cursor.getCount() > 0;
		cursor.close();
		return have;
	}

	// 检测数据库里面是否有对应摄像机的照片
	private boolean checkHavePicInDb(String did) {
		// Same pattern as checkHaveVideoInDb, but against the picture table, and the database
		// stays open for the caller.
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllPicture(did);
		boolean have = cursor.getCount() > 0;
		cursor.close();
		return have;
	}

	/**
	 * Opens live video with the given camera and stream type without waiting for a result. Unlike
	 * the list tap, no snapshot comes back through onActivityResult.
	 */
	protected void startPlayActivity(int cameraType, int streamType,
			Map<String, Object> mapItem) { // 打开播放视频的活动

		String name = (String) mapItem.get("camera_name");
		String did = (String) mapItem.get("cameraid");
		String user = (String) mapItem.get("camera_user");
		String pwd = (String) mapItem.get("camera_pwd");
		Intent in = new Intent(IpcamClientActivity.this, PlayActivity.class);
		in.putExtra("camera_type", cameraType);
		in.putExtra("stream_type", streamType);
		in.putExtra("camera_name", name);
		in.putExtra("cameraid", did);
		in.putExtra("camera_user", user);
		in.putExtra("camera_pwd", pwd);
		startActivity(in);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only About and Exit are placed in the options menu.
		menu.add(0, MENU_ID_ABOUT, 0, R.string.str_about).setIcon(
				R.drawable.info);
		menu.add(0, MENU_ID_EXIT, 0, R.string.exit).setIcon(
				R.drawable.content_remove);
		return super.onCreateOptionsMenu(menu);
	}

	/* 下载更新包 */
	private void downLoad(final String url) {
		// Shows the dialog prepared by the caller, then downloads on a new thread. All UI changes
		// go through downhandler.
		progressDialog.show(); // show progressdialog
		// 开始创建新线程下载
		new Thread() {
			public void run() {

				HttpClient client = new DefaultHttpClient(); // httpclient
				// 下载路径
				HttpGet get = new HttpGet(url); // HttpGet
				try {

					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength is -1 when the server sends no length, and the int cast
					// keeps that value.
					fileLength = (int) entity.getContentLength(); // get file
					// length

					InputStream is = entity.getContent(); // get InputStream
					// The body is read whenever a stream is present, even when the length is
					// unknown.
					if (fileLength > 0 || is != null) {

						// 设置文件路径和文件名
						File file = new File(Environment
								.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);

						FileOutputStream fos = new FileOutputStream(file);

						// Reads in 1 MB chunks and recomputes the percent after each chunk. For
						// example, 5242880 of 20971520 bytes gives 25.
						byte[] buf = new byte[1024 * 1024]; // 加载进度
						int ch = -1;
						int count = 0;
						downlaodLength = 0;
						// Message 0 sets the dialog maximum before any progress message arrives.
						send(0);
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
							count += ch;
							// 加载进度；不知道长度（-1）时为 0
							downlaodLength = fileLength > 0 ? (int) (count * 100L / fileLength) : 0;
							send(1);

						}
						fos.flush();
						if (fos != null) {

							fos.close();

						}
						// down posts the install step to the main thread after the file is closed.
						down();
					} else {
						// Message 3 dismisses the dialog when no body stream is available or when
						// the request fails.
						send(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}

		}.start();

	}

	/**
	 * Runs on the main thread via downhandler. It closes the progress dialog, tells the user that
	 * installation follows and calls update.
	 */
	void down() { // 加载
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(
						IpcamClientActivity.this,
						IpcamClientActivity.this.getResources().getText(
								R.string.downloadinstall),
						Toast.LENGTH_LONG).show();
				update();
			}
		});
	}

	// 更新
	void update() {
		// Hands the APK to the system installer only after isSignedLikeThisApp accepts it. A
		// rejected file is deleted.
		Log.i("info", "\ufffd?\ufffd\ufffd安装!");
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		if (!isSignedLikeThisApp(file)) {
			Log.i("info", "update package signature mismatch");
			file.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);

	}

	/**
	 * Accepts the archive only when it parses, carries at least one signature and declares this
	 * app's package name. Its signature array must also equal the installed package's, element by
	 * element and in the same order. A failed lookup returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * what selects the step in downhandler: 0 sets the maximum, 1 shows the percent and 3 reports
	 * failure.
	 */
	private void send(int i) { // 发送加载进度
		Message msg = new Message();
		msg.what = i;
		downhandler.sendMessage(msg);
	}

	Handler downhandler = new Handler() { // 监听下载进度
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) { // 是静态方法，用来判断当前线程的状态

				switch (msg.what) {
					case 0:
						// The maximum is in whole megabytes by integer division: 20971520 bytes
						// gives 20, and an unknown length of -1 gives 0.
						progressDialog.setMax(fileLength / 1024 / 1024); // 以M为单位
						break;
					case 1:
						// The spinner style shows no bar, so progress appears as a percent in the
						// message text.
						progressDialog.setMessage(""
								+ getResources().getText(R.string.alreadydown)
								+ downlaodLength + "%"); // 以百分比显示下载进度

						progressDialog.show();
						break;
					case 2:
						progressDialog.dismiss();

						Log.d("info", "下载完成");
						break;
					case 3:
						progressDialog.dismiss();
						Log.d("info", "下载失败");

						break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Menu-triggered version of UpdateCheck with a six second connect timeout. When parsing
	 * succeeds it reports through getHandler, with 0 for up to date and 1 for a newer version.
	 */
	private void getUpdate() {
		new Thread() {
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate);

					// 打开连接
					HttpURLConnection http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET"); // 设置请求方式
					http.setConnectTimeout(6 * 1000); // 设置连接时间

					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) { // 返回码为200
						InputStream is = http.getInputStream(); // 链接的输入流

						// Entity references are not expanded while the downloaded XML is parsed.
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						// 取得DocumentBuilderFactory实例
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder;
						try {

							builder = factory.newDocumentBuilder();
							// 从factory获取DocumentBuilder实例
							Document doc = builder.parse(is); // 解析输入流 得到Document实例
							// Reads the text of the first ver and downloadurl elements under the
							// first element with the given root tag.
							Element em = (Element) doc.getElementsByTagName(
									"PnPCam").item(0);
							ver = em.getElementsByTagName("ver").item(0)
									.getFirstChild().getNodeValue(); // 得到版本号
							downloadurl = em.getElementsByTagName("downloadurl")
									.item(0).getFirstChild().getNodeValue(); // 得到下载路径
							// Equal versions count as up to date. getVersionName supplies the
							// installed versionName.
							if (compareVersion(ver, getVersionName()) <= 0) { // 服务器的版本不比本机新
								// 使用

								Message msg = new Message();
								msg.what = 0;
								getHandler.sendMessage(msg);

							} else {
								Message msg = new Message();
								msg.what = 1;
								getHandler.sendMessage(msg);
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}

					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	private ProgressDialog vserprogressdialog = null;

	// 版本号按点分段，逐段比较数字（缺的段当作 0），返回值同 compareTo
	private static int compareVersion(String a, String b) {
		// Non-digits are stripped, and the prefixed 0 keeps empty segments parseable. Example:
		// 1.2.10 against 1.2.9 compares 1 with 1, 2 with 2, then 10 with 9 and returns a positive
		// value. 2.0 against 2 treats the missing segment as 0 and returns 0, and 3b is read as 3.
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0,
					i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Returns the installed versionName, or null if the package lookup fails.
	 */
	private String getVersionName() { // 获取当前版本信息
		String getVer = null;
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			getVer = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return getVer;
	}

	/* 判断版本号 */
	private Handler getHandler = new Handler() {
		// Runs on the main thread: message 0 reports that there is no newer version, and 1 offers
		// the update and shows the installed and published versions. Both first dismiss the
		// searching spinner.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					// 没有更新版本
					vserprogressdialog.dismiss();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							IpcamClientActivity.this);
					dialog.setTitle(getResources().getText(R.string.update_result));
					dialog.setMessage(getResources()
							.getText(R.string.updateversion));
					dialog.setPositiveButton(
							getResources().getText(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).create().show();

					break;

				case 1:
					vserprogressdialog.dismiss();
					AlertDialog.Builder adb = new AlertDialog.Builder(
							IpcamClientActivity.this);
					adb.setTitle(getResources().getText(R.string.update_result));

					adb.setMessage(getResources().getText(R.string.updates)+ getVersionName() + ","
									+ getText(R.string.updatess) + ver);
					adb.setPositiveButton(
							getResources().getText(R.string.str_update),
							new DialogInterface.OnClickListener() { // 开始更新
								public void onClick(DialogInterface dialog,
													int which) {
									/* 如果当前有SDcard 下载名称更新名称 */
									if (isSDCardValid()) {
										try {
											// Same preparation as in updateHandler: progressDialog
											// must exist before downLoad shows it.
											progressDialog = new ProgressDialog(
													IpcamClientActivity.this);
											progressDialog
													.setTitle(getResources()
															.getText(R.string.downloading));
											progressDialog
													.setMessage(getResources()
															.getText(R.string.downwait));
											progressDialog
													.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											downLoad(downloadurl);

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});

					adb.setNegativeButton(
							getResources().getText(R.string.str_noupdate), null);
					adb.create().show();

					break;
			}

		}
	};

	/**
	 * The add and search ids return true here. Exit finishes the activity and still passes the
	 * item to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
			case MENU_ID_ADD:
				vserprogressdialog.show();
				getUpdate(); // 获取最新版本
				return true;

			case MENU_ID_SEARCH:
				showSearchActivity(); // 显示搜索
				return true;

			case MENU_ID_ABOUT:
				showAbout(); // 显示关于
				return true;

			case MENU_ID_EXIT:

				finish(); // 退出
				break;
		}
		return super.onMenuItemSelected(featureId, item); // 返回
	}

	private CheckBox cb; // 检查是否更新

	private void showSearchActivity() {
		Intent in = new Intent(IpcamClientActivity.this, SearchActivity.class); // 搜索窗口
		startActivity(in); // 显示搜索窗口
	}

	private void showAbout() {
		Intent intent = new Intent(IpcamClientActivity.this, AboutActivity.class); // 关于窗口
		startActivity(intent); // 显示
	}

	private void showAddActivity() {
		Log.d(TAG, "showAddActivity() 1");
		Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class); // 添加摄像头窗口
		// Request code 201 returns to the add branch of onActivityResult.
		startActivityForResult(in, 201);
		Log.d(TAG, "showAddActivity() 2");
	}

	/**
	 * Takes the position from the adapter context menu info. Settings opened here use
	 * startActivity, so no deletion result comes back, unlike the long-press dialog.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) { // 摄像头右键菜单
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = menuInfo.position;
		boolean ret = false; // 返回false

		Map<String, Object> mapItem = listAdapter.getItemContent(pos);
		int status = (Integer) mapItem.get("pppp_status");
		if (mapItem == null) {
			return false; // 若是mapItem是空的，则执行这种情况
		}
		switch (item.getItemId()) {
			case CONTEXTMENU_SETTING_CAMERA:
				String did1 = (String) mapItem.get("cameraid");
				String name1 = (String) mapItem.get("camera_name");
				String user1 = (String) mapItem.get("camera_user");
				String pwd1 = (String) mapItem.get("camera_pwd");
				String staus = "" + mapItem.get("pppp_status"); // 用于记录该摄像头是否在线

				Intent intent1 = new Intent(IpcamClientActivity.this,
						SettingActivity.class);
				intent1.putExtra("cameraid", did1);
				intent1.putExtra("camera_name", name1);
				intent1.putExtra("camera_user", user1);
				intent1.putExtra("camera_pwd", pwd1);
				intent1.putExtra("status", staus);
				startActivity(intent1);
				ret = true;
				break;

			case CONTEXTMENU_LOCALPICTURE_CAMERA:
				Intent intentpic = new Intent(IpcamClientActivity.this,
						LocalPictureAndVideoActivity.class);
				String did2 = (String) mapItem.get("cameraid");

				String name2 = (String) mapItem.get("camera_name");

				intentpic.putExtra("cameraid", did2);
				intentpic.putExtra("camera_name", name2);
				startActivity(intentpic);

				ret = true; // 返回true
				break;

			// 打开本地视频列表
			case CONTEXTMENU_LOCALVIDEO_CAMERA:

				String name3 = (String) mapItem.get("camera_name");
				String did3 = (String) mapItem.get("cameraid");
				String user3 = (String) mapItem.get("camera_user");
				String pwd3 = (String) mapItem.get("camera_pwd");
				Intent intentvideo = new Intent(IpcamClientActivity.this,
						LocalPictureAndVideoActivity.class);
				intentvideo.putExtra("camera_name", name3);
				intentvideo.putExtra("cameraid", did3);
				intentvideo.putExtra("camera_user", user3);
				intentvideo.putExtra("camera_pwd", pwd3);
				startActivity(intentvideo);

				ret = true;
				break;

			case CONTEXTMENU_REMOTEVIDEO_CAMERA:

				// 跳转到SD卡远程视频
				if (status == 2) {
					String name1s = (String) mapItem.get("camera_name");
					String did1s = (String) mapItem.get("cameraid");
					String user1s = (String) mapItem.get("camera_user");
					String pwd1s = (String) mapItem.get("camera_pwd");
					Intent intentVid = new Intent(IpcamClientActivity.this,
							PlayBackTFActivity.class);

					intentVid.putExtra("camera_name", name1s);
					intentVid.putExtra("cameraid", did1s);
					intentVid.putExtra("camera_pwd", pwd1s);
					intentVid.putExtra("camera_user", user1s);

					startActivity(intentVid);
				} else {
					Toast.makeText(
							IpcamClientActivity.this,
							getResources().getString(
									R.string.remote_video_offline),
							Toast.LENGTH_SHORT).show();
				}

				ret = true;
				break;
			case CONTEXTMENU_LOCALEVENT_CAMERA:
				Intent intentevent = new Intent(IpcamClientActivity.this,
						AlarmLogActivity.class);

				// The alarm log gets the whole adapter list rather than a single camera.
				intentevent.putExtra("listcamera", listAdapter.getListItems());
				startActivity(intentevent);

				ret = true;
				break;

		}
		// Ids that match no branch fall back to the superclass.
		if (!ret) {
			ret = super.onContextItemSelected(item);
		}
		return ret; // 返回
	}

	/**
	 * Back resets the counter when a dialog already exists and then opens a new confirmation. The
	 * key is also passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 按下返回或者菜单时需要监听到
		Log.d("tag", "onKeyDown 1");

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			if (dialog != null) {
				timeTag = 0;
			}
			showSureDialog(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findView() { // 绘制视图
		ipcammain = (LinearLayout) findViewById(R.id.ipcammain);
		imgAddCamera = (ImageView) findViewById(R.id.imgAddDevice); // +号
		imgSearchCamera = (ImageView) findViewById(R.id.imgSearchDevice); // 搜索图标
		cameraListView = (ListView) findViewById(R.id.listviewCamera); // 列表视图
		muScreen = (ImageButton) findViewById(R.id.ptz_vert_muscreen);

		addview = getLayoutInflater().inflate(R.layout.addvidicon_listitem,
				null);

		// The footer is added here, before onCreate sets the adapter, which older Android list
		// views require.
		cameraListView.addFooterView(addview);

		// 给顶端的RelativeLayout平铺背景图片
		RelativeLayout lv_head = (RelativeLayout) this
				.findViewById(R.id.top_relativeLayout);
		// The header image is tiled on both axes instead of stretched.
		Bitmap a_bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.top_bg);
		BitmapDrawable a_bitmapDrawable = new BitmapDrawable(a_bitmap);
		a_bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		a_bitmapDrawable.setDither(true);// 防抖动
		lv_head.setBackgroundDrawable(a_bitmapDrawable);

	}

	private ListView cameraListView = null;
	public CameraListAdapter listAdapter = null;

	private ImageView imgAddCamera = null;
	private ImageView imgSearchCamera = null;

	private DatabaseUtil dbUtil = null;
	private CameraInfoReceiver receiver = null;
	private AlarmInfoBroadCastReceiver alarmreceiver = null;

	/**
	 * msg.what values that PPPPMsgHandler distinguishes. Other types are ignored.
	 */
	private final static int PPPP_STATUS = 0;
	private final static int PPPP_TYPE = 1;

	private boolean ismuScreen = false;
	private ImageButton muScreen;
	private MainSettingDialog settingDialog;
	private View addview;

	/**
	 * Back-press state for the exit dialog. timeTag 0 means no press has been counted; 1 means
	 * timeOne holds the second of the first press.
	 */
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	private static int cameraStatus;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// R.id.root is the dialog background wired in showSettingContextMenu, so settingDialog
			// is set before this id can arrive.
			case R.id.root: // 长按弹出框的背景
				if (settingDialog.isShowing()) {
					settingDialog.dismiss();
				}

				break;

			case R.id.ptz_vert_muscreen: // 多画面按钮
				Log.i("info", "进入4画面按钮");

				Log.i("info", "在线相机数量:" + CameraListAdapter.statuslist.size());
				Log.i("info", "listItems.size():" + listAdapter.listItems.size());
				ArrayList<String> didlist = new ArrayList<String>();
				ArrayList<String> namelist = new ArrayList<String>();
				ArrayList<Integer> positonlist = new ArrayList<Integer>();

				ArrayList<Integer> stypelist = new ArrayList<Integer>();
				didlist.clear();
				namelist.clear();
				positonlist.clear();

				stypelist.clear();
				// Keeps the cameras that appear both in the adapter rows and in the static
				// statuslist, in adapter order. positionlist holds the statuslist index, not the
				// row index. A camera listed twice in statuslist is added twice.
				for (int k = 0; k < listAdapter.listItems.size(); k++) {
					for (int n = 0; n < CameraListAdapter.statuslist.size(); n++) {
						if (listAdapter.listItems.get(k).get("cameraid")
								.equals(CameraListAdapter.statuslist.get(n)
										.get("cameraid"))) {

							didlist.add(CameraListAdapter.statuslist.get(n).get(
									"cameraid")
									+ "");
							namelist.add(CameraListAdapter.statuslist.get(n)
									.get("camera_name")
									+ "");
							stypelist.add((Integer) CameraListAdapter.statuslist.get(n)
									.get("camera_type"));

							positonlist.add(n);
						}
					}
				}

				Log.i("info", "didlist:---" + didlist);
				// With no match, an alert is shown instead of the four-view screen.
				if (didlist.size() != 0) {
					Intent intent = new Intent(this, PlayActivity_four.class);
					intent.putStringArrayListExtra("didlist", didlist);

					intent.putStringArrayListExtra("namelist", namelist);
					intent.putIntegerArrayListExtra("positionlist", positonlist);

					intent.putIntegerArrayListExtra("stypelist", stypelist);

					startActivity(intent);
				} else {
					new AlertDialog.Builder(this)
							.setMessage(R.string.alert_no)
							.setPositiveButton(R.string.str_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}

				break;
			case R.id.imgAddDevice: // 点击＋按钮
				Log.d(TAG, "imgAddCamera 1");
				showAddActivity();
				break;
			case R.id.imgSearchDevice: // 搜索按钮
				showSearchActivity();
				break;

		}

	}

	/**
	 * Handles camera info broadcasts. camera_option 2 edits the database and the list, 3 updates
	 * only the list, and any other value that is present adds a camera. 65535 is the default for a
	 * missing option and is ignored.
	 */
	class CameraInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			int option = intent.getIntExtra("camera_option", 65535);
			if (option != 65535) {
				Log.i("info", "option:" + option);
				String name = intent.getStringExtra("camera_name");
				String did = intent.getStringExtra("cameraid");
				String user = intent.getStringExtra("camera_user");
				String pwd = intent.getStringExtra("camera_pwd");
				if (option == 2) {
					Log.d("info", "EDIT_CAMERA");
					String strOldDID = intent.getStringExtra("camera_old_id");
					// An edit may change the id itself: strOldDID finds the entry, and did is the
					// new id the connection restarts with.
					if (UpdataCamera2db(strOldDID, name, did, user, pwd) == true) {
						if (listAdapter.UpdateCamera(strOldDID, name, did, user,
								pwd) == true) {
							Log.d("info", "修改 did:" + did + " user:" + user
									+ " pwd:" + pwd);

							// 摄像头名称did user 和pwd修改过之后，需要去更新摄像头列表
							listAdapter.notifyDataSetChanged();
							NativeCaller.StopPPPP(did);
							NativeCaller.StartPPPP(did, user, pwd, 1, "");
						}
					}
				} else if (option == 3) { // 修改摄像头的密码

					Log.d("info", "CHANGE_CAMERA_USER");
					String strOldDID = intent.getStringExtra("camera_old_id");
					// This path leaves the database unchanged.
					if (listAdapter.UpdateCamera(strOldDID, name, did, user, pwd) == true) {
						Log.d(TAG, "did:" + did + " user:" + user + " pwd:" + pwd);

						// 摄像头名称did user 和pwd修改过之后，需要去更新摄像头列表
						listAdapter.notifyDataSetChanged();

						NativeCaller.StopPPPP(did);
						NativeCaller.StartPPPP(did, user, pwd, 1, "");

					}
				} else {
					Log.d("info", "ADD");
					// Unlike the add-result path, the push tag is added only after the adapter
					// accepts the camera.
					if (listAdapter.AddCamera(name, did, user, pwd) == true) {
						listAdapter.notifyDataSetChanged();
						addCamera2db(name, did, user, pwd);

						NativeCaller.StartPPPP(did, user, pwd, 1, "");
						tags.add(did);
						setPushSetUID();
					}

				}

			}

		}

	}

	// 启动时检查版本更新
	class UpdateCheck implements Runnable {

		/**
		 * Startup check run once from onCreate with a three second connect timeout. Only a newer
		 * version reaches the UI, through updateHandler, and network errors are only logged.
		 */
		@Override
		public void run() {

			try {
				Log.i("info", "run()");
				URL url = new URL(uriUpdate);
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				http.setRequestMethod("GET");
				http.setConnectTimeout(3 * 1000);

				if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.i("info", "网络正常，开始检查版\ufffd?");
					InputStream is = http.getInputStream();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references are not expanded while the XML is parsed.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					Element em = (Element) doc.getElementsByTagName("VSTARCAM")
							.item(0);
					ver = em.getElementsByTagName("ver").item(0).getFirstChild()
							.getNodeValue(); // 服务器上的版本号
					downloadurl = em.getElementsByTagName("downloadurl").item(0)
							.getFirstChild().getNodeValue(); // 下载路径
					// An equal or older published version only produces a log entry.
					if (compareVersion(ver, getVersionName()) <= 0) {
						Log.i("info", "?");
					} else {

						Log.i("info", "有新版本\ufffd?\ufffd\ufffd更新");
						Message msg = new Message();
						updateHandler.sendMessage(msg);

					}

				}
				Log.i("info", "catch---start0");
			} catch (MalformedURLException e) {

				e.printStackTrace();
				Log.i("info", "catch---start");
			} catch (ParserConfigurationException e) {
				Log.i("info", "catch---start1");
				e.printStackTrace();
			} catch (SAXException e) {
				Log.i("info", "catch---start2");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("info", "网络异常，\ufffd?出检测更新！");

			}

		}

	}

	class updateSysver implements Runnable {

		@Override
		public void run() {

		}

	}

	/**
	 * 获取摄像机状态
	 */
	public void CallBackGetStatus(String did, String resultPbuf, int cmd) {
		// pbuf = "var system_time='2021620150553';var alarm_status=0;var alarm_status_io=0;var sys_ver='47.11.20.66';var now_snap_pic_time=2000120125214;var status=111;var wifi_rssi_value=35;var reserve_value=0;"
		if (cmd == 24577) {
			// Responses with any other command are ignored. From this one only the sys_ver field
			// is used, and nothing happens if it is absent.
			String sys_ver = spitValue(resultPbuf, "sys_ver=");
			if (sys_ver != null) {

				getIsH264(did,sys_ver);
			}
		}

	}

	/**
	 * 根据版本判断摄像机标准
	 */
	private void getIsH264(String did ,String sys_ver) {
		int nCameraType = 0;
		String temp[] = sys_ver.split("\\.");
		if (temp.length == 4) {
			int n = Integer.parseInt(temp[1]);
			if (n >= 1 & n <= 9) {
				int m = Integer.parseInt(temp[2]);
				if (m >= 0 & m <= 40 | m == 128) {
					nCameraType = 0;
				} else if (m == 64 | m == 192) {
					nCameraType = 64;
				}
			} else if (n == 100) {
				nCameraType = 64;

			} else {
				nCameraType = 65;
			}
		} else {
			nCameraType = 65;
		}
		LogTools.logW("...camrat type:" + nCameraType);
		// Stored as a string under the key <did>_cameratype, so each camera keeps its own value.
		MySharedPreferenceUtil.savePackName(IpcamClientActivity.this,did+"_cameratype",nCameraType+"");

	}

	/**
	 * 按分号分割字符串，取出指定字段的值
	 */
	private String spitValue(String name, String tag) {
		String[] strs = name.split(";");

		for (int i = 0; i < strs.length; i++) {
			String str = strs[i].trim();
			if (str.startsWith("var ")) {
				str = str.substring(4, str.length());
			}
			if (str.startsWith(tag)) {
				return str.substring(str.indexOf("=") + 1);
			}
		}
		return null;
	}
}
