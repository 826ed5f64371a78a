/*
 * Holds one fund element item together with a template id and a flag for summarizing projects, and
 * can be serialized and converted to and from XML through its interface. Two instances count as
 * equal when their funds are equal.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.FundManager;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class FundTemplate implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000L;

	private ElementItem fund;
	private String templateId;
	private boolean summarizeProjects;

	public FundTemplate(ElementItem fund, String templateId, boolean summarizeProjects) {
		this.fund = fund;
		this.templateId = templateId;
		this.summarizeProjects = summarizeProjects;
	}

	/**
	 * Equality compares only the fund, so two instances with different template ids or summary
	 * flags still match, for example in a list's indexOf. The receiver's fund must be non-null, or
	 * the call throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FundTemplate))
			return false;
		FundTemplate in = (FundTemplate) o;
		return fund.equals(in.getFund());
	}

	/**
	 * @return the fund
	 */
	public ElementItem getFund() {
		return fund;
	}

	/**
	 * @param fund
	 *            the fund to set
	 */
	public void setFund(ElementItem fund) {
		this.fund = fund;
	}

	/**
	 * @return the templateId
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * @param templateId
	 *            the templateId to set
	 */
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/**
	 * @return the summarizeProjects
	 */
	public boolean isSummarizeProjects() {
		return summarizeProjects;
	}

	/**
	 * @param summarizeProjects
	 *            the summarizeProjects to set
	 */
	public void setSummarizeProjects(boolean summarizeProjects) {
		this.summarizeProjects = summarizeProjects;
	}

	@Override
	public String toXML() {
		String xml = "";

		return xml;
	}

	@Override
	public boolean fromXML(String xml) {

		return false;
	}

}
