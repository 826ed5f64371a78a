/*
 * Holds one cached piece of content: a source stream is run through a ContentConverter and the
 * result is kept behind a soft reference, while the raw bytes may be written to a temp file in a
 * cache directory. When the soft reference has been cleared, getObject converts the content again
 * from the stream that getCacheFileInputStream supplies, which subclasses can redirect. Without a
 * cache directory, a hard reference also pins the object until clearHardReference is called. An
 * optional expiry date drives isExpired, and dispose deletes the cache file.
 */
package com.lorvoria.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;

public class CachedItem implements Serializable {

    private static final Log log = LogFactory.getLog(CachedItem.class);
    static final long serialVersionUID = 1128684165;

    private ContentConverter _converter;
    File _fileCache;
    private Date _expiryDate;
    /**
     * Transient, so after deserialization the object is rebuilt from the cache file on the next
     * getObject.
     */
    transient SoftReference _convertedObject;
    transient Object _hardReference;

    /**
     * ContentCache.expireCachedItem sets this shared instance to force expiry, since it lies in
     * the past.
     */
    static final transient Date EPOCH = new Date(0);

    /**
     * A null sourceData leaves every cache field unset, so subclasses can fill in the object
     * themselves.
     */
    CachedItem(InputStream sourceData, ContentConverter converter, File cacheDirectory) throws IOException {
        this._converter = converter;
        if (sourceData != null) {
            cacheData(sourceData, cacheDirectory);
        }
    }

    /**
     * With no directory, only memory is used and the object is pinned. Otherwise the converter
     * reads through a wrapper built on the temp file's output stream.
     */
    private void cacheData(InputStream sourceData, File cacheDirectory) throws IOException {
        InputStream cachingStream = null;
        try {
            if (cacheDirectory == null) {
                setConvertedObjectData(sourceData);
                _hardReference = getObject();
            }
            else {
                if (!cacheDirectory.exists()) {
                    cacheDirectory.mkdirs();
                }
                _fileCache = File.createTempFile("cache", "", cacheDirectory);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(_fileCache));
                cachingStream = new CachingInputStream(sourceData, out);
                setConvertedObjectData(cachingStream);
                // Flushed and closed only after the converter has finished reading, so the file
                // holds all the bytes consumed.
                out.flush();
                out.close();
            }
        }
        catch (OutOfMemoryError e) {
            log.debug("Unable to cache object", e);
            _hardReference = null;
            _fileCache = null;
            _convertedObject = null;
        }
        finally {
            // Always close the streams, whatever happened above.
            if (cachingStream != null) {
                cachingStream.close();
            }
            // sourceData is non-null here because the constructor checks it, and a failure to
            // close it is ignored.
            try {
                sourceData.close();
            }
            catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Example: a cleared soft reference with a file present means the file is read and converted
     * again, then rewrapped. With no file, null is returned.
     */
    public Object getObject() throws IOException {
        Object convertedObject = null;

        if (_convertedObject != null) {
            convertedObject = _convertedObject.get();
        }

        if (convertedObject == null) {
            convertedObject = getConvertedObjectFromDisk();
            setConvertedObjectData(convertedObject);
        }

        return convertedObject;
    }

    /**
     * Overridden by LocalFileCachedItem, which is why cacheData calls this overload and not
     * convertContent directly.
     */
    protected void setConvertedObjectData(InputStream dataStream) throws IOException {
        Object convertedObject = convertContent(dataStream);
        setConvertedObjectData(convertedObject);
    }

    protected void setConvertedObjectData(Object convertedObject) {
        _convertedObject = new SoftReference(convertedObject);
    }

    protected Object getConvertedObjectFromDisk() throws IOException {
        Object convertedObject = null;
        InputStream cacheInputStream = getCacheFileInputStream();
        if (cacheInputStream != null) {
            try {
                convertedObject = convertContent(cacheInputStream);
            }
            finally {
                cacheInputStream.close();
            }
        }
        return convertedObject;
    }
    
    protected InputStream getCacheFileInputStream() throws IOException {
        InputStream cacheData = null;
        File cacheFile = getCacheFile();
        if (cacheFile != null && cacheFile.exists()) {
            cacheData = new FileInputStream(cacheFile);
        }
        return cacheData;
    }

    private Object convertContent(InputStream inputStream) throws IOException {
        Object convertedObject;
        // The converter must not close the stream, because getConvertedObjectFromDisk closes it
        // afterwards.
        convertedObject = _converter.convert(new BufferedInputStream(inputStream));
        return convertedObject;
    }

    public File getCacheFile() {
        return _fileCache;
    }

    /**
     * Returns true when there is no file. Otherwise it returns whether the delete succeeded, which
     * CachedItemMap passes on when evicting or replacing.
     */
    boolean dispose() {
        File cacheFile = getCacheFile();
        if (cacheFile != null) {
            if (log.isDebugEnabled()) {
                String dateMessage = "";
                Date expiryDate = getExpiryDate();
                // Identity comparison: only the shared EPOCH instance leaves out the date text.
                if (expiryDate != EPOCH) {
                    dateMessage = "  Expiry date of cache: " + expiryDate;
                }
                String cacheFileMessage = cacheFile.exists() ? "Size of file: " + cacheFile.length() : " File does not exist";
                log.debug("Disposing of cached file: " + cacheFile + cacheFileMessage + "." + dateMessage);
            }
            return cacheFile.delete();
        }
        return true;
    }

    void setExpiryDate(Date time) {
        _expiryDate = time;
    }

    Date getExpiryDate() {
        return _expiryDate;
    }

    /**
     * A null date never expires, and EPOCH always does.
     */
    public boolean isExpired() {
        if (_expiryDate != null) {
            Date now = Calendar.getInstance().getTime();
            return now.after(_expiryDate);
        }

        return false;

    }

    /**
     * Returns 0 when there is no file, the same value File.lastModified gives for a missing file.
     */
    public long getLastModified() {
        if(_fileCache != null)
            return _fileCache.lastModified();
        return 0;
    }

    public String toString() {
        return "File: " + _fileCache + " Expires: " + _expiryDate;
    }

    protected void clearHardReference() {
        _hardReference = null;
    }

    protected boolean hasConverter() {
        return (_converter != null);
    }
}
