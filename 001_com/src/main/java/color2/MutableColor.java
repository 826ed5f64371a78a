package color2;

/**
* A mutable color implementation. The color channels (RGB, HSL and alpha) are stored
* as double-precision floating point values. There is no cached "raw" value for the
* color. Therefore the RGBA integer value must be generated every time it is requested.
*/
public final class MutableColor {

   /**
    * Constructs new MutableColor with black as the default color.
    */
   public MutableColor() {
      // Nothing is filled yet. The first RGB read derives it from all-zero HSL channels, giving
      // black with zero alpha.
      m_lastFilled = -1;
   }

   /**
    * @see java.lang.Object#equals
    */
   @Override
   public boolean equals(Object o) {
      // Colors that round to the same 8-bit channels are equal even when their doubles differ.
      return((getClass() == o.getClass()) &&
             (getRGBA() == ((MutableColor)o).getRGBA()));
   }

   /**
    * @see java.lang.Object#hashCode
    */
   @Override
   public int hashCode() {
      return(getRGBA());
   }

   /**
    * Returns the color represented as a 32 bit integer (ARGB).
    * @return RGBA value.
    */
   public int getRGBA() {
      ensureGroup(RGB_GROUP, false);

      // Each channel is scaled to 0-255 and rounded half up, so 0.5 becomes 128. Values outside
      // 0.0-1.0 are not clamped and can spill into neighbouring bytes.
      return(
         ((int)(m_channels[ALPHA_INDEX] * 255.0 + 0.5) << 24) |
         ((int)(m_channels[RED_INDEX] * 255.0 + 0.5) << 16) |
         ((int)(m_channels[GREEN_INDEX] * 255.0 + 0.5) << 8) |
         ((int)(m_channels[BLUE_INDEX] * 255.0 + 0.5) << 0));
   }

   /**
    * Sets the RGB values of the color.
    * @param rgb contains the RGB values (24 bits, one byte per color channel).
    * @return The color.
    */
   public MutableColor setRGB(int rgb) {
      // Each byte maps to 0.0-1.0, so 0x80 becomes about 0.502. Any top byte is ignored and alpha
      // is set to 1.0.
      return(setRGB(
                ((rgb & 0x00ff0000) >>> 16) / 255.,
                ((rgb & 0x0000ff00) >>> 8) / 255.,
                (rgb & 0x000000ff) / 255.));
   }

   /**
    * Sets the RGB values of the color .
    * @param red intensity of red (0.0-1.0).
    * @param green intensity of green (0.0-1.0).
    * @param blue intensity of blue (0.0-1.0).
    * @return The color.
    */
   public MutableColor setRGB(double red, double green, double blue) {
      return(setRGBA(red, green, blue, 1.0));
   }

   /**
    * Sets the RGB values and alpha value of the color .
    * @param red intensity of red (0.0-1.0).
    * @param green intensity of green (0.0-1.0).
    * @param blue intensity of blue (0.0-1.0).
    * @param alpha opacity of color (0.0-1.0).
    * @return The color.
    */
   public MutableColor setRGBA(double red, double green, double blue, double alpha) {
      m_channels[RED_INDEX] = red;
      m_channels[GREEN_INDEX] = green;
      m_channels[BLUE_INDEX] = blue;
      m_channels[ALPHA_INDEX] = alpha;

      // Making RGB the last filled set clears the HSL flag, so HSL is recalculated from these
      // values on the next read.
      markGroup(RGB_GROUP, true);

      return(this);
   }

   /**
    * Sets the HSL values of the color.
    * @param hue hue (0-360 degrees).
    * @param saturation saturation (0.0-1.0).
    * @param luminance luminance (0.0-1.0).
    * @return The color.
    */
   public MutableColor setHSL(double hue, double saturation, double luminance) {
      m_channels[HUE_INDEX] = hue;
      m_channels[SATURATION_INDEX] = saturation;
      m_channels[LUMINANCE_INDEX] = luminance;
      // Alpha is reset to opaque, the same as setRGB does.
      m_channels[ALPHA_INDEX] = 1.0;

      markGroup(HSL_GROUP, true);

      return(this);
   }

