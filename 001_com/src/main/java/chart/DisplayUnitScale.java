package chart;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BorderFormatting;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.TextSink;

/**
 * The scale of a value axis: minimum, maximum, major and minor unit, each set or chosen from the
 * values the chart plots on the axis, a linear or logarithmic (base 10) scale, and a display unit
 * that divides the labels (hundreds, thousands ... or a custom divisor).
 *
 * Automatic scaling: the major unit is the 1, 2 or 5 times a power of ten that splits the data
 * range into at most ten divisions; the minimum is 0 for positive data unless the data lie in the
 * upper sixth of their maximum, else the data minimum rounded down to a major unit; the maximum is
 * the data maximum rounded up to a major unit. The minor unit is a fifth of the major unit. On a
 * logarithmic scale the bounds are powers of ten and the major unit is 10.
 *
 * The major tick values are the main level of the axis; the minor ones are getMinorValues().
 */
public class DisplayUnitScale extends AxisModel
{
	/** Display unit codes: 0 none, 1 hundreds ... 9 trillions, 10 a custom divisor. */
	private static final double[] DISPLAY_DIVISORS = { 1, 1e2, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e12 };
	static final short CUSTOM_DISPLAY_UNIT = 10;

	/** The most major divisions an automatic scale makes. */
	static final int MAX_DIVISIONS = 10;

	private static final double[] NICE_STEPS = { 1, 2, 5, 10 };

	private double m_dMinimum;
	private double m_dMaximum = 1;
	private double m_dMajorUnit = 0.2;
	private double m_dMinorUnit = 0.04;
	private boolean m_bAutoMin = true;
	private boolean m_bAutoMax = true;
	private boolean m_bAutoMajor = true;
	private boolean m_bAutoMinor = true;
	private boolean m_bLogarithmic;

	/** The display unit code and, for a custom unit, its divisor. */
	public short displayUnit;
	public double displayUnitValue = 1;

	private final BorderFormatting minorValues = new BorderFormatting();

	DisplayUnitScale(AxisOwner axis)
	{
		super(axis);
	}

	protected DisplayUnitScale(DisplayUnitScale source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new DisplayUnitScale(this, context);
	}

	@Override
	public void copy(BufferKey src, CopyContext context)
	{
		DisplayUnitScale scale = (DisplayUnitScale) src;
		m_dMinimum = scale.m_dMinimum;
		m_dMaximum = scale.m_dMaximum;
		m_dMajorUnit = scale.m_dMajorUnit;
		m_dMinorUnit = scale.m_dMinorUnit;
		m_bAutoMin = scale.m_bAutoMin;
		m_bAutoMax = scale.m_bAutoMax;
		m_bAutoMajor = scale.m_bAutoMajor;
		m_bAutoMinor = scale.m_bAutoMinor;
		m_bLogarithmic = scale.m_bLogarithmic;
		displayUnit = scale.displayUnit;
		displayUnitValue = scale.displayUnitValue;
		super.copy(src, context);
		buildValues();
	}

	// ---- type

	@Override
	public short getType()
	{
		return 1;
	}

	@Override
	public boolean doCrossBetween()
	{
		return false;
	}

	@Override
	public boolean doOptimizeLabelFrequency()
	{
		return false;
	}

	// ---- settings

	public double getMinimum() throws CellException
	{
		return m_dMinimum;
	}

	public double getMaximum() throws CellException
	{
		return m_dMaximum;
	}

	@Override
	public double getMajorUnit() throws CellException
	{
		return m_dMajorUnit;
	}

	@Override
	public double getMinorUnit() throws CellException
	{
		return m_dMinorUnit;
	}

	public boolean isAutoMinimum() throws CellException
	{
		return m_bAutoMin;
	}

	public boolean isAutoMaximum() throws CellException
	{
		return m_bAutoMax;
	}

	@Override
	public boolean isAutoMajorUnit() throws CellException
	{
		return m_bAutoMajor;
	}

	@Override
	public boolean isAutoMinorUnit() throws CellException
	{
		return m_bAutoMinor;
	}

	@Override
	public boolean isLogarithmic() throws CellException
	{
		return m_bLogarithmic;
	}

	public void setMinimum(double minimum) throws CellException
	{
		if (m_bLogarithmic && minimum <= 0)
			throwBadArgument();
		m_bAutoMin = false;
		m_dMinimum = minimum;
		rescale();
	}

	public void setMaximum(double maximum) throws CellException
	{
		if (m_bLogarithmic && maximum <= 0)
			throwBadArgument();
		m_bAutoMax = false;
		m_dMaximum = maximum;
		rescale();
	}

