package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Collections;
import java.util.Vector;

public class ModelYearPeriodMethods
{

	/**
	 * Returns the years sorted, always including the "<-->" entry, with exactly one year marked
	 * current.
	 */
	public static Vector<Year> getAllYears(final Application application, final DBConnection connection, final User user, final boolean userCurrent, final boolean inclDisabled) throws Exception
	{
		DBRow row;
		Vector<Year> years = new Vector<Year>();
		
		DBStatement stmt = connection.createStatement(0, "YEARS_GETALL");
		DBResults results = stmt.execute();
		while (results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();
			Year year = new Year(row.getField(0).getSData());
			year.setEnabled(row.getField(1).getBoolData());
			year.setCurrent(row.getField(2).getBoolData());
			// Disabled years are dropped only after their flags are read, so the filter never
			// affects the returned current flag of others.
			if (!inclDisabled && !year.isEnabled())
				continue;
			years.addElement(year);
		}
		
		// A user's own current year overrides the stored current flags, but only when that year is
		// among the loaded years.
		if (userCurrent)
		{
			Year userCurrentYear = getUserCurrentYear(application, connection, user);
			if (userCurrentYear != null && years.contains(userCurrentYear))
			{
				for (Year yr : years)
				{
					if (yr.equals(userCurrentYear))
						yr.setCurrent(true);
					else
						yr.setCurrent(false);
				}
			}
		}

		// insert a year of no interest
		Year noYear = new Year("<-->");
		int i = years.indexOf(noYear);
		// The placeholder is only added once, even if a stored year already equals it.
		if (i < 0)
			years.insertElementAt(noYear, 0);
		
		// Keep only the first current year found; later ones are cleared so at most one stays
		// current.
		boolean isCurrent = false;
		for (Year yr : years)
		{
			if (yr.isCurrent() && isCurrent)
				yr.setCurrent(false);
			else if (yr.isCurrent())
				isCurrent = true;
		}
		// With no current year, the element at index 0 becomes current before sorting, which is
		// the placeholder unless it was already present.
		if (!isCurrent)
			years.elementAt(0).setCurrent(true);
		
		Collections.sort(years);
		return years;
	}

	public static Year getUserCurrentYear(final Application application, final DBConnection connection, final User user) throws Exception
	{
		DBRow row;
		
		DBStatement stmt = connection.createStatement(0, "YEAR_GET_USER_CURRENT");
		stmt.addParameter(user.getUserName());
		DBResults results = stmt.execute();
		// Only the first row is used; the year name comes from the second column.
		if (results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();
			Year year = new Year(row.getField(1).getSData());
			return year;
		}
		
		return null;
	}

	@SuppressWarnings("javadoc")
	public static Year getCurrentYear(final Application application, final DBConnection connection, final User user) throws Exception
	{
		Vector<Year> years = getAllYears(application, connection, user, true, false);
		return Year.getCurrentYear(years);
	}

	@SuppressWarnings("javadoc")
	public static Vector<UserPeriod> getUserCurrentPeriods(final Application application, final DBConnection connection, final User user) throws Exception
	{
		DBRow row;
		Vector<UserPeriod> userCurrentPeriods = new Vector<UserPeriod>();
		
		DBStatement stmt = connection.createStatement(0, "PERIODS_GET_USER_CURRENT");
		stmt.addParameter(user.getUserName());
		DBResults results = stmt.execute();
		while (results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();
			// Column 0 gives the class and column 2 the physical column number.
			UserPeriod cp = new UserPeriod(user.getUserName(), row.getField(0).getSData(), row.getField(2).getIData());
			userCurrentPeriods.add(cp);
		}
		
		return userCurrentPeriods;
	}
	
	/**
	 * Returns the column that the user has set as their current period.
	 * But only if ClassColumn.isIncludeInYTD() returns true (i.e. counts towards YTD).
	 * 
	 * @param application - reference to application.
	 * @param connection  - reference to database connection.
	 * @param user        - user whose current period is being determined.
	 * @param co          - class for which user current period is to be determined.
	 * @return Returns the column that the user has set as their current period.
	 * 
	 * @throws Exception
	 */
	public static ClassColumn getUserCurrentPeriod(final Application application, final DBConnection connection, final User user, final ClassOutline co) throws Exception
	{
		DBRow row;
		
		DBStatement stmt = connection.createStatement(0, "PERIOD_GET_USER_CURRENT");
		stmt.addParameter(co.getClassId());
		stmt.addParameter(user.getUserName());
		DBResults results = stmt.execute();
		while (results.getResultSet(0).hasMoreRows())
		{
			row = results.getResultSet(0).getNextRow();
			// Builds a probe column to find the matching column in the class by equality; when
			// none matches, the probe itself is tested.
			ClassColumn cc = new ClassColumn(co, "", row.getField(2).getIData());
			int i = co.getClassColumns().indexOf(cc);
			if (i >= 0)
				cc = co.getClassColumns().elementAt(i);
			// Rows whose column does not count towards YTD are skipped, so a later row may still
			// be returned.
			if (cc.isIncludeInYTD())
				return cc;
		}
		
		return null;
	}
	
