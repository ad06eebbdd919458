/*
 * Stand-in for the camera vendor's native P2P library and the cameras behind it (a device: not
 * rebuilt). Its cameras come from a text file, stubs/cameras.txt, or the file that the system
 * property "nativecaller.cameras" names. It answers from that file and from the call's
 * arguments, on its own threads, and reaches the app as the native library does: by calling
 * methods, by name, of the object handed to Init.
 */
package vstc2.nativecaller;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Simulates camera connections from a pipe-separated camera file read at Init, reporting back
 * through reflection: call looks up the first public method of the Init object with the given name
 * and argument count, invokes it, and silently drops the call if no such object or method exists.
 * StartPPPP reports status, then puts the camera in the online map when the user is admin and the
 * password matches; the other calls return 0 until then. Stream, playback and search loops run on
 * their own threads and end once their map entry or search field no longer holds them. Frames are
 * the camera's hash-derived colour with a moving white bar.
 */
public class NativeCaller {
	public static final int FRAME_WIDTH = 320;
	public static final int FRAME_HEIGHT = 240;

	static class Camera {
		String did, name, pwd, sysver, appver;
		int p2pMode;
		String[] recordings;
	}

	private static volatile Object callback;
	private static Map<String, Camera> cameras = new HashMap<String, Camera>();
	private static final Map<String, Camera> online = new ConcurrentHashMap<String, Camera>();
	private static final Map<String, Thread> streams = new ConcurrentHashMap<String, Thread>();
	private static final Map<String, Thread> playbacks = new ConcurrentHashMap<String, Thread>();
	private static volatile Thread search;

	public static void Init(Object bridge) {
		callback = bridge;
		cameras = load(System.getProperty("nativecaller.cameras", "stubs/cameras.txt"));
	}

	public static void Free() {
		for (String did : online.keySet()) {
			StopPPPP(did);
		}
		callback = null;
	}

