package com.mirafen;

import com.mirafen.drawing.PictureImpl;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.ss.ChartFactory;

/**
 * The public view of a sheet's graphical object: a chart (ChartShape), a picture (PictureShape), a
 * form control (FormControlShape) or another shape. The kind is the drawing's shape kind (3
 * picture, 5 chart).
 */
public class ShapeObj
{
  protected GRObject grObject;
  protected short kind;

  ShapeObj()
  {
  }

  ShapeObj(GRObject grObject, short kind)
  {
    this.grObject = grObject;
    this.kind = kind;
  }

  GRObject getGRObject()
  {
    return grObject;
  }

  /**
   * The public view of the given object (the first of a walk over a sheet's objects, or a selected
   * one), of the class that fits its shape; null for none.
   */
  static ShapeObj getNextShapeObj(GRObject object)
  {
    if (object == null)
      return null;
    ShapeImpl shape = object.getShapeImpl();
    if (shape instanceof ChartFactory)
      return new ChartShape((ChartFactory.API) ((ChartFactory) shape).getAPI());
    if (shape instanceof PictureImpl)
      return new PictureShape(object, (short) 3);
    ShapeObj view = (shape instanceof com.mirafen.ss.FormControlShape) ? new FormControlShape() : new ShapeObj();
    view.grObject = object;
    view.kind = shape.m_eType;
    return view;
  }
}
