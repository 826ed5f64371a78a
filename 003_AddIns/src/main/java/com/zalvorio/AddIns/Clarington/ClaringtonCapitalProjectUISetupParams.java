/*
 * Carries the department, sub-department and classification elements, each with its loaded items,
 * from the server's setup call to the client panel. Each field starts as the shared placeholder
 * element, so a freshly built instance returns that placeholder rather than null until a setter
 * replaces it.
 */
package com.zalvorio.AddIns.Clarington;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class ClaringtonCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{
	private static final long serialVersionUID = 50000;

	private Element department;
	private Element subDepartment;
	private Element classification;

	/**
	 * Unfilled fields default to the placeholder element, so callers can read items without a null
	 * check unless a setter stored null.
	 */
	public ClaringtonCapitalProjectUISetupParams() {
		super();
			
		department = Element.placeHolderElement;
		subDepartment = Element.placeHolderElement;
		classification = Element.placeHolderElement;
	}

	public Element getDepartment() {
		return department;
	}

	public void setDepartment(Element department) {
		this.department = department;
	}

	public Element getSubDepartment() {
		return subDepartment;
	}

	public void setSubDepartment(Element subDepartment) {
		this.subDepartment = subDepartment;
	}

	public Element getClassification() {
		return classification;
	}

	public void setClassification(Element classification) {
		this.classification = classification;
	}
}
