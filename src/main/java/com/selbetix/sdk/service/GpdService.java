package com.selbetix.sdk.service;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.selbetix.sdk.ext.GpdServiceExt;
import com.selbetix.sdk.service.misc.GpdNwServiceWrapper;
import com.selbetix.sdk.service.misc.SoundHelper;
import com.selbetix.sdk.service.voiceengine.GpdVoiceEngine;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * class GpdService
 *
 * How to use GPD SDK
 *
 * 1. call startService() from an Activity or a Service, specifying the default device
 * to work with, such as SCANNER or RFID. Set the debug flag before startService.
 * 
 * 2. registerGlobalKey(), so we can launch our customized activity when a hot key for
 * short cuts has pressed.
 * 
 * 3. when use scanner, must call initScan() before use any other scan-related function,
 * else default mode will be used.
 * 
 * 4. in any activity that want to deal with scan-related result, should implement scan 
 * handler, and call setScanHandler() in onResume, and call removeScanHandler() in onPause.
 * 
 * 5. when use RFID, the RFID related handler process is similar to that of scanner.
 * Please pay attention that, before use readRfidConfig or writeRfidConfig, must call 
 * initScan() and setScanHandler() first, so RFID device can be recognized.
 * 
 * 6. on application exit, call stopService() to shutdown GPD SDK service.
 */
public class GpdService {
	private final static String TAG = "GpdService";

	private final static boolean DEBUG = true;
	
	private static final String GPD_SDK_VERSION = "2012-12-10#01";

	public static final int DEVICE_TYPE_UNKNOWN = -1;
	public static final int DEVICE_TYPE_SCANNER = 1;
	public static final int DEVICE_TYPE_RFID = 2;
	
	/**
	 * Handlers dispatch on what across all groups, so values must stay distinct. Scanner codes
	 * start at 1, RFID at 11, customized callbacks at 200, network at 300, system at 400 and voice
	 * at 600. MSG_SCAN_ERROR is 101 and MSG_RFID_ERROR is 102.
	 */
	private static final int MSG_BASE_SCAN_RESULT = 1;
	/** SCANNER and RFID */
	public static final int MSG_SCAN_BARCODE = MSG_BASE_SCAN_RESULT + 0;
	/** SCANNER */
	public static final int MSG_SCAN_RESULT = MSG_BASE_SCAN_RESULT + 1;
	public static final int MSG_SCAN_AUTO_STOPPED = MSG_BASE_SCAN_RESULT + 2;
	public static final int MSG_SCAN_READ_CONFIG = MSG_BASE_SCAN_RESULT + 3;
	public static final int MSG_SCAN_ERROR = MSG_BASE_SCAN_RESULT + 100;
	
	/** RFID results */
	private static final int MSG_BASE_RFID_RESULT = 10;
	public static final int MSG_RFID_TAG_ID = MSG_BASE_RFID_RESULT + 1;
	public static final int MSG_RFID_RESULT = MSG_BASE_RFID_RESULT + 2;
	public static final int MSG_RFID_TID = MSG_BASE_RFID_RESULT + 3;
	public static final int MSG_RFID_EPC = MSG_BASE_RFID_RESULT + 4;
	public static final int MSG_RFID_USER_DATA = MSG_BASE_RFID_RESULT + 5;
	public static final int MSG_RFID_RESERVED_DATA = MSG_BASE_RFID_RESULT + 6;
	public static final int MSG_RFID_BLOCK_DATA = MSG_BASE_RFID_RESULT + 8;
	public static final int MSG_RFID_FINISH_WRITE_DATA = MSG_BASE_RFID_RESULT + 10;
	public static final int MSG_RFID_AUTO_STOPPED = MSG_BASE_RFID_RESULT + 20;
	public static final int MSG_RFID_LOCK_INFO = MSG_BASE_RFID_RESULT + 30;
	/** RFID, power level */
	public static final int MSG_RFID_POWER_LEVEL = MSG_BASE_RFID_RESULT + 40;
	/** RFID, config read result */
	public static final int MSG_RFID_READ_CONFIG = MSG_BASE_RFID_RESULT + 50;
	/** RFID, error result */
	public static final int MSG_RFID_ERROR = MSG_BASE_RFID_RESULT + 92;
	
	/** callback messages from remote GPD SDK service */
	private static final int MSG_BASE_CUSTOMIZED_CALLBACK = 200;
	public static final int MSG_CUSTOMIZED_CALLBACK = MSG_BASE_CUSTOMIZED_CALLBACK + 0;
	
	/** messages for GPD Remote Server */
	private static final int MSG_BASE_GPD_WEB_SERVICE = 300;
	public static final int MSG_NW_UPLOAD_FILE_FINISHED = MSG_BASE_GPD_WEB_SERVICE + 1;
	public static final int MSG_NW_UPLOAD_ERROR = MSG_BASE_GPD_WEB_SERVICE + 2;
	public static final int MSG_NW_UPLOAD_ALL_FILES_FINISHED = MSG_BASE_GPD_WEB_SERVICE + 5;
	public static final int MSG_NW_UPLOAD_DATA_FINISHED = MSG_BASE_GPD_WEB_SERVICE + 6;
	public static final int MSG_NW_DOWNLOAD_FILE_FINISHED = MSG_BASE_GPD_WEB_SERVICE + 11;
	public static final int MSG_NW_DOWNLOAD_ERROR = MSG_BASE_GPD_WEB_SERVICE + 12;
	public static final int MSG_NW_DOWNLOAD_ALL_FILES_FINISHED  = MSG_BASE_GPD_WEB_SERVICE + 15;
	public static final int MSG_NW_NO_CONNECTION  = MSG_BASE_GPD_WEB_SERVICE + 20;
	
	/** exit/user changed message */
	private static final int MSG_BASE_SYS_CHANGED = 400;
	public static final int MSG_SYS_REQUEST_USER_AUTH = MSG_BASE_SYS_CHANGED + 1;
	public static final int MSG_SYS_NOTIFY_AUTH_RESULT = MSG_BASE_SYS_CHANGED + 2;
	public static final int MSG_SYS_GPD_SERVICE_CONNECTED = MSG_BASE_SYS_CHANGED + 101;
	public static final int MSG_SYS_SDCARD_STATUS_CHANGE = MSG_BASE_SYS_CHANGED + 102;
	/** global key pressed, if you register indicated key */
	public static final int MSG_SYS_KEY_F1_PRESSED = MSG_BASE_SYS_CHANGED + 121;
	public static final int MSG_SYS_KEY_F2_PRESSED = MSG_BASE_SYS_CHANGED + 122;
	public static final int MSG_SYS_KEY_F3_PRESSED = MSG_BASE_SYS_CHANGED + 123;
	public static final int MSG_SYS_KEY_SETTINGS_PRESSED = MSG_BASE_SYS_CHANGED + 125;
	
	/** messages for Voice Engine */
	private static final int MSG_BASE_VOICE_ENGINE = 600;
	public static final int MSG_VOICE_ENGINE_READY = MSG_BASE_VOICE_ENGINE + 1;
	public static final int MSG_TTS_FINISHED = MSG_BASE_VOICE_ENGINE + 11;
	public static final int MSG_RECOG_BEGIN_OF_SPEECH = MSG_BASE_VOICE_ENGINE + 21;
	public static final int MSG_RECOG_BUFFER_RECEIVERD = MSG_BASE_VOICE_ENGINE + 22;
	public static final int MSG_RECOG_END_OF_SPEECH = MSG_BASE_VOICE_ENGINE + 23;
	public static final int MSG_RECOG_BEGINNING_OF_RECORD = MSG_BASE_VOICE_ENGINE + 24;
	public static final int MSG_RECOG_END_OF_RECORD = MSG_BASE_VOICE_ENGINE + 25;
	public static final int MSG_RECOG_INIT_OK = MSG_BASE_VOICE_ENGINE + 30;
	public static final int MSG_RECOG_ERROR = MSG_BASE_VOICE_ENGINE + 40;
	public static final int MSG_RECOG_RESULTS = MSG_BASE_VOICE_ENGINE + 66;
	
	/** RESERVED*/
	private static final int MSG_BASE_RESERVED = 1000;
	/**
	 * Codes from MSG_PRIVATE_APP_RESERVED (3000) upward are left for applications' own messages.
	 */
	public static final int MSG_RESERVED_GPD_WEB_SERVICE = MSG_BASE_RESERVED + 0;
	
	/** Reserved for private use in applications */
	public static final int MSG_PRIVATE_APP_RESERVED = 3000;

	/** scan mode */
	public static final int MODE_UNKNOWN = -1;
	public static final int MODE_SINGLE = 0;
	public static final int MODE_TIME_END = 1;
	public static final int MODE_ENDLESS = 2;
	public static final int MODE_SINGLE_CONTINUOUS = 3;
	
	/** anti-collision mode */
	public static final int MODE_NO_ANTI_COLLISION = 0;
	public static final int MODE_ANTI_COLLISION = 1;
	
	/** for MiFare card passwd access type */
	public static final int MIFARE_PASSWORD_TYPE_A = 0;
	public static final int MIFARE_PASSWORD_TYPE_B = 1;
	
