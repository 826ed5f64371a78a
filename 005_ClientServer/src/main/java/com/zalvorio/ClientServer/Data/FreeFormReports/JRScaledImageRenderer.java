/*
 * Wraps a JRImageRenderer built from an AWT image and implements JRRenderable by passing type, id
 * and image data through to it. render saves the Graphics2D rendering hints and replaces them with
 * quality-oriented ones. It then draws the image stretched to the target rectangle over a white
 * background and restores the saved hints. getDimension and drawScaled convert pixel sizes to
 * points by multiplying by the value CommonUtilities.pixelsToPoints gives for one pixel.
 */
package com.zalvorio.ClientServer.Data.FreeFormReports;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRImageRenderer;
import net.sf.jasperreports.engine.JRRenderable;

public class JRScaledImageRenderer implements JRRenderable {

    private static final long serialVersionUID = 50000L;

    private JRImageRenderer imageRenderer;
    
    public JRScaledImageRenderer(Image img) {
        try {
            // If getInstance throws, the exception is printed and imageRenderer stays null. Every
            // later method dereferences it.
            imageRenderer = (JRImageRenderer) JRImageRenderer.getInstance(img, (byte) 3);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public void render(Graphics2D grx, Rectangle2D rectangle) throws JRException {
        
        HashMap origRH = new HashMap(grx.getRenderingHints());
        grx.getRenderingHints().clear();

        // These hints ask for quality rendering, quality colour rendering, bicubic interpolation
        // and fractional metrics, with antialiasing off.
        grx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        grx.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        
        grx.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        grx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);


        grx.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        
        drawDefault(grx, rectangle);

        grx.setRenderingHints(origRH);
    }

    /**
     * Stretches the image to the rectangle's size. Coordinates are truncated to int, so x 10.7
     * becomes 10. Transparent pixels show the white background.
     */
    private void drawDefault(Graphics2D grx, Rectangle2D rectangle) throws JRException {
        Image img = imageRenderer.getImage();
        grx.drawImage(img, (int)rectangle.getX(), (int)rectangle.getY(), 
                (int)rectangle.getWidth(), (int)rectangle.getHeight(), Color.white, null);
    }
    
    /**
     * Uses only the rectangle's origin and draws the image at its own pixel size.
     */
    private void drawFullSize(Graphics2D grx, Rectangle2D rectangle) throws JRException {
        Image img = imageRenderer.getImage();
        grx.drawImage(img, (int)rectangle.getX(), (int)rectangle.getY(), Color.white, null);
    }

    /**
     * Multiplies the rectangle's width and height by the one-pixel point factor. With a factor of
     * 0.75, a 200 by 100 rectangle is drawn 150 by 75, truncated to int.
     */
    public void drawScaled(Graphics2D grx, Rectangle2D rectangle) throws JRException {
        Image img = imageRenderer.getImage();
        double scale = CommonUtilities.pixelsToPoints(1.0F);
        int w = (int)(rectangle.getWidth() * scale);
        int h = (int)(rectangle.getHeight() * scale);
        grx.drawImage(img, (int)rectangle.getX(), (int)rectangle.getY(), 
                w, h, Color.white, null);
    }

    public byte getType() {
        return imageRenderer.getType();
    }

    public byte getImageType() {
        return imageRenderer.getImageType();
    }

    public byte[] getImageData() throws net.sf.jasperreports.engine.JRException {
        return imageRenderer.getImageData();
    }

    public String getId() {
        return imageRenderer.getId();
    }

    /**
     * The image's pixel size times the one-pixel point factor, truncated. AWT's getWidth(null) and
     * getHeight(null) return -1 while the size is not yet known.
     */
    public Dimension2D getDimension() throws net.sf.jasperreports.engine.JRException {
        double scale = CommonUtilities.pixelsToPoints(1.0F);
        Image img = imageRenderer.getImage();
        return new Dimension((int)(img.getWidth(null) * scale), (int)(img.getHeight(null) * scale));
    }

}
