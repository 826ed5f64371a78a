/*
 * Shows the items of one element as a table above a tabbed detail pane, with a toolbar holding a
 * back button, the status indicator panel, the element id and, when another session holds the
 * lock, a lock indicator. The constructor builds only the toolbar; each enter() takes the element
 * from the data model, loads its items if needed, rebuilds every table and tab through
 * initialize(), and registers this object for six menu verbs. The items table model calls back
 * through ElementItemsTableModelParent when the selected row changes, and rowObjectChanged then
 * refreshes the notes, relationship, dependency and security tabs. Relationship data is loaded
 * lazily when a tab other than the first is showing. exit() removes the menu registrations,
 * unlocks the element and marks its items as not loaded, so the next entry reloads them.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Find.FindDialog;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.Tree.IconNodeMultiSegmentRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Element Items sub component
 */
public class ElementItemsSubComponent extends ModelSubComponentBase implements ActionListener, ChangeListener, 
        ElementItemsTableModelParent {
    /**
     * Shared data model passed in at construction; it supplies the element whose items are shown
     * and performs all loading, dirty tracking and unlocking.
     */
    private ModelAdminDataModel dm;
    private JLabel elementNameLabel;
    /**
     * Stays null while no lock indicator is on the toolbar; enter() adds one only when this is
     * null, and exit() removes it and resets it so the lock is checked again on the next entry.
     */
    private LockedIndicator lockedLabel = null;
    private JToolBar topToolBar;
    /**
     * Replaced on every enter() from the data model and null before the first entry, so
     * getElement() returns null until then.
     */
    private Element element; 
	/**
	 * Replaced by initialize() on each entry; it is null before the first entry, which
	 * isCurrentElementItemEditable checks for.
	 */
	private ElementItemsTableModel elementItemsTableModel;
    private BaseTable elementItemsTable;
    private JPanel elementItemsDetailsPanel;
    /**
     * Kept so that initialize() can remove the previous split pane before adding a new one;
     * otherwise the old pane would stay a child of this panel.
     */
    private JSplitPane splitter;    
    
	/**
	 * Shared by the Find and find-again verbs so that a repeated search goes on from the last row
	 * found; enter() replaces it so that no earlier search carries over.
	 */
	private FindStatus findStatus;
  
    /**
     * Tab order matters: index 0 is the notes tab, which needs no relationship data, and index 1
     * is the related elements tab that rowObjectChangedDependencies refreshes.
     */
    private JTabbedPane elementItemsTabbedPane;    
    private ElementItemNotesPanel elementItemNotesPanel; 
    private ElementItemRelationshipsTableModel elementItemRelationshipsTableModel;   
    private ItemTreeRelationshipsTableModel itemTreeRelationshipsTableModel;
    private DependenciesTree dependenciesTree;
    private ElementItemSecurityRolesTableModel securityRolesTableModel;
    private ElementItemSecurityUsersTableModel securityUsersTableModel;

    /**
     * Constructor for generating ElementItemsSubComponent objects
     *
     * @param application
     * @param module
     * @param dm
     */
    public ElementItemsSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm) {
        // Builds only the toolbar, which persists across entries; the tables and tabs are built
        // later, on each enter().
        super(application, module);
        this.dm = dm;
        topToolBar = new JToolBar();    
        topToolBar.setRollover(true);
        topToolBar.setOrientation(JToolBar.HORIZONTAL);
        topToolBar.setFloatable(false);
            // Add a back to elements button
        Dimension buttonDim = new Dimension(20,20);
        ImageIcon backIcon = application.getImage(UIConstants.ARROW_PREV_SMALL);
        JButton backButton = new ToolbarButton(backIcon);
        backButton.setRequestFocusEnabled(false);
        backButton.setMaximumSize(buttonDim);
        backButton.setMinimumSize(buttonDim);
        backButton.setPreferredSize(buttonDim);
        backButton.setToolTipText(application.getLocalName("Back to Element Definitions"));
        topToolBar.add(backButton);
            // Remove the indicator panel from the super class and add it to our toolbar,
            // alongside the back button.
        remove(getIndicatorPanel());
        // The indicator panel is wrapped in a fixed 150x20 component so that it keeps its width in
        // the toolbar.
        topToolBar.add(ComponentFactory.createFixedSizeComponent(150,20,getIndicatorPanel()));
        getIndicatorPanel().setBorder(null);
        // Starts empty; enter() fills it with the element id in parentheses.
        elementNameLabel = ComponentFactory.createFixedSizeLabel("",350,20);
        elementNameLabel.setHorizontalAlignment(JLabel.LEFT);
        Font font = new Font("SansSerif",Font.BOLD,14);
        elementNameLabel.setFont(font);
        elementNameLabel.setBorder(null);
        elementNameLabel.setForeground(Color.gray);
        topToolBar.add(elementNameLabel);
        add(topToolBar,BorderLayout.NORTH);      
            // Add ourself as a listener on events from the back button.
        backButton.addActionListener(this);
    }
    
    /** 
     *   Attempt to save any data associated with the screen 
     *   @return success or fail
     */
 
    public boolean save() {
        // Nothing is saved from this screen, so the result is always true.
        return true;
    }
    
    /**
     * Load the element's items and set up the screen on entry
     */
    
    public void enter() {
        // The element is read again on each entry, so the screen follows whatever element the data
        // model currently holds for items.
        element = dm.getElementForItems();
        // Load the items and their dependencies if they are not already loaded
        if(!getElement().isItemsLoaded()) {
            // The message bar is set before and reset after the load, because the load call blocks
            // until the items are present.
            getApplication().setMessageBarMessage("Loading element items...");
            // The dependency flag is set on the element before loadElementItems, as the reload
            // verb in menuSelected also does.
            getElement().setLoadDependenciesForItems(true);
            dm.loadElementItems(getElement(),true,3);
            getApplication().setMessageBarReset();
        }
        // An element whose id is ABC is shown as "(ABC)".
        elementNameLabel.setText("(" + getElement().getElementId() + ")");
        if(lockedLabel == null) {
            // The indicator shows the user of the session that holds the lock, and only when that
            // is another session.
            boolean isLocked = CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),dm.getElementForItems());
            if(isLocked) {
                lockedLabel = new LockedIndicator(getElement().whoHasLock().getUser().toString(),getApplication());
                topToolBar.add(lockedLabel);
            }
        }
        // The base class entry runs first, and then initialize() rebuilds the components for the
        // element just loaded.
        super.enter();     
        initialize();
        // Each verb handled in menuSelected is registered here. Verb 131 (find again) is
        // registered with false, and menuSelected sets it to true only after a find locates a row.
        getModule().getMenuManager().addMenuItemResponder(126,this,true);
        getModule().getMenuManager().addMenuItemResponder(129,this,true);
        getModule().getMenuManager().addMenuItemResponder(131,this,false);
        getModule().getMenuManager().addMenuItemResponder(47,this,true);
        getModule().getMenuManager().addMenuItemResponder(38,this,true);
        getModule().getMenuManager().addMenuItemResponder(133,this,true);
        // A fresh status means a search from an earlier visit does not carry over.
        findStatus = new FindStatus();
        // Deferred with invokeLater, so the first cell is selected and focused only after the
        // rebuilt components have been added and laid out.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               elementItemsTable.setSelectedCell(0,0);
               elementItemsTable.requestFocusInWindow();               
           }
        });
    }

    /**
     * Initialise the screen components
     */
 
    public void initialize() {
        // Non-null only on a second or later entry; the old split pane is removed before a new one
        // is built.
        if(splitter != null) {
            remove(splitter);
        }
        // Left hand side
        JPanel elementItemsPanel = new JPanel(new BorderLayout());  
		// A new table model is built on every entry, so row selection and find state start over
		// each time.
		elementItemsTableModel = new ElementItemsTableModel(getApplication(),dm,getModule(),this,true);
		elementItemsTable = new BaseTable(elementItemsTableModel);
        elementItemsTable.setRowHeight(20);
        elementItemsTable.setHeaderHeight(40);
        // Limits input in column 1 to 256 characters.
        elementItemsTable.setColumnInputLimit(1,256);
        // Allows one contiguous range of rows to be selected, not scattered rows.
        elementItemsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        BaseTableAssembly elementsAssembly = new BaseTableAssembly(getApplication(),elementItemsTable);
        elementItemsPanel.add(elementsAssembly,BorderLayout.WEST);
        elementsAssembly.setMenuManager(getModule().getMenuManager());
        // Add Move up and move down buttons to the toolbar...
        // Get an internal toolbar button and fill with images
        elementItemsTableModel.createUpDownButtons();
        JToolBar tb = elementsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(elementItemsTableModel.getMoveUp());
        tb.add(elementItemsTableModel.getMoveDown());

        // Right hand side stuff
        // Notes
        elementItemNotesPanel = new ElementItemNotesPanel(getApplication(),getElement(),getModule(),elementItemsTableModel);
        elementItemNotesPanel.setEditable(false);
         // Relationships
        elementItemRelationshipsTableModel = new ElementItemRelationshipsTableModel(getApplication(),dm,getModule(),this);
         // Relationship tables are read from the same data model and refreshed through
         // setElementItem in rowObjectChanged.
         BaseTable elementItemRelationshipsTable = new BaseTable(elementItemRelationshipsTableModel);
         elementItemRelationshipsTable.setRowHeight(20);
         elementItemRelationshipsTable.setHeaderHeight(40);
         // Remove the renderer of the first column
         elementItemRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);
         BaseTableAssembly elementItemRelationshipsAssembly = new BaseTableAssembly(getApplication(),elementItemRelationshipsTable);
         // The relationship tables are shown without the assembly toolbar, unlike the security
         // tables below, which keep theirs.
         elementItemRelationshipsAssembly.removeToolBar();
         JPanel elementItemRelationshipsPanel = new JPanel(new BorderLayout());
         elementItemRelationshipsPanel.add(elementItemRelationshipsAssembly,BorderLayout.WEST);
         // Item Tree Relationships
        itemTreeRelationshipsTableModel = new ItemTreeRelationshipsTableModel(getApplication(),dm,getModule(),this);
         BaseTable itemTreeRelationshipsTable = new BaseTable(itemTreeRelationshipsTableModel);
         itemTreeRelationshipsTable.setRowHeight(20);
         itemTreeRelationshipsTable.setHeaderHeight(40);
         // Remove the renderer of the first column
         itemTreeRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);                  
         BaseTableAssembly itemTreeRelationshipsAssembly = new BaseTableAssembly(getApplication(),itemTreeRelationshipsTable);
         itemTreeRelationshipsAssembly.removeToolBar();
         JPanel itemTreeRelationshipsPanel = new JPanel(new BorderLayout());
         itemTreeRelationshipsPanel.add(itemTreeRelationshipsAssembly,BorderLayout.WEST);           
        // Dependencies
		dependenciesTree = new DependenciesTree(getApplication());
         
        // Security Roles
        securityRolesTableModel = new ElementItemSecurityRolesTableModel(getApplication(),dm,getModule(),this);
        BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
        securityRolesTable.setRowHeight(20);
        securityRolesTable.setHeaderHeight(40);
        BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(),securityRolesTable);
        JPanel securityRolesPanel = new JPanel(new BorderLayout());
        securityRolesPanel.add(securityRolesAssembly,BorderLayout.WEST);;
        
        // Security Users
        securityUsersTableModel = new ElementItemSecurityUsersTableModel(getApplication(),dm,getModule(),this);
        BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
        securityUsersTable.setRowHeight(20);
        securityUsersTable.setHeaderHeight(40);
        BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(),securityUsersTable);
        JPanel securityUsersPanel = new JPanel(new BorderLayout());
        securityUsersPanel.add(securityUsersAssembly,BorderLayout.WEST);
         
        // Set up a tabbed pane for security
        JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
        stp.setTabPlacement(JTabbedPane.TOP);
        stp.add(getApplication().getLocalName("Roles"),securityRolesPanel);
        stp.add(getApplication().getLocalName("Users"),securityUsersPanel);
        stp.setIconAt(0,getApplication().getImage(UIConstants.ROLES_SMALL));
        stp.setIconAt(1,getApplication().getImage(UIConstants.USERS_SMALL));
        JPanel sp = new JPanel(new BorderLayout(0,0));
        sp.add(stp,BorderLayout.WEST);
         
        // Put all tabs together...
        elementItemsDetailsPanel = new JPanel(new BorderLayout());
        // Tabs are added in a fixed order (Note, Related Elements, Related Trees, Dependencies,
        // Security), and the icon indexes and the index checks elsewhere in this class depend on
        // that order.
        this.elementItemsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        this.elementItemsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        this.elementItemsTabbedPane.setFont(Application.getStandardFont());
        this.elementItemsTabbedPane.add(getApplication().getLocalName("Note"),elementItemNotesPanel);
        this.elementItemsTabbedPane.add(getApplication().getLocalName("Related Elements"),elementItemRelationshipsPanel);
        this.elementItemsTabbedPane.add(getApplication().getLocalName("Related Trees"),itemTreeRelationshipsPanel);
        this.elementItemsTabbedPane.add(getApplication().getLocalName("Dependencies"),new JScrollPane(dependenciesTree));
        this.elementItemsTabbedPane.add(getApplication().getLocalName("Security"),sp);
        // Add icons to tabs...
        this.elementItemsTabbedPane.setIconAt(0,getApplication().getImage(UIConstants.NOTE));
        this.elementItemsTabbedPane.setIconAt(1,getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL));
        this.elementItemsTabbedPane.setIconAt(2,getApplication().getImage(UIConstants.TREE_SMALL));
        this.elementItemsTabbedPane.setIconAt(3,getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
        this.elementItemsTabbedPane.setIconAt(4,getApplication().getImage(UIConstants.SECURITY_SMALL));
        elementItemsDetailsPanel.add(this.elementItemsTabbedPane,BorderLayout.WEST);
        // Tab switches call stateChanged, which may trigger the lazy relationship load; exit()
        // removes this listener.
        this.elementItemsTabbedPane.addChangeListener(this);

        // Span the contents between the two halves of the splitter window
        splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,elementItemsPanel,elementItemsDetailsPanel);
        // A weight of .5 shares any extra height equally between the table and the detail tabs.
        splitter.setResizeWeight(.5);
        add(splitter,BorderLayout.CENTER);
        // Puts the detail pane into its no-selection state, with the "Element Item" title, empty
        // notes and empty tables.
        rowObjectChanged(null);
    }

    /**
     * Called whenever row selection changes
     *
     * @param ei ElementItem
     */
 
    public void rowObjectChanged(final ElementItem ei) {
        // The border title names the selected item; for an item whose masked value is 01.02, the
        // title reads "Element 01.02".
        String title = null;
        if(ei == null) {
            title = getApplication().getLocalName("Element Item");
        } else {
            title = getApplication().getLocalName("Element") + " " + ei.getMaskedElementItem();
        }                
        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray,1),title);
        border.setTitleFont(new Font("SansSerif",Font.PLAIN,11));
        border.setTitleColor(Color.blue);
        elementItemsDetailsPanel.setBorder(border);
        // Notes are editable only when the item has security access data, getContextSecLevel(5)
        // returns more than 2, and the current row is editable.
        boolean isNotesEditable = false;
        // Work out if the element item is editable in the first place
        if(ei != null) {
            if(ei.getSecurityAccess() != null) {
                if((ei.getSecurityAccess().getContextSecLevel(5) > 2) && (isCurrentElementItemEditable() == true)) {
                    isNotesEditable = true;
                }
            }
        }
        // The panel is reset to read-only and emptied first, so with no selection it stays empty
        // and cannot be edited.
        elementItemNotesPanel.setEditable(false);
        elementItemNotesPanel.clearValidNotes();
        if(ei != null) {
            elementItemNotesPanel.setEditable(isNotesEditable);                       
            elementItemNotesPanel.setValidNotes(ei,ei.getValidNotes());
        }
        // Pushes the notes just set, or the cleared state, into the panel's components.
        elementItemNotesPanel.updateComponentFromModel();
        // Relationship data may be fetched here, before the relationship models are given the
        // item, so that those tables have data to show.
        loadRelationshipInfo(ei);
        elementItemRelationshipsTableModel.setElementItem(ei);
        itemTreeRelationshipsTableModel.setElementItem(ei);
        // Runs again even when loadRelationshipInfo has already rebuilt the tree, so the tree also
        // follows a change of selection when no load took place.
        rowObjectChangedDependencies(ei);
        // Security
		securityRolesTableModel.setElementItem(ei);
		securityUsersTableModel.setElementItem(ei);
        // Focus goes back to the items table, so keyboard navigation continues after the detail
        // pane is refreshed.
        elementItemsTable.requestFocusInWindow();
    }
    
    /**
     * Called whenever the selected tab changes
     *
     * @param ce ChangeEvent
     */
    
    public void stateChanged(ChangeEvent ce) {
        // Uses the model's current item; with no selection there is nothing to load.
        ElementItem ei = getElementItemsTableModel().getElementItem();
        if(ei == null) {
            return;
        }
        // Moving from the notes tab to any other tab is what triggers the deferred load for an
        // item selected while notes were showing.
        loadRelationshipInfo(ei);        
    }
    
    /**
     * Load the relationship information for an element item unless the notes tab is selected
     * or the information is already loaded
     *
     * @param elementItem Element Item
     */
    
    public void loadRelationshipInfo(ElementItem elementItem) {
        // Covers both no selection and a call made before enter() has set the element.
        if((elementItem == null) || (getElement() == null)) {
            return;
        }
        // The notes tab needs no relationship data, so loading waits until another tab is
        // selected.
        if(elementItemsTabbedPane.getSelectedIndex() == 0) {
            return;
        }        
        // Skips the load only when both the element and the item are flagged as loaded; if either
        // is not, the load runs.
        if(getElement().isRelationshipInfoLoaded() && elementItem.isRelationshipInfoLoaded()) {
            return;
        }
        // Wait cursor and message bar bracket the blocking load and are restored afterwards.
        getApplication().setMessageBarMessage("Loading relationship information...");
        getApplication().setCursorWait();
        dm.loadRelationshipInfo(elementItem);
        // The dependency tree is rebuilt because the load can bring in dependency data for the
        // item.
        rowObjectChangedDependencies(elementItem);
        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
    }
    
    /**
     * Called whenever row selection changes for the purpose of updating the dependencies panel
     * @param ei ElementItem
     */
    
	public void rowObjectChangedDependencies(ElementItem ei) {
		// With no item an empty vector is used, so the width calculation returns its minimums and
		// the tree is shown empty.
		Vector<Dependency> dependencies;
		if(ei == null) {
			dependencies = new Vector<Dependency>();
		} else {
			dependencies = ei.getDependencies();
		}
		// Widths are worked out before the renderer is built, because the renderer receives them.
		int[] widths = calcWidthsForDependencyDisplay(dependencies);
		// A new renderer is installed on each call, since the widths change with the item's
		// dependencies.
		dependenciesTree.setCellRenderer(new IconNodeMultiSegmentRenderer(getApplication(),widths));
		if(ei != null) {
			String desc = ei.getMaskedElementItem() + " " + ei.getElementItemDescription();
			// A 75-character description is cut to its first 60 characters plus "...", giving 63.
			if(desc.length() > 60) {
				desc = desc.substring(0,60) + "...";
			}
			dependenciesTree.setTreeData("Element Item",desc,dependencies);
		} else {
			dependenciesTree.setTreeData("Element Item","",dependencies);
		}
        // Update other tabs now.
        if(getElement().getElementRelationships().contains(getElement())) {
            if(elementItemsTabbedPane.getSelectedIndex() == 1) {
                elementItemRelationshipsTableModel.fireTableDataChanged();
            }
        }
	}	
    
    /**
     * Calculate column widths for dependency display
     * @param dependencies Vector of Dependency
     * @return Array of int
     */
    
    private int[] calcWidthsForDependencyDisplay(Vector<Dependency> dependencies) {
        // Each of the three segment widths starts at 10, which is also the result for an empty
        // list.
        int[] widths = new int[3];
        widths[0] = 10;
        widths[1] = 10;
        widths[2] = 10;
        if(dependencies.isEmpty()) {
            return widths;
        }
        for(Dependency d:dependencies) {
            String[] segments = d.toStringArray();
            // Only the first two segments of each dependency are measured, and null segments are
            // skipped, so the third width stays at 10.
            for(int i=0;i<segments.length && i<2;i++) {
                if(segments[i] == null)    {
                    continue;
                }
                String s = segments[i];
                // Width is the measured text width in the standard font plus 10, and the largest
                // across all dependencies is kept; a segment measuring 120 gives 130.
                int len = CommonUtilities.getDisplayWidthForString(s, Application.getStandardFont()) + 10;
                if(len > widths[i]) {
                    widths[i] = len;
                }
            }
        }
        // The first two widths are capped at 190, so a measured 250 becomes 190.
        if(widths[0] > 190) {
            widths[0] = 190;
        }
        if(widths[1] > 190) {
            widths[1] = 190;
        }
        if(widths[2] > 70) {
            widths[2] = 70;
        }
        return widths;
    }
    
    /**
     * Finish an edit in progress beyond the first column, otherwise cancel it
     */
    
	public void endEditing() {
		// Before the first initialize() there is no table and so nothing to end.
		if(elementItemsTable == null) {
			return;
		}
		if(elementItemsTable.isEditing()) {
			int col = elementItemsTable.getEditingColumn();
			// An edit in column 1 or beyond is committed, while an edit in column 0 is cancelled.
			if(col > 0) {
				elementItemsTable.endEdit();
				return;
			}
		}
		// Also reached when no edit is in progress.
		elementItemsTable.cancelEdit();
	}
    
    /**
     * Returns true or false depending on whether the screen can be exited
     * @return true or false
     */
    
    public boolean canExit() {
        // Pending edits are committed or cancelled before the base class decides, so the back
        // button and the reload verb never leave an edit open.
        endEditing();
        return super.canExit();
    }
    
    /**
     * Exit clear down
     */
 
    public void exit() {
        // Removing the indicator lets the next entry check the lock again.
        if(lockedLabel != null) {
            topToolBar.remove(lockedLabel);
            lockedLabel = null;
        }        
        // Unregisters the same six verbs that enter() registered.
        getModule().getMenuManager().removeMenuItemResponder(126);
        getModule().getMenuManager().removeMenuItemResponder(129);        
        getModule().getMenuManager().removeMenuItemResponder(131);
        getModule().getMenuManager().removeMenuItemResponder(47);        
        getModule().getMenuManager().removeMenuItemResponder(38);
        getModule().getMenuManager().removeMenuItemResponder(133);
        super.exit();
        // Detached from this pane, which initialize() replaces on the next entry.
        elementItemsTabbedPane.removeChangeListener(this);
        // Unlock the element and mark its items as not loaded
        dm.setElementItemsDirty(false);     
        getApplication().setMessageBarMessage("Unlocking element...");
        dm.unlockElement(getElement());
        getElement().setItemsLoaded(false);
        getApplication().setMessageBarReset();
        // The table model gets its own exit call after the element is unlocked.
        elementItemsTableModel.exit();
        super.exit();
    }
        
    /**
     * Handle a menu selected event
     *
     * @param e Action event object
     * @param nVerb  menu verb
     */
 
    public void menuSelected(ActionEvent e, int nVerb) {    
        switch(nVerb) {
            // Reload: it needs an element, and canExit() first commits or cancels any edit in
            // progress. The dirty flag is then cleared, the items are reloaded with dependencies,
            // the default item is marked, and selection returns to the first cell.
            case 126:
                if(getElement() == null) {
                    return;
                }
                if(!canExit()) {
                    return;
                }
                getApplication().setMessageBarMessage("Reloading items...");
                getApplication().setCursorWait();
                dm.setElementItemsDirty(false);  
                getElement().setLoadDependenciesForItems(true);                
                dm.loadElementItems(getElement(),true,3);
                elementItemsTableModel.markDefaultElementItem();
                elementItemsTable.getBaseTableModel().fireTableDataChanged();
                elementItemsTable.setSelectedCell(0,0);
                elementItemsTable.setRowVisible(0);
                elementItemsTable.requestFocusInWindow();
                getApplication().setCursorDefault();                
                getApplication().setMessageBarReset();
                break;
            // Find: the dialog shares findStatus with find-again. Verb 131 is disabled before the
            // search and enabled again only if a row was found (getLastRowFound of 0 or more).
            case 129:
                FindDialog dlg = new FindDialog(getApplication().getAppFrame(),getApplication(),elementItemsTable.getAssembly(),findStatus);
                dlg.setVisible(true);
                if(dlg.getStatus().getCode() == StdDialog.ST_OK) {
                    getModule().getMenuManager().setMenuItemState(131,false);
                    elementItemsTableModel.find(findStatus);
                    if(findStatus.getLastRowFound() >= 0) {
                        getModule().getMenuManager().setMenuItemState(131,true);
                    }
                }
                break;
            // Find again: repeats the search with the status left by the last find, and enables
            // verb 131 again only when another row is found.
            case 131:
                getModule().getMenuManager().setMenuItemState(131,false);
                elementItemsTableModel.find(findStatus);
                if(findStatus.getLastRowFound() >= 0) {
                    getModule().getMenuManager().setMenuItemState(131,true);
                }
                break;
            // Page setup opens the printer page dialog with the table model's print attributes;
            // any exception is only printed to the error stream.
            case 47:
                try {
                    PrinterJob.getPrinterJob();
                    PrinterJob.getPrinterJob().pageDialog(elementItemsTableModel.getPrinterAttr());
                    getApplication().setCursorDefault();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Print: on failure the cursor is reset and the user is told that printing failed.
            case 38:
                try {
                    elementItemsTableModel.print();
                    getApplication().setCursorDefault();
                } catch(Exception ex) {
                    getApplication().setCursorDefault();
                    ex.printStackTrace();
                    getApplication().Msg("Printing failed");
                }                
                break;
            // Export to Excel passes the element id to the table model; on failure the message
            // asks the user to check that the file is not already open.
            case 133:
                try {
                    elementItemsTableModel.toExcel(getElement().getElementId());
                } catch(Exception ex) {
                    getApplication().setCursorDefault();
                    ex.printStackTrace();
                    getApplication().Msg("Output to Excel failed - check file is not already opened in Excel");
                }
                break;
            // Verbs this screen does not handle are ignored.
            default:
                break;
        }
    }
    
    /**
     * Get the image icon for this sub component
     *
     * @return ImageIcon
     */
    
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.ELEMENT_SMALL);
    }
    
    /**
     * Get the id for this sub component
     *
     * @return String
     */
    
    public String getId() {
        // Unlike the display name below, the id is a fixed string and is not localised.
        return "Element Items";
    }
    
    /**
     * Get the display name for this sub component
     *
     * @return String
     */
    
    public String getDisplayName() {
        return getApplication().getLocalName("Element Items");
    }    
    
    /**
     * Take action when the back button is pressed to go back to the ElementDefinition
     * screen
     *
     * @param actionEvent ActionEvent
     */
 
    public void actionPerformed(ActionEvent actionEvent) {
        // Only the back button registers this listener. If an edit blocks exit the screen stays;
        // otherwise the module is asked to switch with task arguments 0, 0 and null.
        if(!canExit()) {
            return;
        }
        getModelAdminModule().taskMenuSelected(0,0,null);     
    }
    
    /**
     * Get data model
     * @return ModelAdminDataModel
     */
    
    public ModelAdminDataModel getDm() {
        return dm;
    }
    
    /**
     * Get current element
     *
     * @return Element
     */

	public Element getElement() {
		// Null until the first enter().
		return element;	
	}

    /**
     * Get element items notes panel
     * @return ElementItemNotesPanel
     */
    
    public ElementItemNotesPanel getElementItemNotesPanel() {
        return elementItemNotesPanel;
    }

    /**
     * Set element items notes panel
     * @param elementItemNotesPanel ElementItemNotesPanel
     */
    
    public void setElementItemNotesPanel(ElementItemNotesPanel elementItemNotesPanel) {
        // Only replaces the field; the panel already placed in the tabbed pane is not swapped.
        this.elementItemNotesPanel = elementItemNotesPanel;
    }

    /**
     * Returns true if the current elementItem is editable
     *
     * @return boolean
     */
 
    public boolean isCurrentElementItemEditable() {   
		// Before the first initialize() there is no model, so nothing is editable.
		if(elementItemsTableModel == null) {
            return false;
		}
        int row = elementItemsTableModel.getSelectedRow();
        // Rows beyond the populated count are not editable; with 5 populated rows, selected row 5
        // gives false.
        if((row < 0) || (row >= elementItemsTableModel.getPopulatedRowCount())) {
            return false;
        }
		ElementItem ei = elementItemsTableModel.getElementItem(row);
		if(ei == null) {
            return false;
		}
		else {
			// Whether the item can be edited is taken from whether its column 1 cell can be
			// edited.
			return elementItemsTableModel.isCellEditable(row,1);
		}
    }   
	
	/**
	 * Get element items table model
	 * @return ElementItemsTableModel
	 */
	
    public ElementItemsTableModel getElementItemsTableModel() {
        return elementItemsTableModel;
    }	
}
