/*
 * Holds the settings for one class in one year of one version: flags that allow or block updates,
 * statistics counters, and lists of function and column locks. The version, class and year
 * together form the key, and equals and compareTo use only these three. This lets callers find an
 * entry by building a probe with the same key. Each lock points back at its owning entry, so both
 * copying paths rebuild every lock against the new owner instead of sharing it.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class VersionClassYear implements Serializable, XMLConvert, Comparable, Cloneable
{
	private static final long serialVersionUID = 50000L;

	private Version version;
	private ClassOutline classOutline;
	private Year year;
	
	/**
	 * Every permission and tracking flag starts true, so a new entry blocks nothing until a setter
	 * turns a flag off.
	 */
	private boolean allowBalancesUpdate = true;
	private boolean allowLinesUpdate = true;
	private boolean allowJEUpdate = true;
	private boolean trackDataChanges = true;
	
	/**
	 * Counters start at zero and change only through their setters or the copy constructor.
	 */
	private int statsCellBalances = 0;
	private int statsCellBalanceKeys = 0;
	private int statsCellBalanceItems = 0;
	private int statsCellBalaneceItemsKeys = 0;
	private int statsJEs = 0;
	private int statsJELines = 0;

	private Vector<VersionClassYearFunctionLock> functionLocks = new Vector<VersionClassYearFunctionLock>();
	private Vector<VersionClassYearColumnLock> columnLocks = new Vector<VersionClassYearColumnLock>();
	
	// Constructors
	public VersionClassYear(Version version, ClassOutline classOutline, Year year)
	{
		this.version = version;
		this.classOutline = classOutline;
		this.year = year;
	}

	public VersionClassYear clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, so the lock vectors would be shared with the
		// original; each is replaced by a new vector of locks cloned and rebound to vcy. The
		// version, class and year references stay shared.
		VersionClassYear vcy = (VersionClassYear)super.clone();
		vcy.setFunctionLocks(new Vector<VersionClassYearFunctionLock>());
		for (VersionClassYearFunctionLock fl : getFunctionLocks())
			vcy.getFunctionLocks().add(fl.clone(vcy));
		vcy.setColumnLocks(new Vector<VersionClassYearColumnLock>());
		for (VersionClassYearColumnLock cl : getColumnLocks())
			vcy.getColumnLocks().add(cl.clone(vcy));
		return vcy;
	}
	
	public VersionClassYear()
	{
		// Fills the key with new objects built from empty ids, so the key fields are not null on a
		// default entry.
		this.version = new Version("");
		this.classOutline = new ClassOutline("");
		this.year = new Year("");
	}

	// Overrides
	public String toString()
	{
		// Joins the three key parts with hyphens; the version part is its id.
		return version.toString() + "-" + classOutline.toString() + "-" + year.toString();
	}

	/**
	 * Does deep clone of function locks and column locks
	 * @param version
	 * @param classOutline
	 * @param year
	 * @param copy
	 */
	public VersionClassYear(Version version, ClassOutline classOutline, Year year, VersionClassYear copy)
	{
		// The key comes from the arguments and not from copy, so the caller chooses the owner;
		// Version's copy constructor passes itself here. Each lock is created new with this as its
		// owner and takes only the column or function and the locked flag from the source.
		this(version, classOutline, year);
		allowBalancesUpdate = copy.isAllowBalancesUpdate();
		allowJEUpdate = copy.isAllowJEUpdate();
		allowLinesUpdate = copy.isAllowLinesUpdate();
		trackDataChanges = copy.isTrackDataChanges();
		statsCellBalances = copy.getStatsCellBalances();
		statsCellBalanceKeys = copy.getStatsCellBalanceKeys();
		statsCellBalanceItems = copy.getStatsCellBalanceItems();
		statsCellBalaneceItemsKeys = copy.getStatsCellBalaneceItemsKeys();
		statsJEs = copy.getStatsJEs();
		statsJELines = copy.getStatsJELines();		
		for (VersionClassYearFunctionLock fl : copy.getFunctionLocks())
		{
			VersionClassYearFunctionLock nfl = new VersionClassYearFunctionLock(this, fl.getFunctionToLock());
			nfl.setLocked(fl.isLocked());
			getFunctionLocks().addElement(nfl);
		}
		for (VersionClassYearColumnLock cl : copy.getColumnLocks())
		{
			VersionClassYearColumnLock ncl = new VersionClassYearColumnLock(this, cl.getClassColumnToLock());
			ncl.setLocked(cl.isLocked());
			getColumnLocks().addElement(ncl);
		}
	}

	public int compareTo(Object o)
	{
		// Orders by version id ignoring case, then by class, then by year; an argument of any
		// other type sorts as less (-1).
		if (!(o instanceof VersionClassYear))
			return -1;
		VersionClassYear in = (VersionClassYear)o;
		int i = getVersion().compareTo(in.getVersion());
		if (i != 0)
			return i;
		i = getClassOutline().compareTo(in.getClassOutline());
		if (i != 0)
			return i;
		return getYear().compareTo(in.getYear());
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof VersionClassYear))
			return false;
		VersionClassYear in = (VersionClassYear)o;
		// Only the key decides equality, and flags, counters and locks are ignored; probe lookups
		// depend on this. The version part matches by id ignoring case.
		if (in.getVersion().equals(getVersion()) &&
			in.getClassOutline().equals(getClassOutline()) &&
			in.getYear().equals(getYear()))
			return true;
		return false;
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	public Version getVersion()
	{
	    return version;
	}

	public void setVersion(Version version)
	{
	    this.version  = version;
	}

	public ClassOutline getClassOutline()
	{
	    return classOutline;
	}

	public void setClassOutline(ClassOutline classOutline)
	{
	    this.classOutline  = classOutline;
	}

	public Year getYear()
	{
	    return year;
	}

	public void setYear(Year year)
	{
	    this.year  = year;
	}

	public boolean isAllowBalancesUpdate()
	{
	    return allowBalancesUpdate;
	}

	public void setAllowBalancesUpdate(boolean allowBalancesUpdate)
	{
	    this.allowBalancesUpdate  = allowBalancesUpdate;
	}

	public boolean isAllowLinesUpdate()
	{
	    return allowLinesUpdate;
	}

	public void setAllowLinesUpdate(boolean allowLinesUpdate)
	{
	    this.allowLinesUpdate  = allowLinesUpdate;
	}

	public boolean isAllowJEUpdate()
	{
	    return allowJEUpdate;
	}

	public void setAllowJEUpdate(boolean allowJEUpdate)
	{
	    this.allowJEUpdate  = allowJEUpdate;
	}

	public int getStatsCellBalances()
	{
	    return statsCellBalances;
	}

	public void setStatsCellBalances(int statsCellBalances)
	{
	    this.statsCellBalances  = statsCellBalances;
	}

	public int getStatsCellBalanceKeys()
	{
	    return statsCellBalanceKeys;
	}

	public void setStatsCellBalanceKeys(int statsCellBalanceKeys)
	{
	    this.statsCellBalanceKeys  = statsCellBalanceKeys;
	}

	public int getStatsCellBalanceItems()
	{
	    return statsCellBalanceItems;
	}

	public void setStatsCellBalanceItems(int statsCellBalanceItems)
	{
	    this.statsCellBalanceItems  = statsCellBalanceItems;
	}

	public int getStatsCellBalaneceItemsKeys()
	{
	    return statsCellBalaneceItemsKeys;
	}

	public void setStatsCellBalaneceItemsKeys(int statsCellBalaneceItemsKeys)
	{
	    this.statsCellBalaneceItemsKeys  = statsCellBalaneceItemsKeys;
	}

	public int getStatsJEs()
	{
	    return statsJEs;
	}

	public void setStatsJEs(int statsJEs)
	{
	    this.statsJEs  = statsJEs;
	}

	public int getStatsJELines()
	{
	    return statsJELines;
	}

	public void setStatsJELines(int statsJELines)
	{
	    this.statsJELines  = statsJELines;
	}

	public Vector<VersionClassYearFunctionLock> getFunctionLocks()
	{
	    return functionLocks;
	}

	public void setFunctionLocks(Vector<VersionClassYearFunctionLock> functionLocks)
	{
	    this.functionLocks  = functionLocks;
	}

	public Vector<VersionClassYearColumnLock> getColumnLocks()
	{
	    return columnLocks;
	}

	public void setColumnLocks(Vector<VersionClassYearColumnLock> columnLocks)
	{
	    this.columnLocks  = columnLocks;
	}

	public boolean isTrackDataChanges()
	{
	    return trackDataChanges;
	}

	public void setTrackDataChanges(boolean trackDataChanges)
	{
	    this.trackDataChanges  = trackDataChanges;
	}

	public boolean isClassColumnLocked(ClassColumn cc)
	{
		// Probes columnLocks with a lock keyed by this entry and cc; when no stored lock matches,
		// the column counts as unlocked.
		VersionClassYearColumnLock lock = new VersionClassYearColumnLock(this, cc);
		int i = getColumnLocks().indexOf(lock);
		if (i < 0)
			return false;
		lock = getColumnLocks().elementAt(i);
		return lock.isLocked();
	}
}
