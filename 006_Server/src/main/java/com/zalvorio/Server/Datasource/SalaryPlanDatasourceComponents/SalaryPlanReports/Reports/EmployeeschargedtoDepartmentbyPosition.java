/*
 * Builds the "Employees charged to Department by Position" report. It inherits all of its loading
 * and calculation from the department report builder it extends, and only supplies its own scheme
 * title and one combination of the builder's three boolean flags.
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

public class EmployeeschargedtoDepartmentbyPosition extends EmployeeschargedtoDepartment {
    
    public EmployeeschargedtoDepartmentbyPosition(int seqNo) {
        super(seqNo);
    }
    
    @Override
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Employees charged to Department by Position", 1, 3);
    }
    
    @Override
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter parameter) throws Exception{
        // Only the session's user is passed on. The flag values false, false, true are the only
        // thing that separates this variant from its sibling reports built on the same inherited
        // method.
        return employeesChargedToDepartmentReport(application, connection, session.getUser(), locale, parameter, false, false, true);
    }
}
