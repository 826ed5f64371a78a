package com.zalvorio.AddIns.Test.Server;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnSaveServer;

import java.util.List;

/**
 * The Class TestViewOnSaveServer.
 */
public class TestViewOnSaveServer implements AddInViewOnSaveServer {
    
    /**
     * Process on save.
     *
     * @param application the application
     * @param dbConn the db conn
     * @param session the session
     * @param view the view
     * @param version the version
     * @param co the co
     * @param year the year
     * @param changedCells the changed cells
     * @param beforeSave the before save
     * @return 2
     */
    @Override
    public int processOnSave(Application application, DBConnection dbConn, Session session, View view, Version version, ClassOutline co, Year year,
                             List<CellKey> changedCells, boolean beforeSave) {
        
        // Logs the version, class and year of the save, and whether this call comes before or
        // after the save, so both phases can be told apart in the dispatch output.
        application.appendDispatchMessage(version + " " + co + " " + year + " SERVER VIEW-ON-SAVE ADDIN (Before Save?)=" + beforeSave);
        
        // An empty changed-cell list adds no lines beyond the header message.
        for(CellKey cellKey : changedCells) {
            application.appendDispatchMessage("-- " + cellKey.toString());
        }
        
        // The value 2 is returned on every call regardless of phase or of how many cells changed.
        return 2;
    }

}
