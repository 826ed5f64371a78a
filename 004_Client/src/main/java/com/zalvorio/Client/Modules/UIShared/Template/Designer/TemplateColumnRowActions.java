/*
 * Turns mouse, focus, toolbar and menu events from a template designer's fixed-column table into
 * edits on the mediator's template definition. Each edit is followed by table-model events, a
 * selection reset and the mediator's dirty flag. A mouse click records its point and source, and
 * the popup and every attribute dialog later open there. setActionStates enables toolbar and menu
 * ids from the current selection, and actionPerformed dispatches those same numeric ids to the
 * edit methods. Focus registers this object as toolbar listener and cut/copy/paste menu responder,
 * and leaving the table group unregisters it. Template column n appears as design-table column n +
 * 1.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerAttributeDialogs;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.Headers.SelectionSensitiveHeaderRenderer;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;

import java.awt.Color;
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * One instance listens to the design table, its header and both inner tables, so the click fields
 * below carry state from whichever part was clicked last.
 */
public class TemplateColumnRowActions extends MouseAdapter implements FocusListener, ActionListener, MenuResponder {
    private Application application;
    private TemplateDesignMediator designMediator;
    private VisualizerToolbarManager toolbarManager;

    /**
     * Last click position, relative to clickSource; both stay -1 until the first click, so a
     * dialog opened from the toolbar before any click is anchored at (-1, -1).
     */
    private int x = -1;
    private int y = -1;
    /**
     * Component that received the last click; it stays null until a click and is handed to the
     * popup and to every VisualizerAttributeDialogs as its owner.
     */
    private JComponent clickSource;

    /**
     * System clipboard: copy writes cloned cells to it, and canPaste and paste read the template
     * cell flavor back from it.
     */
    private Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * The same object becomes mouse listener, focus listener and transfer handler owner, so
     * clicks, focus changes and Swing clipboard keystrokes all end up in the methods below.
     */
    public TemplateColumnRowActions(Application application, TemplateDesignMediator designMediator, VisualizerToolbarManager toolbarManager) {
        this.application = application;
        this.designMediator = designMediator;
        this.toolbarManager = toolbarManager;

        getDesignTableModel().getFixedColBaseTable().addMouseListener(this);
        getDesignTableModel().getFixedColBaseTable().getTableHeader().addMouseListener(this);

        getScrollTable().addFocusListener(this);
        getLockedTable().addFocusListener(this);
        getDesignTableModel().getFixedColBaseTable().getTableHeader().addFocusListener(this);
        // The header never keeps focus; mouseClicked moves focus to the scroll table when the
        // header is clicked.
        getDesignTableModel().getFixedColBaseTable().getTableHeader().setFocusable(false);

        // Swing's cut/copy/paste bindings on the scroll table go through ClipboardTransferHandler
        // instead of the default text transfer.
        getScrollTable().setTransferHandler(new ClipboardTransferHandler());
    }

    /**
     * Every action depends on this: while the design table model is disabled, setActionStates
     * turns all actions off and actionPerformed and menuSelected ignore their events.
     */
    private boolean isEditable() {
        return getDesignTableModel().isEnabled();
    }

    /**
     * Stores which part was released on in the mediator (0 scroll table, 1 locked table, 2 any
     * header), then refreshes action states so the toolbar follows the new selection.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.getSource().equals(getScrollTable())) {
            designMediator.setTableSelectionType(0);
        }
        if (e.getSource().equals(getLockedTable())) {
            designMediator.setTableSelectionType(1);
        }
        if (e.getSource() instanceof JTableHeader) {
            designMediator.setTableSelectionType(2);
        }
        setActionStates();
    }

    public void mouseClicked(MouseEvent e) {
        // Any cell edit still in progress is ended before the click changes selection or opens a
        // popup.
        if (getDesignTable().isEditing()) {
            getDesignTable().endEdit();
        }

        // The point and source kept here position the popup and all dialogs opened later by the
        // toolbar, menu or popup.
        x = e.getX();
        y = e.getY();
        clickSource = (JComponent) e.getSource();
        if (e.getSource().equals(getScrollTable())) {
            // For the scroll table x is shifted left by the locked table's width; for example, a
            // click at x = 250 with a locked width of 60 stores 190.
            x = x - getLockedTable().getWidth();
        }
        if (e.getSource() instanceof JComponent) {
            ((JComponent) e.getSource()).requestFocusInWindow();
            // The header is not focusable, so a header click gives focus to the scroll table,
            // which triggers focusGained registration.
            if (e.getSource() instanceof JTableHeader) {
                getScrollTable().requestFocusInWindow();
            }
        }
        if (e.getClickCount() == 1) {
            // A single click with any button other than the left opens the popup, but only when
            // both a row and a column are selected.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                if (getDesignTable().getSelectedRow() == -1 || getDesignTable().getSelectedColumn() == -1) {
                    return;
                }
                showPopupMenu();
            }
        }
    }

    /**
     * States are refreshed first so the popup entries match the current selection; the popup opens
     * at the recorded click point on the recorded source.
     */
    public void showPopupMenu() {
        setActionStates();
        toolbarManager.getDesignerPopup().show(clickSource, x, y);
    }

