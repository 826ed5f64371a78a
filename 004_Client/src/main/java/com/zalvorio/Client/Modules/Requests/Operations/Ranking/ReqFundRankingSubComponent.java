/*
 * Request version of the fund ranking sub-component: it builds a ReqFundRankingPanel in place of
 * the inherited panel and locks on the component id alone.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.FundRankingSubComponent;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;

public class ReqFundRankingSubComponent extends FundRankingSubComponent {

    public ReqFundRankingSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel) {
        super(application, module, dataModel);
    }

    /**
     * The key is just the component id with no department part, so one lock covers the whole
     * component.
     */
    @Override
    public Lockable getLockable() {
        return new PlanRequestComponentLock(getId());
    }
    
    /**
     * Assigns the inherited rankingPanel field before adding it at the centre. The panel gets a
     * new AdministrationWiredDataModel built on this component's data model.
     */
    @Override
    public void initialize() {
        rankingPanel = new ReqFundRankingPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), this);
        add(rankingPanel, BorderLayout.CENTER);
    }
}
