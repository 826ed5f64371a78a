package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import java.io.Serializable;

/**
 * A group that attributes are shown under. Identity is the id; ordering is by sequence number and
 * then id. The placeholder group (blank id) is the default group of attributes without one.
 */
public class AttributeGroup implements Serializable, Comparable<AttributeGroup> {
	private static final long serialVersionUID = 50000L;

	public static final AttributeGroup placeHolderAttributeGroup = new AttributeGroup("");

	private String id = "";
	private int seqNo = 0;
	private String description = "";

	public AttributeGroup(String id) {
		setId(id);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AttributeGroup))
			return false;
		return getId().equals(((AttributeGroup) o).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public int compareTo(AttributeGroup that) {
		int i = Integer.compare(getSeqNo(), that.getSeqNo());
		if (i != 0)
			return i;
		return getId().compareTo(that.getId());
	}

	/**
	 * Falls back to the id when the description is null or blank.
	 */
	@Override
	public String toString() {
		if (getDescription() == null || getDescription().trim().length() == 0)
			return getId();
		return getDescription();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
