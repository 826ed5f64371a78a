/*
 * Loads, saves, deletes and copies versions and their per-class, per-year settings, using named
 * statements on the DBConnection the caller passes in. getVersions builds a whole VersionSet from
 * bulk queries and links each row to the version, class and view instances already loaded, while
 * getVersion reloads one version by id with per-version queries. updateVersion saves a version by
 * deleting its header and then inserting the header, relationships, class-years, locks and
 * security again. deleteVersionData and copyVersionData run as monitored processes: they reload
 * the version, then run security, function-lock and record-lock checks in a fixed order. Each
 * failed check is written to the ProcessRecord, which is completed as Failed before any data
 * statement runs.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.Locking.Lock;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearColumnLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearFunctionLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionCopyMonitorable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionDeleteMonitorable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.OperationsUtilities;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so each call works only on the connection and objects
 * passed to it and keeps no state between calls.
 */
public class ModelVersionMethods {

    /**
     * Loads the class set first, because the other overload matches version rows to those class
     * objects and takes its years, roles and users from the set.
     */
    public static VersionSet getVersions(Application application, DBConnection connection, User user) throws Exception{
	ClassSet classSet = application.getCoreDataSource().getClasses(application, connection, user);
	VersionSet versionSet = getVersions(application, connection, user, classSet);

	return versionSet;
    }

    /**
     * The loops must run in this order. The header loop fills allVersions, and each later loop
     * skips rows whose version is not there, attaching its data to the instance kept there.
     * Class-year rows must be read before the lock rows, so that locks attach to the existing
     * class-years instead of creating new ones.
     */
    public static VersionSet getVersions(Application application, DBConnection connection, User user, ClassSet classSet) throws Exception{

	VersionSet versionSet = new VersionSet();
	// Holds every version read from the headers, viewable or not, and is the lookup that each
	// later loop uses to find the instance to attach data to.
	TreeMapSet<Version> allVersions = new TreeMapSet<Version>();
	// The Year built from each class-year or lock row is replaced by what this sharer returns, so
	// the same sharer must serve all three loops that read years.
	ObjectSharer objectSharer = new ObjectSharer();
	CoreDatasource ds = application.getCoreDataSource();
	DBStatement stmt = null;


	// Type-level security is fetched once, with a blank Version standing only for the object type,
	// so each header row can work out the caller's own access in memory instead of running another
	// query.
	ArrayList<ObjectSecurity> userObjectSecurity = ds.getUserObjectTypeSecurity(application, connection, user, new Version(""));
	ArrayList<ObjectSecurity> roleObjectSecurity = ds.getUserRoleObjectTypeSecurity(application, connection, user, new Version(""));
	ObjectSecurity defaultObjectSecurity = ds.getUserDefaultObjectTypeSecurity(application, connection, user, new Version(""));


	// The class set's outlines become the lookup list. Each indexOf below swaps a ClassOutline
	// built from an id alone for the matching instance from the set. A class that is not in the
	// set stays a bare outline built from the id.
	versionSet.getClassesForVersionRels().addAll(classSet.getAllClasses());

	// View rows give the class in column 0, the view id in column 1 and the comment in column 2.
	stmt = connection.createStatement(0, "VIEW_GET_HEADERS_ALL");
	DBResults results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    ClassOutline co = new ClassOutline(row.getField(0).getSData());
	    int i = versionSet.getClassesForVersionRels().indexOf(co);
	    if(i >= 0){
		co = versionSet.getClassesForVersionRels().elementAt(i);
	    }
	    View view = new View(co, row.getField(1).getSData());
	    view.setComment(row.getField(2).getSData());
	    versionSet.getViewsForVersionRels().add(view);
	    // Definition, dependencies and all security are cleared, so only the identity and the
	    // comment of each view are kept in the set.
	    view.setViewDefinition(null);
	    view.setDependencies(null);
	    view.setRoleSecurity(null);
	    view.setUserSecurity(null);
	    view.setSecurityAccess(null);
	}

	versionSet.setAllYears(classSet.getAllYears());
	// The current year is picked from the years that came from the class set and is stored in the
	// set for its controls.
	Year currentYear = Year.getCurrentYear(versionSet.getAllYears());
	versionSet.setCurrentYearForControls(currentYear);

