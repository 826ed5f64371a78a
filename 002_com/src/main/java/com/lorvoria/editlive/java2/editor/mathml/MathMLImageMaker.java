/*
 * Renders MathML text to an Image with a license key supplied at construction and can write that
 * image to disk in a given format. storeImage calls getImage, which strips id attributes and
 * renders on the UI thread, then copies the result into an RGB buffer and passes it to
 * ImageWriter. The overloads taking MathMLOptions only unpack point size, DPI and format.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ValueReturnRunnable;
import com.lorvoria.editlive.java2.editor.image.ImageWriter;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MathMLImageMaker
{
  /**
   * Shared by all instances; once non-null, every getImage call returns it without rendering.
   */
  private static Image _unavailableImage = null;
  private static final Log log = LogFactory.getLog(MathMLImageMaker.class);
  protected String _mathFlowComposerLicenseKey;

  public MathMLImageMaker(String mathMLComposerLicenseKey)
  {
    _mathFlowComposerLicenseKey = mathMLComposerLicenseKey;
  }

  public Image getImage(String mathml, Component comp, MathMLOptions mathmlOptions)
  {
    return getImage(mathml, comp, mathmlOptions.getPointSize(), mathmlOptions.getDPI(), mathmlOptions.getFormat());
  }

  public Image getImage(String mathml, final Component parent, final int pointSize, final int dpi, final String format)
  {
    log.debug("Retrieving mathml image");

    if (_unavailableImage != null)
    {
      return _unavailableImage;
    }

    // A component that is not displayable has no Graphics, so nothing is rendered for it.
    if ((mathml == null) || (parent == null) || (parent.getGraphics() == null))
    {
      return null;
    }

    mathml = MathMLEditor.removeLorvoriaIDAttributes(mathml);

    final String filteredMathml = mathml;

    try
    {
      // Blocks until rendering returns; any exception from the render is logged and the method
      // returns null.
      return (Image) UIUtils.runOrInvokeAndWait(new ValueReturnRunnable()
      {
        public Object doRun() throws Exception
        {
          return MathMLUtils.renderImage(filteredMathml, parent,
                                         _mathFlowComposerLicenseKey, pointSize,
                                         dpi, format);
        }
      });
    }
    catch (Exception e)
    {
      log.error("Exception while rendering MathML image.", e);
    }

    return null;
  }

  public File storeImage(String mathml, Component comp, MathMLOptions mathmlOptions)
          throws IOException
  {
    return storeImage(mathml, comp, mathmlOptions.getPointSize(), mathmlOptions.getDPI(), mathmlOptions.getFormat());
  }

  public File storeImage(String mathml, Component comp, int pointSize, int dpi, String format)
          throws IOException
  {
    Image img = getImage(mathml, comp, pointSize, dpi, format);
    // A null image from getImage is reported as an IOException, so callers that catch only
    // IOException see it.
    if (img == null)
    {
      throw new IOException("MathML image could not be rendered");
    }
    return writeMathMLImageToDisk(img, comp, format);
  }

  private File writeMathMLImageToDisk(Image img, Component comp, String format)
          throws IOException, FileNotFoundException
  {
    // The image must be drawn onto a new image of the correct type.
    BufferedImage bufImg = new BufferedImage(img.getWidth(comp),
                                             img.getHeight(comp),
                                             BufferedImage.TYPE_INT_RGB);
    Graphics g = bufImg.getGraphics();

    g.drawImage(img, 0, 0, comp);
    g.dispose();

    return ImageWriter.writeImageToDisk(bufImg, format, "mathmlequation");
  }


}
