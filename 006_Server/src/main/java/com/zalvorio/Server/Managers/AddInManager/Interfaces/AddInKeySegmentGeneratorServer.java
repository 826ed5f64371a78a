/*
 * Declares one add-in hook that receives a user, a ClassOutline and a CellKey. It returns void, so
 * any result can reach the caller only through the objects passed in.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

public interface AddInKeySegmentGeneratorServer {

    public void genMissingKeySegments(Application application, DBConnection dbConnection, 
                            User user,ClassOutline classOutline,CellKey key);
    
}
