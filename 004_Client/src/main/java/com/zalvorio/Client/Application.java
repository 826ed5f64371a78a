package com.zalvorio.Client;

import com.zalvorio.Client.Managers.AddInManager.AddInManagerClient;
import com.zalvorio.Client.Managers.ConstantsManager;
import com.zalvorio.Client.Managers.EnvironmentManager;
import com.zalvorio.Client.Managers.ErrorManager;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Managers.LocaleManager;
import com.zalvorio.Client.Managers.LookAndFeel.LookAndFeelManager;
import com.zalvorio.Client.Managers.LookAndFeel.OSXManager;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.ModuleManager;
import com.zalvorio.Client.Managers.PreferencesManager;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Messenger.Messenger;
import com.zalvorio.Client.Modules.AppLauncher.AppLauncherModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.JobScheduler.JobSchedulerModule;
import com.zalvorio.Client.Modules.Login.LoginModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingModule;
import com.zalvorio.Client.Modules.ProcessMonitor.ProcessesMonitorModule;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportViewer.ReportingViewerModule;
import com.zalvorio.Client.Modules.Reporting.ReportingModule;
import com.zalvorio.Client.Modules.Requests.RequestModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminModule;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Frame.AppApplet;
import com.zalvorio.Client.UIComponents.Frame.AppFrame;
import com.zalvorio.Client.UIComponents.Frame.AppFrameMessageBar;
import com.zalvorio.Client.UIComponents.Image.AnimatedComponent;
import com.zalvorio.Client.UIComponents.Label.MultiLineLabel;
import com.zalvorio.Client.UIComponents.Toolbar.TrackableBorderLayout;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.Client.Utilities.SSL.SSLConfig;
import com.zalvorio.ClientServer.Data.SecurityAdmin.SSOAuthentication.SSOClient;
import com.zalvorio.ClientServer.Data.Session.Service;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Html2Text;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The Application class is the main application descriptor. It manages
 * managers, configuration and modules
 */
public class Application extends ResourceBundle implements PropertyChangeListener, MessageTranslator {
	
	// MANAGERS
	
	// The image manager is shared by all application instances in this JVM and is only created once
	private static ImageManager imageManager;
	
	private EnvironmentManager environmentManager;
	private LocaleManager localeManager;
	private LookAndFeelManager lookAndFeelManager;
	private Messenger messenger;
	private PreferencesManager preferencesManager;
	private ConstantsManager constantsManager;
	private ModuleManager moduleManager;
	private SessionManager sessionManager;
	private ErrorManager errorManager;
	private AddInManagerClient addInManager;
	
	// DIRECTORY
	private String userFolder;
	
	// FRAME(S)
	private Frame dialogFrame;
	private AppFrame appFrame;
	private JPanel appPanel;
	private boolean isApplet;
	private AppApplet applet;
	
	// Activity indicator for the pipe
	private AnimatedComponent pipeActivityIndicator = new AnimatedComponent();
	
	// CONSTANTS
	private static Application application;
	
	/**
	 * Keep track of Control and Shift wherever they are held
	 */
	private boolean controlDown = false;
	private boolean altDown = false;
	private boolean shiftDown = false;
	
	/**
	 * Application mode flag
	 */
	private boolean isReportViewerMode;
	
	/**
	 * Files to auto-open
	 */
	private List<File> autoOpenFiles;
	
	// Excel clipboard support
	private DataFlavor excelDF = new DataFlavor("application/vnd.excel;class = java.io.InputStream", "Excel");
	
	/**
	 * Default services
	 */
	private List<Service> defaultServices = new ArrayList<Service>();
	
	/**
	 * Command line arguments
	 */
	private String[] inargs;

	/**
	 * JVM instances of Application and management
	 */
	private int instanceNo = 0;
	private static int jvmInstanceNo = 0;
	private static final TreeMap<Integer,Application> instances = new TreeMap<Integer,Application>();
	private boolean inFront = false;
	
	/**
	 * Network compression level for default pipe (after connection)
	 */
	private int networkCompressionLevel = -1;
	
	/**
	 * Printer service for in-memory printing
	 */
	private PrintService printService = null;
	
	/**
	 * SSO
	 */
	private boolean attemptSSO = false;
	private SSOClient ssoClient;
	
	/**
	 * Get the application singleton
	 * 
	 * @return the application instance
	 */
	public static Application getInstance() {
		
		return application;
    	
    }
 
