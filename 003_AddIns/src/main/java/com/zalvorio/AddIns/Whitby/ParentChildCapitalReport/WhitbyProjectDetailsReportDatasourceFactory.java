/*
 * Builds a map from each selected report project to its child projects, loads cell data for
 * children that are not selected themselves, and returns the Whitby report datasource. A child is
 * added when it is not archived, is not its own parent, and its related item matches a selected
 * project; each list is created with the parent as its first entry. sortProjects is empty, so the
 * selected projects keep the order they were chosen in. The page sizes and subreport spacing are
 * fixed here.
 */
package com.zalvorio.AddIns.Whitby.ParentChildCapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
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

public class WhitbyProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {

	@SuppressWarnings("unchecked")
	public FreeFormReportDatasource createDatasource(Application application, DBConnection connection, Locale locale, Session session, FreeFormReport report) throws Exception {
			// The datasource returned by the superclass is not kept; the Whitby datasource built
			// at the end is returned instead.
			super.createDatasource(application, connection, locale, session, report);

			CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();
			CoreDatasource cds = application.getCoreDataSource();
			
			ModelDataSet modelDataSet = cpds.getModelDataSet(application, connection, session, locale, true, false);
			
			// Every project in the model is scanned, not just the selected ones, because children
			// need not be selected.
			List<CapitalProject> allProjects = modelDataSet.getCapitalProjects().getAllProjects();
			
			// The cast goes through Object, and the result is the params object that the report
			// datasource later reads.
			ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams)(Object)report.getParams();
	
			List<CapitalProject> projects = pdParams.getProjects();
			TreeMap<CapitalProject, List<CapitalProject>> parentChildren = new TreeMap<CapitalProject, List<CapitalProject>>();
			
			for(CapitalProject child : allProjects) {
				ElementItem pitem = child.getRelatedElementItem(child.getElement());
				if(pitem == null) continue; // child is not under a parent
				// Matches the parent item against the selected projects, so the selected instance,
				// not a model copy, becomes the map key.
				int i = projects.indexOf(pitem);
				if(i < 0) continue; // parent not included in report
				CapitalProject parent = projects.get(i);
				// child is a parent do not include
				if(parent.equals(child)) continue;
				// child is an archived project do not include
				if(child.isArchived()) continue;
				List<CapitalProject> children = parentChildren.get(parent);
				if(children == null) {
					children = new ArrayList<CapitalProject>();
					parentChildren.put(parent, children);
					// The parent goes first, so its own cell data is added together with its
					// children's in the budget rows.
					children.add(parent);
				}
				// A child that is also selected is stored as its selected instance, which already
				// has its report data.
				int c = projects.indexOf(child);
				if(c >= 0) {
					children.add(projects.get(c));
				} else {
					children.add(child);
				}
				// if child is already selected reports for it will be loaded automatically
				if(c >= 0) continue;
				// load cell data for child projects
				Vector<ElementItem> elementItems = new Vector<ElementItem>();
				elementItems.add(child);
				if(pdParams.isSectionIncluded(2)) {
					// Section 2 loads the capital-class cell data that the budget datasource reads
					// through getProjectCellData.
					CellData cellData = cds.getCellData(application, connection, session, pdParams.getVersion(), modelDataSet.getCapitalClass(), pdParams.getYear(), elementItems, false, false, false, false, false);
					child.getCapitalProjectInfo().setProjectCellData(cellData);
				}
				
				if(pdParams.isSectionIncluded(3)) {
					// Section 3 loads operating-impact cell data for the child in the same way.
					CellData opImpactData = cds.getCellData(application, connection, session, pdParams.getVersion(), modelDataSet.getOperatingImpactClass(), pdParams.getYear(), elementItems, false, false, false, false, false);
					child.getCapitalProjectInfo().setOpImpactCellData(opImpactData);
				}		
			}

			pdParams.setMaxDescriptionHeight(667);
			return new WhitbyProjectDetailsReportDatasource(application, locale, report, parentChildren);
	}
	
	/**
	 * Left empty, so the selected projects keep their given order.
	 */
	protected void sortProjects(List<CapitalProject> projects) {
	}
	
	/**
	 * Returns a spacing of 2 for the base factory to use between subreports.
	 */
	protected int getSubreportSpacing() {
		return 2;
	}
}
