/*
 * Tree table model whose second column tells whether a page node is distributed to one selected
 * target, and lets the user toggle that. The pages field caches getPagesForTarget(target) from the
 * report distribution. It is refreshed on setDistributionTarget and after every edit, and both
 * getValueAt and getTargetPaths read from it. Edits change the target lists of the report
 * definition's pages and then flag the design as changed through wiring id 9999.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionAbstractTreeTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.Vector;

import javax.swing.tree.TreePath;

public class DistributionByTargetTreeTableModel extends DistributionAbstractTreeTableModel
{
    private ReportDistributionTarget target;
    /**
     * Starts empty so getValueAt answers false for every page before any target is set.
     */
    private Vector<ReportDistributionPage> pages = new Vector<ReportDistributionPage>();
    private ReportDesignWiredDataModel wiring;

    public DistributionByTargetTreeTableModel(Application application, Report report, Tree tree, ReportDesignWiredDataModel wiring)
    {
        super(application, report, tree);
        this.wiring = wiring;
    }

    public void setDistributionTarget(ReportDistributionTarget target)
    {
        this.target = target;
        this.pages = getReport().getReportDefinition().getReportDistribution().getPagesForTarget(target);
    }

    public Vector<TreePath> getTargetPaths()
    {
        // Walks every node container under the root and keeps the paths of those whose page
        // appears in the cached list, as decided by contains, that is by equals.
        Vector<TreeNodeContainer> allNodes = TreeUtilities.getChildNodeContainers(getTree().getRoot());
        Vector<TreePath> selectedPaths = new Vector<TreePath>();

        for(TreeNodeContainer tnc : allNodes)
        {
            ReportDistributionPage page = getPageForNode(tnc);
            if(page == null)
                continue;
            if(pages.contains(page))
                selectedPaths.add(new TreePath(tnc.getPath()));
        }
        return selectedPaths;
    }

    public boolean isCellEditable(Object object, int col)
    {
        // column 0 is never editable, column 1 only while a target is selected
        if(col == 0)
            return false;

        if(target == null)
            return false;

        return true;
    }

    public Object getValueAt(Object node, int col)
    {
        if (col == 0)
            return super.getValueAt(node, col);

        // Nodes that map to no page show an unchecked box.
        ReportDistributionPage page = getPageForNode(node);
        if(page == null)
            return false;
        return getPages().contains(page);
    }

    public void setValueAt(Object value, Object node, int col)
    {
        if (col != 1)
            return;

        if (!(value instanceof Boolean))
            return;

        boolean b = ((Boolean)value);
        ReportDistributionPage page = getPageForNode(node);
        if(page == null)
            return;
        Vector<ReportDistributionPage> allPages = getReport().getReportDefinition().getReportDistribution().getPages();

        // The page taken from the node may be an equal but distinct object. indexOf finds the
        // instance stored in the distribution, and the target is added to that instance; if no
        // such page exists, the node's page is appended first. The contains check keeps a target
        // from being listed twice on one page.
        if(b)
        {
            // add, sync report with page in all pages
            int i = allPages.indexOf(page);

            if(i < 0)
                allPages.add(page);
            else
                page = allPages.elementAt(i);
            if(!page.getPageTargets().contains(target))
                page.getPageTargets().add(target);
        }
        else
        {
            // remove
            int i = allPages.indexOf(page);
            // Unchecking a page that is not in the distribution changes nothing.
            if(i >= 0)
            {
                page = allPages.elementAt(i);
                page.getPageTargets().remove(target);
            }
        }
        // Rebuilds the cache so the next getValueAt and getTargetPaths reflect the edit.
        pages = getReport().getReportDefinition().getReportDistribution().getPagesForTarget(target);
        wiring.updateObject(9999, "");
    }

    public Vector<ReportDistributionPage> getPages()
    {
        return pages;
    }
}
