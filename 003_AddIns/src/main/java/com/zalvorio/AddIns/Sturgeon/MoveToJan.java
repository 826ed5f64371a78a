/*
 * Configures the shared move-to-January add-in for two classes, General Ledger and Operating
 * Impact. It skips the Forecast and Actuals versions and enables both balance and line-item
 * levels.
 */
package com.zalvorio.AddIns.Sturgeon;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class MoveToJan extends com.zalvorio.AddIns.Common.MoveToJan {

    @Override
    public List<String> getClasses() {
	return Arrays.asList(new String[] { "General Ledger", "Operating Impact" });
    }

    @Override
    public List<String> getExcludedVersions(ClassOutline classOutline) {
	return Arrays.asList(new String[] { "Forecast", "Actuals" });
    }

    @Override
    public String getBaseColumnId(ClassOutline classOutline) {
	// Any class other than General Ledger, which here means Operating Impact, falls through to the
	// <Year> column, and that column is not a view column.
	if (classOutline.getClassId().equals("General Ledger"))
	    return "Requested Budget";
	return "<Year>";
    }

    @Override
    public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
	if (classOutline.getClassId().equals("General Ledger"))
	    return true;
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
	// General Ledger keeps its twelve periods in columns 1 to 12 and other classes keep theirs in
	// columns 9 to 20, so January is the first column of each range.
	if (classOutline.getClassId().equals("General Ledger"))
	    return 1;
	return 9;
    }

    @Override
    public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
	if (classOutline.getClassId().equals("General Ledger"))
	    return Arrays.asList(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
	return Arrays.asList(new Integer[] { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
    }
}
