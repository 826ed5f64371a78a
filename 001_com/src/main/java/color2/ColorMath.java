package color2;

/** Color math helpers. */
public class ColorMath
{
  /** Clamps value to the range [min, max]. */
  public static double minMax(double value, double min, double max)
  {
    return Math.max(min, Math.min(max, value));
  }


  /** Applies the <code>sRGB</code> gamma function to a linear value. */
  public static double linearToPerceptual(double linear)
  {
    // 0.0031308 is where the linear segment meets the power curve. For example, 0.5 maps to about
    // 0.7354 and 0.001 maps to 0.01292.
    return linear > 0.0031308 ? (1.055 * Math.pow(linear, 1 / 2.4) - 0.055) : linear * 12.92;
  }


  /**
   * Inverts <code>sRGB</code> gamma function:
   * <pre>
   *   if (vSRGB > 0.04045)
   *     pow((vSRGB + 0.055) / 1.055, 2.4);
   *   else
   *     vSRGB / 12.92;
   * </pre>
   */
  public static double perceptualToLinear(double sRGB)
  {
    return sRGB <= 0.04045 ? sRGB / 12.92 : Math.pow((sRGB + 0.055) / 1.055, 2.4);
  }


  /** Formats the value as 8 uppercase hex digits. */
  public static String toHexString8(int alphaRgb)
  {
    // The extra bit forces a ninth leading digit, so zero padding survives. For example, 0xFF
    // gives "1000000FF", which becomes "000000FF".
    return Long.toHexString((alphaRgb & 0xFFFFFFFFL) | 0x100000000L).substring(1).toUpperCase();
  }

  /** Formats the low 24 bits as 6 uppercase hex digits. */
  public static String toHexString6(int rgb)
  {
    // Setting bit 31 forces eight digits, and dropping two removes the top byte. For example,
    // 0x1234 gives "80001234", which becomes "001234".
    return Integer.toHexString(rgb | 0x80000000).substring(2).toUpperCase();
  }
}