	/**
	 * Returns the column that is the current period for the given class.
	 * But only if ClassColumn.isIncludeInYTD() returns true (i.e. counts towards YTD).
	 * 
	 * @param application - reference to application.
	 * @param connection  - reference to database connection.
	 * @param user        - user whose current period is being determined.
	 * @param co          - class for which user current period is to be determined.
	 * @param userCurrent - indicates if user current period should be considered first.
	 *                      If this value is <code>true</code> use the current period of 
	 *                      the given user for this class (if one applies).
	 *                      If this value is <code>false</code> ignore any current period
	 *                      set by the given user for this class.
	 * @return Returns the user's current period if considered and set, otherwise the
	 *         system current period, otherwise the first column counting towards YTD;
	 *         <code>null</code> if there is none.
	 * 
	 * @throws Exception
	 */
	public static ClassColumn getCurrentPeriod(final Application application, final DBConnection connection, final User user, final ClassOutline co, final boolean userCurrent) throws Exception
	{
		if (userCurrent)
		{
			ClassColumn cc = getUserCurrentPeriod(application, connection, user, co);
			if (cc != null)
				return cc;
		}

		// Falls back first to the system current period, then to the first YTD column in column
		// order.
		for (ClassColumn cc : co.getClassColumns())
		{
			if (cc.isIncludeInYTD() && cc.isCurrentPeriod())
				return cc;
		}

		for (ClassColumn cc : co.getClassColumns())
			if (cc.isIncludeInYTD())
				return cc;
		
		return null;
	}

	public static void updateYear(final Application application, final DBConnection connection, final Year year) throws Exception
	{
		// Saving a year is delete then insert, so a year that did not exist is created.
		deleteYear(connection, year);
		DBStatement stmt = connection.createStatement(0, "YEAR_INSERT");
		stmt.addParameter(year.getYear());
		stmt.addParameter(year.isEnabled());
		stmt.addParameter(year.isCurrent());
		stmt.execute();
		
	}

	private static void deleteYear(final DBConnection connection, final Year year) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "YEAR_DELETE");
		stmt.addParameter(year.getYear());
		stmt.execute();
	}
	
	public static void updateUserCurrentYear(final Application application, final DBConnection connection, final UserYear userYear) throws Exception
	{
		// An empty current year only clears the user's setting.
		deleteUserYear(connection, userYear);
		if (userYear.getCurrentYear().length() <= 0)
			return;
		DBStatement stmt = connection.createStatement(0, "YEAR_INSERT_USER_CURRENT");
		stmt.addParameter(userYear.getUserName());
		stmt.addParameter(userYear.getCurrentYear());
		stmt.execute();
	}

	private static void deleteUserYear(final DBConnection connection, final UserYear userYear) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "YEAR_DELETE_USER_CURRENT");
		stmt.addParameter(userYear.getUserName());
		stmt.execute();
	}

	@SuppressWarnings("javadoc")
	public static void updateUserCurrentPeriod(final Application application, final DBConnection connection, final UserPeriod userPeriod) throws Exception
	{
		deleteUserPeriod(connection, userPeriod);
		// A negative column number only clears the user's current period for the class.
		if (userPeriod.getPhysicalColNo() < 0)
			return;
		DBStatement stmt = connection.createStatement(0, "PERIOD_INSERT_USER_CURRENT");
		stmt.addParameter(userPeriod.getClassId());
		stmt.addParameter(userPeriod.getUserName());
		stmt.addParameter(userPeriod.getPhysicalColNo());
		stmt.execute();
		
	}

	private static void deleteUserPeriod(final DBConnection connection, final UserPeriod userPeriod) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "PERIOD_DELETE_USER_CURRENT");
		stmt.addParameter(userPeriod.getClassId());
		stmt.addParameter(userPeriod.getUserName());
		stmt.execute();
	}

	@SuppressWarnings("javadoc")
	public static void excludeYear(final Application application, final DBConnection connection, final Year currentYear) throws Exception
	{
		DBStatement stmt = connection.createStatement(0, "YEAR_CURR_EXCLUDE");
		stmt.addParameter(currentYear.getYear());
		stmt.execute();
	}
	
}
