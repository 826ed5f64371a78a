/*
 * Extends the project details report datasource so its budget and operating impact subreports use
 * the Milton datasources. Each subreport receives this report's application, locale, params and
 * current project.
 */
package com.zalvorio.AddIns.Milton.Report;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class MiltonProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{

    public MiltonProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport freeFormReport) {
        super(application, locale, freeFormReport);
        }
        
    /**
     * A new datasource is built on every call. Whether the section is shown comes from the base
     * class's isBudgetSectionDisplayed for the same type and level.
     */
    public JRRewindableDataSource getBudgetSubReportDataSource(int type, int level) {
        return (JRRewindableDataSource) new MiltonProjectDetailsBudgetDatasource(getApplication(), 
                                                                        getLocale(), 
                                                                        getParams(), 
                                                                        getCurrentProject(),
                                                                        type, 
                                                                        level, 
                                                                        super.isBudgetSectionDisplayed(type, level));
        }

    /**
     * The operating impact datasource sets its own type, level and display flag in its
     * constructor, so only the shared report context is passed here.
     */
    public JRRewindableDataSource getOpImpactSubReportDataSource() {
        return (JRRewindableDataSource) new MiltonProjectDetailsOpImpactDatasource(getApplication(), 
                                                                        getLocale(), 
                                                                        getParams(), 
                                                                        getCurrentProject());
        }

    }
