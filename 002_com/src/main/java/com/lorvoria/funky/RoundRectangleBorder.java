/*
 * Rounded border that fills its whole area with a light vertical gradient and outlines it in light
 * gray. Its left and right insets are wider than its top and bottom ones.
 */
package com.lorvoria.funky;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

public class RoundRectangleBorder extends AbstractBorder {

    private static final Color LINE_COLOR = Color.lightGray;
    private static final Color GRADIENT_TOP = new Color(241, 245, 248);
    private static final Color GRADIENT_BOTTOM = new Color(207, 226, 241);

    public Insets getBorderInsets(Component c) {
        return new Insets(15, 25, 15, 40);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        Color oldColor = g.getColor();
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(0, 0, GRADIENT_TOP, 0, c.getHeight(), GRADIENT_BOTTOM));
        // Width and height are reduced by one so the outline's right and bottom edges fall inside
        // the component. Both corner arcs are 20 pixels.
        g.fillRoundRect(x, y, width-1, height-1, 20, 20);

        g2.setColor(LINE_COLOR);
        g2.drawRoundRect(x, y, width-1, height-1, 20, 20);

        // Restores the caller's colour, which the gradient and outline calls replaced.
        g.setColor(oldColor);
    }
}
