/*
 * Configures the inherited MoveToJan behaviour for the Operating Plan class through fixed answers
 * that ignore the class outline passed in. It reports line-item level rather than balance level,
 * January column 4, and spread columns 4 to 8 and 10. It also reports no excluded versions, Result
 * as the base column taken as a view column, and zero-base bypass switched on.
 */
package com.zalvorio.AddIns.Oxford;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BalanceLineItem extends MoveToJan {

	public boolean isBalanceLevel(ClassOutline classOutline) {
		return false;
	}
	
	public boolean isLineItemLevel(ClassOutline classOutline) {
		return true;
	}
	
	public int getJanClassColumnNo(ClassOutline classOutline) {
		return 4;
	}

	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
		return Arrays.asList(4,5,6,7,8,10);
	}

	public List<String> getClasses() {
		return Arrays.asList("Operating Plan");
	}

	public List<String> getExcludedVersions(ClassOutline classOutline) {
		return new ArrayList<String>();
	}
	
	public String getBaseColumnId(ClassOutline classOutline) {
		return "Result";
	}

	public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
		return true;
	}
	
	public boolean bypassZeroBase() {
		return true;
	}   	
}
