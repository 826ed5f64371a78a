package com.mirafen.drawing;

import app.graphics.GraphicsDeviceContext;

import com.mirafen.mvc.NullViewAdapter;
import com.mirafen.util.ThreadLocale;

import java.awt.image.BufferedImage;

/**
 * A device context for measuring and laying out text where the view has none (a view that is not
 * shown): it draws on a one pixel off-screen image at 96 dpi, so text sizes come out as on the
 * screen and nothing is shown.
 */
public class MeasureDC extends ScaledDrawContext
{
  public MeasureDC(final ThreadLocale group)
  {
    BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    NullViewAdapter adapter = new NullViewAdapter()
    {
      @Override
      public ThreadLocale getGroup()
      {
        return group;
      }
    };
    GraphicsDeviceContext dc = new GraphicsDeviceContext(image.createGraphics(), image, adapter, true, group);
    dc.setPixelRes(96, 96);
    setDC(dc);
  }
}
