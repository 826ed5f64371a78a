/*
 * On server load of a view whose class is "Priority", this collects the job-code items found in
 * the main and comparative cell data. When data is not being added, it also collects the job-code
 * item, or the items under a job-code tree folder, chosen in the view selection. It then adds a
 * cell key for each project paired with each selection code whose first two characters match a
 * loaded criterion, so every project shows a full template. After the view is built, the second
 * hook attaches stored notes for criteria and code items to the view data. Errors are logged and
 * sent to the dispatch messages instead of being thrown.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * AddIn to fill the priority view with template rows for each project, criteria and code
 *
 */
public class PrioritiesFillTemplate implements AddInViewOnLoadServer {

    /**
     * These element ids are used both to build lookup Elements and to compare against element ids
     * with a case-sensitive equals, so they must match the model's ids exactly.
     */
    private static String sjob = "Job Code";
    private static String scrit = "Priority Criteria";
    private static String scode = "Priority Selection Code";
    
    /**
     * Runs before the view is built and changes cellData in place. It returns with no change for
     * any class other than "Priority", or when no project is found.
     */
    @Override
    public void processOnLoadBeforeView(Application application, DBConnection connection, Session session, View view,
            Version version, ClassOutline co, Year year, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean isAddingData, List<CellKey> existingKeysWhenAdding) {
        // Any exception is caught at the end, so a failure part way through can leave cellData
        // with only some of the template keys added.
        try {
            if ( !co.getClassId().equals("Priority")) 
                return;
            CoreDatasource ds = application.getCoreDataSource();
            // put all keys into a single list
            List<CellKey> allKeys = new ArrayList<>();
            // Keys from the comparative columns are included, so a project that only has
            // comparative data still gets template rows in the main data.
            allKeys.addAll(cellData.getCellKeysList());
            for ( CellData cd : comparativeData.values() ) {
                allKeys.addAll(cd.getCellKeysList());
            }
            // get all the projects
            List<ElementItem> projects = new ArrayList<>();
            for ( CellKey cellKey : allKeys ) {
                // A null result means the key has no job-code segment; the contains check keeps
                // one entry per project by equals, so each project yields one set of template
                // rows.
                ElementItem project = cellKey.getKeySegmentItem(new Element(sjob));
                if ( project != null && ! projects.contains(project) ) {
                    projects.add(project);
                }
            }
            // if we are not adding, get any projects from the selection
            if ( ! isAddingData ) {
                // get selected project
                // if selection is tree it may just be a folder. In that case go get the projects
                ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
                ElementItem project = null;
                // Selection type 0 is a single chosen item and type 2 is a tree node; either
                // counts only when its element is the job-code element, and any other type adds
                // nothing here.
                if ( viewSelection.getSelectionType() == 0 ) {
                    if ( viewSelection.getSelectionElement().getElementId().equals(sjob))
                        project = viewSelection.getSelectedElementItem();
                }
                if ( viewSelection.getSelectionType() == 2 ) {
                    if ( viewSelection.getTreeElement().getElementId().equals(sjob) && viewSelection.getSelectedTreeNode().isElementItem() )
                        project = viewSelection.getSelectedTreeNode().getElementItem();
                }
                if ( project != null && ! projects.contains(project) ) {
                    projects.add (project);
                }
                // if selection is a TREE and this is not a project
                if ( viewSelection.getSelectionType() == 2
                        && viewSelection.getTreeElement().getElementId().equals(sjob) && ! viewSelection.getSelectedTreeNode().isElementItem() ) {
                    // process the tree to find the selected projects
                    ds.getElementItems(application, connection, viewSelection.getTreeElement(), session.getUser(), false, false, 4);
                    // The tree element's items are loaded just before this call; here the items
                    // under the selected folder node are read.
                    Vector<ElementItem> pjs = ds.getElementItemsForNode(application, connection, session.getUser(), viewSelection.getSelectedTreeNode(), viewSelection.getTreeElement());
                    // set security
                    ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), viewSelection.getTreeElement());
                    viewSelection.getTreeElement().setSecurityAccess(os);
                    // now add these to the relevant projects
                    List<ElementItem> allItems = viewSelection.getTreeElement().getAllElementItems();
                    for ( ElementItem p : pjs ) {
                        if (projects.contains(p)) continue;
                        // Each item under the node is swapped for the element's own loaded
                        // instance before isArchived is checked; items missing from that list and
                        // archived items are skipped.
                        int i = allItems.indexOf(p);
                        if ( i >= 0 ) {
                            p = allItems.get(i);
                            if (p.isArchived()) continue;
                            projects.add(p);
                        }
                    }
                    // Both item lists of the selection's tree element are emptied after use, so
                    // the view selection no longer holds the items loaded above.
                    viewSelection.getTreeElement().getElementItems().clear();
                    viewSelection.getTreeElement().getNonViewableElementItems().clear();
                }
            }
            // With no project nothing is added, and the criteria and codes are never loaded.
            if ( projects.isEmpty() ) return;
            // get criteria and fill template in cell data
            Element criteriaElement = ds.getElement(application, connection, session.getUser(), new Element(scrit));
            ds.getElementItems(application, connection, criteriaElement, session.getUser(), false, false, 4);
            Element codesElement = ds.getElement(application, connection, session.getUser(), new Element(scode));
            ds.getElementItems(application, connection, codesElement, session.getUser(), false, false, 4);
            List<ElementItem> criteria = criteriaElement.getAllElementItems();
            List<ElementItem> codes = codesElement.getAllElementItems();
            // format criteria and codes
            TreeMap<ElementItem, List<ElementItem>> critCodes = new TreeMap<>();
            for ( ElementItem code : codes ) {
                // first 2 characters of the code identify the criteria
                if ( code.getElementItem().length() < 2 ) continue;
                // For a code id such as "A1X", the probe item "A1" is looked up in the criteria
                // list by equality and replaced by the list's instance; codes shorter than two
                // characters and codes whose prefix matches no criterion are dropped.
                ElementItem crit = new ElementItem(criteriaElement, code.getElementItem().substring(0,2));
                int i = criteria.indexOf(crit);
                if ( i < 0 ) continue;
                crit = criteria.get(i);
                // Codes are grouped per criterion. The TreeMap orders criteria by ElementItem
                // ordering, while codes keep their order from the codes list.
                List<ElementItem> cc = critCodes.get(crit);
                if ( cc != null ) {
                    cc.add(code);
                }
                else {
                    cc = new ArrayList<>();
                    cc.add ( code);
                    critCodes.put(crit, cc);
                }
            }
            // now make all the projects and add them to the cellData
            for ( ElementItem project : projects ) {
                // For example, 3 projects and 2 criteria with 4 and 5 codes give 3 × 9 = 27 new
                // keys; criteria with no matching code produce none.
                for ( ElementItem crit : critCodes.keySet() ) {
                    for ( ElementItem code : critCodes.get(crit)) {
                        // The key starts with an empty id, and its id is derived from the three
                        // segments only once project, criterion and code have been added in that
                        // order.
                        CellKey cellKey = new CellKey(version, co, year, "");
                        cellKey.addKeySegmentItem(project, co);
                        cellKey.addKeySegmentItem(crit, co);
                        cellKey.addKeySegmentItem(code, co);
                        cellKey.updateKeyIdFromItems();
                        cellData.addCellKey(cellKey);
                    }
                }
            }
            // Rebuilds cellData's element items from its keys, including the keys just added.
            cellData.updateElementItemsFromKeys();
        } catch (Exception ex) {
            // The exception text is logged and added to the dispatch messages; nothing is rethrown
            // to the caller.
            application.log("Error in PrioritiesFillTemplate addin");
            application.log(ex);
            application.appendDispatchMessage("Error in PrioritiesFillTemplate addin");
            application.appendDispatchMessage( CommonUtilities.ExceptionToString(ex));
        }
    }

    /**
     * Runs after the view is built and does nothing when data is being added; the notes map is
     * created first if the view data has none.
     */
    @Override
    public void processOnLoadAfterView(Application application, DBConnection connection, Session session, View view,
            Version version, ClassOutline co, Year year, ViewData data, boolean isAddingData, List<CellKey> existingKeysWhenAdding ) {
        if ( isAddingData  ) return;
        try {
            CoreDatasource ds = application.getCoreDataSource();
            if ( data.getItemNotes() == null ) {
                data.setItemNotes(new TreeMap<>());
            }
            // add notes for criteria and code elements
            for ( ElementItem item : data.getCellData().getElementItemsList() ) {
                // Only items of the criteria and selection-code elements are considered. Items
                // already in the map are not fetched again, and items with no notes get no entry,
                // so the map holds only non-empty lists.
                if ( ! item.getElement().getElementId().equals(scrit) && ! item.getElement().getElementId().equals(scode))
                    continue;
                if ( data.getItemNotes().containsKey(item) )
                    continue;
                ArrayList<ElementItemNote> notes = ds.getElementItemNotes(application, connection, item);
                if ( notes.isEmpty()) 
                    continue;
                data.getItemNotes().put(item, notes);
            }
        } catch (Exception ex) {
            // Unlike the before-view hook, only a fixed message is dispatched here; the exception
            // itself goes only to the log.
            application.log(ex);
            application.appendDispatchMessage("Error in PrioritiesFillTemplate addin (notes)");        
        }
    }

}
