package com.selbetix.sdk.util.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.selbetix.sdk.util.Log;

import java.io.File;

/**
 * Static helpers over the package manager, system properties and the power manager. The two
 * wake locks are held from acquire to release, across callers.
 */
public class UtilSystem {
	private static final String TAG = "UtilSystem";

	private static PowerManager.WakeLock sWakeLock = null;
	private static PowerManager.WakeLock sFullWakeLock = null;

	/** Get the version name of the caller's package
	 * @return versionName, null if it can't be read
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "getVersionName: " + e);
		}
		return null;
	}

	/** Get the version code of the caller's package
	 * @return versionCode, -1 if it can't be read
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "getVersionCode: " + e);
		}
		return -1;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Get the Android release, e.g. "15"
	 */
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The same rule as GpdVoiceEngine.isEmulator: Build.MODEL is exactly "sdk"
	 */
	public static boolean isEmulator() {
		return "sdk".equals(Build.MODEL);
	}

	/** Get a system property, such as "persist.device.beeper"
	 * @return the value, empty if the property is unset, null if properties can't be read
	 */
	public static String getPropertyString(String propertyName) {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			return (String) properties.getMethod("get", String.class).invoke(null, propertyName);
		} catch (Exception e) {
			Log.w(TAG, "getPropertyString: " + e);
		}
		return null;
	}

	public static void sleepInMsec(int periodInMsec) {
		try {
			Thread.sleep(periodInMsec);
		} catch (InterruptedException e) {
			Log.w(TAG, "sleepInMsec interrupted");
		}
	}

	/** Ask the package installer to install an apk file
	 * @param pathFile apk file, contains the path
	 */
	public static void installPackage(Context context, String pathFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(pathFile)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Start an activity of an app
	 * @return false if the activity can't be started
	 */
	public static boolean launchApp(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "launchApp: " + e);
			return false;
		}
	}

	/** Turn the screen on if it is off; it then stays on for the normal screen timeout
	 */
	public static void ensureScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isInteractive()) {
			PowerManager.WakeLock wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			wakeLock.acquire();
			wakeLock.release();
		}
	}

	/** Keep the CPU running until releaseWakeLock
	 */
	public static void acquireWakeLock(Context context) {
		if (sWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			sWakeLock.acquire();
		}
	}

	public static void releaseWakeLock() {
		if (sWakeLock != null) {
			sWakeLock.release();
			sWakeLock = null;
		}
	}

	/** Keep the screen and keyboard on at full brightness until releaseFullWakeLock
	 */
	public static void acquireFullWakeLock(Context context) {
		if (sFullWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sFullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			sFullWakeLock.acquire();
		}
	}

	public static void releaseFullWakeLock() {
		if (sFullWakeLock != null) {
			sFullWakeLock.release();
			sFullWakeLock = null;
		}
	}
}
