package com.selbetix.sdk.util.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.selbetix.sdk.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Static wrappers over system services; the private constructor prevents instances.
 */
public class UtilNetwork {
	private final static String TAG = "UtilNetwork";
	private final static boolean DEBUG = false;  // should set to false in release
	
	//prevent the instance creation
	private UtilNetwork() {}
	
	/** Get IMEI (International Mobile Equipment Identity) of the phone
	 * @param context
	 * @return current phone imei string 
	 */
	public static String getIMEI(Context context) {

		// The telephony getters here may return null, e.g. without a SIM or without the needed
		// permission.
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telMgr.getDeviceId();
		Log.v(DEBUG, TAG, "Get IMEI = " + imei);	  
		return imei;
	}
	
	/** Get IMSI (International Mobile Subscriber Identity) of the phone
	 * @param context
	 * @return current phone imsi string
	 */
	public static String getIMSI(Context context) {

		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telMgr.getSubscriberId();
		Log.v(DEBUG, TAG, "Get IMSI = " + imsi);	    	
		return imsi;
	}
	
	/** Get self number of the phone
	 * @param context
	 * @return current self number string
	 */
	public static String getSelfNumber(Context context){
		
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String tel = telMgr.getLine1Number();
		Log.v(DEBUG, TAG, "Get Self Number = " + tel);
	    
		return tel;
	}
	
	/** Get Sim card number of the phone
	 * @param context
	 * @return current sim card number string
	 */
	public static String getSimNumber(Context context){
		
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String sim = telMgr.getSimSerialNumber();
		Log.v(DEBUG, TAG, "Get SIM Number = " + sim);
	    
		return sim;
	}
	
	/** Get current GSM Cell ID
	 * @param context
	 * @return cid number, -1 means that cid is currently not available
	 */
	public static int getCid(Context context)
	{
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int cellid = -1;
		// Only a GSM network has a cell ID; on any other the location counts as not available.
		CellLocation cellLocation = telMgr.getCellLocation();
		GsmCellLocation location = (cellLocation instanceof GsmCellLocation) ? (GsmCellLocation)cellLocation : null;
	    if (location != null) {
	    	  // getCid() can itself report -1 when the cell is unknown, matching the "not
	    	  // available" value.
	    	  cellid = location.getCid();
	    	  Log.v(DEBUG, TAG, "Get Cell ID = " + cellid);    	    	  			
	    } else {
	          Log.v(DEBUG, TAG, "Current Cell ID is not available!");	    
	    }
		return cellid;
	}
	
	/** Get current GSM Location Area Code
	 * @param context
	 * @return Lac number, -1 means that lac is currently not available
	 */
	public static int getLac(Context context)
	{	
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int lac=-1;
		CellLocation cellLocation = telMgr.getCellLocation();
		GsmCellLocation location = (cellLocation instanceof GsmCellLocation) ? (GsmCellLocation)cellLocation : null;
	    if (location != null) {
	    	  // getLac() can likewise report -1, the same as the "not available" value.
	    	  lac = location.getLac();
	    	  Log.v(DEBUG, TAG, "Get LAC = " + lac);    	
	    } else {
	          Log.v(DEBUG, TAG, "Current Lac is not available!");	    
	    }
	    
		return lac;
	}
	
	/** Check whether the data connection is available, if not then retry again
	 * @param context
	 * @return true if connection is available
	 */
	public static boolean hasConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With 1, the loop runs once and never sleeps. Raising it to n blocks the caller for up to
		// (n-1) * 3 seconds.
		int MAX_RETRY_TIMES = 1;

		for (int i = 0; i < MAX_RETRY_TIMES; i++) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {

				NetworkInfo.DetailedState state = info.getDetailedState();
				// Both isConnected() and the CONNECTED detailed state are required for true.
				if (state == NetworkInfo.DetailedState.CONNECTED) {
					return true;
				}
			}
			// wait only if another attempt follows
			if (i < MAX_RETRY_TIMES - 1) {
				SystemClock.sleep(1000 * 3);
			}
		}

		return false;
	}
	
	
	/** return current active network connection type 
	 * @param context
	 * @return type name of the active network, e.g. "WIFI" or "MOBILE"; null if there is none
	 */
	public static String getActiveNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		return info.getTypeName();
	}
	
	/** get the last non-loopback local IP address
	 * @return IP address string
	 */
	public static String getLocalIpAddress() {
		String ret = null;
		try {
			for(Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The last non-loopback address of all interfaces wins, so the result depends
					// on enumeration order and may be IPv4 or IPv6. It is null when there is none
					// or on error.
					if(!inetAddress.isLoopbackAddress())
						ret = inetAddress.getHostAddress();
				}
			}
		} catch(SocketException ex) {
			Log.e(TAG, "getLocalIpAddress exception: " + ex.toString());
		}
		Log.v(DEBUG, TAG, "getLocalIpAddress: " + ret);
		return ret;
	}
	
	/** get the local wifi MAC address
	 * @param context
	 * @return MAC address string, null means error
	 */
	public static String getLocalMacAddress(Context context) {
		String ret = null;
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		ret = info.getMacAddress();
		Log.v(DEBUG, TAG, "getLocalIpAddress: " + ret);
		return ret;
	}

}
