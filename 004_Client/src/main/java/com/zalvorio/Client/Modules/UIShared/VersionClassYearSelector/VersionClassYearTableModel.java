/*
 * Presents a VersionClassYear held in a WiredDataModel as three rows (version, class, year) with
 * localized labels in column 0 and the values in column 1. setVersionClassYears supplies the
 * candidate lists. syncCombos then narrows the follower combo to the entries related to the
 * leading value. Every read goes through getVersionClassYearFromModel, which swaps each field for
 * the matching instance from the candidate lists or for a placeholder. Edits in setValueAt are
 * written back at once with dataModel.updateObject, after which the registered action listeners
 * are notified.
 */
package com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleComboBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleLabelCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VersionClassYearTableModel extends BaseTableModelStatic implements WiredComponent
{
   private int                        id;
   private WiredDataModel             dataModel;
   private Vector<ClassOutline>       classes  = new Vector<ClassOutline>();
   private Vector<Version>            versions = new Vector<Version>();
   private Vector<Year>               years    = new Vector<Year>();
   /**
    * getColumnEditor reassigns all three combo fields with new empty combos, so only later
    * setVersionClassYears or syncCombos calls fill the instances the editors use.
    */
   private SearchableComboBox         classesCombo = new SearchableComboBox(new Vector());
   private SearchableComboBox         versionsCombo = new SearchableComboBox(new Vector());
   private SearchableComboBox         yearsCombo = new SearchableComboBox(new Vector());
   private boolean                    versionEditable = true;
   private boolean                    classEditable = true;
   private boolean                    yearEditable = true;
   private ActionListenerManager listenerManager;
   /**
    * When true, the selected version limits the class choices; when false, the selected class
    * limits the version choices.
    */
   private boolean                    versionLead = true;

   public VersionClassYearTableModel(Application application, int id, WiredDataModel dataModel)
   {
      this(application, id, dataModel, true);
   }

   public VersionClassYearTableModel(Application application, int id, WiredDataModel dataModel, boolean versionLead)
   {
      super(application);
      this.id = id;
      this.dataModel = dataModel;
      this.versionLead = versionLead;
      // The manager is created with this model as its source, and setValueAt fires it after each
      // accepted edit.
      this.listenerManager = new ActionListenerManager(this);
   }

   public void setVersionClassYears(Vector<Version> versions, Vector<ClassOutline> classes, Vector<Year> years)
   {
      // A null argument keeps the list already held, so one list can be replaced without touching
      // the other two.
      if (versions != null)
         this.versions = versions;
      if (classes != null)
         this.classes = classes;
      if (years != null)
         this.years = years;

      // Every combo first gets its full list; syncCombos then narrows the follower combo.
      versionsCombo.setVector(getVersions());
      classesCombo.setVector(getClasses());
      yearsCombo.setVector(getYears());
      
      syncCombos();
      fireTableDataChanged();
   }

   /**
    * Builds the follower list from the leading value's relationships, keeping only entries that
    * are also in the matching candidate list. It adds the list's own instance rather than the
    * related object. Example: a version related to classes A, B and C, with the class list holding
    * A and C, gives a class combo of A and C.
    */
   public void syncCombos()
   {
      if (versionLead)
      {//version selector sets values of class selector
         Version version = getVersionClassYearFromModel().getVersion();

         Vector<ClassOutline> relClasses = new Vector<ClassOutline>();
         for (ClassOutline co : version.getClassRelationships())
         {
            // indexOf compares with equals, so related objects match list entries that are equal
            // but not identical.
            int i = getClasses().indexOf(co);
            if (i >= 0)
            {
               relClasses.add(getClasses().elementAt(i));
            }
         }
         classesCombo.setVector(relClasses);
      }
      else
      {//class selector sets values of version selector
         ClassOutline co = getVersionClassYearFromModel().getClassOutline();
         Vector<Version> relVersions = new Vector<Version>();
         for (Version version : co.getVersionRelationships())
         {
            int i = getVersions().indexOf(version);
            if (i >= 0)
            {
               relVersions.add(getVersions().elementAt(i));
            }
         }
         versionsCombo.setVector(relVersions);
      }

   }

   /**
    * The table always has exactly three rows: row 0 is the version, row 1 the class and row 2 the
    * year.
    */
   public int getPopulatedRowCount()
   {
      return 3;
   }

   public int getRowCount()
   {
      return 3;
   }

   public int getColumnCount()
   {
      return 2;
   }

   /**
    * No row maps to an object of its own; each row is one field of the single VersionClassYear.
    */
   public Object getRowObject(int rowNo)
   {
      return null;
   }

   /**
    * 80 pixels for the labels and 180 for the value combos; any other index gets 0.
    */
   public int getPreferredColumnWidth(int columnIndex)
   {
      if (columnIndex == 0)
         return 80;
      if (columnIndex == 1)
         return 180;
      return 0;
   }

   public String getColumnName(int columnIndex)
   {
      // Every column header is empty.
      return "";
   }

   /**
    * Only column 1 gets an editor: a VariableRowEditor that gives row 0 the versions combo, row 1
    * the classes combo and row 2 the years combo.
    */
   public TableCellEditor getColumnEditor(int col)
   {
      if (col == 1)
      {
         classesCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
         versionsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
         yearsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());

         VariableRowEditor ed = new VariableRowEditor(getBaseTable());
         ed.setEditorAt(0, new DefaultCellEditor(versionsCombo));
         ed.setEditorAt(1, new DefaultCellEditor(classesCombo));
         ed.setEditorAt(2, new DefaultCellEditor(yearsCombo));
         return ed;
      }
      return null;
   }

   public TableCellRenderer getColumnRenderer(int col)
   {
      if (col == 0)
      {
         return new SimpleLabelCellRenderer(getApplication(), SwingConstants.RIGHT);
      }
      else if (col == 1)
      {
         return new SimpleComboBoxCellRenderer(getApplication());
      }
      return null;
   }

   /**
    * A cell can be edited only when both the table and the model are enabled. The label column can
    * never be edited. A value row cannot be edited when its combo has no items or its editable
    * flag is off.
    */
   public boolean isCellEditable(int rowIndex, int colIndex)
   {
      if (getBaseTable().isEnabled() && isEnabled())
      {
         if (colIndex == 0)
            return false;
         if ((rowIndex == 0) && ((versionsCombo.getItemCount() == 0) || (!isVersionEditable())))
            return false;
         if ((rowIndex == 1) && ((classesCombo.getItemCount() == 0) || (!isClassEditable())))
            return false;
         if ((rowIndex == 2) && ((yearsCombo.getItemCount() == 0) || (!isYearEditable())))
            return false;
         return true;
      }
      else
         return false;
   }

   /**
    * Ignores null values and any column other than 1.
    */
   public void setValueAt(Object o, int rowIndex, int columnIndex)
   {
      if (columnIndex != 1)
         return;

      if (o == null)
         return;
      VersionClassYear vcy = getVersionClassYearFromModel();
      if (vcy == null)
         return;
      switch (rowIndex)
      {
         case 0:
         {
            if (!(o instanceof Version))
               break;
            Version version = (Version) o;
            // Stores a stripped clone of the chosen version rather than the combo's instance.
            vcy.setVersion(version.cloneStripped());
            // In version-lead mode, if the current class is not related to the new version, the
            // class becomes the first related class, or an empty-named ClassOutline when the
            // version has none.
            if (versionLead && (version.getClassRelationships().indexOf(vcy.getClassOutline()) < 0))
            {
               if (version.getClassRelationships().size() == 0)
               {
                  vcy.setClassOutline( new ClassOutline(""));
               }
               else
               {
                  vcy.setClassOutline( version.getClassRelationships().elementAt(0));
               }
            }
            dataModel.updateObject(getBaseComponentId(), vcy);
            syncCombos();
            // Repaints the class value cell, because the version change may have replaced the
            // class.
            fireTableCellUpdated(1, 1);
            break;
         }
         case 1:
         {
            if (!(o instanceof ClassOutline))
               break;

            ClassOutline co = (ClassOutline) o;
            vcy.setClassOutline(co.cloneStripped());
            dataModel.updateObject(getBaseComponentId(), vcy);
            break;
         }
         case 2:
         {
            // A non-Year value in this row returns before listeners fire, while a wrong type in
            // rows 0 and 1 only breaks out and listeners still fire.
            if (!(o instanceof Year))
               return;
            // The year is stored as given, without a stripped clone.
            vcy.setYear((Year) o);
            dataModel.updateObject(getBaseComponentId(), vcy);
            break;
         }
      }
      listenerManager.fireActionListeners();
   }

   /**
    * Column 0 returns the localized row labels; column 1 returns the matching field of the
    * VersionClassYear after its fields have been swapped for list instances.
    */
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      switch (columnIndex)
      {
         case 0:
         {
            if (rowIndex == 0)
               return getApplication().getLocalName("Version");
            else if (rowIndex == 1)
               return getApplication().getLocalName("Class");
            else if (rowIndex == 2)
               return getApplication().getLocalName("Year");
         }
         case 1:
         {
            VersionClassYear vcy = getVersionClassYearFromModel();
            if (vcy == null)
               break;
            switch (rowIndex)
            {
               case 0:
               {
                  return vcy.getVersion();
               }
               case 1:
               {
                  return vcy.getClassOutline();
               }
               case 2:
               {
                  return vcy.getYear();
               }
            }
         }
      }
      return null;
   }

   /**
    * Returns a new VersionClassYear when the data model holds no VersionClassYear for this id.
    * Otherwise it replaces each field with the equal entry from its candidate list, or with a
    * placeholder when none is found: Version(""), ClassOutline("") or Year("<-->"). Example: a
    * stored version equal to versions[2] becomes versions[2] itself.
    */
   private VersionClassYear getVersionClassYearFromModel()
   {
      Object o = dataModel.getObject(getBaseComponentId());
      if (!(o instanceof VersionClassYear))
         return new VersionClassYear();
      VersionClassYear vcy = (VersionClassYear) o;
      int i = getVersions().indexOf(vcy.getVersion());
      if (i >= 0)
         vcy.setVersion(getVersions().elementAt(i));
      else
         vcy.setVersion(new Version(""));
      i = getClasses().indexOf(vcy.getClassOutline());
      if (i >= 0)
         vcy.setClassOutline(getClasses().elementAt(i));
      else
         vcy.setClassOutline(new ClassOutline(""));
      i = getYears().indexOf(vcy.getYear());
      if (i >= 0)
         vcy.setYear(getYears().elementAt(i));
      else
         vcy.setYear(new Year("<-->"));
      return vcy;
   }

   /**
    * Empty because setValueAt writes each edit to the data model as it happens.
    */
   public void updateModelFromComponent()
   {
   }

   /**
    * Narrows the follower combo again for the value now in the model, then repaints every cell.
    */
   public void updateComponentFromModel()
   {
      syncCombos();
      fireTableDataChanged();
   }

   public WiredDataModel getDataModel()
   {
      return dataModel;
   }

   public int getBaseComponentId()
   {
      return id;
   }

   /**
    * The wired component is the table that shows this model.
    */
   public JComponent getBaseComponent()
   {
      return getBaseTable();
   }

   public boolean isVersionEditable()
   {
      return versionEditable;
   }

   public void setVersionEditable(boolean versionEditable)
   {
      this.versionEditable = versionEditable;
      fireTableDataChanged();
   }

   public boolean isClassEditable()
   {
      return classEditable;
   }

   public void setClassEditable(boolean classEditable)
   {
      this.classEditable = classEditable;
      fireTableDataChanged();
   }

   public boolean isYearEditable()
   {
      return yearEditable;
   }

   public void setYearEditable(boolean yearEditable)
   {
      this.yearEditable = yearEditable;
      fireTableDataChanged();
   }

   public ActionListenerManager getListenerManager()
   {
      return listenerManager;
   }

   /**
    * These getters return the held vectors themselves, which may be the same ones passed to
    * setVersionClassYears.
    */
   public Vector<Version> getVersions()
   {
      return versions;
   }

   public Vector<ClassOutline> getClasses()
   {
      return classes;
   }

   public Vector<Year> getYears()
   {
      return years;
   }

}
