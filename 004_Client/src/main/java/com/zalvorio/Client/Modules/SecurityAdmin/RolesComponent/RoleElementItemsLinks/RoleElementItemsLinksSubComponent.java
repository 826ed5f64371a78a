/*
 * A Swing sub-panel for editing which roles reach which element items, one element at a time.
 * Picking an element in the combo loads that element's items and security data once per visit,
 * rebuilds the role tree and reloads the tree table from it. Any change in the tree table model
 * resets the element on the allocated and unallocated tables, and selecting rows in the allocated
 * table expands the matching role nodes and selects the matching item nodes in the tree table.
 * `enter` loads the data and then selects the first element, `exit` drops pending deletes and the
 * per-element load record, and `save` writes only when the panel is dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminModule;
import com.zalvorio.Client.Modules.SecurityAdmin.SecuritySubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RoleElementItemsLinksSubComponent extends SecuritySubComponentBase implements TreeModelListener, ListSelectionListener {    
	private SecurityAdminDataModel dm;
	private Element currentElement;
	private SearchableComboBox elementCombo;
	private RoleElementItemTree tree;
	private RoleElementItemsTreeTableModel treeTableModel;
	/**
	 * Elements whose items and security have already been loaded during this visit; it is cleared
	 * in exit, so the next visit loads them again.
	 */
	private Vector <Element> securityDataTracker;
	/**
	 * Built with the flag true, against false for the unallocated model; both are given the
	 * current element whenever the tree table model changes.
	 */
	private AllocationInfoTableModel allocatedTableModel;
	private AllocationInfoTableModel unAllocatedTableModel;
	
	public RoleElementItemsLinksSubComponent(Application application, SecurityAdminModule module, SecurityAdminDataModel dm){
		super (application, module);		
		this.dm = dm;
		securityDataTracker = new Vector<Element>();		
		initialize();
	}

	public void initialize (){		
		// Starts empty and is filled in setInitialPos on each enter; its action events go to
		// actionPerformed below.
		elementCombo = ComponentFactory.createFixedSizeComboBox(200,20, new Vector());
		elementCombo.addActionListener(this);
		
		JPanel elementPanel = new JPanel();
		elementPanel.setLayout(new BoxLayout(elementPanel, BoxLayout.X_AXIS));		
		elementPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Element"), 60, 20, SwingConstants.RIGHT, false));
		elementPanel.add(ComponentFactory.createRA(2,2));
		elementPanel.add(elementCombo);
		
		tree = new RoleElementItemTree(getApplication(), dm, this);
		treeTableModel = new RoleElementItemsTreeTableModel(getApplication(), tree, dm, getModule());
		// Registering here makes every tree model change refresh the two allocation tables through
		// updateAllocationInfo.
		treeTableModel.addTreeModelListener(this);
		final RoleElementItemsTreeTable treeTable = new RoleElementItemsTreeTable(getApplication(), treeTableModel);
		
		// MyTransferHandler reports MOVE as the only source action for the drag.
		treeTable.setTransferHandler(new MyTransferHandler());
		treeTable.setDragEnabled(true);
		
		final JPanel treeTablePanel = new JPanel(new BorderLayout());
		treeTablePanel.add(treeTable.getToolBar(), BorderLayout.WEST);
		treeTablePanel.add(ComponentFactory.createLeftPanel(new JScrollPane(treeTable)), BorderLayout.CENTER);
		
		allocatedTableModel = new AllocationInfoTableModel(getApplication(), dm, true);
		final BaseTable allocatedTable = new BaseTable(allocatedTableModel);
		
		allocatedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);		
		allocatedTable.setIntercellSpacing(new java.awt.Dimension(0, 0));		
		allocatedTable.setRowSelectionAllowed(true);
		allocatedTable.setColumnSelectionAllowed(false);
		allocatedTable.setFillsViewportHeight(true);
		allocatedTable.setTransferHandler(new MyTransferHandler());
		allocatedTable.setDragEnabled(true);
		// Only the allocated table's selection drives the tree table; the unallocated table gets
		// no selection listener.
		allocatedTable.getSelectionModel().addListSelectionListener(this);	
		allocatedTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
		allocatedTable.setShowGrid(false);
		
		final JPanel allocatedPanel = new JPanel(new BorderLayout());	
		allocatedPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Allocated To Role")));
		allocatedPanel.add(new JScrollPane(allocatedTable), BorderLayout.WEST);
		
		unAllocatedTableModel = new AllocationInfoTableModel(getApplication(), dm, false);
		final BaseTable unAllocatedTable = new BaseTable(unAllocatedTableModel);
		
		unAllocatedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);		
		unAllocatedTable.setIntercellSpacing(new java.awt.Dimension(0, 0));		
		unAllocatedTable.setRowSelectionAllowed(true);
		unAllocatedTable.setColumnSelectionAllowed(false);
		unAllocatedTable.setFillsViewportHeight(true);
		unAllocatedTable.setTransferHandler(new MyTransferHandler());
		unAllocatedTable.setDragEnabled(true);
		unAllocatedTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
		unAllocatedTable.setShowGrid(false);
		
		final JPanel unAllocatedPanel = new JPanel(new BorderLayout());	
		unAllocatedPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Unallocated To Role")));
		unAllocatedPanel.add(new JScrollPane(unAllocatedTable), BorderLayout.WEST);
		
		final JPanel allocationInfoPanel = new JPanel();
		allocationInfoPanel.setLayout(new BoxLayout(allocationInfoPanel, BoxLayout.X_AXIS));		
		allocationInfoPanel.add(allocatedPanel);
		allocationInfoPanel.add(ComponentFactory.createRA(2,2));
		allocationInfoPanel.add(unAllocatedPanel);
	
		// The JVM-local object MIME type means dragged objects are passed by reference within this
		// JVM rather than serialized.
		DataFlavor dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "ElementItem");
		new TreeDNDTransferHandler(dm, treeTableModel, allocatedTableModel, unAllocatedTableModel, dataFlavor);
			
		final JPanel topPanel = new JPanel(new BorderLayout(2, 2));	
		topPanel.add(ComponentFactory.createLeftPanel(elementPanel), BorderLayout.NORTH);
		topPanel.add(treeTablePanel, BorderLayout.WEST);
		final JPanel bottomPanel = new JPanel(new BorderLayout());	
		bottomPanel.add(allocationInfoPanel, BorderLayout.WEST);
		
		final JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, bottomPanel);		
		// A weight of 0.5 shares extra height equally between the tree area and the allocation
		// tables.
		splitter.setResizeWeight(0.5);
		
		add(splitter, BorderLayout.CENTER);
	}
		
	private void setInitialPos(){
		elementCombo.setVector(dm.getRoleElementItemSet().getElements());
		// Selecting index 0 fires the combo action, which loads and shows the first element; it is
		// skipped when the element list is empty.
		if (elementCombo.getItemCount() > 0){
			elementCombo.setSelectedIndex(0);
		}
	}
	
	@Override
	public void enter(){
		// The load must come before setInitialPos, which fills the combo from the loaded role
		// element item set.
		dm.loadRoleElementItems();
		super.enter();
		setInitialPos();
	}
	
	@Override
	public void exit(){		
		// Discarding queued deletes drops unsaved removals, and clearing the tracker forces each
		// element to be reloaded on the next visit.
		dm.getRoleElementItemSet().getRoleElementItemDeletes().clear();
		securityDataTracker.clear();
		super.exit();		
	}
	
	@Override
	public boolean save(){
		// A clean panel reports success without calling the data model.
		if (!isDirty()){
			return true;
		}
		
		boolean ret = dm.saveRoleElementItemsComponent();
		
		if (ret){
			setDirty(false);
		}
		
		// The data model result is returned; on failure the dirty flag also stays set.
		return ret;
	}

	@Override
	public String getDisplayName(){
		return (getApplication().getLocalName("Role / Element Items Links"));
	}
	
	@Override
	public String getId(){
		return("Role / Element Items Links");
	}
	
	@Override
	public ImageIcon getImageIcon(){
		return(getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL));
	}
	
	@Override
	public void menuSelected(ActionEvent e, int actionId){
        // a menu item on the menu bar got selected
    }
	
	@Override
	public void endEditing(){
	}
	
	public void setDirty(boolean state){
		// Setting true also flags the data model as updated; setting false clears only the local
		// flag and leaves the data model flag as it was.
		super.setIsDirty(state);
		if (state){
			dm.setRoleElementItemsUpdated(true);
		}
	}
	
	private boolean isSecurityDataRetrieved(Element element){
		// A null element counts as already loaded, so nothing is fetched for it.
		if (element == null){
			return true;
		}
		
		return securityDataTracker.contains(element);
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == elementCombo){
			currentElement = (Element)(elementCombo.getSelectedItem());
			// Example: selecting A loads it and the tracker holds [A]; selecting B gives [A, B];
			// selecting A again skips both loads and only rebuilds the tree.
			if (isSecurityDataRetrieved(currentElement) == false){
				dm.loadElementItems(currentElement);
				dm.loadElementItemSecurityByElement(currentElement, false);
				securityDataTracker.add(currentElement);
			}
			// The tree is rebuilt first because the tree table model is reloaded from that tree's
			// root, and the first level can only be opened after that reload.
			tree.updateTree();
			treeTableModel.reload((TreeNode)tree.getModel().getRoot());
			treeTableModel.getTable().openFirstLevel();
			treeTableModel.getTable().tableChanged(new TableModelEvent(treeTableModel.getTable().getModel(), 0, 1));
			treeTableModel.getTable().repaint();
		}
		else{
			super.actionPerformed(e);
		}
	}

	public Element getCurrentElement() {
		return currentElement;
	}

	public void setCurrentElement(Element currentElement) {
		this.currentElement = currentElement;
	}	
	
	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		updateAllocationInfo();
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		updateAllocationInfo();
	}
	
	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		updateAllocationInfo();
	}
	
	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		updateAllocationInfo();
	}
	
	private void updateAllocationInfo(){
		// Both tables are told the same current element, which may be null before any selection.
		allocatedTableModel.setElement(currentElement);
		unAllocatedTableModel.setElement(currentElement);		
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {		
		// Only the allocated table's selection is handled, and events with getValueIsAdjusting set
		// are ignored, so one drag selection acts once.
		if (e.getSource().equals(allocatedTableModel.getBaseTable().getSelectionModel())){
			if (e.getValueIsAdjusting()){
				return;
			}
			
			// The old tree selection is cleared so that afterwards only nodes for the chosen items
			// are selected.
			treeTableModel.getTable().clearSelection();			
			Vector <ElementItem> selectedItems = new Vector<ElementItem>();
			
			for(int i : allocatedTableModel.getBaseTable().getSelectedRows()){
				selectedItems.add(allocatedTableModel.getElementItem(i));
			}
			
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)(treeTableModel.getRoot());
			final Vector <RoleElementItemTreeNode> allRelatedNodes = new Vector<RoleElementItemTreeNode>();
			
			// Each child of the root is taken as a role node and searched for child nodes of the
			// selected items.
			for (int i=0; i < root.getChildCount(); i++){
				RoleElementItemTreeNode roleTreeNode = (RoleElementItemTreeNode)(root.getChildAt(i));
				Vector <RoleElementItemTreeNode> relatedNodes = new Vector<RoleElementItemTreeNode>();
				for(ElementItem ei : selectedItems){
					RoleElementItemTreeNode eiNode = roleTreeNode.getChildNode(ei);
					if (eiNode != null){
						relatedNodes.add(eiNode);
					}
				}
				
				if (relatedNodes.size() > 0){
					// The role row is expanded so its item rows exist; otherwise getRowForPath
					// would find no row for them.
					int row = treeTableModel.getTable().getRowForPath(new TreePath(roleTreeNode.getPath()));
					treeTableModel.getTable().expandRow(row);	
					allRelatedNodes.addAll(relatedNodes);
				}
			}
			
			// With no match the tree selection stays cleared and nothing is scrolled.
			if (allRelatedNodes.size() == 0){
				return;
			}
			
			// select the related nodes once the expanded rows are laid out
			SwingUtilities.invokeLater(new Runnable() {								
				  @Override
				  public void run() {
					  for (RoleElementItemTreeNode treeNode : allRelatedNodes){
						  int index = treeTableModel.getTable().getRowForPath(new TreePath(treeNode.getPath())); 
						  treeTableModel.getTable().getSelectionModel().addSelectionInterval(index, index);
					  }
					  
					  // The view scrolls to the first matched node, in role order and then in the
					  // order of the selected rows.
					  treeTableModel.getTable().scrollPathToVisible(new TreePath(allRelatedNodes.get(0).getPath()));
				  }
			 });			
		}		
	}
	
	/**
	 * Only getSourceActions is overridden, so the tables start drags as moves and otherwise keep
	 * the default TransferHandler behaviour.
	 */
	private class MyTransferHandler extends TransferHandler{
		public int getSourceActions(JComponent c){ 
			return MOVE; 
		}
	}
}
