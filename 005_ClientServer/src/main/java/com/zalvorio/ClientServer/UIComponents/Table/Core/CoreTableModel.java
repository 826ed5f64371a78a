/*
 * Abstract Swing table model that subclasses fill in with column metadata, row data and row
 * insert, delete and append operations, while it supplies the editing, selection, sorting and
 * spreadsheet-export rules around them. It is tied to its CoreTable through setCoreTable, and most
 * methods call back into that table, so the link must be set before selection, export or printing
 * methods run. As a listener for row and column selection events, it records the selected row and
 * column and forwards real changes to overridable hooks. It reports ten padding rows past the
 * populated ones, and isCellEditable and shouldAppend decide when typing into column 0 of such a
 * row starts a new row.
 */
package com.zalvorio.ClientServer.UIComponents.Table.Core;

import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.print.Printable;
import java.text.MessageFormat;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public abstract class CoreTableModel extends AbstractTableModel implements ListSelectionListener,
		TableColumnModelListener
{
	private CoreTable baseTable;
	/**
	 * Both start at -1, so the first real selection differs from the recorded value and fires the
	 * selection hooks.
	 */
	private int selectedRow=-1;
	private int selectedCol=-1;
	private boolean isEnabled=true;
	/**
	 * isCellEditable permits edits only while this flag is true, and it starts true.
	 */
	private boolean isLockedForUpdate=true;
	/**
	 * -1 means no column is sorted, and sortColOrder then holds SORT_NONE.
	 */
	private int sortedCol=-1;
	private int sortColOrder=0;
	private boolean enabledFireDataChanged=true;

	/**
	 * sortColumn alternates a column between SORT_ASCENDING (-1) and SORT_DECENDING (1), and
	 * SORT_NONE (0) marks an unsorted state.
	 */
	public static final int SORT_NONE=0;
	public static final int SORT_DECENDING=1;
	public static final int SORT_ASCENDING=-1;

	
/*******************************************************************************
 *		Interface between this class and the CoreTable class
 ******************************************************************************/
	protected void setCoreTable(CoreTable baseTable)
	{
		this.baseTable=baseTable;
	}

	public CoreTable getBaseTable()
	{
		return baseTable;
	}

	public void setIsLockedForUpdate(boolean state)
	{
		this.isLockedForUpdate=state;
	}

	public boolean isLockedForUpdate()
	{
		return isLockedForUpdate;
	}

	public void setEnabled(boolean state)
	{
		this.isEnabled=state;
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}

	public Class getColumnClass(int col)
	{
		return super.getColumnClass(col);
	}

	public TableCellEditor getColumnEditor(int col)
	{
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		return null;
	}
	
	public abstract int getColumnCount();

	public abstract int getPreferredColumnWidth(int col);

	/**
	 * Sums the widths of every model column, including columns that are not currently shown in the
	 * table.
	 */
	public int getTotalPreferredColumnWidth()
	{
		int w=0;
		for(int c=0;c<getColumnCount();c++) w+=getPreferredColumnWidth(c);
		return w;
	}

	public abstract String getColumnName(int col);

	public int getRowCount()
	{
		// With 5 populated rows the table shows 15, and rows 5 to 14 are empty padding.
		return getPopulatedRowCount()+10;  //there is room to add 10 rows
	}

	public abstract int getPopulatedRowCount();

	@Override
	public abstract Object getValueAt(int rowIndex, int colIndex);

	/**
	 * Column 0 acts as the row key and is editable only where a row is being created. Example with
	 * 3 populated rows and no append in progress: rows 0 to 2 are editable in columns 1 and up,
	 * and row 3 is editable in column 0. While appending, the new row is already counted, so row 2
	 * column 0 stays open instead. The inserting row also gets column 0.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		if (!isEnabled()) return false;

		if (!isLockedForUpdate) return false;

		//Allow updates on populated rows
		if (rowIndex<=getPopulatedRowCount()-1 && colIndex>0) return true;
	
		//Can append
		if (getBaseTable().isAppending())
		{
			if (rowIndex==getPopulatedRowCount()-1 && colIndex==0) return true;
		}
		else
		{
			if (rowIndex==getPopulatedRowCount() && colIndex==0) return true;
		}
		
		if (getBaseTable().isInserting())
		{
			if (getBaseTable().getInsertingRow()==rowIndex)
			{
				if (colIndex==0) return true;
			}
		}
		return false;
	}

	@Override
	public abstract void setValueAt(Object value, int rowIndex, int colIndex);

	public boolean canInsertRowAbove(int row)
	{
		//returns true for rows that are currently in the table
		if (row>=0 && row<getPopulatedRowCount()) return true;
		return false;
	}

	public boolean canInsertRowBelow(int row)
	{
		//Can insert below if a row below is available
		if (row>=0 && row < getPopulatedRowCount()-1) return true;
		return false;
	}

	/**
	 * Any populated row can be deleted, but the padding rows cannot.
	 */
	public boolean canDeleteRow(int row)
	{
		if (row>=0 && row<getPopulatedRowCount()) return true;
		return false;
	}

	public boolean shouldAppend(int row, int col)
	{
		//If the user enters data column first column of an empty row at the bottom.
		if (col==0)
		{
			//If user enters data in a row below the last populated row then returns true
			if (row==getPopulatedRowCount()) return true;
		}

		return false;
	}

	/**
	 * Column 0 is treated as the row key, and a null key leaves the row untouched. A blank key
	 * deletes the row without refreshing. The scan covers padding rows as well, and it returns at
	 * the first other row with a null key, so only rows before that one are compared and no
	 * data-changed event fires in that case.
	 */
	public void checkRow(int row)
	{
		//remove empty row or
		//remove duplicate row
		Object o=getValueAt(row,0);
		if (o==null) return;

		if (o.toString().trim().length()==0)
		{
			deleteRow(row,false);
			return;
		}

		//check for null in the value and duplication
		for(int r=0;r<=getRowCount()-1;r++)
		{
			if (r!=row)
			{
				Object key=getValueAt(r,0);
				if (key==null) return;

				// && binds tighter than ||, so two Strings match when they are equal after
				// trimming and ignoring case (" Abc" against "abc"), and any other pair of keys
				// matches through equals.
				if (key instanceof String && o instanceof String && key.toString().trim().equalsIgnoreCase(o.toString().trim()) || key.equals(o))
				{
					Msg("Duplicate row");
					deleteRow(row,false);
					return;
				}
			}
		}
		// Reached only when the scan finds neither a duplicate nor a null key.
		fireTableDataChanged();		
	}
	
	public abstract void insertRowAbove(int row);

	public abstract void insertRowBelow(int row);

	public abstract void deleteRow(int row,boolean refresh);

	public abstract void appendRow(int row);



/*******************************************************************************
 *											Row and Cell Selection
 ******************************************************************************/
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// A null event is accepted so that code can force a refresh, while intermediate drag
		// events are ignored.
		if (e!=null && e.getValueIsAdjusting()) return;

		changeRow();
	}

	public void changeRow()
	{
		int row=getBaseTable().getSelectedRow();

		// Hooks fire only when the table's row differs from the recorded one, but row indicators
		// are refreshed on every call.
		if (row!=getSelectedRow())
		{
			setSelectedRow(row);
			Object ro=getRowObject(row);
			rowSelectionChanged(ro,row);
			// Passes the table's view column index, not the model index.
			cellSelectionChanged(ro,row,getBaseTable().getSelectedColumn());
		}

		getBaseTable().refreshRowIndicators();
	}

	public abstract Object getRowObject(int row);

	public void rowSelectionChanged(Object rowObject, int rowNo)
	{
	}

	public void colSelectionChanged(int colNo)
	{
	}

	/**
	 * Overrides that do not call this lose the cut/copy/paste toolbar refresh.
	 */
	public void cellSelectionChanged(Object rowObject, int rowNo, int colNo)
	{
		if (getBaseTable()==null) return;
		getBaseTable().setCutCopyPasteToolBarState();
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	public int getSelectedColumn()
	{
		// The stored column is a view index, and this converts it to a model index, whereas
		// getSelectedCol returns the raw view index.
		return getBaseTable().convertColumnIndexToModel(getSelectedCol());
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting()) return;
		
		int col=getBaseTable().getSelectedColumn();

		if (getSelectedCol()!=col)
		{
			setSelectedCol(col);
			colSelectionChanged(col);
			// Uses the recorded row rather than re-reading the table's current selection.
			cellSelectionChanged(getRowObject(getSelectedRow()),getSelectedRow(),col);
		}
	}

