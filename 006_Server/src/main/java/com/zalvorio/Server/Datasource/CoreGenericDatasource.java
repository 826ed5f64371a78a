/*
 * Implements the CoreDatasource contract as a dispatcher: each public method passes its work to a
 * static method in one of the component classes, grouped by area. The areas are system
 * administration, security, sessions, locale messages, job scheduling, process monitoring,
 * messaging, model elements, trees, years and periods, classes, versions, navigator trees, class
 * views, operating data, add-ins, workflow, journals, reporting, imports, exports and the batch
 * operations. The class declares no fields, so nothing carries over between calls; the Application
 * and, in most methods, the caller's DBConnection are the only context. Checked exceptions from
 * the helpers reach the caller unchanged, except in the two process-record write methods, which
 * catch and log them. Cancelling a report, import, export or batch operation always goes through
 * the same process-monitor routine.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.ReforecastSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearDelete;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalsSet;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportScheduleOverrides;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRoleSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.Interfaces.ViewReportSelection;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.AddInMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Classes.ModelClassMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Classes.ModelClassViewMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Elements.ModelElementItemsMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Elements.ModelElementMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ModelExportMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ModelImportMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.JobSchedulerMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.LocaleMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.MessengerMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ModelVersionMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ModelYearPeriodMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.NavigatorTreeMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operating.OperatingMethodsJournals;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operating.OperatingMethodsRetrieve;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operating.OperatingMethodsUpdate;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.AddInRoutineMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.AllocationMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.CalculationMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.ReforecastMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportingMethodsDesigner;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportingMethodsExtract;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.SecurityMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.SessionMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.SystemAdminMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Trees.ModelTreeMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Trees.ModelTreeNodesMethods;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.WorkflowMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Methods are laid out in blocks that mirror the component class each block calls, so a new
 * CoreDatasource operation belongs beside its area's block as one more forwarding method, with the
 * logic kept in the component class.
 */
public class CoreGenericDatasource implements CoreDatasource
{

	/**
	 * Returns the Vector exactly as SystemAdminMethods builds it from the connection; nothing is
	 * filtered, sorted or wrapped at this level.
	 */
	public Vector<DBExecutableObject> getExecutableObjects (Application app, DBConnection dbCon) throws Exception
	{
		return SystemAdminMethods.getExecutableObjects(app, dbCon);
	}
	
	/**
	 * Follows the same pattern as the executable-object list but is typed as a List of
	 * SystemUpdate; a failing query reaches the caller as the helper's exception.
	 */
	public List<SystemUpdate> getUpdates (Application app, DBConnection dbCon) throws Exception
	{
		return SystemAdminMethods.getUpdates (app, dbCon);
	}

	/**
	 * The boolean comes unmodified from the helper given dbVersion; no fallback value is supplied
	 * here, so if the helper throws, the caller gets the exception rather than false.
	 */
	public boolean validateVersion (Application app, DBConnection dbCon, String dbVersion) throws Exception
	{
		return SystemAdminMethods.validateVersion (app, dbCon, dbVersion);
	}
	
	/**
	 * Writes one DBExecutableObject through the caller's connection; this method opens, commits
	 * and closes nothing itself.
	 */
	public void updateExecutableObjects (Application app, DBConnection dbCon, DBExecutableObject dbEO) throws Exception 
	{
		SystemAdminMethods.updateExecutableObjects (app, dbCon, dbEO);
	}
	
	/**
	 * Counterpart to updateExecutableObjects with the same argument shape; nothing at this level
	 * checks beforehand that the object is present.
	 */
	public void deleteExecutableObjects (Application app, DBConnection dbCon, DBExecutableObject dbEO) throws Exception 
	{
		SystemAdminMethods.deleteExecutableObjects (app, dbCon, dbEO);
	}
	
	/**
	 * Stores one AppModule through the system-admin helper; getAvailableApps below reads the same
	 * type back as a Vector.
	 */
	public void updateAvailableApp (Application app, DBConnection dbCon, AppModule availApp) throws Exception
	{
		SystemAdminMethods.updateAvailableApp (app, dbCon, availApp);
	}
	
	/**
	 * The returned Vector is the helper's own result, so any change a caller makes to it is not
	 * written back unless passed to updateAvailableApp.
	 */
	public Vector<AppModule> getAvailableApps (Application app, DBConnection dbCon) throws Exception
	{
		return SystemAdminMethods.getAvailableApps (app, dbCon);
	}
	
	/**
	 * The isNewUser flag is forwarded as given; nothing here checks that it matches whether the
	 * user already exists, so the caller must set it correctly.
	 */
	public void updateUser (Application app, DBConnection dbCon, User user, boolean isNewUser) throws Exception
	{ 
		SystemAdminMethods.updateUser (app, dbCon, user, isNewUser);
	}
	
	/**
	 * User writes go through SystemAdminMethods while user reads (getUsers, getUser, validateUser)
	 * go through SecurityMethods, so a change to user storage may touch both classes.
	 */
	public void deleteUser (Application app, DBConnection dbCon, User user) throws Exception
	{
		SystemAdminMethods.deleteUser (app, dbCon, user);
	}
	
	/**
	 * Argument order matters: sourceUser goes first and destUser second, exactly as the helper
	 * receives them; swapping them copies security in the opposite direction.
	 */
	public void duplicateUserSecurity (Application app, DBConnection dbCon, User sourceUser, User destUser) throws Exception  
	{
		SystemAdminMethods.duplicateUserSecurity (app, dbCon, sourceUser, destUser);
	}
	
	/**
	 * Reads users via SecurityMethods; getPasswords is forwarded untouched, so whether passwords
	 * come back depends only on the caller's flag and the helper.
	 */
	public Vector<User> getUsers (Application app, DBConnection dbCon, boolean getPasswords) throws Exception
	{
		return SecurityMethods.getUsers (app, dbCon, getPasswords);
	}
		
	/**
	 * Unlike every other method in this class, it declares no checked exception, so callers need
	 * no try block; the permitted area array and the session go to the helper unchanged.
	 */
	public User validateUser (Application app, DBConnection dbCon, String logID, String pw, int[] permittedAppAreas, Session session)
	{
		return SecurityMethods.validateUser (app, dbCon, logID, pw, permittedAppAreas, session);
	}
	
	/**
	 * Takes a User as the lookup argument and returns whatever User the helper produces from it.
	 */
	public User getUser (Application app, DBConnection dbCon, User user) throws Exception
	{
		return SecurityMethods.getUser (app, dbCon, user);
	}
	
	/**
	 * Removes security for a Secureable object; unlike deleteObjectSecurityUser, it takes no User,
	 * so no single user is named in the call.
	 */
	public void deleteObjectSecurity (Application app, DBConnection dbCon, Secureable sec) throws Exception
	{
		SecurityMethods.deleteObjectSecurity (app, dbCon, sec);
	}
	
	/**
	 * First of two overloads with this name; this one reads through dbCon, while the later
	 * overload receives preloaded user and role lists and no connection at all.
	 */
	public ObjectSecurity getObjectSecurityForUser (Application app, DBConnection dbCon, User user, Secureable sec) throws Exception
	{
		return SecurityMethods.getObjectSecurityForUser (app, dbCon, user, sec);
	}
	
	/**
	 * Argument order here is Secureable then User, the reverse of getObjectSecurityForUser above;
	 * the helper receives them in that same order.
	 */
	public void deleteObjectSecurityUser (Application app, DBConnection dbCon, Secureable sec, User user) throws Exception
	{
		SecurityMethods.deleteObjectSecurityUser (app, dbCon, sec, user);
	}
	
	/**
	 * Paired with getObjectSecurityForAllRoles: both take identical arguments and return a Vector
	 * of ObjectSecurity, differing only in the helper method called.
	 */
	public Vector<ObjectSecurity> getObjectSecurityForAllUsers (Application app, DBConnection dbCon, Secureable sec) throws Exception
	{
		return SecurityMethods.getObjectSecurityForAllUsers (app, dbCon, sec);
	}
	
	/**
	 * Role-side twin of getObjectSecurityForAllUsers; the Secureable passed in is the only
	 * selector of which object's security is read.
	 */
	public Vector<ObjectSecurity> getObjectSecurityForAllRoles (Application app, DBConnection dbCon, Secureable sec) throws Exception
	{
		return SecurityMethods.getObjectSecurityForAllRoles (app, dbCon, sec);
	}

	/**
	 * Returns the Role Vector read by the security helper; updateRoles below is the matching write
	 * path.
	 */
	public Vector<Role> getRoles (Application app, DBConnection dbCon) throws Exception
	{
		return SecurityMethods.getRoles (app, dbCon);
	}

	/**
	 * Two Vectors travel in one call, roles to write and deleteRoles, so the helper receives both
	 * sets together rather than through separate calls.
	 */
	public void updateRoles (Application app, DBConnection dbCon, Vector<Role> roles, Vector<Role> deleteRoles) throws Exception
	{
		SecurityMethods.updateRoles (app, dbCon, roles, deleteRoles);
	}

	/**
	 * Two overloads share this name but return different types: without a User it yields UserRole
	 * links, with a User it yields Role objects for that user.
	 */
	public Vector<UserRole> getUserRoles (Application app, DBConnection dbCon) throws Exception
	{
		return SecurityMethods.getUserRoles (app, dbCon);
	}

	/**
	 * The User argument alone distinguishes this overload from the one above; Java selects it at
	 * compile time by that extra parameter.
	 */
	public Vector<Role> getUserRoles (Application app, DBConnection dbCon, User user) throws Exception
	{
		return SecurityMethods.getUserRoles (app, dbCon, user);
	}

	/**
	 * Returns the links wrapped in a UserRoleSet rather than the bare Vector that the first
	 * getUserRoles overload returns.
	 */
	public UserRoleSet getUserRoleSet (Application app, DBConnection dbCon) throws Exception
	{
		return SecurityMethods.getUserRoleSet (app, dbCon);
	}

	/**
	 * As with updateRoles, additions and deletions are forwarded together as newUserRoles and
	 * deleteUserRoles in a single helper call.
	 */
	public void updateUserRoles (Application app, DBConnection dbCon, Vector<UserRole> newUserRoles, Vector<UserRole> deleteUserRoles) throws Exception
	{			
		SecurityMethods.updateUserRoles (app, dbCon, newUserRoles, deleteUserRoles);
	}
	
	/**
	 * Returns the RoleObjectSet built by the helper; its user-side counterpart is getUserObjectSet
	 * below.
	 */
	public RoleObjectSet getRoleObjectSet (Application app, DBConnection dbCon) throws Exception
	{
		return SecurityMethods.getRoleObjectSet (app, dbCon);
	}
	
	/**
	 * User-side counterpart of getRoleObjectSet, with the same parameters and no extra filtering.
	 */
	public UserObjectSet getUserObjectSet (Application app, DBConnection dbCon) throws Exception
	{
		return SecurityMethods.getUserObjectSet (app, dbCon);
	}

	/**
	 * The changeRV and deleteRV lists and the userEntity flag are forwarded unchanged; the same
	 * three-argument shape recurs in updateUserOrRoleElementItems below.
	 */
	public void updateUserOrRoleObjects (Application app, DBConnection dbCon, Vector<ObjectSecurity> changeRV, Vector<ObjectSecurity> deleteRV, boolean userEntity) throws Exception
	{			
		SecurityMethods.updateUserOrRoleObjects (app, dbCon, changeRV, deleteRV, userEntity);
	}

