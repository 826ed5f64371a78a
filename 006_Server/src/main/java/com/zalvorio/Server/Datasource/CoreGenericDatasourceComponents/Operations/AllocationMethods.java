/*
 * Loads, saves and runs allocation definitions, talking to the database only through named
 * statements on the supplied DBConnection. getAllocations reads every allocation row and then, for
 * each one, its dependencies, security records, element ranges, columns, lines and line elements,
 * matching version, class and year ids against lists fetched up front; getAllocation refreshes a
 * single allocation the same way. updateAllocations writes changes back as deletes,
 * delete-then-insert replacements and sequence-number updates. executeAllocation runs a staged
 * pipeline of checks, source retrieval, pool summing, rate lookup, calculation, security checks,
 * staging insert and import, reporting progress to a ProcessRecord. executeAllocationOnLine and
 * executeAllocationScheduler reload the allocation first and then call it.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Every method is static and keeps no state between calls; the application, connection and user or
 * session are passed in each time.
 */
public class AllocationMethods{

    public AllocationMethods(){
    }

    /**
     * Builds the full AllocationSet for one user. Reference lists are loaded first because each
     * allocation row later swaps its bare id objects for entries from those lists. Allocations the
     * user may view or execute go to getAllocations(), and all others go to
     * getNonViewableAllocations(). Only the first group is fed into the navigator tree. Database
     * exceptions are not caught, so a failure part way through yields no set at all.
     */
    public static AllocationSet getAllocations(Application application, DBConnection connection, User user)
            throws Exception{
        AllocationSet allocationSet = new AllocationSet();

        CoreDatasource dataSource = application.getCoreDataSource();
		// These class, version and year lists are the lookup pools for the row loop below. indexOf
		// against them lets allocations share the loaded instances instead of id-only copies.
		allocationSet.getAllClasses().addAll(dataSource.getClassList(application,connection,user,99,new boolean[]{
            true,true,true
        }));
		allocationSet.getAllVersions().addAll(dataSource.getVersionList(application,connection,user,true,99));
        allocationSet.setAllYears(application.getCoreDataSource().getAllYears(application, connection, user, true, false));
        allocationSet.setAllRoles(application.getCoreDataSource().getRoles(application, connection));
        allocationSet.getAllUsers().addAll(application.getUserList(false));
        allocationSet.setUserRoles(application.getCoreDataSource().getUserRoles(application, connection));
        allocationSet.setDefaultRoleSecurityAllocations(
                application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Allocation("<Default>")));

        // The create right is checked on an Allocation with an empty id. It is granted only when
        // context level 0 is exactly 6, so any other value, higher or lower, leaves it false.
        ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser(
                application, connection, user, new Allocation(""));
        if (us.getContextSecLevel(0) == 6){
            allocationSet.setCanCreateAllocations(true);
        }else{
            allocationSet.setCanCreateAllocations(false);
        }

