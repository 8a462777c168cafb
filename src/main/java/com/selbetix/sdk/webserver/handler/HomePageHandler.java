/*
 * Answers any request routed to it with the HTML resource chosen by setHomeHtml, read and written
 * in CHAR_SET only when the response is sent.
 */
package com.selbetix.sdk.webserver.handler;

import android.content.Context;

import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class HomePageHandler implements HttpRequestHandler {

	private static final String TAG = "HomePageHandler";

	private static final boolean DEBUG = false;

	private static final String CHAR_SET = GpdService.CHAR_SET;

	private Context mContext = null;

	private int mHomeHtmlId;

	public HomePageHandler(Context context, int homeHtmlId) {
		mContext = context;
		mHomeHtmlId = homeHtmlId;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		Log.v(DEBUG, TAG, "enter handler");

		// An id of zero or below, the ServerThread default, leaves the response without a body.
		if (mHomeHtmlId <= 0) {
			Log.w(DEBUG, TAG, "homeHtmlId is invalid: " + mHomeHtmlId);
			return;
		}

		// The producer keeps no copy of the page; each write reads the resource again, so the
		// length is not known beforehand.
		EntityTemplate entity = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, CHAR_SET);
				String resp = GpdUtils.openHTMLString(mContext, mHomeHtmlId, CHAR_SET);
				writer.write(resp);
				writer.flush();
			}
		});

		// The type names no charset, though the bytes are encoded in CHAR_SET.
		entity.setContentType("text/html");
		response.setEntity(entity);
	}

}
