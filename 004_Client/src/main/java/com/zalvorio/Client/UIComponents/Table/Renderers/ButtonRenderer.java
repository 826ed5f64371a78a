/*
 * Renders a table cell as this button, placed in a panel with a border layout; empty cells that
 * the model reports as non-editable fall back to a BaseTextFieldCellRenderer. The same button
 * instance is added to the panel once, in the constructor, and is reconfigured on each call.
 * Selection or focus sets the panel's colors and border. The model's editability and the table's
 * enabled state decide whether the button is enabled and whether its border is painted. When an
 * active icon is set, the icon shown depends on whether the value has text.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ButtonRenderer extends JButton implements TableCellRenderer {

	private boolean altRowColor = false;
	private Application application;
	private Icon image = null;
	private Icon activeImage = null;
	private BaseTextFieldCellRenderer txtRenderer;
	private JPanel panel = new JPanel();
	/**
	 * Tooltip given to the panel in place of the value text when an active icon is set and the
	 * value is non-null.
	 */
	private String altTooltip = "";

	public ButtonRenderer(Application application, String text) {
		super(text);
		this.application = application;
		
		setBorderPainted( true);
		setRolloverEnabled(true);
		setFocusPainted( true);
		setFocusable( false);
		txtRenderer = new BaseTextFieldCellRenderer(application);
		
		panel.setLayout(new BorderLayout(0,0));
		panel.add(this, BorderLayout.CENTER);
	}
	
	public ButtonRenderer(Application application) {
		this.application = application;
		
		setBorderPainted( true);
		setRolloverEnabled(true);
		setFocusPainted( true);
		setFocusable( false);
		txtRenderer = new BaseTextFieldCellRenderer(application);
		
		panel.setLayout(new BorderLayout(0,0));
		panel.add(this, BorderLayout.CENTER);
	}
	
	/**
	 * Remembers the normal icon so it can be shown again after the active icon was used for
	 * another cell.
	 */
	public void setIcon(Icon image) {
		super.setIcon(image);
		this.image = image;
	}
	
	public void setActiveIcon(Icon image) {
		activeImage = image;
	}
	
	/**
	 * Stores the text for the active-icon case and also sets it as the button's own tooltip.
	 */
	public void setTooltipText(String text) {
		this.altTooltip = text;
		super.setToolTipText(text);
	}
	
	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		// A null value in a cell the model reports as non-editable is drawn as plain text with the
		// row coloring, not as a button.
		if (value == null && !table.getModel().isCellEditable(row, col)) {
			txtRenderer.setAltRowColor(isAltRowColor());
			return txtRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}
		if (isSelected || hasFocus) {
			panel.setForeground( table.getSelectionForeground());
			panel.setBackground( table.getSelectionBackground());
			RendererUtilities.setStandardRendererBorder( application,
					panel, table, value, isSelected, hasFocus, row, col);
		}
		else {
			panel.setForeground( table.getForeground());
			panel.setBackground( UIManager.getColor("Button.background"));
			panel.setBorder( null);
		}
		
		RendererUtilities.setStandardRendererColor(application, panel,
				isAltRowColor(), table, value, isSelected, hasFocus, row, col);

		panel.setToolTipText( value == null ? "" : value.toString());

		setEnabled(table.isEnabled());
		// A button in a non-editable cell is disabled even when the table is enabled, and a
		// disabled button draws no border.
		if (isEnabled() && !table.getModel().isCellEditable(row, col))
			setEnabled(false);

		if (!isEnabled())
			setBorderPainted( false);
		else
			setBorderPainted( true);

		if (value == null) {
			// super.setIcon is called so the stored normal icon isn't overwritten by this class's
			// setIcon.
			super.setIcon(null);
		}
		else if (value != null && activeImage != null) {
			// Example: the value "abc" shows activeImage, while "  " shows the normal icon; in
			// both cases the panel's tooltip becomes altTooltip.
			boolean hasText = value.toString().trim().length() > 0;
			super.setIcon( hasText ? activeImage : image);
			panel.setToolTipText( altTooltip);
		}
		else
			super.setIcon(image);
		// Lays the button out in the panel again after its icon and border have changed.
		panel.doLayout();
		return panel;
	}

	public boolean isAltRowColor() {
		return altRowColor;
	}

	public void setAltRowColor(boolean altRowColor) {
		this.altRowColor = altRowColor;
	}
}
