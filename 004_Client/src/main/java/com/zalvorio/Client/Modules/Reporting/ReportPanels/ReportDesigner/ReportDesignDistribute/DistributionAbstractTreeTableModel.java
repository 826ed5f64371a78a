/*
 * Tree table model over the javax.swing tree nodes of a Tree, with column 0 holding the node
 * itself and column 1 a "Distributed?" column whose value and editing subclasses define. Child
 * navigation delegates to the nodes. getPageForNode turns a node into a ReportDistributionPage for
 * the report's distribution. reload swaps in a different root.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public abstract class DistributionAbstractTreeTableModel extends AbstractTreeTableModel
{
    private Application application;
    private Report report;
    /**
     * The placeholder is replaced in the constructor. Its tree id becomes the header of column 0.
     */
    private Tree tree = new Tree("");

    public DistributionAbstractTreeTableModel(Application application, Report report, Tree tree)
    {
        super(tree.getRoot());
        this.application = application;
        this.report = report;
        this.tree = tree;
    }

    public abstract boolean isCellEditable(Object node, int col);

    /**
     * Column 0 returns the node so the tree renderer can draw it; column 1 is null unless a
     * subclass overrides this.
     */
    public Object getValueAt(Object node, int col)
    {
        if (col == 0)
            return node;
        return null;
    }

    public Object getChild(Object parent, int index)
    {
        // Parents must be javax.swing.tree.TreeNode instances; any other object throws
        // ClassCastException.
        return ((javax.swing.tree.TreeNode)parent).getChildAt(index);
    }

    public int getChildCount(Object parent)
    {
        return ((javax.swing.tree.TreeNode)parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return ((javax.swing.tree.TreeNode)parent).getIndex((javax.swing.tree.TreeNode)child);
    }

    /**
     * Shows the tree below the given root. The root the model was made with is already shown by
     * the table it was given to; a new root makes SwingX rebuild the table's columns later.
     */
    public void reload(javax.swing.tree.TreeNode node)
    {
        if (node == root)
            return;
        root = node;
        // Tells listeners the whole structure changed. The tree field is not updated, so the
        // column 0 header still comes from the constructor's tree.
        modelSupport.fireNewRoot();
    }


    public abstract void setValueAt(Object value, Object node, int col);


    public String getColumnName(int i)
    {
        if (i == 0)
            return getTree().getTreeId();
        if (i == 1)
            return getApplication().getLocalName("Distributed?");

        // Only two columns exist; any other index gets an empty name.
        return "";
    }

    public int getColumnCount()
    {
        return 2;
    }

    public ReportDistributionPage getPageForNode(Object node)
    {
        if (node == null)
            return null;
        if (!(node instanceof TreeNodeContainer))
            return null;

        TreeNodeContainer treeNodeContainer = (TreeNodeContainer)node;

        TreeNode treeNode = treeNodeContainer.getTreeNode();

        // Builds a new page on every call and needs a non-null report with a report definition.
        ReportDistributionPage page = new ReportDistributionPage(getReport().getReportDefinition().getReportDistribution());

        // type 0 holds a tree node, type 1 a wrapped element item
        if (!treeNode.isWrappedElementItem())
        {
            page.setType(0);
            page.setTreeNode(treeNode);

        }
        else
        {
            page.setType(1);
            page.setElementItem(treeNode.getElementItem());
        }
        return page;
    }

    public Application getApplication()
    {
        return application;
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
