package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

/** An error value among the values of a cache field, kept as an internal error code. */
public class ErrorItem extends CacheItem
{
	private final int errorCode;

	/**
	 * @param cooked true when code is a stored (file) error code, which is turned into the internal
	 * code
	 */
	ErrorItem(int code, boolean cooked)
	{
		this.errorCode = cooked ? CellValue.cvtFromExcelError(code) : code;
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext si)
	{
		return new ErrorItem(errorCode, false);
	}

	int getErrorCode()
	{
		return errorCode;
	}

	@Override
	protected Object getKey()
	{
		return Integer.valueOf(errorCode);
	}

	@Override
	public int compare(BufferKey key)
	{
		if (key instanceof ErrorItem)
		{
			return Integer.compare(errorCode, ((ErrorItem) key).errorCode);
		}
		return 1;
	}

	@Override
	protected CharBuffer getValueAsCharBuffer(ThreadLocale ic)
	{
		CellValue cv = new CellValue();
		cv.setError(errorCode);
		CharBuffer cb = new CharBuffer();
		cv.getText(cb, ic);
		return cb;
	}

	@Override
	protected void getValueInValue(CellValue cv)
	{
		cv.setError(errorCode);
	}

	@Override
	protected int getSortingPriority()
	{
		return 8;
	}

	@Override
	protected int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin)
	{
		return Integer.compare(errorCode, ((ErrorItem) other).errorCode);
	}
}
