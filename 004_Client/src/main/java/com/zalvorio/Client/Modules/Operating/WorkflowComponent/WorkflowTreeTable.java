/*
 * Shows the workflow tree table model as a tree table with a hidden root, element item rows, cell
 * key leaves and one icon column per model column after the tree column. The constructor hands the
 * table back to the model, configures the tree and the columns, and expands the root. As a
 * TreeExpansionListener it keeps a list of expanded element item nodes. expandNodes can later
 * expand a saved list again by mapping each saved node to the model's current instance.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelDefault;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseMultiLineSortableHeaderRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.UIComponents.Table.Core.JHTableHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The tree table
 */
public class WorkflowTreeTable extends JXTreeTable implements TreeExpansionListener
{

	private Application application;
	private WorkflowTreeTableModel model;
	private Vector<WorkflowTreeDisplay> expandedElementNodes = new Vector<WorkflowTreeDisplay>();

	public WorkflowTreeTable(Application application, WorkflowTreeTableModel model)
	{
		super(model);
		this.application = application;
		this.model = model;
		// The model gets this table before any row is drawn, because the model's getValueAt asks
		// the table whether an element item row is expanded to decide if that row shows icons.
		model.setTable(this);
		setupTree();
		setupTable();
		// Expanding the hidden root makes the element item rows visible, while their cell key
		// children stay collapsed.
		openRoot();
	}

	public WorkflowTreeTableModel getWorkflowTreeTableModel()
	{
		return model;
	}

	private void setupTree()
	{
		this.setRootVisible(false);
		this.setRowHeight(18);
		this.setExpandsSelectedPaths(true);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				
		// setup the tree renderer
		this.setTreeCellRenderer(new WorkflowTreeRenderer(application));
	}

	private void setupTable()
	{
		setShowGrid(true);
		setGridColor(Color.lightGray);
		setIntercellSpacing(new Dimension(1, 1));
		// This width is provisional; the column loop below replaces it with a width derived from
		// the key texts.
		getColumnModel().getColumn(0).setPreferredWidth(500);

		JHTableHeader header = new JHTableHeader(getColumnModel());
		header.setPreferredHeight(40);
		this.setTableHeader(header);

		// create the column header renderer
		BaseMultiLineSortableHeaderRenderer hdr = new BaseMultiLineSortableHeaderRenderer(application, this, new BaseTableModelDefault(application));

		// set the column header
		for (int c = 0; c <= model.getColumnCount() - 1; c++)
		{
			getColumnModel().getColumn(c).setHeaderRenderer(hdr);

			if (c > 0)
			{
				// Every column after the tree column gets its own icon renderer instance.
				TableCellRenderer renderer = new WorkflowTableIconCellRenderer(application);
				getColumnModel().getColumn(c).setCellRenderer(renderer);
			}

			// set the column widths
			if (c != 0)
				getColumnModel().getColumn(c).setPreferredWidth(80);
			else
			{
				// Column 0 is the widest key plus the width of a 30-character masked string,
				// clamped to 300..500. For example 120 + 210 = 330 stays 330, while 80 + 180 = 260
				// becomes 300.
				int w = model.getMaxKeyWidth() + CommonUtilitiesClient.getDisplayWidthForMaskedString(30, application.getStandardFont(), false, null);
				w = Math.max(Math.min(w, 500), 300);
				getColumnModel().getColumn(0).setPreferredWidth(w);
			}
		}
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * Expands each element item under the root, building each child's path through the model's
	 * getPath.
	 */
	private void openFirstLevel()
	{
		for(int i=0;i<model.getChildCount(model.getRoot());i++)
		{
			Object child = model.getChild(model.getRoot(),i);
			TreePath path = model.getPath(child);
			this.expandPath(path);
		}
	}

	private void openRoot()
	{
		this.expandPath(model.getPath(model.getRoot()));
	}

	public Application getApplication()
	{
		return application;
	}

	private void updateColumn(int col)
	{
		// Fires a change over every current row for one column, so that column is repainted.
		int rows = this.getComponentAdapter().getRowCount();
		tableChanged(new TableModelEvent(getModel(), 0, rows - 1, col));
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c = super.prepareRenderer(renderer, row, column);
		// Selected cells keep the selection background from the superclass. Other cells are shaded
		// by the row's node: cell key leaves get the alternate row colour from preferences, and
		// all other nodes get white.
		if(this.isCellSelected(row, column))
			return c;
		Object o = getValueAt(row, 0);
		if(model.isLeaf(o))
			c.setBackground(application.getPreferencesManager().getAltRowLockColor());
		else
			c.setBackground(Color.white);
		return c;
	}

	public void updateTable()
	{
		// Fires a change over every current row, so all cells are redrawn, including element item
		// rows whose icons depend on whether they are expanded.
		int rows = this.getComponentAdapter().getRowCount();
		tableChanged(new TableModelEvent(getModel(), 0, rows - 1));
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event)
	{
		Object o = event.getPath().getLastPathComponent();
		if(o != null && !(o instanceof WorkflowTreeDisplay)) { }
		WorkflowTreeDisplay td = (WorkflowTreeDisplay)o;
		// Only nodes wrapping an element item are tracked; the root and cell key leaves return
		// here.
		if(!(td.getUserObject() instanceof ElementItem))
			return;
		// Removing before adding keeps each node in the list at most once and moves a re-expanded
		// node to the end.
		expandedElementNodes.remove(td);
		expandedElementNodes.add(td);
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event)
	{
		Object o = event.getPath().getLastPathComponent();
		if(o != null && !(o instanceof WorkflowTreeDisplay)) { }
		WorkflowTreeDisplay td = (WorkflowTreeDisplay)o;
		// Cell key leaves and the root are ignored, matching treeExpanded.
		if(!(td.getUserObject() instanceof ElementItem))
			return;
		expandedElementNodes.remove(td);
	}

	/**
	 * Returns the live list itself, so callers see later expansions and collapses unless they copy
	 * it.
	 */
	public Vector<WorkflowTreeDisplay> getExpandedElementNodes()
	{
		return expandedElementNodes;
	}

	public void expandNodes(Vector<WorkflowTreeDisplay> nodes)
	{
		if(nodes==null || nodes.size()==0) return;
		for(WorkflowTreeDisplay node:nodes)
		{
			// A saved node may be a different instance from the one now in the tree. The model's
			// node cache maps it to the stored equal instance, and a null result skips it.
			WorkflowTreeDisplay xnode = model.getActualNode(node);
			if(xnode==null) continue;
			TreePath path = model.getPath(xnode);
			if(path==null || path.getPathCount()==0) continue;
			this.expandPath(path);
		}
	}

}
