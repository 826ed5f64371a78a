package chart;

import com.mirafen.paint.LineStyle;

/**
 * Cache view that draws a key line for the legend by forwarding width, palette, legend, line style
 * and value to its SeriesSource (an extra axis line); it has no fill, no marker and no file index.
 */
public class KeyLineStyle extends com.mirafen.util.BufferBase
  {

  private SeriesSource seriesSource;

    KeyLineStyle(SeriesSource seriesSource)
        {
        this.seriesSource = seriesSource;
        }

  /**
   * Copying is not supported for this cache, so both copy entry points throw.
   */
  public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext copyCx)
    {
    throw new UnsupportedOperationException();
    }

  public void copy(com.mirafen.util.BufferKey from, com.mirafen.util.CopyContext copyContext)
    {
    throw new UnsupportedOperationException();
    }

  public int getAutoLineWidth()
    {
    return seriesSource.getAutoLineWidth();
    }

  /**
   * -1 means no automatic marker; this matches usesMarkers returning false.
   */
  public int getAutoMarkerIndex()
    {
    return -1;
    }

  public int getAutoPaletteIndex()
    {
    return seriesSource.getAutoPaletteIndex();
    }

  public int getIndexForFile()
    {
    return -1;
    }

  public FillStyle getFill() 
    {
    return null;
    }

  public AxisSet getLegend()
    {
    return seriesSource.getLegend();
    }

  public Marker getMarker() 
    {
    return null;
    }

  public LineStyle getLineStyle() 
    {
    return seriesSource.m_line;
    }

  public short getType()
    {
    // Fixed type code for this key-line style.
    return 4;
    }

  public boolean isKeyLine()
    {
    return true;
    }

  public boolean isKeyWide()
    {
    return true;
    }

  public boolean usesMarkers()
    {
    return false;
    }

  public com.mirafen.util.TextSink valueToBuffer(com.mirafen.util.TextSink stringBuffer)
    {
    return seriesSource.valueToBuffer(stringBuffer);
    }
  }
