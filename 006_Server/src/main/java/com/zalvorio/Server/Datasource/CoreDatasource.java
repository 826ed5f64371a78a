/*
 * Declares the data-access contract the server codes against for persisted application data. It
 * covers users and security, sessions, system messages, job schedules, process records, messenger
 * settings, model objects (elements, trees, years, classes, versions, views), operating cells,
 * add-ins, workflow, journals, reports, and the import, export, reforecast, add-in routine,
 * allocation, calculation and free-form report operations. Most methods take the Application plus
 * a DBConnection that the caller supplies, so one connection can be shared across several calls.
 * Every method declares throws Exception, so each caller must catch or propagate a checked
 * exception.
 */
package com.zalvorio.Server.Datasource;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Locale.LocaleStrings;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Only abstract method signatures are declared here, so every behaviour, including how null or
 * empty arguments are treated, lies in the implementing class. Many getters return void and hand
 * their result back by changing the state of an argument object. Write methods take the objects to
 * save and, where the name ends in a plural, separate lists or vectors of records to add and to
 * delete.
 */
public interface CoreDatasource {
   /**
    * Returns a Vector rather than a set, so the element order and any duplicates are whatever the
    * implementation produces.
    */
   public  Vector<DBExecutableObject> getExecutableObjects(Application app, DBConnection conn) throws Exception;        
   /**
    * Takes a single DBExecutableObject, so saving several objects needs one call per object.
    */
   public  void updateExecutableObjects(Application app, DBConnection conn, DBExecutableObject eo) throws Exception;
      /**
       * The parameter type matches updateExecutableObjects, so an object returned by
       * getExecutableObjects can be passed straight back here for removal.
       */
      public  void deleteExecutableObjects(Application app, DBConnection conn, DBExecutableObject eo) throws Exception;
   
    /**
     * Receives the version as a plain String and reports the outcome only as a boolean, so a
     * caller cannot tell from the result why a version was rejected.
     */
    public  boolean validateVersion(Application app, DBConnection conn, String version) throws Exception;
    
     /**
      * Pairs with getAvailableApps below: an AppModule saved here is of the type that getter
      * returns.
      */
     public  void updateAvailableApp(Application app, DBConnection conn, AppModule objAppModule) throws Exception;

    public  Vector<AppModule> getAvailableApps(Application app, DBConnection conn) throws Exception;

  
     /**
      * bThrowErrorOnDuplicate lets the caller choose whether a clash with an existing user is
      * raised as an exception; the return type is void, so it gives no other duplicate signal.
      */
     public  void updateUser(Application app, DBConnection conn, User u,boolean bThrowErrorOnDuplicate) throws Exception;
    
    public  void deleteUser(Application app, DBConnection conn, User u) throws Exception;
    
    /**
     * Takes both a source user and a target user, so the copy direction is fixed by argument
     * order: uFrom first, uTo second.
     */
    public  void duplicateUserSecurity(Application app, DBConnection conn, User uFrom, User uTo) throws Exception;
    
     /**
      * Unlike most getters in this interface, this one is typed to the List interface rather than
      * Vector or ArrayList, so callers should rely only on List operations.
      */
     public  List<SystemUpdate> getUpdates(Application app, DBConnection conn) throws Exception;

    /**
     * bActiveOnly is the only filter; passing false asks for users without that restriction.
     */
    public Vector<User> getUsers(Application app, DBConnection conn, boolean bActiveOnly) throws Exception;
    
    public  RoleObjectSet getRoleObjectSet(Application app, DBConnection conn) throws Exception;

    public  UserObjectSet getUserObjectSet(Application app, DBConnection conn) throws Exception;

    /**
     * Accepts additions (vecNew) and removals (vecDel) in a single call, so one round trip can
     * apply both. The element type ObjectSecurity is shared by user and role entries, which is why
     * one method serves both.
     */
    public  void updateUserOrRoleObjects(Application app, DBConnection conn, Vector<ObjectSecurity> vecNew, Vector<ObjectSecurity> vecDel, boolean bThrowErrorOnDuplicate) throws Exception;

    public  UserRoleSet getUserRoleSet(Application app, DBConnection conn) throws Exception;

    /**
     * The same new/delete pairing as updateUserOrRoleObjects, applied to user-to-role links.
     */
    public  void updateUserRoles(Application app, DBConnection conn, Vector<UserRole> vecNew, Vector<UserRole> vecDel) throws Exception;

   /**
    * intMaxLicenseCount is an int array, and because Java passes the array reference, the
    * implementation can write a value into an element that the caller then reads. objSession is
    * passed in as well, so session state can be set during validation, and the validated User is
    * the return value.
    */
   public  User validateUser(Application app, DBConnection conn, String userName, String password, int[] intMaxLicenseCount, Session objSession) throws Exception;
    
    /**
     * Takes a User and returns a User, so the argument can serve as the lookup key and the result
     * as the filled record; whether the same instance comes back is up to the implementation.
     */
    public  User getUser(Application app, DBConnection conn, User u) throws Exception;
   
    /**
     * Resolves security for one user against one Secureable object. The overload near the end of
     * this section does the same from lists the caller has already loaded, with no Application or
     * connection.
     */
    public  ObjectSecurity getObjectSecurityForUser(Application app, DBConnection conn, User u, Secureable objSecurable) throws Exception;

   /**
    * Takes only the Secureable, with no user or role, so its scope is every entry for that object;
    * deleteObjectSecurityUser below narrows it to one user.
    */
   public  void deleteObjectSecurity(Application app, DBConnection conn, Secureable objSecurable) throws Exception;
   
   public  void deleteObjectSecurityUser(Application app, DBConnection conn, Secureable objSecurable, User u) throws Exception;

   /**
    * Returns one ObjectSecurity per user entry found for the object; getObjectSecurityForAllRoles
    * is the matching call for roles.
    */
   public  Vector<ObjectSecurity> getObjectSecurityForAllUsers(Application app, DBConnection conn, Secureable objSecurable) throws Exception;
    
    public  Vector<ObjectSecurity> getObjectSecurityForAllRoles(Application app, DBConnection conn, Secureable objSecurable) throws Exception;

   public  Vector<Role> getRoles(Application app, DBConnection conn) throws Exception;

    /**
     * Follows the same pattern as updateUserRoles: new roles and roles to remove travel together
     * in one call.
     */
    public  void updateRoles(Application app, DBConnection conn, Vector<Role> vecNew, Vector<Role> vecDel) throws Exception;
    
    /**
     * This overload takes no user and returns UserRole links, while the overload below takes a
     * User and returns that user's Role objects; the two differ in both argument list and result
     * type.
     */
    public  Vector<UserRole> getUserRoles(Application app, DBConnection conn) throws Exception;
    
    public  Vector<Role> getUserRoles(Application app, DBConnection conn, User u) throws Exception;
    
    /**
     * Keyed by the Secureable passed in; the signature does not say how its type is derived from
     * the object.
     */
    public  Vector<ObjectSecurity> getRoleDefaultsByType(Application app, DBConnection conn, Secureable objSecurable) throws Exception;

    /**
     * Four overloads follow, split on two axes: user entries versus role entries, and a whole
     * Element versus a single ElementItem. A further pair further down adds version, class and
     * year.
     */
    public  ArrayList<ObjectSecurity> getUserElementItemSecurity(Application app, DBConnection conn, User u, Element objElement) throws Exception;
    
    public  ArrayList<ObjectSecurity> getUserRoleElementItemSecurity(Application app, DBConnection conn, User u, Element objElement) throws Exception;  
   
