package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.mvc.ClipboardAccess;
import com.mirafen.mvc.ImageTransferable;
import com.mirafen.mvc.ScRgbColor;
import com.mirafen.mvc.TransferFlavor;
import com.mirafen.paint.EmuRect;
import com.mirafen.paint.Rect;
import com.mirafen.util.BaseCellException;
import com.mirafen.util.CryptException;

import java.io.InputStream;

/**
 * The drawings of a sheet view as the book model works with them: the drawing view (m_view), its
 * drawing-mode controller (m_dgController) and the public drawing API (getAPI) that adds, selects,
 * groups and copies the shapes of the active drawing.
 */
public class DrawingModel
{
  public final DrawingClientView m_clientView;
  public final DrawingContext m_view;
  public final DrawingModeHandler m_dgController;
  private API m_api;

  public DrawingModel(PaneHolder controller)
  {
    m_clientView = (DrawingClientView) controller;
    m_view = m_clientView.getDrawingView();
    m_dgController = (DrawingModeHandler) m_view.getController();
    createAPI();
  }

  public void createAPI()
  {
    m_api = new API();
  }

  public DrawingController getAPI()
  {
    return m_api;
  }

  /**
   * A view whose controller is not the sheet's (no drawing-mode controller) is never in drawing
   * mode.
   */
  public boolean isDrawingMode()
  {
    return m_dgController != null && m_dgController.getDrawingModeType() != -1;
  }

  /**
   * The kind of shape drawing mode inserts, -1 when not drawing a shape.
   */
  public short getDrawingModeShape()
  {
    return m_dgController == null ? -1 : m_dgController.getDrawingModeShape();
  }

  /**
   * The API object of an object of the drawing: this model's API for its controller, a shape's
   * API for a shape or for the controller of a shape's view; else null.
   */
  public Object getAPIObject(Object object)
  {
    if (object == m_dgController)
      return getAPI();
    if (object instanceof ShapeImpl)
      return ((ShapeImpl) object).getAPI();
    for (int pane = 0; pane < DrawingContext.PANE_COUNT; pane++)
    {
      if (!m_view.isVisiblePane(pane))
        continue;
      for (ShapeView view = m_view.getPainter(pane, 3).getFirstShapeView(); view != null; view = view.getNext())
      {
        if (view.getController() == object)
        {
          Object api = view.getAPIObject(view.getShape().getAPI());
          return api != null ? api : view.getShape().getAPI();
        }
      }
    }
    return null;
  }

  /**
   * Can the clipboard be pasted into the model's active drawing?
   */
  public static boolean canEditPaste(DrawingModel model, ClipboardAccess clipboard)
  {
    return model != null && model.m_clientView.hasActiveDrawing() && model.getAPI().isAllowNewShapes()
        && isValidClipboardForEditPaste(model, clipboard);
  }

  /**
   * Does the clipboard hold shapes or a picture that the drawing can paste?
   */
  public static boolean isValidClipboardForEditPaste(DrawingModel model, ClipboardAccess clipboard)
  {
    return model != null && clipboard != null
        && (clipboard.isDataFlavorSupported(DrawingClipboard.eShapeFlavor)
            || clipboard.isDataFlavorSupported(TransferFlavor.eImageFlavor));
  }

  private ClipboardAccess getClipboard()
  {
    return m_view.getAdapter().getClipboardAdapter();
  }

  private Drawing getActiveDrawing()
  {
    return m_clientView.getActiveDrawing();
  }

  /**
   * Places shapes as groups are made and unmade: a shape joining a group gets its pixel rectangle
   * (in the active pane) as its child anchor, so the new group's coordinate space is in pixels; a
   * group gets the client anchor of its coordinate space; a shape leaving the group "from" gets
   * the client anchor of its child anchor mapped through that group's place.
   */
  private final class Anchors implements AnchorUpdater
  {
    private final ClientPainter painter = m_view.getClientPainter(m_clientView.getActivePane());
    private GroupShape from;
    private final EmuRect fromRect = new EmuRect();

    void ungroupFrom(GroupShape group)
    {
      from = group;
      if (group.getClientAnchorReadOnly() != null)
        painter.getRect(group.getClientAnchorReadOnly(), fromRect);
    }

    public void initChildAnchor(ShapeImpl shape) throws CryptException
    {
      ClientAnchor anchor = shape.getClientAnchorReadOnly();
      if (anchor == null)
        return;
      EmuRect rc = new EmuRect();
      painter.getRect(anchor, rc);
      shape.setChildAnchor((int) rc.left, (int) rc.top, (int) rc.right, (int) rc.bottom);
    }

