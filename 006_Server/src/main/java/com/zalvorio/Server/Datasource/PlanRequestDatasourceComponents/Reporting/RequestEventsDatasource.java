/*
 * Feeds the request events report, replacing two project-oriented header labels with request
 * wording and deferring every other field to ProjectEventsDatasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectEventsDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RequestEventsDatasource extends ProjectEventsDatasource {

    public RequestEventsDatasource(Application application, Locale locale, FreeFormReport report) {
        super(application, locale, report);
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String[] keys = splitFieldName(jrField);
        // Only the first split part of the field name is compared, ignoring case. _Project becomes
        // the Request label, and _Capital Project Events becomes the Plan Request Events label.
        if (keys[0].equalsIgnoreCase("_Project")) {
            return getLocalName("Request");
        }
        if (keys[0].equalsIgnoreCase("_Capital Project Events")) {
            return getLocalName("Plan Request Events");
        }
        return super.getFieldValue(jrField);
    }

}
