/*
 * Declares a view-grid add-in that loads its parameters from the table model and reacts to one
 * cell's old and new values at a column and row by returning a list of cells.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;

import java.util.ArrayList;

public interface AddInViewCellChangedClient {
	
	public void loadParameters(Application application, ViewAbstractTableModel tableModel);
	
	public ArrayList<Cell> processCellChange(Application application, ViewAbstractTableModel tableModel, int columnId, int row, Cell oldCell, Cell newCell);
}
