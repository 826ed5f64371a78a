/*
 * Before a view loads, pads the Capital class's data with empty rows so that each project and
 * phase shows one line per account in the configured ranges. processOnLoadBeforeView collects
 * project/phase pairs and DDU items from the cell keys already present, and may add the project
 * picked in the view selection. It settles each project on one DDU, using getDDU to read the
 * project's parent node in the capital projects tree. It then builds a key for every pair and
 * every account read through getAccountRanges and a session cache, and adds them all to the cell
 * data. Errors are logged and sent as dispatch messages instead of being thrown.
 */
package com.zalvorio.AddIns.ROW;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInViewOnLoadServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class CapitalViewOnLoadServer implements AddInViewOnLoadServer
{

  /**
   * Static, so every instance and thread shares it; the method returns at once while it is false,
   * and both exit paths set it to true.
   */
  private static boolean process = true;

  public void processOnLoadBeforeView(Application application, DBConnection connection, Session session,
                                      View view, Version version, ClassOutline classOutline, Year year, CellData cellData,
                                      TreeMap<ViewColumn, CellData> comparativeDataMap, TreeMap<ViewColumn, RateTable> rateTableMap,
                                      boolean isNowEditing, List<CellKey> existingKeysList)
  {
    try
    {
      // Only the class with id Capital is handled; any other class leaves the cell data untouched.
      if (!classOutline.getClassId().equals("Capital") )
        return;
      if (!process)
        return;

      // projects and projectPhases keep first-seen order without duplicates; ddus maps each
      // project to every distinct DDU seen with it in the keys.
      List<ElementItem> projects = new ArrayList<ElementItem>();
      List<Pair<ElementItem, ElementItem>> projectPhases = new ArrayList<Pair<ElementItem, ElementItem>>();
      TreeMap<ElementItem, List<ElementItem>> ddus = new TreeMap<ElementItem, List<ElementItem>>();

      for (CellKey cellKey : cellData.getCellKeysList())
      {
        ElementItem project = cellKey.getKeySegmentItem(new Element("Project"));
        ElementItem phase = cellKey.getKeySegmentItem(new Element("Phase"));
        ElementItem ddu = cellKey.getKeySegmentItem(new Element("DDU"));

        // Keys lacking a Project or Phase segment add nothing.
        if (project != null && phase != null)
        {
          Pair<ElementItem, ElementItem> pp = new Pair<ElementItem, ElementItem>(project, phase);
          if (!projectPhases.contains(pp))
            projectPhases.add(pp);
          if (!projects.contains(project))
            projects.add(project);
          if (!ddus.keySet().contains(project))
            ddus.put(project, new ArrayList<ElementItem>());
          if (!ddus.get(project).contains(ddu))
            ddus.get(project).add(ddu);
        }
      }
      ViewSelection viewSelection = view.getViewDefinition().getViewSelection();
      // When the view is not being edited, its selection type is 0 and its element is Project, a
      // selected project with no data yet gets a phase 00000 described as General and its DDU from
      // the tree, so it still receives rows.
      if (!isNowEditing)
        if (viewSelection.getSelectionType()==0 )
          if (viewSelection.getSelectionElement().getElementId().equals("Project"))
          {
            ElementItem project = viewSelection.getSelectedElementItem();
            if (project!=null)
              if (!projects.contains(project))
              {
                projects.add(project);
                ElementItem phase = new ElementItem (new Element("Phase"), "00000");
                phase.setElementItemDescription("General");
                phase.setSecurityUnlimited(session.getUser());
                projectPhases.add(new Pair<ElementItem, ElementItem>(project, phase));
                // If getDDU finds nothing, no DDU list is made for this project, so the key loop
                // below skips it.
                ElementItem ddu = getDDU(application, connection, session, project);
                if (ddu != null)
                {
                  ddus.put(project, new ArrayList<ElementItem>());
                  ddus.get(project).add(ddu);
                }
              }
          }
      // With no project there is nothing to add, and the account lookup below is skipped.
      if (projects.size()==0)
        return;
      // A project seen with two or more DDUs is narrowed to one. If the tree's DDU is among them,
      // the instance already in the list is kept; otherwise the first one seen is kept. If the
      // tree gives none, the list stays as it is and the project gets no rows.
      for (ElementItem project : new ArrayList<ElementItem>(ddus.keySet()))
      {
        if (ddus.get(project).size()<=1)
          continue;
        ElementItem ddu = getDDU(application, connection, session, project);
        if (ddu==null)
          continue;
        int i = ddus.get(project).indexOf(ddu);
        if (i>=0)
          ddu = ddus.get(project).get(i);
        else
          ddu = ddus.get(project).get(0);
        ddus.get(project).clear();
        ddus.get(project).add(ddu);
      }

      Vector<ElementItem> accounts = new Vector<ElementItem>();
      //Read from cached items;
      Element accountList = (Element)application.getSessionManager().getCachedItem(session, "capital", "row-1", new Element(""));
      // The filtered account list is built once per session under the cache keys capital and
      // row-1, wrapped in an Element with an empty id; later loads reuse the cached list.
      if (accountList==null)
      {
        Element account = application.getCoreDataSource().getElement(application, connection, session.getUser(), new Element("Account"));
        application.getCoreDataSource().getElementItems(application, connection, account, session.getUser(), false, false,
            4);
        accounts = new Vector<ElementItem>(account.getElementItems());
        // Only accounts falling in the ranges from getAccountRanges are kept, then sorted by
        // ElementItem's natural order, which fixes the order of the generated rows.
        Vector<Range> ranges = getAccountRanges(connection);
        accounts = RangeUtilities.getElementItemsInRange(accounts, ranges);
        Collections.sort(accounts);
        accountList = new Element("");
        accountList.setElementItems(accounts);
        application.getSessionManager().addCachedItem(session, "capital", "row-1", accountList);
      }
      else
        accounts = accountList.getElementItems();

      List<CellKey> keys = new ArrayList<CellKey>();
      // One Location item 0000 is shared by every generated key.
      ElementItem location = new ElementItem(new Element("Location"), "0000");
      location.setSecurityUnlimited(session.getUser());

      // Sorting the pairs makes keys come out grouped by pair in sorted order.
      Collections.sort(projectPhases);
      for (Pair<ElementItem, ElementItem> pp : projectPhases)
      {
        // Only projects settled on exactly one DDU get keys, one per pair and account: 2 phases of
        // one project times 40 accounts gives 80 keys.
        if (ddus.keySet().contains(pp.getFirstEntry()) && ddus.get(pp.getFirstEntry()).size()==1)
        {
          ElementItem ddu = ddus.get(pp.getFirstEntry()).get(0);
          for (ElementItem account : accounts)
          {
            ElementItem project = pp.getFirstEntry();
            ElementItem phase = pp.getSecondEntry();

            CellKey cellKey = new CellKey(version, classOutline, year, "");
            cellKey.addKeySegmentItem(project, classOutline);
            cellKey.addKeySegmentItem(phase, classOutline);
            cellKey.addKeySegmentItem(account, classOutline);
            cellKey.addKeySegmentItem(ddu, classOutline);

            // The Project / Account id joins the project and account ids, so project P100 with
            // account 7100 gives P1007100; it is described by the project.
            ElementItem projectAccount = new ElementItem(new Element("Project / Account"), project.getElementItem()+account.getElementItem());
            projectAccount.setElementItemDescription(project.getDescription());
            projectAccount.setSecurityUnlimited(session.getUser());
            cellKey.addKeySegmentItem(projectAccount, classOutline);
            ElementItem projectSource = new ElementItem(new Element("Project / Source"), "");
            // Accounts whose id starts with 7 take the source from the project, E plus project id
            // (EP100); every other account takes it from itself, F plus account id (F5200).
            if (account.getElementItem().startsWith("7"))
              projectSource.setElementItem("E"+project.getElementItem());
            else
              projectSource.setElementItem("F"+account.getElementItem());
            projectSource.setSecurityUnlimited(session.getUser());
            cellKey.addKeySegmentItem(projectSource, classOutline);
            ElementItem phaseSource = new ElementItem(new Element("Phase / Source"), "");
            // The same rule applies to the phase: E plus the phase id for accounts starting with
            // 7, otherwise the same F plus account id as the project source.
            if (account.getElementItem().startsWith("7"))
              phaseSource.setElementItem("E"+phase.getElementItem());
            else
              phaseSource.setElementItem("F"+account.getElementItem());
            phaseSource.setSecurityUnlimited(session.getUser());
            cellKey.addKeySegmentItem(phaseSource, classOutline);
            cellKey.addKeySegmentItem(location, classOutline);

            // The key id is rebuilt only after every segment is set, so it covers all nine items.
            cellKey.updateKeyIdFromItems();
            keys.add(cellKey);
          }
        }
      }
      // Keys are added only once all are built; updateElementItemsFromKeys then brings the cell
      // data's items in line with the new keys.
      for (CellKey cellKey : keys)
        cellData.addCellKey(cellKey);
      cellData.updateElementItemsFromKeys();

      process = true;
    }
    catch (Exception ex)
    {
      // The exception is not rethrown, so a failure before the keys are added leaves the view
      // loading without the extra rows.
      process = true;
      application.log("Error in ROW CapitalViewOnLoadServer addin");
      application.log(ex);
      application.appendDispatchMessage("Error in ROW CapitalViewOnLoadServer addin");
    }
  }

  public void processOnLoadAfterView(Application application, DBConnection connection, Session session,
                                      View view, Version version, ClassOutline classOutline, Year year, ViewData viewData, boolean isNowEditing,
                                      List<CellKey> existingKeysList)
  {
  }

  // The DDU is the parent node of the project in the capital projects tree
  public static ElementItem getDDU (Application application, DBConnection connection, Session session, ElementItem project) throws Exception 
  {
    // The query joins the project's element node in the ROW Capital Projects tree to its parent
    // non-element node. Because MAX makes it an aggregate, it returns one row even with no match;
    // nvl then gives a space, and the id becomes the three characters '02 '.
    DBExecutableObject eo = new DBExecutableObject(0, " ", 0, 0, 1, false, 1, 100, 
      "select '02'||nvl(max(n.node_item_id),' '),  nvl(max(n.node_description),' ') " +
      "from tree_nodes e, tree_nodes n where e.tree = 'ROW Capital Projects' and e.is_element = 'Y' " + 
      "and e.element = 'Project' and e.element_item = ? and n.tree = e.tree and n.is_element = 'N' " +
      "and e.parent_unique_id = n.node_unique_id",
      "");
    DBStatement stmt = connection.createStatement(eo); 
    stmt.addParameter(project.getElementItem());
    DBResults results = stmt.execute();
    if (results.getResultSet(0).hasMoreRows())
    {
      DBRow row = results.getResultSet(0).getNextRow();
      String item = row.getField(0).getSData();
      String desc = row.getField(1).getSData();
      // Any id not exactly 8 characters long, including the '02 ' of a missing parent, yields
      // null.
      if (item.length()!=8)
        return null;
      
      ElementItem ddu = new ElementItem (new Element ("DDU"), item);
      ddu.setElementItemDescription(desc);
      // A DDU not yet in the core data gets unlimited access for the user; an existing one carries
      // the user's combined security for that item.
      if (!application.getCoreDataSource().isElementItemExisting(application, connection, ddu))
        ddu.setSecurityUnlimited(session.getUser());
      else
      {
        ObjectSecurity os = application.getCoreDataSource().getCombinedUserElementItemSecurity(application, connection, session.getUser(), ddu);
        ddu.setSecurityAccess(os);
      }
      return ddu;
    }
    else
      return null;
  }

  /**
   * Reads each row of CP_CHART_ELEMENT_RANGES_GET into a Range, taking columns 2 to 6 as sequence
   * number, wild card, from value, to value and natural account type; columns 0 and 1 are not
   * read.
   */
  public Vector<Range> getAccountRanges (DBConnection conn) throws Exception
  {
    Vector<Range> ranges = new Vector<Range>();
    DBStatement stmt = conn.createStatement(0, "CP_CHART_ELEMENT_RANGES_GET");
    DBResults results = stmt.execute();
    while (results!=null && results.getNoResultSets()>=0 && results.getResultSet(0).hasMoreRows())
    {
      DBRow row = results.getResultSet(0).getNextRow();
      Range r = new Range();
      r.setSeqNo(row.getField(2).getIData());
      r.setWildCard(row.getField(3).getSData());
      r.setFromRange(row.getField(4).getSData());
      r.setToRange(row.getField(5).getSData());
      r.setNatAccountType(row.getField(6).getSData());
      ranges.add(r);
    }
    return ranges;
  }
}
