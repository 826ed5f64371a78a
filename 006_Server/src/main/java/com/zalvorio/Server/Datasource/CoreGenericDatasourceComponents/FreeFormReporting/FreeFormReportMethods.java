/*
 * Stores, lists and runs JasperReports-based free-form reports on the server. getFreeFormReports
 * and upateFreeFormReports read and write the report and template tables for administration.
 * getFreeFormReportsList merges nine built-in reports for report type 1 or 2 with the stored rows
 * for that type, so a caller can pick one. executeFreeFormReport runs a picked report in stages:
 * the factory class named on the report builds a data source, built-in class-path templates and
 * stored templates are attached, flagged templates are rewritten and recompiled, and MAIN_TEMPLATE
 * is filled. All database work goes through named statements on the caller's DBConnection, and the
 * FreeFormReport objects passed in are changed in place.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectsByAttributeParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportTemplate;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

/**
 * Holds only static methods with no fields. Every call gets its application and connection as
 * arguments, so calls share nothing except the FreeFormReport objects passed to them.
 */
public class FreeFormReportMethods{

    /**
     * Loads every stored report of every type, with no built-in defaults merged in. It then
     * attaches each stored template to its report as raw bytes. Reports are read first so that the
     * template pass can find each template's owner in the list.
     */
    public static List<FreeFormReport> getFreeFormReports(Application app, DBConnection cn, Session session, Locale local) throws Exception{
        List<FreeFormReport> list = new ArrayList<FreeFormReport>();
        MessageTranslator ts = new Translator(app,local);

        // Get the reports
        DBStatement stmt = cn.createStatement(0, "FREE_FORM_REPORTS_GETALL");
        DBResults results = stmt.execute();
        // Only result set 0 is read. The loop stops when that set runs out of rows, and a null
        // result leaves the list empty.
        while (results != null && results.getNoResultSets() >= 0) {
            if(!results.getResultSet(0).hasMoreRows()) break;
            DBRow row = results.getResultSet(0).getNextRow();
            // Column 3 holds the type and column 0 the id, in the same (type, id) order the
            // built-in defaults use below.
            FreeFormReport report = new FreeFormReport(row.getField(3).getIData(),row.getField(0).getSData());
            report.setSeqNo(row.getField(1).getIData());
            report.setDescription(row.getField(2).getSData());
            report.setDataSourceFactory(row.getField(4).getSData());
            report.setUIManager(row.getField(5).getSData());
            list.add(report);
        }

        // Now get the templates and attach them to their reports
        stmt = cn.createStatement(0, "FREE_FORM_REPORT_TEMPLATES_GETALL");
        // The second query reuses the same statement and result variables and reads only result
        // set 0.
        results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0) {
            if(!results.getResultSet(0).hasMoreRows()) break;
            DBRow row = results.getResultSet(0).getNextRow();
            // This probe report holds only the id from column 0. indexOf finds the loaded report
            // through FreeFormReport equality, and the continue skips any template row whose id
            // matches no loaded report.
            FreeFormReport report = new FreeFormReport(row.getField(0).getSData());
            int i = list.indexOf(report);
            if(i < 0) continue;
            report = list.get(i);
            FreeFormReportTemplate template = new FreeFormReportTemplate(row.getField(1).getSData());
            template.setTransform(row.getField(2).getBoolData());
            byte[] bytes = row.getField(3).getBData();
            // A stored blob of zero or one byte counts as no template data, but the template is
            // still added without bytes. Here the bytes stay serialized, whereas
            // loadFreeFormReportTemplates turns them into a JasperReport.
            if(bytes.length > 1){
                template.setJasperReportData(bytes);
            }
            // The template is added to the report object already held in the list, so the returned
            // list carries it.
            report.getTemplates().add(template);
        }

