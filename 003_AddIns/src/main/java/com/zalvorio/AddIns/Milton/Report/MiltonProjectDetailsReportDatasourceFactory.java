/*
 * Builds the project details report datasource and attaches two lookup maps to the report
 * parameters. createDatasource lets the base factory build the datasource, then addCustomParams
 * reads two trees and turns each qualifying item node into a map entry keyed by its element item.
 * Both maps are built from the node's parent and grandparent in its tree path and are stored under
 * "FundingRollups" and "OpImpactRollups". The maps sit on the params object the report carries.
 */
package com.zalvorio.AddIns.Milton.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Collections;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class MiltonProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory
{

    @Override
    public FreeFormReportDatasource createDatasource(Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report) throws Exception
    {
        // The base factory builds the datasource first. The custom data is added to the params
        // only afterwards, and the base datasource is returned unchanged.
        FreeFormReportDatasource ds = super.createDatasource(application, connection, locale, session, report);

        ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) report.getParams();

        addCustomParams(application, connection, locale, session.getUser(), pdParams);

        return ds;
    }

    /**
     * Can be called directly with any params object. Both rollups read trees through the core
     * datasource, using the given connection and user.
     */
    public void addCustomParams(Application application, DBConnection connection, Locale locale, User user, ProjectDetailsReportParams pdParams) throws Exception
    {
        createFundingRollups(application, connection, locale, user, pdParams);
        createOpImpactRollups(application, connection, locale, user, pdParams);
        pdParams.setMaxDescriptionWidth(451);
    }

    private void createFundingRollups(Application application, DBConnection connection, Locale locale, User user, ProjectDetailsReportParams pdParams) throws Exception
    {
        // Loads the tree, then its nodes for the "Job Category" element; the second call's result
        // replaces the first.
        Tree tree = application.getCoreDataSource().getTree(application, connection, user, new Tree("Capital Project Report Groupings"), true);
        tree = application.getCoreDataSource().getTreeNodes(application, connection, user, tree, false, new Element("Job Category"), false, false, true, -99);
        TreeMap<ElementItem, TreeMap<ElementItem, Pair<Integer, String>>> map = new TreeMap<ElementItem, TreeMap<ElementItem, Pair<Integer, String>>>();

        // Sorts the tree's own node list in place. A TreeMap orders entries by key, so the sort
        // only decides which node wins when two nodes share an element item: the later put
        // replaces the earlier one.
        Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());

        for (TreeNode tn : tree.getNodes())
        {
            if (!tn.isElementItem() || tn.getParentUniqueId() == 1)
            {
                continue;
            }

            TreePath tp = TreeUtilities.getTreeNodePath(tn, tree.getNodes());

            // A node needs at least two entries before it in its path, because both p1 and p2 are
            // read below.
            if (tp.getPathCount() < 3)
            {
                continue;
            }

            // p1 and p2 are the two components just before the last one. For a four-entry path A,
            // B, C, D, p1 is C and p2 is B.
            TreeNode p1 = (TreeNode) tp.getPathComponent(tp.getPathCount() - 2);
            TreeNode p2 = (TreeNode) tp.getPathComponent(tp.getPathCount() - 3);

            ElementItem original = tn.getElementItem();
            // Each item maps to a new item of the same element whose id and description come from
            // p1, paired with p2's sequence and description as its group. Each inner map holds
            // exactly one entry.
            ElementItem replacement = new ElementItem(original.getElement(), p1.getNodeId());
            replacement.setElementItemDescription(p1.getNodeDescription());

            Pair<Integer, String> group = new Pair<Integer, String>(p2.getSeqWithinParent(), p2.getNodeDescription());

            TreeMap<ElementItem, Pair<Integer, String>> replacementTM = new TreeMap<ElementItem, Pair<Integer, String>>();
            replacementTM.put(replacement, group);
            map.put(original, replacementTM);
        }

        pdParams.setCustomData("FundingRollups", map);
    }

    private void createOpImpactRollups(Application application, DBConnection connection, Locale locale, User user, ProjectDetailsReportParams pdParams) throws Exception
    {
        Tree tree = application.getCoreDataSource().getTree(application, connection, user, new Tree("Account Structure"), true);
        tree = application.getCoreDataSource().getTreeNodes(application, connection, user, tree, false, new Element("Account"), false, false, true, -99);

        TreeMap<ElementItem, TreeMap<Pair<Integer, String>, Pair<Integer, String>>> map = new TreeMap<ElementItem, TreeMap<Pair<Integer, String>, Pair<Integer, String>>>();

        Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());

        for (TreeNode tn : tree.getNodes())
        {
            if (!tn.isElementItem() || tn.getParentUniqueId() == 1)
            {
                continue;
            }

            TreePath tp = TreeUtilities.getTreeNodePath(tn, tree.getNodes());

            if (tp.getPathCount() < 3)
            {
                continue;
            }

            TreeNode p1 = (TreeNode) tp.getPathComponent(tp.getPathCount() - 2);
            TreeNode p2 = (TreeNode) tp.getPathComponent(tp.getPathCount() - 3);

            ElementItem original = tn.getElementItem();

            // No replacement item is made here. p1's sequence and description become the key and
            // p2's become the value, so each single-entry inner map reads group to summary.
            Pair<Integer, String> group = new Pair<Integer, String>(p1.getSeqWithinParent(), p1.getNodeDescription());
            Pair<Integer, String> summary = new Pair<Integer, String>(p2.getSeqWithinParent(), p2.getNodeDescription());

            TreeMap<Pair<Integer, String>, Pair<Integer, String>> replacementTM = new TreeMap<Pair<Integer, String>, Pair<Integer, String>>();

            replacementTM.put(group, summary);

            map.put(original, replacementTM);
        }

        pdParams.setCustomData("OpImpactRollups", map);
    }

    /**
     * Supplies the Milton-specific datasource object.
     */
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report)
    {
        return new MiltonProjectDetailsReportDatasource(application, locale, report);
    }
}
