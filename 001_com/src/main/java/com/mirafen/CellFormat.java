package com.mirafen;

/**
 * The public view of a cell format: the font, fill, alignment, border, number format and
 * protection that View reads from and applies to a range of cells. Every call is forwarded to the
 * wrapped sheet format, so the format is applied only when it is handed back to View.setCellFormat.
 */
public class CellFormat
{
  private final com.mirafen.ss.CellFormat format;

  CellFormat(com.mirafen.ss.CellFormat format)
  {
    this.format = format;
  }

  com.mirafen.ss.CellFormat getFormat()
  {
    return format;
  }

  /**
   * Sets the number format from a format code such as "0.00" or "MM/dd/yy", written with the
   * English (US) separators.
   */
  public void setCustomFormat(String customFormat) throws CellException
  {
    format.getNumberFormat().setCustomFormat(customFormat);
  }
}