	/**
	 * Takes a User, unlike getRoleObjectSet, so the element-item set returned is built with that
	 * user in hand.
	 */
	public RoleElementItemSet getRoleElementItemSet (Application app, DBConnection dbCon, User user) throws Exception
	{
		return SecurityMethods.getRoleElementItemSet (app, dbCon, user);
	}
		

	/**
	 * User-side counterpart of getRoleElementItemSet with the same parameters.
	 */
	public UserElementItemSet getUserElementItemSet (Application app, DBConnection dbCon, User user) throws Exception
	{
		return SecurityMethods.getUserElementItemSet (app, dbCon, user);
	}
	
	/**
	 * Mirrors updateUserOrRoleObjects argument for argument, but goes to the element-item helper
	 * method instead of the object one.
	 */
	public void updateUserOrRoleElementItems (Application app, DBConnection dbCon, Vector<ObjectSecurity> changeRV, Vector<ObjectSecurity> deleteRV, boolean userEntity) throws Exception
	{			
		SecurityMethods.updateUserOrRoleElementItems (app, dbCon, changeRV, deleteRV, userEntity);
	}

	/**
	 * Returns role defaults for the Secureable type given; the Vector is the helper's result,
	 * passed back as is.
	 */
	public Vector<ObjectSecurity> getRoleDefaultsByType (Application app, DBConnection con, Secureable typeFor) throws Exception
	{
		return SecurityMethods.getRoleDefaultsByType  (app, con, typeFor);
	}

	/**
	 * Three overloads of getUserElementItemSecurity and three of getUserRoleElementItemSecurity
	 * follow; Java picks by argument types, so passing an Element selects this pair, an
	 * ElementItem selects the next pair, and Version, ClassOutline, Year and ElementItem select
	 * the last pair.
	 */
	public  ArrayList<ObjectSecurity> getUserElementItemSecurity (Application app, DBConnection con, User user, Element element) throws Exception  
	{	
		return  SecurityMethods.getUserElementItemSecurity (app, con, user, element);
	}
	
	/**
	 * Role-side version of the Element overload above; the results arrive as an ArrayList rather
	 * than a Vector.
	 */
	public  ArrayList<ObjectSecurity> getUserRoleElementItemSecurity (Application app, DBConnection con, User user, Element element) throws Exception  
	{	
		return  SecurityMethods.getUserRoleElementItemSecurity (app, con, user, element);
	}

	/**
	 * ElementItem overload; the parameter is named typeFor but its declared type, not its name,
	 * decides which overload a call reaches.
	 */
	public  ArrayList<ObjectSecurity> getUserElementItemSecurity (Application app, DBConnection con, User user, ElementItem typeFor) throws Exception  
	{	
		return  SecurityMethods.getUserElementItemSecurity (app, con, user, typeFor);
	}

	/**
	 * Role-side ElementItem overload, matching the user-side one above argument for argument.
	 */
	public  ArrayList<ObjectSecurity> getUserRoleElementItemSecurity (Application app, DBConnection con, User user, ElementItem typeFor) throws Exception  
	{	
		return  SecurityMethods.getUserRoleElementItemSecurity (app, con, user, typeFor);
	}

	/**
	 * Widest overload, adding version, class outline and year to the element item; all seven
	 * arguments go to the helper in the same order.
	 */
	public  ArrayList<ObjectSecurity> getUserElementItemSecurity (Application app, DBConnection con, User user, Version ver, ClassOutline co, Year year, ElementItem elementItem) throws Exception  
	{	
		return  SecurityMethods.getUserElementItemSecurity (app, con, user, ver, co, year, elementItem);
	}

	/**
	 * Role-side seven-argument overload; callers building combined security typically pair it with
	 * the user-side one above.
	 */
	public  ArrayList<ObjectSecurity> getUserRoleElementItemSecurity (Application app, DBConnection con, User user, Version ver, ClassOutline co, Year year, ElementItem elementItem) throws Exception  
	{	
		return  SecurityMethods.getUserRoleElementItemSecurity (app, con, user, ver, co, year, elementItem);
	}

	/**
	 * Receives an already resolved element security plus user and role lists as arguments, so a
	 * caller looping over element items can fetch those lists once through the overloads above and
	 * pass them on each call.
	 */
	public ObjectSecurity getElementItemSecurityForUser (Application app, DBConnection con, User user, ElementItem elementItem, ObjectSecurity elementSecurityForUser, 
			  					ArrayList<ObjectSecurity> userElementItemSecurity, ArrayList<ObjectSecurity> useRoleElementItemSecurity) throws Exception
	{
		return SecurityMethods.getElementItemSecurityForUser (app, con, user, elementItem, elementSecurityForUser, userElementItemSecurity, useRoleElementItemSecurity);
	}
	
	/**
	 * Unlike getElementItemSecurityForUser, no precomputed lists are passed; everything the helper
	 * uses must come from the user, the item and the connection.
	 */
	public ObjectSecurity getCombinedUserElementItemSecurity (Application app, DBConnection dbCon, User user, ElementItem ei) throws Exception
	{
		return SecurityMethods.getCombinedUserElementItemSecurity (app, dbCon, user, ei);
	}

	/**
	 * Paired with getElementItemSecurityForAllRoles; both take one ElementItem and return a Vector
	 * of ObjectSecurity.
	 */
	public Vector<ObjectSecurity> getElementItemSecurityForAllUsers (Application app, DBConnection dbCon, ElementItem elementItem) throws Exception
	{
		return SecurityMethods.getElementItemSecurityForAllUsers  (app, dbCon, elementItem);
	}
	
	/**
	 * Role-side twin of the method above, differing only in the helper method called.
	 */
	public Vector<ObjectSecurity> getElementItemSecurityForAllRoles (Application app, DBConnection dbCon, ElementItem elementItem) throws Exception
	{		
		return SecurityMethods.getElementItemSecurityForAllRoles  (app, dbCon, elementItem);
	}

	/**
	 * Accepts any SecurityEntity implementation together with an Element, so one entry point
	 * covers every entity type that implements the interface.
	 */
	public Vector<ObjectSecurity> getElementItemSecurityByUserOrRole (Application app, DBConnection con, SecurityEntity se, Element element) throws Exception 
	{
		return SecurityMethods.getElementItemSecurityByUserOrRole (app, con, se, element);
	}

	/**
	 * The forUser flag is forwarded unchanged; the same flag appears on getElementItemSecurity
	 * below.
	 */
	public Vector<ObjectSecurity> getElementItemSecurityByElement (Application app, DBConnection con, Element element, boolean forUser) throws Exception
	{
		return SecurityMethods.getElementItemSecurityByElement  (app, con, element, forUser);
	}	

	/**
	 * Returns an ElementItem rather than ObjectSecurity values, so the security result comes back
	 * through the item the helper returns.
	 */
	public ElementItem getElementItemSecurity (Application app, DBConnection dbCon, ElementItem elemItem, boolean forUser) throws Exception
	{
		return SecurityMethods.getElementItemSecurity (app, dbCon, elemItem, forUser);
	}
		
	/**
	 * sourceRole is first and destRole second, as in duplicateUserSecurity; the extra User
	 * argument is passed through to the helper.
	 */
	public void duplicateRole (Application app, DBConnection dbCon, Role sourceRole, Role destRole, User user) throws Exception 
	{
		SecurityMethods.duplicateRole  (app, dbCon, sourceRole, destRole, user);
	}

	/**
	 * This overload receives no Application or DBConnection, so it cannot query through this
	 * class; the caller must already hold the userSecurity, roleSecurity and objectSecurity values
	 * it is given.
	 */
	public ObjectSecurity getObjectSecurityForUser (User user, Secureable typeFor, ArrayList<ObjectSecurity> userSecurity, ArrayList<ObjectSecurity> roleSecurity, ObjectSecurity objectSecurity) throws Exception
	{
		return SecurityMethods.getObjectSecurityForUser (user, typeFor, userSecurity, roleSecurity, objectSecurity);
	}

	/**
	 * Returns the user's own security for a whole object type; getUserRoleObjectTypeSecurity below
	 * gives the role side.
	 */
	public ArrayList<ObjectSecurity> getUserObjectTypeSecurity (Application app, DBConnection dbCon, User user, Secureable objectTypeFor) throws Exception
	{
		return SecurityMethods.getUserObjectTypeSecurity  (app, dbCon, user, objectTypeFor);
	}
	
	/**
	 * Role-side counterpart of getUserObjectTypeSecurity with identical parameters.
	 */
	public ArrayList<ObjectSecurity> getUserRoleObjectTypeSecurity (Application app, DBConnection dbCon, User user, Secureable objectTypeFor) throws Exception
	{
		return SecurityMethods.getUserRoleObjectTypeSecurity  (app, dbCon, user, objectTypeFor);
	}
		
	/**
	 * Returns a single ObjectSecurity rather than a list, completing the user, role and default
	 * trio for object types.
	 */
	public ObjectSecurity getUserDefaultObjectTypeSecurity (Application app, DBConnection dbCon, User user, Secureable objectTypeFor) throws Exception
	{
		return SecurityMethods.getUserDefaultObjectTypeSecurity   (app, dbCon, user, objectTypeFor);
	}

	/**
	 * The sessions Vector is a raw type, so nothing here checks its element types; the helper gets
	 * whatever the caller put in.
	 */
	public void logSessions (Application app, DBConnection dbCon, Vector sessions) throws Exception
	{
		SessionMethods.logSessions   (app, dbCon, sessions);
	}

	/**
	 * Reads back the session log that logSessions writes, as a typed Vector of Session.
	 */
	public Vector<Session> getSessionsLog (Application app, DBConnection dbCon) throws Exception
	{
		return SessionMethods.getSessionsLog   (app, dbCon);
	}

	/**
	 * Removes one logged Session; the object passed must identify the entry the helper is to
	 * delete.
	 */
	public void deleteLoggedSession (Application app, DBConnection dbCon, Session session) throws Exception
	{
		SessionMethods.deleteLoggedSession   (app, dbCon, session);
	}

	/**
	 * Returns a raw Vector, so callers cast each element themselves; updateSystemMessage and
	 * deleteSystemMessage take LocaleString items.
	 */
	public Vector getSystemMessages (Application app, DBConnection dbCon) throws Exception
	{
		return LocaleMethods.getSystemMessages (app, dbCon);
	}

	/**
	 * Writes one LocaleString through the locale helper on the caller's connection.
	 */
	public void updateSystemMessage (Application app, DBConnection dbCon, LocaleString sm) throws Exception
	{
		LocaleMethods.updateSystemMessage (app, dbCon, sm);
	}

	/**
	 * Deletes one LocaleString; shares its argument shape with updateSystemMessage.
	 */
	public void deleteSystemMessage (Application app, DBConnection dbCon, LocaleString sm) throws Exception
	{
		LocaleMethods.deleteSystemMessage (app, dbCon, sm);
	}

	/**
	 * Returns schedules for the userId given; getAllJobSchedules below reuses the same helper.
	 */
	public Vector<JobSchedule> getJobSchedules (Application app, DBConnection dbCon, String userId) throws Exception
	{
		return JobSchedulerMethods.getJobSchedules  (app, dbCon, userId);
	}
	
