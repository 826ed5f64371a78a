/*
 * Table model over the data model's pay cycle vector, with three columns: id, description and a
 * checkbox for using the calendar for workdays. Edits write straight into the PayCycle objects and
 * raise dirty flags on both the data model and the owning component. Row selection is forwarded to
 * that component as rowObjectChanged. Insert, append and delete are allowed only above access
 * level 4 with the update lock held. deleteRow refuses to remove a cycle that is still the default
 * of a group or is referenced by positions loaded for the current department.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The pay cycles table model
 */
public class PayCyclesTableModel extends SalaryPlanTableModel {
    /**
     * Creates and initializes the table model
     *
     * @param application The application module
     * @param dm The data model containing the actual data source
     * @param componentState The subComponent that will get notified if the user did something to mark this subComponent as dirty.
     */
    public PayCyclesTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        super(application, dm, componentState);
    }

    /**
     * Returns the table cell editor for editing at the specified
     * column.
     */
    @Override
    public TableCellEditor getColumnEditor(int col){
        // Only column 2 gets a custom editor, a centered checkbox matching the Boolean from
        // getValueAt; other columns return null.
        switch(col){
            //'must use calendar for workdays'
            case 2:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);

            default:
                return null;
        }
    }

    /**
     * Returns the custom renderer for the specified column.
     */
    @Override
    public TableCellRenderer getColumnRenderer(int col){
        switch(col){
            //'must use calendar for workdays'
            case 2: return new CheckBoxCellRenderer(this.getApplication());
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex){
        // The id column needs an access level above 4. At exactly 4 ids are read-only, while the
        // other columns defer to the base rule.
        if(colIndex == 0){
            if(this.dm.getSelectedYearVersionAccess() <= 4){
                return false;
            }
        }

        return super.isCellEditable(rowIndex, colIndex);
    }

    @Override
    public int getColumnCount() {
        // Must match the three cases in getPreferredColumnWidth, getColumnName, getValueAt and
        // setValueAt.
        return 3;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        switch(columnIndex){
            case 0: return 140;
            case 1: return 270;
            case 2: return 95;
            // -1 is returned for any column outside 0 to 2.
            default: return -1;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch(columnIndex){
            case 0: return this.getApplication().getLocalName("Pay Cycle");
            case 1: return this.getApplication().getLocalName("Description");
            // The embedded newline splits the header into two lines, which the 40-pixel header
            // height set in PayCyclesSubComponent has room for.
            case 2: return this.getApplication().getLocalName("Must Use Calendar\nfor Workdays");
            default: return null;
        }
    }

    @Override
    public int getPopulatedRowCount() {
        // Only real pay cycles count as populated rows.
        return this.dm.getPayCycles().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PayCycle payCycle = (PayCycle)this.getRowObject(rowIndex);
        // getRowObject returns null outside the vector, so rows beyond it render empty.
        if(payCycle == null){
            return null;
        }

        switch(columnIndex){
            case 0: return payCycle.getPayCycleId();
            case 1: return payCycle.getPayCycleDescription();
            case 2: return payCycle.useCalendarForWorkDays();
            default: return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        PayCycle payCycle = (PayCycle)this.getRowObject(rowIndex);
        // A null value changes nothing and raises no dirty flag.
        if(payCycle == null || aValue == null){
            return;
        }

        switch(columnIndex){
            case 0: payCycle.setPayCycleId((String)aValue); break;
            case 1: payCycle.setPayCycleDescription((String)aValue); break;
            // The checkbox editor supplies a Boolean, hence the cast.
            case 2: payCycle.setUseCalendarForWorkDays((Boolean)aValue); break;
            default: break;
        }

        // Both flags are raised, so the data model knows the pay cycles changed and the component
        // can report unsaved work.
        this.dm.setPayCyclesDirty(true);
        this.componentState.setDirty(true);
    }

    @Override
    public void rowSelectionChanged(Object ro, int row){
        // A null or non-PayCycle selection clears the periods view and skips the base handling.
        if(ro == null || !(ro instanceof PayCycle)){
            this.componentState.rowObjectChanged(null);
            return;
        }

        // The component is told first, then the base class handles the selection.
        this.componentState.rowObjectChanged(ro); //Pass to the container subComponent
        super.rowSelectionChanged(ro, row);
    }

    @Override
    public boolean canInsertRowAbove(int row){
        // The same two gates are repeated in canInsertRowBelow, canDeleteRow and shouldAppend, so
        // structural edits need an access level above 4 and the update lock.
        if(this.dm.getSelectedYearVersionAccess() <= 4){
            return false;
        }
        if(!this.isLockedForUpdate()){ //No table column is editable
            return false;
        }

        return super.canInsertRowAbove(row);
    }

    @Override
    public boolean canInsertRowBelow(int row){
        if(this.dm.getSelectedYearVersionAccess() <= 4){
            return false;
        }
        if(!this.isLockedForUpdate()){ //No table column is editable
            return false;
        }

        return super.canInsertRowBelow(row);
    }

    @Override
    public boolean canDeleteRow(int row){
        if(this.dm.getSelectedYearVersionAccess() <= 4){
            return false;
        }
        if(!this.isLockedForUpdate()){ //No table column is editable
            return false;
        }

        return super.canDeleteRow(row);
    }

    @Override
    public boolean shouldAppend(int row, int col){
        if(this.dm.getSelectedYearVersionAccess() <= 4){
            return false;
        }
        if(!this.isLockedForUpdate()){ //No table column is editable
            return false;
        }

        return super.shouldAppend(row, col);
    }

    public void insertRowAbove(int row) {
        // Shifts the cycles from row onward down by one; a row past the vector's size makes
        // insertElementAt throw.
        this.dm.getPayCycles().insertElementAt(this.createPayCycle(), row);
        this.fireTableDataChanged();
        // Points the periods view at the new, still empty cycle.
        this.componentState.rowObjectChanged(this.dm.getPayCycles().get(row));
    }

    public void insertRowBelow(int row) {
        // For example, row 2 puts the new cycle at index 3, directly after the clicked row.
        this.insertRowAbove(row + 1);
    }

    @Override
    public void deleteRow(int row, boolean warning) {
        // Out-of-range rows give null and nothing is deleted.
        PayCycle payCycle = (PayCycle)getRowObject(row);
        if(payCycle == null){
            return;
        }

        // Without a warning the row is removed at once, with no dependency check and no
        // confirmation.
        if(! warning){
            this.dm.getPayCycles().removeElementAt(row);
            this.fireTableDataChanged();
            return;
        }

        //Obtain all the dependent objects before deleting the pay cycle
        Vector<DeletionRelatedObject> relatedObjects = new Vector<DeletionRelatedObject>();
        //Try to find objects that are related to the pay cycle being deleted
        //From groups
        for(Group group : this.dm.getGroups()){
            // Collects each group whose default pay cycle equals the one being deleted.
            if(group.getDefaultPayCycle().equals(payCycle)){
                relatedObjects.add(new DeletionRelatedObject("Group", group));
            }
        }
        //From positions under the current department
        LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(8);
        // Positions are looked up by this cycle's id within the department taken from the element
        // mapping, for the selected year and version.
        parameter.setSelection(payCycle.getPayCycleId());
        parameter.setDepartment(this.dm.getElementMapping().getDepartment());
        Vector<Position> positions = this.dm.loadPositions(this.dm.getSelectedYear(), this.dm.getSelectedVersion(), parameter, false);
        for(Position position : positions){
            DeletionRelatedObject dro = new DeletionRelatedObject("Position", position);
            // indexOf relies on DeletionRelatedObject equality, so a position already listed is
            // not added twice.
            if(relatedObjects.indexOf(dro) < 0){
                relatedObjects.add(dro);
            }
        }

        // Any related object blocks the deletion; the user sees the list and the row stays.
        if(relatedObjects.size() > 0){
            String message = "Cannot delete this Pay Cycle because it is attached to object(s) below";
            DeletionMessagePanel messagePanel = new DeletionMessagePanel(this.getApplication(), message, true, true, relatedObjects);
            JOptionPane.showMessageDialog(this.getApplication().getFrame(), messagePanel, payCycle.toString(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A cycle with a blank id, such as one just created by createPayCycle, is removed without
        // a confirmation prompt.
        if(payCycle.getPayCycleId().trim().length() > 0 && warning){
            int ret = JOptionPane.showConfirmDialog(this.getApplication().getFrame(),
                    this.getApplication().getLocalName("Are you sure you want to delete") + "\n" + payCycle.getPayCycleId() + this.getApplication().getLocalName("?"),
                    this.getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
            if(ret != JOptionPane.YES_OPTION)
                return;
        }
        // Reached only after the checks pass and, for a non-blank id, the user has said Yes.
        this.dm.getPayCycles().removeElementAt(row);
        this.dm.setPayCyclesDirty(true);
        this.componentState.setDirty(true);
        this.fireTableDataChanged();
    }

    public void appendRow(int row) {
        // The row argument is not used; the new cycle always goes at the end.
        this.dm.getPayCycles().addElement(this.createPayCycle());
        this.componentState.rowObjectChanged(this.dm.getPayCycles().lastElement());
    }

    @Override
    public Object getRowObject(int rowNo) {
        // Guards both ends, so negative or past-the-end rows return null instead of throwing.
        if(rowNo >= 0 && rowNo < this.dm.getPayCycles().size()){
            return this.dm.getPayCycles().get(rowNo);
        }

        return null;
    }

    /**
     * Return an pay cycle object with its year and version
     */
    private PayCycle createPayCycle() {
        // The new cycle belongs to the selected year and version and has an empty id and
        // description.
        PayCycle payCycle = new PayCycle(this.dm.getSelectedYear(), this.dm.getSelectedVersion(), "", "", true);
        return payCycle;
    }
}
