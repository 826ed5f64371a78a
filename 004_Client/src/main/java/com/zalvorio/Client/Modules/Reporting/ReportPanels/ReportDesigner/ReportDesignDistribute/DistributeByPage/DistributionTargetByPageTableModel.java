/*
 * A table model of distribution targets for the single page chosen in the by-page tree.
 * DistributeByPagePanel sets that page with setReportDistributionPage; null empties the rows and
 * disables both editing and the table. Added and removed targets are synced with the
 * distribution's master target list. setDirty notifies the wiring and redraws the selected tree
 * row, so its column 1 target flag stays current.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionTargetAbstractTableModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistribution;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;

import java.util.Vector;

public class DistributionTargetByPageTableModel extends DistributionTargetAbstractTableModel
{
   private ReportDistributionPage       page;
   private DistributionByPageTreeTable  treeTable;
   private boolean                      editable  = true;


   public DistributionTargetByPageTableModel ( Application application, ReportDesignWiredDataModel wiring,
         DistributionByPageTreeTable treeTable )
   {
      super ( application, wiring );
      // Starts with a blank page so that getPage is not null before the first call to
      // setReportDistributionPage.
      page = new ReportDistributionPage ( wiring.getReport ().getReportDefinition ().getReportDistribution () );
      this.treeTable = treeTable;
   }


   public void setReportDistributionPage ( ReportDistributionPage page )
   {
      this.page = page;
      editable = page != null;
      getBaseTable ().setEnabled ( page != null );
      fireTableDataChanged ();
   }


   protected Vector<ReportDistributionTarget> getPageTargets ()
   {
      // With no page, callers get a fresh empty vector, so any change made to it is kept nowhere.
      if ( getPage () == null ) return new Vector<ReportDistributionTarget> ();
      return getPage ().getPageTargets ();
   }


   public boolean isEditable ()
   {
      if ( !editable ) return false;
      return super.isEditable ();
   }


   protected void addPage ()
   {
      // Adds the current page to the distribution only if an equal page is not already listed, so
      // repeated calls do not duplicate it.
      if ( !getWiring ().getReport ().getReportDefinition ().getReportDistribution ().getPages ().contains (
            getPage () ) )
         getWiring ().getReport ().getReportDefinition ().getReportDistribution ().getPages ().add ( getPage () );
      return;
   }


   protected void setDirty ()
   {
      getWiring ().updateObject ( 9999, "" );
      if ( treeTable != null ) treeTable.updateRow ( treeTable.getSelectedRow () );
   }


   protected void syncRemovedTarget ( ReportDistributionTarget target, int rowIndex )
   {
      // sync the target that we deleted
      ReportDistribution dist = getWiring ().getReport ().getReportDefinition ().getReportDistribution ();
      dist.removeFromTargetMasterList ( target );
   }


   protected void syncAddedTarget ( ReportDistributionTarget target, int rowIndex )
   {
      // sync the target that we added
      ReportDistribution dist = getWiring ().getReport ().getReportDefinition ().getReportDistribution ();
      // The master list returns the target to use, which may be a different instance from the one
      // passed in; putting it back at rowIndex makes the page hold that returned object.
      target = dist.addToTargetMasterList ( target );

      // replace in row that was just added
      getPageTargets ().remove ( rowIndex );
      getPageTargets ().insertElementAt ( target, rowIndex );
   }


   public ReportDistributionPage getPage ()
   {
      return page;
   }
}