        // Get the Allocations
        DBStatement stmt = connection.createStatement(0, "ALLOCATION_GETALL");
        // Rows are read from result set 0 until hasMoreRows() is false. A null results object
        // skips the loop, which leaves the set with no allocations.
        DBResults results = stmt.execute();
        while(results != null && results.getNoResultSets() >= 0){
            if(!results.getResultSet(0).hasMoreRows()){
                break;
            }
            DBRow row = results.getResultSet(0).getNextRow();

            // Field layout of an ALLOCATION_GETALL row: 0 id, 1 sequence, 2 comment, 3 to 5 source
            // version, class and year, 6 and 7 target version and year, 8 lookup flag, 9 to 11
            // lookup version, class and year, 12 all-columns flag, 13 lookup column number, 14
            // replace type, 15 to 18 tree selection, 19 folder, 20 to 23 last updated and executed
            // user and time.
            Allocation allocation = new Allocation(row.getField(0).getSData());
            allocation.setAllocationSeqNo(row.getField(1).getIData());
            allocation.setComment(row.getField(2).getSData());

            // When indexOf finds an equal entry, the preloaded Version is used. Otherwise the
            // allocation keeps the bare object, which holds only the id read from the row.
            Version version = new Version(row.getField(3).getSData());
            int index = allocationSet.getAllVersions().indexOf(version);
            if (index >= 0){
                version = allocationSet.getAllVersions().get(index);
            }
            ClassOutline sourceClass = new ClassOutline(row.getField(4).getSData());
            index = allocationSet.getAllClasses().indexOf(sourceClass);
            if (index >= 0){
                sourceClass = allocationSet.getAllClasses().get(index);
            }
            Year year = new Year(row.getField(5).getSData());
            index = allocationSet.getAllYears().indexOf(year);
            if (index >= 0){
                year = allocationSet.getAllYears().get(index);
            }
            VersionClassYear vcy = new VersionClassYear(version, sourceClass, year);
            allocation.setSourceVersionClassYear(vcy);

            // The target has its own version and year, but it reuses sourceClass, so source and
            // target always share one class. The insert statement likewise stores no separate
            // target class.
            version = new Version(row.getField(6).getSData());
            index = allocationSet.getAllVersions().indexOf(version);
            if (index >= 0){
                version = allocationSet.getAllVersions().get(index);
            }
            year = new Year(row.getField(7).getSData());
            index = allocationSet.getAllYears().indexOf(year);
            if (index >= 0){
                year = allocationSet.getAllYears().get(index);
            }
            vcy = new VersionClassYear(version, sourceClass, year);
            allocation.setTargetVersionClassYear(vcy);

            allocation.setIsLookup(row.getField(8).getBoolData());
            version = new Version(row.getField(9).getSData());
            index = allocationSet.getAllVersions().indexOf(version);
            if (index >= 0){
                version = allocationSet.getAllVersions().get(index);
            }
            // If the lookup class id is not in the loaded class list, the bare ClassOutline stays.
            // Its column lookup below then may find nothing and fall back to the placeholder
            // column.
            ClassOutline lookupClass = new ClassOutline(row.getField(10).getSData());
            index = allocationSet.getAllClasses().indexOf(lookupClass);
            if (index >= 0){
                lookupClass = allocationSet.getAllClasses().get(index);
            }
            year = new Year(row.getField(11).getSData());
            index = allocationSet.getAllYears().indexOf(year);
            if (index >= 0){
                year = allocationSet.getAllYears().get(index);
            }
            vcy = new VersionClassYear(version, lookupClass, year);
            allocation.setLookupVersionClassYear(vcy);
            allocation.setLookupAllColumns(row.getField(12).getBoolData());
            // A missing column still gets a ClassColumn with an empty id and the stored physical
            // number. For example, number 12 becomes ClassColumn(lookupClass, "", 12), so a later
            // save writes 12 back unchanged.
            int columnPhysicalNo = row.getField(13).getIData();
            ClassColumn lookupColumn = lookupClass.getClassColumn(columnPhysicalNo);
            if (lookupColumn == null){
                lookupColumn = new ClassColumn(lookupClass, "", columnPhysicalNo);
            }
            allocation.setLookupColumn(lookupColumn);

            allocation.setReplaceType(row.getField(14).getIData());

            // Fields 15 to 18 give the flag, tree id, node unique id and element id. Each object
            // holds only those ids and is not resolved against the loaded trees.
            TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
            treeNodeSelection.setTreeSelectionUsed(row.getField(15).getBoolData());
            treeNodeSelection.setTreeNode(new TreeNode(new Tree(row.getField(16).getSData()),
                    row.getField(17).getIData()));
            treeNodeSelection.setElement(new Element(row.getField(18).getSData()));
            allocation.setTreeNodeSelection(treeNodeSelection);

            allocation.setFolderId(row.getField(19).getIData());

            // A new User is built from the stored id. Only the long name is copied from a matching
            // entry in the application's user list, and if there is no match the long name is not
            // set. The same steps follow for the last-executed user.
            User uuser = new User(row.getField(20).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if( iu >= 0 ){
                User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }
            allocation.setWhoLastUpdated(uuser);
            allocation.setWhenLastUpdated(row.getField(21).getTsData());

            uuser = new User(row.getField(22).getSData(), "");
            iu = application.getUserList().indexOf(uuser);
            if( iu >= 0 ){
                User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }
            allocation.setWhoLastExecuted(uuser);
            allocation.setWhenLastExecuted(row.getField(23).getTsData());

            // Now get the dependencies for the Allocation.
            DBStatement stmt1 = connection.createStatement(0, "DEPENDENCIES_GET");
            stmt1.addParameter(allocation.getObjectType());
            stmt1.addParameter(allocation.getAllocationId());
            DBResults results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                Dependency dep = new Dependency(row1.getField(2).getIData(),
                        row1.getField(3).getSData(),
                        row1.getField(4).getSData(),
                        row1.getField(5).getBoolData());
                allocation.getDependencies().addElement(dep);
                if (dep.isCritical() && dep.getDependencyDirection() == 1){
                    allocation.setCriticalDependencies(true);
                }
            }

            // Three security lookups run per allocation: the caller's own access, then the records
            // for all users and for all roles. This is what the viewable and executable test near
            // the end relies on.
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, allocation);
            allocation.setSecurityAccess(os);
            Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, allocation);
            allocation.setUserSecurity(vuos);
            Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, allocation);
            allocation.setRoleSecurity(vros);

            // Allocation Element Ranges
            allocation.getRanges().clear();
            stmt1 = connection.createStatement(0, "ALLOCATION_ELEMENT_RANGES_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                ClassElementRange elementRange = new ClassElementRange();
                elementRange.setElement(new Element(row1.getField(1).getSData()));
                elementRange.setAll(row1.getField(2).getBoolData());
                Range range = new Range();
                range.setFromRange(row1.getField(3).getSData());
                range.setToRange(row1.getField(4).getSData());
                elementRange.setRange(range);
                allocation.getRanges().add(elementRange);
            }

            // Allocation Columns
            allocation.getAllocationColumns().clear();
            // Stored column numbers are resolved against the source class. A number no longer
            // present there is skipped by continue, so it is dropped from the list and from any
            // later save through updateAllocations.
            stmt1 = connection.createStatement(0, "ALLOCATION_COLUMNS_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                columnPhysicalNo = row1.getField(1).getIData();
                ClassColumn allocationColumn = sourceClass.getClassColumn(columnPhysicalNo);
                if (allocationColumn == null) continue;
                allocation.getAllocationColumns().add(allocationColumn);
            }

            // Allocation Lines
            allocation.getAllocationLines().clear();
            // Each line's key starts as the target version, class and year with an empty key id.
            // The stored key id in field 2 is not read; the id is rebuilt from segment items
            // further down.
            stmt1 = connection.createStatement(0, "ALLOCATION_LINES_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                AllocationLine allocationLine = new AllocationLine(allocation, row1.getField(1).getIData());
                vcy = allocation.getTargetVersionClassYear();
                allocationLine.setCellKey(new CellKey(vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), ""));
                allocationLine.setPercentage(row1.getField(3).getFData());
                // The lookup match element comes from the lookup class's first key element when
                // that exists. The element id in field 4 is used only when the class yields none,
                // for example when the class was never resolved.
                Element lookupElement = allocation.getLookupVersionClassYear().getClassOutline().getKeyElement(0);
                if (lookupElement == null){
                    lookupElement = new Element(row1.getField(4).getSData());
                }
                allocationLine.setLookupMatchItem(new ElementItem(lookupElement, row1.getField(5).getSData()));
                allocation.getAllocationLines().add(allocationLine);
            }
            // Now line elements
            stmt1 = connection.createStatement(0, "ALLOCATION_LINE_ELEMENTS_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                AllocationLine allocationLine = new AllocationLine(allocation, row1.getField(1).getIData());
                index = allocation.getAllocationLines().indexOf(allocationLine);
                if (index < 0) continue;
                allocationLine = allocation.getAllocationLines().get(index);
                allocationLine.getCellKey().addKeySegmentItem(new ElementItem(new Element(row1.getField(3).getSData()),
                        row1.getField(4).getSData()), sourceClass);
            }
            // Once all done, update the key id
            for (AllocationLine allocationLine: allocation.getAllocationLines()){
                // Segments arrive one row at a time, so the key id is computed only once every
                // line has all of its items. Computing it earlier would give an id built from a
                // partial key.
                allocationLine.getCellKey().updateKeyIdFromItems();
            }

            // If has view permission or execute permission add to allocations, otherwise add to non-viewable allocations
            if (allocation.isViewable() || allocation.isExecutable()) {
                allocationSet.getAllocations().add(allocation);
            } else {
                allocationSet.getNonViewableAllocations().add(allocation);
            }
        }

        Vector<NavigatorObject> nos = new Vector<NavigatorObject>();
        nos.addAll(allocationSet.getAllocations());
        // The tree is built from the visible allocations only, in the order they were read.
        NavigatorTree tree = application.getCoreDataSource().getNavigatorTree(application, connection, user, "Allocation", nos);
        allocationSet.setNavigatorTree(tree);

        allocationSet.setTrees(application.getCoreDataSource().getTreeList(application, connection, user, 99));

        return allocationSet;
    }

    /**
     * Refreshes the passed allocation in place and returns that same object. If ALLOCATION_GET
     * finds no row, it is returned untouched, child lists included. Unlike getAllocations, it
     * loads classes through getClass, leaves versions and years as id-only objects, reads no
     * dependencies, and always builds the lookup match element from field 4.
     */
    public static Allocation getAllocation(Application application, DBConnection connection, User user,
            Allocation allocation) throws Exception{

        // Get the Allocation
        DBStatement stmt = connection.createStatement(0, "ALLOCATION_GET");
        // The row uses the same field layout as ALLOCATION_GETALL. Field 0 is not read because the
        // id is already known.
        stmt.addParameter(allocation.getAllocationId());
        DBResults results = stmt.execute();
        if(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows()){
            DBRow row = results.getResultSet(0).getNextRow();

            allocation.setAllocationSeqNo(row.getField(1).getIData());
            allocation.setComment(row.getField(2).getSData());

            Version version = new Version(row.getField(3).getSData());
            ClassOutline sourceClass = new ClassOutline(row.getField(4).getSData());
            // getClass swaps the id-only outline for the loaded class. Source, target and the
            // allocation-column lookup below all use this instance.
            sourceClass = application.getCoreDataSource().getClass(application, connection, user, sourceClass);
            Year year = new Year(row.getField(5).getSData());
            VersionClassYear vcy = new VersionClassYear(version, sourceClass, year);
            allocation.setSourceVersionClassYear(vcy);

            version = new Version(row.getField(6).getSData());
            year = new Year(row.getField(7).getSData());
            // As in getAllocations, the target reuses the source class.
            vcy = new VersionClassYear(version, sourceClass, year);
            allocation.setTargetVersionClassYear(vcy);

            allocation.setIsLookup(row.getField(8).getBoolData());
            version = new Version(row.getField(9).getSData());
            ClassOutline lookupClass = new ClassOutline(row.getField(10).getSData());
            lookupClass = application.getCoreDataSource().getClass(application, connection, user, lookupClass);
            year = new Year(row.getField(11).getSData());
            vcy = new VersionClassYear(version, lookupClass, year);
            allocation.setLookupVersionClassYear(vcy);
            allocation.setLookupAllColumns(row.getField(12).getBoolData());
            int columnPhysicalNo = row.getField(13).getIData();
            // A lookup column number missing from the loaded lookup class gets the same empty-id
            // placeholder, so its physical number is kept.
            ClassColumn lookupColumn = lookupClass.getClassColumn(columnPhysicalNo);
            if (lookupColumn == null){
                lookupColumn = new ClassColumn(lookupClass, "", columnPhysicalNo);
            }
            allocation.setLookupColumn(lookupColumn);

            allocation.setReplaceType(row.getField(14).getIData());

            TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
            treeNodeSelection.setTreeSelectionUsed(row.getField(15).getBoolData());
            treeNodeSelection.setTreeNode(new TreeNode(new Tree(row.getField(16).getSData()),
                    row.getField(17).getIData()));
            treeNodeSelection.setElement(new Element(row.getField(18).getSData()));
            allocation.setTreeNodeSelection(treeNodeSelection);

            allocation.setFolderId(row.getField(19).getIData());

            User uuser = new User(row.getField(20).getSData(), "");
            int iu = application.getUserList().indexOf(uuser);
            if( iu >= 0 ){
                User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }
            allocation.setWhoLastUpdated(uuser);
            allocation.setWhenLastUpdated(row.getField(21).getTsData());

            uuser = new User(row.getField(22).getSData(), "");
            iu = application.getUserList().indexOf(uuser);
            if( iu >= 0 ){
                User uxuser = application.getUserList().elementAt(iu);
                uuser.setUserLongName(uxuser.getUserLongName());
            }
            allocation.setWhoLastExecuted(uuser);
            allocation.setWhenLastExecuted(row.getField(23).getTsData());

            // The caller's access and all user and role records are reloaded. The execute entry
            // points then replace the user and role lists with empty vectors.
            ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(
                    application, connection, user, allocation);
            allocation.setSecurityAccess(os);
            Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application, connection, allocation);
            allocation.setUserSecurity(vuos);
            Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application, connection, allocation);
            allocation.setRoleSecurity(vros);

            // Allocation Element Ranges
            allocation.getRanges().clear();
            DBStatement stmt1 = connection.createStatement(0, "ALLOCATION_ELEMENT_RANGES_GET");
            stmt1.addParameter(allocation.getAllocationId());
            DBResults results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                ClassElementRange elementRange = new ClassElementRange();
                elementRange.setElement(new Element(row1.getField(1).getSData()));
                elementRange.setAll(row1.getField(2).getBoolData());
                Range range = new Range();
                range.setFromRange(row1.getField(3).getSData());
                range.setToRange(row1.getField(4).getSData());
                elementRange.setRange(range);
                allocation.getRanges().add(elementRange);
            }

            // Allocation Columns
            allocation.getAllocationColumns().clear();
            stmt1 = connection.createStatement(0, "ALLOCATION_COLUMNS_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                columnPhysicalNo = row1.getField(1).getIData();
                // Columns no longer present in the source class are dropped without notice.
                ClassColumn allocationColumn = sourceClass.getClassColumn(columnPhysicalNo);
                if (allocationColumn == null) continue;
                allocation.getAllocationColumns().add(allocationColumn);
            }

            // Allocation Lines
            allocation.getAllocationLines().clear();
            stmt1 = connection.createStatement(0, "ALLOCATION_LINES_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                AllocationLine allocationLine = new AllocationLine(allocation, row1.getField(1).getIData());
                vcy = allocation.getTargetVersionClassYear();
                allocationLine.setCellKey(new CellKey(vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), ""));
                allocationLine.setPercentage(row1.getField(3).getFData());
                // The match element is always built from the stored element id in field 4, with
                // field 5 as its item.
                allocationLine.setLookupMatchItem(new ElementItem(new Element(row1.getField(4).getSData()),
                        row1.getField(5).getSData()));
                allocation.getAllocationLines().add(allocationLine);
            }
            // Now line elements
            stmt1 = connection.createStatement(0, "ALLOCATION_LINE_ELEMENTS_GET");
            stmt1.addParameter(allocation.getAllocationId());
            results1 = stmt1.execute();
            while(results1 != null && results1.getNoResultSets() >= 0){
                if(!results1.getResultSet(0).hasMoreRows()){
                    break;
                }
                DBRow row1 = results1.getResultSet(0).getNextRow();
                // Segment rows are tied to lines by line number. Rows for an unknown number are
                // skipped, and key ids are rebuilt only after all segments are in.
                AllocationLine allocationLine = new AllocationLine(allocation, row1.getField(1).getIData());
                int index = allocation.getAllocationLines().indexOf(allocationLine);
                if (index < 0) continue;
                allocationLine = allocation.getAllocationLines().get(index);
                allocationLine.getCellKey().addKeySegmentItem(new ElementItem(new Element(row1.getField(3).getSData()),
                        row1.getField(4).getSData()), sourceClass);
            }
            // Once all done, update the key id
            for (AllocationLine allocationLine: allocation.getAllocationLines()){
                allocationLine.getCellKey().updateKeyIdFromItems();
            }
        }

        return allocation;
    }

    /**
     * Applies changes in a fixed order: deletes, then full rewrites of each updated allocation,
     * then sequence-only updates. The method issues no commit or rollback itself, so the
     * connection's current commit mode decides when the writes become permanent. Security is
     * rewritten from the allocation's lists only when isSecAdmin is true. Otherwise a new
     * allocation gets a single record for the saving user.
     */
    public static void updateAllocations(Application application, DBConnection connection, User user,
            List<Allocation> deletes, List<Allocation> updates, List<Allocation> seqNoUpdates, boolean isSecAdmin) throws Exception{

        CoreDatasource ds = application.getCoreDataSource();

        for (Allocation allocation: deletes){
            // The allocation row is deleted first and then its object security.
            DBStatement stmt = connection.createStatement(0, "ALLOCATION_DELETE");
            stmt.addParameter(allocation.getAllocationId());
            stmt.execute();
            application.getCoreDataSource().deleteObjectSecurity(application, connection, allocation);
        }

        // One empty vector is passed to every updateUserOrRoleObjects call in this run.
        Vector<ObjectSecurity> osDeletes = new Vector<>();

        for (Allocation allocation: updates){
            // check if it is already existing, if so, delete from db
            boolean isExisting = isAllocationExisting(application, connection, allocation);
            if (isExisting){
                DBStatement stmt = connection.createStatement(0, "ALLOCATION_DELETE");
                stmt.addParameter(allocation.getAllocationId());
                stmt.execute();
            }
            // now insert the allocation into the database
            DBStatement stmt = connection.createStatement(0, "ALLOCATION_INSERT");
            // Parameter order must match the ALLOCATION_INSERT statement. It follows the read
            // layout except that no target class is written. Last-updated is set to the saving
            // user and the current time, while the last-executed user and time are carried over
            // from the object.
            stmt.addParameter(allocation.getAllocationId());
            stmt.addParameter(allocation.getAllocationSeqNo());
            stmt.addParameter(allocation.getComment());
            stmt.addParameter(allocation.getSourceVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(allocation.getSourceVersionClassYear().getClassOutline().getClassId());
            stmt.addParameter(allocation.getSourceVersionClassYear().getYear().getYear());
            stmt.addParameter(allocation.getTargetVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(allocation.getTargetVersionClassYear().getYear().getYear());
            stmt.addParameter(allocation.isLookup());
            stmt.addParameter(allocation.getLookupVersionClassYear().getVersion().getVersionId());
            stmt.addParameter(allocation.getLookupVersionClassYear().getClassOutline().getClassId());
            stmt.addParameter(allocation.getLookupVersionClassYear().getYear().getYear());
            stmt.addParameter(allocation.isLookupAllColumns());
            stmt.addParameter(allocation.getLookupColumn().getPhysicalColNo());
            stmt.addParameter(allocation.getReplaceType());
            stmt.addParameter(allocation.getTreeNodeSelection().isTreeSelectionUsed());
            stmt.addParameter(allocation.getTreeNodeSelection().getTreeNode().getTree().getTreeId());
            stmt.addParameter(allocation.getTreeNodeSelection().getTreeNode().getNodeUniqueId());
            stmt.addParameter(allocation.getTreeNodeSelection().getElement().getElementId());
            stmt.addParameter(allocation.getFolderId());
            stmt.addParameter(user.getId());
            stmt.addParameter(new Date());
            stmt.addParameter(allocation.getWhoLastExecuted().getId());
            stmt.addParameter(allocation.getWhenLastExecuted());
            stmt.execute();

            // Update any range items...
            for (ClassElementRange elementRange: allocation.getRanges()){
                // One range row is written per entry in getRanges(), with the same fields the read
                // side loads into ClassElementRange.
                stmt = connection.createStatement(0, "ALLOCATION_ELEMENT_RANGE_INSERT");
                stmt.addParameter(allocation.getAllocationId());
                stmt.addParameter(elementRange.getElement().getElementId());
                stmt.addParameter(elementRange.isAll());
                stmt.addParameter(elementRange.getRange().getFromRange());
                stmt.addParameter(elementRange.getRange().getToRange());
                stmt.execute();
            }
            // Add any new columns
            for (ClassColumn cc: allocation.getAllocationColumns()){
                // Only the physical column number is stored; the read side resolves it against the
                // source class again.
                stmt = connection.createStatement(0, "ALLOCATION_COLUMN_INSERT");
                stmt.addParameter(allocation.getAllocationId());
                stmt.addParameter(cc.getPhysicalColNo());
                stmt.execute();
            }
            // Now add the lines...
            int seqNo = 0;
            for (AllocationLine line: allocation.getAllocationLines()){
                stmt = connection.createStatement(0, "ALLOCATION_LINE_INSERT");
                stmt.addParameter(allocation.getAllocationId());
                stmt.addParameter(seqNo);
                // The key id is written with the line and with each segment row. On reading, it is
                // ignored and rebuilt from the segments.
                stmt.addParameter(line.getCellKey().getKeyId());
                stmt.addParameter(line.getPercentage());
                stmt.addParameter(line.getLookupMatchItem().getElement().getElementId());
                stmt.addParameter(line.getLookupMatchItem().getItem());
                stmt.execute();
                // and for each line, the segments
                for (ElementItem keySegmentItem: line.getCellKey().getKeySegmentItemsList()){
                    stmt = connection.createStatement(0, "ALLOCATION_LINE_ELEMENT_INSERT");
                    stmt.addParameter(allocation.getAllocationId());
                    stmt.addParameter(seqNo);
                    stmt.addParameter(line.getCellKey().getKeyId());
                    stmt.addParameter(keySegmentItem.getElement().getElementId());
                    stmt.addParameter(keySegmentItem.getItem());
                    stmt.execute();
                }
                seqNo++;
            }

            // Admin saves push the edited user and role security lists. Non-admin saves touch
            // security only for a newly inserted allocation, so an existing allocation keeps its
            // records unchanged.
            if (isSecAdmin){
                // Now all done, update the security if admin
                ds.updateUserOrRoleObjects(application, connection, allocation.getUserSecurity(), osDeletes, true);
                ds.updateUserOrRoleObjects(application, connection, allocation.getRoleSecurity(), osDeletes, false);
            } else {  // must create record if not currently existing...
                if (!isExisting){
                    // Any old record for this user and object is removed first, so the insert that
                    // follows cannot meet a duplicate.
                    ds.deleteObjectSecurityUser(application, connection, allocation, user);
                    stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
                    stmt.addParameter(user.getId());
                    stmt.addParameter(allocation.getObjectType());
                    stmt.addParameter(allocation.getObjectId());
                    // Ten level parameters are added: positions 0 and 2 get 6 and all others get
                    // 7. The written sequence is therefore 6, 7, 6, 7, 7, 7, 7, 7, 7, 7, with the
                    // user id added before the object fields and again after the levels.
                    for (int i=0; i <= 9; i++){
                        if (i == 0 || i == 2){
                            stmt.addParameter(6);
                        } else {
                            stmt.addParameter(7);
                        }
                    }
                    stmt.addParameter(user.getId());
                    stmt.execute();
                }
            }

        }
        // Now update any seq nos
        for (Allocation allocation: seqNoUpdates){
            // Only the sequence number, updating user, time and id are sent. Child rows and
            // security are left alone, and this runs after all inserts.
            DBStatement stmt = connection.createStatement(0, "ALLOCATION_SEQNO_UPDATE");
            stmt.addParameter(allocation.getAllocationSeqNo());
            stmt.addParameter(user.getId());
            stmt.addParameter(new Date());
            stmt.addParameter(allocation.getAllocationId());
            stmt.execute();
        }
    }

    /**
     * Returns true when ALLOCATION_GET yields at least one row in result set 0. It returns false
     * for a null result or when no result sets are reported.
     */
    private static boolean isAllocationExisting(Application application, DBConnection connection,
            Allocation allocation) throws Exception{
        DBStatement stmt = connection.createStatement(0, "ALLOCATION_GET");
        stmt.addParameter(allocation.getAllocationId());
        DBResults results = stmt.execute();
        if (results == null || results.getNoResultSets() <= 0){
            return false;
        }
        if (results.getResultSet(0).hasMoreRows()){
            return true;
        }
        return false;
    }

    // ============================= Methods for executing allocations =========================

    public static void executeAllocationOnLine(Application application, DBConnection connection, Session session, Locale locale,
            Allocation iallocation) throws Exception{
        // Interactive run: the allocation is reloaded from the database, a process record is
        // opened for a copy that holds only the id, and that copy is registered as a running
        // monitorable for the session. After 5 percent is reported, the run is handed to
        // executeAllocation with lock checks on. The boolean result is discarded, so the outcome
        // is visible only in the process record.
        Translator translator = new Translator(application, locale);

        // Get the latest version of the allocation
        Allocation allocation = getAllocation(application, connection, session.getUser(), iallocation);
        allocation.setRoleSecurity(new Vector<ObjectSecurity>());  // role and user security records are not needed here
        allocation.setUserSecurity(new Vector<ObjectSecurity>());
        Allocation monitoredAllocation = new Allocation(allocation.getAllocationId());  // Clean version for monitor
        ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(
                application, session, monitoredAllocation, translator, "Allocation started...");
        application.getSessionManager().addRunningMonitorable(session, monitoredAllocation);
        processRecord.setPercentComplete(5);
        application.getProcessMonitor().updateProcessRecord(processRecord, true);

        executeAllocation(application, connection, session, locale, allocation, processRecord, false);
        // Requests a garbage collection once the run finishes.
        System.gc();
    }

    public static boolean executeAllocationScheduler(Application application, DBConnection connection, Session session, Locale locale,
            ProcessRecord processRecord, Allocation iallocation, VersionClassYear overrides) throws Exception{  // Returns true if allocation completes
        // Get latest form
        Allocation allocation = getAllocation(application, connection, session.getUser(), iallocation);
        allocation.setRoleSecurity(new Vector<ObjectSecurity>());  // role and user security records are not needed here
        allocation.setUserSecurity(new Vector<ObjectSecurity>());
        Translator translator = new Translator(application, locale);
        ProcessMonitorUtilities.initializeProcessRecord(application, processRecord, translator, "Allocation started...");

        // First set target year, version and alternative class (if any) to the overridden values
        VersionClassYear tvcy = allocation.getTargetVersionClassYear();
        // The overrides object replaces the whole target for the run, and the original is put back
        // afterwards. executeAllocation sets the target's class to the source class, so that
        // change is made on the overrides instance itself and any class it carried is replaced.
        allocation.setTargetVersionClassYear(overrides);

        // Now process the allocation
        boolean ret = executeAllocation(application, connection, session, locale, allocation, processRecord, false);
        allocation.setTargetVersionClassYear(tvcy);  // restore the original target
        return ret;
    }

    public static boolean executeAllocation(Application application, DBConnection connection, Session session, Locale locale,
            Allocation allocation, ProcessRecord processRecord, boolean bypasskeylocks) throws Exception{
        // Runs one allocation end to end on autocommit, raising the percent complete through 10,
        // 20, 25, 30, 35, 40, 50, 98 and 100. Every failed check writes a message, completes the
        // record as Failed and returns false. A cancel detected by checkForCancel returns false at
        // once, without completing the record here. Only the staging insert runs in an explicit
        // transaction.
        connection.setAutoCommit(true);
        CoreDatasource ds = application.getCoreDataSource();
        Translator translator = new Translator(application, locale);
        User user = session.getUser();
        
        // Get the class
        ClassOutline classOutline = allocation.getSourceVersionClassYear().getClassOutline();  // same for source and target
        Version targetVersion = allocation.getTargetVersionClassYear().getVersion();
        Year targetYear = allocation.getTargetVersionClassYear().getYear();
        // The class is fully loaded and set on both source and target, which changes the
        // allocation object passed in. Everything later uses this one instance.
        classOutline = ds.getClass(application, connection, user, classOutline);
        allocation.getSourceVersionClassYear().setClassOutline(classOutline);
        allocation.getTargetVersionClassYear().setClassOutline(classOutline);

        // ===================== Check for cancel
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }

        // ===================== Now do the preliminary checks
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Preliminary checks..."), false);
        // The target version is reloaded so that its function locks are current. A lock on
        // function 0 for this class and year stops the run before any data is read.
        targetVersion = ds.getVersion(application, connection, user, targetVersion);
        if (targetVersion.isFunctionLocked(0, classOutline, targetYear)){
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Target version-class-year locked against allocations"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }

        // ===================== Check for cancel again
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }

        ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, user, targetVersion);
        // A user needs at least level 5 in context 2 on the target version and level 5 in context
        // 4 on the class. For example, a version level of 4 fails with the Add-security message,
        // while 5 passes.
        if (os.getContextSecLevel(2) < 5){
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("User must have Add security on target version (DATA) to allocate"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }
        ObjectSecurity osc = ds.getObjectSecurityForUser(application, connection, user, classOutline);
        if (osc.getContextSecLevel(4) < 5){
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("User must have Add security on target class (DATA) to allocate"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }        
        processRecord.setPercentComplete(10);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Preliminary checks"), true);

        // ===================== Retrieving source data, limited by any ranges
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Retrieving source data..."), false);
        // Source cells are fetched for the source version, class and year, narrowed by the tree
        // selection and the allocation's limit ranges. The pool then totals them per physical
        // column.
        CellData sourceCellData = OperationsUtilities.getLimitedCellData(application,
                connection, session, allocation.getSourceVersionClassYear(),
                allocation.getTreeNodeSelection(), allocation.getLimitRanges(), false);
        TreeMap<Integer, Double> pool = summarizeSourcePool(sourceCellData);

        processRecord.setPercentComplete(20);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Retrieving source data"), true);

        // ===================== Now get the rate tables
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Building rate table..."), false);
        // The map is empty unless the allocation is a lookup; getRateTables explains how it is
        // keyed.
        TreeMap<Integer, RateTable> rateTables = getRateTables(application, connection, session, allocation);

        processRecord.setPercentComplete(25);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Building rate table"), true);

        // Check for cancel
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }

        // ===================== Now calculate allocations using off line source cell data, then store in db
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Calculating allocations..."), false);
        // allocate receives a new ArrayList of the source keys, so changes to that list do not
        // alter sourceCellData's own list. The keys it returns become the target cell data for the
        // target version, class and year.
        List<CellKey> outputKeys = allocation.allocate(new ArrayList<CellKey>(sourceCellData.getCellKeysList()),
                classOutline, allocation.getTargetVersionClassYear(), pool, rateTables);
        CellData targetCellData = new CellData(targetVersion, classOutline, targetYear);
        targetCellData.addCellKeys(outputKeys);

        // Now remove any columns not being stored to the database
        List<Integer> removeCols = classOutline.getColumnsNoUpdateAllocation(targetVersion, targetYear);
        targetCellData.removeCells(removeCols);

        processRecord.setPercentComplete(30);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Calculating allocations"), true);

        if (classOutline.isGeneratedSegments()) {  // Add concatenated segments
            // For classes with generated segments, the element items are snapshotted before the
            // add-in segments are generated. Every output key's concatenated segments are then
            // rebuilt, and the item list is refreshed from the keys.
            List<ElementItem> bitems = new ArrayList<>(targetCellData.getElementItemsList());
            ds.generateAddInSegments(application, connection, user, classOutline, targetCellData);
            // Note must recalculate cell keys...
            for (CellKey ck: outputKeys) {
                ck.createConcatenatedSegments(classOutline, user, false);
            }
            targetCellData.updateElementItemsFromKeys();
            // Only add the elements that don't currently exist in database element
            List<ElementItem> newItems = new ArrayList<>(targetCellData.getElementItemsList());
            // removeAll leaves only items that were not in the snapshot. For example, before {A,
            // B} and after {A, B, C} leaves just C. Each such item is saved only if it is valid
            // for its element and not already in the database, and a blank description becomes
            // "<Generated>".
            newItems.removeAll(bitems);
            for (ElementItem elementItem: newItems) {
                Element element = elementItem.getElement();
                if (element.isItemValid(elementItem.getElementItem())){
                    if (!ds.isElementItemExisting(application, connection, elementItem)){  // Check again that db item is unique
                        if (elementItem.getDescription().trim().length() == 0) {  // Must have a description
                            elementItem.setElementItemDescription("<Generated>");
                        }
                        ds.updateElementItem(application, connection, elementItem, user, true);
                    }
                }
            }
        }
        
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }
        // Lock checks can be bypassed
        if (!bypasskeylocks) {
            // ===================== Check for locks on the target cell before attempting to write
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Checking locks..."), false);
            if (OperationsUtilities.isTargetDataLockedByOtherSession(application, false,
                    allocation.getTargetVersionClassYear(), targetCellData, session)){
                ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                        translator.getLocalName("Target has locked keys"), true);
                ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
                return false;
            }
            processRecord.setPercentComplete(35);
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Checking locks"), true);
        }

        // ===================== Now check security on all elementItems
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Checking item security..."), false);
        // Each target item receives the user's combined security, and a null result leaves the
        // item's current access in place. Items under the threshold given by 4 and 5 are
        // collected, written to the record up to the limit of 100, and fail the run.
        for (ElementItem item: targetCellData.getElementItemsList()){
            ObjectSecurity osi = ds.getCombinedUserElementItemSecurity(application, connection, user, item);
            if (osi != null) item.setSecurityAccess(osi);
        }
        TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(
                targetCellData.getElementItemsList(), 4, 5, translator);
        if (rejects.size() > 0){
            OperationsUtilities.addItemsToProcessRecord(rejects, processRecord, 100);
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Must have ADD security access to all elements in source and to-date"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }
        processRecord.setPercentComplete(40);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Checking item security"), true);

        // ===================== Create line items for the output keys
        VersionClassYear vcy = targetVersion.getVersionClassYear(classOutline, targetYear);
        if ((vcy == null || vcy.isAllowLinesUpdate())
                && !translator.getLocalName("OPS_NO_LINE_ITEMS").equalsIgnoreCase(translator.getLocalName("Yes"))){
            for (CellKey outKey: targetCellData.getCellKeysList()){
                OperationsUtilities.createLineItem(application, connection, session,
                        allocation.getAllocationId(), outKey, allocation.getReplaceType() == 1);
            }
        }

        // ===================== Now insert into data staging
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Inserting data into staging table..."), false);
        // The run id is a random value from 0 to 99999. It tags this run's staging rows for the
        // insert, the import and every clear.
        int runId = (int)(Math.random() * 100000);

        // The staging insert runs with autocommit off. On failure it rolls back and restores
        // autocommit before clearing this run's rows, so the clear itself is committed. On success
        // it commits and returns to autocommit.
        connection.setAutoCommit(false);
        boolean ret = OperationsUtilities.insertDataIntoStaging(application,
                connection, "Allocation", runId, targetCellData, allocation.getTargetVersionClassYear());
        if (!ret){
            connection.rollback();
            connection.setAutoCommit(true);
            OperationsUtilities.clearStagingTable(application, connection, "Allocation", runId);
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Insert into staging table failed"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }
        connection.commit();
        connection.setAutoCommit(true);

        processRecord.setPercentComplete(50);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Inserting data into staging table"), true);

        // ===================== Now move it into the main data tables
        if (ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator)){ return false; }
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Importing allocation..."), false);
        // Replace type 1 maps to replace option 1 and any other value maps to 0. Messages from the
        // import are copied to the process record whether it succeeds or fails, and a failure also
        // clears this run's staging rows.
        StringBuffer messages = new StringBuffer();
        // Replacement option
        int replaceOption = 0;
        if (allocation.getReplaceType() == 1){
            replaceOption = 1;
        }
        ret = OperationsUtilities.importStagingData(application, connection,
                user, allocation.getTargetVersionClassYear(), "Allocation", runId, replaceOption,
                messages, locale, processRecord, false);
        if (!ret){
            OperationsUtilities.clearStagingTable(application, connection, "Allocation", runId);
            ProcessMonitorUtilities.addMessagesToProcessRecord(messages, processRecord);
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Importing allocation failed"), true);
            ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Failed");
            return false;
        }
        ProcessMonitorUtilities.addMessagesToProcessRecord(messages, processRecord);
        processRecord.setPercentComplete(98);
        ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                translator.getLocalName("Importing allocation"), true);

        // If has been a lookup replace the cached lookups for the session
        if (allocation.isLookup()) {
            // After a lookup allocation, the session's cached items named "ratesforviews" and
            // "classesforviews" are released.
            application.getSessionManager().releaseCachedItem(session, "ratesforviews");
            application.getSessionManager().releaseCachedItem(session, "classesforviews");
        }

        // Clean up the stage table
        OperationsUtilities.clearStagingTable(application, connection, "Allocation", runId);

        processRecord.setPercentComplete(100);
        ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
        return true;
    }

    /**
     * Totals cell amounts by physical column across every source key. For example, key 1 with
     * column 3 at 10, and key 2 with column 3 at 5 and column 4 at 2, gives {3: 15.0, 4: 2.0}.
     * With no keys, the result is an empty map, ordered by column number.
     */
    private static TreeMap<Integer, Double> summarizeSourcePool(CellData sourceCellData) throws Exception{
        TreeMap<Integer, Double> summary = new TreeMap<>();
        for (CellKey cellKey: sourceCellData.getCellKeysList()){
            for (Cell cell: cellKey.getCellItemBalance().getCells()){
                int physicalCol = cell.getPhysicalColNo();
                if (summary.containsKey(physicalCol)){
                    double amt = summary.get(physicalCol) + cell.getAmount();
                    summary.put(physicalCol, amt);
                } else {
                    summary.put(physicalCol, cell.getAmount());
                }
            }
        }
        return summary;
    }

    /**
     * Returns an empty map when the allocation is not a lookup or the loaded lookup class has no
     * key elements. With a single lookup column, its table is stored under key 0. With all
     * columns, each lookup column's table is stored under the physical number of the target column
     * whose column id matches ignoring case, and lookup columns without a match are fetched but
     * not kept.
     */
    private static TreeMap<Integer, RateTable> getRateTables(Application application, DBConnection connection,
            Session session, Allocation allocation) throws Exception{
        CoreDatasource ds = application.getCoreDataSource();
        TreeMap<Integer, RateTable> rateTables = new TreeMap<>();
        if (!allocation.isLookup()){
            return rateTables;
        }
        // Make sure that lookup has a class
        ClassOutline lookupClassOutline = ds.getClass(application, connection, session.getUser(),
                allocation.getLookupVersionClassYear().getClassOutline());
        if (lookupClassOutline.getKeyElements().isEmpty()){
            return rateTables;
        }
        // The lookup target now holds the fully loaded class, which changes the allocation passed
        // in.
        allocation.getLookupVersionClassYear().setClassOutline(lookupClassOutline);
        // Get a set of lookup columns
        List<ClassColumn> ccs = new ArrayList<>();
        if (!allocation.isLookupAllColumns()){
            ccs.add(allocation.getLookupColumn());
        } else {
            ccs.addAll(lookupClassOutline.getClassColumns());
        }
        ClassOutline targetClass = allocation.getTargetVersionClassYear().getClassOutline();
        for (ClassColumn cc: ccs){
            // Each table starts with 0, the lookup version, class and year, the column, the lookup
            // class's first key element and an empty vector. getRates then fills it for the
            // session.
            RateTable rateTable = new RateTable(0, allocation.getLookupVersionClassYear(),
                cc, lookupClassOutline.getKeyElement(0), new Vector());
            ds.getRates(application, connection, session, rateTable);
            if (!allocation.isLookupAllColumns()) {
                rateTables.put(0, rateTable);
            } else {
                // Find target column with the same id, put that to the target table
                for (ClassColumn tcc: targetClass.getClassColumns()){
                    // The first matching target column wins, and break stops the search. If two
                    // lookup columns match the same target column, the later one replaces the
                    // earlier table in the map.
                    if (tcc.getColumnId().equalsIgnoreCase(cc.getColumnId())){
                        rateTables.put(tcc.getPhysicalColNo(), rateTable);
                        break;
                    }
                }
            }
        }
        return rateTables;
    }

}
