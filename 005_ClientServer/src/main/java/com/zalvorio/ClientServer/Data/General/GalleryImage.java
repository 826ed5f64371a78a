package com.zalvorio.ClientServer.Data.General;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Holds encoded image bytes and builds an ImageIcon from them, scaled to fit a bounding box that
 * defaults to 400 by 400. Scaling keeps the aspect ratio and never enlarges. The icon is
 * transient, so after deserialization it is null and getImageIcon rebuilds it from the bytes.
 */
public class GalleryImage implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;

    private int width = 400;
    private int height = 400;
    private byte[] ba = null;
    private transient ImageIcon imageIcon = null;

    public GalleryImage() {
    }

    public GalleryImage(byte[] ba) {
        this(ba, true);
    }

    /**
     * With scaleNow false, decoding waits until getImageIcon is first called.
     */
    public GalleryImage(byte[] ba, boolean scaleNow) {
        this.ba = ba;
        if (scaleNow)
            imageIcon = getScaledImageIcon();
    }

    /**
     * Sets a custom bounding box and defers building the icon.
     */
    public GalleryImage(byte[] ba, int width, int height) {
        this.ba = ba;
        this.width = width;
        this.height = height;
    }

    public byte[] getImageData() {
        return ba;
    }

    /**
     * Replacing the bytes leaves any cached icon in place; getImageIcon rebuilds only when the
     * icon is null.
     */
    public void setImageData(byte[] ba) {
        this.ba = ba;
    }

    public ImageIcon getImageIcon() {
        if (imageIcon == null)
            imageIcon = getScaledImageIcon();
        return imageIcon;
    }

    /**
     * Decodes the bytes fully. Only a COMPLETE load status counts as valid; null, empty or
     * undecodable bytes do not.
     */
    public boolean isValidImage() {
        if (ba == null || ba.length == 0)
            return false;
        ImageIcon oimageIcon = new ImageIcon(ba);
        if (oimageIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
            return false;
        return true;
    }

    /**
     * Gives an empty ImageIcon, never null, for null, empty or undecodable bytes.
     */
    public ImageIcon getNonscaledImageIcon() {
        if (ba == null || ba.length == 0)
            return new ImageIcon();
        ImageIcon oimageIcon = new ImageIcon(ba);
        if (oimageIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
            return new ImageIcon();
        return oimageIcon;
    }

    public ImageIcon getScaledImageIcon() {
        if (ba == null || ba.length == 0)
            return new ImageIcon();

        ImageIcon originalImageIcon = new ImageIcon(ba);

        if (originalImageIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
            return new ImageIcon();

        // Takes the smaller of the two axis ratios. An 800 by 200 image in a 400 by 400 box gets
        // min(0.5, 2.0) = 0.5 and becomes 400 by 100. A 200 by 100 image gets 2.0, which is capped
        // to 1, so the original is kept.
        float scale = Math.min((float)width/originalImageIcon.getIconWidth(),
            (float)height/originalImageIcon.getIconHeight());
        scale = Math.min(1.0f, scale);      // never get bigger than 100% scaling

        // Besides returning the icon, this also replaces the cached imageIcon field.
        if (scale >= 1.0f)
            imageIcon = originalImageIcon;
        else {
            int scaledWidth = (int)(scale * originalImageIcon.getIconWidth());
            int scaledHeight = (int)(scale * originalImageIcon.getIconHeight());
            imageIcon = new ImageIcon(originalImageIcon.getImage().getScaledInstance(scaledWidth, scaledHeight,
                    Image.SCALE_SMOOTH));
        }
        return imageIcon;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }
}
