package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.io.Serializable;

/**
 * A named layout for project descriptions. Identity is the template id; templates sort by id.
 */
public class DescriptionTemplate implements Serializable, Comparable<DescriptionTemplate> {
	private static final long serialVersionUID = 50000L;

	private String templateId = "";
	private TemplateDefinition templateDefinition;
	private boolean changed = false;

	/**
	 * A template with an empty grid.
	 */
	public DescriptionTemplate(String templateId) {
		this(templateId, new TemplateDefinition(0, 0));
	}

	public DescriptionTemplate(String templateId, TemplateDefinition templateDefinition) {
		this.templateId = templateId;
		this.templateDefinition = templateDefinition;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DescriptionTemplate))
			return false;
		return getTemplateId().equals(((DescriptionTemplate) o).getTemplateId());
	}

	@Override
	public int hashCode() {
		return getTemplateId().hashCode();
	}

	@Override
	public int compareTo(DescriptionTemplate that) {
		return getTemplateId().compareTo(that.getTemplateId());
	}

	@Override
	public String toString() {
		return getTemplateId();
	}

	public String getTemplateId() {
		return templateId;
	}

	public TemplateDefinition getTemplateDefinition() {
		return templateDefinition;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
