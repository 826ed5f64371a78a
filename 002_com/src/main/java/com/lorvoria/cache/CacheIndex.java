package com.lorvoria.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.ExceptionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An index of cached items.  This will keep the index up to date from other classes that
 * may be writing to the same cache index.
 */
class CacheIndex {

	private static final Log log = LogFactory.getLog(CacheIndex.class);

	private Date _indexLastModified;
	private Date _longIndexLastModified;
	private Map _index;
	private Map _longIndex;
	private Map _localResourceIndex;
	private final File _cacheLocation;

	private FileChannel _lockChannel;
	private FileLock _lock;
	private int _lockTimeout;

	public CacheIndex(File cacheLocation) {
		this(cacheLocation, 1000);
	}

	public CacheIndex(File cacheLocation, int lockTimeout) {

		_index = new CachedItemMap(20, 0.75f, true);
		_longIndex = new CachedItemMap(20, 0.75f, false);
		_localResourceIndex = new HashMap();
		_cacheLocation = cacheLocation;
		_lockTimeout = lockTimeout;
	}

	public File getCacheLocation() {
		return _cacheLocation;
	}

	/** 
	 * Ensure that changes to the underlying cache index are serialized 
	 * (so that only one thread can update it at any one time).
	 * @param url the url to add to the cache
	 * @param cachedItem the item to be cached
	 */
	public synchronized void add(URL url, CachedItem cachedItem) {
		if (lockIndex()) {
			try {
				reloadIndex();
				doAdd(new URLKey(url), cachedItem);
				debugAddItem(url, cachedItem);
				writeIndex();
			} finally {
				releaseLock();
			}
		} else {
			log.debug("Unable to lock index - adding to memory cache only");
			doAdd(new URLKey(url), cachedItem);
		}
	}

	/**
	 * Attempt to lock the index.
	 * @return true if the index was locked, false if the lock attempt failed or timed out after the lock timeout in milliseconds
	 */
	synchronized boolean lockIndex() {
		return lockIndex(_lockTimeout);
	}

	boolean lockIndex(int lockTimeout) {
		// A lock already held by this instance makes this return false, so a nested call never
		// takes the lock twice, but the caller's later releaseLock still frees the outer lock.
		if (_lock != null && _lock.isValid()) {
			return false;
		}

		try {
			File lockFile = new File(_cacheLocation, "lock");
			// The stream opens in append mode so that creating the channel never truncates a lock
			// file another process holds.
			_lockChannel = new FileOutputStream(lockFile, true).getChannel();
			if (tryLockOrTimeout(_lockChannel, lockTimeout)) {
				return true;
			}
			_lockChannel.close();
		} catch (IOException e) {
			log.debug("Unable to lock cache index", e);
			tryCloseFileChannel();
		}

		return false;
	}

	private void tryCloseFileChannel() {
		if (_lockChannel != null) {
			try {
				_lockChannel.close();
			} catch (IOException e) {
				log.debug("Unable to close cache index", e);
			}
		}
	}

	/**
	 * Try to lock the FileChannel. If it throws an IOException or the lock has already been acquired
	 * then wait and try again until reaching the timeout.
	 * @param lockChannel the channel to lock.
	 * @param timeout the amount of time in milliseconds to try to get the lock.
	 * @return true if the lock was acquired.
	 */
	boolean tryLockOrTimeout(FileChannel lockChannel, int timeout) {
		int elapsed = 0;
		// Wait for 30 ms between iteration to avoid burning cycles but still
		// respond quite quickly.
		int delta = 30;
		while (elapsed < timeout) {

			try {
				// With a timeout of 0 or less the loop never runs and the lock is never tried.
				FileLock lock = lockChannel.tryLock();
				if (lock != null) {
					_lock = lock;
					return true;
				}

			} catch (IOException e) {
				log.debug("Unable to lock cache index", e);
			} catch (OverlappingFileLockException e) {
				// Safe to ignore this exception
			}

			try {
				// Elapsed counts only sleep time, so a 1000 ms timeout allows about 34 attempts at
				// 30 ms each, plus the time the attempts take.
				Thread.sleep(delta);
				elapsed += delta;
			} catch (InterruptedException e) {
				log.debug("Interrupted while waiting for file lock.", e);
				return false;
			}
		}

		log.debug("Unable to lock cache index");

		return false;
	}

	void releaseLock() {
		if (_lock != null) {
			try {
				_lock.release();
			} catch (IOException e) {
				log.debug("Unable to unlock cache index", e);
			}
		}

		tryCloseFileChannel();
		_lock = null;
		_lockChannel = null;

		// The lock file is left in place on release, so every process locks the same file.
	}

	/**
	 * LocalFileCachedItem entries go to the long index, LocalResourceCachedItem entries stay in
	 * memory only, and everything else goes to the main index.
	 */
	private synchronized void doAdd(URLKey url, CachedItem cachedItem) {
		if (cachedItem instanceof LocalFileCachedItem) {
			_longIndex.put(url, cachedItem);
		} else if (cachedItem instanceof LocalResourceCachedItem) {
			_localResourceIndex.put(url, cachedItem);
		} else {
			_index.put(url, cachedItem);
		}
	}

