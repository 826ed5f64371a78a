/*
 * Pairs a ClassOutline with a flag saying whether the current version relates to it. Ordering and
 * equality defer to the outline alone, so indexOf finds the entry for a class whatever its flag.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

// Class helps with relating Classes to Versions
public class ClassRelationship implements Comparable {
	private ClassOutline classOutline;
	private boolean related = false;
	
	public ClassRelationship(ClassOutline co) {
		classOutline = co;
	}
	
	/**
	 * Any object that is not a ClassRelationship compares as equal (0).
	 */
	public int compareTo(Object o2) {
		if (o2 instanceof ClassRelationship)
			return getClassOutline().compareTo(((ClassRelationship) o2).getClassOutline());
		else
			return 0;
	}

	public boolean equals(Object o2) {
		if (o2 instanceof ClassRelationship)
			return getClassOutline().equals(((ClassRelationship) o2).getClassOutline());
		else
			return false;
	}
	public ClassOutline getClassOutline() {
		return classOutline;
	}

	public boolean isRelated() {
		return related;
	}

	public void setRelated(boolean related) {
		this.related = related;
	}
		
}
