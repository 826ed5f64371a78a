/*
 * Backs a Swing table that lists every user of the reforecast set against the reforecast chosen
 * through setReforecast, showing where each user's security comes from and its levels in the
 * Definition and Execute columns. Each row's security is worked out again on every read. A
 * user-specific entry on the reforecast wins, then the user's role security on that reforecast,
 * then the role defaults. Choices made in the combo boxes are written into a user-specific entry,
 * which is created on the first edit and appended to the reforecast, and the reforecast is then
 * marked dirty in the sub component's reforecasts table model. Deleting a row removes that user
 * entry, so the row falls back to role or default security.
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
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReforecastSecurityUsersTableModel extends BaseTableModel{
    private ModelAdminDataModel dm;
    private Module module;
    private ReforecastsSubComponent reforecastsSubComponent;
    private Reforecast currentReforecast;
    private SecurityUtilities securityUtilities;
    
    public ReforecastSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module, ReforecastsSubComponent reforecastsSubComponent){
        super(application);
        this.dm=dm;
        this.module=module;
        this.reforecastsSubComponent=reforecastsSubComponent;
        securityUtilities=new SecurityUtilities(application);
    }
    
    /**
     * With a null reforecast the whole table is disabled; getValueAt still returns users in column
     * 0 but blanks the other columns, and isCellEditable refuses every edit.
     */
    public void setReforecast(Reforecast ref){
        getBaseTable().setEnabled(ref!=null);
        currentReforecast=ref;
        fireTableDataChanged();
    }
    
    public Class getColumnClass(int col){
        return super.getColumnClass(col);
    }
    
    /**
     * Columns 0 to 2 get no editor because they are read only. The Execute column (4) offers the
     * yes/no levels, and the Definition column (3) falls to the default branch with the standard
     * levels. A new editor and combo box are built on each call.
     */
    public TableCellEditor getColumnEditor(int col){
        switch(col){
            case 0: case 1: case 2:
                return null;
            case 4:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,10,securityUtilities.getYesNoSecurityLevels()));
            default:
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10,10,securityUtilities.getStandardSecurityLevels()));
        }
    }
    
    public TableCellRenderer getColumnRenderer(int col){
        return super.getColumnRenderer(col);
    }
    
    public int getColumnCount(){
        return 5;
    }
    
    public int getPreferredColumnWidth(int col){
        if(col==0) return 115;
        if(col==1) return 50;
        return 60;
    }
    
    public String getColumnName(int columnIndex){
        switch(columnIndex){
            case 0: return getApplication().getLocalName("User");
            case 1: return getApplication().getLocalName("Source");
            case 2: return getApplication().getLocalName("Create\nNew");
            case 3: return getApplication().getLocalName("Definition");
            case 4: return getApplication().getLocalName("Execute");
            default: return null;
        }
    }
    
    /**
     * Pads the table to at least 10 rows: with 3 users it reports 10 rows, and rows 3 to 9 return
     * null from getValueAt and cannot be edited.
     */
    public int getRowCount(){
        if(getPopulatedRowCount()<10) return 10;
        return getPopulatedRowCount();
    }
    
    public int getPopulatedRowCount(){
        return dm.getReforecastSet().getAllUsers().size();
    }

    public Object getRowObject(int rowIndex) {
        return null;
    }
    
    /**
     * Resolves a user's role default security by passing a placeholder reforecast named
     * "<Default>" together with the set's default role security list and user roles; returns null
     * for a null user.
     */
    public ObjectSecurity getRoleDefaultSecurityForUser(User user){
        if(user==null) return null;
        return securityUtilities.getRoleSecurityForUser(new Reforecast("<Default>"),user,dm.getReforecastSet().getDefaultRoleSecurityReforecasts(),dm.getReforecastSet().getUserRoles());
    }
    
    /**
     * Runs the three-step fallback on each call and records which step matched, so column 1 shows
     * User, Role or Default, or keeps None when nothing matched.
     */
    public Object getValueAt(int row, int col){
        if(row<0 || row>=getPopulatedRowCount()) return null;
        
        User user=dm.getReforecastSet().getAllUsers().elementAt(row);
        LocalString source=new LocalString(getApplication(),"None");
        
        ObjectSecurity sec=securityUtilities.getUserSecurity(currentReforecast,user);
        if(sec==null){
            sec=securityUtilities.getRoleSecurityForUser(currentReforecast,user,currentReforecast==null ? null : currentReforecast.getRoleSecurity(),dm.getReforecastSet().getUserRoles());
            if(sec==null){
                sec=getRoleDefaultSecurityForUser(user);
                if(sec!=null){
                    source=new LocalString(getApplication(),"Default");
                }
            } else {
                source=new LocalString(getApplication(),"Role");
            }
        } else {
            source=new LocalString(getApplication(),"User");
        }
        
        switch(col){
            case 0: return user;
            case 1:
                if(currentReforecast==null) return null;
                return source;
            case 2:
                if(currentReforecast==null) return null;
                return new LocalString(getApplication(),"N/A");
            // Columns 3 and 4 read contextSecLevels at index col-2, so Definition is slot 1 and
            // Execute is slot 2. When no security resolved, Execute shows id 1 "No" and Definition
            // shows id 0 "None".
            default:
                if(currentReforecast==null) return null;
                if(sec==null){
                    if(col==4) return new LocalId(getApplication(),1,"No");
                    else  return new LocalId(getApplication(),0,"None");
                } else return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col-2]);
        }
    }
    
    /**
     * Only populated rows in columns 3 and 4 can be edited, and only while a reforecast is set,
     * the table is enabled and the sub component reports the reforecast editable. A signed-in user
     * whose major role value is above 1 can edit nothing, and no one can edit their own row.
     */
    public boolean isCellEditable(int row, int col){
        if(currentReforecast==null) return false;
        if(!isEnabled()) return false;
        if(row<0 || row>=getPopulatedRowCount()) return false;
        
        switch(col){
            case 0: case 1: case 2: return false;
            default:
                if(!reforecastsSubComponent.isCurrentReforecastEditable()) return false;
                
                if(getApplication().getSessionManager().getUser().getMajorRole()>1) return false;
                
                User user=dm.getReforecastSet().getAllUsers().elementAt(row);
                if(user.equals(getApplication().getSessionManager().getUser())) return false;
                
                return true;
        }
    }
    
    /**
     * Only LocalId values, as supplied by the combo box editors, are taken; the id is written into
     * slot col-2 of the user's own security entry, so a Definition choice in column 3 goes to slot
     * 1.
     */
    public void setValueAt(Object value, int row, int col){
        if(row<0 || row>=getPopulatedRowCount()) return;
        
        if(col<2) return;
        
        if(value==null) return;

        if(value instanceof LocalId){
            LocalId id=(LocalId)value;
            
            User user=dm.getReforecastSet().getAllUsers().elementAt(row);
            
            ObjectSecurity sec=securityUtilities.getUserSecurity(currentReforecast,user);
            
            // With no user entry yet, one is built from the fixed initial levels 1, 0, 1 followed
            // by seven zeros and added to the reforecast's user security list. The chosen slot is
            // then written, so a user who only sets Definition keeps the initial value 1 in the
            // Execute slot.
            if(sec==null){
        
                int[] cs=new int[]{
                    1,
                    0,
                    1,
                    0,0,0,0,0,0,0
                };
                sec=new ObjectSecurity(user,currentReforecast,cs);
               
                currentReforecast.getUserSecurity().addElement(sec);
                
                sec.getContextSecLevels()[col-2]=id.getId();
                fireTableRowsUpdated(row,row);
            }
            
            sec.getContextSecLevels()[col-2]=id.getId();
            reforecastsSubComponent.getReforecastsTableModel().setDirty(currentReforecast);
        }
    }

    /**
     * Rows mirror the reforecast set's user list, so no rows can be inserted here.
     */
    public boolean canInsertRowAbove(int row){
        return false;
    }
    
    public boolean canInsertRowBelow(int row){
        return false;
    }
    
    /**
     * Rows showing only role or default security have no user entry to remove, so deletion also
     * needs a user-specific entry on top of the editability and base-class checks.
     */
    public boolean canDeleteRow(int row){
        if(!isCellEditable(row,3)) return false; //Will be editable, if you are allowed to delete rows
        if(!super.canDeleteRow(row)) return false;
        
        User user=dm.getReforecastSet().getAllUsers().elementAt(row);
        ObjectSecurity sec=securityUtilities.getUserSecurity(currentReforecast,user);
        if(sec==null) return false;
        
        return true;
    }
    
    public boolean shouldAppend(int row, int col){
        return false;
    }
    
    public void checkRow(int row){
        super.checkRow(row);
    }
    
    public void insertRowAbove(int row){
        
    }
    
    public void insertRowBelow(int row){
        
    }
    
    /**
     * Removes only the user-specific entry, so after the refresh the row shows its role or default
     * security again; a row with no such entry is left as it is. The warning flag is not read.
     */
    public void deleteRow(int row, boolean warning){
        User user=dm.getReforecastSet().getAllUsers().elementAt(row);
        ObjectSecurity sec=securityUtilities.getUserSecurity(currentReforecast,user);
        if(sec==null) return;
        currentReforecast.getUserSecurity().removeElement(sec);
        fireTableDataChanged();
        reforecastsSubComponent.getReforecastsTableModel().setDirty(currentReforecast);
    }
    
    public void appendRow(int row){
        
    }

    public boolean isColumnSortable(int col){
        return false;
    }
    
    public void sortColumn(int col){
        
    }
}
