/*
 * Reads operating (cell) data and the metadata around it from the database and assembles it into
 * view structures for the client. getViewSelectionItems fills the element, relationship or tree
 * lists a user picks from. getViewSelectionData then rebuilds the stored view, gathers the element
 * items for the pick and loads cell data through getCellData, which reads stored rows and then
 * adds virtual cells. It also loads comparative data, rate tables and exploded trees and element
 * relationships, runs on-load add-ins before and after ViewDataBuilder builds the result, and
 * attaches notes, locks and workflow status. getNewRows follows a similar path for keys being
 * inserted. Class outlines, trees, element relationships and rate tables are cached per session
 * through the session manager under fixed category names, so later calls reuse and share those
 * objects.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.Rate;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataBuilder;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.ViewReportSelection;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorServer;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Holds only static retrieval routines and declares no fields. Every method takes the Application
 * and an open DBConnection from the caller, so the caller owns the connection and any transaction
 * around it, and all state lives in the objects passed in or in the session cache.
 */
public class OperatingMethodsRetrieve
{
   /**
    * Selection Data
    */
   
   public static ViewReportSelection getViewSelectionItems(Application application, DBConnection connection, ViewReportSelection viewSelection, User user) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      
      // The selection type decides which list the client will choose from: 0 fills element items,
      // 1 fills the related element's items that base items point to, and 2 fills tree nodes. Any
      // other value matches no case, and the selection comes back unchanged.
      switch (viewSelection.getSelectionType())
      {
         case 0:         // Element items
         {
            // The selection carries a lightweight Element. It is swapped for the fully loaded one,
            // so the steps below and the returned selection work on the same instance.
            Element element = ds.getElement(application, connection, user, viewSelection.getElement());
            
            viewSelection.setElement(element);
            
            // I want non-distinct element items for views.
            ds.getElementItems(application, connection, element, user, false, false, 4);
            
            // Set once getElementItems has filled the element, so the returned element reports its
            // items as loaded.
            viewSelection.getElement().setItemsLoaded(true);
            
            // Remove some unnecessary objects
            com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities.cleanElementItems(element.getElementItems());
            com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities.cleanElementItems(element.getNonViewableElementItems());
            // Security lists and dependencies are nulled before the element is returned inside the
            // selection. Code that reads this element afterwards must not expect them to be
            // present.
            element.setUserSecurity(null);
            element.setRoleSecurity(null);
            element.setDependencies(null);
            
            // Range limiting keeps only the items that RangeUtilities places inside the
            // selection's element ranges. The viewable list is emptied and refilled from okItems,
            // and the non-viewable list is emptied. Out-of-range items and non-viewable items are
            // therefore both absent from the result.
            if (viewSelection.isLimitElementRange())
            {
               // okItems collects the items inside the ranges and removeItems collects the rest.
               // Only okItems is copied back onto the element.
               Vector<ElementItem> okItems = new Vector<ElementItem>();
               Vector<ElementItem> removeItems = new Vector<ElementItem>();
               
               for (ElementItem item : viewSelection.getElement().getElementItems())
               {
                  if (RangeUtilities.isElementItemInRange(item, viewSelection.getElementRanges()) == true)
                  {
                     okItems.addElement(item);
                  }
                  else
                  {
                     removeItems.addElement(item);
                  }
               }
               
               // Clearing and re-adding, rather than assigning a new list, keeps the Vector
               // instance the element already holds.
               viewSelection.getElement().getElementItems().removeAllElements();
               viewSelection.getElement().getElementItems().addAll(okItems);
               
               viewSelection.getElement().getNonViewableElementItems().removeAllElements();
            }
            
            break;
         }
            
         case 1:     // Element Relationship Items
         {
            // Get the Element for the selection
            Element relElement = ds.getElement(application, connection, user, viewSelection.getRelatedElement());
            
            viewSelection.setRelatedElement(relElement);
            
            // I want non-distinct element items for views.
            ds.getElementItems(application, connection, relElement, user, false, false, 4);
            
            // Get the Base Element.  Its items need to be loaded - those with relationships
            Element baseElement = viewSelection.getBaseElement();
            
            // When the base element equals the related element, the related element already loaded
            // above is reused as the base, so its items are not fetched a second time. Otherwise
            // the base is loaded separately and its items are fetched with the other boolean flag
            // set.
            if (baseElement.equals(relElement))
            {
               baseElement = relElement;
            }
            else
            {
               baseElement = ds.getElement(application, connection, user, viewSelection.getBaseElement());
               // Only get distinct items.
               ds.getElementItems(application, connection, baseElement, user, false, true, 4);
            }
            
            // Relationship info is loaded for all base items, viewable and non-viewable alike, so
            // that getRelatedElementItem below can resolve each base item's counterpart in the
            // related element.
            ds.getElementItemRelationshipInfo(application, connection, baseElement, new Vector<ElementItem>(baseElement.getAllElementItems()), user);
            
            // Go through the base and associated related items.
            List<ElementItem> relatedItems = new ArrayList<ElementItem>();
            
            // Collects, once each, every related item that at least one base item points to.
            // Example: base items A and B both point to related item X and C points to Y, giving
            // [X, Y]; the contains check stops X from being added twice. Base items with no
            // related item add nothing.
            for (ElementItem baseItem : baseElement.getAllElementItems())
            {
               ElementItem relatedElementItem = baseItem.getRelatedElementItem(relElement);
               
               if (relatedElementItem != null)
               {
                  if (relatedItems.contains(relatedElementItem) == false)
                  {
                     relatedItems.add(relatedElementItem);
                  }
               }
            }
            
            // retainAll drops related items that no base item points to, so the selectable list
            // holds only related items that take part in a relationship.
            relElement.getElementItems().retainAll(relatedItems);
            
            // Remove some unnecessary objects
            com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities.cleanElementItems(relElement.getElementItems());
            // The non-viewable list is emptied outright. Related items that are not viewable are
            // therefore not returned with this selection.
            relElement.getNonViewableElementItems().removeAllElements();
            
            viewSelection.getRelatedElement().setItemsLoaded(true);
            
            relElement.setUserSecurity(null);
            relElement.setRoleSecurity(null);
            relElement.setDependencies(null);
            
            break;
         }
         
         case 2:      // Tree nodes
         {
            Tree tree = ds.getTree(application, connection, user, viewSelection.getTree(), true);
            viewSelection.setTree(tree);
            
            // The tree element is loaded separately from the tree and placed back on the
            // selection, so the nodes fetched below hang their items off this instance.
            Element treeElement = ds.getElement(application, connection, user, viewSelection.getTreeElement());
            viewSelection.setTreeElement(treeElement);
            
            // Element items are needed on the tree in three cases: when children are shown, when a
            // single level is shown, or when only viewable nodes are kept. Only the remaining
            // case, nodes only across all levels, reaches the else branch, which calls
            // getTreeNodes with its first boolean set to true.
            if (!viewSelection.isShowOnlyNodes() || viewSelection.isShowOneLevelOnly() || viewSelection.isShowOnlyViewableNodes())
            {
               // Get the tree nodes but do not allow distinct item - views need a tree path non distinct
               ds.getTreeNodes(application, connection, user, tree, false, treeElement, false, false, false, 4);
               
               // Remove some unnecessary objects
               com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Utilities.cleanTreeNodeElementItems(tree.getNodes());
               treeElement.getNonViewableElementItems().removeAllElements();
            }
            else  // Node only, all levels
            {
               ds.getTreeNodes(application, connection, user, tree, true, treeElement, false, false, false, 4);
            }
            
            // Marked as built once either branch above has fetched the nodes.
            tree.setNodesBuilt(true);
            
            treeElement.setUserSecurity(null);
            treeElement.setRoleSecurity(null);
            treeElement.setDependencies(null);
            
            // For viewable-only selections, branches whose paths end without any element item are
            // pruned first. tree.getNodes() is then rebuilt from the surviving containers: each
            // TreeNode container, followed by its direct element children, in container order.
            // Containers whose user object is not a TreeNode are skipped at both levels.
            if (viewSelection.isShowOnlyViewableNodes())
            {
               // Remove nodes without items.
               TreeUtilities.removePathsWithNoElementItems(tree.getRoot());
               
               // Add all nodes with items back in.
               tree.getNodes().clear();
               
               for(TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot()))
               {
                  if (!(tnc.getUserObject() instanceof TreeNode))
                  {
                     continue;
                  }
                  
                  TreeNode node = (TreeNode)tnc.getUserObject();
                  tree.getNodes().add(node);
                  
                  for(TreeNodeContainer ctnc : tnc.getElementChildren())
                  {
                     if (!(ctnc.getUserObject() instanceof TreeNode))
                     {
                        continue;
                     }
                     
                     TreeNode enode = (TreeNode)ctnc.getUserObject();
                     
                     tree.getNodes().add(enode);
                  }
               }
            }
            
            // The one-level list is emptied on every call, so it stays empty unless the one-level
            // branch below refills it.
            tree.getOneLevelNodes().clear();
            
            // Only show the tree for a particular level
            if (viewSelection.isShowOneLevelOnly())
            {
               TreeLevel level = viewSelection.getShowTreeLevelOnly();
               
               // The level held by the selection may be a separate, equal instance. When the tree
               // has an equal level, the tree's own instance replaces it on the selection. If none
               // matches, the selection's level is still used for the comparison below and may
               // match no node.
               if (tree.getLevels().contains(level) == true)
               {
                  int i = tree.getLevels().indexOf(level);
                  level = tree.getLevels().elementAt(i);
                  viewSelection.setShowTreeLevelOnly(level);
               }
               
               for (TreeNode node : tree.getNodes())
               {
                  if (node.getTreeLevel() != null)
                  {
                     if (node.getTreeLevel().equals(level))
                     {
                        // In nodes-only mode, element-item nodes on the level are left out;
                        // otherwise every node on the level is kept. Nodes without a level never
                        // match.
                        if (!viewSelection.isShowOnlyNodes() ||
                             viewSelection.isShowOnlyNodes() && !node.isElementItem())
                        {
                           tree.getOneLevelNodes().add(node);
                        }
                     }
                  }
               }
            }
            
            // Attach the children items, if required.  If either node or level is fetched, then we retrieve evaluation lists not children.
            // So really, it is only when we include children that we need to attach
            if (!viewSelection.isShowOnlyNodes() && !viewSelection.isShowOneLevelOnly())
            {
               // Reached only when children are shown and neither nodes-only nor one-level is set.
               // getChildNodeContainers returns the root's descendant containers, and each one has
               // attachElementItems called on it.
               Vector<TreeNodeContainer> allNodes = TreeUtilities.getChildNodeContainers(tree.getRoot());
               
               for (TreeNodeContainer tnc : allNodes)
               {
                  tnc.attachElementItems();
               }
            }
            
            // Only show the nodes on the tree
            if (viewSelection.isShowOnlyNodes() && !viewSelection.isShowOneLevelOnly())
            {
               // Nodes only, across all levels: element children are removed from every container,
               // element-item nodes are filtered out of the node list, and both item lists of the
               // tree element are emptied. Only the structural nodes remain.
               Vector<TreeNodeContainer> allNodes = TreeUtilities.getChildNodeContainers(tree.getRoot());
               
               // Remove the children!
               for(TreeNodeContainer tnc : allNodes)
               {
                  tnc.getElementChildren().removeAllElements();
               }
               
               ArrayList<TreeNode> netns = new ArrayList<TreeNode>();
               
               for (TreeNode tn : tree.getNodes())
               {
                  if (!tn.isElementItem())
                  {
                     netns.add(tn);
                  }
               }
               
               // setNodes replaces the node list with the filtered list instead of editing the old
               // one in place.
               tree.setNodes(netns);
               
               // The tree element's items are emptied as well, so no item data goes out with a
               // nodes-only selection.
               treeElement.getElementItems().removeAllElements();
               treeElement.getNonViewableElementItems().removeAllElements();
            }
            
            break;
         }
      }
      
      // The same selection object that was passed in is returned, now holding the loaded element,
      // related element or tree.
      return viewSelection;
   }
   
   /**
    * Builds a complete ViewData for one selected element item, related item or tree node in one
    * version and year. secure is passed to getCellData and the comparative load to filter by
    * security. lock releases this session's earlier locks on the version, class and year and later
    * locks the new keys. existingData with a non-null existingCellData reuses the supplied cell
    * data instead of querying, and it also sets ignoreHiddenRows on the builder.
    */
   public static ViewData getViewSelectionData(Application application, DBConnection connection, ViewSelection viewSelection, Session session, boolean secure, boolean lock, boolean existingData, CellData existingCellData, Locale locale) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      User user = session.getUser();
      Translator translator = new Translator(application, locale);
      // Settings are read as translations: a flag is on when its localized name equals the
      // localized name of "Yes", ignoring case. A key whose translation does not match "Yes"
      // leaves the flag off.
      boolean linesItemsForComp = translator.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS").equalsIgnoreCase(translator.getLocalName("Yes"));
      boolean linesItemsForCompReoderOnSource = translator.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS_ORDER_ON_SOURCE").equalsIgnoreCase(translator.getLocalName("Yes"));
      
      //
      // CLASS
      //
      ClassOutline co = viewSelection.getView().getClassOutline();
      
      // For Performance, try and get the class from the cache.
      co = getCachedClassOutline(application, connection, session, co);
      
      // getCachedClassOutline returns the object held in the session cache, so emptying these
      // security vectors also empties them on the cached class.
      co.getUserSecurity().removeAllElements();
      co.getRoleSecurity().removeAllElements();
      
      //
      // VERSION
      //
      Version version = viewSelection.getSelectedVersion();
      // The selected version is reloaded through the datasource before use. lockKeys below reads
      // this version's security access.
      version = ds.getVersion(application, connection, user, version);

      version.getUserSecurity().removeAllElements();
      version.getRoleSecurity().removeAllElements();
      
      //
      // View - we have to restore the selection object.
      //
      View view = new View(co, viewSelection.getView().getViewId());
      // The view is rebuilt from its id and its details are reloaded. The client's selected item,
      // related item, node and year, together with the freshly loaded version, are then copied
      // onto the stored selection. From the next assignment on, the stored selection replaces the
      // parameter for the rest of the method.
      ds.getViewDetails(application, connection, user, view, false);
      
      view.getViewDefinition().getViewSelection().setSelectedElementItem(viewSelection.getSelectedElementItem());
      view.getViewDefinition().getViewSelection().setSelectedRelatedElementItem(viewSelection.getSelectedRelatedElementItem());
      view.getViewDefinition().getViewSelection().setSelectedTreeNode(viewSelection.getSelectedTreeNode());
      view.getViewDefinition().getViewSelection().setSelectedVersion(version);
      view.getViewDefinition().getViewSelection().setSelectedYear(viewSelection.getSelectedYear());
      
      viewSelection = view.getViewDefinition().getViewSelection();
      
      // Release any locks on this version in this session.   It has been returned for use
      if (lock)
      {
         // An empty key id builds a CellKey for the version, class and year as a whole. Its object
         // type, id and context are passed to releaseLocks for this session, with "*" as the last
         // argument.
         CellKey unlock = new CellKey(viewSelection.getSelectedVersion(), co, viewSelection.getSelectedYear(), "");
         
         application.getLockManager().releaseLocks(session, unlock.getObjectType(), unlock.getObjectId(), unlock.getObjectContext(), "*");
      }
      
      Vector<ElementItem> elementItems = new Vector<ElementItem>();
      ArrayList<TreeNodeNote> selNodeNotes = new ArrayList<TreeNodeNote>();
      ArrayList<ElementItemNote> selItemNotes = new ArrayList<ElementItemNote>();
      
      switch (viewSelection.getSelectionType())
      {
         // The single selected item is the whole selection. Its security is resolved against the
         // selection element, and that item's own notes are fetched.
         case 0:         // Element items
         {
            // Add the selected element item (single)
            elementItems.addElement(viewSelection.getSelectedElementItem());
            
            getElementItemSecurity(application, connection, user, viewSelection.getElement(), elementItems);
            
            // These notes come from the selection item itself. They are merged into the per-item
            // note map after the view is built.
            selItemNotes = ds.getElementItemNotes(application, connection, viewSelection.getSelectedElementItem());
            
            break;
         }
         // For a relationship selection, the base-element items related to the chosen related item
         // become the selection. Their security is resolved against the base element, while the
         // notes come from the related item itself.
         case 1:    // Element Relationship Items
         {
            // Get the related list of element items at relelement(s) level
            // for the selected Base Element Item.
            elementItems = ds.getRelatedElementItems(application, connection, viewSelection.getBaseElement(), viewSelection.getSelectedRelatedElementItem(), user);
            
            getElementItemSecurity(application, connection, user, viewSelection.getBaseElement(), elementItems);               
            
            // Get selected notes.
            selItemNotes = ds.getElementItemNotes(application, connection, viewSelection.getSelectedRelatedElementItem());
            
            break;
         }
         
         case 2:      // Tree nodes
         {
            // If we are building a view for a tree node, then we must get all the element items
            // for that tree node.
            TreeNode tn = viewSelection.getSelectedTreeNode();
            
            // A node that is itself an element item contributes just that item and its item notes.
            // A structural node contributes every item beneath it under the tree element and
            // carries node notes instead of item notes.
            if (tn.isElementItem())
            {
               // The node may not have been fully realised.
               elementItems.addElement(tn.getElementItem());
               selItemNotes = ds.getElementItemNotes(application, connection, tn.getElementItem());
            }
            else
            {
               elementItems = ds.getElementItemsForNode(application, connection, user, tn, viewSelection.getTreeElement());
               selNodeNotes = ds.getTreeNodeNotes(application, connection, tn);
            }
             
            // Security for a tree selection is resolved against the tree element, whichever of the
            // two branches filled elementItems.
            getElementItemSecurity(application, connection, user, viewSelection.getTreeElement(), elementItems);
            
            break;
         }
      }
      
      ClassOutline classOutline = viewSelection.getView().getClassOutline();
      Year year = viewSelection.getSelectedYear();
      CellData cellData = null;
      
      // Line items are needed when the view shows them or computes a column from them. The last
      // argument of getCellData is balancesOnly, so it is true only when neither applies.
      boolean extractLineItems = view.getViewDefinition().isLineItems() || view.getViewDefinition().isCalculatedColumnFromLineItems();
      boolean ignoreHiddenRows = false;
      
      // Supplied cell data is used only when existingData is set and the data is non-null.
      // Otherwise it is read fresh, with security attached and the secure flag passed through.
      if (existingData && existingCellData != null)
      {
         cellData = existingCellData;
         ignoreHiddenRows = true;
      }
      else
      {
         cellData = getCellData(application, connection, session, version, classOutline, year, elementItems, true, secure, false, false, !extractLineItems);
      }
      
      // Comparatives are fetched for the same elementItems with allData false. Their balancesOnly
      // flag follows the VIEW_SHOW_COMP_LINE_ITEMS setting rather than the view definition.
      TreeMap<ViewColumn, CellData> comparativeData = getCellDateForComparatives(application, connection, session, view, version, classOutline, year, elementItems, false, !linesItemsForComp);
      // One rate table is made per lookup column. Those tables can come from the session cache.
      TreeMap<ViewColumn, RateTable> rateTables = getRateTables(application, connection, session, view, version, classOutline, year);
      
      // Tree rels
      explodeTreesForComparatives(application, connection, session, view);
      // Trees and element relationships used by columns are replaced with loaded copies before the
      // add-ins and the builder see the view.
      explodeTreesForTreeRels(application, connection, session, view);
      
      // Element rels
      explodeElementsForElementRels(application, connection, session, view);
      
      // APPLY any onload add ins at a cellData level
      
      processOnLoadAddIns(application, connection, session, view, version, classOutline, year, null, cellData, comparativeData, rateTables, true, false, new ArrayList<CellKey>());
      
      // We now have all the data. Build a ViewData from that.
      ViewDataBuilder builder = new ViewDataBuilder(translator, view, cellData, comparativeData, rateTables);
      builder.setIgnoreHiddenRows(ignoreHiddenRows);
      // The buildView arguments include the ALLOW_CALCED_DATA_ROWS setting and both comparative
      // line-item settings read at the top of the method.
      ViewData viewData = builder.buildView(true, false, translator.getLocalName("ALLOW_CALCED_DATA_ROWS").equalsIgnoreCase(translator.getLocalName("Yes")), false, linesItemsForComp, linesItemsForCompReoderOnSource);
      
      // Default now causes folding of single rows.
      viewData.getRootRow().expandSingleRows();
      
      // The current period and the current year are read after the build and stored on the result.
      viewData.setCurrentPeriod( ds.getCurrentPeriod(application, connection, user, classOutline, true) );
      viewData.setCurrentYear( ds.getCurrentYear(application, connection, user) );
   
      viewData.setSelectionElementItems(elementItems);
      
      // Notes are fetched only for the items that getValidElementItems returns from the built
      // view, not for the whole selection list.
      Vector<ElementItem> nElementItems = viewData.getValidElementItems(elementItems);
      
      // Item notes and key notes are read with one query per valid item each, so their cost grows
      // with the number of items.
      TreeMap<ElementItem, ArrayList<ElementItemNote>> itemNotes = getNotesForElementItems(application, connection, version, classOutline, year, nElementItems);
      TreeMapSet<CellKey> comboNotes = getKeyNotesForElementItems(application, connection, version, classOutline, year, nElementItems, user);
      
      // Merge the selection notes with normal element item notes.
      for (ElementItemNote snote : selItemNotes)
      {
         // Selection notes are merged into the per-item map: a missing list is created, and a note
         // already present by equals is not added again. Example: item notes [n1] plus selection
         // notes [n1, n2] give [n1, n2].
         ArrayList<ElementItemNote> notes = itemNotes.get(snote.getElementItem());
         
         if (notes == null)
         {
            notes = new ArrayList<ElementItemNote>();
            itemNotes.put(snote.getElementItem(), notes);
         }
         
         if (notes.contains(snote) == false)
         {
            notes.add(snote);
         }
      }
      
      viewData.setItemNotes(itemNotes);
      // Node notes are set only by a structural tree-node selection; otherwise this list stays
      // empty.
      viewData.setNodeNotes(selNodeNotes);
      viewData.setComboNotes(comboNotes);
      
      // Lock all the keys immediately, to avoid race conditions with changing to batch mode.
      if (lock)
      {
         // lockKeys can return without locking anything when the class or version access, the
         // class update flags or the version-class-year update flags do not allow changes.
         lockKeys(application, session, cellData, version, co, year);
      }
      
      // attach WF status to all cells
      ds.attachWorkflowStatus(application, connection, session, viewData.getCellData(), elementItems);
      
      // The second add-in pass receives the built viewData with beforeViewBuilt false. The earlier
      // pass ran on the cell data alone with a null viewData.
      processOnLoadAddIns(application, connection, session, view, version, classOutline, year, viewData, cellData, comparativeData, rateTables, false, false, new ArrayList<CellKey>());
      
      return viewData;
   }
   
   /**
    * Loads in two steps on one CellData: getCellDataBase reads the stored rows for the selection,
    * then addVirtualCellData adds virtual cells to the same object. balancesOnly reaches only the
    * base step.
    */
   public static CellData getCellData(Application application, DBConnection connection, Session session, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems, boolean attachSecurity, boolean secure, boolean keysOnly, boolean all, boolean balancesOnly) throws Exception
   {
      CellData cellData = getCellDataBase(application, connection, session, version, classOutline, year, elementItems, attachSecurity, secure, keysOnly, all, balancesOnly);
      
      addVirtualCellData(application, connection, session, cellData, version, classOutline, year, elementItems, attachSecurity, secure, keysOnly, all);
      
      return cellData;
   }
   
   /**
    * Returns an empty CellData for the version, class and year when either one's context security
    * level is zero or below. Otherwise it can attach element security to the key elements and then
    * loads rows, batching large selections.
    */
   public static CellData getCellDataBase(Application application, DBConnection connection, Session session, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems, boolean attachSecurity, boolean secure, boolean keysOnly, boolean all, boolean balancesOnly) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      CellData cellData = new CellData(version, classOutline, year);
      
      // Context level 2 is read on the version and context level 4 on the class. A null security
      // access skips that check, and loading continues.
      if (version.getSecurityAccess() != null)
      {
         if (version.getSecurityAccess().getContextSecLevel(2) <= 0)
         {
            return cellData;
         }
      }
      
      if (classOutline.getSecurityAccess() != null)
      {
         if (classOutline.getSecurityAccess().getContextSecLevel(4) <= 0)
         {
            return cellData;
         }
      }
      
      // Each key element of the class is given the user's element security. The per-item security
      // steps in getCellDataForElementItems combine it with the item-level lists.
      if (attachSecurity || secure)
      {
         ArrayList<Element> keyElements = cellData.getKeyElements();
         
         for(Element element : keyElements)
         {
            ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, session.getUser(), element);
            
            element.setSecurityAccess(os);
         }
      }
      
      // Every item-restricted query binds one element id, and it is taken from the first item.
      // With no items it stays a blank Element; then only the all path continues, and that path
      // never binds the element id.
      Element selectionElement = new Element("");
      
      if (elementItems.size() > 0)
      {
         selectionElement = elementItems.get(0).getElement();
      }
      
      // Loading goes ahead when all is set, or when there is at least one item. An empty selection
      // without all returns the CellData with no keys.
      if ((elementItems.size() > 0 && !all) || all)
      {
         // Fetch in batches of at most max selection items
         int max = 1000;
         int s = 0;
         
         // Batching applies only to more than 1000 items, and never when all is set. Each pass
         // covers items s to e inclusive. Example: with 2500 items the passes cover 0-999,
         // 1000-1999 and 2000-2499; the last pass clamps e to 2499 and sets brk.
         if ((elementItems.size() > max && !all) == true)
         {
            while (true)
            {
               int e = (s + max - 1);
               boolean brk = false;
               
               if (e >= elementItems.size() - 1)
               {
                  e = elementItems.size() - 1;
                  brk = true;
               }
               
               // subList's end index is exclusive, hence e + 1. The slice is copied into a Vector
               // because getCellDataForElementItems takes one.
               Vector<ElementItem> vei = new Vector<ElementItem>(elementItems.subList(s, e + 1));
            
               getCellDataForElementItems(application, connection, session.getUser(), selectionElement, vei, cellData, secure, keysOnly, all, balancesOnly);
               
               if (brk)
               {
                  break;
               }
               
               s += max;
            }
         }
         else
         {
            // Up to 1000 items, or any load with all set, goes through a single call.
            getCellDataForElementItems(application, connection, session.getUser(), selectionElement, elementItems, cellData, secure, keysOnly, all, balancesOnly);
         }
         
         // With secure set, keys left with no data access are removed once, after every batch has
         // been loaded into cellData.
         if (secure)
         {
            // Remove any cell keys with no access to any data
            cellData.removeKeysWithNoDataAccess();
         }
      }
      
      return cellData;
   }
   
   /**
    * Hands the same arguments, except balancesOnly, to the capital plan datasource, which adds its
    * virtual cell data to cellData.
    */
   private static void addVirtualCellData(Application application, DBConnection connection, Session session, CellData cellData, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems, boolean attachSecurity, boolean secure, boolean keysOnly, boolean all) throws Exception
   {
      application.getCapitalPlanDataSource().addVirtualCellData(application, connection, session, cellData, version, classOutline, year, elementItems, attachSecurity, secure, keysOnly, all);
   }
   
   /**
    * For each comparative column, loads cell data for the column's version, or the main one, and
    * for its year, or the main one, shifted by the column's year offset. Every key is then given
    * the main version and year, so comparative keys line up with the keys of the main data.
    * Example: same version, same year and offset -1 loads the prior year's data keyed as the main
    * year.
    */
   private static TreeMap<ViewColumn, CellData> getCellDateForComparatives(Application application, DBConnection connection, Session session, View view, Version mainVersion, ClassOutline classOutline, Year mainYear, Vector<ElementItem> elementItems, boolean allData, boolean balancesOnly) throws Exception
   {
      TreeMap<ViewColumn, CellData> comparatives = new TreeMap<ViewColumn, CellData>();
      CoreDatasource ds = application.getCoreDataSource();
      
      for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
      {
         if (!viewColumn.isComparativeColumn())
         {
            continue;
         }
         
         Version version = mainVersion;
         
         if (!viewColumn.isCompSameVersion())
         {
            // With a separate comparative version, the column's own version object is used
            // directly, without reloading it.
            version = viewColumn.getCompVersion();
         }
         
         Year year = mainYear;
         
         if (!viewColumn.isCompSameYear())
         {
            year = viewColumn.getCompYear();
         }
         
         int offset = viewColumn.getCompYearOffset();
         
         // The offset is applied to whichever year was chosen, including the comparative column's
         // own year.
         year = year.getOffsetYear(offset);
         
         // Get the Cell Data
         CellData cellData = getCellData(application, connection, session, version, classOutline, year, elementItems, true, true, false, allData, balancesOnly);
         
         // Fix up the years back to the main years.
         
         // Reset the key's year and version
         Iterator<CellKey> cellKeys = cellData.getCellKeys();
         
         while (cellKeys.hasNext())
         {
            CellKey cellKey = cellKeys.next();
            
            // The keys are restamped in place after loading. Comparative cells therefore carry the
            // main version and year, not the ones they were read from.
            cellKey.setVersion(mainVersion);
            cellKey.setYear(mainYear);
         }
         
         // The current period is looked up again for each comparative column and set on that
         // column's data.
         ClassColumn currentPeriod = ds.getCurrentPeriod(application, connection, session.getUser(), classOutline, true);
         cellData.setCurrentPeriod(currentPeriod);
         
         // Keyed by ViewColumn in a TreeMap, so each column keeps one entry according to
         // ViewColumn's ordering.
         comparatives.put(viewColumn, cellData);
      }
      
      return comparatives;
   }
   
   /**
    * For comparative columns of comparative type 3, replaces each column's rollup tree with a
    * fully built copy. The copy comes from the session cache under "treesforviews" with a blank
    * context, or it is built by stripping the tree, loading its nodes without security, sorting
    * them and caching the result.
    */
   private static void explodeTreesForComparatives(Application application, DBConnection connection, Session session, View view) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      
      // Explode any trees out
      for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
      {
         if (!viewColumn.isComparativeColumn())
         {
            continue;
         }
         
         if (viewColumn.getComparativeType() != 3)
         {
            continue;
         }
         
         Tree tree = viewColumn.getCompRollupTree();
         
         // Try and get it from cache. We try and use equals which may not be deep...
         Tree cachedTree = (Tree)application.getSessionManager().getCachedItem(session, "treesforviews", "", tree);
         
         // On a cache hit the cached tree object itself is placed on the column, so every view
         // that hits the cache shares one instance.
         if (cachedTree != null)
         {
            tree = cachedTree;
            viewColumn.setCompRollupTree(tree);
         }
         else
         {
            // A rollup tree with a blank id ends the loop through break, so comparative columns
            // after it are not processed in this call.
            if (tree.getTreeId().trim().length() == 0)
            {
               break;
            }
            
            // The column's tree is replaced by a stripped clone before nodes are loaded, so the
            // loaded nodes and the cached object both belong to the clone.
            tree = tree.cloneStripped();
            viewColumn.setCompRollupTree(tree);
            
            ds.getTreeNodes(application, connection, session.getUser(), tree, true, null, false, false, true, 0); // No security.
            
            // Nodes are sorted with NodeItemComparator before caching, so cached trees come back
            // already sorted.
            Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());
            
            application.getSessionManager().addCachedItem(session, "treesforviews", "", tree);   // Not by element item
         }
      }
   }
   
   /**
    * Follows the comparative pattern for tree-relationship columns, with two differences. Cache
    * entries are keyed by the column's relationship element as well as the tree, and nodes are
    * loaded against that element, so one tree can be cached once per element. A blank tree id
    * skips just that column.
    */
   private static void explodeTreesForTreeRels(Application application, DBConnection connection, Session session, View view) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      
      // Explode any trees out
      for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
      {
         if (!viewColumn.isTreeRelColumn())
         {
            continue;
         }
         
         Tree tree = viewColumn.getRelationshipTree();
         Element element = viewColumn.getTreeElementRelationship();
         
         // Try and get it from cache. We try and use equals which may not be deep...
         Tree cachedTree = (Tree)application.getSessionManager().getCachedItem(session, "treesforviews", element, tree);
         
         // As with comparatives, a cache hit places the shared cached tree on the column.
         if (cachedTree != null)
         {
            tree = cachedTree;
            viewColumn.setRelationshipTree(tree);
         }
         else
         {
            if (tree.getTreeId().trim().length() == 0)
            {
               continue;
            }
            
            tree = tree.cloneStripped();
            viewColumn.setRelationshipTree(tree);
            
            ds.getTreeNodes(application, connection, session.getUser(), tree, false, element, false, false, true, 0); // No security.
            
            Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());
            
            application.getSessionManager().addCachedItem(session, "treesforviews", element, tree);   // By element item
         }
      }
   }
   
   /**
    * For element-relationship columns, replaces the base element with a stripped copy whose items
    * each carry exactly one relationship: the related item from getRelatedElementItemsList. The
    * copy is cached under "elementsforviews", keyed by the related element and the base element.
    */
   private static void explodeElementsForElementRels(Application application, DBConnection connection, Session session, View view) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      
      // Explode any element relationships out
      for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
      {
         if (!viewColumn.isElementRelColumn())
         {
            continue;
         }
         
         Element baseElement = viewColumn.getBaseElement();
         Element relatedElement = viewColumn.getRelatedElement();
         
         // Try and get it from cache. We try and use equals which may not be deep...
         Element cachedElement = (Element)application.getSessionManager().getCachedItem(session, "elementsforviews", relatedElement, baseElement);
         
         if (cachedElement != null)
         {
            baseElement = cachedElement;
            viewColumn.setBaseElement(baseElement);
         }
         else
         {
            // A null or blank base or related element id skips the column only when the cache has
            // no entry for it.
            if (baseElement == null || baseElement.getElementId().trim().length() == 0)
            {
               continue;
            }
            
            if (relatedElement == null || relatedElement.getElementId().trim().length() == 0)
            {
               continue;
            }
            
            // The map pairs each base item with one related item, so a base item ends up with
            // exactly one relationship even if it had more before.
            TreeMap<ElementItem, ElementItem> rels = ds.getRelatedElementItemsList(application, connection, baseElement, relatedElement, session.getUser());
            
            baseElement = baseElement.cloneStripped();
            viewColumn.setBaseElement(baseElement);
            
            // Each base item's relationship vector is cleared and refilled with only its mapped
            // related item before the item is added to the copy. The items come from the map, so
            // they are changed in place.
            for (ElementItem baseItem : rels.keySet())
            {
               ElementItem relatedItem = rels.get(baseItem);
               
               baseItem.getElementItemRelationships().removeAllElements();
               baseItem.getElementItemRelationships().addElement(relatedItem);
               
               baseElement.getElementItems().addElement(baseItem);
            }
            
            // Sort in natural order
            Collections.sort(baseElement.getElementItems(), new ElementItem.NaturalSort());
            
            // The cached value is the stripped copy with its naturally sorted items, which later
            // cache hits share.
            application.getSessionManager().addCachedItem(session, "elementsforviews", relatedElement, baseElement);   // Not by element item
         }
      }
   }
   
   /**
    * Core loader behind getCellDataBase. With all false, every query is restricted to the given
    * items of selectionElement; with all true, the _ALL statements run without item parameters. In
    * order, it reads the element items used by keys, marks archived items, attaches security,
    * reads the unique key ids, links key segments to items and then, unless keysOnly, reads cell
    * items and cells into cellData.
    */
   private static void getCellDataForElementItems(Application application, DBConnection connection, User user, Element selectionElement, Vector<ElementItem> selectionItems, CellData cellData, boolean secure, boolean keysOnly, boolean all, boolean balancesOnly) throws Exception
   {
      // An empty selection returns at once unless all is set.
      if (selectionItems.isEmpty() && !all)
      {
         return;
      }
      
      CoreDatasource ds = application.getCoreDataSource();
      Version version = cellData.getVersion();
      ClassOutline classOutline = cellData.getClassOutline();
      Year year = cellData.getYear();
      
      // One placeholder per selection item is built for the IN list. Example: three items give
      // "?,?,?", and the statement's parameter count is raised by three to match.
      int noAdditionalParams = selectionItems.size();   // Must add extra question marks.
      
      StringBuffer s = new StringBuffer();
      
      for (int p = 0; p < noAdditionalParams; p++)
      {
         s.append("?");
         
         if (p < (noAdditionalParams - 1))
         {
            s.append(",");
         }
      }
      
      //
      // All Element Items (of all types) on keys
      //
      
      ArrayList<ElementItem> currentElementItems = new ArrayList<ElementItem>();
      // Items already in cellData from earlier batches are captured before this batch adds any.
      // They are not put through the archive and security steps again and are merged back in
      // later.
      ArrayList<ElementItem> existingElementItems = new ArrayList<ElementItem>(cellData.getElementItemsList());
      DBStatement stmt;
      
      if (!all)
      {
         DBExecutableObject eo = connection.getExecutableObject(0, "CELL_RELATED_ELEMENT_ITEMS_DYN");
         
         // For a single item, the IN clause is rewritten to an equality before @1 is replaced, so
         // "in (@1)" ends up as "= ?".
         if (selectionItems.size() == 1)
         {
            eo.setStatement(eo.getStatement().replace("in (@1)", "= @1"));
         }
         
         eo.setStatement(eo.getStatement().replace("@1", s.toString()));
         // The parameter count on the executable object must include the added placeholders, or
         // the bindings below would not match the statement.
         eo.setNoParameters(eo.getNoParameters() + noAdditionalParams);
         stmt = connection.createStatement(eo);
      }
      else
      {
         stmt = connection.createStatement(0, "CELL_RELATED_ELEMENT_ITEMS_ALL");
      }
      
      // The bind order must match the statement: version id, class id, year, then, for selections
      // only, the element id and each item code.
      stmt.addParameter(cellData.getVersion().getVersionId());
      stmt.addParameter(cellData.getClassOutline().getClassId());
      stmt.addParameter(cellData.getYear().getYear());
      
      if (!all)
      {
         stmt.addParameter(selectionElement.getElementId());
         
         for (ElementItem selectionItem : selectionItems)
         {
            stmt.addParameter(selectionItem.getElementItem());
         }
      }
            
      DBResults results = stmt.execute(all == false);
      DBRow row;

      // Each row gives element id, item code, description, natural account type, display order and
      // disabled flag. The element is replaced by the key element held in cellData when there is
      // one, so items share that instance and its security access.
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         Element element = new Element(row.getField(0).getSData());
         
         Element melement = cellData.getKeyElement(element);
         
         if (melement != null)
         {
            element = melement;
         }
         
         ElementItem item = new ElementItem(element, row.getField(1).getSData());
         item.setElementItemDescription(row.getField(2).getSData());
         item.setNatAccountType(row.getField(3).getSData());
         item.setDisplayOrder(row.getField(4).getIData());
         item.setDisabled(row.getField(5).getBoolData());
         
         // The result of addElementItem decides whether the item is new to cellData. Only new
         // items go into currentElementItems for the archive and security steps.
         if (cellData.addElementItem(item))
         {
            currentElementItems.add(item);
         }
      }
      
      // Deal with one amalgamated list. Sort both lists
      ElementItem.NaturalSort eiNatSort = new ElementItem.NaturalSort();
      // Both lists are sorted with the same NaturalSort that binarySearch uses below; a search
      // with a different order would give wrong indexes.
      Collections.sort(currentElementItems, eiNatSort);
      Collections.sort(existingElementItems, eiNatSort);
      
      // Rebuild selection items with only those that exist in the current and existing item lists.
      Vector<ElementItem> nselectionItems = new Vector<ElementItem>();
      
      for (ElementItem selectionItem : selectionItems)
      {
         // A selection item is kept for the later queries only if it was found among the new or
         // the previously loaded items. Items that appear on no key drop out here.
         int ic = Collections.binarySearch(currentElementItems, selectionItem, eiNatSort);
         int ie = Collections.binarySearch(existingElementItems, selectionItem, eiNatSort);
         
         if (ic >= 0 || ie >= 0)
         {
            nselectionItems.add(selectionItem);
         }
      }
      
      // If no selection item survives and all is false, the method returns after the item query
      // alone; no keys or cells are read for this batch.
      if (nselectionItems.isEmpty() && !all)
      {
         return;
      }
      
      // The placeholder list is rebuilt for the filtered items and is used by every later dynamic
      // statement.
      noAdditionalParams = nselectionItems.size();
      
      s = new StringBuffer();
      
      for (int p = 0; p < noAdditionalParams; p++)
      {
         s.append("?");
         
         if (p < (noAdditionalParams - 1))
         {
            s.append(",");
         }
      }
      
      //
      // Elements need to get read with archived indicator.
      //

      if (currentElementItems.size() < 25)
      {
         // With fewer than 25 new items, archived state is read per item. From 25 up, the archived
         // list is read once per element and matched by binary search, so the number of queries
         // follows the number of elements, not the number of items.
         for (ElementItem item : currentElementItems)
         {
            boolean isArchived = ds.isElementItemArchived(application, connection, item);
            item.setArchived(isArchived);
         }
      }
      else
      {
         // Faster to get the archived items for each element and test
         
         // List of the elements (no dupes)
         TreeMap<Element, List<ElementItem>> elementList = new TreeMap<Element, List<ElementItem>>();
         
         // Groups the new items by element, so each element's archived list is read once.
         for (ElementItem item : currentElementItems)
         {
            Element element = item.getElement();
            
            List<ElementItem> items = elementList.get(element);
            
            if (items == null)
            {
               items = new ArrayList<ElementItem>();
               elementList.put(element, items);
            }
            
            items.add(item);
         }
         
         // Now, for each element, get the archived and test for existance on each
         int i = 0;
         
         for (Element element : elementList.keySet())
         {
            List<ElementItem> master = elementList.get(element);
            Collections.sort(master, eiNatSort);
            
            for (ElementItem ei : ds.getArchivedElementItems(application, connection, element))
            {
               // The search runs against that element's sorted new items. An archived item that is
               // not among them gives a negative index and is ignored.
               i = Collections.binarySearch(master, ei, eiNatSort);
               
               if (i < 0)
               {
                  continue;
               }
               
               // Only true is ever set here; items not found keep their current archived value.
               master.get(i).setArchived(true);
            }
         }
      }
      
      //
      // Do we actually need SECURITY this data (in read mode)?
      // Get ALL the SECURITY for the USER for the element items
      
      // secure = user must only see what he or she is allowed to.  If this is in
      // edit mode, we may not have a user security list to attach the data to!
      
      if (currentElementItems.size() > 0 && secure && !all && nselectionItems.size() <= application.getParameters().getElementItemSecurityFetchAllThreshold())
      {
         // This branch runs when there are new items, secure is set, all is false and the filtered
         // selection size is within the configured fetch-all threshold. With other than one class
         // key, user and role security lists are fetched per selection item and merged through
         // TreeSets to drop duplicates.
         if (classOutline.getClassKeys().size() != 1)
         {
            // Faster to get the lists for each item than get all the items. 
            
            TreeSet<ObjectSecurity> userSecuritySet = new TreeSet<ObjectSecurity>();
            TreeSet<ObjectSecurity> roleSecuritySet = new TreeSet<ObjectSecurity>();
            
            for (ElementItem selectionItem : nselectionItems)
            {
               userSecuritySet.addAll(ds.getUserElementItemSecurity(application, connection, user, version, classOutline, year, selectionItem));
               roleSecuritySet.addAll(ds.getUserRoleElementItemSecurity(application, connection, user, version, classOutline, year, selectionItem));
            }
            
            // The merged sets are copied into sorted lists before being handed to
            // getElementItemSecurityForUser.
            ArrayList<ObjectSecurity> userSecurity = new ArrayList<ObjectSecurity>(userSecuritySet);
            Collections.sort(userSecurity);
            
            ArrayList<ObjectSecurity> roleSecurity = new ArrayList<ObjectSecurity>(roleSecuritySet);
            Collections.sort(roleSecurity);
            
            // Test each element item with security from the appropriate elements from the key
            ArrayList<Element> keyElements = cellData.getKeyElements();
            int i = 0;
            
            for (ElementItem elementItem : currentElementItems)
            {
               // Each new item is checked against the security of its own key element. An item
               // whose element is not a key element keeps whatever security it had.
               i = keyElements.indexOf(elementItem.getElement());
               
               if (i < 0)
               {
                  continue;
               }
               
               ObjectSecurity elementSecurity = keyElements.get(i).getSecurityAccess();
               
               ObjectSecurity eis = ds.getElementItemSecurityForUser(application, connection, user, elementItem, elementSecurity, userSecurity, roleSecurity);
               // The computed security is tied to the item it was made for and then stored on that
               // item.
               eis.setSecurable(elementItem);   // Attach security to the item
               
               elementItem.setSecurityAccess(eis);
            }
         }
         else
         {
            // Faster to get all the lists for this element.  We have to get
            // the security now, as we only have this reference atm.   The element security is null.
            // This will fetch the data for the element anyway.
            getElementItemSecurity(application, connection, user, selectionElement, new Vector<ElementItem>(currentElementItems));
         }
      }
      else if (currentElementItems.size() > 0 && secure) // Need some security!
      {
         // We have to get all the security on all elements affected.
         
         for (Element element : cellData.getKeyElements())
         {
            // Used above the threshold, or when all is set. Security lists are read once per key
            // element and applied to the new items of that element. Items loaded by earlier
            // batches are not checked again here.
            ObjectSecurity elementSecurity = element.getSecurityAccess();
            
            ArrayList<ObjectSecurity> userSecurity = ds.getUserElementItemSecurity(application, connection, user,element);
            ArrayList<ObjectSecurity> roleSecurity = ds.getUserRoleElementItemSecurity(application, connection, user, element);
            
            for (ElementItem elementItem : currentElementItems)
            {
               if (!elementItem.getElement().equals(element))
               {
                  continue;
               }
               
               ObjectSecurity eis = ds.getElementItemSecurityForUser(application, connection, user, elementItem, elementSecurity, userSecurity, roleSecurity);
               eis.setSecurable(elementItem);   // Attach security to the item
               
               elementItem.setSecurityAccess(eis);
            }
         }
      }
      
      //
      // Add the existing element items again - they have already been checked.
      //
      
      // Note. Items won't have any users or other security objects attached, but they do have
      // instances attached.
      
      if (existingElementItems.size() > 0)
      {
         // Existing items are merged back and the list is sorted again, since the key-linking step
         // below binary-searches this combined list.
         currentElementItems.addAll(existingElementItems);
         Collections.sort(currentElementItems, eiNatSort);
      }
      
      //
      // Get all the unique keys
      //
      
      if (!all)
      {
         // Reads the distinct key ids for the filtered selection and registers a CellKey for each.
         // Later rows are matched against these keys, and rows for keys not registered here are
         // dropped.
         DBExecutableObject eo = connection.getExecutableObject(0, "CELL_UNIQUE_KEYS_DYN");
         
         if (selectionItems.size() == 1)
         {
            eo.setStatement(eo.getStatement().replace("in (@1)", "= @1"));
         }
         
         eo.setStatement(eo.getStatement().replace("@1", s.toString()));
         eo.setNoParameters(eo.getNoParameters() + noAdditionalParams);
         stmt = connection.createStatement(eo);
      }
      else
      {
         stmt = connection.createStatement(0, "CELL_UNIQUE_KEYS_ALL");
      }
      
      stmt.addParameter(cellData.getVersion().getVersionId());
      stmt.addParameter(cellData.getClassOutline().getClassId());
      stmt.addParameter(cellData.getYear().getYear());
      
      if (!all)
      {
         stmt.addParameter(selectionElement.getElementId());
         
         for (ElementItem selectionItem : nselectionItems)
         {
            stmt.addParameter(selectionItem.getElementItem());
         }
      }
      
      results = stmt.execute(all == false);
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         String keyId = row.getField(0).getSData();
         CellKey cellKey = new CellKey(cellData.getVersion(), cellData.getClassOutline(), cellData.getYear(), keyId);
      
         // Keys share cellData's version, class and year, so only the key id tells them apart.
         cellData.addCellKey(cellKey);
      }
      
      // Attach the element items to the cell keys.
      if (!all)
      {
         DBExecutableObject eo = connection.getExecutableObject(0, "CELL_KEY_ELEMENT_ITEMS_DYN");
         
         if (selectionItems.size() == 1)
         {
            eo.setStatement(eo.getStatement().replace("in (@1)", "= @1"));
         }
         
         eo.setStatement(eo.getStatement().replace("@1", s.toString()));
         eo.setNoParameters(eo.getNoParameters() + noAdditionalParams);
         stmt = connection.createStatement(eo);
      }
      else
      {
         stmt = connection.createStatement(0, "CELL_KEY_ELEMENT_ITEMS_ALL");
      }
      
      stmt.addParameter(cellData.getVersion().getVersionId());
      stmt.addParameter(cellData.getClassOutline().getClassId());
      stmt.addParameter(cellData.getYear().getYear());
      
      if (!all)
      {
         stmt.addParameter(selectionElement.getElementId());
         
         for (ElementItem selectionItem : nselectionItems)
         {
            stmt.addParameter(selectionItem.getElementItem());
         }
      }
      
      results = stmt.execute(all == false);
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         CellKey cellKey = new CellKey(cellData.getVersion(), cellData.getClassOutline(), cellData.getYear(), row.getField(0).getSData());
         // Both lookups turn a probe built from the row into the instance held by cellData. Rows
         // whose key or element is not found are skipped.
         cellKey = cellData.getCellKey(cellKey);
         
         if (cellKey == null)
         {
            continue;
         }
         
         Element element = new Element(row.getField(1).getSData());
         element = cellData.getKeyElement(element);

         if (element == null)
         {
            continue;
         }
         
         ElementItem elementItem = new ElementItem(element, row.getField(2).getSData());
         
         // The row's item is found in the sorted combined list, so the key shares the instance
         // that carries archive and security state.
         int i = Collections.binarySearch(currentElementItems, elementItem, eiNatSort);
         
         if (i >= 0)
         {
            elementItem = currentElementItems.get(i);
         }
         else
         {
            // An item that is not in the loaded list is still attached as a new ElementItem, after
            // setSecurityView(user) is called on it, and the miss is logged.
            elementItem.setSecurityView(user);
            application.log("Missing element item " + element + " " + elementItem);
         }
         
         // attachedOK is false when addKeySegmentItem refuses the item; that is only logged, and
         // the key keeps its other segments.
         boolean attachedOK = cellKey.addKeySegmentItem(elementItem, cellData.getClassOutline());
         
         if (!attachedOK)
         {
            application.log("CannotAttachElementItemToKey " + elementItem);
         }
         
      }
      
      // With keysOnly, the method returns with keys and their segments but no cell items or cells.
      if (keysOnly)
      {
         return;
      }

   //
   // Cell Items. Balances (and amounts) only
   //
   if (!all)
   {
      // CELL_GET_KEYS reads the cell items for each key. When the statement text contains @2,
      // balancesOnly rewrites "in (@2)" to "= 0"; otherwise @2 becomes "0,1". Statements without
      // @2 are left as they are.
      DBExecutableObject eo = connection.getExecutableObject(0, "CELL_GET_KEYS_DYN");
      
      if (selectionItems.size() == 1)
      {
         eo.setStatement(eo.getStatement().replace("in (@1)", "= @1"));
      }
      
      eo.setStatement(eo.getStatement().replace("@1", s.toString()));
      eo.setNoParameters(eo.getNoParameters() + noAdditionalParams);
      
      // Change the store type clause
      
      if (eo.getStatement().contains("@2"))
      {
      
         if (balancesOnly)
         {
            eo.setStatement(eo.getStatement().replace("in (@2)", "= 0"));
         }
         else
         {
            eo.setStatement(eo.getStatement().replace("@2", "0,1"));
         }
      }
      
      stmt = connection.createStatement(eo);
   }
   else
   {
      // The all path applies the same @2 rewrite as the selection path but adds no item
      // placeholders.
      DBExecutableObject eo = connection.getExecutableObject(0, "CELL_GET_KEYS_ALL");
      
      if (eo.getStatement().contains("@2"))
      {      
         if (balancesOnly)
         {
            eo.setStatement(eo.getStatement().replace("in (@2)", "= 0"));
         }
         else
         {
            eo.setStatement(eo.getStatement().replace("@2", "0,1"));
         }
      }
      
      stmt = connection.createStatement(eo);
   }
      
      stmt.addParameter(cellData.getVersion().getVersionId());
      stmt.addParameter(cellData.getClassOutline().getClassId());
      stmt.addParameter(cellData.getYear().getYear());
      
      if (!all)
      {
         stmt.addParameter(selectionElement.getElementId());
         
         for (ElementItem selectionItem : nselectionItems)
         {
            stmt.addParameter(selectionItem.getElementItem());
         }
      }

      results = stmt.execute(all == false);
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         CellKey cellKey = new CellKey(cellData.getVersion(), cellData.getClassOutline(), cellData.getYear(), row.getField(0).getSData());
         cellKey = cellData.getCellKey(cellKey);
         
         if (cellKey == null)
         {
            application.log("CellKeyNotFound - 1 " + row.getField(0).getSData());
            continue;
         }
         
         // Fields 1 to 3 and the key build the cell item; description and notes follow. Rows for
         // unknown keys are logged and skipped.
         CellItem cellItem = new CellItem(cellKey, row.getField(1).getIData(), row.getField(2).getIData(), row.getField(3).getIData());
         cellItem.setDescription(row.getField(4).getSData());
         cellItem.setNotes(row.getField(5).getSData());
         
         cellKey.addCellItem(cellItem);
      }
      
   //
   // Actual Cells or Amounts
   //
      if (!all)
      {
         // CELL_GET_CELLS reads individual cells with the same placeholder and @2 handling as the
         // cell item query.
         DBExecutableObject eo = connection.getExecutableObject(0, "CELL_GET_CELLS_DYN");
         
         if (selectionItems.size() == 1)
         {
            eo.setStatement(eo.getStatement().replace("in (@1)", "= @1"));
         }
         
         eo.setStatement(eo.getStatement().replace("@1", s.toString()));
         eo.setNoParameters(eo.getNoParameters() + noAdditionalParams);

         // Change the store type clause
      
         if (eo.getStatement().contains("@2"))
         {      
            if (balancesOnly)
            {
               eo.setStatement(eo.getStatement().replace("in (@2)", "= 0"));
            }
            else
            {
               eo.setStatement(eo.getStatement().replace("@2", "0,1"));
            }
         }
         
         stmt = connection.createStatement(eo);
      }
      else
      {
         DBExecutableObject eo = connection.getExecutableObject(0, "CELL_GET_CELLS_ALL");

         if (eo.getStatement().contains("@2"))
         {      
            if (balancesOnly)
            {
               eo.setStatement(eo.getStatement().replace("in (@2)", "= 0"));
            }
            else
            {
               eo.setStatement(eo.getStatement().replace("@2", "0,1"));
            }
         }
      
         stmt = connection.createStatement(eo);
      }

      stmt.addParameter(cellData.getVersion().getVersionId());
      stmt.addParameter(cellData.getClassOutline().getClassId());
      stmt.addParameter(cellData.getYear().getYear());
      
      if (!all)
      {
         stmt.addParameter(selectionElement.getElementId());
         
         for (ElementItem selectionItem : nselectionItems)
         {
            stmt.addParameter(selectionItem.getElementItem());
         }
      }

      results = stmt.execute(all == false);
      
      // fetch user list for setting user who last updated
      List<User> users = new ArrayList<User>(application.getUserList());
      // Users are sorted once, so each row's updater can be found by binary search. The raw List
      // cast lets binarySearch use User's natural ordering.
      Collections.sort(users);
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
      
         CellKey cellKey = new CellKey(cellData.getVersion(), cellData.getClassOutline(), cellData.getYear(), row.getField(0).getSData());
         cellKey = cellData.getCellKey(cellKey);
         
         if (cellKey == null)
         {
            application.log("CellKeyNotFound - 2 " + row.getField(0).getSData());
            continue;
         }
      
         // A probe CellItem built from the row's two identifiers finds the item loaded above.
         // Cells whose item was not loaded are dropped.
         CellItem cellItem = new CellItem(cellKey, row.getField(1).getIData(), row.getField(2).getIData(), 0);
         cellItem = cellKey.getCellItem(cellItem);
         
         if (cellItem == null)
         {
            continue;
         }
      
         // The stored column number is one greater than the Cell's column index; stored 1 becomes
         // 0. This matches the +1 used when physical column numbers are bound elsewhere in this
         // class.
         Cell cell = new Cell(cellItem, row.getField(3).getIData() - 1);      
         cellItem.addCell(cell);
         
         // Add this information from the database recordset
         cell.setAmount(row.getField(4).getFData());
         
         // A null stored date is set explicitly as null instead of being read as a timestamp.
         if (row.getField(5).isNull())
         {
            cell.setDate(null);
         }
         else
         {
            cell.setDate(row.getField(5).getTsData());
         }
         
         cell.setText(row.getField(6).getSData());
         cell.setBlob(row.getField(7).getBData());
         cell.setCellNote(row.getField(8).getSData());
         // The cell type is set from the class outline, after amount, date, text, blob and note
         // have been filled.
         cell.setTypeFromClass(cellData.getClassOutline());
         
         // The updater is built from the stored user id with a blank long name. When the id
         // matches a known user, that user's long name is copied onto it.
         User uuser = new User(row.getField(9).getSData(), "");
         int iu = Collections.binarySearch((List)users, uuser);
         
         if (iu >= 0)
         {
            User uxuser = users.get(iu);
            uuser.setUserLongName(uxuser.getUserLongName());
         }
         
         cell.setWhoLastUpdated(uuser);
         cell.setWhenLastUpdated(row.getField(10).getTsData());
      }
   }

   /**
    * Loads cells for the keys already in cellData, with one query per key. With genMissingSegs
    * set, add-in generators first fill missing key segments, using the cached class outline.
    */
   public static void getCellsForKeys(Application application, DBConnection connection, Session session, CellData cellData, boolean genMissingSegs) throws Exception
   {
      if (genMissingSegs)
      {
         ClassOutline co = getCachedClassOutline(application, connection, session, cellData.getClassOutline());
         
         generateAddInSegments(application, connection, session.getUser(), co, cellData);
      }
      
      for (CellKey cellKey : cellData.getCellKeysList())
      {
         getCellDataForKey(application, connection, session.getUser(), cellKey);
      }
   }
   
   /**
    * Reads the same row layout as CELL_GET_CELLS, but bound to one key id. Rows whose cell item is
    * not already on the key are skipped, so the key's cell items must be present before this runs.
    */
   private static void getCellDataForKey(Application application, DBConnection connection, User user, CellKey cellKey) throws Exception
   {
      // Similar to above, but ONLY for the one cell key. All security checks have been bypassed.
      DBStatement stmt = connection.createStatement(0, "CELL_GET_CELLS_BY_KEY");
      
      stmt.addParameter(cellKey.getVersion().getVersionId());
      stmt.addParameter(cellKey.getClassOutline().getClassId());
      stmt.addParameter(cellKey.getYear().getYear());
      stmt.addParameter(cellKey.getKeyId());
      
      DBResults results = stmt.execute();
      DBRow row;
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         CellItem cellItem = new CellItem(cellKey, row.getField(1).getIData(), row.getField(2).getIData(), 0);
         cellItem = cellKey.getCellItem(cellItem);
         
         if (cellItem == null)
         {
            continue;
         }
         
         Cell cell = new Cell(cellItem, row.getField(3).getIData() - 1);      
         cellItem.addCell(cell);
         
         cell.setAmount(row.getField(4).getFData());
         
         if (row.getField(5).isNull())
         {
            cell.setDate(null);
         }
         else
         {
            cell.setDate(row.getField(5).getTsData());
         }
         
         cell.setText(row.getField(6).getSData());
         cell.setBlob(row.getField(7).getBData());
         cell.setCellNote(row.getField(8).getSData());
         cell.setTypeFromClass(cellKey.getClassOutline());
         
         User uuser = new User(row.getField(9).getSData(), "");
	      
	      // Here the user list is searched with indexOf, a linear scan per row, rather than a
	      // sorted binary search.
	      int iu = application.getUserList().indexOf(uuser);
	      
	      if (iu >= 0)
	      {
		      User uxuser = application.getUserList().elementAt(iu);
		      uuser.setUserLongName(uxuser.getUserLongName());
	      }
	      
	      cell.setWhoLastUpdated(uuser);
	      cell.setWhenLastUpdated(row.getField(10).getTsData());
      
      }
   }
   
   /**
    * Sets the user's security on the element. Then, for each item, it reads the user and role
    * security lists and stores the combined result of getElementItemSecurityForUser on the item.
    * That is two queries per item, so the cost grows with the list.
    */
   private static void getElementItemSecurity(Application application, DBConnection connection, User user, Element element, Vector<ElementItem> elementItems) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      
      ObjectSecurity os = ds.getObjectSecurityForUser(application, connection, user, element);
      element.setSecurityAccess(os);
      
      for (ElementItem elementItem : elementItems)
      {
         ArrayList<ObjectSecurity> userSecurity = ds.getUserElementItemSecurity(application, connection, user, elementItem);
         ArrayList<ObjectSecurity> roleSecurity = ds.getUserRoleElementItemSecurity(application, connection, user, elementItem);
         
         ObjectSecurity elementSecurity = element.getSecurityAccess();
         
         ObjectSecurity eis = ds.getElementItemSecurityForUser(application, connection, user, elementItem, elementSecurity, userSecurity, roleSecurity);
         elementItem.setSecurityAccess(eis);
      }
   }

   /**
    * Creates an object lock for each editable key for this session. It returns without locking
    * when class context level 4 or version context level 2 is below 4, when the class allows
    * neither header nor line updates, or when the version-class-year allows neither balance nor
    * line updates.
    */
   public static void lockKeys(Application application, Session session, CellData cellData, Version version, ClassOutline co, Year year) throws Exception
   {
      // No update - no point in getting a lock for something that cannot be changed
      if (co.getSecurityAccess().getContextSecLevel(4) < 4)
      {
         return;
      }
      
      // No update - no point in getting a lock for something that cannot be changed
      if (version.getSecurityAccess().getContextSecLevel(2) < 4)
      {
         return;
      }
      
      // Can't change the class
      if (!co.isAllowUpdateHeader() &&  !co.isAllowUpdateLines())
      {
         return;
      }
      
      // A missing version-class-year record does not stop locking; only an existing record can
      // block it.
      VersionClassYear vcy = version.getVersionClassYear(co, year);
      
      // Can't change any archived headers or lines
      if (vcy != null && !vcy.isAllowBalancesUpdate() && !vcy.isAllowLinesUpdate())
      {
         return;
      }
      
      Iterator<CellKey> cellKeys = cellData.getCellKeys();
         
      while (cellKeys.hasNext())
      {
         CellKey cellKey = cellKeys.next();
         
         // isDataEditable is called with an empty item list. Keys that are not editable, or that
         // are locked for workflow, are not locked.
         if (!cellKey.isDataEditable(new Vector<ElementItem>()))
         {
            continue;
         }
         
         // Don't lock keys that are locked for workflow
         
         if (cellKey.isLockedForWorkflow())
         {
            continue;
         }
         
         // A stripped clone is what gets locked. The lock owner reported by the clone is then
         // copied back onto the live key, so the view knows which session holds it.
         CellKey clonedCellKey = cellKey.cloneStripped();
         
         application.getLockManager().createObjectLock(clonedCellKey, session, false);

         cellKey.setLock(clonedCellKey.getLockedBySession());
      }
   }
   
   /**
    * Makes one rate table per lookup column, keyed by column. The version defaults to the selected
    * one. The year is the selected year, or the column's own year, shifted by the lookup year
    * offset. The class, column and element come from the column.
    */
   private static TreeMap<ViewColumn, RateTable> getRateTables(Application application, DBConnection connection, Session session, View view, Version selectedVersion, ClassOutline selectedClassOutline, Year selectedYear) throws Exception
   {
      TreeMap<ViewColumn, RateTable> rateTables = new TreeMap<ViewColumn, RateTable>();
      
      for (ViewColumn viewColumn : view.getViewDefinition().getViewColumns())
      {
         if (!viewColumn.isLookupColumn())
         {
            continue;
         }
         
         Version version = selectedVersion;
         
         if (!viewColumn.isLookupSameVersion())
         {
            version = viewColumn.getLookupVersion();
         }
         
         ClassOutline classOutline = viewColumn.getLookupClass();
         
         // The offset is applied in both cases; the column's own year simply replaces the selected
         // year as the starting point.
         Year year = selectedYear.getOffsetYear(viewColumn.getLookupYearOffset());
         
         if (!viewColumn.isLookupSameYear())
         {
            year = viewColumn.getLookupYear().getOffsetYear(viewColumn.getLookupYearOffset());
         }
         
         ClassColumn classColumn = viewColumn.getLookupClassColumn();
         
         // 0 = rates by element, 1 = rates by key segment
         int rateType = 0;
         
         // Lookup types 0 and 2 map to rate type 1, and type 1 maps to rate type 0. Any other
         // lookup type keeps the default of 0.
         switch (viewColumn.getLookupType())
         {
            case 0:
            case 2:
               
               rateType = 1;
               break;
               
            case 1:
               
               rateType = 0;
               break;
               
         }
         
         Element element = viewColumn.getLookupElement();
         
         RateTable rateTable = getRateTable(application, connection, session, version, classOutline, year, classColumn, rateType, element);
         
         rateTables.put(viewColumn, rateTable);
      }
      
      return rateTables;
   }
   
   /**
    * Refills an existing table by building one from the same parameters and copying its rates
    * over. The rates may come from the session cache.
    */
   public static void getRates(Application application, DBConnection connection, Session session, RateTable rateTable) throws Exception
   {
      // Populate the Lookup table with rates from this version.
      RateTable popTable = getRateTable(application, connection, session, rateTable.getVersion(), rateTable.getClassOutline(), rateTable.getYear(), rateTable.getClassColumn(), rateTable.getRateType(), rateTable.getElement());
      rateTable.setRates(popTable.getRates());
   }
   
   /**
    * Builds or fetches a rate table. The key data is stripped-clone data, so the table holds no
    * full object graphs. Rate type 0 reads one amount per item of the element. Rate type 1 reads
    * one amount per key string and then attaches each key's segment items.
    */
   private static RateTable getRateTable(Application application, DBConnection connection, Session session, Version version, ClassOutline classOutline, Year year, ClassColumn classColumn, int rateType, Element element) throws Exception
   {
      Vector<Rate> rates = new Vector<Rate>();
      Element cElement = element.cloneStripped(false);
      
      RateTable rateTable = new RateTable(rateType, version.cloneStripped(), classOutline.cloneStripped(), year, classColumn.cloneStripped(classColumn.getClassOutline().cloneStripped()), cElement, rates); 
      
      VersionClassYear vcy = new VersionClassYear(version, classOutline, year);
      // The lookup uses the version-class-year and the new table as the cache key. An equal table
      // already cached is returned without running any query.
      RateTable cachedRateTable = (RateTable)application.getSessionManager().getCachedItem(session, "ratesforviews", vcy, rateTable);
      
      if (cachedRateTable != null)
      {
         return cachedRateTable;
      }
      
      application.getCoreDataSource();
      
      // The class is taken from the session cache before the queries; its class id is bound below.
      classOutline = getCachedClassOutline(application, connection, session, classOutline);
      
      TreeMapSet<ElementItem> elementItems = new TreeMapSet<ElementItem>();
      TreeMapSet<Element> elements = new TreeMapSet<Element>();
   
      // Fetch rates by element
      if (rateType == 0)
      {
         DBStatement stmt = connection.createStatement(0, "RATE_GET_BY_ELEMENT");
         
         stmt.addParameter(version.getVersionId());
         stmt.addParameter(classOutline.getClassId());
         stmt.addParameter(year.getYear());
         stmt.addParameter(element.getElementId());
         // The +1 binds the stored column number, which is one more than the physical column
         // index.
         stmt.addParameter(classColumn.getPhysicalColNo() + 1);
         
         DBResults results = stmt.execute();
         DBRow row;
         
         while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
         {
            row = results.getResultSet(0).getNextRow();
            
            // Items are made against the stripped element copy and shared through elementItems, so
            // rows with the same item code use one ElementItem.
            ElementItem elementItem = new ElementItem(cElement, row.getField(1).getSData());
            ElementItem ei = elementItems.get(elementItem);
            
            if (ei != null)
            {
               elementItem = ei;
            }
            else
            {
               elementItems.add(elementItem);
            }
            
            Rate rate = new Rate(elementItem, row.getField(2).getFData());
            rates.addElement(rate);
         }
      }
      
      // Fetch rates by class key
      
      if (rateType == 1)
      {
         DBStatement stmt = connection.createStatement(0, "RATE_GET_BY_KEY");
         
         stmt.addParameter(version.getVersionId());
         stmt.addParameter(classOutline.getClassId());
         stmt.addParameter(year.getYear());
         stmt.addParameter(classColumn.getPhysicalColNo() + 1);
         
         DBResults results = stmt.execute();
         DBRow row;
         
         while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
         {
            row = results.getResultSet(0).getNextRow();
            
            // By-key rates are read as a key string and an amount, then sorted with KeyComparator
            // so the item rows below can be matched by binary search.
            Rate rate = new Rate(row.getField(0).getSData(), row.getField(1).getFData());
            rates.addElement(rate);
         }
         
         Comparator comparator = new Rate.KeyComparator();
         
         Collections.sort(rates, comparator);
         
         // Fetch element items for user by class key
         stmt = connection.createStatement(0, "RATE_GET_BY_KEY_ITEMS");
         
         stmt.addParameter(version.getVersionId());
         stmt.addParameter(classOutline.getClassId());
         stmt.addParameter(year.getYear());
         
         results = stmt.execute();
            
         while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
         {
            row = results.getResultSet(0).getNextRow();
            
            // A probe Rate with amount 0.0 locates the rate for the row's key. Rows whose key has
            // no rate are skipped.
            Rate rate = new Rate(row.getField(0).getSData(), 0.0);
            int i = Collections.binarySearch(rates, rate, comparator);
            
            if (i < 0)
            {
               continue;   // Not able to find exact rate for these value(s).
            }
            
            rate = rates.elementAt(i);
            
            // Elements and items are shared through the two TreeMapSets, so rates that reference
            // the same segment point to one instance.
            Element kelement = new Element(row.getField(1).getSData());
            Element ke = elements.get(kelement);
            
            if (ke != null)
            {
               kelement = ke;
            }
            else
            {
               elements.add(kelement);
            }
            
            ElementItem elementItem = new ElementItem(kelement, row.getField(2).getSData());
            ElementItem ei = elementItems.get(elementItem);
            
            if (ei != null)
            {
               elementItem = ei;
            }
            else
            {
               elementItems.add(elementItem);
            }
            
            // Each item row adds one segment item to the matched rate, in row order.
            rate.addKeySegmentItem(elementItem, classOutline); 
         }
      }
      
      // A final natural-order sort is applied for both rate types. For rate type 1 it replaces the
      // KeyComparator order used for matching.
      Collections.sort(rates);
      
      // The built table is cached under "ratesforviews" with the same keys used for the lookup at
      // the top.
      application.getSessionManager().addCachedItem(session, "ratesforviews", vcy, rateTable);
      
      return rateTable;
   }

   /**
    * Validates proposed new keys and builds a ViewData for those that survive. Keys are removed in
    * three passes: invalid keys, keys without a valid class combination when combo control is on,
    * and keys already stored. If none are left, an empty ViewData with the collected messages is
    * returned. Otherwise the surviving keys are locked and built into a view much like
    * getViewSelectionData, without comparatives.
    */
   public static ViewData getNewRows(Application application, DBConnection connection, Session session, Locale locale, CellData cellData, View view, List<CellKey> existingKeys) throws Exception
   {
      CoreDatasource ds = application.getCoreDataSource();
      StringBuffer messages = new StringBuffer();
      Vector<CellKey> deleteKeys = new Vector<CellKey>();
      Translator translator = new Translator(application, locale);
      
      Version version = cellData.getVersion();
      ClassOutline classOutline = cellData.getClassOutline();
      Year year = cellData.getYear();
      
      // View details are reloaded so that columns, hidden elements and add-ins come from the
      // stored definition.
      ds.getViewDetails(application, connection, session.getUser(), view, false);
      
      // Add any missing segments before checking, so we are only dealing with one table
      generateAddInSegments(application, connection, session.getUser(), classOutline, cellData);
      
      // First test for invalid combinations
      
      for (CellKey cellKey : cellData.getCellKeysList())
      {
         // isKeyValid appends its own reasons to messages for keys it rejects.
         if (!cellKey.isKeyValid(classOutline, translator, messages, false))
         {
            deleteKeys.add(cellKey);
         }
      }
      
      // Keys are removed after each pass, never during the iteration, and deleteKeys is emptied so
      // the next pass starts fresh.
      cellData.removeCellKeys(deleteKeys);
      deleteKeys.removeAllElements();
      
      // Now validate combos
      
      if (classOutline.isComboControl() == true)
      {
         for (CellKey cellKey : cellData.getCellKeysList())
         {
            // The combination check runs only when the class has combo control on. Each key costs
            // one query.
            if (isClassComboExisting(application, connection, cellKey) == false)
            {
               deleteKeys.add(cellKey);
               messages.append(classOutline).append(" ").append(cellKey.getKeyId()).append(" ").append(translator.getLocalName("Class combo control ON and invalid combination")).append("\n");
            }
         }
         
         cellData.removeCellKeys(deleteKeys);
         deleteKeys.removeAllElements();
      }
         
      // Now, remove keys that exist already.
      
      for (CellKey cellKey : cellData.getCellKeysList())
      {
         // Each rejected key adds a line giving the class, the key id and the translated reason.
         if (isCellKeyExisting(application, connection, cellKey))
         {
            deleteKeys.add(cellKey);
            messages.append(classOutline).append(" ").append(cellKey.getKeyId()).append(" ").append(translator.getLocalName("Row (key) already exists")).append("\n");
         }
      }
      
      cellData.removeCellKeys(deleteKeys);
      deleteKeys.removeAllElements();
      
      if (cellData.getKeyCount() == 0)
      {
         ViewData viewData = new ViewData();
         
         // The returned data is a fresh, empty CellData, not the filtered input.
         viewData.setCellData(new CellData(version, classOutline, year));
         viewData.getMessages().append(messages);
         viewData.getMessages().append(translator.getLocalName("No data inserted")).append("\n");
         
         return viewData;
      }
      
      // lock the lines
      classOutline = getCachedClassOutline(application, connection, session, classOutline);
      classOutline.getUserSecurity().removeAllElements();
      classOutline.getRoleSecurity().removeAllElements();
      
      version = ds.getVersion(application, connection, session.getUser(), version);
      version.getUserSecurity().removeAllElements();
      version.getRoleSecurity().removeAllElements();
      
      // The class, from cache, and the version, reloaded, have had their security vectors emptied;
      // lockKeys then reads their security access.
      lockKeys(application, session, cellData, version, classOutline, year);
      
      // attach WF status to all cells
      ds.attachWorkflowStatus(application, connection, session, cellData, new Vector<ElementItem>());
      
      TreeMap<ViewColumn, RateTable> rateTables = getRateTables(application, connection, session, view, version, classOutline, year);
      
      // Only tree-relationship and element-relationship columns are exploded here. Comparative
      // trees are not, matching the empty comparative map passed below.
      explodeTreesForTreeRels(application, connection, session, view);
      explodeElementsForElementRels(application, connection, session, view);
      
      // The first add-in pass runs with isAddingData true and the caller's existing keys.
      processOnLoadAddIns(application, connection, session, view, version, classOutline, year, null, cellData, new TreeMap<ViewColumn, CellData>(), rateTables, true, true, existingKeys);
      
      // If key is fixed value, add the value to the cellitem
      for (ClassColumn cc : classOutline.getClassColumns())
      {
         // Class columns of column type 2 whose element has a non-blank default item get that
         // default as the text of a type 5 cell on each key's balance item, unless the balance
         // item already has a cell for that column.
         if (cc.getColType() != 2)
         {
            continue;
         }
         
         String def = cc.getElement().getDefaultElementItem().getElementItem();
         
         if (def == null || def.trim().length() == 0)
         {
            continue;
         }
         
         for (CellKey ck : cellData.getCellKeysList())
         {            
            Cell cell = new Cell(ck.getCellItemBalance(), cc.getPhysicalColNo());
            cell.setCellType(5);
            cell.setText(def);
            
            // getCell finds an existing cell at that position; such a cell is left as it is.
            if (ck.getCellItemBalance().getCell(cell) == null)
            {
               ck.getCellItemBalance().addCell(cell);
            }
         }
      }
      
      // We now have all the data. Build a ViewData from that.
      ViewDataBuilder builder = new ViewDataBuilder(translator, view, cellData, new TreeMap<ViewColumn, CellData>(), rateTables);
      boolean linesItemsForComp =  translator.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS").equalsIgnoreCase(translator.getLocalName("Yes"));
      boolean linesItemsForCompReoderOnSource =  translator.getLocalName("VIEW_SHOW_COMP_LINE_ITEMS_ORDER_ON_SOURCE").equalsIgnoreCase(translator.getLocalName("Yes"));
      
      boolean allowedCalcedDataRows = translator.getLocalName("ALLOW_CALCED_DATA_ROWS").equalsIgnoreCase(translator.getLocalName("Yes"));      
      ViewData viewData = builder.buildView(true, false, allowedCalcedDataRows, false, linesItemsForComp, linesItemsForCompReoderOnSource);
      
      // Notes are gathered for every item in cellData whose element is not hidden in the view.
      // Items without notes get no entry in the map.
      List<Element> hidden = view.getViewDefinition().getHiddenElements();
      
      // Notes for the visible element items
      TreeMap<ElementItem, ArrayList<ElementItemNote>> itemNotes = new TreeMap<ElementItem, ArrayList<ElementItemNote>>();
      
      for (ElementItem item : cellData.getElementItemsList())
      {
         if (hidden.contains(item.getElement()))
         {
            continue;
         }
         
         ArrayList<ElementItemNote> notes = ds.getElementItemNotes(application, connection, item);
         
         if (notes.isEmpty())
         {
            continue;
         }
         
         itemNotes.put(item, notes);
      }
      
      viewData.setItemNotes(itemNotes);

      // Add the messages into the view data.
      viewData.getMessages().append(messages);
      
      // The second add-in pass sees the built viewData, including its messages.
      processOnLoadAddIns(application, connection, session, view, version, classOutline, year, viewData, cellData, new TreeMap<ViewColumn, CellData>(), rateTables, false, true, existingKeys);
      
      return viewData;
   }
   
   
   /**
    * Returns true when any returned row has a first field greater than zero for the key's version,
    * class, year and key id. No rows gives false.
    */
   private static boolean isCellKeyExisting(Application application, DBConnection connection, CellKey cellKey) throws Exception
   {
      // Get the matching table statement and add where clauses as well as variable values
      DBStatement stmt = connection.createStatement(0, "CELL_KEY_EXISTS");
      
      stmt.addParameter(cellKey.getVersion().getVersionId());
      stmt.addParameter(cellKey.getClassOutline().getClassId());
      stmt.addParameter(cellKey.getYear().getYear());
      stmt.addParameter(cellKey.getKeyId());

      DBResults results = stmt.execute();
      DBRow row;
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         if (row.getField(0).getIData() > 0)
         {
            return true;
         }
      }
      
      return false;
   }
   
   /**
    * Same test as isCellKeyExisting but bound only to class id and key id, so the result does not
    * depend on version or year.
    */
   public static boolean isClassComboExisting(Application application, DBConnection connection, CellKey cellKey) throws Exception
   {
      // Get the matching table statement and add where clauses as well as variable values
      DBStatement stmt = connection.createStatement(0, "CLASS_VALID_COMBO");
      
      stmt.addParameter(cellKey.getClassOutline().getClassId());
      stmt.addParameter(cellKey.getKeyId());

      DBResults results = stmt.execute();
      DBRow row;
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         if (row.getField(0).getIData() > 0)
         {
            return true;
         }
      }
      
      return false;
   }

   /**
    * Runs class-key generator add-ins over every key in cellData to fill in missing segments.
    * Server-side and data-side generators are collected separately, each add-in once, and then
    * applied key by key. New segment items get unlimited security for the user. Returns true once
    * a generator has been applied to at least one key.
    */
   public static boolean generateAddInSegments(Application application, DBConnection connection, User user, ClassOutline co, CellData cellData) throws Exception
   {
      boolean ret = false;
      
         // Server generators
         Vector<AddIn> addInsServer = new Vector<AddIn>();
         
         for (ClassKey ck : co.getClassKeys())
         {
            // A key qualifies only if its generate option is add-in and its add-in is a class key
            // generator with a non-blank server object. The data loop below applies the same test
            // to the data object.
            if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_ADD_IN ||
                ck.getAddIn() == null ||
                ck.getAddIn().getType() != AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR ||
                ck.getAddIn().getServerObject() == null ||
                ck.getAddIn().getServerObject().trim().length() <= 0)
            {
               continue;
            }
            
            // contains keeps one entry per add-in, so a generator shared by several class keys
            // runs once per key, not once per class key.
            if (addInsServer.contains(ck.getAddIn()) == false)
            {
               addInsServer.addElement(ck.getAddIn());
            }
         }
         
         // Data generators
         Vector<AddIn> addInsData = new Vector<AddIn>();
         
         for (ClassKey ck : co.getClassKeys())
         {
            if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_ADD_IN ||
                ck.getAddIn() == null ||
                ck.getAddIn().getType() != AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR ||
                ck.getAddIn().getDataObject() == null ||
                ck.getAddIn().getDataObject().trim().length() <= 0)
            {
               continue;
            }
            
            if (addInsData.contains(ck.getAddIn()) == false)
            {
               addInsData.addElement(ck.getAddIn());
            }
         }
         
         // Fill in the server type generators
         for (AddIn addin : addInsServer)
         {
            // A generator is created for each add-in; a null result skips that add-in.
            AddInKeySegmentGeneratorServer kg = new AddInManagerServer(application).createAddInKeySegmentGeneratorServer(addin);
            
            if (kg != null)
            {
               Iterator<CellKey> it = cellData.getCellKeys();
               
               while (it.hasNext())
               {
                  CellKey cellKey = it.next();
                  
                  // The segment items are copied before the generator runs, so the items it adds
                  // can be picked out afterwards.
                  Vector<ElementItem> beforeAddIn = new Vector<ElementItem>();
                  beforeAddIn.addAll(cellKey.getKeySegmentItemsList());
                  
                  kg.genMissingKeySegments(application, connection, user, co, cellKey);
                  
                  // The key id is rebuilt from the segment items the generator may have changed.
                  cellKey.updateKeyIdFromItems();
                  
                  ret = true;
                  
                  // Security for anything new, because not
                  // passing back the data, we cant be sure that what
                  // we have is what the Server API has.
                  for (ElementItem ei : cellKey.getKeySegmentItemsList())
                  {
                     if (beforeAddIn.contains(ei))
                     {
                        continue;
                     }
                     
                     // Only items absent from the snapshot get unlimited security; existing items
                     // keep their own.
                     ei.setSecurityUnlimited(user);
                  }
               }
            }
         }
         
         CoreDatasource ds = application.getCoreDataSource();
         
         for (AddIn addin : addInsData)
         {
            Iterator<CellKey> it = cellData.getCellKeys();
            
            while (it.hasNext())
            {
               CellKey cellKey = it.next();
               
               Vector<ElementItem> beforeAddIn = new Vector<ElementItem>();
               beforeAddIn.addAll(cellKey.getKeySegmentItemsList());
               
               // Data-side generators run through the core datasource with the key's own version
               // and year.
               ds.processAddInKeySegmentGeneratorData(application, connection, user, addin, co, cellKey.getVersion(), cellKey.getYear(), cellKey);
               
               ret = true;
               
               // Security for anything new
               for (ElementItem ei : cellKey.getKeySegmentItemsList())
               {
                  // For data generators, an item counts as unchanged only if an equal item was
                  // there before and its item code is the same. Any other item gets unlimited
                  // security.
                  if (beforeAddIn.contains(ei))
                  {
                     int i = beforeAddIn.indexOf(ei);
                     
                     if (i >= 0)
                     {
                        if (beforeAddIn.get(i).getElementItem().equals(ei.getElementItem()))
                        {
                           continue;
                        }
                     }
                  }
                  
                  ei.setSecurityUnlimited(user);
               }
            }
         }
         
         if (addInsServer.size() > 0 || addInsData.size() > 0)
         {
            // When any generator add-in was found, the cellData item list is rebuilt from the keys
            // so the new segment items appear in it.
            cellData.updateElementItemsFromKeys();
         }
      
      return ret;
   }

   /**
    * Queries notes per item and groups them by each note's own element item, which can differ from
    * the item queried. Duplicates by equals are dropped, and items without notes get no entry.
    */
   private static TreeMap<ElementItem, ArrayList<ElementItemNote>> getNotesForElementItems(Application application, DBConnection connection, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems) throws Exception
   {
      TreeMap<ElementItem, ArrayList<ElementItemNote>> allNotes = new TreeMap<ElementItem, ArrayList<ElementItemNote>>();
      
      for (ElementItem elementItem : elementItems)
      {
         ArrayList<ElementItemNote> notes = getNotesForElementItem(application, connection, version, classOutline, year, elementItem);
         
         if (notes.isEmpty())
         {
            continue;
         }
         
         for (ElementItemNote note : notes)
         {
            ArrayList<ElementItemNote> notesList = allNotes.get(note.getElementItem());
            
            if (notesList == null)
            {
               notesList = new ArrayList<ElementItemNote>();
               allNotes.put(note.getElementItem(), notesList);
            }
            
            if (notesList.contains(note) == false)
            {
               notesList.add(note);
            }
         }
      }
      
      return allNotes;
   }

   private static ArrayList<ElementItemNote> getNotesForElementItem(Application application, DBConnection connection, Version version, ClassOutline classOutline, Year year, ElementItem elementItem) throws Exception
   {
      ArrayList<ElementItemNote> notes = new ArrayList<ElementItemNote>();
      
      DBStatement stmt = connection.createStatement(0, "CELL_ELEMENT_ITEM_NOTES");
      
      // Result caching is turned off for this statement before it runs.
      stmt.getExObject().setCacheSize(0);
      
      stmt.addParameter(version.getVersionId());
      stmt.addParameter(classOutline.getClassId());
      stmt.addParameter(year.getYear());
      stmt.addParameter(elementItem.getElement().getElementId());
      stmt.addParameter(elementItem.getElementItem());

      DBResults results = stmt.execute();
      DBRow row;
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         Element nElement = new Element(row.getField(0).getSData());
         
         ElementItem nItem = new ElementItem(nElement, row.getField(1).getSData());
         Version nVersion = new Version(row.getField(2).getSData());
         Year nYear = new Year(row.getField(3).getSData());
         
         String snote = row.getField(4).getSData();
         
         // Blank or null note text is skipped, so only notes with content are returned.
         if (snote == null || snote.trim().length() == 0)
         {
            continue;
         }
         
         // Each note carries the element, item, version and year read from its row, not the
         // arguments passed in.
         ElementItemNote note = new ElementItemNote(nItem, nVersion, nYear, snote);
         notes.add(note);
      }
      
      return notes;
   }
   
   private static TreeMapSet<CellKey> getKeyNotesForElementItems(Application application, DBConnection connection, Version version, ClassOutline classOutline, Year year, Vector<ElementItem> elementItems, User user) throws Exception
   {
      TreeMapSet<CellKey> notes = new TreeMapSet<CellKey>();
      
      for (ElementItem elementItem : elementItems)
      {
         ArrayList<CellKey> cellKeys =  getKeyNotesForElementItem(application, connection, version, classOutline, year, elementItem, user);
         
         // Keys from every item are added to one TreeMapSet, so a key returned for several items
         // appears once.
         notes.addAll(cellKeys);
      }
      
      return notes;
   }

   /**
    * Returns the keys carrying notes for one item. A "<-->" version or year becomes a general
    * version or year, and other values are built from the row.
    */
   private static ArrayList<CellKey> getKeyNotesForElementItem(Application application, DBConnection connection, Version version, ClassOutline classOutline, Year year, ElementItem elementItem, User user) throws Exception
   {
      application.getCoreDataSource();
      ArrayList<CellKey> notes = new ArrayList<CellKey>();
      
      DBStatement stmt = connection.createStatement(0, "CELL_KEY_NOTES");
      
      stmt.getExObject().setCacheSize(0);
      
      stmt.addParameter(version.getVersionId());
      stmt.addParameter(classOutline.getClassId());
      stmt.addParameter(year.getYear());
      stmt.addParameter(elementItem.getElement().getElementId());
      stmt.addParameter(elementItem.getElementItem());

      DBResults results = stmt.execute();
      DBRow row;
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         Version keyVersion = version;
         
         // "<-->" marks a note that applies to any version
         if (row.getField(0).getSData().equals("<-->"))
         {
            keyVersion = Version.createGeneralVersion(user);
         }
         else
         {
            keyVersion = new Version(row.getField(0).getSData());
         }
         
         // Guess the version (from version id) - can not do this in the SQL as cannot group by obj item due to notes
         if (keyVersion.equals(version))
         {
            // When the row's version equals the passed one, the passed instance replaces the new
            // object, so keys share the caller's version.
            keyVersion = version;
         }
         
         Year keyYear = year;
         
         // "<-->" marks a note that applies to any year
         if (row.getField(2).getSData().equals("<-->"))
         {
            keyYear = Year.createGeneralYear();
         }
         else
         {
            keyYear = new Year(row.getField(2).getSData());
         }
         
         // Guess the year (from year) - can not do this in the SQL as cannot group by obj item due to notes
         if (keyYear.equals(year))
         {
            // The same sharing is applied to the year.
            keyYear = year;
         }
         
         // Field 3 holds the key id; field 1 is not read.
         CellKey cellKey = new CellKey(keyVersion, classOutline, keyYear, row.getField(3).getSData());
         
         String note = row.getField(4).getSData();
         
         if (note == null || note.trim().length() == 0)
         {
            continue;
         }
         
         cellKey.setNote(note);
         notes.add(cellKey);
      }
      
      return notes;
   }
   
   /**
    * Looks up the class under "classesforviews" by class id. On a miss it loads the class through
    * the datasource and stores it. Callers get the shared cached object, so changes they make to
    * it persist in the cache for the session.
    */
   private static ClassOutline getCachedClassOutline(Application application, DBConnection connection, Session session, ClassOutline co) throws Exception
   {
      ClassOutline cachedClass = (ClassOutline)application.getSessionManager().getCachedItem(session, "classesforviews", co.getClassId(), co);
      
      if (cachedClass != null)
      {
         return cachedClass;
      }
      else
      {
         CoreDatasource ds = application.getCoreDataSource();
         cachedClass = ds.getClass(application, connection, session.getUser(), co);
         application.getSessionManager().addCachedItem(session, "classesforviews", cachedClass.getClassId(), cachedClass);
         
         return (cachedClass);
      }
   }
   
   /**
    * Reads the history of one cell by key, level number, item number and stored column (the
    * physical column + 1). Each row becomes a CellTransaction over a clone of the cell and its
    * item, holding the amount after the change and the amount before, plus the updater, date,
    * description and source. The list is sorted by CellTransaction's natural order.
    */
   public static Vector<CellTransaction> getCellTransactions(Application application, DBConnection connection, Cell cell) throws Exception
   {
      Vector<CellTransaction> txns = new Vector<CellTransaction>();
      
      // Transactions for the one cell only. All security checks have been bypassed.
      DBStatement stmt = connection.createStatement(0, "CELL_GET_TRANSACTIONS");
      
      stmt.addParameter(cell.getCellItem().getCellKey().getVersion().getVersionId());
      stmt.addParameter(cell.getCellItem().getCellKey().getClassOutline().getClassId());
      stmt.addParameter(cell.getCellItem().getCellKey().getYear().getYear());
      stmt.addParameter(cell.getCellItem().getCellKey().getKeyId());
      stmt.addParameter(cell.getCellItem().getLevelNo());
      stmt.addParameter(cell.getCellItem().getItemNo());
      stmt.addParameter(cell.getPhysicalColNo() + 1);
      
      DBResults results = stmt.execute();
      DBRow row;
      
      while (results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
      {
         row = results.getResultSet(0).getNextRow();
         
         Date updateDate = row.getField(7).getTsData();
         String description = row.getField(8).getSData();
         double cellAmountBefore = row.getField(9).getFData();
         double cellAmountCurrent = row.getField(10).getFData();
         Date cellDate = row.getField(11).getTsData();
         
         // getTsData is read first and is replaced by null when the field is null.
         if (row.getField(11).isNull())
         {
            cellDate = null;
         }
         
         String cellText = row.getField(12).getSData();
         
         User user = new User(row.getField(14).getSData(), "");
         // The updater's long name is copied from the application user list when the id is found
         // there; otherwise it stays blank.
         int i = application.getUserList().indexOf(user);

         if (i >= 0)
         {
            user.setUserLongName(application.getUserList().elementAt(i).getUserLongName());
         }
         
         String updateDescription = row.getField(15).getSData();
         String updateSource = row.getField(16).getSData();
         int txnUniqueId = row.getField(17).getIData();
         
         // Cloning the item with the same key keeps each transaction apart from the live cell,
         // whose amount, text and date stay as loaded.
         Cell tcell = cell.clone(cell.getCellItem().clone(cell.getCellItem().getCellKey()));
         tcell.setAmount(cellAmountCurrent);
         tcell.setText(cellText);
         tcell.setDate(cellDate);
         tcell.getCellItem().setDescription(description);
         
         CellTransaction cellTxn = new CellTransaction(tcell, cellAmountBefore, user, updateDate, updateDescription, updateSource, txnUniqueId);
         txns.addElement(cellTxn);
      }
      
      Collections.sort(txns);
      
      return txns;
   }
   
   /**
    * Runs the view's after-data-load add-ins in sorted order through AddInManagerServer. Callers
    * use it twice: first with beforeViewBuilt true and no ViewData, then after building with the
    * ViewData.
    */
   private static void processOnLoadAddIns(Application application, DBConnection connection, Session session, View view, Version version, ClassOutline co, Year year, ViewData viewData, CellData cellData, TreeMap<ViewColumn, CellData> comparativeData, TreeMap<ViewColumn, RateTable> rateTables, boolean beforeViewBuilt, boolean isAddingData, List<CellKey> existingKeys) throws Exception
   {
      AddInManagerServer manager = new AddInManagerServer(application);

      // The view control's add-in list is sorted in place, so the view keeps this order after the
      // call.
      Collections.sort(view.getViewDefinition().getViewControl().getAddIns());
      
      for (AddIn addIn : view.getViewDefinition().getViewControl().getAddIns())
      {
         // Only view on-load add ins
         if (addIn.getType() != AddIn.ADDIN_TYPE_VIEW_AFTER_DATA_LOAD)
         {
            continue;
         }
         
         // Each add-in receives the full load state, including the comparative data, rate tables
         // and existing keys passed in.
         manager.processOnLoadAddIn(application, connection, session, addIn, view, version, co, year, viewData, cellData, comparativeData, rateTables, beforeViewBuilt, isAddingData, existingKeys);
      }
   }
}
