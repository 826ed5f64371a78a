package pivot;

import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;

/**
 * Groups the numbers of a field into ranges of the increment, from the initial to the final value:
 * a leading item for values below the initial value, one item a range ("0-9"), a trailing item
 * for values above the final value, and a blank item when some records hold no number.
 */
public class NumericGroup extends AutoFillBase
{
    public NumericGroup(CacheField field, int numDerivedItems, int recordCount)
    {
        super(field, null, numDerivedItems, recordCount);
    }

    protected NumericGroup(NumericGroup source, com.mirafen.util.CopyContext context)
    {
        super(source, context);
    }

    @Override
    protected CacheItem findDerivedItem(CellValue value, ThreadLocale locale)
    {
        if (!value.isNumber() || getNumDerivedItems() == 0)
            return findBlankLabel();
        double number = value.m_nNumber;
        if (number < getInitialValue())
            return getDerivedItem(0);
        if (number > getFinalValue())
        {
            int last = getNumDerivedItems() - 1;
            return getDerivedItem(getDerivedItem(last) instanceof BlankItem ? last - 1 : last);
        }
        return getDerivedItem(1 + (int) Math.floor((number - getInitialValue()) / getIncrement()));
    }

    @Override
    protected void resetEntries2(boolean bReset) throws FillException
    {
        buildEntries(bReset);
        super.finishRead();
    }

    /** The labels follow the values (defaults) and the bounds again, then the records are linked to them. */
    @Override
    protected void finishRead()
    {
        try
        {
            buildEntries(false);
        }
        catch (FillException e)
        {
            // finishRead must not throw: the labels stay as they were
        }
        super.finishRead();
    }

    // the labels: "<initial", one per range, ">final"; on a reset all new, else equal ones are kept
    private void buildEntries(boolean bReset) throws FillException
    {
        CacheField field = getBaseField();
        ThreadLocale locale = field.getCache().getGroupInfo();
        if (useDefaultInitialValue() || useDefaultFinalValue())
        {
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < getNumBaseItems(); i++)
            {
                CacheItem item = getBaseItem(i);
                if (item instanceof NumberItem)
                {
                    min = Math.min(min, item.getNumber());
                    max = Math.max(max, item.getNumber());
                }
            }
            if (useDefaultInitialValue() && min <= max)
                setInitialValue(Math.floor(min));
            if (useDefaultFinalValue() && min <= max)
                setFinalValue(max);
        }
        double initial = getInitialValue();
        double end = getFinalValue();
        double by = getIncrement();
        // Ungroup before throwing so that the field is not left half grouped.
        if (initial > end)
        {
            ungroup();
            throw new FillException(FillException.eEndingLessThanStart);
        }
        double count = Math.floor((end - initial) / by) + 1;
        // More than 32500 items (or no finite count, for an increment of 0) are refused.
        if (!(count + 2 <= 32500))
        {
            ungroup();
            throw new FillException(FillException.eTooManyItems);
        }
        int ranges = (int) count;
        if (bReset)
            beginReset();
        else
            beginUpdate();
        reserveItems(ranges + 2);
        // Whole numbers are grouped as 0-9, 10-19; others as 0-10, 10-20.
        double width = field.containsInteger() && by == Math.rint(by) ? by - 1 : by;
        CharBuffer text = new CharBuffer();
        text.append('<');
        CacheItem.appendNumber(locale, text, initial);
        field.addDerivedString(text, bReset);
        for (int i = 0; i < ranges; i++)
        {
            double from = initial + i * by;
            text = new CharBuffer();
            CacheItem.appendNumber(locale, text, from);
            text.append('-');
            CacheItem.appendNumber(locale, text, from + width);
            field.addDerivedString(text, bReset);
        }
        text = new CharBuffer();
        text.append('>');
        CacheItem.appendNumber(locale, text, end);
        field.addDerivedString(text, bReset);
        // Records without a number (blanks) go to a blank item after the ranges.
        if (field.findItem(null) != null)
        {
            CacheItem blank = findBlankLabel();
            if (blank == null)
                setDerivedItem(blank = new BlankItem(), getNumDerivedItems());
            blank.setUsedIndexFlag();
        }
        if (!bReset)
            discardUnusedItems();
    }

    private CacheItem findBlankLabel()
    {
        for (int i = getNumDerivedItems(); --i >= 0;)
            if (getDerivedItem(i) instanceof BlankItem)
                return getDerivedItem(i);
        return null;
    }

    @Override
    protected void ungroup()
    {
        CacheField field = getBaseField();
        field.setGrouping(null);
    }
}
