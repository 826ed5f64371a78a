/*
 * Extends JTable into a model-driven editing grid. The CoreTableModel supplies the column editors,
 * renderers and widths, decides whether rows may be inserted or deleted, and keeps the append and
 * insert row bookkeeping, while the table tracks the current cell and the active text editor.
 * Editing a cell in the append area makes prepareEditor append a real row first, and
 * insertRowAbove and insertRowBelow flag an insertion; removeEditor then clears either flag and
 * has the model check the affected row. Cut, copy and paste work through the tracked
 * BaseTextCellEditor while editing, or on the model's selected cell otherwise, and Ctrl/Cmd+C and
 * V are caught in processKeyBinding. Several empty methods act as hooks that run on selection,
 * editor and row height changes.
 */
package com.zalvorio.ClientServer.UIComponents.Table.Core;

import com.zalvorio.ClientServer.UIComponents.Table.Editors.BaseTextCellEditor;
import com.zalvorio.ClientServer.UIComponents.Table.Resizeable.TableColumnResizer;
import com.zalvorio.ClientServer.UIComponents.Table.Resizeable.TableRowResizer;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Listens for its own focus so that focusLost can commit an open edit when endEditOnLosingFocus is
 * set.
 */
public class CoreTable extends JTable implements FocusListener {

    /**
     * Same object as the JTable model, kept with its concrete type; the constructor also registers
     * it for row and column selection events.
     */
    private CoreTableModel baseTableModel;
    /**
     * View indices of the last selected cell, refreshed on every row or column selection event,
     * and -1 when nothing is selected. editingStopped uses them to reselect the cell after combo
     * box and check box edits.
     */
    private int selCol = -1;
    private int selRow = -1;
    /**
     * Set while an edit started in the append area is open; removeEditor clears it and asks the
     * model to check the last populated row.
     */
    private boolean isAppending = false;
    private boolean isInserting = false;
    /**
     * Index of the row created by insertRowAbove or insertRowBelow; removeEditor passes it to the
     * model's checkRow once that edit closes.
     */
    private int insertingRow = -1;
    /**
     * Maps a model column index (Integer) to the maximum input length given to its text editor;
     * columns without an entry get 256.
     */
    private HashMap colLimits = new HashMap();
    /**
     * Text editor of the open edit, or null. Cut, copy, paste and their can* checks all read its
     * text field; prepareEditor sets it and removeEditor clears it.
     */
    private BaseTextCellEditor currentEditor = null;
    /**
     * The system clipboard, or a private Clipboard when none can be obtained; used for whole-cell
     * copy and for the paste availability check.
     */
    protected Clipboard cb;
    private boolean allowCopy = true;
    private boolean allowCut = true;
    private boolean allowPaste = true;
    /**
     * When true, processKeyBinding no longer handles Ctrl/Cmd+C and Ctrl/Cmd+V itself.
     */
    private boolean useExternalClipboardActions = false;
    private boolean allowDelete = true;
    private boolean allowInserts = true;
    /**
     * When false, paint draws nothing.
     */
    private boolean repaint = true;
    private boolean endEditOnLosingFocus = false;
    private JHTableHeader htableHeader;
    /**
     * True only while editingStopped runs, so code reached from super.editingStopped can see
     * through isEditingStopping that a commit is in progress.
     */
    private boolean editingStopping = false;

    /**
     * Mouse handlers created and dropped by setResizable.
     */
    protected MouseInputAdapter rowResizer;
    protected MouseInputAdapter columnResizer = null;
    /**
     * When true, the table does not process Shift+Enter at all.
     */
    private boolean absorbShiftEnter = false;
    /**
     * True keeps Enter's normal behaviour; false makes processKeyBinding turn Enter into Tab.
     */
    private boolean enterKeyDown = true;



