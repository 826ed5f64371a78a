/*
 * Defines a fixed set of color adjustments as shared constants, each changing a MutableColor in
 * place. Whole-color operations (tint, shade, complement, inverse, grayscale, gamma) are anonymous
 * subclasses that override transform and work on the RGB components directly. The per-channel
 * constants instead carry a channel index, group and value range and use the base transform. That
 * transform reads the channel, runs a ValueOp (set, shift or modulate) with the adjustment value
 * and writes the result back.
 */
package color2;

/** Adjustment operations applied to a {@link MutableColor}. */
public class ColorAdjust
{
  /**
   * Blends each RGB component toward 1.0, with pct as the share of the original kept: red 0.2 with
   * pct 0.5 becomes 0.2*0.5 + 0.5 = 0.6. pct 1 leaves the color unchanged and pct 0 gives 1.0.
   */
  public static final ColorAdjust  TINT = new ColorAdjust("TINT", 0, true)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      // The share of 1.0 mixed in, computed once for all three components.
      double pct2 = 1.0 - pct;

      cinout.setRed(cinout.getRed() * pct + pct2);
      cinout.setGreen(cinout.getGreen() * pct + pct2);
      cinout.setBlue(cinout.getBlue() * pct + pct2);
    }
  };


  /**
   * Scales each RGB component toward 0: red 0.6 with pct 0.5 becomes 0.3. pct 1 keeps the color
   * and pct 0 gives 0 in every component.
   */
  public static final ColorAdjust  SHADE = new ColorAdjust("SHADE", 1, true)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      cinout.setRed(cinout.getRed() * pct);
      cinout.setGreen(cinout.getGreen() * pct);
      cinout.setBlue(cinout.getBlue() * pct);
    }
  };


  /** Complement: each RGB component becomes min + max of the components minus itself. */
  public static final ColorAdjust  COMPLEMENT = new ColorAdjust("COMPLEMENT", 2, false)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      double red = cinout.getRed();
      double green = cinout.getGreen();
      double blue = cinout.getBlue();
      // Adding the smallest and largest components swaps those two in the result and mirrors the
      // middle one: (0.2, 0.5, 0.8) gives val 1.0 and becomes (0.8, 0.5, 0.2). pct is ignored.
      double val = Math.min(red, Math.min(green, blue)) + Math.max(red, Math.max(green, blue));

      cinout.setRed(val - red);
      cinout.setGreen(val - green);
      cinout.setBlue(val - blue);
    }
  };

  /**
   * Mirrors each RGB component about 0.5 by taking 1.0 minus it, so 0.25 becomes 0.75; pct is
   * ignored.
   */
  public static final ColorAdjust  INVERSE = new ColorAdjust("INVERSE", 3, false)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      cinout.setRed(1.0 - cinout.getRed());
      cinout.setGreen(1.0 - cinout.getGreen());
      cinout.setBlue(1.0 - cinout.getBlue());
    }
  };


  public static final ColorAdjust  GRAYSCALE = new ColorAdjust("GRAYSCALE", 4, false)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      // Removes color by setting saturation to 0 through MutableColor; pct is ignored.
      cinout.setSaturation(0);
    }
  };


  /**
   * From here each channel gets three constants built with the channel constructor and the base
   * transform. The plain form applies ValueOp.SET, the _OFFSET form SHIFT and the _MODULATION form
   * MODULATE, each using the channel's own min and max as the range.
   */
  public static final ColorAdjust  ALPHA = new ColorAdjust("ALPHA", 5, ValueOp.SET, MutableColor.Channel.ALPHA);

  public static final ColorAdjust  ALPHA_OFFSET = new ColorAdjust("ALPHA_OFFSET", 6, ValueOp.SHIFT, MutableColor.Channel.ALPHA);

  public static final ColorAdjust  ALPHA_MODULATION = new ColorAdjust("ALPHA_MODULATION", 7, ValueOp.MODULATE, MutableColor.Channel.ALPHA);


  public static final ColorAdjust  HUE = new ColorAdjust("HUE", 8, ValueOp.SET, MutableColor.Channel.HUE);

  public static final ColorAdjust  HUE_OFFSET = new ColorAdjust("HUE_OFFSET", 9, ValueOp.SHIFT, MutableColor.Channel.HUE);

  public static final ColorAdjust  HUE_MODULATION = new ColorAdjust("HUE_MODULATION", 10, ValueOp.MODULATE, MutableColor.Channel.HUE);


  public static final ColorAdjust  SATURATION = new ColorAdjust("SATURATION", 11, ValueOp.SET, MutableColor.Channel.SATURATION);

  public static final ColorAdjust  SATURATION_OFFSET = new ColorAdjust("SATURATION_OFFSET", 12, ValueOp.SHIFT, MutableColor.Channel.SATURATION);

  public static final ColorAdjust  SATURATION_MODULATION = new ColorAdjust("SATURATION_MODULATION", 13, ValueOp.MODULATE, MutableColor.Channel.SATURATION);


  public static final ColorAdjust  LUMINANCE = new ColorAdjust("LUMINANCE", 14, ValueOp.SET, MutableColor.Channel.LUMINANCE);

  public static final ColorAdjust  LUMINANCE_OFFSET = new ColorAdjust("LUMINANCE_OFFSET", 15, ValueOp.SHIFT, MutableColor.Channel.LUMINANCE);

  public static final ColorAdjust  LUMINANCE_MODULATION = new ColorAdjust("LUMINANCE_MODULATION", 16, ValueOp.MODULATE, MutableColor.Channel.LUMINANCE);

  public static final ColorAdjust  RED = new ColorAdjust("RED", 17, ValueOp.SET, MutableColor.Channel.RED);

  public static final ColorAdjust  RED_OFFSET = new ColorAdjust("RED_OFFSET", 18, ValueOp.SHIFT, MutableColor.Channel.RED);

  public static final ColorAdjust  RED_MODULATION = new ColorAdjust("RED_MODULATION", 19, ValueOp.MODULATE, MutableColor.Channel.RED);

  public static final ColorAdjust  GREEN = new ColorAdjust("GREEN", 20, ValueOp.SET, MutableColor.Channel.GREEN);

  public static final ColorAdjust  GREEN_OFFSET = new ColorAdjust("GREEN_OFFSET", 21, ValueOp.SHIFT, MutableColor.Channel.GREEN);

  public static final ColorAdjust  GREEN_MODULATION = new ColorAdjust("GREEN_MODULATION", 22, ValueOp.MODULATE, MutableColor.Channel.GREEN);

  public static final ColorAdjust  BLUE = new ColorAdjust("BLUE", 23, ValueOp.SET, MutableColor.Channel.BLUE);

  public static final ColorAdjust  BLUE_OFFSET = new ColorAdjust("BLUE_OFFSET", 24, ValueOp.SHIFT, MutableColor.Channel.BLUE);

  public static final ColorAdjust  BLUE_MODULATION = new ColorAdjust("BLUE_MODULATION", 25, ValueOp.MODULATE, MutableColor.Channel.BLUE);

  /**
   * Converts each RGB component from linear to sRGB-encoded with ColorMath.linearToPerceptual, and
   * INVERSE_GAMMA below reverses it with perceptualToLinear. Both ignore pct.
   */
  public static final ColorAdjust  GAMMA = new ColorAdjust("GAMMA", 26, false)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      cinout.setRed(ColorMath.linearToPerceptual(cinout.getRed()));
      cinout.setGreen(ColorMath.linearToPerceptual(cinout.getGreen()));
      cinout.setBlue(ColorMath.linearToPerceptual(cinout.getBlue()));
    }
  };


  public static final ColorAdjust  INVERSE_GAMMA = new ColorAdjust("INVERSE_GAMMA", 27, false)
  {
    @Override
    public void transform(MutableColor cinout, double pct)
    {
      cinout.setRed(ColorMath.perceptualToLinear(cinout.getRed()));
      cinout.setGreen(ColorMath.perceptualToLinear(cinout.getGreen()));
      cinout.setBlue(ColorMath.perceptualToLinear(cinout.getBlue()));
    }
  };


  /**
   * Constructor for constants that override transform; valueOp stays null and the channel fields
   * are zero, so these constants depend on their own override.
   */
  private ColorAdjust(String name, int index, boolean chBased)
  {
    this.name = name;
    this.index = index;
    usesChannel = chBased;
    valueOp = null;
    channelGroup = channelIndex = 0;

    minMax = 0.0;
    maxMax = 0.0;
  }

  /**
   * Constructor for per-channel constants; it copies the channel's index, group and value range
   * once so that transform can use them directly.
   */
  private ColorAdjust(String name, int index, ValueOp vop, MutableColor.Channel ch)
  {
    this.name = name;
    this.index = index;
    usesChannel = true;
    valueOp = vop;
    channelIndex = ch.m_index;
    channelGroup = ch.getGroup();
    minMax = ch.getMinValue();
    maxMax = ch.getMaxValue();
  }


  boolean isChannelBased()
  {
    return usesChannel;
  }


  /**
   * Runs transform with 0 as the adjustment value. TINT then yields 1.0 per component, SHADE
   * yields 0, SHIFT leaves the value unchanged and MODULATE gives 0 clamped into the range. SET
   * stores 0, and ValueOp.SET throws AssertionError when 0 lies outside the channel range.
   */
  void applyDefault(MutableColor c)
  {
    transform(c, 0);
  }


  /** Applies the value operation to the channel, within the channel's range. */
  public void transform(MutableColor cinout, double pct)
  {
    // Example: SHIFT on a channel ranging 0 to 1, with current value 0.9 and pct 0.3, stores
    // min(1, 1.2) = 1.0.
    double value = cinout.getChannel(channelIndex, channelGroup);
    cinout.setChannel(channelIndex, channelGroup, valueOp.transform(value, pct, minMax, maxMax));
  }


  String name;
  int index;

  /**
   * Channel position and group passed to MutableColor.getChannel and setChannel; both are 0 for
   * constants built by the first constructor.
   */
  private final int channelIndex;
  private final int channelGroup;

  /**
   * The channel's range: maxMax holds its maximum and minMax its minimum, passed to ValueOp as hi
   * and lo.
   */
  private final double maxMax;
  private final double minMax;

  /**
   * True for TINT, SHADE and every per-channel constant, false for the rest; isChannelBased
   * reports it.
   */
  private final boolean usesChannel;
  private final ValueOp valueOp;
}
