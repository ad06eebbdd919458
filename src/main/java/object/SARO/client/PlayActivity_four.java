/*
 * Shows live camera streams four at a time in a two-by-two grid, one page per group of four device
 * ids, with a horizontal pager for moving between pages. getDataFormater splits the intent's id
 * list into pages kept in startUID, and startThread binds BridgeService for page 0; its connection
 * callback then starts the streams listed in startdid. Frames arrive through setVideoData and are
 * parked in per-tile fields. An mhandler then starts a decoding mThread, which hands off to a
 * pahandler that paints the tile and, for stype 2, starts a 180-second countdown. onScreenChange
 * stops the old page's streams, resets every tile and starts the new page's streams.
 */
package object.SARO.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.customComponent.MyScrollLayout;
import object.p2pipcam.customComponent.MyScrollLayout.OnScreenChangeListener;

import vstc2.nativecaller.NativeCaller;

/**
 * Tile t of page p maps to didList position p*4+t, so page 1 tile 2 is index 6. Most per-tile
 * fields come in four copies with no suffix or the suffix 1, 2 or 3 for tiles 0 to 3. The three
 * interfaces serve the back button click, the pager's screen change and a key listener.
 */
public class PlayActivity_four extends Activity implements OnClickListener,
		OnScreenChangeListener,OnKeyListener {

	private Button btnBack;
	private MyScrollLayout myScroll;
	private static final float APP_PAGE_SIZE = 4.0f;
	private ImageView imgViewOne;
	private TextView tvname;
	/**
	 * Last decoded and scaled frame for tile 0. mThread writes it on a worker thread, and
	 * pahandler reads it on the main thread to paint imgViewOne.
	 */
	private Bitmap bitmap;
	private TextView tvTime;
	/**
	 * Size and margins of tile 0's frame, built by setParams; the three numbered copies place
	 * tiles 1 to 3.
	 */
	private RelativeLayout.LayoutParams relativeparams;

	private ImageView imgViewTwo;
	private TextView tvname1;
	private Bitmap bitmap1;
	private TextView tvTime1;
	private RelativeLayout.LayoutParams relativeparams1;
	private ImageView imgViewThree;
	private TextView tvname2;
	private Bitmap bitmap2;
	private TextView tvTime2;
	private RelativeLayout.LayoutParams relativeparams2;
	private ImageView imgViewFour;
	private TextView tvname3;
	private Bitmap bitmap3;
	private TextView tvTime3;
	private RelativeLayout.LayoutParams relativeparams3;

	/**
	 * Device id of the latest frame accepted for tile 0. pahandler paints only while this id is
	 * still in startdid.
	 */
	private String strDID = null;
	private String strDID1 = null;
	private String strDID2 = null;
	private String strDID3 = null;

	/**
	 * The stream type of every live stream this screen starts, through startLivestream1 when the
	 * service connects or through StartPPPPLivestream directly.
	 */
	private int streamType = 10;
	/**
	 * Index of the visible page. Tile t of it shows didList entry currentView*4+t, and the click
	 * listeners, countdown handlers and pahandlers all compute their indices from it at run time.
	 */
	private int currentView = 0;
    /**
     * Page count, the ceiling of didList.size()/4; for example 9 ids give 3 pages.
     */
    private int totalView = 0;
	/**
	 * Screen size in pixels, read once in onCreate. setParams lays out the tiles from it, and the
	 * decode threads scale bitmaps from it.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Zero until startThread has bound the service for page 0. After that, page 0 streams start
	 * directly instead of binding again.
	 */
	public int n = 0;

	/**
	 * Raw bytes of tile 0's latest frame as handed to setVideoData. Together with videoDataLen,
	 * the two sizes and dataType, it is the whole input mThread decodes.
	 */
	public byte[] videodata = null;
	public int videoDataLen = 0;
	public int nVideoWidth = 0;
	public int nVideoHeight = 0;
	/**
	 * Frame format for tile 0, copied from setVideoData's h264Data. mThread decodes 0 with
	 * BitmapFactory and converts 1 from YUV420 to RGB565. The starting value 2 matches neither, so
	 * nothing is decoded until a frame sets it.
	 */
	private int dataType = 2;

	public byte[] videodata1 = null;
	public int videoDataLen1 = 0;
	public int nVideoWidth1 = 0;
	public int nVideoHeight1 = 0;
	private int dataType1 = 2;

	public byte[] videodata2 = null;
	public int videoDataLen2 = 0;
	public int nVideoWidth2 = 0;
	public int nVideoHeight2 = 0;
	private int dataType2 = 2;

	public byte[] videodata3 = null;
	public int videoDataLen3 = 0;
	public int nVideoWidth3 = 0;
	public int nVideoHeight3 = 0;
	private int dataType3 = 2;

	/**
	 * Assigned only in onServiceConnected, so it stays null until the bind started by startThread
	 * completes.
	 */
	private BridgeService mBridgeService;
	/**
	 * Device ids from the intent's "didlist". nameList, positonList and stypeList are parallel
	 * lists read with the same index.
	 */
	private ArrayList<String> didList;
	private DataLoading dataLoad = null;
	private Context mContext;
	/**
	 * Seconds left in tile 0's countdown. onScreenChange puts it back to 180.
	 */
	private int totalTime = 180;
	private int totalTime1 = 180;
	private int totalTime2 = 180;
	private int totalTime3 = 180;
	/**
	 * True while tile 0's countdown chain is scheduled, so that startTime does not post a second
	 * chain. onScreenChange and overTime clear it.
	 */
	private boolean bTimeoutStarted = false;
	private boolean bTimeoutStarted1 = false;
	private boolean bTimeoutStarted2 = false;
	private boolean bTimeoutStarted3 = false;
	/**
	 * Substream id passed to startLivestream1 when the service connects. Direct starts read each
	 * device's stored value from getMultiStreamValue instead.
	 */
	private int default_substreamid = 4;
	/**
	 * Receives MyThread's delayed message and builds the remaining pages on the main thread.
	 */
	public MyHandler myHandler = null;
	// device ids grouped per page of four
	private static Map<Integer,ArrayList<String>> startUID ;
	/**
	 * Ids of the visible page whose streams are running, at most four. After a page change it is
	 * the very list stored in startUID for that page.
	 */
	private ArrayList<String> startdid;
	
	/**
	 * The order matters here. getDataFormater must fill didList and startUID before addLayout
	 * reads didList.size() and before startThread reads startUID. myHandler must exist before
	 * MyThread posts to it three seconds later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The display size is read before any layout because setParams and the decode threads size
		// tiles and bitmaps from it.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		height = this.getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.play_four);
		
		getDataFormater();
		findView();
		// Only page 0 is built now; MyHandler appends the other pages once MyThread fires.
		addLayout();
		setOnListener();
		dataLoad = new DataLoading();
		myHandler = new MyHandler(PlayActivity_four.this, 1);
		// One thread waits three seconds and then asks myHandler to add the remaining pages. The
		// other starts the first page's streams or binds the service.
		new Thread(new MyThread()).start();
        new Thread(new startThread()).start();
        
	}
	
	

	/**
	 * Setting the ishandler flags ends each countdown chain at its next tick. Streams are stopped
	 * and the service unbound here only while isClick is false, because stop() and the tile
	 * listeners have already done both and set isClick.
	 */
	@Override
	protected void onDestroy() {
		Log.d("PlayActivity_four", "onDestory().................");
		ishandler = true;
		ishandler1 = true;
		ishandler2 = true;
		ishandler3 = true;
		startUID.clear();
		super.onDestroy();
		if (isClick == false) {
			for (int i = 0; i < startdid.size(); i++) {
				NativeCaller.StopPPPPLivestream(startdid.get(i));
			}
			mBridgeService.unbindSetNull("PlayActivity_four");
			unbindService(conn);
		}

	}

	/**
	 * Runs for the back button and the back key before finish(). isClick is set first so that
	 * onDestroy does not stop the streams and unbind a second time.
	 */
	void stop() {
		isClick = true;
		for (int i = 0; i < startdid.size(); i++) {
			NativeCaller.StopPPPPLivestream(startdid.get(i));
		}
		ishandler = true;
		ishandler1 = true;
		ishandler2 = true;
		ishandler3 = true;
		startUID.clear();
		// Back can come before onServiceConnected has set mBridgeService.
		if (mBridgeService != null) {
			mBridgeService.unbindSetNull("PlayActivity_four");
		}
		unbindService(conn);
	}


    /**
     * Reads the four parallel lists from the intent and splits didList into pages. Each full group
     * of four ids becomes a page keyed by its index, and a remainder of one to three ids becomes a
     * short last page with key size/4. For example, 10 ids give pages 0 and 1 with four ids each,
     * page 2 holding ids 8 and 9, and totalView 3.
     */
    void getDataFormater() {
         // These empty lists are what stay if there is no intent; otherwise the extras below
         // replace them.
         didList=new ArrayList<String>();
        nameList=new ArrayList<String>();
		 startdid= new ArrayList<String>();
        positonList=new ArrayList<Integer>();
		stypeList=new ArrayList<Integer>();
		
		Intent intent = getIntent();
		if (intent != null) {
			didList = intent.getStringArrayListExtra("didlist");
			Log.i("info", "four:didList---" + didList);
			nameList=intent.getStringArrayListExtra("namelist");
			Log.i("info", "four:nameList---" + nameList);
			positonList=intent.getIntegerArrayListExtra("positionlist");
			Log.i("info", "four:positonList---" + positonList);
			stypeList=intent.getIntegerArrayListExtra("stypelist");
			Log.i("info", "four:stypeList---" + stypeList);
        
		
		// Rounds up so that a short last page still counts; 5 ids give 2 pages.
		if (didList.size() % 4 != 0) {
			totalView = (didList.size() / 4) + 1;
            
		} else {
			totalView = didList.size() / 4;
		}
          
          // startUID is static, so it is rebuilt here for this screen's list rather than kept from
          // an earlier one.
          startUID = new HashMap<Integer,ArrayList<String>>();
          if(didList.size() % 4 ==0){
            	for(int i=0;i<(didList.size() /4);i++){
            		 ArrayList<String> list=new ArrayList<String>();
            		list.add(didList.get(i*4+0));
            		list.add(didList.get(i*4+1));
            		list.add(didList.get(i*4+2));
            		list.add(didList.get(i*4+3));
            		startUID.put(i, list);
            		 Log.i("info", "4\ufffd\ufffd\ufffd:" + startUID);
            		System.out.println( startUID.size());
            	}
            }else if(didList.size() % 4 ==1){
            	for(int i=0;i<(didList.size() /4);i++){
            		ArrayList<String> list=new ArrayList<String>();
            		list.add(didList.get(i*4+0));
            		list.add(didList.get(i*4+1));
            		list.add(didList.get(i*4+2));
            		list.add(didList.get(i*4+3));
            		startUID.put(i, list);
            		Log.i("info", "4\ufffd\ufffd\ufffd\ufffd\ufffd:" + startUID);
            	}
            	ArrayList<String> list2=new ArrayList<String>();
            	list2.add(didList.get(didList.size()-1));
            	startUID.put( didList.size()/4,list2);
            	System.out.println( startUID);
            }else if(didList.size() % 4 ==2){
            	for(int i=0;i<(didList.size()/4);i++){
            		ArrayList<String> list=new ArrayList<String>();
            		list.add(didList.get(i*4+0));
            		list.add(didList.get(i*4+1));
            		list.add(didList.get(i*4+2));
            		list.add(didList.get(i*4+3));
            		startUID.put(i, list);
            	}
            	ArrayList<String> list2=new ArrayList<String>();
            	list2.add(didList.get(didList.size()-2));
            	list2.add(didList.get(didList.size()-1));
            	startUID.put(didList.size()/4, list2);
            	System.out.println( startUID);
            }else if(didList.size() % 4 ==3){
            	for(int i=0;i<(didList.size()/4);i++){
            		ArrayList<String> list=new ArrayList<String>();
            		list.add(didList.get(i*4+0));
            		list.add(didList.get(i*4+1));
            		list.add(didList.get(i*4+2));
            		list.add(didList.get(i*4+3));
            		startUID.put(i, list);
            	}
            	ArrayList<String> list2=new ArrayList<String>();
            	list2.add(didList.get(didList.size()-3));
            	list2.add(didList.get(didList.size()-2));
            	list2.add(didList.get(didList.size()-1));
            	startUID.put( didList.size()/4, list2);
            	System.out.println( startUID);
            }
		}
	}

    /**
     * Rebuilds startUID with the same paging rules as getDataFormater, before the caller reads it,
     * so the page lists that startdid.clear() emptied are filled again.
     */
    void getDID(){
					startUID = new HashMap<Integer,ArrayList<String>>();
    		if(didList.size() % 4 ==0){
    			for(int i=0;i<(didList.size() /4);i++){
    				ArrayList<String> list=new ArrayList<String>();
    				list.add(didList.get(i*4+0));
    				list.add(didList.get(i*4+1));
    				list.add(didList.get(i*4+2));
    				list.add(didList.get(i*4+3));
    				startUID.put(i, list);
    				System.out.println( startUID);
    				System.out.println( startUID.size());
    			}
    		}else if(didList.size() % 4 ==1){
    			for(int i=0;i<(didList.size() /4);i++){
    				ArrayList<String> list=new ArrayList<String>();
    				list.add(didList.get(i*4+0));
    				list.add(didList.get(i*4+1));
    				list.add(didList.get(i*4+2));
    				list.add(didList.get(i*4+3));
    				startUID.put(i, list);
    			}
    			ArrayList<String> list2=new ArrayList<String>();
    			list2.add(didList.get(didList.size()-1));
    			startUID.put( didList.size()/4,list2);
    			System.out.println( startUID);
    		}else if(didList.size() % 4 ==2){
    			for(int i=0;i<(didList.size()/4);i++){
    				ArrayList<String> list=new ArrayList<String>();
    				list.add(didList.get(i*4+0));
    				list.add(didList.get(i*4+1));
    				list.add(didList.get(i*4+2));
    				list.add(didList.get(i*4+3));
    				startUID.put(i, list);
    			}
    			ArrayList<String> list2=new ArrayList<String>();
    			list2.add(didList.get(didList.size()-2));
    			list2.add(didList.get(didList.size()-1));
    			startUID.put(didList.size()/4, list2);
    			System.out.println( startUID);
    		}else if(didList.size() % 4 ==3){
    			for(int i=0;i<(didList.size()/4);i++){
    				ArrayList<String> list=new ArrayList<String>();
    				list.add(didList.get(i*4+0));
    				list.add(didList.get(i*4+1));
    				list.add(didList.get(i*4+2));
    				list.add(didList.get(i*4+3));
    				startUID.put(i, list);
    			}
    			ArrayList<String> list2=new ArrayList<String>();
    			list2.add(didList.get(didList.size()-3));
    			list2.add(didList.get(didList.size()-2));
    			list2.add(didList.get(didList.size()-1));
    			startUID.put( didList.size()/4, list2);
    			System.out.println( startUID);
    		}
    }
    
	/**
	 * Places the four tiles as a two-by-two grid using integer arithmetic. Each tile is
	 * (width-6)/2 wide and height/3 tall. The left column gets a 2 px left margin, and the right
	 * column starts at (width-6)/2+4. On a 720x1280 screen the tiles are 357x426, the top row's
	 * top margin is 142, and the bottom row's is 1280*5/9-35 = 676.
	 */
	void setParams() {
		System.out.println("kuandu: " + width * 4 / 9 + "gaodu: " + height / 3);

		relativeparams = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams.setMargins(2, height / 9, (width - 6) / 2 + 4,
				height * 5 / 9 - 35);

		relativeparams1 = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams1.setMargins((width - 6) / 2 + 4, height / 9, 2, height
				* 5 / 9 - 35);


		relativeparams2 = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams2.setMargins(2, height * 5 / 9 - 35,
				(width - 6) / 2 + 4, height / 9);


		relativeparams3 = new RelativeLayout.LayoutParams((width - 6) / 2,
				height / 3);
		relativeparams3.setMargins((width - 6) / 2 + 4, height * 5 / 9 - 35, 2,
				height / 9);
	}

	/**
	 * Builds one page of four tiles and appends it to the scroller. Each call reassigns the tile
	 * fields such as imgViewOne, progress and tvTime to the page it builds; findTiles points them
	 * back at the visible page.
	 */
	void addLayout() {

		setParams();
		RelativeLayout ads = new RelativeLayout(this);
		FrameLayout frame = new FrameLayout(this);
		View view = LayoutInflater.from(this).inflate(R.layout.aaa,
				null);
		imgViewOne = (ImageView) view.findViewById(R.id.showimage);
		progress = (ProgressBar) view.findViewById(R.id.showpp);
		tvname = (TextView) view.findViewById(R.id.showname);

		tvTime = (TextView) view.findViewById(R.id.limittime);
		
		 // The spinner on tile t is made visible only when didList has an entry at
		 // currentView*4+t, using the visible page at build time. With 2 ids on page 0, tiles 2
		 // and 3 do not get their spinner shown here.
		 if(didList.size() > currentView*4){
           progress.setVisibility(View.VISIBLE);
		 }
		frame.addView(view);
		frame.setLayoutParams(relativeparams);
		FrameLayout frame1 = new FrameLayout(this);
		View view1 = LayoutInflater.from(this).inflate(R.layout.aaa,
				null);
		imgViewTwo = (ImageView) view1.findViewById(R.id.showimage);
		progress1 = (ProgressBar) view1.findViewById(R.id.showpp);
		tvname1 = (TextView) view1.findViewById(R.id.showname);
		tvTime1 = (TextView) view1.findViewById(R.id.limittime);
		
		 if(didList.size() > currentView*4+1){
	           progress1.setVisibility(View.VISIBLE);
		 }
		frame1.addView(view1);
		frame1.setLayoutParams(relativeparams1);
		FrameLayout frame2 = new FrameLayout(this);
		View view2 = LayoutInflater.from(this).inflate(R.layout.aaa,
				null);
		imgViewThree = (ImageView) view2.findViewById(R.id.showimage);
		progress2 = (ProgressBar) view2.findViewById(R.id.showpp);
		tvname2 = (TextView) view2.findViewById(R.id.showname);
		tvTime2 = (TextView) view2.findViewById(R.id.limittime);
		 if(didList.size() > currentView*4+2){
	           progress2.setVisibility(View.VISIBLE);
		 }
		frame2.addView(view2);
		frame2.setLayoutParams(relativeparams2);
		FrameLayout frame3 = new FrameLayout(this);
		View view3 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewFour = (ImageView) view3.findViewById(R.id.showimage);
		progress3 = (ProgressBar) view3.findViewById(R.id.showpp);
		tvname3 = (TextView) view3.findViewById(R.id.showname);
		tvTime3 = (TextView) view3.findViewById(R.id.limittime);
		 if(didList.size() > currentView*4+3){
	           progress3.setVisibility(View.VISIBLE);
		 }
		frame3.addView(view3);
		frame3.setLayoutParams(relativeparams3);

		// The listeners read currentView at click time, not the index of the page this frame
		// belongs to.
		frame.setOnClickListener(oneListenter);
		frame1.setOnClickListener(twoListenter);
		frame2.setOnClickListener(threeListenter);
		frame3.setOnClickListener(fourListenter);
		
		ads.addView(frame);
		ads.addView(frame1);
		ads.addView(frame2);
		ads.addView(frame3);
		myScroll.addView(ads);
}

	// 画面字段指向第 index 页的四个画面
	void findTiles(int index) {
		// Depends on addLayout's structure: each page is a RelativeLayout whose children 0 to 3
		// are the tile frames in tile order.
		ViewGroup page = (ViewGroup) myScroll.getChildAt(index);
		imgViewOne = (ImageView) page.getChildAt(0).findViewById(R.id.showimage);
		imgViewTwo = (ImageView) page.getChildAt(1).findViewById(R.id.showimage);
		imgViewThree = (ImageView) page.getChildAt(2).findViewById(R.id.showimage);
		imgViewFour = (ImageView) page.getChildAt(3).findViewById(R.id.showimage);
		progress = (ProgressBar) page.getChildAt(0).findViewById(R.id.showpp);
		progress1 = (ProgressBar) page.getChildAt(1).findViewById(R.id.showpp);
		progress2 = (ProgressBar) page.getChildAt(2).findViewById(R.id.showpp);
		progress3 = (ProgressBar) page.getChildAt(3).findViewById(R.id.showpp);
		tvname = (TextView) page.getChildAt(0).findViewById(R.id.showname);
		tvname1 = (TextView) page.getChildAt(1).findViewById(R.id.showname);
		tvname2 = (TextView) page.getChildAt(2).findViewById(R.id.showname);
		tvname3 = (TextView) page.getChildAt(3).findViewById(R.id.showname);
		tvTime = (TextView) page.getChildAt(0).findViewById(R.id.limittime);
		tvTime1 = (TextView) page.getChildAt(1).findViewById(R.id.limittime);
		tvTime2 = (TextView) page.getChildAt(2).findViewById(R.id.limittime);
		tvTime3 = (TextView) page.getChildAt(3).findViewById(R.id.limittime);
	}

		private ArrayList<String> nameList;
	    private ArrayList<Integer> positonList;
	    private ArrayList<Integer> stypeList;
	    /**
	     * Set once this screen has stopped its streams and unbound itself, so that onDestroy skips
	     * doing it again.
	     */
	    private boolean isClick = false;
	    /**
	     * Opens tile 0's camera in PlayActivity, then stops every stream of the page, finishes and
	     * unbinds. A click on an empty tile, whose index is past the end of nameList, returns at
	     * once.
	     */
	    View.OnClickListener oneListenter =new OnClickListener(){
	    	public void onClick(View v) {
	    		Log.i("info","oneListenter");	
	    		if (currentView * 4 < nameList.size()) {
	    			String name = nameList.get(currentView*4);
	    			String did =didList.get(currentView*4);
	    			int position =positonList.get(currentView*4);
	    			int mode =stypeList.get(currentView*4);
					Intent in = new Intent(PlayActivity_four.this,
							PlayActivity.class);
					in.putExtra("stream_type",3);
					in.putExtra("camera_type", 1);
					in.putExtra("camera_name", name);
					in.putExtra("cameraid", did);
					// This second camera_type put replaces the value 1 put above, so PlayActivity
					// receives the device's stype.
					in.putExtra("camera_type", mode);
					// The position goes out as a String, built by concatenating the int with an
					// empty string.
					in.putExtra("position", position + "");
					Log.i("info","name:"+name+"did:"+did+"mode:"+mode);
					startActivity(in);
					for (int i = 0; i < startdid.size(); i++) {
						NativeCaller.StopPPPPLivestream(startdid.get(i));
					}
					finish();
					isClick = true;
					if (isClick == true) {
						mBridgeService.unbindSetNull("PlayActivity_four");
						unbindService(conn);
					}
				}else{
					return;
				}
	    	}
	    };
	    /**
	     * Same flow as oneListenter for tile 1, index currentView*4+1, without the extra
	     * camera_type and log lines.
	     */
	    View.OnClickListener twoListenter = new OnClickListener() {
			
			public void onClick(View v) {
				if (currentView * 4+1 < nameList.size()) {
				    String name =nameList.get(currentView*4+1);
				    String did =didList.get(currentView*4+1);
				    int position =positonList.get(currentView*4+1);
				    int mode =stypeList.get(currentView*4+1);
					Intent in = new Intent(PlayActivity_four.this,
							PlayActivity.class);
					in.putExtra("stream_type",3);
					in.putExtra("camera_name", name);
					in.putExtra("cameraid", did);
					in.putExtra("camera_type", mode);
					in.putExtra("position", position + "");
					
					startActivity(in);
				} else {
					return;
				}
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid.get(i));
				}
				finish();
				isClick = true;
				if (isClick == true) {
					mBridgeService.unbindSetNull("PlayActivity_four");
					unbindService(conn);
				}
			}
		};
		/**
		 * Same flow as twoListenter for tile 2, index currentView*4+2.
		 */
		View.OnClickListener threeListenter = new OnClickListener() {

			public void onClick(View v) {
				if (currentView * 4+2 < nameList.size()) {
					String name = nameList.get(currentView*4+2);
					String did =didList.get(currentView*4+2);
					int position =positonList.get(currentView*4+2);
	    			int mode =stypeList.get(currentView*4+2);
					Intent in = new Intent(PlayActivity_four.this,
							PlayActivity.class);
					in.putExtra("stream_type",3);
					in.putExtra("camera_name", name);
					in.putExtra("cameraid", did);
					in.putExtra("camera_type", mode);
					in.putExtra("position", position + "");
					startActivity(in);
				} else {
					return;
				}
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid.get(i));
				}
				finish();
				isClick = true;
				if (isClick == true) {
					mBridgeService.unbindSetNull("PlayActivity_four");
					unbindService(conn);
				}
			}
		};
		/**
		 * Same flow as twoListenter for tile 3, index currentView*4+3, which is why an empty
		 * fourth tile on a short page ignores clicks.
		 */
		View.OnClickListener fourListenter = new OnClickListener() {

			public void onClick(View v) {
				if (currentView * 4+3 < nameList.size()) {
					Log.i("info", "currentView:"+currentView);
					String name = nameList.get(currentView*4+3);
					String did =didList.get(currentView*4+3);
					int position =positonList.get(currentView*4+3);
	    			int mode =stypeList.get(currentView*4+3);
					Intent in = new Intent(PlayActivity_four.this,
							PlayActivity.class);
					in.putExtra("stream_type",3);
					in.putExtra("camera_name", name);
					in.putExtra("cameraid", did);
					in.putExtra("camera_type", mode);
					in.putExtra("position", position + "");
					startActivity(in);
				} else {
					return;
				}
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid.get(i));
				}
				finish();
				isClick = true;
				if (isClick == true) {
					mBridgeService.unbindSetNull("PlayActivity_four");
					unbindService(conn);
				}
			}
		};

        /**
         * When a flag is true, the matching countdown handler posts no next tick. Destroy, stop
         * and page change set them. setVideoData clears all four on every frame, and startTime1 to
         * startTime3 each clear their own.
         */
        private boolean ishandler = false;
        private boolean ishandler1 = false;
        private boolean ishandler2 = false;
        private boolean ishandler3 = false;

	/**
	 * Countdown for tile 0. It ticks once per second by posting to itself, and calls overTime when
	 * totalTime reaches 0. When ishandler is set, it posts no next tick, so the chain stops. Once a
	 * page change clears bTimeoutStarted, startTime starts it again through this same handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Starting from 180, the label appears once 170 ticks have brought the value to 10.
			// After 180 ticks it is 0, and the message after that calls overTime, which posts
			// nothing more.
			if (totalTime > 0) {
				totalTime--;
				if (totalTime == 10) {
					tvTime.setVisibility(View.VISIBLE);
				}
				updatetime();
				System.out.println("one........................");
				Message msgMessage = new Message();
				if(!ishandler){
				handler.sendMessageDelayed(msgMessage, 1000);
				}
			} else {
				// currentView*4 is tile 0's didList index on the visible page.
				overTime(currentView*4);
			}
		}
	};

	/**
	 * Countdown for tile 1, the same as handler but using totalTime1, ishandler1 and tvTime1, with
	 * overTime on index currentView*4+1.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (totalTime1 > 0) {
				totalTime1--;
				if (totalTime1 == 10) {
					tvTime1.setVisibility(View.VISIBLE);
				}
				updatetime1();
				System.out.println("two.....................");
				Message msgMessage = new Message();
				if(!ishandler1){
				handler1.sendMessageDelayed(msgMessage, 1000);
				}
			} else {
				overTime(currentView*4 +1);
			}
		}
	};
 /**
  * Countdown for tile 2, using totalTime2, ishandler2 and tvTime2.
  */
 private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (totalTime2 > 0) {
				totalTime2--;
				if (totalTime2 == 10) {
					tvTime2.setVisibility(View.VISIBLE);
				}
				updatetime2();
				System.out.println("three........................................");
				Message msgMessage = new Message();
				if(!ishandler2){
				handler2.sendMessageDelayed(msgMessage, 1000);
				}
			} else {
				overTime(currentView*4+2);
			}
		}
	};

	/**
	 * Countdown for tile 3, using totalTime3, ishandler3 and tvTime3.
	 */
	private Handler handler3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (totalTime3 > 0) {
				totalTime3--;
				if (totalTime3 == 10) {
					tvTime3.setVisibility(View.VISIBLE);
				}
				updatetime3();
				System.out
						.println("four................................");
				Message msgMessage = new Message();
               if(!ishandler3){
				handler3.sendMessageDelayed(msgMessage, 1000);
               }
			} else {
				overTime(currentView*4+3);
			}
		}
	};

	/**
	 * Ends a tile's timed session: it stops the device's stream, turns the tile black and shows
	 * the over-time text. position % 4 picks the tile, so position 6 on page 1 is tile 2. Clearing
	 * the started flag lets a later startTime post a new tick, and with the count still 0 that
	 * tick calls overTime again until a page change resets it to 180.
	 */
	void overTime(int position) {
		NativeCaller.StopPPPPLivestream(didList.get(position));
		switch (position % 4) {
		case 0:
			imgViewOne.setBackgroundColor(Color.BLACK);
			tvTime.setText(R.string.over_time);
			isView =false;
			bTimeoutStarted = false;
			break;
		case 1:
			imgViewTwo.setBackgroundColor(Color.BLACK);
			tvTime1.setText(R.string.over_time);
			isView1 =false;
			bTimeoutStarted1 = false;
			break;
		case 2:
			imgViewThree.setBackgroundColor(Color.BLACK);
			tvTime2.setText(R.string.over_time);
			isView2 =false;
			bTimeoutStarted2 = false;
			break;
		case 3:
			imgViewFour.setBackgroundColor(Color.BLACK);
			tvTime3.setText(R.string.over_time);
			isView3 =false;
			bTimeoutStarted3 = false;
			break;

		default:
			break;
		}
	}

	/**
	 * The label is the time-out prefix, then the seconds left, then the seconds suffix, all taken
	 * from string resources.
	 */
	void updatetime() {
		tvTime.setText((getString(R.string.p2p_relay_mode_time_out))
						+ totalTime + getString(R.string.str_second));
	}

	/**
	 * Schedules the first tick only once per countdown. onScreenChange clears the started flag
	 * for the new page.
	 */
	void startTime() {
		if (bTimeoutStarted == false) {
			Message msgMessage = new Message();
			handler.sendMessageDelayed(msgMessage, 1000);
			bTimeoutStarted = true;
		}
		if(isView ==true){
			bTimeoutStarted =false;
		}

	}

	void updatetime1() {
		tvTime1.setText((getString(R.string.p2p_relay_mode_time_out))
						+ totalTime1 + getString(R.string.str_second));
	}

	/**
	 * Same as startTime for tile 1, but it also clears ishandler1, so a chain stopped by a page
	 * change can tick again.
	 */
	void startTime1() {
		if (bTimeoutStarted1 == false) {
			ishandler1 =false;
			Message msgMessage1 = new Message();
			handler1.sendMessageDelayed(msgMessage1, 1000);
			bTimeoutStarted1 = true;
		}
		if(isView1 ==true){
			bTimeoutStarted1 =false;
		}
	}
	void updatetime2() {
		tvTime2.setText((getString(R.string.p2p_relay_mode_time_out))
				+ totalTime2 + getString(R.string.str_second));
	}

	/**
	 * Same as startTime1 for tile 2, using bTimeoutStarted2, ishandler2 and handler2.
	 */
	void startTime2() {
		if (bTimeoutStarted2 == false) {
			ishandler2 =false;
			Message msgMessage2 = new Message();
			handler2.sendMessageDelayed(msgMessage2, 1000);
			bTimeoutStarted2 = true;
		}
		if(isView2 ==true){
			bTimeoutStarted2 =false;
		}
	}
	void updatetime3() {
		tvTime3.setText((getString(R.string.p2p_relay_mode_time_out))
				+ totalTime3 + getString(R.string.str_second));
	}

	/**
	 * Same as startTime1 for tile 3, using bTimeoutStarted3, ishandler3 and handler3.
	 */
	void startTime3() {
		if (bTimeoutStarted3 == false) {
			ishandler3 =false;
			Message msgMessage3 = new Message();
			handler3.sendMessageDelayed(msgMessage3, 1000);
			bTimeoutStarted3 = true;
		}
		if(isView3 ==true){
			bTimeoutStarted3 =false;
		}
	}

	/**
	 * onServiceConnected keeps the service and asks it to start the streams in startdid with
	 * streamType and default_substreamid; a result of 0 shows the device-offline toast.
	 * onServiceDisconnected does nothing, so mBridgeService keeps its last value.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			mBridgeService = myBinder.getBridgeService();
			int interTemp=mBridgeService.startLivestream1(PlayActivity_four.this, startdid,streamType, default_substreamid);
			if(interTemp == 0){
				Toast.makeText(getApplicationContext(), R.string.device_not_on_line, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Reads the stored substream id from a preferences file named after the device, under a key
	 * equal to the device id, defaulting to "4". Callers pass the result to Integer.parseInt, so a
	 * non-numeric stored value throws NumberFormatException.
	 */
	private String getMultiStreamValue(String did) {
		String multiStreamName = did + "_MultiStream";
		SharedPreferences setting = getSharedPreferences(multiStreamName, 0);
		return setting.getString(did, "4");
	}

	private ProgressBar progress;
	private ProgressBar progress1;
	private ProgressBar progress2;
	private ProgressBar progress3;

	/**
	 * Binds the back button and the pager, and gives the top bar a background of top_bg repeated
	 * in both directions.
	 */
	public void findView() {
		btnBack = (Button) findViewById(R.id.back);

		myScroll = (MyScrollLayout) findViewById(R.id.image_hor);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.top_bg);
		BitmapDrawable bmpDraw = new BitmapDrawable(bm);
		bmpDraw.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		bmpDraw.setDither(true);
		layout.setBackgroundDrawable(bmpDraw);
	}

	public void setOnListener() {

		myScroll.setOnScreenChangeListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Only the back button is registered with this listener; it stops everything and then
	 * finishes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
           stop();
			finish();
			break;
		}
	}

	/**
	 * The back key takes the same path as the back button and consumes the event. Other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Entry point for each received frame. The tile is found from the device's position in
	 * startdid. The frame is stored in that tile's fields, and the tile's mhandler is posted to,
	 * only if the id still equals the didList entry for that tile on the visible page. msg.what is
	 * 1 for dataType 1 and 2 otherwise, but the mhandlers read only the did.
	 */
	public void setVideoData(String did, byte[] videobuf, int h264Data,
			int len, int width, int height) {
        int i;
		if (currentView != 0) {
			for (i=0; i < startdid.size() && did.equals(startdid.get(i)); i++) {
			}
		}
        
		 // Every accepted call re-enables all four countdown chains, which undoes the stop flags
		 // that a page change set.
		 ishandler = false;
         ishandler1 =false;
         ishandler2 =false;
         ishandler3 =false;

		// Switches on the page's device count, where case k handles tiles 0 to k-1. For example,
		// on a 3-id page a frame from startdid index 2 goes to case 3, inner case 2, and is
		// checked against didList.get(currentView*4+2).
		switch (startdid.size()) {
		case 1:
			// With one device only tile 0 exists, so getIndex is skipped and the did check alone
			// decides.
			if (did.equals(didList.get(currentView*4))) {
				videodata = videobuf;
				videoDataLen = len;
				nVideoWidth = width;
				nVideoHeight = height;
				dataType = h264Data;
				strDID = did;
				Message msg = new Message();
				Bundle bu = new Bundle();
				bu.putString("did", strDID);
				msg.setData(bu);
				if (dataType == 1) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				mhandler.sendMessage(msg);
			}
			break;
		case 2:
			// An id not in startdid gives getIndex's fallback 0. It then reaches tile 0's check
			// and is dropped there unless it is tile 0's device.
			int index=getIndex(did)%4;
			
			switch(index){
			case 0:
				if (did.equals(didList.get(currentView*4))) {
					videodata = videobuf;
					videoDataLen = len;
					nVideoWidth = width;
					nVideoHeight = height;
					dataType = h264Data;
					strDID = did;
					Message msg = new Message();
					Bundle bu = new Bundle();
					bu.putString("did", strDID);
					msg.setData(bu);
					if (dataType == 1) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					mhandler.sendMessage(msg);
				}
				break;
				case 1:
					if (did.equals(didList.get(currentView*4+1))) {
						videodata1 = videobuf;
						videoDataLen1 = len;
						nVideoWidth1 = width;
						nVideoHeight1 = height;
						dataType1 = h264Data;
						strDID1 = did;
						Message msg = new Message();
						Bundle bu = new Bundle();
						bu.putString("did", strDID1);
						msg.setData(bu);
						if (dataType1 == 1) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						mhandler1.sendMessage(msg);
					}
					break;
				}
			
			break;
		case 3:
			int index1=getIndex(did)%4;
			switch(index1){
			case 0:
				if (did.equals(didList.get(currentView*4))) {
					videodata = videobuf;
					videoDataLen = len;
					nVideoWidth = width;
					nVideoHeight = height;
					dataType = h264Data;
					strDID = did;
					Message msg = new Message();
					Bundle bu = new Bundle();
					bu.putString("did", strDID);
					msg.setData(bu);
					if (dataType == 1) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					mhandler.sendMessage(msg);
				}
				break;
				case 1:
					if (did.equals(didList.get(currentView*4+1))) {
						videodata1 = videobuf;
						videoDataLen1 = len;
						nVideoWidth1 = width;
						nVideoHeight1 = height;
						dataType1 = h264Data;
						strDID1 = did;
						Message msg = new Message();
						Bundle bu = new Bundle();
						bu.putString("did", strDID1);
						msg.setData(bu);
						if (dataType1 == 1) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						mhandler1.sendMessage(msg);
					}
					break;
					case 2:
						if (did.equals(didList.get(currentView*4+2))) {
							videodata2 = videobuf;
							videoDataLen2 = len;
							nVideoWidth2 = width;
							nVideoHeight2 = height;
							dataType2 = h264Data;
							strDID2 = did;
							Message msg = new Message();
							Bundle bu = new Bundle();
							bu.putString("did", strDID2);
							msg.setData(bu);
							if (dataType2 == 1) {
								msg.what = 1;
							} else {
								msg.what = 2;
							}
							mhandler2.sendMessage(msg);
						}
						break;
				}
			break;
		case 4:
			int index2=getIndex(did)%4;
			switch(index2){
			case 0:
				if (did.equals(didList.get(currentView*4))) {
					videodata = videobuf;
					videoDataLen = len;
					nVideoWidth = width;
					nVideoHeight = height;
					dataType = h264Data;
					strDID = did;
					Message msg = new Message();
					Bundle bu = new Bundle();
					bu.putString("did", strDID);
					msg.setData(bu);
					if (dataType == 1) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					mhandler.sendMessage(msg);
				}
				break;
				case 1:
					if (did.equals(didList.get(currentView*4+1))) {
						videodata1 = videobuf;
						videoDataLen1 = len;
						nVideoWidth1 = width;
						nVideoHeight1 = height;
						dataType1 = h264Data;
						strDID1 = did;
						Message msg = new Message();
						Bundle bu = new Bundle();
						bu.putString("did", strDID1);
						msg.setData(bu);
						if (dataType1 == 1) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						mhandler1.sendMessage(msg);
					}
					break;
					case 2:
						if (did.equals(didList.get(currentView*4+2))) {
							videodata2 = videobuf;
							videoDataLen2 = len;
							nVideoWidth2 = width;
							nVideoHeight2 = height;
							dataType2 = h264Data;
							strDID2 = did;
							Message msg = new Message();
							Bundle bu = new Bundle();
							bu.putString("did", strDID2);
							msg.setData(bu);
							if (dataType2 == 1) {
								msg.what = 1;
							} else {
								msg.what = 2;
							}
							mhandler2.sendMessage(msg);
						}
						break;
						case 3:
							if (did.equals(didList.get(currentView*4+3))) {
								videodata3 = videobuf;
								videoDataLen3 = len;
								nVideoWidth3 = width;
								nVideoHeight3 = height;
								dataType3 = h264Data;
								strDID3 = did;
								Message msg = new Message();
								Bundle bu = new Bundle();
								bu.putString("did", strDID3);
								msg.setData(bu);
								if (dataType3 == 1) {
									msg.what = 1;
								} else {
									msg.what = 2;
								}
								mhandler3.sendMessage(msg);
							}
							break;
			}
			break;
		default:
			break;
		}
	}
 
	
	/**
	 * Gives the position of did in startdid, 0 to 3 on a full page. An id that is not found also
	 * returns 0, the same as tile 0, so every caller compares the id again before using the
	 * result.
	 */
	public int getIndex(String did){
		for(int i=0;i<startdid.size();i++){
			if(did.equals(startdid.get(i))){
				return i;
			}
		}
		return 0;
	}
	
	
	/**
	 * Runs when the pager settles on a page and does nothing for the same page. The old page's
	 * streams are stopped while startdid still holds their ids. startdid then becomes the new
	 * page's list, and findTiles must run before the tile views below are reset.
	 */
	@Override
	public void onScreenChange(int currentIndex) {
		if (currentView != currentIndex) {
			// 旧页的倒计时停下；新页的中继画面到了再从 180 开始
			handler.removeMessages(0);
			handler1.removeMessages(0);
			handler2.removeMessages(0);
			handler3.removeMessages(0);
			for (int i = 0; i < startdid.size(); i++) {
				NativeCaller.StopPPPPLivestream(startdid.get(i));
			}
			ishandler = true;
            ishandler1 =true;
            ishandler2 =true;
            ishandler3 =true;
			startdid.clear();
			getDID();
			// With 10 ids, moving to page 2 makes startdid hold ids 8 and 9.
			startdid=startUID.get(currentIndex);
			currentView = currentIndex;
			findTiles(currentIndex);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.defaultblack);
			imgViewOne.setImageBitmap(bmp);
			imgViewTwo.setImageBitmap(bmp);
			imgViewThree.setImageBitmap(bmp);
			imgViewFour.setImageBitmap(bmp);
			// The labels are cleared and hidden; each countdown shows its label again at 10
			// seconds left.
			tvTime.setText("");
			tvTime.setVisibility(View.GONE);
			tvTime1.setText("");
			tvTime1.setVisibility(View.GONE);
			tvTime2.setText("");
			tvTime2.setVisibility(View.GONE);
			tvTime3.setText("");
			tvTime3.setVisibility(View.GONE);
			// One spinner per device on the page, counted from tile 0; tiles without a device get
			// their spinner hidden.
			if(startdid.size()==1){
				progress.setVisibility(View.VISIBLE);
				progress1.setVisibility(View.INVISIBLE);
				progress2.setVisibility(View.INVISIBLE);
				progress3.setVisibility(View.INVISIBLE);
			}else if(startdid.size()==2){
				progress.setVisibility(View.VISIBLE);
				progress1.setVisibility(View.VISIBLE);
				progress2.setVisibility(View.INVISIBLE);
				progress3.setVisibility(View.INVISIBLE);
			}else if(startdid.size()==3){
				progress.setVisibility(View.VISIBLE);
				progress1.setVisibility(View.VISIBLE);
				progress2.setVisibility(View.VISIBLE);
				progress3.setVisibility(View.INVISIBLE);
			}else if(startdid.size()==4){
				progress.setVisibility(View.VISIBLE);
				progress1.setVisibility(View.VISIBLE);
				progress2.setVisibility(View.VISIBLE);
				progress3.setVisibility(View.VISIBLE);
			}
			tvname.setText("");
			tvname1.setText("");
			tvname2.setText("");
			tvname3.setText("");
			// With the bitmaps cleared, a decode that yields nothing posts no paint of the old
			// page's last frame.
			bitmap = null;
			bitmap1 = null;
			bitmap2 = null;
			bitmap3 = null;
			bTimeoutStarted = false;
			bTimeoutStarted1 = false;
			bTimeoutStarted2 = false;
			bTimeoutStarted3 = false;
			// dataType 2 makes the decode threads skip work until a frame from the new page sets
			// the format.
			videodata = null;
			videoDataLen = 0;
			nVideoWidth = 0;
			nVideoHeight = 0;
			bitmap = null;
			dataType = 2;
			videodata1 = null;
			videoDataLen1 = 0;
			nVideoWidth1 = 0;
			nVideoHeight1 = 0;
			dataType1 = 2;
			videodata2 = null;
			videoDataLen2 = 0;
			nVideoWidth2 = 0;
			nVideoHeight2 = 0;
			dataType2 = 2;
			videodata3 = null;
			videoDataLen3 = 0;
			nVideoWidth3 = 0;
			nVideoHeight3 = 0;
			dataType3 = 2;
			// Each countdown restarts from 180 seconds for the new page.
			totalTime = 180;
			totalTime1 = 180;
			totalTime2 = 180;
			totalTime3 = 180;

			// Streams start directly through NativeCaller rather than through the service, each
			// with the device's stored substream id.
			if (currentView >= 0 && currentView < totalView) {
					for (int i = 0; i < startdid.size(); i++) {
						NativeCaller.StartPPPPLivestream(startdid.get(i), streamType,
								Integer.parseInt(getMultiStreamValue(startdid
										.get(i))));
					}
			}
		}
	}

	/**
	 * Stores the pager's child count and routes the pager's data-load screen-change callback to
	 * generatePageControl.
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(MyScrollLayout scrollViewGroup) {
			count = scrollViewGroup.getChildCount();

			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new MyScrollLayout.OnScreenChangeListenerDataLoad() {

						@Override
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex);
						}
					});
		}

		private void generatePageControl(int currentIndex) {

		}

	}

	/**
	 * Handles MyThread's message. When rmsg is "1", it appends totalView-1 pages so that there is
	 * one page per group. findTiles follows because each addLayout call left the tile fields on
	 * the last page built. For example, 9 ids give totalView 3, so two pages join the one built in
	 * onCreate.
	 */
	class MyHandler extends Handler {
		private PlayActivity_four mContext;

		public MyHandler(Context context, int what) {
			this.mContext = (PlayActivity_four) context;
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");
			if ("1".equals(rmsg)) {
				for (int i = 0; i < totalView-1; i++) {
					addLayout();
				}
				findTiles(currentView);
				dataLoad.bindScrollViewGroup(myScroll);
			}
		}
	}

	/**
	 * Waits three seconds off the main thread and then posts rmsg "1" to myHandler, so the pages
	 * are built on the main thread. If the sleep is interrupted it ends early, and the message is
	 * still sent.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(3 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			String msglist = "1";
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("rmsg", msglist);
			msg.setData(bundle);
			myHandler.sendMessage(msg);

		}

	}

	/**
	 * Decodes tile 0's latest frame on a worker thread into bitmap, scaled to (width-6)/2 by
	 * height/4-20, which is 357x300 on a 720x1280 screen. When bitmap is set it posts to
	 * pahandler, because views may only be touched on the main thread.
	 */
	class mThread implements Runnable {
		@Override
		public void run() {
			Bitmap bmp;
			switch (dataType) {
			case 0:
				bmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				System.out.println(bmp + ",..............." + strDID);

				if (bmp != null) {
					bitmap = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;
			case 1:
				// RGB565 takes two bytes per pixel, so a 640x360 frame needs 460800 bytes.
				byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
				NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidth,
						nVideoHeight);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);

				int bm_width = nVideoWidth * height / width;
				int bm_height = nVideoHeight * width / height;
				// A zero width or height skips creating the bitmap, which leaves the field as it
				// was.
				if (nVideoHeight != 0 && nVideoWidth != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight,
							Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap = Bitmap.createScaledBitmap(bmp,
							(width - 6) / 2, height / 4 - 20, true);
				}

				break;
			default:
				break;
			}

			if (bitmap != null && didList.size() > currentView*4)
			{
				Message msg1 = new Message();
				pahandler.sendMessage(msg1);

			}
		}
	}

	/**
	 * Starts a decode for tile 0 only when did is at index 0 of startdid and the page has a tile 0
	 * device. Because getIndex also returns 0 for an unknown id, did is compared with
	 * startdid.get(0) before decoding.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			String did = msg.getData().getString("did");
			int i=getIndex(did);
			if(i==0){
				if (didList.size() > currentView * 4) {
					if(did.equals(startdid.get(i))){
						new Thread(new mThread()).start();
					}
				}
			}
		}
	};

	/**
	 * Runs on the main thread. It hides tile 0's spinner, shows the tile's name and bitmap, and
	 * starts the countdown when the tile's stype is 2. All of this happens only while strDID is
	 * among startdid, so a frame decoded after its device left the page is not painted.
	 */
	private Handler pahandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID.equals(startdid.get(i)))

				{
					progress.setVisibility(View.GONE);
					tvname.setText(nameList.get(currentView * 4));
					nP2PMode = stypeList.get(currentView * 4);
					if ((nP2PMode) == 2) {
						updatetime();
						startTime();
					}
					imgViewOne.setImageBitmap(bitmap);
				}
			}
		}
	};



	/**
	 * stype of each tile's device as last read by the pahandlers; a value of 2 turns on that
	 * tile's countdown.
	 */
	private int nP2PMode = 1;
	private int nP2PMode1 = 1;
	private int nP2PMode2 = 1;
	private int nP2PMode3 = 1;

	private boolean isView=false;
	private boolean isView1=false;
	private boolean isView2=false;
	private boolean isView3=false;
	
	/**
	 * Same decode as mThread for tile 1, reading videodata1 and its sizes, writing bitmap1 and
	 * posting to pahandler1.
	 */
	class mThread1 implements Runnable {
		@Override
		public void run() {
			Bitmap bmp;
			switch (dataType1) {
			case 0:
				bmp = BitmapFactory
						.decodeByteArray(videodata1, 0, videoDataLen1);

				if (bmp != null) {
					bitmap1 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth1 * nVideoHeight1 * 2];
				NativeCaller.YUV4202RGB565(videodata1, rgb, nVideoWidth1,
						nVideoHeight1);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);

				if (nVideoHeight1 != 0 && nVideoWidth1 != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth1, nVideoHeight1,
							Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap1 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;
			default:
				break;
			}
			if (bitmap1 != null && didList.size() > currentView*4+1)
			{
				Message msg1 = new Message();
				pahandler1.sendMessage(msg1);
			}
		}
	}

	/**
	 * Same gate as mhandler for tile 1: index 1 in startdid, a device at currentView*4+1, and a
	 * matching id.
	 */
	private Handler mhandler1 = new Handler() {
		public void handleMessage(Message msg) {
			String did = msg.getData().getString("did");
			int i =getIndex(did);
			if(i==1){
			if (didList.size() > currentView * 4+1) {
				if(did.equals(startdid.get(i))){
				new Thread(new mThread1()).start();
				}
			}
			}
		}
	};

	/**
	 * Same as pahandler for tile 1: it paints only while strDID1 is in startdid, and uses nameList
	 * and stypeList at currentView*4+1.
	 */
	private Handler pahandler1 = new Handler() {
		public void handleMessage(Message msg) {
			
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID1.equals(startdid.get(i)))

				{

					progress1.setVisibility(View.GONE);
					tvname1.setText(nameList.get(currentView * 4 + 1));
					nP2PMode1 = stypeList.get(currentView * 4 + 1);
					if ((nP2PMode1) == 2) {
						updatetime1();
						startTime1();
					}
					imgViewTwo.setImageBitmap(bitmap1);
				}
			}
					
			
		}
	};


	/**
	 * Same decode as mThread for tile 2, writing bitmap2 and posting to pahandler2.
	 */
	class mThread2 implements Runnable {
		@Override
		public void run() {

			Bitmap bmp;

			switch (dataType2) {
			case 0:
				bmp = BitmapFactory
						.decodeByteArray(videodata2, 0, videoDataLen2);

				if (bmp != null) {
					bitmap2 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth2 * nVideoHeight2 * 2];
				NativeCaller.YUV4202RGB565(videodata2, rgb, nVideoWidth2,
						nVideoHeight2);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);

				if (nVideoHeight2 != 0 && nVideoWidth2 != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth2, nVideoHeight2,
							Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap2 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;

			default:
				break;
			}
			if (bitmap2 != null && didList.size() > currentView*4+2)
			{
				Message msg1 = new Message();
				pahandler2.sendMessage(msg1);
			}

		}
	}

	/**
	 * Same gate as mhandler for tile 2, using index 2 and currentView*4+2.
	 */
	private Handler mhandler2 = new Handler() {
		public void handleMessage(Message msg) {
			String did = msg.getData().getString("did");
			int i =getIndex(did);
			if(i==2){
			if (didList.size() > currentView * 4+2) {
				if(did.equals(startdid.get(i))){
				new Thread(new mThread2()).start();
			}
			}
			}
		}
	};

	/**
	 * Same as pahandler for tile 2, painting imgViewThree while strDID2 is in startdid.
	 */
	private Handler pahandler2 = new Handler() {
		public void handleMessage(Message msg) {
			
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID2.equals(startdid.get(i)))

				{
					progress2.setVisibility(View.GONE);
					tvname2.setText(nameList.get(currentView * 4 + 2));
					nP2PMode2 = stypeList.get(currentView * 4 + 2);
					if ((nP2PMode2 ) == 2) {
						updatetime2();
						startTime2();
					}
					imgViewThree.setImageBitmap(bitmap2);
				}
			}
								
				
		}
	};

	/**
	 * Same decode as mThread for tile 3, writing bitmap3 and posting to pahandler3.
	 */
	class mThread3 implements Runnable {
		@Override
		public void run() {
			Bitmap bmp;

			switch (dataType3) {
			case 0:
				bmp = BitmapFactory
						.decodeByteArray(videodata3, 0, videoDataLen3);

				if (bmp != null) {
					bitmap3= Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth3 * nVideoHeight3 * 2];
				NativeCaller.YUV4202RGB565(videodata3, rgb, nVideoWidth3,
						nVideoHeight3);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);

				if (nVideoHeight3 != 0 && nVideoWidth3 != 0) {
					bmp = Bitmap.createBitmap(nVideoWidth3, nVideoHeight3,
							Bitmap.Config.RGB_565);
					bmp.copyPixelsFromBuffer(buffer);
					bitmap3 = Bitmap.createScaledBitmap(bmp, (width - 6) / 2,
							height / 4 - 20, true);
				}
				break;

			default:
				break;
			}
			if (bitmap3 != null && didList.size() > currentView*4+2)
			{
				Message msg1 = new Message();
				pahandler3.sendMessage(msg1);

			}
		}
	}

	
	/**
	 * Same gate as mhandler for tile 3, using index 3 and currentView*4+3.
	 */
	private Handler mhandler3 = new Handler() {
		public void handleMessage(Message msg) {
			String did = msg.getData().getString("did");
			int i =getIndex(did);
			if(i==3){
			if (didList.size() > currentView * 4+3) {
				if(did.equals(startdid.get(i))){
					new Thread(new mThread3()).start();
					}
			}
			}
		}
	};

	/**
	 * Same as pahandler for tile 3, painting imgViewFour while strDID3 is in startdid.
	 */
	private Handler pahandler3 = new Handler() {
		public void handleMessage(Message msg) {
			

			for (int i = 0; i < startdid.size(); i++) {
				if (strDID3.equals(startdid.get(i)))

				{
					progress3.setVisibility(View.GONE);
					tvname3.setText(nameList.get(currentView * 4 +3));
					nP2PMode3 = stypeList.get(currentView * 4 + 3);
					if ((nP2PMode3 ) == 2) {
						updatetime3();
						startTime3();
					}
					imgViewFour.setImageBitmap(bitmap3);
				}
			}

		
		}
	};
		
	/**
	 * Runs from onCreate on a background thread. If startdid already holds ids, it stops them and
	 * unbinds before clearing the list. It then takes the current page's ids. On page 0 the first
	 * run binds BridgeService, whose connection callback starts the streams, and later runs start
	 * them directly; any later page starts them directly.
	 */
	class startThread implements Runnable {
		public void run() {
			
			if (startdid.size() != 0) {
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid.get(i));
					mBridgeService.unbindSetNull("PlayActivity_four");
					unbindService(conn);
				}
				startdid.clear();
			}

			startdid = startUID.get(currentView);
			if (currentView > 0 && currentView < totalView) {
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StartPPPPLivestream(startdid.get(i), streamType,
							Integer.parseInt(getMultiStreamValue(startdid.get(i))));
				}
			} else if (currentView == 0) {
				// n makes the bind happen once; with n above 0, page 0 streams start like those of
				// any other page.
				if (n == 0) {
					n++;
					Intent intent = new Intent();
					intent.setClass(PlayActivity_four.this, BridgeService.class);
					bindService(intent, conn, Context.BIND_AUTO_CREATE);
				} else {
					for (int i = 0; i < startdid.size(); i++) {
						NativeCaller.StartPPPPLivestream(startdid.get(i), streamType,
								Integer.parseInt(getMultiStreamValue(startdid
										.get(i))));
					}
				}
			}

		}
	}

	/**
	 * Always returns false, so this listener consumes no key event.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
