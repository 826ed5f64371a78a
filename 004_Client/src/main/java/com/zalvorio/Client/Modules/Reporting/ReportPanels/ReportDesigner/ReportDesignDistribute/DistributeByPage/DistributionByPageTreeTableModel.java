/*
 * A read-only tree model for the page tree. Column 0 comes from the base model. Column 1 is a flag
 * that is true when the node's stored distribution page has at least one target. No cell is
 * editable, and setValueAt ignores its input. getTargetPaths lists the tree paths of nodes that
 * have a stored page, and the tree table expands these on entry.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionAbstractTreeTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreePath;

public class DistributionByPageTreeTableModel extends DistributionAbstractTreeTableModel
{

   public DistributionByPageTreeTableModel ( Application application, Report report, Tree tree )
   {
      super ( application, report, tree );
   }


   /**
    * Field management
    */
   public boolean isCellEditable ( Object node, int col )
   {
      return false;
   }


   /**
    * Field management
    */
   public Object getValueAt ( Object node, int col )
   {
      if ( col == 0 ) return super.getValueAt ( node, col );
      else if ( col == 1 )
      {
         // The node's page is looked up in the distribution's list by equals, and the stored
         // page's targets are counted; a node with no page or no stored match reads as false.
         ReportDistributionPage page = getPageForNode ( node );
         if ( page == null ) return false;

         int index = getReport ().getReportDefinition ().getReportDistribution ().getPages ().indexOf ( page );
         if ( index < 0 ) return false;
         page = getReport ().getReportDefinition ().getReportDistribution ().getPages ()
               .elementAt ( index );
         return page.getPageTargets ().size () > 0;
      }
      return false;
   }


   /**
    * Really we'll never be setting data this way.
    */
   public void setValueAt ( Object value, Object node, int column )
   {
   }


   public Vector<TreePath> getTargetPaths ()
   {
      Vector<TreeNodeContainer> allNodes = TreeUtilities.getChildNodeContainers ( getTree ().getRoot () );
      Vector<TreePath> selectedPaths = new Vector<TreePath> ();
      List<ReportDistributionPage> pages = new ArrayList<ReportDistributionPage> ( getReport ()
            .getReportDefinition ().getReportDistribution ().getPages () );
      // Sorting a copy leaves the distribution's own order alone while giving binarySearch the
      // sorted list it needs.
      Collections.sort ( pages );
      for ( TreeNodeContainer tnc : allNodes )
      {
         ReportDistributionPage page = getPageForNode ( tnc );
         if ( page == null ) continue;
         // Each node container is used as the search key in the sorted pages, and only found nodes
         // add their full path; the raw List cast lets the container be passed as the key.
         int index = Collections.binarySearch ( (List) pages, tnc );
         if ( index < 0 ) continue;
         selectedPaths.add ( new TreePath ( tnc.getPath () ) );
      }
      return selectedPaths;
   }
}