    public  ArrayList<ObjectSecurity> getUserElementItemSecurity(Application app, DBConnection conn, User u, ElementItem objElementItem) throws Exception;
    
    public  ArrayList<ObjectSecurity> getUserRoleElementItemSecurity(Application app, DBConnection conn, User u, ElementItem objElementItem) throws Exception;  
    
    /**
     * Both set getters below take a User, unlike getRoleObjectSet and getUserObjectSet, which take
     * none.
     */
    public  RoleElementItemSet getRoleElementItemSet(Application app, DBConnection conn, User u) throws Exception;

    public  UserElementItemSet getUserElementItemSet(Application app, DBConnection conn, User u) throws Exception;

    /**
     * The same new, delete and duplicate-flag shape as updateUserOrRoleObjects, applied to
     * element-item security rows.
     */
    public  void updateUserOrRoleElementItems(Application app, DBConnection conn, Vector<ObjectSecurity> vecNew, Vector<ObjectSecurity> vecDel, boolean bThrowErrorOnDuplicate) throws Exception;

   /**
    * Takes the acting User separately from the two roles; as with duplicateUserSecurity, argument
    * order decides which role is copied into which.
    */
   public  void duplicateRole(Application app, DBConnection conn, Role roleFrom, Role roleTo, User u) throws Exception;
 
    /**
     * This pair narrows element-item security by Version, ClassOutline and Year as well as the
     * item. Their ArrayList results fit the arrUserSecurity and arrRoleSecurity parameters of
     * getElementItemSecurityForUser below.
     */
    public  ArrayList<ObjectSecurity> getUserElementItemSecurity(Application app, DBConnection conn, User u, Version objVersion, ClassOutline objClass,Year objYear, ElementItem objElementItem) throws Exception;
    
    public  ArrayList<ObjectSecurity> getUserRoleElementItemSecurity(Application app, DBConnection conn, User u, Version objVersion, ClassOutline objClass,Year objYear, ElementItem objElementItem) throws Exception;

   
    /**
     * Receives the user list, the role list and a default ObjectSecurity that the caller has
     * already loaded. A caller can therefore load the lists once and resolve many items against
     * them without reloading per item.
     */
    public  ObjectSecurity getElementItemSecurityForUser(Application app, DBConnection conn, User u, ElementItem objElementItem, ObjectSecurity objSecurityDef, ArrayList<ObjectSecurity> arrUserSecurity,ArrayList<ObjectSecurity> arrRoleSecurity) throws Exception;
    
     /**
      * Takes only the user and item, so any user, role and default lookups must happen inside the
      * call. That makes it simpler to use than getElementItemSecurityForUser but gives no way to
      * reuse loaded lists.
      */
     public  ObjectSecurity getCombinedUserElementItemSecurity(Application app, DBConnection conn, User u, ElementItem objElementItem) throws Exception;
    
    public  Vector<ObjectSecurity> getElementItemSecurityForAllUsers(Application app, DBConnection conn, ElementItem objElementItem) throws Exception;
    
     public  Vector<ObjectSecurity> getElementItemSecurityForAllRoles(Application app, DBConnection conn, ElementItem objElementItem) throws Exception;
    
     
      /**
       * SecurityEntity is the one parameter type here that covers either a user or a role, so one
       * method serves both for a given Element.
       */
      public  Vector<ObjectSecurity> getElementItemSecurityByUserOrRole(Application app, DBConnection conn, SecurityEntity objEntity, Element objElement) throws Exception;
      
     /**
      * bDoForRoles selects between role rows and the alternative; the signature exposes no way to
      * ask for both at once.
      */
     public  Vector<ObjectSecurity> getElementItemSecurityByElement(Application app, DBConnection conn,Element objElement, boolean bDoForRoles) throws Exception;
    
    /**
     * Returns an ElementItem rather than security records, so the security data comes back
     * attached to an item object.
     */
    public  ElementItem getElementItemSecurity(Application app, DBConnection conn,ElementItem objElementItem, boolean bDoForRoles) throws Exception;
      
    /**
     * The only method in this group with neither an Application nor a DBConnection, so it can only
     * work from the Secureable, the two lists and the default it is given. An empty list is valid
     * input; what it yields is decided by the implementation.
     */
    public  ObjectSecurity getObjectSecurityForUser(User u, Secureable objSecurable, ArrayList<ObjectSecurity> arrUserSecurity,ArrayList<ObjectSecurity> arrRoleSecurity,ObjectSecurity objSecurityDef)  throws Exception;

   public  ArrayList<ObjectSecurity> getUserObjectTypeSecurity(Application app, DBConnection conn, User u, Secureable objSecurable) throws Exception;
    
    public  ArrayList<ObjectSecurity> getUserRoleObjectTypeSecurity(Application app, DBConnection conn, User u, Secureable objSecurable) throws Exception;
    
    /**
     * Returns a single ObjectSecurity, while the two methods above return lists; it is the only
     * one of the three meant to give one default result.
     */
    public  ObjectSecurity getUserDefaultObjectTypeSecurity(Application app, DBConnection conn, User u, Secureable objSecurable) throws Exception;
   
    
    public  void logSessions(Application app, DBConnection conn, Vector objSessions) throws Exception;
    
    /**
     * Returns a typed Vector of Session, in contrast with logSessions above, whose vector
     * parameter has no element type.
     */
    public  Vector<Session> getSessionsLog(Application app, DBConnection conn) throws Exception;
    
      /**
       * Takes one Session, so clearing several logged sessions takes one call each.
       */
      public  void deleteLoggedSession(Application app, DBConnection conn, Session objSession) throws Exception;
    
    /**
     * Each LocaleStrings element groups strings, while update and delete below work on one
     * LocaleString, so edits are made one localized entry at a time.
     */
    public  Vector<LocaleStrings> getSystemMessages(Application app, DBConnection conn) throws Exception;

    public  void updateSystemMessage(Application app, DBConnection conn, LocaleString objLocaleString) throws Exception;
    
    public  void deleteSystemMessage(Application app, DBConnection conn, LocaleString objLocaleString) throws Exception;  

 
    /**
     * Filters by a jobKey String, while getAllJobSchedules below takes no filter.
     */
    public Vector<JobSchedule> getJobSchedules(Application app, DBConnection conn, String jobKey) throws Exception;
    
    public Vector<JobSchedule> getAllJobSchedules(Application app, DBConnection conn) throws Exception;
    
    public void updateJobSchedule(Application app, DBConnection conn, JobSchedule jobOb) throws Exception;
    
    public void deleteJobSchedule(Application app, DBConnection conn, JobSchedule jobOb) throws Exception;
    
    /**
     * Lets a caller check for an existing schedule before calling updateJobSchedule, which has no
     * duplicate flag of its own.
     */
    public  boolean isJobScheduleExisting(Application app, DBConnection conn, JobSchedule jobOb) throws Exception;
    
    /**
     * Takes the User, so the list of schedulable types can differ from one caller to another.
     */
    public  Vector<JobScheduleItems> getSchedulableTypes(Application app, DBConnection conn, User objUser) throws Exception;   
     
    /**
     * The overrides are bound to one JobScheduleStep; the two delete overloads below clear them
     * either by step or by Report.
     */
    public  void updateSchedReportAdditionalParams(Application app, DBConnection conn, JobScheduleStep jobStep, ReportScheduleOverrides objOverrides) throws Exception;
    
