/*
 * Runs a single-threaded HTTP server on its own thread using Apache HttpCore. The port, home page
 * id and extra handlers must be set before startThread, because run builds the HttpService from
 * them once, on the server thread. The loop accepts one connection at a time, serves one request
 * on it and shuts it down. stopThread clears the shared running flag and closes the shared server
 * socket to end the loop, then waits for run to return.
 */
package com.selbetix.sdk.webserver;

import android.content.Context;

import com.selbetix.sdk.util.Log;
import com.selbetix.sdk.webserver.handler.FileUploadHandler;
import com.selbetix.sdk.webserver.handler.HomePageHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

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

public class ServerThread extends Thread {

	private static final String TAG = "ServerThread";

	private static final boolean DEBUG = true;

	private static final String SERVER_NAME = "GpdWebServer";
	
	/**
	 * Matches any URI; the registry prefers the longer matching pattern, so
	 * "/upload?action=install" goes to the upload handler and "/" to the home page.
	 */
	private static final String ALL_PATTERN = "*";

	private static final String UPLOAD_PATTERN = "/upload*";

	private Context mContext = null;

	private BasicHttpContext mHttpContext = null;

	private HttpService mHttpService = null;
	
	/**
	 * Written by stopThread and read by the accept loop on another thread.
	 */
	private volatile boolean mIsRunning = false;

	private volatile ServerSocket mServerSocket = null;

	private int mServerPort = 0;

	private int mHomeHtmlId = 0;
	
	/**
	 * Read only once, in initHttpService, so handlers registered after the thread has started are
	 * not served. A pattern equal to a default one replaces it, because these are registered after
	 * the defaults.
	 */
	private Map<String, HttpRequestHandler> mRequestHandlerMap = new HashMap<String, HttpRequestHandler>();

	public ServerThread(Context context) {
		super(SERVER_NAME);
		Log.i(DEBUG, TAG, "new ServerThread: " + SERVER_NAME);
		mContext = context;
	}

	public void setServerPort(int port) {
		Log.i(DEBUG, TAG, "setServerPort: " + port);
		mServerPort = port;
	}

	public void setHomeHtml(int id) {
		mHomeHtmlId = id;
	}
	
	public void registerRequestHandler(String pattern, HttpRequestHandler handler) {
		mRequestHandlerMap.put(pattern, handler);
	}
	
	private void initHttpService() {
		mHttpContext = new BasicHttpContext();
		
		BasicHttpProcessor httpproc = new BasicHttpProcessor();
		httpproc.addInterceptor(new ResponseDate());
		httpproc.addInterceptor(new ResponseServer());
		httpproc.addInterceptor(new ResponseContent());
		httpproc.addInterceptor(new ResponseConnControl());

		HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		registry.register(ALL_PATTERN, new HomePageHandler(mContext, mHomeHtmlId));
		registry.register(UPLOAD_PATTERN, new FileUploadHandler(mContext));
		
		for(String pattern : mRequestHandlerMap.keySet()) {
			HttpRequestHandler handler = mRequestHandlerMap.get(pattern);
			registry.register(pattern, handler);
		}

		mHttpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		mHttpService.setHandlerResolver(registry);
	}

	@Override
	public void run() {
		super.run();
		
		initHttpService();

		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(mServerPort);
			serverSocket.setReuseAddress(true);
			mServerSocket = serverSocket;
			// The flag is checked only between connections; a wait in accept is ended by
			// stopThread closing the socket, which throws here and is caught below.
			while (mIsRunning) {
				try {
					Socket socket = serverSocket.accept();
					DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
					serverConnection.bind(socket, new BasicHttpParams());
					try {
						mHttpService.handleRequest(serverConnection, mHttpContext);
					} finally {
						serverConnection.shutdown();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
			
			serverSocket.close();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void startThread() {
		Log.i(DEBUG, TAG, "startThread");
		// Set before start so that run sees it on its first check. A Thread can start only once,
		// so a stopped server needs a new ServerThread.
		mIsRunning = true;
		super.start();
	}

	public synchronized void stopThread() {
		Log.i(DEBUG, TAG, "stopThread");
		mIsRunning = false;
		// closing the socket ends the accept() that run() waits in; the port is free once run()
		// has left
		ServerSocket serverSocket = mServerSocket;
		// If stop comes before run has bound the socket, there is nothing to close; run then finds
		// the flag false, skips the loop and closes the socket itself.
		if (serverSocket != null) {
			try {
				serverSocket.close();
				if (Thread.currentThread() != this) {
					join();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
