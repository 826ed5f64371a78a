/*
 * Creates project detail report datasources that print without the placeholder gallery page.
 * createDatasource loads two trees by name, "Town of Ajax" and "Project Manager", fills their
 * nodes, and stores them in fields before handing off to the base createDatasource. getDataSource
 * reads those fields, so it only gets loaded trees after createDatasource has set them. The main
 * template keeps the base transformation, then its detail band is resized.
 */
package com.zalvorio.AddIns.Ajax.CapitalReport;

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

import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JasperDesign;

@SuppressWarnings("unchecked")
public class AjaxProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory
{
	/**
	 * Set by createDatasource and read by getDataSource; both are null until createDatasource has
	 * run.
	 */
	private Tree orgTree;
	private Tree pmTree;

	@Override
	public FreeFormReportDatasource createDatasource(
			Application application,
			DBConnection connection,
			Locale locale,
			Session session,
			FreeFormReport report) throws Exception
	{
		CoreDatasource ds = application.getCoreDataSource();
		// Each tree is fetched by name, and getTreeNodes then loads that tree's nodes into it
		// before use.
		orgTree = ds.getTree(application, connection, session.getUser(), new Tree("Town of Ajax"), false);
		ds.getTreeNodes(application, connection, session.getUser(), orgTree, true, new Element(""), false, false, true, 99);
		pmTree = ds.getTree(application, connection, session.getUser(), new Tree("Project Manager"), false);
		ds.getTreeNodes(application, connection, session.getUser(), pmTree, true, new Element(""), false, false, true, 99);
		return super.createDatasource(application, connection, locale, session, report);
	}

	protected FreeFormReportDatasource getDataSource(
			Application application,
			Locale locale,
			FreeFormReport report)
	{
		// false means a project with an empty gallery gets no placeholder image.
		return new AjaxProjectDetailsReportDatasource(application, locale, report, orgTree, pmTree, false);
	}

	protected int getSubreportSpacing()
	{
		// Fixed spacing of 5 between subreports.
		return 5;
	}

	@Override
	protected boolean transformMainTemplate(
			Application application,
			DBConnection connection,
			Session session, Locale locale,
			JasperDesign design,
			FreeFormReport report) throws Exception
	{
		boolean ret = super.transformMainTemplate(application, connection, session, locale, design, report);
		JRDesignBand detail = (JRDesignBand) design.getDetail();
		// Set after the base transformation so that it replaces whatever height the base set. The
		// cast assumes the detail band is a JRDesignBand.
		detail.setHeight(498);
		return ret;
	}
}
