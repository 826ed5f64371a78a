/*
 * Configures the shared MoveToJan routine with fixed answers. They give the classes it handles,
 * the versions it skips, the base column, balance level rather than line-item level, and the
 * source and spread column numbers. Each override ignores the ClassOutline it is passed and
 * returns the same value every time.
 */
package com.zalvorio.AddIns.HaltonHills;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class MoveToJan extends com.zalvorio.AddIns.Common.MoveToJan {

	@Override
	public List<String> getClasses() {
		return Arrays.asList("General Ledger","Operating Projects");
	}

	@Override
	public List<String> getExcludedVersions(ClassOutline co) {
		return Arrays.asList("Forecast","YTD Actuals");
	}

	@Override
	public String getBaseColumnId(ClassOutline co) {
		return "Total Budget";
	}

	@Override
	public boolean isBaseColumnViewColumn(ClassOutline co) {
		return true;
	}

	@Override
	public boolean isBalanceLevel(ClassOutline co) {
		return true;
	}

	@Override
	public boolean isLineItemLevel(ClassOutline co) {
		return false;
	}

	@Override
	public int getJanClassColumnNo(ClassOutline co) {
		return 11;
	}

	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline co) {
		// The eleven consecutive column numbers 12 through 22 come directly after the column
		// returned by getJanClassColumnNo.
		return Arrays.asList(12,13,14,15,16,17,18,19,20,21,22);
	}

}
