/*
 * Reuses all GenericDatabase behaviour unchanged and only overrides the name that toString
 * returns.
 */
package com.zalvorio.Server.Database;

/**
 * IDS-SQL Server-specific stuff.
 */
 
public class IDSSQLServerDatabase extends GenericDatabase{
	public String toString(){
		return "IDS-SQL Server Database";
	}

	
}
