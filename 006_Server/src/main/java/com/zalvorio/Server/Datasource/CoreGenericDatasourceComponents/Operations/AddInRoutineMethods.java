/*
 * Loads, saves and runs add-in routines against the database through named statements. The two
 * loaders read routine rows by column position, match each row's version, class, year and its UI,
 * persistence and execute add-ins against lists fetched from the core datasource, and attach
 * security and element ranges. When a persistence or server-tier add-in applies, the loaders let
 * the add-in manager retrieve that add-in's own stored settings. The updater deletes and
 * re-inserts routine rows, ranges and security. Both execution entry points reload the routine
 * with getAddInRoutine and hand it to one shared runner, which checks locks and security, saves
 * run-time parameters, stages keys, calls the add-in and reports progress on a process record.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutinePersistence;
import com.zalvorio.Server.Managers.Translator;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds only static methods and keeps no state between calls, so each call works entirely through
 * the application, connection and user passed in.
 */
public class AddInRoutineMethods {

    //*********************************************************************
    //Get all Irs primary and secondary components
    //*********************************************************************
    public static AddInRoutineSet getAddInRoutines(Application application,
        DBConnection connection, User user)
        throws Exception {

        // The set is filled with the reference lists first because every routine row read below is
        // matched against them with indexOf. That lets its version, class and year point at the
        // loaded objects rather than at the bare objects built from the row's ids.
        AddInRoutineSet addInRoutineSet = new AddInRoutineSet();
        CoreDatasource dataSource = application.getCoreDataSource();

        // All three include flags are set and passed to getClassList with 99; what each flag and
        // the 99 select is decided inside that method.
        boolean[] includes = new boolean[3];
        includes[0] = true;
        includes[1] = true;
        includes[2] = true;


        addInRoutineSet.getAllClasses().addAll(dataSource.getClassList(application,
            connection, user, 99, includes));
        // Versions are loaded the same way and become the lookup list for field 1 of each routine
        // row.
        addInRoutineSet.getAllVersions().addAll(dataSource.getVersionList(application,
            connection, user, true, 99));
        // Years become the lookup list for field 3 of each routine row.
        addInRoutineSet.setAllYears(application.getCoreDataSource().getAllYears(application,
            connection, user, true, false));

        // The add-in list is split by type into three lookup lists. An add-in matching none of the
        // three routine types is ignored; each other add-in is placed in the list for the type it
        // matches.
        Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application,
            connection, user, 99);

        Vector<AddIn> addinUIs = new Vector<>();
        Vector<AddIn> addinServers = new Vector<>();
        Vector<AddIn> addinPersistences = new Vector<>();

        for (AddIn addIn: addins) {
            if (addIn.getType() == AddIn.ADDIN_TYPE_ROUTINE) addinServers.add(addIn);
            if (addIn.getType() == AddIn.ADDIN_TYPE_ROUTINE_UI) addinUIs.add(addIn);
            if (addIn.getType() == AddIn.ADDIN_TYPE_ROUTINE_PERSISTENCE) addinPersistences.add(addIn);
        }
        // The combined routine add-in list is ordered UI add-ins first, then execute add-ins, then
        // persistence add-ins, whatever their order in the source list.
        addInRoutineSet.getRoutineAddIns().addAll(addinUIs);
        addInRoutineSet.getRoutineAddIns().addAll(addinServers);
        addInRoutineSet.getRoutineAddIns().addAll(addinPersistences);

        // Roles, users and user-role links are loaded once for the whole set, not per routine.
        addInRoutineSet.setAllRoles(application.getCoreDataSource().getRoles(
            application, connection));
        addInRoutineSet.getAllUsers().addAll(application.getUserList(false));
        addInRoutineSet.setUserRoles(application.getCoreDataSource().getUserRoles(
            application, connection));
        // Role defaults are looked up using a routine object whose id is "<Default>".
        addInRoutineSet.setDefaultRoleSecurityAddInRoutines(application.getCoreDataSource().
            getRoleDefaultsByType(application, connection, new AddInRoutine("<Default>")));

        // Creation rights come from the caller's security on a routine built with an empty id, not
        // on any stored routine. Only a value of exactly 6 in context 0 turns creation on; any
        // other value, higher or lower, turns it off.
        ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(application,
            connection, user, new AddInRoutine(""));
        if (us.getContextSecLevel(0) == 6) {
            addInRoutineSet.setCanCreateAddInRoutines(true);
        }
        else {
            addInRoutineSet.setCanCreateAddInRoutines(false);
        }

