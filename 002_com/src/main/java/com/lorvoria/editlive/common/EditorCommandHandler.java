package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.httpclient.proxy.HostConfiguringHttpClient;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.webdav.lib.WebdavState;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.java2.AboutDialog;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.color.ColorDialogListener;
import com.lorvoria.editlive.java2.editor.image.editing.ImageEditorWrapper;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.spelling.StringParserFactory;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.license.ActivateLicense;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.ServerRegister;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.osx.registry.Registry;
import com.lorvoria.editlive.util.RegistryUtils;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.XMLParsingUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.w3c.dom.Document;

/**
 * Central per-editor controller: holds the parsed configuration, license state, listeners and
 * per-page settings, and relays TextEvents between bean listeners and registered editor listeners.
 * It registers itself as a listener so it receives its own broadcasts.
 */
public class EditorCommandHandler implements EditorEventBroadcaster, DocumentInfo, EventListener {

	/**
	 * Platform flags are copied from VersionUtils once, at class load; the browser flags below
	 * start false and are only ever set to true, by setUserAgent.
	 */
	public static boolean IS_MAC;
	public static boolean IS_WINDOWS;
	public static boolean IS_SOLARIS;
	public static boolean IS_SAFARI = false;
	public static boolean IS_OPERA = false;
	public static boolean IS_NETSCAPE = false;
	public static boolean IS_NETSCAPE4 = false;
	public static boolean IS_IE = false;
	static {
		IS_MAC = VersionUtils.IS_MAC;
		IS_WINDOWS = VersionUtils.IS_WINDOWS;
		IS_SOLARIS = VersionUtils.IS_SOLARIS;
	}
	
	/**
	 * Shared by every instance. It is created lazily by getRegistry, or injected through
	 * setRegistry.
	 */
	private static AbstractRegistry _registry;

	/**
	 * One HTTP client shared by all instances and threads. cleanUp leaves it alone; only
	 * resetHttpClient discards it.
	 */
	protected static HttpClient _client = null;

	/**
	 * Identity tokens for the two views. They are compared by reference, so a new Object()
	 * elsewhere would never match them.
	 */
	public final static Object HTML_VIEW = new Object();
	public final static Object DESIGN_VIEW = new Object();

	/** Indicates that a spell checker is going to be downloaded. Do not start RCP while this is set to true;*/
	private static boolean _bIsSpellCheckerDownloading = false;

	/** Performs production of background tasks. */
	private final ThreadPool _threadPool = new ThreadPool();

	/** The editor back this command executes upon. */
	private EPane storedEditor;

	private List _registeredListeners = new ArrayList();
	private List _beanListeners = new ArrayList();

	/**
	 * The cookie to be used when performing requests.
	 */
	private String strCookie = "", _pageID = "";

	/** Image Upload variables */
    private String httpImagePostAcceptorURL = null;

    /**
     * this String contains all of the predefined images from the appletPlugin_Impl
     */
    private String [][] imageList = new String[0][];

	/**
	 * This is the type of license that this session has
	 * 0 is no license, or no license required
	 * 1 is a full developer license
	 */

	private int licenseType = 0;


	/**
	 * Indicates if the product is crippled.
	 */
	private boolean bCrippled = true;

	/**
	 * Indicates that RCP is ready to be used.
	 */
	private boolean bInitialised = false;

	/**
	 * Indicates if the license registration attempt failed or not.
	 */
	private boolean regoFailed = false;

	//used for configuration
	XMLConfig xmlConf;
	URL _downloadDir;
	/** Used for parsing relative URLs. */	
	private URL urlParentPage;
	private URL urlDocumentBase;
	private boolean bGridlines = true;
	private String _currentFile;
	private Repository _currentRep;
	private boolean _isDirty = false;
	private OutputStream _shellOutput;
	private String _charSet;
	private String _sUserAgent = "";
	
	
	/** Keeps track of included HTML element */
	private boolean _headIncluded = true;
	
	/** The setting of RCP's return body only setting */
	private String _returnBodyOnly = "true";

	/** The files scheduled for removal on clean up */
	private List _removeFiles = new LinkedList();
	                     
	private Log log = null;

	/** The current license */
	private License _license = null;
	
	private String _sPreload = null;
	
	/** All the table views in existence */
	private WeakHashMap _tableViews = new WeakHashMap();

	/** The list of tabs for the property dialog */
	private List _tabs = new LinkedList();
	
	private ActionHandler _actionHandler = null;
	
	private UndoRedoHandler _undoHandler;
	/** The defined encoding to use when saving files. */
	private String _outputEncoding;
	/** The template used for generating comments */
	private String _commentTemplate = "";
	
	/** A list of customIDC components */
	private List _customIDCComponents = new LinkedList();
	
	private HashMap _customHDCComponents = new HashMap();
	
	private HTTPRequestCallback _imageHTTPCallback = null;
	
	private boolean _bPreserveStructure = false; 
	/**
     * Indicates whether spell checking should be triggered
     * after the initial load of the page.
     */
	private boolean _bShowSpellChecker = false;
	
	/** This option controls which paste special dialog opens. */
	private int _pasteSpecialOption = -1;
	
	private String _loadtimeErrorMessage = "";
	
	private SourceFilter _filter;
	/** Reports error */
	private ErrorReporter _errReporter = new ErrorReporter();

	/** The cached color chooser */
	private JColorChooser _cachedChooser;

	/** Provides names for view types. */
	private ElementNamer _elNamer = new ElementNamer();

    PasteFilter _pasteFilter;
    
    private PluginLoader _pluginLoader;
    
    private FileUploader _fileUploader;
    
    private URL _pluginDownloadURL;
    
    private CustomTagController _customTagController;
    
    private ActionController _actionController;
    
    private boolean _isIBMLicense = false;
    
    private String _direction;
	
	/** Default command handler constructor. */
	public EditorCommandHandler(ErrorReporter err) {
		// Set first, because the calls below, including registerEditorListener, can end up
		// logging.
		log = LogFactory.getLog("com.lorvoria.editlive.common.EditorCommandHandler");
		// Cache entries marked no-cache are expired each time a handler is constructed.
		ContentCache.getInstance().expireNoCacheItems();
		_errReporter = err;
		// Registered before anything else, so events such as the progress events from setupCaches
		// also reach raiseEvent here.
		registerEditorListener(this);
		_customTagController = new CustomTagController();
		// The undo handler receives this before construction is complete. It must not depend on
		// fields that are set later, such as xmlConf.
		_undoHandler = new UndoRedoHandler(this);
	}

