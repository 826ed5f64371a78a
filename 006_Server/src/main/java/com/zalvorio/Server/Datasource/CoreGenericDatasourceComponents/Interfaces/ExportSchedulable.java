/*
 * Job-scheduler step type that lists the exports a user may schedule and runs a chosen one.
 * getAvailableItems and execute both require a major role of 3 or below and app area 3 or 4. They
 * then require the export's context security level 2 to equal 6. retrieveAdditionalParameters
 * loads the export by the step's object id and wraps its version/class/year in overrides,
 * optionally adding class, version and year pick lists. execute calls it without lists and passes
 * that version/class/year to executeExportScheduler; the store and remove hooks do nothing, so no
 * extra parameters are persisted here.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.JobScheduler.JobScheduleProgress;
import com.zalvorio.Server.JobScheduler.Scheduleable;
import com.zalvorio.Server.Managers.Translator;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class ExportSchedulable implements Scheduleable {
    public ExportSchedulable() {
    }

    public boolean isAdditionalParams() {
        return true;
    }

    public void storeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, JobScheduleStepParams params) throws Exception {
    }

    public JobScheduleStepParams retrieveAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, Session session, boolean nolists) throws Exception {
        // isAdditionalParams always returns true, so this method always loads the export.
        if (!this.isAdditionalParams()) {
            return null;
        } else {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            Export exp = new Export(jsStep.getObjectId());
            exp = ds.getExport(application, connection, session.getUser(), exp);
            JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon(jsStep, exp.getVersionClassYear());
            // Callers passing nolists true, as execute does, skip three lookups and get only the
            // export's own version/class/year.
            if (!nolists) {
                overrides.setClasses(ds.getClassList(application, connection, user, 99, new boolean[]{false, false, true}));
                overrides.setVersions(ds.getVersionList(application, connection, user, true, 99));
                overrides.setYears(ds.getAllYears(application, connection, user, true, false));
            }

            return overrides;
        }
    }

    public void removeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep) throws Exception {
    }

    public JobScheduleItems getAvailableItems(Application application, DBConnection connection, String typeName, User user, boolean additionalParams) throws Exception {
        JobScheduleItems items = new JobScheduleItems(typeName, true);
        // The checks use the user returned by getUserWithPassword, and an unauthorised user gets
        // an empty list rather than an exception.
        User auser = application.getUserWithPassword(user);
        if (auser.getMajorRole() > 3) {
            return items;
        } else if (!auser.hasAppArea(4) && !auser.hasAppArea(3)) {
            return items;
        } else {
            CoreDatasource ds = application.getCoreDataSource();
            // A session with id -1 wraps the user only so getUser can be passed to getExports.
            Session session = new Session(-1, user);
            Vector<Export> exports = ds.getExports(application, connection, session.getUser()).getExports();
            // Items appear in the natural sort order of Export.
            Collections.sort(exports);
            Iterator<Export> it = exports.iterator();

            // The inner do-while skips exports whose level is not 6 and returns when the iterator
            // is exhausted; exports A(6), B(4), C(6) produce items A and C, each with an empty
            // second column.
            while (true) {
                Export exp;
                do {
                    if (!it.hasNext()) {
                        return items;
                    }

                    exp = it.next();
                } while (exp.getSecurityAccess().getContextSecLevel(2) != 6);

                items.addItem(new String[]{exp.getExportId(), ""});
            }
        }
    }

    public boolean execute(JobScheduleProgress progress) throws Exception {
        Application application = progress.getApplication();
        CoreDatasource ds = application.getCoreDataSource();
        DBConnection connection = progress.getConnection();
        User user = progress.getUser();
        Session session = progress.getSession();
        ProcessRecord processRecord = progress.getStepProcessRecord();
        Export exp = new Export(progress.getCurrentStep().getObjectId());
        // Messages are translated with the application parameters' locale, not a per-session
        // locale.
        Locale locale = application.getParameters().getLocale();
        MessageTranslator translator = new Translator(application, locale);
        User auser = application.getUserWithPassword(user);
        if (auser.getMajorRole() > 3) {
            processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to execute this export"));
            return false;
        } else if (!auser.hasAppArea(4) && !auser.hasAppArea(3)) {
            processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to execute this export"));
            return false;
        } else {
            // The export built from the step's object id gets its security from
            // getObjectSecurityForUser before the level check reads it.
            ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), exp);
            exp.setSecurityAccess(os);
            if (exp.getSecurityAccess().getContextSecLevel(2) != 6) {
                processRecord.setMessage(translator.getLocalName("User does not have security to execute this export"));
                return false;
            } else {
                // The cast holds because retrieveAdditionalParameters here always returns
                // JobSchedulerOverridesCommon; nolists true avoids loading pick lists.
                JobSchedulerOverridesCommon overrides = (JobSchedulerOverridesCommon) this.retrieveAdditionalParameters(application, connection, progress.getCurrentStep(), session, true);
                ds.executeExportScheduler(application, connection, session, locale, processRecord, exp, overrides.getVersionClassYear());
                // True is returned whatever the export does, so failures inside
                // executeExportScheduler show only if it throws.
                return true;
            }
        }
    }
}
