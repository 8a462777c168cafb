/*
 * Binds to the GpdWebServer service in the same process and drives it through its IGpdWebServer
 * binder. An app creates or fetches the shared instance, calls bindService and waits for
 * MSG_GPD_WEB_SERVICE_CONNECTED on its Handler. It then sets the home page and handlers and calls
 * startWebServer, which gets a port from GpdService and starts the server. Calls that need the
 * binder are skipped or fail while it is unset, and an app Handler set before connecting is passed
 * to the server when the connection arrives.
 */
package com.selbetix.sdk.webserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import org.apache.http.protocol.HttpRequestHandler;

public class GpdWebService {
    private static final String TAG = "GpdWebService";
    private static final boolean DEBUG = true;

    /**
     * The message codes are offsets 1 to 6 above a base taken from GpdService; receivers should
     * match these constants, not fixed numbers.
     */
    private static final int MSG_GPD_WEB_SERVICE_BASE = GpdService.MSG_RESERVED_GPD_WEB_SERVICE;
    public static final int MSG_GPD_WEB_SERVICE_CONNECTED = MSG_GPD_WEB_SERVICE_BASE + 1;
    public static final int MSG_GPD_WEB_SERVICE_DISCONNECTED = MSG_GPD_WEB_SERVICE_BASE + 2;
    public static final int MSG_GPD_WEB_SERVICE_FILE_UPLOAD_STARTED = MSG_GPD_WEB_SERVICE_BASE + 3;
    public static final int MSG_GPD_WEB_SERVICE_FILE_UPLOAD_PROGRESS = MSG_GPD_WEB_SERVICE_BASE + 4;
    public static final int MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED = MSG_GPD_WEB_SERVICE_BASE + 5;
    public static final int MSG_GPD_WEB_SERVICE_REQUST_INSTALL_APK = MSG_GPD_WEB_SERVICE_BASE + 6;

    /**
     * Negative, so callers can tell these errors apart from the port number that startWebServer
     * returns on success.
     */
    public static final int ERROR_NO_CONNECTION = -10;
    public static final int ERROR_GPD_WEB_SERVICE_ABNORMAL = -11;

    private Context mContext = null;
    private boolean mIsServiceConnected = false;
    private IGpdWebServer mGpdWebServer = null;
    private static GpdWebService sMe = null;

    private Handler mAppHandler = null;
    private boolean mIsServerStarted = false;

    public GpdWebService(Context context) {
        Log.i(DEBUG, TAG, "%%% created");
        mContext = context;
        // The newest instance built becomes the one getInstance returns.
        sMe = this;
    }

    public void bindService() {
        doBindService();
    }

    public void destroy() {
        Log.i(DEBUG, TAG, "destroy");
        doUnbindService();
    }

    /**
     * return singleton instance of GpdWebService
     * 
     * @param context
     */
    public static GpdWebService getInstance(Context context) {
        // The context is used only when the instance is first made; later calls return the
        // existing instance whatever context they pass.
        if (sMe == null) {
            sMe = new GpdWebService(context);
        }
        return sMe;
    }

    public void setAppHandler(Handler handler) {
        mAppHandler = handler;
        // Before the connection arrives, the handler is only stored, and onServiceConnected passes
        // it on.
        if (mGpdWebServer != null) {
            /* 连接了gpdWebService，则需提层设置mHandler，否则未连接则等连接后再设置 */
            mGpdWebServer.setCallbackHandler(mAppHandler);
        }
    }

