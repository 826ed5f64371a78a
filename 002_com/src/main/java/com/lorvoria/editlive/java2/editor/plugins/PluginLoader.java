/*
 * Loads editor plugins from XML definitions and wires them into the editor's menus and actions.
 * Definitions come from pipe-separated URL lists, inline text, the config's plugins element, or a
 * name lookup in a cache that is seeded with the system plugin XML. Each definition goes through
 * loadPluginFromElement, which records its menu items, initializes its advancedapis classes
 * according to the load attribute, and evaluates its script resources. Call loadPlugins first,
 * then finishLoadingWithConfig: it waits for the system plugin download, loads the config's
 * plugins, and only then copies the collected menu items into the config. Lazy plugins get
 * placeholder menu items whose actions come from create.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.DelegatingAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.LorvoriaActionSource;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.util.CaseInsensitiveMap;
import com.lorvoria.editlive.util.CaseInsensitiveSet;
import com.lorvoria.editlive.util.XMLParsingUtils;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads plugins from the URL passed in in the constructor.
 */
public class PluginLoader implements LorvoriaActionSource {

    private static final Log log = LogFactory.getLog(PluginLoader.class);

    /**
     * Builds a class loader for each plugin jar; createClassLoader first has it build a shared
     * parent loader once from the plugin base URL.
     */
    private ClassLoaderFactory _classLoaderFactory = new ClassLoaderFactory();
    private HttpManager _httpManager;
    /**
     * Menu item elements, in load order, that addPluginMenuItemsToConfiguration copies into the
     * config; lazy plugins contribute placeholders here rather than their real definitions.
     */
    private List _pluginMenuItems = new LinkedList();
    /**
     * Lazy menu items keyed by lower-cased name attribute, so create only finds them when given a
     * lower-case name.
     */
    private Map _unloadedPluginMenuItems = new HashMap();
    ELJBean _bean;
    private URL _baseUrl;
    private ThreadPool _threadPool;
    private URL _pluginBaseURL;
    private SystemPluginDownloader _systemPluginDownloader;
    /**
     * Plugin definitions by name, matched case-insensitively; seeded from the system plugin
     * download and extended by loadPluginByName.
     */
    private Map _pluginCache = new CaseInsensitiveMap();
    /**
     * Names already loaded by loadPluginByName, so a repeated name in the config does not load the
     * plugin twice.
     */
    private Set _pluginsLoadedFromCache = new CaseInsensitiveSet();
    boolean _testingMode = false;
    private XMLConfig _config;
    /**
     * Names of the config's menu bar items; filled only on the lazy path while debug logging is
     * enabled, and used for the name-clash warning.
     */
    private List _configMenuItems = new LinkedList();

    public PluginLoader(URL baseUrl, URL pluginBaseUrl,
            HttpManager httpManager, ELJBean bean, ThreadPool threadPool,
            SystemPluginDownloader systemPluginDownloader) {
        _baseUrl = baseUrl;
        _pluginBaseURL = pluginBaseUrl;
        _httpManager = httpManager;
        _bean = bean;
        _threadPool = threadPool;
        _systemPluginDownloader = systemPluginDownloader;
    }

    public void loadSystemPlugins() {
        // Runs on a pool thread; waitForSystemPluginXML later blocks until that download ends.
        _systemPluginDownloader.beginDownload(_threadPool);
    }

    void waitForSystemPluginXML() {
        _systemPluginDownloader.waitForDownloadToFinish();
        // Merging into the case-insensitive map lets name lookups ignore the case used in
        // systemplugins.xml.
        _pluginCache.putAll(_systemPluginDownloader.getSystemPluginCache());
    }

    /**
     * Loads plugins from plugin URL attribute list, and any additional plugins
     * passed as options to the applet.
     * TODO: should move some of this code out of here.
     */
    public void loadPlugins(String pluginUrls, String pluginsAsText, String textPluginBaseUrls) {

        // Each argument may be null and is then skipped; both are pipe-separated lists.
        if (pluginUrls != null) {
            loadPluginsFromUrls(pluginUrls);
        }

        if (pluginsAsText != null) {
            loadPluginsFromConfigText(pluginsAsText, textPluginBaseUrls);
        }
    }

    /**
     * Has to be called after loadPlugins.
     */
    public void finishLoadingWithConfig(XMLConfig config) {

        // Must come before loadPluginsFromConfig so that name entries can be served from the
        // system plugin cache rather than downloaded.
        waitForSystemPluginXML();

        incrementProgress(1, "system plugin xml loaded");

        loadPluginsFromConfig(config);

        incrementProgress(1, "plugins loaded from config");

        // Runs last because earlier steps fill _pluginMenuItems.
        addPluginMenuItemsToConfiguration(config.getRootConfigItem());
    }

