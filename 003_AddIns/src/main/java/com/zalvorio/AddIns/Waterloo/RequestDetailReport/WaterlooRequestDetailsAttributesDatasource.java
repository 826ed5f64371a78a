/*
 * Filters the request-details attribute sub-report after the base init. Attributes whose ids are
 * in a fixed exclusion list are removed from groupedAttributes. Then every group header with no
 * kept attribute left is removed too. Scanning and removal are kept apart.
 */
package com.zalvorio.AddIns.Waterloo.RequestDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsAttributesDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WaterlooRequestDetailsAttributesDatasource extends RequestDetailsAttributesDatasource {
	
	public WaterlooRequestDetailsAttributesDatasource(Application application, Locale locale, CapitalProject currentProject, ProjectAttributes projectAttributes, Attributes attributes) {
		super(application, locale, currentProject, projectAttributes, attributes);
	}
	
	protected void init() {
		super.init();
		
		// Attribute ids left out of the report
		List < String > ar = new ArrayList < String >();
		ar.add("01"); 
		ar.add("02"); 
		ar.add("11"); 
		ar.add("04"); 
		ar.add("12"); 
		ar.add("13"); 
		ar.add("09"); 
		ar.add("08");
		
		List < ProjectAttribute > removeAtts = new ArrayList < ProjectAttribute >();
		List < AttributeGroup > validGroups = new ArrayList < AttributeGroup >();
		List < AttributeGroup > removeGroups = new ArrayList < AttributeGroup >();
		
		// First pass: excluded attributes are queued for removal, and the group of each kept
		// attribute is recorded as valid. A group holding only "01" is never recorded; a group
		// holding "01" and "05" is recorded through "05".
		for (Object o: groupedAttributes) {
			if (o instanceof ProjectAttribute) {
				ProjectAttribute pa = (ProjectAttribute) o;
				if (ar.contains(pa.getAttribute().getId())) {
					removeAtts.add(pa);
				} else {
					AttributeGroup grp = pa.getAttribute().getGroup();
					if (! validGroups.contains(grp)) {
						validGroups.add(grp);
					}
				}
			}
		}
		
		// Second pass: group entries that no kept attribute marked valid are queued for removal.
		for (Object o: groupedAttributes) {
			if (o instanceof AttributeGroup) {
				AttributeGroup grp = (AttributeGroup) o;
				if (! validGroups.contains(grp)) {
					removeGroups.add(grp);
				}
			}
		}
		
		// Removal happens after both loops, because changing the list while a for-each walks it
		// would throw ConcurrentModificationException for standard lists.
		groupedAttributes.removeAll(removeAtts);
		groupedAttributes.removeAll(removeGroups);
	}

}
