package com.mirafen.paint;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Measures text where no device context is at hand (a book without a view, column widths, text
 * layout of a detached painter): the fonts' metrics are taken from an off-screen image at the
 * screen's logical resolution, so it works without a display.
 */
public class FallbackMeasure {
    /** Logical resolution in dots per inch that sizes are measured at. */
    public static final int LOG_PIXELS = 96;

    private final Graphics2D graphics;
    private Font currentFont;
    private FontMetrics metrics;
    private int fontScale = 100;
    private int fontRes = LOG_PIXELS;

    public FallbackMeasure() {
        graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    }

    /**
     * Selects font at the given zoom percent and the logical resolution.
     */
    public void setFont(Font font, ThreadLocale group, int scale) {
        setFont(font, group, scale, LOG_PIXELS);
    }

    /**
     * Selects font at the given zoom percent and font resolution (dots per inch).
     */
    public void setFont(Font font, ThreadLocale group, int scale, int res) {
        currentFont = font;
        fontScale = scale;
        fontRes = res;
        if (font == null) {
            metrics = null;
            return;
        }
        int style = (font.m_bBold ? java.awt.Font.BOLD : 0) | (font.m_bItalic ? java.awt.Font.ITALIC : 0);
        // m_nHeight is in twips (1/1440 inch).
        float pixels = (float) (font.m_nHeight * (double) res * scale / (1440.0 * 100.0));
        java.awt.Font awtFont = new java.awt.Font(font.m_name, style, 1).deriveFont(Math.max(pixels, 1f));
        metrics = graphics.getFontMetrics(awtFont);
    }

    /**
     * Lets go of the selected font.
     */
    public void releaseFont() {
        currentFont = null;
        metrics = null;
    }

    public Font getCurrentFont() {
        return currentFont;
    }

    public int getFontScale() {
        return fontScale;
    }

    public int getFontRes() {
        return fontRes;
    }

    public int getLogPixelsX() {
        return LOG_PIXELS;
    }

    public int getLogPixelsY() {
        return LOG_PIXELS;
    }

    /**
     * Text is measured unrotated only.
     */
    public boolean canRotateText() {
        return false;
    }

    public int width(char c) {
        return metrics().charWidth(c);
    }

    public int width(CharBuffer text, int start, int length) {
        return metrics().charsWidth(text.m_chars, start, length);
    }

    public int getTextHeight() {
        return metrics().getHeight();
    }

    public int getTextAscent() {
        return metrics().getAscent();
    }

    private FontMetrics metrics() {
        if (metrics == null) {
            setFont(currentFont != null ? currentFont : new Font(), null, fontScale, fontRes);
        }
        return metrics;
    }
}
