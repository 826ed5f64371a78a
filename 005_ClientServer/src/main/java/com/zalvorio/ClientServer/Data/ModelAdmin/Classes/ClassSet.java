/*
 * Holds one model definition's classes and the lookup data edited with them: versions, years,
 * roles, users, user roles, default security, elements, add-ins, period rollup trees, and a
 * create-classes flag. Classes sit in three separate vectors: viewable, non-viewable and deleted.
 * getAllClasses merges only the first two. Every collection starts as an empty vector, so getters
 * return non-null until a setter passes null. Getters hand out the stored vector itself, and
 * setters swap the reference without copying.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Classes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class is designed to hold an entire set of classes and their objects that make up a model definition
 * to be operated on (edited) together
 */
public class ClassSet implements Serializable, XMLConvert
{
    /**
     * Serialized instances carry 50000L, and reading data written under a different value fails,
     * so keep it unchanged unless that break is intended.
     */
    private static final long serialVersionUID = 50000L;

    /**
     * Viewable classes; getAllClasses lists these before the non-viewable ones.
     */
    private Vector<ClassOutline>				classes 					= new Vector< ClassOutline>();
    private Vector<ClassOutline>				nonViewableClasses 			= new Vector< ClassOutline>();
    /**
     * Deleted classes are kept apart and are not part of getAllClasses.
     */
    private Vector<ClassOutline>				deletedClasses 				= new Vector< ClassOutline>();

    private Vector<Version> 					versionsForClassRels 		= new Vector< Version>();
    private Vector<Year> 						allYears 					= new Vector<Year>();;
    private Vector<Role> 						allRoles 					= new Vector< Role>();
    private Vector<User>						allUsers					= new Vector< User>();
    private Vector<UserRole> 					userRoles 					= new Vector< UserRole>();
    private Vector<ObjectSecurity> 				defaultRoleSecurityClasses 	= new Vector< ObjectSecurity>();
    private Vector<Element> 					elementsForKey 				= new Vector< Element>();
    private Vector<Element> 					elementsForColumns 			= new Vector< Element>();
    private Vector<AddIn>   					addInsForKeyGen 			= new Vector< AddIn>();
    private Vector<AddIn>   					addInsForColumns 			= new Vector< AddIn>();
    private Vector<AddIn>   					addInsForViews 				= new Vector< AddIn>();
    private Vector<Tree> 						treesForPeriodRollups		= new Vector< Tree>();
    /**
     * Starts false, so a fresh set reports that classes cannot be created until
     * setCanCreateClasses(true) is called.
     */
    private boolean								canCreateClasses 			= false;


	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}


	@Override
	public String toXML()
	{
		return "";
	}

	/**
	 * Returns the live vector, so a caller adding or removing entries changes this set directly.
	 */
	public Vector<ClassOutline> getClasses()
	{
		return classes;
	}

	/**
	 * Stores the caller's vector as is; later changes made through that vector show up here, and a
	 * null argument makes getAllClasses throw on addAll.
	 */
	public void setClasses(Vector<ClassOutline> classes)
	{
		this.classes = classes;
	}

	public Vector<ClassOutline> getNonViewableClasses()
	{
		return nonViewableClasses;
	}

	/**
	 * Returns all classes in the classset, viewable and non-viewable
	 *
	 * @return allClasses, which is viewable and non-viewable
	 */
	public Vector<ClassOutline> getAllClasses()
	{
		// A new vector is built on each call, so adding to the result leaves both stored lists
		// untouched, though the ClassOutline objects are shared. With 3 viewable and 2
		// non-viewable classes the result holds 5, viewable first; a class present in both lists
		// appears twice.
		Vector<ClassOutline> allClasses = new Vector<ClassOutline>();
		allClasses.addAll(getClasses());
		allClasses.addAll(getNonViewableClasses());

		return allClasses;
	}

	public void setNonViewableClasses(Vector<ClassOutline> nonViewableClasses)
	{
		this.nonViewableClasses = nonViewableClasses;
	}

	public Vector<ClassOutline> getDeletedClasses()
	{
		return deletedClasses;
	}

	public void setDeletedClasses(Vector<ClassOutline> deletedClasses)
	{
		this.deletedClasses = deletedClasses;
	}

	public Vector<Version> getVersionsForClassRels()
	{
		return versionsForClassRels;
	}

	public void setVersionsForClassRels(Vector<Version> versionsForClassRels)
	{
		this.versionsForClassRels = versionsForClassRels;
	}

	public Vector<Role> getAllRoles()
	{
		return allRoles;
	}

	public void setAllRoles(Vector<Role> allRoles)
	{
		this.allRoles = allRoles;
	}


	public Vector<User> getAllUsers()
	{
		return allUsers;
	}

	public void setAllUsers(Vector<User> allUsers)
	{
		this.allUsers = allUsers;
	}

	public Vector<UserRole> getUserRoles()
	{
		return userRoles;
	}

	public void setUserRoles(Vector<UserRole> userRoles)
	{
		this.userRoles = userRoles;
	}

	public Vector<ObjectSecurity> getDefaultRoleSecurityClasses()
	{
		return defaultRoleSecurityClasses;
	}

	public void setDefaultRoleSecurityClasses(Vector<ObjectSecurity> defaultRoleSecurityClasses)
	{
		this.defaultRoleSecurityClasses = defaultRoleSecurityClasses;
	}

    public boolean canCreateClasses()
    {
    	return canCreateClasses;
    }


	public void setCanCreateClasses(boolean canCreateClasses)
	{
		this.canCreateClasses = canCreateClasses;
	}


	public Vector<Element> getElementsForKey()
	{
		return elementsForKey;
	}

	public void setElementsForKey(Vector<Element> elementsForKey)
	{
		this.elementsForKey = elementsForKey;
	}

	public Vector<AddIn> getAddInsForKeyGen()
	{
		return addInsForKeyGen;
	}

	public void setAddInsForKeyGen(Vector<AddIn> addInsForKeyGen)
	{
		this.addInsForKeyGen = addInsForKeyGen;
	}

	public Vector<Element> getElementsForColumns()
	{
		return elementsForColumns;
	}

	public void setElementsForColumns(Vector<Element> elementsForColumns)
	{
		this.elementsForColumns = elementsForColumns;
	}

	public Vector<AddIn> getAddInsForColumns()
	{
		return addInsForColumns;
	}

	public void setAddInsForColumns(Vector<AddIn> addInsForColumns)
	{
		this.addInsForColumns = addInsForColumns;
	}

	public Vector<Tree> getTreesForPeriodRollups()
	{
		return treesForPeriodRollups;
	}

	public void setTreesForPeriodRollups(Vector<Tree> treesForPeriodRollups)
	{
		this.treesForPeriodRollups = treesForPeriodRollups;
	}

	public Vector<AddIn> getAddInsForViews()
	{
		return addInsForViews;
	}

	public void setAddInsForViews(Vector<AddIn> addInsForViews)
	{
		this.addInsForViews = addInsForViews;
	}

	public Vector<Year> getAllYears()
	{
		return allYears;
	}


	public void setAllYears(Vector<Year> allYears)
	{
		this.allYears = allYears;
	}
}
