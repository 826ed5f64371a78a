/*
 * Supplies Guelph settings to the common MoveToJan base. These are the Operating class, the
 * excluded versions Forecast and YTD Actuals, and the base column "<Year> Total Budget". Both
 * balance and line-item levels apply, January sits at class column 40 and the spread runs over
 * class columns 39 to 51. Every method ignores the class outline passed in and returns constants.
 */
package com.zalvorio.AddIns.Guelph;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

/**
 * Adjust January according to view spreading amounts if jan not on layout
 *
 */
public class MoveToJan extends com.zalvorio.AddIns.Common.MoveToJan
{
	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#getClasses()
	 */
	@Override
	public List<String> getClasses()
	{
		// Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
		return Arrays.asList(new String[] {"Operating"});
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#getExcludedVersions(ClassOutline)
	 */
	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline)
	{
		return Arrays.asList(new String[] {"Forecast", "YTD Actuals"});
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#getBaseColumnId(ClassOutline)
	 */
	@Override
	public String getBaseColumnId(ClassOutline classOutline)
	{
		return "<Year> Total Budget";
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#isBaseColumnViewColumn(ClassOutline)
	 */
	@Override
	public boolean isBaseColumnViewColumn(ClassOutline classOutline)
	{
		return true;
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#isBalanceLevel(ClassOutline)
	 */
	@Override
	public boolean isBalanceLevel(ClassOutline classOutline)
	{
		return true;
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#isLineItemLevel(ClassOutline)
	 */
	@Override
	public boolean isLineItemLevel(ClassOutline classOutline)
	{
		return true;
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#getJanClassColumnNo(ClassOutline)
	 */
	@Override
	public int getJanClassColumnNo(ClassOutline classOutline)
	{
		return 40;
	}

	/**
	 * @see com.zalvorio.AddIns.Common.MoveToJan#getSpreadClassColumnNos(ClassOutline)
	 */
	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline)
	{
		// Thirteen columns, 39 through 51 inclusive, including 40, the January column itself.
		return Arrays.asList(39,
							 40,
							 41,
							 42,
							 43,
							 44,
							 45,
							 46,
							 47,
							 48,
							 49,
							 50,
							 51
			);
	}
}
