package com.lorvoria.editlive.java2.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines a GET, PUT or POST operation.
 */
public interface HttpOperation {
	/**
	 * Gets the returned data from the client.
	 *
	 * @return Gets the returned data for the operation.
	 */
	InputStream getInputStream();
	/**
	 * The charset reported by getCharset is used to decode this byte array.
	 */
	byte[] getByteArray() throws IOException;
	int getResponseCode();
	String getResponseMessage();
	String getCharset();
	/**
	 * True for a "not modified" reply to a conditional get; there is then no new body to read.
	 */
	boolean isNotModified();
	String getResponseHeader(String headerName);
}
