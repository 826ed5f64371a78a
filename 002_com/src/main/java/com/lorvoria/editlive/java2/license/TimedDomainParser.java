/*
 * Reads an expiry date from the last eight characters of a timed license domain, as a four-digit
 * year, two-digit month and two-digit day, and compares it with the time the parser was built.
 * ServerRegister uses hasExpired to reject timed keys, and License uses getDaysLeft for its expiry
 * warning.
 */
package com.lorvoria.editlive.java2.license;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimedDomainParser
{
    private static final Log log = LogFactory.getLog(TimedDomainParser.class);
    private Calendar _now;
    private Calendar _expire;

    public TimedDomainParser(String domain)
    {
        _now = Calendar.getInstance();
        // _expire starts as the current time, so it keeps that value if parsing fails and keeps
        // this time of day when parsing succeeds.
        _expire = Calendar.getInstance();
        try
        {
            int year = 0;
            int month = 0;
            int day = 0;
            year = Integer.parseInt(domain.substring(domain.length() - 8, domain.length() - 4));
            month = Integer.parseInt(domain.substring(domain.length() - 4, domain.length() - 2));
            day = Integer.parseInt(domain.substring(domain.length() - 2, domain.length()));
            // Calendar months are zero-based, so a month of 03 is stored as 2; only the date
            // fields are set.
            _expire.set(year, month - 1, day);
        }
        catch(Exception e)
        {
            log.warn((new StringBuffer()).append("Unable to parse expiry date from timed license domain ").append(domain).toString(), e);
        }
    }

    public boolean hasExpired()
    {
        // Style 1 is DateFormat.LONG, used only for the debug output.
        DateFormat dateFormatter = DateFormat.getDateInstance(1, Locale.US);
        log.debug((new StringBuffer()).append("Now: ").append(dateFormatter.format(_now.getTime())).toString());
        log.debug((new StringBuffer()).append("Expire: ").append(dateFormatter.format(_expire.getTime())).toString());
        // _expire is created after _now and keeps its time of day, so a license is not yet expired
        // on its expiry date itself, only from the next day.
        return _now.after(_expire);
    }

    public int getDaysLeft()
    {
        // Subtracts today's DateUtils.calcDay value from the expiry's.
        int today = DateUtils.calcDay(_now);
        int expires = DateUtils.calcDay(_expire);
        int daysLeft = expires - today;
        return daysLeft;
    }
}
