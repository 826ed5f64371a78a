/*
 * Combines up to four Swing borders, one per side, into one Border. Painting gives each present
 * side a one-pixel strip along its edge. The insets take only each side's own edge value, and a
 * null side is skipped and adds zero.
 */
package com.zalvorio.ClientServer.UIComponents.Border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Composite for border components
 * 
 *
 */
public class CompositeBorder implements Border {

    private Color color;  
    private Border top;
    private Border left;
    private Border bottom;
    private Border right;
    
   public CompositeBorder(Border top, Border left, Border bottom, Border right) {
      this.top = top;
      this.left = left;
      this.bottom = bottom;
      this.right = right;
   }

   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      if(right != null) {
         // For x 0 and width 100, the right strip starts at x 99 with width 1, the last column of
         // the area.
         right.paintBorder(c, g, x + width - 1, y, 1, height);
      }
      if(left != null) {
          left.paintBorder(c, g, x, y, 1, height);
      }
      if(top != null) {
          top.paintBorder(c, g, x, y, width, 1);
      }
      if(bottom != null) {
          bottom.paintBorder(c, g, x, y + height - 1, width, 1);
      }
   }

   @Override
   public Insets getBorderInsets(Component c) {
      // A top border reporting insets of 2 on every side adds only its top value of 2 here.
      return new Insets(
      		top == null ? 0 :  top.getBorderInsets(c).top,
	       		left == null ? 0 : left.getBorderInsets(c).left,
	       		bottom == null ? 0 : bottom.getBorderInsets(c).bottom,
	       		right == null ? 0 : right.getBorderInsets(c).right );
   }

   @Override
   public boolean isBorderOpaque() {
      return false;
   }
}