	// Header columns are, in order: id, comment, current flag, folder id, the user name of the
	// last updater, and the update timestamp.
	stmt = connection.createStatement(0, "VERSION_GETALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(0).getSData());
	    
	    version.setComment(row.getField(1).getSData());
	    version.setCurrent(row.getField(2).getBoolData());
	    version.setFolderId(row.getField(3).getIData());
	    // The updater becomes a new User with an empty second argument. It gets its long name only
	    // when the name is found in the application's user list; otherwise no long name is set.
	    User uuser = new User(row.getField(4).getSData(), "");
	    int iu = application.getUserList().indexOf(uuser);
	    if(iu >= 0){
		User uxuser = application.getUserList().elementAt(iu);
		uuser.setUserLongName(uxuser.getUserLongName());
	    }
	    version.setWhoLastUpdated(uuser);
	    version.setWhenLastUpdated(row.getField(5).getTsData());


	    // The caller's access is worked out from the three lists fetched above. The per-user and
	    // per-role lists that follow still run two queries for each version.
	    ObjectSecurity os = ds.getObjectSecurityForUser(user, version, userObjectSecurity , roleObjectSecurity, defaultObjectSecurity);

	    version.setSecurityAccess(os);
	    Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, version);
	    version.setUserSecurity(vuos);
	    Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, version);
	    version.setRoleSecurity(vros);



	    allVersions.add(version);
	    // A version where the caller can view neither the definition nor the data goes to the
	    // non-viewable list, and any other version goes to the visible list. Both kinds are in
	    // allVersions, so both still get their class-years, locks and dependencies.
	    if(!version.isDefinitionViewable() && !version.isDataViewable()){
		versionSet.getNonViewableVersions().addElement(version);
	    }else{
		versionSet.getVersions().addElement(version);
	    }
	}

	// Class-year rows give the version, class and year in columns 0 to 2 and the four update and
	// tracking flags in columns 3 to 6.
	stmt = connection.createStatement(0, "VERSION_GET_VCY_ALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(0).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    // Replaces the probe with the instance made in the header loop, so the class-year is
	    // attached to the version that is stored in the set.
	    version = allVersions.get(version);
	    
	    ClassOutline co = new ClassOutline(row.getField(1).getSData());
	    int i = versionSet.getClassesForVersionRels().indexOf(co);
	    if(i >= 0){
		co = versionSet.getClassesForVersionRels().elementAt(i);
	    }    	
	    Year year = new Year(row.getField(2).getSData());
	    year = (Year)objectSharer.getSharedObject(year);
	    VersionClassYear vcy = new VersionClassYear(version, co, year);
	    version.getVersionClassYears().addElement(vcy);
	    vcy.setAllowBalancesUpdate(row.getField(3).getBoolData());
	    vcy.setAllowLinesUpdate(row.getField(4).getBoolData());
	    vcy.setAllowJEUpdate(row.getField(5).getBoolData());
	    vcy.setTrackDataChanges(row.getField(6).getBoolData());
	}

	// A function-lock row can name a class-year that has no row of its own. That class-year is
	// then created with default flags and added, so a lock does not depend on a class-year row
	// existing first. Column 3 gives the function number, and every stored lock is marked locked.
	stmt = connection.createStatement(0, "VERSION_GET_VCY_FUN_LOCKS_ALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(0).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    version = allVersions.get(version);	    

	    ClassOutline co = new ClassOutline(row.getField(1).getSData());
	    int i = versionSet.getClassesForVersionRels().indexOf(co);
	    if(i >= 0){
		co = versionSet.getClassesForVersionRels().elementAt(i);
	    }    	
	    Year year = new Year(row.getField(2).getSData());
	    year = (Year)objectSharer.getSharedObject(year);
	    VersionClassYear vcy = new VersionClassYear(version, co, year);
	    // The match depends on VersionClassYear equality between this new probe and the entries
	    // added by the class-year loop.
	    i = version.getVersionClassYears().indexOf(vcy);
	    if(i >= 0){
		vcy = version.getVersionClassYears().elementAt(i);
	    }else{
		version.getVersionClassYears().addElement(vcy);
	    }
	    VersionClassYearFunctionLock fl = new VersionClassYearFunctionLock(vcy, row.getField(3).getIData());
	    fl.setLocked(true);
	    vcy.getFunctionLocks().addElement(fl);
	}

	// Column 3 is a physical column number, looked up on the class outline. When the outline gives
	// no column for that number, the lock row is dropped, but a class-year created for it stays
	// attached to the version.
	stmt = connection.createStatement(0, "VERSION_GET_VCY_COL_LOCKS_ALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(0).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    version = allVersions.get(version);	    
	    ClassOutline co = new ClassOutline(row.getField(1).getSData());
	    int i = versionSet.getClassesForVersionRels().indexOf(co);
	    if(i >= 0){
		co = versionSet.getClassesForVersionRels().elementAt(i);
	    }    	
	    Year year = new Year(row.getField(2).getSData());
	    year = (Year)objectSharer.getSharedObject(year);
	    VersionClassYear vcy = new VersionClassYear(version, co, year);
	    i = version.getVersionClassYears().indexOf(vcy);
	    if(i >= 0){
		vcy = version.getVersionClassYears().elementAt(i);
	    }else{
		version.getVersionClassYears().addElement(vcy);
	    }
	    int physicalColNo = row.getField(3).getIData();
	    ClassColumn cc = co.locateClassColumnByPhysicalColNo(physicalColNo);
	    if(cc != null){
		VersionClassYearColumnLock cl = new VersionClassYearColumnLock(vcy, cc);
		cl.setLocked(true);
		vcy.getColumnLocks().addElement(cl);
	    }
	}


	// Class relationship rows put the class in column 0 and the version in column 1, the reverse
	// of the order in the class-year queries.
	stmt = connection.createStatement(0, "VERSION_GET_CLASS_RELS_ALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(1).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    version = allVersions.get(version);	    
	    ClassOutline co = new ClassOutline(row.getField(0).getSData());
	    int i = versionSet.getClassesForVersionRels().indexOf(co);
	    if(i >= 0){
		co = versionSet.getClassesForVersionRels().elementAt(i);
	    }
	    version.getClassRelationships().addElement(co);
	}

	// View relationship rows give the class, view and version in columns 0 to 2. A view that is
	// not among the loaded view headers is linked as a bare View with no comment.
	stmt = connection.createStatement(0, "VIEW_GET_BY_VERSION_ALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(2).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    version = allVersions.get(version);	    
	    ClassOutline co = new ClassOutline(row.getField(0).getSData());
	    int i = versionSet.getClassesForVersionRels().indexOf(co);
	    if(i >= 0){
		co = versionSet.getClassesForVersionRels().elementAt(i);
	    }
	    View view = new View(co, row.getField(1).getSData());
	    i = versionSet.getViewsForVersionRels().indexOf(view);
	    if(i >= 0){
		view = versionSet.getViewsForVersionRels().elementAt(i);
	    }    	
	    version.getViewRelationships().add(view);
	}

	// Dependencies are fetched for the version object type, which a blank Version supplies. A
	// dependency that is critical and has direction 1 marks the version as having critical
	// dependencies, the same test that isCriticalDependencies applies.
	stmt = connection.createStatement(0, "DEPENDENCIES_GET_BY_TYPE");
	stmt.addParameter(new Version("").getObjectType());
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(1).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    version = allVersions.get(version);	    
	    Dependency dep = new Dependency(row.getField(2).getIData(), 
	    				    row.getField(3).getSData(), 
	    				    row.getField(4).getSData(), 
	    				    row.getField(5).getBoolData());
	    version.getDependencies().addElement(dep);
	    if(dep.isCritical() && dep.getDependencyDirection() == 1){
		version.setCriticalDependencies(true);	    
	    }
	}


	// Each data-use row adds a critical dependency with direction 1, labelled "Version", and marks
	// the version as holding data. Its text joins columns 0 and 1, so values X and Y give "X (Y)".
	// Any such row therefore also makes the version count as critical.
	stmt = connection.createStatement(0, "VERSION_CY_USED_ALL");
	results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(2).getSData());
	    if(!allVersions.contains(version)){
		continue;
	    }
	    version = allVersions.get(version);	    
	    String dd = row.getField(0).getSData() + " (" + row.getField(1).getSData() + ")";
	    Dependency dep = new Dependency(1, "Version", dd, true);
	    version.getDependencies().addElement(dep);
	    version.setCriticalDependencies(true);
	    version.setIsData(true);
	}







	// Roles, users and user-role links are taken from the class set, not queried again.
	versionSet.setAllRoles(classSet.getAllRoles());
	versionSet.getAllUsers().addAll(classSet.getAllUsers());
	versionSet.setUserRoles(classSet.getUserRoles());

	// Role defaults are fetched with a Version named <Default> as the probe object.
	versionSet.setDefaultRoleSecurityVersions(application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Version("<Default>")));


	// A blank Version stands for the version type as a whole. The caller may create versions only
	// when context 0 of this security has exactly level 6; a higher or lower level gives false.
	Version group = new Version("");

	ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, group);
	if(us.getContextSecLevel(0) == 6){
	    versionSet.setCanCreateVersions(true);
	}else{
	    versionSet.setCanCreateVersions(false);
	}

	// The navigator tree is built only from the visible versions, so non-viewable versions do not
	// appear in it.
	Vector<NavigatorObject> nos = new Vector<NavigatorObject>();
	nos.addAll(versionSet.getVersions());
	NavigatorTree tree = application.getCoreDataSource().getNavigatorTree(application, connection, user, "Version", nos);
	versionSet.setNavigatorTree(tree);


	// Both mappings receive the set's classes, versions and years, with every remaining filter
	// argument passed as a new empty collection.
	Mapping capitalMapping = application.getCapitalPlanDataSource().getMapping(application, connection, classSet.getAllClasses(), versionSet.getAllVersions(), versionSet.getAllYears(), new Vector<>(), new ArrayList<>(), new ArrayList<>());
	versionSet.setCapitalMapping(capitalMapping);

	RequestMapping requestMapping = application.getPlanRequestDataSource().getMapping(application, connection, classSet.getAllClasses(), versionSet.getAllVersions(), versionSet.getAllYears(), new Vector<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
	versionSet.setRequestMapping(requestMapping);

	versionSet.setTrees(application.getCoreDataSource().getTreeList(application, connection, user, 99));



	return versionSet;
    }

    /**
     * Reloads one version by id and returns a new Version built from the header row. When there is
     * no result set or no header row, the argument is returned unchanged, so the result is never
     * null but may have no class-years. Here Year objects are not shared, and class outlines stay
     * bare unless a lock loop loads them.
     */
    public static Version getVersion(Application application, DBConnection connection, User user,  Version version) throws Exception {
	DBStatement stmt = connection.createStatement(0, "VERSION_GETHEADER");
	stmt.addParameter(version.getVersionId());
	DBResults results = stmt.execute();
	if(results == null || !(results.getNoResultSets() >=0)){
	    return version;
	}
	if(!results.getResultSet(0).hasMoreRows()){
	    return version;
	}
	DBRow row = results.getResultSet(0).getNextRow();
	// A new instance replaces the argument, so nothing the caller set on the passed object carries
	// over except what these queries reload.
	version = new Version(row.getField(0).getSData());
	version.setComment(row.getField(1).getSData());
	version.setCurrent(row.getField(2).getBoolData());
	version.setFolderId(row.getField(3).getIData());
	User uuser = new User(row.getField(4).getSData(), "");
	int iu = application.getUserList().indexOf(uuser);
	if(iu >= 0){
	    User uxuser = application.getUserList().elementAt(iu);
	    uuser.setUserLongName(uxuser.getUserLongName());
	}
	version.setWhoLastUpdated(uuser);
	version.setWhenLastUpdated(row.getField(5).getTsData());
	
	DBStatement stmt1 = connection.createStatement(0, "VERSION_GET_VCY");
	stmt1.addParameter(version.getVersionId());
	DBResults results1 = stmt1.execute();
	while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
	    DBRow row1 = results1.getResultSet(0).getNextRow();

	    // Class-years read here start with a bare ClassOutline built from the id. The full class
	    // is loaded only by the lock loops below, and only when they need it.
	    ClassOutline co = new ClassOutline(row1.getField(1).getSData());

	    Year year = new Year(row1.getField(2).getSData());
	    VersionClassYear vcy = new VersionClassYear(version, co, year);
	    version.getVersionClassYears().addElement(vcy);
	    vcy.setAllowBalancesUpdate(row1.getField(3).getBoolData());
	    vcy.setAllowLinesUpdate(row1.getField(4).getBoolData());
	    vcy.setAllowJEUpdate(row1.getField(5).getBoolData());
	    vcy.setTrackDataChanges(row1.getField(6).getBoolData());
	}
	
	stmt1 = connection.createStatement(0, "VERSION_GET_VCY_FUN_LOCKS");
	stmt1.addParameter(version.getVersionId());
	results1 = stmt1.execute();
	while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
	    DBRow row1 = results1.getResultSet(0).getNextRow();

	    ClassOutline co = new ClassOutline(row1.getField(1).getSData());
	    Year year = new Year(row1.getField(2).getSData());
	    VersionClassYear vcy = new VersionClassYear(version, co, year);
	    int i = version.getVersionClassYears().indexOf(vcy);
	    if(i >= 0){
		vcy = version.getVersionClassYears().elementAt(i);
	    }else{
		// A class-year first seen through a function lock gets the fully loaded class before it is
		// added.
		vcy.setClassOutline(application.getCoreDataSource().getClass(application, connection, user, co));
		version.getVersionClassYears().addElement(vcy);
	    }
	    VersionClassYearFunctionLock fl = new VersionClassYearFunctionLock(vcy, row1.getField(3).getIData());
	    fl.setLocked(true);
	    vcy.getFunctionLocks().addElement(fl);
	}

	stmt1 = connection.createStatement(0, "VERSION_GET_VCY_COL_LOCKS");
	stmt1.addParameter(version.getVersionId());
	results1 = stmt1.execute();
	while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
	    DBRow row1 = results1.getResultSet(0).getNextRow();
	    ClassOutline co = new ClassOutline(row1.getField(1).getSData());
	    Year year = new Year(row1.getField(2).getSData());
	    VersionClassYear vcy = new VersionClassYear(version, co, year);
	    int i = version.getVersionClassYears().indexOf(vcy);
	    if(i >= 0){
		vcy = version.getVersionClassYears().elementAt(i);
	    }else{
		version.getVersionClassYears().addElement(vcy);
	    }
	    // A class-year read from the header rows, or made here, holds a bare class; its columns are
	    // loaded here.
	    if(vcy.getClassOutline().getClassColumns().isEmpty()){
		vcy.setClassOutline(application.getCoreDataSource().getClass(application, connection, user, co));
	    }
	    int physicalColNo = row1.getField(3).getIData();
	    // getClassColumn is used on the fully loaded outline; the bulk loader instead calls
	    // locateClassColumnByPhysicalColNo on outlines from the class set. A null result drops the
	    // lock row.
	    ClassColumn cc = vcy.getClassOutline().getClassColumn(physicalColNo);
	    if(cc != null){
		VersionClassYearColumnLock cl = new VersionClassYearColumnLock(vcy, cc);
		cl.setLocked(true);
		vcy.getColumnLocks().addElement(cl);
	    }
	}

	stmt1 = connection.createStatement(0, "VERSION_GET_CLASS_RELS");
	stmt1.addParameter(version.getVersionId());
	results1 = stmt1.execute();
	while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
	    DBRow row1 = results1.getResultSet(0).getNextRow();
	    // Class relationships stay bare outlines built from column 0.
	    ClassOutline co = new ClassOutline(row1.getField(0).getSData());
	    version.getClassRelationships().addElement(co);
	}


	stmt1 = connection.createStatement(0, "DEPENDENCIES_GET");
	stmt1.addParameter(version.getObjectType());
	stmt1.addParameter(version.getVersionId());
	results1 = stmt1.execute();
	while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
	    DBRow row1 = results1.getResultSet(0).getNextRow();
	    Dependency dep = new Dependency(row1.getField(2).getIData(), 
	    				    row1.getField(3).getSData(), 
	    				    row1.getField(4).getSData(), 
	    				    row1.getField(5).getBoolData());
	    version.getDependencies().addElement(dep);
	    // Uses the same critical test as the bulk loader and isCriticalDependencies: the
	    // dependency is critical and its direction is 1.
	    if(dep.isCritical() && dep.getDependencyDirection() == 1){
		version.setCriticalDependencies(true);	    
	    }
	}

	// Each data-use row adds a critical "Version" dependency and sets the data flag, as in the
	// bulk loader.
	stmt1 = connection.createStatement(0, "VERSION_CY_USED");
	stmt1.addParameter(version.getVersionId());
	results1 = stmt1.execute();
	while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
	    DBRow row1 = results1.getResultSet(0).getNextRow();
	    String dd = row1.getField(0).getSData() + " (" + row1.getField(1).getSData() + ")";
	    Dependency dep = new Dependency(1, "Version", dd, true);
	    version.getDependencies().addElement(dep);
	    version.setCriticalDependencies(true);
	    version.setIsData(true);
	}

	// Security is queried for this one version directly, not worked out from prefetched lists as
	// in getVersions.
	ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, version);
	version.setSecurityAccess(os);
	Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, version);
	version.setUserSecurity(vuos);
	Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, version);
	version.setRoleSecurity(vros);
	return version;

    }

    /**
     * Resets all six counters on every known class-year to zero, then sets counters from the stats
     * rows. A row for a class-year the version lacks adds it and sorts the list again. Row types
     * match case-insensitively, and a row with an unknown type changes nothing. Example: the row
     * (class C, year Y, "journals", 12) sets statsJEs to 12 on class-year C/Y.
     */
    public static void getVersionStats(Application application, DBConnection connection, User user, Version version) throws Exception {
	for(VersionClassYear vcy : version.getVersionClassYears()){
	    vcy.setStatsCellBalanceItems(0);
	    vcy.setStatsCellBalanceKeys(0);
	    vcy.setStatsCellBalances(0);
	    vcy.setStatsCellBalaneceItemsKeys(0);
	    vcy.setStatsJELines(0);
	    vcy.setStatsJEs(0);
	}

	DBStatement stmt = connection.createStatement(0, "VERSION_GET_STATS");
	stmt.addParameter(version.getVersionId());
	DBResults results = stmt.execute();
	// Unlike the loading loops, this needs at least one result set (more than zero), so an empty
	// result leaves every counter at zero.
	if(results != null && results.getNoResultSets() > 0){
	    while(results.getResultSet(0).hasMoreRows()){
		DBRow row = results.getResultSet(0).getNextRow();
		ClassOutline co = new ClassOutline(row.getField(1).getSData());
		Year year = new Year(row.getField(2).getSData());
		String type = row.getField(3).getSData();
		int noItems = row.getField(4).getIData();
		VersionClassYear vcy = new VersionClassYear(version, co, year);
		int i = version.getVersionClassYears().indexOf(vcy);
		if(i >= 0){
		    vcy = version.getVersionClassYears().elementAt(i);
		}else{
		    version.getVersionClassYears().addElement(vcy);
		    Collections.sort(version.getVersionClassYears());
		}
		if(type.equalsIgnoreCase("BalanceCells")){
		    vcy.setStatsCellBalances(noItems);
		}
		if(type.equalsIgnoreCase("BalanceKeys")){
		    vcy.setStatsCellBalanceKeys(noItems);
		}
		// LineItemCells sets the balance-items counter, and LineItemKeys sets the counter named
		// setStatsCellBalaneceItemsKeys.
		if(type.equalsIgnoreCase("LineItemCells")){
		    vcy.setStatsCellBalanceItems(noItems);
		}
		if(type.equalsIgnoreCase("LineItemKeys")){
		    vcy.setStatsCellBalaneceItemsKeys(noItems);
		}
		if(type.equalsIgnoreCase("Journals")){
		    vcy.setStatsJEs(noItems);
		}
		if(type.equalsIgnoreCase("JournalLines")){
		    vcy.setStatsJELines(noItems);
		}
	    }
	}
    }


    /**
     * Returns true only when the header query gives at least one row. A null result or zero result
     * sets count as not existing.
     */
    public static boolean isVersionExisting(Application application, DBConnection connection, Version version) throws Exception{
	DBStatement stmt = connection.createStatement(0, "VERSION_GETHEADER");
	stmt.addParameter(version.getVersionId());
	DBResults results = stmt.execute();
	if(results != null && results.getNoResultSets() > 0){
	    if(results.getResultSet(0).hasMoreRows()){
		return true;
	    }else{
		return false;
	    }
	}else{
	    return false;
	}
    }


    /**
     * The statement takes the version id twice. The result is true only when the first column of
     * the first row is above zero; no result set, no row or a count of zero all give false.
     */
    private static boolean isData(Application application, DBConnection connection, Version version) throws Exception{
	DBStatement stmt  = connection.createStatement(0, "VERSION_ISDATA");
	stmt.addParameter(version.getVersionId());
	stmt.addParameter(version.getVersionId());
	DBResults results = stmt.execute();
	if(results != null && results.getNoResultSets() > 0){
	    if(results.getResultSet(0).hasMoreRows()){
		DBRow row = results.getResultSet(0).getNextRow();
		if(row.getField(0).getIData() > 0){
		    return true;
		}else{
		    return false;
		}
	    }else{
		return false;
	    }
	}else{
	    return false;
	}
    }

    /**
     * A version holding data counts as critical at once, without reading dependencies. Otherwise
     * the method returns true on the first dependency that is critical with direction 1, and false
     * when none is.
     */
    private static boolean isCriticalDependencies(Application application, DBConnection connection, Version version) throws Exception{
	if(isData(application, connection, version)){
	    return true;
	}


	DBStatement stmt  = connection.createStatement(0, "DEPENDENCIES_GET");
	stmt.addParameter(version.getObjectType());
	stmt.addParameter(version.getVersionId());
	DBResults results = stmt.execute();
	while(results != null && results.getNoResultSets() >=0 && results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Dependency dep = new Dependency(row.getField(2).getIData(), 
	    				    row.getField(3).getSData(), 
	    				    row.getField(4).getSData(), 
	    				    row.getField(5).getBoolData());
	    if(dep.isCritical() && dep.getDependencyDirection() == 1){
		return true;	    
	    }
	}


	return false;
    }


    /************   Set  ****************/

    public static void deleteVersion(Application application, DBConnection connection,Version version, boolean fullDelete) throws Exception {

	// A full delete is refused silently, with no message and no exception, when the version holds
	// data or has a critical dependency. A partial delete skips this test.
	if(fullDelete){
	    if(isCriticalDependencies(application, connection, version)){
		return;
	    }
	}

	// The partial delete, which updateVersion uses before it inserts the header again, runs only
	// this statement.
	DBStatement stmt = connection.createStatement(0, "VERSION_DELETE");
	stmt.addParameter(version.getVersionId());
	stmt.execute();

	// View relationship rows are removed only when fullDelete is true.
	if(fullDelete){
	    stmt = connection.createStatement(0, "VIEW_DELETE_VERSION_RELS_BY_VR");
	    stmt.addParameter(version.getVersionId());
	    stmt.execute();
	}
    }


    /**
     * Validation is done by the version itself. The result is whatever edit returns, and any text
     * it produces goes into messages.
     */
    public static boolean editVersion(Application application, DBConnection connection, Version version, StringBuffer messages) throws Exception{
	return version.edit(messages);
    }

    /**
     * Saves by delete and insert. isExisting must be read before the partial delete, because once
     * the header is gone every version would look new. With security true, all user and role
     * security for the version is replaced from the object. With security false, a new version
     * gets one row for the saving user, and an existing version keeps its security rows.
     */
    public static void updateVersion(Application application, DBConnection connection, Version version, User user, boolean security) throws Exception{
	DBStatement stmt = null;

	boolean isExisting = isVersionExisting(application, connection, version);

	deleteVersion(application, connection, version, false);

	if(security){
	    application.getCoreDataSource().deleteObjectSecurity(application, connection, version);
	}

	// The updater is always the saving user and the timestamp is the server's time now, whatever
	// values the version object holds.
	stmt = connection.createStatement(0, "VERSION_INSERT_HEADER");
	stmt.addParameter(version.getVersionId());
	stmt.addParameter(version.getComment());
	stmt.addParameter(version.isCurrent());
	stmt.addParameter(version.getFolderId());
	stmt.addParameter(user.getUserName());
	stmt.addParameter(new Date());

	stmt.execute();

	for(ClassOutline co : version.getClassRelationships()){
	    stmt = connection.createStatement(0, "CLASS_INSERT_VERSION_REL");
	    stmt.addParameter(co.getClassId());
	    stmt.addParameter(version.getVersionId());
	    stmt.execute();
	}
	// A view is saved only when its class is also among the version's class relationships; any
	// other view is dropped on save.
	for(View view : version.getViewRelationships()){
	    if(!version.getClassRelationships().contains(view.getClassOutline())){
		continue;
	    }
	    stmt = connection.createStatement(0, "VIEW_INSERT_VERSION_REL");
	    stmt.addParameter(view.getClassOutline().getClassId());
	    stmt.addParameter(view.getViewId());
	    stmt.addParameter(version.getVersionId());
	    stmt.execute();
	}
	// Each class-year is written with its four flags, followed only by the function and column
	// locks whose locked flag is set. Unlocked entries are never written, so clearing the flag
	// removes the lock on the next save.
	for(VersionClassYear vcy : version.getVersionClassYears()){
	    stmt = connection.createStatement(0, "VERSION_INSERT_VCY");
	    stmt.addParameter(version.getVersionId());
	    stmt.addParameter(vcy.getClassOutline().getClassId());
	    stmt.addParameter(vcy.getYear().getYear());
	    stmt.addParameter(vcy.isAllowBalancesUpdate());
	    stmt.addParameter(vcy.isAllowLinesUpdate());
	    stmt.addParameter(vcy.isAllowJEUpdate());
	    stmt.addParameter(vcy.isTrackDataChanges());
	    stmt.execute();
	    for(VersionClassYearFunctionLock fl : vcy.getFunctionLocks()){
		if(!fl.isLocked()){
		    continue;
		}
		stmt = connection.createStatement(0, "VERSION_INSERT_VCY_FUN_LOCKS");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(vcy.getClassOutline().getClassId());
		stmt.addParameter(vcy.getYear().getYear());
		stmt.addParameter(fl.getFunctionToLock());
		stmt.execute();
	    }
	    for(VersionClassYearColumnLock cl : vcy.getColumnLocks()){
		if(!cl.isLocked()){
		    continue;
		}
		stmt = connection.createStatement(0, "VERSION_INSERT_VCY_COL_LOCKS");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(vcy.getClassOutline().getClassId());
		stmt.addParameter(vcy.getYear().getYear());
		// A column lock is stored by the column's physical number, the key the loaders use to look
		// it up.
		stmt.addParameter(cl.getClassColumnToLock().getPhysicalColNo());
		stmt.execute();
	    }
	}



	    if(security){
		
	    // Each security row binds the user or role id, the object type and object id, ten context
	    // levels for indexes 0 to 9, and then the id again as the last parameter.
	    for(ObjectSecurity os : version.getUserSecurity()){
		stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
		stmt.addParameter(os.getUserOrRoleId().getId());
		stmt.addParameter(os.getSecurable().getObjectType());
		stmt.addParameter(os.getSecurable().getObjectId());

		for(int i = 0; i <= 9; i++){
		    stmt.addParameter(os.getContextSecLevel(i));
		}
		stmt.addParameter(os.getUserOrRoleId().getId());
		stmt.execute();
	    }
	    for(ObjectSecurity os : version.getRoleSecurity()){
		stmt = connection.createStatement(0, "SECURITY_ROLE_OBJECT_INSERT");
		stmt.addParameter(os.getUserOrRoleId().getId());
		stmt.addParameter(os.getSecurable().getObjectType());
		stmt.addParameter(os.getSecurable().getObjectId());
		
		for(int i = 0; i <= 9; i++){
		    stmt.addParameter(os.getContextSecLevel(i));
		}
		stmt.addParameter(os.getUserOrRoleId().getId());
		stmt.execute();
	    }
	}else{
	    // For a new version saved without security, any old row for the saving user is removed
	    // first. The user then gets level 6 in context 0 and level 7 in contexts 1 to 9.
	    if(!isExisting){
		//set security for this version for the user
		application.getCoreDataSource().deleteObjectSecurityUser(application, connection, version, user);
		
		stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
		stmt.addParameter(user.getId());
		stmt.addParameter(version.getObjectType());
		stmt.addParameter(version.getObjectId());
		for(int i = 0; i <= 9; i++){
		    stmt.addParameter((i == 0 ? 6 : 7));
		}
		stmt.addParameter(user.getId());
		stmt.execute();

	    }
	}



    }

    /**
     * Changes only the folder id; the header, relationships and security are left as they are.
     */
    public static void updateVersionFolder(Application application, DBConnection connection,Version version, User user) throws Exception{
	DBStatement stmt = connection.createStatement(0, "VERSION_UPDATE_FOLDER_ID");
	stmt.addParameter(version.getFolderId());
	stmt.addParameter(version.getVersionId());
	stmt.execute();
    }

    /**
     * Lists versions with comment, current flag, the caller's access and class relationships.
     * securityContext 99 turns filtering off; any other value keeps versions whose level in that
     * context is at least 2. Class relationships are still queried for versions the filter drops.
     * A non-empty result always has exactly one version flagged current.
     */
    public static Vector<Version> getVersionList(Application application, DBConnection connection,User user, boolean userCurrent, int securityContext) throws Exception{		
	Vector<Version> versions = new Vector<Version>();
	DBStatement stmt = connection.createStatement(0, "VERSION_GETALL");
	DBResults results = stmt.execute();
	while(results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(0).getSData());
	    version.setComment(row.getField(1).getSData());
	    version.setCurrent(row.getField(2).getBoolData());
	    ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, version);
	    version.setSecurityAccess(os);
	    if(securityContext == 99){
		versions.addElement(version);
	    }else{
		if(os.getContextSecLevel(securityContext) >= 2){
		    versions.addElement(version);
		}
	    }
	    DBStatement stmt1 = connection.createStatement(0, "VERSION_GET_CLASS_RELS");
	    stmt1.addParameter(version.getVersionId());
	    DBResults results1 = stmt1.execute();
	    while(results1 != null && results1.getNoResultSets() >=0 && results1.getResultSet(0).hasMoreRows()){
		DBRow row1 = results1.getResultSet(0).getNextRow();
		ClassOutline co = new ClassOutline(row1.getField(0).getSData());
		version.getClassRelationships().addElement(co);
	    }
	}

	//flag the user's current version
	if(userCurrent){
	    // The user's own current version overrides the stored flags only when that version passed
	    // the filter. Otherwise the stored flags stay as read.
	    Version userCurrentVersion = getUserCurrentVersion(application, connection, user);
	    if(userCurrentVersion != null && versions.contains(userCurrentVersion)){
		for(Version version : versions){
		    if(version.equals(userCurrentVersion)){
			version.setCurrent(true);
		    }else{
			version.setCurrent(false);
		    }
		}
	    }
	}
	//make sure only one version is flagged as current
	boolean isCurrent = false;
	// Only the first current flag in query order is kept; later ones are cleared. Example: flags
	// false, true, true become false, true, false.
	for(Version version : versions){
	    if(version.isCurrent() && isCurrent){
		version.setCurrent(false);
	    }else{
		if(version.isCurrent()){
		    isCurrent = true;
		}
	    }
	}

	// When no version is current, the first one in query order is flagged. This happens before
	// sorting, so it may not come first in the returned list.
	if(!isCurrent && versions.size() > 0){
	    versions.elementAt(0).setCurrent(true);
	}

	 Collections.sort(versions);
	return versions;
    }

    /**
     * Returns the version id from column 1 of the first row as a bare Version, or null when the
     * user has no row.
     */
    public static Version getUserCurrentVersion(Application application,DBConnection connection, User user) throws Exception{
	DBStatement stmt = connection.createStatement(0, "VERSION_GET_USER_CURRENT");
	stmt.addParameter(user.getUserName());
	DBResults results = stmt.execute();
	if(results.getResultSet(0).hasMoreRows()){
	    DBRow row = results.getResultSet(0).getNextRow();
	    Version version = new Version(row.getField(1).getSData());
	    return version;
	}
	return null;
    }

    /**
     * Deletes the data of one class-year, or of every class-year holding data, as a process that
     * cannot be cancelled. Checks run in this order: version security, class security, the delete
     * function lock, element item security, then live cell locks. The first failure completes the
     * record as Failed and returns. Each class-year is deleted in its own transaction, so a
     * failure part way through leaves the earlier class-years deleted.
     */
    public static void deleteVersionData(Application application, DBConnection connection, Session session, Locale locale , VersionClassYearDelete vcyDelete) throws Exception{
	//always commit
	connection.setAutoCommit(true);

	CoreDatasource ds = application.getCoreDataSource();

	Translator translator = new Translator(application, locale);
	Version version = vcyDelete.getVersionClassYear().getVersion();

	// The record is created with cancelling switched off, and pushed to the process monitor before
	// any check runs.
	ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, new VersionDeleteMonitorable(version), translator, "Delete started...");
	processRecord.setCanCancel(false);
	application.getProcessMonitor().updateProcessRecord(processRecord, true);

	//set version stats
	version = getVersion(application, connection, session.getUser(), version);
	// The version is reloaded and its stats fetched, so the choices below use database counts.
	// Because getVersion returns a new object, the version passed in with the request is no longer
	// used after this.
	getVersionStats(application, connection, session.getUser(), version);

	List<VersionClassYear> vcys = new ArrayList<VersionClassYear>();
	List<ClassOutline> classes = new ArrayList<ClassOutline>();
	// With all class-years requested, only those with balance keys or journals are taken, and each
	// distinct class is added once. Example: class-years with (keys 0, journals 0) and (keys 3,
	// journals 0) yield only the second.
	if(vcyDelete.isAllClassYears()){
	    for(VersionClassYear vcy : version.getVersionClassYears()){
		if(vcy.getStatsCellBalanceKeys() == 0 && vcy.getStatsJEs() == 0){
		    continue;
		}
		if(!vcys.contains(vcy)){
		    vcys.add(vcy);
		}
		if(!classes.contains(vcy.getClassOutline())){
		    classes.add(vcy.getClassOutline());
		}
	    }
	}else{
	    // The reloaded version's class-year carries the stats that the lock check below reads.
	    int i = version.getVersionClassYears().indexOf(vcyDelete.getVersionClassYear());
	    vcys.add(i >= 0 ? version.getVersionClassYears().elementAt(i) : vcyDelete.getVersionClassYear());
	    // A single requested class-year is taken even when it holds no data; the stats test in the
	    // lock loop below then skips it.
	    classes.add(vcyDelete.getVersionClassYear().getClassOutline());
	}

	//security checks (version TOTAL, class TOTAL, version-class-year no locks)
	ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), version);
	// Context 2 of the version's security must reach level 7, which the message calls Unlimited.
	if(os.getContextSecLevel(2) < 7){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("User must have Unlimited security on version (DATA) to delete"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	// Every class in the list must reach level 7 in context 4 of its own security; the first class
	// that falls short ends the process.
	for(ClassOutline co : classes){
	    ObjectSecurity osc = ds.getObjectSecurityForUser(application, connection, session.getUser(), co);
	    if(osc.getContextSecLevel(4) < 7){
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("User must have Unlimited security (DATA) on classes within version to delete"), true);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
		return;
	    }
	}
	for(VersionClassYear vcy : vcys){
	    // Function lock 5 (delete) is checked only where balance keys or journals exist; a
	    // version-class-year with neither skips the lock check.
	    if(vcy.getStatsCellBalanceKeys() == 0 && vcy.getStatsJEs() == 0){
		continue;
	    }
	    if(version.isFunctionLocked(5, vcy.getClassOutline(), vcy.getYear())){
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Version-class-year(s) locked against deletes"), true);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
		return;
	    }
	}

	// Rejects from every class-year are merged into one map keyed by element item, so an item
	// rejected in two class-years appears once, with the text from the later one. Items below
	// level 7 in context 4 are rejected.
	TreeMap<ElementItem, String> rejects = new TreeMap<ElementItem, String>();
	for(VersionClassYear vcy : vcys){	    
	    //get unlimited data items and run a security check
	    List<ElementItem> vcyElementItems = OperationsUtilities.getElementItemSecurity(application, connection, session.getUser(), vcy);
	    TreeMap<ElementItem, String> vcyRejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(vcyElementItems, 4, 7, translator);
	    for(ElementItem item : vcyRejects.keySet()){
		rejects.put(item, vcyRejects.get(item));
	    }
	}
	if(rejects.size() > 0){
	    OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Must have UNLIMITED security access to all elements used in deleted version data"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	//make sure there are no locks

	List<Pair<VersionClassYear, User>> locks = new ArrayList<Pair<VersionClassYear, User>>();
	// Scans every lock held by the lock manager and counts only cell-key locks. Each cell key maps
	// to its class-year, and each distinct pair of class-year and lock owner is reported once, so
	// many locked cells held by one user in one class-year make a single report line.
	for(Lock lock : application.getLockManager().getLocks().values()){
	    Lockable lockable = lock.getLockedObject();
	    if(!(lockable instanceof CellKey)){
		continue;
	    }
	    CellKey key = (CellKey)lockable;
	    VersionClassYear vcy = new VersionClassYear(key.getVersion(), key.getClassOutline(), key.getYear());
	    if(!vcys.contains(vcy)){
		continue;
	    }
	    Pair lockp = new Pair(vcy, lock.getSession().getUser());
	    if(locks.contains(lockp)){
		continue;
	    }
	    locks.add(lockp);
	}
	
	if(locks.size() > 0){
	    for(int r=0; r<locks.size(); r++){
		// Each report line has two entries: the class-year text and the text of the user who holds
		// the lock.
		String[] rec = new String[2];
		rec[0] = locks.get(r).getFirstEntry().toString();
		rec[1] = locks.get(r).getSecondEntry().toString();
		processRecord.getReport().addRecord(rec);
	    }
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Data to be deleted is locked"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}


	// Each class-year commits its cell data and journal deletes together. Auto-commit is switched
	// back on after both commit and rollback, so the connection is left in auto-commit mode.
	for(VersionClassYear vcy : vcys){

	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Deleting") + " " + vcy + "...", false);

	    try {
		connection.setAutoCommit(false);

		DBStatement stmt = connection.createStatement(0, "VERSION_DELETE_DATA");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(vcy.getClassOutline().getClassId());
		stmt.addParameter(vcy.getYear().getYear());
		stmt.execute();

		stmt = connection.createStatement(0, "VERSION_DELETE_JOURNALS");
		stmt.addParameter(version.getVersionId());
		stmt.addParameter(vcy.getClassOutline().getClassId());
		stmt.addParameter(vcy.getYear().getYear());
		stmt.execute();
		
		connection.commit();
		connection.setAutoCommit(true);
		
	    }catch(Exception ex){
		// Only the current class-year rolls back. Class-years committed earlier stay deleted, the
		// exception is logged, and the record ends as Failed.
		connection.rollback();
		connection.setAutoCommit(true);
		application.log(ex);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
		return;
	    }

	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Deleted") + " " + vcy, true);

	}

	// Whether data remains is read after all deletes, so it also covers class-years outside this
	// request. Stats are marked not loaded so they are fetched again the next time they are
	// needed.
	vcyDelete.setDataRemainingAfterDelete(isData(application, connection, version));
	version.setIsData(vcyDelete.isDataRemainingAfterDelete());
	version.setStatsLoaded(false);

	ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");

    }


    /**
     * Copies one source class-year's data into a target version and year as a process that can be
     * cancelled. The class always comes from the source; the target supplies only the version and
     * year. Checks run in order, and a cancel is checked between steps: source equal to target,
     * the target copy lock, version and class security, target items when clearing, source items,
     * then target locks.
     */
    public static void copyVersionData(Application application, DBConnection connection, Session session, Locale locale , VersionClassYearCopy vcyCopy) throws Exception{
	//always commit
	connection.setAutoCommit(true);


	CoreDatasource ds = application.getCoreDataSource();

	Translator translator = new Translator(application, locale);
	User user = session.getUser();
	ClassOutline classOutline = vcyCopy.getSource().getClassOutline();
	Version targetVersion = vcyCopy.getTarget().getVersion();
	Year targetYear = vcyCopy.getTarget().getYear();

	ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, new VersionCopyMonitorable(targetVersion), translator, "Copy started...");


	StringBuffer sb = new StringBuffer();
	// Two message lines name the source and the target, using the <nc> and <nl> markers as
	// separators in the record text.
	sb.append(translator.getLocalName("Data From")).append("<nc>").append(vcyCopy.getSource().toString()).append("<nl>");
	sb.append(translator.getLocalName("Data To")).append("<nc>").append(vcyCopy.getTarget().toString());
	ProcessMonitorUtilities.addMessagesToProcessRecord(sb, processRecord);
	//set canCancel
	processRecord.setCanCancel(true);
	application.getProcessMonitor().updateProcessRecord(processRecord, true);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Preliminary checks..."), false);



	if(vcyCopy.isSourceEqualTarget()){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Source and target cannot be the same"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    return;
	}

	//check targetVersion is not locked for copy functionality
	targetVersion = getVersion(application, connection, session.getUser(), targetVersion);
	// The reloaded target is checked for function lock 4 on the source class at the target year;
	// the message reports this as a lock against copies.
	if(targetVersion.isFunctionLocked(4, classOutline, targetYear)){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Target version-class-year locked against copies"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    return;
	}

	//target version security check
	int access = vcyCopy.isClearExisting() ? 7 : 5;
	// The required level is 7 when existing target data is cleared and 5 otherwise; the messages
	// call these Unlimited and Add. Example: with clearExisting false, level 5 is enough in
	// version context 2 and in class context 4.
	ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), targetVersion);
	if(os.getContextSecLevel(2) < access){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("User must have " + (access == 7 ? "Unlimited" : "Add") + "security on target version (DATA) to copy"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	//target class security check
	ObjectSecurity osc = ds.getObjectSecurityForUser(application, connection, session.getUser(), classOutline);
	if(osc.getContextSecLevel(4) < access){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("User must have " + (access == 7 ? "Unlimited" : "Add") + "security on target class (DATA) to copy"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    return;
	}

	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Preliminary checks"), true);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Checking item security..."), false);

	//get unlimited data items and run a security check
	if(vcyCopy.isClearExisting()){
	    // Only a copy that clears existing data checks the target's element items, and it requires
	    // level 7 in context 4 for every one of them.
	    List<ElementItem> vcyElementItems = OperationsUtilities.getElementItemSecurity(application, connection, session.getUser(), vcyCopy.getTarget());
	    TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(vcyElementItems, 4, 7, translator);
	    if(rejects.size() > 0){
		OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Must have UNLIMITED security access to all elements in target"), true);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
		return;
	    }
	}

	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    return;
	}
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Checking item security"), true);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving source keys..."), false);

	//get keys from source
	CellData cellData = OperationsUtilities.getLimitedCellData(application, connection, session, vcyCopy.getSource(), vcyCopy.getTreeNodeSelection(), vcyCopy.getLimitRanges(), true);
	//check security on the list of keys
	TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(cellData.getElementItemsList(), 4, 5, translator);
	// Source keys are read within the tree selection and limit ranges. Every element item among
	// them must reach level 5 in context 4, the level the message calls ADD.
	if(rejects.size() > 0){
	    OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Must have ADD security access to all elements in source"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}

	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    return;
	}
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving source keys"), true);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Checking locks..."), false);

	// The lock test receives the clear flag, the target and the source cell data, and any locked
	// target key stops the copy.
	if(OperationsUtilities.isTargetDataLocked(application, vcyCopy.isClearExisting(), vcyCopy.getTarget(), cellData)){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Target has locked keys"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}


	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    return;
	}
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Checking locks"), true);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Inserting into staging table..."), false);

	//insert keys to the staging table for update
	int runId = (int)(Math.random() * 100000d);
	// runId is a random number below 100000 that tags this run's staging rows. Keys are staged
	// only for a limited copy, and the copy statement receives the negation of isDataLimited as
	// its next flag.
	if(vcyCopy.isDataLimited()){
	    if(!OperationsUtilities.insertKeysIntoStaging(application, connection, "Copy", runId, cellData, vcyCopy.getTarget())){
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Failed inserting keys - see log"), true);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
		return;
	    }
	}

	//check for cancel
	if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){
	    // From this point a cancel must also clear the staging rows written above, before
	    // returning.
	    OperationsUtilities.clearStagingTable(application, connection, "Copy", runId);
	    return;
	}

	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Inserting into staging table"), true);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Copying data..."), false);

	StringBuffer messages = new StringBuffer();
	// Monitoring is started before the copy statement, and the id it returns is the one stopped
	// after a successful copy.
	int monitorId = application.getProcessMonitor().startMonitoringProcessRecord(processRecord, 2l);
	if(!executeCopyProcedure(application, connection, user, vcyCopy, runId, messages, locale, processRecord)){
	    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Failed copying data - see log"), true);
	    ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
	    return;
	}
	application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
	
	ProcessMonitorUtilities.addMessagesToProcessRecord(messages, processRecord);
	ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Copying data"), true);

	//update has data flag
	vcyCopy.setDataInTargetAfterCopy(isData(application, connection, targetVersion));
	targetVersion.setIsData(vcyCopy.isDataInTargetAfterCopy());
	targetVersion.setStatsLoaded(false);
	
	ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");

    }


    /**
     * Runs the copy statement with fifteen inputs and two string outputs, at positions 16 and 17:
     * a status and the messages. Staging rows are cleared both after the statement and after an
     * exception. Returns true only when the trimmed status equals "Y", ignoring case. No target
     * class is passed, because the copy keeps the source's class.
     */
    private static boolean executeCopyProcedure(Application application, DBConnection connection, User user, VersionClassYearCopy vcyCopy, int runId, StringBuffer messages,  Locale locale, ProcessRecord processRecord) throws Exception{

	DBStatement stmt = null;

	try{
	    stmt = connection.createStatement(0, "VERSION_COPY_DATA");
	    stmt.addParameter("Copy");
	    stmt.addParameter(runId);
	    stmt.addParameter(vcyCopy.getSource().getVersion().getVersionId());
	    stmt.addParameter(vcyCopy.getSource().getClassOutline().getClassId());
	    stmt.addParameter(vcyCopy.getSource().getYear().getYear());
	    stmt.addParameter(vcyCopy.getTarget().getVersion().getVersionId());
	    stmt.addParameter(vcyCopy.getTarget().getYear().getYear());
	    stmt.addParameter(!vcyCopy.isDataLimited());
	    stmt.addParameter(vcyCopy.isCopyLineItems());
	    stmt.addParameter(vcyCopy.isClearExisting());
	    stmt.addParameter(vcyCopy.getApplyPercent());
	    stmt.addParameter(processRecord.getUniqueId());
	    stmt.addParameter(user.getUserName());
	    //notes only applied if whole version-class-year is to be copied
	    stmt.addParameter(vcyCopy.isCopyNotes() && !vcyCopy.isDataLimited() && vcyCopy.isClearExisting()); //copy notes
	    stmt.addParameter(vcyCopy.isCopyTxns()); //copy txns
	    // Each output slot first gets a single-space input placeholder and is then registered as a
	    // string output, giving 17 parameters in total.
	    for(int p=16; p<=17; p++){
		stmt.addParameter(" ");
		stmt.registerOutParameterString(p);
	    }
	    stmt.execute();

	    String isOk = stmt.getOutputParameterString(16);
	    String dmessages = stmt.getOutputParameterString(17);

	    // Messages from the statement are kept even when the status is not "Y", so copyVersionData
	    // can still add them to the record.
	    if(dmessages != null){
		messages.append(dmessages);
	    }

	    //clear the staging table
	    OperationsUtilities.clearStagingTable(application, connection, "Copy", runId);
	    if(isOk.trim().equalsIgnoreCase("Y")){
		return true;
	    }else{
		return false;
	    }

	}catch(Exception ex){
	    // An exception rolls back, clears the staging rows and logs the error, then returns false
	    // instead of rethrowing, so copyVersionData reports the failure in the record.
	    connection.rollback();
	    //clear the staging table
	    OperationsUtilities.clearStagingTable(application, connection, "Copy", runId);
	    application.log(ex);
	    return false;
	}
    }


}
