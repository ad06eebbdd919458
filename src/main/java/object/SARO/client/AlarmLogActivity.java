/*
 * Lists one camera's alarm log. Every row for the DID passed in as cameraid is copied into strings
 * before the database closes, and a plain list shows them, with an empty view when there are none.
 */
package object.SARO.client;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.utils.DatabaseUtil;

// 一个摄像头的报警日志，新的在前
public class AlarmLogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);

		List<String> alarms = new ArrayList<String>();
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		Cursor cursor = dbUtil.queryAllAlarmLog(getIntent().getStringExtra("cameraid"));
		while (cursor.moveToNext()) {
			// Rows are read by column position, so this text depends on the alarm table's column
			// order.
			alarms.add(cursor.getString(3) + "  " + cursor.getString(2)); // 时间  报警类型
		}
		// The adapter keeps only the copied strings, so the cursor and database can close before
		// it is built.
		cursor.close();
		dbUtil.close();

		ListView listView = (ListView) findViewById(R.id.alarm_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_item, alarms));
		listView.setEmptyView(findViewById(R.id.alarm_empty));
	}
}
