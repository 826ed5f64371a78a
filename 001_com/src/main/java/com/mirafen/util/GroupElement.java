package com.mirafen.util;

/**
 * A member of a thread locale's group; the group tells it when it joins or leaves.
 */
public interface GroupElement
{
	public void setGroup(ThreadLocale group);
}
