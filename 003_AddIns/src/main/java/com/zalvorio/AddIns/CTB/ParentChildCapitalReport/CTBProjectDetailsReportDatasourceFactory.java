/*
 * Builds the server-side datasource for a parent/child project details report. It runs the base
 * factory first. It then groups each non-archived project under the selected project it points to,
 * loads capital and operating-impact cell data for children that were not selected themselves, and
 * merges each child's operating-impact cell keys into its parent's. It also maps project items to
 * their ancestor node on the tree level whose description contains DIVISION, and maps cost
 * elements to group and summary pairs that it stores in the report params under OpImpactRollups.
 * The parent/child map and the division map go into the returned
 * CTBProjectDetailsReportDatasource.
 */
package com.zalvorio.AddIns.CTB.ParentChildCapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Leaves sortProjects empty, so the project list keeps the order it already has.
 */
public class CTBProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {

    /* (non-Javadoc)
     * @see com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory#sortProjects(java.util.List)
     */
    protected void sortProjects(List<CapitalProject> projects) {
        // Intentionally does not sort
    }

    /* (non-Javadoc)
     * @see com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory#createDatasource(com.zalvorio.Server.Application, com.zalvorio.Server.Database.DBConnection, java.util.Locale, com.zalvorio.ClientServer.Data.Session.Session, com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport)
     */
    public FreeFormReportDatasource createDatasource(Application application,
            DBConnection connection, Locale locale, Session session, FreeFormReport report)
            throws Exception {
        super.createDatasource(application, connection, locale, session, report);

        CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();
        CoreDatasource cds = application.getCoreDataSource();

        ModelDataSet modelDataSet = cpds.getModelDataSet(application, connection, session, locale, true, false);
        List<CapitalProject> allProjects = modelDataSet.getCapitalProjects().getAllProjects();
        // The report's params must be ProjectDetailsReportParams; any other type fails this cast
        // with a ClassCastException.
        ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams)report.getParams();
        List<CapitalProject> projects = pdParams.getProjects();

        // A TreeMap with no comparator iterates keys in their compareTo order. Each value list
        // holds the parent first, then its children in allProjects order.
        TreeMap<CapitalProject, List<CapitalProject>> parentChildren = new TreeMap<CapitalProject, List<CapitalProject>>();
        for (CapitalProject child : allProjects) {
            // A project's related item for its own element is read as its parent reference.
            // Projects with none cannot be children.
            ElementItem pitem = child.getRelatedElementItem(child.getElement());
            if (pitem == null) {
                continue;
            }
            // indexOf matches by equals against the selected list, so only children whose parent
            // was selected form a group. The selected instance, not the related item, becomes the
            // map key.
            int i = projects.indexOf(pitem);
            if (i < 0) {
                continue;
            }
            CapitalProject parent = projects.get(i);
            // exclude self as child
            if (parent.equals(child)) {
                continue;
            }
            // exclude archived projects
            if (child.isArchived()) {
                continue;
            }

            List<CapitalProject> children = parentChildren.get(parent);
            if (children == null) {
                children = new ArrayList<CapitalProject>();
                parentChildren.put(parent, children);
                // add parent as first item in list
                children.add(parent);
            }

            // add child to parent list
            int c = projects.indexOf(child);
            // A child that is also selected is stored as its selected instance, so the group holds
            // the same object as the selected list.
            if (c >= 0) {
                children.add(projects.get(c));
            }
            else {
                children.add(child);
            }

            if (c >= 0) {
                // only read cell data for children not in the selected project list
                continue;
            }

            // The cell data lookups take a vector of items, so it holds just this one child.
            Vector<ElementItem> elementItems = new Vector<ElementItem>();
            elementItems.add(child);

            // Section 2 loads cell data for the model's capital class and section 3 for its
            // operating impact class, both for the report's version and year.
            if (pdParams.isSectionIncluded(2)) {
                CellData cellData = cds.getCellData(application, connection, session, pdParams.getVersion(), modelDataSet.getCapitalClass(), pdParams.getYear(), elementItems, false, false, false, false, false);
                // add data to capital project
                child.getCapitalProjectInfo().setProjectCellData(cellData);
            }
            // add op impact cell data
            if (pdParams.isSectionIncluded(3)) {
                CellData opImpactData = cds.getCellData(application, connection, session, pdParams.getVersion(), modelDataSet.getOperatingImpactClass(), pdParams.getYear(), elementItems, false, false, false, false, false);
                // add data to capital project
                child.getCapitalProjectInfo().setOpImpactCellData(opImpactData);
            }
        }

        // Runs after the loop so every child's op impact data is loaded before the parent's keys
        // are rebuilt. The parent is the first item in its own list and keeps its own keys, so it
        // is skipped there. This assumes each parent's op impact cell data is not null.
        if (pdParams.isSectionIncluded(3)) {
            // add all the child op impact cell keys to parent cell data
            for (CapitalProject project : parentChildren.keySet()) {
                // add the children's cell keys to the parent's own cell keys
                for (CapitalProject child : parentChildren.get(project)) {
                    // This is an identity test, not equals. The parent was added to its own list
                    // as the same object used as the key, so only that entry is skipped.
                    if (child == project) {
                        continue;
                    }
                    // Keys are appended in list order, so each parent ends with its own keys
                    // followed by those of each child.
                    project.getCapitalProjectInfo().getOpImpactCellData().addCellKeys(
                            child.getCapitalProjectInfo().getOpImpactCellData().getCellKeysList());
                }
            }
        }

