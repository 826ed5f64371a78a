/*
 * Regroups Budget data on the server before a full view load, so that business units roll up to
 * their commission-level group. processOnLoadBeforeView builds one default Subledger item and one
 * default Object.Subsidiary item and gets a business-unit mapping from getBUMapping. It then runs
 * summarize on the main cell data and on every reference data set. summarize rewrites each cell
 * key with the defaults, the mapped business unit and a combined BU-Obj-Subsid item, then merges
 * keys that have become equal. Any exception is logged and added to the dispatch messages rather
 * than passed on, and the data stays in whatever state it had reached.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class VarianceSummaryCommissionView implements AddInViewOnLoadServer
{
   @Override
   public void processOnLoadAfterView(Application app, DBConnection conn, Session s, View v,
         Version version, ClassOutline co, Year year, ViewData vd, boolean isPartialLoad,
         List<CellKey> keys)
   {
   }

   @Override
   public void processOnLoadBeforeView(Application app, DBConnection conn, Session s, View v,
         Version version, ClassOutline co, Year year, CellData data,
         TreeMap<ViewColumn, CellData> referenceData, TreeMap<ViewColumn, RateTable> fxRates,
         boolean isPartialLoad, List<CellKey> keys)
   {
      try
      {
         // skip when adding data
         if (isPartialLoad)
            return;
         
         // only for Budget
         if (!co.getClassId().equals("Budget"))
            return;

         // These two item objects are shared by every rewritten key in this load.
         ElementItem sl = new ElementItem(new Element("Subledger"), "00000000");
         sl.setSecurityUnlimited(s.getUser());
         sl.getSecurityAccess().setContextSecLevel(5, 0);

         ElementItem obj = new ElementItem(new Element("Object.Subsidiary"), "0000");
         obj.setElementItemDescription("Default");
         obj.setNatAccountType("Expense");
         obj.setSecurityUnlimited(s.getUser());
         obj.getSecurityAccess().setContextSecLevel(5, 0);

         // get map for consolidation
         Map<ElementItem, ElementItem> buMap = getBUMapping(app, conn, s);

         // consolidate the cell data using existing mapping
         summarize(app, co, data, sl, obj, buMap, s.getUser());

         // consolidate the reference data
         for (CellData d : referenceData.values())
         {
            summarize(app, co, d, sl, obj, buMap, s.getUser());
         }
      }
      catch (Exception ex)
      {
         app.log("Error in " + this.getClass().getSimpleName());
         app.log(ex);
         app.appendDispatchMessage("Error in " + this.getClass().getSimpleName());
         app.appendDispatchMessage(ex.toString());
      }
   }

   /**
    * Returns the number of the tree level described "Commission", or 2 when no level has that
    * description; getBUMapping groups business units at this level.
    */
   protected int getTreeLevelNo(Tree tree)
   {
      for (TreeLevel level : tree.getLevels())
         if (level.getLevelDescription().equals("Commission"))
            return level.getLevelNo();
      return 2;
   }

   /**
    * Maps every business-unit item in the tree to a representative item for its commission-level
    * group. Items under the same group map to the first of them met in tree order, and that item
    * is renamed with the group's description. Items with no such group map to themselves. Example:
    * a group "North" holding units 100 then 110 maps both units to item 100, which is now
    * described "North".
    */
   private Map<ElementItem, ElementItem> getBUMapping(Application app, DBConnection conn, Session s) throws Exception
   {
      CoreDatasource ds = app.getCoreDataSource();
      // As a TreeMap, the map orders ElementItem keys by their natural comparison, and equal items
      // share one entry.
      Map<ElementItem, ElementItem> map = new TreeMap<>();
      
      // read the program tree
      Tree tree = ds.getTree(app, conn, s.getUser(), new Tree("Programs w Activities"), true);
      
      // load the business unit nodes of the tree
      Element element = new Element("Business Unit");
      tree = ds.getTreeNodes(app, conn, s.getUser(), tree, false, element, false, false, 
            false, 4);

      Map<ElementItem, TreeNode> baseToNode = new TreeMap<>();
      Map<TreeNode, ElementItem> nodeToRollupItem = new TreeMap<>();

      // getTreeNodePath is given this sorted copy of the nodes to look up each node's ancestors.
      ArrayList<TreeNode> nodesForPath = new ArrayList<>(tree.getNodes());
      Collections.sort(nodesForPath, new TreeNode.NodeItemComparator());
      
      int levelNo = this.getTreeLevelNo(tree);
      // Tree order matters because it decides which element item is met first under each group and
      // so becomes the representative.
      for (TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(tree.getRoot()))
      {
         if (!tn.isElementItem())
            continue;
         
         // get the path
         TreePath path = TreeUtilities.getTreeNodePath(tn, nodesForPath);
         for (Object o : path.getPath())
         {
            if (o instanceof TreeNode)
            {
               TreeNode parent = (TreeNode) o;
               // Only ancestors at the commission level that are not element items count as
               // groups.
               if (parent.getLevelNo() == levelNo && !parent.isElementItem())
               {
                  baseToNode.put(tn.getElementItem(), parent);
                  // The first item seen keeps the slot, and later items under the same group do
                  // not replace it.
                  if (!nodeToRollupItem.containsKey(parent))
                     nodeToRollupItem.put(parent, tn.getElementItem());
               }
            }
         }
         // Every element item first maps to itself, and the loop below overwrites the grouped
         // ones.
         map.put(tn.getElementItem(), tn.getElementItem());
      }
      
      // update the description of the map of Commission
      for (ElementItem base : new ArrayList<>(map.keySet()))
      {
         TreeNode parentNode = baseToNode.get(base);
         if (parentNode == null)
            continue;
         ElementItem rollup = nodeToRollupItem.get(parentNode);
         if (rollup == null)
            continue;
         // The representative item object itself is changed, so its own entry, whose key is that
         // same item, also shows the group description.
         rollup.setElementItemDescription(parentNode.getNodeDescription());
         rollup.getSecurityAccess().setContextSecLevel(5, 0);
         map.put(base, rollup);
      }
      return map;
   }

   /**
    * Rewrites every key in data in place and folds together keys that end up identical. In the
    * first pass each sorted key is removed and gets the default Subledger and Object.Subsidiary
    * items, a mapped business unit and a new BU-Obj-Subsid item joining the unit id and the object
    * id. A second pass adds each key back or consolidates it into an equal key already added.
    * Example: units 100 and 110 that both map to 100 become BU-Obj-Subsid "100.0000", so the
    * second is consolidated into the first.
    */
   private void summarize(Application app, ClassOutline co, CellData data, ElementItem sl, ElementItem obj,
         Map<ElementItem, ElementItem> buMap, User user) throws Exception
   {
      List<CellKey> transformed = new ArrayList<>();
      Element bu = new Element("Business Unit");
      Element bos = new Element("BU-Obj-Subsid");

      // create new BOS item
      List<CellKey> keys = new ArrayList<>(data.getCellKeysList());
      // sort the keys before transforming them
      Collections.sort(keys);
      for (CellKey cellKey : keys)
      {
         // The key is removed while it still has its original segments, because the same object is
         // then modified in place.
         data.removeCellKey(cellKey);
         // add default subledger and object segments
         cellKey.addKeySegmentItem(sl, co);
         cellKey.addKeySegmentItem(obj, co);

         // modify the existing BU
         ElementItem bunit = cellKey.getKeySegmentItem(bu);
         // find rollup or keep existing
         ElementItem burollup = buMap.get(bunit);
         // A mapped unit replaces the key's Business Unit segment, and an unmapped unit stays as
         // it is.
         if (burollup != null)
            cellKey.addKeySegmentItem(burollup, co);
         else
         {
            burollup = bunit;
            // An unmapped unit keeps its segment but gets the same security context level as the
            // mapped representatives.
            burollup.getSecurityAccess().setContextSecLevel(5, 0);
         }
         
         // With unit id 100 and the default object id 0000, the new item id is "100.0000".
         ElementItem bosItem = new ElementItem(bos, burollup.getElementItem() + "." + obj.getElementItem());
         bosItem.setSecurityUnlimited(user);
         bosItem.setElementItemDescription(burollup.getElementItemDescription());
         cellKey.addKeySegmentItem(bosItem, co);
         // The key id is rebuilt from the updated segments, so that lookups in the second pass
         // match on the new content.
         cellKey.updateKeyIdFromItems();
         transformed.add(cellKey);
      }

      // transform the data
      for (CellKey tKey : transformed)
      {
         // Keys re-added earlier in this pass can now match, which is where the units of one group
         // merge.
         if (data.containsCellKey(tKey))
            data.getCellKey(tKey).consolidate(tKey);
         else
            data.addCellKey(tKey);
      }
      // Refreshes data's element items to match the rewritten keys.
      data.updateElementItemsFromKeys();
   }
}
