/*
 * Runs a small HTTP server inside a bound Android service on a private HandlerThread. Clients in
 * the same process use ServiceBinder to set the port, home page resource, extra handlers and a
 * callback Handler, then call startRun. startRun builds the HttpCore handler registry on the
 * caller's thread and posts the accept loop to the worker thread. The loop serves one connection
 * at a time until stopRun clears the running flag and closes the socket. The report methods turn
 * upload events into Messages for the callback Handler.
 */
package com.selbetix.sdk.webserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.selbetix.sdk.util.Log;
import com.selbetix.sdk.webserver.handler.FileUploadHandler;
import com.selbetix.sdk.webserver.handler.HomePageHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class GpdWebServer extends Service {
    private static final String TAG = "GpdWebServer";
    private static final boolean DEBUG = true;
    private static final String SERVER_NAME = "GpdWebServer";
    private static final String ALL_PATTERN = "*";
    private static final String UPLOAD_PATTERN = "/upload*";

    /**
     * Static, so each onCreate replaces the handler that startRun posts to.
     */
    private static Handler mHandler;
    /**
     * Read by the accept loop on the worker thread and written by startRun and stopRun on the
     * caller's thread, hence volatile.
     */
    private static volatile boolean mIsRunning = false;
    private volatile ServerSocket mServerSocket = null;
    private HandlerThread mHandlerThread;

    // Binder given to clients
    private ServiceBinder mBinder = new ServiceBinder();
    private BasicHttpContext mHttpContext = null;
    private HttpService mHttpService = null;
    /**
     * Stays zero until setServerPort gets a positive value; ServerSocket treats zero as a request
     * for any free port.
     */
    private int mServerPort = 0;
    private int mHomeHtmlId = 0;

    /**
     * Extra pattern-to-handler pairs; they take effect only when startRun next rebuilds the
     * registry.
     */
    private Map<String, HttpRequestHandler> mRequestHandlerMap = new HashMap<String, HttpRequestHandler>();
    private Handler mCallbackHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(true, TAG, "OnCreate");
        // Initialize
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        Log.v(true, TAG, "onDestroy");
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(true, TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Class used for the client Binder. Clients run in the same process
     * and use it directly, without IPC.
     */
    public class ServiceBinder extends Binder implements IGpdWebServer {

        @Override
        public void setServerPort(int port) {
            // Non-positive ports are ignored and the earlier value is kept; setHomeHtml below
            // applies the same rule to resource ids.
            if (port <= 0)
                return;
            mServerPort = port;
        }

        @Override
        public void setHomeHtml(int resourceId) {
            if (resourceId <= 0)
                return;
            mHomeHtmlId = resourceId;
        }

        @Override
        public void registerRequestHandler(String pattern,
                HttpRequestHandler requestHandler) {
            mRequestHandlerMap.put(pattern, requestHandler);
        }

        @Override
        public void startRun() {
            // The registry is built from the home page id and handler map as they stand now, so
            // settings changed after this call are not served until the next startRun.
            initHttpService();

            mIsRunning = true;
            // Runs on the single HandlerThread, so a second startRun queues another loop that
            // begins only after the first has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doRunWebServer();
                }
            });
        }

        @Override
        public void stopRun() {
            mIsRunning = false;
            // closing the socket ends the accept() that the loop waits in; the port is free once
            // the loop has left, and it holds this server's lock until then
            ServerSocket serverSocket = mServerSocket;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synchronized (GpdWebServer.this) {
                }
            }
        }

        @Override
        public void setCallbackHandler(Handler handler) {
            mCallbackHandler = handler;
        }
    }

    /******* Upload File ********************/
    public void reportAppFileUploadProgress(long bytesRead, long bytesTotal) {
        // With no callback Handler set, the event is dropped; each report method below checks this
        // the same way.
        if (mCallbackHandler == null) {
            return;
        }
        Message msg = mCallbackHandler
                .obtainMessage(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_PROGRESS);
        // Message fields are int, so the casts carry exact byte counts only up to
        // Integer.MAX_VALUE.
        msg.arg1 = (int) bytesRead;
        msg.arg2 = (int) bytesTotal;
        mCallbackHandler.sendMessage(msg);

        Log.v(true, TAG, "reportAppFileUploadProgress: " + bytesRead + "/" + bytesTotal);
    }

    public void reportAppFileUploadFinished(String pathFile) {
        if (mCallbackHandler == null) {
            return;
        }
        Message msg = mCallbackHandler
                .obtainMessage(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_FINISHED);
        msg.obj = pathFile;
        mCallbackHandler.sendMessage(msg);

        Log.v(true, TAG, "reportAppFileUploadFinished: " + pathFile);
    }

    public void reportAppFileUploadStarted() {
        if (mCallbackHandler == null) {
            return;
        }
        Message msg = mCallbackHandler
                .obtainMessage(GpdWebService.MSG_GPD_WEB_SERVICE_FILE_UPLOAD_STARTED);
        mCallbackHandler.sendMessage(msg);

        Log.v(true, TAG, "reportAppFileUploadStarted");
    }

    public void reportAppRequestInstallApk(String pathFile) {
        if (mCallbackHandler == null) {
            return;
        }
        Message msg = mCallbackHandler
                .obtainMessage(GpdWebService.MSG_GPD_WEB_SERVICE_REQUST_INSTALL_APK);
        msg.obj = pathFile;
        mCallbackHandler.sendMessage(msg);

        Log.v(true, TAG, "reportAppRequestInstallApk");
    }

    /******* utils functions *********/
    private synchronized void doRunWebServer() {
        if (DEBUG) {
            Log.i(true, TAG, "=== enter loop of doRunWebServer");
        }

        try {
            ServerSocket serverSocket = null;
            // A failure to bind, such as a port already in use, lands in the outer catch, and the
            // loop never runs.
            serverSocket = new ServerSocket(mServerPort);
            serverSocket.setReuseAddress(true);
            mServerSocket = serverSocket;

            while (mIsRunning && !serverSocket.isClosed()) {
                try {
                    // Blocks until a client connects. When stopRun closes the socket, accept
                    // throws an IOException that is caught below, and the loop test then sees the
                    // socket closed and exits.
                    Socket socket = serverSocket.accept();
                    DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                    serverConnection.bind(socket, new BasicHttpParams());

                    try {
                        // Serves a single request and then shuts the connection down, so each
                        // request needs a new connection. Because the loop is serial, a slow
                        // client holds up all the others.
                        mHttpService.handleRequest(serverConnection, mHttpContext);
                    } finally {
                        serverConnection.shutdown();
                    }
                } catch (IOException e) {
                    // An error on one connection is only logged, and the loop goes on to the next
                    // accept.
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (DEBUG) {
            Log.i(true, TAG, "=== leave loop of doRunWebServer");
        }
    }

    private void initHttpService() {
        mHttpContext = new BasicHttpContext();
        BasicHttpProcessor httpproc = new BasicHttpProcessor();
        httpproc.addInterceptor(new ResponseDate());
        httpproc.addInterceptor(new ResponseServer());
        httpproc.addInterceptor(new ResponseContent());
        httpproc.addInterceptor(new ResponseConnControl());

        // Set up request handlers
        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        // HttpCore tries an exact match first and otherwise the longest matching pattern, so
        // "/upload*" wins over "*" for upload paths, and "*" serves everything else.
        registry.register(ALL_PATTERN, new HomePageHandler(this, mHomeHtmlId));
        registry.register(UPLOAD_PATTERN, new FileUploadHandler(this));

        /* 自定义Handler */
        Set<String> keys = mRequestHandlerMap.keySet();
        Iterator<String> iter = keys.iterator();
        HttpRequestHandler reqHandler;
        String pattern;
        // Custom handlers are registered after the built-in ones, so a custom pattern equal to "*"
        // or "/upload*" replaces that built-in handler.
        while (iter.hasNext()) {
            pattern = iter.next();
            reqHandler = mRequestHandlerMap.get(pattern);
            registry.register(pattern, reqHandler);
        }

        // The four interceptors fill in standard response headers such as Date and Content-Length
        // before each response is sent.
        mHttpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory());
        mHttpService.setHandlerResolver(registry);
    }

}
