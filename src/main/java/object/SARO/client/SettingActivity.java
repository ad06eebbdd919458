/*
 * Edits one camera's settings. Saving broadcasts the edited fields with the original DID and
 * closes the screen. Deleting asks for confirmation and returns the original DID and list position
 * as result 200. The firmware button opens OthersSettingActivity for the original DID. Back closes
 * without sending anything.
 */
package object.SARO.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

// 摄像头设置：改名称、DID、用户名和密码，删除摄像头，进入固件界面
public class SettingActivity extends Activity implements View.OnClickListener {
	private EditText editName, editDid, editUser, editPwd;
	/**
	 * The DID as received, kept apart from the edit field, so update, delete and firmware all
	 * refer to the camera as it was when the screen opened.
	 */
	private String did;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		// Defaults to 0 when selectPosition is absent.
		position = intent.getIntExtra("selectPosition", 0);
		editName = (EditText) findViewById(R.id.edit_name);
		editDid = (EditText) findViewById(R.id.edit_did);
		editUser = (EditText) findViewById(R.id.edit_user);
		editPwd = (EditText) findViewById(R.id.edit_pwd);
		editName.setText(intent.getStringExtra("camera_name"));
		editDid.setText(did);
		editUser.setText(intent.getStringExtra("camera_user"));
		editPwd.setText(intent.getStringExtra("camera_pwd"));

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		findViewById(R.id.btn_firmware).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.done:
				// 列表、数据库和连接由 CameraInfoReceiver（camera_option 2）去更新
				Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
				intent.putExtra("camera_option", 2);
				// The old DID lets the receiver find the entry even when the DID field was edited.
				intent.putExtra("camera_old_id", did);
				intent.putExtra("camera_name", editName.getText().toString());
				intent.putExtra("cameraid", editDid.getText().toString());
				intent.putExtra("camera_user", editUser.getText().toString());
				intent.putExtra("camera_pwd", editPwd.getText().toString());
				sendBroadcast(intent, "object.SARO.client.permission.CAMERA_INFO");
				finish();
				break;
			case R.id.btn_firmware:
				Intent others = new Intent(this, OthersSettingActivity.class);
				// Uses the received DID, not the field, so an unsaved edit has no effect on this
				// screen.
				others.putExtra("cameraid", did);
				startActivity(others);
				break;
			case R.id.btn_delete:
				new AlertDialog.Builder(this).setMessage(R.string.setting_delete_alert)
						.setNegativeButton(R.string.str_cancel, null)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent data = new Intent();
								data.putExtra("DID", did);
								data.putExtra("backPosition", position);
								// Result 200 carries DID and backPosition. Back and save set no
								// result.
								setResult(200, data);
								finish();
							}
						}).show();
				break;
		}
	}
}