        // Each row of ADDIN_ROUTINE_GETALL becomes one routine. Fields are read by position: 0 is
        // the id, 1 to 3 are the version, class and year ids, and so on through 20. The
        // statement's column order and these indices must stay in step.
        DBStatement stmt = connection.createStatement(0,
            "ADDIN_ROUTINE_GETALL");
        DBResults results = stmt.execute();
        // The loop ends when the result is null or the first result set has no more rows.
        while (results != null && results.getNoResultSets() >= 0 &&
            results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            AddInRoutine addInRoutine = new AddInRoutine(row.getField(0).getSData());

            Version version = new Version(row.getField(1).getSData());
            // A version id that is not in the loaded list keeps the bare object built from the id.
            // Class and year below use the same fallback.
            int index = addInRoutineSet.getAllVersions().indexOf(version);
            if (index >= 0) version = addInRoutineSet.getAllVersions().get(index);

            ClassOutline co = new ClassOutline(row.getField(2).getSData());
            index = addInRoutineSet.getAllClasses().indexOf(co);
            if (index >= 0) co = addInRoutineSet.getAllClasses().get(index);

            Year year = new Year(row.getField(3).getSData());
            index = addInRoutineSet.getAllYears().indexOf(year);
            if (index >= 0) year = addInRoutineSet.getAllYears().get(index);

            VersionClassYear vcy = new VersionClassYear(version, co, year);
            addInRoutine.setVersionClassYear(vcy);
            addInRoutine.setComment(row.getField(4).getSData());
            addInRoutine.setOnOperationsMenu(row.getField(5).getBoolData());
            // Field 6 is the UI flag read later, together with the execute tier, to decide whether
            // the persistence add-in retrieves settings.
            addInRoutine.setUiAddIn(row.getField(6).getBoolData());

            AddIn addIn = new AddIn(row.getField(7).getSData());
            // A blank UI add-in id falls back to the first UI add-in when any exist; with an empty
            // list the blank object is kept. For example, a field of spaces with UI add-ins [A, B]
            // gives A, and the indexOf below then finds A itself.
            if (addIn.getAddInId().trim().length() == 0 && addinUIs.size() > 0) {
                addIn = addinUIs.get(0);
            }
            index = addinUIs.indexOf(addIn);
            if (index >= 0) addIn = addinUIs.get(index);

            addInRoutine.setAddInUI(addIn);
            // This stored persistence flag can still be forced to true further down when the
            // routine is a UI routine with a data-tier execute add-in.
            addInRoutine.setPersistenceAddIn(row.getField(8).getBoolData());

            // Persistence (field 9) and execute (field 10) add-ins use the same blank-id fallback,
            // each to the first entry of its own list.
            addIn = new AddIn(row.getField(9).getSData());
            if (addIn.getAddInId().trim().length() == 0 && addinPersistences.size() > 0) {
                addIn = addinPersistences.get(0);
            }
            index = addinPersistences.indexOf(addIn);
            if (index >= 0) addIn = addinPersistences.get(index);

            addInRoutine.setAddInPersistence(addIn);
            addIn = new AddIn(row.getField(10).getSData());
           if (addIn.getAddInId().trim().length() == 0 && addinServers.size() > 0) {
               addIn = addinServers.get(0);
           }
           index = addinServers.indexOf(addIn);
           if (index >= 0) addIn = addinServers.get(index);

            addInRoutine.setAddInExecute(addIn);
            addInRoutine.setAllowRunTimeSelectionChanges(row.getField(11).getBoolData());

            // The tree selection is rebuilt from fields 12 to 15: the used flag, then the tree id
            // and node unique id forming the node, then the element id.
            TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
            treeNodeSelection.setTreeSelectionUsed(row.getField(12).getBoolData());

            treeNodeSelection.setTreeNode(new TreeNode(new Tree(row.getField(13).getSData()),
                row.getField(14).getIData()));

            treeNodeSelection.setElement(new Element(row.getField(15).getSData()));
            addInRoutine.setTreeNodeSelection(treeNodeSelection);
            addInRoutine.setFolderId(row.getField(16).getIData());

            // The last updater is rebuilt from its id alone. If that id is in the application's
            // user list, only the long name is copied over, so an unknown id leaves a user
            // carrying just its id.
            User uuser = new User(row.getField(17).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
              User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }

            addInRoutine.setWhoLastUpdated(uuser);
            addInRoutine.setWhenLastUpdated(row.getField(18).getTsData());

            // The last executor is resolved the same way from field 19.
            uuser = new User(row.getField(19).getSData(), "");
            iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
              User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }

            addInRoutine.setWhoLastExecuted(uuser);
            addInRoutine.setWhenLastExecuted(row.getField(20).getTsData());

            // Dependencies are read with one extra query per routine, keyed on object type and
            // routine id; columns 2 to 5 supply the dependency fields.
            DBStatement stmt1 = connection.createStatement(0,
                "DEPENDENCIES_GET");
            stmt1.addParameter(addInRoutine.getObjectType());
            stmt1.addParameter(addInRoutine.getAddInRoutineId());
            DBResults results1 = stmt1.execute();
            while (results1 != null && results1.getNoResultSets() >= 0 &&
                   results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Dependency dep = new Dependency(row1.getField(2).getIData(),
                    row1.getField(3).getSData(),
                    row1.getField(4).getSData(),
                    row1.getField(5).getBoolData());
                addInRoutine.getDependencies().addElement(dep);

                // One critical dependency with direction 1 is enough to flag the routine. The flag
                // is only ever set to true here, so later rows cannot clear it.
                if (dep.isCritical() && dep.getDependencyDirection() == 1) {
                    addInRoutine.setCriticalDependencies(true);
                }
            }

            // Security is fetched three ways for each routine, all inside the row loop: the
            // caller's own access, the list for every user, and the list for every role.
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(
                application, connection, user, addInRoutine);

            addInRoutine.setSecurityAccess(os);

            Vector<ObjectSecurity> vuos = application.getCoreDataSource().
                getObjectSecurityForAllUsers(application, connection, addInRoutine);
            addInRoutine.setUserSecurity(vuos);

