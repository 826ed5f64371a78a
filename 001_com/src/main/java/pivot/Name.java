package pivot;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.CopyContext;

/**
 * A name in the formula of a calculated field or item: a cache field, or an item of it given by
 * name or by position. A position is absolute (the n-th item, kept 0-based) or, when signed, an
 * offset from the item being computed. While a formula is evaluated, each name holds the value
 * of what it refers to, or an error code.
 */
public class Name extends BufferBase
{
	private CacheField cacheField;
	private CacheItem item;
	private boolean fieldFlag;
	private boolean hasItem;
	/** True for names that give their item by position. */
	private boolean relative;
	/** True when the position is an offset from the item being computed. */
	private boolean signed;
	private int indexValue;
	private boolean nameError;
	private boolean formulaItem;
	private boolean spareFlag;
	private int fieldIndex;
	private int itemIndex;

	private double value;
	private double errorCode;

	public Name()
	{
	}

	@Override
	public void copy(BufferKey source, CopyContext si)
	{
		Name other = (Name) source;
		cacheField = other.cacheField;
		item = other.item;
		fieldFlag = other.fieldFlag;
		hasItem = other.hasItem;
		relative = other.relative;
		signed = other.signed;
		indexValue = other.indexValue;
		nameError = other.nameError;
		formulaItem = other.formulaItem;
		spareFlag = other.spareFlag;
		fieldIndex = other.fieldIndex;
		itemIndex = other.itemIndex;
		value = other.value;
		errorCode = other.errorCode;
		super.copy(source, si);
	}

	/** Back to a fresh name, so an entry kept for reuse by the parser carries nothing over. */
	public void reset()
	{
		cacheField = null;
		item = null;
		fieldFlag = false;
		hasItem = false;
		relative = false;
		signed = false;
		indexValue = 0;
		nameError = false;
		formulaItem = false;
		spareFlag = false;
		fieldIndex = 0;
		itemIndex = 0;
		value = 0;
		errorCode = 0;
	}

	// ---------------------------------------------------------------- what the name refers to

	public CacheField getCacheField()
	{
		return cacheField;
	}

	public void setCacheField(CacheField cacheField)
	{
		this.cacheField = cacheField;
	}

	/** The item named, for names that give their item by name. */
	public CacheItem getValueRef()
	{
		return item;
	}

	public void setValueRef(CacheItem item)
	{
		this.item = item;
		hasItem = true;
	}

	public void setFieldFlag(boolean fieldFlag)
	{
		this.fieldFlag = fieldFlag;
	}

	/** True when the name refers to an item rather than to a whole field. */
	public boolean isItemReference()
	{
		return hasItem;
	}

	public void setHasItem(boolean hasItem)
	{
		this.hasItem = hasItem;
	}

	/** True when the item is given by position. */
	public boolean isIndexed()
	{
		return relative;
	}

	public void setRelative(boolean relative)
	{
		this.relative = relative;
		if (relative)
		{
			hasItem = true;
		}
	}

	/** True when the position is an offset from the item being computed. */
	public boolean isSigned()
	{
		return signed;
	}

	public void setIndexed(boolean signed)
	{
		this.signed = signed;
	}

	/** The position: 0-based, or the signed offset. */
	public int getIndexValue()
	{
		return indexValue;
	}

	public void setIndexValue(int indexValue)
	{
		this.indexValue = indexValue;
	}

	/** True when what the name refers to no longer exists. */
	public boolean isNameError()
	{
		return nameError;
	}

	public void setNameError(boolean nameError)
	{
		this.nameError = nameError;
	}

	public void setFormulaItem(boolean formulaItem)
	{
		this.formulaItem = formulaItem;
	}

	public void setSpareFlag(boolean spareFlag)
	{
		this.spareFlag = spareFlag;
	}

	/** The cache field index, as a file gives it. */
	public void setFieldIndex(int fieldIndex)
	{
		this.fieldIndex = fieldIndex;
	}

	/** The item index in the cache field, as a file gives it. */
	public void setItemIndex(int itemIndex)
	{
		this.itemIndex = itemIndex;
	}

	// ---------------------------------------------------------------- value while evaluating

	public void setValue(double value)
	{
		this.value = value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	/** An internal error code; 0 for none. */
	public void setErrorCode(double errorCode)
	{
		this.errorCode = errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	/** Puts the value the name holds, or its error, into value. */
	void fillValue(CellValue cv)
	{
		if (errorCode != 0)
		{
			cv.setError((int) errorCode);
		}
		else
		{
			cv.setValue(value);
		}
	}

	// ---------------------------------------------------------------- text

	/**
	 * Writes the name as a formula shows it: Field, Field[Item], Field[n] for the n-th item or
	 * Field[+n] and Field[-n] for offsets; names that need it are quoted.
	 */
	void unparseTo(PivotRangeImpl context, CollationWeightTable wt, CharBuffer text)
	{
		if (cacheField != null)
		{
			appendQuoted(wt, cacheField.getName(), text);
		}
		if (!hasItem)
		{
			return;
		}
		text.append('[');
		if (relative)
		{
			if (signed)
			{
				if (indexValue >= 0)
				{
					text.append('+');
				}
				text.append(indexValue);
			}
			else
			{
				text.append(indexValue + 1);
			}
		}
		else if (item != null && cacheField != null)
		{
			appendQuoted(wt, item.getValueAsCharBuffer(cacheField.getCache().getGroupInfo()), text);
		}
		text.append(']');
	}

	private static void appendQuoted(CollationWeightTable wt, CharBuffer name, CharBuffer text)
	{
		boolean quote = name.m_nLength > 0
				&& (wt.needsQuotes(name) || !wt.isLetter(wt.getParseWeight(name.charAt(0))));
		if (quote)
		{
			text.append('\'');
		}
		text.concat3dPart(wt, name, quote);
		if (quote)
		{
			text.append('\'');
		}
	}

	/** The names of one formula. */
	public static class Array extends com.mirafen.util.Array
	{
		public Array()
		{
			super(Name.class);
		}

		public Name get(int index)
		{
			return (Name) getObject(index);
		}
	}
}
