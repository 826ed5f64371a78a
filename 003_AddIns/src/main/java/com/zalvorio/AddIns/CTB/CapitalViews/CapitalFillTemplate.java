/*
 * Before a view of the "Capital" class loads, this hook gathers every project named in the main
 * and comparative cell keys, plus the project picked in the view selection when not adding data.
 * It then adds one cell key for each project paired with each cost element under the "Common
 * Project Cost Element" tree. Cost elements 431000 and 431005 get a cloned security object whose
 * context 4 level is set to 2, both in the keys it reads and in the tree it loads. Projects whose
 * id has 'P' as its thirteenth character get no keys. Errors are logged and reported, not thrown.
 */
package com.zalvorio.AddIns.CTB.CapitalViews;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CapitalFillTemplate implements AddInViewOnLoadServer {

    public CapitalFillTemplate() {
        super();
    }

	/**
	 * Runs before the view is built, so keys added to cellData here become rows of the loaded
	 * view.
	 */
	public void processOnLoadBeforeView(Application application, DBConnection connection,Session session,View view, Version version,
                                        ClassOutline co, Year year,CellData cellData,TreeMap<ViewColumn, CellData> comparativeData,
										TreeMap<ViewColumn, RateTable> rateTables,boolean isAddingData,List<CellKey> existingKeysWhenAdding) {
        try
        {
            // The comparison is case-sensitive, so a class id such as "capital" returns at once
            // without touching cellData.
            if (!co.getClassId().equals("Capital")) { return; }

            Element projectElement = new Element("Capital Projects");
            List<CellKey> allKeys = new ArrayList<CellKey>();
            // Comparative keys are read too, so a project that has data only in a comparative
            // column still gets its rows filled.
            allKeys.addAll(cellData.getCellKeysList());
            for (CellData cd : comparativeData.values())
            {
            	allKeys.addAll(cd.getCellKeysList());
            }
            List<ElementItem> projects = new ArrayList<ElementItem>();
            for (CellKey cellKey : allKeys)
            {
            	ElementItem project = cellKey.getKeySegmentItem(projectElement);

            	// check if not project
            	if (project == null) { continue; }

            	// lower the security level of the calculated cost elements
            	ElementItem object = cellKey.getKeySegmentItem(new Element("Cost Element"));
            	// Only items that already carry security access are changed, and only for the two
            	// calculated cost elements.
            	if (object != null && object.getSecurityAccess() != null)
            	{
					if (object.getElementItem().equals("431005") || object.getElementItem().equals("431000"))
					{
						ObjectSecurity os = object.getSecurityAccess().clone(object);
						os.setContextSecLevel(4, 2);
						object.setSecurityAccess(os);
					}
            	}
            	// The list keeps first-seen order and holds each project once, so a project on
            	// many keys yields one set of rows.
            	if (!projects.contains(project)) { projects.add(project); }
			}

            ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
            // When adding data, only projects already present in the keys count; otherwise the
            // selected project is added too, so a project with no data yet still gets a full set
            // of rows.
            if (!isAddingData)
            {
				ElementItem project = null;
				// Selection type 0 yields a project only when the selection element is the project
				// element.
				if (viewSelection.getSelectionType() == 0)
				{
					if (viewSelection.getSelectionElement().equals(projectElement))
					{
						project = viewSelection.getSelectedElementItem();
					}
				}
				// Selection type 2 yields a project only when the selected tree node is itself an
				// element item; a grouping node adds nothing.
				if (viewSelection.getSelectionType() == 2)
				{
					if (viewSelection.getTreeElement().equals(projectElement))
					{
						TreeNode node = viewSelection.getSelectedTreeNode();
						if (node.isElementItem())
						{
							project = node.getElementItem();
						}
					}
				}
				// The placeholder item is never filled, and a project already found in the keys is
				// not added twice.
				if (project != null && !project.equals(ElementItem.getPlaceHolder()) && !projects.contains(project))
				{
					projects.add(project);
				}
            }

            // With no projects, cellData is left as it is and updateElementItemsFromKeys is not
            // called.
            if (projects.isEmpty())
            {
            	return;
            }

            List<CellKey> keys = new ArrayList<CellKey>();
            // The cost elements are loaded once and reused for every project.
            List<ElementItem> cats = getCapitalObjects(application,connection,session);
            for (ElementItem project : projects)
            {
				// For example, an id of 13 or more characters with 'P' at index 12 is skipped, and
				// shorter ids always get keys. A 'P' project with no security access falls through
				// and does get keys.
				if (project.getElementItem().length() >= 13 && project.getElementItem().charAt(12) == 'P' && project.getSecurityAccess() != null)
				{
					// The level is only lowered, never raised: a level of 1 or 2 is left as it is.
					if (project.getSecurityAccess().getContextSecLevel(4) > 2)
					{
						project.getSecurityAccess().setContextSecLevel(4, 2);
					}
					continue;
				}
                for (ElementItem cat : cats)
                {
                    // The key starts with an empty id, and its id is built only after both
                    // segments are added.
                    CellKey cellKey = new CellKey(version, co, year, "");
                    cellKey.addKeySegmentItem(project, co);
                    cellKey.addKeySegmentItem(cat, co);
                    cellKey.updateKeyIdFromItems();
                    keys.add(cellKey);
                }
            }

            // Keys are added only after all are built, so a failure while loading the cost
            // elements leaves the key list unchanged.
            for (CellKey cellKey : keys)
            {
            	cellData.addCellKey(cellKey);
            }

			cellData.updateElementItemsFromKeys();
        }
        catch (Exception ex)
        {
            // The exception is swallowed, so loading goes on with cellData in whatever state it
            // reached.
            application.log("Error in CapitalFillTemplate addin");
            application.log(ex);
            application.appendDispatchMessage("Error in CapitalFillTemplate addin");
            application.appendDispatchMessage(ex.toString());
        }
	}

	public void processOnLoadAfterView(Application application,DBConnection connection,Session session,View view,Version version,
                                               ClassOutline co,Year year,ViewData data, boolean isAddingData,List<CellKey> existingKeysWhenAdding) {
	}

	/**
	 * Returns the element items found under each group node of the tree, in tree order. An item
	 * under two groups appears twice in the list.
	 */
	protected List<ElementItem> getCapitalObjects(Application application,DBConnection connection,Session session)
	throws Exception
	{
		List<ElementItem> objects  = new ArrayList<ElementItem>();
		CoreDatasource ds = application.getCoreDataSource();
		Tree tree = new Tree("Common Project Cost Element");
		tree = ds.getTree(application, connection, session.getUser(), tree, false);
		// convert the flat elementItems into a tree
		tree = ds.getTreeNodes(application,connection,session.getUser(),tree,false,new Element("Cost Element"),false,false,false,-1);

		for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot()))
		{
			// The substring tests are case-sensitive and match anywhere in the id, so an id such
			// as "FINANCE" is also skipped because it contains "NA".
			if (tnc.getTreeNode().isElementItem() || tnc.getTreeNode().getLevelNo() < 1 || tnc.getTreeNode().getNodeId().contains("N/A") || tnc.getTreeNode().getNodeId().contains("NA"))
			{
				continue;
			}
			for (TreeNodeContainer tnei : tnc.getElementChildren())
			{
				ElementItem ei = tnei.getTreeNode().getElementItem();
				objects.add(ei);
				// This gives the same context 4 level to the calculated items in the new keys as
				// to those in the existing keys.
				if (ei.getElementItem().equals("431005") || ei.getElementItem().equals("431000"))
				{
					ObjectSecurity os = ei.getSecurityAccess().clone(ei);
					os.setContextSecLevel(4, 2);
					ei.setSecurityAccess(os);
				}
			}
		}
		return objects;
	}
}