	@Override
	public void setMinAndMax(double minimum, double maximum) throws CellException
	{
		if (minimum >= maximum || (m_bLogarithmic && minimum <= 0))
			throwBadArgument();
		m_bAutoMin = false;
		m_bAutoMax = false;
		m_dMinimum = minimum;
		m_dMaximum = maximum;
		rescale();
	}

	@Override
	public void setMajorUnit(double unit) throws CellException
	{
		if (!(unit > 0))
			throwBadArgument();
		m_bAutoMajor = false;
		m_dMajorUnit = unit;
		rescale();
	}

	@Override
	public void setMinorUnit(double unit) throws CellException
	{
		if (!(unit > 0))
			throwBadArgument();
		m_bAutoMinor = false;
		m_dMinorUnit = unit;
		rescale();
	}

	@Override
	public void setAutoMinimum(boolean auto) throws CellException
	{
		if (m_bAutoMin != auto)
		{
			m_bAutoMin = auto;
			rescale();
		}
	}

	@Override
	public void setAutoMaximum(boolean auto) throws CellException
	{
		if (m_bAutoMax != auto)
		{
			m_bAutoMax = auto;
			rescale();
		}
	}

	@Override
	public void setAutoMajorUnit(boolean auto) throws CellException
	{
		if (m_bAutoMajor != auto)
		{
			m_bAutoMajor = auto;
			rescale();
		}
	}

	@Override
	public void setAutoMinorUnit(boolean auto) throws CellException
	{
		if (m_bAutoMinor != auto)
		{
			m_bAutoMinor = auto;
			rescale();
		}
	}

	@Override
	public void setLogarithmic(boolean logarithmic) throws CellException
	{
		if (m_bLogarithmic != logarithmic)
		{
			m_bLogarithmic = logarithmic;
			if (logarithmic)
			{
				// a logarithmic scale takes its bounds and units from the data again
				m_bAutoMin = m_bAutoMax = m_bAutoMajor = m_bAutoMinor = true;
			}
			rescale();
		}
	}

	/**
	 * Sets the display unit by its code (0 none, 1 hundreds, 2 thousands, 3 ten thousands,
	 * 4 hundred thousands, 5 millions, 6 ten millions, 7 hundred millions, 8 billions,
	 * 9 trillions, 10 custom with the given divisor).
	 */
	public void setValueScaleDisplayUnit(short unit, short customDivisor) throws CellException
	{
		if (unit < 0 || unit > CUSTOM_DISPLAY_UNIT || (unit == CUSTOM_DISPLAY_UNIT && customDivisor <= 0))
			throwBadArgument();
		displayUnit = unit;
		displayUnitValue = unit == CUSTOM_DISPLAY_UNIT ? customDivisor : DISPLAY_DIVISORS[unit];
		updateAxisLayout(false);
	}

	/**
	 * The number the labels are divided by.
	 */
	public double getDisplayDivisor()
	{
		return displayUnit == 0 ? 1 : displayUnitValue;
	}

	// ---- intersection

	@Override
	public double getIntersection()
	{
		if (m_bCrossMax)
			return m_dMaximum;
		if (m_bAutoIntersection)
			return getAutoIntersection();
		return m_dIntersection;
	}

	/**
	 * The value the other axis crosses at: the intersection clamped into the scale.
	 */
	@Override
	public double getIntersectionForLayout()
	{
		double value = getIntersection();
		return Math.max(m_dMinimum, Math.min(m_dMaximum, value));
	}

	/**
	 * Automatically the other axis crosses at 0, or at the bound nearest to 0 when 0 is outside
	 * the scale (the minimum on a logarithmic scale).
	 */
	private double getAutoIntersection()
	{
		if (m_bLogarithmic)
			return m_dMinimum;
		if (m_dMinimum > 0)
			return m_dMinimum;
		if (m_dMaximum < 0)
			return m_dMaximum;
		return 0;
	}

	@Override
	boolean isValidIntersection(double intersection)
	{
		return !m_bLogarithmic || intersection > 0;
	}

	// ---- positions

