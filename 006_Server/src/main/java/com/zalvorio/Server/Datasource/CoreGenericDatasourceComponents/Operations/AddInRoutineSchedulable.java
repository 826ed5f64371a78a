/*
 * Lets the job scheduler list, configure and run add-in routines as schedule steps.
 * getAvailableItems builds the pick list of routines a user may run. retrieveAdditionalParameters
 * turns a step's object id into overrides seeded from that routine's own version, class and year.
 * execute repeats the access checks at run time, then hands the routine and those overrides to the
 * core datasource. All lookups go through the CoreDatasource held by the Application, and nothing
 * is kept between calls.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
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
 * Scheduleable to execute an add-in routine
 */
public class AddInRoutineSchedulable implements Scheduleable
{		 
	/**
	 * Always true, so add-in routine steps carry overrides and the null return in
	 * retrieveAdditionalParameters is never reached from this class.
	 */
	@Override
	public boolean isAdditionalParams()
	{
		return true;
	}
	
	@Override
	public void storeAdditionalParameters( Application application, DBConnection connection,
			JobScheduleStep jsStep, JobScheduleStepParams params )
	throws Exception
	{
		
	}
	
	/**
	 * Retrieve additional parameters that are specified for this scheduleable
	 * @param application		Application instance
	 * @param connection		Database connection instance
	 * @param jsStep			Job schedule step
	 * @param session			Session being used
	 * @param nolists			Do not retrieve version, year, and class lists
	 * @return Job scheduler parameters
	 * @throws Exception 
	 */
	@Override
	public JobScheduleStepParams retrieveAdditionalParameters( Application application, DBConnection connection,
			JobScheduleStep jsStep, Session session, boolean nolists )
	throws Exception
	{
		
		if ( !isAdditionalParams() ) {
			return null;
		}
		
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		// The step holds only the routine id; the datasource call replaces this placeholder with
		// the loaded routine, whose version, class and year become the starting overrides.
		AddInRoutine addInRoutine = new AddInRoutine( jsStep.getObjectId() );
		addInRoutine = ds.getAddInRoutine( application, connection, session.getUser(), addInRoutine );
				
		JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon( jsStep, addInRoutine.getVersionClassYear() );
				
		// The class, version and year lists are only needed when the overrides are shown for
		// choosing; execute passes nolists as true and so skips these three datasource calls.
		if ( !nolists ) {
			overrides.setClasses( ds.getClassList( application, connection, user, 99, new boolean[] {true, true, true} ) );
			overrides.setVersions( ds.getVersionList( application, connection, user, true, 99 ) );
			overrides.setYears( ds.getAllYears( application, connection, user, true, false ) );
		}
		
		return overrides;
		
	}
	
	@Override
	public void removeAdditionalParameters( Application application, DBConnection connection, JobScheduleStep jsStep )
	throws Exception
	{
		
	}
	
	@Override
	public JobScheduleItems getAvailableItems( Application application, DBConnection connection, String typeName, User user, boolean additionalParams )
	throws Exception
	{
		
		// When the user fails either access check, an empty item set is returned rather than null,
		// so callers always get a list.
		JobScheduleItems items = new JobScheduleItems( typeName, true );
		
		User auser = application.getUserWithPassword( user );
		// A user is left with no items if the major role is above 3, or if they have neither app
		// area 4 nor app area 3.
		if ( auser.getMajorRole() > 3 ) {
			return items;
		}
		if ( !auser.hasAppArea( 4 ) && !auser.hasAppArea( 3 ) ) {
			return items;
		}
				
		CoreDatasource ds = application.getCoreDataSource();
		
		// The session with id -1 is built around the given user only to supply session.getUser()
		// to the datasource call.
		Session session = new Session( -1, user );
		Vector<AddInRoutine> v = ds.getAddInRoutines( application, connection, session.getUser() ).getAddInRoutines();
		// Sorting happens before filtering, so the kept ids appear in the routines' natural order.
		Collections.sort( v );
		for ( AddInRoutine addInRoutine : v ) {
			
			// Only routines whose security access gives level 6 for context 2 are offered; execute
			// applies the same level test before running.
			if ( addInRoutine.getSecurityAccess().getContextSecLevel( 2 ) != 6 ) {
				continue;
			}
			// Each item is a two-element array holding the routine id and an empty second entry.
			String[] item = new String[2];
			item[0] = addInRoutine.getAddInRoutineId();
			item[1] = "";
			items.addItem( item );
					
		}
		
		return items;
		
	}
		
	@Override
	public boolean execute( JobScheduleProgress progress )
	throws Exception
	{
		
		Application application = progress.getApplication();
		CoreDatasource ds = application.getCoreDataSource();
		DBConnection connection = progress.getConnection();
		User user = progress.getUser();
		Session session = progress.getSession();
		ProcessRecord processRecord = progress.getStepProcessRecord();
		
		// Only the id is set here; security is attached below, and the object is passed to the
		// datasource in this form.
		AddInRoutine addInRoutine = new AddInRoutine( progress.getCurrentStep().getObjectId() );
		
		Locale locale = application.getParameters().getLocale();
		MessageTranslator translator = new Translator( application, locale );
		
		// The same role and app-area rule as getAvailableItems is re-checked at run time; a
		// failure writes a translated message to the step's process record and returns false
		// before any routine data is read.
		User auser = application.getUserWithPassword( user );
		if ( ( auser.getMajorRole() > 3 ) || ( !auser.hasAppArea( 4 ) && !auser.hasAppArea( 3 ) ) ) {
			processRecord.setMessage( translator.getLocalName( "User does not have major role or application access necessary to execute this add-in routine" ) );
			return false;
		}
		
		// Security is looked up for the session user and attached to the routine so that the level
		// test below can read it.
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, session.getUser(), addInRoutine );
		addInRoutine.setSecurityAccess( os );
		if ( addInRoutine.getSecurityAccess().getContextSecLevel( 2 ) != 6 ) {
			processRecord.setMessage( translator.getLocalName( "User does not have security to execute this reforecast" ) );
			return false;	
		}
		// nolists true skips the three list lookups; the cast holds because
		// retrieveAdditionalParameters here always returns a JobSchedulerOverridesCommon.
		JobSchedulerOverridesCommon overrides = ( JobSchedulerOverridesCommon )retrieveAdditionalParameters( application, connection, progress.getCurrentStep(), session, true );

		// The version, class and year from the overrides are passed with the routine, and the
		// datasource's boolean is returned unchanged as the step result.
		boolean ret = ds.executeAddInRoutineScheduler( application, connection, session, locale, processRecord, addInRoutine, overrides.getVersionClassYear() );
		
		return ret;
		
	}

}
