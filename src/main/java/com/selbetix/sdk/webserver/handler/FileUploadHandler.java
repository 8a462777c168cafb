/*
 * Handles upload requests: the request body goes to a MultipartParser that saves the uploaded
 * files, and with action=install in the query the saved file is passed to the GpdWebServer for
 * installation. Every request, with or without a body, is answered with the upload confirmation
 * page.
 */
package com.selbetix.sdk.webserver.handler;

import android.content.Context;
import android.net.Uri;

import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;
import com.selbetix.sdk.webserver.GpdWebServer;
import com.selbetix.sdk.webserver.parser.MultipartParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class FileUploadHandler implements HttpRequestHandler {

	private static final String TAG = "FileUploadHandler";

	private static final boolean DEBUG = true;

	private static final String CHAR_SET = GpdService.CHAR_SET;

	private Context mContext = null;

	/**
	 * One parser serves every request to this handler; its constructor creates the default upload
	 * folder when the handler is built.
	 */
	private MultipartParser mParser = new MultipartParser();

	public FileUploadHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		String pathFile = null;
		
		String uriString = request.getRequestLine().getUri();
		Log.i(DEBUG, TAG, "FileUpload URI: " + uriString);

		// Requests without a body, such as a GET, skip parsing and leave pathFile null.
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
			HttpEntity entity = entityRequest.getEntity();
			if (entity != null) {
				pathFile = mParser.parseEntity(mContext, entity);
			}
		}

		final Uri uri = Uri.parse(uriString);
		String action = uri.getQueryParameter("action");
		if (action != null) {
			action = URLDecoder.decode(action);

			// For "/upload?action=install" an install is asked for only when a file was saved; a
			// failed or missing upload gives a null path and no install.
			if (action.equals("install") && pathFile != null && mContext instanceof GpdWebServer) {
				// start install apk
				GpdWebServer server = (GpdWebServer) mContext;
				server.reportAppRequestInstallApk(pathFile);
			}
		}
		
		response.setHeader("Content-Type", "text/html");
		response.setEntity(getEntityConfirmFileUpload());
	}

	private HttpEntity getEntityConfirmFileUpload() {
		return new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				// Runs when the response is sent, so the page is read from resources and written
				// in CHAR_SET for each response.
				OutputStreamWriter writer = new OutputStreamWriter(outstream, CHAR_SET);
				// upload confirmation page resource
				String resp = GpdUtils.openHTMLString(mContext, 2131034117, CHAR_SET);
				writer.write(resp);
				writer.flush();
			}
		});
	}

}
