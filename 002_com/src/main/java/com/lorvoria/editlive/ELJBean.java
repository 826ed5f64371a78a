package com.lorvoria.editlive;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.JSFunctionCall;
import com.lorvoria.editlive.applets.JSInvokerFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.plugins.SystemPluginDownloader;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;
import com.lorvoria.editlive.java2.editor.upload.Uploader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.LoggingUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;

/** Main JavaBeans panel for holding all high level elements */
public class ELJBean extends JPanel {

    //logging
    static Log log = LogFactory.getLog(ELJBean.class);
	
	//initial values for body and styles, used in init()
    String body = "";
	String styles = "";
	
	//URL of configuration file
	String configurationURL = "";
	
	String document = "";
    
	File configurationFile = null;
	//height of window
	int height;
    //width of window
    int width;
	/**
	 * Both are always zero, so the size requested by callers is used unchanged.
	 */
	static final int lessWidth = 0;
    static final int lessHeight = 0;
	
	//text of document configuration XML
	String configurationText = "";
	
	//DOM of document configuration
	Document configurationDOM = null;
	
	EditorCommandHandler _edCommand;
	
	EMenuBar _menuBar;	
	Editor _editor;
    
	boolean _inited = false;
	//has the code-supplied default config XML been loaded
	boolean calledDefault = false;
	
    boolean _menuEmbedded = true;
    boolean _toolbarEmbedded = true;
    
	
    BeanFocusListener _focusListener;

    // Whether jbInit is allowed to run; set by init()
    boolean allowJBInit = true;
	
    private boolean _readOnly = false;
    private URL _pluginBaseURL;

    private JSInvokerFactory _jsInvokerFactory = new JSInvokerFactory();


	
    /** Sets the default log levels unless a level has already been set. */
	private static void setDefaultLogLevels() {
        if(!LoggingUtils.isLogLevelSet()) {
            LoggingUtils.setDebugLevel("error");
            LoggingUtils.setDebugLevelFromRegistry();
        }
    }
    
    private static void logCurrentState() {
        if(log.isDebugEnabled()) {
            log.debug("ELJ Bean Version: " + getVersion());
            log.debug("Java VM Details: " +
                      "Vendor=" + System.getProperty("java.vm.vendor") +
                      "  Vendor version=" + System.getProperty("java.vm.version") +
                      "  Java Version=" + System.getProperty("java.version"));
            log.debug("Default charset: " +
                      System.getProperty("file.encoding"));
            log.debug("Locale: " +
                      Languages.getLocale());
        }
    }
    
    /**
     * Specifies where settings and logs will be stored.
     */
    public static void setSettingsDirectory(File settingsDirectory) {
        // Stored as an absolute path, so a relative directory is resolved against the current
        // working directory at call time.
        System.setProperty("com.lorvoria.editlive.settings.dir", settingsDirectory.getAbsolutePath());
    }
    
    /**
     * Turns on debug logging and logs the current state.
     */
    public static void enableDebugLogging() {
        LoggingUtils.enableDebugging();
        logCurrentState();
    }
        
	/** Default configuration constructor for ELJBean */
    public ELJBean() {
        this(true);
    }
	
	/** Constructor using an existing command handler */
	ELJBean(boolean init, EditorCommandHandler edCommand){
		this(init, null, null, 800, 600, null, edCommand);
	}
	
	/** Default constructor for ELJBean */
	public ELJBean(boolean init) {
		this(init, null, null, 800, 600, null, null);
	}
	
