package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.DateTimeValue;

/**
 * The date grouping of the field that heads a chain of date part fields: it holds the start and
 * end dates (as serial numbers) that every part of the chain groups by, and the chain itself
 * (getNext, getLast).
 */
public class SeriesItem extends SeriesFill
{
    private double initialValue;
    private double finalValue;

    public SeriesItem(CacheField field, int numDerivedItems, int recordCount)
    {
        super(field, null, numDerivedItems, recordCount);
    }

    @Override
    public CloneableNode sharedNewInstance(CopyContext context)
    {
        return new SeriesItem((CacheField) getBaseField().getDstCopy(context), getNumDerivedItems(),
                getBaseField().getCache().getRecordCount());
    }

    @Override
    public void sharedCopy(BufferKey src, CopyContext context)
    {
        initialValue = ((SeriesItem) src).initialValue;
        finalValue = ((SeriesItem) src).finalValue;
        super.sharedCopy(src, context);
    }

    @Override
    public double getInitialValue() {return initialValue;}

    @Override
    public void setInitialValue(double value) {initialValue = value;}

    @Override
    public double getFinalValue() {return finalValue;}

    @Override
    public void setFinalValue(double value) {finalValue = value;}

    @Override
    public long getInitialValueAsLong() {return DateValue.packDate(getBaseField().getCache().getGroupInfo(), initialValue);}

    @Override
    public long getFinalValueAsLong() {return DateValue.packDate(getBaseField().getCache().getGroupInfo(), finalValue);}

    @Override
    public void setInitialValue(int year, int month, int day, int hour, int minute, int second)
    {
        initialValue = toSerial(year, month, day, hour, minute, second);
    }

    @Override
    public void setFinalValue(int year, int month, int day, int hour, int minute, int second)
    {
        finalValue = toSerial(year, month, day, hour, minute, second);
    }

    private static double toSerial(int year, int month, int day, int hour, int minute, int second)
    {
        DateTimeValue date = new DateTimeValue();
        date.m_nYear = year;
        date.m_nMonth = month;
        date.m_nDay = (short) day;
        date.m_nHour = (short) hour;
        date.m_nMinute = (short) minute;
        date.m_nSecond = (short) second;
        return date.dateTimeToNumber();
    }
}
