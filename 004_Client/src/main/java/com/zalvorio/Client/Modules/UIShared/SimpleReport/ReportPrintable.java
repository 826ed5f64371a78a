/*
 * Chains several Printables into one print job, mapping the printer's page index onto the page
 * index within each part. logicalPageIndex picks the current part, currIndex is the page within
 * it, and prevPageIndex notices when the same printer page is requested twice. Every page gets the
 * header hook and a centred page-number footer. The counters persist between jobs, so reset must
 * run before the object is reused.
 */
package com.zalvorio.Client.Modules.UIShared.SimpleReport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

public class ReportPrintable implements Printable {
  protected Application application;
  private List<PrintablePage> printables = new ArrayList<PrintablePage>();
  private Font footerFont;
  /**
   * Index into printables of the part now being printed.
   */
  private int logicalPageIndex = 0;
  private int currIndex = 0;
  private int prevPageIndex = -1;

  public ReportPrintable(Application application) {
    this.application = application;
  }

  public void addPrintable(Printable printable, List<Pair<String, FontAndColor>> headers) {
    printables.add(new PrintablePage(printable, headers));
  }

  /**
   * Example with part A of two pages and part B: page 0 prints A0, and a repeat of page 0 steps
   * currIndex back to print A0 again. Page 1 prints A1. On page 2, A returns NO_SUCH_PAGE, so
   * logicalPageIndex moves to B and B0 is drawn on the same printer page.
   */
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    if (prevPageIndex == pageIndex) {
         currIndex--;
    }
    
    if (logicalPageIndex >= printables.size()) {
      return Printable.NO_SUCH_PAGE;
    }
    Printable printable = printables.get(logicalPageIndex).getPrintable();

    printHeader(graphics, pageFormat, pageIndex, printables.get(logicalPageIndex).getHeaders());
    printFooter(graphics, pageFormat, pageIndex);
    
    if (printable.print(graphics, pageFormat, currIndex++) == Printable.NO_SUCH_PAGE) {
      logicalPageIndex++;
      currIndex = 0;

      if (logicalPageIndex >= printables.size()) {
        // After the last part the message bar is cleared and prevPageIndex is left unchanged.
        application.setMessageBarReset();
        return Printable.NO_SUCH_PAGE;
      }
      printable = printables.get(logicalPageIndex).getPrintable();
      printable.print(graphics, pageFormat, currIndex++);
    }
    prevPageIndex = pageIndex;
    
    // The printer index is zero-based, so one is added for display.
    application.setMessageBarMessage(application.getLocalName("Page number") + " " + (pageIndex + 1) + " " + application.getLocalName("was printed"));
    return Printable.PAGE_EXISTS;
  }

  /**
   * Empty hook called for each page with the current part's headers; subclasses can override it to
   * draw them.
   */
  protected void printHeader(Graphics graphics, PageFormat pageFormat, int pageIndex, List<Pair<String, FontAndColor>> headers) {

  }

  /**
   * Moves the origin down by the imageable height plus one line of text. The baseline is offset by
   * the text's ascent, so the top of the text sits at that origin, and the text is centred across
   * the imageable width. footerFont must be set beforehand.
   */
  private void printFooter(Graphics graphics, PageFormat pageFormat, int pageIndex) {
    int imgWidth = (int)pageFormat.getImageableWidth();
    int imgHeight = (int)pageFormat.getImageableHeight();

    String footerText = application.getLocalName("Page No:") + " " + (pageIndex + 1);
    graphics.setFont(CommonUtilitiesClient.convertFont(footerFont));
    Rectangle2D fRect = graphics.getFontMetrics().getStringBounds(footerText, graphics);
    int footerTextSpace = (int)Math.ceil(fRect.getHeight());

    Graphics2D g2d = (Graphics2D)graphics;
    AffineTransform oldTrans = g2d.getTransform();
    g2d.translate(0, imgHeight + footerTextSpace);

    int tx = (int)((imgWidth - fRect.getWidth()) / 2.0);
    int ty = (int)Math.ceil(Math.abs(fRect.getY()));
    g2d.setColor(Color.BLACK);
    g2d.setFont(CommonUtilitiesClient.convertFont(footerFont));
    g2d.drawString(footerText, tx, ty);

    // Restores the transform so the part's own drawing afterwards is not shifted.
    g2d.setTransform(oldTrans);
  }

  public void setFooterFont(Font footerFont) {
    this.footerFont = footerFont;
  }

  /**
   * Clears the parts and the counters, so the next job starts at page 0 of the first part added.
   */
  void reset() {
    logicalPageIndex = 0;
    currIndex = 0;
    prevPageIndex = -1;
    printables.clear();
  }
  
  
  private class PrintablePage {
    private Printable printable;
    private List<Pair<String, FontAndColor>> headers;

    public PrintablePage(Printable printable, List<Pair<String, FontAndColor>> headers) {
      this.printable = printable;
      this.headers = headers;
    }

    public Printable getPrintable() {
      return printable;
    }

    public List<Pair<String, FontAndColor>> getHeaders() {
      return headers;
    }
  }


}
