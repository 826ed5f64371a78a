/*
 * Loads, saves and runs reforecasts. A reforecast builds a target version-class-year from two
 * sources: to-date values for the periods up to a chosen period, and values carried over or spread
 * from a source version-class-year for the periods after it. getReforecasts and getReforecast read
 * stored definitions together with their security and element ranges. updateReforecasts writes
 * definitions back by deleting and re-inserting them, and the two execute entry points load a
 * definition and pass it to executeReforecast. That method runs overlap, security and lock checks,
 * builds the target cells in memory through createReforecast and the per-item helpers, stages them
 * under a random run id and imports them, reporting progress and failure on a shared
 * ProcessRecord.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearColumnLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state between calls; every method works from its
 * arguments, the database connection and the application's shared lists.
 */
public class ReforecastMethods {

	
	/**
	 * Builds the full set for reforecast administration: lookup lists of classes, versions, years,
	 * roles and users, role defaults, the caller's right to create reforecasts, and every stored
	 * reforecast with its dependencies, security and element ranges. Reforecasts the caller may
	 * neither view nor execute are still loaded, but go to a separate list.
	 */
	public static ReforecastSet getReforecasts(Application application, DBConnection connection, User user) throws Exception {
		ReforecastSet reforecastSet = new ReforecastSet(); 
		CoreDatasource dataSource = application.getCoreDataSource();
		
		// The lookup lists are loaded first because each reforecast row below is matched against
		// them, so the loaded Version, ClassOutline and Year objects are reused instead of the
		// bare id-only ones.
		reforecastSet.getAllClasses().addAll(dataSource.getClassList(application,connection,user,99,new boolean[] {true,true,true}));
		reforecastSet.getAllVersions().addAll(dataSource.getVersionList(application,connection,user,true,99));
		reforecastSet.setAllYears(application.getCoreDataSource().getAllYears(application,connection,user,true,false));
		reforecastSet.setAllRoles(application.getCoreDataSource().getRoles(application, connection));
		reforecastSet.getAllUsers().addAll(application.getUserList(false));
		
		reforecastSet.setUserRoles(application.getCoreDataSource().getUserRoles(application, connection));
		// The role defaults and the caller's own create right are both looked up through
		// placeholder Reforecast objects rather than through a stored reforecast.
		reforecastSet.setDefaultRoleSecurityReforecasts(application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Reforecast("<Default>")));
		ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, new Reforecast(""));
		// Create rights depend on context level 0 being exactly 6; any other value, higher or
		// lower, leaves creation disabled.
		if (us.getContextSecLevel(0) == 6) {
			reforecastSet.setCanCreateReforecasts(true);
		} else {
			reforecastSet.setCanCreateReforecasts(false);
		}
		
		DBStatement stmt = connection.createStatement(0,"REFORECAST_GETALL");
		DBResults results = stmt.execute();
		
		// Each row is one stored reforecast; fields 0 to 22 follow the same order in which
		// updateReforecasts adds its insert parameters, so the two must change together.
		while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Reforecast ref = new Reforecast(row.getField(0).getSData());
			Version version = new Version(row.getField(1).getSData()); // from_version_id
			// When the version id is not among the loaded versions, the id-only Version built from
			// the row is kept as it is; the class and year lookups below behave the same way.
			int index = reforecastSet.getAllVersions().indexOf(version);
			if (index >= 0) version = reforecastSet.getAllVersions().get(index);
			ClassOutline co = new ClassOutline(row.getField(2).getSData());
			index = reforecastSet.getAllClasses().indexOf(co);
			if (index >= 0) co = reforecastSet.getAllClasses().get(index);
			Year year = new Year(row.getField(3).getSData());
			index = reforecastSet.getAllYears().indexOf(year);
			if (index >= 0) year = reforecastSet.getAllYears().get(index);
			// The source class is reused for the to-date and target version-class-years too, so in
			// a loaded definition all three share one ClassOutline.
			VersionClassYear vcy = new VersionClassYear(version,co,year);			
			ref.setSourceVersionClassYear(vcy);
			
			version = new Version(row.getField(4).getSData()); // from_date_version_id
			index = reforecastSet.getAllVersions().indexOf(version);
			if (index >= 0) version = reforecastSet.getAllVersions().get(index);
			year = new Year(row.getField(5).getSData()); // from_date_year
			index = reforecastSet.getAllYears().indexOf(year);
			if (index >= 0) year = reforecastSet.getAllYears().get(index);
			vcy = new VersionClassYear(version,co,year);			
			ref.setToDateVersionClassYear(vcy);			
			
			version = new Version(row.getField(6).getSData()); // to_version_id
			index = reforecastSet.getAllVersions().indexOf(version);
			if (index >= 0) version = reforecastSet.getAllVersions().get(index);
			year = new Year(row.getField(7).getSData()); // to_year
			index = reforecastSet.getAllYears().indexOf(year);
			if (index >= 0) year = reforecastSet.getAllYears().get(index);
			vcy = new VersionClassYear(version,co,year);			
			ref.setTargetVersionClassYear(vcy);
			
			ref.setComment(row.getField(8).getSData());
			ref.setClearExistingTargetData(row.getField(9).getBoolData());
			ref.setForceTargetToPercentOfSource(row.getField(10).getBoolData());
			ref.setForcePercent(row.getField(11).getFData());
			// The to-date period is stored as a physical column number and is resolved to a
			// ClassColumn of the source class.
			ref.setToDatePeriod(co.getClassColumn(row.getField(12).getIData()));
			ref.setCurrentPeriod(row.getField(13).getBoolData());
			ref.setLockToDatePeriods(row.getField(14).getBoolData());
			
			TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
			treeNodeSelection.setTreeSelectionUsed(row.getField(15).getBoolData());
			// The tree node is rebuilt from its tree id and node unique id; field 15 records
			// whether the tree selection is used at all.
			treeNodeSelection.setTreeNode(new TreeNode( new Tree(row.getField(16).getSData()),row.getField(17).getIData()));
			treeNodeSelection.setElement(new Element(row.getField(18).getSData()));
			ref.setTreeNodeSelection(treeNodeSelection);
			
			// Only the user id comes from the row; the long name is copied from the application's
			// user list when the user is found there, otherwise the User keeps just its id.
			User uuser = new User(row.getField(19).getSData(),"");
			int iu = application.getUserList().indexOf(uuser);
			if (iu >= 0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			ref.setWhoLastUpdated(uuser); 
			ref.setWhenLastUpdated(row.getField(20).getTsData());
			
			uuser = new User(row.getField(21).getSData(),"");
			iu = application.getUserList().indexOf(uuser);
			if (iu >= 0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			ref.setWhoLastExecuted(uuser);
			ref.setWhenLastExecuted(row.getField(22).getTsData());
			
			// Dependencies are reloaded for each reforecast; the critical flag is only ever
			// switched on here, for a critical dependency whose direction is 1, and this loop
			// never resets it.
			ref.getDependencies().clear();
			DBStatement stmt1 = connection.createStatement(0,"DEPENDENCIES_GET");
			stmt1.addParameter(ref.getObjectType());
			stmt1.addParameter(ref.getReforecastId());
			DBResults results1 = stmt1.execute();
			while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
				DBRow row1 = results1.getResultSet(0).getNextRow();
				// object_type, object_unique_id, major_no, object_id, long_name, is_critical
				Dependency dep = new Dependency(row1.getField(2).getIData(),row1.getField(3).getSData(),row1.getField(4).getSData(),row1.getField(5).getBoolData());
				ref.getDependencies().addElement(dep);
				if (dep.isCritical() && dep.getDependencyDirection() == 1) {
					ref.setCriticalDependencies(true);
				}				
			}
			
			// Security is read three ways: the caller's own access to this reforecast, and the
			// full per-user and per-role lists that updateReforecasts writes back for a security
			// administrator.
			ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application,connection,user,ref);
			ref.setSecurityAccess(os);
			
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, ref);
			ref.setUserSecurity(vuos);
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, ref);
			ref.setRoleSecurity(vros);

			// Each range row gives an element, an all flag and a from/to range pair; the list is
			// cleared before reading so that only the stored rows remain.
			stmt1 = connection.createStatement(0,"REFORECAST_ELEMENT_RANGES_GET");
			stmt1.addParameter(ref.getReforecastId());
			results1 = stmt1.execute();
			ref.getRanges().clear();
			while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
				DBRow row1 = results1.getResultSet(0).getNextRow();
				ClassElementRange elementRange = new ClassElementRange();
				elementRange.setElement(new Element(row1.getField(1).getSData()));
				elementRange.setAll(row1.getField(2).getBoolData());
				Range range = new Range();
				range.setFromRange(row1.getField(3).getSData());
				range.setToRange(row1.getField(4).getSData());
				elementRange.setRange(range);
				ref.getRanges().add(elementRange);
			}
			
			// A reforecast goes to the main list if either the viewable flag or the executable
			// flag is set.
			if (ref.isViewable() || ref.isExecutable()) {
				reforecastSet.getReforecasts().add(ref);	
			} else {
				reforecastSet.getNonViewableReforecasts().add(ref);
			}
		}
		
		// Trees are loaded once at the end and are not tied to any single reforecast.
		reforecastSet.setTrees(application.getCoreDataSource().getTreeList(application,connection,user,99));

		
		return reforecastSet;
	}
	

	/**
	 * Reloads one reforecast by id into the object passed in and returns that same object; when no
	 * row is found, the object comes back untouched. Unlike getReforecasts, it fetches the full
	 * class through getClass instead of matching it against lists, leaves versions and years as
	 * id-only objects, and does not load dependencies.
	 */
	public static Reforecast getReforecast(Application application, DBConnection connection, User user, Reforecast iref) throws Exception {
		DBStatement stmt;
		DBResults results;
		
		stmt = connection.createStatement(0,"REFORECAST_GET");
		stmt.addParameter(iref.getReforecastId());
		results = stmt.execute();
		if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
			DBRow row = results.getResultSet(0).getNextRow();
			Version version = new Version(row.getField(1).getSData()); // from_version_id
			ClassOutline co = new ClassOutline(row.getField(2).getSData());
			co = application.getCoreDataSource().getClass(application, connection, user, co);
			Year year = new Year(row.getField(3).getSData());
			VersionClassYear vcy = new VersionClassYear(version,co,year);			
			iref.setSourceVersionClassYear(vcy);
			
			version = new Version(row.getField(4).getSData()); // from_date_version_id
			year = new Year(row.getField(5).getSData()); // from_date_year
			vcy = new VersionClassYear(version,co,year);			
			iref.setToDateVersionClassYear(vcy);			
			
			version = new Version(row.getField(6).getSData()); // to_version_id
			year = new Year(row.getField(7).getSData()); // to_year
			vcy = new VersionClassYear(version,co,year);			
			iref.setTargetVersionClassYear(vcy);
			
			iref.setComment(row.getField(8).getSData());
			iref.setClearExistingTargetData(row.getField(9).getBoolData());
			iref.setForceTargetToPercentOfSource(row.getField(10).getBoolData());
			iref.setForcePercent(row.getField(11).getFData());
			// Resolved against the fully loaded class, so the to-date period is a real column of
			// that outline whenever the stored number exists in it.
			iref.setToDatePeriod(co.getClassColumn(row.getField(12).getIData()));
			iref.setCurrentPeriod(row.getField(13).getBoolData());
			iref.setLockToDatePeriods(row.getField(14).getBoolData());
			
			TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
			treeNodeSelection.setTreeSelectionUsed(row.getField(15).getBoolData());
			treeNodeSelection.setTreeNode(new TreeNode( new Tree(row.getField(16).getSData()),row.getField(17).getIData()));
			treeNodeSelection.setElement(new Element(row.getField(18).getSData()));
			iref.setTreeNodeSelection(treeNodeSelection);
			
			User uuser = new User(row.getField(19).getSData(),"");
			int iu = application.getUserList().indexOf(uuser);
			if (iu >= 0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			iref.setWhoLastUpdated(uuser); 
			iref.setWhenLastUpdated(row.getField(20).getTsData());
			
			uuser = new User(row.getField(21).getSData(),"");
			iu = application.getUserList().indexOf(uuser);
			if (iu >= 0) {
				User uxuser = application.getUserList().elementAt(iu);
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			iref.setWhoLastExecuted(uuser);
			iref.setWhenLastExecuted(row.getField(22).getTsData());
			
			ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application,connection,user,iref);
			iref.setSecurityAccess(os);
			
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, iref);
			iref.setUserSecurity(vuos);
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, iref);
			iref.setRoleSecurity(vros);
			
			// Ranges are cleared before reloading, so calling this twice on the same object does
			// not duplicate them.
			iref.getRanges().clear();
			DBStatement stmt1 = connection.createStatement(0,"REFORECAST_ELEMENT_RANGES_GET");
			stmt1.addParameter(iref.getReforecastId());
			DBResults results1 = stmt1.execute();
			while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
				DBRow row1 = results1.getResultSet(0).getNextRow();
				ClassElementRange elementRange = new ClassElementRange();
				elementRange.setElement(new Element(row1.getField(1).getSData()));
				elementRange.setAll(row1.getField(2).getBoolData());
				Range range = new Range();
				range.setFromRange(row1.getField(3).getSData());
				range.setToRange(row1.getField(4).getSData());
				elementRange.setRange(range);
				iref.getRanges().add(elementRange);
			}
			
			return iref;
		} else {
			return iref;
		}
	}

	/**
	 * Applies the deletions first, then saves each update by deleting any existing row and
	 * inserting it afresh, so updates and new reforecasts take the same path. isSecAdmin decides
	 * between saving the full user and role security lists and writing only a default grant for
	 * the creator of a new reforecast.
	 */
	public static void updateReforecasts(Application application, DBConnection connection, User user, List<Reforecast> deletes,
			List<Reforecast> updates, boolean isSecAdmin) throws Exception {

		for (Reforecast ref : deletes) {
			DBStatement stmt;

			stmt = connection.createStatement(0,"REFORECAST_DELETE");
			stmt.addParameter(ref.getReforecastId());
			stmt.execute();

			// The deleted reforecast's object security is removed along with its row.
			application.getCoreDataSource().deleteObjectSecurity(application,connection,ref);
		}

		// Shared across all updates and passed to updateUserOrRoleObjects; it starts empty, and
		// this method does not read it again.
		Vector<ObjectSecurity> osDeletes = new Vector<ObjectSecurity>();
		for (Reforecast ref : updates) {
			DBStatement stmt;
			// Checked before the delete below, because the non-administrator branch later needs to
			// know whether this reforecast is new.
			boolean isExisting = isReforecastExisting(application,connection,ref);
			
			if (isExisting) {
				stmt = connection.createStatement(0,"REFORECAST_DELETE");
				stmt.addParameter(ref.getReforecastId());
				stmt.execute();
			}
			
			// Parameter order must match the field order that getReforecasts reads back: id,
			// source version, class and year, to-date version and year, target version and year,
			// then the options, the tree selection and the audit fields. The class is stored once
			// because all three version-class-years share it.
			stmt = connection.createStatement(0,"REFORECAST_INSERT");
			stmt.addParameter(ref.getReforecastId());
			stmt.addParameter(ref.getSourceVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(ref.getSourceVersionClassYear().getClassOutline().getClassId());
			stmt.addParameter(ref.getSourceVersionClassYear().getYear().getYear());
			stmt.addParameter(ref.getToDateVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(ref.getToDateVersionClassYear().getYear().getYear());
			stmt.addParameter(ref.getTargetVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(ref.getTargetVersionClassYear().getYear().getYear());
			stmt.addParameter(ref.getComment());
			stmt.addParameter(ref.isClearExistingTargetData());
			stmt.addParameter(ref.isForceTargetToPercentOfSource());
			stmt.addParameter(ref.getForcePercent());
			// Only the physical column number of the to-date period is stored.
			stmt.addParameter(ref.getToDatePeriod().getPhysicalColNo());
			stmt.addParameter(ref.isCurrentPeriod());
			stmt.addParameter(ref.isLockToDatePeriods());
			
			stmt.addParameter(ref.getTreeNodeSelection().isTreeSelectionUsed());
			stmt.addParameter(ref.getTreeNodeSelection().getTreeNode().getTree().getTreeId());
			stmt.addParameter(ref.getTreeNodeSelection().getTreeNode().getNodeUniqueId());
			stmt.addParameter(ref.getTreeNodeSelection().getElement().getElementId());
			
			// The last-updated pair is always the calling user and the current time, whatever the
			// object carried; the last-executed pair is saved as given.
			stmt.addParameter(user.getId());
			stmt.addParameter(new Date());
			stmt.addParameter(ref.getWhoLastExecuted().getId());
			stmt.addParameter(ref.getWhenLastExecuted());
			stmt.execute();
			
			// Range rows are inserted after the reforecast row, one statement per range.
			for (ClassElementRange elementRange : ref.getRanges()) {
				stmt = connection.createStatement(0,"REFORECAST_ELEMENT_RANGE_INSERT");
				stmt.addParameter(ref.getReforecastId());
				stmt.addParameter(elementRange.getElement().getElementId());
				stmt.addParameter(elementRange.isAll());
				stmt.addParameter(elementRange.getRange().getFromRange());
				stmt.addParameter(elementRange.getRange().getToRange());
				stmt.execute();
			}

			// Save security details
			if (isSecAdmin) {

				// User security is saved first, then role security; the boolean tells
				// updateUserOrRoleObjects which kind of list it receives.
				application.getCoreDataSource().updateUserOrRoleObjects(application,connection,ref.getUserSecurity(),osDeletes, true);
				application.getCoreDataSource().updateUserOrRoleObjects(application,connection,ref.getRoleSecurity(),osDeletes, false);

			} else {
				// A non-administrator writes security only when creating a reforecast.
				// deleteObjectSecurityUser is called for this reforecast and user, then a single
				// row is inserted for the creator, so editing an existing reforecast leaves its
				// security as it was.
				if (!isExisting) {
					application.getCoreDataSource().deleteObjectSecurityUser(application, connection, ref, user);
					
					stmt = connection.createStatement(0,"SECURITY_USER_OBJECT_INSERT");
					stmt.addParameter(user.getId());
					stmt.addParameter(ref.getObjectType());
					stmt.addParameter(ref.getObjectId());
					// Ten security levels follow the object id: 6 at positions 0 and 2 and 7 at
					// the other eight; the creating user's id is then added once more as the last
					// parameter.
					for (int i=0; i<=9; i++) {
						stmt.addParameter((i==0 || i==2)?6:7);
					}
					stmt.addParameter(user.getId());
					stmt.execute();					
				}
			}
		}
	}
	
	/**
	 * Returns true only when the query returns at least one result set and the first set has a
	 * row.
	 */
	private static boolean isReforecastExisting(Application application, DBConnection connection, Reforecast ref) throws Exception {
		DBStatement stmt = connection.createStatement(0,"REFORECAST_GET");
		stmt.addParameter(ref.getReforecastId());
		DBResults results = stmt.execute();
		if (results!=null && results.getNoResultSets() > 0) {
			if (results.getResultSet(0).hasMoreRows()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Entry point for an interactive run: reloads the definition, empties its user and role
	 * security lists, registers a process record under the session, starts it at 5 percent and
	 * runs executeReforecast. The returned success flag is not used here; executeReforecast
	 * records the outcome on the process record.
	 */
	public static void executeReforecastOnLine(Application application, DBConnection connection, Session session,
			Locale locale, Reforecast iref) throws Exception {
		
		Translator translator = new Translator(application,locale);	
		Reforecast ref = ReforecastMethods.getReforecast(application, connection, session.getUser(), iref);
		ref.setRoleSecurity(new Vector<ObjectSecurity>());
		ref.setUserSecurity(new Vector<ObjectSecurity>());
		
		// Update Process Record
		Reforecast monitoredReforecast = new Reforecast(ref.getReforecastId());
		// The monitored object is a fresh Reforecast holding only the id, not the loaded
		// definition.
		ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application,session,monitoredReforecast,translator,"Reforecast started...");
		application.getSessionManager().addRunningMonitorable(session, monitoredReforecast);
		processRecord.setPercentComplete(5);
		application.getProcessMonitor().updateProcessRecord(processRecord,true);

		// Execute the reforecast
		executeReforecast(application,connection,session,locale,ref,processRecord);
		System.gc();		
	}
	
	/**
	 * Entry point for a scheduled run: the caller supplies the process record and a
	 * version-class-year that replaces the stored target for this run. The original target is put
	 * back on the object once executeReforecast returns, and its success flag is passed on.
	 */
	public static boolean executeReforecastScheduler(Application application, DBConnection connection, Session session,
			Locale locale, ProcessRecord processRecord, Reforecast iref, VersionClassYear overrides) throws Exception {

		Reforecast ref = ReforecastMethods.getReforecast(application, connection, session.getUser(), iref);
		ref.setRoleSecurity(new Vector<ObjectSecurity>());
		ref.setUserSecurity(new Vector<ObjectSecurity>());
		
		Translator translator = new Translator(application,locale);
		ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Reforecast started...");

		// Over-ride target with scheduled_task target
		VersionClassYear tvcy = ref.getTargetVersionClassYear();
		ref.setTargetVersionClassYear(overrides);

		// Execute the reforecast
		boolean ret = executeReforecast(application,connection,session,locale,ref,processRecord);
		
		// Return to Original
		ref.setTargetVersionClassYear(tvcy);
		
		return ret;
	}

	/**
	 * Runs one reforecast end to end: definition and security checks, data retrieval, item
	 * security and lock checks, in-memory calculation, staging insert and import, then optional
	 * period locking. Each failing check marks the process record Failed and returns false;
	 * between steps, checkForCancel can end the run, which then also returns false.
	 */
	private static boolean executeReforecast(Application application, DBConnection connection, Session session, Locale locale, Reforecast reforecast, ProcessRecord processRecord) throws Exception {
		
		// Autocommit stays on for the reads and checks; it is switched off only around the staging
		// insert.
		connection.setAutoCommit(true);
		CoreDatasource ds = application.getCoreDataSource();
		Translator translator = new Translator(application,locale);
		
		User user = session.getUser();
		ClassOutline classOutline = reforecast.getSourceVersionClassYear().getClassOutline();
		Version targetVersion = reforecast.getTargetVersionClassYear().getVersion();
		Year targetYear = reforecast.getTargetVersionClassYear().getYear();
		
		// The full class is reloaded and set on all three version-class-years, so the source,
		// to-date and target cell data and the column rules below all use this one outline.
		classOutline = ds.getClass(application, connection, user, classOutline);
		
		reforecast.getSourceVersionClassYear().setClassOutline(classOutline);
		reforecast.getToDateVersionClassYear().setClassOutline(classOutline);
		reforecast.getTargetVersionClassYear().setClassOutline(classOutline);
		
		// When the data source reports a current period, it replaces the outline's own;
		// getToDatePeriod later reads it when the reforecast uses the current period.
		ClassColumn cc = ds.getCurrentPeriod(application, connection, user, classOutline, true);
		if (cc != null) {
			classOutline.setCurrentPeriod(cc);
		}

		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Preliminary checks..."),false);

		// Check if overlapping VCYs
		if (reforecast.isVCYOverlap()) {
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Source, to-date and target overlap"), true);
			ProcessMonitorUtilities.completeProcessRecord(application,session,processRecord,translator,"Failed");
			return false;
		}
		
		// Check current user cancelled
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		targetVersion = ds.getVersion(application, connection, user, targetVersion);
		
		// Check if target is function locked against reforecast
		if (targetVersion.isFunctionLocked(1,classOutline,targetYear)) {
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Target version-class-year locked against reforecasts"), true);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			return false;
		}
		
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}

		// Check if user has correct data security
		int access = 5;
		if (reforecast.isClearExistingTargetData()) {
			access = 7;
		}		

		// Check user has data security on target version and class
		ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, user, targetVersion);
		// The version is checked at context index 2 and the class at index 4; a level below the
		// required one stops the run.
		if (os.getContextSecLevel(2) < access) {
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("User must have " + (access==7?"Unlimited":"Add") + "security on target version (DATA) to reforecast"), true);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			return false;
		}
		ObjectSecurity osc = ds.getObjectSecurityForUser(application, connection, user, classOutline);
		if (osc.getContextSecLevel(4) < access) {
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("User must have " + (access==7?"Unlimited":"Add") + "security on target class (DATA) to reforecast"), true);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			return false;
		}
		
		// Progress rises through fixed milestones (10, 15, 20, 30, 35, 38, 45, 50 and 98 percent),
		// and each step's closing update is marked as done.
		processRecord.setPercentComplete(10);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Preliminary checks"),true);
		
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Checking item security..."),false);

		// When clearing, every element item already in the target version-class-year is checked at
		// index 4 against level 7; the rejects are added to the process record before the run
		// fails.
		if (reforecast.isClearExistingTargetData()) {
			// Check user has unlimited write level security on all elements in target
			List<ElementItem> vcyElementItems = OperationsUtilities.getElementItemSecurity(application,connection,user,reforecast.getTargetVersionClassYear());
			TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(vcyElementItems,4,7,translator);
			if (rejects.size() > 0) {
				OperationsUtilities.addItemsToProcessRecord(rejects,processRecord,100);
				ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Must have UNLIMITED security access to all elements in target"), true);
				ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
				return false;
			}
		}
		processRecord.setPercentComplete(15);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Checking item security"),true);
		
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		
		// Get source cell data
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Retrieving source data..."),false);
		// Source and to-date cells are read with the same tree node selection and limit ranges, so
		// both sets cover the same selection within the class.
		CellData sourceCellData = OperationsUtilities.getLimitedCellData(application,connection,session,reforecast.getSourceVersionClassYear(),reforecast.getTreeNodeSelection(),reforecast.getLimitRanges(),false);
		
		processRecord.setPercentComplete(20);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Retrieving source data"),true);

		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		// Get to-date cell data
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Retrieving to-date data..."),false);
		CellData toDateCellData = OperationsUtilities.getLimitedCellData(application,connection,session,reforecast.getToDateVersionClassYear(),reforecast.getTreeNodeSelection(),reforecast.getLimitRanges(),false);

		processRecord.setPercentComplete(30);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Retrieving to-date data"),true);
		
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}

		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Checking item security..."),false);
		
		// Both reject maps are merged into one, so an element item that fails in both sets appears
		// once; any entry at all fails the run.
		TreeMap<ElementItem,String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(sourceCellData.getElementItemsList(),4,5,translator);
		rejects.putAll(OperationsUtilities.getElementItemsBelowSecurityThreshold(toDateCellData.getElementItemsList(),4,5,translator));
		if (rejects.size() > 0) {
			OperationsUtilities.addItemsToProcessRecord(rejects,processRecord,100);
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Must have ADD security access to all elements in source and to-date"), true);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			return false;
		}
		processRecord.setPercentComplete(35);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Checking item security"),true);
		
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Retrieving source keys"),true);

		// Check there are no locked keys in the target
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Checking locks..."),false);
		// The target is checked twice: against the source keys for locks held by other sessions,
		// and against the to-date keys for any lock. Both checks take the clear flag, and a hit in
		// either one fails the run.
		if (OperationsUtilities.isTargetDataLockedByOtherSession(application,reforecast.isClearExistingTargetData(),reforecast.getTargetVersionClassYear(),sourceCellData,session) ||
				OperationsUtilities.isTargetDataLocked(application,reforecast.isClearExistingTargetData(),reforecast.getTargetVersionClassYear(),toDateCellData)) {
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Target has locked keys"), true);
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			return false;	
		}
		processRecord.setPercentComplete(38);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Checking locks"),true);

		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		// Execute the reforecast
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Calculating reforecast..."),false);
		// The result holds only the computed target cells. Cells in columns flagged as not updated
		// by reforecast are then removed, so none of them reach staging.
		CellData targetCellData = ReforecastMethods.createReforecast(reforecast,classOutline,sourceCellData,toDateCellData);
		
		List<Integer> removeCols = classOutline.getColumnsNoUpdateReforecast();
		targetCellData.removeCells(removeCols);

		processRecord.setPercentComplete(45);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Calculating reforecast"),true);
		
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}
		
		// Insert data into the staging table
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Inserting data into staging table..."),false);

		// A run id from 0 to 99999 tags this run's staging rows; the same id is used for the
		// import and for every clearStagingTable call.
		int runId = (int) (Math.random()*100000);
		// The staging insert runs in its own transaction. On failure it is rolled back, autocommit
		// is restored and the run's staging rows are cleared; on success it is committed before
		// the import starts.
		connection.setAutoCommit(false);
		boolean ret = OperationsUtilities.insertDataIntoStaging(application,connection,"Reforecast",runId,targetCellData,reforecast.getTargetVersionClassYear());
		if (!ret) {
			connection.rollback();
			connection.setAutoCommit(true);
			OperationsUtilities.clearStagingTable(application,connection,"Reforecast",runId);
			ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Insert into staging table failed"),true);
			ProcessMonitorUtilities.completeProcessRecord(application,session,processRecord,translator,"Failed");
			return false;
		}
		connection.commit();
		connection.setAutoCommit(true);
		
		processRecord.setPercentComplete(50);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Inserting data into staging table"),true);
		if (ProcessMonitorUtilities.checkForCancel(application,session,processRecord,translator)) {
			return false;
		}

		// Import the data.
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Importing reforecast..."),false);
		StringBuffer messages = new StringBuffer();
		// Import mode 2 is used when the target is cleared and 0 otherwise; messages collected
		// during the import are copied to the process record on both success and failure.
		ret = OperationsUtilities.importStagingData(application,connection,user,reforecast.getTargetVersionClassYear(),"Reforecast",runId,reforecast.isClearExistingTargetData()?2:0,messages,locale,processRecord);
		if (!ret) {
			OperationsUtilities.clearStagingTable(application,connection,"Reforecast",runId);
			ProcessMonitorUtilities.addMessagesToProcessRecord(messages,processRecord);
			ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Importing reforecast failed"),true);
			ProcessMonitorUtilities.completeProcessRecord(application,session,processRecord,translator,"Failed");
			return false;
		}
		ProcessMonitorUtilities.addMessagesToProcessRecord(messages,processRecord);
		processRecord.setPercentComplete(98);
		ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName("Importing reforecast"),true);

		// Lock to-date periods if required
		if (reforecast.isLockToDatePeriods()) {
			// After a successful import, each class column that isPeriodInYTD places up to the
			// to-date period gets a lock on the target; the loop stops at once when no to-date
			// period is found.
			ClassColumn toDatePeriod = getToDatePeriod(reforecast, classOutline);
			for (ClassColumn ccl : classOutline.getClassColumns()) {
				if (toDatePeriod == null) break;
				if (!classOutline.isPeriodInYTD(toDatePeriod, ccl)) continue;
				VersionClassYearColumnLock lock = new VersionClassYearColumnLock(reforecast.getTargetVersionClassYear(),ccl);
					DBStatement stmt;
					// The lock row for the column is deleted before it is inserted, so a rerun
					// replaces the lock row rather than adding another.
					stmt = connection.createStatement(0,"VERSION_DELETE_VCY_COL_LOCKS");
					stmt.addParameter(lock.getVersionClassYear().getVersion().getVersionId());
					stmt.addParameter(lock.getVersionClassYear().getClassOutline().getClassId());
					stmt.addParameter(lock.getVersionClassYear().getYear().getYear());
					stmt.addParameter(lock.getClassColumnToLock().getPhysicalColNo());
					stmt.execute();
					
					stmt = connection.createStatement(0,"VERSION_INSERT_VCY_COL_LOCKS");
					stmt.addParameter(lock.getVersionClassYear().getVersion().getVersionId());
					stmt.addParameter(lock.getVersionClassYear().getClassOutline().getClassId());
					stmt.addParameter(lock.getVersionClassYear().getYear().getYear());
					stmt.addParameter(lock.getClassColumnToLock().getPhysicalColNo());
					stmt.execute();
			}
		}
		
		// All Done...
		OperationsUtilities.clearStagingTable(application,connection,"Reforecast",runId);
		ProcessMonitorUtilities.completeProcessRecord(application,session,processRecord,translator,"Successful");
		
		return true;
		
	}

	/**
	 * Picks the period handed to isPeriodInYTD to separate to-date columns from the rest. It uses
	 * the class's current period when the reforecast asks for it, and otherwise the stored period,
	 * re-resolved by physical column number. If that gives null, the first YTD column is used;
	 * with no YTD columns the result is null and callers skip their work.
	 */
	private static ClassColumn getToDatePeriod(Reforecast reforecast, ClassOutline classOutline) throws Exception {
		ClassColumn toDatePeriod = classOutline.getCurrentPeriod();
		if (!reforecast.isCurrentPeriod()) {
			toDatePeriod = reforecast.getToDatePeriod();
			// Re-resolved because the stored column came from the outline loaded in getReforecast,
			// not from the one loaded for this run.
			toDatePeriod = classOutline.getClassColumn(toDatePeriod.getPhysicalColNo());
		}
		if (toDatePeriod == null && classOutline.getYTDClassColumns().size() > 0) toDatePeriod = classOutline.getYTDClassColumns().elementAt(0);
		return toDatePeriod;
	}

	/**
	 * Builds the target cell data in memory. Every key found in source or to-date is recast to the
	 * target version, class and year, so keys that differ only in those parts collapse into one
	 * target key. Each target key then gets its balance, and depending on the line-item treatment
	 * its line items, computed from the matching source and to-date keys.
	 */
	private static CellData createReforecast(Reforecast reforecast, ClassOutline classOutline, CellData source, CellData toDate) throws Exception {
		
		// Create Target from Data Definitions not from source data 
		CellData target = new CellData(reforecast.getTargetVersionClassYear().getVersion(),classOutline,reforecast.getTargetVersionClassYear().getYear()); 

		// Computed once here and passed down to every item calculation.
		ClassColumn toDatePeriod = getToDatePeriod(reforecast, classOutline);
		// Without a to-date period there is nothing to split the columns on, so the returned
		// target has no keys.
		if (toDatePeriod == null) return target;

		// Identify line item treatment
		boolean lineItemsSource = false;
		boolean lineItemsToDate = false;
		for (CellKey key : source.getCellKeysList()) {
			if (!key.getLineItems().isEmpty()) {
				lineItemsSource = true;
				break;
			}
		}
		for (CellKey key : toDate.getCellKeysList()) {
			if (!key.getLineItems().isEmpty()) {
				lineItemsToDate = true;
				break;
			}
		}
		// Treatment 0 means there are no line items anywhere, 1 means line items exist only in
		// source, and 2 means they exist in both.
		if (!lineItemsSource && !lineItemsToDate) {
			reforecast.setLineItemTreatment(0);
		}
		if ( lineItemsSource && !lineItemsToDate) {
			reforecast.setLineItemTreatment(1);
		}
		if ( lineItemsSource &&  lineItemsToDate) {
			reforecast.setLineItemTreatment(2);
		}
		
		// Consolidate the Cell Keys of the source and to-date data
		TreeMapSet<CellKey> allKeys = new TreeMapSet<CellKey>();
		// Add the keys from source and to-date to the all keys map
		List<CellKey> keys = new ArrayList<CellKey>(source.getCellKeysList());
		keys.addAll(toDate.getCellKeysList());
		for (CellKey key : keys) {
			// Cloning to the target version and class and setting the target year makes keys from
			// both sets comparable; the TreeMapSet then keeps one entry per resulting key.
			CellKey cellKey = key.clone(target.getVersion(),classOutline);
			cellKey.setYear(target.getYear());
			allKeys.add(cellKey);
		}
		
		// Now process the keys. For each consolidated key, search for the original keys in source and to-date
		// If the key is not found in source or to-date, create an empty key.
		for (CellKey key : allKeys.values()) {
			// A source or to-date key missing for this target key is replaced by an empty clone,
			// so the helpers below always receive a key object.
			CellKey sKey = key.clone(source.getVersion(), classOutline);
			sKey.setYear(source.getYear());
			CellKey sourceKey = source.getCellKey(sKey);
			if (sourceKey == null) {
				sourceKey = sKey;
			}
			CellKey tKey = key.clone(toDate.getVersion(), classOutline);
			tKey.setYear(toDate.getYear());
			CellKey toDateKey = toDate.getCellKey(tKey);
			if (toDateKey == null) {
				toDateKey = tKey;
			}
			
			// Reforecast the balance
			reforecastBalance(reforecast,classOutline,sourceKey,toDateKey,key,toDatePeriod);
			
			// Reforecast the line items
			reforecastLineItems(reforecast,classOutline,sourceKey,toDateKey,key,toDatePeriod);
		}
		// Keys are added to the target only after all of them have been filled.
		target.addCellKeys(allKeys.values());
		return target;
	}
	
	/**
	 * Computes the balance item of one target key from the balance items of the matching source
	 * and to-date keys; a class without columns produces nothing.
	 */
	private static void reforecastBalance(Reforecast reforecast, ClassOutline classOutline, CellKey sourceKey, CellKey toDateKey, CellKey targetKey, ClassColumn toDatePeriod) throws Exception {
		// If there are no class columns, then return
		if (classOutline.getClassColumns().isEmpty()) return;
		
		CellItem targetItem = targetKey.getCellItemBalance();
		CellItem sourceItem = sourceKey.getCellItemBalance();
		CellItem toDateItem = toDateKey.getCellItemBalance();
		reforecastItem(reforecast, classOutline, sourceItem, toDateItem, targetItem, toDatePeriod);
		
	}
	
	/**
	 * Treatment 0 leaves line items out entirely. Treatment 1 copies source line items without any
	 * to-date values. Treatment 2 pairs source and to-date line items by trimmed description and
	 * runs each triple through reforecastItem, the same calculation used for balances.
	 */
	private static void reforecastLineItems(Reforecast reforecast, ClassOutline classOutline, CellKey sourceKey, CellKey toDateKey, CellKey targetKey, ClassColumn toDatePeriod) throws Exception {
		if (reforecast.getLineItemTreatment() == 0) return;
		
		// If from source only
		if (reforecast.getLineItemTreatment() == 1) {
			// Copy source line items to target
			for (CellItem lineItem : sourceKey.getLineItems().values()) {
				// The clone is emptied so that only the cells passing the column filter below
				// reach the target.
				CellItem targetLineItem = lineItem.clone(targetKey);
				targetLineItem.removeAllCells();
				targetKey.addCellItem(targetLineItem);
				for (Cell cell : lineItem.getCells()) {
					ClassColumn cc = classOutline.getClassColumn(cell.getPhysicalColNo());
					// Cells in YTD columns are always kept, the rest only when copyNonYTDColumns
					// is set; cells whose physical column is not in the class are dropped.
					if (cc != null && (cc.isIncludeInYTD() || reforecast.isCopyNonYTDColumns()) ) {
						targetLineItem.addCell(cell.clone(targetLineItem));
					}
				}				
			}
		}
		
		// If from source and to-date
		if ( reforecast.getLineItemTreatment() == 2 ) {
			TreeMap<String,CellItem[]> items = mergeLineItems(sourceKey,toDateKey,targetKey);
			for (String d : items.keySet()) {
				CellItem[] citems = items.get(d);
				CellItem sourceItem = citems[0];
				CellItem toDateItem = citems[1];
				CellItem targetItem = citems[2];
				reforecastItem(reforecast, classOutline, sourceItem, toDateItem, targetItem, toDatePeriod);
			}
			if (reforecast.isForceBalanceEqualToLineItems()) {
			}
		}
	}

	/**
	 * Fills one target item from a source item and a to-date item. YTD columns up to the to-date
	 * period take their cells from to-date, and their sum is kept. YTD columns after the period
	 * are either copied from source unchanged or given shares of the forced total minus that sum.
	 * Non-YTD columns are copied from source only when copyNonYTDColumns is set.
	 */
	private static void reforecastItem(Reforecast reforecast, ClassOutline classOutline, CellItem sourceItem, CellItem toDateItem, CellItem targetItem, ClassColumn toDatePeriod) throws Exception {

		if (classOutline.getClassColumns().isEmpty()) return;

		if (!reforecast.isClearExistingTargetData()) {
			// When existing target data is kept, zero cells are seeded first, before the cells
			// computed below are added.
			initItem(classOutline,targetItem);
		}
		// Add the YTD cells to the target
		double ytd = addYTDCells(classOutline,toDateItem,targetItem,toDatePeriod);
		
		// If copying non-YTD columns, copy cells from source where the columns are not in YTD
		if (reforecast.isCopyNonYTDColumns()) {
			addNonYTDCells(classOutline,sourceItem,targetItem);
		}
		
		
		if (!reforecast.isForceTargetToPercentOfSource()) {
			// If do not force target to % of source then add the non YTD cells from the source 
			reforecastNonProportional(classOutline,sourceItem,targetItem,toDatePeriod);
		} else {
			double forcePercent = reforecast.getForcePercent();
			reforecastProportional(classOutline,sourceItem,toDateItem,targetItem,toDatePeriod,ytd,forcePercent);
			
		}
	}

	/**
	 * Only columns that are included in YTD and have column type 0 get a seed; each seed has
	 * amount 0 and cell type 1.
	 */
	private static void initItem(ClassOutline classOutline, CellItem targetItem) throws Exception {
		for (ClassColumn cc : classOutline.getClassColumns()) {
			if (!cc.isIncludeInYTD()) continue;
			if (cc.getColType() != 0) continue;
			Cell z = new Cell(targetItem,cc.getPhysicalColNo());
			z.setAmount(0d);
			z.setCellType(1);
			targetItem.addCell(z);
		}
	}

	/**
	 * Copies to-date cells in YTD columns that isPeriodInYTD places within the to-date period and
	 * returns their sum; a null to-date item gives 0 and no cells. For example, to-date amounts of
	 * 100 and 150 in the two columns up to the period return 250.
	 */
	private static double addYTDCells(ClassOutline classOutline, CellItem toDateItem, CellItem targetItem, ClassColumn toDatePeriod) throws Exception {
		
		double ytd = 0d;
		if (toDateItem == null) return ytd;
		
		for (Cell cell : toDateItem.getCells()) {
			ClassColumn cc = classOutline.getClassColumn(cell.getPhysicalColNo());
			if (cc != null && cc.isIncludeInYTD() && classOutline.isPeriodInYTD(toDatePeriod, cc)) {
				targetItem.addCell(cell.clone(targetItem));
				ytd += cell.getAmount();
			}
		}
		return ytd;
	}

	/**
	 * Copies source cells whose columns are excluded from YTD; a null source item or an unknown
	 * column adds nothing.
	 */
	private static void addNonYTDCells(ClassOutline classOutline, CellItem sourceItem, CellItem targetItem) throws Exception {

		if (sourceItem == null) return;
		
		for (Cell cell : sourceItem.getCells() ) {
			ClassColumn cc = classOutline.getClassColumn(cell.getPhysicalColNo());
			if (cc != null && !cc.isIncludeInYTD()) {
				targetItem.addCell(cell.clone(targetItem));
			}
		}
	}

	/**
	 * Copies source cells in YTD columns outside the to-date period unchanged, so the remaining
	 * periods keep their source values.
	 */
	private static void reforecastNonProportional(ClassOutline classOutline,
			CellItem sourceItem, CellItem targetItem, ClassColumn toDatePeriod) throws Exception {

		if (sourceItem == null) return;
		for (Cell cell : sourceItem.getCells()) {
			ClassColumn cc = classOutline.getClassColumn(cell.getPhysicalColNo());
			if (cc != null && cc.isIncludeInYTD() && !classOutline.isPeriodInYTD(toDatePeriod, cc)) {
				targetItem.addCell(cell.clone(targetItem));
			}
		}
	}

	/**
	 * Spreads a forced total over the YTD columns after the to-date period. The amount to spread
	 * is the source's total over all YTD columns times forcePercent/100, minus the to-date sum.
	 * Each open column's share follows its source amount; mixed signs are shifted first, and
	 * shares that do not sum to 1 are made equal. Amounts are rounded per column, and the rounding
	 * residue goes to the last column.
	 */
	private static void reforecastProportional(
			ClassOutline classOutline, CellItem sourceItem, CellItem toDateItem, CellItem targetItem,
			ClassColumn toDatePeriod, double ytd, double forcePercent) throws Exception {

		double ref = 0d;
		for (Cell cell : sourceItem.getCells()) {
			ClassColumn cc = classOutline.getClassColumn(cell.getPhysicalColNo());
			if (cc != null && cc.isIncludeInYTD()) {
				ref += cell.getAmount();
			}
		}
		// Example: source YTD cells of 100, 100, 200 and 100 sum to 500; at 100 percent with a
		// to-date sum of 250, ref becomes 500 minus 250, which is 250.
		ref = ref * forcePercent / 100;
		ref = ref - ytd;
		
		int no_cells = 0;
		TreeMap<ClassColumn,Double> refamounts = new TreeMap<ClassColumn,Double>();
		// Every YTD column after the to-date period starts with weight 0, even when the source has
		// no cell for it; no_cells counts these columns, and if there are none nothing is written.
		for (ClassColumn cc : classOutline.getClassColumns()) {
			if (cc.isIncludeInYTD() && !classOutline.isPeriodInYTD(toDatePeriod, cc)) {
				refamounts.put(cc,0d);
				no_cells++;
			}
		}
		if (no_cells == 0) return;
		
		double total = 0d;
		double max_neg = 0d;
		double max_pos = 0d;
		int no_pos = 0;
		int no_neg = 0;
		// Nonzero source amounts in the open columns become the raw weights, and their total is
		// tracked along with the largest positive and the most negative value. Continuing the
		// example, open columns holding 200 and 100 give a total of 300.
		for (Cell cell : sourceItem.getCells()) {
			ClassColumn cc = classOutline.getClassColumn(cell.getPhysicalColNo());
			if (cc != null && refamounts.containsKey(cc)) {
				if (cell.getAmount() != 0d) {
					refamounts.put(cc,cell.getAmount());
					total += cell.getAmount();
					if (cell.getAmount() < 0d) no_neg++;
					if (cell.getAmount() > 0d) no_pos++;
					if (cell.getAmount() < 0d && cell.getAmount() < max_neg) max_neg = cell.getAmount();
					if (cell.getAmount() > 0d && cell.getAmount() > max_pos) max_pos = cell.getAmount();
				}
			}
		}
		// With both signs present, every nonzero weight is shifted by the same amount. A
		// non-negative total raises the weights by the size of the most negative value, and a
		// negative total lowers them by the largest positive one. For example, 300 and -100 total
		// 200, become 400 and 0, and the new total is 400. Zero weights stay as they are.
		if ((no_pos > 0) && (no_neg > 0)) {
			double adj = 0d;
			if (total < 0d) adj = -max_pos;
			if (total >= 0d) adj = -max_neg;
			total = 0d;
			for (ClassColumn cc : refamounts.keySet()) {
				if (refamounts.get(cc) == 0d) continue;
				total += refamounts.get(cc) + adj;
				refamounts.put(cc, refamounts.get(cc) + adj);
			}
		}
		
		// Weights become shares of the total, so 200 and 100 out of 300 give 2/3 and 1/3; a zero
		// total makes every share 0.
		double total_prop = 0d;
		for (ClassColumn cc : refamounts.keySet()) {
			if (total != 0d) {
				refamounts.put(cc, refamounts.get(cc)/total);
			} else {
				refamounts.put(cc, 0d);
			}
			total_prop += refamounts.get(cc);
		}
		// Shares that do not sum to 1 at five decimals, such as all zeros, are replaced by an
		// equal split of 1/no_cells across every open column.
		if (CommonUtilities.round(total_prop, 5) != 1d) {
			for (ClassColumn cc : refamounts.keySet()) {
				refamounts.put(cc, 1d/(double)no_cells);
			}
		}
		
		// Each column gets ref times its share, rounded to the column's decimals, and the last key
		// in map order also takes the accumulated rounding residue. For example, 250 × 2/3 rounds
		// to 166.67 and 250 × 1/3 to 83.33, leaving no residue. Cells whose final amount is 0 are
		// not added.
		double remainder = ref;
		for (ClassColumn cc : refamounts.keySet()) {
			Cell cell = new Cell(targetItem,cc.getPhysicalColNo());
			double prop = refamounts.get(cc);
			double amt = CommonUtilities.round(ref * prop,cc.getNoDecimals());
			cell.setAmount(amt);
			remainder -= amt;
			if (refamounts.lastKey().equals(cc)) {
				cell.setAmount(cell.getAmount()+remainder);
			}
			if (cell.getAmount() != 0d) {
				targetItem.addCell(cell);
			}
		}
	}


	/**
	 * Pairs source and to-date line items by trimmed description, after merging duplicates within
	 * each side. Each entry holds a source item, a to-date item and a target item. A description
	 * found only in to-date gets an empty clone under the source key as its source item; one found
	 * only in source leaves the to-date slot null, which addYTDCells treats as having no cells.
	 */
	private static TreeMap<String, CellItem[]> mergeLineItems(CellKey sourceKey, CellKey toDateKey, CellKey targetKey) throws Exception {

		// get the source line items
		List<CellItem> sourceItems = new ArrayList<CellItem>(sourceKey.getLineItems().values());
		sourceItems = consolidateLineItems(sourceItems);
		Collections.sort(sourceItems,new CellItem.LineItemComparator());
		
		// get the to date line items
		List<CellItem> toDateItems = new ArrayList<CellItem>(toDateKey.getLineItems().values());
		toDateItems = consolidateLineItems(toDateItems);
		Collections.sort(toDateItems,new CellItem.LineItemComparator());
		
		// merge into collection of
		// key
		//		item[0] - source item
		//		item[1] - todate item
		//		item[2] - target item
		TreeMap<String,CellItem[]> items = new TreeMap<String,CellItem[]>();
		
		List<String> descriptions = new ArrayList<String>();
		
		// merge source
		for (CellItem lineItem : sourceItems) {
			CellItem[] a = new CellItem[3];
			a[0] = lineItem;
			items.put(lineItem.getDescription().trim(),a);
			descriptions.add(lineItem.getDescription().trim());
		}
		
		// merge to date
		for (CellItem lineItem : toDateItems) {
			CellItem[] a = items.get(lineItem.getDescription().trim());
			if (a!=null) {
				a[1] = lineItem;
			} else {
				a = new CellItem[3];
				items.put(lineItem.getDescription().trim(),a);
				a[1] = lineItem;
				a[0] = lineItem.clone(sourceKey); a[0].removeAllCells();
				descriptions.add(lineItem.getDescription().trim());
			}
		}
		
		// create target lines
		for (String d : items.keySet()) {
			// itemNo is the description's position in the descriptions list, so numbering follows
			// first appearance (sorted source items first, then to-date-only ones) rather than the
			// map's alphabetical key order.
			int itemNo = descriptions.indexOf(d);
			if (itemNo < 0) continue;
			CellItem[] a = items.get(d);
			// Each target line is an emptied clone of the source item under the target key, added
			// to the key before the caller fills its cells.
			a[2] = a[0].clone(targetKey); a[2].removeAllCells();
			a[2].setItemNo(itemNo);
			a[2].setDisplayOrder(itemNo);
			targetKey.addCellItem(a[2]);
		}

		return items;
	}

	/**
	 * Merges items that share a trimmed description. A lone item is returned as the same object,
	 * while a group is replaced by an emptied clone of its first member into which consolidateItem
	 * folds every member, including the first. Output follows the natural String order of the
	 * descriptions.
	 */
	private static List<CellItem> consolidateLineItems(List<CellItem> cellItems) throws Exception {

		// merge items with the same description
		TreeMap<String,List<CellItem>> map = new TreeMap<String,List<CellItem>>();
		for (CellItem item : cellItems) {
			List<CellItem> kitems = map.get(item.getDescription().trim());
			if (kitems != null) {
				kitems.add(item);
			} else {
				kitems = new ArrayList<CellItem>();
				kitems.add(item);
				map.put(item.getDescription().trim(), kitems);
			}
		}
		List<CellItem> out = new ArrayList<CellItem>();
		
		for (List<CellItem> grp : map.values()) {
			if (grp.isEmpty()) continue;
			if (grp.size()==1) {
				out.add(grp.get(0));
			} else {
				CellItem consolItem = grp.get(0).clone(grp.get(0).getCellKey());
				consolItem.removeAllCells();
				out.add(consolItem);
				for (CellItem grpitem : grp) {
					consolItem.consolidateItem(grpitem);
				}
			}
		}

		
		return out;
	}

	/**
	 * Formats one key's balance cells as text: the key id, then for each class column its physical
	 * number in brackets and its amount with a forced sign, at least eight integer digits and
	 * exactly two decimals; a missing cell prints as zero.
	 */
	@SuppressWarnings("unused")
	private static String printCellKey(CellKey cellKey, ClassOutline classOutline) throws Exception {
		DecimalFormat df = new DecimalFormat();
		df.setDecimalSeparatorAlwaysShown(true);
		df.setGroupingSize(3);
		df.setMaximumFractionDigits(2);
		df.setMaximumIntegerDigits(8);
		df.setMinimumFractionDigits(2);
		df.setMinimumIntegerDigits(8);
		df.setNegativePrefix("-");
		df.setPositivePrefix("+");
		
		StringBuilder s = new StringBuilder(cellKey.getKeyId() + " -");
		for (ClassColumn cc : classOutline.getClassColumns()) {
			s.append(" (" + cc.getPhysicalColNo() + ") ");
			Cell cell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(),cc.getPhysicalColNo()));
			double amt = 0d;
			if (cell != null) amt = cell.getAmount();
			s.append(df.format(amt));
		}
		return s.toString();
				
	}
	
}
