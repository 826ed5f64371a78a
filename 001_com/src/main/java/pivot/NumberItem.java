package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

/** A number among the values of a cache field. */
public class NumberItem extends CacheItem
{
	private final double value;

	NumberItem(double value)
	{
		this.value = value;
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext si)
	{
		return new NumberItem(value);
	}

	@Override
	protected Object getKey()
	{
		return Double.valueOf(value);
	}

	@Override
	protected double getNumber()
	{
		return value;
	}

	@Override
	public int compare(BufferKey key)
	{
		if (key instanceof NumberItem)
		{
			return Double.compare(value, ((NumberItem) key).value);
		}
		return 1;
	}

	@Override
	protected CharBuffer getValueAsCharBuffer(ThreadLocale ic)
	{
		CharBuffer cb = new CharBuffer();
		appendNumber(ic, cb, value);
		return cb;
	}

	@Override
	protected void getValueInValue(CellValue cv)
	{
		cv.setValue(value);
	}

	@Override
	protected int getSortingPriority()
	{
		return 4;
	}

	@Override
	protected int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin)
	{
		return Double.compare(value, ((NumberItem) other).value);
	}
}
