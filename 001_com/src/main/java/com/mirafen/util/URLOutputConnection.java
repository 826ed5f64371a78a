package com.mirafen.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes a document to a URL: a file URL is written as the file, an HTTP URL is sent with PUT,
 * any other URL through its connection's output.
 */
public class URLOutputConnection
{
	private final URL url;
	private URLConnection connection;
	private OutputStream output;

	public URLOutputConnection(URL url)
	{
		this.url = url;
	}

	public OutputStream getOutputStream() throws IOException
	{
		if (output != null)
			return output;
		if ("file".equalsIgnoreCase(url.getProtocol()))
		{
			try
			{
				output = new FileOutputStream(new File(url.toURI()));
			}
			catch (URISyntaxException e)
			{
				output = new FileOutputStream(url.getPath());
			}
			return output;
		}
		connection = url.openConnection();
		connection.setDoOutput(true);
		if (connection instanceof HttpURLConnection)
			((HttpURLConnection) connection).setRequestMethod("PUT");
		output = connection.getOutputStream();
		return output;
	}

	/** Ends the write; an HTTP server's refusal is reported. */
	public void disconnect() throws IOException
	{
		if (output != null)
		{
			output.close();
			output = null;
		}
		if (connection instanceof HttpURLConnection)
		{
			HttpURLConnection http = (HttpURLConnection) connection;
			int code = http.getResponseCode();
			http.disconnect();
			if (code >= 300)
				throw new IOException("The server refused the document: " + code + " " + http.getResponseMessage());
		}
		connection = null;
	}
}
