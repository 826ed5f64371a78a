package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * There are two separate values used for the budget period and the year.
 * NOTE: The year is not necessarily the year in the budget period date.
 */
public class WorkDaysByBudgetPeriod
	implements Serializable, XMLConvert
{
	static final private long serialVersionUID = 50000;
	
	// Starting year and budget period
	private String year;
	private String budgetPeriod;
    
	// number of work days per budget period
	private int noDaysThisPeriod = 1;

	public WorkDaysByBudgetPeriod(String year, String budgetPeriod)
	{
		this.year = year;
		this.budgetPeriod = budgetPeriod;
	}
	
    public boolean equals(Object o)
    {
    	if (!(o instanceof WorkDaysByBudgetPeriod))
    		return false;
    		
    	WorkDaysByBudgetPeriod in = (WorkDaysByBudgetPeriod)o;
    	// Entries are keyed by both budget period and year, so the same period in two years gives
    	// two entries. This throws if either field of the argument is null.
    	return (in.getBudgetPeriod().equals(getBudgetPeriod()) &&
    			in.getYear().equals(getYear()));
    }
    
	public String toString()
	{
		// The output is days, year and period, for example "3 2020 P01".
		return getNoDaysThisPeriod() + " " + getYear() + " " + getBudgetPeriod();
	}
	
	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}
	
	public String getYear()
	{
		return year;
	}
	
	public String getBudgetPeriod()
	{
		return budgetPeriod;
	}
	
	public int getNoDaysThisPeriod()
	{
		return noDaysThisPeriod;
	}
	
	public void increaseNoDaysThisPeriod()
	{
		this.noDaysThisPeriod = this.noDaysThisPeriod + 1;
	}
}
