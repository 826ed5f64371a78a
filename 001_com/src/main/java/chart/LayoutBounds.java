/*
 * Holds an element's rectangle together with flags saying whether its location and size are
 * automatic, an optional pixel offset, a visibility flag and optional percentage coordinates.
 * Calling setLocation or setSize clears the matching automatic flag, and init resets the box to
 * zero with both flags set. The RWLocation view reads and writes the percentage coordinates and
 * clears the outer flags on each position or size write, so it can only be obtained once
 * createPercentCoords has run. copy carries every part across, cloning the offset through the copy
 * context.
 */
package chart;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class LayoutBounds extends SizedRect {

  /**
   * True while the location is left to automatic placement; cleared by setLocation and by any
   * RWLocation position or offset write.
   */
  private boolean autoLocation;
  private boolean autoSize;
  /**
   * Null means no offset is used; isUseOffset tests exactly this, and setOffset creates the point
   * on first use.
   */
  private IntPoint offset;
  /**
   * Present only after createPercentCoords or a copy from bounds that had them; getPercentCoords
   * asserts it is non-null.
   */
  private PercentCoordinates percentCoords;
  private boolean visible = true;

  public LayoutBounds() {
    init(false);
  }


  protected LayoutBounds(LayoutBounds b, CopyContext cc) {
    super(b, cc);
  }

  @Override
  public CloneableNode newInstance(CopyContext cc) {
    return new LayoutBounds(this, cc);
  }

  @Override
  public void copy(BufferKey src, CopyContext cc) {
    // Flags and offset are taken before the superclass copy and percentage coordinates after it;
    // they go into a fresh object, so the two bounds never share one.
    LayoutBounds layoutBounds = (LayoutBounds) src;
    autoLocation = layoutBounds.autoLocation;
    autoSize = layoutBounds.autoSize;
    visible = layoutBounds.visible;
    offset = (IntPoint) ChartValidator.clone(layoutBounds.offset, cc);
    super.copy(src, cc);
    if (layoutBounds.hasPercentCoords()) {
      percentCoords = new PercentCoordinates();
      percentCoords.copy(layoutBounds.percentCoords);
    }
  }

  public boolean isAutoLocation() {
    return autoLocation;
  }

  public boolean isAutoSize() {
    return autoSize;
  }

  public void setAutoLocation(boolean autoLocation) {
    this.autoLocation = autoLocation;
  }

  public void setAutoSize(boolean autoSize) {
    this.autoSize = autoSize;
  }

  @Override
  public void setLocation(int x, int y) {
    // An explicit position means the location is no longer automatic; setSize does the same for
    // the size.
    super.setLocation(x, y);
    autoLocation = false;
  }

  @Override
  public void setSize(int cx, int cy) {
    super.setSize(cx, cy);
    autoSize = false;
  }

  public IntPoint getOffset() {
    return offset; 
  }

  /**
   * With useOffset true the offset becomes (0, 0) rather than null, so isUseOffset stays true
   * after the reset.
   */
  public void init(boolean useOffset) {
    if (useOffset) {
      setOffset(0, 0);
    } else {
      offset = null;
    }
    setBounds(0, 0, 0, 0);
    autoSize = true;
    autoLocation = true;
  }

  /** Whether the element placed by these bounds is shown. */
  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /** True when the position or the size is set, not automatic. */
  public boolean isDefined() {
    // False only when both location and size are automatic; for example bounds with a fixed size
    // but an automatic location count as defined.
    return !(autoLocation && autoSize);
  }

  public void init(LayoutBounds bounds) {
    copy(bounds, null);
  }

  public boolean isUseOffset() {
    return offset != null;
  }

  public void setOffset(int x, int y) {
    if (offset == null)
      offset = new IntPoint();
    offset.set(x, y);
  }

  @Override
  public String toString() {
    return super.toString();
  }

  boolean isAutoBoth() {
    return autoLocation && autoSize;
  }

  void setAutoBoth(boolean autoSizeLocation) {
    autoSize = autoSizeLocation;
    autoLocation = autoSizeLocation;
  }

  boolean hasPercentCoords() {
    return percentCoords != null;
  }

  PercentCoordinates getPercentCoords() {
    if (!hasPercentCoords()) {
      throw new AssertionError();
    }
    return percentCoords;
  }

  PercentCoordinates createPercentCoords() {
    return percentCoords = new PercentCoordinates();
  }

  void clearPercentCoords() {
    percentCoords = null;
  }

  public RWLocation getRWLocation() {
    return new RWLocation();
  }

  public class RWLocation {
    private boolean autoLocation = false;

    /**
     * Throws AssertionError unless the outer bounds already have percentage coordinates, so
     * callers must call createPercentCoords first.
     */
    private RWLocation() {
      if (!hasPercentCoords()) {
        throw new AssertionError();
      }
    }

    public boolean isAutoLocation() {
      // With offsets in use, a zero offset on both axes also counts as automatic location; for
      // example setXOffset(0) and setYOffset(0) leave the element auto-placed in this view even
      // though the outer flag was cleared.
      boolean result = autoLocation || LayoutBounds.this.isAutoLocation();
      if (usesOffset()) {
        return result || (getXOffset() == 0.0d && getYOffset() == 0.0d);
      }
      return result;
    }

    public boolean isAutoSize() {
      return autoLocation || LayoutBounds.this.isAutoSize();
    }


    public void setX(double x) {
      getPercentCoords().setX(x);
      // The qualified name is needed because this class's own autoLocation field shadows the outer
      // one; the autoSize writes below have no such shadow and already reach the outer field.
      LayoutBounds.this.autoLocation = false;
    }

  	public double getX() {
      return getPercentCoords().getX();
    }

    public void setY(double y) {
      getPercentCoords().setY(y);
      LayoutBounds.this.autoLocation = false;
    }

    public double getY() {
      return getPercentCoords().getY();
    }

    public void setHeight(double height) {
      getPercentCoords().setHeight(height);
      autoSize = false;
    }

  	public double getHeight() {
      return getPercentCoords().getHeight();
    }

    public void setWidth(double width) {
      getPercentCoords().setWidth(width);
      autoSize = false;
    }

  	public double getWidth() {
      return getPercentCoords().getWidth();
    }

    /**
     * Width is derived from the current x, so set X before the right edge: x = 0.2 then
     * setRight(0.7) gives width 0.5; setBottom works the same way with y.
     */
    public void setRight(double right) {
      getPercentCoords().setRight(right);
      autoSize = false;
    }

    public void setBottom(double bottom) {
      getPercentCoords().setBottom(bottom);
      autoSize = false;
    }

    public void setXOffset(double xOffset) {
      getPercentCoords().setXOffset(xOffset);
      LayoutBounds.this.autoLocation = false;
    }

    public double getXOffset() {
      return getPercentCoords().getXOffset();
    }

    public void setYOffset(double yOffset) {
      getPercentCoords().setYOffset(yOffset);
      LayoutBounds.this.autoLocation = false;
    }

    public double getYOffset() {
      return getPercentCoords().getYOffset();
    }

    public boolean usesOffset() {
      return getPercentCoords().usesOffsets();
    }

    public boolean isInner() {
      return getPercentCoords().isInner();
    }

    public void setInner(boolean inner) {
      getPercentCoords().setInner(inner);
    }

  }

  /**
   * Percentage-based position and size; x and y double as the offsets once offsets are in use, so
   * setX and setXOffset write the same field.
   */
  static class PercentCoordinates {
    private boolean usesOffsets = false;
    private boolean inner = false;
    private double width;
    private double height;
    private double x;
    private double y;

    public void copy(PercentCoordinates src) {
      width = src.width;
      height = src.height;
      x = src.x;
      y = src.y;
      usesOffsets = src.usesOffsets;
      inner = src.inner;
    }

    public double getWidth() {
      return width;
    }

    public void setWidth(double width) {
      this.width = width;
    }

    public double getHeight() {
      return height;
    }

    public void setHeight(double height) {
      this.height = height;
    }

    public void setRight(double x) {
      this.width = x-this.x;
    }

    public void setBottom(double y) {
      this.height = y-this.y;
    }

    public double getX() {
      return x;
    }

    public void setX(double x) {
      // Negative positions are clamped to zero, so setX(-0.1) stores 0.0; the offset setters store
      // negative values unchanged.
      this.x = x >= 0.0d ? x : 0.0d;
    }

    public double getY() {
      return y;
    }

    public void setY(double y) {
      this.y = y >= 0.0d ? y : 0.0d;
    }

    public double getXOffset() {
      // Reading an offset before either offset setter has run fails with an AssertionError.
      if (!usesOffsets) {
        throw new AssertionError();
      }
      return x;
    }

    public void setXOffset(double x) {
      this.x = x;
      usesOffsets = true;

    }

    public double getYOffset() {
      if (!usesOffsets) {
        throw new AssertionError();
      }
      return y;
    }

    public void setYOffset(double y) {
      this.y = y;
      usesOffsets = true;

    }

    public boolean usesOffsets() {
      return usesOffsets;
    }

    public boolean isInner() {
      return inner;
    }

    public void setInner(boolean inner) {
      this.inner = inner;
    }

  }
}
