/*
 * Configures the shared MoveToJan add-in with fixed settings for three named classes, excluding
 * the "Actual" and "Forecast" versions. It uses "Unit X Rate" as a view column at line-item level,
 * with class column 0 as both the January column and the only spread column. The budget amount is
 * NaN when both class columns 1 and 2 are zero on the row, and comes from MoveToJan otherwise.
 */
package com.zalvorio.AddIns.LeedsGrenville;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class LGCalcUnitRate extends MoveToJan {
    
    @Override
    public List<String> getClasses () {
        return Arrays.asList("LG - General Ledger", "General Ledger", "Operating Jobs"); 
    }

    @Override
    public List<String> getExcludedVersions(ClassOutline classOutline) {
        return Arrays.asList("Actual", "Forecast");
    }

    @Override
    public String getBaseColumnId(ClassOutline classOutline) {
        return "Unit X Rate";
    }

    @Override
    public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
        return true;
    }

    @Override
    public boolean isBalanceLevel(ClassOutline classOutline) {
        return false;
    }

    @Override
    public boolean isLineItemLevel(ClassOutline classOutline) {
        return true;
    }

    @Override
    public int getJanClassColumnNo(ClassOutline classOutline) {
        return 0;
    }

    @Override
    public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
        return Arrays.asList(0);
    }
    
    @Override
    public double getRequestedBudgetAmount (ViewAbstractTableModel tableModel, int row) {
        // Class columns 1 and 2 go through two mappings, class to view and then view to table
        // model, because getNumberAt here takes the table-model column number.
        int unitTableColNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(1));
        int rateTableColNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(2));
        // The test needs exact zeros in both cells. For example, units 0 and rate 5 falls through
        // to the base amount. LGMoveToJan calls this only when at least one value is non-zero, so
        // NaN does not reach it.
        if (tableModel.getNumberAt(row, unitTableColNo) == 0 && tableModel.getNumberAt(row, rateTableColNo) == 0) {
            return Double.NaN;
        }
        return super.getRequestedBudgetAmount(tableModel, row);
    }

}
