/*
 * Decides which cut, copy, paste, model, transaction and undo actions are enabled for a view
 * table, and carries them out on the current selection. Selection changes, table editing start and
 * stop, mouse clicks and the Delete key each lead to a toolbar refresh through the manager, or to
 * an action. Each action re-checks its own can method, ends any edit, and reads the model
 * selection bounds for the operation and the view selection bounds for reselection. It then
 * delegates to ViewClipboard or ViewModel, selects the same block again and refreshes the toolbar.
 * The last click position and source, stored by mouseClicked, are shared by the popup and by model
 * actions that take a position.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.History.HistoryManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors.ViewAbstractCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.FixedCol.TableEditingListener;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ViewAbstractActionToolbarResponder  extends KeyAdapter implements ViewActionToolbarResponder, ListSelectionListener,
		MouseListener, TableEditingListener {

	private Application application;
	private FixedColBaseTable table;
	private ViewAbstractTableModel tableModel;
	private ViewActionToolbarManager manager;
	private OperatingDataModel dataModel;
	private ViewClipboard viewClipboard;
	private ViewModel viewModel;
	/**
	 * Last click position relative to clickSource, stored by mouseClicked; it stays -1 until the
	 * first click.
	 */
	private int x = -1;
	private int y = -1;
	private JComponent clickSource;
	/**
	 * Last seen view selection bounds as top row, left column, bottom row, right column. The
	 * constructor fills it with -1 so that the first real selection always counts as a change.
	 */
	private int[] currentSelection = new int[4];

	/**
	 * The table, application and data model are all taken from the table model. The clipboard and
	 * view-model helpers are built once here and reused by most actions.
	 */
	public ViewAbstractActionToolbarResponder(ViewAbstractTableModel tableModel, ViewActionToolbarManager manager) {
		this.table = tableModel.getFixedColBaseTable();
		this.tableModel = tableModel;
		this.manager = manager;
		this.application = tableModel.getApplication();
		this.dataModel = tableModel.getDataModel();
		this.viewClipboard = new ViewClipboard(application, tableModel, dataModel);
		this.viewModel = new ViewModel(application, tableModel, dataModel);
		Arrays.fill(currentSelection, -1);
	}

	public Application getApplication() {
		return application;
	}

	public OperatingDataModel getDataModel() {
		return dataModel;
	}

	public ViewAbstractTableModel getTableModel() {
		return tableModel;
	}

	public ViewActionToolbarManager getManager() {
		return manager;
	}

	public FixedColBaseTable getTable() {
		return table;
	}

	public ViewClipboard getViewClipboard() {
		return viewClipboard;
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	@Override
	public boolean isEditing() {
		// The fixed-column table is two tables, and an edit in either half counts as editing.
		return getTable().getScrollTable().isEditing() || getTable().getLockedTable().isEditing();
	}

	/**
	 * Compares the table's current bounds with the stored ones and stores the new bounds as a side
	 * effect. A second call with an unchanged selection therefore returns false.
	 */
	protected boolean isCellChanged() {
		int[] newSelection = getTable().getSelectionBounds();
		if (Arrays.equals(newSelection, this.currentSelection)) {
			return false;
		}
		this.currentSelection = newSelection;
		return true;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Several selection events can arrive for one move, for example one for rows and one for
		// columns. Only the first one that actually changes the bounds refreshes the toolbar.
		if (!isCellChanged()) {
			return;
		}
		getManager().setToolBarState();
	}

	@Override
	public void editingStarted() {
		resetToolbar();
		TableCellEditor ce = getTable().getCellEditor();
		if (ce == null) {
			return;
		}
		// Only ViewAbstractCellEditor instances get this responder attached. After that, the cut,
		// copy and paste buttons are refreshed so they reflect the editor's own canCut, canCopy
		// and canPaste answers.
		if (!(ce instanceof ViewAbstractCellEditor)) {
			return;
		}
		((ViewAbstractCellEditor) ce).setToolbarResponder(this);
		resetCutCopyPasteToolbar();
	}

	@Override
	public void editingStopped() {
		resetToolbar();
	}

	@Override
	public void resetCutCopyPasteToolbar() {
		getManager().setCutCopyPasteToolBarState();
	}

	@Override
	public void resetToolbar() {
		getManager().setToolBarState();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks default to the locked table. A click on the scroll table switches the source, and
		// its x is reduced by the locked table's width before being stored.
		x = e.getX();
		y = e.getY();
		clickSource = getTable().getLockedTable();
		if (e.getSource().equals(getTable().getScrollTable())) {
			clickSource = getTable().getScrollTable();
			x = x - getTable().getLockedTable().getWidth();
		}
		// A single click with any button other than the left one opens the popup. If the clicked
		// cell lies outside the current bounds, that cell alone is selected first. For example,
		// with rows 2-5 and columns 3-4 selected, a right-click on row 7 selects only that cell,
		// while a right-click on row 4, column 3 keeps the block.
		if (e.getClickCount() == 1) {
			if (e.getButton() != MouseEvent.BUTTON1) {
				int sr = getTable().rowAtPoint(e.getPoint());
				int sc = getTable().columnAtPoint(e.getPoint());
				int[] b = getTable().getSelectionBounds();
				if (sr < b[0] || sr > b[2] || sc < b[1] || sc > b[3]) {
					getTable().setSelectedCell(sr, sc);
				}
				showPopupMenu();
			}
		}
	}

	public void showPopupMenu() {
		getManager().getPopupMenu().show(clickSource, x, y);
	}

	@Override
	public boolean canCut() {
		// Cutting needs everything copying needs. Outside editing, every selected cell must also
		// be editable, not just some of them.
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (!canCopy()) {
			return false;
		}
		if (isEditing()) {
			TableCellEditor ce = getTable().getCellEditor();
			if (ce == null) {
				return false;
			}
			if (ce instanceof ViewAbstractCellEditor) {
				return ((ViewAbstractCellEditor) ce).canCut();
			}
			return false;
		} else {
			if (!isAllSelectedCellsEditable()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void cut() {
		if (!canCut()) {
			return;
		}
		// Any edit is ended before the bounds are read. Model bounds drive the clipboard
		// operation, and view bounds are reapplied afterwards so that the same block stays
		// selected.
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewClipboard().cut(d[0], d[1], d[2], d[3]);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canCopy() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (isEditing()) {
			TableCellEditor ce = getTable().getCellEditor();
			if (ce == null) {
				return false;
			}
			if (ce instanceof ViewAbstractCellEditor) {
				return ((ViewAbstractCellEditor) ce).canCopy();
			}
			return false;
		} else {
			// The leading columns are checked against the model's left column: in a type 0 view
			// the left column must be at least 3, and otherwise at least 1.
			if (!getTable().isValidSelection()) {
				return false;
			}
			int[] d = getTable().getModelSelectionBounds();
			// Leading columns cannot be copied
			if (d[1] < (getTableModel().getType() == 0 ? 3 : 1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void copy() {
		if (!canCopy()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		getViewClipboard().copy(d[0], d[1], d[2], d[3]);
		resetCutCopyPasteToolbar();
	}

	@Override
	public boolean canPaste() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (isEditing()) {
			TableCellEditor ce = getTable().getCellEditor();
			if (ce == null) {
				return false;
			}
			if (ce instanceof ViewAbstractCellEditor) {
				return ((ViewAbstractCellEditor) ce).canPaste();
			}
			return false;
		} else {
			if (!getTable().isValidSelection()) {
				return false;
			}
			int[] d = getTable().getModelSelectionBounds();
			// Leading columns cannot be pasted into
			if (d[1] <= (getTableModel().getType() == 0 ? 3 : 0)) {
				return false;
			}
			if (!ViewClipboard.isClipboardDataAvailable()) {
				return false;
			}
			// Disallow pasting if none of the selected cells is editable.
			if (!isAnySelectedCellsEditable()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void paste() {
		if (!canPaste()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewClipboard().paste(d[0], d[1], d[2], d[3]);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelZero() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (!getTable().isValidSelection()) {
			return false;
		}
		// Zeroing uses the same leading-column limit as paste, and it is allowed when at least one
		// selected cell is editable.
		int[] d = getTable().getModelSelectionBounds();
		if (d[1] <= (getTableModel().getType() == 0 ? 3 : 0)) {
			return false;
		}
		if (!isAnySelectedCellsEditable()) {
			return false;
		}
		return true;
	}

	@Override
	public void modelZero() {
		if (!canModelZero()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		new ViewModel(application, getTableModel(), dataModel).zero(d[0], d[1], d[2], d[3]);
		resetToolbar();
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
	}

	@Override
	public boolean canModelReplicate() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		// Only block select.
		if (!getTable().isBlockSelected()) {
			return false;
		}
		int[] d = getTable().getModelSelectionBounds();
		if (d[1] <= (getTableModel().getType() == 0 ? 3 : 0)) {
			return false;
		}
		if (!isAnySelectedCellsEditable()) {
			return false;
		}

		// The top-left cell of the model selection must exist and hold a value for replicate to be
		// offered.
		Cell cell = getTableModel().getCellAt(d[0], d[1]);
		if (cell == null) {
			return false;
		}
		if (cell.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void modelReplicate() {
		if (!canModelReplicate()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().replicate(d[0], d[1], d[2], d[3]);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelIncrease() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (!getTable().isValidSelection()) {
			return false;
		}
		// Increase needs every selected column to be numeric and every selected cell to be
		// editable.
		if (!isAllCellsNumeric()) {
			return false;
		}
		if (!isAllSelectedCellsEditable()) {
			return false;
		}
		return true;
	}

	@Override
	public void modelIncrease() {
		if (!canModelIncrease()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().increase(d[0], d[1], d[2], d[3], clickSource, x, y);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelCompound() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		// Only block select.
		if (!getTable().isBlockSelected()) {
			return false;
		}
		if (!isAllCellsNumeric()) {
			return false;
		}
		if (!isAllSelectedCellsEditable()) {
			return false;
		}
		// It's not one column
		int[] d = getTable().getModelSelectionBounds();
		if (d[1] == d[3]) {
			return false;
		}
		return true;
	}

	@Override
	public void modelCompound() {
		if (!canModelCompound()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().compound(d[0], d[1], d[2], d[3], clickSource, x, y);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelSpreadCells() {
		return canModelCompound();
	}

	@Override
	public void modelSpreadCells() {
		if (!canModelSpreadCells()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().spreadCells(d[0], d[1], d[2], d[3]);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelSpreadRows() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (!getTable().isValidSelection()) {
			return false;
		}
		// Need at least one balances or line row
		int[] d = getTable().getModelSelectionBounds();
		if (!isAnyRowsBalancesOrLines(d[0], d[2])) {
			return false;
		}
		// Widen the range before checking for an editable cell
		d[1] = 0;
		d[3] = tableModel.getColumnCount() - 1;
		if (!isAnyCellsEditable(d)) {
			return false;
		}
		return true;
	}

	@Override
	public void modelSpreadRows() {
		if (!canModelSpreadRows()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().spreadRows(d[0], d[2]);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelSpreadComparative() {
		// Comparative spreading is never offered in type 1 views; otherwise it follows the
		// spread-rows rules.
		if (tableModel.getType() == 1) {
			return false;
		}
		return canModelSpreadRows();
	}

	@Override
	public void modelSpreadComparative() {
		if (!canModelSpreadComparative()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().spreadComparative(d[0], d[2], clickSource, x, y);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean canModelPushPull() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (!getTable().isValidSelection()) {
			return false;
		}
		// Unlike increase, push/pull needs only one editable cell among the numeric columns.
		if (!isAllCellsNumeric()) {
			return false;
		}
		if (!isAnySelectedCellsEditable()) {
			return false;
		}
		return true;
	}

	@Override
	public void modelPushPull() {
		if (!canModelPushPull()) {
			return;
		}
		getTableModel().endEdit();
		int[] d = getTable().getModelSelectionBounds();
		int[] d1 = getTable().getSelectionBounds();
		getViewModel().pushPull(d[0], d[1], d[2], d[3], clickSource, x, y);
		getTable().setBlockSelected(d1[0], d1[1], d1[2], d1[3]);
		resetToolbar();
	}

	@Override
	public boolean isTransactions() {
		if (!getTableModel().isDataLoaded()) {
			return false;
		}
		if (!getTable().isValidSelection()) {
			return false;
		}
		// Transactions are shown only when the selection is not a block, and the checks use the
		// top-left model cell.
		if (getTable().isBlockSelected()) {
			return false;
		}
		int[] d = getTable().getModelSelectionBounds();
		if (d[1] <= (getTableModel().getType() == 0 ? 3 : 0)) {
			return false;
		}
		// Need at least one balances or line row.
		if (!isAnyRowsBalancesOrLines(d[0], d[2])) {
			return false;
		}
		Cell cell = getTableModel().getCellAt(d[0], d[1]);
		if (cell == null) {
			return false;
		}
		// Column 1 of a type 1 view always has transactions
		if ((getTableModel().getType() == 1) && (d[1] == 1)) {
			return true;
		}
		// For other cells
		if (!isAllClassColumns()) {
			return false;
		}
		return true;
	}

	@Override
	public void transactions() {
		if (!isTransactions()) {
			return;
		}
		int[] d = getTable().getModelSelectionBounds();
		int row = d[0];
		int col = d[1];
		// All inputs for the history dialog are gathered here: the column renderer, the cell value
		// as its formatter, whether the cell is editable, a title built from the row element's
		// masked item and description, and the column title and ViewColumn. A value that is not a
		// ViewDataCellFormatter stops the action.
		Cell cell = getTableModel().getCellAt(row, col);
		if (cell == null) {
			return;
		}

		TableCellRenderer renderer = getTableModel().getColumnRenderer(col);
		Object o = getTableModel().getValueAt(row, col);
		if ((o == null) || !(o instanceof ViewDataCellFormatter)) {
			return;
		}
		ViewDataCellFormatter formatter = (ViewDataCellFormatter) o;
		boolean isEditable = getTableModel().isCellEditable(row, col);
		ViewDataRow drow = getTableModel().getViewDataRowAt(row);
		String title = drow.getElementItem().getMaskedElementItem() + " " + drow.getElementItem().getElementItemDescription();
		String columnTitle = tableModel.getColumnName(col);
		ViewColumn viewColumn = getTableModel().getViewColumn(col);
		new HistoryManager().showTransactions(application, cell, dataModel, renderer, formatter, isEditable, title,
				columnTitle, viewColumn);
	}

	@Override
	public boolean canUndo() {
		// Undo availability and the undo itself are both keyed by the table model's version. After
		// undoing the last transaction group, the table model is refreshed.
		return getDataModel().isUndoTransactions(getTableModel().getVersion());
	}

	@Override
	public void undo() {
		dataModel.undoLastTransactionGroup(getTableModel().getVersion());
		getTableModel().refreshAfterUndo();
	}

	private boolean isAnySelectedCellsEditable() {
		if (!getTable().isValidSelection()) {
			return false;
		}
		int[] d = getTable().getModelSelectionBounds();
		return isAnyCellsEditable(d);
	}

	/**
	 * The table's selection validity is checked even when bounds are passed in. The loops include
	 * both end rows and columns and stop at the first editable cell.
	 */
	private boolean isAnyCellsEditable(int[] d) {
		if (!getTable().isValidSelection()) {
			return false;
		}
		for (int r = d[0]; r <= d[2]; r++) {
			for (int c = d[1]; c <= d[3]; c++) {
				if (getTableModel().isCellEditable(r, c)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isAllSelectedCellsEditable() {
		if (!getTable().isValidSelection()) {
			return false;
		}
		int[] d = getTable().getModelSelectionBounds();
		// Stops at the first cell that is not editable, so one locked cell disables the action for
		// the whole block.
		for (int r = d[0]; r <= d[2]; r++) {
			for (int c = d[1]; c <= d[3]; c++) {
				if (!getTableModel().isCellEditable(r, c)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isAllCellsNumeric() {
		if (!getTable().isValidSelection()) {
			return false;
		}
		int[] d = getTable().getModelSelectionBounds();
		// Only columns are checked here, not rows. A column with no ViewColumn, an add-in column
		// or a non-numeric column fails the whole selection.
		for (int c = d[1]; c <= d[3]; c++) {
			ViewColumn viewColumn = getTableModel().getViewColumn(c);
			if (viewColumn == null) {
				return false;
			}
			if (viewColumn.isAddInColumn()) {
				return false;
			}
			if (!viewColumn.isNumericColumn()) {
				return false;
			}
		}
		return true;
	}

	private boolean isAnyRowsBalancesOrLines(int top, int bottom) {
		for (int r = top; r <= bottom; r++) {
			// Missing rows are skipped. Row types 1 and 2 are the balances and line rows named in
			// the callers' comments.
			ViewDataRow row = tableModel.getViewDataRowAt(r);
			if (row != null) {
				if (row.getRowType() == 1 || row.getRowType() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isAllClassColumns() {
		int[] d = getTable().getModelSelectionBounds();
		for (int c = d[1]; c <= d[3]; c++) {
			ViewColumn viewColumn = getTableModel().getViewColumn(c);
			if (viewColumn == null) {
				return false;
			}
			if (viewColumn.getColumnType() != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canPrint() {
		// Printing is never enabled here, and printerSetup and print do nothing.
		return false;
	}

	@Override
	public void printerSetup() {
	}

	@Override
	public void print() {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_DELETE) {
			return;
		}
		// Delete acts only on a block selection. It calls modelZero, which applies its own guards
		// before clearing anything.
		if (!getTable().isBlockSelected()) {
			return;
		}
		modelZero();
	}
}