        // map of project item to its division node
        TreeMap<ElementItem, TreeNode> divisionMap = new TreeMap<ElementItem, TreeNode>();

        // find capitalTree
        Element capitalProjectElement = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Capital Projects"));
        Tree tree = cds.getTree(application, connection, session.getUser(), new Tree("Capital Projects"), true);
        // Loads the nodes of the named capital tree for the Capital Projects element, so their
        // levels and parents can be walked below.
        tree = cds.getTreeNodes(application, connection, session.getUser(), tree, false, capitalProjectElement, false, false, true, -99);
        // find division level number
        int levelNo = -1;
        // The first level whose upper-cased description contains DIVISION wins. If none matches,
        // levelNo stays -1, and only a node numbered -1 could then match.
        for (TreeLevel treeLevel : tree.getLevels()) {
            if (treeLevel.getLevelDescription().toUpperCase().contains("DIVISION")) {
                levelNo = treeLevel.getLevelNo();
                break;
            }
        }

        // For each leaf, the walk climbs through its ancestors. With the division at level 2 and a
        // leaf at level 4, the level-3 ancestor passes both tests and the level-2 ancestor is
        // mapped.
        for (TreeNodeContainer ntnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
            for (TreeNodeContainer etnc : ntnc.getElementChildren()) {
                TreeNodeContainer parent = etnc;
                while (true) {
                    parent = parent.getParentTreeNodeContainer();
                    // Reaching a level number below the division level means the walk has passed
                    // above it, so that leaf gets no entry.
                    if (parent == null || parent.getTreeNode().getLevelNo() < levelNo) {
                        break;
                    }
                    if (parent.getTreeNode().getLevelNo() == levelNo) {
                        divisionMap.put(etnc.getTreeNode().getElementItem(), parent.getTreeNode());
                        break;
                    }
                }
            }
        }

        // Keyed by cost element item. Each value is (group, summary), and each side is an (order
        // number, label) pair.
        TreeMap<ElementItem, Pair<Pair<Integer, String>, Pair<Integer, String>>> opImpactRollups = new TreeMap<ElementItem, Pair<Pair<Integer, String>, Pair<Integer, String>>>();
        Tree opImpactTree = application.getCoreDataSource().getTree(application, connection, session.getUser(), new Tree("Cost Element Tree Fir"), true);
        opImpactTree = application.getCoreDataSource().getTreeNodes(application, connection, session.getUser(), opImpactTree, false, new Element("Cost Element"), false, false, true, -99);
        for (TreeNodeContainer ntnc : TreeUtilities.getChildNodeContainers(opImpactTree.getRoot())) {
            for (TreeNodeContainer etnc : ntnc.getElementChildren()) {
                TreeNode summaryNode = null;
                TreeNode groupNode = null;
                TreeNodeContainer parent = etnc;
                // Climbing records the level-2 ancestor as the group and the level-1 ancestor as
                // the summary. The entry is written only when the climb ends at a null parent or
                // at level 0.
                while (true) {
                    parent = parent.getParentTreeNodeContainer();
                    if (parent == null || parent.getTreeNode().getLevelNo() < 1 ) {
                        // Leaves that lack either ancestor, or whose summary node id is anything
                        // other than Exp or Rev (compared case-insensitively), get no rollup.
                        if (summaryNode != null && groupNode != null && (summaryNode.getNodeId().equalsIgnoreCase("Exp") || summaryNode.getNodeId().equalsIgnoreCase("Rev"))) { 
                            ElementItem costElement = etnc.getTreeNode().getElementItem();
                            // Exp with group Int or Trf gives 2, Rev gives 1, and Exp with any
                            // other group keeps 0. For example, Exp/Trf yields (2, "Other").
                            int summaryId = 0;
                            if (summaryNode.getNodeId().equalsIgnoreCase("Exp") && (groupNode.getNodeId().equalsIgnoreCase("Int") || groupNode.getNodeId().equalsIgnoreCase("Trf"))) { 
                                summaryId = 2;
                            }
                            if (!summaryNode.getNodeId().equalsIgnoreCase("Exp")) {
                                summaryId = 1;
                            }
                            // Summary id 2 replaces the summary description with "Other", so every
                            // Int and Trf group falls under one label.
                            Pair<Integer, String> summary = new Pair<Integer, String>(summaryId, summaryId == 2? "Other" : summaryNode.getDescription());
                            // The group's position within its parent becomes its order number.
                            Pair<Integer, String> group = new Pair<Integer, String>(groupNode.getSeqWithinParent(), groupNode.getDescription());
                            Pair<Pair<Integer, String>, Pair<Integer, String>> rollup = new Pair<Pair<Integer, String>, Pair<Integer, String>>(group, summary );
                            opImpactRollups.put(costElement, rollup);
                        }
                        break;
                    }
                    if (parent.getTreeNode().getLevelNo() == 2) {
                        // this is group
                        groupNode = parent.getTreeNode();
                    }
                    if (parent.getTreeNode().getLevelNo() == 1) {
                        // this is summary
                        summaryNode = parent.getTreeNode();
                    }
                }
            }
        }
        // The rollups reach the report only through the params' custom data under this key.
        pdParams.setCustomData("OpImpactRollups", opImpactRollups);

        // allow for long descriptions
        pdParams.setMaxDescriptionHeight(667);
        // The division map built above is passed in along with the parent/child groups.
        return new CTBProjectDetailsReportDatasource(application, locale, report, parentChildren, divisionMap);
    }


}
