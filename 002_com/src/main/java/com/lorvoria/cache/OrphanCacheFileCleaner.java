/*
 * Low-priority thread that runs one pass: after a start delay it deletes files in the cache
 * directory whose names start with "cache", provided the index no longer lists them and they were
 * last modified more than a day ago. It then asks the index to clean itself up.
 */
package com.lorvoria.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.File;
import java.util.Collection;

public class OrphanCacheFileCleaner extends Thread{

    private final CacheIndex _cacheIndex;
    private final File _cacheLocation;
    private long _delay;

    private static final Log log = LogFactory.getLog(OrphanCacheFileCleaner.class);
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which is 24 hours.
     */
    private long _expiryPeriod = 1000 * 60 * 60 * 24; // tries to delete cache files after one day.

    public OrphanCacheFileCleaner(CacheIndex cacheIndex, int delayMillis) {
        _cacheIndex = cacheIndex;
        _cacheLocation = cacheIndex.getCacheLocation();
        setPriority(Thread.MIN_PRIORITY);
        _delay = delayMillis;
    }

    /**
     * An interrupt during the sleep skips both the file scan and the index cleanup.
     */
    public void run() {
        try {
            sleep(_delay);
            removeOrphanedFiles(_cacheIndex, _cacheLocation);
            cleanupCacheIndex();
        }
        catch (InterruptedException e) {
            log.debug("OrphanCacheFileCleaner was interrupted while waiting to start. ", e);
        }
    }

    private void cleanupCacheIndex() {
        _cacheIndex.cleanup();
    }

    private void removeOrphanedFiles(CacheIndex cacheIndex, File cacheLocation) {
        if (cacheLocation != null) {
            File[] cacheFiles = cacheLocation.listFiles(new RegexFilenameFilter("cache.*"));
            Collection actualCacheItems = cacheIndex.getAllCacheFileNames();
            if (cacheFiles != null && actualCacheItems != null) {
                removeFiles(cacheFiles, actualCacheItems);
            }
        }
    }

    void removeFiles(File[] filesOnDisk, Collection filesInIndex) {
        for (int i = 0; i < filesOnDisk.length; i++) {
            File file = filesOnDisk[i];
            // Files are matched by name only, because the index supplies names. A lastModified of
            // 0 means the time is unknown, so such files are skipped.
            if (file.lastModified() > 0 && !filesInIndex.contains(file.getName())) {
                boolean deletedSuccessfully = false;
                
                // Example: a file modified 25 hours ago gives 90,000,000 > 86,400,000 and is
                // deleted. A file modified 2 hours ago is kept and logged as not deleted.
                if ((System.currentTimeMillis() - file.lastModified()) > _expiryPeriod) {
                    deletedSuccessfully = file.delete();
                }
                if (log.isDebugEnabled()) {
                    if (deletedSuccessfully) {
                        log.debug("Deleted orphan cache file " + file.getName());
                    }
                    else {
                        log.debug("Unable to delete orphan cache file " + file.getName() +
                                ".  Will try again on next pass");
                    }
                }
            }
        }
    }


}
