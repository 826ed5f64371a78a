/*
 * ModuleManager keeps the application's modules, stacks their panels as cards in one parent panel
 * and switches the visible card when a module is chosen. showModule runs the switch: it lets the
 * current module refuse to exit, swaps the module-specific menu bar and toolbar, updates the frame
 * labels and shows the new card. createLauncherToolBar builds a toolbar of buttons for a fixed set
 * of module ids and disables buttons based on the user's app areas, major role and an unavailable
 * list that setLauncherToolbarModuleState maintains. canClose walks every module before the
 * application closes and asks the user which dirty modules to save. Modules must be registered
 * with addModule before they can be found, shown or placed on a launcher toolbar.
 */
package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.List.ScrollableCheckBoxList;
import com.zalvorio.Client.UIComponents.List.ScrollableCheckBoxList.SCheckBoxItem;
import com.zalvorio.Client.UIComponents.Toolbar.LauncherToolBar;
import com.zalvorio.Client.UIComponents.Toolbar.ModuleButton;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Acts as an ActionListener only so that createLauncherToolBar can register it on the login
 * button; any event it receives logs the user out.
 */
public class ModuleManager implements ActionListener
{
	private Application   application;	// Parent app
	private Vector<Module> modules;		// Vector of modules (Module)
	/**
	 * Cards are keyed by module id, the same string showModule passes to CardLayout.show.
	 */
	private CardLayout    moduleStack;	// CardLayout
	private JPanel        parent;		// Parent panel for card stack
	private Module        currentModule = null;	// Currently selected module
	/**
	 * Shared by every launcher toolbar: setLauncherToolbarModuleState adds and removes entries,
	 * and createLauncherToolBar reads them so new toolbars start with the same disabled buttons.
	 */
	private Vector<Module> unavailableModules = new Vector<Module>();	// Modules not made available in launcher toolbar

	//---------------------------------------------------------------------------------------------

	public ModuleManager( Application app, JPanel _parent )
	{
		application = app;
		modules = new Vector<Module>();
		parent = _parent;

		//  Set the layout manager for the parent
		moduleStack = new CardLayout();
		// Replaces the parent's layout, so every panel later added by addModule becomes a card in
		// this stack.
		parent.setLayout( moduleStack );
	}

	//---------------------------------------------------------------------------------------------

	public Module getCurrentModule() { return( currentModule ); }

	//---------------------------------------------------------------------------------------------
	
	public void addModule( Module module )
	{
		// Duplicates are found with equals, so adding an already-registered module is a no-op and
		// its panel is not added twice.
		int i = modules.indexOf( module );
		if( i >= 0 ) return;
		modules.addElement( module );
		// The module id becomes the card name; getModule returns the first match, so two modules
		// with the same id would leave the second unreachable by id.
		parent.add( module.getPanel(), module.getId() );
	}

	//---------------------------------------------------------------------------------------------

	public CardLayout getModuleStack() { return( moduleStack ); }

	//---------------------------------------------------------------------------------------------

	public Vector<Module> getModules() { return( modules ); }

	//---------------------------------------------------------------------------------------------

	public Module getModule( String id )
	{
		// Linear search by id in registration order; returns null when no module has that id.
		for( Enumeration e = modules.elements(); e.hasMoreElements(); )
		{
			Module module = (Module)e.nextElement();
			if( module.getId().equals( id ) ) return( module );
		}
		return( null );
	}

	//---------------------------------------------------------------------------------------------

	public Module getFirstModule()
	{
		// The first registered module is treated as the home module, which deInitialize leaves
		// untouched.
		if( modules.size() == 0 ) return( null );
		return( modules.elementAt( 0 ) );
	}

	//--------------------------------------------------------------------------------------------

