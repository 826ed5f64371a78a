package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport.ImportExportFileManager;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * This class contains methods used to perform actions on the export table. Everything related
 * to exports is contains within or is driven from this class.
 */
public class ModelExportMethods {

	/*****************************************************************************************************
	 * 
	 * Code for working with exports.
	 * 
	 *****************************************************************************************************/
	
	/**
	 * Return a list of all exports in the system. To cut down on the number of objects that we 
	 * are creating, exports reuse the version, class and year objects. Also add in the list of
	 * add-ins that are of the export type. Run two additional queries to get both the role or user
	 * security for each entry and determine if the user can create an export.
	 * 
	 * @param  application      A reference to the main application object.
	 * @param  connection       Database connection object (contains connection info).
	 * @param  user             The current system user.
	 * @return                  An ExportSet object that has all of the exports.
	 * @throws Exception 
	 */
	public static ExportSet getExports(Application application, DBConnection connection, 
				User user) throws Exception {

		DBRow row;
		Version version;
		Export exp;
		
		//create an export set to hold all the exports
		ExportSet exportSet = new ExportSet();
		
		//get all the required objects to fill the export set for a user
		CoreDatasource dataSource = application.getCoreDataSource();
		
		exportSet.getAllClasses().addAll(dataSource.getClassList(application, connection, user, 99, new boolean[] {false, false, true}));
		
		exportSet.getAllVersions().addAll(dataSource.getVersionList(application, connection, user, true, 99));
		
		exportSet.setAllYears(application.getCoreDataSource().getAllYears(application, connection, user, true, false));		
		
		Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 99);
		int index;
		
		//keep only the export type add-ins
		for(AddIn addIn : addins) {
			
			// Only add-ins of type 8 are kept. getExport applies the same filter, so both methods
			// resolve add-in ids against the same subset.
			if(addIn.getType() == AddIn.ADDIN_TYPE_EXPORT) {
				
				exportSet.getExportAddIns().add(addIn);
			}
		}
		
		exportSet.setAllRoles(application.getCoreDataSource().getRoles(application, connection));
		
		exportSet.getAllUsers().addAll(application.getUserList(false));
		
		exportSet.setUserRoles(application.getCoreDataSource().getUserRoles(application, connection));
		
