/*
 * Shows a report's pages as a tree above a table of distribution targets, so each page can be
 * given its own targets. setupPanel builds the components once. enter rebuilds the tree from the
 * page selection, picks the "tree" or "none" card, then has refresh select the first row. Every
 * change of tree selection, through valueChanged or refresh, reaches setPageChanged, which
 * retitles the table's border and hands the table model either the stored distribution page for
 * that node or a new unsaved one. exit ends any edit still open in the table.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributionTreeBuilder;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.MessageLabelPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DistributeByPagePanel extends ReportAbstractDesignSubComponentPanel implements ListSelectionListener
{
   private DistributionByPageTreeTable         treeTable;
   private ReportPageSelectionPanel            pageSelectionPanel;

   private JPanel                              targetPanel;
   private DistributionTargetByPageTableModel  tableModel;

   private CardLayout                          stackController;
   private JPanel                              stack;


   public DistributeByPagePanel ( Application application, ReportDesignWiredDataModel wiring )
   {
      super ( application, wiring );
   }

   /**
    * Builds every child component and must run before enter, refresh or setPageChanged, all of
    * which use the fields it sets. The tree table is made before the target table model, which
    * keeps it to redraw rows, and the closing setPageChanged needs targetPanel and tableModel
    * already in place.
    */
   public void setupPanel ()
   {
      // wire up page selection model
      pageSelectionPanel = new ReportPageSelectionPanel ( getApplication (), getReportPageSelection () );
      // The page selection panel is not added to the layout here; enter passes it to
      // DistributionTreeBuilder as the source of the tree's pages.
      pageSelectionPanel.setRecordSelections ( false );
      pageSelectionPanel.setSelectionListType ( 0 );

      // create tree component
      treeTable = new DistributionByPageTreeTable ( getApplication (), getWiring ().getReport () );
      treeTable.getSelectionModel ().addListSelectionListener ( this );
      treeTable.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );

      // create table model.
      tableModel = new DistributionTargetByPageTableModel ( getApplication (), getWiring (), treeTable );
      BaseTable table = new BaseTable ( tableModel );
      table.setRowHeight ( 20 );
      table.setHeaderHeight ( 20 );
      table.setColumnInputLimit ( 0, 40 );
      table.setColumnInputLimit ( 1, 100 );
      table.setColumnInputLimit ( 2, 250 );
      table.getColumnModel ().getColumn ( 3 ).setHeaderRenderer (
            new BaseIconHeaderRenderer ( getApplication (), table, tableModel, getApplication ().getImage ( UIConstants.NOTE ),
                  getApplication ().getLocalName ( "Distribution note" ) ) );
      BaseTableAssembly assembly = new BaseTableAssembly ( getApplication (), table );

      // create a panel to act as a title container for the table
      targetPanel = new JPanel ( new BorderLayout () );
      targetPanel.add ( assembly, BorderLayout.WEST );

      // combine tree and table into single visual component
      JSplitPane splitter = new JSplitPane ( JSplitPane.VERTICAL_SPLIT,
            ComponentFactory.createLeftPanel ( new JScrollPane ( treeTable ) ), targetPanel );
      // The tree gets three quarters of any extra height when the split pane is resized.
      splitter.setResizeWeight ( 0.75D );

      // create stack panel to hold components.
      stack = new JPanel ();
      add ( stack, BorderLayout.CENTER );
      stackController = new CardLayout ();
      stack.setLayout ( stackController );

      // show none to start.
      MessageLabelPanel nonePanel = new MessageLabelPanel ( getApplication () );
      nonePanel.setMessageText ( "No pages to distribute" );
      nonePanel.setBorderText ( null );
      stack.add ( nonePanel, "none" );
      stack.add ( splitter, "tree" );
            
      // Starts with no page: the border reads just Page and the target table is disabled through
      // setReportDistributionPage(null).
      setPageChanged ( null );
   }


   public void enter ()
   {
      // The boolean from buildTree picks the card: true shows the tree, false shows the "No pages
      // to distribute" message.
      boolean isBuilt = DistributionTreeBuilder.buildTree ( pageSelectionPanel, getWiring ().getDataModel (), treeTable );
      stackController.show ( stack, isBuilt ? "tree" : "none" );
      refresh ();
      setComponentStates ();
   }


   public void refresh ()
   {
      // Selecting row 0 fires valueChanged, which already calls setPageChanged; the explicit call
      // below still matters for an empty tree, where it resets the table to no page.
      if ( treeTable.getRowCount () > 0 ) treeTable.setRowSelectionInterval ( 0, 0 );

      // refresh UI components and values
      setPageChanged ( treeTable.getSelectedTreeNode () );
      treeTable.requestFocusInWindow ();

      // open all page associations
      treeTable.expandSelectedPages ();
   }


   public void exit ()
   {
      // Ends any cell edit still open in the target table before the panel is left.
      tableModel.endEdit ();
   }


   public void setComponentStates ()
   {
   }


   private ReportPageSelection getReportPageSelection ()
   {
      return getWiring ().getReport ().getReportDefinition ().getReportPage ().getReportPageSelection ();
   }


   // ListSelectionListener implementation.
   public void valueChanged ( ListSelectionEvent e )
   {
      // selection model for the tree.
      if ( e.getSource ().equals ( treeTable.getSelectionModel () ) )
      {
         setPageChanged ( treeTable.getSelectedTreeNode () );
      }
   }


   /**
    * Accepts an ElementItem, a TreeNode or null; any other object changes only the title and
    * yields a page with neither an element item nor a tree node set.
    */
   public void setPageChanged ( Object selection )
   {
      // set UI border value.
      String title;
      if ( selection == null )
         title = getApplication ().getLocalName ( "Page" );
      else title = getApplication ().getLocalName ( "Page" ) + " " + selection.toString ();
      TitledBorder border = new TitledBorder ( BorderFactory.createLineBorder ( Color.lightGray, 1 ), title );
      border.setTitleFont ( Application.getStandardFont () );
      border.setTitleColor ( Color.blue );
      targetPanel.setBorder ( border );

      // create table object with selected value.
      if ( selection == null )
      {
         tableModel.setReportDistributionPage ( null );
         return;
      }

      // set target table for this page
      ReportDistributionPage page = new ReportDistributionPage ( getReport ().getReportDefinition ()
            .getReportDistribution () );
      // A TreeNode that wraps an element item is handled like a bare ElementItem: the page records
      // the wrapped item, not the node.
      if ( selection instanceof ElementItem ) page.setElementItem ( ( ElementItem ) selection );
      if ( selection instanceof TreeNode )
      {
         TreeNode node = ( TreeNode ) selection;
         if ( node.isWrappedElementItem () ) page.setElementItem ( node.getElementItem () );
         else page.setTreeNode ( ( TreeNode ) selection );
      }

      // if the page already exists then pull it out of the list!
      int index = getReport ().getReportDefinition ().getReportDistribution ().getPages ().indexOf ( page );
      // indexOf matches by equals, so a stored page that describes the same node replaces the
      // fresh one, and target edits land on the page already in the distribution. If nothing
      // matches, the new page is not in the list yet; the table model's addPage appends it.
      if ( index >= 0 ) page = getReport ().getReportDefinition ()
            .getReportDistribution ().getPages ().elementAt ( index );

      // pass to table Model.
      tableModel.setReportDistributionPage ( page );
   }

}
