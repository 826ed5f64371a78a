package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import java.io.Serializable;

/**
 * A capital plan priority: projects score it between the lowest and highest range, and the score
 * counts times the weighting. Identity is the id; ordering is by sequence number and then id.
 */
public class Priority implements Serializable, Comparable<Priority> {
	private static final long serialVersionUID = 50000L;

	private String id = "";
	private int seqNo = 0;
	private String description = "";
	private int lowestRange = 0;
	private int highestRange = 10;
	private int weighting = 1;

	public Priority(String id) {
		setId(id);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Priority))
			return false;
		return getId().equals(((Priority) o).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public int compareTo(Priority that) {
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

	public int getLowestRange() {
		return lowestRange;
	}

	public void setLowestRange(int lowestRange) {
		this.lowestRange = lowestRange;
	}

	public int getHighestRange() {
		return highestRange;
	}

	public void setHighestRange(int highestRange) {
		this.highestRange = highestRange;
	}

	public int getWeighting() {
		return weighting;
	}

	public void setWeighting(int weighting) {
		this.weighting = weighting;
	}
}
