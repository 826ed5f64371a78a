package com.zalvorio.Client.Modules.AppLauncher;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.ImageBackgroundPanel;
import com.zalvorio.Client.UIComponents.Toolbar.ModuleButton;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jfree.layout.CenterLayout;

/**
 * AppLauncherModule: Application Launching Module (appLauncher screen)
 * Contains buttons to launch into every module in the application
 */
public class AppLauncherModule extends ModuleBase implements ActionListener {
  // Application buttons
  private ModuleButton reportingButton;
  private ModuleButton operatingButton;
  private ModuleButton salaryButton;
  private ModuleButton capitalButton;
  private ModuleButton requestButton;
  private ModuleButton sysAdminButton;
  private ModuleButton secAdminButton;
  private ModuleButton modelAdminButton;
  private ModuleButton schedulerButton;
  private ModuleButton processesButton;

  /**
   * Invisible Toolbar so background image shows through toolbar
   */
  private class InvisibleToolBar extends JToolBar {
    public InvisibleToolBar(int orient) {
      super(orient);
    }

    protected void paintComponent(Graphics g) {
      // Do nothing
    }
  }

  /**
   * Constructor
   * Constructs an applauncher module component and sets the container panel
   * @param application Application object
   */
  public AppLauncherModule(Application application) {
    super(application);
    // The panel is double buffered; deInitialize replaces it with a fresh one of the same kind.
    panel = new JPanel(new CenterLayout(),true);
  }

  /**
   * Override of ModuleComponent.enter()
   */
  public void enter() {
    super.enter();
  }

  /**
   * Override of ModuleComponent.exit()
   */
  public void exit() {
  }

  /**
   * Dummy override for AppLaunch component. Nothing to do
   */
  public void endEditing() {
  }

  /**
   * Remove all components from the panel in anticipation of rebuilding
   */
  public void replace() {
    // Suspend repainting of the application container while the panel is emptied
    application.getAppContainer().setIgnoreRepaint(true);
    panel.removeAll();
    application.repaintAppPanelNow();
    application.getAppContainer().setIgnoreRepaint(false);
  }

  /**
   * Returns the id of this module component
   * @return String identifying the component
   */
  public String getId() { return "AppLauncher"; }

  /**
   * Returns the display name of this module
   * @return String display name
   */
  public String getDisplayName() { return application.getLocalName("Application Launcher"); }

  /**
   * Return large icon for this component
   * @return Large image icon
   */
  public ImageIcon getImageIconLarge() { return null; }

  /**
   * Return small icon for this component
   * @return Small image icon
   */
  public ImageIcon getImageIconSmall() { return null; }


  /**
   * Return the component that gets focus when the module panel is brought forward into the application window
   * @return JComponent to get initial focus
   */
  public JComponent getInitialFocusComponent() { return panel; }

  /**
   * Return the menumanager for this module. AppLauncher doesn't have a menumanager
   * @return MenuManager object
   */
  public MenuManager getMenuManager() { return null; }

  /**
   * Return the panel for this module
   * @return Panel
   */
  public JPanel getPanel() { return panel; }

