package object.SARO.client;

import android.app.Activity;

public class PlayBackTFActivity extends Activity {
}
