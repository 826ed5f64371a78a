/*
 * Finds an external equation editor and renderer by reflection and caches the resulting Method
 * objects, the options class and a result string in static fields. The classes come from a jar
 * resolved against the handler's download URL, or from this class's own loader when there is no
 * URL. mathMLAvailable must succeed before the show, format, result-event and render methods are
 * used, because they invoke the cached members directly. If lookup failed, those methods catch the
 * resulting exception, log it and return null, an empty string or nothing. The license-key methods
 * choose between a configured key, a fixed default name and null.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.plugins.ClassLoaderFactory;
import com.lorvoria.editlive.java2.editor.plugins.PluginClassLoader;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.net.URL;

public class MathMLUtils {
    private static final Log log = LogFactory.getLog(MathMLUtils.class);
    private static ClassLoaderFactory _pluginClassLoaderFactory = new ClassLoaderFactory();

    /**
     * Editor members, all set together by loadEditorFrameMethods; webEQClassesAvailable requires
     * these and the four render members below to be non-null.
     */
    private static Method _editorSetup;
    private static Method _editorSetTitle;
    private static Method _editorSetMathML;
    private static Method _editorShow;
    private static Method _editorGetFormattedMathML;
    private static String _editorResultCompleteString;

    private static Class _equationOptions;
    private static Method _equationProvider;
    private static Method _eqOptionsSetPointSize;
    private static Method _renderImage;


    /**
     * Returns true at once if every member is already cached. Returns false when the download does
     * not complete or any lookup throws. If editor lookup succeeds but render lookup throws, the
     * editor fields stay set, the result is false, and a later call tries the whole lookup again.
     */
    public static boolean mathMLAvailable(EditorCommandHandler ech) {
        if (webEQClassesAvailable()) {
            return true;
        }
        try {
            URL downloadURL = ech.getDownloadURL();
            ClassLoader eqLoader;
            if (downloadURL != null) {
                log.debug("Downloading MathML jar from server");
                URL jarURL = new URL(downloadURL, "WebEQLorvoria.jar");
                eqLoader = _pluginClassLoaderFactory.createClassLoader(jarURL);
                // A false result returns before any static field is touched, so the next call
                // starts the download again.
                if (!((PluginClassLoader)eqLoader).ensureDownloadComplete()) {
                    return false;
                }
            }
            else {
                log.debug("Loading MathML classes from default classpath");
                eqLoader = MathMLUtils.class.getClassLoader();
            }
            // Checking again under the class lock lets a caller that waited here skip the lookup
            // another thread has just completed.
            synchronized (MathMLUtils.class) {
                if (webEQClassesAvailable()) {
                    return true;
                }
                loadEditorFrameMethods(eqLoader);
                loadRenderMethods(eqLoader);
            }
            return webEQClassesAvailable();
        }
        catch (Exception e) {
            log.error("MathML not available.", e);
            return false;
        }
    }


    private static boolean webEQClassesAvailable() {
        return _editorSetup != null
            && _editorSetTitle != null
            && _editorSetMathML != null
            && _editorShow != null
            && _editorGetFormattedMathML != null
            && _editorResultCompleteString != null
            && _equationOptions != null
            && _equationProvider != null
            && _eqOptionsSetPointSize != null
            && _renderImage != null;
    }

    private static void loadEditorFrameMethods(ClassLoader eqLoader) throws Exception {
        Class lorvoriaEditorFrame = eqLoader.loadClass("webeq3.lorvoria.LorvoriaEditorFrame");
        Class authorJFrame = eqLoader.loadClass("com.dessci.webeq.sdk.editor.AuthorJFrame");
        _editorSetup = lorvoriaEditorFrame.getDeclaredMethod("setup",  new Class[] { String.class, ActionListener.class, String.class } );
        // Looked up on java.awt.Frame, so invoking it works only when the object returned by setup
        // is a Frame.
        _editorSetTitle = Frame.class.getDeclaredMethod("setTitle", new Class[] { String.class });
        _editorSetMathML = lorvoriaEditorFrame.getDeclaredMethod("setMathML", new Class[] { String.class });
        _editorShow = authorJFrame.getDeclaredMethod("show", new Class[0]);
        _editorGetFormattedMathML = lorvoriaEditorFrame.getDeclaredMethod("getFormattedMathML", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE});
        // A null target reads the static field; its value is the event string that
        // getResultCompleteEvent hands out.
        _editorResultCompleteString = (String)lorvoriaEditorFrame.getDeclaredField("RESULT_COMPLETE").get(null);
    }

    private static void loadRenderMethods(ClassLoader eqLoader) throws Exception {
        Class equationFactory = eqLoader.loadClass("webeq3.app.DEquationFactory");
        Class equationProvider = eqLoader.loadClass("webeq3.app.EquationProvider");
        _equationOptions = eqLoader.loadClass("webeq3.app.EquationOptions");
        _equationProvider = equationFactory.getDeclaredMethod("instantiateEquationProvider", new Class[] { String.class, _equationOptions, Component.class });
        _eqOptionsSetPointSize = _equationOptions.getDeclaredMethod("setPointsize", new Class[] {Integer.TYPE});
        _renderImage = equationProvider.getDeclaredMethod("instantiateImage", new Class[0]);
    }



    /**
     * Setup is invoked as a static method with license, parent and codeBase; parent fills the
     * ActionListener parameter. When formula is null, setMathML is skipped and the editor keeps
     * whatever content setup gave it.
     */
    public static void showMathMLEditor(String formula, String license, MathMLEditor parent, String codeBase) {
        try {
            Object editor = _editorSetup.invoke(null, new Object[] {license, parent, codeBase});
            _editorSetTitle.invoke(editor, new Object[] { Languages.getString(1528) });
            if (formula != null) {
                _editorSetMathML.invoke(editor, new Object[] {formula});
            }
            _editorShow.invoke(editor, new Object[] {});
        }
        catch (Exception exc) {
            log.error("Unable to show MathML Editor", exc);
        }
    }

    /**
     * wnd must be an instance of the editor frame class and the five arguments are fixed. A
     * failure, including a null result reaching trim, is logged and yields an empty string.
     */
    public static String getFormattedMathML(Object wnd) {
        try {
            String formula = (String)_editorGetFormattedMathML.invoke(wnd, new Object[] {new Integer(0), new Integer(0), new Integer(1), "", new Integer(1)});
            return formula.trim();
        }
        catch (Exception e) {
            log.error("Unable to show MathML Editor", e);
            return "";
        }
    }

    /**
     * Returns null until mathMLAvailable has loaded the editor members.
     */
    public static String getResultCompleteEvent() {
        return _editorResultCompleteString;
    }



    /**
     * A pointsize of zero or less skips setPointsize, so the options keep their defaults. Any
     * reflective failure is logged and the method returns null.
     */
    public static Image renderImage(String mathml, Component panel, String license, int pointsize, int targetDpi, String imageFormat) {
        try {
            Object opts = _equationOptions.newInstance();
            if (pointsize > 0) {
                _eqOptionsSetPointSize.invoke(opts, new Object[] {new Integer(pointsize)});
            }
            Object provider = _equationProvider.invoke(null, new Object[] {mathml, opts, panel});
            return (Image)_renderImage.invoke(provider, new Object[0]);
        }
        catch (Exception exc) {
            log.error("Unable to render MathML Image", exc);
            return null;
        }
    }

    public static String getMathFlowEditorLicenseKey(License license, XMLConfig config) {
        String key = config.getItem("otherLicenses.webeqLicense.key");
        return resolveKey(license, "WEBEQ_EDITOR_LICENSE_KEY", key);
    }
    
    
    public static String getMathFlowComposerLicenseKey(License license, XMLConfig config) {
        String key = config.getItem("otherLicenses.webeqLicense.equationcomposerkey");
        return resolveKey(license, "MATHFLOW_COMPOSER_LICENSE_KEY", key);
    }

    /**
     * Checks run in order, and the first match wins. A non-empty configured key is returned as is.
     * Otherwise a null license, a license allowing MathML, or an enterprise edition returns
     * defaultEquationEditorKey. Anything else returns null. Example: getMathFlowEditorLicenseKey
     * with an empty config key and a null license returns "WEBEQ_EDITOR_LICENSE_KEY".
     */
    static String resolveKey(License license, String defaultEquationEditorKey, String key) {
        // The key itself is never logged, only whether it is null.
        log.debug("Key From Config: " + (key == null ? null : "<hidden>") + "   License: " + license);

        String editorKey;
        if (key != null && !key.equals("")) {
            log.debug("Using equation editor key provided in configuration file");
            editorKey = key;
        }
        else if (license == null) {
            log.debug("In trial period, allowing equation editor.");
            editorKey = defaultEquationEditorKey;
        }
        else if (license.allowsMathML()) {
            log.debug("License allows equation editor");
            editorKey = defaultEquationEditorKey;
        }
        else if (license.includesEnterpriseEdition(true)) {
            log.debug("Licensed for enterprise edition (or trial started), so equation editor is allowed.");
            editorKey = defaultEquationEditorKey;
        }
        else {
            editorKey = null; // do not show it
        }
        log.debug("Equation Editor Key to use (null means not allowed): " + (editorKey == null ? null : "<hidden>"));
        
        return editorKey;
    }
    



    
}
