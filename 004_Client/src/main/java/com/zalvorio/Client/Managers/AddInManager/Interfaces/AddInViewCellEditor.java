/*
 * Declares an add-in that supplies a table cell editor and renderer for a view data type. It
 * checks whether a value is valid at a given column and row, and reports the class of the values
 * it outputs.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface AddInViewCellEditor {
	
	public void loadParameters(Application application, ViewAbstractTableModel tableModel);
	
	public TableCellEditor getCellEditor(Application application, ViewAbstractTableModel tableModel, int dataType);
	
	public TableCellRenderer getCellRenderer(Application application, ViewAbstractTableModel tableModel, int dataType);
	
	public boolean isValidValue(Application application, ViewAbstractTableModel tableModel, int column, int row, Object value);
	
	public Class getOutputClass();
}
