package com.selbetix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetix.service.GpdServiceServer;
import com.selbetix.stubs.Host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ScanActivity on Robolectric, the host, with the host's part and the stand-ins of stubs/:
 * presents the barcode given as the first argument to the stand-in reader, prints what the screen
 * shows and the home page fetched from the address shown there. Exits 0 when the screen shows the
 * barcode and a server address, 1 otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	private static final String BARCODE = "example.barcode";

	public static void main(String[] args) {
		System.setProperty(BARCODE, args[0]);
		Result result = new JUnitCore().run(RunExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("failed: " + failure.getMessage());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String barcode = System.getProperty(BARCODE);
		Host.start(RuntimeEnvironment.getApplication());
		GpdServiceServer.presentBarcode(barcode.getBytes(StandardCharsets.UTF_8), 0, "CODE128");

		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup screen = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		String shownBarcode = ((TextView) screen.getChildAt(0)).getText().toString();
		String address = ((TextView) screen.getChildAt(1)).getText().toString();
		System.out.println("screen: " + shownBarcode);
		System.out.println("screen: " + address);
		try {
			if (!shownBarcode.equals(barcode) || !address.matches("http://.+:\\d+")) {
				throw new AssertionError("the screen does not show the barcode and the server address");
			}
			System.out.println("home page from " + address + ":");
			System.out.println(fetch(address + "/"));
		} finally {
			controller.destroy();
		}
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		in.transferTo(page);
		in.close();
		return page.toString("UTF-8");
	}
}
