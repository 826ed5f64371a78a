/*
 * Shows a three-column table of the trees related to one element. Each row is one tree from that
 * element's tree relationships, with an icon, the tree, and the node that the current item holds
 * in that tree. The element is read once at construction. setElementItem swaps the item on show
 * and enables or disables the table. Column 2 is edited through per-row dialog editors, built in
 * the same tree order that getValueAt reads. setValueAt replaces the item's node for a tree and
 * marks the item, the module and the data model dirty. Rows cannot be inserted, deleted, appended
 * or sorted.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeNodeDisplay;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.MultiSegmentCellRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorEditorPanel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ItemTreeRelationshipsTableModel extends BaseTableModel {

	// Private Member data
	private ModelAdminDataModel dm;
	private Module module;
	private ElementItemsSubComponent elementItemsSubComponent;
	private ImageIcon treeImage;
	private Element element;
	private User sessionUser;
	
	// Currently displayed ElementItem
	private ElementItem elementItem = null;
	
	/**
	 * The element comes from dm only here, so this model keeps showing that element's trees even
	 * if dm later returns another. The session user is kept so setDirty can stamp each edit with
	 * who made it.
	 */
	public ItemTreeRelationshipsTableModel(Application application, ModelAdminDataModel dm, Module module, ElementItemsSubComponent elementItemsSubComponent) {
		
		super(application);
		
		this.dm = dm;
		this.module = module;
		this.elementItemsSubComponent = elementItemsSubComponent;
		this.treeImage = application.getImage(UIConstants.ELEMENT_SMALL);
		this.sessionUser = getApplication().getSessionManager().getSession().getUser();
		this.element = dm.getElementForItems();
	}
	
	public Class getColumnClass(int col) {
	    
	    if (col == 0)
	        return ImageIcon.class;
	    else return super.getColumnClass(col);
	}	
	
	public TableCellEditor getColumnEditor(int col) {
	    
	    switch (col) {
	        
	        // Builds one DialogCellEditor per tree, keyed by row index, so row n edits with a node
	        // selector for the nth tree. This matches the order getValueAt uses, so the two must
	        // read the tree relationships in the same order.
	        case 2:
	        	// Create a new table Cell Editor that has panels keyed by row to ensure
	        	// editors are created correctly, correctly enabled / displayed etc.
	            VariableRowEditor ve = new VariableRowEditor(getBaseTable());
	            TreeNodeSelectorEditorPanel ep;
	            Vector<Tree> trees = getElement().getTreeRelationships();
	            int row = 0;
	            for (Tree t  : trees) {
	            	ep = new TreeNodeSelectorEditorPanel(getApplication(), t);
	            	ve.setEditorAt(row, new DialogCellEditor(getApplication(), ep));
	            	row++;
	            }
	            return ve;
	        default:
	            return null;
	    }
	}
	
	public TableCellRenderer getColumnRenderer(int col) {
		
		// Column 0 gets no custom renderer here; getColumnClass declares it as ImageIcon.
		if (col == 0)
			return null;
		else if (col == 2) {
			int[] segments = {10,10};
			return new MultiSegmentCellRenderer(getApplication(), segments, false);
		} else
			return super.getColumnRenderer(col);
	}	
	
	// Implementation of DataModel
	public int getColumnCount() {
		
		return 3;
	}
		

	public int getPreferredColumnWidth(int columnIndex) {
		
		// Returns the preferred width (in pixels) for the given column in a display table
	
		switch (columnIndex) {
		
			case 0:
				return 20;
			case 1:
				return 150;
			case 2:
				return 325;
			
			default:
				return -1;
		}
	}
	
	public String getColumnName(int columnIndex) {
		
		switch (columnIndex) {
		
			case 0:
				return getApplication().getLocalName(" ");
			case 1:
				return getApplication().getLocalName("Related\nTree");
			case 2:
				return getApplication().getLocalName("Related\nTree Node");
			default:
				return null;
		}		
	}

	public int getRowCount() {

		return getPopulatedRowCount();
	}
	
	/**
	 * The row count is exactly the size of the element's tree relationships, and getRowCount
	 * delegates here, so the table has no extra empty rows.
	 */
	public int getPopulatedRowCount() {
		
		// Tree Relationships
		return getElement().getTreeRelationships().size();
	}	
	
	/**
	 * Rows out of range give null. For column 2, the item's relationships are scanned for the
	 * first node whose tree equals this row's tree. For example, if row 1 is tree T2 and the item
	 * holds nodes in T1 and T2, the T2 node is wrapped in a TreeNodeDisplay. With no item, or with
	 * no node in that tree, the cell is empty.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
			return null;

		Tree tree = getElement().getTreeRelationships().elementAt(rowIndex);

		if (columnIndex == 0)
			return treeImage;			
		else if (columnIndex == 1)
			return tree;

		else if (columnIndex == 2 && getElementItem() != null) {

			Vector<TreeNode> rels = getElementItem().getElementTreeRelationships();
			TreeNode tn;
			
			for (Enumeration<TreeNode> e = rels.elements(); e.hasMoreElements();) {
				
				tn = e.nextElement();
				if (tn.getTree().equals(tree)) {
					return new TreeNodeDisplay(getApplication(), tn);
				}
			}
			return null;
		} else
			return null;
	}

	/**
	 * All four checks must pass: column 2 only, model enabled, an item on show, and the
	 * sub-component reporting the current item as editable.
	 */
	public boolean isCellEditable(int row, int col) {
		
		if (col != 2)
			return false;
		
		if (!isEnabled())
			return false;
							
		if (getElementItem() == null)
			return false;
		
		return elementItemsSubComponent.isCurrentElementItemEditable();
	}

	/**
	 * Only a TreeNode for column 2 is accepted; other values are ignored. rowIndex is not used,
	 * because the target tree comes from the node itself. The first node already held for the same
	 * tree is removed and the new one is appended, so an item that held at most one node per tree
	 * still does. The break ends the enumeration right after the removal, before it walks the
	 * shifted vector.
	 */
	public void setValueAt(Object value, int rowIndex, int colIndex) {
		
		if (colIndex != 2)
			return;

		if (value == null)
			return;
		
		if (!(value instanceof TreeNode))
			return;
			
		TreeNode node = (TreeNode)value;
		
		Vector<TreeNode> rels = getElementItem().getElementTreeRelationships();
		TreeNode tn;
		
		for (Enumeration<TreeNode> e = rels.elements(); e.hasMoreElements();) {
			
			tn = e.nextElement();
			if (tn.getTree().equals(node.getTree())) {
				rels.removeElement(tn);
				break;
			}
		}
		
		rels.addElement(node);
		
		// Strip the tree	
		node.setTree(node.getTree().cloneStripped());
		
		// SetTable Dirty
		setDirty(getElementItem());
		// On top of the general dirty flags, the item records that its tree relationships in
		// particular have changed.
		getElementItem().setTreeRelationshipsChanged(true);
	}	

	/**
	 * The rows follow the element's trees, so insert, delete, append and sort are all refused, and
	 * their actions do nothing.
	 */
	public boolean canInsertRowAbove(int row) {
		
		return false;
	}

	public void insertRowAbove(int row) {
		return;		
	}

	
	public boolean canInsertRowBelow(int row) {
		
		return false;
	}

	public void insertRowBelow(int row) {
		return;
		
	}


	public boolean canDeleteRow(int row) {
		return false;
	}

	public void deleteRow(int row, boolean warning) {
		return;
	}

	public boolean shouldAppend(int row, int col) {
		return false;
	}

	public void appendRow(int row) {
		return;
	}

	public void checkRow(int row) {
		super.checkRow(row);
	}
	
	public boolean isColumnSortable(int col) {
		return false;
	}

	public void sortColumn(int col) {
		return;
	}
	
	/**
	 * No row object is exposed; every row gives null.
	 */
	public Object getRowObject(int rowIndex) {
		
		return null;
	}
	
	// Utilities
	public Element getElement() {
		
		return element;
	}

	public ElementItem getElementItem() {
		
		return elementItem;
	}

	/**
	 * Passing null disables the table, and column 2 then shows nothing. Any active edit is ended
	 * before the full data-change event, so every cell is read again for the new item.
	 */
	public void setElementItem(ElementItem elementItem) {
		
		getBaseTable().setEnabled(elementItem!=null);
		
		// Update currently selected item, end current cell editing, refresh
		this.elementItem = elementItem;
		getBaseTable().endEdit();
		fireTableDataChanged();
	}
	
	/**
	 * Null is ignored. Otherwise the item is stamped with the current time and the session user,
	 * and dirty flags are raised on the item, the module and the data model.
	 */
	public void setDirty(ElementItem ei) {
		
		// Mark the object as "modified locally"
		if (ei == null)
			return;
			
		ei.setChanged(true);
		ei.setWhenLastUpdated(new Date());
		ei.setWhoLastUpdated(sessionUser);
		module.setIsDirty(true);
		dm.setElementItemsDirty(true);		
	}	
}
