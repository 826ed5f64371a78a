package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Header mouse listener: a double click on the border to the right of a column header makes that
 * column as wide as its widest cell, header included. One instance serves any number of tables.
 */
public class TableColumnAutoResizer extends MouseAdapter {

	/** How many pixels from a column border still count as on it */
	private static final int BORDER = 3;

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !(e.getSource() instanceof JTableHeader)) {
			return;
		}
		JTableHeader header = (JTableHeader) e.getSource();
		JTable table = header.getTable();
		if (table == null) {
			return;
		}
		int column = header.columnAtPoint(e.getPoint());
		if (column < 0) {
			return;
		}
		Rectangle r = header.getHeaderRect(column);
		if (e.getX() <= r.x + BORDER) {
			column--;
		} else if (e.getX() < r.x + r.width - BORDER) {
			return;
		}
		if (column < 0) {
			return;
		}
		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		int width = getPreferredWidth(table, header, tableColumn, column);
		tableColumn.setPreferredWidth(width);
		tableColumn.setWidth(width);
	}

	private int getPreferredWidth(JTable table, JTableHeader header, TableColumn tableColumn, int column) {
		int width = 0;
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		if (renderer == null) {
			renderer = header.getDefaultRenderer();
		}
		if (renderer != null) {
			Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1,
					column);
			width = c.getPreferredSize().width;
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		return Math.max(width, tableColumn.getMinWidth());
	}
}
