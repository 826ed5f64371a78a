package com.lorvoria.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Passes the bytes read from a stream on to the reader and also copies them to an output stream. */
public class CachingInputStream extends FilterInputStream {

    private final OutputStream _copy;

    public CachingInputStream(InputStream in, OutputStream copy) {
        super(in);
        _copy = copy;
    }

    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            _copy.write(b);
        }
        return b;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        if (n > 0) {
            _copy.write(buf, off, n);
        }
        return n;
    }

    /** Skipped bytes are read, so that the copy misses none. */
    public long skip(long n) throws IOException {
        byte[] buf = new byte[(int) Math.min(n, 8192)];
        long skipped = 0;
        while (skipped < n) {
            int r = read(buf, 0, (int) Math.min(buf.length, n - skipped));
            if (r < 0) {
                break;
            }
            skipped += r;
        }
        return skipped;
    }

    public boolean markSupported() {
        return false;
    }
}
