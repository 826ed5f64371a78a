package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewCheckBoxCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewDatePickerCellEditorPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewElementItemCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewLineItemDescCellEditorPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewMaskedTextCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewNumberCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewStandardTextCellEditorPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewCheckBoxCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewDateCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewElementItemCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewLineItemDescCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewMaskedTextCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewNumberCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewStandardTextCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.RowHeaderEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowHeaderRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataBuilder;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Font;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewLineItemTableModel extends ViewAbstractTableModel {
	// properties
	private View view;
	private OperatingDataModel dataModel;
	private Version version;
	private Vector<ViewDataRow> lineItems;
	private int startHeaderRow = 0; // number of rows before data starts in the header
	private Year selectedYear;
	private Year currentYear;
	private ClassColumn currentPeriod;

	private boolean dataLoaded = true; // flag for delayed loading of data
	private ViewTableFactory viewTableFactory;
	private ViewBalanceTableModel parentTableModel;
	private ViewDataRow parentRow;
	private int parentRowIndex;

	private ViewDataBuilder viewDataBuilder;
	private ViewDataRow placeHolderRow;
	private ViewDataRow totalRow;
	private ViewDataRow balanceRow;
	private ViewDataRow differenceRow;

	public ViewLineItemTableModel(Application application, ViewTableFactory viewTableFactory, ViewBalanceTableModel parentTableModel, ViewDataRow parentRow, int parentRowIndex) {
		super(application);
		this.view = parentTableModel.getView();
		this.dataModel = parentTableModel.getDataModel();
		this.version = parentTableModel.getVersion();
		this.viewTableFactory = viewTableFactory;
		this.parentTableModel = parentTableModel;
		this.parentRow = parentRow;
		this.parentRowIndex = parentRowIndex;
		this.selectedYear = parentTableModel.getSelectedYear();
		this.currentYear = parentTableModel.getCurrentYear();
		this.currentPeriod = parentTableModel.getCurrentPeriod();
		
		lineItems = parentRow.getLineItemRows();
		
		// get the start header row
		int[] headerPositions = view.getViewDefinition().getHeaderPositions();
		// The second header position marks how many header rows come before data; it is passed on
		// when building column titles.
		startHeaderRow = headerPositions[1];

		// create view data builder
		viewDataBuilder = new ViewDataBuilder(application, view, null, null, null);

		// load the placeholder row (always at the end)
		placeHolderRow = viewDataBuilder.createLineItemRow(parentRow, false);
		// The placeholder starts empty so it shows no defaults until a value is typed into it.
		placeHolderRow.getViewCells().clear(); // clear out any default values that may have been loaded
		// run the onload add-in (with the click area of the placeholder row)
		processOnLoadAddInForNewLineItem(placeHolderRow, true);

		// create the summary rows (but do not display immediately)
		totalRow = viewDataBuilder.createLineItemTotalRow(parentRow);
		balanceRow = viewDataBuilder.createLineItemBalanceRow(parentRow);
		differenceRow = viewDataBuilder.createLineItemDifferenceRow(parentRow);
	}

	@Override
	public int getType() {
		// 1 indicates that this table is line item level
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		// Column 0 is the row header, column 1 the description, and columns from 2 on map to the
		// view columns in order.
		if (column <= 0) return null;

		if (column == 1) {
			return super.getApplication().getLocalName("Description");
		}
		if (isDataColumn(column)) {
			ViewColumn viewColumn = getViewColumn(column);
			Year xselectedYear = getSelectedYear();
			Year xcurrentYear = getCurrentYear();
			ClassColumn xcurrentPeriod = getCurrentPeriod();
			String selectedYearToken = getApplication().getLocalName("<year>");
			String currentYearToken = getApplication().getLocalName("<cyear>");
			String currentPeriodToken = getApplication().getLocalName("<cperiod>");

			return viewColumn.getColumnDescriptionForTable(this.startHeaderRow, xselectedYear, xcurrentYear, xcurrentPeriod, selectedYearToken, currentYearToken, currentPeriodToken);		
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		return 2 + getView().getViewDefinition().getViewColumns().size();
	}

	@Override
	public boolean isDataColumn(int column) {
		// Data columns run from 2 to viewColumns.size()+1. Example: 5 view columns gives data
		// columns 2..6 and a column count of 7.
		if (column < 2 || column >= getView().getViewDefinition().getViewColumns().size()+2) {
			return false;
		}
		return true;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		// the preferred column width for the specified column index
		switch (columnIndex) {
		case 0: 
			// The row header is pinned at 9 pixels by fixing both its minimum and maximum width.
			getTableColumn(0).setMaxWidth(9);
			getTableColumn(0).setMinWidth(9);
			return 9;
		case 1: 
			ViewControl viewControl = getView().getViewDefinition().getViewControl();
			int w = 250;
			if (viewControl.isOverrideStandardWidths()) {
				// With overridden widths, the description column takes the element id width plus
				// the element description width.
				w = viewControl.getElementIdColWidth() + viewControl.getElementDescColWidth();
			}
			return w;
		default: 
			if (isDataColumn(columnIndex)) {
				viewControl = getView().getViewDefinition().getViewControl();
				w = 65;
				if (viewControl.isOverrideStandardWidths()) {
					w = viewControl.getStdColWidth();
				}
				ViewColumn viewColumn = getView().getViewDefinition().getViewColumns().elementAt(columnIndex-2);
				if (viewColumn.isOverrideStandardFormatting()) {
					// A column's own formatting override takes priority over the view-wide
					// standard width.
					w = viewColumn.getColumnWidth();
				}
				return w;
			}
			return 20;
		}
	}

	/**
	 * This returns whichever ColumnEditor is in use (and is accurate for the column)
	 * If the column is not an editable column (for data), then the returned editor will be null
	 */
	@Override
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 0: 
			RowHeaderEditor rhe = new RowHeaderEditor();
			return rhe;
		case 1: 
			// description (dialog based editing)
			ViewLineItemDescCellEditorPanel panel = new ViewLineItemDescCellEditorPanel(getApplication());
			DialogCellEditor dlg = new DialogCellEditor(getApplication(), panel);
			dlg.setClickCountToStart(2);
			dlg.setIsEditable(true);
			dlg.setResizeable(true);
			return dlg;
		default: 
			if (isDataColumn(col)) {
				ViewColumn viewColumn = getView().getViewDefinition().getViewColumns().elementAt(col-2);
				if (viewColumn == null) return null;
				
				// Add-in columns fall back to the number editor when the add-in supplies no editor
				// factory or no editor.
				if (viewColumn.isAddInColumn()) {
					// the cell editor can be handled by an add in 
					AddIn addIn = viewColumn.getClassColumn().getAddin();
					AddInViewCellEditor avce = getApplication().getAddInManager().createAddInViewCellEditor(addIn);
					if (avce == null) return new ViewNumberCellEditor(getApplication());
					TableCellEditor editor = avce.getCellEditor(getApplication(), this, col);
					if (editor == null) return new ViewNumberCellEditor(getApplication());
					return editor;
					}
				else
				if (viewColumn.isNumericColumn()) { 
					return new ViewNumberCellEditor(getApplication());
				}
				else
				if (viewColumn.isBooleanColumn()) {
					return new ViewCheckBoxCellEditor(getApplication(), new JCheckBox());
				}
				else
				if (viewColumn.isDateColumn()) {
					// the date column will actually return a Date object
					// The date can be used to generate the date string required for the table
					ViewDatePickerCellEditorPanel panel2 = new ViewDatePickerCellEditorPanel(getApplication());
					DialogCellEditor dlg2 = new DialogCellEditor(getApplication(), panel2);
					return dlg2;
				}
				else
				if (viewColumn.isElementItemSelectionColumn()) {
					// the element references a list of values
					Element element = viewColumn.getClassColumn().getElement();
					ViewElementItemCellEditor cce = new ViewElementItemCellEditor(getApplication(), element);
					cce.setClickCountToStart(2);
					return cce;
				}
				else
				if (viewColumn.isMaskedTextColumn()) {
					// the masked column has a mask for the data
					return new ViewMaskedTextCellEditor(getApplication(), viewColumn.getClassColumn().getTextMask());
				}
				else
				if (viewColumn.isStandardTextColumn()) {
					// the text column is displayed without a mask
					ViewStandardTextCellEditorPanel panel3 = new ViewStandardTextCellEditorPanel(getApplication());
					DialogCellEditor dlg3 = new DialogCellEditor(getApplication(), panel3);
					dlg3.setClickCountToStart(2);
					dlg3.setIsEditable(true);
					dlg3.setResizeable(true);
					return dlg3;
				}
			}
			return null;
	    }
	}

	/**
	 * This returns whichever ColumnRenderer is in use (and is accurate for the column)
	 */
	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		switch (col) {
		case 0: 
			return new RowHeaderRenderer(super.getFixedColBaseTable().getLockedTable(), this);
		case 1: 
			return new ViewLineItemDescCellRenderer(getApplication());
		default: 
			if (isDataColumn(col)) {
				ViewColumn viewColumn = getViewColumn(col);
				if (viewColumn == null) return null;
				
				if (viewColumn.isAddInColumn()) {
					// the cell renderer can be handled by an add in 
					AddIn addIn = viewColumn.getClassColumn().getAddin();
					AddInViewCellEditor avcr = getApplication().getAddInManager().createAddInViewCellEditor(addIn);
					// The add-in's editor object also supplies the renderer, with the number
					// renderer as the same fallback.
					if (avcr == null) return new ViewNumberCellRenderer(getApplication());
					TableCellRenderer renderer = avcr.getCellRenderer(getApplication(), this, col);
					if (renderer == null) return new ViewNumberCellRenderer(getApplication());
					return renderer;
				}
				else
				if (viewColumn.isNumericColumn()) {
					return new ViewNumberCellRenderer(getApplication());
				}
				else
				if (viewColumn.isBooleanColumn()) {
					return new ViewCheckBoxCellRenderer(getApplication());
				}
				else
				if (viewColumn.isDateColumn()) {
					return new ViewDateCellRenderer(getApplication());
				}
				else
				if (viewColumn.isElementItemSelectionColumn()) {
					Element element = viewColumn.getClassColumn().getElement();
					boolean isDisplayItem = viewColumn.getClassColumn().isShowItemForElement();
					return new ViewElementItemCellRenderer(getApplication(), element, isDisplayItem);
				}
				else
				if (viewColumn.isMaskedTextColumn()) {
					return new ViewMaskedTextCellRenderer(getApplication());
				}
				else
				if (viewColumn.isStandardTextColumn()) {
					return new ViewStandardTextCellRenderer(getApplication());
				}
				else
				if (viewColumn.isTreeRelColumn()) {
					return new ViewStandardTextCellRenderer(getApplication()); // default
				}
				else
				if (viewColumn.isElementRelColumn()) {
					return new ViewStandardTextCellRenderer(getApplication()); // default
				}
			}
			return null;
	    }
	}

	@Override
	public ViewDataRow getViewDataRowAt(int rowIndex) {
		// Row layout: indices 0..n-1 are line items (n = populated count), n is the placeholder,
		// n+1 total, n+2 balance, n+3 difference. With 3 line items, index 3 is the placeholder
		// and 6 the difference row.
		if (rowIndex == getPopulatedRowCount()) {
			return placeHolderRow;
		}
		else
		if (rowIndex == getPopulatedRowCount()+1) {
			return totalRow;
		}
		else
		if (rowIndex == getPopulatedRowCount()+2) {
			return balanceRow;
		}
		else
		if (rowIndex == getPopulatedRowCount()+3) {
			return differenceRow;
		}
		else
		if (rowIndex >= 0 && rowIndex < getPopulatedRowCount()) {
			return getLineItems().get(rowIndex);
		}
		else {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		// Checks run from cheapest and view-wide to per-cell; the first failing rule makes the
		// cell read-only.
		if (colIndex < 0 || colIndex >= getColumnCount()) return false;
		
		ViewDataRow row = getViewDataRowAt(rowIndex);
		ViewColumn viewColumn = getViewColumn(colIndex);
		if (row == null) return false;
		
		// The row header column is always editable on any existing row, including summary rows, so
		// row selection keeps working.
		if (colIndex == 0) return true;

		// check if it is editable row
		if (rowIndex < 0 || rowIndex > getPopulatedRowCount()) {
			return false;
		}

		// check if view is set up to allow line item edits
		if (!view.getViewDefinition().getViewControl().isAllowLineItemEdits()) {
			return false;
		}
		
		// check if view is set up to be summarized
		if (getView().getViewDefinition().getViewControl().isSummarized()) {
			return false;
		}

		// check if parent row is locked (block entire grid from changes)
		if (parentTableModel.getRowLockType(parentRowIndex, new StringBuffer(), getType()) != 0) {
			return false;
		}

		// check if updated lines are allowed by document class
		if (!view.getClassOutline().isAllowUpdateLines()) {
			return false;
		}

		// check if updated lines are allowed by document class year
		VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
		if (vcy != null && !vcy.isAllowLinesUpdate()) {
			return false;
		}

		// the description column is editable
		if (colIndex == 1) {
			return true;
		}

		// check if column is locked for updating
		if (viewColumn == null || viewColumn.getColumnType() != 0) {
			return false;
		}
		if (!viewColumn.isUpdateableLineItem()) {
			return false;
		}
		if (viewColumn.isColumnHideForLine()) {
			return false;
		}
		if (!viewColumn.getClassColumn().isAllowUpdateLines()) {
			return false;
		}
		// check if column is locked for updating (cell edit)
		if (getVersion().isColumnLocked(getView().getClassOutline(), getSelectedYear(), viewColumn.getClassColumn())) {
			return false;
		}

		// check if the cell is locked (for updating)
		ViewDataCell cell = row.getViewCell(colIndex-2); 
		if (cell != null && !cell.isEditable()) {
			return false;
		}

		// check if the cell is locked (ie may have a cell exception for the column)
		int classColumnNo = viewColumn.getClassColumn().getPhysicalColNo();
		// Cell exception locks are checked only for row type 2.
		if (row.getRowType() == 2) {
			if (getDataModel().isCellLocked(row.getCellItem().getCellKey(), classColumnNo)) {
				return false;
			}
		}
		// check if the cell is a formula cell and is locked
		if (parentTableModel.isLockedDataFormula(row.getParentRow(), viewColumn)) {
			return false;
		}
		// check if the cell is a ViewException (command like)
		if (parentTableModel.isLockedCellException(row.getParentRow(), viewColumn)) {
			return false;
		}
	
		return true;
	}

	/**
	 * Check if the selected rows can be deleted.
	 * @return boolean - true if the selected rows can be deleted
	 */
	public boolean canDeleteRows() {
		// check if rows are selected
		int minSelRow = super.getFixedColBaseTable().getSelectionModel().getMinSelectionIndex();
		int maxSelRow = super.getFixedColBaseTable().getSelectionModel().getMaxSelectionIndex();
		if (minSelRow < 0 || maxSelRow < 0) return false;
		// Every selected index must be a real line item; a selection that reaches the placeholder
		// or summary rows cannot be deleted.
		if (minSelRow >= getPopulatedRowCount() || maxSelRow >= getPopulatedRowCount()) return false;
		if (maxSelRow < minSelRow) return false;
		
		// check if any of the rows are the placeholder/total/balance rows
		for (int rowIndex=minSelRow; rowIndex<=maxSelRow; rowIndex++) {
			ViewDataRow row = getViewDataRowAt(rowIndex);
			if (row == null) return false;
			if (rowIndex >= getPopulatedRowCount()) return false;
			if (rowIndex < 0) return false;
		}
		
		// check if view is set up to allow line item deletes
		if (!view.getViewDefinition().getViewControl().isAllowLineItemEdits()) {
			return false;
		}
		
		// check if view is set up to be summarized
		if (getView().getViewDefinition().getViewControl().isSummarized()) {
			return false;
		}
		
		// check if parent row is locked (block entire grid from changes)
		int parentIndex = parentTableModel.getRowIndexOf(parentRow);
		if (parentTableModel.getRowLockType(parentIndex, new StringBuffer(), getType()) != 0) {
			return false;
		}

		// check if updated lines are allowed by document class
		if (!view.getClassOutline().isAllowUpdateLines()) {
			return false;
		}

		// check if updated lines are allowed by document class year
		VersionClassYear vcy = getVersion().getVersionClassYear(getView().getClassOutline(), getSelectedYear());
		if (vcy != null && !vcy.isAllowLinesUpdate()) {
			return false;
		}

		// check if any of the rows are locked
		for (int rowIndex=minSelRow; rowIndex<=maxSelRow; rowIndex++) {
			ViewDataRow row = getViewDataRowAt(rowIndex);
			if (row == null) return false;
			if (rowIndex >= getPopulatedRowCount()) break;
			if (rowIndex < 0) break;
			
			// check if any of the columns are locked
			if (!getView().getViewDefinition().getViewControl().isAllowRowDeleteForLockedColumns()) {
				if (row.isLockedData(getView())) {
					return false;
				}
			}
		}
				
		return true;
	}

	/**
	 * Check if the selected row can be moved up
	 * @return boolean - true if the selected row can be moved up
	 */
	public boolean canMoveRowUp() {
		if (getPopulatedRowCount() <= 1) return false;
		if (super.getFixedColBaseTable().getSelectedRowCount() != 1) return false;

		// check if rows can be deleted
		boolean allowdeletelockedcolumns = getView().getViewDefinition().getViewControl().isAllowRowDeleteForLockedColumns();
		getView().getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(true); // skip the locked column check while testing
		if (!canDeleteRows()) {
			getView().getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(allowdeletelockedcolumns);
			return false;
		}
		getView().getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(allowdeletelockedcolumns);
		
		// Row 0 cannot move up, and a negative value means no selection.
		if (super.getFixedColBaseTable().getSelectedRow() <= 0) return false;
		
		return true;
	}

	/**
	 * Check if the selected row can be moved down
	 * @return boolean - true if the selected row can be moved down
	 */
	public boolean canMoveRowDown() {
		if (getPopulatedRowCount() <= 1) return false;
		if (super.getFixedColBaseTable().getSelectedRowCount() != 1) return false;

		// check if rows can be deleted
		boolean allowdeletelockedcolumns = getView().getViewDefinition().getViewControl().isAllowRowDeleteForLockedColumns();
		getView().getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(true); // skip the locked column check while testing
		if (!canDeleteRows()) {
			getView().getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(allowdeletelockedcolumns);
			return false;
		}
		getView().getViewDefinition().getViewControl().setAllowRowDeleteForLockedColumns(allowdeletelockedcolumns);
		
		// The last line item is n-1; moving it down would swap it with the placeholder.
		if (super.getFixedColBaseTable().getSelectedRow() >= getPopulatedRowCount()-1) return false;

		return true;
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// any changes here are linked to the data model and the table is refreshed from the data model

		ViewDataRow row = getViewDataRowAt(rowIndex);
		if (row == null) return;
		// Only line items and the placeholder (index n) accept values; summary rows are ignored.
		if (rowIndex > getPopulatedRowCount()) return;
		
		// capture the clone of key
		Version clonedVersion = getClonedVersion();
		ClassOutline clonedClassOutline = getClonedClassOutline();
		CellKey clonedCellKey = row.getCellItem().getCellKey().clone(clonedVersion, clonedClassOutline);
		
		// the anchor undo group id is only set and reset here if not already anchored
		boolean isUndoGroupAnchored = dataModel.isAnchorUndoGroupId();

		// check if placeholder row - if so, then first create this line as a new item (from the placeholder)
		if (rowIndex == getPopulatedRowCount()) {
			// set the row to be this new line (also replace the placeholder row)
			row = viewDataBuilder.createLineItemRow(parentRow, true);
			
			// run the onload add-in (with the click area of the new line)
			processOnLoadAddInForNewLineItem(row, false);
			
			// A fresh placeholder is built with its defaults cleared, and the onload add-ins run
			// against it as in the constructor, so the blank row always looks the same.
			placeHolderRow = viewDataBuilder.createLineItemRow(parentRow, false);
			placeHolderRow.getViewCells().clear(); // clear out any default values that may have been loaded
			// run the onload add-in (with the click area of the placeholder row)
			processOnLoadAddInForNewLineItem(placeHolderRow, true);

			// Row n+1 is the new placeholder position; row n is redrawn as the new line item.
			fireTableRowsInserted(rowIndex+1, rowIndex+1);
			fireTableRowsUpdated(rowIndex, rowIndex);
			
			// create cell item
			CellItem clonedCellItem = row.getCellItem().clone(clonedCellKey);
			// The data model gets a clone tied to the cloned version and outline, so the logged
			// change does not share the live key objects.
			getDataModel().createLineItemRow(getView(), getVersion(), clonedCellItem, super.getApplication().getLocalName("View - Create Line Item"), getView().getViewId());

			// add default values for any element column
			for (ClassColumn cc : getView().getClassOutline().getClassColumns()) {
				// Only column type 2 is given a default element item here.
				if (cc.getColType() != 2) continue;
				// get default value
				String def = cc.getElement().getDefaultElementItem().getElementItem();
				if (def == null || def.trim().length() == 0) continue;
				int tmColumnNo = viewToTableModelColumn(classToViewColumn(cc.getPhysicalColNo()));
				// This recursive call applies the default to the new row at rowIndex. The rowIndex
				// != populated count test stops it from re-entering the placeholder branch.
				if (tmColumnNo >= 0 && rowIndex != getPopulatedRowCount()) {
					setValueAt(new ElementItem(Element.placeHolderElement, def), rowIndex, tmColumnNo);
				}
			}
			
			// capture current state of cell and process cell changed add-ins
			CellItem before = row.getCellItem().clone(clonedCellKey);
			processCellChangedAddIns(rowIndex, columnIndex, new Cell(before, -1), new Cell(clonedCellItem, -1));
		}
		
		// check for special columns
		switch (columnIndex) {
		case 0:
			// row header
			getFixedColBaseTable().setSelectedRow(rowIndex, 1);
			return;
		case 1:
			// description
			
			// capture current state of cell for delta
			CellItem cellItemPrior = row.getCellItem().clone(clonedCellKey);

			CellItem cellItem = row.getCellItem();
			if (cellItem != null) {
				if (value instanceof String) {
					cellItem.setDescription(value.toString());
				}
				if (value == null) {
					cellItem.setDescription("");
				}
			}
			
			// capture current state of cell and log delta to datamodel
			CellItem cellItemCurrent = row.getCellItem().clone(clonedCellKey);
			getDataModel().changeLineItemRow(getView(), getVersion(), cellItemPrior, cellItemCurrent, super.getApplication().getLocalName("View - Change Line Item"), getView().getViewId(), row, row.getCellItem());
			
			// capture current state of cell and process cell changed add-ins
			processCellChangedAddIns(rowIndex, columnIndex, new Cell(cellItemPrior, -1), new Cell(cellItemCurrent, -1));
			return;
		}

		// get the column definition
		ViewColumn viewColumn = getViewColumn(columnIndex);
		if (viewColumn == null) return;
		if (!isDataColumn(columnIndex)) {
			return;
		}
		if (viewColumn.getColumnType() != 0) {
			return;
		}
		ClassColumn classColumn = viewColumn.getClassColumn();

		// check if cell exists
		ViewDataCell cell = row.getViewCell(columnIndex-2); 
		int physicalClassCol = classColumn.getPhysicalColNo();
		if (cell == null) {
			cell = new ViewDataCell(row, viewColumn.getSeqNo());
			cell.getDataCell(physicalClassCol);
			row.addViewCell(cell, false);
		}
		
		// the cell exists in columns, so update it (either date, numeric or element item)
		CellItem clonedItem = row.getCellItem().clone(clonedCellKey);
		Cell priorCell = cell.getDataCell().clone(clonedItem);
		// A null value clears text and date for non-numeric columns. For numeric columns it
		// becomes 0, so the change still flows through the numeric path and the carry-forward
		// adjustment below.
		if (value == null) {
			// if not a numeric column, do a delete of the cell
			if (!getViewColumn(columnIndex).isNumericColumn()) {
				cell.getDataCell().setText(null);
				cell.getDataCell().setDate(null);
				cell.setRelatedCellsToRecalc();
				fireTableDataChangedRetainSelection();
			}
			else {
				// for numeric columns, then a null value is a zero amount
				value = new Double(0); // unset
			}
		}
		if (value instanceof Double) {
			// the value is a double and therefore, the cell is a numeric cell
			double oldVal = cell.getValue();
			double newVal = ((Double)value).doubleValue();
			double diff = newVal - oldVal;
			boolean updated = cell.setValue(newVal, physicalClassCol);
			// A numeric value the cell does not accept stops here, before logging and before the
			// anchor is set, so nothing is recorded.
			if (!updated) return ;
			cell.setRelatedCellsToRecalc();

			// set the anchor undo group id now
			if (!isUndoGroupAnchored) {
				getDataModel().setAnchorUndoGroupId(true);
			}

			// if a "carry forward to balance row" column, then adjust the line item total
			if (viewColumn.isCfwdTotalsFromLineToBalance()) {
				// The parent balance table is read at columnIndex+2 here, while deleteRows uses
				// view index +4, which is the same offset measured from the view column.
				double parentVal = parentTableModel.getNumberAt(parentRowIndex, columnIndex+2); 
				String liDescription = super.getApplication().getLocalName("Change to line item cell");
				if (row.getCellItem() != null && row.getCellItem().getDescription().trim().length() > 0) {
					liDescription = row.getCellItem().getDescription();
				}
				if (row.getCellItem() != null) {
					// this change requires a special "parent row index" and "parent col index" so that the datamodel can correctly log the change to the parent balance row
					getDataModel().setTxnBalanceChangeFromLineItem(true, row.getCellItem().getItemNo());
				}
				// The parent balance moves by the difference only. Example: parent 500, cell 100
				// changed to 130 gives diff 30 and parent 530.
				parentTableModel.setValueAt(new Double(parentVal+diff), parentRowIndex, columnIndex+2, super.getApplication().getLocalName("View - Change Line Item"), liDescription);
				getDataModel().setTxnBalanceChangeFromLineItem(false, -1);
				// need to update the balance row in the parent table
				parentTableModel.fireTableRowsUpdated(parentRowIndex, parentRowIndex);
				// need to update the balance row in this table
				balanceRow = viewDataBuilder.createLineItemBalanceRow(parentRow);
			}
			// need to refresh the summary rows
			updateSummaryRows();
			fireTableDataChangedRetainSelection();
		}
		if (value instanceof Boolean) {
			// the value is a boolean and therefore, the cell is a boolean cell
			boolean b = ((Boolean)value).booleanValue();
			cell.getDataCell().setText((b ? "Y" : "N"));
			cell.setValue((b ? 1 : 0), physicalClassCol);
			cell.setRelatedCellsToRecalc();
			updateSummaryRows();
			fireTableDataChangedRetainSelection();
		}
		if (value instanceof Date) {
			// the value is a date and therefore, the cell is a date cell
			Date d = (Date)value;
			cell.getDataCell().setDate(d);
			cell.setValue(d.getTime(), physicalClassCol);
			cell.setRelatedCellsToRecalc();
			updateSummaryRows();
			fireTableDataChangedRetainSelection();
		}
		// An element item sets only the text, even when the item's value is null. Summary rows are
		// not refreshed for element or string values.
		if (value instanceof ElementItem) {
			// the value is a element item and therefore, the cell is a element cell
			// allow the cell to be set for text even if null value
			ElementItem item = (ElementItem)value;
			cell.getDataCell().setText(item.getElementItem());
		}
		if (value instanceof String) {
			cell.getDataCell().setText(value.toString());
		}

		// capture current state of cell and log delta to datamodel
		Cell currentCell = cell.getDataCell().clone(clonedItem);
		getDataModel().changeLineItemCell(getView(), getVersion(), priorCell, currentCell, super.getApplication().getLocalName("View - Change Line Item Cell"), getView().getViewId(), row, cell.getDataCell());

		// capture current state of cell and process cell changed add-ins
		processCellChangedAddIns(rowIndex, columnIndex, priorCell, currentCell);
		
		if (!isUndoGroupAnchored) {
			getDataModel().setAnchorUndoGroupId(false); // finished anchoring
		}
	}

	/**
	 * Onload add-ins run over a throwaway ViewData whose root holds the line item's parent, so
	 * their click area covers only that branch. Adding rows to the pseudo tree re-parents them,
	 * which is why the original parent (or grandparent) is restored afterwards.
	 */
	private void processOnLoadAddInForNewLineItem(ViewDataRow lineItem, boolean unattachedToParent) {
		ViewData viewData = new ViewData();
		ViewDataRow pseudoRoot = viewData.getRootRow();
		if (unattachedToParent) {
			// the click area is just allocated for the parent row
			ViewDataRow oldParent = lineItem.getParentRow();
			ViewDataRow pseudoBalance = oldParent.copy();
			pseudoRoot.addChildRow(pseudoBalance);
			pseudoBalance.addLineItemRow(lineItem);
			getDataModel().processOnLoadAddIns(getView(), getVersion(), getView().getClassOutline(), getSelectedYear(), viewData);
			lineItem.setParentRow(oldParent);
		}
		else {
			// the click area is allocated for both parent and child row (ie grand parent)
			ViewDataRow oldParentParent = lineItem.getParentRow().getParentRow();
			pseudoRoot.addChildRow(lineItem.getParentRow());
			getDataModel().processOnLoadAddIns(getView(), getVersion(), getView().getClassOutline(), getSelectedYear(), viewData);
			lineItem.getParentRow().setParentRow(oldParentParent);
		}
	}

	/**
	 * The balance and difference rows are shown only while at least one difference cell is
	 * non-zero; an empty difference row counts as hidden.
	 */
	private boolean isSummaryRowsShowing() {
		for (ViewDataCell cell : differenceRow.getViewCells().values()) {
			if (cell.getValue() != 0) return true;
		}
		return false;
	}

	/**
	 * Only the total and difference rows are flagged for recalc; the balance row is rebuilt by
	 * callers where the parent balance may have changed.
	 */
	private void updateSummaryRows() {
		// any cell changes will automatically update the corresponding total/balance/difference cells
		// however, the totals will be marked as "recalc" and for the total and difference rows to be updated, they must be recalculated on a refresh (or after adding the cell amount)
		for (ViewDataCell cell : totalRow.getViewCells().values()) {
			cell.setRecalc(true);
		}
		for (ViewDataCell cell : differenceRow.getViewCells().values()) {
			cell.setRecalc(true);
		}
	}
	
	public void deleteRows() {
		if (!canDeleteRows()) {
			return;
		}
		int ret = JOptionPane.showConfirmDialog(super.getApplication().getFrame(), super.getApplication().getLocalName("Are you sure you want to delete selected line items(s)?"), super.getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION) {
			getFixedColBaseTable().requestFocusInWindow();
			return;
		}
		
		// repaint app and set cursor
		super.getApplication().repaintAppPanelNow();
		super.getApplication().setCursorWait();

		// remove the rows from the data model
		int r1 = super.getFixedColBaseTable().getSelectionModel().getMinSelectionIndex();
		int r2 = super.getFixedColBaseTable().getSelectionModel().getMaxSelectionIndex();
		Vector<ViewDataRow> deletes = new Vector<ViewDataRow>();
		Vector<CellItem> deleteItems = new Vector<CellItem>();
		// Amounts are keyed by view column index (table column minus 2) and summed over all
		// deleted rows. Example: two rows with 40 and 60 in view column 3 give 3 -> 100.
		TreeMap<Integer, Double> amounts = new TreeMap<Integer, Double>(); // view column sequence and amount
		
		// add up the amounts of the deleted rows so that carry forward columns can adjust the balance row
		int firstLineItemNo = -1; // the line item number used for the balance change (default to unselected)
		for (int r=r1; r<=r2; r++) {
			ViewDataRow row = getViewDataRowAt(r);
			deletes.addElement(row);
			if (row.getCellItem() != null) {
				deleteItems.addElement(row.getCellItem());
				firstLineItemNo = row.getCellItem().getItemNo();
			}
		}
		
		// capture all the amounts for the selected rows
		for (ViewDataRow row : deletes) {
			for (ViewDataCell viewDataCell : row.getViewCells().values()) {
				Cell cell = viewDataCell.getDataCell();
				if (cell == null) continue;
				int col = viewDataCell.getViewColumn();
				if (amounts.containsKey(col)) {
					double acc = amounts.get(col).doubleValue() + cell.getAmount();
					amounts.put(col, new Double(acc));
				}
				else {
					amounts.put(col, new Double(cell.getAmount()));
				}
			}
		}
		
		// reverse out the amounts that are carry forward
		for (Integer colKey : amounts.keySet()) {
			int colIndex = colKey.intValue();
			ViewColumn viewColumn = getViewColumn(colIndex+2);
			// Only editable numeric carry-forward columns are reversed out of the parent balance.
			if (viewColumn.getColumnType() != 0 || !viewColumn.isNumericColumn() || !viewColumn.isCfwdTotalsFromLineToBalance()) {
				continue;
			}
			
			// process the reverse out
			double delVal = (amounts.get(colIndex).doubleValue());
			double parentVal = parentTableModel.getNumberAt(parentRowIndex, colIndex+4); 
			getDataModel().setTxnBalanceChangeFromLineItem(true, firstLineItemNo);
			// The parent balance drops by the deleted total. Example: parent 500 less 100 gives
			// 400.
			parentTableModel.setValueAt(new Double(parentVal-delVal), parentRowIndex, colIndex+4);
			getDataModel().setTxnBalanceChangeFromLineItem(false, -1);
		}
		parentTableModel.fireTableRowsUpdated(parentRowIndex, parentRowIndex);
		// The parent balance is adjusted before the rows are removed, and this table's balance row
		// is rebuilt from the updated parent.
		balanceRow = viewDataBuilder.createLineItemBalanceRow(parentRow);
		


		// remove the rows from the view table
		parentRow.getLineItemRows().removeAll(deletes);
		parentRow.sortLineItemRows();

		for (CellItem cellItem : deleteItems) {
			// update the header (to keep parent up to date)
			parentRow.getCellItem().getCellKey().getLineItems().remove(cellItem);
			
			// capture the clone of key
			CellKey clonedCellKey = cellItem.getCellKey().clone(getClonedVersion(), getClonedClassOutline());
			
			// capture current state of cell and log delta to datamodel
			CellItem currentItem = cellItem.clone(clonedCellKey);
			getDataModel().deleteLineItemRow(getView(), getVersion(), currentItem, super.getApplication().getLocalName("View - Delete Line Item"), getView().getViewId());
		}
		
		// update summary rows
		updateSummaryRows();
		fireTableDataChanged();

		super.getApplication().setCursorDefault();
	}

	/**
	 * s is -1 for up or +1 for down. The two rows swap display orders, the list is re-sorted, and
	 * both changes are logged as one anchored undo group.
	 */
	private void moveRow(int s) {
		int r = super.getFixedColBaseTable().getSelectedRow();
		
		ViewDataRow moveRow = getViewDataRowAt(r);
		if (moveRow == null) return;
		ViewDataRow swapRow = getViewDataRowAt(r+s);
		if (swapRow == null) return;
		
		// swap the display orders
		int moveDisplayOrder = moveRow.getCellItem().getDisplayOrder();
		int swapDisplayOrder = swapRow.getCellItem().getDisplayOrder();
		// capture the clone of key
		CellKey clonedCellKey = moveRow.getCellItem().getCellKey().clone(getClonedVersion(), getClonedClassOutline());
		CellItem priorMoveItem = moveRow.getCellItem().clone(clonedCellKey);
		// Both snapshots use the moving row's cloned key; only the display order is expected to
		// differ.
		CellItem priorSwapItem = swapRow.getCellItem().clone(clonedCellKey);

		moveRow.getCellItem().setDisplayOrder(swapDisplayOrder);
		moveRow.setSeqNo(swapDisplayOrder);

		swapRow.getCellItem().setDisplayOrder(moveDisplayOrder);
		swapRow.setSeqNo(moveDisplayOrder);
			
		// sort the rows
		parentRow.sortLineItemRows();
		
		// repaint new list
		fireTableDataChanged();

		// capture current rows and log delta to datamodel
		CellItem currentMoveItem = moveRow.getCellItem().clone(clonedCellKey);
		CellItem currentSwapItem = swapRow.getCellItem().clone(clonedCellKey);
		getDataModel().setAnchorUndoGroupId(true);
		getDataModel().changeLineItemRow(getView(), getVersion(), priorMoveItem, currentMoveItem, super.getApplication().getLocalName("View - Change Line Item (reorder)"), getView().getViewId(), moveRow, moveRow.getCellItem());
		getDataModel().changeLineItemRow(getView(), getVersion(), priorSwapItem, currentSwapItem, super.getApplication().getLocalName("View - Change Line Item (reorder)"), getView().getViewId(), swapRow, swapRow.getCellItem());
		getDataModel().setAnchorUndoGroupId(false); // finished anchoring
		
		// select the row under the new location and request focus
		super.getFixedColBaseTable().getLockedTable().getColumnModel().getSelectionModel().setSelectionInterval(1, 1); // the description column
		super.getFixedColBaseTable().getSelectionModel().setSelectionInterval(r+s, r+s);
		
		super.getFixedColBaseTable().getLockedTable().requestFocusInWindow();
	}

	public void moveRowUp() {
		moveRow(-1);
	}

	public void moveRowDown() {
		moveRow(1);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ViewDataRow row = getViewDataRowAt(rowIndex);
		if (row == null) return null;
		
		ViewDataCellFormatter formatter = new ViewDataCellFormatter(getApplication(), row);
		ViewControl viewControl = getView().getViewDefinition().getViewControl();
		boolean isEditable = isCellEditable(rowIndex, columnIndex);

		switch (columnIndex) {
		// The row header only checks for null versus non-null; true just means the row exists.
		case 0: return true; // !!! this object is not used, but just null or non null for the row header object
		case 1: 
			formatter = ViewFormatFactory.formatLineItemDescriptionCell(getApplication(), viewControl, getParentRow(), isEditable);
			// Summary rows (past the placeholder) get a bold description, set with alignment 4.
			if (rowIndex > getPopulatedRowCount()) {
				Font font = CommonUtilities.getBoldFont(formatter.getFontAndColor().getFont());
				formatter.setFont(font);
				formatter.setAlignment(4);
			}
			formatter.setViewDataRow(row);
			return formatter;
		default:
			if (isDataColumn(columnIndex)) {
				ViewColumn viewColumn = getView().getViewDefinition().getViewColumns().elementAt(columnIndex-2);
				// call view component as all black box data formatting and retrieval is done at the data model
				ViewDataCell cell = row.getViewCell(columnIndex-2);
				formatter = ViewFormatFactory.formatDataCell(getApplication(), getView(), viewControl, viewColumn, getParentRow(), row, cell, isEditable);
				formatter.setViewDataRow(row); // just for binding the foreground color in the renderer
				// Summary rows are bold with an over and under rule, and boolean cells are hidden
				// on them.
				if (rowIndex > getPopulatedRowCount()) {
					Font font = CommonUtilities.getBoldFont(formatter.getFontAndColor().getFont());
					formatter.setFont(font);
					formatter.setOverscore(true);
					formatter.setUnderscore(true);
					if (getViewColumn(columnIndex).isBooleanColumn()) {
						formatter.setDoNotDisplay(true);
					}
					}
				return formatter;
			}
			return null;
		}
	}
	
	@Override
	public int getRowCount() {
		// include the populated data rows plus the placeholder, "totals", "balance" and "difference" rows
		// the last two rows are hidden while the difference row is empty
		int r = getPopulatedRowCount()+4-(isSummaryRowsShowing() ? 0 : 2);
		return r;
	}

	@Override
	public int getPopulatedRowCount() {
		return lineItems.size();
	}

	@Override
	public boolean isColumnSortable(int col) {
		return false;
	}

	/**
	 * Return the real row object for the specified row index
	 * This allows controls to only deal with the row index and let the model return the object
	 * @param rowIndex int - the row index
	 * @return Object - the real object reference
	 */
	@Override
	public Object getRowObject(int rowIndex) {
		return getViewDataRowAt(rowIndex);
	}
	
	@Override
	public ViewColumn getViewColumn(int colIndex) {
		int viewColIndex = colIndex-2; // the data columns start from index 2
		if (viewColIndex < 0) return null;
		if (viewColIndex >= getView().getViewDefinition().getViewColumns().size()) return null;
		return getView().getViewDefinition().getViewColumns().elementAt(viewColIndex);
	}

	@Override
	public boolean isColumnHidden(int colIndex) {
		ViewColumn viewColumn = getViewColumn(colIndex);
		if (viewColumn == null) return false;
		return viewColumn.isColumnHideForLine();
	}

	/**
	 * @return the selectedYear
	 */
	@Override
	public Year getSelectedYear() {
		return selectedYear;
	}

	/**
	 * @param selectedYear the selectedYear to set
	 */
	public void setSelectedYear(Year selectedYear) {
		this.selectedYear = selectedYear;
	}

	/**
	 * @return the currentYear
	 */
	public Year getCurrentYear() {
		return currentYear;
	}

	/**
	 * @param currentYear the currentYear to set
	 */
	public void setCurrentYear(Year currentYear) {
		this.currentYear = currentYear;
	}

	/**
	 * @return the currentPeriod
	 */
	public ClassColumn getCurrentPeriod() {
		return currentPeriod;
	}

	/**
	 * @param currentPeriod the currentPeriod to set
	 */
	public void setCurrentPeriod(ClassColumn currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	/**
	 * @return the view
	 */
	@Override
	public View getView() {
		return view;
	}

	/**
	 * @return the dataModel
	 */
	@Override
	public OperatingDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * @return the dataLoaded
	 */
	@Override
	public boolean isDataLoaded() {
		return dataLoaded;
	}

	/**
	 * @param dataLoaded the dataLoaded to set
	 */
	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	/**
	 * @return the version
	 */
	@Override
	public Version getVersion() {
		return version;
	}

	/**
	 * @return the parentTableModel
	 */
	public ViewBalanceTableModel getParentTableModel() {
		return parentTableModel;
	}

	/**
	 * @param parentTableModel the parentTableModel to set
	 */
	public void setParentTableModel(ViewBalanceTableModel parentTableModel) {
		this.parentTableModel = parentTableModel;
	}

	/**
	 * @return the parentRow
	 */
	public ViewDataRow getParentRow() {
		return parentRow;
	}

	/**
	 * @param parentRow the parentRow to set
	 */
	public void setParentRow(ViewDataRow parentRow) {
		this.parentRow = parentRow;
	}

	public Vector<ViewDataRow> getLineItems() {
		return lineItems;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	/**
	 * @return the clonedVersion
	 */
	@Override
	public Version getClonedVersion() {
		return this.parentTableModel.getClonedVersion();
	}

	/**
	 * @return the clonedClassOutline
	 */
	@Override
	public ClassOutline getClonedClassOutline() {
		return this.parentTableModel.getClonedClassOutline();
	}
	
	/**
	 * Get the view table factory that was passed to this model.
	 * @return the view table factory
	 */
	public ViewTableFactory getViewTableFactory() {
		return viewTableFactory;
	}

	/**
	 * After an undo event, the data is changed in the data model but must be refreshed in the table model
	 */
	@Override
	public void refreshAfterUndo() {
		// following an undo event, the balance row will probably have changed
		balanceRow = viewDataBuilder.createLineItemBalanceRow(parentRow);
		
		// update summary rows
		updateSummaryRows();
		fireTableDataChangedRetainSelection();
	}

	/**
	 * Rows-updated keeps the table selection, unlike a full data-changed event. Passing
	 * getRowCount() as the last index goes one past the final row.
	 */
	public void fireTableDataChangedRetainSelection() {
		// if no rows, then cancel out
		if (getRowCount() <= 0) return;
		
		// only update the rows so that the table keeps its selection
		super.fireTableRowsUpdated(0, getRowCount());
	}

}
