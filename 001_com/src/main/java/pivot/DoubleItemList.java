package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * The records of a field that holds numbers only (and blanks), as raw doubles; a blank record is
 * NaN.
 */
public class DoubleItemList extends ItemList
{
    private final CacheField.CacheDoubleArray values = new CacheField.CacheDoubleArray();
    private CacheItem current;

    public DoubleItemList()
    {
    }

    @Override
    protected void sharedCopy(BufferKey source, CopyContext context)
    {
        values.copy(((DoubleItemList) source).values, context);
        super.sharedCopy(source, context);
    }

    @Override
    public int compare(BufferKey other, CopyContext context)
    {
        if (!(other instanceof DoubleItemList))
            return -1;
        DoubleItemList list = (DoubleItemList) other;
        if (list.getSize() != getSize())
            return 1;
        for (int i = 0; i < getSize(); i++)
            if (Double.doubleToLongBits(values.getValue(i)) != Double.doubleToLongBits(list.values.getValue(i)))
                return 1;
        return 0;
    }

    protected void addValue(double value) {values.add(value);}

    @Override
    protected void add() {values.add(Double.NaN);}

    @Override
    protected int getSize() {return values.getSize();}

    @Override
    protected CacheItem getItemFromRecord(int index)
    {
        double value = values.getValue(index);
        current = Double.isNaN(value) ? (CacheItem) new BlankItem() : new NumberItem(value);
        return current;
    }

    @Override
    protected void releaseItem() {current = null;}

    @Override
    protected void preAllocate(int count)
    {
        // the array grows by its own grow size; nothing is kept for records not yet added
    }

    @Override
    protected void setFlags(CacheField field)
    {
        for (int i = 0; i < getSize(); i++)
            if (Double.isNaN(values.getValue(i)))
            {
                field.setHasBlank(true);
                return;
            }
    }

    @Override
    protected boolean makeItemList(CacheField field, boolean all)
    {
        field.preAllocate(getSize());
        for (int i = 0; i < getSize(); i++)
        {
            double value = values.getValue(i);
            if (Double.isNaN(value))
                field.addBlank(true);
            else
                field.addNumber(value, true);
        }
        return true;
    }
}
