/*
 * Turns encoded image bytes into fully loaded AWT images, cursors and Swing icons. One shared
 * loader blocks the caller in waitForImage until its imageUpdate callback reports the image
 * complete or failed. The result then passes through ImageFilters with a fallback color. The
 * static getImage is synchronized on the class, so only one image is pending at a time.
 */
package app.graphics;

import com.mirafen.Panel;
import com.mirafen.util.LocalizedResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

public class ImageLoader implements ImageObserver
{

    /**
     * Returns the loaded image, or null if loading failed or was aborted; wait releases this
     * object's monitor so the synchronized imageUpdate can record the outcome and notify.
     */
    protected synchronized Image waitForImage(java.awt.Image image)
    {
        pending = image;
        // prepareImage returns true when the image is already complete, so no wait is needed.
        if(panel.prepareImage(image, this))
        {
            System.out.println("finishImage not waiting");
            image = pending;
            pending = null;
            return image;
        }
        try
        {
            wait(0L);
        }
        catch (Throwable throwable) { }
        image = pending;
        pending = null;
        return image;
    }

    public static ImageIcon getImageIcon(byte abyte0[], Color alternate) {
        Image pic = loader.getImage(abyte0, alternate);
        return (pic != null)? new ImageIcon(pic) : null;
    }

    public static ImageIcon getImageIcon(LocalizedResources resources, int i, Color alternate) {
        byte abyte0[] = resources.getImageData(i);
        return (abyte0 != null)? getImageIcon(abyte0, alternate) : null;
    }

    /**
     * Updates for any image other than the pending one are ignored; returning false tells the
     * producer that no further updates are wanted.
     */
    public synchronized boolean imageUpdate(Image img, int infoflags, int i, int j, int k, int l)
    {
        if (img != pending) {
            return false;
        }
        // image fully loaded
        if ((infoflags & 0x20) != 0)
        {
            notify();
            return false;
        }
        // loading failed or was aborted
        if ((infoflags & 0xc0) != 0)
        {
            pending = null;
            notify();
            return false;
        } else
        {
            return true;
        }
    }

    private static ImageLoader loader = new ImageLoader();
    protected java.awt.Image pending;
    protected Component panel;
    public static final Color standardBackground;

    public static Cursor getCursor(byte abyte0[], int i, int j, String s) {
        Image image = getImage(abyte0, standardBackground);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Cursor cursor = toolkit.createCustomCursor(image, new Point(i, j), s);
        return cursor;
    }

    public static Cursor getCursor(LocalizedResources component, int i)
    {
        String s = component.getResourceData((short) 11, i);
        if(s == null)
            return null;
        // The first two characters of the resource string hold the hotspot x and y, and the image
        // bytes start at offset 2.
        int j = s.charAt(0) & 0xffff;
        int k = s.charAt(1) & 0xffff;
        byte abyte0[] = LocalizedResources.getImageData(s, 2);
        return getCursor(abyte0, j, k, component.getString(i));
    }

    public static synchronized java.awt.Image getImage(byte abyte0[], Color alternate)
    {
        java.awt.Image img = loader.waitForImage(Toolkit.getDefaultToolkit().createImage(abyte0));
        return ImageFilters.createFilteredImage(img, alternate);
    }

    public ImageLoader() {
        panel = new Panel();
    }

    static 
    {
        standardBackground = Color.white;
    }
}
