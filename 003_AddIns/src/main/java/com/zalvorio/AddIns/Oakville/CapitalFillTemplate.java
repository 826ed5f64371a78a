/*
 * Server add-in that, before a Capital Plan view is built, adds an empty row for every capital
 * account under each project and phase in the loaded data. It gathers distinct project and phase
 * pairs from the keys of the view data and all comparative sets. It adds a Capital General phase
 * for a selected project that has no data yet. It then crosses the sorted pairs with the capital
 * account list to make new keys in the main view data, and a static flag can switch the fill off
 * for every instance.
 */
package com.zalvorio.AddIns.Oakville;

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
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CapitalFillTemplate
    implements AddInViewOnLoadServer
{

    public CapitalFillTemplate()
    {
    }

    public void processOnLoadBeforeView(Application app, DBConnection dbConn, Session session, View view, Version selectedVersion, ClassOutline co, Year selectedYear, 
            CellData viewData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateStructures, boolean isRecreatingView, List<CellKey> lstBaseCellKeys)
    {
        try
        {
            if(!co.getClassId().equals("Capital Plan"))
                return;
            // When the shared flag is false the fill is skipped; every path past this check sets
            // it back to true, the error path included.
            if(!process)
                return;
            List<CellKey> allKeys = new ArrayList<CellKey>();
            allKeys.addAll(viewData.getCellKeysList());
            for(CellData cd : comparativeData.values())
                allKeys.addAll(cd.getCellKeysList());

            List<ElementItem> projects = new ArrayList<ElementItem>();
            List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();
            // Keys missing either a Project or a Phase (Cost Code) item are ignored; each pair and
            // each project is kept once, by equality.
            for(CellKey cellKey : allKeys)
            {
                ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
                ElementItem phase = cellKey.getKeySegmentItem(new Element("Phase (Cost Code)"));
                if(project != null && phase != null)
                {
                    Pair<ElementItem, ElementItem> pp = new Pair(project, phase);
                    if(!projectPhases.contains(pp))
                        projectPhases.add(pp);
                    if(!projects.contains(project))
                        projects.add(project);
                }
            }

            // A selected project without data gets the general capital phase
            ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
            // Applies only on a first build whose selection is type 0 on the Project element; for
            // example, choosing a project with no rows adds it paired with phase 13.
            if(!isRecreatingView && viewSelection.getSelectionType() == 0 && viewSelection.getSelectionElement().getElementId().equals("Project"))
            {
                ElementItem project = viewSelection.getSelectedElementItem();
                if(project != null && !projects.contains(project))
                {
                    projects.add(project);
                    ElementItem phase = new ElementItem(new Element("Phase (Cost Code)"), "13");
                    phase.setElementItemDescription("Capital General");
                    phase.setSecurityUnlimited(session.getUser());
                    projectPhases.add(new Pair(project, phase));
                }
            }
            // With no project found nothing is added.
            if(projects.isEmpty())
            {
                process = true;
                return;
            }
            List<ElementItem> accounts = getCapitalObjects(app, dbConn, session);
            List<CellKey> keys = new ArrayList<CellKey>();
            // Pairs are sorted so the new keys come out grouped by pair in that order.
            Collections.sort(projectPhases);
            for(Pair<ElementItem, ElementItem> pp : projectPhases)
            {
                for(ElementItem account : accounts)
                {
                    ElementItem project = pp.getFirstEntry();
                    ElementItem phase = pp.getSecondEntry();
                    // Each key starts with an empty id for the selected version, class and year,
                    // and its id is rebuilt once project, phase and account are set; for example,
                    // two pairs and 30 accounts give 60 keys.
                    CellKey cellKey = new CellKey(selectedVersion, co, selectedYear, "");
                    cellKey.addKeySegmentItem(project, co);
                    cellKey.addKeySegmentItem(phase, co);
                    cellKey.addKeySegmentItem(account, co);
                    cellKey.updateKeyIdFromItems();
                    keys.add(cellKey);
                }
            }
            for(CellKey cellKey : keys)
                viewData.addCellKey(cellKey);

            viewData.updateElementItemsFromKeys();
            process = true;
        }
        catch(Exception ex)
        {
            // Failures reset the flag and are logged, and only the generic message is dispatched.
            process = true;
            app.log("Error in Oakville CapitalFillTemplate addin");
            app.log(ex);
            app.appendDispatchMessage("Error in Oakville CapitalFillTemplate addin");
        }
    }

    public void processOnLoadAfterView(Application app, DBConnection dbConn, Session session, View view, Version selectedVersion, ClassOutline co, Year selectedYear, 
            ViewData viewData, boolean isRecreatingView, List<CellKey> lstBaseCellKeys)
    {
    }

    /**
     * Protected so a subclass can supply a different account list; here it delegates to
     * CapitalUtilities.
     */
    protected List<ElementItem> getCapitalObjects(Application app, DBConnection dbConn, Session session)
        throws Exception
    {
        return (new CapitalUtilities()).getCapitalObjects(app, dbConn, session);
    }

    /**
     * Static, so one value is shared by every instance of this add-in.
     */
    private static boolean process = true;

}