  /**
   * Initialize the AppLauncherModule component
   * @return true if succeeded, else false
   */
  public boolean initialize() {
    ImageManager imageManager = application.getImageManager();

    // Set up main panet
    panel.setBackground(new Color(130,164,244));
    // Background image taken from the image manager by index 1.
    JPanel mainPanel = new ImageBackgroundPanel(imageManager.getImage(LOGO_LAUNCHER));
    mainPanel.setLayout(new CenterLayout());

    // Add the center layout panel that contains the buttons
    JPanel launcherPanel = new JPanel(new BorderLayout());
    launcherPanel.setOpaque(false);
    launcherPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createEmptyBorder(5,5,5,2)));
    mainPanel.add(launcherPanel);

    // Add the left side Toolbar
    JPanel lhsPanel = new JPanel();
    BoxLayout box1 = new BoxLayout(lhsPanel,BoxLayout.Y_AXIS);
    lhsPanel.setLayout(box1);
    lhsPanel.setOpaque(false);
    launcherPanel.add(lhsPanel,BorderLayout.WEST);
    JToolBar lhsToolBar = new InvisibleToolBar(SwingConstants.VERTICAL);
    lhsToolBar.setOpaque(false);
    lhsToolBar.setRollover(true);
    lhsToolBar.setBorderPainted(true);
    lhsToolBar.setFloatable(false);
    lhsPanel.add(lhsToolBar);

    // Add the left side Toolbar buttons and label
    Module reportingModule = application.getModuleManager().getModule("Reporting");
    // Every module named here must exist in the module manager; a null return causes a
    // NullPointerException while the launcher is being built.
    reportingButton = reportingModule.getButton(true,new Dimension(180,30));
    reportingButton.setOpaque(false);
    lhsToolBar.add(reportingButton);

    // Add Planning label
    JLabel planningLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Planning"),180,30,SwingConstants.LEFT,false);
    Font f = new Font("SansSerif",Font.BOLD,14);
    planningLabel.setFont(f);
    planningLabel.setBorder(null);
    planningLabel.setOpaque(false);
    lhsToolBar.add(planningLabel);

    Module operatingModule = application.getModuleManager().getModule("Operating");
    operatingButton = operatingModule.getButton(true,new Dimension(180,30));
    operatingButton.setOpaque(false);
    lhsToolBar.add(operatingButton);
    Module salaryModule = application.getModuleManager().getModule("Salary");
    salaryButton = salaryModule.getButton(true,new Dimension(180,30));
    salaryButton.setOpaque(false);
    lhsToolBar.add(salaryButton);
    Module capitalModule = application.getModuleManager().getModule("Capital");
    capitalButton = capitalModule.getButton(true,new Dimension(180,30));
    capitalButton.setOpaque(false);
    lhsToolBar.add(capitalButton);
    Module requestModule = application.getModuleManager().getModule("Request");
    requestButton = requestModule.getButton(true,new Dimension(180,30));
    requestButton.setOpaque(false);
    lhsToolBar.add(requestButton);

    // Spacer between the module buttons and the logout button.
    lhsToolBar.add(ComponentFactory.createRA(2,20));

    // Add LogIn/Out button
    Module loginModule = application.getModuleManager().getModule("Login");
    ModuleButton loginButton = loginModule.getButton(true,new Dimension(180,30));
    loginButton.setOpaque(false);
    // The button's own action listener is removed and replaced, so a click logs out through
    // actionPerformed instead of opening the Login module.
    loginButton.removeActionListener(loginButton);
    loginButton.addActionListener(this);
    // The label reads Logout because this launcher is built for a session that is already logged
    // in.
    loginButton.setText(application.getLocalName("Logout"));
    loginButton.setFont(f);
    lhsToolBar.add(loginButton);


    // Add the right side Toolbar
    JPanel rhsPanel = new JPanel();
    BoxLayout box2 = new BoxLayout(rhsPanel,BoxLayout.Y_AXIS);
    rhsPanel.setLayout(box2);
    rhsPanel.setOpaque(false);
    launcherPanel.add(rhsPanel,BorderLayout.EAST);
    JToolBar rhsToolBar = new InvisibleToolBar(SwingConstants.VERTICAL);
    rhsToolBar.setOpaque(false);
    rhsToolBar.setRollover(true);
    rhsToolBar.setBorderPainted(true);
    rhsToolBar.setFloatable(false);
    rhsPanel.add(rhsToolBar);

    // Add Administrators label
    JLabel adminLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Administrators"),200,30,SwingConstants.LEFT,false);
    adminLabel.setFont(f);
    adminLabel.setBorder(null);
    adminLabel.setOpaque(false);
    rhsToolBar.add(adminLabel);

    // Add a buffer before the admin buttons
    rhsToolBar.add(ComponentFactory.createRA(2,5));

    // Add the right side Toolbar buttons and label
    Module sysAdminModule = application.getModuleManager().getModule("SystemAdmin");
    sysAdminButton = sysAdminModule.getButton(true,new Dimension(180,30));
    sysAdminButton.setOpaque(false);
    rhsToolBar.add(sysAdminButton);
    Module secAdminModule = application.getModuleManager().getModule("SecurityAdmin");
    secAdminButton = secAdminModule.getButton(true,new Dimension(180,30));
    secAdminButton.setOpaque(false);
    rhsToolBar.add(secAdminButton);
    Module modelAdminModule = application.getModuleManager().getModule("ModelAdmin");
    modelAdminButton = modelAdminModule.getButton(true,new Dimension(180,30));
    modelAdminButton.setOpaque(false);
    rhsToolBar.add(modelAdminButton);

    // Add a buffer before Tools label
    rhsToolBar.add(ComponentFactory.createRA(2,15));

    // Add "Tools" label
    JLabel toolsLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Tools"),200,30,SwingConstants.LEFT,false);
    toolsLabel.setFont(f);
    toolsLabel.setBorder(null);
    toolsLabel.setOpaque(false);
    rhsToolBar.add(toolsLabel);
    Module schedulerModule = application.getModuleManager().getModule("Scheduler");
    schedulerButton = schedulerModule.getButton(true,new Dimension(180,30));
    schedulerButton.setOpaque(false);
    rhsToolBar.add(schedulerButton);
    Module processesModule = application.getModuleManager().getModule("ProcessMonitor");
    processesButton = processesModule.getButton(true,new Dimension(180,30));
    processesButton.setOpaque(false);
    rhsToolBar.add(processesButton);

    rhsToolBar.add(ComponentFactory.createRA(2,30));

    // Set the enable/disable state for the buttons according to the User's capabilities
    setButtonStates();

    // Add the main panel to the top level panel
    panel.add(mainPanel);

    // isInitialized is inherited from ModuleBase.
    isInitialized = true;
    return true;
  }

  /**
   * Enable or disable the launcher buttons according to the user's application areas and major role.
   * All buttons are disabled when there is no user or no connection.
   */
  private void setButtonStates() {
    User user = application.getSessionManager().getUser();
    if (user == null || !application.getSessionManager().isConnected()) {
      reportingButton.setEnabled(false);
      operatingButton.setEnabled(false);
      salaryButton.setEnabled(false);
      capitalButton.setEnabled(false);
      requestButton.setEnabled(false);
      sysAdminButton.setEnabled(false);
      secAdminButton.setEnabled(false);
      modelAdminButton.setEnabled(false);
      schedulerButton.setEnabled(false);
      processesButton.setEnabled(false);
    }
    else {
      // Buttons are only ever disabled here, never enabled, so a button disabled elsewhere stays
      // disabled.
      if (!user.hasAppArea(5)) reportingButton.setEnabled(false);
      if (!user.hasAppArea(4)) operatingButton.setEnabled(false);
      if (!user.hasAppArea(6)) salaryButton.setEnabled(false);
      if (!user.hasAppArea(7)) capitalButton.setEnabled(false);
      if (!user.hasAppArea(10))  requestButton.setEnabled(false);
      if (!user.hasAppArea(1)) sysAdminButton.setEnabled(false);
      if (!user.hasAppArea(2)) secAdminButton.setEnabled(false);
      if (!user.hasAppArea(3)) modelAdminButton.setEnabled(false);
      if (!user.hasAppArea(8)) schedulerButton.setEnabled(false);
      if (!user.hasAppArea(9)) processesButton.setEnabled(false);

      // Disable the system/security/model admin buttons if user's role is not high enough
      if (user.getMajorRole() > 0) sysAdminButton.setEnabled(false);
      if (user.getMajorRole() > 1) secAdminButton.setEnabled(false);
      if (user.getMajorRole() > 2) modelAdminButton.setEnabled(false);
    }
  }

  /**
   * Implementation of ModuleComponent.save(). Nothing to do
   * @return Success status
   */
  public boolean save() { return true; }

  /**
   * Implementation of ModuleComponent.setIsDirty(). There isn't any data so this is ignored
   * @param state When called with true, the dirty (changed) state for the ModuleComponent (if the object is tracking a dirty state) should be set.
   *              When called with false, the dirty state for the ModuleComponent  (if the object is tracking a dirty state) should be cleared.
   */
  public void setIsDirty(boolean state) {
  }

  /**
   * Implementation of ModuleComponent.setInitialFocusComponent(). Input is ignored. Instead we use the top-level panel as the focus component
   * @param comp JComponent that is to receive focus on first entry
   */
  public void setInitialFocusComponent(JComponent comp) {
  }

  /**
   * Implementation of ModuleComponent.canExit()
   * @return boolean that indicates whether this module allows the current tab to exit.
   */
  public boolean canExit() { return true; }

  /**
   * Uninitialize the AppLauncherModule component by replacing its panel
   */
  public void deInitialize() {
    // The old panel is dropped rather than cleared; callers holding the earlier panel reference
    // will not see the new one.
    panel = new JPanel(new CenterLayout(),true);
    isInitialized = false;
  }

  /**
   * Log out action
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Reached only from the logout button, the one component this class registers with.
    application.logout();
  }

  /**
   * Get the application identity. Return 0
   * @return - application id
   */
  public int getAppId() {
    return 0;
  }
}
