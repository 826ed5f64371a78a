package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The capital plan's attributes and the groups they are shown under.
 */
public class Attributes implements Serializable {
	private static final long serialVersionUID = 50000L;

	private List<Attribute> attributes = new ArrayList<Attribute>();
	private List<AttributeGroup> attributeGroups = new ArrayList<AttributeGroup>();
	private boolean changed = false;

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public List<AttributeGroup> getAttributeGroups() {
		return attributeGroups;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * True when any attribute has locking enabled.
	 */
	public boolean isLockingAttributes() {
		for (Attribute attribute : getAttributes()) {
			if (attribute.isLockingEnabled())
				return true;
		}
		return false;
	}

	/**
	 * True when any attribute with locking enabled limits the fund manager.
	 */
	public boolean isLimitFundManager() {
		for (Attribute attribute : getAttributes()) {
			if (attribute.isLockingEnabled() && attribute.isLimitFM())
				return true;
		}
		return false;
	}

	/**
	 * A project is left out of the fund manager when an attribute that limits the fund manager
	 * matches it: an element relationship attribute when the project is related to the lock
	 * element item, a yes/no attribute when the project's value equals the lock value.
	 */
	public boolean excludeFromFundManager(CapitalProject project) {
		for (ProjectAttribute projectAttribute : project.getCapitalProjectInfo().getProjectAttributes()
				.getProjectAttributes()) {
			int i = getAttributes().indexOf(projectAttribute.getAttribute());
			if (i < 0)
				continue;
			Attribute attribute = getAttributes().get(i);
			if (!attribute.isLockingEnabled() || !attribute.isLimitFM())
				continue;
			switch (attribute.getType()) {
			case Attribute.TYPE_ELEMENT_REL:
				if (project.getElementItemRelationships().contains(attribute.getLockElementItem()))
					return true;
				break;
			case Attribute.TYPE_BOOLEAN_FIELD:
				if (projectAttribute.isYesNo() == attribute.isLockBoolean())
					return true;
				break;
			}
		}
		return false;
	}

	/**
	 * The attribute that marks a project's department for department rankings, or null if none
	 * does.
	 */
	public Attribute getDepartmentRankingAttribute() {
		for (Attribute attribute : getAttributes()) {
			if (attribute.isDepartment())
				return attribute;
		}
		return null;
	}
}
