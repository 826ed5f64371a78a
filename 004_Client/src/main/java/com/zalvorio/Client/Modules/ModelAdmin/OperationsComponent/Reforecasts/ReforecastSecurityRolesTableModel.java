/*
 * Table model for per-role security on the selected reforecast: one row per role in the reforecast
 * set, with Role, Source, Create New, Definition and Execute columns. For each row it looks up the
 * role's own ObjectSecurity on the current reforecast, falls back to the default role security,
 * and reports in Source which one applied. Editing the Definition or Execute cell creates a
 * role-specific entry when none exists, stores the chosen level id and marks the reforecast dirty
 * through the sub-component's table model. Deleting a row removes that role-specific entry, so the
 * row falls back to the default again. Rows cannot be inserted, appended or sorted.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReforecastSecurityRolesTableModel extends BaseTableModel {

    private ModelAdminDataModel dm;
    private Module module;
    private ReforecastsSubComponent reforecastsSubComponent;
    private Reforecast currentReforecast;
    private SecurityUtilities securityUtilities;

    public ReforecastSecurityRolesTableModel(Application application,ModelAdminDataModel dm,Module module,ReforecastsSubComponent reforecastsSubComponent) {
        super(application);    	
        this.dm = dm;
        this.module = module;
        this.reforecastsSubComponent = reforecastsSubComponent;
        securityUtilities = new SecurityUtilities(application);
    }
    
    public void setReforecast(Reforecast ref){
        // With no reforecast the table is disabled, and the data-changed event redraws every row
        // for the new reforecast.
        getBaseTable().setEnabled(ref != null);
        currentReforecast = ref;
        fireTableDataChanged();
    }
    
    public Class getColumnClass(int col){
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col){
        switch (col) {
        case 0: return null;
        case 1: return null;
        case 2: return null;
        // Execute offers yes/no levels, Definition and any other column offer the standard levels,
        // and the first three columns get no editor.
        case 4: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,10,securityUtilities.getYesNoSecurityLevels()));            	
        default: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,10,securityUtilities.getStandardSecurityLevels()));            	
        }
    }
    
    public TableCellRenderer getColumnRenderer(int col){
        return super.getColumnRenderer(col);
    }
    
    public int getColumnCount() {
        return 5;
    }

    public int getPreferredColumnWidth(int col){
        // The Role column is 115 pixels wide and every other column is 60.
        if ( col == 0 ) return 115;
        if ( col == 1 ) return 60;
        return 60;
    }
    
    public String getColumnName(int columnIndex) {
        switch (columnIndex){
        case 0: return getApplication().getLocalName("Role");
        case 1: return getApplication().getLocalName("Source");
        case 2: return getApplication().getLocalName("Create\nNew");
        case 3: return getApplication().getLocalName("Definition");
        case 4: return getApplication().getLocalName("Execute");
        }
        return null;        
    }

    public int getRowCount() {
        // At least 10 rows are shown; rows past the populated count return null and cannot be
        // edited, e.g. 3 roles give 7 blank rows.
        if (getPopulatedRowCount() < 10 )
            return 10;
        return getPopulatedRowCount();        
    }

    public int getPopulatedRowCount(){
        return dm.getReforecastSet().getAllRoles().size();
    }

    public ObjectSecurity getRoleDefaultSecurity(Role role){
        if ( role == null ) return null;
        // Default security is resolved as the role's security on a placeholder reforecast named
        // "<Default>", taken from the set's default role security list.
        return securityUtilities.getRoleSecurity(new Reforecast("<Default>"),role,dm.getReforecastSet().getDefaultRoleSecurityReforecasts());
    }
    
    public Object getValueAt(int row, int col) {

        if ( row < 0 || row >= getPopulatedRowCount() ) return null;

        // role
        Role role = dm.getReforecastSet().getAllRoles().elementAt(row);

        // source
        LocalString source = new LocalString(getApplication(),"None");
        // Source becomes "Role" when the role has its own entry, "Default" when only default
        // security exists, and otherwise stays "None".
        ObjectSecurity sec = securityUtilities.getRoleSecurity( currentReforecast , role );
        if ( sec == null ){
            sec = getRoleDefaultSecurity(role);
            if ( sec != null ){
                source = new LocalString(getApplication(),"Default");
            }
        }else{
            source = new LocalString(getApplication(),"Role");
        }
        
        switch (col){
        case 0: return role; 
        case 1: {
            if ( currentReforecast == null ) return null;
            return source;
        }
        case 2: {
            if ( currentReforecast == null ) return null;
            return new LocalString(getApplication(),"N/A");
        }
        default: {
            if ( currentReforecast == null ) return null;
            // With no security at all, Execute shows id 1 "No" and Definition shows id 0 "None".
            if ( sec == null ){
                if ( col == 4 ) return new LocalId(getApplication(),1,"No");
                return new LocalId(getApplication(),0,"None");
            }
            // Column maps to level index col-2, so Definition (3) reads index 1 and Execute (4)
            // reads index 2.
            return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col-2]);
        }
        }

    }

    public boolean isCellEditable(int row, int col) {
        if ( currentReforecast == null ) return false;
        if ( !isEnabled() ) return false;
        if ( row < 0 || row >= getPopulatedRowCount() ) return false;
        if ( col == 0 || col == 1 || col == 2 ) return false;
        if ( ! reforecastsSubComponent.isCurrentReforecastEditable() ) return false;
        // Only users whose major role value is 0 or 1 may edit.
        if ( getApplication().getSessionManager().getUser().getMajorRole() > 1 ) return false;
        return true;
    }
    
    public void setValueAt(Object value, int row, int col) {

        // check row range
        if ( row < 0 || row >= getPopulatedRowCount() ) return;
        if ( col < 2 ) return;

        // check value
        if ( value == null || !(value instanceof LocalId) ) return;
        LocalId id = (LocalId) value;
        
        // role
        Role role = dm.getReforecastSet().getAllRoles().elementAt(row);

        // obj sec
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentReforecast,role);
        if ( sec == null ){
            // A new entry gets ten levels with index 0 and 2 preset to 1, e.g. setting Definition
            // to id 2 on a role without an entry gives levels 1, 2, 1 at indexes 0 to 2, so
            // Execute then reads level 1; the row update makes Source show "Role".
            int[] cs = new int[10];
            cs[0] = 1;
            cs[2] = 1;
            sec = new ObjectSecurity(role,currentReforecast,cs);            	
            currentReforecast.getRoleSecurity().addElement(sec);
            sec.getContextSecLevels()[col-2] = id.getId();
            this.fireTableRowsUpdated(row,row);
        }
        sec.getContextSecLevels()[col-2] = id.getId();        

        // Marking the reforecast dirty in the reforecasts table model records the change so it is
        // treated as unsaved.
        reforecastsSubComponent.getReforecastsTableModel().setDirty(currentReforecast);

    }

    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row){

        // editable check
        if ( !isCellEditable(row,3) ) return false;
        if ( !super.canDeleteRow(row) ) return false;

        // role
        Role role = dm.getReforecastSet().getAllRoles().elementAt(row);

        // obj sec
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentReforecast,role);
        if ( sec == null ) return false;

        return true;
    }

    public boolean shouldAppend(int row, int col) {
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

        // role
        Role role = dm.getReforecastSet().getAllRoles().elementAt(row);

        // obj sec
        ObjectSecurity sec = securityUtilities.getRoleSecurity(currentReforecast,role);
        if ( sec == null ) return;

        // delete sec
        currentReforecast.getRoleSecurity().removeElement(sec);
        // A full refresh is used because Source and every level cell of the row change once the
        // entry is gone.
        fireTableDataChanged();
        
        reforecastsSubComponent.getReforecastsTableModel().setDirty(currentReforecast);

    }
    
    public void appendRow(int row) {            		
    }
    
    public Object getRowObject(int rowIndex){
        return null;
    }

    public boolean isColumnSortable(int col){
        return false;
    }

    public void sortColumn(int col){        
    }
    
}
