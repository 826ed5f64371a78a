/*
 * Supplies a project's description to a JasperReports report as a single record, either as an
 * image generator or as plain text. Both paths take the description year from the report year and
 * load the user cells for that year. They use the project's description template, or the model's
 * default template when the id is not found. Unless a selection was set beforehand, the first
 * field whose section key is numeric and within the template's rows sets templateRowNumbers. That
 * selection is then kept and limits which rows every later image and text field shows.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Project Details Report description datasource.
 * 
 *
 * @see				FreeFormReportDatasource
 */
public class ProjectDetailsDescriptionDatasource extends FreeFormReportDatasource
{
	private CapitalProject project;
	/**
	 * Record position; -1 means before the only record.
	 */
	private int index = -1;
	private ProjectDetailsReportParams params;
	/**
	 * Zero-based template row indexes to show; null or empty means all rows.
	 */
	private List<Integer> templateRowNumbers;
	
	/**
	 * Constructs the description datasource.
	 * 
	 * @param application the application
	 * @param locale the reporting locale
	 * @param params reporting parameter object
	 * @param project the project for which to collect the description. 
	 */
	public ProjectDetailsDescriptionDatasource(Application application, Locale locale, ProjectDetailsReportParams params, CapitalProject project)
	{
		super(application, locale);
		
		this.project = project;
		this.params = params;
	}
	
	/*
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	public boolean next() throws JRException
	{
		this.index++;

		// Only the move from -1 to 0 returns true, so the data source yields one record until
		// moveFirst resets it.
		return (this.index <= 0);
	}
	
	public void moveFirst() throws JRException
	{
		this.index = -1;
	}
	
	public List<Integer> getRowNumbers()
	{
		return this.templateRowNumbers;
	}

	public void setRowNumbers(List<Integer> templateRowNumbers)
	{
		this.templateRowNumbers = templateRowNumbers;
	}

	
	/* 
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		// Field names are matched by lowercase prefix: descimage fields get an image generator,
		// desctext fields get the plain text, and all others go to the base class.
		if (field.getName().toLowerCase().startsWith("descimage")) {
			return this.getImageRenderer(field);
		} else if (field.getName().toLowerCase().startsWith("desctext")) {
			return this.getDescriptionText(field);
		}

		return super.getFieldValue(field);
	}
	
	protected DescriptionImageGenerator getImageRenderer(JRField field) throws JRException
	{
		Year year = this.project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(this.params.getYear());
		List<TemplateCell> userCells = this.project.getCapitalProjectInfo().getDescriptionUserCells(year);
		String templateId = this.project.getCapitalProjectInfo().getDescriptionTemplate();
		DescriptionTemplate template = this.params.getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
		// An unknown template id falls back to the model's default template.
		if (template == null)
			template = this.params.getModelDataSet().getDescriptionTemplates().getDefaultTemplate();

		String[] keys = this.splitFieldName(field);
		// A numeric second key is a 1-based section number, so "2" selects template row index 1.
		// It applies only while no selection exists. An out-of-range number leaves the selection
		// null, and all rows are then drawn.
		if (keys[1] != null && CommonUtilities.isAllNumerics(keys[1]) && this.getRowNumbers() == null)
		{
			int section = Integer.parseInt(keys[1]) - 1;
			// The image path and the text path both check the section against the template's
			// row count.
			if (section >= 0 && section <= template.getTemplateDefinition().getRows().size() - 1)
			{
				List<Integer> descCell = new ArrayList<Integer>();
				descCell.add(section);
				this.setRowNumbers(descCell);
			}
		}

		DescriptionImageGenerator generator = new DescriptionImageGenerator(template.getTemplateDefinition(), userCells, this.getRowNumbers());
		Translator translator = new Translator(this.getApplication(), this.getLocale());

		// SZEXACT in the third key skips resizing. Resizing is also skipped when the localized
		// CAP_DET_REPORT_RESIZE_DESC text equals the localized No.
		boolean resizeExact = keys[2].equalsIgnoreCase("SZEXACT");
		if (!resizeExact && !translator.getLocalName("CAP_DET_REPORT_RESIZE_DESC").equalsIgnoreCase(translator.getLocalName("No")))
		{
			// h is the height of the selected rows. If h fits within the maximum height, only the
			// width is fixed and -1 is passed for the height. Otherwise the height is also set, to
			// the maximum height multiplied by scale, the points-per-pixel factor.
			int h = template.getTemplateDefinition().getTotalHeight(this.getRowNumbers()), w;
			double scale = CommonUtilities.pixelsToPoints((float) 1);

			if (h <= this.params.getMaxDescriptionHeight())
			{
				generator.setDesignerDimensions(new Dimension(this.params.getMaxDescriptionWidth(), -1));
			}
			else
			{
				w = this.params.getMaxDescriptionWidth();
				generator.setDesignerDimensions(new Dimension(w, (int) (this.params.getMaxDescriptionHeight() * scale)));
			}
		}
		return generator;
	}

	protected String getDescriptionText(JRField field) throws JRException
	{
		Year year = this.project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(this.params.getYear());
		List<TemplateCell> userCells = this.project.getCapitalProjectInfo().getDescriptionUserCells(year);
		String templateId = this.project.getCapitalProjectInfo().getDescriptionTemplate();
		DescriptionTemplate template = this.params.getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
		if (template == null)
			template = this.params.getModelDataSet().getDescriptionTemplates().getDefaultTemplate();

		String[] keys = this.splitFieldName(field);
		if (keys[1] != null && CommonUtilities.isAllNumerics(keys[1]) && this.getRowNumbers() == null)
		{
			int section = Integer.parseInt(keys[1]) - 1;
			if (section >= 0 && section <= template.getTemplateDefinition().getRows().size() - 1)
			{
				List<Integer> descCell = new ArrayList<Integer>();
				descCell.add(section);
				this.setRowNumbers(descCell);
			}
		}
		
		StringBuilder buffer = new StringBuilder();
		// Copying userCells keeps the project's own list unchanged by the addAll and sort below.
		List<TemplateCell> tcells = new ArrayList<TemplateCell>(userCells);
		tcells.addAll(template.getTemplateDefinition().getCells());
		Collections.sort(tcells);

		// Collect the user cells and the template cells, sort them into sequential
		// order and print out the ones requested in the row number list. If the row number
		// list is null or empty, all cells are printed.
		for (TemplateCell cell : tcells)
		{
			if (this.getRowNumbers() != null && this.getRowNumbers().size() > 0)
			{
				int ci = cell.getCurrRowIndex();
				if (this.getRowNumbers().contains(ci) == false)
					continue;
			}
			String plainText = cell.getPlainText();
			// Cells with empty plain text are left out, so they add no separators.
			if (plainText.length() == 0)
				continue;
			
			// Two line separators between cells leave a blank line between sections, with none
			// before the first or after the last.
			if (buffer.length() > 0)
			{
				buffer.append(System.getProperty("line.separator"));
				buffer.append(System.getProperty("line.separator"));
			}
			buffer.append(plainText);
		}
		return buffer.toString();
	}
}