	/**
	 * The share (0 at the minimum, 1 at the maximum) of the axis length at the value; with inRange
	 * it is kept between 0 and 1.
	 */
	@Override
	public double getPercentOfValue(double value, boolean inRange)
	{
		double percent;
		if (m_bLogarithmic)
		{
			if (value <= 0)
				return 0;
			double low = Math.log10(m_dMinimum);
			double high = Math.log10(m_dMaximum);
			percent = high == low ? 0 : (Math.log10(value) - low) / (high - low);
		}
		else
		{
			percent = m_dMaximum == m_dMinimum ? 0 : (value - m_dMinimum) / (m_dMaximum - m_dMinimum);
		}
		if (inRange)
			percent = Math.max(0, Math.min(1, percent));
		return percent;
	}

	@Override
	public BorderFormatting getMinorValues()
	{
		return minorValues;
	}

	// ---- layout

	@Override
	public int getMajorDivisionsForLayout()
	{
		return Math.max(0, getValueCount() - 1);
	}

	@Override
	public int getLabelCountForLayout()
	{
		return getValueCount();
	}

	@Override
	public int getLabelIndexFromLayoutIndex(int layoutIndex)
	{
		return layoutIndex;
	}

	@Override
	public int getTickCountForLayout(boolean major)
	{
		return major ? getValueCount() : minorValues.getSize();
	}

	@Override
	public int getTickIndexFromLayoutIndex(int layoutIndex, boolean major)
	{
		return layoutIndex;
	}

	@Override
	public boolean isScaledForLayout()
	{
		return m_bAutoMajor;
	}

	/**
	 * With direction 1 the automatic major unit is chosen again; any other direction makes it one
	 * step coarser (1, 2, 5, 10 times a power of ten), so that fewer labels need room.
	 */
	@Override
	public void scaleLinear(int direction)
	{
		if (direction == 1)
		{
			updateValues();
			return;
		}
		if (m_bLogarithmic)
			m_dMajorUnit *= 10;
		else
			m_dMajorUnit = nextNiceStep(m_dMajorUnit);
		if (m_bAutoMinor)
			m_dMinorUnit = m_bLogarithmic ? m_dMajorUnit / 10 : m_dMajorUnit / 5;
		if (m_bAutoMin && !m_bLogarithmic)
			m_dMinimum = Math.floor(m_dMinimum / m_dMajorUnit) * m_dMajorUnit;
		if (m_bAutoMax && !m_bLogarithmic)
			m_dMaximum = Math.ceil(m_dMaximum / m_dMajorUnit) * m_dMajorUnit;
		buildValues();
	}

	/**
	 * The formatted label of a major tick value, divided by the display unit.
	 */
	@Override
	public TextSink valueToBufferForLayout(int levelIndex, int index, TextSink buffer)
	{
		CellValue value = getValue(levelIndex, index);
		if (value == null)
			return buffer;
		double divisor = getDisplayDivisor();
		if (divisor == 1)
			return getFormattedValueBuffer(levelIndex, index, buffer);
		CellValue shown = new CellValue();
		shown.setValue(value.getNumber() / divisor);
		Label label = owner.m_labels;
		return getChartModel().formatValue(shown, label.m_bValueFormatLinked ? null : label.m_valueFormat, buffer);
	}

	// ---- computing the scale

	@Override
	void updateData()
	{
		updateValues();
	}

	/**
	 * Chooses the automatic settings from the values plotted on the axis and builds the tick
	 * values.
	 */
	@Override
	public void updateValues()
	{
		double dataMin = owner.getValueMin(true);
		double dataMax = owner.getValueMax(true);
		if (Double.isNaN(dataMin) || Double.isNaN(dataMax) || dataMin == Double.MAX_VALUE || dataMax == -Double.MAX_VALUE
				|| dataMin > dataMax)
		{
			dataMin = 0;
			dataMax = 1;
		}
		if (m_bLogarithmic)
			autoScaleLogarithmic(dataMin, dataMax);
		else
			autoScaleLinear(dataMin, dataMax);
		validate();
		buildValues();
	}

	private void autoScaleLinear(double dataMin, double dataMax)
	{
		double low = m_bAutoMin ? autoMinimum(dataMin, dataMax) : m_dMinimum;
		double high = m_bAutoMax ? dataMax : m_dMaximum;
		if (high <= low)
			high = low + (low == 0 ? 1 : Math.abs(low));
		if (m_bAutoMajor)
			m_dMajorUnit = niceUnit((high - low) / MAX_DIVISIONS);
		if (m_bAutoMin)
			m_dMinimum = Math.floor(low / m_dMajorUnit) * m_dMajorUnit;
		if (m_bAutoMax)
		{
			double max = Math.ceil(high / m_dMajorUnit) * m_dMajorUnit;
			m_dMaximum = max <= m_dMinimum ? m_dMinimum + m_dMajorUnit : max;
		}
		if (m_bAutoMinor)
			m_dMinorUnit = m_dMajorUnit / 5;
	}

