package object.SARO.client;

import android.app.Activity;

public class SearchActivity extends Activity {
}
