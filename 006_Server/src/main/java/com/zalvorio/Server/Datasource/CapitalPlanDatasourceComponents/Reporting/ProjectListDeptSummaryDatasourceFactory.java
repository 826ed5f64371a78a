/*
 * Builds a department summary from the ordinary project list. Rows that DeptComparator treats as
 * equal are folded into one row per department by summing expenditure and every fund column. The
 * summed rows then replace the list's contents, and a localized department-summary title is set.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.List;
import java.util.Locale;

public class ProjectListDeptSummaryDatasourceFactory extends ProjectListDatasourceFactory {

    @Override
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
        final ProjectListDatasource ds = new ProjectListDatasource(application, locale, report);
        ds.setTitle(ds.getLocalName("Capital Projects - Department Summary"));
        final List<ProjectListRow> rows = ds.getProjectRows();
        TreeMapSet<ProjectListRow> summaryRows = new TreeMapSet<ProjectListRow>(new ProjectListRow.DeptComparator());
        for (ProjectListRow row : rows) {
            // The first row met for a department is stored as is, and later rows of that
            // department add their amounts into it. That row object therefore keeps the project
            // and fields of the first project in list order.
            ProjectListRow summaryRow = summaryRows.get(row);
            if (summaryRow == null) {
                summaryRows.add(row);
                continue;
            }
            summaryRow.addExpenditure(row.getExpAmt());
            for (int c = 0; c < row.getFundColumnCount(); c++)
                summaryRow.addFundAmount(c, row.getFundValueAt(c));
        }
        // The list is cleared before refilling so that only the merged rows remain, one per
        // department.
        ds.getProjectRows().clear();
        ds.getProjectRows().addAll(summaryRows.values());
        return ds;
    }

}
