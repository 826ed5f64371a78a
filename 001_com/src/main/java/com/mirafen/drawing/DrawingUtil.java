package com.mirafen.drawing;

import com.mirafen.paint.Palette;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ReferenceValue;

/**
 * Helpers of the drawing classes: copying members that may be null, shape kinds, size limits and
 * drawing colors.
 *
 * Drawing colors are either a workbook palette reference (0x08000000 plus the palette index) or an
 * RGB value stored with red in the low byte (0x00BBGGRR). Palette colors elsewhere are an index
 * (top byte 0) or an RGB value marked by 0xFF in the top byte.
 */
public final class DrawingUtil
{
  /** Marks a drawing color that refers to the workbook palette. */
  static final int PALETTE_REFERENCE = 0x08000000;

  /** Largest shape width or height, in points. */
  static final double MAX_SHAPE_SIZE = 1584.0;

  /** Largest scale, in percent. */
  static final int MAX_SHAPE_SCALE = 3600;

  /** Largest rotation either way, in degrees. */
  static final int MAX_ROTATION = 3600;

  private DrawingUtil()
  {
  }

  /**
   * The destination copy of value in the copy pass; null stays null.
   */
  public static Object getDstCopy(Object value, CopyContext copyContext)
  {
    if (value == null)
      return null;
    if (value instanceof ReferenceValue)
      return ((ReferenceValue) value).getDstCopy(copyContext);
    return copyContext == null ? value : copyContext.getDstCopy(value);
  }

  /**
   * A new, still empty instance for value's copy; null stays null.
   */
  public static Object newInstance(Object value, CopyContext copyContext)
  {
    return value == null ? null : ((CloneableNode) value).newInstance(copyContext);
  }

  /**
   * A full copy of value; null stays null.
   */
  public static Object makeClone(Object value, CopyContext copyContext)
  {
    return value == null ? null : ((BufferKey) value).clone(copyContext);
  }

  /**
   * The copy already made of value in the pass, or else a new full copy; null stays null.
   */
  public static Object clone(Object value, CopyContext copyContext)
  {
    if (value == null)
      return null;
    if (copyContext != null)
    {
      if (value instanceof ReferenceValue)
      {
        if (((ReferenceValue) value).hasDstCopy(copyContext))
          return ((ReferenceValue) value).getDstCopy(copyContext);
      }
      else if (copyContext.hasDstCopy(value))
      {
        return copyContext.getDstCopy(value);
      }
    }
    return ((BufferKey) value).clone(copyContext);
  }

  /**
   * A copy context in which the source drawing stands for the destination drawing, so that
   * shapes cloned with it are made in the destination.
   */
  public static CopyContext getCopyInfo(Drawing source, Drawing destination)
  {
    CopyContext copyContext = new CopyContext();
    ((HintedBase) source).setDstCopy(destination, copyContext);
    return copyContext;
  }

  /**
   * Makes the new instances of the handles of a pool before the pool is copied, so that the
   * handles refer to each other's copies.
   */
  static void preallocateForCopy(ShapeCopyTask[] source, ShapeCopyTask[] destination, CopyContext copyContext)
  {
    for (int i = 0; i < source.length; i++)
    {
      if (source[i] != null)
        destination[i] = (ShapeCopyTask) source[i].newInstance(copyContext);
    }
  }

  static void copy(ShapeCopyTask[] source, ShapeCopyTask[] destination, CopyContext copyContext)
  {
    for (int i = 0; i < source.length; i++)
    {
      if (source[i] == null)
        destination[i] = null;
      else
      {
        if (destination[i] == null)
          destination[i] = (ShapeCopyTask) source[i].newInstance(copyContext);
        destination[i].copy(source[i], copyContext);
      }
    }
  }

  /**
   * The auto shape option for an auto shape code.
   */
  public static ShapeOption getEAutoShape(short autoShape)
  {
    return new ShapeOption(autoShape);
  }

  /**
   * The shape kind for a shape type code: the ShapeTypes constant when there is one.
   */
  public static ShapeKind getEShape(short type)
  {
    switch (type)
    {
      case 1:
        return ShapeTypes.eAutoShape;
      case 2:
        return ShapeTypes.eFormControl;
      case 3:
        return ShapeTypes.ePicture;
      case 4:
        return ShapeTypes.eGroup;
      default:
        return new ShapeKind(type);
    }
  }

  public static boolean checkShapeWidth(double width)
  {
    return width >= 0 && width <= MAX_SHAPE_SIZE;
  }

  public static boolean checkShapeHeight(double height)
  {
    return height >= 0 && height <= MAX_SHAPE_SIZE;
  }

  public static boolean checkShapeScaleWidth(int scale)
  {
    return scale > 0 && scale <= MAX_SHAPE_SCALE;
  }

  public static boolean checkShapeScaleHeight(int scale)
  {
    return scale > 0 && scale <= MAX_SHAPE_SCALE;
  }

  public static boolean checkRotation(int rotation)
  {
    return rotation >= -MAX_ROTATION && rotation <= MAX_ROTATION;
  }

  /**
   * Swaps the red and blue bytes, between 0x00RRGGBB and 0x00BBGGRR.
   */
  public static int flipRGB(int rgb)
  {
    return ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
  }

  /**
   * True for a drawing color that refers to the palette.
   */
  public static boolean hasPaletteIndex(int msoColor)
  {
    return (msoColor & PALETTE_REFERENCE) != 0;
  }

  /**
   * The drawing color for a palette color: a palette index is referenced as it is, an RGB value
   * by the index of the nearest changeable palette entry.
   */
  public static int getMsoColor(Palette palette, int color)
  {
    int index = Palette.isPaletteColor(color) ? color : palette.getNearestPaletteIndex(Palette.stripAValue(color), 8);
    return PALETTE_REFERENCE | index;
  }

  /**
   * True for the automatic colors: references to the system colors past the palette (window text
   * 64, window background 65).
   */
  public static boolean isAutomaticColor(Palette palette, int msoColor)
  {
    return hasPaletteIndex(msoColor) && (msoColor & 0xFFFF) >= Palette.SIZE;
  }

  /**
   * The palette index of a drawing color: the index it refers to, or for an RGB value the index of
   * the nearest palette entry from firstIndex on.
   */
  public static int getPaletteIndex(Palette palette, int msoColor, int firstIndex)
  {
    if (hasPaletteIndex(msoColor))
      return msoColor & 0xFFFF;
    return palette.getNearestPaletteIndex(flipRGB(msoColor & 0xFFFFFF), firstIndex);
  }

  /**
   * The 0xRRGGBB value of a drawing color. Palette references beyond the palette are the system
   * colors of window text (64) and window background (65); other unknown references give
   * defaultRGB.
   */
  public static int getRGB(Palette palette, int msoColor, int defaultRGB)
  {
    if (!hasPaletteIndex(msoColor))
      return flipRGB(msoColor & 0xFFFFFF);
    int index = msoColor & 0xFFFF;
    if (index < Palette.SIZE)
      return palette != null ? palette.getRGB(index) : defaultRGB;
    switch (index)
    {
      case 64:
        return 0x000000;
      case 65:
        return 0xFFFFFF;
      default:
        return defaultRGB;
    }
  }

  public static int getRGB(DrawingClient client, int msoColor, int defaultRGB)
  {
    return getRGB(client != null ? client.getPalette() : null, msoColor, defaultRGB);
  }
}
