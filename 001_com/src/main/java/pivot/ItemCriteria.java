package pivot;

import com.mirafen.util.BufferBase;
import com.mirafen.util.CharBuffer;

/** Criteria that select items of a pivot field. */
abstract public class ItemCriteria extends BufferBase
{
    /**
     * Subclasses override this; the base criteria are never default and never hidden.
     */
    protected boolean isDefaultCriteria()
    {
        return false;
    }

    protected boolean isHidden()
    {
        return false;
    }

    /**
     * Subclasses decide whether these criteria cover the given items and lines of the range.
     */
    abstract boolean appliesToLineItems(PivotRangeImpl range, int captionStart,
            int captionEnd);

    abstract boolean anyMatch(RgbColor field, PivotCell point);

    abstract boolean meetsCriteria(RowGroup range, LineItem.Record record, int dataIdx);

    /** Returns a name to be displayed for this item. */
    abstract CharBuffer getName(PivotRangeImpl range);

    abstract RgbColor getAbstractField();

    /** Marks all items controlled by this object as used. */
    abstract void setItemsUsed();

    abstract boolean isUnused();

    abstract boolean hitItems(PivotRangeImpl field);

    abstract boolean matches(ItemCriteria item);

    abstract void finishRead();
}
