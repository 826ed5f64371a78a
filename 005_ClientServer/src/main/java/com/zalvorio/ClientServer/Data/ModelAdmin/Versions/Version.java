/*
 * Holds one named version of a model: its id and bookkeeping fields, the classes and views related
 * to it, its dependencies, its security entries, and a list of VersionClassYear entries that carry
 * per-class, per-year settings and locks. The lookups getVersionClassYear, isColumnLocked and
 * isFunctionLocked each build a probe object with the wanted key and rely on equals inside
 * Vector.indexOf. Because of that, the key fields alone decide a match, and a missing entry means
 * unlocked. The journal-edit checks combine flags from ClassColumn with the class relationships
 * and the matching year entry. The viewing checks read the security levels held in securityAccess.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 *  Version contains class data and relationships and 
 * parameters for each year of each class
 * 
 * Notes:<br>
 * 1. VersionId is limited to a length of 40
 *
 */
public class Version extends StandardLockable implements Serializable, XMLConvert, Comparable, Secureable, NavigatorObject
{
	private static final long serialVersionUID = 50000L;
	
	private String versionId;
	/**
	 * Only getCurrentVersion reads this flag across a list; nothing here keeps it unique among
	 * versions, so that method returns the first current one it meets.
	 */
	private boolean current = false;
	private String comment = "";
	private int folderId = 0;
	private User whoLastUpdated = null;
	/**
	 * Defaults to the construction time, so a new Version already reports a last-update time
	 * before any setter runs.
	 */
	private Date whenLastUpdated = new Date();
	
	// Security contexts
	public final static int SECURITY_CONTEXT_CREATE = 0;
	/**
	 * These context numbers serve as indexes into the level array built in createGeneralVersion
	 * and as the argument to getContextSecLevel in the viewability checks.
	 */
	public final static int SECURITY_CONTEXT_DEFINITION = 1;
	public final static int SECURITY_CONTEXT_DATA = 2;
	public final static int SECURITY_CONTEXT_NOTES = 3;
	
	private boolean retainLock = false;
	
	private boolean changed = false;
	
	private boolean isData = false;

	private boolean criticalDependencies = false;
	private boolean statsLoaded = false;
	private boolean attached = false;

	// Structure of Class Outlines for this Version
	private Vector<ClassOutline> classRelationships = new Vector<ClassOutline>();
	
	// Structure of Views for this Version
	private Vector<View> viewRelationships = new Vector<View>();

	// Parameters for Class Years for this Version
	private Vector<VersionClassYear> versionClassYears = new Vector<VersionClassYear>();

	private Vector<Dependency> dependencies = new Vector<Dependency>();

	/**
	 * When null, isDefinitionViewable and isDataViewable both return false; cloneStripped builds a
	 * new one around the copy instead of sharing this one.
	 */
	private ObjectSecurity securityAccess;
	
	// List with Roles, Users, Contexts, and Access attached to Version object
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();

	private boolean deletingData = false;
	private boolean copyingData = false;
	
	// Constructors
	public Version(String versionId)
	{
		// No length check happens here; the rule of 1 to 40 characters is applied only in edit.
		setVersionId(versionId);
	}
	
	/**
	 * Does deep copy of Version Year and Year JE stats
	 * @param copy
	 */
	public Version(Version copy)
	{
		// Only the id and the year entries carry over. Each entry is rebuilt with this as its
		// owner, so it points back at the copy and not at the source. All other fields start at
		// their defaults, and with no class relationships, isColumnUpdateableForJournals returns
		// false on the copy until they are set.
		setVersionId(copy.getVersionId());
		for (VersionClassYear vcy : copy.getVersionClassYears())
		{
			VersionClassYear nvcy = new VersionClassYear(this, vcy.getClassOutline(), vcy.getYear(), vcy);
			getVersionClassYears().addElement(nvcy);
		}
	}
	
