/*
 * Loads, saves and runs import definitions through named database statements. getImports and
 * getImport read import rows and attach add-ins, user names and security data to them;
 * updateImports writes definitions back by deleting and reinserting rows. executeImportOnLine and
 * executeImportScheduler both reload the import and pass it to executeImport. executeImport runs a
 * pre-processing step, the IMPORT_EXECUTE procedure and a post-processing step, and each step
 * reports to a ProcessRecord through completeStage. Rows staged for one run share a run id, and
 * clearStagingTable removes them after the procedure, on cancel or on failure.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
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
 * Methods to support import objects in the Datasources
 **/
public class ModelImportMethods {

    /**
     * Get the Import Set for the given "user"
     *     
     * @param user - the User object
     * 
     * @return ImportSet
     * 
     * @throws Exception
     * 
     **/
    public static ImportSet getImports(Application application, DBConnection connection, User user) throws Exception {
        // The reference lists are filled before the row loop because each row's version, class,
        // year and add-ins are resolved against them with indexOf.
        ImportSet importSet = new ImportSet();
        CoreDatasource dataSource = application.getCoreDataSource();
        importSet.getAllClasses().addAll(dataSource.getClassList(application, connection, user, 
				99, new boolean[]{false, false, true}));
        importSet.getAllVersions().addAll(dataSource.getVersionList(application, connection, user, 
				true, 99));
        importSet.setAllYears(application.getCoreDataSource().getAllYears(application, connection, 
				user, true, false));
        Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 
				99);
        // Only add-ins whose type equals ADDIN_TYPE_IMPORT are kept. They are the candidates for
        // both pre- and post-processing, and the first one is the fallback when a row's add-in id
        // is blank.
        for (AddIn addIn : addins) {
        	if (addIn.getType() != AddIn.ADDIN_TYPE_IMPORT) continue;
        	importSet.getImportAddIns().add(addIn);
        }
        importSet.setAllRoles(application.getCoreDataSource().getRoles(application, connection));
		importSet.getAllUsers().addAll(application.getUserList(false));
		importSet.setUserRoles(application.getCoreDataSource().getUserRoles(application, connection));
	    // Default role security is read for a placeholder Import whose id is "<Default>".
	    importSet.setDefaultRoleSecurityImports(application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Import("<Default>")));	
	    ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, new Import(""));
        // The create right depends only on context level 0 of the user's security for an Import
        // with an empty id. A value of 6 grants it and any other value denies it.
        if (us.getContextSecLevel(0) == 6) {
        	importSet.setCanCreateImports(true);
        } else {
        	importSet.setCanCreateImports(false);
        }
        DBStatement stmt = connection.createStatement(0, "IMPORT_GETALL");
        DBResults results = stmt.execute();
        // Each row of IMPORT_GETALL becomes one Import. Columns: 0 id, 1 version, 2 class, 3 year,
        // 4 comment, 5 replace, 6 and 7 pre option and add-in, 8 and 9 post option and add-in, 10
        // to 13 paths, 14 to 17 last updated and last executed user and time.
        while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
        	DBRow row = results.getResultSet(0).getNextRow();
        	Import imp = new Import(row.getField(0).getSData());
        	Version version = new Version(row.getField(1).getSData());
        	// When the version is found in the loaded list, the shared instance replaces the one
        	// built from the id alone. When it is not found, the bare object stays. The class and
        	// the year are resolved the same way.
        	int index = importSet.getAllVersions().indexOf(version);
        	if (index >= 0) version = importSet.getAllVersions().get(index);
        	ClassOutline co = new ClassOutline(row.getField(2).getSData());
        	index = importSet.getAllClasses().indexOf(co);
        	if (index >= 0) co = importSet.getAllClasses().get(index);
        	Year year = new Year(row.getField(3).getSData());
        	index = importSet.getAllYears().indexOf(year);
        	if (index >= 0) year = importSet.getAllYears().get(index);
        	VersionClassYear vcy = new VersionClassYear(version, co, year);
        	imp.setVersionClassYear(vcy);
        	imp.setComment(row.getField(4).getSData());
        	imp.setReplaceOption(row.getField(5).getIData());
        	imp.setPreProcessingOption(row.getField(6).getIData());
        	AddIn addIn = new AddIn(row.getField(7).getSData());
			// A blank pre-processing add-in id falls back to the first import add-in when there is
			// one. For example, with import add-ins [A, B] and an empty column 7, the import gets
			// A. With no import add-ins, the blank AddIn is kept.
			if (addIn.getAddInId().trim().length() == 0 && importSet.getImportAddIns().size() > 0) {
				addIn = importSet.getImportAddIns().get(0);
			}
			index = importSet.getImportAddIns().indexOf(addIn);
			if (index >= 0) addIn = importSet.getImportAddIns().get(index);
			imp.setPreProcessingAddIn(addIn);
        	imp.setPostProcessingOption(row.getField(8).getIData());
        	// The post-processing add-in in column 9 is resolved with the same blank fallback and
        	// list lookup.
        	addIn = new AddIn(row.getField(9).getSData());
			if (addIn.getAddInId().trim().length() == 0 && importSet.getImportAddIns().size() > 0) {
				addIn = importSet.getImportAddIns().get(0);
			}
			index = importSet.getImportAddIns().indexOf(addIn);
			if (index >= 0) addIn = importSet.getImportAddIns().get(index);
			imp.setPostProcessingAddIn(addIn);
        	imp.setAddInFilePath(row.getField(10).getSData());
        	imp.setXmlPath(row.getField(11).getSData());
        	imp.setFlatPath(row.getField(12).getSData());
        	imp.setExcelPath(row.getField(13).getSData());
            // The user is built from the stored id. Its long name is copied from the application's
            // user list when a matching user is found; otherwise the user stays without a long
            // name.
            User uuser = new User(row.getField(14).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
           		User uxuser = application.getUserList().elementAt(iu);
            	uuser.setUserLongName(uxuser.getUserLongName());
            }
        	imp.setWhoLastUpdated(uuser);
        	imp.setWhenLastUpdated(row.getField(15).getTsData());
            uuser = new User(row.getField(16).getSData(), "");
            iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
           		User uxuser = application.getUserList().elementAt(iu);
            	uuser.setUserLongName(uxuser.getUserLongName());
            }
        	imp.setWhoLastExecuted(uuser);
        	imp.setWhenLastExecuted(row.getField(17).getTsData());
            //Dependencies
            DBStatement stmt1 = connection.createStatement(0, "DEPENDENCIES_GET");
	        stmt1.addParameter(imp.getObjectType());
	        stmt1.addParameter(imp.getImportId());
	        DBResults results1 = stmt1.execute();
	        while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows()) {
	        	DBRow row1 = results1.getResultSet(0).getNextRow();
	        	Dependency dep = new Dependency(row1.getField(2).getIData(), row1.getField(3).getSData(),
   	                row1.getField(4).getSData(), row1.getField(5).getBoolData());
	        	imp.getDependencies().addElement(dep);
				// The critical flag is set once any dependency is critical with direction 1, and
				// nothing in this loop clears it again.
				if (dep.isCritical() && dep.getDependencyDirection() == 1) {
					imp.setCriticalDependencies(true);
				}
	        }
            // The requesting user's security, plus the lists for all users and all roles, are
            // fetched with three calls for every row.
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection,  user, imp);
    		imp.setSecurityAccess(os);
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, 
				connection, imp);
			imp.setUserSecurity(vuos);
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, 
				connection, imp);
			imp.setRoleSecurity(vros);
			// Imports the user can neither view nor execute are still returned, but in a separate
			// list from the visible ones.
			if (!imp.isViewable() && !imp.isExecutable()) {
		        importSet.getNonViewableImports().add(imp);
			} else {
		        importSet.getImports().add(imp);
			}
        }
		return importSet;
    }
        
    /**
     * Get the definition of an Import
     *     
     * @param user - the User object
     * @param imp - the Import object
     * 
     * @return Import
     * 
     * @throws Exception
     * 
     **/
    public static Import getImport(Application application, DBConnection connection, User user, Import imp) throws Exception {
        // The loop runs backward so that removing by index does not skip the element that shifts
        // into the freed slot.
        Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application, connection, user, 
				99);
		for (int i = addins.size() - 1; i >= 0; i--) {
			AddIn addIn = addins.get(i);
        	if (addIn.getType() != AddIn.ADDIN_TYPE_IMPORT) {
        		addins.remove(i);
        	}
		}
        // Only the first row is read. If there is none, the passed object is returned unchanged.
        // Otherwise it is filled in place and returned, so the caller's object and the result are
        // the same instance.
        DBStatement stmt = connection.createStatement(0, "IMPORT_GET");
        stmt.addParameter(imp.getImportId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()) {
        	DBRow row = results.getResultSet(0).getNextRow();
        	// Unlike getImports, version, class and year are not matched to loaded lists and carry
        	// only their ids. Dependencies are not loaded here either.
        	Version version = new Version(row.getField(1).getSData());
        	ClassOutline co = new ClassOutline(row.getField(2).getSData());
        	Year year = new Year(row.getField(3).getSData());
        	VersionClassYear vcy = new VersionClassYear(version, co, year);
        	imp.setVersionClassYear(vcy);
        	imp.setComment(row.getField(4).getSData());
        	imp.setReplaceOption(row.getField(5).getIData());
        	imp.setPreProcessingOption(row.getField(6).getIData());
        	AddIn preAddIn = new AddIn(row.getField(7).getSData());
			// The blank-id fallback to the first import add-in works as in getImports, using the
			// filtered local list.
			if (preAddIn.getAddInId().trim().length() == 0 && addins.size() > 0) {
				preAddIn = addins.get(0);
			}
			int i = addins.indexOf(preAddIn);
			if (i >= 0) preAddIn = addins.get(i);
			imp.setPreProcessingAddIn(preAddIn);
        	imp.setPostProcessingOption(row.getField(8).getIData());
        	AddIn postAddIn = new AddIn(row.getField(9).getSData());
			if (postAddIn.getAddInId().trim().length() == 0 && addins.size() > 0) {
				postAddIn = addins.get(0);
			}
			i = addins.indexOf(postAddIn);
			if (i >= 0) postAddIn = addins.get(i);
			imp.setPostProcessingAddIn(postAddIn);
        	imp.setAddInFilePath(row.getField(10).getSData());
        	imp.setXmlPath(row.getField(11).getSData());
        	imp.setFlatPath(row.getField(12).getSData());
        	imp.setExcelPath(row.getField(13).getSData());
            User uuser = new User(row.getField(14).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
           		User uxuser = application.getUserList().elementAt(iu);
            	uuser.setUserLongName(uxuser.getUserLongName());
            }
        	imp.setWhoLastUpdated(uuser);
        	imp.setWhenLastUpdated(row.getField(15).getTsData());
            uuser = new User(row.getField(16).getSData(), "");
            iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
           		User uxuser = application.getUserList().elementAt(iu);
            	uuser.setUserLongName(uxuser.getUserLongName());
            }
        	imp.setWhoLastExecuted(uuser);
        	imp.setWhenLastExecuted(row.getField(17).getTsData());
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection,  user, imp);
    		imp.setSecurityAccess(os);
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, 
				connection, imp);
			imp.setUserSecurity(vuos);
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, 
				connection, imp);
			imp.setRoleSecurity(vros);
        }
		return imp;
    }

    /**
     * Delete and update Import definitions
     *     
     * @param user - the User object
     * @param deletes - the Imports to delete
     * @param updates - the Imports to insert or replace
     * @param isSecAdmin - whether user and role security is also updated
     * 
     * @throws Exception
     * 
     **/
	public static void updateImports(Application application, DBConnection connection, 
		User user, List<Import> deletes, List<Import> updates, boolean isSecAdmin) throws Exception {
       	// Deletes run before updates. Each delete removes the import row and all object security
       	// for that import.
       	for (Import imp : deletes) {
       		DBStatement stmt = connection.createStatement(0, "IMPORT_DELETE");
       		stmt.addParameter(imp.getImportId());
       		stmt.execute();
            application.getCoreDataSource().deleteObjectSecurity(application, connection, imp);
       	}
    	// A single vector is passed to every updateUserOrRoleObjects call in the loop below.
    	Vector<ObjectSecurity> osDeletes = new Vector<ObjectSecurity>();
       	for (Import imp : updates) {
            // An update is a delete followed by an insert. The existence check limits the delete
            // to rows already present, and it also decides below whether the caller receives a
            // default grant.
            boolean isExisting = isImportExisting(application, connection, imp);
            if (isExisting) {
            	DBStatement stmt = connection.createStatement(0, "IMPORT_DELETE");
	            stmt.addParameter(imp.getImportId());
	            stmt.execute();
           	}
       		DBStatement stmt = connection.createStatement(0, "IMPORT_INSERT");
       		stmt.addParameter(imp.getImportId());
       		stmt.addParameter(imp.getVersionClassYear().getVersion().getVersionId());
        	stmt.addParameter(imp.getVersionClassYear().getClassOutline().getClassId());
        	stmt.addParameter(imp.getVersionClassYear().getYear().getYear());
        	stmt.addParameter(imp.getComment());
        	stmt.addParameter(imp.getReplaceOption());
        	stmt.addParameter(imp.getPreProcessingOption());
        	stmt.addParameter(imp.getPreProcessingAddIn().getAddInId());
        	stmt.addParameter(imp.getPostProcessingOption());
        	stmt.addParameter(imp.getPostProcessingAddIn().getAddInId());
        	stmt.addParameter(imp.getAddInFilePath());
        	stmt.addParameter(imp.getXmlPath());
        	stmt.addParameter(imp.getFlatPath());
        	stmt.addParameter(imp.getExcelPath());
        	// The last-updated user and time always become the caller and the current time,
        	// whatever the import carries. The last-executed values pass through from the object.
        	stmt.addParameter(user.getId());
        	stmt.addParameter(new Date());
        	stmt.addParameter(imp.getWhoLastExecuted().getId());
        	stmt.addParameter(imp.getWhenLastExecuted());
        	stmt.execute();
			// For a security admin, the import's user list (flag true) and role list (flag false)
			// are written. Other callers get a grant only when the import did not exist before.
			if (isSecAdmin) {
				application.getCoreDataSource().updateUserOrRoleObjects(application, connection, 
					imp.getUserSecurity(), osDeletes, true);
				application.getCoreDataSource().updateUserOrRoleObjects(application, connection, 
					imp.getRoleSecurity(), osDeletes, false);
			} else {
				//a new Definition so ensure that they have full Definition permissions
				if (!isExisting) {
	            	// Any existing entry for this user and object is deleted first, so the insert
	            	// below does not collide with it.
	            	application.getCoreDataSource().deleteObjectSecurityUser(application, connection, imp, user);
					stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
					stmt.addParameter(user.getId());
					stmt.addParameter(imp.getObjectType());
					stmt.addParameter(imp.getObjectId());
		        	// Ten level parameters follow, for i from 0 to 9. Positions 0 and 2 get 6 and
		        	// the rest get 7, giving 6,7,6,7,7,7,7,7,7,7, and then the user id is added
		        	// again.
		        	for (int i = 0; i <= 9; i++ ) {
		        		stmt.addParameter((i == 0 || i == 2) ? 6 : 7);
		            }
					stmt.addParameter(user.getId());
					stmt.execute();
				}
			}
       	}
    }

    /**
     * Returns true only when IMPORT_GET yields at least one result set whose first set has a row.
     * A null result or no result sets gives false.
     */
    private static boolean isImportExisting(Application application, DBConnection connection, Import imp) throws Exception {
        DBStatement stmt = connection.createStatement(0, "IMPORT_GET");
        stmt.addParameter(imp.getImportId());
        DBResults results = stmt.execute();
        if (results != null && results.getNoResultSets() > 0) {
        	if (results.getResultSet(0).hasMoreRows()) return true;
        	return false;
       	}
       	return false;
    }

    /**
     * Execute an Import in front end
     *     
     * @param session - the Session object
     * @param iimp - the Import object
     * 
     * @throws Exception
     * 
     **/
	public static void executeImportOnLine(Application application, DBConnection connection, Session session, 
	          Locale locale, Import iimp) throws Exception {
        Translator translator = new Translator(application, locale);
        // getImport reloads the stored settings into iimp and returns that same object, so the run
        // uses database values keyed by the id.
        Import imp = getImport(application, connection, session.getUser(), iimp);
        imp.setRoleSecurity(new Vector<ObjectSecurity>());
        imp.setUserSecurity(new Vector<ObjectSecurity>());
        // A separate Import holding only the id is the object registered with the process record
        // and with the session's running list.
        Import monitoredImport = new Import(imp.getImportId());
        ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, monitoredImport, 
        		translator, "Import started...");
        application.getSessionManager().addRunningMonitorable(session, monitoredImport);
        // 5 percent marks the start. executeImport later sets 50, 90 and 100.
        processRecord.setPercentComplete(5);
        application.getProcessMonitor().updateProcessRecord(processRecord, true);
        executeImport(application, connection, session, locale, imp, processRecord);
    }

    /**
     * Execute an Import in the scheduler
     *     
     * @param session - the Session object
     * @param iimp - the Import object
     * @param overrides - overrides for Version,Class,Year
     * 
     * @return boolean
     * 
     * @throws Exception
     * 
     **/
	public static boolean executeImportScheduler(Application application, DBConnection connection, Session session,
                      Locale locale, ProcessRecord processRecord, Import iimp, VersionClassYear overrides) throws Exception {
        Import imp = getImport(application, connection, session.getUser(), iimp);
        imp.setRoleSecurity(new Vector<ObjectSecurity>());
        imp.setUserSecurity(new Vector<ObjectSecurity>());
  		Translator translator = new Translator(application, locale);
	    ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Import started...");
        // The stored version, class and year are swapped for the overrides during the run, so the
        // procedure receives the override ids, and they are restored after executeImport returns.
        VersionClassYear ovcy =  imp.getVersionClassYear();    
    	imp.setVersionClassYear(overrides);
        boolean ret = executeImport(application, connection, session, locale, imp, processRecord);
        imp.setVersionClassYear(ovcy);    
        return ret;
    }

    private static boolean executeImport(Application application, DBConnection connection, Session session, 
	    Locale locale, Import imp, ProcessRecord processRecord) throws Exception {
    	// Auto-commit is switched on for the whole run, covering the pre-processing, the procedure
    	// and the post-processing.
    	connection.setAutoCommit(true);
        Translator translator = new Translator(application, locale);
        // Two column widths match the two-column records that completeStage writes to the report.
        int[] ws = {300, 150};
		processRecord.getReport().addColWidths(ws);
		// The run id is a random value from 0 to 99999 that links this run's staging rows.
		// Pre-processing option 0 replaces it with -1.
		int runId = ((int)(Math.random() * 100000));
        boolean preProcessingOk = true;
        boolean processingOk = true;
        boolean postProcessingOk = true;
        StringBuffer messages = new StringBuffer();
        int monitorId = -1;
        // Option 0 does nothing, option 1 runs the pre-processing add-in, and options 2, 3 and 4
        // fall through to a file read into staging. Any other value leaves preProcessingOk true
        // and skips the step.
        switch (imp.getPreProcessingOption()) {
	        case 0: {
              runId = -1;
              break;
	        }
	        case 1: {
          	  AddInManagerServer manager = new AddInManagerServer(application);
	          AddIn addIn = imp.getPreProcessingAddIn();
	          preProcessingOk = manager.processImportAddIn(application, connection, session, addIn, imp, runId, 
	        		  messages, true, locale, processRecord);
	          break;
	        }
	        case 2:;
	        case 3:;
	        case 4: {
    		  ImportExportFileManager fileManager = new ImportExportFileManager(application, connection, 
    			runId, translator, processRecord, messages);
	          preProcessingOk = fileManager.readFile(imp);
	          break;
	        }
        }
		// 50 percent is set before completeStage, which raises it to 100 if the stage failed.
		processRecord.setPercentComplete(50);
		completeStage(application, locale, session, processRecord, messages, "Pre-processing completed", "Pre-processing failed", preProcessingOk);
		// A pre-processing failure or a cancel request removes this run's staging rows before
		// returning false.
		if (!preProcessingOk ||  ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)) {
			clearStagingTable(application, connection, imp, runId);
		    return false;
		}
	    messages.setLength(0);
		// Monitoring with argument 2L is started just for the procedure call and stopped right
		// after it.
		monitorId = application.getProcessMonitor().startMonitoringProcessRecord(processRecord, 2L);
        processingOk = executeImportProcedure(application, connection, session.getUser(), imp, runId, messages, locale, processRecord);
        application.getProcessMonitor().stopMonitoringProcessRecord(monitorId);
		processRecord.setPercentComplete(90);
		completeStage(application, locale, session, processRecord, messages, "Import processing completed", "Import processing failed", processingOk);
		// No staging cleanup happens here because executeImportProcedure already clears staging on
		// every path.
		if (!processingOk) {
		    return false;
		}
	    if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)) {
	        return false;
	    }
	    messages.setLength(0);
      	// Only option 1 does work. It runs the post-processing add-in with false as the flag,
      	// where pre-processing passed true.
      	switch (imp.getPostProcessingOption()) {
	        case 0: {
                break;
	        }
	        case 1: {
          	  AddInManagerServer manager = new AddInManagerServer(application);
	          AddIn addIn = imp.getPostProcessingAddIn();
	          postProcessingOk = manager.processImportAddIn(application, connection, session, addIn, imp, runId, messages, false, locale, processRecord);
	          break;
	       }
        }
		// completeStage also runs when post-processing did nothing. In that case the messages are
		// empty and only the status message is updated.
		completeStage(application, locale, session, processRecord, messages, "Post-processing completed", "Post-import add-in failed", postProcessingOk);
		if (!postProcessingOk) return false;
		// 100 percent and the Successful completion are reached only when all three steps succeed
		// and no cancel was seen.
		processRecord.setPercentComplete(100);
		ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
		return true;
    }

    /**
     * Write the step status and messages to the Processing Record/Report
     *     
     * @param session - the Session object
     * @param messages - messages of the step, rows split by &lt;nl&gt; and columns by &lt;nc&gt;
     * @param successMessage - description of step
     * @param failMessage - failure message
     * @param success - success flag
     * 
     * @throws Exception
     * 
     **/
    private static void completeStage(Application application, Locale locale, Session session, ProcessRecord processRecord, 
    		   StringBuffer messages, String successMessage, String failMessage, boolean success) throws Exception {
		Translator translator = new Translator(application, locale);
		// Rows are split on "<nl>" or newlines and columns on "<nc>" or tabs, and columns after
		// the second are dropped. For example, "Loaded<nc>42<nl>Warn" gives the records
		// ["Loaded","42"] and ["Warn",""].
		if (messages.toString().trim().length() > 0) {
			String[] ma = messages.toString().replace("<nl>", "\n").split("\n");
			for (String message : ma) {
				if (message.trim().length() == 0) continue;
				String[] cols = message.replace("<nc>", "\t").split("\t");
				String[] rec = {"", ""};
				if (cols.length > 0 && cols[0] != null) {
					rec[0] = cols[0];
				}
				if (cols.length > 1 && cols[1] != null) {
					rec[1] = cols[1];
				}
				processRecord.getReport().addRecord(rec);
			}
		}
		// The buffer is cleared so the next stage starts with no leftover messages.
		messages.setLength(0);
		// A failure closes the record: 100 percent, failed status, no cancel and an end date. A
		// success only sets the message and leaves the final status to completeProcessRecord.
		if (!success) {
		    processRecord.setPercentComplete(100);
		    processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_FAILED);
		    processRecord.setCanCancel(false);
		    processRecord.setMessage(translator.getLocalName(failMessage));
			processRecord.setEndDate(new Date());
		} else {
		    processRecord.setMessage(translator.getLocalName(successMessage));
		}
		// The message stored on the record is the localized text that getLocalName returned for
		// the stage description.
		ProcessMonitorUtilities.updateProcessRecord(application, processRecord, processRecord.getMessage(), true);
    }

    /**
     * Execute the import via statement IMPORT_EXECUTE
     * 
     * @param application - the Application object
     * @param user - the User object
     * @param imp - the Import object
     * @param runId - the import run id needed to link Staging row
     * @param messages - output messages
     * 
     * @return boolean
     * 
     **/
    private static boolean executeImportProcedure(Application application, DBConnection connection, 
    		User user, Import imp, int runId, StringBuffer messages, Locale locale, ProcessRecord processRecord) throws Exception {
        try { 
			DBStatement stmt = connection.createStatement(0, "IMPORT_EXECUTE");
	        stmt.addParameter(imp.getImportId());
	        stmt.addParameter(runId);
	        stmt.addParameter(imp.getVersionClassYear().getVersion().getVersionId());
	        stmt.addParameter(imp.getVersionClassYear().getClassOutline().getClassId());
	        stmt.addParameter(imp.getVersionClassYear().getYear().getYear());
	        stmt.addParameter(processRecord.getUniqueId());
	        stmt.addParameter(user.getUserName());
	        stmt.addParameter(imp.getReplaceOption());
	        // Parameters 1 to 9 are inputs. Parameters 10 and 11 are string outputs, each given a
	        // single space as its input value.
	        stmt.addParameter("N");
	        String p1 = " ";
	        for (int p = 10; p <= 11; p++) {
		        stmt.addParameter(p1);
		        stmt.registerOutParameterString(p);
	        }
	        stmt.execute();
	        // Output 10 is the success flag. Output 11 holds messages in the <nl>/<nc> format,
	        // appended only when it is not null.
	        String isOk =stmt.getOutputParameterString(10);  
	        String dmessages = stmt.getOutputParameterString(11);
	        if (dmessages != null) messages.append(dmessages);
			// The staging rows for this import and run are removed whether the procedure reported
			// success or failure.
			clearStagingTable(application, connection, imp, runId);
		    // The flag is trimmed and compared ignoring case, so "y " counts as success. Any other
		    // value falls through to false. A null flag throws here and is handled by the catch.
		    if (isOk.trim().equalsIgnoreCase("Y")) return true;
		} catch (Exception ex) {
			// Any exception rolls back the connection, clears staging, is logged, and yields false
			// instead of propagating.
			connection.rollback();
			clearStagingTable(application, connection, imp, runId);
			application.log(ex);
	      	return false;
	  	}
	  	return false;
    }

    /**
     * Deletes the staging rows matching the import id and the run id. When pre-processing option 0
     * was used, the run id is -1.
     */
    private static void clearStagingTable(Application application, DBConnection connection, Import imp, int runId) throws Exception {
        DBStatement stmt = connection.createStatement(0, "IMPORT_STAGING_DELETE");
		stmt.addParameter(imp.getImportId());
		stmt.addParameter(runId);
		stmt.execute();
    }

}