/*******************************************************************************
 *											Misc
 ******************************************************************************/
	protected void Msg(String message)
	{
		
		System.out.println(message);
	}

	@Override
	public void columnAdded(TableColumnModelEvent e){}

	@Override
	public void columnMoved(TableColumnModelEvent e){}

	@Override
	public void columnRemoved(TableColumnModelEvent e){}

	@Override 
	public void columnMarginChanged(ChangeEvent e){}



/*******************************************************************************
 *											Sorting
 ******************************************************************************/

	public boolean isColumnSortable(int col)
	{
		return false;
	}

	public int isColumnSorted(int col) 
	{
		if (col==getSortedCol()) return getSortColOrder();
		else return SORT_NONE;
	}

	public void resetSort()
	{
		setSortedCol(-1);
		setSortColOrder(0);
	}

	/**
	 * Only the sort state is updated here, and rows are not reordered. Any active edit is
	 * committed first. Example: first click on column 2 gives ascending (-1), a second click gives
	 * descending (1), a third gives ascending again, and clicking another column always starts at
	 * ascending.
	 */
	public void sortColumn(int col) 
	{
		
		if (!isColumnSortable(col)) return;

		 //in case we are in edit mode
		if (getBaseTable()!=null)
		{
			if (getBaseTable().isEditing()) {getBaseTable().endEdit();}
		}

		if (getSortedCol()==col)
		{
			if (getSortColOrder()==SORT_NONE || getSortColOrder()==SORT_DECENDING)
			{
				setSortColOrder(SORT_ASCENDING);
			}
			else
			{
				setSortColOrder(SORT_DECENDING);
			}
		}
		else
		{ //ascending first
			setSortColOrder(SORT_ASCENDING);
		}
	 
		setSortedCol(col);
	}
	  
	public int getSortedCol() {
		return sortedCol;
	}

	public void setSortedCol(int sortedCol) {
		this.sortedCol = sortedCol;
	}

	public int getSortColOrder() {
		return sortColOrder;
	}

	public void setSortColOrder(int sortColOrder) {
		this.sortColOrder = sortColOrder;
	}

	/**
	 * The format "xls" in any case gives the binary HSSF workbook, and any other value gives XSSF.
	 * The header goes on sheet row rowOffset and data rows start at rowOffset+1, with every column
	 * shifted by colOffset.
	 */
	public Workbook createExcelWorkbook(String sheetName, int rowOffset, int colOffset,String format, MessageTranslator translator) throws Exception
	{
		Workbook wb;
		if (format.equalsIgnoreCase("xls"))
		{
			wb=new HSSFWorkbook();
		}
		else
		{
			wb=new XSSFWorkbook();
		}
		
		CreationHelper crh;		
		crh=wb.getCreationHelper();

		String msheetName=CommonUtilities.toExcelSheetName(sheetName,wb);

		Sheet sheet=wb.createSheet(msheetName);
		
		//set column widths - columns not in the table are hidden
		int c,r;
		for(c=0;c<getColumnCount();c++)
		{
			// Spreadsheet column widths are in 1/256 of a character, so if pixelsToChar gives 10
			// the width is 10*256*1.2 = 3072, which includes a 20% margin.
			float colWidth=CommonUtilities.pixelsToChar(getPreferredColumnWidth(c),getBaseTable())*256;
			colWidth=colWidth*(float)1.2;
			sheet.setColumnWidth((short)(c+colOffset), (short)colWidth);
			
			// Columns absent from the view are still written, but they are hidden with zero width.
			if (!isModelColumnInTable(c))
			{
				//hide the column
				sheet.setColumnHidden(c+colOffset, true);
				sheet.setColumnWidth(c+colOffset, 0);
			}
		}
		
		CellStyle hs;
		Font hf;
		hs=wb.createCellStyle();
		hs.setAlignment(CellStyle.ALIGN_CENTER);
		hs.setWrapText(true);
		hf=wb.createFont();		
		hf.setFontHeightInPoints((short)9);
		hf.setFontName("Arial");
		hf.setColor(IndexedColors.BLUE_GREY.getIndex());
		hs.setFont(hf);
		
		Row row=sheet.createRow(0+rowOffset);
		for(c=0;c<getColumnCount();c++)
		{
			// The header height is 45 pixels converted to twips, and setting it on each pass
			// leaves the same value.
			float rh=CommonUtilities.pixelsToTwips(45);
			row.setHeight((short)rh);
			Cell cell=row.createCell((short)(c+colOffset));
			cell.setCellStyle(hs);
			cell.setCellValue(crh.createRichTextString(getColumnName(c).replace('\n',' ')));
		}	
		
		
		CellStyle bs;
		Font bf;
		bs=wb.createCellStyle();
		bs.setAlignment(CellStyle.ALIGN_LEFT);
		bs.setWrapText(false);
		bf=wb.createFont();		
		bf.setFontHeightInPoints((short)9);
		bf.setFontName("Arial");
		bs.setFont(bf);
		
		// The bound is inclusive, so the row at index getPopulatedRowCount, the first padding row,
		// is exported as well.
		for(r=0;r<=getPopulatedRowCount();r++)
		{
			//Last Excel rowid = 65536. Max data is 65536 rows (rows 1 to 65536).
			//There is an additional row for header.
			if ((r+1+rowOffset)>=65536)
			{
				Msg("Data is truncated since it exceeds Excel row limits");
				return wb;
			}

			row=sheet.createRow(r+1+rowOffset);
			for(c=0;c<=getColumnCount()-1;c++)
			{
				Cell cell=row.createCell((short)(c+colOffset));
				cell.setCellStyle(bs);
				Object value=getValueAt(r,c);
			
				// Null values leave the styled cell empty, and non-Boolean values are written as
				// text through toString, so numbers become text cells.
				if (value!=null)
				{
					if (value instanceof Boolean)
					{
						Boolean vb=(Boolean)value;
						String cv=null;
						if (vb==true)
						{
							// Booleans are exported as the translator's local words for Yes and
							// No.
							cv=translator.getLocalName("Yes");
						}
						else
						{
							cv=translator.getLocalName("No");
						}
					
						cell.setCellValue(crh.createRichTextString(cv));
						
					}
					else
					{
						cell.setCellValue(crh.createRichTextString(value.toString()));
					}
				}
				
			}
		}
		
		return wb;
	}

	public void endEdit()
	{
		// Does nothing when no table is attached or no cell is being edited, and the same applies
		// to cancelEdit.
		if (getBaseTable()==null) return;

		if (!getBaseTable().isEditing()) return;
		getBaseTable().endEdit();
	}

	public void cancelEdit()
	{
		if (getBaseTable()==null) return;

		if (!getBaseTable().isEditing()) return;
		getBaseTable().cancelEdit();
	}

	public void setSelectedRow(int selectedRow) {
		this.selectedRow = selectedRow;
	}

	public int getSelectedCol() {
		return selectedCol;
	}

	public void setSelectedCol(int selectedCol) {
		this.selectedCol = selectedCol;
	}

	@Override
	public void fireTableDataChanged()
	{
		// When disabled, the event is dropped entirely. Otherwise any active edit is committed
		// before listeners rebuild the rows, except when the table is already stopping editing, so
		// that edit is not ended a second time.
		if (this.enabledFireDataChanged)
		{
			if (getBaseTable()!=null && !getBaseTable().isEditingStopping()) endEdit();
			super.fireTableDataChanged();
		}
	}

	public boolean isEnabledFireDataChanged() {
		return enabledFireDataChanged;
	}

	public void setEnabledFireDataChanged(boolean enabledFireDataChanged) {
		this.enabledFireDataChanged = enabledFireDataChanged;
	}

	public void fireTableColumnUpdated(int columnIndex)
	{
		// Sends one cell-update event per populated row rather than a single column-wide event.
		for(int r=0;r<getPopulatedRowCount();r++)
		{
			fireTableCellUpdated(r,columnIndex);
		}
	}

	/**
	 * Matches by model index across the table's current column model, and returns false when no
	 * table is attached.
	 */
	public boolean isModelColumnInTable(int modelColumnIndex)
	{
	//Returns whether the column with the model index is in the table

		if (getBaseTable()==null) return false;
		for(int i=0;i<getBaseTable().getColumnCount();i++)
		{
			TableColumn tc=getBaseTable().getColumnModel().getColumn(i);
			if(tc.getModelIndex()==modelColumnIndex) return true;
		}
		return false;
	}

	public Printable getPrintable(javax.swing.JTable.PrintMode printMode,MessageFormat headerFormat,MessageFormat footerFormat)
	{
		// Delegates to the table's own printable.
		return getBaseTable().getStandardPrintable(printMode,headerFormat,footerFormat);
	}

}
