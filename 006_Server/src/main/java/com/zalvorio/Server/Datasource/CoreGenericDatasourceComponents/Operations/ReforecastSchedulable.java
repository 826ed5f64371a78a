/*
 * Plugs reforecasts into the job scheduler: getAvailableItems lists the reforecast ids a user may
 * schedule, retrieveAdditionalParameters loads the step's reforecast and builds an overrides
 * object seeded with its target version/class/year, and execute runs the reforecast with that
 * object's VersionClassYear. The store and remove hooks are empty, so this class saves nothing of
 * its own. Listing and execution apply the same gates: major role not above 3, application area 4
 * or 3, and a context-2 security level of exactly 6. Keep these gates in step, or listed items
 * will fail when run.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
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
import java.util.Locale;
import java.util.Vector;

/**
 * Handles job schedule execution for reforecasts
 */
public class ReforecastSchedulable implements Scheduleable {


	/**
	 *
	 * @see com.zalvorio.Server.JobScheduler.Scheduleable#isAdditionalParams()
	 */
	@Override
	public boolean isAdditionalParams()
	{
		// Returning true lets retrieveAdditionalParameters build overrides instead of returning
		// null at its first check.
		return true;
	}

	/**
	 *
	 * @see com.zalvorio.Server.JobScheduler.Scheduleable#storeAdditionalParameters(com.zalvorio.Server.Application,
	 *      com.zalvorio.Server.Database.DBConnection,
	 *    com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep,
	 *    com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams)
	 */
	@Override
	public void storeAdditionalParameters(final Application application,
	        final DBConnection connection, final JobScheduleStep jsStep, final JobScheduleStepParams params)
	        throws Exception
	{

	}

	/**
	 *
	 * @see com.zalvorio.Server.JobScheduler.Scheduleable#retrieveAdditionalParameters(com.zalvorio.Server.Application,
	 *      com.zalvorio.Server.Database.DBConnection,
	 *    com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep,
	 *    com.zalvorio.ClientServer.Data.Session.Session, boolean)
	 */
	@Override
	public JobScheduleStepParams retrieveAdditionalParameters(
	        final Application application, final DBConnection connection,
	        final JobScheduleStep jsStep, final Session session,
	        final boolean nolists) throws Exception
	{
		// execute casts and dereferences this method's result without a null check, so it depends
		// on overrides being returned here.
		if (!isAdditionalParams()) return null;
		final CoreDatasource ds = application.getCoreDataSource();
		final User user = session.getUser();
        // The step's object id names the reforecast, and getReforecast fills in its definition,
        // including the target VersionClassYear used below.
        Reforecast ref = new Reforecast(jsStep.getObjectId());
		ref = ds.getReforecast(application, connection, session.getUser(),
		        ref);
		// The overrides are built from the step and the reforecast's target, and execute later
		// reads getVersionClassYear from them.
		final JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon(
		        jsStep, ref.getTargetVersionClassYear());
		// execute passes nolists as true, which skips three list queries when only the
		// VersionClassYear is needed.
		if (!nolists)
		{
			// lists of classes, versions and years for the overrides
			final boolean[] includes = { true, true, true };
			overrides.setClasses(
			        ds.getClassList(application, connection, user, 99, includes));
			overrides.setVersions(
			        ds.getVersionList(application, connection, user, true, 99));
			overrides.setYears(ds.getAllYears(application, connection, user, true, false));
		}
		return overrides;
	}

	/**
	 *
	 * @see com.zalvorio.Server.JobScheduler.Scheduleable#removeAdditionalParameters(com.zalvorio.Server.Application,
	 *      com.zalvorio.Server.Database.DBConnection,
	 *    com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep)
	 */
	@Override
	public void removeAdditionalParameters(final Application application,
	        final DBConnection connection, final JobScheduleStep jsStep)
	        throws Exception
	{

	}

