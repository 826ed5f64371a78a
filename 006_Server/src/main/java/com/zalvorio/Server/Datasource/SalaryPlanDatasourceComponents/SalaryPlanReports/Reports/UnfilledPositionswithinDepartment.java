/*
 * Builds one unfilled-positions spreadsheet for each selected department, followed by a summary
 * sheet covering the employees of all of them. The salary-plan model is loaded once. For each
 * department, the code loads employees, then positions, then employee-position steps, and has the
 * shared model post-process each of these in that order. The employees then go to a department
 * sheet and into a combined list for the summary sheet. The report models are created through the
 * overridable getReportModel hook, with a flag that marks the summary call. Progress goes to the
 * request's process record.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.Reports.ReportModels.UnfilledReportModel;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPAbstractReport;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The report type; getReport forwards to a protected builder so subclasses can reuse it.
 */
public class UnfilledPositionswithinDepartment extends SPAbstractReport {
    public UnfilledPositionswithinDepartment(int seqNo) {
        super(seqNo);
    }

    /**
     * The title is a literal and is not run through the Translator.
     */
    public SPReportScheme getReportScheme() {
        return new SPReportScheme("Unfilled Positions within Department",
                1, 3,
                false, false, false);
    }

    /**
     * Forwards the session's user and the request to the builder.
     */
    @SuppressWarnings("unchecked")
    public List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale, GetReportParameter parameter) throws Exception {
        return unfilledByEmployeeWithinDepartmentReport(application, connection, session.getUser(), locale,
                parameter);
    }

    /**
     * Returns one model per selected department, in selection order, then one summary model. Any
     * failure while loading propagates out, so the caller receives no partial list.
     */
    protected List<SimpleSpreadsheetModel> unfilledByEmployeeWithinDepartmentReport(Application application,
                                                                                    DBConnection connection,
                                                                                    User user,
                                                                                    Locale locale,
                                                                                    GetReportParameter reportParameter) throws Exception {
        List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
        List selections = reportParameter.getSelections();
        // Null or empty selections give an empty list before the process record is touched.
        if ((selections == null) || selections.isEmpty()) {
            return models;
        }
        // Each selection must be a SalaryPlanElementItem, or the loop throws a ClassCastException.
        List<SalaryPlanElementItem> departments = selections;
        ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection,
                user, reportParameter.getYear(), reportParameter.getVersion(), null);
        Translator translator = new Translator(application, locale);
        // Holds the employees of every department for the summary sheet; positions are not
        // gathered across departments.
        List<Employee> allEmployees = new ArrayList<Employee>();
        ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
        processRecord.setStatus(ProcessRecord.STATUS_STARTED);
        int processValue = 0;
        int totalValue = departments.size();

        for (SalaryPlanElementItem department : departments) {
            processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
            // The counter is read before it is incremented, so three departments report 0, 33 and
            // 66 percent as each one starts.
            processRecord.setPercentComplete((int) ((double) processValue++ / totalValue * 100.0));
            LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(1);
            parameter.setSelection(department.getElementItem().getItem());
            parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
            List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadEmployees(employees);
            // The employees are added before their positions and steps are loaded, so the summary
            // list shares the same objects that receive that data below.
            allEmployees.addAll(employees);

            // Positions and steps are loaded even when the department has no employees. The shared
            // parameter's load type is switched for the position load and then set back to 1
            // before the steps load.
            parameter.setLoadType(4);
            List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection,
                    modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), parameter);
            modelDataSet.postLoadPositions(positions);

            parameter.setLoadType(1);
            EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, modelDataSet.getSelectedYear(),
                    modelDataSet.getSelectedVersion(), employees, positions, parameter);
            // Steps are attached to these employees and positions before the hook builds the
            // department sheet.
            modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);

            // The hook receives false here, marking this as a department sheet rather than the
            // summary; its result is then passed into a new SimpleSpreadsheetModel.
            SimpleSpreadsheetModel reportModel = getReportModel(translator, employees, department, false);
            models.add(new SimpleSpreadsheetModel(reportModel));
        }
        processRecord.setMessage(translator.getLocalName("Creating Summary..."));
        // After the loop the counter equals the department count, so the summary step reports 100
        // percent.
        processRecord.setPercentComplete((int) ((double) processValue / totalValue * 100.0));
        // This pseudo-department labels the summary sheet with the localized "Summary" text; its
        // string array leaves the first cell empty and puts the item text second.
        ElementItem summaryItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(),
                translator.getLocalName("Summary")) {
                    public String[] toStringArray() {
                        return new String[]{"", getItem()};
                    }

                };

        SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
        // The same hook with true builds the summary from every department's employees, in load
        // order.
        SimpleSpreadsheetModel reportModel = getReportModel(translator, allEmployees, department, true);
        models.add(new SimpleSpreadsheetModel(reportModel));
        // Set only when no exception occurred during any department or the summary.
        processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);

        return models;
    }

    /**
     * Hook that creates each sheet's model; a subclass can override it to supply another model for
     * the same employee lists and summary flag.
     */
    protected SimpleSpreadsheetModel getReportModel(MessageTranslator translator,
                                                    List<Employee> employees,
                                                    ConvertStringArray stringArray,
                                                    boolean isSummary) {
        return new UnfilledReportModel(translator, employees, stringArray, isSummary);
    }
}
