package com.zalvorio.AddIns.Whitby;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;

/**
 * Cell-change add-in that spreads a row's amount into one of several class columns chosen by the
 * row's transaction type, and zeroes the other columns that already hold data.
 */
public class LineItemAllocation implements AddInViewCellChangedClient {
    public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
    }

    /**
     * Dispatches on the view's class id, compared without case; any other class gets an empty
     * list, so no cells change.
     */
    public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        String cs = tableModel.getView().getClassOutline().getClassId();
        if (cs.equalsIgnoreCase("GL Data") || cs.equalsIgnoreCase("JC Data")) return processCellChangeGLJC(application, tableModel, row, col, before, after);
        if (cs.equalsIgnoreCase("Plan Requests")) return processCellChangeRequests(application, tableModel, row, col, before, after);
        return new ArrayList<Cell>();
    }

    private ArrayList<Cell> processCellChangeGLJC(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        ArrayList<Cell> updates = new ArrayList<Cell>();

        // Only do the GL Data or JC Data classes.
        String cs = tableModel.getView().getClassOutline().getClassId();
        if (!cs.equalsIgnoreCase("GL Data") && !cs.equalsIgnoreCase("JC Data")) return updates;

        // Only do table models of type 1.
        if (tableModel.getType() != 1) return updates;
        
        // If there is no transaction type column, no point in continuing.
        int txnTypeViewColumnNo = tableModel.classToViewColumn(37);
        if (txnTypeViewColumnNo < 0) return updates;

        // Get the transaction type id. This is a text value.
        int txnTypeTableModelColumnNo = tableModel.viewToTableModelColumn(txnTypeViewColumnNo);
        Cell txnTypeCell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
        if (txnTypeCell == null) {
            System.out.println("No txn type");
            return updates;
        }
        String txnTypeId = txnTypeCell.getText().trim();

        // Convert the txn type id to a number.
        int txnType = 1;
        // An empty or non-numeric type is treated as type 1, and an update writing "01" into the
        // type cell is queued with the allocation that follows.
        if (!CommonUtilities.isAllNumerics(txnTypeId) || txnTypeId.length() == 0) {
            Cell cell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
            Cell newCell = cell.clone(cell.getCellItem());
            newCell.setPhysicalColNo(37);
            newCell.setAmount(0);
            newCell.setText("01");
            newCell.setTableModelColNo(txnTypeTableModelColumnNo);
            newCell.setTableModelRowNo(row);
            newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);
            updates.add(newCell);
        } else {
            txnType = Integer.parseInt(txnTypeId);
        }

        // Transaction types 99 and 20 are not allocated.
        if (txnType == 99 || txnType == 20) return updates;

        // OK to process this as an allocation, do it.
        int targetClassColumnNo = 9;
        // Types 1 to 5 map to class columns 9, 11, 13, 15, 17; every other type falls back to
        // column 9.
        switch (txnType) {
            case 1:
                targetClassColumnNo = 9;
                break;
            case 2:
                targetClassColumnNo = 11;
                break;
            case 3:
                targetClassColumnNo = 13;
                break;
            case 4:
                targetClassColumnNo = 15;
                break;
            case 5:
                targetClassColumnNo = 17;
                break;
            default:
                targetClassColumnNo = 9;
                break;
        }

        // In the view, find the CY and PY view columns.
        int cyAmountViewColumn = -1;
        int pyAmountViewColumn = -1;
        // If several view columns share an id, the last one's sequence number wins.
        for (ViewColumn vc : tableModel.getView().getViewDefinition().getViewColumns()) {
            if (vc.getColumnId().equals("CY Amount")) {
                cyAmountViewColumn = vc.getSeqNo();
            }
            if (vc.getColumnId().equals("PY Amount")) {
                pyAmountViewColumn = vc.getSeqNo();
            }
        }

        // Without both the CY and PY columns in this view, we can't work.
        if (cyAmountViewColumn == -1 || pyAmountViewColumn == -1) return updates;

        // Get the CY amount and the PY amount.
        double cyAmount = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(cyAmountViewColumn));
        double pyAmount = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(pyAmountViewColumn));
        // The amount allocated is the change from PY to CY, e.g. CY 1500 and PY 1200 put 300 in
        // the target column.
        double adjAmount = cyAmount - pyAmount;

        // Determine which columns need adjusting.
        int columns[] = { 9, 11, 13, 15, 17 };
        for (int i : columns) {
            Integer c = i;

            // Determine if this is the target class id.
            double colAmount = 0.0;
            if (c == targetClassColumnNo) colAmount = adjAmount;

            // This column needs adjusting, get the cell in the table model.
            int viewColumnNo = tableModel.classToViewColumn(c);
            if (viewColumnNo < 0) continue;
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            Cell cell = tableModel.getCellAt(row, tableModelColumnNo);

            // If the cell holds data or is the target class column, kick off an update.
            if (cell.getPhysicalColNo() >= 0 || c == targetClassColumnNo) {
                // This sets the column on the live cell before cloning, so the model's own cell is
                // changed and the clone inherits it.
                cell.setPhysicalColNo(c);
                Cell newCell = cell.clone(cell.getCellItem());
                newCell.setAmount(colAmount);
                newCell.setTableModelColNo(tableModelColumnNo);
                newCell.setTableModelRowNo(row);
                newCell.setCellType(Cell.CELL_TYPE_NUMBER);
                updates.add(newCell);
            }
        }

        return updates;
    }

    private ArrayList<Cell> processCellChangeRequests(Application application, ViewAbstractTableModel tableModel, int row, int col, Cell before, Cell after) {
        ArrayList<Cell> updates = new ArrayList<Cell>();

        // Only do the Plan Requests class.
        String cs = tableModel.getView().getClassOutline().getClassId();
        if (!cs.equalsIgnoreCase("Plan Requests")) return updates;

        // Only do table models of type 1.
        if (tableModel.getType() != 1) return updates;
        
        // If there is no transaction type column, no point in continuing.
        int txnTypeViewColumnNo = tableModel.classToViewColumn(2);
        if (txnTypeViewColumnNo < 0) return updates;

        // Get the transaction type id. This is a text value.
        int txnTypeTableModelColumnNo = tableModel.viewToTableModelColumn(txnTypeViewColumnNo);
        Cell txnTypeCell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
        if (txnTypeCell == null) {
            System.out.println("No txn type");
            return updates;
        }
        String txnTypeId = txnTypeCell.getText().trim();

        // Convert the txn type id to a number.
        int txnType = 1;
        // Unlike the GL/JC branch, the physical column is set on the live cell here before
        // cloning.
        if (!CommonUtilities.isAllNumerics(txnTypeId) || txnTypeId.length() == 0) {
            Cell cell = tableModel.getCellAt(row, txnTypeTableModelColumnNo);
            cell.setPhysicalColNo(2);
            Cell newCell = cell.clone(cell.getCellItem());
            newCell.setAmount(0);
            newCell.setText("01");
            newCell.setTableModelColNo(txnTypeTableModelColumnNo);
            newCell.setTableModelRowNo(row);
            newCell.setCellType(Cell.CELL_TYPE_ELEMENT_ITEM);
            updates.add(newCell);
        } else {
            txnType = Integer.parseInt(txnTypeId);
        }

        // Make sure we have something we can process.
        if (txnType < 1 || txnType > 16) return updates;

        // OK to process this as an allocation, do it.
        int targetClassColumnNo = 5;
        // Types 1-4 map to columns 5-8 and types 5-16 to columns 10-21, skipping column 9; e.g.
        // type 4 gives 8 and type 5 gives 10.
        if (txnType >= 1 && txnType <= 4) targetClassColumnNo = txnType+4;
        if (txnType >= 5 && txnType <= 16) targetClassColumnNo = txnType+5;

        // Get the column number for units and rate.
        int unitTMColumn = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(0));
        int rateTMColumn = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(1));
        if (unitTMColumn < 0 || rateTMColumn < 0) return updates;

        // Get the amount from the table model.
        double units = tableModel.getNumberAt(row, unitTMColumn);
        double rate = tableModel.getNumberAt(row, rateTMColumn);
        double amount = units * rate;
        // A negative unit count flips the sign, so units -2 at rate 50 gives +100; the sign of
        // rate alone still carries through.
        if (units < 0) amount = -amount;

        // Determine which columns we're allowed to clear to zero.
        int columns[] = new int[16];
        int i = 0;
        for (int c = 5; c <= 21; c++) {
            if (c != 9) {
                columns[i] = c;
                i++;
            }
        }

        // Determine which columns need adjusting.
        for (int column : columns) {
            Integer c = column;

            // Determine if this is the target class id.
            double colAmount = 0.0;
            if (c == targetClassColumnNo) colAmount = amount;

            // This column needs adjusting, get the cell in the table model.
            int viewColumnNo = tableModel.classToViewColumn(c);
            if (viewColumnNo < 0) continue;
            int tableModelColumnNo = tableModel.viewToTableModelColumn(viewColumnNo);
            Cell cell = tableModel.getCellAt(row, tableModelColumnNo);

            // If the cell holds data or is the target class column, kick off an update.
            if (cell.getPhysicalColNo() >= 0 || c == targetClassColumnNo) {
                cell.setPhysicalColNo(c);
                Cell newCell = cell.clone(cell.getCellItem());
                newCell.setAmount(colAmount);
                newCell.setTableModelColNo(tableModelColumnNo);
                newCell.setTableModelRowNo(row);
                newCell.setCellType(Cell.CELL_TYPE_NUMBER);
                updates.add(newCell);
            }
        }

        // Make sure the posting column has the flag set.
        int postingViewColumnNo = tableModel.classToViewColumn(9);
        if (postingViewColumnNo < 0) return updates;
        int postingModelColumnNo = tableModel.viewToTableModelColumn(postingViewColumnNo);
        Cell postingCell = tableModel.getCellAt(row, postingModelColumnNo);
        if (postingCell != null && postingCell.getPhysicalColNo() < 0) {
            Cell newCell = postingCell.clone(postingCell.getCellItem());
            newCell.setPhysicalColNo(9);
            newCell.setAmount(1);
            newCell.setText("Y");
            newCell.setTableModelColNo(postingModelColumnNo);
            newCell.setTableModelRowNo(row);
            newCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
            updates.add(newCell);
        }

        return updates;
    }
}
