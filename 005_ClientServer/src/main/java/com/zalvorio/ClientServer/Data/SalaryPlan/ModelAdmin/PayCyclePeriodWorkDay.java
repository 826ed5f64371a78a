package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.io.Serializable;
import java.util.Date;

/**
 * This object contains the date for a day of a payroll cycle period and
 * whether that day is a work day.
 */
public class PayCyclePeriodWorkDay
    implements Serializable, XMLConvert, Comparable, Cloneable
{
    static final private long serialVersionUID = 50000;

    private ConstantDate day;

    private boolean workDay;
    
    /**
     * Default constructor
     *
     * @param day   The day the information is about
     * @param workDay True if the day is a work day, false if the day is not
     */
	public PayCyclePeriodWorkDay(
			Date day, 
			boolean workDay)
    {
		// The date is held as a ConstantDate, and getDay returns the date that wrapper gives back.
		this.day = new ConstantDate(day, true);
		this.workDay = workDay;
    }
	
    public Object clone()
    {
    	// Only the date and workDay are copied; the within* flags of the copy reset to true.
    	return new PayCyclePeriodWorkDay(getDay(), isWorkDay());
    }
	
	public boolean equals(Object o)
	{
		if (!(o instanceof PayCyclePeriodWorkDay))
			return false;
		
		PayCyclePeriodWorkDay in = (PayCyclePeriodWorkDay)o;
		// Equality is by date only; the workDay flag and the within* flags are ignored.
		return in.getDay().equals(getDay());
	}
	
	public int compareTo(Object o)
	{
		// Unlike the other classes here, a foreign object compares as equal (0), not less.
		if (!(o instanceof PayCyclePeriodWorkDay))
			return 0;
		
		PayCyclePeriodWorkDay in = (PayCyclePeriodWorkDay)o;
		if ((in.getDay() == null) || (getDay() == null))
		{
			return 0;
		}
		return getDay().compareTo(in.getDay());
	}
	
	public String toString()
	{
		// Uses the default Date format.
		return getDay().toString();
	}

    public Date getDay()
    {
        return day.getDate();
    }

    public void setDay(Date day)
    {
        this.day = new ConstantDate(day, true);
    }

    public boolean isWorkDay()
    {
        return workDay;
    }

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}
	
	// The following flags are calculated for each pay cycle period work day.
	// All days initialize to true and are only marked false as required.
	// Whether the work day (date) is within the starting hire date or termination date.
	private boolean withinHireTerminationDate = true;

	/**
	 * Like the other within* flags, this starts true and is set false only when processing
	 * requires it.
	 */
	private boolean withinEmployeeAbsences = true;

	// Whether the work day (date) is within the actual start and end dates for a position step.
	private boolean withinPosStepStartEndDates = true;

	// Whether the work day (date) is within the effective date for a group level compensation.
	private boolean withinGroupCompEffectiveDate = true;

	// Whether the work day (date) is within the effective date for an employee level compensation.
	private boolean withinEmployeeCompEffectiveDate = true;
	
	public boolean isWithinHireTerminationDate()
	{
		return withinHireTerminationDate;
	}

	public void setWithinHireTerminationDate(boolean withinHireTerminationDate)
	{
		this.withinHireTerminationDate = withinHireTerminationDate;
	}

	public boolean isWithinEmployeeAbsences()
	{
		return withinEmployeeAbsences;
	}

	public void setWithinEmployeeAbsences(boolean withinEmployeeAbsences)
	{
		this.withinEmployeeAbsences = withinEmployeeAbsences;
	}

	public boolean isWithinPosStepStartEndDates()
	{
		return withinPosStepStartEndDates;
	}

	public void setWithinPosStepStartEndDates(boolean withinPosStepStartEndDates)
	{
		this.withinPosStepStartEndDates = withinPosStepStartEndDates;
	}

	public boolean isWithinGroupCompEffectiveDate()
	{
		return withinGroupCompEffectiveDate;
	}

	public void setWithinGroupCompEffectiveDate(boolean withinGroupCompEffectiveDate)
	{
		this.withinGroupCompEffectiveDate = withinGroupCompEffectiveDate;
	}

	public boolean isWithinEmployeeCompEffectiveDate()
	{
		return withinEmployeeCompEffectiveDate;
	}

	public void setWithinEmployeeCompEffectiveDate(boolean withinEmployeeCompEffectiveDate)
	{
		this.withinEmployeeCompEffectiveDate = withinEmployeeCompEffectiveDate;
	}
}
