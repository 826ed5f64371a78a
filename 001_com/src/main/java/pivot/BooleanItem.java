package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

/** A logical value among the values of a cache field. */
public class BooleanItem extends CacheItem
{
	private final boolean value;

	BooleanItem(boolean value)
	{
		this.value = value;
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext si)
	{
		return new BooleanItem(value);
	}

	boolean booleanValue()
	{
		return value;
	}

	@Override
	protected Object getKey()
	{
		return Boolean.valueOf(value);
	}

	@Override
	protected double getNumber()
	{
		return value ? 1 : 0;
	}

	@Override
	public int compare(BufferKey key)
	{
		if (key instanceof BooleanItem)
		{
			return compareValues(value, ((BooleanItem) key).value);
		}
		return 1;
	}

	/** FALSE sorts before TRUE. */
	private static int compareValues(boolean a, boolean b)
	{
		return a == b ? 0 : (a ? 1 : -1);
	}

	@Override
	protected CharBuffer getValueAsCharBuffer(ThreadLocale ic)
	{
		CellValue cv = new CellValue();
		cv.setValue(value);
		CharBuffer cb = new CharBuffer();
		cv.getText(cb, ic);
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
		return 7;
	}

	@Override
	protected int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin)
	{
		return compareValues(value, ((BooleanItem) other).value);
	}
}
