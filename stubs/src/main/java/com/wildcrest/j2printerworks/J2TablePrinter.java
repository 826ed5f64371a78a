/*
 * Stand-in for the commercial J2PrinterWorks printing library, which no package registry serves:
 * written from what this project calls. It lays tables, text panes and flows out on pages and
 * prints them through java.awt.print, renders them to PDF through iText (served with
 * JasperReports), and shows a plain page preview.
 */
package com.wildcrest.j2printerworks;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Prints a table with its header repeated on every page, splitting it between rows.
 */
public class J2TablePrinter extends ComponentFlowable {

    private final JTable table;
    private boolean outsideLines = true;
    private int firstRow = 0;
    private int numberOfRows = -1;

    public J2TablePrinter(JTable table) {
        this.table = table;
    }

    protected JComponent getComponent() {
        return table;
    }

    public void setOutsideLines(boolean outsideLines) {
        this.outsideLines = outsideLines;
    }

    /**
     * Prints only the given rows; the columns are always all printed.
     */
    public void setPrintArea(int firstColumn, int firstRow, int numberOfColumns, int numberOfRows) {
        this.firstRow = firstRow;
        this.numberOfRows = numberOfRows;
    }

    private int lastRow() {
        int last = table.getRowCount() - 1;
        if (numberOfRows >= 0) {
            last = Math.min(last, firstRow + numberOfRows - 1);
        }
        return last;
    }

    protected double getContentTop() {
        if (table.getRowCount() == 0 || firstRow <= 0) {
            return 0;
        }
        return table.getCellRect(Math.min(firstRow, table.getRowCount() - 1), 0, true).y;
    }

    protected double getContentBottom() {
        if (table.getRowCount() == 0) {
            return 0;
        }
        Rectangle r = table.getCellRect(Math.max(lastRow(), 0), 0, true);
        return r.y + r.height;
    }

    protected double getContentWidth() {
        return Math.max(table.getWidth(), table.getColumnModel().getTotalColumnWidth());
    }

    private JTableHeader header() {
        JTableHeader header = table.getTableHeader();
        if (header == null) {
            return null;
        }
        if (header.getWidth() == 0 || header.getHeight() == 0) {
            header.setSize((int) getContentWidth(), header.getPreferredSize().height);
        }
        return header;
    }

    protected double getHeaderHeight() {
        JTableHeader header = header();
        return header == null ? 0 : header.getHeight();
    }

    protected void printHeader(Graphics g) {
        JTableHeader header = header();
        if (header != null) {
            header.print(g);
        }
    }

    protected double getCutPoint(double top, double maxBottom) {
        int row = table.rowAtPoint(new Point(0, (int) Math.floor(maxBottom)));
        if (row < 0) {
            return maxBottom;
        }
        Rectangle r = table.getCellRect(row, 0, true);
        if (r.y + r.height <= maxBottom) {
            return r.y + r.height;
        }
        return r.y;
    }

    public void printFlowable(Graphics g, int aw, int ah, int nw, int nh) {
        super.printFlowable(g, aw, ah, nw, nh);
        if (outsideLines) {
            Graphics lines = g.create();
            lines.setColor(Color.black);
            lines.drawRect(0, 0, aw - 1, ah - 1);
            lines.dispose();
        }
    }
}
