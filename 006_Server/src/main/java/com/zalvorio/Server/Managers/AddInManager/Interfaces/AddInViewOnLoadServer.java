/*
 * Declares two add-in hooks for loading a view, one named for before the view and one for after
 * it. Both get the session, view, version, class outline, year, an isNewOrEmpty flag and the list
 * of cell keys.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;
import java.util.TreeMap;

public interface AddInViewOnLoadServer {
    /**
     * The after hook receives a ViewData, while the before hook below works with one CellData plus
     * maps keyed by ViewColumn.
     */
    public void processOnLoadAfterView(Application application, DBConnection dbConnection,
                    Session session,View view, 
                    Version version, ClassOutline classOutline, Year year, ViewData viewData, 
                    boolean isNewOrEmpty, List<CellKey> keys);
    
    /**
     * hasMany and rateTables are TreeMaps keyed by ViewColumn, so ViewColumn must be comparable,
     * or the maps must carry a comparator, for lookups to work.
     */
    public void processOnLoadBeforeView(Application application, DBConnection dbConnection,
                    Session session,View view, 
                    Version version, ClassOutline classOutline, Year year,
                    CellData cellData, TreeMap<ViewColumn, CellData>hasMany, 
                    TreeMap<ViewColumn, RateTable> rateTables, boolean isNewOrEmpty,List<CellKey> keys);
    
}
