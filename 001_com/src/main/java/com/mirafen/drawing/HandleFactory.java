package com.mirafen.drawing;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.FormulaValue;
import com.mirafen.util.HintedBase;

/**
 * Hands out shape ids (handles) for one drawing. Ids come from the drawing group's clusters of
 * 1024 slots; when the current cluster is full the group opens another one for this factory.
 */
public class HandleFactory extends HintedBase
{
  /**
   * The drawing that takes its shape ids from a factory.
   */
  public interface Client
  {
  }

  private DrawingGroup drawingGroup;
  private Client client;
  private final int index;
  private ShapeRecordPool pool;
  private ShapeCopyTask current;

  HandleFactory(DrawingGroup drawingGroup, Client client, int index)
  {
    this.drawingGroup = drawingGroup;
    this.client = client;
    this.index = index;
  }

  protected HandleFactory(HandleFactory source, CopyContext copyContext)
  {
    super(source, copyContext);
    index = source.index;
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext copyContext)
  {
    return new HandleFactory(this, copyContext);
  }

  @Override
  protected void sharedCopy(BufferKey source, CopyContext copyContext)
  {
    HandleFactory src = (HandleFactory) source;
    drawingGroup = (DrawingGroup) DrawingUtil.getDstCopy(src.drawingGroup, copyContext);
    client = (Client) DrawingUtil.getDstCopy(src.client, copyContext);
    pool = (ShapeRecordPool) DrawingUtil.getDstCopy(src.pool, copyContext);
    current = (ShapeCopyTask) DrawingUtil.getDstCopy(src.current, copyContext);
    super.sharedCopy(source, copyContext);
  }

  void attachClient(Client client, FileRecoverable context)
  {
    this.client = client;
  }

  public Client getClient()
  {
    return client;
  }

  /**
   * The drawing id written to the file: the factory's index in its group, counted from 1.
   */
  public int getDrawingId()
  {
    return index + 1;
  }

  /**
   * A new shape id from the current cluster, opening a new cluster when it is full.
   */
  public ShapeCopyTask createHandle()
  {
    return allocate();
  }

  ShapeCopyTask allocate()
  {
    if (pool == null)
    {
      pool = drawingGroup.newCluster(this);
    }
    current = pool.allocate();
    pool = current.getCopyOwner();
    return current;
  }

  /**
   * The handle of a shape id read from a file; the id's cluster is taken or made in the group.
   */
  ShapeCopyTask getHandle(int id, FileRecoverable context) throws Exception
  {
    ShapeCopyTask handle = drawingGroup.getShape(this, id, context);
    if (current == null || handle.getShapeId() > current.getShapeId())
    {
      current = handle;
      pool = handle.getCopyOwner();
    }
    return handle;
  }

  /**
   * The most recently allocated handle; its id is the highest in use.
   */
  public ShapeCopyTask getCurrentHandle()
  {
    return current;
  }

  /**
   * The value a copied handle takes in this factory's drawing: a new id.
   */
  FormulaValue currentValue()
  {
    return allocate();
  }
}