        return list;
    }

    /**
     * Writes an administrator's edits back to the database. Every report in deletes is removed by
     * id first. Each report in updates is then either fully replaced or has only its sequence
     * number rewritten. The method returns true whenever no statement throws; a failing statement
     * propagates its exception out of the loop.
     */
    public static boolean upateFreeFormReports(Application app, DBConnection cn, Session session, List<FreeFormReport> deletes, List<FreeFormReport> updates) throws Exception{

        // Do the deletes first

        for(FreeFormReport report : deletes){
            DBStatement stmt = cn.createStatement(0, "FREE_FORM_REPORT_DELETE");
            // The delete is keyed by report id alone.
            stmt.addParameter(report.getId());
            stmt.execute();
        }

        for(FreeFormReport report : updates){
            // A changed report is replaced by a delete followed by an insert, so the insert always
            // starts from no row with that id. Its templates are then inserted under the report
            // id, in the order getTemplates returns them.
            if(report.isChanged() == true){
                DBStatement stmt = cn.createStatement(0, "FREE_FORM_REPORT_DELETE");
                stmt.addParameter(report.getId());
                stmt.execute();
                // Parameters follow the same order in which the read queries return columns: id,
                // sequence, description, type, factory class, UI manager class.
                stmt = cn.createStatement(0, "FREE_FORM_REPORT_INSERT");
                stmt.addParameter(report.getId());
                stmt.addParameter(report.getSeqNo());
                stmt.addParameter(report.getDescription());
                stmt.addParameter(report.getType());
                stmt.addParameter(report.getDataSourceFactory());
                stmt.addParameter(report.getUIManager());
                stmt.execute();
                // Template rows are written only for changed reports; an unchanged report keeps
                // whatever template rows it already has.
                for(FreeFormReportTemplate template : report.getTemplates()){
                    stmt = cn.createStatement(0, "FREE_FORM_REPORT_TEMPLATE_INSERT");
                    stmt.addParameter(report.getId());
                    stmt.addParameter(template.getTemplateId());
                    stmt.addParameter(template.isTransform());
                    stmt.addParameter(template.getJasperReportData());
                    stmt.execute();
                }
            }
            else{
                // A report whose only edit is its position gets a single update. The parameters go
                // in as sequence number first, then id.
                if(report.isSequenceChanged() == true){
                    DBStatement stmt = cn.createStatement(0, "FREE_FORM_REPORT_SEQ_UPDATE");
                    stmt.addParameter(report.getSeqNo());
                    stmt.addParameter(report.getId());
                    stmt.execute();
                }
            }
        }

        return true;
    }

    /**
     * Builds the list a user picks from for one report type: built-in defaults first, then stored
     * rows that are either added as new reports or used to override a matching default. Example:
     * for type 1, a stored row with id CapitalProjectsByPriority, description "  Top projects "
     * and a blank UI manager column leaves one entry. Its description becomes "Top projects" and
     * it keeps the built-in manager class.
     */
    public static List<FreeFormReport> getFreeFormReportsList(Application app, DBConnection cn, Session session, Locale local, int type) throws Exception{

        // The defaults go in first so that each stored row can be matched against them by id.
        List<FreeFormReport> list = getDefaultReports(app,local,type);

        // Get the reports for this type - note the list is pre-populated with the default reports
        DBStatement stmt = cn.createStatement(0, "FREE_FORM_REPORTS_GET");
        stmt.addParameter(type);
        DBResults results = stmt.execute();

        while (results != null && results.getNoResultSets() >= 0) {
            if(!results.getResultSet(0).hasMoreRows()) break;
            DBRow row = results.getResultSet(0).getNextRow();
            // Uses the same column layout as getFreeFormReports.
            FreeFormReport report = new FreeFormReport(row.getField(3).getIData(),row.getField(0).getSData());
            report.setSeqNo(row.getField(1).getIData());
            report.setDescription(row.getField(2).getSData());
            report.setDataSourceFactory(row.getField(4).getSData());
            report.setUIManager(row.getField(5).getSData());

            // Check for a default report to match with this report
            
            int i = list.indexOf(report);
            // No default has this id, so the stored row becomes a report of its own.
            if(i < 0){
                list.add(report);
                continue;
            }

            // A match was found now check for overriding the description / manager / factory

            FreeFormReport defaultReport = list.get(i);
            // A value that is blank after trimming leaves the built-in setting in place; a
            // non-blank value is stored trimmed.
            if(report.getDescription().trim().length() > 0){
                defaultReport.setDescription(report.getDescription().trim());
            }
            if(report.getUIManager().trim().length() > 0){
                defaultReport.setUIManager(report.getUIManager().trim());
            }
            if(report.getDataSourceFactory().trim().length() > 0){
                defaultReport.setDataSourceFactory(report.getDataSourceFactory().trim());
            }
        }

        // The order comes from FreeFormReport's compareTo, applied to the merged defaults and
        // stored reports together.
        Collections.sort(list);

        return list;
    }

    /**
     * Picks the built-in report set by type: 1 gives the capital plan reports and 2 the plan
     * request reports. Any other type gets an empty list, which is still a new ArrayList so
     * getFreeFormReportsList can add stored rows to it.
     */
    private static List<FreeFormReport> getDefaultReports(Application app, Locale local, int type) throws Exception{
        List<FreeFormReport> list;
        switch(type){
            case 1 :
                list = getCapitalPlanDefaultReports(app,local,type);
            break;
            case 2 :
                list = getPlanRequestDefaultReports(app,local,type);
            break;
            default :
                list = new ArrayList<FreeFormReport>();
        }
        return list;
    }

    /**
     * Builds the nine built-in capital plan reports with translated descriptions. Each one names a
     * server-side data source factory, which createFactory later loads by reflection, and a client
     * UI manager class, and gets its own parameter object. The ids here must match those tested in
     * loadCapitalDefaultReportTemplates, or the report gets no built-in templates.
     */
    private static List<FreeFormReport> getCapitalPlanDefaultReports(Application app, Locale local, int type) throws Exception{

        List<FreeFormReport> list = new ArrayList<FreeFormReport>();
        MessageTranslator ts = new Translator(app,local);
        FreeFormReport report;

        // PROJECT DETAILS
        report = new FreeFormReport(type,"CapitalProjectDetails");
        // Sequence numbers run from -9 to -1 across the nine defaults, giving each one a distinct
        // value below zero.
        report.setSeqNo(-9);
        report.setDescription(ts.getLocalName("Project details"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager");
        // Each report gets a new params object; executeFreeFormReport later reads the starting
        // page from it.
        report.setParams(new ProjectDetailsReportParams());
        list.add(report);

        // PROJECTS BY PRIORITY
        report = new FreeFormReport(type,"CapitalProjectsByPriority");
        report.setSeqNo(-8);
        report.setDescription(ts.getLocalName("Projects by priority"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListPriorityDatasourceFactory");
        // The priority, global rank, department and summary lists share one UI manager class and
        // plain CapitalReportParams; only the factory class differs between them.
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // PROJECTS BY ATTRIBUTES
        report = new FreeFormReport(type,"CapitalProjectsByAttributes");
        report.setSeqNo(-7);
        report.setDescription(ts.getLocalName("Projects by selected attributes"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectsByAttributeDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectsByAttributeUIManager");
        report.setParams(new ProjectsByAttributeParams());
        list.add(report);

        // PROJECTS BY GLOBAL RANK
        report = new FreeFormReport(type,"CapitalProjectsByGlobalRank");
        report.setSeqNo(-6);
        report.setDescription(ts.getLocalName("Projects by global rank"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListGlobalRankDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // PROJECTS BY DEPARTMENT / PRIORITY
        report = new FreeFormReport(type,"CapitalProjectsByDeptPriority");
        report.setSeqNo(-5);
        report.setDescription(ts.getLocalName("Projects by department / priority"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDeptPriorityDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // PROJECTS BY DEPARTMENT / RANK
        report = new FreeFormReport(type,"CapitalProjectsByDeptRank");
        report.setSeqNo(-4);
        report.setDescription(ts.getLocalName("Projects by department / rank"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDeptRankDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // DEPARTMENT SUMMARY
        report = new FreeFormReport(type,"CapitalProjectsDeptSummary");
        report.setSeqNo(-3);
        report.setDescription(ts.getLocalName("Department summary"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDeptSummaryDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.CapitalReportListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // PROJECT EVENTS
        report = new FreeFormReport(type,"CapitalProjectEvents");
        report.setSeqNo(-2);
        report.setDescription(ts.getLocalName("Project events"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectEventsDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectEventsReportUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // PROJECT TASKS
        report = new FreeFormReport(type,"CapitalProjectTasks");
        report.setSeqNo(-1);
        report.setDescription(ts.getLocalName("Project tasks"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectTasksDatasourceFactory");
        // The events and tasks reports share one UI manager class and differ only in their
        // factory.
        report.setUIManager("com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectEventsReportUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        return list;
    }

    /**
     * Builds the nine built-in reports for type 2 with the same structure as the capital plan
     * defaults: the same slots, sequence numbers -9 to -1 and parameter classes, but
     * request-specific factories and UI managers. Its ids must match those tested in
     * loadPlanRequestDefaultReportTemplates.
     */
    private static List<FreeFormReport> getPlanRequestDefaultReports(Application app, Locale local, int type) throws Exception{

        List<FreeFormReport> list = new ArrayList<FreeFormReport>();
        MessageTranslator ts = new Translator(app,local);
        FreeFormReport report;

        // PLAN REQUEST DETAILS
        report = new FreeFormReport(type,"PlanRequestDetails");
        report.setSeqNo(-9);
        report.setDescription(ts.getLocalName("Request details"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.RequestDetailsReportUIManager");
        // The details report uses the capital plan ProjectDetailsReportParams, and the attribute
        // report below uses ProjectsByAttributeParams.
        report.setParams(new ProjectDetailsReportParams());
        list.add(report);

        // REQUESTS BY PRIORITY
        report = new FreeFormReport(type,"PlanRequestsByPriority");
        report.setSeqNo(-8);
        report.setDescription(ts.getLocalName("Requests by priority"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestListPriorityDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.PlanRequestListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // REQUESTS BY ATTRIBUTES
        report = new FreeFormReport(type,"PlanRequestsByAttributes");
        report.setSeqNo(-7);
        report.setDescription(ts.getLocalName("Requests by selected attributes"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestsByAttributeDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.RequestsByAttributeUIManager");
        report.setParams(new ProjectsByAttributeParams());
        list.add(report);

        // REQUESTS BY GLOBAL RANK
        report = new FreeFormReport(type,"PlanRequestsByGlobalRank");
        report.setSeqNo(-6);
        report.setDescription(ts.getLocalName("Requests by global rank"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestListGlobalRankDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.PlanRequestListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // REQUESTS BY DEPARTMENT / PRIORITY
        report = new FreeFormReport(type,"PlanRequestsByDeptPriority");
        report.setSeqNo(-5);
        report.setDescription(ts.getLocalName("Requests by department / priority"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestListDeptPriorityDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.PlanRequestListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // REQUESTS BY DEPARTMENT / RANK
        report = new FreeFormReport(type,"PlanRequestsByDeptRank");
        report.setSeqNo(-4);
        report.setDescription(ts.getLocalName("Requests by department / rank"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestListDeptRankDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.PlanRequestListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // DEPARTMENT SUMMARY
        report = new FreeFormReport(type,"PlanRequestsDeptSummary");
        report.setSeqNo(-3);
        report.setDescription(ts.getLocalName("Department summary"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestListDeptSummaryDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.PlanRequestListUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // REQUEST EVENTS
        report = new FreeFormReport(type,"PlanRequestEvents");
        report.setSeqNo(-2);
        report.setDescription(ts.getLocalName("Request events"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestEventsDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.RequestEventsReportUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        // REQUEST TASKS
        report = new FreeFormReport(type,"PlanRequestTasks");
        report.setSeqNo(-1);
        report.setDescription(ts.getLocalName("Request tasks"));
        report.setDataSourceFactory("com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestTasksDatasourceFactory");
        report.setUIManager("com.zalvorio.Client.Modules.Requests.Operations.Reporting.RequestEventsReportUIManager");
        report.setParams(new CapitalReportParams());
        list.add(report);

        return list;
    }

    /**
     * Fills a report's template set before a run: built-in templates from class-path resources
     * first, then any stored under this report's id. Stored bytes are deserialized with
     * ObjectInputStream, so each blob must be a serialized compiled JasperReport; unreadable bytes
     * throw here. addTemplate decides whether a stored template whose id equals a built-in one,
     * such as MAIN_TEMPLATE, replaces it or sits beside it.
     */
    protected static void loadFreeFormReportTemplates(Application app, DBConnection cn, Session session, Locale local, FreeFormReport report) throws Exception{

        // First get the jasper reports that are built in - then see if there are any that are user defined from the database

        loadDefaultReportTemplates(app,report);

        // Now get the templates from the database
        DBStatement stmt = cn.createStatement(0, "FREE_FORM_REPORT_TEMPLATES_GET");
        stmt.addParameter(report.getId());
        DBResults results = stmt.execute();
        while (results != null && results.getNoResultSets() >= 0) {
            if(!results.getResultSet(0).hasMoreRows()) break;
            DBRow row = results.getResultSet(0).getNextRow();
            FreeFormReportTemplate template = new FreeFormReportTemplate(row.getField(1).getSData());
            template.setTransform(row.getField(2).getBoolData());
            byte[] bytes = row.getField(3).getBData();
            // As in getFreeFormReports, a blob of zero or one byte counts as absent, and the
            // template is added with no compiled report.
            if(bytes.length > 1){
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream is = new ObjectInputStream(bis);
                template.setJasperReport((JasperReport)is.readObject());
            }
            report.addTemplate(template);
        }
    }

    /**
     * Reads a compiled .jasper file bundled on the class path under the Templates package
     * directory and deserializes it into a JasperReport. A missing or unreadable resource makes
     * this throw. The exception propagates out of the template loaders, and executeFreeFormReport
     * logs it and returns null.
     */
    private static JasperReport loadReportResource(Application app, String template) throws Exception{
        String templateBase = "/com/zalvorio/Server/Datasource/CoreGenericDatasourceComponents/FreeFormReporting/Templates/";
        String location = templateBase + template;
        // The leading slash makes the path absolute rather than relative to the package of the
        // application's class.
        InputStream is = app.getClass().getResourceAsStream(location);
        ObjectInputStream ois = new ObjectInputStream(is);
        return (JasperReport)ois.readObject();
    }

    /**
     * Dispatches on report type the same way getDefaultReports does. A report of any other type
     * gets no built-in templates and has only the ones stored in the database.
     */
    protected static void loadDefaultReportTemplates(Application app, FreeFormReport report) throws Exception{
        if(report.getType() == 1) loadCapitalDefaultReportTemplates(app,report);
        if(report.getType() == 2) loadPlanRequestDefaultReportTemplates(app,report);
    }

    /**
     * Attaches the bundled templates for one capital plan report, chosen by a case-insensitive
     * match on its id. An id that matches none of the branches, such as a report defined only in
     * the database, gets nothing here. Every built-in id gets a MAIN_TEMPLATE, which
     * executeFreeFormReport needs to fill the report; some ids also get named sub-report
     * templates.
     */
    protected static void loadCapitalDefaultReportTemplates(Application app, FreeFormReport report) throws Exception{
        JasperReport jMainReport;
        JasperReport jSubReport;

        // Project Details
        if(report.getId().equalsIgnoreCase("CapitalProjectDetails")){

            // Main template
            String mainTemplate = report.getId() + ".jasper";
            // For this report only, the file name is built from the id, which gives
            // CapitalProjectDetails.jasper.
            jMainReport = loadReportResource(app,mainTemplate);
            // The main and description templates pass true as the third argument, while the list
            // reports below pass false for their main template. The two-argument sub-report
            // constructors leave that value to FreeFormReportTemplate.
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,true));

            // Sub reports
            // 1) Description
            String descriptionTemplate = "CapitalProjectDescription.jasper";
            jSubReport = loadReportResource(app,descriptionTemplate);
            report.addTemplate(new FreeFormReportTemplate("DESCRIPTION_TEMPLATE",jSubReport,true));
            // 2) Priorities
            String prioritiesTemplate = "CapitalProjectPriorities.jasper";
            jSubReport = loadReportResource(app,prioritiesTemplate);
            // transformAndCompile passes each sub-report's id to the factory as the template id,
            // so a factory that rewrites a sub-report must test for these exact strings.
            report.addTemplate(new FreeFormReportTemplate("PRIORITIES_TEMPLATE",jSubReport));
            // 3) Attributes
            String attributesTemplate = "CapitalProjectAttributes.jasper";
            jSubReport = loadReportResource(app,attributesTemplate);
            report.addTemplate(new FreeFormReportTemplate("ATTRIBUTES_TEMPLATE",jSubReport));
            // 4) Budget Header Details
            String budgetHdrsTemplate = "CapitalProjectBudgetHeaders.jasper";
            jSubReport = loadReportResource(app,budgetHdrsTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_HDR_TEMPLATE",jSubReport));
            // 5) Budget Details
            String budgetDetTemplate = "CapitalProjectBudgetDet.jasper";
            jSubReport = loadReportResource(app,budgetDetTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_DET_TEMPLATE",jSubReport));
            // 6) Budget Group Details
            String budgetGrpTemplate = "CapitalProjectBudgetGrp.jasper";
            jSubReport = loadReportResource(app,budgetGrpTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_GRP_TEMPLATE",jSubReport));
            // 7) Budget Summary
            String budgetSummTemplate = "CapitalProjectBudgetSumm.jasper";
            jSubReport = loadReportResource(app,budgetSummTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_SUMM_TEMPLATE",jSubReport));
            // 8) Operational
            String opImpactTemplate = "CapitalProjectOpImpact.jasper";
            jSubReport = loadReportResource(app,opImpactTemplate);
            report.addTemplate(new FreeFormReportTemplate("OP_IMPACT_TEMPLATE",jSubReport));
            // 9) Gallery
            String galleryTemplate = "CapitalProjectGallery.jasper";
            jSubReport = loadReportResource(app,galleryTemplate);
            report.addTemplate(new FreeFormReportTemplate("GALLERY_TEMPLATE",jSubReport));

        }

        // Projects by priority / global rank
        if(report.getId().equalsIgnoreCase("CapitalProjectsByPriority") || report.getId().equalsIgnoreCase("CapitalProjectsByGlobalRank")){

            // Main template
            String mainTemplate = "CapitalProjectList.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Projects by dept priority / dept rank
        if(report.getId().equalsIgnoreCase("CapitalProjectsByDeptPriority") || report.getId().equalsIgnoreCase("CapitalProjectsByDeptRank")){

            // Main template
            String mainTemplate = "CapitalProjectDepartmentList.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Projects dept summary
        if(report.getId().equalsIgnoreCase("CapitalProjectsDeptSummary")){

            // Main template
            String mainTemplate = "CapitalProjectDeptSummary.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Projects by attribute
        if(report.getId().equalsIgnoreCase("CapitalProjectsByAttributes")){

            // Main template
            String mainTemplate = "CapitalProjectListByAttribute.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Project events
        if(report.getId().equalsIgnoreCase("CapitalProjectEvents")){

            // Main template
            String mainTemplate = "CapitalProjectEvents.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));

            // Sub template
            String eventsTemplate = "CapitalProjectEventsTable.jasper";
            // The events report adds a table sub-report alongside its main template, and the tasks
            // report below does the same.
            jSubReport = loadReportResource(app,eventsTemplate);
            report.addTemplate(new FreeFormReportTemplate("EVENT_TEMPLATE",jSubReport));
        }

        // Project tasks
        if(report.getId().equalsIgnoreCase("CapitalProjectTasks")){

            // Main template
            String mainTemplate = "CapitalProjectTasks.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));

            // Sub template
            String tasksTemplate = "CapitalProjectTasksTable.jasper";
            jSubReport = loadReportResource(app,tasksTemplate);
            report.addTemplate(new FreeFormReportTemplate("TASK_TEMPLATE",jSubReport));
        }

    }

    /**
     * Mirrors loadCapitalDefaultReportTemplates for the plan request ids and reuses the capital
     * plan .jasper files. The request details report gets eight sub-reports; the operational
     * impact template from the capital branch is not added.
     */
    protected static void loadPlanRequestDefaultReportTemplates(Application app, FreeFormReport report) throws Exception{
        JasperReport jMainReport;
        JasperReport jSubReport;

        // Request Details
        if(report.getId().equalsIgnoreCase("PlanRequestDetails")){

            // Main template
            String mainTemplate = "CapitalProjectDetails.jasper";
            // The file name is fixed rather than built from the id, because request details share
            // the capital plan details layout.
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,true));

            // Sub reports
            // 1) Description
            String descriptionTemplate = "CapitalProjectDescription.jasper";
            jSubReport = loadReportResource(app,descriptionTemplate);
            report.addTemplate(new FreeFormReportTemplate("DESCRIPTION_TEMPLATE",jSubReport,true));
            // 2) Priorities
            String prioritiesTemplate = "CapitalProjectPriorities.jasper";
            jSubReport = loadReportResource(app,prioritiesTemplate);
            report.addTemplate(new FreeFormReportTemplate("PRIORITIES_TEMPLATE",jSubReport));
            // 3) Attributes
            String attributesTemplate = "CapitalProjectAttributes.jasper";
            jSubReport = loadReportResource(app,attributesTemplate);
            report.addTemplate(new FreeFormReportTemplate("ATTRIBUTES_TEMPLATE",jSubReport));
            // 4) Budget Header Details
            String budgetHdrsTemplate = "CapitalProjectBudgetHeaders.jasper";
            jSubReport = loadReportResource(app,budgetHdrsTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_HDR_TEMPLATE",jSubReport));
            // 5) Budget Details
            String budgetDetTemplate = "CapitalProjectBudgetDet.jasper";
            jSubReport = loadReportResource(app,budgetDetTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_DET_TEMPLATE",jSubReport));
            // 6) Budget Group Details
            String budgetGrpTemplate = "CapitalProjectBudgetGrp.jasper";
            jSubReport = loadReportResource(app,budgetGrpTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_GRP_TEMPLATE",jSubReport));
            // 7) Budget Summary
            String budgetSummTemplate = "CapitalProjectBudgetSumm.jasper";
            jSubReport = loadReportResource(app,budgetSummTemplate);
            report.addTemplate(new FreeFormReportTemplate("BUDGET_SUMM_TEMPLATE",jSubReport));
            // 8) Gallery
            String galleryTemplate = "CapitalProjectGallery.jasper";
            jSubReport = loadReportResource(app,galleryTemplate);
            report.addTemplate(new FreeFormReportTemplate("GALLERY_TEMPLATE",jSubReport));

        }

        // Requests by priority / global rank
        if(report.getId().equalsIgnoreCase("PlanRequestsByPriority") || report.getId().equalsIgnoreCase("PlanRequestsByGlobalRank")){

            // Main template
            String mainTemplate = "CapitalProjectList.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Requests by dept priority / dept rank
        if(report.getId().equalsIgnoreCase("PlanRequestsByDeptPriority") || report.getId().equalsIgnoreCase("PlanRequestsByDeptRank")){

            // Main template
            String mainTemplate = "CapitalProjectDepartmentList.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Requests dept summary
        if(report.getId().equalsIgnoreCase("PlanRequestsDeptSummary")){

            // Main template
            String mainTemplate = "CapitalProjectDeptSummary.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Requests by attribute
        if(report.getId().equalsIgnoreCase("PlanRequestsByAttributes")){

            // Main template
            String mainTemplate = "CapitalProjectListByAttribute.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));
        }

        // Requests events
        if(report.getId().equalsIgnoreCase("PlanRequestEvents")){

            // Main template
            String mainTemplate = "CapitalProjectEvents.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));

            // Sub template
            String eventsTemplate = "CapitalProjectEventsTable.jasper";
            jSubReport = loadReportResource(app,eventsTemplate);
            report.addTemplate(new FreeFormReportTemplate("EVENT_TEMPLATE",jSubReport));
        }

        // Request tasks
        if(report.getId().equalsIgnoreCase("PlanRequestTasks")){

            // Main template
            String mainTemplate = "CapitalProjectTasks.jasper";
            jMainReport = loadReportResource(app,mainTemplate);
            report.addTemplate(new FreeFormReportTemplate("MAIN_TEMPLATE",jMainReport,false));

            // Sub template
            String tasksTemplate = "CapitalProjectTasksTable.jasper";
            jSubReport = loadReportResource(app,tasksTemplate);
            report.addTemplate(new FreeFormReportTemplate("TASK_TEMPLATE",jSubReport));
        }

    }

    /**
     * Runs one report end to end and returns the filled JasperPrint, or null. Null comes back when
     * the factory returns no data source, when getTemplate finds no MAIN_TEMPLATE, or when any
     * step throws. An exception is logged with the report id and added to the application's
     * dispatch messages instead of being rethrown, so callers see only the null.
     */
    public static JasperPrint executeFreeFormReport(Application app, DBConnection cn, Locale local, Session session, FreeFormReport report) throws Exception{

        try{

            // Create the datasource
            FreeFormReportDatasource ffds = createDatasource(app,cn,local,session,report);
            // The data source is built before any template is loaded, so a factory that returns
            // none skips the template loading and compiling.
            if(ffds == null){
                return null;
            }

            // Load the default templates and those from the database
            loadFreeFormReportTemplates(app,cn,session,local,report);

            // Give the factory a chance to transform the templates

            transformAndCompile(app,cn,session,local,report);

            // This raw map is handed to JasperFillManager as the report's parameter values.
            Map runTimeParams = new HashMap();

            // Variables defined for all reports
            runTimeParams.put("STARTING_PAGE_NO",report.getParams().getStartingPage());

            // Get the main template
            JasperReport template = report.getTemplate("MAIN_TEMPLATE");
            if(template == null){
                return null;
            }

            // Run the report
            JasperPrint print = JasperFillManager.fillReport(template, runTimeParams, ffds);

            return print;
        }
        catch(Exception ex){
            // The report id is logged before the exception so the trace can be tied to a report.
            app.log("ERROR LOADING REPORT " + report.getId());
            app.log(ex);
            app.appendDispatchMessage("ERROR : executeFreeFormReport");
            app.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
            return null;
        }

    }

    /**
     * Lets the report's factory rewrite the design of each flagged template, then recompiles only
     * those the factory reports as changed. This call creates its own factory instance, separate
     * from the one createDatasource used, so the two steps share no instance state. Example: if
     * MAIN_TEMPLATE is flagged and PRIORITIES_TEMPLATE is not, only MAIN_TEMPLATE becomes a design
     * and goes to the factory. If the factory returns false for it, the template keeps the
     * compiled report it was loaded with.
     */
    private static void transformAndCompile(Application app, DBConnection cn, Session session, Locale local, FreeFormReport report) throws Exception{

        // Allow the factory to modify the template design
        FreeFormReportDatasourceFactory factory = createFactory(report.getDataSourceFactory());

        // Transform each template
        for(FreeFormReportTemplate template : report.getTemplates()){

            // Here the factory gets a chance to tweak the design
            if(template.isTransform() == false) continue;
            // A compiled report cannot be edited in place, so it is first converted back to an
            // editable JasperDesign.
            JasperDesign design = reportToDesign(template.getJasperReport());
            boolean transformed = factory.transformReportDesign(app,cn,session,local,template.getTemplateId(),design,report);
            if(transformed == false) continue;
            // Recompiling happens only for a design the factory says it changed; the new compiled
            // report replaces the old one on the same template object.
            JasperReport jasperReport = JasperCompileManager.compileReport(design);
            template.setJasperReport(jasperReport);

        }

    }

    /**
     * Delegates data source creation to the factory class named on the report. A null result is
     * passed back, and executeFreeFormReport treats it as nothing to run.
     */
    private static FreeFormReportDatasource createDatasource(Application app, DBConnection cn, Locale local, Session session, FreeFormReport report) throws Exception{

        // Instantiate the factory via reflection
        FreeFormReportDatasourceFactory factory = createFactory(report.getDataSourceFactory());
        return factory.createDatasource(app,cn,local,session,report);

    }

    /**
     * Loads the named class through this class's own loader without running its initialisers at
     * load time. asSubclass then throws ClassCastException unless the class is a
     * FreeFormReportDatasourceFactory. An instance is created with the no-argument constructor,
     * and an unknown name throws ClassNotFoundException. Nothing is cached, so every call returns
     * a new instance.
     */
    private static FreeFormReportDatasourceFactory createFactory(String className) throws Exception{
        Class<? extends FreeFormReportDatasourceFactory> factoryClass = Class.forName(className, false, FreeFormReportMethods.class.getClassLoader()).asSubclass(FreeFormReportDatasourceFactory.class);
        return factoryClass.newInstance();
    }

    /**
     * Turns a compiled report back into an editable design by writing it out as JRXML text in
     * UTF-8 and parsing that text again with JRXmlLoader.
     */
    public static JasperDesign reportToDesign(JasperReport jasperReport) throws Exception{
        String xml = JRXmlWriter.writeReport (jasperReport, "UTF-8");
        // The string is encoded with the same UTF-8 charset named to JRXmlWriter, so the bytes
        // match the encoding the written XML declares.
        ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
        return JRXmlLoader.load(is);
    }

}
