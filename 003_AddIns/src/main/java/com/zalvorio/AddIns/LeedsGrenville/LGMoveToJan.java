/*
 * MoveToJan settings for the same three classes and excluded versions. It uses "<Year> Budget" as
 * a non-view base column, at both balance and line-item level, with January in class column 5 and
 * spreads over class columns 5 through 16. The requested amount always adds class column 18 to one
 * of two amounts. When units and rate are both zero, it uses the MoveToJan amount. Otherwise, it
 * uses LGCalcUnitRate's amount.
 */
package com.zalvorio.AddIns.LeedsGrenville;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class LGMoveToJan extends MoveToJan {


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
        return "<Year> Budget";
    }

    @Override
    public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
        return false;
    }

    @Override
    public boolean isBalanceLevel(ClassOutline classOutline) {
        return true;
    }

    @Override
    public boolean isLineItemLevel(ClassOutline classOutline) {
        return true;
    }

    @Override
    public int getJanClassColumnNo(ClassOutline classOutline) {
        return 5;
    }

    @Override
    public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
        // Twelve consecutive class columns, 5 through 16, with the first matching the January
        // column.
        return Arrays.asList(5,6,7,8,9,10,11,12,13,14,15,16);
    }

    @Override
    public double getRequestedBudgetAmount (ViewAbstractTableModel tableModel, int row) {
        // Read once and added on both return paths. For example, units 0, rate 0, a base amount of
        // 1000 and a column 18 value of 200 give 1200.
        double capImpactAmount = tableModel.getNumberAt(row, tableModel.viewToTableModelColumn(tableModel.classToViewColumn(18)));
        int unitTableColNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(1));
        int rateTableColNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(2));
        if (tableModel.getNumberAt(row, unitTableColNo) == 0 && tableModel.getNumberAt(row, rateTableColNo) == 0) {
            return super.getRequestedBudgetAmount(tableModel, row) + capImpactAmount;
        }
        // Here at least one of units or rate is non-zero, so LGCalcUnitRate skips its NaN case.
        // The base calculation then runs on an LGCalcUnitRate instance, whose overrides differ
        // from this class's.
        LGCalcUnitRate calc = new LGCalcUnitRate();
        return calc.getRequestedBudgetAmount(tableModel, row) + capImpactAmount;
    }

}
