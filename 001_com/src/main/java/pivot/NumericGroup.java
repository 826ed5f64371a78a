package pivot;

import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;

/**
 * Groups the numbers of a field into ranges of the increment, from the initial to the final value:
 * a leading item for values below the initial value, one item a range ("0-9"), and a trailing
 * item for values above the final value.
 */
public class NumericGroup extends AutoFillBase
{
    public NumericGroup(CacheField field, int numDerivedItems, int recordCount)
    {
        super(field, null, numDerivedItems, recordCount);
    }

    @Override
    protected Value2 findDerivedItem(CellValue value, ThreadLocale locale)
    {
        if (!value.isNumber() || getNumDerivedItems() == 0)
            return null;
        double number = value.m_nNumber;
        if (number < getInitialValue())
            return getDerivedItem(0);
        if (number > getFinalValue())
            return getDerivedItem(getNumDerivedItems() - 1);
        return getDerivedItem(1 + (int) Math.floor((number - getInitialValue()) / getIncrement()));
    }

    @Override
    protected void resetEntries2(boolean bReset) throws FillException
    {
        CacheField field = getBaseField();
        ThreadLocale locale = field.getCache().getGroupInfo();
        if (useDefaultInitialValue() || useDefaultFinalValue())
        {
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < getNumBaseItems(); i++)
            {
                Value2 item = getBaseItem(i);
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
        int ranges = (int) Math.floor((end - initial) / by) + 1;
        if (ranges + 2 > 32500)
        {
            ungroup();
            throw new FillException(FillException.eTooManyItems);
        }
        if (bReset)
            beginReset();
        else
            beginUpdate();
        reserveItems(ranges + 2);
        // Whole numbers are grouped as 0-9, 10-19; others as 0-10, 10-20.
        double width = field.containsInteger() && by == Math.rint(by) ? by - 1 : by;
        CharBuffer text = new CharBuffer();
        text.append('<');
        Value2.appendNumber(locale, text, initial);
        field.addDerivedString(text, bReset);
        for (int i = 0; i < ranges; i++)
        {
            double from = initial + i * by;
            text = new CharBuffer();
            Value2.appendNumber(locale, text, from);
            text.append('-');
            Value2.appendNumber(locale, text, from + width);
            field.addDerivedString(text, bReset);
        }
        text = new CharBuffer();
        text.append('>');
        Value2.appendNumber(locale, text, end);
        field.addDerivedString(text, bReset);
        if (!bReset)
            discardUnusedItems();
        finishRead();
    }

    @Override
    protected void ungroup()
    {
        CacheField field = getBaseField();
        field.setGrouping(null);
    }
}
