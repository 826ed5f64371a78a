package com.mirafen;

import app.graphics.GraphicsDeviceContext;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.mirafen.mvc.PrintJob;
import com.mirafen.mvc.PrintSettings;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.util.PrintException;

import java.awt.Graphics2D;
import java.io.OutputStream;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The PDF device of an export: the pages a print job lays out are drawn into a PDF document
 * written to the stream (through iText), one PDF page per printed page, in points.
 */
public class CalcEngine
{
  private final OutputStream output;
  private final PdfOptions options;
  private Document document;
  private PdfWriter writer;

  public CalcEngine(OutputStream output, PdfOptions options)
  {
    this.output = output;
    this.options = options;
  }

  /** The print job that draws the pages of settings into this PDF. */
  PrintJob createPrintJob(PrintSettings settings, ViewComponent adapter)
  {
    return new PdfPrintJob(settings, adapter);
  }

  /** Starts a page of the given size in points and returns the graphics to draw it with. */
  private Graphics2D beginPage(float width, float height) throws DocumentException
  {
    Rectangle size = new Rectangle(width, height);
    if (document == null)
    {
      document = new Document(size, 0, 0, 0, 0);
      writer = PdfWriter.getInstance(document, output);
      writer.setCloseStream(false);
      document.open();
    }
    else
    {
      document.setPageSize(size);
      document.newPage();
    }
    PdfContentByte content = writer.getDirectContent();
    return content.createGraphics(width, height);
  }

  /** Ends the document; the stream stays open for the caller. */
  void close()
  {
    if (document != null)
    {
      document.close();
      document = null;
      writer = null;
    }
  }

  /** Draws each page of its settings on a PDF page. */
  private final class PdfPrintJob extends PrintJob
  {
    PdfPrintJob(PrintSettings settings, ViewComponent adapter)
    {
      super(settings, adapter, adapter.getGroup());
    }

    @Override
    public void filePrint(boolean pageSetup, boolean infiniteVolume, PrintRequestAttributeSet pras)
        throws CellException
    {
      // Letter paper with 3/4 inch side and 1 inch top and bottom margins, in points, unless the
      // sheet sets its own
      applyDefaults(612, 792, 54, 72, 54, 72, 1, Integer.MAX_VALUE, 1, 0);
      boolean landscape = settings.getOrientation() == 1;
      float width = (float) (landscape ? settings.getPaperHeight() : settings.getPaperWidth());
      float height = (float) (landscape ? settings.getPaperWidth() : settings.getPaperHeight());
      int first = Math.max(1, settings.getStartPage());
      int last = Math.min(numPages, settings.getEndPage());
      try
      {
        for (int page = first; page <= last; page++)
        {
          Graphics2D graphics = beginPage(width, height);
          GraphicsDeviceContext pageDC = new GraphicsDeviceContext(graphics, null, adapter, true, pageFactory);
          pageDC.setPixelRes(72, 72);
          pageDC.setPrinting(true);
          settings.print(pageDC, page);
          pageDC.dispose();
        }
        settings.finished(null);
      }
      catch (DocumentException e)
      {
        cleanup(e);
      }
    }

    @Override
    protected void cleanup(Throwable e) throws PrintException
    {
      close();
      settings.finished(e);
      throw (e instanceof PrintException) ? (PrintException) e : new PrintException(e);
    }

    /** The pages of the settings, counted with a context of the PDF's resolution. */
    @Override
    protected int getNumPages()
    {
      Graphics2D scratch = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB)
          .createGraphics();
      GraphicsDeviceContext measure = new GraphicsDeviceContext(scratch, null, adapter, true, pageFactory);
      measure.setPixelRes(72, 72);
      measure.setPrinting(true);
      try
      {
        return settings.getNumPages(measure);
      }
      finally
      {
        measure.dispose();
      }
    }
  }
}
