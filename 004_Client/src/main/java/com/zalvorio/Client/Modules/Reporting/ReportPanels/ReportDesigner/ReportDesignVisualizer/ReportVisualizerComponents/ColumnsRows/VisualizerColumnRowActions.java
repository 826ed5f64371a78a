/*
 * Turns clicks, toolbar actions and menu commands on the report designer's header and body grids
 * into edits of the report definition: text styles, colours, fonts, alignment, property dialogs,
 * inserting, moving and deleting rows and columns, column widths, and cut, copy and paste. One
 * instance listens to both fixed-column tables, their selection models and the shared
 * FixedRowTablesSynchronizer. Each selection change runs setActionStates, which enables or
 * disables toolbar actions and menu items from the selection and the pivot level. Commands arrive
 * as numeric ids in actionPerformed or menuSelected. They change ReportRow, ReportColumn and
 * ReportCell objects found through the format factory, then repaint and mark the report dirty.
 * Focus entering the group of five table components registers this object as toolbar listener and
 * menu responder, and focus leaving the group removes it.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportCommon.ReportCellEditor;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCells.ReportCellsColRowTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns.ReportColumnDetailsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns.ReportColumnFormatsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns.ReportColumnLimitationsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels.ReportLevelsRowsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.BodyTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.CellCopyTransferable;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.FixedRowTablesSynchronizer;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.HeaderTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerAttributeDialogs;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.Headers.SelectionSensitiveHeaderRenderer;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.FormulaAdapter;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRowLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatFactory;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportCellRenderer;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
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

/**
 * Implements mouse, focus, action, list-selection and menu listening in one object, so every
 * handler shares the click position, click source and clipboards held in the fields below.
 */
