/*
 * Adapts the data model's list of AppModule records to a four-column table of image, display name,
 * Licensed and Active. Rows map one-to-one onto dm.getAppModules(), so the table has no blank
 * trailing rows, and rows cannot be inserted, deleted, appended or sorted. Only the Active
 * checkbox is editable, and only for licensed modules from the third row on. A change updates the
 * record, marks it updated, sets the module's launcher toolbar state and marks the owning
 * ModulesComponent dirty so that its save can push the change.
 */
package com.zalvorio.Client.Modules.SystemAdmin.ModulesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ModulesTableModel extends BaseTableModel {
    private SystemAdminDataModel dm;
    private ModulesComponent modulesComponent;

    /**
     * Create a new ModulesTableModel instance and set up the columns etc.
     */
    public ModulesTableModel(Application application, SystemAdminDataModel dm, ModulesComponent modulesComponent) {
        super(application);
        this.dm = dm;  
        this.modulesComponent = modulesComponent;  
    }

    /**
     * Columns 2 and 3 report Boolean so they pair with the checkbox renderer and editor below.
     */
    public Class getColumnClass(int col) {
        if (col == 0)
            return ImageIcon.class;
        else if (col == 2 || col == 3)
            return Boolean.class;
        else
            return super.getColumnClass(col);
    }

    /**
     * A new checkbox editor is built on each call; the Licensed column gets none because
     * isCellEditable always refuses it.
     */
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 3:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);
        }
        return null;
    }

    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0)
            return null;
        else if (col == 1) {
            BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
            return cr;
        }
        else if (col == 3 || col == 2) {
            return new CheckBoxCellRenderer(getApplication());
        }
        else
            return super.getColumnRenderer(col);
    }

    public int getColumnCount() {
        return 4;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 30;
            case 1:
                return 200;
            case 2:
                return 60;
            case 3:
                return 60;
            default:
                return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName(" ");
            case 1:
                return getApplication().getLocalName("Module\nDescription");
            case 2:
                return getApplication().getLocalName("Licensed");
            case 3:
                return getApplication().getLocalName("Active");
            default:
                return null;
        }
    }

    /**
     * The row count equals the number of modules, so an empty module list gives an empty table.
     */
    public int getRowCount() {
        return getPopulatedRowCount();
    }
    public int getPopulatedRowCount() {
        return dm.getAppModules().size();
    }

    /**
     * Out-of-range rows, including a negative index, yield null rather than an exception. Columns
     * 2 and 3 box the licensed and available flags.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex >= dm.getAppModules().size() || rowIndex < 0) 
            return null;

        AppModule appModule = (AppModule) dm.getAppModules().elementAt(rowIndex);

        switch (columnIndex) {
            case 0:
                return appModule.getImage();
            case 1:
                return appModule.getDisplayName();
            case 2:
                return new Boolean(appModule.isLicensed());
            case 3:
                return new Boolean(appModule.isAvailable());
            default:
                return null;
         }
    }

    /**
     * Checks run in order: disabled model, non-Active column, row past the list, unlicensed
     * module, then the first two rows. For example, a licensed module at row 1 is still refused,
     * and an unlicensed module at row 5 is refused by the Licensed check.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (! isEnabled())
            return false;

        // Only the Active column is editable
        if (colIndex < 3)
            return false;

        if (rowIndex >= dm.getAppModules().size()) 
            return false;

        if (colIndex == 3 && getValueAt(rowIndex, 2).equals(Boolean.FALSE))
                return false;

        // The first two modules cannot be deactivated
        if (rowIndex < 2) 
                return false;

        return true;
    }

    /**
     * Only column 3 writes anything, and the value is expected to be a Boolean from the checkbox
     * editor. The module manager is looked up by the record's id so the launcher toolbar reflects
     * the new Active state. setIsDirty(true) on the component also flags the data model's
     * app-modules-updated state.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        if (rowIndex >= dm.getAppModules().size() || rowIndex < 0)
            return;

        AppModule appModule = dm.getAppModules().elementAt(rowIndex);

        if (colIndex == 3) {
            appModule.setIsAvailable((Boolean) value);
            appModule.setIsUpdated(true);

            Module module = getApplication().getModuleManager().getModule(appModule.getId());
            getApplication().getModuleManager().setLauncherToolbarModuleState(module, appModule.isAvailable());
            modulesComponent.setIsDirty(true);
        }
    }
    
    /**
     * These overrides refuse every row insertion, deletion and append, which keeps the rows
     * aligned with the data model's module list.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }
    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col){
        return false;
    }

    public void checkRow(int row) {
        super.checkRow(row);
    }

    public void insertRowAbove(int row) {
    }
  
    public void insertRowBelow(int row) {

    }

    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
    }

    /**
     * Returns the AppModule record itself for in-range rows and null otherwise.
     */
    public Object getRowObject(int rowIndex) {
        if (rowIndex >= dm.getAppModules().size() || rowIndex < 0)
            return null;

        AppModule appModule = dm.getAppModules().elementAt(rowIndex);
        return appModule;
    }

    /**
     * Sorting is disabled, so row indexes always match positions in dm.getAppModules(), which
     * getValueAt and setValueAt depend on.
     */
    public boolean isColumnSortable(int col){
        return false;
    }

    public void sortColumn(int col) {
    }
}
