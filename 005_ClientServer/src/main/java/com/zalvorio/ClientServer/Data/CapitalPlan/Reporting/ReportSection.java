/*
 * One section of the project details report, identified by a number from 0 to 5, with flags for
 * whether it is printed and whether a page break precedes it. Comparison and equality use only the
 * section id, so a probe built from an id alone finds the stored entry through List.indexOf.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Reporting;

import java.io.Serializable;

public class ReportSection implements Serializable, Comparable<Object>
{
	
	private static final long serialVersionUID = 50000L;
	public final static int SECTION_DESCRIPTION = 0;
	public final static int SECTION_PRIORITY = 1;
	public final static int SECTION_BUDGET = 2;
	public final static int SECTION_OP_IMPACT = 3;
	public final static int SECTION_ATTRIBUTES = 4;
	public final static int SECTION_GALLERY = 5;
	
	
	private int sectionId;
	private boolean included;
	private boolean pageBreak;
	
	/**
	 * A section built from an id alone is included and has no page break.
	 */
	public ReportSection(int sectionId)
	{
		this(sectionId, true, false);
	}
	
	public ReportSection(int sectionId, boolean included, boolean pageBreak)
	{
		this.sectionId = sectionId;
		this.included = included;
		this.pageBreak = pageBreak;
	}
	
	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	public boolean isIncluded() {
		return included;
	}
	public void setIncluded(boolean included) {
		this.included = included;
	}
	public boolean isPageBreak() {
		return pageBreak;
	}
	public void setPageBreak(boolean pageBreak) {
		this.pageBreak = pageBreak;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Two sections are equal when their ids match, whatever their flags.
		return compareTo(o) == 0;
	}
	
	@Override
	public int compareTo(Object o)
	{
		// Any non-ReportSection, including null, compares as less, so equals returns false for it.
		if (!(o instanceof ReportSection)) return -1; // Covers nulls and other types
		ReportSection in = (ReportSection) o;
		// Subtracting ids orders sections by id; the ids in use are 0 to 5.
		return getSectionId() - in.getSectionId();
	}
	
}
