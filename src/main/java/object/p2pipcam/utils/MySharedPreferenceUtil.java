/*
 * Stores a string in the private ipcam_share preferences. commit writes on the calling thread, and
 * its result is ignored.
 */
package object.p2pipcam.utils;

import android.content.Context;

public class MySharedPreferenceUtil {
	public static final String STR_SHARE_NAME = "ipcam_share";

	// 保存一个键值（例如 did_cameratype）
	public static void savePackName(Context context, String key, String value) {
		context.getSharedPreferences(STR_SHARE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
