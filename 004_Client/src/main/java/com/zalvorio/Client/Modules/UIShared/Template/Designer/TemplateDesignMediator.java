/*
 * Keeps a TemplateDefinition in step with what the user does to the design table: column width and
 * row height changes on the JTable are copied into the definition's columns and rows, and each
 * real change marks the table model dirty. It also records which part of the table (cells, row
 * header or column header) is currently selected, as one of three constants. Callers attach a
 * width listener per column and the row listener per table; the row listener is a single shared
 * instance, so the same object can later be removed.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Modules.Module;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TemplateDesignMediator 
{
	public static final int CELL_SELECTION = 0;
	public static final int ROW_HEADER_SELECTION = 1;
	public static final int COLUMN_HEADER_SELECTION = 2;
	
	private TemplateDesignTableModel designTableModel;
	private Module module;
	/**
	 * Starts as 0, which is CELL_SELECTION until set otherwise.
	 */
	private int tableSelectionType;
	/**
	 * One instance for all tables, which lets removeRowHeightListener detach exactly what
	 * addRowHeightListener attached.
	 */
	private RowHeightChangeListener rowHeightListener = new RowHeightChangeListener();

	public TemplateDesignMediator(TemplateDesignTableModel designTableModel, Module module)
	{
		this.designTableModel = designTableModel;
		this.module = module;
	}


	public void addColumnWidthListener(TableColumn tableColumn)
	{
		tableColumn.addPropertyChangeListener(new ColumnWidthChangeListener(tableColumn));
	}


	public void addRowHeightListener(JTable table)
	{
		table.addPropertyChangeListener(rowHeightListener);
	}


	public void removeRowHeightListener(JTable table)
	{
		table.removePropertyChangeListener(rowHeightListener);
	}


	public void setColumnWidth(int columnIndex, int width)
	{
		// Indexes outside the template's columns are ignored; for example the fixed column, model
		// index 0, arrives here as -1 and changes nothing.
		if(columnIndex < 0 || columnIndex >= getTemplateDefinition().getColumns().size())
			return;

		TemplateColumn templateColumn = getTemplateDefinition().getColumns().get(columnIndex);      
		templateColumn.setColumnWidth(width);
	}


	public void setRowHeights()
	{
		// Only populated rows are copied; heights come from the fixed-column base table, and rows
		// with no TemplateRow are skipped.
		for (int r=0; r<getDesignTableModel().getPopulatedRowCount(); r++)
		{ 
			TemplateRow templateRow = getTemplateDefinition().getRow(r);

			if (templateRow != null)
				templateRow.setRowHeight(getDesignTableModel().getFixedColBaseTable().getRowHeight(r));
		}
	}
	
	
	public TemplateDesignTableModel getDesignTableModel()
	{
		return designTableModel;
	}


	public TemplateDefinition getTemplateDefinition()
	{
		return getDesignTableModel().getTemplateDefinition();
	}




	private class ColumnWidthChangeListener implements PropertyChangeListener 
	{
		private TableColumn column;

		
		public ColumnWidthChangeListener(TableColumn column) 
		{
			this.column = column;
		}

        
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (!evt.getPropertyName().equals("width"))
                return;
            
            // Events where the width did not actually change are dropped, so the model is not
            // marked dirty without a real change.
            if (evt.getOldValue().equals(evt.getNewValue()))
                return;
            
            // model index 0 is the fixed column, template columns start at 1
            setColumnWidth(column.getModelIndex() - 1, column.getWidth());
            setDirty();
        }
	}



	private class RowHeightChangeListener implements PropertyChangeListener 
	{
	    public RowHeightChangeListener() 
		{}
        
        public void propertyChange(PropertyChangeEvent evt) 
        {   
        	if (!evt.getPropertyName().equals("rowHeightVar"))
                return;
            
            if (evt.getOldValue().equals(evt.getNewValue()))
                return;
            
            // Every populated row height is recopied on any change, not only the row that changed.
            setRowHeights();
			setDirty();
        }
	}


	public Module getModule()
	{
		return module;
	}


	public int getTableSelectionType()
	{
		return tableSelectionType;
	}


	public void setTableSelectionType(int tableSelectionType)
	{
		this.tableSelectionType = tableSelectionType;
	}
	
	
	public boolean isColumnHeaderSelected()
	{
		return tableSelectionType == COLUMN_HEADER_SELECTION;
	}


	public boolean isRowHeaderSelected()
	{
		return tableSelectionType == ROW_HEADER_SELECTION;
	}

	
	public void setDirty()
	{
		getDesignTableModel().setDirty();
	}
}
