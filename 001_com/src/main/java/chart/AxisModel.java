package chart;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BorderFormatting;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

/**
 * This class is the root of axes handlers.
 */
public abstract class AxisModel extends BufferBase {

    protected AxisModel(AxisModel src,CopyContext context){
        super(src,context);
    }    
    
    /**
     * Creates the model for the given axis.
     */
    AxisModel(AxisOwner axis) {
        owner = axis;
    }

    /**
     * Not supported.
     */
    public CloneableNode newInstance(CopyContext ctx) {    
        // Models are copied through the copy constructor and copy(), never instantiated
        // generically.
        throw new UnsupportedOperationException();
    }

    public void copy(BufferKey source_, CopyContext ctx) {
        AxisModel source = (AxisModel) source_;
        m_bCrossMax = source.m_bCrossMax;
        m_bCrossMin = source.m_bCrossMin;
        m_bReverseOrder = source.m_bReverseOrder;
        m_dIntersection = source.m_dIntersection;
        m_bAutoIntersection = source.m_bAutoIntersection;
        
        // Scalar flags are copied before the base copy; the owner is then remapped to the
        // destination copy of the source's axis, not shared with it.
        super.copy(source_, ctx);  
        
        // The owner must resolve through the copy context so that the copied model points at the
        // copied axis.
        owner = (AxisOwner)ChartValidator.getDstCopy(source.owner, ctx);
    }
    
    /**
     * Returns whether the axis has a 3D visual representation.
     * 
     * @return whether the axis has a 3D visual representation.
     */
    public boolean do3Dimensional() {
        return owner.do3Dimensional();
    }

    public abstract boolean doCrossBetween();

    /**
     * Returns whether the labels should be auto optimized when painted.
     * 
     * @return whether the labels should be auto optimized when painted.
     */
    public abstract boolean doOptimizeLabelFrequency();


    /**
     * Returns the axis type.
     * 
     * @return the axis type.
     */
    public short getAxisType() {
        return owner.getType();
    } 

    public abstract short getType();

    /**
     * Returns the label level at the specified index.
     * 
     * @param indexValue index of the level.
     * 
     * @return <link>Array</link> object.
     */
    public Array getLevel(int indexValue) {
        return (Array) levels.getObject(indexValue);
    }

    /**
     * Returns the number of labels used for layout.
     * 
     * @return the number of labels used for layout.
     */
    public abstract int getLabelCountForLayout();
    
    public abstract int getLabelIndexFromLayoutIndex(int  displIndex);

    /* Return tick count for layout.
     */
    public abstract int getTickCountForLayout(boolean autoUnit_);
   
    public abstract int getTickIndexFromLayoutIndex(int  layoutIndex, boolean major);

    public abstract int getMajorDivisionsForLayout();

    abstract void updateData();

    public abstract void updateValues();

    public abstract void validate();

    public abstract TextSink valueToBufferForLayout(int levelIndex, int index, TextSink buffer);

    public double getMajorUnit() throws CellException {
        return throwInvalidObjectTypeInt();
    }

    public double getMinorUnit() throws CellException {
        return throwInvalidObjectTypeInt();
    }

    public boolean isAutoMajorUnit() throws CellException {
        return throwInvalidObjectTypeBool();
    }

    public boolean isAutoMinorUnit() throws CellException {
        return throwInvalidObjectTypeBool();
    }

    public int getExtendedValueCount() {
        return 0;
    }

    /**
     * Returns the point at which the perpendicular axis crosses this axis.
     * 
     * @return the intersection value.
     */
    public double getIntersection() {
        return m_dIntersection;
    }

    
    
    public double getIntersectionForLayout() {
        return 0;
    }

    /**
     * Returns the array of label levels of this axis.
     * 
     * @return a reference to the label levels of this axis.
     */
    public Array getLabelLevelsArray() {
        return levels;
    }

    /**
     * Returns the number of label levels used for layout; only one level when
     * the chart does not use multiple level axis labels.
     * 
     * @return the number of label levels used for layout.
     */
    public int getLevelCountForLayout() {
        int count = getLevelCount();
        // Charts without multiple level axis labels lay out only the first level, even when more
        // levels exist.
        if (count > 1 && !getChartModel().usesMultipleLevelAxisLabels()) {
            count = 1;
        }
        return count;
    }

