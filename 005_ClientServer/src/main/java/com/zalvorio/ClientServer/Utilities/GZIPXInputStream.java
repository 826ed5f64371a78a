package com.zalvorio.ClientServer.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

/**
 * Extension to the GZIPInputStream that permits access to the actual Inflater that is processing the stream.
 */
public class GZIPXInputStream extends GZIPInputStream {
	public GZIPXInputStream(InputStream out, int size) throws IOException{
		super(out, size);
	}
	
	public Inflater getInflater () {
		// inf is the protected Inflater field of InflaterInputStream.
		return inf;
	}
}
