package object.SARO.client;

import android.app.Activity;

public class PlayActivity extends Activity {
}
