/*
 * Records whether one class column is locked within a VersionClassYear. Its identity is the owning
 * entry plus the column, and the locked flag plays no part in equals or compareTo. A new unlocked
 * probe therefore finds the stored lock through indexOf, and the stored lock's flag is then read.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class VersionClassYearColumnLock implements Serializable, XMLConvert, Comparable, Cloneable
{
	private static final long serialVersionUID = 50000L;

	private VersionClassYear versionClassYear;
	private ClassColumn classColumnToLock;
	/**
	 * Starts unlocked, so a probe built only for lookup never reports locked itself.
	 */
	private boolean locked = false;
		
	// Constructors
	public VersionClassYearColumnLock(VersionClassYear versionClassYear, ClassColumn classColumnToLock)
	{
		setVersionClassYear(versionClassYear);
		this.classColumnToLock = classColumnToLock;
	}

	public VersionClassYearColumnLock clone(VersionClassYear vcy) throws CloneNotSupportedException
	{
		// The shallow copy keeps the same column object; only the owner is replaced with vcy, so
		// the copy belongs to the cloned entry.
		VersionClassYearColumnLock vcycl = (VersionClassYearColumnLock)super.clone();
		vcycl.setVersionClassYear(vcy);
		return vcycl;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof VersionClassYearColumnLock))
			return false;
		VersionClassYearColumnLock in = (VersionClassYearColumnLock)o;
		// A match needs both the owning entry, compared by its version, class and year, and the
		// column to be equal.
		if (in.getVersionClassYear().equals(getVersionClassYear()) &&
			in.getClassColumnToLock().equals(getClassColumnToLock()))
			return true;
		return false;
	}
	public int compareTo(Object o)
	{
		if (!(o instanceof VersionClassYearColumnLock))
			return -1;
		VersionClassYearColumnLock in = (VersionClassYearColumnLock)o;
		// Orders by owning entry first and then by column; an argument of any other type sorts as
		// less (-1).
		int i = getVersionClassYear().compareTo(in.getVersionClassYear());
		if (i != 0)
			return i;
		return getClassColumnToLock().compareTo(in.getClassColumnToLock());
	}

	public String toXML()
	{
		return "";
	}

	public String toString()
	{
		// Shows only the column, not the owning entry or the locked flag.
		return getClassColumnToLock().toString();
	}
	
	public boolean fromXML(String xml)
	{
		return false;
	}

	public VersionClassYear getVersionClassYear()
	{
	    return versionClassYear;
	}

	public void setVersionClassYear(VersionClassYear versionClassYear)
	{
	    this.versionClassYear  = versionClassYear;
	}

	public ClassColumn getClassColumnToLock()
	{
	    return classColumnToLock;
	}

	public void setClassColumnToLock(ClassColumn classColumnToLock)
	{
	    this.classColumnToLock  = classColumnToLock;
	}

	public boolean isLocked()
	{
	    return locked;
	}

	public void setLocked(boolean locked)
	{
	    this.locked  = locked;
	}
}
