package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user drag the bottom border of a table row to change that row's height. While the
 * mouse is over a row border the table shows resizeCursor; the table checks for it to hold back
 * editing and selection.
 */
public class TableRowResizer extends MouseInputAdapter {

	public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

	/** How many pixels from a row border still count as on it */
	private static final int BORDER = 3;

	private static final int MIN_HEIGHT = 2;

	private final JTable table;
	private int resizingRow = -1;
	private int mouseYOffset;
	private Cursor otherCursor = resizeCursor;

	public TableRowResizer(JTable table) {
		this.table = table;
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	/**
	 * The row whose bottom border is at the point, or -1.
	 */
	private int getResizingRow(Point p) {
		int row = table.rowAtPoint(p);
		if (row < 0) {
			return -1;
		}
		java.awt.Rectangle r = table.getCellRect(row, 0, true);
		if (p.y >= r.y + r.height - BORDER) {
			return row;
		}
		if (p.y <= r.y + BORDER) {
			return row - 1;
		}
		return -1;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		resizingRow = getResizingRow(p);
		if (resizingRow >= 0) {
			mouseYOffset = p.y - table.getRowHeight(resizingRow);
		}
	}

	private void swapCursor() {
		Cursor tmp = table.getCursor();
		table.setCursor(otherCursor);
		otherCursor = tmp;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if ((getResizingRow(e.getPoint()) >= 0) != (table.getCursor() == resizeCursor)) {
			swapCursor();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (resizingRow < 0) {
			return;
		}
		int newHeight = e.getY() - mouseYOffset;
		if (newHeight >= MIN_HEIGHT) {
			table.setRowHeight(resizingRow, newHeight);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		resizingRow = -1;
	}
}