    public void updateClientAnchor(ShapeImpl shape) throws CryptException
    {
      long left, top, right, bottom;
      if (shape instanceof GroupShape && shape != from && ((GroupShape) shape).getShapeCount() > 0)
      {
        Rect cs = ((GroupShape) shape).getCoordinateSpaceReadOnly();
        left = cs.left;
        top = cs.top;
        right = cs.right;
        bottom = cs.bottom;
      }
      else
      {
        Rect child = shape.getChildAnchorReadOnly();
        if (child == null)
          return;
        left = child.left;
        top = child.top;
        right = child.right;
        bottom = child.bottom;
        if (from != null)
        {
          Rect cs = from.getCoordinateSpaceReadOnly();
          double sx = cs.getWidth() == 0 ? 1 : (double) (fromRect.right - fromRect.left) / cs.getWidth();
          double sy = cs.getHeight() == 0 ? 1 : (double) (fromRect.bottom - fromRect.top) / cs.getHeight();
          left = fromRect.left + Math.round((child.left - cs.left) * sx);
          top = fromRect.top + Math.round((child.top - cs.top) * sy);
          right = fromRect.left + Math.round((child.right - cs.left) * sx);
          bottom = fromRect.top + Math.round((child.bottom - cs.top) * sy);
        }
      }
      shape.setClientAnchorDirect(painter.getClientAnchor(shape.getClientAnchorReadOnly(), left, top, right, bottom));
    }
  }

  /**
   * Public API of the model. Each call runs between getLock and releaseLock.
   */
  public class API implements DrawingController
  {
    public void getLock()
    {
      m_view.getLock();
    }

    public void releaseLock()
    {
      m_view.releaseLock();
    }

    public ShapeCollection getSelectedShapes()
    {
      getLock();
      ShapeCollection shapes = m_view.getSelection().getAPI();
      releaseLock();
      return shapes;
    }

    public void setSelection(Shape shape) throws CryptException, CellException
    {
      getLock();
      m_view.getSelection().setSelection(ShapeImpl.fromShape(shape), (short) 0);
      releaseLock();
    }

    public void setSelection(ShapeCollection shapes) throws CryptException, CellException
    {
      getLock();
      SelectionGroup selection = m_view.getSelection();
      selection.clearSelection();
      for (int i = 0; i < shapes.getShapeCount(); i++)
        selection.addSelection(ShapeImpl.fromShape(shapes.getShape(i)), (short) 0);
      releaseLock();
    }

    public void clearSelection()
    {
      getLock();
      m_view.getSelection().clearSelection();
      releaseLock();
    }

    public boolean canEditCopy()
    {
      getLock();
      boolean can = m_clientView.hasActiveDrawing() && m_view.getSelection().getSelectionCount() > 0;
      releaseLock();
      return can;
    }

    public boolean canEditPaste()
    {
      getLock();
      boolean can = DrawingModel.canEditPaste(DrawingModel.this, getClipboard());
      releaseLock();
      return can;
    }

    public boolean canEditCut()
    {
      getLock();
      boolean can = m_clientView.hasActiveDrawing() && m_view.getSelection().getSelectionCount() > 0;
      SelectionGroup selection = m_view.getSelection();
      for (int i = 0; can && i < selection.getSelectionCount(); i++)
        can = selection.getSelection(i).getAPI().isAllowChanges();
      releaseLock();
      return can;
    }

    public void editCopy() throws CellException
    {
      getLock();
      DrawingClipboard clipboard = new DrawingClipboard(m_view);
      clipboard.copy(m_view);
      getClipboard().setContents(clipboard);
      releaseLock();
    }

    public void editCut() throws CryptException, CellException
    {
      getLock();
      DrawingClipboard clipboard = new DrawingClipboard(m_view);
      clipboard.cut(m_view);
      m_view.getSelection().clearSelection();
      getClipboard().setContents(clipboard);
      m_view.invalidate();
      releaseLock();
    }

    public void editPaste() throws CryptException, CellException
    {
      getLock();
      ClipboardAccess clipboard = getClipboard();
      if (clipboard.isDataFlavorSupported(DrawingClipboard.eShapeFlavor))
      {
        ScRgbColor contents = clipboard.getContents(DrawingClipboard.eShapeFlavor);
        ((DrawingClipboard) contents).paste(m_view);
      }
      else if (clipboard.isDataFlavorSupported(TransferFlavor.eImageFlavor))
      {
        ScRgbColor contents = clipboard.getContents(TransferFlavor.eImageFlavor);
        DrawingClipboard.pasteImage(m_view, ((ImageTransferable) contents).getImageBytes());
      }
      else
        throw new BaseCellException();
      m_view.invalidate();
      releaseLock();
    }

    public void drawShape(ShapeOption o) throws CryptException, CellException
    {
      getLock();
      m_clientView.getActiveDrawingClient().checkAllowNewShapes();
      m_dgController.drawShape(o.getValue());
      releaseLock();
    }

    public boolean isAllowNewShapes()
    {
      DrawingClient client = m_clientView.getActiveDrawingClient();
      if (client == null)
        return false;
      try
      {
        client.checkAllowNewShapes();
        return true;
      }
      catch (CryptException e)
      {
        return false;
      }
    }

