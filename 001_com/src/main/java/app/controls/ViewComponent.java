/*
 * Declares a visible, positionable view piece in the manner of an AWT canvas: visibility, bounds
 * with or without a clip rectangle, focus, preferred size and teardown, plus an arbitrary tag
 * object stored and returned through setViewData and getViewData.
 */
package app.controls;

import com.mirafen.paint.SizedRect;

import java.awt.Dimension;

public interface ViewComponent
{
    // Java AWT Canvas-like methods
    public void setVisible(boolean v);
    public boolean isShowing();
    /**
     * Fills the given SizedRect rather than returning new bounds.
     */
    public void getBounds(SizedRect r);
    public void setBounds(int x, int y, int width, int height);
    public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight);
    public void setViewData(Object tag);
    public Object getViewData();
    public void requestFocus();
    public boolean isFocus();
    public void destroy();
    public Dimension getPreferredSize();
}
