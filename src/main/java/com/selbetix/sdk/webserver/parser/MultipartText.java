/*
 * Parses a multipart/form-data body as text: the whole body is read into memory as one String,
 * split on "--" plus the boundary, and each key_file part's content is kept by lowercased file
 * name. A key_folder field inside the current folder replaces the target folder. saveToFile must
 * follow extraction and writes every kept file to the folder as it then stands, so the order of
 * parts in the body does not matter.
 */
package com.selbetix.sdk.webserver.parser;

import android.content.Context;

import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;
import com.selbetix.sdk.webserver.GpdWebServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class MultipartText {

	private static final String TAG = "MultipartText";

	private static final boolean DEBUG = true;
	
	private static final int FILE_BUF_SIZE = 1024 * 100;// 100K;

	private static final String CRLF = "\r\n";

	private static final String BOUNDARY_DELIMITER = "--";
	
	private String mFolder;

	/**
	 * Keys are lowercased, so two uploads whose names differ only in case keep just the later one;
	 * HashMap order decides which file saveToFile writes last.
	 */
	private Map<String, String> mFilenameContentMap = new HashMap<String, String>();

	public MultipartText(String folder) {
		mFolder = folder;
	}

	public void extractFileContentText(InputStream stream, String boundary) {
		Log.v(DEBUG, TAG, "enter extractFileContentText");
		try {
			byte[] buf = new byte[FILE_BUF_SIZE];
		    // the body may arrive in several pieces and be larger than the buffer: read until it ends
		    ByteArrayOutputStream body = new ByteArrayOutputStream();
		    int count;
		    while ((count = stream.read(buf)) != -1) {
		        body.write(buf, 0, count);
		    }
		    // Bytes are decoded with the platform default charset.
		    String content = body.toString();
			extractFileContentText(content, boundary);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Splits the body on "--" + boundary; each part is "header\r\n\r\ncontent".
	 */
	public void extractFileContentText(String wholeContent, String boundary) {
		// Cleared first, so a call with null input leaves nothing to save.
		mFilenameContentMap.clear();

		if (wholeContent == null || boundary == null) {
			return;
		}

		// Example with boundary "XYZ": "--XYZ\r\nhdr\r\n\r\ndata\r\n--XYZ--" splits into "",
		// "\r\nhdr\r\n\r\ndata\r\n" and "--"; the first and last are skipped below.
		String[] fragmentArr = wholeContent.split(BOUNDARY_DELIMITER + boundary);
		for (String fragment : fragmentArr) {
			String trimmedFragment = fragment.trim();
			if (trimmedFragment.length() <= 0 || BOUNDARY_DELIMITER.equals(trimmedFragment)) {
				continue;
			}
			
			// The blank line splits header from content; trim then drops the line breaks around
			// the content, along with any whitespace at its own start and end.
			int CRLF_index = fragment.indexOf(CRLF + CRLF);
			if (CRLF_index != -1) {
				try {
					// A part whose header lacks name or filename throws inside this try and is
					// dropped, leaving the other parts.
					String header = fragment.substring(0, CRLF_index).trim();
					String content = fragment.substring(CRLF_index).trim();
					String name = MultipartUtils.extractKeyValue(header, "name");
					if (name.equals("key_file")) {
						// it is file upload
						name = MultipartUtils.baseName(MultipartUtils.extractKeyValue(header, MultipartUtils.HEADER_FILE_NAME));
						if (name.length() > 0) {
							mFilenameContentMap.put(name.toLowerCase(), content);
						}
					} else if (name.equals("key_folder") && MultipartUtils.isInsideFolder(content, mFolder)) {
						Log.v(DEBUG, TAG, "target folder: " + content);
						
						if (content.endsWith("/")) {
							mFolder = content;
						} else {
							mFolder = content + "/";
						}
					} else if (name.equals("key_submit")) {
						Log.v(DEBUG, TAG, "ignore submit value: " + content);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns null for an empty map, otherwise the path of the file written last; each written
	 * file is reported as finished.
	 */
	public String saveToFile(Context context) {
		String pathFile = null;
		
		if (mFilenameContentMap.size() == 0) {
			Log.v(TAG, "mFilenameContentMap is empty");
			return pathFile;
		}

		Log.v(TAG, "-- save --");
		for (String filename : mFilenameContentMap.keySet()) {
			String content = mFilenameContentMap.get(filename);

			pathFile = mFolder + filename;
			PrintStream outStream = GpdUtils.openNewFile(pathFile);
			GpdUtils.saveInfoToFile(outStream, content);
			GpdUtils.closeFile(outStream);
			Log.v(TAG, "file saved: " + pathFile);
			
			if (context instanceof GpdWebServer) {
				GpdWebServer server = (GpdWebServer) context;
				server.reportAppFileUploadFinished(pathFile);
			}
		}
		
		return pathFile;
	}

	public void dump() {
		if (mFilenameContentMap.size() == 0) {
			Log.v(TAG, "mFilenameContentMap is empty");
			return;
		}

		Log.v(TAG, "-- dump --");
		for (String filename : mFilenameContentMap.keySet()) {
			String content = mFilenameContentMap.get(filename);
			Log.v(TAG, "filename = " + filename + ", content = " + content);
		}
	}
}
