/*
 * Builds and runs the Swing screen for add-in routines. A right-side tab pane switches between a
 * list table and a folders navigator diagram, and a tabbed detail panel below them shows details,
 * note, dependencies, security and execute views. A table row change enters through
 * rowObjectChanged, which pushes the routine into every detail view and selects it in the diagram.
 * A diagram selection comes back through navigatorTreeNodeSelected, which selects the matching
 * table row. The shared notifyFoldersDiagram flag is cleared around these programmatic selections
 * so the two views do not echo each other. enter loads data and registers the reload menu action,
 * and exit clears views, unregisters it and releases locks.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.OperationChangeEvent;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDNDTransferHandler;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeListener;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeParent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as row change responder for its table models and as change listener for the list table
 * model and both tab panes. It is also the listener and parent of the folders diagram, which calls
 * back into it to check, add and delete routines.
 */
public class AddInRoutinesSubComponent extends ModelSubComponentBase implements ChangeListener, TableRowChangeResponder, NavigatorTreeListener, NavigatorTreeParent {

	// variables
	private ModelAdminDataModel dm;
	private AddInRoutinesTableModel addInRoutinesTableModel;
	private BaseTable addInRoutinesTable;
	private MenuTextArea note;
	private WiredTextArea wiredNote;
	private JPanel addInRoutinesDetailsPanel;
	private DependenciesTree dependenciesTree;
	private AddInRoutineSecurityRolesTableModel securityRolesTableModel;
	private AddInRoutineSecurityUsersTableModel securityUsersTableModel;
	private JTabbedPane addInRoutinesTabbedPane;
	private JTabbedPane viewTabbedPane;
	private AddInRoutineControlsPanel addInRoutineControlsPanel;
	private AddInRoutineExecutePanel addInRoutineExecutePanel; 
	/**
	 * Shared binding between the data model and the list table model, used by both the note text
	 * area and the details controls panel.
	 */
	private AddInRoutineWiredDataModel wiring;
	private JPanel foldersPanel;
	private NavigatorTreeDiagram foldersDiagram;
	private LockedIndicator foldersLockIndicator;
	/**
	 * Starts true. Cleared only for the span of a programmatic table selection or deletion, so
	 * rowObjectChanged and stateChanged leave the diagram alone while it is the diagram that
	 * caused the change.
	 */
	private boolean notifyFoldersDiagram = true;
	/**
	 * Stays null until buildAdditionalActions runs; setAdditionalActionStates uses it directly.
	 */
	private AddInRoutineTreeExecutionAction executeAction;
	