    private void incrementProgress(int val, String message) {
        _bean.raiseEvent(new TextEvent(this, TextEvent.UPDATE_LOAD_PROGRESS, message, val));
    }

    void loadPluginsFromConfig(XMLConfig config) {
        // Stored first so that checkPluginNameAlreadyTakenByAnotherConfigMenuItem can read the
        // menu bar while these plugins load.
        _config = config;
        Node pluginsElement = config.getNodeFor("plugins");

        if (pluginsElement != null) {
            NodeList pluginElements = pluginsElement.getChildNodes();

            for (int i = 0; i < pluginElements.getLength(); i++) {
                Node plugin = pluginElements.item(i);
                
                // Text and comment nodes between plugin elements are skipped.
                if(plugin.getNodeType() == Node.ELEMENT_NODE) {
	                Node nameAttribute = plugin.getAttributes().getNamedItem("name");

	                // A name attribute wins over url, and url wins over an inline definition; an
	                // element with neither is itself treated as the plugin definition, resolved
	                // against the main base URL.
	                if (nameAttribute != null) {
	                    loadPluginByName(nameAttribute.getNodeValue());
	                    continue;
	                }

	                Node urlAttribute = plugin.getAttributes().getNamedItem("url");
	                if (urlAttribute != null) {
	                    loadPluginFromUrl(urlAttribute.getNodeValue());
	                    continue;
	                }
	
	                loadPluginFromElement((Element) plugin, _baseUrl);
                }
            }
        }
    }

    // REVIEW: this probably does'nt belong here.
    private void loadPluginsFromConfigText(String pluginText, String textPluginBaseUrls) {
        // The base URL tokens pair with the plugin texts by position; when there are fewer base
        // tokens, the remaining plugins use the main base URL.
        StringTokenizer baseUrls = null;
        if (textPluginBaseUrls != null) {
            baseUrls = new StringTokenizer(textPluginBaseUrls, "|");
        }

        StringTokenizer st = new StringTokenizer(pluginText, "|");
        while (st.hasMoreElements()) {
            try {
                URL pluginBaseUrl = calculateBaseUrlForPlugin(baseUrls);
                
                // Each token is URL-decoded first, since the whole list arrives as one
                // pipe-separated string.
                loadPluginFromText(URLUtils.decode(st.nextToken()), pluginBaseUrl);
            } catch (MalformedURLException e) {
                // An unusable base URL aborts all remaining text plugins, unlike download
                // failures, which are only logged.
                throw new RuntimeException(e);
            }
        }
    }

    private URL calculateBaseUrlForPlugin(StringTokenizer baseUrls)
            throws MalformedURLException {

        URL pluginBaseUrl = _baseUrl;
        if (baseUrls != null && baseUrls.hasMoreElements()) {
            String pluginBase = baseUrls.nextToken();
            if (pluginBase.equals("%")) {
                // Use the main base directory.
                pluginBaseUrl = _baseUrl;
            } else {
                pluginBaseUrl = new URL(_baseUrl, pluginBase);
            }
        }
        return pluginBaseUrl;
    }

    private void loadPluginsFromUrls(String pluginUrls) {
        StringTokenizer st = new StringTokenizer(pluginUrls, "|");

        while (st.hasMoreElements()) {
            String relativeUrl = st.nextToken();
            loadPluginFromUrl(relativeUrl);
        }
    }

    private void loadPluginFromUrl(String relativeUrl) {
        loadPluginFromUrl(_baseUrl, relativeUrl);
    }

    /**
     * Returns the parsed root element, or null when the download or parsing fails. Every failure
     * is logged and swallowed, so one bad URL does not stop the others.
     */
    private Element loadPluginFromUrl(URL baseUrl, String relativeUrl) {
        try {
            URL configFileUrl = URLUtils.combineURL(baseUrl, relativeUrl);
            String configText = _httpManager.getXMLAsString(configFileUrl);

            if (configText == null) {
                log.error("Failed to download plugin configuration: " +
                    configFileUrl);

                return null;
            }

            // The config file's own URL becomes the base, so jar and script paths inside the
            // definition resolve relative to where the XML was fetched.
            return loadPluginFromText(configText, configFileUrl);
        } catch (Throwable t) {
            log.error("Failed to download plugin configuration: "+ relativeUrl +
                " using base URL: " + baseUrl, t);
            return null;
        }
    }

