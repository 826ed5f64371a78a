/*
 * Plain Swing stand-in for Quaqua's JBrowserViewport (the viewport that scrolls a JBrowser's
 * columns; Quaqua is not served by any registry). A plain viewport serves the JTree-based
 * JBrowser stand-in.
 */
package ch.randelshofer.quaqua;

import javax.swing.JViewport;

public class JBrowserViewport extends JViewport {
}