	public void showModule( String moduleId )
	{
		// An unknown id returns before any state changes, so the current module stays shown.
		Module module = getModule( moduleId );
		Module replacedModule = currentModule;
		
		if( module == null ) return;
		// Repainting is suspended while menus, toolbars and cards are swapped, and both exits
		// below switch it back on.
		application.getAppContainer().setIgnoreRepaint( true );
		if( currentModule != null )
		{
			// If the current module refuses to exit, the switch is abandoned and nothing else
			// changes. Choosing the module already shown still runs exit and then enter on it.
			if( !currentModule.canExit() )
			{
				application.getAppContainer().setIgnoreRepaint( false );
				return;
			}
			currentModule.exit();

			//  Remove the menu and toolbars from the last module
			MenuManager mm = currentModule.getMenuManager();
			if( mm != null )
			{
				mm.removeMenuBarFromFrame( application.getAppContainer() );
				mm.removeToolBarFromFrame( application.getAppContainer() );
			}
		}
		// The new module becomes current and enters before the previous one is told it was
		// replaced.
		currentModule = module;
		module.enter();
		if( replacedModule != null ) replacedModule.replace();
		
		//  First add the menu and toolbars specific to the selected module
		MenuManager mm = module.getMenuManager();
		if( mm != null )
		{
			mm.addMenuBarToFrame( application.getAppContainer() );
			// Toolbar position is looked up per module id from preferences, so each module's
			// toolbar can sit in its own place.
			String pos = application.getPreferencesManager().getToolbarPosition( module.getId() );
			mm.addToolBarToFrame( application.getAppContainer(), pos );
			application.repaintAppPanelNow();
		}

		application.getAppFrame().setModuleName( module.getDisplayName() );
		// User and service names are only refreshed while connected; otherwise the frame keeps
		// whatever it showed before.
		if( application.getSessionManager().isConnected() ) // If connected to a service
		{
			application.getAppFrame().setUserName( application.getSessionManager().getUser().getUserName() );
			application.getAppFrame().setServiceName( application.getSessionManager().getConnectedService().getServiceId() );
		}

		//  Show the chosen module
		moduleStack.show( parent, moduleId );
		module.display();
		
		application.getAppContainer().setIgnoreRepaint( false );
		application.getAppContainer().repaint();
		
		//  Set initial focus on specified component
		JComponent focus = module.getInitialFocusComponent();
		// Focus is requested last, after repainting is re-enabled and the card is visible.
		if( focus != null ) focus.requestFocusInWindow();
	}

	//--------------------------------------------------------------------------------------------
	// Build the toolbar for the launcher window. This toolbar permits easy access to
	// all available modules within the application.
	//--------------------------------------------------------------------------------------------

