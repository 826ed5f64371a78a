package com.mirafen.drawing;

import com.mirafen.mvc.UndoableEdit;
import com.mirafen.paint.Rect;
import com.mirafen.util.CryptException;

/**
 * Undoes a change to the placement or properties of the selected shapes (moving, sizing): it
 * keeps their state from before the change and, on the first undo, their state after it.
 */
public class ShapeUndoEdit implements UndoableEdit
{
  /**
   * The state of one shape: properties, anchors and flips.
   */
  private static final class State
  {
    final PropertyBag properties = new PropertyBag();
    ClientAnchor clientAnchor;
    Rect childAnchor;
    boolean flipH;
    boolean flipV;

    State(ShapeImpl shape)
    {
      properties.copyProperties(shape);
      ClientAnchor anchor = shape.getClientAnchorReadOnly();
      clientAnchor = anchor == null ? null : (ClientAnchor) anchor.clone(null);
      Rect child = shape.getChildAnchorReadOnly();
      childAnchor = child == null ? null : new Rect(child);
      flipH = shape.m_bFlipH;
      flipV = shape.m_bFlipV;
    }

    void applyTo(ShapeImpl shape) throws CryptException
    {
      shape.invalidate();
      shape.copyProperties(properties);
      shape.m_bFlipH = flipH;
      shape.m_bFlipV = flipV;
      if (clientAnchor != null)
        shape.setClientAnchorDirect((ClientAnchor) clientAnchor.clone(null));
      else if (childAnchor != null)
        shape.setChildAnchor(new Rect(childAnchor));
      shape.invalidateObjLayout();
      shape.m_dg.setModified();
    }
  }

  private final DrawingContext context;
  private final int nameId;
  private ShapeImpl[] shapes;
  private State[] before;
  private State[] after;
  private UndoableEdit secondary;

  private ShapeUndoEdit(DrawingContext context, int nameId)
  {
    this.context = context;
    this.nameId = nameId;
    SelectionGroup selection = context.getSelection();
    int count = selection.getSelectionCount();
    shapes = new ShapeImpl[count];
    before = new State[count];
    for (int i = 0; i < count; i++)
    {
      shapes[i] = selection.getSelection(i);
      before[i] = new State(shapes[i]);
    }
  }

  /**
   * An edit that keeps the selected shapes' state now, before they are changed; nameId is the
   * resource id of the edit's name.
   */
  public static ShapeUndoEdit getPropertiesEdit(DrawingContext context, int nameId)
  {
    return new ShapeUndoEdit(context, nameId);
  }

  public void undo()
  {
    if (after == null)
    {
      after = new State[shapes.length];
      for (int i = 0; i < shapes.length; i++)
        after[i] = new State(shapes[i]);
    }
    restore(before);
    if (secondary != null)
      secondary.undo();
  }

  public void redo()
  {
    if (after != null)
      restore(after);
    if (secondary != null)
      secondary.redo();
  }

  private void restore(State[] states)
  {
    try
    {
      for (int i = 0; i < shapes.length; i++)
      {
        if (!shapes[i].isDeleted())
          states[i].applyTo(shapes[i]);
      }
    }
    catch (CryptException e)
    {
      // a protected sheet refuses the change; the shapes keep their current state
    }
  }

  public void die()
  {
    shapes = new ShapeImpl[0];
    before = new State[0];
    after = null;
    if (secondary != null)
      secondary.die();
  }

  public String getPresentationName()
  {
    String name = DrawingResources.getResources(context.m_drawingGroup.getGroup()).getString(nameId);
    return name == null ? "" : name;
  }

  public void setSecondaryUndo(UndoableEdit secondaryEdit)
  {
    secondary = secondaryEdit;
  }

  public UndoableEdit getSecondaryUndo()
  {
    return secondary;
  }
}
