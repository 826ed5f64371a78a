package com.mirafen;

import chart.Format;

/**
 * The public view of the format of a chart element (chart area, plot, title, legend, axis, series,
 * data point or data labels). Every call is forwarded to the wrapped chart format; the element
 * takes the changes when the format is handed back to the ChartShape setter it came from.
 */
public class ChartFormat
{
  private final Format format;

  ChartFormat(Format format)
  {
    this.format = format;
  }

  Format getFormat()
  {
    return format;
  }

  /** Sets whether the fill takes the automatic color. */
  public void setFillAuto(boolean fillAuto)
  {
    format.setPatternAuto(fillAuto);
  }

  /** Sets the fill pattern (0 none, 1 solid, 2.. hatched patterns). */
  public void setPattern(short pattern)
  {
    format.setPattern(pattern);
  }

  /** Sets the pattern foreground color, as 0xRRGGBB. */
  public void setPatternFG(int rgb)
  {
    format.setPatternFG(rgb);
  }

  /** Sets the fill's foreground color, as 0xRRGGBB: the color of a solid fill. */
  public void setForeColor(int rgb)
  {
    format.setPatternFG(rgb);
  }

  /** Sets the fill's background color, as 0xRRGGBB. */
  public void setBackColor(int rgb)
  {
    format.setPatternBG(rgb);
  }

  /** Sets the line color, as 0xRRGGBB. */
  public void setLineColor(int rgb)
  {
    format.setLineColor(rgb);
  }

  public void setFontBold(boolean bold)
  {
    format.setFontBold(bold);
  }

  public void setFontItalic(boolean italic)
  {
    format.setFontItalic(italic);
  }

  public void setFontName(String name)
  {
    format.setFontName(name);
  }

  /** Sets the font size in twentieths of a point. */
  public void setFontSize(int twips) throws CellException
  {
    format.setFontSize(twips);
  }

  /** Sets the font color, as 0xRRGGBB. */
  public void setFontColor(int rgb)
  {
    format.setFontColor(rgb);
  }

  /**
   * Sets the number format from a format code written with the English (US) separators; the
   * labels no longer follow the source cells' format.
   */
  public void setCustomFormat(String customFormat) throws CellException
  {
    format.setValueFormat(customFormat);
  }

  /** Sets whether the number format follows the format of the source cells. */
  public void setLinkedToDataSource(boolean linked)
  {
    format.setLinkedToDataSource(linked);
  }

  /** Sets the kind of data label shown (value, percent, category, ...). */
  public void setDataLabelType(short type) throws CellException
  {
    format.setDataLabelType(type);
  }

  /** Sets the data label contents as a combination of data label type bits. */
  public void setDataLabelTypes(int types) throws CellException
  {
    format.setDataLabelTypes(types);
  }

  /** Sets the text placed between the parts of a data label. */
  public void setDataLabelSeparator(String separator)
  {
    format.setDataLabelSeparator(separator);
  }
}
