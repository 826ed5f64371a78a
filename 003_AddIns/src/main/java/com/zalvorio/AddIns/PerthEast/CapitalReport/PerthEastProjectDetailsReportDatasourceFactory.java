/*
 * Sets the maximum description height on a project details report, then hands datasource creation
 * to the parent factory. The height defaults to 750. It is replaced by the translated value of the
 * CAP_PROJECT_REPORT_DESC_LENGTH key when that value is all digits and lies between 200 and 1000
 * inclusive.
 */
package com.zalvorio.AddIns.PerthEast.CapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasourceFactory;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.Locale;

public class PerthEastProjectDetailsReportDatasourceFactory extends ProjectDetailsReportDatasourceFactory {
    
    public PerthEastProjectDetailsReportDatasourceFactory() {
    }
    
    @Override    
    public FreeFormReportDatasource createDatasource(Application application, DBConnection connection, Locale locale, Session session,
            FreeFormReport report) throws Exception{
        // The report params must already be ProjectDetailsReportParams. Missing params or any
        // other type fail here, before the height is changed.
        if(report.getParams() == null || (Object) report.getParams() instanceof ProjectDetailsReportParams == false)
         throw new Exception("Must pass ProjectDetailsReportParams");
       
        ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams) (Object) report.getParams();    
        pdParams.setMaxDescriptionHeight(750);
        
        Translator translator = new Translator(application, locale);
        String slen = translator.getLocalName("CAP_PROJECT_REPORT_DESC_LENGTH").trim();
        // For example, a translation of "600" sets the height to 600, while "150", "1200" or "abc"
        // leave the default of 750 in place.
        if(slen!=null && slen.length() > 0 && CommonUtilities.isAllNumerics(slen)){
            int l = Integer.parseInt(slen);
            if(l >= 200 && l <= 1000)
               pdParams.setMaxDescriptionHeight(l);
        }        
       
        return super.createDatasource(application, connection, locale, session, report);
    }
}
