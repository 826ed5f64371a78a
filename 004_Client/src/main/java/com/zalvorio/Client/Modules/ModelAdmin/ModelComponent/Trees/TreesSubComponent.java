package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

/**
 * Implements the subcomponent for working with Trees.
 * 
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.TreesTableModel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.TreeDetailsPanel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.TreeLevelsTableModel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.TreeSecurityRolesTableModel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.TreeSecurityUsersTableModel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees.ElementRelationshipsTableModel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel
 * @see com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule
 */
public class TreesSubComponent extends ModelSubComponentBase {

	/*
	 * Instance Data
	 */
	private ModelAdminDataModel 		dm;

	private TreesTableModel				treesTableModel;
	private BaseTable					treesTable;

	private MenuTextArea	 			note;
	private WiredTextArea				wiredNote;

	private JPanel						treesDetailsPanel;
	private TreeDetailsPanel			treeDetailsPanel;
	private ElementRelationshipsTableModel	elementRelationshipsTableModel;
	private DependenciesTree			dependenciesTree;
	private TreeSecurityRolesTableModel	securityRolesTableModel;
	private TreeSecurityUsersTableModel	securityUsersTableModel;
	private TreeLevelsTableModel		treeLevelsTableModel;

	private BaseTable					treeLevelsTable;

/**
 * Constructs the Trees panel.
 * @param app application
 * @param module owning module
 * @param mdm model admin data model
 */
public TreesSubComponent(Application app, ModelAdminModule module, ModelAdminDataModel mdm) {

	super(app, module);
	dm = mdm;

	initialize();

} // Constructor

/**
 * Nothing to save here; always succeeds.
 */
public boolean save() {

	// Returns true without doing anything.
	return true;

}
/**
 * Initialize the components.
 */
public void initialize() {

	// Trees panel 
	// Panel with the trees table on top, tabbed details on the bottom.
	JPanel treesPanel = new JPanel(new BorderLayout());

	// TreesTable: Trees table
	treesTableModel = new TreesTableModel(getApplication(), dm, getModule(), this);
	treesTable = new BaseTable(treesTableModel);
	// The first column accepts at most 80 characters, the same length passed to the duplicate
	// dialog for new tree ids.
	treesTable.setColumnInputLimit( 0, 80);
	treesTable.setRowHeight(20);
	treesTable.setHeaderHeight(40);
	BaseIconHeaderRenderer bihr = new BaseIconHeaderRenderer(getApplication(), treesTable, treesTableModel, 
																				getApplication().getImage(UIConstants.LOCKED_SMALL), getApplication().getLocalName("Locked by another session"));
	// Column 5 gets the icon header for the "Locked by another session" marker.
	TableColumn tc = treesTable.getColumnModel().getColumn(5);
	tc.setHeaderRenderer(bihr);
	BaseTableAssembly treesAssembly = new BaseTableAssembly(getApplication(), treesTable);
	treesPanel.add(treesAssembly, BorderLayout.WEST);

	// Place component into menuManager
	treesAssembly.setMenuManager(getModule().getMenuManager());
	
	// Element Relationships Panel ----------------------------------------------------------------------
	// elementRelationshipTable: table of relationships
	elementRelationshipsTableModel = new ElementRelationshipsTableModel(getApplication(), dm, getModule(), this);
	BaseTable elementRelationshipsTable = new BaseTable(elementRelationshipsTableModel);
	elementRelationshipsTable.setRowHeight(20);
	elementRelationshipsTable.setHeaderHeight(40);
	// Clears the renderer for column 0 on this table.
	elementRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);
	BaseTableAssembly elementRelationshipsAssembly = new BaseTableAssembly(getApplication(), elementRelationshipsTable);
	// This table is shown without a toolbar.
	elementRelationshipsAssembly.removeToolBar();

	// Put into element relationship panel
	JPanel elementRelationshipsPanel = new JPanel(new BorderLayout());
	elementRelationshipsPanel.add(elementRelationshipsAssembly, BorderLayout.WEST);
	
