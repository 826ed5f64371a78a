/*
 * Renders a table cell as a wrapping, read-only text area inside a scroll pane that never shows a
 * vertical scroll bar. The constructor builds the area and the pane once, and every render call
 * reuses them. Border and color come from the inherited RendererUtilities helpers. When a cell has
 * a value, adjustRowHeight counts its wrapped lines and only ever raises that row's height in the
 * table, up to a cap of maxRows lines.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.TableCellRenderer;

public class BaseTextAreaCellRenderer extends RendererUtilities implements TableCellRenderer {

	public JTextArea textArea;
	private JScrollPane scroller;
	private Application application;
	private JTable table;
	/**
	 * Cap on text lines per row; adjustRowHeight never asks for more than maxRows lines of height.
	 */
	private int maxRows;

	public BaseTextAreaCellRenderer(Application application, JTable table, int maxRows) {
		this.application = application;
		this.table = table;
		this.maxRows = maxRows;
		textArea = new JTextArea();
		scroller = new JScrollPane(textArea);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scroller.setAutoscrolls(true);

		textArea.setFont(Application.getStandardFont());
		// Passing true installs a BasicTextAreaUI in place of the look-and-feel's UI.
		setupTextArea(true);
	}

	private void setupTextArea(boolean replaceUI) {
		textArea.setBorder(null);
		scroller.setBorder(null);
		textArea.setEditable(false);
		textArea.setBackground(Color.white);
		if (replaceUI)
			textArea.setUI(new BasicTextAreaUI());
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
	}

	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int col) {

		Border border = setStandardRendererBorder(application,
				textArea, table, value, isSelected, hasFocus, row, col);

		// The focused cell carries its border on the scroll pane, others on the text area
		if (hasFocus) {
			textArea.setBorder(null);
			scroller.setBorder(border);
		}
		else {
			textArea.setBorder(border);
			scroller.setBorder(null);
		}

		setStandardRendererColor(application, textArea, false,
				table, value, isSelected, hasFocus, row, col);

		if (value != null) {
			textArea.setText(value.toString());
			// Row height is fitted only when there is text; a null value leaves the row height as
			// it is.
			adjustRowHeight(row);
		}			
		else
			textArea.setText("");

		Color bk = java.awt.Color.white;
		// Non-editable cells get the preferences' lock color instead of white, but only in an
		// opaque table; otherwise the area is made transparent.
		if (!table.isCellEditable(row, col))
			bk = application.getPreferencesManager().getLockColor();
		if (table.isOpaque())
			textArea.setBackground(bk);
		else	
			textArea.setOpaque(false);

		if(!table.isEnabled())
			textArea.setEnabled(false);
		else
			textArea.setEnabled(true);

		return scroller;
	}

	private void adjustRowHeight(int selectedRow) {		
		Font font = textArea.getFont();
		FontMetrics fontMetrics = textArea.getFontMetrics(font);
		int fontHeight = fontMetrics.getHeight();
		int lineCount = CommonUtilitiesClient.getRealLineCount(textArea);
		// Each line takes one font height, plus 2 pixels in all: a 16-pixel font with 3 wrapped
		// lines needs 50, and with maxRows 2 the cap is 34, so 34 is requested.
		int reqRowHeight = fontHeight * lineCount + 2;
		int maxRowHeight = fontHeight * maxRows + 2;

		if (reqRowHeight > maxRowHeight)
			reqRowHeight = maxRowHeight;
		int currRowHeight = table.getRowHeight(selectedRow);
		// Rows are only enlarged here; if the current height already fits, nothing changes, so
		// shorter text never shrinks a row back.
		if (reqRowHeight <= currRowHeight)
			return;

		// JTable rejects row heights below 1 with IllegalArgumentException, so the value is
		// clamped to at least 1.
		table.setRowHeight(selectedRow, Math.max(reqRowHeight, 1));
	}


}
