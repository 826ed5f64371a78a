/*
 * Configures the shared move-to-January add-in for the General Ledger class. It skips the Forecast
 * and YTD Actuals versions and uses a base column id containing a <Year> token, not a view column.
 * It works at both balance and line-item level, and spreads over class columns 3 to 16, with
 * column 4 as January.
 */
package com.zalvorio.AddIns.Whitehorse;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class MoveToJan extends com.zalvorio.AddIns.Common.MoveToJan
{
	@Override
	public List<String> getClasses()
	{
		return Arrays.asList("General Ledger");
	}

	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline)
	{
		return Arrays.asList("Forecast", "YTD Actuals");
	}

	@Override
	public String getBaseColumnId(ClassOutline classOutline)
	{
		return "<Year> Budget Input";
	}

	@Override
	public boolean isBaseColumnViewColumn(ClassOutline classOutline)
	{
		return false;
	}

	@Override
	public boolean isBalanceLevel(ClassOutline classOutline)
	{
		return true;
	}

	@Override
	public int getJanClassColumnNo(ClassOutline classOutline)
	{
		return 4;
	}

	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline)
	{
		return Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
	}

	@Override
	public boolean isLineItemLevel(ClassOutline classOutline)
	{
		return true;
	}
}
