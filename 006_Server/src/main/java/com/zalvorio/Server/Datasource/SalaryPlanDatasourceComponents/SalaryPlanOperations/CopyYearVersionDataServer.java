/*
 * Runs the copy-data operation from the year and version in the parameters to the target year and
 * version in the data, reporting progress through the process record. When not all departments are
 * chosen, this user's department work rows are cleared and refilled with the chosen items before
 * SP_COPY_DATA runs with the same user id. After the copy, a two-column report of the settings is
 * attached and the record is marked complete. getSetupParams hands out an empty
 * CopyYearVersionData for the caller to fill.
 */
package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionData;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionDataParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CopyYearVersionDataServer implements SPOperationServer {
    /**
     * Returns a false status, without touching the process record, when the parameters are of
     * another type or the data or its department list is null; the list must be non-null even when
     * all departments are selected.
     */
    public SPOperationStatus runOperation(Application app, DBConnection db, Session sess, Locale loc, SPOperationParameters opParms) throws Exception {
        if (!(opParms instanceof CopyYearVersionDataParameters ))
            return new SPOperationStatus(false);
        CopyYearVersionDataParameters parms = (CopyYearVersionDataParameters ) opParms;
        User user = sess.getUser();
        CopyYearVersionData data = parms.getData();

        if (data == null || data.getDeptItems() == null)
            return new SPOperationStatus(false);
        
        // Get localized name for interface elements
        Translator i18n = new Translator(app, loc);
        
        ProcessRecord pr = parms.getMonitorable().getProcessRecord();
        pr.setStatus(ProcessRecord.STATUS_STARTED);

        // Department rows are registered only for a chosen subset; with all departments selected,
        // the procedure gets just the flag.
        if (!data.isSelectAllDepartments()) {
            pr.setMessage(i18n.getLocalName("Registering selected departments..."));
            pr.setPercentComplete(30);

            // Clears this user's earlier rows first, so departments from a previous run are not
            // copied too.
            DBStatement stmt = db.createStatement(0, "SP_COPY_DEPARTMENTS_DELETE");
            stmt.addParameter(user.getId());
            stmt.execute();

            // Register department codes
            for (SalaryPlanElementItem deptItem: data.getDeptItems()) {
                stmt = db.createStatement(0, "SP_COPY_DEPARTMENTS_INSERT");
                stmt.addParameter(user.getId());
                stmt.addParameter(deptItem.getElementItem().getItem());
                stmt.execute();
            }
        }

        pr.setMessage(i18n.getLocalName("Copying data..."));
        pr.setPercentComplete(60);

        // Parameters go by position: user, source year, source version, target year, target
        // version, all-departments flag, then replace-model flag.
        DBStatement stmt = db.createStatement(0, "SP_COPY_DATA");
        stmt.addParameter(user.getId());
        stmt.addParameter(parms.getYear().getYear().getYear());
        stmt.addParameter(parms.getVersion().getVersion().getVersionId());
        stmt.addParameter(data.getToYear().getYear().getYear());
        stmt.addParameter(data.getToVersion().getVersion().getVersionId());
        stmt.addParameter(data.isSelectAllDepartments());
        stmt.addParameter(data.isReplaceModel());
        stmt.execute();

        // Add report
        List<String[]> recs = new ArrayList<String[]>();
        recs.add(new String[] { i18n.getLocalName("Type"), i18n.getLocalName("Copy data to another Version / Year") });
        recs.add(new String[] { i18n.getLocalName("Source Year"), parms.getYear().getYear().getYear() });
        recs.add(new String[] { i18n.getLocalName("Source Version"), parms.getVersion().getVersion().getVersionId() });
        recs.add(new String[] { i18n.getLocalName("Target Year"), data.getToYear().getYear().getYear() });
        recs.add(new String[] { i18n.getLocalName("Target Version"), data.getToVersion().getVersion().getVersionId() });
        recs.add(new String[] { i18n.getLocalName("Replace model"), data.isReplaceModel() ? i18n.getLocalName("Yes") : i18n.getLocalName("No") });

        // The report ends either with one all-departments row or with one row per department,
        // giving its element id and its masked item with its description.
        if (data.isSelectAllDepartments())
            recs.add(new String[] { i18n.getLocalName("All Departments"), i18n.getLocalName("Yes") });
        else
            for (SalaryPlanElementItem dept : data.getDeptItems())
                recs.add(new String[] { dept.getElementItem().getElement().getElementId(),
                                        dept.getMaskedItem() + " " + dept.getDescription() });

        for (String[] rec : recs)
            pr.getReport().addRecord(rec);

        pr.setIsReport(true);
        // Two widths, one for each column of the two-value records above.
        pr.getReport().addColWidths(new int[] { 120, 300 });
        pr.setPercentComplete(100);
        pr.setStatus(ProcessRecord.STATUS_COMPLETED_SUCCESS);
        pr.setMessage("Successful");
        pr.setEndDate(new java.util.Date());
        // Pushes the finished record to the process monitor so watchers see the final state and
        // report.
        app.getProcessMonitor().updateProcessRecord(pr, true);

        return new SPOperationStatus(true);
    }

    /**
     * Keeps the operation, year and version of the given parameters but starts from new, empty
     * copy data.
     */
    public SPOperationParameters getSetupParams(Application app, DBConnection db, Session sess, Locale loc, SPOperationParameters opParms) throws Exception {
        // Create default data
        return new CopyYearVersionDataParameters(opParms.getOperation(), new CopyYearVersionData(),
                                                 opParms.getYear(), opParms.getVersion());
    }
}
