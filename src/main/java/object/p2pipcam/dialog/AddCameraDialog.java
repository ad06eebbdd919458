/*
 * Shows a centered, translucent dialog whose list displays the rows of the given search list
 * adapter, with its window sized to the width and height passed in.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import object.SARO.client.R;
import object.p2pipcam.adapter.SearchListAdapter;

public class AddCameraDialog extends Dialog {

	
	public AddCameraDialog(final Context context,SearchListAdapter adapter,int screen_width,int screen_hight) {
		super(context);
		// The theme is set before the content view is inflated, so the translucent, title-less
		// style applies to the layout.
		getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.setContentView(R.layout.addcameradialog);
		
		 Button btnrefresh = (Button) findViewById(R.id.btnrefresh);
		 final ListView listView = (ListView) findViewById(R.id.listView);
		 listView.setAdapter(adapter);
		
		 RelativeLayout layout = (RelativeLayout) findViewById(R.id.dialog_layout); 
		 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screen_width*2/3, 100);
		
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
	 	// The width and height are used as given, so passing the full screen size makes the dialog
	 	// window cover the screen.
	 	dialogWindow.setLayout(screen_width, screen_hight);  
	}
		
}
