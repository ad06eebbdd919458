/*
 * Shows the about screen without a title bar and fills the version line from the installed
 * package's versionName.
 */
package object.SARO.client;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity { // 关于窗口: 程序名称和版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// Stays empty if the package lookup fails, so the version line still shows, with a blank
		// value.
		String ver = "";
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tvVersion = (TextView) findViewById(R.id.about_version);
		tvVersion.setText(getString(R.string.about_version, ver));
	}
}
