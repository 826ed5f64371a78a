/*
 * Configures the common MoveToJan for the "General Ledger" and "Operating Jobs" classes, excluding
 * the "Forecast" and "Actuals" versions. It uses "<Year> Requested Budget" as a view column base
 * at both balance and line-item level. Class column 13 is the Jan column, and class columns 13 to
 * 24 are the twelve spread columns.
 */
package com.zalvorio.AddIns.Perth;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class MoveToJan	extends com.zalvorio.AddIns.Common.MoveToJan
{
	@Override
	public List<String> getClasses()
	{
		return Arrays.asList(new String[] {"General Ledger", "Operating Jobs"});
	}

	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline)
	{
		return Arrays.asList(new String[] {"Forecast", "Actuals"});
	}

	@Override
	public String getBaseColumnId(ClassOutline classOutline)
	{
		return "<Year> Requested Budget";
	}

	@Override
	public boolean isBaseColumnViewColumn(ClassOutline classOutline)
	{
		return true;
	}

	@Override
	public boolean isBalanceLevel(ClassOutline classOutline)
	{
		return true;
	}
	@Override
	public boolean isLineItemLevel(ClassOutline classOutline)
	{
		return true;
	}

	@Override
	public int getJanClassColumnNo(ClassOutline classOutline)
	{
		return 13;
	}

	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline)
	{
		return Arrays.asList(new Integer[] {13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24});
	}

}
