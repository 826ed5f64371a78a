package com.zalvorio.ClientServer.Utilities;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Constant date implementation.  Holds onto a year, a month, and a day, rather than the 
 * Date information.  The only time the actual Date object is required is to operate 
 * with something requiring a real instance.
 */
public class ConstantDate implements Serializable, Comparable {
	private int year;
	private int month;
	private int day;
	private boolean endOfDay = false;
	/**
	 * Starts as true, so an object holds no date until a non-null Date is set.
	 */
	private boolean isnull = true;
	/**
	 * The Calendar and cached Date are transient. After deserialization they are rebuilt lazily
	 * from year, month and day.
	 */
	private transient Calendar cal;
	private transient Date date;
	
	/**
	 * Construct a date.
	 * 
	 * @param date date to hold onto
	 * @param endOfDay if true then set the date to 23:59:59
	 */
	public ConstantDate (Date date, boolean endOfDay) {
		// endOfDay is kept even for a null date, so a later setDate still uses it.
		this.endOfDay = endOfDay;
		if (date == null) {
			isnull = true;
			return;
		}
		isnull = false;
		setDate(date);
	}
	
	/**
	 * Construct the date at the start of the day.
	 * 
	 * @param date date to hold onto
	 */
	public ConstantDate (Date date) {
		this(date, false);
	}
	
	/**
	 * Get an actual Date instance for the date, if possible.
	 * 
	 * @return Date instance of date, or null if isnull is set
	 */
	public Date getDate () {
		if (isnull) 
			return null;
			
		// The built Date is cached until setDate clears it.
		if (date != null)
			return date;
					
		Calendar c = getCalendar();
		// clear() resets the time fields, so the date lands at midnight, or at 23:59:59 when
		// endOfDay is set, with 0 ms.
		c.clear();
		c.set(year, month, day);
		if (endOfDay) {
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
		}
		date = c.getTime();
		return date;
	}
	
	/**
	 * Set the date value.
	 * 
	 * @param date new date to counter
	 */
	public void setDate(Date date) {
		// Passing null turns this into an empty date. getDate then returns null.
		if (date == null) {
			isnull = true;
			this.date = null;
			return;
		}
		isnull = false;
		Calendar c = getCalendar();
		c.clear();
		// Only the calendar date in the default time zone is kept. The time of day is dropped.
		c.setTime(date);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Clears the cache so the next getDate rebuilds from the new fields.
		this.date = null;
	}
	
	/**
	 * Compare the two dates
	 */
	public boolean equals (Object o) {
		if (!(o instanceof ConstantDate)) 
			return false;
		ConstantDate in = (ConstantDate)o;
		// Two empty dates are equal; an empty date never equals a set one.
		Date mine = getDate();
		Date theirs = in.getDate();
		return mine == null ? theirs == null : mine.equals(theirs);
	}
	
	/**
	 * Hash consistent with equals.
	 */
	public int hashCode () {
		Date mine = getDate();
		return mine == null ? 0 : mine.hashCode();
	}
	
	/**
	 * Compare the two dates
	 */
	public int compareTo (Object o) {
		if (!(o instanceof ConstantDate)) 
			return -1;
		ConstantDate in = (ConstantDate)o;
		// An empty date sorts before any set date; two empty dates compare equal.
		Date mine = getDate();
		Date theirs = in.getDate();
		if (mine == null)
			return theirs == null ? 0 : -1;
		if (theirs == null)
			return 1;
		return mine.compareTo(theirs);
	}
	
	/**
	 * One Calendar per instance, created on first use.
	 */
	private Calendar getCalendar() {
		if (cal != null) 
			return cal;
		cal = Calendar.getInstance();
		return cal;
	}
}
