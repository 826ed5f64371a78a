/*
 * Supplies data for a multi-year report that lists capital projects by priority. The constructor
 * sets the report title and sorts the inherited project rows by priority. Each field lookup goes
 * first to a DatasourceHelper, and falls back to the inherited lookup when the helper answers
 * "Super".
 */
package com.zalvorio.AddIns.Haldimand.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListDatasource;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;

import java.util.Collections;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectsByPriorityDatasource extends ProjectListDatasource {

	private DatasourceHelper datasourceHelper;

	public ProjectsByPriorityDatasource(Application application, Locale locale, FreeFormReport report) {
		super(application, locale, report);
		
		// Set title
		setTitle(getLocalName("Capital Projects by Priority - Multi Year"));
		
		// Collections.sort reorders, in place, the list that getProjectRows returns, and this
		// happens before the helper is created.
		Collections.sort(this.getProjectRows(), new ProjectListRow.PriorityComparator());
		
		datasourceHelper = new DatasourceHelper(this);
		}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		String[] keys = super.splitFieldName(field);
		Object o = datasourceHelper.getFieldValue(keys);
		// The string "Super" from the helper means it has no value of its own for these keys, so
		// the inherited lookup supplies one. Any other result, null included, is returned as it
		// is.
		if ("Super".equals(o))
			return super.getFieldValue(field);
		return o;
	}
}