    public  void deleteSchedReportAdditionalParams(Application app, DBConnection conn, JobScheduleStep jobStep) throws Exception;  
    
    public  void deleteSchedReportAdditionalParams(Application app, DBConnection conn, Report objReport) throws Exception; 
    
       
    /**
     * Declared void, so the values it reads can only come back by filling the objOverrides object
     * passed in; the caller must create that object before the call.
     */
    public  void getSchedReportAdditionalParams(Application app, DBConnection conn, JobScheduleStep jobStep, ReportScheduleOverrides objOverrides) throws Exception;
    
    
//----------------------------------------------------
// Process Monitor Methods
//----------------------------------------------------   
    

   public ProcessRecord getProcessRecord(Application app, DBConnection conn, int procKey) throws Exception;
   
   /**
    * Takes no filter arguments, unlike getProcessRecord above, which selects by an int key.
    */
   public ArrayList<ProcessRecord> getProcessRecords(Application app, DBConnection conn) throws Exception; 
    
   
   /**
    * Receives both an explicit vector of records and an int maxAge; the signature does not define
    * the unit of maxAge or how the two arguments combine.
    */
   public void deleteProcessRecords(Application app, DBConnection conn, Vector<ProcessRecord> vecProcs, int maxAge) throws Exception; 
   
   /**
    * saveTime is a boolean the caller sets on each save; the same flag name appears as bSaveTime
    * on getMonitoredProcessRecord.
    */
   public void updateProcessRecord(Application app, DBConnection conn, ProcessRecord objProcess, boolean saveTime) throws Exception; 
    
//----------------------------------------------------
// Process Monitor Parameters Methods
//----------------------------------------------------    

    public ProcessMonitorParams getProcessParams(Application app, DBConnection conn) throws Exception;
    
    /**
     * The pair to getProcessParams: the ProcessMonitorParams object read there is the type saved
     * here.
     */
    public void updateProcessParams(Application app, DBConnection conn, ProcessMonitorParams objMonitorParams) throws Exception;
    
    /**
     * Takes a Session and Locale but no DBConnection, so any database work must use a connection
     * obtained inside the call. The Monitorable argument is the object the returned ProcessRecord
     * relates to.
     */
    public ProcessRecord getMonitoredProcessRecord(Application app, Session objSession, Locale locale, Monitorable objMonitorable, boolean bSaveTime) throws Exception;  
    
    
//----------------------------------------------------
// Messenger Parameters Methods
//----------------------------------------------------    

    public MessengerParams getMessengerParams(Application app, DBConnection conn) throws Exception;
    
    /**
     * The pair to getMessengerParams, following the same get and update shape as the process
     * monitor parameters.
     */
    public void updateMessengerParams(Application app, DBConnection conn, MessengerParams objMessengerParams) throws Exception;
    
//----------------------------------------------------
// Messenger Sending Message Methods
//----------------------------------------------------    

    
   public void sendEMailMessage(Application app, User userFrom, User userTo, String strSubject, String strMessageBody) throws Exception;
     
    
    /**
     * Like sendEMailMessage just above, it takes no DBConnection and no subject, only sender,
     * recipient and body.
     */
    public void sendMessengerMessage(Application app, User userFrom, User userTo, String strMessageBody) throws Exception;
     
//----------------------------------------------------
// Element Admin Data Methods
//----------------------------------------------------    
    
    public ElementSet getElements(Application app, DBConnection conn,  User u) throws Exception;
    /**
     * bGetInfo is a boolean array, so the caller passes several flags in one argument; being an
     * array, its elements could also be written by the implementation and read back. parentType is
     * an int whose meaning is not fixed by the signature.
     */
    public Vector<Element> getElementList(Application app, DBConnection conn,  User u, int parentType, boolean bGetInfo[]) throws Exception;
    /**
     * Takes an Element and returns an Element, the same key-in, record-out shape used by getUser
     * and getClass.
     */
    public Element getElement( Application app, DBConnection conn,  User u, Element objElement) throws Exception;
   
    /**
     * Can be called before updateElement when the caller wants a check rather than relying on
     * throwErrorOnDuplicate.
     */
    public boolean isElementExisting(Application app, DBConnection conn, Element objElement) throws Exception;
    
    /**
     * Reports only whether items are present, as a boolean, not how many there are.
     */
    public boolean isElementItems(Application app, DBConnection conn,  Element objElement) throws Exception;
    
    /**
     * throwErrors lets a caller choose between an exception and a quieter failure; the void return
     * gives no other outcome signal.
     */
    public void deleteElement(Application app, DBConnection conn,  Element objElement, boolean throwErrors) throws Exception;
    
    /**
     * objListHolder is a StringBuffer, which is mutable, so the implementation can append text the
     * caller reads after the call alongside the boolean result. The same shape appears on
     * editClass, editVersion and editView.
     */
    public  boolean editElement(Application app, DBConnection conn, Element objElement, StringBuffer objListHolder) throws Exception;
    
    /**
     * Takes the acting User and a duplicate flag, the same shape as updateTree, updateClass and
     * updateVersion.
     */
    public void updateElement(Application app, DBConnection conn,  Element objElement, User u, boolean throwErrorOnDuplicate) throws Exception;
    
    /**
     * getIds and getRels choose what is loaded, and capacity is an int whose effect the signature
     * does not fix. The result is returned as an Element, so items come back attached to it.
     */
    public Element getElementItems(Application app, DBConnection conn, Element objElement, User u, boolean getIds, boolean getRels, int capacity) throws Exception; 
    
    /**
     * Two forms: this one returns the single ElementItem given, and the overload below is void and
     * works on a whole vector for one Element.
     */
    public ElementItem getElementItemRelationshipInfo(Application app, DBConnection conn, ElementItem objItem, User u) throws Exception; 
    
    /**
     * Being void, this overload can only deliver results by changing the ElementItem objects in
     * vecItems or other state.
     */
    public void getElementItemRelationshipInfo(Application app, DBConnection conn, Element objElement, Vector<ElementItem> vecItems, User u) throws Exception; 
    
    public boolean isElementItemExisting(Application app, DBConnection conn, ElementItem objItem) throws Exception;
    
    public void deleteElementItem(Application app, DBConnection conn,  ElementItem objItem, User u) throws Exception;
    
    /**
     * Same duplicate-flag pattern as updateElement, applied to a single item.
     */
    public void updateElementItem(Application app, DBConnection conn,  ElementItem objItem, User u, boolean throwErrorOnDuplicate) throws Exception;
    
    /**
     * Takes a child Element and one parent ElementItem and returns a list;
     * getRelatedElementItemsList below works across two whole Elements.
     */
    public Vector<ElementItem> getRelatedElementItems(Application app, DBConnection conn, Element objChild, ElementItem objParent, User u) throws Exception;
    
    /**
     * Returns a TreeMap, so keys are kept sorted and each key ElementItem appears at most once.
     */
    public TreeMap<ElementItem, ElementItem> getRelatedElementItemsList(Application app, DBConnection conn, Element objChild, Element objParent, User u) throws Exception;
    
    /**
     * Notes are loaded per item; update and delete below take one note each, and only the update
     * also takes the User.
     */
    public ArrayList<ElementItemNote> getElementItemNotes(Application app, DBConnection conn, ElementItem item) throws Exception;
    public void updateElementItemNote(Application app, DBConnection conn, ElementItemNote note, User u) throws Exception;
    public void deleteElementItemNote(Application app, DBConnection conn, ElementItemNote note) throws Exception;
    
