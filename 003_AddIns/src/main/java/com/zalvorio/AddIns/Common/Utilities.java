/*
 * Static helpers that put a numeric amount into a view table cell. The first queues a changed
 * clone of the cell for the caller. The second either queues a clone for a data row or, for a
 * negative row, writes the value into the view data cell itself, marks dependent cells for
 * recalculation, refreshes the table and records the change with the data model.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.util.List;

public class Utilities {

	/**
	 * Returns the existing cell when the amount is unchanged, otherwise a number-typed clone at
	 * the same position that is also appended to updates.
	 */
	public static Cell updateCell(
		ViewAbstractTableModel tableModel, 
		int row, 
		int classColumnNo, 
		double amount, 
		List<Cell> updates){
		// Converts the class column to a view column and then to a table model column.
		int tableModelColumnNo = tableModel.viewToTableModelColumn(tableModel.classToViewColumn(classColumnNo));
		Cell cell  = tableModel.getCellAt(row, tableModelColumnNo);
	
		if(cell.getAmount() == amount) return cell;
		
		Cell newCell = cell.clone(cell.getCellItem());
		newCell.setAmount(amount);
		newCell.setTableModelColNo(tableModelColumnNo);
		newCell.setTableModelRowNo(row);
		newCell.setCellType(Cell.CELL_TYPE_NUMBER);
		updates.add(newCell);
		return newCell;
	}
	
	public static void updateCell(Application application,
			ViewAbstractTableModel tableModel, 
			ViewBalanceTableModel balanceTableModel,
			View view, 
			int row,
			int tableColumnNo,
			int viewColumnNo,
			int classColumnNo,
			ViewColumn viewColumn,
			ViewDataRow viewDataRow,
			double amount,
			List<Cell> updates){
		// For a data row it uses the row's existing data cell in this view column, or else a new
		// cell on the key's balance item. A clone is queued without checking whether the amount
		// changed.
		if (row >=0){
			CellKey k = viewDataRow.getCellItem().getCellKey();
			Cell cell = new Cell(k.getCellItemBalance(), classColumnNo);
			ViewDataCell viewDataCell = viewDataRow.getViewCell(viewColumnNo);
			if (viewDataCell != null && viewDataCell.getDataCell() != null) cell = viewDataCell.getDataCell();
			Cell newCell = cell.clone(cell.getCellItem());
			newCell.setAmount(amount);
			newCell.setTableModelColNo(tableColumnNo);
			newCell.setCellType(Cell.CELL_TYPE_NUMBER);
			newCell.setTableModelRowNo(row);
			updates.add(newCell);
			
		}
		else  {
			
			ViewDataCell vdc = viewDataRow.getViewCell(viewColumnNo);
			if(vdc == null){
				// Rollup references are added only when the column both rolls up amounts and is
				// numeric.
				boolean addRollupReferences = viewColumn.isRollupColumnAmts() && viewColumn.isNumericColumn();
				vdc = new ViewDataCell(viewDataRow, viewColumnNo);
				vdc.getDataCell(classColumnNo);
				viewDataRow.addViewCell(vdc, addRollupReferences);
			}
			//The prior cell gets its own clones of the cell key and cell item
        	CellKey clonedCellKey = vdc.getDataCell().getCellItem().getCellKey().clone(tableModel.getClonedVersion(), tableModel.getClonedClassOutline());
        	CellItem clonedCellItem = vdc.getDataCell().getCellItem().clone(clonedCellKey);
             Cell priorCell = vdc.getDataCell().clone(clonedCellItem);
             // setValue reports whether the value changed; recalculation, table refresh and change
             // recording happen only in that case.
             boolean updated = vdc.setValue(amount, classColumnNo);

            if (updated){
                vdc.setRelatedCellsToRecalc();
                balanceTableModel.fireTableDataChanged(-1, tableColumnNo, viewDataRow);
                // The current cell is cloned onto the same detached key and item as priorCell, so
                // both snapshots are independent of the live cell.
                Cell currentCell = vdc.getDataCell().clone(clonedCellItem);
                tableModel.getDataModel().changeBalanceCell(view, tableModel.getVersion(), priorCell, currentCell, application.getLocalName("View - Change Balance Cell"), view.getViewId(), viewDataRow,vdc.getDataCell());
               
			}
		}
	}
}
