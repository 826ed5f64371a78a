package com.mirafen;

import app.graphics.GraphicsDeviceContext;

import chart.ChartView;

import com.mirafen.mvc.PrintJob;
import com.mirafen.mvc.PrintSettings;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.EmuSize;
import com.mirafen.ss.ChartFactory;
import com.mirafen.util.PrintException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Writes a chart as a PNG image of its size on the sheet. The chart is printed, as a chart sheet
 * prints, on one page the size of the chart without margins; the page goes to an image instead
 * of a printer.
 */
public class ImageEncoder
{
  private static final int DPI = 96;

  private int width;
  private int height;
  private BufferedImage image;

  public void encode(View view, ChartShape chart, OutputStream out) throws CellException, IOException
  {
    ChartFactory factory = ((GRChart) chart.getGRObject()).getFcChartImpl();
    EmuSize size = new EmuSize();
    factory.getOriginalSizePixels(size);
    width = (int) Math.max(1, size.cx);
    height = (int) Math.max(1, size.cy);
    image = null;
    view.getLock();
    try
    {
      // a view of the chart in the book's adapter: its printable document asks that adapter for a
      // print job for this target (the facade's own view has no adapter)
      new ChartView(factory.getChart(), view.getBookAdapter()).print(false, this);
    }
    finally
    {
      view.releaseLock();
    }
    if (image == null)
      throw new PrintException(PrintException.eNothingToPrint);
    ImageIO.write(image, "png", out);
  }

  /** The print job that draws the first page of settings into the image. */
  PrintJob createPrintJob(PrintSettings settings, ViewComponent adapter)
  {
    return new ImageJob(settings, adapter);
  }

  private final class ImageJob extends PrintJob
  {
    ImageJob(PrintSettings settings, ViewComponent adapter)
    {
      super(settings, adapter, adapter.getGroup());
    }

    @Override
    public void filePrint(boolean pageSetup, boolean infiniteVolume, PrintRequestAttributeSet pras)
        throws CellException
    {
      // one page the size of the chart (in points), no margins; the chart's own page setup is
      // given back afterwards
      double[] saved = { settings.getPaperWidth(), settings.getPaperHeight(), settings.getLeftMargin(),
          settings.getTopMargin(), settings.getRightMargin(), settings.getBottomMargin() };
      int savedOrientation = settings.getOrientation();
      boolean modified = settings.isModified();
      try
      {
        settings.setPaperWidth(width * 72.0 / DPI);
        settings.setPaperHeight(height * 72.0 / DPI);
        settings.setLeftMargin(0);
        settings.setTopMargin(0);
        settings.setRightMargin(0);
        settings.setBottomMargin(0);
        settings.setOrientation(0);
        numPages = getNumPages();
        if (numPages <= 0)
          cleanup(new PrintException(PrintException.eNothingToPrint));
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = page.createGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0, 0, width, height);
        GraphicsDeviceContext pageDC = new GraphicsDeviceContext(graphics, page, adapter, true, pageFactory);
        pageDC.setPixelRes(DPI, DPI);
        pageDC.setPrinting(true);
        try
        {
          settings.print(pageDC, 1);
        }
        finally
        {
          pageDC.dispose();
        }
        image = page;
        settings.finished(null);
      }
      finally
      {
        settings.setPaperWidth(saved[0]);
        settings.setPaperHeight(saved[1]);
        settings.setLeftMargin(saved[2]);
        settings.setTopMargin(saved[3]);
        settings.setRightMargin(saved[4]);
        settings.setBottomMargin(saved[5]);
        settings.setOrientation(savedOrientation);
        settings.setModified(modified);
      }
    }

    @Override
    protected void cleanup(Throwable e) throws PrintException
    {
      settings.finished(e);
      throw (e instanceof PrintException) ? (PrintException) e : new PrintException(e);
    }

    @Override
    protected int getNumPages()
    {
      Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
      GraphicsDeviceContext measure = new GraphicsDeviceContext(scratch, null, adapter, true, pageFactory);
      measure.setPixelRes(DPI, DPI);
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