    private Element loadPluginFromText(String configText, URL baseUrl) {
        log.debug("Loading plugin: "+ configText);
        Document configDom = XMLParsingUtils.parseXML(configText);
        Element pluginDOM = configDom.getDocumentElement();

        if (pluginDOM == null) {
            log.error("Plugin could not be loaded as the configuration was invalid.");
            return null;
        }
        loadPluginFromElement(pluginDOM, baseUrl);
        return pluginDOM;
    }

    /**
     * Lazy plugins register placeholder menu items; immediate and background plugins store their
     * real menu item elements. Both then go on to class initialization and scripts.
     */
    private void loadPluginFromElement(Element configRoot, URL baseUrl) {

        int loadingMethod = getLoadingMethod(configRoot);
        // 2 = lazy loading
        if (loadingMethod == 2) {
            if (log.isDebugEnabled()) {
                // _configMenuItems is only filled here, so the name-clash warning in
                // displayPluginNameWarning fires only when debug logging is on.
                checkPluginNameAlreadyTakenByAnotherConfigMenuItem();
            }
            addBackgroundLoadingMenuItems(configRoot, baseUrl);
        } else {
            storeMenuItems(configRoot);
        }

        loadAdvancedApis(configRoot, baseUrl, loadingMethod);

        loadJavaScriptResources(configRoot, baseUrl);
    }

    /**
     * Returns 2 for lazy, 1 for background and 0 for immediate loading.
     */
    private int getLoadingMethod(Element configRoot) {
        String load = configRoot.getAttribute("load");
        log.debug("Plugin loading policy: "+ load);
        // Matching ignores case; a missing or unrecognized load value falls through to 0,
        // immediate loading.
        if ("lazy".equalsIgnoreCase(load)) {
            return 2;
        } else if ("background".equalsIgnoreCase(load)) {
            return 1;
        } else {
            return 0;
        }
    }

