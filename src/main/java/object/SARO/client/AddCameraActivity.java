/*
 * Collects a new camera's name, DID, user name and password and returns them to the calling screen
 * as this activity's result. Cancel finishes without setting a result.
 */
package object.SARO.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

// 添加摄像头：名称、DID、用户名、密码；确定后带着它们回到列表（结果 201）
public class AddCameraActivity extends Activity implements View.OnClickListener {

	/**
	 * These fields are read only when OK is pressed, so the text at that moment is what gets
	 * returned.
	 */
	private EditText editName, editDID, editUser, editPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_camera);

		editName = (EditText) findViewById(R.id.editName);
		editDID = (EditText) findViewById(R.id.editDID);
		editUser = (EditText) findViewById(R.id.editUser);
		editPwd = (EditText) findViewById(R.id.editPwd);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOk:
				String did = editDID.getText().toString();
				// Only the DID is checked. Name, user and password may be returned as empty
				// strings.
				if (did.length() == 0) { // 没有 DID 不能添加
					Toast.makeText(this, R.string.add_camera_did_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent in = new Intent();
				// Flag is always 1 here. The caller gets result code 201 and reads the fields by
				// these extra keys.
				in.putExtra("Flag", 1);
				in.putExtra("camera_name", editName.getText().toString());
				in.putExtra("cameraid", did);
				in.putExtra("camera_user", editUser.getText().toString());
				in.putExtra("camera_pwd", editPwd.getText().toString());
				setResult(201, in);
				finish();
				break;
			case R.id.btnCancel: // 不带结果返回
				finish();
				break;
		}
	}
}
