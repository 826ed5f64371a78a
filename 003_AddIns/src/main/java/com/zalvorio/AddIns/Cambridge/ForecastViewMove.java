/*
 * MoveToJan settings limited to the "Capital Plan" class. They use "Revised Forecast" as the base
 * column and treat it as a view column. Both balance and line-item levels are included, no
 * versions are excluded, class column 37 is the January column and there are no spread columns.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForecastViewMove extends MoveToJan
{
  @Override public List<String> getClasses ()
  {
    return Arrays.asList (new String [] {"Capital Plan"});
  }

  @Override public List<String> getExcludedVersions (ClassOutline classOutline)
  {
    return new ArrayList<String> ();
  }

  @Override public String getBaseColumnId (ClassOutline classOutline)
  {
    return "Revised Forecast";
  }

  @Override public boolean isBaseColumnViewColumn (ClassOutline classOutline)
  {
    return true;
  }

  @Override public boolean isBalanceLevel (ClassOutline classOutline)
  {
    return true;
  }

  @Override public boolean isLineItemLevel (ClassOutline classOutline)
  {
    return true;
  }

  @Override public int getJanClassColumnNo (ClassOutline classOutline)
  {
    return 37;
  }

  @Override public List<Integer> getSpreadClassColumnNos (ClassOutline classOutline)
  {
    // Each call returns a new empty list, meaning no columns are spread.
    List<Integer> columns = new ArrayList<Integer> ();
    return columns;
  }
}
