package chart;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.TextSink;

/**
 * The scale of a category axis: one position per category, labelled with the category values of
 * the chart's data (or 1, 2, 3 ... when the data have none). Categories are numbered from 1; by
 * default the value axis crosses between categories, so that the points sit in the middle of
 * their slots. When labels do not fit, every n-th one is shown (the label frequency).
 *
 * A date axis (DateAxis) is a category scale whose categories are dates.
 */
public class Distribution extends AxisModel
{
	private int m_iTickFrequency = 1;
	private int m_iLabelFrequency = 1;
	private boolean m_bAutoLabelFrequency = true;
	private boolean m_bCrossBetween = true;
	private boolean changed = true;
	/** The distance of the labels from the axis (percent); -1 until setOffset is called. */
	private int offset = -1;

	Distribution(AxisOwner axis)
	{
		super(axis);
	}

	protected Distribution(Distribution source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new Distribution(this, context);
	}

	@Override
	public void copy(BufferKey src, CopyContext context)
	{
		Distribution scale = (Distribution) src;
		m_iTickFrequency = scale.m_iTickFrequency;
		m_iLabelFrequency = scale.m_iLabelFrequency;
		m_bAutoLabelFrequency = scale.m_bAutoLabelFrequency;
		m_bCrossBetween = scale.m_bCrossBetween;
		offset = scale.offset;
		changed = true;
		super.copy(src, context);
	}

	@Override
	public short getType()
	{
		return 0;
	}

	@Override
	public boolean doCrossBetween()
	{
		return m_bCrossBetween;
	}

	public void setCrossBetween(boolean between)
	{
		if (m_bCrossBetween != between)
		{
			m_bCrossBetween = between;
			updateAxisLayout(false);
		}
	}

	@Override
	public boolean doOptimizeLabelFrequency()
	{
		return m_bAutoLabelFrequency;
	}

	public int getTickFrequency()
	{
		return m_iTickFrequency;
	}

	public void setTickFrequency(int frequency) throws CellException
	{
		if (!ChartValidator.checkCategoryScaleValue(frequency))
			throwBadArgument();
		m_iTickFrequency = frequency;
		updateAxisLayout(false);
	}

