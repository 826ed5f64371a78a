/*
 * Turns names in pivot formula text into index tokens and evaluates them against the pivot body.
 * getNextIndexToken reads either a quoted name or a bare name into textBuffer and hands it to
 * parseReference, which matches it as a field, a field followed by a bracketed position or item, a
 * page field, or a lone item name. Each match is stored once in names, and currentIndex and
 * currentTokenId describe the latest one, so callers read them right after a successful call. The
 * digitsAllowed, pageEnabled, usePendingFields and clipEnabled flags decide which forms are
 * accepted, and clear resets them together with the tokens.
 */
package pivot;

import com.mirafen.ss.ReferenceException;
import com.mirafen.ss.Book;
import com.mirafen.ss.IndexTokenReader;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.CompareFlags;
import com.mirafen.util.StringComparator;
import com.mirafen.util.WeightCursor;

public class PtSource extends BufferBase implements IndexTokenReader
{
	/**
	 * The pivot range that supplies the fields, items, page fields and string comparator for every
	 * lookup.
	 */
	private PivotRangeImpl context;
	private PtSource parent;
	private PivotField currentField;
	/**
	 * Kept free of repeats by addPendingField; when usePendingFields is on, item lookups and field
	 * references are limited to these fields.
	 */
	private PivotField.Array pendingFields;
	private boolean digitsAllowed, pageEnabled,
					usePendingFields, clipEnabled;
	/**
	 * Tokens matched so far; their positions are what getCurrentIndex, getValue and getUnparseText
	 * address.
	 */
	private Name.Array names;
	private CalcFormulas.Field sourceField;
	private transient double numericValue, compareValue;
	transient CharBuffer textBuffer;
	private transient short currentTokenId;
	private transient PivotField.Array bodyFields;
	private transient SD.Array bodyCells;
	/**
	 * Position in names of the token matched by the latest successful match.
	 */
	private transient int currentIndex;

	protected PtSource(PivotRangeImpl context)
	{
		this.context = context;
		names = new Name.Array();
		pendingFields = new PivotField.Array();
		textBuffer = new CharBuffer();
	}

	protected Book getWorkbook()
	{
		return context.getBook();
	}

	protected PivotRangeImpl getContext()
	{
		return context;
	}

	protected PtSource getParent()
	{
		return parent;
	}

	protected void setParent(PtSource parent)
	{
		this.parent = parent;
	}

	/** The field whose items the names read are looked up in first. */
	protected void setCurrentField(PivotField field)
	{
		this.currentField = field;
	}

	protected boolean isDigitsAllowed()
	{
		return digitsAllowed;
	}

	protected void setDigitsAllowed(boolean digitsAllowed)
	{
		this.digitsAllowed = digitsAllowed;
	}

	protected boolean isPageEnabled()
	{
		return pageEnabled;
	}

	protected void setPageEnabled(boolean pageEnabled)
	{
		this.pageEnabled = pageEnabled;
	}

	protected boolean isUsePendingFields()
	{
		return usePendingFields;
	}

	protected void setUsePendingFields(boolean usePendingFields)
	{
		this.usePendingFields = usePendingFields;
	}

	protected boolean isClipEnabled()
	{
		return clipEnabled;
	}

	protected void setClipEnabled(boolean clipEnabled)
	{
		this.clipEnabled = clipEnabled;
	}

	protected void clearPending()
	{
		pendingFields.clear();
	}

