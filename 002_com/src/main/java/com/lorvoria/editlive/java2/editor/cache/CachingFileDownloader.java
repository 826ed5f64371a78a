package com.lorvoria.editlive.java2.editor.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.common.WeakRefValueMap;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * CachingFileDownloader is a runnable to download a file from a specific url. 
 * The class has several ways of determining whether a file should be downloaded
 * or whether a previously cached version of a file should be used. In the simplist
 * case the file will never be downloaded if it is found within the cache.  
 * 
 * Additionally download is controlled by a thread pool but if no pool
 * is specified when the download is requested, a worker thread is created 
 * which downloads the file and then dies.
 * 
 */
public class CachingFileDownloader implements Runnable {
	private static final Log log = LogFactory.getLog(CachingFileDownloader.class);

	private boolean _isRunning;
	private URL _url;
	private List _downloadListeners = new LinkedList();
	/**
	 * One downloader per URL string, held weakly, so callers asking for the same URL share one
	 * download while anyone still holds it.
	 */
	private static Map _currentDownloaders = new WeakRefValueMap(); // Map<URL_asString, CachingFileDownloader>
	private BackgroundProgressMonitor _progressMonitor;
	private String _jarName;
	File _localFile;
    private int _contentLength;
	boolean _localFileProtocol;

	public static CachingFileDownloader getDownloaderForURL(URL url) {
		CachingFileDownloader downloader;
		// The lookup and insert run under one lock so two threads cannot create two downloaders
		// for the same URL.
		synchronized (_currentDownloaders) {	
			downloader = (CachingFileDownloader)_currentDownloaders.get(url.toString());
			if (downloader != null) {
				return downloader;
			}
			downloader = new CachingFileDownloader(url);
			_currentDownloaders.put(url.toString(), downloader);
		}
		return downloader;
	}

	CachingFileDownloader(URL url) {
		this._url = url;
		// For local file URLs the file is used in place; run() then skips the download and only
		// clears the running flag and notifies.
		_localFileProtocol = URLUtils.isLocalFileProtocol(url.getProtocol());
		if (_localFileProtocol) {
			_localFile = FileUtils.convertURLToFile(url.toString());
		}
		_progressMonitor = new BackgroundProgressMonitor();
		_jarName = getJarNameFromURL(url);
	}

	/**
	 * Returns whether a local file is available for this url.
	 * 
	 * @return True if and only if the url has been downloaded and the local
	 *         file is accessible and believed to be a complete file.
	 */
	public synchronized boolean isAvailable() {
		if (isRunning()) {
			return false;
		}
		// Available means a readable zip, not just an existing file, so a truncated download
		// reports false.
		return verifyZipFile(_localFile);
	}

	/**
	 * Returns whether or not the download is currently in progress.
	 * 
	 * @return True if and only if the file is currently being downloaded. I.e.
	 *         isDownloading and isAvailable cannot both be true, but both can
	 *         be false (yet to start, an error has occurred in downloading,
	 *         file was deleted prior to this check).
	 */
	public boolean isDownloading() {
		return isRunning();
	}

	/**
	 * Starts downloading the file if not already downloading and there is no
	 * good cached version of the file.
	 * 
	 * @param pool
	 *            A ThreadPool to get the WorkerThread from, or null if a single
	 *            run worker thread is to be created.
	 * @param useNotModifiedCheck
	 *            If true, the local file isn't checked first; a download task
	 *            is started unless one is already running.
	 */
	public synchronized void startDownloading(ThreadPool pool, boolean useNotModifiedCheck) {
		// With the not-modified check the cache is bypassed here and downloadFile decides, sending
		// a conditional request if the cached copy has expired.
		if (useNotModifiedCheck || !isAvailable()) {
			if (!isDownloading()) {
				WorkerThread worker = getWorkerThread(pool);
				worker.setTask(this);
				// Set while the lock is held so a second caller sees the task as running even
				// before the worker starts it.
				_isRunning = true;
			}
		} else {
			log.debug("Using cached file for " + _jarName);
			// A valid cached file means no task runs, so listeners are told at once.
			notifyListeners();
		}
	}

	private WorkerThread getWorkerThread(ThreadPool pool) {
		WorkerThread worker;
		// Without a pool a one-off thread is started to run the task.
		if (pool == null) {
			worker = new WorkerThread(null);
			worker.start();
		} else {
			worker = pool.borrowObject();
		}
		return worker;
	}

	public boolean showProgressDialog(JComponent component) {
		boolean openedDialog = true;
		// Off the event thread the call blocks until the download ends and reports true; on it a
		// modal dialog is shown instead, so the event thread is never left waiting.
		if (!SwingUtilities.isEventDispatchThread()) {
			waitUntilDownloadComplete();
			openedDialog = true;
		} else if (isRunning()) {
			_progressMonitor.showDialog(component,
				Languages.getString(1441),
				Languages.getString(1444));
			// True when the dialog was closed by the download finishing, false when the user
			// pressed the button.
			openedDialog = _progressMonitor.isDownloadComplete();
		}
		return openedDialog;
	}

	private synchronized boolean isRunning() {
		return _isRunning;
	}

	private void hideProgressDialog() {
		if (_progressMonitor != null) {
			_progressMonitor.dispose();
		}
	}

	public synchronized File getLocalFile() {
		return _localFile;
	}

