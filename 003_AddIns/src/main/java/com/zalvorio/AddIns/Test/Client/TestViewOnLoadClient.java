/*
 * Client-side view load hook that walks every child row under the view data's root row and
 * overwrites one cell value in each row whose type is 1; the other parameters are not used.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

/**
 * A 'view on-load' event which sets the value at position 24 to 100 for each row of type 1 in the view
 */
public class TestViewOnLoadClient implements com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewOnLoadClient {

    @Override
    public void processOnLoad(com.zalvorio.Client.Application application, OperatingDataModel vdm, com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view, com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version, com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline classOutline, com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year, com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData vd) {
        
        for (ViewDataRow vdr:vd.getRootRow().getAllChildRows()){
            
            // Rows of any other type are left untouched, so a view with no type-1 rows loads
            // unchanged.
            if (vdr.getRowType()!=1) {
                continue;
            }
            
            // The same fixed amount is written on every load, so an earlier value in this cell of
            // a type-1 row is replaced.
            vdr.setValueAt(24, 24, 100.00, false);
            
        }
        
    }
    
    
    
}
