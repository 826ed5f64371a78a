package com.lorvoria.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This access-ordered map removes the oldest items when new items are put
 * to the cache and it is full. When a cached item is replaced by one with a
 * different cache file, the old item is disposed, deleting its file if
 * file deletion is enabled.
 */
class CachedItemMap extends LinkedHashMap {
    private static final Log log = LogFactory.getLog(CachedItemMap.class);
    int _maximumSize;
    final boolean _deleteFiles;
    final float _loadFactor;
    final int _initialCapacity;


    /**
     * Caps the map at 100 entries by default.
     */
    CachedItemMap(int initialCapacity, float loadFactor, boolean deleteFiles) {
        this(100, initialCapacity, loadFactor, deleteFiles);
    }

    CachedItemMap(int maximumSize, int initialCapacity, float loadFactor, boolean deleteFiles) {
        // Passing true makes the iteration order least recently accessed first, so eviction
        // removes the oldest used entries.
        super(initialCapacity, loadFactor, true);
        this._maximumSize = maximumSize;
        this._initialCapacity = initialCapacity;
        this._loadFactor = loadFactor;
        this._deleteFiles = deleteFiles;
    }

    /**
     * Override so that old values are properly removed. When the value is
     * replaced, check if the value is different, then the original should be
     * disposed otherwise, we may lose reference to the file on disk and
     * consume a lot of disk space.
     */
    public Object put(Object key, Object value) {
        // Eviction runs before the insert so that the new entry is never the one removed.
        tryToRemoveSomeItemsIfOversize();

        Object oldValue = super.put(key, value);

        CachedItem cacheItem = ((CachedItem) value);
        CachedItem oldItem = ((CachedItem) oldValue);
        if (oldItem != null) {
            File newCacheFile = cacheItem.getCacheFile();
            // A null new file never counts as the same file, so the old item is disposed in that
            // case.
            if (newCacheFile != null && newCacheFile.equals(oldItem.getCacheFile())) {
                log.debug("Replacement cache item points to same file - " + "keeping old file.");
            }
            else {
                log.debug("Replacement cache item points to different file - disposing old file.");
                disposeOldValue(oldValue);
            }
        }
        else {
            log.debug("Putting new cached item in index.");
        }
        return oldValue;
    }

    private boolean disposeOldValue(Object oldValue) {
        // With file deletion disabled, evicted and replaced items keep their files on disk.
        if (oldValue != null && _deleteFiles) {
            CachedItem cachedItem = (CachedItem) oldValue;
            return cachedItem.dispose();
        }
        return false;
    }

    void tryToRemoveSomeItemsIfOversize() {
        Iterator iterator = entrySet().iterator();
        // At most five entries are removed per put, so a map far over its limit shrinks gradually;
        // for example, 108 entries with a maximum of 100 drops to 103.
        for (int i = 0; i < 5; i++) {
            // Evicts while size is at least the maximum, leaving room for the entry about to be
            // added.
            if (size() > _maximumSize - 1 && iterator.hasNext()) {
                final Map.Entry first = (Map.Entry) iterator.next();
                tryDispose(first);
                iterator.remove();
            }
            else {
                break;
            }
        }
    }

    private boolean tryDispose(Map.Entry first) {
        if (log.isDebugEnabled()) {
            log.debug("Cache is full, deleting entry " + first.getKey());
        }
        return disposeOldValue(first.getValue());
    }
}
