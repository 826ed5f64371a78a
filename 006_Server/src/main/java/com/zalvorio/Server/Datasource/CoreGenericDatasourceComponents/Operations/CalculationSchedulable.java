/*
 * Lets the job scheduler list, configure and run calculations as schedule steps. getAvailableItems
 * offers the calculations a user may run, and retrieveAdditionalParameters loads the calculation
 * named by a step and builds overrides from its version, class and year. execute re-checks role,
 * app areas and object security, reloads the overrides without choice lists and hands everything
 * to the core datasource. All lookups use the Application's CoreDatasource, and the class keeps no
 * state between calls.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedulerOverridesCommon;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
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
 * Scheduleable to execute a calculation
 */
public class CalculationSchedulable implements Scheduleable
{		
	 
	/**
	 * Always true, so calculation steps carry overrides and the null return in
	 * retrieveAdditionalParameters is not reached from this class.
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
		// The step holds only the calculation id; the loaded calculation's version, class and year
		// become the default overrides.
		Calculation calculation = new Calculation( jsStep.getObjectId() );
		calculation = ds.getCalculation( application, connection, session.getUser(), calculation );
				
		JobSchedulerOverridesCommon overrides = new JobSchedulerOverridesCommon( jsStep, calculation.getVersionClassYear() );
				
		// The class, version and year lists are fetched only when nolists is false; execute passes
		// true and needs none of them.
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
		
		// An empty item set is returned, never null, when the user is refused by the checks below.
		JobScheduleItems items = new JobScheduleItems( typeName, true );
		
		User auser = application.getUserWithPassword( user );
		// A user gets no items if the major role is above 3, or if the user has neither app area 4
		// nor app area 3.
		if ( auser.getMajorRole() > 3 ) {
			return items;
		}
		if ( !auser.hasAppArea( 4 ) && !auser.hasAppArea( 3 ) ) {
			return items;
		}
				
		CoreDatasource ds = application.getCoreDataSource();
		
		// The session with id -1 exists only to hand the user to the datasource through
		// session.getUser().
		Session session = new Session( -1, user );
		Vector<Calculation> v = ds.getCalculations( application, connection, session.getUser() ).getCalculations();
		// The calculations are sorted in their natural order before filtering, so the output
		// follows that order.
		Collections.sort( v );
		for ( Calculation calculation : v ) {
			
			// Only calculations whose security access gives level 6 for context 2 are offered;
			// execute runs the same level test.
			if ( calculation.getSecurityAccess().getContextSecLevel( 2 ) != 6 ) {
				continue;
			}
			// Each item pairs the calculation id with an empty second entry.
			String[] item = new String[2];
			item[0] = calculation.getCalculationId();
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
		
		// Only the id is set from the step; security is attached below before the calculation is
		// passed to the datasource.
		Calculation calculation = new Calculation( progress.getCurrentStep().getObjectId() );
		
		Locale locale = application.getParameters().getLocale();
		MessageTranslator translator = new Translator( application, locale );
		
		// The role and app-area rule is checked again at run time; a failure records a translated
		// message on the step's process record and returns false.
		User auser = application.getUserWithPassword( user );
		if ( ( auser.getMajorRole() > 3 ) || ( !auser.hasAppArea( 4 ) && !auser.hasAppArea( 3 ) ) ) {
			processRecord.setMessage( translator.getLocalName( "User does not have major role or application access necessary to execute this calculation" ) );
			return false;
		}
		
		// Object security for the session user is attached to the calculation so the level test
		// can read it.
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, session.getUser(), calculation );
		calculation.setSecurityAccess( os );
		// A level other than 6 for context 2 ends the run with a message before any overrides are
		// read.
		if ( calculation.getSecurityAccess().getContextSecLevel( 2 ) != 6 ) {
			processRecord.setMessage( translator.getLocalName( "User does not have security to execute this calculation" ) );
			return false;	
		}
		// nolists true avoids the three list lookups; the cast holds because
		// retrieveAdditionalParameters here always returns a JobSchedulerOverridesCommon.
		JobSchedulerOverridesCommon overrides = ( JobSchedulerOverridesCommon )retrieveAdditionalParameters( application, connection, progress.getCurrentStep(), session, true );
		
		// The datasource's boolean is returned unchanged as the step result.
		return ds.executeCalculationsScheduler( application, connection, session, locale, processRecord, calculation, overrides.getVersionClassYear() );
		
	}

}
