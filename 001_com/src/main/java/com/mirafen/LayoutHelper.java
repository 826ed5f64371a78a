package com.mirafen;

import com.mirafen.ss.FilePrinter;

/**
 * Lays out the active sheet of a view in pages, as printing does, and sends them to a PDF device
 * (CalcEngine) instead of a printer.
 */
public class LayoutHelper
{
  private final View view;
  private final CalcEngine engine;

  /** flags: no options are defined; 0 lays out the active sheet. */
  public LayoutHelper(View view, CalcEngine engine, int flags)
  {
    this.view = view;
    this.engine = engine;
  }

  /**
   * Writes the pages; the PDF is complete when this returns. The print request attributes are
   * those of the sheet's page setup, so none are taken here.
   */
  public void filePrint(Object printRequest) throws CellException
  {
    view.getLock();
    try
    {
      // the printable document asks the view's adapter for a print job, which hands the pages to
      // the engine it is given in place of a print service
      new FilePrinter(view.getSSView(), false, engine).filePrint(false);
    }
    finally
    {
      engine.close();
      view.releaseLock();
    }
  }
}
