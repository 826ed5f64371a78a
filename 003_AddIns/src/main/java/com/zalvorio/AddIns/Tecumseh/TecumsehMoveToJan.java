package com.zalvorio.AddIns.Tecumseh;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

/**
 * Cell-change add-in that puts whatever part of the row's "Requested Budget" is not already held
 * in the Feb-Dec columns into the Jan column.
 */
public class TecumsehMoveToJan implements AddInViewCellChangedClient {


    public void loadParameters(Application application, ViewAbstractTableModel vatm) {
    }

    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel vatm, int rowNo, int modelColNo, Cell oldCell, Cell newCell) {

        ArrayList<Cell> cellsRecalculated = new ArrayList<Cell>();

        String classId = vatm.getView().getClassOutline().getClassId();
        // Only the "General Ledger" and "Vadmin GL" classes are handled (case-insensitive); any
        // other class gets an empty list, so no cell changes.
        if (!classId.equalsIgnoreCase("General Ledger")
                && !classId.equalsIgnoreCase("Vadmin GL")) {
            return cellsRecalculated;
        }

        String versionId = vatm.getVersion().getVersionId();
        // Versions whose id contains "YTD Act", "Forecast" or "Commit" are left alone; the match
        // is case-sensitive and may fall anywhere in the id.
        if (versionId.contains("YTD Act")) {
            return cellsRecalculated;
        }
        if (versionId.contains("Forecast")) {
            return cellsRecalculated;
        }
        if (versionId.contains("Commit")) {
            return cellsRecalculated;
        }

        // Only views of type 0 are recalculated.
        if (vatm.getType()!=0){
            return cellsRecalculated;
        }

        // determine the requested budget view column number
        int viewColNoRequestedBudget=-1;
        for (ViewColumn vc : vatm.getView().getViewDefinition().getViewColumns()) {
            if (vc.getColumnId().equals("Requested Budget")) {
                viewColNoRequestedBudget=vc.getSeqNo();
            }
        }
        // If no view column has the id "Requested Budget", there is nothing to spread.
        if (viewColNoRequestedBudget==-1){
            return cellsRecalculated;
        }

        // determine the requested budget view table model column number
        int tableModelColNoRequestedBudget = vatm.viewToTableModelColumn(viewColNoRequestedBudget);

        // get the requested budget amount
        double requestedAmt = vatm.getNumberAt(rowNo, tableModelColNoRequestedBudget);

        // move to jan - everything uncalulated that remains in requested budget goes to january
        double janAmt=requestedAmt;

        // subtract all stored values of feb - dec
        for (int classColNo=19+1; classColNo<=19+11; classColNo++){

            // Class columns 20 to 30 are the Feb-Dec columns and 19 is Jan, so all eleven must be
            // in the view.
            int viewColNo = vatm.classToViewColumn(classColNo);

            // if view col no -1 then feb - dec not part of view - no need to move to jan
            if (viewColNo==-1){
                // One missing month makes the spread partial, so nothing is returned at all.
                return cellsRecalculated;
            }

            int tableModelColNo = vatm.viewToTableModelColumn(viewColNo);

            if (tableModelColNo==-1){
                return cellsRecalculated;
            }
           
            double colAmt = vatm.getNumberAt(rowNo, tableModelColNo);

            // Example: requested 1200 with Feb-Dec holding 100 each gives Jan 1200 - 1100 = 100; a
            // negative result is kept as is.
            janAmt-=colAmt;

        }

        // we now have the uncalculated amt
        // the cell for jan is
        if (vatm.classToViewColumn(19)==-1){
            return cellsRecalculated;
        }
        int tableModelColNoJan = vatm.viewToTableModelColumn(vatm.classToViewColumn(19));
        Cell oldJanCell = vatm.getCellAt(rowNo, tableModelColNoJan);

        // pass back this cell too as marked as new
        Cell newJanCell = oldJanCell.clone(oldJanCell.getCellItem());
        newJanCell.setAmount(janAmt);
        newJanCell.setTableModelColNo(tableModelColNoJan);
        newJanCell.setTableModelRowNo(rowNo);
        // Cell type 1 is the type this add-in gives to every recalculated cell it returns.
        newJanCell.setCellType(Cell.CELL_TYPE_NUMBER);

        cellsRecalculated.add(newJanCell);

        return cellsRecalculated;


    }

}
