/*
 * A bound service that sets up the device library and routes its callbacks to the screens that
 * asked for them. Each start method first stores the calling activity in that screen kind's field
 * and then sends the native request, so the callback that answers finds a target. unbindSetNull
 * clears the field by tag when the screen is destroyed. Each callback copies its field into a
 * local before the null check, so a field cleared in between is never dereferenced.
 */
package object.SARO.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

// 与设备库之间的桥：初始化设备库，并把设备库的回调转给当前的界面
public class BridgeService extends Service {
	private static final String TAG = "BridgeService";

	private final ControllerBinder binder = new ControllerBinder();
	/**
	 * There is one slot per screen kind. A later registration of the same kind replaces the
	 * earlier one.
	 */
	private IpcamClientActivity ipcamClientActivity;
	private OthersSettingActivity othersSettingActivity;
	private PlayActivity_four playActivity_four;
	private PlayBackTFActivity playBackTFActivity;
	private SearchActivity searchActivity;
	private PlayActivity playActivity;

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// 初始化设备库，然后连接列表里的摄像头
	public void IpcamClientInitNativeCaller(IpcamClientActivity activity,
			List<Map<String, Object>> listItems) {
		// Stored before any connection starts, so status and snapshot callbacks from these
		// connections reach the list screen.
		ipcamClientActivity = activity;
		NativeCaller.Init(this);
		for (Map<String, Object> item : listItems) {
			// Each map must hold cameraid, camera_user and camera_pwd as strings. The last two
			// arguments are the same for every camera.
			NativeCaller.StartPPPP((String) item.get("cameraid"), (String) item.get("camera_user"),
					(String) item.get("camera_pwd"), 1, "");
		}
	}

	/**
	 * Tags are compared with fixed class names. An unmatched tag changes nothing.
	 */
	public void unbindSetNull(String tag) {
		Log.d(TAG, "unbindSetNull " + tag);
		if ("IpcamClientActivity".equals(tag)) {
			ipcamClientActivity = null;
		} else if ("PlayActivity_four".equals(tag)) {
			playActivity_four = null;
		} else if ("PlayBackTFActivity".equals(tag)) {
			playBackTFActivity = null;
		} else if ("SearchActivity".equals(tag)) {
			searchActivity = null;
		} else if ("PlayActivity".equals(tag)) {
			playActivity = null;
		}
	}

	/**
	 * The answer comes back through CallBack_CameraStatusParams, which passes on only the three
	 * version strings.
	 */
	public void getCameraSystemData(OthersSettingActivity activity, String did, int type) {
		othersSettingActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, type);
	}

	// 向摄像头要 TF 卡的录像列表
	public void getRecordFiles(PlayBackTFActivity activity, String did) {
		playBackTFActivity = activity;
		NativeCaller.GetRecordFiles(did);
	}

	// 返回 0 表示一路视频也没有打开
	public int startLivestream1(PlayActivity_four activity, ArrayList<String> dids,
			int streamType, int substreamId) {
		// The sum of each start call's return value. For example, returns of 1, 0 and 1 give 2,
		// and the caller treats a total of 0 as no stream opened.
		playActivity_four = activity;
		int started = 0;
		for (String did : dids) {
			started += NativeCaller.StartPPPPLivestream(did, streamType, substreamId);
		}
		return started;
	}

	// 在局域网里搜索摄像头，结果交给搜索窗口
	public void startSearch(SearchActivity activity) {
		searchActivity = activity;
		NativeCaller.StartSearch();
	}

	// 单个摄像头的实时画面；返回 0 表示没有打开
	public int startLivestream(PlayActivity activity, String did, int streamType, int substreamId) {
		// Replaces any earlier single-view screen in this slot.
		playActivity = activity;
		return NativeCaller.StartPPPPLivestream(did, streamType, substreamId);
	}

	// ---- 设备库的回调（在设备库自己的线程里调用） ----

	public void PPPPMsgNotify(String did, int type, int param) {
		// Connection status for one DID goes only to the camera list screen. Type and param pass
		// through unchanged.
		IpcamClientActivity activity = ipcamClientActivity;
		if (activity != null) {
			activity.setPPPPMsgNotifyData(did, type, param);
		}
	}

	public void PPPPSnapshotNotify(String did, byte[] bImage, int len) {
		// Snapshot bytes and their length go to the list screen as they came.
		IpcamClientActivity activity = ipcamClientActivity;
		if (activity != null) {
			activity.setPPPPSnapshotNotify(did, bImage, len);
		}
	}

	public void CallBackGetStatus(String did, String result, int cmd) {
		IpcamClientActivity activity = ipcamClientActivity;
		if (activity != null) {
			activity.CallBackGetStatus(did, result, cmd);
		}
	}

	public void CallBack_CameraStatusParams(String did, String sysver, String appver,
			String oemid) {
		// The DID is not passed on, so the settings screen applies whatever versions arrive.
		OthersSettingActivity activity = othersSettingActivity;
		if (activity != null) {
			activity.CallBack_CameraStatusParams(sysver, appver, oemid);
		}
	}

	public void VideoData(String did, byte[] buf, int type, int len, int width, int height) {
		// A frame is offered to the four-view screen and to the single-view screen when both are
		// registered. PlayActivity drops frames for other DIDs itself.
		PlayActivity_four four = playActivity_four;
		if (four != null) {
			four.setVideoData(did, buf, type, len, width, height);
		}
		PlayActivity play = playActivity;
		if (play != null) {
			play.setVideoData(did, buf, type, len, width, height);
		}
	}

	public void CallBackRecordFiles(String did, String[] files) {
		// The DID is not passed on, so the playback screen shows any file list it receives.
		PlayBackTFActivity activity = playBackTFActivity;
		if (activity != null) {
			activity.setRecordFiles(files);
		}
	}

	public void PlaybackVideoData(String did, byte[] buf, int len, int width, int height) {
		// Width and height are not passed on. The playback screen decodes the buffer as an image
		// file.
		PlayBackTFActivity activity = playBackTFActivity;
		if (activity != null) {
			activity.setPlaybackData(buf, len);
		}
	}

	public void SearchResult(String did, String name) {
		// Results for every DID go to the registered search screen.
		SearchActivity activity = searchActivity;
		if (activity != null) {
			activity.setSearchResult(did, name);
		}
	}
}
