package object.p2pipcam.customComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class MyScrollLayout extends ViewGroup {
	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
	}
}
