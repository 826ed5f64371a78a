package color2;

/**
* A base class for RgbColor and FractionalRgbColor. These color types cache their "raw" rgba (32 bit integer) value.
*/
public abstract class DirectColor extends ColorBase {
   /**
    * Constructs new DirectColor.
    * @param rgba The 32 bit RGBA value.
    * @param transformModel This color's transform model.
    */
   protected DirectColor(int rgba, TransformModel transformModel) {
      super(transformModel);

      // & ~0 keeps every bit, so the value is stored unchanged, alpha included.
      m_rgba = rgba & ~0;

   }

   /**
    * Returns the cached ARGB value with the transform model already applied, and alpha in the top
    * byte.
    */
   public int getRGBA() {
      return(m_rgba);
   }

   /**
    * @see java.lang.Object#equals
    */
   @Override
   public boolean equals(Object o) {
      // super.equals has already checked class compatibility, so the cast holds.
      return(super.equals(o) &&
             (m_rgba == ((DirectColor)o).m_rgba));
   }

   /**
    * @see java.lang.Object#hashCode
    */
   @Override
   public int hashCode() {
      return(super.hashCode() ^
             m_rgba);
   }

   /**
    * @see java.lang.Object#toString
    */
   @Override
   public String toString() {
      return("DirectColor(" +
             "m_rgba=0x" + ColorMath.toHexString8(m_rgba) +
             ") : " +
             super.toString());
   }

   /**
    * The 32 bit RGBA value.
    */
   protected final int m_rgba;
}
