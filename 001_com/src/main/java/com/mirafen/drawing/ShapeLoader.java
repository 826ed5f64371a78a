package com.mirafen.drawing;

import com.mirafen.paint.Rect;
import com.mirafen.util.FileRecoverable;

import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the drawing records of a workbook file (the counterpart of EscherWriter): the drawing
 * group with its pictures, the drawing of each sheet with its shapes, and a saved selection.
 *
 * A sheet's drawing arrives in pieces, one file record after another, with the shapes' object
 * records in between; readDrawing is called for every piece and goes on with the containers that
 * are still open. The parts that belong to the sheet (anchors, object data, text boxes) are read
 * by the ClientDataReader.
 */
public class ShapeLoader
{
  /**
   * A shape whose kind is given by the object record that follows it (a chart or a form
   * control); the client replaces it by the real shape, which takes over its id.
   */
  public static class Stub extends ShapeImpl
  {
    public Stub(Drawing drawing, int id, GroupShape parent, FileRecoverable file) throws Exception
    {
      super(drawing, id, parent, (short) 2, file);
    }
  }

  // record types
  static final int DGG_CONTAINER = 0xF000;
  static final int BSTORE_CONTAINER = 0xF001;
  static final int DG_CONTAINER = 0xF002;
  static final int SPGR_CONTAINER = 0xF003;
  static final int SP_CONTAINER = 0xF004;
  static final int BSE = 0xF007;
  static final int DG = 0xF008;
  static final int SPGR = 0xF009;
  static final int SP = 0xF00A;
  static final int OPT = 0xF00B;
  static final int CLIENT_TEXTBOX = 0xF00D;
  static final int CHILD_ANCHOR = 0xF00F;
  static final int CLIENT_ANCHOR = 0xF010;
  static final int CLIENT_DATA = 0xF011;
  static final int REGROUP_ITEMS = 0xF118;
  static final int SELECTION = 0xF119;

  // shape types
  static final int TYPE_RECTANGLE = 1;
  static final int TYPE_ELLIPSE = 3;
  static final int TYPE_LINE = 20;
  static final int TYPE_PICTURE = 75;
  static final int TYPE_HOST_CONTROL = 201;
  static final int TYPE_TEXTBOX = 202;

  /** The shape whose object record comes next. */
  public ShapeImpl m_sp;

  private final ClientDataReader reader;
  private final FileRecoverable recovery;
  private DrawingGroup drawingGroup;

  /** The open containers of the drawing being read. */
  private final ArrayList<Frame> frames = new ArrayList<Frame>();
  private Object currentSheet;
  private DrawingClient currentClient;
  private Drawing drawing;
  private ShapeImpl current;
  private Rect pendingGroupSpace;
  private int skipBytes;

  private static final class Frame
  {
    final int type;
    long remaining;
    GroupShape group;
    boolean groupShapeRead;

    Frame(int type, long remaining)
    {
      this.type = type;
      this.remaining = remaining;
    }
  }

  public ShapeLoader(ClientDataReader reader)
  {
    this.reader = reader;
    this.recovery = reader instanceof FileRecoverable ? (FileRecoverable) reader : new FileRecoverable()
    {
      public Object getFileRecoveryCookie()
      {
        return null;
      }
    };
  }

  // ---- the drawing group

  /**
   * Reads the drawing group record: its highest shape id and its pictures, which go to the
   * group's image table in file order.
   */
  public void read(DrawingGroup group, Object book, byte[] data, int offset, int length) throws Exception
  {
    drawingGroup = group;
    int end = offset + length;
    int pos = offset;
    while (pos + 8 <= end)
    {
      int verInst = u16(data, pos);
      int type = u16(data, pos + 2);
      int size = i32(data, pos + 4);
      pos += 8;
      if ((verInst & 0xF) == 0xF)
        continue; // containers: their records follow
      int atomEnd = (int) Math.min(end, (long) pos + size);
      if (type == 0xF006 && pos + 4 <= atomEnd)
      {
        group.updateHighestIndex(i32(data, pos) - 1);
      }
      else if (type == BSE)
      {
        group.m_imageTable.addImage(readBlipEntry(data, pos, atomEnd));
      }
      pos = atomEnd;
    }
  }