		// Default role security is looked up using a placeholder export named "<Default>", not a
		// real export row.
		exportSet.setDefaultRoleSecurityExports(application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Export("<Default>")));
		
		//make sure the user can make exports
		ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, new Export(""));
		
		// Export creation is allowed only when the user's security on a blank export has level 6
		// in context 0. Any other level turns creation off.
		if(us.getContextSecLevel(0) == 6) {
			
			exportSet.setCanCreateExports(true);
			
		} else {
			
			exportSet.setCanCreateExports(false);
		}
		
		//set up the database objects for getting all the exports
		DBStatement stmt = connection.createStatement(0, "EXPORT_GETALL");
		DBResults results = stmt.execute();
		
		//get the response and parse the results
		while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows() == true) {
			
			//get the row
			row = results.getResultSet(0).getNextRow();
			
			//create a new export object
			exp = new Export(row.getField(0).getSData());
			
			//get the version, link to an actual version object
			version = new Version(row.getField(1).getSData());
			
			// The placeholder is replaced by the shared instance from the set, so every export
			// that names the same version points at one object. An id that is not in the list
			// keeps its bare placeholder.
			index = exportSet.getAllVersions().indexOf(version);
			
			if(index >= 0) {
				
				version = exportSet.getAllVersions().get(index);
			}
			
			//get the class, link to an actual class object
			ClassOutline co = new ClassOutline(row.getField(2).getSData());
			
			// Same sharing rule as for versions. A class that is not in the filtered class list
			// stays a placeholder holding only its id.
			index = exportSet.getAllClasses().indexOf(co);
			
			if(index >= 0) {
				
				co = exportSet.getAllClasses().get(index);
			}
			
			//get the year, link to an actual year object
			Year year = new Year(row.getField(3).getSData());
			
			// Same sharing rule for years. An unmatched year keeps only the value read from the
			// row.
			index = exportSet.getAllYears().indexOf(year);
			
			if(index >= 0) {
				
				year = exportSet.getAllYears().get(index);
			}
			
			//create a version class year object and set it into the export
			VersionClassYear vcy = new VersionClassYear(version, co, year);
			
			exp.setVersionClassYear(vcy);
			
			exp.setComment(row.getField(4).getSData());
			
			exp.setRunAddIn(row.getField(5).getBoolData());
			
			exp.setXmlFile(row.getField(6).getBoolData());
			
			exp.setFlatFile(row.getField(7).getBoolData());
			
			exp.setExeclFile(row.getField(8).getBoolData());
			
			//use the add-in id to get an actual add-in object
			AddIn addIn = new  AddIn(row.getField(9).getSData());
			
			// The blank add-in id rule matches getExport: fall back to the first export add-in
			// when one exists, otherwise keep the placeholder.
			if(addIn.getAddInId().trim().length() == 0 && exportSet.getExportAddIns().size() > 0) {
				
				addIn  = exportSet.getExportAddIns().get(0);
			}

			//try to get the list containing the real object 
			index = exportSet.getExportAddIns().indexOf(addIn);
			
			if(index >= 0) {
				
				addIn = exportSet.getExportAddIns().get(index);
			}
			
			exp.setAddIn(addIn);
			
			exp.setAddInFilePath(row.getField(10).getSData());
			
			exp.setXmlPath(row.getField(11).getSData());
			
			exp.setFlatPath(row.getField(12).getSData());
			
			exp.setExcelPath(row.getField(13).getSData());
			
			exp.setOutputCellsAndRelated(row.getField(14).getBoolData());
			
			exp.setOutputElementItems(row.getField(15).getBoolData());
			
			exp.setOutputRelationships(row.getField(16).getBoolData());
			
			exp.setOutputSecurity(row.getField(17).getBoolData());
			
			exp.setOutputValidCombos(row.getField(18).getBoolData());
			
			//use the last update user id to get back the actual user object
			User uuser = new User(row.getField(19).getSData(), "");
			
			// Only the long name is copied from the application's user list onto a fresh User. The
			// export never holds the list's own User object, and an unknown id leaves the long
			// name empty.
			int iu = application.getUserList().indexOf(uuser);
			
			if(iu >= 0) {
				
				User uxuser = application.getUserList().elementAt(iu);
				
				uuser.setUserLongName (uxuser.getUserLongName());
			}
			
			exp.setWhoLastUpdated(uuser);
			
			exp.setWhenLastUpdated(row.getField(20).getTsData());
			
			//user last execution user id to get back the actual user object
			uuser = new User(row.getField(21).getSData(), "");
			
			iu = application.getUserList().indexOf(uuser);
			
			if(iu >= 0) {
				
				User uxuser = application.getUserList().elementAt(iu);
				
				uuser.setUserLongName (uxuser.getUserLongName());
			}
			
			exp.setWhoLastExecuted(uuser);
			
			exp.setWhenLastExecuted(row.getField(22).getTsData());
			
			//get the dependencies for the export
			DBStatement stmt1 = connection.createStatement(0, "DEPENDENCIES_GET");
			
			// Dependencies are keyed by object type plus export id. One statement runs per export
			// row, so the cost of this method grows with the number of exports.
			stmt1.addParameter(exp.getObjectType());
			stmt1.addParameter(exp.getExportId());
			
			DBResults results1 = stmt1.execute();
			
			//loop through them
			DBRow row1;
			Dependency dep;
			
			// Each row's dependency is appended in result order. Only a critical dependency with
			// direction 1 sets the critical flag; a flag that has been set is never cleared within
			// this loop.
			while(results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows() == true) {
				
				//get the row
				row1 = results1.getResultSet(0).getNextRow();
				
				//create a dependency object
				dep = new Dependency(row1.getField(2).getIData(), row1.getField(3).getSData(),
						row1.getField(4).getSData(), row1.getField(5).getBoolData());
				
				//append it to the exports
				exp.getDependencies().addElement(dep);
				
				//check for critical dependencies
				if(dep.isCritical() == true && dep.getDependencyDirection() == 1) {
					
					exp.setCriticalDependencies(true);
				}
				
			}
			
			//get the security access for the users access
			ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, exp);
			
			exp.setSecurityAccess(os);
			
			//get the user security and role security
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, exp);
			
			exp.setUserSecurity(vuos);
			
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, exp);
			
			exp.setRoleSecurity(vros);
			
			//if the user can view it, add it to the list
			if(exp.isViewable() == true || exp.isExecutable() == true) {
				
				exportSet.getExports().add(exp);
				
			} else {    //if not, add it to the non-viewable list
				
				exportSet.getNonViewableExports().add(exp);
			}
			
		}
		
		return exportSet;
	}
	
	/**
	 * Fill the passed in export from the database. If an export with the requested id does not
	 * exist, the passed in export is returned unchanged.
	 * 
	 * @param  application   A reference to the main application object.
	 * @param  connection    Database connection object (contains connection info).
	 * @param  user          The system user attempting to bring back the export.
	 * @param  exp           The export to bring back.
	 * @return               The passed in export, filled if found.
	 * @throws Exception 
	 */
	public static Export getExport(Application application, DBConnection connection, User user,
			Export exp) throws Exception {
		
		//get all of the add-ins that are export type add-ins
		Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 99);
		
		AddIn addIn;
		
		// Walk backwards so that removing an entry does not shift the entries still to be checked.
		// A forward loop would skip the element that slides into the removed slot.
		for(int i = addins.size() - 1; i >= 0; i--) {
			
			addIn = addins.get(i);
			
			if(addIn.getType() != AddIn.ADDIN_TYPE_EXPORT) {
				
				addins.remove(i);
			}
		}
		
		//get the database statement ready and run the statement
		DBStatement stmt = connection.createStatement(0, "EXPORT_GET");
		
		stmt.addParameter(exp.getExportId());
		
		DBResults results = stmt.execute();

		//if the export was found, fill all the elements
		if(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows() == true) {
			
			//get the row
			DBRow row = results.getResultSet(0).getNextRow();
			
			//get the version, then class, then year and create an actual VersionClassYear object
			Version version = new Version(row.getField(1).getSData());
			
			ClassOutline co = new ClassOutline(row.getField(2).getSData());
			
			Year year = new Year(row.getField(3).getSData());
			
			VersionClassYear vcy = new VersionClassYear(version, co, year);
			
			exp.setVersionClassYear(vcy);
			
			exp.setComment(row.getField(4).getSData());
			
			exp.setRunAddIn(row.getField(5).getBoolData());
			
			exp.setXmlFile(row.getField(6).getBoolData());
			
			exp.setFlatFile(row.getField(7).getBoolData());
			
			exp.setExeclFile(row.getField(8).getBoolData());
			
			AddIn addIn1 = new AddIn(row.getField(9).getSData());
			
			// A blank add-in id falls back to the first export add-in, so the export always
			// carries an add-in whenever at least one exists. With no export add-ins, the blank
			// placeholder object is kept.
			if(addIn1.getAddInId().trim().length() == 0 && addins.size() > 0) {
				
				addIn1 = addins.get(0);
			}
			
			// Swap the placeholder built from the id for the matching object in the list. indexOf
			// relies on the AddIn equality check, so an id that is not in the filtered list leaves
			// the placeholder in place.
			int index = addins.indexOf(addIn1);
			
			if(index >= 0) {
				
				addIn1 = addins.get(index);
			}
			
			exp.setAddIn(addIn1);
			
			exp.setAddInFilePath(row.getField(10).getSData());
			
			exp.setXmlPath(row.getField(11).getSData());
			
			exp.setFlatPath(row.getField(12).getSData());
			
			exp.setExcelPath(row.getField(13).getSData());
			
			exp.setOutputCellsAndRelated(row.getField(14).getBoolData());
			
			exp.setOutputElementItems(row.getField(15).getBoolData());
			
			exp.setOutputRelationships(row.getField(16).getBoolData());
			
			exp.setOutputSecurity(row.getField(17).getBoolData());
			
			exp.setOutputValidCombos(row.getField(18).getBoolData());
			
			User uuser = new User(row.getField(19).getSData(), "");
			
			int iu = application.getUserList().indexOf(uuser);
			
			if(iu >= 0) {
				
				User uxuser = application.getUserList().elementAt(iu);
				
				uuser.setUserLongName (uxuser.getUserLongName());
			}
			
			exp.setWhoLastUpdated(uuser);
			
			exp.setWhenLastUpdated(row.getField(20).getTsData());
			
			uuser = new User(row.getField(21).getSData(), "");
			
			iu = application.getUserList().indexOf(uuser);
			
			if(iu >= 0) {
				
				User uxuser = application.getUserList().elementAt(iu);
				
				uuser.setUserLongName(uxuser.getUserLongName());
			}
			
			exp.setWhoLastExecuted(uuser);
			
			exp.setWhenLastExecuted(row.getField(22).getTsData());

			//get the export security to send back
			ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, exp);
			
			exp.setSecurityAccess(os);
			
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, exp);
			
			exp.setUserSecurity(vuos);
			
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, exp);
			
			exp.setRoleSecurity(vros);

		}
		
		return exp;
	}
	
	/**
	 * Update exports based on the passed in lists of exports. The deletes and updates must be
	 * handled separately since both lists can be non-null and there must be a separation path handled 
	 * for both. The updates must be handled differently depending on whether or not the export
	 * already exists or not.  There must be logic to differentiate this.
	 * 
	 * @param  application       A reference to the main application object.
	 * @param  connection        Database connection object (contains connection info).
	 * @param  user              The system user performing the update.
	 * @param  deletes           The exports to be deleted.
	 * @param  updates           The exports that must be put into the database.
	 * @param  isSecAdmin        Whether the user is a security admin.
	 * @throws Exception 
	 */
	public static void updateExports(Application application, DBConnection connection, User user,
			List<Export>deletes, List<Export>updates, boolean isSecAdmin) throws Exception {
		
		DBStatement stmt;
		
		//loop through anything that we have been sent in the deletes list and delete it
		for(Export exp : deletes) {
			
			stmt = connection.createStatement(0,  "EXPORT_DELETE");  //deletes the export itself
			
			stmt.addParameter(exp.getExportId());
			
			stmt.execute();
			
			application.getCoreDataSource().deleteObjectSecurity(application, connection, exp);
		}
		
		Vector<ObjectSecurity> osDeletes = new Vector<ObjectSecurity>();
		
		//take care of those that need to be updated - handle as upserts
		for(Export exp : updates) {
			
			//check for existence before deleting
			boolean isExisting = isExportExisting(application, connection, exp);
			
			//we try to delete it before attempting to insert a new copy
			if(isExisting == true) {
				
				stmt = connection.createStatement(0, "EXPORT_DELETE");  //deletes the export itself
				
				stmt.addParameter(exp.getExportId());
				
				stmt.execute();
			}
			
			// The parameters must follow the procedure's positional order: id, version, class,
			// year, comment, five output flags with paths, the output options, then the audit
			// fields and three trailing blanks.
			stmt = connection.createStatement(0, "EXPORT_INSERT");
			
			stmt.addParameter(exp.getExportId());
			stmt.addParameter(exp.getVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(exp.getVersionClassYear().getClassOutline().getClassId());
			stmt.addParameter(exp.getVersionClassYear().getYear().getYear());
			stmt.addParameter(exp.getComment());
			stmt.addParameter(exp.isRunAddIn());
			stmt.addParameter(exp.isXmlFile());
			stmt.addParameter(exp.isFlatFile());
			stmt.addParameter(exp.isExeclFile());
			stmt.addParameter(exp.getAddIn().getAddInId());
			stmt.addParameter(exp.getAddInFilePath());
			stmt.addParameter(exp.getXmlPath());
			stmt.addParameter(exp.getFlatPath());
			stmt.addParameter(exp.getExcelPath());
			stmt.addParameter(exp.isOutputCellsAndRelated());
			stmt.addParameter(exp.isOutputElementItems());
			stmt.addParameter(exp.isOutputRelationships());
			stmt.addParameter(exp.isOutputSecurity());
			stmt.addParameter(exp.isOutputValidCombos());
			
			//update the update information
			stmt.addParameter(user.getId());
			// The last-updated audit fields are always stamped with the acting user and the
			// current server time. Any values the client sent for them are ignored.
			stmt.addParameter(new Date());
			
			//keep the last execution entries
			stmt.addParameter(exp.getWhoLastExecuted().getId());
			stmt.addParameter(exp.getWhenLastExecuted());
			
			//remaining parameters are passed as blanks
			stmt.addParameter("");
			stmt.addParameter("");
			stmt.addParameter("");
			
			stmt.execute();
			
			//delete and update security if a security admin
			if(isSecAdmin == true) {
				
				//security for users
				application.getCoreDataSource().updateUserOrRoleObjects(application, connection, exp.getUserSecurity(), osDeletes, true);
				
				//security for roles
				application.getCoreDataSource().updateUserOrRoleObjects(application, connection, exp.getRoleSecurity(), osDeletes, false);
				
			} else {
				
				//update the security if it was not existing previously
				if (isExisting == false) {
					
					//remove security, if any, for the user
					application.getCoreDataSource().deleteObjectSecurityUser(application, connection, exp, user);
					
					//insert security back in for the user
					stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
					
					stmt.addParameter(user.getId());
					stmt.addParameter(exp.getObjectType());
					stmt.addParameter(exp.getObjectId());
					
					//one security level per context: contexts 0 and 2 get level 6, the rest level 7
					for(int i = 0; i <= 9; i++) {
						
						stmt.addParameter(i == 0 || i == 2 ? 6 : 7);
					}
					
					stmt.addParameter(user.getId());
					
					stmt.execute();
				}
			}
						
		}
	}

	/**
	 * Checks to see if an export exists in the database or not.
	 * 
	 * @param  application
	 * @param  connection
	 * @param  exp
	 * @return
	 * @throws Exception
	 */
	private static boolean isExportExisting(Application application, DBConnection connection, Export exp) throws Exception {
		
		//get the database statement ready and run the statement
		DBStatement stmt = connection.createStatement(0, "EXPORT_GET");
		
		stmt.addParameter(exp.getExportId());
		
		DBResults results = stmt.execute();

		//the export is existing if the result set has a row
		if(results != null && results.getNoResultSets() > 0) {
			
			if(results.getResultSet(0).hasMoreRows() == true) {
				
				return true;
				
			} else {
				
				return false;
			}
			
		} else {
			
			return false;
		}
	}
	
	/**
	 * Handles the export execution as a scheduler job. This is just a passthrough way to get to the 
	 * main export execution logic.
	 * 
	 * @param  application     A reference to the main application object.
	 * @param  connection      Database connection object (contains connection info).
	 * @param  session         The session that is currently running the job.
	 * @param  locale          The current locale.
	 * @param  processRecord   The process record that is tracking work being done.
	 * @param  iexp            The export that is to be executed.
	 * @param  overrides       Override values that could be passed in by a scheduler job.
	 * @return                 Whether or not the export executed successfully.
	 * @throws Exception 
	 */
	public static boolean executeExportScheduler(Application application, DBConnection connection, Session session, 
			Locale locale, ProcessRecord processRecord, Export iexp, VersionClassYear overrides) throws Exception {
		
		//fill the export with all other elements
		Export exp = getExport(application, connection, session.getUser(), iexp);    
		
		//clear role and security objects - not needed for exports or import
		exp.setRoleSecurity(new Vector<ObjectSecurity>());
		
		exp.setUserSecurity(new Vector<ObjectSecurity>());
		
		//initialize variables and complete the export
		Translator translator = new Translator(application, locale); 
		
		ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Export started...");
		
		//override version, class and year with any scheduling values
		VersionClassYear ovcy = exp.getVersionClassYear();
		
		exp.setVersionClassYear(overrides);
		
		boolean ret = executeExport(application, connection, session, locale, exp, processRecord);
		
		// This restore is skipped if executeExport throws, because there is no finally block.
		exp.setVersionClassYear(ovcy);
		
		return ret;
	}
	
	
	/**
	 * Handles the export execution for the immediate execution of the export command.
	 * This is just a passthrough way to get to the main export execution logic.
	 * 
	 * @param  application   A reference to the main application object.
	 * @param  connection    Database connection object (contains connection info).
	 * @param  session       The session that is currently running the job.
	 * @param  locale        The current locale.
	 * @param  iexp          The export that is to be executed.
	 * @throws Exception 
	 */
	public static void executeExportOnLine(Application application, DBConnection connection, Session session, 
			Locale locale, Export iexp) throws Exception {
		
		//set up a translator
		Translator translator = new Translator(application, locale);
		
		Export exp = getExport(application, connection, session.getUser(), iexp);    //fill the export with all other elements
		
		//clear role and security objects - not needed for exports or import
		exp.setRoleSecurity(new Vector<ObjectSecurity>());
		
		exp.setUserSecurity(new Vector<ObjectSecurity>());
		
		//create ID for this export to use for monitoring grid updates
		Export monitoredExport = new Export(exp.getExportId());
		
		//create and initialize the main process record
		ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, 
				monitoredExport, translator, "Export started...");
		
		//register the export with the Session Manager as running
		application.getSessionManager().addRunningMonitorable(session, monitoredExport);
		
		// This matches stage 1 (5%) of the progress scheme described on executeExport. The
		// scheduler path does not set this value here.
		processRecord.setPercentComplete(5);
		
		//write out the process record
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, processRecord.getMessage(), true);
		
		//complete the export - return nothing
		executeExport(application, connection, session, locale, exp, processRecord);
		
		// Garbage collection is requested after a run, which may be large. It is only a hint to
		// the JVM.
		System.gc();
	}
	
	/**
	 * This method is the sub-level that gets called by either the scheduler method or the 
	 * online method.  It takes care of actually running the process. In terms of stages, here is 
	 * how progress percent complete is handled:
	 * 
	 *  1. Before data processing - 5% complete
	 *  2. Data processing - 50% complete
	 *  3. Post-processing add-in and output files - 100% when successful
	 * 
	 * @param  application      A reference to the main application object.
	 * @param  connection       Database connection object (contains connection info).
	 * @param  session          The current session.
	 * @param  locale           The current locale.
	 * @param  exp              The export that is to be executed.
	 * @param  processRecord    Process Record that monitors the overall process.
	 * @return                  Whether or not execution completed properly.
	 * @throws Exception 
	 */
	private static boolean executeExport(Application application, DBConnection connection, Session session, 
			Locale locale, Export exp, ProcessRecord processRecord) throws Exception {
		
		//handle the connection setting to true
		connection.setAutoCommit(true);
		
		//set up a few variables that will be accessed/used many times during the process
		Translator translator = new Translator(application, locale);
		
		// The run id pairs with the export id to tag this run's staging rows, so the procedure,
		// the add-in, the file writer and the staging cleanup must all receive this same value. It
		// is a random value from 0 to 99999; for example, Math.random() returning 0.123456 gives
		// run id 12345.
		int runId = (int)(Math.random() * 100000);	    //the run id for the export
		
		Version targetVersion = exp.getVersionClassYear().getVersion();        //the target version
		
		ClassOutline classOutline =  exp.getVersionClassYear().getClassOutline();   //class outline
		
		Year targetYear = exp.getVersionClassYear().getYear();                 //the target year
		
		//check to see if the process was canceled up in the gui
		if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator) == true) {
			
			return false;
		}

		//get a copy of the version in case anything has changed
		targetVersion = application.getCoreDataSource().getVersion(application, connection, session.getUser(), targetVersion);

		//check to see if the version was function locked against exports
		if(targetVersion.isFunctionLocked(7, classOutline, targetYear) == true) {

			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, 
					translator.getLocalName("Target version-class-year locked against exports"), true);
			
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
			
			return false;
		}
		
		//register this export with the global instances for management
		int monitorId = application.getProcessMonitor().startMonitoringProcessRecord(processRecord, 2L);
		
		//create a reusable string buffer for messages.
		StringBuffer messages = new StringBuffer();
		
		//run the export procedure and handle the success or failure messaging
		boolean processingOk = executeExportProcedure(application, connection, session.getUser(), exp, runId, messages, locale, processRecord);

		//take the export instance id off tracking
		application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
		
		processRecord.setPercentComplete(50);
		
		//handle the transfer of messages from the stage to the process record and error checking
		completeStage(application, locale, session, processRecord, messages, "Export processing completed", 
				"Export processing failed", processingOk);
		
		//if the processing was not ok, we need to return and stop
		if(processingOk == false) {
			
			//clear the staging area
			clearImportExportStaging(application, connection, exp, runId, processRecord);
			
			return false;
		}
		
		//check to see if the process was canceled up in the gui before doing the post-processing add-in
		if(ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator) == true) {
			
			return false;
		}
		
		//clear out the messages for reuse
		messages.setLength(0);
		
		boolean postProcessingOk = true;
		
		//depending on what is required, call the post-processing add-ins if needed
		if(exp.isRunAddIn() == true) {

			//create addin manager, get the add-in, and run the post-processing add-in if there
			AddInManagerServer manager = new AddInManagerServer(application);

			AddIn addIn = exp.getAddIn();

			postProcessingOk = manager.processExportAddIn(application, connection, session.getUser(), addIn, exp, runId, messages, 
					locale, processRecord);
			
			//handle the transfer of messages from the stage to the process record and error checking
			completeStage(application, locale, session, processRecord, messages, "Post-processing add-in completed", 
					"Post-processing add-in failed", postProcessingOk);

			//if the processing was not ok, we need to return and stop
			if(postProcessingOk == false) {
				
				//clear the staging area
				clearImportExportStaging(application, connection, exp, runId, processRecord);

				return false;
			}
		}
		
		//clear out the messages for reuse
		messages.setLength(0);
				
		//generate any output files that the export calls for
		ImportExportFileManager fileManager = new ImportExportFileManager(application,  connection, 
				runId, translator, processRecord, messages);
		
		postProcessingOk = fileManager.writeFile(exp);
		
		//clear the staging area
		clearImportExportStaging(application, connection, exp, runId, processRecord);
		
		//handle the transfer of messages from the stage to the process record and error checking
		completeStage(application, locale, session, processRecord, messages, "Post-processing completed", 
				"Post-export output files failed", postProcessingOk);
		
		if(postProcessingOk == false) {
			
			// completeStage has already marked the record failed, so returning is enough here.
			return false;
		}
		
		//put the final status into the process record
		processRecord.setPercentComplete(100);
		
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
		
		return true;
	}
	
	/**
	 * Delete any temporary data in the staging area that was placed there by the export.
	 * 
	 * @param  application      A reference to the main application object.
	 * @param  connection       Database connection object (contains connection info).
	 * @param  exp              The export that is to be executed.
	 * @param  runId            The process run id.
	 * @param  processRecord    Process Record that monitors the overall process.
	 * @throws Exception
	 */
	private static void clearImportExportStaging(Application application, DBConnection connection, 
			Export exp, int runId, ProcessRecord processRecord) throws Exception {

		processRecord.setMessage("Deleting temporary data");
		
		DBStatement stmt = connection.createStatement(0, "IMPORT_STAGING_DELETE");
		
		stmt.addParameter(exp.getExportId());
		stmt.addParameter(runId);
		
		stmt.execute();
	}
	
	/**
	 * Run the export database procedure and collect the messages that it returns.
	 * 
	 * @param  application      A reference to the main application object.
	 * @param  connection       Database connection object (contains connection info).
	 * @param  user             The system user that is currently running the job.
	 * @param  exp              The export that is to be executed.
	 * @param  runId            The process run id.
	 * @param  messages         Place where the messages are to be stored.
	 * @param  locale           The current locale.
	 * @param  processRecord    Process Record that monitors the overall process.
	 * @return                  Whether or not the procedure completed successfully.
	 * @throws Exception
	 */
	private static boolean executeExportProcedure(Application application, DBConnection connection, 
			User user, Export exp, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) throws Exception {
		
		//set up the database statement and run the procedure
		try {

			DBStatement stmt = connection.createStatement(0, "EXPORT_EXECUTE");
	
			stmt.addParameter(exp.getExportId());
			stmt.addParameter(runId);
	
			stmt.addParameter(exp.getVersionClassYear().getVersion().getVersionId());
			stmt.addParameter(exp.getVersionClassYear().getClassOutline().getClassId());
			stmt.addParameter(exp.getVersionClassYear().getYear().getYear());
	
			stmt.addParameter(processRecord.getUniqueId());
			
			stmt.addParameter(user.getUserName());
	
			//register the two outputs parameters that we are expecting to receive back 
			for(int p = 8; p <= 9; p++) {
	
				stmt.addParameter(" ");
				
				stmt.registerOutParameterString(p);
			}
	
			stmt.execute();
			
			//get the outputs and register any messages that were placed in the database by the procedure
			String isOk = stmt.getOutputParameterString(8);
	
			String dmessages = stmt.getOutputParameterString(9);
	
			if(dmessages != null) {
			
				// The procedure separates lines with the "<nl>" marker. Converting them to
				// newlines lets completeStage split them into one report row per line.
				dmessages = dmessages.replace("<nl>", "\n");
	
				messages.append(dmessages);
			}
	
			//return how the process went
			if(isOk.trim().equalsIgnoreCase("Y") == true) {
	
				return true;
	
			} else {
	
				return false;
			}

		} catch (Exception ex) {
			
			application.appendDispatchMessage("Export procedure failed " + exp.getExportId());
			
			application.log(ex);
		
			application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
			
			return false;
		}
	}
	
	/**
	 * Transfer messages from the stage that was just completed into the process record. On failure
	 * the process record is marked as failed with the fail message, otherwise the success message is set.
	 * 
	 * @param  application      A reference to the main application object.
	 * @param  locale           The current locale.
	 * @param  session			Client session that is not used.
	 * @param  processRecord    Process Record that monitors the overall process.
	 * @param  messages         Messages from the PL-SQL procedure or other post-process step.
	 * @param  successMessage   Success message to be displayed upon successful completion.
	 * @param  failMessage      Fail message to be displayed upon unsuccessful completion.
	 * @param  success          Whether or not the step failed or succeeded.
	 * @throws Exception
	 */
	private static void completeStage(Application application, Locale locale, Session session, ProcessRecord processRecord, 
			StringBuffer messages, String successMessage, String failMessage, boolean success) throws Exception {
		
		//set up a translator
		Translator translator = new Translator(application, locale);

		//output the messages from messages
		if(messages.toString().trim().length() > 0) {

			// Each non-blank line becomes a two-column report row with an empty second column.
			// Blank lines are dropped.
			String[] ma = messages.toString().split("\n");

			for(String message : ma) {
				
				if(message.trim().length() == 0) {
					
					continue;
				}
				
				String[] rec = new String[2];
				
				rec[0] = message;
				rec[1] = "";
				
				processRecord.getReport().addRecord(rec);
			}
		}

		//mark the process as failed, or report the success
		if(success == false) {

			processRecord.setPercentComplete(100);

			processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_FAILED);

			processRecord.setCanCancel(false);

			processRecord.setMessage(translator.getLocalName(failMessage));
			
		} else {
			
			processRecord.setMessage(translator.getLocalName(successMessage));
		}
		
		// The record is written out after every stage, whether the stage succeeded or failed.
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, processRecord.getMessage(), true);
	}
}
