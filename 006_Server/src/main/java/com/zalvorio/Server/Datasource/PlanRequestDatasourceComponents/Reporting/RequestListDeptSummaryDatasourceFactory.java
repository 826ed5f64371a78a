/*
 * Builds a request list datasource in which each group of rows that DeptComparator ranks equal is
 * collapsed into one summary row with a localized title.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.List;
import java.util.Locale;

public class RequestListDeptSummaryDatasourceFactory extends RequestListDatasourceFactory {

	@Override
	protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
		RequestListDatasource ds = new RequestListDatasource(application, locale, report);
		ds.setTitle(ds.getLocalName("Plan Requests - Department Summary"));
		List<ProjectListRow> rows = ds.getProjectRows(); 
		
		TreeMapSet<ProjectListRow> summaryRows = new TreeMapSet<ProjectListRow>(new ProjectListRow.DeptComparator());
		for(ProjectListRow row:rows){
			// The first row of a group becomes its summary row, and each later row adds its
			// expenditure and every fund column into it. For example, rows with expenditures 10,
			// 20 and 5 leave one row with 35.
			ProjectListRow summaryRow = summaryRows.get(row);
			if(summaryRow==null){
				summaryRows.add(row);
				continue;
			}
			summaryRow.addExpenditure(row.getExpAmt());
			for(int c=0; c<row.getFundColumnCount(); c++){
				summaryRow.addFundAmount(c, row.getFundValueAt(c));
			}			
		}
	
		// The datasource's row list is emptied and refilled with the summary rows only.
		ds.getProjectRows().clear();
		ds.getProjectRows().addAll(summaryRows.values());
		
		return ds;
	}
}
