package color2;

/**
* A color defined by a RGB value in floating point format. The RGB value is gamma
* adjusted (ColorAdjust.GAMMA) before the color's transform model is applied.
*/
public class FractionalRgbColor extends DirectColor {

   /**
    * Constructs new FractionalRgbColor.
    * @param red The fractional red (0.0-1.0).
    * @param green The fractional green (0.0-1.0).
    * @param blue The fractional blue (0.0-1.0).
    */
   public FractionalRgbColor(double red, double green, double blue) {
      this(red, green, blue, null);
   }

   /**
    * Constructs new FractionalRgbColor.
    * @param red The fractional red (0.0-1.0).
    * @param green The fractional green (0.0-1.0).
    * @param blue The fractional blue (0.0-1.0).
    * @param transformModel A transform model for transforming this color.
    */
   public FractionalRgbColor(double red, double green, double blue, TransformModel transformModel) {
      // The cached value is the fractions gamma-adjusted and then transformed. The raw fractions
      // are kept so that clone can redo this with another model.
      super(new MutableColor().setRGB(red, green, blue).transform(ColorAdjust.GAMMA).transform(transformModel)
            .getRGBA(), transformModel);

      m_red = red;
      m_green = green;
      m_blue = blue;
   }

   @Override
   protected ColorBase clone(TransformModel transformModel) {
      return(new FractionalRgbColor(m_red, m_green, m_blue, transformModel));
   }

   @Override
   public boolean equals(Object o) {
      if (!super.equals(o)) {
         return(false);
      }

      FractionalRgbColor other = (FractionalRgbColor)o;

      // Fractions are compared exactly, so values that differ only by rounding are unequal.
      return((m_red == other.m_red) &&
             (m_green == other.m_green) &&
             (m_blue == other.m_blue));
   }

   @Override
   public int hashCode() {
      // Each fraction is truncated to hundredths, so equal colors hash alike. For example, 0.5
      // adds 50.
      return(super.hashCode() +
             (int)(m_red * 100) +
             (int)(m_green * 100) +
             (int)(m_blue * 100));
   }

   @Override
   public String toString() {
      return("FractionalRGBColor(" +
             "m_red=" + m_red +
             ", m_green=" + m_green +
             ", m_blue=" + m_blue +
             ") : " +
             super.toString());
   }

   private final double m_red; // intensity of red (0.0-1.0)
   private final double m_green; // intensity of green (0.0-1.0)
   private final double m_blue; // intensity of blue (0.0-1.0)
}