    /**
     * The second argument of setActionEnabled is the same id that actionPerformed switches on; the
     * first takes 1 or 2 here. When editing is off everything is disabled and nothing else is
     * computed.
     */
    public void setActionStates() {
        // set toolbar and main menu actions
        if (!isEditable()) {
            toolbarManager.setActionsEnabled(false);
            return;
        }

        boolean enable;
        // Alignment (0 to 2), colors (4, 5) and font (6) need both a lead row and a lead column.
        enable = getDesignTable().getSelectedRow() >= 0 && getDesignTable().getSelectedColumn() >= 0;

        toolbarManager.setActionEnabled(1, 0, enable);
        toolbarManager.setActionEnabled(1, 1, enable);
        toolbarManager.setActionEnabled(1, 2, enable);

        toolbarManager.setActionEnabled(1, 4, enable);
        toolbarManager.setActionEnabled(1, 5, enable);
        toolbarManager.setActionEnabled(1, 6, enable);

        int selectedRowCount = getDesignTable().getSelectedRowCount();
        int selectedColCount = getDesignTable().getSelectedColumnCount();

        enable = getDesignTable().getSelectedRow() >= 0 && getDesignTable().getSelectedColumn() >= 0;
        // Properties (8) uses the same lead-cell condition.
        toolbarManager.setActionEnabled(1, 8, enable);

        // toggle row insert before and after
        enable = designMediator.isRowHeaderSelected() && selectedRowCount == 1;
        // Row insert before (12) and after (13) needs the row header selected with exactly one row
        // chosen.
        toolbarManager.setActionEnabled(2, 13, enable);
        toolbarManager.setActionEnabled(2, 12, enable);

        // toggle row move up and down
        boolean moveUp = false;
        boolean moveDown = false;
        // Up needs a row above and down a row below; with 5 rows, row 4 allows only up and row 0
        // allows only down.
        if (selectedRowCount == 1) {
            int selRow = getDesignTable().getSelectedRow();
            int noRows = getDesignTable().getRowCount();
            if (selRow >= 1) {
                moveUp = true;
            }
            if (selRow < noRows - 1) {
                moveDown = true;
            }
        }

        toolbarManager.setActionEnabled(2, 16, moveUp);
        toolbarManager.setActionEnabled(2, 17, moveDown);

        // toggle delete selected rows/columns
        enable = designMediator.isRowHeaderSelected() && getScrollTable().getRowCount() > getScrollTable().getSelectedRowCount() ||
                designMediator.isColumnHeaderSelected() && getScrollTable().getColumnCount() > getScrollTable().getSelectedColumnCount();
        // Delete (9) stays enabled only if at least one row or column would remain. With 4 rows
        // all selected, 4 > 4 is false and the action is off. The counts come from the scroll
        // table.
        toolbarManager.setActionEnabled(1, 9, enable);

        // toggle column insert before and after
        enable = designMediator.isColumnHeaderSelected() && selectedColCount == 1;
        // Column insert before (10) and after (11) mirrors the row rule: the column header is
        // selected and exactly one column is chosen.
        toolbarManager.setActionEnabled(2, 11, enable);
        toolbarManager.setActionEnabled(2, 10, enable);

        // toggle column move right and left
        boolean moveRight = false;
        boolean moveLeft = false;
        // c is a design-table column, where 1 is the first template column, so left needs c > 1.
        // With 4 design columns, c = 1 allows only right and c = 3 only left.
        if (selectedColCount == 1) {
            int c = getDesignTable().getSelectedColumn();
            if (c < (getDesignTable().getColumnCount() - 1)) {
                moveRight = true;
            }
            if (c > 1) {
                moveLeft = true;
            }
        }

        toolbarManager.setActionEnabled(2, 15, moveRight);
        toolbarManager.setActionEnabled(2, 14, moveLeft);

        // toggle column width
        boolean columnWidth = false;
        if (selectedColCount >= 1) {
            columnWidth = true;
        }
        // The width dialog (19) needs at least one selected column.
        toolbarManager.setActionEnabled(2, 19, columnWidth);

        // set copy/cut/paste
        boolean cut = canCut();
        boolean copy = canCopy();
        boolean paste = canPaste();

        // The clipboard ids 20 to 22 on the toolbar and the menu items 32 to 34 below get the same
        // three states.
        toolbarManager.setActionEnabled(1, 21, copy);
        toolbarManager.setActionEnabled(1, 20, cut);
        toolbarManager.setActionEnabled(1, 22, paste);
        // Without a module there is no menu manager to update; the toolbar has already been set.
        if (designMediator.getModule() == null) return;

        designMediator.getModule().getMenuManager().setMenuItemState(32, cut);
        designMediator.getModule().getMenuManager().setMenuItemState(33, copy);
        designMediator.getModule().getMenuManager().setMenuItemState(34, paste);
    }

