package com.lorvoria.editlive.java2.http;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.cache.ContentConverter;
import com.lorvoria.cache.ImageConverter;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.cache.CachingFileDownloader;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.util.ExceptionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Implementation of HttpManager.
 */

public class HttpManagerImpl implements EventListener, HttpManager {
	private static final Log log = LogFactory.getLog(HttpManagerImpl.class);

	/**
	 * Guards the static spelling-download state shared by every instance: writers call notifyAll
	 * under it, and waiting threads re-check the state in a loop.
	 */
	private static final Object SPELLING_DOWNLOAD_LOCK = new Object();
	/**
	 * Holds null before any download, then the last callback name, such as "initing",
	 * "spellingJarModified", "spellingJarReady" or "spellingJarNotModified".
	 */
	private static String _spellingDownloadState = null;
	private static File _spellingDownloadFile = null;

	private HttpOperation _operation;
	private boolean _cachedResponse = false;
	ContentCache _contentCache;
	/**
	 * Compared case-sensitively against "sun" and "default"; setHttpLayerManager lower-cases it,
	 * and any other value falls back to the default layer with a warning.
	 */
	private static String httpLayerManager = "default";

	private static HTTPUrlCallback _HTTPUrlCallback = null;

	/**
	 * Kept so that setHttpLayerManager can re-apply the cookie to whichever layer becomes active.
	 */
	private static String _cookieData;
	private static String _domain;

	/**
	 * Empties the memory cache of all images.
	 */
	public static void clearCachedImages() {
	}

	public static void clearCache() {
		// Does nothing.
	}

	/**
	 * Constructor.  Uses the shared content cache.
	 */
	public HttpManagerImpl() {
		this(ContentCache.getInstance());
	}

	HttpManagerImpl(ContentCache contentCache) {
		_contentCache = contentCache;
	}

	private void createGet(URL url) {
		createGet(url, null);
	}

	/**
	 * Replaces the current operation, so anything read later from this instance refers to this
	 * request; a non-null lastModified makes the default layer send a conditional get.
	 */
	void createGet(URL url, Date lastModified) {
		url = checkFileURL(url);

		if (usingSunLayer()) {
			_operation = new SunGetImpl(url);
		} else if (usingDefaultLayer()) {
			_operation = new HttpClientGetImpl(url, EditorCommandHandler.getHttpClient(), lastModified);
		} else {
			log.warn("Invalid HTTP layer manager specified.  Using default.");
			_operation = new HttpClientGetImpl(url, EditorCommandHandler.getHttpClient(), lastModified);
		}
	}

	private void createPost(EditorCommandHandler edCommand, URL url, File file) {
		url = checkFileURL(url);

		if (usingSunLayer()) {
			_operation = new SunPostImpl(edCommand, url, file);
		} else if (usingDefaultLayer()) {
			_operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
		} else {
			log.warn("Invalid HTTP layer manager specified.  Using default.");
			_operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
		}
	}

