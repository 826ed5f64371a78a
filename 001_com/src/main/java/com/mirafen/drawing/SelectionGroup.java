package com.mirafen.drawing;

import com.mirafen.util.Array;
import com.mirafen.util.CryptException;

/**
 * The shapes selected in a drawing, in the order they were selected, and how they are selected
 * (the selection type: 0 for the shapes themselves, other values for text or handles).
 */
public class SelectionGroup
{
  private static int nextGroupId = 1;

  public final Drawing drawing;
  public final Array shapes = new Array(ShapeImpl.class);
  public final int groupId;
  private short selectionType;

  public SelectionGroup(Drawing drawing)
  {
    this.drawing = drawing;
    synchronized (SelectionGroup.class)
    {
      groupId = nextGroupId++;
    }
  }

  public int getSelectionCount()
  {
    return shapes.getSize();
  }

  public ShapeImpl getSelection(int index)
  {
    return (ShapeImpl) shapes.getObject(index);
  }

  public short getSelectionType()
  {
    return selectionType;
  }

  public boolean isSelected(ShapeImpl shape)
  {
    return shapes.contains(shape);
  }

  /**
   * Makes the shape the only selected one.
   */
  public void setSelection(ShapeImpl shape, short type) throws CryptException
  {
    shape.m_dg.getClient().checkAllowSelection(shape, type);
    clearSelection();
    shapes.add(shape);
    selectionType = type;
    shape.invalidate();
  }

  /**
   * Adds the shape to the selection; the selection type applies to all selected shapes.
   */
  public void addSelection(ShapeImpl shape, short type) throws CryptException
  {
    shape.m_dg.getClient().checkAllowSelection(shape, type);
    if (!isSelected(shape))
      shapes.add(shape);
    if (type != selectionType)
    {
      selectionType = type;
      invalidateAll();
    }
    else
      shape.invalidate();
  }

  /**
   * Selects the shape of the view if it was not selected, else takes it out of the selection.
   */
  public void toggleSelection(ShapeView view, short type) throws CryptException
  {
    ShapeImpl shape = view.getShape();
    if (isSelected(shape))
      removeSelection(shape);
    else
      addSelection(shape, type);
  }

  public void removeSelection(ShapeImpl shape)
  {
    if (shapes.remove(shape))
      shape.invalidate();
  }

  public void clearSelection()
  {
    invalidateAll();
    shapes.clear();
    selectionType = 0;
  }

  private void invalidateAll()
  {
    for (int i = 0; i < shapes.getSize(); i++)
      getSelection(i).invalidate();
  }
}