	/**
	 *
	 * @see com.zalvorio.Server.JobScheduler.Scheduleable#getAvailableItems(com.zalvorio.Server.Application,
	 *      com.zalvorio.Server.Database.DBConnection, java.lang.String,
	 *    com.zalvorio.ClientServer.Data.Session.User, boolean)
	 */
	@Override
	public JobScheduleItems getAvailableItems(final Application application,
	        final DBConnection connection, final String typeName, final User user,
	        final boolean additionalParams) throws Exception
	{

		// If the user fails the role or application-area check, an empty item set is returned
		// rather than null.
		final JobScheduleItems items = new JobScheduleItems(typeName, true);
		User auser;
		// get the major role
        auser = application.getUserWithPassword(user);
		// These two gates repeat the check in execute, so only users who could run a reforecast
		// see any items.
		if (auser.getMajorRole() > 3) return items;
		if (!auser.hasAppArea(4) && !auser.hasAppArea(3)) return items;
		final CoreDatasource ds = application.getCoreDataSource();
        // A session with id -1 wraps the user only so that getReforecasts can be called.
        final Session session = new Session(-1, user);
        final Vector<Reforecast> reforecasts = ds.getReforecasts(application, connection, session.getUser()).getReforecasts();
        // Sorting uses Reforecast's natural ordering, so the list comes out in a stable order.
        Collections.sort(reforecasts);
        String[] item;
        for (final Reforecast ref : reforecasts) {
            // A reforecast is listed only if its context-2 level is exactly 6, matching execute;
            // both higher and lower levels are excluded.
            if (ref.getSecurityAccess().getContextSecLevel(2) != 6)
                continue;
            item = new String[2];
            item[0] = ref.getReforecastId();
            // The second column of each item is left empty.
            item[1] = "";
            items.addItem(item);
        }

		return items;
	}

	/**
	 *
	 * @see com.zalvorio.Server.JobScheduler.Scheduleable#execute(com.zalvorio.Server.JobScheduler.JobScheduleProgress)
	 */
	@Override
	public boolean execute(final JobScheduleProgress progress) throws Exception
	{
		final Application application = progress.getApplication();
		final CoreDatasource ds = application.getCoreDataSource();
		final DBConnection connection = progress.getConnection();
		final User user = progress.getUser();
		final Session session = progress.getSession();
		final ProcessRecord processRecord = progress.getStepProcessRecord();
		// Only the id is set on this Reforecast; security is attached below, and the full
		// reforecast is not loaded in this method.
		final Reforecast ref = new Reforecast(progress.getCurrentStep().getObjectId());
		final Locale locale = application.getParameters().getLocale();
		MessageTranslator translator;
		translator = new Translator(application, locale);
		User auser;
		// get the major role
        auser = application.getUserWithPassword(user);
		// Failures are reported through the process record message with a false return, not by
		// throwing.
		if (auser.getMajorRole() > 3 ||
		        !(auser.hasAppArea(4) || auser.hasAppArea(3)))
		{
			processRecord.setMessage(translator.getLocalName(
			        "User does not have major role or application access necessary to execute this reforecast"));
			return false;
		}
		ObjectSecurity os;

		// Security is fetched again at run time, so permission changes made after scheduling still
		// take effect.
		os = ds.getObjectSecurityForUser(application, connection,
		        session.getUser(), ref);
		ref.setSecurityAccess(os);

		if (ref.getSecurityAccess().getContextSecLevel(2) != 6)
		{
			processRecord.setMessage(translator.getLocalName(
			        "User does not have security to execute this reforecast"));
			return false;
		}

	    // nolists is true because only the VersionClassYear is needed to execute.
	    JobSchedulerOverridesCommon overrides =
	    		(JobSchedulerOverridesCommon) retrieveAdditionalParameters(application, connection, progress.getCurrentStep(), session, true);
	    return ds.executeReforecastScheduler(application, connection, session, locale, processRecord, ref, overrides.getVersionClassYear());

	}

}
