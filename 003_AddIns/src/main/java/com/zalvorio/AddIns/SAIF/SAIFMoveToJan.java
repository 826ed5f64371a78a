/*
 * Configures the shared MoveToJan behaviour for two classes, Budget and Request. Both exclude the
 * Actuals and Forecast versions and work at balance and line-item level. The base column, whether
 * it is a view column, the Jan column number and the spread columns differ by class. Each
 * per-class method tests for the Budget id and treats any other id as Request.
 */
package com.zalvorio.AddIns.SAIF;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class SAIFMoveToJan extends MoveToJan
{
	@Override
	public List<String> getClasses()
	{
		return Arrays.asList(new String[] { "Budget", "Request" });
	}
	
	@Override
	public List<String> getExcludedVersions(ClassOutline classOutline)
	{
		return Arrays.asList(new String[] { "Actuals", "Forecast" });
	}
	
	@Override
	public String getBaseColumnId(ClassOutline classOutline)
	{
		if (classOutline.getClassId().equals("Budget"))
		{
			return "Total Budget";
		}
		return "Requested Amount";
	}
	
	@Override
	public boolean isBaseColumnViewColumn(ClassOutline classOutline)
	{
		if (classOutline.getClassId().equals("Budget"))
		{
			return true;
		}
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
		if (classOutline.getClassId().equals("Budget"))
		{
			return 0;
		}
		return 9;
	}
	
	@Override
	public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline)
	{
		if (classOutline.getClassId().equals("Budget"))
		{
			// Budget spreads over 13 columns, 0 through 12, beginning at its Jan column 0. Request
			// uses 12 columns, 9 through 20, beginning at its Jan column 9.
			return Arrays.asList(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
		}
		return Arrays.asList(new Integer[] { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
	}
}