  /**
   * One picture entry: the entry's fields, its name, then the picture record itself.
   */
  private ImageData readBlipEntry(byte[] data, int pos, int end) throws DataFormatException
  {
    int blipSize = pos + 24 <= end ? i32(data, pos + 20) : 0;
    int nameLength = pos + 34 <= end ? data[pos + 33] & 0xFF : 0;
    int blip = pos + 36 + nameLength;
    if (blipSize <= 0 || blip + 8 > end)
      return new ImageData(new byte[0], false);
    int inst = u16(data, blip) >>> 4;
    int type = u16(data, blip + 2);
    int size = i32(data, blip + 4);
    int body = blip + 8;
    int bodyEnd = (int) Math.min(end, (long) body + size);
    int idCount = (inst & 1) != 0 ? 2 : 1;
    int dataStart = body + 16 * idCount;
    boolean metafile = type == 0xF01A || type == 0xF01B || type == 0xF01C;
    if (!metafile)
      return new ImageData(copy(data, dataStart + 1, bodyEnd), false);

    // metafile: header (uncompressed size, bounds, size, saved size, compression, filter)
    int fullSize = i32(data, dataStart);
    boolean compressed = (data[dataStart + 32] & 0xFF) == 0;
    byte[] bytes = copy(data, dataStart + 34, bodyEnd);
    if (compressed)
    {
      Inflater inflater = new Inflater();
      inflater.setInput(bytes);
      byte[] full = new byte[Math.max(fullSize, 0)];
      int n = inflater.inflate(full);
      inflater.end();
      bytes = n == full.length ? full : copy(full, 0, n);
    }
    return new ImageData(bytes, false);
  }

  // ---- the drawing of a sheet

  /**
   * Reads a piece of a sheet's drawing records and returns the sheet's drawing. A piece for
   * another sheet, or after the drawing's containers were all read, starts a new drawing.
   */
  public Drawing readDrawing(Object sheet, DrawingClient client, byte[] data, int offset, int length) throws Exception
  {
    if (sheet != currentSheet || frames.isEmpty())
    {
      currentSheet = sheet;
      currentClient = client;
      drawing = null;
      current = null;
      frames.clear();
      skipBytes = 0;
    }
    int end = offset + length;
    int pos = offset;
    if (skipBytes > 0)
    {
      int skip = Math.min(skipBytes, length);
      consume(skip);
      skipBytes -= skip;
      pos += skip;
    }
    while (pos + 8 <= end)
    {
      int verInst = u16(data, pos);
      int type = u16(data, pos + 2);
      long size = i32(data, pos + 4) & 0xFFFFFFFFL;
      int inst = verInst >>> 4;
      pos += 8;
      if ((verInst & 0xF) == 0xF)
      {
        consume(8);
        openContainer(type, size);
        continue;
      }
      long available = end - pos;
      if (size > available)
      {
        // the atom goes on in the next piece: skip it
        consume(8 + available);
        skipBytes = (int) (size - available);
        pos = end;
        break;
      }
      // the atom is read before it is counted: its container (and the shape) stay open for it
      readAtom(type, inst, data, pos, (int) size);
      pos += (int) size;
      consume(8 + size);
    }
    return drawing;
  }

  private void openContainer(int type, long size)
  {
    Frame frame = new Frame(type, size);
    if (type == SP_CONTAINER)
    {
      current = null;
      pendingGroupSpace = null;
    }
    frames.add(frame);
    if (size == 0)
      closeFinished();
  }

  /**
   * Counts bytes read against every open container and closes the containers that are complete.
   */
  private void consume(long bytes)
  {
    for (Frame frame : frames)
      frame.remaining -= bytes;
    closeFinished();
  }

  private void closeFinished()
  {
    while (!frames.isEmpty() && frames.get(frames.size() - 1).remaining <= 0)
    {
      Frame frame = frames.remove(frames.size() - 1);
      if (frame.type == SP_CONTAINER)
        current = null;
    }
  }

  /**
   * The group the shapes of the innermost group container go to: its own group once that has
   * been read.
   */
  private GroupShape parentGroup()
  {
    for (int i = frames.size() - 1; i >= 0; i--)
    {
      Frame frame = frames.get(i);
      if (frame.type == SPGR_CONTAINER && frame.groupShapeRead)
        return frame.group;
    }
    return null;
  }

  private Frame innermostGroupFrame()
  {
    for (int i = frames.size() - 1; i >= 0; i--)
    {
      if (frames.get(i).type == SPGR_CONTAINER)
        return frames.get(i);
    }
    return null;
  }

  private void readAtom(int type, int inst, byte[] data, int pos, int size) throws Exception
  {
    switch (type)
    {
      case DG:
        drawing = new Drawing(drawingGroup, currentClient, inst, recovery);
        reader.initDrawingClient(currentClient, drawing);
        break;
      case REGROUP_ITEMS:
        if (drawing != null)
        {
          for (int i = 0; i < inst && 4 * i + 4 <= size; i++)
            drawing.addRegroupItem(new ShapeIdChange((short) u16(data, pos + 4 * i), (short) u16(data, pos + 4 * i + 2)));
        }
        break;
      case SPGR:
        if (size >= 16)
          pendingGroupSpace = new Rect(i32(data, pos), i32(data, pos + 4), i32(data, pos + 8), i32(data, pos + 12));
        break;
      case SP:
        if (drawing != null && size >= 8)
          createShape(inst, i32(data, pos), i32(data, pos + 4));
        break;
      case OPT:
        if (current != null)
          current.readProperties(data, pos, pos + size, inst);
        break;
      case CHILD_ANCHOR:
        if (current != null && size >= 16)
          current.initChildAnchor(new Rect(i32(data, pos), i32(data, pos + 4), i32(data, pos + 8), i32(data, pos + 12)));
        break;
      case CLIENT_ANCHOR:
        if (current != null)
          current.initClientAnchor(reader.readClientAnchor(currentSheet, data, pos, size));
        break;
      case CLIENT_DATA:
        if (current != null)
        {
          m_sp = current;
          ShapeImpl shape = reader.readClientData(currentSheet, current, data, pos, size);
          if (shape != null && shape != current)
            replace(current, shape);
        }
        break;
      case CLIENT_TEXTBOX:
        if (current != null)
          reader.readClientTextbox(currentSheet, current, data, pos, size);
        break;
      default:
        break;
    }
  }

