/*
 * Builds a full-window translucent dialog whose list has four entries when status is 2 and three
 * otherwise. Remote playback, the third entry, appears only in the four-entry case. A click closes
 * the dialog and hands the listener the position and the entry count. The listener needs the count
 * to map a position to an action, since position 2 means a different entry in each case.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import object.SARO.client.R;

// 长按摄像头弹出的菜单：在线 4 项（设置、本地图片、远程回放、报警日志），不在线 3 项（没有远程回放）
public class MainSettingDialog extends Dialog {
	public View mRoot;
	private OnListener listener;

	public interface OnListener {
		void onItemClick(int itemposition, int count);
	}

	public MainSettingDialog(Context context, int width, int height, int status) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_setting_dialog);
		getWindow().setLayout(width, height);
		// mRoot is public so callers can attach handlers to the dialog's root view.
		mRoot = findViewById(R.id.root);

		final String[] items;
		if (status == 2) {
			items = new String[] { context.getString(R.string.main_setting),
					context.getString(R.string.main_local_pic),
					context.getString(R.string.main_remote_playback),
					context.getString(R.string.main_alarm_log) };
		} else {
			items = new String[] { context.getString(R.string.main_setting),
					context.getString(R.string.main_local_pic),
					context.getString(R.string.main_alarm_log) };
		}
		ListView listView = (ListView) findViewById(R.id.setting_list);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.setting_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// Without a listener, a click only closes the dialog.
				if (listener != null) {
					listener.onItemClick(position, items.length);
				}
			}
		});
	}

	public void setOnClickListener(OnListener listener) {
		this.listener = listener;
	}
}
