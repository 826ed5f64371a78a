/*
 * Turns a capital project's description into header and content rows for a JasperReports
 * subreport. The constructor builds the whole row list once through createRows, pairing each
 * non-blank user description cell with the template header that comes before it in sort order.
 * next, moveFirst and getFieldValue then walk that list with a cursor. Fields not named header or
 * content go to the parent datasource.
 */
package com.zalvorio.AddIns.FortSask.RequestReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsDescriptionDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class FortSaskRequestDetailsDescriptionDatasource extends RequestDetailsDescriptionDatasource {
	private List<Pair<String, String>> rows = new ArrayList<Pair<String, String>>();
	/**
	 * Cursor into rows; -1 means before the first row, so the first next() lands on row 0.
	 */
	private int index = -1;
	public FortSaskRequestDetailsDescriptionDatasource(Application app, Locale locale, ProjectDetailsReportParams params, CapitalProject project) {
		super(app, locale, params, project);
		rows = createRows(params, project);
	}

	protected List<Pair<String, String>> createRows(ProjectDetailsReportParams params, CapitalProject project) {
		Year year = project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(params.getYear());
		List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells(year);
		String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();
		DescriptionTemplate template = params.getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
		if (template == null)
			template = params.getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
			
		// User cells and the template's header cells are merged, then sorted by TemplateCell's
		// natural order so each header comes ahead of the text it labels. Example: sorted cells
		// header Scope, text Replace roof, blank text, header Risk, text Leaks give the rows
		// (Scope, Replace roof) and (Risk, Leaks). Any cell of template type becomes a header,
		// whether it came from the user cells or from the template.
		List<TemplateCell> tcells = new ArrayList<TemplateCell>(userCells);
		// cell type 0 marks a header cell
		for (TemplateCell tc:template.getTemplateDefinition().getCells()) {
			if (tc.getCellType() == TemplateCell.CELL_TYPE_TEMPLATE)
				tcells.add(tc);
		}
		Collections.sort(tcells);
		List<Pair<String, String>> records = new ArrayList<Pair<String, String>>();
		// Text cells sorted ahead of every header get a single space as their header.
		String header = " ";
		for (TemplateCell cell:tcells) {
			String plainText = cell.getPlainText();
			if (cell.getCellType() == TemplateCell.CELL_TYPE_TEMPLATE) {
				header = plainText;
				continue;
			}			
			if (plainText.trim().length() == 0)
				continue;
			
			Pair<String, String> record = new Pair<String, String>(header, plainText);
			records.add(record);
		}
		return records;
	}

	@Override
	public boolean next() throws JRException {
		index++;
		// Returns false once the cursor passes the last row, so an empty list ends the subreport
		// at once; moveFirst resets the cursor so the rows can be walked again.
		return index < rows.size();
	}

	@Override
	public void moveFirst() throws JRException {
		index = -1;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		// Valid only after next() has returned true for the current row.
		Pair<String, String> row = rows.get(index);
		if (row == null)
			return "";
		
		if (field.getName().toLowerCase().startsWith("header"))
			return row.getFirstEntry();
		else if (field.getName().toLowerCase().startsWith("content"))
			return row.getSecondEntry();
		else
			return super.getFieldValue(field);		
	}
}
