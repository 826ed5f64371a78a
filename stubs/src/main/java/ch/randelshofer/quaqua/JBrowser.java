/*
 * Plain Swing stand-in for Quaqua's JBrowser (a column browser over a tree model; the Quaqua
 * look-and-feel is not served by any registry). This stand-in shows the same tree model as a
 * JTree with a root handle, and keeps the browser's cell width as the width of each row.
 */
package ch.randelshofer.quaqua;

import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class JBrowser extends JTree {

    private int _fixedCellWidth = -1;

    public JBrowser() {
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new DefaultTreeCellRenderer() {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (_fixedCellWidth > 0 && size != null) {
                    size = new Dimension(_fixedCellWidth, size.height);
                }
                return size;
            }
        });
    }

    public void setFixedCellWidth(int width) {
        _fixedCellWidth = width;
        revalidate();
    }
}
