package com.zalvorio.ClientServer.Utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * Extension to the GZIPOutputStream that permits the setting of level and strategy values as well as access to the actual Deflater that is processing the stream.
 */
public class GZIPXOutputStream extends GZIPOutputStream {
	public GZIPXOutputStream(OutputStream out, int size, int level, int strategy) throws IOException{
		super(out, size);
		// Level and strategy are set before any data is written, so the whole stream uses them.
		getDeflater().setLevel(level);
		getDeflater().setStrategy(strategy);
	}
	
	public Deflater getDeflater () {
		// def is the protected Deflater field of DeflaterOutputStream.
		return def;
	}
}