	/** Constructor including configuration using URL */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, URL xmlURL){
	    this(true, sHTML, sStyles, iWidth, iHeight, xmlURL, null);
	}
	
	/** Constructor including configuration using URL */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, URL xmlURL, boolean b) {
        this(b, sHTML, sStyles, iWidth, iHeight, xmlURL, null);
	}
	
	/** Constructor including configuration using text */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, String sXML) {
	    this(true, sHTML, sStyles, iWidth, iHeight, sXML, null);
	}
	
	/** Constructor including configuration using text. You can initialize the bean,
	 * or defer the init call. */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, String sXML, boolean b) {
	    this(b, sHTML, sStyles, iWidth, iHeight, sXML, null);
	}
	
	/** Constructor including configuration using file */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, File fXML) {
	    this(true, sHTML, sStyles, iWidth, iHeight, fXML, null);
	}
	
	/** Constructor including configuration using file */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, File fXML, boolean b) {
	    this(b, sHTML, sStyles, iWidth, iHeight, fXML, null);
	}
    
	/** Constructor including configuration using DOM */
	public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, Document dXML, boolean b) {
	    this(b, sHTML, sStyles, iWidth, iHeight, dXML, null);
	}
    
	
	/** Constructor including all configuration details and ed command */
	private ELJBean(boolean init, String sHTML, String sStyles, int iWidth, int iHeight, Object config, EditorCommandHandler edCommand) {
		//store initial values
		_edCommand = edCommand;
		setDefaultLogLevels();
        logCurrentState();

        // If we're running within the stub
        if (UIUtils._testingMode) {
            return;
        }
		
		//determine method of configuration
		if (config instanceof String) {
            configurationText = (String)config;
        }
        else if (config instanceof URL)
			configurationURL = ((URL)config).toExternalForm();
		else if (config instanceof File)
			configurationFile = (File)config;
		else if (config instanceof Document)
			configurationDOM = (Document)config;
			
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		// Input without a "<body" tag, matched case-insensitively, is treated as a body fragment;
		// anything containing one is kept as the full document. For example "<p>hi</p>" goes to
		// body and "<html><BODY>..." goes to document.
		if (sHTML != null){
			if (sHTML.toLowerCase().indexOf("<body")==-1)
				body = sHTML;
			else
				document = sHTML;
		}//end if 
		
		if (sStyles != null){
			styles = sStyles;
		}//end if
		
		width = iWidth;
		height = iHeight;
        allowJBInit = init;

		//initialise object
		try{
			// When deferring init, a command handler is still created so that setters that forward
			// to it work before init() is called.
			if(init)
                jbInit();
            else {
                createEdCommand();
            }
        }//end try
		catch (Exception e){
			e.printStackTrace();
		}//end catch
	}

    void setJsInvokerFactory(JSInvokerFactory jsInvokerFactory) {
        _jsInvokerFactory = jsInvokerFactory;
    }
    
    /** Gets whether the menubar is embedded in the bean */
    public boolean isMenuEmbedded() {
        return _menuEmbedded;
    }
    
    /** Gets current bean version */
    public static String getVersion() {
        return "6.7.5.27";
    }
    
    /** Sets whether the menubar is embedded in the bean */
    public void setMenuEmbedded(boolean embed) {
        // Re-adding happens only if the menu bar has at least one menu, matching what jbInit does
        // for an empty bar.
        if (_menuEmbedded != embed) {
            _menuEmbedded = embed;
            if (_menuEmbedded) {
                if ((_menuBar != null) && (_menuBar.getMenuCount() > 0))
                    add(_menuBar, BorderLayout.NORTH);
            }
            else { 
                if (_menuBar != null)
                    remove(_menuBar);
            }
        }
    }
    
    public JMenuBar getMenuBar() {
        return _menuBar;
    }
    
    /** Gets whether the toolbar is embedded in the bean */
    public boolean isToolBarEmbedded() {
        return _toolbarEmbedded;
    }
    
    /** Sets whether the toolbar is embedded in the bean */
    public void setToolBarEmbedded(boolean embed) {
        if (_toolbarEmbedded != embed) {
            _toolbarEmbedded = embed;
			// Before init the flag is only stored; jbInit applies it to each editor it builds.
			if (_inited)
				_editor.setToolBarShown(_toolbarEmbedded);    
        }
    }
	
	public JComponent getToolBar(){
		return _editor.getToolBar();
	}
    
	
	/** Gets the body of the document */
	public String getBody() {
		String ret = "";
		if (_inited)
			ret = EventUtils.getBody(_edCommand, true);
		else
			ret = body;
		return ret;
	}
	
	/** Sets the body of the document */
	public void setBody(String sBody){
		// Replacing content on a live editor also clears undo history, so the load itself cannot
		// be undone.
		if (_inited){
			_edCommand.setSource(sBody);
			_edCommand.getStoredEditor().clearUndos();
		} else{
			// Setting the body before init clears any full document, so the body is used as
			// content; it then triggers jbInit, which does nothing if init is still deferred.
			body = sBody.trim();
			document = null; 
			jbInit();
		}//end else
	}
	
	/** Gets the number of characters in the document */
	public int getCharacterCount(){
		int ret = 0;
		if (_inited)
			ret = EventUtils.getCharacterCount(_edCommand.getStoredEditor().getHTMLDocument(), _edCommand.getStoredEditor().getOperationManager(), true);
		return ret;
	}
	
	/** Gets the number of words in the document */
	public int getWordCount(){
		int ret = 0;
		if (_inited){
			ret = EventUtils.getWordCount(_edCommand.getStoredEditor().getHTMLDocument(), _edCommand.getStoredEditor().getOperationManager());
		}//end if
		return ret;
	}
	
	/** Gets the current document URL */
	public String getCurrentURL(){
		String ret = "";
		if (_inited){
			ret = EventUtils.getCurrentURL(_edCommand);
		}//end if
		return ret;
	}//end getCurrentURL()
	
	/** Gets the current configuration URL */
	public String getConfigurationURL(){
		return configurationURL;
	}
	
	/** Sets the configuration URL */
	public void setConfigurationURL(String conf){
		configurationURL = conf;
        setStylesAndInitIfAllowed();
	}
	
	/** Gets the current configuration File */
	public File getConfigurationFile(){
		return configurationFile;
	}
	
	/** Sets the configuration file */
	public void setConfigurationFile(File confFile){
		configurationFile = confFile;
        setStylesAndInitIfAllowed();
	}

    /**
     * Current styles and document are read from the live editor before the handler is discarded,
     * so a reconfiguration keeps the user's content. The handler is nulled so that createEdCommand
     * builds a fresh one.
     */
    private void setStylesAndInitIfAllowed() {
        setStylesAndDocumentIfInited();
        if(allowJBInit) {
          	nullOutEditorAndSetNotInited();
            try {
				jbInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

	/** Gets the content of the configuration file */
	public String getConfigurationText(){
		return configurationText;
	}

	/** Sets the configuration file text */
	public void setConfigurationText(String confT) {
		configurationText = confT;
        setStylesAndDocumentIfInited();
        if(allowJBInit) {
        	nullOutEditorAndSetNotInited();
            jbInit();
        }
	}

    /**
     * Only meaningful while inited; before that, the fields already hold the values that jbInit
     * will use.
     */
    private void setStylesAndDocumentIfInited() {
        if (_inited)
        {
        	styles = this.getStyles();
        	document = this.getDocument();
        }
    }
	
	/** Gets the document full HTML source*/
	public String getDocument(){
		String ret = "";
		if (_inited)
			ret = EventUtils.getDocument(_edCommand, true);
		else
			ret = document;
		return ret;
	}
	
	/** Sets the document full HTML source*/
	public void setDocument(String doc){
		if (_inited) {
			_edCommand.getStoredEditor().setSource(doc, null);
			_edCommand.getStoredEditor().clearUndos();
		}
		else {
			// Before init only the field is stored; unlike setBody, no rebuild is triggered.
			document = doc.trim();
		}
	}
	
	/** Gets the hyperlink at the cursor. */
	public String getHyperlinkAtCursor(){
		String ret = "";
		if (_inited){
			ret = EventUtils.getHyperlinkAtCursor(_edCommand);
		}//end if
		return ret;
	}
	
	
	/** Gets the text that is currently selected */
	public String getSelectedText(){
		String ret = "";
		if (_inited){
			ret = EventUtils.getSelectedText(_edCommand);
		}//end if
		return ret;
	}//end getSelectedText()
	
	/** Gets the current word that the cursor is in. */
	public String getWordAtCursor(){
		String ret = "";
		if (_inited){
			ret = EventUtils.getWordAtCursor(_edCommand);
		}//end if
		return ret;
	}//end getWordAtCursor()
	
	
	public void clearUndos(){
		_edCommand.getStoredEditor().getUndoRedoHandler().clear();
		_edCommand.getStoredEditor().updateCanUndoRedoStatus();
	}
	
	/** Initialisation of ELJBean */
	public void init(){
        allowJBInit = true;// because init must be called at the right point
		// by Web Start
		jbInit();
	}
	
	/** Actual initialisation of ELJBean */
	private void jbInit(){
        // A bean constructed with init false stays empty until init() is called; setters that
        // would otherwise rebuild also consult this flag.
        if (!allowJBInit) {
            return;
        }
        // First get rid of _ALL_ the components:
        while (getComponentCount() > 0) {
            remove(getComponent(0));
        }
		createEdCommand();
        _focusListener = new BeanFocusListener(this);
		//layout applet
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(width, height));
    	URL url = null;
		// Both branches leave url as it was, null, when the JNLP service is unavailable, so
		// running outside Web Start is a normal path, not an error.
		try {
			url = checkWebStart(url);
		} catch (Exception e) {
        	log.debug("WebStart not in use.");
        } catch (Throwable e) {
        	log.debug("Failed to determine base URL.", e);
        }
        // The Web Start code base takes priority; the system property is consulted only when that
        // lookup failed or returned null.
        if (url == null) {
        	if (System.getProperty("com.lorvoria.designer.url") != null) {
        		try {
        			url = new URL(System.getProperty("com.lorvoria.designer.url"));
        		} catch (Exception e) {
                  log.error("Failed to parse designer URL.", e);
        		}
        	}
        }
		try {
            SystemPluginDownloader systemPluginDownloader = new SystemPluginDownloader(_pluginBaseURL, new HttpManagerImpl());
			PluginLoader pluginLoader = new PluginLoader(url, _pluginBaseURL, new HttpManagerImpl(), this, _edCommand.getThreadPool(), systemPluginDownloader);
			pluginLoader.loadSystemPlugins();
			_edCommand.setPluginLoader(pluginLoader);
        	// The plugin loader is built before this fallback, so it receives null when neither
        	// Web Start nor the designer property supplied a base URL; only the configuration
        	// calls get the placeholder URL.
        	if (url == null) {
 	          url = new URL("http://");
            }
           	log.debug("Configuring with base URL: " + url);
            //now, if the user hasn't supplied us with any config options, we will use our
            //default
            if (!_inited && (configurationDOM == null) &&
            	(configurationFile == null) &&
            	(configurationText.equals(""))&&
            	(configurationURL.equals(""))){
            		setDefaultConfig();
    	    }//end if
            // Configuration sources are checked in a fixed precedence: DOM, then text, then file,
            // then URL. A DOM set alongside a URL therefore wins, and the URL is ignored.
            if (getConfigurationDOM() != null) {
                _edCommand.initWithDOM(getConfigurationDOM(), url);
			} else if (!getConfigurationText().equals("")) {
				_edCommand.initWithXML(getConfigurationText(), url);
				// The default XML is cleared after use so that a later getConfigurationText()
				// returns empty and the next reinit with a real source is not shadowed by the
				// default text.
				if (calledDefault) {
					configurationText = "";
					calledDefault = false;
				}
			}else if (getConfigurationFile() != null) {
                String text = convertFile(configurationFile);
                _edCommand.initWithXML(text, url);
			} else if (!getConfigurationURL().equals("")) {
				_edCommand.initWithURL(getConfigurationURL(), url);
			} else {
				JOptionPane.showMessageDialog(null, Languages.getString(310, "1"), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
			}//end else
		} catch (Exception ex) {
			ex.printStackTrace();
	        displayErrorMessage();
	        return;
		}
		// Content is chosen in order: full document, then body, then an empty HTML page. A
		// crippled or uninitialised command handler gets the error label instead of an editor.
		if (!_edCommand.isCrippled() && _edCommand.isInitialised()) {
            String content;
            if (getDocument() != null && !getDocument().equals("")) {
            	content = getDocument(); 
            } else if (!getBody().equals("")) {
            	content = getBody();
            } else {
            	content = "<html><body></body></html>";
            }

            log.debug("Initialising editor and content");
			_editor = new Editor(content, styles, _edCommand, false, _readOnly);
			_editor.setToolBarShown(_toolbarEmbedded);
			log.debug("Initialising Menu Bar");
			_menuBar = _editor.createMenuBar();
			//Spell Checker
			log.debug("Creating the background spellchecker");
			_editor.createBackgroundSpellchecker();
			if (_menuEmbedded && _menuBar.getMenuCount() > 0) {
                add(_menuBar, BorderLayout.NORTH);
			}
            this.repaint();
			//add the editor to us
            add(_editor, BorderLayout.CENTER);	
            
            // The listeners are attached and the initialised event is broadcast on the Swing event
            // thread after the editor has been added, so listeners see a bean whose components are
            // already in place; _inited is also set at the end of jbInit, so it is already true
            // before this runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {    
                    //now we can tell when the caret moves etc
                    _edCommand.getStoredEditor().getHTMLPane().addFocusListener(_focusListener);
                    _edCommand.getStoredEditor().getTextPane().addFocusListener(_focusListener);
                    _inited = true;
                    // editor initialised event
                    _edCommand.broadcastEditorEvent(new TextEvent(ELJBean.this, TextEvent.LOADING_COMPLETE, null, -1));
                }
            });
        } else {
			displayErrorMessage();
		}
		this.revalidate();
        this.validate();
        this.repaint();
		_inited = true;
	}

    private void displayErrorMessage() {
        String errorMessage;
        if (getLoadTimeErrorMessage().equals("")) {
        	errorMessage = Languages.getString(19);
        } else {
        	errorMessage = getLoadTimeErrorMessage();
        }
        add(new JLabel(errorMessage));
    }

    /**
     * Reuses a handler supplied to the constructor or still present from a previous init; a new
     * one is made only after it has been nulled or was never set.
     */
    private void createEdCommand() {
        if (_edCommand == null) {
    		_edCommand = new EditorCommandHandler(new ErrorReporter());
            _edCommand.registerBeanEditorListener(new EventListener() {
                public void raiseEvent(TextEvent e) {
                    if (e.getActionCommand() == TextEvent.LOG_CURRENT_STATE) {
                        logCurrentState();
                    }
                    else if (e.getActionCommand() == TextEvent.UPDATE_LOAD_PROGRESS && log.isDebugEnabled()) {
                        log.debug(e.getExtraObject());
                    }
                }
            });
        }
    }
	
	/** Sets the default editor configuration from standard.xml */
	private void setDefaultConfig(){
		// The default configuration is read from standard.xml next to this class. A missing
		// resource or read error shows a dialog and leaves configurationText empty, so jbInit then
		// reports that no configuration was found.
		try{
			//grab the default config as a stream
			InputStream ins = this.getClass().getResourceAsStream("standard.xml");
			//use a buffered reader for reading it into a string
			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			//line used for reading from file
			String line;
			//string to store the text in
			String toWrite = "";
			
			//get the first line...
			line = br.readLine();
			
			//while there's still text to read
			while (line != null){
				//append the line of text
				toWrite += line + "\n";
				
				//read the next line
				line = br.readLine();
			}//end while
			
			//close the file
			br.close();
			
			//store the XML for use
			configurationText = toWrite;
			
			//remember to re-code for next init
			calledDefault = true;
			
		}//end try
		catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, Languages.getString(311, "2"));
		}//end catch
	}
	
	/** Converts a file into a string */
	private String convertFile(File f){
		try{
			//create a file reader for reading text
			BufferedReader br = new BufferedReader(new FileReader(f));
			//temporary string
			String line = br.readLine();
			StringBuffer buf = new StringBuffer();
			
			//while we're still reading
			while (line != null){
				//add the read bit
				buf.append(line);
				buf.append("\n");
				
				//read the next bit
				line = br.readLine();
			}//end while
			
			//close the file
			br.close();
			
			return buf.toString();
		//if unable to convert
		}//end try
		catch(Exception e){
			String[] args = { "3", f.getName() };
			JOptionPane.showMessageDialog(null, Languages.getString(312, args));
		}//end catch
		return "";
	}
	
	
	/** Sets the cookie to use from server */
	public void setCookie(String cookie){
		_edCommand.setCookie(cookie, _edCommand.getPageURL());
	}
	
	/** Sets the cookie to use from server */
	public void setCookie(String cookie, URL url){
		_edCommand.setCookie(cookie, url);
	}
	
	/** Gets the cookie to use from server */
	public String getCookie(){
		return _edCommand.getCookie();
	}
	
	/** Retrieves the value of a custom tag */
	public String getCustomTagContent(String id){
		Map customTags = _edCommand.getCustomTagController().getCustomTags();
		return (String) customTags.get(id);
	}
	
	/** Updates the value of a custom tag */
	public void setCustomTagContent(String id, String value){
		// Only existing IDs may be updated; the map returned by the controller is modified
		// directly.
		Map customTags = _edCommand.getCustomTagController().getCustomTags();
	
		//don't allow invalid custom tag IDs to be edited.
		if (!customTags.containsKey(id)) {
			throw new IllegalArgumentException("Invalid custom tag ID. Custom tag does not exist");
		}

		customTags.put(id, value);
	}
	
	/** Sets the character set used when outputting HTML */
	public void setOutputCharacterSet(String charset){
		_edCommand.setOutputCharset(charset);
	}
	
	/** Returns the character set used by the editor when exporting HTML */
	public String getOutputCharacterSet(){
		return _edCommand.getOutputCharset();
	}
	
	/** Sets the width of the editor component
	 * @param iWidth the new width of the editor in pixels
	 */
	public void setWidth(int iWidth){
		this.setSize(new Dimension(iWidth, this.getHeight()));
	}//end setWidth()
	
	/** Sets the height of the editor component
	 * @param iHeight the new height of the editor in pixels
	 */
	public void setHeight(int iHeight){
		this.setSize(new Dimension(this.getWidth(), iHeight));
	}//end setHeight()
	
	/** Sets the style sheet for the editor.
	 * @param sStyles the contents of the style sheet to be set
	 */
	public void setStyles(String sStyles){
		
		// The field is updated in both cases so that a later rebuild picks up the new style sheet.
		styles = sStyles;
		if (_inited)
		{
			_edCommand.getStoredEditor().setStyles(sStyles);
		}//end if
		else
		{
			if(allowJBInit) {
            	nullOutEditorAndSetNotInited();
				jbInit();
			}
		}
	}//end setStyles()
	
	/** Gets the style sheet for the editor.
	 * @return a string with the contents of the style sheet
	 */
	public String getStyles(){
		String ret = styles;
		if (_inited)
			ret = EventUtils.getStyles(_edCommand);
		return ret;
	}//end getStyles()
	
	/** Returns true if the document has been edited since the last setDirty() call
	 * @return true if the document has been edited
	 */
	public boolean isDirty(){
		return EventUtils.isDirty(_edCommand);
	}//end isDirty()
	
	//------EVENT METHODS-----//
	
	/** Sets the 'dirty' status of the document
	 * @param dirty true if the document has been edited
	 */
	public void setDirty(boolean dirty){
		_edCommand.setIsDirty(dirty);
	}//end setDirty()
	
	/** Adds the specified listener.
	 * @param oListener the listener to be added
	 */
	public void addEditorEventListener(EventListener oListener){
		_edCommand.registerBeanEditorListener(oListener);
	}//end addEditorEventListener()
	
	/** Removes a listener.
	 * @param oListener the listener to be removed
	 */
	public void removeEditorEventListener(EventListener oListener){
		_edCommand.removeBeanEditorListener(oListener);
	}//end removeEditorEventListener()
	
	/** Raises a text event
	 * @param e the TextEvent to raise
	 */
	public void raiseEvent(TextEvent e){
		_edCommand.broadcastEditorEvent(e);
	}//end raiseEvent()
	
	//----ACCESS METHODS-----//
	
	/** Returns the HTML pane object in the editor
	 * @return the HTML pane object in the editor
	 */
	public synchronized JTextPane getHTMLPane(){
		JTextPane ret;
		log.debug("HTMLPane retrieved. Untracked modifications may be made which will cause problems with track changes.");
		EPane editor = _edCommand.getStoredEditor();
			
		ret = editor.getHTMLPane();
		return ret;
	}//end getHTMLPane()

	/** Returns the code pane object in the editor
	 * @return the code pane object in the editor
	 */
	public synchronized JTextComponent getTextPane(){
		return _edCommand.getStoredEditor().getTextPane();
	}	
	
	
	/**
	 * Register a custom view for a block element
	 * with the specified tag name
	 */
	public void registerCustomBlockTag(
			String tagName,
			Icon startIcon,
			String startLabel,
			Icon endIcon,
			String endLabel,
			ViewClickListener listener) {
		getCustomTagController().registerCustomBlockTag(tagName, startIcon, startLabel, endIcon, endLabel, listener);
	}
	
	/**
	 * Register a custom view for an inline element
	 * with the specified tag name
	 */
	public void registerCustomInlineTag(
			String tagName,
			Icon startIcon,
			String startLabel,
			Icon endIcon,
			String endLabel,
			ViewClickListener listener) {
		getCustomTagController().registerCustomInlineTag(tagName, startIcon, startLabel, endIcon, endLabel, listener);
	}
	
	/**
	 * Register a custom view for an empty element
	 * with the specified tag name
	 */
	public void registerCustomEmptyTag(
			String tagName,
			Icon icon,
			String label,
			ViewClickListener listener) {
		getCustomTagController().registerCustomEmptyTag(tagName, icon, label, listener);
	}

	
	/**
	 * Register a custom view with the specified tag name.
	 * Will attempt to load a class with this name.
	 */
	public void registerCustomBlockView(
			String tagName,
			String viewClass,
			Object extraData) {
		try {
			registerCustomBlockView(tagName, Class.forName(viewClass), extraData);
		} catch (ClassNotFoundException e) {
			log.error("Failed to register view.", e);
		}
	}
	
	/**
	 * Register a custom view with the specified tag name and class.
	 */
	public void registerCustomBlockView(
			String tagName,
			Class viewClass,
			Object extraData) {
		getCustomTagController().registerCustomBlockView(tagName, viewClass, extraData);
	}
	
	/**
	 * Register a custom view with the specified tag name.
	 * Will attempt to load a class with this name.
	 */
	public void registerCustomInlineView(
			String tagName,
			String viewClass,
			Object extraData) {
		try {
			registerCustomInlineView(tagName, Class.forName(viewClass), extraData);
		} catch (ClassNotFoundException e) {
			log.error("Failed to register view.", e);
		}
	}
	
	/**
	 * Register a custom view with the specified tag name and class.
	 */
	public void registerCustomInlineView(
			String tagName,
			Class viewClass,
			Object extraData) {
		getCustomTagController().registerCustomInlineView(tagName, viewClass, extraData);
	}
	
	/**
	 * Register a custom view with the specified tag name.
	 * Will attempt to load a class with this name.
	 */
	public void registerCustomEmptyView(
			String tagName,
			String viewClass,
			Object extraData) {
		try {
			registerCustomEmptyView(tagName, Class.forName(viewClass), extraData);
		} catch (ClassNotFoundException e) {
			log.error("Failed to register view.", e);
		}
	}
	
	/**
	 * Register a custom view with the specified tag name and class.
	 */
	public void registerCustomEmptyView(
			String tagName,
			Class viewClass,
			Object extraData) {
		getCustomTagController().registerCustomEmptyView(tagName, viewClass, extraData);
	}
	
	/**
	 * Register a custom view with the specified tag name.
	 * Will attempt to load a class with this name.
	 */
	public void registerCustomCollapsedView(
			String tagName,
			String viewName,
			Object extraData) {
		try {
			registerCustomCollapsedView(tagName, Class.forName(viewName), extraData);
		} catch (ClassNotFoundException e) {
			log.error("Failed to register view.", e);
		}
	}
	
	/**
	 * Register a custom view with the specified tag name and class.
	 */
	public void registerCustomCollapsedView(
			String tagName,
			Class viewName,
			Object extraData) {
		getCustomTagController().registerCustomCollapsedView(tagName, viewName, extraData);
	}
	
	/**
	 * Sets the view class used for custom tags that have not been registered.
	 */
	public void setUnregisteredCustomTagView(
			Class viewClass,
			Object extraData) {
		getCustomTagController().setUnregisteredCustomTagView(viewClass, extraData);
	}

	
    /**
     * Throws when the JNLP classes or service are absent; the caller treats that as running
     * outside Web Start.
     */
    private URL checkWebStart(URL url) throws Throwable {
        javax.jnlp.BasicService bs;
        bs = (javax.jnlp.BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
        url = bs.getCodeBase();
        return url;
    }
    
    /** Returns DOM configuration */
    public Document getConfigurationDOM() {
        return configurationDOM;
    }
    
    /** Sets DOM configuration */
    public void setConfigurationDOM(Document doc) {
        configurationDOM = doc;
        setStylesAndDocumentIfInited();
        if(allowJBInit) {
        	nullOutEditorAndSetNotInited();
            jbInit();
        }
    }
    
	/**
	 * Dropping the handler means any listeners, cookies, filters or callbacks set on it are lost;
	 * they must be set again after the rebuild.
	 */
	private void nullOutEditorAndSetNotInited() {
		_editor = null;
		_edCommand = null;
		_inited = false;
	}
	
	/** Insert a string of HTML at the current cursor position. */
	public void insertHTMLAtCursor(String html) {
		String encoded = null;
		if(_edCommand.getCharset() != null){
			encoded = URLUtils.encode(html, null, _edCommand.getCharset());
		}
		else{
			encoded = URLUtils.encode(html);
		}
		
		// write HTML at the current location
		raiseEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, encoded, TextEvent.CustomAction.INSERT_HTML_ACTION));
	}
    
    /** Upload all images with non-http URLs. */
    public void uploadLocalImages() {
		Uploader uploader = new Uploader(_edCommand);
		uploader.uploadLocalResources();
    }
	
	/** Gets the cripple status. */
	public boolean isCrippled() {
		return _edCommand.isCrippled();
	}
    
    /** Sets the callback to a object */
    public void setBrowserCallback(final Object object) {
        addEditorEventListener(new EventListener() {
            public void raiseEvent(TextEvent event) {
                // browser function call requested
                if(event.getActionCommand() == TextEvent.CALL_JAVASCRIPT) {
                    _jsInvokerFactory.createJSInvoker(object).invokeFunction((JSFunctionCall)event.getExtraObject(), _edCommand);
                    
                }
            }
        });
    }
    
    /** Adds an ImageDialogComponent of the specified class name. */
    public void addImageDialogComponent(String className, Object[] params) {
        try {
            Class clazz = Class.forName(className);
            addImageDialogComponent(clazz, params);
        }// end try
        catch(ClassNotFoundException e) {
            e.printStackTrace();
        }// end catch()
    }
    
    /** Adds an ImageDialogComponent of the specified class. */
    public void addImageDialogComponent(Class clazz, Object[] params) {
    	_edCommand.addImageDialogComponent(clazz, params);
    }//end addImageDialogComponent()
    
    /** Adds an HyperlinkDialogComponent of the specified class name. */
    public void addHyperlinkDialogComponent(String className, Object[] params) {
        try {
            Class clazz = Class.forName(className);
            addHyperlinkDialogComponent(clazz, params);
        }// end try
        catch(ClassNotFoundException e) {
    		log.error("Failed to register hyperlink dialog component: " + className,e );
        }// end catch()
    }

	public void addHyperlinkDialogComponent(
		Class clazz,
		Object[] params
	) {
        _edCommand.addHyperlinkDialogComponent(clazz, params);
    }

	/** Returns the base url of the document. */
	public String getBaseURL() {
		return _edCommand.getDocumentBaseURL().toExternalForm();
	}
	
	/** Sets the base url of the document. */
	public void setBaseURL(String url) {
		_edCommand.setDocumentBaseURL(url);
	}//end setBaseURL()

	public void setImageUploadHTTPRequestCallback(HTTPRequestCallback req) {
		_edCommand.setImageUploadHTTPRequestCallback(req);
	}

	public void setHTTPUrlCallback(HTTPUrlCallback req) {
		_edCommand.setHTTPUrlCallback(req);
	}
	public HTTPUrlCallback getHttpUrlCallback() {
		return _edCommand.getHttpUrlCallback();
	}
    
    public void setCustomResourceBundle(ResourceBundle b) {
        Languages.setCustomResourceBundle(b);
    }
	
	public void setFilter(SourceFilter filter){
		_edCommand.setFilter(filter);
	}
	
	public SourceFilter getFilter(){
		return _edCommand.getFilter();
	}
    
    public void setHttpLayerManager(String layerId) {
        HttpManagerImpl.setHttpLayerManager(layerId);
    }
    
    /**
     * Becomes true at the end of jbInit even when only the error label was shown.
     */
    public boolean isInitFinished() {
        return _inited;
    }

    public LorvoriaAction getAction(String name) {
    	ActionController actionController = getActionController();
    	if (actionController == null) {
    		return null;
    	} else {
        	return actionController.getAction(name);
    	}
    }

    public LorvoriaAction getAction(Map config) {
    	ActionController actionController = getActionController();
    	if (actionController == null) {
    		return null;
    	} else {
    		return actionController.getAction(config);
    	}
    }

    public OperationManager getOperationManager() {
        OperationManager result = null;
        if (_edCommand.getStoredEditor() != null) {
            result = _edCommand.getStoredEditor().getOperationManager();
        }
        return result;
    }
    
    public DocumentModifier getDocumentModifier() {
        DocumentModifier result = null;
        if (_edCommand.getStoredEditor() != null) {
            result = _edCommand.getStoredEditor().getDocumentModifier();
        }
        return result;        
        
    }
    
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public boolean getReadOnly() {
        return _readOnly;
    }
    
    public void setPasteFilter(PasteFilter filter) {
        _edCommand.setPasteFilter(filter);
    }
    
    public PasteFilter getPasteFilter() {
        return _edCommand.getPasteFilter();
    }


    public void setUsername(String name)
    {
        // set username event
        _edCommand.broadcastEditorEvent(new TextEvent(this,TextEvent.SET_USERNAME,name,-1));
    }
    
    public JScrollPane getScrollPane() {
        JScrollPane result = null;
        EPane editor = _edCommand.getStoredEditor();
        if (editor != null) {
            result = editor.getScrollPane();
        }
        return result;
    }
    
    public void setCurrentFile(File file) {
        _edCommand.setCurrentFile(file.toString());
    }
    
    public File getCurrentFile() {
        if (_edCommand.getCurrentFile() != null) {
            return new File(_edCommand.getCurrentFile());
        } else {
            return null;
        }
    }

	public String getLoadTimeErrorMessage() {
		return _edCommand.getLoadtimeErrorMessage();
	}
	
	/**
	 * Returns whether the editor is licensed for the enterprise edition.
     * <p>
     * The editor must be fully loaded before this method is called.
     * 
	 * @param startTrial passed on to the license check
	 * @throws IllegalStateException if the bean has not been initialised
	 */
	public final boolean isLicensedForEnterpriseEdition(boolean startTrial) {
		// The license is fetched before the init check, so an uninitialised bean with no handler
		// fails here rather than with the IllegalStateException.
		License license = _edCommand.getLicense();
		
		if (!_inited) {
			throw new IllegalStateException("ELJBean was not ready for the license call.");
		} else {
			return LicenseUtils.isLicensedForEnterpriseEdition(license, startTrial);
		}
	}

    public void setFileUploader(FileUploader fileUploader) {
        _edCommand.setFileUploader(fileUploader);
    }

    /**
     * Information on the configuration that was read.
     * @return the root <code>ConfigItem</code> of the configuration, or <code>null</code> if there is none
     */
	public ConfigItem getConfig() {
		XMLConfig config = _edCommand.getConfig();
		return (config == null) ? null : config.getRootConfigItem();
	}
    
    void setPluginBaseURL(URL pluginBaseURL) {
        _pluginBaseURL = pluginBaseURL;
    }
    
    public CustomTagController getCustomTagController() {
        return _edCommand.getCustomTagController();
    }
    
    public ActionController getActionController() {
        return _edCommand.getActionController();
    }

    public void addInfobar(JPanel panel){
        _editor.addInfobar(panel);
    }
    public void removeInfobar(JPanel panel){
        _editor.removeInfobar(panel);
    }

   
	/**
	 * Forwards focus changes on the inner HTML and text panes to the bean's own focus processing.
	 */
	private static class BeanFocusListener implements FocusListener {
	
		private ELJBean _bean;
	
	
	    public BeanFocusListener(ELJBean bean) {
	        _bean = bean;
	    }
	
	
	    public void focusGained(FocusEvent e) {
	        _bean.processFocusEvent(adaptEvent(e));
	    }
	
	
	    public void focusLost(FocusEvent e) {
	        _bean.processFocusEvent(adaptEvent(e));
	    }
	
	
	    /**
	     * The event is re-sourced to the bean so focus listeners on the bean see it as the origin.
	     * The shorter constructor is the fallback when the runtime lacks the one taking the
	     * opposite component.
	     */
	    private FocusEvent adaptEvent(FocusEvent e) {
	    	try {
		        return new FocusEvent(_bean, e.getID(), e.isTemporary(), e.getOppositeComponent());
	    	} catch (java.lang.NoSuchMethodError error) {
	    		return new FocusEvent(_bean, e.getID(), e.isTemporary());
	    	}
	    }
	}
}
