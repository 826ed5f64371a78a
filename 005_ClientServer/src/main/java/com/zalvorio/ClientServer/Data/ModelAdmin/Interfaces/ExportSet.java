/*
 * Bundles three Export lists, kept apart as general, non-viewable and deleted, into one
 * Serializable object. Alongside them it carries reference lists of classes, years, versions,
 * add-ins, roles, users and user roles, a list of default role security entries, and a
 * create-permission flag. Every list starts empty, each getter returns the stored vector itself,
 * and each setter replaces it by reference. A list therefore stays non-null unless a caller
 * explicitly sets null.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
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
 * ExportSet Class.
 */
public class ExportSet implements Serializable, XMLConvert
{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Export.equals compares ids without case, so contains or remove on any of these three vectors
	 * treats "ExpA" and "expa" as the same export.
	 */
	private Vector<Export>							exports						= new Vector<Export>();
	private Vector<Export>							nonViewableExports			= new Vector<Export>();
	private Vector<Export>							deletedExports				= new Vector<Export>();
	private Vector<ClassOutline>					allClasses					= new Vector<ClassOutline>();
	private Vector<Year>							allYears					= new Vector<Year>();
	private Vector<Version>							allVersions					= new Vector<Version>();
	private Vector<AddIn>							ExportAddIns				= new Vector<AddIn>();
	private Vector<Role>							allRoles					= new Vector<Role>();
	private Vector<User>							allUsers					= new Vector<User>();
	private Vector<UserRole>						userRoles					= new Vector<UserRole>();
	/**
	 * The getter returns this vector itself. A caller that hands it to several Exports through
	 * setRoleSecurity therefore makes them share one list, and an edit made through any of them
	 * shows in all.
	 */
	private Vector<ObjectSecurity>					defaultRoleSecurityExports	= new Vector<ObjectSecurity>();
	/**
	 * Starts false and stays false until setCanCreateExports(true) is called. It is read through
	 * canCreateExports(), a method with no is/get prefix.
	 */
	private boolean									canCreateExports			= false;											
	
	/**
	 * Leaves every list at its empty default; callers fill the object through the setters or by
	 * adding to the returned vectors.
	 */
	public ExportSet()
	{
		
	}
	
	@ Override
	public boolean fromXML(String xml)
	{		
		return false;
	}

	@Override
	public String toXML()
	{
		return "";
	}
	

	public Vector<Export> getExports()
	{
		return exports;
	}

	public void setExports(Vector<Export> exports)
	{
		this.exports = exports;
	}
	
	public Vector<Export> getNonViewableExports()
	{
		return nonViewableExports;
	}

	public void setNonViewableExports(Vector<Export> nonViewableExports)
	{
		this.nonViewableExports = nonViewableExports;
	}

	public Vector<Export> getDeletedExports()
	{
		return deletedExports;
	}

	public void setDeletedExports(Vector<Export> deletedExports)
	{
		this.deletedExports = deletedExports;
	}

	public Vector<ClassOutline> getAllClasses()
	{
		return allClasses;
	}

	public void setAllClasses(Vector<ClassOutline> allClasses)
	{
		this.allClasses = allClasses;
	}

	public Vector<Year> getAllYears()
	{
		return allYears;
	}

	public void setAllYears(Vector<Year> allYears)
	{
		this.allYears = allYears;
	}

	public Vector<Version> getAllVersions()
	{
		return allVersions;
	}

	public void setAllVersions(Vector<Version> allVersions)
	{
		this.allVersions = allVersions;
	}

	public Vector<AddIn> getExportAddIns()
	{
		return ExportAddIns;
	}

	public void setExportAddIns(Vector<AddIn> ExportAddIns)
	{
		this.ExportAddIns = ExportAddIns;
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

	public Vector<ObjectSecurity> getDefaultRoleSecurityExports()
	{
		return defaultRoleSecurityExports;
	}

	public void setDefaultRoleSecurityExports(Vector<ObjectSecurity> defaultRoleSecurityExports)
	{
		this.defaultRoleSecurityExports = defaultRoleSecurityExports;
	}

	public boolean canCreateExports()
	{
		return canCreateExports;
	}

	public void setCanCreateExports(boolean canCreateExports)
	{
		this.canCreateExports = canCreateExports;
	}
}
