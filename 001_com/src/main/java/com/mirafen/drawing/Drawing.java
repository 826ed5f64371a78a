package com.mirafen.drawing;

import com.mirafen.ss.FormControlFactory;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.HintedBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The shapes of one sheet. The shapes hang from the patriarch group; the drawing takes the
 * shapes' ids from its handle factory in the drawing group and keeps the regroup items that let
 * ungrouped shapes be grouped again.
 */
public class Drawing extends HintedBase implements HandleFactory.Client
{
  public DrawingGroup m_dgg;
  private DrawingClient client;
  private HandleFactory handleFactory;
  private GroupShape patriarch;
  private Array regroupItems = new Array(ShapeIdChange.class);
  private boolean modified;

  /**
   * A new empty drawing of the group, owned by client (the sheet).
   */
  public Drawing(DrawingGroup dgg, DrawingClient client)
  {
    m_dgg = dgg;
    this.client = client;
    handleFactory = dgg.newHandleFactory(this);
    patriarch = new GroupShape(this, (GroupShape) null);
    dgg.addDrawing(this);
  }

  /**
   * A drawing read from a file: its ids come from the cluster of the drawing id, and the
   * patriarch is added by the reader.
   */
  public Drawing(DrawingGroup dgg, DrawingClient client, int drawingId, FileRecoverable context)
  {
    m_dgg = dgg;
    this.client = client;
    handleFactory = dgg.getOrCreateHandleFactory(this, drawingId - 1, context);
    dgg.addDrawing(this);
  }

  protected Drawing(Drawing source, CopyContext copyContext)
  {
    super(source, copyContext);
  }

  @Override
  protected CloneableNode sharedNewInstance(CopyContext copyContext)
  {
    return new Drawing(this, copyContext);
  }

  @Override
  protected void sharedCopy(BufferKey source, CopyContext copyContext)
  {
    Drawing src = (Drawing) source;
    m_dgg = (DrawingGroup) DrawingUtil.getDstCopy(src.m_dgg, copyContext);
    client = (DrawingClient) DrawingUtil.getDstCopy(src.client, copyContext);
    handleFactory = (HandleFactory) DrawingUtil.getDstCopy(src.handleFactory, copyContext);
    patriarch = (GroupShape) DrawingUtil.clone(src.patriarch, copyContext);
    regroupItems = new Array(ShapeIdChange.class);
    for (int i = 0; i < src.regroupItems.getSize(); i++)
      regroupItems.add(src.regroupItems.getObject(i));
    modified = src.modified;
    super.sharedCopy(source, copyContext);
  }

  public DrawingClient getClient()
  {
    return client;
  }

  public HandleFactory getHandleFactory()
  {
    return handleFactory;
  }

  /**
   * The drawing id written to the file.
   */
  public int getID()
  {
    return handleFactory.getDrawingId();
  }

  public GroupShape getPatriarchGroupShape()
  {
    return patriarch;
  }

  /**
   * Sets the patriarch read from a file.
   */
  public void setPatriarchGroupShape(GroupShape patriarch)
  {
    this.patriarch = patriarch;
  }

  /**
   * The handle of a shape id read from a file.
   */
  public ShapeCopyTask createHandle(int id, FileRecoverable context) throws Exception
  {
    return handleFactory.getHandle(id, context);
  }

  /**
   * The handle of a shape read from a file, by its shape id.
   */
  public ShapeCopyTask readShapeData(int id, FileRecoverable context) throws Exception
  {
    return createHandle(id, context);
  }

  // ---- the top level shapes (children of the patriarch)

  public int getShapeCount()
  {
    return patriarch == null ? 0 : patriarch.getShapeCount();
  }

  public ShapeImpl getShapeImpl(int index)
  {
    return patriarch.getShapeImpl(index);
  }

  /**
   * Adds the shape at the front of the z order.
   */
  public void addShape(ShapeImpl shape)
  {
    addShape(shape, getShapeCount());
  }

  public void addShape(ShapeImpl shape, int index)
  {
    shape.setParentGroupShape(patriarch);
    patriarch.m_shapes.insert(index, shape);
    shape.markUndeleted();
    shape.invalidateObjLayout();
    setModified();
  }

