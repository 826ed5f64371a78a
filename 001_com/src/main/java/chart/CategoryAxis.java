/*
 * Stores how often labels and ticks appear on a category axis and turns those frequencies into
 * layout counts and indexes. The number of values gives the major divisions, and the label or tick
 * step divides them. Both steps drop to 1 when the axis uses polar axes or has multiple levels.
 * copy and init carry the three frequency fields over, and loadDefaults resets each of them to 1
 * or auto.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.TextSink;

/**
 * Category axis model.
 */
public class CategoryAxis extends AxisModel {
  /**
   * Number of categories between labels. It is the label step unless the axis is polar or
   * multi-level. It is written by scaleLinear and setTickLabelFrequency without validation.
   */
  public int m_iLabelFrequency;
  public int m_iTickFrequency;
  /**
   * While true and the axis is single-level, isScaledForLayout reports the axis as scaled. Only
   * setTickLabelFrequency clears it in this class.
   */
  public boolean m_bAutoLabelFrequency;

  /**
   * Starts at -1 and changes only through setOffset.
   */
  private int offset = -1;

  /**
   * Category axis constructor.
   *
   * @param axis Owning chart axis.
   */
  CategoryAxis(AxisOwner axis) {
    super(axis);
  }

  /**
   * CategoryAxis copy constructor.
   *
   * @param source the CategoryAxis to clone.
   */
  protected CategoryAxis(CategoryAxis source,
                         CopyContext context) {
    super(source, context);
  }

  /**
   * Clone this node.
   *
   * @param context The context to clone within.
   * @return The cloned node.
   */
  @Override
  public CloneableNode newInstance(CopyContext context) {
    return new CategoryAxis(this, context);
  }

  /**
   * Copy a CategoryAxis
   *
   * @param src     the CategoryAxis instance to copy.
   * @param context The context to copy within.
   */
  @Override
  public void copy(BufferKey src, CopyContext context) {
    // src must be a CategoryAxis or the cast throws. The frequencies are copied before the base
    // copy runs.
    CategoryAxis axis = (CategoryAxis)src;
    m_iLabelFrequency = axis.m_iLabelFrequency;
    m_iTickFrequency = axis.m_iTickFrequency;
    m_bAutoLabelFrequency = axis.m_bAutoLabelFrequency;
    super.copy(src, context);
  }

  @Override
  public boolean doCrossBetween() {
    // Labels sit between divisions for every chart type except type code 13, which puts them on
    // the divisions.
    return getChartTypeCode() != 13;
  }

  @Override
  public boolean doOptimizeLabelFrequency() {
    return true;
  }

  @Override
  public int getLabelCountForLayout() {
    int majorDivisionsForLayout = getMajorDivisionsForLayout();
    int jump = getLabelStep();
    // With 10 divisions and a step of 3 this gives 3. Crossing between adds 1 for the remainder,
    // making 4. Otherwise a last label at the end edge is added instead.
    int result = majorDivisionsForLayout / jump;
    if (doCrossBetween()) {
      result += (majorDivisionsForLayout % jump <= 0) ? 0 : 1;
    }
    else {
      ++result;
    }
    return result;
  }

  public int getTickLabelFrequency() {
    return m_iLabelFrequency;
  }

  @Override
  public int getLabelIndexFromLayoutIndex(int layoutIndex) {
    int result = layoutIndex * getLabelStep();
    return result;
  }

  @Override
  public int getMajorDivisionsForLayout() {
    int result = getValueCount();
    // Crossing between gives each value its own division. Otherwise values sit on division lines,
    // so 10 values give 9 divisions. The floor of 1 covers axes with zero or one value.
    result = doCrossBetween() ? result : result - 1;
    return Math.max(result, 1);
  }

  @Override
  public int getTickCountForLayout(boolean doTicks) {
    int result = 0;
    if (doTicks) {
      // Ticks are counted on both ends of each division: 10 divisions with a tick step of 2 give 6
      // ticks.
      result = getMajorDivisionsForLayout() / getTickStep() + 1;
    }
    return result;
  }

  public int getTickFrequency()
      throws CellException {
    return m_iTickFrequency;
  }

  @Override
  public int getTickIndexFromLayoutIndex(int layoutIndex, boolean doTicks) {
    int result = doTicks ? (layoutIndex * getTickStep()) : layoutIndex;
    return result;
  }

  @Override
  public short getType() {
    return 3;
  }

  @Override
  public boolean isScaledForLayout() {
    // A user-set label frequency or a multi-level axis turns automatic scaling off.
    return m_bAutoLabelFrequency && !isMultipleLevels();
  }

  @Override
  public void scaleLinear(int scale) {
    // Changes only the label frequency and leaves the auto flag as it is, so the layout can still
    // rescale it.
    m_iLabelFrequency = scale;
  }

  public void setTickFrequency(int iScale)
      throws CellException {
    if (!ChartValidator.checkCategoryScaleValue(iScale)) {
      throwBadArgument();
    }
    // The axis is laid out again only when the validated value actually changes.
    if (m_iTickFrequency != iScale) {
      m_iTickFrequency = iScale;
      updateAxisLayout(false);
    }
  }

  @Override
  public void updateValues() {
    // Do nothing
  }

  @Override
  public void validate() {
    // Do nothing
  }

  @Override
  public TextSink valueToBufferForLayout(int axisIndex, int tickIndex, TextSink buffer) {
    // The layout index counts shown labels, so with a label step of 3 layout index 2 formats value
    // 6.
    int labelIndex = getLabelIndexFromLayoutIndex(tickIndex);
    return getFormattedValueBuffer(axisIndex, labelIndex, buffer);
  }

  int getLabelStep() {
    // Polar and multi-level axes label every category whatever the stored frequency.
    return (usesPolarAxes() || isMultipleLevels()) ? 1 : m_iLabelFrequency;
  }

  int getTickStep() {
    return (usesPolarAxes() || isMultipleLevels()) ? 1 : m_iTickFrequency;
  }

  @Override
  void loadDefaults() {
    super.loadDefaults();
    m_iTickFrequency = 1;
    m_iLabelFrequency = 1;
    m_bAutoLabelFrequency = true;
  }

  public void init(CategoryAxis axis) {
    super.init(axis);
    m_iLabelFrequency = axis.m_iLabelFrequency;
    m_iTickFrequency = axis.m_iTickFrequency;
    m_bAutoLabelFrequency = axis.m_bAutoLabelFrequency;
  }

  @Override
  void updateData() {
    getPlotBounds().getAxisScaleValues(getAxisType(), getAxisIndex(), getLabelLevelsArray());
  }

  public void setTickLabelFrequency(int scale) {
    // An explicit frequency switches automatic label scaling off.
    m_bAutoLabelFrequency = false;
    m_iLabelFrequency = scale;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getOffset() {
   return offset;
  }

}
