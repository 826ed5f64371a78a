/*
 * Job-scheduler step type that lists the imports a user may schedule and runs a chosen one.
 * getAvailableItems and execute both require a major role of 3 or below and app area 3 or 4. They
 * then require the import's context security level 2 to equal 6. retrieveAdditionalParameters
 * loads the import by the step's object id and wraps its version/class/year in overrides,
 * optionally with class, version and year pick lists. execute calls it without lists, passes that
 * version/class/year to executeImportScheduler and returns that call's result; the store and
 * remove hooks do nothing.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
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

public class ImportSchedulable implements Scheduleable {
    public ImportSchedulable() {
    }

    public boolean isAdditionalParams() {
        return true;
    }

    public void storeAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, JobScheduleStepParams params) throws Exception {
    }

    public JobScheduleStepParams retrieveAdditionalParameters(Application application, DBConnection connection, JobScheduleStep jsStep, Session session, boolean nolists) throws Exception {
        // isAdditionalParams always returns true, so this method always loads the import.
        if (!this.isAdditionalParams()) {
            return null;
        } else {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            Import imp = new Import(jsStep.getObjectId());
            imp = ds.getImport(application, connection, session.getUser(), imp);
            JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon(jsStep, imp.getVersionClassYear());
            // execute passes nolists true, skipping the three lookups and keeping only the
            // import's own version/class/year.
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
        // The checks use the user returned by getUserWithPassword; failing either check returns an
        // empty item list rather than throwing.
        User auser = application.getUserWithPassword(user);
        if (auser.getMajorRole() > 3) {
            return items;
        } else if (!auser.hasAppArea(4) && !auser.hasAppArea(3)) {
            return items;
        } else {
            CoreDatasource ds = application.getCoreDataSource();
            // A session with id -1 wraps the user only so getUser can be passed to getImports.
            Session session = new Session(-1, user);
            Vector<Import> imports = ds.getImports(application, connection, session.getUser()).getImports();
            // Items are listed in the natural sort order of Import.
            Collections.sort(imports);
            Iterator<Import> it = imports.iterator();

            // The inner do-while skips imports whose level is not 6 and returns once the iterator
            // runs out; imports X(6), Y(2), Z(6) give items X and Z, each paired with an empty
            // string.
            while (true) {
                Import imp;
                do {
                    if (!it.hasNext()) {
                        return items;
                    }

                    imp = it.next();
                } while (imp.getSecurityAccess().getContextSecLevel(2) != 6);

                items.addItem(new String[]{imp.getImportId(), ""});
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
        Import imp = new Import(progress.getCurrentStep().getObjectId());
        // The locale comes from the application parameters, so step messages use that locale.
        Locale locale = application.getParameters().getLocale();
        MessageTranslator translator = new Translator(application, locale);
        User auser = application.getUserWithPassword(user);
        if (auser.getMajorRole() > 3) {
            processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to execute this import"));
            return false;
        } else if (!auser.hasAppArea(4) && !auser.hasAppArea(3)) {
            processRecord.setMessage(translator.getLocalName("User does not have major role or application access necessary to execute this import"));
            return false;
        } else {
            // The import built from the step's object id gets its security from
            // getObjectSecurityForUser before the level check reads it.
            ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), imp);
            imp.setSecurityAccess(os);
            if (imp.getSecurityAccess().getContextSecLevel(2) != 6) {
                processRecord.setMessage(translator.getLocalName("User does not have security to execute this import"));
                return false;
            } else {
                // The cast holds because retrieveAdditionalParameters here always builds
                // JobSchedulerOverridesCommon.
                JobSchedulerOverridesCommon overrides = (JobSchedulerOverridesCommon) this.retrieveAdditionalParameters(application, connection, progress.getCurrentStep(), session, true);
                // Unlike the export step, the step's success is whatever executeImportScheduler
                // reports.
                return ds.executeImportScheduler(application, connection, session, locale, processRecord, imp, overrides.getVersionClassYear());
            }
        }
    }
}
