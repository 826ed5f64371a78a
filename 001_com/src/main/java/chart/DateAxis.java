/*
 * Turns numeric date and time source values into an evenly stepped list of date slots, plus an
 * optional coarser list of label bounds, for a chart axis. Changing a limit, unit or auto flag
 * goes through recalculate, which calls rebuild. rebuild runs computeScale to derive the limits
 * and the base, major and minor units from the data and the auto flags, then updateFormat, then
 * fills values by stepping from the minimum by the base unit, then runs updateValues to fill
 * bounds at major steps. Layout queries use bounds when it is non-empty and values otherwise. The
 * dateTime and sample objects are shared scratch state, so their contents are meaningful only
 * right after the call that filled them.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.DateTimeValue;
import com.mirafen.util.TextSink;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;
import app.numeric.NumericUtils;

public class DateAxis extends Distribution
{
	/**
	 * When an auto flag is set, computeScale derives the matching limit or unit from the data.
	 * When it is cleared, the stored value is kept as given.
	 */
	public boolean m_bAutoMin;
	public boolean m_bAutoMax;
	public boolean m_bAutoBase;
	public boolean m_bAutoMajor;
	public boolean m_bAutoMinor;
	public double m_dMinimum;
	public double m_dMaximum;
	/**
	 * Unit codes as addUnits uses them: 0 second, 1 minute, 2 hour, 3 day, 4 seven days, 5 month,
	 * 6 three months, 7 year. A larger code is a coarser unit, which the comparisons in
	 * computeScale, syncMajorToBase and setMajorUnitAndInterval depend on.
	 */
	public short m_sBaseUnit;
	public short m_sMajorUnit;
	public short m_sMinorUnit;
	/**
	 * Number of units per step. reset sets each of them to 1.
	 */
	public int m_iBaseUnitInterval;
	public int m_iMajorUnitInterval;
	public int m_iMinorUnitInterval;
	/**
	 * Makes day stepping and the limits skip weekend days, but only while the base unit is day
	 * (see isDateMode).
	 */
	private boolean dateMode;
	
	/**
	 * Shared cursor reused by loadNumber, firstSample and nextSample. Stepping loops hold this
	 * same object.
	 */
	private AxisSample sample = new AxisSample();
	/**
	 * One CellValue per base step from m_dMinimum to m_dMaximum inclusive, rebuilt by rebuild.
	 */
	private Array values = new Array(CellValue.class);
	/**
	 * Label positions at major steps. It stays empty when the major unit and interval equal the
	 * base ones, and labels then come straight from values.
	 */
	private Array bounds = new Array(CellValue.class);
	private DateTimeValue dateTime = new DateTimeValue();
	/**
	 * The single format that getFormat returns for every label. updateFormat refreshes it from the
	 * base unit.
	 */
	private ValueFormat copy = new ValueFormat(0, false);

	
	DateAxis(AxisOwner axis)
	{
		super(axis);
	}

	// Copy constructor.
	protected DateAxis(DateAxis src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new DateAxis(this, context);
	}

	@Override
	public void copy(BufferKey src, CopyContext context)
	{
		// The cast requires src to be a DateAxis. Scale settings are copied before the base class
		// copy runs.
		DateAxis temp = (DateAxis) src;
		m_dMinimum = temp.m_dMinimum;
		m_dMaximum = temp.m_dMaximum;
		m_sBaseUnit = temp.m_sBaseUnit;
		m_sMajorUnit = temp.m_sMajorUnit;
		m_sMinorUnit = temp.m_sMinorUnit;
		m_iBaseUnitInterval = temp.m_iBaseUnitInterval;
		m_iMajorUnitInterval = temp.m_iMajorUnitInterval;
		m_iMinorUnitInterval = temp.m_iMinorUnitInterval;
		m_bAutoBase = temp.m_bAutoBase;
		m_bAutoMin = temp.m_bAutoMin;
		m_bAutoMax = temp.m_bAutoMax;
		m_bAutoMajor = temp.m_bAutoMajor;
		m_bAutoMinor = temp.m_bAutoMinor;
		dateMode = temp.dateMode;
		super.copy(src, context);
	}

	@Override
	public boolean doOptimizeLabelFrequency()
	{
		return false;
	}

	@Override
	public int getExtendedValueCount()
	{
		return 0;
	}

	@Override
	public double getIntersection()
	{
		// Crossing at the maximum wins over auto crossing. Auto crossing sits at the minimum, and
		// otherwise the explicit intersection is used.
		if (m_bCrossMax)
			return m_dMaximum;
		else if (m_bAutoIntersection)
			return m_dMinimum;
		else
			return m_dIntersection;
	}

	@Override
	public double getIntersectionForLayout()
	{
		// Same choice as getIntersection, but expressed as a layout position, where an explicit
		// intersection becomes the slot index that indexOfValue finds for it.
		if (m_bCrossMax)
			return getMajorDivisionsForLayout();
		else if (m_bAutoIntersection)
			return 0;
		else
			return indexOfValue(m_dIntersection);
	}

	@Override
	public int getLabelCountForLayout()
	{
		// When bounds exist, one label is drawn per major step. Otherwise one label is drawn per
		// base slot.
		return hasBounds() ? boundCount() : getValueCount();
	}

	@Override
	public int getLabelIndexFromLayoutIndex(int layoutIndex)
	{
		// Converts a bound's date number back to its slot index. A null bound maps to
		// getValueCount, one past the last slot.
		if (hasBounds())
		{
			CellValue bound = boundAt(layoutIndex);
			return bound == null ? getValueCount() : indexOfValue(bound
					.getNumber());
		}
		else
			return layoutIndex;
	}

	@Override
	public int getLevelCountForLayout()
	{
		return 1;
	}

	public int getMajorUnitInterval() throws CellException
	{
		return m_iMajorUnitInterval;
	}

	public short getMajorUnitType() throws CellException
	{
		return m_sMajorUnit;
	}

	public double getMaximum() throws CellException
	{
		return m_dMaximum;
	}

	public double getMinimum() throws CellException
	{
		return m_dMinimum;
	}

	@Override
	public int getTickCountForLayout(boolean levels)
	{
		// Crossing between labels adds one tick, so 5 labels give 6 ticks.
		return levels
				? (getLabelCountForLayout() + (doCrossBetween() ? 1 : 0))
				: 0;
	}

	@Override
	public int getTickIndexFromLayoutIndex(int layoutIndex, boolean levels)
	{
		return levels ? getLabelIndexFromLayoutIndex(layoutIndex) : 0;
	}

	@Override
	public short getType()
	{
		return 2;
	}

	@Override
	public CellValue getValue(int level, int index)
	{
		// The level is ignored because the axis has a single level. index must be a valid slot in
		// values.
		return (CellValue) values.getObject(index);
	}

	@Override
	public int getValueCount()
	{
		return values.getSize();
	}
	
	@Override
	public boolean isAutoMajorUnit() throws CellException
	{
		return m_bAutoMajor;
	}

	public boolean isAutoMaximum() throws CellException
	{
		return m_bAutoMax;
	}

	public boolean isAutoMinimum() throws CellException
	{
		return m_bAutoMin;
	}

	@Override
	public boolean isAutoMinorUnit() throws CellException
	{
		return m_bAutoMinor;
	}

	@Override
	public boolean isScaledForLayout()
	{
		// Only an automatic major unit can be coarsened by scaleLinear.
		return m_bAutoMajor;
	}

	@Override
	public void scaleLinear(int direction)
	{
		// Direction 1 resets the major step to the base step. Any other direction coarsens it one
		// rung on a fixed ladder: seconds and minutes go 1 to 5, then 10, 15, 30, then the next
		// unit; hours go 1, 2, 6, 12, then day; days go 1, 2, 7, 14, then month; code 4 goes 1, 2,
		// then month; months go 1 to 4, then 6, then year; code 6 goes 1, 2, then year; years grow
		// by one. For example, a major of 4 minutes becomes 5, then 10.
		if (direction == 1)
			syncMajorToBase();
		else
			switch (m_sMajorUnit)
			{
			case 0:
			case 1:
				if (m_iMajorUnitInterval < 5)
					m_iMajorUnitInterval++;
				else if (m_iMajorUnitInterval < 10)
					m_iMajorUnitInterval = 10;
				else if (m_iMajorUnitInterval < 15)
					m_iMajorUnitInterval = 15;
				else if (m_iMajorUnitInterval < 30)
					m_iMajorUnitInterval = 30;
				else
				{
					// Moves from seconds to minutes, or from minutes to hours, restarting at
					// interval 1.
					m_sMajorUnit++;
					m_iMajorUnitInterval = 1;
				}
				break;
			case 2:
				if (m_iMajorUnitInterval < 2)
					m_iMajorUnitInterval++;
				else if (m_iMajorUnitInterval < 6)
					m_iMajorUnitInterval = 6;
				else if (m_iMajorUnitInterval < 12)
					m_iMajorUnitInterval = 12;
				else
				{
					m_sMajorUnit = 3;
					m_iMajorUnitInterval = 1;
				}
				break;
			case 3:
				if (m_iMajorUnitInterval < 2)
					m_iMajorUnitInterval++;
				else if (m_iMajorUnitInterval < 7)
					m_iMajorUnitInterval = 7;
				else if (m_iMajorUnitInterval < 14)
					m_iMajorUnitInterval = 14;
				else
				{
					// Day jumps to month, skipping code 4.
					m_sMajorUnit = 5;
					m_iMajorUnitInterval = 1;
				}
				break;
			case 4:
				if (m_iMajorUnitInterval < 2)
					m_iMajorUnitInterval++;
				else
				{
					m_sMajorUnit = 5;
					m_iMajorUnitInterval = 1;
				}
				break;
			case 5:
				if (m_iMajorUnitInterval < 4)
					m_iMajorUnitInterval++;
				else if (m_iMajorUnitInterval < 6)
					m_iMajorUnitInterval = 6;
				else
				{
					m_sMajorUnit = 7;
					m_iMajorUnitInterval = 1;
				}
				break;
			case 6:
				if (m_iMajorUnitInterval < 2)
					m_iMajorUnitInterval++;
				else
				{
					m_sMajorUnit = 7;
					m_iMajorUnitInterval = 1;
				}
				break;
			case 7:
				m_iMajorUnitInterval++;
				break;
			default:
				break;
			}
	}

	@Override
	public void setAutoMajorUnit(boolean auto) throws CellException
	{
		// Acts only on a real change. Turning auto on recomputes the scale, while turning it off
		// keeps the last derived value as the explicit one.
		if (m_bAutoMajor != auto)
		{
			m_bAutoMajor = auto;
			if (auto)
				recalculate();
		}
	}

	@Override
	public void setAutoMaximum(boolean auto) throws CellException
	{
		if (m_bAutoMax != auto)
		{
			m_bAutoMax = auto;
			if (auto)
				recalculate();
		}
	}

	@Override
	public void setAutoMinimum(boolean auto) throws CellException
	{
		if (m_bAutoMin != auto)
		{
			m_bAutoMin = auto;
			if (auto)
				recalculate();
		}
	}

	@Override
	public void setAutoMinorUnit(boolean auto) throws CellException
	{
		if (m_bAutoMinor != auto)
		{
			m_bAutoMinor = auto;
			if (auto)
				recalculate();
		}
	}

	@Override
	public void setMajorUnitAndInterval(short type, int interval)
			throws CellException
	{
		// After validation, a request made while the major unit is automatic is silently ignored.
		// With an explicit base, a major unit or interval below the base one is rejected.
		if (!ChartValidator.checkTimeUnitAndInterval(type, interval))
			throwBadArgument();
		if (!m_bAutoMajor)
		{
			if (!m_bAutoBase && (type < m_sBaseUnit || interval < m_iBaseUnitInterval))
				throwBadArgument();
			if (m_sMajorUnit != type || m_iMajorUnitInterval != interval)
			{
				m_sMajorUnit = type;
				m_iMajorUnitInterval = interval;
				recalculate();
			}
		}
	}

	@Override
	public void setMajorUnit(double major)
	{
		// The double is truncated to a unit code. Nothing is recalculated until the next rebuild.
		m_bAutoMajor = false;
		m_sMajorUnit = (short) major;
	}

	@Override
	public void setMinorUnitAndInterval(short type, int interval)
			throws CellException
	{
		if (!ChartValidator.checkTimeUnitAndInterval(type, interval))
			throwBadArgument();
		// Ignored while the minor unit is automatic.
		if (!m_bAutoMinor)
			if (m_sMinorUnit != type || m_iMinorUnitInterval != interval)
			{
				m_sMinorUnit = type;
				m_iMinorUnitInterval = interval;
				recalculate();
			}
	}

	@Override
	public void setMinorUnit(double minor) throws CellException
	{
		m_bAutoMinor = false;
		m_sMinorUnit = (short) minor;
	}
	
	public boolean setMaximum(double max)
	{
		// Returns whether the value changed, so that setMinAndMax recalculates once at most.
		if (m_dMaximum != max)
		{
			m_dMaximum = max;
			return true;
		}
		else
			return false;
	}

	public boolean setMinimum(double min)
	{
		if (m_dMinimum != min)
		{
			m_dMinimum = min;
			return true;
		}
		else
			return false;
	}

	@Override
	public void setMinAndMax(double minimum, double maximum)
			throws CellException
	{
		// Order is checked only when both limits are explicit. An automatic limit ignores its
		// argument entirely, including validity.
		if (!m_bAutoMin && !m_bAutoMax && minimum > maximum)
			throwBadArgument();
		if (!m_bAutoMin && !DateTimeValue.isValidDate(minimum))
			throwBadArgument();
		if (!m_bAutoMax && !DateTimeValue.isValidDate(maximum))
			throwBadArgument();
		boolean changed = false;
		if (!m_bAutoMin && setMinimum(minimum))
			changed = true;
		if (!m_bAutoMax && setMaximum(maximum))
			changed = true;
		if (changed)
			recalculate();
	}
	
	@Override
	public void updateValues()
	{
		// Bounds are left empty when major equals base. If the unit differs, bounds step from the
		// minimum by the major unit. If only the interval differs, every interval-th slot is
		// taken; for example, with daily slots 0 to 30 and a major interval of 7, bounds hold
		// slots 0, 7, 14, 21 and 28.
		truncate(bounds, 0);
		boolean rescale = m_sMajorUnit != m_sBaseUnit;
		boolean reinterval = m_iMajorUnitInterval != m_iBaseUnitInterval;
		if (rescale)
		{
			for (AxisSample sample = firstSample(); sample != null; sample = nextSample(m_sMajorUnit, m_iMajorUnitInterval))
				addNumber(bounds, sample.number);
		}
		else if (reinterval)
		{
			int count = getValueCount();
			for (int ii = 0; ii < count; ii += m_iMajorUnitInterval)
				addNumber(bounds, numberAt(ii));
		}
	}

	@Override
	public void validate()
	{
	}

	@Override
	public TextSink valueToBufferForLayout(int index, int tick,
			TextSink buffer)
	{
		return formatValue(index, tick, buffer);
	}

	@Override
	boolean isValidValue(double value)
	{
		return DateTimeValue.isValidDate(value);
	}

	@Override
	double getValueAt(int layoutIndex)
	{
		// Reads the source value at the index, finds the slot holding it, and returns that slot's
		// date number.
		return numberAt(getLayoutIndex(layoutIndex));
	}

	@Override
	int getLayoutIndex(int valueIndex)
	{
		// Maps a source value to the index of the date slot that holds it.
		loadNumber(valueIndex);
		return indexOfValue(sample.number);
	}

	@Override
	CellValue getBoundOrValue(int level, int index)
	{
		return hasBounds() ? boundAt(index) : getValue(level, index);
	}

	@Override
	ValueFormat getFormat(int labelIndex)
	{
		return copy;
	}

	@Override
	double getMinimumOffset()
	{
		double span;
		// Half a step of offset applies when the axis crosses between labels. With an automatic
		// minimum, the truncated data minimum divided by the base step is returned.
		double offset = doCrossBetween() ? 0.5 : 0;
		if (m_bAutoMin)
		{
			double min = truncateToUnit(extremum(true));
			span = min / baseStep();
			return span + offset;
		}
		else
		{
			// Counts the padding steps not covered by the explicit minimum. For example, with
			// padding of 2 one-day steps, data minimum 100 and m_dMinimum 99: min = 98, excess =
			// (2 - 1) / 1 = 1. The result never drops below the offset.
			double excessCount = Chart.toStepCount(getAxis().getPadding(false));
			span = excessCount * baseStep();
			double min = truncateToUnit(extremum(true)) - span;
			double excess = (span - (m_dMinimum - min)) / baseStep();
			return Math.max(offset, excess + offset);
		}
	}

	@Override
	double getMaximumOffset()
	{
		double span;
		if (m_bAutoMax)
		{
			// Auto max is unbounded.
			return Double.MAX_VALUE;
		}
		else
		{
			double excessCount = Chart.toStepCount(getAxis()
					.getPadding(true));
			span = excessCount * baseStep();
			double max = truncateToUnit(extremum(false)) + span;
			// Mirrors the minimum case. With padding of 2 steps, data maximum 200 and m_dMaximum
			// 201: max = 202, excess = (2 - 1) / 1 = 1.
			double excess = (span - (max - m_dMaximum)) / baseStep();
			double offset = doCrossBetween() ? 0.5 : 0;
			return Math.max(offset, excess + offset);
		}
	}

	@Override
	void reset()
	{
		super.reset();
		// Defaults are limits of 1, every unit as day with interval 1, every flag automatic, and
		// date mode off. The format is then refreshed for the day base.
		m_dMaximum = 1;
		m_dMinimum = 1;
		m_iMinorUnitInterval = 1;
		m_iMajorUnitInterval = 1;
		m_iBaseUnitInterval = 1;
		m_sMinorUnit = 3;
		m_sMajorUnit = 3;
		m_sBaseUnit = 3;
		m_bAutoMinor = true;
		m_bAutoMajor = true;
		m_bAutoMax = true;
		m_bAutoMin = true;
		m_bAutoBase = true;
		dateMode = false;
		updateFormat();
	}

	@Override
	boolean isValidIndex(int index)
	{
		// A source index is valid only if its value is numeric, is already aligned to the base
		// unit, is not a weekend day in date mode, and lies within the first and last slots.
		if (!loadNumber(index))
			return false;
		double value = truncateToUnit(sample.number);
		if (adjustToWeekday(value, true) != value)
			return false;
		return value >= numberAt(0)
				&& value <= numberAt(getValueCount() - 1);
	}

	@Override
	void updateData()
	{
		// The base class refreshes the source data first, so that rebuild derives the scale from
		// the new values.
		super.updateData();
		rebuild();
	}

	private boolean loadNumber(int index)
	{
		// Reads the source data through super.getValue, not the slot list that this class's
		// getValue returns.
		CellValue val = super.getValue(0, index);
		if (val != null && val.isNumber())
		{
			sample.number = val.getNumber();
			return true;
		}
		else
			return false;
	}

	private double clamp(double value)
	{
		// Bounds the value into the fixed range 0 to 2958465.
		return NumericUtils.bound(0, value, 2958465.0);
	}

	private double baseStep()
	{
		// Length of one base step, measured as the numeric distance from date number 0.
		return addUnits(0, m_sBaseUnit, m_iBaseUnitInterval);
	}

	private double numberAt(int index)
	{
		return getValue(0, index).getNumber();
	}

	private AxisSample firstSample()
	{
		// Resets the shared cursor to the minimum to start a stepping loop.
		sample.setValid(true);
		sample.number = m_dMinimum;
		return sample;
	}

	private double extremum(boolean minimum)
	{
		// Non-numeric sources are skipped. If none are numeric, the result is 0. For example,
		// sources 44990, text and 45000 give a minimum of 44990 and a maximum of 45000, which are
		// then clamped.
		double match = Double.NaN;
		int valueCount = getSourceCount();
		for (int ii = 0; ii < valueCount; ii++)
		{
			if (loadNumber(ii))
			{
				double current = sample.number;
				if (Double.isNaN(match))
					match = current;
				else
					match = minimum ? Math.min(current, match)
							: Math.max(current, match);
			}
		}
		match = Double.isNaN(match) ? 0 : match;
		match = clamp(match);
		return match;
	}

	private CellValue boundAt(int index)
	{
		return (CellValue) bounds.getObject(index);
	}

	private int boundCount()
	{
		return bounds.getSize();
	}

	private double minimumStep()
	{
		// Smallest gap between consecutive numeric source values, or 0 if none.
		double previous = Double.NaN;
		// Compares neighbours in source order, not sorted order, so 10, 13, 11 gives gaps 3 and 2
		// and a step of 2. The scan stops early at a gap of 0.
		double step = Double.NaN;
		int valueCount = getSourceCount();
		for (int ii = 0; ii < valueCount; ii++)
		{
			if (loadNumber(ii))
			{
				double current = sample.number;
				if (!Double.isNaN(previous))
				{
					double difference = Math.abs(current - previous);
					step = Double.isNaN(step) ? difference : Math.min(step,
							difference);
					if (step == 0)
						break;
				}
				previous = current;
			}
		}
		step = Double.isNaN(step) ? 0 : step;
		return step;
	}

	private double addUnits(double source, short type, int units)
	{
		// Time units keep the time of day and add seconds, minutes or hours. Date units drop the
		// time and add days, 7-day blocks, months, 3-month blocks or years. Any other code leaves
		// the date unchanged.
		if (isTimeUnit(type))
		{
			dateTime.numberToDateTime(source, 0);
			switch (type)
			{
			case 0:
				dateTime.m_nSecond += units;
				break;
			case 1:
				dateTime.m_nMinute += units;
				break;
			case 2:
				dateTime.m_nHour += units;
				break;
			default:
				break;
			}
			dateTime.dateTimeToNumber();
		}
		else
		{
			dateTime.numberToDate(source, 0);
			switch (type)
			{
			case 3:
				dateTime.m_nDay += units;
				// In date mode, a day step that lands on a weekend is pushed forward to the next
				// weekday.
				normalizeWeekend(dateTime, true);
				break;
			case 4:
				dateTime.m_nDay += 7 * units;
				break;
			case 5:
				dateTime.m_nMonth += units;
				break;
			case 6:
				dateTime.m_nMonth += 3 * units;
				break;
			case 7:
				dateTime.m_nYear += units;
				break;
			default:
				break;
			}
			dateTime.dateToNumber();
		}
		return dateTime.m_nNumber;
	}

	private AxisSample nextSample(short type, int interval)
	{
		sample.number = addUnits(sample.number, type, interval);
		// Returns null once the cursor passes the maximum, which ends the loop. The maximum itself
		// is still included.
		return sample.number > m_dMaximum ? null : sample;
	}

	private void recalculate()
	{
		// Rebuilds first, then invalidates the owning axis and flags the change.
		rebuild();
		getAxis().invalidate();
		super.setChanged(true);
	}

	private boolean hasBounds()
	{
		return boundCount() > 0;
	}

	/**
	 * Returns true when {@code type} is a time unit (second, minute or hour).
	 */
	private boolean isTimeUnit(short type)
	{
		return type == 0 || type == 1
				|| type == 2;
	}

	private void computeScale()
	{
		double min = m_dMinimum;
		double max = m_dMaximum;
		// Adjust limits for auto.
		if (m_bAutoMax)
		{
			// An automatic limit comes from the data, but it never crosses an explicit opposite
			// limit, which wins.
			max = extremum(false);
			if (!m_bAutoMin && min > max)
				max = min;
		}
		if (m_bAutoMin)
		{
			min = extremum(true);
			if (!m_bAutoMax && max < min)
				min = max;
		}
		// Derive a time unit suitable for displaying the specified value range.
		int timeUnit;
		double range = max - min;
		// A range or gap of 0 falls back to day. A range below 1 picks second, minute or hour from
		// the smallest gap. Otherwise a gap under 28 gives day, under 365 gives month, and
		// anything larger gives year; for example, a gap of 31 gives month.
		if (range == 0)
			timeUnit = 3;
		else
		{
			double gap = minimumStep();
			if (gap == 0)
				timeUnit = 3;
			else if (range < 1)
			{
				// Treats the gap itself as a date-time value to measure its length in minutes and
				// hours.
				dateTime.numberToDateTime(gap, 0);
				if (dateTime.getTotalMinutes() < 1)
					timeUnit = 0;
				else if (dateTime.getTotalHours() < 1)
					timeUnit = 1;
				else
					timeUnit = 2;
			}
			else if (gap < 28)
				timeUnit = 3;
			else if (gap < 365)
				timeUnit = 5;
			else
				timeUnit = 7;
		}
		if (m_bAutoBase)
		{
			// Set base to the derived time unit, but no larger than an
			// explicitly set major or minor unit.
			m_sBaseUnit = (short) timeUnit;
			m_iBaseUnitInterval = 1;
			if (!m_bAutoMajor)
			{
				// The unit and the interval are capped independently, so the base is never
				// coarser, nor longer in interval, than an explicit major or minor.
				if (m_sMajorUnit < m_sBaseUnit)
					m_sBaseUnit = m_sMajorUnit;
				if (m_iMajorUnitInterval < m_iBaseUnitInterval)
					m_iBaseUnitInterval = m_iMajorUnitInterval;
			}
			if (!m_bAutoMinor)
			{
				if (m_sMinorUnit < m_sBaseUnit)
					m_sBaseUnit = m_sMinorUnit;
				if (m_iMinorUnitInterval < m_iBaseUnitInterval)
					m_iBaseUnitInterval = m_iMinorUnitInterval;
			}
		}
		if (m_bAutoMajor)
		{
			// Default major to base rather than calculating.
			syncMajorToBase();
		}
		if (m_bAutoMinor)
		{
			// Default minor to major rather than calculating.
			m_sMinorUnit = m_sMajorUnit;
			m_iMinorUnitInterval = m_iMajorUnitInterval;
		}
		// Truncate the range to the nearest time unit.
		m_dMinimum = truncateToUnit(min);
		m_dMaximum = truncateToUnit(max);
		
		// Adjust to weekdays.
		m_dMinimum = adjustToWeekday(m_dMinimum, true);
		m_dMaximum = adjustToWeekday(m_dMaximum, false);
		if (m_dMaximum < m_dMinimum)
			m_dMaximum = m_dMinimum;
		
		// Pad the range by the number of base steps the axis asks for.
		if (m_bAutoMin)
		{
			// Decrement minimum as demanded.
			double temp = getAxis().getPadding(false);
			if (temp != 0.0)
			{
				// For example, padding of 2 steps on a 1-day base moves a minimum of 100 to 98,
				// then clamps it.
				m_dMinimum -= Chart.toStepCount(temp) * baseStep();
				m_dMinimum = clamp(m_dMinimum);
			}
		}
		if (m_bAutoMax)
		{
			// Increment maximum as demanded.
			double temp = getAxis().getPadding(true);
			if (temp != 0.0)
			{
				m_dMaximum += Chart.toStepCount(temp) * baseStep();
				m_dMaximum = clamp(m_dMaximum);
			}
		}
	}

	private void syncMajorToBase()
	{
		// Major follows base but is never finer than an explicit minor. The unit and interval are
		// raised separately.
		m_sMajorUnit = m_sBaseUnit;
		m_iMajorUnitInterval = m_iBaseUnitInterval;
		if (!m_bAutoMinor)
		{
			if (m_sMinorUnit > m_sMajorUnit)
				m_sMajorUnit = m_sMinorUnit;
			if (m_iMinorUnitInterval > m_iMajorUnitInterval)
				m_iMajorUnitInterval = m_iMinorUnitInterval;
		}
	}

	private double truncateToUnit(double value)
	{
		// Drops every part below the base unit. Week snaps back to weekday 1, month to day 1,
		// quarter to the first day of its quarter, and year to January 1, so a mid-March value
		// under a month base becomes March 1. The day unit only drops the time.
		if (isTimeUnit(m_sBaseUnit))
		{
			dateTime.numberToDateTime(value, 0);
			switch (m_sBaseUnit)
			{
			case 0:
				dateTime.m_nMilliSecond = 0;
				break;
			case 1:
				dateTime.m_nMilliSecond = 0;
				dateTime.m_nSecond = 0;
				break;
			case 2:
				dateTime.m_nMilliSecond = 0;
				dateTime.m_nSecond = 0;
				dateTime.m_nMinute = 0;
				break;
			default:
				break;
			}
			dateTime.dateTimeToNumber();
		}
		else
		{
			dateTime.numberToDate(value, 0);
			switch (m_sBaseUnit)
			{
			case 4:
				dateTime.m_nDay -= (dateTime.m_nWeekday - 1);
				break;
			case 5:
				dateTime.m_nDay = 1;
				break;
			case 6:
				dateTime.m_nMonth = dateTime.getFirstMonthOfQuarter();
				dateTime.m_nDay = 1;
				break;
			case 7:
				dateTime.m_nDay = 1;
				dateTime.m_nMonth = 1;
				break;
			default:
				break;
			}
			dateTime.dateToNumber();
		}
		return dateTime.m_nNumber;
	}

	private void rebuild()
	{
		// computeScale must run first, because the format and the stepping both read the derived
		// base unit and limits. updateValues runs last because it reads the filled values.
		computeScale();
		updateFormat();
		truncate(values, 0);
		for (AxisSample sample = firstSample(); sample != null; sample = nextSample(m_sBaseUnit, m_iBaseUnitInterval))
			addNumber(values, sample.number);
		updateValues();
	}

	private void updateFormat()
	{
		// Pick the automatic date format that fits the base unit.
		int format;
		// Finer units map to higher automatic format indices, from year 0 up to second 5. An
		// unknown unit maps to -1.
		switch (m_sBaseUnit)
		{
		case 0:
			format = 5;
			break;
		case 1:
			format = 4;
			break;
		case 2:
			format = 3;
			break;
		case 3:
		case 4:
			format = 2;
			break;
		case 5:
		case 6:
			format = 1;
			break;
		case 7:
			format = 0;
			break;
		default:
			format = -1;
			break;
		}
		ThreadLocale locale = getLocale();
		Chart.applyFormat(copy, locale, locale.getExtendedLocaleInfo()
				.getAutomaticFormat((short) format));
	}

	private int indexOfValue(double number)
	{
		// Values below the minimum map to slot 0. With one slot or none, the result is 0.
		if (number < m_dMinimum)
			return 0;
		int index = -1;
		int valueCount = getValueCount();
		if (valueCount > 1)
		{
			// Estimates a starting slot proportionally, then scans forward for the bracketing
			// pair; with no bracket, the last slot is used. For example, with slots 0 to 100 and
			// number 50, first = 50/100 × 101 − 1 = 49, and the scan finds slot 50.
			int first = (int) Math.max(
					(number - m_dMinimum) / (m_dMaximum - m_dMinimum)
							* valueCount - 1, 0);
			int last = valueCount - 1;
			for (int ii = first; ii < last; ii++)
			{
				if (number >= numberAt(ii) && number < numberAt(ii + 1))
				{
					index = ii;
					break;
				}
			}
			if (index < 0)
				index = last;
		}
		else
			index = 0;
		return index;
	}

	
	private double adjustToWeekday(double number, boolean forward)
	{
		// Outside date mode, the number is returned unchanged.
		if (isDateMode())
		{
			dateTime.numberToDate(number, 0);
			if (dateTime.isWeekend())
			{
				shiftWeekend(dateTime, forward);
				dateTime.dateToNumber();
				number = dateTime.m_nNumber;
			}
		}
		return number;
	}

	private void normalizeWeekend(DateTimeValue dateTime, boolean forward)
	{
		if (isDateMode())
		{
			// Round-trips through the number to refresh the weekday after the day arithmetic,
			// before shifting.
			dateTime.dateToNumber();
			dateTime.numberToDate(0);
			shiftWeekend(dateTime, forward);
		}
	}

	private boolean isDateMode()
	{
		// Weekend skipping applies only while the base unit is day.
		return dateMode && m_sBaseUnit == 3;
	}

	private void shiftWeekend(DateTimeValue dateTime, boolean forward)
	{
		// Forward moves land on weekday 2 and backward moves on weekday 6; for example, weekday 7
		// goes +2 forward or −1 back.
		switch (dateTime.m_nWeekday)
		{
		case 1:
			dateTime.m_nDay += forward ? 1 : -2;
			break;
		case 7:
			dateTime.m_nDay += forward ? 2 : -1;
			break;
		default:
			break;
		}
	}

	public void setBaseUnit(short m_sBaseUnit)
	{
		// Fixes the base unit explicitly. It takes effect at the next rebuild, since nothing is
		// recalculated here.
		m_bAutoBase = false;
		this.m_sBaseUnit = m_sBaseUnit;
	}

	public void setMajorUnit(short m_sMajorUnit)
	{
		// Fixes the major unit without recalculating or validating it against the base.
		m_bAutoMajor = false;
		this.m_sMajorUnit = m_sMajorUnit;		
	}

	public void setMajorUnitInterval(int m_iMajorUnitInterval)
	{
		// Fixes the major interval without recalculating.
		m_bAutoMajor = false;
		this.m_iMajorUnitInterval = m_iMajorUnitInterval;
	}

	public void setMinorUnitInterval(int m_iMinorUnitInterval)
	{
		// Fixes the minor interval without recalculating.
		m_bAutoMinor = false;
		this.m_iMinorUnitInterval = m_iMinorUnitInterval;
	}	
	
}