    /**
     * Returns the first label level.
     * 
     * @return the first <link>Array</link> of labels.
     */
    public Array getMainLevel() {
        return getLevel(0);
    }

    
    
    public BorderFormatting getMinorValues() {
        return null;
    }

    public double getPercentOfValue(double val, boolean hasLeadingDivisor) {
        return 0;
    }

    /**
     * The category label of a point: the value at the point's index in a level; an empty value
     * when the level has none there.
     */
    public CellValue getCategoryValue(int levelIndex, int pointIndex) {
        Array array = getLevel(levelIndex);
        if (array != null && pointIndex >= 0 && pointIndex < array.getSize()) {
            CellValue value = (CellValue) array.getObject(pointIndex);
            if (value != null)
                return value;
        }
        return new CellValue();
    }

    /**
     * Returns the value at the specified index of the specified level.
     * 
     * @param levelIndex index of the level.
     * @param arrayValue index of the value within the level.
     * 
     * @return the value, or <code>null</code> if the level does not exist.
     */
    public CellValue getValue(int levelIndex, int arrayValue) {
        CellValue value = null;
        Array array = getLevel(levelIndex);
        if (array != null) {
            value = (CellValue) array.getObject(arrayValue);
        }
        return value;
    }

    /**
     * Returns the number of values in the main level.
     * 
     * @return the number of values in the main level.
     */
    public int getValueCount() {
        return countValues();
    }

    /**
     * Determines whether the axis crosses the other axis at the maximum value.
     * 
     * @return <B>true</B> if the axis crosses the other axis at the maximum
     *         value; otherwise, <B>false</B>.
     */
    public boolean isCrossMax() {
        return m_bCrossMax;
    }

    public boolean isLogarithmic() throws CellException {
        return throwInvalidObjectTypeBool();
    }

    public boolean isMultipleLevels() {
        return getLevelCountForLayout() > 1;
    }

    public boolean isReverseOrder() {
        return m_bReverseOrder;
    }

    public abstract boolean isScaledForLayout();

    public abstract void scaleLinear(int clientWidth);

    public void setAutoMajorUnit(boolean bNew_) throws CellException {
        throwInvalidObjectType();
    }

