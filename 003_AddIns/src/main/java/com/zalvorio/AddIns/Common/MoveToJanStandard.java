/*
 * Supplies fixed settings for a MoveToJan variant and finds the monthly spread columns of a class.
 * It excludes two named versions, reports one fixed base column and answers true to each level
 * check. getJanClassColumnNo returns the lowest physical column number found by
 * getSpreadClassColumnNos, or -1 when the class has no month column.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MoveToJanStandard extends MoveToJan{
	
	public MoveToJanStandard(){
	}

	public List<String> getClasses(){
		return null;
 	}

	public List<String> getExcludedVersions(ClassOutline classOutline){
		return Arrays.asList("Forecast","Actuals");
 	}

	public String getBaseColumnId(ClassOutline classOutline){
		return "<Year> Total Budget";
 	}

	public boolean isBaseColumnViewColumn(ClassOutline classOutline){
		return true;
 	}

	public boolean isBalanceLevel(ClassOutline classOutline){
		return true;
 	}

	public boolean isLineItemLevel(ClassOutline classOutline){
		return true;
 	}

	public int getJanClassColumnNo(ClassOutline classOutline){
		List<Integer> columnNos = getSpreadClassColumnNos(classOutline);
		if (columnNos.isEmpty()) return -1;
		return columnNos.get(0);
	}

	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline){
		List<Integer> columns = new ArrayList<Integer>();
		String months = "January:February:March:April:May:June:July:August:September:October:November:December";
		for (ClassColumn cc : classOutline.getClassColumns()) {
			String colid = cc.getColumnId();
			// The test is a substring match against the joined month names, so any column id found
			// inside that string counts, such as "May" or "March:April".
			if (months.indexOf(colid)>=0) columns.add(cc.getPhysicalColNo());
		}
		// Sorting puts the lowest physical column number at index 0, which is the value
		// getJanClassColumnNo returns.
		Collections.sort(columns);
		return columns;
	}
}