            Vector<ObjectSecurity> vros = application.getCoreDataSource().
                getObjectSecurityForAllRoles(
                application, connection, addInRoutine);

            addInRoutine.setRoleSecurity(vros);

            //now get ranges...
            addInRoutine.getRanges().clear();
            // The ranges were cleared just before this query, so the list holds only its rows.
            // Each row gives an element id, an all flag and a from/to pair kept as strings.
            stmt1 = connection.createStatement(0,
                "ADDIN_ROUTINE_ELEMENT_RANGES_GET");
            stmt1.addParameter(addInRoutine.getAddInRoutineId());
            results1 = stmt1.execute();
            //ClassElementRange
            while (results1 != null && results1.getNoResultSets() >= 0 &&
                   results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                ClassElementRange elementRange = new ClassElementRange();
                elementRange.setElement(new Element(row1.getField(1).getSData()));
                elementRange.setAll(row1.getField(2).getBoolData());
                Range range = new Range();
                range.setFromRange(row1.getField(3).getSData());
                range.setToRange(row1.getField(4).getSData());
                elementRange.setRange(range);
                addInRoutine.getRanges().add(elementRange);
            }

            // Collects any text the add-in manager writes during retrieval.
            StringBuffer messages = new StringBuffer();

            // Chooses which add-in, if any, retrieves its stored settings. The persistence add-in
            // is chosen only for a UI routine whose execute add-in is data-tier, with a non-empty
            // persistence id and at least one persistence add-in loaded, and the choice also
            // forces the persistence flag on. A server-tier execute add-in then overrides it.
            // Example: a UI routine with persistence P and a data-tier executor picks P; with a
            // server-tier executor it picks the executor.
            addIn = null;
            if (addInRoutine.isUiAddIn() &&
                addinPersistences.size() > 0 &&
                addInRoutine.getAddInPersistence().getAddInId().length() > 0 &&
                addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_DATA) {
                addInRoutine.setPersistenceAddIn(true);
                addIn = addInRoutine.getAddInPersistence();
            }
            if (addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_SERVER) {
                addIn = addInRoutine.getAddInExecute();
            }

            // Run id -1 with RETRIEVE is the load-time call; the runner later passes its generated
            // run id with SAVE_RUN_TIME instead.
            if (addIn != null) {
                new AddInManagerServer(application).
                    processAddInRoutinePersistence(application, connection, user, addIn,
                        addInRoutine, -1, messages, AddInRoutinePersistence.RETRIEVE);
            }

