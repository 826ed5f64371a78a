/*
 * Creates the Oakville project details datasource after loading the tree it needs.
 * createDatasource fetches the tree and its nodes into a field, then defers to the parent;
 * getDataSource builds the datasource with whatever tree that field holds.
 */
package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;

public class OakvilleProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory
{
	/**
	 * Written by createDatasource and read by getDataSource, so both share it across calls on the
	 * same factory.
	 */
	private Tree tree = null;
	
	@Override
	public FreeFormReportDatasource createDatasource(Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report) throws Exception
    {
		// First, get the tree
		CoreDatasource ds = application.getCoreDataSource();
		tree = ds.getTree(application, connection, session.getUser(), new Tree("Project Detail Sheet"), false);
		// The tree's nodes must be loaded before the datasource is built, because budget rows are
		// read from its node hierarchy.
		ds.getTreeNodes(application, connection, session.getUser(), tree, false, new Element("Object.Subsidiary"), false, false, true, 99);

		return super.createDatasource(application, connection, locale, session, report);
    }
	
	// Supplies the Oakville datasource, which uses the loaded tree
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report)
    {
        return new OakvilleProjectDetailsReportDatasource(application, locale, report, tree);
    }
}
