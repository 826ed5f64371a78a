/*
 * Locks one plan requests component by the id given at construction, with the lock state kept in
 * StandardLockable. Its context string sets it apart in Lock's ordering from other ComponentLock
 * types that carry the same id.
 */
package com.zalvorio.ClientServer.Data.Locking;

import java.io.Serializable;

public class PlanRequestComponentLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;
	private String componentId = null;

    public PlanRequestComponentLock(String componentId)
    {
        this.componentId = componentId;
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
		return " ";
	}

	public String getObjectId() 
	{
		return componentId;
	}

	public String getObjectContext() 
	{
		return "Plan Requests Module";
	}

	public boolean equals(Object in)
	{
		if (! (in instanceof PlanRequestComponentLock))
			return false;
		PlanRequestComponentLock il = (PlanRequestComponentLock)in;
		return il.componentId.equals(componentId);
	}
	
	public int compareTo(Object in)
	{
		if (! (in instanceof PlanRequestComponentLock))
			return -1;
		PlanRequestComponentLock il = (PlanRequestComponentLock)in;
		// Sorts by componentId only, which must be non-null here; a different type gets -1.
		return componentId.compareTo(il.componentId);
	}

}
