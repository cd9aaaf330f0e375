/*
 * Wraps an Apache multipart body so that each byte written out is counted and reported to a
 * listener. writeTo sends the superclass output through a counting filter stream, which after each
 * write passes the running total so far to ProgressListener.transferred.
 */
package com.valritia.productions.gardenworld.maa.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的MultipartEntity
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is built on every call, so calling writeTo again restarts the count at
		// zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	/**
	 * 上传进度回调，num为已写出的字节数
	 */
	public static interface ProgressListener {
		void transferred(long num);
	}

	// 统计写出的字节数
	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// Example: writes of 4096 and then 100 bytes report 4096 and then 4196.
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
