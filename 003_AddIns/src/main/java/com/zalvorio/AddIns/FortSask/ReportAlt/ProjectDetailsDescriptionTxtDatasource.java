/*
 * Feeds the description subreport as a flat list of (heading, text) rows built from the project's
 * description for the report year. The constructor builds the list once through createRows. next
 * and moveFirst move an index over that list, and getFieldValue reads the row at the index, so
 * next must return true before any field is read.
 */
package com.zalvorio.AddIns.FortSask.ReportAlt;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsDescriptionDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsDescriptionTxtDatasource extends ProjectDetailsDescriptionDatasource {

	public ProjectDetailsDescriptionTxtDatasource(Application theApplication,
			Locale theLocale, ProjectDetailsReportParams theParams, CapitalProject theCurrentProject) {
		super(theApplication, theLocale, theParams, theCurrentProject);
		// Field initializers run after super returns, so this assignment replaces the empty list
		// from the declaration. createRows is overridable and is called here, while the
		// constructor is still running.
		rows = createRows(theParams, theCurrentProject);
	}
	
	private List<Pair<String,String>> rows = new ArrayList<Pair<String,String>>();
	
	protected List<Pair<String,String>> createRows(
			final ProjectDetailsReportParams params,
			final CapitalProject currentProject) {

		Year year = currentProject.getCapitalProjectInfo().
				getProjectDescriptionInfo().
				getFirstDescription(params.getYear());
		List<TemplateCell> userCells = currentProject.getCapitalProjectInfo().
				getDescriptionUserCells(year);
		String templateId = currentProject.getCapitalProjectInfo().getDescriptionTemplate();

		DescriptionTemplate template = params.getModelDataSet().
				getDescriptionTemplates().getTemplate(templateId);
		// Falls back to the model's default template whenever the lookup by the project's template
		// id finds nothing.
		if (template == null) {
			template = params.getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
		}
		
		// Cell type 0 marks a heading cell
		List<TemplateCell> tcells = new ArrayList<TemplateCell>(userCells);
		for(TemplateCell tc: template.getTemplateDefinition().getCells()) {
			if (tc.getCellType() == TemplateCell.CELL_TYPE_TEMPLATE) {
				tcells.add(tc);
			}
		}
		
		// Sorting uses TemplateCell's own ordering to merge headings and user cells into the
		// single sequence that the loop below walks.
		Collections.sort(tcells);
		
		final List<Pair<String, String>> records = new ArrayList<Pair<String, String>>();
		// Text cells that sort before any heading get a single space as their heading. Example:
		// sorted [heading Scope, text 'Pave road', text '  ', heading Risk, text 'Delays'] gives
		// (Scope, Pave road) and (Risk, Delays). The blank text is dropped.
		String header = " ";
		String plainText;
		for(TemplateCell cell: tcells) {
			plainText = cell.getPlainText();
			if (cell.getCellType() == TemplateCell.CELL_TYPE_TEMPLATE) {
				header = plainText;
				continue;
			}
			if (plainText.trim().length() == 0) {
				continue;
			}

			final Pair<String, String> record = new Pair<String, String>(header, plainText);
			records.add(record);
		}
		
		return records;
	}
	
	private int index = -1;

	@Override
	public boolean next() throws JRException {
		index++;
		return index<rows.size() ;
	}
	
	@Override
	public void moveFirst() throws JRException {
		index = -1;
	}
	
	@Override
	public Object getFieldValue(final JRField field) throws JRException {
		Pair<String,String> row = rows.get(index);
		
		if (row == null) return "";
		
		// The match is a case-insensitive prefix test, so a field named HeaderText also gets the
		// heading. rows.get throws if the index is outside the list, for example before the first
		// next call.
		if (field.getName().toLowerCase().startsWith("header")) return row.getFirstEntry();
		if (field.getName().toLowerCase().startsWith("content")) return row.getSecondEntry();
		
		return super.getFieldValue(field);
	}

}