   /**
    * Transform the color with the specified transform model.
    * @param transformModel How to transform this color.
    * @return The color.
    */
   public MutableColor transform(TransformModel transformModel) {
      if (transformModel == null) {
         return(this);
      }

      transformModel.transform(this);

      return(this);
   }

   /**
    * Transform the color with the specified color adjustment.
    * @param adjust The adjustment to apply.
    * @return The color.
    */
   public MutableColor transform(ColorAdjust adjust) {
      adjust.applyDefault(this);

      return(this);
   }

   /**
    * Gets a color channel's value by absolute index.
    * @param index the index of the color channel.
    * @param group the channel set the channel belongs to.
    * @return The channel value.
    */
  double getChannel(int index, int group) {
      // Reading a stale set first converts it from the other set.
      ensureGroup(group, false);
      return(m_channels[index]);
   }

   /**
    * Sets the value of one of color channels by channel set and absolute index.
    * @param index the index of the color channel.
    * @param group the channel set the channel belongs to.
    * @param channelValue The new channel value.
    */
   void setChannel(int index, int group, double channelValue) {
      // A write first brings the channel's whole set up to date and makes it the last filled set,
      // which invalidates the other set. The untouched channels therefore still match the current
      // color.
      ensureGroup(group, true);
      m_channels[index] = channelValue;
   }

   /**
    * Gets the red channel's value.
    * @return The red value (0.0-1.0).
    */
   public double getRed() {
      return(getChannel(RED_INDEX, RGB_GROUP));
   }

   /**
    * Set's the red channel's value.
    * @param red The red value (0.0-1.0).
    */
   public void setRed(double red) {
      setChannel(RED_INDEX, RGB_GROUP, red);
   }

   /**
    * Gets the green channel's value.
    * @return The green value (0.0-1.0).
    */
   public double getGreen() {
      return(getChannel(GREEN_INDEX, RGB_GROUP));
   }

   /**
    * Set's the green channel's value.
    * @param green The green value (0.0-1.0).
    */
   public void setGreen(double green) {
      setChannel(GREEN_INDEX, RGB_GROUP, green);
   }

   /**
    * Gets the blue channel's value.
    * @return The blue value (0.0-1.0).
    */
   public double getBlue() {
      return(getChannel(BLUE_INDEX, RGB_GROUP));
   }

   /**
    * Set's the blue channel's value.
    * @param blue The blue value (0.0-1.0).
    */
   public void setBlue(double blue) {
      setChannel(BLUE_INDEX, RGB_GROUP, blue);
   }

   /**
    * Sets the color's saturation.
    * @param s Saturation (0.0-1.0).
    */
   public void setSaturation(double s) {
      setChannel(SATURATION_INDEX, HSL_GROUP, s);
   }

   /**
    * Invalidate the previous set of color channel values.
    * @param group Channel set to mark.
    * @param markAsLastFilled Mark as the last filled channel set?
    */
   private void markGroup(int group, boolean markAsLastFilled) {
      // Filling a set as the source clears every other flag. A derived fill keeps both sets valid
      // and sets m_lastFilled to NO_GROUP, so a later write must promote its set.
      if (group == NO_GROUP) {
         return;
      }

      if (m_lastFilled != group) {
         if (markAsLastFilled) {
            for (int i = 0;
                 i < m_isFilled.length;
                 ++i) {
               m_isFilled[i] = false;
            }

            m_lastFilled = group;
         } else {
            m_lastFilled = NO_GROUP;
         }

         m_isFilled[group] = true;
      }
   }