	/**
	 * 0 for data of one sign unless they lie close together far from 0 (the spread is less than
	 * a sixth of the largest magnitude); else the data minimum.
	 */
	private static double autoMinimum(double dataMin, double dataMax)
	{
		if (dataMin >= 0)
			return (dataMax - dataMin) < dataMax / 6 ? dataMin : 0;
		if (dataMax <= 0)
			return dataMin;
		return dataMin;
	}

	private void autoScaleLogarithmic(double dataMin, double dataMax)
	{
		if (dataMin <= 0)
			dataMin = dataMax > 0 ? Math.min(dataMax, 1) : 1;
		if (dataMax <= 0)
			dataMax = 10;
		if (m_bAutoMin)
			m_dMinimum = Math.pow(10, Math.floor(Math.log10(dataMin)));
		if (m_bAutoMax)
		{
			m_dMaximum = Math.pow(10, Math.ceil(Math.log10(dataMax)));
			if (m_dMaximum <= m_dMinimum)
				m_dMaximum = m_dMinimum * 10;
		}
		if (m_bAutoMajor)
			m_dMajorUnit = 10;
		if (m_bAutoMinor)
			m_dMinorUnit = 10;
	}

	/**
	 * Keeps the bounds in order: a maximum not above the minimum becomes one major unit above it.
	 */
	@Override
	public void validate()
	{
		if (!(m_dMajorUnit > 0))
			m_dMajorUnit = m_bLogarithmic ? 10 : 1;
		if (!(m_dMinorUnit > 0))
			m_dMinorUnit = m_bLogarithmic ? 10 : m_dMajorUnit / 5;
		if (m_bLogarithmic)
		{
			if (m_dMinimum <= 0)
				m_dMinimum = 1;
			if (m_dMaximum <= m_dMinimum)
				m_dMaximum = m_dMinimum * m_dMajorUnit;
		}
		else if (m_dMaximum <= m_dMinimum)
		{
			m_dMaximum = m_dMinimum + m_dMajorUnit;
		}
	}

	/**
	 * Fills the main level with the major tick values and the minor list with the minor ones
	 * that fall between them.
	 */
	private void buildValues()
	{
		if (getLevelCount() < 1)
			setLevelCount(1);
		Array level = getLevel(0);
		level.setSize(0, false);
		minorValues.clear();

		if (m_bLogarithmic)
		{
			for (double v = m_dMinimum; v <= m_dMaximum * (1 + 1e-9); v *= m_dMajorUnit)
				appendValue(level, v);
			for (double v = m_dMinimum; v < m_dMaximum; v *= m_dMinorUnit)
				minorValues.add(v);
			return;
		}

		int divisions = (int) Math.round((m_dMaximum - m_dMinimum) / m_dMajorUnit);
		for (int i = 0; i <= divisions; i++)
			appendValue(level, snap(m_dMinimum + i * m_dMajorUnit, m_dMajorUnit));

		int minorDivisions = (int) Math.round((m_dMaximum - m_dMinimum) / m_dMinorUnit);
		for (int i = 0; i <= minorDivisions; i++)
			minorValues.add(snap(m_dMinimum + i * m_dMinorUnit, m_dMinorUnit));
	}

	private void rescale()
	{
		updateValues();
		updateAxisLayout(true);
	}

	/**
	 * The smallest of 1, 2, 5 or 10 times a power of ten not below the rough unit.
	 */
	static double niceUnit(double rough)
	{
		if (!(rough > 0) || Double.isInfinite(rough))
			return 1;
		double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
		for (double step : NICE_STEPS)
		{
			if (step * magnitude >= rough * (1 - 1e-9))
				return step * magnitude;
		}
		return 10 * magnitude;
	}

	/**
	 * The next coarser of 1, 2, 5 times a power of ten.
	 */
	static double nextNiceStep(double unit)
	{
		double magnitude = Math.pow(10, Math.floor(Math.log10(unit)));
		double step = unit / magnitude;
		if (step < 1.5)
			return 2 * magnitude;
		if (step < 3.5)
			return 5 * magnitude;
		return 10 * magnitude;
	}

	/**
	 * Rounds away the floating point noise of adding units (0.1 + 0.2), to a millionth of the unit.
	 */
	private static double snap(double value, double unit)
	{
		double grid = unit / 1e6;
		return Math.round(value / grid) * grid;
	}
}
