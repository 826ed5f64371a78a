package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

/**
 * The JEditorPanePrinter class provides a JEditorPane for printing that
 * contains a workaround for the font kerning problem seen from Java 6, update 10,
 * where text is printed with double character spacing.
 * The workaround uses fractional font metrics from the painting graphics
 * when printing to picture.
 */

public class JEditorPanePrinter {

    /**
     * This creates a JEditorPane with document and style information from 'in'.
     * It is used for printing to image when text is over spaced.
     *
     * @param in An instance of a JEditorPane with document data.
     * @return A JEditorPane with document data from in.
     */
    static public JEditorPane createEditorPaneForPrinting(final JEditorPane in) {

        // Version strings are compared lexically, not numerically, so later releases only pass if
        // their text sorts after "1.6.0_10".
        if (System.getProperty("java.version").compareTo("1.6.0_10") < 0) {
            // Older runtimes get the original pane back unchanged rather than a copy.
            return in;
        }

        JEditorPane ep = new JEditorPane() {
            private Graphics2D g2d = null;

            public void paint(Graphics g) {
                // The painting graphics is held only during paint so getFontMetrics can measure
                // with the same fractional metrics.
                g2d = (Graphics2D) g;
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                // getAttributes returns a copy, so these puts do not change the graphics font.
                Map textAttributes = g2d.getFont().getAttributes();
                textAttributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
                textAttributes.put(TextAttribute.TRACKING, TextAttribute.TRACKING_LOOSE);

                super.paint(g);

                // Cleared afterwards so metrics requested outside painting fall back to the
                // component default.
                g2d = null;
            }

            public FontMetrics getFontMetrics(Font font) {
                try {
                    if (g2d == null || System.getProperty("java.version").compareTo("1.6.0_10") < 0)
                        return super.getFontMetrics(font);

                    Map textAttributes = font.getAttributes();
                    textAttributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
                    textAttributes.put(TextAttribute.TRACKING, TextAttribute.TRACKING_LOOSE);

                    // Measuring through the paint graphics keeps layout widths consistent with
                    // what is drawn.
                    return g2d.getFontMetrics(font);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return super.getFontMetrics(font);
                }
            }

            // The kit is taken from the source pane so the shared document is laid out with the
            // same view factory.
            public EditorKit getEditorKit() {

                return in.getEditorKit();

            }
        };

        ep.setOpaque(in.isOpaque());
        ep.setEditable(in.isEditable());
        ep.setEnabled(in.isEnabled());
        ep.setFont(in.getFont());
        ep.setBackground(in.getBackground());
        ep.setForeground(in.getForeground());
        ep.setComponentOrientation(in.getComponentOrientation());
        // Display-affecting client properties are copied so the copy renders like the source.
        ep.putClientProperty("JEditorPane.honorDisplayProperties", in.getClientProperty("JEditorPane.honorDisplayProperties"));
        ep.putClientProperty("JEditorPane.w3cLengthUnits", in.getClientProperty("JEditorPane.w3cLengthUnits"));
        ep.putClientProperty("charset", in.getClientProperty("charset"));

        // The document is shared, not copied; edits through either pane show in both.
        ep.setDocument(in.getDocument());

        return ep;

    }

}