	// Levels Panel ----------------------------------------------------------------------
	// treeLevelsTable: table
	treeLevelsTableModel = new TreeLevelsTableModel(getApplication(), dm, getModule(), this);
	treeLevelsTable = new BaseTable(treeLevelsTableModel);
	treeLevelsTable.setRowHeight(20);
	treeLevelsTable.setHeaderHeight(40);
	treeLevelsTable.setColumnInputLimit( 0, 80);
	BaseTableAssembly treeLevelsAssembly = new BaseTableAssembly(getApplication(), treeLevelsTable);

	// Put into Levels panel
	JPanel treeLevelsPanel = new JPanel(new BorderLayout());
	treeLevelsPanel.add(treeLevelsAssembly, BorderLayout.WEST);

	// Create and add buttons
	treeLevelsTableModel.createUpDownButtons();
	JToolBar tb = treeLevelsAssembly.getToolBar();
	tb.add(new ThinSeparator());
	tb.add(treeLevelsTableModel.getMoveUp());
	tb.add(treeLevelsTableModel.getMoveDown());
	
	// Remove buttons we dont need
	tb.remove(0);
	tb.remove(0);

	// ---------------------------------------------------------------------- Note
	note = new MenuTextArea(getModule().getMenuManager());
	note.setEditable(false);
	// The note takes at most 1000 characters.
	note.setCharLimit(1000);
	note.setFont(new Font("SansSerif", Font.PLAIN, 12));
	
	// WiredNote: enables note to be connected to table model for validation
	wiredNote = new WiredTextArea(note, 600, treesTableModel);

	JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 150, note);
	
	// ---------------------------------------------------------------------- Dependencies
	dependenciesTree = new DependenciesTree(getApplication());
	
	// ---------------------------------------------------------------------- Security: roles
	// securityRolesTable: table
	securityRolesTableModel = new TreeSecurityRolesTableModel(getApplication(), dm, getModule(), this);
	BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
	securityRolesTable.setRowHeight(20);
	securityRolesTable.setHeaderHeight(40);
	BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);

	JPanel securityRolesPanel = new JPanel(new BorderLayout());
	securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);
	
	// ---------------------------------------------------------------------- Security: users
	// securityUsersTable: table
	securityUsersTableModel = new TreeSecurityUsersTableModel(getApplication(), dm, getModule(), this);
	BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
	securityUsersTable.setRowHeight(20);
	securityUsersTable.setHeaderHeight(40);
	BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
	
	JPanel securityUsersPanel = new JPanel(new BorderLayout());
	securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);
	
	// ---------------------------------------------------------------------- Security nested tabs: Roles, Users
	JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
	stp.setTabPlacement(JTabbedPane.TOP);
	stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
	stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
	// Icon indexes follow the order the tabs were added: 0 is Roles, 1 is Users.
	stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
	stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

	JPanel sp = new JPanel(new BorderLayout(0,0));
	sp.add(stp, BorderLayout.WEST);
	
	// ---------------------------------------------------------------------- Trees Details panel: tabbed: Levels, Note, Details, Related elements, Dependencies, Security
	treesDetailsPanel = new JPanel(new BorderLayout());
	JTabbedPane treesTabbedPane = new JTabbedPane(JTabbedPane.TOP);
	treesTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
	treesTabbedPane.setFont(Application.getStandardFont());
	treeDetailsPanel = new TreeDetailsPanel(getApplication(), treesTableModel);
	treesTabbedPane.add(getApplication().getLocalName("Levels"), treeLevelsPanel);
	treesTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
	treesTabbedPane.add(getApplication().getLocalName("Details"), new JScrollPane(treeDetailsPanel));
	treesTabbedPane.add(getApplication().getLocalName("Related Elements"), elementRelationshipsPanel);
	treesTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
	treesTabbedPane.add(getApplication().getLocalName("Security"), sp);

	// Indexes 0 to 5 follow the order of the add calls above: Levels, Note, Details, Related
	// Elements, Dependencies, Security.
	treesTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.LEVELS));
	treesTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
	treesTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DETAILS_SMALL));
	treesTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.ELEMENT_SMALL));
	treesTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
	treesTabbedPane.setIconAt(5, getApplication().getImage(UIConstants.SECURITY_SMALL));
	treesDetailsPanel.add(treesTabbedPane, BorderLayout.WEST);
	
	// ---------------------------------------------------------------------- Trees panel: splitter of Trees by Details panel
	JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treesPanel, treesDetailsPanel);
	// The trees table gets 75% of any extra height, the details tabs 25%.
	splitter.setResizeWeight(.75); 
	add(splitter, BorderLayout.CENTER);

	// Sets up the details border, child tables and menu state for "no tree selected" before any
	// row is chosen; it needs treesDetailsPanel, the table models and wiredNote, so it must stay
	// the last step.
	rowObjectChanged(null);
	
} // initializeComponents


