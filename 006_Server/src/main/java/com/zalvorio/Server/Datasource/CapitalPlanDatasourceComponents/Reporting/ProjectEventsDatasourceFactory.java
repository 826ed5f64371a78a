/*
 * Project list factory variant for event reports. It sets loading params that pull events and
 * attributes for the chosen version and year without reloading the project list. It cuts the
 * candidate projects down to those named in the report params and returns a
 * ProjectEventsDatasource.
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

public class ProjectEventsDatasourceFactory extends ProjectListDatasourceFactory {
    public ProjectEventsDatasourceFactory() {
        super();
    }
    
    protected void setProjectLoadingParams(CapitalReportParams cParams,
                                         CapitalProjectReportInfoLoadParams rparams,
                                         Vector<CapitalProject> filteredProjects) {
        rparams.setVersion(cParams.getVersion());
        rparams.setYear(cParams.getYear());
        rparams.setLoadEvents(true);
        rparams.setLoadAttributes(true);
        rparams.setReloadProjectList(false);
        // Walks backwards so that removing an index never shifts entries that have not been
        // checked yet. A project is dropped when the params' project list does not contain it. For
        // example, if the candidates are A, B, C and the params hold A and C, then B is removed.
        for (int i = filteredProjects.size()-1; i >=0; i--) {
            if (!cParams.getProjects().contains(filteredProjects.get(i)))
                filteredProjects.remove(i);
        }
    }
    
    protected FreeFormReportDatasource getDataSource(Application application, Locale locale, FreeFormReport report){
        return new ProjectEventsDatasource(application,locale,report);
    }
}
