/*
 * Represents a date-time cache item by packing its year, month, day, hour, minute and second into
 * one long, with later fields in lower bits. Because of that layout, comparing the packed values
 * orders items by time, so both compare methods are plain long comparisons. Numeric uses go
 * through unpackToSerial, which turns the fields into a day count plus a fraction of a day. The
 * static unpack helpers and toCalendar read the same layout, and packFields and packDate build it.
 */
package pivot;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.DateTimeValue;

import java.util.Calendar;

public class DateValue extends CacheItem
{
    /**
     * Days before each month of a non-leap year; index m-1 gives the days before month m, for
     * example index 2 gives 59 for March.
     */
    private static final short[] DAYS_BEFORE_MONTH =
            { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

    /** Packed year, month, day, hour, minute and second. */
    private transient long packed;

    DateValue(int year, int month, int day, int hour, int minute, int second)
    {
        // Layout: second in bits 0-7, minute in bits 8-15, hour in bits 16-23, day in bits 24-31,
        // month in bits 32-47 and year from bit 48.
        packed = second + (minute << 8) + (hour << 16) + (day << 24)
                + ((long) (month + (year << 16)) << 32);
    }

    /** Returns clone/copy */
    @Override
    public CloneableNode sharedNewInstance(CopyContext si)
    {
        // Unpacks with the constructor's layout, so the new item ends up with the same packed
        // value.
        int year = (int) ((packed >> 48) & 0xffff);
        int month = (int) ((packed >> 32) & 0xffff);
        int day = ((int) packed >> 24) & 0xff;
        int hour = ((int) packed >> 16) & 0xff;
        int minutes = ((int) packed >> 8) & 0xff;
        int seconds = (int) packed & 0xff;

        return new DateValue(year, month, day, hour, minutes, seconds);
    }

    /** Returns packed date value from passed units */
    protected static Object packFields(int year, int month, int day, int hour, int minutes,
            int seconds)
    {
        // Uses the constructor's layout, so this boxed key equals getKey of a DateValue built from
        // the same fields.
        return new Long(seconds + (minutes << 8) + (hour << 16) + (day << 24)
                + ((long) (month + (year << 16)) << 32));
    }

    /** Returns the packed fields of this item. */
    @Override
    protected Object getKey()
    {
        return new Long(packed);
    }

    @Override
    public int compare(BufferKey key)
    {
        if (key instanceof DateValue)
        {
            DateValue mi = (DateValue) key;
            // Year sits in the highest bits, so the signed difference of the packed values orders
            // the items by time. A key that is not a DateValue makes this item compare as larger.
            long rv = packed - mi.packed;
            return (rv != 0 ? (rv > 0 ? 1 : -1) : 0);
        }
        return 1;
    }

    @Override
    protected boolean isSummaryRow()
    {
        return true;
    }

    @Override
    protected double getNumber()
    {
        return unpackToSerial(packed);
    }

    protected static long packDate(com.mirafen.util.ThreadLocale ic, double serialDate)
    {
        DateTimeValue date = new DateTimeValue();
        date.numberToDateTime(ic.getBasicLocaleInfo(), serialDate, 3);

        // Packs the converted fields with the constructor's layout, so the result can be compared
        // with getPacked.
        return date.m_nSecond + (date.m_nMinute << 8) + (date.m_nHour << 16)
                + (date.m_nDay << 24)
                + ((long) (date.m_nMonth + (date.m_nYear << 16)) << 32);
    }

    protected static double unpackToSerial(long packed)
    {
        // A packed value of zero returns 0 at once; otherwise month 0 would index
        // DAYS_BEFORE_MONTH at -1.
        if (packed == 0)
        {
            return 0;
        }

        int m_nYear = (int) ((packed >> 48) & 0xffff);
        int m_nMonth = (int) ((packed >> 32) & 0xffff);
        int m_nDay = ((int) packed >> 24) & 0xff;
        int m_nHour = ((int) packed >> 16) & 0xff;
        int m_nMinute = ((int) packed >> 8) & 0xff;
        int m_nSecond = (int) packed & 0xff;
        // Example: 2000-01-01 00:00:00 gives 365*100 plus (2000-1897)/4 = 25, which is 36525. The
        // century step is skipped, January adds 0 and day 1 adds 1, giving 36526. A time of
        // 12:00:00 would add 0.5.
        int year = m_nYear;
        double value = 0.0;

        // whole days counted from 1900
        value = 365 * (year - 1900) + ((m_nYear - 1897) / 4);

        // century leap-year correction
        if (year > 2001)
        {
            // For year 2101 this subtracts 100/100 = 1 and adds 100/400 = 0, using integer
            // division.
            value -= (m_nYear - 2001) / 100;
            value += (m_nYear - 2001) / 400;
        }

        value += DAYS_BEFORE_MONTH[m_nMonth - 1];
        // The leap day is added only for months after February.
        if (DateTimeValue.isLeapYear(year) && m_nMonth > 2)
        {
            value++;
        }
        value += m_nDay;

        // time of day as a fraction of a day
        value += ((m_nHour * 60.0 + m_nMinute) * 60.0 + m_nSecond) / 86400.0;
        return value;
    }

    @Override
    protected CharBuffer getValueAsCharBuffer(com.mirafen.util.ThreadLocale ic)
    {
        return null;
    }

    protected long getPacked()
    {
        return packed;
    }

    @Override
    protected void getValueInValue(CellValue pPoint)
    {
        // Stores the serial number from unpackToSerial, not the packed fields.
        pPoint.setValue(getNumber());
    }

    @Override
    protected int getSortingPriority()
    {
        return 5;
    }

    @Override
    protected int compare(com.mirafen.util.ThreadLocale ic, CacheItem item, boolean caseSens, boolean strCompare)
    {
        DateValue mi = (DateValue) item;
        // Same time order as compare(BufferKey), but the cast needs item to be a DateValue.
        return ((packed != mi.packed) ? ((packed > mi.packed) ? 1 : -1) : 0);
    }

    /**
     * Return this DateValue as a Calendar
     */
    Calendar toCalendar()
    {
        return toCalendar(packed);
    }

    /**
     * Convert a packed date value to a calendar date
     * 
     * @param packedDate
     * @return calendar set to the packed date and time
     */
    static Calendar toCalendar(long packedDate)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, hence month - 1.
        calendar.set(unpackYear(packedDate), unpackMonth(packedDate) - 1,
                unpackDay(packedDate), unpackHour(packedDate), unpackMinute(packedDate),
                unpackSecond(packedDate));
        return calendar;
    }

    /**
     * 
     * @param packedDate
     * @return unpacked year
     */
    static short unpackYear(long packedDate)
    {
        return (short) ((packedDate & 0x7fff000000000000L) >> 48);
    }

    /**
     * 
     * @param packedDate
     * @return unpacked month in 1-12 based counting
     */
    static short unpackMonth(long packedDate)
    {
        return (short) ((packedDate & 0x000000ff00000000L) >> 32);
    }

    /**
     * 
     * @param packedDate
     * @return unpacked day of month
     */
    static short unpackDay(long packedDate)
    {
        return (short) ((packedDate & 0x00000000ff000000L) >> 24);
    }

    /**
     * 
     * @param packedDate
     * @return unpacked hour
     */
    static short unpackHour(long packedDate)
    {
        return (short) ((packedDate & 0x0000000000ff0000L) >> 16);
    }

    /**
     * 
     * @param packedDate
     * @return unpacked minute
     */
    static short unpackMinute(long packedDate)
    {
        return (short) ((packedDate & 0x000000000000ff00L) >> 8);
    }

    /**
     * 
     * @param packedDate
     * @return unpacked second
     */
    static short unpackSecond(long packedDate)
    {
        return (short) ((packedDate & 0x00000000000000ffL));
    }

}
