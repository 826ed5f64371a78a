package color2;

/** Computes a channel's new value from its current value and an adjustment value. */
abstract class ValueOp
{
  /**
   * The private constructor limits instances to the three constants below.
   */
  private ValueOp()
  {
  }


  /** Replaces the current value; the new value must lie within the range. */
  public static final ValueOp  SET = new ValueOp()
  {
    @Override
    public double transform(double from, double val, double lo, double hi)
    {
      // Only the new value is range-checked; the current value is ignored.
      if (val < lo || val > hi)
        throw new AssertionError();
      return val;
    }
  };


  /** Adds the value to the current value, clamped to the range. */
  public static final ValueOp  SHIFT = new ValueOp()
  {
    @Override
    public double transform(double from, double val, double lo, double hi)
    {
      // The current value must already be in range; val may be negative. For example, 0.8 plus 0.5
      // with hi 1.0 gives 1.0.
      if (from < lo || from > hi)
        throw new AssertionError();
      return Math.max(lo, Math.min(hi, from + val));
    }
  };


  /** Multiplies the current value by the value, clamped to the range. */
  public static final ValueOp  MODULATE = new ValueOp()
  {
    @Override
    public double transform(double from, double val, double lo, double hi)
    {
      // A negative factor is rejected. For example, 0.4 times 3 with hi 1.0 is clamped to 1.0.
      if (val < 0)
        throw new AssertionError();
      if (from < lo || from > hi)
        throw new AssertionError();
      return Math.max(lo, Math.min(hi, from * val));
    }
  };


  abstract public double transform(double from, double val, double lo, double hi);
}
