package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

/** The empty value of a cache field; a field has at most one. */
public class BlankItem extends CacheItem
{
	BlankItem()
	{
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext si)
	{
		return new BlankItem();
	}

	@Override
	protected Object getKey()
	{
		return null;
	}

	@Override
	public int compare(BufferKey key)
	{
		return key instanceof BlankItem ? 0 : 1;
	}

	@Override
	protected CharBuffer getValueAsCharBuffer(ThreadLocale ic)
	{
		return new CharBuffer();
	}

	@Override
	protected void getValueInValue(CellValue cv)
	{
		cv.setEmpty();
	}

	/** Blanks sort after every other kind of value. */
	@Override
	protected int getSortingPriority()
	{
		return 9;
	}

	@Override
	protected int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin)
	{
		return 0;
	}
}