    /**
     * The parameter is typed as Element though it is named item.
     */
    public List<ElementItem> getArchivedElementItems(Application app, DBConnection conn, Element item) throws Exception;
    
    public boolean isElementItemArchived(Application app, DBConnection conn, ElementItem item) throws Exception;
    /**
     * Takes a list of ElementItem, so many items can be handled in one call; the reverse check for
     * a single item is isElementItemArchived above.
     */
    public void updateArchiving(Application app, DBConnection conn, List<ElementItem> itemsToArchive) throws Exception;
    
//----------------------------------------------------
// Tree Admin Data Methods
//----------------------------------------------------    
    
 
    public Tree getTree(Application app, DBConnection conn, User u, Tree objTree, boolean bHierarchy) throws Exception;
   
    /**
     * Takes many switches: bAlternateHier, bNewName, bOnlyWithBalanceFormula and
     * bGetAllRelatedChildren, plus an int depth and an Element filter. Nodes come back on the
     * returned Tree.
     */
    public Tree getTreeNodes(Application app, DBConnection conn,User u,Tree objTree, boolean bAlternateHier,Element objElement, boolean bNewName, boolean bOnlyWithBalanceFormula, boolean bGetAllRelatedChildren, int depth) throws Exception;
   
    /**
     * Returns a TreeSet from this package's Trees data classes, not java.util.TreeSet, which this
     * interface does not import.
     */
    public TreeSet getTrees(Application app, DBConnection conn, User u) throws Exception;
    
    public Vector<Tree> getTreeList(Application app, DBConnection conn,  User u, int parentType) throws Exception;
    
    public boolean isTreeExisting(Application app, DBConnection conn,  Tree objCurrent) throws Exception;
   
    public void deleteTree(Application app, DBConnection conn,  Tree objCurrent, boolean throwErrors) throws Exception;
    
    public void updateTree(Application app, DBConnection conn,  Tree objCurrent, User u, boolean throwErrorOnDuplicate) throws Exception;
    
    public void deleteTreeNode(Application app, DBConnection conn,  TreeNode objNode, User u) throws Exception;
   
    /**
     * bTopParent changes which existence check is made; the signature does not say how.
     */
    public boolean isTreeNodeExisting(Application app, DBConnection conn,  TreeNode objNode, boolean bTopParent) throws Exception;
  
    
    public void updateTreeNode(Application app, DBConnection conn,  TreeNode objNode, User u) throws Exception;
    
    /**
     * Argument order fixes the copy direction, objTreeFrom then objTreeTo, as with duplicateRole.
     */
    public void duplicateTree(Application app, DBConnection conn,  User objUser, Tree objTreeFrom, Tree objTreeTo) throws Exception;
    
    /**
     * Needs both a parent TreeNode and an Element, so the result is tied to one node and one
     * element.
     */
    public Vector<ElementItem> getElementItemsForNode(Application app, DBConnection conn,  User u, TreeNode objParent, Element objElement) throws Exception;
   
    /**
     * Tree node notes use the same load, delete and update trio as element item notes; again only
     * the update takes the User.
     */
    public ArrayList<TreeNodeNote> getTreeNodeNotes(Application app, DBConnection conn, TreeNode node) throws Exception;
    
    public void deleteTreeNodeNote(Application app, DBConnection conn, TreeNodeNote note) throws Exception;
    
    public void updateTreeNodeNote(Application app, DBConnection conn, TreeNodeNote note, User u) throws Exception;


    
   //----------------------------------------------------
   // Year and Period Admin Data Methods
   //----------------------------------------------------   
    
    
   public Vector<Year> getAllYears(Application app, DBConnection conn, User u, boolean bInput, boolean bCubeYears) throws Exception;
     
   /**
    * There are two current-year getters: this one is per user and getCurrentYear below is not
    * named per user, though both take a User argument.
    */
   public Year getUserCurrentYear(Application app, DBConnection conn, User u) throws Exception;
   
   public Year getCurrentYear(Application app, DBConnection conn, User u) throws Exception;
   
   
    /**
     * Returns a ClassColumn for one ClassOutline, whereas getUserCurrentPeriods below returns one
     * UserPeriod per entry across classes.
     */
    public ClassColumn getUserCurrentPeriod(Application app, DBConnection conn, User u, ClassOutline objClass) throws Exception;
   
    public Vector<UserPeriod> getUserCurrentPeriods(Application app, DBConnection conn, User u) throws Exception;
    
    
    /**
     * bForCube is the only difference from getUserCurrentPeriod besides the name.
     */
    public ClassColumn getCurrentPeriod(Application app, DBConnection conn, User u, ClassOutline objClass, boolean bForCube) throws Exception;
   
    public void updateYear(Application app, DBConnection conn, Year objYear) throws Exception;
    
    /**
     * Takes the same Year type as updateYear, so one object can be passed to either call.
     */
    public void excludeYear(Application app, DBConnection conn, Year objYear) throws Exception;
    
   
    /**
     * Sets the current period through the ClassColumn, not through a Year or UserPeriod.
     */
    public void updateClassColumnCurrentPeriod(Application app, DBConnection conn, ClassColumn objClassColumn) throws Exception;
    
   
    public void updateUserCurrentYear(Application app, DBConnection conn, UserYear objUserYear) throws Exception;
    
    /**
     * The per-user setters take dedicated UserYear and UserPeriod objects rather than a User plus
     * a value.
     */
    public void updateUserCurrentPeriod(Application app, DBConnection conn, UserPeriod objUserPeriod) throws Exception;
    
   
      //----------------------------------------------------
   // Class Admin Data Methods
   //----------------------------------------------------   
    
    
    public ClassSet getClasses(Application app, DBConnection conn, User u) throws Exception;
    /**
     * The same key-in, record-out shape as getElement.
     */
    public ClassOutline getClass(Application app, DBConnection conn, User u, ClassOutline objClass) throws Exception;
    /**
     * Same bGetInfo boolean-array and parentType pattern as getElementList.
     */
    public Vector<ClassOutline> getClassList(Application app, DBConnection conn, User u, int parentType, boolean bGetInfo[]) throws Exception;
    
    public boolean isClassExisting(Application app, DBConnection conn,  ClassOutline objClass) throws Exception;
    
    /**
     * Same throwErrors switch as deleteElement and deleteTree.
     */
    public void deleteClass(Application app, DBConnection conn,  ClassOutline objClass, boolean throwErrors) throws Exception;
    
    /**
     * Same mutable StringBuffer holder and boolean result as editElement.
     */
    public boolean editClass(Application app, DBConnection conn, ClassOutline objClass, StringBuffer objListHolder) throws Exception;
    
    public void updateClass(Application app, DBConnection conn,  ClassOutline objClass, User u, boolean throwErrorOnDuplicate) throws Exception;
    
    
  //----------------------------------------------------
   // Version Admin Data Methods
   //----------------------------------------------------   
    
     public VersionSet getVersions(Application app, DBConnection conn, User u) throws Exception;
      /**
       * This overload also takes a ClassSet the caller already holds, so class data can be
       * supplied instead of being loaded again.
       */
      public VersionSet getVersions(Application app, DBConnection conn, User u, ClassSet objClasses) throws Exception;
      
     /**
      * versionKey is a boolean here, not a key value; its effect is not fixed by the signature.
      */
     public Vector<Version> getVersionList(Application app, DBConnection conn, User u,  boolean versionKey, int parentType) throws Exception;
      
     public Version getUserCurrentVersion(Application app, DBConnection conn, User u) throws Exception;
     
