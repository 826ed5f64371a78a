package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * After a view of the "Requests" class loads, adds the missing rows so that every request number
 * shown has one row per "Request Category" item.
 */
public class ULethRequestViewOnLoad implements AddInViewOnLoadServer {
    /**
     * This flag is static, so it is shared by every instance and every session. It is cleared
     * while getNewRows runs; loads hold the class lock, so only a re-entrant call on the same
     * thread skips this add-in instead of running it again.
     */
    private static boolean process = true;

    public ULethRequestViewOnLoad() {
    }

    public void processOnLoadAfterView(Application application, DBConnection dbCon, Session session, View view, Version version, ClassOutline classOutline, Year year, ViewData viewData, boolean addingData, List<CellKey> addingKeysList) {
        synchronized (ULethRequestViewOnLoad.class) {
        try{
            // Only views whose class is "Requests" are changed.
            if(!classOutline.getClassId().equals("Requests")){
                return;
            }

            if(!process){
                return;
            }

            /*
                Algorithm:
                Loop through each existing cell key within the view data and create a list of unique request numbers.
                For each existing request number process all the request element items values. If all exist for a given request
                then go to next request number.
                If any request element item values doesn't exist for a given request number then add it to the
                list of cell keys which doesn't exist in the view data and generate the view data for this set.
             */


            List rows = viewData.getCellKeysForRows();
            List requestNumbers = new ArrayList();
            Iterator iter = rows.iterator();
            CellKey cellKey;

            while(iter.hasNext()){
                cellKey = (CellKey)iter.next();
                ElementItem ei = cellKey.getKeySegmentItem(new Element("Request No."));
                // The list keeps each request number once, even when it appears on many rows.
                if(ei != null && !requestNumbers.contains(ei)){
                    requestNumbers.add(ei);
                }
            }

            //Check selector
            ViewSelection selection = view.getViewDefinition().getViewSelection();
            // With selection type 0 on "Request No.", the selected request is added even when it
            // has no rows yet, so a new request gets its full set of category rows.
            if(selection.getSelectionType() == 0 &&
                    selection.getSelectionElement().getElementId().equals("Request No.") &&
                    selection.getSelectedElementItem() != null &&
                    !requestNumbers.contains(selection.getSelectedElementItem())){

                requestNumbers.add(selection.getSelectedElementItem());
            }

            // With no request numbers there are no keys to build, so nothing is fetched.
            if(requestNumbers.isEmpty()){
                return;
            }

            //get the request category element items
            Element element = application.getCoreDataSource().getElement(application, dbCon, session.getUser(), new Element("Request Category"));
            // The items are loaded into the element object itself; the loop below reads them from
            // element.getElementItems().
            application.getCoreDataSource().getElementItems(application, dbCon, element, session.getUser(), false, false, 4);
            List existingList = new ArrayList();
            Iterator reqItemsIter = requestNumbers.iterator();
            Iterator elementItemIter;
            ElementItem reqItem;
            ElementItem catItem;

            while(reqItemsIter.hasNext()){
                reqItem = (ElementItem)reqItemsIter.next();
                elementItemIter = element.getElementItems().iterator();

                while(elementItemIter.hasNext()){
                    catItem = (ElementItem)elementItemIter.next();
                    // Each key combines the request with one category, e.g. 3 requests and 4
                    // categories give 12 keys.
                    CellKey key = new CellKey(version, classOutline, year,"");
                    key.addKeySegmentItem(reqItem, classOutline);
                    key.addKeySegmentItem(catItem, classOutline);
                    // The key id is rebuilt from its items so that equals and indexOf can match it
                    // against the existing row keys.
                    key.updateKeyIdFromItems();

                    if(!existingList.contains(key)){
                        existingList.add(key);
                    }
                }
            }

            int index;
            CellData cellData = new CellData(version, classOutline, year);

            iter = existingList.iterator();
            while(iter.hasNext()){
                cellKey = (CellKey)iter.next();
                // Only keys that are not already row keys of the view data are sent to getNewRows.
                index = rows.indexOf(cellKey);
                if(index >= 0){
                    //This cell key exists
                    continue;
                }
                else{
                    cellData.addCellKey(cellKey);
                }
            }

            cellData.updateElementItemsFromKeys();
            if(cellData.getKeyCount() <= 0){
                //short circuit as we don't have any new values
                process = true;
                return;
            }
            process = false;
            ViewData dbResponse = application.getCoreDataSource().getNewRows(application, dbCon, session, Locale.US, cellData, view, new ArrayList());
            // The new rows are merged into the view data that was passed in, so the caller sees
            // them without getting anything back.
            viewData.merge(view, dbResponse, true);
            process = true;
        }
        catch(Exception e){
            // The flag is reset on any error as well, so one failure does not leave the add-in
            // turned off for every later load.
            process = true;
            application.log("Error in ULethRequestViewOnLoad addin");
            application.log(e);
            application.appendDispatchMessage("Error in ULethRequestViewOnLoad addin");
        }
        }

    }

    public void processOnLoadBeforeView(Application application, DBConnection dBConnection, Session session, View view, Version version, ClassOutline classOutline, Year year, CellData cellData, TreeMap<ViewColumn, CellData> treeMap, TreeMap<ViewColumn, RateTable> treeMap1, boolean b, List<CellKey> list) {
    }
}
