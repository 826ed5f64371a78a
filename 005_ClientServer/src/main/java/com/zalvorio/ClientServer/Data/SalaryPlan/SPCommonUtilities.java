package com.zalvorio.ClientServer.Data.SalaryPlan;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Utilities.CommonLists;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Date helpers of the salary plan. A budget year is named by the calendar year it ends in and
 * ends with the organization's year end month (an English month name, as in CommonLists).
 */
public class SPCommonUtilities {

	/**
	 * The twelve months of the budget year, first to last. Each one's calendar is set to the last
	 * day of that month in the calendar year it falls in.
	 */
	public static Vector<CalcCal> getOrderedMonths(String year, String yearEndMonth) {
		Vector<String> months = CommonLists.getMonthsList();
		int endMonth = getMonthIndex(yearEndMonth);
		int endYear = Integer.parseInt(year.trim());

		Vector<CalcCal> ordered = new Vector<CalcCal>();
		for (int i = 11; i >= 0; i--) {
			Calendar cal = new GregorianCalendar();
			cal.clear();
			cal.set(endYear, endMonth, 1);
			cal.add(Calendar.MONTH, -i);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			int month = cal.get(Calendar.MONTH);
			ordered.add(new CalcCal(months.get(month), month, Integer.toString(cal.get(Calendar.YEAR)), cal));
		}
		return ordered;
	}

	/**
	 * The first day of the budget year: the first of the month after the year end month, a year
	 * before the end.
	 */
	public static Date getYearStartDate(String year, String yearEnd) {
		return firstOfMonth(getOrderedMonths(year, yearEnd).firstElement().getCalendar());
	}

	/**
	 * The weekdays (Monday to Friday) from the start day to the end day, both included, as work
	 * days.
	 */
	public static Vector<PayCyclePeriodWorkDay> getWeekDaysBetweenDates(Date startDate, Date endDate) {
		Vector<PayCyclePeriodWorkDay> weekDays = new Vector<PayCyclePeriodWorkDay>();
		Calendar day = startOfDay(startDate);
		Calendar end = startOfDay(endDate);
		while (!day.after(end)) {
			int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
				weekDays.add(new PayCyclePeriodWorkDay(day.getTime(), true));
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return weekDays;
	}

	/**
	 * The date in the default locale's short form, or blank for no date.
	 */
	public static String getDateAsStringLocal(Date date) {
		if (date == null) {
			return "";
		}
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	/**
	 * Zero-based month of an English month name (case and surrounding blanks ignored); December
	 * when the name is not a month.
	 */
	private static int getMonthIndex(String monthName) {
		Vector<String> months = CommonLists.getMonthsList();
		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).equalsIgnoreCase(monthName == null ? "" : monthName.trim())) {
				return i;
			}
		}
		return Calendar.DECEMBER;
	}

	private static Date firstOfMonth(Calendar cal) {
		Calendar first = (Calendar) cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return first.getTime();
	}

	private static Calendar startOfDay(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