	public LauncherToolBar createLauncherToolBar()
	{
		LauncherToolBar toolbar = new LauncherToolBar( application, application.getLocalName( "Application Launcher" ), 1 );
		toolbar.setRollover( true );
		toolbar.setBorderPainted( true );
		toolbar.setFloatable( true );

		// Each module is fetched by a fixed id, and getModule returns null for an unregistered id,
		// so all ten ids plus Login must be registered first. currentModule must also be set,
		// since equals is called on it; the current module's button is disabled so it cannot be
		// re-selected.
		Module reportingModule = getModule( "Reporting" );
		ModuleButton reportingButton = reportingModule.getButton( false, null );
		if( currentModule.equals( reportingModule ) ) reportingButton.setEnabled( false );
		toolbar.add( reportingModule, reportingButton );
		// Separators split the buttons into groups: reporting, the four Operating to Request
		// modules, the three admin modules, Scheduler with ProcessMonitor, and Login.
		toolbar.addSeparator();

		Module operatingModule = getModule( "Operating" );
		ModuleButton operatingButton = operatingModule.getButton( false, null );
		if( currentModule.equals( operatingModule ) ) operatingButton.setEnabled( false );
		toolbar.add( operatingModule, operatingButton );

		Module salaryModule = getModule( "Salary" );
		ModuleButton salaryButton = salaryModule.getButton( false, null );
		if( currentModule.equals( salaryModule ) ) salaryButton.setEnabled( false );
		toolbar.add( salaryModule, salaryButton );

		Module capitalModule = getModule( "Capital" );
		ModuleButton capitalButton = capitalModule.getButton( false, null );
		if( currentModule.equals( capitalModule ) ) capitalButton.setEnabled( false );
		toolbar.add( capitalModule, capitalButton );

		Module requestModule = getModule( "Request" );
		ModuleButton requestButton = requestModule.getButton( false, null );
		if( currentModule.equals( requestModule ) ) requestButton.setEnabled( false );
		toolbar.add( requestModule, requestButton );
		toolbar.addSeparator();

		Module sysAdminModule = getModule( "SystemAdmin" );
		ModuleButton sysAdminButton = sysAdminModule.getButton( false, null );
		if( currentModule.equals( sysAdminModule ) ) sysAdminButton.setEnabled( false );
		toolbar.add( sysAdminModule, sysAdminButton );

		Module secAdminModule = getModule( "SecurityAdmin" );
		ModuleButton secAdminButton = secAdminModule.getButton( false, null );
		if( currentModule.equals( secAdminModule ) ) secAdminButton.setEnabled( false );
		toolbar.add( secAdminModule, secAdminButton );

		Module modelAdminModule = getModule( "ModelAdmin" );
		ModuleButton modelAdminButton = modelAdminModule.getButton( false, null );
		if( currentModule.equals( modelAdminModule ) ) modelAdminButton.setEnabled( false );
		toolbar.add( modelAdminModule, modelAdminButton );
		toolbar.addSeparator();

		Module schedulerModule = getModule( "Scheduler" );
		ModuleButton schedulerButton = schedulerModule.getButton( false, null );
		if( currentModule.equals( schedulerModule ) ) schedulerButton.setEnabled( false );
		toolbar.add( schedulerModule, schedulerButton );

		Module processesModule = getModule( "ProcessMonitor" );
		ModuleButton processesButton = processesModule.getButton( false, null );
		if( currentModule.equals( processesModule ) ) processesButton.setEnabled( false );
		toolbar.add( processesModule, processesButton );

		toolbar.addSeparator();
		Module loginModule = getModule( "Login" );
		ModuleButton loginButton = loginModule.getButton( false, null );
		// The button's own listener is removed and this manager added in its place, so clicking
		// Login logs out instead of opening the login module.
		loginButton.removeActionListener( loginButton );
		loginButton.addActionListener( this );
		loginButton.setToolTipText( application.getLocalName( "Logout" ) );
		toolbar.add( loginModule, loginButton );

		//  Disable area modules based on user's access rights (if any)
		//  Getting here, the user always has access to login
		User user = application.getSessionManager().getUser();
		// Three passes follow, and each only ever sets a button to disabled, so a module turned
		// off by any pass stays off. Each module is paired with an app-area number, and a user
		// lacking that area starts with the button disabled.
		if( user != null && application.getSessionManager().isConnected() )
		{
			if( user.hasAppArea( 5 ) == false )
				toolbar.setInitialState( reportingModule, false );
			if( user.hasAppArea( 4 ) == false )
				toolbar.setInitialState( operatingModule, false );
			if( user.hasAppArea( 6 ) == false )
				toolbar.setInitialState( salaryModule, false );
			if( user.hasAppArea( 7 ) == false )
				toolbar.setInitialState( capitalModule, false );
			if( user.hasAppArea( 10 ) == false )
				toolbar.setInitialState( requestModule, false );
			if( user.hasAppArea( 1 ) == false )
				toolbar.setInitialState( sysAdminModule, false );
			if( user.hasAppArea( 2 ) == false )
				toolbar.setInitialState( secAdminModule, false );
			if( user.hasAppArea( 3 ) == false )
				toolbar.setInitialState( modelAdminModule, false );
			if( user.hasAppArea( 8 ) == false )
				toolbar.setInitialState( schedulerModule, false );
			if( user.hasAppArea( 9 ) == false )
				toolbar.setInitialState( processesModule, false );
			
			//  Disable regardless of access rights, based on user major role category
			if( user.getMajorRole() > 0 )
				toolbar.setInitialState( sysAdminModule, false );
			// Together with the check above, higher major role values disable more admin buttons
			// regardless of areas: role 0 keeps all three, role 1 loses SystemAdmin, role 2 also
			// loses SecurityAdmin, and role 3 or more loses ModelAdmin too.
			if( user.getMajorRole() > 1 )
				toolbar.setInitialState( secAdminModule, false );
			if( user.getMajorRole() > 2 )
				toolbar.setInitialState( modelAdminModule, false );
			
			//  Disable those modules that have been made unavailable
			//  Essentially these have overriden the access rights and disabled certain modules
			//  within the toolbar
			if( unavailableModules.indexOf( reportingModule ) >= 0 )
				toolbar.setInitialState( reportingModule, false );
			// As with the reporting check just above, membership in unavailableModules disables
			// the button even when areas and role allow it.
			if( unavailableModules.indexOf( operatingModule ) >= 0 )
				toolbar.setInitialState( operatingModule, false );
			if( unavailableModules.indexOf( salaryModule ) >= 0 )
				toolbar.setInitialState( salaryModule, false );
			if( unavailableModules.indexOf( capitalModule ) >= 0 )
				toolbar.setInitialState( capitalModule, false );
			if( unavailableModules.indexOf( requestModule ) >= 0 )
				toolbar.setInitialState( requestModule, false );
			if( unavailableModules.indexOf( sysAdminModule ) >= 0 )
				toolbar.setInitialState( sysAdminModule, false );
			if( unavailableModules.indexOf( secAdminModule ) >= 0 )
				toolbar.setInitialState( secAdminModule, false );
			if( unavailableModules.indexOf( modelAdminModule ) >= 0 )
				toolbar.setInitialState( modelAdminModule, false );
			if( unavailableModules.indexOf( schedulerModule ) >= 0 )
				toolbar.setInitialState( schedulerModule, false );
			if( unavailableModules.indexOf( processesModule ) >= 0 )
				toolbar.setInitialState( processesModule, false );
		}
		else
		{
			//  Disable everything
			toolbar.setInitialState( reportingModule, false );
			// With no user or no connection, every module button except Login starts disabled.
			toolbar.setInitialState( operatingModule, false );
			toolbar.setInitialState( salaryModule, false );
			toolbar.setInitialState( capitalModule, false );
			toolbar.setInitialState( requestModule, false );
			toolbar.setInitialState( sysAdminModule, false );
			toolbar.setInitialState( secAdminModule, false );
			toolbar.setInitialState( modelAdminModule, false );
			toolbar.setInitialState( schedulerModule, false );
			toolbar.setInitialState( processesModule, false );
		}
		return( toolbar );
	}