     public Version getVersion(Application app, DBConnection conn, User u, Version objVersion) throws Exception;
     
     /**
      * Declared void, so the statistics can only come back by changing the Version passed in.
      */
     public void getVersionStats(Application app, DBConnection conn, User u, Version objVersion) throws Exception;
    
     public boolean isVersionExisting(Application app, DBConnection conn,  Version objVersion) throws Exception;
    
     public void deleteVersion(Application app, DBConnection conn,  Version objVersion, boolean throwErrors) throws Exception;
     
     public boolean editVersion(Application app, DBConnection conn, Version objVersion, StringBuffer objListHolder) throws Exception;
     
     /**
      * The same duplicate-flag update shape used across the admin sections.
      */
     public void updateVersion(Application app, DBConnection conn,  Version objVersion, User u, boolean throwErrorOnDuplicate) throws Exception;
     
      /**
       * Folder placement is saved separately from updateVersion; updateReportFolder and
       * updateNavigatorObjectFolder follow the same split.
       */
      public void updateVersionFolder(Application app, DBConnection conn,  Version objVersion, User u) throws Exception;
    
     /**
      * Takes a Session and Locale rather than only a User, like the other bulk data operations in
      * this interface. The scope is carried by the VersionClassYearDelete object.
      */
     public void deleteVersionData(Application app, DBConnection conn, Session objSession, Locale locale, VersionClassYearDelete objInfo) throws Exception;  
    
     
     /**
      * The source and target are carried by the VersionClassYearCopy object, not by separate
      * arguments.
      */
     public void copyVersionData(Application app, DBConnection conn, Session objSession, Locale locale, VersionClassYearCopy objInfo) throws Exception;  
     
     
     //----------------------------------------------------
   // Navigator Tree Methods
   //----------------------------------------------------
     public NavigatorTree getNavigatorTree(Application app, DBConnection conn, User u,
            String treeCode, Vector<NavigatorObject> objects) throws Exception;

     /**
      * Pairs with getNavigatorTree above; both are keyed by the treeCode String and the User.
      */
     public void updateNavigatorTree(Application app, DBConnection conn, User u,
            String treeCode, NavigatorTree tree) throws Exception;
     
     /**
      * Accepts any NavigatorObject, so one method covers folder moves for every object type that
      * implements that interface.
      */
     public void updateNavigatorObjectFolder(Application app, DBConnection conn,  NavigatorObject objObject, User u) throws Exception;
    
     
     //----------------------------------------------------
   // View Admin Data Methods
   //----------------------------------------------------
     
     public void getViews(Application app, DBConnection conn, User u, ClassOutline objClassOutline, boolean bHasAddins, ObjectSharer objSharer) throws Exception;
   /**
    * Void, so details are delivered by filling objView. bEmbeddedViews chooses whether embedded
    * views are included.
    */
   public void getViewDetails(Application app, DBConnection conn, User u, View objView, boolean bEmbeddedViews) throws Exception;
  
     public boolean isViewExisting(Application app, DBConnection conn,  View objView) throws Exception;
     
     public void deleteView(Application app, DBConnection conn,  View objView, boolean throwErrors) throws Exception;
     
     /**
      * Removes views by ClassOutline, unlike deleteView, which takes one View and a throwErrors
      * flag.
      */
     public void deleteViews(Application app, DBConnection conn,  ClassOutline objClassOutline) throws Exception;
     
     public boolean editView(Application app, DBConnection conn, View objView, StringBuffer objListHolder) throws Exception;
     
     /**
      * The User comes before the View here, the reverse of the argument order on updateElement and
      * updateClass.
      */
     public void updateView(Application app, DBConnection conn,  User objUser, View objView, boolean throwErrorOnDuplicate) throws Exception;
     
      /**
       * Takes and returns the ViewReportSelection interface type, so any implementing selection
       * can be passed.
       */
      public ViewReportSelection getViewSelectionItems(Application app, DBConnection conn, ViewReportSelection objSelection, User u) throws Exception;
     
   /**
    * The main view load takes many switches: bAllowNewRows, bSaveTime and bIncremental. It also
    * takes a CellData (oExpCells) as input alongside the ViewSelection, and returns ViewData.
    */
   public ViewData getViewSelectionData(Application app, DBConnection conn, ViewSelection objSelection, Session objSession, boolean bAllowNewRows, boolean bSaveTime, boolean bIncremental, CellData oExpCells, Locale locale) throws Exception;
 
    /**
     * Void, so rates are delivered by filling the RateTable passed in.
     */
    public void getRates(Application app, DBConnection conn, Session objSession, RateTable objTable) throws Exception; 
    
         //----------------------------------------------------
   // Operating Data Methods
   //----------------------------------------------------
 
    public void getCellsForKeys(Application app, DBConnection conn, Session objSession,CellData objCells,boolean bFormulas) throws Exception; 
    
    
   /**
    * Takes a list of CellKey plus the View and current CellData, and returns the new rows as
    * ViewData.
    */
   public ViewData getNewRows(Application app, DBConnection conn, Session objSession,Locale locale,CellData objCells,View objView, List<CellKey> vecKeys) throws Exception; 

    
    /**
     * Each ViewTransaction in the vector is one row change; all rows in the vector are passed to a
     * single call.
     */
    public void updateOperatingTransactions(Application app, DBConnection conn, Vector<ViewTransaction> vecRows, User u) throws Exception; 
   
     /**
      * Key notes are saved and removed through the CellKey itself; only the save takes the User.
      */
     public void updateKeyNote(Application app, DBConnection conn,  CellKey objKey, User u) throws Exception;
     
     
     public void deleteKeyNote(Application app, DBConnection conn,  CellKey objKey) throws Exception;
     
      public Vector<CellTransaction> getCellTransactions(Application app, DBConnection conn, Cell objCell) throws Exception;
      
    /**
     * Takes a Session rather than a User, unlike the other single-object updates in this section.
     */
    public void updateCellTransactionDescription(Application app, DBConnection conn, Session objSession,CellTransaction objTran) throws Exception;
    
   
  
    
      /**
       * This and getCellDataBase below have identical parameter lists, so a caller picks between
       * them by name alone. The flags bHasFormulas, bAggregateLevel, bIncremental,
       * bGetUnaggregatedLevel and bUpdateLastAccess must be passed in that order, and swapping two
       * booleans still compiles.
       */
      public CellData getCellData(Application app, DBConnection conn, Session objSession, Version objVersion, ClassOutline objClass, Year objYear, Vector<ElementItem> vecPages, boolean bHasFormulas,boolean bAggregateLevel, boolean bIncremental, boolean bGetUnaggregatedLevel, boolean bUpdateLastAccess) throws Exception;
    
     public CellData getCellDataBase(Application app, DBConnection conn, Session objSession, Version objVersion, ClassOutline objClass, Year objYear, Vector<ElementItem> vecPages, boolean bHasFormulas,boolean bAggregateLevel, boolean bIncremental, boolean bGetUnaggregatedLevel, boolean bUpdateLastAccess) throws Exception;

   /**
    * Takes no DBConnection, so any storage access during locking must happen inside the call.
    */
   public void lockKeys(Application app, Session objSession, CellData objCells, Version objVersion, ClassOutline objClass,Year objYear) throws Exception;

      /**
       * Returns a boolean and receives the CellData to work on, so its output can be both the flag
       * and changes to objCells.
       */
      public boolean generateAddInSegments(Application app,DBConnection conn, User u, ClassOutline objClass, CellData objCells) throws Exception;
   
