package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportCellRenderer;
import com.zalvorio.ClientServer.UIComponents.Border.CompositeBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Renders each printed column header as a one-column JTable holding that column's header rows,
 * reusing a single table for every column.
 */
public class PrintColumnHeaderCellRenderer implements TableCellRenderer {
	private Report report;
	private PrintColumnHeaderTableModel printHeaderTableModel;
	private JTable headerTable;
	private int headerHeight;

	public PrintColumnHeaderCellRenderer(Report report, PrintColumnHeaderTableModel printHeaderTableModel) {
		this.report = report;
		this.printHeaderTableModel = printHeaderTableModel;

		// Create the table to use to render the cells using the printHeaderTableModel
		headerTable = new JTable(printHeaderTableModel);
		headerHeight = 0;

		// Calc header row heights
		int[] heights = report.getReportDefinition().getReportPage().getReportPageLayout().getColumnHeaderHeights();
		// At most three header rows are sized, and each height is raised to at least 1 because
		// JTable rejects row heights below 1. For example, heights {20, 0, 15} give a header
		// height of 36.
		for (int r = 0; r <= 2 && r < heights.length; r++) {
			headerTable.setRowHeight(r, Math.max(heights[r], 1));
			headerHeight += headerTable.getRowHeight(r);
		}

		// Get the first column renderer from the normal page view
		TableCellRenderer cellRenderer = printHeaderTableModel.getHeaderTableModel().getColumnRenderer(0);

		// Set the colour we want the borders
		if (cellRenderer instanceof ReportCellRenderer) {
			ReportCellRenderer c = (ReportCellRenderer) cellRenderer;
			// Printed header borders use a darker grid colour.
			c.setGridColor(Color.darkGray);
		}

		// Set the column renderer for the single column based on a template from page view (add borders, etc)
		headerTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);

		// Setup remaining properties
		headerTable.setIntercellSpacing(new Dimension(0, 0));

		boolean vert = report.getReportDefinition().getReportControl().isVerticalGrid();
		boolean horz = report.getReportDefinition().getReportControl().isHorizontalGrid();
		headerTable.setShowVerticalLines(vert);
		headerTable.setShowHorizontalLines(horz);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Converts the view column to the model column so reordered columns still show their own
		// header.
		int modelColumn = column;
		TableColumn tc = table.getColumnModel().getColumn(column);
		if (tc != null) {
			// Get column index in the model
			modelColumn = tc.getModelIndex();
		}

		// Get header and table data for the relevant column
		printHeaderTableModel.setColumnIndex(modelColumn);

		// Set the table borders
		setTableBorder(column);

		// Just return the table for this column
		return headerTable;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	private void setTableBorder(int column) {
		boolean vert = report.getReportDefinition().getReportControl().isVerticalGrid();

		int left = 0;
		int right = 0;

		// Outer left and right edges are drawn only on the first and last columns when the
		// vertical grid is on. Top and bottom edges are always drawn.
		if (vert) {
			if (column == 0)
				left = 1;
			if (column == printHeaderTableModel.getHeaderTableModel().getColumnCount() - 1)
				right = 1;
		}

		Border topBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);
		Border leftBorder = BorderFactory.createMatteBorder(0, left, 0, 0, Color.black);
		Border bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black);
		Border rightBorder = BorderFactory.createMatteBorder(0, 0, 0, right, Color.black);
		headerTable.setBorder(new CompositeBorder(topBorder, left > 0 ? leftBorder : null, bottomBorder, right > 0 ? rightBorder : null));
	}
}
