/*
 * Pairs one class with one version, comparing and sorting pairs class first, then version.
 * Equality needs both parts equal. The text form shows only the version.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 * Pairs a class with a version
 */
public class ClassVersion implements Serializable, XMLConvert, Comparable
{
	private static final long serialVersionUID = 50000L;
	private ClassOutline       			pClass;
	private Version      				version;

	public ClassVersion(ClassOutline	pClass, Version version)
	{
		this.pClass       = pClass;
		this.version      = version;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ClassVersion))
		{
			return false;
		}
		ClassVersion in = (ClassVersion)o;
		// Both pClass and version must be set, since equals is called on them directly; a null
		// part throws.
		if (getPClass().equals(in.getPClass()) &&
			getVersion().equals(in.getVersion()))
		{
			return true;
		}

		return false;
	}

	@Override
	public int compareTo(Object o)
	{
		// Any other kind of object sorts after this one.
		if (!(o instanceof ClassVersion))
		{
			return -1;
		}

		ClassVersion in = (ClassVersion)o;
		// Orders by class first; version only breaks ties between pairs with the same class.
		int c = getPClass().compareTo(in.getPClass());

		if (c != 0)
		{
			return c;
		}

		return getVersion().compareTo(in.getVersion());
	}


	public boolean fromXML(String xml)
	{
		return false;
	}


	public String toXML()
	{
		return "";

	}


	public String toString()
	{
		// Two pairs with different classes but the same version print identically.
		return getVersion().toString();
	}





	public ClassOutline getPClass()
	{
		return pClass;
	}
	public void setPClass(ClassOutline pClass)
	{
		this.pClass = pClass;
	}
	public Version getVersion()
	{
		return version;
	}
	public void setVersion(Version version)
	{
		this.version = version;
	}
}