    public void removeAppHandler() {
        mAppHandler = null;
        if (mGpdWebServer != null) {
            /* 连接了gpdWebService，则需提层设置mHandler，否则未连接则等连接后再设置 */
            mGpdWebServer.setCallbackHandler(null);
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(DEBUG, TAG, "onServiceConnected");
            mIsServiceConnected = true;
            // The cast works because GpdWebServer hands back its in-process ServiceBinder, which
            // implements IGpdWebServer.
            mGpdWebServer = (IGpdWebServer) service;

            if (mAppHandler != null) {
                // Without an app Handler the connection is not announced; a handler set later
                // through setAppHandler is passed to the server directly.
                mAppHandler.sendEmptyMessage(MSG_GPD_WEB_SERVICE_CONNECTED);

                mGpdWebServer.setCallbackHandler(mAppHandler);// 连接了gpdWebService，则需提层设置mHandler，否则未连接则等连接后再设置
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(DEBUG, TAG, "onServiceDisconnected");
            mIsServiceConnected = false;
            mGpdWebServer = null;
            if (mAppHandler != null) {
                mAppHandler.sendEmptyMessage(MSG_GPD_WEB_SERVICE_DISCONNECTED);
            }
        }
    };

    private void doBindService() {
        // Establish a connection with the service, using an explicit
        // class name for the service implementation in our own process.
        mContext.bindService(new Intent(mContext, GpdWebServer.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        // Unbinds only while the connected flag is set; the failure paths in startWebServer clear
        // that flag.
        if (mIsServiceConnected) {
            // Detach our existing connection.
            mContext.unbindService(mConnection);
        }
    }

    /*
     * Function : startWebServer 
     * Return : server port. Return ERROR_NO_CONNECTION or
     * ERROR_GPD_WEB_SERVICE_ABNORMAL if fail.
     */
    public int startWebServer() {
        if (!GpdUtils.hasConnectivity(mContext)) {
            Log.w(TAG,
                    "startWebServer: No connectivity. Fail to start web server.");
            return ERROR_NO_CONNECTION;
        }

        if (mGpdWebServer == null) {
            Log.w(TAG, "StartWebServer: mGpdWebServer is null!");
            mIsServiceConnected = false;
            return ERROR_GPD_WEB_SERVICE_ABNORMAL;
        }

        String packageName = mContext.getPackageName();
        // A port of -1 counts as failure; any other value is registered for this package before
        // the server is told to use it.
        int serverPort = GpdService.getWebServerPort(packageName);
        if (serverPort == -1) {
            mIsServiceConnected = false;
            return ERROR_GPD_WEB_SERVICE_ABNORMAL;
        }
        GpdService.registerWebServerPort(packageName, serverPort);

        // Port and callback are set before startRun because the server uses them when its loop
        // starts. The home page and custom handlers must already be set as well, since startRun
        // builds the registry from them.
        mGpdWebServer.setServerPort(serverPort);
        mGpdWebServer.setCallbackHandler(mAppHandler);
        mGpdWebServer.startRun();

        mIsServerStarted = true;
        return serverPort;
    }

    public int stopWebServer() {
        if (mGpdWebServer != null) {
            mGpdWebServer.stopRun();
        }

        String packageName = mContext.getPackageName();
        // The port is unregistered even when no binder is held, and 0 is always returned.
        GpdService.unregisterWebServerPort(packageName);

        mIsServerStarted = false;
        return 0;
    }

    public void registerServerHandler(String pattern,
            HttpRequestHandler requestHandler) {
        // A handler registered after startWebServer is not served until the server is started
        // again.
        if (mGpdWebServer != null) {
            mGpdWebServer.registerRequestHandler(pattern, requestHandler);
        }
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    public boolean isServerStarted() {
        return mIsServerStarted;
    }

    public void setHomeHtml(int homeHtmlId) {
        if (homeHtmlId <= 0) {
            Log.w(TAG, "setHomeHtml: id is invalid: " + homeHtmlId);
            return;
        }

        if (mGpdWebServer != null) {
            mGpdWebServer.setHomeHtml(homeHtmlId);
        }
    }

    /**
     * Builds the notification showing the web server address.
     * 
     * @param iconId
     * @param tickerId
     *            显示的文字提示信息
     * @param serverPort
     */
    public Notification getServerNotification(int iconId, int tickerId,
            int serverPort) {
        // Set the icon, scrolling text and timestamp
        String tickerText = mContext.getString(tickerId);
        Notification notification = new Notification(iconId, tickerText,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent startIntent = new Intent("com.selbetix.ACTION_GPD_WEB_SERVER_STATUS");
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent with request code 0, so the
        // notification carries a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                startIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set the info for the views that show in the notification panel.
        notification.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        String serverAddr = "http://" + GpdUtils.getLocalIpAddress() + ":"
                + serverPort;
        notification.setLatestEventInfo(mContext,
                mContext.getString(tickerId), serverAddr, contentIntent);

        return notification;
    }
}
