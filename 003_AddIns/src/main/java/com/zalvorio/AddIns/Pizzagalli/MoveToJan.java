/*
 * Supplies fixed settings for the shared MoveToJan logic. It covers only the "General Ledger"
 * class, leaves out the Forecast and YTD versions, and uses "<Year> Annual Budget" as the base
 * column. Both levels are enabled, column 1 receives the January value, and the spread covers
 * columns 1 to 12. None of the overrides reads its classOutline argument.
 */
package com.zalvorio.AddIns.Pizzagalli;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class MoveToJan extends com.zalvorio.AddIns.Common.MoveToJan
{
	@Override
	public List<String> getClasses()
	{
		return(Arrays.asList(new String[] { "General Ledger" }));
	}

	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline)
	{
		return(Arrays.asList(new String[] { "Forecast",  "YTD" }));
	}

	@Override
	public String getBaseColumnId(ClassOutline classOutline)
	{
		return("<Year> Annual Budget");
	}

	@Override
	public boolean isBaseColumnViewColumn(ClassOutline classOutline)
	{
		return(false);
	}

	@Override
	public boolean isBalanceLevel(ClassOutline classOutline)
	{
		return(true);
	}

	@Override
	public boolean isLineItemLevel(ClassOutline classOutline)
	{
		return(true);
	}

	@Override
	public int getJanClassColumnNo(ClassOutline classOutline)
	{
		return(1);
	}

	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline)
	{
		// The twelve spread columns are listed explicitly, from 1 to 12 in order.
		return(Arrays.asList(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }));
	}

}
