/*
 * Builds and paints the contents of a FunkyProgressPanel. installUI centers a rounded inner panel
 * that holds a spinner and two labels, propertyChanged rewrites the percentage label, and paint
 * fills the background with a vertical gradient. The percentage label only exists after installUI,
 * so updates need an installed delegate. uninstallUI removes every child, so a later install
 * starts from an empty panel.
 */
package com.lorvoria.funky;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;

public class FunkyProgressPanelUI extends PanelUI {

    private static final Color GRADIENT_TOP = new Color(242, 242, 242);
    private static final Color GRADIENT_BOTTOM = new Color(235, 235, 235);

    private static final Font PRODUCT_NAME_FONT = new Font("Arial", Font.PLAIN, 14);
    private static final Font LOADING_TEXT_FONT = new Font("Serif", Font.PLAIN, 10);

    private ProgressSpinner _progress;
    private JLabel _loadingPercentLabel;
    /**
     * Fetched once per delegate. propertyChanged appends the number to this base text rather than
     * replacing it.
     */
    private String _loadingText = Languages.getString(1533);
    private FunkyProgressPanel _progressPanel;


    public void installUI(JComponent c) {
        super.installUI(c);

        _progressPanel = (FunkyProgressPanel) c;

        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
        // Created before createInnerPanel, which adds it to the inner panel.
        _progress = new ProgressSpinner();
        _progress.setAlignmentY(.5f);

        // Glue above and below lets the vertical BoxLayout center the fixed-size inner panel.
        c.add(Box.createGlue());
        c.add(createInnerPanel());
        c.add(Box.createGlue());
    }

    private JComponent createTextPanel() {
        JLabel productNameLabel = new JLabel();
        productNameLabel.setText("Lorvoria " + _progressPanel.getProductName());
        productNameLabel.setForeground(new Color(100, 100, 100));
        productNameLabel.setAlignmentY(.5f);
        productNameLabel.setFont(PRODUCT_NAME_FONT);

        _loadingPercentLabel = new JLabel(_loadingText);
        _loadingPercentLabel.setForeground(new Color(100, 100, 100));
        _loadingPercentLabel.setFont(LOADING_TEXT_FONT);

        JComponent textPanel = Box.createVerticalBox();
        textPanel.add(productNameLabel);
        textPanel.add(_loadingPercentLabel);

        return textPanel;
    }

    private JPanel createInnerPanel() {
        JPanel innerPanel = new JPanel();
        innerPanel.setBorder(new RoundRectangleBorder());

        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.LINE_AXIS));
        innerPanel.add(Box.createGlue());
        // Not opaque, so the outer gradient shows outside the rounded corners the border paints.
        innerPanel.setOpaque(false);
        innerPanel.add(Box.createGlue());
        innerPanel.add(_progress);
        innerPanel.add(Box.createHorizontalStrut(15));
        innerPanel.add(createTextPanel());
        innerPanel.add(Box.createGlue());

        // Pinning the maximum and minimum to the preferred size, which includes the border insets,
        // keeps the outer BoxLayout from stretching or squeezing this panel.
        innerPanel.setMaximumSize(innerPanel.getPreferredSize());
        innerPanel.setMinimumSize(innerPanel.getPreferredSize());

        return innerPanel;
    }

    public void uninstallUI(JComponent c) {
        c.removeAll();
        super.uninstallUI(c);
    }

    public void propertyChanged(int newValue) {
        // For 42 the label reads the base text, two spaces, then 42%. The parent is revalidated
        // because the new text can change the label's width.
        _loadingPercentLabel.setText(_loadingText +"  "+ newValue +"%");
        _loadingPercentLabel.getParent().validate();
        _loadingPercentLabel.repaint();
    }

    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(0, 0, GRADIENT_TOP, 0, c.getHeight(), GRADIENT_BOTTOM));
        Rectangle paintBounds = new Rectangle(0, 0, c.getWidth(), c.getHeight());
        Rectangle clipBounds = g2.getClipBounds();
        if (clipBounds != null)
        {
            paintBounds = paintBounds.intersection(clipBounds);
        }
        g2.fill(paintBounds);
    }
}
