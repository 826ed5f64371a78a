/*
 * Adapts the import list held by ModelAdminDataModel to a five-column Swing table (id, last
 * updater, last update time, lock holder, running icon) and passes the selected import's detail
 * fields through the inner Wiring object. Rows map by index onto the vector returned by
 * dm.getImportSet().getImports(), and 15 blank rows follow so new ids can be typed in. Inserts,
 * deletes, sorts and edits change that vector directly and then fire table events. Edits from
 * setValueAt or Wiring normally go through setDirty, which stamps the import and marks both the
 * module and the data model dirty. The constructor subscribes to the image rotator and to data
 * model events, so the running column repaints while imports execute and again when one completes.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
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

public class ImportsTableModel extends BaseTableModel implements WiredDataModel, ActionListener, DataModelListener
   {

	//Class Variables
	private ModelAdminDataModel dm;
   /**
    * Marked dirty alongside dm whenever an import changes or a confirmed deletion removes a named
    * import.
    */
   private Module module;
   /**
    * Told about each selection change and each id edit, so the detail panel follows the current
    * row.
    */
   private TableRowChangeResponder importsSubComponent;
   /**
    * Captured once at construction and used to own the security record and the updater stamp of
    * newly created imports.
    */
   private User sessionUser;
   /**
    * When false, Wiring.updateObject applies the value without calling setDirty, so the change
    * leaves no timestamp and no dirty flag.
    */
   private boolean registerChange = true;

   //User Interface Components
   private Wiring wiring;

   //Constructor
   public ImportsTableModel(
         Application application,
         ModelAdminDataModel dm,
         Module module,
         TableRowChangeResponder importsSubComponent)
      {
      super(application);
      this.dm = dm;
      this.module = module;
      this.importsSubComponent = importsSubComponent;
      // The user is fetched here rather than per call, so every new row created by this model is
      // stamped with the user who opened it.
      sessionUser = getApplication().getSessionManager().getSession().getUser();
      wiring = new Wiring();
      // The rotator's ticks drive actionPerformed, which repaints column 4 so the running icon
      // animates.
      dm.getImageRotator().addActionListener(this);
      dm.addDataModelListener(this);
      }

   public AbstractWiredDataModel getWiring()
      {
      return wiring;
      }

   public Class getColumnClass(int col)
      {
      return super.getColumnClass(col);
      }

   public TableCellEditor getColumnEditor(int col)
      {
      return null;
      }

   public TableCellRenderer getColumnRenderer(int col)
      {
      // A new renderer is built on every call; column 3 shows the lock holder's name returned by
      // getValueAt.
      if(col == 3)
         {
         return new RowLockCellRenderer(getApplication());
         }
      else if(col == 4)
         {
         return new ImageCellRenderer(getApplication());
         }
      return null;
      }

   public int getColumnCount()
      {
      return 5;
      }

   public int getPreferredColumnWidth(int columnIndex)
      {
      switch(columnIndex)
         {
         case 0: return 217;  //id
         case 1: return 110;  //who
         case 2: return 95;   //when
         case 3: return 24;   //lock
         case 4: return 24;   //running
         }
      // Indexes outside 0 to 4 return -1 as a "no preference" value.
      return -1;
      }

   public String getColumnName(int columnIndex)
      {
      switch(columnIndex)
         {
         case 0: return getApplication().getLocalName( "Import ID" );
         // The embedded newline splits the header over two lines, assuming the header renderer
         // honours it.
         case 1: return getApplication().getLocalName( "Who Last\nUpdated" );
         case 2: return getApplication().getLocalName( "Date Last\nUpdated" );
         }
      // Columns 3 and 4 are icon columns and have no header text.
      return "";
      }

   public int getRowCount()
      {
      // The 15 trailing rows have no backing Import; getRowObject returns null for them, so every
      // cell there reads as null and typing into column 0 is what creates the row.
      return getPopulatedRowCount() + 15;
      }

   public int getPopulatedRowCount()
      {
      return dm.getImportSet().getImports().size();
      }

   public Object getValueAt(int rowIndex, int columnIndex)
      {
      Import imp = getImport(rowIndex);
      if(imp == null) return null;

      Locale locale = getApplication().getLocaleManager().getLocale();

      switch(columnIndex)
         {
         case 0:
            return imp.getImportId();

         case 1:
            return imp.getWhoLastUpdated();

         case 2:
            if(imp.getWhenLastUpdated() != null)
               return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, locale ).format(imp.getWhenLastUpdated());
            else
               return null;

         case 3:
            // The holder's name is shown only when another session holds the lock; the user's own
            // locks leave the cell empty.
            if(imp.isLocked() && !imp.isLockedBy(getApplication().getSessionManager().getSession()))
               return imp.whoHasLock().getUser().toString();
            else
               return null;

         case 4:
            if(imp.isExecuting())
               return dm.getImageRotator().getCurrentImage();
            else
               return null;

         }
      return null;
      }

   public boolean isCellEditable(int rowIndex, int colIndex)
      {
      // The checks run from cheapest to most specific, and any false result ends the test.
      if(!isEnabled()) return false;

      if(dm.isExecuteOnlyMode()) return false;

      if(colIndex >= 3) return false;

      // For padding rows getRowObject is null, and casting null to Lockable is legal, so the
      // helper receives null for those rows.
      if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),(Lockable)getRowObject(rowIndex)))
         return false;

      // Existing rows allow only the id column to be edited; padding rows skip this test so that
      // columns 1 and 2 fall through to the base class.
      if(rowIndex < dm.getImportSet().getImports().size() && rowIndex >= 0)
         if(colIndex > 0) return false;

      Import imp = getImport(rowIndex);

      if(imp != null && imp.getSecurityAccess() == null)
         return false;

      // Context level 2 or below is read-only. For example, level 6 may rename an import but
      // cannot delete it, because canDeleteRow needs 7.
      if(imp != null && imp.getSecurityAccess().getContextSecLevel(1) <= 2)
         return false;

      // Typing an id into a blank row creates an import, so column 0 is gated by the create
      // permission.
      if(colIndex == 0 && !dm.getImportSet().canCreateImports())
         return false;

      return super.isCellEditable(rowIndex, colIndex);
      }

   public void setValueAt(Object value, int rowIndex, int colIndex)
      {
      Import imp = getImport(rowIndex);
      // Edits on padding rows are dropped here because no Import exists yet; a row must first be
      // added through appendRow or an insert.
      if(imp == null) return;

      switch(colIndex)
         {
         case 0:
            imp.setImportId( value.toString().trim() );
                                                
            // The sub-component is notified before the dirty check, so it sees even an id that was
            // cleared.
            importsSubComponent.rowObjectChanged(imp);

            // A blank id leaves the row unchanged and unstamped; checkRow later removes such rows.
            if(imp.getImportId().trim().length() > 0)
                setDirty(imp);
            else
                imp.setChanged(false);

            break;
         }
      }

   public boolean canInsertRowAbove(int row)
      {
      if(!dm.getImportSet().canCreateImports()) return false;
      if(dm.isExecuteOnlyMode()) return false;
      return super.canInsertRowAbove(row);
      }

   public boolean canInsertRowBelow(int row)
      {
      if(!dm.getImportSet().canCreateImports()) return false;
      if(dm.isExecuteOnlyMode()) return false;
      return super.canInsertRowBelow(row);
      }

   public boolean canDeleteRow(int row)
      {
      // Every condition must pass. Level 7 or higher is required, and an import with critical
      // dependencies cannot be deleted at any level.
      Import imp = getImport(row);

      if(dm.isExecuteOnlyMode()) return false;

      if(imp == null) return false;

      if(imp.isCriticalDependencies()) return false;

      if(imp.getSecurityAccess() == null) return false;
      if(imp.getSecurityAccess().getContextSecLevel(1) < 7) return false;

      if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),(Lockable)getRowObject(row)))
         return false;

      return super.canDeleteRow(row);
      }

   public boolean shouldAppend(int row, int col)
      {
      if(!dm.getImportSet().canCreateImports()) return false;
      if(dm.isExecuteOnlyMode()) return false;
      return super.shouldAppend(row, col);
      }

   public void checkRow(int row)
      {
      // Runs after a row edit. A blank id removes the row silently, and a non-blank id is checked
      // against hidden imports and then against every other row.
      Object o = getValueAt(row,0);
      if(o == null) return;

      if(o.toString().trim().length() == 0)
         {
         deleteRow(row,false);
         return;
         }

      Object key;
      // A throwaway Import is built only to look up the id in the non-viewable list, which depends
      // on how Import defines equality.
      Import imp = new Import(o.toString().trim());
      if(dm.getImportSet().getNonViewableImports().indexOf(imp) >= 0)
         {
         getApplication().Msg("Import already exists but is not viewable by you");
         deleteRow(row,false);
         return;
         }

      // The scan stops at the first row whose id cell is null, which is at the latest the first
      // padding row, so only populated rows are compared.
      for(int r=0; r<=getRowCount()-1; r++)
         {
         if(r != row)
            {
            key = getValueAt(r,0);
            if(key == null) return;

            // String ids are compared case-insensitively after trimming, so "Abc " counts as a
            // duplicate of "abc".
            if((key instanceof String && o instanceof String &&
                key.toString().trim().equalsIgnoreCase(o.toString().trim())) || key.equals(o))
               {
               getApplication().Msg("Duplicate Import");
               deleteRow(row,false);
               return;
               }
            }
         }

      //Update The Screen
      fireTableDataChanged();
      }

   public Import createImport()
      {
      Import imp = new Import("");

      // Positions 0 to 8 are filled: 0 and 2 get 6 and the other seven get 7. Position 9 keeps
      // Java's default of 0 because the loop stops at 8.
      int[] sc = new int[10];
      for(int i=0; i<9; i++)
         {
         sc[i] = 7;
         if(i == 0 || i == 2)
            sc[i] = 6;
         }

      ObjectSecurity os = new ObjectSecurity(sessionUser, imp, sc);
      imp.setSecurityAccess(os);
      imp.getUserSecurity().addElement(os);

      // New imports start on the first version and that version's first class, when they exist,
      // and on the current year from the import set.
      if(dm.getImportSet().getAllVersions().size() > 0)
         {
         Version version = dm.getImportSet().getAllVersions().elementAt(0);
         imp.getVersionClassYear().setVersion(version);
         if(version.getClassRelationships().size() > 0)
            imp.getVersionClassYear().setClassOutline(version.getClassRelationships().elementAt(0));
         }
      imp.getVersionClassYear().setYear( Year.getCurrentYear(dm.getImportSet().getAllYears()));

      // The first available add-in becomes both the pre- and post-processing default.
      if(dm.getImportSet().getImportAddIns().size() > 0)
         {
         imp.setPreProcessingAddIn(dm.getImportSet().getImportAddIns().get(0));
         imp.setPostProcessingAddIn(dm.getImportSet().getImportAddIns().get(0));
         }

      imp.setWhoLastUpdated(sessionUser);
      imp.setWhenLastUpdated(new Date());

      // The new import is flagged as changed, but the module and data model are not marked dirty
      // until setDirty runs.
      imp.setChanged(true);

      return imp;
      }

   public void insertRowAbove(int row)
      {
      Import imp = createImport();
      // Because the import is inserted at index row, the new row appears at that position and
      // pushes the old row down.
      dm.getImportSet().getImports().insertElementAt(imp,row);

      //Update The Screen
      fireTableDataChanged();
      }

   public void insertRowBelow(int row)
      {
      // Inserting at row + 1 places the new import directly after the given row.
      insertRowAbove(row+1);
      }

   public void deleteRow(int row, boolean warning)
      {
      Import imp = getImport(row);
      if(imp == null) return;

      if(warning)
         {
         int ret =
            JOptionPane.showConfirmDialog(
               getApplication().getFrame(),
               getApplication().getLocalName("Are you sure you want to delete") + "\n" + imp.getImportId() + getApplication().getLocalName("?"),
               getApplication().getLocalName("Warning"),
               JOptionPane.YES_NO_OPTION);

         // OK_OPTION has the same value as YES_OPTION, so only a Yes answer goes on to delete.
         if(ret != JOptionPane.OK_OPTION) return;
         }

      // Only confirmed deletions of named imports are recorded for the server and make the model
      // dirty; the silent deletions made by checkRow just drop unsaved rows.
      if(imp.getImportId().trim().length() > 0 && warning) 
         dm.getImportSet().getDeletedImports().addElement(imp);

      dm.getImportSet().getImports().removeElementAt(row);
      
      if(imp.getImportId().trim().length() > 0 && warning) {
      	module.setIsDirty( true );
      	dm.setImportsDirty(true);
      }

      //Update The Screen
      fireTableDataChanged();
      }

   public void appendRow(int row)
      {
      Import imp = createImport();
      dm.getImportSet().getImports().addElement(imp);

      //Update The Screen
      fireTableDataChanged();
      }

   public Object getRowObject(int rowIndex)
      {
      // Indexes outside the vector, including negative ones and the padding rows, return null
      // rather than throwing.
      if(rowIndex < dm.getImportSet().getImports().size() && rowIndex >= 0)
         {
         Import imp = dm.getImportSet().getImports().elementAt(rowIndex);
         return imp;
         }
      return null;
      }

   public int getRowIndex(Object o)
      {
      return dm.getImportSet().getImports().indexOf(o);
      }

   private Import getImport(int rowIndex)
      {
      Object ro = getRowObject(rowIndex);
      if(ro == null) return null;
      return(Import)ro;
      }

   public Import getSelectedImport()
      {
      // With no selection, getSelectedRow returns -1, so this yields null.
      return getImport(getBaseTable().getSelectedRow());
      }

   public void rowSelectionChanged(Object ro, int row)
      {
      // A null or non-Import row clears the sub-component and skips the base class notification.
      if(ro == null || !(ro instanceof Import))
         {
         importsSubComponent.rowObjectChanged(null);
         return;
         }
      importsSubComponent.rowObjectChanged((Import)ro);
      super.rowSelectionChanged(ro,row);
      }

   //********************************
   // Wiring
   //********************************
   private class Wiring extends AbstractWiredDataModel
      {
      public void updateObject(int objectId, Object object)
         {
         // Detail edits apply to the selected row only; if nothing real is selected, the update is
         // ignored.
         if(ImportsTableModel.this.getRowObject(ImportsTableModel.this.getSelectedRow()) == null) return;
         Import imp = ImportsTableModel.this.getImport(ImportsTableModel.this.getSelectedRow());
         if(imp == null) return;

         int i=0;
         boolean b=false;
         String s="";
         // The value is pre-converted to int, boolean or String once, and each case reads the form
         // it needs; a type mismatch leaves the default 0, false or "".
         if(object instanceof Number) i = ((Number)object).intValue();

         if(object instanceof Boolean) b = ((Boolean)object).booleanValue();

      	if(object instanceof String) s = object.toString();

         switch(objectId)
            {
            // Setting version, class and year replaces all Version, Class and Year dependencies,
            // then adds back Version and Class entries only when their ids are non-blank.
            case 101:  //version class year
               if(!(object instanceof VersionClassYear)) return;
               VersionClassYear vcy =  (VersionClassYear) object;
               imp.setVersionClassYear(vcy);
               Dependency.removeByObjectType("Version",imp.getDependencies());
               Dependency.removeByObjectType("Class",imp.getDependencies());
               Dependency.removeByObjectType("Year",imp.getDependencies());

               if(vcy.getVersion().getVersionId().trim().length()>0)
                  imp.getDependencies().add(new Dependency(0,"Version",vcy.getVersion().getVersionId(),false));
               if(vcy.getClassOutline().getClassId().trim().length()>0)
                  imp.getDependencies().add(new Dependency(0,"Class",vcy.getClassOutline().getClassId(),false));
               break;

            case 201:  //replace Existing Values
               imp.setReplaceOption(i);
               break;

            case 301:  //Pre Processing Option
               imp.setPreProcessingOption(i);
               break;

            case 302:  //Pre Processing Add In Object
               if(object instanceof AddIn) imp.setPreProcessingAddIn((AddIn)object);
               break;

            case 303:  //AddInFilePath
             imp.setAddInFilePath(s);
               break;

            case 304:  //XML Path
               imp.setXmlPath(s);
               break;

            case 305:  //Flat Path
               imp.setFlatPath(s);
               break;

				case 306:  //Excel Path
					imp.setExcelPath(s);
               break;
            
            case 401:  //Post Processing Option
               imp.setPostProcessingOption(i);
               break;

            case 402:  //Post Processing Add In Object
               if(object instanceof AddIn) imp.setPostProcessingAddIn((AddIn)object);
               break;

            case 600:
               imp.setComment(object.toString().trim());
               break;

            default:
               break;
            }
         // Applies to every id, including unknown ones that hit the default case.
         if(ImportsTableModel.this.registerChange) ImportsTableModel.this.setDirty(imp);
         }

      public Object getObject(int objectId)
         {
         Import imp = ImportsTableModel.this.getImport(ImportsTableModel.this.getSelectedRow());
         if(imp == null) return null;

         switch(objectId)
            {
            // Id 0 hands back the Import itself, so the caller can read fields not listed here.
            case 0:  //selected object
               return imp;

            case 1:  //Editable
               if(imp == null) return new Boolean(false);
               // Editability is decided by the data model, not by the table's own cell rules.
               return new Boolean(ImportsTableModel.this.dm.isImportEditable(imp));

            case 101:  //version class year
               return imp.getVersionClassYear();

            case 201:  //replace Existing Values
               return imp.getReplaceOption();

            case 301:  //Pre Processing Option
               return imp.getPreProcessingOption();

            case 302:  //Pre Processing Add In Object
               return imp.getPreProcessingAddIn();

            case 303:  //AddInFilePath
               return imp.getAddInFilePath();

            case 304:  //XMLPath
            	return imp.getXmlPath();
            
            case 305:  //FlatPath
            	return imp.getFlatPath();
         
            case 306:  //Excel Path
            	return imp.getExcelPath();
            	
            case 401:  //Post Processing Option
               return imp.getPostProcessingOption();

            case 402:  //Post Processing Add In Object
               return imp.getPostProcessingAddIn();

            case 600:
               if(imp.getComment() == null)
                  return null;
               else
                  return imp.getComment().trim();

            default:
               return null;
            }
         }
      }

   public void registerChange(boolean state)
      {
      getWiring().registerChange(state);
      }

   public void updateObject(int objectId, Object object)
       {
       getWiring().updateObject(objectId,object);
       }

   public Object getObject(int objectId)
       {
       return getWiring().getObject(objectId);
       }

   public void setDirty(Import imp)
      {
      // Stamps the time and the current session user, raises both dirty flags, and repaints
      // columns 1 to 3 of the row when the import is still in the list.
      if(imp == null) return;

      imp.setChanged(true);
      imp.setWhenLastUpdated(new Date());
      imp.setWhoLastUpdated(getApplication().getSessionManager().getUser());
      module.setIsDirty(true);
      dm.setImportsDirty(true);

      int r = dm.getImportSet().getImports().indexOf(imp);
      if(r < 0) return;
      fireTableCellUpdated(r,1);
      fireTableCellUpdated(r,2);
      fireTableCellUpdated(r,3);
      }

   //********************************************************
   //Sortable Methods
   //********************************************************
   public boolean isColumnSortable(int col)
      {
      // The lock and running columns hold derived values and are not sortable.
      if(col >= 3) return false;
      return true;
      }

   public void sortColumn(int col)
      {
      // The base class is called first so that isColumnSorted(col) returns the order just chosen,
      // which SortImports then uses.
      super.sortColumn(col);
      Collections.sort(dm.getImportSet().getImports(),new SortImports(col,isColumnSorted(col)));
      fireTableDataChanged();
      }

   private class SortImports implements Comparator
      {
      private int col;
      private int order;

      public SortImports(int col, int order)
         {
         this.col = col;
         this.order = order;
         }

      /**
       * Order 1 swaps the operands to sort descending; any other non-zero order sorts ascending.
       */
      public int compare(Object o1, Object o2)
         {
         if(o1 instanceof Import && o2 instanceof Import)
            {
            // 0 = not sorted, 1 = descending
            if(order == 0) return 0;

            Import s1 = (Import)o1;
            Import s2 = (Import)o2;
            if(order == 1)
               {
               s1 = (Import)o2;
               s2 = (Import)o1;
               }
            if(col == 0)
               return s1.getImportId().compareTo(s2.getImportId());

            else if(col == 1 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null)
               return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());

            else if(col == 2)
               {
               Date s1Date = s1.getWhenLastUpdated();
               Date s2Date = s2.getWhenLastUpdated();
               // A missing date is treated as the epoch, so undated imports sort first when
               // ascending.
               if(s1Date == null) s1Date = new Date(0);
               if(s2Date == null) s2Date = new Date(0);
               return s1Date.compareTo(s2Date);
               }
            }
         return 0;
         }
      }

   //Automatically Update Icon Column -When Rotating while Running
   public void actionPerformed(ActionEvent e)			
      {
      // Rotator ticks are ignored while nothing runs, which avoids repainting on every tick.
      if(dm.getRunningImportCount() == 0) return;

      for(int r=0; r<getPopulatedRowCount(); r++)
         fireTableCellUpdated(r,4);
      }

   //Listen For Import Completions
   public void dataModelChanged(ActionEvent e)
      {
      // Completion events repaint the icon column so the spinner clears; other events are ignored.
      if(e.getSource() instanceof Import && e.getActionCommand().equals("processcomplete"))
         for(int r=0; r<getPopulatedRowCount(); r++)
            fireTableCellUpdated(r,4);
      }
   }
