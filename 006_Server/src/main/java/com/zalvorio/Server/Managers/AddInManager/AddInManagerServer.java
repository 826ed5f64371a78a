/*
 * Routes each add-in hook to the code that runs it: view cell changes, saves and loads, journal
 * steps, imports, exports, routines, capital projects, plan requests and salary-plan operations.
 * Each process or get method first checks the add-in's type and returns a neutral value when it
 * does not match. It then either builds a fresh instance of the class named by getServerObject
 * through reflection or calls a data-source method, chosen by the add-in's tier. Exceptions thrown
 * while dispatching are caught, logged and reported through appendDispatchMessage, then turned
 * into false, null, 2 or an empty list. The add-in list is cached on the shared Application until
 * clearAddInList resets it.
 */
package com.zalvorio.Server.Managers.AddInManager;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SPOperationServer;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SPReport;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInExportServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInImportServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInJournalServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPostRequestsServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutinePersistence;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewCellChangedServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnSaveServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds no per-call state besides the Application, so one instance can serve every dispatch; each
 * reflective call builds a new add-in object, so add-in classes cannot keep state between calls
 * through this manager.
 */
public class AddInManagerServer {

    /**
     * Used by the creation helpers and by some failure paths for logging; the process methods
     * otherwise work on the Application passed in as a parameter.
     */
    private com.zalvorio.Server.Application application;

    public AddInManagerServer(com.zalvorio.Server.Application application) {
        this.application = application;
    }

    public com.zalvorio.Server.Application getApplication() {
        return application;
    }

    /**
     * Static, so it works without a manager instance; the first call loads the list from the core
     * data source using the session's user and stores it on the Application, and later calls
     * return that stored list whatever the session, until clearAddInList sets it back to null.
     */
    public static Vector<AddIn> getAddinList(Application application, DBConnection dbConnection, Session session) throws Exception {
        if (application.getAddInList() != null) {
            return application.getAddInList();
        }
        application.setAddInList(application.getCoreDataSource().getAddinList(application, dbConnection, session.getUser(), 99));
        return application.getAddInList();
    }

    /**
     * Setting the cached list to null makes the next getAddinList call read the list again from
     * the core data source.
     */
    public void clearAddInList() {
        application.setAddInList(null);
    }

    /**
     * Class.forName plus newInstance needs the named class to have an accessible no-argument
     * constructor; a missing class, a failed constructor or a class that does not implement the
     * interface (ClassCastException) all land in the catch and give null, so callers must check
     * for null.
     */
    public AddInKeySegmentGeneratorServer createAddInKeySegmentGeneratorServer(AddIn addIn) {
        try {
            AddInKeySegmentGeneratorServer ai =
                    (AddInKeySegmentGeneratorServer) Class.forName(addIn.getServerObject()).newInstance();
            return ai;
        } catch (Exception ex) {
            // The message is logged, then the exception, then the same message is queued as a
            // dispatch message for display.
            String message = addIn + " " + addIn.getServerObject() + " Add-in class cannot be created";
            getApplication().log(message);
            getApplication().log(ex);
            getApplication().appendDispatchMessage(message);
            return null;
        }
    }