/**
 * Cancels any cell editor activity in the Trees and Levels tables.
 */
public void endEditing() {

	// Cancels rather than commits, so any in-progress cell edit is discarded.
	treesTable.cancelEdit();
	treeLevelsTable.cancelEdit();

} // endEditing

/**
 * Enters the "Trees" component.
 */
public void enter() {

	getApplication().setMessageBarMessage("Loading trees...");
	getApplication().setCursorWait();

	// Load the trees
	dm.loadTrees();

	getApplication().setCursorDefault();
	getApplication().setMessageBarReset();

	// The trees are loaded before the superclass entry runs, so it works with current data.
	super.enter();  // Superclass initialization

	// Set up menu item responders: reload (126) and duplicate tree (185)
	getModule().getMenuManager().addMenuItemResponder(126, this, true);
	// The third argument differs for 126 and 185; duplicate starts false and is enabled later by
	// setMenuStates.
	getModule().getMenuManager().addMenuItemResponder(185, this, false);
	
	setTableInitialPos();
	
} // enter

/**
 * Enables the duplicate menu item only when a saved, unchanged tree is selected
 * and trees can be created.
 * @return the new menu item state.
 */
public boolean setMenuStates() {
	
	// Any one of the checks below can turn the state off; it stays true only when trees can be
	// created, nothing is dirty and a saved, unchanged tree is selected.
	boolean state = true;

	if (!dm.getTreeSet().canCreateTrees())  state = false;
	
	if (dm.isTreesDirty())  state = false;

	// A selected row with no tree, such as no selection, disables duplicate.
	Tree selTree = getTreesTableModel().getTree(treesTable.getSelectedRow());
	if (selTree == null) {
		state = false;
	}
	else {
		if (selTree.isChanged()) state = false;
	}
	getModule().getMenuManager().setMenuItemState(185, state);
	return state;
}

/**
 * Re-sort the table and restore the previous selection, or go to the first cell.
 */
public void setTableInitialPos() {
	
	// Remember old locations
	int sr = treesTable.getSelectedRow();
	int sc = treesTable.getSelectedColumn();
	
	// Sort the table
	treesTable.getBaseTableModel().resetSort();
	treesTable.getBaseTableModel().fireTableDataChanged();

	// The old cell is restored only if it is still a populated row after the reload; otherwise the
	// cursor goes to (0, 0).
	if (sr >= 0 && sc >= 0 && sr < treesTableModel.getPopulatedRowCount()) {
		treesTable.setSelectedCell(sr, sc);
	} else {
		treesTable.setSelectedCell(0, 0); // Set cursor to beginning
	}
	treesTable.requestFocusInWindow();

}
/**
 * Ends any table editing and lets the superclass decide whether exiting is allowed.
 * @return true if ok to exit, false otherwise.
 */
public boolean canExit() {

	// Exit any cell editing - before any exit checks
	treesTable.endEdit();
	treeLevelsTable.endEdit();

	// Let superclass check
	return super.canExit();

} // canExit

/**
 * Exits the component.
 */
