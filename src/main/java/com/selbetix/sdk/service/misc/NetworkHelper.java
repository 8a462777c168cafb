/*
 * Runs HTTP uploads and downloads on background AsyncTasks and reports each outcome through an
 * OnNetworkListener. The public methods build an UploadTask or DownloadTask and start it, but drop
 * the request when the previous task of the same kind is still RUNNING. Each task's doInBackground
 * calls a private worker. File uploads send one multipart POST per file over HttpURLConnection.
 * Form and JSON posts share one lazily built HttpClient, and each download uses its own
 * DefaultHttpClient. Listener callbacks run on the task's background thread: one per file or post,
 * then a batch-level call for file lists.
 */
package com.selbetix.sdk.service.misc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.selbetix.sdk.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkHelper {
	private final String TAG = "NetworkHelper";
	/**
	 * Only the "busy, skip" messages check this flag; the other log calls pass true directly.
	 */
	private final boolean DEBUG = true;

	/**
	 * 20 * 1000 = 20000 ms, applied to connect, socket read and connection-manager wait on the
	 * shared client only; doPostFile sets its own 5 s read timeout and downloads keep the defaults
	 * of a fresh client.
	 */
	private final int REGISTRATION_TIMEOUT = 20 * 1000; // Timeout for contacting server in ms
	/**
	 * 100 * 1024 = 102400 bytes, allocated fresh for every downloaded file.
	 */
	private final int DOWNLOAD_FILE_BUF_SIZE = 100 * 1024;

	private Context mContext;
    /**
     * Built on first use by maybeCreateHttpClient and reused by every form and JSON post for the
     * helper's lifetime.
     */
    private HttpClient mHttpClient;

	// Interface for callback invocation
	public interface OnNetworkListener {
		public void onDownloadFinished(int token, int index);
		public void onDownloadError(int token, int index);
		public void onDownloadAllFinished(int token);

		public void onUploadFinished(int token, int index);
		public void onUploadError(int token, int index);
		public void onUploadDataFinished(int token, HttpEntity resp);
		public void onUploadAllFinished(int token);
	}
	/**
	 * Read at each callback rather than captured at task start, so replacing it mid-task redirects
	 * the remaining callbacks.
	 */
	private OnNetworkListener mOnNetworkListener = null;

	/**
	 * One slot per direction; starting a new task overwrites it, and the busy checks read only the
	 * task stored here.
	 */
	private UploadTask mUploadTask = null;
	private DownloadTask mDownloadTask = null;

	// Async Task for uploading files or data to remote server
	private class UploadTask extends AsyncTask<Void, Integer, Boolean> {
		private static final int TYPE_UPLOAD_FILE = 1;
		private static final int TYPE_POST_DATA_BY_PARA = 2;
		private static final int TYPE_POST_DATA_BY_JSON = 3;

		private int mType; // TYPE_XXX
		private String mDestUrl; // dest url
		private int mToken;

		// for upload files
		private String mSrcPath; // path of source directory
		private String[] mFileList; // file list

		// for post variables
		private Map<String, String> mDataPairs;

		// for post JSON data
		private String mJsonData;

		public UploadTask(String srcPath, String[] fileList, String destUrl, int token) {
			mSrcPath = srcPath;
			mFileList = fileList;
			mDestUrl = destUrl;
			mToken = token;

			mType = TYPE_UPLOAD_FILE;
		}

		public UploadTask(String destUrl, Map<String, String> dataPairs, int token) {
			mDataPairs = dataPairs;
			mDestUrl = destUrl;
			mToken = token;

			mType = TYPE_POST_DATA_BY_PARA;
		}

		public UploadTask(String destUrl, String jsonData, int token) {
			mJsonData = jsonData;
			mDestUrl = destUrl;
			mToken = token;

			mType = TYPE_POST_DATA_BY_JSON;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = true;

			try {
				if (mType == TYPE_UPLOAD_FILE) {
					uploadFileByHttp(mSrcPath, mDestUrl, mFileList, mToken);
				}
				else if (mType == TYPE_POST_DATA_BY_PARA) {
					uploadDataByHttpPostPara(mDestUrl, mDataPairs, mToken);
				}
				else if (mType == TYPE_POST_DATA_BY_JSON) {
					uploadDataByHttpPostJson(mDestUrl, mJsonData, mToken);
				}


			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean uploadFlag) {
		}
	}

	/**
	 * Fetches mSrcUrl + name for each name and writes it to mDestPath + name, reporting by array
	 * index.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
		private String mSrcUrl; // full path of source url
		private String[] mFileList; // file list
		private String mDestPath; // path of dest directory
		private int mToken;

		public DownloadTask(String srcUrl, String[] fileList, String destPath, int token) {
			mSrcUrl = srcUrl;
			mFileList = fileList;
			mDestPath = destPath;
			mToken = token;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// An empty list skips the loop, so only onDownloadAllFinished fires.
			int num = mFileList.length;

			for (int i = 0; i < num; i++) {
				String srcFullUrl = mSrcUrl + mFileList[i];
				String destPathFile = mDestPath + mFileList[i];

				Log.v(true, TAG, "start downloading file: " + srcFullUrl + "...");
				boolean ret = false;
				try {
					// A thrown IOException counts as a failure for this index only; the loop goes
					// on with the next file.
					ret = downloadFileByHttp(srcFullUrl, destPathFile);
				} catch (IOException e) {
					e.printStackTrace();
					ret = false;
				}
				if (ret) {
					Log.v(true, TAG, "finish downloading file. Result = " + destPathFile);
					if (mOnNetworkListener != null) {
						mOnNetworkListener.onDownloadFinished(mToken, i);
					}
				}
				else {
					Log.v(true, TAG, "error in downloading.");
					if (mOnNetworkListener != null) {
						mOnNetworkListener.onDownloadError(mToken, i);
					}
				}
			}

			if (mOnNetworkListener != null) {
				mOnNetworkListener.onDownloadAllFinished(mToken);
			}

			// Returns true even when some or all files failed; per-file outcomes are only in the
			// callbacks.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean downloadFlag) {
		}

	}

	public NetworkHelper(Context context) {
		mContext = context;
	}

	public void setOnNetworkListener(OnNetworkListener listener) {
		this.mOnNetworkListener = listener;
	}

	/**
	 * Creates the shared {@link HttpClient} instance. This is a heavyweight
	 * service object, so we only want to create one instance of it.
	 */
	private void maybeCreateHttpClient() {
		// Only the first call builds the client and sets its timeouts; later calls return at once.
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			final HttpParams params = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
			ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
		}
	}

	// checks that we are on the main thread.
	private void assertUiThread() {
		// Compares the calling thread's Looper to the main Looper; a worker thread without a
		// Looper gets null and also throws.
		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
			throw new RuntimeException("Not on the UI thread");
		}
	}

	public boolean isUploadTaskBusy() {
		// Only RUNNING counts as busy, so a finished task, or none at all, lets a new one start.
		if (mUploadTask != null && mUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * Upload the data to remote
	 */
	public void uploadDataToRemote(String destUrl, Map<String, String> dataPairs, int token) {
		assertUiThread();
		// A busy helper drops the request with no listener callback, so callers that need it must
		// retry later.
		if (!isUploadTaskBusy()) {
			mUploadTask = new UploadTask(destUrl, dataPairs, token);
			mUploadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "uploading task is busy now, skip");
		}
	}

	/**
	 * Upload the data to remote
	 */
	public void uploadDataToRemote(String destUrl, JSONArray data, int token) {
		assertUiThread();
		if (!isUploadTaskBusy()) {
			// The array is serialized here, on the UI thread, before the task starts.
			mUploadTask = new UploadTask(destUrl, data.toString(), token);
			mUploadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "uploading task is busy now, skip");
		}
	}

	/**
	 * Upload the data to remote
	 */
	public void uploadDataToRemote(String destUrl, JSONObject data, int token) {
		assertUiThread();
		if (!isUploadTaskBusy()) {
			mUploadTask = new UploadTask(destUrl, data.toString(), token);
			mUploadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "uploading task is busy now, skip");
		}
	}

	/**
	 * Upload single file to remote server
	 */
	public void uploadFileToRemote(String srcPath, String file, String destUrl, int token) {
		assertUiThread();
		if (!isUploadTaskBusy()) {
			// Wrapping the name in a one-element array reuses the list path; its callbacks report
			// index 0.
			String[] fileList = new String[1];
			fileList[0] = file;
			mUploadTask = new UploadTask(srcPath, fileList, destUrl, token);
			mUploadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "uploading task is busy now, skip");
		}
	}

	/**
	 * Upload file to remote server
	 */
	public void uploadFilesToRemote(String srcPath, String[] fileList, String destUrl, int token) {
		assertUiThread();
		if (!isUploadTaskBusy()) {
			mUploadTask = new UploadTask(srcPath, fileList, destUrl, token);
			mUploadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "uploading task is busy now, skip");
		}
	}

	/**
	 * Sends one multipart request per file and reports by index. A file whose request fails with an
	 * IOException gets onUploadError and the remaining files go on; onUploadAllFinished always fires.
	 */
	private boolean uploadFileByHttp(String srcPath, String destUrl, String[] fileList, int token)
			throws IOException {
		// A null fileList throws here and ends up in the task's IOException-free path; an empty
		// list yields only onUploadAllFinished.
		int num = fileList.length;

		for (int i=0; i<num; i++) {
			String fileName = fileList[i];
			Log.v(true, TAG, "uploadFileByHttp: upload " + srcPath +fileName + " to " + destUrl);

			Map<String, File> files = new HashMap<String, File>();
			// A fresh single-entry map per file keeps each request to one part; the map key
			// becomes the filename sent to the server.
			files.put(fileName, new File(srcPath + fileName));

			String ret = null;
			try {
				// A non-200 response also comes back as null, so it is reported through
				// onUploadError just like an exception.
				ret = doPostFile(destUrl, null, files);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ret != null) {
				Log.v(true, TAG, "finish uploading. index = " + i);
				if (mOnNetworkListener != null) {
					mOnNetworkListener.onUploadFinished(token, i);
				}
			}
			else {
				Log.v(true, TAG, "error in uploading. ret="+ret);
				if (mOnNetworkListener != null) {
					mOnNetworkListener.onUploadError(token, i);
				}
			}

		}

		if (mOnNetworkListener != null) {
			mOnNetworkListener.onUploadAllFinished(token);
		}
		
		return true;
	}

	private String doPostFile(String actionUrl, Map<String, String> params, Map<String, File> files)
			throws IOException {
		// A new random boundary per request; parts open with "--" + boundary + CRLF and the body
		// closes with "--" + boundary + "--" + CRLF.
		String BOUNDARY = UUID.randomUUID().toString(); // Boundary
		String PREFIX = "--";
		String END = "\r\n";
		String MULTIPART_FORM_DATA = "multipart/form-data";
		String CHARSET = "GBK"; // default charset

		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", CHARSET);
		// The boundary in this header must match the one written into the body, or the server
		// cannot split the parts.
		conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);


		// Getting the output stream opens the connection, so every request property has to be set
		// before this line.
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

		// The only caller passes null, so in this class just the file parts are written.
		if (params != null) {
			// Parameters
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX).append(BOUNDARY).append(END); // Delimiter
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(END);
				sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(END);
				sb.append("Content-Transfer-Encoding: 8bit").append(END);
				sb.append(END);
				sb.append(entry.getValue());
				sb.append(END);
			}
			outStream.write(sb.toString().getBytes());
		}

		if (files != null) {
			for (Map.Entry<String,File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder();

				sb1.append(PREFIX).append(BOUNDARY).append(END);
				// Every file part uses the form field name "file"; only the filename differs
				// between files.
				sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
						.append(file.getKey()).append("\"").append(END);
				sb1.append("Content-Type: application/octet-stream; charset=")
						.append(CHARSET).append(END);
				sb1.append(END);
				outStream.write(sb1.toString().getBytes());

				// Copies the file into the request in 1 KiB chunks, then writes a CRLF to end the
				// part.
				InputStream is = new FileInputStream(file.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				is.close();
				outStream.write(END.getBytes());
			}
		}

		// Ending of request data
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + END).getBytes();

		// Write ending data
		outStream.write(end_data);
		// Flushing completes the body; getResponseCode below then waits for and reads the server's
		// status.
		outStream.flush();

		InputStream in = null;
		String result = null;
		int res = conn.getResponseCode();
		// Only 200 produces a non-null result; any other status is logged and null is returned.
		if (res == 200) {
			in = conn.getInputStream();
			int ch;
			StringBuilder sb2 = new StringBuilder();
			// Each byte becomes one char without charset decoding; callers only test the result
			// for null.
			while ((ch = in.read()) != -1) {
				sb2.append((char) ch);
			}
			result = sb2.toString();
		}
		else {
			Log.e("NetworkHelper", "uploadFile error: resp code = " + res);
		}

		outStream.close();
		conn.disconnect();
		
		return result;
	}

	/**
	 * Upload the data to remote
	 */
	private boolean uploadDataByHttpPostPara(String destUrl, Map<String, String> dataPairs, int token)
			throws IOException {
		Log.v(true, TAG, "uploadDataByHttpPostPara: destUrl = " + destUrl);

		// Non-null only on HTTP 200; every failure path inside doPostDataPara yields null.
		HttpEntity resp = doPostDataPara(destUrl, dataPairs);

		if (resp != null) {
			Log.v(true, TAG, "finish uploading.");
			if (mOnNetworkListener != null) {
				mOnNetworkListener.onUploadDataFinished(token, resp);
			}
		}
		else {
			Log.v(true, TAG, "error in uploading.");
			if (mOnNetworkListener != null) {
				// Data posts have no file list, so -1 marks the error index.
				mOnNetworkListener.onUploadError(token, -1);
			}
		}

		return true;
	}

	/**
	 * post data to server
	 *
	 * @return response entity, or null on failure
	 */
	private HttpEntity doPostDataPara(String url, Map<String, String> variables) {
		Log.v(true, TAG, "doPostDataPara: " + url);

		HttpEntity ret = null;
		HttpResponse response = null;
		int status_code = -1;

		// Maybe create HTTP Client
		maybeCreateHttpClient();

		HttpPost httpPost = new HttpPost(url);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// A null or empty map leaves the POST without a body, since the entity is set only when
		// pairs exist.
		if (variables != null) {
			Set<String> keys = variables.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, variables.get(key)));
			}
		}

		try {
			if (pairs.size() > 0) {
				// Pairs are URL-encoded as UTF-8, e.g. {"q": "a b"} is sent as q=a+b.
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			response = mHttpClient.execute(httpPost);
			status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				// The success entity is handed to the listener unread, so the shared client's
				// connection stays busy until the listener consumes it.
				ret = response.getEntity();
			}
			else {
				Log.e("NetworkHelper", "doPostDataPara error! status code = " + status_code);
				// Nobody reads a failed response, and its entity would keep the shared client's
				// only connection from the next post.
				EntityUtils.consume(response.getEntity());
			}

		} catch (UnsupportedEncodingException e) {
			Log.e("NetworkHelper", "doPostDataPara exception: " + e);
		} catch (ClientProtocolException e) {
			Log.e("NetworkHelper", "doPostDataPara exception: " + e);
		} catch (IOException e) {
			Log.e("NetworkHelper", "doPostDataPara exception: " + e);
		} catch (IllegalStateException e) {
			Log.e("NetworkHelper", "doPostDataPara exception: " + e);
		}

		return ret;
	}

	/**
	 * Upload the data to remote
	 */
	private boolean uploadDataByHttpPostJson(String destUrl, String jsonData, int token)
			throws IOException {
		Log.v(true, TAG, "uploadDataByHttpPostJson: destUrl = " + destUrl);

		HttpEntity resp = doPostDataJson(destUrl, jsonData);

		if (resp != null) {
			Log.v(true, TAG, "finish uploading.");
			if (mOnNetworkListener != null) {
				mOnNetworkListener.onUploadDataFinished(token, resp);
			}
		}
		else {
			Log.v(true, TAG, "error in uploading.");
			if (mOnNetworkListener != null) {
				mOnNetworkListener.onUploadError(token, -1);
			}
		}

		return true;
	}

	/**
	 * Sends the string as a UTF-8 body with a JSON content type on the shared client and returns
	 * the entity only for HTTP 200.
	 */
	private HttpEntity doPostDataJson(String url, String jsonData) {
		HttpEntity ret = null;

		try {
			// Issue POST request to url
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json");
			post.setEntity(new StringEntity(jsonData, "UTF-8"));

			maybeCreateHttpClient();
			HttpResponse resp = mHttpClient.execute(post);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				ret = resp.getEntity();
			}
			else {
				Log.e("NetworkHelper", "doPostDataPara error! status code = " + statusCode);
				// The failed response is drained here for the same reason as in doPostDataPara.
				EntityUtils.consume(resp.getEntity());
			}

		} catch (IOException e) {
			Log.e("NetworkHelper", "doPostDataJson exception: " + e);
		}

		return  ret;
	}

	/**
	 * Same rule as isUploadTaskBusy, applied to the download slot.
	 */
	public boolean isDownloadTaskBusy() {
		if (mDownloadTask != null && mDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * Download a single file from remote server
	 *
	 * @param destPath: end with file separator
	 */
	public void downloadRemoteFile(String srcUrl, String file, String destPath, int token) {
		assertUiThread();
		if (!isDownloadTaskBusy()) {
			// A single name becomes a one-element list, so its callbacks use index 0.
			String[] fileList = new String[1];
			fileList[0] = file;
			mDownloadTask = new DownloadTask(srcUrl, fileList, destPath, token);
			mDownloadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "downloading task is busy now, skip");
		}
	}

	/**
	 * Download remote file to local storage
	 *
	 * @param destPath: end with file separator
	 */
	public void downloadRemoteFiles(String srcUrl, String[] fileList, String destPath, int token) {
		// Busy downloads are skipped silently, as in the single-file variant.
		if (!isDownloadTaskBusy()) {
			mDownloadTask = new DownloadTask(srcUrl, fileList, destPath, token);
			mDownloadTask.execute();
		}
		else {
			if (DEBUG) Log.v(TAG, "downloading task is busy now, skip");
		}
	}

	/**
	 * Network failures propagate as exceptions; DownloadTask catches them and reports
	 * onDownloadError for that index.
	 */
	private boolean downloadFileByHttp(String srcUrl, String destPathFile)
			throws ClientProtocolException, IOException, SocketException {

		Log.v(true, TAG, "downloadFileByHttp: " + srcUrl);

		// A new client for each file. It is shut down on a status other than 200, and in the
		// non-null entity branch.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(srcUrl);
		HttpResponse response = httpclient.execute(httpget);

		int status_code = response.getStatusLine().getStatusCode();
		// The status is checked before any file work, so a non-200 reply leaves an existing local
		// file untouched.
		if (status_code != 200) {
			Log.e("NetworkHelper", "downloadFileByHttp error! status code = " + status_code);
			httpclient.getConnectionManager().shutdown();
			return  false;
		}
		File file = new File(destPathFile);
		// An existing file is replaced; createNewFile throws IOException when the parent directory
		// is missing, and that becomes a download error.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();

		HttpEntity entity = response.getEntity();
		// With a null entity the file stays empty and the method still returns true.
		if (entity != null) {
			InputStream stream = entity.getContent();
			byte[] buf = new byte[DOWNLOAD_FILE_BUF_SIZE];
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(destPathFile));
			int numBytesRead;
			do {
				// Copies until read returns -1 at end of stream, writing only the bytes actually
				// read.
				numBytesRead = stream.read(buf);
				if (numBytesRead > 0) {
					fos.write(buf,0,numBytesRead);
				}
			} while (numBytesRead > 0);
			fos.flush();
			fos.close();
			stream.close();
			buf = null;
			httpclient.getConnectionManager().shutdown();
			Log.v(true, TAG, "download finished: " + destPathFile);
		}

		return true;
	}
}