  /**
   * Makes the shape of an Sp record: a group (the patriarch when it has no parent), a picture,
   * a placeholder for charts and controls, or an auto shape.
   */
  private void createShape(int shapeType, int id, int flags) throws Exception
  {
    boolean isGroup = (flags & 0x1) != 0;
    boolean isPatriarch = (flags & 0x4) != 0;
    Frame groupFrame = innermostGroupFrame();
    ShapeImpl shape;

    if (isGroup || isPatriarch)
    {
      GroupShape parent = isPatriarch ? null : parentGroup();
      GroupShape group = new GroupShape(drawing, id, parent, recovery);
      if (pendingGroupSpace != null)
        group.setCoordinateSpace(pendingGroupSpace.left, pendingGroupSpace.top, pendingGroupSpace.right, pendingGroupSpace.bottom);
      if (isPatriarch)
        drawing.setPatriarchGroupShape(group);
      else if (parent != null)
        add(parent, group);
      if (groupFrame != null && !groupFrame.groupShapeRead)
      {
        groupFrame.group = group;
        groupFrame.groupShapeRead = true;
      }
      shape = group;
    }
    else
    {
      GroupShape parent = parentGroup();
      switch (shapeType)
      {
        case TYPE_PICTURE:
          shape = new PictureShape(drawing, id, parent, recovery);
          break;
        case TYPE_HOST_CONTROL:
          shape = new Stub(drawing, id, parent, recovery);
          break;
        case TYPE_ELLIPSE:
          shape = new CommentShape(drawing, id, parent, (short) 1, recovery);
          break;
        case TYPE_LINE:
          shape = new CommentShape(drawing, id, parent, (short) 2, recovery);
          break;
        case TYPE_TEXTBOX:
          shape = new CommentShape(drawing, id, parent, (short) 3, recovery);
          break;
        default:
          shape = new CommentShape(drawing, id, parent, (short) 0, recovery);
          break;
      }
      if (parent != null)
        add(parent, shape);
    }
    shape.m_bFlipH = (flags & 0x40) != 0;
    shape.m_bFlipV = (flags & 0x80) != 0;
    current = shape;
  }

  private static void add(GroupShape parent, ShapeImpl shape)
  {
    shape.setParentGroupShape(parent);
    parent.m_shapes.add(shape);
  }

  /**
   * Puts the client's shape in the place of the one it replaces.
   */
  private void replace(ShapeImpl old, ShapeImpl shape)
  {
    GroupShape parent = old.getParentGroupShape();
    if (parent != null)
    {
      int index = parent.m_shapes.find(old);
      if (index >= 0)
        parent.m_shapes.setObject(index, shape);
      else
        parent.m_shapes.add(shape);
      shape.setParentGroupShape(parent);
    }
    current = shape;
    m_sp = shape;
  }

  // ---- the selection

  /**
   * Reads a saved selection (shape count, group id, drawing id, then the shape ids) and selects
   * those shapes of the selection's drawing.
   */
  public void readSelection(SelectionGroup selection, Object sheet, byte[] data, int offset, int length) throws Exception
  {
    if (selection == null || selection.drawing == null || length < 8)
      return;
    int pos = offset;
    int end = offset + length;
    int type = u16(data, pos + 2);
    if (type != SELECTION)
      return;
    pos += 8;
    if (pos + 12 > end)
      return;
    int count = i32(data, pos);
    pos += 12;
    for (int i = 0; i < count && pos + 4 <= end; i++, pos += 4)
    {
      ShapeImpl shape = find(selection.drawing.getPatriarchGroupShape(), i32(data, pos));
      if (shape != null)
        selection.addSelection(shape, (short) 0);
    }
  }

  private static ShapeImpl find(GroupShape group, int id)
  {
    if (group == null)
      return null;
    for (int i = 0; i < group.getShapeCount(); i++)
    {
      ShapeImpl shape = group.getShapeImpl(i);
      if (shape.getID() == id)
        return shape;
      if (shape instanceof GroupShape)
      {
        ShapeImpl found = find((GroupShape) shape, id);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  // ---- bytes

  private static int u16(byte[] b, int pos)
  {
    return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
  }

  private static int i32(byte[] b, int pos)
  {
    return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8) | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 3] & 0xFF) << 24);
  }

  private static byte[] copy(byte[] b, int from, int to)
  {
    if (to <= from)
      return new byte[0];
    byte[] out = new byte[to - from];
    System.arraycopy(b, from, out, 0, out.length);
    return out;
  }
}
