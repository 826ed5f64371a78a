package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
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
 * Ensures only rows with an empty CF1 column are loaded
 */
public class ViewEmptyCF1Only implements AddInViewOnLoadServer
{
    /**
     * Construction
     */
    public ViewEmptyCF1Only()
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
        // Errors are logged and reported as dispatch messages but are not rethrown, so loading
        // goes on with whatever rows were left.
        try
        {
            // don't perform if adding data
            if (isAddingData) return;

            // perform this only for the OOE Transactions
            if (!co.getClassId().equals("Data Collection - OOE Transactions"))
                return;

            // go through keys checking the CF1 column
            boolean changed = false;
            // The loop runs over a copy of the key list because keys are removed while looping.
            for (CellKey cellKey : new ArrayList<CellKey>(cellData.getCellKeysList()))
            {
                // get the CF1 cell
                Cell cell = cellKey.getCellItemBalance().getCell(new Cell(cellKey.getCellItemBalance(), 4));

                // check if valid
                if (cell == null || cell.getText() == null || cell.getText().trim().length() == 0) continue;

                // remove non valid
                cellData.removeCellKey(cellKey);
                // Rows are kept when class column 4 is missing, null or whitespace only; any other
                // text removes the row.
                changed = true;
            }

            // update element items from keys
            if (changed) cellData.updateElementItemsFromKeys();
        }
        catch(Exception ex)
        {
            application.log("Error in ViewEmptyCF1Only addin");
            application.log(ex);
            application.appendDispatchMessage("Error in ViewEmptyCF1Only addin");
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
