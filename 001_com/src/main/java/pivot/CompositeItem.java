package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

import java.util.ArrayList;

/**
 * A named group of a field's items (text grouping): the group shows under its name, and a record
 * whose value is one of the members counts for the group. It is found by name like a text item.
 */
public class CompositeItem extends CacheItem
{
	private final CharBuffer name;
	private final ArrayList<CacheItem> members = new ArrayList<CacheItem>();

	CompositeItem(CharBuffer name)
	{
		this.name = new CharBuffer(name);
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext context)
	{
		CompositeItem copy = new CompositeItem(name);
		for (CacheItem member : members)
			copy.members.add((CacheItem) com.mirafen.util.ArrayUtil.getDstCopy(member, context));
		return copy;
	}

	/** Adds a member; a member already in the group is not added twice. */
	void addItem(CacheItem item)
	{
		if (!members.contains(item))
			members.add(item);
	}

	int getItemCount()
	{
		return members.size();
	}

	CacheItem getItem(int index)
	{
		return members.get(index);
	}

	@Override
	protected Object getKey()
	{
		return name;
	}

	@Override
	public int compare(BufferKey key)
	{
		if (key instanceof CompositeItem)
			return name.compare(((CompositeItem) key).name);
		return 1;
	}

	@Override
	protected CharBuffer getValueAsCharBuffer(ThreadLocale ic)
	{
		return name;
	}

	@Override
	protected void getValueInValue(CellValue cv)
	{
		cv.setValue(name);
	}

	/** Groups sort with the texts. */
	@Override
	protected int getSortingPriority()
	{
		return 6;
	}

	/** Groups compare by name with one another and with texts. */
	@Override
	protected int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin)
	{
		CharBuffer otherName = other.getValueAsCharBuffer(ic);
		return name.compare(ic, otherName, ignoreCase);
	}
}