  /**
   * Adds a picture of the image bytes (JPEG, PNG or bitmap) at the anchor, in front of the other
   * shapes; an anchor without extent takes the picture's own size.
   */
  public ShapeImpl addPicture(byte[] imageBytes, ClientAnchor anchor) throws com.mirafen.util.CellUtilException
  {
    PictureShape picture = new PictureShape(this, anchor);
    picture.loadImageBytes(imageBytes);
    addShape(picture);
    client.initNewShape(picture);
    return picture;
  }

  /**
   * Adds the form control (or chart) that the factory makes at the anchor, in front of the other
   * shapes; null when the factory makes none of that type.
   */
  public ShapeImpl addFormControl(FormControlFactory factory, ClientAnchor anchor)
  {
    ShapeImpl shape = factory.createFormControl(anchor);
    if (shape != null)
      addShape(shape);
    return shape;
  }

  /**
   * Removes the shape from its group; a group left empty is removed as well.
   */
  public void deleteShape(ShapeImpl shape)
  {
    GroupShape parent = shape.getParentGroupShape();
    shape.markDeleted();
    client.onDeleteShape(shape);
    if (parent != null)
    {
      parent.m_shapes.remove(shape);
      if (parent.getShapeCount() == 0 && !parent.isPatriarchGroup())
        deleteShape(parent);
    }
    shape.invalidateObjLayout();
    setModified();
  }

  /**
   * The shape's position in the z order of its group; 0 is the back.
   */
  public int getZOrderPosition(ShapeImpl shape)
  {
    GroupShape parent = shape.getParentGroupShape();
    return parent == null ? 0 : parent.m_shapes.find(shape);
  }

  /**
   * True when the drawing has no shape that is saved.
   */
  public boolean isTransient()
  {
    for (int i = 0; i < getShapeCount(); i++)
    {
      ShapeImpl shape = getShapeImpl(i);
      if (!shape.isTransient() && !shape.isDeleted())
        return false;
    }
    return true;
  }

  // ---- regrouping

  public boolean hasRegroupItems()
  {
    return regroupItems.getSize() > 0;
  }

  public Array getRegroupItems()
  {
    return regroupItems;
  }

  /**
   * The regroup item whose new id is frid, or null.
   */
  public ShapeIdChange getRegroupItem(int frid)
  {
    for (int i = regroupItems.getSize(); --i >= 0;)
    {
      ShapeIdChange item = (ShapeIdChange) regroupItems.getObject(i);
      if (item.m_fridNew == frid)
        return item;
    }
    return null;
  }

  public void addRegroupItem(ShapeIdChange item)
  {
    regroupItems.add(item);
    setModified();
  }

  public void removeRegroupItem(ShapeIdChange item)
  {
    regroupItems.remove(item);
    setModified();
  }

  /**
   * A regroup id not used by any item of this drawing.
   */
  int newRegroupID()
  {
    int max = 0;
    for (int i = 0; i < regroupItems.getSize(); i++)
      max = Math.max(max, ((ShapeIdChange) regroupItems.getObject(i)).m_fridNew);
    return max + 1;
  }

  // ---- images

  /**
   * Counts this drawing's uses of the group's images (pictures and picture or pattern fills).
   */
  public void setRefCounts()
  {
    if (patriarch != null)
      setRefCounts(patriarch);
  }

  private void setRefCounts(GroupShape group)
  {
    for (int i = 0; i < group.getShapeCount(); i++)
    {
      ShapeImpl shape = group.getShapeImpl(i);
      if (shape.isDeleted())
        continue;
      if (shape.isBlipIDValue((short) 260))
        m_dgg.m_imageTable.addRef(shape.getInt((short) 260) - 1);
      if (shape.isBlipIDValue((short) 390))
        m_dgg.m_imageTable.addRef(shape.getInt((short) 390) - 1);
      if (shape instanceof GroupShape)
        setRefCounts((GroupShape) shape);
    }
  }

  /**
   * All bytes of the stream.
   */
  public static byte[] readBytes(InputStream stream)
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int n;
      while ((n = stream.read(chunk)) > 0)
        out.write(chunk, 0, n);
      return out.toByteArray();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  // ---- state

  public void invalidateObjLayout()
  {
    m_dgg.invalidateLayouts();
  }

  public void setModified()
  {
    modified = true;
  }

  public boolean isModified()
  {
    return modified;
  }

  /**
   * Takes the lock of the drawing group's thread group for a change made through the shape API;
   * pairs with releaseLock.
   */
  public void getLock()
  {
    m_dgg.getLock();
  }

  public void releaseLock()
  {
    m_dgg.releaseLock();
  }
}
