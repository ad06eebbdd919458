/*
 * Shows a camera's system (firmware) version and application version, fetches the newest versions
 * from a remote firmware-check web service, and lets the user push a system firmware upgrade to
 * the camera. onCreate shows a spinner and binds BridgeService. Once the service is connected, it
 * asks for the camera's status, and the reply arrives in CallBack_CameraStatusParams, which posts
 * to hander so the version labels are set on the main thread. That handler then calls getFirmware,
 * which starts a worker thread for a SOAP request; the parsed reply fills serverVer,
 * download_server and filePath_sys, and the server version goes to sysVerhander for display.
 * Tapping the server system version row compares the local and server versions, and when they
 * differ updateHandler asks for confirmation before calling NativeCaller.UpgradeFirmware.
 */
package object.SARO.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import vstc2.nativecaller.NativeCaller;

/**
 * Acts as the click listener for the views wired in initView; onClick switches on the view id, and
 * ids without a case do nothing.
 */
public class OthersSettingActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout sys_layout, app_layout;
	private Button checkUpdate, back;
	private TextView tvsysver, tvappver;
	/**
	 * LocalSysver starts as "noinfo" so it is non-null before the camera replies; checkversion and
	 * getIsH264 need the dotted numeric form the camera sends.
	 */
	private String LocalSysver = "noinfo", LocalAppver,NetAppver,NetSysver;
	private String oemID;
	private BridgeService bridgeService;
	private String did;
	// 接口中返回的需要升级程序下载地址
	private String download_server;
	// 接口中返回的需要升级程序名称
	private String filePath_sys, fillPath_app;
	/**
	 * Set to true on the main thread by hander once camera data arrives; the timeout runnable
	 * reads it to decide whether to hide the spinner.
	 */
	private boolean isGetSysData = false;
	private String language; // 语言
	private ProgressDialog progressDialog = null;
	/**
	 * Milliseconds after onCreate at which runnable hides the spinner if no camera data has
	 * arrived.
	 */
	private final int TIMEOUT = 5000;
	/**
	 * Message code posted by CallBack_CameraStatusParams and handled by hander.
	 */
	private final int GetDatasuccess = 1;
	private ImageView sys_new, app_new;
	private RelativeLayout service_app, service_sysver;
	private TextView tv_service_app, tv_service_sysver;
	private boolean sys_isnew = false, app_isnew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_others);

		// Country code of the default locale, for example "CN", sent as the lan parameter of both
		// firmware requests.
		language = Locale.getDefault().getCountry();
		showDiglog();
		initView();
		// did must be read before the service connects, because onServiceConnected passes it to
		// getCameraSystemData.
		getData();
		// Starts the timeout; if CallBack_CameraStatusParams has not fired within TIMEOUT,
		// runnable only hides the spinner and leaves the labels as they are.
		hander.postDelayed(runnable, TIMEOUT);

		Intent snapShotService = new Intent(OthersSettingActivity.this,
				BridgeService.class);
		// Binding is asynchronous, so the status request is sent from conn once the binder
		// arrives; onDestroy unbinds this same connection.
		bindService(snapShotService, conn, BIND_AUTO_CREATE);

	}

	private void initView()
	{
		tv_service_app = (TextView) this.findViewById(R.id.service_appver_text);
		tv_service_app.setOnClickListener(this);
		tv_service_sysver = (TextView) this
				.findViewById(R.id.service_sysver_text);
		tv_service_sysver.setOnClickListener(this);

		service_sysver = (RelativeLayout) this
				.findViewById(R.id.service_sysver);
		service_app = (RelativeLayout) this.findViewById(R.id.service_app);
		
		service_sysver.setOnClickListener(this);
		service_app.setOnClickListener(this);
		sys_layout = (RelativeLayout) this.findViewById(R.id.linearLayout1);
		sys_layout.setOnClickListener(this);
		app_layout = (RelativeLayout) this.findViewById(R.id.linearLayout2);
		app_layout.setOnClickListener(this);
		sys_new = (ImageView) this.findViewById(R.id.issysnew);
		app_new = (ImageView) this.findViewById(R.id.isappnew);
		tvsysver = (TextView) findViewById(R.id.sysver);
		tvappver = (TextView) findViewById(R.id.appver);
		checkUpdate = (Button) findViewById(R.id.btn_checkupdate);
		back = (Button) findViewById(R.id.back);
		checkUpdate.setOnClickListener(this);
		back.setOnClickListener(this);
		// The top bar background tiles top_bg in both directions instead of stretching it.
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top);
		Bitmap bt = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.top_bg); // 获得图片资源
		BitmapDrawable bd = new BitmapDrawable(bt);// 转换成drawable
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		topBar.setBackgroundDrawable(bd);
	}

	private void showDiglog()
	{
		// The spinner stays up until runnable dismisses it on timeout or getFirmware dismisses it
		// after camera data arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.others_status));
		progressDialog.show();

	}

	private ServiceConnection conn = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast requires the binder handed over by BridgeService to be its
			// ControllerBinder.
			BridgeService.ControllerBinder myBinder = (BridgeService.ControllerBinder) service;
			bridgeService = myBinder.getBridgeService();
			// Passes this activity as the receiver together with the camera id; the 13 is passed
			// through unchanged.
			bridgeService.getCameraSystemData(OthersSettingActivity.this, did,
					13);
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(conn);

	}

	@Override
	protected void onPause()
	{
		// Applies the slide-out animation pair to the transition that is pending as this activity
		// pauses.
		this.overridePendingTransition(R.anim.out_to_right,
				R.anim.in_from_left);
		super.onPause();
	}

	private void getData()
	{
		Intent intent = this.getIntent();
		// The cameraid extra from the starting Intent; it is null if the caller did not set it,
		// and it is passed as it is to the service and to UpgradeFirmware.
		did = intent.getStringExtra("cameraid");
		Log.i("info", "language:" + language);
	}

	// 获取设备软件固件版本回调
	public void CallBack_CameraStatusParams(String sysver, String appver,
			String oemid)
	{
		// Only stores the values and posts GetDatasuccess, so label updates and the server lookup
		// run on the thread of hander, which is the main thread it was created on.
		Log.i("info", "callback" + sysver + "==appver" + appver + "oemid"
				+ oemid);
		LocalAppver = appver;
		LocalSysver = sysver;
		oemID = oemid;
		// A null or empty OEM id is replaced by "OEM".
		if (oemID == null || oemID.equals(""))
		{
			oemID = "OEM";
		}
		hander.sendEmptyMessage(GetDatasuccess);
	}

	// 返回本地系统版本号第四段的数值
	private int checkversion()
	{
		String[] temp = LocalSysver.split("\\.");
		String last = null;
		for (int i = 0; i < temp.length; i++)
		{
			System.out.println(temp[i]);
			last = temp[3];
		}
		return Integer.parseInt(last);

	}

	// 判断系统版本中，根据判断位，获取H.264的情况，判断是哪个版本的H.264
	private int getIsH264()
	{
		int h264State = 2;
		String[] temp = LocalSysver.split("\\.");
		String last = null;
		String isMultibit = null;
		for (int j = 0; j < temp.length; j++)
		{
			System.out.println(temp[j]);
			last = temp[2];
			isMultibit = temp[1];
		}
		if (Integer.parseInt(isMultibit) < 3)
		{
			int ish264 = Integer.parseInt(last);

			if (ish264 == 64)
			{
				h264State = 1;
			}
			else if (ish264 == 0)
			{
				h264State = 0;
			}
			else
			{
				h264State = -1;
			}
		}
		return h264State;
	}

	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Acts only when no camera data arrived within TIMEOUT; if data did arrive,
			// getFirmware has already handled the spinner.
			if (!isGetSysData)
			{
				isGetSysData = false;
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler hander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GetDatasuccess:
				isGetSysData = true;
				tvsysver.setText(LocalSysver);
				tvappver.setText(LocalAppver);
				 // The server lookup starts only after LocalSysver holds the camera's real
				 // version, because the request sends it.
				 getFirmware();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A lookup over plain HTTP GET that parses the reply by hand; each nested check returns as
	 * soon as an expected block or value is empty, which leaves the fields it has not reached
	 * unset.
	 */
	class getNetSystemData implements Runnable
	{
		@Override
		public void run()
		{

			try
			{
				// The query carries the method name, the local system version and the country
				// code.
				String updateURL = "http://api.firmware-check.example/2.0/services/Checkfirmware"
						+ "?method=" + getUpdateInfo + "&sysver=" + LocalSysver
						+ "&lan=" + language;
				URL url = new URL(updateURL);
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				http.setRequestMethod("GET");
				http.setConnectTimeout(3 * 1000);
				// On any status other than 200 OK the method ends without touching the fields or
				// the spinner.
				if (http.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					InputStream inputstream =

					http.getInputStream();
					byte data[] = new byte[204800];
					// Takes the body from a single read of up to 204800 bytes and decodes those
					// bytes with the platform default charset.
					int length = inputstream.read(data);
					String str = new String(data, 0, length);
					
					// Splitting on spaces and appending the pieces rejoins the text with every
					// space removed, so "<ver> 1.2 </ver>" becomes "<ver>1.2</ver>".
					String[] ss = str.split(" ");
					StringBuffer checkfirmwareString = new StringBuffer();
					for (int i = 0; i < ss.length; i++)
					{
						checkfirmwareString = checkfirmwareString.append(ss[i]);

					}

					Log.i("info","==" + checkfirmwareString);
					// 获取返回内容长度
					if (checkfirmwareString.length() != 0)
					{
						String checkString = checkfirmwareString.toString();
						// 载获<sys></sys>块的开始结束位置
						int startsys = checkString.indexOf("<sys>");
						int endsys = checkString.indexOf("</sys>");
						// 截取出<sys></sys>块含的内容
						String sysString = checkString.substring(startsys,
								endsys).trim();
						Log.i("info","??sysString:" + sysString);
						String download_server_temp;
						String download_file_temp, download_file_temp_app;
						if (sysString.length() != 0)
						{
							// 截取<sys></sys>块版本号的开始结束位置
							String serviceVer = sysString.substring(
									sysString.indexOf("<ver>") + 5,
									sysString.indexOf("</ver>"));
							Log.i("info","service ver:" + serviceVer);

							// 发到消息中去处理<sys>块中的版本号
							Message msg = new Message();
							// The text between "<ver>" and "</ver>", where +5 skips the five
							// characters of "<ver>"; it is handed to sysVerhander so the label is
							// set on the main thread.
							msg.obj = serviceVer;
							sysVerhander.sendMessage(msg);

							str = checkfirmwareString.toString();
							// 获取<app></app>块的开始结束位置
							int startapp = checkString.indexOf("<app>");
							int endapp = checkString.indexOf("</app>");
							// 从checkfirmwareString中截取出<app></app>块的内容
							String appString = checkString.substring(startapp,
									endapp);
							Log.i("info","??" + appString);

							if (appString.length() != 0)
							{
								// 截取<app></app>块中ver版本块的开始结束位置
								String serviceAppVer = appString.substring(
										appString.indexOf("<ver>") + 5,
										appString.indexOf("</ver>"));
								Log.i("info","serviceAppVer ver:"
										+ serviceAppVer);

								// 发到appverhandler去处理app的版本还
								Message msgs = new Message();
								// The server app version goes to appVerhander so its label is also
								// set on the main thread.
								msgs.obj = serviceAppVer;
								appVerhander.sendMessage(msgs);

								// 获取<download_server></download_server>标识的开始结束位置
								int startdownload_server = sysString
										.indexOf("<download_server>");
								int enddownload_server = sysString
										.indexOf("</download_server>");
								// 从sysString中获取获取<download_server></download_server>标识块中的内容
								download_server_temp = sysString.substring(
										startdownload_server,
										enddownload_server);
								// 如果<download_server></download_server>标识块长度！=0,则对其进行截串，截出其中的有效内容
								if (download_server_temp.length() != 0)
								{
									// substring(17) drops the 17-character "<download_server>" tag
									// that the slice still starts with, so "<download_server>host"
									// leaves "host".
									download_server = download_server_temp
											.substring(17).trim();
									Log.i("info","download_server:"
											+ download_server);

									if(download_server.length()!=0)
									{
										// 选出download_file标识的开始结束位置
										int startdownload_file = sysString
												.indexOf("<download_file>");
										int enddownload_file = sysString
												.indexOf("</download_file>");

										download_file_temp = sysString.substring(
												startdownload_file,
												enddownload_file).trim();
										Log.e("info","download_file_temp:" + download_file_temp+","+download_file_temp.length());
										if (download_file_temp.length() != 0)
										{
											// 15 is the length of "<download_file>"; the system
											// file path is taken from the sys block.
											filePath_sys = download_file_temp
													.substring(15).trim();
											Log.i("info","download_file_sys:" + filePath_sys+","+filePath_sys.length());
											if(filePath_sys.length()!=0)
											{
												int startdownload_file_app = appString
														.indexOf("<download_file>");
												int enddownload_file_app = appString
														.indexOf("</download_file>");

												download_file_temp_app = appString.substring(
														startdownload_file_app,
														enddownload_file_app)
														.trim();
												if (download_file_temp_app
														.length() != 0)
												{
													// The same 15-character cut on the app block's
													// <download_file> gives the path that updateHandler
													// uses for the app upgrade.
													fillPath_app = download_file_temp_app
															.substring(15)
															.trim();
													Log.i("info","download_file_app:" + fillPath_app);
													if (fillPath_app.length() == 0)
													{
														return;
													}
												}else
												{
													return;
												}
											}else
											{
												return;
											}
										}else
										{
											Log.e("info",".........");
											return;
										}
										
									}else
									{
										return;
									}
									
								}else
								{
									return;
								}

								// 截取sys块中的版本号
								int startver = sysString.indexOf("<ver>");
								int endver = sysString.indexOf("</ver>");
								// The sys and app versions are cut from their blocks again, this
								// time with substring(5) dropping "<ver>".
								String verString = sysString.substring(startver,
										endver).trim();
								if (verString.length() != 0)
								{
									String sysverString = verString.substring(5)
											.trim();

									Log.i("info","sysverString:" + sysverString);
									if (sysverString.length() != 0)
									{
										// 截取app块中的版本号
										int startver_app = appString
												.indexOf("<ver>");
										int endver_app = appString
												.indexOf("</ver>");
										String verString_app = appString
												.substring(startver_app,
														endver_app).trim();
										if (verString_app.length() != 0)
										{
											String appverString = verString_app
													.substring(5).trim();
											Log.i("info","appverString:"
													+ appverString);
											if (appverString.length() != 0)
											{
												String[] temp = LocalSysver
														.split("\\.");
												String LocalsysverEnd = null;
												
												// A fourth part is taken only when the version has
												// at least four parts; otherwise it stays null.
												if(temp.length>3)
												{
													for (int i = 0; i < temp.length; i++)
													{
														System.out
																.println(temp[i]);
														LocalsysverEnd = temp[3];
													}
												}

												Log.i("info","==="
														+ LocalsysverEnd
														+ "---------"
														+ LocalsysverEnd);
												String[] temp1 = sysverString
														.split("\\.");
												String NetSysVer = null;
												if(temp1.length>3)
												{
													for (int i = 0; i < temp1.length; i++)
													{
														System.out
																.println(temp1[i]);
														NetSysVer = temp1[3];
													}
												}
												Log.i("info","NetSysVer:"
														+ NetSysVer);
												
												if (NetSysVer.length() != 0)
												{
													
													// The fourth parts of the server and local versions
													// are parsed to ints, and the numbers are written to
													// the log below.
													int intNetSysVer = Integer
															.parseInt(NetSysVer);
													int intLocalSysVer = Integer
															.parseInt(LocalsysverEnd);
													String NetAppVer = null;
													String[] temp2 = appverString
															.split("\\.");
													if(temp2.length>3)
													{
														for (int i = 0; i < temp2.length; i++)
														{
															System.out
																	.println(temp2[i]);
															NetAppVer = temp2[3];
														}
													}
													

													Log.i("info","NetAppver:"
															+ NetAppVer);

													String LocalAppVerEnd = null;
													String[] temp3 = LocalAppver
															.split("\\.");
													if(temp3.length>3)
													{
														for (int i = 0; i < temp3.length; i++)
														{
															System.out
																	.println(temp3[i]);
															LocalAppVerEnd = temp3[3];
														}

													}
													Log.i("info","LocalAppVerEnd:"
															+ LocalAppVerEnd);
													int intNetAppVer = Integer
															.parseInt(NetAppVer);
													int intLocalAppVer = Integer
															.parseInt(LocalAppVerEnd);

													Log.i("info","intNetSysVer"+intNetSysVer+"--"+"intLocalSysVer"+intLocalSysVer);

												}
											}

											else
											{
												return;
											}
										}
										else
										{
											return;
										}
									}
								}
								else
								{
									return;
								}
							}
							else
							{
								return;
							}
						}
						else
						{
							return;
						}
					}
					else
					{
						return;
					}

				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Started on its own thread by getFirmware; it sends a SOAP 1.1 request with sysver and lan,
	 * then cuts the tags out of the string form of the response.
	 */
	class getFirmwareData implements Runnable
	{
		@Override
		public void run()
		{
			String result = null;
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace,
					getUpdateInfo);
			request.addProperty("sysver", LocalSysver);
			request.addProperty("lan", language);
			envelope.bodyOut = request;
			// dotNet and the MarshalBase64 registration set how ksoap2 serializes the request
			// body.
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try
			{
				// The SOAP action is the namespace followed by the method name.
				httpse.call(serviceNameSpace + getUpdateInfo, envelope);
				if (envelope.getResponse() != null)
				{

					result = envelope.getResponse().toString().trim();
					Log.i("info","-------------result:" + result);
					// 解析返回内容中的版本号
					int verstart = result.indexOf("<ver>") + 5;
					int verend = result.indexOf("</ver>");
					if (verstart <= verend)
					{
						// serverVer is written on this worker thread and read by onClick on the
						// main thread.
						serverVer = result.substring(verstart, verend);
						if (serverVer.trim().length() > 0)
						{
							Message msg = new Message();
							msg.obj = serverVer;
							sysVerhander.sendMessage(msg);
						}

						// 17 skips "<download_server>"; download_server is set only when a version
						// block was found first.
						int serverstart = result.indexOf("<download_server>") + 17;
						int serverend = result.indexOf("</download_server>");
						if (serverstart <= serverend)
						{
							download_server = result.substring(serverstart,
									serverend);
							// 15 skips "<download_file>"; the first <download_file> anywhere in
							// the reply is used.
							int pathstart = result.indexOf("<download_file>") + 15;
							int pathend = result.indexOf("</download_file>");
							if (pathstart <= pathend)
							{
								filePath_sys = result.substring(pathstart,
										pathend);
								Log.i("info","serverVer:" + serverVer
										+ ",serverPath:" + download_server
										+ ",downfilepath:" + filePath_sys);
							}

						}
					}

				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

		}

	}

	private void getFirmware()
	{
		// Called from hander on the main thread; it closes the spinner and moves the network call
		// to a new thread, because Android does not allow network access on the main thread.
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		// getIsH264 needs LocalSysver to have at least three numeric parts here, or this call
		// throws before the thread starts.
		Log.i("info","getFirmware:" + getIsH264());

		new Thread(new getFirmwareData()).start();
	}

	private final static String guid = "{00000000-0000-0000-0000-000000000000}";
	/**
	 * The namespace and getUpdateInfo together form the SOAP action and request name.
	 */
	private static final String serviceNameSpace = "http://127.0.0.1/";
	/**
	 * Endpoint that HttpTransportSE posts the SOAP request to.
	 */
	public final static String ConnectionURL = "http://api.firmware-check.example/2.0/services/Checkfirmware?wsdl";
	private static final String getUpdateInfo = "firmware";
	/**
	 * Null until getFirmwareData parses a version; onClick compares it with LocalSysver.
	 */
	private String serverVer = null;

	private Handler serverHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};

	/**
	 * Main-thread handler: the worker threads pass the server system version in msg.obj, and it is
	 * shown in tv_service_sysver.
	 */
	private Handler sysVerhander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String ver = (String) msg.obj;
			Log.e("info","sys:" + ver);

			tv_service_sysver.setText(ver);
		}
	};

	/**
	 * Shows the server app version passed in msg.obj.
	 */
	private Handler appVerhander = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String vers = (String) msg.obj;
			Log.e("info","app:" + vers);
			tv_service_app.setText(vers);
		}
	};
	
	/**
	 * Any message makes the system badge visible; the message content is ignored.
	 */
	private Handler sysNewHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			sys_new.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Any message makes the app badge visible.
	 */
	private Handler appNewHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			app_new.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Any message shows the "system version is new" toast.
	 */
	private Handler infoHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.others_sysverisnew), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.btn_checkupdate:
			break;
		case R.id.service_sysver_text:
		case R.id.service_sysver:
			// An upgrade is offered only after getFirmwareData has filled both the download server
			// and the system file path; otherwise a failure toast is shown.
			if (download_server != null && download_server.length() != 0
					&& filePath_sys != null && filePath_sys.length() != 0)
			{
				// 接口中返回的版本号与当前系统版本号比较
				// 同的话，则不升级，其它状态下则升级
				if (LocalSysver.equals(serverVer))
				{
					Toast.makeText(
							this,
							getResources().getString(
									R.string.updatefirmware_same_faile),
							Toast.LENGTH_LONG).show();
				}
				else
				{
					// Code 1 makes updateHandler build the confirmation dialog for the system
					// upgrade.
					updateHandler.sendEmptyMessage(1);
				}
			}
			else
			{
				Toast.makeText(this,
						getResources().getString(R.string.updatefirmware_faile),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.service_appver_text:
			
			break;
		}

	}

	/**
	 * Code 1 offers the system upgrade with filePath_sys and type 0, and code 2 offers the app
	 * upgrade with fillPath_app and type 1; neither dialog can be cancelled by back or an outside
	 * tap, and the "no update" button only closes it.
	 */
	private Handler updateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{	
				Log.i("info","did:" + did + "download_server:"
						+ download_server + "filePath_sys:" + filePath_sys);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OthersSettingActivity.this);
				builder.setTitle(R.string.others_alertdialog_title)
						.setCancelable(false)
						.setNegativeButton(R.string.str_noupdate,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{

									}
								})
						.setPositiveButton(R.string.str_update,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										 sys_isnew = false;
										 // Hands did, the server and the file path to the native
										 // layer; the toast that follows only reports that the
										 // upgrade was started.
										 NativeCaller.UpgradeFirmware(did,
										 download_server, filePath_sys,
										 0);
										
										Toast.makeText(
												getApplicationContext(),
												getApplicationContext()
														.getResources()
														.getText(
																R.string.others_updateing),
												Toast.LENGTH_LONG).show();
										 
										 
									}
								}).show();
			}
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OthersSettingActivity.this);
				builder.setTitle(R.string.others_alertdialog_title)
						.setCancelable(false)
						.setNegativeButton(R.string.str_noupdate,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{

									}
								})
						.setPositiveButton(R.string.str_update,
								new android.content.DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										 app_isnew = false;
										 // Same call with the app file path and type 1, followed
										 // by the app-specific progress toast.
										 NativeCaller.UpgradeFirmware(did,
										 download_server, fillPath_app, 1);
										 Toast.makeText(
										 getApplicationContext(),
										 getApplicationContext()
										 .getResources()
										 .getText(R.string.others_updateing_ui),
										 Toast.LENGTH_LONG).show();
										 
									}
								}).show();
				break;
			}
		};

	};
}
