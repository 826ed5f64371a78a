/*
 * Builds the allocations operations screen: a table of allocations and a read-only folder tree of
 * the same allocations, stacked in a right-hand tabbed pane above a details area with Execute and
 * Note tabs. The table model is given this panel as its row-change responder, and rowObjectChanged
 * then retitles the details border, shows the allocation's comment, passes the allocation to the
 * execute panel and selects it in the tree. Selecting a tree node works the other way, through
 * navigatorTreeNodeSelected, which moves the table cursor. initialize gives the diagram a fresh
 * tree holding only a name; the allocation set's own tree is loaded by setTableInitialPos, which
 * enter calls. The tree refuses every edit, add and delete, and its popup offers an execute
 * action.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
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
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class AllocationOpsPanel extends JPanel implements TableRowChangeResponder, NavigatorTreeListener, NavigatorTreeParent
	{

	private Application application;
	private Module module;
	private ModelAdminDataModel dm;
	/**
	 * Feeds the table and is handed this panel as its row-change responder.
	 */
	private AllocationsTableModel allocationsTableModel;
	private BaseTable allocationsTable;
	private MenuTextArea note;
	private JPanel allocationsDetailsPanel;

	/**
	 * Execute tab; shares the table model and is given each selected allocation by
	 * rowObjectChanged.
	 */
	private AllocationExecutePanel allocationExecutePanel;
	
	private JPanel foldersPanel;
	/**
	 * Folder view of the allocations; its tree is replaced from the data model on each
	 * setTableInitialPos.
	 */
	private NavigatorTreeDiagram foldersDiagram;
	/**
	 * Set only by buildAdditionalActions, so it stays null until the diagram asks for extra
	 * actions.
	 */
	private AllocationTreeExecutionAction executeAction;

 	/**
 	 * The collaborators are stored before initialize, because initialize reads them through the
 	 * getters while building every component.
 	 */
 	public AllocationOpsPanel(Application application, Module module, ModelAdminDataModel dm)
		{
		super(new BorderLayout());
		this.application = application;
		this.dm = dm;
		this.module = module;
		initialize();
		}

	public void initialize()
		{
		// create table
		JPanel allocationsPanel = new JPanel(new BorderLayout());
		// Passing this makes the panel the table's row-change responder.
		allocationsTableModel = new AllocationsTableModel(getApplication(), dm, getModule(), this);
		allocationsTable = new BaseTable(allocationsTableModel);
		// Caps input in column 0 at 40 characters.
		allocationsTable.setColumnInputLimit(0, 40);
		
		allocationsTable.setRowHeight(20);

		allocationsTable.setHeaderHeight(40);

		allocationsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), allocationsTable, allocationsTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));
		// The header renderer is set on column 4 before column 3 is removed from the view; after
		// the removal the same column sits at view index 3, so swapping these steps would target
		// the wrong column.
		allocationsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);


		//Remove Columns from the View
		allocationsTable.removeColumn(allocationsTable.getColumnModel().getColumn(3));

		// Create assembly with menu and table
		BaseTableAssembly AllocationsAssembly = new BaseTableAssembly(getApplication(), allocationsTable);
		
		allocationsPanel.add(AllocationsAssembly, BorderLayout.WEST);
		AllocationsAssembly.setMenuManager(getModule().getMenuManager());

		note = new MenuTextArea(getModule().getMenuManager());
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// Read-only note in a fixed 527 by 100 scroller; rowObjectChanged fills it with the
		// selected allocation's comment.
		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);

		allocationExecutePanel = new AllocationExecutePanel(getApplication(), dm, getModule(), allocationsTableModel);
		
		allocationsDetailsPanel = new JPanel(new BorderLayout());
		
		JTabbedPane allocationsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		allocationsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		allocationsTabbedPane.setFont(Application.getStandardFont());
		allocationsTabbedPane.add(getApplication().getLocalName("Execute"), allocationExecutePanel);
		allocationsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		// Tab icons are set by index in add order: 0 is Execute, 1 is Note.
		allocationsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.PROGRESS_1));
		allocationsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
		allocationsDetailsPanel.add(allocationsTabbedPane, BorderLayout.WEST);
		
		// create navigator trees
		
		foldersPanel = new JPanel(new BorderLayout());

		// A fresh tree holding only a name; setTableInitialPos later swaps in the allocation set's
		// tree.
		NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Allocations"));
		
		foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
		new NavigatorTreeDNDTransferHandler(foldersDiagram);

		// Starts read-only; setTableInitialPos reapplies editability from canChangeNavigatorTree,
		// which returns false.
		foldersDiagram.setEditable(false);
		foldersDiagram.setShowPopupAlways(true);
		// Registers this panel so node selections reach navigatorTreeNodeSelected.
		foldersDiagram.addNavigatorTreeListener(this);
		// Only an action already built by buildAdditionalActions can be handed the diagram here.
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

		// create tabbed pane and separator panel
		Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
		Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
		// The defaults are swapped only while the right-side tabbed pane is constructed, since its
		// UI reads them then; restoring them right after keeps other tabbed panes on the normal
		// gap and insets.
		UIManager.put("TabbedPane.textIconGap", new Integer(0));
		UIManager.put("TabbedPane.tabInsets", new Insets(1,1,1,1));
		JTabbedPane viewTabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
		UIManager.put("TabbedPane.textIconGap", textGap);
		UIManager.put("TabbedPane.tabInsets", tabInsets);


		// Tabs are added without titles; the text icons below carry the List and Folders labels,
		// indexed 0 and 1 in add order.
		viewTabbedPane.add(allocationsPanel);
		viewTabbedPane.add(foldersPanel);
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		viewTabbedPane.setFont(font);
		viewTabbedPane.setForeground(Color.black);
		VTextIcon definitionsIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("List"), 4);
		VTextIcon foldersIcon = new VTextIcon(viewTabbedPane, getApplication().getLocalName("Folders"), 4);
		viewTabbedPane.setIconAt(0, definitionsIcon);
		viewTabbedPane.setIconAt(1,  foldersIcon);

		// add all panel assemblies
		JPanel tpPanel = new JPanel(new BorderLayout());
		tpPanel.add(viewTabbedPane, BorderLayout.WEST);


		// Extra height is shared equally between the list and tree above and the details below.
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, allocationsDetailsPanel);
		splitter.setResizeWeight(0.5);
		add(splitter, BorderLayout.CENTER);

		// Puts the details area into its empty state: plain title, no note, no allocation on the
		// execute panel.
		rowObjectChanged(null);

		}

	public void enter()
		{
		setTableInitialPos();
		}

	/**
	 * The current cell is read first because resetting the sort and firing a data change can move
	 * or clear the selection; for example, a saved cell at row 5 with only 3 populated rows falls
	 * back to cell (0, 0).
	 */
	public void setTableInitialPos()
		{
		// set table cursor to saved cell location
		int sr = allocationsTable.getSelectedRow();
		int sc = allocationsTable.getSelectedColumn();
		allocationsTable.getBaseTableModel().resetSort();
		allocationsTable.getBaseTableModel().fireTableDataChanged();
		// keep the saved cell if it is still in row range, else go to the first cell
		if ((sr >= 0) && (sc >= 0)
			&& (sr < allocationsTableModel.getPopulatedRowCount()) )
			allocationsTable.setSelectedCell(sr, sc);
		else
			allocationsTable.setSelectedCell(0, 0);
		
		allocationsTable.requestFocusInWindow();
		
		// The tree is taken from the allocation set on every call, so the folders follow the
		// current data model, and it gets the localized title as its id before display.
		NavigatorTree nTree = dm.getAllocationSet().getNavigatorTree();
		nTree.setTreeId(getApplication().getLocalName("Allocations"));
		foldersDiagram.setTree(nTree);
		foldersDiagram.reloadTree(); // reload diagram from db data model
		// canChangeNavigatorTree returns false, so the diagram stays read-only.
		foldersDiagram.setEditable(canChangeNavigatorTree());
		   
		}

	/**
	 * Anything that is not an Allocation, null included, counts as no selection and leaves the
	 * details empty.
	 */
	public void rowObjectChanged(Object o)
		{
		Allocation allocation = null;
		if ((o != null) && (o instanceof Allocation))
			allocation = (Allocation)o;

		String title;

		if (allocation == null)
			title = getApplication().getLocalName("Allocation");
		else
			title = getApplication().getLocalName("Allocation") + " " + allocation.getAllocationId();

		// A new border is built on each call, titled with the localized word plus the allocation
		// id when there is one.
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);
		allocationsDetailsPanel.setBorder(border);

		note.setText(allocation==null ? null : allocation.getComment());
		allocationExecutePanel.setAllocation(allocation);
		
		// Guards calls made before initialize has created the diagram.
		if (foldersDiagram != null)
			foldersDiagram.setNavigatorObjectSelected(allocation);
		
		
		}


 	public AllocationsTableModel getAllocationsTableModel()
		{
		return allocationsTableModel;
		}

	public Application getApplication()
		{
		return application;
		}
	public Module getModule()
		{
		return module;
		}

	public void navigatorTreeChanged(NavigatorTreeNode node)
		{
		
		}

	/** 
	 * The selected navigator tree node in the navigator tree diagram has changed
	 */
	public void navigatorTreeNodeSelected(NavigatorTreeNode node)
		{
		// The table's current allocation is read before anything changes. It decides both the
		// early return for an allocation that is already selected and whether a node that matches
		// no row moves the table at all.
		Allocation tableSelectedAllocation = allocationsTableModel.getSelectedAllocation();

		// Select corresponding table row; if the allocation is already selected (e.g. the user clicked the table row), just return
		if (node.isNavigatorObject() && node.getNavigatorObject() instanceof Allocation)
			{
			Allocation allocation = (Allocation)node.getNavigatorObject();
			if (tableSelectedAllocation != null && tableSelectedAllocation.equals(allocation))
				return;
			// A negative index means the allocation has no table row, and the code then falls
			// through to the empty-row case.
			int i = allocationsTableModel.getRowIndex(allocation);
			if (i >= 0)
				{
				allocationsTableModel.getBaseTable().setSelectedCell(i, 0);
				return;
				}
			}

		// With no allocation selected in the table the cursor is left alone; otherwise, for
		// example with 3 populated rows, a folder node moves the cursor to row 3.
		if (tableSelectedAllocation == null)
			return;
		// Nothing found, select the empty row after the last populated one
		allocationsTableModel.getBaseTable().setSelectedCell(allocationsTableModel.getPopulatedRowCount(), 0);
		}

	public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button)
		{
		}

	/**
	 * Always false, which setTableInitialPos uses to keep the diagram read-only.
	 */
	public boolean canChangeNavigatorTree()
		{
		return false;
		}

	public ImageIcon getNavigatorObjectIcon()
		{
		// Icon for allocation nodes, looked up by the object type name.
		return getApplication().getImageManager().getImageForObject("Allocation", 0);
		}

	public String getNameForObject()
		{
		return getApplication().getLocalName("Allocation");
		}

	private boolean canAppendAllocation()
		{
		return false;
		}

 	/**
 	 * This and the add and delete hooks below refuse every change, so the tree can only be browsed
 	 * and its popup actions run.
 	 */
 	public boolean canAddNavigatorObjects()
		{
		return false;
		}

 	public boolean canAddNavigatorObject(String objectId)
		{
		return false;
		}

	public NavigatorObject addNavigatorObject(String objectId, int nodeId)
		{
		return null;
		}

 	public NavigatorObject getPlaceholderNavigatorObject()
		{
		return new Allocation("");
		}

	public boolean canDeleteNavigatorObject(NavigatorObject no)
		{
		return false;
		}

	public boolean deleteNavigatorObject(NavigatorObject no)
		{
		return false;
		}


	/**
	 * Each call builds a new execute action and replaces the field; only the popup receives it.
	 */
	public void buildAdditionalActions(JPopupMenu popup, JToolBar toolbar)
		{
		executeAction = new AllocationTreeExecutionAction(getApplication(), dm, module); 
		popup.add(executeAction);
		}

	public void setAdditionalActionStates(NavigatorTreeNode ntn)
		{
		// Enabled whenever any node is selected, folder or allocation; relies on
		// buildAdditionalActions having set executeAction first.
		executeAction.setEnabled(ntn != null); 
		}
	
	
	public boolean askPermissionToModifyNavigator()
		{
		return true;
		}

	public void setNotifyNavigatorTree(boolean state)
		{
		}


	}
