/*
 * Hooks a capital cost import in two calls that share the static projects map, keyed by user id.
 * On the before-import call it runs the import stored procedure, then reads the distinct projects
 * staged for this import and run and stores them sorted for the user. On the after-import call it
 * runs a financing recalc limited to those projects through an anonymous FinancingRecalc subclass,
 * then drops the user's entry. Any exception is logged and reported as a dispatch message, and the
 * call returns false.
 */
package com.zalvorio.AddIns.HaltonRegion;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInImportServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Runs the capital import procedure before the import, collecting the imported projects,
 * and runs a financing recalc for those projects after the import.
 */
public class IPFSImport implements AddInImportServer {

    // imported projects per user, kept between the before and after import calls
    private static final TreeMap<String, List<ElementItem>> projects = new TreeMap<String, List<ElementItem>>();

    /**
     * Returns true when the phase completes, and false when the stored procedure reports failure
     * or any step throws. The before call must come first for the after call to find the user's
     * projects; otherwise getProjects sees null.
     */
    public boolean processForImport(Application application, DBConnection connection, Session session, Import imp, int runId, StringBuffer messages, boolean beforeImport, Locale locale, ProcessRecord processRecord) {
        User user = session.getUser();
        try {
            if (beforeImport) {
                // A failed procedure stops here, so no project list is stored and a later
                // after-import call recalcs with no stored selection.
                boolean ret = processImportAddIn(application, connection, user, imp, runId, messages, beforeImport, locale, processRecord);
                if (!ret) return false;
                Element element = new Element("Project");
                // Replaces any list left by an earlier run for this user, including one that
                // stayed because a recalc threw before the removal in the after phase.
                projects.remove(user.getId());
                List<ElementItem> selections = new ArrayList<ElementItem>();
                // The list is registered before it is filled, so rows added in the loop are
                // visible through the map.
                projects.put(user.getId(), selections);
                // Only rows of this import, this run, record type 6 and element Project are read,
                // and distinct folds repeats: three rows for P1, P1, P2 yield two items.
                String query = "select distinct element_item from import_export_staging where import_export_id = ? and run_id = ? and rec_type = ? and element = ?";
                DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 4, false, 1, 1000, query, "");
                DBStatement stmt = connection.createStatement(eo);
                stmt.addParameter(imp.getImportId());
                stmt.addParameter(runId);
                stmt.addParameter(6);
                stmt.addParameter("Project");
                DBResults results = stmt.execute();
                // A null result leaves the list empty; otherwise rows are read from the first
                // result set until it has no more rows.
                while (results != null && results.getNoResultSets() >= 0) {
                    if (!results.getResultSet(0).hasMoreRows()) break;
                    DBRow row = results.getResultSet(0).getNextRow();
                    ElementItem project = new ElementItem(element, row.getField(0).getSData());
                    project.setSecurityUnlimited(user);
                    selections.add(project);
                }
                // Sorted by ElementItem's natural ordering, so the recalc gets projects in an
                // order that does not depend on the query.
                Collections.sort(selections);
            } else {
                // The routine takes the import's version/class/year, whose class outline is then
                // replaced by the full outline loaded from the core data source for this user.
                AddInRoutine ai = new AddInRoutine("");
                ai.setVersionClassYear(imp.getVersionClassYear());
                ClassOutline co = application.getCoreDataSource().getClass(application, connection, user, imp.getVersionClassYear().getClassOutline());
                ai.getVersionClassYear().setClassOutline(co);

                // Only the project source is overridden; the rest of the recalc runs as
                // FinancingRecalc defines it.
                FinancingRecalc recalc = new FinancingRecalc() {
                    @Override
                    protected List<ElementItem> getProjects(Application application, DBConnection connection, Session session, AddInRoutine addInRoutine) throws Exception {
                        // Looked up by the session user at call time, so the entry must come from
                        // the same user's before-import call.
                        List<ElementItem> selections = projects.get(session.getUser().getId());
                        // Resets the flag on the outer routine ai on each call, so only the null
                        // or empty case below leaves it true.
                        ai.setFromWithinView(false);
                        // More than 50 projects gives an empty list with the flag false: 51
                        // projects return nothing, while 50 return all 50.
                        if (selections != null && selections.size() > 50) return new ArrayList<ElementItem>();
                        // With no stored list or no imported projects, the flag is set true and
                        // that null or empty list itself is returned.
                        if (selections == null || selections.isEmpty()) {
                            ai.setFromWithinView(true);
                        }
                        return selections;
                    }
                };
                // Runs under the same run id, messages and process record as the import.
                recalc.processRoutine(application, connection, session, ai, runId, messages, locale, processRecord);
                // Clears the user's entry only after a recalc that did not throw.
                projects.remove(user.getId());
            }
            return true;
        } catch (Exception ex) {
            // Both phases share this handler: the error goes to the log and to the dispatch
            // messages with the full exception text, then the method falls through to return
            // false.
            application.log("Error in ROH IPFSImport addin");
            application.log(ex);
            application.appendDispatchMessage("Error in IPFSImport addin");
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
        return false;
    }

    /**
     * Wraps the import as an add-in of type 7 that names the stored procedure
     * roh_cap_import_cost_sp and is keyed by the import id, and lets the core data source run it
     * for this phase; its boolean result decides whether the before phase goes on.
     */
    private boolean processImportAddIn(Application application, DBConnection connection, User user, Import imp, int runId, StringBuffer messages, boolean beforeImport, Locale locale, ProcessRecord processRecord) throws Exception {
        AddIn addin = new AddIn(imp.getImportId());
        addin.setType(7);
        addin.setDataObject("roh_cap_import_cost_sp");
        return application.getCoreDataSource().processOnImport(application, connection, user, addin, imp, runId, messages, beforeImport, locale, processRecord.getUniqueId());
    }
}