	/**
	 * Calls the same helper as getJobSchedules with null in place of a userId, so for example
	 * getJobSchedules(app, con, "u1") and getAllJobSchedules(app, con) differ only in that
	 * argument; the broader result depends on how the helper treats null.
	 */
	public Vector<JobSchedule> getAllJobSchedules (Application app, DBConnection dbCon) throws Exception
	{
		// Passing null here is the only difference from getJobSchedules, so any change to the
		// helper's null handling changes what this method returns.
		return JobSchedulerMethods.getJobSchedules  (app, dbCon, null);
	}
	
	/**
	 * Writes one JobSchedule through the scheduler helper; isJobScheduleExisting below takes the
	 * same object.
	 */
	public void updateJobSchedule (Application app, DBConnection dbCon, JobSchedule js) throws Exception
	{
		JobSchedulerMethods.updateJobSchedule   (app, dbCon, js); 
	}
	
	/**
	 * Deletes one JobSchedule; nothing at this level deletes its report parameters, which have
	 * their own delete methods below.
	 */
	public void deleteJobSchedule (Application app, DBConnection dbCon, JobSchedule js) throws Exception
	{
		JobSchedulerMethods.deleteJobSchedule  (app, dbCon, js); 
	}
	
	/**
	 * The existence answer comes directly from the helper for the given JobSchedule.
	 */
	public boolean isJobScheduleExisting (Application app, DBConnection dbCon, JobSchedule js) throws Exception
	{
		return JobSchedulerMethods.isJobScheduleExisting  (app, dbCon, js); 
	}
	
	/**
	 * Takes a User, so the list of schedulable types is built with that user in hand.
	 */
	public Vector<JobScheduleItems> getSchedulableTypes (Application app, DBConnection dbCon, User user) throws Exception
	{
		return JobSchedulerMethods.getSchedulableTypes (app, dbCon, user);
	}
	
	/**
	 * Links report schedule overrides to one job step; read back with
	 * getSchedReportAdditionalParams and removed with either deleteSchedReportAdditionalParams
	 * overload.
	 */
	public void updateSchedReportAdditionalParams (Application app, DBConnection dbCon, JobScheduleStep jsStep, ReportScheduleOverrides rpm) throws Exception
	{
		JobSchedulerMethods.updateSchedReportAdditionalParams   (app, dbCon, jsStep, rpm);
	}

	/**
	 * One of two overloads; this one is keyed by a JobScheduleStep, the other below by a Report.
	 */
	public void deleteSchedReportAdditionalParams (Application app, DBConnection dbCon, JobScheduleStep jsStep) throws Exception
	{
		JobSchedulerMethods.deleteSchedReportAdditionalParams   (app, dbCon, jsStep);
	}
	
	/**
	 * Report-keyed overload; Java chooses between the two at compile time by the declared type of
	 * the third argument.
	 */
	public void deleteSchedReportAdditionalParams (Application app, DBConnection dbCon, Report report) throws Exception
	{
		JobSchedulerMethods.deleteSchedReportAdditionalParams   (app, dbCon, report);
	}
	
	/**
	 * Returns nothing, so whatever is read can reach the caller only through the
	 * ReportScheduleOverrides object passed in as rpm.
	 */
	public void getSchedReportAdditionalParams (Application app, DBConnection dbCon, JobScheduleStep jsStep, ReportScheduleOverrides rpm) throws Exception
	{
		JobSchedulerMethods.getSchedReportAdditionalParams   (app, dbCon, jsStep, rpm);
	}

	/**
	 * Looks up a single ProcessRecord by its integer id.
	 */
	public ProcessRecord getProcessRecord (Application app, DBConnection dbCon, int processRecordID) throws Exception
	{
		return ProcessMonitorMethods.getProcessRecord  (app, dbCon, processRecordID);
	}
	
	/**
	 * Returns the helper's ArrayList of ProcessRecord unchanged.
	 */
	public ArrayList<ProcessRecord> getProcessRecords (Application app, DBConnection dbCon) throws Exception
	{
		return ProcessMonitorMethods.getProcessRecords  (app, dbCon);
	}

	/**
	 * Although it declares throws Exception, any failure in the helper is caught below, so callers
	 * see a normal return and learn of the failure only from the log.
	 */
	public void deleteProcessRecords (Application app, DBConnection dbCon, Vector<ProcessRecord> selectedRecords, int deleteType) throws Exception
	{
		try
		{
			// deleteType is forwarded unchanged; its meaning lives in the helper.
			ProcessMonitorMethods.deleteProcessRecords  (app, dbCon, selectedRecords, deleteType);
		}		
	
		catch (Exception ex)
		{
			// Prints the stack trace before logging, so the full trace and the short message
			// appear in separate places.
			ex.printStackTrace();
			
			// Only this fixed text reaches the application log; the exception message is not
			// included.
			app.log ("Process Monitor delete failed");
		}			
	}

	/**
	 * Like deleteProcessRecords, errors from the helper are swallowed after logging, so a caller
	 * cannot rely on an exception to detect a failed update.
	 */
	public void updateProcessRecord (Application app, DBConnection dbCon, ProcessRecord selectedProcess, boolean replace) throws Exception
	{
		try
		{
			Vector dr = new Vector();
			
			dr.addElement(selectedProcess);
			
			// The record and the replace flag go to the helper unchanged.
			ProcessMonitorMethods.updateProcessRecord  (app, dbCon, selectedProcess, replace);
		}
		
		catch (Exception ex)
		{
			// The trace goes to standard error via printStackTrace; the application log gets only
			// the text below.
			ex.printStackTrace();
			
			// Fixed message only; the exception detail appears in the printed trace above.
			app.log ("Process Monitor update failed");
		}		
	}

	/**
	 * Reads the process monitor parameters; updateProcessParams below writes the same type.
	 */
	public ProcessMonitorParams getProcessParams (Application app, DBConnection dbCon) throws Exception
	{
		return ProcessMonitorMethods.getProcessParams  (app, dbCon);
	}
	
	/**
	 * Writes the ProcessMonitorParams object given; exceptions propagate, unlike the
	 * process-record writes above.
	 */
	public void updateProcessParams (Application app, DBConnection dbCon, ProcessMonitorParams params) throws Exception
	{
		ProcessMonitorMethods.updateProcessParams  (app, dbCon, params);
	}
	
	/**
	 * Reads messenger parameters; updateMessengerParams below writes the same type.
	 */
	public MessengerParams getMessengerParams (Application app, DBConnection dbCon) throws Exception
	{
		return MessengerMethods.getMessengerParams  (app, dbCon);
	}

	/**
	 * Writes MessengerParams through the messenger helper on the caller's connection.
	 */
	public void updateMessengerParams (Application app, DBConnection dbCon, MessengerParams params) throws Exception
	{
		MessengerMethods.updateMessengerParams  (app, dbCon, params);
	}	
	
	/**
	 * Takes no DBConnection; fromUser and toUser are passed to the helper, along with message and
	 * subject in that order.
	 */
	public void sendEMailMessage (Application app, User fromUser, User toUser, String message, String subject) throws Exception
	{
		MessengerMethods.sendEMailMessage  (app, fromUser, toUser, message, subject);
	}
	
	/**
	 * Same as sendEMailMessage without a subject, and also without a connection.
	 */
	public void sendMessengerMessage (Application app, User fromUser, User toUser, String message) throws Exception
	{
		MessengerMethods.sendMessengerMessage  (app, fromUser, toUser, message);
	}
	
	/**
	 * Returns the ElementSet built for the given user; getElementList below returns a plain Vector
	 * instead.
	 */
	public ElementSet getElements (Application app, DBConnection con, User user) throws Exception
	{
		return  ModelElementMethods.getElements  (app, con, user); 
	}

	/**
	 * The securityContext integer and the includes flag array go to the helper unchanged; their
	 * meanings live there.
	 */
	public Vector<Element> getElementList (Application app, DBConnection con, User user, int securityContext, boolean[] includes) throws Exception
	{
		return  ModelElementMethods.getElementList (app, con, user, securityContext, includes); 
	}

	/**
	 * Takes an Element as the lookup argument and returns the Element the helper produces from it.
	 */
	public Element getElement (Application app, DBConnection con, User user, Element ielement) throws Exception
	{
		return ModelElementMethods.getElement  (app, con, user, ielement);		
	}
	
	/**
	 * Existence check on the element passed; no user is involved, unlike getElement.
	 */
	public boolean isElementExisting (Application app, DBConnection con, Element element) throws Exception
	{		
		return ModelElementMethods.isElementExisting (app, con, element); 
	}
	
	/**
	 * Returns the helper's answer for whether the element has items; no user or security context
	 * is passed.
	 */
	public boolean isElementItems (Application app, DBConnection con, Element element) throws Exception
	{		
		return ModelElementMethods.isElementItems  (app, con, element); 
	}
	
	/**
	 * fullDelete is forwarded unchanged; deleteClass, deleteVersion, deleteTree, deleteView and
	 * deleteReport take the same flag.
	 */
	public void deleteElement (Application app, DBConnection con, Element element, boolean fullDelete) throws Exception
	{
		ModelElementMethods.deleteElement (app, con, element, fullDelete); 
	} 

	/**
	 * Returns a boolean and takes a StringBuffer; any text the helper appends to messages is
	 * visible to the caller after the call returns.
	 */
	public boolean editElement (Application app, DBConnection con, Element element, StringBuffer messages) throws Exception
	{
		return ModelElementMethods.editElement  (app, con, element, messages); 	
	}
	
	/**
	 * The secAdmin flag is forwarded with the user; the same user plus secAdmin pair appears on
	 * updateClass, updateVersion, updateTree and updateView.
	 */
	public void updateElement (Application app, DBConnection con, Element element, User user, boolean secAdmin) throws Exception
	{
		ModelElementMethods.updateElement (app, con, element, user, secAdmin); 
	}
	
	/**
	 * Seven arguments go to the items helper in order: element, user, includeNodes,
	 * disregardSecurity and securityContext follow the application and connection.
	 */
	public Element getElementItems (Application app, DBConnection con, Element element, User user, boolean includeNodes, boolean disregardSecurity, int securityContext) throws Exception
	{
		return ModelElementItemsMethods.getElementItems  (app, con, element, user, includeNodes, disregardSecurity, securityContext); 	
	}

	/**
	 * One of two overloads; this one takes a single ElementItem and returns an ElementItem.
	 */
	public ElementItem getElementItemRelationshipInfo (Application app, DBConnection con, ElementItem elementItem, User user) throws Exception
	{
		return ModelElementItemsMethods.getElementItemRelationshipInfo  (app, con, elementItem, user); 
	}
	
	/**
	 * Returns nothing, so relationship information can reach the caller only through the element
	 * and elementItems objects passed in.
	 */
	public void getElementItemRelationshipInfo (Application app, DBConnection con, Element element, Vector<ElementItem> elementItems, User user) throws Exception
	{
		ModelElementItemsMethods.getElementItemRelationshipInfo  (app, con, element, elementItems, user); 
	}

	/**
	 * Existence check for one ElementItem; no user is passed.
	 */
	public boolean isElementItemExisting (Application app, DBConnection con, ElementItem elemItem) throws Exception
	{
		return ModelElementItemsMethods.isElementItemExisting  (app, con, elemItem); 	
	}

