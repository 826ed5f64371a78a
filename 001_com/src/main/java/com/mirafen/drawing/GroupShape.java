package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.paint.Rect;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CryptException;
import com.mirafen.util.FileRecoverable;

/**
 * A shape that holds other shapes. The children are kept back to front; their child anchors are
 * in the group's coordinate space. The group without a parent is the drawing's patriarch.
 */
public class GroupShape extends ShapeImpl
{
  public Array m_shapes = new Array(ShapeImpl.class);
  private Rect coordinateSpace = new Rect();

  /**
   * A new group under the drawing's patriarch.
   */
  public GroupShape(Drawing drawing)
  {
    super(drawing, (short) 4);
  }

  /**
   * A new group under parent; a null parent makes the patriarch.
   */
  public GroupShape(Drawing drawing, GroupShape parent)
  {
    super(drawing, parent, (short) 4);
  }

  /**
   * A group read from a file.
   */
  public GroupShape(Drawing drawing, int id, GroupShape parent, FileRecoverable file) throws Exception
  {
    super(drawing, id, parent, (short) 4, file);
  }

  protected GroupShape(GroupShape source, CopyContext copyContext)
  {
    super(source, copyContext);
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext copyContext)
  {
    return new GroupShape(this, copyContext);
  }

  @Override
  protected void sharedCopy(BufferKey source, CopyContext copyContext)
  {
    GroupShape src = (GroupShape) source;
    super.sharedCopy(source, copyContext);
    coordinateSpace = new Rect(src.coordinateSpace);
    m_shapes = new Array(ShapeImpl.class);
    for (int i = 0; i < src.getShapeCount(); i++)
    {
      ShapeImpl child = (ShapeImpl) DrawingUtil.clone(src.getShapeImpl(i), copyContext);
      child.setParentGroupShape(this);
      m_shapes.add(child);
    }
  }

  public int getShapeCount()
  {
    return m_shapes.getSize();
  }

  public ShapeImpl getShapeImpl(int index)
  {
    return (ShapeImpl) m_shapes.getObject(index);
  }

  /**
   * The rectangle of the group's own coordinates, in which the child anchors are given.
   */
  public Rect getCoordinateSpaceReadOnly()
  {
    return coordinateSpace;
  }

  public void setCoordinateSpace(int left, int top, int right, int bottom)
  {
    coordinateSpace.set(left, top, right, bottom);
  }

  @Override
  boolean supportsGrouping()
  {
    return true;
  }

  /**
   * Adds a shape as the front child: its child anchor is computed, the coordinate space grows to
   * hold it, and the group's own anchor is updated.
   */
  public void addShape(ShapeImpl shape, AnchorUpdater anchorUpdater) throws CryptException
  {
    shape.setParentGroupShape(this);
    m_shapes.add(shape);
    anchorUpdater.initChildAnchor(shape);
    Rect child = shape.getChildAnchorReadOnly();
    if (child != null)
    {
      if (m_shapes.getSize() == 1)
        coordinateSpace.set(child.left, child.top, child.right, child.bottom);
      else
        coordinateSpace.set(Math.min(coordinateSpace.left, child.left), Math.min(coordinateSpace.top, child.top),
            Math.max(coordinateSpace.right, child.right), Math.max(coordinateSpace.bottom, child.bottom));
    }
    anchorUpdater.updateClientAnchor(this);
  }

  /**
   * Moves the children to this group's parent in its place, placing each by its own client
   * anchor, and records a regroup item so that they can be grouped again.
   */
  @Override
  public void ungroupShapes(AnchorUpdater anchorUpdater) throws CryptException, CellException
  {
    GroupShape parent = getParentGroupShape();
    if (parent == null)
      return;
    m_dg.getClient().checkAllowChanges(this);
    int frid = m_dg.newRegroupID();
    m_dg.addRegroupItem(new ShapeIdChange((short) frid, (short) getRegroupID()));
    int index = parent.m_shapes.find(this);
    parent.m_shapes.remove(this);
    while (getShapeCount() > 0)
    {
      ShapeImpl child = getShapeImpl(0);
      m_shapes.delete(0, 1);
      child.setParentGroupShape(parent);
      parent.m_shapes.insert(index++, child);
      anchorUpdater.updateClientAnchor(child);
      child.setRegroupID(frid);
    }
    markDeleted();
    m_dg.invalidateObjLayout();
    m_dg.setModified();
  }

  // ---- z order of the children

  public void bringForward(ShapeImpl shape) throws CryptException
  {
    int index = m_shapes.find(shape);
    if (index >= 0 && index < m_shapes.getSize() - 1)
      move(shape, index, index + 1);
  }

  public void bringToFront(ShapeImpl shape) throws CryptException
  {
    int index = m_shapes.find(shape);
    if (index >= 0 && index < m_shapes.getSize() - 1)
      move(shape, index, m_shapes.getSize() - 1);
  }

  public void sendBackward(ShapeImpl shape) throws CryptException
  {
    int index = m_shapes.find(shape);
    if (index > 0)
      move(shape, index, index - 1);
  }

  public void sendToBack(ShapeImpl shape) throws CryptException
  {
    int index = m_shapes.find(shape);
    if (index > 0)
      move(shape, index, 0);
  }

  private void move(ShapeImpl shape, int from, int to) throws CryptException
  {
    m_dg.getClient().checkAllowChanges(shape);
    m_shapes.delete(from, 1);
    m_shapes.insert(to, shape);
    shape.invalidate();
    m_dg.invalidateObjLayout();
    m_dg.setModified();
  }
}
