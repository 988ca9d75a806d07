/*
 * Hosts the Unity player as the game's Android screen and serves as the Java side of calls made
 * from Unity, answering through UnityPlayer.UnitySendMessage to the "_ImmortalObjects" object.
 * Lifecycle, input, permission and activity results are passed on to the player and to
 * GCloudAppLifecycle. Payment calls fill Midas requests into one shared UnityMidasPayCallBack.
 * InitMidas creates that object, so it must run first, and each request is then posted to a static
 * handler. Pay-info answers are kept in a static string that Unity reads in slices. QQ Music
 * authorization chains service binding, app jumps and scheme callbacks through onNewIntent into a
 * JSON message for Unity.
 */
package com.tencent.tmgp.qqx5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.gallery.takepiclib.OnPicCropFinishCallBack;
import com.gallery.takepiclib.util.CropPicManager;
import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.gcloud.permissionmanager.PermissionManager;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.qqmusic.third.api.contract.CommonCmd;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tmgp.qqx5.qqmusic.openid.OpenIDHelper;
import com.tencent.tmgp.qqx5.receiver.HeadsetPlugReceiver;
import com.tencent.tmgp.qqx5.util.DGMLogUtil;
import com.tencent.tmgp.qqx5.util.PermissionUtil;
import com.tencent.tmgp.qqx5.xhsshare.XhsShareHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DGMMainActivity extends Activity implements ServiceConnection {
	/**
	 * Message codes for smPayHandler; each one picks which UnityMidasPayCallBack step
	 * handleMessage runs, and unknown codes are ignored.
	 */
	private static final int sInitMidas = 1;
	private static final int sMidasPay = 2;
	private static final int sMidasBuyGoods = 3;
	private static final int sMidasGetInfo = 4;
    /**
     * Values that platform_config.dat may hold; ReadPlatformConfig stores the parsed one in
     * EnvIdentify, and curPackIsTiyanfu compares it with env_experience.
     */
    private static final int env_formal = 1;
    private static final int env_experience = 2;


	/**
	 * Created lazily by the first ClipPicture call; onActivityResult forwards results to it only
	 * once it exists.
	 */
	CropPicManager cropPicManager;

	/**
	 * Shared pay state, replaced by every InitMidas call. GamePay, BuyGoods and GetPayInfo store
	 * their request on whatever instance is current, so InitMidas must run before any of them.
	 */
	UnityMidasPayCallBack sm_paycallback = null;

	/**
	 * Cache of the last system-property reads; each getter re-reads its property and overwrites
	 * the value, falling back to an empty string on failure.
	 */
	private static String m_gamematrix_user_ip = "";
	private static String m_gamematrix_user_location = "";
	/**
	 * Stays env_formal unless ReadPlatformConfig parses the asset successfully.
	 */
	private static int EnvIdentify = env_formal;

	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * initializes this class. Pay calls arriving from Unity are posted here, and the Midas steps
	 * then run on that looper. Every message sent in this class carries sm_paycallback as msg.obj.
	 */
	static private Handler smPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			DGMLogUtil.WriteLogToSDCard("DGMMainActivity.handleMessage start");
			UnityMidasPayCallBack pay_obj = (UnityMidasPayCallBack) msg.obj;
			switch (msg.what) {
			case sInitMidas:
				pay_obj._initMidas();
				break;
			case sMidasPay:
				pay_obj._launchPay();
				break;
			case sMidasBuyGoods:
				pay_obj._BuyGoods();
				break;
			case sMidasGetInfo:
				pay_obj._GetInfo();
				break;
			default:
				break;
			}
			DGMLogUtil.WriteLogToSDCard("DGMMainActivity.handleMessage end");
		}
	};

	protected UnityPlayer mUnityPlayer;

	private final int PermissionRequestCode = 100;

	/**
	 * Set from the binder in onServiceConnected; stays null until the QQ Music service is bound.
	 */
	private IQQMusicApi qqmusicApi = null;
	private boolean qq_music_verify = false;
	/**
	 * True from onServiceConnected until onServiceDisconnected; decides whether QQmusicAuth binds
	 * again and whether onDestroy unbinds.
	 */
	private boolean isBindQQMusicService = false;
	/**
	 * Counts retries in tryBindQQMusicApiServiceRecursively; QQmusicAuth resets it to zero before
	 * each fresh attempt.
	 */
	private int qq_music_try_bind_count = 0;
	private boolean isFirstLogin = false;

	private HeadsetPlugReceiver m_headsetPlugReceiver;

    /**
     * Reads the whole platform_config.dat asset as UTF-8 text and parses it as an integer, so the
     * text must be digits only. "2" selects env_experience. With "2\n" parseInt throws, and with a
     * missing asset open throws. Either way the catch prints the stack trace and EnvIdentify keeps
     * env_formal.
     */
    private void ReadPlatformConfig() {
        InputStream in = null;
        try {
            in = this.getAssets().open("platform_config.dat");
            int len = in.available();
            if (len > 0) {
                byte[] buffer = new byte[len];
                in.read(buffer);
                String identify = new String(buffer,"utf8");
                EnvIdentify = Integer.parseInt(identify);
                Log.i("qqx5", "ReadPlatformConfig succ:envIdentify:" + EnvIdentify);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including parse failures.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Loads a native library through PluginUtils.loadLibrary, looked up by reflection so this
	 * class has no compile-time link to it. If the lookup or the call throws, it falls back to
	 * System.loadLibrary with the same name.
	 */
	static public void loadPluginByReflection(String pluginName) {
		if(true){
			try {
				Class libraryClass = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
				Method method = libraryClass.getDeclaredMethod("loadLibrary",new Class[] { String.class });
				method.invoke(libraryClass, pluginName);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					System.loadLibrary(pluginName);
				} catch (Exception e2) {
					e2.printStackTrace();

				}
			}
		}
	}
	
	static {
		// Runs once when the class is initialized, before any instance exists, so the native
		// plugins are in place before onCreate builds the Unity player and registers the GCloud
		// observers. Each load is wrapped in start and end log lines, so a hang or crash can be
		// placed between them.
		DGMLogUtil.WriteLogToSDCard("loadlibrary [PluginCrosCurl] start");
		loadPluginByReflection("PluginCrosCurl");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [PluginCrosCurl] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [TDataMaster] start");
		loadPluginByReflection("TDataMaster");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [TDataMaster] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [GPixUI] start");
		loadPluginByReflection("GPixUI");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [GPixUI] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [GPM] start");
		loadPluginByReflection("GPM");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [GPM] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [HttpDnsPlugin] start");
		loadPluginByReflection("HttpDnsPlugin");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [HttpDnsPlugin] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [MSDKPIXCore] start");
		loadPluginByReflection("MSDKPIXCore");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [MSDKPIXCore] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [gcloud] start");
		loadPluginByReflection("gcloud");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [gcloud] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [tersafe] start");
		loadPluginByReflection("tersafe");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [tersafe] end");

		DGMLogUtil.WriteLogToSDCard("loadlibrary [tgpa] start");
		loadPluginByReflection("tgpa");
		DGMLogUtil.WriteLogToSDCard("loadlibrary [tgpa] end");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start");
        ReadPlatformConfig();
		// requestWindowFeature has to be called before any content is added, so it precedes
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 2");
		super.onCreate(savedInstanceState);
		
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 3");

		// The window surface and the RGBX_8888 pixel format are set before the UnityPlayer view is
		// created and attached.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The UnityPlayer view is the whole content and takes focus so key events reach it.
		// CAndroidCenter and XhsShareHelper receive this activity only after the player exists.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		CAndroidCenter.SetActivity(this);
		XhsShareHelper.InitHelper(this);
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 4");
		
		// Forwards the launch URI's query to Unity before the GCloud plugins are started.
		readUrlRequest();


		// Observers are registered by class name before GCloudAppLifecycle.onCreate below, so they
		// receive this first onCreate and every later lifecycle callback forwarded from this
		// class.
		GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
		GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.itop.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");

        GCloudSDKRequestDynamicPermissions();

		GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

		// 关闭信鸽的应用拉活开关
		XGPushConfig.enablePullUpOtherApp(this, false);
		
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 5");
		isFirstLogin = true;
		NativeAssetLoader.InitAssetManager(getAssets());

		// Results for PermissionManager arrive later through onRequestPermissionsResult, so it is
		// initialized here first.
		PermissionManager.Instance.Init(this);
		
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate start 6");
		// Instance is set only near the end of onCreate, so static callers see null until then.
		Instance = this;
		
		// Everything registered here is unregistered in onDestroy.
		registerHeadsetPlugReceiver();
		
		SetTbsForceSysWebView();
		
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onCreate end");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GCloudAppLifecycle.Instance.onStart();
	}

	
	/**
	 * Routes through RequestPermission with this activity and request code 100; the answers come
	 * back in onRequestPermissionsResult.
	 */
	private void GCloudSDKRequestDynamicPermissions(){
		RequestPermission(this, new ArrayList<>(), PermissionRequestCode);
	}
	
	/**
	 * Skips null entries and permissions already granted, and shows the system request only when
	 * at least one remains. A null activity or list returns without doing anything. For example,
	 * [android.permission.CAMERA, null, android.permission.READ_PHONE_STATE] with the camera
	 * already granted requests only READ_PHONE_STATE.
	 */
	private void RequestPermission(Activity activity, List<String> permiArray,int requestCode) {
		
        if (activity == null || permiArray == null) {
            return;
        }
        List<String> tspermiArray = new ArrayList<>();
        for (int i = 0; i < permiArray.size(); ++i) {
            String one = permiArray.get(i);
            if (one == null) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), one) != PackageManager.PERMISSION_GRANTED) {
                tspermiArray.add(one);
            }
        }
        if (tspermiArray.size() > 0) {
            ActivityCompat.requestPermissions(activity, tspermiArray.toArray(new String[tspermiArray.size()]), requestCode);
        }
	}
	
	/**
	 * getQuery returns the raw text after the '?', or null when there is none; Unity receives it
	 * as is under TestHttpReq.
	 */
	private void readUrlRequest() {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.readUrlRequest start");
		Intent cur_intent = getIntent();
		Uri uri = cur_intent.getData();

		if (uri != null) {
			UnityPlayer.UnitySendMessage("_ImmortalObjects", "TestHttpReq", uri.getQuery());
		}
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.readUrlRequest end");
	}
	
	/**
	 * One HeadsetPlugReceiver instance is registered twice, once for wired headset plugs and once
	 * for Bluetooth headset connection changes. The single unregisterReceiver call in onDestroy
	 * removes both registrations.
	 */
	private void registerHeadsetPlugReceiver(){
		m_headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		this.registerReceiver(m_headsetPlugReceiver, intentFilter);
		
		IntentFilter filterBluetooth = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		this.registerReceiver(m_headsetPlugReceiver, filterBluetooth);
	}
	
	
	@Override
	protected void onDestroy() {
		
		// Teardown order: receiver, Unity player, CAndroidCenter, then the framework and GCloud.
		// The QQ Music binding is released last.
		if(null != m_headsetPlugReceiver){
			unregisterReceiver(m_headsetPlugReceiver);
			m_headsetPlugReceiver = null;
		}

        mUnityPlayer.quit();
		CAndroidCenter.OnDestory();

		super.onDestroy();
		GCloudAppLifecycle.Instance.onDestroy();

		// onServiceDisconnected already unbinds and clears the flag, so this runs only while the
		// service is still connected.
		if (isBindQQMusicService) {
			unbindService(this);
		}
	}

	// Pause Unity
	@Override
	protected void onPause() {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onPause begin");
        // Unity pauses after the framework's onPause, and GCloud is told after Unity.
        super.onPause();
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onPause start 1");
		mUnityPlayer.pause();

		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onPause start 2");
		GCloudAppLifecycle.Instance.onPause();
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onPause end");
	}

	@Override
	protected void onStop() {
		super.onStop();
		GCloudAppLifecycle.Instance.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GCloudAppLifecycle.Instance.onRestart();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start");
        // Resume runs in the opposite order from onPause: framework, GCloud, then Unity. The notch
        // data is refreshed on every resume.
        super.onResume();
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start 2");
		GCloudAppLifecycle.Instance.onResume();

		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start 3");
		mUnityPlayer.resume();

		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume start 4");
		CNotchInScreen.initnotch(getApplicationContext());
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.onResume end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Results go to GCloud first and then to the crop manager, if ClipPicture has created one.
		// The crop manager is handed every request code, not only its own.
		GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
		if (cropPicManager != null) {
			cropPicManager.onActivityResult(requestCode, resultCode, data);
		}



	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results go to both GCloud and PermissionManager. Unity is only told that a permission
		// dialog closed, with fixed text rather than the grant results.
		GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnAndroidJumpPermissionDlg", "on request permission");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		
		// getRealSize gives the full display size including system bars. It is sent as
		// "width_height", for example "2400_1080" on a landscape screen.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getRealSize(point);
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnScreenResolutionChanged", point.x + "_" + point.y);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events skip normal dispatch. Down and up events take the usual path
		// and end in onKeyDown and onKeyUp, which also hand them to Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// CAndroidCenter sees every touch first; normal view dispatch then runs whatever it does.
		CAndroidCenter.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		Log.d("qqx5", "DGMMainActivity.onNewIntent");
        // Scheme callbacks for QQ Music login and verification arrive as new intents and are
        // parsed by getSchemeInfos after GCloud has seen them.
        GCloudAppLifecycle.Instance.onNewIntent(intent);


        getSchemeInfos(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public void SetTbsSDKSN(String sn) {
		Log.i("H3D", "SetTbsSDKSN=====:" + sn);
		Bundle sndata = new Bundle();
		sndata.putString("serial", sn);
		QbSdk.setUserID(this, sndata);
	}
	
	/**
	 * Called at the end of onCreate.
	 */
	public void SetTbsForceSysWebView(){
		Log.i("H3D", "SetTbsForceSysWebView ------------");
		QbSdk.forceSysWebView();
	}

	/**
	 * Set in onCreate; gives static code a handle to the running activity.
	 */
	public static DGMMainActivity Instance;

	/**
	 * Builds the initial Midas request from the login data and stores it, with env and the log
	 * flag, on a new UnityMidasPayCallBack. It then posts sInitMidas so _initMidas runs on the
	 * handler's looper. Each call replaces sm_paycallback, so later pay calls use the newest
	 * instance.
	 */
	public void InitMidas(String env, String log, String offerid, String openid, String openkey, String sessionid, String sessiontype, String pf, String pfkey) {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.InitMidas start");
		Log.i("H3DMIDAS", "GamePay called");
		Log.d("H3DMIDAS", "log:" + log);
		Log.d("H3DMIDAS", "env:" + env);
		Log.d("H3DMIDAS", "offerid:" + offerid);
		Log.d("H3DMIDAS", "openid:" + openid);
		// openkey and pfkey are masked in the log; the other fields are written in clear.
		Log.d("H3DMIDAS", "openkey:***");
		Log.d("H3DMIDAS", "sessionid:" + sessionid);
		Log.d("H3DMIDAS", "sessiontype:" + sessiontype);
		Log.d("H3DMIDAS", "pf:" + pf);
		Log.d("H3DMIDAS", "pfKey:***");

		// Logging is off only for the exact text "false". "False", "0", an empty string or null
		// all give true.
		Boolean flag = "false".equals(log) ? false : true;

		// zoneId is left unset in this request; the other identity fields are copied as given.
		APMidasBaseRequest initRequest = new APMidasGameRequest();
		initRequest.offerId = offerid;
		initRequest.openId = openid;
		initRequest.openKey = openkey;
		initRequest.sessionId = sessionid;
		initRequest.sessionType = sessiontype;
		initRequest.pf = pf;
		initRequest.pfKey = pfkey;

		sm_paycallback = new UnityMidasPayCallBack();
		sm_paycallback.SetInitReq(env, flag, initRequest);
		Log.i("H3DMIDAS", "InitMidas called");

		Message m = new Message();
		m.what = sInitMidas;
		m.obj = sm_paycallback;
		smPayHandler.sendMessage(m);

		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.InitMidas end");
	}


	/**
	 * Fills a game-currency request with cny as saveValue and the "common" account type, attaches
	 * it to the shared callback and posts sMidasPay. The request is dispatched by the handler, so
	 * this returns as soon as the message is queued.
	 */
	public void GamePay(String offerid, String openid, String openkey, String sessionid, String sessiontype,
						String zoneid, String pf, String pfKey, String cny		
	) {
		Log.d("midas", "GamePay");
		APMidasGameRequest gameRequest = new APMidasGameRequest();


		gameRequest.offerId = offerid;
		gameRequest.openId = openid;
		gameRequest.openKey = openkey;
		gameRequest.sessionId = sessionid;
		gameRequest.sessionType = sessiontype;
		gameRequest.zoneId = zoneid;
		gameRequest.pf = pf;
		gameRequest.pfKey = pfKey;
		gameRequest.acctType = "common";
		gameRequest.saveValue = cny;
		gameRequest.isCanChange = false;
		gameRequest.reserv = "enableScanPay=1";

		Log.i("H3DMIDAS", "GamePay called");
		Log.d("H3DMIDAS", "offerId:" + gameRequest.offerId);
		Log.d("H3DMIDAS", "openId:" + gameRequest.openId);
		Log.d("H3DMIDAS", "openKey:***");
		Log.d("H3DMIDAS", "sessionId:" + gameRequest.sessionId);
		Log.d("H3DMIDAS", "sessionType:" + gameRequest.sessionType);
		Log.d("H3DMIDAS", "zoneid:" + gameRequest.zoneId);
		Log.d("H3DMIDAS", "pf:" + gameRequest.pf);
		Log.d("H3DMIDAS", "pfKey:***");
		Log.d("H3DMIDAS", "saveValue:" + gameRequest.saveValue);
		Log.d("H3DMIDAS", "reserv:" + gameRequest.reserv);

		sm_paycallback.SetPayReq(gameRequest);

		Message m = new Message();
		m.what = sMidasPay;
		m.obj = sm_paycallback;
		smPayHandler.sendMessage(m);
	}
	
	public void BuyGoods(String offerid, String openid, String openkey, String sessionid, String sessiontype,
						String zoneid, String pf, String pfKey, String cny, String prodcutId, String goodsTokenUrl
	) {
		Log.d("midas", "buygoods");
		APMidasGoodsRequest goodsRequest = new APMidasGoodsRequest();


		goodsRequest.offerId = offerid;
		goodsRequest.openId = openid;
		goodsRequest.openKey = openkey;
		goodsRequest.sessionId = sessionid;
		goodsRequest.sessionType = sessiontype;
		goodsRequest.zoneId = zoneid;
		goodsRequest.pf = pf;
		goodsRequest.pfKey = pfKey;
		goodsRequest.acctType = "common";
		goodsRequest.isCanChange = false;
		goodsRequest.tokenType = 1;
		goodsRequest.mallType = 0;
		goodsRequest.prodcutId = prodcutId;
		goodsRequest.goodsTokenUrl = goodsTokenUrl;
		goodsRequest.reserv = "enableScanPay=1";

		Log.i("H3DMIDAS", "GamePay called");
		Log.d("H3DMIDAS", "offerId:" + goodsRequest.offerId);
		Log.d("H3DMIDAS", "openId:" + goodsRequest.openId);
		Log.d("H3DMIDAS", "openKey:***");
		Log.d("H3DMIDAS", "sessionId:" + goodsRequest.sessionId);
		Log.d("H3DMIDAS", "sessionType:" + goodsRequest.sessionType);
		Log.d("H3DMIDAS", "zoneid:" + goodsRequest.zoneId);
		Log.d("H3DMIDAS", "pf:" + goodsRequest.pf);
		Log.d("H3DMIDAS", "pfKey:***");
		Log.d("H3DMIDAS", "saveValue:" + goodsRequest.saveValue);
		Log.d("H3DMIDAS", "productId:" + goodsRequest.prodcutId);
		Log.d("H3DMIDAS", "token_url:" + goodsRequest.goodsTokenUrl);
		Log.d("H3DMIDAS", "reserv:" + goodsRequest.reserv);

		sm_paycallback.SetBuyGoodsReq(goodsRequest);

		Message m = new Message();
		m.what = sMidasBuyGoods;
		m.obj = sm_paycallback;
		smPayHandler.sendMessage(m);
	}
	
	/**
	 * Builds a query request, clears the previous answer, stores save_type with the request and
	 * posts sMidasGetInfo. The answer arrives later through NoticeGetInfoResult.
	 */
	public void GetPayInfo(String offerid, String openid, String openkey, String sessionid, String sessiontype,
			String zoneid, String pf, String pfKey, String save_value, String save_type
) {

		Log.d("midas", "getPayInfo");
		APMidasBaseRequest infoRequest = new APMidasGameRequest();

		infoRequest.offerId = offerid;
		infoRequest.openId = openid;
		infoRequest.openKey = openkey;
		infoRequest.sessionId = sessionid;
		infoRequest.sessionType = sessiontype;
		infoRequest.zoneId = zoneid;
		infoRequest.pf = pf;
		infoRequest.pfKey = pfKey;
		infoRequest.acctType = "common";
		infoRequest.saveValue = save_value;
		infoRequest.isCanChange = false;

		Log.i("H3DMIDAS", "GamePay called");
		Log.d("H3DMIDAS", "offerId:" + infoRequest.offerId);
		Log.d("H3DMIDAS", "openId:" + infoRequest.openId);
		Log.d("H3DMIDAS", "openKey:***");
		Log.d("H3DMIDAS", "sessionId:" + infoRequest.sessionId);
		Log.d("H3DMIDAS", "sessionType:" + infoRequest.sessionType);
		Log.d("H3DMIDAS", "zoneid:" + infoRequest.zoneId);
		Log.d("H3DMIDAS", "pf:" + infoRequest.pf);
		Log.d("H3DMIDAS", "pfKey:***");
		Log.d("H3DMIDAS", "saveValue:" + infoRequest.saveValue);

		// 先把上次的数据清除再说，不然如果上次有数据，但是本次没查询取操作，数据就不会清。
		m_str_getinfo_result = "";

		sm_paycallback.SetGetInfoReq(save_type, infoRequest);

		Message m = new Message();
		m.what = sMidasGetInfo;
		m.obj = sm_paycallback;
		smPayHandler.sendMessage(m);
	}
	
	public String MidasPluginVersion() {
		Log.d("H3DMIDAS", "MidasPluginVersion");

		return APMidasPayAPI.getMidasPluginVersion();
	}
	
	public String MidasCoreVersion() {
		Log.d("H3DMIDAS", "MidasCoreVersion");
		return APMidasPayAPI.getMidasCoreVersion(this);
	}
	
	/**
	 * These static methods let other Java code raise events in Unity without a reference to the
	 * activity.
	 */
	public static void NeedLogin(String src) {
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "NeedLogin", src);
		Log.d("H3DMIDAS", "need login"+ src);
	}


	public static void UpdateHeadSetState(String state){
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "UpdateHeadSetState", state);
	}
	
	public static void PayResult(String result) {
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "PayResult", result);
		Log.d("H3DMIDAS", "pay result"+ result);
	}
	
	/**
	 * Holds the last pay-info answer: GetPayInfo empties it, NoticeGetInfoResult fills it, and
	 * GetPayInfoResult hands it out in slices.
	 */
	static private String m_str_getinfo_result = "";

	/**
	 * Returns at most length characters starting at begin_pos, clamped at the end of the text.
	 * With a 5000-character answer, (0, 2000) gives characters 0 to 1999, (4000, 2000) clamps
	 * end_pos to 5000 and returns 1000 characters, and (5000, 2000) returns an empty string.
	 */
	public String GetPayInfoResult(int begin_pos, int length) {

		int len_nLength = m_str_getinfo_result.length();
		// 开始所取的位置已经越界,则返回空值
		if (begin_pos >= len_nLength) {
			return "";
		}

		String strValue;
		int end_pos = begin_pos + length;
		// 取最后一段剩下的值
		if (end_pos > len_nLength) {
			end_pos = len_nLength;
		}
		strValue = m_str_getinfo_result.substring(begin_pos, end_pos);
		Log.d("H3DMIDAS", " GetValue:" + strValue);
		return strValue;
	}
	
	// 查询结果写回到这里
	public static void NoticeGetInfoResult(String result) {
		// Unity receives only the length and then fetches the text in pieces through
		// GetPayInfoResult, so the whole answer never passes through one UnitySendMessage call.
		m_str_getinfo_result = result;

		PrintGetPayInfoMessage(m_str_getinfo_result);
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "NoticeGetInfoResultCallBack", String.valueOf(m_str_getinfo_result.length()));
		Log.d("H3DMIDAS", "pay result"+ m_str_getinfo_result);
	}

	/**
	 * Writes the text to the log in pieces of at most 2000 characters to keep each log line short.
	 * A 4500-character answer gives the pieces 0–2000, 2000–4000 and 4000–4500. An empty one logs
	 * only the begin and end lines.
	 */
	private static void PrintGetPayInfoMessage(String result) {

		int nMaxLogLength = 2000;
		int nLength = result.length();
		int nBeginPos = 0;
		int nEndPos = 0;
		Log.d("H3DMIDAS", "PrintfGetPayInfoMessage begin "
				+ "max_length: " + String.valueOf(nLength));
		while (nBeginPos < nLength) {
			nEndPos = nBeginPos + nMaxLogLength;
			if (nEndPos < nLength) {
				Log.d("H3DMIDAS", result.substring(nBeginPos, nEndPos));
			} else {
				Log.d("H3DMIDAS", result.substring(nBeginPos, nLength));
				nEndPos = nLength;
			}
			nBeginPos = nEndPos;
		}

		Log.d("H3DMIDAS", "PrintfGetPayInfoMessage end");
	}

	/**
	 * The manager is created once, with the path from the first call, and reused afterward; paths
	 * from later calls are not passed to it. Unity gets OnPicClipOver with whatever path the crop
	 * callback delivers, even null or empty.
	 */
	public void ClipPicture(String path) {
		if (cropPicManager == null) {
			cropPicManager = new CropPicManager(
					new OnPicCropFinishCallBack() {
						@Override
						public void onPicCropOver(String f) {
							// The existence check only prints to stderr; Unity is notified whether
							// or not the file exists.
							if (f != null && !f.isEmpty()) {
								// 是否文件存在
								File crop_file = new File(f);
								System.err.println("crop_file____file is exits:" + crop_file.exists());
							}
							UnityPlayer.UnitySendMessage("_ImmortalObjects",
									"OnPicClipOver", f);
						}
					}, path);
		}
		cropPicManager.startRequestPicture(this);
	}

	/**
	 * Tests camera access by opening and releasing the default camera. Any exception, such as a
	 * denied permission or a camera held elsewhere, gives false. If Camera.open returns null
	 * because there is no back camera, release throws and the result is also false.
	 */
	public boolean isCameraAuth() {
		try {
			Camera cam = Camera.open();
			cam.release();
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * A wired headset returns true at once; otherwise the Bluetooth headset profile is checked. On
	 * a device without Bluetooth getDefaultAdapter returns null, the call throws, and the catch
	 * returns false.
	 */
	public boolean RefreshHeadSetState(){
		try{
			AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(audioManager.isWiredHeadsetOn()){
				return true;
			}

			if(BluetoothProfile.STATE_CONNECTED  == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET))
			{
				return true;
			}
		}catch (Exception e){
			return false;
		}
		return false;
	}
	
	/**
	 * Turns the action string into an implicit intent, as ShowJumpToLocationDialog does with
	 * android.settings.LOCATION_SOURCE_SETTINGS.
	 */
	public void ShowJumpDialog(String title, String content, String cfrm_txt, String cnl_txt, String jump_page)
	{
		Intent intent = new Intent(jump_page); 
		ShowJumpDialog(title, content, cfrm_txt, cnl_txt, intent);
	}

	private void ShowJumpDialog(final String title, final String content, final String cfrm_txt, final String cnl_txt, final Intent jump_page) {
		// Callers may be on Unity's thread, so the dialog is built on the UI thread. Confirm
		// starts the intent and cancel only dismisses; Unity gets no message either way.
		runOnUiThread(new Runnable() {
			public void run() {
				System.out.println("[yxm] ShowJumpDialog start");
				AlertDialog.Builder builder = new AlertDialog.Builder(DGMMainActivity.this);
				builder.setTitle(title).setMessage(content)
				.setPositiveButton(cfrm_txt, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DGMMainActivity.this.startActivity(jump_page);
					}
				})
				.setNegativeButton(cnl_txt, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				builder.show();
				System.out.println("[yxm] ShowJumpDialog end");
			}
		});
	}

	/**
	 * The dialog cannot be closed with the back key. Confirm opens the permission settings through
	 * JumpPermissionManagement and sends Unity the title plus "_1"; refuse sends the title plus
	 * "_0". For the title "camera", Unity receives "camera_1" or "camera_0", which tells dialogs
	 * apart by their title.
	 */
	public  void ShowJumpToPermissionDialog(final String title, final String content, final String confirm_str, final String refuse_str) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(DGMMainActivity.this);
				builder.setTitle(title).setMessage(content)
				.setPositiveButton(confirm_str, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						JumpPermissionManagement.GoToSetting(DGMMainActivity.this);
						UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnAndroidJumpPermissionDlg", title + "_1");

					}
				}).setNegativeButton(refuse_str, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						UnityPlayer.UnitySendMessage("_ImmortalObjects", "OnAndroidJumpPermissionDlg", title + "_0");
					}
				});
				//禁止返回
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	public  void ShowJumpToLocationDialog(final String title, final String content, final String cfrm_txt, final String cnl_txt) {
		ShowJumpDialog(title, content, cfrm_txt, cnl_txt, "android.settings.LOCATION_SOURCE_SETTINGS");
	}

	/**
	 * True when either the GPS or the network provider is on, so network-only location also counts
	 * as open.
	 */
	public final boolean CheckGpsOpen() {
		LocationManager alm = (LocationManager) this.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		boolean isGps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetwork = alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isGps || isNetwork;
	}

	public final int GetAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String GetAndroidManuFacturer() {

		return Build.MANUFACTURER;
	}

	/**
	 * From API 23 runtime permissions are checked with ActivityCompat. Below that, permissions are
	 * granted at install time, so checkCallingOrSelfPermission reports what the manifest declares.
	 */
	public final boolean CheckPermission(String pms) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ActivityCompat.checkSelfPermission(this, pms) == PackageManager.PERMISSION_GRANTED;
		} else {
			return checkCallingOrSelfPermission(pms) == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Either fine or coarse location is enough.
	 */
	public final boolean CheckGpsPermission() {
		return CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION) || CheckPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public final boolean CheckCameraPermission() {
		return CheckPermission(Manifest.permission.CAMERA);
	}

	public final boolean CheckPhotoPermission() {
		return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

	}
	
	/**
	 * Needs both write and read storage. Like the other Check methods here, it only checks and
	 * never shows a request dialog.
	 */
	public final boolean CheckSdCardPermissionNotRequest(){
		return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	
	public final boolean CheckPhonePermissionNotRequest(){
		return CheckPermission(Manifest.permission.READ_PHONE_STATE);
	}

	public static void SendJsonToUnity(String method, String json) {
		UnityPlayer.UnitySendMessage("_ImmortalObjects", method, json);
	}

	/**
	 * Manufacturer and package are only logged; every device goes to the general settings screen.
	 */
	public void JumpToAppSetPage() {
		Log.d("H3d_JumpToAppSetPage", "------- get mobile manufacturer" + Build.MANUFACTURER);
		Log.d("H3d_JumpToAppSetPage", "------- get package_name" + this.getApplicationContext().getPackageName());

		Goto_DefaultSysSetting_Page();
	}

	/**
	 * Lowercases the name and tests substrings in the order written. The first match picks a
	 * vendor page; no match opens general settings. "Model Z" becomes "model z", matches no key
	 * and lands on Goto_DefaultSysSetting_Page.
	 */
	public void GotoSetPageByMobileName(String mobile_name) {

		String _mobile_name = mobile_name.toLowerCase();
		if (_mobile_name.indexOf("xiaomi") != -1) // 小米
		{
			Goto_XiaoMi_SetPage();
		} else if (_mobile_name.indexOf("huawei") != -1) // 华为
		{
			Goto_Huawei_SetPage();
		} else if (_mobile_name.indexOf("meizu") != -1) // 魅族
		{
			Goto_Meizu_SetPage();
		} else if (_mobile_name.indexOf("sony") != -1) // 索尼
		{
			Goto_Sony_SetPage();
		} else if (_mobile_name.indexOf("vivo") != -1) // Vivo
		{
			Goto_Oppo_SetPage();
		} else if (_mobile_name.indexOf("oppo") != -1) // Oppo
		{
			Goto_Oppo_SetPage();
		} else if (_mobile_name.indexOf("lemobile") != -1) // 乐视
		{
			Goto_LeMobile_SetPage();
		}else { // 其它手机
			Goto_DefaultSysSetting_Page();
		}
	}

	/**
	 * Each vendor page is an explicit component in that vendor's system app, with this package
	 * name as an extra. Where the component does not exist, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	public void Goto_Huawei_SetPage() {
		Intent intent = new Intent();
		Context context = this.getApplicationContext();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("packageName", context.getPackageName());
		intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
		this.startActivity(intent);
	}

	public void Goto_Meizu_SetPage() {
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		Context context = this.getApplicationContext();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", context.getPackageName());
		this.startActivity(intent);
	}

	public void Goto_XiaoMi_SetPage() {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		Context context = this.getApplicationContext();
		intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
		intent.putExtra("extra_pkgname", context.getPackageName());
		this.startActivity(intent);
	}

	public void Goto_Sony_SetPage() {
		Intent intent = new Intent();
		Context context = this.getApplicationContext();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("packageName", context.getPackageName());
		intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
		this.startActivity(intent);
	}

	public void Goto_Oppo_SetPage() {
		Intent intent = new Intent();
		Context context = this.getApplicationContext();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("packageName", context.getPackageName());
		intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
		this.startActivity(intent);
	}

	public void Goto_LG_SetPage() {
		Intent intent = new Intent("android.intent.action.MAIN");
		Context context = this.getApplicationContext();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("packageName", context.getPackageName());
		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
		this.startActivity(intent);
	}
	
	public void Goto_LeMobile_SetPage() {
		Intent intent = new Intent();
		Context context = this.getApplicationContext();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("packageName", context.getPackageName());
		intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
		this.startActivity(intent);
	}

	/**
	 * Uses the public Settings.ACTION_SETTINGS action instead of a vendor component.
	 */
	public void Goto_DefaultSysSetting_Page() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		this.startActivity(intent);
	}

	/***
	 * 是否拥有sd卡权限
	 */
	public boolean CheckSdCardPermission() {
		return PermissionUtil.CheckSDCardPermission(this);
	}
	
	/***
	 * 是否拥有提示访问手机硬件权限
	 */
	public boolean CheckPhonePermission() {
		return PermissionUtil.CheckPhonePermission(this);
	}

	public void startTransparentActivity() {
		Intent intent = new Intent(this, TransparentActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Second step of QQ Music authorization, reached when the verify callback reports ret "0".
	 * Sends an encrypted timestamp to the bound service's requestAuth and handles the reply on the
	 * binder callback. Code 7 asks the user to log in again, code 0 carries an encrypted reply
	 * that is decrypted and checked, and other codes are ignored. qqmusicApi must already be bound
	 * when this runs.
	 */
	private void StartQQAIDLAuth() {
		Log.d("qqx5", "StartQQAIDLAuth start");
		String md5_pub_key = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
        Bundle request_bundle = new Bundle();
		request_bundle.putString("encryptString",md5_pub_key);

		try {
			qqmusicApi.executeAsync("requestAuth", request_bundle, new IQQMusicApiCallback.Stub() {

				@Override
				public void onReturn(Bundle bundle) throws RemoteException {
					Log.d("qqx5", "StartQQAIDLAuth  onReturn");

					int code = bundle.getInt("code");
					Log.d("qqx5", "StartQQAIDLAuth  onReturn code:" + code);

					if(code == 7){
						Log.d("qqx5", "commonOpen: CommonCmd.loginQQMusic 请求用户登录");
						LoginQQmusic();

					}else if(code == 0) {
						// The reply is decrypted, parsed as JSON and accepted only when sign and
						// nonce pass checkQMSign; only then are openId, openToken and expireTime
						// read and passed on. A missing key throws JSONException, which is caught
						// and leaves qqm_verify_ret false.
						String encrypt_str = bundle.getString("encryptString");
						//拿到另一份授权码 去做校验和获取openId、openToken
						boolean qqm_verify_ret = false;

						String qqm_decrypt_str = OpenIDHelper.decryptQQMEncryptString(encrypt_str);
						if (qqm_decrypt_str != null) {
							Log.d("qqx5", "StartQQAIDLAuth  onReturn qmDecryptString received");
							JSONObject qqm_json_object = null;
							JSONTokener jsonParser = new JSONTokener(qqm_decrypt_str);
							try {
								qqm_json_object = (JSONObject) jsonParser.nextValue();

								String qqm_sign = qqm_json_object.getString("sign");
								String qqm_nonce = qqm_json_object.getString("nonce");
								boolean sign_ret = OpenIDHelper.checkQMSign(qqm_sign,qqm_nonce);
								if (sign_ret) {
									qqm_verify_ret = true;
									String openId = qqm_json_object.getString("openId");
									String openToken = qqm_json_object.getString("openToken");
									String expireTime = qqm_json_object.getString("expireTime");

									Log.d("qqx5", "授权成功 票据：openId:" + openId);
									QQMusicAuthSuccess(openId, openToken, expireTime);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (!qqm_verify_ret) {
							Log.d("qqx5", "授权失败");
						}

					}

				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Packs the three values into a JSON object for Unity's QQMusicAuth handler. String.valueOf
	 * turns a null value into the text "null" rather than dropping the key.
	 */
	public void QQMusicAuthSuccess(String openId, String openToken, String expireTime){
		Log.d("qqx5", "DGMMainActivity.QQMusicAuthSuccess end! extraData:");
		JSONObject qqmusic_auth_result_json = new JSONObject();
		try
		{
			qqmusic_auth_result_json.put("openID", String.valueOf(openId));
			qqmusic_auth_result_json.put("openToken", String.valueOf(openToken));
			qqmusic_auth_result_json.put("expireTime", String.valueOf(expireTime));
		}catch(JSONException e){
			Log.d("qqx5", "DGMMainActivity QQMusicAuthSuccess json error:" + e.toString());
		}
		Log.d("qqx5", "DGMMainActivity QQMusicAuthSuccess json ready");
		UnityPlayer.UnitySendMessage("_ImmortalObjects", "QQMusicAuth", qqmusic_auth_result_json.toString());
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Marks the service as bound, wraps the binder as IQQMusicApi and continues with the "hi"
		// handshake. Binding attempts started by QQmusicAuth finish here.
		Log.d("qqx5","onServiceConnected bind成功");
		isBindQQMusicService = true;
		qqmusicApi = IQQMusicApi.Stub.asInterface(service);

		sayHiAndInitData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The binding outlives the service's process: let it go, so onDestroy has nothing left
		// and the next QQmusicAuth binds anew.
		if (isBindQQMusicService) {
			unbindService(this);
		}
		isBindQQMusicService = false;
	}

	@Override
	public void onBindingDied(ComponentName name) {
	}

	@Override
	public void onNullBinding(ComponentName name) {
	}

	private final void startQQMusicProcess() {
		Log.d("qqx5","startQQMusicProcess: ");
		CommonCmd.startQQMusicProcess(this, getPackageName());
	}

	/**
	 * Retries binding every 200 ms until bindService succeeds or the counter reaches 200. After
	 * QQmusicAuth's own first attempt and the counter reset, that is at most 199 more bind calls,
	 * about 40 seconds in all. A successful bind stops the chain, and the connection is then
	 * reported through onServiceConnected.
	 */
	private final void tryBindQQMusicApiServiceRecursively() {
		qq_music_try_bind_count++;
		if(qq_music_try_bind_count >= 200) {
			return;
		}
		boolean try_bind_ret = bindQQMusicApiService();
		Log.d("qqx5", "tryBindQQMusicApiService:" + try_bind_ret);
		if (!try_bind_ret) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					tryBindQQMusicApiServiceRecursively();
				}
			}, 200);
		}
	}

	/**
	 * Setting the package makes the intent explicit, as bindService requires for services.
	 * BIND_AUTO_CREATE creates the service if needed. A false result means no matching service was
	 * found or binding was refused.
	 */
	private boolean bindQQMusicApiService() {
		Log.d("qqx5","bindQQMusicApiService");
		Intent intent = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService");
		intent.setPackage("com.tencent.qqmusic");
		return bindService(intent, this, BIND_AUTO_CREATE);
	}


	/**
	 * Sends the "hi" handshake with SDK version code 10000 and platform "phone". Any non-null
	 * result moves on to LoginQQmusic whatever its code; a RemoteException leaves the result null
	 * and the flow stops. If the bind has not connected yet, qqmusicApi is still null and this
	 * returns early; onServiceConnected then calls it again.
	 */
	private void sayHiAndInitData() {
		Log.d("qqx5","sayHiAndInitData");
		if (qqmusicApi == null) {
			Log.d("qqx5","sayHiAndInitData  qqmusicApi is null");
			return;
		}

		//初始化api
		Bundle bundle = new Bundle();
		bundle.putInt("sdkVersionCode", 10000);
		bundle.putString("platformType", "phone");
		Bundle result = null;
		try {
			result = qqmusicApi.execute("hi", bundle);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (result != null) {
			Log.d("qqx5","sayHiAndInitData sayHi ret:" + result.getInt("code"));
			LoginQQmusic();
		}else{
			Log.d("qqx5", "sayHiAndInitData  result is null");
		}
	}



	/**
	 * Starts QQ Music authorization. If not yet bound, it binds once; if that fails, it starts QQ
	 * Music and keeps retrying. If already bound, it goes straight to the handshake.
	 */
	public void QQmusicAuth(String appid, String name, String openurl){
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.QQmusicAuth start. appid:" + appid + ", userName:"+ name + ", path:" + openurl);
		Log.d("qqx5", "DGMMainActivity.QQmusicAuth start. appid:" + appid + ", userName:"+ name + ", path:" + openurl);


		if (!isBindQQMusicService) {
			qq_music_try_bind_count = 0;
			if (!bindQQMusicApiService()) {
				startQQMusicProcess();
				tryBindQQMusicApiServiceRecursively();
			}else{
				sayHiAndInitData();
			}
		}else{
			sayHiAndInitData();
		}
	}

	private final void verifyCallerRequest() {
		Log.d("qqx5","verifyCallerRequest");
		String md5_pub_key = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
		String domain = getPackageName();
		String callback = "scheme://H3DDGMTestReq";
		Log.d("VisualActivity", "verifyCallerRequest:" + domain);
		CommonCmd.verifyCallerIdentity(this, "138", domain, md5_pub_key, callback);
	}


	/**
	 * Every query string is passed to Unity under TestHttpReq first. After that, cmd=open only
	 * logs ret, and cmd=verify with ret "0" starts StartQQAIDLAuth. With no cmd at all, a qmlogin
	 * of "1" starts verifyCallerRequest. So a return carrying ?qmlogin=1 leads to verification,
	 * and ?cmd=verify&ret=0 leads to authorization.
	 */
	private final void getSchemeInfos(Intent intent) {
		Log.d("qqx5","getSchemeInfos");
		Uri uri = intent.getData();
		Log.d("qqx5", "QQmusicCallback getSchemeInfos uri:" + uri);
		if (uri != null) {
			String query = uri.getQuery();

			if (query != null) {
				UnityPlayer.UnitySendMessage("_ImmortalObjects", "TestHttpReq", query);
			}
		}
		if (uri == null) {
			return;
		}
		String cmd = uri.getQueryParameter("cmd");
		if (cmd != null) {
			if (cmd.equals("open")) {//判断第二次常规打开的回调,玩游戏
				String ret = uri.getQueryParameter("ret");
				Log.d("qqx5", "ret:" + ret);
			} else if (cmd.equals("verify")) {//判断第一次校验的回调
				Log.d("qqx5", "QQmusicCallback getSchemeInfos 11111");
				String ret = uri.getQueryParameter("ret");
				if("0".equals(ret)){
					qq_music_verify = true;
					StartQQAIDLAuth();
				}

			}
		} else {//判断登录操作的回调
			String is_login = uri.getQueryParameter("qmlogin");
			if (is_login != null && is_login.equals("1")) {
				verifyCallerRequest();
			}
		}
	}

	/**
	 * Opens QQ Music's login with the same callback scheme. The return arrives through onNewIntent
	 * in getSchemeInfos, where a qmlogin of "1" continues the flow.
	 */
	void LoginQQmusic(){
		Log.d("qqx5", "LoginQQmusic 请求用户登录");
		String callback = "scheme://H3DDGMTestReq";
		CommonCmd.loginQQMusic(this, callback);
	}

	/**
	 * Reads a system property through android.os.SystemProperties; an exception during the read
	 * gives an empty string. The value is cached in the static field but read again on every call.
	 */
	public String GetGamematrixUserLocation() {
		try {
			m_gamematrix_user_location = android.os.SystemProperties.get("javaprop.gamematrix.user_loc");
			DGMLogUtil.WriteLogToSDCard("GetGamematrixUserLocation get localtion property: javaprop.gamematrix.user_loc=" + m_gamematrix_user_location);
			Log.d("qqx5",
					"DGMMainActivity.onCreate get localtion property: javaprop.gamematrix.user_loc="
							+ m_gamematrix_user_location);
		} catch (Exception e) {
			m_gamematrix_user_location = "";
			Log.e("TAG","GetGamematrixUserLocation Exception");
		}
		return m_gamematrix_user_location;
	}

	public  String GetGamematrixUserIp() {
		try {
			m_gamematrix_user_ip = android.os.SystemProperties.get("javaprop.gamematrix.user_ip");
			Log.d("qqx5",
					"DGMMainActivity.onCreate get Gamematrix ip property: javaprop.gamematrix.user_ip="
							+ m_gamematrix_user_ip);
		} catch (Exception e) {
			m_gamematrix_user_ip = "";
			Log.e("TAG","GetGamematrixUserIp Exception");
		}
		return m_gamematrix_user_ip;
	}

	/**
	 * True only when platform_config.dat held exactly 2.
	 */
	public static boolean curPackIsTiyanfu() {
        return EnvIdentify == env_experience;
	}

	/**
	 * This and the methods below log and forward to XhsShareHelper, which received this activity
	 * in onCreate.
	 */
	public void RegisterXhsApp(String xhs_app_id) {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.XhsShareHelper start");
		Log.d("qqx5", "DGMMainActivity.XhsShareHelper start. ");

		XhsShareHelper.RegisterXhsApp(xhs_app_id);
	}

	public void XhsHelperSharePhoto(String caption, String content, String pic_path) {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.XhsHelperSharePhoto start");
		Log.d("qqx5", "DGMMainActivity.XhsHelperSharePhoto start. ");

		XhsShareHelper.SharePhoto(caption, content, pic_path);
	}

	public void XhsHelperShareVideo(String caption, String content, String video_path, String cover_path) {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.XhsHelperShareVideo start");
		Log.d("qqx5", "DGMMainActivity.XhsHelperShareVideo start. ");

		XhsShareHelper.ShareVideo(caption, content, cover_path, video_path);
	}

	public void ClearShareCallBack() {
		DGMLogUtil.WriteLogToSDCard("DGMMainActivity.ClearShareCallBack start");
		Log.d("qqx5", "DGMMainActivity.ClearShareCallBack start. ");

		XhsShareHelper.ClearShareCallBack();
	}
}
