/*
 * A tree table of report pages for distributing by page. Its model is a
 * DistributionByPageTreeTableModel, kept in pageTableModel so that expandSelectedPages can ask it
 * which nodes already have stored pages.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionAbstractTreeTable;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionAbstractTreeTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.util.Vector;

import javax.swing.tree.TreePath;

public class DistributionByPageTreeTable extends DistributionAbstractTreeTable
{
   private DistributionByPageTreeTableModel  pageTableModel;


   public DistributionByPageTreeTable ( Application application, Report report )
   {
      super ( application, report, new DistributionByPageTreeTableModel ( application, report, new Tree ( "" ) ) );
   }


   /**
    * Keeps the created model in pageTableModel; expandSelectedPages does nothing until this has
    * run.
    */
   protected DistributionAbstractTreeTableModel createTableModel ()
   {
      pageTableModel = new DistributionByPageTreeTableModel ( getApplication (), getReport (), getTree () );
      return pageTableModel;
   }


   public void expandSelectedPages ()
   {
      if ( pageTableModel == null ) return;
      Vector<TreePath> paths = pageTableModel.getTargetPaths ();
      for ( TreePath path : paths )
      {
         // The parent is expanded rather than the node itself, which makes the page node visible;
         // a parent path with no elements is skipped.
         path = path.getParentPath ();
         if ( path.getPathCount () <= 0 ) continue;
         expandPath ( path );
      }
   }
}
