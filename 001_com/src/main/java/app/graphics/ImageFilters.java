package app.graphics;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * Filters for the images that resources hold.
 */
public final class ImageFilters {
    private ImageFilters() {
    }

    /**
     * Makes the pixels of the given key color transparent, as resource bitmaps mark their
     * background; without a key color the image is returned as it is.
     */
    public static Image createFilteredImage(Image image, Color transparentColor) {
        if (image == null || transparentColor == null) {
            return image;
        }
        final int key = transparentColor.getRGB() & 0xFFFFFF;
        RGBImageFilter filter = new RGBImageFilter() {
            {
                canFilterIndexColorModel = true;
            }

            public int filterRGB(int x, int y, int rgb) {
                return ((rgb & 0xFFFFFF) == key) ? (rgb & 0xFFFFFF) : rgb;
            }
        };
        return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filter));
    }
}