    /**
     * Copy needs exactly one selected cell: one row and one column.
     */
    private boolean canCopy() {
        if (!isEditable()) return false;

        if (getDesignTable().getSelectedColumnCount() == 1 && getDesignTable().getSelectedRowCount() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Same single-cell rule as canCopy, since cut copies the cell before clearing it.
     */
    private boolean canCut() {
        if (!isEditable()) return false;

        if (getDesignTable().getSelectedColumnCount() == 1 && getDesignTable().getSelectedRowCount() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Paste is offered only when the clipboard holds the template cell flavor; plain text does not
     * count.
     */
    private boolean canPaste() {
        if (!isEditable()) return false;

        if (isCellInClipboard()) {
            return true;
        }
        return false;
    }

    /**
     * Action commands are numeric strings. A non-numeric command prints its stack trace and is
     * ignored. Ids with no case, such as 3, 7 or 18, do nothing but still cause a repaint.
     */
    public void actionPerformed(ActionEvent e) {
        if (!isEditable()) return;

        int action = -1;
        try {
            action = Integer.parseInt(e.getActionCommand());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }

        switch (action) {
            case 0:
            case 1:
            case 2:
                setAlignment(action);
                break;

            case 4:
            case 5:
                setColor(action);
                break;

            case 6:
                setFont();
                break;

            case 9:
                delete();
                break;

            case 10:
            case 11:
                insertColumn(action);
                break;

            case 12:
            case 13:
                insertRow(action);
                break;

            case 14:
            case 15:
                moveColumn(action);
                break;

            case 16:
            case 17:
                moveRow(action);
                break;

            case 19:
                columnWidth();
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
            case 8:
                setProperties();
                break;
            default:
                break;
        }
        getDesignTable().repaint();
    }

    /**
     * Each existing cell in the cross product of selected design rows and selected scroll-table
     * columns gets the alignment value mapped from the action; missing cells are skipped.
     * Selection is cleared afterwards.
     */
    private void setAlignment(int action) {
        int[] selectedRows = getDesignTable().getSelectedRows();
        int[] selectedCols = getScrollTable().getSelectedColumns();

        for (int i = 0; i < selectedRows.length; i++) {
            for (int j = 0; j < selectedCols.length; j++) {
                TemplateCell cell = designMediator.getTemplateDefinition().getCell(selectedRows[i], selectedCols[j]);
                if (cell != null) {
                    switch (action) {
                        case 0:
                            cell.setHorizontalAlignment(2);
                            break;
                        case 1:
                            cell.setHorizontalAlignment(0);
                            break;
                        case 2:
                            cell.setHorizontalAlignment(4);
                            break;
                    }
                }
            }
        }
        designMediator.setDirty();
        getDesignTable().clearSelection();
    }

    /**
     * Action 5 changes the text color and 4 the background. The branch is chosen by what is
     * selected. Each branch seeds the chooser at the click point from an existing cell, returns
     * unchanged when the chooser gives null, and otherwise clears the selection and marks the
     * template dirty.
     */
    private void setColor(int action) {
        boolean isTextColor = action == 5;
        // Row header: the seed comes from the first cell of the lead row, and every cell of each
        // selected row is recolored. A lead row without cells opens no dialog and changes nothing.
        if (designMediator.isRowHeaderSelected()) {
            Color initColor = Color.white;
            int minSelectedRow = getDesignTable().getSelectedRow();

            TemplateRow templateRow = designMediator.getTemplateDefinition().getRow(minSelectedRow);
            if (templateRow == null) return;

            if (templateRow.getRowCells().size() > 0) {
                FontAndColor fontAndColor = templateRow.getRowCells().get(0).getFontAndColor();
                initColor = isTextColor ? fontAndColor.getTextColor() : fontAndColor.getBackgroundColor();
                VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);

                Color selColor = dialogs.createColorChooser(new Point(x, y), initColor);
                if (selColor == null) return;

                int[] selectedRows = getDesignTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    templateRow = designMediator.getTemplateDefinition().getRow(selectedRows[i]);
                    if (templateRow == null) continue;

                    for (TemplateCell cell : templateRow.getRowCells()) {
                        if (isTextColor) {
                            cell.getFontAndColor().setTextColor(selColor);
                        } else {
                            cell.getFontAndColor().setBackgroundColor(selColor);
                        }
                    }
                }
                getDesignTable().clearSelection();
                designMediator.setDirty();
                return;
            }
        } else if (designMediator.isColumnHeaderSelected()) {
            // Column header: the chosen color goes to the selected columns in every row, with the
            // scroll-table column index used directly as the row-cell index.
            Color initColor = Color.white;
            // get initial color from the first selected row
            TemplateCell cell = designMediator.getTemplateDefinition().getCell(getDesignTable().getSelectedRow(),
                    getScrollTable().getSelectedColumn() - 1);
            if (cell != null) {
                if (isTextColor) {
                    initColor = cell.getFontAndColor().getTextColor();
                } else {
                    initColor = cell.getFontAndColor().getBackgroundColor();
                }
            }
            VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);
            Color selColor = dialogs.createColorChooser(new Point(x, y), initColor);
            if (selColor == null) return;

            int[] selectedCols = getScrollTable().getSelectedColumns();
            for (int row = 0; row < getDesignTable().getRowCount(); row++) {
                TemplateRow templateRow = designMediator.getTemplateDefinition().getRow(row);
                if (templateRow == null) continue;

                for (int j = 0; j < selectedCols.length; j++) {
                    int col = selectedCols[j];
                    cell = templateRow.getRowCells().get(col);
                    if (isTextColor) {
                        cell.getFontAndColor().setTextColor(selColor);
                    } else {
                        cell.getFontAndColor().setBackgroundColor(selColor);
                    }
                }
            }
            getDesignTable().clearSelection();
            designMediator.setDirty();
            return;
        } else {
            // Plain cell selection: the seed is the lead cell's color, or white if that cell or
            // its FontAndColor is missing. Each existing cell in selected rows × selected columns
            // is changed.
            TemplateCell scell = designMediator.getTemplateDefinition().getCell(getDesignTable().getSelectedRow(),
                    getScrollTable().getSelectedColumn());
            Color initColor = Color.white;
            if (scell != null && scell.getFontAndColor() != null) {
                initColor = isTextColor ? scell.getFontAndColor().getTextColor() : scell.getFontAndColor().getBackgroundColor();
            }
            VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);
            Color selColor = dialogs.createColorChooser(new Point(x, y), initColor);
            if (selColor == null) return;

            int[] selectedRows = getDesignTable().getSelectedRows();
            int[] selectedCols = getScrollTable().getSelectedColumns();

            for (int i = 0; i < selectedRows.length; i++) {
                for (int j = 0; j < selectedCols.length; j++) {
                    TemplateCell cell = designMediator.getTemplateDefinition().getCell(selectedRows[i], selectedCols[j]);
                    if (cell != null) {
                        if (isTextColor) {
                            cell.getFontAndColor().setTextColor(selColor);
                        } else {
                            cell.getFontAndColor().setBackgroundColor(selColor);
                        }
                    }
                }
            }
            designMediator.setDirty();
            getDesignTable().clearSelection();
            return;
        }
    }

