/*
 * Request version of the global ranking sub-component: it locks on the component id and relabels
 * the first ranking-table column for requests after the inherited enter.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.GlobalRankingSubComponent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqGlobalRankingSubComponent extends GlobalRankingSubComponent {

    public ReqGlobalRankingSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel) {
        super(application, module, dataModel);
    }

    /**
     * One lock for the whole component, keyed by getId() alone.
     */
    @Override
    public Lockable getLockable() {
        return new PlanRequestComponentLock(getId());
    }

    @Override
    public void enter() {
        // The header is set after super.enter(), so it replaces any header value the inherited
        // code gives column 0; the label is looked up through getLocalName.
        super.enter();
        //Set ProjectId column in table to RequestId
        BaseTable rankingTable = getRankingPanel().getRankingTableModel().getBaseTable();
        rankingTable.getColumnModel().getColumn(0).setHeaderValue(getApplication().getLocalName("Request\nId"));
    }
}
