/*
 * Supplies fixed settings to the inherited MoveToJan logic for the General Ledger class. The base
 * column is the Unit * Rate view column, and work is done at line-item level rather than balance
 * level. No versions are excluded, no spread columns are given, and zero base amounts are
 * bypassed.
 */
package com.zalvorio.AddIns.Frontenac;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FRNUnitRateView extends MoveToJan {

	/**
	 * Empty, so this view reads and caches no parameters.
	 */
	@Override
	public void loadParameters(Application application, ViewAbstractTableModel viewModel) {
	}
	@Override
	public List<String> getClasses() {
		return Arrays.asList("General Ledger");
	}
	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline) {
		return new ArrayList<String>();
	}
	@Override
	public String getBaseColumnId(ClassOutline classOutline) {
		return "Unit * Rate";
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
		//column containing jan amount
		return 15;
	}
	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
		return new ArrayList<Integer>();
	}
	@Override
	public boolean bypassZeroBase() {
		return true;
	}
}
