package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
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
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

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

/**
 * Split view of add-in routines. The top half holds a table and a read-only folder tree as
 * vertical tabs. The bottom half holds the execute and note tabs for the selected routine.
 */
@SuppressWarnings("serial")
public class AddInRoutineOpsPanel extends JPanel implements TableRowChangeResponder,
		NavigatorTreeListener, NavigatorTreeParent 
{
	// global properties associated with this panel
	private Application application;
	private Module module;
	private ModelAdminDataModel dm;
	
	// table and associated model
	private AddInRoutinesTableModel addInRoutinesTableModel;
	private BaseTable AddInRoutinesTable;
	
	// comment on the addInRoutine
	private MenuTextArea note;
	
	// AddInRoutines business method execution
	private JPanel AddInRoutinesDetailsPanel;
	private AddInRoutineExecutePanel AddInRoutineExecutePanel;

	// navigator tree for folders and associated assets
	private JPanel foldersPanel;
	private NavigatorTreeDiagram foldersDiagram;

	// actions created here and pushed to foldersDiagram
	private AddInRoutineTreeExecutionAction executeAction;
			
	public AddInRoutineOpsPanel(Application application, Module module, ModelAdminDataModel dataModel) {
		super(new BorderLayout());
		this.application = application;
		this.dm = dataModel;
		this.module = module;
		initialize();
	}

	public void initialize() {

		// The table panel
		JPanel AddInRoutinesPanel = new JPanel( new BorderLayout() );
		// The table
		addInRoutinesTableModel = new AddInRoutinesTableModel(getApplication(), dm, getModule(), this);
		AddInRoutinesTable = new BaseTable(addInRoutinesTableModel);
		// input limits
		AddInRoutinesTable.setColumnInputLimit(0, 40);
		AddInRoutinesTable.setRowHeight(20);
		AddInRoutinesTable.setHeaderHeight(40);
		// Set the custom HEADER RENDERER APPROPRIATELY
		BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), AddInRoutinesTable, addInRoutinesTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));
		// The header renderer is set on column 4 before column 3 is removed from the view. After
		// the removal, view indexes from 3 onward shift down by one, so these two steps must stay
		// in this order.
		AddInRoutinesTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);
		// remove the fourth column from the view
		AddInRoutinesTable.removeColumn(AddInRoutinesTable.getColumnModel().getColumn(3));
		// assemble the table and add to the panel
		BaseTableAssembly AddInRoutinesAssembly = new BaseTableAssembly(getApplication(), AddInRoutinesTable);
		AddInRoutinesPanel.add(AddInRoutinesAssembly, BorderLayout.WEST);
		AddInRoutinesAssembly.setMenuManager( getModule().getMenuManager() );
		
		// comment area
		note = new MenuTextArea(getModule().getMenuManager());
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont( new Font(Font.SANS_SERIF, Font.PLAIN, 12) );
		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);
		
		// create the various components accordingly
		AddInRoutineExecutePanel = new AddInRoutineExecutePanel(getApplication(), dm, getModule(), addInRoutinesTableModel);
		
		// create tabbed pane of details
		AddInRoutinesDetailsPanel = new JPanel( new BorderLayout() );
		JTabbedPane AddInRoutinesTabbedPane = new JTabbedPane(JTabbedPane.TOP);	
		AddInRoutinesTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		AddInRoutinesTabbedPane.setFont( Application.getStandardFont() );
		AddInRoutinesTabbedPane.add(getApplication().getLocalName("Execute"), AddInRoutineExecutePanel);
		AddInRoutinesTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		AddInRoutinesTabbedPane.setIconAt( 0, getApplication().getImage(UIConstants.PROGRESS_1) );
		AddInRoutinesTabbedPane.setIconAt( 1, getApplication().getImage(UIConstants.NOTE) );
		AddInRoutinesDetailsPanel.add(AddInRoutinesTabbedPane, BorderLayout.WEST);
		
		// NAVIGATOR TREE
		// --------------
		// create the tree panel
		foldersPanel = new JPanel( new BorderLayout() );
		// create tree structure and add to class
		NavigatorTree nt = new NavigatorTree( getApplication().getLocalName("Add-in Routinues") );			
		// This panel is passed as the NavigatorTreeParent. The permission methods below all return
		// false, which keeps the tree read-only.
		foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
		// apply transfer handler to tree
		new NavigatorTreeDNDTransferHandler(foldersDiagram);
		// set the properties accordingly and add the diagram to the panel
		foldersDiagram.setEditable(false);
		foldersDiagram.setShowPopupAlways(true);
		foldersDiagram.addNavigatorTreeListener(this);
		// executeAction only exists once buildAdditionalActions has run. If that has not happened
		// by now, no diagram is pushed to it here.
		if( executeAction != null ) executeAction.setFoldersDiagram(foldersDiagram);
		JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
		treeScrollPane.getViewport().setPreferredSize( new Dimension(400, 200) );
		treeScrollPane.getViewport().setMaximumSize( new Dimension(400, 1000) );
		treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
		foldersPanel.add(treeScrollPane, BorderLayout.CENTER);
		foldersPanel.setBorder( BorderFactory.createLineBorder(Color.gray) );
	
		// ------------------------------------------------------------------------------------------------

		// Now save state and temporarily override the tab gap and insets for the vertical tabs
		Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
		Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
		UIManager.put("TabbedPane.textIconGap", new Integer(0));
		UIManager.put("TabbedPane.tabInsets", new Insets(1,1,1,1));
		// Now create the main table and tree view JTabbedPane
		JTabbedPane viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
		// restore the saved values
		UIManager.put("TabbedPane.textIconGap", textGap);
		UIManager.put("TabbedPane.tabInsets", tabInsets);
		// Add the elements
		viewTabbedPane.add(AddInRoutinesPanel);
		viewTabbedPane.add(foldersPanel);
		// Set font and foreground to ensure consistency
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		viewTabbedPane.setFont(font);
		viewTabbedPane.setForeground(Color.black);
		// Set overall text styles consistent also
		VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"), 4);
		VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"), 4);
		// The tabs have no title text; VTextIcon draws the label rotated so it fits the
		// RIGHT-placed tabs.
		viewTabbedPane.setIconAt(0, definitionsIcon);
		viewTabbedPane.setIconAt(1, foldersIcon);
		// Now create the table view JSplitPane
		JPanel tpPanel = new JPanel( new BorderLayout() );
		tpPanel.add(viewTabbedPane, BorderLayout.WEST);
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, AddInRoutinesDetailsPanel);
		// Extra height is shared equally between the table view and the details panel.
		splitter.setResizeWeight(0.5);
		add(splitter, BorderLayout.CENTER);

		// update the details panel and move on
		rowObjectChanged(null);
	}
	
	// called upon entry
	public void enter() {
		setTableInitialPos();
	}
	
	// called by enter() to set the initial table position
	public void setTableInitialPos() {
		// get the selected row on entry
		int sr = AddInRoutinesTable.getSelectedRow();
		int sc = AddInRoutinesTable.getSelectedColumn();
		// reset the sort and refresh the table
		AddInRoutinesTable.getBaseTableModel().resetSort();
		AddInRoutinesTable.getBaseTableModel().fireTableDataChanged();
		// if these are valid then select
		if( sr >= 0 && sc >= 0 && sr < addInRoutinesTableModel.getPopulatedRowCount() )
			AddInRoutinesTable.setSelectedCell(sr, sc);
		else // otherwise set to the first row
			AddInRoutinesTable.setSelectedCell(0, 0);
		// and set focus on the table
		AddInRoutinesTable.requestFocusInWindow();
		// set the folders navigator tree
		NavigatorTree nTree = dm.getAddInRoutineSet().getNavigatorTree();
		// The tree is fetched from the data model each time the panel is entered, so the folders
		// reflect the current routine set. canChangeNavigatorTree always returns false, so the
		// tree is never editable.
		nTree.setTreeId( getApplication().getLocalName("Add-in Routinues") );
		foldersDiagram.setTree(nTree);
		foldersDiagram.reloadTree();
		foldersDiagram.setEditable( canChangeNavigatorTree() );
	}

	public void rowObjectChanged(Object o) {

		// first determine if the object is a addInRoutine in which case set the title accordingly
		AddInRoutine addInRoutine = null;
		// Any non-routine object, including null, is treated as no selection.
		if( o != null && o instanceof AddInRoutine )
			addInRoutine = (AddInRoutine) o;
		// now set the title based on the addInRoutine
		String title;
		// if no addInRoutine is selected then set the plain title
		if( addInRoutine == null ) {
			title = getApplication().getLocalName("Add-in Routine");
		} else {
			title = getApplication().getLocalName("Add-in Routine") + " " + addInRoutine.getAddInRoutineId();
		}		
		TitledBorder border = new TitledBorder( BorderFactory.createLineBorder(Color.lightGray, 1), title );
		border.setTitleFont( new Font(Font.SANS_SERIF, Font.PLAIN, 11) );
		border.setTitleColor( Color.blue );
		AddInRoutinesDetailsPanel.setBorder(border);
		
		// set the components as required and update components
		note.setText( addInRoutine == null?  null: addInRoutine.getComment() );
		// allocate the addInRoutine to the sub-child object
		AddInRoutineExecutePanel.setAddInRoutine(addInRoutine);
		
		// reflect the selection in the folders tree
		if( foldersDiagram != null ) {
			// This is also called with null, so the tree selection follows the table even when no
			// routine is selected.
			foldersDiagram.setNavigatorObjectSelected( addInRoutine );
		}
		
	}

	// get the associated data model
	public AddInRoutinesTableModel getAddInRoutinesTableModel() {
		return addInRoutinesTableModel;
	}

	// get the associated application object
	public Application getApplication() {
		return application;
	}
	
	// get the associated module object
	public Module getModule() {
		return module;
	}

	public void navigatorTreeChanged(NavigatorTreeNode node) {
	}
	// ensure that the selected node is found in the model's table and selected
	public void navigatorTreeNodeSelected(NavigatorTreeNode node) {
		// locate the row index of the addInRoutine (if associated)
		AddInRoutine tableSelectedAddInRoutine = addInRoutinesTableModel.getSelectedAddInRoutine();
		// A node that is not a routine, or a routine not found in the table, falls through to the
		// blank-row selection below.
		if( node.isNavigatorObject() && node.getNavigatorObject() instanceof AddInRoutine ) {
			// get the addInRoutine
			AddInRoutine addInRoutine = (AddInRoutine) node.getNavigatorObject();
			// definitely do nothing if the selected addInRoutine equals this
			if( tableSelectedAddInRoutine != null && tableSelectedAddInRoutine.equals(addInRoutine) )
				return;
			// otherwise locate addInRoutine row and SET SELECTED CELL
			int i = addInRoutinesTableModel.getRowIndex(addInRoutine);
			// A negative index means the routine is not in the current table rows.
			if( i >= 0 ) {
				addInRoutinesTableModel.getBaseTable().setSelectedCell(i, 0);
				return;
			}
		}
		// here we know that the node is not an addInRoutine and/or is not found
		// in the currently selected table view, so we set a blank row
		// select only if not already selected
		if( tableSelectedAddInRoutine == null ) return;
		// The row just after the populated rows is the blank row. For example, with 5 populated
		// rows, row 5 is selected and the table selection becomes empty.
		addInRoutinesTableModel.getBaseTable().setSelectedCell( addInRoutinesTableModel.getPopulatedRowCount(), 0);
	}
	public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {
	}
	
	// notification state is not used
	public void setNotifyNavigatorTree(boolean state) {
	}	

	// never change the addInRoutines tree
	public boolean canChangeNavigatorTree() {
		return false;
	}

	// addInRoutine icon...
	public ImageIcon getNavigatorObjectIcon() {
		return getApplication().getImageManager().getImageForObject("AddInRoutine", 0);
	}

	// map the addInRoutine name
	public String getNameForObject() {
		return getApplication().getLocalName( "AddInRoutine" );
	}

	// default behaviour nothing can be dropped on the tree
	public boolean canAddNavigatorObjects() {
		return false;
	}	

	public boolean canAddNavigatorObject(String objectId) {
		return false;
	}

	// nothing is ever added to the tree
	public NavigatorObject addNavigatorObject(String addInRoutineId, int position) {
		return null;
	}
	
	// placeholder navigator object
	public NavigatorObject getPlaceholderNavigatorObject() {
		return new AddInRoutine("");
	}

	// this method can never delete
	public boolean canDeleteNavigatorObject(NavigatorObject no) {
		return false;
	}
	
	// deletion is never performed
	public boolean deleteNavigatorObject(NavigatorObject no) {
		return false;
	}

	// permission to modify the set is always true
	public boolean askPermissionToModifyNavigator() {
		return true;
	}

	// appending an addInRoutine is never allowed
	private boolean canAppendAddInRoutine() {
		return false;
	}

	// View method interface...
	public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar) {
		// A new action is created on each call and replaces executeAction;
		// setAdditionalActionStates then works on the latest one.
		executeAction = new AddInRoutineTreeExecutionAction(getApplication(), dm, getModule());
		popup.add(executeAction);
	}
	public void setAdditionalActionStates(NavigatorTreeNode ntn) {
        // turn on/off the additional action
		executeAction.setEnabled(false);
		if( ntn == null || !ntn.isNavigatorObject() ) return;
		if( !(ntn.getNavigatorObject() instanceof AddInRoutine) ) return;
		AddInRoutine addInRoutine = (AddInRoutine) ntn.getNavigatorObject();
		// The action is enabled only when the chosen routine is not already running, which mirrors
		// the Execute button in AddInRoutineExecutePanel.
		executeAction.setEnabled( !dm.isAddInRoutineExecuting(addInRoutine) );
	}
	
}
