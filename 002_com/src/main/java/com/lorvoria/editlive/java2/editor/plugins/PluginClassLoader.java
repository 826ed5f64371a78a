package com.lorvoria.editlive.java2.editor.plugins;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.cache.CachingFileDownloader;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * Starts with no URLs; the plugin jar is added once its background download has finished.
 */
public class PluginClassLoader extends URLClassLoader {    
    private static final Log log = LogFactory.getLog(PluginClassLoader.class);
    private static Method _method;
    private CachingFileDownloader _downloader;
    private boolean _showDialog = true;
    private final URL _pluginURL;

    public PluginClassLoader(URL url, ClassLoader parent) {
        // An empty URL array here is what ensureDownloadComplete uses to tell that the jar has not
        // been added yet.
        super(new URL[0], parent);
        log.debug("Loading plugin from " + url);
        _pluginURL = url;
        _downloader = CachingFileDownloader.getDownloaderForURL(url);
        // The download starts immediately, so it runs in parallel with the work before the first
        // class lookup.
        _downloader.startDownloading(null, true);
    }

    /**
     * Looks in this plugin first and only then in the parent, the reverse of the standard
     * delegation order.
     */
    public synchronized Class loadClass(String name) throws ClassNotFoundException {

        // First check if we've already loaded the class.
        Class c = findLoadedClass(name);

        // try to load the class using this class loader if it hasn't been
        // loaded already. If we get a ClassNotFoundException, we'll try
        // using the parent class loader
        if (c == null) {
            try {
                c = findClass(name);
            } catch (ClassNotFoundException e) {
                // If we fail, we'll try using the parent class loader to
                // load the class, synchronized on the shared parent.

                ClassLoader parent = getParent();

                // Several plugin loaders share one parent, so lookups through it are serialised on
                // the parent.
                synchronized (parent) {
                    c = parent.loadClass(name);
                }
            }
        }

        return c;
    }

    protected Class findClass(final String name) throws ClassNotFoundException {
        ensureDownloadComplete();

        // If the download was dismissed and no jar was added, this fails with
        // ClassNotFoundException and the parent is tried.
        return super.findClass(name);
    }

    public URL findResource(final String name) {
        ensureDownloadComplete();
        return super.findResource(name);
    }

    public Enumeration findResources(final String name) throws IOException {
        ensureDownloadComplete();
        return super.findResources(name);
    }

    /**
     * Get the requested resource. This method assumes that this plugin has
     * a resource that should be loaded in preference to any resources from
     * the parent class loader that has the same name.
     * @param name The name of the resources to load
     * @return The URL to the resource or null if the resource cannot be found
     */
    public URL getResource(String name) {
        ensureDownloadComplete();
        
        // This plugin's own resource wins over one of the same name in the parent.
        URL url = findResource(name);
        if(url == null) {
            url = super.getResource(name);
        }
        return url;
    }

    /**
     * Returns false when the user dismissed the progress dialog or the cached file could not be
     * turned into a URL; a later call retries.
     */
    public synchronized boolean ensureDownloadComplete() {
        if (getURLs().length == 0) {

            // show a progress dialog if showing the dialog is allowed and
            // we are on the event dispatch thread or in testing mode;
            // otherwise block until the download completes
            if(_showDialog && (SwingUtilities.isEventDispatchThread() || UIUtils._testingMode == true)) {
                if (!_downloader.showProgressDialog(null)) {
                    log.debug("Progress monitor dismissed, downloading in background.");
                    return false;
                }
            } else {
                this._downloader.waitUntilDownloadComplete();
            }

            File localFile = _downloader.getLocalFile();
            // A null local file leaves the URL list empty but still returns true.
            if (localFile != null) {
                return addUrl(localFile);
            }
        }
        return true;
    }

    private boolean addUrl(File localFile) {
        try {
            log.debug("Adding " + _pluginURL + " to plugin class loader using local file " + localFile);
            addURL(localFile.toURL());
            return true;
        } catch (MalformedURLException e) {
            log.error("Failed to create URL to cached file.", e);
        }
        return false;
    }


    /**
     * Grant plugins the permissions the parent class loader would grant for
     * the given code source, falling back to the default permissions.
     */
    public PermissionCollection getPermissions(CodeSource codeSource) {
        ClassLoader parent = getParent();
        try {
            Method method = getMethodForGetPermissions();
            // Calls the parent's protected getPermissions reflectively, so plugin classes get the
            // parent's grants for the code source.
            PermissionCollection result = (PermissionCollection) method.invoke(parent, new Object[] {codeSource});
            return result;
        } catch (Exception e) {
            log.error("Failed to check permissions for plugin.", e);
            // If the parent is not a SecureClassLoader or the call fails, the default
            // URLClassLoader permissions are used.
            return super.getPermissions(codeSource);
        }
    }

    

    /**
     * The Method is static and shared by all instances, but this lock is per instance.
     */
    private synchronized Method getMethodForGetPermissions() throws NoSuchMethodException {
        if (_method == null) {
            _method = SecureClassLoader.class.getDeclaredMethod("getPermissions", new Class[] { CodeSource.class });
            _method.setAccessible(true);
        }
        return _method;
    }

    public void setShowDialog(boolean showDialog) {
        _showDialog = showDialog;
    }
}
