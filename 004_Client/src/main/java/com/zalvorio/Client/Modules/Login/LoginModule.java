/*
 * Builds and runs the Swing login screen, with three tabs (login form, services table,
 * preferences) that all read and write one LoginDataModel, and wired components that copy model
 * values into the fields. enter() swaps in transparent tabbed-pane UIManager settings, builds the
 * UI on first entry, tries to obtain an SSO service ticket, then refreshes the fields and their
 * enabled state; exit() puts the saved UIManager values back. processLogin saves preferences and
 * runs a SwingWorker that connects through the session manager while the lock animates on the
 * calling thread. On success it shows the "AppLauncher" module; on failure it resets the form.
 * setComponentState decides which controls are enabled and is called after every state change, and
 * deInitialize drops the references so that the next enter() rebuilds everything.
 */
package com.zalvorio.Client.Modules.Login;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.AnimatedComponent;
import com.zalvorio.Client.UIComponents.Image.ImageBackgroundPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ModuleButton;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.ClientServer.Data.Session.Service;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.layout.CenterLayout;

/**
 * This module handles user logins, the list of services and the general and login preferences.
 */
public class LoginModule extends ModuleBase implements ActionListener, ChangeListener {

    /**
     * Shared by the wired components, the services table model and the preference saves; created
     * in initialize and set to null in deInitialize.
     */
    private LoginDataModel dataModel;
    /**
     * createLoginPanel sets this to the password field when a user name is already stored, and to
     * the user name field otherwise.
     */
    private JComponent focusComponent; //This is set to indicate the field or table that should set focus when the panel is entered.
    /**
     * processLogin sets this to true before disabling the inputs and sets it back to false as soon
     * as the worker has finished, before the result is handled.
     */
    private boolean isLogonBeingProcessed = false; //This disables parts of the rendered Swing UI while the setup and logging in process is executing.

    /**
     * Tabs are added in a fixed order (0 login, 1 services, 2 preferences); setComponentState
     * disables index 1 for a locked service, and tab changes reach stateChanged.
     */
    JTabbedPane tp;
    private SearchableComboBox servicesCombo; //Combo box list of services defined by a user
    private JTextField userNameTF;
    private JPasswordField passwordTF;
    /**
     * Holds the service, user name and password bindings, which enter() and processLogin(Service,
     * ...) refresh from the model; the remember-password and preference bindings are created but
     * not kept here.
     */
    private List<WiredComponent> wired = new ArrayList<WiredComponent>();
    private JCheckBox rememberPasswordCB;
    private JButton loginButton;
    private JButton exitButton;

    private AnimatedComponent animLock;
    /**
     * Switches between the cards "closed", "wait" and "open" inside imageCardsPanel; animLock
     * drives the frames of the "wait" card.
     */
    private CardLayout imageCards;
    private JPanel imageCardsPanel;

    private BaseTable servicesTable;

    /**
     * These three hold the UIManager values captured in enter() so that exit() can restore them;
     * the initial values apply only if exit() runs before any enter().
     */
    private Boolean contentOpaque = true;
    private Boolean tabsOpaque = true;
    private Color highlight = Color.gray;

    /**
     * Fixed 445x200 size shared by the login and preference panels so both tabs keep the same
     * footprint.
     */
    private Dimension fixSize = new Dimension(445, 200);

    /**
     * ssoLogin and ssoServiceTicket are always set or cleared together; isSSOLogin reports SSO
     * only when both are present.
     */
    private boolean ssoLogin = false;
    private byte[] ssoServiceTicket;

    /**
     * The panel is created here so getPanel() is non-null before initialize fills it.
     */
    public LoginModule(Application application) {
        super(application);
        panel = new JPanel(true);
    }

    @Override
    public boolean canExit() {
        // Leaving the login module is never blocked.
        return true;
    }

