/*
 * Detail report sub-component relabelled for requests, with its own fixed id and a display name
 * looked up through getLocalName.
 */
package com.zalvorio.Client.Modules.Requests.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Planning.DetailReportSubComponent;

public class ReqDetailReportSubComponent extends DetailReportSubComponent {

    public ReqDetailReportSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel) {
        super(application, module, dataModel);
    }

    /**
     * The id is a fixed literal that does not pass through getLocalName, unlike the display name
     * below.
     */
    @Override
    public String getId() {
        return "Request report";
    }

    @Override
    public String getDisplayName() {
        return getApplication().getLocalName("Request Report");
    }
}
