package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.DeleteYearVersionDataParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Deletes the data of one year and version. Delete type 1 removes the data and the model. Delete
 * type 0 removes only the data and keeps the model. Any other type deletes nothing, yet the report
 * is still written and the record still ends as Successful.
 */
public class DeleteYearVersionDataServer implements SPOperationServer {
    // Guards the shared temporary version used by data-only deletes
    private static final Object TEMP_VERSION_LOCK = new Object();
    public SPOperationStatus runOperation(Application app, DBConnection db, Session sess, Locale loc, SPOperationParameters opParms) throws Exception {
        if (!(opParms instanceof DeleteYearVersionDataParameters))
            return new SPOperationStatus(false);

        DeleteYearVersionDataParameters parms = (DeleteYearVersionDataParameters ) opParms;
        User user = sess.getUser();
        
        // Get localized name for interface elements
        Translator i18n = new Translator(app, loc);
        
        ProcessRecord pr = parms.getMonitorable().getProcessRecord();
        pr.setStatus(ProcessRecord.STATUS_STARTED);

        pr.setMessage(i18n.getLocalName("Deleting data..."));
        pr.setPercentComplete(60);

        // Delete type 1: delete data and model
        if (parms.getDeleteType() == 1) {
            deleteDataAndModel(db, user, parms.getYear().getYear().getYear(), parms.getVersion().getVersion().getVersionId());
        }

        // Delete type 0: delete data only, keeping the model
        if (parms.getDeleteType() == 0) {
            synchronized (TEMP_VERSION_LOCK) {
            // Copy original model
            copyModel(db, user, parms.getYear().getYear().getYear(), parms.getVersion().getVersion().getVersionId(), "@@@@");

            //Delete data for current year and version
            deleteDataAndModel(db, user, parms.getYear().getYear().getYear(), parms.getVersion().getVersion().getVersionId());

            // Copy original model back
            copyModel(db, user, parms.getYear().getYear().getYear(), "@@@@", parms.getVersion().getVersion().getVersionId());

            //Clean temporary version
            deleteDataAndModel(db, user, parms.getYear().getYear().getYear(), "@@@@");
            }
        }

        // Add report
        List<String[]> recs = new ArrayList<String[]>();
        recs.add(new String[] { i18n.getLocalName("Type"), i18n.getLocalName("Delete data / model from this Version / Year") });
        recs.add(new String[] { i18n.getLocalName("Year"), parms.getYear().getYear().getYear() });
        recs.add(new String[] { i18n.getLocalName("Version"), parms.getVersion().getVersion().getVersionId() });
        recs.add(new String[] {i18n.getLocalName("Delete data only"),
                               parms.getDeleteType() == 0 ? i18n.getLocalName("Yes") : i18n.getLocalName("No") });

        for (String[] rec : recs)
            pr.getReport().addRecord(rec);

        pr.setIsReport(true);
        pr.getReport().addColWidths(new int[] { 120, 300 });
        pr.setPercentComplete(100);
        pr.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        pr.setMessage("Successful");
        pr.setEndDate(new java.util.Date());
        app.getProcessMonitor().updateProcessRecord(pr, true);

        return new SPOperationStatus(true);
    }

    /**
     * Deletes data and model of the given year and version
     */
    private void deleteDataAndModel(DBConnection db, User user, String year, String version) throws Exception {
        // This reuses the copy procedure with a blank source version, all departments selected,
        // and model replacement turned on, so the target year and version are overwritten with
        // nothing.
        DBStatement stmt = db.createStatement(0, "SP_COPY_DATA");
        stmt.addParameter(user.getId());
        stmt.addParameter(year);
        stmt.addParameter(" ");
        stmt.addParameter(year);
        stmt.addParameter(version);
        stmt.addParameter(true);
        stmt.addParameter(true);
        stmt.execute();
    }

    /**
     * Copies only the model within one year, from one version to another. The all-departments flag
     * is false and model replacement is true, and this user's department work table is emptied
     * first, so no department's data goes with the model.
     */
    private void copyModel(DBConnection db, User user, String year, String fromVersion, String toVersion) throws Exception {
        DBStatement stmt = db.createStatement(0, "SP_COPY_DEPARTMENTS_DELETE");
        stmt.addParameter(user.getId());
        stmt.execute();
        stmt = db.createStatement(0, "SP_COPY_DATA");
        stmt.addParameter(user.getId());
        stmt.addParameter(year);
        stmt.addParameter(fromVersion);
        stmt.addParameter(year);
        stmt.addParameter(toVersion);
        stmt.addParameter(false);
        stmt.addParameter(true);
        stmt.execute();
    }

    public SPOperationParameters getSetupParams(Application app, DBConnection db, Session sess, Locale loc, SPOperationParameters opParms) throws Exception {
        // No setup needed; the given parameters are returned as they are
        return opParms;
    }
}