    @Override
    public void enter() {
        // The current values are captured before being overridden, so exit() can restore whatever
        // the look and feel had set.
        contentOpaque = (Boolean) UIManager.get("TabbedPane.contentOpaque");
        tabsOpaque = (Boolean) UIManager.get("TabbedPane.tabsOpaque");
        highlight = (Color) UIManager.get("TabbedPane.highlight");
        // Transparent tab content and tabs let the logo background panel built in initialize show
        // through.
        UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);
        UIManager.put("TabbedPane.tabsOpaque", Boolean.FALSE);
        UIManager.put("TabbedPane.highlight", Color.gray);

        // A later entry resets the lock to "closed", because a previous successful login left the
        // "open" card showing.
        if (!isInitialized) {
            initialize();
        } else {
            imageCards.show(imageCardsPanel, "closed");
        }

        // Runs after initialize because it reads dataModel, which initialize creates; a successful
        // ticket also overwrites the model's user name.
        generateSSOServiceTicket();
        
        // The password is cleared unless remembering is allowed and chosen and SSO is not in use;
        // for example, with SSO active a stored password is still wiped.
        if (!application.getPreferencesManager().isAllowRememberPassword() || (!dataModel.isRememberPassword()) || (isSSOLogin())) {
            passwordTF.setText(null);
            dataModel.setPassword("");
        }

        // Pushes model values into the fields, including a user name that the SSO step may have
        // just set.
        for (WiredComponent c : wired) {
            c.updateComponentFromModel();
        }

        // Runs after the fields are refreshed, so the login button's enabled state reflects the
        // current model values.
        setComponentState();

