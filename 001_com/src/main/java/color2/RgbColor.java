package color2;

/**
* A color defined by a 24 bit RGB value.
*/
public class RgbColor extends DirectColor {

   /**
    * Constructs new RgbColor.
    * @param rgb The 8 bit RGB values as a 32 bit integer (0RGB).
    */
   public RgbColor (int rgb) {
      this(rgb, null);
   }

   /**
    * Constructs new RgbColor.
    * @param rgb The 8 bit RGB values as a 32 bit integer (0RGB).
    * @param transformModel A transform model for transforming this color.
    */
   public RgbColor (int rgb, TransformModel transformModel) {
      // Without a model, alpha is forced to 0xFF directly. With one, the value passes through
      // MutableColor, which also sets alpha to 1. Unlike FractionalRgbColor, no gamma is applied.
      super((transformModel != null)
            ? new MutableColor().setRGB(rgb).transform(transformModel).getRGBA()
            : 0xFF000000 | rgb, transformModel);

      m_rgb = rgb;
   }

   @Override
   public int getRGB() {
      // Returns the untransformed input. getRGBA gives the transformed value.
      return(m_rgb);
   }

   @Override
   protected ColorBase clone(TransformModel transformModel) {
      return(new RgbColor(m_rgb, transformModel));
   }

   @Override
   public String toString() {
      return("RGBColor(" +
             "m_rgb=0x" + ColorMath.toHexString6(m_rgb) +
             ") : " +
             super.toString());
   }

   public static void main(String[] args) {
      int testRgb = 0xf79646;
      
      RgbColor rgbObj = new RgbColor(testRgb);
      TransformModel subtract = new TransformModel();

      try {
         subtract.add(ColorAdjust.LUMINANCE_MODULATION, 0.4);
         subtract.add(ColorAdjust.LUMINANCE_OFFSET, 0.6);

         // transform returns the result of clone, which is an RgbColor here, so the cast holds.
         RgbColor newColor = (RgbColor)rgbObj.transform(subtract);
         System.out.println(newColor.getRGBA());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private final int m_rgb;
}
