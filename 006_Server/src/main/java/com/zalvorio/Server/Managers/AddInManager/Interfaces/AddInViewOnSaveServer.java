/*
 * Declares the add-in hook run when a view is saved. It receives the keys of the changed cells and
 * an isDraft flag, and it returns an int.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.List;

public interface AddInViewOnSaveServer {

     /**
      * The int result is the only value passed back; nothing here fixes its meaning.
      */
     public int processOnSave(Application application, DBConnection dbConnection,
                    Session session,View view, 
                    Version version, ClassOutline classOutline, Year year, List<CellKey> changedKeys, boolean isDraft);
    
}