    /**
     * The model must already be set up, because the constructor reads column editors, renderers
     * and widths from it right away.
     */
    public CoreTable(CoreTableModel tableModel) {
        super(tableModel);
        baseTableModel = tableModel;
        baseTableModel.setCoreTable(this);
        cb = getClipboard();
        htableHeader = new JHTableHeader(getColumnModel());
        setTableHeader(htableHeader);
        getSelectionModel().addListSelectionListener(baseTableModel);
        getColumnModel().addColumnModelListener(baseTableModel);
        installEditorsAndRenderers();
        int preferredWidth = 0;

        // Only columns with a non-negative preferred width are sized, with their minimum width
        // dropped to 0, and those widths are summed. Widths 100, -1 and 50 give a viewport width
        // of 150 and leave the second column at its default.
        for (int c = 0; c <= getColumnCount() - 1; c++) {
            TableColumn tc = getColumnModel().getColumn(c);
            int colWidth = baseTableModel.getPreferredColumnWidth(c);
            if (colWidth >= 0) {
                tc.setMinWidth(0);
                tc.setPreferredWidth(baseTableModel.getPreferredColumnWidth(c));
                preferredWidth += colWidth;
            }
        }

        // When no column reports a width, the viewport keeps JTable's default width.
        if (preferredWidth > 0) {
            setPreferredWidth(preferredWidth);
        }



        // Only one cell at a time can be selected, and dragging the header cannot reorder columns.
        setRowHeight(20);
        setHeaderHeight(20);
        setGridColor(Color.lightGray);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellSelectionEnabled(true);
        setSurrendersFocusOnKeystroke(true);
        getTableHeader().setReorderingAllowed(false);
        setFont(CommonUtilities.standardFont);
        requestFocusInWindow();
        addFocusListener(this);

        // The installed handler exports nothing; see BaseTransferHandler.
        this.setTransferHandler(new BaseTransferHandler());

    }

    /**
     * A column keeps its current editor or renderer when the model returns null for it.
     */
    protected void installEditorsAndRenderers() {
        for (int c = 0; c <= getColumnCount() - 1; c++) {
            TableColumn tc = getColumnModel().getColumn(c);
            TableCellEditor ce = getBaseTableModel().getColumnEditor(c);
            if (ce != null) {
                tc.setCellEditor(ce);
            }
            TableCellRenderer crd = getBaseTableModel().getColumnRenderer(c);
            if (crd != null) {
                tc.setCellRenderer(crd);
            }

        }
    }

    public void setHeaderHeight(int height) {
        htableHeader.setPreferredHeight(height);
    }

    /**
     * Keeps the current preferred viewport width and replaces only the height; setPreferredWidth
     * does the reverse.
     */
    public void setPreferredHeight(int height) {
        Dimension defSize = getPreferredScrollableViewportSize();
        defSize.height = height;
        setPreferredScrollableViewportSize(new Dimension(defSize.width, height));
    }

    public void setPreferredWidth(int width) {
        Dimension defSize = getPreferredScrollableViewportSize();
        setPreferredScrollableViewportSize(new Dimension(width, defSize.height));
    }

    public void setAllowCopy(boolean allowCopy) {
        this.allowCopy = allowCopy;
    }

    public void setAllowCut(boolean allowCut) {
        this.allowCut = allowCut;
    }

    public void setAllowPaste(boolean allowPaste) {
        this.allowPaste = allowPaste;
    }

