/*
 * Wraps the stream a multipart body is written to, so that each write also reports the running
 * byte count to a listener. writeTo is the only hook. The parent entity writes every part through
 * the stream it is handed. CountingOutputStream forwards each write to the real stream, then adds
 * the length and calls the listener. Each writeTo call makes a new counter, so every send reports
 * totals from zero.
 */
package com.zalravio.wilda.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that tells a listener how many bytes of the body have been written so far,
 * so an upload can show its progress.
 */
public class CountingMultipartEntity extends MultipartEntity {
	private static final String TAG = "WildACountingMultipartEntity";

	/**
	 * Hears the running total of bytes written while the entity is sent.
	 */
	public interface IProgressListener {
		void transferred(long num);
	}

	/**
	 * May be null: the body is then sent without counting.
	 */
	private final IProgressListener mListener;

	public CountingMultipartEntity(HttpMultipartMode mode, IProgressListener listener) {
		super(mode);
		mListener = listener;
	}

	/**
	 * The boundary the parent generated, as it stands in the Content-Type header and the body.
	 */
	public String getBoundary() {
		// Reads the Content-Type header the parent builds, such as multipart/form-data;
		// boundary=…, and takes the boundary parameter of its first element.
		return getContentType().getElements()[0].getParameterByName("boundary").getValue();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(mListener == null ? outstream : new CountingOutputStream(outstream, mListener));
	}

	/**
	 * Passes the bytes through and reports the total after each write.
	 */
	static class CountingOutputStream extends FilterOutputStream {
		private final IProgressListener mListener;
		private long mTransferred = 0;

		public CountingOutputStream(OutputStream out, IProgressListener listener) {
			super(out);
			mListener = listener;
		}

		/**
		 * Overridden so that an array reaches the wrapped stream in one call instead of
		 * FilterOutputStream's byte-by-byte loop, and is counted once by its length.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Forwards before counting, so a write that throws is never reported; after writes of
			// 100 and 50 bytes the listener hears 100, then 150.
			out.write(b, off, len);
			mTransferred += len;
			mListener.transferred(mTransferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransferred++;
			mListener.transferred(mTransferred);
		}
	}
}
