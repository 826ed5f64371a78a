/*
 * Priorities subreport datasource that numbers each priority's category and splits its comment at
 * "##" into a description part and a comment part. TotalValue sums the values of all priorities.
 */
package com.zalvorio.AddIns.Cambridge.CapitalDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsPrioritiesDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class CambridgeProjectDetailsPrioritiesDatasource extends ProjectDetailsPrioritiesDatasource
{

	public CambridgeProjectDetailsPrioritiesDatasource(Application application, Locale locale, List<ProjectPriority> priorities)
	{
		super(application, locale, priorities);
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		// An index outside the list, such as before the first record, gives null for every field.
		if (getIndex() < 0 || getIndex() >= getPriorities().size()) return null;

		ProjectPriority priority = getPriorities().get(getIndex());

		if (field.getName().equalsIgnoreCase("Category")) return (getIndex() + 1) + ". " + priority.getPriority().getDescription();
		
		if (field.getName().equalsIgnoreCase("Description"))
		{
			String s = priority.getComment();
			if (s == null || s.trim().length() == 0) return "";
			// For the comment "A ## B", Description is "A" and Comment is "B"; without "##" the
			// whole comment is the description.
			if (s.contains("##")) return s.split("##")[0].trim();
			return s;
		}
		
		if (field.getName().equalsIgnoreCase("Comment"))
		{
			String s = priority.getComment();
			if (s != null && s.trim().length() > 0 && s.contains("##")) 
			{
				// For "A##", split drops the trailing empty part, leaving length 1, so Comment is
				// empty.
				if (s.split("##").length > 1) return s.split("##")[1].trim(); else return "";
			}
			return "";
		}
		
		if (field.getName().equalsIgnoreCase("TotalValue"))
		{
			int w = 0;
			for (ProjectPriority p : getPriorities())
				w += p.getValue();
			return w;
		}
		
		return super.getFieldValue(field);
	}
}
