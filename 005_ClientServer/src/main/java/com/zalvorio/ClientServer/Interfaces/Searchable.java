package com.zalvorio.ClientServer.Interfaces;

/**
 * Allows an object that implements this interface to be searched.  Objects like Processes, Cubes etc.
 *
 */
public interface Searchable 
{
	/**
	 * Matches the search text against the object, optionally also against its comments, either
	 * exactly or partially.
	 */
	public boolean isMatch(String o, boolean searchComments, boolean exactMatch);
}
