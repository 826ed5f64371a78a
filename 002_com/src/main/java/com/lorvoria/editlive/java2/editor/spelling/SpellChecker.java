/*
 * Prepares a spell-check dialog for an editor pane and runs it over one or more text components.
 * The constructor finds the dictionary jar location. A local file: or jar: location is set up at
 * once; otherwise a valid cached copy is reused or a download starts on the editor's thread pool,
 * with anonymous callbacks that show and hide a progress dialog. Once init has built the dialog,
 * the SpellCheckCallback receives this checker. checkSpelling then wraps each component in a proxy
 * whose calls run in a privileged block, shows the dialog and discards it, so spellDialog is the
 * state linking init to checkSpelling.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.PrivilegedAccessor;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.SpellCheckerCallback;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.FileUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * This class provides spell checking for EPane.
 *
 */

public class SpellChecker {

    private static final Log log = LogFactory.getLog(SpellChecker.class.getName());

    private EditorCommandHandler _edCommand;

	private OperationManager _manager;

    /**
     * Built by init and used by checkSpelling, which sets it back to null after the dialog closes;
     * if dialog creation fails it keeps its previous value.
     */
    private JSpellCheckDlg spellDialog;

    private Component _owner;

    /**
     * Progress dialog shared between the download callbacks: spellingJarModified creates and shows
     * it, and spellingJarReady hides and clears it.
     */
    JDialog _downloadingDialog;

    private LorvoriaBackgroundChecker _backgroundChecker;

