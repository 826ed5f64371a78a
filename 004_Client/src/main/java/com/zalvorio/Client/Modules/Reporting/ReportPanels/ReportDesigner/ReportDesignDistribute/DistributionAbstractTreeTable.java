/*
 * SwingX tree table that shows a model-admin Tree with a second "Distributed?" checkbox column,
 * for subclasses that build the concrete model in createTableModel. The constructor shows the
 * initial model. setTree then builds a fresh model from the subclass, roots it at the tree,
 * reapplies column settings and expands the first level. Other helpers map the selected row back
 * to a TreeNode and repaint single rows or columns.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelDefault;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseMultiLineSortableHeaderRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleCheckBoxRenderer;
import com.zalvorio.Client.UIComponents.Tree.IconNodeMultiSegmentRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public abstract class DistributionAbstractTreeTable extends JXTreeTable
{
    private Application application;
    private Report report;
    /**
     * Stays null until setTree runs, because the model passed to the constructor is not stored
     * here.
     */
    private DistributionAbstractTreeTableModel model;
    private Tree tree;


    public DistributionAbstractTreeTable(Application application, Report report, DistributionAbstractTreeTableModel initModel)
    {
        super(initModel);
        this.application = application;
        this.report = report;
        setRootVisible(false);
        setRowHeight(18);
        setExpandsSelectedPaths(true);
        // Two 50-pixel segments for the multi-segment tree cell renderer.
        int widths[] = new int[2];
        widths[0] = 50;
        widths[1] = 50;
        setTreeCellRenderer(new IconNodeMultiSegmentRenderer(application, widths));
        setupTable();
    }

    /**
     * Called again by setTree after setTreeTableModel, because replacing a JTable model that
     * auto-creates its columns discards the widths and renderers set here.
     */
    protected void setupTable()
    {
        setShowGrid(true);
        setGridColor(Color.lightGray);

        setIntercellSpacing(new Dimension(1, 1));

        getColumnModel().getColumn(0).setPreferredWidth(450);
        getColumnModel().getColumn(1).setPreferredWidth(70);

        // One header renderer instance serves both columns and is given a new
        // BaseTableModelDefault instead of the tree table model.
        BaseMultiLineSortableHeaderRenderer hdr = new BaseMultiLineSortableHeaderRenderer(application, this, new BaseTableModelDefault(application));
        for (int c = 0; c <= 1; c++)
            getColumnModel().getColumn(c).setHeaderRenderer(hdr);

        getColumnModel().getColumn(1).setCellRenderer(new SimpleCheckBoxRenderer());
    }

    /**
     * The order matters. The model must be installed and reloaded before setupTable and
     * openFirstLevel can touch its columns and paths.
     */
    public void setTree(Tree tree)
    {
        this.tree = tree;
        model = createTableModel();
        setTreeTableModel(model);
        model.reload(tree.getRoot());
        setupTable();
        openFirstLevel();
    }

    protected abstract DistributionAbstractTreeTableModel createTableModel();

    public DistributionAbstractTreeTableModel getDistributionTreeTableModel()
    {
        return model;
    }

    public void openFirstLevel()
    {
        if (getTree() == null)
            return;


        // This container around TreeNode(tree, 1) exists only for comparison. A top-level child
        // equal to it stays collapsed, as do children with no children of their own.
        TreeNode un = new TreeNode(getTree(), 1);
        TreeNodeContainer unc = new TreeNodeContainer(un);


        DefaultMutableTreeNode root = getTree().getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)root.getChildAt(i);
            if (n.getChildCount() == 0 || n.equals(unc))
                continue;

            TreePath path = new TreePath(n.getPath());
            expandPath(path);
        }
    }

    public Application getApplication()
    {
        return application;
    }

    public TreeNode getSelectedTreeNode()
    {
        // Returns null when nothing is selected or when the row's node is not a TreeNodeContainer.
        if (getSelectedRow() < 0)
            return null;

        TreePath path = getPathForRow(getSelectedRow());
        Object node = path.getLastPathComponent();
        if (node != null && node instanceof TreeNodeContainer)
        {
            return ((TreeNodeContainer)node).getTreeNode();
        }
        else
        {
            return null;
        }
    }

    public void updateRow(int row)
    {
        // Sends the change event to this table directly rather than through the model, so only
        // this view repaints the row.
        tableChanged(new TableModelEvent(getModel(), row, row));
    }

    public void updateColumn(int col)
    {
        // Counts the rows currently in the table, which are the expanded nodes. With 12 rows, rows
        // 0 to 11 of the given column are repainted.
        int rows = getComponentAdapter().getRowCount();
        tableChanged(new TableModelEvent(getModel(), 0, (rows - 1), col));
    }

    public Report getReport()
    {
        return report;
    }

    public Tree getTree()
    {
        return tree;
    }

}
