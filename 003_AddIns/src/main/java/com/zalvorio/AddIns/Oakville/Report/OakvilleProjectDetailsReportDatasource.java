/*
 * Supplies field values for an Oakville project details report and builds its budget subreports,
 * passing all other fields to the parent project-details datasource. getBudgetSubReportDataSource
 * hands the stored tree, the report params and the current project to a new budget datasource for
 * one budget type. getBudgetSubReport picks the matching compiled template. getFieldValue answers
 * YearRange and DescImage for the current project, drawing the description image from a cut-down
 * template definition.
 */
package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;

public class OakvilleProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{
	/**
	 * Tree given by the factory; it is only passed on to each budget subreport datasource, which
	 * turns its level-2 nodes into budget rows.
	 */
	private Tree tree = null;
	
    public OakvilleProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport report, Tree tree)
    {
        super(application, locale, report);
        this.tree = tree;
    }
    
    public JRRewindableDataSource getBudgetSubReportDataSource(int type)
    {
        // Each call builds a fresh datasource, so rows are computed for whichever project is
        // current at that moment; type is one of the budget constants on that class.
        return new OakvilleProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), type, tree);
    }
    
    public JasperReport getBudgetSubReport(int type)
    {
        // Only header, statistics, capital cost and program revenue have a template here; any
        // other type falls through to null.
        switch (type)
        {
            case OakvilleProjectDetailsBudgetDatasource.BUDGET_HEADER:
                return report.getTemplate("BUDGET_HDR_TEMPLATE");
            case OakvilleProjectDetailsBudgetDatasource.BUDGET_STATISTICS:
                return report.getTemplate("STATISTICS_TEMPLATE");
            case OakvilleProjectDetailsBudgetDatasource.BUDGET_CAPITAL_COST:
                return report.getTemplate("BUDGET_GRP_TEMPLATE");
            case OakvilleProjectDetailsBudgetDatasource.BUDGET_PROGRAM_REVENUE:
                return report.getTemplate("BUDGET_SUMM_TEMPLATE");
        }
        return null;
    }
    
    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        CapitalProject project = getCurrentProject();
        if (project == null)
        {
            // No current project, so there is no value for this field here
            return null;
        }
        
        // DescImage reads the third part of the split name, so its field name must have at least
        // three parts.
        String[] keys = splitFieldName(field);

        if (keys[0].equalsIgnoreCase("YearRange"))
        {
            Year year = getParams().getYear();
            // Spans ten years inclusive: a starting year Y gives "Y - Y+9".
            String yearRange = year.getYear() + " - " + String.valueOf(year.getYearInt() + 9);
            
            return yearRange;
        }

        if (keys[0].equalsIgnoreCase("DescImage"))
        {
            String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();
            
            DescriptionTemplate template = getParams().getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
            
            if (template == null)
            {
                // fetch the default
                template = getParams().getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
            }

            Year year = project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(getParams().getYear());
            List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells(year);
            
            DescriptionImageGenerator generator = new DescriptionImageGenerator(customizeTemplateDefinition(template), userCells);

            Translator translator = new Translator(getApplication(), getLocale());

            // No designer size is set when the field asks for SZEXACT or when the translated
            // resize setting equals the translated word for No.
            boolean resizeExact = keys[2].equalsIgnoreCase("SZEXACT");
            
            if (resizeExact || translator.getLocalName("CAP_DET_REPORT_RESIZE_DESC").equalsIgnoreCase(translator.getLocalName("No")))
            {
                // Don't resize
            }
            else
            {
                // Height comes from the full template definition, not the four-row definition
                // handed to the generator.
                int h = template.getTemplateDefinition().getTotalHeight(new ArrayList<>()); 					// height in pixels
                double scale = CommonUtilities.pixelsToPoints(1);		// because font height is based on points

                // A template that fits keeps the maximum width and passes -1 as height; a taller
                // one is capped at the maximum height times the pixel-to-point factor.
                if (h <= getParams().getMaxDescriptionHeight())
                {
                    generator.setDesignerDimensions(new Dimension(getParams().getMaxDescriptionWidth(), -1));
                }
                else
                {
                	int w = getParams().getMaxDescriptionWidth();
                    generator.setDesignerDimensions(new Dimension(w, (int) (getParams().getMaxDescriptionHeight() * scale)));
                }
            }
            
            return generator;
        }

        // If I didn't find it at this point, it's up to super's to figure it out
        return super.getFieldValue(field);
    }
    
    /*
	 * builds a definition from the first four rows and the first column, widened
	 */
	private TemplateDefinition customizeTemplateDefinition(DescriptionTemplate template)
	{
		// Rows 0 to 3 must all exist; if any is missing, the template's own definition is returned
		// unchanged.
		TemplateDefinition templateDefinition = template.getTemplateDefinition();

		List<TemplateRow> templateRows = new ArrayList<TemplateRow>();
		
		for (int i=0; i<4; i++)
		{
			TemplateRow templateRow = templateDefinition.getRow(i);
			if (templateRow == null)
			{
				return templateDefinition; // return the old one
			}
			templateRows.add(templateRow);
		}

		List<TemplateColumn> templateColumns = new ArrayList<TemplateColumn>();

		// take the 1st column
		TemplateColumn templateColumn = templateDefinition.getColumn(0);
		if (templateColumn == null)
		{
			return templateDefinition;
		}

		// The first column is widened to 970 and becomes the only column of the new definition.
		templateColumn.setColumnWidth(970);
		
		templateColumns.add(templateColumn);

		return new TemplateDefinition(templateRows, templateColumns);
	}

}
