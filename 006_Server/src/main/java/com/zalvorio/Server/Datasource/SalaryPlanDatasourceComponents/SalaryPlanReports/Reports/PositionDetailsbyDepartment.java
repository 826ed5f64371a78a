/*
 * Produces one position-detail spreadsheet for each selected department, with no summary sheet.
 * The salary-plan model is loaded once for the requested year and version. Each department's
 * positions are then loaded, post-processed by that model, and handed to a position report model
 * together with the organization's currency. Progress goes to the request's process record.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.PositionReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The report type; getReport simply delegates to a protected builder that subclasses can reuse.
 */
public class PositionDetailsbyDepartment extends SPAbstractReport {
    public PositionDetailsbyDepartment(int seqNo) {
        super(seqNo);
    }

    /**
     * Uses the shorter scheme constructor; the title is passed as a literal and is not run through
     * the Translator.
     */
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Position Details by Department", 1,
                3);
    }

    /**
     * Passes the session's user and the request straight into the builder.
     */
    @SuppressWarnings("unchecked")
    public List<SimpleSpreadsheetModel> getReport(Application application,
                                                  DBConnection connection,
                                                  Session session,
                                                  Locale locale,
                                                  GetReportParameter parameter) throws Exception {
        return positionDetailsByDepartmentReport(application, connection, session.getUser(), locale, parameter);
    }

    /**
     * Returns one model per selected department, in selection order. Exceptions from loading
     * propagate out, so the caller receives no partial list.
     */
    protected List<SimpleSpreadsheetModel> positionDetailsByDepartmentReport(Application application,
                                                                             DBConnection connection,
                                                                             User user,
                                                                             Locale locale,
                                                                             GetReportParameter reportParameter) throws Exception {
        List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
        List selections = reportParameter.getSelections();
        // Null or empty selections give an empty list, and the process record is never touched.
        if ((selections == null) || selections.isEmpty()) {
            return models;
        }
        // Every selection must be a SalaryPlanElementItem; any other element fails with a
        // ClassCastException in the loop.
        List<SalaryPlanElementItem> departments = selections;
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection,
                user, reportParameter.getYear(), reportParameter.getVersion(), null);
        Translator translator = new Translator(application, locale);
        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        // Counting starts at 1, so the value reported for a department already includes that
        // department. For example, four departments report 25, 50, 75 and 100 percent as each one
        // starts loading.
        int processValue = 1;
        int totalValue = departments.size();
        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            processRecord.setPercentComplete((int) ((double) processValue++ / totalValue * 100.0));
            // A new parameter per department selects that department's item, matched against the
            // department element of the model's mapping.
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
            parameter.setSelection(department.getElementItem().getItem());
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
            List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
            // Positions are post-processed by the shared model before the report model reads them.
            modelDataSet.postLoadPositions(positions);

            // Each sheet uses the organization's currency and the requested number of decimals.
            PositionReportModel reportModel = new PositionReportModel(translator, positions,
                    modelDataSet.getOrganization().getCurrency(), department, reportParameter.getDecimals());

            models.add(new SimpleSpreadsheetModel(reportModel));
        }
        // Success is set only when every department finished without an exception.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        return models;
    }
}
