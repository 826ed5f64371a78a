package com.mirafen;

/**
 * The options of a PDF export. The pages follow the sheet's own page setup (paper, orientation,
 * margins, scale, headers and footers, print area), as printing does.
 */
public class PdfOptions
{
  public PdfOptions()
  {
  }
}
