/*
 * Sends warning messages to the Android log under the tag ipcam.
 */
package object.p2pipcam.utils;

import android.util.Log;

public class LogTools {
	private static final String TAG = "ipcam";

	public static void logW(String msg) {
		Log.w(TAG, msg);
	}
}