    public void setAllowInserts(boolean allowInserts) {
        this.allowInserts = allowInserts;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public CoreTableModel getBaseTableModel() {
        return baseTableModel;
    }

    public int getSelRow() {
        return selRow;
    }

    public int getSelCol() {
        return selCol;
    }

    /**
     * Goes through the overridden changeSelection, so it does nothing while a resize cursor is
     * showing.
     */
    public void setSelectedCell(int row, int col) {
        changeSelection(row, col, false, false);
    }


    /**
     * Passes -1,-1 to changeSelection, then selects row rowIndex from column fromCol to the last
     * column. For example, fromCol 2 in a five-column table selects columns 2 to 4.
     */
    public void setSelectedRow(int rowIndex, int fromCol) {
        setSelectedCell(-1, -1);
        getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
        getColumnModel().getSelectionModel().setSelectionInterval(fromCol, getColumnCount() - 1);
    }


    /**
     * Scrolls the open editor's cell into view; it does nothing when no edit is open.
     */
    public void setEditingCellVisible() {
        if (!isEditing()) {
            return;
        }
        int c = getEditingColumn();
        int r = getEditingRow();

        Rectangle rc = getCellRect(r, c, false);

        scrollRectToVisible(rc);

    }


    public void setLastRowVisible() {
        int c = 0;
        int r = getRowCount() - 1;

        Rectangle rc = getCellRect(r, c, false);

        scrollRectToVisible(rc);

    }

    /**
     * Negative rows are ignored; otherwise it scrolls to the row's first column.
     */
    public void setRowVisible(int r) {
        if (r < 0) {
            return;
        }
        int c = 0;
        Rectangle rc = getCellRect(r, c, false);
        scrollRectToVisible(rc);
    }


    public void setEnabled(boolean state) {
        setEnabled(state, true);
    }

    /**
     * The model gets the same enabled state. When fireDataChange is true and the model is an
     * AbstractTableModel, a full data change event makes the cells redraw with the new state, and
     * the header is repainted in either case.
     */
    public void setEnabled(boolean state, boolean fireDataChange) {
        super.setEnabled(state);
        baseTableModel.setEnabled(state);
        TableModel tm = getModel();
        if (tm instanceof AbstractTableModel && fireDataChange) {
            ((AbstractTableModel) tm).fireTableDataChanged();
        }
        tableHeader.repaint();
    }

    //lets ask baseTableModel and its derived clases for insert availablity
    public boolean canInsertRowAbove(int row) {

        // Refuses while inserts are switched off, while the table is disabled, or while an append,
        // insertion or edit is still open; only after these checks is the model asked.
        if (!isAllowInserts()) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }

        if (!isAppending() && !isInserting() && !isEditing()) {
            if (baseTableModel.canInsertRowAbove(row) == false) {
                return false;
            }
        } else {
            return false;
        }

        return true;

    }

    /**
     * Same checks as canInsertRowAbove, ending with the model's canInsertRowBelow.
     */
    public boolean canInsertRowBelow(int row) {

        if (!isAllowInserts()) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }

        if (!isAppending() && !isInserting() && !isEditing()) {
            if (baseTableModel.canInsertRowBelow(row) == false) {
                return false;
            }
        } else {
            return false;
        }

