/*
 * Look for a disabled menu item drawn as a labelled divider: its text is centered, and a two-tone
 * line runs from each side edge up to the text.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class MenuItemSeparatorUI extends BasicMenuItemUI {

    /**
     * Read from UIManager once, when this UI object is created.
     */
    private final Color FOREGROUND = UIManager.getColor("Separator.foreground");

    private final Color BACKGROUND = UIManager.getColor("Separator.background");

    public void installUI(JComponent c) {
        super.installUI(c);
        // Disabling keeps the heading from being chosen like a normal item.
        menuItem.setEnabled(false);
    }

    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
        Dimension s = menuItem.getSize();

        int centreX = s.width / 2;
        int centreY = s.height / 2;

        int halfTextWidth = textRect.width / 2;
        // Recenters the text. Example: width 200 and text width 60 put the text at x 70, so the
        // lines run from 0 to 65 and from 133 to 200.
        textRect.setBounds(centreX - halfTextWidth, textRect.y, textRect.width, textRect.height);
        // Index -1 draws no underline; the baseline sits one ascent below the top of the text
        // rectangle.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, -1, textRect.x, textRect.y + g.getFontMetrics().getAscent());

        g.setColor(FOREGROUND);
        g.drawLine(0, centreY, textRect.x - 5, centreY);
        g.drawLine(textRect.x + textRect.width + 3, centreY, s.width, centreY);
        // A second line, one pixel lower and in the background color, pairs with each foreground
        // line.
        g.setColor(BACKGROUND);
        g.drawLine(0, centreY + 1, textRect.x - 5, centreY + 1);
        g.drawLine(textRect.x + textRect.width + 3, centreY + 1, s.width, centreY + 1);
    }
}
