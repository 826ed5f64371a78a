/*
 * Renders list cells, one per table row. A cell whose value reads ">" shows the row-indicator icon
 * and any other shows none. When the list has no fixed cell height, each cell takes the height of
 * the table row with the same index, so list rows line up with table rows.
 */
package com.zalvorio.Client.UIComponents.Table.Headers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

public class RowSelectionCellRenderer extends JLabel implements ListCellRenderer {

	private ImageIcon rowIndicatorIcon;
	private JTable table;

	public RowSelectionCellRenderer(Application application, JTable table) {
		super();
		setOpaque(true);
		this.table = table;
		setHorizontalAlignment(CENTER);
		setForeground(Color.black);
		setBackground(UIAttributes.getTableHeaderBackground());
		setFont(Application.getStandardFont());
		rowIndicatorIcon = application.getImage(UIConstants.TABLE_ROW_IND);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if ((value != null) && value.toString().equals(">")) {
			setIcon(rowIndicatorIcon);
		}
		else {
			setIcon(null);
		}

		if (list.getFixedCellHeight() == -1) {
			Dimension size = getPreferredSize();
			size.height = table.getRowHeight(index);
			// An empty cell with no icon has zero preferred width, so it gets 20 instead.
			if (size.width == 0) {
				size.width = 20;
			}
			// Once set, getPreferredSize returns this size, so later calls keep this width and
			// only replace the height.
			setPreferredSize(size);
		}
		list.invalidate();
		return this;
	}
}