	/** defination of High Frequency Protocols */
	public static final int RFID_HF_PROTOCOL_14443A = 0x01, RFID_HF_PROTOCOL_14443B = 0x02, RFID_HF_PROTOCOL_15693 = 0x04;
	public static final int RFID_HF_PROTOCOL_ALL = RFID_HF_PROTOCOL_14443A | RFID_HF_PROTOCOL_14443B | RFID_HF_PROTOCOL_15693;
	
	/** banks in 15693 card */
	public static final int RFID_BANK_15693_START = 0x8000;
	/**
	 * 15693 banks sit below RFID_BANK_UHF_START, so their read results are dispatched as block
	 * data, not as bank messages.
	 */
	public static final int RFID_BANK_15693_SYSINFO = RFID_BANK_15693_START + 0x0001;
	public static final int RFID_BANK_15693_AFI = RFID_BANK_15693_START + 0x0002;
	public static final int RFID_BANK_15693_DSFID = RFID_BANK_15693_START + 0x0003;
	/** banks in UHF card */
	public static final int RFID_BANK_UHF_START = 0x9000;
	public static final int RFID_BANK_TID = RFID_BANK_UHF_START + 0x0000;
	public static final int RFID_BANK_EPC = RFID_BANK_UHF_START + 0x0001;
	public static final int RFID_BANK_USER_DATA = RFID_BANK_UHF_START + 0x0003;
	/**
	 * RESERVED is +2 and USER is +3; the constants are not declared in numeric order.
	 */
	public static final int RFID_BANK_RESERVED_DATA = RFID_BANK_UHF_START + 0x0002;
	
	public static final String RFID_BANK_TID_MARK = "tid";
	public static final String RFID_BANK_EPC_MARK = "epc";
	public static final String RFID_BANK_USER_MARK = "user";
	public static final String RFID_BANK_RESERVED_MARK = "reserved";
	
	/** RFID data types and prefixes */
	public static final String RFID_DATA_TYPE_STRING = "Ascii", RFID_DATA_TYPE_BASE64 = "Base64", RFID_DATA_TYPE_HEX = "Hex";
	/**
	 * One prefix character per data type: "*" for Ascii, "=" for Base64, "&" for Hex.
	 */
	public static final String RFID_PREFIX_STRING = "*", RFID_PREFIX_BASE64 = "=", RFID_PREFIX_HEX = "&";

	public static final int ENCODING_UTF_8 = 1;
	public static final int ENCODING_GBK = 2;
	
	/** for RFID operation failure reason */
	public static final int RFID_OPERATION_TRIGGER = 1;
	public static final int RFID_OPERATION_READ_BANK = 2;
	public static final int RFID_OPERATION_WRITE_BANK = 3;
	
	/** dialog related actions and parameters */
	public static final String ACTION_SHOW_DIALOG = "com.selbetix.ACTION_SHOW_DIALOG";
	public static final String ACTION_DISMISS_DIALOG = "com.selbetix.ACTION_DISMISS_DIALOG";
	public static final String PARA_TITLE_STRING = "com.selbetix.PARA_TITLE_STRING";
	public static final String PARA_MESSAGE_STRING = "com.selbetix.PARA_MESSAGE_STRING";
	public static final String PARA_TITLE_ICON_ID = "com.selbetix.PARA_TITLE_ICON_ID";
	public static final String PARA_BUTTON_NUM = "com.selbetix.PARA_BUTTON_NUM";
	public static final String PARA_CANCALABLE = "com.selbetix.PARA_CANCALABLE";
	public static final String PARA_DIALOG_TOKEN = "com.selbetix.PARA_DIALOG_TOKEN";
	public static final String ACTION_CLICK_DIALOG_BUTTON = "com.selbetix.ACTION_CLICK_DIALOG_BUTTON";
	public static final String PARA_DIALOG_BUTTON_INDEX = "com.selbetix.PARA_DIALOG_BUTTON_INDEX";
	
	/** web server status related action and parameters */
	public static final String ACTION_GPD_WEB_SERVER_STATUS = "com.selbetix.ACTION_GPD_WEB_SERVER_STATUS";
	public static final String PARA_WEB_SERVER_PORT = "com.selbetix.PARA_WEB_SERVER_PORT";
	public static final String PARA_PACKAGE_NAME = "com.selbetix.PARA_PACKAGE_NAME";
	
	/** Device key codes */
	public class KeyCode {
		/** front F1 key */
		public static final int F1 = 0x41;
		/** front F2 key */
		public static final int F2 = 0x01;
		/** front F3 key */
		public static final int F3 = 0x02;
		/** front settings key */
		public static final int SETTINGS = 0x40;
		/** <b>UNUSED</b> Home key */
		public static final int UNUSED = 0x50;
	}
	
	/** Supported RFID types */
	public class RfidType {
		public static final int UNKNOWN = -1;
		public static final int UHF = 1;
		public static final int SHC1102 = 0x33;
		public static final int M1_S70 = 0x200;
		public static final int M1_S50 = 0x400;
		public static final int M1_PRO = 0x800;
		public static final int M1_PROX = 0x403;
		public static final int M1_ULTRALIGHT = 0x4400;
		public static final int M1_DESFIRE = 0x4403;
		public static final int HF_14443B = 0xF43B;
		public static final int HF_15693 = 0xF693;
	}
	
	/** should SDK use self-defined service to replace GPD default service on emu */
	public static boolean sUseSdkForEmu = true;
	
	/** default char set */
	public static String CHAR_SET = "UTF-8";
	
	/** bind to service related */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();	
	/**
	 * Each list is guarded by its own monitor for adding, removing and dispatching.
	 */
	private static ArrayList<Handler> sScanHandlers = new ArrayList<Handler>();
	private static ArrayList<Handler> sSysHandlers = new ArrayList<Handler>();
	private static Map<Integer, Handler> sKeyHandlerMap = new HashMap<Integer, Handler>();
	
	/**
	 * null means not connected. Every remote call checks it and returns its failure value instead.
	 */
	private static IGpdService sService = null;
	private static GpdNwServiceWrapper sGpdNwServiceWrapper = null;
	
	/** context related with gpd service */
	private static Context sContext = null;
	
	/** Record SDK binded service related info */
	private static ServiceToken sToken = null;
	/**
	 * These defaults are replayed by onServiceConntected on every connection.
	 */
	private static int sDefaultDevice = DEVICE_TYPE_SCANNER;
	private static int sDefaultScanMode = MODE_SINGLE;
	private static int sDefaultAntiMode = MODE_NO_ANTI_COLLISION;
	private static boolean sDefaultEnableScanSound = true;
	
	/**
	 * -1 marks that no HF protocol is waiting for the connection.
	 */
	private static int sPendingSetProtocol = -1;
	
	/** if had installed GPD stubservice && runs on non-gpd device */
	private static boolean sUseStubService = false;
	
	/**
	 * Kept so the debug flag can be sent once the service connects.
	 */
	private static boolean sAllDebugFlag = false;
	
	/** cache hasBeeper result */
	private static  int sHasBeeper = -1; /* -1, unknown; 0 no beeper; 1 has beeper */

	/* ------------------------------------lifecycle------------------------------------------------- */
	
	/**
	 * start GPD Service.</br>
	 * bind to GPD Service. GPD Service is shared by all applications, in ref
	 * to Android framework's service.
	 */
	public static void startService(Activity activity) {
		startService(activity, GpdService.DEVICE_TYPE_SCANNER);
	}

	public static void startService(Service service) {
		startService(service, GpdService.DEVICE_TYPE_SCANNER);
	}
	
	public static void startService(Activity activity, int device) {
		// Only the first call binds. Repeat calls are logged and skipped, but the voice engine and
		// the extension service below are still started each time.
		if (sToken == null) {
			Log.v(TAG, "startService from activity, device is " + getDeviceName(device));
			
			sToken = GpdService.bindToService(activity);
			
			// onServiceConnected is delivered later through the main thread, so setting the device
			// after bindToService still happens before the defaults are replayed.
			sDefaultDevice = device;
		} else {
			Log.w(TAG, "startService ignored: already started");
		}
		
		// sUseStubService is set inside bindToService, so this check must follow it. On a repeat
		// call it keeps the value from the first binding.
		if (!sUseStubService) {
			GpdVoiceEngine.startService(activity);
			
			/** start service */
			GpdServiceExt.startService(activity);
		} else {
			/** not support tts on non-gpd devices */
			GpdVoiceEngine.setEnableTts(false);
			GpdVoiceEngine.setEnableVoiceCmd(false);
		}
		
		// The network wrapper is created only on this Activity path, once per start.
		// downloadRemoteFile and the other network calls depend on it.
		if (sGpdNwServiceWrapper == null) {
			sGpdNwServiceWrapper = new GpdNwServiceWrapper(activity);
		}
	}
	
	/**
	 * Same as the Activity variant, except that it creates no network wrapper.
	 */
	public static void startService(Service service, int device) {
		if (sToken == null) {
			Log.v(TAG, "startService from service, device is " + getDeviceName(device));
			
			sToken = GpdService.bindToService(service);
			
			sDefaultDevice = device;
		} else {
			Log.w(TAG, "startService ignored: already started");
		}
				
		if (!sUseStubService) {
			GpdVoiceEngine.startService(service);
			
			/** start service */
			GpdServiceExt.startService(service);
		} else {
			/** not support tts on non-gpd devices */
			GpdVoiceEngine.setEnableTts(false);
			GpdVoiceEngine.setEnableVoiceCmd(false);
		}
	}
	
