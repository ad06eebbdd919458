package object.SARO.client;

import android.app.Activity;

public class SettingActivity extends Activity {
}
