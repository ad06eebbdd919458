/*
 * Shows one camera's live stream and saves the current frame on demand. After binding, the screen
 * registers with BridgeService and starts the stream. Frames are decoded on the library's thread
 * and handed to the main thread by a Handler that updates both the view and the bitmap field.
 * Snapshot writes that bitmap as a JPEG and records it in the database. Back stops the stream and
 * returns a 160x120 copy with the DID. onDestroy stops the stream again and unregisters before
 * unbinding.
 */
package object.SARO.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

// 单个摄像头的实时画面：显示视频帧，拍照存到本地，返回时把最后一帧的小图交给列表
public class PlayActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PlayActivity";

	private BridgeService mBridgeService;
	private ImageView playImg;
	private String strDID;
	private int streamType;
	private Bitmap bitmap; // 当前显示的画面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.play);

		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		// Defaults to 3 when the caller sends no stream_type.
		streamType = intent.getIntExtra("stream_type", 3);
		((TextView) findViewById(R.id.play_name)).setText(intent.getStringExtra("camera_name"));
		playImg = (ImageView) findViewById(R.id.play_image);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.play_snapshot).setOnClickListener(this);

		// Nothing streams until the service connects, so until then snapshot finds no bitmap and
		// returns.
		bindService(new Intent(this, BridgeService.class), conn, BIND_AUTO_CREATE);
	}

	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mBridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			// Registers this screen and requests the stream in one call. A 0 return only shows a
			// toast, and the screen stays open.
			if (mBridgeService.startLivestream(PlayActivity.this, strDID, streamType, 4) == 0) {
				Toast.makeText(PlayActivity.this, R.string.device_not_on_line,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 设备库的线程里调用：0 为 JPEG，1 为 YUV420
	public void setVideoData(String did, byte[] videobuf, int h264Data, int len, int width,
			int height) {
		// The service also forwards frames meant for other screens, so frames for other cameras
		// are dropped here.
		if (!did.equals(strDID)) {
			return;
		}
		Bitmap bmp = null;
		// Type 0 is decoded as an image file. Any type other than 0 or 1 leaves bmp null, and the
		// frame is skipped.
		if (h264Data == 0) {
			bmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
		} else if (h264Data == 1) {
			// RGB565 needs two bytes per pixel, so 640x480 needs 614400 bytes. The native call
			// fills this buffer from the YUV420 frame.
			byte[] rgb = new byte[width * height * 2];
			NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// Fills the bitmap from the start of the buffer. The buffer's width*height*2 bytes
			// match RGB_565 exactly.
			bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		}
		if (bmp != null) {
			// Decoding stays on the library thread. Only the finished bitmap crosses to the main
			// thread.
			frameHandler.obtainMessage(0, bmp).sendToTarget();
		}
	}

	// 画面只能在主线程里换
	private Handler frameHandler = new Handler() {
		public void handleMessage(Message msg) {
			// bitmap is written only here, on the main thread, where takePicture and back also
			// run, so they never see a frame mid-swap.
			bitmap = (Bitmap) msg.obj;
			playImg.setImageBitmap(bitmap);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.play_snapshot:
			takePicture();
			break;
		}
	}

	// 拍照：存成图片文件，并在数据库里记一条图片
	private void takePicture() {
		// Nothing has been shown yet, so there is nothing to save.
		if (bitmap == null) {
			return;
		}
		Date now = new Date();
		File dir = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
		dir.mkdirs();
		// The name is the DID plus a timestamp with milliseconds, so two snapshots in the same
		// second get different files.
		File file = new File(dir, strDID + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(now) + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			Log.d(TAG, "takePicture " + e);
			Toast.makeText(this, R.string.play_snapshot_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		DatabaseUtil dbUtil = new DatabaseUtil(this).open();
		// The record's time text comes from the same Date as the file name, at second precision.
		dbUtil.createVideoOrPic(strDID, file.getAbsolutePath(), DatabaseUtil.TYPE_PICTURE,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		dbUtil.close();
		Toast.makeText(this, R.string.play_snapshot_ok, Toast.LENGTH_SHORT).show();
	}

	// 停止视频；有画面时把小图和 did 交回列表（结果 2）
	private void back() {
		// Stops the stream before leaving. onDestroy stops it again, which covers exits that skip
		// back().
		NativeCaller.StopPPPPLivestream(strDID);
		if (bitmap != null) {
			Intent data = new Intent();
			// 小图才放得进 Intent
			data.putExtra("bmp", Bitmap.createScaledBitmap(bitmap, 160, 120, true));
			data.putExtra("did", strDID);
			// With no frame, no result is set, and the caller gets the default cancelled result.
			setResult(2, data);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so the thumbnail is returned. Returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		NativeCaller.StopPPPPLivestream(strDID);
		if (mBridgeService != null) {
			// Clears the service slot before unbinding, so later frames stop reaching this
			// finished screen.
			mBridgeService.unbindSetNull(TAG);
		}
		unbindService(conn);
		super.onDestroy();
	}
}
