/*
 * Shared read-only table model for the two level lists: each subclass supplies a Vector of
 * ReportLevel through getLevels, and the row count, row lookup and the four columns are all
 * derived from that list. Cells are never editable, and the edit, append, insert and delete hooks
 * do nothing at this level. The move-up and move-down buttons are built lazily from the table's
 * assembly, so the model must already be attached to a BaseTable before either getter is first
 * called.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.ListRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public abstract class ReportLevelsAbstractTableModel extends BaseTableModel
{
   private Application application;
   private Report report;
   private ReportDesignLevelsPanel panel;
   private ReportDesignWiredDataModel wiring;
   private ReportingDataModel dataModel;
   private JButton moveUp;
   private JButton moveDown;

   // Constructor
   public ReportLevelsAbstractTableModel(Application application,
                                         Report report,
                                         ReportDesignLevelsPanel panel,
                                         ReportDesignWiredDataModel wiring)
   {
      super(application);
      this.application = application;
      this.report = report;
      this.panel = panel;
      this.wiring = wiring;
      this.dataModel = wiring.getDataModel();
   }
   
   // ------------------------------------------------------------------------
   // Utility methods
   // ------------------------------------------------------------------------
   
   public Application getApplication()
   {
      return application;
   }
   
   public Report getReport()
   {
      return report;
   }
   
   public ReportDesignLevelsPanel getPanel()
   {
      return panel;
   }
   
   public ReportDesignWiredDataModel getWiring()
   {
      return wiring;
   }
   
   public ReportingDataModel getDataModel()
   {
      return dataModel;
   }
   
   protected abstract Vector<ReportLevel> getLevels();   
   
   public abstract void rowSelectionChanged(Object rowObject, int rowIndex);
   
   /**
    * The row count is exactly the list size; shouldAppend returns false, so no trailing blank row
    * is added.
    */
   public int getPopulatedRowCount()
   {
      return getLevels().size();
   }
   
   public int getColumnCount()
   {
      return 4;
   }

   public int getPreferredColumnWidth(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0 : return 20;
         case 1 : return 150;
         case 2 : return 100;
         case 3 : return 120;
         default : return 0;
      }
   }

   /**
    * Column 0 is the icon column, so its header is an empty string.
    */
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0 : break;   
         case 1 : return getApplication().getLocalName("Element / Tree");   
         case 2 : return getApplication().getLocalName("Tree level");
         case 3 : return getApplication().getLocalName("Base element");      
      }
      return "";
   }

   public Object getValueAt(int rowIndex, int columnIndex)
   {
      // getReportLevel returns null for any row outside the list, so such rows show empty cells.
      ReportLevel reportLevel = getReportLevel(rowIndex);
      if (reportLevel == null)
         return null;
      
      int type = reportLevel.getType();
      
      // icon, tree level and base element depend on the level type
      switch(columnIndex)
      {
         // The icon is picked by the level's type code; any code other than 0 to 3 gets no icon.
         case 0 : switch(type)
                  {
                     case 0 : return getApplication().getImage(UIConstants.ELEMENT_SMALL);
                     case 1 : return getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL);
                     case 2 : return getApplication().getImage(UIConstants.TREE_SMALL);
                     case 3 : return getApplication().getImage(UIConstants.DRILL_DOWN_LI_EXIST);
                  }
                  return null;
         case 1 : return reportLevel.toString(getApplication());
         case 2 : switch(type)
                  {
                     // Only type 2 reads getTreeLevel, so other types never touch that value.
                     case 2 : return reportLevel.getTreeLevel().getLevelDescription();
                  }
                  return null;
         case 3 : switch(type)
                  {
                     case 1 :
                     // Types 1 and 2 share this case through fall-through and show the base
                     // element id; for example, a type 2 row shows the tree icon, its tree level
                     // description and its base element id.
                     case 2 : return reportLevel.getBaseElement().getElementId();
                  }
                  return null;
      }
      return null;
   }

   public Object getRowObject(int rowIndex)
   {
      return getReportLevel(rowIndex);
   }

   public ReportLevel getReportLevel(int rowIndex)
   {
      // The bounds check makes -1 or any index at or past the list size return null instead of
      // throwing.
      if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
         return null;
      return getLevels().elementAt(rowIndex);
   }

   /**
    * Editing and row-structure hooks are empty; together with the false can-insert and can-delete
    * checks, this class never changes the level list itself.
    */
   public void setValueAt(Object aValue, int rowIndex, int columnIndex) {}

   public void appendRow(int row) {}

   public void deleteRow(int row, boolean warning) {}

   public void insertRowBelow(int row) {}

   public void insertRowAbove(int row) {}

   // Column renderers and editors
   public TableCellRenderer getColumnRenderer(int col)
   {
      // A new ListRenderer is built on each call.
      ListRenderer cr = new ListRenderer(getApplication());
      return cr;
   }

   public boolean shouldAppend(int row, int col)
   {
      return false;
   }

   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      return false;
   }

   public int getRowCount()
   {
      return getPopulatedRowCount();
   }

   public void checkRow(int row) {}

   public boolean canDeleteRow(int row)
   {
      return false;
   }
   
   public boolean canInsertRowBelow(int row)
   {
      return false;
   }
   
   public boolean canInsertRowAbove(int row)
   {
      return false;
   }

   public boolean isColumnSortable(int col)
   {
      return false;
   }

   public Class getColumnClass(int col)
   {
      // Column 0 is declared as ImageIcon to match the images returned for it in getValueAt; every
      // other column is String.
      if (col == 0)
         return ImageIcon.class;
      return String.class;
   }
   
   public JButton getMoveUpButton()
   {
      // Created once on first use, then the same button is returned each time; getBaseTable must
      // already return a table whose assembly can make toolbar buttons.
      if (moveUp == null)
         moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Up");
      return moveUp;
   }

   public JButton getMoveDownButton()
   {
      if (moveDown == null)
         moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Down");
      return moveDown;
   }
}
