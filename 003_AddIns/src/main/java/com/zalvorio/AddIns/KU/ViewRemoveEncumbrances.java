/*
 * Filters cell keys out of a view's data before it loads, only for the Operating class and only
 * when data is not being added. Keys whose Type segment item is "2", "3" or "5" are removed from
 * the active cell data and from each comparative column's cell data. A data set whose keys changed
 * then has its element items rebuilt from the keys that remain. Errors are caught, logged and
 * appended to the dispatch message instead of being thrown to the caller.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * On loading the active view, remove encumbrances
 */
public class ViewRemoveEncumbrances implements AddInViewOnLoadServer {

    /**
     * Left empty, because all filtering is done in processOnLoadBeforeView.
     */
    public void processOnLoadAfterView(Application app, DBConnection dbconn, Session session, View activeView,
                                       Version activeVersion, ClassOutline activeClass, Year activeYear,
                                       ViewData activeViewData, boolean isAddingData,
                                       List<CellKey> keysThatAlreadyExisted) {
    }

    public void processOnLoadBeforeView(Application app, DBConnection dbconn, Session session, View activeView,
                                        Version activeVersion, ClassOutline activeClass, Year activeYear,
                                        CellData activeCellData, TreeMap<ViewColumn, CellData> comparativeCellData,
                                        TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData,
                                        List<CellKey> keysThatAlreadyExisted) {

        try {
            // Skips filtering while data is being added, so keys a user is entering are not
            // removed.
            if (isAddingData) {
                return;
            }
            if (!activeClass.getClassId().equals("Operating")) {
                return;
            }

            boolean changed = false;
            // Loops over a copy of the key list so that removing keys does not disturb the
            // iteration.
            for (CellKey cellKey : new ArrayList<CellKey>(activeCellData.getCellKeysList())) {
                String t = cellKey.getSegmentItem(new Element("Type")).getElementItem();
                if (t.equals("2") || t.equals("3") || t.equals("5")) {
                    activeCellData.removeCellKey(cellKey);
                    changed = true;
                }
            }
            // Rebuilds element items only when at least one key was removed; with no match the
            // data is left untouched.
            if (changed)
                activeCellData.updateElementItemsFromKeys();

            for (CellData data : comparativeCellData.values()) {
                // Reset for each column so that each comparative data set is rebuilt only if its
                // own keys changed.
                changed = false;
                for (CellKey cellKey : new ArrayList<CellKey>(data.getCellKeysList())) {
                    String t = cellKey.getSegmentItem(new Element("Type")).getElementItem();
                    if (t.equals("2") || t.equals("3") || t.equals("5")) {
                        data.removeCellKey(cellKey);
                        changed = true;
                    }
                }
                if (changed)
                    data.updateElementItemsFromKeys();
            }
        }
        catch (Exception ex) {
            // The method still returns normally, and keys removed before the exception stay
            // removed.
            app.log("Error in ViewRemoveEncumbrances addin");
            app.log(ex);
            app.appendDispatchMessage("Error in ViewRemoveEncumbrances addin");
            app.appendDispatchMessage(ex.toString());
        }
    }

}