public class VisualizerColumnRowActions extends MouseAdapter implements FocusListener,
		ActionListener, ListSelectionListener, MenuResponder {

	private Application application;
	private ReportDesignWiredDataModel wiring;
	private HeaderTableModel headerTableModel;
	private BodyTableModel bodyTableModel;
	private VisualizerToolbarManager toolbarManager;
	private FixedRowTablesSynchronizer synchronizer;
	/**
	 * Position of the last click in the clicked component's coordinates, or -1 until the first
	 * click. Every popup, colour or font chooser and attribute dialog is anchored at this point,
	 * so a command issued before any click passes (-1, -1).
	 */
	private int x = -1;
	private int y = -1;
	/**
	 * Component that received the last click, or null before the first one. It is the invoker for
	 * the popup menu and the owner passed to every VisualizerAttributeDialogs instance.
	 */
	private JComponent clickSource;
	/**
	 * Built once in the constructor from the report current at that moment. It maps table
	 * coordinates to report rows, columns and cells, and the code treats a null result as a
	 * position that has no row or column.
	 */
	private ReportCellFormatFactory factory;
	/**
	 * Private clipboard that holds copied ReportColumn, ReportRow and CellCopyTransferable
	 * objects. Only plain strings are read from the system clipboard below, so structured copies
	 * stay inside this designer.
	 */
	private Clipboard cb = new Clipboard("reportCB");
	private Clipboard systemcb = Toolkit.getDefaultToolkit().getSystemClipboard();
	
	public VisualizerColumnRowActions(Application application,
			ReportDesignWiredDataModel wiring,
			HeaderTableModel headerTableModel,
			BodyTableModel bodyTableModel,
			VisualizerToolbarManager toolbarManager,
			FixedRowTablesSynchronizer synchronizer) {
		
		super();
		this.application = application;
		this.wiring = wiring;
		this.headerTableModel = headerTableModel;
		this.bodyTableModel = bodyTableModel;
		this.toolbarManager = toolbarManager;
		this.synchronizer = synchronizer;
		// Created before any listener is attached, because the first selection event already needs
		// the factory to resolve rows and columns.
		this.factory = new ReportCellFormatFactory(application, getReport());
		// Clicks on either table or on the header row record the position and can open the popup
		// menu.
		getHeaderTable().addMouseListener(this);
		getBodyTable().addMouseListener(this);
		headerTableModel.getFixedColBaseTable().getTableHeader().addMouseListener(this);
		getHeaderScrollTable().addFocusListener(this);
		getHeaderLockedTable().addFocusListener(this);
		getBodyScrollTable().addFocusListener(this);
		getBodyLockedTable().addFocusListener(this);
		// The column header reports focus but cannot take it, so a click on it is redirected to
		// the header scroll table in mouseClicked, and focus stays inside the group checked by
		// isInFocusGroup.
		getHeaderTableModel().getFixedColBaseTable().getTableHeader().addFocusListener(this);
		getHeaderTableModel().getFixedColBaseTable().getTableHeader().setFocusable(false);
		// Row selection on both tables and column selection on both header tables all lead to
		// setActionStates through valueChanged, so the toolbar follows every change in the
		// selection.
		getHeaderTable().getSelectionModel().addListSelectionListener(this);
		getBodyTable().getSelectionModel().addListSelectionListener(this);
		getHeaderScrollTable().getColumnModel().getSelectionModel().addListSelectionListener(this);
		getHeaderLockedTable().getColumnModel().getSelectionModel().addListSelectionListener(this);
		// Selections made through the synchronizer, such as a whole row or a whole column, arrive
		// as "row-selected" or "column-selected" commands and refresh the action states. Other
		// commands are ignored.
		synchronizer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("row-selected") ||
						e.getActionCommand().equals("column-selected")) {
					setActionStates();
				}
			}
		});
		// Swing's cut, copy and paste key bindings on these three tables are routed through
		// ClipboardTransferHandler to cut, copy and paste below, which use the private clipboard.
		getHeaderScrollTable().setTransferHandler(new ClipboardTransferHandler());
		getBodyScrollTable().setTransferHandler(new ClipboardTransferHandler());
		getBodyLockedTable().setTransferHandler(new ClipboardTransferHandler());
	}

	/**
	 * The single permission check. Every command entry point calls it first, and when it fails
	 * setActionStates disables all toolbar actions.
	 */
	public boolean isEditable() {
		if (!getWiring().getDataModel().canDesignReport(getWiring().getReport())) {
			return false;
		}
		return true;
	}
	
	public void mouseClicked(MouseEvent e) {
		// Commits a cell edit that is still open before the click changes the selection, so the
		// typed value is not lost.
		if (getBodyTable().isEditing()) {
			getBodyTable().endEdit();
		}
		x = e.getX();
		y = e.getY();
		clickSource = (JComponent)e.getSource();
		// For the scroll tables the stored x is shifted left by the width of the locked table. The
		// shifted point anchors the popup and the dialogs opened later.
		if (e.getSource().equals(getHeaderScrollTable()) ||
				e.getSource().equals(getBodyScrollTable())) {
			x -= getHeaderLockedTable().getWidth();
		}
		FixedColBaseTable selTable = getHeaderTable();
		if (e.getSource().equals(getBodyLockedTable()) ||
				e.getSource().equals(getBodyScrollTable())) {
			selTable = getBodyTable();
		}
		// Clicking moves keyboard focus to the clicked table, which triggers focusGained and so
		// attaches the toolbar and menu wiring.
		if (e.getSource() instanceof JComponent) {
			((JComponent)e.getSource()).requestFocusInWindow();
			if (e.getSource() instanceof JTableHeader) {
				getHeaderScrollTable().requestFocusInWindow();
			}
		}
		// A single click with any button other than the left one opens the designer popup, but
		// only when something is selected. For example, a right click with no selected cell
		// returns without showing a menu.
		if (e.getClickCount() == 1 && !SwingUtilities.isLeftMouseButton(e)) {
			if (synchronizer.getSelectedCellCount() == 0) {
				return;
			}
			showPopupMenu();
		}
	}

	private void showPopupMenu() {
		// Recomputed just before showing, so the popup entries reflect the selection made by this
		// same click.
		setActionStates();
		toolbarManager.getDesignerPopup().show(clickSource, x, y);
	}

	/**
	 * Starts every flag at true and combines them across the selection, so a toggle shows as on
	 * only when every selected item has that style. For example, a first row that is bold and
	 * italic and a second that is only bold give bold on and italic off. Any null row or column in
	 * the range disables and clears all three toggles. Underline is offered only for whole-row
	 * selections of row types 1 and 2. Column and cell selections always disable it.
	 */
	private void setTextFontActionStates() {
		boolean isBold = true;
		boolean isItalic = true;
		boolean isUnderlined = true;
		boolean enableBold = true;
		boolean enableItalic = true;
		boolean enableUnderline = true;
		if (synchronizer.isRowSelected()) {
			for (int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ReportRow row = factory.getReportRow(r);
				if (row == null) {
					enableBold = false;
					enableItalic = false;
					enableUnderline = false;
					isBold = false;
					isItalic = false;
					isUnderlined = false;
					break;
				}
				Font font = row.getFontAndColor().getFont();
				if (isBold) {
					isBold = font.isBold();
				}
				if (isItalic) {
					isItalic = font.isItalic();
				}
				if (isUnderlined) {
					// A single row of another type clears and disables underline for the whole
					// selection, but later rows still feed the bold and italic flags.
					if (row.getRowType() == 1 || 
							row.getRowType() == 2) {
						isUnderlined = row.isUnderscore();
					} else {
						isUnderlined = false;
						enableUnderline = false;
					}
				}
			}
		} else if (synchronizer.isColSelected()) {
			isUnderlined = false;
			enableUnderline = false;
			for (int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				ReportColumn column = factory.getReportColumn(c-1);
				if (column == null) {
					enableBold = false;
					enableItalic = false;
					enableUnderline = false;
					isBold = false;
					isItalic = false;
					isUnderlined = false;
					break;
				}
				Font font = column.getFontAndColor().getFont();
				if (isBold) {
					isBold = font.isBold();
				}
				if (isItalic) {
					isItalic = font.isItalic();
				}
			}
		} else if (synchronizer.getBodySelectedCellCount() > 0) {
			isUnderlined = false;
			enableUnderline = false;
			for (Point coord : synchronizer.getBodySelectedCells()) {
				ReportColumn reportColumn = factory.getReportColumn(coord.x);
				ReportRow reportRow = factory.getReportRow(coord.y);
				if (reportColumn == null || reportRow == null) {
					enableBold = false;
					enableItalic = false;
					enableUnderline = false;
					isBold = false;
					isItalic = false;
					isUnderlined = false;
					break;
				}
				// Finds the cell entry for this coordinate using the same 0 and 4 that the cell
				// editors below set as condition and action. A coordinate without such a cell uses
				// a fresh ReportCell's font.
				List<ReportCell> currentCells = factory.getReportCells(coord.x, coord.y, 0, 4, true);
				ReportCell currentCell = new ReportCell(reportRow, reportColumn, -1);
				if (currentCells.size() > 0) {
					currentCell = currentCells.get(0);
				}
				Font font = currentCell.getFontAndColor().getFont();
				if (isBold) {
					isBold = font.isBold();
				}
				if (isItalic) {
					isItalic = font.isItalic();
				}
			}
		} else {
			enableBold = false;
			enableItalic = false;
			enableUnderline = false;
			isBold = false;
			isItalic = false;
			isUnderlined = false;
		}
		// The second argument of each setActionEnabled and setToggleButtonState call is the same
		// id that actionPerformed dispatches on, so 23, 24 and 25 are the bold, italic and
		// underline commands handled by textFont.
		toolbarManager.setActionEnabled(2, 23, enableBold);
		toolbarManager.setActionEnabled(2, 24, enableItalic);
		toolbarManager.setActionEnabled(2, 25, enableUnderline);
		toolbarManager.setToggleButtonState(2, 23, isBold);
		toolbarManager.setToggleButtonState(2, 24, isItalic);
		toolbarManager.setToggleButtonState(2, 25, isUnderlined);
	}
	
	/**
	 * Derives the enabled state of every designer action from the selection counts, the last body
	 * row and column, and the pivot level, then pushes them to the toolbar and the cut, copy and
	 * paste menu items. The ids enabled here are the same ids actionPerformed dispatches on. With
	 * no design permission everything is disabled and nothing else is computed.
	 */
	private void setActionStates() {
		if (!isEditable()) {
			toolbarManager.setActionsEnabled(false);
			return;
		}
		boolean isSelectedRows = synchronizer.isRowSelected();
		boolean isSelectedCols = synchronizer.isColSelected();
		boolean isSelectedCells = synchronizer.isCellsSelected();
		int selectedRowCount = synchronizer.getSelectedRowCount();
		int selectedColCount = synchronizer.getSelectedColumnCount();
		int selectedCellCount = synchronizer.getSelectedCellCount();
		int selectedBodyCellCount = synchronizer.getBodySelectedCellCount();
		int selectedHeaderCellCount = synchronizer.getHeaderSelectedCellCount();
		int minSelectedRow = synchronizer.getMinSelectedRow();
		int minSelectedCol = synchronizer.getMinSelectedCol();
		// Row and column counts include the last row and column of the body table. Several rules
		// below exclude exactly that last index, for example a selected row equal to
		// tableRowCount-1.
		int tableRowCount = synchronizer.getBodyRowCount();
		int tableColumnCount = synchronizer.getBodyColumnCount();
		List<Point> selectedBodyCells = synchronizer.getBodySelectedCells();
		List<Point> selectedHeaderCells = synchronizer.getHeaderSelectedCells();
		ReportLevel pivot = getReportDefinition().getPivotLevel();

		// Alignment is allowed when isTitleCellsSelected finds a qualifying body cell, or when any
		// selected header cell has a report column. For a header cell the row must also resolve,
		// unless the pivot is missing, single-row or has no rows.
		boolean align = isTitleCellsSelected();
		for (Point coord : selectedHeaderCells) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			if (reportColumn == null) {
				continue;
			}
			ReportRow reportRow = factory.getReportRow(coord.y);
			boolean singleRowReport = pivot == null || pivot.isSingleRow() || pivot.getRows().isEmpty();
			if (singleRowReport || reportRow != null) {
				align = true;
				break;
			}
		}
		toolbarManager.setActionEnabled(1, 0, align);
		toolbarManager.setActionEnabled(1, 1, align);
		toolbarManager.setActionEnabled(1, 2, align);

		// Colour, font and clear-format actions need a row, column or body-cell selection. They
		// are withdrawn for rows or cells without a column selection when the pivot gives no
		// separate rows, and for a single selection of the last row or last column.
		boolean formats = false;
		if (isSelectedRows || isSelectedCols || selectedBodyCellCount > 0) {
			formats = true;
		}
		if ((isSelectedRows || selectedBodyCellCount > 0) && 
				!isSelectedCols && 
				(pivot == null || pivot.isSingleRow() || pivot.getRows().isEmpty())) {
			formats = false;
		}
		if (selectedRowCount == 1 && minSelectedRow == tableRowCount-1) {
			formats = false;
		}
		if (selectedColCount == 1 && minSelectedCol == tableColumnCount-1) {
			formats = false;
		}
		toolbarManager.setActionEnabled(1, 4, formats);
		toolbarManager.setActionEnabled(1, 5, formats);
		toolbarManager.setActionEnabled(1, 6, formats);
		toolbarManager.setActionEnabled(2, 7, formats);
		
		// Properties need exactly one column, one row, or one body cell with no whole row or
		// column selected. The last column, rows without a multi-row pivot, the last row, and any
		// non-column selection under a single-row pivot are all excluded.
		boolean properties = false;
		if (selectedColCount == 1 || selectedRowCount == 1 || (!isSelectedCols && !isSelectedRows && selectedBodyCellCount == 1)) {
			properties = true;
		}
		if (selectedColCount == 1 && minSelectedCol == tableColumnCount-1) {
			properties = false;
		}
		if (selectedRowCount == 1 && (pivot == null || pivot.isSingleRow() || pivot.getRows().isEmpty() || minSelectedRow == tableRowCount-1)) {
			properties = false;
		}
		if (pivot != null && pivot.isSingleRow() && selectedColCount != 1) {
			properties = false;
		}
		toolbarManager.setActionEnabled(1, 8, properties);
		
		// Insert-after is refused on the last row, while insert-before is allowed on any single
		// row of a multi-row pivot.
		boolean insertRowAfter = false;
		if (pivot != null && !pivot.isSingleRow() && selectedRowCount == 1 && minSelectedRow < tableRowCount-1) {
			insertRowAfter = true;
		}
		toolbarManager.setActionEnabled(2, 13, insertRowAfter);
		
		boolean insertRowBefore = false;
		if (pivot != null && !pivot.isSingleRow() && selectedRowCount == 1) {
			insertRowBefore = true;
		}
		toolbarManager.setActionEnabled(2, 12, insertRowBefore);

		// Example with 4 pivot rows and tableRowCount 5: row 0 can move down (0 < 3) but not up.
		// Row 3 can move up (3 >= 1 and 3 < 4) but not down (3 < 3 is false).
		boolean moveRowUp = false;
		boolean moveRowDown = false;
		if (pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0 && selectedRowCount == 1) {
			int noRows = pivot.getRows().size();
			if (minSelectedRow >= 1 && minSelectedRow < tableRowCount-1) {
				moveRowUp = true;
			}
			if (minSelectedRow < noRows-1) {
				moveRowDown = true;
			}
		}
		toolbarManager.setActionEnabled(2, 16, moveRowUp);
		toolbarManager.setActionEnabled(2, 17, moveRowDown);
		
		boolean delete = false;
		if (pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0 && selectedRowCount >= 1) {
			delete = true;
		}
		if (selectedColCount >= 1) {
			delete = true;
		}
		// Counts the selected columns of type 0 and refuses the delete when they would include
		// every such column the definition counts. For example, with one type-0 column, selecting
		// it together with others disables delete.
		if (selectedColCount >= 1) {
			int min = synchronizer.getMinSelectedCol();
			int max = synchronizer.getMaxSelectedCol();
			int noTitleCols = getReportDefinition().getTitleColumnCount();
			int deleteTitleCols = 0;
			for (int c = min; c <= max; c++) {
				ReportColumn reportColumn = factory.getReportColumn(c-1);
				if (reportColumn == null) {
					continue;
				}
				if (reportColumn.getColumnType() == 0) {
					deleteTitleCols++;
				}
			}
			if (deleteTitleCols >= noTitleCols) {
				delete = false;
			}
		}
		if (selectedRowCount == 1 && minSelectedRow == tableRowCount-1) {
			delete = false;
		}
		if (selectedColCount == 1 && minSelectedCol == tableColumnCount-1) {
			delete = false;
		}
		toolbarManager.setActionEnabled(1, 9, delete);
		
		// With no report columns at all, insert-after is enabled even without a column selection,
		// so the first column can be created. insertColumn then clamps its position to 0.
		boolean insertColsBefore = false;
		boolean insertColsAfter = false;
		if (selectedColCount == 1) { 
			insertColsBefore = true;
			if (minSelectedCol < tableColumnCount-1) {
				insertColsAfter = true;
			}
		} else if (getReportDefinition().getReportColumns().isEmpty()) {
			insertColsAfter = true;
		}
		toolbarManager.setActionEnabled(2, 11, insertColsAfter);
		toolbarManager.setActionEnabled(2, 10, insertColsBefore);
		
		boolean moveColumnRight = false;
		boolean moveColumnLeft = false;
		if (selectedColCount == 1) {
			// Converts the header column index to a report column index. Right needs a following
			// report column, and left needs c >= 1 and c below tableColumnCount-2.
			int c = synchronizer.getMinSelectedCol()-1;
			if (c < getReportDefinition().getReportColumns().size()-1) {
				moveColumnRight = true;
			}
			if (c >= 1 && c < tableColumnCount-2) {
				moveColumnLeft = true;
			}
		}
		toolbarManager.setActionEnabled(2, 15, moveColumnRight);
		toolbarManager.setActionEnabled(2, 14, moveColumnLeft);
		
		boolean columnWidth = false;
		if (selectedColCount >= 1 && minSelectedCol < tableColumnCount-1) {
			columnWidth = true;
		}
		toolbarManager.setActionEnabled(2, 19, columnWidth);
		boolean cut = canCut();
		boolean copy = canCopy();
		boolean paste = canPaste();
		//---
		toolbarManager.setActionEnabled(1, 21, copy);
		toolbarManager.setActionEnabled(1, 20, cut);
		toolbarManager.setActionEnabled(1, 22, paste);
		//---
		getWiring().getDataModel().getModule().getMenuManager().setMenuItemState(32, cut);
		getWiring().getDataModel().getModule().getMenuManager().setMenuItemState(33, copy);
		getWiring().getDataModel().getModule().getMenuManager().setMenuItemState(34, paste);
		
		setTextFontActionStates();
	}

	/**
	 * Copy works on one column or one row that is not the last one, or on any cell selection that
	 * covers no whole row or column.
	 */
	private boolean canCopy() {
		if (!isEditable()) {
			return false;
		}
		if (synchronizer.getSelectedColumnCount() == 1 && synchronizer.getMinSelectedCol() < 
				(synchronizer.getBodyColumnCount()-1)) {
			return true;
		}
		if (synchronizer.getSelectedRowCount() == 1 && synchronizer.getMinSelectedRow() < 
				(synchronizer.getBodyRowCount()-1)) {
			return true;
		}
		if (!synchronizer.isRowSelected() && !synchronizer.isColSelected() && 
				synchronizer.getSelectedCellCount() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Cut is limited to one whole column or one whole row, not the last one, because delete after
	 * the copy only removes rows or columns.
	 */
	private boolean canCut() {
		if (!isEditable()) {
			return false;
		}
		if (synchronizer.getSelectedColumnCount() == 1 && synchronizer.getMinSelectedCol() < 
			(synchronizer.getBodyColumnCount()-1)) {
			return true;
		}
		if (synchronizer.getSelectedRowCount() == 1 && synchronizer.getMinSelectedRow() < 
			(synchronizer.getBodyRowCount()-1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Paste needs matching clipboard content. A column goes onto a column selection that does not
	 * start at the last column. A row goes onto rows of a multi-row pivot that has rows. Copied
	 * cells or system-clipboard text go onto qualifying body cells or onto header cells when no
	 * whole row or column is selected.
	 */
	private boolean canPaste() {
		if (!isEditable()) {
			return false;
		}
		ReportLevel pivot = getReportDefinition().getPivotLevel();
		if (synchronizer.getSelectedColumnCount() > 0 && isReportColumnInClipboard() &&
				synchronizer.getMinSelectedCol() < 
				(synchronizer.getBodyColumnCount()-1)) {
			return true;
		}
		if (synchronizer.getSelectedRowCount() > 0 && isReportRowInClipboard() &&
				pivot != null && !pivot.isSingleRow() && pivot.getRows().size() > 0) {
			return true;
		}
		if (isTitleCellsSelected() && (isCellsInClipboard() || isStringInClipboard())) {
			return true;
		}
		if (!synchronizer.isRowSelected() && !synchronizer.isColSelected() &&
				synchronizer.getHeaderSelectedCellCount() > 0 && (isCellsInClipboard() || isStringInClipboard())) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when any selected body cell lies in a column of type 0 and in a row whose type is not
	 * 4. Cells that do not resolve to a column or row are skipped.
	 */
	private boolean isTitleCellsSelected() {
		for (Point coord : synchronizer.getBodySelectedCells()) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			if (reportColumn == null) {
				continue;
			}
			if (reportColumn.getColumnType() == 0) {
				ReportRow reportRow = factory.getReportRow(coord.y);
				if (reportRow == null) {
					continue;
				}
				if (reportRow.getRowType() != 4) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fired by each of the four selection models registered in the constructor, including while a
	 * drag is still adjusting, so the toolbar follows the selection live.
	 */
	public void valueChanged(ListSelectionEvent e) {
		setActionStates();
	}

	/**
	 * The action command is the numeric id that setActionStates enables. A command that is not a
	 * number is printed and ignored, and ids without a case fall through to the repaint only. Both
	 * tables are repainted after every command because any of them can change how cells render.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!isEditable()) {
			return;
		}
		int action = -1;
		try {
			action = Integer.parseInt(e.getActionCommand());
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return;
		}
		switch (action) {
			case 13 :
			case 12 :
				insertRow(action);
				break;
			case 11 :
			case 10 :
				insertColumn(action);
				break;
			case 7 :
				clearFormats();
				break;
			case 8 :
				setProperties();
				break;
			case 4 :
			case 5 :
				setColor(action);
				break;
			case 6 :
				setFont();
				break;
			case 9 :
				delete();
				break;
			case 0 :
			case 1 :
			case 2 :
				setAlignment(action);
				break;
			case 16 :
			case 17 :
				moveRow(action);
				break;
			case 14 :
			case 15 :
				moveColumn(action);
				break;
			case 19 :
				columnWidth();
				break;
			case 20 :
				cut();
				break;
			case 21 :
				copy();
				break;
			case 22 :
				paste();
				break;
			case 23 :
			case 24 :
			case 25 :
				// The event id is passed along as the first key for looking up the toggle button.
				textFont(e.getID(), action);
				break;
			default :
				break;
		}
		getHeaderTable().repaint();
		getBodyTable().repaint();
	}

	/**
	 * Reads the toggle button after its click, so selected means the style is being switched on.
	 * Whole rows are handled first, then whole columns, and otherwise the selected body cells. The
	 * style bits are combined so that only one style changes: with Font.BOLD 1 and Font.ITALIC 2,
	 * a bold-italic style 3 with bold switched off becomes (3 & 2) | 0 = 2, italic only.
	 */
	private void textFont(int id, int action) {
		JToggleButton toggleButton = toolbarManager.getToggleButton(id, action);
		if (toggleButton == null) {
			return;
		}
		Boolean selected = toggleButton.isSelected();
		if (synchronizer.isRowSelected()) {
			for (int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ReportRow row = factory.getReportRow(r);
				if (row == null) {
					continue;
				}
				if (action == 23) {
					int bold = selected ? Font.BOLD : 0;
					Font font = row.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.ITALIC) | bold);
					// Rows receive a new FontAndColor that keeps their background and text colour.
					// setFontFromColumn(false) makes the row's own font take effect instead of the
					// column's.
					row.setFontAndColor(new FontAndColor(font, 
							row.getFontAndColor().getBackgroundColor(), 
							row.getFontAndColor().getTextColor()));
					row.setFontFromColumn(false);
				}
				if (action == 24) {
					int italic = selected ? Font.ITALIC : 0;
					Font font = row.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.BOLD) | italic);
					row.setFontAndColor(new FontAndColor(font, 
							row.getFontAndColor().getBackgroundColor(), 
							row.getFontAndColor().getTextColor()));
					row.setFontFromColumn(false);
				}
				// Underline applies only to rows of type 1 or 2. The loop stops at the first row
				// of another type.
				if (action == 25) {
					if (row.getRowType() == 1 || 
							row.getRowType() == 2) {
						row.setUnderscore(selected);
					} else {
						return;
					}
				}
			}
			setDirty();
			return;
		}
		// Underline has no column or cell form, so it ends here when no whole row is selected.
		if (action == 25) {
			return;
		}
		if (synchronizer.isColSelected()) {
			for (int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				ReportColumn column = factory.getReportColumn(c-1);
				if (column == null) {
					continue;
				}
				// The column is marked as overriding standard formatting before its font changes,
				// so the changed font is the one used.
				column.setOverrideStandardFormatting(true);
				if (action == 23) {
					int bold = selected ? Font.BOLD : 0;
					Font font = column.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.ITALIC) | bold);
					column.getFontAndColor().setFont(font);
				}
				if (action == 24) {
					int bold = selected ? Font.ITALIC : 0;
					Font font = column.getFontAndColor().getFont();
					font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.BOLD) | bold);
					column.getFontAndColor().setFont(font);
				}
			}
			setDirty();
			return;
		}
		for (Point coord : synchronizer.getBodySelectedCells()) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			ReportRow reportRow = factory.getReportRow(coord.y);
			if (reportColumn == null || reportRow == null) {
				continue;
			}
			// An existing matching cell is taken out of the list and edited. Otherwise a new
			// ReportCell with sequence number -1 is built for this row and column.
			List<ReportCell> currentCells = factory.getReportCells(coord.x, coord.y, 0, 4, true);
			ReportCell currentCell = new ReportCell(reportRow, reportColumn, -1);
			if (currentCells.size() > 0) { // Has cell - modify
				currentCell = currentCells.get(0);
				getReportDefinition().getReportCells().removeAll(currentCells);
			}
			currentCell.setCondition(0);
			currentCell.setAction(4);
			if (action == 23) {
				int bold = selected ? Font.BOLD : 0;
				Font font = currentCell.getFontAndColor().getFont();
				font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.ITALIC) | bold);
				currentCell.getFontAndColor().setFont(font);
			}
			if (action == 24) {
				int bold = selected ? Font.ITALIC : 0;
				Font font = currentCell.getFontAndColor().getFont();
				font = CommonUtilities.deriveFont(font, (font.getStyle() & Font.BOLD) | bold);
				currentCell.getFontAndColor().setFont(font);
			}
			// Sorts, appends the edited cell at the end, renumbers every cell in list order so the
			// edited one gets the highest number, then sorts again. For example, with cells 0 to 2
			// already present, the appended cell is numbered 3.
			Collections.sort(getReportDefinition().getReportCells());
			getReportDefinition().getReportCells().add(currentCell);
			int s = 0;
			for (ReportCell cell : getReportDefinition().getReportCells()) {
				cell.setSeqNo(s);
				s++;
			}
			Collections.sort(getReportDefinition().getReportCells());
		}
		setDirty();
	}

	/**
	 * Maps action 0 to alignment 2, action 1 to 0 and action 2 to 4. Selected body cells change
	 * the title alignment of their row, but only in columns of type 0 and rows not of type 4.
	 * Selected header cells change the header alignment of their column.
	 */
	private void setAlignment(int action) {
		List<Point> selectedBodyCells = synchronizer.getBodySelectedCells();
		List<Point> selectedHeaderCells = synchronizer.getHeaderSelectedCells();
		int alignment = 2;
		switch (action) {
		case 0 :
			alignment = 2;
			break;
		case 1 :
			alignment = 0;
			break;
		case 2 :
			alignment = 4;
			break;
		}
		for (Point coord : selectedBodyCells) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			if (reportColumn == null) {
				continue;
			}
			if (reportColumn.getColumnType() == 0) {
				ReportRow reportRow = factory.getReportRow(coord.y);
				if (reportRow == null) {
					continue;
				}
				if (reportRow.getRowType() != 4) {
					reportRow.setTitleAlignment(alignment);
				}
			}
		}
		for (Point coord : selectedHeaderCells) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			if (reportColumn == null) {
				continue;
			}
			reportColumn.setHeaderAlignment(alignment);
		}
		setDirty();
	}

	/**
	 * Action 4 sets background colour and action 5 sets text colour. The chooser opens at the last
	 * click point, and a null result means the user cancelled, in which case nothing changes.
	 * Whole rows, then whole columns, then body cells are tried in that order, and each branch
	 * clears the selection once it applies the colour.
	 */
	private void setColor(int action) {
		if (synchronizer.isRowSelected()) {
			Color initColor = Color.white;
			ReportRow firstRow = factory.getReportRow(synchronizer.getMinSelectedRow());
			// The chooser starts from the first selected row's own colour only when that row does
			// not take the colour from its column. Otherwise it starts at white.
			if (firstRow != null && action == 4 && 
					!firstRow.isBackgroundColorFromColumn()) {
				initColor = firstRow.getFontAndColor().getBackgroundColor();
			}
			if (firstRow != null && action == 5 && 
					!firstRow.isFontColorFromColumn()) {
				initColor = firstRow.getFontAndColor().getTextColor();
			}
			Color selColor = new VisualizerAttributeDialogs(getApplication(), clickSource).createColorChooser(new Point(x, y), initColor);
			if (selColor == null) {
				return;
			}
			for (int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ReportRow row = factory.getReportRow(r);
				if (row == null) {
					continue;
				}
				if (action == 4) {
					// Each row is detached from the column's colour so the chosen value is the one
					// used.
					row.setBackgroundColorFromColumn(false);
					row.getFontAndColor().setBackgroundColor(selColor);
				}
				if (action == 5) {
					row.setFontColorFromColumn(false);
					row.getFontAndColor().setTextColor(selColor);
				}
			}
			synchronizer.clearSelection();
			setDirty();
			return;
		}
		if (synchronizer.isColSelected()) {
			Color initColor = Color.white;
			ReportColumn firstCol = factory.getReportColumn(synchronizer.getMinSelectedCol()-1);
			// The chooser is seeded with the first column's background whenever that column
			// already overrides standard formatting.
			if (firstCol != null && firstCol.isOverrideStandardFormatting()) {
				initColor = firstCol.getFontAndColor().getBackgroundColor();
			}
			Color selColor = new VisualizerAttributeDialogs(getApplication(), clickSource).createColorChooser(new Point(x, y), initColor);
			if (selColor == null) {
				return;
			}
			for (int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				ReportColumn column = factory.getReportColumn(c-1);
				if (column == null) {
					continue;
				}
				column.setOverrideStandardFormatting(true);
				if (action == 4) {
					column.getFontAndColor().setBackgroundColor(selColor);
				}
				if (action == 5) {
					column.getFontAndColor().setTextColor(selColor);
				}
			}
			synchronizer.clearSelection();
			setDirty();
			return;
		}

		//---
		Color initColor = Color.white;
		Color selColor = new VisualizerAttributeDialogs(getApplication(), clickSource).createColorChooser(new Point(x, y), initColor);
		if (selColor == null) {
			return;
		}
		for (Point coord : synchronizer.getBodySelectedCells()) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			ReportRow reportRow = factory.getReportRow(coord.y);
			if (reportColumn == null || reportRow == null) {
				continue;
			}
			List<ReportCell> currentCells = factory.getReportCells(coord.x, coord.y, 0, 4, true);
			ReportCell currentCell = new ReportCell(reportRow, reportColumn, -1);
			if (currentCells.size() > 0) { // Has cell - modify
				currentCell = currentCells.get(0);
				getReportDefinition().getReportCells().removeAll(currentCells);
			}
			// Edits follow the same remove, modify, append and renumber pattern as textFont.
			currentCell.setCondition(0);
			currentCell.setAction(4);
			if (action == 4) {
				currentCell.getFontAndColor().setBackgroundColor(selColor);
			}
			if (action == 5) {
				currentCell.getFontAndColor().setTextColor(selColor);
			}
			Collections.sort(getReportDefinition().getReportCells());
			getReportDefinition().getReportCells().add(currentCell);
			int s = 0;
			for (ReportCell cell : getReportDefinition().getReportCells()) {
				cell.setSeqNo(s);
				s++;
			}
			Collections.sort(getReportDefinition().getReportCells());
		}
		setDirty();
		synchronizer.clearSelection();
	}

	/**
	 * Works like setColor but for the whole font. The chooser starts from the report's standard
	 * font unless the first row or column already has its own. Body cells always start from the
	 * standard font. A null font means cancelled.
	 */
	private void setFont() {
		if (synchronizer.isRowSelected()) {
			Font initFont = getReport().getReportDefinition().getReportControl().getStdFontAndColor().getFont();
			ReportRow firstRow = factory.getReportRow(synchronizer.getMinSelectedRow());
			if (firstRow != null && !firstRow.isFontFromColumn()) {
				initFont = firstRow.getFontAndColor().getFont();
			}
			Font selFont = new VisualizerAttributeDialogs(getApplication(), clickSource).createFontChooser(new Point(x, y), initFont);
			if (selFont == null) {
				return;
			}
			for (int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ReportRow row = factory.getReportRow(r);
				if (row == null) {
					continue;
				}
				// Detaches each row from the column font before assigning the chosen one.
				row.setFontFromColumn(false);
				row.getFontAndColor().setFont(selFont);
			}
			setDirty();
			return;
		}
		if (synchronizer.isColSelected()) {
			Font initFont = getReport().getReportDefinition().getReportControl().getStdFontAndColor().getFont();
			ReportColumn firstCol = factory.getReportColumn(synchronizer.getMinSelectedCol()-1);
			if (firstCol != null && firstCol.isOverrideStandardFormatting()) {
				initFont = firstCol.getFontAndColor().getFont();
			}
			Font selFont = new VisualizerAttributeDialogs(getApplication(), clickSource).createFontChooser(new Point(x, y), initFont);
			if (selFont == null) {
				return;
			}
			for (int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				ReportColumn column = factory.getReportColumn(c-1);
				if (column == null) {
					continue;
				}
				column.setOverrideStandardFormatting(true);
				column.getFontAndColor().setFont(selFont);
			}
			setDirty();
			return;
		}
		Font initFont = getReport().getReportDefinition().getReportControl().getStdFontAndColor().getFont();
		Font selFont = new VisualizerAttributeDialogs(getApplication(), clickSource).createFontChooser(new Point(x, y), initFont);
		if (selFont == null) {
			return;
		}
		for (Point coord : synchronizer.getBodySelectedCells()) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			ReportRow reportRow = factory.getReportRow(coord.y);
			if (reportColumn == null || reportRow == null) {
				continue;
			}
			List<ReportCell> currentCells = factory.getReportCells(coord.x, coord.y, 0, 4, true);
			ReportCell currentCell = new ReportCell(reportRow, reportColumn, -1);
			if (currentCells.size() > 0) { // Has cell - modify
				currentCell = currentCells.get(0);
				getReportDefinition().getReportCells().removeAll(currentCells);
			}
			currentCell.setCondition(0);
			currentCell.setAction(4);
			currentCell.getFontAndColor().setFont(selFont);
			Collections.sort(getReportDefinition().getReportCells());
			getReportDefinition().getReportCells().add(currentCell);
			int s = 0;
			for (ReportCell cell : getReportDefinition().getReportCells()) {
				cell.setSeqNo(s);
				s++;
			}
			Collections.sort(getReportDefinition().getReportCells());
		}
		setDirty();
	}

	/**
	 * Removes custom formatting. Rows go back to taking font, text colour and background from
	 * their column. Columns stop overriding standard formatting. Body cells lose their matching
	 * cell entries, and the remaining cells are renumbered from 0.
	 */
	private void clearFormats() {
		if (synchronizer.isRowSelected()) {
			for (int r = synchronizer.getMinSelectedRow(); r <= synchronizer.getMaxSelectedRow(); r++) {
				ReportRow row = factory.getReportRow(r);
				if (row == null) {
					continue;
				}
				row.setFontFromColumn(true);
				row.setFontColorFromColumn(true);
				row.setBackgroundColorFromColumn(true);
			}
			synchronizer.clearSelection();
			setDirty();
			return;
		}
		if (synchronizer.isColSelected()) {
			for (int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
				ReportColumn column = factory.getReportColumn(c-1);
				if (column == null) {
					continue;
				}
				column.setOverrideStandardFormatting(false);
			}
			synchronizer.clearSelection();
			setDirty();
			return;
		}
		for (Point coord : synchronizer.getBodySelectedCells()) {
			ReportColumn reportColumn = factory.getReportColumn(coord.x);
			ReportRow reportRow = factory.getReportRow(coord.y);
			if (reportColumn == null || reportRow == null) {
				continue;
			}
			List<ReportCell> currentCells = factory.getReportCells(coord.x, coord.y, 0, 4, true);
			getReportDefinition().getReportCells().removeAll(currentCells);
			int s = 0;
			for (ReportCell cell : getReportDefinition().getReportCells()) {
				cell.setSeqNo(s);
				s++;
			}
			Collections.sort(getReportDefinition().getReportCells());
		}
		setDirty();
		synchronizer.clearSelection();
	}
	
	/**
	 * Column selection wins over row selection. Without either, setCellProperties runs, and it
	 * acts only when exactly one body cell is selected.
	 */
	private void setProperties() {
		if (synchronizer.isColSelected()) {
			setColumnProperties(synchronizer.getMinSelectedCol());
		} else if (synchronizer.isRowSelected()) {
			setRowProperties(synchronizer.getMinSelectedRow());
		} else {
			setCellProperties();
		}
	}

	/**
	 * Opens a dialog with formats, details and limitations tabs for one column. columnIndex is a
	 * header index, so columnIndex-1 is the report column. A separate wiring with delayed updates
	 * collects the edits, which are flushed on OK and cancelled otherwise. Cancel also restores
	 * the column type and the limitations cloned beforehand.
	 */
	private void setColumnProperties(int columnIndex) {
		ReportColumn reportColumn = factory.getReportColumn(columnIndex-1);
		if (reportColumn == null) {
			return;
		}
		ReportDesignWiredDataModel columnWiring = new ReportDesignWiredDataModel(getApplication(), getReport(), getWiring().getDataModel());
		columnWiring.setDelayUpdates(true);
		int columnType = reportColumn.getColumnType();
		//--- save for undo
		Vector<ReportColumnLimitation> limits = reportColumn.cloneLimitations(reportColumn);
		//---
		JPanel container = new JPanel(new BorderLayout(0, 2));
		container.setBorder(new EmptyBorder(9, 3, 3, 3));
		//----
		final ReportColumnFormatsPanel reportColumnFormatsPanel = new ReportColumnFormatsPanel(getApplication(), columnWiring);
		final ReportColumnDetailsPanel reportColumnDetailsPanel = new ReportColumnDetailsPanel(getApplication(), columnWiring, null);
		final ReportColumnLimitationsPanel reportColumnLimitationsPanel = new ReportColumnLimitationsPanel(getApplication(), columnWiring);

		Box typesBox = new Box(BoxLayout.X_AXIS);
		container.add(typesBox, BorderLayout.NORTH);
		typesBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column type"), 75, 20, SwingConstants.RIGHT, false));
		final JComboBox typesCombo = ComponentFactory.createFixedSizeComboBox(150, 20, CommonListsClient.getReportColumnTypesList(getApplication()));
		typesBox.add(ComponentFactory.createRA(1,1));
		typesBox.add(typesCombo);
		typesCombo.setSelectedItem(new LocalId(getApplication(), reportColumn.getColumnType(), ""));
		// When the definition reports this column as its only title column, its type cannot be
		// changed.
		if (getReportDefinition().isOnlyTitleColumn(reportColumn)) {
			typesCombo.setEnabled(false);
		}
		// A type change is applied to the column at once. The column is then pushed to all three
		// panels and their states refreshed, and the width spinner is disabled after that refresh.
		typesCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int type = ((LocalId)typesCombo.getSelectedItem()).getId();
				reportColumn.setColumnType(type);
				reportColumnFormatsPanel.setReportColumn(reportColumn);
				reportColumnDetailsPanel.setReportColumn(reportColumn);
				reportColumnLimitationsPanel.setReportColumn(reportColumn);
				reportColumnFormatsPanel.setComponentStates();
				reportColumnDetailsPanel.setComponentStates();
				reportColumnLimitationsPanel.setComponentStates();
				reportColumnFormatsPanel.getWidthSpinner().setEnabled(false);
				columnWiring.updateObject(9999, "");
			}
		});

		JTabbedPane columnsTabbedPane = new JTabbedPane(SwingConstants.TOP);
		columnsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		columnsTabbedPane.setFont(Application.getStandardFont());
		columnsTabbedPane.add(getApplication().getLocalName("Formats / Display"), reportColumnFormatsPanel);
		columnsTabbedPane.add(getApplication().getLocalName("Column Details"), reportColumnDetailsPanel);
		columnsTabbedPane.add(getApplication().getLocalName("Limitations"), reportColumnLimitationsPanel);
		columnsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.FORMAT));
		columnsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.DETAILS_SMALL));
		columnsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.ELEMENT_SMALL));
		container.add(columnsTabbedPane, BorderLayout.CENTER);

		// Pads the preferred size by 20 pixels in each direction. For example, 400 by 300 becomes
		// 420 by 320.
		Dimension d = container.getPreferredSize();
		if (d != null) {
			container.setPreferredSize(new Dimension(d.width+20, d.height+20));
		}

		columnsTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				reportColumnFormatsPanel.setComponentStates();
				reportColumnDetailsPanel.setComponentStates();
				reportColumnLimitationsPanel.setComponentStates();
			}
		});

		// The panels are prepared in this order: lists filled, current column set on the
		// definition, column given to each panel, wired values loaded, then component states set.
		reportColumnDetailsPanel.setComponentLists();
		reportColumnLimitationsPanel.setComponentLists();

		getReportDefinition().setCurrentColumn(reportColumn);

		reportColumnFormatsPanel.setReportColumn(reportColumn);
		reportColumnDetailsPanel.setReportColumn(reportColumn);
		reportColumnLimitationsPanel.setReportColumn(reportColumn);

		reportColumnFormatsPanel.updateWiredComponents();
		reportColumnDetailsPanel.updateWiredComponents();
		reportColumnLimitationsPanel.updateWiredComponents();

		reportColumnFormatsPanel.setComponentStates();
		reportColumnDetailsPanel.setComponentStates();
		reportColumnLimitationsPanel.setComponentStates();

		int r = new VisualizerAttributeDialogs(getApplication(), clickSource).createAttributeDialog(new Point(x, y), container);
		// Limitation edits still open in the ranges table are committed before the flush. The
		// on-screen width then follows the column width only when they differ.
		if (r == StdDialog.ST_OK) {
			reportColumnLimitationsPanel.getRangesTableModel().endEdit();
			columnWiring.flushDelayedUpdates();
			int w = reportColumn.getColumnWidth();
			if (headerTableModel.getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(columnIndex-1).getWidth() != w) {
				headerTableModel.getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(columnIndex-1).setWidth(w);
				headerTableModel.getFixedColBaseTable().getScrollTable().getColumnModel().getColumn(columnIndex-1).setPreferredWidth(w);
			}
			synchronizer.clearSelection();
		} else {
			columnWiring.cancelDelayedUpdates();
			reportColumn.setColumnType(columnType);
			reportColumn.setLimits(limits);
		}
	}
	
	/**
	 * Opens a row dialog built from the pivot's rows panel. It returns early when the row or the
	 * pivot is missing. Type, element ranges and limitations are cloned first so that cancel can
	 * restore them along with discarding the delayed updates.
	 */
	private void setRowProperties(int rowIndex) {
		ReportRow reportRow = factory.getReportRow(rowIndex);
		if (reportRow == null) {
			return;
		}
		ReportLevel pivot = getReportDefinition().getPivotLevel();
		if (pivot == null) {
			return;
		}
		ReportDesignWiredDataModel rowWiring = new ReportDesignWiredDataModel(getApplication(), getReport(), getWiring().getDataModel());
		rowWiring.setDelayUpdates(true);
		int rowType = reportRow.getRowType();
		Vector<Range> ranges = reportRow.cloneRanges(); // for undo
		Vector<ReportRowLimitation> limits = reportRow.cloneLimitations(reportRow); // for undo
		JPanel container = new JPanel(new BorderLayout(0, 2));
		container.setBorder(new EmptyBorder(9, 3, 3, 3));
		ReportLevelsRowsPanel rowsPanel = new ReportLevelsRowsPanel(getApplication(), rowWiring);
		// The current level and current row are set before the panel loads its wired values, so
		// the panel shows this row.
		getReportDefinition().setCurrentLevel(pivot);
		rowsPanel.setReportLevel(pivot);
		pivot.setCurrentReportRow(reportRow);
		rowsPanel.getSecondaryRangesPanel().setReportRow(reportRow);
		rowsPanel.updateWiredComponents();
		rowsPanel.setComponentStates();
		// The rows panel is emptied so that its formats, ranges and formula panels can be placed
		// as tabs in the dialog instead.
		rowsPanel.removeAll();
		final JTabbedPane rowTabbedPane = new JTabbedPane(SwingConstants.TOP);
		rowTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		rowTabbedPane.setFont(Application.getStandardFont());
		rowTabbedPane.add(getApplication().getLocalName("Formats / Display"), rowsPanel.getFormatsPanelInternal());
		rowTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.FORMAT));
		rowTabbedPane.add(getApplication().getLocalName("Ranges"), rowsPanel.getRangesPanelInternal());
		rowTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.ELEMENT_SMALL));
		rowTabbedPane.add(getApplication().getLocalName("Formula"), rowsPanel.getCalcPanelInternal());
		rowTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DETAILS_SMALL));
		// The formula tab is enabled only for row type 2 and the ranges tab only for types 0 and
		// 1. If the selected tab ends up disabled, the dialog falls back to the first tab.
		rowTabbedPane.setEnabledAt(2, rowType == 2);
		rowTabbedPane.setEnabledAt(1, rowType == 0 || rowType == 1);
		if (!rowTabbedPane.isEnabledAt(rowTabbedPane.getSelectedIndex())) {
			rowTabbedPane.setSelectedIndex(0);
		}
		rowTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				rowsPanel.setComponentStates();
			}
		});
		container.add(rowTabbedPane, BorderLayout.CENTER);

		Box typesBox = new Box(BoxLayout.X_AXIS);
		container.add(typesBox, BorderLayout.NORTH);
		typesBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Row type"), 75, 20, SwingConstants.RIGHT, false));
		final JComboBox typesCombo = ComponentFactory.createFixedSizeComboBox(150, 20, CommonListsClient.getReportRowTypesList(getApplication()));
		typesBox.add(ComponentFactory.createRA(1,1));
		typesBox.add(typesCombo);
		typesCombo.setSelectedItem(new LocalId(getApplication(), reportRow.getRowType(), ""));
		typesCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int type = ((LocalId)typesCombo.getSelectedItem()).getId();
				reportRow.setRowType(type);
				rowTabbedPane.setEnabledAt(2, type == 2);
				rowTabbedPane.setEnabledAt(1, type == 0 || type == 1);
				if (!rowTabbedPane.isEnabledAt(rowTabbedPane.getSelectedIndex())) {
					rowTabbedPane.setSelectedIndex(0);
				}
				rowsPanel.setComponentStates();
				rowWiring.updateObject(9999, "");
			}
		});
		
		int r = new VisualizerAttributeDialogs(getApplication(), clickSource).createAttributeDialog(new Point(x, y), container);
		// Both range tables commit any open edit before the flush. The body row height is then
		// updated with a floor of 1 pixel, so a height of 0 becomes 1.
		if (r == StdDialog.ST_OK) {
			rowsPanel.getRangesTableModel().endEdit();
			rowsPanel.getSecondaryRangesPanel().getRangesTableModel().endEdit();
			rowWiring.flushDelayedUpdates();
			if (bodyTableModel.getFixedColBaseTable().getRowHeight(rowIndex) != reportRow.getRowHeight()) {
				bodyTableModel.getFixedColBaseTable().setRowHeight(rowIndex, Math.max(reportRow.getRowHeight(), 1));
			}
			synchronizer.clearSelection();
		} else {
			rowWiring.cancelDelayedUpdates();
			reportRow.setRowType(rowType);
			reportRow.setElementRanges(ranges);
			reportRow.setLimits(limits);
		}
	}

	/**
	 * Edits the list of cell entries for the single selected body cell. Every cell in the
	 * definition is cloned first, and cancel replaces the whole list with those clones. A clone
	 * failure is only printed, so the copy used for cancel may be incomplete.
	 */
	private void setCellProperties() {
		List<Point> cells = synchronizer.getBodySelectedCells();
		if (cells.size() != 1) {
			return;
		}
		Point coord = cells.get(0);
		ReportColumn reportColumn = factory.getReportColumn(coord.x);
		ReportRow reportRow = factory.getReportRow(coord.y);
		if (reportColumn == null || reportRow == null) {
			return;
		}
		ReportDesignWiredDataModel cellWiring = new ReportDesignWiredDataModel(getApplication(), getReport(), getWiring().getDataModel());
		Vector<ReportCell> clonedCells = new Vector<ReportCell>(); 
		try {
			for (ReportCell cell : getReportDefinition().getReportCells()) {
				clonedCells.add(cell.clone());
			}
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		JPanel container = new JPanel(new BorderLayout(0, 2));
		container.setBorder(new EmptyBorder(9, 3, 3, 3));
		ReportCellsColRowTableModel tableModel = new ReportCellsColRowTableModel(getApplication(), cellWiring, 3600, 
				reportColumn, reportRow);
		BaseTable cellsTable = new BaseTable(tableModel);
		cellsTable.setRowHeight(20);
		cellsTable.setHeaderHeight(20);
		cellsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		cellsTable.setPreferredHeight(120);
		// Removing view column 0 twice hides the first two model columns. Their preferred widths
		// are subtracted from the total so the table is sized to the visible columns.
		cellsTable.removeColumn(cellsTable.getColumnModel().getColumn(0)); // remove seq no
		cellsTable.removeColumn(cellsTable.getColumnModel().getColumn(0)); // remove column no
		int w = tableModel.getTotalPreferredColumnWidth()-
				tableModel.getPreferredColumnWidth(0)-
				tableModel.getPreferredColumnWidth(1);
		cellsTable.setPreferredWidth(w);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), cellsTable);
		tableModel.createUpDownButtons();
		JToolBar tb = assembly.getToolBar();
		tb.add(new ThinSeparator());
		tb.add(tableModel.getMoveUp());
		tb.add(tableModel.getMoveDown());
		// Removes the first two toolbar items that the assembly provided. The move up and move
		// down buttons appended above stay.
		tb.remove(0);
		tb.remove(0);
		container.add(assembly, BorderLayout.CENTER);
		tableModel.updateComponentFromModel();
		
		// Delayed updates are switched on only after the table has loaded its data, so the initial
		// load is not held back.
		cellWiring.setDelayUpdates(true);
		int r = new VisualizerAttributeDialogs(getApplication(), clickSource).createAttributeDialog(new Point(x, y), container);
		if (r == StdDialog.ST_OK) {
			cellWiring.flushDelayedUpdates();
			synchronizer.clearSelection();
		} else {
			cellWiring.cancelDelayedUpdates();
			getReportDefinition().setReportCells(clonedCells);
		}
	}

	/**
	 * Inserts one row into the pivot level. The new row is a clone of the clipboard row if there
	 * is one, otherwise a clone of the selected row, otherwise a new row of type 3. Action 13
	 * inserts after and 12 before: with row 2 selected, 13 gives position 3 and 12 gives position
	 * 2. An empty pivot always inserts at 0.
	 */
	private void insertRow(int action) {
		int r = synchronizer.getMinSelectedRow();
		if (r < 0) {
			return;
		}
		if (getReportDefinition().getPivotLevel() == null) {
			return;
		}
		if (getReportDefinition().getPivotLevel().isSingleRow()) {
			return;
		}
		ReportRow modelRow = factory.getReportRow(r);
		ReportRow insertRow = new ReportRow(getReportDefinition().getPivotLevel(), -1);
		insertRow.setRowType(3);
		if (isReportRowInClipboard()) {
			try {
				insertRow = ((ReportRow)cb.getData(ReportRow.dataFlavor)).clone();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (modelRow != null) {
			try {
				insertRow = modelRow.clone();
			} catch (CloneNotSupportedException ex) {
				ex.printStackTrace();
			}
		}
		int pos = r;
		if (action == 13) {
			pos++;
		}
		if (getReportDefinition().getPivotLevel().getRows().isEmpty()) {
			pos = 0;
		}
		getReportDefinition().getPivotLevel().getRows().insertElementAt(insertRow, pos);
		// Renumbers all pivot rows after the insert, then updates the table, row height, selection
		// and the row references in formulas.
		int s = 0;
		for (ReportRow row : getReportDefinition().getPivotLevel().getRows()) {
			row.setSeqNo(s);
			s++;
		}
		bodyTableModel.fireTableRowsInserted(pos, pos);
		getBodyTable().setRowHeight(pos, Math.max(insertRow.getRowHeight(), 1));
		synchronizer.clearSelection();
		synchronizer.selectRows(pos, pos);
		FormulaAdapter.adjustFormula(application, getReportDefinition().getPivotLevel().getRows(), FormulaAdapter.INSERT, pos, pos);
		setDirty();
	}

	/**
	 * Swaps the selected row with its neighbour, next for 17 and previous for 12... for 16. With
	 * row 2 selected, 17 swaps rows 2 and 3 and selects 3. There is no bounds check here;
	 * setActionStates enables the move only when the neighbour exists.
	 */
	private void moveRow(int action) {
		int selRowNo = synchronizer.getMinSelectedRow();
		int swapRowNo = selRowNo + (action == 17 ? 1 : -1);
		Collections.swap(getReportDefinition().getPivotLevel().getRows(), selRowNo, swapRowNo);
		syncRows();
		synchronizer.clearSelection();
		synchronizer.selectRows(swapRowNo, swapRowNo);
		//---
		int moveAction = action == 17 ? FormulaAdapter.MOVE_DOWN : FormulaAdapter.MOVE_UP;
		FormulaAdapter.adjustFormula(application, getReportDefinition().getPivotLevel().getRows(), moveAction, selRowNo, selRowNo);
		//---
		setDirty();
	}

	/**
	 * Renumbers the pivot rows in list order and tells the body model everything changed. It then
	 * sets each table row height from its ReportRow, with a floor of 1, skipping rows whose height
	 * already matches.
	 */
	private void syncRows() {
		int s = 0;
		for (ReportRow row : getReportDefinition().getPivotLevel().getRows()) {
			row.setSeqNo(s);
			s++;
		}
		getBodyTableModel().fireTableDataChanged();
		for (ReportRow row : getReportDefinition().getPivotLevel().getRows()) {
			int ch = getBodyTable().getRowHeight(row.getSeqNo());
			int nh = row.getRowHeight();
			if (ch == nh) {
				continue;
			}
			getBodyTable().setRowHeight(row.getSeqNo(), Math.max(nh, 1));
		}
	}

	/**
	 * Inserts a report column. The source is a clone of the clipboard column if there is one,
	 * otherwise a clone of the selected column, otherwise a new column of type 0. Cell entries
	 * tied to the source column are duplicated for the new column. With header column 3 selected
	 * the report index is 2, action 11 moves it to 3, and a minimum selected column of 0 or less
	 * gives position 0.
	 */
	private void insertColumn(int action) {
		ReportColumn reportColumn = new ReportColumn(getReportDefinition());
		reportColumn.setColumnType(0);
		ReportColumn modelColumn = factory.getReportColumn(synchronizer.getMinSelectedCol()-1);
		if (isReportColumnInClipboard()) {
			try {
				reportColumn = ((ReportColumn)cb.getData(ReportColumn.dataFlavor)).clone();
				// Iterates over a copy of the cell list because the loop adds to the original.
				for (ReportCell cell : new Vector<ReportCell>(getReportDefinition().getReportCells())) {
					if (!cell.getReportColumn().equals(reportColumn)) {
						continue;
					}
					ReportCell reportCell = cell.clone();
					reportCell.setReportColumn(reportColumn);
					getReportDefinition().getReportCells().add(reportCell);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (synchronizer.isColSelected() && modelColumn != null) { // cloned column
			try {
				reportColumn = modelColumn.clone();
				for (ReportCell cell : new Vector<ReportCell>(getReportDefinition().getReportCells())) {
					if (!cell.getReportColumn().equals(modelColumn)) {
						continue;
					}
					ReportCell reportCell = cell.clone();
					reportCell.setReportColumn(reportColumn);
					getReportDefinition().getReportCells().add(reportCell);
				}
			} catch (CloneNotSupportedException ex) {
				ex.printStackTrace();
			}
		}
		int colIndex = synchronizer.getMinSelectedCol()-1;
		if (colIndex < 0) {
			colIndex = 0;
		} else if (action == 11) {
			colIndex++;
		}
		getReportDefinition().getReportColumns().insertElementAt(reportColumn, colIndex);
		int s = 0;
		for (ReportColumn column : getReportDefinition().getReportColumns()) {
			column.setSeqNo(s);
			s++;
		}
		// Builds the table column with the same renderer, editor, header renderer and width
		// listener as the others. It is added last, moved to view position colIndex+1, and then
		// every model index is renumbered by syncTableColumnsWithModelIndex.
		TableColumn tableColumn = new TableColumn(colIndex+1);
		tableColumn.setWidth(reportColumn.getColumnWidth());
		tableColumn.setPreferredWidth(reportColumn.getColumnWidth());
		tableColumn.setIdentifier(Integer.toString(colIndex+1));
		tableColumn.setHeaderValue(tableColumn.getIdentifier());
		tableColumn.setCellRenderer(new ReportCellRenderer());
		tableColumn.setCellEditor(new ReportCellEditor(getApplication(), getBodyScrollTable()));
		tableColumn.setHeaderRenderer(new SelectionSensitiveHeaderRenderer(getApplication(), getHeaderScrollTable()));
		tableColumn.setResizable(true);
		synchronizer.addWidthListenerToColumn(tableColumn);
		TableColumnModel columnModel = getHeaderTable().getScrollTable().getColumnModel();
		columnModel.addColumn(tableColumn);
		columnModel.moveColumn(columnModel.getColumnCount()-1, colIndex+1);
		syncTableColumnsWithModelIndex();
		synchronizer.clearSelection();
		synchronizer.selectColumns(colIndex+1, colIndex+1);
		FormulaAdapter.adjustFormula(application, getReportDefinition().getReportColumns(), FormulaAdapter.INSERT, colIndex, colIndex);
		setDirty();
	}

	/**
	 * Walks the scroll table's columns in view order and gives them model indexes 1, 2 and so on.
	 * The last column gets an empty identifier and header and cannot be resized. Every other
	 * column gets its number as header text. Each width is then reset from the header model's
	 * preferred width.
	 */
	private void syncTableColumnsWithModelIndex() {
		TableColumnModel columnModel = getHeaderTable().getScrollTable().getColumnModel();
		int s = 1;
		Enumeration<TableColumn> e = columnModel.getColumns();
		while (e.hasMoreElements()) {
			TableColumn tc = e.nextElement();
			tc.setModelIndex(s);
			if (e.hasMoreElements()) {
				tc.setIdentifier(Integer.toString(s));
				tc.setHeaderValue(tc.getIdentifier());
			} else {
				tc.setIdentifier("");
				tc.setHeaderValue("");
			}
			int w = getHeaderTableModel().getPreferredColumnWidth(s);
			getHeaderTable().getColumnModel().getColumn(s).setWidth(w);
			getHeaderTable().getColumnModel().getColumn(s).setPreferredWidth(w);
			getHeaderTable().getColumnModel().getColumn(s).setResizable(e.hasMoreElements());
			s++;
		}
	}

	/**
	 * Only whole rows or whole columns are deleted. A plain cell selection does nothing.
	 */
	private void delete() {
		if (synchronizer.isRowSelected()) {
			deleteRows();
		} else if (synchronizer.isColSelected()) {
			deleteColumns();
		}
	}

	/**
	 * Removes the selected pivot rows and every cell entry tied to them, then renumbers. It
	 * selects the row now at the old maximum index, clamped to the last row. For example, deleting
	 * rows 2 to 3 of 6 leaves 4 rows and selects row 3. Formulas are adjusted for the deleted
	 * range.
	 */
	private void deleteRows() {
		Vector<ReportRow> deleteRows = new Vector<ReportRow>();
		int minRow = synchronizer.getMinSelectedRow();
		int maxRow = synchronizer.getMaxSelectedRow();
		for (int r = minRow; r <= maxRow; r++) {
			ReportRow row = factory.getReportRow(r);
			if (row != null) {
				deleteRows.add(row);
			}
		}
		getReportDefinition().getPivotLevel().getRows().removeAll(deleteRows);
		syncRows();
		for (ReportCell cell : new Vector<ReportCell>(getReportDefinition().getReportCells())) {
			if (deleteRows.contains(cell.getReportRow())) {
				getReportDefinition().getReportCells().remove(cell);
			}
		}
		synchronizer.clearSelection();
		if (getReportDefinition().getPivotLevel().getRows().size() > 0) {
			if (maxRow >= getReportDefinition().getPivotLevel().getRows().size()) {
				maxRow = getReportDefinition().getPivotLevel().getRows().size() - 1;
			}
			synchronizer.selectRows(maxRow, maxRow);
		}
		FormulaAdapter.adjustFormula(application, getReportDefinition().getPivotLevel().getRows(), FormulaAdapter.DELETE, minRow, maxRow);
		setDirty();
	}

	/**
	 * Collects the report columns and their table columns before removing anything, because the
	 * table column lookup relies on the positions before removal. Each report column's cell
	 * entries are dropped, and formulas are adjusted with report indexes min-1 to max-1.
	 */
	private void deleteColumns() {
		int min = synchronizer.getMinSelectedCol();
		int max = synchronizer.getMaxSelectedCol();
		Vector<ReportColumn> deleteColumns = new Vector<ReportColumn>();
		Vector<TableColumn> deleteTableColumns = new Vector<TableColumn>();
		for (int c = min; c <= max; c++) {
			ReportColumn reportColumn = factory.getReportColumn(c-1);
			if (reportColumn != null) {
				deleteColumns.add(reportColumn);
				TableColumn tableColumn = getHeaderTable().getColumnModel().getColumn(c);
				deleteTableColumns.add(tableColumn);
			}
		}
		getReportDefinition().getReportColumns().removeAll(deleteColumns);
		for (ReportCell cell : new Vector<ReportCell>(getReportDefinition().getReportCells())) {
			if (deleteColumns.contains(cell.getReportColumn())) {
				getReportDefinition().getReportCells().remove(cell);
			}
		}
		for (TableColumn tc : deleteTableColumns) {
			getHeaderTable().getScrollTable().getColumnModel().removeColumn(tc);
		}
		syncColumns();
		FormulaAdapter.adjustFormula(application, getReportDefinition().getReportColumns(), FormulaAdapter.DELETE, min-1, max-1, false);
		synchronizer.clearSelection();
		// Selects the header column after max-1, clamped to the column count. For example,
		// deleting header columns 2 to 3 of 5 report columns leaves 3, so max becomes 2 and header
		// column 3 is selected.
		max--;
		if (max >= getReportDefinition().getReportColumns().size()) {
			max = getReportDefinition().getReportColumns().size()-1;
		}
		if (max >= 0) {
			synchronizer.selectColumns(max+1, max+1);
		}
		setDirty();
	}

	/**
	 * Swaps the report column with its neighbour, right for 15 and left for 14, and moves the
	 * table column the same way. With header column 3 selected, report index 2 swaps with 3 for
	 * action 15 and header column 4 is selected. The bounds are again guarded only by the
	 * enablement rules.
	 */
	private void moveColumn(int action) {
		int selColNo = synchronizer.getMinSelectedCol()-1;
		int swapColNo = selColNo + (action == 15 ? 1 : -1);
		Collections.swap(getReportDefinition().getReportColumns(), selColNo, swapColNo);
		getHeaderScrollTable().getColumnModel().moveColumn(selColNo, swapColNo);
		syncColumns();
		synchronizer.clearSelection();
		synchronizer.selectColumns(swapColNo+1, swapColNo+1);
		//---
		int moveAction = action == 15 ? FormulaAdapter.MOVE_DOWN : FormulaAdapter.MOVE_UP;
		FormulaAdapter.adjustFormula(application, getReportDefinition().getReportColumns(), moveAction, selColNo, selColNo);
		//---
		setDirty();
	}
	
	/**
	 * Keeps report column sequence numbers and table model indexes aligned after any change in
	 * column order or count.
	 */
	private void syncColumns() {
		int s = 0;
		for (ReportColumn column : getReportDefinition().getReportColumns()) {
			column.setSeqNo(s);
			s++;
		}
		syncTableColumnsWithModelIndex();
	}
	
	/**
	 * Asks for a width in a spinner from 0 to 400 in steps of 5, starting at the first selected
	 * column's width. The result is applied to every selected column, both in the report and in
	 * the table. For example, a selection of header columns 2 to 4 set to 120 changes report
	 * columns 1 to 3.
	 */
	private void columnWidth() {
		int firstCol = synchronizer.getMinSelectedCol();
		ReportColumn column = factory.getReportColumn(firstCol-1);
		if (column == null) {
			return;
		}
		int w = column.getColumnWidth();
		Box widthsPanel = new Box(BoxLayout.X_AXIS);
		widthsPanel.setBorder(new EmptyBorder(9, 3, 3, 3));
		widthsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column width"), 100, 18, SwingConstants.RIGHT, false));
		JSpinner width = ComponentFactory.createFixedSizeSpinner(40, 18);
		width.setModel(new SpinnerNumberModel(w, 0, 400, 5));
		widthsPanel.add(ComponentFactory.createRA(2,0));
		widthsPanel.add(width);
		int r = new VisualizerAttributeDialogs(getApplication(), clickSource).createAttributeDialog(new Point(x, y), widthsPanel);
		if (r != StdDialog.ST_OK) {
			return;
		}
		if (width.getModel().getValue() instanceof Number) {
			w = ((Number)width.getModel().getValue()).intValue();
		}
		for (int c = synchronizer.getMinSelectedCol(); c <= synchronizer.getMaxSelectedCol(); c++) {
			ReportColumn reportColumn = factory.getReportColumn(c-1);
			if (reportColumn == null) {
				continue;
			}
			reportColumn.setColumnWidth(w);
			getHeaderTable().getColumnModel().getColumn(c).setPreferredWidth(w);
			getHeaderTable().getColumnModel().getColumn(c).setWidth(w);
		}
		setDirty();
	}

	/**
	 * Any exception while querying the private clipboard is treated as no data, so a failed query
	 * disables paste instead of raising an error.
	 */
	private boolean isDataInClipboard(DataFlavor dataFlavor) {
		try {
			if (cb.isDataFlavorAvailable(dataFlavor)) {
				return true;
			}
		} catch (Exception ex) {
			// do nothing - means not available
		}
		return false;
	}

	private boolean isReportColumnInClipboard() {
		return isDataInClipboard(ReportColumn.dataFlavor);
	}
	
	private boolean isReportRowInClipboard() {
		return isDataInClipboard(ReportRow.dataFlavor);
	}
	
	private boolean isCellsInClipboard() {
		return isDataInClipboard(CellCopyTransferable.dataFlavor);
	}
	
	/**
	 * Plain text is the only content read from the system clipboard. It feeds cell and header
	 * pastes.
	 */
	private boolean isStringInClipboard() {
		try {
			if (systemcb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return true;
			}
		} catch (Exception ex) {
			// do nothing - means not available
		}
		return false;
	}

	/**
	 * Copies to the private clipboard and then deletes the selection. The states are refreshed
	 * afterwards so paste becomes available.
	 */
	private void cut() {
		if (!canCut()) {
			return;
		}
		copy(); // copy to cb
		delete(); // delete selection
		setActionStates();
	}
	
	/**
	 * Puts the selection on the private clipboard: a clone of the first selected column, a
	 * CellCopyTransferable of cells, or a clone of the first selected row. The wait cursor is
	 * shown while copying, and any exception is printed.
	 */
	private void copy() {
		if (!canCopy()) {
				return;
		}
		getApplication().setCursorWait();
		try {
			if (synchronizer.isColSelected()) {
				int c = synchronizer.getMinSelectedCol();
				ReportColumn reportColumn = factory.getReportColumn(c-1).clone();
				if (reportColumn == null) {
					return;
				}
				cb.setContents(reportColumn, null);
			} else if (!synchronizer.isRowSelected()) {
				CellCopyTransferable tf = new CellCopyTransferable();
				if (synchronizer.getBodySelectedCells().size() > 0) { // body copy
					List<Point> coords = synchronizer.getBodySelectedCells();
					// Cell positions are stored relative to the top-left of the selection. For
					// example, with selection minima at row 3 and column 1, the cell at x 2, y 4
					// is stored as column 1, row 1. Text is read from model column x+1.
					int rowOffset = getBodyScrollTable().getSelectionModel().getMinSelectionIndex();
					int colOffset = getBodyScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
					for (Point coord : coords) {
						ReportColumn reportColumn = factory.getReportColumn(coord.x);
						ReportRow reportRow = factory.getReportRow(coord.y);
						Vector<ReportCell> reportCells = new Vector<ReportCell>(
								factory.getReportCells(coord.x, coord.y, -1, -1, true));
						int col = coord.x - colOffset;
						int row = coord.y - rowOffset;
						Object o = getBodyTableModel().getValueAt(coord.y, coord.x+1);
						String text = o == null ? "" : o.toString();
						tf.addCell(col, row, reportColumn, reportRow, text, reportCells);
					}
				} else { // header copy
					// Header cells are copied as text only, with no row and no cell entries.
					List<Point> coords = synchronizer.getHeaderSelectedCells();
					int rowOffset = getHeaderScrollTable().getSelectionModel().getMinSelectionIndex();
					int colOffset = getHeaderScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
					for (Point coord : coords) {
						ReportColumn reportColumn = factory.getReportColumn(coord.x);
						int col = coord.x - colOffset;
						int row = coord.y - rowOffset;
						Object o = getHeaderTableModel().getValueAt(coord.y, coord.x+1);
						String text = o == null ? "" : o.toString();
						//---
						tf.addCell(col, row, reportColumn, null, text, new Vector<ReportCell>());
					}
				}
				if (tf.getCellCount() > 0) {
					cb.setContents(tf, null);
				}
			} else {
				int r = synchronizer.getMinSelectedRow();
				ReportRow reportRow = factory.getReportRow(r).clone();
				if (reportRow == null) {
					return;
				}
				cb.setContents(reportRow, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setActionStates();
		getApplication().setCursorDefault();
	}
	
	/**
	 * Applies the private clipboard, or system text, to the selection. A column or row replaces
	 * each selected target with a fresh clone that keeps the target's sequence number. Copied
	 * cells are written relative to the first selected cell, and plain text fills every selected
	 * editable cell. All text is cut to 250 characters, so a 300-character string keeps its first
	 * 250.
	 */
	private void paste() {
		if (!canPaste()) {
			return;
		}
		getApplication().setCursorWait();
		try {
			ReportLevel pivot = getReportDefinition().getPivotLevel();
			if (synchronizer.isColSelected() && isReportColumnInClipboard()) {
				Object o = cb.getData(ReportColumn.dataFlavor);
				if (o == null || !(o instanceof ReportColumn)) {
					return;
				}
				ReportColumn copyColumn = (ReportColumn)o;
				copyColumn.setReportDefinition(getReportDefinition());
				for (int colSeq = synchronizer.getMinSelectedCol()-1; 
						colSeq <= synchronizer.getMaxSelectedCol()-1; colSeq++) {
					ReportColumn targetColumn = factory.getReportColumn(colSeq);
					if (targetColumn == null) {
						break;
					}
					ReportColumn replaceColumn = copyColumn.clone();
					replaceColumn.setSeqNo(targetColumn.getSeqNo());
					replaceColumn.setReportDefinition(getReportDefinition());
					for (ReportColumnLimitation limit : replaceColumn.getLimits()) {
					}
					getReportDefinition().getReportColumns().setElementAt(replaceColumn, colSeq);
				}
			} else if (synchronizer.isRowSelected() && pivot != null && 
					!pivot.isSingleRow() && pivot.getRows().size() > 0 && isReportRowInClipboard()) {
				Object o = cb.getData(ReportRow.dataFlavor);
				if (o == null || !(o instanceof ReportRow)) {
					return;
				}
				ReportRow copyRow = (ReportRow)o;
				// Each replaced row resynchronises the table at once through syncRows, so row
				// heights follow the pasted row.
				for (int rowSeq = synchronizer.getMinSelectedRow(); 
						rowSeq <= synchronizer.getMaxSelectedRow(); rowSeq++) {
					ReportRow targetRow = factory.getReportRow(rowSeq);
					if (targetRow == null) {
						break;
					}
					ReportRow replaceRow = copyRow.clone();
					replaceRow.setSeqNo(targetRow.getSeqNo());
					getReportDefinition().getPivotLevel().getRows().setElementAt(replaceRow, rowSeq);
					syncRows();
				}
			} else if (isTitleCellsSelected()) {
				if (isCellsInClipboard() && synchronizer.getBodySelectedCellCount() > 0) {
					Object o = cb.getData(CellCopyTransferable.dataFlavor);
					if (o == null) {
						return;
					}
					CellCopyTransferable tf = (CellCopyTransferable)o;
					Point top = synchronizer.getBodySelectedCells().get(0);
					for (CellCopyTransferable.CopyCell cell : tf.getCells()) {
						String s = cell.getText();
						if (s.length() > 250) {
							s = s.substring(0, 250); // max of 250 characters - report
						}
						// Maps the stored relative position onto the target. A cell stored at
						// column 1, row 1 with the first selected cell at x 5, y 0 lands at model
						// column 7, row 1. Cells outside the editable area are skipped.
						int col = cell.getCol()+top.x+1;
						int row = cell.getRow()+top.y;
						if (!getBodyTableModel().isCellEditable(row, col)) {
							continue;
						}
						getBodyTableModel().setValueAt(s, row, col);
					}
				} else if (isStringInClipboard()) {
					Object o = systemcb.getData(DataFlavor.stringFlavor);
					if (o == null) {
						return;
					}
					String s = o.toString();
					if (s.length() > 250) {
						s= s.substring(0, 250);
					}
					for (Point coord : synchronizer.getBodySelectedCells()) {
						if (!getBodyTableModel().isCellEditable(coord.y, coord.x+1)) {
							continue;
						}
						getBodyTableModel().setValueAt(s, coord.y, coord.x+1);
					}
				}
			} else if (synchronizer.getHeaderSelectedCellCount() > 0) { // Can only be text
				if (isCellsInClipboard()) {
					Object o = cb.getData(CellCopyTransferable.dataFlavor);
					if (o == null) {
						return;
					}
					CellCopyTransferable tf = (CellCopyTransferable)o;
					Point top = synchronizer.getHeaderSelectedCells().get(0);
					for (CellCopyTransferable.CopyCell cell : tf.getCells()) {
						String s = cell.getText();
						if (s.length() > 250) {
							s = s.substring(0, 250); // max of 250 characters - report
						}
						int col = cell.getCol()+top.x+1;
						int row = cell.getRow()+top.y;
						if (!getHeaderTableModel().isCellEditable(row, col)) {
							continue;
						}
						getHeaderTableModel().setValueAt(s, row, col);
					}
				} else if (isStringInClipboard()) {
					Object o = systemcb.getData(DataFlavor.stringFlavor);
					if (o == null) {
						return;
					}
					String s = o.toString();
					if (s.length() > 250) {
						s= s.substring(0, 250);
					}
					for (Point coord : synchronizer.getHeaderSelectedCells()) {
						if (!getHeaderTableModel().isCellEditable(coord.y, coord.x+1)) {
							continue;
						}
						getHeaderTableModel().setValueAt(s, coord.y, coord.x+1);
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
	 * Receives the cut, copy and paste menu ids 32 to 34, which this object registers for in
	 * focusGained.
	 */
	public void menuSelected(ActionEvent e, int actionId) {
		if (!isEditable()) {
			return;
		}
		switch (actionId) {
			case 32 :
				cut();
				break;
			case 33 :
				copy();
				break;
			case 34 :
				paste();
				break;
			default :
				break;
		}
	}

	/**
	 * Connects Swing's clipboard key bindings to this class. The clipboard argument is ignored in
	 * favour of the private clipboard, and imports always run paste and report success.
	 */
	private class ClipboardTransferHandler extends TransferHandler {
		
		public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
			if (action == TransferHandler.COPY) {
				copy();
			}
			if (action == TransferHandler.MOVE) {
				cut();
			}
		}

		public boolean importData(JComponent comp, Transferable t) {
			paste();
			return true;
		}
	}
	
	/**
	 * Ignores temporary focus changes and moves between the grouped tables. Otherwise it disables
	 * the toolbar actions and the extra button, and detaches from the toolbar and the cut, copy
	 * and paste menu items, so another component can take them over.
	 */
	public void focusLost(FocusEvent e) {
		if (e.isTemporary() || isInFocusGroup(e.getOppositeComponent())) {
			return;
		}
		toolbarManager.setActionsEnabled(false);
		toolbarManager.getExtraToolbarButton(0).setEnabled(false);
		toolbarManager.removeActionListener(this);
		getWiring().getDataModel().getModule().getMenuManager().removeMenuItemResponder(32);
		getWiring().getDataModel().getModule().getMenuManager().removeMenuItemResponder(33);
		getWiring().getDataModel().getModule().getMenuManager().removeMenuItemResponder(34);
	}

	/**
	 * Reverses focusLost when focus enters the group from outside. Listeners are attached first,
	 * and setActionStates then runs so the toolbar shows the current selection.
	 */
	public void focusGained(FocusEvent e) {
		if (e.isTemporary() || isInFocusGroup(e.getOppositeComponent())) {
			return;
		}
		toolbarManager.addActionListener(this);
		getWiring().getDataModel().getModule().getMenuManager().addMenuItemResponder(32, this, false);
		getWiring().getDataModel().getModule().getMenuManager().addMenuItemResponder(33, this, false);
		getWiring().getDataModel().getModule().getMenuManager().addMenuItemResponder(34, this, false);
		setActionStates();
		toolbarManager.getExtraToolbarButton(0).setEnabled(true);
	}
	
	/**
	 * The focus group is both tables of each grid plus the header's column header. A null opposite
	 * component, such as focus arriving from another window, counts as outside.
	 */
	private boolean isInFocusGroup(Component c) {
		if (c == null) {
			return false;
		}
		if (c.equals(getHeaderScrollTable())) {
			return true;
		}
		if (c.equals(getHeaderLockedTable())) {
			return true;
		}			
		if (c.equals(getBodyScrollTable())) {
			return true;
		}			
		if (c.equals(getBodyLockedTable())) {
			return true;
		}			
		if (c.equals(getHeaderTableModel().getFixedColBaseTable().getTableHeader())) {
			return true;
		}
		return false;
	}
	
	private Application getApplication() {
		return application;
	}

	private ReportDesignWiredDataModel getWiring() {
		return wiring;
	}

	private HeaderTableModel getHeaderTableModel() {
		return headerTableModel;
	}

	private BodyTableModel getBodyTableModel() {
		return bodyTableModel;
	}

	private VisualizerToolbarManager getToolbarManager() {
		return toolbarManager;
	}

	private FixedRowTablesSynchronizer getSynchronizer() {
		return synchronizer;
	}

	/**
	 * The report is read through the wiring on each call instead of being cached, unlike factory,
	 * which keeps the report it was built with.
	 */
	private Report getReport() {
		return getWiring().getReport();
	}

	private ReportDefinition getReportDefinition() {
		return getReport().getReportDefinition();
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

	private ReportCellFormatFactory getFactory() {
		return factory;
	}
	
	/**
	 * Every command that changes the report ends here, passing the same 9999 and empty string that
	 * the dialogs' type-change listeners pass.
	 */
	private void setDirty() {
		getWiring().updateObject(9999, "");
	}

}