            // A routine the caller can neither view nor execute goes to a separate list and is
            // left out of the navigator tree built below. Being either viewable or executable is
            // enough to be listed.
            if (!addInRoutine.isViewable() && !addInRoutine.isExecutable()) {
                addInRoutineSet.getNonViewableAddInRoutines().add(addInRoutine);
            }
            else {
                addInRoutineSet.getAddInRoutines().add(addInRoutine);
            }

        }

        // The navigator tree is built only from the visible routines, and its object type is taken
        // from a routine with an empty id.
        Vector<NavigatorObject> nos = new Vector<>();
        nos.addAll(addInRoutineSet.getAddInRoutines());
        NavigatorTree tree = application.getCoreDataSource().getNavigatorTree(application,
            connection, user, new AddInRoutine("").getObjectType(), nos);
        addInRoutineSet.setNavigatorTree(tree);

        // Tree definitions are loaded last, after the routine loop, with the same 99 argument used
        // for classes and versions.
        addInRoutineSet.setTrees(application.getCoreDataSource().getTreeList(application,
            connection, user, 99));

        return addInRoutineSet;
    }

    /**
     * Fills the passed routine in place from ADDIN_ROUTINE_GET and returns that same object; when
     * no row is found it comes back unchanged. Unlike getAddInRoutines, it reads no dependencies
     * and fetches the class with getClass rather than from a preloaded list. Version and year stay
     * as objects built from their ids.
     */
    public static AddInRoutine getAddInRoutine(Application application,
        DBConnection connection,
        User user, AddInRoutine addInRoutine)
        throws Exception {

        // The add-in list is split by type exactly as in getAddInRoutines, so the same blank-id
        // fallbacks apply below.
        Vector<AddIn> addins = application.getCoreDataSource().getAddinList(application,
            connection, user, 99);

        Vector<AddIn> addinUIs = new Vector<>();
        Vector<AddIn> addinServers = new Vector<>();
        Vector<AddIn> addinPersistences = new Vector<>();

        for (AddIn addIn: addins) {
            if (addIn.getType() == AddIn.ADDIN_TYPE_ROUTINE) addinServers.add(addIn);
            if (addIn.getType() == AddIn.ADDIN_TYPE_ROUTINE_UI) addinUIs.add(addIn);
            if (addIn.getType() == AddIn.ADDIN_TYPE_ROUTINE_PERSISTENCE) addinPersistences.add(addIn);
        }

        DBStatement stmt = connection.createStatement(0,
            "ADDIN_ROUTINE_GET");
        stmt.addParameter(addInRoutine.getAddInRoutineId());
        DBResults results = stmt.execute();
        // Only the first row is used. Field 0 is not read because the routine passed in already
        // carries its id, which was the query parameter.
        if (results != null && results.getNoResultSets() >= 0 &&
            results.getResultSet(0).hasMoreRows()) {
            DBRow row = results.getResultSet(0).getNextRow();
            Version version = new Version(row.getField(1).getSData());
            ClassOutline co = new ClassOutline(row.getField(2).getSData());
            // The class is reloaded in full from the datasource, replacing the object built from
            // the id.
            co = application.getCoreDataSource().getClass(application, connection, user, co);


            Year year = new Year(row.getField(3).getSData());
            VersionClassYear vcy = new VersionClassYear(version, co, year);
            addInRoutine.setVersionClassYear(vcy);
            addInRoutine.setComment(row.getField(4).getSData());
            addInRoutine.setOnOperationsMenu(row.getField(5).getBoolData());
            addInRoutine.setUiAddIn(row.getField(6).getBoolData());

            // A blank UI add-in id falls back to the first UI add-in when any exist; the
            // persistence and execute add-ins below follow the same rule with their own lists.
            AddIn addIn = new AddIn(row.getField(7).getSData());
            if (addIn.getAddInId().trim().length() == 0 && addinUIs.size() > 0) {
                addIn = addinUIs.get(0);
            }
            int index = addinUIs.indexOf(addIn);
            if (index >= 0) addIn = addinUIs.get(index);

            addInRoutine.setAddInUI(addIn);
            // Stored persistence flag; it may still be forced on by the add-in choice further
            // down.
            addInRoutine.setPersistenceAddIn(row.getField(8).getBoolData());

            addIn = new AddIn(row.getField(9).getSData());
            if (addIn.getAddInId().trim().length() == 0 && addinPersistences.size() > 0) {
                addIn = addinPersistences.get(0);
            }
            index = addinPersistences.indexOf(addIn);
            if (index >= 0) addIn = addinPersistences.get(index);

            addInRoutine.setAddInPersistence(addIn);
            addIn = new AddIn(row.getField(10).getSData());
           if (addIn.getAddInId().trim().length() == 0 && addinServers.size() > 0) {
               addIn = addinServers.get(0);
           }
           index = addinServers.indexOf(addIn);
           if (index >= 0) addIn = addinServers.get(index);

            addInRoutine.setAddInExecute(addIn);
            addInRoutine.setAllowRunTimeSelectionChanges(row.getField(11).getBoolData());

            // The tree selection is rebuilt from fields 12 to 15, as in the bulk loader.
            TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
            treeNodeSelection.setTreeSelectionUsed(row.getField(12).getBoolData());

            treeNodeSelection.setTreeNode(new TreeNode(new Tree(row.getField(13).getSData()),
                row.getField(14).getIData()));

            treeNodeSelection.setElement(new Element(row.getField(15).getSData()));
            addInRoutine.setTreeNodeSelection(treeNodeSelection);
            addInRoutine.setFolderId(row.getField(16).getIData());

            // The updater and executor keep their ids and gain a long name only when the id is in
            // the application's user list.
            User uuser = new User(row.getField(17).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
              User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }

            addInRoutine.setWhoLastUpdated(uuser);
            addInRoutine.setWhenLastUpdated(row.getField(18).getTsData());

            uuser = new User(row.getField(19).getSData(), "");
            iu = application.getUserList().indexOf(uuser);
            if (iu >= 0) {
              User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }

            addInRoutine.setWhoLastExecuted(uuser);
            addInRoutine.setWhenLastExecuted(row.getField(20).getTsData());

            // The caller's access and the full user and role security lists are reloaded on every
            // call; the execution entry points discard the two lists right afterwards.
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(
                application, connection, user, addInRoutine);

            addInRoutine.setSecurityAccess(os);

            Vector<ObjectSecurity> vuos = application.getCoreDataSource().
                getObjectSecurityForAllUsers(application, connection, addInRoutine);
            addInRoutine.setUserSecurity(vuos);

            Vector<ObjectSecurity> vros = application.getCoreDataSource().
                getObjectSecurityForAllRoles(
                application, connection, addInRoutine);

            addInRoutine.setRoleSecurity(vros);

            //now get ranges...
            addInRoutine.getRanges().clear();
            // Ranges are cleared first so repeated loads of the same object do not accumulate
            // entries from earlier calls.
            DBStatement stmt1 = connection.createStatement(0,
                "ADDIN_ROUTINE_ELEMENT_RANGES_GET");
            stmt1.addParameter(addInRoutine.getAddInRoutineId());
            DBResults results1 = stmt1.execute();
            //ClassElementRange
            while (results1 != null && results1.getNoResultSets() >= 0 &&
                   results1.getResultSet(0).hasMoreRows()) {
                DBRow row1 = results1.getResultSet(0).getNextRow();
                ClassElementRange elementRange = new ClassElementRange();
                elementRange.setElement(new Element(row1.getField(1).getSData()));
                elementRange.setAll(row1.getField(2).getBoolData());
                Range range = new Range();
                range.setFromRange(row1.getField(3).getSData());
                range.setToRange(row1.getField(4).getSData());
                elementRange.setRange(range);
                addInRoutine.getRanges().add(elementRange);
            }

            StringBuffer messages = new StringBuffer();

            AddInManagerServer addInManagerServer = new AddInManagerServer(application);

            // Same choice as in getAddInRoutines, except the persistence id is trimmed before its
            // length check, so an id of only spaces does not select it.
            addIn = null;
            if (addInRoutine.isUiAddIn() &&
                addinPersistences.size() > 0 &&
                addInRoutine.getAddInPersistence().getAddInId().trim().length() > 0 &&
                addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_DATA) {
                addInRoutine.setPersistenceAddIn(true);
                addIn = addInRoutine.getAddInPersistence();
            }
            if (addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_SERVER) {
                addIn = addInRoutine.getAddInExecute();
            }

            // Run id -1 with RETRIEVE loads the chosen add-in's stored settings onto the routine.
            if (addIn != null) {
                addInManagerServer.
                    processAddInRoutinePersistence(application, connection, user, addIn,
                        addInRoutine, -1, messages, AddInRoutinePersistence.RETRIEVE);
            }
        }

        return addInRoutine;
    }


    /**
     * Applies all deletes before any update. Each update is written as delete-then-insert of the
     * routine row, followed by inserting each of its element ranges, saving the add-in's settings
     * and writing security.
     */
    public static void updateAddInRoutines(Application application, DBConnection connection, User user,
                                         List<AddInRoutine> deletes,
                                         List<AddInRoutine> updates,
                                         boolean isSecAdmin) throws Exception {

        // Each deleted routine loses its row and then its object security.
        for (AddInRoutine addInRoutine : deletes) {
            DBStatement stmt = connection.createStatement(0,
                "ADDIN_ROUTINE_DELETE");
            stmt.addParameter(addInRoutine.getAddInRoutineId());

            stmt.execute();
            application.getCoreDataSource().deleteObjectSecurity(application, connection,
                addInRoutine);
        }
        // One list is shared by every update in the loop and passed to both
        // updateUserOrRoleObjects calls.
        Vector<ObjectSecurity> osDeletes = new Vector<>();

        for (AddInRoutine addInRoutine : updates) {

            // Existence is checked before the delete because it also decides, further down,
            // whether a non-admin caller is granted security on a new routine.
            boolean isExisting = isAddInRoutineExisting(application, connection, addInRoutine);
            if (isExisting) {
                DBStatement stmt = connection.createStatement(0,
                    "ADDIN_ROUTINE_DELETE");
                stmt.addParameter(addInRoutine.getAddInRoutineId());

                stmt.execute();
            }
            // Parameters are bound in the order ADDIN_ROUTINE_INSERT expects, which matches the
            // field positions the loaders read back. The last-updated user and time come from the
            // caller and the current clock, not from the routine; last-executed values are passed
            // through unchanged.
            DBStatement stmt = connection.createStatement(0,
                "ADDIN_ROUTINE_INSERT");
            stmt.addParameter(addInRoutine.getAddInRoutineId());
            stmt.addParameter(addInRoutine.getVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(addInRoutine.getVersionClassYear().getClassOutline().getClassId());
            stmt.addParameter(addInRoutine.getVersionClassYear().getYear().getYear());
            stmt.addParameter(addInRoutine.getComment());
            stmt.addParameter(addInRoutine.isOnOperationsMenu());
            stmt.addParameter(addInRoutine.isUiAddIn());
            stmt.addParameter(addInRoutine.getAddInUI().getAddInId());
            stmt.addParameter(addInRoutine.isPersistenceAddIn());
            stmt.addParameter(addInRoutine.getAddInPersistence().getAddInId());
            stmt.addParameter(addInRoutine.getAddInExecute().getAddInId());
            stmt.addParameter(addInRoutine.isAllowRunTimeSelectionChanges());
            stmt.addParameter(addInRoutine.getTreeNodeSelection().isTreeSelectionUsed());
            stmt.addParameter(addInRoutine.getTreeNodeSelection().getTreeNode().getTree().getTreeId());
            stmt.addParameter(addInRoutine.getTreeNodeSelection().getTreeNode().getNodeUniqueId());
            stmt.addParameter(addInRoutine.getTreeNodeSelection().getElement().getElementId());
            stmt.addParameter(addInRoutine.getFolderId());
            stmt.addParameter(user.getId());
            stmt.addParameter(new Date());
            stmt.addParameter(addInRoutine.getWhoLastExecuted().getId());
            stmt.addParameter(addInRoutine.getWhenLastExecuted());

            stmt.execute();

            //insert the elements and ranges
            //*********************************************************************
            for (ClassElementRange elementRange : addInRoutine.getRanges()) {
                // One insert per range, tagged with the routine id; a routine with no ranges
                // inserts nothing here.
                stmt = connection.createStatement(0,
                    "ADDIN_ROUTINE_ELEMENT_RANGE_INSERT");
                    stmt.addParameter(addInRoutine.getAddInRoutineId());
                    stmt.addParameter(elementRange.getElement().getElementId());
                    stmt.addParameter(elementRange.isAll());
                    stmt.addParameter(elementRange.getRange().getFromRange());
                    stmt.addParameter(elementRange.getRange().getToRange());

                    stmt.execute();
            }
            //*********************************************************************

            AddIn addIn = null;
            StringBuffer messages = new StringBuffer();

            // Saving uses a looser rule than loading: the persistence add-in is chosen when the
            // execute add-in is data-tier and the persistence flag is set, without checking the UI
            // flag. A server-tier execute add-in still takes precedence.
            if (addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_DATA &&
                addInRoutine.isPersistenceAddIn()) {
                addIn = addInRoutine.getAddInPersistence();
            }
            if (addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_SERVER) {
                addIn = addInRoutine.getAddInExecute();
            }

            // SAVE_STATIC with run id -1 lets the chosen add-in store the routine's settings.
            if (addIn != null) {
                new AddInManagerServer(application).
                    processAddInRoutinePersistence(application, connection, user, addIn,
                        addInRoutine, -1, messages, AddInRoutinePersistence.SAVE_STATIC);
            }


            // A security admin's edited user and role lists are written. Otherwise only a routine
            // that did not exist before gets a security row, for the saving user, and an existing
            // routine keeps its security as it was.
            if (isSecAdmin) {
                application.getCoreDataSource().updateUserOrRoleObjects(application, connection,
                        addInRoutine.getUserSecurity(), osDeletes, true);
                application.getCoreDataSource().updateUserOrRoleObjects(application, connection,
                        addInRoutine.getRoleSecurity(), osDeletes, false);

            }
            else {
                //if this is a new IR, give creator unlimited security on the IR
                if (!isExisting) {
                    // Any entry this user already has on the routine is removed first, so the
                    // insert below starts from none.
                    application.getCoreDataSource().deleteObjectSecurityUser(
                                        application,
                                        connection, addInRoutine, user);

                     // The statement takes the user id, object type and object id, ten level
                     // values, and the user id again.
                     stmt = connection.createStatement(0,
                        "SECURITY_USER_OBJECT_INSERT");
                    stmt.addParameter(user.getId());
                    stmt.addParameter(addInRoutine.getObjectType());
                    stmt.addParameter(addInRoutine.getObjectId());
                    // Binds ten levels at positions 0 to 9: positions 0 and 2 get 6, and the other
                    // eight get 7.
                    for (int i = 0; i <= 9;
                         i++) {
                        if (i == 0 || i ==
                            2) {
                            stmt.addParameter(6);
                        }
                        else {
                            stmt.addParameter(7);
                        }
                    }
                    stmt.addParameter(user.getId());

                    stmt.execute();
                }
            }
        }
    }

    /**
     * Returns true only when ADDIN_ROUTINE_GET yields at least one result set and the first set
     * has a row. A null result or zero result sets count as not existing.
     */
    private static boolean isAddInRoutineExisting(Application application, DBConnection connection,
                                                 AddInRoutine addInRoutine) throws Exception{

        DBStatement stmt = connection.createStatement(0,
                                               "ADDIN_ROUTINE_GET");
       stmt.addParameter(addInRoutine.getAddInRoutineId());
       DBResults results = stmt.execute();

       if (results != null && results.getNoResultSets() > 0) {
           if (results.getResultSet(0).hasMoreRows()) {
               return true;
           }
           else {
               return false;
           }
       }
       else {
           return false;
       }
   }
    /**
     * Runs a routine interactively. The run-specific values are read off the passed object first
     * because getAddInRoutine overwrites that same object with stored values; they are put back on
     * the reloaded routine afterwards.
     */
    public static void executeAddInRoutineOnLine(Application application, DBConnection connection,
                                                 Session session,
                                                 Locale locale, AddInRoutine iaddInRoutine) throws Exception {

        Translator translator = new Translator(application, locale);
        boolean isFromWithinView = iaddInRoutine.isFromWithinView();
        CellData keysFromView = iaddInRoutine.getKeysFromView();
        boolean runTimeKeys = iaddInRoutine.isRunTimeKeys();
        Version iVersion = iaddInRoutine.getVersionClassYear().getVersion();
        Year iYear = iaddInRoutine.getVersionClassYear().getYear();
        AddInRoutineRunTimeParams runTimeParams = iaddInRoutine.getRunTimeParams();

        AddInRoutine addInRoutine = AddInRoutineMethods.getAddInRoutine(application, connection, session.getUser(), iaddInRoutine);
        // The user and role security lists loaded by getAddInRoutine are replaced with empty ones
        // before the run.
        addInRoutine.setRoleSecurity(new Vector<ObjectSecurity>());
        addInRoutine.setUserSecurity(new Vector<ObjectSecurity>());

        // A run launched from a view takes its keys, its run-time-keys flag, and its version and
        // year from the view instead of the stored ones; the class stays as stored. Run-time
        // parameters are applied in every case.
        if (isFromWithinView) {
            addInRoutine.setKeysFromView(keysFromView);
            addInRoutine.setRunTimeKeys(runTimeKeys);
            addInRoutine.getVersionClassYear().setVersion(iVersion);
            addInRoutine.getVersionClassYear().setYear(iYear);
        }
        addInRoutine.setRunTimeParams(runTimeParams);

        //monitored addin routine just doesn't have the ranges
        AddInRoutine monitoredAddinRoutine = new AddInRoutine(addInRoutine.getAddInRoutineId());

        // The process record and the session's running list both track that id-only routine, while
        // the fully loaded routine is the one executed.
        ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, monitoredAddinRoutine,
        translator, "Add-in routine started...");

        application.getSessionManager().addRunningMonitorable(session, monitoredAddinRoutine);
        // The record starts at 5 percent; the runner raises it to 10, then 20, then 100.
        processRecord.setPercentComplete(5);
        application.getProcessMonitor().updateProcessRecord(processRecord, true);

        AddInRoutineMethods.executeAddInRoutine(application, connection, session, locale, addInRoutine, processRecord);
    }

    /**
     * Scheduled run: the stored routine runs against the override version, class and year, and the
     * stored triple is put back on the object afterwards, whether the runner returned true or
     * false. An exception from the runner skips the restore.
     */
    public static boolean executeAddInRoutineScheduler(Application application, DBConnection connection,
                                                 Session session,
                                                 Locale locale, ProcessRecord processRecord, AddInRoutine iaddInRoutine,
                                                 VersionClassYear overrides) throws Exception {

        AddInRoutine addInRoutine = AddInRoutineMethods.getAddInRoutine(application, connection, session.getUser(), iaddInRoutine);
        addInRoutine.setRoleSecurity(new Vector<ObjectSecurity>());
        addInRoutine.setUserSecurity(new Vector<ObjectSecurity>());

        Translator translator = new Translator(application, locale);
        // Unlike the online path, the caller supplies the process record, and it is initialised
        // here rather than created.
        ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Add-in routine started...");

        VersionClassYear ovcy = addInRoutine.getVersionClassYear();
        addInRoutine.setVersionClassYear(overrides);
        boolean ret = AddInRoutineMethods.executeAddInRoutine(application, connection, session, locale, addInRoutine, processRecord);
        addInRoutine.setVersionClassYear(ovcy);

        return ret;
    }

    /**
     * Shared by both entry points. Returns false on cancel, a lock, missing security or a failed
     * add-in stage, and true only when the add-in reports success. Auto-commit is on for the whole
     * run except around staging.
     */
    private static boolean executeAddInRoutine(Application application, DBConnection connection,
                                        Session session, Locale locale,AddInRoutine addInRoutine,
                                         ProcessRecord processRecord) throws Exception {

        connection.setAutoCommit(true);
        CoreDatasource ds = application.getCoreDataSource();
        Translator translator = new Translator(application, locale);

        User user = session.getUser();
        // Random id in the range 0 to 99999 that tags this run's staging rows and add-in calls;
        // for example, Math.random() returning 0.123456 gives 12345.
        int runId = (int) (Math.random() * 100000);
        AddIn addIn = null;
        StringBuffer messages = new StringBuffer();
        AddInManagerServer addInManagerServer = new AddInManagerServer(application);

        Version targetVersion = addInRoutine.getVersionClassYear().getVersion();
        ClassOutline classOutline = addInRoutine.getVersionClassYear().getClassOutline();
        Year targetYear = addInRoutine.getVersionClassYear().getYear();

        // Cancellation is checked between stages, and each check that fires ends the run with
        // false.
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)) return false;
        // The version is reloaded from the datasource so the lock check below reads its stored
        // state.
        targetVersion = ds.getVersion(application, connection, user, targetVersion);

        // A lock from isFunctionLocked with argument 2 on this class and year stops the run before
        // any security check and marks the record failed.
        if (targetVersion.isFunctionLocked(2, classOutline, targetYear)) {
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Target version-class-year locked against add-in routines"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)) return false;

        //ensure user security
        int access = 4;

        // Both checks compare against access = 4: context 2 of the user's version security and
        // context 4 of their class security must each be at least 4, so a level of 3 on either
        // fails. With access at 4, the message says "Add".
        ObjectSecurity os = ds.getObjectSecurityForUser(application, connection,
            user, targetVersion);
        if (os.getContextSecLevel(2) < access) {
            ProcessMonitorUtilities.updateProcessRecord(application,
                processRecord,
                translator.getLocalName("User must have " +
                                        (access ==
                                         7 ?
                                         "Unlimited" : "Add") +
                                        "security on target version (DATA)"),
                true);
            ProcessMonitorUtilities.completeProcessRecord(application,
                session,
                processRecord,
                translator, "Failed");
            return false;

        }

        ObjectSecurity osc = ds.getObjectSecurityForUser(application, connection,
            user, classOutline);
        if (osc.getContextSecLevel(4) < access) {
            ProcessMonitorUtilities.updateProcessRecord(application,
                processRecord,
                translator.getLocalName("User must have " +
                                        (access ==
                                         7 ?
                                         "Unlimited" : "Add") +
                                        "security on target class (DATA)"),
                true);
            ProcessMonitorUtilities.completeProcessRecord(application,
                session,
                processRecord,
                translator, "Failed");
            return false;

        }
        // Preliminary checks passed; the record moves to 10 percent.
        processRecord.setPercentComplete(10);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Preliminary checks"), true);

        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)) return false;

        //fire persistence preprocess
         if (addInRoutine.getAddInExecute().getTier() ==
                AddIn.ADDIN_TIER_DATA && addInRoutine.isPersistenceAddIn())
            {
                // Chosen only when the execute add-in is data-tier and the persistence flag is on;
                // the server-tier check below overrides it.
                addIn = addInRoutine.getAddInPersistence();
            }
            if (addInRoutine.getAddInExecute().getTier() == AddIn.ADDIN_TIER_SERVER) {
                addIn = addInRoutine.getAddInExecute();
            }

            // The chosen add-in stores this run's parameters under runId with SAVE_RUN_TIME. On
            // failure, completeStage has already marked the record failed and no longer
            // cancellable, so the run just returns false.
            if (addIn != null) {
                boolean processingOk = addInManagerServer.processAddInRoutinePersistence(application, connection,
                    session.getUser(), addIn, addInRoutine, runId, messages, AddInRoutinePersistence.SAVE_RUN_TIME);
                processRecord.setPercentComplete(10);
                completeStage(application, locale, session, processRecord, messages, "Saving run time parameters completed", "Saving run time parameters failed", processingOk);

                if (!processingOk) {
                    return false;
                }

            }

            if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)) return false;


            // Keys are staged when a tree selection is used, limit ranges exist, or keys came with
            // the run. Otherwise nothing is staged and processing starts directly.
            if (addInRoutine.getTreeNodeSelection().isTreeSelectionUsed() ||
                addInRoutine.getLimitRanges().size() > 0 ||
                (addInRoutine.isRunTimeKeys() && addInRoutine.getKeysFromView() != null)) {
                    CellData sourceCellData;
                    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving source data..."), false);
                    // Supplied keys are used as they are. Otherwise keys are computed from the
                    // version-class-year, tree selection and limit ranges and stored back on the
                    // routine, which is then marked as run-time keyed.
                    if (addInRoutine.isRunTimeKeys() && addInRoutine.getKeysFromView() != null) {
                        sourceCellData = addInRoutine.getKeysFromView();

                    }
                    else {
                        sourceCellData = OperationsUtilities.getLimitedCellData(application, connection,
                            session, addInRoutine.getVersionClassYear(), addInRoutine.getTreeNodeSelection(),
                            addInRoutine.getLimitRanges(), true);
                        addInRoutine.setRunTimeKeys(true);
                        addInRoutine.setKeysFromView(sourceCellData);
                    }
                    processRecord.setPercentComplete(20);

                    // Staging is one transaction. On failure it is rolled back, auto-commit is
                    // restored and this runId's staging rows are cleared before the run fails; on
                    // success it is committed before auto-commit is switched back on.
                    connection.setAutoCommit(false);
                    boolean ret = OperationsUtilities.insertKeysIntoStaging(application, connection,
                    "Addin", runId, sourceCellData,
                    addInRoutine.getVersionClassYear());
                    if (!ret) {
                        connection.rollback();
                        connection.setAutoCommit(true);
                        OperationsUtilities.clearStagingTable(application, connection,
                        "Addin", runId);
                        ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving source data failed"), true);
                        ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
                        return false;
                    }
                    connection.commit();
                    ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Retrieving source data"), true);
                    connection.setAutoCommit(true);
            }
        // Reaches 20 percent whether or not keys were staged.
        processRecord.setPercentComplete(20);
        //process the add-in routine
        messages.setLength(0);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord, translator.getLocalName("Processing add-in routine"), false);
        // The execute add-in is always the one run here, whichever add-in handled persistence
        // above.
        boolean processingOk = addInManagerServer.processAddInRoutine(application, connection, session,
            addInRoutine.getAddInExecute(), addInRoutine, runId, messages,
            locale, processRecord);

        // Staging rows for this runId are cleared right after processing and before the outcome is
        // checked, so this happens on both success and failure, but not if processAddInRoutine
        // throws.
        OperationsUtilities.clearStagingTable(application, connection, "Addin", runId);
        completeStage(application, locale, session, processRecord, messages, "Processing add-in routine completed", "Processing add-in routine failed", processingOk);
        // On failure completeStage has already set the failed status; this also closes the record
        // with "Failed".
        if (!processingOk) {
            processRecord.setPercentComplete(100);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }
        processRecord.setPercentComplete(100);
        ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
        return true;
    }

     /**
      * Copies add-in messages into the process report and sets the stage message. Messages use
      * <nl> between lines and <nc> between the two columns of a line, and real newlines and tabs
      * split the same way. Each non-blank line becomes a two-cell record, with an empty second
      * cell when there is no column mark; for example, "Rows<nc>42<nl>Done" gives [Rows, 42] and
      * [Done, ""]. Text after a second column mark is dropped.
      */
     private static void completeStage(Application application, Locale locale, Session session, ProcessRecord processRecord, StringBuffer messages, String successMessage, String failMessage, boolean success) throws Exception {
        Translator translator = new Translator(application, locale);
            if (messages.toString().trim().length() > 0) {
                String[] ma = messages.toString().replace("<nl>", "\n").split("\n");
                for (String message : ma) {
                    if (message.trim().length() == 0) continue;

                    String[] msgs = message.replace("<nc>", "\t").split("\t");
                    String[] rec = new String[2];
                    rec[0] = msgs[0];
                    rec[1] = "";

                    if (msgs.length > 1 && msgs[1] != null) rec[1] = msgs[1];
                    processRecord.getReport().addRecord(rec);
                }
            }
        // A failed stage marks the record complete-failed at 100 percent and no longer
        // cancellable. A successful stage only changes the message, leaving status and percentage
        // to the caller.
        if (!success) {
            processRecord.setPercentComplete(100);
            processRecord.setStatus(ProcessRecord.STATUS_COMPLETED_FAILED);
            processRecord.setCanCancel(false);
            processRecord.setMessage(translator.getLocalName(failMessage));
        }
        else {
            processRecord.setMessage(translator.getLocalName(successMessage));
        }


        // In both cases the record is pushed to the process monitor with the translated message.
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord, processRecord.getMessage(), true);
    }
}