	/**
	 * This constructor assumes the config is non-null, because setupCaches dereferences xmlConf
	 * straight away.
	 */
	public EditorCommandHandler(ErrorReporter err, XMLConfig config, URL pageURL, URL documentBaseURL) {
		this(err);
		xmlConf = config;
		urlParentPage = pageURL;
		urlDocumentBase = documentBaseURL;
		setupCaches();
	}
	
	/**
     * Creates the shared HTTP client if it does not exist yet.
     */
    public static void setupClient() {
        if (_client != null) {
            return;
        }
        
        Log log = LogFactory.getLog("com.lorvoria.editlive.common.EditorCommandHandler");
        HostConfiguringHttpClient client = new HostConfiguringHttpClient(new MultiThreadedHttpConnectionManager());
        _client = client;
        // The WebDAV resources share this client and keep their lock and transaction data in its state.
        _client.setState(new WebdavState());
        
        // A cookie policy of 0 is passed straight through to the client state. Its meaning is
        // defined by the HTTP client library.
        _client.getState().setCookiePolicy(0);
        client.setHostConfigurationManager(new AppletHostConfigurationManager());

        try {
            String vers = System.getProperty ("java.specification.version");
            if (vers != null) {
                // A version with no '.', such as "17", is taken whole as the major number.
                String major = vers.indexOf (".") == -1 ? vers : vers.substring (0, vers.indexOf ("."));
                String minor;
                // This searches from the first dot's own index, so it finds that same dot. It is
                // therefore -1 only when there is no dot at all, and the first branch runs whenever
                // there is a dot.
                int lastDot = vers.indexOf (".", vers.indexOf ("."));
                if (lastDot != -1) {
                    // Everything after the first dot, for example "1.4" gives "4". A version like
                    // "1.4.2" gives "4.2", which makes parseInt throw, and the catch below then
                    // skips HTTPS registration.
                    minor = vers.substring (vers.indexOf (".") + 1);
                }
                else {
                    minor = "0";
                }

                // Any major above 1 passes. Otherwise both parts are compared separately: "1.4"
                // through "1.9" pass and "1.3" fails.
                if (Integer.parseInt (major) > 1 || (Integer.parseInt (major) >= 1 && Integer.parseInt (minor) >= 4)) {
                    try {
                        Protocol myHTTPS = new Protocol("https", new SSLProtocolSocketFactory(), 443);
                        Protocol.registerProtocol("https", myHTTPS);
                    } catch (NoClassDefFoundError e) {
                        log.debug("JSSE is not available, https connections will fail.", e);
                    }
                }
                else {
                    log.debug("Java 1.3 does not support HTTPS connections.");
                }
            }
            else {
                log.debug("Could not detect java specification version.");
            }
        } catch (Exception e) {
            log.debug("JSSE is not available prior to 1.4, https connections will fail.", e);
        }
    }
    
