/*
 * Server add-in that, before a Capital Plan view is built and when it is not being recreated,
 * rolls detailed Object.Subsidiary codes up to consolidated codes. Both the main view data and
 * each comparative set are rewritten, and keys that become equal are merged. The capital objects
 * list from CapitalUtilities supplies the full item for a consolidated code when one is found;
 * otherwise a stripped copy carrying the new code is used.
 */
package com.zalvorio.AddIns.Oakville;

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
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CapitalConsolObjects implements AddInViewOnLoadServer
{

    public CapitalConsolObjects()
    {
    }

    public void processOnLoadBeforeView(Application app, DBConnection dbConn, Session session, View view, Version selectedVersion, ClassOutline co, Year selectedYear, 
            CellData viewData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTable, boolean isRecreatingView, List<CellKey> lstBaseCellKeys)
    {
        if(isRecreatingView)
            return;
        try
        {
            if(!co.getClassId().equals("Capital Plan"))
                return;
            List<ElementItem> objects = (new CapitalUtilities()).getCapitalObjects(app, dbConn, session);
            transform(app, dbConn, session, co, viewData, objects);
            for(CellData data : comparativeData.values())
                transform(app, dbConn, session, co, data, objects);

        }
        catch(Exception ex)
        {
            // Errors are logged and dispatched but not thrown, so loading goes on.
            app.log("Error in Oakville Consolidate Objects addin");
            app.log(ex);
            app.appendDispatchMessage("Error in Oakville Consolidate Objects addin");
            app.appendDispatchMessage(ex.toString());
        }
    }

    public void processOnLoadAfterView(Application app, DBConnection dbConn, Session session, View view, Version selectedVersion, ClassOutline co, Year selectedYear, 
            ViewData viewData, boolean isRecreatingView, List<CellKey> lstBaseCellKeys)
    {
    }

    // Replaces detailed objects with their consolidated object and merges keys that become equal
    private void transform(Application app, DBConnection dbConn, Session session, ClassOutline co, CellData data, List<ElementItem> objects)
        throws Exception
    {
        List<CellKey> transformed = new ArrayList<CellKey>();
        List<CellKey> oldList = new ArrayList<CellKey>(data.getCellKeysList());
        for(CellKey cellKey : oldList)
        {
            ElementItem object = cellKey.getKeySegmentItem(new Element("Object.Subsidiary"));
            // Keys with no object, or with a code of four characters or fewer, stay in place and
            // are not transformed.
            if(object == null || object.getElementItem().length() <= 4)
                continue;
            data.removeCellKey(cellKey);
            // The copy keeps the original item's security access and takes the consolidated code.
            ElementItem nobject = object.cloneStripped();
            nobject.setSecurityAccess(object.getSecurityAccess());
            nobject.setElementItem(getTransformedItem(object.getElementItem()));
            // Binary search expects objects sorted in the items' natural order; a miss leaves the
            // copy in place.
            int i = Collections.binarySearch((List) objects, nobject);
            if(i >= 0)
                nobject = objects.get(i);
            cellKey.addKeySegmentItem(nobject, co);
            cellKey.updateKeyIdFromItems();
            transformed.add(cellKey);
        }

        // Transformed keys are merged into an existing key with the same id, or re-added; for
        // example, 52150 and 51200 both become 5000 and end as one key.
        for(CellKey tKey : transformed)
        {
            if(data.containsCellKey(tKey))
                data.getCellKey(tKey).consolidate(tKey);
            else
                data.addCellKey(tKey);
        }

        data.updateElementItemsFromKeys();
    }

    private String getTransformedItem(String in)
    {
        // Prefixes are tested in order: 4 gives 4100, 50 to 52 give 5000, 53 gives 5300, 54 to 57
        // give 5400, 58 and 59 give 5800, 6 gives 6000, and anything else keeps its first four
        // characters, so 71234 gives 7123; codes shorter than four come back unchanged.
        if(in.length() < 4)
            return in;
        if(in.startsWith("4"))
            return "4100";
        if(in.startsWith("50"))
            return "5000";
        if(in.startsWith("51"))
            return "5000";
        if(in.startsWith("52"))
            return "5000";
        if(in.startsWith("53"))
            return "5300";
        if(in.startsWith("54"))
            return "5400";
        if(in.startsWith("55"))
            return "5400";
        if(in.startsWith("56"))
            return "5400";
        if(in.startsWith("57"))
            return "5400";
        if(in.startsWith("58"))
            return "5800";
        if(in.startsWith("59"))
            return "5800";
        if(in.startsWith("6"))
            return "6000";
        else
            return in.substring(0, 4);
    }
}
