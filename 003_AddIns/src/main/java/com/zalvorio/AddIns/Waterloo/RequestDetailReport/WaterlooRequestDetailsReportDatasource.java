/*
 * Extends the request-details report data source in two ways. First, it returns the filtered
 * attributes sub-report. Second, it produces the DescImage fields. Each DescImage field renders a
 * pair of description rows chosen by a section number in the field name. The image is sized to the
 * element of the same key in the MAIN_TEMPLATE detail band. That template's design is loaded once
 * and cached for later fields. Every other field is passed to the base class.
 */
package com.zalvorio.AddIns.Waterloo.RequestDetailReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportMethods;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsDescriptionDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasource;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JasperDesign;

public class WaterlooRequestDetailsReportDatasource extends RequestDetailsReportDatasource {

	/**
	 * Cached design of MAIN_TEMPLATE. It stays null after a failed load, so the next DescImage
	 * field tries again.
	 */
	private JasperDesign design;
	
	public WaterlooRequestDetailsReportDatasource(Application application, Locale locale, FreeFormReport report) {
		super(application, locale, report);
	}
	
	/**
	 * Swaps in the Waterloo attributes data source, so the sub-report leaves out the excluded
	 * attributes and emptied groups.
	 */
	public JRRewindableDataSource getAttributesSubReportDataSource() {
		
		Attributes attributes = getParams().getModelDataSet().getAttributes();
		ProjectAttributes projectAttributes = getCurrentProject().getCapitalProjectInfo().getProjectAttributes();
		
		return new WaterlooRequestDetailsAttributesDatasource(getApplication(), getLocale(), getCurrentProject(), projectAttributes, attributes);
		
	}

	public Object getFieldValue(JRField field) throws JRException {
		
		String[] keys = splitFieldName(field);

		if (keys[0].equalsIgnoreCase("DescImage")) {
			List<Integer> rowNumbers = new ArrayList<Integer>();
			int section = -1;

			// A non-numeric second key leaves section at -1, which falls to the default case
			// below.
			if (CommonUtilities.isAllNumerics(keys[1])) {
				section = Integer.parseInt(keys[1]);
			}

			// Fallback size, used when the template design cannot be loaded.
			Dimension dim = new Dimension(550, 60);

			// Section n selects rows 2n-2 and 2n-1, so "3" gives rows 4 and 5. Any section outside
			// 1 to 4 passes null row numbers.
			switch (section) {
			case 1: {
				rowNumbers.add(0);
				rowNumbers.add(1);
				break;
			}
			case 2: {
				rowNumbers.add(2);
				rowNumbers.add(3);
				break;
			}
			case 3: {
				rowNumbers.add(4);
				rowNumbers.add(5);
				break;
			}
			case 4: {
				rowNumbers.add(6);
				rowNumbers.add(7);
				break;
			}
			default: {
				rowNumbers = null;
				break;
			}
			}
			RequestDetailsDescriptionDatasource ds = new RequestDetailsDescriptionDatasource(
					getApplication(), getLocale(), getParams(), getCurrentProject());
			ds.setRowNumbers(rowNumbers);

			// The template is converted to a design only on first use. A failure is reported to
			// the dispatch messages instead of being thrown.
			if (design == null) {
				JasperReport jr = report.getTemplate("MAIN_TEMPLATE");
				try {
					design = FreeFormReportMethods.reportToDesign(jr);
				} catch (Exception ex) {
					getApplication().appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
					design = null;
				}
			}

			if (design != null) {
				JRDesignBand detail = (JRDesignBand) design.getDetail();

				JRElement element = detail.getElementByKey(field.getName());
				// If the keyed element is missing or is not an image, the field value is Boolean
				// false rather than an image generator.
				if (element instanceof JRDesignImage == false) {
					return false;
				}

				JRDesignImage imageElement = (JRDesignImage) detail.getElementByKey(field.getName());
				int w = imageElement.getWidth();
				int h = imageElement.getHeight();
				dim = new Dimension(w, h);
			}

			// The description data source builds the generator for the chosen rows, and the
			// designer size makes it match the template element.
			DescriptionImageGenerator g = (DescriptionImageGenerator) ds.getFieldValue(field);
			g.setDesignerDimensions(dim);
			return g;
		}

		return super.getFieldValue(field);
	}
	
}
