/*
 * Runs an in-browser rich text editor as an applet: it reads the page's applet parameters,
 * configures an EditorCommandHandler, builds the Editor and lets page JavaScript read and replace
 * the edited content. init() does the quick setup, then forkInitThread runs doInit and jbInit on a
 * new thread, which load plugins, configuration and the initial content. Content is loaded only
 * once both the editor is ready (loadCache) and the page reports it has loaded (pageLoaded), with
 * loadingSync guarding those flags. Events broadcast by the handler return through raiseEvent,
 * which switches window modes, shows progress, calls page functions and marks loading complete.
 */
package com.lorvoria.editlive.applets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.AppletBean;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.java2.AppletList;
import com.lorvoria.editlive.java2.PopupFrame;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.cache.SourceCache;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.plugins.SystemPluginDownloader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.CSSUtils;
import com.lorvoria.editlive.util.LoggingUtils;
import com.lorvoria.editlive.util.MapUtils;
import com.lorvoria.editlive.util.ReflectionUtils;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.funky.FunkyProgressPanel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

/**
 * The ELJApplet is responsible for processing paramaters passed to it from the
 * browser and loading the required XML file.  It is also responsible for
 * transferring the edited source back to the browser as appropriate.
 */
public abstract class ELJApplet extends JApplet implements EventListener,
        WindowListener, ActionListener, ComponentListener, FocusListener,
        PostHandler {

    /**
     * Looked up with a TRANSFER_FOCUS event's extra object to get the direction string passed to
     * the page's focus manager; an object with no entry falls back to its own string form.
     */
    private static final Map TRANSFER_FOCUS_DIRECTION = MapUtils.createBooleanMap("forwards", "backwards");

    /**
     * Holds the message of the most recent load progress update, written by updateLoadProgress.
     */
    String _message;

    /**
     * Repaints the progress panel from the shared counters; queued by updateLoadProgress and does
     * nothing once waitPanel has been set to null when the editor is shown.
     */
    private Runnable _updateProgressRunnable = new Runnable() {
        Rectangle _bounds;
        public void run() {
            if (waitPanel != null) {
                // The percentage is capped at 99, so the bar never reads complete while loading is
                // still going on; for example 46 of 92 units gives 50, and 120 of 100 still gives
                // 99.
                int percent = (int) Math.min(99, _currProgress / (double) _maxProgress * 100);
                waitPanel.setCurrentValue(percent);
                // The bounds are read on the first run only and reused on every later paint, so a
                // later change in the panel's size is not reflected in the painted area.
                if (_bounds == null) {
                    _bounds = waitPanel.getBounds();
                }
                // paintImmediately draws at once on the calling thread instead of queueing a
                // repaint, so progress appears even while other work holds up the event queue.
                waitPanel.paintImmediately(_bounds);
            }
        }
    };

    protected static final String
        SUBMIT_FUNCTION = "macSubmitFunction";

    /**
     * Stays null until init() creates it after the parameter-driven logging setup, so methods that
     * can be reached earlier, such as pageLoaded and getDocument, test it before use.
     */
    Log log = null;

    /**
     * Total progress units that percentages are computed against; jbInit lowers it by 8 when the
     * configuration is passed inline.
     */
    private int _maxProgress = 100;
    /**
     * Running sum of all progress increments received through UPDATE_LOAD_PROGRESS events.
     */
    private int _currProgress = 0;
    /**
     * Value of _currProgress at the last repaint, used to throttle repaints to steps of more than
     * 5 units.
     */
    private int _lastDisplayed = 0;

    /**
     * True while the editor is shown in the separate pop-up window; handleWindowModeEvent sets it
     * and the browser mode handlers clear it, and each only acts when it has the opposite value.
     */
    private boolean
        inFrame = false;

    /**
     * The pop-up window holding the editor; null until the first switch to window mode. In button
     * mode it is only hidden when returning to the page and is reused next time, while in panel
     * mode it is disposed and set back to null.
     */
    JFrame
        popUpFrame;

    /**
     * In button mode this is created by buttonInitialization and stays disabled until the content
     * is shown; in panel mode handleWindowModeEvent creates a new one each time as the restore
     * button shown in place of the editor.
     */
    private JButton
        _popoutButton;

    /**
     * Central handler for configuration, content, events and the worker thread pool; created once
     * by createEdCommand and stays null only on the early-return path in init().
     */
    EditorCommandHandler edCommand = null;

    /**
     * Initial content decoded from the Document and Body parameters; _cacheThread loads it into
     * the editor and getDocument and setBody use it before loading is complete.
     */
    String
        sDocument = "",
        sBody = "";

    /**
     * Style, configuration URL, inline configuration and page ID taken from parameters; jbInit
     * prefers sXML over sXMLURL when sXML is non-empty.
     */
    private String
        sStyle = "",
        sXMLURL = "",
        sXML = "",
        sPageID = "";

    /**
     * Charset used to decode content parameters; null leaves the choice to URLUtils.decode. It can
     * be set from the configuration, from a charset in the Head parameter or from one found in the
     * document head.
     */
    String
        sCharSet = null;

    /**
     * Progress panel used as the content pane while loading in panel mode; it is never created in
     * button mode, and it is set to null when the editor is shown, which turns later progress
     * updates into no-ops.
     */
    protected FunkyProgressPanel
        waitPanel;

    /**
     * Panel that receives the editor or the error label and becomes the content pane once
     * everything is initialised.
     */
    Container
        eljPanel;
    JMenuBar
        eMenuBar;

    /**
     * Created on the event dispatch thread in jbInit; stays null if that construction throws.
     */
    Editor _winEditor;
    AppletBean _bean;
    /**
     * Set from the showAsButton parameter; chooses between showing the editor inside the page or
     * as a button that opens it in a window.
     */
    boolean _isButton = false;
    /**
     * The thread running doInit, started by forkInitThread.
     */
    Thread _initThread;

    /**
     * Read and written under loadingSync; set when LOADING_COMPLETE arrives and cleared again by
     * cleanUp. The script-facing getters and setters check it to decide whether to use the live
     * editor or the initial content.
     */
    boolean
        _loadingComplete = false;

    ErrorReporter
        errReport = new ErrorReporter();

    /**
     * Set to this applet just before the init thread starts.
     */
    Applet
        _applet;

    /**
     * Key under which content is stored in and read from SourceCache. The first ID sent by
     * pageLoaded wins; if none was sent, cacheSource builds one from the page ID and the applet
     * name.
     */
    String
        _cacheID;

    /**
     * Set once the page has reported that it loaded; guarded by loadingSync.
     */
    private boolean
        _pageLoaded;

    /**
     * Lock shared by the page-loaded, editor-ready and loading-complete steps, so whichever of
     * pageLoadedHelper and loadCache runs second sees both flags set and starts the content load.
     */
    private Object
        loadingSync = new Object();

    /**
     * True while initial content is being loaded; set by _cacheThread itself and by the callers of
     * runCache, and cleared once the source is in the editor.
     */
    boolean _cacheRunning = false;

    public static final String value = "";

    /**
     * Loads the initial content into the editor, from the source cache if
     * available, otherwise from the parameters, and then shows the editor.
     * */
    Runnable _cacheThread = new Runnable() {
        // Runs either on the event dispatch thread or on a pooled worker thread, as chosen by
        // runCache.
        public void run() {
            _cacheRunning = true;
            edCommand.incrementProgress(9, "Both ELJ and "
                    + "the page have loaded.  SourceCache size is currently "
                    + SourceCache.getCacheSize() + ".");
            // Cached content wins over the parameters. It can come from cacheSource when an
            // earlier applet with the same ID cleaned up, or from setBody before loading; only
            // when nothing non-empty is cached are Document, then Body and Styles, then an empty
            // document tried, in that order.
            String cached = SourceCache.getSource(_cacheID);
            if (cached != null && cached.length() > 0) {
                edCommand.incrementProgress(1,
                        "Loading content from cache ID: " + _cacheID);
                edCommand.setSourceAll(cached);
            } else {
                edCommand.incrementProgress(1, "No cached source, loading normally");
                // Parameter Source
                if (sDocument.length() > 0) {
                    log.debug("Source: " + sDocument);
                    edCommand.setSourceAll(sDocument);
                }
                // Parameter Body
                else if (sBody != null && sBody.length() > 0 || sStyle != null && sStyle.length() > 0) {
                    log.debug("Source: " + sBody);
                    log.debug("Styles: " + sStyle);
                    edCommand.setSource(sBody, sStyle);
                } else {
                    log.debug("No initial content set, loading empty document");
                    // Even with no initial content the editor gets an empty source, so the steps
                    // that follow run the same way.
                    edCommand.setSourceAll("");
                }
            }
            _cacheRunning = false;
            // Showing the editor touches Swing components, so it is posted to the event dispatch
            // thread, as this runnable may be running on a worker thread.
            SwingUtilities.invokeLater(_showEditor);
        }
    };

    /**
     * Shows the editor on the swing dispatch thread and finishes the
     * remaining initialisation on a worker thread.
     * */
    Runnable _showEditor = new Runnable() {
        public void run() {
            // The button was disabled when it was created and becomes usable only now that content
            // is loaded; with popout set to true the window opens at once.
            if (_isButton) {
                _popoutButton.setEnabled(true);
                if ("true".equals(getParameter("popout"))) {
                    edCommand.genericTextAction(TextEvent.WINDOW_MODE);
                }
            }

            // Menu bar creation, the background spellchecker and final editor setup run on a
            // pooled worker thread so the event dispatch thread stays free; the LOADING_COMPLETE
            // step is then posted back to the event dispatch thread.
            edCommand.getThreadPool().borrowObject().setTask(new Runnable() {
                public void run() {
                    incrementProgress(1, "Creating menu bar");
                    eMenuBar = _winEditor.createMenuBar();
                    incrementProgress(1, "Creating the background spellchecker");
                    _winEditor.createBackgroundSpellchecker();
                    _winEditor.performFinalInit();
                    SwingUtilities.invokeLater(_loadingCompleteRunner);
                }
            });
        }
    };

    Runnable _loadingCompleteRunner = new Runnable() {
        public void run() {
            log.debug("Editor loaded, notifying Advanced APIs");
            // The bean is created during plugin loading in parseParams, and it receives the editor
            // and menu bar only at this point.
            if (_bean != null) {
                _bean.init(_winEditor, eMenuBar);
            }
            // This applet is registered as a listener in setUserAgentFromParameters, so this event
            // reaches raiseEvent, which marks loading complete and registers the applet with
            // AppletList.
            edCommand.broadcastEditorEvent(new TextEvent(ELJApplet.this, TextEvent.LOADING_COMPLETE, null, -1));
        }
    };

    /**
     * Set by loadCache when the editor exists and can accept content; read under loadingSync by
     * pageLoadedHelper.
     */
    private boolean
        _editorInitialized = false;
    private boolean
        _menuBarCreated = false;
    private boolean
        _toolbarCreated;
    /**
     * A string literal is interned, so this lock is shared by every instance of the class in the
     * same class loader; it serialises submit and the document and body get and set helpers across
     * them.
     */
    private static final String syncString = "I am used for synchronisation";
    
    // Initial configuration for associated commons logging classes 
    static {
    	
        // Chooses the Commons Logging SimpleLog implementation through system properties once,
        // when the class is loaded, before init() creates any log. If setting a property throws,
        // for example because of a security restriction, the error is printed and loading
        // continues.
        try{
        	// Set the Commons Logging Log implementation
		        	   System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		
		        	   // Set the Commons Logging LogFactory implementation
		        	   System.setProperty("org.apache.commons.logging.LogFactory", "org.apache.commons.logging.impl.LogFactoryImpl");
        	
        		}            
        catch(Exception e){
	            System.err.print("Error setting console log property: ");
	            e.printStackTrace();
            }
    }
    				    	

    /* (non-Javadoc)
     * Whether the editor loaded without a load time error message.
     */
    private boolean noErrorLoading() {
        // The message is trimmed first, so a message of only spaces counts as no error.
        return "".equals(edCommand.getLoadtimeErrorMessage().trim());
    }

    boolean isMenuBarCreated() {
        return _menuBarCreated;
    }

    boolean isToolBarCreated() {
        return _toolbarCreated;
    }

    /**
     * Default no constructor for the applet ELJApplet
     */
    public ELJApplet() {
        // Add a focus listener so that focus can be passed on to the editor
        this.addFocusListener(this);
    }

    /**
     * Retrieve the current EditorCommandHandler
     *
     * @return the current EditorCommandHandler
     */
    protected EditorCommandHandler getEdCommand() {
        return edCommand;
    }

    /**
     * Retrieve the current panel that is being used as the background (errror) panel
     * For debugging purposes only.
     * @return the panel currently being used by the Applet
     */
    protected Container getErrorPanel() {
        return eljPanel;
    }

    /**
     * Get the PageID set on the EditorCommandHandler.
     * @return PageID set on the EditorCommandHandler
     */
    public String getPageID() {
        return sPageID;
    }

    /**
     * A failure is only printed; Swing then keeps whichever look and feel was active before.
     */
    private static void setLookAndFeel() {
        try {
            System.out.println("Initialising System Look And Feel");

            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.err.print("Error setting system LAF: ");
            e.printStackTrace();
        }
    }

    /**
     * Runs on the browser's applet thread and returns quickly, leaving the slow work to
     * forkInitThread. Under Java 1.3 only a message label is added and edCommand stays null, which
     * stop() allows for.
     */
    public void init() {
        setFocusCycleRoot(true);
        UIUtils.removeAllFocusTraversalKeys(this);
        // Java 1.3 is not supported, only a message is shown
        if (VersionUtils.isJava3()) {
            // Shows a localized message from the Languages table in place of the editor.
            JLabel label = new JLabel(Languages.getString(1272));
            getContentPane().add(label);
            return;
        }
        // Locale, debug level and output redirection are applied before the log is created, so the
        // log and the printed messages follow those settings.
        setLocaleIfNotSetAsAParameter();
        setDebugLevelFromParameter();
        setLoggerFromParameter();
        setIsButtonFromParameter();
        // From here on log is non-null for the rest of the applet's life, until cleanUp clears the
        // fields.
        log = LogFactory.getLog(ELJApplet.class);
        log.debug("Creating applet: " + getAppletName());

        if (UIUtils._setLookAndFeel) {
            setLookAndFeel();
        }

        // Button mode puts the button in the content pane; panel mode shows the progress panel
        // until the editor is ready.
        if (_isButton) {
            buttonInitialization();
        } else {
            panelInitialization();
        }

        // The handler must exist before parseBasicParams, which stores the cookie and the download
        // URLs in it.
        createEdCommand();
        parseBasicParams();
        try {
            // Loading the bean classes also creates the AppletBean; any Throwable is logged so a
            // bad class list cannot stop initialisation.
            loadUserBeanClasses();
        } catch (Throwable t) {
            log.error("Unable to load plugins specified via addJar", t);
        }

        // The rest of the initialisation runs on its own thread so init() does not hold up the
        // browser.
        forkInitThread();
    }

    /**
     * Takes the settings other steps need early: the cookie, the HTTP layer and the two download
     * locations that plugin loading reads later in parseParams.
     */
    private void parseBasicParams() {
        if (hasParameter("Cookie")) {
            edCommand.setCookie(getParameter("Cookie"), getDocumentBase());
        }
        if (hasParameter("HttpLayer")) {
            HttpManagerImpl.setHttpLayerManager(getParameter("HttpLayer"));
        }
        // The parameter is combined with the document base through URLUtils.combineURL; a
        // malformed result is logged and loading continues without that URL.
        if (hasParameter("downloadDir")) {
            try {
                edCommand.setDownloadURL(new URL(URLUtils.combineURL(String.valueOf(getDocumentBase()), getParameter("downloadDir"))));
            } catch (Throwable t) {
                log.error("Failed to calculate download directory.  " +
                        "Automatic thesaurus URL configuration may not work.", t);
            }
        }
        if (hasParameter("pluginDir")) {
            try {
                edCommand.setPluginDownloadURL(new URL(URLUtils.combineURL(String.valueOf(getDocumentBase()), getParameter("pluginDir"))));
            } catch (Throwable t) {
                log.error("Failed to calculate plugin download directory.  " +
                        "Plugin loading may not work.", t);
            }
        }
    }

    /**
     * Instantiates each class named in BeanListenerClasses, passing the shared AppletBean to its
     * one-argument ELJBean constructor. Names are separated by whitespace, so "a.B c.D" gives two
     * classes. The created objects are not kept here, and a failing class is logged without
     * stopping the rest.
     */
    private void loadUserBeanClasses() {
        String paramName = "BeanListenerClasses";
        if (hasParameter(paramName)) {
            String classes = getParameter(paramName);
            StringTokenizer st = new StringTokenizer(classes);
            final Object[] args = createArgs();
            while (st.hasMoreTokens()) {
                final String className = st.nextToken();
                try {
                    // Each class is created on the event dispatch thread, waiting for the result
                    // when called from another thread.
                    UIUtils.runOrInvokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                Class clazz = Class.forName(className);
                                Constructor constructor = clazz.getConstructor(ELJBean.class);
                                // args holds exactly one element, the AppletBean, which matches
                                // the single ELJBean parameter.
                                constructor.newInstance(args);
                            } catch (Throwable t) {
                                log.error("Failed to load bean user class: "
                                        + className, t);
                            }
                        }
                    });
                } catch (Throwable t) {
                    log.error("Failed to load bean user class: " + className, t);
                }
            }
        }
    }

    /**
     * Creates the handler only on the first call and returns the same instance afterwards.
     */
    protected EditorCommandHandler createEdCommand() {
        if (edCommand == null) {
            edCommand = new EditorCommandHandler(errReport);
        }
        return edCommand;
    }

    private void setIsButtonFromParameter() {
        // Only the exact lowercase value "true" turns on button mode; a missing parameter gives
        // false.
        _isButton = "true".equals(getParameter("showAsButton"));
    }

    /**
     * Builds the button that opens and closes the editor window in button mode.
     */
    private void buttonInitialization() {
        // CONTENT PANE
        eljPanel = new JPanel();
        String
            text,
            iconURL;
        // When the window will open as soon as loading finishes, the button starts with the hide
        // text and icon, since its first click will close the window.
        if ("true".equals(getParameter("popout"))) {
            // this applet will popout as soon as its done loading
            text = getParameter("hideButtonText");
            iconURL = getParameter("hideButtonIconURL");
        } else {
            // this applet will load as a button that can then popout
            text = getParameter("showButtonText");
            iconURL = getParameter("showButtonIconURL");
        }

        _popoutButton = new JButton(text);
        // The icon URL is resolved against the document base; a failure is printed and the button
        // keeps its text only.
        if (iconURL != null && !iconURL.equals("")) {
            try {
                _popoutButton.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Kept disabled until the content has been loaded; _showEditor or
        // showEditorAsButtonWhenFullyInitialized enables it.
        _popoutButton.setEnabled(false);
        getContentPane().add(_popoutButton);

        // Each click toggles between window and page display depending on inFrame.
        _popoutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (inFrame) {
                    edCommand.genericTextAction(TextEvent.BROWSER_MODE);
                } else {
                    edCommand.genericTextAction(TextEvent.WINDOW_MODE);
                }
            }
        });
    }

    /**
     * The progress panel becomes the content pane right away; eljPanel is built now but only
     * replaces it in showEditorAsPanelWhenFullyInitialized.
     */
    private void panelInitialization() {
        // CONTENT PANE
        waitPanel = new FunkyProgressPanel(EditorCommandHandler.getProductName());
        eljPanel = new JPanel(new BorderLayout());
        setContentPane(waitPanel);
    }

    private void setLoggerFromParameter() {
        if (getParameter("Logger") != null) {
            String logger = getParameter("Logger");
            // Only the value "file", in any case, sends output to a file; other values are
            // ignored.
            if ("file".equalsIgnoreCase(logger)) {
                PrintStream systemError = System.err;
                try {
                    // The file is created in the user's home directory with the current time in
                    // milliseconds in its name, so each run writes a new file; the stream flushes
                    // automatically.
                    PrintStream fileOutput = new PrintStream(
                            new FileOutputStream(new File(
                                    System.getProperty("user.home"),
                                    "EditLive_Log_" + System.currentTimeMillis()
                                        + ".txt")), true);
                    System.setErr(fileOutput);
                    System.setOut(fileOutput);
                    System.err.println("System out and error successfully redirected to file.");
                } catch (Throwable t) {
                    // If the file cannot be opened, System.err is reset to the stream saved
                    // beforehand so the failure can still be reported.
                    System.setErr(systemError);
                    System.err.println("Failed to set up file logging.");
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the URL-decoded setLocale parameter when it is present; otherwise the language
     * setting is left as it is.
     */
    private void setLocaleIfNotSetAsAParameter() {
        if (getParameter("setLocale") != null) {
            Languages.setLocale(URLUtils.decode(getParameter("setLocale")));
        }
    }

    private void setDebugLevelFromParameter() {
        if (getParameter("DebugLevel") != null) {
            String level = getParameter("DebugLevel");
            System.err.println("Setting debug level to " + level);
            // The registry-based setting is applied right after the parameter, and only when the
            // parameter exists.
            LoggingUtils.setDebugLevel(level);
            LoggingUtils.setDebugLevelFromRegistry();
        }
    }

    /**
     * Method exposed for development use.  Starts the initialisation on a
     * separate thread.
     */
    protected void forkInitThread() {
        // Set before the thread starts, so doInit can see it.
        _applet = this;
        _initThread = new Thread() {
            public void run() {
                doInit();
            }
        };
        _initThread.start();
    }

    /**
     * Method exposed for development use.  Performs the initialisation.
     */
    protected void doInit() {
        // Runs on the init thread: prints environment details, registers for events, refreshes the
        // component tree and then runs jbInit.
        printInitializationInformation();
        setUserAgentFromParameters();
        // The component tree is updated on the event dispatch thread so components built in init()
        // take on the look and feel chosen there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SwingUtilities.updateComponentTreeUI(getContentPane());
            }
        });
        jbInit();
    }

    private void setUserAgentFromParameters() {
        // This registration is what routes every progress and lifecycle event from the handler
        // back to raiseEvent, so it has to happen before jbInit starts sending them.
        edCommand.registerEditorListener(this);
        if (hasParameter("UserAgent")) {
            edCommand.setUserAgent(URLUtils.decode(getParameter("UserAgent")));
            System.err.println("Browser UserAgent: " + edCommand.getUserAgent());
        }
    }

    /**
     * Writes the applet class, the VM, the default charset, the locale and any integration
     * parameters to the error stream to help diagnose problems.
     */
    private void printInitializationInformation() {
        System.err.println("Starting using applet: " + this.getClass().getName());
        System.err.println("EditLive! Version: 6.7.5.27");
        System.err.println("Java VM Details: " +
            "Vendor=" + System.getProperty("java.vm.vendor") + "  " +
            "Vendor version=" + System.getProperty("java.vm.version") + "  " +
            "Java Version=" + System.getProperty("java.version"));
        System.err.println("Default charset: "
            + System.getProperty("file.encoding"));

        System.err.println("Locale: " + Locale.getDefault());
        displayParamInSystemErr("IBMBuildNo", "WCM Version: ");
        displayParamInSystemErr("IBMLorvoriaVersion", "WCM Lorvoria Integration Version: ");
        displayParamInSystemErr("IntegrationVersion", "Integration Version: ");
    }

    /**
     * Prints the description followed by the parameter's value, only when the parameter is
     * present.
     */
    private void displayParamInSystemErr(String paramName, String description) {
        if (getParameter(paramName) != null) {
            System.err.println(description + getParameter(paramName));
        }
    }

    /**
     * Parses parameters, initialises the handler from the configuration, decodes content, then
     * builds the editor on the event dispatch thread. Any failure shows the error panel and
     * returns early, so no editor is built.
     */
    protected void jbInit() {
        // all in try so that we can deal with non-existent xml files
        try {
            // Parse Parameters
            parseParams();
            // Inline configuration is preferred over a configuration URL.
            if (!sXML.equals("")) {
                // With inline configuration the total drops from 100 to 92, so the same increments
                // count for more; 46 units then show as 50% rather than 46%.
                _maxProgress -= 8;
                edCommand.initWithXML(sXML, getDocumentBase());
            } else {
                edCommand.initWithURL(sXMLURL, getDocumentBase());
            }
        } catch (Exception e) {
            System.err.println("Failed to load XML file.");
            e.printStackTrace();

            displayInitializationError();
            return;
        }

        // The checks short-circuit, so loadContent only runs when the handler is initialised and
        // not crippled.
        if (edCommand.isCrippled() || !edCommand.isInitialised() || !loadContent()) {
            displayInitializationError();
            return;
        }

        // After this point the initial content is decoded and kept in the string fields.
        incrementProgress(4, "Initial content decoded");

        // From now on componentHidden cleans up the applet and componentResized keeps the pop-up
        // window above its minimum size.
        this.addComponentListener(this);

        try {
            // The editor is built on the event dispatch thread, and this thread waits for it
            // before continuing.
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {
                    // Only the exact value "true" for setReadOnly opens the editor read-only.
                    _winEditor = new Editor(
                            "",
                            "",
                            edCommand,
                            true,
                            "true".equals(getParameter("setReadOnly")));
                    incrementProgress(1, "Editor frame initialising on background thread");
                    // Marks the editor as ready for content and, if the page has already reported
                    // loading, starts loading the content at once.
                    loadCache();
                    return null;
                }
            });
        } catch (Exception e) {
            log.error("Unable to initialise editor", e);
        }

        // The editor is added to eljPanel on the event dispatch thread; in panel mode that panel
        // is not the content pane yet.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                eljPanel.add(_winEditor);
                incrementProgress(1, "Editor added to applet panel");
                // A load-time message that did not stop loading, such as a decoding fallback, is
                // shown in a dialog while the editor still appears.
                if (!noErrorLoading()) {
                    errReport.displayError(ELJApplet.this, edCommand.getLoadtimeErrorMessage());
                }
            }
        });
    }

    /**
     * Replaces the panel's contents with a single label and shows it straight away instead of the
     * editor.
     */
    private void displayInitializationError() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String loadtimeErrorMessage = edCommand.getLoadtimeErrorMessage();
                log.error(loadtimeErrorMessage);
                eljPanel.removeAll();
                eljPanel.setLayout(new BoxLayout(eljPanel, BoxLayout.Y_AXIS));
                String errorMessage;
                // With no specific message, a generic localized message is shown instead.
                if (loadtimeErrorMessage.equals("")) {
                    errorMessage = Languages.getString(19);
                } else {
                    errorMessage = loadtimeErrorMessage;
                }
                eljPanel.add(new JLabel(errorMessage));
                showEditorWhenFullyInitialized();
            }
        });
    }

    /**
     * Sends the progress event straight to raiseEvent rather than through the handler's broadcast.
     */
    private void incrementProgress(int val, String message) {
        raiseEvent(new TextEvent(this, TextEvent.UPDATE_LOAD_PROGRESS, message, val));
    }

    /**
     * When the applet is stopped, notify the editor and clean up.
     */
    public void stop() {
        // Without the handler no event can be sent; with it, BROWSER_MODE brings the editor back
        // from the pop-up window before cleanup.
        if (edCommand != null) {
            broadcastEvent(new TextEvent(this, TextEvent.BROWSER_MODE, "", -1));
        }
        // Passing null to RepaintManager.setCurrentManager makes Swing create a new default
        // manager the next time one is requested.
        flushDoubleBuffers();
        cleanUp();
        super.stop();
    }

    private void flushDoubleBuffers() {
        // Replacing the repaint manager flushes the display's double buffers.
        RepaintManager.setCurrentManager(null);
    }

    /**
     * When the applet is destroyed, flush the display and clean up.
     */
    public void destroy() {
        // cleanUp only does its main work while loading is complete and clears that flag, so
        // calling it after stop() does nothing more than deregister again.
        flushDoubleBuffers();
        cleanUp();
        super.destroy();
    }

    /**
     * Get Applet Info
     * @return product name
     */
    public String getAppletInfo() {
        return EditorCommandHandler.getProductName();
    }

    /**
     * This method performs a custom action from a Live Connect call.
     * It is run on the Swing Dispatch Thread.
     *
     * @throws Exception
     */
    public void performCustomActionLiveConnect(final String action) throws Exception {
        // The wrapped call only posts the action with invokeLater, so this returns before the
        // action has run.
        log.debug("Live connect custom action called.");
        invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() throws Exception {
                performCustomAction(action);
                return null;
            }
        });
    }

    /**
     * Page Loaded live connect call.
     * @param cacheID to use to identify this page
     */
    public void pageLoaded(String cacheID) {
        // Only the first cache ID is accepted; later calls return without doing anything.
        synchronized (loadingSync) {
            if (_cacheID != null) {
                return;
            }
            this._cacheID = cacheID;
        }
        // Page JavaScript may call this before init() has created the log.
        if (log != null) {
            log.debug("Page loaded: " + cacheID);
        }
        // The rest runs on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Proceed to do some initialization
                pageLoadedHelper();
            }
        });
    }

    /**
     * Method exposed for development use.  Marks the page as loaded and
     * loads the content if the editor is ready for it.
     */
    protected void pageLoadedHelper() {
        // doPrivileged lets this code use the applet's own permissions when the call comes from
        // page JavaScript.
        AccessController.doPrivileged( new PrivilegedAction() {
            public Object run (){
                synchronized (loadingSync) {
                    setPageLoaded();
                    // If the editor is not ready yet, loadCache starts the content load later,
                    // when it sees the page-loaded flag.
                    if (isEditorReadyForContent()) {
                        String message = "Loading content from page load event";
                        if (log == null) {
                            System.err.println(message);
                        } else {
                            log.debug(message);
                        }
                        runCache();
                        _cacheRunning = true;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Perform custom action from a Live Connect call.
     * @param action to perform.
     */
    public void performCustomAction(final String action) {
        // Posted to the event dispatch thread; the caller does not wait for the result.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                performCustomActionHelper(action);
            }
        });
    }

    /**
     * Broadcasts the event for the custom action.
     */
    public void performCustomActionHelper(final String action) {
        // Builds a custom action event from the action string and routes it either to this
        // applet's handler or to the handler for the current editor.
        AccessController.doPrivileged( new PrivilegedAction() {
            public Object run (){
                log.trace("Perform custom action: " + action);
                // An empty action string is only logged.
                if (!action.equals("")) {
                    log.debug("Action: " + action);

                    // Inside the PrivilegedAction, this refers to the anonymous action object,
                    // which becomes the event source.
                    TextEvent evt = CustomAction.eventFor(this, action);
                    // The listed actions read or change the document as a whole and go to this
                    // applet's handler; any other action goes to the handler currently active in
                    // the action handler.
                    switch (evt.getExtraInt()) {
                        case TextEvent.CustomAction.RAISE_EVENT:
                        case TextEvent.CustomAction.GET_DOCUMENT:
                        case TextEvent.CustomAction.GET_BODY:
                        case TextEvent.CustomAction.GET_STYLES:
                        case TextEvent.CustomAction.SET_DOCUMENT:
                        case TextEvent.CustomAction.SET_BODY:
                        case TextEvent.CustomAction.GET_WORD_COUNT:
                        case TextEvent.CustomAction.GET_CHARACTER_COUNT:
                        case TextEvent.CustomAction.UPLOAD_FILES:
                        case TextEvent.CustomAction.GET_CURRENT_FILE:
                        case TextEvent.CustomAction.IS_VALID:
                        case TextEvent.CustomAction.POST_DOCUMENT:
                        case TextEvent.CustomAction.IS_DIRTY:
                        case TextEvent.CustomAction.SET_HTTP_LAYER:
                            broadcastEvent(evt);
                            break;
                        default:
                            edCommand.getActionHandler().getCurrentCommandHandler().broadcastEditorEvent(evt);
                    }
                } else {
                    log.debug("No action.");
                }
                return null;
            }
        });
    }

    /**
     * Creates the applet bean if it does not exist yet.
     */
    protected void createAppletBean() {
        // Created only on the first call; plugin loading and the bean listener classes both use
        // this single bean.
        if (_bean == null) {
            _bean = new AppletBean(edCommand, this);
        }
    }
    /**
     * This method parses the parameters.
     *
     * All parameters specified in the applet parameters in the web page
     * are parsed in this function. They are passed to the EditorCommandHandler,
     * unless they are specific to this class.
     *
     */
    protected void parseParams() {

        // Plugins are loaded first, before the configuration is read in jbInit.
        loadPlugins();
        // After URL decoding, "false" or "auto" in any case are kept, and any other value becomes
        // "true"; for example "FALSE" gives "false" and "yes" gives "true".
        if (hasParameter("setReturnBodyOnly")) {
            String sBodyOnly = "true";
            if (URLUtils.decode(getParameter("setReturnBodyOnly")).equalsIgnoreCase("false")) {
                sBodyOnly = "false";
            } else if (URLUtils.decode(getParameter("setReturnBodyOnly")).equalsIgnoreCase("auto")) {
                sBodyOnly = "auto";
            }
            edCommand.setReturnBodyOnly(sBodyOnly);
        }

        // Only a decoded value of "true", in any case, turns this on; otherwise the setting is
        // left unchanged.
        if (hasParameter("setPreserveInputStructure") && URLUtils.decode(getParameter("setPreserveInputStructure")).equalsIgnoreCase("true")) {
            edCommand.setPreserveInputStructure(true);
        }

        if (hasParameter("setXMLURL")) {
            sXMLURL = URLUtils.decode(getParameter("setXMLURL"));
            // A value without a colon is treated as relative and combined with the document base;
            // a value containing a scheme and a colon is used as given.
            if (sXMLURL.indexOf(":") < 0) {
                sXMLURL = URLUtils.combineURL(getDocumentBase().toExternalForm(), sXMLURL);
            }
        }
        if (hasParameter("setXML")) {
            sXML = URLUtils.decode(getParameter("setXML"));
        }
        if (hasParameter("PageID")) {
            sPageID = URLUtils.decode(getParameter("PageID"));
            edCommand.setPageID(sPageID);
        }
        if (hasParameter("setPreload")) {
            edCommand.setPreload(URLUtils.decode(getParameter("setPreload")));
        }
        // Empty values for this and the next two parameters are ignored rather than passed on.
        if (hasParameter("LorvoriaBaseURL")
                && !getParameter("LorvoriaBaseURL").equals("")) {
            edCommand.setDocumentBaseURL(
                    URLUtils.decode(getParameter("LorvoriaBaseURL")));
        }
        if (hasParameter("outputCharset")
                && !getParameter("outputCharset").equals("")) {
            edCommand.setOutputCharset(getParameter("outputCharset"));
        }
        if (hasParameter("commentTemplate")
                && !getParameter("commentTemplate").equals("")) {
            edCommand.setCommentTemplate(getParameter("commentTemplate"));
        }
        // The read-only setting is only logged here; jbInit applies it when it builds the editor.
        if (getParameter("setReadOnly") != null
                && !getParameter("setReadOnly").equals("")) {
            log.debug("setting ReadOnly to " + getParameter("setReadOnly"));
        }
        // The license flag is set only for the integrationType value matching this string, in any
        // case.
        if (hasParameter("integrationType")
                && "IBM".equalsIgnoreCase(getParameter("integrationType"))) {
            edCommand.setIBMLicense(true);
        }
        // to set the display direction of the rich text area
        if (hasParameter("Direction")) {
            edCommand.setDirection(getParameter("Direction"));
        }
    }

    private void loadPlugins() {
        // The three plugin parameters may each be null; they are logged and passed on unchanged.
        String pluginUrls = getParameter("PluginUrls");
        String pluginText = getParameter("PluginText");
        String pluginTextBaseUrls = getParameter("PluginTextBaseUrls");
        URL systemPluginBaseUrl = edCommand.getPluginDownloadURL();
        log.debug("Plugin URLs: " + pluginUrls);
        log.debug("Plugin text: " + pluginText);
        log.debug("Plugin text base URLs: " + pluginTextBaseUrls);
        log.debug("System Plugin base URL: " + systemPluginBaseUrl);
        // The bean must exist first, because the plugin loader is given it.
        createAppletBean();
        SystemPluginDownloader systemPluginDownloader =
                new SystemPluginDownloader(systemPluginBaseUrl, new HttpManagerImpl());
        PluginLoader pluginLoader =
                new PluginLoader(getDocumentBase(), systemPluginBaseUrl, new HttpManagerImpl(), _bean, edCommand.getThreadPool(), systemPluginDownloader);
        // System plugins from the plugin download URL load before the plugins listed by the page.
        pluginLoader.loadSystemPlugins();
        pluginLoader.loadPlugins(pluginUrls, pluginText, pluginTextBaseUrls);
        // Storing the loader on the handler makes it available to the rest of the editor.
        edCommand.setPluginLoader(pluginLoader);
    }

    private Object[] createArgs() {
        createAppletBean();
        return new Object[]{_bean};
    }

    /**
     * Check if the applet has a parameter in its properties
     * @param name the name of the parameter to check
     * @return true if the applet has the parameter, false otherwise
     */
    protected boolean hasParameter(String name) {
        // A present but empty value still counts as present; only null means the parameter is
        // missing.
        String value = getParameter(name);
        if (value != null && log != null && log.isDebugEnabled()) {
            // the cookie may hold session credentials, so its value is not logged
            String shownValue = "Cookie".equals(name) ? "(hidden)" : getParameter(name);
            log.debug("--PARAM--" + name + "=" + shownValue);
        }
        return (value != null);
    }

    private boolean loadContent() {
        // Becomes false if decoding Document or Body fails, and the method returns false early for
        // an unsupported charset; jbInit then shows the error panel.
        boolean contentLoaded = true;
        //setup initial style, and load in CharSet if it was sent
        String tmpCharSet = edCommand.getConfig().getCharset();
        if (tmpCharSet != null) {
            sCharSet = tmpCharSet;
        }
        String sNewHead = "";

        /*
         * Process the head parameter.
         */

        if (hasParameter("Head")) {
            sNewHead = getDecodedParameter("Head");
            // to be able to process it
            sNewHead = sNewHead.trim();

            // add missing <head> and </head>
            if (sNewHead.toLowerCase().indexOf("<head") != 0) {
                // After trimming, a Head value not starting with "<head" in any case is wrapped,
                // so "<title>T</title>" becomes "<head><title>T</title></head>".
                sNewHead = "<head>" + sNewHead + "</head>";
            }
        }

        /*
         * Process the document parameter.
         */
        if (hasParameter("Document")) {
            // A null result means decoding failed even without a charset.
            sDocument = getDecodedParameter("Document");

            if (sDocument == null) {
                contentLoaded = false;
            } else {
                //if document doesn't have a head tag, add in the head
                if (sDocument.toLowerCase().indexOf("<head") == -1) {
                    if (sDocument.toLowerCase().indexOf("<body") == -1) {
                        log.debug("Warning: Body not set, head cannot be set.");
                    }
                    else {
                        // With no head tag, the Head value is put just before the body tag, so
                        // "<html><body>x</body></html>" becomes "<html>" + head +
                        // "<body>x</body></html>"; without a body tag the document is left as it
                        // is.
                        sDocument = sDocument.substring(0, sDocument.toLowerCase().indexOf("<body"))
                                    + sNewHead
                                    + sDocument.substring(sDocument.toLowerCase().indexOf("<body"));
                    }
                }

                // sSource holds the text being searched for head tags and a charset.
                String sSource = sDocument;

                // if there is a head, we check for a charset, signifying that we need to decode from it.
                if (sSource.toLowerCase().indexOf("<head") > -1 && sSource.toLowerCase().indexOf("</head") > -1) {
                    //if head parameter was set, need to do string manipulation
                    if (!sNewHead.equalsIgnoreCase("")) {
                        // When the document has a head and a Head parameter was given, everything
                        // from "<head" to the end of "</head>" is replaced with the Head value.
                        sDocument = sDocument.substring(0, sSource.toLowerCase().indexOf("<head"))
                                    + sNewHead
                                    + sDocument.substring(sSource.toLowerCase().indexOf("</head>") + "</head>".length());
                        sSource = sDocument;
                    }

                    // A charset found in the head overrides any earlier one.
                    String detectedCharset = Filter.extractCharset(sSource, null);
                    if (detectedCharset != null) {
                        // Override whatever is in the Head param
                        sCharSet = detectedCharset;
                        // The document is decoded again from the raw parameter with the detected
                        // charset, and the result replaces the text built above.
                        sDocument = getDecodedParameter("Document");
                    }
                }
            }
        }

        // A body already set, for example by setBody before loading, is kept instead of the
        // parameter.
        if (sBody.equals("")) {
            sBody = getBodyParameter(sNewHead);
            if (sBody == null) {
                contentLoaded = false;
            }
        }

        // Styles are decoded with the same charset as the rest.
        if (hasParameter("Styles")) {
            sStyle = getDecodedParameter("Styles");
        }


        // An unsupported charset becomes the load-time error message and stops loading with false.
        if (sCharSet != null) {
            if (!Filter.checkCharset(sCharSet)) {
                edCommand.setLoadtimeErrorMessage(
                        Languages.getString(1186,
                                sCharSet));

                return false;
            }
        }
        return contentLoaded;
    }

    /**
     * Gets the decoded Body parameter, with the given head added if it is set.
     * @param sNewHead the head to add, may be null
     * @return the body, empty if there is no Body parameter, null if decoding failed
     */
    private String getBodyParameter(String sNewHead) {
        // Stays empty when there is no Body parameter, which loadContent treats as loaded with no
        // body.
        String body = "";
        if (hasParameter("Body")) {
            // we need also body decoding
            if (sNewHead != null && !sNewHead.equalsIgnoreCase("")) {
                // A charset in the new head takes priority when decoding the body.
                sCharSet = Filter.extractCharset(sNewHead, sCharSet);
            }

            body = getDecodedParameter("Body");

            // add head to it we have one
            if (sNewHead != null && body != null) {
                // A body without a "<body" tag, checked in lower case only, is wrapped; with head
                // "<head></head>", "x" becomes "<head></head><body>x</body>". An empty but
                // non-null head still adds the body tags, while getBody passes null and gets the
                // body unwrapped.
                if (body.indexOf("<body") >= 0) {
                    body = sNewHead + body;
                } else {
                    body = sNewHead + "<body>" + body + "</body>";
                }
            }
        }
        return body;
    }

    /**
     * Reports the decoding error and retries decoding without a charset.
     * @param e the error while decoding
     * @param paramName the parameter being decoded
     * @return the decoded value, or null if decoding failed again
     */
    private String reportErrorWhileDecoding(Exception e, String paramName) {
        // Prints the first error, then retries the decoding with no charset.
        String paramValue;System.err.println("Error while decoding document");
        e.printStackTrace();

        try {
            paramValue = URLUtils.decode(getParameter(paramName));
        } catch (Exception ex) {
            // The second trace is printed only when it differs from the first failure's text.
            if (!ex.toString().equals(e.toString())) {
                ex.printStackTrace();
            }
            paramValue = null;
        }
        return paramValue;
    }

    /**
     * Decodes the parameter using the current charset.
     * @param paramName the parameter to decode
     * @return the decoded value, or null if decoding failed
     */
    private String getDecodedParameter(String paramName) {
        String paramValue;
        // Decodes with sCharSet, which may be null.
        try {
            paramValue = URLUtils.decode(getParameter(paramName), sCharSet);
        } catch (UnsupportedEncodingException uee) {
            // The error message is set even if the retry succeeds, so jbInit still shows it in a
            // dialog after the editor loads.
            edCommand.setLoadtimeErrorMessage(Languages.getString(1186, sCharSet));
            paramValue = reportErrorWhileDecoding(uee, paramName);
        } catch (Exception e) {
            // Any other decoding failure sets a generic localized message and is retried the same
            // way.
            edCommand.setLoadtimeErrorMessage(Languages.getString(1193));
            paramValue = reportErrorWhileDecoding(e, paramName);
        }
        return paramValue;
    } // End of getDecodedParameter


    /**
     * This method asks that the source be retrieved and cached.
     *
     * This method is abstract, and must be implemented appropriately.
     */
    public abstract void storeSource();

    /**
     * This method pushes the content currently in the editor back to the
     * editors calling web page by calling AppletList.callUpload.
     *
     */
    public void processSubmit(final String pageID) {
        // The static lock keeps a submit from overlapping any other instance's document read or
        // write.
        synchronized (syncString) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    // The upload uses the page ID from the parameters through getPageID; the
                    // pageID argument is not read.
                    AppletList.callUpload(getPageID());
                    return null;
                }
            });
        }
    }

    private static Object invokeOnSwingThread(ValueReturnRunnable runnable)
            throws Exception {
        // On the event dispatch thread the work runs directly, since invokeAndWait cannot be
        // called from that thread; otherwise this waits for it and reads the result back through
        // getValue.
        if (SwingUtilities.isEventDispatchThread()) {
            return runnable.doRun();
        } else {
            SwingUtilities.invokeAndWait(runnable);
            return runnable.getValue();
        }
    }

    /**
     * Get the editor HTML.
     * Get the complete header and document in HTML format.
     *
     * @return The complete HTML output, or the initial document if loading
     * is not complete.
     * @throws Exception
     */
    public String getDocument() throws Exception {
        log.debug("Get Document (LiveConnect)");
        String result;
        // Before loading is complete, the initial document from the parameters is returned, which
        // is empty when no Document parameter was given.
        if (isLoadingComplete()) {
            result = (String) invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {
                    String sRet = "";

                    sRet = (String) AccessController.doPrivileged(
                            new PrivilegedAction() {
                                public Object run() {

                                    return getDocumentHelper();
                                }
                            });
                    return sRet;
                }
            });
        } else {
            if (log != null) {
                log.debug("getDocument called while not initialised, returning initial content");
            }
            result = sDocument;
        }
        return result;
    }

    private String getDocumentHelper() {
        // Holds the shared lock while reading the whole source from the handler.
        synchronized (syncString) {
            String sRet = "";

            sRet = (String) AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            return getEdCommand().getSourceAll();
                        }
                    });
            return sRet;
        }
    }

    /**
     * Set the editor content.
     * Set the complete header and document in HTML format.
     *
     * @param html the HTML content to be set into the editor.
     * @throws Exception
     */
    public void setDocument(final String html) throws Exception {
        // Before loading is complete the call is ignored and nothing is stored, unlike setBody.
        if (isLoadingComplete()) {
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {
                    setDocumentHelper(html);
                    return null;
                }
            });
        }
    }

    private void setDocumentHelper(final String html) {
        synchronized (syncString) {
            AccessController.doPrivileged( new PrivilegedAction() {
                public Object run (){
                    log.debug("Set Document (LiveConnect): " + html);
                    getEdCommand().setSourceAll(html);
                    return null;
                }
            });
        }
    }

    /**
     * Respond to a call for the document dirty status.
     *
     * @return true if the document is dirty, false otherwise.
     */
    public boolean isDirty() {
        boolean isDirty = false;
        // The flag travels through PrivilegedAction as a String and is turned back into a boolean;
        // this runs on the caller's thread, not the event dispatch thread.
        isDirty = Boolean.valueOf((String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return Boolean.toString(getEdCommand().isDirty());
            }
        })).booleanValue();
        log.debug("Is Dirty (LiveConnect): " + isDirty);
        return isDirty;
    }

    /**
     * Set the dirty status of the document.
     *
     * @param isDirty the new dirty status
     */
    public void setIsDirty(final boolean isDirty) {
        // Runs on the caller's thread, with the applet's permissions.
        AccessController.doPrivileged( new PrivilegedAction() {
            public Object run (){
                log.debug("Set Dirty (LiveConnect): " + isDirty);
                getEdCommand().setIsDirty(isDirty);
                return null;
            }
        });
    }

    /**
     * Get the editor body only in HTML format. If loading is not complete,
     * the initial body content is returned.
     *
     * @return The HTML body of the document. Can be an empty string if
     * the body is empty.
     * @throws Exception
     */
    public String getBody() throws Exception {
        String result;
        // Before loading is complete the Body parameter is decoded again without a head; a value
        // stored earlier by setBody is not returned here.
        if (isLoadingComplete()) {
            result = (String) invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {

                    return getBodyHelper();
                }
            });
        } else {
            if (log != null) {
                log.debug("getBody called after cleanup, returning initial content");
            }
            result = getBodyParameter(null);
        }
        return result;
    }

    private String getBodyHelper() {
        String sRet = "";

        sRet = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                log.debug("Get Body (LiveConnect)");
                // get the edited document
                String sSource = getDocumentHelper();

                log.debug("Document content : " + sSource);

                // Tag positions come from Filter.getLocation on a lower-cased copy, so tags match
                // in any case while the substring is taken from the original text.
                String sLower = sSource.toLowerCase();

                // A document without both body tags is returned whole.
                if (Filter.getLocation("<body", sLower) >= 0 &&
                        Filter.getLocation("</body", sLower) >= 0) {
                    sSource = sSource.substring(
                            sSource.indexOf(
                                    ">", Filter.getLocation("<body", sLower)) + 1, Filter.getLocation("</body>", sLower));
                    sSource = sSource.trim();
                        // A body holding only an empty paragraph with a non-breaking space, in
                        // either spelling, is reported as empty.
                        if (sSource.equalsIgnoreCase("<p>&nbsp;</p>")
                                || sSource.equalsIgnoreCase("<p>&#160;</p>")) {
                            sSource = "";
                    }
                }

                log.debug("Returning body :" + sSource);

                return sSource;
            }
        });
        return sRet;
    }

    /**
     * Get the complete style properties of all styles in the editor.
     * Returns an empty string if loading is not complete.
     */
    public String getCompleteStyles() throws Exception {
        // Always runs on the event dispatch thread, whether or not loading is complete.
        return (String) invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() throws Exception {
                return getCompleteStylesHelper();
            }
        });
    }

    private String getCompleteStylesHelper() {
        return (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {

                synchronized (loadingSync) {
                    log.debug("Get Complete Styles.  Loaded: " + isLoadingComplete());
                    // There might be a case where the editor is not fully loaded
                    // and the current styles are called
                    if (!isLoadingComplete() || edCommand == null) {
                        // Before loading completes, or after cleanUp clears the flag, the result
                        // is an empty string.
                        return "";
                    }

                    // Styles come from the stored editor's HTML document; with no stored editor
                    // the result is empty.
                    EPane ePane = edCommand.getStoredEditor();
                    if (ePane != null) {
                        return CSSUtils.getCompleteStyles(ePane.getHTMLDocument());
                    }
                    return "";
                }
            }
        });

    }

    /**
     * Uploads the images in the editor, on the swing dispatch thread.
     */
    public void uploadImages() throws Exception {
        // Ignored before loading is complete.
        if (isLoadingComplete()) {
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {
                    AccessController.doPrivileged( new PrivilegedAction() {
                        public Object run (){
                            log.debug("Uploading Images (LiveConnect)");
                            // The upload is sent as an UPLOAD_FILES custom action through the
                            // handler.
                            edCommand.broadcastEditorEvent(
                                    new TextEvent(this, TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.UPLOAD_FILES));
                            return null;
                        }
                    });
                    return null;
                }
            });
        }
    }

    /**
     * Set the editor body only in HTML format. Before the applet has loaded,
     * the body is stored as the initial content.
     *
     * @param html the complete HTML or body content to be set into the editor.
     * @throws Exception
     */
    public void setBody(final String html) throws Exception {
        // Before loading is complete, the HTML is kept as the initial content instead of going to
        // the editor.
        if (isLoadingComplete()) {
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {
                    log.debug("Set Body (LiveConnect): " + html);
                    setBodyHelper(html);
                    return null;
                }
            });
        } else {
            log.debug("Set Body (LiveConnect) before applet has loaded: " + html);
            // This value is used only when the Document parameter is empty and nothing is cached,
            // because Document and cached content take precedence in _cacheThread.
            sBody = html;
            // With a known cache ID the body also goes into SourceCache, where _cacheThread finds
            // it ahead of the parameters.
            if (_cacheID != null) {
                SourceCache.addSource(_cacheID, html);
            }
        }
    }

    void setBodyHelper(final String html) {
        synchronized (syncString) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    // The body goes to the single-argument setSource.
                    getEdCommand().setSource(html);
                    return null;
                }
            });
        }
    }

    /**
     * Get the applet's name.
     * @return the applet's name.
     */
    public String getAppletName() {
        // The NAME parameter is URL-decoded; page calls and the AppletList use this name.
        return URLUtils.decode(getParameter("NAME"));
    }

    /**
     * Let the applet handle TextEvent raised by the EditorCommandHandler
     * @param e the TextEvent raised by the EditorCommandHandler
     */
    public void raiseEvent(TextEvent e) {
        // Dispatches every event the handler broadcasts to this applet; event types not listed are
        // ignored.
        switch (e.getActionCommand()) {
            case TextEvent.WINDOW_MODE:
                handleWindowModeEvent();
                break;

            case TextEvent.BROWSER_MODE:
                handleBrowserModeEvent();
                break;

            case TextEvent.CLEAN_UP:
                handleCleanUpEvent();
                break;

            case TextEvent.UPDATE_LOAD_PROGRESS:
                // The progress increment travels as the event's extra int and the message as its
                // extra string.
                updateLoadProgress(e.getExtraInt(),e.getExtraString());
                break;

            case TextEvent.WAIT_CURSOR_ACTION:
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                break;

            case TextEvent.DEFAULT_CURSOR_ACTION:
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;

            case TextEvent.CUSTOM_ACTION:
                // Only the RAISE_EVENT kind of custom action is sent to JavaScript here; the
                // others are handled elsewhere.
                if (e.getExtraInt() == TextEvent.CustomAction.RAISE_EVENT) {
                    raiseEventToJavaScript(e);
                }
                break;

            case TextEvent.IWWCM_HYPERLINK_DIALOG:
                // These page functions are passed the field-name applet parameter as their only
                // argument.
                callIWWCMfunction("performInsertLinkIntoRTF");
                break;

            case TextEvent.IWWCM_IMAGE_DIALOG:
                callIWWCMfunction("lorvoria_performInsertImgIntoRTF");
                break;

            case TextEvent.QUICKR_IMAGE_DIALOG:
                callIWWCMfunction("performInsertImgIntoRTF");
                break;

            case TextEvent.QUICKR_HYPERLINK_DIALOG:
                callIWWCMfunction("performInsertLinkIntoRTFWithoutLinkPickerURL");
                break;

            case TextEvent.QUICKR_REMOTE_DOCUMENT_PICKER:
                callIWWCMfunction("doDocumentPickerRemote");
                break;


            case TextEvent.QUICKR_LOCAL_DOCUMENT_PICKER:
                callIWWCMfunction("doDocumentPickerLocal");
                break;

            case TextEvent.IWWCM_DOMINO_IMAGE:
                // These page functions are passed the applet's name as their only argument.
                callIWWCMDominoFunction("InsertNotesImage");
                break;

            case TextEvent.IWWCM_DOMINO_HYPERLINK:
                callIWWCMDominoFunction("InsertNotesHyperlink");
                break;

            case TextEvent.IWWCM_DOMINO_FILE:
                callIWWCMDominoFunction("InsertNotesFile");
                break;

            case TextEvent.QUICKR_EXTERNAL_HYPERLINK_DIALOG:
                callIWWCMfunction("performInsertExternaLinkIntoRTFWithoutLinkPickerURL");
                break;

            case TextEvent.CALL_JAVASCRIPT:{
                // The event's extra object must be a JSFunctionCall for this cast to succeed.
                JSFunctionCall function = (JSFunctionCall) e.getExtraObject();
                invokeJavaScriptWithFunction(function);
                
            }
                break;
            case TextEvent.TRANSFER_FOCUS:
                // Maps a known extra object to its direction string; an unknown one is sent as its
                // own string form.
                String direction = (String) TRANSFER_FOCUS_DIRECTION.get(e.getExtraObject());
                if (direction == null) {
                    direction = e.getExtraObject().toString();
                }
                // The page's focus manager receives the applet name and the direction.
                String[] args = {getAppletName(), direction};
                invokeJavaScriptWithNewInvoker("EditLiveJava.FocusManager.transferFocus", args);
                break;
            case TextEvent.EDITOR_INITIALIZED:
                log.debug("Editor initialisation complete");
                // Either replaces the UI with an error or sets the background colours, depending
                // on whether the editor pane failed.
                handleEditorInitialised();
                break;

            case TextEvent.LOADING_COMPLETE:
                handleLoadingComplete();
                break;

            case TextEvent.TOOLBAR_CREATED:
                // The editor is shown only after both the toolbar and the menu bar have been
                // created, in either order; each case checks the other's flag.
                _toolbarCreated = true;
                if (_menuBarCreated) {
                    showEditorWhenFullyInitialized();
                }
                break;

            case TextEvent.MENUBAR_CREATED:
                // The menu bar goes to the pop-up window when it is showing, otherwise to the
                // applet in panel mode; a button-mode applet gets no menu bar.
                if (popUpFrame != null && popUpFrame.isVisible()) {
                    popUpFrame.setJMenuBar(eMenuBar);
                } else if (!_isButton) {
                    setJMenuBar(eMenuBar);
                }
                // A menu bar that arrives after loading has completed needs a new layout pass to
                // appear.
                if (_loadingComplete) {
                    revalidateLater();
                }
                // Set after the menu bar is attached so the editor is not shown without it.
                _menuBarCreated = true;

                if (_toolbarCreated) {
                    showEditorWhenFullyInitialized();
                }
                break;

            case TextEvent.LINK_CLICKED:
                handleLinkClicked(e);
                break;

            case TextEvent.LOG_CURRENT_STATE:
                logCurrentState();
                break;

            default:
                break;
        }
    }

    /**
    * Method exposed for development use.  Calls the named JavaScript
    * function with the given arguments.
    */
    public void callJavaScript(String value, Collection args) {

      // Every element of the collection must be a String, or toArray throws ArrayStoreException.
      String [] argumentsArray = (String[]) args.toArray(new String[args.size()]);

      invokeJavaScriptWithNewInvoker(value, argumentsArray);
    }
  
    /**
    * Method exposed for development use.
    */
    protected void invokeJavaScriptWithNewInvoker(String value, String[] args) {
      JSFunctionCall function = new JSFunctionCall(value, args);

      invokeJavaScriptWithFunction(function);
    }

    /**
    * Method exposed for development use.
    */
    protected void invokeJavaScriptWithFunction(JSFunctionCall function) {
      // A new invoker is made for every call, wrapping the current window object.
      createJSInvoker().invokeFunction(function, edCommand);
    }

    /**
    * Method exposed for development use.
    */
    protected JSInvoker createJSInvoker() {
      // Wraps the window object returned by getJSObject.
      return new JSInvoker(getJSObject());
    }

    private void revalidateLater() {
        // Invalidates and then validates on the event dispatch thread, so the layout is worked out
        // again after components are swapped.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                invalidate();
                validate();
            }

        });
    }

    private void logCurrentState() {
        // Logs the same environment details as printInitializationInformation, at debug level, on
        // request.
        log.debug("Using applet: " + this.getClass().getName());
        log.debug("EditLive! Version: 6.7.5.27");
        log.debug("Java VM Details: " +
            "Vendor=" + System.getProperty("java.vm.vendor") + "  " +
            "Vendor version=" + System.getProperty("java.vm.version") + "  " +
            "Java Version=" + System.getProperty("java.version"));
        log.debug("Default charset: "
            + System.getProperty("file.encoding"));

        log.debug("Locale: " + Locale.getDefault());
    }

    /******************************************************/
    /* JavaScript Callback Methods                        */
    /******************************************************/

    private void raiseEventToJavaScript(TextEvent e) {
        String value = e.getExtraString();

        /*
         * The extra string holds the name of the JavaScript function, with
         * the arguments appended, each preceded by "##ephoxdelim##".
         * Anything after a ":" in the remaining name is dropped.
         */

        Collection args = new ArrayList();

        // Arguments are taken off from the end with lastIndexOf, so they are collected last first;
        // with D as the delimiter, "fn:x" D "a" D "b" gives the arguments "b", "a" and the name
        // "fn".
        while (value.indexOf("##ephoxdelim##") > -1) {
            String temp = value.substring(value.lastIndexOf("##ephoxdelim##") + "##ephoxdelim##".length());
            args.add(temp);
            value = value.substring(0, value.lastIndexOf("##ephoxdelim##"));
        }

        // A colon at the first position is not removed, as the test is for an index greater than
        // zero.
        if (value.indexOf(":") > 0) {
            value = value.substring(0, value.indexOf(":"));
        }

        callJavaScript(value, args);

        // Marks the event handled after the function has been called.
        e.setHandled(true);
    }

    void callIWWCMDominoFunction(final String functionName) {
        // Passes the applet's name as the only argument.
        invokeJavaScriptWithNewInvoker(functionName, new String[] {getAppletName()});
    }

    private void callIWWCMfunction(final String functionName) {
        // Passes the field-name applet parameter, which may be null, as the only argument.
        invokeJavaScriptWithNewInvoker(functionName, new String[] {getParameter("IBMFieldName")});
    }

    private void handleLinkClicked(TextEvent e) {
        try {
            // The link is resolved against the handler's document base URL.
            URL url = new URL(URLUtils.combineURL(getEdCommand().getDocumentBaseURL().toString(), e.getExtraString()));
            // The link opens in a new browser window; a malformed URL or other failure is only
            // logged.
            getAppletContext().showDocument(url, "_blank");
        } catch (Exception ex) {
            log.error("Failed to open URL.", ex);
        }
    }

    private void handleLoadingComplete() {
        log.debug("Applet load complete.");

        // The complete flag is set before anything else runs, so the getters and setters start
        // using the editor.
        synchronized (loadingSync) {
            loadingComplete();
        }

        final Runnable registerApplet = new Runnable() {
            public void run() {
                AppletList.register(ELJApplet.this);
                log.debug("ELJApplet registered with AppletList");
            }
        };

        if (edCommand != null) {
            // A preload value names a JavaScript call that is sent on a pooled thread as a
            // RAISE_EVENT custom action, which comes back through raiseEvent to
            // raiseEventToJavaScript.
            if (edCommand.getPreload() != null) {
                log.debug("Executing onInitComplete JavaScript method");
                Runnable preload = new Runnable() {
                    public void run() {
                        edCommand.broadcastEditorEvent(

                                new TextEvent(this,
                                        TextEvent.CUSTOM_ACTION,
                                        edCommand.getPreload(),
                                        TextEvent.CustomAction.RAISE_EVENT));
                    }
                };
                WorkerThread thread = edCommand.getThreadPool().borrowObject();
                thread.setTask(preload);
            }
            // The user name is passed on to the editor through a SET_USERNAME event.
            if (hasParameter("setUsername")) {
                edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.SET_USERNAME, getParameter("setUsername"), -1));
            }
            // Registration with AppletList runs on a pooled worker thread.
            WorkerThread thread = edCommand.getThreadPool().borrowObject();
            thread.setTask(registerApplet);
        } else {
            log.debug("Potentially fatal error loading the editor, attempting to " +
                    "recover by registering with AppletList anyway");
            // Without a handler there is no thread pool, so registration runs on the current
            // thread.
            registerApplet.run();
        }
    }

    private void handleEditorInitialised() {
        // If creating the editor pane threw, the whole content pane and menu bar are replaced by a
        // message holding the exception text.
        if (_winEditor != null && _winEditor.getEpaneException() != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getContentPane().removeAll();
                    getContentPane().setLayout(new GridLayout(1, 1));
                    getContentPane().add(
                            new JLabel(
                                    Languages.getString(1100,
                                            _winEditor.getEpaneException().getMessage())));
                    setJMenuBar(null);
                    revalidateLater();
                    repaint();
                }
            });
            return;
        }
        // Otherwise the applet's background colour is copied to every component other than the
        // editor panes.
        updateBackgroundColor();
    }

    void  loadCache() {
        synchronized (loadingSync) {
            // Runs under the shared lock, so it cannot interleave with pageLoadedHelper.
            setEditorReadyForContent();
            // The page has already reported loading, so content can load now.
            if (isPageLoaded()) {
                incrementProgress(1, "Attempting to loading content from cache because page is loaded.");
                runCache();
                _cacheRunning = true;
            } else if (hasParameter("pageLoaded")
                    && !getParameter("pageLoaded").equals("")) {
                // A non-empty pageLoaded parameter loads content without waiting for the page's
                // call.
                incrementProgress(1, "loading content from loading complete because live connect is not supported.");
                runCache();
                _cacheRunning = true;

            } else if (EditorCommandHandler.IS_OPERA || EditorCommandHandler.IS_NETSCAPE || EditorCommandHandler.IS_SAFARI) {
                incrementProgress(1, "Cached Javascript detected, manually"
                        + " triggering Page Load event");
                // For the flagged browsers the page function is asked to send the page-loaded
                // call, which ends in pageLoaded and then pageLoadedHelper.
                callJavaScript("EditLiveCommonStatic_SendPageLoaded",
                    Collections.singletonList(getAppletName()));
            } else { 
                // Otherwise loading waits for pageLoaded to be called.
                incrementProgress(1, "Editor initialisation complete.  Waiting for page to load");
            }
        }
    }

    private void setEditorReadyForContent() {
        _editorInitialized = true;
    }

    boolean isEditorReadyForContent() {
        return _editorInitialized;
    }

    void runCache() {
        // Only the exact value "true" of this configuration item loads content on the event
        // dispatch thread; otherwise a pooled worker thread is used.
        if ("true".equals(getEdCommand().getConfig().getItem(
                "wysiwygEditor.loadContentOnSwingThread"))) {
            SwingUtilities.invokeLater(_cacheThread);
        } else {
            WorkerThread thread = getEdCommand().getThreadPool().borrowObject();
            thread.setTask(_cacheThread);
        }
    }

    private void updateBackgroundColor() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event dispatch thread, starting from the content pane.
                setColor(getContentPane(), getBackground());
            }
        });
    }

    /**
     * Used for recursively setting the colour of components in the applet that
     * are NOT JEditorPanes.
     * @param parent container that the colour is being set into
     * @param col colour to set the container to
     */
    final void setColor(Container parent, Color col) {
        // Works depth first through every child of the container.
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            // A JEditorPane keeps its colour, and nothing inside it is visited, because the
            // recursion is inside this check.
            if (!(c instanceof JEditorPane)) {
                c.setBackground(col);
                if (c instanceof Container) {
                    setColor((Container) c, col);
                }
            }
        }
    }

    private void handleCleanUpEvent() {
        // Runs only while loading is complete; cleanUp clears that flag before it broadcasts its
        // own CLEAN_UP event, so that event does nothing when it comes back here.
        if (isLoadingComplete()) {
            log.debug("Cleaning up");

            cleanUp();
        }
    }

    private void updateLoadProgress(int progressIncrement, String message) {
        // With no progress panel, in button mode or once the editor is shown, updates are dropped.
        if (waitPanel != null) {
            _message = message;
            _currProgress += progressIncrement;
            // Capped at 99 the same way as in _updateProgressRunnable.
            int percent = (int) Math.min(99, _currProgress / (double) _maxProgress * 100);
            if (log.isDebugEnabled() && message.length() > 0) {
                log.debug("Load progress: " + percent
                        + "% " + message);
            }
            // A repaint is queued only after more than 5 units since the last one; six increments
            // of 1 repaint once, at 6.
            if (_currProgress - _lastDisplayed > 5) {
                _lastDisplayed = _currProgress;
                UIUtils.runOrInvokeLater(_updateProgressRunnable);
            }
        }
    }

    private void handleBrowserModeEvent() {
        // Only acts while the editor is in the pop-up window.
        if (inFrame) {
            if (_isButton) {
                setButtonBrowserMode();
            } else {
                setNormalBrowserMode();
            }
        }
    }

    private void setButtonBrowserMode() {
        String buttonText = getParameter("showButtonText");
        String iconURL = getParameter("showButtonIconURL");
        setPopoutButtonState(buttonText, iconURL);

        // The frame is only hidden, so the next switch to window mode shows it again.
        this.popUpFrame.setVisible(false);
        inFrame = false;
    }

    private void setNormalBrowserMode() {

        // The menu bar is put back on the applet before the frame is disposed.
        this.setJMenuBar(eMenuBar);
        this.popUpFrame.dispose();

        this.getContentPane().remove(_popoutButton);
        this.repaint();
        this.validate();
        this.getContentPane().repaint();

        // The editor is given the applet's size before being added back.
        _winEditor.setPreferredSize(this.getSize());

        this.getContentPane().add(_winEditor, BorderLayout.CENTER);
        // The focus listener removed in window mode is added back.
        this.addFocusListener(this);

        this.repaint();
        this.validate();
        this.getContentPane().repaint();

        inFrame = false;
        popUpFrame = null;

        // Focus goes back into the editor pane.
        _winEditor.setFocusToEPane();
    }

    private void handleWindowModeEvent() {
        // Does nothing if the editor is already in the window.
        if (!inFrame) {
            if (_isButton) {
                String buttonText = getParameter("hideButtonText");
                String iconURL = getParameter("hideButtonIconURL");
                setPopoutButtonState(buttonText, iconURL);
                // In button mode an existing frame is shown again instead of building a new one.
                if (popUpFrame != null) {
                     popUpFrame.setVisible(true);
                     inFrame = true;
                     _winEditor.setFocusToEPane();
                     return;
                }
            }
            else {
                // In panel mode an empty menu bar replaces the editor's menu bar, which moves to
                // the window.
                this.setJMenuBar(new JMenuBar());
                _popoutButton = new JButton(Languages.getString(212));
                _popoutButton.setToolTipText(Languages.getString(213,
                        EditorCommandHandler.getProductName()));
                _popoutButton.setActionCommand("restoreAction");
                _popoutButton.addActionListener(this);

                // The editor leaves the applet, since it can only have one parent and goes into
                // the window.
                this.getContentPane().remove(_winEditor);

                this.repaint();
                this.validate();
                this.getContentPane().repaint();

                this.getContentPane().add(_popoutButton, BorderLayout.CENTER);
                this.repaint();
                this.validate();
                // The restore button is fixed at 250 by 30 pixels.
                _popoutButton.setSize(new Dimension(250, 30));
                _popoutButton.setPreferredSize(new Dimension(250, 30));
                _popoutButton.setMaximumSize(new Dimension(250, 30));
                this.getContentPane().repaint();

                // Removed so focus changes on the applet no longer pull focus into the editor
                // while it is in the window.
                this.removeFocusListener(this);
            }

            String windowTitle = EditorCommandHandler.getProductName();
            log.debug(edCommand.getLicense());
            if (edCommand.getLicense() != null&&edCommand.getLicense().isWatermarkLicense()) {
                windowTitle += " - DEMO ONLY";
            }
            // The frame is created with the editor and the product name as its title.
            this.popUpFrame = new PopupFrame(_winEditor, EditorCommandHandler.getProductName());
            // Closing the window does not dispose it; windowClosing sends BROWSER_MODE, which
            // moves the editor back first.
            this.popUpFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            this.popUpFrame.setJMenuBar(eMenuBar);
            this.popUpFrame.addWindowListener(this);
            this.popUpFrame.setSize(new Dimension(800, 600));


            try {
                //try to use this users preferred window size
                AbstractRegistry registry = EditorCommandHandler.getRegistry();
                // The preferred size is stored per operating-system user as "width,height", so
                // "1024,768" gives a 1024 by 768 window; a value that does not parse is logged and
                // the 800 by 600 default stays.
                String val = registry.getProperty("windowSize." + System.getProperty("user.name"));
                if (val != null && val.indexOf(",") >= 0) {
                    String width = val.substring(0, val.indexOf(","));
                    String height = val.substring(val.indexOf(",") + 1);
                    popUpFrame.setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
                }

                //maximize if the user last had the window maximized
                val = registry.getProperty("windowMaximized." + System.getProperty("user.name"));
                // A stored "true", in any case, opens the window maximized.
                if (val != null && val.equalsIgnoreCase("true")) {
                    popUpFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                }
            }
            catch (Exception ex) {
                log.debug("Failed to use users preferred window size.", ex);
            }

            // The window becomes visible before the resize listener is added.
            this.popUpFrame.setVisible(true);

            // Each resize of the window saves the size and the maximized state for the next time
            // the window is opened.
            this.popUpFrame.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    Dimension dim = popUpFrame.getSize();

                    //update the users preferred size
                    try {
                        AbstractRegistry registry = EditorCommandHandler.getRegistry();
                        // The size is saved only while the window is not maximized, so the
                        // maximized size never replaces the normal one.
                        boolean maximized = (popUpFrame.getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0;
                        if (!maximized) {
                            registry.addProperty("windowSize." + System.getProperty("user.name"),
                                    dim.width + "," + dim.height);
                        }
                        registry.addProperty("windowMaximized." + System.getProperty("user.name"), String.valueOf(maximized));
                    }
                    catch (Exception ex) {
                        log.debug("Failed to save users frame size preference.", ex);
                    }
                }
            });


            // Set after the window is showing, so the next BROWSER_MODE moves the editor back.
            inFrame = true;
            _winEditor.setFocusToEPane();

        }
    }


    private void setPopoutButtonState(String buttonText, String iconURL) {
        this._popoutButton.setText(buttonText);
        // With no icon URL, or when the icon fails to load, the icon is removed and only the text
        // shows.
        if (iconURL != null && !iconURL.equals("")) {
            try {
                this._popoutButton.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
            } catch (Exception ex) {
                ex.printStackTrace();
                this._popoutButton.setIcon(null);
            }
        } else {
            this._popoutButton.setIcon(null);
        }
    }

    private boolean isPageLoaded() {
        // These accessors take the shared lock, which Java allows the same thread to take again
        // while already holding it.
        synchronized (loadingSync) {
            return _pageLoaded;
        }
    }

    private void loadingComplete() {
        synchronized (loadingSync) {
            this._loadingComplete = true;
        }
    }

    public boolean isLoadingComplete() {
        synchronized (loadingSync) {
            return _loadingComplete;
        }
    }

    private void setPageLoaded() {
        synchronized (loadingSync) {
            _pageLoaded = true;
        }
    }

    /********************************************************/
    /* Implementation code for WindowListener               */
    /********************************************************/

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window goes through the handler's BROWSER_MODE action so the editor moves
        // back to the page.
        edCommand.genericTextAction(TextEvent.BROWSER_MODE);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /******************************************************/
    /* Implementation code for ActionListener             */
    /******************************************************/

    public void actionPerformed(ActionEvent e) {
        // Only the restore button uses this action command.
        if (e.getActionCommand().equals("restoreAction")) {
            edCommand.genericTextAction(TextEvent.BROWSER_MODE);
        }
    }

    /******************************************************/
    /* Implementation code for the ComponentListener      */
    /******************************************************/

    public void componentShown(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
        // This listener is on the applet, so the check runs when the applet resizes and applies to
        // the pop-up window.
        if (popUpFrame != null) {
            Dimension sizeDim = popUpFrame.getSize();
            // If either side is below the minimum, both are reset, so a 700 by 400 window becomes
            // 625 by 425.
            if (sizeDim.height < 425 || sizeDim.width < 625) {
                popUpFrame.setSize(new Dimension(625, 425));
            }
        }
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
        // Hiding the applet cleans it up.
        cleanUp();
    }

    /********************************************************/
    /* Implementation code for the FocusListener            */
    /********************************************************/

    public void focusGained(FocusEvent focusEvent) {
        // The event itself is not read, so focus() can pass null; focusing waits for the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (_winEditor != null) {
                    _winEditor.setFocusToEPane();
                }
                repaint();
            }
        });
    }

    /**
     * Creates a fake focus gained event.
     * Method exposed for development use.
     */
    public void focus() {
        // Sends a null event; focusGained only needs its side effects.
        focusGained(null);
    }

    public void focusLost(FocusEvent focusEvent) {
    }

    protected String getSPageID() {
        return sPageID;
    }

    public String getSXML() {
        return sXML;
    }

    public String getSXMLURL() {
        return sXMLURL;
    }

    /**
     * Deregisters the applet and, if loading is complete, caches the source
     * and releases the editor.
     */
    public void cleanUp() {
        synchronized (loadingSync) {
            // The applet is deregistered on every call, even when nothing else is done.
            AppletList.deregister(this);
            // The full cleanup runs only once per load, when loading is complete and the handler
            // is initialised.
            if (isLoadingComplete() && edCommand != null && edCommand.isInitialised()) {

                // The flag is cleared first, so a nested or repeated call, including the echoed
                // CLEAN_UP event, skips this part.
                this._loadingComplete = false;

                log.debug("Cleaning up");

                // The source is cached before the fields are cleared, while the editor still
                // exists.
                cacheSource();

                // A local reference keeps the handler for the broadcast, because nullOutVariables
                // runs a reflective cleanup of this object's fields.
                EditorCommandHandler storedEdCommand = edCommand;
                nullOutVariables();

                // Other listeners of the handler are told about the cleanup last.
                storedEdCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CLEAN_UP, "", 0));
            }
        }
    }

    protected void cacheSource() {
        try {
            // Without an ID from the page, the ID is the page ID followed by the applet name, so
            // "p1" and "ed1" give "p1ed1".
            if (_cacheID == null || _cacheID.length() == 0) {
                _cacheID = sPageID + getAppletName();
            }
            // The source is cached only when this runs on the event dispatch thread; from any
            // other thread nothing is cached.
            if (SwingUtilities.isEventDispatchThread()) {
                String sSource = edCommand.getSourceFromStoredEditor(false);
                log.debug("caching source length " + sSource.length());
                SourceCache.addSource(_cacheID, sSource);
            }
        } catch (Exception e) {
            log.debug("Exception while caching source:", e);
        }
    }

    private void nullOutVariables() {
        // Swaps in an empty menu bar and removes every component before the fields are cleared.
        this.setJMenuBar(new JMenuBar());
        this.getContentPane().removeAll();
        this.removeAll();
        try {
            // A failure in the reflective cleanup is logged and does not stop the frame from being
            // disposed.
            new ReflectionUtils().cleanupClassVariables(this);
        } catch (Exception e) {
            log.error("Unable to clean up applet, memory may be leaked", e);
        }

        // Any pop-up window is disposed and forgotten.
        if (popUpFrame != null) {
            popUpFrame.dispose();
            popUpFrame = null;
        }
    }

    /**
     * Gets the current JSObject used to execute JavaScript commands from Java.
     *
     * @return the JSObject
     */
    public Object getJSObject() {
        // Asks JSObjectUtils for the window object of the page holding this applet.
        return JSObjectUtils.getWindow(this);
    }

    public String getSelectedText() throws Exception {
        String result;
        // Returns an empty string before loading is complete.
        if (isLoadingComplete()) {
            result = (String) invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() throws Exception {
                    return getSelectedTextHelper();
                }
            });
        } else {
            result = "";
        }
        return result;
    }

    private String getSelectedTextHelper() {
        String sRet = "";
        sRet = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return EventUtils.getSelectedText(edCommand);
            }
        });
        return sRet;
    }

    private void showEditorWhenFullyInitialized() {
        if (_isButton) {
            showEditorAsButtonWhenFullyInitialized();
        } else {
            showEditorAsPanelWhenFullyInitialized();
        }
    }

    private void showEditorAsPanelWhenFullyInitialized() {
        // Clearing the progress panel first stops later progress repaints.
        waitPanel = null;
        try {
            // A failure while swapping in the editor panel is printed and does not stop the layout
            // pass.
            this.setContentPane(eljPanel);
        } catch (Throwable t) {
            System.err.println("Error displaying content.");
            t.printStackTrace();
        }
        revalidateLater();

        // Only "true", in any case, focuses the editor once it is shown.
        if (hasParameter("focusOnLoad") && "true".equalsIgnoreCase(getParameter("focusOnLoad"))) {
            log.debug("Focusing applet.");
            focus();
        }
    }

    private void showEditorAsButtonWhenFullyInitialized() {
        this._popoutButton.setEnabled(true);
        // Only the exact lowercase "true" for popout opens the window at once.
        if ( "true".equals(getParameter("popout") )) {
            edCommand.genericTextAction(TextEvent.WINDOW_MODE);
        }
    }

    public void clearUndos() throws Exception {
        invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() throws Exception {
                // Uses the bean without checking whether loading is complete.
                _bean.clearUndos();
                return null;
            }
        });
    }

    public String getHyperlinkAtCursor() throws Exception {
        return (String) invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() throws Exception {
                // Reads the link from the bean on the event dispatch thread.
                return _bean.getHyperlinkAtCursor();
            }
        });
    }

    void broadcastEvent(TextEvent evt) {
        // Sends the event to every listener of this applet's handler.
        edCommand.broadcastEditorEvent(evt);
    }

    protected String getAppletNameWithoutELJ() {
        String sTempName = this.getAppletName();
        // Removes a trailing "_elj", four characters long, so "editor1_elj" becomes "editor1";
        // other names are returned unchanged.
        if (this.getAppletName().endsWith("_elj")) {
            // Remove the _elj from the end of the applet name
            sTempName = this.getAppletName().substring(0,
                                this.getAppletName().length() - 4);
        }
        return sTempName;
    }
    /**
     * Accessor for the source stored in the edCommand, internal to this applet.
     * This will return the source, based on the return body only setting.
     * @return a string of source stored in the command handler
     */
    protected String getSourceAccordingToReturnBodyOnlySetting() {
        // Starts from the whole source and keeps only the body when the settings call for it.
        String sSource = getEdCommand().getSourceAll();
        String returnBodyOnly = getEdCommand().getReturnBodyOnly();

        // "true" must match exactly, while "auto" matches in any case and returns the body only
        // when the handler reports no head included.
        boolean settingsSayToReturnBodyOnly = returnBodyOnly.equals("true")
                || (returnBodyOnly.equalsIgnoreCase("auto") && !getEdCommand().isHeadIncluded());

        // A source missing either body tag is returned whole, whatever the setting.
        if (settingsSayToReturnBodyOnly &&
                sSource.toLowerCase().indexOf("<body") >= 0 &&
                sSource.toLowerCase().indexOf("</body") >= 0 ) {

            // Cuts from the body tag, then past its closing bracket, then up to "</body", so
            // "<html><BODY dir=x> <p>a</p> </body></html>" gives "<p>a</p>" after trimming.
            sSource = sSource.substring(sSource.toLowerCase().indexOf("<body"));
            sSource = sSource.substring(sSource.toLowerCase().indexOf(">") + 1);
            sSource = sSource.substring(0, sSource.toLowerCase().indexOf("</body"));
            sSource = sSource.trim();

            // if an empty body was returned, return nothing.
                if (sSource.equalsIgnoreCase("<p>&nbsp;</p>")
                        || sSource.equalsIgnoreCase("<p>&#160;</p>")) {
                    // A body holding only an empty paragraph with a non-breaking space, in either
                    // spelling, is returned as an empty string.
                    sSource = "";
            }
        }
        return sSource;
    }
}
