/*
 * Feeds an attributes subreport exactly two records, with index as the record counter that next()
 * advances. On each record, fields named Att, Att-Description and Att-Comment are renamed through
 * a wrapper field and then resolved by the superclass. The first record uses the 04 variant and
 * the second the 03 variant. String fields whose first key starts with an underscore return the
 * localized form of the rest of the key.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsAttributesDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPropertiesHolder;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.fill.JRFillField;

public class CambridgeProjectDetailsAttributesDatasource extends ProjectDetailsAttributesDatasource
{

	public CambridgeProjectDetailsAttributesDatasource(Application application, Locale locale, CapitalProject capitalProject,
			ProjectAttributes projectAttributes, Attributes attributes)
	{
		super(application, locale, capitalProject, projectAttributes, attributes);
	}

	protected void init()
	{
	}

	/**
	 * Starts at -1, so the first next() moves to record 0.
	 */
	private int index = -1; // custom field 2 is 03, custom field 1 is 04

	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		String[] keys = super.splitFieldName(field);
		// For example, a String field whose first key is "_Title" returns getLocalName("Title").
		if (keys[0].startsWith("_") && field.getValueClass().equals(String.class)) return getLocalName(keys[0].substring(1));
		if (field instanceof JRFillField && (index == 0 || index == 1))
		{
			String newnname = field.getName();
			String id = (index == 0 ? "04" : "03");
			// Names match case-insensitively, so on record 1 "att-comment" becomes
			// "Att-03-Comment"; any other name is kept but still wrapped.
			if (field.getName().equalsIgnoreCase("Att")) newnname = "Att-" + id;
			if (field.getName().equalsIgnoreCase("Att-Description")) newnname = "Att-" + id + "-Description";
			if (field.getName().equalsIgnoreCase("Att-Comment")) newnname = "Att-" + id + "-Comment";
			return super.getFieldValue(new RenamedJRField(field, newnname));
		}
		else
		{

			return super.getFieldValue(field);
		}
	}
	

	public boolean next() throws JRException
	{
		index++;
		// True for the first two calls only; later calls keep raising index and return false.
		if (index > 1) return false;
		return true;
	}

	/**
	 * Delegates every JRField member to the wrapped field except getName; setDescription writes
	 * through to it and clone keeps the new name.
	 */
	private class RenamedJRField implements JRField
	{
		private JRField parent;
		private String newname;

		public RenamedJRField(JRField field, String newname)
		{
			parent = field;
			this.newname = newname;
		}

		@Override
		public String getName()
		{
			return newname;
		}

		@Override
		public String getDescription()
		{
			return parent.getDescription();
		}

		@Override
		public void setDescription(String description)
		{
			parent.setDescription(description);
		}

		@Override
		public Class getValueClass()
		{
			return parent.getValueClass();
		}

		@Override
		public String getValueClassName()
		{
			return parent.getValueClassName();
		}

		@Override
		public JRPropertiesMap getPropertiesMap()
		{
			return parent.getPropertiesMap();
		}

		@Override
		public boolean hasProperties()
		{
			return parent.hasProperties();
		}

		@Override
		public JRPropertiesHolder getParentProperties()
		{
			return parent.getParentProperties();
		}

		@Override
		public Object clone()
		{
			return new RenamedJRField((JRField)parent.clone(), newname);
		}

	}

}
