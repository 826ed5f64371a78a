/*
 * A RandomAccessFile that also serves as a reference-counted RandomAccessStream. Construction goes
 * only through create, which first makes any missing parent directories, and the last release
 * closes the file.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileStream extends RandomAccessFile implements RandomAccessStream {
    /**
     * The creator holds the first reference, so a single release without any addRef closes the
     * file.
     */
    protected int refCount = 1;
    private FileStream(File f, String m) throws IOException {super(f, m);}

    /**
     * Writes go straight to the file, so there is nothing to flush here.
     */
    public void flush() throws IOException {}
    public long getPosition()  throws IOException {return getFilePointer();}
    public boolean isSeekable() {return true;}
     public int addRef(){return ++refCount;}
    public int release() throws IOException {
        if((--refCount==0))
            close();
        return refCount;
    }

    public static FileStream create(File f, String m) throws IOException {
        if (f != null && f.getParentFile() != null) f.getParentFile().mkdirs();
        return new FileStream(f, m);
    }
}
