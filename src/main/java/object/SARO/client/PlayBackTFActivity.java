/*
 * Lists the recordings on a camera's TF card and plays one back in place of the list. The
 * record-file request is sent once the service binds. File names and decoded playback frames come
 * back on the library's thread and are posted to one Handler, which fills the list or, while
 * playing is set, shows the frame. Starting playback swaps the list for the image view. Back swaps
 * them again and stops playback before it would leave the screen.
 */
package object.SARO.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import vstc2.nativecaller.NativeCaller;

// 摄像头 TF 卡上的录像：列出录像，点一个就回放，返回键停止回放
public class PlayBackTFActivity extends Activity {
	private static final int MSG_FILES = 1;
	private static final int MSG_FRAME = 2;

	private String did;
	private BridgeService bridgeService;
	private ListView listView;
	private ImageView imgPlay;
	/**
	 * Changed only on the main thread. Frames still queued after playback stops are dropped by
	 * this flag in the Handler.
	 */
	private boolean playing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbacktf);
		did = getIntent().getStringExtra("cameraid");
		listView = (ListView) findViewById(R.id.playback_list);
		imgPlay = (ImageView) findViewById(R.id.playback_img);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a return of 1 switches to the image view. Any other value leaves the list
				// shown and playing false.
				if (NativeCaller.StartPlayBack(did, (String) parent.getItemAtPosition(position)) == 1) {
					playing = true;
					listView.setVisibility(View.GONE);
					imgPlay.setVisibility(View.VISIBLE);
				}
			}
		});
		bindService(new Intent(this, BridgeService.class), conn, BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			bridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			// Registers this screen for file-list and playback callbacks, then asks the camera for
			// its files.
			bridgeService.getRecordFiles(PlayBackTFActivity.this, did);
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FILES) {
				// Each file list arrives as a new adapter, so it replaces the earlier list instead
				// of adding to it.
				listView.setAdapter(new ArrayAdapter<String>(PlayBackTFActivity.this,
						R.layout.setting_item, (String[]) msg.obj));
				listView.setEmptyView(findViewById(R.id.playback_empty));
			} else if (playing) {
				imgPlay.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	// 设备库线程里调用
	public void setRecordFiles(String[] files) {
		handler.obtainMessage(MSG_FILES, files).sendToTarget();
	}

	// 设备库线程里调用：一帧 JPEG
	public void setPlaybackData(byte[] buf, int len) {
		// Decodes on the calling thread. A buffer that does not decode gives null and is skipped.
		Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, len);
		if (bmp != null) {
			handler.obtainMessage(MSG_FRAME, bmp).sendToTarget();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press during playback only stops it and brings the list back. A second
		// press leaves the screen.
		if (playing) {
			playing = false;
			NativeCaller.StopPlayBack(did);
			imgPlay.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback whether or not one is running, then clears the service slot and unbinds.
		NativeCaller.StopPlayBack(did);
		if (bridgeService != null) {
			bridgeService.unbindSetNull("PlayBackTFActivity");
		}
		unbindService(conn);
	}
}