    public SpellChecker(EPane editor, EditorCommandHandler edCommand, final OperationManager manager, final SpellCheckCallback callback, final LorvoriaBackgroundChecker checker) {
        _edCommand = edCommand;
        _manager = manager;
        _backgroundChecker = checker;
        _owner = UIUtils.getWindowForComponent(editor);
        final XMLConfig xmlConf = edCommand.getConfig();
        String sJarLoc = URLUtils.getSpellCheckURL(edCommand);
        // Without a jar location nothing is initialised and callback is never invoked.
        if (sJarLoc == null) {
            log.error("No spelling Jar has been specified and one could not be automatically detected.");
            return;
        }
        // file: and jar: locations need no download, so the dialog is built and callback is
        // notified straight away.
        if (SpellingLoader.isLocalResource(sJarLoc)) {
            initAndCallback(callback);
        } else {
            // Keeps the text after the last slash as the local cache name: a/b/dict.jar gives
            // dict.jar, and a location with no slash is used whole because lastIndexOf returns -1
            // and substring starts at 0.
            String sJarName = sJarLoc.substring(sJarLoc.lastIndexOf("/") + 1, sJarLoc.length());
            try {
                File fJar = FileUtils.getLocalFile(sJarName);
                if (fJar.exists()) {
                    try {
                        // Opening and closing the cached file as a ZipFile only checks that it is
                        // a readable archive; an unreadable one is deleted so the download branch
                        // below fetches it again.
                        ZipFile zFile = new ZipFile(fJar);
                        zFile.close();
                    } catch (Exception e) {
                        log.warn("Error in spelling ZIP. File is not a valid ZIP. Attempting to download again.");
                        fJar.delete();
                    }
                }
                // A valid cached jar is used as it is unless spellCheck.useNotModified is true; in
                // that case the download path runs and passes the same flag on to the loader.
                if (fJar.exists() && !String.valueOf(xmlConf.getItem("spellCheck.useNotModified")).equalsIgnoreCase("true")) {
                    initAndCallback(callback);
                } else {
                    // Locations not starting with http are treated as relative and resolved
                    // against the editor's page URL.
                    if (!sJarLoc.startsWith("http")) {
                        String sPage = edCommand.getPageURL().toExternalForm();
                        sJarLoc = URLUtils.combineURL(sPage, sJarLoc);
                    }
                    URL url = new URL(sJarLoc);
                    HttpManager loader = new HttpManagerImpl();
                    SpellCheckerCallback downloadCallback = new SpellCheckerCallback() {

                        // Runs when the download finishes: it hides any progress dialog, then for
                        // a non-null file either broadcasts a SPELLING_ACTION event or shows an
                        // information message, and it never calls initAndCallback itself.
                        public void spellingJarReady(File file) {
                            log.debug("Spelling jar ready: " + file);
                            if (_downloadingDialog != null) {
                                _downloadingDialog.setVisible(false);
                                _downloadingDialog = null;
                            }
                            if (file != null) {
                                if (String.valueOf(xmlConf.getItem("spellCheck.showOnDownload")).equalsIgnoreCase("true")) {
                                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.SPELLING_ACTION, "", 0));
                                } else {
                                    JOptionPane.showMessageDialog(_owner, Languages.getString(65),
                                                                  Languages.getString(864), JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        }

                        // An unchanged jar lets the checker start at once, the same as a valid
                        // cached copy.
                        public void spellingJarNotModified(File file) {
                            log.debug("Spelling jar not modified: " + file);
                            initAndCallback(callback);
                        }

                        // Shows an information dialog titled with the product name while the new
                        // jar is fetched; spellingJarReady later hides it.
                        public void spellingJarModified() {
                            log.debug("Spelling jar modified.");
                            JOptionPane jOption = new JOptionPane(Languages.getString(63),
                                                                JOptionPane.INFORMATION_MESSAGE,
                                                                JOptionPane.UNDEFINED_CONDITION);
                            _downloadingDialog = jOption.createDialog(_owner, EditorCommandHandler.getProductName());
                            UIUtils.positionDialog(_downloadingDialog);
                            _downloadingDialog.setVisible(true);
                        }

                    };

                    loader.downloadSpellingJarAsync(edCommand.getThreadPool(), url, fJar, downloadCallback, String.valueOf(xmlConf.getItem("spellCheck.useNotModified")).equalsIgnoreCase("true"));
                }
            } catch (Exception exp) {
                // If logging itself throws, the stack trace is printed to standard error instead.
                try {
                    log.error("An error occured while trying to run the spell checker: ", exp);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    /**
     * init catches its own exceptions, so this catch mainly guards against spellCheckerReady
     * throwing; either way the failure is only logged.
     */
    private void initAndCallback(final SpellCheckCallback callback) {
        try {
            init();
            callback.spellCheckerReady(SpellChecker.this);
        } catch (Exception e) {
            log.error("Failed to initialize the spelling checker", e);
        }
    }

    /**
     * Receives the checker once init has run.
     */
    public interface SpellCheckCallback {
        public void spellCheckerReady(SpellChecker spellChecker);
    }

    /**
     * Allows spell checking on one or more text components.
     *
     * The components are wrapped in proxies that call them inside a privileged block.
     */
    public void checkSpelling(JTextComponent[] components) {

        SpellingTextComponent[] comps = new SpellingTextComponent[components.length];

        // The SpellingTextComponent Class object is looked up by name on first use and cached in
        // the static spellingTextComponentClass field.
        Class[] interfaces = new Class[] { spellingTextComponentClass == null ? (spellingTextComponentClass=loadClass("com.lorvoria.editlive.java2.editor.spelling.SpellChecker$SpellingTextComponent")) : spellingTextComponentClass };

        for (int i=0;i<components.length;i++) {

            // Each proxy forwards to the component at the same index, so comps keeps the order of
            // components.
            comps[i] = (SpellingTextComponent)Proxy.newProxyInstance(
                    getClass().getClassLoader(), interfaces, new PrivilegedInvocationHandler(components[i]));
        }

        // Precondition: spellDialog must be set, so init must have run since the previous call,
        // which clears it.
        spellDialog.setJTextComponent(comps);
        spellDialog.setVisible(true);

        // Once this is cleared, a later check needs a new dialog from init.
        spellDialog = null;

    }

    /**
     * Forwards each proxy call to the wrapped object inside AccessController.doPrivileged, so the
     * call runs with this code's permissions rather than those of the caller.
     */
    static class PrivilegedInvocationHandler implements InvocationHandler {

        Object _target;

        public PrivilegedInvocationHandler(Object target) {
            _target = target;
        }

        public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

            return AccessController.doPrivileged(new PrivilegedAction() {

                public Object run() {

                    // setCaretVisibleWhenNotFocussed has no counterpart on JTextComponent, so it
                    // is handled here: an ECaret gets setShowWhenNotFocussed, and any other caret
                    // gets setSelectionVisible with the same flag.
                    if (method.getName().equals("setCaretVisibleWhenNotFocussed")) {
                        JTextComponent text = (JTextComponent)_target;

                        if (text.getCaret() instanceof ECaret) {
                            ((ECaret)text.getCaret()).setShowWhenNotFocussed(((Boolean)args[0]).booleanValue());
                        } else {
                            text.getCaret().setSelectionVisible(((Boolean)args[0]).booleanValue());
                        }

                        return null;
                    }

                    // All other methods are found on the target's class by name and parameter
                    // types through PrivilegedAccessor and invoked reflectively; any exception is
                    // printed and null is returned.
                    try {
                        String methodName = method.getName();
                        Class[] argTypes = method.getParameterTypes();
                        Method realMethod = PrivilegedAccessor.getMethod(_target.getClass(), methodName, argTypes);
                        return realMethod.invoke(_target, args);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * The subset of JTextComponent methods the dialog calls through the proxies; apart from
     * setCaretVisibleWhenNotFocussed, each must exist with the same signature on the wrapped
     * component.
     */
    public interface SpellingTextComponent {

        public void requestFocus();
        public void repaint();

        public Container getParent();
        public Rectangle modelToView(int pos) throws BadLocationException;
        public void scrollRectToVisible(Rectangle rect);
        public void setSelectionStart(int pos);
        public void setSelectionEnd(int pos);
        public Document getDocument();
        public void replaceSelection(String content);
        public String getText();
        public Object getClientProperty(Object key);
        public Caret getCaret();

        public int getSelectionEnd();
        public void setCaretVisibleWhenNotFocussed(boolean visible);
    }

    /**
    * initialize spell checker
    */

    protected void init() {

        // The dialog is parented to the Frame or Dialog found for the editor; if building it
        // fails, the exception is only logged.
        try {
            if (_owner instanceof Frame) {
                spellDialog = new JSpellCheckDlg((Frame)_owner, _backgroundChecker, _edCommand, _manager);
            } else {
                spellDialog = new JSpellCheckDlg((Dialog)_owner, _backgroundChecker, _edCommand, _manager);
            }

        } catch (Exception exp) {
            log.error("An error occured while trying to run the spell checker: ", exp);
        }
    }

    /**
     * Filled lazily by checkSpelling and shared by all instances.
     */
    static Class spellingTextComponentClass;

    /**
     * A missing class is rethrown as a NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers handle no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