	// Properties
	public String getVersionId()
	{
		return versionId;
	}
	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}
	public void setObjectId(String id)
	{
		setVersionId(id);
	}
	
	// Overrides
	public String toString()
	{
		return getVersionId();
	}
	public boolean equals(Object o)
	{
		if (!(o instanceof Version))
			return false;
		Version in = (Version)o;
		// Ids compare ignoring case, so "Budget" and "BUDGET" count as the same version; a
		// VersionClassYear probe relies on this to match stored entries.
		return (getVersionId().equalsIgnoreCase(in.getVersionId()));
	}
	public int compareTo(Object o)
	{
		// Ordering ignores case, in line with equals; any argument that is not a Version sorts as
		// less (-1).
		if (!(o instanceof Version))
			return -1;
		Version in = (Version)o;
		return (getVersionId().compareToIgnoreCase(in.getVersionId()));

	}
	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	
	public boolean isCurrent()
	{
		return current;
	}

	public void setCurrent(boolean current)
	{
		this.current = current;
	}

	/**
	 * Scans in list order and returns the first version flagged current, or null when none is; an
	 * empty list also yields null.
	 */
	public static Version getCurrentVersion(Vector<Version> versions)
	{
		for (Version v : versions)
		{
			if (v.isCurrent())
				return v;
		}
		return null;
	}

	
	/**
	 * This getter and the other list getters return the live vectors, so callers add and remove
	 * entries in place; the setters swap in a whole new vector.
	 */
	public Vector<ObjectSecurity> getUserSecurity()
	{
	    return userSecurity;
	}

	public Vector<ObjectSecurity> getRoleSecurity()
	{
	    return roleSecurity;
	}
	
	public String getObjectType()
	{
		return "Version";
	}
	public String getObjectId()
	{
		return getVersionId();
	}
	public String getObjectItem()
	{
		return "";
	}
	public void stripDataNotNeededForLock()
	{
	}
	public String getObjectContext()
	{
		return "";
	}

	public ObjectSecurity getSecurityAccess()
	{
	    return securityAccess;
	}

	public void setSecurityAccess(ObjectSecurity securityAccess)
	{
	    this.securityAccess = securityAccess;
	}

	public boolean edit()
	{
		return edit(new StringBuffer());
	}

	/**
	 * Trims before measuring, so the id must have 1 to 40 characters after trimming: "  " fails as
	 * length 0, and a 41-character id fails too. On failure the reason is appended to message and
	 * false is returned; on success message is left untouched.
	 */
	public boolean edit(StringBuffer message)
	{
		if (getVersionId().trim().length() == 0 || 
				getVersionId().trim().length() > 40)
		{
			message.append("Object Id is incorrect length");
			return false;
		}
		return true;
	}

	public String getComment()
	{
	    return comment;
	}

	public void setComment(String comment)
	{
	    this.comment  = comment;
	}

	public int getFolderId()
	{
	    return folderId;
	}

	public void setFolderId(int folderId)
	{
	    this.folderId  = folderId;
	}

	public User getWhoLastUpdated()
	{
	    return whoLastUpdated;
	}

	public void setWhoLastUpdated(User whoLastUpdated)
	{
	    this.whoLastUpdated  = whoLastUpdated;
	}

	public Date getWhenLastUpdated()
	{
	    return whenLastUpdated;
	}

	public void setWhenLastUpdated(Date whenLastUpdated)
	{
	    this.whenLastUpdated  = whenLastUpdated;
	}

	public boolean isRetainLock()
	{
	    return retainLock;
	}

	public void setRetainLock(boolean retainLock)
	{
	    this.retainLock  = retainLock;
	}

	public boolean isChanged()
	{
	    return changed;
	}

	public void setChanged(boolean changed)
	{
	    this.changed  = changed;
	}

	public boolean isData()
	{
	    return isData;
	}

	public void setIsData(boolean isData)
	{
	    this.isData  = isData;
	}

	public boolean isCriticalDependencies()
	{
	    return criticalDependencies;
	}

	public void setCriticalDependencies(boolean criticalDependencies)
	{
	    this.criticalDependencies  = criticalDependencies;
	}

	public Vector<ClassOutline> getClassRelationships()
	{
	    return classRelationships;
	}

	public void setClassRelationships(Vector<ClassOutline> classRelationships)
	{
	    this.classRelationships  = classRelationships;
	}

	public Vector<Dependency> getDependencies()
	{
	    return dependencies;
	}

	public void setDependencies(Vector<Dependency> dependencies)
	{
	    this.dependencies  = dependencies;
	}

	public Vector<VersionClassYear> getVersionClassYears()
	{
	    return versionClassYears;
	}

	public void setVersionClassYears(Vector<VersionClassYear> versionClassYears)
	{
	    this.versionClassYears  = versionClassYears;
	}

	public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity)
	{
	    this.roleSecurity = roleSecurity;
	}

	public void setUserSecurity(Vector<ObjectSecurity> userSecurity)
	{
	    this.userSecurity = userSecurity;
	}

	public boolean isDefinitionViewable()
	{
		if (getSecurityAccess() == null)
			return false;
		
		// A definition level of 2 or more grants viewing; for example the level 7 set by
		// createGeneralVersion passes, while 1 does not.
		if (getSecurityAccess().getContextSecLevel(Version.SECURITY_CONTEXT_DEFINITION) >= 2)
			return true;
		
		return false;
	}
	
	public boolean isDataViewable()
	{
		if (getSecurityAccess() == null)
			return false;
		
		// Uses the same threshold of 2 as isDefinitionViewable, read from the data context
		// instead.
		if (getSecurityAccess().getContextSecLevel(Version.SECURITY_CONTEXT_DATA) >= 2)
			return true;
		
		return false;
	}
	
	/**
	 * Builds a throwaway VersionClassYear with this version and the given class and year, so that
	 * indexOf, through VersionClassYear.equals, finds the stored entry with the same key; returns
	 * null when there is none. The search is linear in the number of entries.
	 */
	public VersionClassYear getVersionClassYear(ClassOutline co, Year year)
	{
		VersionClassYear vcy = new VersionClassYear(this, co, year);
		int i = getVersionClassYears().indexOf(vcy);
		if (i < 0)
			return null;
		return getVersionClassYears().elementAt(i);
	}

	public boolean isColumnLocked(ClassOutline co, Year year, ClassColumn cc)
	{
		// A missing year entry and a missing column lock both count as unlocked; only a stored
		// lock whose flag is set returns true.
		VersionClassYear vcy = getVersionClassYear(co, year);
		if (vcy == null)
			return false;
		
		VersionClassYearColumnLock cl = new VersionClassYearColumnLock(vcy, cc);
		int i = vcy.getColumnLocks().indexOf(cl);
		if (i < 0)
			return false;
		
		return vcy.getColumnLocks().elementAt(i).isLocked();
	}

	public boolean isStatsLoaded()
	{
	    return statsLoaded;
	}

	public void setStatsLoaded(boolean statsLoaded)
	{
	    this.statsLoaded  = statsLoaded;
	}

	/**
	 * Reads the same folderId field as getFolderId; setParentFolderId writes through setFolderId.
	 */
	public int getParentFolderId()
	{
		return folderId;
	}

	public void setParentFolderId(int folderId)
	{
		setFolderId(folderId);
	}

	public boolean isAttached()
	{
	    return attached;
	}

	public void setAttached(boolean attached)
	{
	    this.attached  = attached;
	}

	/**
	 * Copies the id and every scalar field, but the class, view, year, dependency, role and user
	 * security lists of the copy stay empty. A non-null securityAccess is replaced by a new
	 * ObjectSecurity bound to the copy, with the same user or role id and levels, so the copy's
	 * access object does not refer back to this version.
	 */
	public Version cloneStripped()
	{
		Version version = new Version(this.getVersionId());
		version.setCurrent(current);
		version.setComment(comment);
		version.setFolderId(folderId);
		version.setWhoLastUpdated(whoLastUpdated);
		version.setWhenLastUpdated(whenLastUpdated);
		version.setRetainLock(retainLock);
		version.setChanged(changed);
		version.setIsData(isData);
		version.setCriticalDependencies(criticalDependencies);
		version.setStatsLoaded(statsLoaded);
		version.setAttached(attached);
		if (securityAccess != null)
			version.setSecurityAccess(new ObjectSecurity(securityAccess.getUserOrRoleId(), version, securityAccess.getContextSecLevels()));
		return version;
	}

	/**
	 * Shared instance with an empty id; edit() returns false for it because the trimmed id has
	 * length 0.
	 */
	public static final Version placeHolderVersion = new Version("");
	
	/**
	 * Builds a current version with id "<-->" and gives the user level 6 in the create context and
	 * 7 in the definition, data and notes contexts; the other six slots of the ten-element array
	 * stay 0. Since 7 is at least 2, both isDefinitionViewable and isDataViewable return true for
	 * it.
	 */
	public static Version createGeneralVersion(User user)
	{
		Version version = new Version("<-->");
		version.setCurrent(true);
		int[] sc = new int[10];
		sc[Version.SECURITY_CONTEXT_CREATE] = 6;
		sc[Version.SECURITY_CONTEXT_DEFINITION] = 7;
		sc[Version.SECURITY_CONTEXT_DATA] = 7;
		sc[Version.SECURITY_CONTEXT_NOTES] = 7;
		ObjectSecurity os = new ObjectSecurity(user, version, sc);
		version.setSecurityAccess(os);
		return version;
	}

	/**
	 * Returns a new list in the order of classRelationships, keeping only classes that allow
	 * journals; changing the result leaves classRelationships untouched.
	 */
	public Vector<ClassOutline> getClassesForJournals()
	{
		Vector<ClassOutline> classesForJournals = new Vector<ClassOutline>();
		for (ClassOutline co : getClassRelationships())
		{
			if (co.isAllowJournals())
				classesForJournals.add(co);
		}
		return classesForJournals;
	}

	/**
	 * Input columns need the column's JE flag and extra columns need the extra-JE flag; both then
	 * pass through the same class and year checks.
	 */
	public boolean isColumnEditableForJournalInput(ClassColumn cc,
			ClassOutline co, Year year)
	{
		if (!cc.isAllowJE())
			return false;	
		return isColumnUpdateableForJournals(cc, co, year);
	}

	public boolean isColumnEditableForJournalExtra(ClassColumn cc,
			ClassOutline co, Year year)
	{
		if (!cc.isExtraJEColumn())
			return false;
		return isColumnUpdateableForJournals(cc, co, year);
	}
	
	/**
	 * The class must belong to this version's class relationships. With no year entry the column
	 * counts as updatable by default; with one, the entry must allow JE updates and the column
	 * must not be locked in it.
	 */
	private boolean isColumnUpdateableForJournals(ClassColumn cc,
			ClassOutline co, Year year)
	{
		if (!getClassRelationships().contains(co))
			return false;

		VersionClassYear vcy = getVersionClassYear(co, year);
		if (vcy != null)
		{
			if (!vcy.isAllowJEUpdate())
				return false;
			
			if (vcy.isClassColumnLocked(cc))
				return false;
		}
		return true;
	}

	public boolean isDeletingData()
	{
	    return deletingData;
	}

	public void setDeletingData(boolean deletingData)
	{
	    this.deletingData  = deletingData;
	}

	/**
	 * Uses the same probe-and-indexOf lookup as getVersionClassYear, then a second probe keyed by
	 * lockId over that entry's function locks; no entry or no matching lock means not locked.
	 */
	public boolean isFunctionLocked(int lockId, ClassOutline co, Year year)
	{
		VersionClassYear vcy = new VersionClassYear(this, co, year);
		int i = getVersionClassYears().indexOf(vcy);
		if (i < 0)
			return false;

		vcy = getVersionClassYears().elementAt(i);
		VersionClassYearFunctionLock fl = new VersionClassYearFunctionLock(vcy, lockId);
		int l = vcy.getFunctionLocks().indexOf(fl);
		if (l < 0)
			return false;
		
		fl = vcy.getFunctionLocks().elementAt(l);
		return fl.isLocked();
	}

	public boolean isCopyingData()
	{
	    return copyingData;
	}

	public void setCopyingData(boolean copyingData)
	{
	    this.copyingData  = copyingData;
	}

	public Vector<View> getViewRelationships()
	{
	    return viewRelationships;
	}

	public void setViewRelationships(Vector<View> viewRelationships)
	{
	    this.viewRelationships  = viewRelationships;
	}
}
