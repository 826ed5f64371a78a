/*
 * Instantiates one plugin class: run() loads the named class through the supplied class loader,
 * finds its public constructor taking an ELJBean and invokes it with the bean. Construction is
 * handed to UIUtils, which waits for it to finish when the runnable is immediate and queues it
 * otherwise. Any failure is logged with the class name, jar URL and base URL, then passed to
 * ExceptionUtils.rethrowIfThreadDeath.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.util.ExceptionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

class InitClassRunnable implements Runnable {
    static Log log = LogFactory.getLog(InitClassRunnable.class);

    private final ELJBean _bean;
    private final URL _baseUrl;
    private final String _className;
    private final String _jarURL;
    protected final ClassLoader _loader;
    /**
     * When true, run() blocks until the constructor has run; when false, run() may return before
     * construction happens.
     */
    final boolean _isImmediate;

    InitClassRunnable(ELJBean bean,
                              URL baseUrl,
                              String className,
                              String jarURL,
                              ClassLoader loader, boolean isImmediate) {
        _bean = bean;
        _baseUrl = baseUrl;
        _className = className;
        _jarURL = jarURL;
        _loader = loader;
        _isImmediate = isImmediate;
    }

    public void run() {
        try {
            // Class loading and constructor lookup happen on the calling thread, so a missing
            // class or a missing ELJBean constructor ends in the outer catch and nothing is
            // scheduled.
            final Class clazz = _loader.loadClass(_className);
            final Constructor constructor = clazz.getConstructor(new Class[] { ELJBean.class } );

            final Runnable instantiateClassRunnable = new Runnable() {
                public void run() {
                    try {
                        constructor.newInstance(new Object[] { _bean });
                        log.debug("Loaded plugin class: " + _className);
                    } catch (Throwable t) {
                        log.error("Failed to load '" + _className + "' from '" + _jarURL + "' using base URL '" + _baseUrl + "'.", t);
                        ExceptionUtils.rethrowIfThreadDeath(t);
                    }
                }
            };

            if (_isImmediate) {
                runOrInvokeAndWait(instantiateClassRunnable);
            } else {
                runOrInvokeLater(instantiateClassRunnable);
            }
        } catch (Throwable t) {
            log.error("Failed to load '" + _className + "' from '" + _jarURL + "' using base URL '" + _baseUrl + "'.", t);
            ExceptionUtils.rethrowIfThreadDeath(t);
        }
    }

    void runOrInvokeLater(Runnable instantiateClassRunnable) {
        UIUtils.runOrInvokeLater(instantiateClassRunnable);
    }

    void runOrInvokeAndWait(Runnable instantiateClassRunnable) throws InterruptedException, InvocationTargetException {
        UIUtils.runOrInvokeAndWait(instantiateClassRunnable);
    }
}
