/*
 * Shows a one-cell table in a dialog and then sends it to the printer. A custom label UI paints
 * the cell text through a TextLayout while printing.
 */
package com.zalvorio.ClientServer.Utilities;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PrinterException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;

public class Test {

	public static void main(String[] x){
    try {
      JTable table = new JTable(1, 1);
      table.setValueAt("CURR ASSETS-CASH", 0, 0);
      table.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

      renderer.setUI(new BasicLabelUI() {

					protected void paintEnabledText(JLabel l, Graphics g, String s, int x,
                                          int y) {
						// The TextLayout path runs only for non-blank text while the table is
						// printing and when the java.version property compares at or above
						// "1.6.0_10" as a string. Every other case uses the default painting.
						if (l.getText() != null && l.getText().trim().length() != 0 && table != null && table.isPaintingForPrint()
								&& System.getProperty("java.version").compareTo("1.6.0_10") >= 0) {
							Graphics2D g2d = (Graphics2D)g;
							g.setColor(l.getForeground());
							TextLayout layout = new TextLayout(l.getText(),g2d.getFont(),
							g2d.getFontRenderContext());
							layout.draw(g2d,x,y);
						}
						else {
							super.paintEnabledText(l,g,s,x,y);
						}
					}});

      table.getColumnModel().getColumn(0).setCellRenderer(renderer);
      JOptionPane.showMessageDialog(null, new JScrollPane(table));
      // Printing starts only after the dialog is closed, because showMessageDialog blocks until
      // then.
      table.print();
      System.exit(0);
    }
    catch (PrinterException ex) {
      ex.printStackTrace();
    }
  }
}
