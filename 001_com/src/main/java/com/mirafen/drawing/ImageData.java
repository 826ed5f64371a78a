package com.mirafen.drawing;

import com.mirafen.util.Uuid;
import util.buffer.GrowableBuffer;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;

/**
 * One picture of the drawing group's image table: its bytes, format and size, and how many shapes
 * use it. Bitmaps are kept as JPEG, PNG or DIB (a bitmap file without its 14-byte file header);
 * metafiles as EMF, WMF or PICT.
 */
public class ImageData
{
  public static final int eFormatUnknown = 0;
  public static final int eFormatEMF = 2;
  public static final int eFormatWMF = 3;
  public static final int eFormatPICT = 4;
  public static final int eFormatJPG = 5;
  public static final int eFormatPNG = 6;
  public static final int eFormatDIB = 7;

  /** English metric units per pixel at 96 dots per inch. */
  static final int EMUS_PER_PIXEL = 9525;

  public int format;
  public int pixelWidth;
  public int pixelHeight;
  public long emuWidth;
  public long emuHeight;
  public int refCount;
  public int usage;

  private byte[] data;
  private ImageBlob blob;
  private Uuid guid;
  private ImageSource imageSource;

  /**
   * An image from its file bytes. A bitmap file loses its file header; with oldObject, data of no
   * known format is taken as a DIB, as pictures of old objects are stored.
   */
  public ImageData(byte[] bytes, boolean oldObject)
  {
    format = detectFormat(bytes);
    if (format == eFormatUnknown && oldObject)
      format = eFormatDIB;
    if (isBitmapFile(bytes))
    {
      data = new byte[bytes.length - 14];
      System.arraycopy(bytes, 14, data, 0, data.length);
      format = eFormatDIB;
    }
    else
    {
      data = bytes;
    }
    measure();
  }

  /**
   * The image of a stock pattern or texture.
   */
  public ImageData(ImageBlob blob)
  {
    this(blob.getData(), true);
    this.blob = blob;
    guid = blob.getGUID();
  }

  /**
   * A copy with its own use counts; the bytes are shared, as they are not changed.
   */
  public ImageData(ImageData source)
  {
    format = source.format;
    pixelWidth = source.pixelWidth;
    pixelHeight = source.pixelHeight;
    emuWidth = source.emuWidth;
    emuHeight = source.emuHeight;
    refCount = source.refCount;
    usage = source.usage;
    data = source.data;
    blob = source.blob;
    guid = source.guid;
  }

  public byte[] getImageArray()
  {
    return data;
  }

  public String getBlipName()
  {
    return blob != null ? blob.getName() : null;
  }

  /**
   * The image as a blob (a pattern or texture keeps its own).
   */
  public ImageBlob getBlob()
  {
    if (blob == null)
      blob = new ImageBlob(null, data, getPrimaryGUID(), -1);
    return blob;
  }

