/*
 * Validates edits in the Requests class. A non-zero amount typed into a column whose class column
 * id contains "fte" is reset to zero, unless the row's Object.Subsidiary item id contains 4111 or
 * 4211. The returned list holds the replacement cell, or is empty when the edit stands.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;

public class RequestsLimitFTE implements AddInViewCellChangedClient
{
   @Override
   public void loadParameters(Application app, ViewAbstractTableModel posTableModel)
   {
   }

   @Override
   public ArrayList<Cell> processCellChange(Application app, ViewAbstractTableModel posTableModel, int tableModelRowNo, int tableModelColNo, Cell existingCell, Cell dataCell)
   {
      ArrayList<Cell> updates = new ArrayList<>();

      // zero is always permitted
      if (dataCell.getAmount() == 0)
         return updates;

      ClassOutline co = posTableModel.getView().getClassOutline();
      // only for Requests
      if (!co.getClassId().equals("Requests"))
         return updates;

      // determine if a column with FTE
      int physicalColNo = dataCell.getPhysicalColNo();
      // The class column is found by the edited cell's physical column number; an unknown column
      // leaves the edit unchanged.
      ClassColumn cc = co.getClassColumn(physicalColNo);
      if (cc == null)
         return updates;

      // The match ignores case, so ids containing "FTE" or "Fte" also count.
      if (!cc.getColumnId().toLowerCase().contains("fte"))
         return updates;

      CellKey key = dataCell.getCellItem().getCellKey();
      ElementItem object = key.getSegmentItem(new Element("Object.Subsidiary"));
      // Rows without an Object.Subsidiary segment are left as entered.
      if (object == null)
         return updates;

      // must contain 4111 or 4211
      if (object.getElementItem().contains("4111") || object.getElementItem().contains("4211"))
         return updates;
      
      // Example: entering 1.5 against object item 5200 returns a clone of the cell at the same row
      // and column with amount 0.0.
      Cell newCell = dataCell.clone(dataCell.getCellItem());
      updates.add(newCell);

      newCell.setTableModelColNo(tableModelColNo);
      newCell.setTableModelRowNo(tableModelRowNo);
      newCell.setCellType(Cell.CELL_TYPE_NUMBER);
      newCell.setAmount(0.0);

      // The message is shown only when the table model type is 1; for other types the amount is
      // reset silently.
      if (posTableModel.getType() == 1)
         app.Msg("FTE only allowed against Salary / Wage account");
      
      return updates;
   }
}
