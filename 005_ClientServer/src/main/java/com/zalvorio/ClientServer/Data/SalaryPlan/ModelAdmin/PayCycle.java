/*
 * Holds one pay cycle of a salary plan year and version: an id, a description, a calendar flag and
 * the vector of PayCyclePeriod entries that make up the cycle. Periods are added or removed
 * directly on the vector returned by getPayCyclePeriods, and equality, ordering and toString all
 * rest on the pay cycle id.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * A pay cycle is the time period between paychecks and so this object
 * contains the different various periods for a year within a salary
 * plan version.  A PayCycle contains one or more PayCyclePeriod s.
 */

public class PayCycle
    implements Serializable, XMLConvert, Cloneable, Comparable
{
    static final private long serialVersionUID = 50000;

    private SalaryPlanYear year;
    private SalaryPlanVersion version;
    private String payCycleId;
    private String payCycleDescription;
    private boolean useCalendarForWorkDays;
    private Vector<PayCyclePeriod> payCyclePeriods;
    // Whether the vector itself has changed, i.e.
    // new pay cycle periods added or existing pay cycle deleted
    private boolean payCyclePeriodsChanged = false;

    public PayCycle(SalaryPlanYear year,
    				SalaryPlanVersion version,
                    String payCycleId,
                    String payCycleDescription,
                    boolean useCalendarForWorkDays)
    {
        this.year = year;
        this.version = version;
        this.payCycleId = payCycleId;
        this.payCycleDescription = payCycleDescription;
        this.useCalendarForWorkDays = useCalendarForWorkDays;

        payCyclePeriods = new Vector<PayCyclePeriod>();
    }
    
    public Object clone()
    {
    	// The copy shares the same year and version references, and payCyclePeriodsChanged is not
    	// carried over, so the clone starts with it false.
    	PayCycle pc = new PayCycle(year, version, payCycleId, payCycleDescription, useCalendarForWorkDays);
    	
    	for (PayCyclePeriod pcp : payCyclePeriods)
    	{
    		// Each period is cloned through PayCyclePeriod.clone, so the copy holds distinct
    		// period objects rather than the original ones.
    		pc.getPayCyclePeriods().add((PayCyclePeriod) pcp.clone());
    	}
    	return pc;
    }
    
    public boolean equals(Object o)
    {
    	if (!(o instanceof PayCycle))
    	{
    		return false;
    	}
    	
    	PayCycle in = (PayCycle)o;
    	// Equality compares the stored id field directly, not the trimmed value from
    	// getPayCycleId.
    	if (in.payCycleId.equals(payCycleId))
    		return true;
    	else
    		return false;
    }
    
    public int compareTo(Object o)
    {
    	if (!(o instanceof PayCycle))
    		return -1;
    	
    	PayCycle in = (PayCycle)o;
    	// Ordering uses the normalized id from getPayCycleId, so a null or empty id compares as a
    	// single space.
    	return getPayCycleId().compareTo(in.getPayCycleId());
    }
    
    public String toString()
    {
    	return getPayCycleId();
    }

    public SalaryPlanYear getYear()
    {
        return year;
    }
    
    public SalaryPlanVersion getVersion()
    {
    	return version;
    }
    
    public String getPayCycleId()
    {
    	// A null or empty id reads back as a single space, so this getter never returns null.
    	if ((payCycleId == null) || (payCycleId.length() <= 0))
    	{
    		return " ";
    	}
    	
       	// Ids longer than 40 characters are cut to their first 40 before trimming; for example a
       	// 45-character id returns characters 0 to 39 with trailing spaces removed, and " A1 "
       	// returns "A1".
       	if (payCycleId.length() > 40)
    		return payCycleId.substring(0, 40).toString().trim();
    	else
    		return payCycleId.trim();
    }

    public void setPayCycleId(String payCycleId)
    {
        this.payCycleId = payCycleId;
    }

    public String getPayCycleDescription()
    {
    	if ((payCycleDescription == null) || (payCycleDescription.length() <= 0))
    	{
    		return " ";
    	}
    	
       	// Descriptions follow the same rule with a limit of 256 characters, and a null or empty
       	// one reads back as a single space.
       	if (payCycleDescription.length() > 256)
    		return payCycleDescription.substring(0, 256).toString().trim();
    	else
    		return payCycleDescription.trim();
    }

    public void setPayCycleDescription(String payCycleDescription)
    {
        this.payCycleDescription = payCycleDescription;
    }

    public boolean useCalendarForWorkDays()
    {
        return useCalendarForWorkDays;
    }

    public void setUseCalendarForWorkDays(boolean useCalendarForWorkDays)
    {
        this.useCalendarForWorkDays = useCalendarForWorkDays;
    }

    public Vector<PayCyclePeriod> getPayCyclePeriods()
    {
        return payCyclePeriods;
    }

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	public boolean isPayCyclePeriodsChanged()
	{
		return payCyclePeriodsChanged;
	}

	/**
	 * Only this setter changes the flag; adding or removing periods through getPayCyclePeriods
	 * leaves it as it was.
	 */
	public void setPayCyclePeriodsChanged(boolean payCyclePeriodsChanged)
	{
		this.payCyclePeriodsChanged = payCyclePeriodsChanged;
	}
}
