/*
 * Project-details report datasource that swaps in the ROW operating impact datasource for the op
 * impact subreport, so that subreport can show the rollup fields.
 */
package com.zalvorio.AddIns.ROW.CapitalDetailsReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ROWProjectDetailsReportDatasource extends ProjectDetailsReportDatasource {
    
    public ROWProjectDetailsReportDatasource(Application application, Locale locale, FreeFormReport report) {
        super(application, locale, report);
    }
    
    /**
     * Each call builds a new datasource from the current project and this datasource's params, and
     * the subreport reads the rollup map from those params.
     */
    public JRRewindableDataSource getOpImpactSubReportDataSource() {
    	ROWProjectDetailsOpImpactDatasource opDS = new ROWProjectDetailsOpImpactDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
        return opDS;
    }  
    
}