	/**
	 * Deletes one ElementItem; the user is passed along to the helper.
	 */
	public void deleteElementItem (Application app, DBConnection con, ElementItem elemItem, User user) throws Exception
	{
		ModelElementItemsMethods.deleteElementItem  (app, con, elemItem, user); 	
	}

	/**
	 * Writes one ElementItem with the user and secAdmin flag, matching updateElement.
	 */
	public void updateElementItem (Application app, DBConnection con, ElementItem elemItem, User user, boolean secAdmin) throws Exception
	{
		ModelElementItemsMethods.updateElementItem  (app, con, elemItem, user, secAdmin); 
	}
	
	/**
	 * Returns items of other elements for the selected item, as built by the helper from
	 * mainElement and selectedItem.
	 */
	public Vector<ElementItem> getRelatedElementItems (Application app, DBConnection con, Element mainElement, ElementItem selectedItem, User user) throws Exception
	{
		return ModelElementItemsMethods.getRelatedElementItems  (app, con, mainElement, selectedItem, user); 	
	}
	
	/**
	 * Returns a TreeMap keyed by ElementItem, so ordering of keys follows ElementItem's natural
	 * ordering or the map's comparator as created by the helper.
	 */
	public TreeMap<ElementItem, ElementItem> getRelatedElementItemsList (Application app, DBConnection con, Element mainElement, Element relatedElement, User user) throws Exception
	{
		return ModelElementItemsMethods.getRelatedElementItemsList  (app, con, mainElement, relatedElement, user); 
	}	
	
	/**
	 * Returns the notes for one ElementItem as an ArrayList; no user is passed.
	 */
	public ArrayList<ElementItemNote> getElementItemNotes (Application app, DBConnection con, ElementItem elemItem) throws Exception
	{
		return ModelElementItemsMethods.getElementItemNotes  (app, con, elemItem); 
	}
	
	/**
	 * Writes one note and passes the user; deleteElementItemNote below takes no user.
	 */
	public void updateElementItemNote (Application app, DBConnection con, ElementItemNote elemItemNote, User user) throws Exception
	{
		ModelElementItemsMethods.updateElementItemNote  (app, con, elemItemNote, user);	
	}
	
	/**
	 * Deletes one ElementItemNote using only the note object.
	 */
	public void deleteElementItemNote (Application app, DBConnection con, ElementItemNote elemItemNote) throws Exception
	{
		ModelElementItemsMethods.deleteElementItemNote  (app, con, elemItemNote); 
	}

	/**
	 * Returns archived items for one element as a List.
	 */
	public List<ElementItem> getArchivedElementItems (Application app, DBConnection con, Element element) throws Exception
	{
		return ModelElementItemsMethods.getArchivedElementItems  (app, con, element); 
	}
	
	/**
	 * Checks a single item's archived state through the items helper.
	 */
	public boolean isElementItemArchived (Application app, DBConnection con, ElementItem elemItem) throws Exception
	{
		return ModelElementItemsMethods.isElementItemArchived  (app, con, elemItem); 	
	}
			
	/**
	 * Takes a List of items in one call, so a batch of archive changes reaches the helper at once.
	 */
	public void updateArchiving (Application app, DBConnection con, List<ElementItem> elemItems) throws Exception
	{
		ModelElementItemsMethods.updateArchiving   (app, con, elemItems); 
	}

	/**
	 * coreDefinitionOnly is forwarded unchanged; tree nodes are fetched separately through
	 * getTreeNodes.
	 */
	public Tree getTree (Application app, DBConnection con, User user, Tree tree, boolean coreDefinitionOnly) throws Exception
	{
		return ModelTreeMethods.getTree  (app, con, user, tree, coreDefinitionOnly); 
	}
		
	/**
	 * Tree nodes come from ModelTreeNodesMethods while the tree itself comes from
	 * ModelTreeMethods; all ten arguments pass through in order.
	 */
	public Tree getTreeNodes (Application app, DBConnection con, User user, Tree tree, boolean nodesOnly, 
			  Element element, boolean addNotes, boolean elementIncludeNotes, boolean elementDisregardSecurity, int elementSecurityContext) throws Exception
	{
		return  ModelTreeNodesMethods.getTreeNodes (app, con, user, tree, nodesOnly, element, 
										addNotes, elementIncludeNotes, elementDisregardSecurity, elementSecurityContext); 
	}
	
	/**
	 * Returns a TreeSet of model trees; this is the project's TreeSet type imported from the Trees
	 * package, not java.util.TreeSet.
	 */
	public TreeSet getTrees (Application app, DBConnection con, User user) throws Exception
	{
		return ModelTreeMethods.getTrees  (app, con, user); 
	}

	/**
	 * Returns trees as a Vector for the given user and integer security context.
	 */
	public Vector<Tree> getTreeList (Application app, DBConnection con, User user, int securityContext) throws Exception
	{
		return ModelTreeMethods.getTreeList  (app, con, user, securityContext);
	} 
	
	/**
	 * Existence check for a Tree; no user is passed.
	 */
	public boolean isTreeExisting (Application app, DBConnection con, Tree tree) throws Exception
	{
		return ModelTreeMethods.isTreeExisting  (app, con, tree); 
	}
	
	/**
	 * fullDelete is forwarded as with the other delete methods.
	 */
	public void deleteTree (Application app, DBConnection con, Tree tree, boolean fullDelete) throws Exception
	{
		ModelTreeMethods.deleteTree  (app, con, tree, fullDelete); 
	}
	
	/**
	 * Writes a Tree with user and secAdmin; nodes are written separately through updateTreeNode.
	 */
	public void updateTree (Application app, DBConnection con, Tree tree, User user, boolean secAdmin) throws Exception
	{
		ModelTreeMethods.updateTree  (app, con, tree, user, secAdmin); 
	}
	
	/**
	 * Deletes one TreeNode through the nodes helper, passing the user.
	 */
	public void deleteTreeNode (Application app, DBConnection con, TreeNode treeNode, User user) throws Exception
	{
		ModelTreeNodesMethods.deleteTreeNode  (app, con, treeNode, user); 
	}

	/**
	 * The fillInDetails flag is forwarded, so the helper may update the passed TreeNode as well as
	 * returning the boolean.
	 */
	public boolean isTreeNodeExisting (Application app, DBConnection con, TreeNode treeNode, boolean fillInDetails) throws Exception
	{
		return ModelTreeNodesMethods.isTreeNodeExisting (app, con, treeNode, fillInDetails); 
	}
	
	/**
	 * Writes one TreeNode through the nodes helper with the user.
	 */
	public void updateTreeNode (Application app, DBConnection con, TreeNode treeNode, User user) throws Exception
	{
		ModelTreeNodesMethods.updateTreeNode  (app, con, treeNode, user); 
	}
 			
	/**
	 * sourceTree comes before newTree, as the helper receives them; the user is the third
	 * argument.
	 */
	public void duplicateTree (Application app, DBConnection dbCon, User user, Tree sourceTree, Tree newTree) throws Exception 
	{
		ModelTreeMethods.duplicateTree  (app, dbCon, user, sourceTree, newTree); 
	}
	
	/**
	 * Returns the items under one TreeNode for the given Element, built by the nodes helper.
	 */
	public Vector<ElementItem> getElementItemsForNode (Application app, DBConnection con, User user, TreeNode treeNode, Element element) throws Exception
	{
		return ModelTreeNodesMethods.getElementItemsForNode  (app, con, user, treeNode, element);		
	}
	
	/**
	 * Returns notes for one TreeNode as an ArrayList.
	 */
	public ArrayList<TreeNodeNote> getTreeNodeNotes (Application app, DBConnection con, TreeNode treeNode) throws Exception
	{
		return ModelTreeNodesMethods.getTreeNodeNotes  (app, con, treeNode);
	} 
	
	/**
	 * Deletes one TreeNodeNote using only the note object.
	 */
	public void deleteTreeNodeNote (Application app, DBConnection con, TreeNodeNote treeNodeNote) throws Exception
	{
		ModelTreeNodesMethods.deleteTreeNodeNote  (app, con, treeNodeNote); 
	}
	
	/**
	 * Writes one TreeNodeNote with the user, matching updateElementItemNote.
	 */
	public void updateTreeNodeNote (Application app, DBConnection con, TreeNodeNote treeNodeNote, User user) throws Exception
	{
		ModelTreeNodesMethods.updateTreeNodeNote  (app, con, treeNodeNote, user); 
	}
	
	/**
	 * The userCurrent and inclDisabled flags go to the helper unchanged.
	 */
	public Vector<Year> getAllYears (Application app, DBConnection con, User user, boolean userCurrent, boolean inclDisabled) throws Exception
	{
		return ModelYearPeriodMethods.getAllYears  (app, con, user, userCurrent, inclDisabled); 
	}

	/**
	 * Returns the user's current Year; getCurrentYear below also takes a user and uses the same
	 * helper class.
	 */
	public Year getUserCurrentYear (Application app, DBConnection con, User user) throws Exception
	{
		return ModelYearPeriodMethods.getUserCurrentYear  (app, con, user); 
	}	

	/**
	 * Returns a ClassColumn for the class outline given, not a separate period type.
	 */
	public ClassColumn getUserCurrentPeriod (Application app, DBConnection con, User user, ClassOutline classOutline) throws Exception
	{
		return ModelYearPeriodMethods.getUserCurrentPeriod (app, con, user, classOutline); 
	}	
	
	/**
	 * Returns every UserPeriod the helper reads for the user as a Vector.
	 */
	public Vector<UserPeriod> getUserCurrentPeriods (Application app, DBConnection con, User user) throws Exception
	{
		return ModelYearPeriodMethods.getUserCurrentPeriods (app, con, user); 
	}	
		
	/**
	 * Adds the userCurrent flag to getUserCurrentPeriod's arguments and calls a different helper
	 * method.
	 */
	public ClassColumn getCurrentPeriod (Application app, DBConnection con, User user, ClassOutline classOutline, boolean userCurrent) throws Exception
	{
		return ModelYearPeriodMethods.getCurrentPeriod  (app, con, user, classOutline, userCurrent); 
	}

	/**
	 * Sibling of getUserCurrentYear, calling a different helper method.
	 */
	public Year getCurrentYear (Application app, DBConnection con, User user) throws Exception
	{
		return ModelYearPeriodMethods.getCurrentYear (app, con, user); 
	}

	/**
	 * Writes one Year through the year-period helper.
	 */
	public void updateYear (Application app, DBConnection con, Year year) throws Exception
	{
		ModelYearPeriodMethods.updateYear (app, con, year); 
	}
	
	/**
	 * Passes one Year to excludeYear in the helper; updateYear is the other write path for years.
	 */
	public void excludeYear (Application app, DBConnection con, Year year) throws Exception
	{
		ModelYearPeriodMethods.excludeYear  (app, con, year); 	
	}
	
	/**
	 * Lives among the year methods but calls ModelClassMethods, so changes to how current periods
	 * are stored on class columns belong in the class helper.
	 */
	public void updateClassColumnCurrentPeriod (Application app, DBConnection con, ClassColumn cc) throws Exception
	{
		ModelClassMethods.updateClassColumnCurrentPeriod  (app, con, cc); 	
	}
	
	/**
	 * Writes a UserYear; it is not the same type that getUserCurrentYear returns.
	 */
	public void updateUserCurrentYear (Application app, DBConnection con, UserYear year) throws Exception
	{
		ModelYearPeriodMethods.updateUserCurrentYear (app, con, year); 
	}
	
