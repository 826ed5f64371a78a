package com.mirafen.paint;

import java.awt.Image;

/**
 * A small image the platform adapter loads for a view (tab strip buttons, markers), drawn by a
 * device context at its own size.
 */
public class Icon {
    private final Image image;
    private final int width;
    private final int height;

    public Icon(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
