/*
 * Renders a cell with one shared label. The label shows a check icon for a non-string value, the
 * text for a string value, and nothing when the value is null or the cell is not editable. Each
 * call first clears the text, icon and alignment, then applies selection colors, the optional
 * tooltip, and the standard border and row color from RendererUtilities.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckCellRenderer extends RendererUtilities implements TableCellRenderer {

	private Application application;
	private JLabel plainLabel = new JLabel();
	private boolean altRowColor = false;
	private String toolTipText;
	
	private ImageIcon checkIcon;

	public CheckCellRenderer(Application application) {
		this.application = application;
		plainLabel.setOpaque( true);
		
		// The icon is loaded once per renderer and reused for every checked cell.
		checkIcon = application.getImage(UIConstants.SELECT_ALL_SMALL);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, 
			int row, int col) {

		// Editable cells show string values as text and any other value
		// as a check icon; non-editable cells stay empty.
		plainLabel.setText( null);
		// Text, alignment and icon are reset before the branches, since an earlier cell may have
		// left an icon and centered alignment on the shared label.
		plainLabel.setHorizontalAlignment(JLabel.LEADING);
		plainLabel.setIcon( null);
		if (value != null && value instanceof String &&
				table.isCellEditable(row, col)) {
			plainLabel.setText((String) value);
		}
		else if (value != null && !(value instanceof String) &&
				table.isCellEditable(row, col)) {
			plainLabel.setIcon( checkIcon);
			plainLabel.setHorizontalAlignment(JLabel.CENTER);
		}
		
		if (isSelected) {
			plainLabel.setForeground(table.getSelectionForeground());
			plainLabel.setBackground(table.getSelectionBackground());
		}
		else {
			plainLabel.setForeground(table.getForeground());
			plainLabel.setBackground(table.getBackground());
		}
		if (toolTipText != null && toolTipText.trim().length() > 0)
			plainLabel.setToolTipText( toolTipText);

		setStandardRendererBorder( application, plainLabel, table, 
				value, isSelected, hasFocus, row, col);

		Color bk = setStandardRendererColor( application, plainLabel, altRowColor,
				table, value, isSelected, hasFocus, row, col);
		// In an opaque table, the row color from setStandardRendererColor replaces the selection
		// background set above.
		if (table.isOpaque())
			plainLabel.setBackground(bk);
		else	
			plainLabel.setOpaque(false);

		if(!table.isEnabled())
			plainLabel.setEnabled(false);
		else
			plainLabel.setEnabled(true);

		return plainLabel;
	}

	public boolean isAltRowColor() {
		return altRowColor;
	}

	public void setAltRowColor(boolean altRowColor) {
		this.altRowColor = altRowColor;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}
}
