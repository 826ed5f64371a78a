/*
 * Reads the image settings for MathML equations from the config on each call, with fixed defaults
 * when values are absent or unusable.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.util.StringUtils;

public class MathMLOptions
{
  private final XMLConfig _config;

  public MathMLOptions(XMLConfig config)
  {
    _config = config;
  }

  public int getPointSize()
  {
// "mediaSettings.mathml.pointSize" default 14
    return StringUtils.tryParsePositiveInteger(
                  _config.getItem("mediaSettings.mathml.pointSize"), 14);
  }

  public int getDPI()
  {
// "mediaSettings.mathml.dpi" default 96
    return StringUtils.tryParsePositiveInteger(
                  _config.getItem("mediaSettings.mathml.dpi"), 96);
  }

  /**
   * Lower-cases the configured value and allows only png or gif, e.g. "GIF" gives "gif", while
   * "jpeg" or an empty value gives "png".
   */
  public String getFormat()
  {
    String format = _config.getItem("mediaSettings.mathml.defaultFormat");

    if (format == null || format.equals(""))
    {
      format = "png";
    }
    else
    {
      format = format.toLowerCase();

      if (format.equals("png") || format.equals("gif"))
      {
        // Supported format, keep it
      }
      else
      {
        format = "png";
      }

    }

    return format;
  }
}
