package com.mirafen.drawing;

import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.Rect;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The drawing view a sheet view lays over its cells.
 */
public class DrawingView extends DrawingContext
{
  public DrawingView(DrawingGroup group, DrawingClientView host)
  {
    super(group, host);
  }

  protected DrawingView(DrawingView source, CopyContext copyContext)
  {
    super(source, copyContext);
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext copyContext)
  {
    return new DrawingView(this, copyContext);
  }

  /**
   * The view adapter of a form control's view on the drawing: it lives inside the adapter of the
   * sheet view (its client), which owns the window, the mouse and the sheet's controller.
   */
  public abstract static class Adapter extends ViewComponent
  {
    protected final ViewComponent client;

    protected Adapter(ViewComponent client)
    {
      this.client = client;
    }

    @Override
    public boolean hasClient()
    {
      return true;
    }

    @Override
    public ViewComponent getClient()
    {
      return client;
    }

    /**
     * Fits the control's anchor rectangle (pane coordinates) to the size the control can take.
     */
    public abstract void adjustBounds(Rect anchorRect);
  }
}