        // Makes the Enter key press the login button.
        this.getPanel().getRootPane().setDefaultButton(loginButton);
    }
    
    /**
     * All three conditions must hold; the service must then be non-null with a non-blank id before
     * generateServiceTicket is tried, and every other branch clears both the ticket and the flag.
     */
    public void generateSSOServiceTicket() {
        //Generate an SSO service ticket for the selected service
        if ((application.isAttemptSSO()) && (application.getPreferencesManager().isUseSSO()) && (application.getSSOClient() != null)) {
            Service service = dataModel.getService();
            if ((service != null) && (service.getServiceId().trim().length() != 0) ) {
                if (application.getSSOClient().generateServiceTicket(service)) {
                    ssoServiceTicket = application.getSSOClient().getServiceTicket();
                    ssoLogin = true;
                    // For SSO the user name comes from the SSO client, not from what was typed.
                    dataModel.setUserName(application.getSSOClient().getUserId());
                } else {
                    ssoServiceTicket = null;
                    ssoLogin = false;
                }
            } else {
                ssoServiceTicket = null;
                ssoLogin = false;
            }
        } else {
            ssoServiceTicket = null;
            ssoLogin = false;
        }
    }

    @Override
    public void endEditing() {
        // Cancels rather than commits any in-progress cell edit in the services table.
        servicesTable.cancelEdit();
    }

    @Override
    public void exit() {
        // Clears the default button so the Enter key no longer fires the login button after this
        // module is left.
        getPanel().getRootPane().setDefaultButton(null);
        // An opacity value that was missing when entering is restored as true; a missing
        // highlight is restored as missing.
        UIManager.put("TabbedPane.contentOpaque", (contentOpaque == null) ? true : contentOpaque);
        UIManager.put("TabbedPane.tabsOpaque", (tabsOpaque == null) ? true : tabsOpaque);
        UIManager.put("TabbedPane.highlight", highlight);
    }

    @Override
    public MenuManager getMenuManager() {
        // This module has no menu.
        return null;
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void deInitialize() {
        // Clearing the flag and swapping in a fresh panel makes the next enter() run initialize
        // again and build a new UI.
        isInitialized = false;
        this.panel = new JPanel(true);

        //Clear local references
        dataModel = null;
        focusComponent = null;
        isLogonBeingProcessed = false;
        servicesCombo = null;
        userNameTF = null;
        passwordTF = null;
        rememberPasswordCB = null;
        loginButton = null;
        exitButton = null;
        animLock = null;
        imageCards = null;
        imageCardsPanel = null;
        ssoLogin = false;
        ssoServiceTicket = null;
    }

    //This is called on the first entry of this module.
    @Override
    public boolean initialize() {

        ImageManager imageManager = application.getImageManager();

        dataModel = new LoginDataModel(application, this);

        // CenterLayout keeps the logo panel centred in whatever space the module panel is given.
        panel.setLayout(new CenterLayout());
        panel.setBackground(new Color(130, 164, 244));

        final JPanel p = new ImageBackgroundPanel(imageManager.getImage(LOGO));
        p.setLayout(new CenterLayout()); //Center content
        tp = new JTabbedPane();
        tp.setOpaque(false);
        // Adding the first tab below already fires a change event, so stateChanged runs while the
        // UI is still being assembled.
        tp.addChangeListener(this);
        tp.setFont(new Font("SansSerif", Font.PLAIN, 11));
        p.add(tp);

        // Each create call runs before its tab is added, so servicesCombo and the other login
        // fields already exist when the first tab's change event arrives.
        tp.add(application.getLocalName("Login"), createLoginPanel());
        tp.add(application.getLocalName("Services"), createServicesPanel());
        tp.add(application.getLocalName("Preferences"), createPreferencesPanel());
        tp.setIconAt(0, application.getImage(LOGIN_BUTTON));
        tp.setIconAt(1, application.getImage(SERVICES_SMALL));
        tp.setIconAt(2, application.getImage(PREFERENCES_SMALL));

        // Sets the initial enabled state once all three tabs and their fields exist.
        setComponentState();

        panel.add(p); //Position=center
        isInitialized = true;
        return true;
    }

    //Login tab with service, user name and password fields, lock image and buttons.
    private JPanel createLoginPanel() {

        JPanel main = new JPanel();
        main.setMaximumSize(fixSize);
        main.setPreferredSize(fixSize);
        main.setMinimumSize(fixSize);
        main.setOpaque(false);
        main.setLayout(new BorderLayout(0, 0));

        // The top gap shrinks when the remember-password row is shown: 50 + 3×20 + 2×10 = 130 px
        // without it, and 30 + 60 + 20 + 2 + 20 = 132 px with it.
        int space = 50;
        if (application.getPreferencesManager().isAllowRememberPassword()) {
            space = 30;
        }
        main.add(ComponentFactory.createRA(0, space), BorderLayout.NORTH);
        main.add(ComponentFactory.createRA(25, 0), BorderLayout.WEST);

        final Box loginPanel = new Box(BoxLayout.Y_AXIS);
        loginPanel.setOpaque(false);
        main.add(loginPanel, BorderLayout.CENTER);

        //Create components
        servicesCombo = ComponentFactory.createFixedSizeComboBox(230, 20, dataModel.getServices());
        // Every input is 230x20 and every label 75x20, so the rows line up in a column.
        userNameTF = ComponentFactory.createFixedSizeTextField(230, 20, 30);
        passwordTF = ComponentFactory.createFixedSizePasswordField(230, 20);
        rememberPasswordCB = ComponentFactory.createFixedSizeCheckBox(230, 20, application.getLocalName("Remember password?"));
        rememberPasswordCB.setOpaque(false);
        final JLabel servicesLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Service") + " ", 75, 20, 11, false);
        servicesLabel.setLabelFor(servicesCombo);
        final JLabel userNameLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("User Name") + " ", 75, 20, 11, false);
        userNameLabel.setLabelFor(userNameTF);
        final JLabel passwordLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Password") + " ", 75, 20, 11, false);
        passwordLabel.setLabelFor(passwordTF);

        //Create component containers
        final Box servicesBox = new Box(BoxLayout.X_AXIS);
        servicesBox.add(servicesLabel);
        servicesBox.add(ComponentFactory.createRA(10, 0));
        servicesBox.add(servicesCombo);
        servicesBox.setOpaque(false);

        final Box userNameBox = new Box(BoxLayout.X_AXIS);
        userNameBox.add(userNameLabel);
        userNameBox.add(ComponentFactory.createRA(10, 0));
        userNameBox.add(userNameTF);
        userNameBox.setOpaque(false);

        final Box passwordBox = new Box(BoxLayout.X_AXIS);
        passwordBox.add(passwordLabel);
        passwordBox.add(ComponentFactory.createRA(10, 0));
        passwordBox.add(passwordTF);
        passwordBox.setOpaque(false);

        final Box rememberPasswordBox = new Box(BoxLayout.X_AXIS);
        // The 75 and 10 px spacers match the label width and gap in the rows above, so the
        // checkbox sits under the input fields.
        rememberPasswordBox.add(ComponentFactory.createRA(75, 0));
        rememberPasswordBox.add(ComponentFactory.createRA(10, 0));
        rememberPasswordBox.add(rememberPasswordCB);
        rememberPasswordBox.setOpaque(false);

        //Assemble
        loginPanel.add(servicesBox);
        loginPanel.add(ComponentFactory.createRA(0, 10));
        loginPanel.add(userNameBox);
        loginPanel.add(ComponentFactory.createRA(0, 10));
        loginPanel.add(passwordBox);
        // When remembering is not allowed the checkbox still exists, because setComponentState and
        // the wiring use it, but it is not shown.
        if (application.getPreferencesManager().isAllowRememberPassword()) {
            loginPanel.add(ComponentFactory.createRA(0, 2));
            loginPanel.add(rememberPasswordBox);
        }

        // The lock image goes on the east side with a 25 px right margin, matching the 25 px
        // spacer on the west.
        JPanel imagePanel = new JPanel(new BorderLayout());
        imageCards = new CardLayout();
        imageCardsPanel = new JPanel(imageCards);
        imagePanel.setOpaque(false);
        imageCardsPanel.setOpaque(false);
        imagePanel.add(imageCardsPanel, BorderLayout.CENTER);
        imagePanel.add(ComponentFactory.createRA(25, 0), BorderLayout.EAST);
        main.add(imagePanel, BorderLayout.EAST);

        //Images
        JLabel lockClosedLabel = new JLabel(application.getImage(LOCK_CLOSED));
        // Each of the three lock cards is fixed at 48x48, so the card panel does not change size
        // when processLogin switches between them.
        ComponentFactory.createFixedSizeComponent(48, 48, lockClosedLabel);
        lockClosedLabel.setBorder(null);
        imageCardsPanel.add(lockClosedLabel, "closed");

        animLock = new AnimatedComponent();
        JLabel lockWaitLabel = animLock.createLabel(application.getImage(LOCK_WAIT), 192, 48, 4, "");
        ComponentFactory.createFixedSizeComponent(48, 48, lockWaitLabel);
        lockWaitLabel.setBorder(null);
        imageCardsPanel.add(lockWaitLabel, "wait");

        JLabel lockOpenLabel = new JLabel(application.getImage(LOCK_OPEN));
        ComponentFactory.createFixedSizeComponent(48, 48, lockOpenLabel);
        lockOpenLabel.setBorder(null);
        imageCardsPanel.add(lockOpenLabel, "open");

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new FlowLayout());
        main.add(buttonPanel, BorderLayout.SOUTH);

        // The look and feel can supply another background for the button row; when it gives null
        // the panel keeps its default.
        Color pc = application.getLookAndFeelManager().getCurrentLookAndFeel().getAlternateBackgroundForButtonParent();
        if (pc != null) {
            buttonPanel.setBackground(pc);
        }

        loginButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Login"), application.getImage(LOGIN_BUTTON), 100, 25);
        exitButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Exit"), application.getImage(EXIT), 100, 25);
        loginButton.addActionListener(this);
        exitButton.addActionListener(this);
        exitButton.setOpaque(false);
        loginButton.setOpaque(false);
        loginButton.setDefaultCapable(true);
        buttonPanel.add(loginButton);
        buttonPanel.add(exitButton);
        buttonPanel.add(ComponentFactory.createRA(0, 50));

        getPanel().getRootPane().setDefaultButton(loginButton);

        //Wire model fields to components
        WiredComponent c = null;
        c = new WiredComboBox(servicesCombo, 0, dataModel);
        c.updateComponentFromModel();
        wired.add(c);

        c = new WiredTextField(userNameTF, 1, dataModel);
        c.updateComponentFromModel();
        wired.add(c);

        // The password binding goes into the wired list so that enter() can clear the field or
        // fill it from the model.
        WiredTextField pwt = new WiredTextField(passwordTF, 2, dataModel);
        if ((dataModel.isRememberPassword()) && (application.getPreferencesManager().isAllowRememberPassword())) {
            pwt.updateComponentFromModel();
        }
        pwt.updateComponentFromModel();
        wired.add(pwt);

        // The remember-password binding is not added to the wired list, so it is refreshed here
        // only.
        WiredCheckBox wcb = new WiredCheckBox(rememberPasswordCB, 5, dataModel);
        wcb.updateComponentFromModel();
        // A stored non-blank user name moves the initial focus straight to the password field.
        if ((dataModel.getUserName() != null) && (dataModel.getUserName().trim().length() > 0)) {
            setInitialFocusComponent(passwordTF);
        } else {
            setInitialFocusComponent(userNameTF);
        }
        return ComponentFactory.createTopLeftPanel(main, false);
    }

    private JPanel createServicesPanel() {
        JPanel main = new JPanel();
        main.setOpaque(false);
        main.setLayout(new BorderLayout());

        //Model to view mappings of servicesTable Panel.
        ServicesTableModel tm = new ServicesTableModel(application, dataModel);
        servicesTable = new BaseTable(tm);
        BaseTableAssembly ta = new BaseTableAssembly(application, servicesTable);
        ta.setToOpaque(false);
        ta.getToolBar().setOpaque(true);
        servicesTable.setPreferredHeight(180);
        main.add(ta, BorderLayout.CENTER);

        return ComponentFactory.createTopLeftPanel(main, false);
    }

    public JPanel createPreferencesPanel() {

        JPanel main = new JPanel();
        main.setOpaque(false);

        main.setLayout(new CenterLayout()); //Center preference panel in prefs tab
        main.setMaximumSize(fixSize);
        main.setPreferredSize(fixSize);
        main.setMinimumSize(fixSize);

        // SpringUtilities lays out the four components below as a 2x2 grid, labels on the left and
        // combos on the right, with 10 px padding.
        final JPanel preferencesPanel = new JPanel(new SpringLayout());
        preferencesPanel.setOpaque(false);
        main.add(preferencesPanel);

        //Created preference panel fields
        final SearchableComboBox localesCombo = ComponentFactory.createFixedSizeComboBox(200, 20, application.getLocaleManager().getAvailableLocales());
        final SearchableComboBox landfCombo = ComponentFactory.createFixedSizeComboBox(200, 20, application.getLookAndFeelManager().getLookAndFeels());
        final JLabel localesLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Locale") + " ", 100, 20, 11, false);
        localesLabel.setLabelFor(localesCombo);
        final JLabel landfLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Look and Feel") + " ", 100, 20, 11, false);
        landfLabel.setLabelFor(landfCombo);
        preferencesPanel.add(localesLabel);
        preferencesPanel.add(localesCombo);
        preferencesPanel.add(landfLabel);
        preferencesPanel.add(landfCombo);

        //Lay out the panel.
        //rows cols initialX initialY xPad yPad
        SpringUtilities.makeCompactGrid(preferencesPanel, 2, 2, 0, 0, 10, 10); //(parent,rows, cols, initialX, initialY xPad, yPad)

        //Wire model to preference fields
        new WiredComboBox(localesCombo, 3, dataModel).updateComponentFromModel();
        new WiredComboBox(landfCombo, 4, dataModel).updateComponentFromModel();

        return main;
    }

    /**
     * Starts with every control enabled and then turns some off: all inputs go off when there are
     * no services or a login is running; otherwise login needs a non-blank user, a non-null
     * password that is non-blank or backed by SSO, and a selected service.
     */
    public void setComponentState() {

        servicesCombo.setEnabled(true);
        userNameTF.setEnabled(true);
        passwordTF.setEnabled(true);
        // The checkbox is pointless under SSO, because enter() clears the password in that case.
        rememberPasswordCB.setEnabled((application.getPreferencesManager().isAllowRememberPassword()) && (!isSSOLogin()));

        loginButton.setEnabled(true);
        exitButton.setEnabled(true);

        // An empty service list makes a login impossible, so everything except the exit button is
        // disabled.
        if ((dataModel.getServices().isEmpty() || (isLogonBeingProcessed))) {

            servicesCombo.setEnabled(false);
            userNameTF.setEnabled(false);
            passwordTF.setEnabled(false);
            loginButton.setEnabled(false);
            rememberPasswordCB.setEnabled(false);

        } else {

            if (isLogonBeingProcessed) {
                exitButton.setEnabled(false);
            }

            // The SSO test here uses the raw flag, so an empty password "" is accepted whenever
            // ssoLogin is set.
            if ((dataModel.getUserName() != null) && (dataModel.getUserName().trim().length() > 0) &&
                    (dataModel.getPassword() != null) && ((dataModel.getPassword().trim().length() > 0) || (ssoLogin)) &&
                    (servicesCombo.getSelectedIndex() >= 0)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }

            // With services present but none selected, the first one is chosen so the form always
            // has a target.
            if ((dataModel.getServices().size() > 0) && (servicesCombo.getSelectedIndex() < 0)) {
                servicesCombo.setSelectedIndex(0); //Default the connection to the first available in the list if multiple connections are present.
            }

            Service service = dataModel.getService();

            if (service != null) {
                // A locked service disables the combo and the services tab; the tab-count check
                // matters because this method also runs from the first tab's change event, when
                // only one tab exists.
                if (service.isLock()) { //If the selected service is locked, disallow changing services.
                    servicesCombo.setEnabled(false);
                    if (tp.getTabCount() >= 2) {
                        tp.setEnabledAt(1, false);
                    }
                }
            }

            // Under SSO the credentials come from the ticket, so the user fields are frozen.
            if (isSSOLogin()) {
                userNameTF.setEnabled(false);
                passwordTF.setEnabled(false);
            }
        }
    }

    /**
     * Sets the service and credentials in the model and logs in.
     */
    public void processLogin(Service service, String userName, String password, boolean cloned) {
        dataModel.setService(service);
        dataModel.setUserName(userName);
        dataModel.setPassword(password);
        // Shows the supplied values in the fields before the login disables them.
        for (WiredComponent c : wired) {
            c.updateComponentFromModel();
        }
        processLogin(cloned);
    }

    /**
     * Looks up the service by id and logs in; does nothing if the service is unknown.
     */
    public void processLogin(String serviceId, String userName, String password) {
        // An unknown service id returns at once, without touching the model or the UI.
        Service service = dataModel.findService(serviceId);
        if (service == null) {
            return;
        }
        processLogin(service, userName, password, false);
    }

    /**
     * Logs in with the values currently in the model.
     */
    public void processLogin() {
        processLogin(false);
    }

    /**
     * Saves the preferences, connects to the selected service in a background worker while animating the lock,
     * and shows the application launcher when the connection succeeds.
     */
    private void processLogin(boolean cloned) {

        // The flag is set before setComponentState so the inputs are disabled while the login
        // runs.
        isLogonBeingProcessed = true;

        endEditing(); // Must be called to terminate any active table cell editors

        setComponentState();

        // The message bar value is stepped through 2, 4, 6 and 10 as the login advances and reset
        // to 0 at the end.
        application.setMessageBarMessage("Logging in...");
        application.setMessageBarVal(2);
        // Repaints are forced now because the loop below keeps the calling thread busy until the
        // worker finishes.
        application.repaintAppPanelNow();
        repaintNow();
        setCursorWait();

        imageCards.show(imageCardsPanel, "wait"); //Start process checker
        //Before connecting to the server,update preferences here, so that they can be pulled in via connect sequence
        application.getPreferencesManager().saveGeneralPreferences();
        application.getPreferencesManager().saveLoginPreferences(dataModel);
        application.setMessageBarVal(4);

        // The worker reads dataModel, ssoServiceTicket and isSSOLogin on its own thread, so these
        // must stay unchanged until it ends; disabling the inputs helps with that.
        ConnectSwingWorker sw = new ConnectSwingWorker(cloned);
        sw.execute();

        animLock.startManualRotate();
        getApplication().getPipeActivityIndicator().startManualRotate();
        // Polls the worker, turning both indicators one frame per animLock delay, and leaves only
        // when the worker is done, so get() below returns without waiting.
        while (!sw.isDone()) {
            animLock.rotateImage();
            getApplication().getPipeActivityIndicator().rotateImage();
            delay(animLock.getDelay());
        }
        animLock.stopManualRotate();
        getApplication().getPipeActivityIndicator().stopManualRotate();

        boolean connected = false;
        // get() wraps any exception thrown in doInBackground, so every failure counts as not
        // connected.
        try {
            connected = sw.get();
        } catch (Exception e) {
            connected = false;
            e.printStackTrace();
        }

        application.setMessageBarVal(6);

        this.setCursorDefault();
        // Cleared before the result branches so the setComponentState calls below enable the
        // inputs again.
        isLogonBeingProcessed = false;

        application.setMessageBarVal(10);

        if (!connected) {
            // A failed attempt drops the SSO state, so the next attempt needs a new ticket from
            // generateSSOServiceTicket.
            ssoLogin = false;
            ssoServiceTicket = null;
            setComponentState();
            imageCards.show(imageCardsPanel, "closed");
            application.setMessageBarMessage("");
            application.setMessageBarVal(0);
            return;
        }

        //Connection is up and running.
        imageCards.show(imageCardsPanel, "open"); //Stop process checker
        application.repaintAppPanelNow();

        //Paint the open padlock on before closing this window!
        application.doClick();
        // Holds the open padlock on screen for half a second before the launcher replaces this
        // module.
        delay(500);
        setComponentState();
        // Switching to the launcher module ends the login screen.
        application.getModuleManager().showModule("AppLauncher"); //Close this login form
        application.setMessageBarMessage(" ");
        application.setMessageBarVal(0);

        Service service = dataModel.getService();
        // The connection details go to standard output only.
        String message = application.getLocalName("Connected to " + service.getServiceId() + " (" + service.getURL() + " " + service.getPort() + " " + service.getContext() + " " + service.getEndPoint() + ")");
        System.out.println(message);

    }

    /**
     * This is an instance of a SwingWorker to task a background thread on the client to interact with the server concurrently from the main thread.
     */
    private class ConnectSwingWorker extends SwingWorker<Boolean, Object> {

        /**
         * Passed unchanged to the session manager's connect call.
         */
        private boolean cloned;

        public ConnectSwingWorker(boolean cloned) {
            this.cloned = cloned;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            // Pads the connect to at least one second; for example, a connect that returns after
            // 300 ms sleeps another 700 ms, and one taking 1500 ms does not sleep.
            long start = new Date().getTime();
            boolean connected = application.getSessionManager().connect(dataModel.getService(), dataModel.getUserName(), dataModel.getPassword(),
                    ssoServiceTicket, isSSOLogin(),
                    application.getLocaleManager().getLocale(), cloned);

            //Make the connect take at least one second.
            long delay = start + 1000 - new Date().getTime();
            if (delay > 0) {
                delay(delay);
            }
            return (connected);
        }
    }

    //Local delay
    private void delay(long d) {
        try {
            // sleep is static, so this pauses the calling thread, which can be the worker or the
            // caller's thread; an interruption is swallowed and simply ends the wait early.
            Thread.currentThread().sleep(d);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public boolean save() {
        return true;
    }

    @Override
    public String getId() {
        // getButton passes this id to the module manager, and it must stay "Login".
        return "Login";
    }

    @Override
    public String getDisplayName() {
        return application.getLocalName("Login");
    }

    @Override
    public ImageIcon getImageIconLarge() {
        return application.getImage(APP_LOGOUT);
    }

    @Override
    public ImageIcon getImageIconSmall() {
        // This module has no small icon.
        return null;
    }

    @Override
    public ModuleButton getButton(boolean displayText, Dimension fixSize) {
        return new ModuleButton(application, application.getModuleManager(), getId(), displayText, fixSize);
    }

    @Override
    public void setInitialFocusComponent(JComponent comp) {
        focusComponent = comp;
    }

    @Override
    public JComponent getInitialFocusComponent() {
        return focusComponent;
    }

    public boolean isSSOLogin() {
        // Both must be present; generateSSOServiceTicket sets them together, and a failed login
        // clears them together.
        if ((ssoLogin)  && (ssoServiceTicket != null)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the login and exit buttons.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Login routes to processLogin(false); exit saves only the login preferences (not the
        // general ones) and then exits.
        if (e.getSource().equals(loginButton)) {
            processLogin(false);
        } else if (e.getSource().equals(exitButton)) {
            //Save the login preferences before exiting
            getApplication().getPreferencesManager().saveLoginPreferences(dataModel);
            application.exitSystem();
        }
    }

    /**
     * Called when the selected tab changes.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Commits a pending table edit, unlike endEditing, which cancels it; the null checks cover
        // the change event fired while tabs are first added, before the services table exists.
        if (servicesTable != null) {
            servicesTable.endEdit(); // Forces table to end edit operation.
        }
        if (servicesCombo != null) {
            // Reloads the combo from the model, since the services tab may have added or removed
            // entries.
            servicesCombo.updateForChangesToModel();
            if ((servicesCombo.getSelectedIndex() < 0) && (dataModel.getServices().size() > 0)) {
                servicesCombo.setSelectedIndex(0); //Default the connection to the first available in the list if multiple connections are present.
            }
            // An empty list clears the model's service; otherwise the combo's selection is written
            // into model field 0.
            if (dataModel.getServices().isEmpty()) {
                dataModel.setService(null);
            } else {
                dataModel.updateObject(0, servicesCombo.getSelectedItem());
            }
        }
        setComponentState();
    }

    /**
     * Refreshes the services table toolbar and header after a look and feel change.
     */
    public void adjustLandF() {
        // Turning rollover off and on makes the toolbar apply its rollover setting again under the
        // new look and feel.
        servicesTable.getAssembly().getToolBar().setRollover(false);
        servicesTable.getAssembly().getToolBar().setRollover(true);
        servicesTable.getHeaderRenderer().setup();
    }

    @Override
    public int getAppId() {
        return 0;
    }

    /**
     * True when the only service is selected, or when the combo is disabled with a selection, as
     * setComponentState does for a locked service; for example, two services with the first
     * selected and the combo enabled gives false.
     */
    public boolean isDefaultServiceLocked() {
        if ((servicesCombo.getItemCount() == 1) && (servicesCombo.getSelectedIndex() == 0)) {
            return true;
        } else {
            return ((!servicesCombo.isEnabled()) && (servicesCombo.getSelectedIndex() >= 0));
        }
    }
}