	private void createPost(EditorCommandHandler edCommand, URL url, String name, String value, String charset) {
		url = checkFileURL(url);

		if (usingSunLayer()) {
			_operation = new SunPostImpl(edCommand, url, name, value);
		} else if (usingDefaultLayer()) {
			_operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), name, value, charset);
		} else {
			log.warn("Invalid HTTP layer manager specified.  Using default.");
			_operation = new HttpClientPostImpl(edCommand, url, EditorCommandHandler.getHttpClient(), name, value, charset);
		}
	}

	private static boolean usingSunLayer() {
		return httpLayerManager.equals("sun");
	}

	private static boolean usingDefaultLayer() {
		return httpLayerManager.equals("default");
	}

	/**
	 * There is no layer choice here: PUT always goes through the default client, even when the
	 * "sun" layer is selected.
	 */
	private void createPut(EditorCommandHandler edCommand, URL url, File file) {
		url = checkFileURL(url);

		_operation = new HttpClientPutImpl(edCommand, url, EditorCommandHandler.getHttpClient(), file);
	}

	/**
	 * Gets the XML from a web page.  These may use meta tags to specify
	 * their encoding, where as HTML and text files use the HTTP headers.
	 *
	 * @param url The URL to get.
	 *
	 * @return The text from the URL in the specified character set or null
	 *         if there was a problem downloading the text or decoding the
	 *         character set.
	 */
	public String getXMLAsString(URL url) {
		return getTextUsingDetection(url, true);
	}

	/**
	 * Gets the text from a web page.
	 *
	 * @param url The URL to get.
	 *
	 * @return The text from the URL in the specified character set or null
	 *         if there was a problem downloading the text or decoding the
	 *         character set.
	 */
	public String getText(URL url) {
		return getTextUsingDetection(url, false);
	}

	/**
	 * Gets the text from a URL.
	 * @param url	This is the URL to get.
	 * @param detectXmlCharset	If true, then a check is made to see what
	 *							the XML charset is in the body.
	 * @return The text from the URL in the specified character set or null
	 *         if there was a problem downloading the text or decoding the
	 *         character set.
	 */
	private String getTextUsingDetection(URL url, boolean detectXmlCharset) {
		return (String)getDataOfType(url, String.class, new StringConverter(detectXmlCharset));
	}

	public Image getImage(URL url) {
		return (Image)getDataOfType(url, Image.class, new ImageConverter());
	}

	/**
	 * Order matters. The cache is checked first, then an expired item with a positive
	 * last-modified time turns the request into a conditional get, and a 304 reply only extends
	 * that item's expiry. Returns null on any download failure, and rethrows ThreadDeath.
	 */
	private Object getDataOfType(URL url, Class dataClass, ContentConverter dataConverter) {
		Date lastModifiedDate = null;
		CachedItem cachedItem = _contentCache.getFromCache(url);

		try {
			if (cachedItem != null) {
				if (cachedItem.isExpired()) {
					// A last-modified time of zero or less cannot be sent as a date, so the item
					// is downloaded again in full.
					if (cachedItem.getLastModified() > 0) {
						lastModifiedDate = new Date(cachedItem.getLastModified());
						if (log.isDebugEnabled()) {
							log.debug("Cached object has expired, sending conditional get with date " + lastModifiedDate);
						}
					} else {
						log.debug("Cached object with invalid date has expired, redownloading " + url);
					}
				} else {
					Object cachedObject = cachedItem.getObject();

					if (cachedObject != null) {
						return getCachedData(url, cachedItem, dataClass);
					} else if (log.isDebugEnabled()) {
						File cacheFile = cachedItem.getCacheFile();
						String cacheFileName = cacheFile == null ? null : cacheFile.getAbsolutePath();

						log.debug("Cached object was null, redownloading. URL: " + url + " cache file: " + cacheFileName);
					}
				}
			}
		} catch (Throwable t) {
			log.error("Unable to read cached data, redownloading " + url, t);
		}

		try {
			createGet(url, lastModifiedDate);

			if (usingSunLayer()) {
				// The Sun layer sends no conditional get, so the response is always cached afresh.
				return _contentCache.addToCache(url, _operation.getInputStream(), dataConverter, null, true);
			} else {
				// A "not modified" reply without a cached item cannot be served, so it drops
				// through and reads the response body.
				if (isNotModified() && cachedItem != null) {
					log.debug("Cached object has not changed on the server, updating expiry date");
					_contentCache.updateExpiryDate(cachedItem, HttpUtils.getCacheExpiryDate(_operation));

					return getCachedData(url, cachedItem, dataClass);
				} else {
					// The converter needs the response charset before it decodes the stream.
					dataConverter.setCharset(_operation.getCharset());

					return readRequestAndAddToCache(url, dataConverter);
				}
			}
		} catch (Throwable t) {
			log.error("Failed to read data when downloading from: " + url, t);
			ExceptionUtils.rethrowIfThreadDeath(t);
			return null;
		}
	}

	public boolean isNotModified() {
		return _operation.isNotModified();
	}

	/**
	 * Marks the response as cached even when the cached object is of the wrong type and null is
	 * returned.
	 */
	private Object getCachedData(URL url, CachedItem cachedItem, Class dataClass) throws IOException {
		Object data = cachedItem.getObject();

		logUsingCachedResponse(url);
		_cachedResponse = true;

		if (dataClass.isInstance(data)) {
			return data;
		} else {
		  	return null;
		}
	}

	private Object readRequestAndAddToCache(URL url, ContentConverter converter) throws IOException {
		Date expiryDate = HttpUtils.getCacheExpiryDate(_operation);

		InputStream in = _operation.getInputStream();

		return _contentCache.addToCache(url, in, converter, expiryDate);
	}

	/**
	 * Always returns null; the image arrives only through the callback. Without a pool, a new
	 * worker thread is started for this one task.
	 */
	public Image getImageAsync(final URL url, ThreadPool threadPool, final ImageCallback callback) {
		WorkerThread thread;
		if (threadPool != null) {
			thread = threadPool.borrowObject();
		} else {
			thread = new WorkerThread(null);
			thread.start();
		}

		thread.setTask(new Runnable() {
			public void run() {
				// Threads asking for the same URL run one after another, so later ones can usually
				// be served from the cache.
				synchronized (synchronizeOnUniqueUrl(url)) {
					boolean errorOnLoading = false;
					Image img = null;

					try {
						img = new HttpManagerImpl(_contentCache).getImage(url);

						MediaTracker tracker = ImageUtils.waitForImageToLoad(img);
						if (tracker != null) errorOnLoading = tracker.isErrorAny();

						// A load error reported by the media tracker is passed to the callback as
						// a null image with the error flag set.
						if (errorOnLoading) img = null;
					} catch (Throwable t) {
						log.debug("Unable to download image", t);
					}

					performCallback(callback, img, errorOnLoading);
				}
			}
		});

		return null;
	}

	/**
	 * To prevent multiple downloads of the same image, synchronize on the unique
	 * URL.  Since it has to be intern()-ed, only do it here.
	 */
	private Object synchronizeOnUniqueUrl(URL url) {
		// intern() returns one shared String for equal text, so locking on it serialises all
		// requests for the same URL across instances.
		return url.toString().intern();
	}

	public InputStream getInputStream(URL url) {
		createGet(url);
		return _operation.getInputStream();
	}

	/**
	 * Returns null when the server replies "not modified" to the conditional get.
	 */
	public InputStream getInputStream(URL url, Date lastModified) {
		createGet(url, lastModified);
		if (isNotModified()) {
			return null;
		} else {
			return _operation.getInputStream();
		}
	}

	/**
	 * Returns null on a read error. A 2xx reply with no body gives an empty string, and any other
	 * reply with no body gives null. An unsupported charset falls back to the platform default.
	 */
	private String getResponseBodyAsString() {
		byte[] content = null;
		try {
			content = _operation.getByteArray();
		} catch (IOException e) {
			log.error("Failed to read from text stream.", e);
			return null;
		}

		String str = null;

		if (content != null) {
			try {
				str = new String(content, _operation.getCharset());
			} catch (UnsupportedEncodingException e) {
				log.error("Unsupported character set when downloading text.", e);
				str = new String(content);
			}
		} else if (_operation.getResponseCode() >= 200 && _operation.getResponseCode() < 300) {
			str = "";
		}

		return str;
    }

	/**
	 * Without checkForUpdates, any existing file is used as it is. Otherwise a file that fails zip
	 * verification is deleted, and a valid file whose last shared state was ready or not-modified
	 * skips the download.
	 */
	public void downloadSpellingJarAsync(ThreadPool threadPool, URL url, File outputFile, SpellCheckerCallback callback, boolean checkForUpdates) {
		if (!checkForUpdates && outputFile.exists()) {
			callback.spellingJarReady(outputFile);
			return;
		}

		boolean alreadyDownloaded;

		// check the file is not corrupt.
		boolean validZip = outputFile.exists() && CachingFileDownloader.verifyZipFile(outputFile);

		if (validZip) {
			synchronized (SPELLING_DOWNLOAD_LOCK) {
				if (_spellingDownloadState == null) {
					alreadyDownloaded = false;
				} else if (_spellingDownloadState.equals("spellingJarReady") || _spellingDownloadState.equals("spellingJarNotModified")) {
					alreadyDownloaded = true;
				} else {
					alreadyDownloaded = false;
				}
			}
		} else {
			log.debug("Spelling jar is invalid, attempting to download again.");
			outputFile.delete();
			alreadyDownloaded = false;
		}

		if (alreadyDownloaded) {
			callback.spellingJarNotModified(outputFile);
		} else {
			// A pool is required here, unlike getImageAsync.
			WorkerThread thread = threadPool.borrowObject();
			thread.setTask(new SpellCheckerDownload(outputFile, callback, url));
		}
	}

	private final class SpellCheckerDownload implements Runnable {
		private final File outputFile;
		private final SpellCheckerCallback callback;
		private final URL url;

		private SpellCheckerDownload(File outputFile, SpellCheckerCallback callback, URL url) {
			this.outputFile = outputFile;
			this.callback = callback;
			this.url = url;
		}

		/**
		 * Only one thread downloads at a time: a null, "spellingJarReady" or "spellingJarNotModified"
		 * state starts a new download, and any other state makes this thread wait for the running one.
		 */
		public void run() {
			boolean doDownload = false;

			synchronized (SPELLING_DOWNLOAD_LOCK) {
				if(log.isDebugEnabled()) {
					// log the member variable as they could change at any moment.
					log.debug("Running thread: " + _spellingDownloadState);
				}

				if (_spellingDownloadState == null || _spellingDownloadState.equals("spellingJarReady")
						|| _spellingDownloadState.equals("spellingJarNotModified")) {
					_spellingDownloadState = "initing";
					doDownload = true;
				} else {
					doDownload = false;
					waitForDownload();
				}
			}

			if (doDownload) doDownload();
		}

		/**
		 * Called while already holding the lock, which is re-entrant; wait() releases it so the
		 * downloading thread can make progress. Every state change is passed on to this callback
		 * once, and the wait ends at "spellingJarReady" or "spellingJarNotModified".
		 */
		private void waitForDownload() {
			String lastState = "";

			log.debug("Waiting for existing download.");

			synchronized (SPELLING_DOWNLOAD_LOCK) {
				// Loops on the state rather than trusting a single wake-up, since notifyAll wakes
				// every waiter.
				while (_spellingDownloadState == null || !(_spellingDownloadState.equals("spellingJarReady")
						|| _spellingDownloadState.equals("spellingJarNotModified"))) {
					if (!lastState.equals(_spellingDownloadState)) {
						log.debug("Received update: " + _spellingDownloadState);

						swingCallback(_spellingDownloadState, _spellingDownloadFile, false);

						lastState = _spellingDownloadState;
					}

					try {
						SPELLING_DOWNLOAD_LOCK.wait();
					} catch (InterruptedException e) {
						log.debug("Notified of change in spelling download state.");
					}
				}

				swingCallback(_spellingDownloadState, _spellingDownloadFile, false);
			}
		}

		/**
		 * An existing file's modification time is sent as a conditional date, so an unchanged jar
		 * is not downloaded again.
		 */
		private void doDownload() {
			log.trace("DoDownload");

			// Get the last modified date if we already have a cached copy
			Date lastModified = null;
			if(outputFile.exists()) {
				lastModified = new Date(outputFile.lastModified());
			}

			createGet(url, lastModified);

			if (_operation.isNotModified()) {
				// This state also ends the wait of threads waiting on this download.
				swingCallback("spellingJarNotModified", outputFile, true);
			} else {
				InputStream in = _operation.getInputStream();

				if (in == null) {
					if (outputFile.exists()) {
						swingCallback("spellingJarReady", outputFile, true);
					} else {
						// A null file tells the callback that no jar is available.
						swingCallback("spellingJarReady", null, true);
					}
				} else {
					swingCallback("spellingJarModified", outputFile, true);

					try {
						HttpUtils.writeStreamToFile(in, outputFile);

						swingCallback("spellingJarReady", outputFile, true);
					} catch (IOException e) {
						log.error("Failed to write spelling jar file.", e);
						// A null file tells the callback, and any waiting threads, that no jar is
						// available.
						swingCallback("spellingJarReady", null, true);
					}
				}
			} // End else
		}

		/**
		 * With updateState set, the shared state is recorded and waiters are woken before the UI
		 * callback is queued. Callbacks always run on the Swing event thread.
		 */
		private void swingCallback(final String method, final File file, boolean updateState) {
			if(updateState) {
				synchronized (SPELLING_DOWNLOAD_LOCK) {
					_spellingDownloadState = method;
					_spellingDownloadFile = file;
					SPELLING_DOWNLOAD_LOCK.notifyAll();
				}
			}

			SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (method.equals("spellingJarReady")) {
									callback.spellingJarReady(file);
								} else if (method.equals("spellingJarModified")) {
									callback.spellingJarModified();
								} else if (method.equals("spellingJarNotModified")) {
									callback.spellingJarNotModified(file);
								}
							}
			});
		}
	}

	public String uploadFile(EditorCommandHandler edCommand, URL url, File file) {
		createPost(edCommand, url, file);

		return getResponseBodyAsString();
    }

	public String putFile(EditorCommandHandler edCommand, URL url, File file) {
		createPut(edCommand, url, file);

		return getResponseBodyAsString();
    }

	public InputStream uploadFile(EditorCommandHandler edCommand, URL url, String name, String value, String charset) {
		createPost(edCommand, url, name, value, charset);

		return _operation.getInputStream();
    }

	public String getResponse() {
		if (_operation != null) {
			return _operation.getResponseCode() + " " + _operation.getResponseMessage();
		} else {
			return "";
		}
	}

	public String getCharset() {
		if (_operation != null) {
			return _operation.getCharset();
		} else {
			return System.getProperty("file.encoding");
		}
	}

	/**
	 * Gets the expiry date of the last accessed URL.
	 *
	 * @return The expiry date of the last accessed URL.
	 */
	public Date getCacheExpiryDate() {
		if (_operation == null) {
			log.debug("Attempted to look up the cache expiry date when the operation was not yet initialised");
		}
		return HttpUtils.getCacheExpiryDate(_operation);
	}

	/**
	 * Returns true if the operation performed was returned from the cache.
	 *
	 * @return true is HTTP layer was not used to get the cached data, false otherwise.
	 */
	public boolean wasCached() {
		return _cachedResponse;
	}

    /**
     * Throws NullPointerException on a null name.
     */
    public static void setHttpLayerManager(String name) {
		httpLayerManager = name.toLowerCase();

		// Set the cookie, if any.
		if (_cookieData != null) {
			setCookie(_domain, _cookieData);
		}
		log.debug("Using '" + httpLayerManager + "' HTTP layer manager.");
	}

	/**
	 * Set a callback class for when a GET or POST request occurs.
	 *
	 * @param req The HTTPUrlCallback class to call for every GET or POST request.
	 */
	public static void setHTTPUrlCallback(HTTPUrlCallback req) {
		_HTTPUrlCallback = req;
	}

	/**
	 * Gets the HTTPUrlCallback class that is to be called on GET or POST
	 * operations.
	 *
	 * @return the HTTPUrlCallback class to be called on GET or POST operations.
	 */
	public static HTTPUrlCallback getHttpUrlCallback() {
		return _HTTPUrlCallback;
	}

	/**
	 * Sets a cookie for the domain, used in all GET and POST operations
	 * to the domain.
	 *
	 * @param domain
	 *            The domain to set the cookie for.
	 * @param cookieData
	 *            String data for the cookie.
	 */
	public static void setCookie(String domain, String cookieData) {
		// Stored before the layer is checked, so the cookie can be re-applied after a layer
		// switch.
		_cookieData = cookieData;
		_domain = domain;

		if (usingSunLayer()) {
			SunOperation.setCookie(domain, cookieData);
		} else {
			try {
				// Data with no '=' cannot hold a name=value pair, so it is rejected whole.
				if (cookieData.indexOf("=") >= 0) {
					Cookie[] cookies = parseCookies(domain, cookieData);

					HttpState state = EditorCommandHandler.getHttpClient().getState();
					state.addCookies(cookies);
					log.debug("Cookies: " + java.util.Arrays.asList(state.getCookies()));
				} else {
					log.error("Invalid cookie data: " + cookieData);
				}
			} catch (Exception e) {
				log.warn("Failed to set cookie.", e);
			}
		}
	}

	/**
	 * Splits on ';' and then on the first '='. For example, "a=1; b = x=y" gives a="1" and
	 * b="x=y". Parts with no '=' are skipped, and every cookie gets path "/" with no expiry and no
	 * secure flag.
	 */
	static Cookie[] parseCookies(String domain, String cookieData) {
		ArrayList cookieList = new ArrayList();

		StringTokenizer cookieTokens = new StringTokenizer(cookieData, ";");

		while (cookieTokens.hasMoreTokens()) {
			String cookie = cookieTokens.nextToken();

			int split = cookie.indexOf('=');
			if (split < 0) {
				log.warn("Invalid cookie, ignoring: " + cookie);
				continue;
			}

			String name = cookie.substring(0, split).trim();
			String value = cookie.substring(split + 1).trim();

			cookieList.add(new Cookie(domain, name, value, "/", null, false));
		}

		return (Cookie[])cookieList.toArray(new Cookie[cookieList.size()]);
	}

	public void raiseEvent(TextEvent event) {
		// If the HTTP layer manager has changed, use that one in next
		// GET or POST operations.
		if (event.getExtraInt() == TextEvent.CustomAction.SET_HTTP_LAYER) {
			setHttpLayerManager(event.getExtraString());
		}
	}

	public String getResponseHeader(String headerName) {
		return _operation.getResponseHeader(headerName);
	}

	private void performCallback(final ImageCallback callback, final Image img, final boolean errorLoading) {
		Runnable runCallback = new Runnable() {
			public void run() {
				callback.imageLoaded(img, errorLoading);
			}
		};

		UIUtils.runOrInvokeLater(runCallback);
	}

	/**
	 * Only changes anything on Windows. The URL is returned unchanged when it does not match or
	 * when the rewritten form is malformed.
	 */
	URL checkFileURL(URL url) {
		String urlAsString = url.toExternalForm();

		if (EditorCommandHandler.IS_WINDOWS && urlAsString.startsWith("file://")) {
			String newURLString = null;

			if (urlStartsWithTwoSlasshesAndHasADriveLetter(urlAsString)) {
				// file://C:/... becomes file:/C:/...
				newURLString = "file:/" + urlAsString.substring("file://".length());
			} else if (urlHasOnlyTwoInitialSlashes(urlAsString)) {
				// file://host/share becomes file:////host/share
				newURLString = "file:////" + urlAsString.substring("file://".length());
			}

			if (newURLString != null) {
				try {
					url = new URL(newURLString);
				} catch (MalformedURLException e) {
					if (log.isDebugEnabled()) {
						log.debug("Failure to fix a file URL: " + urlAsString, e);
					}
				}
			}
		}

		return url;
	}

	private boolean urlHasOnlyTwoInitialSlashes(String urlAsString) {
		return !urlAsString.startsWith("file:///");
	}

	private boolean urlStartsWithTwoSlasshesAndHasADriveLetter(String urlAsString) {
		return urlAsString.indexOf(':', "file://".length()) == 8;
	}

	private void logUsingCachedResponse(URL url) {
		if (log.isDebugEnabled() && !URLUtils.isLocalFileProtocol(url.getProtocol())) {
			log.debug("Using cached response for: " + url);
		}
	}

	HttpOperation getOperation() {
		return _operation;
	}
}
