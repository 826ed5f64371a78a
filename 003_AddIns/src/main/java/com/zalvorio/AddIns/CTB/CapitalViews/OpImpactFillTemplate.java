/*
 * Before a view of the "Operating Impact" class loads, this hook collects each distinct project
 * and cost center pair that appears together on a main or comparative cell key. It adds one key
 * for every pair combined with every cost element under the "Operating Impact Common Elements"
 * tree. When data is being added, keys whose cost element is "000000" are first removed from
 * cellData. Pairs whose project id has 'P' as its thirteenth character get no keys; instead their
 * context 4 security level is capped at 2. Errors are logged and reported, not thrown.
 */
package com.zalvorio.AddIns.CTB.CapitalViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OpImpactFillTemplate implements AddInViewOnLoadServer {

    public OpImpactFillTemplate() {
        super();
    }

	public void processOnLoadBeforeView(Application application, DBConnection connection,Session session,View view, Version version,
                                        ClassOutline co, Year year,CellData cellData,TreeMap<ViewColumn, CellData> comparativeData,
	                                    TreeMap<ViewColumn, RateTable> rateTables,boolean isAddingData,List<CellKey> existingKeysWhenAdding) {
        try
        {
            // The exact-match class check makes this hook do nothing on any other class, including
            // the "Capital" class.
            if (!co.getClassId().equals("Operating Impact")) { return; }

            Element projectElement    = new Element("Capital Projects");
			Element costCenterElement = new Element("Cost Center");
			Element costElement       = new Element("Cost Element");
            List<CellKey> allKeys     = new ArrayList<CellKey>();

			allKeys.addAll(cellData.getCellKeysList());
            // Comparative data adds pairs, so a project and cost center seen only in a comparative
            // column still get rows.
            for (CellData cd : comparativeData.values()) { allKeys.addAll(cd.getCellKeysList()); }

            // Pairs are kept in first-seen order; a project seen with two cost centers gives two
            // pairs, and each pair gets its own set of keys.
            List<Pair<ElementItem, ElementItem>> projects = new ArrayList<Pair<ElementItem, ElementItem>>();
            for (CellKey cellKey : allKeys)
            {
            	ElementItem project    = cellKey.getKeySegmentItem(projectElement);
            	ElementItem costCenter = cellKey.getKeySegmentItem(costCenterElement);

            	// skip keys without both a project and a cost center
            	if (project == null || costCenter == null) { continue; }

            	Pair<ElementItem,ElementItem> pc = new Pair<ElementItem,ElementItem>(project,costCenter);
            	if (!projects.contains(pc)) { projects.add(pc); }
			}

			// The early return also skips the "000000" removal, so cellData is untouched when no
			// key has both segments.
			if (projects.isEmpty()) { return; }

			// when adding data, we remove the keys with the "000000" cost element
			if (isAddingData)
			{
				// The loop runs over a copy, so removing keys from cellData does not disturb the
				// iteration.
				for (CellKey cellKey : new ArrayList<CellKey>(cellData.getCellKeysList()))
				{
					ElementItem ce  = cellKey.getKeySegmentItem(costElement);
					if (ce.getElementItem().equals("000000")) { cellData.removeCellKey(cellKey);}
				}
			}

			List<CellKey> keys = new ArrayList<CellKey>();
            // Loaded after the removal step, so a failure here leaves the "000000" keys already
            // removed while no new keys are added.
            List<ElementItem> cats = getCapitalObjects(application,connection,session);

            for (Pair<ElementItem,ElementItem> pc : projects)
            {
				// For example, project id "ABCDEFGHIJKLP" has 'P' at index 12, so its pairs get no
				// keys; ids shorter than 13 characters always get keys.
				if (pc.getFirstEntry().getElementItem().length() >= 13 && pc.getFirstEntry().getElementItem().charAt(12) == 'P' && pc.getFirstEntry().getSecurityAccess() != null)
				{
					// The level is only lowered; a level already at 2 or below is left alone.
					if (pc.getFirstEntry().getSecurityAccess().getContextSecLevel(4) > 2)
					{
						pc.getFirstEntry().getSecurityAccess().setContextSecLevel(4, 2);
					}
					continue;
				}

                for (ElementItem cat : cats)
                {
                    // Each key gets three segments, in the order project, cost center, cost
                    // element, and its id is built once all three are in place.
                    CellKey cellKey = new CellKey(version, co, year, "");
                    cellKey.addKeySegmentItem(pc.getFirstEntry(), co); // the project
					cellKey.addKeySegmentItem(pc.getSecondEntry(), co); // the costCenter
                    cellKey.addKeySegmentItem(cat, co); // the costElement
                    cellKey.updateKeyIdFromItems();
                    keys.add(cellKey);
                }
            }

            // we just dump them all in without duplication check
            for (CellKey cellKey : keys) { cellData.addCellKey(cellKey); }

			// and update the summaries
			cellData.updateElementItemsFromKeys();
        }
        catch (Exception ex)
        {
            // The exception is swallowed, so the view still loads with cellData as it stood when
            // the error occurred.
            application.log("Error in OpImpactFillTemplate addin");
            application.log(ex);
            application.appendDispatchMessage("Error in OpImpactFillTemplate addin");
            application.appendDispatchMessage(ex.toString());
        }
	}

	/**
	 * Does nothing; all filling happens before the view is built.
	 */
	public void processOnLoadAfterView(Application application,DBConnection connection,Session session,View view,Version version,
                                               ClassOutline co,Year year,ViewData data, boolean isAddingData,List<CellKey> existingKeysWhenAdding) {
	}

	/**
	 * Reads the "Operating Impact Common Elements" tree, unlike the capital fill, and leaves the
	 * items' security as it is.
	 */
	protected List<ElementItem> getCapitalObjects(Application application,DBConnection connection,Session session)
	throws Exception
	{
		List<ElementItem> objects  = new ArrayList<ElementItem>();
		CoreDatasource ds = application.getCoreDataSource();
		Tree tree         = new Tree("Operating Impact Common Elements");

		tree = ds.getTree(application, connection, session.getUser(), tree, false);
		tree = ds.getTreeNodes(application,connection,session.getUser(),tree,false,new Element("Cost Element"),false,false,false,-1);

		for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot()))
		{
			// Only group nodes at level 1 or deeper are used. Ids containing "N/A" or "NA"
			// anywhere, matched case-sensitively, are skipped along with their children.
			if (tnc.getTreeNode().isElementItem() || tnc.getTreeNode().getLevelNo() < 1 || tnc.getTreeNode().getNodeId().contains("N/A") || tnc.getTreeNode().getNodeId().contains("NA"))
			{ continue; }

			// An item listed under two groups is added twice, so each pair would get two keys for
			// it.
			for (TreeNodeContainer tnei : tnc.getElementChildren())
			{
				ElementItem ei = tnei.getTreeNode().getElementItem();
				objects.add(ei);
			}
		}
		return objects;
	}
}