	/**
	 * Writes a UserPeriod, the element type returned by getUserCurrentPeriods.
	 */
	public void updateUserCurrentPeriod (Application app, DBConnection con, UserPeriod period) throws Exception
	{
		ModelYearPeriodMethods.updateUserCurrentPeriod (app, con, period); 
	}
	
	/**
	 * Returns the ClassSet for the user; getClassList below returns a Vector instead.
	 */
	public ClassSet getClasses (Application app, DBConnection con, User user) throws Exception
	{
		return ModelClassMethods.getClasses  (app, con, user); 
	}

	/**
	 * Same securityContext and includes parameters as getElementList.
	 */
	public Vector<ClassOutline> getClassList (Application app, DBConnection con, User user, int securityContext, boolean[] includes) throws Exception
	{
		return ModelClassMethods.getClassList (app, con, user, securityContext, includes); 
	}
	
	/**
	 * Takes a ClassOutline as the lookup argument and returns the one the helper produces.
	 */
	public ClassOutline getClass (Application app, DBConnection con, User user, ClassOutline classOutline) throws Exception
	{ 
		return ModelClassMethods.getClass (app, con, user, classOutline); 
	}
	/**
	 * Existence check for a ClassOutline; no user is passed.
	 */
	public boolean isClassExisting (Application app, DBConnection con, ClassOutline classOutline) throws Exception
	{
		return ModelClassMethods.isClassExisting  (app, con, classOutline); 
	}
	
	/**
	 * fullDelete is forwarded unchanged, as with the other deletes.
	 */
	public void deleteClass (Application app, DBConnection con, ClassOutline classOutline, boolean fullDelete) throws Exception
	{
		ModelClassMethods.deleteClass  (app, con, classOutline, fullDelete); 
	}
	
	/**
	 * Any text the helper appends to messages is visible to the caller after return, alongside the
	 * boolean result.
	 */
	public boolean editClass (Application app, DBConnection con, ClassOutline classOutline, StringBuffer messages) throws Exception
	{
		return ModelClassMethods.editClass (app, con, classOutline, messages); 
	}
	
	/**
	 * Writes a ClassOutline with user and secAdmin.
	 */
	public void updateClass (Application app, DBConnection con, ClassOutline classOutline, User user, boolean secAdmin) throws Exception
	{
		ModelClassMethods.updateClass (app, con, classOutline, user, secAdmin); 
	}
	
	/**
	 * One of two overloads; this one passes only the user.
	 */
	public VersionSet getVersions (Application app, DBConnection con, User user) throws Exception
	{
		return ModelVersionMethods.getVersions (app, con, user); 
	}

	/**
	 * Adds a ClassSet, so callers that already hold classes pass them in; Java picks this overload
	 * by the fourth argument.
	 */
	public VersionSet getVersions (Application app, DBConnection con, User user, ClassSet classSet) throws Exception
	{
		return ModelVersionMethods.getVersions (app, con, user, classSet); 
	}

	/**
	 * Takes a Version as the lookup argument and returns the one the helper produces.
	 */
	public Version getVersion (Application app, DBConnection con, User user, Version version) throws Exception
	{		 
		return ModelVersionMethods.getVersion (app, con, user, version); 
	}
	
	/**
	 * Returns nothing, so statistics can reach the caller only through the Version object passed
	 * in.
	 */
	public void getVersionStats (Application app, DBConnection con, User user, Version version) throws Exception
	{		 
		ModelVersionMethods.getVersionStats (app, con, user, version); 
	}
	
	/**
	 * Existence check for a Version; no user is passed.
	 */
	public boolean isVersionExisting (Application app, DBConnection con, Version version) throws Exception
	{
		return ModelVersionMethods.isVersionExisting (app, con, version); 
	}

	/**
	 * fullDelete is forwarded unchanged.
	 */
	public void deleteVersion (Application app, DBConnection con, Version version, boolean fullDelete) throws Exception
	{
		ModelVersionMethods.deleteVersion (app, con, version, fullDelete); 
	}

	/**
	 * Any text appended to messages is visible to the caller after return.
	 */
	public boolean editVersion (Application app, DBConnection con, Version version, StringBuffer messages) throws Exception
	{		
		return ModelVersionMethods.editVersion (app, con, version, messages); 
	}
	
	/**
	 * Writes a Version with user and secAdmin.
	 */
	public void updateVersion (Application app, DBConnection con, Version version, User user, boolean secAdmin) throws Exception
	{
		ModelVersionMethods.updateVersion (app, con, version, user, secAdmin); 
	}
	
	/**
	 * Writes only folder placement for a Version, through a separate helper method from
	 * updateVersion.
	 */
	public void updateVersionFolder (Application app, DBConnection con, Version version, User user) throws Exception
	{
		ModelVersionMethods.updateVersionFolder  (app, con, version, user); 
	}

	/**
	 * The userCurrent flag and securityContext go to the helper unchanged.
	 */
	public Vector<Version> getVersionList (Application app, DBConnection con, User user, boolean userCurrent, int securityContext) throws Exception
	{
		return ModelVersionMethods.getVersionList (app, con, user, userCurrent, securityContext); 
	}

	/**
	 * Returns the user's current Version, matching getUserCurrentYear for years.
	 */
	public Version getUserCurrentVersion (Application app, DBConnection con, User user) throws Exception
	{
		return ModelVersionMethods.getUserCurrentVersion (app, con, user); 
	}
	
	/**
	 * Takes a Session and Locale, not just a User, and the VersionClassYearDelete object
	 * describing what to remove.
	 */
	public void deleteVersionData (Application app, DBConnection dbCon, Session session, Locale locale, VersionClassYearDelete vcyDelete) throws Exception
	{
		ModelVersionMethods.deleteVersionData  (app, dbCon, session, locale, vcyDelete);
	}
	
	/**
	 * Copy counterpart of deleteVersionData, with the same session and locale arguments.
	 */
	public void copyVersionData (Application app, DBConnection dbCon, Session session, Locale locale, VersionClassYearCopy vcyCopy) throws Exception
	{
		ModelVersionMethods.copyVersionData  (app, dbCon, session, locale, vcyCopy);
	}
	
	/**
	 * The type string and the Vector of NavigatorObject go to the helper unchanged.
	 */
	public NavigatorTree getNavigatorTree (Application app, DBConnection dbCon, User user, String type, Vector<NavigatorObject> treeObjects) throws Exception
	{
		return NavigatorTreeMethods.getNavigatorTree (app, dbCon, user, type, treeObjects);  
	}
	
	/**
	 * Writes a NavigatorTree for the user and type; getNavigatorTree reads it.
	 */
	public void updateNavigatorTree (Application app, DBConnection dbCon, User user, String type, NavigatorTree tree) throws Exception
	{
		NavigatorTreeMethods.updateNavigatorTree (app, dbCon, user, type, tree); 
	}
	
	/**
	 * Writes folder placement for any NavigatorObject, a broader form of updateVersionFolder and
	 * updateReportFolder.
	 */
	public void updateNavigatorObjectFolder (Application app, DBConnection dbCon, NavigatorObject object, User user) throws Exception
	{
		NavigatorTreeMethods.updateNavigatorObjectFolder (app, dbCon, object, user); 
	}
	
	/**
	 * Returns nothing; any views found can reach the caller only through the ObjectSharer passed
	 * in.
	 */
	public void getViews (Application app, DBConnection dbCon, User user, ClassOutline classOutline, boolean reportingOnly, ObjectSharer objectSharer) throws Exception
	{
		ModelClassViewMethods.getViews (app, dbCon, user, classOutline, reportingOnly, objectSharer); 
	}

	/**
	 * Returns nothing; details can only arrive through the View passed in.
	 */
	public void getViewDetails (Application app, DBConnection dbCon, User user, View view, boolean reportingOnly) throws Exception
	{
		ModelClassViewMethods.getViewDetails (app, dbCon, user, view, reportingOnly); 
	}
	
	/**
	 * Existence check for a View; no user is passed.
	 */
	public boolean isViewExisting (Application app, DBConnection dbCon, View view) throws Exception
	{
		return ModelClassViewMethods.isViewExisting (app, dbCon, view); 
	}
	
	/**
	 * fullDelete is forwarded unchanged.
	 */
	public void deleteView (Application app, DBConnection dbCon, View view, boolean fullDelete) throws Exception
	{
		ModelClassViewMethods.deleteView (app, dbCon, view, fullDelete); 
	}
	
	/**
	 * Deletes by ClassOutline, so it acts on the views of a class rather than one view.
	 */
	public void deleteViews (Application app, DBConnection dbCon, ClassOutline classOutline) throws Exception
	{
		ModelClassViewMethods.deleteViews (app, dbCon, classOutline); 
	}
	
	/**
	 * Any text appended to messages is visible after return.
	 */
	public boolean editView (Application app, DBConnection dbCon, View view, StringBuffer messages) throws Exception
	{		
		return ModelClassViewMethods.editView (app, dbCon, view, messages); 
	}
	
	/**
	 * Argument order here is user then view, the reverse of updateClass and updateVersion.
	 */
	public void updateView (Application app, DBConnection dbCon, User user, View view, boolean secAdmin) throws Exception
	{
		ModelClassViewMethods.updateView (app, dbCon, user, view, secAdmin); 
	}

	/**
	 * Shares its helper with getReportPageSelectionItems below.
	 */
	public ViewReportSelection getViewSelectionItems (Application app, DBConnection dbCon, ViewReportSelection selection, User user) throws Exception
	{
		return OperatingMethodsRetrieve.getViewSelectionItems  (app, dbCon, selection, user); 
	}
	
	/**
	 * All nine arguments go through in order, including the lock flag and any existing CellData.
	 */
	public ViewData getViewSelectionData (Application app, DBConnection dbCon, ViewSelection selection, Session session, 
											boolean applySecurity, boolean lock, boolean existingData, CellData existingCellData, Locale locale) throws Exception	
	{
		return OperatingMethodsRetrieve.getViewSelectionData  (app, dbCon, selection, session, applySecurity, lock, existingData, existingCellData, locale); 
	}
	
	/**
	 * Returns nothing; rates can reach the caller only through the RateTable passed in.
	 */
	public void getRates (Application app, DBConnection dbCon, Session session, RateTable rateTable) throws Exception
	{
		OperatingMethodsRetrieve.getRates  (app, dbCon, session, rateTable); 
	}
	
	/**
	 * The existingKeys list is forwarded, so the helper knows which CellKey values the caller
	 * already holds.
	 */
	public ViewData getNewRows (Application app, DBConnection dbCon, Session session, Locale locale, CellData cellData, View view, List<CellKey> existingKeys) throws Exception	
	{
		return OperatingMethodsRetrieve.getNewRows  (app, dbCon, session, locale, cellData, view, existingKeys); 
	}
	
	/**
	 * Returns nothing; cells can only arrive through the CellData passed in.
	 */
	public void getCellsForKeys (Application app, DBConnection dbCon, Session session, CellData cellData, boolean genMissingSegs) throws Exception
	{
		OperatingMethodsRetrieve.getCellsForKeys  (app, dbCon, session, cellData, genMissingSegs); 
	}
	