	protected void addPendingField(PivotField pivotField)
	{
		// find returns a negative value when absent, so adding the same field twice keeps one
		// entry.
		if(pendingFields.find(pivotField) < 0)
			pendingFields.add(pivotField);
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public int getIndexCount()
	{
		return names.getSize();
	}

	protected int getTokenCount()
	{
		return names.getSize();
	}

	protected Name getToken(int index)
	{
		return names.get(index);
	}

	protected Name.Array copyTokens()
	{
		return (Name.Array)names.clone(getWorkbook().getNullCopyInfo());
	}

	protected void setTokens(Name.Array names)
	{
		// Keeps the same names object and copies the given tokens into it.
		this.names.copy(names, null);
	}

	protected double getCompareValue()
	{
		return compareValue;
	}

	protected void setCompareValue(double compareValue)
	{
		this.compareValue = compareValue;
	}

	protected double getNumericValue()
	{
		return numericValue;
	}

	protected void setNumericValue(double numericValue)
	{
		this.numericValue = numericValue;
	}

	@Override
	public void clear()
	{
		// Each Name is reset before the size drops to 0, and every flag returns to false.
		super.clear();
		currentField = null;
		pendingFields.clear();
		digitsAllowed = pageEnabled = usePendingFields = clipEnabled = false;
		sourceField = null;
		for(int i = 0;i < names.getSize();i++)
			names.get(i).reset();
		names.setSize(0, false);
	}

	protected PivotField resolveField()
	{
		// With no tokens this falls back on currentField; otherwise the token at currentIndex
		// leads to its field through the cache field's legacy new index.
		return (names.getSize() == 0) ? currentField :
				context.getItem(names.get(currentIndex).getCacheField()
										.getLegacyNewIndex());
	}

	public void getValue(int index, CellValue value)
	{
		names.get(index).fillValue(value);
	}

	public void getUnparseText(int index, CollationWeightTable wt,
							   CharBuffer b)
	{
		names.get(index).unparseTo(context, wt, b);
	}

	protected void copyNames(CalcFormulas.Field field)
	{
		// After resizing, a slot that already holds a Name is overwritten in place, and only an
		// empty slot gets a clone of the source name.
		int count = field.getNameCount();
		names.setSize(count, false);
		for(int i = 0;i < count;i++)
			if(names.get(i) == null) names.setObject(i, (BufferBase)field
										 .getName(i).clone(getWorkbook()
														   .getNullCopyInfo()));
			else names.get(i).copy(field.getName(i), null);
	}

	protected boolean matchFieldName(CharBuffer name)
	{
		// Compares the text with each field name using the range's comparator; on the first equal
		// name it reuses the token for that cache field or appends a new one, and sets
		// currentIndex either way.
		StringComparator sc = context.getListenerGroup().getStringComparator();
		int count = context.getItemCount(), i;
		for(i = 0;i < count;i++)
		{
			CachePivotField field = context.getItem(i);
			CharBuffer fieldName = field.getName();
			if(sc.compare(name.getChars(), name.m_nLength, fieldName.getChars(),
						  fieldName.m_nLength, true) == 0)
			{
				CacheField cf = field.getCacheField();
				int j;
				for(j = 0;j < names.getSize();j++)
					if(cf == names.get(j).getCacheField())
					{
						currentIndex = j;
						break;
					}
				if(j == names.getSize())
				{
					Name entry = new Name();
					entry.setCacheField(field.getCacheField());
					// The field flag is the inverse of digitsAllowed, so in digit mode this token
					// is not flagged as a field.
					entry.setFieldFlag(!isDigitsAllowed());
					currentIndex = j;
					names.add(entry);
				}
				return true;
			}
		}
		return false;
	}

	protected boolean matchItemName(int fieldIndex, CharBuffer name)
	{
		CachePivotField field = context.getItem(fieldIndex);
		int index = field.findItemIndex(name);
		// Only a found and visible item counts; a hidden item with the same name is treated as no
		// match.
		if((index != -1) &&
		   field.getItemAt(index).isVisible())
		{
			CacheItem item = field.getItemAt(index).getField();
			CacheField cf = field.getCacheField();
			int j;
			for(j = 0;j < names.getSize();j++)
			{
				Name name2 = names.get(j);
				// A token is reused only when it has the same cache field, is not positional and
				// points at the same item.
				if(name2.getCacheField() == cf &&
				   !name2.isIndexed() &&
				   name2.getValueRef() == item)
				{
					currentIndex = j;
					break;
				}
			}
			if(j == names.getSize())
			{
				Name entry = new Name();
				entry.setCacheField(cf);
				entry.setFieldFlag(true);
				entry.setValueRef(field.getItemAt(index).getField());
				// Item tokens are fixed and not indexed, unlike the relative positional tokens
				// built in parseReference.
				entry.setRelative(false);
				entry.setIndexed(false);
				currentIndex = j;
				names.add(entry);
			}
			return true;
		}
		else return false;
	}

	protected boolean matchPageField(CharBuffer name)
	{
		// A page field match changes currentField and adds no token.
		if(isPageEnabled())
		{
			int index = context.getPageFields().indexOf(name);
			if(index != -1)
			{
				currentField = context.getPageFields().get(index);
				return true;
			}
		}
		return false;
	}

	protected int countMatches(CharBuffer name)
	{
		// Each matchItemName success also selects or adds a token, so currentIndex ends on the
		// last match. The loop stops at a count of 2, since callers only distinguish 0, 1 and
		// more; an item named in two fields returns 2.
		int count = 0;
		if(isUsePendingFields())
		{
			for(int i = 0;i < pendingFields.getSize();i++)
			{
				CachePivotField field = (CachePivotField)pendingFields.get(i);
				if(matchItemName(field.getCacheField().getLegacyNewIndex(),
								 name) && ++count > 1)
					return count;
			}
		}
		else
		{
			int fieldCount = context.getItemCount();
			for(int i = 0;i < fieldCount;i++)
				if(matchItemName(i, name) && ++count > 1)
					return count;
		}
		return count;
	}

	public void setValue(CellValue value)
	{
		// Case 3 maps any nonzero number to 1.0, so 5.0 and -2.0 both become 1.0. The default
		// branch sets compareValue to 3.0 and leaves numericValue unchanged.
		switch(value.m_eType)
		{
		default:
			compareValue = 3.0;
			break;
		case 1:
			compareValue = 0.0;
			numericValue = value.m_nNumber;
			break;
		case 3:
			compareValue = 0.0;
			numericValue = (value.m_nNumber == 0.0) ? 0.0 : 1.0;
			break;
		case 4:
			compareValue = value.m_nNumber;
			break;
		}
	}

	public boolean getNextIndexToken(WeightCursor cursor)
		throws ReferenceException
	{
		// Reset first so a read that matches nothing reports token id 0.
		currentTokenId = 0;
		// Saved so that an unterminated or too long quoted name rewinds the cursor before
		// throwing.
		int offset = cursor.m_nNext;
		// Weight 39 opens a quoted name; a doubled 39 inside keeps one, a zero weight means the
		// text ended before the closing quote, and more than 255 characters is an error.
		if(cursor.getNextWeightWithoutAdvance() == 39)
		{
			cursor.advance();
			textBuffer.clear();
			for(;;)
			{
				short weight = cursor.getNextWeight();
				if(weight == 0)
				{
					cursor.m_nNext = offset;
					throw new ReferenceException(ReferenceException.eBadFormula);
				}
				else if(weight == 39)
				{
					if(cursor.getNextWeightWithoutAdvance() != 39)
						break;
					cursor.advance();
				}
				else if(textBuffer.m_nLength > 255)
				{
					cursor.m_nNext = offset;
					throw new ReferenceException(ReferenceException.eBadFormula);
				}
				// getCharFromOffset(-1) takes the character whose weight was just consumed.
				textBuffer.append(cursor.getCharFromOffset(-1));
			}
			// Offset 0 because the cursor has already moved past the quoted name.
			return parseReference(cursor, 0);
		}
		else return parseBareName(cursor);
	}

	/**
	 * The first character must have weight 95 or 92, be a letter, or, with clipEnabled, be a
	 * digit; otherwise false is returned with nothing consumed. The name then grows over letters,
	 * digits, combining characters and weights 95, 46, 92 and 63, up to 255 characters. The cursor
	 * is not moved here; offset carries the length so parseReference skips it only after a match.
	 */
	boolean parseBareName(WeightCursor cursor) throws ReferenceException
	{
		int offset = 0;
		textBuffer.clear();
		short weight = cursor.getNextWeightWithoutAdvance();
		CompareFlags wt = cursor.m_wt;
		if(weight != 95 &&
		   weight != 92 &&
		   !wt.isLetter(weight) && !(isClipEnabled() && wt.isDigit(weight)))
			return false;
		textBuffer.append(cursor.getCharFromOffset(offset));
		for(;;)
		{
			offset++;
			if(((weight = cursor.getWeightFromOffset(offset)) != 0) &&
			   (wt.isLetterOrDigit(weight) ||
				weight == 95 ||
				weight == 46 ||
				weight == 92 ||
				weight == 63 ||
				wt.isCombiningChar(weight)) &&
			   (offset < 255))
				textBuffer.append(cursor.getCharFromOffset(offset));
			else break;
		}
		return parseReference(cursor, offset);
	}

	private boolean parseReference(WeightCursor cursor, int offset)
		throws ReferenceException
	{
		CompareFlags wt = cursor.m_wt;
		int fieldIndex = 0;
		// In digit mode matchFieldName both matches and records a token; otherwise indexOfField
		// gives the field position used by the bracket forms below.
		if(isDigitsAllowed() && matchFieldName(textBuffer) ||
		   !isDigitsAllowed() &&
		   ((fieldIndex = context.indexOfField(textBuffer)) >= 0))
		{
			cursor.skip(offset);
			if(isDigitsAllowed())
			{
				// In digit mode a field name alone is a complete token.
				currentTokenId = 2176;
				return true;
			}
			else
			{
				// While pending fields are in use and some exist, a field outside them is
				// rejected.
				if(isUsePendingFields() &&
				   pendingFields.getSize() > 0 &&
				   pendingFields.find(context
									  .getItem(fieldIndex)) < 0)
					throw new ReferenceException(ReferenceException.eBadFormula);
				short weight = cursor.getNextWeight();
				// A field name without weight 91 after it is an error in this mode.
				if(weight != 91)
					throw new ReferenceException(ReferenceException.eBadFormula);
				cursor.clipWhiteSpace();
				weight = cursor.getNextWeightWithoutAdvance();
				// A leading 45 or 43 marks a signed position, stored as written; a plain position
				// is counted from 1 and stored minus one, so a plain 3 is stored as 2.
				boolean isIndexed =
					(weight == 45 || (weight == 43));
				if(isIndexed ||
				   cursor.m_wt.isDigit(weight))
				{
					// The integer is read with bounds -32764 to 32764 and must be followed by
					// weight 93.
					if(cursor.clipInt(-32764, 32764))
					{
						cursor.clipWhiteSpace();
						if(cursor.clipChar((short)93))
						{
							int index = cursor.m_nInt;
							if(!isIndexed)
								index--;
							CacheField cf =
								context.getItem(fieldIndex).getCacheField();
							int j;
							for(j = 0;j < names.getSize();j++)
							{
								Name name = names.get(j);
								// An existing token is reused only if it is positional with the
								// same field, the same signedness and the same stored value.
								if(cf == name.getCacheField()
								   && name.isIndexed()
								   && (isIndexed ==
									   name.isSigned())
								   && (index ==
									   name.getIndexValue()))
								{
									currentIndex = j;
									break;
								}
							}
							if(j == names.getSize())
							{
								Name entry = new Name();
								entry.setCacheField(cf);
								entry.setFieldFlag(!isDigitsAllowed());
								entry.setRelative(true);
								entry.setIndexed(isIndexed);
								entry.setIndexValue(index);
								currentIndex = j;
								names.add(entry);
							}
							currentTokenId = 2176;
							return true;
						}
					}
					throw new ReferenceException(ReferenceException.eBadFormula);
				}
				else
				{
					if(weight == 39)
					{
						// quoted item name; a doubled quote stands for one quote
						int startPos = cursor.m_nNext;
						cursor.advance();
						textBuffer.clear();
						for(;;)
						{
							short next = cursor.getNextWeight();
							if(next == 0)
							{
								cursor.m_nNext = startPos;
								throw new ReferenceException(ReferenceException.eBadFormula);
							}
							else if(next == 39)
							{
								if(cursor.getNextWeightWithoutAdvance() != 39)
								{
									// The quoted text must be a visible item of this field and be
									// followed by weight 93, or the reference is rejected.
									if(matchItemName(fieldIndex, textBuffer))
									{
										cursor.clipWhiteSpace();
										if(cursor.clipChar((short)93))
										{
											currentTokenId = 2176;
											return true;
										}
									}
									throw new ReferenceException(ReferenceException.eBadFormula);
								}
								cursor.advance();
							}
							else if(textBuffer.m_nLength > 255)
							{
								cursor.m_nNext = startPos;
								throw new ReferenceException(ReferenceException.eBadFormula);
							}
							textBuffer.append(cursor.getCharFromOffset(-1));
						}
					}

					// Unquoted item name: the scan stops at the first character that needs
					// quoting, or at 255 characters.
					offset = 0;
					weight = cursor.getNextWeightWithoutAdvance();
					// Only weight 95, weight 92 or a letter can start an unquoted item name;
					// otherwise offset stays 0 and the reference is rejected below.
					if(weight == 95 ||
					   weight == 92 ||
					   wt.isLetter(weight))
					{
						do
						{
							offset++;
						}
						while(!wt.needsQuotes(cursor.getWeightFromOffset(offset)) &&
							  (offset < 255));
					}
					if(offset > 0)
					{
						// textBuffer takes the offset characters at the cursor's current position.
						textBuffer.init(cursor.m_chars, cursor.m_nNext, offset);
						if(matchItemName(fieldIndex, textBuffer))
						{
							// The cursor moves past the item only after it has matched.
							cursor.skip(offset);
							cursor.clipWhiteSpace();
							if(cursor.clipChar((short)93))
							{
								currentTokenId = 2176;
								return true;
							}
						}
					}
				}
				// Every other form that follows a field name ends here as an error.
				throw new ReferenceException(ReferenceException.eBadFormula);
			}
		}
		else if(matchPageField(textBuffer))
		{
			currentTokenId = 2176;
			cursor.skip(offset);
			return true;
		}
		else if(isDigitsAllowed())
			throw new ReferenceException(ReferenceException.eBadFormula);
		else
		{
			// A bare item name must match exactly one field, or exactly one pending field when
			// those are in use; with 0 matches false is returned and the cursor stays where it
			// was.
			int count = countMatches(textBuffer);
			if(count > 1)
				throw new ReferenceException(ReferenceException.eBadFormula);
			else if(count == 1)
			{
				// resolveField reads the token that countMatches left at currentIndex.
				if(isUsePendingFields() &&
				   pendingFields.find(resolveField()) < 0)
					throw new ReferenceException(ReferenceException.eBadFormula);
				currentTokenId = 2176;
				cursor.skip(offset);
				return true;
			}
		}
		return false;
	}

	public short getCurrentTokenID()
	{
		return currentTokenId;
	}

	/**
	 * Creates the body lists on first use and empties them on every parse, then clears
	 * currentField; the result is always true.
	 */
	protected boolean beginParse(CharBuffer buf)
	{
		if(bodyFields == null)
			bodyFields = new PivotField.Array();
		if(bodyCells == null)
			bodyCells = new SD.Array();
		bodyFields.clearContents();
		bodyCells.clearContents();
		currentField = null;
		context.getListenerGroup().getStringParser(buf);
		return true;
	}

	/**
	 * currentField must be a PivotSummary here, since it is cast before the body lookup.
	 */
	protected CellValue evaluate()
	{
		return context.findBodyEntry((PivotSummary)currentField, bodyFields,
									 bodyCells);
	}
}
