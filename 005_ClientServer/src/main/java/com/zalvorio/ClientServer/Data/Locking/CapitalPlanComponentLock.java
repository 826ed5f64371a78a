/*
 * Locks one capital plan component, named by the id given at construction; the lock state and its
 * handling come from StandardLockable.
 */
package com.zalvorio.ClientServer.Data.Locking;

import java.io.Serializable;

public class CapitalPlanComponentLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;
	private String componentId = null;

    public CapitalPlanComponentLock(String componentId)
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
		return "Capital Plan Module";
	}

	public boolean equals(Object in)
	{
		if (! (in instanceof CapitalPlanComponentLock))
			return false;
		CapitalPlanComponentLock il = (CapitalPlanComponentLock)in;
		// Equality rests only on componentId; the other lock's componentId must be non-null, since
		// equals is called on it.
		return il.componentId.equals(componentId);
	}
	
	public int compareTo(Object in)
	{
		if (! (in instanceof CapitalPlanComponentLock))
			return -1;
		CapitalPlanComponentLock il = (CapitalPlanComponentLock)in;
		// Orders by componentId alone; any other type gets -1.
		return componentId.compareTo(il.componentId);
	}

}
