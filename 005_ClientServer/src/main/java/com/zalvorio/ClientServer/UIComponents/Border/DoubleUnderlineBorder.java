package com.zalvorio.ClientServer.UIComponents.Border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A bottom border of two one-pixel lines with a one-pixel gap, as under totals, in the
 * component's foreground color. The lines are drawn upwards from the last row of the area given,
 * so it also paints right when a CompositeBorder hands it only that row.
 */
public class DoubleUnderlineBorder implements Border {

   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Color old = g.getColor();
      g.setColor(c.getForeground());
      int bottom = y + height - 1;
      g.drawLine(x, bottom, x + width - 1, bottom);
      g.drawLine(x, bottom - 2, x + width - 1, bottom - 2);
      g.setColor(old);
   }

   @Override
   public Insets getBorderInsets(Component c) {
      return new Insets(0, 0, 3, 0);
   }

   @Override
   public boolean isBorderOpaque() {
      return false;
   }
}
