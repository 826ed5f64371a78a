/*
 * Adapts the department ranking sub-component to plan requests. It locks per selected department
 * and relabels the first ranking-table column for requests after the inherited enter logic.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.DepartmentRankingSubComponent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.Locking.PlanRequestComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

public class ReqDepartmentRankingSubComponent extends DepartmentRankingSubComponent {

    public ReqDepartmentRankingSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel) {
        super(application, module, dataModel);
    }

    /**
     * Returns null when no department is selected. Otherwise the lock key joins the component id
     * and the department's toString with " - ", so each department gets its own key; for example,
     * id "X" and department "D1" give "X - D1".
     */
    @Override
    public Lockable getLockable() {

        if (rankingPanel.getCurrentDepartment() == null) {
            return null;
        }
        return new PlanRequestComponentLock(getId() + " - " + rankingPanel.getCurrentDepartment().toString());
    }

    @Override
    public void enter() {
        // The header is set after super.enter(), so it replaces any header value the inherited
        // enter gives column 0.
        super.enter();
        //Set ProjectId column in table to RequestId
        BaseTable rankingTable = getRankingPanel().getRankingTableModel().getBaseTable();
        rankingTable.getColumnModel().getColumn(0).setHeaderValue(getApplication().getLocalName("Request\nId"));
    }
}
