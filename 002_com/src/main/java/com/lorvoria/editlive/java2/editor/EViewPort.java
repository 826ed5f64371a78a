/*
 * Extends JViewport so that, when the handler's license is a watermark license, a translucent line
 * of text is drawn down the right edge of the visible area on top of the normal painting. The text
 * is drawn once into a cached image scaled to the visible height, and that image is rebuilt only
 * when the height changes. Views must be JComponents, because painting toggles their opacity, and
 * the viewport reports its view's background as its own.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;

public class EViewPort extends JViewport {

    private EditorCommandHandler _edCommand;
    private BufferedImage _watermarkImage;

    /**
     * A fully transparent colour is used to clear the buffer, and an alpha of 50 out of 255 makes
     * the text faint.
     */
    private static final Color TRANSPARENT = new Color(
          0, 0, 0, 0);

    private static final Color WATERMARK = new Color(
        100, 100, 255, 50);

    /**
     * The text is laid out at this size and then scaled so that its length matches the visible
     * height.
     */
    private static final Font WATERMARK_FONT = new Font("Sans Serif", Font.PLAIN, 256);

    
    private static final String WATERMARK_TEXT = Languages.getString(1404);

    public EViewPort(EditorCommandHandler edCommand) {
        _edCommand = edCommand;

    }

    public void paint(Graphics g) {
        super.paint(g);
        // With no handler, no view or no license, neither the watermark nor the view's opacity is
        // touched.
        if(_edCommand != null && getView() != null){
            if(_edCommand.getLicense() != null){
                if(_edCommand.getLicense().isWatermarkLicense()){
                   ((JComponent) getView()).setOpaque(false);
                   // Drawn after super.paint, so the watermark sits over the view's content.
                   paintWatermark(g);
               }
               else{
                   ((JComponent) getView()).setOpaque(true);
               }
            }
        }
    }

    private void paintWatermark(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        Rectangle d = getVisibleRect();
        int w = d.width;
        int h = d.height;

        // The cache is keyed on height only; a width change reuses the image and only moves where
        // it is drawn.
        if (_watermarkImage == null || _watermarkImage.getHeight() != h) {
            TextLayout tl = new TextLayout(WATERMARK_TEXT, WATERMARK_FONT, g2.getFontRenderContext());

            double layoutWidth = tl.getBounds().getWidth();
            // Example: a height of 600 and a layout width of 3000 give a scale of 0.2, so a text
            // height of 300 becomes an image 60 wide and 600 tall.
            double scale = ((double) h) / layoutWidth;
            
            int textWidth = (int) (tl.getBounds().getHeight() * scale);
            int textHeight = (int) (layoutWidth * scale);
            
            _watermarkImage =
                getGraphicsConfiguration().createCompatibleImage(textWidth, textHeight, Transparency.TRANSLUCENT);

            Graphics2D buffg2 = _watermarkImage.createGraphics();
            buffg2.scale(scale, scale);
            // A quarter turn makes the text run down the image, so its scaled length fills the
            // height.
            buffg2.rotate(Math.PI / 2);
            buffg2.setColor(TRANSPARENT);
            buffg2.fillRect(0, 0, textWidth, textHeight);
            buffg2.setColor(WATERMARK);
            tl.draw(buffg2, 0, 0);

       }

        // Aligned to the right edge of the visible rectangle, one pixel further right, and to its
        // top.
        g2.drawImage(_watermarkImage, null, w - _watermarkImage.getWidth() + 1, d.y);
    }

    public void setView(Component view) {
        if (view instanceof JComponent) {
            super.setView(view);
        }
        else {
            throw new UnsupportedOperationException("This viewport only supports JComponent, not " + view.getClass().getName());
        }
    }

    public Color getBackground() {
        if (getView() == null) {
            return super.getBackground();
        }
        // The view's background is returned so the viewport matches its content wherever the view
        // does not cover it.
        return getView().getBackground();
    }
}
