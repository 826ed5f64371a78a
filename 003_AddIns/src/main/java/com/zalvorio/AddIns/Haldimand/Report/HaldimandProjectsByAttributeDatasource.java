/*
 * Projects-by-attribute datasource that sets its own localized multi-year title and routes each
 * field lookup through a DatasourceHelper, falling back to the superclass for fields the helper
 * does not handle.
 */
package com.zalvorio.AddIns.Haldimand.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectsByAttributeDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class HaldimandProjectsByAttributeDatasource extends ProjectsByAttributeDatasource {

	private DatasourceHelper datasourceHelper;
	
	public HaldimandProjectsByAttributeDatasource(Application application, Locale locale, FreeFormReport freeFormReport) {
		super(application, locale, freeFormReport);
		setTitle(getLocalName("Projects by selected attributes - Multi Year"));
		// The helper is built last because its constructor reads this datasource's params and
		// project rows.
		datasourceHelper = new DatasourceHelper(this);
	}

	public Object getFieldValue(JRField jrField) throws JRException {
		String[] keys = splitFieldName(jrField);
		Object value = datasourceHelper.getFieldValue(keys);
		// The helper returns the string "Super" for fields it does not handle.
		if ("Super".equals(value)) {
			return super.getFieldValue(jrField);
		}
		else {
			return value;
		}
	}
}
