/*
 * Builds a color from hue, saturation and luminance by converting them to RGBA through
 * MutableColor, applying the optional transform model, and handing the result with that model to
 * DirectColor. The original HSL inputs are kept so that clone can rebuild the color under another
 * model, and so that equality, hashing and the string form include them alongside the base color.
 */
package color2;

/**
 * Color specified by hue, saturation and luminance and stored as RGBA.
 */
public class HslColor extends DirectColor
{
  private final double m_hue;
  private final double m_saturation;
  private final double m_luminance;


  public HslColor(double hue, double saturation, double luminance)
  {
    this(hue, saturation, luminance, null);
  }


  /**
   * trm is null when the three-argument constructor is used. The same model alters the RGBA here
   * and is passed on to the superclass.
   */
  public HslColor(double hue, double saturation, double luminance, TransformModel trm)
  {
    super(new MutableColor().setHSL(hue, saturation, luminance).transform(trm).getRGBA(), trm);
    m_hue = hue;
    m_saturation = saturation;
    m_luminance = luminance;
  }


  @Override
  protected ColorBase clone(TransformModel trm)
  {
    return new HslColor(m_hue, m_saturation, m_luminance, trm);
  }


  @Override
  public boolean equals(Object o)
  {
    if (!super.equals(o)) return false;
    HslColor other = (HslColor) o;
    return m_hue == other.m_hue && m_saturation == other.m_saturation && m_luminance == other.m_luminance;
  }


  @Override
  public int hashCode()
  {
    // Adds each component scaled by 100 and truncated, so hue 0.5 adds 50.
    return super.hashCode() + (int) (m_hue * 100) + (int) (m_saturation * 100) + (int) (m_luminance * 100);
  }


  /** Get the string representation. */
  @Override
  public String toString()
  {
    return "HSLColor(m_hue=" + m_hue + ", m_saturation=" + m_saturation + ", m_luminance=" + m_luminance + ") : " + super.toString();
  }
}