	/**
	 * Writes a note on a CellKey with the user.
	 */
	public void updateKeyNote (Application app, DBConnection dbCon, CellKey cellKey, User user) throws Exception
	{
		OperatingMethodsUpdate.updateKeyNote   (app, dbCon, cellKey, user); 
	}
	
	/**
	 * Deletes the note for a CellKey; no user is passed.
	 */
	public void deleteKeyNote (Application app, DBConnection dbCon, CellKey cellKey) throws Exception
	{
		OperatingMethodsUpdate.deleteKeyNote   (app, dbCon, cellKey); 
	}
		
	/**
	 * Takes a Vector of ViewTransaction in one call, so a batch of view edits reaches the helper
	 * together.
	 */
	public void updateOperatingTransactions (Application app, DBConnection dbCon, Vector<ViewTransaction> updateTransactions, User user) throws Exception
	{
		OperatingMethodsUpdate.updateOperatingTransactions (app, dbCon, updateTransactions, user);  
	}

	/**
	 * Reads transactions for a single Cell.
	 */
	public Vector<CellTransaction> getCellTransactions (Application app, DBConnection dbCon, Cell cell) throws Exception
	{
		return OperatingMethodsRetrieve.getCellTransactions (app, dbCon, cell);  
	}
	
	/**
	 * Takes a Session rather than a User, unlike most other update methods in this block.
	 */
	public void updateCellTransactionDescription (Application app, DBConnection dbCon, Session session, CellTransaction txn) throws Exception
	{
		OperatingMethodsUpdate.updateCellTransactionDescription   (app, dbCon, session, txn); 
	}
	
	/**
	 * The source string and user are forwarded with the CellItem.
	 */
	public void addMissingCellKey (Application app, DBConnection dbCon, CellItem cellItem, String source, User user) throws Exception
	{
		OperatingMethodsUpdate.addMissingCellKey   (app, dbCon, cellItem, source, user); 
	}
	
	/**
	 * Twelve arguments go through in order; getCellDataBase below has an identical signature.
	 */
	public CellData getCellData (Application app, DBConnection dbCon, Session session, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems,
			 						  boolean attachSecurity, boolean applySecurity, boolean keysOnly, boolean allData, boolean balancesOnly) throws Exception
	{
		return OperatingMethodsRetrieve.getCellData   (app, dbCon, session, version, classOutline, year, elementItems, 
				attachSecurity, applySecurity, keysOnly, allData, balancesOnly); 
	}
	
	/**
	 * Same signature as getCellData but calls a different helper method, so the two must be kept
	 * in step when parameters change.
	 */
	public CellData getCellDataBase (Application app, DBConnection dbCon, Session session, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems,
			 						  boolean attachSecurity, boolean applySecurity, boolean keysOnly, boolean allData, boolean balancesOnly) throws Exception
	{
		return OperatingMethodsRetrieve.getCellDataBase   (app, dbCon, session, version, classOutline, year, elementItems, 
				attachSecurity, applySecurity, keysOnly, allData, balancesOnly); 
	}

	/**
	 * Takes no DBConnection; it works from the session and the CellData given.
	 */
	public void lockKeys (Application app, Session session, CellData cellData, Version version, ClassOutline classOutline, Year year) throws Exception
	{
		OperatingMethodsRetrieve.lockKeys  (app, session, cellData, version, classOutline, year); 
	}
	
	/**
	 * Returns the helper's boolean for add-in segment generation on the CellData given.
	 */
	public boolean generateAddInSegments (Application app, DBConnection dbCon, User user, ClassOutline classOutline, CellData cellData) throws Exception
	{
		return OperatingMethodsRetrieve.generateAddInSegments  (app, dbCon, user, classOutline, cellData); 
	}
	
	/**
	 * Reads through OperatingMethodsUpdate rather than the retrieve helper.
	 */
	public CellItem getCellItem (Application app, DBConnection dbCon, CellItem cellItem) throws Exception
	{
		return OperatingMethodsUpdate.getCellItem  (app, dbCon, cellItem); 
	}

	/**
	 * Also reads through the update helper; callers searching the retrieve helper will not find it
	 * there.
	 */
	public Cell getCell (Application app, DBConnection dbCon, Cell cell) throws Exception
	{
		return OperatingMethodsUpdate.getCell (app, dbCon, cell); 
	}
	
	/**
	 * Returns the next item number for a CellKey as computed by the helper.
	 */
	public int getNextItemNo (Application app, DBConnection dbCon, CellKey cellKey) throws Exception
	{
		return OperatingMethodsUpdate.getNextItemNo  (app, dbCon, cellKey); 
	}
	
	/**
	 * Existence check on the class combination carried by a CellKey.
	 */
	public boolean isClassComboExisting (Application app, DBConnection dbCon, CellKey cellKey) throws Exception
	{
		return OperatingMethodsRetrieve.isClassComboExisting  (app, dbCon, cellKey); 
	}
	
	/**
	 * The toDatabase flag and bypassChecks are forwarded with the ProcessRecord.
	 */
	public boolean transferData (Application app, DBConnection dbCon, Session session, Locale locale, List<CellData> cellDataList, boolean toDatabase, 
			ProcessRecord processRecord, boolean bypassChecks) throws Exception
	{
		return OperatingMethodsUpdate.transferData  (app, dbCon, session, locale, cellDataList, toDatabase, processRecord, bypassChecks); 
	}

	/**
	 * Returns the add-ins visible in the integer security context given.
	 */
	public Vector<AddIn> getAddinList (Application app, DBConnection dbCon, User user, int securityContext) throws Exception
	{
		return AddInMethods.getAddinList  (app, dbCon,  user, securityContext);
	}

	/**
	 * Writes one AddIn with the user.
	 */
	public void updateAddIn (Application app, DBConnection dbCon, AddIn addIn, User user) throws Exception
	{
		AddInMethods.updateAddIn  (app, dbCon, addIn, user);
	}

	public void deleteAddIn (Application app, DBConnection dbCon, AddIn addIn, User user) throws Exception
	{
		AddInMethods.deleteAddIn (app, dbCon, addIn);
	}

	/**
	 * Eight arguments go to the add-in helper in order; it returns nothing.
	 */
	public void processAddInKeySegmentGeneratorData (Application app, DBConnection con, User user, AddIn addin, ClassOutline classOutline, 
			Version version, Year year, CellKey cellKey) throws Exception
	{
		AddInMethods.processAddInKeySegmentGeneratorData (app, con, user, addin, classOutline, 
				version, year, cellKey);
	}

	/**
	 * row and col are plain ints passed beside oldCell, cell and rowCells; the helper's ArrayList
	 * of Cell is returned unchanged.
	 */
	public ArrayList<Cell> processCellChange (Application app, DBConnection con, User user, AddIn addin, 
											  View view, Version version, 	ClassOutline classOutline, Year year,
											  int row, int col, Cell oldCell, Cell cell, 
											  ArrayList<Cell> rowCells) throws Exception
	{
		return AddInMethods.processCellChange (app, con, user, addin, view, version, classOutline, year, row, col, oldCell, cell, rowCells); 
	}

	/**
	 * The preSave flag is forwarded, so one method serves both sides of a save.
	 */
	public void processOnSave (Application app, DBConnection con, User user, AddIn addin, 
			  						View view, Version version, ClassOutline classOutline, Year year, boolean preSave) throws Exception		
	{
		AddInMethods.processOnSave  (app, con, user, addin, view, version, classOutline, year, preSave);
	}
	
	/**
	 * The ViewData loaded for the view is handed to the add-in helper.
	 */
	public void processOnLoad (Application app, DBConnection con, User user, AddIn addin, 
			  View view, Version version, ClassOutline classOutline, Year year, ViewData viewData) throws Exception		
	{
		AddInMethods.processOnLoad  (app, con, user, addin, view, version, classOutline, year, viewData);
	}
		
	/**
	 * beforePost and genLines are forwarded; any text appended to messages is visible after
	 * return.
	 */
	public boolean processOnJournalPost (Application app, DBConnection dbCon, Session session, AddIn addin, Journal journal, StringBuffer messages, 
			boolean beforePost, boolean genLines) throws Exception	
	{
		return AddInMethods.processOnJournalPost (app, dbCon, session, addin, journal, messages, beforePost, genLines);  		
	}
	
	/**
	 * preImport, runId and processRecordId are forwarded unchanged.
	 */
	public boolean processOnImport (Application app, DBConnection dbCon, User user, AddIn addin, Import imp, int runId, 
			StringBuffer messages, boolean preImport, Locale locale, int processRecordId) throws Exception	
	{
		return AddInMethods.processOnImport (app, dbCon, user, addin, imp, runId, messages, preImport, locale, processRecordId);  		
	}

	/**
	 * Same shape as processOnImport without a pre-import flag.
	 */
	public boolean processOnExport (Application app, DBConnection dbCon, User user, AddIn addin, Export exp, int runId, StringBuffer messages,
									Locale locale, int processRecordId) throws Exception	
	{
		return AddInMethods.processOnExport (app, dbCon, user, addin, exp, runId, messages, locale, processRecordId);  		
	}

	/**
	 * Runs an AddInRoutine through the add-in helper with runId and processRecordId.
	 */
	public boolean processAddInRoutine (Application app, DBConnection con, User user, AddIn addin, 
										AddInRoutine addInRoutine, int runId, StringBuffer messages, 
										Locale locale, int processRecordId) throws Exception		
	{
		return AddInMethods.processAddInRoutine  (app, con, user, addin, addInRoutine, runId, messages, locale, processRecordId);
	}
	
	/**
	 * Returns a WorkflowSet for the user.
	 */
	public WorkflowSet getWorkflowParams (Application app, DBConnection dbCon, User user) throws Exception
	{
		return WorkflowMethods.getWorkflowParams (app, dbCon, user);
	}

	/**
	 * Returns nothing; mapping nodes can only arrive through the WorkflowMapping passed in.
	 */
	public void getWorkflowMappingNodes (Application app, DBConnection dbCon, User user, WorkflowMapping workflowMapping) throws Exception
	{
		WorkflowMethods.getWorkflowMappingNodes (app, dbCon, user, workflowMapping);
	}
	
	/**
	 * Deleted and current routings and mappings, plus contexts, go in one call so the helper
	 * receives every change together.
	 */
	public void updateWorkflowParams (Application app, DBConnection dbCon, User user, Vector<WorkflowRouting> deletedRoutings, Vector<WorkflowRouting> routings, 
			Vector<WorkflowMapping> deletedMappings, Vector<WorkflowMapping> mappings, Vector<WorkflowContext> contexts) throws Exception
	{
		WorkflowMethods.updateWorkflowParams (app, dbCon, user, deletedRoutings, routings, deletedMappings, mappings, contexts);
	}
	
	/**
	 * Returns nothing; status can only arrive through the CellData passed in.
	 */
	public void attachWorkflowStatus (Application app, DBConnection dbCon, Session session, CellData cellData, Vector<ElementItem> restrictedElementItems) throws Exception
	{
		WorkflowMethods.attachWorkflowStatus (app, dbCon, session, cellData, restrictedElementItems);
	}
	
	/**
	 * Returns the helper's Pair of two Booleans unchanged; what each one means is set by the
	 * helper.
	 */
	public Pair<Boolean, Boolean> isLockedForWorkflow (Application app, DBConnection dbCon, Session session, WorkflowContext wfContext, ElementItem planningComboElement, CellData cellData) throws Exception
	{
		return WorkflowMethods.isLockedForWorkflow (app, dbCon, session, wfContext, planningComboElement, cellData);
	}
			
