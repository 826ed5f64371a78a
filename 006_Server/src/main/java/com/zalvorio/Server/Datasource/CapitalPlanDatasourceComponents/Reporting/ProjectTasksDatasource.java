/*
 * Adds a task sub-report to the project details datasource. It provides the template stored under
 * a fixed name and a new datasource over the current project's task list.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;

public class ProjectTasksDatasource extends ProjectDetailsReportDatasource {

    public ProjectTasksDatasource(Application application, Locale locale, FreeFormReport report)
    {
        super(application, locale, report);
    }

    /**
     * A new instance is built on each call, so the sub-report for each project starts before its
     * first task.
     */
    public JRRewindableDataSource getTaskSubReportDataSource() {
        return new ProjectTasksSubReportDatasource(getApplication(),
                getLocale(),
                getCurrentProject().getCapitalProjectInfo().getProjectTasks().getTasks());
    }

    public JasperReport getTaskSubReport() {
        return report.getTemplate("TASK_TEMPLATE");
    }
}