	/**
	 * stop GPD Service.</br>
	 * unbind from GPD Service. GPD Service is shared by all applications, in ref
	 * to Android framework's service.
	 */
	public static void stopService() {
		// sToken is cleared so a later startService binds again.
		if (sToken != null) {
			Log.v(TAG, "stopService");
			
			GpdService.unbindFromService(sToken);
			sToken = null;
		}		
		
		// The voice engine and the extension service were started only when the stub was not used,
		// so they are stopped only in that case.
		if (!sUseStubService) {
			GpdVoiceEngine.stopService();
			
			/** stop service */
			GpdServiceExt.stopService();	
		}
		
		if (sGpdNwServiceWrapper != null) {
			sGpdNwServiceWrapper.destroy();
			sGpdNwServiceWrapper = null;
		}
	}
	
	public static String getDeviceName(int device) {
		if (device == DEVICE_TYPE_SCANNER) {
			return "scanner";
		}
		
		if (device == DEVICE_TYPE_RFID) {
			return "rfid";
		}
		
		return "device unknown";
	}
	
	public static String getModeName(int mode) {
		if (mode == GpdService.MODE_ENDLESS) {
			return "endless";
		}
		
		if (mode == GpdService.MODE_SINGLE) {
			return "single";
		}
		
		if (mode == GpdService.MODE_SINGLE_CONTINUOUS) {
			return "single continuous";
		}
		
		if (mode == GpdService.MODE_TIME_END) {
			return "time end";
		}
		
		return "mode unknown";
	}
	
	/* ------------------------------------high-level functions------------------------------------------------- */
	
	/**
	 * wrapper bunch of init related functions, must call before call other scanner functions,
	 * or RFID related functions 
	 * @param device
	 */
	public static void initScan(int device) {
		initScan(device, GpdService.MODE_SINGLE);
	}
	
	public static void initScan(int device, int scanMode) {
		// The device goes first so the sound, mode and encoding settings apply to it.
		setActiveScanDevice(device, true);
		
		// The stored flag is used so that re-running initScan keeps the caller's sound setting.
		enableScanSound(sDefaultEnableScanSound);
		
		setDefaultScanMode(scanMode);
		
		setBarcodeEncoding(GpdService.ENCODING_UTF_8);
	}
	
	/**
	 * set handler to make sure notification msg could be sent to app, must set handler
	 * after <code>startService()</code>.
	 * @param handler
	 */
	public static void setScanHandler(Handler handler) {
		if (handler == null) {
			// A null handler is rejected with a log, never stored.
			Log.e(TAG, "sScanHandlers: handler can't be null!");
			return;
		}
		
		// The same handler is kept once. A second registration is ignored, so each result reaches
		// it once.
		if (sScanHandlers.contains(handler)) {
			Log.w(TAG, "sScanHandlers: already contains handler " + handler);
			return;
		}
		
		synchronized (sScanHandlers) {
			sScanHandlers.add(handler);
			
			/** no notification needed here */
		}
	}
	
	/**
	 * if app do not remove handler in <code>onPause()</code>, handler will not be removed after app exited!
	 * @param handler
	 */
	public static void removeScanHandler(Handler handler) {
		if (handler == null) {
			Log.e(TAG, "handler can't be null!");
			return;
		}
		
		synchronized (sScanHandlers) {
			sScanHandlers.remove(handler);
		}
		
		// Scanning stops when the last scan handler leaves, since no one is left to receive
		// results.
		if (sScanHandlers.size() == 0) {
			stopScan();
		}
	}
	
	public static void setSysHandler(Handler handler) {
		if (handler == null) {
			Log.e(TAG, "setSysHandler: handler can't be null!");
			return;
		}
		
		if (sSysHandlers.contains(handler)) {
			Log.w(TAG, "setSysHandler: already contains handler " + handler);
			return;
		}
		
		synchronized (sSysHandlers) {
			sSysHandlers.add(handler);
			
			/** notify GPD SDK connected */
			if (sService != null) {
				// A handler added after the connection is told right away. Handlers added earlier
				// are told by notifyGpdServiceConnected, so each handler gets the connected
				// message at least once.
				Message msg = handler.obtainMessage(MSG_SYS_GPD_SERVICE_CONNECTED);
				handler.sendMessage(msg);
			}			
		}
	}
	
	/**
	 * if app do not remove handler in <code>onPause()</code>, handler will not be removed after app exited!
	 * @param handler
	 */
	public static void removeSysHandler(Handler handler) {
		if (handler == null) {
			Log.e(TAG, "handler can't be null!");
			return;
		}
		
		synchronized (sSysHandlers) {
			sSysHandlers.remove(handler);
		}
	}
	
	/**
	 * register a key handler
	 * @param key
	 * @param handler
	 */
	public static void registerGlobalKey(int key, Handler handler) {
		// One handler per key: a later registration for the same key replaces the earlier one.
		synchronized (sKeyHandlerMap) {
			sKeyHandlerMap.put(key, handler);
		}
	}
	
	public static void unregisterGlobalKey(int key, Handler handler) {
		// Removal is by key alone, whatever handler was registered.
		synchronized (sKeyHandlerMap) {
			sKeyHandlerMap.remove(key);
		}
	}
	
	/**
	 * set should SDK use self-defined service to replace GPD default service on emu. <b>Noted, should call
	 * this method before calling bindToService</b>
	 * 
	 * @param flag
	 */
	public static void setUseSdkForEmu(boolean flag) {
		sUseSdkForEmu = flag;
	}
	
	/**
	 * get gpd sdk client version
	 * @return
	 */
	public static String getLocalGpdSdkVersion() {
		return GPD_SDK_VERSION;
	}
	
	/*-----------------------------SDK service related method implementations, start------------------------------*/
	private static class ServiceToken {
		/**
		 * This wrapper is the key into sConnectionMap, so the token must keep this exact instance.
		 */
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	/**
	 * bind GpdService to caller Activity's context
	 * @param context
	 * @return
	 */
	private static ServiceToken bindToService(Activity context) {
		Log.i(TAG, "#####( App version: " + GpdUtils.getVersionName(context) +  " )#####");
		
		printVersionInfo();
		return bindToService(context, null);
	}
	
	private static ServiceToken bindToService(Service context) {
		printVersionInfo();
		return bindToService(context, null);
	}
	
	private static void unbindFromService(ServiceToken token) {
		doUnbindFromService(token);
	}
	
	private static void printVersionInfo() {
		Log.i(TAG, "#####( Local GPD SDK JAR version: " + GPD_SDK_VERSION +  ")#####");
		Log.i(TAG, "#####( environment: " + Build.MODEL +  ")#####");
		Log.i(TAG, "#####( release version: " + Build.VERSION.RELEASE +  ")#####");
		
		/** check using new tts engine */
		if (USE_NEW_TTS_ENGINE) {
			Log.v(TAG, "----- USE_NEW_TTS_ENGINE = true-----");
		} else {
			Log.v(TAG, "----- USE_NEW_TTS_ENGINE = false-----");
		}
	}
	
	private static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		// Only the first caller's context is kept. It is later used for toasts and for launching
		// the settings activity, so it must outlive those uses.
		if (sContext == null) {
			sContext = context;
		}
		
		// A child activity embedded in another activity binds through its parent, so the binding
		// belongs to the top-level activity.
		Activity realActivity = context.getParent();
		if (realActivity == null) realActivity = context;
		ContextWrapper cw = new ContextWrapper(realActivity);
		return launchServiceServer(cw, callback);
	}

	/**
	 * Services have no parent, so the service itself is wrapped.
	 */
	private static ServiceToken bindToService(Service context, ServiceConnection callback) {
		if (sContext == null) {
			sContext = context;
		}
		
		ContextWrapper cw = new ContextWrapper(context);	
		return launchServiceServer(cw, callback);
	}
	
	private static ServiceToken launchServiceServer(ContextWrapper cw, ServiceConnection callback) {
		Intent myIntent = new Intent();

		/** we will use stub service if has - 1. is on emulator, and 2. has installed GPD stub service */
		boolean isStubServiceInstalled = GpdUtils.isPackageInstalled(
				cw, 
				"com.selbetix.stubservice");
		// The stub is used only when all three hold: running on an emulator, the stub package
		// installed, and sUseSdkForEmu left true. Otherwise the real service is used, even on an
		// emulator.
		if (GpdUtils.isEmulator() && isStubServiceInstalled && sUseSdkForEmu) {
			sUseStubService = true;
		} else {
			sUseStubService = false;
		}
		
		if (sUseStubService) {
			myIntent.setClassName("com.selbetix.stubservice", "com.selbetix.stubservice.GpdServiceServer");
			Log.d(TAG, "start stub GpdServiceServer");
			
			// TTS is switched off for the stub, matching the early return in requestTTS and
			// repeatTTS.
			setEnableTts(false);
		} else {
			myIntent.setClassName("com.selbetix.service", "com.selbetix.service.GpdServiceServer");
			Log.d(TAG, "start GpdServiceServer");
		}
		// The service is started explicitly because bindService below passes flags 0. Without
		// BIND_AUTO_CREATE, binding alone does not create the service.
		cw.startService(myIntent);

		ServiceBinder sb = new ServiceBinder(callback);
		// The map entry and token are made only when binding succeeds. onServiceConnected arrives
		// later, asynchronously.
		if (cw.bindService(myIntent, sb, 0)) {
			sConnectionMap.put(cw, sb);
			return new ServiceToken(cw);
		}
		Log.e(TAG, "Failed to bind to GPD service");

		// On failure sToken stays null, so the next startService tries to bind again.
		return null;
	}

