/*
 * Produces the same department charge report as its parent, called with the same flags. It then
 * hides every column numbered 10 or above in each sheet of each returned model.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.Column;
import com.zalvorio.ClientServer.Data.General.SimpleReport.Sheet;
import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;

public class EmployeesFTEandHourschargedtoDepartment extends EmployeesFTEandHourschargedtoDepartmentwithSplitType {

    public EmployeesFTEandHourschargedtoDepartment(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Employees, FTE's and Hours charged to Department",
                1,
                3);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConn, Session session,
                                                  Locale locale, GetReportParameter reportParameter)
            throws Exception {
        // Uses the same arguments as the parent's getReport, so only the title and the hidden
        // columns differ.
        List<SimpleSpreadsheetModel> models = employeesChargedToDepartmentReport(application, dbConn,
                session.getUser(), locale, reportParameter, true, false);
        for (SimpleSpreadsheetModel model : models) {
            for (Sheet sheet : model.getSheets()) {
                for (Column column : sheet.getColumns()) {
                    // Columns are hidden by number: for example, columns 10 and 11 are hidden
                    // while column 9 stays visible.
                    if (column.getColumnNo() >= 10) {
                        sheet.addHiddenColumn(column.getColumnNo());
                    }
                }
            }
        }
        return models;
    }

}
