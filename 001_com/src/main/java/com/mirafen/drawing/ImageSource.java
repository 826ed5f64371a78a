package com.mirafen.drawing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The decoded picture of an image for painting. Bitmaps (JPEG, PNG, DIB) are decoded on first
 * use; metafiles have no decoded picture.
 */
public class ImageSource
{
  private final ImageData imageData;
  private BufferedImage image;
  private boolean decoded;

  public ImageSource(ImageData imageData)
  {
    this.imageData = imageData;
  }

  public ImageData getImageData()
  {
    return imageData;
  }

  /**
   * The decoded picture, or null when the data is not a bitmap that can be read.
   */
  public BufferedImage getImage()
  {
    if (!decoded)
    {
      decoded = true;
      byte[] bytes = imageData.getImageArray();
      if (bytes != null)
      {
        if (imageData.format == ImageData.eFormatDIB)
          bytes = toBitmapFile(bytes);
        try
        {
          image = ImageIO.read(new ByteArrayInputStream(bytes));
        }
        catch (IOException e)
        {
          image = null;
        }
      }
    }
    return image;
  }

  public int getWidth()
  {
    return imageData.pixelWidth;
  }

  public int getHeight()
  {
    return imageData.pixelHeight;
  }

  /**
   * Puts the 14-byte file header in front of a DIB; the pixels start after the info header and
   * the color table.
   */
  private static byte[] toBitmapFile(byte[] dib)
  {
    int headerSize = readInt(dib, 0);
    int colorCount;
    int entrySize;
    if (headerSize == 12)
    {
      int bitCount = (dib[10] & 0xFF) | ((dib[11] & 0xFF) << 8);
      colorCount = bitCount <= 8 ? 1 << bitCount : 0;
      entrySize = 3;
    }
    else
    {
      int bitCount = (dib[14] & 0xFF) | ((dib[15] & 0xFF) << 8);
      int used = dib.length >= 36 ? readInt(dib, 32) : 0;
      colorCount = used != 0 ? used : (bitCount <= 8 ? 1 << bitCount : 0);
      int compression = readInt(dib, 16);
      if (compression == 3 && headerSize == 40)
        colorCount += 3;
      entrySize = 4;
    }
    int offset = 14 + headerSize + colorCount * entrySize;
    byte[] file = new byte[dib.length + 14];
    file[0] = 'B';
    file[1] = 'M';
    writeInt(file, 2, file.length);
    writeInt(file, 10, offset);
    System.arraycopy(dib, 0, file, 14, dib.length);
    return file;
  }

  private static int readInt(byte[] b, int offset)
  {
    return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | ((b[offset + 2] & 0xFF) << 16) | ((b[offset + 3] & 0xFF) << 24);
  }

  private static void writeInt(byte[] b, int offset, int value)
  {
    b[offset] = (byte) value;
    b[offset + 1] = (byte) (value >> 8);
    b[offset + 2] = (byte) (value >> 16);
    b[offset + 3] = (byte) (value >> 24);
  }
}
