package com.lorvoria.editlive.java2.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An input stream that writes what is read from it to the HTTP wire log ("httpclient.wire.content",
 * at debug level), as the HTTP client library does for its own connections.
 */
public class WireLogInputStream extends FilterInputStream {

    private static final Log wireLog = LogFactory.getLog("httpclient.wire.content");

    public WireLogInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            log(new byte[] {(byte) b}, 0, 1);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            log(b, off, count);
        }
        return count;
    }

    private void log(byte[] b, int off, int len) {
        if (wireLog.isDebugEnabled()) {
            StringBuffer line = new StringBuffer("<< \"");
            for (int i = off; i < off + len; i++) {
                int c = b[i] & 0xff;
                if (c == '\r') {
                    line.append("[\\r]");
                } else if (c == '\n') {
                    line.append("[\\n]");
                } else if (c < 32 || c > 126) {
                    line.append("[0x").append(Integer.toHexString(c)).append("]");
                } else {
                    line.append((char) c);
                }
            }
            wireLog.debug(line.append("\"").toString());
        }
    }
}
