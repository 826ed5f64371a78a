/*
 * Locks one salary plan component for a given version and year, with the lock state coming from
 * StandardLockable. Version and year are joined into the item string, and equals, hashCode and
 * compareTo all use componentId together with that string.
 */
package com.zalvorio.ClientServer.Data.Locking;

import java.io.Serializable;

public class SalaryPlanComponentLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;
	private String componentId = null;
	private String version = null;
	private String year = null;	

    public SalaryPlanComponentLock(String componentId, String version, String year)
    {
        this.componentId = componentId;
        this.version = version;
        this.year = year;
    }

    public void stripDataNotNeededForLock()
    {
    }

	public String getObjectType() 
	{
		return "ComponentLock";
	}

	public String getObjectItem() 
	{
		// Joins the parts with one space and trims the ends, so version "A" with year "B" gives "A
		// B". A null part appears as the word null, as in "A null".
		return (version + " " + year).trim();
	}

	public String getObjectId() 
	{
		return componentId;
	}

	public String getObjectContext() 
	{
		return "Salary Plan Module";
	}
	
	public boolean equals(Object in)
	{
		if (!(in instanceof SalaryPlanComponentLock))
			return false;
		SalaryPlanComponentLock il = (SalaryPlanComponentLock)in;
		return il.componentId.equals(componentId) && il.getObjectItem().equals(getObjectItem());
	}
	
	public int hashCode()
	{
		return (componentId == null ? 0 : componentId.hashCode()) * 31 + getObjectItem().hashCode();
	}
	
	public int compareTo(Object in)
	{
		if (!(in instanceof SalaryPlanComponentLock))
			return -1;
		SalaryPlanComponentLock il = (SalaryPlanComponentLock)in;
		
		// Compares the item string first, then componentId; a different type gets -1.
		int i = getObjectItem().compareTo(il.getObjectItem());
		if (i != 0)
			return i;
		
		return componentId.compareTo(il.componentId);
	}

}
