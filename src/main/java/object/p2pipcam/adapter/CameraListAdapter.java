/*
 * Holds the camera list as maps keyed camera_name, cameraid, camera_user, camera_pwd, pppp_status,
 * camera_type and, once set, camera_pic, and renders each map as a row. Every add, update and
 * delete finds its entry by DID through find, not by position. Status updates also keep the static
 * statuslist holding the entries whose last status was 2, and delCamera removes from both lists.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.SARO.client.IpcamClientActivity;
import object.SARO.client.R;
import object.p2pipcam.bean.CameraParamsBean;

// 摄像头列表：每行一台摄像头（图片、名称、DID、状态、设置按钮）
public class CameraListAdapter extends BaseAdapter {
	/**
	 * Indexed by status code: status 2 shows pppp_status_online and 8 shows pppp_status_pwd_error.
	 * The order must match the codes.
	 */
	private static final int[] STATUS_WORDS = { R.string.pppp_status_connecting,
			R.string.pppp_status_initialing, R.string.pppp_status_online,
			R.string.pppp_status_connect_failed, R.string.pppp_status_disconnect,
			R.string.pppp_status_invalid_id, R.string.pppp_status_offline,
			R.string.pppp_status_connect_timeout, R.string.pppp_status_pwd_error };

	// 在线的摄像头（状态 2）
	public static ArrayList<Map<String, Object>> statuslist = new ArrayList<Map<String, Object>>();

	/**
	 * Public and also returned by getListItems, so callers can change rows directly and must call
	 * notifyDataSetChanged themselves.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private final LayoutInflater inflater;
	private final IpcamClientActivity activity;

	public CameraListAdapter(Context context, IpcamClientActivity activity) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		// Clears the shared static list, so a new adapter starts with no online entries, dropping
		// those of any earlier adapter.
		statuslist.clear();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemContent(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every field is set below, so no stale values show.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.camera_list_item, parent, false);
		}
		Map<String, Object> item = listItems.get(position);
		Drawable pic = (Drawable) item.get("camera_pic");
		ImageView imgSnapShot = (ImageView) convertView.findViewById(R.id.imgSnapShot);
		// A row with no snapshot yet shows the default camera image.
		if (pic != null) {
			imgSnapShot.setImageDrawable(pic);
		} else {
			imgSnapShot.setImageResource(R.drawable.camera_default);
		}
		((TextView) convertView.findViewById(R.id.cameraDevName)).setText((String) item
				.get("camera_name"));
		((TextView) convertView.findViewById(R.id.cameraDevID)).setText((String) item
				.get("cameraid"));
		// Unboxes the stored Integer. Rows made by AddCamera start at 0.
		int status = (Integer) item.get("pppp_status");
		((TextView) convertView.findViewById(R.id.textPPPPStatus))
				.setText(status >= 0 && status < STATUS_WORDS.length ? STATUS_WORDS[status]
						: R.string.pppp_status_offline);
		ImageButton btnSetting = (ImageButton) convertView.findViewById(R.id.imgBtnSetting);
		// A new listener on each bind, so the click carries this row's current position.
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showSettingPopWindow(position);
			}
		});
		return convertView;
	}

	public Map<String, Object> getItemContent(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= listItems.size()) {
			return null;
		}
		return listItems.get(position);
	}

	public Map<String, Object> getItemCamera(int position) {
		return getItemContent(position);
	}

	public ArrayList<Map<String, Object>> getListItems() {
		return listItems;
	}

	private Map<String, Object> find(String did) {
		for (Map<String, Object> item : listItems) {
			// The first match wins.
			if (item.get("cameraid").equals(did)) {
				return item;
			}
		}
		return null;
	}

	public CameraParamsBean getCameraParams(String did) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return null;
		}
		return new CameraParamsBean((String) item.get("camera_name"), did,
				(String) item.get("camera_user"), (String) item.get("camera_pwd"));
	}

	// 同一个 DID 只列一次
	public boolean AddCamera(String name, String did, String user, String pwd) {
		// Returns false and changes nothing if the DID is already listed, so adding the same DID
		// twice keeps one row.
		if (find(did) != null) {
			return false;
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("camera_name", name);
		item.put("cameraid", did);
		item.put("camera_user", user);
		item.put("camera_pwd", pwd);
		// New rows start with status 0 (connecting), type 0 and no picture.
		item.put("pppp_status", 0);
		item.put("camera_type", 0);
		listItems.add(item);
		return true;
	}

	public boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
		Map<String, Object> item = find(oldDid);
		if (item == null) {
			return false;
		}
		item.put("camera_name", name);
		// The DID can change here, which changes what later find calls match. Status, type and
		// picture are kept.
		item.put("cameraid", did);
		item.put("camera_user", user);
		item.put("camera_pwd", pwd);
		return true;
	}

	public boolean delCamera(String did) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return false;
		}
		listItems.remove(item);
		// Also dropped from statuslist, so a deleted camera no longer counts as online.
		statuslist.remove(item);
		return true;
	}

	public boolean UpdataCameraStatus(String did, int status) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return false;
		}
		item.put("pppp_status", status);
		// Removing before adding keeps one statuslist entry per camera. A repeated status 2 moves
		// the entry to the end.
		statuslist.remove(item);
		if (status == 2) {
			statuslist.add(item);
		}
		return true;
	}

	public boolean UpdataCameraType(String did, int type) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return false;
		}
		item.put("camera_type", type);
		return true;
	}

	public boolean UpdateCameraImage(String did, Drawable drawable) {
		Map<String, Object> item = find(did);
		if (item == null) {
			return false;
		}
		// The key is absent until the first image, and getView reads that as null.
		item.put("camera_pic", drawable);
		return true;
	}
}
