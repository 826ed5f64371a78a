package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;

/**
 * The grouping of a group field built from the items of a base field: the group field's items
 * are the base items left alone and the combined items (CompositeItem) made of several base
 * items. discreteItems holds, for each base item, the index of the group item it belongs to.
 */
public class TextGroup extends PivotCache
{
    private int[] discreteItems;

    public TextGroup(CacheField field, CacheField baseField)
    {
        super(baseField, field);
    }

    protected TextGroup(TextGroup source, CopyContext context)
    {
        super(source, context);
    }

    @Override
    protected void sharedCopy(BufferKey source, CopyContext context)
    {
        int[] other = ((TextGroup) source).discreteItems;
        discreteItems = other != null ? other.clone() : null;
        super.sharedCopy(source, context);
    }

    /** The name of a new combined item; null, so that it is numbered from the default name. */
    protected CharBuffer getGroupName() {return null;}

    protected int[] getDiscreteItems() {return discreteItems;}
    protected void setDiscreteItems(int[] items) {discreteItems = items;}

    @Override
    protected CacheField getSourceField() {return getBaseField();}

    @Override
    protected boolean isBaseGroup() {return true;}

    @Override
    protected boolean allowsReuse() {return true;}

    @Override
    protected CacheItem getDerivedItem(int index) {return getDerivedField().getItemAt(index);}

    @Override
    protected int getNumDerivedItems() {return getDerivedField().getItemSize();}

    /** The group item of the record's base item. */
    @Override
    protected CacheItem getDerivedRecord(int index)
    {
        CacheItem base = getBaseRecord(index);
        if (base == null || discreteItems == null)
            return null;
        int position = base.getLegacyNewIndex();
        return position < 0 || position >= discreteItems.length ? null : getDerivedItem(discreteItems[position]);
    }

    /**
     * Each base item is matched to the group item that is it or that holds it; a base item that
     * matches none keeps the group item it had (a group read from a file names its items only by
     * discreteItems).
     */
    @Override
    protected void resetEntries2(boolean bReset)
    {
        CacheField field = getDerivedField();
        int count = getNumBaseItems();
        int[] old = discreteItems;
        int[] map = new int[count];
        for (int i = 0; i < count; i++)
        {
            CacheItem base = getBaseItem(i);
            map[i] = -1;
            for (int j = 0; j < field.getItemSize() && map[i] < 0; j++)
            {
                CacheItem item = field.getItemAt(j);
                if (item instanceof CompositeItem)
                {
                    CompositeItem composite = (CompositeItem) item;
                    for (int k = 0; k < composite.getItemCount(); k++)
                        if (sameKey(composite.getItem(k), base))
                            map[i] = j;
                }
                else if (sameKey(item, base))
                {
                    map[i] = j;
                }
            }
            if (map[i] < 0 && old != null && i < old.length)
                map[i] = old[i];
        }
        discreteItems = map;
    }

    private static boolean sameKey(CacheItem item, CacheItem other)
    {
        Object key = item.getKey(), o = other.getKey();
        return key == o || key != null && o != null && key.getClass() == o.getClass() && key.equals(o);
    }

    @Override
    protected void finish() {resetEntries2(false);}

    @Override
    protected void finishRead()
    {
        if (discreteItems == null)
            resetEntries2(false);
    }

    /** The base field no longer derives its group field. */
    @Override
    protected void ungroup()
    {
        CacheField base = getBaseField();
        if (base != null && base.getGroupItem() instanceof DerivedGroup
                && base.getGroupItem().getParentField() == getDerivedField())
            base.setGrouping(null);
    }
}
