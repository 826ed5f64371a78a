/*
 * Label UI for table printing: when the set table is painting for print, the label text is
 * non-blank and java.version compares at or above a threshold, the text is drawn through a
 * TextLayout; otherwise basic painting runs.
 */
package com.zalvorio.ClientServer.UIComponents.Table.Renderers;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicLabelUI;

public class PrintBasicLabelUI extends BasicLabelUI {
	private JTable table;

	public void setTable(JTable t) {
		table = t;
	}

	@Override
	protected void paintEnabledText(JLabel l, Graphics g, String s, int textX,
			int textY) {
		if (l.getText() == null || l.getText().trim().length() == 0 || table == null
				 || !table.isPaintingForPrint() || System.getProperty("java.version").compareTo("1.6.0_10") < 0) {			
			super.paintEnabledText(l, g, s, textX, textY);
		} else {
			final Graphics2D g2d = (Graphics2D) g;
			g.setColor(l.getForeground());
			// Lays out the label's full text, not the passed string s.
			TextLayout layout = new TextLayout(l.getText(), g2d.getFont(), g2d.getFontRenderContext());
			layout.draw(g2d, textX, textY);
		}
	}
}