	public synchronized void addDownloadListener(DownloadListener downloadListener) {
		_downloadListeners.add(downloadListener);
	}
	public void run() {
		try {		
			if (!_localFileProtocol) {
				downloadFile(ContentCache.getInstance(), new HttpManagerImpl(), _url);
			}
		} finally {
			// The flag is cleared before listeners run so isAvailable() inside them can return
			// true.
			synchronized (this) {
				_isRunning = false;
				notifyListeners();
			}
			// The dialog is closed on the event thread, matching where it was created.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					hideProgressDialog();
				}
			});
			synchronized (this) {
				// Wakes threads blocked in waitUntilDownloadComplete.
				notifyAll();
			}
		}
	}

	void downloadFile(ContentCache httpCache, HttpManagerImpl httpManager, URL url){
		/**
		* Get the file from the cache if it exists!
		*/
		CachedItem cachedItem = httpCache.getFromCache(url);
		boolean useCache = (cachedItem != null);
		boolean expired = false;
		Date lastModified = null;
		
		if(useCache) {
			_localFile = cachedItem.getCacheFile();
			
			long timeLastModified = cachedItem.getLastModified();
			// Only an expired item with a known modification time gets a conditional request; with
			// no time it downloads in full.
			expired = cachedItem.isExpired() && timeLastModified > 0;
			if(expired){				
				lastModified = new Date(timeLastModified);
				if(log.isDebugEnabled()) log.debug("Cached object has expired, sending conditional get for " + url + " with date "  + lastModified);
			}
		}

		// A cache entry whose file has gone missing is downloaded again.
		boolean downloadFile = ((_localFile == null) || (!_localFile.exists()));
		
		if (useCache && !expired && !downloadFile) {
			if (log.isDebugEnabled()) log.debug("Using cached response for: " + url);
		
		} else {
			/**
			* Download from the URL and cache
			*/
			downloadAndCache(httpCache, httpManager, url, lastModified);
		}
	}
	
	protected void downloadAndCache(ContentCache httpCache, HttpManager httpManager, URL url, Date lastModified) {
		InputStream inputStream = httpManager.getInputStream(url, lastModified);
	
		// A null stream means either a not-modified reply or a failed connection; isNotModified
		// tells them apart.
		if(inputStream!=null) { 			
            String contentType = httpManager.getResponseHeader("content-length");
            // Reset each time; missing or non-numeric lengths leave 0.
            _contentLength = 0;
            if (contentType != null) {
                try {
                    _contentLength = Integer.parseInt(contentType);
                } catch (NumberFormatException e) {
                    log.debug("Progress bar will be inaccurate because an invalid content length specified.", e);
                }
            }
			// If there is content AND we have a valid stream, we need to get it and cache it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _progressMonitor.setContentLength(_contentLength);
                }
            });           
			inputStream = _progressMonitor.startMonitoringStream(inputStream);
			try {
				log.debug("Beginning download for " + _jarName);
				// A failed copy is only logged, leaving _localFile as it was; isAvailable then
				// checks the zip.
				_localFile = httpCache.addToCache(_url, inputStream, httpManager.getCacheExpiryDate());				
				log.debug("Download of " + _jarName + " successful");
			} catch(IOException e) {
				log.error("Failed to download " + _jarName + ".", e);
			}

		} else if	(httpManager.isNotModified()) {
			Date cacheExpiryDate = httpManager.getCacheExpiryDate();
			log.debug("Updated expiry date for " + _jarName + ", in the cache, as the file was not modified. new expiry date is: " + cacheExpiryDate);
			
			CachedItem item = httpCache.getFromCache(url);
			// Need to update cache information...
			httpCache.updateExpiryDate(item, cacheExpiryDate);

		} else {			
			log.debug("Did not download " + _jarName + ", cache up to date or unable to connect");
		}		
	}
	private String getJarNameFromURL(URL url) {
		String sJarLoc = url.toString();
		String sJarName = new String(sJarLoc.substring(sJarLoc.lastIndexOf("/") + 1, sJarLoc.length()));
		return sJarName;
	}

	/**
	 * @return true if the file is a valid zip file, false if it is not.
	 */
	public static boolean verifyZipFile(File checkMe) {
		log.debug("Checking file: " + checkMe);
		if (checkMe == null || !checkMe.exists()) {
			log.debug("File does not exist");
			return false;
		}
		try {
		ZipFile zFile = new ZipFile(checkMe);
			zFile.close();
			log.debug("Zip file is valid");
			return true;
		} catch (Exception e) {
			log.debug("Invalid zip file detected", e);
			return false;
		}
	}

	/**
	 * Callers hold the lock; each listener receives the current isAvailable() result.
	 */
	private void notifyListeners() {
		Iterator i = _downloadListeners.iterator();
		while (i.hasNext()) {
			DownloadListener listener = (DownloadListener) i.next();
			listener.downloadComplete(this, isAvailable());
		}
	}

	public synchronized void waitUntilDownloadComplete() {
		// A loop guards against spurious wake-ups; an interrupt is logged and the wait resumes.
		while (isDownloading()) {
			try {
				// Add a timer here, so that if there is no progress
				// after a certain amount of time, something gets unblocked.
				// Don't think you can do much here.
				wait();
			} catch (InterruptedException e) {
				log.debug("Class loader notified by downloader.");
			}
		}
	}

	public static interface DownloadListener {
		/**
		 * Expected to be called when a download finishes - it may fail.
		 * 
		 * @param downloader
		 *            The CachingFileDownloader that finished downloading the
		 *            url.
		 * @param success
		 *            Indicates whether the downloader downloaded an appropriate
		 *            file (which can be accessed through
		 *            downloader.getLocalFile()). (This parameter is the same as
		 *            the result returned by downloader.isAvailable() after this
		 *            method is called).
		 */
		public void downloadComplete(CachingFileDownloader downloader, boolean success);
	}
}