  /**
   * The id of the image's contents: the digest of its bytes, or the stock image's guid.
   */
  public Uuid getPrimaryGUID()
  {
    if (guid == null)
    {
      try
      {
        guid = new Uuid(MessageDigest.getInstance("MD5").digest(data));
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return guid;
  }

  public boolean isUsed()
  {
    return refCount > 0;
  }

  /**
   * The picture type written to the file; unknown data is written as a DIB.
   */
  public int getEscherFormat()
  {
    return format == eFormatUnknown ? eFormatDIB : format;
  }

  /** The record type of the picture data for a picture type. */
  public short getEscherRec(int fmt)
  {
    return (short) (0xF018 + fmt);
  }

  /** The record instance of the picture data for a picture type. */
  public short getEscherInst(int fmt)
  {
    switch (fmt)
    {
      case eFormatEMF:
        return 0x3D4;
      case eFormatWMF:
        return 0x216;
      case eFormatPICT:
        return 0x542;
      case eFormatJPG:
        return 0x46A;
      case eFormatPNG:
        return 0x6E0;
      default:
        return 0x7A8;
    }
  }

  /**
   * The id written at the start of the picture record body; the same id of the contents as the
   * primary one.
   */
  public Uuid getSecondaryGUID()
  {
    return getPrimaryGUID();
  }

  /**
   * Whether the body carries the primary id as a second id; this image writes one id only.
   */
  public boolean isUIDPrimaryWithBlip()
  {
    return false;
  }

  public boolean isFormatMetafile()
  {
    return format == eFormatEMF || format == eFormatWMF || format == eFormatPICT;
  }

  /**
   * Writes the picture record body: the id of the contents, a tag byte for a bitmap, then the
   * bytes.
   */
  public void writeImageData(int fmt, GrowableBuffer buffer)
  {
    buffer.put(getSecondaryGUID().m_bytes);
    if (!isMetafile(fmt))
      buffer.put((byte) 0xFF);
    buffer.put(data);
  }

  public void writeImageData(int fmt, java.nio.ByteBuffer buffer)
  {
    buffer.put(getSecondaryGUID().m_bytes);
    if (!isMetafile(fmt))
      buffer.put((byte) 0xFF);
    buffer.put(data);
  }

  private static boolean isMetafile(int fmt)
  {
    return fmt == eFormatEMF || fmt == eFormatWMF || fmt == eFormatPICT;
  }

  /**
   * The decoded picture for painting, made once.
   */
  public ImageSource getImageAdapter(ImageDecoder decoder)
  {
    if (imageSource == null)
      imageSource = new ImageSource(this);
    return imageSource;
  }

  static int detectFormat(byte[] b)
  {
    if (b == null || b.length < 4)
      return eFormatUnknown;
    if ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
      return eFormatJPG;
    if ((b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
      return eFormatPNG;
    if (isBitmapFile(b))
      return eFormatDIB;
    if (b.length > 44 && b[40] == ' ' && b[41] == 'E' && b[42] == 'M' && b[43] == 'F')
      return eFormatEMF;
    if (((b[0] & 0xFF) == 0xD7 && (b[1] & 0xFF) == 0xCD && (b[2] & 0xFF) == 0xC6 && (b[3] & 0xFF) == 0x9A)
        || (b[0] == 1 && b[1] == 0 && b[2] == 9 && b[3] == 0))
      return eFormatWMF;
    int headerSize = readInt(b, 0);
    if (headerSize == 12 || headerSize == 40 || headerSize == 108 || headerSize == 124)
      return eFormatDIB;
    return eFormatUnknown;
  }

  private static boolean isBitmapFile(byte[] b)
  {
    return b != null && b.length > 18 && b[0] == 'B' && b[1] == 'M';
  }

  private void measure()
  {
    if (format == eFormatDIB && data.length >= 12)
    {
      if (readInt(data, 0) == 12)
      {
        pixelWidth = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
        pixelHeight = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);
      }
      else
      {
        pixelWidth = readInt(data, 4);
        pixelHeight = Math.abs(readInt(data, 8));
      }
    }
    else if (format == eFormatJPG || format == eFormatPNG)
    {
      try
      {
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image != null)
        {
          pixelWidth = image.getWidth();
          pixelHeight = image.getHeight();
        }
      }
      catch (java.io.IOException e)
      {
        pixelWidth = pixelHeight = 0;
      }
    }
    else if (format == eFormatEMF && data.length >= 24)
    {
      // the frame of the header is in hundredths of a millimeter
      int widthHmm = readInt(data, 32) - readInt(data, 24);
      int heightHmm = readInt(data, 36) - readInt(data, 28);
      pixelWidth = (int) Math.round(widthHmm * 96.0 / 2540.0);
      pixelHeight = (int) Math.round(heightHmm * 96.0 / 2540.0);
    }
    else if (format == eFormatWMF && (data[0] & 0xFF) == 0xD7 && data.length >= 16)
    {
      // placeable header: bounding box in units of the given units per inch
      int left = (short) ((data[6] & 0xFF) | ((data[7] & 0xFF) << 8));
      int top = (short) ((data[8] & 0xFF) | ((data[9] & 0xFF) << 8));
      int right = (short) ((data[10] & 0xFF) | ((data[11] & 0xFF) << 8));
      int bottom = (short) ((data[12] & 0xFF) | ((data[13] & 0xFF) << 8));
      int unitsPerInch = (data[14] & 0xFF) | ((data[15] & 0xFF) << 8);
      if (unitsPerInch > 0)
      {
        pixelWidth = Math.abs(right - left) * 96 / unitsPerInch;
        pixelHeight = Math.abs(bottom - top) * 96 / unitsPerInch;
      }
    }
    emuWidth = (long) pixelWidth * EMUS_PER_PIXEL;
    emuHeight = (long) pixelHeight * EMUS_PER_PIXEL;
  }

  private static int readInt(byte[] b, int offset)
  {
    return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | ((b[offset + 2] & 0xFF) << 16) | ((b[offset + 3] & 0xFF) << 24);
  }
}
