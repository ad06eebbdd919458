package object.SARO.client;

import android.app.Activity;

public class AlarmLogActivity extends Activity {
}