   /**
    * Ensures that all values in the specified channel set have be calculated. If they
    * are not filled into the channel set, they are calculated on demand. If
    * markIfLastFilled is true, the updated channel set will be marked as the last filled
    * one.
    * @param group The channel set to update.
    * @param markIfLastFilled If true and the channel set is update, it is marked as
    * the last filled channel set.
    */
   private void ensureGroup(int group, boolean markIfLastFilled) {
      if (group == NO_GROUP) {
         return;
      }

      // A stale set is derived from the other one. A set that is valid but not the source is
      // promoted only when a write follows.
      if (!m_isFilled[group]) {
         switch (group) {
            case RGB_GROUP:
               updateRgb(markIfLastFilled);
               break;

            case HSL_GROUP:
               updateHsl(markIfLastFilled);
               break;

            default:
               break;
         }
      } else if (markIfLastFilled && (m_lastFilled != group)) {
         markGroup(group, markIfLastFilled);
      }
   }

   private void updateHsl(boolean markAsLastFilled) {
      double r = m_channels[RED_INDEX];
      double g = m_channels[GREEN_INDEX];
      double b = m_channels[BLUE_INDEX];
      double max = Math.max(r, Math.max(g, b));
      double min = Math.min(r, Math.min(g, b));

      // Hue is in degrees, chosen by which channel is largest. Gray gets 0, pure green 120, pure
      // blue 240, and (1, 0, 0.5) gives 330.
      m_channels[HUE_INDEX] =
         ((max != min) ?
          ((max == r) && !(g < b)) ?
          ((60d * (g - b)) / (max - min)) :
          ((max == r) && !(g >= b)) ?
          ((60d * (g - b)) / (max - min)) + 360 :
          (max != g) ?
          ((60d * (r - g)) / (max - min)) + 240 :
          ((60d * (b - r)) / (max - min)) + 120 :
          0);

      double l = (max + min) / 2d;

      m_channels[LUMINANCE_INDEX] = l;

      // Black and gray get 0. Above half luminance the second formula keeps s within 0-1; pure red
      // gives l 0.5 and s 1.
      double s =
         (((l == 0) || (max == min)) ?
          0 :
          ((l > 0.5) ?
           ((max - min) / (2 - (max + min))) :
           ((max - min) / (max + min))));

      m_channels[SATURATION_INDEX] = s;

      markGroup(HSL_GROUP, markAsLastFilled);
   }

   private void updateRgb(boolean markAsLastFilled) {
      double s = m_channels[SATURATION_INDEX];

      // Zero saturation means gray: all three channels equal the luminance and hue is ignored.
      if (s == 0) {
         m_channels[BLUE_INDEX] =
         m_channels[GREEN_INDEX] =
            m_channels[RED_INDEX] =m_channels[LUMINANCE_INDEX];
      } else {
         // calculate RGB from HSL
         double l = m_channels[LUMINANCE_INDEX];

         // For example, l 0.5 and s 1 give q 1 and p 0.
         double q = ((l >= 0.5) ?
                     (l + s - (l * s)) :
                     ((l * (1 + s))));
         double p = (2.0 * l) - q;

         // Hue is scaled to 0-1. Red, green and blue sample it at offsets +1/3, 0 and -1/3.
         double h = m_channels[HUE_INDEX] / 360.0;

         m_channels[RED_INDEX] = hueToRgb(h + (1. / 3.), p, q);
         m_channels[GREEN_INDEX] = hueToRgb(h, p, q);
         m_channels[BLUE_INDEX] = hueToRgb(h - (1. / 3.), p, q);
      }

      markGroup(RGB_GROUP, markAsLastFilled);
   }

   private double hueToRgb(double h, double p, double q) {
      // With hue in 0-360 the argument lies within -1/3 to 4/3, so a single wrap is enough.
      if (h < 0) {
         h += 1;
      } else if (h > 1) {
         h -= 1;
      }

      // The curve rises below 1/6, stays at q up to 1/2, falls until 2/3, and stays at p beyond
      // that.
      return(((h < (1 / 6d)) ?
              p + (q - p) * 6 * h :
              ((h < 0.5) ?
               q :
               ((h < (2 / 3d)) ?
                p + (q - p) * 6 * ((2 / 3d) - h) :
                p))));
   }

