package com.zalvorio.ClientServer.Data.ModelAdmin.Common;

import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * For use in creating/editing user dependencies
 */
public class Dependency implements Serializable, XMLConvert, Comparable, ConvertStringArray
{
	private static final long serialVersionUID = 50000L;

	/**
	 * Direction codes: 0 means this object depends on the related one, 1 means the related one
	 * depends on this.
	 */
	public static final int DEPENDENT_THIS_ON = 0;
	public static final int DEPENDENT_ON_THIS = 1;

	private int dependencyDirection;
    private String objectType;
    private String[] objectIds;
    private boolean critical;

    /**
	 * Constructor
	 *
	 * @param dependencyDirection, int indicating if this object depends on the rel object (0) or
	 *        the rel object depends on this object (1)
	 * @param objectType, string indicating the dependent object's type.  ("Class", "Element", "Tree", etc)
	 * @param objectId, a string identifing the id of the dependent object
	 * @param critical
	 */
	public Dependency(int dependencyDirection, String objectType, String objectId, boolean critical)
	{
		super();
		this.dependencyDirection = dependencyDirection;
		this.objectType = objectType;
		this.critical = critical;

		// The single id is wrapped in a one-element array, so getObjectId and toStringArray behave
		// the same for both constructors.
		objectIds = new String[1];
		objectIds[0] = objectId;
	}

	public Dependency(int dependencyDirection, String objectType, String[] objectIds, boolean critical)
	{
		super();
		this.dependencyDirection = dependencyDirection;
		this.objectType = objectType;
		this.critical = critical;

		// The array is kept as given; an empty array makes getObjectId throw.
		this.objectIds = objectIds;
	}

	/**
	 * Sorts by type and then by first id only; direction, criticality and any further ids are
	 * ignored.
	 */
	public int compareTo(Object obj)
	{
		if (!(obj instanceof Dependency))
		{
			return -1;
		}

		Dependency in = (Dependency)obj;

		// objectType first
		if (getObjectType().equals(in.getObjectType()))
		{
			return getObjectId().compareTo(in.getObjectId());
		}

		return getObjectType().compareTo(in.getObjectType());
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Dependency))
		{
			return false;
		}

		Dependency in = (Dependency)o;

		// Also requires matching direction, so two entries can compare as 0 yet still be unequal.
		if (this.compareTo(o) == 0 && in.dependencyDirection == this.dependencyDirection)
		{
			return true;
		}

		return false;
	}

	public String getObjectId()
	{
		// Only the first id counts; ids after index 0 are not used by ordering, equality or
		// toString.
		return objectIds[0];
	}

	public String getObjectType()
	{
		return objectType;
	}

	public boolean isCritical()
	{
		return critical;
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	public String toXML()
	{
		return "";
	}

	public boolean edit()
	{
		return true;
	}

	public String toString()
	{
		return getObjectType() + " " + getObjectId();
	}

	public String[] toStringArray()
	{
		return objectIds;

	}

	public int getDependencyDirection()
	{
		return dependencyDirection;
	}

	/**
	 * From an inbound vector of Dependency objects, remove objects of the parm ObjectType
	 * @param type
	 * @param dependencies
	 */
	public static void removeByObjectType(String type, Vector<Dependency> dependencies)
	{
		// Matches are collected first and removed afterwards, so the loop does not change the
		// vector while iterating over it.
		Vector<Dependency> removes = new Vector<Dependency>();

		for(Iterator<Dependency> i = dependencies.iterator(); i.hasNext(); )
		{
			Dependency dependency = i.next();

			if (dependency.getObjectType().equals(type))
			{
				removes.add(dependency);
			}
		}

		// removeAll uses equals, which also drops other entries that equal a matched one.
		dependencies.removeAll(removes);
	}
}
