/*
 * Contract every salary plan report meets, built-in or add-in. A report exposes an SPReportScheme,
 * builds its output as a list of SimpleSpreadsheetModel pages from the given parameters, and
 * carries a seqNo that SalaryPlanReportMethods sorts by. equals and compareTo are redeclared so
 * that implementations define report identity, which the add-in replacement lookup relies on.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.Locale;

@SuppressWarnings({"unchecked"})
public interface SPReport extends Comparable {
    public SPReportScheme getReportScheme();
    public List<SimpleSpreadsheetModel> getReport(Application application,
            DBConnection dbConn, Session session, Locale locale,
            GetReportParameter grParams) throws Exception;
    public int getSeqNo();
    @Override
    public boolean equals(Object o);
    @Override
    public int compareTo(Object o);
}
