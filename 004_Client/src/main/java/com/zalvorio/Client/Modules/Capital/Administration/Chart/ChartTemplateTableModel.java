/*
 * Backs a two-column table of chart elements for either expenditure or financing: one column holds
 * a description and the other a button that opens a limits dialog. updateComponentFromModel adopts
 * the list that the wiring holds under this component id and renumbers it, and edits hand the list
 * back through updateModelFromComponent. Insert, delete and move keep each element's sequence
 * number equal to its list position. The up/down toolbar buttons reorder the selected element. A
 * selection change passes the selected element to the limits editor panel, so getColumnEditor must
 * have built that panel before any row is selected.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ChartTemplateTableModel extends BaseTableModel implements WiredComponent, ActionListener
{
   /**
    * Replaced as a whole by updateComponentFromModel, so after a load the table edits the list
    * object returned by the wiring.
    */
   private List<ChartElement> chartElements = new ArrayList<ChartElement>();
   private AdministrationWiredDataModel wiring;
   private int id;
   private boolean isExpenditure;
   private JButton moveUp;
   private JButton moveDown;
   private LimitsCellEditorPanel limitsPanel;

   public ChartTemplateTableModel(Application application,
                                  AdministrationWiredDataModel wiring,
                                  int id, boolean isExpenditure)
   {
      super(application);
      this.wiring = wiring;
      this.id = id;
      this.isExpenditure = isExpenditure;
  }

   private List<ChartElement> getCharts() {return chartElements;}

   public void updateModelFromComponent() {wiring.updateObject(getBaseComponentId(), getCharts());}

   public void updateComponentFromModel()
   {
      Object object = wiring.getObject(getBaseComponentId());
      // The stored object is accepted only if the current list is an instance of its class; a
      // stored ArrayList matches, for example. Otherwise the old list stays, but the table is
      // still refreshed.
      if (object.getClass().isInstance(chartElements))
      {
         chartElements = (List<ChartElement>)object;
         resequence();
      }
      fireTableDataChanged();
   }

   public WiredDataModel getDataModel(){return wiring;}
   public int getBaseComponentId() { return id;}
   public JComponent getBaseComponent() {return getBaseTable();}

   /**
    * Always shows at least 20 rows; from 20 populated rows on there is exactly one blank row for
    * appending, e.g. 25 elements give 26 rows, 20 give 21, 12 give 20.
    */
   public int getRowCount() {return getPopulatedRowCount() >= 20 ? getPopulatedRowCount() + 1 : 20;}
   public int getPopulatedRowCount() {return getCharts().size();}
   public int getColumnCount() {return 2;}

   public int getPreferredColumnWidth(int columnIndex)
   {
      switch (columnIndex)
      {
        case 0: return 350;
        case 1: return 50;
      }
      return 0;
   }

   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
        case 0: return getApplication().getLocalName(isExpenditure ? "Expenditure" : "Financing");
        case 1: return getApplication().getLocalName("Limits");
      }
      return "";
   }

   public TableCellEditor getColumnEditor(int columnIndex)
   {
        if (columnIndex == 1)
        {
         // A new panel is built on each call, and the field keeps the latest one so that
         // rowSelectionChanged can give it the selected element.
         limitsPanel = new LimitsCellEditorPanel(getApplication(), wiring, id);
         DialogCellEditor dlg = new DialogCellEditor(getApplication(), limitsPanel);
         dlg.setInvokeDialogImmediately(true);
         dlg.setButtonImage(getApplication().getImage(UIConstants.SELECTIONS));
         dlg.setButtonOnly(true);
         return dlg;
      }
      return null;
   }

   public TableCellRenderer getColumnRenderer(int columnIndex)
   {
      if (columnIndex == 1)
      {
         ButtonRenderer br = new ButtonRenderer(getApplication(),"");
         br.setTooltipText(getApplication().getLocalName("Limit Element Items"));
         br.setIcon(getApplication().getImage(UIConstants.SELECTIONS));
         return br;
      }
      return null;
   }

   /**
    * Returns null for any index outside the list, which covers all the blank padding rows; callers
    * read null as "no element in this row".
    */
   private ChartElement getChartElement(int rowIndex)
   {
      if (rowIndex < 0 || rowIndex >= getCharts().size())
         return null;
      return getCharts().get(rowIndex);
   }

   public Object getRowObject(int rowIndex){return getChartElement(rowIndex);}

   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      if (!isEnabled()) return false;
      // Only the first blank row (index == size) can be edited, so that a new element can be
      // appended there; its limits cell stays closed because no element exists yet. With 5
      // elements, row 5 is editable in column 0 only, and rows 6 to 19 are read-only.
      if (rowIndex > getPopulatedRowCount()) return false;
      if (rowIndex == getPopulatedRowCount() && columnIndex == 1) return false;
      return true;
   }

   public Object getValueAt(int rowIndex, int columnIndex)
   {
      ChartElement chartElement = getChartElement(rowIndex);
      if (chartElement == null) return null;

      switch (columnIndex)
      {
         case 0: return chartElement.getDescription();
         case 1: return getApplication().getLocalName("Limits");
      }
      return null;
   }

   public void setValueAt(Object value, int rowIndex, int columnIndex)
   {
      ChartElement chartElement = getChartElement(rowIndex);
      boolean newChartElement = false;
      // Editing the first blank row creates an element at that index through createChart before
      // the value is stored.
      if (chartElement == null)
      {
         chartElement = createChart(rowIndex);
         newChartElement = true;
      }

      if (columnIndex == 0)
         chartElement.setDescription(value.toString());

      // The whole list goes to the wiring after every edit, but a row-inserted event is fired only
      // when a new element was created.
      updateModelFromComponent();
      if (newChartElement)
         fireTableRowsInserted(rowIndex, rowIndex);
   }

   /**
    * Requires row to be at most the list size, or the list insert throws
    * IndexOutOfBoundsException; the list is not passed to the wiring here.
    */
   public void insertRowAbove(int row)
   {
      createChart(row);
      fireTableRowsInserted(row, row);
   }

   public void insertRowBelow(int row)
   {
      insertRowAbove(row+1);
   }

   public void deleteRow(int row, boolean warning)
   {
      ChartElement chartElement = getChartElement(row);
      if(chartElement == null) return;

      if (warning)
      {
         int ret =
            JOptionPane.showConfirmDialog(
              getApplication().getFrame(),
              getApplication().getLocalName("Are you sure you want to delete the selected row") +
              getApplication().getLocalName("?"),
              getApplication().getLocalName("Warning"),
              JOptionPane.YES_NO_OPTION);

         if (ret != JOptionPane.YES_OPTION)
            return;
      }

      // The list is passed to the wiring before the removal, not after it.
      updateModelFromComponent();
      getCharts().remove(row);
      // Closes the numbering gap: deleting row 1 of elements numbered 0, 1, 2 renumbers the old
      // row 2 to 1.
      resequence();
      fireTableRowsDeleted(row,row);
   }

   public void appendRow(int row)
   {
   }

   /**
    * Inserts a new element at position and renumbers only the entries after it; those before keep
    * their numbers. Inserting at 2 into a list of 4 shifts the old entries 2 and 3 to sequence
    * numbers 3 and 4.
    */
   private ChartElement createChart(int position)
   {
      ChartElement chartElement = new ChartElement(wiring.getDataModel().getCategoryElement(), position);
      chartElement.setIsExpenditure(isExpenditure);
      chartElements.add(position, chartElement);
      for (int i = position + 1; i < chartElements.size(); ++i)
      {
         chartElements.get(i).setSeqNo(i);
      }
      return chartElement;
   }

   private void resequence()
   {
      int i = 0;
      for (ChartElement chartElement: chartElements)
      {
         chartElement.setSeqNo(i++);
      }
   }

   public void createUpDownButtons()
   {
      moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Chart Up");
      moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Chart Down");
      getMoveUp().addActionListener(this);
       getMoveDown().addActionListener(this);
      // Passing -1 disables both buttons until a row is selected.
      setUpDownButtons(-1);
   }

   public void setUpDownButtons(int rowIndex)
   {
      if (getMoveUp() == null || getMoveDown() == null) return;

      boolean up = false;
      boolean down = false;

      // Moving is allowed only when a row is selected, the table is enabled, and it is not
      // editing, appending or inserting; the base table's canInsertRowBelow and canInsertRowAbove
      // then decide for each direction.
      if (rowIndex >= 0 && getBaseTable() != null && getBaseTable().isEnabled() &&
         !getBaseTable().isEditing() && !getBaseTable().isAppending() && !getBaseTable().isInserting())
      {
         if (canInsertRowBelow(rowIndex)) down = true;
         // The first row can never move up.
         if (canInsertRowAbove(rowIndex) && rowIndex > 0) up = true;
         getMoveUp().setEnabled(up);
         getMoveDown().setEnabled(down);
         return;
      }
      getMoveUp().setEnabled(up);
      getMoveDown().setEnabled(down);
   }

   public JButton getMoveUp() {return moveUp;}
   public JButton getMoveDown() {return moveDown;}

   /**
    * Moves the selected element one position up or down, depending on which toolbar button fired.
    */
   public void actionPerformed(ActionEvent actionEvent)
   {
      int rowIndex = getSelectedRow();

      ChartElement chartElement = getChartElement(rowIndex);
      if (chartElement == null) return;

      int newRow = rowIndex;
      if (actionEvent.getSource().equals(getMoveUp()))
         newRow = rowIndex-1;
      else if (actionEvent.getSource().equals(getMoveDown()))
         newRow = rowIndex+1;
      else
         return;

      // The target must be a populated row: moving down the last of 5 elements gives newRow 5, and
      // the action is ignored.
      if (newRow < 0 || newRow >= getPopulatedRowCount())
         return;

      ChartElement targetElement = getChartElement(newRow);
      if (targetElement == null) return;

      // Removing the element and reinserting it at newRow swaps two neighbours. Moving row 3 up
      // inserts it at 2, which pushes the old row 2 down to 3; resequence then matches the numbers
      // to the new order.
      getCharts().remove(rowIndex);
      getCharts().add(newRow, chartElement);
      resequence();
      updateModelFromComponent();
      fireTableRowsUpdated(newRow, rowIndex);
      // Selection follows the moved element to its new row.
      getBaseTable().setSelectedCell(newRow, 0);
      getBaseTable().requestFocusInWindow();
   }

   public void rowSelectionChanged(Object rowObject, int rowIndex)
   {
      super.rowSelectionChanged(rowObject,rowIndex);
      setUpDownButtons(rowIndex);
      // Blank rows give null here, so the limits panel then loads no ranges.
      limitsPanel.setChartElement(getChartElement(rowIndex));
   }
}