	/**
	 * Returns the CellKey Vector from the submission.
	 */
	public Vector<CellKey> submitWorkflow (Application app, DBConnection dbCon, Session session, Locale locale, WorkflowSubmission submission) throws Exception
	{		
		return WorkflowMethods.submitWorkflow (app, dbCon, session, locale, submission); 
	}
	
	/**
	 * Takes a WorkflowRouting named reportParams as report input.
	 */
	public WorkflowReportSet getWorkflowReport (Application app, DBConnection dbCon, Session session, WorkflowContext wfContext, WorkflowRouting reportParams) throws Exception
	{
		return WorkflowMethods.getWorkflowReport (app, dbCon, session, wfContext, reportParams);  
	}
				
	/**
	 * Returns the helper's answer for the WorkflowContext given.
	 */
	public boolean isWorkflowContext (Application app, DBConnection dbCon, WorkflowContext wfContext) throws Exception
	{
		return WorkflowMethods.isWorkflowContext (app, dbCon, wfContext); 
	}
	
	/**
	 * Returns finalized items for the workflow context, using the session.
	 */
	public List<ElementItem> getWorkflowElementItemsFinalized (Application app, DBConnection dbCon, Session session, WorkflowContext wfContext) throws Exception
	{
		return WorkflowMethods.getWorkflowElementItemsFinalized (app, dbCon, session, wfContext); 
	}
	
	/**
	 * generateIdFromAddIn is forwarded with the journal.
	 */
	public boolean createJournal (Application app, DBConnection dbCon, Session session, Journal journal, Locale locale, boolean generateIdFromAddIn) throws Exception
	{
		return OperatingMethodsJournals.createJournal  (app, dbCon, session, journal, locale, generateIdFromAddIn); 
	}

	/**
	 * Deletes one Journal with the user.
	 */
	public void deleteJournal (Application app, DBConnection dbCon, User user, Journal journal) throws Exception
	{
		OperatingMethodsJournals.deleteJournal  (app, dbCon, user, journal); 
	}
	
	/**
	 * Writes one Journal with user and locale.
	 */
	public void updateJournal (Application app, DBConnection dbCon, User user, Journal journal, Locale locale) throws Exception
	{
		OperatingMethodsJournals.updateJournal  (app, dbCon, user, journal, locale); 
	}
	
	/**
	 * The allVY flag is forwarded with version, class outline and year.
	 */
	public JournalsSet getJournals (Application app, DBConnection dbCon, User user, Version version, ClassOutline classOutline, Year year, boolean allVY) throws Exception
	{
		return OperatingMethodsJournals.getJournals  (app, dbCon, user, version, classOutline, year, allVY); 
	}
	
	/**
	 * Returns nothing; the header can only arrive through the Journal passed in.
	 */
	public void getJournalHeader (Application app, DBConnection dbCon, Session session, Journal journal) throws Exception
	{
		OperatingMethodsJournals.getJournalHeader  (app, dbCon, session, journal); 
	}

	/**
	 * Returns nothing; lines can only arrive through the Journal passed in.
	 */
	public void getJournalLines (Application app, DBConnection dbCon, Session session, Locale locale, Journal journal) throws Exception
	{
		OperatingMethodsJournals.getJournalLines  (app, dbCon, session, locale, journal); 
	}
	
	/**
	 * Returns nothing; any result stays in the JournalLine passed in or in an exception.
	 */
	public void validateJournalLine (Application app, DBConnection dbCon, Session session, Locale locale, JournalLine journalLine) throws Exception
	{
		OperatingMethodsJournals.validateJournalLine  (app, dbCon, session, locale, journalLine); 
	}
	
	/**
	 * Any text appended to message is visible to the caller after return.
	 */
	public boolean autoGenJournalLines (Application app, DBConnection dbCon, Session session, Locale locale, Journal journal, StringBuffer message) throws Exception
	{
		return OperatingMethodsJournals.autoGenJournalLines  (app, dbCon, session, locale, journal, message); 
	}
	
	/**
	 * Any text appended to message is visible after return.
	 */
	public boolean postJournal (Application app, DBConnection dbCon, Session session, Locale locale, Journal journal, StringBuffer message) throws Exception
	{	
		return OperatingMethodsJournals.postJournal  (app, dbCon, session, locale, journal, message); 
	}
	
	/**
	 * Returns the ReportSet for the session.
	 */
	public ReportSet getReports (Application app, DBConnection dbCon, Session session) throws Exception
	{
		return ReportingMethodsDesigner.getReports  (app, dbCon, session); 
	}
	
	/**
	 * Returns nothing; the definition can only arrive through the Report passed in.
	 */
	public void getReportDefinition (Application app, DBConnection dbCon, Session session, Report report) throws Exception
	{
		ReportingMethodsDesigner.getReportDefinition  (app, dbCon, session, report);
	}

	/**
	 * Returns the designer elements for the session.
	 */
	public ReportDesignerElements getReportDesignerElements (Application app, DBConnection dbCon, Session session) throws Exception
	{
		return ReportingMethodsDesigner.getReportDesignerElements  (app, dbCon, session); 
	}
	
	/**
	 * Writes one Report with user and secAdmin.
	 */
	public void updateReport (Application app, DBConnection dbCon, User user, Report report, boolean secAdmin) throws Exception
	{
		ReportingMethodsDesigner.updateReport  (app, dbCon, user, report, secAdmin); 
	}
	
	/**
	 * fullDelete is forwarded unchanged.
	 */
	public void deleteReport (Application app, DBConnection dbCon, Report report, boolean fullDelete) throws Exception
	{
		ReportingMethodsDesigner.deleteReport  (app, dbCon, report, fullDelete); 
	}
	
	/**
	 * Folder-only update, parallel to updateVersionFolder.
	 */
	public void updateReportFolder (Application app, DBConnection dbCon, User user, Report report) throws Exception
	{
		ReportingMethodsDesigner.updateReportFolder  (app, dbCon, user, report);		
	}
	
	/**
	 * Existence check for a Report.
	 */
	public boolean isReportExisting (Application app, DBConnection dbCon, Report report) throws Exception
	{
		return ReportingMethodsDesigner.isReportExisting  (app, dbCon, report); 	
	}
	
	/**
	 * Reuses the operating view-selection helper for report page selections.
	 */
	public ReportPageSelection getReportPageSelectionItems (Application app, DBConnection dbCon, ReportPageSelection selection, User user) throws Exception
	{
		// The helper's return value is discarded, so any items reach the caller only through
		// changes made to the selection object passed in.
		OperatingMethodsRetrieve.getViewSelectionItems  (app, dbCon, selection, user);	
		// Returns the same object the caller passed in, not a new one.
		return selection;
	}

	/**
	 * Runs an on-line extract for the Report with session and locale.
	 */
	public ReportData extractReportDataOnLine (Application app, DBConnection dbCon, Session session, Locale locale, Report report) throws Exception
	{
		return ReportingMethodsExtract.extractReportDataOnLine  (app, dbCon, session, locale, report); 	
	}
	
