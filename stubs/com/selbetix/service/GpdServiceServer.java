/*
 * Keeps in fields and maps whatever the binder's calls set (device, scan mode, encoding, config
 * values, tag memory, locks, beeper defaults, user, ports) and answers through the one callback
 * given to registerCallback, so that call must come before any call that reports through it.
 * onCreate stores the instance in sServer, which the static present and press methods use, so the
 * service has to be created before they are called. A scan goes through read, whether it is asked
 * for through the binder or started when an item is presented during an endless scan. For the RFID
 * device read reports the tag; otherwise it reports the barcode bytes decoded with the set
 * encoding, or an error when nothing is present. Tag data and locks are keyed by the tag id, a
 * slash and the bank or block number, so a read of the same key gives back what was last written
 * there. The SD card receiver turns mount and unmount broadcasts into status callbacks.
 */
package com.selbetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.service.IGpdService;
import com.selbetix.sdk.service.IGpdServiceCallback;
import com.selbetix.stubs.SpeechWav;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's device service (app com.selbetix.service): no scanner, RFID reader,
 * beeper, vibrator or speech behind it. It keeps what it is told and answers through the
 * registered callback from that state and from what the host puts in front of it: a barcode or an
 * RFID tag presented to the reader, a key pressed (the static methods below). Battery level, SD
 * card status and app server URLs come from the system and the terminal's settings.
 */
public class GpdServiceServer extends Service {
	public static final String VERSION = "stand-in 1.0";
	/** errCode of onScanError and onRfidError */
	public static final int ERR_NOTHING_TO_READ = 1;
	public static final int ERR_EMPTY_BANK = 2;
	/** app name -> server url, written by the terminal's settings */
	public static final String PREFS_APP_SERVER_URLS = "app_server_urls";

	/** the service that the host's static methods feed */
	private static GpdServiceServer sServer;

	private IGpdServiceCallback mCallback;
	private boolean mDebug;

	private int mDevice = GpdService.DEVICE_TYPE_UNKNOWN;
	private int mScanMode = GpdService.MODE_SINGLE;
	private int mAntiMode = GpdService.MODE_NO_ANTI_COLLISION;
	private String mEncoding = "UTF-8";
	private boolean mScanSound;
	private boolean mScanning;
	private final Map<String, String> mScannerConfig = new HashMap<String, String>();
	private final Map<String, String> mRfidConfig = new HashMap<String, String>();

	private byte[] mBarcode;
	private int mBarcodeType;
	private String mBarcodeTypeName;
	private String mTagId;
	private int mTagType;
	private String mTagTypeName;
	private int mTagRssi;
	/** "tagId/bank" -> data, "tagId/block" -> lock */
	private final Map<String, String> mTagMemory = new HashMap<String, String>();
	private final Map<String, Integer> mTagLocks = new HashMap<String, Integer>();
	private int mPowerLevel;

	private long mBeeperFreq;
	private long mBeeperDuration;
	private String[] mLastTts;
	private String mLastUser;
	private boolean mDeviceLocked;
	private int mPollRequests;
	private final Map<String, Integer> mWebServerPorts = new HashMap<String, Integer>();

	/** Puts a barcode in front of the reader, null takes it away; an endless scan reads it at once. */
	public static void presentBarcode(byte[] data, int type, String typeName) throws RemoteException {
		sServer.mBarcode = data;
		sServer.mBarcodeType = type;
		sServer.mBarcodeTypeName = typeName;
		if (sServer.mScanning && data != null) {
			sServer.read();
		}
	}

	/** Puts an RFID tag in the reader's field, null takes it away; an endless scan reads it at once. */
	public static void presentTag(String tagId, int type, String typeName, int rssi) throws RemoteException {
		sServer.mTagId = tagId;
		sServer.mTagType = type;
		sServer.mTagTypeName = typeName;
		sServer.mTagRssi = rssi;
		if (sServer.mScanning && tagId != null) {
			sServer.read();
		}
	}

	/** A press of one of the terminal's global keys (GpdService.KeyCode). */
	public static void pressKey(int key, boolean isDown) throws RemoteException {
		sServer.mCallback.onGlobalKey(key, isDown);
	}