    /**
     * Gives the add-in the before and after cell plus the row and column of the edit, and returns
     * the cells it chose to change. Wrong type, an unknown tier or any failure yields a new empty
     * list, so the caller can iterate the result without a null check on those paths.
     */
    public ArrayList<Cell> processCellChangedAddIn(Application application, DBConnection dbConnection,
                                                   User user, AddIn addIn, View view, Version version, ClassOutline classOutline, Year year,
                                                   int row, int col, Cell before, Cell after, ArrayList<Cell> updates) {
        // The type is read before any null check, so a null add-in throws here rather than
        // returning an empty list.
        if (addIn.getType() != AddIn.ADDIN_TYPE_VIEW_CELL_CHANGED) {
            return new ArrayList<Cell>();
        } try {
            // tier 1 runs the add-in class, tier 2 delegates to the data source
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInViewCellChangedServer cellChangedProcessor =
                            (AddInViewCellChangedServer) Class.forName(addIn.getServerObject()).newInstance();
                    return cellChangedProcessor
                            .processCellChange(application, dbConnection, user, view, version, classOutline,
                                    year, row, col, before, after, updates);
                case AddIn.ADDIN_TIER_DATA:
                    return application.getCoreDataSource()
                                        .processCellChange(application, dbConnection, user, addIn, view, version,
                                                classOutline, year, row, col, before, after, updates);
                default:
                    return new ArrayList<Cell>();
            }
        } catch (Exception ex) {
            // The dispatch message goes to the Application passed as a parameter, while the
            // exception is logged through the manager's own Application.
            application.appendDispatchMessage(addIn + " " + addIn.getObject()
                    + " Add-in could not be processed");
            getApplication().log(ex);
            return new ArrayList<Cell>();
        }
    }

    /**
     * Returns an int status: the server-tier add-in's own return value, 1 after a data-tier call,
     * or 2 when the type is not a save type, the tier is unknown or anything throws.
     */
    public int processOnSaveAddIn(Application application, DBConnection dbConnection, Session session,
                                  AddIn addIn, View view, Version version, ClassOutline co, Year year, List<CellKey> cellKeys) {

        // Four types are accepted: view and fund manager, each in a before-save and an after-save
        // form; anything else returns 2 without loading a class.
        if (!(addIn.getType() == AddIn.ADDIN_TYPE_VIEW_BEFORE_SAVE || addIn.getType() == AddIn.ADDIN_TYPE_FUND_MGR_BEFORE_SAVE || addIn.getType() == AddIn.ADDIN_TYPE_VIEW_AFTER_SAVE || addIn.getType() == AddIn.ADDIN_TYPE_FUND_MGR_AFTER_SAVE)) {
            return 2;
        } boolean beforeSave = true;
        if (addIn.getType() == AddIn.ADDIN_TYPE_VIEW_AFTER_SAVE || addIn.getType() == AddIn.ADDIN_TYPE_FUND_MGR_AFTER_SAVE) {
            beforeSave = false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInViewOnSaveServer onSaveProcessor = 
                            (AddInViewOnSaveServer) Class.forName(addIn.getServerObject()).newInstance();
                    // The server-tier add-in receives the full session and the list of changed
                    // cell keys, and its result is returned unchanged.
                    return onSaveProcessor.processOnSave(application, dbConnection, session, view, version, co,
                            year, cellKeys, beforeSave);
                case AddIn.ADDIN_TIER_DATA:
                    // The data-tier call gets only the session's user and no cell keys; its
                    // outcome is not read, and the method falls through to return 1.
                    application.getCoreDataSource()
                                   .processOnSave(application, dbConnection, session.getUser(), addIn, view, version, co,
                                           year, beforeSave);
                    break;
                default:
                    return 2;
            }
            return 1;
        } catch (Exception ex) {
            application.appendDispatchMessage(addIn + " " + addIn.getObject()
                    + " Add-in could not be processed (Server)");
            application.log(ex);
        } return 2;
    }

    /**
     * Called with beforeDataOpen true while cell data, sub-cell data and rate tables are still
     * being assembled, and with it false once the ViewData exists; it returns nothing, so add-ins
     * act only by changing the objects passed in.
     */
    public void processOnLoadAddIn(Application application, DBConnection dbConnection, Session session,
                                   AddIn addIn, View view, Version version, ClassOutline co, Year year, ViewData
                                           viewData, CellData cellData, TreeMap<ViewColumn, CellData> subCellData,
                                   TreeMap<ViewColumn, RateTable> rateTables, boolean beforeDataOpen, boolean
                                           addingMasterData, List<CellKey> newMasters) {
        // Only ADDIN_TYPE_VIEW_AFTER_DATA_LOAD is handled, for both the before-open and after-open
        // calls.
        if (addIn.getType() != AddIn.ADDIN_TYPE_VIEW_AFTER_DATA_LOAD) {
            return;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInViewOnLoadServer onLoadProcessor = (AddInViewOnLoadServer) Class.forName(addIn.getServerObject()).newInstance();
                    // The same add-in instance is used for just one of its two hooks per call,
                    // picked by beforeDataOpen.
                    if (!beforeDataOpen) {
                        onLoadProcessor.processOnLoadAfterView(application, dbConnection, session, view, version, co, year,
                                viewData, addingMasterData, newMasters);
                    } else { onLoadProcessor.processOnLoadBeforeView(application, dbConnection, session, view, version, co, year,
                            cellData, subCellData, rateTables, addingMasterData, newMasters);
                    } break;
                case AddIn.ADDIN_TIER_DATA:
                    // A data-tier add-in runs only on the after-open call with the finished
                    // ViewData; the before-open call does nothing for it, and an unknown tier does
                    // nothing at all because the switch has no default.
                    if (!beforeDataOpen) {
                        application.getCoreDataSource().processOnLoad(application, dbConnection, session.getUser(), addIn,
                                view, version, co, year, viewData);
                    } break;
            }
        } catch (Exception ex) {
            application.appendDispatchMessage(addIn + " " + addIn.getObject()
                    + " Add-in could not be processed (Server)");
            getApplication().log(ex);
        }
    }

    /**
     * Returns false for a non-journal add-in or a failure, the add-in's or data source's own
     * answer for the server and data tiers, and true for an unknown tier because the switch breaks
     * out to the final return.
     */
    public boolean processJournalAddInPost(Application application, DBConnection dbConnection, Session session,
                                           AddIn addIn, Journal journal, StringBuffer messageBuffer, boolean journalPosting,
                                           Locale locale) {
        if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) {
            return false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInJournalServer onPostProcessor =
                            (AddInJournalServer) Class.forName(addIn.getServerObject()).newInstance();
                    return onPostProcessor.processOnPost(application, dbConnection, session, journal, messageBuffer,
                            journalPosting, locale);
                case AddIn.ADDIN_TIER_DATA:
                    // The data source gets the journalPosting flag and a false last flag;
                    // processJournalAddInAutoGenLines calls the same method with both flags true.
                    return application.getCoreDataSource().processOnJournalPost(application, dbConnection, session, addIn,
                            journal, messageBuffer, journalPosting, false);
                default:
                    break;
            }
        } catch (Exception ex) {
            // The failure text is appended to the caller's buffer so it can show it with the
            // journal, and is also queued as a dispatch message.
            messageBuffer.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return true;
    }

    /**
     * Only a server-tier add-in can generate a journal id; a data-tier or unknown-tier journal
     * add-in does nothing and the method returns true, so callers see success without an id being
     * set by this path.
     */
    public boolean processJournalAddInGenerateId(Application application, DBConnection dbConnection, Session session,
                                                 AddIn addIn, Journal journal, Locale locale, StringBuffer messages) {
        if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) {
            return false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInJournalServer onGenProcessor = (AddInJournalServer) Class.forName(addIn.getServerObject()).newInstance();
                    return onGenProcessor.generateJournalId(application, dbConnection, session, locale, journal);
                default:
                    break;
            }
        } catch (Exception ex) {
            messages.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return true;
    }

    /**
     * Unlike the post and id methods, an unknown tier ends at return false here, so only a server
     * or data tier can report success.
     */
    public boolean processJournalAddInAutoGenLines(Application application, DBConnection dbConnection, Session session,
                                                   AddIn addIn, Journal journal, Locale locale, StringBuffer messages) {
        if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) {
            return false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInJournalServer onGenProcessor = (AddInJournalServer) Class.forName(addIn.getServerObject()).newInstance();
                    return onGenProcessor.autoGenerateJournalLines(application, dbConnection, session, locale, journal, messages);
                case AddIn.ADDIN_TIER_DATA:
                    // With journalPosting and the last flag both true, the data source's posting
                    // routine is asked to generate lines.
                    return application.getCoreDataSource().processOnJournalPost(application, dbConnection, session, addIn,
                            journal, messages, true, true);
                default:
                    break;
            }
        } catch (Exception ex) {
            messages.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return false;
    }

    /**
     * Validation reports through the JournalLine passed in or the add-in's own side effects, since
     * nothing is returned; data-tier add-ins are skipped without error.
     */
    public void processJournalAddInLineValidation(Application application, DBConnection dbConnection, Session session,
                                                  AddIn addIn, Locale locale, JournalLine jl) {
        if (addIn.getType() != AddIn.ADDIN_TYPE_JOURNAL) {
            return;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInJournalServer onPostProcessor =
                            (AddInJournalServer) Class.forName(addIn.getServerObject()).newInstance();
                    onPostProcessor.validateJournalLine(application, dbConnection, session, locale, jl);
                    break;
                case AddIn.ADDIN_TIER_DATA:
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            application.appendDispatchMessage(addIn + " " + addIn.getObject()
                    + " Add-in could not be processed (Server)");
            application.log(ex);
        }
    }

    /**
     * Called with beforeImporting true and false around an import run; a null add-in or one that
     * is not an import add-in returns false before any class is loaded.
     */
    public boolean processImportAddIn(Application application, DBConnection dbConnection, Session session,
                                      AddIn addIn, Import imp, int runId, StringBuffer messages, boolean beforeImporting, 
                                      Locale locale, ProcessRecord processRecord) {
        if (addIn==null) { return false; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_IMPORT) {
            return false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInImportServer importProcessor = (AddInImportServer) Class.forName(addIn.getServerObject()).newInstance();
                    // The server-tier add-in receives the full session and the ProcessRecord
                    // object itself.
                    return importProcessor.processForImport(application, dbConnection, session, imp, runId, messages, beforeImporting, locale, processRecord);
                case AddIn.ADDIN_TIER_DATA:
                    // The data-tier call is bracketed by start and stop calls on the process
                    // monitor, matched by the returned monitorId, so the ProcessRecord must not be
                    // null here.
                    int monitorId = application.getProcessMonitor().startMonitoringProcessRecord(processRecord,
                            2L);
                    // The data source gets only the session's user and the record's unique id, not
                    // the session or record objects.
                    boolean ret = application.getCoreDataSource().processOnImport(application, dbConnection, session.getUser(), addIn,
                            imp, runId, messages, beforeImporting, locale, processRecord.getUniqueId());
                    application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
                    return ret;
                default:
                    break;
            }
        } catch (Exception ex) {
            messages.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return true;
    }

    /**
     * Same flow as the import hook, but the caller supplies a User instead of a Session, so both
     * tiers work with the user alone.
     */
    public boolean processExportAddIn(Application application, DBConnection dbConnection, User user,
                                      AddIn addIn, Export exp, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) {
        if (addIn==null) { return false; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_EXPORT) {
            return false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInExportServer exportProcessor = (AddInExportServer) Class.forName(addIn.getServerObject()).newInstance();
                    return exportProcessor.processForExport(application, dbConnection, user, exp, runId, messages, locale, processRecord);
                case AddIn.ADDIN_TIER_DATA:
                    // The stop call uses the id returned by the start call, so both must run on
                    // the same process monitor.
                    int monitorId = application.getProcessMonitor().startMonitoringProcessRecord(processRecord,
                            2L);
                    boolean ret = application.getCoreDataSource().processOnExport(application, dbConnection, user, addIn,
                            exp, runId, messages, locale, processRecord.getUniqueId());
                    application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
                    return ret;
                default:
                    break;
            }
        } catch (Exception ex) {
            messages.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return true;
    }

    /**
     * Runs a routine add-in for one run; a null add-in or a non-routine type returns false, and an
     * unknown tier returns true.
     */
    public boolean processAddInRoutine(Application application, DBConnection dbConnection, Session session,
                AddIn addIn, AddInRoutine addInRoutine, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) {
        if (addIn==null) { return false; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_ROUTINE) {
            return false;
        }
        try {
            switch (addIn.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInRoutineServer processor = (AddInRoutineServer) Class.forName(addIn.getServerObject()).newInstance();
                    // The server tier gets the whole session and the ProcessRecord, while the data
                    // tier below gets just the user and the record's unique id.
                    return processor.processRoutine(application, dbConnection, session, addInRoutine, runId, messages, locale, processRecord);
                case AddIn.ADDIN_TIER_DATA:
                    int monitorId = application.getProcessMonitor().startMonitoringProcessRecord(processRecord,
                            2L);
                    // Note,that the user is being passed into this method, not the session
                    boolean ret = application.getCoreDataSource().processAddInRoutine(application, dbConnection,
                                session.getUser(), addIn, addInRoutine, runId, messages, locale, processRecord.getUniqueId());
                    application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
                    return ret;
                default:
                    break;
            }
        } catch (Exception ex) {
            messages.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return true;
    }

    /**
     * Loads or saves an add-in routine's parameters through the add-in class; returns false for a
     * null add-in, a type other than routine or routine-persistence, any tier but server, or a
     * failure.
     */
    public boolean processAddInRoutinePersistence(Application application, DBConnection dbConnection, User user,
                AddIn addIn, AddInRoutine addInRoutine, int runId, StringBuffer messages, int operationCode) {
        if (addIn==null) { return false; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_ROUTINE && addIn.getType() != AddIn.ADDIN_TYPE_ROUTINE_PERSISTENCE) {
            return false;
        }
        // Persistence has no data-tier path, so the tier check happens before any class is loaded.
        if (addIn.getTier() != AddIn.ADDIN_TIER_SERVER) {
            return false;
        }
        try {
            AddInRoutinePersistence processor =
                    (AddInRoutinePersistence) Class.forName(addIn.getServerObject()).newInstance();
            // 0: retrieve static, 1: save static, 2: save run-time parameters
            switch (operationCode) {
                case AddInRoutinePersistence.RETRIEVE:
                    processor.retrieveStaticParams(application, dbConnection, user, addInRoutine);
                    break;
                case AddInRoutinePersistence.SAVE_STATIC:
                    processor.saveStaticParams(application, dbConnection, user, addInRoutine);
                    break;
                // runId is used only when saving run-time parameters; the other two operations
                // ignore it.
                case AddInRoutinePersistence.SAVE_RUN_TIME:
                    processor.saveRunTimeParams(application, dbConnection, user, addInRoutine, runId);
                    break;
                // An unrecognised operation code still creates the add-in instance but calls
                // nothing on it, and the method returns true.
                default:
                    break;
            }
        } catch (Exception ex) {
            messages.append(addIn).append(" ").append(addIn.getObject()).append(" Add-in could not be processed (Server)");
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return false;
        } return true;
    }

    /**
     * Asks a capital-project add-in to fill in the setup parameters for the project user
     * interface; the tier is not checked, so the class named by getServerObject is always loaded,
     * and null means a null add-in, a wrong type or a failure.
     */
    public CapitalProjectUISetupParams getCapitalProjectUISetupParams(Application application, DBConnection dbConnection, Session session,
                AddIn addIn, CapitalProjectUISetupParams cpuSetupParams) {
        if (addIn==null) { return null; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_CAP_PROJ) { return null; }
        try {
            AddInCapitalProjectServer processor =
                    (AddInCapitalProjectServer) Class.forName(addIn.getServerObject()).newInstance();
            return processor.getProjectSetupParameters(application, dbConnection, session, cpuSetupParams);
        } catch (Exception ex) {
            // Here the exception is logged before the dispatch message, the reverse of the sibling
            // methods; no message buffer is available to fill.
            application.log(ex);
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            return null;
        }
    }

    /**
     * Same checks as the setup-parameter call, but the add-in builds an ElementItem from the
     * project generation parameters; callers must treat null as failure.
     */
    public ElementItem getCapitalProjectElementItem(Application application, DBConnection dbConnection, Session session,
                AddIn addIn, CapitalProjectGenParams cpParams) {
        if (addIn==null) { return null; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_CAP_PROJ) { return null; }
        try {
            AddInCapitalProjectServer processor =
                    (AddInCapitalProjectServer) Class.forName(addIn.getServerObject()).newInstance();
            return processor.getProjectElementItem(application, dbConnection, session, cpParams);
        } catch (Exception ex) {
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return null;
        }
    }

    /**
     * Plan-request counterpart of the capital-project setup call: only ADDIN_TYPE_PLAN_REQUEST is
     * accepted, the tier is not consulted, and null is returned on any failure.
     */
    public RequestUISetupParams getRequestUISetupParams(Application application, DBConnection dbConnection, Session session,
                                                               AddIn addIn, RequestUISetupParams reqSetupParams) {
        if (addIn == null) { return null; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_PLAN_REQUEST) { return null; }
        try {
            AddInPlanRequestServer processor =
                    (AddInPlanRequestServer) Class.forName(addIn.getServerObject()).newInstance();
            return processor.getRequestSetupParameters(application, dbConnection, session, reqSetupParams);
        } catch (Exception ex) {
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return null;
        }
    }

    /**
     * Builds the ElementItem for a plan request through the add-in; the type must be
     * ADDIN_TYPE_PLAN_REQUEST, and the add-in's own return value, which may itself be null, is
     * passed back as is.
     */
    public ElementItem getRequestElementItem(Application application, DBConnection dbConnection, Session session,
                                                    AddIn addIn, RequestGenParams reqParams) {
        if (addIn == null) { return null; }
        if (addIn.getType() != AddIn.ADDIN_TYPE_PLAN_REQUEST) { return null; }
        try {
            AddInPlanRequestServer processor =
                    (AddInPlanRequestServer) Class.forName(addIn.getServerObject()).newInstance();
            return processor.getRequestElementItem(application, dbConnection, session, reqParams);
        } catch (Exception ex) {
            application.appendDispatchMessage(addIn + " " + addIn.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            return null;
        }
    }

    /**
     * The translator is built first so the wrong-type error and the failure message reach
     * errorMessages in the caller's locale, unlike other hooks that write fixed English text.
     */
    public boolean processPostRequestsAddIn(Application application, DBConnection dbConnection, User user, Locale locale,
                                            AddIn addin, Version version, ClassOutline co, Year year, StringBuffer errorMessages) {
        MessageTranslator t = new Translator(application, locale);
        // The type is read without a null check, so a null add-in throws here instead of returning
        // false.
        if (addin.getType() != AddIn.ADDIN_TYPE_PLAN_REQUEST_POSTING) {
            errorMessages.append(t.getLocalName("Incorrect addin type"));
            return false;
        } try {
            switch (addin.getTier()) {
                case AddIn.ADDIN_TIER_SERVER:
                    AddInPostRequestsServer postRequestsProcessor = (AddInPostRequestsServer)
                            Class.forName(addin.getServerObject()).newInstance();
                    // The server-tier add-in is not given errorMessages, so on that path any error
                    // text must come from elsewhere; only its boolean result is returned.
                    return postRequestsProcessor.processPostRequests(application, dbConnection, user, version, co, year);
                case AddIn.ADDIN_TIER_DATA:
                    // The data tier goes to the plan-request data source, not the core data source
                    // used by every other hook.
                    return application.getPlanRequestDataSource().processPostRequests(application, dbConnection, user,
                                addin, version, co, year, errorMessages);
                default:
                    return false;
            }
        } catch(Exception ex) {
            application.appendDispatchMessage(addin + " " + addin.getObject() + " Add-in could not be processed (Server)");
            application.log(ex);
            // Both the add-in detail in the dispatch message and a localized summary for the
            // caller are produced, the summary pointing to the log.
            errorMessages.append(t.getLocalName("Requests posting failed - refer to log for details"));
            return false;
        }
    }

    /**
     * Salary-plan operation classes are built from the add-in's server object name with no type or
     * tier check; the caller must check the result for null.
     */
    public SPOperation createAddInSPOperation(AddIn addIn) {
        try {
            SPOperation spo = (SPOperation) Class.forName(addIn.getServerObject()).newInstance();
            return spo;
        } catch (Exception ex) {
            String message = addIn + " " + addIn.getServerObject() + " Add-in class cannot be created";
            getApplication().log(message);
            getApplication().log(ex);
            getApplication().appendDispatchMessage(message);
            return null;
        }
    }

    /**
     * The class name comes from the operation itself rather than from an add-in, so the failure
     * message uses the operation id to identify what could not be built.
     */
    public SPOperationServer createSPOperationServer(SPOperation op) {
        try {
            SPOperationServer ops =
                    (SPOperationServer)
                    Class.forName(op.getSPOperationServerClass()).newInstance();
            return ops;
        } catch (Exception e) {
            String message = op.getOperationId() + " " + op.getSPOperationServerClass() + " class cannot be created";
            getApplication().log(message);
            getApplication().log(e);
            getApplication().appendDispatchMessage(message);
            return null;
        }
    }

    /**
     * Same reflective pattern as the salary-plan operation helper but for report classes; a class
     * that is not an SPReport causes a ClassCastException, which is caught and gives null.
     */
    public SPReport createAddInSPReport(AddIn addIn) {
        try {
            SPReport spr = (SPReport) Class.forName(addIn.getServerObject()).newInstance();
            return spr;
        } catch  (Exception ex) {
            String message = addIn + " " + addIn.getServerObject() + " Add-in class cannot be created";
            getApplication().log(message);
            getApplication().log(ex);
            getApplication().appendDispatchMessage(message);
            return null;
        }
    }
}
