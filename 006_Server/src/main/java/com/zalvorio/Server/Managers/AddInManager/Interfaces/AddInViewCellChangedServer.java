/*
 * Declares the add-in hook for a changed view cell. It receives the old and new cell, their column
 * and row index and the view's current cells, and it returns a list of Cell.
 */
package com.zalvorio.Server.Managers.AddInManager.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.ArrayList;

public interface AddInViewCellChangedServer {
                        
    /**
     * The result is a list of Cell objects rather than void, so cells flow back from the
     * implementation to the caller.
     */
    public ArrayList<Cell> processCellChange(Application application, DBConnection dbConnection,
                    User user,View view, 
                    Version version, ClassOutline classOutline, Year year, int columnIndex,
                    int rowIndex, Cell oldCell, Cell cell, 
                    ArrayList<Cell> currentViewCells);
    
}
