/*
 * Builds the dialog content for editing the element ranges that limit one chart element. The table
 * model sets the target element through setChartElement when the selection changes. setDialog
 * loads that element's ranges into a ranges table keyed by the wiring's category element, and
 * updateData writes the edited ranges back into the element's own range list. The panel has no
 * cell value of its own, since getData and toString return empty strings. The outer action handler
 * shows a wait cursor on "loadinglist" and the default cursor on "finishloadinglist".
 */
package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

public class LimitsCellEditorPanel extends DialogCellEditorPanel implements ActionListener
{
   private AdministrationWiredDataModel wiring;
   private int componentId;

   /**
    * Null when a blank row is selected; loading then shows no ranges and saving does nothing.
    */
   private ChartElement chartElement;

   private LimitElementItemsPanel limitsPanel;

   public LimitsCellEditorPanel(Application application,AdministrationWiredDataModel wiring, int componentId)
   {
      super(application);
      this.wiring = wiring;
      this.componentId = componentId;
      setupPanel();
   }

   private void setupPanel()
   {
      limitsPanel = new LimitElementItemsPanel();

      setLayout(new BorderLayout());
      add(limitsPanel);
   }

   public void setChartElement(ChartElement chartElement)
   {
      this.chartElement = chartElement;
   }

   public void setData(Object data) {}
   public Object getData() {return "";}
   public void updateData() { limitsPanel.updateRangeInfo();}
   public void cancel() {}

   public void setDialog(StdDialog dlg)
   {
      // The ranges are loaded from the current element before the dialog is attached.
      preparePanel();
      super.setDialog(dlg);
   }

   public String toString()
   {
      return "";
   }

   public String getToolTip()
   {
      return getApplication().getLocalName("Limits");
   }

   private void preparePanel()
   {
      limitsPanel.setInitialState();
   }

   private class LimitElementItemsPanel extends JPanel implements ActionListener
   {
      private RangesTableModel rangesTableModel;

      public LimitElementItemsPanel()
      {
         setLayout(new BorderLayout());
         setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Limit")));

         rangesTableModel = new RangesTableModel(getApplication());
         BaseTable rangesTable = new BaseTable(getRangesTableModel());
         rangesTable.setRowHeight(20);
         rangesTable.setHeaderHeight(40);
         rangesTable.setPreferredHeight(120);
         BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), rangesTable);
         add(assembly);
      }

      public void setInitialState()
      {
         // The listener is detached while the model is reloaded and attached again at the end.
         getRangesTableModel().removeActionListener(this);

         Element categoryElement = wiring.getDataModel().getCategoryElement();

         // The range element and item provider are replaced only when the category element has
         // changed, so openings with the same category keep the existing provider.
         if (!categoryElement.equals(getRangesTableModel().getRangeElement()))
         {
            getRangesTableModel().setRangeElement(categoryElement);
            getRangesTableModel().setRangeItemListProvider(
               new ElementItemListProvider(getApplication(), wiring.getDataModel().getModelAdminDataModel(), categoryElement));
         }

         // Drops invalid-range marks left over from an earlier edit.
         getRangesTableModel().getInvalidRanges().clear();

         Vector<Range> ranges = new Vector<Range>();

         if (chartElement != null)
            ranges.addAll(chartElement.getElementRanges());

         // The table receives a clone of a new vector, so edits do not change the element's list
         // until updateRangeInfo runs; Vector.clone is shallow, so the Range objects themselves
         // are shared.
         getRangesTableModel().setRanges((Vector)ranges.clone());

         getRangesTableModel().addActionListener(this);
      }

      public void updateRangeInfo()
      {
         if (chartElement == null) return;
         // The element's own range list is emptied and refilled in place, not replaced.
         chartElement.getElementRanges().clear();
         chartElement.getElementRanges().addAll(getRangesTableModel().getRanges());
      }

      public void actionPerformed(ActionEvent e)
      {
      }

      public RangesTableModel getRangesTableModel() {return rangesTableModel;}
   }

   public void actionPerformed(ActionEvent ae)
   {
      if (ae.getActionCommand().equals("loadinglist"))
      {
         getApplication().setCursorWait();
         if (getDialog() != null)
            getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      }
      if (ae.getActionCommand().equals("finishloadinglist"))
      {
         getApplication().setCursorDefault();
         if (getDialog() != null)
            getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
   }

}
