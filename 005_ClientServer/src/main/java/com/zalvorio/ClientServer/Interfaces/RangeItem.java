package com.zalvorio.ClientServer.Interfaces;

/*
* 
* This interface is used for maintaining the selection to a list of items.
* Used as the components in a Range. (e.g. Elements, Hierarchies, Members, Set 
* names etc
* 
*/
public interface RangeItem
{
	/**
	 * Each entry is one selected item in a range, with an optional description and masked form.
	 */
	public String getItem();  	
	public String getDescription(); // may not be applicable for hierarchies & members	
	public String getMaskedItem();  // will stay as null if not masked or unblended
}
