/*
 * Parses a multipart/form-data request body and saves its uploaded files, returning the path of
 * the last one or null. parseEntity is the entry point: it stores the Context that the progress
 * listener and the save steps use to report to a GpdWebServer, then picks the whole-text parser
 * or, by default, the streaming one. The streaming path writes files into the default folder first
 * and moves the last one after the loop, since a key_folder field may come before or after the
 * file.
 */
package com.selbetix.sdk.webserver.parser;

import android.content.Context;

import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;
import com.selbetix.sdk.webserver.GpdWebServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

public class MultipartParser {

	private static final String TAG = "MultipartParser";

	private static final boolean DEBUG = true;

	private static final String DEFAULT_SAVE_FILE_FOLDER = "/sdcard/GpdWebServer/";

	private static final int USE_TEXT_PARSER = 1;
	/**
	 * Any other selector value makes parseEntity return null without reading the body.
	 */
	private static final int USE_STREAM_PARSER = 2;

	private static final int DEFAULT_PARSER = USE_STREAM_PARSER;

	/**
	 * Replaced on every parseEntity call, since one parser serves all requests of a
	 * FileUploadHandler.
	 */
	private Context mContext;
	
	private int mUsedParser;
	private MultipartText mTextParser = null;
	private MultipartStream mStreamParser = null;

	/**
	 * Must end with "/", because file names are appended to it directly; setDefaultFileFolder does
	 * not add one.
	 */
	private String mDefaultFolder = DEFAULT_SAVE_FILE_FOLDER;
	
	public MultipartParser() {
		mUsedParser = DEFAULT_PARSER;
		
		GpdUtils.ensureDirectoryExists(mDefaultFolder);
	}

	public MultipartParser(int usedParser) {
		mUsedParser = usedParser;
		
		GpdUtils.ensureDirectoryExists(mDefaultFolder);
	}

	public void setDefaultFileFolder(String folder) {
		mDefaultFolder = folder;
		
		GpdUtils.ensureDirectoryExists(mDefaultFolder);
	}

	public String parseEntity(Context context, HttpEntity entity) {
		String pathFile = null;
		
		mContext = context;
		
		// reports go to the app through the GpdWebServer; a ServerThread's Context only saves
		if (mContext instanceof GpdWebServer) {
			GpdWebServer server = (GpdWebServer) mContext;
			server.reportAppFileUploadStarted();
		}
		
		if (mUsedParser == USE_TEXT_PARSER) {
			pathFile = parseEntityText(entity);
		} else if (mUsedParser == USE_STREAM_PARSER) {
			pathFile = parseEntityStream(entity);
		}
		
		return pathFile;
	}
	
	public String parseEntityText(HttpEntity entity) {
		// Expects a Content-Type with a boundary: for "multipart/form-data; boundary=abc",
		// extractKeyValue finds the fragment " boundary=abc" and returns "abc".
		String contentTypeValue = entity.getContentType().getValue();
		String boundary = MultipartUtils.extractKeyValue(contentTypeValue, MultipartUtils.HEADER_BOUNDARY);
		Log.v(DEBUG, TAG, "enter parseEntityText, boundary = " + boundary);

		mTextParser = new MultipartText(mDefaultFolder);
		
		String pathFile = null;
		try {
			InputStream input = entity.getContent();

			mTextParser.extractFileContentText(input, boundary);
			
			// Parts are extracted, logged, then saved; saving also reports each finished file.
			mTextParser.dump();
			
			pathFile = mTextParser.saveToFile(mContext);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return pathFile;
	}

	public String parseEntityStream(HttpEntity entity) {
		String pathFile = null;
		
		String contentTypeValue = entity.getContentType().getValue();
		String boundary = MultipartUtils.extractKeyValue(contentTypeValue, MultipartUtils.HEADER_BOUNDARY);
		Log.i(DEBUG, TAG, "enter parseEntityStream: boundary = " + boundary);
		
		try {
			byte[] byteBoundary = boundary.getBytes();
			InputStream input = entity.getContent();
			// -1 when the length is unknown; the listener receives it as given.
			long length = entity.getContentLength();
			MultipartStream.ProgressNotifier notifier = new MultipartStream.ProgressNotifier(mListener, length);
			mStreamParser = new MultipartStream(input, byteBoundary, notifier);
			
	        // False when the body has no first boundary, so nothing is saved and null is returned.
	        boolean nextPart = mStreamParser.skipPreamble();
	        String lastSavedFileName = null;
	        String newTargetFolder = null;
	        while (nextPart) {
	            String header = mStreamParser.readHeaders();
	            
	            // save the file content to file
	        	String filename = MultipartUtils.baseName(MultipartUtils.extractKeyValue(header, MultipartUtils.HEADER_FILE_NAME));
				if (filename != null && filename.length() > 0) {
					// it is file upload
					pathFile = mDefaultFolder + filename;
					File file = new File(pathFile);
					OutputStream output = new FileOutputStream(file);
					try {
						mStreamParser.readBodyData(output);
					} finally {
						output.close();
					}
					Log.i(TAG, "upload file saved: " + pathFile);
					
					// Only the last file name is kept, so with several file parts only the last is
					// moved and reported.
					lastSavedFileName = filename;
				} else {
					// other tags
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mStreamParser.readBodyData(baos);
					String content = baos.toString();
					
					String name = MultipartUtils.extractKeyValue(header, "name");
					// A folder outside the default folder is ignored and the file stays where it
					// was saved.
					if (name.equals("key_folder") && MultipartUtils.isInsideFolder(content, mDefaultFolder)) {
						Log.v(DEBUG, TAG, "target folder: " + content);
						
						if (content.endsWith("/")) {
							newTargetFolder = content;
						} else {
							newTargetFolder = content + "/";
						}
					} else if (name.equals("key_submit")) {
						Log.v(DEBUG, TAG, "ignore submit value: " + content);
					}
				}
	            nextPart = mStreamParser.readBoundary();
	        }
	        
	        if (lastSavedFileName != null) {
	        	// Example: key_folder "/sdcard/GpdWebServer/apps" became ".../apps/", so movePath
	        	// is asked to move a.apk there and the result is
	        	// "/sdcard/GpdWebServer/apps/a.apk"; a key_folder equal to the default folder
	        	// moves nothing.
	        	if (newTargetFolder != null && !newTargetFolder.equals(mDefaultFolder)) {
	        		GpdUtils.movePath(mDefaultFolder, lastSavedFileName, newTargetFolder);
	        		
	        		pathFile = newTargetFolder + lastSavedFileName;
	        	} else {
	        		pathFile = mDefaultFolder + lastSavedFileName;
	        	}

				if (mContext instanceof GpdWebServer) {
					GpdWebServer server = (GpdWebServer) mContext;
					server.reportAppFileUploadFinished(pathFile);
				}
	        }
		} catch (MultipartStream.MalformedStreamException e) {
			e.printStackTrace();
			// an upload that did not arrive whole is no saved file
			pathFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			pathFile = null;
		}
		
		return pathFile;
	}
	
    /**
     * ProgressListener implementation.
     */
    private final ProgressListener mListener = new ProgressListener() {
        // Reads mContext at each call, so progress goes to the Context of the current request.
        @Override
        public void update(long pBytesRead, long length, int item) {
        	Log.v(TAG, "ProgressListener: pBytesRead = " + pBytesRead + ", length = " + length + ", item = " + item);
        	
			if (mContext instanceof GpdWebServer) {
				GpdWebServer server = (GpdWebServer) mContext;
				server.reportAppFileUploadProgress(pBytesRead, length);
			}
        }
    };

}
