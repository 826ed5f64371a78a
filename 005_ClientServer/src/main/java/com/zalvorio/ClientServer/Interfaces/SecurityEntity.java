package com.zalvorio.ClientServer.Interfaces;

// Need this interface because ObjectSecurity is used by classes in both Common and Server1,
// and User & Role are in Server1 and not readily accessible from the sorting methods of ObjectSecurity.
// Must extend comparable because find method used has the comparator as a parameter, so comparator needs to 
// be able to be forced to comparable class.
public interface SecurityEntity extends Comparable
{
	/**
	 * Lets ObjectSecurity sort users and roles together: isRole tells them apart, and getId
	 * identifies either kind.
	 */
	public boolean isRole();
	
	public String getId();
	
	public boolean equals(Object se);
	
	/**
	 * Comparable is required because the find method takes the comparator and casts entries to
	 * this type.
	 */
	public int compareTo(Object se);
}
