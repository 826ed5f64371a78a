/*
 * Runs the inherited rollover for plan requests and tracks it in the process monitor. It first
 * opens a process record typed "Plan Requests" that shows the source and target version and year.
 * It then calls the base executeRollover. On failure it writes the accumulated messages to the
 * record and completes it as Failed. On success it reloads the request model data set and updates
 * related element items, either for all projects or only for the rollover's limited items, before
 * completing the record as Successful.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CommonDatasourceComponents.RolloverUtilities;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.List;
import java.util.Locale;

public class RequestRolloverUtilities extends RolloverUtilities
{
    
    /*
     * Constructor
     */
    RequestRolloverUtilities(Application application,DBConnection connection,Session session,Locale locale,
                                 CapitalRollover rollover,ClassOutline capitalClass,StringBuffer messages)
    {
        // All context, including the messages buffer read after a failed rollover, is handed to
        // RolloverUtilities unchanged.
        super(application,connection, session, locale, rollover, capitalClass, messages);
    }
    
    /*
     * Execution
     */
    @Override
    public boolean executeRollover() throws Exception
    {
        
        Translator translator = new Translator(application,locale);
            
        // Create process record
        
        CapitalRollover cp = new CapitalRollover();
        cp.setType("Plan Requests");
        ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application,session,cp,translator,"Rollover started...");
        StringBuffer sb = new StringBuffer();
        // The summary reads "Data From", <nc>, the source version id, "-" and its year, then <nl>.
        // A second line does the same for "Data To" and the target.
        sb.append(translator.getLocalName("Data From")).append("<nc>").append(rollover.getSourceVcy().getVersion().getVersionId()).append("-")
            .append(rollover.getSourceVcy().getYear().getYear()).append("<nl>");
        sb.append(translator.getLocalName("Data To")).append("<nc>").append(rollover.getTargetVcy().getVersion().getVersionId()).append("-")
            .append(rollover.getTargetVcy().getYear().getYear());
        ProcessMonitorUtilities.addMessagesToProcessRecord(sb,processRecord);
        
        // Execute rollover

        boolean success = super.executeRollover();
        if (!success)
        {
            // messages is the buffer passed at construction. Its whole text is translated as one
            // string, and the update is flagged with true, before the record is completed as
            // Failed.
            ProcessMonitorUtilities.updateProcessRecord(application,processRecord,translator.getLocalName(messages.toString()),true);
            ProcessMonitorUtilities.completeProcessRecord(application,session,processRecord,translator,"Failed");
        }
        else
        {
            // Update related records
            
            RequestModelDataSet modelDataSet = application.getPlanRequestDataSource().getModelDataSet(application,connection,session,locale,false,true);
            // With isRolloverAllSourceData set, every project in the freshly reloaded model is
            // updated; otherwise only the rollover's limited element items are.
            List<? extends ElementItem> requests = rollover.isRolloverAllSourceData() ? modelDataSet.getCapitalProjects().getAllProjects() : rollover.getLimitedElementItems();
            updateRelatedElementItems(requests, modelDataSet.getProjectElement());
            ProcessMonitorUtilities.completeProcessRecord(application,session,processRecord,translator,"Successful");
        }
        // The base rollover's result is returned unchanged, whichever branch ran.
        return success;
    }
}
