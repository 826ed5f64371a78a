/*
 * Passes reads through to the wrapped stream and keeps a running count of the bytes returned. The
 * new total goes to a BackgroundProgressMonitor after each read that returns data, and closing the
 * stream also closes the monitor's dialog.
 */
package com.lorvoria.editlive.java2.editor.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundProgressMonitorInputStream extends FilterInputStream {
	private long _bytesRead = 0L;
	private BackgroundProgressMonitor _progressMonitor;

	public BackgroundProgressMonitorInputStream(InputStream in, BackgroundProgressMonitor progressMonitor) {
		super(in);
		this._progressMonitor = progressMonitor;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int actualBytesRead = super.read(b, off, len);
		// End of stream (-1) and zero-length reads leave the count unchanged.
		if (actualBytesRead > 0) {
			incrementBytesRead(actualBytesRead);
		}
		return actualBytesRead;
	}

	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			incrementBytesRead(1);
		}
		return b;
	}

	public void close() throws IOException {
		this._progressMonitor.dispose();
		super.close();
	}

	private synchronized void incrementBytesRead(int i) {
		_bytesRead += i;
		this._progressMonitor.setValue(_bytesRead);
	}

	/**
	 * The count only grows, so a reset and re-read would add the same bytes twice.
	 */
	public boolean markSupported() {
		return false;
	}


}