	private final BroadcastReceiver mSdcardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				mCallback.onSdcardStatusChange(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sServer = this;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mSdcardReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void read() throws RemoteException {
		if (mDevice == GpdService.DEVICE_TYPE_RFID) {
			if (mTagId == null) {
				mCallback.onRfidError(GpdService.RFID_OPERATION_TRIGGER, ERR_NOTHING_TO_READ, "no tag in the field");
			} else {
				mCallback.onRfidResult(mTagId, mTagType, mTagTypeName, mTagRssi);
			}
		} else if (mBarcode == null) {
			mCallback.onScanError(ERR_NOTHING_TO_READ, "no barcode in front of the reader");
		} else {
			try {
				mCallback.onScanResult(new String(mBarcode, mEncoding), mBarcodeType, mBarcodeTypeName);
			} catch (UnsupportedEncodingException e) {
				mCallback.onScanError(ERR_NOTHING_TO_READ, e.toString());
			}
		}
	}

	private int scan(int mode) throws RemoteException {
		mScanning = (mode == GpdService.MODE_ENDLESS);
		read();
		return 0;
	}

	private final IGpdService.Stub mBinder = new IGpdService.Stub() {
		@Override
		public void registerCallback(IGpdServiceCallback cb) {
			mCallback = cb;
		}

		@Override
		public String getNativeGpdSdkVersion() {
			return VERSION;
		}

		@Override
		public int setDebugFlag(boolean flag) {
			mDebug = flag;
			return 0;
		}

		@Override
		public int resetScanConnector() {
			mScanning = false;
			return 0;
		}

		@Override
		public int getActiveScanDevice() {
			return mDevice;
		}

		@Override
		public int setActiveScanDevice(int device, boolean updateActive) {
			mDevice = device;
			return 0;
		}

		@Override
		public int setDefaultScanMode(int mode) {
			mScanMode = mode;
			return 0;
		}

		@Override
		public int setDefaultAntiMode(int mode) {
			mAntiMode = mode;
			return 0;
		}

		@Override
		public int setBarcodeEncoding(String encoding) {
			mEncoding = encoding;
			return 0;
		}

		@Override
		public int requestDefaultScan() throws RemoteException {
			return scan(mScanMode);
		}

		@Override
		public int requestScan(int mode) throws RemoteException {
			return scan(mode);
		}

		@Override
		public int stopScan() throws RemoteException {
			if (mScanning) {
				mScanning = false;
				if (mDevice == GpdService.DEVICE_TYPE_RFID) {
					mCallback.onRfidAutoStopped();
				} else {
					mCallback.onScanAutoStopped();
				}
			}
			return 0;
		}

		@Override
		public int enableScanSound(boolean flag) {
			mScanSound = flag;
			return 0;
		}

		@Override
		public int playScanSound(boolean flag) {
			return mScanSound ? 0 : -1;
		}

		@Override
		public int readScannerConfig(String name) throws RemoteException {
			if (!mScannerConfig.containsKey(name)) {
				return -1;
			}
			mCallback.onScanReadConfig(name, mScannerConfig.get(name));
			return 0;
		}

		@Override
		public boolean writeScannerConfig(String name, String value) {
			mScannerConfig.put(name, value);
			return true;
		}

		@Override
		public int readRfidConfig(String name) throws RemoteException {
			if (!mRfidConfig.containsKey(name)) {
				return -1;
			}
			mCallback.onRfidReadConfig(name, mRfidConfig.get(name));
			return 0;
		}

		@Override
		public boolean writeRfidConfig(String name, String value) {
			mRfidConfig.put(name, value);
			return true;
		}

		@Override
		public int readRfidData(String tagId, int bank, int readOffset, String password, int passwordType)
				throws RemoteException {
			String data = mTagMemory.get(tagId + "/" + bank);
			if (data == null) {
				mCallback.onRfidError(GpdService.RFID_OPERATION_READ_BANK, ERR_EMPTY_BANK, "nothing written in bank " + bank);
			} else {
				mCallback.onRfidReadData(tagId, bank, data);
			}
			return 0;
		}

		@Override
		public boolean writeRfidData(String tagId, int bank, int writeOffset, String password, int passwordType,
				String data) throws RemoteException {
			mTagMemory.put(tagId + "/" + bank, data);
			mCallback.onRfidFinishWriteData(tagId, bank);
			return true;
		}

		/** Bytes are kept as hex data, with the SDK's hex prefix. */
		@Override
		public boolean writeRfidDataArray(String tagId, int bank, int writeOffset, String password, int passwordType,
				byte[] data) throws RemoteException {
			StringBuilder hex = new StringBuilder(GpdService.RFID_PREFIX_HEX);
			for (byte b : data) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return writeRfidData(tagId, bank, writeOffset, password, passwordType, hex.toString());
		}

		/** Answers the lock of each block, 0 for none, joined by commas. */
		@Override
		public int readRfidLockInfo(String tagId, int blockFrom, int blockCount, String password, int passwordType,
				int lockInfo) throws RemoteException {
			StringBuilder locks = new StringBuilder();
			for (int block = blockFrom; block < blockFrom + blockCount; block++) {
				Integer lock = mTagLocks.get(tagId + "/" + block);
				locks.append(block > blockFrom ? "," : "").append(lock == null ? 0 : lock);
			}
			mCallback.onRfidLockInfo(tagId, blockFrom, blockCount, locks.toString());
			return 0;
		}

		@Override
		public boolean writeRfidLockInfo(String tagId, int block, String password, int passwordType, int lockInfo)
				throws RemoteException {
			mTagLocks.put(tagId + "/" + block, lockInfo);
			mCallback.onRfidFinishWriteData(tagId, block);
			return true;
		}

		@Override
		public int getRfidPowerLevel() throws RemoteException {
			mCallback.onRfidPowerLevel(mPowerLevel);
			return 0;
		}

		@Override
		public int setRfidPowerLevel(int level) throws RemoteException {
			mPowerLevel = level;
			mCallback.onRfidPowerLevel(mPowerLevel);
			return 0;
		}

		@Override
		public int setDefaultBeeperFreq(long freq) {
			mBeeperFreq = freq;
			return 0;
		}

		@Override
		public int setDefaultBeeperDuration(long duration) {
			mBeeperDuration = duration;
			return 0;
		}

		@Override
		public long getDefaultBeeperFreq() {
			return mBeeperFreq;
		}

		@Override
		public long getDefaultBeeperDuration() {
			return mBeeperDuration;
		}

		@Override
		public int playBeeper() {
			return 0;
		}

		@Override
		public int playBeeperWithPara(long freq, long duration) {
			return 0;
		}

		@Override
		public int stopBeeper() {
			return 0;
		}

		@Override
		public int playVibrator(long duration) {
			return 0;
		}

		@Override
		public int playVibratorWithPattern(long[] pattern, int repeat) {
			return 0;
		}

		@Override
		public int stopVibrator() {
			return 0;
		}

		@Override
		public int requestTTS(String[] textList, boolean saveLastRequest) {
			if (saveLastRequest) {
				mLastTts = textList;
			}
			return 0;
		}

		/** -1 when no request was saved */
		@Override
		public int repeatTTS() {
			return (mLastTts != null) ? requestTTS(mLastTts, false) : -1;
		}

		@Override
		public int stopSpeaking() {
			return 0;
		}

		@Override
		public int createTtsWavFile(String text, String filePath) {
			return SpeechWav.write(text, filePath);
		}

		@Override
		public int setLastUser(String username) {
			mLastUser = username;
			return 0;
		}

		@Override
		public String getLastUser() {
			return mLastUser;
		}

		@Override
		public int requestUserAuth(String oldUsername, boolean canReplaceUser) throws RemoteException {
			mCallback.onRequestUserAuth(oldUsername, canReplaceUser);
			return 0;
		}

		@Override
		public int notifyAuthResult(boolean result, String newUsername) throws RemoteException {
			if (result) {
				mLastUser = newUsername;
			}
			mCallback.onNotifyAuthResult(result, newUsername);
			return 0;
		}

		@Override
		public String getAppServerUrl(String appName) {
			return getSharedPreferences(PREFS_APP_SERVER_URLS, MODE_PRIVATE).getString(appName, null);
		}

		@Override
		public String getSerialNo() {
			return Build.SERIAL;
		}

		@Override
		public int setDeviceLockStatus(boolean lock) {
			mDeviceLocked = lock;
			return 0;
		}

		@Override
		public boolean getDeviceLockStatus() {
			return mDeviceLocked;
		}

		@Override
		public void triggerPollServer() {
			mPollRequests++;
		}

		@Override
		public int getBatteryLevel() {
			BatteryManager battery = (BatteryManager) getSystemService(BATTERY_SERVICE);
			return battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		}

		/** The port registered for the package, else a port free on this machine now. */
		@Override
		public int getWebServerPort(String packageName) {
			Integer port = mWebServerPorts.get(packageName);
			if (port != null) {
				return port;
			}
			try {
				ServerSocket socket = new ServerSocket(0);
				int freePort = socket.getLocalPort();
				socket.close();
				return freePort;
			} catch (IOException e) {
				return -1;
			}
		}

		@Override
		public int registerWebServerPort(String packageName, int packagePort) {
			mWebServerPorts.put(packageName, packagePort);
			return 0;
		}

		@Override
		public int unregisterWebServerPort(String packageName) {
			return (mWebServerPorts.remove(packageName) != null) ? 0 : -1;
		}

		/** Answers the action's parameter back under its mark. */
		@Override
		public int customerizedApi(String mark, String action, String para) throws RemoteException {
			mCallback.onCustomizedCallback(mark, action, para);
			return 0;
		}
	};
}