public void exit() {

	// Remove menuitem responders.
	getModule().getMenuManager().removeMenuItemResponder(126);
	getModule().getMenuManager().removeMenuItemResponder(185);

	// The dirty flag is cleared before unlocking, so leaving the component drops unsaved tree
	// changes.
	dm.setTreesDirty(false);

	// Unlock trees and clear the deleted list
	unlockAll();

	super.exit();

} // exit

/**
 * Unlock trees not saved and clear deleted list.
 */
private void unlockAll() {

	getApplication().setMessageBarMessage("Unlocking trees...");

	dm.unlockTrees();
	// The deleted list is emptied so deletions not yet saved are not carried into the next visit.
	dm.getTreeSet().getDeletedTrees().removeAllElements();

	getApplication().setMessageBarReset();

} // unlockAll
/**
 * Returns the icon of this component.
 */
public ImageIcon getImageIcon() {

	return getApplication().getImage(UIConstants.TREE_SMALL);

}
/**
 * Returns the id of this component.
 */
public String getId() {

	return "Trees";

}
/**
 * Returns the localized display name of this component.
 */
public String getDisplayName() {

	return getApplication().getLocalName("Trees");

}

/**
 * Return true if current active tree in tree table is editable.
 */
public boolean isCurrentTreeEditable() {
	
	if (treesTableModel == null)  return false;
	
	int row = treesTableModel.getSelectedRow();
	
	// A selected row outside the populated rows, such as an empty row, has no tree and is not
	// editable.
	if (row < 0 || row >= treesTableModel.getPopulatedRowCount())  return false;
	Tree t = (Tree) treesTableModel.getRowObject(row);

	if (t == null)  return false;
	
	return dm.isTreeEditable(t);
}

/**
 * Notified by treesTableModel, parent, a row object has changed.
 * @param t row object that has changed.
 */
public void rowObjectChanged(Tree t) {

	String title;
	if (t == null) {
		title = getApplication().getLocalName("Tree");
	} else {
		title = getApplication().getLocalName("Tree") + " " + t.getTreeId();
	}

	TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
	border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
	border.setTitleColor(Color.blue);
	treesDetailsPanel.setBorder(border);

	// Suspend change registration while the details panel is refreshed
	treesTableModel.registerChange(false);
	treeDetailsPanel.updateComponentsFromModel();
	treeDetailsPanel.setComponentStates(null);
	treesTableModel.registerChange(true);

	boolean tEditable = dm.isTreeEditable(t);

	treeLevelsTableModel.setTree(t);
	
	// Related element relationship table
	elementRelationshipsTableModel.setTree(t);
	
	// Update dependencies
	if (t!=null) dependenciesTree.setTreeData("Tree", t.getTreeId(), t.getDependencies());
	else dependenciesTree.setTreeData("Tree", "", new Vector());

	// The note starts read-only and becomes editable only when a tree is selected and the data
	// model reports it editable.
	note.setEditable(false);
	if (t!= null && note != null && tEditable) note.setEditable(true);	
	// Runs after the editable state is set so the note reflects the current tree with the right
	// edit mode.
	wiredNote.updateComponentFromModel();  // after enabling
	
	// Update security
	securityRolesTableModel.setTree(t);
	securityUsersTableModel.setTree(t);

	setMenuStates();
	
} // rowObjectChanged

/**
 * Return tree table model.
 * @return tree table model.
 */
public TreesTableModel getTreesTableModel() {

	return treesTableModel;

}
/**
 * Return dependency tree.
 *
 * @return dependencies tree.
 */
public DependenciesTree getDependenciesTree() {

	return dependenciesTree;

}

/**
 * Reload trees.  Called when menu item 126 is selected.
 */
private void reload() {
	
	// Returns without reloading if pending edits cannot be released.
	if(!canExit()) return;
	
	getApplication().setMessageBarMessage("Reloading trees...");
	getApplication().setCursorWait();

	// Pending changes are discarded here only after canExit has allowed it; the order of clearing,
	// unlocking and loading keeps stale locks from surviving the reload.
	dm.setTreesDirty(false);
	dm.getTreeSet().getDeletedTrees().removeAllElements();

	// Unlock before loading
	dm.unlockTrees();

	dm.loadTrees();

	setTableInitialPos();  // restore selection if still valid, else (0, 0)
	setMenuStates();
	
	getApplication().setCursorDefault();
	getApplication().setMessageBarReset();

}
/** 
 * Implements menu selection routed to this component 
 * while it is displayed.
 */
