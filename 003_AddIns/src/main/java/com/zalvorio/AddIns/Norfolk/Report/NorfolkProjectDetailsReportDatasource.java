/*
 * Supplies Jasper report field values for the current capital project and overrides only fields
 * whose first name part is DescImage. For those it takes the project's description template, or
 * the model's default template when none matches. It then finds the first description year for the
 * report's year, collects the project's user cells for that year, and returns a
 * DescriptionImageGenerator built on a trimmed template definition. All other fields, and every
 * field when there is no current project, go to the inherited datasource or resolve to null.
 */
package com.zalvorio.AddIns.Norfolk.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class NorfolkProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{
  public NorfolkProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport report)
  {
    super(application, locale, report);
  }

  public Object getFieldValue(JRField field) throws JRException
  {
    CapitalProject project = getCurrentProject();
    // With no current project every field, DescImage included, resolves to null.
    if(project == null) return null;
    String[] keys = splitFieldName(field);
    // Only the first part of the split name is checked, ignoring case, so "descimage" matches too.
    if(keys[0].equalsIgnoreCase("DescImage"))
    {
      String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();
      DescriptionTemplate template = getParams().getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
      // A project whose template id matches no template gets the model's default template.
      if(template == null)
        template = getParams().getModelDataSet().getDescriptionTemplates().getDefaultTemplate();

      // The year returned here selects which user cells fill the template, so the image follows
      // the report's year setting.
      Year year = project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription(getParams().getYear());
      List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells(year);
      DescriptionImageGenerator g = new DescriptionImageGenerator(customizeTemplateDefinition(template), userCells);
      return g;
    }
    else
      return super.getFieldValue(field);
  }

  //keep only the first 4 rows and the first column of the template, with the column widened to 944 pixels.
  private TemplateDefinition customizeTemplateDefinition(DescriptionTemplate template)
  {
    // The template's own definition is read; when it has fewer than 4 rows or no first column it
    // is returned whole, untrimmed.
    TemplateDefinition templateDefinition = template.getTemplateDefinition();
    List<TemplateRow> templateRows = new ArrayList<TemplateRow>();
    //only get the first 4 rows
    for(int i=0;i<4;i++)
    {
      TemplateRow templateRow = templateDefinition.getRow(i);
      // A missing row ends the trim at once: a template with 3 rows comes back unchanged rather
      // than as a 3-row copy.
      if(templateRow == null)
        return templateDefinition;
      templateRows.add(templateRow);
    }
    List<TemplateColumn> templateColumns = new ArrayList<TemplateColumn>();
    TemplateColumn templateColumn = templateDefinition.getColumn(0);
    if(templateColumn == null)
      return templateDefinition;
    // The width is set on the column object obtained from the template's definition before it is
    // placed in the new definition.
    templateColumn.setColumnWidth(944);
    templateColumns.add(templateColumn);
    // The new definition holds rows 0 to 3 and column 0 only; the template still refers to its
    // original definition object.
    return new TemplateDefinition(templateRows, templateColumns);
  }
}