        return true;

    }

    /**
     * Same gate as the insert checks, but using allowDelete and the model's canDeleteRow.
     */
    public boolean canDeleteRow(int row) {
        if (!isAllowDelete()) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }

        if (!isAppending() && !isInserting() && !isEditing()) {
            if (baseTableModel.canDeleteRow(row) == false) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * True only while editing in a tracked text editor with a non-empty text selection. Selection
     * start 2 and end 5 allow a cut; equal ends do not.
     */
    public boolean canCut() {
        if (!isAllowCut()) {
            return false;
        }

        if (getCurrentEditor() == null) { //WE ONLY CUT IF WE ARE EDITING AND ONLY THE SELECTED AREA
            return false;
        }

        if (isEditing() == false) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }

        JTextComponent tf = getCurrentEditor().getTextField();

        if (tf.getSelectionEnd() > tf.getSelectionStart()) {
            return true;
        } else {
            return false;
        }

    }

    //we can copy. we only copy not empty cells even if that cells are not editable.
    //we also copy the entire cell value or only selected part if we are in editmode
    public boolean canCopy() {
        if (!isAllowCopy()) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }

        if (isEditing()) {

            if (getCurrentEditor() == null) {
                return false;
            }

            JTextComponent tf = getCurrentEditor().getTextField();

            if (tf.getSelectionEnd() > tf.getSelectionStart()) {
                return true;
            } else {
                return false;
            }

        } else {
            //lets check if cell is not empty. we don't copy empty cells

            int col = getBaseTableModel().getSelectedColumn();
            int row = getBaseTableModel().getSelectedRow();

            // The model's selected row and column are model indices. A value that is null or only
            // whitespace, such as "  ", cannot be copied.
            if (row < 0 || col < 0) {
                return false;
            }

            Object co = getBaseTableModel().getValueAt(row, col);

            if (co == null || co.toString().trim().length() == 0) {
                return false;
            }

        }

        return true;

    }

    //for paste function we should be able to find text format in clipboard
    //and this column is editable and this row is editable, we know this because there is
    //cell editor for the cell and that cell editor is instance of BaseTextCellEditor
    //we don't care about empty cells or cells in modification mode
    public boolean canPaste() {

        if (!isAllowPaste()) {
            return false;
        }

        if (!isEnabled()) {
            return false;
        }

        // Any exception from the clipboard check, such as an unavailable clipboard, is printed and
        // counts as nothing to paste.
        try {
            if (!cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        // While editing, any tracked text editor accepts the paste, whatever the cell.
        if (isEditing()) {
            if (getCurrentEditor() == null) {
                return false;
            }
            return true;
        }


        int col = getBaseTableModel().getSelectedColumn();
        int row = getBaseTableModel().getSelectedRow();

        if (row < 0 || col < 0) {
            return false;
        }

        if (!getBaseTableModel().isCellEditable(row, col)) {
            return false;
        }

        // The model's selection is converted to view indices because getCellEditor works in view
        // coordinates.
        int tc = convertColumnIndexToView(col);
        int tr = convertRowIndexToView(row);

        if (this.getCellEditor(tr, tc) instanceof BaseTextCellEditor) {
            return true;
        } else {
            return false;
        }

    }

    //when we cut we cut the cell content of a cell in edit mode. if we not in editmode we do nothing.
    //we cut the selected region only.
    public void cut() {

        if (!isEditing()) {
            return;
        }

        if (getCurrentEditor() == null) { //WE ONLY CUT IF WE ARE EDITING AND ONLY THE SELECTED AREA
            return;
        }


        if (!isEnabled()) {
            return;
        }

        // The selected text moves to the clipboard through the text field, the toolbar hook runs,
        // and the shortened text is then committed by ending the edit.
        getCurrentEditor().getTextField().cut();
        setCutCopyPasteToolBarState();
        endEdit();


    }

    //when we copy we copy cell content. in the case of copy if we in edit mode,
    //we will copy only the selected area.
    //if we not in edit mode  copy cell content. if this cell content is empty we don't copy.
    public void copy() {
        if (isEditing()) {

            if (getCurrentEditor() == null) {
                return;
            }

            if (!isEnabled()) {
                return;
            }

            // In edit mode only the text selected in the editor is copied.
            getCurrentEditor().getTextField().copy();
            setCutCopyPasteToolBarState();
        } else {
            int col = getBaseTableModel().getSelectedColumn();
            int row = getBaseTableModel().getSelectedRow();

            if (row < 0 || col < 0) {
                return;
            }

            Object co = getBaseTableModel().getValueAt(row, col);

            if (co == null || co.toString().trim().length() == 0) {
                return;
            }

            // The whole value is copied untrimmed, with the selection itself as clipboard owner;
            // clipboard failures are printed, not thrown.
            StringSelection ss = new StringSelection(co.toString());

            try {
                cb.setContents(ss, ss);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    //if we in edit mode we paste into cell if current cell editor is BaseTextCellEditor
    //if not in edit mode we edit the selected cell like editCellAt function and paste
    //into it.


    public void paste() {
        if (!isEnabled()) {
            return;
        }

        if (isEditing()) {


            if (getCurrentEditor() == null) {
                return;
            }

            getCurrentEditor().getTextField().paste();
        } else {
            int col = getBaseTableModel().getSelectedColumn();
            int row = getBaseTableModel().getSelectedRow();
            // The model selection is converted to view indices so the cell's editor can be found
            // and editing started there.
            int tc = convertColumnIndexToView(col);
            int tr = convertRowIndexToView(row);

            if (row < 0 || col < 0) {
                return;
            }

            if (!getBaseTableModel().isCellEditable(row, col)) {
                return;
            }

            if (!(this.getCellEditor(tr, tc) instanceof BaseTextCellEditor)) {
                return;
            }

            // Starting the edit runs prepareEditor, which sets currentEditor only for a
            // BaseTextCellEditor with a text field; without one the paste stops here.
            editCellAt(tr, tc);

            if (getCurrentEditor() == null) {
                return;
            }

            getCurrentEditor().getTextField().paste();
            // The pasted text is committed right away, so a paste outside edit mode leaves no edit
            // open.
            endEdit();
        }

        // Reached only after a paste in edit mode or a committed paste outside it, never after an
        // early return.
        setCutCopyPasteToolBarState();

    }


    /**
     * Keeps selRow and selCol in step with the view selection and hands them to setToolBarState.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        selRow = getSelectedRow();
        selCol = getSelectedColumn();
        setToolBarState(selRow, selCol);
    }

    /**
     * The selection is captured before super.editingStopped removes the editor. For combo box and
     * check box editors the same cell is selected again afterwards.
     */
    public void editingStopped(ChangeEvent e) {

        editingStopping = true;
        int sr = selRow;
        int sc = selCol;
        Component c = getEditorComponent();
        super.editingStopped(e);

        if (c != null && (c instanceof JComboBox || c instanceof JCheckBox)) {
            if (sr >= 0 && sc >= 0) {
                setSelectedCell(sr, sc);
            }
        }

        editingStopping = false;

    }

    public boolean isEditingStopping() {
        return editingStopping;
    }

    /**
     * A column selection change alone also refreshes the cached cell, so moving left or right
     * within a row is tracked.
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
        super.columnSelectionChanged(e);
        selRow = getSelectedRow();
        selCol = getSelectedColumn();
        setToolBarState(selRow, selCol);
    }


    /**
     * Empty hook that runs after each row or column selection change, with the new view indices.
     */
    public void setToolBarState(int selRow, int selCol) {
    }

    //IF WE TRYING TO EDIT CELL WHICH IS APPENDING AREA WE FIRST ADD A ROW AND THEN
    //WHILE EDITING WE ARE NO LONGER IN APPENDING ROW BUT IN A REAL ROW. SO WE FIRST
    //ADD ROW AND THEN EDIT
    public Component prepareEditor(TableCellEditor editor, int row, int col) {

        if (baseTableModel.shouldAppend(row, col)) {   //LETS DEDUCE SHOULD WE APPEND A ROW OR NOT
            // Data-change firing is switched off around appendRow and back on after it.
            // isAppending then makes removeEditor check the appended row when this edit closes.
            getBaseTableModel().setEnabledFireDataChanged(false);
            baseTableModel.appendRow(row);
            getBaseTableModel().setEnabledFireDataChanged(true);
            isAppending = true;
        }

        // Only text editors that have a text field are tracked; other editors leave currentEditor
        // untouched.
        if (editor instanceof BaseTextCellEditor && ((BaseTextCellEditor) editor).getTextField() != null) {
            currentEditor = (BaseTextCellEditor) editor;

            //lets catch some events for fixing cut copy paste toolbar behaviour
            addListenersToEditor();

        }

        // The append happens before super.prepareEditor, so the editor component is built for a
        // row that already exists in the model.
        return super.prepareEditor(editor, row, col);

    }


    /**
     * Empty hooks: addListenersToEditor runs when a text editor is tracked, and
     * removeListenersFromEditor runs on each removeEditor.
     */
    public void addListenersToEditor() {
    }

    public void removeListenersFromEditor() {
    }

    /**
     * Empty hook that receives the new uniform row height, or -1 after a single row's height
     * changes.
     */
    public void syncRowHeights(int height) {
    }

    public void refreshRowIndicators() {
    }

    /**
     * Each lookup applies the column's input limit to a BaseTextCellEditor, keyed by model column.
     * After setColumnInputLimit(2, 10), the editor for the view column showing model column 2 gets
     * setColumns(10).
     */
    public TableCellEditor getCellEditor(int row, int col) {

        TableCellEditor ce = super.getCellEditor(row, col);

        if (ce instanceof BaseTextCellEditor) {
            BaseTextCellEditor btd = (BaseTextCellEditor) ce;
            btd.setColumns(getColumnInputLimit(convertColumnIndexToModel(col)));
        }

        return ce;

    }

    /**
     * Clears the append and insert flags before asking the model to check the row, then drops the
     * tracked editor so that the can* checks and clipboard actions stop using it.
     */
    public void removeEditor() {
        super.removeEditor();
        if (isAppending()) {
            isAppending = false;
            // The appended row is taken to be the last populated row.
            baseTableModel.checkRow(baseTableModel.getPopulatedRowCount() - 1);
        }

        if (isInserting()) {
            isInserting = false;
            baseTableModel.checkRow(insertingRow);
        }

        removeListenersFromEditor();
        currentEditor = null;

    }


    /**
     * Flags the insertion before the model inserts and editing starts, so removeEditor later
     * checks index row. The new row takes index row, and editing opens at its first column.
     */
    public void insertRowAbove(int row) {
        isInserting = true;
        insertingRow = row;
        getBaseTableModel().insertRowAbove(row);
        setSelectedCell(row, 0);
        editCellAt(row, 0);
    }


    /**
     * The new row lands at row + 1. Inserting below row 4 selects and edits row 5, column 0, and
     * removeEditor later checks row 5.
     */
    public void insertRowBelow(int row) {
        isInserting = true;
        insertingRow = row + 1;
        getBaseTableModel().insertRowBelow(row);
        setSelectedCell(row + 1, 0);
        editCellAt(row + 1, 0);
    }


    public boolean isAppending() {
        return isAppending;
    }

    public boolean isInserting() {
        return isInserting;
    }

    public int getInsertingRow() {
        return insertingRow;
    }


    public boolean isAllowCopy() {
        return allowCopy;
    }

    public boolean isAllowCut() {
        return allowCut;
    }

    public boolean isAllowPaste() {
        return allowPaste;
    }

    public boolean isAllowInserts() {
        return allowInserts;
    }


    public boolean isAllowDelete() {
        return allowDelete;
    }

    public boolean isUseExternalClipboardActions() {
        return useExternalClipboardActions;
    }

    public void setUseExternalClipboardActions(boolean useExternalClipboardActions) {
        this.useExternalClipboardActions = useExternalClipboardActions;
    }

    public void setColumnInputLimit(int col, int length) {
        colLimits.put(new Integer(col), new Integer(length));
    }

    public int getColumnInputLimit(int col) {
        Integer key = new Integer(col);
        Integer len = (Integer) colLimits.get(key);
        if (len == null) {
            return 256;
        }
        return len.intValue();
    }

    public boolean enterKeyDown() {
        return enterKeyDown;
    }

    public void setEnterKeyDown(boolean state) {
        enterKeyDown = state;
    }

    /**
     * processKeyBinding also calls this to feed the synthetic Tab event through normal key
     * handling.
     */
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

        // Handles the table's own copy and paste shortcuts first, then Enter, then the normal
        // bindings, and finally adjusts an open combo box or spinner editor.
        boolean retCode = false;

//		SUPPORT FOR PASTE AND COPY FOR ALL CELL TABLE
        if (!isUseExternalClipboardActions() && e.getKeyCode() == KeyEvent.VK_V &&
                CommonUtilities.isCtrlCmdDown(e) &&
                !isEditing() && pressed) {
            // Ctrl/Cmd+V or C outside edit mode runs paste or copy. Setting retCode to true also
            // skips super.processKeyBinding below, because the || short-circuits.
            paste();
            retCode = true;
        }

        if (!isUseExternalClipboardActions() && e.getKeyCode() == KeyEvent.VK_C &&
                CommonUtilities.isCtrlCmdDown(e) &&
                !isEditing() && pressed) {
            copy();
            retCode = true;
        }


        // With absorbShiftEnter set, Shift+Enter is reported as unhandled and skips every step
        // below.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isShiftDown() && absorbShiftEnter) {
            return false;
        }

        //ENTER IS TURNED INTO TAB WHEN ENTER SHOULD NOT MOVE DOWN
        if (!enterKeyDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter becomes a Tab event with the same source, id, time and modifiers, so the
            // selection moves sideways instead of down; Shift+Enter therefore acts as Shift+Tab.
            KeyEvent nke = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), KeyEvent.VK_TAB, '\t');
            processKeyEvent(nke);
            return true;
        }


        // Ctrl/Cmd combinations and F3 must not start an edit by typing, so autoStartsEdit is
        // switched off for this call only.
        if (CommonUtilities.isCtrlCmdDown(e) || e.getKeyCode() == KeyEvent.VK_F3) {
            putClientProperty("JTable.autoStartsEdit", false);
        }
        //sometimes we process event twice. we should be careful
        retCode = retCode || super.processKeyBinding(ks, e, condition, pressed);

        // Reset to true after every key, whatever value it had before.
        putClientProperty("JTable.autoStartsEdit", true);

        if (isEditing() && getEditorComponent() instanceof JComboBox) { //JCombobox has some bugs and some properties need be maintaned and enforced in some occasions
            JComboBox cb = (JComboBox) getEditorComponent();
            // Selecting an item can end the combo edit; if it did, editing is reopened at the
            // anchor cell, and a refused edit returns false.
            int anchorRow = getSelectionModel().getAnchorSelectionIndex();
            int anchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();

            // Typing a letter selects the first item that starts with it, ignoring case.
            int i = findIndexInCombo(cb, ks.getKeyChar());
            if (i >= 0 && cb.getSelectedIndex() != i) {
                cb.setSelectedIndex(i);
            }
            if ((anchorRow != -1) && (anchorColumn != -1) && !isEditing()) {
                if (!editCellAt(anchorRow, anchorColumn)) {
                    return false;
                }
            }
        }


        if (isEditing() && getEditorComponent() instanceof JSpinner) { //a typed digit inside the spinner range becomes the spinner value
            JSpinner spinner = (JSpinner) getEditorComponent();
            int anchorRow = getSelectionModel().getAnchorSelectionIndex();
            int anchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            try {
                String str = "" + ks.getKeyChar();
                if (spinner.getModel() instanceof SpinnerNumberModel) {
                    // Parsing the typed character fails for anything but a digit, and a missing
                    // bound also throws; both exceptions are ignored. The bounds are exclusive:
                    // with minimum 0 and maximum 9, typing 5 sets 5, but typing 0 or 9 does not.
                    Integer i = Integer.parseInt(str);
                    SpinnerNumberModel snm = (SpinnerNumberModel) spinner.getModel();
                    if (((Comparable) snm.getMinimum()).compareTo(i) < 0 && ((Comparable) snm.getMaximum()).compareTo(i) > 0) {
                        spinner.setValue(i);
                    }
                }
            } catch (Exception ex) {
            }


            // As with the combo box, editing reopens at the anchor cell if it closed.
            if ((anchorRow != -1) && (anchorColumn != -1) && !isEditing()) {

                if (!editCellAt(anchorRow, anchorColumn)) {
                    return false;
                }
            }
        }


        return retCode;
    }


    /**
     * Returns the index of the first item whose text starts with c, compared case-insensitively;
     * items with empty text are skipped, and -1 means no match. With items "apple" and "Banana",
     * 'b' gives 1.
     */
    protected int findIndexInCombo(JComboBox cb, char c) {
        char cc[] = new char[1];
        cc[0] = c;
        String cs = new String(cc);
        for (int i = 0; i < cb.getItemCount(); i++) {
            String s = cb.getItemAt(i).toString();
            if (s.length() >= 1 && s.substring(0, 1).equalsIgnoreCase(cs)) {
                return i;
            }
        }
        return -1;
    }

    //NO EDITING WHILE A RESIZE CURSOR IS SHOWN
    public boolean editCellAt(int row, int col, EventObject e) {


        // No edit starts while either resizer's cursor is showing (compared by identity), so a
        // resize drag does not open an editor.
        if (getCursor() == TableColumnResizer.resizeCursor ||
                getCursor() == TableRowResizer.resizeCursor) {
            return false;
        }


        if (!isCellEditable(row, col)) {
            return false;
        }

        // Moving the edit to another valid row first selects that row and notifies the model with
        // changeRow; only then does super.editCellAt open the editor.
        if (getSelectedRow() != row && row >= 0 && row < getRowCount()) {
            setRowSelectionInterval(row, row);
            getBaseTableModel().changeRow();
        }


        return super.editCellAt(row, col, e);
    }

    //SYNC ROW HEIGHTS OF THE TABLE HEADER OR ROW HEADER WITH THE TABLE
    public void setRowHeight(int height) {
        // Heights of 0 or less become 1, because JTable rejects non-positive row heights;
        // syncRowHeights then receives the height actually set.
        super.setRowHeight(height <= 0 ? 1 : height);
        syncRowHeights(getRowHeight());
    }

    public void setRowHeight(int row, int height) {
        // A per-row height change passes -1 to syncRowHeights instead of a height.
        super.setRowHeight(row, height);
        syncRowHeights(-1);
    }

    /**
     * Commits the open edit through its editor; cancelEdit discards it instead. Both do nothing
     * when no edit is open.
     */
    public void endEdit() {
        if (isEditing() && getCellEditor() != null)
            getCellEditor().stopCellEditing();
    }


    public void cancelEdit() {
        if (isEditing() && getCellEditor() != null)
            getCellEditor().cancelCellEditing();
    }

    public void setRepaint(boolean state) {
        repaint = state;
    }


    //PAINTING EXCEPTIONS ARE PRINTED, NOT PROPAGATED
    public void paint(Graphics g) {
        // Painting is skipped when setRepaint(false) was called or the Graphics is null;
        // exceptions from painting are printed and swallowed so they do not escape paint.
        try{
            if (repaint && g != null) {
                super.paint(g);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }


    public boolean isEndEditOnLosingFocus() {
        return endEditOnLosingFocus;
    }

    public void setEndEditOnLosingFocus(boolean endEditOnLosingFocus) {
        this.endEditOnLosingFocus = endEditOnLosingFocus;
    }

    public void focusGained(FocusEvent focusEvent) {
    }

    public void focusLost(FocusEvent focusEvent) {
        // With endEditOnLosingFocus set, losing focus commits the open edit.
        if (isEndEditOnLosingFocus()) {
            endEdit();
        }
    }


    private Clipboard getClipboard() {

        try {
            // Headless environments and failures to reach the system clipboard fall back to a
            // private in-memory Clipboard, so cb still has a clipboard to use.
            if (!GraphicsEnvironment.isHeadless()) {
                return Toolkit.getDefaultToolkit().getSystemClipboard();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new Clipboard("privatecb");
    }

    /**
     * Reports NONE as its source actions, so neither dragging nor Swing's built-in clipboard
     * export transfers anything out of the table; whole-cell copying is done by copy().
     */
    private class BaseTransferHandler extends TransferHandler {
        public int getSourceActions(JComponent c) {
            return NONE;
        }
    }


    //using setUseExternalClipboardActions we can switch on using external
    //keyBoard actions for copy/paste. if we don't set it or set it to false we use
    //inner actions. we catch them in processKeyBinding().

    public Printable getStandardPrintable( javax.swing.JTable.PrintMode printMode, MessageFormat headerFormat, MessageFormat footerFormat)
    {
          // Returns JTable's own printable, which getPrintable does not return while a model is
          // present.
          return super.getPrintable(printMode, headerFormat, footerFormat);
    }



    public Printable getPrintable( javax.swing.JTable.PrintMode printMode, MessageFormat headerFormat, MessageFormat footerFormat)
    {
         // Printing is delegated to the model; JTable's standard printable is used only when there
         // is no model.
         if(getBaseTableModel() == null)
          return getStandardPrintable(printMode, headerFormat, footerFormat);
        return getBaseTableModel().getPrintable(printMode, headerFormat, footerFormat);
    }


    public void setResizable(boolean row, boolean column) {
    // Turning a resizer on reuses an existing one. Turning it off removes it as mouse and
    // mouse-motion listener and drops it, so the next true creates a fresh resizer.
    if (row) {
      if (rowResizer == null) {
        rowResizer = new TableRowResizer(this);
      }
    } else if(rowResizer != null) {
        this.removeMouseListener(rowResizer);
        this.removeMouseMotionListener(rowResizer);
        rowResizer = null;
    }
    if (column) {
      if (columnResizer == null) {
        columnResizer = new TableColumnResizer(this);
      }
    } else if(columnResizer != null) {
        this.removeMouseListener(columnResizer);
        this.removeMouseMotionListener(columnResizer);
        columnResizer = null;
    }
  }

  public void changeSelection(int row, int column, boolean toggle, boolean extend) {
      // Selection changes are ignored while a resize cursor is showing, so clicks that start a
      // resize do not move the selection; setSelectedCell and setSelectedRow are affected too.
      if (getCursor() == TableColumnResizer.resizeCursor || getCursor() == TableRowResizer.resizeCursor) {
          return;
       }
      super.changeSelection(row, column, toggle, extend);

  }


    public void setAbsorbShiftEnter(boolean absorbShiftEnter) {
        this.absorbShiftEnter = absorbShiftEnter;
    }

    public boolean isAbsorbShiftEnter() {
        return absorbShiftEnter;
    }

    public BaseTextCellEditor getCurrentEditor() {
        return currentEditor;
    }

    /**
     * Empty hook that runs after cut, after a copy in edit mode, and after paste.
     */
    public void setCutCopyPasteToolBarState() {
    }


}