	// constructor
	public AddInRoutinesSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm) {
		super(application, module);
		this.dm=dm;
		// dm must be assigned before initialize, because initialize hands it to every table model
		// and panel it creates.
		initialize();
	}

	// methods
	@Override
	public void initialize() {

		// AddInRoutines panel
		JPanel addInRoutinesPanel = new JPanel(new BorderLayout());

		// AddInRoutines table
		addInRoutinesTableModel = new AddInRoutinesTableModel(getApplication(), dm, getModule(), this);
		// Registers for change events fired by the list table model; stateChanged mirrors the
		// OperationChangeEvent ones into the folders diagram.
		addInRoutinesTableModel.addChangeListener(this);
		addInRoutinesTable = new BaseTable(addInRoutinesTableModel);
		// Caps input in column 0 at 40.
		addInRoutinesTable.setColumnInputLimit(0, 40);
		addInRoutinesTable.setRowHeight(20);
		addInRoutinesTable.setHeaderHeight(40);
		BaseIconHeaderRenderer lkhr = new BaseIconHeaderRenderer(getApplication(), addInRoutinesTable, addInRoutinesTableModel, getApplication().getImage(UIConstants.LOCKED_SMALL), getApplication().getLocalName("Locked by another session"));
		BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), addInRoutinesTable, addInRoutinesTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));
		// Columns 3 and 4 get icon headers with tooltip-style labels, one for locked by another
		// session and one for executing.
		addInRoutinesTable.getColumnModel().getColumn(3).setHeaderRenderer(lkhr);
		addInRoutinesTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);
		BaseTableAssembly addInRoutinesAssembly = new BaseTableAssembly(getApplication(), addInRoutinesTable);
		addInRoutinesPanel.add(addInRoutinesAssembly, BorderLayout.WEST);
		addInRoutinesAssembly.setMenuManager(this.getModule().getMenuManager());		// register the AddInRoutines table with the module menu manager

		// AddInRoutines details: AddInRoutine note text area
		wiring = new AddInRoutineWiredDataModel(dm, addInRoutinesTableModel);
		// Starts read-only; rowObjectChanged makes it editable only when an editable routine is
		// selected.
		note = new MenuTextArea(getModule().getMenuManager());
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// Ties the note to the wiring model; rowObjectChanged calls updateComponentFromModel to
		// refresh its text on each selection.
		wiredNote = new WiredTextArea(note, 600, wiring);
		// Wraps the note in a fixed 527 by 100 scroll area.
		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);
		
		// AddInRoutines details: controls
		addInRoutineControlsPanel = new AddInRoutineControlsPanel(getApplication(), wiring, dm);

		// Dependencies tree
		dependenciesTree = new DependenciesTree(getApplication());

		// Security panel: Security Roles table
		securityRolesTableModel = new AddInRoutineSecurityRolesTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityRolesTable =  new BaseTable(securityRolesTableModel);
		securityRolesTable.setRowHeight(20);
		securityRolesTable.setHeaderHeight(40);
		BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
		JPanel securityRolesPanel = new JPanel(new BorderLayout());
		securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);		

		// Security panel: Security Users table
		securityUsersTableModel = new AddInRoutineSecurityUsersTableModel(getApplication(), dm, getModule(), this);
		BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
		securityUsersTable.setRowHeight(20);
		securityUsersTable.setHeaderHeight(40);
		BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
		JPanel securityUsersPanel = new JPanel(new BorderLayout());
		securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);

		// Security panel: Security tabbed pane
		JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
		stp.setTabPlacement(JTabbedPane.TOP);
		stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
		stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
		stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
		stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

		// Security panel
		JPanel sp = new JPanel(new BorderLayout(0, 0));
		sp.add(stp, BorderLayout.WEST);

		// Execute
		addInRoutineExecutePanel = new AddInRoutineExecutePanel(getApplication(), dm, getModule(), addInRoutinesTableModel);
		
		// Detail panel
		addInRoutinesDetailsPanel = new JPanel(new BorderLayout());
		// Tab order matters here: stateChanged treats index 2 as the Dependencies tab, so
		// inserting a tab before it would break that check.
		addInRoutinesTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		addInRoutinesTabbedPane.addChangeListener(this);
		addInRoutinesTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		addInRoutinesTabbedPane.setFont(Application.getStandardFont());
		addInRoutinesTabbedPane.add(getApplication().getLocalName("Details"), addInRoutineControlsPanel);
		addInRoutinesTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		addInRoutinesTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
		addInRoutinesTabbedPane.add(getApplication().getLocalName("Security"), sp);
		addInRoutinesTabbedPane.add(getApplication().getLocalName("Execute"), addInRoutineExecutePanel);
		// The icon indexes follow the add order above: 0 Details, 1 Note, 2 Dependencies, 3
		// Security, 4 Execute.
		addInRoutinesTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
		addInRoutinesTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
		addInRoutinesTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
		addInRoutinesTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL));
		addInRoutinesTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.PROGRESS_1));
		addInRoutinesDetailsPanel.add(addInRoutinesTabbedPane, BorderLayout.WEST);

		// Navigator panel
		{
			foldersPanel = new JPanel(new BorderLayout());
	
			// AddInRoutines diagram
			NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Add-in Routinues"));
			foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
			// The transfer handler is created only for its effect on the diagram; no reference to
			// it is kept.
			new NavigatorTreeDNDTransferHandler(foldersDiagram);
			foldersDiagram.setEditable(false);		// editability is set again when data is loaded
			foldersDiagram.addNavigatorTreeListener(this);
			// executeAction is assigned only in buildAdditionalActions, so the diagram is linked
			// to it here only if that method has already been called by this point.
			if (executeAction != null)
				executeAction.setFoldersDiagram(foldersDiagram);
			JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
			treeScrollPane.getViewport().setPreferredSize(new Dimension(400, 200));
			treeScrollPane.getViewport().setMaximumSize(new Dimension(400, 1000));
			treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
			foldersPanel.add(treeScrollPane, BorderLayout.CENTER);
			foldersPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		}
	
		// Tab panel icon layout properties
		Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
		Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
		UIManager.put("TabbedPane.textIconGap", new Integer(0));
		UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));

		// View tab panel
		viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
		viewTabbedPane.addChangeListener(this);

		// Restore the tab panel icon properties
		UIManager.put("TabbedPane.textIconGap", textGap);
		UIManager.put("TabbedPane.tabInsets", tabInsets);

		// View tabs
		viewTabbedPane.add(addInRoutinesPanel);
		viewTabbedPane.add(foldersPanel);
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		viewTabbedPane.setFont(font);
		viewTabbedPane.setForeground(Color.black);
		// The vertical tabs carry their labels as VTextIcon icons instead of tab titles.
		VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"), 4);
		VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"), 4);
		viewTabbedPane.setIconAt(0, definitionsIcon);
		viewTabbedPane.setIconAt(1, foldersIcon);
		JPanel tpPanel = new JPanel(new BorderLayout());
		tpPanel.add(viewTabbedPane, BorderLayout.WEST);

		// Split pane
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, addInRoutinesDetailsPanel);
		// A resize weight of 0.5 splits extra height equally between the views above and the
		// detail panel below.
		splitter.setResizeWeight(0.5);
		add(splitter, BorderLayout.CENTER);
	}
	
	/**
	 * Returns null when there is no table model, nothing is selected, or the selection is at or
	 * past the populated rows. For example, with 5 routines the append row is 5, so selecting it
	 * yields null.
	 */
	private AddInRoutine getCurrentAddInRoutine() {
		if (addInRoutinesTableModel == null)
			return null;
		int row = addInRoutinesTableModel.getSelectedRow();
		if (row < 0 || row >= addInRoutinesTableModel.getPopulatedRowCount())
			return null;
		return (AddInRoutine)addInRoutinesTableModel.getRowObject(row);
	}
	
	/**
	 * False when no routine is selected; otherwise the data model decides.
	 */
	public boolean isCurrentAddInRoutineEditable() {
		AddInRoutine exp = getCurrentAddInRoutine();
		if (exp == null)
			return false;
		return dm.isAddInRoutineEditable(exp);
	}

	/**
	 * A null or non-AddInRoutine argument is treated as no selection, which clears every detail
	 * view. With a routine whose ID is R1, the border title becomes the localized "Add-in Routine"
	 * followed by " R1".
	 */
	@Override
	public void rowObjectChanged(Object o) {

		// set the title and note text for the detail panel
		AddInRoutine addInRoutine = null;
		String title;
		if ((o != null) && (o instanceof AddInRoutine))
			addInRoutine = (AddInRoutine)o;
		if (addInRoutine == null)
			title = getApplication().getLocalName("Add-in Routine");
		else
			title = getApplication().getLocalName("Add-in Routine") + " " + addInRoutine.getAddInRoutineId();
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);
		addInRoutinesDetailsPanel.setBorder(border);
		updateDependenciesTree(addInRoutine);
		boolean cEditable = dm.isAddInRoutineEditable(addInRoutine);
		// Resets the note to read-only first, so it turns editable only when a routine is present
		// and the data model allows editing it.
		note.setEditable(false);
		if ((addInRoutine != null) && (note != null) && cEditable)
			note.setEditable(true);
		// Refreshes the note text only after its editable state is settled.
		wiredNote.updateComponentFromModel();

		// update AddInRoutine-specific components
		setAddInRoutine(addInRoutine);
		
		// update the folders diagram
		if ((getFoldersDiagram() != null) && isNotifyFoldersDiagram()) {
			getFoldersDiagram().setNavigatorObjectSelected(addInRoutine);
		}
	}
	
	/**
	 * With no routine, clears the tree by passing an empty ID and an empty dependency vector.
	 */
	private void updateDependenciesTree(AddInRoutine addInRoutine) {
		if (addInRoutine != null) {
			dependenciesTree.setTreeData("Add-in Routine", addInRoutine.getAddInRoutineId(), addInRoutine.getDependencies());
		} else {
			dependenciesTree.setTreeData("Add-in Routine", "", new Vector<>());
		}
	}
	
	public DependenciesTree getDependenciesTree() {
		return dependenciesTree;
	}
	
	/**
	 * Pushes the routine, or null, to the controls panel, the execute panel and both security
	 * table models, so all four always show the same routine.
	 */
	private void setAddInRoutine(AddInRoutine addInRoutine) {
		addInRoutineControlsPanel.setAddInRoutine(addInRoutine);
		addInRoutineExecutePanel.setAddInRoutine(addInRoutine);
		securityRolesTableModel.setAddInRoutine(addInRoutine);
		securityUsersTableModel.setAddInRoutine(addInRoutine);
	}

	@Override
	public void menuSelected(ActionEvent e, int actionId) {
		// Action 126 is the reload action registered in enter. canExit ends the table edit and
		// lets the base class veto first. Pending changes are then discarded: the dirty flag is
		// cleared, the deleted list emptied and locks released, all before the data is loaded
		// again.
		if (actionId == 126) {		// reload
			if (!canExit())
				return;
			getApplication().setMessageBarMessage("Reloading Add-in Routines...");
			getApplication().setCursorWait();
			dm.setAddInRoutinesDirty(false);
			dm.getAddInRoutineSet().getDeletedAddInRoutines().removeAllElements();
			dm.unlockAddInRoutines();
			loadAddInRoutines();
			setTableInitialPos();
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}
	}

	/**
	 * Handles three kinds of source: the detail tab pane, the view tab pane and
	 * OperationChangeEvents. Each tab-pane branch returns early unless its tab of interest is
	 * selected.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		
		// check for a tab selection change
		if (e.getSource() == addInRoutinesTabbedPane) {
			
			// check for the dependencies tab
			if (addInRoutinesTabbedPane.getSelectedIndex() != 2)
				return;
			
			// update the dependencies tree
			AddInRoutine addInRoutine = addInRoutinesTableModel.getSelectedAddInRoutine();
			// Reloads the tree only when the Dependencies tab (index 2) is shown, so it reflects
			// the current table selection.
			updateDependenciesTree(addInRoutine);
		}

		// check for a view tab change
		if (e.getSource() == viewTabbedPane) {
			
			// check for the folders tab
			if (viewTabbedPane.getSelectedIndex() != 1)
				return;
			
			// commit the current cell in case it was being edited
			addInRoutinesTableModel.endEdit();
		}
		
		// apply object change events to the folders diagram
		if (e instanceof OperationChangeEvent) {
			if (!isNotifyFoldersDiagram())		// part of a selection event
				return;
			OperationChangeEvent changeEvent = (OperationChangeEvent)e;
			if (!(changeEvent.getSource() instanceof NavigatorObject))
				return;
			NavigatorObject no = (NavigatorObject)changeEvent.getSource();
			// Change type 0 adds, 1 removes and 2 updates the object in the diagram; any other
			// value is ignored.
			switch (changeEvent.getChangeType()) {
			case 0:		// added
				getFoldersDiagram().addNavigatorObject(no);
				break;
			case 1:		// deleted
				getFoldersDiagram().removeNavigatorObject(no);
				break;
			case 2:		// changed
				getFoldersDiagram().updateNavigatorObject(no);
				break;
			}
		}
	}

	@Override
	public boolean save() {
		// Reports success without doing anything here.
		return true;
	}

	@Override
	public void enter() {
		// Loads data before super.enter and before the initial table position is set, so the table
		// has rows to select. The reload responder is registered last, and exit removes it again.
		getApplication().setMessageBarMessage("Loading Add-in Routines...");
		getApplication().setCursorWait();
		loadAddInRoutines();
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
		super.enter();
		setTableInitialPos();
		getModule().getMenuManager().addMenuItemResponder(126, this, true);
	}
	
	@Override
	public void endEditing() {
		// Cancels the cell edit, whereas canExit calls endEdit on the table.
		addInRoutinesTable.cancelEdit();
	}
	
	private void loadAddInRoutines() {
		// Reloads the data model, then rebinds every view that depends on it: component lists, the
		// navigator tree and the lock indicator.
		dm.loadAddInRoutines();

		// set the component lists
		addInRoutineControlsPanel.setComponentLists();
		
		// bind the folder diagram to the in-memory tree
		NavigatorTree nTree = dm.getAddInRoutineSet().getNavigatorTree();
		// Sets the tree's ID to the localized label before handing the tree to the diagram and
		// reloading it.
		nTree.setTreeId(getApplication().getLocalName("Add-in Routines"));
		foldersDiagram.setTree(nTree);
		foldersDiagram.reloadTree();
		// The diagram is editable only when canChangeNavigatorTree allows it, which also covers a
		// lock held by another session.
		foldersDiagram.setEditable(canChangeNavigatorTree());

		// the tree may be locked
		if (foldersLockIndicator != null) {
			// Removes any indicator from an earlier load so that repeated reloads do not stack
			// indicators.
			foldersPanel.remove(foldersLockIndicator);
			foldersLockIndicator = null;
		}
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm.getAddInRoutineSet().getNavigatorLock())) {
			// The indicator names the user of the session holding the navigator lock.
			String lockedBy = dm.getAddInRoutineSet().getNavigatorLock().getLockedBySession().getUser().getUserName();
			foldersLockIndicator = new LockedIndicator(lockedBy, getApplication());
			foldersPanel.add(foldersLockIndicator, BorderLayout.NORTH);
		}
	}
	
	public void setTableInitialPos() {
		// Remembers the selected cell, resets the sort and refreshes the table, then restores the
		// cell if it is still a populated row, otherwise selects (0,0). For example, a selection
		// at (7,2) with only 5 populated rows falls back to (0,0).
		int sr = addInRoutinesTable.getSelectedRow();
		int sc = addInRoutinesTable.getSelectedColumn();
		addInRoutinesTable.getBaseTableModel().resetSort();
		addInRoutinesTable.getBaseTableModel().fireTableDataChanged();
		if ((sr >= 0) && (sc >= 0) && (sr < addInRoutinesTableModel.getPopulatedRowCount()))
			addInRoutinesTable.setSelectedCell(sr, sc);
		else
			addInRoutinesTable.setSelectedCell(0, 0);
		addInRoutinesTable.requestFocusInWindow();
	}

	@Override
	public boolean canExit() {
		// Ends any cell edit before the base class decides whether leaving is allowed.
		addInRoutinesTable.endEdit();
		return super.canExit();
	}
	
	@Override
	public void exit() {
		// Clears all detail views and removes the reload responder. It then drops the dirty flag,
		// releases locks and clears the deleted list through unlockAll before the base class exit.
		setAddInRoutine(null);
		getModule().getMenuManager().removeMenuItemResponder(126);
		dm.setAddInRoutinesDirty(false);
		unlockAll();
		super.exit();
	}

	private void unlockAll() {
		getApplication().setMessageBarMessage("Unlocking Add-in Routines...");
		// Releases routine locks and empties the deleted list, with a status message shown while
		// it runs.
		dm.unlockAddInRoutines();
		dm.getAddInRoutineSet().getDeletedAddInRoutines().removeAllElements();
		getApplication().setMessageBarReset();
	}

	@Override
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.ADD_IN_ROUTINE_SMALL);
	}

	@Override
	public String getId() {
		// Returns a fixed, non-localized ID; getDisplayName returns the localized label.
		return "Add-in Routines";
	}

	@Override
	public String getDisplayName() {
		return getApplication().getLocalName("Add-in Routines");
	}
	
	public AddInRoutinesTableModel getAddInRoutinesTableModel() {
		return addInRoutinesTableModel;
	}

	public boolean isNotifyFoldersDiagram() {
		return notifyFoldersDiagram;
	}
	
	public void setNotifyFoldersDiagram(boolean notifyFoldersDiagram) {
		this.notifyFoldersDiagram = notifyFoldersDiagram;
	}
	
	public NavigatorTreeDiagram getFoldersDiagram() {
		return foldersDiagram;
	}

	// NavigatorTreeListener
	
	@Override
	public void navigatorTreeChanged(NavigatorTreeNode node) {

		// mark the model as dirty
		getModule().setIsDirty(true);
		
		// AddInRoutine
		if (!node.isNavigatorObject())
			return;
		// Every tree change marks the module dirty. Folder nodes stop there. A routine node marks
		// its table row dirty only if the routine is not already flagged as changed.
		if (!(node.getNavigatorObject() instanceof AddInRoutine))
			return;
		AddInRoutine calculation = (AddInRoutine)node.getNavigatorObject();
		if (calculation.isChanged())
			return;
		getAddInRoutinesTableModel().setDirty(calculation);
	}

	@Override
	public void navigatorTreeNodeSelected(NavigatorTreeNode node) {
		// Does nothing if the clicked routine is already selected in the table. If the routine has
		// a table row, that row is selected with diagram notification off. A folder node, or a
		// routine missing from the table, deselects instead.
		AddInRoutine tableSelectedAddInRoutine = addInRoutinesTableModel.getSelectedAddInRoutine();
		if (node.isNavigatorObject() && (node.getNavigatorObject() instanceof AddInRoutine)) {
			AddInRoutine addInRoutine = (AddInRoutine)node.getNavigatorObject();
			if (tableSelectedAddInRoutine != null) {	
				if (tableSelectedAddInRoutine.equals(addInRoutine))
					return;					// already selected in the table
			}
			int i = addInRoutinesTableModel.getRowIndex(addInRoutine);
			if (i >= 0) {
				setNotifyFoldersDiagram(false);
				addInRoutinesTableModel.getBaseTable().setSelectedCell(i, 0);
				setNotifyFoldersDiagram(true);
				return;
			}
		}
		if (tableSelectedAddInRoutine == null)		// otherwise it's already unselected
			return;
		setNotifyFoldersDiagram(false);
		// Selecting the row at the populated row count counts as no selection. With 5 routines
		// this selects row 5, which getCurrentAddInRoutine treats as none.
		addInRoutinesTableModel.getBaseTable().setSelectedCell(addInRoutinesTableModel.getPopulatedRowCount(), 0);
		setNotifyFoldersDiagram(true);
	}

	@Override
	public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {
	}

	// NavigatorTreeParent
	
	@Override
	public boolean canChangeNavigatorTree() {
		// Requires permission to create routines and no navigator lock held by another session.
		if (!dm.getAddInRoutineSet().canCreateAddInRoutines())
			return false;
		boolean lockedByAnother = CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), dm.getAddInRoutineSet().getNavigatorLock());
		if (lockedByAnother)
			return false;
		return true;
	}

	@Override
	public ImageIcon getNavigatorObjectIcon() {
		return getApplication().getImageManager().getImageForObject("AddInRoutine", 0);
	}

	@Override
	public String getNameForObject() {
		return getApplication().getLocalName("AddInRoutine");
	}

	private boolean canAppendAddInRoutine() {
		// The append row sits at the populated row count, so an editable column 0 there means a
		// new row can be added.
		int appendRow = addInRoutinesTableModel.getPopulatedRowCount();
		return addInRoutinesTableModel.isCellEditable(appendRow, 0);
	}

	@Override
	public boolean canAddNavigatorObjects() {
		return dm.getAddInRoutineSet().canCreateAddInRoutines() && canAppendAddInRoutine();
	}

	@Override
	public boolean canAddNavigatorObject(String objectId) {
		if (!canAddNavigatorObjects())
			return false;

		// test if the ID is legal and doesn't exist
		AddInRoutine addInRoutine = new AddInRoutine(objectId);
		// Builds a throwaway routine from the ID. A false result from edit rejects the ID.
		// Duplicates are checked by indexOf in both the viewable and non-viewable lists, and the
		// user is told about a duplicate.
		if (!addInRoutine.edit())
			return false;
		if ((dm.getAddInRoutineSet().getAddInRoutines().indexOf(addInRoutine) >= 0) || (dm.getAddInRoutineSet().getNonViewableAddInRoutines().indexOf(addInRoutine) >= 0)) {
			getApplication().Msg("Duplicate AddInRoutine");
			return false;
		}

		return true;
	}

	@Override
	public NavigatorObject addNavigatorObject(String objectId, int nodeId) {
		// Repeats every add check before creating anything, returning null when one fails.
		if (!canAddNavigatorObject(objectId))
			return null;

		// create the AddInRoutine
		AddInRoutine addInRoutine = getAddInRoutinesTableModel().createAddInRoutine();
		// The new routine takes the target folder node's ID and the requested ID, is appended to
		// the set and is marked dirty in the table.
		addInRoutine.setFolderId(nodeId);
		addInRoutine.setAddInRoutineId(objectId);
		dm.getAddInRoutineSet().getAddInRoutines().addElement(addInRoutine);
		getAddInRoutinesTableModel().setDirty(addInRoutine);

		// select it in the table
		int i = dm.getAddInRoutineSet().getAddInRoutines().size() - 1;
		setNotifyFoldersDiagram(false);
		getAddInRoutinesTableModel().getBaseTable().setSelectedCell(i, 0);
		// The detail views are updated explicitly while notification is off, so the diagram that
		// created the routine is not asked to select it.
		rowObjectChanged(addInRoutine);		// this triggers update of the panel components
		setNotifyFoldersDiagram(true);
		
		return addInRoutine;
	}
	
	@Override
	public NavigatorObject getPlaceholderNavigatorObject() {
		return new AddInRoutine("");
	}

	@Override
	public boolean canDeleteNavigatorObject(NavigatorObject no) {
		if (no == null)
			return false;
		// Only a routine that has a table row can be deleted, and the table model has the final
		// say.
		int r = getAddInRoutinesTableModel().getRowIndex(no);
		if (r < 0)
			return false;
		return getAddInRoutinesTableModel().canDeleteRow(r);
	}

	@Override
	public boolean deleteNavigatorObject(NavigatorObject no) {
		if (!canDeleteNavigatorObject(no))
			return false;
		int r = getAddInRoutinesTableModel().getRowIndex(no);
		if (r < 0)
			return false;
		
		// delete the row without notifying the folders diagram
		setNotifyFoldersDiagram(false);
		getAddInRoutinesTableModel().deleteRow(r, false);
		setNotifyFoldersDiagram(true);
		
		return true;
	}
		
	@Override
	public void setNotifyNavigatorTree(boolean state) {
		// Lets the diagram switch the same flag that guards rowObjectChanged and stateChanged.
		setNotifyFoldersDiagram(state);
	}

	@Override
	public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar) {
		// A new execute action is created each time this is called, replacing any earlier one, and
		// only the popup gets it.
		executeAction = new AddInRoutineTreeExecutionAction(getApplication(), dm, getModule());
		popup.add(executeAction);
	}

	@Override
	public void setAdditionalActionStates(NavigatorTreeNode ntn) {
		// Starts disabled and is enabled only for a routine node whose routine is not currently
		// executing.
		executeAction.setEnabled(false);
		if (ntn == null || !ntn.isNavigatorObject())
			return;
		if (!(ntn.getNavigatorObject() instanceof AddInRoutine))
			return;
		AddInRoutine addInRoutine = (AddInRoutine)ntn.getNavigatorObject();
		executeAction.setEnabled(!dm.isAddInRoutineExecuting(addInRoutine));
	}

	@Override
	public boolean askPermissionToModifyNavigator() {
		// Always grants permission to modify the navigator.
		return true;
	}

}
