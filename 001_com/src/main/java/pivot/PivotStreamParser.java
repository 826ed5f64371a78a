package pivot;

import com.mirafen.ss.StreamRecordReader;

/**
 * The base of the readers of a pivot cache stream: the record reader they read from, the state
 * of their state machine (which records may come next) and the cache they fill.
 */
abstract class PivotStreamParser
{
	private RecordReader reader;
	private short state;
	private Cache cache;

	final RecordReader getReader()
	{
		return reader;
	}

	final void setReader(RecordReader reader)
	{
		this.reader = reader;
	}

	final short getState()
	{
		return state;
	}

	final void setState(short state)
	{
		this.state = state;
	}

	final Cache getCache()
	{
		return cache;
	}

	final void setCache(Cache cache)
	{
		this.cache = cache;
	}

	/** Reads the next record, which must be of the given type; any other is a corrupt file. */
	final void nextRecord(int type) throws Exception
	{
		reader.readRecord();
		if (reader.getRecordType() != type)
		{
			StreamRecordReader.throwCorruptFile();
		}
	}

	/**
	 * Reads a rule record (SXRULE) and the filter records (SXFILT) and item records (SXITM) that
	 * follow it into a rule on the items of the cache. The filters keep the field and item indexes
	 * as the file gives them; FormatRule.finishRead resolves them once the fields are loaded.
	 */
	final FormatRule readFormatRule() throws Exception
	{
		reader.get(); // iDim: the dimension the rule counts in
		reader.get(); // isxvd: its field
		reader.getWord(); // axis, kind and area flags of a rule on cells
		reader.skip(2);
		int filterCount = reader.getWord();
		FormatRule rule = FormatRule.createCalculatedItemsRule(cache);
		for (int i = 0; i < filterCount; i++)
		{
			nextRecord(0x00f1);
			reader.getWord(); // axis and selection flags
			int fieldIndex = reader.getShort();
			reader.getWord(); // subtotal kinds
			int itemCount = reader.getWord();
			ItemFilter filter = new ItemFilter(rule, null, true);
			filter.setHitFlags(1);
			filter.setFieldIndex(fieldIndex);
			filter.preallocateItemIndexes(itemCount);
			if (itemCount > 0)
			{
				nextRecord(0x00f5);
				for (int j = 0; j < itemCount; j++)
				{
					filter.addItemIndex(reader.getShort());
				}
			}
			rule.addFilter(filter);
		}
		return rule;
	}
}
