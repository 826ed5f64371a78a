/*
 * Tree table that shows a tree's nodes in column 0 and an editable routing choice for each node in
 * column 1. It starts with a two-column placeholder model. setTree swaps in a
 * MappingTreeTableModel for the given tree and mapping, reapplies the column setup and expands the
 * first level. One routing combo serves all rows, and it is refreshed from the workflow set's
 * routings each time the columns are set up.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelDefault;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseMultiLineSortableHeaderRenderer;
import com.zalvorio.Client.UIComponents.Tree.IconNodeMultiSegmentRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class MappingTreeTable extends JXTreeTable
{
	private Application application;
	private SearchableComboBox routingsCombo;
	private ModelAdminDataModel dm;
	private Module module;
	private MappingTreeTableModel model;
	private Tree tree;

	public MappingTreeTable(Application application, ModelAdminDataModel dm, Module module)
	{
		super(new MappingTreeTableInitModel(application));
		this.application = application;
		this.dm = dm;
		this.module = module;
		
		setRootVisible(false);
		setRowHeight(16);
		setExpandsSelectedPaths(true);
		
		// Two segment widths of 50 pixels each for the multi-segment node renderer.
		int lenpix[] = new int[2]; //units is pixels
		lenpix[0]=50;
		lenpix[1]=50;		
		this.setTreeCellRenderer(new IconNodeMultiSegmentRenderer(application, lenpix));
		routingsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, dm.getWorkflowSet().getRoutings());
		
		setupTable();
	}
	
	public void setTree(Tree tree, WorkflowMapping mapping)
	{
		this.tree = tree;
		// A new model is built for every tree and mapping, and it is told which table shows it
		// before it is installed.
		model = new MappingTreeTableModel(getApplication(), tree, dm, module, mapping);
		model.setTable(this);
		setTreeTableModel(model);
		model.reload(tree.getRoot());
		// Replacing the model rebuilds the table's columns, so the widths, header renderer, editor
		// and renderer must be set again here.
		setupTable();
		openFirstLevel();
	}
	
	public MappingTreeTableModel getWorkflowTreeTableModel()
	{
		return model;
	}
	
	private void setupTable()
	{
		setShowGrid(true);
		setGridColor(Color.lightGray);
		this.setIntercellSpacing(new Dimension(1,1));
		getColumnModel().getColumn(0).setPreferredWidth(370);
		getColumnModel().getColumn(1).setPreferredWidth(200);
		int c2 = 0;

		// One header renderer instance is shared by both columns.
		BaseMultiLineSortableHeaderRenderer hdr = new BaseMultiLineSortableHeaderRenderer(application, this, new BaseTableModelDefault(application));
		for(c2=0;c2<=1;c2++)
		{			
			getColumnModel().getColumn(c2).setHeaderRenderer(hdr);
		}
				
		routingsCombo.setVector(dm.getWorkflowSet().getRoutings());
		getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(routingsCombo));
		getColumnModel().getColumn(1).setCellRenderer(new MappingTreeTableRenderer(application));
	}
	
	public void openFirstLevel()
	{
		if(tree==null)
		{
			return;
		}
		
		// The filler container exists only to be compared with each top-level child; any child
		// equal to it is skipped.
		TreeNode un = new TreeNode(tree, 1); //Object to use as filler
		TreeNodeContainer unc = new TreeNodeContainer(un);
		DefaultMutableTreeNode root = tree.getRoot();
		for(int i = 0; i<root.getChildCount(); i++)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)root.getChildAt(i);
			// Only top-level nodes that have children are expanded; deeper levels are left as they
			// are.
			if(n.getChildCount()==0 || n.equals(unc)) //filler node case
			{
				continue;
			}
			TreePath path = new TreePath(n.getPath());
			expandPath(path);
		}
	}
	
	public Application getApplication()
	{
		return application;
	}
	
	public void updateColumn(int col)
	{
		int rows = getComponentAdapter().getRowCount();
		// Fires an update covering every row of the column so its cells repaint; with no rows the
		// range runs from 0 to -1.
		this.tableChanged(new TableModelEvent(getModel(), 0, rows-1, col));

	}
	
	public void expandAllChildrenOnPath(TreePath path)
	{
		if(path==null)
		{
			return;
		}
		
		expandPath(path);
		
		// Recursion stops at nodes that are not TreeNodeContainer. Each child path copies the
		// parent path and appends the child, so root, A plus child B gives root, A, B.
		Object node = path.getLastPathComponent();
		if(node==null)
        {
			return;
        }
		if(!(node instanceof TreeNodeContainer))
        {
			return;
        }
		
		TreeNodeContainer tnc = (TreeNodeContainer)node;
		for(TreeNodeContainer child: tnc.getChildren())
        {
			List list = Arrays.asList(path.getPath());
			ArrayList objects = new ArrayList(list);
			objects.add(child);
			TreePath childPath = new TreePath(objects.toArray());
			expandAllChildrenOnPath(childPath);
        }
	}	
}