	private static void doUnbindFromService(ServiceToken token) {
		if (token == null) {
			Log.e(TAG, "Trying to unbind with null token");
			return;
		}
		
		ContextWrapper cw = token.mWrappedContext;
		// The map key is the very ContextWrapper instance created in bindToService. Only the token
		// returned from that call can find its ServiceBinder.
		ServiceBinder sb = sConnectionMap.remove(cw);

		if (sb == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
			return;
		}

		cw.unbindService(sb);
		if (sConnectionMap.isEmpty()) {
			// sService is cleared only when the last binding is gone. Other contexts still bound
			// keep using the shared connection.
			sService = null;
		}
	}	
	
	/**
	 * Forwards to an optional ServiceConnection. Every binding made here passes null.
	 */
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mServiceConnectionCallback;

		ServiceBinder(ServiceConnection callback) {
			mServiceConnectionCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.v(TAG, "onServiceConnected");
			
			// sService must be assigned before registerCallback and before onServiceConntected,
			// because every API call below returns early while it is null.
			sService = IGpdService.Stub.asInterface(service);

			/** register callback for continuous scan result */
			try {
				// Without this registration no scan, RFID, key or system callback reaches this
				// process. A RemoteException is only printed, and the connection is still treated
				// as up.
				sService.registerCallback(sCallback);
			} catch (RemoteException e){
				e.printStackTrace();
			}
			
			if (mServiceConnectionCallback != null) {
				mServiceConnectionCallback.onServiceConnected(className, service);
			}
			
			// Called after the caller's optional callback, so any ServiceConnection passed in sees
			// the service before the defaults are replayed.
			GpdService.onServiceConntected();
		}

