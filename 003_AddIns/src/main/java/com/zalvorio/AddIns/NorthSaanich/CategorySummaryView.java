/*
 * Server add-in that runs before an Operating class view is built and folds the comparative data
 * sets down to one summary level. Each comparative set's keys are rewritten to Type/Object 00
 * marked Expense and to cost centres CC1 and CC2 of 000, and keys that end up equal are
 * consolidated into one. The main view data is left as it is, nothing runs when the view is being
 * recreated, and the after-view hook does nothing.
 */
package com.zalvorio.AddIns.NorthSaanich;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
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

public class CategorySummaryView implements AddInViewOnLoadServer
{

    public CategorySummaryView()
    {
    }

    public void processOnLoadBeforeView(Application app, DBConnection dbConn, Session session, View view, Version selectedVersion, ClassOutline co, Year selectedYear, CellData viewData, 
            TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTable, boolean isRecreatingView, List<CellKey> lstBaseCellKeys)
    {
        try
        {
            if(isRecreatingView)
                return;
            if(!co.getClassId().equals("Operating"))
                return;
            // The three summary items are built once and shared by every key in every comparative
            // set; each gets unlimited security for the session user and context level 5 set to 0.
            ElementItem object = new ElementItem(new Element("Type/Object"), "00");
            object.setSecurityUnlimited(session.getUser());
            object.setNatAccountType("Expense");
            object.getSecurityAccess().setContextSecLevel(5, 0);
            ElementItem cc1 = new ElementItem(new Element("CC1"), "000");
            cc1.setSecurityUnlimited(session.getUser());
            cc1.getSecurityAccess().setContextSecLevel(5, 0);
            ElementItem cc2 = new ElementItem(new Element("CC2"), "000");
            cc2.setSecurityUnlimited(session.getUser());
            cc2.getSecurityAccess().setContextSecLevel(5, 0);
            for(CellData data : comparativeData.values())
                summarize(app, dbConn, session, co, data, object, cc1, cc2);

        }
        catch(Exception ex)
        {
            // Failures are logged and sent as dispatch messages instead of being thrown, so the
            // view still loads, possibly with some sets already summarized.
            app.log("Error in CategorySummaryView addin");
            app.log(ex);
            app.appendDispatchMessage("Error in CategorySummaryView addin");
            app.appendDispatchMessage(ex.toString());
        }
    }

    public void processOnLoadAfterView(Application app, DBConnection dbconn, Session session, View view, Version selectedVersion, ClassOutline co, Year selectedYear, ViewData viewData, 
            boolean isRecreatingView, List<CellKey> lstBaseCellKeys)
    {
    }

    // Collapses every key onto the summary object and cost centres, merging keys that become equal
    private void summarize(Application app, DBConnection dbConn, Session session, ClassOutline co, CellData data, ElementItem object, ElementItem cc1, ElementItem cc2)
        throws Exception
    {
        List<CellKey> transformed = new ArrayList<CellKey>();
        // The list is copied because keys are removed from the data while looping.
        List<CellKey> oldList = new ArrayList<CellKey>(data.getCellKeysList());
        for(CellKey cellKey : oldList)
        {
            // Each key is taken out before its segments change, since its id is rebuilt from the
            // new items on the following lines.
            data.removeCellKey(cellKey);
            cellKey.addKeySegmentItem(object, co);
            cellKey.addKeySegmentItem(cc1, co);
            cellKey.addKeySegmentItem(cc2, co);
            cellKey.updateKeyIdFromItems();
            transformed.add(cellKey);
        }

        // In this second pass the first key to reach an id is added and later ones are
        // consolidated into it; for example, keys for objects 5100 and 5200 both become 00/000/000
        // and end as one key.
        for(CellKey tKey : transformed)
        {
            if(data.containsCellKey(tKey))
                data.getCellKey(tKey).consolidate(tKey);
            else
                data.addCellKey(tKey);
        }

        // Refreshes the data's element items to match the rewritten keys.
        data.updateElementItemsFromKeys();
    }
}
