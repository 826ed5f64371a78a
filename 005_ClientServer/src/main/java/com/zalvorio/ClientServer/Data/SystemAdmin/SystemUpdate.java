/*
 * Records one applied system update as a version string, an update number and the date it was
 * applied. Equality and ordering use version and number only; the date is ignored.
 */
package com.zalvorio.ClientServer.Data.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;

public class SystemUpdate implements Serializable, XMLConvert, Comparable {
	public String toXML() { return ""; }
	public boolean fromXML(String xml) { return false; }
	private String version;
	private int updateNo;
	private Date dateApplied;
	public SystemUpdate(String version, int updateNo, Date dateApplied) {
		super();
		this.version = version;
		this.updateNo = updateNo;
		this.dateApplied = dateApplied;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getUpdateNo() {
		return updateNo;
	}
	public void setUpdateNo(int updateNo) {
		this.updateNo = updateNo;
	}
	public Date getDateApplied() {
		return dateApplied;
	}
	public void setDateApplied(Date dateApplied) {
		this.dateApplied = dateApplied;
	}
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SystemUpdate other = (SystemUpdate)obj;
		// Treats two null versions as equal and a null version against a non-null one as
		// different.
		if ((version == null)?(other.version != null):!version.equals(other.version)) {
			return false;
		}
		if (updateNo != other.updateNo) {
			return false;
		}
		return true;
	}
	/**
	 * Orders newest first by comparing the other object to this one: versions as text, then
	 * numbers. For example, equal versions with 3 here and 5 there give 5 - 3 = 2, so 5 sorts
	 * ahead.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof SystemUpdate ))
			return -1;
		SystemUpdate in = (SystemUpdate )o;
		int i = in.getVersion().compareTo(getVersion());
		if (i != 0)
			return i;
		return in.getUpdateNo() - getUpdateNo();
	}
}
