/*
 * Drives the main request details report. It relabels project-oriented header fields with request
 * wording and builds each sub-report datasource from the request classes in this package instead
 * of the parent's. Every sub-report getter creates a fresh datasource from the shared report
 * parameters and getCurrentProject(), so the result reflects whichever project is current when the
 * getter is called.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class RequestDetailsReportDatasource extends ProjectDetailsReportDatasource {

    public RequestDetailsReportDatasource(Application application, Locale locale,
            FreeFormReport report) {
        super(application, locale, report);
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String[] keys = splitFieldName(jrField);
        // Matching uses the first split part of the field name and ignores case. Unmatched names
        // go to the parent.
        if (keys[0].equalsIgnoreCase("_Capital Projects")) {
            return getLocalName("Plan Requests");
        }
        if (keys[0].equalsIgnoreCase("_Project")) {
            return getLocalName("Request");
        }
        return super.getFieldValue(jrField);
    }

    @Override
    public JRRewindableDataSource getDescriptionSubReportDataSource() {
        return new RequestDetailsDescriptionDatasource(getApplication(), getLocale(), getParams(),
                getCurrentProject());
    }

    @Override
    public JRRewindableDataSource getAttributesSubReportDataSource() {
        // The attribute definitions come from the model data set held in the parameters, while the
        // values come from the current project's info.
        Attributes modelAttributes = getParams().getModelDataSet().getAttributes();
        ProjectAttributes projectAttributes = getCurrentProject().getCapitalProjectInfo()
                .getProjectAttributes();
        return new RequestDetailsAttributesDatasource(getApplication(), getLocale(),
                getCurrentProject(), projectAttributes, modelAttributes);
    }

    @Override
    public JRRewindableDataSource getPrioritiesSubReportDataSource() {
        List<Priority> priorities = getParams().getModelDataSet().getPriorities().getPriorities();
        Year year = getParams().getYear();
        // When the mapping does not make priorities year-specific, the general year replaces the
        // report year, so every report year reads the same priority set.
        if (!getParams().getModelDataSet().getMapping().isPrioritiesYearSpecific()) {
            year = Year.createGeneralYear();
        }
        List<ProjectPriority> projectPriorities = getCurrentProject().getCapitalProjectInfo()
                .getProjectPriorities().getPriorities(year, priorities);
        return new RequestDetailsPrioritiesDatasource(getApplication(), getLocale(),
                projectPriorities);
    }

    @Override
    public JRRewindableDataSource getBudgetSubReportDataSource(int budgetSection, int operation) {
        // budgetSection becomes the budget datasource's type, where 0 gives Expenditures and 1
        // gives Revenues, and operation becomes its level. The displayed flag is worked out here
        // by the parent.
        return new RequestDetailsBudgetDatasource(getApplication(), getLocale(), getParams(),
                getCurrentProject(), budgetSection, operation,
                isBudgetSectionDisplayed(budgetSection, operation));
    }

    @Override
    public JRRewindableDataSource getGallerySubReportDataSource() {
        return new RequestDetailsGalleryDatasource(getApplication(), getLocale(), getParams(),
                getCurrentProject());
    }

}
