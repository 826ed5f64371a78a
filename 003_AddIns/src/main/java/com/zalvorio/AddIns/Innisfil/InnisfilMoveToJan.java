package com.zalvorio.AddIns.Innisfil;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public class InnisfilMoveToJan implements AddInViewCellChangedClient {

    public void loadParameters(Application app, ViewAbstractTableModel tableModel) {
    }

    /**
     * Returns an empty list when the change does not apply: another class, a YTD Act, Forecast or
     * Commit version, a non-zero table model type, or no Requested column.
     */
    public ArrayList<Cell> processCellChange(Application app, ViewAbstractTableModel tableModel, int row, int col, Cell oldCell, Cell newCell) {

        // Jan receives the requested budget less the sum of Feb thru Dec

        ArrayList<Cell> retVal = new ArrayList<Cell>();

        // check that this is work tech
        String classId = tableModel.getView().getClassOutline().getClassId();
        // The class id comparison ignores case, while the version checks below are case-sensitive
        // substring matches.
        if (!classId.equalsIgnoreCase("Work Tech")) {
            return retVal;
        }

        // check that this is not a ytd act version
        String versionId = tableModel.getVersion().getVersionId();
        if (versionId.contains("YTD Act")) {
            return retVal;
        }

        // check that this is not a forecast version
        if (versionId.contains("Forecast")) {
            return retVal;
        }

        // check that this is not a commitments version
        if (versionId.contains("Commit")) {
            return retVal;
        }

        // only for table models of type 0
        if (tableModel.getType() != 0) {
            return retVal;
        }

        // find the column which contains Requested
        int requestedBudgetViewColumn = -1;
        // If several columns are named Requested, the last one in the view wins.
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
            if (vc.getColumnId().equals("Requested")) {
                requestedBudgetViewColumn = vc.getSeqNo();
            }
        }
        if (requestedBudgetViewColumn == -1) return retVal; // not for a view without Requested column

        // get the requested budget amount
        int requestedBudgetTableModelColumn = tableModel.viewToTableModelColumn(requestedBudgetViewColumn);
        double requestedBudget = tableModel.getNumberAt(row, requestedBudgetTableModelColumn);

        // subtract the months Feb to Dec from the requested budget
        double jan = requestedBudget;
        // Class columns 14 through 24 are the eleven months Feb to Dec; column 13 is Jan. Example:
        // Requested 1200 with 100 in each of Feb..Dec leaves Jan at 100.
        for (int classColumnNo = 14; classColumnNo <= 24; classColumnNo++) {
            int viewColumnNo = tableModel.classToViewColumn(classColumnNo);
            // If any month column is not in the view or table model, no Jan cell is produced
            // rather than computing Jan from a partial sum.
            if (viewColumnNo == -1) return retVal;

            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            if (tableModelColumnNo == -1) return retVal;

            double colAmt = tableModel.getNumberAt(row, tableModelColumnNo);
            jan -= colAmt;
        }

        // Like Feb..Dec, a Jan column missing from the view changes nothing.
        if (tableModel.classToViewColumn(13) == -1) return retVal;
        int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(13));
                Cell oldJanCell = tableModel.getCellAt(row, tableModelColumnNo);
                // The new cell is a clone carrying the computed amount, returned for the caller to
                // apply; the table model itself is not changed here.
                Cell janCell = oldJanCell.clone(oldJanCell.getCellItem());
                janCell.setAmount(jan);
                janCell.setTableModelColNo(tableModelColumnNo);
                janCell.setTableModelRowNo(row);
                janCell.setCellType(Cell.CELL_TYPE_NUMBER);
                retVal.add(janCell);

        return retVal;
    }

}
