/*
 * Renders a Color value as a swatch: a fixed-size label filled with the color, inside a panel that
 * takes the standard border and row color. The tooltip gives the color's red, green and blue
 * components after a localized prefix.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends RendererUtilities implements TableCellRenderer {

	private Application application;
	private JLabel plainLabel;
	private JPanel panel;	
	private Color stdBackground;
	
	public ColorCellRenderer(Application application) {
		this.application = application;
		plainLabel = ComponentFactory.createFixedSizeLabel("", 10, 10, JLabel.RIGHT, false);
		plainLabel.setOpaque( true);
		plainLabel.setBorder(null);

		panel = new JPanel(new BorderLayout());
		panel.add(plainLabel);
		stdBackground = plainLabel.getBackground();
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		RendererUtilities.setStandardRendererBorder(application, 
				panel, table, value, isSelected, hasFocus, row, col);
		RendererUtilities.setStandardRendererColor(application, 
				panel, false, table, value, isSelected, hasFocus, row, col);

		// Values that are not a Color, including null, leave the label transparent so only the
		// panel's row color shows; the panel's tooltip is not changed in that case.
		if (value instanceof Color) {
			Color c = (Color) value;
			plainLabel.setOpaque( true);
			plainLabel.setBackground( c);
			// For Color(255, 128, 0), the tooltip is the localized "RGB value:" followed by "255,
			// 128, 0".
			panel.setToolTipText( 
					application.getLocalName("RGB value:") + " " +
					c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
		}
		else {
			plainLabel.setOpaque( false);
			plainLabel.setBackground( Color.BLACK);
		}
		return panel;
	}

	public JLabel getPlainLabel() {
		return plainLabel;
	}	
}
