/*
 * Capital report parameters that add a first and a second grouping attribute; both stay null until
 * set.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;

// Report parameters with a first and second level attribute
public class ProjectsByAttributeParams extends CapitalReportParams
{
		
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Only the setters below assign these, so a report must set them before reading.
	 */
	private Attribute firstLevelAttribute;
	private Attribute secondLevelAttribute;
	 
	public Attribute getFirstLevelAttribute() {
		return firstLevelAttribute;
	}
	public void setFirstLevelAttribute(Attribute firstLevelAttribute) {
		this.firstLevelAttribute = firstLevelAttribute;
	}
	public Attribute getSecondLevelAttribute() {
		return secondLevelAttribute;
	}
	public void setSecondLevelAttribute(Attribute secondLevelAttribute) {
		this.secondLevelAttribute = secondLevelAttribute;
	}
	
	
}
