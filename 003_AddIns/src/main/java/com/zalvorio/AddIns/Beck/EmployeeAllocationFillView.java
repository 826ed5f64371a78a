/*
 * Before an "Employee Allocations" view loads, adds a row key for every employee whose home
 * department is in scope. Departments come from the Co/Dept segment of keys already in cellData
 * and comparativeData. When not adding, they also come from the view selection: a pull-down item,
 * a tree item, or every item under a selected tree node, each of which is given its user security.
 * Each department is then queried against sp_employees for the version and year, and each match
 * found among the loaded Employee items becomes a new cell key in cellData. processOnLoadAfterView
 * does nothing.
 */
package com.zalvorio.AddIns.Beck;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EmployeeAllocationFillView implements AddInViewOnLoadServer
{
    /**
     * Changes cellData in place and returns nothing. rateTables and existingKeys are not read
     * here.
     */
    public void processOnLoadBeforeView(Application application,
                                        DBConnection connection,
                                        Session session,
                                        View view,
                                        Version version,
                                        ClassOutline co,
                                        Year year,
                                        CellData cellData,
                                        TreeMap<ViewColumn, CellData> comparativeData,
                                        TreeMap<ViewColumn, RateTable> rateTables,
                                        boolean isAdding,
                                        List<CellKey> existingKeys)
    {
        // Every failure below, database errors included, is caught at the end and reported rather
        // than rethrown. New keys are only added once every department has been queried, so a
        // failure during the queries leaves cellData without any of them.
        try
        {
            // Validate the parameters
            if (!co.getClassId().equals("Employee Allocations"))
                return;

            // Make note of all the keys in the cell data and comparative data
            List<CellKey> allKeys = new ArrayList<>();
            // Keys from comparative columns count too, so a department that appears only in
            // comparative data still gets its employees filled.
            allKeys.addAll(cellData.getCellKeysList());

            for (CellData cd : comparativeData.values())
                allKeys.addAll(cd.getCellKeysList());

            // contains relies on ElementItem equality, so each department is listed once, however
            // many keys or selections name it.
            List<ElementItem> departments = new ArrayList<>();

            for (CellKey cellKey : allKeys)
            {
                // Keys with no Co/Dept segment are skipped.
                ElementItem department = cellKey.getKeySegmentItem(new Element("Co/Dept"));
                if (department == null)
                    continue;

                if (!departments.contains(department))
                    departments.add(department);
            }

            ViewSelection viewSelection = view.getViewDefinition().getViewSelection();

            // When adding, only departments already present in the data are used, and the view
            // selection is ignored.
            if (!isAdding)
            {
                // The user has selected a single department via the pull down
                if (viewSelection.getSelectionType() == 0 && viewSelection.getSelectionElement().getElementId().equals("Co/Dept"))
                {
                    // A null selected item adds nothing.
                    ElementItem department = viewSelection.getSelectedElementItem();
                    if (department != null)
                    {
                        if (!departments.contains(department))
                            departments.add(department);
                    }
                }

                // The user has selected a single department via the DD tree
                if (viewSelection.getSelectionType() == 2 && viewSelection.getTreeElement().getElementId().equals("Co/Dept") && viewSelection.getSelectedTreeNode().isElementItem())
                {
                    ElementItem department = viewSelection.getSelectedTreeNode().getElementItem();
                    if (department != null)
                    {
                        if (!departments.contains(department))
                            departments.add(department);
                    }
                }

                // The user has selected all departments that they have access to based on the DD tree
                if (viewSelection.getSelectionType() == 2 && viewSelection.getTreeElement().getElementId().equals("Co/Dept") && !viewSelection.getSelectedTreeNode().isElementItem())
                {
                    // The tree element's security must be set before the loop, because each
                    // department's item security is derived from it at the getSecurityAccess call
                    // below.
                    ObjectSecurity os =
                            application.getCoreDataSource().getObjectSecurityForUser(
                                    application,
                                    connection,
                                    session.getUser(),
                                    viewSelection.getTreeElement());
                    viewSelection.getTreeElement().setSecurityAccess(os);

                    // Only departments not already listed are added and given security;
                    // departments already found from keys keep whatever security they had.
                    for (ElementItem department : application.getCoreDataSource().getElementItemsForNode(application, connection, session.getUser(), viewSelection.getSelectedTreeNode(), viewSelection.getTreeElement()))
                    {
                        if (department != null)
                        {
                            if (!departments.contains(department))
                            {
                                departments.add(department);

                                // User-level and role-level security for the item are combined
                                // with the element security to produce the department's own
                                // access.
                                ArrayList<ObjectSecurity> userSecurity =
                                        application.getCoreDataSource().getUserElementItemSecurity(
                                                application,
                                                connection,
                                                session.getUser(),
                                                department);

                                ArrayList<ObjectSecurity> roleSecurity =
                                        application.getCoreDataSource().getUserRoleElementItemSecurity(
                                                application,
                                                connection,
                                                session.getUser(),
                                                department);
                                ObjectSecurity elementSecurity = viewSelection.getTreeElement().getSecurityAccess();
                                ObjectSecurity eis =
                                        application.getCoreDataSource().getElementItemSecurityForUser(
                                                application,
                                                connection,
                                                session.getUser(),
                                                department,
                                                elementSecurity,
                                                userSecurity,
                                                roleSecurity);
                                department.setSecurityAccess(eis);
                            }
                        }
                    }
                }
            }
            // If no departments were found
            // then there is nothing to work off of
            if (departments.isEmpty())
                return;

            // Loads the Employee element and its items. allemployees is the list used to map query
            // results back to loaded items.
            Element element = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Employee"));
            application.getCoreDataSource().getElementItems(application, connection, element, session.getUser(), false, false, 4);
            List<ElementItem> allemployees = new ArrayList<ElementItem>(element.getAllElementItems());

            // Retrieve all the employees for each department
            List<CellKey> keys = new ArrayList<>();            
            
            // One statement definition is shared by all departments, and its three parameters are
            // bound in the order version, year, home department.
            DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 3, false, 1, 1000, "select distinct employee_id from sp_employees where version = ? and year = ? and home_dept = ? order by 1", "");

            for (ElementItem department : departments)
            {
                // A fresh statement is created for each department, so parameters bound for the
                // previous department are not carried over.
                DBStatement stmt = connection.createStatement(eo);

                stmt.addParameter(version.getVersionId());
                stmt.addParameter(year.getYear());                
                stmt.addParameter(department.getElementItem());

                DBResults results = stmt.execute();

                List<ElementItem> employees = new ArrayList<>();
                
                // A null result gives an empty employee list for that department.
                while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
                {
                    DBRow row = results.getResultSet(0).getNextRow();
                    ElementItem employee = new ElementItem(element, row.getField(0).getSData());
                    // Employee ids that are not among the loaded Employee items are dropped, and a
                    // match reuses the loaded item instead of the one just built from the id. For
                    // example, if the query returns ids A and B but only A was loaded, only A gets
                    // a key.
                    int i = allemployees.indexOf(employee);
                    if (i >= 0)
                        employees.add(allemployees.get(i));
                }

                for (ElementItem employee : employees)
                {
                    // Each key starts with an empty id, is given the department segment and then
                    // the employee segment, and has its id rebuilt from those items.
                    CellKey cellKey = new CellKey(version, co, year, "");
                    cellKey.addKeySegmentItem(department, co);
                    cellKey.addKeySegmentItem(employee, co);
                    cellKey.updateKeyIdFromItems();

                    keys.add(cellKey);
                }
            }

            // Keys are added only after all departments have been queried.
            for (CellKey cellKey : keys)
            {
                cellData.addCellKey(cellKey);
            }

            // Called once after all new keys are added, rather than once per key.
            cellData.updateElementItemsFromKeys();
        }
        catch (Exception ex)
        {
            // The exception is written to the log and its text is also appended to the dispatch
            // messages.
            application.log("Error in EmployeeAllocationFillView addin");
            application.log(ex);
            application.appendDispatchMessage("Error in EmployeeAllocationFillView addin");
            application.appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
        }
    }

    /**
     * Has no body; all filling happens before the view loads.
     */
    public void processOnLoadAfterView(Application application,
                                       DBConnection connection,
                                       Session session,
                                       View view,
                                       Version version,
                                       ClassOutline co,
                                       Year year,
                                       ViewData viewData,
                                       boolean isAdding,
                                       List<CellKey> existingKeys)
    {
    }
}