	//--------------------------------------------------------------------------------------------
	// Called by other managers if they enable/disable certain modules. This records the
	// module as available or unavailable and updates its button in the launcher toolbar
	// of each module (if any).
	//--------------------------------------------------------------------------------------------

	public void setLauncherToolbarModuleState( Module targetModule, boolean state )
	{
		// A null target returns at once without touching the list or any toolbar.
		if( targetModule == null ) return;
		Module module;
		for( Enumeration e = modules.elements(); e.hasMoreElements(); )
		{
			module = (Module)e.nextElement();
			LauncherToolBar launcher = module.getLauncherToolbar();
			// The unavailable list is updated inside the loop, but after the first iteration the
			// target is already added or removed, so later iterations change nothing and the list
			// holds each module at most once.
			int i = unavailableModules.indexOf( targetModule );
			if( state == false )     // Disabling the module
			{
				if( i < 0 ) unavailableModules.addElement( targetModule );
			}
			else    // Enabling the module
			{
				if( i >= 0 ) unavailableModules.removeElementAt( i );
			}
			// Modules without a launcher toolbar are skipped only after the list update, so the
			// recorded state still applies to toolbars created later.
			if( launcher == null ) continue;        // No toolbar for this module
			launcher.setButtonState( targetModule, state );
		}
	}

	//--------------------------------------------------------------------------------------------
	//  Deinitialize all modules except the first (home) module, putting their panels back
	//  into the card stack at the same positions afterwards.
	//--------------------------------------------------------------------------------------------

