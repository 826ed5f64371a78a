package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.StringComparator;
import com.mirafen.util.ThreadLocale;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * A text among the values of a cache field, or the name of a calculated item (which has no source
 * value and is marked calculated).
 */
public class StringItem extends CacheItem
{
	/** Map from item text to item in which texts that differ only in case are the same key. */
	public static class Hashtable extends TreeMap
	{
		public Hashtable(final StringComparator comparator, int capacity)
		{
			super(new Comparator()
			{
				public int compare(Object first, Object second)
				{
					CharBuffer a = (CharBuffer) first;
					CharBuffer b = (CharBuffer) second;
					return comparator.compare(a.m_chars, a.m_nLength, b.m_chars, b.m_nLength, true);
				}
			});
		}
	}

	private final CharBuffer text;
	private boolean calculated;

	StringItem(CharBuffer text)
	{
		this.text = new CharBuffer(text);
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext si)
	{
		StringItem copy = new StringItem(text);
		copy.calculated = calculated;
		return copy;
	}

	protected void setCalculated(boolean calculated)
	{
		this.calculated = calculated;
	}

	@Override
	public boolean isCalculated()
	{
		return calculated;
	}

	/** The text that names this item. */
	protected CharBuffer getItemKey()
	{
		return text;
	}

	@Override
	protected Object getKey()
	{
		return text;
	}

	@Override
	public int compare(BufferKey key)
	{
		if (key instanceof StringItem)
		{
			return text.compare(((StringItem) key).text);
		}
		return 1;
	}

	@Override
	protected CharBuffer getValueAsCharBuffer(ThreadLocale ic)
	{
		return text;
	}

	@Override
	protected void getValueInValue(CellValue cv)
	{
		cv.setValue(text);
	}

	@Override
	protected int getSortingPriority()
	{
		return 6;
	}

	@Override
	protected int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin)
	{
		return text.compare(ic, ((StringItem) other).text, ignoreCase);
	}
}
