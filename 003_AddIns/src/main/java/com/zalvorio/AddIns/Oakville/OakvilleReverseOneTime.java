/*
 * Mirrors Budget cell edits into offsetting columns. When a cell in a row changes, the current
 * amounts of class columns 12, 39 and 54 in that row are negated and written to class columns 34,
 * 48 and 62. processCellChange returns these new cells as a list for the caller to apply. The list
 * stays empty for classes other than Budget and for versions whose id contains "YTD Act",
 * "Forecast" or "Commit".
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

// reverses the amounts of class columns 12 / 39 / 54 into class columns 34 / 48 / 62
public class OakvilleReverseOneTime implements AddInViewCellChangedClient
{
   @Override
   public void loadParameters(Application app, ViewAbstractTableModel posTableModel)
   {
   }

   @Override
   public ArrayList<Cell> processCellChange(Application app, ViewAbstractTableModel posTableModel, int tableModelRowNo, int tableModelColNo, Cell existingCell, Cell dataCell)
   {
      // Every early exit returns this list as it stands, so an empty list means no extra cells
      // change.
      ArrayList<Cell> updates = new ArrayList<Cell>();

      String cs = posTableModel.getView().getClassOutline().getClassId();
      if (!cs.equalsIgnoreCase("Budget"))
         return updates;

      String versionId = posTableModel.getVersion().getVersionId();
      if (versionId.contains("YTD Act"))
         return updates;

      // neither permitted on forecast and commitments
      if (versionId.contains("Forecast"))
         return updates;
         
      if (versionId.contains("Commit"))
         return updates;

      int [] fromViewColNos = new int [] {12,39,54};
      for (int classColumnNo : fromViewColNos)
      {
         // A negative result means the source class column is not in this view, and that column is
         // passed over.
         int fromViewColumnNo = posTableModel.classToViewColumn(classColumnNo);
         if (fromViewColumnNo >= 0)
         {
            int fromTableModelColNo = posTableModel.viewToTableModelColumn(fromViewColumnNo);
            // A source column with no table-model column ends processing and returns only the
            // cells collected for earlier source columns.
            if (fromTableModelColNo == -1)
               return updates;

            // The amount is negated, so a source amount of 250 produces -250 in its target column.
            double colAmt = -posTableModel.getNumberAt(tableModelRowNo, fromTableModelColNo);

            // The three checks run in sequence. This works because none of the targets 34, 48 or
            // 62 matches a later source value: for example, 12 becomes 34 and then fails the next
            // two tests.
            if (classColumnNo == 12)
               classColumnNo = 34;

            if (classColumnNo == 39)
               classColumnNo = 48;

            if (classColumnNo == 54)
               classColumnNo = 62;

            // A target column that is missing from the view is skipped.
            int toViewColumnNo = posTableModel.classToViewColumn(classColumnNo);
            if (toViewColumnNo < 0)
               continue;

            int toTableModelColNo = posTableModel.viewToTableModelColumn(toViewColumnNo);

            // The existing target cell is cloned, and the copy carries the new amount, row, column
            // and number cell type.
            Cell cell = posTableModel.getCellAt(tableModelRowNo, toTableModelColNo);
            Cell newCell = cell.clone(cell.getCellItem());
            newCell.setAmount(colAmt);
            newCell.setTableModelColNo(toTableModelColNo);
            newCell.setTableModelRowNo(tableModelRowNo);
            newCell.setCellType(Cell.CELL_TYPE_NUMBER);
            updates.add(newCell);

         }
      }

      return updates;
   }
}
