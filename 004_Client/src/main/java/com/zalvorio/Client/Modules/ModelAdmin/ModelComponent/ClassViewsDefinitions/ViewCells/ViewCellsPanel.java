/*
 * Lets the user choose which cells of a view definition are active and edit the selected one: a
 * vertical split holds a grid of cells above a ViewCellDetailsPanel. The grid is two tables
 * sharing one scroll pane, a row-title header and a checkbox body, each backed by its own
 * ViewCellsTableModel that reports selection changes back through selectedCellChanged.
 * setComponentStates rebuilds both tables from the wiring's current view definition on every call,
 * and relies on the containers created in setupPanel.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewCells;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * This panel is used to navigate through the list of view cells
 */
public class ViewCellsPanel extends ViewAbstractPanel
{
   /**
    * Model of the one-column row-title table; this and the body model are replaced each time
    * setComponentStates rebuilds the grid.
    */
   private ViewCellsTableModel viewsCellsRowHeaderTableModel;
   private ViewCellsTableModel viewCellsTableModel;
   /**
    * The current table pair inside cellsContainerPanel, kept so the previous pair can be removed
    * before a new one is added.
    */
   private JPanel cellsPanel;

   private JPanel cellsContainerPanel;
   private ViewCellDetailsPanel cellDetailsPanel;

   /**
    * Re-entrancy guard for selectedCellChanged: it is false only while that method clears the
    * other table's selection, so any selection callback raised by the clearing returns at once
    * instead of replacing the details panel's cell.
    */
   private boolean processCellSelectionChange = true;

   //------------------------------------------------------------------------------------------------------------------
   public ViewCellsPanel(Application app, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel)
   {
      super(app, wiring, dataModel);
   }

//------------------------------------------------------------------------------------------------------------------

   protected void setupPanel()
   {
      cellsContainerPanel = new JPanel(new BorderLayout());
      // The details panel gets the same application, wiring and data model, so it follows the same
      // editability and view definition as the grid.
      cellDetailsPanel = new ViewCellDetailsPanel(getApplication(), getWiring(), getDataModel());
      cellsContainerPanel.setPreferredSize(new Dimension(450, 200));
      cellsContainerPanel.setMinimumSize(new Dimension(450, 200));
      cellDetailsPanel.setMinimumSize(new Dimension(450, 200));

      JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
       cellsContainerPanel,
       cellDetailsPanel);
      // Gives the grid and the details panel half each of any extra height when the split is
      // resized.
      splitter.setResizeWeight(.5);
      add(splitter, BorderLayout.CENTER);
   }

   //------------------------------------------------------------------------------------------------------------------
   private JPanel createCellsTablePanel(ViewDefinition viewDefinition)
   {
      // create the row header table for the cells table
      viewsCellsRowHeaderTableModel = new ViewCellsTableModel(getApplication(),
       ViewCellsTableModel.ROW_HEADER, getWiring(), this, viewDefinition);
      BaseTable cellsRowHeaderTable = new BaseTable(viewsCellsRowHeaderTableModel);
      cellsRowHeaderTable.setRowHeight(20); // match the height of the main cell table rows exactly
      cellsRowHeaderTable.setHeaderHeight(60);
      cellsRowHeaderTable.setPreferredHeight(100);
      cellsRowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      viewsCellsRowHeaderTableModel.fireTableDataChanged();

      // create the main cells table
      viewCellsTableModel = new ViewCellsTableModel(getApplication(),
       ViewCellsTableModel.BODY, getWiring(), this, viewDefinition);
      BaseTable cellsTable = new BaseTable(viewCellsTableModel);
      cellsTable.setRowHeight(20);
      cellsTable.setHeaderHeight(60);
      cellsTable.setPreferredHeight(100);
      // The header column stretches to fill its viewport, while body columns keep the widths from
      // getPreferredColumnWidth and scroll sideways.
      cellsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      viewCellsTableModel.fireTableDataChanged();

      JScrollPane scrollPane = new JScrollPane(cellsTable);
      JViewport viewPort = new JViewport();
      viewPort.setView(cellsRowHeaderTable);
      // Sizing the row-header viewport to the table's preferred size shows the full header width,
      // which is 250 or the view control's id plus description widths.
      viewPort.setPreferredSize(cellsRowHeaderTable.getPreferredSize());
      scrollPane.setRowHeader(viewPort);
      // Puts the header table's own column header in the top-left corner, above the row titles.
      scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cellsRowHeaderTable.getTableHeader());
      scrollPane.getViewport().setBackground(Color.white);
      scrollPane.getRowHeader().setBackground(Color.white);

      JPanel retVal = new JPanel(new BorderLayout());
      retVal.add(scrollPane, BorderLayout.CENTER);
      return retVal;
   }

   //------------------------------------------------------------------------------------------------------------------
   public void setComponentStates()
   {
      if(getWiring().getViewDefinition() == null)
         return; // nothing to do if no view definition

      // remove the old cells panel if one exists
      if(cellsPanel != null)
         cellsContainerPanel.remove(cellsPanel);

      // A fresh table pair is built each time, so the column set and row count follow the current
      // view definition.
      cellsPanel = createCellsTablePanel(getWiring().getViewDefinition());
      cellsContainerPanel.add(cellsPanel, BorderLayout.CENTER);

      // force the cell editability
      viewCellsTableModel.getBaseTable().setEnabled(getWiring().isEditable());

      viewCellsTableModel.fireTableDataChanged();

      // force the cell selection to the top left corner
      BaseTable cellsTable = viewCellsTableModel.getBaseTable();
      // With no rows or no columns nothing is selected, and the details panel keeps whatever cell
      // it was last given.
      if(cellsTable.getRowCount() > 0 && cellsTable.getColumnCount() > 0)
      {
         cellsTable.setSelectedCell(0, 0);
         // Explicit notification so the view definition's current cell and the details panel
         // follow cell (0, 0); the body model looks up the active cell there, which is null when
         // that box is unchecked.
         viewCellsTableModel.cellSelectionChanged(null, 0, 0);
      }

      // Done after the selection so the details panel's enabled state reflects the cell just
      // chosen and the wiring's editability.
      cellDetailsPanel.setComponentStates();

      setInitFocusComponent(cellsTable);
   }

   //-------------------------------------------------------------------------------------------------------------------
   public void setComponentLists()
   {
   }

   //-------------------------------------------------------------------------------------------------------------------
   public void selectedCellChanged(ViewCell viewCell, int changingFrom)
   {
      // Returns while this method is itself clearing the other table's selection.
      if(!processCellSelectionChange)
         return;

      // The cell is null for a row-header selection or an unchecked box, and the details panel
      // then shows its no-cell title.
      cellDetailsPanel.setViewCell(viewCell);

      // remove the selection from the other table
      processCellSelectionChange = false;
      // The other table starts as the body; a change from the body switches it to the row header,
      // so a selection in either table clears the opposite one.
      JTable otherTable = viewCellsTableModel.getBaseTable();
      if(changingFrom == ViewCellsTableModel.BODY)
         otherTable = viewsCellsRowHeaderTableModel.getBaseTable();

      // Skipped on an empty table because both intervals would run from 0 to -1.
      if(otherTable.getRowCount() > 0 && otherTable.getColumnCount() > 0)
      {
         otherTable.removeColumnSelectionInterval(0, otherTable.getColumnCount() - 1);
         otherTable.removeRowSelectionInterval(0, otherTable.getRowCount() - 1);
      }
      processCellSelectionChange = true;
   }
}