	private void debugAddItem(URL url, CachedItem cachedItem) {
		if (log.isInfoEnabled()) {
			if ("jar".equalsIgnoreCase(url.getProtocol())) 
				return;

			File cacheFile = cachedItem.getCacheFile();
			String message = "Added cache entry for: " + url;
			if (cacheFile != null) {
				message += ", local file is: " + cacheFile + ", file size is: " + cacheFile.length();
			} else {
				message += ".  Local file not in use.";
			}
			// This compares references, so only the shared EPOCH instance is left out of the
			// message, not an equal Date.
			if (cachedItem.getExpiryDate() != CachedItem.EPOCH) {
				message += "  Expiry Date is: " + cachedItem.getExpiryDate();
			}
			log.info(message);
		}
	}

	/** 
	 * Retrieve an item from the cache.
	 */
    public synchronized CachedItem get(URL url) {
		// Was the item added in memory since the index was loaded?
		Object modValue = _localResourceIndex.get(new URLKey(url));
		if (modValue != null) {
			return (CachedItem)modValue;
		}

		// Without the lock, reloadIndex skips the disk read and the lookup uses only what is
		// already in memory.
		boolean locked = lockIndex();

		try {
			reloadIndex();
			// The main index is searched before the long index, so a URL present in both resolves
			// to the main entry.
			CachedItem cachedItem = (CachedItem) _index.get(new URLKey(url));
			if (cachedItem == null) {
				cachedItem = (CachedItem) _longIndex.get(new URLKey(url));
			}
			return cachedItem;
		} finally {
			if (locked) {
				releaseLock();
			}
		}
	}

	public synchronized void dispose() {
		log.debug("Disposing CacheIndex");
		// The index files are deleted on disk as well as cleared in memory, which wipes the cache
		// for every process sharing this location.
		delete(getIndexFile());
		delete(getJarIndexFile());
		dispose(_index);
		dispose(_longIndex);
		dispose(_localResourceIndex);
	}

	private void delete(File indexFile) {
		if (indexFile != null) {
			indexFile.delete();
		}
	}

	private void dispose(Map index) {
		CachedItem item;
		for (Iterator i=index.values().iterator(); i.hasNext(); ) {
			item = (CachedItem) i.next();
			item.dispose();
		}
		index.clear();
	}

	/**
	 * Update the index on disk with the currently loaded information. This
	 * should be done before releasing the lock.
	 */
	private synchronized void writeIndex() {
		File indexFile = getIndexFile();
		_indexLastModified = writeIndex(_index, indexFile);
		File jarIndexFile = getJarIndexFile();
		_longIndexLastModified = writeIndex(_longIndex, jarIndexFile);
	}

	private Date writeIndex(Map index, File indexFile) {
		if (indexFile == null) {
			return null;
		}

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(indexFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);

			try {
				// The format is a long count followed by alternating URL and item objects;
				// loadIndex reads it back in the same order.
				out.writeLong(index.size());
				for (Iterator i = index.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					URLKey url = (URLKey) entry.getKey();
					out.writeObject(url.getURL());
					out.writeObject(entry.getValue());
				}
			} finally {
				out.flush();
				out.close();
				fileOutputStream.close();
			}
		} catch (IOException e) {
			log.debug("Failed to update cache index file", e);
		}

