/*
 * Swing table model that shows the reforecast vector held by the data model's reforecast set, one
 * row per element in list order, plus blank rows for typing new entries. Its five columns are ID,
 * who last updated, when last updated, the holder of another session's lock, and an animated image
 * while a reforecast runs. Inserts, appends, edits, sorts and deletes change that shared vector in
 * place, then fire table events. Named deletions are queued, and edits and named deletions mark
 * both the module and the data model dirty. Selection changes are passed to the sub component.
 * Image rotator ticks and data model events repaint the image column.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReforecastsTableModel extends BaseTableModel implements ActionListener, DataModelListener
{
   private ModelAdminDataModel dm;
   private Module module;
   private TableRowChangeResponder reforecastsSubComponent;
   private User sessionUser;
   private boolean registerChange = true;

   public ReforecastsTableModel(Application application, ModelAdminDataModel dm, Module module, TableRowChangeResponder reforecastsSubComponent)
   {
      super(application);
      this.dm = dm;
      this.module = module;
      this.reforecastsSubComponent = reforecastsSubComponent;
      // The user is captured once here and used by createReforecast for the default security entry
      // and the initial who-last-updated stamp; setDirty reads the user from the session manager
      // again on each call.
      sessionUser = getApplication().getSessionManager().getSession().getUser();

      // Both registrations feed column 4: rotator ticks arrive in actionPerformed, and data model
      // events arrive in dataModelChanged.
      dm.getImageRotator().addActionListener(this);
      dm.addDataModelListener(this);
   }

   /**
    * Gets the class for a column
    */
   public Class getColumnClass(int col)
   {
      return super.getColumnClass(col);
   }

   /**
    * Gets the editor for a column
    */
   public TableCellEditor getColumnEditor(int col)
   {
      return null;
   }

   /**
    * Gets the renderer for a column
    */
   public TableCellRenderer getColumnRenderer(int col)
   {
      // Columns 3 and 4 get a new renderer instance on every call; every other column gets null.
      if (col == 3)
         return new RowLockCellRenderer(getApplication());
      if (col == 4)
         return new ImageCellRenderer(getApplication());
      return null;
   }

   /**
    * Returns the number of columns in the table
    */
   public int getColumnCount()
   {
      return 5;
   }

   /**
    * Gets the preferred column width for a column
    */
   public int getPreferredColumnWidth(int columnIndex)
   {
      switch(columnIndex)
      {
         case 0 : return 217;
         case 1 : return 110;
         case 2 : return 95;
         case 3 : return 24;
         case 4 : return 24;
      }
      // Any index outside 0 to 4 gets -1.
      return -1;
   }

   /**
    * Gets the name of a column by its index
    */
   public String getColumnName(int columnIndex)
   {
      switch (columnIndex)
      {
         case 0 : return getApplication().getLocalName("Reforecast ID");
         case 1 : return getApplication().getLocalName("Who Last\nUpdated");
         case 2 : return getApplication().getLocalName("Date Last\nUpdated");
         // Columns 3 and 4 carry only an icon, so their headers are blank.
         default: return "";
      }
   }

   /**
    * Returns the number of rows in the model
    */
   public int getRowCount()
   {
      // Fifteen padding rows always follow the real ones, so 3 reforecasts give 18 rows, and rows
      // 3 to 17 return null from every getter because getRowObject has no element for them.
      return getPopulatedRowCount()+15;
   }

   /**
    * Returns the number of populated rows in the model
    */
   public int getPopulatedRowCount()
   {
      return dm.getReforecastSet().getReforecasts().size();
   }

   /**
    * Returns the value at the given coordinates
    */
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      Reforecast ref = getReforecast(rowIndex);
      if (ref == null) return null;
      Locale locale = getApplication().getLocaleManager().getLocale();
      switch(columnIndex)
      {
         case 0 : return ref.getReforecastId();
         case 1 : return ref.getWhoLastUpdated();
         case 2 :
         {
            if (ref.getWhenLastUpdated() != null)
            {
               // A new formatter is built per call, using the short date and short time styles of
               // the session locale.
               return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(ref.getWhenLastUpdated());
            }
            return null;
         }
         case 3 :
         {
            // The owning user is shown only when the lock belongs to a different session; a lock
            // held by this session leaves the cell empty.
            if (ref.isLocked() && !ref.isLockedBy(getApplication().getSessionManager().getSession()))
               return ref.whoHasLock().getUser().toString();
            return null;
         }
         case 4 :
         {
            // The current frame of the shared rotator is returned, so repainting this cell on each
            // tick animates it.
            if (ref.isExecuting())
               return dm.getImageRotator().getCurrentImage();
            return null;
         }
      }
      return null;
   }

   /**
    * Determines if a cell is editable
    */
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      if (!isEnabled())
         return false;
      if (dm.isExecuteOnlyMode())
         return false;
      // The lock and image columns are display only.
      if (colIndex >= 3) return false;
      if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(rowIndex)))
         return false;
      // For existing rows only the ID in column 0 stays editable; padding rows fall past this
      // check for columns 0 to 2.
      if (rowIndex < dm.getReforecastSet().getReforecasts().size() && rowIndex >= 0 && colIndex > 0) return false;
      Reforecast ref = getReforecast(rowIndex);
      // A populated row with no security object is read only; this check also keeps the next line
      // from dereferencing null.
      if (ref != null && ref.getSecurityAccess() == null)
         return false;
      // Editing needs a level of 3 or more in security context 1, while canDeleteRow asks for 7.
      if (ref != null && ref.getSecurityAccess().getContextSecLevel(1) <= 2)
         return false;
      if (colIndex == 0 && !dm.getReforecastSet().canCreateReforecasts())
         return false;
      return super.isCellEditable(rowIndex, colIndex);
   }

   /**
    * Responds to a cell having its value set
    */
   public void setValueAt(Object value, int rowIndex, int colIndex)
   {
      Reforecast ref = getReforecast(rowIndex);
      // Padding rows have no Reforecast behind them, so values set on them are ignored here.
      if (ref == null) return;
      switch(colIndex)
      {
         case 0:
         {
            ref.setReforecastId(value.toString().trim());
            reforecastsSubComponent.rowObjectChanged(ref);
            // A blank ID clears the changed flag instead of stamping the row; checkRow later
            // removes such a row.
            if (ref.getReforecastId().trim().length() > 0)
               setDirty(ref);
            else
               ref.setChanged(false);
            break;
         }
      }
   }

   /**
    * Called to determine if a row can be inserted above another row
    */
   public boolean canInsertRowAbove(int row)
   {
      if (!dm.getReforecastSet().canCreateReforecasts())
         return false;
      if (dm.isExecuteOnlyMode())
         return false;
      return super.canInsertRowAbove(row);
   }

   /**
    * Called to determine if a row can be inserted below another row
    */
   public boolean canInsertRowBelow(int row)
   {
      if (!dm.getReforecastSet().canCreateReforecasts())
         return false;
      if (dm.isExecuteOnlyMode())
         return false;
      return super.canInsertRowBelow(row);
   }

   /**
    * Called to determine if a row can be deleted
    */
   public boolean canDeleteRow(int row)
   {
      Reforecast ref = getReforecast(row);
      if (dm.isExecuteOnlyMode())
         return false;
      if (ref == null)
         return false;
      if (ref.isCriticalDependencies())
         return false;
      // Context 1 must reach level 7; createReforecast gives the creating user exactly 7 there, so
      // a new row can be deleted by its creator.
      if (ref.getSecurityAccess() == null || ref.getSecurityAccess().getContextSecLevel(1) < 7)
         return false;
      if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(row)))
         return false;
      return super.canDeleteRow(row);
   }

   /**
    * Called to determine if a row should be appended to the table
    */
   public boolean shouldAppend(int row, int col)
   {
      if (!dm.getReforecastSet().canCreateReforecasts())
         return false;
      if (dm.isExecuteOnlyMode())
         return false;
      return super.shouldAppend(row, col);
   }

   /**
    * Called to check a row for duplicate data
    */
   public void checkRow(int row)
   {
      Object o = getValueAt(row, 0);
      // Padding rows have no value and are skipped.
      if (o == null) return;
      if (o.toString().trim().length() == 0)
      {
         // Passing false skips the confirmation and keeps the row off the deleted list, so
         // clearing an ID simply drops the row.
         deleteRow(row, false);
         return;
      }
      // Check for viewability
      Reforecast ref = new Reforecast(o.toString().trim());
      // The temporary Reforecast only serves as an indexOf probe, so matching follows
      // Reforecast.equals against reforecasts this user cannot see.
      if (dm.getReforecastSet().getNonViewableReforecasts().indexOf(ref) >= 0)
      {
         getApplication().Msg("Reforecast already exists but is not viewable by you");
         deleteRow(row, false);
         return;
      }
      for (int r=0; r<=getRowCount()-1; r++)
      {
         if (r != row)
         {
            Object key = getValueAt(r, 0);
            // The scan stops at the first row with no value, at the latest the first padding row,
            // and returns without the final fireTableDataChanged.
            if (key == null) return;
            // The && terms bind before ||, so two strings match ignoring case and surrounding
            // spaces, such as "Q1" and " q1", and any other pair matches through equals.
            if (key instanceof String && o instanceof String && key.toString().trim().equalsIgnoreCase(o.toString().trim()) || key.equals(o))
            {
               getApplication().Msg("Duplicate Reforecast");
               // The row just edited is removed, not the earlier row holding the same ID.
               deleteRow(row, false);
               return;
            }
         }
      }
      fireTableDataChanged();
   }

   /**
    * Creates a new Reforecast and returns it
    */
   public Reforecast createReforecast()
   {
      Reforecast ref = new Reforecast("");
      // Default security levels per context for the creating user
      int sc[] = new int[10];
      // Only indexes 0 to 8 are filled, so sc becomes {6,7,6,7,7,7,7,7,7,0}: contexts 0 and 2 get
      // 6, index 9 stays 0, and the rest get 7.
      for (int i=0; i<9; i++)
      {
         sc[i] = 7;
         if (i == 0 || i == 2)
            sc[i] = 6;
      }
      // The same security object becomes the row's active access and is also added to its per-user
      // security list.
      ObjectSecurity os = new ObjectSecurity(sessionUser, ref, sc);
      ref.setSecurityAccess(os);
      ref.getUserSecurity().addElement(os);
      // The source defaults to the first version and its first class relationship, each only when
      // one exists; the year comes from Year.getCurrentYear over all years.
      if (dm.getReforecastSet().getAllVersions().size() > 0)
      {
         Version v = dm.getReforecastSet().getAllVersions().elementAt(0);
         ref.getSourceVersionClassYear().setVersion(v);
         if (v.getClassRelationships().size() > 0)
            ref.getSourceVersionClassYear().setClassOutline(v.getClassRelationships().elementAt(0));
      }
      ref.getSourceVersionClassYear().setYear(Year.getCurrentYear(dm.getReforecastSet().getAllYears()));
      ref.setWhoLastUpdated(sessionUser);
      ref.setWhenLastUpdated(new Date(System.currentTimeMillis()));
      // The new row is flagged changed, but module dirtiness waits until setValueAt stores a
      // non-blank ID.
      ref.setChanged(true);
      return ref;
   }

   /**
    * Inserts a row into the table above the row specified
    */
   public void insertRowAbove(int row)
   {
      Reforecast ref = createReforecast();
      // Vector.insertElementAt accepts row equal to size, which appends, and throws for larger
      // indexes.
      dm.getReforecastSet().getReforecasts().insertElementAt(ref, row);
      fireTableDataChanged();
   }

   /**
    * Inserts a row into the table below the row specified
    */
   public void insertRowBelow(int row)
   {
      insertRowAbove(row+1);
   }

   /**
    * Deletes the row specified from the table
    */
   public void deleteRow(int row, boolean warning)
   {
      Reforecast ref = getReforecast(row);
      if (ref == null) return;
      if (warning)
      {
         // The warning path is the user-initiated delete and stops unless Yes is chosen.
         int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete")+"\n"+ref.getReforecastId()+getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
         if (ret != JOptionPane.YES_OPTION) return;
      }
      // Only a named row deleted with warning is queued on the deleted list and marks things
      // dirty; silent deletes from checkRow change neither.
      if (ref.getReforecastId().trim().length() > 0 && warning)
         dm.getReforecastSet().getDeletedReforecasts().addElement(ref);
      dm.getReforecastSet().getReforecasts().removeElementAt(row);
      if (ref.getReforecastId().trim().length() > 0 && warning)
      {
         module.setIsDirty(true);
         dm.setReforecastsDirty(true);
      }
      fireTableDataChanged();
   }

   /**
    * Appends a row to the table
    */
   public void appendRow(int row)
   {
      // The row argument is ignored; the new reforecast always goes to the end of the vector.
      Reforecast ref = createReforecast();
      dm.getReforecastSet().getReforecasts().addElement(ref);
      fireTableDataChanged();
   }

   /**
    * Returns the row specified by its index
    */
   public Object getRowObject(int rowIndex)
   {
      // Out-of-range indexes, including -1 when nothing is selected and every padding row, give
      // null instead of throwing.
      if (rowIndex < dm.getReforecastSet().getReforecasts().size() && rowIndex >= 0)
      {
         Reforecast ref = dm.getReforecastSet().getReforecasts().elementAt(rowIndex);
         return ref;
      }
      return null;
   }

   /**
    * Returns the row index specifed by its object
    */
   public int getRowIndex(Object o)
   {
      return dm.getReforecastSet().getReforecasts().indexOf(o);
   }

   /**
    * Returns the reforecast at the specified row
    */
   public Reforecast getReforecast(int rowIndex)
   {
      Object ro = getRowObject(rowIndex);
      if (ro == null) return null;
      return (Reforecast) ro;
   }

   /**
    * Returns the currently-selected Reforecast object
    */
   public Reforecast getSelectedReforecast()
   {
      return getReforecast(getBaseTable().getSelectedRow());
   }

   /**
    * Responds to the table's selected row changing
    */
   public void rowSelectionChanged(Object ro, int row)
   {
      // Selecting a padding row clears the sub component and does not reach the base class
      // handler.
      if(ro != null && ro instanceof Reforecast)
      {
         reforecastsSubComponent.rowObjectChanged((Reforecast)ro);
         super.rowSelectionChanged(ro, row);
      }
      else
         reforecastsSubComponent.rowObjectChanged(null);

   }

   public void setDirty(Reforecast ref)
   {
      if (ref == null) return;
      ref.setChanged(true);
      // Stamps the change time and user before the dirty flags and the repaint of columns 1 to 3.
      ref.setWhenLastUpdated(new Date(System.currentTimeMillis()));
      ref.setWhoLastUpdated(getApplication().getSessionManager().getUser());
      module.setIsDirty(true);
      dm.setReforecastsDirty(true);
      int r = dm.getReforecastSet().getReforecasts().indexOf(ref);
      // A reforecast no longer in the vector is still stamped and marks things dirty, but no cells
      // are repainted.
      if (r < 0) return;
      fireTableCellUpdated(r, 1);
      fireTableCellUpdated(r, 2);
      fireTableCellUpdated(r, 3);

   }

   /**
    * Returns whether a column is sortable
    */
   public boolean isColumnSortable(int col)
   {
      // Only the ID, user and date columns sort.
      if (col >= 3) return false;
      return true;
   }

   /**
    * Sorts a column
    */
   public void sortColumn(int col)
   {
      super.sortColumn(col);
      // isColumnSorted is read after super.sortColumn and becomes the comparator order; the sort
      // reorders the data model's own vector, not a view of it.
      Collections.sort(dm.getReforecastSet().getReforecasts(), new SortReforecasts(col, isColumnSorted(col)));
      fireTableDataChanged();
   }

   /**
    * Responds to an action
    */
   public void actionPerformed(ActionEvent e)
   {
      // Ticks are ignored while nothing runs, so idle rotation triggers no repaints.
      if (dm.getRunningReforecastCount() == 0)
         return;
      // Only populated rows are repainted, since padding rows never show an image.
      for (int r=0; r<getPopulatedRowCount(); r++)
         fireTableCellUpdated(r, 4);
   }

   /**
    * Responds to a data model change
    */
   public void dataModelChanged(ActionEvent e)
   {
      // Once a reforecast finishes, the running count can drop to zero and ticks stop repainting,
      // so this refresh clears the last spinner frame from column 4.
      if (e.getSource() instanceof Reforecast && e.getActionCommand().equals("processcomplete"))
      {
         for (int r=0; r<getPopulatedRowCount(); r++)
            fireTableCellUpdated(r, 4);
      }
   }

   /**
    * Comparator to perform sorting for the table
    */
   private class SortReforecasts implements Comparator
   {
      /**
       * Column index whose value is compared.
       */
      private int col;
      /**
       * Order 0 leaves every pair equal, 1 sorts descending by swapping the operands, and any
       * other value sorts ascending.
       */
      private int order;

      /**
       * Constructor
       */
      public SortReforecasts(int col, int order)
      {
         this.col = col;
         this.order = order;
      }

      /**
       * Compares two objects
       */
      public int compare(Object o1, Object o2)
      {
         if (o1 instanceof Reforecast && o2 instanceof Reforecast)
         {
            // Returning 0 for every pair leaves the order as it was, since Collections.sort is
            // stable.
            if (order == 0) return 0;
            Reforecast s1 = (Reforecast) o1;
            Reforecast s2 = (Reforecast) o2;
            if (order == 1)
            {
               s1 = (Reforecast) o2;
               s2 = (Reforecast) o1;
            }
            // ID comparison is case sensitive, unlike the case-blind duplicate check in checkRow.
            if (col == 0)
               return s1.getReforecastId().compareTo(s2.getReforecastId());
            else if (col == 1 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null)
               return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
            else if (col == 2)
            {
               Date s1Date = s1.getWhenLastUpdated();
               Date s2Date = s2.getWhenLastUpdated();
               // Missing dates count as the epoch, so undated rows come first in ascending order.
               if (s1Date == null) s1Date = new Date(0);
               if (s2Date == null) s2Date = new Date(0);
               return s1Date.compareTo(s2Date);
            }
         }
         // Non-Reforecast values, and a user comparison where either user is null, count as equal.
         return 0;
      }
   }
}
