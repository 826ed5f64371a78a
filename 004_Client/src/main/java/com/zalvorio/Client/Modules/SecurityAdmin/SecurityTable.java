/*
 * Security-level table that copies one editable cell's LocalId value to the inherited clipboard cb
 * and pastes it across the selected block. A pasted value lands only in cells whose column context
 * lists it among the allowed levels. Non-editable cells fall back to the base table's copy.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;

public class SecurityTable extends BaseTable
{
	private SecurityUtilities securityUtilities;
	/**
	 * When true, a table column maps to context index col+1 instead of col-2.
	 */
	private boolean isElementItemSecurity;

	public SecurityTable(Application application, SecurityTableModel securityTableModel, boolean isElementItemSecurity)
	{
		super(securityTableModel);
		this.isElementItemSecurity=isElementItemSecurity;
		securityUtilities = new SecurityUtilities(application);
	}

	public boolean canCopy()
	{
		return super.canCopy();
	}

	public boolean canPaste()
	{
		// Returns false when the table is disabled, when the clipboard lacks the context flavor
		// (any exception), when no column is selected, or when any selected column rejects the
		// value.
		if (!isEnabled()) return false;
		
		Object cbData;
		try
		{
			cbData = cb.getContents(null).getTransferData(SecurityContextTransferable.contextDataFlavor);
		}
		catch (Exception e)
		{
			return false;
		}

		int colMin = getColumnModel().getSelectionModel().getMinSelectionIndex();
		int colMax = getColumnModel().getSelectionModel().getMaxSelectionIndex();

		if (colMin < 0) return false;
		
		String objectType = ((SecurityTableModel)getBaseTableModel()).getObjectType(); 

		for (int col = colMin; col <= colMax; col++)
		{
			// Whether a column can be edited is judged from row 0 alone.
			if( isCellEditable(0,col)==false)
				return false;

			// Maps the table column to its context index, skipping the name and source columns; element item contexts are shifted by three.
			int colIndex=(isElementItemSecurity()==true)?col-2+3:col-2;
			// Example: in element-item mode, pasting into columns 4 to 5 checks the level lists of
			// contexts 5 and 6.
			if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType,colIndex).contains(cbData)==false) {
				return false;
			}
		}

		return true;
	}

	public void copy()
	{
		int row = getBaseTableModel().getSelectedRow();
		int col = getBaseTableModel().getSelectedColumn(); 
		// Copy needs a selected row and column.
		if (row < 0 || col < 0) return;

		if (isCellEditable(row,col)==true) {
			Object value = getBaseTableModel().getValueAt(row, col);
			// An editable cell that holds no LocalId copies nothing.
			if ((value instanceof LocalId)==false) return;
			SecurityContextTransferable context = new SecurityContextTransferable((LocalId)value);
			cb.setContents(context, null);
		} else {
			super.copy();
		}
	}

	public void paste()
	{
		if (!isEnabled()) return;
		Object cbData;
		try
		{
			cbData = cb.getContents(null).getTransferData(SecurityContextTransferable.contextDataFlavor);
		}
		catch (Exception e)
		{
			return;
		}

		// Paste covers the block from the lowest to the highest selected row and column.
		int rowMin = getSelectionModel().getMinSelectionIndex();
		int rowMax = getSelectionModel().getMaxSelectionIndex();
		int colMin = getColumnModel().getSelectionModel().getMinSelectionIndex();
		int colMax = getColumnModel().getSelectionModel().getMaxSelectionIndex();
		
		if (rowMin < 0 || colMin < 0) return;

		String objectType = ((SecurityTableModel)getBaseTableModel()).getObjectType(); 
		for (int col = colMin; col <= colMax; col++)
		{
			// Maps the table column to its context index, skipping the name and source columns; element item contexts are shifted by three.
			int colIndex=(isElementItemSecurity()==true)?col-2+3:col-2;
			for (int row = rowMin; row <= rowMax; row++)
			{
				// Editability is tested at rowMin for every row, and cells that fail either test
				// are skipped without notice.
				if( isCellEditable(rowMin,col)==true && securityUtilities.getSecurityLevelsForObjectTypeContext(objectType,colIndex).contains(cbData)==true)
					setValueAt(cbData, row, col);
			}
		}

		// One update event covers the whole row range after all the writes.
		getBaseTableModel().fireTableRowsUpdated(rowMin, rowMax);
	}
	
	public boolean isElementItemSecurity()
	{
		return isElementItemSecurity;
	}
}