		// The file's own timestamp is returned even after a failed write, so a partly written file
		// can still look current to this instance.
		return new Date(indexFile.lastModified());
	}

	/**
	 * Update the cache index with the last saved index, as another application
	 * may write to the index. Only reloads while this index holds the lock.
	 */
	private synchronized void reloadIndex() {
		// The disk is reloaded only while this instance holds the file lock, so it never reads an
		// index another process may be writing.
		if (_lock != null) {
			_indexLastModified = loadIndex(getIndexFile(), _indexLastModified);
			_longIndexLastModified = loadIndex(getJarIndexFile(), _longIndexLastModified);
		}
	}

	private Date loadIndex(File indexFile, Date indexLastModified) {
		Date fileLastModified = indexLastModified;
		// With no earlier load time, any existing file is read; after that, it is read only when
		// its timestamp is strictly later.
		if (indexFile == null || !indexFile.exists() 
			|| !indexFileWasModifiedSinceLastLoad(indexFile, indexLastModified)) {
			return fileLastModified;
		}

		log.debug("Reloading cache index: " + indexFile.getName());

		try {
			FileInputStream fileInputStream = new FileInputStream(indexFile);
			ObjectInputStream in = new ObjectInputStream(fileInputStream);
			try {
				long count = in.readLong();
				// Entries read from disk are added over the maps in memory, so entries held only
				// in memory survive and the file's entries replace those with the same URL.
				for (long i = 0; i < count; i++) {
					Object url = in.readObject();
					CachedItem cachedItem = (CachedItem) in.readObject();
					if (ignoreItemWithoutConverter(cachedItem)) {
						log.warn("Content Item missing object converter, ignoring.  URL was " + url);
					} else if (url instanceof String) {
						doAdd(new URLKey(new URL((String)url)), cachedItem);
					} else if (url instanceof URL) {
						doAdd(new URLKey((URL)url), cachedItem);
					} else {
						log.debug("Ignoring cache entry, as the key was not of the expected type: " + url);
					}
				}
				fileLastModified = new Date(indexFile.lastModified());
				log.debug("Successfully read cache index: " + indexFile.getName());
			} finally {
				in.close();
				fileInputStream.close();
			}
		} catch (IOException e) {
			log.debug("Failed to load latest state of index, clearing cache", e);
			// Any read failure throws the whole cache away rather than keep a partly loaded index.
			dispose();
		} catch (Throwable t) {
			// If this throwable is thrown then it is likely because the codebase
			// data structures have been changed since the index was writen which makes
			// the file on disk out of date and incompatible.
			log.error("WARNING: Index file is out of sync with codebase.  Deleting cache.", t);
			dispose();
			// ThreadDeath is thrown again after the cleanup so that stopping a thread still works.
			ExceptionUtils.rethrowIfThreadDeath(t);
		}

		return fileLastModified;
	}

	private boolean ignoreItemWithoutConverter(CachedItem cachedItem) {
		// Local file items are kept even without a converter; other items without one are dropped
		// on load.
		return (!(cachedItem instanceof LocalFileCachedItem))
			&& !cachedItem.hasConverter();
	}

	private boolean indexFileWasModifiedSinceLastLoad(File indexFile, Date lastModified) {
		return (indexFile != null)
			&& ((lastModified == null) || lastModified.before(new Date(indexFile.lastModified())));
	}

	File getIndexFile() {
		if (_cacheLocation == null) {
			return null;
		}
		return new File(_cacheLocation, "index");
	}

	File getJarIndexFile() {
		if (_cacheLocation == null) {
			return null;
		}
		return new File(_cacheLocation, "index-jar");
	}

	/**
	 * A null expiry date is set to EPOCH, and the change is written back to disk only while the
	 * lock is held.
	 */
	synchronized void expireItemsWithNullDate() {
		if (lockIndex()) {
			try {
				reloadIndex();
				doExpireItemsWithNullDate(_index);
				doExpireItemsWithNullDate(_longIndex);
				writeIndex();
			} finally {
				releaseLock();
			}
		} else {
			log.debug("Did not expire items with no date because the lock was held by another process");
		}
	}

	protected void doExpireItemsWithNullDate(Map cacheIndex) {
		CachedItem item;
		for (Iterator i = cacheIndex.values().iterator(); i.hasNext();) {
			item = (CachedItem)i.next();
			if (item.getExpiryDate() == null) {
				item.setExpiryDate(CachedItem.EPOCH);
			}
		}
	}

	public synchronized Collection getAllCacheFileNames() {
		List allFilesInIndex = new LinkedList();

		// A null result means the lock could not be had, which differs from an empty list for an
		// empty cache.
		if (lockIndex()) {
			try {
				reloadIndex();

				log.debug("Main cache data:");
				addAllItemNamesToSet(_index.entrySet(), allFilesInIndex);
				log.debug("Long term cache data:");
				addAllItemNamesToSet(_longIndex.entrySet(), allFilesInIndex);
				log.debug("Memory cache data:");
				addAllItemNamesToSet(_localResourceIndex.entrySet(), allFilesInIndex);
				log.debug("Total size of cache is " + allFilesInIndex.size());

			} finally {
				releaseLock();
			}
		} else {
			return null;
		}

		return allFilesInIndex;
	}

    /**
     * The values passed in are map entries, and entries without a cache file add no name.
     */
    private void addAllItemNamesToSet(Collection values, List allFilesInIndex) {
        if (values.size() == 0) {
            log.debug("No files.");
            return;
        }

        for (Iterator it = values.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            CachedItem item = (CachedItem)entry.getValue();
            File cacheFile = item.getCacheFile();
            if (cacheFile != null) {
                if (log.isDebugEnabled()) {
                	log.debug("File for url " + entry.getKey() + " is " + cacheFile.getName() + ".  File size is " + cacheFile.length());
                }
                allFilesInIndex.add(cacheFile.getName());
            }
        }
    }
    
    synchronized void cleanup() {
		if (lockIndex()) {
			try {
				reloadIndex();
				cleanupIndex(_index);
				cleanupIndex(_longIndex);
				writeIndex();
			} finally {
				releaseLock();
			}
		}
    }
    
	private void cleanupIndex(Map index) {
		Set entries = index.entrySet();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			CachedItem item = (CachedItem) entry.getValue();
			File cacheFile = item.getCacheFile();
			// An entry whose cache file is null or gone from disk is removed from the index.
			if (cacheFile == null || !cacheFile.exists()) {
				iterator.remove();
			}
			
		}
	}

}
