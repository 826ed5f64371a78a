/*
 * Locks FTE cells when a Requests view loads, applying the same account test as RequestsLimitFTE.
 * processOnLoad first gathers each type-0 view column whose class column id contains "fte". It
 * then walks every child row of the root. Rows of type 1 whose Object.Subsidiary item id contains
 * neither 4111 nor 4211 get those columns marked non-editable, and so do their line item rows.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewOnLoadClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.util.ArrayList;
import java.util.List;

public class RequestsLockFTE implements AddInViewOnLoadClient
{

   @Override
   public void processOnLoad(Application app, OperatingDataModel operatingDataModel, View v,
         Version version, ClassOutline co, Year year, ViewData data)
   {
      // only process on requests
      if (!co.getClassId().equals("Requests"))
         return;

      List<int[]> cols = new ArrayList<>();

      // get all the FTE columns
      for (ViewColumn viewColumn : v.getViewDefinition().getViewColumns())
      {
         // Only view columns of type 0 are considered for locking.
         if (viewColumn.getColumnType() != 0)
            continue;

         if (!viewColumn.getClassColumn().getColumnId().toLowerCase().contains("fte"))
            continue;

         // Each entry holds the view column sequence number first and the class column's physical
         // column number second.
         int[] c = new int[]
            { viewColumn.getSeqNo(), viewColumn.getClassColumn().getPhysicalColNo() };

         cols.add(c);
      }

      // lock the FTE cells on all rows that are not salary accounts
      for (ViewDataRow row : data.getRootRow().getAllChildRows())
      {
         if (row.getRowType() != 1)
            continue;

         CellKey key = row.getCellItem().getCellKey();

         // Salary rows keep their FTE cells editable. Their line items are also left alone,
         // because the continue comes before the line item loop.
         if (isSalaryAccount(key))
            continue;
         
         addNonEditableCells(row, cols);

         // consider line items
         for (ViewDataRow lineItem : row.getLineItemRows())
         {
            // Line items are locked along with their parent row without being tested themselves.
            addNonEditableCells(lineItem, cols);
         }
      }
   }

   /**
    * Marks the cell in each gathered column of the row as non-editable.
    */
   private void addNonEditableCells(ViewDataRow row, List<int[]> cols)
   {
      // lock the columns
      for (int[] c : cols)
      {
         // The view cell is looked up or added by the column sequence number, and it gets a new
         // data cell built from the row's cell item and that same number.
         ViewDataCell vc = row.addViewCell(c[0]);
         vc.setEditable(false);
         Cell cell = new Cell(row.getCellItem(), c[0]);
         vc.setDataCell(cell);
      }
   }

   private boolean isSalaryAccount(CellKey key)
   {
      // A row with no Object.Subsidiary segment counts as non-salary, so its FTE cells are locked.
      ElementItem object = key.getSegmentItem(new Element("Object.Subsidiary"));
      if (object == null)
         return false;

      // must contain 4111 or 4211
      if (object.getElementItem().contains("4111") || object.getElementItem().contains("4211"))
         return true;
      return false;
   }
}
