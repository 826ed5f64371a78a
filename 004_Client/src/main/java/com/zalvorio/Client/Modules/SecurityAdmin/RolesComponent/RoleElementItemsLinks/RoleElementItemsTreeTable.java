/*
 * A JXTreeTable that shows the role and element item tree in five columns, where columns 2 to 4
 * are edited through a combo of the standard security levels. It registers itself with its model
 * through setTable, so the model and the owning panel can reach it. A vertical toolbar and a popup
 * menu share one delete action, and both are built only on the first getToolBar call. The action
 * is enabled only when every selected row is an element item node. Running it removes those nodes
 * from the tree, removes the role's security entry from each item, queues that entry in the data
 * model's delete list, and then notifies the changed parents and marks the model dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.RolesComponent.RoleElementItemsLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelDefault;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseMultiLineSortableHeaderRenderer;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class RoleElementItemsTreeTable extends JXTreeTable{
	private Application application = null;
	private RoleElementItemsTreeTableModel treeTableModel;
	private SearchableComboBox contextsCombo;
	private JPopupMenu popupMenu;
	private JToolBar toolBar;
	private TreeAction deleteAction;
	
	public RoleElementItemsTreeTable(Application application, RoleElementItemsTreeTableModel treeTableModel){
		super(treeTableModel);		
		this.application = application;
		this.treeTableModel = treeTableModel;
		// The back-reference lets the model, and the panel through it, expand, select and scroll
		// rows of this table.
		treeTableModel.setTable(this);
		setRootVisible(true);
		setExpandsSelectedPaths(true);
				
		setTreeCellRenderer(new RoleElementItemTreeCellRenderer(application));
		
		// The combo is only used as a cell editor, so its fixed size here does not limit the
		// edited cell.
		contextsCombo = ComponentFactory.createFixedSizeComboBox(10,10, new SecurityUtilities(application).getStandardSecurityLevels());
		
		setupTable();
	}
	
	private void setupTable(){		
		setShowGrid(true);
		setGridColor(Color.lightGray);
		setIntercellSpacing(new Dimension(1, 1));		
		setRowHeight(20);
		
		getColumnModel().getColumn(0).setPreferredWidth(200); 
		getColumnModel().getColumn(1).setPreferredWidth(200); 
		getColumnModel().getColumn(2).setPreferredWidth(60); 
		getColumnModel().getColumn(3).setPreferredWidth(60); 
		getColumnModel().getColumn(4).setPreferredWidth(60); 
						
		BaseMultiLineSortableHeaderRenderer hdr = new BaseMultiLineSortableHeaderRenderer(application, this, new BaseTableModelDefault(application));
		TableCellRenderer cr = new MyTableCellRenderer();
		
		// All five columns share the header renderer; column 0 keeps the tree renderer, while
		// columns 1 to 4 use the standard-font renderer.
		for (int c=0; c<5; c++){			
			getColumnModel().getColumn(c).setHeaderRenderer(hdr);
			if (c > 0){
				getColumnModel().getColumn(c).setCellRenderer(cr);
			}
		}
		
		// One editor instance serves columns 2 to 4, so at most one of those cells is edited at a
		// time.
		TableCellEditor xcellEditor = new DefaultCellEditor(contextsCombo);
		getColumnModel().getColumn(2).setCellEditor(xcellEditor); 
		getColumnModel().getColumn(3).setCellEditor(xcellEditor); 
		getColumnModel().getColumn(4).setCellEditor(xcellEditor); 
		// A new root (another element) keeps these columns, with their editors and widths.
		setAutoCreateColumnsFromModel(false);
		
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);		
		addMouseListener(new MouseHandler());
	}	
	
	public void openFirstLevel(){
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode)getTreeTableModel().getRoot());
		// With the root visible it sits at row 0, so expanding row 0 shows the first level; a root
		// with no children is left as it is.
		if (root.getChildCount() == 0){
			return;
		}
		
		expandRow(0);
	}
	
	public Application getApplication(){
		return(application);
	}
	
	public RoleElementItemsTreeTableModel getTableModel(){
		return(treeTableModel);
	}
	
	private void buildActions(){
		// The action starts disabled until a selection check finds only element item nodes.
		deleteAction = new TreeAction("Delete node", "delete", application.getImage(UIConstants.DELETE_SMALL));
		deleteAction.setEnabled(false);
		
		popupMenu = new JPopupMenu();
		popupMenu.add(deleteAction);
		
		toolBar = new JToolBar(SwingConstants.VERTICAL);
		toolBar.setFocusable(false);
		toolBar.setBorderPainted(true);
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		toolBar.add(ComponentFactory.createRA(1,20));
		toolBar.add(createToolBarButton(deleteAction));
	}
	
	private JButton createToolBarButton(Action action){
		ToolbarButton button = new ToolbarButton(action);
		final java.awt.Dimension btnSize = new java.awt.Dimension(22,22);
		button.setMaximumSize(btnSize);
		button.setPreferredSize(btnSize);
		button.setMinimumSize(btnSize);
		
		return (button);
	}
	
	public JToolBar getToolBar(){
		// The action, popup menu and toolbar are all created here on the first call, so they exist
		// only after getToolBar has run once.
		if (toolBar == null){
			buildActions();
		}
					
		return(toolBar);
	}
	
	/**
	 * Every selected row must be an element item node, and the first row that is not one disables
	 * the action. With no rows selected the loop checks nothing and the action is enabled.
	 */
	private boolean canDeleteTreeNodes(){
		int[] selectedRows = getSelectedRows();
		Vector <RoleElementItemTreeNode> parentNodes = new Vector<RoleElementItemTreeNode>();
		
		for (int i=0; i < selectedRows.length; i++){									
			TreePath treePath = getPathForRow(selectedRows[i]);
			RoleElementItemTreeNode nodeToDelete = (RoleElementItemTreeNode)(treePath.getLastPathComponent());
						
			if (!nodeToDelete.isElementItemNode()){
				deleteAction.setEnabled(false);
				return (false);
			}
		}
		
		deleteAction.setEnabled(true);
				
		return (true);
	}
	
	public void valueChanged(ListSelectionEvent e){
		// The enabled state is refreshed before the default selection handling runs.
		canDeleteTreeNodes();
		
		super.valueChanged(e);
	}
	
	public void scrollPathToVisible(TreePath treePath){
		int row = getRowForPath(treePath);
		// The cell in column 0 of the path's row is scrolled into view.
		scrollRectToVisible(getCellRect(row, 0, false));
	}
	
	private class TreeAction extends AbstractAction{
		public TreeAction(String menuString, String commandKey, ImageIcon icon){
			putValue(NAME, application.getLocalName(menuString));
			
			if (icon != null){
				putValue(SMALL_ICON, icon);
			}
			
			putValue(ACTION_COMMAND_KEY, commandKey);
			setToolTipText(menuString);
		}
		
		public void setToolTipText(String tt){
			putValue(SHORT_DESCRIPTION, application.getLocalName(tt));
		}
		
		public void actionPerformed(ActionEvent e){			
			boolean nodesDeleted = false;
			// A node is removed only if its parent is non-null and carries a role; each such
			// parent is recorded once for notification. The ObjectSecurity built from role and
			// item with a null third argument is used to remove the link from the item and is
			// queued for deletion on save.
			int[] selectedRows = getSelectedRows();
			Vector <TreeNode> parentNodes = new Vector<TreeNode>();
			
			for (int i=0; i < selectedRows.length; i++){									
				TreePath treePath = getPathForRow(selectedRows[i]);
				RoleElementItemTreeNode nodeToDelete = (RoleElementItemTreeNode)(treePath.getLastPathComponent());
				RoleElementItemTreeNode parentNode = nodeToDelete.getParent();
				if (parentNode != null){
					Role role = parentNode.getRole();
					if (role != null){
						if (parentNodes.contains(parentNode) == false){
							parentNodes.add(parentNode);
						}
						
						((DefaultTreeModel)getTableModel().getTree().getModel()).removeNodeFromParent(nodeToDelete);						
						ElementItem ei = nodeToDelete.getElementItem();
						
						ObjectSecurity os = new ObjectSecurity(role, ei, null);
						ei.getRoleSecurity().remove(os);
						getTableModel().getSecurityAdminDataModel().getRoleElementItemSet().getRoleElementItemDeletes().add(os);
						nodesDeleted = true;
					}					
				}								
		    }
			
			// Structure change events are sent once for each affected parent and only when
			// something was removed; they also trigger the panel's allocation table refresh.
			if(nodesDeleted){
				for (TreeNode parentNode : parentNodes){
					getTableModel().nodeStructureChanged(parentNode);
				}
				getTableModel().setDirty();
			}						
			
			// The action is disabled after every run and is re-enabled by the next selection
			// check.
			setEnabled(false);			
		}
	}

	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setFont(Application.getStandardFont());
			return c;
		}		
	}
	
	private class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e){			
			int column = columnAtPoint(e.getPoint());
			
			// A single press with any button other than the first, in the tree column, shows the
			// popup, but only when the current selection can be deleted.
			if ((e.getClickCount() == 1) && (e.getButton() != 1) && (column == 0)){										
				if (canDeleteTreeNodes()){
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}				
			}
		}
	}
}
