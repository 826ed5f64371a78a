/*
 * Shows the columns of one selected class with a checkbox marking the current-period column. Rows
 * are read straight from the class's column vector, so edits and sorts change that vector in
 * place. Checking a box moves the flag from the first flagged column to the checked one, marks
 * both changed and notifies year-period listeners. Rows can't be inserted, deleted or appended.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SystemPeriodTableModel extends YearPeriodTableModel
{			
	/**
	 * Null until setSelectedClass is called, and the table shows only blank rows while it is null.
	 */
	private ClassOutline selectedClass;
	
	public SystemPeriodTableModel(Application application)
	{
		super(application);
	}

	public void setSelectedClass(ClassOutline selectedClass)
	{
		this.selectedClass  = selectedClass;
	}
	
	public Class getColumnClass(int col)
	{
		if (col>0) return Boolean.class;
		return super.getColumnClass(col);
	}
	
	/**
	 * Only column 1 gets an editor, a centred checkbox; column 0 is read-only, see isCellEditable.
	 */
	public TableCellEditor getColumnEditor(int col)
	{
		switch (col) 
		{
		case 1 : 
			JCheckBox  cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			return new DefaultCellEditor(cb);
		default:
			return null;	
		}
	}
	
	public TableCellRenderer getColumnRenderer(int col)
	{	
		if (col>0) return new CheckBoxCellRenderer(getApplication());		
		return super.getColumnRenderer(col);
	}
	
	public int getColumnCount()
	{
		return 2;
	}
	
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex) 
		{
		case 0 : return 120;
		case 1 : return 70;
		default: return -1;	
		}
	}
	

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex) 
		{
		case 0 : return getApplication().getLocalName("Column ID");
		case 1 : return getApplication().getLocalName("Current\nPeriod");
		default: return null;	
		}
	}
	
	/**
	 * Pads the table to at least 35 rows: a class with 12 columns shows 35 rows, and the 23
	 * padding rows have no row object.
	 */
	public int getRowCount()
	{
		if (getPopulatedRowCount()<35) return 35;
		return getPopulatedRowCount();
	}
	
	public int getPopulatedRowCount()
	{
		if (selectedClass==null) return 0;
		return selectedClass.getClassColumns().size();
	}

	
	
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		if (colIndex==0) return false;
		return super.isCellEditable( rowIndex,colIndex); 
	}
	
	
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ClassColumn classColumn = (ClassColumn) getRowObject(rowIndex);
		if ( classColumn == null) return null;

		switch (columnIndex) 
		{
		case 0 : return classColumn.getColumnId();
		case 1 : return classColumn.isCurrentPeriod();
		default: return null;	
		}
	}
	
	public void setValueAt(Object value, int rowIndex, int colIndex)
	{
		ClassColumn classColumn = (ClassColumn) getRowObject(rowIndex);
		if ( classColumn == null) return;

		// Unchecking returns here, so the current-period flag can be moved to another column but
		// not cleared.
		boolean state = (Boolean) value;
		
		if(!state) return;
		
		switch (colIndex) 
		{
		case 1 : 
			// Clears the first column found flagged, then stops.
			for (ClassColumn oClassColumn : selectedClass.getClassColumns())
			{
				if (oClassColumn.isCurrentPeriod())
				{
					oClassColumn.setCurrentPeriod(false);
					oClassColumn.setChanged(true);
					break;
				}	
			}
			classColumn.setCurrentPeriod(state);
			classColumn.setChanged(true);
			selectedClass.setChanged(true);
			// The table is refreshed before listeners are told, and the sub component's listener
			// turns the notice into dirty flags.
			fireTableDataChanged();
			notifyYearPeriodChanged();
			return;
		}
	}
	
	public void insertRowAbove(int row)
	{
	}
	
	public void insertRowBelow(int row)
	{
	}

	public void deleteRow(int row, boolean warning)
	{
	}
	
	public void appendRow(int row)
	{
	}
	
	public Object getRowObject(int rowIndex)
	{
		if (selectedClass  == null ) return null;
		
		// Out-of-range indices, including padding rows, give null, which getValueAt and setValueAt
		// treat as an empty row.
		if (rowIndex < selectedClass.getClassColumns().size() && rowIndex >= 0) 
		{
			ClassColumn classColumn = selectedClass.getClassColumns().elementAt(rowIndex);
			return classColumn;
		}
		return null;	
	}
	
	public boolean canInsertRowAbove(int row)
	{
		return false;
	}
	
	public boolean canInsertRowBelow(int row)
	{
		return false;
	}
	
	public boolean canDeleteRow(int row)
	{
		return false;
	}
	
	public boolean shouldAppend(int row, int col)
	{
		return false;
	}

	public boolean isColumnSortable(int col)
	{
		return true;
	}

	/**
	 * Sorts the class's own column vector, so row indices map to the new order afterwards;
	 * isColumnSorted(col) supplies the order code.
	 */
	public void sortColumn(int col)
	{
		super.sortColumn(col);		
		Collections.sort(selectedClass.getClassColumns(), new SortPeriods(col, isColumnSorted(col)));
		fireTableDataChanged();
	}

	private class SortPeriods implements Comparator
	{
		private int col; 
		private int order;
		
		public SortPeriods(int col, int order)
		{
			this.col = col;
			this.order = order;
		}
		
		/**
		 * Order 0 makes every pair equal, so the stable Collections.sort leaves the order
		 * unchanged. Order 1 swaps the operands to reverse the result.
		 */
		public int compare(Object o1, Object o2)
		{
			if (!(o1 instanceof ClassColumn) || !(o1 instanceof ClassColumn)) return 0;
			if (order == 0) return 0;
			
			ClassColumn  s1 = (ClassColumn) o1;
			ClassColumn  s2 = (ClassColumn) o2;
			
			// order 1 reverses the comparison
			if (order == 1)
			{
				s1 = (ClassColumn) o2;
				s2 = (ClassColumn) o1;
			}
			
			if (col==0)  return s1.getColumnId().compareTo(s2.getColumnId());
			// In unreversed order the flagged column sorts before unflagged ones, and two flagged
			// or two unflagged columns compare equal.
			if (col==1)  
			{
				if (s1.isCurrentPeriod() && s2.isCurrentPeriod()) return 0;
				else if (!s1.isCurrentPeriod() && s2.isCurrentPeriod()) return 1;
				else if (s1.isCurrentPeriod() && !s2.isCurrentPeriod()) return -1;
			}
			return 0;	
		}
	}

}
