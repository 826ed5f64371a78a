/*
 * Exposes the department charge report inherited from EmployeeschargedtoDepartment under its own
 * title, calling employeesChargedToDepartmentReport with the session user and two fixed flags.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;

public class EmployeesFTEandHourschargedtoDepartmentwithSplitType extends EmployeeschargedtoDepartment {

    public EmployeesFTEandHourschargedtoDepartmentwithSplitType(int seqNo) {
        super(seqNo);
    }

    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Employees, FTE's and Hours charged to Department (with Split Type)",
                1,
                3);
    }

    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection dbConn, Session session,
                                                  Locale locale, GetReportParameter reportParameter)
            throws Exception {
        // The two boolean flags are fixed at true and false for this report; the subclass
        // EmployeesFTEandHourschargedtoDepartment passes the same values.
        return employeesChargedToDepartmentReport(application, dbConn, session.getUser(), locale, reportParameter,
                 true, false);
    }

}
