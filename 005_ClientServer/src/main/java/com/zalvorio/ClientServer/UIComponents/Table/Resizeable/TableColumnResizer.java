package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

/**
 * Lets the user drag the right border of a column inside the table body (not only in the header)
 * to change the column's width. While the mouse is over a column border the table shows
 * resizeCursor; the table checks for it to hold back editing and selection.
 */
public class TableColumnResizer extends MouseInputAdapter {

	public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

	/** How many pixels from a column border still count as on it */
	private static final int BORDER = 3;

	private final JTable table;
	private TableColumn resizingColumn = null;
	private int mouseXOffset;
	private Cursor otherCursor = resizeCursor;

	public TableColumnResizer(JTable table) {
		this.table = table;
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	/**
	 * The view index of the column whose right border is at the point, or -1.
	 */
	private int getResizingColumn(Point p) {
		int row = table.rowAtPoint(p);
		int column = table.columnAtPoint(p);
		if (row < 0 || column < 0) {
			return -1;
		}
		Rectangle r = table.getCellRect(row, column, true);
		if (p.x >= r.x + r.width - BORDER) {
			return column;
		}
		if (p.x <= r.x + BORDER) {
			return column - 1;
		}
		return -1;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		int column = getResizingColumn(p);
		if (column < 0) {
			resizingColumn = null;
			return;
		}
		resizingColumn = table.getColumnModel().getColumn(column);
		mouseXOffset = p.x - resizingColumn.getWidth();
		if (table.getTableHeader() != null) {
			table.getTableHeader().setResizingColumn(resizingColumn);
		}
	}

	private void swapCursor() {
		Cursor tmp = table.getCursor();
		table.setCursor(otherCursor);
		otherCursor = tmp;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if ((getResizingColumn(e.getPoint()) >= 0) != (table.getCursor() == resizeCursor)) {
			swapCursor();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (resizingColumn == null) {
			return;
		}
		int newWidth = Math.max(resizingColumn.getMinWidth(), e.getX() - mouseXOffset);
		resizingColumn.setPreferredWidth(newWidth);
		resizingColumn.setWidth(newWidth);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (resizingColumn != null && table.getTableHeader() != null) {
			table.getTableHeader().setResizingColumn(null);
		}
		resizingColumn = null;
	}
}
