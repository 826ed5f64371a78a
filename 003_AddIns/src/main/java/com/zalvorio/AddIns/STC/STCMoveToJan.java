/*
 * Configures the shared MoveToJan behaviour for the single class GL and Budget, excluding the
 * Actuals and Forecast versions. Every method gives the same answer whatever outline is passed,
 * working at balance and line-item level with fixed column numbers.
 */
package com.zalvorio.AddIns.STC;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class STCMoveToJan extends MoveToJan
{
	@Override
	public List<String> getClasses()
	{
		return Arrays.asList(new String[] { "GL and Budget" });
	}
	
	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline)
	{
		return Arrays.asList(new String[] { "Actuals", "Forecast" });
	}
	
	@Override
	public String getBaseColumnId(ClassOutline classOutline)
	{
		// The <Year> text is returned exactly as written; nothing here replaces it.
		return "<Year> Budget";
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
	public boolean isLineItemLevel(ClassOutline classOutline)
	{
		return true;
	}
	
	@Override
	public int getJanClassColumnNo(ClassOutline classOutline)
	{
		return 5;
	}
	
	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline)
	{
		// There are 13 columns, 4 through 16. The Jan column 5 is the second of them, so column 4
		// comes before it in the spread.
		return Arrays.asList(new Integer[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
	}
}
