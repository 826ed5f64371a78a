/*
 * Turns mouse clicks, focus changes, selection changes, toolbar commands and menu commands on a
 * view designer grid into edits of the ViewDefinition that is reached through the body model's
 * format factory. The grid has a header table and a body table, and each has a locked part and a
 * scrolling part. The constructor registers this one object on all of these tables, so every
 * selection event ends in setActionStates, which enables or disables actions from the
 * synchronizer's current selection. Numeric commands are dispatched to row, column, cell, font,
 * width and clipboard methods, and each of these ends by calling setDirty, which pushes an update
 * through the wiring. Property and width dialogs edit through their own wiring with delayed
 * updates: the updates are flushed on OK and cancelled otherwise.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewCells.ViewCellDetailsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns.ViewColumnControlPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns.ViewColumnDetailsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns.ViewColumnFormatPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows.ViewRowsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.FixedRowTablesSynchronizer;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerAttributeDialogs;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.Headers.SelectionSensitiveHeaderRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.FormulaAdapter;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VisualizerColumnRowActions extends MouseAdapter implements FocusListener, ActionListener, ListSelectionListener, MenuResponder {
	private Application application;
	private ViewDefinitionWiring wiring;
	private HeaderTableModel headerTableModel;
	private BodyTableModel bodyTableModel;
	private VisualizerToolbarManager toolbarManager;
	private FixedRowTablesSynchronizer synchronizer;
	/**
	 * Position of the last mouse click. The popup and every attribute dialog are placed here. For
	 * clicks on either scroll table, x is shifted left by the header locked table's width. Both
	 * values stay -1 until the first click.
	 */
	private int x = -1;
	private int y = -1;
	/**
	 * Component that received the last click. It serves as the popup invoker and as the anchor for
	 * attribute dialogs. It stays null until a click has happened.
	 */
	private JComponent clickSource; 
	/**
	 * Private clipboard that holds copied ViewColumn, ViewRow and CellCopyTransferable objects.
	 * Only copy writes to it. insertRow, insertColumn and paste read from it, so a copied row or
	 * column also acts as the template for later inserts.
	 */
	private Clipboard cb = new Clipboard("viewCB");
	/**
	 * System clipboard. It is only read, and only for plain text, in canPaste and paste. Nothing
	 * in this class writes to it.
	 */
	private Clipboard systemcb = Toolkit.getDefaultToolkit().getSystemClipboard();
	
	public VisualizerColumnRowActions(Application application, ViewDefinitionWiring wiring, HeaderTableModel headerTableModel, BodyTableModel bodyTableModel, VisualizerToolbarManager toolbarManager, FixedRowTablesSynchronizer synchronizer) {
		this.application = application;
		this.wiring = wiring;
		this.headerTableModel = headerTableModel;
		this.bodyTableModel = bodyTableModel;
		this.toolbarManager = toolbarManager;
		this.synchronizer = synchronizer;
		// The same instance listens for clicks on both tables and on the header's table header, so
		// a click anywhere sets clickSource and the click position.
		getHeaderTable().addMouseListener(this);
		getBodyTable().addMouseListener(this);
		headerTableModel.getFixedColBaseTable().getTableHeader().addMouseListener(this);
		// All four tables and the header get this focus listener. Moves between them are filtered
		// out by isInFocusGroup, so only entering or leaving the whole grid changes the menu and
		// toolbar state.
		getHeaderScrollTable().addFocusListener(this);
		getHeaderLockedTable().addFocusListener(this);
		getBodyScrollTable().addFocusListener(this);
		getBodyLockedTable().addFocusListener(this);
		getHeaderTableModel().getFixedColBaseTable().getTableHeader().addFocusListener(this);
		// The table header cannot take focus. mouseClicked moves focus to the header scroll table
		// instead, so the focus listeners still see the grid as focused.
		getHeaderTableModel().getFixedColBaseTable().getTableHeader().setFocusable(false);
		// Row selection on both tables and column selection on both header tables report here.
		// Every change in any of them recomputes the action states through valueChanged.
		getHeaderTable().getSelectionModel().addListSelectionListener(this);
		getBodyTable().getSelectionModel().addListSelectionListener(this);
		getHeaderScrollTable().getColumnModel().getSelectionModel().addListSelectionListener(this);
		getHeaderLockedTable().getColumnModel().getSelectionModel().addListSelectionListener(this);
		// The toolbar's listeners are cleared before this one is added, so toolbar commands are
		// dispatched only to actionPerformed of this instance.
		toolbarManager.removeAllActionListeners();
		toolbarManager.addActionListener(this);
		// The synchronizer posts its own commands. Only the row-selected and column-selected
		// commands trigger a refresh of the action states.
		synchronizer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Compared as action commands, so a command other than these two, or a missing
				// one, leads to no refresh.
				if(e.getActionCommand().equals("row-selected")
					|| e.getActionCommand().equals("column-selected")
				) {
					setActionStates();
				}
			}
		});
		// Keyboard copy, cut and paste in three of the four tables go through
		// ClipboardTransferHandler to copy, cut and paste here. The header locked table gets no
		// such handler.
		getHeaderScrollTable().setTransferHandler(new ClipboardTransferHandler());
		getBodyScrollTable().setTransferHandler(new ClipboardTransferHandler());
		getBodyLockedTable().setTransferHandler(new ClipboardTransferHandler());
	}

	/**
	 * Every command entry point and every can-check asks this first, so a read-only wiring
	 * disables all editing from this class.
	 */
	public boolean isEditable() {
		if(!getWiring().isEditable()) return false;
		return true;
	}

	/**
	 * Records where the click happened and on which component. It then moves keyboard focus there
	 * and, for a single non-left click, opens the designer popup.
	 */
	public void mouseClicked(MouseEvent e) {
		// A body cell edit in progress is ended before the click is processed.
		if(getBodyTable().isEditing()) getBodyTable().endEdit();
		x = e.getX();
		y = e.getY();
		clickSource = (JComponent)e.getSource();
		// Clicks on the scroll tables are reported relative to the scroll part, so the locked
		// width is subtracted. Example: locked width 120, click at x 50 on the body scroll table
		// gives a stored x of -70.
		if(e.getSource().equals(getHeaderScrollTable()) || e.getSource().equals(getBodyScrollTable())) {
			x -= getHeaderLockedTable().getWidth();		
		} 
		FixedColBaseTable selTable = getHeaderTable();
		if(e.getSource().equals(getBodyLockedTable()) || e.getSource().equals(getBodyScrollTable())) {
			selTable = getBodyTable();
		}
		if(e.getSource() instanceof JComponent) {						
			((JComponent)e.getSource()).requestFocusInWindow();
			// The table header is not focusable, so a header click gives focus to the header
			// scroll table. This keeps focusGained registering the menu responders.
			if(e.getSource() instanceof JTableHeader) getHeaderScrollTable().requestFocusInWindow();
		}					
		// Only a single click with a button other than the left one opens the popup, and only
		// while at least one cell is selected. With nothing selected the click ends here.
		if (e.getClickCount() == 1 && !SwingUtilities.isLeftMouseButton(e)) {			
			if(synchronizer.getSelectedCellCount() == 0) return;
			showPopupMenu();
		} 
	}

	/**
	 * States are recomputed first so the popup items match the current selection before the menu
	 * appears.
	 */
	private void showPopupMenu() {
		setActionStates();
		toolbarManager.getDesignerPopup().show((Component)clickSource,x, y);						
	}
	
	/**
	 * Sets the bold, italic and underline toggles as an AND over the selected items: a toggle
	 * shows on only when every selected item already has that style. Whole rows check both the row
	 * font and the left-hand font. Whole columns check the column font. Body cells check the cell
	 * exception's font or the row's left-hand font. Example: rows 2 to 4 where row 3 is not bold
	 * leaves bold off but enabled.
	 */
	private void setTextFontActionStates() {		
		boolean isBold = true;
		boolean isItalic = true;
		boolean isUnderlined = true;
		boolean enableBold = true;
		boolean enableItalic = true;
		boolean enableUnderline = true;
		ViewLevel pivot = getViewDefinition().getPivot();
		// Without a pivot the method returns before touching the toolbar, so the toggles keep
		// whatever state they had.
		if(pivot == null) return;
		if (synchronizer.isRowSelected()) {
			for(int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ViewRow row = getFormatFactory().getViewRow(r);
				// A missing row or a row of type 3 anywhere in the range switches all three
				// toggles off and disables them. The loop stops there.
				if (row == null || row.getRowType() == 3) {
					isBold = false;
					isItalic = false;
					isUnderlined = false;					
					enableBold = false;
					enableItalic = false;					
					enableUnderline = false;					
					break;
				}
				Font font = row.getFontAndColor().getFont();				
				if(isBold) isBold = font.isBold();
				if(isItalic) isItalic = font.isItalic();
				font = row.getLhsFontAndColor().getFont();				
				if(isBold) isBold = font.isBold();
				if(isItalic) isItalic = font.isItalic();
				// Underline is judged only while it is still true. Example: a type 1 row without
				// underscore followed by a type 2 row leaves underline off but still enabled,
				// because the second row is never examined for underline.
				if(isUnderlined) {
					if(row.getRowType() == 1) {
						isUnderlined = row.isUnderscore();
					} else {
						isUnderlined = false;
						enableUnderline = false;
					}
				}						
			} 
		} else if (synchronizer.isColSelected()) {
			// Whole columns have no underline, so that toggle is always off and disabled in this
			// branch.
			isUnderlined = false;
			enableUnderline = false;
			for(int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				// Selected column indices are two higher than positions in the view column list,
				// the same offset used by every column lookup here. Example: selected column 3
				// maps to view column 1.
				ViewColumn column = getFormatFactory().getViewColumn(c - 2);
				if(column == null) {
					isBold = false;
					isItalic = false;
					isUnderlined = false;	
					enableBold = false;
					enableItalic = false;					
					enableUnderline = false;					
					break;
				}
				Font font = column.getFontAndColor().getFont();				
				if(isBold) isBold = font.isBold();
				if(isItalic) isItalic = font.isItalic();
			}
		} else if (synchronizer.getBodySelectedCellCount() > 0) {
			isUnderlined = false;
			enableUnderline = false;
			for(Point coord:synchronizer.getBodySelectedCells()) {
				// Body cell coordinates are one higher than view column positions. Column 0 has no
				// view column and stands for the row's left-hand part, which is why a null column
				// there is allowed.
				ViewColumn viewColumn = getFormatFactory().getViewColumn(coord.x-1);
				ViewRow viewRow = getFormatFactory().getViewRow(coord.y);
				Font font = null;
				if(viewRow == null || (viewColumn == null && coord.x > 0)) {
					isBold = false;
					isItalic = false;
					isUnderlined = false;	
					enableBold = false;
					enableItalic = false;					
					enableUnderline = false;					
					break;
				}
				if(viewColumn == null && coord.x == 0) {				
					font = viewRow.getLhsFontAndColor().getFont();
				} else {
					// A fresh ViewCell is built from the row and column and looked up with
					// indexOf, which uses ViewCell.equals. The stored exception's font is used
					// when one matches; otherwise the fresh cell's font is used.
					ViewCell currentCell= new ViewCell(viewRow,viewColumn);
					int i = getViewDefinition().getViewCells().indexOf(currentCell);
					if (i >= 0) {
						currentCell = getViewDefinition().getViewCells().get(i);
					}
					font = currentCell.getFontAndColor().getFont();				
				}
				if(isBold) isBold = font.isBold();
				if(isItalic) isItalic = font.isItalic();
			}
		} else {
			// With no rows, columns or body cells selected, all three toggles are cleared and
			// disabled.
			enableBold = false;
			enableItalic = false;					
			enableUnderline = false;			
			isBold = false;
			isItalic = false;
			isUnderlined = false;				
		}
		// Ids 23, 24 and 25 in group 2 are the same numbers that actionPerformed routes to
		// textFont.
		toolbarManager.setActionEnabled(2, 23, enableBold);
		toolbarManager.setActionEnabled(2, 24, enableItalic);
		toolbarManager.setActionEnabled(2, 25, enableUnderline);
		toolbarManager.setToggleButtonState(2, 23, isBold);
		toolbarManager.setToggleButtonState(2, 24, isItalic);
		toolbarManager.setToggleButtonState(2, 25, isUnderlined);
	}
	
	/**
	 * Recomputes whether each toolbar action and each cut, copy and paste menu item may be used,
	 * reading only the synchronizer's selection and the view definition. It ends with the font
	 * toggles. A read-only wiring disables the whole toolbar instead.
	 */
	private void setActionStates() {
		if(!isEditable()) {
			toolbarManager.setActionsEnabled(false);
			return;
		}
		boolean isSelectedRows = synchronizer.isRowSelected();
		boolean isSelectedCols = synchronizer.isColSelected();
		synchronizer.isCellsSelected();
		int selectedRowCount = synchronizer.getSelectedRowCount();
		int selectedColCount = synchronizer.getSelectedColumnCount();		
		synchronizer.getSelectedCellCount();
		int selectedBodyCellCount = synchronizer.getBodySelectedCellCount();
		synchronizer.getHeaderSelectedCellCount();
		int minSelectedCol = synchronizer.getMinSelectedCol();
		int tableColumnCount = synchronizer.getBodyColumnCount();
		List<Point> selectedBodyCells = synchronizer.getBodySelectedCells();
		synchronizer.getHeaderSelectedCells();
		boolean properties = false;
		ViewLevel pivot = getWiring().getViewDefinition().getPivot();
		// Properties need exactly one column, exactly one row, or, when no whole rows or columns
		// are selected, exactly one body cell outside column 0. The lines below then remove cases
		// that have no properties dialog.
		if(selectedColCount == 1
		|| selectedRowCount == 1
		|| (
			((!isSelectedCols) && (!isSelectedRows)) && selectedBodyCellCount == 1 && selectedBodyCells.get(0).x != 0)
		) properties = true;		
		// Row properties need a pivot that allows several rows and already has at least one row.
		if(selectedRowCount == 1 && (pivot == null || pivot.isSingleRow() || pivot.getRows().isEmpty())) properties = false;
		// Column 1 has no properties dialog. columnWidth takes its width from the view control,
		// not from a ViewColumn.
		if(selectedColCount == 1 && synchronizer.getMaxSelectedCol() == 1) properties = false;
		// A single-row pivot leaves properties only for single-column selections.
		if(pivot != null && pivot.isSingleRow() && selectedColCount != 1) properties = false;
		toolbarManager.setActionEnabled(1, 8, properties);
		boolean insertRowAfter = false;
		// Inserting before and inserting after use the same test: a multi-row pivot and exactly
		// one selected row. insertRow handles an empty row list by inserting at position 0.
		if(pivot != null && !pivot.isSingleRow() && selectedRowCount == 1) insertRowAfter = true;
		toolbarManager.setActionEnabled(2, 13, insertRowAfter);
		boolean insertRowBefore = false;
		if(pivot != null && !pivot.isSingleRow() && selectedRowCount == 1) insertRowBefore = true;
		toolbarManager.setActionEnabled(2, 12, insertRowBefore);
		boolean moveRowUp = false;
		boolean moveRowDown = false;
		// Example with 5 pivot rows: row 0 may only move down, row 4 only up, rows 1 to 3 both
		// ways. The bounds keep moveRow's swap inside the list.
		if(pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0) {
			if(selectedRowCount == 1) {
				int selRow = synchronizer.getMinSelectedRow();
				int noRows = pivot.getRows().size();
				if(selRow >= 1) moveRowUp = true;
				if(selRow < noRows - 1) moveRowDown = true;
			}
		}
		toolbarManager.setActionEnabled(2, 16, moveRowUp);
		toolbarManager.setActionEnabled(2, 17, moveRowDown);
		boolean delete = false;
		// Rows may be deleted when the pivot allows several rows. Any column selection may be
		// deleted, except a single selection of column 1 or of the last table column. Example:
		// with 6 table columns, a single selection of column 5 cannot be deleted.
		if(pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0 && selectedRowCount >= 1) delete = true;
		if(selectedColCount >= 1) delete = true;
		if(selectedColCount == 1 && (minSelectedCol == 1 || minSelectedCol == tableColumnCount-1)) delete = false; 
		toolbarManager.setActionEnabled(1, 9, delete);
		boolean insertColsBefore = false;
		boolean insertColsAfter = false;
		// A single selected column allows inserts on both sides, except before column 1 and after
		// the last table column. With no view columns at all, any column selection allows only an
		// insert after.
		if(selectedColCount == 1) {
			insertColsBefore = true;
			insertColsAfter = true;
			if(synchronizer.getMinSelectedCol() == 1) insertColsBefore = false;
			if(minSelectedCol == tableColumnCount-1) insertColsAfter = false;
		} else if(this.wiring.getViewDefinition().getViewColumns().isEmpty() && isSelectedCols) {
			insertColsAfter = true;
		}
		toolbarManager.setActionEnabled(2, 11, insertColsAfter);
		toolbarManager.setActionEnabled(2, 10, insertColsBefore);		
		boolean moveColumnRight = false;
		boolean moveColumnLeft = false;
		if(selectedColCount == 1) {
			// c is the view column position. Right needs a following view column. Left needs c of
			// at least 1 and a selection that is not the last table column. Example: 4 view
			// columns and selected column 2 give c 0, so only right is enabled.
			int c = synchronizer.getMinSelectedCol() - 2;
			if(c >= 0 && c < getViewDefinition().getViewColumns().size() - 1) moveColumnRight = true;
			if(c >= 1 && minSelectedCol < tableColumnCount - 1) moveColumnLeft = true;
		}
		toolbarManager.setActionEnabled(2, 15, moveColumnRight);
		toolbarManager.setActionEnabled(2, 14, moveColumnLeft);
		boolean columnWidth = false;
		if(selectedColCount >= 1) columnWidth = true;
		toolbarManager.setActionEnabled(2, 19, columnWidth);
		// Hiding follows the same single-column limits as delete. Unhiding is offered only when at
		// least one selected column is hidden for both balance and line, the state that hideColumn
		// sets.
		boolean hideStatus = isSelectedCols;
		if(hideStatus && (selectedColCount == 1 && ( minSelectedCol == 1 || minSelectedCol == tableColumnCount - 1))) hideStatus = false;		
		boolean unhideStatus = hideStatus;
		if(unhideStatus) {
			unhideStatus = false;
			for(int i = synchronizer.getMinSelectedCol(); i <= synchronizer.getMaxSelectedCol(); i++) {
				ViewColumn viewColumn = getViewDefinition().getViewColumnAt(i - 2);
				if(viewColumn != null && viewColumn.isColumnHideForBalance() && viewColumn.isColumnHideForLine()) {
					unhideStatus = true;
					break;
				}
			}
		}
		toolbarManager.setActionEnabled(2, 100, hideStatus);
		toolbarManager.setActionEnabled(2, 101, unhideStatus);		
		// The cut, copy and paste results drive both the toolbar and menu ids 32, 33 and 34, the
		// ids that menuSelected dispatches.
		boolean cut = canCut();
		boolean copy = canCopy();
		boolean paste = canPaste();
		toolbarManager.setActionEnabled(1, 21, copy);
		toolbarManager.setActionEnabled(1, 20, cut);
		toolbarManager.setActionEnabled(1, 22, paste);
		getWiring().getViewsSubComponent().getModule().getMenuManager().setMenuItemState(32, cut);
		getWiring().getViewsSubComponent().getModule().getMenuManager().setMenuItemState(33, copy);
		getWiring().getViewsSubComponent().getModule().getMenuManager().setMenuItemState(34, paste);
		setTextFontActionStates();
	}
	
	/**
	 * A column selection can be copied only when it is one column strictly between column 1 and
	 * the last table column. Several columns cannot be copied. Otherwise one row, or any cell
	 * selection, can be copied, except rows when the pivot is single-row or has no rows.
	 */
	private boolean canCopy() {
		if(!isEditable()) return false;
		if (synchronizer.isColSelected()) {
			if(synchronizer.getSelectedColumnCount() == 1				
				&& synchronizer.getMinSelectedCol() > 1 
				&& synchronizer.getMinSelectedCol() < synchronizer.getBodyColumnCount() - 1				
			) {
				return true;
			} else {
				return false;
			}
		} 
		if (synchronizer.getSelectedRowCount() == 1 || synchronizer.getSelectedCellCount() > 0) {
			if(synchronizer.isRowSelected() && (getViewDefinition().getPivot().isSingleRow() || getViewDefinition().getPivot().getRows().isEmpty())) return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Only a single inner column or a single row can be cut, because cut ends in delete, and
	 * delete acts only on whole rows or columns. Cell selections never qualify.
	 */
	private boolean canCut() {
		if(!isEditable()) return false;
		if((synchronizer.getSelectedColumnCount() == 1				
			&& synchronizer.getMinSelectedCol() > 1 
			&& synchronizer.getMinSelectedCol() < synchronizer.getBodyColumnCount() - 1)
			|| synchronizer.getSelectedRowCount() == 1
		) {
			if(synchronizer.isRowSelected() && (getViewDefinition().getPivot().isSingleRow() || getViewDefinition().getPivot().getRows().isEmpty())) return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Checks in a fixed order: any column selection decides alone; then rows; then header cells;
	 * then body cells. Columns need a copied ViewColumn and must start after column 1. Rows need a
	 * copied ViewRow and a multi-row pivot that has rows. Cells accept either copied cells or
	 * system clipboard text.
	 */
	private boolean canPaste() {
		if(!isEditable()) return false;
		ViewLevel pivot = getViewDefinition().getPivot();
		if (synchronizer.getSelectedColumnCount() > 0) {
			if(isViewColumnInClipboard() && synchronizer.getMinSelectedCol() > 1) {
				return true;
			} else {
				return false;
			}
		} 
		if (synchronizer.getSelectedRowCount() > 0 && isViewRowInClipboard() && (pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0)) {
			return true;
		}
		if (synchronizer.getHeaderSelectedCellCount() > 0 && (isCellsInClipboard() || isStringInClipboard())) {
			// A header cell selection that touches column 0 blocks the paste entirely.
			for(Point coord:synchronizer.getHeaderSelectedCells()) {
				if(coord.x == 0) return false;
			}
			return true;
		}
		if (synchronizer.getBodySelectedCellCount() > 0 && (isCellsInClipboard() || isStringInClipboard())) {
			return true;
		}
		return false;
	}

	/**
	 * Runs for every selection event, including events while the selection is still adjusting.
	 */
	public void valueChanged(ListSelectionEvent e) {
		setActionStates();
	}
	
	/**
	 * Commands arrive as numeric strings from the toolbar. A non-numeric command prints its stack
	 * trace and is ignored. Any number, known or not, ends with both tables repainted.
	 */
	public void actionPerformed(ActionEvent e) {
		if(!isEditable()) return;

		int action = -1;
		try	{
			action = Integer.parseInt(e.getActionCommand());
		} catch(NumberFormatException ex) {
			ex.printStackTrace();
			return;
		}
		switch (action) {
			case 9:
				delete();
				break;
			case 11:
			case 10:
				insertColumn(action);
				break;
			case 13:			
			case 12:
				insertRow(action);
				break;
			case 15:	
			case 14:
				moveColumn(action);
				break;
			case 17:			
			case 16:						
				moveRow(action);
				break;
			case 19:			
				columnWidth();
				break;
			case 8:
				setProperties();
				break;
			case 20:
				cut();
				break;
			case 21:
				copy();
				break;
			case 22:
				paste();
				break;
			case 23:
			case 24:
			case 25:
				// The event id is passed on as the toolbar group so that textFont can find the
				// toggle button that fired.
				textFont(e.getID(), action);
				break;
			case 100:
				hideColumn();
				break;
			case 101:
				unhideColumn();
				break;								
			default:
				break;
		}
		getHeaderTable().repaint();
		getBodyTable().repaint();
	}	
	
	/**
	 * Applies a font toggle to the selection, using the toggle's state after the click. Style bits
	 * are merged so that only the chosen style changes. Example: a BOLD|ITALIC font with bold
	 * switched off gives (BOLD|ITALIC & ITALIC)|0, which is italic only. Whole rows change both
	 * fonts, whole columns their own font, and cells their exception or left-hand font.
	 */
	private void textFont(int id, int action) {
		JToggleButton toggleButton = toolbarManager.getToggleButton(id, action);
		if(toggleButton == null) return;
		boolean selected = toggleButton.isSelected();
		if(synchronizer.isRowSelected()) { 
			for(int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ViewRow row = getFormatFactory().getViewRow(r);
				// Missing rows and type 3 rows are skipped, matching the rows whose toggles
				// setTextFontActionStates disables.
				if (row == null || row.getRowType() == 3) continue;
				if(action == 23) {
					int bold = selected ? Font.BOLD : 0;
					Font font = row.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.ITALIC)|bold);
					// The row gets a new FontAndColor that keeps its background and text colours.
					// Each change also clears setFontFromColumn and setLhsFontStd on the row.
					row.setFontAndColor(new FontAndColor(font, row.getFontAndColor().getBackgroundColor(), row.getFontAndColor().getTextColor()));
					row.setFontFromColumn(false);
					Font lhsFont = row.getLhsFontAndColor().getFont();
					lhsFont = CommonUtilities.deriveFont(lhsFont, (lhsFont.getStyle() & Font.ITALIC)|bold);
					row.setLhsFontAndColor(new FontAndColor(lhsFont, row.getLhsFontAndColor().getBackgroundColor(), row.getLhsFontAndColor().getTextColor()));
					row.setLhsFontStd(false);
				}
				if(action == 24) {
					int italic = selected ? Font.ITALIC : 0;
					Font font = row.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.BOLD)|italic);
					row.setFontAndColor(new FontAndColor(font, row.getFontAndColor().getBackgroundColor(), row.getFontAndColor().getTextColor()));
					row.setFontFromColumn(false);
					Font lhsFont = row.getLhsFontAndColor().getFont();
					lhsFont = CommonUtilities.deriveFont(lhsFont, (lhsFont.getStyle() & Font.BOLD)|italic);
					row.setLhsFontAndColor(new FontAndColor(lhsFont, row.getLhsFontAndColor().getBackgroundColor(), row.getLhsFontAndColor().getTextColor()));
					row.setLhsFontStd(false);
				}
				if(action == 25) {
					if(row.getRowType() != 1) return;
					row.setUnderscore(selected);
				}
			}
			setDirty();
			return;	
		}
		// Underline applies only to rows, so it changes nothing for column or cell selections.
		if(action == 25) return;
		if (synchronizer.isColSelected()) {
			for(int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				ViewColumn column = getFormatFactory().getViewColumn(c - 2);
				if(column == null) continue;
				// The column's formatting override is switched on for every column visited, and
				// its existing FontAndColor is changed in place rather than replaced.
				column.setOverrideStandardFormatting(true);
				if(action == 23) {
					int bold = selected ? Font.BOLD : 0;
					Font font = column.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.ITALIC)|bold);
					column.getFontAndColor().setFont(font);
				}
				if(action == 24) {
					int italic = selected ? Font.ITALIC : 0;
					Font font = column.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.BOLD)|italic);
					column.getFontAndColor().setFont(font);					
				}
			}
			setDirty();
			return;
		} 
		for(Point coord:synchronizer.getBodySelectedCells()) {
			ViewColumn viewColumn = getFormatFactory().getViewColumn(coord.x-1);
			ViewRow viewRow = getFormatFactory().getViewRow(coord.y);

			if(viewRow == null) continue;
			// A cell without a view column is changed only in column 0, where it stands for the
			// row's left-hand font. Cells in other columns without a view column are skipped.
			if(viewColumn == null) {				
				if(coord.x == 0) {
					if(action == 23) {
						int bold = selected ? Font.BOLD : 0;
						Font lhsFont = viewRow.getLhsFontAndColor().getFont();
						lhsFont = CommonUtilities.deriveFont(lhsFont, (lhsFont.getStyle() & Font.ITALIC)|bold);
						viewRow.setLhsFontAndColor(new FontAndColor(lhsFont, viewRow.getLhsFontAndColor().getBackgroundColor(), viewRow.getLhsFontAndColor().getTextColor()));
						viewRow.setLhsFontStd(false);
					}
					if(action == 24) {
						int italic = selected ? Font.ITALIC : 0;
						Font lhsFont = viewRow.getLhsFontAndColor().getFont();
						lhsFont = CommonUtilities.deriveFont(lhsFont, (lhsFont.getStyle() & Font.BOLD)|italic);
						viewRow.setLhsFontAndColor(new FontAndColor(lhsFont, viewRow.getLhsFontAndColor().getBackgroundColor(), viewRow.getLhsFontAndColor().getTextColor()));
						viewRow.setLhsFontStd(false);
					}
				}
				continue;
			}
			// A cell that has no exception yet is added to the view's cell list, so the style is
			// stored on a new exception for that row and column.
			ViewCell currentCell= new ViewCell(viewRow,viewColumn);
			int i = getViewDefinition().getViewCells().indexOf(currentCell);
			if (i >= 0) {
				currentCell = getViewDefinition().getViewCells().get(i);
			} else {
				getViewDefinition().getViewCells().add(currentCell);
			}
			// The cell's conditional-formatting flag is set for both styles. A bold change then
			// sets the flag to the toggle's state, so switching bold off clears it.
			currentCell.setConditionalFormatting(true);
			if(action == 23) {
				int bold = selected ? Font.BOLD : 0;
				Font font = currentCell.getFontAndColor().getFont();
				font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.ITALIC)|bold);
				currentCell.getFontAndColor().setFont(font);
				currentCell.setConditionalFormatting(selected);
			}
			if(action == 24) {
				int italic = selected ? Font.ITALIC : 0;
				Font font = currentCell.getFontAndColor().getFont();
				font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.BOLD)|italic);
				currentCell.getFontAndColor().setFont(font);
			}		
		}				
		setDirty();
	}

	/**
	 * Columns take precedence over rows. When neither is selected, the cell dialog is used, which
	 * needs exactly one body cell.
	 */
	private void setProperties() {
		if(synchronizer.isColSelected()) {
			setColumnProperties(synchronizer.getMinSelectedCol());
		} else if(synchronizer.isRowSelected()) {		
			setRowProperties(synchronizer.getMinSelectedRow());
		} else {
			setCellProperties();
		}		
	}

	/**
	 * Shows a tabbed format, controls and details editor for one column, plus a type selector,
	 * through a separate wiring bound to the same view definition. The call waits for the dialog
	 * result. OK flushes the held updates and applies the column width to the scroll table. Cancel
	 * discards them and restores the column type.
	 */
	private void setColumnProperties(int columnIndex) {
		ViewColumn viewColumn = getFormatFactory().getViewColumn(columnIndex - 2);
		if(viewColumn == null) return;
		int columnType = viewColumn.getColumnType();
		// A separate wiring keeps the dialog's updates apart from the main designer wiring until
		// the result is known.
		ViewDefinitionWiring colwiring = new ViewDefinitionWiring(this.wiring.getViewsSubComponent());
		colwiring.setViewDefinition(this.wiring.getViewDefinition());
		ViewColumnFormatPanel viewColumnFormatPanel = new ViewColumnFormatPanel(this.application, colwiring, colwiring.getViewsSubComponent().getDm(), null);
		ViewColumnControlPanel viewColumnControlPanel = new ViewColumnControlPanel(this.application, colwiring, colwiring.getViewsSubComponent().getDm(), null);
		ViewColumnDetailsPanel viewColumnDetailsPanel = new ViewColumnDetailsPanel(this.application, colwiring, colwiring.getViewsSubComponent().getDm(), null);
		
		JTabbedPane columnsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		columnsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		columnsTabbedPane.setFont(this.application.getStandardFont());
		columnsTabbedPane.add(this.application.getLocalName("Formats / Display"),viewColumnFormatPanel);
		columnsTabbedPane.add(this.application.getLocalName("Controls"),viewColumnControlPanel);
		columnsTabbedPane.add(this.application.getLocalName("Column Details"),viewColumnDetailsPanel);
		columnsTabbedPane.setIconAt(0, this.application.getImage(UIConstants.FORMAT));
		columnsTabbedPane.setIconAt(1, this.application.getImage(UIConstants.CLASS_CONTROLS));
		columnsTabbedPane.setIconAt(2, this.application.getImage(UIConstants.DETAILS_SMALL));

		// Changing tab refreshes the enabled state of all three panels, not only the one that
		// becomes visible.
		columnsTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				viewColumnFormatPanel.setComponentStates();
				viewColumnControlPanel.setComponentStates();
				viewColumnDetailsPanel.setComponentStates();
			}
		});

		Box typesBox = new Box(BoxLayout.X_AXIS);
		typesBox.add(ComponentFactory.createFixedSizeLabel(this.application.getLocalName("Column type"),75,20,SwingConstants.RIGHT,false));
		final JComboBox typesCombo = ComponentFactory.createFixedSizeComboBox(150,20,CommonListsClient.getViewColumnTypesList(this.application));
		typesBox.add(ComponentFactory.createRA(1,1));
		typesBox.add(typesCombo);
		typesCombo.setSelectedItem(new LocalId(this.application,viewColumn.getColumnType(),""));
		// A type change is written to the column at once and then pushed to all three panels. The
		// dialog's wiring update is held back by delayed updates, and cancel restores the saved
		// type.
		typesCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int type = ((LocalId)typesCombo.getSelectedItem()).getId();
				viewColumn.setColumnType(type);
				viewColumnFormatPanel.setViewColumn(viewColumn);
				viewColumnControlPanel.setViewColumn(viewColumn);
				viewColumnDetailsPanel.setViewColumn(viewColumn);

				viewColumnFormatPanel.setComponentStates();
				viewColumnControlPanel.setComponentStates();
				viewColumnDetailsPanel.setComponentStates();
				
				colwiring.updateObject(9999, "");
			}
		});
		
		JPanel columnsDetailsPanel	= new JPanel(new BorderLayout(0,2));
		columnsDetailsPanel.setBorder(new EmptyBorder(9,3,3,3));
		columnsDetailsPanel.add(columnsTabbedPane, BorderLayout.CENTER);
		columnsDetailsPanel.add(typesBox, BorderLayout.NORTH);
			
		// The panels are filled before delayed updates are switched on, so only edits made while
		// the dialog is open are held until OK or cancel.
		viewColumnFormatPanel.setComponentLists();
		viewColumnControlPanel.setComponentLists();
		viewColumnDetailsPanel.setComponentLists();
		this.getViewDefinition().setCurrentViewColumn(viewColumn);
		viewColumnFormatPanel.setViewColumn(viewColumn);
		viewColumnControlPanel.setViewColumn(viewColumn);
		viewColumnDetailsPanel.setViewColumn(viewColumn);
		
		viewColumnFormatPanel.updateWiredComponents();
		viewColumnControlPanel.updateWiredComponents();
		viewColumnDetailsPanel.updateWiredComponents();
		
		viewColumnFormatPanel.setComponentStates();
		viewColumnControlPanel.setComponentStates();
		viewColumnDetailsPanel.setComponentStates();
		colwiring.setDelayUpdates(true);
		int r = new VisualizerAttributeDialogs(this.application, clickSource).createAttributeDialog(new Point(x,y),columnsDetailsPanel);
		if(r == StdDialog.ST_OK) {
			colwiring.flushDelayedUpdates();
		    int w = viewColumn.getColumnWidth();
		    // The scroll table's column position is the selected index minus one. Example:
		    // selected column 3 edits view column 1, which is scroll column 2. The width is
		    // written only when it differs.
		    if(headerTableModel.getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(columnIndex - 1).getWidth() != w) {
		    	headerTableModel.getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(columnIndex - 1).setWidth(w);
		    	headerTableModel.getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(columnIndex - 1).setPreferredWidth(w);
		    }			
			synchronizer.clearSelection();
		} else {
			colwiring.cancelDelayedUpdates();
			viewColumn.setColumnType(columnType);
		}
	}
	
	/**
	 * Shows the row editor for one pivot row in tabs, plus a row type selector. The row's type and
	 * a clone of its ranges are saved first, because cancel restores these two after discarding
	 * the held updates. OK ends any ranges table edit, flushes the updates and clears the
	 * selection.
	 */
	private void setRowProperties(int rowIndex) {
		ViewRow viewRow = getFormatFactory().getViewRow(rowIndex);
		if(viewRow == null) return;
		ViewLevel pivot = getViewDefinition().getPivot();
		if(pivot == null) return;
		ViewDefinitionWiring rowwiring = new ViewDefinitionWiring(this.wiring.getViewsSubComponent());
		rowwiring.setViewDefinition(this.wiring.getViewDefinition());
		// Here delayed updates are on before any panel is built, unlike the column dialog.
		rowwiring.setDelayUpdates(true);
		int rowType = viewRow.getRowType();
		List<Range> ranges = RangeUtilities.cloneRanges(viewRow.getRanges());
		
		final JPanel container = new JPanel(new BorderLayout(0,2));
		container.setBorder(new EmptyBorder(9,3,3,3));
		final ViewRowsPanel viewRowsPanel = new ViewRowsPanel(this.application, rowwiring, rowwiring.getViewsSubComponent().getDm());
		this.getViewDefinition().setCurrentViewLevel(pivot);
		this.getViewDefinition().setCurrentViewRow(viewRow);
		viewRowsPanel.setViewLevel(pivot);
		viewRowsPanel.setCurrentRow(viewRow);
		// The subpanels are taken from viewRowsPanel through its getters and placed in the tab
		// pane after removeAll.
		viewRowsPanel.removeAll();
		
		final JTabbedPane rowTabbedPane = new JTabbedPane(JTabbedPane.TOP);
		rowTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		rowTabbedPane.setFont(this.application.getStandardFont());
		rowTabbedPane.add(this.application.getLocalName("Formats / Display"),viewRowsPanel.getFormatsPanel());
		rowTabbedPane.add(this.application.getLocalName("Ranges"),viewRowsPanel.getRangesPanel());
		rowTabbedPane.add(this.application.getLocalName("Formula"),viewRowsPanel.getCalcPanel());
		rowTabbedPane.add(this.application.getLocalName("Dependency"),viewRowsPanel.getDependencyPanel());
		rowTabbedPane.setIconAt(0, this.application.getImage(UIConstants.FORMAT));
		rowTabbedPane.setIconAt(1, this.application.getImage(UIConstants.ELEMENT_SMALL));
		rowTabbedPane.setIconAt(2, this.application.getImage(UIConstants.DETAILS_SMALL));
		rowTabbedPane.setIconAt(3, this.application.getImage(UIConstants.DEPENDENCIES_SMALL));
		// Tabs depend on the row type: Ranges only for type 0, Formula only for type 1, Dependency
		// for every type except 0. If the selected tab becomes disabled, the first tab is
		// selected.
		rowTabbedPane.setEnabledAt(1,rowType == 0);
		rowTabbedPane.setEnabledAt(2,rowType == 1);
		rowTabbedPane.setEnabledAt(3,rowType != 0);
		if(!rowTabbedPane.isEnabledAt(rowTabbedPane.getSelectedIndex())) {
			rowTabbedPane.setSelectedIndex(0);
		}
		rowTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				viewRowsPanel.setComponentStates();
			}
		});
		container.add(rowTabbedPane, BorderLayout.CENTER);
		Box typesBox = new Box(BoxLayout.X_AXIS);
		typesBox.add(ComponentFactory.createFixedSizeLabel(this.application.getLocalName("Row type"),75,20,SwingConstants.RIGHT,false));
		final JComboBox typesCombo = ComponentFactory.createFixedSizeComboBox(150,20,CommonListsClient.getViewRowTypesList(this.application));
		typesBox.add(ComponentFactory.createRA(1,1));
		typesBox.add(typesCombo);
		typesCombo.setSelectedItem(new LocalId(this.application,viewRow.getRowType(),""));
		// Changing the type updates the row at once and re-applies the same tab rules, so the tabs
		// always match the type shown in the selector.
		typesCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int type = ((LocalId)typesCombo.getSelectedItem()).getId();
				viewRow.setRowType(type);
				rowTabbedPane.setEnabledAt(3,type != 0);
				rowTabbedPane.setEnabledAt(2,type == 1);
				rowTabbedPane.setEnabledAt(1,type == 0);
				if(!rowTabbedPane.isEnabledAt(rowTabbedPane.getSelectedIndex())) {
					rowTabbedPane.setSelectedIndex(0);
				}
				viewRowsPanel.setComponentStates();
				rowwiring.updateObject(9999, "");
			}
		});
		container.add(typesBox, BorderLayout.NORTH);
		
		
		int r = new VisualizerAttributeDialogs(this.application, clickSource).createAttributeDialog(new Point(x,y),container);
		if(r == StdDialog.ST_OK) {
			// The ranges table edit is ended before flushing, so a range still being typed is part
			// of the held updates.
			viewRowsPanel.getRangesTableModel().endEdit();
			rowwiring.flushDelayedUpdates();
			synchronizer.clearSelection();
		} else {
			rowwiring.cancelDelayedUpdates();
			viewRow.setRowType(rowType);
			viewRow.setRanges(ranges);
		}
	}
	
	/**
	 * Shows the cell exception editor for exactly one body cell that has both a row and a column.
	 * Every existing exception is cloned first. Cancel replaces the whole exception list with
	 * these clones, which also undoes adding or removing the cell through the checkbox.
	 */
	private void setCellProperties() {
		List<Point> cells = synchronizer.getBodySelectedCells();
		if(cells.size() != 1) return;
		Point coord = cells.get(0);
		ViewColumn viewColumn = getFormatFactory().getViewColumn(coord.x-1);
		ViewRow viewRow = getFormatFactory().getViewRow(coord.y);
		if(viewColumn == null || viewRow == null) return;

		// The lookup by equality swaps in the stored exception when one exists; otherwise viewCell
		// is a new, unstored cell for this row and column.
		ViewCell vc= new ViewCell(viewRow,viewColumn);
		int i = getViewDefinition().getViewCells().indexOf(vc);
		if (i >= 0) {
			vc = getViewDefinition().getViewCells().get(i);
		}
		ViewCell viewCell = vc;
		Vector<ViewCell> clonedCells = new Vector<ViewCell>();
		try {
			for(ViewCell cell:getViewDefinition().getViewCells()) {
				clonedCells.add(cell.clone());
			}
		} catch (CloneNotSupportedException ex) {
			// A failed clone only prints its trace, leaving the cancel snapshot with the cells
			// cloned so far.
			ex.printStackTrace();
		}
		
		JPanel container = new JPanel(new BorderLayout(0,2));
		container.setBorder(new EmptyBorder(9,3,3,3));		
		
		ViewDefinitionWiring cellwiring = new ViewDefinitionWiring(this.wiring.getViewsSubComponent());
		cellwiring.setViewDefinition(this.wiring.getViewDefinition());
		final ViewCellDetailsPanel viewCellPanel = new ViewCellDetailsPanel(this.application, cellwiring, cellwiring.getViewsSubComponent().getDm());
		getViewDefinition().setCurrentViewCell(viewCell);
		// The panel edits the cell only while it is in the exception list. With the checkbox off
		// the panel is given null.
		viewCellPanel.setViewCell(getViewDefinition().getViewCells().contains(viewCell)?viewCell:null);
		viewCellPanel.removeAll();
		container.add(viewCellPanel.getInternalContainerPanel(), BorderLayout.CENTER);
				
		final JCheckBox cellExceptionCheckBox =  ComponentFactory.createFixedSizeCheckBox(220,20,this.application.getLocalName("Cell exception"));
		cellExceptionCheckBox.setSelected(getViewDefinition().getViewCells().contains(viewCell));
		// Ticking the checkbox adds the cell to the exception list at once, and unticking removes
		// it, before any OK.
		cellExceptionCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if(cellExceptionCheckBox.isSelected() && !getViewDefinition().getViewCells().contains(viewCell)){
					getViewDefinition().getViewCells().add(viewCell);
				}
				if(!cellExceptionCheckBox.isSelected() && getViewDefinition().getViewCells().contains(viewCell)) {
					getViewDefinition().getViewCells().remove(viewCell);
				}
				viewCellPanel.setViewCell(cellExceptionCheckBox.isSelected()?viewCell:null);
				cellwiring.updateObject(9999, "");
			}
		});
		container.add(cellExceptionCheckBox, BorderLayout.NORTH);
		cellwiring.setDelayUpdates(true);
		int r = new VisualizerAttributeDialogs(this.application, clickSource).createAttributeDialog(new Point(x,y),container);		
		if(r == StdDialog.ST_OK) {
			cellwiring.flushDelayedUpdates();
			synchronizer.clearSelection();
		} else {
			cellwiring.cancelDelayedUpdates();
			getViewDefinition().setViewCells(clonedCells);
		}
	}

	/**
	 * Inserts one row before or after the single selected row. The new row is a clone of the
	 * copied row when one is held, otherwise a clone of the selected row, otherwise a blank row of
	 * type 2. Rows are renumbered, the new row is selected, and the row formulas are adjusted for
	 * the insert.
	 */
	private void insertRow(int action) {
		int r = synchronizer.getMinSelectedRow();
		if (r < 0) return;
		ViewLevel pivot = getViewDefinition().getPivot();
		if(pivot == null || pivot.isSingleRow()) return;
		
		ViewRow modelRow = getFormatFactory().getViewRow(r);
		ViewRow insertRow = new ViewRow(pivot);
		insertRow.setRowType(2);
		if (isViewRowInClipboard()) {
			try {
				insertRow = ((ViewRow)cb.getData(ViewRow.dataFlavor)).clone(pivot);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if(modelRow != null) {
				try {
					insertRow = modelRow.clone(pivot);
				} catch (CloneNotSupportedException ex) {
					ex.printStackTrace();
				}
			}
		}

		// Command 13 inserts after the selected row and command 12 before it. An empty row list
		// always gets position 0.
		int pos = r;
		if (action == 13) {
			pos +=1;
		}
		if(getViewDefinition().getPivot().getRows().isEmpty()) {
			pos = 0;
		}
		getViewDefinition().getPivot().getRows().insertElementAt(insertRow,pos);
		// Every row whose id begins with the localized prefix is renamed to the prefix plus its
		// position plus one. Example: inserting after index 1 in Row - 1, Row - 2, Total gives Row
		// - 1, Row - 2, Row - 3, Total. Total keeps its id because it lacks the prefix.
		String prefix = application.getLocalName("Row - ");
		insertRow.setRowId(prefix);
		int s = 0;
		for (ViewRow row:getViewDefinition().getPivot().getRows()) {
			row.setSeqNo(s);
			if(row.getRowId().indexOf(prefix) == 0) {
				row.setRowId(prefix+(row.getSeqNo()+1));
			}
			s++;
		}

		bodyTableModel.fireTableRowsInserted(pos, pos);
		synchronizer.clearSelection();
		synchronizer.selectRows(pos,pos);
		FormulaAdapter.adjustFormula(application, getViewDefinition().getPivot().getRows(), FormulaAdapter.INSERT , pos, pos);
		setDirty();
	}
	
	/**
	 * Swaps the single selected row with its neighbour: command 17 moves it down, anything else
	 * up. setActionStates only enables these commands when the neighbour exists. The selection
	 * follows the row, and the formulas are adjusted using the original index.
	 */
	private void moveRow(int action) {
		int selRowNo = synchronizer.getMinSelectedRow();
		int swapRowNo = selRowNo + (action == 17 ? 1 : -1);
		Collections.swap(getViewDefinition().getPivot().getRows(), selRowNo, swapRowNo);
		syncRows();
		synchronizer.clearSelection();
		synchronizer.selectRows(swapRowNo, swapRowNo);
		int moveAction = action == 17 ? FormulaAdapter.MOVE_DOWN : FormulaAdapter.MOVE_UP;
		FormulaAdapter.adjustFormula(application, getViewDefinition().getPivot().getRows(), moveAction, selRowNo, selRowNo);
		setDirty();
	}

	/**
	 * Sets each row's sequence number to its list position, then tells the body table that all
	 * data changed.
	 */
	private void syncRows() {
		int s = 0;
		for (ViewRow row:getViewDefinition().getPivot().getRows()) {
			row.setSeqNo(s);
			s++;
		}
		getBodyTableModel().fireTableDataChanged();
	}
	
	/**
	 * Inserts one column next to the selected column. The new column is a clone of the copied
	 * column when one is held, otherwise a clone of the selected column, otherwise a new column of
	 * type 9. Cell exceptions found for the source column are cloned onto the new column. The view
	 * list, the scroll column model, ids, widths and formulas are then updated together.
	 */
	private void insertColumn(int action) {
		ViewColumn viewColumn = new ViewColumn(getViewDefinition().getView());
		viewColumn.setColumnType(9);
		if (isViewColumnInClipboard()) {
			//Find the copy of the column that is in the clipboard. Use a clone of it at the new position
			try {
				viewColumn = ((ViewColumn)cb.getData(ViewColumn.dataFlavor)).clone(getViewDefinition().getView());
				// The loop works over a copy of the exception list because it adds to that list
				// while iterating.
				Vector<ViewCell> viewCells = new Vector<ViewCell>(getViewDefinition().getViewCells());
				for(ViewCell cell:viewCells) {
					if(!cell.getViewColumn().equals(viewColumn)) continue;
					ViewCell viewCell = cell.clone();
					viewCell.setViewColumn(viewColumn);
					getViewDefinition().getViewCells().add(viewCell);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (synchronizer.isColSelected()){
			//Use the current column and its cell exceptions as the source of the insert
			ViewColumn modelColumn = getFormatFactory().getViewColumn(synchronizer.getMinSelectedCol() - 2);
			if (modelColumn == null) {
				modelColumn = new ViewColumn(getViewDefinition().getView());
			}
			try {
				viewColumn = modelColumn.clone(getViewDefinition().getView());
				Vector<ViewCell> viewCells = new Vector<ViewCell>(getViewDefinition().getViewCells());
				for(ViewCell cell:viewCells) {
					if(!cell.getViewColumn().equals(modelColumn)) continue;
					ViewCell viewCell = cell.clone();
					viewCell.setViewColumn(viewColumn);
					getViewDefinition().getViewCells().add(viewCell);
				}
			} catch (CloneNotSupportedException ex) {
				ex.printStackTrace();
			}
		}
		// Example: selected column 3 gives view index 1; an insert after (command 11) makes it 2.
		// The table column then goes to scroll position 3, and column 4 is selected. A selection
		// below column 2 always inserts at index 0.
		int colIndex = synchronizer.getMinSelectedCol() - 2;
		if (colIndex < 0) {
			colIndex = 0;
		} else if(action == 11) {
			colIndex +=1;
		}

		getViewDefinition().getViewColumns().insertElementAt(viewColumn,colIndex);
		String prefix = application.getLocalName("Column - ");
		viewColumn.setColumnId(prefix);
		int s = 0;
		for (ViewColumn column:getViewDefinition().getViewColumns()) {
			column.setSeqNo(s);
			if(column.getColumnId().indexOf(prefix) == 0) {
				column.setColumnId(prefix+(column.getSeqNo()+1));
			}
			s++;
		}

		// The new table column copies the body model's renderer and editor and gets a
		// selection-aware header. The synchronizer watches its width like the existing columns.
		TableColumn tableColumn = new TableColumn(colIndex + 1);
		tableColumn.setWidth(viewColumn.getColumnWidth());
		tableColumn.setPreferredWidth(viewColumn.getColumnWidth());
		tableColumn.setIdentifier(Integer.toString(colIndex + 1));
		tableColumn.setHeaderValue(tableColumn.getIdentifier());
		tableColumn.setCellRenderer(bodyTableModel.getCellRenderer());
		tableColumn.setCellEditor(bodyTableModel.getCellEditor());
		tableColumn.setHeaderRenderer(new SelectionSensitiveHeaderRenderer(this.application, this.getHeaderScrollTable()));
		tableColumn.setResizable(true);			
		synchronizer.addWidthListenerToColumn(tableColumn);

		TableColumnModel columnModel = getHeaderTable().getScrollTable().getColumnModel(); 
		columnModel.addColumn(tableColumn);
		// addColumn appends at the end, so the column is then moved to position colIndex + 1.
		// Scroll positions are one higher than view column positions.
		columnModel.moveColumn(columnModel.getColumnCount() - 1, colIndex + 1);
		syncColumns();
		synchronizer.clearSelection();
		synchronizer.selectColumns(colIndex + 2, colIndex + 2);
		FormulaAdapter.adjustFormula(application, getViewDefinition().getViewColumns(), FormulaAdapter.INSERT , colIndex, colIndex);
		setDirty();
	}
	
	/**
	 * Walks the scroll columns in display order and gives each the model index of its position
	 * plus one. Headers are numbered 1 upward, except the first and last columns, which get blank
	 * headers. Each column whose width can change is then given the header model's preferred
	 * width, with the synchronizer's width listener removed while the width is set.
	 */
	private void syncTableColumnsWithModelIndex() {
		TableColumnModel columnModel = getHeaderTable().getScrollTable().getColumnModel();
		int s = 0;
		for(Enumeration <TableColumn>e = columnModel.getColumns(); e.hasMoreElements();) {
			TableColumn tc = e.nextElement();
			tc.setModelIndex(s + 1);
			if(e.hasMoreElements() && s > 0) {
				tc.setIdentifier(Integer.toString(s));
				tc.setHeaderValue(tc.getIdentifier());
			} else {
				tc.setIdentifier("");
				tc.setHeaderValue("");
			}
			s++;
			int w = getHeaderTableModel().getPreferredColumnWidth(s);
			TableColumn tableColumn = getHeaderTable().getColumnModel().getColumn(s);
			if(tableColumn.getResizable()) {
				synchronizer.removeWidthListenerToColumn(tableColumn);
				tableColumn.setPreferredWidth(w);
				synchronizer.addWidthListenerToColumn(tableColumn);
			}
		}		
	}

	/**
	 * Deletes whole rows or whole columns. A cell-only selection changes nothing.
	 */
	private void delete() {
		if (synchronizer.isRowSelected()) {
			deleteRows();
		} else if(synchronizer.isColSelected()) {
			deleteColumns();
		}
	}
	
	/**
	 * Collects the existing rows in the selected range and removes them from every row's
	 * dependents, from the pivot and from the cell exceptions. The row at the old last index is
	 * reselected, clamped to the new end. Example: 5 rows with rows 3 and 4 deleted leave 3 rows,
	 * so row 2 is selected.
	 */
	private void deleteRows() {
		Vector<ViewRow> deleteRows = new Vector<ViewRow>();
		int minRow = synchronizer.getMinSelectedRow();
		int maxRow = synchronizer.getMaxSelectedRow();
		for (int r = minRow; r <= maxRow; r++ ) {
			ViewRow row = getFormatFactory().getViewRow(r);
			if (row != null) deleteRows.add(row);
		}
 
		for (ViewRow deleteRow:deleteRows) {
			for (ViewRow mainRow:getViewDefinition().getPivot().getRows()) {
				mainRow.getDependentRows().remove(deleteRow);
			}
		}
		
		getViewDefinition().getPivot().getRows().removeAll(deleteRows);
		syncRows();
		// Exceptions are scanned over a copy because matching cells are removed from the live
		// list.
		for (ViewCell cell:new Vector<ViewCell>(getViewDefinition().getViewCells())) {
			if (deleteRows.contains(cell.getViewRow())) {
				getViewDefinition().getViewCells().remove(cell);
			}
		}
		synchronizer.clearSelection();
		if(getViewDefinition().getPivot().getRows().size() > 0) {
			if(maxRow >= getViewDefinition().getPivot().getRows().size()) {
				maxRow = getViewDefinition().getPivot().getRows().size() - 1;
			}
			synchronizer.selectRows(maxRow,maxRow);
		}
		FormulaAdapter.adjustFormula(application, getViewDefinition().getPivot().getRows(), FormulaAdapter.DELETE , minRow, maxRow);
		setDirty();
	}
	
	/**
	 * Removes the selected view columns, their cell exceptions and their scroll table columns,
	 * then renumbers and adjusts formulas using indices one lower than the selection. Example:
	 * deleting columns 3 to 4 out of 5 view columns passes 2 and 3. Three view columns remain, so
	 * max clamps to 2 and column 3 is selected.
	 */
	private void deleteColumns() {
		int min = synchronizer.getMinSelectedCol(); 
		int max = synchronizer.getMaxSelectedCol();
		Vector<ViewColumn> deleteColumns = new Vector<ViewColumn>();
		Vector<TableColumn> deleteTableColumns = new Vector<TableColumn>();
		for (int c = min; c <= max; c++ ) {
			ViewColumn viewColumn = getFormatFactory().getViewColumn(c - 2);
			if (viewColumn != null) {
				deleteColumns.add(viewColumn);
				// Table columns are collected before anything is removed, because removing shifts
				// the positions that c refers to.
				TableColumn tableColumn = getHeaderTable().getColumnModel().getColumn(c);
				deleteTableColumns.add(tableColumn);						
			}
		}

		getViewDefinition().getViewColumns().removeAll(deleteColumns);
		for (ViewCell cell:new Vector<ViewCell>(getViewDefinition().getViewCells())) {
			if (deleteColumns.contains(cell.getViewColumn())) {
				getViewDefinition().getViewCells().remove(cell);
			}
		}
		for(TableColumn tc:deleteTableColumns) {
			getHeaderTable().getScrollTable().getColumnModel().removeColumn(tc);
		}
		syncColumns();
		FormulaAdapter.adjustFormula(application, getViewDefinition().getViewColumns(), FormulaAdapter.DELETE , min - 1, max - 1, false);
		synchronizer.clearSelection();
		max--;
		if(max >= getViewDefinition().getViewColumns().size()) {
			max = getViewDefinition().getViewColumns().size() - 1;
		}
		if(max >= 0) {
			synchronizer.selectColumns(max+1,max+1);
		}
		setDirty();
	}

	/**
	 * Swaps the selected view column with its neighbour and moves the matching scroll column,
	 * whose positions are one higher. Command 15 moves right and is passed to the formula
	 * adjustment as a move down. The selection follows the column.
	 */
	private void moveColumn(int action) {
		int selColNo = synchronizer.getMinSelectedCol() - 2;
		int swapColNo = selColNo + (action == 15 ? 1 : -1);
		Collections.swap(getViewDefinition().getViewColumns(), selColNo, swapColNo);
		getHeaderScrollTable().getColumnModel().moveColumn(selColNo+1, swapColNo+1);
		syncColumns();
		synchronizer.clearSelection();
		synchronizer.selectColumns(swapColNo + 2, swapColNo + 2);
		int moveAction = action == 15 ? FormulaAdapter.MOVE_DOWN : FormulaAdapter.MOVE_UP;
		FormulaAdapter.adjustFormula(application, getViewDefinition().getViewColumns(), moveAction, selColNo, selColNo);
		setDirty();
	}
	
	/**
	 * Sets each view column's sequence number to its list position, then realigns the table
	 * columns through syncTableColumnsWithModelIndex.
	 */
	private void syncColumns() {
		int s = 0;
		for (ViewColumn column:getViewDefinition().getViewColumns()) {
			column.setSeqNo(s);
			s++;
		}
		syncTableColumnsWithModelIndex();		
	}
	
	/**
	 * Asks for one width, starting from the first selected column, and applies it to every
	 * selected column. Column 1 starts from the view control's element description width when
	 * standard widths are overridden, and from 200 otherwise. The spinner allows 0 to 400 in steps
	 * of 5. Cancel changes nothing.
	 */
	private void columnWidth() {
		ViewControl viewControl = getViewDefinition().getViewControl();
		int firstCol = synchronizer.getMinSelectedCol();
		int w = 0;		
		if(firstCol == 1) {
			w = viewControl.isOverrideStandardWidths() ? viewControl.getElementDescColWidth() : 200;
		} else {
			ViewColumn column = getFormatFactory().getViewColumn(firstCol - 2);
			if(column == null) return;		
			w = column.getColumnWidth();
		}
		Box widthsPanel = new Box(BoxLayout.X_AXIS);
		widthsPanel.setBorder(new EmptyBorder(9,3,3,3));
		widthsPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Column width"),100,18,SwingConstants.RIGHT,false));
		final JSpinner width = ComponentFactory.createFixedSizeSpinner(40,18);
		width.setModel(new SpinnerNumberModel(w, 0, 400, 5));
		widthsPanel.add(ComponentFactory.createRA(2, 0));
		widthsPanel.add(width);
		int r = new VisualizerAttributeDialogs(this.application, clickSource).createAttributeDialog(new Point(x,y),widthsPanel);
		if(r != StdDialog.ST_OK) return;
		if(width.getModel().getValue() instanceof Number) {
			w = ((Number)width.getModel().getValue()).intValue();
		}
		
		for(int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
			ViewColumn viewColumn = getFormatFactory().getViewColumn(c - 2);
			// Columns hidden for both balance and line keep their zero width. Missing view columns
			// are skipped, except column 1, which has none.
			if(viewColumn != null && viewColumn.isColumnHideForBalance() && viewColumn.isColumnHideForLine()) continue; 
			if(c != 1 && viewColumn == null) continue;
			if(c == 1) {
				viewControl.setElementDescColWidth(w);
				// The first time column 1 is sized, standard widths are switched to override, with
				// a standard column width of 65.
				if(!viewControl.isOverrideStandardWidths()) {
					viewControl.setStdColWidth(65);
					viewControl.setOverrideStandardWidths(true);
				}
			} else {
				viewColumn.setColumnWidth(w);
				// A column that did not override standard formatting gets a new FontAndColor with
				// the view control's default font and non-updateable cell colour, and is marked as
				// overriding. This happens before its new width applies.
				if(!viewColumn.isOverrideStandardFormatting()) {
					FontAndColor fontAndColor = new FontAndColor();
					fontAndColor.setFont(viewControl.getDefaultFont());
					fontAndColor.setBackgroundColor(viewControl.getNonUpdateableCellColor());
					viewColumn.setFontAndColor(fontAndColor.cloneFontAndColor());
					viewColumn.setOverrideStandardFormatting(true);
				}
			}
			getHeaderTable().getColumnModel().getColumn(c).setPreferredWidth(w);
			getHeaderTable().getColumnModel().getColumn(c).setWidth(w);
		}
		setDirty();
	}
	
	/**
	 * Marks each selected view column as hidden for both line and balance. Its table column is set
	 * to zero width and locked against resizing, with the synchronizer's width listener removed
	 * while the width changes. The header selection is cleared afterwards.
	 */
	private void hideColumn() {
		if(synchronizer.getSelectedColumnCount() == 0) return;
		for(int i = synchronizer.getMinSelectedCol(); i <= synchronizer.getMaxSelectedCol(); i++) {
			TableColumn tableColumn = getHeaderTable().getColumnModel().getColumn(i);
			ViewColumn viewColumn = getViewDefinition().getViewColumnAt(i - 2);
			if(viewColumn != null) {
				viewColumn.setColumnHideForLine(true);
				viewColumn.setColumnHideForBalance(true);
				tableColumn.setResizable(false);
				synchronizer.removeWidthListenerToColumn(tableColumn);
				tableColumn.setPreferredWidth(0);
				synchronizer.addWidthListenerToColumn(tableColumn);
			}
		}
		getHeaderTable().clearSelection();		
		setDirty();
	}

	/**
	 * Reverses hideColumn, but only for columns hidden for both line and balance. Their width is
	 * restored from the header model's preferred width. Only a change marks the view dirty, and
	 * the action states are always refreshed.
	 */
	private void unhideColumn() {
		if(synchronizer.getSelectedColumnCount() == 0) return;
		for(int i = synchronizer.getMinSelectedCol(); i <= synchronizer.getMaxSelectedCol(); i++) {
			TableColumn tableColumn = getHeaderTable().getColumnModel().getColumn(i);
			ViewColumn viewColumn = getViewDefinition().getViewColumnAt(i - 2);
			if(viewColumn != null && viewColumn.isColumnHideForBalance() && viewColumn.isColumnHideForLine()) {
				viewColumn.setColumnHideForLine(false);
				viewColumn.setColumnHideForBalance(false);
				tableColumn.setResizable(true);
				synchronizer.removeWidthListenerToColumn(tableColumn);
				int w = getHeaderTableModel().getPreferredColumnWidth(i);
				tableColumn.setPreferredWidth(w);
				synchronizer.addWidthListenerToColumn(tableColumn);
				setDirty();
			}
		}
		setActionStates();
	}

	/**
	 * Any exception while probing the private clipboard is treated as no data.
	 */
	private boolean isDataInClipboard(DataFlavor dataFlavor) {
		try {
			if(!cb.isDataFlavorAvailable(dataFlavor)) return false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	private boolean isViewColumnInClipboard() {
		return isDataInClipboard(ViewColumn.dataFlavor);
	}
	
	private boolean isViewRowInClipboard() {
		return isDataInClipboard(ViewRow.dataFlavor);
	}	
	
	private boolean isCellsInClipboard() {
		return isDataInClipboard(CellCopyTransferable.dataFlavor);
	}

	/**
	 * Any exception while probing the system clipboard, for example while another application
	 * holds it, is treated as no text.
	 */
	private boolean isStringInClipboard() {
		try {
			if(!systemcb.isDataFlavorAvailable(DataFlavor.stringFlavor)) return false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Cut is a copy followed by a delete. canCut limits it to a single row or a single inner
	 * column, the cases delete handles.
	 */
	private void cut() {
		if(!canCut()) return;
		copy();
		delete();
		setActionStates();
	}
	
	/**
	 * Stores a clone of the selected column or row in the private clipboard, or else a block of
	 * cell values. Cell positions are stored relative to the smallest selected row and column of
	 * the scroll table, so paste can place the block at a new origin. Example: cells at columns 2
	 * and 3 of row 5, with both minimums 2 and 5, are stored at (0,0) and (1,0).
	 */
	private void copy() {
		if(!canCopy()) return;
		getApplication().setCursorWait();
		try {
			if (synchronizer.isColSelected() && synchronizer.getMinSelectedCol() > 1) {
				int c = synchronizer.getMinSelectedCol();
				ViewColumn viewColumn = getFormatFactory().getViewColumn(c - 2).clone(this.getViewDefinition().getView());
				cb.setContents(viewColumn,null);
			} else if (synchronizer.isRowSelected()) {
				int r = synchronizer.getMinSelectedRow(); 
				ViewLevel pivot = this.getViewDefinition().getPivot();
				ViewRow viewRow = getFormatFactory().getViewRow(r).clone(pivot);
				if (viewRow == null) return;
				cb.setContents(viewRow,null);
			} else {
				CellCopyTransferable tf = new CellCopyTransferable();
				if(synchronizer.getBodySelectedCells().size() > 0) {
					List<Point> coords = synchronizer.getBodySelectedCells();
					int rowOffset = getBodyScrollTable().getSelectionModel().getMinSelectionIndex();
					int colOffset = getBodyScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
					for(Point coord:coords) {
						int col = coord.x - colOffset;
						int row = coord.y - rowOffset;
						// Model columns are one higher than selection coordinates, so values are
						// read at coord.x + 1.
						Object o = getBodyTableModel().getValueAt(coord.y, coord.x + 1);
						tf.addCell(col, row, o);
					}
				} else { 
					List<Point> coords = synchronizer.getHeaderSelectedCells();
					int rowOffset = getHeaderScrollTable().getSelectionModel().getMinSelectionIndex();
					int colOffset = getHeaderScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
					for(Point coord:coords) {
						int col = coord.x - colOffset;
						int row = coord.y - rowOffset;
						Object o = getHeaderTableModel().getValueAt(coord.y, coord.x + 1);
						tf.addCell(col, row, o);
					}				
				}
				// An empty cell block is not stored, so the clipboard keeps its previous contents.
				if(tf.getCellCount() > 0) {
					cb.setContents(tf,null);
				}
			}				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setActionStates();
		getApplication().setCursorDefault();
	}

	/**
	 * Pastes according to the selection: a copied column replaces each selected column, a copied
	 * row replaces each selected row, and copied cells or system text fill the selected body or
	 * header cells. Both tables are repainted and the view marked dirty. An exception only prints
	 * its trace.
	 */
	private void paste() {
		if(!canPaste()) return;
		getApplication().setCursorWait();
		try {
			ViewLevel pivot = getViewDefinition().getPivot();
			if(synchronizer.isColSelected() && isViewColumnInClipboard()) {
				Object o = cb.getData(ViewColumn.dataFlavor);
				if(o== null || !(o instanceof ViewColumn)) return;
				ViewColumn copyColumn = (ViewColumn)o;
				copyColumn.setView(getViewDefinition().getView());
				// Every selected column is replaced by its own clone of the clipboard column and
				// keeps its sequence number. A missing target is skipped.
				for(int colSeq = synchronizer.getMinSelectedCol() - 2; colSeq <= synchronizer.getMaxSelectedCol() - 2; colSeq++) {
					ViewColumn targetColumn = getFormatFactory().getViewColumn(colSeq);
					if(targetColumn == null) continue;
					ViewColumn replaceColumn = copyColumn.clone(getViewDefinition().getView());
					replaceColumn.setSeqNo(targetColumn.getSeqNo());
					getViewDefinition().getViewColumns().setElementAt(replaceColumn, colSeq);					
				}
			} else if(synchronizer.isRowSelected() && pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0 && isViewRowInClipboard()) {
				Object o = cb.getData(ViewRow.dataFlavor);
				if(o== null || !(o instanceof ViewRow)) return;
				ViewRow copyRow = (ViewRow)o;
				for(int rowSeq = synchronizer.getMinSelectedRow(); rowSeq <= synchronizer.getMaxSelectedRow(); rowSeq++) {
					ViewRow targetRow = getFormatFactory().getViewRow(rowSeq);
					// Unlike the column branch, a missing target row ends the whole paste,
					// skipping the repaint and setDirty.
					if(targetRow == null) return;
					ViewRow replaceRow = copyRow.clone(pivot);
					replaceRow.setSeqNo(targetRow.getSeqNo());
					getViewDefinition().getPivot().getRows().setElementAt(replaceRow, rowSeq);		
					syncRows();
				}
			} else if (synchronizer.getBodySelectedCellCount() > 0) {
				if (isCellsInClipboard()) {
					Object o = cb.getData(CellCopyTransferable.dataFlavor);
					if(o == null) return;
					CellCopyTransferable tf = (CellCopyTransferable)o;
					// Each target cell reads the value stored at its offset from the current
					// selection origin. Offsets outside the copied block return null and are
					// skipped. Example: a 2 by 1 block pasted over 3 cells in a row fills only the
					// first two.
					for(Point coord:synchronizer.getBodySelectedCells()) {
						int rowOffset = getBodyScrollTable().getSelectionModel().getMinSelectionIndex();
						int colOffset = getBodyScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
						int col = coord.x - colOffset;
						int row = coord.y - rowOffset;
						Object refValue = tf.getCellValue(col, row);
						if(refValue == null) continue;
						getBodyTableModel().setValueAt(refValue, coord.y, coord.x + 1);
					}
				} else if (isStringInClipboard()) {
					Object o = systemcb.getData(DataFlavor.stringFlavor);
					if(o == null) return;
					// The same system clipboard text goes into every editable selected body cell.
					for(Point coord:synchronizer.getBodySelectedCells()) {
						if(!getBodyTableModel().isCellEditable(coord.y, coord.x + 1)) continue;
						getBodyTableModel().setValueAt(o, coord.y, coord.x + 1);
					} 
				}				
			} else if (synchronizer.getHeaderSelectedCellCount() > 0) {
				if (isCellsInClipboard()) {
					Object o = cb.getData(CellCopyTransferable.dataFlavor);
					if(o == null) return;
					CellCopyTransferable tf = (CellCopyTransferable)o;
					// Header cells are checked for editability before any value is written, as
					// with the text paste.
					for(Point coord:synchronizer.getHeaderSelectedCells()) {
						if(!getHeaderTableModel().isCellEditable(coord.y, coord.x + 1)) continue;
						int rowOffset = getHeaderScrollTable().getSelectionModel().getMinSelectionIndex();
						int colOffset = getHeaderScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
						int col = coord.x - colOffset;
						int row = coord.y - rowOffset;
						Object refValue = tf.getCellValue(col, row);
						if(refValue == null) continue;
						getHeaderTableModel().setValueAt(refValue, coord.y, coord.x + 1);
					}
				} else if (isStringInClipboard()) {
					Object o = systemcb.getData(DataFlavor.stringFlavor);
					if(o == null) return;
					for(Point coord:synchronizer.getHeaderSelectedCells()) {
						if(!getHeaderTableModel().isCellEditable(coord.y, coord.x + 1)) continue;
						getHeaderTableModel().setValueAt(o, coord.y, coord.x + 1);
					} 				
				}
			} 
			
			getHeaderTable().repaint();
			getBodyTable().repaint();

			
			setDirty();
			setActionStates();
	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		getApplication().setCursorDefault();
	}
	
	/**
	 * Menu ids 32, 33 and 34 match the items that setActionStates enables. The menu manager calls
	 * this only while focusGained has registered this object.
	 */
	public void menuSelected(ActionEvent e, int actionId) {		
		if(!this.isEditable()) {
			return;
		}
		switch (actionId) {
			case 32:
				cut();
				break;
			case 33:
				copy();
				break;
			case 34:
				paste();
				break;
			default:
				break;
		}
	}

	/**
	 * Routes the Swing copy, cut and paste keys to this class's methods. The clipboard and
	 * transferable that Swing supplies are ignored, and importData reports success even when
	 * canPaste refuses.
	 */
	private class ClipboardTransferHandler extends TransferHandler {
		public void exportToClipboard(JComponent comp, Clipboard clip, int action) {

			if(action == COPY) {
				copy();
			}
			if(action == MOVE) {
				cut();
			}
		}
		
		public boolean importData(JComponent comp, Transferable t) {
			paste();
			return true;	
		}		
	}


	/**
	 * Leaving the grid for a component outside it, and not temporarily, disables the toolbar and
	 * unregisters the cut, copy and paste menu responders.
	 */
	public void focusLost(FocusEvent e) {		
		if(e.isTemporary() || isInFocusGroup(e.getOppositeComponent()) ) {
			return;
		}		
		toolbarManager.setActionsEnabled(false);
		getWiring().getViewsSubComponent().getModule().getMenuManager().removeMenuItemResponder(32);
		getWiring().getViewsSubComponent().getModule().getMenuManager().removeMenuItemResponder(33);
		getWiring().getViewsSubComponent().getModule().getMenuManager().removeMenuItemResponder(34);		
	}

	/**
	 * Entering the grid from outside registers the menu responders and recomputes the action
	 * states. Moves between the grid's own tables change nothing.
	 */
	public void focusGained(FocusEvent e) {		
		if(e.isTemporary() || isInFocusGroup(e.getOppositeComponent()) ) {
			return;
		}		
		getWiring().getViewsSubComponent().getModule().getMenuManager().addMenuItemResponder(32, this, false);
		getWiring().getViewsSubComponent().getModule().getMenuManager().addMenuItemResponder(33, this, false);
		getWiring().getViewsSubComponent().getModule().getMenuManager().addMenuItemResponder(34, this, false);		
		setActionStates();
	}

	/**
	 * The grid consists of the four tables and the header. A null opposite component counts as
	 * outside.
	 */
	private boolean isInFocusGroup(Component c) {
		if(c == null) return false;
		if(c.equals(getHeaderScrollTable())) return true;
		if(c.equals(getHeaderLockedTable())) return true;
		if(c.equals(getBodyScrollTable())) return true;
		if(c.equals(getBodyLockedTable())) return true;
		if(c.equals(getHeaderTableModel().getFixedColBaseTable().getTableHeader())) return true;
		return false;
	}

	private Application getApplication() {
		return application;
	}

	private ViewDefinitionWiring getWiring() {
		return wiring;
	}

	private HeaderTableModel getHeaderTableModel() {
		return headerTableModel;
	}
	
	private BodyTableModel getBodyTableModel() {
		return bodyTableModel;
	}

	@SuppressWarnings("unused")
	private VisualizerToolbarManager getToolbarManager() {
		return toolbarManager;
	}

	@SuppressWarnings("unused")
	private FixedRowTablesSynchronizer getSynchronizer() {
		return synchronizer;
	}

	private FixedColBaseTable getHeaderTable() {
		return getHeaderTableModel().getFixedColBaseTable();
	}

	private FixedColBaseTable getBodyTable() {
		return getBodyTableModel().getFixedColBaseTable();
	}
	
	private JTable getHeaderScrollTable() {
		return getHeaderTableModel().getFixedColBaseTable().getScrollTable();
	}
	
	private JTable getHeaderLockedTable() {
		return getHeaderTableModel().getFixedColBaseTable().getLockedTable();
	}
	
	public JTable getBodyScrollTable() {
		return getBodyTableModel().getFixedColBaseTable().getScrollTable();
	}
	
	private JTable getBodyLockedTable() {
		return getBodyTableModel().getFixedColBaseTable().getLockedTable();
	}
	
	/**
	 * Data edits reach the view definition through the body model's format factory.
	 * setActionStates and the dialog wirings read it through the wiring instead.
	 */
	private ViewDefinition getViewDefinition() {
		return getFormatFactory().getViewDefinition();
	}

	private DesignerCellFormatFactory getFormatFactory() {
		return getBodyTableModel().getFormatFactory();
	}
	
	/**
	 * Every edit ends here. The wiring's update call is what reports the change.
	 */
	private void setDirty() {
		getWiring().updateObject(9999, "");
	}

}