	/**
	 * Scheduled extract, adding a ProcessRecord and overrides.
	 */
	public ReportData extractReportDataScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, Report report, ReportScheduleOverrides overrides) throws Exception
	{
		return ReportingMethodsExtract.extractReportDataScheduler  (app, dbCon, session, locale, processRecord, report, overrides); 	
	}
	
	/**
	 * Cancels through ProcessMonitorUtilities, the same routine used for imports, exports and the
	 * batch operations.
	 */
	public void cancelReportExtract (Application app, DBConnection dbCon, Session session, Locale locale, Report report) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, report);	
	}
	
	/**
	 * Takes no DBConnection; the remove flag is forwarded.
	 */
	public ProcessRecord getMonitoredProcessRecord (Application app, Session session, Locale locale, Monitorable monitorable, boolean remove) throws Exception
	{
		return ProcessMonitorMethods.getMonitoredProcessRecord  (app, session, locale, monitorable, remove); 
	}
	
	/**
	 * Returns the stored report list for the session.
	 */
	public List<Report> getStoredReportList (Application app, DBConnection dbCon, Session session) throws Exception
	{
		return ReportingMethodsExtract.getStoredReportList  (app, dbCon, session); 
	}
	
	/**
	 * Takes a list of reports and returns the list the helper produces.
	 */
	public List<Report> getStoredReports (Application app, DBConnection dbCon, Session session, List<Report> reports) throws Exception
	{
		return ReportingMethodsExtract.getStoredReports  (app, dbCon, session, reports); 
	}
	
	/**
	 * Deletes the stored reports listed, for the session.
	 */
	public void deleteStoredReports (Application app, DBConnection dbCon, Session session, List<Report> reports) throws Exception
	{
		ReportingMethodsExtract.deleteStoredReports  (app, dbCon, session, reports); 
	}
	
	/**
	 * Distributes the stored reports listed, for the session.
	 */
	public void distributeStoredReports (Application app, DBConnection dbCon, Session session, List<Report> reports) throws Exception
	{
		ReportingMethodsExtract.distributeStoredReports  (app, dbCon, session, reports); 
	}
	
	/**
	 * Takes no DBConnection; toEMails is one string while suffixes is a List.
	 */
	public boolean emailReport (Application app, Locale locale, Report report, String fromEMail, String toEMails, 
			   					List<String> suffixes, String message) throws Exception
	{
		return ReportingMethodsExtract.emailReport  (app, locale, report, fromEMail, toEMails, suffixes, message); 
	}
	
	/**
	 * Returns the ImportSet for the user.
	 */
	public ImportSet getImports (Application app, DBConnection dbCon, User user) throws Exception
	{
		return ModelImportMethods.getImports  (app, dbCon, user); 
	}
	
	/**
	 * Takes an Import as the lookup argument and returns the one the helper produces.
	 */
	public Import getImport (Application app, DBConnection dbCon, User user, Import imp) throws Exception
	{
		return ModelImportMethods.getImport  (app, dbCon, user, imp); 
	}

	/**
	 * Deletions and updates go in one call with secAdmin.
	 */
	public void updateImports (Application app, DBConnection dbCon, User user, List<Import> impsToDelete, List<Import> impsToUpdate, boolean secAdmin) throws Exception
	{
		ModelImportMethods.updateImports  (app, dbCon, user, impsToDelete, impsToUpdate, secAdmin); 
	}
	
	/**
	 * On-line import run with session and locale.
	 */
	public void executeImportOnLine (Application app, DBConnection dbCon, Session session, Locale locale, Import imp) throws Exception
	{
		ModelImportMethods.executeImportOnLine  (app, dbCon, session, locale, imp); 
	}
	
	/**
	 * Scheduled import with a ProcessRecord and a VersionClassYear.
	 */
	public boolean executeImportScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, Import imp, VersionClassYear vcy) throws Exception
	{
		return ModelImportMethods.executeImportScheduler  (app, dbCon, session, locale, processRecord, imp, vcy); 
	}
	
	/**
	 * Uses the shared cancel routine with the Import.
	 */
	public void cancelImport (Application app, DBConnection dbCon, Session session, Locale locale, Import imp) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, imp);
	}
	
	/**
	 * Returns the ExportSet for the user.
	 */
	public ExportSet getExports (Application app, DBConnection dbCon, User user) throws Exception
	{
		return ModelExportMethods.getExports  (app, dbCon, user); 
	}
	
	/**
	 * Takes an Export as the lookup argument and returns the one the helper produces.
	 */
	public Export getExport (Application app, DBConnection dbCon, User user, Export exp) throws Exception
	{
		return ModelExportMethods.getExport  (app, dbCon, user, exp); 
	}

	/**
	 * Deletions and updates go in one call with secAdmin.
	 */
	public void updateExports (Application app, DBConnection dbCon, User user, List<Export> expsToDelete, List<Export> expsToUpdate, boolean secAdmin) throws Exception
	{
		ModelExportMethods.updateExports  (app, dbCon, user, expsToDelete, expsToUpdate, secAdmin); 
	}
	
	/**
	 * On-line export run with session and locale.
	 */
	public void executeExportOnLine (Application app, DBConnection dbCon, Session session, Locale locale, Export exp) throws Exception
	{
		ModelExportMethods.executeExportOnLine  (app, dbCon, session, locale, exp); 
	}
	
	/**
	 * Scheduled export with a ProcessRecord and a VersionClassYear.
	 */
	public boolean executeExportScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, Export exp, VersionClassYear vcy) throws Exception
	{
		return ModelExportMethods.executeExportScheduler  (app, dbCon, session, locale, processRecord, exp, vcy); 
	}
	
	/**
	 * Uses the shared cancel routine with the Export.
	 */
	public void cancelExport (Application app, DBConnection dbCon, Session session, Locale locale, Export exp) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, exp);
	}
	
	/**
	 * Returns the ReforecastSet for the user.
	 */
	public ReforecastSet getReforecasts (Application app, DBConnection dbCon, User user) throws Exception
	{
		return ReforecastMethods.getReforecasts  (app, dbCon, user);
	}

	/**
	 * Takes a Reforecast as the lookup argument and returns the one the helper produces.
	 */
	public Reforecast getReforecast (Application app, DBConnection dbCon, User user, Reforecast forecast) throws Exception
	{
		return ReforecastMethods.getReforecast  (app, dbCon, user, forecast);
	}
	
	/**
	 * Deletions and updates go in one call with secAdmin.
	 */
	public void updateReforecasts (Application app, DBConnection dbCon, User user, List<Reforecast> forecastsToDelete, List<Reforecast> forecastsToUpdate, boolean secAdmin) throws Exception
	{
		ReforecastMethods.updateReforecasts  (app, dbCon, user, forecastsToDelete, forecastsToUpdate, secAdmin); 
	}
	
	/**
	 * On-line reforecast run.
	 */
	public void executeReforecastOnLine (Application app, DBConnection dbCon, Session session, Locale locale, Reforecast reforecast) throws Exception
	{
		ReforecastMethods.executeReforecastOnLine  (app, dbCon, session, locale, reforecast); 
	}
	
	/**
	 * Scheduled reforecast with a ProcessRecord and a VersionClassYear.
	 */
	public boolean executeReforecastScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, Reforecast reforecast, VersionClassYear vcy) throws Exception
	{
		return ReforecastMethods.executeReforecastScheduler  (app, dbCon, session, locale, processRecord, reforecast, vcy); 
	}
	
	/**
	 * Uses the shared cancel routine with the Reforecast.
	 */
	public void cancelReforecast (Application app, DBConnection dbCon, Session session, Locale locale, Reforecast reforecast) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, reforecast);
	}
	
	/**
	 * Returns the AddInRoutineSet for the user.
	 */
	public AddInRoutineSet getAddInRoutines (Application app, DBConnection dbCon, User user) throws Exception
	{
		return AddInRoutineMethods.getAddInRoutines  (app, dbCon, user);
	}

	/**
	 * Takes an AddInRoutine as the lookup argument and returns the one the helper produces.
	 */
	public AddInRoutine getAddInRoutine (Application app, DBConnection dbCon, User user, AddInRoutine routine) throws Exception
	{
		return AddInRoutineMethods.getAddInRoutine  (app, dbCon, user, routine);
	}
	
	/**
	 * Deletions and updates go in one call with secAdmin.
	 */
	public void updateAddInRoutines (Application app, DBConnection dbCon, User user, List<AddInRoutine> routinesToDelete, List<AddInRoutine> routinesToUpdate, boolean secAdmin) throws Exception
	{
		AddInRoutineMethods.updateAddInRoutines  (app, dbCon, user, routinesToDelete, routinesToUpdate, secAdmin); 
	}
	
	/**
	 * On-line routine run.
	 */
	public void executeAddInRoutineOnLine (Application app, DBConnection dbCon, Session session, Locale locale, AddInRoutine routine) throws Exception
	{
		AddInRoutineMethods.executeAddInRoutineOnLine  (app, dbCon, session, locale, routine); 
	}
	
	/**
	 * Scheduled routine run with a ProcessRecord and a VersionClassYear.
	 */
	public boolean executeAddInRoutineScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, AddInRoutine routine, VersionClassYear vcy) throws Exception
	{
		return AddInRoutineMethods.executeAddInRoutineScheduler  (app, dbCon, session, locale, processRecord, routine, vcy); 
	}
	
	/**
	 * Uses the shared cancel routine with the AddInRoutine.
	 */
	public void cancelAddInRoutine (Application app, DBConnection dbCon, Session session, Locale locale, AddInRoutine routine) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, routine);
	}

	/**
	 * Returns the AllocationSet for the user.
	 */
	public AllocationSet getAllocations (Application app, DBConnection dbCon, User user) throws Exception
	{
		return AllocationMethods.getAllocations  (app, dbCon, user);
	}

	/**
	 * Takes an Allocation as the lookup argument and returns the one the helper produces.
	 */
	public Allocation getAllocation (Application app, DBConnection dbCon, User user, Allocation allocation) throws Exception
	{
		return AllocationMethods.getAllocation  (app, dbCon, user, allocation);
	}
	
	/**
	 * Adds a third list, allocsToUpdateSeqNo, beside deletions and updates.
	 */
	public void updateAllocations (Application app, DBConnection dbCon, User user, List<Allocation> allocsToDelete, List<Allocation> allocsToUpdate, List<Allocation> allocsToUpdateSeqNo, boolean secAdmin) throws Exception
	{
		AllocationMethods.updateAllocations  (app, dbCon, user, allocsToDelete, allocsToUpdate, allocsToUpdateSeqNo, secAdmin); 
	}
	
	/**
	 * On-line allocation run.
	 */
	public void executeAllocationOnLine (Application app, DBConnection dbCon, Session session, Locale locale, Allocation allocation) throws Exception
	{
		AllocationMethods.executeAllocationOnLine  (app, dbCon, session, locale, allocation); 
	}
	
	/**
	 * The public name is plural but the helper method is singular, executeAllocationScheduler;
	 * search for the singular name when tracing it.
	 */
	public boolean executeAllocationsScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, Allocation allocation, VersionClassYear vcy) throws Exception
	{
		return AllocationMethods.executeAllocationScheduler  (app, dbCon, session, locale, processRecord, allocation, vcy); 
	}

	/**
	 * Unlike the on-line and scheduled runs, it takes bypassKeyLocks and returns the helper's
	 * boolean.
	 */
	public boolean executeAllocation (Application app, DBConnection dbCon, Session session, Locale locale, Allocation allocation, ProcessRecord processRecord, boolean bypassKeyLocks) throws Exception
	{
		return AllocationMethods.executeAllocation  (app, dbCon, session, locale, allocation, processRecord, bypassKeyLocks);
	}

	/**
	 * Uses the shared cancel routine with the Allocation.
	 */
	public void cancelAllocation (Application app, DBConnection dbCon, Session session, Locale locale, Allocation allocation) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, allocation);
	}
	
	/**
	 * Returns the CalculationSet for the user.
	 */
	public CalculationSet getCalculations (Application app, DBConnection dbCon, User user) throws Exception
	{
		return CalculationMethods.getCalculations  (app, dbCon, user);
	}

	/**
	 * Takes a Calculation as the lookup argument and returns the one the helper produces.
	 */
	public Calculation getCalculation (Application app, DBConnection dbCon, User user, Calculation calculation) throws Exception
	{
		return CalculationMethods.getCalculation  (app, dbCon, user, calculation);
	}
	
	/**
	 * Adds calcsToUpdateSeqNo beside deletions and updates, as with allocations.
	 */
	public void updateCalculations (Application app, DBConnection dbCon, User user, List<Calculation> calcsToDelete, List<Calculation> calcsToUpdate, List<Calculation> calcsToUpdateSeqNo, boolean secAdmin) throws Exception
	{
		CalculationMethods.updateCalculations  (app, dbCon, user, calcsToDelete, calcsToUpdate, calcsToUpdateSeqNo, secAdmin); 
	}
	
	/**
	 * On-line calculation run.
	 */
	public void executeCalculationOnLine (Application app, DBConnection dbCon, Session session, Locale locale, Calculation calculation) throws Exception
	{
		CalculationMethods.executeCalculationOnLine  (app, dbCon, session, locale, calculation); 
	}
	
	/**
	 * Plural public name, singular helper executeCalculationScheduler.
	 */
	public boolean executeCalculationsScheduler (Application app, DBConnection dbCon, Session session, Locale locale, ProcessRecord processRecord, Calculation calculation, VersionClassYear vcy) throws Exception
	{
		return CalculationMethods.executeCalculationScheduler  (app, dbCon, session, locale, processRecord, calculation, vcy); 
	}
	
	/**
	 * Uses the shared cancel routine with the Calculation.
	 */
	public void cancelCalculation (Application app, DBConnection dbCon, Session session, Locale locale, Calculation calculation) throws Exception
	{
		ProcessMonitorUtilities.cancelMonitorable  (app, dbCon, session, locale, calculation);
	}
	
	/**
	 * The freeFormReportType integer is forwarded with session and locale.
	 */
	public List<FreeFormReport> getFreeFormReportsList (Application app, DBConnection dbCon, Session session, Locale locale, int freeFormReportType) throws Exception
	{
		return FreeFormReportMethods.getFreeFormReportsList  (app, dbCon, session, locale, freeFormReportType); 
	}
	
	/**
	 * Returns free-form reports for the session and locale.
	 */
	public List<FreeFormReport> getFreeFormReports (Application app, DBConnection dbCon, Session session, Locale locale) throws Exception
	{
		return FreeFormReportMethods.getFreeFormReports  (app, dbCon, session, locale);
	}
	
	/**
	 * The name is spelled upateFreeFormReports both here and in the helper, so searches must use
	 * that spelling.
	 */
	public boolean upateFreeFormReports (Application app, DBConnection dbCon, Session session, List<FreeFormReport> reportsToDelete, List<FreeFormReport> reportsToUpdate) throws Exception
	{
		return FreeFormReportMethods.upateFreeFormReports  (app, dbCon, session, reportsToDelete, reportsToUpdate);
	}
	
	/**
	 * Returns the helper's JasperPrint unchanged; locale comes before session here, unlike the
	 * other methods.
	 */
	public JasperPrint executeFreeFormReport (Application app, DBConnection dbCon, Locale locale, Session session, FreeFormReport freeFormReport) throws Exception
	{
		return FreeFormReportMethods.executeFreeFormReport  (app, dbCon, locale, session, freeFormReport);
	}
}