    /**
     * Same three-way structure as setColor, seeded with the application's standard font when no
     * cell supplies one. Unlike setColor, it leaves the selection in place afterwards.
     */
    private void setFont() {
        Font initFont = Application.getStandardFont();
        // Row header: a lead row without cells opens no chooser and changes nothing. Otherwise
        // every cell of each selected row gets the font.
        if (designMediator.isRowHeaderSelected()) {
            int minSelectedRow = getDesignTable().getSelectedRow();
            TemplateRow templateRow = designMediator.getTemplateDefinition().getRow(minSelectedRow);
            if (templateRow == null) return;
            if (templateRow.getRowCells().size() > 0) {
                FontAndColor fontAndColor = templateRow.getRowCells().get(0).getFontAndColor();
                initFont = fontAndColor.getFont();
                VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);

                Font selFont = dialogs.createFontChooser(new Point(x, y), initFont);
                if (selFont == null) return;

                int[] selectedRows = getDesignTable().getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    templateRow = designMediator.getTemplateDefinition().getRow(selectedRows[i]);
                    if (templateRow == null) continue;

                    for (TemplateCell cell : templateRow.getRowCells()) {
                        cell.getFontAndColor().setFont(selFont);
                    }
                }
                designMediator.setDirty();
                return;
            }
        } else if (designMediator.isColumnHeaderSelected()) {
            // get initial font from the first selected row
            TemplateCell cell = designMediator.getTemplateDefinition().getCell(getDesignTable().getSelectedRow(),
                    getScrollTable().getSelectedColumn() - 1);
            if (cell != null) {
                initFont = cell.getFontAndColor().getFont();
            }
            VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);
            Font selFont = dialogs.createFontChooser(new Point(x, y), initFont);
            if (selFont == null) return;

            int[] selectedCols = getScrollTable().getSelectedColumns();
            // Column header: every row receives the font in each selected column, indexed by
            // scroll-table column.
            for (int row = 0; row < getDesignTable().getRowCount(); row++) {
                TemplateRow templateRow = designMediator.getTemplateDefinition().getRow(row);
                if (templateRow == null) continue;
                for (int j = 0; j < selectedCols.length; j++) {
                    int col = selectedCols[j];
                    cell = templateRow.getRowCells().get(col);
                    cell.getFontAndColor().setFont(selFont);
                }
            }
            designMediator.setDirty();
            return;
        } else {
            // Plain cell selection: the lead cell's font is the seed, falling back to the standard
            // font when the cell or its FontAndColor is absent.
            TemplateCell scell = designMediator.getTemplateDefinition().getCell(getDesignTable().getSelectedRow(),
                    getScrollTable().getSelectedColumn());
            if (scell != null) {
                if (scell.getFontAndColor() != null) {
                    initFont = scell.getFontAndColor().getFont();
                }
            }

            VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);
            Font selFont = dialogs.createFontChooser(new Point(x, y), initFont);
            if (selFont == null) return;

            int[] selectedRows = getDesignTable().getSelectedRows();
            int[] selectedCols = getScrollTable().getSelectedColumns();

            for (int i = 0; i < selectedRows.length; i++) {
                for (int j = 0; j < selectedCols.length; j++) {
                    TemplateCell cell = designMediator.getTemplateDefinition().getCell(selectedRows[i], selectedCols[j]);
                    if (cell != null) {
                        cell.getFontAndColor().setFont(selFont);
                    }
                }
            }
            designMediator.setDirty();
            return;
        }
    }

    /**
     * The lead cell is edited in a properties panel at the click point. On OK the panel writes
     * into that cell, and then its cell type, data type and four border flags are copied to every
     * selected cell. Only these six values spread to the other cells, and cancelling leaves
     * everything unchanged.
     */
    private void setProperties() {
        TemplateCell cell = designMediator.getTemplateDefinition().getCell(getDesignTable().getSelectedRow(),
                getScrollTable().getSelectedColumn());

        if (cell == null) return;

        PropertiesPanel propertiesPanel = new PropertiesPanel(getApplication(), cell);

        VisualizerAttributeDialogs dialogs = new VisualizerAttributeDialogs(getApplication(), clickSource);
        int r = dialogs.createAttributeDialog(new Point(x, y), propertiesPanel);
        if (r == StdDialog.ST_OK) {
            propertiesPanel.updateCell();
            // Cells are reached through their row, using the scroll table's row and column
            // indexes.
            int[] selectedRows = getScrollTable().getSelectedRows();
            int[] selectedColumns = getScrollTable().getSelectedColumns();

            for (int i = 0; i < selectedRows.length; i++) {
                TemplateRow templateRow = designMediator.getTemplateDefinition().getRow(selectedRows[i]);
                if (templateRow == null) continue;
                for (int j = 0; j < selectedColumns.length; j++) {
                    TemplateCell theCell = templateRow.getCell(selectedColumns[j]);
                    if (theCell != null) {
                        theCell.setCellType(cell.getCellType());
                        theCell.setCellDataType(cell.getCellDataType());

                        theCell.setTopBorder(cell.isTopBorder());
                        theCell.setLeftBorder(cell.isLeftBorder());
                        theCell.setRightBorder(cell.isRightBorder());
                        theCell.setBottomBorder(cell.isBottomBorder());
                    }
                }
            }
            designMediator.setDirty();
            getDesignTable().clearSelection();
        }
    }

    /**
     * Action 12 inserts at the selected row, before it, and 13 inserts one past it: with row 2
     * selected, 12 gives pos 2 and 13 gives pos 3. A null row from the template returns before the
     * table is notified.
     */
    private void insertRow(int action) {
        int selectedRow = getDesignTable().getSelectedRow();
        if (selectedRow < 0) return;

        int pos = (action == 12) ? selectedRow : selectedRow + 1;

        TemplateRow newRow = designMediator.getTemplateDefinition().insertRow(pos);
        if (newRow == null) return;

        getDesignTableModel().fireTableRowsInserted(pos, pos);
        // The new row's height is applied, and then only its first column is selected.
        getDesignTable().setRowHeight(pos, newRow.getRowHeight());

        getDesignTable().clearSelection();
        getDesignTable().setSelectedRow(pos, 0);
        designMediator.setDirty();
    }

    /**
     * Swaps the lead row with the next row (17) or the previous one (16). There is no bounds check
     * here; setActionStates enables 16 and 17 only when that neighbour exists.
     */
    private void moveRow(int action) {
        int selRowNo = getDesignTable().getSelectedRow();
        int swapRowNo = selRowNo + (action == 17 ? 1 : -1);

        designMediator.getTemplateDefinition().swapRow(selRowNo, swapRowNo);
        // The table is rebuilt from the template and row heights are reapplied, then the selection
        // follows the moved row to its new index and the move buttons are re-evaluated.
        syncRows();
        getDesignTable().clearSelection();
        getDesignTable().setSelectedRows(swapRowNo, swapRowNo, 0);

        setActionStates();
        designMediator.setDirty();
    }

    /**
     * After the data-changed event, each template row's height is compared with the scroll table's
     * height and written only where they differ. The mediator's row-height listener is detached
     * for the loop and re-added afterwards, so it does not see these updates.
     */
    private void syncRows() {
        getDesignTableModel().fireTableDataChanged();

        designMediator.removeRowHeightListener(getScrollTable());
        for (TemplateRow templateRow : designMediator.getTemplateDefinition().getRows()) {
            int oldValue = getScrollTable().getRowHeight(templateRow.getRowIndex());
            int newValue = templateRow.getRowHeight();
            if (oldValue == newValue) continue;
            getDesignTable().setRowHeight(templateRow.getRowIndex(), newValue);
        }
        designMediator.addRowHeightListener(getScrollTable());
    }

    /**
     * Subtracting 1 turns the design column into a template index. With nothing selected (-1
     * becomes -2) or the locked column selected (0 becomes -1), nothing happens. Action 10 inserts
     * before the column and 11 after it.
     */
    private void insertColumn(int action) {
        int selectedColumn = getDesignTable().getSelectedColumn() - 1;
        if (selectedColumn < 0) return;

        int pos = (action == 10) ? selectedColumn : selectedColumn + 1;

        TemplateColumn newColumn = designMediator.getTemplateDefinition().insertColumn(pos);
        if (newColumn == null) return;
        // The view column is sized from the new template column and gets the template renderer,
        // editor and selection-aware header. The mediator's width listener is attached so later
        // width changes reach it.
        TableColumn tableColumn = new TableColumn(pos);
        tableColumn.setWidth(newColumn.getColumnWidth());
        tableColumn.setPreferredWidth(newColumn.getColumnWidth());
        tableColumn.setCellRenderer(getDesignTableModel().getTemplateCellRenderer());
        tableColumn.setCellEditor(getDesignTableModel().getTemplateCellEditor());
        tableColumn.setHeaderRenderer(new SelectionSensitiveHeaderRenderer(getApplication(), getScrollTable()));
        tableColumn.setResizable(true);

        designMediator.addColumnWidthListener(tableColumn);

        TableColumnModel columnModel = getScrollTable().getColumnModel();
        columnModel.addColumn(tableColumn);

        // addColumn appends at the end, so the column is moved into place: with 3 columns and pos
        // 1, it is added at 3 and moved to 1, and the old columns 1 and 2 shift right. Renumbering
        // then realigns the model indexes.
        columnModel.moveColumn(columnModel.getColumnCount() - 1, pos);
        syncTableColumnsWithModelIndex();

        getDesignTable().clearSelection();
        // The new column is selected at its design index pos + 1 across all rows, which reads as a
        // whole-column selection.
        getDesignTable().setColumnSelectionInterval(pos + 1, pos + 1);
        if (getDesignTable().getRowCount() > 0) {
            getDesignTable().setRowSelectionInterval(0, getDesignTable().getRowCount() - 1);
        }
        designMediator.setDirty();
    }

    /**
     * Renumbers view columns in their current order with model indexes from 1 upward, and sets the
     * identifier and header text to the same number. This keeps scroll column k on model column k
     * + 1 after inserts, moves and deletes; for example, columns left as 1, 3, 2 become 1, 2, 3.
     */
    private void syncTableColumnsWithModelIndex() {
        TableColumnModel columnModel = getScrollTable().getColumnModel();
        int s = 1;
        for (Enumeration<TableColumn> e = columnModel.getColumns(); e.hasMoreElements();) {
            TableColumn tc = e.nextElement();
            tc.setModelIndex(s);
            tc.setIdentifier(Integer.toString(s));
            tc.setHeaderValue(tc.getIdentifier());
            s++;
        }
    }

    /**
     * Which kind of delete runs depends on the header selection; a plain cell selection deletes
     * nothing.
     */
    private void delete() {
        if (designMediator.isRowHeaderSelected()) {
            deleteRows();
        } else if (designMediator.isColumnHeaderSelected()) {
            deleteColumns();
        }
    }

    /**
     * Deletes the whole range from the minimum to the maximum selected row, including any
     * unselected rows between them. The row now at minRow is then selected, clamped to the last
     * row: with 5 rows, deleting 3 to 4 leaves 3 rows, so minRow 3 becomes 2.
     */
    private void deleteRows() {
        List<TemplateRow> rowsToDelete = new Vector<TemplateRow>();
        int minRow = getScrollTable().getSelectionModel().getMinSelectionIndex();
        int maxRow = getScrollTable().getSelectionModel().getMaxSelectionIndex();
        getDesignTableModel().getTemplateDefinition().deleteRows(minRow, maxRow);
        getDesignTableModel().fireTableRowsDeleted(minRow, maxRow);
        getDesignTable().clearSelection();
        if (designMediator.getTemplateDefinition().getRows().size() > 0) {
            if (minRow >= designMediator.getTemplateDefinition().getRows().size()) {
                minRow = designMediator.getTemplateDefinition().getRows().size() - 1;
            }
            getDesignTable().setSelectedRows(minRow, minRow, 0);
        }
        setActionStates();
        designMediator.setDirty();
    }

    /**
     * The scroll table's column selection range is used directly as template indexes. A negative
     * minimum, meaning no selection, returns before anything is deleted.
     */
    private void deleteColumns() {
        int minColumn = getScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
        int maxColumn = getScrollTable().getColumnModel().getSelectionModel().getMaxSelectionIndex();
        if (minColumn < 0) return;

        designMediator.getTemplateDefinition().deleteColumns(minColumn, maxColumn);

        // The columns are collected first and removed afterwards, because removing by index inside
        // the loop would shift the later columns under it.
        List<TableColumn> tableColumnsToDelete = new ArrayList<TableColumn>();
        for (int i = minColumn; i <= maxColumn; i++) {
            TableColumn tableColumn = getScrollTable().getColumnModel().getColumn(i);
            if (tableColumn != null) {
                tableColumnsToDelete.add(tableColumn);
            }
        }

        for (TableColumn tableColumn : tableColumnsToDelete) {
            getScrollTable().getColumnModel().removeColumn(tableColumn);
        }
        syncTableColumnsWithModelIndex();

        getDesignTable().clearSelection();
        // The selection goes back to the old position, clamped to the last remaining column,
        // shifted by 1 for the design table and spread across all rows.
        if (designMediator.getTemplateDefinition().getColumns().size() > 0) {
            if (minColumn >= designMediator.getTemplateDefinition().getColumns().size()) {
                minColumn = designMediator.getTemplateDefinition().getColumns().size() - 1;
            }
            getDesignTable().setColumnSelectionInterval(minColumn + 1, minColumn + 1);
            if (getDesignTable().getRowCount() > 0) {
                getDesignTable().setRowSelectionInterval(0, getDesignTable().getRowCount() - 1);
            }
        }

        setActionStates();
        designMediator.setDirty();
    }

    /**
     * The design column minus 1 is the template index; 15 moves right and 14 moves left. The
     * template columns are swapped and the view column is moved, then renumbering makes the model
     * indexes follow the new order.
     */
    private void moveColumn(int action) {
        int selColNo = getDesignTable().getSelectedColumn() - 1;
        int swapColNo = selColNo + (action == 15 ? 1 : -1);

        designMediator.getTemplateDefinition().swapColumn(selColNo, swapColNo);
        getScrollTable().getColumnModel().moveColumn(selColNo, swapColNo);
        syncTableColumnsWithModelIndex();

        getDesignTable().clearSelection();
        getDesignTable().setColumnSelectionInterval(swapColNo + 1, swapColNo + 1);
        // Rows are reselected up to the model's populated row count, so the moved column appears
        // wholly selected.
        getDesignTable().setRowSelectionInterval(0, getDesignTableModel().getPopulatedRowCount() - 1);
        setActionStates();
        designMediator.setDirty();
    }

    /**
     * Opens a spinner dialog from 0 to 2000, seeded with the first selected column's width. On OK
     * the value goes to the template column and its view column for every index from the minimum
     * to the maximum selection. A non-Number spinner value keeps the seed width, and cancelling
     * changes nothing.
     */
    private void columnWidth() {
        int minColumn = getScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
        int maxColumn = getScrollTable().getColumnModel().getSelectionModel().getMaxSelectionIndex();

        TemplateColumn templateColumn = designMediator.getTemplateDefinition().getColumn(minColumn);
        if (templateColumn == null) return;
        int w = templateColumn.getColumnWidth();

        Box widthsPanel = new Box(0);
        widthsPanel.setBorder(new EmptyBorder(9, 3, 3, 3));
        widthsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column width"),
                100, 18, 4, false));

        JSpinner width = ComponentFactory.createFixedSizeSpinner(40, 18);
        width.setModel(new SpinnerNumberModel(w, 0, 2000, 1));

        widthsPanel.add(ComponentFactory.createRA(2, 0));
        widthsPanel.add(width);
        int r = new VisualizerAttributeDialogs(getApplication(), clickSource).createAttributeDialog(
                new Point(x, y), widthsPanel);

        if (r != StdDialog.ST_OK) return;
        if (width.getModel().getValue() instanceof Number) {
            w = ((Number) width.getModel().getValue()).intValue();
        }

        for (int c = minColumn; c <= maxColumn; c++) {
            templateColumn = designMediator.getTemplateDefinition().getColumn(c);
            if (templateColumn != null) {
                templateColumn.setColumnWidth(w);
                getScrollTable().getColumnModel().getColumn(c).setPreferredWidth(w);
                getScrollTable().getColumnModel().getColumn(c).setWidth(w);
            }
        }

        designMediator.setDirty();
    }

    /**
     * Any exception from the clipboard query, such as the clipboard being unavailable, is treated
     * as the flavor being absent.
     */
    private boolean isDataInClipboard(DataFlavor dataFlavor) {
        try {
            if (!cb.isDataFlavorAvailable(dataFlavor)) return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    private boolean isCellInClipboard() {
        return isDataInClipboard(TemplateCell.dataFlavor);
    }

    private boolean isStringInClipboard() {
        return isDataInClipboard(DataFlavor.stringFlavor);
    }

    /**
     * The lead cell is put on the clipboard first, then its text and date are cleared. The update
     * event uses selectedCol + 1 because the model column is one past the scroll-table column.
     */
    private void cut() {
        if (!canCut()) return;
        copy();
        int selectedRow = getScrollTable().getSelectedRow();
        int selectedCol = getScrollTable().getSelectedColumn();
        TemplateCell cell = designMediator.getTemplateDefinition().getCell(selectedRow, selectedCol);
        if (cell == null) return;
        cell.setText("");
        cell.setDate(null);
        getDesignTableModel().fireTableCellUpdated(selectedRow, selectedCol + 1);
        setActionStates();
        designMediator.setDirty();
    }

    /**
     * A clone of the lead cell goes on the clipboard, so the clipboard holds a separate object
     * from the cell in the template. The wait cursor is shown while this runs.
     */
    private void copy() {
        if (!canCopy()) return;
        getApplication().setCursorWait();

        int selectedRow = getScrollTable().getSelectedRow();
        int selectedCol = getScrollTable().getSelectedColumn();
        TemplateCell cell = designMediator.getTemplateDefinition().getCell(selectedRow, selectedCol);
        if (cell == null) return;

        cb.setContents(cell.cloneCell(), null);
        setActionStates();
        getApplication().setCursorDefault();
    }

    /**
     * Copies the clipboard cell's font and color, both alignments, text and date onto every
     * existing selected cell; any other cell property is left as it was. One rows-updated event
     * covers the range from the first to the last selected row. Exceptions from reading the
     * clipboard are printed and the default cursor is restored.
     */
    private void paste() {
        if (!canPaste()) return;
        getApplication().setCursorWait();

        int[] selectedRows = getScrollTable().getSelectedRows();
        int[] selectedColumns = getScrollTable().getSelectedColumns();
        TemplateCell copyCell;
        try {
            Object o = cb.getData(TemplateCell.dataFlavor);
            if (!(o instanceof TemplateCell)) return;
            copyCell = (TemplateCell) o;

            for (int row = 0; row < selectedRows.length; row++) {
                for (int col = 0; col < selectedColumns.length; col++) {
                    TemplateCell cell = designMediator.getTemplateDefinition().getCell(selectedRows[row], selectedColumns[col]);
                    if(cell != null) {
                        cell.setFontAndColor(copyCell.getFontAndColor());
                        cell.setHorizontalAlignment(copyCell.getHorizontalAlignment());
                        cell.setVerticalAlignment(copyCell.getVerticalAlignment());
                        cell.setText(copyCell.getText());
                        cell.setDate(copyCell.getDate());
                    }
                }
            }

            if (selectedRows.length > 0) {
                getDesignTableModel().fireTableRowsUpdated(selectedRows[0], selectedRows[selectedRows.length - 1]);
            }
            designMediator.setDirty();
            setActionStates();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getApplication().setCursorDefault();
    }

    /**
     * Menu items 32 (cut), 33 (copy) and 34 (paste) are routed here once focusGained registers
     * this object; any other id is ignored.
     */
    public void menuSelected(ActionEvent e, int actionId) {
        if (!isEditable()) return;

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
        }
    }

    /**
     * Maps Swing's clipboard actions on the scroll table onto this class. The clipboard argument
     * Swing passes is not used, because copy and cut always work on the system clipboard field.
     */
    private class ClipboardTransferHandler extends TransferHandler {
        @Override
        public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            // COPY copies the lead cell and MOVE cuts it; any other action does nothing.
            if (action == TransferHandler.COPY) {
                copy();
            }
            if (action == TransferHandler.MOVE) {
                cut();
            }
        }

        /**
         * Any import, whatever the transferable holds, runs paste from the system clipboard. It
         * reports success even when paste returned early.
         */
        @Override
        public boolean importData(JComponent comp, Transferable t) {
            paste();
            return true;
        }
    }

    /**
     * Only a permanent focus loss to a component outside the focus group disables and unregisters
     * the toolbar and menu hooks; moving focus between the two tables and the header keeps them.
     */
    public void focusLost(FocusEvent e) {
        if (!e.isTemporary() && !isInFocusGroup(e.getOppositeComponent())) {
            toolbarManager.setActionsEnabled(false);
            toolbarManager.removeActionListener(TemplateColumnRowActions.this);
            if (designMediator.getModule() == null) return;

            designMediator.getModule().getMenuManager().removeMenuItemResponder(32);
            designMediator.getModule().getMenuManager().removeMenuItemResponder(33);
            designMediator.getModule().getMenuManager().removeMenuItemResponder(34);
        }
    }

    /**
     * Mirrors focusLost: entering the group from outside registers the toolbar listener, refreshes
     * states and, when a module exists, claims menu items 32 to 34.
     */
    public void focusGained(FocusEvent e) {
        if (!e.isTemporary() && !isInFocusGroup(e.getOppositeComponent())) {
            toolbarManager.addActionListener(TemplateColumnRowActions.this);
            setActionStates();
            if (designMediator.getModule() == null) return;

            designMediator.getModule().getMenuManager().addMenuItemResponder(32, this, false);
            designMediator.getModule().getMenuManager().addMenuItemResponder(33, this, false);
            designMediator.getModule().getMenuManager().addMenuItemResponder(34, this, false);
        }
    }

    /**
     * The group is the scroll table, the locked table and the design table's header. A null
     * component, as when focus leaves the application, counts as outside the group.
     */
    private boolean isInFocusGroup(Component c) {
        if (c == null) return false;
        if (c.equals(getScrollTable())) return true;
        if (c.equals(getLockedTable())) return true;
        if (c.equals(getDesignTable().getTableHeader())) return true;
        return false;
    }

    private Application getApplication() {
        return application;
    }

    public VisualizerToolbarManager getToolbarManager() {
        return toolbarManager;
    }

    /**
     * The design table comes from the mediator's current model on every call; the scroll and
     * locked tables are its two parts.
     */
    private FixedColBaseTable getDesignTable() {
        return getDesignTableModel().getFixedColBaseTable();
    }

    private JTable getScrollTable() {
        return getDesignTable().getScrollTable();
    }

    private JTable getLockedTable() {
        return getDesignTable().getLockedTable();
    }

    public TemplateDesignTableModel getDesignTableModel() {
        return designMediator.getDesignTableModel();
    }
}
