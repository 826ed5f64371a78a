/*
 * Client-side view save hook that only prints the version, class outline, year and before/after
 * flag to standard output; the view and the list of changed cell keys are not touched.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.List;

/**
 * A 'view on-save' event which prints the save details
 */
public class TestViewOnSaveClient implements com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewOnSaveClient {


    public int processOnSave(com.zalvorio.Client.Application app, com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View view, com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version version, com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline classOutline, com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year year, List<CellKey> dfList, boolean beforeSave) {
        
        // The same line is printed for both phases, told apart only by the printed beforeSave
        // value.
        System.out.println(version + " " + classOutline + " " + year + " CLIENT VIEW-ON-SAVE ADDIN (Before Save?)=" + beforeSave);
        
        // The fixed status 2 is returned on every call, whatever the phase.
        return 2;
    }


}
