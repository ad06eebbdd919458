/*
 * Builds one list of a camera's saved pictures and videos from two database queries, sorts it by
 * creation time with the newest first, and shows it through a SimpleAdapter. A picture row keeps
 * its file path as icon, and a video row keeps a drawable resource id. The click handler uses that
 * type difference to open only pictures full screen.
 */
package object.SARO.client;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.utils.DatabaseUtil;

// 一台摄像头的本地图片和录像，新的在前；点图片放大显示
public class LocalPictureAndVideoActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Row maps keyed icon, time and type. The adapter shows this same list, so click positions
	 * index it directly.
	 */
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.localpicture);

		String did = getIntent().getStringExtra("cameraid");
		((TextView) findViewById(R.id.localpic_title)).setText(getIntent().getStringExtra(
				"camera_name"));
		// The database stays open across both queries and is closed once both cursors are
		// consumed.
		DatabaseUtil dbUtil = new DatabaseUtil(this).open();
		addItems(dbUtil.queryAllPicture(did), true);
		addItems(dbUtil.queryAllVideo(did), false);
		dbUtil.close();
		// 图片和录像合在一起按时间排，新的在前
		Collections.sort(items, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// This is a string comparison, so it gives time order only when all time texts
				// share one fixed-width format. Comparing b to a puts the later string first.
				return ((String) b.get("time")).compareTo((String) a.get("time"));
			}
		});

		ListView list = (ListView) findViewById(R.id.localpic_list);
		list.setAdapter(new SimpleAdapter(this, items, R.layout.localpic_item, new String[] {
				"icon", "time", "type" }, new int[] { R.id.localpic_img, R.id.localpic_time,
				R.id.localpic_type }));
		list.setOnItemClickListener(this);
	}

	// 图片用文件本身做小图，录像用黑色的图
	private void addItems(Cursor cursor, boolean picture) {
		// Closes the cursor it is given, so each call needs its own cursor.
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			String path = cursor.getString(cursor.getColumnIndex(DatabaseUtil.KEY_FILEPATH));
			// SimpleAdapter shows a String as an image path or URI and an Integer as a resource
			// id, so both kinds fit the same ImageView.
			item.put("icon", picture ? path : (Object) R.drawable.defaultblack);
			item.put("time", cursor.getString(cursor.getColumnIndex(DatabaseUtil.KEY_CREATETIME)));
			item.put("type", getString(picture ? R.string.localpic_picture
					: R.string.localpic_video));
			items.add(item);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object icon = items.get(position).get("icon");
		// Only picture rows hold a String icon. Tapping a video row opens nothing.
		if (icon instanceof String) {
			ImageView big = new ImageView(this);
			// Decodes the whole file at full size. createFromPath gives null for a file it cannot
			// read, which leaves the dialog blank.
			big.setImageDrawable(Drawable.createFromPath((String) icon));
			Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(big);
			dialog.show();
		}
	}
}
