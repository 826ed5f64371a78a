/*
 * Request version of the fund ranking panel. On enter it relabels the first table column and
 * titles the relations panel with the localized "Request". Whenever the selected row object
 * changes, it retitles that panel with the request's masked item.
 */
package com.zalvorio.Client.Modules.Requests.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Capital.Operations.Ranking.FundRankingPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;

public class ReqFundRankingPanel extends FundRankingPanel {

    public ReqFundRankingPanel(Application application, AdministrationWiredDataModel wiredDataModel, CapitalPlanSubComponentBase capitalPlanSubComponent) {
        super(application, wiredDataModel, capitalPlanSubComponent);
    }

    @Override
    public void enter() {
        super.enter();

        //Set ProjectId column in table to RequestId
        BaseTable rankingTable = getRankingTableModel().getBaseTable();
        rankingTable.getColumnModel().getColumn(0).setHeaderValue(getApplication().getLocalName("Request\nId"));
        getRankingRelationsPanel().setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Request")));
    }

    /**
     * The inherited handling runs first. The border is then retitled only for null or a
     * PlanRequest; any other row type keeps the border the inherited code left.
     */
    @Override
    public void rowObjectChanged(Object rowObject) {
        super.rowObjectChanged(rowObject);
        if (rowObject == null || rowObject instanceof PlanRequest) {
            // Casting null is allowed in Java, so request may be null here.
            PlanRequest request = (PlanRequest) rowObject;
            String title = getApplication().getLocalName("Request");
            // For a request whose masked item is "R-12", the title becomes the localized "Request"
            // plus " R-12"; for null it is just the localized word.
            title = title + (request != null ? " " + request.getMaskedElementItem() : "");
            getRankingRelationsPanel().setBorder(ComponentFactory.createStandardTitledBorder(title));
        }
    }
    
    
}
