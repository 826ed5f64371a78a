package com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.RolloverCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.DepartmentUserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.ElementMapping;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.RangeInfo;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.UserAccess;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYear;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.VersionYearEntry;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Collections;
import java.util.Vector;
import java.util.List;

public class SystemAdminMethods
{
	public static Organization getOrganization( Application application, DBConnection connection ) throws Exception
	{
		Organization organization = null;

		DBStatement stmt = connection.createStatement( 0, "SP_ORGANIZATION_GET" );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			// If several rows come back, only the last one is kept.
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();
				organization = new Organization( row.getField( 0 ).getSData(), row.getField( 1 ).getSData(),
						row.getField( 2 ).getSData(), row.getField( 3 ).getSData() );
			}
			return organization;
		}
		else
		{
			return null;
		}
	}

	public static void updateOrganization( Application application, DBConnection connection, User user, Organization organization ) throws Exception
	{
		// The organization is always replaced as a whole: the delete runs without parameters, then
		// a single row is inserted.
		DBStatement stmt = connection.createStatement( 0, "SP_ORGANIZATION_DELETE" );
		stmt.execute();

		stmt = connection.createStatement( 0, "SP_ORGANIZATION_INSERT" );
		stmt.addParameter( organization.getOrgName() );
		stmt.addParameter( organization.getOrgDescription() );
		stmt.addParameter( organization.getYearEnd() );
		stmt.addParameter( organization.getCurrency() );
		stmt.addParameter( user.getId() );
		stmt.addParameter( new java.util.Date() );
		stmt.execute();
	}

	/**
	 * Merges the core years with the stored Salary Plan settings. Exactly one year ends up marked
	 * current whenever the list is not empty.
	 */
	public static Vector<SalaryPlanYear> getYears( Application application, DBConnection connection ) throws Exception
	{
		Vector<Year> years = application.getCoreDataSource().getAllYears( application, connection, null, false, false );

		// Remove the placeholder '<-->' year entry
		int index = years.indexOf( new Year( "<-->" ) );
		if (index >= 0)
			years.remove( index );

		Vector<SalaryPlanYear> salaryPlanYears = new Vector<SalaryPlanYear>();

		for ( Year year : years )
		{
			salaryPlanYears.add( new SalaryPlanYear( year ) );
		}

		DBStatement stmt = connection.createStatement( 0, "SP_YEARS_GETALL" );
		DBResults results = stmt.execute();

		SalaryPlanYear spy;

		// Stored rows for years that are not in the core list are ignored, so their settings are
		// dropped from the result.
		while ( results != null && results.getNoResultSets() > 0 && results.getResultSet( 0 ).hasMoreRows() )
		{
			DBRow row = results.getResultSet( 0 ).getNextRow();

			spy = new SalaryPlanYear( new Year( row.getField( 0 ).getSData() ) );
			index = salaryPlanYears.indexOf( spy );

			if ( index < 0 )
			{
				continue;	// No longer an existing year, or not a Salary Plan one
			}

			// Set the info. returned specific to Salary Plan records
			spy = salaryPlanYears.get( index );
			spy.setCurrent( row.getField( 1 ).getBoolData() );
			spy.setLockPlanners( row.getField( 2 ).getBoolData() );
			spy.setLockHRAdministrators( row.getField( 3 ).getBoolData() );
			spy.setLockModelAdministrators( row.getField( 4 ).getBoolData() );
		}

		// Validate the current record (only one allowed to be so marked)
		boolean found = false;

		// Scan through and check for multiple entries being marked as 'current'
		for ( SalaryPlanYear year : salaryPlanYears )
		{
			if ( !year.isCurrent() )
			{
				continue;	// Not the current record
			}

			// The first current year in list order wins; any later ones are cleared.
			if ( found )
			{
				year.setCurrent( false );	// Extra records get reset to clear the indicator
			}

			found = true;
		}

		if ( found )
		{
			return salaryPlanYears;	// We have a current year selected
		}

		// Try using the core year marked as current...
		for ( SalaryPlanYear year : salaryPlanYears )
		{
			if ( !year.getYear().isCurrent() )
			{
				continue;	// Not the current core year
			}

			// This is the one
			year.setCurrent( true );
			return salaryPlanYears;
		}

		// If still nothing, just use the first one we have...
		if ( !salaryPlanYears.isEmpty() )
			salaryPlanYears.get( 0 ).setCurrent( true );
		return salaryPlanYears;
	}

	/**
	 * Returns null for a null or empty list, or when no year is marked current.
	 */
	private static SalaryPlanYear getCurrentYear( Vector<SalaryPlanYear> years )
	{
		// In some cases there may not be any entries at all...
		if ( ( null == years ) || ( years.isEmpty() ) )
			return null;

		for ( SalaryPlanYear spy : years )
		{
			if ( spy.isCurrent() )
			{
				return spy;
			}
		}
		return null;
	}

	/**
	 * All deletes run before any insert, so a year repeated in the list ends up stored once for
	 * each time it appears.
	 */
	public static void updateYears( Application application, DBConnection connection, User user, Vector<SalaryPlanYear> changedYears ) throws Exception
	{
		for ( SalaryPlanYear year : changedYears )
		{
			// Remove any year we might have on record...
			DBStatement stmt = connection.createStatement( 0, "SP_YEAR_DELETE" );
			stmt.addParameter( year.getYear().getYear() );
			stmt.execute();
		}

		for ( SalaryPlanYear year : changedYears )
		{
			DBStatement stmt = connection.createStatement( 0, "SP_YEAR_INSERT" );
			stmt.addParameter( year.getYear().getYear() );
			stmt.addParameter( year.isCurrent() );
			stmt.addParameter( year.isLockPlanners() );
			stmt.addParameter( year.isLockHRAdministrators() );
			stmt.addParameter( year.isLockModelAdministrators() );
			stmt.addParameter( user.getId() );
			stmt.addParameter( new java.util.Date() );
			stmt.execute();
		}
	}

	/**
	 * Only users with app area 6 are kept, and the stored user type is applied to matching user
	 * names.
	 */
	public static Vector<SalaryPlanUser> getUsers( Application application, DBConnection connection ) throws Exception
	{
		Vector<User> users = application.getUserList( false );
		Vector<SalaryPlanUser> salaryPlanUsers = new Vector<SalaryPlanUser>();

		for ( User user : users )
		{
			if ( user.hasAppArea( 6 ) )
			{
				salaryPlanUsers.add( new SalaryPlanUser( user ) );
			}
		}

		DBStatement stmt = connection.createStatement( 0, "SP_USERS_GETALL" );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				// Construct a bare user to find the matching Salary Plan user
				int index = salaryPlanUsers.indexOf( new User( row.getField( 0 ).getSData(), "" ) );

				if ( index < 0 )
				{
					continue;	// No longer an existing Salary Plan user
				}

				// Set the info. returned specific to Salary Plan user
				SalaryPlanUser user = salaryPlanUsers.get( index );

				user.setPlanUserType( row.getField( 2 ).getIData() );
			}
		}

		return salaryPlanUsers;
	}

	/**
	 * Deletes and inserts are split the same way as for years; a user name repeated in the list
	 * gets several inserted rows.
	 */
	public static void updateUsers( Application application, DBConnection connection, User appUser, Vector<SalaryPlanUser> changedUsers ) throws Exception
	{
		for ( SalaryPlanUser user : changedUsers )
		{
			// Remove any user we might have on record...
			DBStatement stmt = connection.createStatement( 0, "SP_USER_DELETE" );
			stmt.addParameter( user.getUserName() );
			stmt.execute();
		}

		for ( SalaryPlanUser user : changedUsers )
		{
			DBStatement stmt = connection.createStatement( 0, "SP_USER_INSERT" );
			stmt.addParameter( user.getUserName() );
			stmt.addParameter( user.getUserLongName() );
			stmt.addParameter( user.getPlanUserType() );
			stmt.addParameter( appUser.getId() );
			stmt.addParameter( new java.util.Date() );
			stmt.execute();
		}
	}

	/**
	 * Merges the core versions the user may see with the stored Salary Plan settings. Exactly one
	 * version ends up marked default whenever the list is not empty.
	 */
	public static Vector<SalaryPlanVersion> getVersions( Application application, DBConnection connection, User user ) throws Exception
	{
		boolean isSystemAdminUser = false;

		DBStatement stmt = connection.createStatement( 0, "SP_USER_GET" );
		stmt.addParameter( user.getId() );
		DBResults results = stmt.execute();

		// If the user has several rows, the last row decides the admin flag.
		while ( results != null && results.getNoResultSets() > 0 && results.getResultSet( 0 ).hasMoreRows() )
		{
			DBRow row = results.getResultSet( 0 ).getNextRow();

			// Check for full system admin privileges...
			isSystemAdminUser = ( row.getField( 2 ).getIData() == 0 );
		}

		// A core major role of 0 also grants access to all versions, whatever the stored user type
		// is.
		if ( user.getMajorRole() == 0 )
			isSystemAdminUser = true;

		Vector<Version> versions = application.getCoreDataSource().getVersionList( application, connection, user, false, 99 );
		Vector<SalaryPlanVersion> salaryPlanVersions = new Vector<SalaryPlanVersion>();

		// Filter out those the user may not view
		for ( Version version : versions )
		{
			if ( isSystemAdminUser || version.isDataViewable() ) // User is some kind of admin of Salary Plan, or allowed view
			{
				salaryPlanVersions.add( new SalaryPlanVersion( version ) );
			}
		}

		// Returning here also keeps the get(0) fallback below from running on an empty list.
		if ( salaryPlanVersions.isEmpty() )	// Nothing viewable
		{
			return salaryPlanVersions;
		}

		stmt = connection.createStatement( 0, "SP_VERSIONS_GETALL" );
		results = stmt.execute();

		SalaryPlanVersion spv;

		while ( results != null && results.getNoResultSets() > 0 && results.getResultSet( 0 ).hasMoreRows() )
		{
			DBRow row = results.getResultSet( 0 ).getNextRow();

			int index = salaryPlanVersions.indexOf( new SalaryPlanVersion( new Version( row.getField( 0 ).getSData() ) ) );

			if ( index < 0 )
			{
				continue;	// No longer an existing Salary Plan version
			}

			// Set the info. returned specific to Salary Plan records
			spv = salaryPlanVersions.get( index );
			spv.setVersionDescription( row.getField( 1 ).getSData() );
			spv.setDefault( row.getField( 2 ).getBoolData() );
			spv.setLockPlanners( row.getField( 3 ).getBoolData() );
			spv.setLockHRAdministrators( row.getField( 4 ).getBoolData() );
			spv.setLockModelAdministrators( row.getField( 5 ).getBoolData() );
		}

		// Validate the default record (only one allowed)
		boolean found = false;

		// Scan through and check for multiple entries being marked as 'default'
		for ( SalaryPlanVersion version : salaryPlanVersions )
		{
			if ( !version.isDefault() )
			{
				continue;	// Not the default record
			}

			if ( found )
			{
				version.setDefault( false );	// Extra records get reset to clear the indicator
			}

			found = true;
		}

		if ( found )
		{
			return salaryPlanVersions;	// We have a default version selected
		}

		// Try using the version record marked as 'current'
		for ( SalaryPlanVersion version : salaryPlanVersions )
		{
			if ( !version.getVersion().isCurrent() )
			{
				continue;	// Not the current core version
			}

			// This is the one
			version.setDefault( true );
			return salaryPlanVersions;
		}

		// If still nothing, just use the first one we have...
		salaryPlanVersions.get( 0 ).setDefault( true );

		return salaryPlanVersions;
	}

	/**
	 * Attaches each stored access level to its version and year pair. Rows naming a version, year
	 * or user that no longer exists are skipped.
	 */
	private static void getVersionYearAccesses( Application application, DBConnection connection, Vector<SalaryPlanVersion> salaryPlanVersions, Vector<SalaryPlanYear> years,
												Vector<SalaryPlanUser> users ) throws Exception
	{
		DBStatement stmt = connection.createStatement( 0, "SP_VERSION_YEAR_ACCESS_GETALL" );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				SalaryPlanVersion spv = new SalaryPlanVersion( new Version( row.getField( 0 ).getSData() ) );
				int index = salaryPlanVersions.indexOf( spv );

				if ( index < 0 )
				{
					continue;   // The version no longer exists
				}

				spv = salaryPlanVersions.get( index );

				SalaryPlanYear spy = new SalaryPlanYear( new Year( row.getField( 1 ).getSData() ) );
				index = years.indexOf( spy );

				if ( index < 0 )
				{
					continue;   // The year no longer exists
				}

				spy = years.get( index );

				VersionYear versionYear = new VersionYear( spy );

				// If this isn't the first of what should be several entries we might encounter, either recycle the one in hand, or add where missing...
				if ( ( index = spv.getVersionYears().indexOf( versionYear ) ) >= 0 )
				{
					versionYear = spv.getVersionYears().get( index );
				}
				else
				{
					// The pair is added before the user check, so a row whose user has gone still
					// leaves an empty pair on the version.
					spv.getVersionYears().add( versionYear );
				}

				SalaryPlanUser user = new SalaryPlanUser( new User( row.getField( 2 ).getSData(), "" ) );
				index = users.indexOf( user );

				if ( index < 0 )
				{
					continue;   // The user no longer exists
				}

				user = users.get( index );

				UserAccess userAccess = new UserAccess( user, row.getField( 3 ).getIData() );

				// Just to be safe, check if we've already got this one, before adding it..
				if ( ( versionYear.getUserAccesses().contains( userAccess ) ) )
				{
					continue;
				}

				versionYear.getUserAccesses().add( userAccess );
			}
		}
	}

	/**
	 * Unlike getCurrentYear, this falls back to the first version when none is marked default, so
	 * it returns null only for a null or empty list.
	 */
	private static SalaryPlanVersion getDefaultVersion( Vector<SalaryPlanVersion> versions )
	{
		// In some cases there may not be any entries at all... or no default
		if ( ( null == versions ) || ( versions.isEmpty() ) )
			return null;

		for ( SalaryPlanVersion spv : versions )
		{
			if ( spv.isDefault() )
			{
				return spv;
			}
		}
		return versions.get( 0 );
	}

	/**
	 * Each changed version has its own row and all its access rows replaced. Access rows are
	 * stored only for pairs that have user accesses.
	 */
	public static void updateVersions( Application application, DBConnection connection, User user, Vector<SalaryPlanVersion> changedVersions ) throws Exception
	{
		for ( SalaryPlanVersion version : changedVersions )
		{
			// Remove any version and its accesses we might have had on record...
			DBStatement stmt = connection.createStatement( 0, "SP_VERSION_DELETE" );
			stmt.addParameter( version.getVersion().getVersionId() );
			stmt.execute();

			DBStatement stmt1 = connection.createStatement( 0, "SP_VERSION_YEAR_ACCESS_DELETE" );
			stmt1.addParameter( version.getVersion().getVersionId() );
			stmt1.execute();
		}

		for ( SalaryPlanVersion version : changedVersions )
		{
			DBStatement stmt = connection.createStatement( 0, "SP_VERSION_INSERT" );
			stmt.addParameter( version.getVersion().getVersionId() );
			stmt.addParameter( version.getVersionDescription() );
			stmt.addParameter( version.isDefault() );
			stmt.addParameter( version.isLockPlanners() );
			stmt.addParameter( version.isLockHRAdministrators() );
			stmt.addParameter( version.isLockModelAdministrators() );
			stmt.addParameter( user.getId() );
			stmt.addParameter( new java.util.Date() );
			stmt.execute();

			for ( VersionYear vy : version.getVersionYears() )
			{
				for ( UserAccess ua : vy.getUserAccesses() )
				{
					DBStatement stmt1 = connection.createStatement( 0, "SP_VERSION_YEAR_ACCESS_INSERT" );
					stmt1.addParameter( version.getVersion().getVersionId() );
					stmt1.addParameter( vy.getYear().getYear().getYear() );
					stmt1.addParameter( ua.getUser().getId() );
					stmt1.addParameter( ua.getAccessLevel() );
					stmt1.addParameter( user.getId() );
					stmt1.addParameter( new java.util.Date() );
					stmt1.execute();
				}
			}
		}
	}

	private static ElementMapping getElementMapping( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
													 Vector<Element> elements ) throws Exception
	{
		DBStatement stmt = connection.createStatement( 0, "SP_ELEMENT_MAPPING_GET" );
		DBResults results = stmt.execute();

		// Create an 'empty' mapping...
		ElementMapping elementMapping = new ElementMapping( null, new RangeInfo( year, version, null, false ), null, new RangeInfo( year, version, null, false ) );

		// Load the mapping, if present...
		while ( results != null && results.getNoResultSets() > 0 && results.getResultSet( 0 ).hasMoreRows() )
		{
			DBRow row = results.getResultSet( 0 ).getNextRow();

			Element department = new Element( row.getField( 0 ).getSData() );
			Element account = new Element( row.getField( 2 ).getSData() );
			elementMapping = new ElementMapping( department, new RangeInfo( year, version, department, row.getField( 1 ).getBoolData() ), account,
												 new RangeInfo( year, version, account, row.getField( 3 ).getBoolData() ) );
		}

		// Validate the required elements are present.
		Element account = elementMapping.getAccount();

		if ( null == account )
		{
			account = new Element( "Account" );
		}
		int index = elements.indexOf( account );

		if ( index < 0 )
		{
			// Falls back to the first element when the stored or default account element is not in
			// the list; an empty list would throw here.
			account = elements.get( 0 ); // Fall back to the first element we know about...
		}
		else
		{
			account = elements.get( index );
		}
		elementMapping.setAccount( account ); // Point it to the selected element from our local list...
		elementMapping.getAcctRangeInfo().setElement( account );   // Ensure the range element matches

		Element department = elementMapping.getDepartment();

		if ( null == department )
		{
			department = new Element( "Department" );
		}
		index = elements.indexOf( department );
		if ( index < 0 )
		{
			// Falls back by position, so it relies on the caller passing at least two elements;
			// getModelDataSet returns early when fewer than two exist.
			department = elements.get( 1 );  // Fall back to the second element we know about...
		}
		else
		{
			department = elements.get( index );
		}

		elementMapping.setDepartment( department );	// Point it to the selected element from our local list...
		elementMapping.getDeptRangeInfo().setElement( department ); // Ensure the range element matches

		return elementMapping;
	}

	private static void getElementMappingRanges( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
												 ElementMapping elementMapping ) throws Exception
	{
		// Do the Account ranges first
		getElementItemRanges( application, connection, year, version, elementMapping, true );

		// Then the Department / Section ranges
		getElementItemRanges( application, connection, year, version, elementMapping, false );
	}

	/**
	 * Adds the stored ranges for one side of the mapping to the matching range info, so calling
	 * this twice for the same side would duplicate them.
	 */
	private static void getElementItemRanges( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
											  ElementMapping elementMapping, boolean isAccount ) throws Exception
	{
		DBStatement stmt = connection.createStatement( 0, "SP_ELEMENT_ITEM_RANGES_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );

		if ( isAccount )
		{
			stmt.addParameter( elementMapping.getAccount().getElementId() );
		}
		else
		{
			stmt.addParameter( elementMapping.getDepartment().getElementId() );
		}
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				Range range = new Range();

				range.setSeqNo( row.getField( 3 ).getIData() );
				range.setWildCard( row.getField( 4 ).getSData() );
				range.setFromRange( row.getField( 5 ).getSData() );
				range.setToRange( row.getField( 6 ).getSData() );
				range.setNatAccountType( row.getField( 7 ).getSData() );

				if ( isAccount )
				{
					elementMapping.getAcctRangeInfo().getRanges().add( range );
				}
				else
				{
					elementMapping.getDeptRangeInfo().getRanges().add( range );
				}
			}
			elementMapping.getDeptRangeInfo().getRanges();
		}
	}

	/**
	 * Only one mapping is ever stored: the old one is always deleted first. Ranges are stored only
	 * for elements whose limits are on.
	 */
	public static void updateElementMapping( Application application, DBConnection connection, ElementMapping elementMapping ) throws Exception
	{
		// Blow away any old mapping
		DBStatement stmt = connection.createStatement( 0, "SP_ELEMENT_MAPPING_DELETE" );
		stmt.execute();

		// Add the new
		stmt = connection.createStatement( 0, "SP_ELEMENT_MAPPING_INSERT" );
		stmt.addParameter( elementMapping.getDeptRangeInfo().getElement().getElementId() );
		stmt.addParameter( elementMapping.getDeptRangeInfo().isLimited() );
		stmt.addParameter( elementMapping.getAcctRangeInfo().getElement().getElementId() );
		stmt.addParameter( elementMapping.getAcctRangeInfo().isLimited() );
		stmt.execute();

		// Now the Department / Section ranges...
		RangeInfo rangeInfo = elementMapping.getDeptRangeInfo();

		// Ranges are only stored when limits are turned on
		if ( rangeInfo.isLimited() )
		{
			updateElementItemRanges( application, connection, rangeInfo.getYear(), rangeInfo.getVersion(), rangeInfo.getElement(), rangeInfo.getRanges() );
		}

		// Now do the same for the Accounts
		rangeInfo = elementMapping.getAcctRangeInfo();

		// Ranges are only stored when limits are turned on
		if ( rangeInfo.isLimited() )
		{
			updateElementItemRanges( application, connection, rangeInfo.getYear(), rangeInfo.getVersion(), rangeInfo.getElement(), rangeInfo.getRanges() );
		}
	}

	/**
	 * Replaces all ranges for one year, version and element.
	 */
	private static void updateElementItemRanges( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
												 Element element, Vector<Range> ranges ) throws Exception
	{
		// First flush the existing ones...
		DBStatement stmt = connection.createStatement( 0, "SP_ELEMENT_ITEM_RANGE_DELETE" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		stmt.addParameter( element.getElementId() );
		stmt.execute();

		// Emplace the new ones
		// Ensure the sequence numbers used reflect the order within our vector
		int seqNo = 0;
		for ( Range range : ranges )
		{
			stmt = connection.createStatement( 0, "SP_ELEMENT_ITEM_RANGE_INSERT" );
			stmt.addParameter( year.getYear().getYear() );
			stmt.addParameter( version.getVersion().getVersionId() );
			stmt.addParameter( element.getElementId() );
			stmt.addParameter( seqNo++ );
			stmt.addParameter( range.getWildCard() );
			stmt.addParameter( range.getFromRange() );
			stmt.addParameter( range.getToRange() );
			stmt.addParameter( range.getNatAccountType() );
			stmt.execute();
		}
	}

	/**
	 * Loads the account items through the core data source, which fills the element itself; the
	 * items are then read back from it.
	 */
	private static void getAccountElementItems( Application application, DBConnection connection, User user, ModelDataSet dataSet ) throws Exception
	{
		if ( null == dataSet || null == dataSet.getElementMapping() )
			return;

		Element account = dataSet.getElementMapping().getAccount();

		Vector<SalaryPlanElementItem> accounts = new Vector<SalaryPlanElementItem>();

		// The return value is not used; the items are read from the account element afterwards.
		application.getCoreDataSource().getElementItems( application, connection, account, user, false, false, -1 );

		for ( ElementItem ei : account.getElementItems() )
		{
			accounts.add( new SalaryPlanElementItem( ei ) );
		}

		dataSet.getAccounts().addAll( accounts );
	}

	private static void getDepartmentElementItems( Application application, DBConnection connection, User user, ModelDataSet dataSet ) throws Exception
	{
		if ( null == dataSet || null == dataSet.getElementMapping() )
			return;

		Element department = dataSet.getElementMapping().getDepartment();

		Vector<SalaryPlanElementItem> departments = new Vector<SalaryPlanElementItem>();

		// As for accounts, the items are read from the element after this call.
		application.getCoreDataSource().getElementItems( application, connection, department, user, false, false, -1 );

		for ( ElementItem ei : department.getElementItems() )
		{
			departments.add( new SalaryPlanElementItem( ei ) );
		}

		dataSet.getDepartments().addAll( departments );
	}

	/**
	 * Attaches stored access rows to the matching department items. Rows naming a department or
	 * user that no longer exists are skipped.
	 */
	private static void getDepartmentAccess( Application application, DBConnection connection, SalaryPlanUser user, SalaryPlanYear year, SalaryPlanVersion version,
											 Element department, Vector<SalaryPlanElementItem> departments, Vector<SalaryPlanUser> users ) throws Exception
	{
		// Non-admin Salary Plan users only get their own department access
		int i;
		String sqlKey = "SP_DEPT_ACCESS_GET";
		// A positive user type limits the rows to this user's own access.
		if ( user.getPlanUserType() > 0 )
			sqlKey = "SP_DEPT_ACCESS_GET_BY_USER";

		// System administrators get all departments with their associated access
		if ( user.getMajorRole() == 0 )
			sqlKey = "SP_DEPT_ACCESS_GET";

		DBStatement stmt = connection.createStatement( 0, sqlKey );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );

		// Only the per-user query takes the user name as its extra parameter.
		if ( sqlKey.equals( "SP_DEPT_ACCESS_GET_BY_USER" ) )
		{
			stmt.addParameter( user.getUserName() );
		}

		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				// Search depending on whether display reordering is enabled - simulate a find with the data as given...
				SalaryPlanElementItem spei = new SalaryPlanElementItem( new ElementItem( department, row.getField( 2 ).getSData() ) );

				// When the department element allows display reordering, the list may not be in
				// sorted order, so a linear indexOf is used; otherwise the list sorted by the
				// caller allows a binary search.
				if ( spei.getElementItem().getElement().isEnableDisplayReordering() )
					i = departments.indexOf( spei );
				else
					i = Collections.binarySearch((List) departments, spei );

				if ( i < 0 )
				{
					continue;   // The department no longer exists...
				}

				spei = departments.elementAt( i );

				// We have the appropriate department, now get the pointer to the user specific stuff
				i = users.indexOf( new User( row.getField( 3 ).getSData(), "" ) );
				if ( i < 0 )
				{
					continue;   // The user no longer exists
				}

				// Set the data...
				DepartmentUserAccess dua = new DepartmentUserAccess( year, version, users.get( i ), row.getField( 4 ).getIData(), row.getField( 5 ).getIData() );

				spei.getUserAccess().add( dua );
			}
		}
	}

	/**
	 * All deletes run before any insert, so an access repeated in the list ends up stored more
	 * than once.
	 */
	public static void updateDepartmentAccess( Application application, DBConnection connection, User user, Vector<SalaryPlanElementItem> departments ) throws Exception
	{
		for ( SalaryPlanElementItem dept : departments )
		{
			for ( DepartmentUserAccess userAccess : dept.getUserAccess() )
			{
				DBStatement stmt = connection.createStatement( 0, "SP_DEPT_ACCESS_DELETE" );
				stmt.addParameter( userAccess.getYear().getYear().getYear() );
				stmt.addParameter( userAccess.getVersion().getVersion().getVersionId() );
				stmt.addParameter( dept.getElementItem().getItem() );
				stmt.addParameter( userAccess.getUser().getId() );
				stmt.execute();
			}
		}

		for ( SalaryPlanElementItem dept : departments )
		{
			for ( DepartmentUserAccess userAccess : dept.getUserAccess() )
			{
				DBStatement stmt = connection.createStatement( 0, "SP_DEPT_ACCESS_INSERT" );
				stmt.addParameter( userAccess.getYear().getYear().getYear() );
				stmt.addParameter( userAccess.getVersion().getVersion().getVersionId() );
				stmt.addParameter( dept.getElementItem().getItem() );
				stmt.addParameter( userAccess.getUser().getId() );
				stmt.addParameter( userAccess.getEmpPosAccess() );
				stmt.addParameter( userAccess.getDistributionAccess() );
				stmt.addParameter( user.getId() );
				stmt.addParameter( new java.util.Date() );
				stmt.execute();
			}
		}
	}

	/**
	 * Comp types whose account is not found are attached to a new '<Undefined>' item that is not
	 * added to the account list.
	 */
	private static Vector<CompensationType> getCompensationTypes( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
																  Element account, Vector<SalaryPlanElementItem> accounts ) throws Exception
	{
		Vector<CompensationType> compTypes = new Vector<CompensationType>();

		DBStatement stmt = connection.createStatement( 0, "SP_COMP_TYPES_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );

		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				SalaryPlanElementItem spei = new SalaryPlanElementItem( new ElementItem( account, row.getField( 4 ).getSData() ) );
				// A linear search is used, as the accounts may not be in sorted order.
				int i = accounts.indexOf( spei );

				// If no account that is OK - we just attach the comp type to a special '<Undefined>' account...
				if ( i < 0 )
				{
					spei = new SalaryPlanElementItem( new ElementItem( account, "<Undefined>" ) );
				}
				else
				{
					spei = accounts.elementAt( i );
				}

				// We have our account, now set the data...
				RolloverCompType rct = new RolloverCompType( row.getField( 6 ).getSData() );

				// Get the benefits calculation and FTE hours allocation flags...
				String p = row.getField( 5 ).getSData();
				// The single flag column packs two settings: "Y" sets both, "A" sets only the
				// benefits flag, "N" sets only the FTE hours flag, and any other value, including
				// an empty one, leaves both false.
				boolean inclInBenefitsCalc = p.equals( "Y" ) || p.equals( "A" );
				boolean allocHrsOnBaseFTE = p.equals( "Y" ) || p.equals( "N" );

				CompensationType compType = new CompensationType( year, version, row.getField( 2 ).getSData(), row.getField( 3 ).getSData(), spei,
																  inclInBenefitsCalc, rct, allocHrsOnBaseFTE );
				compTypes.add( compType );
			}

			// Sort out the CompensationType specific rollover types
			for ( CompensationType compType : compTypes )
			{
				CompensationType rct = compType.getCollapseCompType();

				// Default and drop rollover types are kept as the shared instances and are not
				// resolved against the loaded list.
				if ( RolloverCompType.getDefaultCompType().equals( rct ) || RolloverCompType.getDropCompType().equals( rct ) )
					continue;	// Default and drop collapse types are handled 'natively', no need to match them to something specific, really...

				// Lookup depends on CompensationType equality, so the placeholder RolloverCompType
				// built from the row is replaced by the loaded comp type with the same key.
				int i = compTypes.indexOf( rct );

				// We may have a rollover comp. type that is not in the list, so we'll just set it to the Default one
				if ( i < 0 )
				{
					compType.setCollapseCompType( RolloverCompType.getDefaultCompType() );
				}
				else
				{
					compType.setCollapseCompType( compTypes.elementAt( i ) );
				}
			}
			return compTypes;
		}
		return compTypes;
	}

	/**
	 * Periods and work days are loaded only when the cycle query returns a result set, and periods
	 * are loaded first because work days index into them.
	 */
	private static Vector<PayCycle> getPayCycles( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version ) throws Exception
	{
		Vector<PayCycle> payCycles = new Vector<PayCycle>();

		DBStatement stmt = connection.createStatement( 0, "SP_PAY_CYCLES_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				payCycles.add( new PayCycle( year, version, row.getField( 2 ).getSData(), row.getField( 3 ).getSData(), row.getField( 4 ).getBoolData() ) );
			}

			// Get the pay cycle periods...
			getPayCyclePeriods( application, connection, year, version, payCycles );

			// Get the work days for a pay cycle...
			getPayCycleWorkDays( application, connection, year, version, payCycles );

			return payCycles;
		}
		return payCycles;
	}

	private static void getPayCyclePeriods( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
											Vector<PayCycle> payCycles ) throws Exception
	{
		// If we don't have a valid PayCycle list, then obviously we can't find it's period(s)...
		if ( null == payCycles || payCycles.size() <= 0 )
			return;

		DBStatement stmt = connection.createStatement( 0, "SP_PAY_CYCLE_PERIODS_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			// Rows are matched to their pay cycle as the key changes...
			PayCycle lastPayCycle = new PayCycle( year, version, "", "", false );

			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				PayCycle locPayCycle = new PayCycle( year, version, row.getField( 2 ).getSData(), "", false );

				// Rows are expected to arrive grouped by pay cycle, so the list lookup runs only
				// when the cycle key changes. While a key is unknown, lastPayCycle is not updated,
				// so the next row with that same key does the lookup again and is skipped again.
				if ( !locPayCycle.equals( lastPayCycle ) )
				{
					int locIndex = payCycles.indexOf( locPayCycle );

					// Not an existing pay cycle? That is weird - how would we have pay periods with no proper cycle?...
					if ( locIndex < 0 )
						continue;

					// Save the PayCycle object we have matched, and do it only when we get a key change...
					locPayCycle = payCycles.elementAt( locIndex );
					lastPayCycle = locPayCycle;
				}

				PayCyclePeriod pcp = new PayCyclePeriod( row.getField( 4 ).getSData(), row.getField( 5 ).getDData(), row.getField( 6 ).getDData(),
														 row.getField( 7 ).getSData(), row.getField( 8 ).getIData() );

				lastPayCycle.getPayCyclePeriods().addElement( pcp );
			}
		}
	}

	private static void getPayCycleWorkDays( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
											 Vector<PayCycle> payCycles ) throws Exception
	{
		// If we don't have a valid PayCycle list, then obviously we can't find it work day period(s)...
		if ( null == payCycles || payCycles.size() <= 0 )
			return;

		DBStatement stmt = connection.createStatement( 0, "SP_PAY_CYCLE_WORK_DAYS_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			// Rows are matched to their pay cycle as the key changes...
			PayCycle lastPayCycle = new PayCycle( year, version, "", "", false );

			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				PayCycle locPayCycle = new PayCycle( year, version, row.getField( 2 ).getSData(), "", false );

				if ( !locPayCycle.equals( lastPayCycle ) )
				{
					int locIndex = payCycles.indexOf( locPayCycle );

					// Not an existing pay cycle? That is weird - how would we have other components like work day's period with no proper cycle?...
					if ( locIndex < 0 )
						continue;

					// Save the PayCycle object we have matched, and do it only when we get a key change...
					locPayCycle = payCycles.elementAt( locIndex );
					lastPayCycle = locPayCycle;
				}

				int periodNo = row.getField( 3 ).getIData();

				// Sanity check if we have a matching pay period...
				if ( periodNo <= 0 || periodNo > lastPayCycle.getPayCyclePeriods().size() )
					continue;

				// Get the matching pay period...
				PayCyclePeriod pcp = lastPayCycle.getPayCyclePeriods().get( periodNo - 1 );

				PayCyclePeriodWorkDay wd = new PayCyclePeriodWorkDay( row.getField( 4 ).getDData(), row.getField( 5 ).getBoolData() );

				// A work day already present in the period, by equality, is not added again.
				if ( pcp.getPayCyclePeriodWorkDays().indexOf( wd ) < 0 )
					pcp.getPayCyclePeriodWorkDays().addElement( wd );	// Add the work day only if not already present
			}
		}
	}

	/**
	 * Benefits point to their account through a linear search, so the accounts do not have to be
	 * sorted.
	 */
	private static Vector<Benefit> getBenefits( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
												Element account, Vector<SalaryPlanElementItem> accounts ) throws Exception
	{
		Vector<Benefit> benefits = new Vector<Benefit>();

		DBStatement stmt = connection.createStatement( 0, "SP_BENEFITS_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				SalaryPlanElementItem spei = new SalaryPlanElementItem( new ElementItem( account, row.getField( 17 ).getSData() ) );
				int acctIndex = accounts.indexOf( spei );

				// If no account that is OK - we just attach the benefit to a special '<Undefined>' account...
				if ( acctIndex < 0 )
				{
					spei = new SalaryPlanElementItem( new ElementItem( account, "<Undefined>" ) );
				}
				else
				{
					spei = accounts.get( acctIndex );
				}

				Benefit benefit = new Benefit( year, version, row.getField( 2 ).getSData(), row.getField( 3 ).getSData(), row.getField( 4 ).getFData(),
											   row.getField( 5 ).getFData(), row.getField( 6 ).getFData(), row.getField( 7 ).getFData(),
											   row.getField( 8 ).getFData(), row.getField( 9 ).getFData(), row.getField( 10 ).getFData(),
											   row.getField( 11 ).getFData(), row.getField( 12 ).getFData(), row.getField( 13 ).getFData(),
											   row.getField( 14 ).getFData(), row.getField( 15 ).getFData(), row.getField( 16 ).getFData(), spei );

				benefits.addElement( benefit );
			}
			return benefits;
		}
		return benefits;
	}

	private static void getCompTypeExclusionBenefits( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
													  Vector<CompensationType> compTypes, Vector<Benefit> benefits ) throws Exception
	{
		DBStatement stmt = connection.createStatement( 0, "SP_COMP_TYPE_EXCL_BENEFITS_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();
				// The name and flag given here only form a lookup key; the match depends on the
				// comp type code.
				CompensationType compType = new CompensationType( year, version, row.getField( 2 ).getSData(), "Position / Step", null, false );
				int i = compTypes.indexOf( compType );

				if ( i < 0 )
				{
					continue;   // The CompType to which the exclusion is to be added no longer exists...
				}

				compType = compTypes.get( i ); // Get the Compensation Type to which we'll add the exclusions...

				// A benefit built from just the code serves as the lookup key.
				Benefit benefit = new Benefit( year, version, row.getField( 3 ).getSData() );
				i = benefits.indexOf( benefit );

				if ( i < 0 )
				{
					continue;   // The Benefit to be excluded from the comp. type no longer exists...
				}

				benefit = benefits.get( i );

				compType.getBenefitsExclusions().add( benefit );
			}
		}
	}

	private static Vector<Group> getGroups( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
												Vector<PayCycle> payCycles ) throws Exception
	{
		Vector<Group> groups = new Vector<Group>();

		DBStatement stmt = connection.createStatement( 0, "SP_GROUPS_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();

				// The name and flag given here only form a lookup key; a cycle that is not found
				// gets a new '<Undefined>' cycle that is not added to the list.
				PayCycle payCycle = new PayCycle( year, version, row.getField( 4 ).getSData(), "", true );
				int i = payCycles.indexOf( payCycle );

				if ( i >= 0 )
					payCycle = payCycles.get( i );
				else
					payCycle = new PayCycle( year, version, "<Undefined>", "", true );	// Unknown pay cycles get an '<Undefined>' one

				Group group = new Group( year, version, row.getField( 2 ).getSData(), row.getField( 3 ).getSData(), payCycle, row.getField( 5 ).getFData() );

				groups.add( group );
			}
			return groups;
		}
		return groups;
	}

	private static void getGroupCompTypes( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
										   Vector<Group> groups, Vector<CompensationType> compTypes ) throws Exception
	{
		DBStatement stmt = connection.createStatement( 0, "SP_GROUP_COMP_TYPES_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();
				// Only the group code matters for the lookup; the other values are placeholders.
				Group group = new Group( year, version, row.getField( 2 ).getSData(), "", null, 0.0 ); // Key object for the lookup
				int i = groups.indexOf( group );

				if ( i < 0 )
				{
					continue;   // The group to which the comp. type is to be added no longer exists...
				}

				group = groups.get( i ); // Get the group to which we'll add the comp. type...

				CompensationType compType = new CompensationType( year, version, row.getField( 3 ).getSData(), "Position / Step", null, false );
				i = compTypes.indexOf( compType );

				if ( i < 0 )
				{
					continue;   // The CompType to be added to the group no longer exists...
				}

				compType = compTypes.get( i );

				// Rows whose group or comp type no longer exists are skipped above, so only links
				// to loaded objects are added.
				GroupCompType groupCompType = new GroupCompType( compType, row.getField( 4 ).getDData() );

				group.getGroupCompTypes().add( groupCompType );
			}
		}
	}

	private static void getGroupBenefits( Application application, DBConnection connection, SalaryPlanYear year, SalaryPlanVersion version,
										  Vector<Group> groups, Vector<Benefit> benefits ) throws Exception
	{
		DBStatement stmt = connection.createStatement( 0, "SP_GROUP_BENEFITS_GET" );
		stmt.addParameter( year.getYear().getYear() );
		stmt.addParameter( version.getVersion().getVersionId() );
		DBResults results = stmt.execute();

		if ( results != null && results.getNoResultSets() > 0 )
		{
			while ( results.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row = results.getResultSet( 0 ).getNextRow();
				Group group = new Group( year, version, row.getField( 2 ).getSData(), "", null, 0.0 ); // Key object for the lookup
				int i = groups.indexOf( group );

				if ( i < 0 )
				{
					continue;   // The group to which the benefit is to be added no longer exists...
				}

				group = groups.get( i ); // Get the group to which we'll add the benefit...

				Benefit benefit = new Benefit( year, version, row.getField( 3 ).getSData() );
				i = benefits.indexOf( benefit );

				if ( i < 0 )
				{
					continue;   // The Benefit to be added to the group no longer exists...
				}

				benefit = benefits.get( i );
				// Nothing checks for duplicates, so duplicate rows give duplicate benefits in the
				// group.
				group.getGroupBenefits().add( benefit );
			}
		}
	}

	/**
	 * Picks the current year and the default version for the user. An empty year list leaves both
	 * unset, and an empty version list leaves only the version unset.
	 */
	public static VersionYearEntry getDefaultVersionYear( Application application, DBConnection connection, User user ) throws Exception
	{
		VersionYearEntry versionYearEntry = new VersionYearEntry();

		// Setup the years...
		Vector<SalaryPlanYear> years = getYears( application, connection );

		if ( years.isEmpty() )
		{
			return versionYearEntry;
		}

		versionYearEntry.setYear( getCurrentYear( years ) );

		// Setup the versions...
		Vector<SalaryPlanVersion> versions = getVersions( application, connection, user );

		if ( versions.isEmpty() )
		{
			return versionYearEntry;
		}

		versionYearEntry.setVersion( getDefaultVersion( versions ) );

		return versionYearEntry;
	}

	/**
	 * Get the core data set
	 */
	public static ModelDataSet getModelDataSet( Application application, DBConnection connection, User user, SalaryPlanYear year, SalaryPlanVersion version,
												ElementMapping elementMapping ) throws Exception
	{
		// Setup the user
		ModelDataSet dataSet = new ModelDataSet();
		dataSet.getUsers().addAll( SystemAdminMethods.getUsers( application, connection ) );
		// If we don't know about this user then we are done - all user access must be initialized for us to do something...
		if ( !dataSet.getUsers().contains( user ) )
			return dataSet;

		// Setup the organization
		dataSet.setOrganization( SystemAdminMethods.getOrganization( application, connection ) );

		// Setup the years...
		dataSet.getYears().addAll( SystemAdminMethods.getYears( application, connection ) );
		if ( dataSet.getYears().isEmpty() )	// Nothing to work with?
		{
			return dataSet;
		}

		// If not preset to a year, use the current year
		if ( year == null )
			year = getCurrentYear( dataSet.getYears() );
		dataSet.setSelectedYear( year );

		// Setup the versions...
		dataSet.getVersions().addAll( SystemAdminMethods.getVersions( application, connection, user ) );
		if ( dataSet.getVersions().isEmpty() )	// Nothing to work with?
		{
			return dataSet;
		}

		// If not preset to a version, grab the default
		if ( version == null )
			version = getDefaultVersion( dataSet.getVersions() );
		// getDefaultVersion returns null only for an empty list, which was already ruled out
		// above, so this is a guard.
		if ( null == version ) // none defined?
		{
			return dataSet;
		}
		dataSet.setSelectedVersion( version );

		// Version / year pair access - get all of them...
		getVersionYearAccesses( application, connection, dataSet.getVersions(), dataSet.getYears(), dataSet.getUsers() );

		// Setup all the core elements
		dataSet.getElements().addAll( application.getCoreDataSource().getElementList( application, connection, user, 99, null ) );
		// The element mapping below needs at least two elements, one for the account fallback and
		// one for the department fallback.
		if ( dataSet.getElements().size() < 2 )	// Nothing to work with?
		{
			return dataSet;
		}

		// Setup the element mapping...
		// Get the stored mapping...
		ElementMapping mappingRecord = getElementMapping( application, connection, year, version, dataSet.getElements() );

		// If we have none given, use the stored one...
		if ( elementMapping == null )
		{
			elementMapping = mappingRecord;
		}
		else	// Some previous mapping
		{
			// Validate if we previously used the Account, that it is still present...
			int i = dataSet.getElements().indexOf( elementMapping.getAccount() );
			if ( i >= 0 )
				elementMapping.setAccount( dataSet.getElements().get( i ) );

			// Validate if we previously used the Department / Section, that is still present...
			i = dataSet.getElements().indexOf( elementMapping.getDepartment() );
			if ( i >= 0 )
				elementMapping.setDepartment( dataSet.getElements().get( i ) );

			// Reset the range info and limit indicators
			elementMapping.setAcctRangeInfo( new RangeInfo( year, version, elementMapping.getAccount(), false ) );

			elementMapping.setDeptRangeInfo( new RangeInfo( year, version, elementMapping.getDepartment(), false ) );

			// Where the elements match the stored mapping, use its range limit flags
			if ( elementMapping.getAccount().equals( mappingRecord.getAccount() ) )
				elementMapping.getAcctRangeInfo().setLimited( mappingRecord.getAcctRangeInfo().isLimited() );

			if ( elementMapping.getDepartment().equals( mappingRecord.getDepartment() ) )
				elementMapping.getDeptRangeInfo().setLimited( mappingRecord.getDeptRangeInfo().isLimited() );
		}

		// Get any element item ranges...
		getElementMappingRanges( application, connection, year, version, elementMapping );

		dataSet.setElementMapping( elementMapping );

		// Setup all the core element items - Accounts and Departments / Sections...

		// Setup accounts...
		getAccountElementItems( application, connection, user, dataSet );

		// Setup departments...
		getDepartmentElementItems( application, connection, user, dataSet );

		// Sort the departments - they may not always come back in the order we prefer
		Collections.sort( dataSet.getDepartments() );

		// Setup department user access for the logged in user...
		int index = dataSet.getUsers().indexOf( user );

		if ( dataSet.getDepartments().size() > 0 )
		{
			getDepartmentAccess( application, connection, dataSet.getUsers().get( index ), year, version, dataSet.getElementMapping().getDepartment(),
								 dataSet.getDepartments(), dataSet.getUsers() );
		}

		// Setup compensation types...
		if ( dataSet.getAccounts().size() > 0 )
		{
			dataSet.getCompTypes().addAll( getCompensationTypes( application, connection, year, version, dataSet.getElementMapping().getAccount(), dataSet.getAccounts() ) );
		}

		// Setup benefits...
		if ( dataSet.getAccounts().size() > 0 )
		{
			dataSet.getBenefits().addAll( getBenefits( application, connection, year, version, dataSet.getElementMapping().getAccount(), dataSet.getAccounts() ) );
		}

		// Setup pay cycles...
		dataSet.getPayCycles().addAll( getPayCycles( application, connection, year, version ) );

		// Apply compensation excluded benefits to their respective compensation types...
		getCompTypeExclusionBenefits( application, connection, year, version, dataSet.getCompTypes(), dataSet.getBenefits() );

		// Setup groups...
		dataSet.getGroups().addAll( getGroups( application, connection, year, version, dataSet.getPayCycles() ) );

		// Do the links to the compensation types...
		getGroupCompTypes( application, connection, year, version, dataSet.getGroups(), dataSet.getCompTypes() );

		// Link the benefits to their respective groups...
		getGroupBenefits( application, connection, year, version, dataSet.getGroups(), dataSet.getBenefits() );

		return dataSet;
	}
}
