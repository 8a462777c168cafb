package com.selbetix.sdk.webserver.parser;

import com.selbetix.sdk.util.Log;

import java.io.File;
import java.io.IOException;

public class MultipartUtils {

	private static final String TAG = "MultipartUtils";

	private static final boolean DEBUG = false;

	// Content-Disposition: form-data; name="key_file_0"; filename="test.rar"
	public static final String HEADER_FILE_NAME = "filename";

	// Content-Type: multipart/form-data; boundary=ZnGpDtePMx0KrHh_G0X99Yef9r8JsUd2Lw
	public static final String HEADER_BOUNDARY = "boundary";

	private static final String CRLF = "\r\n";

	//	Content-Disposition: form-data;
	//	Content-Disposition: form-data; name="key_file_0"; filename="test.rar"
	//	Content-Disposition: form-data; name="submit"
	public static String extractKeyValue(String input, String keyword) {
		Log.v(DEBUG, TAG, "extractKeyValue: input = " + input + ", keyword = " + keyword);
		
		String[] fragments = input.split(";");
		for (String fragment : fragments) {
			int beginIndex = fragment.indexOf(keyword);
			if (beginIndex != -1) {
				String output;
				int endIndex = fragment.indexOf(CRLF, beginIndex);
				if (endIndex == -1) {
					output = fragment.substring(beginIndex + keyword.length() + 1);
				} else {
					output = fragment.substring(beginIndex + keyword.length() + 1, endIndex);
				}
				output = output.trim();
				output = trimQuotationMark(output); 
				return output;
			}
		}
		return null;
	}

	// a folder that a client names for its upload is taken only if it is baseFolder or lies inside it
	public static boolean isInsideFolder(String folder, String baseFolder) {
		try {
			String base = new File(baseFolder).getCanonicalPath() + File.separator;
			return (new File(folder).getCanonicalPath() + File.separator).startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// the name alone of a file that a client uploads, so that it is saved in the upload folder
	public static String baseName(String filename) {
		if (filename == null) {
			return null;
		}
		String name = new File(filename).getName();
		if (name.equals(".") || name.equals("..")) {
			return "";
		}
		return name;
	}

	private static String trimQuotationMark(String input) {
		if (input.startsWith("\"") && input.endsWith("\"")) {
			return input.substring(1, input.length() - 1);
		} else {
			return input;
		}
	}
	
	public String getTestContentText() {
		return "------WebKitFormBoundaryo4VbpH3VdhKclf1K\r\n"
			+ "Content-Disposition: form-data; name=\"file\"; filename=\"123.txt\"\r\n"
			+ "Content-Type: text/plain\r\n"
			+ "\r\n"
			+ "111222\r\n"
			+ "11:37\r\n"
			+ "------WebKitFormBoundaryo4VbpH3VdhKclf1K"
			+ "Content-Disposition: form-data; name=\"submit\"\r\n"
			+ "\r\n"
			+ "Upload\r\n"
			+ "------WebKitFormBoundaryo4VbpH3VdhKclf1K--;";
	}

	public String getTestBoundaryText() {
		return "----WebKitFormBoundaryo4VbpH3VdhKclf1K";
	}

}