   public CellItem getCellItem(Application app, DBConnection conn, CellItem objTrans) throws Exception;
   
   public Cell getCell(Application app, DBConnection conn,Cell objCell) throws Exception;
   
   /**
    * Returns an int computed for one CellKey; the signature says nothing about how it is derived.
    */
   public int getNextItemNo(Application app, DBConnection conn,CellKey objKey) throws Exception;
   
  public boolean isClassComboExisting(Application app, DBConnection conn, CellKey objKey) throws Exception;
   
   /**
    * bClearFirst and bInitEmptyKeysWithNulls are independent switches. The ProcessRecord is passed
    * in so the transfer can be tied to a monitored process, and the result is a boolean.
    */
   public boolean transferData(Application app, DBConnection conn, Session objSession, Locale locale, List<CellData> vecCells, boolean bClearFirst,ProcessRecord objProc, boolean bInitEmptyKeysWithNulls) throws Exception;
  
   /**
    * Takes a description String and the User along with the CellItem whose key is involved.
    */
   public void addMissingCellKey(Application app, DBConnection conn, CellItem objItem, String strDescription,User u) throws Exception;
   
  
  //----------------------------------------------------
// AddIn Extensions Methods
//----------------------------------------------------    
    
   
    
   public Vector<AddIn> getAddinList(Application app, DBConnection conn, User u, int orderBy) throws Exception; 
   
   /**
    * Update and delete of add-ins both take the acting User.
    */
   public void updateAddIn(Application app, DBConnection conn, AddIn objAddIn,User u) throws Exception; 
    
    public void deleteAddIn(Application app, DBConnection conn, AddIn objAddIn,User u) throws Exception; 
    
    
   /**
    * Takes one CellKey together with Version, ClassOutline and Year, so the call works on a single
    * key in a given context.
    */
   public void processAddInKeySegmentGeneratorData(Application app, DBConnection conn, User u, AddIn objAddIn,ClassOutline objClass, Version objVersion, Year objYear, CellKey objKey) throws Exception;
   
  /**
   * Receives the row and column ints, the old and new Cell, and an ArrayList of cells, and returns
   * an ArrayList of Cell.
   */
  public ArrayList<Cell> processCellChange(Application app, DBConnection myConn, User objUser, AddIn objEvent, View objView, Version objVersion, ClassOutline objClass, Year objYear, int row, int column, Cell objOldCell, Cell objNewCell, ArrayList<Cell> arrCells) throws Exception;
  
  /**
   * bInsertNewCellsOnly narrows what the save covers; there is no return value.
   */
  public void processOnSave(Application app, DBConnection myConn, User objUser, AddIn objEvent, View objView, Version objVersion, ClassOutline objClass, Year objYear, boolean bInsertNewCellsOnly) throws Exception; 
  
   /**
    * Receives the ViewData already loaded, so the add-in works on that object.
    */
   public void processOnLoad(Application app, DBConnection myConn, User objUser, AddIn objAddIn, View objView, Version objVersion, ClassOutline objClass, Year objYear, ViewData objViewData) throws Exception;
   
 /**
  * strBufErrors is a mutable StringBuffer, so error text can be appended and read by the caller
  * after the boolean result comes back. bRestatus and bIsFinalized are independent flags.
  */
 public boolean processOnJournalPost(Application app, DBConnection myConn, Session objSession, AddIn objAddIn, Journal objJournal, StringBuffer strBufErrors, boolean bRestatus, boolean bIsFinalized) throws Exception;
   
 
    /**
     * Besides the shared error buffer, this hook takes bDemoMode and an int limit named
     * intDemoUserUpLimit; processOnExport below takes the limit but has no bDemoMode.
     */
    public boolean processOnImport(Application app, DBConnection conn, User objUser, AddIn objAddIn, Import objImport, int intVersionKey,StringBuffer strBufErrors, boolean bDemoMode, Locale locale , int intDemoUserUpLimit) throws Exception; 
    
      public boolean processOnExport(Application app, DBConnection conn, User objUser, AddIn objAddIn, Export objExport, int intVersionKey,StringBuffer strBufErrors, Locale locale , int intDemoUserUpLimit) throws Exception; 
   
      /**
       * Matches processOnExport's parameter shape, with an AddInRoutine in place of the Export.
       */
      public boolean processAddInRoutine(Application app, DBConnection conn, User objUser, AddIn objAddIn, AddInRoutine objAddInRoutine, int intVersionKey,StringBuffer strBufErrors, Locale locale , int intDemoUserUpLimit) throws Exception;

     
    
    // ----------------------------------------------
     // 
     //    Workflow Methods 
     //    
     // ----------------------------------------------
   
      public WorkflowSet getWorkflowParams(Application app, DBConnection conn, User u) throws Exception;
      
      /**
       * Void, so the nodes are delivered by filling objMapping.
       */
      public void getWorkflowMappingNodes(Application app, DBConnection conn, User u, WorkflowMapping objMapping) throws Exception;
      
      /**
       * Takes separate lists to save and to delete for routings and for mappings, but only a
       * single list of contexts, with no delete list for them.
       */
      public void updateWorkflowParams(Application app, DBConnection conn, User objUser, 
              Vector<WorkflowRouting> vecRoutings, Vector<WorkflowRouting> vecRoutingsToDelete, 
              Vector<WorkflowMapping> vecMappings, Vector<WorkflowMapping> vecMappingsToDelete, 
              Vector<WorkflowContext> vecContexts) throws Exception;
      
   
              
      /**
       * Void, so status is delivered by changing objCells or the items in vecItems.
       */
      public void attachWorkflowStatus(Application app, DBConnection conn, Session objSession, 
              CellData objCells, Vector<ElementItem> vecItems) throws Exception; 
      
      /**
       * Returns the CellKey entries the submission produced; the WorkflowSubmission object carries
       * the request.
       */
      public Vector<CellKey> submitWorkflow(Application app, DBConnection conn, 
              Session objSession, Locale locale, WorkflowSubmission objWorkflow) throws Exception; 
    
      /**
       * Needs both a WorkflowContext and a WorkflowRouting to build the report set.
       */
      public WorkflowReportSet getWorkflowReport(Application app, DBConnection conn, 
              Session objSession, WorkflowContext objContext, WorkflowRouting objRouting) throws Exception;
       
      /**
       * Returns two Boolean values at once in a Pair; the signature does not say what each one
       * stands for.
       */
      public Pair<Boolean, Boolean> isLockedForWorkflow(Application app, DBConnection conn, Session objSession, 
              WorkflowContext objContext, ElementItem objItem, CellData objCells) throws Exception;
      
      public boolean isWorkflowContext(Application app, DBConnection conn, WorkflowContext objContext) throws Exception; 
      
       /**
        * Returns a List of ElementItem for one context.
        */
       public List <ElementItem> getWorkflowElementItemsFinalized(Application app, DBConnection conn, 
              Session objSession, WorkflowContext objContext) throws Exception; 
              
//---------------------------------------
// Journal  Methods
//----------------------------------------

   
  
   public boolean createJournal(Application app, DBConnection conn, Session objSession, Journal objJournal, Locale locale, boolean bFromSelection) throws Exception;
   
  	 /**
  	  * Unlike most deletes here, it takes the acting User as well as the Journal.
  	  */
  	 public void deleteJournal(Application app, DBConnection conn,User u,  Journal objJournal) throws Exception;
	
