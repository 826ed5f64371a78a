package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Ensures only rows with accounts tagged as Account - Capital Asset
 * class (or rows flagged "Y") are loaded
 */
public class ViewCapAssetAccountsOnly implements AddInViewOnLoadServer
{
    /**
     * Construction
     */
    public ViewCapAssetAccountsOnly()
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
        // Errors are logged and reported as dispatch messages but are not rethrown, so the view
        // still loads, with whatever rows were left before the failure.
        try
        {
            // don't perform if adding data
            if (isAddingData) return;

            // perform this only for the OOE Transactions
            if (!co.getClassId().equals("Data Collection - OOE Transactions"))
                return;

            // get the valid accounts
            Element caaccount = new Element("Account - Capital Asset");
            // This fills caaccount with its element items; the list read on the next line comes
            // from that call.
            application.getCoreDataSource().getElementItems(application, connection, caaccount, session.getUser(), false, true, -1);
            List<ElementItem> valid = caaccount.getAllElementItems();

            // go through keys checking account
            boolean changed = false;
            // The loop runs over a copy of the key list because keys are removed from cellData
            // while looping.
            for (CellKey cellKey : new ArrayList<CellKey>(cellData.getCellKeysList()))
            {
                // get the account cell and the tag cell
                Cell acctcell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), 0));
                // Class column 0 holds the account and column 8 the tag; a row is kept if its tag
                // is exactly "Y" (case sensitive) or its account is a Capital Asset account.
                Cell cb = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), 8));
                boolean tagged = (cb != null && cb.getText() != null && cb.getText().equals("Y"));

                // check if valid
                if (tagged ||
                    (acctcell != null &&
                    acctcell.getText() != null &&
                    valid.indexOf(new ElementItem(caaccount, acctcell.getText())) >= 0)) continue;

                // remove if didn't find
                cellData.removeCellKey(cellKey);
                // Tracks removals so element items are rebuilt only when keys really changed.
                changed = true;
            }

            // update element items from keys
            if (changed) cellData.updateElementItemsFromKeys();
        }
        catch(Exception ex)
        {
            application.log("Error in ViewCapAssetAccountsOnly addin");
            application.log(ex);
            application.appendDispatchMessage("Error in ViewCapAssetAccountsOnly addin");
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