    public void setAutoMaximum(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setAutoMinimum(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setAutoMinorUnit(boolean bNew_) throws CellException {
        throwInvalidObjectType();
    }

    /**
     * Sets a fixed point at which the other axis crosses this axis.
     * 
     * @param val Point where this axis crosses the other axis.
     */
    public void setCrossesAt(double val) {
        // Sets the values directly, with no validation and no layout refresh, unlike
        // setIntersection.
        this.m_bAutoIntersection = false;
        this.m_dIntersection = val;
    }

    public void setIntersection(double val, boolean bAutoIntersection)
            throws CellException {
        // An invalid value throws before any state changes; the layout is refreshed only when the
        // value or the auto flag actually differs.
        if (!isValidIntersection(val)) {
            throwBadArgument();
        }
        if (this.m_dIntersection != val
                || this.m_bAutoIntersection != bAutoIntersection) {
            this.m_dIntersection = val;
            m_bAutoIntersection = bAutoIntersection;
            updateAxisLayout(false);
        }
    }

    public void setLogarithmic(boolean v) throws CellException {
        throwInvalidObjectType();
    }

    public void setMajorUnit(double dNew_) throws CellException {
        throwInvalidObjectType();
    }

    public void setMajorUnitAndInterval(short unitNew_, int intervalNew_)
            throws CellException {
        throwInvalidObjectType();
    }

    public void setMinAndMax(double min_, double max_) throws CellException {
        throwInvalidObjectType();
    }

    public void setMinorUnit(double val) throws CellException {
        throwInvalidObjectType();
    }

    public void setMinorUnitAndInterval(short type, int interval)
            throws CellException {
        throwInvalidObjectType();
    }

    public void setReverseOrder(boolean reversed) {
        if (m_bReverseOrder != reversed) {
            m_bReverseOrder = reversed;
            // The scale layout is invalidated before the axis is refreshed, so the refresh works
            // from the new order.
            getScaleLayout().invalidateLayout();
            updateAxisFlag(true);
        }
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Append a value to the array.
     * 
     * @param array Array to append to.
     * 
     * @param dVal Number to append.
     */
    void appendValue(Array array, double dVal) {
        int arrayElements = array.getSize();
        // The grown slot is filled by resizeArray, so the object at the old size is never null
        // here.
        resizeArray(array, arrayElements + 1);
        CellValue value = (CellValue) array.getObject(arrayElements);
        value.setValue(dVal);
    }

    /**
     * Make array have the specified number of elements, creating missing
     * values as necessary.
     * 
     * @param array Array to resize.
     * 
     * @param iElements_ Number of elements.
     */
    void resizeArray(Array array, int iElements_) {
        int lengthOld = array.getSize();
        if (lengthOld != iElements_) {
            // Slots already holding objects after setSize are kept; only null slots in the new
            // range get fresh values.
            array.setSize(iElements_, false);
            for (int i = lengthOld; i < iElements_; ++i) {
                if (array.getObject(i) == null) {
                    array.setObject(i, new CellValue());
                }
            }
        }
    }

    /**
     * Format the value into a string.
     * 
     * @param arrayIndex Level index.
     * 
     * @param elementIndex Element index within the level.
     * 
     * @param tmp Where to store the value.
     */
    TextSink getValueBuffer(int arrayIndex, int elementIndex, TextSink tmp) {
        CellValue value = getLevelValue(arrayIndex, elementIndex);
        return getChartModel().formatValue(value, null, tmp);
    }

    /**
     * Check that the supplied intersection point is valid.
     * 
     * @param intersection Intersection value to validate.
     */
    boolean isValidIntersection(double intersection) {
        return true;
    }

    /**
     * Return the position of the tick with the specified index.
     */
    double getTickPosition(int intersection) {
        int divisionNumber = intersection;
        // Division indexes are zero-based and positions one-based, so index 0 maps to position 1.
        return divisionNumber + 1; // default one origin
    }

    int mapLabelIndex(int labelIndex) {
        return labelIndex;
    }

    /**
     * Get the index of the owning axis.
     * 
     * @return The index of the owning axis.
     */
    int getAxisIndex() {
        return owner.getIndex();
    }

    int getLevelCount() {
        return levels.getSize();
    }

    CellValue getLevelValue(int arrayIndex, int elementIndex) {
        Array array = getLevel(arrayIndex);
        CellValue val = (CellValue) array.getObject(elementIndex);
        return val;
    }

    /**
     * Returns the size of the main level, or 0 when there are no levels.
     * 
     * @return the number of values in the main level.
     */
    int countValues() {
        // An axis with no label levels has no values, rather than failing on the missing main
        // level.
        if (getLevelCount() <= 0) {
            return 0;
        }
        return getMainLevel().getSize();
    }

    /**
     * Get the chart of the owning axis.
     * 
     * @return The chart associated with this.
     */
    final Chart getChartModel() {
        return owner.getChart();
    }

    /**
     * Returns the chart type of the chart.
     * 
     * @see Chart#getChartType()
     * @return the chart type of the chart.
     */
    short getChartTypeCode() {
        return getChartModel().getChartType();
    }

    /**
     * Get the data source of the owning axis.
     * 
     * @return The data source of the owning axis.
     */
    final DataSource getPlotBounds() {
        return owner.getChartDataSource();
    }

    /**
     * Get the group of the chart.
     * 
     * @return the group of the chart.
     */
    ThreadLocale getChartGroup() {
        return getChartModel().getGroup();
    }

    /**
     * Return the ValueFormat for the specified value.
     */
    ValueFormat getValueFormatAt(int element) {
        CellValue val = element < getValueCount() ? getValue(0, element) : null;
        final ValueFormat format;
        if (val == null) {
            format = null;
        } else {
            format = val.getValueFormat();
        }
        return format;
    }

    ValueFormat getLayoutValueFormat(int element) {
        CellValue val = getLevelValue(0, element);
        final ValueFormat format;
        if (val == null) {
            format = null;
        } else {
            format = val.getValueFormat();
        }
        return format;
    }

    /**
     * Default maximum value.
     */
    double getDefaultMax() {
        // Both defaults return Double.MAX_VALUE, including the minimum.
        return Double.MAX_VALUE;
    }

    /**
     * Default minimum value.
     */
    double getDefaultMin() {
        return Double.MAX_VALUE;
    }

    /**
     * Get the scaling model.
     * 
     * @return The scaling model from the parent axes.
     */
    final AxisGroup getScaleModel() {
        return owner.axes;
    }

    /**
     * Get the layout associated with the scaling model.
     * 
     * @return A model for the the scaling layout.
     */
    final Plot getScaleLayout() {
        return getScaleModel().getChart();
    }

    /**
     * Get a value from the value array.
     * 
     * <p>
     * May be overridden to to alter behavior of all the logic that involves
     * value array retrieval.
     * </p>
     */
    CellValue getValueAt(int arrayValue, int positive) {
        return getValue(arrayValue, positive);
    }

    CellValue getLastValue() {
        // The element index is the main-level value count minus one, and level 0 is used.
        return getValueAt(0, getValueCount() - 1);
    }

    /**
     * Load defaults from our owner.
     */
    void loadDefaults() {
        // These defaults come from hook methods that subclasses override: crossing at maximum and
        // minimum default to false and auto intersection to true.
        m_bCrossMax = getChart();
        m_bCrossMin = getChartType();
        m_bReverseOrder = getDefaultScaleReverseOrder();
        m_dIntersection = getDefaultIntersection();
        m_bAutoIntersection = copy();
    }

    public void init(AxisModel scale_) {
        m_bCrossMax = scale_.m_bCrossMax;
        m_bCrossMin = scale_.m_bCrossMin;
        m_bReverseOrder = scale_.m_bReverseOrder;
        m_dIntersection = scale_.m_dIntersection;
        m_bAutoIntersection = scale_.m_bAutoIntersection;
    }

    public int getDefaultIntersection() {
        return 0;
    }

    boolean copy() {
        return true; // default auto
    }

    boolean getChart() {
        return false;
    }

    boolean getChartType() {
        return false;
    }

    /**
     * Get the Chart default value for reverse order.
     * 
     * This is the default used when no other source is specified.
     * 
     * @return Whether we should reverse order.
     */
    boolean getDefaultScaleReverseOrder() {
        return owner.getDefaultScaleReverseOrder();
    }

    void updateAxisLayout(boolean bRescanData_) {
        owner.refreshLayout(bRescanData_);
    }

    /**
     * Lays the axis out again after a change of its labels; with redraw at once.
     */
    void invalidate(boolean redraw) {
        updateAxisFlag(redraw);
    }

    /**
     * Marking the scale invalid makes the axis scan its data again and rebuild the scale.
     */
    void setValid(boolean valid) {
        if (!valid) {
            updateAxisLayout(true);
        }
    }

    void updateAxisFlag(boolean all) {
        owner.refreshScale(all);
    }

    boolean isLevelUsable(int levelIndex) {
        return true;
    }

    void setLevelCount(int size) {
        setArrayOfArrays(levels, CellValue.class, size);
    }

    boolean usesPolarAxes() {
        return getChartModel().usesAxesPolar();
    }

    TextSink getFormattedValueBuffer(int arrayIndex, int elementIndex, TextSink tmp) {
        CellValue val = getValueAt(arrayIndex, elementIndex);
        final ValueFormat format;
        if (val != null) {
            Label label = owner.m_labels;
            // With a linked format the format is read from the element being formatted;
            // getValueFormatAt returns null when no main-level value is
            // there.
            format = label.m_bValueFormatLinked ? getValueFormatAt(elementIndex)
                    : label.m_valueFormat;
        } else {
            format = null;
        }
        return getChartModel().formatValue(val, format, tmp);
    };

    /**
     * Parent axes.
     */
    AxisOwner owner;

    /**
     * Whether the intersection is chosen automatically.
     */
    public boolean m_bAutoIntersection;

    /**
     * Intersection of this axis with other axis.
     */
    public double m_dIntersection;

    /**
    * Whether the other axis crosses at the maximum.
    */

    public boolean m_bCrossMax;

    /**
    * Whether the other axis crosses at the minimum.
    */

    public boolean m_bCrossMin;

    /**
    * Indicate whether max and min are reversed.
    */

    public boolean m_bReverseOrder;

    /**
     * Label value levels.
     */
    private Array levels = new Array(Array.class);
}
