package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * One value of a chart point (its y value, x value or bubble size) as it is plotted: the number
 * taken from the data source's value, which is kept for its number format.
 */
public class DataSlot extends CellValue
{
	/** The value the slot was loaded from; null when it was set directly. */
	private CellValue source;

	public DataSlot()
	{
	}

	protected DataSlot(DataSlot src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	public CloneableNode newInstance(CopyContext cc)
	{
		return new DataSlot(this, cc);
	}

	@Override
	public void copy(BufferKey key, CopyContext cc)
	{
		super.copy(key, cc);
		source = ((DataSlot) key).source;
	}

	/**
	 * Takes a value from the data source. Only a number can be plotted: an empty value leaves the
	 * slot empty, any other value puts 0 in it; both return false.
	 */
	public boolean load(CellValue value)
	{
		source = value;
		if (value == null || value.isEmpty())
		{
			setEmpty();
			return false;
		}
		if (value.isNumber())
		{
			super.setValue(value.getNumber());
			return true;
		}
		super.setValue(0.0);
		return false;
	}

	@Override
	public void setValue(double number)
	{
		source = null;
		super.setValue(number);
	}

	/** The plotted number. */
	public double getValue()
	{
		return m_nNumber;
	}

	public boolean isValueSet()
	{
		return !isEmpty();
	}

	/** The value as loaded, with its number format; the slot itself when it was set directly. */
	public CellValue getCellValue()
	{
		return source != null ? source : this;
	}
}
