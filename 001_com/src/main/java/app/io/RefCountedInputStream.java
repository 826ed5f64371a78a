/*
 * Presents an InputStream as a forward-only SeekableReader. Reads pass through while a byte tally
 * serves as the position, and seek and length throw IOException. The last release closes the
 * stream unless closing was turned off.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

// something that acts like a RandomAccessFile but is in fact just a layer on top of an InputStream
public class RefCountedInputStream implements SeekableReader {
    private InputStream stream;
    /**
     * When false, release never closes the wrapped stream; the one-argument constructor sets it to
     * true.
     */
    private boolean close;
    private long read = 0L;
    protected int refCount = 1;

    public RefCountedInputStream(InputStream input) {
        this(input, true);
    }

    public RefCountedInputStream(InputStream input, boolean close) {
        this.stream = input;
        this.close = close;
    }

    public boolean isSeekable() {return false;}
    public long length() throws IOException{throw new IOException();}
    public int read() throws IOException {
        read++;
        return stream.read();
    }
    /**
     * Keeps reading until length bytes are filled or the stream ends, because one InputStream read
     * may return fewer bytes. An end after some bytes returns that partial count, an end before
     * any returns -1, and a length of 0 returns 0.
     */
    public int read(byte[] buf, int start, int length) throws IOException{
        int read = 0;
        while (read < length) {
            int readn = stream.read(buf, start + read, length - read);
            if (readn < 0) {
                // The local count shadows the field, so this.read is the running position.
                this.read += read;
                return read > 0 ? read : -1;
            } else read += readn;
        }
        this.read += read;
        return read;
    }
    public void seek(long newPos) throws IOException{throw new IOException();}
    public long getPosition() throws IOException{return read;}
    public int addRef(){return ++refCount;}
    public int release() throws IOException{
        if((--refCount==0)&&close)
            stream.close();
        return refCount;
    }
}
