/*
 * Supplies report field values for a request details report, building a description image
 * generator for fields whose first name key is DescImage and passing every other field to the
 * inherited datasource. The generator is sized from the current project's description template and
 * from the report parameters' maximum description width and height. When the project's template id
 * finds no template, the default template is used.
 */
package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class OakvilleRequestDetailsReportDatasource extends RequestDetailsReportDatasource {

	public OakvilleRequestDetailsReportDatasource(Application application, Locale locale, FreeFormReport report) {
		super(application, locale, report);
	}

	public Object getFieldValue(JRField field) throws JRException {
		// A DescImage field name must split into at least three keys, since the second key picks
		// the row offset and the third picks the resize mode.
		String[] keys = splitFieldName(field);
		if (keys[0].equalsIgnoreCase("DescImage")) {
        	List<TemplateCell> userCells = getCurrentProject().getCapitalProjectInfo().getDescriptionUserCells(getParams().getYear());
        	String templateId = getCurrentProject().getCapitalProjectInfo().getDescriptionTemplate();
        	DescriptionTemplate template = getParams().getModelDataSet().getDescriptionTemplates().getTemplate(templateId);
        	if (template == null)
        		template = getParams().getModelDataSet().getDescriptionTemplates().getDefaultTemplate();        	
        	// A second key of 1 gives offset 2, so a four-row table collapses rows 2 and 3 instead
        	// of rows 0 and 1.
        	int rowOffset = keys[1].equals("1") ? 2 : 0;
        	DescriptionImageGenerator generator = new OakvilleRequestImageGenerator(template.getTemplateDefinition(),userCells, rowOffset);
        	Translator translator = new Translator(getApplication(),getLocale());
        	boolean resizeExact = keys[2].equalsIgnoreCase("SZEXACT");
        	// Resizing is skipped for SZEXACT fields and when the localized
        	// CAP_DET_REPORT_RESIZE_DESC text equals the localized No, which leaves the
        	// generator's designer dimensions unset.
        	if (!resizeExact && (!translator.getLocalName("CAP_DET_REPORT_RESIZE_DESC").equalsIgnoreCase(translator.getLocalName("No")))) {
        		int h = template.getTemplateDefinition().getTotalHeight(new ArrayList<>());
            	double scale = CommonUtilities.pixelsToPoints(1f);
            	// A template no taller than the maximum keeps the maximum width with height -1,
            	// while a taller one is capped at the maximum height multiplied by the one-pixel
            	// point scale.
            	if (h<=getParams().getMaxDescriptionHeight())
            		generator.setDesignerDimensions(new Dimension(getParams().getMaxDescriptionWidth(),-1));
            	else {
            		int w = getParams().getMaxDescriptionWidth();
            		generator.setDesignerDimensions(new Dimension(w,(int)(getParams().getMaxDescriptionHeight()*scale)));
            	}        		
        	}
        	return generator;
		}
		else
			return super.getFieldValue(field);		
	}
}
