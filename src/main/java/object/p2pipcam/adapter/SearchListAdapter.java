/*
 * Holds the cameras found on the LAN as maps keyed "camera_name" and "cameraid", and shows each
 * one as a search_list_item row. AddCamera appends a camera only when no row has the same DID, and
 * clearVidicon empties the list. Neither method calls notifyDataSetChanged, so the caller has to
 * refresh the view after changing the list.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.SARO.client.R;

// 局域网搜到的摄像头：每行名称和 DID
public class SearchListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is. Both TextViews are overwritten below, so no text
			// from an earlier row remains.
			convertView = inflater.inflate(R.layout.search_list_item, parent, false);
		}
		Map<String, Object> item = listItems.get(position);
		((TextView) convertView.findViewById(R.id.searchDevName)).setText((String) item
				.get("camera_name"));
		((TextView) convertView.findViewById(R.id.searchDevID)).setText((String) item
				.get("cameraid"));
		return convertView;
	}

	// 同一个 DID 只列一次
	public boolean AddCamera(String name, String did) {
		for (Map<String, Object> item : listItems) {
			if (item.get("cameraid").equals(did)) {
				return false;
			}
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("camera_name", name);
		item.put("cameraid", did);
		listItems.add(item);
		return true;
	}

	public void clearVidicon() {
		listItems.clear();
	}
}