    private void loadJavaScriptResources(Element configRoot, URL baseUrl) {
        // getElementsByTagName searches all descendants, not only direct children of the root.
        NodeList scripts = configRoot.getElementsByTagName("script");
        for (int i = 0; i < scripts.getLength(); i++) {
            Element script = (Element) scripts.item(i);
            String src = script.getAttribute("src");
            try {
                // src is resolved against the plugin's base URL; text that comes back null is
                // skipped without a log entry.
                String javascript = _httpManager.getText(new URL(baseUrl, src));
                if (javascript != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Loading JavaScript: "+ javascript);
                    }
                    // Assumes the bean's parent is the applet; the script is evaluated through the
                    // page's JavaScript eval.
                    ELJApplet applet = (ELJApplet)_bean.getParent();
                    applet.callJavaScript("eval", Collections.singleton(javascript));
                }
            } catch (MalformedURLException e) {
                log.error("Failed to download JavaScript resource for plugin.", e);
            }
        }
    }

    private void checkPluginNameAlreadyTakenByAnotherConfigMenuItem() {
        if (this._config != null) {
            Node menuBarElement = _config.getNodeFor("menuBar");

            if (menuBarElement != null) {
                NodeList menuElements = menuBarElement.getChildNodes();

                // Walks two levels, menus and then their items, collecting the name attribute of
                // every element item.
                for (int i = 0; i < menuElements.getLength(); i++) {
                    NodeList menuItem = menuElements.item(i).getChildNodes();

                    for (int j = 0; j < menuItem.getLength(); j++) {
                        Node item = menuItem.item(j);
                        if (item instanceof Element) {
                            Element itemEl = (Element) item;
                            String attribute = itemEl.getAttribute("name");
                            _configMenuItems.add(attribute);
                        }
                    }
                }
            }
        }
    }

    private void addBackgroundLoadingMenuItems(Element configRoot, URL baseUrl) {
        // Only the first menu element is read, and only its element children become menu items.
        NodeList menus = configRoot.getElementsByTagName("menu"); // TODO constants

        // One loading info object is shared by all items of this plugin, so any of its menu items
        // can trigger the plugin's load.
        LazyLoadingInfo loadingInfo = new LazyLoadingInfo(this, configRoot, baseUrl);

        if (menus.getLength() > 0) {
            Element menu = (Element) menus.item(0);
            NodeList menuItems = menu.getChildNodes();

            for (int i = 0; i < menuItems.getLength(); i++) {
                Node item = menuItems.item(i);
                if (item instanceof Element) {
                    Element itemEl = (Element) item;

                    LazyLoadingMenuItem menuItem = new LazyLoadingMenuItem(loadingInfo, itemEl);
                    String attribute = itemEl.getAttribute("name");

                    displayPluginNameWarning(attribute);

                    // The name is lower-cased for both the map key and the placeholder, so create
                    // later receives the same key from the config.
                    _unloadedPluginMenuItems.put(attribute.toLowerCase(), menuItem);

                    // The placeholder keeps only the tag name and the lower-cased name; the full
                    // definition stays in the LazyLoadingMenuItem and is read again in create.
                    Element placeHolder = itemEl.getOwnerDocument().createElement(itemEl.getNodeName());
                    placeHolder.setAttribute("name", attribute.toLowerCase());

                    _pluginMenuItems.add(placeHolder);
                }
            }
        }
    }

    private void displayPluginNameWarning(String attribute) {
        if (_configMenuItems.contains(attribute)) {
            log.warn("Plugin menu item name " +
                attribute + " is already used in config. Your plugin will not work!");
        }
    }

    private void storeMenuItems(Element configRoot) {
        NodeList menus = configRoot.getElementsByTagName("menu"); // TODO constants

        if (menus.getLength() > 0) {
            Element menu = (Element) menus.item(0);
            NodeList menuItems = menu.getChildNodes();

            for (int i = 0; i < menuItems.getLength(); i++) {
                Node item = menuItems.item(i);
                if (item instanceof Element) {
                    _pluginMenuItems.add(item);
                }
            }
        }
    }

    void loadAdvancedApis(Element configRoot, URL baseUrl, int loadingMethod) {
        NodeList advApiList = configRoot.getElementsByTagName("advancedapis"); // TODO constants

        // Each advancedapis element is initialized separately; initAdvancedApisClass catches its
        // own failures, so one broken class does not stop the rest.
        for (int i = 0; i < advApiList.getLength(); i++) {
            Element advApi = (Element) advApiList.item(i);

            initAdvancedApisClass(baseUrl, advApi, loadingMethod);
        }
    }

    void initAdvancedApisClass(URL baseUrl, Element advApi, int loadingMethod) {
        String className = advApi.getAttribute("class"); // TODO constants
        String jarUrl = advApi.getAttribute("jar");
        try {
            ClassLoader loader = createClassLoader(jarUrl, baseUrl);

            InitClassRunnable initClassRunnable = createInitClassRunnable(_bean, baseUrl, className, jarUrl, loader, loadingMethod);
            load(loadingMethod, loader, initClassRunnable);
        } catch (Throwable e) {
            log.error("Failed to load '"+ className +
                "' from '"+ jarUrl +
                "' using base URL '"+ baseUrl + "'.", e);
            // ignore this one, but continue with the rest.
        }
    }

    void load(int loadingMethod, ClassLoader loader, InitClassRunnable initClassRunnable) {

        // 0 runs initialization on the calling thread and 1 on a new thread. For lazy plugins (2)
        // neither branch runs, so no class is initialized here.
        if (loadingMethod == 0) {
            loadImmediately(loader, initClassRunnable);
        } else if (loadingMethod == 1) {
            loadInBackground(initClassRunnable);
        }
    }

    void loadInBackground(InitClassRunnable initClassRunnable) {
        new Thread(initClassRunnable).start();
    }

    void loadImmediately(ClassLoader loader, InitClassRunnable initClassRunnable) {
        // Dialogs from the plugin class loader are turned off before initialization runs on the
        // loading thread.
        if (loader instanceof PluginClassLoader) {
            ((PluginClassLoader) loader).setShowDialog(false);
        }

        initClassRunnable.run();
    }

    InitClassRunnable createInitClassRunnable(ELJBean bean, URL baseUrl, String className, String jarURL, ClassLoader loader, int loadingMethod) {
        // The final flag is true only for immediate loading; the bean passed in is not used, and
        // the _bean field is passed instead.
        return new InitClassRunnable(_bean, baseUrl, className, jarURL, loader, loadingMethod == 0);
    }

    /**
     * Synchronized so that the check and creation of the shared parent loader happen only once,
     * even when callers run on different threads.
     */
    synchronized ClassLoader createClassLoader(String jarUrl, URL baseUrl) throws MalformedURLException {
        if (jarUrl == null) {
            // A null jar means the class comes from this class's own loader.
            return getClass().getClassLoader();
        }

        if (_pluginBaseURL != null &&
            !_classLoaderFactory.isParentClassLoaderCreated()) {

	        // The parent loader is built from editlive-common.jar under the plugin base URL, and
	        // only when that URL is set.
	        URL parentURL = URLUtils.combineURL(_pluginBaseURL, "editlive-common.jar");
	        log.debug("Creating parent class loader from: " + parentURL);
	
	        _classLoaderFactory.createParentClassLoader(parentURL);
        }

        // The jar path is resolved against the plugin's base URL, not the plugin base URL.
        return _classLoaderFactory.createClassLoader(URLUtils.combineURL(baseUrl, jarUrl));
    }

    public void addPluginMenuItemsToConfiguration(ConfigItem rootConfigItem) {
        for (Iterator i = this._pluginMenuItems.iterator(); i.hasNext();) {
            Element item = (Element) i.next();
            // Looked up for each item; after the first call the plugins menu exists and is found
            // again rather than created.
            ConfigItem pluginsMenu = getPluginsMenu(rootConfigItem);
            ConfigItem menuItem = pluginsMenu.addChildItem(item.getNodeName());

            log.debug("Added plugin menu item, name="+ item.getAttribute("name"));

            NamedNodeMap attrs = item.getAttributes();
            // Every attribute of the stored element becomes a setting of the new item; for lazy
            // placeholders that is just the name.
            for (int j = 0; j < attrs.getLength(); j++) {
                // TODO: promote to static.
                Attr attr = (Attr) attrs.item(j);
                menuItem.setSetting(attr.getName(), attr.getValue());
            }
        }
    }

    private ConfigItem getPluginsMenu(ConfigItem rootConfigItem) {
        // TODO: promote to static.
        ConfigItem menubar = rootConfigItem.getFirstChildItem("menubar");

        // The menu bar and the plugins menu are created on demand, so plugin items appear even
        // when the config declares neither.
        if (menubar == null) {
            menubar = rootConfigItem.addChildItem("menubar");
        }

        // TODO: promote to static.
        ConfigItem pluginsMenu = menubar.getFirstChildItemWithSetting("menu", "name",
                getPluginsMenuName());

        if (pluginsMenu == null) {
            pluginsMenu = menubar.addChildItem("menu");
            pluginsMenu.setSetting("name", getPluginsMenuName());
        }
        return pluginsMenu;
    }

    String getPluginsMenuName() {
        return "lorvoria_plugins";
    }

    /**
     * Returns an action only for lazy plugin items registered under exactly this name, and null
     * for any other name.
     */
    public LorvoriaAction create(String name) {
        LazyLoadingMenuItem loadingMenuItem = (LazyLoadingMenuItem) _unloadedPluginMenuItems.get(name);

        if (loadingMenuItem != null) {
            Element menuItemDefinition = loadingMenuItem.getMenuItemConfig();
            // The attributes come from the full menu item definition rather than the placeholder,
            // so the bean builds the real action.
            Map map = new HashMap();
            NamedNodeMap attrs = menuItemDefinition.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                map.put(attr.getName(), attr.getValue());
            }
            log.debug("Creating plugin loading action: "+ map);
            return createPluginLoadingAction(_bean.getAction(map), loadingMenuItem.getLoadingInfo());
        }

        return null;
    }

    private LorvoriaAction createPluginLoadingAction(LorvoriaAction action,
            final LazyLoadingInfo loadingInfo) {
        // Each invocation calls loadPlugin before delegating, so the plugin is asked to load ahead
        // of the real action's handling.
        return new DelegatingAction(action) {
            public void actionPerformed(ActionEvent e) {
                loadingInfo.loadPlugin();
                super.actionPerformed(e);
            }
        };
    }

    public boolean loadPluginByName(String pluginName) {
        // A cache hit loads the cached element against the plugin base URL. A miss downloads the
        // plugin base URL plus the lower-cased name and .xml, so "Foo" fetches foo.xml; that
        // download already loads the plugin, so the result is only cached and marked.
        if (!_pluginsLoadedFromCache.contains(pluginName)) {
            if (_pluginCache.containsKey(pluginName)) {
                Element pluginDOM = ((Element) _pluginCache.get(pluginName));
                loadPluginFromElement(pluginDOM, _pluginBaseURL);
                _pluginsLoadedFromCache.add(pluginName);
            } else {
                Element pluginDOM = loadPluginFromUrl(_pluginBaseURL, pluginName.toLowerCase() + ".xml");
                if (pluginDOM != null) {
                    _pluginCache.put(pluginName, pluginDOM);
                    _pluginsLoadedFromCache.add(pluginName);
                }
            }
        }

        // True when the plugin was loaded now or earlier; false only when it was neither cached
        // nor downloadable.
        return _pluginsLoadedFromCache.contains(pluginName);

    }
}
