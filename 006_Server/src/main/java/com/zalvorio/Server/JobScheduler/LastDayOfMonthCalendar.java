/*
 * Decides whether a time falls on a month's scheduled day: the last day of the month moved by
 * offsetDays, then pushed forward past excluded weekdays and excluded dates. isTimeIncluded works
 * this day out for the time's own month and for the month before, and compares by calendar day;
 * getNextIncludedTime scans forward one day at a time through it. The day-stepping helpers change
 * the Date they are given, and the scans rely on that.
 */
package com.zalvorio.Server.JobScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import org.quartz.Calendar;
import org.quartz.impl.calendar.BaseCalendar;
import org.quartz.impl.calendar.HolidayCalendar;

public class LastDayOfMonthCalendar extends BaseCalendar implements Calendar, Serializable{
	
	/**
	 * Negative values move the day earlier, so -2 on a 31-day month gives the 29th.
	 */
	private int offsetDays;	
	private Calendar baseCalendar;
	/**
	 * java.util.Calendar DAY_OF_WEEK values (Sunday 1, Saturday 7) that the scheduled day may not
	 * fall on.
	 */
	private Vector<Integer> excludedDays;
	private Vector<Date> excludedDates;
	/**
	 * Filled from the constructor's dates; a candidate day counts only when this calendar includes
	 * it.
	 */
	HolidayCalendar datesExcluded = new HolidayCalendar();
 
	
	public LastDayOfMonthCalendar(int offsetDays, Vector<Integer> excludedDays, Vector<Date> excludedDates) 
	{
     	this.offsetDays = offsetDays;
     	this.excludedDays = excludedDays;
     	this.excludedDates = new Vector<Date>();
        for (Date date : excludedDates) 
        	 datesExcluded.addExcludedDate(date);      	 
	}
	
	
	/**
	 * Moves the given Date itself by 24-hour steps and returns that same object.
	 */
	private Date addDays(Date inDay, int days)
	{
		long inTimeMS = inDay.getTime();
		long incrementMS = days * (long)24 * (long)60 * (long)60 * (long)1000;		
		long outTimeMS = inTimeMS + incrementMS;
		inDay.setTime(outTimeMS);		
		return inDay;
	}
	
	private Date addHours(Date inDay, int hrs)
	{
		long inTimeMS = inDay.getTime();
		long incrementMS = hrs * (long)60 * (long)60 * (long)1000;		
		long outTimeMS = inTimeMS + incrementMS;
		inDay.setTime(outTimeMS);		
		return inDay;
	}
	
	private Date setToLastDayOfMonth(Date inDay)
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(inDay);
		int cmonth = cal.get(java.util.Calendar.MONTH);
		// Steps forward a day at a time until the month changes, then steps back one, keeping the
		// time of day.
		for (int d = 0; d <= 31; d++)
		{
			inDay=addDays(inDay,1);
			cal.setTime(inDay);
			if (cmonth != cal.get(java.util.Calendar.MONTH))
			{
				inDay=addDays(inDay,-1);
				return inDay;
			}
		}
		return inDay;		
	}

	private Date setToLastDayOfPreviousMonth(Date inDay)
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(inDay);
		int cmonth = cal.get(java.util.Calendar.MONTH);
		for (int d = 0; d <= 31; d++)
		{
			inDay=addDays(inDay,-1);
			cal.setTime(inDay);
			if (cmonth != cal.get(java.util.Calendar.MONTH))
			{				
				return inDay;
			}
		}
		return inDay;		
	}

	
	public boolean isTimeIncluded(long tme)
	{ 
		Date ndate = new Date(tme);
		ndate = setToLastDayOfMonth(ndate);
        if (offsetDays != 0) ndate = addDays(ndate,offsetDays);
		Date pdate = new Date(tme);
		// A positive offset can carry the previous month's day into this month: the last day of a
		// 30-day month plus 3 is the 3rd of the next month.
		pdate = setToLastDayOfPreviousMonth(pdate);
        if (offsetDays != 0) pdate = addDays(pdate,offsetDays);		
		
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Moves forward until a day is neither an excluded weekday nor an excluded date, e.g. from
		// Saturday to Monday when weekends are excluded; stops after 31 tries.
		for (int ed = 0; ed <= 30; ed++)
		{
			cal.setTime(ndate);
			if (excludedDays.indexOf(cal.get(java.util.Calendar.DAY_OF_WEEK)) < 0)
				if (datesExcluded.isTimeIncluded(ndate.getTime())) break;
			addDays(ndate,1);
		}
		for (int ed = 0; ed <= 30; ed++)
		{
			cal.setTime(pdate);
			if (excludedDays.indexOf(cal.get(java.util.Calendar.DAY_OF_WEEK)) < 0)
				if (datesExcluded.isTimeIncluded(pdate.getTime())) break;
			addDays(pdate,1);
		}
		Date inDate = new Date(tme);
		if (buildHoliday(ndate).equals(buildHoliday(inDate)))
			return true;
		if (buildHoliday(pdate).equals(buildHoliday(inDate)))
			return true;
		return false;			
	}
	
	/**
	 * The start of the day of date (midnight in the calendar's time zone), so two times compare
	 * equal on the same day.
	 */
	protected Date buildHoliday(Date date)
	{
		return getStartOfDayJavaCalendar(date.getTime()).getTime();
	}
	
	public long getNextIncludedTime(long tme)
	{
			Date date = new Date(tme);
			// Tries tme and then the next 62 days at the same time of day; 0 means none of them
			// qualified.
			for (int d = 0; d <= 62; d++) 
			{			
				if (isTimeIncluded(date.getTime())) 
					return date.getTime();				
				date = addDays(date,1);
			}
			return (long)0;
	}

}