	public void deInitialize()
	{
		Module m;

		//  Remove all panels from modules in preparation for deinitialization
		int i = 0;
		for( Enumeration e = modules.elements(); e.hasMoreElements(); )
		{
			m = (Module)e.nextElement();
			// getFirstModule is re-evaluated on each pass; the home module is skipped but still
			// counted so i stays equal to each module's index in modules.
			if( m.equals( getFirstModule() ) )	// Skip the home module
			{
				++i;
				continue;
			}
			//  This is necessary to remove existing panels so we can proceed
			//  with new ones
			parent.remove( m.getPanel() );
			m.deInitialize();
			parent.add( m.getPanel(), m.getId(), i );
			++i;
		}
	}

	//--------------------------------------------------------------------------------------------

	public void exit()
	{
		Module m;
		// Every registered module gets exit, with no canExit check, including modules that were
		// never entered.
		for( Enumeration e = modules.elements(); e.hasMoreElements(); )
		{
			m = (Module)e.nextElement();
			m.exit();
		}
	}

	//--------------------------------------------------------------------------------------------

	public void exitCurrentModule()
	{
		// Does nothing when no module has been shown yet.
		if( currentModule == null ) return;
		currentModule.exit();
	}

	//--------------------------------------------------------------------------------------------
	//  Callback invoked when the login button in the launcher toolbar is clicked.
	//  This is used to logout of the application.
	//--------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Only the login button is registered with this listener here, so the event's source is
		// not checked.
		application.logout();
	}

	//--------------------------------------------------------------------------------------------
	// Check all modules to determine if any have unsaved data
	//--------------------------------------------------------------------------------------------

	public boolean canClose()
	{
		Module m;
		Vector<SCheckBoxItem> dirtyItems = new Vector<SCheckBoxItem>();

		//  First gather up the dirty modules
		for( Enumeration e = modules.elements(); e.hasMoreElements(); )
		{
			m = (Module)e.nextElement();
			// A module that refuses to exit stops the close at once, before any dialog is shown,
			// even if other modules are dirty.
			if( m.canExit() == false ) return( false );
			// Each dirty module is wrapped in a check-box item so the user can choose to save or
			// discard it.
			if( m.isDirty() ) dirtyItems.addElement( new SCheckBoxItem( m, true ) );
		}
		if( dirtyItems.size() > 0 )   // Need user input
		{
			SCheckBoxItem[] items = new SCheckBoxItem[dirtyItems.size()];
			for( int i = 0; i < dirtyItems.size(); i++ ) items[i] = dirtyItems.elementAt( i );

			//  Ask user which modules to save or discard
			ScrollableCheckBoxList checkList = new ScrollableCheckBoxList( items );
			StdDialog dlg = new StdDialog( application.getFrame(), application,
					application.getLocalName( "Save?" ), true );
			try
			{
				dlg.setupWindow();
				dlg.getTabbedPane().add( application.getLocalName( "Modules" ), checkList );
				dlg.pack();
				dlg.centerDialog();
				dlg.setVisible( true );
				// Cancel refuses the close without saving or clearing any module.
				if( dlg.getStatus().getCode() == StdDialog.ST_CANCEL ) return( false );

				//  Save modules as directed by user's input
				for( Enumeration e = dirtyItems.elements(); e.hasMoreElements(); )
				{
					SCheckBoxItem cbi = (SCheckBoxItem)e.nextElement();
					m = (Module)cbi.getObject();
					// Unchecked modules lose their dirty flag and exit without saving. For a
					// checked module, a failed save stops the close: with three dirty modules
					// where the second fails, the first is saved, the third is untouched, and
					// false is returned.
					if( cbi.isChecked() == false )
					{
						m.setIsDirty( false );
						m.exit();
						continue;
					}
					if( m.save() == false ) return( false );
					m.setIsDirty( false );
				}
				application.repaintAppPanelNow();
			}
			catch( Exception ex ) { ex.printStackTrace(); return( false ); }
		}
		// Also reached when no module was dirty. An exception from the dialog or a save is
		// printed and stops the close.
		return( true );
	}

	//--------------------------------------------------------------------------------------------
}
