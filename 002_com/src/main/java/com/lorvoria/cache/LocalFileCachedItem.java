package com.lorvoria.cache;

import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This CachedItem implementation keeps the cached content as a file. The
 * cache file itself is returned from {@link #getObject()}.
 */
public class LocalFileCachedItem extends CachedItem {

    LocalFileCachedItem(InputStream data, ContentConverter converter, File cacheDir) throws IOException {
        super(data, converter, cacheDir);
    }

    /**
     * Error pages are skipped, so the object stays unset and getObject returns the cache file.
     */
    protected void setConvertedObjectData(InputStream data) throws IOException {
        if (HttpUtils.isHtmlErrorPage(data)) {
            return;
        }
        // Read the whole stream so that it is written to the cache file.
        HttpUtils.getBytesFromInputStream(new BufferedInputStream(data));
        setConvertedObjectData(getCacheFile());
    }

    protected Object getConvertedObjectFromDisk() throws IOException {
        return getCacheFile();
    }
}
