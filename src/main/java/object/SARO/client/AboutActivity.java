package object.SARO.client;

import android.app.Activity;

public class AboutActivity extends Activity {
}
