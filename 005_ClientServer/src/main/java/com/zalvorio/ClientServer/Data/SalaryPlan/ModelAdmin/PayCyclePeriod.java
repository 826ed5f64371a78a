/*
 * Describes one pay period within a pay cycle: its description, last work day, pay day, budget
 * period, configured work-day count and the days it spans, each a PayCyclePeriodWorkDay. A second
 * group of fields holds run-time results (days worked, adjusted and weekday counts, calculated
 * compensations and benefits, and per-budget-period day totals) that stay at zero or null until
 * processing code sets them. Equality uses the normalized description, while sorting uses the last
 * work day unless orderOnDescription is set.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.ConstantDate;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * A pay cycle is the time period between paychecks and so a pay cycle period
 * is a period of time when there is a new paycheck.
 */
public class PayCyclePeriod
    implements Serializable, XMLConvert, Comparable, Cloneable
{
	private static final long serialVersionUID = 50000;

	private String periodDescription;
    /**
     * Both dates are wrapped in new ConstantDate objects by the constructor and setters, and are
     * handed back as Date through getDate.
     */
    private ConstantDate lastWorkDay;
    private ConstantDate payDay;
    private String budgetPeriod;
    /**
     * The configured number of work days, set at construction; it is kept apart from the run-time
     * noWorkDaysAdjusted and noDaysWorked.
     */
    private int noWorkDays;
    private Vector<PayCyclePeriodWorkDay> payCyclePeriodWorkDays;

    // When set, periods are ordered by description instead of last work day.
    private boolean orderOnDescription = false;
    
    // The following variables are used by run time processing and are calculated
    // for each payCycle.
    // Number of days employee is scheduled to work per pay cycle.
    private int noDaysWorked = 0;
    
    // Number of work days under the default calendar per pay cycle
    private int noWorkDaysAdjusted = 0;

    // Number of week days in a month (3, 4, 5 weeks).  Used for Weekly types
    private int noWeekDays = 0;
    
    // Both types of compensations available to the processing routines.
    private Vector<PositionStepComp> calculatedGroupLevelComp;
    private Vector<EmployeePositionStepComp> calculatedEmployeeLevelComp;
    private Vector<Benefit> calculatedBenefits;
    
    // List of all the budget periods that have days worked for this pay period,
    // each with its year.
    private Vector<WorkDaysByBudgetPeriod> workDaysByBudgetPeriod;
    
	public PayCyclePeriod(String periodDescription,
                          Date lastWorkDay,
                          Date payDay,
						  String budgetPeriod,
                          int noWorkDays)
    {
        super();

        this.periodDescription = periodDescription;
        this.lastWorkDay = new ConstantDate(lastWorkDay, true);
        this.payDay = new ConstantDate(payDay, true);
        this.budgetPeriod = budgetPeriod;
        this.noWorkDays = noWorkDays;

        // Only the work-day vector is created here; the vectors for calculated compensation,
        // benefits and budget-period days stay null until their setters are called.
        payCyclePeriodWorkDays = new Vector<PayCyclePeriodWorkDay>();
    }
    
    public Object clone()
    {
    	// The copy takes the description through its getter, so it holds the trimmed form cut to
    	// 40 characters, or " " if the original was null or empty, while the budget period is
    	// copied as the raw field. No run-time field and no orderOnDescription value is copied, so
    	// the clone starts with zero counts, null calculated vectors and ordering by last work
    	// day.
    	PayCyclePeriod pcp = new PayCyclePeriod(getPeriodDescription(), 
						    					lastWorkDay.getDate(),
						    					payDay.getDate(),
						    					budgetPeriod,
						    					getNoWorkDays());
    	for (PayCyclePeriodWorkDay pcpwd : payCyclePeriodWorkDays)
    	{
    		// Each work day is cloned, so the copy's vector holds new objects in the same order as
    		// the original.
    		pcp.getPayCyclePeriodWorkDays().add((PayCyclePeriodWorkDay) pcpwd.clone());
    	}
    	return pcp;
    }
    
    public boolean equals(Object o)
    {
    	if (!(o instanceof PayCyclePeriod))
    		return false;
    	
    	PayCyclePeriod in = (PayCyclePeriod)o;
    	
    	// Both sides go through getPeriodDescription, so "Jan " and "Jan" are equal, and two
    	// periods with null or empty descriptions are equal because both read as " ".
    	return in.getPeriodDescription().equals(getPeriodDescription());
    }

    public int compareTo(Object o)
    {
    	if (!(o instanceof PayCyclePeriod))
    		return -1;
    	
    	PayCyclePeriod in = (PayCyclePeriod)o;
    	// The flag of the receiver decides the order, not that of the argument, so periods sorted
    	// together should all have the same setting.
    	if (orderOnDescription)
    	{
    		return getPeriodDescription().compareTo(in.getPeriodDescription());
    	}
    	else if ((in.lastWorkDay == null) || (lastWorkDay == null))
    	{
    		// If either last work day is null the two periods are treated as equal in order.
    		return 0;
    	}
    	else
    	{
    		return lastWorkDay.compareTo(in.lastWorkDay);
    	}
    }

    public String toString()
    {
    	return getPeriodDescription();
    }
    
    public String getPeriodDescription()
    {
    	if ((periodDescription == null) || (periodDescription.length() <= 0 ))
    	{
    		return " ";
    	}
    	
       	// Descriptions over 40 characters are cut to their first 40 and then trimmed; a null or
       	// empty one reads back as a single space, never null.
       	if (periodDescription.length() > 40)
    		return periodDescription.substring(0, 40).toString().trim();
    	else
    		return periodDescription.trim();
    }

    public void setPeriodDescription(String periodDescription)
    {
        this.periodDescription = periodDescription;
    }

    // Falls back to the current date when no last work day is set.
    public Date getLastWorkDay()
    {
    	if (lastWorkDay == null)
    		return new Date();
    	else
	        return lastWorkDay.getDate();
    }

    public void setLastWorkDay(Date lastWorkDay)
    {
        this.lastWorkDay =  new ConstantDate(lastWorkDay, true);
    }

    public Date getPayDay()
    {
        return payDay.getDate();
    }

    public void setPayDay(Date payDay)
    {
        this.payDay = new ConstantDate(payDay, true);
    }

    public String getBudgetPeriod()
    {
    	// A missing budget period reads back as "<Undefined>" rather than a blank, and longer
    	// values are cut to 40 characters and trimmed.
    	if ((budgetPeriod == null) || (budgetPeriod.length() <= 0))
    	{
    		return "<Undefined>";
    	}
    	
       	if (budgetPeriod.length() > 40)
    		return budgetPeriod.substring(0, 40).toString().trim();
    	else
    		return budgetPeriod.trim();
    }

    public void setBudgetPeriod(
            String budgetPeriod)
    {
        this.budgetPeriod = budgetPeriod;
    }

    public int getNoWorkDays()
    {
        return noWorkDays;
    }

    public void setNoWorkDays(int noWorkDays)
    {
        this.noWorkDays = noWorkDays;
    }

    public Vector<PayCyclePeriodWorkDay> getPayCyclePeriodWorkDays()
    {
        return payCyclePeriodWorkDays;
    }

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}
	
	public int getNoDaysWorked()
    {
        return noDaysWorked;
    }

    public void setNoDaysWorked(int noDaysWorked)
    {
        this.noDaysWorked = noDaysWorked;
    }

    public int getNoWorkDaysAdjusted()
    {
        return noWorkDaysAdjusted;
    }

    public void setNoWorkDaysAdjusted(int noWorkDaysAdjusted)
    {
        this.noWorkDaysAdjusted = noWorkDaysAdjusted;
    }

    public int getNoWeekDays()
    {
        return noWeekDays;
    }

    public void setNoWeekDays(int noWeekDays)
    {
        this.noWeekDays = noWeekDays;
    }

    public Vector<PositionStepComp> getCalculatedGroupLevelComp()
    {
        return calculatedGroupLevelComp;
    }

    public Vector<EmployeePositionStepComp> getCalculatedEmployeeLevelComp()
    {
        return calculatedEmployeeLevelComp;
    }

    public Vector<Benefit> getCalculatedBenefits()
    {
        return calculatedBenefits;
    }

    public Vector<WorkDaysByBudgetPeriod> getWorkDaysByBudgetPeriod()
    {
        return workDaysByBudgetPeriod;
    }

    public void setCalculatedGroupLevelComp(
            Vector<PositionStepComp> calculatedGroupLevelComp)
    {
        this.calculatedGroupLevelComp = calculatedGroupLevelComp;
    }

    public void setCalculatedEmployeeLevelComp(
            Vector<EmployeePositionStepComp> calculatedEmployeeLevelComp)
    {
        this.calculatedEmployeeLevelComp = calculatedEmployeeLevelComp;
    }

    public void setCalculatedBenefits(
            Vector<Benefit> calculatedBenefits)
    {
        this.calculatedBenefits = calculatedBenefits;
    }

    public void setWorkDaysByBudgetPeriod(
            Vector<WorkDaysByBudgetPeriod> workDaysByBudgetPeriod)
    {
        this.workDaysByBudgetPeriod = workDaysByBudgetPeriod;
    }
	
    public Date getFirstDay()
    {
    	// With no work days, or a null vector, the current date is returned instead of failing.
    	if ((payCyclePeriodWorkDays == null) || payCyclePeriodWorkDays.isEmpty())
    	{
    		return new Date();
    	}
        // The first day is the element at index 0 and the last day is the final element, so they
        // are the earliest and latest dates only if the vector is kept in date order.
        return  payCyclePeriodWorkDays.get(0).getDay();
    }

    public Date getLastDay()
    {
    	if ((payCyclePeriodWorkDays == null) || payCyclePeriodWorkDays.isEmpty())
    	{
    		return new Date();
    	}
        return  payCyclePeriodWorkDays.lastElement().getDay();
    }

	public void setOrderOnDescription(boolean orderOnDescription)
	{
		this.orderOnDescription = orderOnDescription;
	}
}