	 /**
	  * Takes a Locale, unlike the other update methods in this interface.
	  */
	 public void updateJournal(Application app, DBConnection conn,  User u, Journal objJournal,Locale locale) throws Exception;
  
   	 /**
   	  * bOpenOnly is the one filter beyond version, class and year.
   	  */
   	 public JournalsSet getJournals(Application app, DBConnection conn,  User objUser, Version objVersion, ClassOutline objClass ,Year objYear, boolean bOpenOnly) throws Exception;
	 
      /**
       * Header and lines are loaded by two separate void calls, each filling the Journal passed
       * in.
       */
      public void getJournalHeader(Application app, DBConnection conn, Session objSession, Journal objJournal) throws Exception;
      
      public void getJournalLines(Application app, DBConnection conn, Session objSession, Locale locale, Journal objJournal) throws Exception;
      
      /**
       * Checks one JournalLine at a time; any findings must come back through that object or an
       * exception, since the return type is void.
       */
      public void validateJournalLine(Application app, DBConnection conn, Session objSession, Locale locale, JournalLine objLine) throws Exception;
      
      /**
       * Returns a boolean and gives error text through the mutable strErrors buffer.
       */
      public boolean autoGenJournalLines(Application app, DBConnection conn, Session objSession, Locale locale, Journal objJournal,StringBuffer strErrors) throws Exception;
      
       /**
        * Same boolean result and StringBuffer error buffer as autoGenJournalLines.
        */
       public boolean postJournal(Application app, DBConnection conn, Session objSession, Locale locale, Journal objJournal, StringBuffer strBufErrors) throws Exception; 
  
   
   //------------------------------------------------
   //   Report Methods
   //------------------------------------------------
      public ReportSet getReports(Application app, DBConnection conn,  Session objSession) throws Exception;
   
      /**
       * Void, so the definition is delivered by filling objReport.
       */
      public void getReportDefinition( Application app, DBConnection conn, Session objSession, Report objReport) throws Exception;
   
      public ReportDesignerElements getReportDesignerElements(Application app, DBConnection conn,  Session objSession) throws Exception;
     
      /**
       * bUpdateProperties narrows which part of the report is saved.
       */
      public void updateReport(Application app, DBConnection conn,  User u, Report objReport, boolean bUpdateProperties) throws Exception;
    
      public void deleteReport(Application app, DBConnection conn,  Report objReport, boolean throwErrors) throws Exception;
    
      /**
       * Folder changes are saved apart from updateReport, as with updateVersionFolder.
       */
      public void updateReportFolder(Application app, DBConnection conn,  User u, Report objReport) throws Exception;
    
      public boolean isReportExisting(Application app, DBConnection conn,  Report objReport) throws Exception;
   
      /**
       * Same selection-in, selection-out shape as getViewSelectionItems.
       */
      public ReportPageSelection getReportPageSelectionItems(Application app, DBConnection conn, ReportPageSelection objSelection, User u) throws Exception;
      
      /**
       * The on-line extract takes the Report alone, while extractReportDataScheduler below also
       * takes a ProcessRecord and ReportScheduleOverrides.
       */
      public ReportData extractReportDataOnLine(Application app, DBConnection conn, Session objSession, Locale locale, Report objReport) throws Exception; 
      
       public ReportData extractReportDataScheduler(Application app, DBConnection conn, Session objSession, Locale locale, ProcessRecord objProcess, Report objReport, ReportScheduleOverrides objScheduleSettings) throws Exception; 
      
        /**
         * Takes the same Session, Locale and Report as the on-line extract, so a cancel call can
         * be made with the arguments of the extract it targets.
         */
        public void cancelReportExtract(Application app, DBConnection conn, Session objSession, Locale locale, Report objReport) throws Exception; 
     
        /**
         * Two steps: this call returns the list, and getStoredReports below takes a chosen list of
         * Report and returns a list.
         */
        public List<Report> getStoredReportList(Application app, DBConnection conn, Session objSession) throws Exception;
         
       public List<Report> getStoredReports(Application app, DBConnection conn, Session objSession, List<Report> arrReports) throws Exception;
       
     /**
      * Distribute and delete both take a caller-chosen list of stored reports.
      */
     public void distributeStoredReports(Application app, DBConnection conn, Session objSession, List<Report> arrReports) throws Exception;
   
      public void deleteStoredReports(Application app, DBConnection conn, Session objSession, List<Report> arrReports) throws Exception; 
      
     /**
      * Takes no DBConnection; the recipients come as a List of String and the attachment name as a
      * separate String.
      */
     public boolean emailReport(Application app, Locale locale, Report objReport, String strSubject, String strBody, List<String> arrRecipients, String strAttachmentName) throws Exception;
      
         //------------------------------------------------
   //   Import Methods
   //------------------------------------------------
      
      public ImportSet getImports(Application app, DBConnection conn,  User objUser) throws Exception;
   
      /**
       * From here on, each operation type follows one layout: a set getter, a single getter, a
       * batch update with save and delete lists, an on-line run, a scheduler run with
       * ProcessRecord and VersionClassYear that returns a boolean, and a cancel.
       */
      public  Import getImport( Application app, DBConnection conn,  User objUser,  Import objImport) throws Exception;
   
      /**
       * Takes lists to save and to delete in one call, with the same duplicate flag as the
       * single-object updates.
       */
      public void updateImports(Application app, DBConnection conn,  User objUser, List<Import> arrImports, List<Import> arrImportsToDelete, boolean bThrowErrorOnDuplicate) throws Exception;
      
       /**
        * The on-line run is void, while the scheduler variant below returns a boolean and takes a
        * ProcessRecord and VersionClassYear.
        */
       public void executeImportOnLine(Application app, DBConnection conn,  Session objSession, Locale locale,  Import objImport) throws Exception;
   
      /**
       * objVCY carries version, class and year together as one argument.
       */
      public  boolean executeImportScheduler(Application app, DBConnection conn,  Session objSession, Locale locale,  ProcessRecord objProcess,  Import objImport, VersionClassYear objVCY ) throws Exception;
        
      /**
       * Cancel takes the same Session, Locale and Import as the on-line run.
       */
      public  void cancelImport(Application app, DBConnection conn,  Session objSession, Locale locale,  Import objImport ) throws Exception;
             
         //------------------------------------------------
   //   Export Methods
   //------------------------------------------------
      
      public ExportSet getExports(Application app, DBConnection conn,  User objUser) throws Exception;
   
      /**
       * Same key-in, record-out shape as getImport.
       */
      public  Export getExport( Application app, DBConnection conn,  User objUser,  Export objExport) throws Exception;
   
      /**
       * Same save and delete list pair as updateImports.
       */
      public void updateExports(Application app, DBConnection conn,  User objUser, List<Export> arrExports, List<Export> arrExportsToDelete, boolean bThrowErrorOnDuplicate) throws Exception;
      
       /**
        * Void, as with the other on-line runs.
        */
       public void executeExportOnLine(Application app, DBConnection conn,  Session objSession, Locale locale,  Export objExport) throws Exception;
   
      /**
       * Returns a boolean and is tied to a ProcessRecord, the same as the other scheduler runs.
       */
      public  boolean executeExportScheduler(Application app, DBConnection conn,  Session objSession, Locale locale,  ProcessRecord objProcess,  Export objExport, VersionClassYear objVCY ) throws Exception;
        
      /**
       * Cancel mirrors the on-line export arguments.
       */
      public  void cancelExport(Application app, DBConnection conn,  Session objSession, Locale locale,  Export objExport ) throws Exception;
     