	public int getTickLabelFrequency()
	{
		return m_iLabelFrequency;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setTickLabelFrequency(int frequency) throws CellException
	{
		if (!ChartValidator.checkCategoryScaleValue(frequency))
			throwBadArgument();
		m_bAutoLabelFrequency = false;
		m_iLabelFrequency = frequency;
		updateAxisLayout(false);
	}

	// ---- data

	/**
	 * Marks the category values to be read again from the data.
	 */
	void setChanged(boolean value)
	{
		changed = value;
	}

	/**
	 * Drops the category values.
	 */
	void reset()
	{
		setLevelCount(0);
		changed = true;
	}

	/**
	 * Reads the category values from the chart's data; without any, the categories are numbered
	 * 1 to the largest category index the axis plots (its value maximum).
	 */
	@Override
	void updateData()
	{
		Array levels = getLabelLevelsArray();
		DataSource source = getPlotBounds();
		if (source != null)
			source.getAxisScaleValues(getAxisType(), getAxisIndex(), levels);
		if (getLevelCount() == 0)
			setLevelCount(1);
		Array main = getMainLevel();
		if (main.getSize() == 0)
		{
			int count = (int) Math.max(0, owner.getValueMax(false));
			for (int i = 1; i <= count; i++)
				addNumber(main, i);
		}
		changed = false;
	}

	@Override
	public void updateValues()
	{
		if (changed)
			updateData();
	}

	@Override
	public void validate()
	{
		if (m_iTickFrequency < 1)
			m_iTickFrequency = 1;
		if (m_iLabelFrequency < 1)
			m_iLabelFrequency = 1;
	}

	/**
	 * The number of categories whose values are usable.
	 */
	int getSourceCount()
	{
		int count = 0;
		for (int i = 0, n = getValueCount(); i < n; i++)
		{
			if (isValidIndex(i))
				count++;
		}
		return count;
	}

	// ---- hooks for scales whose categories are not plain slots (dates)

	/** Whether the category at the index can be shown. */
	boolean isValidIndex(int index)
	{
		CellValue value = getValue(0, index);
		return value == null || isValidValue(value.getNumber());
	}

	/** Whether a category value can be shown; every value can. */
	boolean isValidValue(double value)
	{
		return true;
	}

	/** The category position (from 1) of a layout slot. */
	double getValueAt(int layoutIndex)
	{
		return layoutIndex + 1;
	}

	/** The layout slot of a category. */
	int getLayoutIndex(int valueIndex)
	{
		return valueIndex;
	}

	/** The value labelled at the index. */
	CellValue getBoundOrValue(int level, int index)
	{
		return getValue(level, index);
	}

	/** The number format of the label at the index: the label's own, or the value's when linked. */
	com.mirafen.util.ValueFormat getFormat(int labelIndex)
	{
		Label label = owner.m_labels;
		return label.m_bValueFormatLinked ? getValueFormatAt(labelIndex) : label.m_valueFormat;
	}

	/** Where the axis starts before the first category, in category steps. */
	double getMinimumOffset()
	{
		return doCrossBetween() ? 0.5 : 0;
	}

	/** Where the axis ends after the last category, in steps; unbounded by default. */
	double getMaximumOffset()
	{
		return Double.MAX_VALUE;
	}

	@Override
	double getTickPosition(int index)
	{
		return getValueAt(index);
	}

	@Override
	int mapLabelIndex(int labelIndex)
	{
		return getLayoutIndex(labelIndex);
	}

	void addNumber(Array array, double value)
	{
		appendValue(array, value);
	}

	/**
	 * Keeps the first size values of the array.
	 */
	void truncate(Array array, int size)
	{
		if (array.getSize() > size)
			array.setSize(size, false);
	}

	AxisOwner getAxis()
	{
		return owner;
	}

	ThreadLocale getLocale()
	{
		return getChartGroup();
	}

	// ---- layout

	@Override
	public int getMajorDivisionsForLayout()
	{
		int count = getValueCount();
		int divisions = m_bCrossBetween ? count : Math.max(0, count - 1);
		double limit = getMaximumOffset();
		return limit < divisions ? (int) limit : divisions;
	}

	@Override
	public int getLabelCountForLayout()
	{
		return (getValueCount() + m_iLabelFrequency - 1) / m_iLabelFrequency;
	}

	@Override
	public int getLabelIndexFromLayoutIndex(int layoutIndex)
	{
		return layoutIndex * m_iLabelFrequency;
	}

	@Override
	public int getTickCountForLayout(boolean major)
	{
		if (!major)
			return 0;
		int ticks = (getValueCount() + m_iTickFrequency - 1) / m_iTickFrequency;
		return ticks + (m_bCrossBetween ? 1 : 0);
	}

	@Override
	public int getTickIndexFromLayoutIndex(int layoutIndex, boolean major)
	{
		return major ? layoutIndex * m_iTickFrequency : 0;
	}

	@Override
	public boolean isScaledForLayout()
	{
		return m_bAutoLabelFrequency;
	}

	/**
	 * With direction 1 every label is shown again; otherwise one more label is skipped between
	 * the shown ones.
	 */
	@Override
	public void scaleLinear(int direction)
	{
		if (direction == 1)
			m_iLabelFrequency = 1;
		else if (m_iLabelFrequency < getValueCount())
			m_iLabelFrequency++;
	}

	/**
	 * The share of the axis length at a category position (1 is the first category). Between
	 * categories the slots are equal and a category sits in the middle of its slot.
	 */
	@Override
	public double getPercentOfValue(double value, boolean inRange)
	{
		int divisions = getMajorDivisionsForLayout();
		double percent;
		if (getValueCount() <= 0)
			percent = 0;
		else if (divisions == 0)
			percent = 0.5;
		else
			percent = (value - 1 + getMinimumOffset()) / divisions;
		if (inRange)
			percent = Math.max(0, Math.min(1, percent));
		return percent;
	}

	@Override
	public double getIntersectionForLayout()
	{
		if (m_bCrossMax)
			return getMajorDivisionsForLayout();
		if (m_bAutoIntersection)
			return 0;
		return Math.max(0, Math.min(getMajorDivisionsForLayout(), m_dIntersection - 1));
	}

	@Override
	public TextSink valueToBufferForLayout(int levelIndex, int index, TextSink buffer)
	{
		return formatValue(levelIndex, index, buffer);
	}

	/**
	 * The formatted label of a category value.
	 */
	TextSink formatValue(int levelIndex, int index, TextSink buffer)
	{
		CellValue value = getBoundOrValue(levelIndex, index);
		return value == null ? buffer : getChartModel().formatValue(value, getFormat(index), buffer);
	}
}
