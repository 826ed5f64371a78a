package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * On load adds an anticipated salaries position row for each fund and cost center
 */
public class ViewPayrollProjectionOnLoad implements AddInViewOnLoadServer
{
    /**
     * Construction
     */
    public ViewPayrollProjectionOnLoad()
    {
    }

    /**
     * Method executed on load of data into a view grid
     * @param application
     * @param connection - the database connection
     * @param session
     * @param view - the view being processed
     * @param version - the version form the criteria panel
     * @param co - the class form the criteria pane
     * @param year - the year selection from the criteria pane
     * @param cellData - the started cell data set for the view
     * @param comparativeData - the comparative cell data sets for the view by comparative column
     * @param rateTables - the rate tables for the view by the rate table version column
     * @param isAddingData - if true then data is being run-in for a data entry added class
     * @param existingKeysWhenAdding - if is addingData mode then this will contain the cell keys already existing in the grid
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
                                        boolean isAddingData,
                                        List<CellKey> existingKeysWhenAdding)
    {
        // Errors are logged and reported as dispatch messages but are not rethrown, so keys added
        // before the failure stay.
        try
        {
            // don't perform if adding data
            if (isAddingData) return;

            // perform this only for the Payroll Projection
            if (!co.getClassId().equals("Payroll Projection"))
                return;

            // get a complete list of all cell keys (includes comparative column)
            List<CellKey> allKeys = new ArrayList<CellKey>();
            allKeys.addAll(cellData.getCellKeysList());
            // Comparative column keys count too, so fund and cost center pairs seen only in
            // comparatives still get a row.
            for (CellData cd : comparativeData.values())
            {
                allKeys.addAll(cd.getCellKeysList());
            }

            // figure out all the fund and cost centers in the keys
            List<Pair<ElementItem, ElementItem>> fccs = new ArrayList<Pair<ElementItem, ElementItem>>();
            for(CellKey cellKey : allKeys)
            {
                ElementItem fund = cellKey.getKeySegmentItem(new Element("Fund"));
                ElementItem cc = cellKey.getKeySegmentItem(new Element("Cost Center"));
                if (fund != null && cc != null)
                {
                    Pair<ElementItem, ElementItem> pp = new Pair<ElementItem, ElementItem>(fund, cc);
                    if (!fccs.contains(pp))
                    {
                        fccs.add(pp);
                    }
                }
            }
            // With no fund and cost center pairs, nothing is added and the element items are not
            // rebuilt.
            if (fccs.isEmpty()) return;

            // get the position element
            Element element = application.getCoreDataSource().getElementItems(application, connection, new Element("Position-Pool"), session.getUser(), false, true, -1);
            // If the position exists, the stored item replaces this one and its own description is
            // used; otherwise the built item, described as "Anticipated Salaries", is used.
            ElementItem position = new ElementItem(element, "99999998");
            position.setElementItemDescription("Anticipated Salaries");
            int i = element.getAllElementItems().indexOf(position);
            if (i >= 0)
            {
                position = element.getAllElementItems().get(i);
            }
            // Security is opened up for the current user so the added rows are accessible to them.
            position.setSecurityUnlimited(session.getUser());

            // create new keys for each fund and cost center
            List<CellKey> keys = new ArrayList<CellKey>();
            for (Pair<ElementItem, ElementItem> pp : fccs)
            {
                ElementItem fund = pp.getFirstEntry();
                ElementItem cc = pp.getSecondEntry();

                // create the cell key
                CellKey cellKey = new CellKey(version, co, year, "");
                // Segments are added in fund, cost center, position order, and the key id is then
                // built from those items.
                cellKey.addKeySegmentItem(fund, co);
                cellKey.addKeySegmentItem(cc, co);
                cellKey.addKeySegmentItem(position, co);
                cellKey.updateKeyIdFromItems();
                keys.add(cellKey);
            }

            // add these cell keys
            for(CellKey cellKey : keys)
            {
                cellData.addCellKey(cellKey);
            }

            // update element items
            cellData.updateElementItemsFromKeys();
        }
        catch(Exception ex)
        {
            application.log("Error in ViewPayrollProjectionOnLoad addin");
            application.log(ex);
            application.appendDispatchMessage("Error in ViewPayrollProjectionOnLoad addin");
            application.appendDispatchMessage(ex.toString());
        }
    }

    /**
     * Method executed on load of data into a view grid
     * @param application
     * @param connection - the database connection
     * @param session
     * @param view - the view being processed
     * @param version - the version form the criteria panel
     * @param co - the class form the criteria pane
     * @param year - the year selection from the criteria pane
     * @param data - the view data
     * @param isAddingData - if true then data is being run-in for a data entry added class
     * @param existingKeysWhenAdding - if is addingData mode then this will contain the cell keys already existing in the grid
     */
    public void processOnLoadAfterView(Application application,
                                       DBConnection connection,
                                       Session session,
                                       View view,
                                       Version version,
                                       ClassOutline co,
                                       Year year,
                                       ViewData data,
                                       boolean isAddingData,
                                       List<CellKey> existingKeysWhenAdding)
    {
    }
}
