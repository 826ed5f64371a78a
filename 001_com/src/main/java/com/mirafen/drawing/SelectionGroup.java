package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.IndexException;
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
  private API api;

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

  /**
   * The selected shapes as a shape collection of the public API.
   */
  public ShapeCollection getAPI()
  {
    if (api == null)
      api = new API();
    return api;
  }

  /**
   * The selection as one shape: an action applies to each selected shape in turn, a question is
   * answered by the first (with no selection, a question on a shape throws).
   */
  public class API implements ShapeCollection
  {
    private Shape first() throws ShapeError
    {
      if (getSelectionCount() == 0)
        throw new ShapeError(ShapeError.eNotSupportedByShapeRange);
      return getSelection(0).getAPI();
    }

    public Shape getShape(int idx) throws IndexException, CellException
    {
      if (idx < 0 || idx >= getSelectionCount())
        throw new IndexException(IndexException.eGeneric);
      return getSelection(idx).getAPI();
    }

    public int getShapeCount()
    {
      return getSelectionCount();
    }

    public boolean isTypeInRange(ShapeKind t)
    {
      for (int i = 0; i < getSelectionCount(); i++)
      {
        try
        {
          if (getSelection(i).getAPI().getType().getValue() == t.getValue())
            return true;
        }
        catch (CellException e)
        {
          // a shape without a type is not of the kind
        }
      }
      return false;
    }

    public String getDescription()
    {
      return "";
    }

    public void getLock()
    {
      drawing.getLock();
    }

    public void releaseLock()
    {
      drawing.releaseLock();
    }

    public void bringForward() throws CryptException, CellException
    {
      for (int i = getSelectionCount(); --i >= 0;)
        getSelection(i).getAPI().bringForward();
    }

    public void bringToFront() throws CryptException, CellException
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().bringToFront();
    }

    public void sendBackward() throws CryptException, CellException
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().sendBackward();
    }

    public void sendToBack() throws CryptException, CellException
    {
      for (int i = getSelectionCount(); --i >= 0;)
        getSelection(i).getAPI().sendToBack();
    }

    public boolean canChangeType()
    {
      for (int i = 0; i < getSelectionCount(); i++)
        if (!getSelection(i).getAPI().canChangeType())
          return false;
      return getSelectionCount() > 0;
    }

    public boolean canFlip()
    {
      for (int i = 0; i < getSelectionCount(); i++)
        if (!getSelection(i).getAPI().canFlip())
          return false;
      return getSelectionCount() > 0;
    }

    public boolean canRegroup()
    {
      return drawing.hasRegroupItems();
    }

    public boolean canUngroup()
    {
      for (int i = 0; i < getSelectionCount(); i++)
        if (getSelection(i).getAPI().canUngroup())
          return true;
      return false;
    }

    public void delete() throws CryptException, CellException
    {
      ShapeImpl[] selected = new ShapeImpl[getSelectionCount()];
      for (int i = 0; i < selected.length; i++)
        selected[i] = getSelection(i);
      clearSelection();
      for (int i = 0; i < selected.length; i++)
        selected[i].getAPI().delete();
    }

    public void flipHorizontal() throws CryptException, ShapeError, CellException
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().flipHorizontal();
    }

    public void flipVertical() throws CryptException, ShapeError, CellException
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().flipVertical();
    }

    public ShapeOption getAutoShapeType() throws CellException
    {
      return first().getAutoShapeType();
    }

    public ShapeFormats getFormat()
    {
      return getSelectionCount() == 0 ? null : getSelection(0).getAPI().getFormat();
    }

    public int getID() throws ShapeError, CellException
    {
      return first().getID();
    }

    public String getName() throws ShapeError, CellException
    {
      return first().getName();
    }

    public DrawingTag getShapeAnchor()
    {
      return getSelectionCount() == 0 ? null : getSelection(0).getAPI().getShapeAnchor();
    }

    public String getText() throws ShapeError, CellException
    {
      return first().getText();
    }

    public ShapeKind getType() throws CellException
    {
      return first().getType();
    }

    public int getZOrderPosition() throws CellException
    {
      return first().getZOrderPosition();
    }

    public boolean hasText() throws ShapeError, CellException
    {
      return first().hasText();
    }

    public boolean isAllowChanges()
    {
      for (int i = 0; i < getSelectionCount(); i++)
        if (!getSelection(i).getAPI().isAllowChanges())
          return false;
      return true;
    }

    public boolean isAllowSelection()
    {
      for (int i = 0; i < getSelectionCount(); i++)
        if (!getSelection(i).getAPI().isAllowSelection())
          return false;
      return true;
    }

    public boolean isAllowText() throws ShapeError, CellException
    {
      return first().isAllowText();
    }

    public boolean isHorizontalFlip()
    {
      return getSelectionCount() > 0 && getSelection(0).getAPI().isHorizontalFlip();
    }

    public boolean isVerticalFlip()
    {
      return getSelectionCount() > 0 && getSelection(0).getAPI().isVerticalFlip();
    }

    public void setAutoShapeType(ShapeOption type)
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().setAutoShapeType(type);
    }

    public void setFormat(ShapeFormats format)
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().setFormat(format);
    }

    public void setName(String name) throws ShapeError, CellException
    {
      first().setName(name);
    }

    public void setRotation(double theta) throws CryptException, ShapeError, CellException
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().setRotation(theta);
    }

    public void setShapeAnchor(DrawingTag anchor) throws CryptException, AreaRef, CellException
    {
      first().setShapeAnchor(anchor);
    }

    public void setText(String text) throws ShapeError, CellException
    {
      for (int i = 0; i < getSelectionCount(); i++)
        getSelection(i).getAPI().setText(text);
    }

    public short setZOrder(ZOrder zOrder) throws CryptException, CellException
    {
      short result = 0;
      for (int i = 0; i < getSelectionCount(); i++)
        result = getSelection(i).getAPI().setZOrder(zOrder);
      return result;
    }
  }
}
