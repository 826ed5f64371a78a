/*
 * Factory for the project-details report that lets the base factory build the datasource and then
 * attaches an "OpImpactRollups" map to the report params. The map is built from the "ROW Accounts
 * (Parent)" tree. Each account item is keyed to a group pair taken from its second-level ancestor
 * and a summary pair, revenue or expenditure, taken from its top-level ancestor.
 * ROWProjectDetailsOpImpactDatasource reads this map from the params when it creates rows, and
 * getDataSource supplies the ROW report datasource whose subreport uses it.
 */
package com.zalvorio.AddIns.ROW.CapitalDetailsReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.Collections;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class ROWProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {

	@Override
	public FreeFormReportDatasource createDatasource(Application application, DBConnection dbc, Locale locale, Session session, FreeFormReport report) throws Exception {
		
		FreeFormReportDatasource ds = super.createDatasource(application, dbc, locale, session, report);
		
	    // The cast requires the report to carry project-details params; any other params type
	    // fails here with a ClassCastException.
	    ProjectDetailsReportParams projectDetailsParams = (ProjectDetailsReportParams) report.getParams();

	    addCustomParams(application, dbc, locale, session.getUser(), projectDetailsParams);
		return ds;
	}
	
	public void addCustomParams(Application application, DBConnection dbc, Locale locale, User user, ProjectDetailsReportParams params) throws Exception {
		createOpImpactRollups(application, dbc, locale, user, params);
	}
	
	private void createOpImpactRollups(Application application, DBConnection dbc, Locale locale, User user, ProjectDetailsReportParams params) throws Exception {
		//Populate summary and group elements for the Operating Budget Impact section
		//Retrieve ROW Accounts (Parent) Tree and populate fields accordingly, based on ElementItem
		Tree accountTree = new Tree("ROW Accounts (Parent)");
		accountTree = application.getCoreDataSource().getTree(application, dbc, user, accountTree, true);

		accountTree = application.getCoreDataSource().getTreeNodes(application, dbc, user, accountTree, false, new Element("Account"), false, false, true, -99);
		TreeMap<ElementItem, Pair<Pair<Integer, String>, Pair<Integer, String>>> map = new TreeMap<ElementItem, Pair<Pair<Integer, String>, Pair<Integer, String>>>();
		// Sorting sets the put order, so if an item appears under more than one node, the last one
		// in sorted order decides its rollup.
		Collections.sort(accountTree.getNodes(), new TreeNode.NodeItemComparator());
		for (TreeNode tn: accountTree.getNodes()) {
			
			// Only element-item nodes are mapped, and nodes whose parent unique id is 1 are also
			// skipped.
			if (!tn.isElementItem() || tn.getParentUniqueId() == 1)
				continue;	
			
			TreePath tp = TreeUtilities.getTreeNodePath(tn, accountTree.getNodes());
			
			// A usable path needs a root, a top-level node and a group node; for root > Revenues >
			// Taxes > item, p1 is Revenues and p2 is Taxes.
			if (tp.getPathCount() < 3)
				continue;

			TreeNode p1 = (TreeNode)tp.getPathComponent(1);
			TreeNode p2 = (TreeNode)tp.getPathComponent(2);
			ElementItem elementItem = tn.getElementItem();
			// The group sorts by the group node's position within its parent and shows that node's
			// description.
			Pair<Integer, String> group = new Pair(p2.getSeqWithinParent(), p2.getNodeDescription());
			MessageTranslator t = new Translator(application, locale);
			// Any top-level node not described exactly "Revenues" counts as Expenditures.
			String description = p1.getDescription().equals("Revenues") ? "Revenues" : "Expenditures";
			// Expenditures get 0 and Revenues get 1, so in the example the summary is (1, local
			// name of "Revenues"); this integer is what the Type field reports.
			Pair<Integer, String> summary = new Pair<Integer, String>(description.equals("Expenditures") ? 0 : 1, t.getLocalName(description));
			
			map.put(elementItem, new Pair<Pair<Integer, String>, Pair<Integer, String>>(group, summary));
		}

		params.setCustomData("OpImpactRollups", map);

	} 
    
	
	/**
	 * Returns the ROW report datasource, so its op impact subreport uses the rollup-aware
	 * datasource.
	 */
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		FreeFormReportDatasource ds = new ROWProjectDetailsReportDatasource(application, locale, report); 
		return ds;
	}
	
}
