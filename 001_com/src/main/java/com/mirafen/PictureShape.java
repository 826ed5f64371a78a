package com.mirafen;

/**
 * A picture on a sheet, as View.addPicture and View.getPictureShape hand it out.
 */
public class PictureShape extends ShapeObj
{
  PictureShape(GRObject grObject, short kind)
  {
    super(grObject, kind);
  }
}
