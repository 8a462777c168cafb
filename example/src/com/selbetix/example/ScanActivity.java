package com.selbetix.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.webserver.GpdWebService;

/**
 * A terminal app using the SDK: once the device service is connected it scans, and starts the
 * web server with its own home page; the screen shows the barcode and the server's address.
 */
public class ScanActivity extends Activity {
	private TextView mBarcodeView;
	private TextView mAddressView;
	private GpdWebService mWebService;

	/** The app's one Handler, for scan results, system and web server messages alike. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GpdService.MSG_SYS_GPD_SERVICE_CONNECTED) {
				GpdService.initScan(GpdService.DEVICE_TYPE_SCANNER);
				GpdService.requestScan();
				mWebService.bindService();
			} else if (msg.what == GpdService.MSG_SCAN_BARCODE) {
				mBarcodeView.setText((String) msg.obj);
			} else if (msg.what == GpdWebService.MSG_GPD_WEB_SERVICE_CONNECTED) {
				mWebService.setHomeHtml(R.raw.example_home);
				int port = mWebService.startWebServer();
				if (port > 0) {
					mAddressView.setText("http://" + GpdUtils.getLocalIpAddress() + ":" + port);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBarcodeView = new TextView(this);
		mAddressView = new TextView(this);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(mBarcodeView);
		screen.addView(mAddressView);
		setContentView(screen);

		GpdService.setScanHandler(mHandler);
		GpdService.setSysHandler(mHandler);
		mWebService = GpdWebService.getInstance(this);
		mWebService.setAppHandler(mHandler);
		GpdService.startService(this);
	}

	@Override
	protected void onDestroy() {
		if (mWebService.isServerStarted()) {
			mWebService.stopWebServer();
		}
		GpdService.removeScanHandler(mHandler);
		GpdService.removeSysHandler(mHandler);
		GpdService.stopService();
		super.onDestroy();
	}
}
