/*
 * Wraps an Attribute by passing it straight to CapitalPopupDescriptor, adding no behavior of its
 * own.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;

public class PlanRequestPopupDescriptor extends CapitalPopupDescriptor {
	
    public PlanRequestPopupDescriptor(Attribute attribute){
    	super(attribute);
    }
}
