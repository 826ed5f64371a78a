/*
 * Locks one operations navigator, named by the id given at construction, and uses StandardLockable
 * for its lock state.
 */
package com.zalvorio.ClientServer.Data.Locking;

import java.io.Serializable;

public class OperationsNavigatorLock extends StandardLockable implements Serializable, Comparable
{
	private static final long serialVersionUID = 50000;
	private String componentId = null;

    public OperationsNavigatorLock(String componentId)
    {
        this.componentId = componentId;
    }

    public void stripDataNotNeededForLock()
    {
    }

	public String getObjectType() 
	{
		return "NavigatorLock";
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
		return " ";
	}
	
	public boolean equals(Object in)
	{
		// Equality is defined through compareTo, so two locks are equal when their componentIds
		// match. Any other type is unequal, since compareTo gives -1 for it.
		return compareTo(in) == 0; 
	}
	
	public int compareTo(Object in)
	{
		if (! (in instanceof OperationsNavigatorLock))
			return -1;
		OperationsNavigatorLock il = (OperationsNavigatorLock)in;
		return componentId.compareTo(il.componentId);  

	}

}
