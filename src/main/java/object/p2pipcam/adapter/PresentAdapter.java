/*
 * Provides five static lists of row maps, shared across the process and reachable without an
 * instance.
 */
package object.p2pipcam.adapter;

import java.util.ArrayList;
import java.util.Map;

// 推送照片的列表（每个摄像头一项）
public class PresentAdapter {
	/**
	 * Static, so their contents outlive any single screen until code clears them.
	 */
	public static ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list3 = new ArrayList<Map<String, Object>>();
	public static ArrayList<Map<String, Object>> list4 = new ArrayList<Map<String, Object>>();
}
