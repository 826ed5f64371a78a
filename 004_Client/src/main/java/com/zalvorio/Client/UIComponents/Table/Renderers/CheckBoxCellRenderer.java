/*
 * Renders a Boolean cell as a check box, or as an empty opaque label when the value is null and
 * the cell is not editable. One check box and one label are shared across calls. The chosen
 * component gets selection colors, an optional tooltip, the standard border and row color from
 * RendererUtilities, then an optional override color, and finally the table's enabled state. The
 * check box's selected state is set on every call, even when the label is returned, so it tracks
 * the last value rendered.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends RendererUtilities implements TableCellRenderer {

	private Application application;
	private JLabel plainLabel = new JLabel();
	private JCheckBox checkBox = new JCheckBox();
	private boolean altRowColor = false;
	private String toolTipText;
	private Color overrideColor = null;

	public CheckBoxCellRenderer(Application application) {
		this.application = application;
		
		checkBox.setBorder( null);
		checkBox.setBorderPaintedFlat( true);
		checkBox.setHorizontalAlignment( JCheckBox.CENTER);
		checkBox.setContentAreaFilled( false);
		checkBox.setBorderPainted( true);
		// A check box whose preferred height is 15 pixels or more gets a BasicCheckBoxUI in place
		// of the look-and-feel's UI.
		if (checkBox.getPreferredSize() != null &&	
				checkBox.getPreferredSize().getHeight() >= 15)
			checkBox.setUI( new BasicCheckBoxUI());
		
		plainLabel.setOpaque( true);
	}

	/**
	 * Maps a SwingConstants alignment onto the check box; any value other than LEFT, RIGHT or
	 * CENTER is ignored.
	 */
	public void setHorizontalAlignment(int alignment) {
		switch (alignment) {
			case SwingConstants.LEFT: {
				checkBox.setHorizontalAlignment( JCheckBox.LEFT);
				break;
			}
			case SwingConstants.RIGHT: {
				checkBox.setHorizontalAlignment( JCheckBox.RIGHT);
				break;
			}
			case SwingConstants.CENTER: {
				checkBox.setHorizontalAlignment( JCheckBox.CENTER);
				break;
			}
		}
	}
	
	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, 
			int row, int col) {

		JComponent comp = checkBox;
		// Non-editable cells with no value show nothing rather than an unchecked box.
		if (value == null && !table.isCellEditable(row, col))
			comp = plainLabel;

		if (isSelected) {
			comp.setForeground(table.getSelectionForeground());
			comp.setBackground(table.getSelectionBackground());
		}
		else {
			comp.setForeground(table.getForeground());
			comp.setBackground(table.getBackground());
		}
		// Null counts as unchecked; any other value must be a Boolean, or the cast throws
		// ClassCastException.
		checkBox.setSelected((value != null && ((Boolean) value).booleanValue()));
		// The tooltip is set only when it has non-blank text; otherwise the component's tooltip is
		// left as it was.
		if (toolTipText != null && toolTipText.trim().length() > 0)
			comp.setToolTipText( toolTipText);

		setStandardRendererBorder( application, comp, table, 
				value, isSelected, hasFocus, row, col);

		// The color returned by setStandardRendererColor goes to both the chosen component and the
		// check box; the content area is filled only in opaque tables, so a transparent table
		// shows through.
		Color bk = setStandardRendererColor( application, comp, altRowColor,
				table, value, isSelected, hasFocus, row, col);
		if (table.isOpaque()) {
			comp.setBackground(bk);
			checkBox.setBackground(bk);
			checkBox.setContentAreaFilled( true);
		}	
		else	
			checkBox.setContentAreaFilled( false);

		// The override color comes last so it wins over the standard color, and only in opaque
		// tables.
		if (table.isOpaque() && getOverrideColor() != null) {
			comp.setBackground(getOverrideColor());
			checkBox.setBackground(getOverrideColor());
		}

		if(!table.isEnabled()) {
			comp.setEnabled(false);
			checkBox.setEnabled(false);
		}
		else {
			comp.setEnabled(true);
			checkBox.setEnabled(true);
		}
		return comp;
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

	public Color getOverrideColor() {
		return overrideColor;
	}

	public void setOverrideColor(Color overrideColor) {
		this.overrideColor = overrideColor;
	}
}
