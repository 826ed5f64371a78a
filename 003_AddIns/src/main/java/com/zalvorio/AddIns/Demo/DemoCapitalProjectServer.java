/*
 * Server side of the demo capital project add-in. getProjectSetupParameters loads the department
 * tree and the items of two lookup elements for the client dialog, and reuses any demo params it
 * is handed. getProjectElementItem takes the filled DemoCapitalProjectGenParams and builds a new
 * project item whose id is the level-2 department node id plus a three-digit sequence. It grants
 * access to the user and to a matching role, and links the department, a status item and the
 * chosen plan link and asset. It then writes the item, with id generation running under a shared
 * static lock.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DemoCapitalProjectServer implements AddInCapitalProjectServer
{

  /**
   * Static, so every instance shares one monitor; this keeps the read-max-then-write sequence
   * below from running in two sessions at once.
   */
  public static final Object lock = new Object();

  public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params) throws Exception
  {
    // Demo params that already exist are returned unchanged, so the database lookups below run
    // only for null or other param types.
    if (params != null && params instanceof DemoCapitalProjectUISetupParams)
      return params;

    DemoCapitalProjectUISetupParams uiParams = new DemoCapitalProjectUISetupParams();
    CoreDatasource ds = application.getCoreDataSource();

    Tree tree = new Tree("Project to Dept");
    tree = ds.getTree(application, connection, session.getUser(), tree, false);
    // Fills the nodes of the fetched tree before it is handed to the client dialog.
    ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
    uiParams.setTree(tree);

    Element planLink = new Element("Strategic Plan Link");
    ds.getElementItems(application, connection, planLink, session.getUser(), false, false, 4);
    uiParams.setPlanLink(planLink);

    Element asset = new Element("Project Asset Classification");
    ds.getElementItems(application, connection, asset, session.getUser(), false, false, 4);
    uiParams.setAsset(asset);

    return uiParams;
  }

  public ElementItem getProjectElementItem(Application application, DBConnection connection, Session session, CapitalProjectGenParams params) throws Exception
  {
    // Synchronized so we prevent creating the same project number
    // from two different sessions.
    synchronized (lock)
    {
      ElementItem ei;
      CoreDatasource ds = application.getCoreDataSource();
      User user = session.getUser();
      // Null or non-demo params create nothing and return null.
      if (params == null || !(params instanceof DemoCapitalProjectGenParams))
        return null;

      DemoCapitalProjectGenParams genParams = (DemoCapitalProjectGenParams)params;

      // The project id is the department node id followed by the next
      // three digit sequence number among the existing project ids.
      TreeNodeContainer divisionNode = genParams.getDivision();
      // Any node level other than 2 returns null without creating an item.
      if (divisionNode.getTreeNode().getLevelNo() != 2)
        return null;

      String id = divisionNode.getTreeNode().getNodeId();

      // Loads the element's stored items so the scan below sees every id already in use.
      ds.getElementItems(application, connection, genParams.getProjectElement(), user, false, true, 99);
      List<ElementItem> items = genParams.getProjectElement().getAllElementItems();

      int maxSeqNo = 0;
      for (ElementItem ei2 : items)
      {
        // Only ids that start with the department id count; with id 12, item 12007 gives suffix
        // 007, i.e. 7, while 31007 is skipped.
        if (ei2.getItem().indexOf(id) != 0)
          continue;
        String seqNoString = ei2.getItem().substring(id.length());

        // Skips matching items whose suffix is empty or not numeric.
        int seqNo;
        try
        {
          seqNo = Integer.valueOf(seqNoString);
        }
        catch (NumberFormatException e)
        {
          continue;
        }

        if (maxSeqNo < seqNo)
          maxSeqNo = seqNo;
      }

      // Sequence numbers run from 001 to 999; once 999 exists, the department gets no further
      // projects and null is returned.
      if (maxSeqNo >= 999)
        return null;

      // Increments first, then left-pads to three digits: a max of 7 gives "008", 41 gives "042",
      // 120 gives "121".
      String seqNoString = ++maxSeqNo < 10 ? "00" : maxSeqNo < 100 ? "0" : "";
      seqNoString += maxSeqNo;

      id += seqNoString;
      ei = new ElementItem(genParams.getProjectElement(), id);
      ei.setElementItemDescription(genParams.getProjectName());

      // Set security to the user and to the department he created the project in
      ObjectSecurity os;

      // Indexes 0 to 8 are set, to 6 at indexes 0 and 2 and to 7 elsewhere; index 9 stays 0. The
      // same array is used for the user entry and the role entry.
      int[] sc = new int[10];
      for (int i = 0; i < 9; i++)
      {
        sc[i] = 7;
        if (i == 0 || i == 2)
          sc[i] = 6;
      }
      os = new ObjectSecurity(user, ei, sc);
      ei.setSecurityAccess(os);
      ei.getUserSecurity().addElement(os);

      ei.setSecurityChanged(true);
      Vector<Role> roles = ds.getRoles(application, connection);
      // Takes the first role whose first two characters equal the whole department node id, and
      // stops there.
      for (Role role : roles)
        if (role.getRoleId().substring(0, 2).equals(divisionNode.getTreeNode().getNodeId()))
        {
          os = new ObjectSecurity(role, ei, sc);
          ei.getRoleSecurity().addElement(os);
          break;
        }

      // Fill in other details
      ei.setWhoLastUpdated(user);
      ei.setWhenLastUpdated(new Date());
      ei.setChanged(true);

      ei.setRelationshipInfoLoaded(true);
      // Links the department only when it is a real node, not the placeholder.
      if (!genParams.getDivision().getTreeNode().equals(TreeNode.placeHolderTreeNode))
      {
        ei.setTreeRelationshipsChanged(true);
        ei.getElementTreeRelationships().add(genParams.getDivision().getTreeNode());
      }

      ei.setElementRelationshipsChanged(true);

      // Every new project is linked to item 02 of Project Status, described as Not Approved.
      ElementItem approved = new ElementItem(new Element("Project Status"), "02");
      approved.setElementItemDescription("Not Approved");
      ei.getElementItemRelationships().add(approved);

      // Plan link and asset are linked only when set and not the placeholder.
      if (genParams.getPlanLink() != null && !genParams.getPlanLink().equals(ElementItem.getPlaceHolder()))
        ei.getElementItemRelationships().add(genParams.getPlanLink());

      if (genParams.getAsset() != null && !genParams.getAsset().equals(ElementItem.getPlaceHolder()))
        ei.getElementItemRelationships().add(genParams.getAsset());

      // Write the new item, then clear its change flags
      ds.updateElementItem(application, connection, ei, user, true);
      // Flags are cleared after the write so the returned item no longer reads as having unsaved
      // changes.
      ei.setChanged(false);
      ei.setSecurityChanged(false);
      return ei;
    }
  }

}
