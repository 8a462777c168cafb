package com.selbetix.sdk.webserver.parser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.io.input.ProxyInputStream;

/**
 * commons-fileupload's MultipartStream under this package's name. Its own progress notifier can
 * only be made inside commons-fileupload, so this one counts the bytes read from the input and
 * the parts whose headers are read, and reports them to this package's ProgressListener.
 */
public class MultipartStream extends org.apache.commons.fileupload.MultipartStream {

	public static class ProgressNotifier {
		private final ProgressListener mListener;
		private final long mContentLength;
		private long mBytesRead;
		private int mItems;

		/**
		 * @param contentLength total bytes of the input, -1 if unknown
		 */
		public ProgressNotifier(ProgressListener listener, long contentLength) {
			mListener = listener;
			mContentLength = contentLength;
		}

		void noteBytesRead(int count) {
			mBytesRead += count;
			notifyListener();
		}

		void noteItem() {
			mItems++;
			notifyListener();
		}

		private void notifyListener() {
			if (mListener != null) {
				mListener.update(mBytesRead, mContentLength, mItems);
			}
		}
	}

	private final ProgressNotifier mNotifier;

	public MultipartStream(InputStream input, byte[] boundary, final ProgressNotifier notifier) {
		super(new ProxyInputStream(input) {
			@Override
			protected void afterRead(int n) {
				if (n > 0 && notifier != null) {
					notifier.noteBytesRead(n);
				}
			}
		}, boundary, DEFAULT_BUFSIZE, null);
		mNotifier = notifier;
	}

	@Override
	public String readHeaders() throws FileUploadBase.FileUploadIOException, MalformedStreamException {
		if (mNotifier != null) {
			mNotifier.noteItem();
		}
		return super.readHeaders();
	}
}
