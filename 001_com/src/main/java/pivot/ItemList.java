package pivot;

import com.mirafen.util.HintedBase;

/**
 * The values of a field's records kept in a compact form while the field is read, before (or
 * instead of) items being made of them: makeItemList turns them into the field's items and
 * records. getItemFromRecord gives a transient item for one record, given back by releaseItem.
 */
public abstract class ItemList extends HintedBase
{
    /** Adds a blank record. */
    protected abstract void add();

    /** The number of records. */
    protected abstract int getSize();

    protected abstract CacheItem getItemFromRecord(int index);

    protected abstract void releaseItem();

    /** Room for count records. */
    protected abstract void preAllocate(int count);

    /** Sets the type flags of field that the list knows of. */
    protected abstract void setFlags(CacheField field);

    /**
     * Adds the records to field as items; true when the list is turned into items completely (then
     * it is dropped).
     */
    protected abstract boolean makeItemList(CacheField field, boolean all);
}