   /**
    * Type-safe enumeration of color components.
    */
   public static final class Channel {

      public static final Channel RED;
      public static final Channel GREEN;
      public static final Channel BLUE;
      public static final Channel HUE;
      public static final Channel SATURATION;
      public static final Channel LUMINANCE;
      public static final Channel ALPHA;
      // set to NO_GROUP for non-grouped component
      private final int m_group;
      private final double m_minValue;
      private final double m_maxValue;

      /**
       * Returns all components.
       * @return A copy of the array of all components.
       */
      public static final Channel[] values() {
         // A copy is returned so that callers cannot change the shared array.
         return(c_values.clone());
      }

      /**
       * Returns the group for the component.
       * @return The group for the component.
       */
      int getGroup() {
         return(m_group);
      }

      /**
       * Returns the minimum value for this component.
       * @return The minimum value for this component.
       */
      public double getMinValue() {
         return(m_minValue);
      }

      /**
       * Returns the maximum value for this component.
       * @return The maximum value for this component.
       */
      public double getMaxValue() {
         return(m_maxValue);
      }

      private Channel(String id, int index, int group, double minValue, double maxValue) {
         m_id = id;
         m_index = index;
         m_group = group;
         m_minValue = minValue;
         m_maxValue = maxValue;
      }

      private Channel(String id, int index, int group) {
         this(id, index, group, 0, 1);
      }

      String m_id;
      int m_index;

      private static final Channel[] c_values;

      static {
         // The order here fixes the indexes 0-6, and the count of these channels sizes m_channels.
         RED = new Channel("RED", 0, RGB_GROUP);
         GREEN = new Channel("GREEN", 1, RGB_GROUP);
         BLUE = new Channel("BLUE", 2, RGB_GROUP);
         HUE = new Channel("HUE", 3, HSL_GROUP, 0, 360);
         SATURATION = new Channel("SATURATION", 4, HSL_GROUP);
         LUMINANCE = new Channel("LUMINANCE", 5, HSL_GROUP);
         ALPHA = new Channel("ALPHA", 6, NO_GROUP);

         c_values = new Channel[] {
                             RED, GREEN, BLUE, HUE, SATURATION, LUMINANCE, ALPHA
                          };
      }
   }

   /**
    * The group constants are compile-time constants, so Channel's static block sees their values
    * whatever the initialisation order.
    */
   static final int RED_INDEX = Channel.RED.m_index;
   static final int GREEN_INDEX = Channel.GREEN.m_index;
   static final int BLUE_INDEX = Channel.BLUE.m_index;
   static final int HUE_INDEX = Channel.HUE.m_index;
   static final int SATURATION_INDEX = Channel.SATURATION.m_index;
   static final int LUMINANCE_INDEX = Channel.LUMINANCE.m_index;
   static final int ALPHA_INDEX = Channel.ALPHA.m_index;
   private static final int RGB_GROUP = 0;
   private static final int HSL_GROUP = 1;
   /**
    * m_isFilled has MAX_GROUP + 1 entries, so groups must stay within 0..MAX_GROUP. NO_GROUP is
    * checked before any indexing.
    */
   private static final int MAX_GROUP = HSL_GROUP;
   private static final int NO_GROUP = -1;
   /**
    * Flags for which representations in m_channels are currently set.
    */
   private final boolean[] m_isFilled = new boolean[MAX_GROUP + 1];

   /**
    * Flag for the last filled set of channels.
    */
   private int m_lastFilled;

   /**
    * Color channels in their "raw" form. This includes RGB, HSL and alpha. The channels
    * which are set are indicated by the entries in m_isFilled.
    */
   private final double[] m_channels =
      new double[Channel.values().length];

   static final boolean $assertionsDisabled = true;
}
