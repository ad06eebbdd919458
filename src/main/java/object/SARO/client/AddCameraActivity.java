package object.SARO.client;

import android.app.Activity;

public class AddCameraActivity extends Activity {
}
