/*
 * Process-wide cache front end: a lazily created singleton owns a CacheIndex rooted at the
 * directory from FileUtils, and it starts a background OrphanCacheFileCleaner when it is
 * constructed. Each add wraps the stream in a CachedItem subclass chosen by the kind of content,
 * registers it with the index, and returns the converted object. Lookups and expiry changes go
 * through the same index.
 */
package com.lorvoria.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.util.FileUtils;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class ContentCache {
    private static final Log log = LogFactory.getLog(ContentCache.class);

    static ContentCache _instance;

    private CacheIndex _cacheIndex;
    /**
     * Evaluated once when the class loads, so every instance and cleaner uses this directory.
     */
    static File _cacheLocation = FileUtils.getCacheDir();
    private OrphanCacheFileCleaner _orphanCacheFileCleaner;

    public ContentCache() {
        if (log.isDebugEnabled()) {
            log.debug("Content Cache initialising in folder " + _cacheLocation);
        }

        _cacheIndex = new CacheIndex(_cacheLocation);
        // The cleaner waits 5000 ms before its single scan, keeping it off the startup path.
        _orphanCacheFileCleaner = new OrphanCacheFileCleaner(_cacheIndex, 5000);
        _orphanCacheFileCleaner.start();
    }

    /**
     * Synchronized so that only one instance is created. Later calls recreate the directory if it
     * was deleted in the meantime.
     */
    public synchronized static ContentCache getInstance() {
        if (_instance == null) {
            _instance = new ContentCache();
        }
        else if (_cacheLocation != null && !_cacheLocation.exists()) {
            _cacheLocation.mkdirs();
        }

        return _instance;
    }

    /**
     * The converter is null because LocalFileCachedItem returns its cache file as the object,
     * hence the cast to File.
     */
    public File addToCache(URL url, InputStream data, Date expiryDate) throws IOException {
        CachedItem item = new LocalFileCachedItem(data, null, _cacheLocation);
        item.setExpiryDate(expiryDate);
        return (File) addToCache(url, item);
    }

    public Object addToCache(URL url, InputStream data, ContentConverter converter, Date expiryDate) throws IOException {
        boolean isLocalFile = URLUtils.isLocalFileProtocol(url.getProtocol());
        return addToCache(url, data, converter, expiryDate, isLocalFile);
    }

    /**
     * Local files are reread from their URL and get no expiry date. Other content is copied into
     * the cache directory with the given expiry.
     */
    public Object addToCache(URL url, InputStream data, ContentConverter converter, Date expiryDate, boolean isLocalFile) throws IOException {
        CachedItem cachedItem;
        if(isLocalFile) {
            cachedItem = new LocalResourceCachedItem(url, data, converter);
        }
        else {
            cachedItem = new CachedItem(data, converter, _cacheLocation);
            cachedItem.setExpiryDate(expiryDate);
        }
        return addToCache(url, cachedItem);
    }
    
    private Object addToCache(URL url, CachedItem cachedItem) throws IOException {
        _cacheIndex.add(url, cachedItem);
        // For a LocalResourceCachedItem the hard reference has been cleared, so this may reopen
        // the URL if the soft reference is already gone.
        return cachedItem.getObject();
    }

    public void addModifiedImageToCache(RenderedImage imageData, URL imageURL) throws IOException {
        // A null image is ignored and nothing is added.
        if (imageData != null) {
            CachedItem cachedItem = new ModifiedImageCachedItem(imageData, imageURL);
            _cacheIndex.add(imageURL, cachedItem);
        }
    }

    public CachedItem getFromCache(URL url) {
        return getCachedItemFor(url);
    }

    CachedItem getCachedItemFor(URL url) {
        return _cacheIndex.get(url);
    }

    public synchronized void expireCachedItem(URL imageURL) {
        CachedItem imageItem = getCachedItemFor(imageURL);
        if(imageItem != null) {
            // Has no visible effect on LocalResourceCachedItem and its subclasses, whose isExpired
            // always returns false.
            imageItem.setExpiryDate(CachedItem.EPOCH);
        }
    }
    
    public void expireNoCacheItems() {
        _cacheIndex.expireItemsWithNullDate();
    }

    public void updateExpiryDate(CachedItem existingItem, Date newExpiry) {
        existingItem.setExpiryDate(newExpiry);
    }
}
