/*
 * Shows a tree of report rows as a flat Swing table model. reload flattens the expanded rows under
 * the root, drops rows the format factory hides or sizes to at most one pixel, fires change
 * events, and then reapplies row heights and the selection. Double-clicking a row toggles its
 * expansion and reloads from that row. Mouse movement swaps the cursor to show whether the row
 * under the pointer can expand or collapse. A second table registered after the base table,
 * fixedTable, gets the same row heights, cursors and row selection.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTable;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ReportViewCellsTableModel extends ReportViewAbstractTableModel {

    /**
     * The visible rows after hiding. A row's position in this list is its model row index, and
     * every index lookup reads from here.
     */
    private List<ReportDataRow> expandedRows = new ArrayList<ReportDataRow>();
    /**
     * Starts as a new empty row, not null, and stays so until setRoot replaces it.
     */
    private ReportDataRow root = new ReportDataRow();
    private ReportViewCellRenderer reportViewcellRenderer = new ReportViewCellRenderer();
    /**
     * Cursor kinds taken by setDrillCursor.
     */
    private static final int DRILL_EXPAND = 0;
    private static final int DRILL_COLLAPSE = 1;
    private static final int DRILL_NONE = 2;
    private Cursor standardCursor;
    private Cursor collapseCursor;
    private Cursor expandCursor;
    private Cursor currentCursor;
    /**
     * Set from outside. While true, mouse moves reset both tables to the default cursor instead of
     * showing drill cursors.
     */
    private boolean refreshing = false;

    /**
     * Second table that shares row indices with the base table. It stays null until setCoreTable
     * is called again after a base table exists.
     */
    private CoreTable fixedTable;

    public ReportViewCellsTableModel(MessageTranslator aTranslator, Report report) {
        super(aTranslator, report);
    }

    /**
     * The first call makes the base table and builds the cursors from its current cursor. Any
     * later call replaces fixedTable. Each call attaches new drill-down listeners to the given
     * table, so clicks and moves on either table drive the same model.
     */
    public void setCoreTable(CoreTable coreTable) {
        if (getBaseTable() != null) {
            fixedTable = coreTable;
        } else {
            super.setCoreTable(coreTable);
            makeCursors();
        }
        coreTable.addMouseListener(new MouseDrillDownAdapter());
        coreTable.addMouseMotionListener(new MouseDrillDownAdapter());
    }

    /**
     * A start row of 0 makes reload fire one full data-changed event.
     */
    public void setRoot(ReportDataRow newRoot) {
        this.root = newRoot;
        reload(0);
    }

    public ReportDataRow getRoot() {
        return root;
    }

    /**
     * A startRow of zero or less means a full refresh. A positive startRow means rows from that
     * index on may have changed, as after a drill. The old count is taken before clearing so that
     * insert and delete ranges can be worked out.
     */
    public void reload(int startRow) {
        int currentRowCount = expandedRows.size();
        expandedRows.clear();
        expandedRows.addAll(getRoot().getAllExpandedChildRows());

        TreeMapSet<ReportDataRow> hidden = new TreeMapSet<ReportDataRow>();
        // A hidden row hides its whole subtree. The contains check skips descendants that were
        // already added, so their own hidden flag is never consulted.
        if (getFormatFactory().isHiddenRowCellException()) {
            for (ReportDataRow row : expandedRows) {
                if (hidden.contains(row)) continue;
                if (getFormatFactory().isRowHidden(row)) {
                    hidden.add(row);
                    hidden.addAll(row.getAllChildRows());
                }
            }
        }

        // A height of 0 or 1 counts as hidden even when no hiding rule matched.
        if (getFormatFactory().isHiddenRowHeights()) {
            for (ReportDataRow row : expandedRows) {
                int h = getFormatFactory().getRowHeight(row);
                if (h <= 1 && !hidden.contains(row)) hidden.add(row);
            }
        }

        if (hidden.size() > 0) {
            // small sets use removeAll, large ones are filtered in a single pass
            if (expandedRows.size() * hidden.size() <= 500000) {
                expandedRows.removeAll(hidden.values());
            } else {
                List<ReportDataRow> visibleRows = new ArrayList<ReportDataRow>();
                for (ReportDataRow row : expandedRows) {
                    if (hidden.contains(row)) continue;
                    visibleRows.add(row);
                }
                expandedRows.clear();
                expandedRows.addAll(visibleRows);
            }
        }

        // Without a base table the rows are still rebuilt, but no events fire and no heights or
        // selection are touched.
        if (getBaseTable() == null) return;
        // The selection is read before the events fire, because a full data change can reset it.
        int sr = getBaseTable().getSelectedRow();
        int sc = getBaseTable().getSelectedColumn();

        if (startRow <= 0) {
            fireTableDataChanged();
        } else {
            // Example: 10 rows become 14 with startRow 3, so rows 10..13 are inserted and rows
            // 3..13 are updated. If 14 rows become 10, rows 10..13 are deleted and rows 3..9 are
            // updated.
            if (expandedRows.size() > currentRowCount) {
                fireTableRowsInserted(currentRowCount, expandedRows.size() - 1);
            }

            if (expandedRows.size() < currentRowCount) {
                fireTableRowsDeleted(expandedRows.size(), currentRowCount - 1);
            }
            fireTableRowsUpdated(startRow, expandedRows.size() - 1);
        }
        // Only rows from startRow on get new heights, which matches the range just reported.
        adjustRowHeights(startRow);
        getFormatFactory().calcMaxItemWidths(expandedRows);
        getBaseTable().requestFocusInWindow();
        // With one table, the selected cell is restored. With a fixed table, only the row is
        // reselected, and it is selected on the fixed table.
        if (sr >= 0 && sc >= 0 && fixedTable == null) {
            getBaseTable().clearSelection();
            getBaseTable().setSelectedCell(sr, sc);
        }
        if (sr >= 0 && fixedTable != null) {
            getBaseTable().clearSelection();
            fixedTable.clearSelection();
            fixedTable.getSelectionModel().setSelectionInterval(sr, sr);
        }
    }

    /**
     * Rows before startRow are skipped. Heights are clamped to at least 1 because
     * JTable.setRowHeight rejects values below 1. A zero-height row that reload kept therefore
     * shows as one pixel. The fixed table is only updated when the base table's height differs, so
     * both tables must already hold the same heights.
     */
    private void adjustRowHeights(int startRow) {
        if (getBaseTable() == null) return;

        int r = 0;
        for (ReportDataRow reportDataRow : expandedRows) {
            if (r < startRow) {
                r++;
                continue;
            }

            int h = getFormatFactory().getRowHeight(reportDataRow);

            int oh = getBaseTable().getRowHeight(r);
            if (oh != h) {
                getBaseTable().setRowHeight(r, Math.max(h, 1));
                if (fixedTable != null) {
                    fixedTable.setRowHeight(r, Math.max(h, 1));
                }
            }
            r++;
        }
    }

    /**
     * A row with no children and no line items is forced collapsed, and the table is not reloaded.
     * Otherwise its expansion flips and reload starts at rowIndex, because rows above it keep
     * their indices.
     */
    public void drillDown(ReportDataRow row, int rowIndex) {
        if (row == null) return;
        if (row.getChildCount() == 0 && row.getLineItemCount() == 0) {
            row.setExpanded(false);
            return;
        }
        row.setExpanded(!row.isExpanded());
        reload(rowIndex);
    }

    /**
     * Predefined resize cursors are the fallback. Custom cursors replace them only when the
     * environment is not headless and the best cursor size is at least 16 wide and 17 high. The
     * images are drawn at 32x32, but the hotspot is the centre of the size the toolkit reports.
     */
    private void makeCursors() {
        standardCursor = getBaseTable().getCursor();
        currentCursor = standardCursor;
        expandCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
        collapseCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);

        if (GraphicsEnvironment.isHeadless()) return;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getBestCursorSize(32, 32);
        if (dim.width < 16 || dim.height < 17) return;
        Image down = createExpandImage(32, 32);
        Image up = createCollapseImage(32, 32);
        Point hotspot = new Point(dim.width / 2, dim.height / 2);
        expandCursor = toolkit.createCustomCursor(down, hotspot, "down");
        collapseCursor = toolkit.createCustomCursor(up, hotspot, "up");
    }

    /**
     * Draws a downward triangle with a white fill and a red outline, about 16 pixels wide, around
     * the centre. On 32x32 its corners are (8,8), (24,8) and (16,24). A small black plus is drawn
     * centred at (16,14).
     */
    private Image createExpandImage(int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();

        int mw = w / 2;
        int mh = h / 2;

        Polygon opo = new Polygon();
        opo.addPoint(mw - 8, mh - 8);
        opo.addPoint(mw + 8, mh - 8);
        opo.addPoint(mw, mh + 8);
        g2.setColor(Color.white);
        g2.fillPolygon(opo);
        g2.setColor(Color.red);
        g2.drawPolygon(opo);

        g2.setColor(Color.black);
        g2.drawLine(mw, mh - 2 - 2, mw, mh + 2 - 2);
        g2.drawLine(mw - 2, mh - 2, mw + 2, mh - 2);
        return bi;
    }

    /**
     * Draws the mirror image of the expand cursor: an upward triangle with a short black minus at
     * (14..18, 18) on 32x32.
     */
    private Image createCollapseImage(int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();

        int mw = w / 2;
        int mh = h / 2;

        Polygon opo = new Polygon();
        opo.addPoint(mw + 8, mh + 8);
        opo.addPoint(mw - 8, mh + 8);
        opo.addPoint(mw, mh - 8);
        g2.setColor(Color.white);
        g2.fillPolygon(opo);
        g2.setColor(Color.red);
        g2.drawPolygon(opo);

        g2.setColor(Color.black);
        g2.drawLine(mw - 2, mh + 2, mw + 2, mh + 2);
        return bi;
    }

    /**
     * Expand and collapse return early when that cursor is already showing. NONE always resets. A
     * null cursor makes each table inherit its parent's cursor.
     */
    private void setDrillCursor(int type) {
        switch (type) {
            case DRILL_EXPAND:
                if (currentCursor == expandCursor) return;
                getBaseTable().setCursor(expandCursor);
                if (fixedTable != null) fixedTable.setCursor(expandCursor);
                currentCursor = expandCursor;
                break;
            case DRILL_COLLAPSE:
                if (currentCursor == collapseCursor) return;
                getBaseTable().setCursor(collapseCursor);
                if (fixedTable != null) fixedTable.setCursor(collapseCursor);
                currentCursor = collapseCursor;
                break;
            case DRILL_NONE:
                getBaseTable().setCursor(null);
                if (fixedTable != null) fixedTable.setCursor(null);
                currentCursor = standardCursor;
                break;
        }
    }

    /**
     * During a refresh only the tables' cursors are cleared, and currentCursor is left unchanged.
     */
    private void changeCursorOnMouseMove(MouseEvent e) {
        if (isRefreshing()) {
            getBaseTable().setCursor(null);
            if (fixedTable != null) fixedTable.setCursor(null);
        } else {
            changeCursor(e.getPoint());
        }
    }

    /**
     * rowAtPoint returns -1 off the rows, and getReportDataRowAt turns that into null. That case,
     * like a leaf row, gets the default cursor.
     */
    private void changeCursor(Point pt) {
        int row = getTable().rowAtPoint(pt);
        int col = getTable().columnAtPoint(pt);

        ReportDataRow rrow = getReportDataRowAt(row);
        if (rrow == null || (rrow.getChildCount() == 0 && rrow.getLineItemCount() == 0)) {
            setDrillCursor(DRILL_NONE);
            return;
        }

        if (rrow.isExpanded()) {
            setDrillCursor(DRILL_COLLAPSE);
        } else {
            setDrillCursor(DRILL_EXPAND);
        }
    }

    private JTable getTable() {
        return getBaseTable();
    }

    /**
     * Only double clicks drill. The row is found on the base table from the point's y value, so a
     * point from the fixed table maps to the same row only while both tables share row heights.
     */
    private void drillDown(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        int row = getTable().rowAtPoint(e.getPoint());
        ReportDataRow rrow = getReportDataRowAt(row);
        drillDown(rrow, row);
    }

    /**
     * Returns null for any index outside the visible rows, including -1 for no selection or a
     * point off the table.
     */
    public ReportDataRow getReportDataRowAt(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) return null;
        return expandedRows.get(rowIndex);
    }

    public ReportDataRow getSelectedReportDataRow() {
        return getReportDataRowAt(getBaseTable().getSelectedRow());
    }

    /**
     * Indices that no longer map to a visible row are skipped, so the list can be shorter than the
     * selection.
     */
    public List<ReportDataRow> getSelectedReportDataRows() {
        ArrayList<ReportDataRow> rows = new ArrayList<ReportDataRow>();
        if (getBaseTable().getSelectedRowCount() == 0) return rows;
        for (int i = 0; i < getBaseTable().getSelectedRows().length; i++) {
            ReportDataRow row = getReportDataRowAt(getBaseTable().getSelectedRows()[i]);
            if (row != null) rows.add(row);
        }
        return rows;
    }

    public int getPopulatedRowCount() {
        return expandedRows.size();
    }

    public int getRowCount() {
        return getPopulatedRowCount();
    }

    /**
     * Only the last visible row is flagged as the last page row. An out-of-range index passes a
     * null row on to the formatter.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ReportDataRow reportDataRow = getReportDataRowAt(rowIndex);
        boolean lastPageRow = rowIndex == expandedRows.size() - 1;
        return getFormatFactory().formatCellForViewer(reportDataRow, columnIndex, lastPageRow);
    }

    public boolean isRowSelectionOnly() {
        return (!getBaseTable().getColumnSelectionAllowed() && getBaseTable().getRowSelectionAllowed());
    }

    /**
     * Copies the selection's bounding box as tab-separated text, one line per row, each ending
     * with the platform line separator. In row-only mode, every model column with a positive
     * preferred width is included. Otherwise the selected view columns are converted to model
     * order. A cell adds text only when its value is a ReportCellFormatter and its column width is
     * positive. Other cells stay empty but keep their tab.
     */
    public String getSelectionAsString() {
        String lineSep = System.getProperty("line.separator");
        if (lineSep == null) lineSep = "\n";

        StringBuilder text = new StringBuilder();

        if (getBaseTable() == null) return text.toString();

        if (getBaseTable().getSelectedRowCount() <= 0) return text.toString();
        if (!isRowSelectionOnly()) {
            if (getBaseTable().getSelectedColumnCount() <= 0) return text.toString();
        }
        // Min to max includes any unselected rows in between.
        int r1 = getBaseTable().getSelectionModel().getMinSelectionIndex();
        int r2 = getBaseTable().getSelectionModel().getMaxSelectionIndex();

        List<Integer> modelColumns = new ArrayList<Integer>();
        if (!isRowSelectionOnly()) {
            int c1 = getBaseTable().getColumnModel().getSelectionModel().getMinSelectionIndex();
            int c2 = getBaseTable().getColumnModel().getSelectionModel().getMaxSelectionIndex();
            for (int c = c1; c <= c2; c++) {
                int ctm = getBaseTable().convertColumnIndexToModel(c);
                modelColumns.add(ctm);
            }
        } else {
            for (int c = 0; c < getColumnCount(); c++) {
                if (getPreferredColumnWidth(c) > 0) modelColumns.add(c);
            }
        }
        for (int r = r1; r <= r2; r++) {
            for (Iterator<Integer> it = modelColumns.iterator(); it.hasNext();) {
                int ctm = it.next();
                Object o = getValueAt(r, ctm);
                ReportColumn reportColumn = getFormatFactory().getReportColumn(ctm);
                if (o != null && o instanceof ReportCellFormatter && reportColumn != null && reportColumn.getColumnWidth() > 0) {
                    ReportCellFormatter formatter = (ReportCellFormatter) o;
                    text.append(formatter.getText());
                }
                // A tab follows every column except the last one, so model columns [2,5,7] with
                // texts a, b and c give "a\tb\tc".
                if (ctm != modelColumns.get(modelColumns.size() - 1)) text.append("\t");
            }
            text.append(lineSep);
        }
        return text.toString();
    }

    public TableCellRenderer getColumnRenderer(int col) {
        return reportViewcellRenderer;
    }

    public Object getRowObject(int rowNo) {
        return null;
    }

    /**
     * The same adapter class serves as both the click listener and the motion listener.
     */
    private class MouseDrillDownAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            drillDown(e);
            // The cursor is re-evaluated after a click, because a drill may have changed what lies
            // under the pointer.
            mouseMoved(e);
        }

        public void mouseMoved(MouseEvent e) {
            changeCursorOnMouseMove(e);
        }

        public void mouseEntered(MouseEvent e) {
            setDrillCursor(DRILL_NONE);
        }

        public void mouseExited(MouseEvent e) {
            setDrillCursor(DRILL_NONE);
        }
    }

    /**
     * Sections are computed over the visible rows only, so hidden and collapsed rows never count.
     */
    public List<Pair<Integer, Integer>> getPageBreakSections() {
        return getReportDefinition().getPageBreakSections(expandedRows);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