		/**
		 * Clears sService, so all API calls return their failure value until onServiceConnected
		 * runs again and re-registers sCallback.
		 */
		public void onServiceDisconnected(ComponentName className) {
			if (mServiceConnectionCallback != null) {
				mServiceConnectionCallback.onServiceDisconnected(className);
			}
			
			sService = null;
		}
	};
	
	/**
	 * Runs after every (re)connection. It replays the stored defaults, so values set while
	 * disconnected take effect here.
	 */
	private static void onServiceConntected() {
		/** native service version */
		Log.i(TAG, "#####( Native GPD SDK JAR version: " + getNativeGpdSdkVersion() + ")#####");
		
		
		// Order matters. The debug flag goes first so the calls below log with it. The device is
		// set before anti mode and before the reset, so those apply to the chosen device. The
		// power level is queried only once the active device is known. The pending protocol is
		// applied while sService is non-null, so setHFprotocal writes it instead of storing it
		// again. System handlers are notified last, so they see a fully configured service.
		setDebugServiceFlag(sAllDebugFlag);
		
		/** set device first */
		initScan(sDefaultDevice, sDefaultScanMode);
		
		/** set default anti mode */
		setDefaultAntiMode(sDefaultAntiMode);
				
		/** reset the scan connector before use */
		resetScanConnector();
		
		/** get power level of RFID, if current device is RFID */
		if (getActiveScanDevice() == GpdService.DEVICE_TYPE_RFID) {
			// The level is not returned here. It comes back as MSG_RFID_POWER_LEVEL to the scan
			// handlers.
			getRfidPowerLevel();
		}
		
		if (sPendingSetProtocol != -1) {
			/** apply the hf protocol requested before the service was connected */
			setHFprotocal(sPendingSetProtocol);
			// -1 is the "nothing pending" mark. It is reset so a later reconnect does not write
			// the protocol again.
			sPendingSetProtocol = -1;
		}
		
		/** notify all system handlers that gpd service has connected */
		notifyGpdServiceConnected();
	}
	
	/*-----------------------------SDK service related method implementations, end------------------------------*/
	
	private static void notifyGpdServiceConnected() {
		/** notify all system handlers that gpd service has connected */
		synchronized (sSysHandlers) {
			int size = sSysHandlers.size();
			for (int i = 0; i < size; i++) {
				Handler mHandler = sSysHandlers.get(i);
				Message msg = mHandler.obtainMessage(MSG_SYS_GPD_SERVICE_CONNECTED);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * These methods run on binder threads. Each one holds the handler list's lock while posting,
	 * so handlers added or removed concurrently wait until the dispatch is done. Results reach
	 * apps only through their Handlers' own threads.
	 */
	private static IGpdServiceCallback sCallback = new IGpdServiceCallback.Stub() {
		@Override
		public void onScanResult(String barcode, int typeCode, String typeStr) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_SCAN_RESULT);
					// Each scan yields two messages per handler: MSG_SCAN_RESULT with
					// "barcode,typeCode,typeStr" and MSG_SCAN_BARCODE with the bare barcode. For
					// "123", 5, "EAN" the first carries "123,5,EAN". Commas inside the barcode are
					// not escaped, so only the last two commas separate fields.
					msg.obj = barcode + "," + typeCode + "," + typeStr;
					mHandler.sendMessage(msg);
					
					msg = mHandler.obtainMessage(MSG_SCAN_BARCODE);
					msg.obj = barcode;
					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onScanAutoStopped() {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_SCAN_AUTO_STOPPED);
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onScanReadConfig(String name, String value) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					
					Message msg = mHandler.obtainMessage(MSG_SCAN_READ_CONFIG);
					// obj is "name,value". Commas in the value are not escaped.
					msg.obj = name + "," + value;
					
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onScanError(int errCode, String errStr) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_SCAN_ERROR);
					// For errCode 3 and "timeout", obj is "Err(3): timeout".
					msg.obj = "Err(" + errCode + "): " + errStr;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRfidResult(String tagId, int typeCode, String typeStr, int rssi) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_RFID_RESULT);
					msg.obj = tagId + "," + typeCode + "," + typeStr;
					// rssi travels in arg1 of MSG_RFID_RESULT only. MSG_RFID_TAG_ID carries just
					// the tag id.
					msg.arg1 = rssi;
					mHandler.sendMessage(msg);
					
					msg = mHandler.obtainMessage(MSG_RFID_TAG_ID);
					msg.obj = tagId;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRfidReadData(String tagId, int bank, String data) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				// bank does double duty here. Values at or above RFID_BANK_UHF_START (0x9000) name
				// a UHF bank, and anything lower is a block number or one of the 15693 banks. For
				// example, read15693AFI reads bank 0x8002, which is below 0x9000, so its data
				// arrives as MSG_RFID_BLOCK_DATA with arg1 = 0x8002, not as a bank message.
				int msgType = 0;
				
				/** bank can be XX_BANK_ or data read offset */
				if (bank >= GpdService.RFID_BANK_UHF_START) {
					// Only the four UHF bank constants map to their own message. Any other value
					// at or above 0x9000 is logged and still sent to every handler with what left
					// at 0.
					switch (bank) {
					case GpdService.RFID_BANK_TID:
						msgType = MSG_RFID_TID;
						break;
					
					case GpdService.RFID_BANK_EPC:
						msgType = MSG_RFID_EPC;
						break;
						
					case GpdService.RFID_BANK_RESERVED_DATA:
						msgType = MSG_RFID_RESERVED_DATA;
						break;
						
					case GpdService.RFID_BANK_USER_DATA:
						msgType = MSG_RFID_USER_DATA;
						break;
						
					default:
						Log.w(TAG, "onRfidReadData: unexpected bank: " + bank);
						break;
					}
				} else if (bank < GpdService.RFID_BANK_UHF_START) {
					// Mifare blocks, 15693 blocks and the 15693 SYSINFO/AFI/DSFID banks all land
					// here. Handlers tell them apart by arg1.
					msgType = MSG_RFID_BLOCK_DATA;
				}
				
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					
					// Every read result carries "tagId,data" in obj and the requested bank or
					// block in arg1. For tag "E200" and data "ABCD" that gives obj = "E200,ABCD".
					Message msg = mHandler.obtainMessage(msgType);
					msg.obj = tagId + "," + data;
					
					/** add specific bank/block info */
					msg.arg1 = bank;
					
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRfidFinishWriteData(String tagId, int bank) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_RFID_FINISH_WRITE_DATA);
					msg.arg1 = bank;
					msg.obj = tagId;
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRfidAutoStopped() {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_RFID_AUTO_STOPPED);
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onRfidLockInfo(String tagId, int bank, int bankCount,
				String lockInfo) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_RFID_LOCK_INFO);
					// arg1 is the starting bank or block, arg2 the count, obj the lock info
					// string.
					msg.arg1 = bank;
					msg.arg2 = bankCount;
					msg.obj = lockInfo;
					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onRfidPowerLevel(int level) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					
					Message msg = mHandler.obtainMessage(MSG_RFID_POWER_LEVEL);
					msg.arg1 = level;
					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onRfidReadConfig(String name, String value) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					
					Message msg = mHandler.obtainMessage(MSG_RFID_READ_CONFIG);
					msg.obj = name + "," + value;
					
					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onRfidError(int operation, int errCode, String errStr) {
			synchronized (sScanHandlers) {
				int size = sScanHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sScanHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_RFID_ERROR);
					// arg1 holds one of RFID_OPERATION_XXX and arg2 the service's error code.
					msg.obj = errStr;
					msg.arg1 = operation;
					msg.arg2 = errCode;

					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onRequestUserAuth(String title, boolean canChangeUser) {
			synchronized (sSysHandlers) {
				int size = sSysHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sSysHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_SYS_REQUEST_USER_AUTH);
					msg.obj = title;
					// Booleans travel as 1 for true and 0 for false in arg1.
					msg.arg1 = (canChangeUser ? 1 : 0);
					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onNotifyAuthResult(boolean result, String newUser) {
			synchronized (sSysHandlers) {
				int size = sSysHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sSysHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_SYS_NOTIFY_AUTH_RESULT);
					msg.obj = newUser;
					msg.arg1 = (result ? 1 : 0);
					mHandler.sendMessage(msg);
				}
			}
		}
		
		/**
		 * Callback of handling global pressed key, dispatched to a registered handler
		 * or to the default action for that key
		 */
		@Override
		public void onGlobalKey(int key, boolean isDown) {
			synchronized (sKeyHandlerMap) {
				// A registered handler gets a message for both key down and key up, since isDown
				// is not passed on. Keys without a handler fall back to the default action.
				if (sKeyHandlerMap.containsKey(key)) {
					Handler mHandler = sKeyHandlerMap.get(key);
					
					// getKeyMessage yields 0 for any key other than F1, F2, F3 and SETTINGS.
					Message msg = mHandler.obtainMessage(getKeyMessage(key));
					mHandler.sendMessage(msg);	
				} else {
					launchDefaultAppForGlobalKey(key, isDown);
				}
			}
		}
		
		@Override
		public void onSdcardStatusChange(boolean flag) {
			synchronized (sSysHandlers) {
				int size = sSysHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sSysHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_SYS_SDCARD_STATUS_CHANGE);
					msg.arg1 = (flag ? 1 : 0);
					mHandler.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void onCustomizedCallback(String mark, String action, String result) {
			synchronized (sSysHandlers) {
				int size = sSysHandlers.size();
				for (int i = 0; i < size; i++) {
					Handler mHandler = sSysHandlers.get(i);
					Message msg = mHandler.obtainMessage(MSG_CUSTOMIZED_CALLBACK);
					// obj is "mark,action,result", joined without escaping.
					msg.obj = mark + "," + action + "," + result;
					mHandler.sendMessage(msg);
				}
			}
		}
	};
	
	/**
	 * Only logged by printVersionInfo. TTS always goes through the service calls below.
	 */
	private static final boolean USE_NEW_TTS_ENGINE = false;
	
	/*-----------------------------SDK simple APIs start------------------------------*/
	
	private static int getKeyMessage(int key) {
		int message = 0;
		
		if (key == KeyCode.F1) {
			message = MSG_SYS_KEY_F1_PRESSED;
		} else if (key == KeyCode.F2) {
			message = MSG_SYS_KEY_F2_PRESSED;
		} else if (key == KeyCode.F3) {
			message = MSG_SYS_KEY_F3_PRESSED;
		} else if (key == KeyCode.SETTINGS) {
			message = MSG_SYS_KEY_SETTINGS_PRESSED;
		}
		
		return message;
	}
	
	/**
	 * default action for a global key that has no registered handler
	 */
	private static void launchDefaultAppForGlobalKey(int key, boolean isDown) {
		// Default actions fire only on key down, so one press acts once.
		if (isDown == false) {
			return;
		}

		if (key == KeyCode.F1) {
			/** repeat tts */
			repeatTTS();
		} else if (key == KeyCode.F2) {
		} else if (key == KeyCode.F3) {
		} else if (key == KeyCode.SETTINGS) {
			// sContext is set only by startService.
			if (sContext == null) {
				Log.e(TAG, "Fail to launchDefaultAppForGlobalKey, sContext is null!");
				return;
			}
			
			Intent myIntent = new Intent();
			myIntent.setComponent(new ComponentName("com.selbetix.settings", "com.selbetix.settings.Settings"));
			// sContext may be a Service or another non-Activity context, and starting an activity
			// from such a context requires FLAG_ACTIVITY_NEW_TASK.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				sContext.startActivity(myIntent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "Fail to start activity with intent");
			}
		}
	}
	
	/** get version, debug */
	public static String getNativeGpdSdkVersion() {
		String sdkVersion = null;
		
		Log.i(DEBUG, TAG, "enter getNativeGpdSdkVersion()");
		try {
			if (sService != null) {
				sdkVersion =  sService.getNativeGpdSdkVersion();
			} else {
				Log.w(TAG, "getNativeGpdSdkVersion: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return sdkVersion;
	}
	
	/*-----------------------------SDK apis start------------------------------*/
	/** scan/RFID */
	public static int resetScanConnector() {
		// Like the calls below, this returns -1 both when not connected and when the remote call
		// throws. Otherwise it returns the service's value.
		int ret = -1;
		
		Log.i(sAllDebugFlag, TAG, "enter resetScanConnector()");
		try {
			if (sService != null) {
				ret =  sService.resetScanConnector();
			} else {
				Log.w(TAG, "resetScanConnector: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get what device is now active, as reported by the GPD service.
	 * 
	 * @return
	 */
	public static int getActiveScanDevice() {
		// When disconnected, -1 is returned, which equals DEVICE_TYPE_UNKNOWN.
		int ret = -1;
		
		Log.i(sAllDebugFlag, TAG, "enter getActiveScanDevice()");
		try {
			if (sService != null) {
				ret =  sService.getActiveScanDevice();
			} else {
				Log.w(TAG, "getActiveScanDevice: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * what device we will use, <code>IF</code> the device is supported by current hardware
	 * 
	 * @param device
	 */
	public static int setActiveScanDevice(int device) {
		return setActiveScanDevice(device, true);
	}
	
	/**
	 * The public entry point and initScan both pass updateActive = true.
	 */
	private static int setActiveScanDevice(int device, boolean updateActive) {
		int ret = -1;
		
		Log.i(sAllDebugFlag, TAG, "enter setActiveScanDevice(), device = " + getDeviceName(device) + 
				", flag = " + updateActive);
		
		// The device is stored before the remote call, so it is replayed on the next connection
		// even if the service is absent now.
		sDefaultDevice = device;
		
		try {
			if (sService != null) {
				ret =  sService.setActiveScanDevice(device, updateActive);
			} else {
				Log.w(TAG, "setActiveScanDevice: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * what is the default scan mode, can be set before <code>startService</code> is called,
	 * this value will be saved and used during <code>onServiceConnected()</code>.
	 * 
	 * @param mode
	 * @return
	 */
	public static int setDefaultScanMode(int mode) {
		int ret = -1;
		
		Log.i(sAllDebugFlag, TAG, "enter setDefaultScanMode, mode = " + getModeName(mode));
		
		// The mode is stored before the remote call, so onServiceConntected replays it.
		sDefaultScanMode = mode;
		
		try {
			if (sService != null) {
				ret =  sService.setDefaultScanMode(mode);
			} else {
				Log.w(TAG, "setDefaultScanMode: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * set RFID anti-collision mode 
	 * 
	 * @param mode
	 * @return
	 */
	public static int setDefaultAntiMode(int mode) {
		int ret = -1;
		
		Log.i(sAllDebugFlag, TAG, "enter setDefaultAntiMode, mode = " + mode);
		
		// The mode is stored before the remote call, so onServiceConntected replays it.
		sDefaultAntiMode = mode;
		
		try {
			if (sService != null) {
				ret =  sService.setDefaultAntiMode(mode);
			} else {
				Log.w(TAG, "setDefaultAntiMode: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * set barcode encoding<br>
	 * used only in scan sdk, if <b>RFID encoding is neeed, use specific method instead</b>
	 * 
	 * @param encoding
	 * GpdService.ENCODING_UTF_8, for char set: UTF-8<br>
	 * GpdService.ENCODING_GBK, for char set: GBK<br>
	 * @return
	 */
	public static int setBarcodeEncoding(int encoding) {
		int ret = -1;
		
		// Any value other than ENCODING_GBK becomes UTF-8. The choice is not stored, and initScan
		// on every connection sets UTF-8 again.
		String encodingStr = (encoding == ENCODING_GBK ? "GBK" : "UTF-8");
		Log.i(sAllDebugFlag, TAG, "enter setBarcodeEncoding, encoding = " + encodingStr);
		
		try {
			if (sService != null) {
				ret =  sService.setBarcodeEncoding(encodingStr);
			} else {
				Log.w(TAG, "setBarcodeEncoding: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * request a scan with the default scan mode
	 * 
	 * @return
	 */
	public static int requestScan() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter requestScan()");
		
		try {
			if (sService != null) {
				ret =  sService.requestDefaultScan();
			} else {
				Log.w(TAG, "requestScan: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * request Scanner/RFID to read, must set device first, as scan and RFID will need 
	 * different params
	 * 
	 * @return
	 */
	public static int requestScan(int mode) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter requestScan(mode)");
		
		try {
			if (sService != null) {
				ret =  sService.requestScan(mode);
			} else {
				Log.w(TAG, "requestScan: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * stop Scanner/RFID
	 * 
	 * @return
	 */
	public static int stopScan() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter stopScan()");
		
		try {
			if (sService != null) {
				ret =  sService.stopScan();
			} else {
				Log.w(TAG, "stopScan: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * enable or disable the scan sound; the value is kept and re-applied when the
	 * service connects
	 * 
	 * @param flag
	 * @return
	 */
	public static int enableScanSound(boolean flag) {
		int ret = -1;
		
		Log.i(sAllDebugFlag, TAG, "enter enableScanSound(), flag = " + flag);
		
		// The flag is stored before the remote call, so initScan and onServiceConntected keep the
		// caller's choice.
		sDefaultEnableScanSound = flag;
		
		try {
			if (sService != null) {
				ret =  sService.enableScanSound(flag);
			} else {
				Log.w(TAG, "enableScanSound: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * play or stop the scan sound
	 * 
	 * @param flag
	 * true: play sound</br>
     * false: stop play sound
	 * @return
	 */
	public static int playScanSound(boolean flag) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter playScanSound(), flag = " + flag);
		
		try {
			if (sService != null) {
				ret =  sService.playScanSound(flag);
			} else {
				Log.w(TAG, "playScanSound: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * read a raw scanner-related config, cb will be called with corresponding
	 * configs.</br>
	 * when call this method, should call initScan() first.
	 * 
	 * @param name
	 * @return
	 */
	public static int readScannerConfig(String name) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter readScannerConfig(), name = " + name);
		
		try {
			if (sService != null) {
				ret =  sService.readScannerConfig(name);
			} else {
				Log.w(TAG, "readScannerConfig: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * write a raw scanner-related config
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public static boolean writeScannerConfig(String name, String value) {
		boolean ret = false;
		
		Log.i(DEBUG, TAG, "enter writeScannerConfig(), name = " + name);
		
		try {
			if (sService != null) {
				ret =  sService.writeScannerConfig(name, value);
			} else {
				Log.w(TAG, "writeScannerConfig: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * read a raw rfid-related config, cb will be called with corresponding
	 * configs.</br>
	 * when call this method, should call initScan() and setScanHandler() first.
	 * 
	 * @param name
	 * @return
	 */
	public static int readRfidConfig(String name) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter readRfidConfig(), name = " + name);
		
		try {
			if (sService != null) {
				ret =  sService.readRfidConfig(name);
			} else {
				Log.w(TAG, "readRfidConfig: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * write a raw rfid-related config
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public static boolean writeRfidConfig(String name, String value) {
		boolean ret = false;
		
		Log.i(DEBUG, TAG, "enter writeRfidConfig(): " + name + "=" + value);
		
		try {
			if (sService != null) {
				ret =  sService.writeRfidConfig(name, value);
			} else {
				Log.w(TAG, "writeRfidConfig: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * read RFID data, results will be sent to handler of app, msgs will
	 * be dispatched automatically
	 * 
	 * @param tagId
	 * @param bank
	 * bank for reading, can be: <br>
	 * #RFID_BANK_XXX, for HF tag; <br>
	 * 0 ~ XX for UHF tag
	 * @param readOffset
	 * bank offset for reading, only used in UHF related operation
	 * @param password
	 * password used to lock/unlock/read/write UHF/HF card
	 * @param passwordType
	 * password type used to lock/unlock/read/write UHF/HF type
	 * @return
	 */
	public static int readRfidData(String tagId, int bank, int readOffset, String password, int passwordType) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter readRfidData()");
		
		try {
			if (sService != null) {
				ret =  sService.readRfidData(tagId, bank, readOffset, password, passwordType);
			} else {
				Log.w(TAG, "readRfidData: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * write RFID data, results will be sent to handler of app, msgs will
	 * be dispatched automatically
	 * 
	 * @param tagId
	 * @param bank
	 * bank for writing, can be: <br>
	 * #RFID_BANK_XXX, for HF tag; <br>
	 * 0 ~ XX for UHF tag
	 * @param writeOffset
	 * bank offset for writing, only used in UHF related operation
	 * @param password
	 * password used to lock/unlock/read/write UHF/HF card
	 * @param passwordType
	 * password type used to lock/unlock/read/write UHF/HF type
	 * @param data
	 * data will be written
	 * @return
	 */
	public static boolean writeRfidData(String tagId, int bank, int writeOffset, String password, int passwordType,
			String data) {
		boolean ret = false;
		
		Log.i(DEBUG, TAG, "enter writeRfidData()");
		
		try {
			if (sService != null) {
				ret =  sService.writeRfidData(tagId, bank, writeOffset, password, passwordType, data);
			} else {
				Log.w(TAG, "writeRfidData: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * this interface is designed for us to input special symbol bytes
	 * 
	 * write RFID data, results will be sent to handler of app, msgs will
	 * be dispatched automatically
	 * 
	 * @param tagId
	 * @param bank
	 * bank for writing, can be: <br>
	 * #RFID_BANK_XXX, for HF tag; <br>
	 * 0 ~ XX for UHF tag
	 * @param writeOffset
	 * bank offset for writing, only used in UHF related operation
	 * @param password
	 * password used to lock/unlock/read/write UHF/HF card
	 * @param passwordType
	 * password type used to lock/unlock/read/write UHF/HF type
	 * @param data
	 * data will be written
	 * @return
	 */
	public static boolean writeRfidDataArray(String tagId, int bank, int writeOffset, String password, int passwordType,
			byte[] data) {
		boolean ret = false;
		
		Log.i(DEBUG, TAG, "enter writeRfidDataArray()");
		
		try {
			if (sService != null) {
				ret =  sService.writeRfidDataArray(tagId, bank, writeOffset, password, passwordType, data);
			} else {
				Log.w(TAG, "writeRfidDataArray: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * read RFID lock info, results will be sent to handler of app, msgs will
	 * be dispatched automatically
	 * 
	 * @param tagId
	 * @param blockFrom
	 * start block # to read
	 * @param blockCount
	 * block count to read
	 * @param password
	 * password used to lock/unlock/read/write UHF/HF card
	 * @param passwordType
	 * password type used to lock/unlock/read/write UHF/HF type
	 * @param lockInfo
	 * lock type info
	 * @return
	 */
	public static int readRfidLockInfo(String tagId, int blockFrom, int blockCount, 
			String password, int passwordType, int lockInfo) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter readRfidLockInfo()");
		
		try {
			if (sService != null) {
				ret =  sService.readRfidLockInfo(tagId, blockFrom, blockCount, password, passwordType, lockInfo);
			} else {
				Log.w(TAG, "readRfidLockInfo: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * write RFID lock info, results will be sent to handler of app, msgs will
	 * be dispatched automatically
	 * 
	 * @param tagId
	 * @param block
	 * block num to write lock info
	 * @param password
	 * password used to lock/unlock/read/write UHF/HF card
	 * @param passwordType
	 * password type used to lock/unlock/read/write UHF/HF type
	 * @param lockInfo
	 * lock type info
	 * @return
	 */
	public static boolean writeRfidLockInfo(String tagId, int block, 
			String password, int passwordType, int lockInfo) {
		boolean ret = false;
		
		Log.i(DEBUG, TAG, "enter writeRfidLockInfo()");
		
		try {
			if (sService != null) {
				ret =  sService.writeRfidLockInfo(tagId, block, password, passwordType, lockInfo);
			} else {
				Log.w(TAG, "writeRfidLockInfo: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get RFID power level, result will be sent by msg
	 * 
	 * @return
	 */
	public static int getRfidPowerLevel() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter getRfidPowerLevel()");
		
		try {
			if (sService != null) {
				ret =  sService.getRfidPowerLevel();
			} else {
				Log.w(TAG, "getRfidPowerLevel: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * set RFID power level, result will be sent by msg
	 * 
	 * @return
	 */
	public static int setRfidPowerLevel(int level) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter setRfidPowerLevel()");
		
		try {
			if (sService != null) {
				ret =  sService.setRfidPowerLevel(level);
			} else {
				Log.w(TAG, "setRfidPowerLevel: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * set default beeper frequency
	 * 
	 * @return
	 */
	public static int setDefaultBeeperFreq(long freq) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter setDefaultBeeperFreq()");
		
		try {
			if (sService != null) {
				ret =  sService.setDefaultBeeperFreq(freq);
			} else {
				Log.w(TAG, "setDefaultBeeperFreq: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * set default beeper duration time
	 * 
	 * @return
	 */
	public static int setDefaultBeeperDuration(long duration) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter setDefaultBeeperDuration()");
		
		try {
			if (sService != null) {
				ret =  sService.setDefaultBeeperDuration(duration);
			} else {
				Log.w(TAG, "setDefaultBeeperDuration: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get default beeper frequency
	 * 
	 * @return
	 */
	public static long getDefaultBeeperFreq() {
		// The getters return -1 as a long when not connected or on a remote failure.
		long ret = -1;
		
		Log.i(DEBUG, TAG, "enter getDefaultBeeperFreq()");
		
		try {
			if (sService != null) {
				ret =  sService.getDefaultBeeperFreq();
			} else {
				Log.w(TAG, "getDefaultBeeperFreq: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get default beeper duration
	 * 
	 * @return
	 */
	public static long getDefaultBeeperDuration() {
		long ret = -1;
		
		Log.i(DEBUG, TAG, "enter getDefaultBeeperDuration()");
		
		try {
			if (sService != null) {
				ret =  sService.getDefaultBeeperDuration();
			} else {
				Log.w(TAG, "getDefaultBeeperDuration: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * play default beeper
	 * 
	 * @return
	 */
	public static int playBeeper() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter playBeeper()");
		
		try {
			if (sService != null) {
				ret =  sService.playBeeper();
			} else {
				Log.w(TAG, "playBeeper: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * play current beeper
	 * 
	 * @return
	 */
	public static int playBeeper(long freq, long duration) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, 
				"enter playBeeper(), freq=" + freq + ", duration=" + duration);
		
		try {
			if (sService != null) {
				ret =  sService.playBeeperWithPara(freq, duration);
			} else {
				Log.w(TAG, "playBeeper: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * stop beeper
	 * 
	 * @return
	 */
	public static int stopBeeper() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter stopBeeper()");
		
		try {
			if (sService != null) {
				ret =  sService.stopBeeper();
			} else {
				Log.w(TAG, "stopBeeper: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * test if has beeper, read once from the system property and cached
	 */
	public static boolean hasBeeper() {
		Log.i(DEBUG, TAG, "enter hasBeeper()");
		
		// -1 means not read yet. The property is read at most once per process, and later changes
		// to it are not seen.
		if (sHasBeeper == -1) {
			String beeperProperty = GpdUtils.getPropertyString("persist.device.beeper");
			// Only the exact value "1" counts as a beeper. A missing property or any other value
			// means none.
			if (beeperProperty != null && 
					(beeperProperty.equals("1"))) {
				sHasBeeper = 1;
			} else {
				Log.i(TAG, "has NO beeper, beeperProperty = " + beeperProperty);
				sHasBeeper = 0;
			}
		}
		
		return sHasBeeper == 1;
	}
	
	/**
	 * play vibrator
	 * 
	 * @return
	 */
	public static int playVibrator(long duration) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter playVibrator()");
		
		try {
			if (sService != null) {
				ret =  sService.playVibrator(duration);
			} else {
				Log.w(TAG, "playVibrator: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * play vibrator
	 * 
	 * @return
	 */
	public static int playVibratorWithPattern(long[] pattern, int repeat) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter playVibratorWithPattern()");
		
		try {
			if (sService != null) {
				ret =  sService.playVibratorWithPattern(pattern, repeat);
			} else {
				Log.w(TAG, "playVibratorWithPattern: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * stop vibrator
	 * 
	 * @return
	 */
	public static int stopVibrator() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter stopVibrator()");
		
		try {
			if (sService != null) {
				ret =  sService.stopVibrator();
			} else {
				Log.w(TAG, "stopVibrator: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * enable/disable tts
	 * 
	 * @return
	 */
	public static int setEnableTts(boolean enable) {
		return GpdVoiceEngine.setEnableTts(enable);
	}
	
	/**
	 * play tts
	 * 
	 * @return
	 */
	public static int requestTTS(Context context, int id) {
		// The text is looked up in the caller's resources, so id must belong to that context.
		return requestTTS(String.valueOf(context.getText(id)));
	}
	
	public static int requestTTS(Context context, int id, boolean saveLastRequest) {
		return requestTTS(String.valueOf(context.getText(id)), saveLastRequest);
	}
	
	public static int requestTTS(String text) {
		String textList[] = new String[1];
		textList[0] = text;
		
		return requestTTS(textList);
	}
	
	public static int requestTTS(String text, boolean saveLastRequest) {
		String textList[] = new String[1];
		textList[0] = text;
		
		return requestTTS(textList, saveLastRequest);
	}
	
	public static int requestTTS(String[] textList) {
		// By default the request is saved, so repeatTTS and the F1 default action can replay it.
		return requestTTS(textList, true);
	}
	
	public static int requestTTS(String[] textList, boolean saveLastRequest) {
		/** not support tts on non-gpd devices */
		if (sUseStubService) {
			// With the stub service, TTS calls return 0 without contacting anything.
			Log.v(TAG, "TTS disabled");
			return 0;
		}
		
		// textList must hold at least one element, since the first entry is logged.
		Log.i(DEBUG, TAG, "enter requestTTS(), textList = " + textList[0] + " ...");

		return requestTTS_old_engine(textList, saveLastRequest);
	}
	
	/**
	 * repeat tts
	 * 
	 * @return
	 */
	public static int repeatTTS() {
		/** not support tts on non-gpd devices */
		if (sUseStubService) {
			Log.v(TAG, "TTS disabled");
			return 0;
		}
		
		Log.i(DEBUG, TAG, "enter repeatTTS()");
		
		return repeat_old_engine();
	}
	
	/**
	 * stop current tts
	 * 
	 * @return
	 */
	public static int stopSpeaking() {
		Log.i(sAllDebugFlag, TAG, "enter stopSpeaking()");
		
		return stopSpeaking_old_engine();
	}
	
	/** create wav file with text */
	public static int createTtsWavFile(String text, String filePath) {
		Log.i(DEBUG, TAG, "enter createTtsWavFile(), text = " + text);
		
		return createTtsWavFile_old_engine(text, filePath);
	}
	
	/**
	 * request tts, and save last request or not
	 * 
	 * @return
	 */
	private static int requestTTS_old_engine(String[] textList, boolean saveLastRequest) {
		int ret = -1;
		
		try {
			if (sService != null) {
				ret =  sService.requestTTS(textList, saveLastRequest);
			} else {
				Log.w(TAG, "requestTTS: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * repeat tts
	 * 
	 * @return
	 */
	private static int repeat_old_engine() {
		int ret = -1;
		
		try {
			if (sService != null) {
				ret =  sService.repeatTTS();
			} else {
				Log.w(TAG, "repeatTtsCommand: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * stop current tts
	 * 
	 * @return
	 */
	private static int stopSpeaking_old_engine() {
		int ret = -1;
		
		try {
			if (sService != null) {
				ret =  sService.stopSpeaking();
			} else {
				Log.w(TAG, "stopSpeaking: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/** create wav file with text */
	private static int createTtsWavFile_old_engine(String text, String filePath) {
		int ret = -1;
		
		try {
			if (sService != null) {
				ret =  sService.createTtsWavFile(text, filePath);
			} else {
				Log.w(TAG, "initWavFile: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static int initSound(Context context, int id) {
		return SoundHelper.initSound(context, id);
	}
	
	public static int initSound(Context context, int id, String filePath) {
		return SoundHelper.initSound(context, id, filePath);
	}
	
	public static int playSoundByPlayer(int id) {
		return SoundHelper.playSoundByPlayer(id);
	}
	
	public static int stopSoundByPlayer(int id) {
		return SoundHelper.stopSoundByPlayer(id);
	}
	
	public static int releaseSound(int id) {
		return SoundHelper.releaseSound(id);
	}
	
	/**
	 * set the last authenticated user
	 */
	public static int setLastUser(String username) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter setLastUser(), username: " + username);
		
		try {
			if (sService != null) {
				ret =  sService.setLastUser(username);
			} else {
				Log.w(TAG, "setLastUser: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get user who authenticated successfully
	 */
	public static String getLastUser() {
		String ret = null;
		
		Log.i(DEBUG, TAG, "enter getLastUser()");
		
		try {
			if (sService != null) {
				ret =  sService.getLastUser();
			} else {
				Log.w(TAG, "getLastUser: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * request auth user
	 */
	public static int requestUserAuth(String oldUsername, boolean canReplaceUser) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter requestUserAuth(), canChangeUser: " + canReplaceUser);
		
		try {
			if (sService != null) {
				ret =  sService.requestUserAuth(oldUsername, canReplaceUser);
			} else {
				Log.w(TAG, "requestUserAuth: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * notify auth result
	 */
	public static int notifyAuthResult(boolean result, String newUsername) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter notifyAuthResult(), " +
				"result: " + result + ", user = " + newUsername);
		
		try {
			if (sService != null) {
				ret =  sService.notifyAuthResult(result, newUsername);
			} else {
				Log.w(TAG, "notifyAuthResult: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static int downloadRemoteFile(String srcUrl, String file, String destPath, Handler callback) {
		// sGpdNwServiceWrapper is created only by startService(Activity, int). Every network call
		// below goes through it.
		return sGpdNwServiceWrapper.downloadRemoteFile(srcUrl, file, destPath, callback);
	}
	
	public static int downloadRemoteFiles(String srcUrl, String []fileList, String destPath, Handler callback) {
		return sGpdNwServiceWrapper.downloadRemoteFiles(srcUrl, fileList, destPath, callback);
	}
	
	public static int uploadFileToRemote(String srcPath, String file,
			String destUrl, Handler callback) {
		return sGpdNwServiceWrapper.uploadFileToRemote(srcPath, file, destUrl, callback);
	}
	
	public static int uploadFilesToRemote(String srcPath, String []fileList,
			String destUrl, Handler callback) {
		return sGpdNwServiceWrapper.uploadFilesToRemote(srcPath, fileList, destUrl, callback);
	}
	
	public static int postToRemote(String destUrl, Map<String, String>nameValuePairs,
			Handler callback, int msgIndex) {
		return sGpdNwServiceWrapper.postToRemote(destUrl, nameValuePairs, callback, msgIndex);
	}
	
	public static int uploadDataToRemote(String destUrl, Map<String, String>nameValuePairs, 
			Handler callback) {
		return sGpdNwServiceWrapper.uploadDataToRemote(destUrl, nameValuePairs, callback);
	}
	
	public static int uploadDataToRemote(String destUrl, JSONArray jsonArray, 
			Handler callback) {
		return sGpdNwServiceWrapper.uploadDataToRemote(destUrl, jsonArray, callback);
	}
	
	public static int uploadDataToRemote(String destUrl, JSONObject jsonObject, 
			Handler callback) {
		return sGpdNwServiceWrapper.uploadDataToRemote(destUrl, jsonObject, callback);
	}
	
	/**
	 * get the server url configured for an app, call after onServiceConnected
	 * @param appName
	 * @return null if get-url error
	 */
	public static String getAppServerUrl(String appName) {
		String defaultUrl = null;
		
		Log.i(DEBUG, TAG, "enter getAppServerUrl()");
		
		try {
			if (sService != null) {
				defaultUrl =  sService.getAppServerUrl(appName);
			} else {
				Log.w(TAG, "getAppServerUrl: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return defaultUrl;
	}
	
	/**
	 * get device serial number
	 * 
	 * @return
	 */
	public static String getSerialNo() {
		String serialNo =  null;
		
		Log.i(DEBUG, TAG, "enter getSerialNo()");
		
		try {
			if (sService != null) {
				serialNo =  sService.getSerialNo();
			} else {
				Log.w(TAG, "getSerialNo: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return serialNo;
	}
	
	public static int setDeviceLockStatus(boolean lock) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter setDeviceLockStatus()");
		
		try {
			if (sService != null) {
				ret =  sService.setDeviceLockStatus(lock);
			} else {
				Log.w(TAG, "setDeviceLockStatus: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean getDeviceLockStatus() {
		boolean status = false;
		
		Log.i(DEBUG, TAG, "enter getDeviceLockStatus()");
		
		try {
			if (sService != null) {
				status =  sService.getDeviceLockStatus();
			} else {
				Log.w(TAG, "getDeviceLockStatus: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * force me to update command from background poll server
	 */
	public static int triggerPollServer() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter triggerPollServer()");
		
		try {
			if (sService != null) {
				sService.triggerPollServer();
				// The remote call returns nothing, so 0 here only means the call was delivered.
				ret = 0;
			} else {
				Log.w(TAG, "triggerPollServer: sService is null!");
				ret = -1;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * call this func to enable/disable GPD sdk related log &
	 * perf test log
	 */
	public static int setDebugServiceFlag(boolean enable) {
		int ret = -1;
		
		// The flag is stored even when disconnected. onServiceConntected sends it once the service
		// connects.
		sAllDebugFlag = enable;
		
		try {
			if (sService != null) {
				Log.i(DEBUG, TAG, "do setDebugServiceFlag()");
				
				ret =  sService.setDebugFlag(enable);
			} else {
				/* the stored flag is applied once the service connects */
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get current battery level
	 * @return
	 */
	public static int getBatteryLevel() {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter getBatteryLevel()");
		
		try {
			if (sService != null) {
				ret =  sService.getBatteryLevel();
			} else {
				Log.w(TAG, "getBatteryLevel: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * get web server port for the caller's package
	 * 
	 * @return if gpd service has not been binded, -1 will be returned. otherwise, the port
	 * reported by the service
	 */
	public static int getWebServerPort(Context context) {
		// The port is looked up by the caller's package name.
		return getWebServerPort(context.getPackageName());
	}
	
	/**
	 * get web server port
	 * 
	 * @return if gpd service has not been binded, -1 will be returned. otherwise, the port
	 * reported by the service
	 */
	public static int getWebServerPort(String packageName) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter getWebServerPort() by " + packageName);
		
		try {
			if (sService != null) {
				ret =  sService.getWebServerPort(packageName);
			} else {
				Log.w(TAG, "getWebServerPort: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static int registerWebServerPort(String packageName, int packagePort) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter registerWebServerPort()");
		
		try {
			if (sService != null) {
				ret = sService.registerWebServerPort(packageName, packagePort);
			} else {
				Log.w(TAG, "registerWebServerPort: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static int unregisterWebServerPort(String packageName) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter unregisterWebServerPort() by " + packageName);
		
		try {
			if (sService != null) {
				ret = sService.unregisterWebServerPort(packageName);
			} else {
				Log.w(TAG, "unregisterWebServerPort: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * generalized method for Gpd-SDK only customized actions
	 * 
	 * @param mark
	 * @param action
	 * @param para
	 * @return
	 */
	public static int customerizedApi(String mark, String action, String para) {
		int ret = -1;
		
		Log.i(DEBUG, TAG, "enter customerizedApi(): " + mark + "," + action + "," + para);
		
		try {
			if (sService != null) {
				ret = sService.customerizedApi(mark, action, para);
			} else {
				Log.w(TAG, "customerizedApi: sService is null!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static void showToast(int id) {
		// Needs the sContext stored by startService. Toasts must be shown from a thread that has a
		// Looper.
		String info = sContext.getText(id).toString();
		showToast(info);
	}
	
	public static void showToast(String info) {
		Toast.makeText(sContext, info, Toast.LENGTH_SHORT).show();
	}
	
	/*-----------------------------SDK specified APIs start------------------------------*/
	
	public static void writeRfidUserData(String tagId, String tagUserData) {
		// These helpers pass offset 0, no password and password type -1, and they discard the
		// service's return value.
		writeRfidData(tagId, GpdService.RFID_BANK_USER_DATA, 0, null, -1, tagUserData);
	}
	
	public static void writeRfidUiiData(String tagId, String tagEpc) {
		writeRfidData(tagId, GpdService.RFID_BANK_EPC, 0, null, -1, tagEpc);
	}
	
	public static void readRfidTid(String tagId) {
		readRfidData(tagId, GpdService.RFID_BANK_TID, 0, null, -1);
	}
	
	public static void readRfidUserData(String tagId) {
		readRfidData(tagId, GpdService.RFID_BANK_USER_DATA, 0, null, -1);
	}
	
	/**
	 * set current hf protocal, for auto scan use; kept pending until the service connects
	 * 
	 * @param protocal one of RFID_HF_PROTOCOL_XXX
	 */
	public static void setHFprotocal(int protocal) {
		// Until the service connects, only the latest requested protocol is kept. It is written as
		// the "PROTOCOL" RFID config once connected.
		if (sService != null) {
			writeRfidConfig("PROTOCOL", String.valueOf(protocal));
		} else {
			sPendingSetProtocol = protocal;
		}
	}
	
	/*-----------------------------MIFARE specific APIs start------------------------------*/
	public static void writeMifareDataByKeyA(String keyA, int blockNum, String tagUserData) {
		// Mifare calls pass an empty tagId and use the block number as the bank. Results come back
		// as MSG_RFID_BLOCK_DATA with arg1 = blockNum.
		writeRfidData("", blockNum, 0, keyA, GpdService.MIFARE_PASSWORD_TYPE_A, tagUserData);
	}
	
	public static void readMifareDataByKeyA(String keyA, int blockNum) {
		readRfidData("", blockNum, 0, keyA, GpdService.MIFARE_PASSWORD_TYPE_A);
	}
	
	public static void writeMifareDataByKeyB(String keyB, int blockNum, String tagUserData) {
		writeRfidData("", blockNum, 0, keyB, GpdService.MIFARE_PASSWORD_TYPE_B, tagUserData);
	}
	
	public static void readMifareDataByKeyB(String keyB, int blockNum) {
		readRfidData("", blockNum, 0, keyB, GpdService.MIFARE_PASSWORD_TYPE_B);
	}
	/*-----------------------------MIFARE specific APIs end------------------------------*/
	
	/*-----------------------------15693 specific APIs start------------------------------*/
	public static void read15693SysInfo(byte sysInfoType) {
		// sysInfoType travels in the readOffset argument.
		readRfidData("", GpdService.RFID_BANK_15693_SYSINFO, sysInfoType, null, -1);
	}
	
	/**
	 * read blocks starting at blockNum
	 * 
	 * @param blockNum
	 * @param blockCount
	 */
	public static void read15693Blocks(int blockNum, int blockCount) {
		// blockCount travels in the readOffset argument.
		readRfidData("", blockNum, blockCount, null, -1);
	}
	
	public static void write15693SingleBlock(int blockNum, String data) {
		writeRfidData("", blockNum, 0, null, -1, data);
	}
	
	public static void write15693LockInfo(int blockNum, int lockInfo) {
		writeRfidLockInfo("", blockNum, null, -1, lockInfo);
	}
	
	public static void read15693LockInfo(int blockNum, int blockCount, int lockInfo) {
		readRfidLockInfo("", blockNum, blockCount, null, -1, lockInfo);
	}
	
	public static void lock15693DSFID(int blockNum) {
	}
	
	public static void read15693AFI() {
		readRfidData("", GpdService.RFID_BANK_15693_AFI, 0, null, -1);
	}
	
	public static void write15693AFI(String data) {
		writeRfidData("", GpdService.RFID_BANK_15693_AFI, 0, null, -1, data);
	}
	
	public static void lock15693AFI(int blockNum) {
	}
	
	public static void read15693DSFID() {
		readRfidData("", GpdService.RFID_BANK_15693_DSFID, 0, null, -1);
	}
	
	public static void write15693DSFID(String data) {
		writeRfidData("", GpdService.RFID_BANK_15693_DSFID, 0, null, -1, data);
	}
	/*-----------------------------15693 specific APIs end------------------------------*/
}
