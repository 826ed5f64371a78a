package pivot;

import com.mirafen.ss.DomHelper;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.OwnerContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads the records part of a pivot cache (pivotCacheRecords): one r element per source row, and
 * in it one element per field of the cache that comes from the source (calculated fields have
 * none), in field order: x the index of one of the field's shared items, n a number, s a text,
 * b a boolean, m a missing (blank) value, e an error, d a date.
 */
class PivotCacheRecordsReader
{
	private final PivotCacheReader reader;

	PivotCacheRecordsReader(PivotCacheReader reader)
	{
		this.reader = reader;
	}

	/** Adds every record to the cache's fields and sets the cache's record count. */
	void read(Cache cache, Element root) throws OwnerContext
	{
		ArrayList<CacheField> fields = new ArrayList<CacheField>();
		for (int i = 0; i < cache.getCalculatedCount(); i++)
		{
			CacheField field = cache.getCalculatedItem(i);
			// Records hold the source fields only: not calculated fields, nor group fields whose
			// values come from the field they group (getBaseField).
			if (!field.isFormulaField() && !(field.isGroup() && field.getBaseField() != field))
				fields.add(field);
		}
		int count = 0;
		for (Node row = root.getFirstChild(); row != null; row = row.getNextSibling())
		{
			if (row.getNodeType() != Node.ELEMENT_NODE || !"r".equals(localName(row)))
				continue;
			int f = 0;
			for (Node value = row.getFirstChild(); value != null; value = value.getNextSibling())
			{
				if (value.getNodeType() != Node.ELEMENT_NODE)
					continue;
				// A record with more values than the cache has fields is corrupt.
				if (f >= fields.size())
					throw new OwnerContext();
				addValue(fields.get(f++), (Element) value);
			}
			// ... and so is one with fewer.
			if (f != fields.size())
				throw new OwnerContext();
			count++;
		}
		cache.setRecordCount(count);
	}

	private void addValue(CacheField field, Element value) throws OwnerContext
	{
		String kind = localName(value);
		if ("m".equals(kind))
		{
			field.addBlank(true);
			return;
		}
		if (!DomHelper.hasAttribute(value, "v"))
			throw new OwnerContext();
		if ("x".equals(kind))
		{
			int index = DomHelper.getAttributeAsInt(value, "v");
			if (index < 0 || index >= field.getItemSize())
				throw new OwnerContext();
			field.addRecordAt(index);
		}
		else if ("n".equals(kind))
			field.addNumber(DomHelper.getAttributeAsDouble(value, "v"), true);
		else if ("s".equals(kind))
			field.addStringItem(new CharBuffer(DomHelper.getAttribute(value, "v")), true);
		else if ("b".equals(kind))
			field.addBoolean(DomHelper.getAttributeAsBoolean(value, "v"), true);
		else if ("e".equals(kind))
			field.addError(reader.getSheetErrorValue(DomHelper.getAttribute(value, "v")), false, true);
		else if ("d".equals(kind))
		{
			Calendar date = DomHelper.getAttributeAsDate(value, "v");
			if (date == null)
				throw new OwnerContext();
			field.addDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
					date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND), true);
		}
		else
			throw new OwnerContext();
	}

	private static String localName(Node node)
	{
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}
}