	/**
	 * Application constructor from command line or from run-time JNLP parms
	 * 
	 * @param inargs
	 * @param isApplet
	 * @param applet
	 * @param isReportViewerModeStart
	 * @param cloned
	 */
    public Application(String inargs[], boolean isApplet, AppApplet applet, boolean isReportViewerModeStart, boolean cloned) {
    	
    	// The application is initialized as a singleton but can be reset multiple times
    	Application.application = this;
    	
        // Stand-alone or applet
        this.isApplet = isApplet;
        this.applet = applet;
        
        // Report viewer mode?
        this.isReportViewerMode = isOpeningReportFile(inargs) || isReportViewerModeStart;
        
        // Save command line arguments
        this.inargs = inargs;
        
        // Add excel clipboard data flavor
        addClipboardDataFlavors();
        
        // Get the user home directory and append the folder name for local save of reports, etc.
        this.userFolder = getUserFolder(inargs, isReportViewerMode);
        
        // Get the default services from the command line, if any
        defaultServices = getDefaultServices(inargs);
        
        // Setup SSL config
        SSLConfig.configFromParams(this,inargs);
        
        // Create the main managers
        createManagers();
        
        // Set up single sign-on
        setupSSO();

        // Get a look at our incoming environment
        System.out.println (getConstantsManager().getAppName() + " " + getConstantsManager().getVersion() + " " +
                System.getProperty("os.name"));
        
        for (String arg : inargs) {
        	String la = arg.toLowerCase().trim();
        	System.out.println("-- " + ((la.startsWith("-login") || la.startsWith("-logon")) ? arg.trim().substring(0, 6) : arg));
        }
        
        // Misc
        if (!getEnvironmentManager().isEnvironmentSuitable()) {
        	// An unsuitable environment ends the JVM with status 0.
        	System.exit(0);
        }
        
        // Set up our process
        if (!isApplet) {
        	this.appPanel = setUpApplication();
        } else {
        	this.appPanel = setUpApplet(applet);
        }
        
        // Now instantiate our module manager and create our modules
        moduleManager = new ModuleManager(this,appPanel);
        createModules();
        
        // Now show the first module (all modules but the first one should be hidden)
        if (isReportViewerMode()) {
        	moduleManager.showModule("Report Viewer");
        	System.out.println(getLocalName("Open in report viewer mode"));
        } else {
        	moduleManager.showModule(moduleManager.getFirstModule().getId());
        }
        
        // Now we need to validate because we don't have the components showing yet so UI won't have been painted
        getFrame().validate();
        
        // Get our initial focus component and set the focus there
        JComponent fc = moduleManager.getCurrentModule().getInitialFocusComponent();
        if (fc != null) {
        	fc.requestFocusInWindow();
        }
        
        // Post-constructor 
        jvmInstanceNo++;
        instances.put(jvmInstanceNo,this);
        instanceNo = jvmInstanceNo;
        switchToRunningInstance(jvmInstanceNo);
        
        // Set up logic for the OSX About box and quit
    	new OSXManager(this).registerAboutBox();
    	new OSXManager(this).registerQuit();
        
        // Add a key event post processor for things that we want to be processed in any situation
    	KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
    		
    		public boolean postProcessKeyEvent(KeyEvent e) {
    			
    			// Make flags true where appropriate if the keys are currently depressed
    			controlDown = CommonUtilitiesClient.isCtrlCmdDown(e);
    			// These flags always reflect the modifiers of the latest key event, not only
    			// presses.
    			shiftDown = e.isShiftDown();
    			altDown = e.isAltDown();
    			
    			// Return false which allows other KeyEventPostProcessor(s) and event dispatcher handling
    			return false;
    			
    		}

    	});

        // If autologon requested, process it, unless cloned, started in report viewer mode or using SSO
    	if (!cloned && !isReportViewerModeStart && !attemptSSO) {
	    	String[] lp = getAutoLogonParams(inargs);
	    	if (lp != null && lp.length == 3) {
	    		autoLogin(lp[0],lp[1],lp[2]);
	    	}
    	}
    	
    	// May be SSO here
    	if (!cloned && !isReportViewerModeStart && attemptSSO) {
    		autoSSOLogin();
    	}

    } 
    
    /**
     * Utility constructor which simply assumes a zero length parameter array
     */
    public Application() {
    	this(new String[0],false,null,false,false);
    }
    
    /**
     * Initialize SSO details
     */
    private void setupSSO() {
    	
    	// Is SSO the right thing to do?
    	this.attemptSSO = SSOClient.isSSO(inargs);
    	if (!attemptSSO) return;
    	
    	// Instance SSOClient here
    	ssoClient = new SSOClient(inargs);
    	
    	// Only continue to the restart prompt when unlimited crypto is reported as installed
    	if (!ssoClient.isUnlimitedCryptoInstalled()) return;
    		   		
		// Show message for restart requirement and shutdown
		String title = getLocalName("Single sign-on");
		String[] messages = {
				"Your SSO parameters required that unlimited encryption options be enabled.",
				"This has been done but requires a restart of the application (NOT your computer)",
				"to take effect.",
				" ",
				"If you do not choose to restart, you can perform a one-time manual sign on",
				"and SSO will take effect the next time the application is launched."
		};
		MultiLineLabel label = new MultiLineLabel();
		label.setBold(true);
		label.addText(title,14);
		label.addText(" ");
		label.setBold(false);
		for (String m : messages) {
			label.addText(getLocalName(m),11);
		}
		label.addText(" ");
		
		String sd = getLocalName("Shutdown / Restart");
		String ct = getLocalName("Continue");
		int ret = JOptionPane.showOptionDialog(
				null,
				label,
				getLocalName("SSO"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				new Object[] {sd,ct}, 
				ct);
		// Index 0 is the Shutdown / Restart button; Continue or closing the dialog carries on.
		if (ret == 0) {
			// Restart and we're done
			this.restart(inargs);
			// Exits even when the restart could not be started.
			System.exit(0);
		}
    		
    }
    
    /**
     * Wrap this
     */
    public static int getPlainTextLengthForHTML(String html)  {
    	return CommonUtilities.getPlainTextLengthForHTML(html);
    }

    /**
     * Get plain text for HTML
     * 
     * @param html
     * @return the plain text
     */
    public String getPlainTextForHTML(String html)  {
    	return new Html2Text().getPlainText(html);
    }
    
    /**
     * Set up a stand-alone application
     * 
     * @return application panel
     */
	private JPanel setUpApplication() {
		
        // Create the frame if we are a stand-alone application
    	appFrame = new AppFrame(this);
    	appFrame.setFocusableWindowState(true);
        appFrame.setVisible(true);
        dialogFrame = appFrame;
        return appFrame.getAppPanel();
		
	}
    
    /**
     * Set up an application in an applet
     * 
     * @param	applet
     * @return	application panel
     */
	public JPanel setUpApplet(AppApplet applet) {
		
		// Nothing to do for the basic client web runtime 
		return new JPanel();
		
	}
	
	/**
	 * Create all managers under the application
	 */
	private void createManagers() {
		
		// Create preferences
        preferencesManager = new PreferencesManager(this);
        
        // Create locale manager with locale from preferences
        localeManager = new LocaleManager(this,preferencesManager.getLocale());
        
        // Create the constants manager
        constantsManager = new ConstantsManager(this);

        // Get our environment
        environmentManager = new EnvironmentManager(this);
        
        // Image factory
        if (imageManager == null) imageManager = new ImageManager(this);

        // Look and feel manager
        lookAndFeelManager = new LookAndFeelManager(this);
        
        // Session manager
        sessionManager = new SessionManager(this);
        
        // Error manager
        errorManager = new ErrorManager(this);
        
        // Messenger for async comms
        messenger = new Messenger(this);
        
        // Client add-ins
        addInManager = new AddInManagerClient(this);

	}

    /**
     * Create all modules under the application
     */
    private void createModules() {
    	
    	// Login
        moduleManager.addModule(new LoginModule(this));

    	// App Launcher
        moduleManager.addModule(new AppLauncherModule(this));
        
        // Reporting
        moduleManager.addModule(new ReportingModule(this));
        
        // Operating
        moduleManager.addModule(new OperatingModule(this));

        // Capital Planning
        moduleManager.addModule(new CapitalPlanModule(this));

        // Compensation Planning
        moduleManager.addModule(new SalaryPlanModule(this));

        // User requests
        moduleManager.addModule(new RequestModule(this));

        // System administration
        moduleManager.addModule(new SystemAdminModule(this));
        
        // Security administration
        moduleManager.addModule(new SecurityAdminModule(this));
        
        // Modeling administration
        moduleManager.addModule(new ModelAdminModule(this));
        
        // Job Scheduler
        moduleManager.addModule(new JobSchedulerModule(this));
        
        // Processes Monitor
        moduleManager.addModule(new ProcessesMonitorModule(this));

        // Reporting Viewer
        moduleManager.addModule(new ReportingViewerModule(this));
        
    }

    /**
     * Get the user folder to use or create, if necessary
     * 
     * @param inargs
     * @param reportViewerMode
   	 * @return user folder
     */
    private String getUserFolder(String[] inargs, boolean reportViewerMode) {
    	
    	// Save parameters
    	String[] connectionParms = inargs;
    	
        System.setSecurityManager(null);
    	String hd = CommonUtilities.getUserHomeDirectory();
        if (hd != null) {
            // If no connection parms, the first argument contains a switch or we are in report viewer mode,
        	// use the default name
        	if (connectionParms != null && connectionParms.length > 0) {
        		// A switch counts when "-" appears anywhere in the argument, including a leading "-",
        		// and the default name is then used.
        		if (connectionParms[0].trim().indexOf("-") >= 0 || reportViewerMode) {
        			connectionParms = new String[1];
        			connectionParms[0] = "FMW Documents";
        		}
        	}
            if (connectionParms == null || connectionParms.length == 0) {
                connectionParms = new String[1];
                connectionParms[0] = "FMW Documents";
            }
            // Build the folder path under the home directory
            String hdd;
            // When the home path already ends with a separator the argument is appended as given,
            // not reduced to its name as in the other branch.
            if (hd.charAt(hd.length() -1) == '\\' || hd.charAt(hd.length() -1) == '/') {
                if (connectionParms[0].length() > 0) {
                    hdd = hd + connectionParms[0];
                } else {
                    hdd = hd + "/";
                }
            } else {
                // Only the last path element of the argument is used, so a full path such as
                // "/a/b/Docs" yields "<home>/Docs".
                hdd = hd + "/" + new File (connectionParms[0]).getName();
            }
            // Create the folder if needed, falling back to the home directory
            File hdf = new File(hdd);
            if (!hdf.isDirectory()) {
            	hdf.mkdir();
            }
            // If the folder could not be created the home directory itself is used, and if that is
            // not a directory either the argument is kept as given.
            if (hdf.isDirectory()) {
                connectionParms[0] = hdd;
            } else {
                hdf = new File(hd);
                if (hdf.isDirectory()) {
                    connectionParms[0] = hd;
                }
            }
        }
        // Returns the first argument unchanged when the home directory is null, and fails with an
        // index error if inargs is null or empty in that case.
        return new String(connectionParms[0]);
    }
    
    /**
     * Check if there is a *.fwo or *.fww file in the incoming arguments
     * 
     * @param args
     * @return true if cmd line specifies report viewer mode
     */
    private boolean isOpeningReportFile(String[] args) {
    	autoOpenFiles = getAutoOpenReportFiles(args);
    	return getAutoOpenFiles().size() > 0;
    }
    
    /**
     * Retrieve the auto open files on the command line, if any
     * 
     * @param args
     * @return list of auto open files for start-up
     */
    private List<File> getAutoOpenReportFiles(String[] args) {
    	ArrayList<File> files = new ArrayList<File>();
    	if (args == null) return files;
    	for (String s:args) {
    		File file = new File(s);
    		// Matches ".fww" or ".fwo" anywhere in the name, not only at the end, and only for
    		// existing readable files.
    		if (file.exists() && file.canRead() 
    		&& (file.getName().toLowerCase().contains(".fww") || 
    		   (file.getName().toLowerCase().contains(".fwo")))) {
    				files.add(file);
    		}
    	}
    	return files;
    }
    
    /**
     * Get the user folder string
     * 
     * @return the user folder
     */
    public String getUserFolder() {
    	return userFolder;
    }

    /**
     * Get the constants manager
     * 
     * @return constants manager
     */
    public ConstantsManager getConstantsManager() {
    	return constantsManager;
    }
    
    /**
     * Get the image factory (for local images) 
     * 
     * @return the image factory
     */
    public ImageManager getImageManager() {
    	return imageManager;
    }
    
    /**
     * Get environment manager 
     * 
     * @return environment manager for this application
     */
    public EnvironmentManager getEnvironmentManager() {
    	return environmentManager;
    }
    
    /**
     * Get locale manager for translation 
     * 
     * @return locale manager for this application
     */
    public LocaleManager getLocaleManager() {
    	return localeManager;
    }
 
    /**
     * Get look and feel manager 
     * 
     * @return look and feel manager for this application
     */
    public LookAndFeelManager getLookAndFeelManager() {
    	return lookAndFeelManager;
    }

    /**
     * Get preferences manager 
     * 
     * @return preferences manager for this application
     */
    public PreferencesManager getPreferencesManager() {
    	return this.preferencesManager; 
    }
    
    /**
     * Get the messenger for async comms 
     * 
     * @return messenger for this application
     */
    public Messenger getMessenger() {
    	return this.messenger; 
    }
    
    /**
     * Get the module manager 
     * 
     * @return module manager for this application
     */
    public ModuleManager getModuleManager() {
    	return this.moduleManager;
    }
    
    /**
     * Get the error manager 
     * 
     * @return error manager for this application
     */
    public ErrorManager getErrorManager() {
    	return errorManager;
    }
    
    /**
     * Get the session manager 
     * 
     * @return session manager for this application
     */
    public SessionManager getSessionManager() {
    	return sessionManager;
    }
    
    /**
     * Get the add in manager 
     * 
     * @return add-in manager
     */
    public AddInManagerClient getAddInManager() {
    	return addInManager;
    }
    
    /**
     * Get the locally translated name for a means of presentation 
     * 
     * @return the locally translated name for a means of presentation
     */
    public String getLocalName(String key) {
    	if (key == null) return "";
    	// Before the locale manager exists, keys are returned as given.
    	if (getLocaleManager() == null) return key;
    	// Tabs and newlines become spaces for the lookup; with no translation the original key is
    	// returned, keeping its line breaks.
    	String skey = key.replace('\t',' ').replace('\n',' ');
    	String outValue = getLocaleManager().getLocalString(skey);
        if (outValue.equals(skey)) return key; else return outValue;
    }
    
    /**
     * Get an image from the image manager
     * 
     * @return the image
     */
    public ImageIcon getImage(int id) {
    	return getImageManager().getImage(id);
    }
    
    /**
     * Get the frame for the application
     * 
     * @return the frame used for dialogs
     */
    public Frame getFrame() {
        return dialogFrame;
    }
    
    /**
     * Get the container for the application (applet or frame)
     * 
     * @return the application container which is AppFrame (application) or AppApplet (applet)
     */
    public Container getAppContainer() {
        if (isApplet) return getApplet(); else return getAppFrame();
    }
    
    /**
     * Get the application frame
     * 
     * @return the application frame if not an applet
     */
    public AppFrame getAppFrame() {
    	return appFrame;
    }
    
    /**
     * Is an application or an applet?
     * 
     * @return true if an applet
     */
    public boolean isApplet() {
    	return isApplet;
    }
    
    /**
     * Return the application class applet instance
     * 
     * @return the applet for a browser
     */
    public AppApplet getApplet() {
    	return applet;
    }
    
    /**
     * Quit the application for all instances
     * 
     * @return succeeded
     */
    public boolean quit() {
    	
    	// Are we all closed down?
    	boolean quit = true;
    	// The set of values is copied because exitSystem removes each instance from the map while
    	// the loop runs.
    	synchronized (Application.getInstances()) {
			for (Application app : new ArrayList<Application>(Application.getInstances().values())) {
				app.getAppFrame().toFront();
				// Stops at the first instance whose user cancels, so later instances stay open.
				if (!app.exitSystem()) {
					quit = false;
					break;
				}
			}
		}
    	
    	if (quit) return true; else return false;
    	
    }

    /**
     * Exit the system unless the user declines via a CANCEL to any canClose() instigated by a pending dirty data
     * 
     * @return did exit?
     */
    public boolean exitSystem() {
    	return exitSystem(false);
    }
    
    /**
     * Exit the system unless the user declines via a CANCEL to any canClose() instigated by a pending dirty data
     * 
     * @return did exit?
     */
    public boolean exitSystem(boolean force) {
    	
        // Switch to the wait cursor to allow the user to see the time it takes to complete the process
    	this.setCursorWait();
    	
        // Can the module be closed? If not - allow the user to cancel the operation
        if (!getModuleManager().canClose() && !force) {
        	this.setCursorDefault();
        	return false;
        }
        
        // Exit the current module
        getModuleManager().exitCurrentModule();

        // Save preferences
        getPreferencesManager().saveGeneralPreferences();
        
        // Shut down comms 
        getMessenger().stop();
        
        // Disconnect from server
        getSessionManager().disconnect();
       
        // Switch back to default cursor
    	this.setCursorDefault();
    	
    	// Remove from the instances first
    	getInstances().remove(instanceNo);

        if (!this.isApplet()) {
        	// Exit the JVM only when the last instance is closed
        	if (getInstances().size() <= 0) {
        		System.out.println("Exiting JVM");
        		if (appFrame != null) appFrame.dispose();
        		System.exit(0);
        	} else {
        		System.out.println("Exiting application - JVM in use");
        		// Dispose of this frame and release - the others will keep running
        		if (appFrame != null) appFrame.dispose(); 
        		appFrame = null;
        	}
        } else {
        	// Logout here instead
        	logout();
        }
        
        return true;
    }
    
    /**
     * Log in
     */
    public void login() {
    	getMessenger().initialize();
    }
    
    /**
     * Log out
     */
    public void logout() {
    	logout(false);
    }
    public void logout(boolean force) {
        // Cancel if the user can't log out because of unsaved data
        if (!getModuleManager().canClose() && !force) return;
        
        // Switch to the wait cursor to allow the user to see the time it takes to complete the process
        setCursorWait();
        
        // Shut down comms
        getMessenger().stop();

        // First show the login panel
        getModuleManager().showModule(moduleManager.getFirstModule().getId());
        
        // Deinitialize modules
        getModuleManager().deInitialize();
        
        // Disconnect from the server
        getSessionManager().disconnect();

        // Clear the username
        getAppFrame().setUserName("");
        getAppFrame().setServiceName("");

        // Set back to default cursor
        setCursorDefault();
    }

    /**
     * Repaint the application panel NOW!
     */
    public void forcedRepaintAppPanelNow() {

        // Force the application's main pane to repaint itself synchronously
    	
        // Must be in EDT
        if (!SwingUtilities.isEventDispatchThread()) return;
        
    	// Repaint all
        if (appPanel != null) {
        	Dimension dz = appPanel.getSize();
        	appPanel.paintImmediately(0,0,dz.width,dz.height);
        }
        if (getModuleManager() != null && getModuleManager().getCurrentModule() != null && getModuleManager().getCurrentModule().getMenuManager() != null) {
	    	MenuManager mm = getModuleManager().getCurrentModule().getMenuManager();
	    	if (mm.getToolBar() != null) {
		    	Dimension dz = mm.getToolBar().getSize();
	    		mm.getToolBar().paintImmediately(0,0,dz.width,dz.height);
	    	}
	    	if (mm.getMenuBar() != null) {
		    	Dimension dz = mm.getMenuBar().getSize();
	    		mm.getMenuBar().paintImmediately(0,0,dz.width,dz.height);
	    	}
        }
        if (getMessageBar() != null) {
            getMessageBar().setMessage(getMessageBar().getMessage());
        }
        
    }
    
    /**
     * Repaint the application panel NOW!
     */
    public void repaintAppPanelNow() {

        // Must be in EDT
        if (!SwingUtilities.isEventDispatchThread()) return;
        
    	// Repaint all
        if (appPanel != null) appPanel.repaint();
        if (getModuleManager() != null && getModuleManager().getCurrentModule() != null && getModuleManager().getCurrentModule().getMenuManager() != null) {
	    	MenuManager mm = getModuleManager().getCurrentModule().getMenuManager();
	    	if (mm.getToolBar() != null) mm.getToolBar().repaint();
	    	if (mm.getMenuBar() != null) mm.getMenuBar().repaint();
        }
        if (getMessageBar() != null) {
            getMessageBar().setMessage(getMessageBar().getMessage());
        }
        
        // Validate and paint pending regions right away
        try {
        	// Errors during this immediate paint are ignored; the normal repaint still happens.
        	RepaintManager.currentManager(null).validateInvalidComponents();
        	RepaintManager.currentManager(null).paintDirtyRegions();
        } catch (Exception ex) {
        }
        
    }
    
    /**
     * Set the module name in the frame only
     * 
     * @param	modName
     */
    public void setAppFrameModuleName(String modName) {
    	// Nothing to do if we are an applet
    	if (isApplet() || appFrame == null) return;
    	appFrame.setModuleName(modName);
    }

    /**
     * Set the user name in the frame only
     * 
     * @param	userName
     */
    public void setAppFrameUserName(String userName) {
    	// Nothing to do if we are an applet
    	if (isApplet() || appFrame == null) return;
    	appFrame.setUserName(userName);
    }
    	
    /**
     * Return the current cursor regardless if we are an applet or a JFrame
     * 
     * @return Cursor
     */
    public Cursor getCursor() {
    	if (isApplet()) return applet.getCursor(); else return appFrame.getCursor();
    }
    
    /**
     * Set the cursor to wait
     */
    public void setCursorWait() {
    	setCursor(java.awt.Cursor.WAIT_CURSOR);
    }
    public void setCursorWait(JComponent comp) {
    	setCursor(java.awt.Cursor.WAIT_CURSOR,comp);
    }
    public void setCursorWait(JComponent[] comps) {
    	setCursor(java.awt.Cursor.WAIT_CURSOR,comps);
    }
    
    /**
     * Set the cursor to the default cursor
     */
    public void setCursorDefault() {
    	setCursor(java.awt.Cursor.DEFAULT_CURSOR);
    }
    public void setCursorDefault(JComponent comp) {
    	setCursor(java.awt.Cursor.DEFAULT_CURSOR,comp);
    }
    public void setCursorDefault(JComponent[] comps) {
    	setCursor(java.awt.Cursor.DEFAULT_CURSOR,comps);
    }
    
    /**
     * Set the application or applet cursor regardless if we are an applet or a JFrame and for the 'main' panel
     * 
     * @param	cursor
     */
    private void setCursor(int cursor) {
    	setCursor(cursor,(JComponent)null);
    }
    private void setCursor(int cursor,JComponent comp) {
    	// A null component still updates the frame or applet cursor.
    	if (comp == null) setCursor(cursor,new JComponent[0]); else {
    		JComponent[] comps = new JComponent[1];
    		comps[0] = comp;
    		setCursor(cursor,comps);
    	}
    }
    private void setCursor(int cursor,JComponent[] comps) {
    	// Try and make cursor change 'immediate'
    	if (isApplet()) applet.setCursor(Cursor.getPredefinedCursor(cursor)); else {
    		if (appFrame != null) appFrame.setCursor(Cursor.getPredefinedCursor(cursor));
    	}
    	if (comps != null && comps.length > 0) {
    		for (JComponent comp : comps) {
    			if (comp != null) {
    				comp.setCursor(Cursor.getPredefinedCursor(cursor));
    				// Paints at once so the cursor change shows before a long task blocks the
    				// event thread.
    				comp.paintImmediately(0, 0, comp.getWidth(), comp.getHeight());
    			}
    		}
    	}
    }
    
    /**
     * Display message modal 
     * 
     * @param	msg
     */
    public void Msg(String msg) {
    	JOptionPane.showMessageDialog(dialogFrame, getLocalName(msg));
    }
    
    /**
     * Get the status bar instance, null if applet
     * 
     * @return the status bar
     */
    public AppFrameMessageBar getMessageBar() {
    	// In stand-alone mode this uses appFrame directly, so it fails once the frame is set to
    	// null on exit.
    	if (!isApplet()) return appFrame.getStatusBar(); else return null;
    }
    
    /**
     * Set the text message in the status/message bar
     * 
     * @param msg
     */
    public void setMessageBarMessage(String msg) {
    	if (!isApplet()) appFrame.getStatusBar().setMessage(msg); 
    }
    
    /**
     * Set the maximum number in the status/message progress bar
     * 
     * @param val
     */
    public void setMessageBarMax(int val) {
    	if (!isApplet()) appFrame.getStatusBar().setProgressMax(val);
    }
    
    /**
     * Set the minimum number in the status/message progress bar
     * 
     * @param val
     */
    public void setMessageBarMin(int val) {
    	if (!isApplet()) appFrame.getStatusBar().setProgressMin(val);
    }
    
    /**
     * Set the value in the status/message progress bar
     * 
     * @param val
     */
    public void setMessageBarVal(int val) {
    	if (!isApplet()) appFrame.getStatusBar().setProgressValue(val);
    }
    
    /**
     * Set the indeterminate state
     * 
     * @param val
     */
    public void setMessageBarIndeterminate(boolean val) {
    	if (!isApplet()) appFrame.getStatusBar().setProgressIndeterminate(val);
    }
    
    /**
     * Reset the message bar so none shows
     */
    public void setMessageBarReset() {
    	// Resets the bar to 0 of 10 with a blank message.
    	setMessageBarMin(0);
    	setMessageBarMax(10);
    	setMessageBarVal(0);
    	setMessageBarMessage(" ");
    }

    /**
     * Play a click sound
     */
    public void doClick() {
        try {
            Applet.newAudioClip(
                    getClass().getResource("/com/zalvorio/Client/Resources/Files/qclick.wav")).play();
        } catch (Exception ex) {}
    }

    /**
     * Do a notify beep
     */
    public void doNotify() {
        try {
            Applet.newAudioClip(
                    getClass().getResource("/com/zalvorio/Client/Resources/Files/online.wav")).play();
        } catch (Exception ex) {}
    }

    /**
     * Get the current position of the passed tool bar from the border layout manager. That may be in the
     * application frame (if an application) or the applet.
     * 
     * @param	toolBar
     * @return	the position
     */
    public String getCurrentToolbarPosition(JToolBar toolBar) {
    	if (toolBar == null) return "Undetermined";
    	TrackableBorderLayout tbl = null;
    	if (isApplet()) tbl = applet.getTrackableBorderLayout(); else tbl = getAppFrame().getTrackableBorderLayout();
    	if (tbl != null && tbl.getTrackComponent() != null && tbl.getTrackComponent().equals(toolBar)) {
    		if (tbl.isTrackedComponentFloating()) return "Floating"; else return tbl.getTrackedComponentPosition();
    	}
    	return "Undetermined";
    }
    
    /**
     * Return the main pipe
     * 
     * @return	the user's client main pipe
     */
    public ClientToServerPipe getMainPipe() {
    	if (getSessionManager() == null) return null;
    	return getSessionManager().getMainPipe();
    }

    /**
     * Return the standard font
     * 
     * @return standard font
     */
    public static Font getStandardFont() {
    	return CommonUtilities.standardFont;
    }

    /**
     * Return the large font
     * 
     * @return large font
     */
    public static Font getLargeFont() {
    	return CommonUtilities.largeFont;
    }

    /**
     * Return the small font
     * 
     * @return small font
     */
    public static Font getSmallFont() {
    	return CommonUtilities.smallFont;
    }

    /**
     * Return the standard bold font
     * 
     * @return standard bold font
     */
    public static Font getStandardFontBold() {
    	return CommonUtilities.standardFontBold;
    }

    /**
     * Return the large bold font
     * 
     * @return large bold font
     */
    public static Font getLargeFontBold() {
    	return CommonUtilities.largeFontBold;
    }

    /**
     * Return the activity indicator
     * 
     * @return activity indicator for the application
     */
    public AnimatedComponent getPipeActivityIndicator() {
    	return pipeActivityIndicator;
    }
    
    /**
     * Sleep for a while
     * 
     * @param ms
     */
    public void sleep(int ms) {
    	try {
    		Thread.currentThread().sleep(ms);
    	} catch (Exception ex) { }
    }

    /**
     * Property change
     * 
     * @param evt
     */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt == null) return;
		String oldValue = "NULL";
		if (evt.getOldValue() != null) oldValue = evt.getOldValue().getClass().toString();
		String newValue = "NULL";
		if (evt.getNewValue() != null) newValue = evt.getNewValue().getClass().toString();
		String source = "NULL";
		if (evt.getSource() != null) source = evt.getSource().getClass().toString();
		System.out.println(evt.getPropertyName() + " OLD VALUE " + oldValue + " NEW VALUE " + newValue + " SOURCE " + source);
	}

	/**
	 * Is the control key pressed
	 * 
	 * @return true if down/pressed
	 */
	public boolean isControlDown() {
		return controlDown;
	}
	
	/**
	 * Is the alt key pressed
	 * 
	 * @return true if down/pressed
	 */
	public boolean isAltDown() {
		return altDown;
	}
	
	/**
	 * Is the shift key pressed
	 * 
	 * @return true if down/pressed
	 */
	public boolean isShiftDown() {
		return shiftDown;
	}

	/**
	 * Get the viewer mode status
	 * 
	 * @return true if report viewer; false for full functionality
	 */
	public boolean isReportViewerMode() {
		return isReportViewerMode;
	}

	public List<File> getAutoOpenFiles() {
		return autoOpenFiles;
	}

	/**
	 * Map to locale manager
	 */
	public Locale getLocale() {
		return getLocaleManager().getLocale();
	}

	/**
	 * Add suport for the Excel clipboard
	 */
	private void addClipboardDataFlavors() {
		SystemFlavorMap sfm = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
		// Maps the native "Biff8" clipboard format both ways to the Excel flavor so it is read as
		// an InputStream.
		sfm.setFlavorsForNative("Biff8", new DataFlavor[] { excelDF });
		sfm.setNativesForFlavor(excelDF, new String[] { "Biff8" });
	}
	
	/**
	 * Is Excel data in the clipboard?
	 * 
	 * @return is excel in clipboard
	 */
	public boolean isExcelInClipboard() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		return cb.isDataFlavorAvailable(excelDF);
	}
	
	/**
	 * Return the workbook from the clipboard (if any)
	 * 
	 * @return	workbook or null if no workbook available
	 */
	public Workbook getExcelFromClipboard() {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Returns null when no Excel data is present; read or parse errors are printed and
			// also return null.
			if (!isExcelInClipboard()) return null;
			// Grab the InputStream representation of the data
			InputStream is = (InputStream) cb.getContents(null).getTransferData(excelDF);
			// Read the Excel data into a workbook
			return WorkbookFactory.create(is);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Resource bundle methods we need to implement
	 */
	@Override
	public Enumeration<String> getKeys() {
		// Uses the static latest instance rather than this bundle, so all bundles return the
		// newest instance's translations.
		return new Vector<String>(application.getLocaleManager().getKeys()).elements();
	}
	@Override
	protected Object handleGetObject(String key) {
		return application.getLocalName(key);
	}

	/**
	 * Returns an autologin parameter array of <service> <userid> <password> or null if not asked for
	 */
	private	String[] getAutoLogonParams(String[] inargs) {

		if (inargs == null || inargs.length == 0) return null;
		
		String service  = "";
		String userid   = "";
		String password = "";

		for (String s : inargs) {
			if (s.toLowerCase().trim().startsWith("-logon") || s.toLowerCase().trim().startsWith("-login")) {
				// The prefix is matched in any case, but only the lowercase "-login" and "-logon"
				// are removed from the text.
				String ss = s.trim().replace("-login", "").replace("-logon","").trim();
		        String[] pa = ss.split(" ");
		        List<String> pl = new ArrayList<String>();
		        for (String p:pa) {
		        	if (p != null && p.trim().length() != 0) pl.add(p.trim());
		        }
		        // Exactly six tokens are required, three key and value pairs, so "-login -service
		        // S -userid U -password P" gives S, U and P.
		        if (pl.size() != 6) return null;
		        // Pairs are scanned with a step of one, so a value that equals a key name could
		        // also be read as a key.
		        for (int i = 0; i <= 4; i++) {
		        	String k = pl.get(i);
		        	String v = pl.get(i+1);
		        	if (k.equals("-service")) service = v;
		        	if (k.equals("-userid"))  userid = v;
		        	if (k.equals("-password")) password = v;
		        }
				// Only the first -login or -logon argument is considered.
				break;
			}
		}
		
		// Check
		if (service == null || service.length() == 0) return null;
		if (userid == null || userid.length() == 0) return null;
		if (password == null || password.length() == 0) return null;
		return new String[]{service,userid,password};
	    
	}
	
	/**
	 * Extract the default services
	 * 
	 */
	private List<Service> getDefaultServices(String[] inargs) {
		
		List<Service> services = new ArrayList<Service>();
		if (inargs == null || inargs.length == 0) return services;
				
		for (String s : inargs) {
			if (s.toLowerCase().trim().startsWith("-service")) {
				String ss = s.trim().replace("-service", "").trim();
				boolean sync = false;
				boolean def = false;
				boolean remove = false;
				boolean lock = false;
				if (ss.contains("-sync")) {
					sync = true;
					ss = ss.replace("-sync", "").trim();
				}
				// -lock only takes effect together with -default, so it must be checked before
				// -default is stripped from the string.
				if (ss.contains("-lock")) {
					if (ss.contains("-default")) lock = true;
					ss = ss.replace("-lock", "").trim();
				}
				if (ss.contains("-default")) {
					def = true;
					ss = ss.replace("-default", "").trim();
				}
				if (ss.contains("-remove")) {
					remove = true;
					ss = ss.replace("-remove", "").trim();
				}
				if (ss.contains("-delete")) {
					remove = true;
					ss = ss.replace("-delete", "").trim();
				}
				// After the flags are removed, exactly three space-separated parts are required,
				// name, address and endpoint; any other count drops the service silently.
				String[] ce = ss.split(" ");
				if (ce.length == 3) {
					String name = ce[0];
					String fcontext = ce[1];
					String endpoint = ce[2];
					// Split up fcontext (no prefix when there is no scheme)
					int i = fcontext.indexOf("//");
					if (i >= 0) i+=2; else i = 0;
					String prefix = fcontext.substring(0,i);
					fcontext = fcontext.replace(prefix,"").trim();
					// Slashes become colons so host, port and context split on one separator; a
					// context with its own "/" gives more than three parts, which are joined back
					// into the context.
					fcontext = fcontext.replace("/", ":");
					String[] cc = fcontext.split(":");
					Service  service = new Service();
					service.setDefault(def);
					service.setSync(sync);
					service.setRemove(remove);
					service.setLock(lock);
					service.setServiceId(name);
					service.setEndPoint(endpoint);
					if (prefix.trim().equalsIgnoreCase("https://")) service.setSSL(true);
					// A value with no port or context, such as "host", yields fewer than two parts
					// and the service is not added.
					if (cc.length >= 2) {
						service.setURL(cc[0]);
						if (cc.length >= 3) {
							service.setPort(cc[1]);
							String context = cc[2];
							for (int j = 3; j < cc.length; j++) context += "/" + cc[j];
							service.setContext(context);
						} else {
							// Without an explicit port, 443 is used for https and 80 otherwise.
							if (service.isSSL()) service.setPort("443"); else service.setPort("80");
							service.setContext(cc[1]);
						}
						services.add(service);
					}
				}
			}
		}
		
		// Return 0+ services
		return services;
		
	}
	public List<Service> getDefaultServices() {
		return defaultServices;
	}

	/**
	 * Getter
	 * 
	 * @return command line arguments for the application
	 */
	public String[] getInargs() {
		return inargs;
	}

    /**
     * Clone 'me' as another instance in the same JVM and log it in with the current session details
     */
	public void cloneApplication() {
		// Runs later on the event thread so the new instance's frame and modules are built there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The clone flag stops the new instance from running auto-login or SSO on its own,
				// because it is logged in here with the current session details.
				Application napplication = new Application(inargs, false, null, false, true);
				Module module = napplication.getModuleManager().getModule("Login");
				if (module instanceof LoginModule) {
					LoginModule lm      = (LoginModule)module;
					Service     service = getSessionManager().getConnectedService();
					String      userName = getSessionManager().getUser().getUserName();
					String      password = getSessionManager().getConnectedPassword();
					lm.processLogin(service,userName,password,true);
				}
			}
		});
	}
	
	/**
	 * Autologon if requested 
	 */
	private void autoLogin(String serviceId,String userName,String password) {
    	// See if we need to process auto login here and now
    	Module module = getModuleManager().getModule("Login");
    	if (module instanceof LoginModule) {
    		LoginModule lm = (LoginModule)module;
    		lm.processLogin(serviceId,userName,password);
    	}
	}
	
	/**
	 * Auto SSO login if possible
	 */
	private void autoSSOLogin() {
		
    	// See if we need to process auto login here and now
    	Module module = getModuleManager().getModule("Login");
    	// Auto SSO runs only when the login module reports SSO and a locked default service.
    	if (!(module instanceof LoginModule)) return;
    	LoginModule lm = (LoginModule)module;
    	if (!lm.isSSOLogin()) return;
    	if (!lm.isDefaultServiceLocked()) return;
    	// Now process a login for the default service
		lm.processLogin();
    	
	}
	
	/**
	 * Update all instances with the new changed/reset password
	 */
	public void changePassword(String newPassword) {
		// Every instance shares the same login, so all sessions get the new password.
		for (Application app : getInstances().values()) {
			app.getSessionManager().getUser().setPassword(newPassword);
	        app.getSessionManager().setConnectedPassword(newPassword);
		}
	}
	
	/**
	 * Get the network compression level
	 */
	public int getNetworkCompressionLevel() {
		return networkCompressionLevel;
	}
	
	/**
	 * Set the network compression level
	 */
	public void setNetworkCompressionLevel(int networkCompressionLevel) {
		this.networkCompressionLevel = networkCompressionLevel;
	}

	/**
	 * Get the print service for in-memory printing
	 */
	public PrintService getPrintService() {
		return printService;
	}

	/**
	 * Set the print service
	 */
	public void setPrintService(PrintService printService) {
		this.printService = printService;
	}
	
	/**
	 * Is this SSO
	 */
	public boolean isAttemptSSO() {
		return attemptSSO;
	}

	/**
	 * Returns the SSO client
	 */
	public SSOClient getSSOClient() {
		return ssoClient;
	}
	
	
    /**
     * <p>Action item for the Running Instances window menu.</p>
     *
     */
    public static final class RunningInstance extends AbstractAction {
        
        private int id;
        private String description;
        private boolean selected = false;
        
        public RunningInstance(int id, String description) {
            super(description);
            this.id = id;
            this.description = description;
        }

        public String toString() {
            return description;
        }

        public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void actionPerformed(ActionEvent e) {
        	// Selecting the menu item brings that instance forward and sends the others back.
        	Application.switchToRunningInstance(id);
        }
        
    }
	
	/**
	 * Get all instances of application
	 */
	public static TreeMap<Integer, Application> getInstances() {
		return instances;
	}
	
	/**
	 * Get an arraylist of the running instances
	 */
	public static List<RunningInstance> getRunningInstances() {
		List<RunningInstance> running = new ArrayList<RunningInstance>();
		for (Integer i : getInstances().keySet()) {
			Application app = getInstances().get(i);
            // Uses getAppFrame directly, so every registered instance is expected to have a frame.
            RunningInstance ri = new RunningInstance(i, app.getAppFrame().getModuleName());
            running.add(ri);
            ri.setSelected(app.isInFront());
		}
		return running;
	}
	
	/**
	 * Switch to a running instance
	 * 
	 * @param id
	 */
	private static void switchToRunningInstance(int id) {
		// The instance must be registered, which the constructor does before calling this for the
		// new instance.
		if (!instances.keySet().contains(id)) return;
		Application app = getInstances().get(id);
		if (app == null) return;
		// Restores a minimized frame before bringing it to the front.
		app.getAppFrame().setState(java.awt.Frame.NORMAL);
		app.getAppFrame().toFront();
		app.setInFront(true);
		app.repaintAppPanelNow();
		// Send back the others
		for (Integer i : getInstances().keySet()) {
			Application appx = getInstances().get(i);
			// Integer keys are unboxed when compared with the int id, so values compare by number,
			// not by identity.
			if (i != id) {
				appx.setInFront(false);
				appx.getAppFrame().toBack();
			}
		}
	}
	
	/**
	 * Set this as the one in front only
	 */
	public void setInFront() {
		for (Application appx : getInstances().values()) {
			appx.setInFront(false);
		}
		setInFront(true);
	}
	
	/**
	 * Is this the one in front?
	 */
	public boolean isInFront() {
		return inFront;
	}

	/**
	 * Set flag
	 * 
	 * @param inFront
	 */
	private void setInFront(boolean inFront) {
		this.inFront = inFront;
	}
	
	/**
	 * Print message to system out
	 * 
	 * @param msg
	 */
	public void printMessage(String msg) {
		System.out.println(msg);
	}
	
	/**
	 * Restart the application itself
	 */
	private boolean restart(String[] args) {
		boolean jws = false;
	    for (String s : args) {
	        if (s.toLowerCase().trim().startsWith("-jnlp")) {
	        	jws = true;
	        	break;
	        }
	    }
		// A -jnlp argument selects a relaunch from that JNLP location; otherwise a new local JVM
		// is started.
		return jws ? restartJWS(args) : restartLocal(args);
	}
	
	/**
	 * Restart
	 */
    private boolean restartLocal(String[] args) {
    	try {
    		List<String> commands = new ArrayList<String>();
	        String java1 = System.getProperty("java.home") 
	                     + File.separator + "bin" 
	                     + File.separator + "javaw.exe";
	        File file = new File(java1);
	        if (!file.exists()) return false;
    		commands.add(java1);
	        /* Add any virtual machine arguments -xms, -xmx etc.*/
	        for (String jvmArg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
	        	if (jvmArg.trim().length() > 0) commands.add(jvmArg);
	        }
	        commands.add("-cp");
	        commands.add(ManagementFactory.getRuntimeMXBean().getClassPath());
	        commands.add(FMWWebClient.class.getName());
	        // The original arguments are appended after the main class name so the restarted
	        // client sees the same command line.
	        commands.addAll(Arrays.asList(args));
	        System.out.println("Attempt to restart FMW Web");
	        System.out.println(commands.toString());
	        ProcessBuilder b = new ProcessBuilder(commands);
	        b.redirectErrorStream(true);
	        b.start();
	        return true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	return false;
        }
    }
   
    /**
     * Restart a JWS application from the JNLP that it was launched from using the launchFile() method
     */
    private boolean restartJWS(String[] args) {
    	for (String s : args) {
    		if (!s.toLowerCase().trim().startsWith("-jnlp")) continue;
    		// The text after "-jnlp" is the launch location; an empty one means the restart cannot
    		// be done.
    		String url = s.replace("-jnlp", "").trim();
    		if (url.length() == 0) return false;
	        System.out.println("Attempt to restart FMW Web");
	        System.out.println(url);
    		FileManager fileManager = new FileManager(this);
    		fileManager.launchFile(url, false);
    		return true;
    	}
    	return false;
    }
}
