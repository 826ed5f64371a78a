/*
 * Generates the pay dates and work-day lists for one fiscal year under four schedules: monthly,
 * semi-monthly, bi-weekly and weekly. Each generator starts from the ordered months that
 * SPCommonUtilities.getOrderedMonths returns for the year and its end month. It builds one
 * PayCyclePeriod per pay date and fills that period's work days through calcWorkdays, which skips
 * weekends, December 25 and January 1. Semi-monthly reuses the monthly result and splits each
 * month at the 15th.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SalaryPlan.CalcCal;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Data.SalaryPlan.SPCommonUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

public class AutoGenPayCyclePeriods {
    public static final String MONTHLY = "Monthly";
    public static final String SEMI_MONTHLY = "Semi-monthly";
    public static final String BI_WEEKLY = "Bi-weekly";
    public static final String WEEKLY = "Weekly";

    private Application application;
    private Year year;
    private String yearEndMonth;

    /** Creates a new instance of AutoGenPayCyclePeriods */
    public AutoGenPayCyclePeriods(Application application, Year year, String yearEndMonth) {
        this.application = application;
        setYear(year);
        setYearEndMonth(yearEndMonth);
    }

    /**
     * Walks the ordered months from last to first, starting on the last day of the last month in
     * the selected calendar year and going back one month per step. Each pay date is the month's
     * last weekday: if the last day is a Sunday, the Friday two days earlier. Each CalcCal is
     * updated in place with that date and its year, which for a fiscal year ending early in the
     * calendar puts the earlier months in the previous year.
     */
    public Vector<PayCyclePeriod> genMonthly() {
        Vector<PayCyclePeriod> payCyclePeriods = new Vector();
        Vector<CalcCal> calcCals = SPCommonUtilities.getOrderedMonths(year.getYear(), yearEndMonth);
        CalcCal lm = calcCals.lastElement();

        // set calender to the last day of the month
        Calendar cal = new GregorianCalendar();
        cal.clear();

        // getPeriodNo is used as a zero-based Calendar month; a non-numeric year string makes
        // parseInt throw NumberFormatException.
        cal.set(Integer.parseInt(year.getYear()), lm.getPeriodNo(), 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        for(int i=(calcCals.size() - 1); i >=0; i--) {
            // step back from a weekend to the last weekday of the month
            Calendar newCal = (Calendar)cal.clone();

            while(newCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                  newCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                newCal.add(Calendar.DAY_OF_MONTH, -1);
            }
            CalcCal cc = calcCals.get(i);
            cc.setYear(Integer.toString(newCal.get(Calendar.YEAR)));
            cc.setCalendar(newCal);

            // The pay date fills both date arguments; the work-day count starts at 0 and is set
            // once calcWorkdays has run.
            PayCyclePeriod pcp = new PayCyclePeriod(cc.getPeriod(), cc.getCalendar().getTime(), cc.getCalendar().getTime(), cc.getPeriod(), 0);
            payCyclePeriods.add(pcp);

            // calc work days
            Calendar f = (Calendar)cc.getCalendar().clone();
            f.set(Calendar.DAY_OF_MONTH, 1);

            calcWorkdays(f, cc.getCalendar(), pcp.getPayCyclePeriodWorkDays());
            pcp.setNoWorkDays(pcp.getPayCyclePeriodWorkDays().size());

            // add clamps the day, so it is pushed back up to the month's real last day, e.g. from
            // the 30th of a 30-day month to the 31st of the month before.
            cal.add(Calendar.MONTH, -1);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        Collections.sort(payCyclePeriods);
        return payCyclePeriods;
    }

    /**
     * Each monthly period becomes the second half, suffixed 02, and a new first half, suffixed 01,
     * is paid on the 15th or the weekday before it, with the same budget period. Example: if the
     * 15th is a Sunday, the first half is paid Friday the 13th and covers the 1st to the 13th; the
     * second half then covers the 14th to the month's last weekday, replacing its monthly work
     * days.
     */
    public Vector<PayCyclePeriod> genBiMonthly() {
        Vector<PayCyclePeriod> payCyclePeriods =  genMonthly();
        Vector<PayCyclePeriod> v = new Vector();

        Calendar  cc;
        for(PayCyclePeriod pcp2: payCyclePeriods) {
            String desc = pcp2.getPeriodDescription();
            pcp2.setPeriodDescription(desc + " 02");

            // mid-month pay day: the 15th, or the weekday before it
            cc = new GregorianCalendar();
            cc.setTime(pcp2.getLastWorkDay());
            cc.set(Calendar.DAY_OF_MONTH, 15);
            while(cc.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                    cc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                cc.add(Calendar.DAY_OF_MONTH, -1);
            }
            PayCyclePeriod pcp1 = new PayCyclePeriod(desc + " 01", cc.getTime(),  cc.getTime(), pcp2.getBudgetPeriod(), 0);
            v.add(pcp1);

            //calc workdays
            Calendar f = (Calendar)cc.clone();
            f.set(Calendar.DAY_OF_MONTH, cc.getActualMinimum(Calendar.DAY_OF_MONTH));

            calcWorkdays(f, cc, pcp1.getPayCyclePeriodWorkDays());
            pcp1.setNoWorkDays(pcp1.getPayCyclePeriodWorkDays().size());

            Calendar n = (Calendar)cc.clone();
            n.add(Calendar.DAY_OF_MONTH, 1);
            Calendar nn = Calendar.getInstance();
            nn.setTime(pcp2.getLastWorkDay());
            calcWorkdays(n, nn, pcp2.getPayCyclePeriodWorkDays());
            pcp2.setNoWorkDays(pcp2.getPayCyclePeriodWorkDays().size());
        }

        // do the sort
        payCyclePeriods.addAll(v);

        Collections.sort(payCyclePeriods);

        return payCyclePeriods;
    }

    /**
     * Pay dates fall on every second Friday, starting with the second Friday of the first month,
     * while the pay date is not later than the last ordered month's calendar. Each window runs
     * from the Monday eleven days before the pay date to that Friday. Example: if the first month
     * starts on a Monday, the first Friday is the 5th, the first pay date is the 12th and its
     * window runs from the 1st to the 12th.
     */
    public Vector<PayCyclePeriod> genBiWeekly() {
        Vector<CalcCal> om = SPCommonUtilities.getOrderedMonths(year.getYear(), yearEndMonth);

        // get the cal for last month
        CalcCal cc = om.lastElement();
        Calendar calLast = (Calendar) cc.getCalendar().clone();

        // get the first pay period of the first month; the selected date is Friday
        cc = om.elementAt(0);
        Calendar calHigh = (Calendar)cc.getCalendar().clone();
        calHigh.set(Calendar.DAY_OF_MONTH, 1);

        while(calHigh.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            calHigh.add(Calendar.DAY_OF_MONTH, 1);
        }

        // move on to the following Friday so that the first period spans two weeks
        calHigh.add(Calendar.DAY_OF_MONTH, 1);
        while(calHigh.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            calHigh.add(Calendar.DAY_OF_MONTH, 1);
        }

        Calendar calLow = (Calendar)calHigh.clone();
        calLow.add(Calendar.DAY_OF_MONTH, -11);

        Vector<PayCyclePeriod> payCyclePeriods = new Vector();
        // calcualte 2 weeks every period
        int periodNo = 1;
        while(calHigh.getTime().compareTo(calLast.getTime()) <= 0) {
            String desc = "Period " + (periodNo < 10 ? "0" : "") + Integer.toString(periodNo);
            // The budget period follows the pay date's month, so a window crossing a month end is
            // budgeted to the month it is paid in.
            PayCyclePeriod pcp = new PayCyclePeriod(desc, calHigh.getTime(), calHigh.getTime(), getBudgetPeriod(calHigh, om), 0);
            payCyclePeriods.add(pcp);

            // calc workdays
            calcWorkdays(calLow, calHigh, pcp.getPayCyclePeriodWorkDays());
            pcp.setNoWorkDays(pcp.getPayCyclePeriodWorkDays().size());

            // roll 2 weeks
            calLow.add(Calendar.DAY_OF_MONTH, 14);
            // Both bounds move together, so consecutive windows cover each weekday once, with no
            // overlap or gap.
            calHigh.add(Calendar.DAY_OF_MONTH, 14);
            periodNo++;
        }
        return payCyclePeriods;
    }

    /**
     * Same scheme with a one-week step: each Friday from the first Friday of the first month, with
     * a Monday-to-Friday window. Example: a first Friday on the 1st gives a window starting on the
     * Monday four days earlier, in the previous month.
     */
    public Vector<PayCyclePeriod> genWeekly() {
        Vector<CalcCal> om = SPCommonUtilities.getOrderedMonths(year.getYear(), yearEndMonth);


        // get the cal for last month
        CalcCal cc = om.lastElement();
        Calendar calLast = (Calendar) cc.getCalendar().clone();

        // get the first pay period of the first month; the selected date is Friday
        cc = om.elementAt(0);
        Calendar calHigh = (Calendar)cc.getCalendar().clone();
        calHigh.set(Calendar.DAY_OF_MONTH, 1);
        while(calHigh.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            calHigh.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar calLow = (Calendar)calHigh.clone();
        calLow.add(Calendar.DAY_OF_MONTH, -4);

        Vector<PayCyclePeriod> payCyclePeriods = new Vector();
        // calculate 1 week every period
        int periodNo = 1;
        while(calHigh.getTime().compareTo(calLast.getTime()) <= 0) {
            String desc = "Week " + (periodNo < 10 ? "0" : "")  + Integer.toString(periodNo);
            PayCyclePeriod pcp = new PayCyclePeriod(desc, calHigh.getTime(), calHigh.getTime(), getBudgetPeriod(calHigh, om), 0);
            payCyclePeriods.add(pcp);

            //calculate workdays
            calcWorkdays(calLow, calHigh, pcp.getPayCyclePeriodWorkDays());
            pcp.setNoWorkDays(pcp.getPayCyclePeriodWorkDays().size());

            // roll 1 week
            calLow.add(Calendar.DAY_OF_MONTH, 7);
            calHigh.add(Calendar.DAY_OF_MONTH, 7);
            periodNo++;
        }
        return payCyclePeriods;
    }

    public Vector<LocalString> getAutoGenPayCyclePeriods() {
        Vector<LocalString> payCyclePeriods = new Vector();

        payCyclePeriods.add(new LocalString(MONTHLY, application));
        payCyclePeriods.add(new LocalString(SEMI_MONTHLY, application));
        payCyclePeriods.add(new LocalString(BI_WEEKLY, application));
        payCyclePeriods.add(new LocalString(WEEKLY, application));

        return payCyclePeriods;
    }

    /**
     * Replaces workDays with one PayCyclePeriodWorkDay per remaining day from from to to
     * inclusive, then sorts the list. from is cloned, so callers' calendars stay put, which the
     * weekly generators rely on as they move calLow themselves. A null bound leaves the list
     * untouched; if from is after to, only the first day is checked.
     */
    private void calcWorkdays(Calendar from, Calendar to, Vector<PayCyclePeriodWorkDay> workDays) {
        if((from == null) || (to == null)) {
            return;
        }
        workDays.clear();

        // calc work days
        Calendar cFrom = (Calendar)from.clone();

        while(true) {
            if((cFrom.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
               (cFrom.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ||
               (cFrom.get(Calendar.MONTH) == Calendar.DECEMBER && cFrom.get(Calendar.DAY_OF_MONTH) == 25) ||
               (cFrom.get(Calendar.MONTH) == Calendar.JANUARY && cFrom.get(Calendar.DAY_OF_MONTH) == 1)) {
               if(cFrom.compareTo(to) >= 0) {
                   Collections.sort(workDays);
                   return;
               }
                cFrom.add(Calendar.DAY_OF_MONTH, 1);
                continue;
            }
            PayCyclePeriodWorkDay pcpwd = new PayCyclePeriodWorkDay(cFrom.getTime(), true);
            workDays.addElement(pcpwd);
            if(cFrom.compareTo(to) >= 0) {
                Collections.sort(workDays);
                return;
            }
            cFrom.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /*
     * get the budget period corresponding to the day
     */
     private String getBudgetPeriod(Calendar day, Vector<CalcCal> om) {
        // Compares the day's zero-based Calendar month with each CalcCal's period number; a month
        // not in the ordered list gives the literal "<Undefined>".
        for(CalcCal cc: om) {
            if(cc.getPeriodNo() == day.get(Calendar.MONTH)) {
                return cc.getPeriod();
            }
        }
        return "<Undefined>";
    }

    /*
     * Return System Time 12:00 am of the first day of the first month of the year
     */
     public static Date getYearStartDate(String endYear, String endMonth) {
        StringBuffer sdate = new StringBuffer(endYear);
        sdate.append(":");
        sdate.append(endMonth);
        sdate.append(":");
        sdate.append("01");

        Date firstDayOfLastMonth;

        // convert to system time 12:00 am
        try {
            // Locale.US makes MMMM accept full English month names such as "March".
            firstDayOfLastMonth = new SimpleDateFormat("yyyy:MMMM:dd", Locale.US).parse(sdate.toString());
        } catch(Exception ex) {
            ex.printStackTrace();
            // On a parse failure the current moment is used, so the result is 11 months before
            // now, keeping the time of day.
            firstDayOfLastMonth = new Date();
        }
        Calendar c = new GregorianCalendar();
        c.setTime(firstDayOfLastMonth);
        // Going back 11 months from the end month's 1st gives the fiscal year's first month, e.g.
        // end month March gives April of the previous year.
        c.add(Calendar.MONTH, -11);
        return  c.getTime();
    }

    /** Setter for property year.
     * @param year New value of property year.
     */
    public void setYear(Year year) {
        this.year = year;
    }

    /** Setter for property yearEndMonth.
     * @param yearEndMonth New value of property yearEndMonth.
     */
    public void setYearEndMonth(String yearEndMonth) {
        this.yearEndMonth = yearEndMonth;
    }
}
