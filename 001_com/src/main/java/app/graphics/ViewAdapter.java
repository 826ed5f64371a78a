package app.graphics;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

/**
 * What the views share with the platform: the system text color and the clipboard they copy to
 * and paste from.
 */
public class ViewAdapter {
    /** The platform's color for text. */
    public static final Color scText = new Color(SystemColor.textText.getRGB());

    /** The clipboard of all views. */
    public static final ClipboardAdapter s_clipboardAdapter = new ClipboardAdapter();

    /**
     * Holds the clipboard the views use: the one set by the application, or else the system
     * clipboard (a private one where the platform has none).
     */
    public static final class ClipboardAdapter {
        private Clipboard clipboard;

        public synchronized Clipboard getClipboard() {
            if (clipboard == null) {
                if (GraphicsEnvironment.isHeadless()) {
                    clipboard = new Clipboard("views");
                } else {
                    try {
                        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    } catch (SecurityException e) {
                        clipboard = new Clipboard("views");
                    }
                }
            }
            return clipboard;
        }

        public synchronized void setClipboard(Clipboard newClipboard) {
            clipboard = newClipboard;
        }
    }
}
