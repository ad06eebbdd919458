/*
 * Stores each alarm broadcast as one alarm-log row, opening the database for that single insert
 * and closing it right after.
 */
package object.SARO.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import object.p2pipcam.utils.DatabaseUtil;

// 收到报警（推送服务发来的 com.intent.ALARM：DID、kind、time）就记进报警日志
public class AlarmInfoBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DatabaseUtil dbUtil = new DatabaseUtil(context);
		dbUtil.open();
		// Any missing extra reaches insertAlarmLog as null.
		dbUtil.insertAlarmLog(intent.getStringExtra("DID"), intent.getStringExtra("kind"),
				intent.getStringExtra("time"));
		dbUtil.close();
	}
}