	private static Map<String, Camera> load(String path) {
		Map<String, Camera> map = new LinkedHashMap<String, Camera>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
				path), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				Camera c = new Camera();
				c.did = f[0].trim();
				c.name = f[1].trim();
				c.pwd = f[2].trim();
				c.sysver = f[3].trim();
				c.appver = f[4].trim();
				c.p2pMode = Integer.parseInt(f[5].trim());
				c.recordings = f[6].trim().isEmpty() ? new String[0] : f[6].trim().split(",");
				map.put(c.did, c);
			}
		} catch (IOException e) {
			System.err.println("NativeCaller: no camera file " + path + ": " + e);
		}
		return map;
	}

	// 像 JNI 一样按名字调用回调对象的方法
	static void call(String name, Object... args) {
		Object target = callback;
		if (target == null) {
			return;
		}
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.invoke(target, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// 状态：0 连接中，2 在线，6 不在线（未知的 DID），8 用户名或密码错误；在线后再报 P2P 模式和一张截图
	public static int StartPPPP(final String did, final String user, final String pwd,
			int lanSearch, String server) {
		new Thread("pppp-" + did) {
			public void run() {
				call("PPPPMsgNotify", did, 0, 0);
				pause(100);
				Camera c = cameras.get(did);
				if (c == null) {
					call("PPPPMsgNotify", did, 0, 6);
				} else if (!"admin".equals(user) || !c.pwd.equals(pwd)) {
					call("PPPPMsgNotify", did, 0, 8);
				} else {
					online.put(did, c);
					call("PPPPMsgNotify", did, 0, 2);
					call("PPPPMsgNotify", did, 1, c.p2pMode);
					byte[] jpeg = jpeg(c, 0);
					call("PPPPSnapshotNotify", did, jpeg, jpeg.length);
				}
			}
		}.start();
		return 1;
	}

	public static int StopPPPP(String did) {
		StopPPPPLivestream(did);
		online.remove(did);
		return 1;
	}

	// 只认 get_status.cgi，密码要对
	public static int TransferMessage(final String did, final String cmd, int len) {
		final Camera c = online.get(did);
		if (c == null || !cmd.startsWith("get_status.cgi")) {
			return 0;
		}
		if (!cmd.contains("loginpas=" + c.pwd + "&")) {
			return 0;
		}
		new Thread("cgi-" + did) {
			public void run() {
				call("CallBackGetStatus", did, "var sys_ver='" + c.sysver + "';var status=1;",
						24577);
			}
		}.start();
		return 1;
	}

	public static int PPPPGetSystemParams(final String did, int type) {
		final Camera c = online.get(did);
		if (c == null) {
			return 0;
		}
		new Thread("params-" + did) {
			public void run() {
				call("CallBack_CameraStatusParams", did, c.sysver, c.appver, "");
			}
		}.start();
		return 1;
	}

	// 在线的摄像头记下要它升级的固件：DID -> "server file type"（type 0 系统，1 应用）
	public static final Map<String, String> upgrades = new ConcurrentHashMap<String, String>();

	public static int UpgradeFirmware(String did, String server, String file, int type) {
		Camera c = online.get(did);
		System.out.println("NativeCaller: upgrade " + did + " from " + server + file + " type "
				+ type);
		if (c != null) {
			upgrades.put(did, server + " " + file + " " + type);
		}
		return c == null ? 0 : 1;
	}

	// 局域网搜索：在自己的线程里把文件里的每台摄像头报给回调对象，直到停止或重新搜索
	public static void StartSearch() {
		Thread t = new Thread("search") {
			public void run() {
				for (Camera c : cameras.values()) {
					pause(100);
					if (search != this) {
						return;
					}
					call("SearchResult", c.did, c.name);
				}
			}
		};
		search = t;
		t.start();
	}

	public static void StopSearch() {
		search = null;
	}

	// 每 200 ms 送一帧 YUV420 图像，直到停止
	public static int StartPPPPLivestream(final String did, int streamType, int substream) {
		final Camera c = online.get(did);
		if (c == null) {
			return 0;
		}
		StopPPPPLivestream(did);
		Thread t = new Thread("live-" + did) {
			public void run() {
				for (int n = 0; streams.get(did) == this; n++) {
					byte[] frame = yuv(c, n);
					call("VideoData", did, frame, 1, frame.length, FRAME_WIDTH, FRAME_HEIGHT);
					pause(200);
				}
			}
		};
		streams.put(did, t);
		t.start();
		return 1;
	}

	public static int StopPPPPLivestream(String did) {
		streams.remove(did);
		return 1;
	}

	// TF 卡录像列表：摄像头文件里的录像名，一次全部送回
	public static int GetRecordFiles(final String did) {
		final Camera c = online.get(did);
		if (c == null) {
			return 0;
		}
		new Thread("records-" + did) {
			public void run() {
				call("CallBackRecordFiles", did, c.recordings);
			}
		}.start();
		return 1;
	}

	// 回放卡上的一个录像：每 200 ms 送一帧 JPEG，直到停止
	public static int StartPlayBack(final String did, String file) {
		final Camera c = online.get(did);
		if (c == null || !java.util.Arrays.asList(c.recordings).contains(file)) {
			return 0;
		}
		StopPlayBack(did);
		Thread t = new Thread("playback-" + did) {
			public void run() {
				for (int n = 0; playbacks.get(did) == this; n++) {
					byte[] frame = jpeg(c, n);
					call("PlaybackVideoData", did, frame, frame.length, FRAME_WIDTH, FRAME_HEIGHT);
					pause(200);
				}
			}
		};
		playbacks.put(did, t);
		t.start();
		return 1;
	}

	public static int StopPlayBack(String did) {
		playbacks.remove(did);
		return 1;
	}

	private static int color(Camera c) {
		return Color.HSBtoRGB(Math.floorMod(c.did.hashCode(), 7) / 7f, 0.7f, 0.9f);
	}

	// 摄像头自己的颜色，加一条随帧号移动的竖条
	static byte[] yuv(Camera c, int n) {
		int w = FRAME_WIDTH, h = FRAME_HEIGHT;
		int rgb = color(c);
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		int y = (66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
		int u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128;
		int v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128;
		byte[] buf = new byte[w * h * 3 / 2];
		int bar = (n * 8) % w;
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				buf[row * w + col] = (byte) (col >= bar && col < bar + 16 ? 235 : y);
			}
		}
		for (int i = w * h; i < w * h * 5 / 4; i++) {
			buf[i] = (byte) u;
		}
		for (int i = w * h * 5 / 4; i < buf.length; i++) {
			buf[i] = (byte) v;
		}
		return buf;
	}

	static byte[] jpeg(Camera c, int n) {
		BufferedImage img = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT,
				BufferedImage.TYPE_INT_RGB);
		int rgb = color(c);
		int bar = (n * 8) % FRAME_WIDTH;
		for (int row = 0; row < FRAME_HEIGHT; row++) {
			for (int col = 0; col < FRAME_WIDTH; col++) {
				img.setRGB(col, row, col >= bar && col < bar + 16 ? 0xffffff : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// I420 转 RGB565（小端，每像素 2 字节）
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int uBase = width * height, vBase = uBase + uBase / 4;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int y = (yuv[row * width + col] & 0xff) - 16;
				int ci = (row / 2) * (width / 2) + col / 2;
				int u = (yuv[uBase + ci] & 0xff) - 128;
				int v = (yuv[vBase + ci] & 0xff) - 128;
				int r = clamp((298 * y + 409 * v + 128) >> 8);
				int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * y + 516 * u + 128) >> 8);
				int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (row * width + col) * 2;
				rgb[o] = (byte) p;
				rgb[o + 1] = (byte) (p >> 8);
			}
		}
		return 1;
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : x > 255 ? 255 : x;
	}
}
