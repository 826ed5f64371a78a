/*
 * Draws a value as icon plus text for both list cells, such as combo box entries, and table cells,
 * reusing this one JLabel for every cell. The table path calls the list path with a null list,
 * then applies the table's colours and font. In folder mode entries get a computer or directory
 * icon, and ComboItem entries are indented by their indent times the icon width. Otherwise a
 * trailing '/' marks a directory: it is stripped from the text and the file icon becomes the
 * directory icon.
 */
package com.lorvoria.editlive.java2.webdav;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CellIconRenderer extends JLabel implements ListCellRenderer, TableCellRenderer {
	private boolean useFolder = false;
	private Border origBorder;

	public CellIconRenderer(boolean useFolder) {
		this.useFolder = useFolder;
		setOpaque(true);
		// The starting border is kept so rows that were indented can be restored later; with no
		// border, an empty one matching the current insets stands in.
		origBorder = getBorder();
		if (origBorder == null) {
			origBorder = new EmptyBorder(getInsets());
		}
	}

	public Component getListCellRendererComponent(JList list,
		Object value, // value to display
		int index, // cell index
		boolean isSelected, // is the cell selected
		boolean cellHasFocus) // the list and the cell have the focus
	{
		// A null value with no list or an empty model renders blank; with a non-empty model the
		// next branch shows the first element instead.
		if ((value == null) && ((list == null) || (list.getModel().getSize() <= 0))) {
			setText("");
			setIcon(null);
		} else {
			if ((value == null) && (list.getModel().getSize() > 0)) {
				value = list.getModel().getElementAt(0);
			}
			String s = String.valueOf(value);
			if (value instanceof ComboItem) {
				s = ((ComboItem) value).getName();
			}
			Icon icon = UIManager.getIcon("FileView.fileIcon");
			if (useFolder) {
				// Precedence makes this (top-level ComboItem) OR index 0, so the first row always
				// gets the computer icon.
				if ((value instanceof ComboItem) && (((ComboItem) value).getIndent() == 0)
					|| index == 0) {
					icon = UIManager.getIcon("FileView.computerIcon");
				} else {
					icon = UIManager.getIcon("FileView.directoryIcon");
				}
			} else {
				// DAVTableModel appends '/' to collection names, which is how directories are
				// recognised here.
				if (s.charAt(s.length() - 1) == '/') {
					s = s.substring(0, s.length() - 1);
					icon = UIManager.getIcon("FileView.directoryIcon");
				}
			}
			setText(s);
			if (icon != null) {
				setIcon(icon);
			}
		}
		if (list != null) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
		}
		if (useFolder && (value instanceof ComboItem) && (index >= 0)) {
			// Worked example: indent 2 with a 16 px icon gives a 32 px left inset; 16 is the
			// default when no icon is set.
			int iconWidth = 16;
			if (getIcon() != null) {
				iconWidth = getIcon().getIconWidth();
			}
			Insets insets = origBorder.getBorderInsets(this);
			setBorder(new EmptyBorder(
				insets.top,
				((ComboItem) value).getIndent() * iconWidth,
				insets.bottom,
				insets.right));
		} else {
			setBorder(origBorder);
		}
		return this;
	}

	public Component getTableCellRendererComponent(JTable table,
		Object value, // value to display
		boolean isSelected, // is the cell selected
		boolean hasFocus, // the table has the focus
		int row, // row index
		int column) // column index
	{
		// Passing a null list skips the list colours so the table's own colours can be applied
		// below.
		getListCellRendererComponent(null, value, row, isSelected, hasFocus);
		if (table != null) {
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
			setEnabled(table.isEnabled());
			setFont(table.getFont());
		}
		return this;
	}
}