    public ShapeOption getDrawingModeShape() throws CellException
    {
      getLock();
      ShapeOption shape = new ShapeOption(DrawingModel.this.getDrawingModeShape());
      releaseLock();
      return shape;
    }

    public ShapeKind getDrawingModeType() throws CellException
    {
      getLock();
      ShapeKind kind = new ShapeKind(m_dgController == null ? -1 : m_dgController.getDrawingModeType());
      releaseLock();
      return kind;
    }

    public void setSelectionMode(boolean b)
    {
      getLock();
      m_dgController.setSelectionMode(b);
      releaseLock();
    }

    public boolean isDrawingMode()
    {
      getLock();
      boolean drawing = DrawingModel.this.isDrawingMode();
      releaseLock();
      return drawing;
    }

    public boolean isSelectionMode()
    {
      getLock();
      boolean selecting = m_dgController != null && m_dgController.isSelectionMode();
      releaseLock();
      return selecting;
    }

    public void cancelDrawingMode()
    {
      getLock();
      if (m_dgController != null)
        m_dgController.cancelDrawingMode();
      releaseLock();
    }

    public Shape addShape(ShapeOption option, DrawingTag tag) throws CryptException, CellException
    {
      getLock();
      Drawing drawing = getActiveDrawing();
      drawing.getClient().checkAllowNewShapes();
      ClientAnchor anchor = drawing.getClient().getClientAnchor(null, tag);
      CommentShape shape = new CommentShape(drawing, anchor, option.getValue());
      drawing.addShape(shape);
      drawing.getClient().initNewShape(shape);
      Shape api = shape.getAPI();
      releaseLock();
      return api;
    }

    public Shape addPicture(byte[] bytes, DrawingTag tag) throws CryptException, CellException
    {
      getLock();
      Drawing drawing = getActiveDrawing();
      drawing.getClient().checkAllowNewShapes();
      ClientAnchor anchor = drawing.getClient().getClientAnchor(null, tag);
      Shape api = drawing.addPicture(bytes, anchor).getAPI();
      releaseLock();
      return api;
    }

    public Shape addPicture(InputStream is, DrawingTag tag) throws CryptException, CellException
    {
      return addPicture(Drawing.readBytes(is), tag);
    }

    /**
     * Puts the top level shapes of the selection into a new group, which takes the z order
     * place of the frontmost of them.
     */
    public Shape groupShapes(ShapeCollection selection) throws CryptException, CellException
    {
      getLock();
      Drawing drawing = getActiveDrawing();
      GroupShape patriarch = drawing.getPatriarchGroupShape();
      ShapeImpl[] shapes = new ShapeImpl[selection.getShapeCount()];
      int count = 0;
      int index = -1;
      for (int i = 0; i < shapes.length; i++)
      {
        ShapeImpl shape = ShapeImpl.fromShape(selection.getShape(i));
        if (shape.getParentGroupShape() != patriarch)
          continue;
        drawing.getClient().checkAllowChanges(shape);
        shapes[count++] = shape;
        index = Math.max(index, drawing.getZOrderPosition(shape));
      }
      if (count < 2)
        throw new ShapeError(ShapeError.eNotSupportedByObject);
      java.util.Arrays.sort(shapes, 0, count,
          (a, b) -> drawing.getZOrderPosition(a) - drawing.getZOrderPosition(b));
      index -= count - 1;
      Anchors anchors = new Anchors();
      GroupShape group = new GroupShape(drawing);
      for (int i = 0; i < count; i++)
      {
        patriarch.m_shapes.remove(shapes[i]);
        group.addShape(shapes[i], anchors);
      }
      drawing.addShape(group, index);
      m_view.getSelection().setSelection(group, (short) 0);
      Shape api = group.getAPI();
      releaseLock();
      return api;
    }

    public Shape regroupShapes(ShapeCollection selection) throws CryptException, CellException
    {
      getLock();
      if (selection.getShapeCount() == 0)
        throw new RegroupException(RegroupException.eRegroupUnavailable);
      GroupShape group = ShapeImpl.fromShape(selection.getShape(0)).regroupShapes(new Anchors());
      m_view.getSelection().setSelection(group, (short) 0);
      Shape api = group.getAPI();
      releaseLock();
      return api;
    }

    public void ungroupShapes(ShapeCollection selection) throws CryptException, CellException
    {
      getLock();
      ShapeImpl[] shapes = new ShapeImpl[selection.getShapeCount()];
      for (int i = 0; i < shapes.length; i++)
        shapes[i] = ShapeImpl.fromShape(selection.getShape(i));
      m_view.getSelection().clearSelection();
      for (int i = 0; i < shapes.length; i++)
      {
        if (!shapes[i].isGroup())
          continue;
        Anchors anchors = new Anchors();
        anchors.ungroupFrom((GroupShape) shapes[i]);
        shapes[i].ungroupShapes(anchors);
      }
      m_view.invalidate();
      releaseLock();
    }

    public DrawingModel getDrawingModelImpl()
    {
      return DrawingModel.this;
    }
  }
}
