/*
 * Range model whose value, extent, minimum and maximum are stored by a subclass through getters
 * and _set hooks. Every public setter first works out a consistent set of four values and then
 * passes it to setRangeProperties. That method normalizes the set, writes only the fields that
 * differ and, if anything changed, calls changed() once, which notifies the adapter the view made
 * for this model. The adjusting flag is the only state held in this class.
 */
package app.controls;

public abstract class BoundedRangeModel implements RangeModel {

  private final ModelSource adapter;
  private boolean adjusting = false;

  public BoundedRangeModel(com.mirafen.mvc.ViewComponent view) {
    // The adapter is made once by the view and kept, and every later change notice goes through
    // it.
    adapter = view.createBoundedRangeAdapter(this);
  }

  public final ModelSource getAdapter() {
    return adapter;
  }

  public abstract int getValue();

  public abstract int getExtent();

  public abstract int getMinimum();

  public abstract int getMaximum();

  public final void setValue(int value) {
      int extent = getExtent();
      int min = getMinimum();
      int max = getMaximum();
      if (this.isClamping()) {
        // With clamping on, the whole extent must fit below max. For example, with extent 10, min
        // 0, max 100 and value 95, the value becomes 90. Without clamping the value is only held
        // within [min, max], so 95 would stay.
        value = Math.max(Math.min(value, Integer.MAX_VALUE - extent), min);
        if (value + extent > max) value = max - extent;
      }
      else {
        value = Math.min(Math.max(value, min), max);
      }
      setRangeProperties(value, extent, min, max, this.getValueIsAdjusting());
  }


  /**
   * Subclasses can return false so that value plus extent may pass max, both here and in
   * setRangeProperties.
   */
  protected boolean isClamping() {
    return true;
  }

  public final void setExtent(int extent) {
      int value = this.getValue();
      int max = this.getMaximum();
      extent = Math.max(0, extent);
      // Example: with value 90 and max 100, a requested extent of 20 is cut to 10, and a negative
      // extent becomes 0.
      if (this.isClamping() && (value + extent) > max) extent = max - value;
      setRangeProperties(value, extent, this.getMinimum(), max, this.getValueIsAdjusting());
  }

  public final void setMinimum(int min) {
      int max = Math.max(min, this.getMaximum());
      int value = Math.max(min, this.getValue());
      // Example: setMinimum(50) with max 100, value 30 and extent 10 gives value 50 and extent
      // min(50, 10) = 10.
      int extent = Math.min(max - value, this.getExtent());
      setRangeProperties(value, extent, min, max, this.getValueIsAdjusting());
  }

  public final void setMaximum(int max) {
      int min = Math.min(max, this.getMinimum());
      int extent = Math.min(max - min, this.getExtent());
      // Example: setMaximum(40) with min 0, extent 10 and value 35 gives extent 10 and value
      // min(30, 35) = 30, so the range ends exactly at 40.
      int value = Math.min(max - extent, this.getValue());
      setRangeProperties(value, extent, min, max, this.getValueIsAdjusting());
  }

  public final void setValueIsAdjusting(boolean b) {
    setRangeProperties(getValue(), getExtent(), getMinimum(),
                       getMaximum(), b);
  }

  public boolean getValueIsAdjusting() {
    return adjusting;
  }

  public final void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
    // These three steps run in this order so that afterwards min <= value <= max always holds. Min
    // is lowered to max, then max is raised to value, then min is lowered to value.
    if (min > max) min = max;
    if (value > max) max = value;
    if (value < min) min = value;

    // The sum is done in long so that a value near Integer.MAX_VALUE plus the extent cannot wrap
    // around to a negative number and skip the trim.
    if (this.isClamping() && ((long) value + extent) > max) {
      extent = max - value;
    }
    if (extent < 0) extent = 0;
    boolean changed = false;
    // Each field is compared with its getter, so the hooks run only for values that actually
    // differ, and listeners hear once per call at most.
    if (value != this.getValue()) {
      _setValue(value);
      changed = true;
    }
    if (extent != this.getExtent()) {
      _setExtent(extent);
      changed = true;
    }
    if (min != this.getMinimum()) {
      _setMinimum(min);
      changed = true;
    }
    if (max != this.getMaximum()) {
      _setMaximum(max);
      changed = true;
    }
    if (adjusting != this.getValueIsAdjusting()) {
      setAdjusting(adjusting);
      changed = true;
    }
    if (changed) {
      changed();
    }
  }

  protected abstract void _setValue(int value);
  protected abstract void _setExtent(int extent);
  protected abstract void _setMinimum(int min);
  protected abstract void _setMaximum(int max);

  /**
   * Overrides must keep getValueIsAdjusting in step with this flag, because setRangeProperties
   * compares the two to detect a change.
   */
  protected void setAdjusting(boolean b) {
    adjusting = b;
  }


  public void changed() {
    adapter.changed();
  }

  @Override
  public String toString() {
    String modelString =
      "value=" + getValue() + ", " +
      "extent=" + getExtent() + ", " +
      "min=" + getMinimum() + ", " +
      "max=" + getMaximum() + ", " +
      "adj=" + getValueIsAdjusting();

    return getClass().getName() + "[" + modelString + "]";
  }

}
