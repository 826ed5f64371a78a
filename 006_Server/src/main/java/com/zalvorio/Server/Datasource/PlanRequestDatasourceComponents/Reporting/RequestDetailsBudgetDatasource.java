/*
 * Feeds a budget sub-report of the request details report, relabelling a few header fields and
 * deferring every other field to ProjectDetailsBudgetDatasource.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsBudgetDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class RequestDetailsBudgetDatasource extends ProjectDetailsBudgetDatasource {

    public RequestDetailsBudgetDatasource(Application application, Locale locale,
            ProjectDetailsReportParams params, CapitalProject capitalProject, int type, int level,
            boolean displayed) {
        super(application, locale, params, capitalProject, type, level, displayed);
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String[] keys = splitFieldName(jrField);
        // Only the first part of the split field name is matched, ignoring case. SummaryTitle is
        // relabelled for types 0 and 1, and any other type falls through to the parent's value.
        if (keys[0].equalsIgnoreCase("SummaryTitle")) {
            if (getType() == 0) {
                return getLocalName("Expenditures");
            }
            if (getType() == 1) {
                return getLocalName("Revenues");
            }
        }
        // _Budget gets the label getLocalName gives for Request, replacing whatever the parent
        // would return.
        if (keys[0].equalsIgnoreCase("_Budget")) {
            return getLocalName("Request");
        }
        return super.getFieldValue(jrField);
    }

}
