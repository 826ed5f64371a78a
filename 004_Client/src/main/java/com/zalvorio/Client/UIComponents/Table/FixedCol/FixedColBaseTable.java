/*
 * Builds a table split into a locked left part and a scrolling right part, both driven by one
 * FixedColBaseTableModel. That model gets a back reference to this table and listens to its row
 * selection and column model. The constructor gives each column a header renderer, a cell renderer
 * and an editor for its side, lets the model override the editor, renderer and width, and sizes
 * the viewport from the widths of the scrolling columns. Selection, visibility and editing calls
 * convert between whole-table column indexes and each side's own indexes by adding or subtracting
 * the frozen column count. The child tables come from createKTable, which keeps them so repaint,
 * enter-key and editing-listener calls can be forwarded to both.
 */
package com.zalvorio.Client.UIComponents.Table.FixedCol;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.FixedCol.Table.FixedColComponentTable;
import com.zalvorio.Client.UIComponents.Table.FixedCol.Table.JXTableHeader;
import com.zalvorio.Client.UIComponents.Table.FixedCol.Table.KTable;
import com.zalvorio.Client.UIComponents.Table.Headers.SelectionSensitiveHeaderRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.UIComponents.Table.Core.JHTableHeader;
import com.zalvorio.ClientServer.UIComponents.Table.Editors.BaseTextCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FixedColBaseTable extends JXTable implements FocusListener {

    private Application application;
    private FixedColBaseTableModel baseTableModel;

    /**
     * Maps a view column index to the maximum input length for that column. Columns not in the map
     * use 256.
     */
    private HashMap colLimits = new HashMap();
    private BaseTextCellEditor currentEditor = null;

    protected Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    private boolean repaint = true;

    private BaseTextFieldCellRenderer cr;

    private boolean endEditOnLosingFocus = false;

    private JHTableHeader ftableHeader;
    private JHTableHeader stableHeader;

    private FixedColComponentTable fct;
    private FixedColComponentTable sct;
    private SelectionManager selectionManager;

    public FixedColBaseTable(Application application, FixedColBaseTableModel baseTableModel, int noFixedCols) {
        super(baseTableModel, noFixedCols);
        this.application = application;
        this.baseTableModel = baseTableModel;
        // The model needs this back reference before any selection event arrives, because its
        // valueChanged and columnSelectionChanged read the selection from this table.
        this.baseTableModel.setFixedColBaseTable(this);

        getSelectionModel().addListSelectionListener(baseTableModel);
        getColumnModel().addColumnModelListener(baseTableModel);

        // Each side gets its own header over its own column model, and the two are joined in one
        // JXTableHeader.
        ftableHeader = new JHTableHeader(getLockedTable().getColumnModel());
        stableHeader = new JHTableHeader(getScrollTable().getColumnModel());
        JXTableHeader htableHeader = new JXTableHeader(getColumnModel(), ftableHeader, stableHeader);
        setTableHeader(htableHeader);

        SelectionSensitiveHeaderRenderer hrf = new SelectionSensitiveHeaderRenderer(application, getLockedTable());
        SelectionSensitiveHeaderRenderer hrs = new SelectionSensitiveHeaderRenderer(application, getScrollTable());
        this.cr = new BaseTextFieldCellRenderer(application);
        BaseTextFieldCellEditor edf = new BaseTextFieldCellEditor(application, getLockedTable());
        BaseTextFieldCellEditor eds = new BaseTextFieldCellEditor(application, getScrollTable());

        int preferredWidth = 0;
        for (int c = 0; c <= getColumnCount() - 1; c++) {
            TableColumn tc = getColumnModel().getColumn(c);
            // Column indexes below getFrozenColumns() belong to the locked table, so they take
            // that side's header renderer and editor.
            if (c < getFrozenColumns()) {
                tc.setHeaderRenderer(hrf);
                tc.setCellRenderer(cr);
                tc.setCellEditor(edf);
            } else {
                tc.setHeaderRenderer(hrs);
                tc.setCellRenderer(cr);
                tc.setCellEditor(eds);
            }

            // An editor or renderer from the model, when it isn't null, replaces the default just
            // set for this column.
            TableCellEditor ce = baseTableModel.getColumnEditor(c);
            if (ce != null) {
                tc.setCellEditor(ce);
            }

            TableCellRenderer crd = baseTableModel.getColumnRenderer(c);
            if (crd != null) {
                tc.setCellRenderer(crd);
            }

            int colWidth = baseTableModel.getPreferredColumnWidth(c);
            // A negative width leaves the column at its default size. Only scrolling columns count
            // toward the viewport width: with 1 frozen column and widths 80, 100 and 120,
            // preferredWidth is 220.
            if (colWidth >= 0) {

                tc.setMinWidth(0);
                tc.setPreferredWidth(baseTableModel.getPreferredColumnWidth(c));
                if (c >= getFrozenColumns()) {
                    preferredWidth += colWidth;
                }
            }
        }

        // If no scrolling column gave a width, the viewport keeps its default width.
        if (preferredWidth > 0)
            setPreferredWidth(preferredWidth);

        setRowHeight(20);
        setHeaderHeight(20);

        setGridColor(Color.lightGray);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellSelectionEnabled(true);
        setSurrendersFocusOnKeystroke(true);

        getTableHeader().setReorderingAllowed(false);
        setDoubleBuffered(false);
        getLockedTable().setFont(Application.getStandardFont());
        getScrollTable().setFont(Application.getStandardFont());

        getScrollTable().requestFocusInWindow();
        // Only the locked table reports focus loss here, and that ends editing when
        // endEditOnLosingFocus is set.
        getLockedTable().addFocusListener(this);
        // The selection manager is created last. Until then, setSelectedRows returns at once.
        selectionManager = new SelectionManager(this);

        // The outer table takes no focus, so the keyboard focus stays on one of the two child
        // tables.
        setFocusable(false);
        setRequestFocusEnabled(false);

    }

    public Application getApplication() {
        return application;
    }

    public void setHeaderHeight(int height) {
        ftableHeader.setPreferredHeight(height);
        stableHeader.setPreferredHeight(height);
    }

    public void setPreferredHeight(int height) {
        // Only the height changes; the current viewport width is kept.
        Dimension defSize = getPreferredScrollableViewportSize();
        defSize.height = height;
        setPreferredScrollableViewportSize(new Dimension(defSize.width, height));
    }

    public void setPreferredWidth(int width) {
        Dimension defSize = getPreferredScrollableViewportSize();
        setPreferredScrollableViewportSize(new Dimension(width, defSize.height));
    }

    public FixedColBaseTableModel getBaseTableModel() {
        return baseTableModel;
    }

    public void endEdit() {
        if (!isEditing()) {
            return;
        }

        if (getCellEditor() == null) {
            return;
        }

        // stopCellEditing commits the editor's value. When nothing is being edited, the method
        // returns before reaching this.
        getCellEditor().stopCellEditing();
    }

    public void cancelEdit() {

        if (!isEditing()) {
            return;
        }

        if (getCellEditor() == null) {
            return;
        }

        // cancelCellEditing drops the editor's value. Unlike endEdit, nothing is committed.
        getCellEditor().cancelCellEditing();
    }

    /**
     * SELECTS THE ROW PASSED IN AS AN ARGUMENT.  CLEARS OUT ALL SELECTIONS CURRENTLY ACTIVE
     *
     * @param rowIndex
     */
    public void setSelectedRow(int rowIndex, int fromCol) {
        // A single row is an interval from the row to itself; for example, row 5 selects 5 to 5.
        setSelectedRows(rowIndex, rowIndex, fromCol);
    }

    /**
     * SELECTS THE ROWS PASSED IN AS ARGUMENTS.  CLEARS OUT ALL SELECTIONS CURRENTLY ACTIVE
     *
     * @param minRowIndex
     * @param maxRowIndex
     */
    public void setSelectedRows(int minRowIndex, int maxRowIndex, int fromCol) {

        // Returns early while the selection manager is still unset or cell selection is off.
        if (getSelectionManager() == null) {
            return;
        }

        if (!getCellSelectionEnabled()) {
            return;
        }

        getLockedTable().clearSelection();
        getScrollTable().clearSelection();
        // Both manager flags are cleared before either side changes. Processing is switched back
        // on only after both sides hold the new rows and columns.
        getSelectionManager().setMutuallyExclusive(false);
        getSelectionManager().setProcessSelections(false);

        getLockedTable().setRowSelectionInterval(minRowIndex, maxRowIndex);
        getScrollTable().setRowSelectionInterval(minRowIndex, maxRowIndex);

        // The locked side is selected from fromCol to its last column only when fromCol falls
        // inside it. For example, with 2 locked columns and fromCol 0, the locked side selects 0
        // to 1 and the scroll side from 0 to its end.
        if (fromCol < getLockedTable().getColumnCount()) {
            getLockedTable().getColumnModel().getSelectionModel().setSelectionInterval(fromCol, getLockedTable().getColumnCount() - 1);
        }
        // Converts fromCol to a scrolling-table index and clamps it at 0. E.g. with 2 locked
        // columns, fromCol 4 becomes 2.
        fromCol = fromCol - getLockedTable().getColumnCount();
        if (fromCol < 0)
            fromCol = 0;
        getScrollTable().getColumnModel().getSelectionModel().setSelectionInterval(fromCol, getScrollTable().getColumnCount() - 1);

        getSelectionManager().setProcessSelections(true);
        getLockedTable().transferFocus();

    }

    public void setEditingCellVisible() {

        if (!isEditing())
            return;

        int c = getEditingColumn();
        int r = getEditingRow();

        // getCellRect with includeSpacing false gives the bounds of the cell being edited, which
        // scrollRectToVisible then brings into view.
        Rectangle rc = getCellRect(r, c, false);
        scrollRectToVisible(rc);
    }

    public void setLastRowVisible() {

        int c = 0;
        // Scrolls to column 0 of the last row.
        int r = getRowCount() - 1;

        Rectangle rc = getCellRect(r, c, false);
        scrollRectToVisible(rc);
    }

    public void setRowVisible(int r) {

        int c = 0;

        Rectangle rc = getCellRect(r, c, false);
        scrollRectToVisible(rc);
    }

    public void setSelectedCell(int row, int col) {
        changeSelection(row, col, false, false);
    }

    public void editingStopped(ChangeEvent e) {
        // The selection and the editor component are read before super.editingStopped, because
        // once the editor is removed, getEditorComponent no longer returns the combo box.
        int sr = getSelectedRow();
        int sc = getSelectedColumn();

        Component c = getEditorComponent();

        super.editingStopped(e);

        if (c instanceof JComboBox && sr >= 0 && sc >= 0) {
            // After a combo box edit, the same cell is selected again.
            setSelectedCell(sr, sc);
        }
    }

    public void setEnabled(boolean state) {
        // The one-argument form always fires a data change so every cell redraws in its new state.
        setEnabled(state, true);
    }

    public void setEnabled(boolean state, boolean fireDataChange) {

        this.getLockedTable().setEnabled(state);
        this.getScrollTable().setEnabled(state);
        this.getBaseTableModel().setEnabled(state);

        if (fireDataChange) {
            this.getBaseTableModel().fireTableDataChanged();
        }
        // The header is resized and repainted so its renderers show the new enabled state too.
        this.getTableHeader().resizeAndRepaint();
    }

    public Component prepareEditor(TableCellEditor editor, int row, int col) {

        return super.prepareEditor(editor, row, col);

    }

    public void setColumnInputLimit(int col, int length) {
        // Limits are keyed by view column, matching the col that getCellEditor receives.
        colLimits.put(new Integer(col), new Integer(length));
    }

    public int getColumnInputLimit(int col) {
        Integer key = new Integer(col);
        Integer len = (Integer) colLimits.get(key);

        if (len == null)
            return 256;
        else
            return len.intValue();
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col) {

        // Each time an editor is fetched, a BaseTextCellEditor gets its column's limit; with no
        // limit set, that is 256.
        TableCellEditor ce = super.getCellEditor(row, col);
        if (ce instanceof BaseTextCellEditor) {
            BaseTextCellEditor btd = (BaseTextCellEditor) ce;
            btd.setColumns(getColumnInputLimit(col));
        }
        return ce;
    }

    @Override
    public void removeEditor() {
        currentEditor = null;
        super.removeEditor();
    }

    public boolean editCellAt(int row, int col, EventObject e) {
        boolean ret = super.editCellAt(row, col, e);
        // If a DialogCellEditor asks to open its dialog at once, the model is first brought in
        // line with the current row through valueChanged(null). A null event skips the adjusting
        // check. The method then returns false.
        if (ret && isEditing() && getCellEditor() instanceof DialogCellEditor) {
            DialogCellEditor dce = (DialogCellEditor) getCellEditor();
            if (dce.isInvokeDialogImmediately()) {
                baseTableModel.valueChanged(null);
                dce.getEditorComponent().showDialog();
                ret = false;
            }
        }
        return ret;
    }

    public boolean isEndEditOnLosingFocus() {
        return endEditOnLosingFocus;
    }

    public void setEndEditOnLosingFocus(boolean endEditOnLosingFocus) {
        this.endEditOnLosingFocus = endEditOnLosingFocus;
    }

    //FocusListener
    public void focusLost(FocusEvent focusEvent) {
        if (isEndEditOnLosingFocus()) {
            endEdit();
        }
    }

    public void focusGained(FocusEvent focusEvent) {
    }

    @Override
    protected KTable createKTable(
            TableModel dm,
            TableColumnModel cm,
            ListSelectionModel sm,
            int tableType) {
        FixedColComponentTable t = new FixedColComponentTable(dm, cm, sm, tableType);
        // type 1 is the fixed column table, type 2 the scrolling one
        if (tableType == 1)
            fct = t;
        // The fields stay null until the matching child table is made, so setRepaint and
        // setEnterKeyDown check them first.
        if (tableType == 2)
            sct = t;
        return t;
    }

    public void setRepaint(boolean state) {
        if (fct != null) {
            fct.setRepaint(state);
        }
        if (sct != null) {
            sct.setRepaint(state);
        }

    }

    public void setEnterKeyDown(boolean state) {
        if (fct != null) {
            fct.setEnterKeyDown(state);
        }
        if (sct != null) {
            sct.setEnterKeyDown(state);
        }

    }

    public int getSelectedColumn() {
        return super.getSelectedColumn();
    }

    public int[] getSelectionBounds() {

        // Holds {top row, left column, bottom row, right column} as whole-table view indexes. All
        // four stay -1 when no row or column is selected.
        int[] b = new int[4];
        Arrays.fill(b, -1);
        if (getSelectedColumnCount() > 0 && getSelectedRowCount() > 0) {
            int r1 = getSelectionModel().getMinSelectionIndex();
            int r2 = getSelectionModel().getMaxSelectionIndex();

            int c1 = -1, c2 = -1;
            // The left column comes from the locked side when it has a selected column, otherwise
            // from the scroll side plus the frozen count.
            if (getLockedTable().getSelectedColumnCount() > 0) {

                c1 = getLockedTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
                c2 = getLockedTable().getColumnModel().getSelectionModel().getMaxSelectionIndex();
            } else if (getScrollTable().getSelectedColumnCount() > 0) {
                c1 = getScrollTable().getColumnModel().getSelectionModel().getMinSelectionIndex() + getFrozenColumns();
                c2 = getScrollTable().getColumnModel().getSelectionModel().getMaxSelectionIndex() + getFrozenColumns();
            }

            // Whenever the scroll side has a selected column, the right edge is taken from it. For
            // example, with 2 frozen columns, locked 1 to 1 and scroll 0 to 2 give c1 = 1 and c2 =
            // 4.
            if (getScrollTable().getSelectedColumnCount() > 0) {
                c2 = getScrollTable().getColumnModel().getSelectionModel().getMaxSelectionIndex() + getFrozenColumns();
            }

            b[0] = r1;
            b[1] = c1;
            b[2] = r2;
            b[3] = c2;

            return b;
        } else {
            return b;
        }
    }

    public void setBlockSelected(int top, int left, int bottom, int right) {

        getSelectionModel().setSelectionInterval(top, bottom);

        // Three cases: the block lies wholly in the locked side, wholly in the scroll side
        // (shifted by the frozen count), or across both. For example, with 2 frozen columns, left
        // 1 and right 3 select locked 1 to 1 and scroll 0 to 1.
        if (left < getFrozenColumns() && right < getFrozenColumns()) {
            getLockedTable().getColumnModel().getSelectionModel().setSelectionInterval(left, right);
        } else if (left >= getFrozenColumns() && right >= getFrozenColumns()) {
            getScrollTable().getColumnModel().getSelectionModel().setSelectionInterval(left - getFrozenColumns(), right - getFrozenColumns());
        } else {
            getLockedTable().getColumnModel().getSelectionModel().setSelectionInterval(left, getLockedTable().getColumnCount() - 1);
            getScrollTable().getColumnModel().getSelectionModel().setSelectionInterval(0, right - getFrozenColumns());
        }
    }

    public boolean isValidSelection() {

        int[] b = getSelectionBounds();
        // The bounds are rejected if any is -1, if they are inverted, or if they lie beyond the
        // current row or column count.
        if (b[0] < 0 || b[1] < 0 || b[2] < 0 || b[3] < 0)
            return false;
        if (b[2] < b[0])
            return false;
        if (b[3] < b[1])
            return false;
        if (b[2] >= getRowCount())
            return false;
        if (b[3] >= getColumnCount())
            return false;

        return true;
    }

    public boolean isBlockSelected() {
        if (!isValidSelection()) {
            return false;
        }

        int[] b = getSelectionBounds();
        // After the validity check, this is true only when the bounds cover one cell. A single row
        // across several columns still counts as a block.
        if (b[2] <= b[0] && b[3] <= b[1]) {
            return false;
        }
        return true;
    }

    public int[] getModelSelectionBounds() {
        int[] b = getSelectionBounds();
        // Without a selected column, all four entries become 0 rather than -1. Otherwise only the
        // column bounds are mapped to model indexes; the row bounds stay view indexes.
        if (b[1] < 0 || b[3] < 0) {
            Arrays.fill(b, 0);
            return b;
        }
        b[1] = getColumnModel().getColumn(b[1]).getModelIndex();
        b[3] = getColumnModel().getColumn(b[3]).getModelIndex();
        return b;
    }

    public void addTableEditingListener(TableEditingListener list) {
        fct.addTableEditingListener(list);
        sct.addTableEditingListener(list);
    }

    public void removeTableEditingListener(TableEditingListener list) {
        fct.removeTableEditingListener(list);
        sct.removeTableEditingListener(list);
    }

    @Override
    public boolean requestFocusInWindow() {

        int[] b = getSelectionBounds();
        // Focus goes to the locked table when the left selected column is frozen. That includes
        // -1, when nothing is selected.
        if (b[1] < getFrozenColumns()) {
            return getLockedTable().requestFocusInWindow();
        } else {
            return getScrollTable().requestFocusInWindow();
        }

    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }
}