	/**
	 * Patterns take three forms: a leading '*' is a suffix match ("*.example.org" matches
	 * "a.example.org"), a trailing '*' is a prefix match, and anything else must match exactly. A
	 * lone "*" disables the proxy for every host. Matching ignores case. A null noProxyHosts
	 * array, or a null element in it, throws NullPointerException.
	 */
	protected static boolean useProxy(String host, String[] noProxyHosts) {
		if(host == null) {
			return true;
		}
		host = host.toLowerCase();
		for(int i = 0; i<noProxyHosts.length; i++) {
			// When a pattern has '*' at both ends, only this suffix branch is used, so the
			// trailing '*' is matched literally.
			if(noProxyHosts[i].startsWith("*")) {
				if(noProxyHosts[i].length() == 1) 
					return false;
				else if(host.endsWith(noProxyHosts[i].substring(1).toLowerCase())) 
					return false;
			} else if(noProxyHosts[i].endsWith("*")) {
				if(host.startsWith(noProxyHosts[i].substring(0,noProxyHosts[i].length()-1).toLowerCase())) 
					return false;
			} else if(host.equalsIgnoreCase(noProxyHosts[i])) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Sets up the image list, the image dialog components and the image upload URL.
	 */
	public void setupCaches() {

		imageList = xmlConf.getServerImageList();

		List imageOptions = xmlConf.getList("mediaSettings.images");
		
		Iterator iter = imageOptions.iterator();
		while (iter.hasNext()) {
			Hashtable node = (Hashtable)iter.next();
			// Only imageBrowser entries that carry an href produce a dialog component. The config
			// Hashtable itself is handed over as a parameter.
			if ( ("imageBrowser".equals(node.get("XMLID")))) {
				
				if (node.containsKey("href")) {
					Object[] params = new Object[] { this, node };
			
					// The class is loaded once and then reused. A missing class surfaces as
					// NoClassDefFoundError from loadClass.
					addImageDialogComponent(imageBrowserClass == null ? (imageBrowserClass = loadClass("com.lorvoria.editlive.java2.editor.image.imagebrowser.ImageBrowser")) : imageBrowserClass, params);
				}
			}
		}
		incrementProgress(1, "Image Dialog configured from config");
		// Setup the image upload url
		httpImagePostAcceptorURL = xmlConf.getItem("mediaSettings.httpUpload.href");
		// The newer key is checked first. The older image-specific key is the fallback only when
		// the newer one is missing or empty.
		if (httpImagePostAcceptorURL == null || httpImagePostAcceptorURL.equals("")) {
			httpImagePostAcceptorURL = xmlConf.getItem("mediaSettings.images.httpImageUpload.href");
		}
		if (
				httpImagePostAcceptorURL != null &&
				(!httpImagePostAcceptorURL.startsWith("http")) &&
				(!httpImagePostAcceptorURL.equalsIgnoreCase("")) 
			) {
			URL url = getPageURL();
			httpImagePostAcceptorURL = URLUtils.combineURL(url.toExternalForm(), httpImagePostAcceptorURL);
		}
		incrementProgress(1, "Image Upload configured from config");
		setupDefaultCustomViews();
	}
	
	/**
	 * Registers built-in custom views for tags the parser does not handle natively. The meaning of
	 * the integer type codes is defined by CustomTagController.
	 */
	void setupDefaultCustomViews () {
		getCustomTagController().addCustomView("span", 0, null, null);
		
		
		getCustomTagController().addCustomView("object", 3, eObjectViewClass == null ? (eObjectViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.EObjectView")) : eObjectViewClass, null);
		getCustomTagController().addCustomView("applet", 3, eObjectViewClass == null ? (eObjectViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.EObjectView")) : eObjectViewClass, null);
		getCustomTagController().addCustomView("embed", 3, eObjectViewClass == null ? (eObjectViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.EObjectView")) : eObjectViewClass, null);
		
		getCustomTagController().addCustomView("label", 0, null, null);
		getCustomTagController().addCustomView("blink", 0, null, null);
		getCustomTagController().addCustomView("marquee", 0, null, null);
		
		
		getCustomTagController().addCustomView("acronym", 0, null, null);
		getCustomTagController().addCustomView("abbr", 0, null, null);

		// fieldset and legend are only added if the parser has no declared tag for them, so a
		// built-in definition takes precedence.
		addCustomViewIfNotRegistered("fieldset", 1, eBlockViewClass == null ? (eBlockViewClass = loadClass("com.lorvoria.editlive.java2.editor.views.EBlockView")) : eBlockViewClass, null);
		addCustomViewIfNotRegistered("legend", 0, null, null);
	}
	
	void addCustomViewIfNotRegistered (String tagName, int type, Class viewClass, Object extraData) {
		if (ETag.getDeclaredETag(tagName) == null) {
			getCustomTagController().addCustomView(tagName, type, viewClass, extraData);
		}
	}

	public void incrementProgress(int val, String message) {
		// Progress is reported as event 83, with the increment in the value slot and a description
		// in the message slot.
		broadcastEditorEvent(new TextEvent(this, TextEvent.UPDATE_LOAD_PROGRESS, message, val));
	}


	/**
	 * Initialises using a URL for the configuration XML document.
	 * @param sXML The string representing the XML document location
	 * @param urlPage The parent page, used to load relative URLs.
	 * @throws Exception If the XML document location is malformed.
	 */
	public void initWithURL(String sXML, URL urlPage) throws Exception {
		incrementProgress(1, "Initialising HTTPManager to download config");
		setupClient();
		try {
			// A null result means the download failed. That is recorded as a load-time error
			// rather than thrown.
			String xml = new HttpManagerImpl().getXMLAsString(new URL(sXML));
			if (xml != null) {
				incrementProgress(5, "XML Config downloaded");
				initWithXML(xml, urlPage);
			} else {
				log.debug("Unable to download XML Config from " + urlPage);
				setLoadtimeErrorMessage(Languages.getString(1185,
						new String[] {sXML, Languages.getString(1602), ""}));
			}
		} catch (MalformedURLException e) {
			log.debug("Unable to download XML Config from " + urlPage);
			setLoadtimeErrorMessage(Languages.getString(1185,
					new String[] {sXML, "Connection failed or file not found", ""}));
	        throw e;
        }
	}

	public void initWithDOM(Document dom, URL urlPage) throws Exception {
		xmlConf = new XMLConfig(dom);
		incrementProgress(2, "Parsed XML Config");
		init(urlPage);
	}

	/**
	 * Parse and init failures are swallowed here: only the message is recorded and the trace
	 * printed, so callers never see an exception from this method.
	 */
	public void initWithXML(String sXML, URL urlPage) throws Exception {
		if(log.isDebugEnabled()) {
			log.debug("XML Configuration File: " + sXML);	
		}

		try {
			incrementProgress(1, "Parsing XML Config");
			initWithDOM(XMLParsingUtils.parseXML(sXML), urlPage);
		} catch (Exception e) {
			setLoadtimeErrorMessage(Languages.getString(1195));
			e.printStackTrace();
		}
	}

	/**
	 * Runs on first load and again on reinitialise events. urlPage must be non-null, because its
	 * host is read for licensing.
	 */
	public void init(URL urlPage) throws Exception {
		setupClient();
		incrementProgress(1, "after checking if HTTPManager is initialised");
		urlParentPage = urlPage;
		
		// do this first as our url will depend on this
		String baseURL = xmlConf.getItem("document.html.head.base.href");
		// An explicit <base href> overrides the page-derived document base. Later URL resolution
		// depends on it, which is why it runs first.
		if(baseURL != null && !"".equals(baseURL.trim())) {
			setDocumentBaseURL(baseURL);
		}
		if(_pluginLoader != null) {
			_pluginLoader.finishLoadingWithConfig(getConfig());
		}
		incrementProgress(1, "Plugin loader has finished loading with config.");
		// Check for licensing
		String sPageDomain = urlPage.getHost();

		AbstractRegistry registry = getRegistry();
		// Each machine registry is given a persistent GUID the first time it is seen. Later runs
		// reuse it.
		if (!registry.contains("Component ID")) {
			GUID guid = new GUID();
			registry.addProperty ("Component ID", guid.getGUID ());
		}
		
		log.debug("Read from registry without exception.");

		String sDevelLicence = registry.getProperty("License_DEVELOPER");

		// A developer license stored in the registry is tried before any license in the config
		// file.
		if (sDevelLicence != null && !sDevelLicence.equals("")) {
			licenseType = ServerRegister.isLegalLocal(sDevelLicence, "DEVELOPER", registry);
			if (licenseType != 0) {
				bCrippled = false;
				_license = new License("", "", "DEVELOPER", false, sDevelLicence, "");
			}
		}

		if (licenseType == 0) {

			Vector vLicenses = xmlConf.getList("lorvoriaLicenses");
			boolean onlyLocalhost = true;
			int i;
			// Licenses are tried in order until one validates (type 1). After the loop, i equals
			// the list size only when none succeeded.
			if (vLicenses.size() > 0) {
				for (i = 0; i < vLicenses.size(); i++) {
					Hashtable hLicense = (Hashtable)vLicenses.get(i);
					License license = new License(hLicense);
					if (!license.isLocalHostLicense()) {
						onlyLocalhost = false;
					}
					if (license.requiresActivation()) {
						// This constructor call is made only for its side effects. The object it
						// creates is not kept.
						new ActivateLicense(_errReporter, this, license);
					}
					log.debug("Check license local.");
					serverRegister(license, sPageDomain);
					if (isValidLicenseFound()) {
						break;
					}
				}
				if ((vLicenses.size() > 0) && (i == vLicenses.size())) {
					log.error("No valid licenses found.");
				}
			} 
			
			// A stale licensing error is discarded when a license validated, when the last
			// registration attempt did not fail, or when every configured license was
			// localhost-only. Note that a message set before this point, such as one from the XML
			// download, is cleared as well.
			if (licenseType != 0 || !regoFailed || onlyLocalhost) {
				_loadtimeErrorMessage = "";
			}
		}
		incrementProgress(2, "Licenses from config file checked");
		 
		boolean using30DayTrial = false;
		// With no valid license, a 30-day trial for the page domain is the last resort before the
		// editor stays crippled.
		if (licenseType == 0) {
			incrementProgress(1, "about to check 30 day trial in EditorCommandHandler");
			using30DayTrial = RegistryUtils.isEditor30DayTrialAvailable(sPageDomain);
			if (using30DayTrial) {
				log.debug("Using 30 day trial.");
				bCrippled = false;
			} else {
				log.debug("30 day trial is not available");
				setLoadtimeErrorMessage(Languages.getString(265));
			}
			incrementProgress(1, "finished checking 30 day trial in EditorCommandHandler");
		}
		
		
		// setupCaches runs here again even if the constructor already ran it, so image components
		// are appended a second time.
		setupCaches();

		// Marked initialised before the factory and gridline setup below. A failure in those steps
		// still leaves the flag true.
		bInitialised = true;
		incrementProgress(1, "Configuration init complete");
		log.trace("exit initWithURL(String sXML, URL urlPage)");

		setupConfigurableFactories();
		setDefaultGridlines();
	}
	
	/**
	 * Applies the configured default for showing table gridlines.
	 */
	private void setDefaultGridlines() {
		boolean show = true;
		
		// Gridlines stay on unless the config says exactly "false", compared without case.
		if ("false".equalsIgnoreCase(getConfig().getItem("wysiwygEditor.showgridlines"))) {
			show = false;
		}		
		
		setGridlines(show);
	}
	
	private void setupConfigurableFactories() {
		String alternativeParser = xmlConf.getItem("spellcheck.alternativeParser");
		if (alternativeParser != null) {
			// Only a value of "true", ignoring case and surrounding spaces, enables the
			// alternative parser. Any other non-null value disables it.
			StringParserFactory.setUseLorvoriaParser(alternativeParser .trim().equalsIgnoreCase("true"));
		}
	}

	private boolean isValidLicenseFound() {
		return licenseType == 1;
	}

	/**
	 * Listener lists are copied on every change, so a broadcast that is iterating keeps its old
	 * snapshot even if listeners are added or removed during event handling.
	 */
	public void registerEditorListener(EventListener listener) {
		_registeredListeners = copyAndAdd(_registeredListeners, listener);
		// The most recently registered EPane becomes the stored editor. Many methods require one
		// to exist.
		if (listener instanceof com.lorvoria.editlive.java2.editor.EPane) {
			storedEditor = (com.lorvoria.editlive.java2.editor.EPane)listener;
		}
	}

	public List getEditorEventListeners() {
		return Collections.unmodifiableList(_registeredListeners);
	}

	public List getBeanListeners() {
		return Collections.unmodifiableList(_beanListeners);
	}

	public void registerBeanEditorListener(EventListener l) {
		_beanListeners = copyAndAdd(_beanListeners, l);
	}
	
	private List copyAndAdd (List list, Object l) {
		List modifiedCopy = new ArrayList(list);
		modifiedCopy.add(l);
		return modifiedCopy;
	}
	
	private List copyAndRemove (List list, Object l) {
		List modifiedCopy = new ArrayList(list);
		modifiedCopy.remove(l);
		return modifiedCopy;
	}

	public void removeBeanEditorListener(EventListener l) {
		_beanListeners = copyAndRemove(_beanListeners, l);
	}

	public void removeEditorListener(EventListener listener) {
		_registeredListeners = copyAndRemove(_registeredListeners, listener);
	}

	/**
	 * Bean listeners get the event first and can stop propagation by marking it handled. Their
	 * exceptions are logged and swallowed. Registered editor listeners get the event only if no
	 * bean listener handled it, and their exceptions propagate to the caller.
	 */
	public void broadcastEditorEvent(TextEvent event) {
		for (Iterator i = _beanListeners.iterator(); i.hasNext() && !event.isHandled();) {
			EventListener l = (EventListener)i.next();
			try {
				l.raiseEvent(event);
			} catch (Throwable t) {
				log.error("Error raising event to plugin ", t);
			}
		}
		
		// Events not handled by a bean listener go on to the registered editor listeners.
		if (!event.isHandled()) {
			// Iterates the list captured at the start of the loop, via the copy-on-write fields,
			// so a listener that changes registrations does not disturb this loop.
			List listeners = _registeredListeners;
			for (int x = 0; x < listeners.size(); x++) {
				EventListener target = (EventListener)listeners.get(x);
				target.raiseEvent(event);
			}
		}
	}

	/** Will handle key EventListener events. */
	public void raiseEvent(TextEvent e) {
		// Only these command codes are acted on. All other events are ignored.
		switch (e.getActionCommand()) {
			case TextEvent.CLEAN_UP:
				// Command 6 tears this handler down. After it runs, xmlConf and the stored editor
				// are null.
				cleanUp();
				break;
			case TextEvent.ABOUT_ACTION:
				showAboutBox();
				// Assumes an editor is registered; without one this throws NullPointerException
				// after the dialog closes.
				getStoredEditor().requestFocus();
				break;
			case TextEvent.REINITIALIZE: //Reinitialising
				reinitialize();
				break;
			case TextEvent.LOG_CURRENT_STATE: //lets dump some information to the log
				logCurrentState();
				break;
		}
	}

	private void logCurrentState() {
		getConfig().logConfiguration();
		log.debug("User Agent: " + getUserAgent());
		log.debug("Current license: " + getLicense());
	}

	private void reinitialize() {
		URL url = getPageURL();
		try {
			init(url);
		} catch(Exception ex) {
			log.error("Failed to reinitialize.", ex);
		}
	}

	private void showAboutBox() {
		AboutDialog about = new AboutDialog(
				JOptionPane.getFrameForComponent(storedEditor), 
				getProductName(),
				getLicense());
		about.setVisible(true);
	}

	/**
	 * Broadcasts an event for the given action to all listeners.
	 */
	public void genericTextAction(int action) {
		broadcastEditorEvent(new TextEvent(this, action, "",1));
	}

	/**
	 * Does nothing once a developer license (type 1) is held. Otherwise a failed check sets
	 * regoFailed, and a successful one clears it and uncrippled the product.
	 */
	private void serverRegister(License license, String strParentDom)
		throws Exception {

		if (!isValidLicenseFound()) {
			ServerRegister sReg = new ServerRegister(getRegistry(), license, strParentDom);
			licenseType = sReg.checkLicense();
			if (sReg.getErrorMessage() != null) {
				setLoadtimeErrorMessage(sReg.getErrorMessage());	
			}
			log.debug("Local license checked as: " + licenseType);
			if (licenseType != 0) {
				_license = license;
				bCrippled = false;
				regoFailed = false;
			}
			else {
				regoFailed = true;
			}
		}
		else {
			log.debug("Ignoring license element with key " + license.getKey() + ", already licensed.");
		}
	}

	/**
	 * Chosen once per JVM: the Apple VM vendor gets the OS X registry, SunOS or Linux gets the
	 * Linux one, and everything else gets the Windows one. Not synchronized, so racing first calls
	 * may each create one.
	 */
	public static AbstractRegistry getRegistry() throws UnableToCreateRegistryException, UnableToReadRegistryException {
		if(_registry == null) {
			if(System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
				_registry = new Registry();	
			} else {
				String osNameInLowercase = System.getProperty("os.name").toLowerCase();
				if (osNameInLowercase.startsWith("sunos") || osNameInLowercase.indexOf("linux") >= 0) {
					_registry = new com.lorvoria.editlive.linux.registry.Registry();
				} else {
					_registry = new com.lorvoria.editlive.win.registry.Registry();
				}
				
			}
		}
		
		return _registry;
	}
	/***************************** Methods used in image functions ******************************/
	public String getHTTPLocalImageRoot() {
		String httpLocalImageRoot = null;
		XMLConfig config = getConfig();
		if (config != null) {
			httpLocalImageRoot = config.getItem("mediaSettings.httpUpload.base");
			if ((httpLocalImageRoot == null) || (httpLocalImageRoot.equals(""))){
				//Set httpLocalImageRoot if not already
				httpLocalImageRoot = config.getItem("mediaSettings.images.httpImageUpload.base");
				if ((httpLocalImageRoot == null) || (httpLocalImageRoot.equals(""))){
					//Check for DAV upload location
					Repository httpImageDavUploadLocation =
						WebDavRepositoryLoader.getImageUploadDAVLocation(config, getPageURL());
					if (httpImageDavUploadLocation != null) {
						httpLocalImageRoot = httpImageDavUploadLocation.getBaseMapping();
					} 
				}
			}
		}
		return httpLocalImageRoot;
	}

	public String getHTTPImagePostAcceptorURL() {
	    return httpImagePostAcceptorURL;
	}

	/** returns the hyperlink list */
	public String[][] getPredefinedHyperlinkList() {
		return xmlConf.getHyperlinkList();
	}

	/** returns the mailto list */
	public String[][] getPredefinedEmailList() {
		// Without a config this returns an empty array, but getPredefinedHyperlinkList has no such
		// guard.
		if (xmlConf == null) {
			return new String[0][0];
		}
	    return xmlConf.getMailToList();
	}

	/** returns the image list */
	public String[][] getPredefinedImageList() {
	    return imageList;
	}

	/**
	 * Returns the XMLConfig object, null if not initialised.
	 * @return the XMLConfig object.
	 */
	public XMLConfig getConfig() {
		return xmlConf;
	}

	/** Get the parent page */
	public URL getPageURL() {
		return urlParentPage;
	}
	
	public void setPageURL(URL pageURL) {
		urlParentPage = pageURL;
	}

	/**
	 * Indicates if the software is crippled or not
	 * @return True is crippled, false if it is not.
	 */
	public boolean isCrippled() {
		return bCrippled;
	}

	/**
	 * Query to see if RCP has been initialised.
	 * @return True is initialised, false is not.
	 */
	public boolean isInitialised() {
		return bInitialised;
	}

	/**
	 * Gets the Source of all editors theoretically. Also applies resampling.
     * @return the source, null if no editor is registered.
	 */
	public String getSourceAll() {
        return getSourceAll(false);
	}

    /**
     * Returns null without an editor. Otherwise image resampling is applied before the source is
     * read, and event 340 is broadcast afterwards.
     */
    public String getSourceAll(boolean allowErrorDialog) {
    	if (storedEditor == null) {
    		return null;
    	}
		applyResamplingToImages();
        String sourceFromStoredEditor = getSourceFromStoredEditor(allowErrorDialog);
        sourceRetrieved();
        return sourceFromStoredEditor;
    }
    
    private void sourceRetrieved() {
        broadcastEditorEvent(new TextEvent(this, TextEvent.SOURCE_RETRIEVED, null, -1));
    }
    
    public String getSourceFromStoredEditor(boolean allowErrorDialog) {
        // The error dialog appears only if the caller allows it and the config asks for the
        // "simple" error dialog.
        allowErrorDialog = allowErrorDialog && getShowHTMLValidationErrors();
   		return storedEditor.getSource(false, allowErrorDialog);
    }

	/**
	 * All images on the page will have resampling applied to them if they
     * are to be resampled according to the EView image adapter.
	 **/
	public void applyResamplingToImages() {
		ImageEditorWrapper.resampleImages((HTMLPane)storedEditor.getHTMLPane());
	}

	/**
	 * Sets all the source
	 * @param html The html to be set for rcp
	 */
	public void setSourceAll(String html) {
			storedEditor.setSource(html);
	}

	/**
	 * Set source to be the stored styles
	 * @param html The html to be set for rcp
	 */
	public void setSource(String html) {
		setSource(html, getStyles());
	}

	/**
	 * Set source along with the specified styles.
	 * @param html The html to be set for rcp
	 * @param styles The styles to be applied to these rcp's
	 */
	public void setSource(String html, String styles) {
		storedEditor.setSource(html, styles, _bPreserveStructure);
	}

	/**
	 * Returns an empty string instead of failing when no editor is registered.
	 */
	public String getStyles() {
		String result = "";
		try {
			result = storedEditor.getStyles();
		} catch (NullPointerException e) {
			log.error("No editor registered.");
		}
		return result;
	}

	/*
	 * @param cookieString The cookie to be used when requests are made
	 */
	public void setCookie(String cookieString, URL url) {
		if (cookieString != null) {
			setupClient();

			strCookie = cookieString;
			if (url == null) {
			        log.error("Failed to set cookie '" + cookieString + "' due to no domain.");
			        return;
			}
			if (cookieString.indexOf("=") >= 0) {
				//get the domain
				String sDomain = url.getHost();
				if (sDomain.indexOf(".") >= 0) {
					sDomain = sDomain.substring(sDomain.indexOf("."));
				}

				HttpManagerImpl.setCookie(sDomain, cookieString);
			}
		}
	}

	/**
	 * Returns the cookie that is used to make HTTP requests
	 */
	public String getCookie() {
		return strCookie;
	}

	/**
	 * Returns the gridline state
	 */
	public boolean getGridlines() {
		return bGridlines;
	}

	/**
	 * Table views are held as weak keys, so collected views drop out on their own. The null check
	 * covers keys cleared during iteration.
	 */
	public void setGridlines(boolean shown) {
		bGridlines = shown;

		for (Iterator i = _tableViews.keySet().iterator(); i.hasNext();) {
			ETableView tableView = (ETableView)i.next();
			if (tableView != null) {
				tableView.updateGridlines();
			}
		}
	}

	public void addTableView(ETableView view) {
		_tableViews.put(view, null);
	}

	/**
	 * Method to return the current filename
	 */
	public String getCurrentFile() {
		return _currentFile;
	}

	/**
	 * Method to return the current repository
	 */
	public Repository getCurrentRepository() {
		return _currentRep;
	}

	/**
	 * Method to return the current file as a URL
	 */
	public String getCurrentFileAsURL() {
		if (_currentFile == null) {
			return null;
		}
		// Anything beginning with "http" counts as already being a URL. Other values are treated
		// as local paths and turned into file: URLs.
		if (_currentFile.toLowerCase().startsWith("http")) {
			return _currentFile;
		} else {
			File f = new File(_currentFile);
			try {
				return f.toURL().toString();
			} catch (MalformedURLException e) {
				log.error("Failed to convert file path to an URL.");
				return null;
			}
		}
	}

	/**
	 * Method to set the current filename
	 */
	public void setCurrentFile(String filepath) {
		_currentFile = filepath;
	}


	/**
	 * Method to set the current repository
	 */
	public void setCurrentRepository(Repository rep) {
		_currentRep = rep;
	}
	
	/**
	 * Is the file dirty and needs to be saved?
	 */
	public boolean isDirty() {
		return _isDirty;
	}

	/**
	 * Sets the isDirty property. If changed, a TextEvent is broadcasted.
	 */
	public void setIsDirty(boolean isDirty) {
		boolean oldIsDirty = _isDirty;
		_isDirty = isDirty;
		// The dirty-change event (324) fires only on an actual change, with the new value as its
		// payload.
		if (oldIsDirty != isDirty) {
			broadcastEditorEvent(new TextEvent(this, TextEvent.DIRTY_CHANGED, new Boolean(isDirty), -1));
		}
	}

	/** Sets the shell stream for the user to stream content into. */
	public void setShellInput(OutputStream stream) {
		_shellOutput = stream;
	}

	/** Retrieves the shell input stream. */
	public OutputStream getShellInput() {
		return _shellOutput;
	}

	/** Sets the charset. True if set, false if not. */
	public boolean setCharset(String charSet) {
		if (charSet != null) {
			try {
				"test".getBytes(charSet);
				_charSet = charSet;
				return true;
			} catch (UnsupportedEncodingException e) {
				// The charset is unsupported
				log.error("Unsupported encoding: " + charSet);
				return false;
			}
		}
		return false;
	}

	/**
	 * Falls back to the JVM default encoding when no charset has been set.
	 */
	public String getCharset() {
		if (_charSet == null) {
			return System.getProperty("file.encoding");
		}
		return _charSet;
	}

	/** 
	 * Gets the defined output charset.
	 * 
	 * @return The charset to use at output.
	 */
	public String getOutputCharset() {
		// Falls back to the input charset. That can be null, because the JVM default is not used
		// here.
		if (_outputEncoding == null) {
			return _charSet;
		} else {
			return _outputEncoding;
		}
	}
	
	public void setOutputCharset(String encoding) {
		_outputEncoding = encoding;
	}

	/**
	 * Sets the User Agent String
	 */
	public void setUserAgent(String userAgent) {
		// Only the first matching browser token sets a flag. Opera and Safari are checked before
		// "msie" and "mozilla" because their agent strings also contain those tokens. Flags are
		// static and never reset, so they persist across instances.
		if (userAgent != null) {
			String lower = userAgent.toLowerCase();
			if (lower.indexOf("opera") >= 0) {
				IS_OPERA = true;
			} else if (lower.indexOf("safari") >= 0) {
				IS_SAFARI = true;
			} else if (lower.indexOf("msie") >= 0) {
				IS_IE = true;
			} else if (lower.indexOf("mozilla") >= 0) {
				IS_NETSCAPE = true;
				if ((userAgent.toLowerCase().indexOf("msie") < 0) && (userAgent.toLowerCase().indexOf("mozilla/4") > -1)) {
					IS_NETSCAPE4 = true;		
				}
			}
		}
		_sUserAgent = userAgent;
	}

	public String getUserAgent() {
		return _sUserAgent;
	}

	/**
	 * Lazily creates the client. The lock covers this method only, not direct calls to
	 * setupClient.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (_client == null) {
			setupClient();
		}
		return _client;
	}

	/** Parses out the realm from a challenge. */
	public static String parseRealmFromChallenge(String challenge) {
		try {
			StringTokenizer strtok = new StringTokenizer(challenge, "=");
			strtok.nextToken().trim();
			String realm = strtok.nextToken().trim();
			int firstq = realm.indexOf('"');
			int lastq = realm.lastIndexOf('"');
			// Quotes are stripped only when there is at least one character between them, so '""'
			// is returned unchanged.
			if (firstq + 1 < lastq) {
				realm = realm.substring(firstq + 1, lastq);
			}
			return realm;
		} catch (Exception ex) {
			System.err.println("Failed to parse realm: " + challenge + " - " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Method to clean up HTMLEdit object
	 */
	public void cleanUp() {
		_registeredListeners = new ArrayList();
		storedEditor = null;
		xmlConf = null;
		_shellOutput = null;
		// Calling this a second time throws NullPointerException, because the controller was
		// nulled the first time.
		getCustomTagController().clear();
		_customTagController = null;
		imageList = null;
		_threadPool.clear();
		bInitialised = false;
		removeScheduledFiles();
		// Note: I'm being careful not to clean up the client. 
	}

	public void removeScheduledFiles() {
		// Files are not removed from the list, so later calls try to delete them again. The return
		// value of delete is ignored.
		for (Iterator i = _removeFiles.iterator(); i.hasNext();) {
			File f = (File)i.next();
			try {
				f.delete();
			} catch (Exception e) {
				log.debug("Failed to remove file: " + f, e);
			}
		}
	}

	public void addFileForDeletion(File f) {
		log.debug("Scheduling file for removal: " + f);
		_removeFiles.add(f);
	}

	/** Will indicated when there is a HEAD level tag in the input source */
	public boolean isHeadIncluded() {
		return _headIncluded;
	}

	/** Indicated when a head level tag was set */
	public void setHeadIncluded(boolean headIncluded) {
		_headIncluded = headIncluded;
	}

	/*
	 * Determines if an HTML file includes the head
	 */
	public boolean includesHead(String source) {
		// Only an "<html" tag, ignoring case, counts as the head being included.
		return (source != null) && (source.toLowerCase().indexOf("<html") >= 0);
	}
	
	/** 
	 * Get the RCP setting for return body only. 
	 * 
	 * @return The RCP setting for return body only. 
	 */
	public String getReturnBodyOnly() {
		return _returnBodyOnly;
	}
	
	/** Sets the return body only setting */
	public void setReturnBodyOnly(String returnBodyOnly) {
		_returnBodyOnly = returnBodyOnly;
	}
	
	/** @return True if using FileNet */
	public boolean useFileNetScripting() {
		// Throws NullPointerException if called before a config is loaded or after cleanUp.
		Object val = getConfig().getItem("htmlFilter.useFileNetScripting");
		return (val != null) && val.toString().equalsIgnoreCase("true");
	}
	
	/*
	 * Gets a tab
	 */
	public Object[] getTab(int position) {
		if (position >= _tabs.size()) {
			return null;
		}
		return (Object[])_tabs.get(position);
	}

	/** Adds a tab */
	public void addTab(String name, Object value, boolean isURL) {
		Boolean bURL = isURL?Boolean.TRUE:Boolean.FALSE;
		_tabs.add(new Object[] {name, value, bURL});
	}

	/**
	 * Detects the XML charset. The defaults to UTF-8 as is standard. 
	 * @param xml The input XML file.
	 * @return The charset attribute as specified, or UTF-8 by default.
	 */
	public static String detectXMLCharset(String xml) {
		String enc = detectExplicitXMLCharset(xml);
		if (enc == null) {
			enc = "UTF-8";
		}
		return enc;
	}

	/**
	 * Detects the XML charset. 
	 * @param xml The input XML file.
	 * @return The charset attribute as specified, null if invalid or not present.
	 */
	public static String detectExplicitXMLCharset(String xml) {
		String decl;
		if (xml != null && xml.startsWith("<?xml")) {
			// Assumes the declaration is closed with "?>". Without it, substring throws.
			decl = xml.substring(0, xml.indexOf("?>"));
			if (decl.indexOf("encoding") >= 0) {
				decl = decl.substring(decl.indexOf("encoding"));
				// Single quotes are checked first. Without any quote, everything from "encoding"
				// onwards is returned unparsed.
				if (decl.indexOf("'") >= 0) {
					decl = decl.substring(decl.indexOf("'") + 1);
					decl = decl.substring(0, decl.indexOf("'"));
				} else if (decl.indexOf("\"") >= 0) {
					decl = decl.substring(decl.indexOf("\"") + 1);
					decl = decl.substring(0, decl.indexOf("\""));
				}
				return decl;
			}
		}
		return null;
	}
	
	/**
     * Returns the product name.
     */
    public static String getProductName() {
        return "EditLive!";
    }

	public void setActionHandler(ActionHandler handler) {
		_actionHandler = handler;
		// A new ActionController is created every time a handler is set. Controllers obtained
		// earlier keep the old handler.
		_actionController = new ActionController(_actionHandler);
	}
	
	public ActionHandler getActionHandler() {
		return _actionHandler;
	}
	
	/**
	 * Get a thread pool that can be used to generate background tasks.
	 * @return the thread pool.
	 */
	public ThreadPool getThreadPool() {
		return _threadPool;
	}
	
	public UndoRedoHandler getUndoRedoHandler() {
		return _undoHandler;
	}
	
	public EPane getStoredEditor() {
		return storedEditor;
	}
	
	public String getPreload() {
		return _sPreload;
	}
	
	public void setPreload(String sPre) {
		// Empty strings leave the previous preload untouched. A null argument throws
		// NullPointerException.
		if(sPre.length() > 0) {
			_sPreload = sPre;
		}
	}
	
	public void setPageID(String pageID) {
		_pageID = pageID;
	}
	
	public String getPageID() {
		return _pageID;
	}
	
	public void addCustomDictionaryWord(String sWord) {
		//Code to remove "'s" from word
		if(sWord.endsWith("'s")) {
			sWord = sWord.substring(0, sWord.lastIndexOf("'s"));
		} else if (sWord.endsWith("'")) {
			sWord = sWord.substring(0, sWord.length() - 1);
		}
		try {
			AbstractRegistry registry = getRegistry();
			Vector vec;
			// Assumes the registry returns "" rather than null for a missing key. The list is
			// stored as a serialized Vector in Base64, which the preferences keep as it is, and it
			// is read back the same way.
			if(registry.getProperty("custom_words").equals("")) {
				//If custom_words doesn't exsit, create it with the first word
				vec = new Vector();
				vec.add(sWord);
			} else {
				String vecAsString = new String(registry.getProperty("custom_words"));
				ByteArrayInputStream bIn = new ByteArrayInputStream(java.util.Base64.getDecoder().decode(vecAsString));					
				ObjectInputStream oIn = new ObjectInputStream(bIn);
				vec = (Vector)oIn.readObject();
						
				// Duplicates are not stored a second time.
				if(!vec.contains(sWord)) {
					vec.add(sWord); // it's not already there just add it...
				}
			}
			
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(bOut);
			oOut.writeObject(vec);
			final String vecAsString = java.util.Base64.getEncoder().encodeToString(bOut.toByteArray());
			
			// The registry write runs in a privileged block so it can run with this code's own
			// permissions when called from less-privileged code.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					try {
						getRegistry().addProperty("custom_words", vecAsString);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return null;		
				}		
			});
			
			// should now add the word to the spell checker
			if(getStoredEditor() != null && getStoredEditor().getBackgroundChecker() != null) {
				getStoredEditor().getBackgroundChecker().addWord(sWord);
				getStoredEditor().getBackgroundChecker().removeHighlights(); // remove highlighting
				getStoredEditor().getBackgroundChecker().recheckAll(); // check again - deletes any errors if misspelt earlier
				getStoredEditor().getHTMLPane().repaint();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public Vector getCustomDictionaryWords() {
		Vector vec = new Vector();
		try {
			AbstractRegistry registry = getRegistry();
			if(!registry.getProperty("custom_words").equals("")) {
				String vecAsString = new String(registry.getProperty("custom_words"));
				ByteArrayInputStream bIn = new ByteArrayInputStream(java.util.Base64.getDecoder().decode(vecAsString));					
				ObjectInputStream oIn = new ObjectInputStream(bIn);
				vec = (Vector)oIn.readObject();					
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return vec;
	}
	
	public static void setRegistry(AbstractRegistry registry) {
		_registry = registry;	
	}

	public void setDocumentBaseURL(String url) {
		try {
			// A trailing slash is added so that relative URLs resolve inside the base directory
			// rather than replacing its last segment.
			if(!url.endsWith("/")) {
				url = url + "/"; 
			}
			urlDocumentBase = new URL(url);
		} catch (Exception e) {
			log.error("An exception occured while setting the document base.", e);
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the directory of the page URL when no base was set, or to null when there is
	 * no page URL.
	 */
	public URL getDocumentBaseURL() {
		if(urlDocumentBase == null) {
			return getPageBaseUrl();
		}
		return urlDocumentBase;
	}
	
	private URL getPageBaseUrl() {
		URL pageURL = getPageURL();
		try {
			if (pageURL == null) {
				return pageURL;
			}
			return new URL(pageURL, new URI(pageURL).getCurrentHierPath());
		} catch (Exception e) {
			log.debug("unable to retrieve the base page url.", e);
			return pageURL;
		}
	}	

	public String getCommentTemplate() {
		return _commentTemplate;
	}
	
	public void setCommentTemplate(String commentTemplate) {
		_commentTemplate = commentTemplate;
	}

	public void addImageDialogComponent(Class c, Object[] params) {
		_customIDCComponents.add(new Object[] { c, params });
	}
	
	/** Gets all the image dialog components. Each entry is an array holding the component class and its parameters. */		
	public List getImageDialogComponents() {
		// The live list is returned, so changes made by callers affect this handler.
		return _customIDCComponents;
	}
	
	public void addHyperlinkDialogComponent(Class c, Object[] params) {
		// Keyed by class, so registering the same class again replaces its parameters.
		_customHDCComponents.put(c, params);
	}
	
	public Map getHyperlinkDialogComponents() {
		return _customHDCComponents;
	}
	
	public void setImageUploadHTTPRequestCallback(HTTPRequestCallback req) {
		_imageHTTPCallback = req;		
	}

	public HTTPRequestCallback getImageUploadHttpRequestCallback() {
		return _imageHTTPCallback;		
	}
	
	/**
	 * This sets a process-wide callback on HttpManagerImpl that is shared by every handler, not
	 * just this instance.
	 */
	public void setHTTPUrlCallback(HTTPUrlCallback req) {
		HttpManagerImpl.setHTTPUrlCallback(req);		
	}

	public HTTPUrlCallback getHttpUrlCallback() {
		return HttpManagerImpl.getHttpUrlCallback();		
	}
	
	public void setPreserveInputStructure(boolean b) {
		_bPreserveStructure = b;
	}
	
	public boolean getPreserveInputStructure() {
		return  _bPreserveStructure;
	}
	
	public void setSpellCheckerDownload(boolean b) {
		_bIsSpellCheckerDownloading = b;
		
	}

	public boolean isSpellCheckerDownload() {
		return _bIsSpellCheckerDownloading;
	}

	public void setShowSpellChecker(boolean b) {
		_bShowSpellChecker = b;
	}
	
	public boolean isShowSpellChecker() {
		return _bShowSpellChecker;
	}

	public void setPasteSpecialOption(int option) {
		_pasteSpecialOption = option;
	}
	
	public int getPasteSpecialOption() {
		return _pasteSpecialOption;
	}
	
	public String getLoadtimeErrorMessage() {
		return _loadtimeErrorMessage;
	}
	
	public void setLoadtimeErrorMessage(String error) {
		// Only the first error is kept. Later messages are dropped until the field is set back to
		// "".
		if (_loadtimeErrorMessage.equals("")) {
			_loadtimeErrorMessage = error;
		}
	}
	
	public SourceFilter getFilter() {
		return _filter;
	}
	
	public void setFilter(SourceFilter filter) {
		_filter = filter;
	}

	public License getLicense() {
		return _license;
	}
	
	void setLicense (License license) {
		_license = license;
	}

	/** Retrieves the cached color chooser */
	public JColorChooser getColorChooser() {
		// The chooser is built once and then reused. Its first panel gains a hex-entry row that
		// keeps the chooser and the text field in sync.
		if (_cachedChooser == null) {
			_cachedChooser = new JColorChooser();
			
			JTextField hexValue = JComponentFactory.createTextField(6);
	
			AbstractColorChooserPanel panel = _cachedChooser.getChooserPanels()[0];
			
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add(Box.createGlue());
			
			Box b = Box.createHorizontalBox();
			
			//set up hex field
			b.add(Box.createGlue());
			b.add(new JLabel(Languages.getString(300) + ":"));
			hexValue.setMaximumSize(hexValue.getPreferredSize());
			
			b.add(hexValue);
			HexNumberDocument doc = new HexNumberDocument();
			doc.addDocumentListener(new ColorDialogListener(_cachedChooser, hexValue));
			hexValue.setDocument(doc);
			
			b.add(Box.createGlue());
			panel.add(b);
			panel.add(Box.createGlue());
			// Set after the document and listener are installed, so the initial value goes through
			// the hex listener.
			hexValue.setText("ffffff");
			hexValue.setName("hexValue");
		}
		return _cachedChooser;		
	}

	public URL getPluginDownloadURL() {
		// An explicit plugin URL wins. Otherwise this is "plugins/" under the download directory,
		// or null when neither is set.
		if(_pluginDownloadURL != null) {
			return _pluginDownloadURL;
		}
		if(_downloadDir == null) {
			return null;
		}
		return URLUtils.combineURL(_downloadDir, "plugins/");
	}

	public void setPluginDownloadURL(URL pluginDownloadURL) {
		this._pluginDownloadURL = pluginDownloadURL;
	}
	
	public URL getDownloadURL() {
		return _downloadDir;
	}
	
	public void setDownloadURL(URL url) {
		_downloadDir = url;
	}

	public ElementNamer getElementNamer() {
		return _elNamer;
	}

    public PasteFilter getPasteFilter() {
        return _pasteFilter;
    }

    public void setPasteFilter(PasteFilter filter) {
        this._pasteFilter = filter;
    }
    
    public PluginLoader getPluginLoader() {
		return _pluginLoader;
	}

	public void setPluginLoader(PluginLoader pluginLoader) {
		this._pluginLoader = pluginLoader;
	}
	
	public FileUploader getFileUploader() {
		return _fileUploader;
	}

	public void setFileUploader(FileUploader fileUploader) {
		_fileUploader = fileUploader;
	}

    public CustomTagController getCustomTagController() {
        return _customTagController;
    }
    public ActionController getActionController() {
    	return _actionController;
    }

    public void setCustomTagController(CustomTagController customTagController) {
        this._customTagController = customTagController;
    }
    
    public void setIBMLicense(boolean ibmLicense) {
		this._isIBMLicense = ibmLicense;
	}

	public boolean isIBMLicense() {
		return _isIBMLicense;
	}

	public void setDirection(String direction) {
		this._direction = direction;
	}

	public String getDirection() {
		return _direction;
	}

	//In the odd case that the http client is re-started, the existing client will need to be removed.
	public static void resetHttpClient(){
		_client = null;	
	}
	
	public boolean getShowHTMLValidationErrors() {
		// Needs xmlConf, so it throws after cleanUp.
		return "simple".equalsIgnoreCase(xmlConf.getItem("sourceEditor.errorDialog"));
	}

	/** View classes, loaded on first use. */
	static Class imageBrowserClass;
	static Class eObjectViewClass;
	static Class eBlockViewClass;

	/**
	 * A missing class becomes an Error carrying its cause, so callers that cache these classes
	 * need not declare the checked exception.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException notFound) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(notFound);
		}
	}
}
