/*
 * Server-side view load hook that, once the view is built, marks two view columns as dynamically
 * hidden by sequence number. A static flag flips on every load, so successive loads hide columns 4
 * and 5, then 6 and 7, then 4 and 5 again. The flag is shared by every instance and session. The
 * before-view hook does nothing.
 */
package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.List;
import java.util.TreeMap;

/**
 * A 'view on-load' event which dynamically hides view columns, alternating between two pairs of columns on each load
 */
public class TestDynColumns implements AddInViewOnLoadServer {
    
    /**
     * Because it is static, the alternation follows the overall load count across all views and
     * users, not each view separately.
     */
    private static boolean hidden=false;
    
    @Override
    public void processOnLoadAfterView(com.zalvorio.Server.Application app, com.zalvorio.Server.Database.DBConnection dbc, com.zalvorio.ClientServer.Data.Session.Session session, com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view, com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version, com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline rootClassOutLine, com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year, com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData vd, boolean addingData, List<CellKey> dfList) {

        //pick the column sequence numbers to hide, alternating on each load
        int id1=hidden?6:4;
        // Chosen before the flag flips: with hidden false, this load hides 4 and 5 and sets hidden
        // to true.
        int id2=hidden?7:5;
        hidden=!hidden;
        
        for (ViewColumn vc:view.getViewDefinition().getViewColumns()){
            // Matching is on sequence number, so a view without those numbers gets nothing hidden
            // but still flips the flag.
            if (vc.getSeqNo()==id1 || vc.getSeqNo()==id2){
                // A failure to record a column is swallowed and the loop goes on.
                try {vd.getDynamicHiddenColumns().add(vc.getSeqNo());} catch (Exception ex){;}
            }
        }

    }

	/**
	 * Left empty, so cell data, comparative data and rate tables are passed on unchanged.
	 */
	@Override
	public void processOnLoadBeforeView(com.zalvorio.Server.Application app,
			com.zalvorio.Server.Database.DBConnection dbc,
			com.zalvorio.ClientServer.Data.Session.Session session,
			com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view,
			com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version,
			com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline rootClassOutLine,
			com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year,
			com.zalvorio.ClientServer.Data.Operating.Views.CellData cellData,
			TreeMap<ViewColumn, com.zalvorio.ClientServer.Data.Operating.Views.CellData> comparativeData,
			TreeMap<ViewColumn, com.zalvorio.ClientServer.Data.Operating.Views.RateTable> rateTables,
			boolean addingData, List<CellKey> dfList){
    	
    	
	}

    

}
