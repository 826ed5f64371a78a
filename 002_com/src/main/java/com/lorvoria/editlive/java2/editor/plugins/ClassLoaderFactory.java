package com.lorvoria.editlive.java2.editor.plugins;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one class loader per plugin jar URL, and all of them share one parent loader once it
 * has been created.
 */
public class ClassLoaderFactory {
    private static final Log log = LogFactory.getLog(ClassLoaderFactory.class);
    private Map _classLoaderCache = new HashMap();
    ClassLoader _parentClassLoader;

    /**
     * Create a class loader for the given jar URL. If the class loader has previously loaded the same URL it will return the same instance of the class loader
     * @param url The URL of the jar file
     * @return A class loader for the given URL
     */
    public synchronized ClassLoader createClassLoader(URL url) {
        // The cache is keyed by URL, so a second request for the same jar returns the same loader
        // and that loader's already-loaded classes.
        ClassLoader result = (ClassLoader) _classLoaderCache.get(url);
        if (result == null) {
            log.debug("creating Class loader for:" + url);
            // A cached loader keeps the parent it was built with, so loaders created before
            // createParentClassLoader never see the parent plugin.
            result = new PluginClassLoader(url, getParentClassLoader());
            _classLoaderCache.put(url, result);
        }
        return result;
    }

    ClassLoader getParentClassLoader() {
        // child class loaders always use the parent class loader once it exists
        // so that child plugin class loaders can see everything
        // the parent class loader can see
        if (_parentClassLoader == null) {
            return getClass().getClassLoader();            
        } else {
            return _parentClassLoader;
        }
    }

    public synchronized void createParentClassLoader(URL parentPluginURL) {
        // The parent plugin loader is built directly on this class's own loader, never on an
        // earlier parent plugin.
        PluginClassLoader parent = new PluginClassLoader(parentPluginURL, getClass().getClassLoader());
        parent.setShowDialog(false);
        // With the dialog disabled this blocks until the jar is downloaded, so the parent is
        // usable before any child is built on it.
        parent.ensureDownloadComplete();
        _parentClassLoader = parent;
    }

    public synchronized boolean isParentClassLoaderCreated() {
        return _parentClassLoader != null;
    }
}
