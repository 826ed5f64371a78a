package com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds description templates, pending deletions and the current selection. The "<Default>"
 * template is created on demand at the front of the list.
 */
public class DescriptionTemplates implements Serializable, XMLConvert {

	private static final long serialVersionUID = 50000L;
	private List<DescriptionTemplate> templates = new ArrayList<DescriptionTemplate>();
	private List<DescriptionTemplate> templateDeletes = new ArrayList<DescriptionTemplate>();
	private DescriptionTemplate currentTemplate = null;
	private boolean changed = false;

	// Always get the Default Template from here, so if needed, it can be
	// initialized when it does not already exist
	public DescriptionTemplate getDefaultTemplate() {
		int i = getTemplatesInit().indexOf(new DescriptionTemplate("<Default>"));
		return getTemplatesInit().get(i);
	}

	/**
	 * The default template is inserted at index 0 with its initial definition. The plain
	 * getTemplates does not do this.
	 */
	public List<DescriptionTemplate> getTemplatesInit() {
		if (!templates.contains(new DescriptionTemplate("<Default>"))) {
			DescriptionTemplate t = new DescriptionTemplate("<Default>");
			t.getTemplateDefinition().createInitialDefault();
			templates.add(0, t);
		}
		return templates;
	}

	/**
	 * @return the templates
	 */
	public List<DescriptionTemplate> getTemplates() {
		return templates;
	}

	/**
	 * @return the templateDeletes
	 */
	public List<DescriptionTemplate> getTemplateDeletes() {
		return templateDeletes;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * @param changed
	 *            the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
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

	/**
	 * @return the currentTemplate
	 */
	public DescriptionTemplate getCurrentTemplate() {
		return currentTemplate;
	}

	/**
	 * @param currentTemplate
	 *            the currentTemplate to set
	 */
	public void setCurrentTemplate(DescriptionTemplate currentTemplate) {
		this.currentTemplate = currentTemplate;
	}

	/**
	 * Returns null when no template has this id. It does not create the default template.
	 */
	public DescriptionTemplate getTemplate(String id) {
		DescriptionTemplate t = new DescriptionTemplate(id);
		int i = getTemplates().indexOf(t);
		if (i < 0)
			return null;
		return getTemplates().get(i);

	}

	// Creates the Default Template on First Access
	public DescriptionTemplate getTemplateInit(String id) {
		DescriptionTemplate t = new DescriptionTemplate(id);
		int i = getTemplatesInit().indexOf(t);
		if (i < 0)
			return null;
		return getTemplates().get(i);

	}

	/**
	 * Covers the default template too, so the result is at least its height.
	 */
	public int getMaxTemplateHeight() {
		int mxh = 0;
		for (DescriptionTemplate template : getTemplatesInit()) {
			int h = template.getTemplateDefinition().getTotalHeight();
			if (h > mxh)
				mxh = h;
		}
		return mxh;
	}

}