         //------------------------------------------------
   //   Reforecast Methods
   //------------------------------------------------
      
      public ReforecastSet getReforecasts(Application app, DBConnection conn,  User objUser) throws Exception;
   
      /**
       * Same single-object getter shape as the other operation types.
       */
      public  Reforecast getReforecast( Application app, DBConnection conn,  User objUser,  Reforecast objReforecast) throws Exception;
   
      /**
       * Same save and delete lists plus duplicate flag.
       */
      public void updateReforecasts(Application app, DBConnection conn,  User objUser, List<Reforecast> arrReforecasts, List<Reforecast> arrReforecastsToDelete, boolean bThrowErrorOnDuplicate) throws Exception;
      
       /**
        * On-line run for one reforecast.
        */
       public void executeReforecastOnLine(Application app, DBConnection conn,  Session objSession, Locale locale,  Reforecast objReforecast) throws Exception;
   
      /**
       * Scheduler run with ProcessRecord and VersionClassYear.
       */
      public  boolean executeReforecastScheduler(Application app, DBConnection conn,  Session objSession, Locale locale,  ProcessRecord objProcess,  Reforecast objReforecast, VersionClassYear objVCY ) throws Exception;
        
      /**
       * Cancel mirrors the on-line run arguments.
       */
      public  void cancelReforecast(Application app, DBConnection conn,  Session objSession, Locale locale,  Reforecast objReforecast ) throws Exception;
     
     
         //------------------------------------------------
   //   AddIn Routine Methods
   //------------------------------------------------
      
      public AddInRoutineSet getAddInRoutines(Application app, DBConnection conn,  User objUser) throws Exception;
   
      /**
       * Same getter shape as the other operation types.
       */
      public  AddInRoutine getAddInRoutine( Application app, DBConnection conn,  User objUser,  AddInRoutine objAddInRoutine) throws Exception;
   
      /**
       * Same list pair plus duplicate flag.
       */
      public void updateAddInRoutines(Application app, DBConnection conn,  User objUser, List<AddInRoutine> arrAddInRoutines, List<AddInRoutine> arrAddInRoutinesToDelete, boolean bThrowErrorOnDuplicate) throws Exception;
      
       /**
        * On-line run for one add-in routine.
        */
       public void executeAddInRoutineOnLine(Application app, DBConnection conn,  Session objSession, Locale locale,  AddInRoutine objAddInRoutine) throws Exception;
   
      /**
       * Scheduler run returning a boolean.
       */
      public  boolean executeAddInRoutineScheduler(Application app, DBConnection conn,  Session objSession, Locale locale,  ProcessRecord objProcess,  AddInRoutine objAddInRoutine, VersionClassYear objVCY ) throws Exception;
        
      /**
       * Cancel mirrors the on-line run arguments.
       */
      public  void cancelAddInRoutine(Application app, DBConnection conn,  Session objSession, Locale locale,  AddInRoutine objAddInRoutine ) throws Exception;
     
     
         //------------------------------------------------
   //   Allocation Methods
   //------------------------------------------------
      
      public AllocationSet getAllocations(Application app, DBConnection conn,  User objUser) throws Exception;
   
      /**
       * Same single getter shape as the other operation types.
       */
      public  Allocation getAllocation( Application app, DBConnection conn,  User objUser,  Allocation objAllocation) throws Exception;
   
      /**
       * Adds a third list, arrAllocationsToRefresh, between the save and delete lists; because all
       * three are List of Allocation, passing them out of order still compiles.
       */
      public void updateAllocations(Application app, DBConnection conn,  User objUser, List<Allocation> arrAllocations, List<Allocation> arrAllocationsToRefresh, List<Allocation> arrAllocationsToDelete, boolean bThrowErrorOnDuplicate) throws Exception;
      
       /**
        * Void on-line run; executeAllocation below adds a ProcessRecord and a bOnLine flag and
        * returns a boolean.
        */
       public void executeAllocationOnLine(Application app, DBConnection conn,  Session objSession, Locale locale,  Allocation objAllocation) throws Exception;
   
     
      /**
       * Named in the plural, executeAllocationsScheduler, unlike the singular scheduler names of
       * the earlier operation types.
       */
      public  boolean executeAllocationsScheduler(Application app, DBConnection conn,  Session objSession, Locale locale,  ProcessRecord objProcess,  Allocation objAllocation, VersionClassYear objVCY ) throws Exception;
        
      /**
       * Covers both modes through bOnLine and takes the ProcessRecord as an argument.
       */
      public  boolean executeAllocation(Application app, DBConnection conn,  Session objSession, Locale locale,  Allocation objAllocation, ProcessRecord objProcess, boolean bOnLine ) throws Exception;
     
      /**
       * Cancel mirrors the on-line run arguments.
       */
      public  void cancelAllocation(Application app, DBConnection conn,  Session objSession, Locale locale,  Allocation objAllocation ) throws Exception;
  
         //------------------------------------------------
   //   Calculation Methods
   //------------------------------------------------
      
      public CalculationSet getCalculations(Application app, DBConnection conn,  User objUser) throws Exception;
   
      /**
       * Same getter shape as the other operation types.
       */
      public  Calculation getCalculation( Application app, DBConnection conn,  User objUser,  Calculation objCalculation) throws Exception;
   
      /**
       * Takes the same three lists as updateAllocations: save, refresh and delete, all of one
       * element type.
       */
      public void updateCalculations(Application app, DBConnection conn,  User objUser, List<Calculation> arrCalculations, List<Calculation> arrCalculationsToRefresh, List<Calculation> arrCalculationsToDelete, boolean bThrowErrorOnDuplicate) throws Exception;
      
       /**
        * On-line run for one calculation.
        */
       public void executeCalculationOnLine(Application app, DBConnection conn,  Session objSession, Locale locale,  Calculation objCalculation) throws Exception;
   
     
      /**
       * Plural name like executeAllocationsScheduler; it returns a boolean.
       */
      public  boolean executeCalculationsScheduler(Application app, DBConnection conn,  Session objSession, Locale locale,  ProcessRecord objProcess,  Calculation objCalculation, VersionClassYear objVCY ) throws Exception;
        
    
     
      /**
       * Cancel mirrors the on-line run arguments.
       */
      public  void cancelCalculation(Application app, DBConnection conn,  Session objSession, Locale locale,  Calculation objCalculation ) throws Exception;
   
  
    //------------------------------------------------
   //   Free Form Reports Methods
   //------------------------------------------------
      
      public List<FreeFormReport> getFreeFormReportsList(Application app, DBConnection conn,  Session objSession, Locale locale, int intType) throws Exception;
   
      /**
       * This getter takes no intType, unlike getFreeFormReportsList above, which filters by an int
       * type.
       */
      public List<FreeFormReport>  getFreeFormReports(Application app, DBConnection conn,  Session objSession, Locale locale) throws Exception;
   
      /**
       * Returns a boolean and takes lists to save and to delete in one call.
       */
      public  boolean upateFreeFormReports(Application app, DBConnection conn,  Session objSession, List<FreeFormReport> ffReports, List<FreeFormReport> ffReportsToDelete) throws Exception;
      
      /**
       * Returns a JasperPrint, the filled-report type from the JasperReports library imported by
       * this interface. Locale comes before Session here, the reverse of the other methods in this
       * interface.
       */
      public  JasperPrint executeFreeFormReport(Application app, DBConnection conn, Locale locale, Session objSession, FreeFormReport objFFReport) throws Exception;

}
