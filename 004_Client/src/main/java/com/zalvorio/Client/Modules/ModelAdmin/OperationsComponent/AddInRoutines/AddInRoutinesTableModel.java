/*
 * A Swing table model that lists the add-in routines held in the data model's AddInRoutineSet
 * vector, with each row index pointing straight into that vector and 15 blank padding rows added
 * after it. Only the ID column can be edited, and only on new or padding rows. Insert and append
 * build routines with default add-ins, security and version, and delete removes a routine and,
 * after a confirmed prompt, records it as deleted. Changes reach the rest of the module through
 * setDirty and through OperationChangeEvents sent to ChangeListeners (type 0 insert, 1 delete, 2
 * ID edit). Image-rotator ticks and data model events repaint the execution-status column.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.OperationChangeEvent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AddInRoutinesTableModel extends BaseTableModel implements ActionListener, DataModelListener{
    private ModelAdminDataModel dm;
    private Module module;
    private TableRowChangeResponder addInRoutinesSubComponent;
    private User sessionUser;

    /**
     * Receives an OperationChangeEvent for each insert, delete and ID edit made through this
     * model.
     */
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    
    public AddInRoutinesTableModel(Application application, ModelAdminDataModel dm, Module module, TableRowChangeResponder addInRoutinesSubComponent){
        super(application);
        this.dm = dm;        
        this.module = module;
        this.addInRoutinesSubComponent = addInRoutinesSubComponent;
        // The session user is captured once and used as owner and last updater of new routines,
        // while setDirty reads the user afresh from the session manager.
        sessionUser = getApplication().getSessionManager().getSession().getUser();
        // Registering here makes actionPerformed run on each rotator tick, which animates column 4
        // while routines are running.
        dm.getImageRotator().addActionListener(this);
        dm.addDataModelListener(this);
    }
    
    public Class getColumnClass(int col){
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col){
        return null;
    }
    
    public TableCellRenderer getColumnRenderer(int col){
        // Column 3 shows lock holders and column 4 shows execution images, and a new renderer
        // instance is built on each call.
        if(col == 3) return new RowLockCellRenderer(getApplication());
        if(col == 4) return new ImageCellRenderer(getApplication());
        return null;
    }

    public int getColumnCount(){
        return 5;
    }
    
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 217;
            case 1:
                return 110;
            case 2:
                return 95;
            case 3:
                return 24;
            case 4:
                return 24;
            default:
                return -1;
        }
    }
    
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Add-in Routine ID");
            case 1:
                return getApplication().getLocalName("Who Last\nUpdated");
            case 2:
                return getApplication().getLocalName("Date Last\nUpdated");
            default:
                return "";
        }
    }

    public int getRowCount() {
        // For example, 4 routines give 19 rows, and rows 4 to 18 map to no routine, so getValueAt
        // returns null for them.
        return getPopulatedRowCount() + 15;
    }

    public int getPopulatedRowCount() {
        return dm.getAddInRoutineSet().getAddInRoutines().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        AddInRoutine addInRoutine = getAddInRoutine(rowIndex);
        if (addInRoutine == null){
            return null;
        }
        Locale locale = getApplication().getLocaleManager().getLocale();
        switch (columnIndex) {
            case 0:
                return addInRoutine.getAddInRoutineId();
            case 1:
                return addInRoutine.getWhoLastUpdated();
            case 2:
                // The date is formatted in the short date-and-time style of the application's
                // current locale.
                if(addInRoutine.getWhenLastUpdated() != null)
                    return DateFormat.getDateTimeInstance(
                            DateFormat.SHORT,
                    DateFormat.SHORT, locale).format(addInRoutine.getWhenLastUpdated());
                    else
                        return null;
            case 3:    
                // A lock held by this session shows nothing, so only routines locked elsewhere
                // display the other user's name.
                if(addInRoutine.isLocked() && !addInRoutine.isLockedBy(getApplication().getSessionManager().getSession())){
                    return addInRoutine.whoHasLock().getUser().toString();
                }else{
                    return null;
                }
            case 4:
                // The rotator's current frame is shown while the routine executes, and
                // actionPerformed repaints the cell as the frames change.
                if(addInRoutine.isExecuting()) return dm.getImageRotator().getCurrentImage();
                else return null;
            default:
                return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int colIndex){
        // Checks run in order: disabled or execute-only mode, the lock and status columns, locks
        // held by other sessions, existing rows (where only column 0 passes), security, and
        // finally permission to create routines for column 0.
        if (!isEnabled()) {
            return false;
        }
        if(dm.isExecuteOnlyMode()) return false;
        if (colIndex >= 3) { return false; }
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(rowIndex))){
            return false;
        }
        // Existing routines can only have their ID edited, so for example row 0, column 1 is
        // refused here while a padding row goes on to the later checks.
        if(rowIndex < dm.getAddInRoutineSet().getAddInRoutines().size() && rowIndex >=0 && colIndex > 0) {
            return false;
        }
        AddInRoutine addInRoutine = getAddInRoutine(rowIndex);
        if(addInRoutine != null && addInRoutine.getSecurityAccess() == null) return false;
        // The security level for context 1 must be at least 3 for the row to be editable.
        if(addInRoutine != null && addInRoutine.getSecurityAccess().getContextSecLevel(1) <= 2) {
            return false;
        }
        
        if(colIndex == 0 && !dm.getAddInRoutineSet().canCreateAddInRoutines()) return false;
        
        return super.isCellEditable(rowIndex, colIndex);
    }

    public void setValueAt(Object value, int rowIndex, int colIndex){
        AddInRoutine addInRoutine = getAddInRoutine(rowIndex);
        if (addInRoutine == null) {
            return;
        }
        
        if (colIndex == 0) {
            // The trimmed ID is stored and the sub-component is told right away, so its detail
            // view follows the new ID.
            addInRoutine.setAddInRoutineId(value.toString().trim());
            addInRoutinesSubComponent.rowObjectChanged(addInRoutine);
            // A blank ID clears the routine's changed flag instead of dirtying the module, so an
            // unnamed row does not count as an edit.
            if (addInRoutine.getAddInRoutineId().trim().length() > 0) {
                setDirty(addInRoutine);
            } else {
                addInRoutine.setChanged(false);
            }
            notifyChangeListeners(2, addInRoutine);
        }
    }
        
    public boolean canInsertRowAbove(int row){
        if(!dm.getAddInRoutineSet().canCreateAddInRoutines()) return false;
        if(dm.isExecuteOnlyMode()) return false;
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row){
        if(!dm.getAddInRoutineSet().canCreateAddInRoutines()) return false;
        if(dm.isExecuteOnlyMode()) return false;
        return super.canInsertRowBelow(row);
    }

    public boolean canDeleteRow(int row){ 
        AddInRoutine addInRoutine = getAddInRoutine(row);
        if(dm.isExecuteOnlyMode()) return false;
        if(addInRoutine == null) return false;
        if(addInRoutine.isCriticalDependencies()) return false;
        if(addInRoutine.getSecurityAccess() == null) return false;
        // Deleting needs a security level of at least 7 in context 1, a stricter bar than the
        // level 3 needed to edit.
        if(addInRoutine.getSecurityAccess().getContextSecLevel(1) < 7) return false;    
        if(CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(row))) return false;
        return super.canDeleteRow(row);
    }
    
    public boolean shouldAppend(int row, int col){
        if(!dm.getAddInRoutineSet().canCreateAddInRoutines()) return false;
        if(dm.isExecuteOnlyMode()) return false;
        return super.shouldAppend(row, col);
    }

    /**
     * Validates the ID just entered in a row. A blank ID removes the row silently, an ID that
     * matches a routine hidden from this user shows a message and removes the row, and a
     * case-insensitive duplicate shows a message and removes the row. Each removal passes
     * warning=false, so nothing is recorded as deleted.
     */
    public void checkRow(int row) {
        Object o = getValueAt(row, 0);
        if (o == null) {
            return;
        }
        if (o.toString().trim().length() == 0) {
            deleteRow(row, false);
            return;
        }

        // A routine built from the ID serves only as a probe, and indexOf finds matches through
        // AddInRoutine's equals.
        AddInRoutine addInRoutine = new AddInRoutine(o.toString().trim());
        if(dm.getAddInRoutineSet().getNonViewableAddInRoutines().indexOf(addInRoutine) >= 0){
            getApplication().Msg("addInRoutine already exists but is not viewable by you");
            deleteRow(row, false);
            return;
        }
        
        // Populated rows come before padding rows, so the scan stops at the first null key, which
        // is the first padding row. " abc" and "ABC" count as duplicates because both sides are
        // trimmed and compared ignoring case.
        for (int r = 0; r <= getRowCount() - 1; r++) {
            if(r != row){
                Object key = getValueAt(r, 0);
                if(key == null) return;
                if((key instanceof String && o instanceof String && key.toString().trim().equalsIgnoreCase(o.toString().trim())) || key.equals(o)) {
                    getApplication().Msg("Duplicate addInRoutine");
                    deleteRow(row, false);
                    return;
                }
            }
        }
        this.fireTableDataChanged();
    }
        
    public AddInRoutine createAddInRoutine(){
        // Default add-ins are the first routine add-in of types 10, 9 and 11 for UI, execute and
        // persistence, and an AddIn("") is used when no add-in of that type exists.
        AddInRoutine addInRoutine = new AddInRoutine("");
        
        addInRoutine.setAddInUI(getFirstAddIn(10));
        addInRoutine.setAddInExecute(getFirstAddIn(9));
        addInRoutine.setAddInPersistence(getFirstAddIn(11));
                
        int[] securityLevels = new int[10];
        // Of the ten slots, indexes 0 and 2 get 6, indexes 1 and 3 to 8 get 7, and index 9 keeps
        // Java's default of 0.
        for(int i = 0; i < 9; i++){
            securityLevels[i] = 7;
            if(i == 0 || i == 2) securityLevels[i] = 6;
        }
        ObjectSecurity objectSecurity = new ObjectSecurity(sessionUser, addInRoutine, securityLevels);
        addInRoutine.setSecurityAccess(objectSecurity);
        addInRoutine.getUserSecurity().addElement(objectSecurity);
        Version version = null;
        // The routine defaults to the first version, that version's first class relationship, and
        // the year chosen by Year.getCurrentYear.
        if (dm.getAddInRoutineSet().getAllVersions().size() > 0) {
            version = dm.getAddInRoutineSet().getAllVersions().elementAt(0);
        }
        if(version != null){
            addInRoutine.getVersionClassYear().setVersion(version);
            if(version.getClassRelationships().size() > 0){
                addInRoutine.getVersionClassYear().setClassOutline(version.getClassRelationships().elementAt(0));
            }
        }
        addInRoutine.getVersionClassYear().setYear(Year.getCurrentYear(dm.getAddInRoutineSet().getAllYears()));
        addInRoutine.setWhoLastUpdated(sessionUser);
        addInRoutine.setWhenLastUpdated(new Date());
        // The routine is flagged changed at once, but the module only becomes dirty when a
        // non-blank ID is entered through setValueAt.
        addInRoutine.setChanged(true);
        return addInRoutine;
    }

    private AddIn getFirstAddIn(int type) {
        for(AddIn addIn : dm.getAddInRoutineSet().getRoutineAddIns()){
            if(addIn.getType() == type) return addIn;
        }
        return new AddIn("");
    }

    public void insertRowAbove(int row){
        AddInRoutine addInRoutine = createAddInRoutine();
        
        // The routine is inserted at the row index, and insertRowBelow reuses this method with row
        // + 1.
        dm.getAddInRoutineSet().getAddInRoutines().insertElementAt(addInRoutine, row);
        notifyChangeListeners(0, addInRoutine);
        fireTableDataChanged();
    }

    public void insertRowBelow(int row){
        insertRowAbove(row + 1);
    }

    public void deleteRow(int row, boolean warning){
        AddInRoutine addInRoutine = getAddInRoutine(row);
        if(addInRoutine == null) return;
        if(warning){
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete") + "\n"
                    + addInRoutine.getAddInRoutineId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"),
                            JOptionPane.YES_NO_OPTION);
            // Only YES (0) continues, so NO or closing the dialog keeps the row.
            if(ret != 0) return;
        }
        // Only named routines deleted after a confirmed prompt are recorded for deletion and dirty
        // the module; silent removals from checkRow only drop the row.
        if(addInRoutine.getAddInRoutineId().trim().length() > 0 && warning) {
            dm.getAddInRoutineSet().getDeletedAddInRoutines().addElement(addInRoutine);
        }

        dm.getAddInRoutineSet().getAddInRoutines().removeElementAt(row);

        if(addInRoutine.getAddInRoutineId().trim().length() > 0 && warning) {
            module.setIsDirty(true);
            dm.setAddInRoutinesDirty(true);
        }
        notifyChangeListeners(1, addInRoutine);
        fireTableDataChanged();
    }
    
    public void appendRow(int row){
        AddInRoutine addInRoutine = createAddInRoutine();

        dm.getAddInRoutineSet().getAddInRoutines().addElement(addInRoutine);
        notifyChangeListeners(0, addInRoutine);
        fireTableDataChanged();
    }

    public Object getRowObject(int rowIndex){
        // Any index outside the routine vector, including padding rows and -1 when nothing is
        // selected, gives null.
        if(rowIndex >= dm.getAddInRoutineSet().getAddInRoutines().size() || rowIndex < 0) return null;
        AddInRoutine addInRoutine = dm.getAddInRoutineSet().getAddInRoutines().elementAt(rowIndex);
        return addInRoutine;
    }

    public int getRowIndex(Object o){
        return dm.getAddInRoutineSet().getAddInRoutines().indexOf(o);
    }

    public AddInRoutine getAddInRoutine(int rowIndex){
        Object ro = getRowObject(rowIndex);
        if(ro == null) return null;
        return (AddInRoutine) ro;
    }

    public AddInRoutine getSelectedAddInRoutine(){
        return getAddInRoutine(getBaseTable().getSelectedRow());
    }

    public void rowSelectionChanged(Object ro, int row){
        // A null or non-routine selection clears the sub-component and skips the superclass
        // handling.
        if(ro == null || !(ro instanceof AddInRoutine)){
            addInRoutinesSubComponent.rowObjectChanged(null);
            return;
        }
        addInRoutinesSubComponent.rowObjectChanged((AddInRoutine) ro);

    	super.rowSelectionChanged(ro, row);
    }
    
    public void setDirty(AddInRoutine addInRoutine){
        if(addInRoutine == null) return;
        addInRoutine.setChanged(true);
        addInRoutine.setWhenLastUpdated(new Date());
        addInRoutine.setWhoLastUpdated(getApplication().getSessionManager().getUser());

    	module.setIsDirty(true);
        dm.setAddInRoutinesDirty(true);
        // The flags are set even when the routine is not in the list, but the Who, Date and lock
        // cells are repainted only when it is found there.
        int r = dm.getAddInRoutineSet().getAddInRoutines().indexOf(addInRoutine);
        if(r < 0) return;
        fireTableCellUpdated(r, 1);
        fireTableCellUpdated(r, 2);
        fireTableCellUpdated(r, 3);
    }    
    
    public boolean isColumnSortable(int col){
        if(col >= 3) return false; //lock and execution status columns are not sortable
        return true;
    }

    public void sortColumn(int col){
        super.sortColumn(col);

        // The comparator receives the sort state read after super.sortColumn. Order 0 makes every
        // pair compare as equal, which leaves the list order unchanged, order 1 swaps the operands
        // to reverse the sort, and any other order sorts ascending.
        Collections.sort(dm.getAddInRoutineSet().getAddInRoutines(), new SortAddInRoutines(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    private class SortAddInRoutines implements Comparator{
        private int col;
        private int order;

        public SortAddInRoutines(int col, int order){
            this.col = col;
						this.order = order;
        }

        public int compare(Object o1, Object o2){
            if(o1 instanceof AddInRoutine && o2 instanceof AddInRoutine){
							if(order == 0) return 0; // not sorted
                AddInRoutine s1 = (AddInRoutine) o1;
                AddInRoutine s2 = (AddInRoutine) o2;
							if(order == 1){ // reversed order
								s1 = (AddInRoutine) o2;
								s2 = (AddInRoutine) o1;
							}
                if(col == 0){
                    return s1.getAddInRoutineId().compareTo(s2.getAddInRoutineId());
                }else if(col == 1 && s1.getWhoLastUpdated() != null && s2.getWhoLastUpdated() != null){
                    return s1.getWhoLastUpdated().compareTo(s2.getWhoLastUpdated());
                }else if(col == 2){
                    Date s1Date = s1.getWhenLastUpdated();
                    Date s2Date = s2.getWhenLastUpdated();
                    // A missing date counts as the epoch, so in ascending order undated routines
                    // come before dated ones.
                    if(s1Date == null) s1Date = new Date(0);
                    if(s2Date == null) s2Date = new Date(0);
                    return s1Date.compareTo(s2Date);
                }
                return 0;
            }
            return 0;
        }
    }

    public void addChangeListener(ChangeListener l){
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l){
        changeListeners.remove(l);
    }

    public void notifyChangeListeners(int type, AddInRoutine addInRoutine){
        OperationChangeEvent changeEvent = new OperationChangeEvent(type, addInRoutine);
        for(ChangeListener l : changeListeners){
            l.stateChanged(changeEvent);
        }
    }

    public void actionPerformed(ActionEvent e){
        // Rotator ticks do nothing when no routine is running, which avoids needless repaints.
        if (dm.getRunningAddInRoutineCount() == 0) return;
        //refresh column 4
        for(int r=0;r<getPopulatedRowCount();r++){
            fireTableCellUpdated(r, 4);
        }
    }

    public void dataModelChanged(ActionEvent e){
        if(!(e.getSource() instanceof AddInRoutine)) return;
        // A "processcomplete" event from a routine repaints column 4 so that finished routines
        // drop their execution image.
        if(e.getActionCommand().equals("processcomplete")){
            for(int r=0;r<getPopulatedRowCount();r++){
                fireTableCellUpdated(r, 4);
            }
        }
    }
}
