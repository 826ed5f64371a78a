package com.zalvorio.ClientServer.Interfaces;

/**
 * Interface implemented by object that can exist in a Cache.  
 * Object must have their own equals method so it knows when to
 * retrieve a seperate object.
 *
 */
public interface Cacheable 
{
	/**
	 * Redeclared so every cached type must define its own equality, used to find an existing
	 * entry.
	 */
	public boolean equals(Object o);
}
