package com.mirafen;

import com.mirafen.drawing.CommentShape;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.PictureShape;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.ss.ChartFactory;
import com.mirafen.ss.ClientAnchorImpl;
import com.mirafen.ss.ClientData;
import com.mirafen.ss.FormControlShape;
import com.mirafen.ss.Sheet;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.NotSupportedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A graphical object of a sheet (a chart, a picture, a drawn shape or a form control) as View and
 * the sheet hand it out: it wraps the drawing shape and carries the object id the sheet gave it.
 * The object types are those of View.addObject: 0 line, 1 rectangle, 2 oval, 3 arc, 4 chart,
 * 5 text box, 6 button, 7 picture, 8 polygon, 10 check box, 11 option button, 12 edit box,
 * 13 label, 14 dialog frame, 15 spinner, 16 scroll bar, 17 list box, 18 group box, 19 drop-down.
 */
public class GRObject
{
  public static final short eChart = 4;
  public static final short ePicture = 7;
  private static final short eLastType = 19;

  private final ShapeImpl shape;
  private Sheet sheet;
  private int id;

  public GRObject(ShapeImpl shape)
  {
    this.shape = shape;
  }

  /** True for an object type View.addObject knows. */
  public static boolean isValidObjectType(short type)
  {
    return type >= 0 && type <= eLastType && type != 9;
  }

  /**
   * Makes an object of the given type in the sheet's drawing, anchored from column x1, row y1 to
   * column x2, row y2 (cell units; the fractions are offsets in the cell).
   */
  public static GRObject create(Sheet sheet, short type, double x1, double y1, double x2, double y2)
      throws CellException
  {
    ClientAnchorImpl anchor = new ClientAnchorImpl();
    int col1 = (int) Math.floor(Math.min(x1, x2));
    int row1 = (int) Math.floor(Math.min(y1, y2));
    int col2 = (int) Math.floor(Math.max(x1, x2));
    int row2 = (int) Math.floor(Math.max(y1, y2));
    anchor.set(row1, col1, row2, col2);
    // offsets in 1/1024 of a column width and 1/256 of a row height
    anchor.m_nC1 = (short) Math.round((Math.min(x1, x2) - col1) * 1024);
    anchor.m_nC2 = (short) Math.round((Math.max(x1, x2) - col2) * 1024);
    anchor.m_nR1 = (short) Math.round((Math.min(y1, y2) - row1) * 256);
    anchor.m_nR2 = (short) Math.round((Math.max(y1, y2) - row2) * 256);

    Drawing drawing = sheet.getDrawingImpl();
    ShapeImpl shape;
    switch (type)
    {
      case eChart:
      {
        ChartFactory chart = new ChartFactory(sheet, anchor);
        chart.setDefaults();
        shape = chart;
        break;
      }
      case ePicture:
        shape = new PictureShape(drawing, anchor);
        break;
      case 0:
      case 1:
      case 2:
      case 5:
      {
        // line, rectangle, oval and text box are the auto shape kinds 2, 0, 1 and 3
        CommentShape drawn = new CommentShape(drawing, anchor, type == 0 ? (short) 2 : type == 1 ? (short) 0 : type == 2 ? (short) 1 : (short) 3);
        drawn.initProperties();
        shape = drawn;
        break;
      }
      case 3:
      case 8:
        // arcs and polygons have no auto shape kind here
        throw new NotSupportedException();
      default:
      {
        // the form controls, by their object record type (the object type plus one)
        FormControlShape control = new FormControlShape(sheet, anchor);
        control.m_eControl = (short) (type + 1);
        shape = control;
        break;
      }
    }
    // the object record's type is the object type plus one (5 chart, 8 picture, 20 drop-down ...)
    shape.m_cd = new ClientData(shape);
    shape.m_cd.objectType = (short) (type + 1);
    drawing.addShape(shape);
    GRObject object = shape.m_cd.getGRObject();
    object.sheet = sheet;
    return object;
  }

  public ShapeImpl getShapeImpl()
  {
    return shape;
  }

  /** The object id the sheet gave this object. */
  public int getId()
  {
    return id;
  }

  /** Sets the object id, which is also the id of the shape's object record. */
  public void setId(int id)
  {
    this.id = id;
    if (shape.m_cd != null)
      shape.m_cd.objectId = id;
  }

  /** The shape's name, or its default name when it has none. */
  public String getName()
  {
    return shape.getName(new CharBuffer()).toString();
  }

  /** True for the shape of a cell comment. */
  public boolean isComment()
  {
    return shape instanceof CommentShape && ((CommentShape) shape).isComment();
  }

  /** The object after this one in its sheet, null for the last. */
  public GRObject getNextObject()
  {
    Sheet owner = getSheet();
    if (owner == null)
      return null;
    int index = owner.m_shapes.find(this);
    return (index >= 0 && index + 1 < owner.m_shapes.getSize()) ? (GRObject) owner.m_shapes.getObject(index + 1) : null;
  }

  private Sheet getSheet()
  {
    if (sheet == null && shape.m_dg != null && shape.m_dg.getClient() instanceof Sheet.SheetDrawingClient)
      sheet = ((Sheet.SheetDrawingClient) shape.m_dg.getClient()).getSheet();
    return sheet;
  }

  /** Shows the image (JPEG, PNG or bitmap bytes) in this picture. */
  public void setImage(byte[] image) throws CellException
  {
    picture().initFromOldObj(image);
  }

  /** Shows the image read from url in this picture. */
  public void setImageURL(String url) throws CellException
  {
    try (InputStream in = new URL(url).openStream())
    {
      picture().initFromOldObj(in);
    }
    catch (IOException e)
    {
      throw new CellException(e);
    }
  }

  /** Shows the image read from the named file in this picture. */
  public void setImageFileName(String fileName) throws CellException
  {
    try (InputStream in = new FileInputStream(fileName))
    {
      picture().initFromOldObj(in);
    }
    catch (IOException e)
    {
      throw new CellException(e);
    }
  }

  private PictureShape picture() throws CellException
  {
    if (!(shape instanceof PictureShape))
      throw new CellException(CellException.eGeneric);
    return (PictureShape) shape;
  }
}
