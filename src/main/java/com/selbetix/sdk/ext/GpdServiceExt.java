/*
 * Starts and binds to a fixed service component in another package and exposes it through static
 * calls. startService binds once, records the connection in a map and keeps a token, and
 * stopService unbinds and clears that token. When a connection is made, ServiceBinder stores the
 * remote interface in the shared sService, registers a callback and sends the stored debug flag
 * again. GpdExcel objects take an integer id from the service and pass it with every call. Each
 * forwarding method returns -1 or null when there is no connection or a RemoteException occurs, so
 * startService must run and the connection must complete before instances are made.
 */
package com.selbetix.sdk.ext;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public class GpdServiceExt {
	private final static String TAG = "GPD";
	private final static boolean DEBUG = false;

	private static final String GPD_SDK_EXT_VERSION = "2012-11-25#01";

	/**
	 * Holds each wrapper context that bound successfully with its connection, so
	 * doUnbindFromService can find what to unbind; sService is cleared only once this map is
	 * empty.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
	private static IGpdServiceExt sService = null;
	private static Context sContext = null;
	/**
	 * Non-null while a binding is held; a second startService is ignored until stopService clears
	 * it.
	 */
	private static ServiceToken sToken = null;

	/**
	 * Last requested debug flag, kept so it can be sent whenever a connection completes, even if
	 * it was set before binding.
	 */
	private static boolean sAllDebugFlag = false;

	public static void startService(Activity activity) {
		if (sToken == null) {
			Log.v(TAG, "startService from activity");
			// A failed bind returns null, leaving sToken null so a later startService tries again.
			sToken = bindToService(activity);
		} else {
			Log.w(TAG, "startService ignored: already started");
		}
	}

	public static void startService(Service service) {
		if (sToken == null) {
			Log.v(TAG, "startService from service");
			sToken = bindToService(service);
		} else {
			Log.w(TAG, "startService ignored: already started");
		}
	}

	public static void stopService() {
		if (sToken != null) {
			Log.v(TAG, "stopService");
			unbindFromService(sToken);
			// Cleared after unbinding so that a later startService can bind again.
			sToken = null;
		}
	}

	private static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	private static ServiceToken bindToService(Activity context) {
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
		Log.i(TAG, "#####( GPD SDK version: " + GPD_SDK_EXT_VERSION + ")#####");
	}

	private static ServiceToken bindToService(Activity context, ServiceConnection callback) {
		if (sContext == null) {
			// Only the first context is kept; later calls never replace it.
			sContext = context;
		}

		// A child activity is swapped for its parent, so the binding is tied to the outer
		// activity.
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}

		ContextWrapper cw = new ContextWrapper(realActivity);

		return launchServiceServer(cw, callback);
	}

	private static ServiceToken bindToService(Service context, ServiceConnection callback) {
		if (sContext == null) {
			sContext = context;
		}

		ContextWrapper cw = new ContextWrapper(context);

		return launchServiceServer(cw, callback);
	}

	private static ServiceToken launchServiceServer(ContextWrapper cw, ServiceConnection callback) {
		Intent myIntent = new Intent();
		myIntent.setClassName("com.selbetix.service.ext", "com.selbetix.service.GpdServiceExtServer");
		// Starting the service as well as binding keeps it running apart from the binding; this
		// matters because the bind below passes no auto-create flag.
		cw.startService(myIntent);
		Log.d(TAG, "start GpdServiceExtServer");

		ServiceBinder sb = new ServiceBinder(callback);

		// With flags 0 the bind does not create the service itself and relies on the startService
		// call above.
		if (cw.bindService(myIntent, sb, 0)) {
			// Keyed by the newly created wrapper, which is the same object the token holds, so the
			// unbind lookup finds it.
			sConnectionMap.put(cw, sb);
			return new ServiceToken(cw);
		}
		Log.e(TAG, "Failed to bind to GPD service ext");

		return null;
	}

	private static void doUnbindFromService(ServiceToken token) {
		if (token == null) {
			Log.e(TAG, "Trying to unbind with null token");
			return;
		}

		ContextWrapper cw = token.mWrappedContext;
		// Removing before unbinding means a second unbind with the same token finds nothing and
		// returns early.
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
			return;
		}

		cw.unbindService(sb);
		// sService is shared by all bindings, so it is cleared only when none remain.
		if (sConnectionMap.isEmpty()) {
			sService = null;
		}
	}

	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mServiceConnectionCallback;

		ServiceBinder(ServiceConnection callback) {
			mServiceConnectionCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.v(TAG, "onServiceConnected");

			// asInterface returns the binder's own object when it is in this process, otherwise a
			// proxy.
			sService = IGpdServiceExt.Stub.asInterface(service);

			try {
				// A failed registration is only logged; the connection still proceeds.
				sService.registerCallback(sCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (mServiceConnectionCallback != null) {
				mServiceConnectionCallback.onServiceConnected(className, service);
			}

			onServiceConntected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mServiceConnectionCallback != null) {
				mServiceConnectionCallback.onServiceDisconnected(className);
			}
			// After this, every forwarding method returns -1 or null until the next connection.
			sService = null;
		}
	};

	private static void onServiceConntected() {
		setDebugServiceFlag(sAllDebugFlag);
	}

	/**
	 * Registered with each new connection; its only method does nothing.
	 */
	private static IGpdServiceExtCallback sCallback = new IGpdServiceExtCallback.Stub() {

		@Override
		public void onTestResult() throws RemoteException {
		}
	};

	/**
	 * Stores the flag first, so a call made while unbound returns -1 but still takes effect on the
	 * next connection.
	 */
	public static int setDebugServiceFlag(boolean allDebug) {
		sAllDebugFlag = allDebug;

		try {
			if (sService == null) {
				return -1;
			}
			Log.i(TAG, "do setDebugServiceFlag()");

			return sService.setDebugFlag(allDebug);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static GpdExcel getExcelInstance(String pathFile) {
		return new GpdExcel(null, pathFile);
	}

	public static GpdExcel getExcelInstance(String templatePathFile, String pathFile) {
		return new GpdExcel(templatePathFile, pathFile);
	}

	public static class GpdExcel {
		/**
		 * Service-assigned handle, or -1 if there was no connection when the object was
		 * constructed.
		 */
		private int mId;

		public GpdExcel(String templatePathFile, String pathFile) {
			// Fetched only once: an object built while sService was null keeps -1 even after a
			// connection is made.
			mId = getExcelObjId(templatePathFile, pathFile);
		}

		public void release() {
			// The status returned by releaseExcelObj is discarded.
			releaseExcelObj(mId);
		}

		private int getExcelObjId(String templatePathFile, String pathFile) {
			try {
				if (sService != null) {
					return sService.getExcelObjId(templatePathFile, pathFile);
				}

				Log.w(TAG, "createNewExcelReader: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;
		}

		private int releaseExcelObj(int fileId) {
			try {
				if (sService != null) {
					return sService.releaseExcelObj(fileId);
				}
				Log.w(TAG, "releaseExcelObj: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;
		}

		public int dumpContent() {
			try {
				if (sService != null) {
					return sService.dumpContent(mId);
				}
				Log.w(TAG, "dumpContent: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return -1;
		}

		public int getRowCount() {
			try {
				if (sService != null) {
					return sService.getRowCount(mId);
				}
				Log.w(TAG, "getRowCount: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return -1;
		}

		public String[] getRowContent(int rowIndex) {
			try {
				if (sService != null) {
					return sService.getRowContent(mId, rowIndex);
				}
				Log.w(TAG, "getRowContent: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return null;
		}

		public int setRowValues(int rowIndex, String[] values) {
			try {
				if (sService != null) {
					return sService.setRowValues(mId, rowIndex, values);
				}
				Log.w(TAG, "setRowValues: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return -1;
		}

		public int setRowValuesFromCol(int rowIndex, int startColIndex, String[] values) {
			try {
				if (sService != null) {
					return sService.setRowValuesFromCol(mId, rowIndex, startColIndex, values);
				}
				Log.w(TAG, "setRowValues: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return -1;
		}

		public int save() {
			try {
				if (sService != null) {
					return sService.save(mId);
				}
				Log.w(TAG, "save: sService is null!");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;
		}
	}
}
