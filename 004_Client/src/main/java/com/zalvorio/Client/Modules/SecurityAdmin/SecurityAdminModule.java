/*
 * Security administration module that builds a left task pane with four groups of actions and a
 * tabbed group of four components sharing one data model, and keeps the two in step. Picking an
 * action calls taskMenuSelected. That method either switches tabs after telling the target
 * component which subcomponent to show next, or changes the subcomponent of the current tab. Tab
 * changes reach stateChanged, which expands only the task group whose position matches the
 * selected tab, unless adjustTaskPane is false. Because of this pairing by position, the order of
 * groups in tpGroups must match the order of components added to grp.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.l2fprod.common.swing.JTaskPane;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Modules.ModuleBase;
import com.zalvorio.Client.Modules.ModuleComponentGroup;
import com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectsComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RolesComponent;
import com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UsersComponent;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SecurityAdminModule extends ModuleBase implements ChangeListener {
	
	/**
	 * Shared by all four components; it is created in initialize, so it is null before that runs.
	 */
	private SecurityAdminDataModel dm;
	private MenuSplitter menuSplitter;
	/**
	 * Tabbed holder of the four components; it is null until initialize runs, hence the null
	 * checks in enter and exit.
	 */
	private ModuleComponentGroup grp;
	/**
	 * When false, stateChanged leaves the task groups alone. It is cleared while components are
	 * added and during a tab switch made from the task menu.
	 */
	private boolean adjustTaskPane = true;
	/**
	 * Task groups in tab order: position i is expanded when tab i is selected.
	 */
	private Vector<JXTaskPaneGroup> tpGroups = new Vector<JXTaskPaneGroup>(); 

	public SecurityAdminModule(Application application) {
		super(application);
	}

	/**
	 * isInitialized is read before super.enter, so the current component is re-entered only when
	 * the module was already set up before this call.
	 */
	public void enter() {
		boolean init = isInitialized();
		super.enter();
		if (init) {
			if (grp != null && grp.getCurrentComponent() != null)
				grp.getCurrentComponent().enter();
		}
	}

	public void endEditing() {
	}

	/**
	 * The current component exits before the module does, the reverse of the order used in enter.
	 */
	public void exit() {
		if (grp != null && grp.getCurrentComponent() != null)
			grp.getCurrentComponent().exit();
		super.exit();
	}
	
	public String getId() {
		return "SecurityAdmin";
	}

	public String getDisplayName() {
		return application.getLocalName("Security Administration");
	}

	public ImageIcon getImageIconLarge() {
		return application.getImage(APP_SECADMIN);
	}

	public ImageIcon getImageIconSmall() {
		return null;
	}

	public JComponent getInitialFocusComponent() {
		return null;
	}

	public MenuManager getMenuManager() {
		return super.getMenuManager();
	}

	/**
	 * A second call returns true without rebuilding. Otherwise it builds the panel, the task pane
	 * with its actions, then the data model and the components, and returns true.
	 */
	public boolean initialize() {
		if (isInitialized()) {
			return true;
		}

		application.setCursorWait();
		
	    super.initialize();
		
	    // set up left panel and task panes
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

        menuSplitter = new MenuSplitter(getApplication(), 150);
        menuSplitter.setBorder(null);
        mainPanel.add(menuSplitter, BorderLayout.CENTER);
        getPanel().add(mainPanel, BorderLayout.CENTER);

        JTaskPane taskPane = new JTaskPane();
        menuSplitter.addMenuComponent(new JScrollPane(taskPane));

        // users 
        JXTaskPaneGroup usersGroup = new JXTaskPaneGroup();
        taskPane.add(usersGroup);
        // Emptied before refilling, so tpGroups holds exactly the four groups built below, in tab
        // order.
        tpGroups.clear();
        usersGroup.setTitle(application.getLocalName("Users"));
        usersGroup.setIcon(application.getImage(USERS_SMALL));
        
        // Each action carries a pair (component, subcomponent); (0, 0) here selects tab 0 and its
        // subcomponent 0.
        usersGroup.add(new SecurityAdminAction(this, 0, 0, 
    			application.getLocalName("User Management"),
    			application.getImage(USERS_SMALL)));        
        
        usersGroup.add(new SecurityAdminAction(this, 0, 1, 
    			application.getLocalName("User / Role Relationships"),
    			application.getImage(ROLES_SMALL)));
        
        usersGroup.add(new SecurityAdminAction(this, 0, 2, 
    			application.getLocalName("User / Object Security"),
    			application.getImage(OBJECTS_SMALL)));
        
        usersGroup.add(new SecurityAdminAction(this, 0, 3, 
    			application.getLocalName("User / Element Items Security"),
    			application.getImage(ELEMENT_SMALL)));
        
        tpGroups.addElement(usersGroup);

        // roles 
        JXTaskPaneGroup rolesGroup = new JXTaskPaneGroup();
        taskPane.add(rolesGroup);
        rolesGroup.setTitle(application.getLocalName("Roles"));
        rolesGroup.setIcon(application.getImage(ROLES_SMALL));
        
        // Roles group for tab 1, with subcomponent indexes 0 to 4.
        rolesGroup.add(new SecurityAdminAction(this, 1, 0, 
    			application.getLocalName("Role Management"),
    			application.getImage(ROLES_SMALL)));        

        rolesGroup.add(new SecurityAdminAction(this, 1, 1, 
    			application.getLocalName("Role / User Relationships"),
    			application.getImage(USERS_SMALL)));
        
        rolesGroup.add(new SecurityAdminAction(this, 1, 2, 
    			application.getLocalName("Role / Object Security"),
    			application.getImage(OBJECTS_SMALL)));
        
        rolesGroup.add(new SecurityAdminAction(this, 1, 3, 
    			application.getLocalName("Role / Element Items Security"),
    			application.getImage(ELEMENT_SMALL)));
        
        rolesGroup.add(new SecurityAdminAction(this, 1, 4, 
    			application.getLocalName("Role / Element Items Links"),
    			application.getImage(ELEMENT_RELATED_SMALL)));
        
        tpGroups.addElement(rolesGroup);

        // objects 
        JXTaskPaneGroup objectsGroup = new JXTaskPaneGroup();
        taskPane.add(objectsGroup);
        objectsGroup.setTitle(application.getLocalName("Objects"));
        objectsGroup.setIcon(application.getImage(OBJECTS_SMALL));
        
        // Objects group for tab 2, with subcomponent indexes 0 and 1.
        objectsGroup.add(new SecurityAdminAction(this, 2, 0, 
    			application.getLocalName("Object / Role Security"),
    			application.getImage(ROLES_SMALL)));        
        
        objectsGroup.add(new SecurityAdminAction(this, 2, 1, 
    			application.getLocalName("Object / User Security"),
    			application.getImage(USERS_SMALL)));
        
        tpGroups.addElement(objectsGroup);

        // element items
        JXTaskPaneGroup elementItemsGroup = new JXTaskPaneGroup();
        taskPane.add(elementItemsGroup);
        elementItemsGroup.setTitle(application.getLocalName("Element Items"));
        elementItemsGroup.setIcon(application.getImage(ELEMENT_SMALL));

        // Element items group for tab 3, with subcomponent indexes 0 and 1.
        elementItemsGroup.add(new SecurityAdminAction(this, 3, 0, 
    			application.getLocalName("Element Items / Role Security"),
    			application.getImage(ROLES_SMALL)));        

        elementItemsGroup.add(new SecurityAdminAction(this, 3, 1, 
    			application.getLocalName("Element Items / User Security"),
    			application.getImage(USERS_SMALL)));
        
        tpGroups.addElement(elementItemsGroup);
        
        // set up datamodel and components
        dm = new SecurityAdminDataModel(application);

        application.setMessageBarMessage("Creating Security Administration components...");

        grp = new ModuleComponentGroup(application, this);
        grp.setBorder(null);
    	adjustTaskPane = false;  // don't adjust task panes yet as the components aren't loaded
        grp.addChangeListener(this);
        grp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        
        // The add order fixes tab indexes 0 to 3 and must match both the action indexes and the
        // tpGroups order above.
        grp.add(new UsersComponent(application, this, dm, new BorderLayout()));
        grp.add(new RolesComponent(application, this, dm, new BorderLayout()));
        grp.add(new ObjectsComponent(application, this, dm, new BorderLayout()));
        grp.add(new ElementItemsComponent(application, this, dm, new BorderLayout()));

        // Runs while adjustTaskPane is false, so any tab change it triggers leaves the task groups
        // untouched.
        grp.initialize();
        
    	adjustTaskPane = true;  // adjust task panes 
        menuSplitter.add(grp, "bottom");
        
		application.setMessageBarReset();
	    application.setCursorDefault();
		
		return true;
	}

	/**
	 * Ends editing before saving so pending edits are included. The message bar, cursor and
	 * repaint are handled on both outcomes, but the dirty flag is cleared only when grp.save
	 * succeeds.
	 */
	public boolean save() {
		
		application.setMessageBarMessage("Saving Security Administration module ...");
		application.setCursorWait();
		
		grp.endEditing();
		boolean ret = grp.save();
		
		application.setMessageBarReset();
		application.setCursorDefault();

		application.repaintAppPanelNow();
		
		if (!ret) return false;
		setIsDirty(false);
		return true;
	}

	public void setInitialFocusComponent(JComponent comp) {
	}

	public void deInitialize() {
		super.deInitialize();
	}

	public int getAppId() {
		return 2;
	}

	/**
	 * Example: on tab 0, picking Role / Object Security (1, 2) tells tab 1 to show subcomponent 2
	 * next and then selects tab 1 without moving the groups. Picking (0, 3) while on tab 0 only
	 * switches the subcomponent.
	 */
	public void taskMenuSelected(
			int componentIndex,
			int subComponentIndex, 
			ActionEvent actionEvent) {
	        	
		if (componentIndex != grp.getSelectedIndex()) {
			// user is trying to get to a different main component
			// so first set the lastDisplayed subComponent of the main component
			// so that it displays its correct subcomponent when it is next loaded
			setWaitCursorOnGroups(true);
			// Both branches cast, so every component in grp must be a SecurityComponentBase.
			SecurityComponentBase mc = (SecurityComponentBase) grp.getComponentAt(componentIndex);
			mc.setLastDisplayedSubComponentIndex(subComponentIndex);
			adjustTaskPane = false;  // task pane does not need re-adjusting here as it is the desire of the user
			grp.setSelectedIndex(componentIndex);
			// Restored right after the switch, so later tab changes adjust the groups again.
			adjustTaskPane = true;
			setWaitCursorOnGroups(false);
		} else {

			setWaitCursorOnGroups(true);

			// user is trying to change subcomponent on the current component
			SecurityComponentBase mc = (SecurityComponentBase) grp.getCurrentComponent();
			mc.displaySubComponent(subComponentIndex);
			setWaitCursorOnGroups(false);
		} 
	}
	
	/**
	 * Example: selected index 2 expands the Objects group and collapses the other three; an index
	 * matching no position collapses all four.
	 */
	public void stateChanged(ChangeEvent changeEvent) {

		if (!adjustTaskPane) return;
		
		int index = grp.getSelectedIndex();
		
		int i = 0;
		for (JXTaskPaneGroup tpGroup : tpGroups) {
			if (i == index) {
				tpGroup.setExpanded(true);
			} else {
				tpGroup.setExpanded(false);
			}
			i++;
		}
	}
	
	/**
	 * Sets or clears the wait cursor on every task group; it is used around component switches.
	 */
	public void setWaitCursorOnGroups(boolean state) {
		for (JXTaskPaneGroup tpGroup : tpGroups) {
			tpGroup.setWaitCursor(state);
		}						
	}
}
