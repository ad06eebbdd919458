/*
 * Stand-in for the JPush push service's Android SDK (a push service, not served): it only keeps
 * the tags that the app hands it, as the app has no push server to reach.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void init(Context context) {
		Log.d("JPushInterface", "init, tags " + tags);
	}

	/**
	 * The callback is never called here, unlike JPush, which reports the result to it.
	 */
	public static void setTags(Context context, Set<String> newTags, Object callback) {
		tags.clear();
		tags.addAll(newTags);
	}
}
