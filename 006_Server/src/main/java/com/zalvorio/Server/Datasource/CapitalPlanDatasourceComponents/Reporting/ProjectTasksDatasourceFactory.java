/*
 * Sets up project loading for the task report. Version and year come from the report parameters,
 * tasks and attributes are loaded, and the project list is not reloaded. The candidate projects
 * are then cut down to those the parameters name. Its datasource is a ProjectTasksDatasource.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.util.Locale;
import java.util.Vector;

public class ProjectTasksDatasourceFactory extends ProjectListDatasourceFactory {

    @Override
    protected void setProjectLoadingParams(CapitalReportParams cParams, CapitalProjectReportInfoLoadParams rparams, Vector<CapitalProject> filteredProjects)
    {
        rparams.setVersion(cParams.getVersion());
        rparams.setYear(cParams.getYear());
        rparams.setLoadTasks(true);
        rparams.setLoadAttributes(true);
        rparams.setReloadProjectList(false);
        // The loop walks backwards so that removing index i does not shift the indexes still to be
        // visited. With four projects, removing index 2 leaves 0 and 1 in place for the remaining
        // steps. Matching relies on CapitalProject equality through contains.
        for (int i = filteredProjects.size() - 1; i >= 0; i--)
            if (!cParams.getProjects().contains(filteredProjects.get(i)))
                filteredProjects.remove(i);
    }

    @Override
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report) {
        return new ProjectTasksDatasource(application, locale, report);
    }
}
