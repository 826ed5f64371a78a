/*
 * Description sub-report datasource that answers the DescImage field with an AirdrieImageGenerator
 * built from the project's description template and the report year's user cells. Every other
 * field is passed to ProjectDetailsDescriptionDatasource.
 */
package com.zalvorio.AddIns.Airdrie.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsDescriptionDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class AirdrieProjectDetailsDescriptionDatasource extends ProjectDetailsDescriptionDatasource {
	/**
	 * Kept from the constructor so getFieldValue can read the year and the model data set.
	 */
	private ProjectDetailsReportParams params;
	/**
	 * Kept so getFieldValue can read the project's description template id and user cells.
	 */
	private CapitalProject project;
	/**
	 * Passed to AirdrieImageGenerator as its index, so 0 yields the first two template rows and
	 * any other value yields the rest.
	 */
	private int i;

	/**
	 * Constructor for AirdrieProjectDetailsDescriptionDatasource.
	 * @param theApplication Application
	 * @param theLocale Locale
	 * @param theParams ProjectDetailsReportParams
	 * @param theProject CapitalProject
	 * @param i The description sub report number
	 */
	public AirdrieProjectDetailsDescriptionDatasource(Application theApplication, Locale theLocale, ProjectDetailsReportParams theParams, CapitalProject theProject, int i) {
		super(theApplication, theLocale, theParams, theProject);
		this.i = i;
		project = theProject;
		params = theParams;
	}

	/**
	 * Returns the value for the given field.
	 * @param jrField JRField
	 * @throws JRException
	 * @return Object
	 */
	public Object getFieldValue(JRField jrField) throws JRException {

		// The field value is the generator object itself, not a rendered image, and a new one is
		// built on each call.
		if (jrField.getName().equalsIgnoreCase("DescImage")) {
			List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells(params.getYear());
			String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();
			DescriptionTemplate template = params.getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
			// A template id with no matching template falls back to the model's default template.
			if (template == null)
				template = params.getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
			DescriptionImageGenerator generator = new AirdrieImageGenerator(template.getTemplateDefinition(), userCells, i);
			return generator;
		}
		else
			return super.getFieldValue(jrField);

	}

}
