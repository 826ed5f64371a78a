package pivot;

import com.mirafen.util.ThreadLocale;

/**
 * The walk over the lines of a pivot table that a selection (the context's range) covers: start,
 * then next while it answers true, reading the current area, line and its fields and items;
 * release gives the walker back. The context and the locale group stay with the walker.
 */
abstract class PivotIterableBase
{
    private final ThreadLocale threadLocale;
    private PivotContext context;

    PivotIterableBase(ThreadLocale threadLocale)
    {
        this.threadLocale = threadLocale;
    }

    void init(PivotContext context)
    {
        this.context = context;
    }

    void release()
    {
        context = null;
    }

    PivotContext getContext()
    {
        return context;
    }

    ThreadLocale getThreadLocale()
    {
        return threadLocale;
    }

    PivotRangeImpl getPivotRange()
    {
        return context != null ? context.getPivotRange() : null;
    }

    abstract void start();

    abstract boolean next();

    abstract PivotFieldList getPivotArea();

    abstract boolean isFieldTitles();

    abstract LineItem getLineItem();

    abstract int getLineItemIndex();

    abstract int getFieldIndex(PivotField field);

    abstract int getFieldCount();

    abstract int getDataFieldIndex();

    abstract PivotCell getItem(int index);

    abstract PivotField getField(int index);

    abstract short getItemType();

    abstract int getFirstSelectedFieldIndex();

    abstract int getLastSelectedFieldIndex();

    abstract int getMaxViewIndex();
}