public void menuSelected(ActionEvent e, int actionId) {

	// Ids not handled here are ignored.
	if (actionId == 126) reload();
	if (actionId == 185) duplicateTree();
	
}
/**
 * Loads the nodes of the given tree and switches to the nodes task.
 * @param t tree whose nodes are loaded; ignored if null or changed.
 */
public void switchTreeNodes(Tree t) {
	
	// A tree with unsaved changes is never opened for nodes.
	if (t == null || t.isChanged()) return;
	
	// If the table data cannot be released, return.
	if(!canExit()) return;
	// The tree is looked up by position in the loaded set, so nodes are loaded for the set's own
	// instance; a tree no longer in the set is ignored.
	int i = dm.getTreeSet().getTrees().indexOf(t);
	if (i < 0) return;  // cannot find
	Tree treeForNodes = dm.getTreeSet().getTrees().elementAt(i);
	
	// Keeps the tree's lock while its nodes load and the task switches, so the switch does not
	// release it; it is cleared again below.
	treeForNodes.setRetainLock(true);
	
	dm.setTreeForNodes(treeForNodes);
	
	getApplication().setMessageBarMessage("Loading tree nodes...");
	getApplication().setCursorWait();

	// Load tree nodes, using the default element if the tree has one
	Element defElement = treeForNodes.getDefaultElement();
	// A default element with a blank id counts as having none, so nodes load without one.
	if (defElement == null || defElement.getElementId().trim().length() == 0) {
		dm.loadTreeNodes(treeForNodes, false, null);
	} else {
		dm.loadTreeNodes(treeForNodes, true, defElement);
	}
		
	getModelAdminModule().taskMenuSelected(0, 5, null);
	
	getApplication().setCursorDefault();
	getApplication().setMessageBarReset();

	// The lock hold is released only on this success path; the early returns above leave the flag
	// untouched because it was never set.
	treeForNodes.setRetainLock(false);
	
}

private void duplicateTree() {
	
	// Re-runs the menu checks, since the selection or dirty state may have changed since the menu
	// state was last set.
	if (!setMenuStates()) return;
	
	Tree selTree = getTreesTableModel().getTree(treesTable.getSelectedRow());

	if (selTree == null) {
		return;
	}
	else {
		if (selTree.isChanged()) return;
	}
	if (dm.isTreesDirty()) return;
	
	// Create a vector of existing trees.
	Vector existingTrees = new Vector();
	// Trees that are not viewable are included, so the dialog can reject a new id that matches any
	// existing tree, shown or not.
	existingTrees.addAll(dm.getTreeSet().getNonViewableTrees());
	existingTrees.addAll(dm.getTreeSet().getTrees());
		
	DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(), 
			treesTable.getAssembly().getScrollPane().getViewport(),
			getImageIcon(), "Tree",
			selTree, 80, existingTrees);
			
	dlg.setVisible(true);
	if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) return;
	// Repaints at once so the closed dialog does not linger while the duplicate runs.
	getApplication().repaintAppPanelNow();
	
	Tree newTree = new Tree(dlg.getDuplicateObjectId());
	getApplication().setMessageBarMessage("Duplicating Tree...");
	getApplication().setCursorWait();

	dm.duplicateTree(selTree, newTree);

	getApplication().setCursorDefault();
	getApplication().setMessageBarReset();

	// Reload replaces the table data, so the new tree's row is found afterwards by searching the
	// reloaded set.
	reload();
	int r = dm.getTreeSet().getTrees().indexOf(newTree);
	// If the new tree is not in the reloaded set, the selection from the reload is left as it is.
	if (r < 0) return;
	treesTable.setSelectedCell(r, 0);
	treesTable.requestFocusInWindow(); 
	
}

} // TreesSubComponent
