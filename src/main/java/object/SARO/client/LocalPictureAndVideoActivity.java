package object.SARO.client;

import android.app.Activity;

public class LocalPictureAndVideoActivity extends Activity {
}
