/*
 * Fetches systemplugins.xml on a worker thread and indexes its plugin definitions by name for
 * PluginLoader. beginDownload sets the started flag before handing this runnable to the pool;
 * waitForDownloadToFinish then polls every 50 ms until run sets the loaded flag. If beginDownload
 * was never called, the wait returns at once. Both flags are volatile, so the waiting thread sees
 * the worker's updates.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.util.XMLParsingUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SystemPluginDownloader implements Runnable {

    private static final Log log = LogFactory.getLog(SystemPluginDownloader.class);

    /**
     * Set in run's finally block, so a failed download still releases waiters.
     */
    private volatile boolean _systemPluginsXMLLoaded = false;

    private volatile boolean _systemPluginsStartedLoading = false;

    private final URL _pluginBaseURL;

    private final HttpManager _httpManager;

    /**
     * Plain map with case-sensitive keys; PluginLoader copies it into its case-insensitive cache
     * after waiting.
     */
    private final Map _pluginCache = new HashMap();

    public SystemPluginDownloader(URL pluginBaseURL, HttpManager httpManager) {
        _pluginBaseURL = pluginBaseURL;
        _httpManager = httpManager;
    }


    public void run() {
        try {
            downloadSystemPluginXML();
        } finally {
            _systemPluginsXMLLoaded = true;
        }
    }

    void downloadSystemPluginXML() {
        log.debug("Downloading system plugin definitions");

        URL systemPluginsURL;

        // TODO: fix api.
        if (_pluginBaseURL == null) {
            // Without a plugin base URL, the file is read from the classpath next to PluginLoader;
            // a missing resource gives null and ends the download.
            systemPluginsURL = PluginLoader.class.getResource("systemplugins.xml");
        } else {
            systemPluginsURL = URLUtils.combineURL(_pluginBaseURL, "systemplugins.xml");
        }

        if (systemPluginsURL == null) {
            log.debug("No System Plugin XML found");
            return;
        }

        String systemPluginXML = _httpManager.getText(systemPluginsURL);

        // Empty results only produce a debug message and leave the cache empty.
        if (systemPluginXML == null) {
            log.debug("No System Plugin XML found");
            return;
        }

        parseSystemPluginXML(systemPluginXML);
    }

    private void parseSystemPluginXML(String systemPluginXML) {
        if (log.isDebugEnabled()) {
            log.debug("Loading systemplugins.xml. Content: \n" + systemPluginXML);
        }

        Document configDom = XMLParsingUtils.parseXML(systemPluginXML);

        if (configDom == null) {
            log.error("System plugins could not be downloaded");
        } else if (configDom.getDocumentElement() == null) {
            log.error("System plugins could not be loaded as the configuration was invalid.");
            configDom = null;
        } else {
            parsePluginsIntoPluginsCache(configDom);
        }
    }

    private void parsePluginsIntoPluginsCache(Document configDom) {
        // Only the first plugins element found anywhere under the root is read.
        NodeList plugins = configDom.getDocumentElement()
                .getElementsByTagName("plugins");
        if (plugins.getLength() > 0) {
            Node pluginsElement = plugins.item(0);

            NodeList pluginElements = pluginsElement.getChildNodes();
            for (int i = 0; i < pluginElements.getLength(); i++) {
                Node plugin = pluginElements.item(i);
                if (plugin.getNodeType() == Node.ELEMENT_NODE) {
                    Node name = plugin.getAttributes().getNamedItem("name");
                    // Elements without a name, or with an empty one, are skipped; a repeated name
                    // keeps the later element.
                    if (name != null && !name.getNodeValue().equals("")) {
                        _pluginCache.put(name.getNodeValue(), plugin);
                    }
                }
            }
        }
    }

    /**
     * Returns the live map; read it only after waitForDownloadToFinish, which is what PluginLoader
     * does.
     */
    public Map getSystemPluginCache() {
        return _pluginCache;
    }

    public void waitForDownloadToFinish() {
        while (_systemPluginsStartedLoading && !_systemPluginsXMLLoaded) {
            // TODO: create a runnable task and submit the task to the
            // threadpool and rename this class to SystemPluginRetriever
            // or something so we can use the return object to do the
            // waiting (vs sleeping aimlessly).
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                log.debug("Interrupted while waiting for system plugins", e);
            }
        }
    }

    public void beginDownload(ThreadPool threadPool) {
        // Set before the task is submitted, so a wait that starts right after this call cannot
        // miss the download.
        this._systemPluginsStartedLoading = true;
        threadPool.borrowObject().setTask(this);
    }

}
