/*
 * Declares a single conversion of an implementing object into a String array.
 */
package com.zalvorio.ClientServer.Interfaces;

public interface ConvertStringArray 
{
	public String[] toStringArray();
}
