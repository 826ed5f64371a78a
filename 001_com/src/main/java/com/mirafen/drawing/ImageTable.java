package com.mirafen.drawing;

import com.mirafen.util.Array;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The pictures of a drawing group. Shapes refer to a picture by its index plus one; an image
 * added twice (same contents) is kept once. Before a write the use counts are rebuilt and unused
 * images at the end of the table are dropped, so that the indexes of the others stay valid.
 */
public class ImageTable extends BufferBase
{
  private Array images = new Array(ImageData.class);

  @Override
  public CloneableNode newInstance(CopyContext context)
  {
    return new ImageTable();
  }

  /**
   * Copies the table with images of its own.
   */
  @Override
  public void copy(BufferKey source, CopyContext context)
  {
    ImageTable table = (ImageTable) source;
    images = new Array(ImageData.class);
    for (int i = 0; i < table.getSize(); i++)
      images.add(new ImageData(table.getImage(i)));
  }

  /**
   * Copies the table sharing the image objects of source.
   */
  public void shallowCopy(ImageTable source, CopyContext context)
  {
    images = new Array(ImageData.class);
    for (int i = 0; i < source.getSize(); i++)
      images.add(source.getImage(i));
  }

  public int getSize()
  {
    return images.getSize();
  }

  public boolean hasImages()
  {
    return images.getSize() > 0;
  }

  public ImageData getImage(int index)
  {
    return (ImageData) images.getObject(index);
  }

  /**
   * The index of the image, added when no image with the same contents is there yet; its use
   * count goes up by one.
   */
  public int makeNewIndex(ImageData image)
  {
    for (int i = 0; i < images.getSize(); i++)
    {
      ImageData existing = getImage(i);
      if (existing.getPrimaryGUID().equals(image.getPrimaryGUID()))
      {
        existing.refCount++;
        return i;
      }
    }
    image.refCount++;
    return images.add(image);
  }

  /**
   * Appends an image read from the file, keeping the file's order (shapes refer to it by position).
   */
  public int addImage(ImageData image)
  {
    return images.add(image);
  }

  public void addRef(int index)
  {
    if (index >= 0 && index < images.getSize())
      getImage(index).refCount++;
  }

  public void clearRefCounts()
  {
    for (int i = 0; i < images.getSize(); i++)
      getImage(i).refCount = 0;
  }

  /**
   * Drops the unused images at the end of the table.
   */
  public void compact()
  {
    int size = images.getSize();
    while (size > 0 && !getImage(size - 1).isUsed())
      size--;
    if (size < images.getSize())
      images.delete(size, images.getSize() - size);
  }
}
