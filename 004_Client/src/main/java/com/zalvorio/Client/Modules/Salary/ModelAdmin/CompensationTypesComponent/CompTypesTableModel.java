/*
 * Backs the compensation types grid, where each row is one CompensationType from the data model's
 * comp type vector, shown in six columns. Reads and writes go straight to those objects. Every
 * accepted write marks both the data model and the owning ComponentState dirty. Selection changes,
 * new rows and edits of the benefits flag are passed on to the ComponentState and to the linked
 * ExcludeBenefitsTableModel. Inserting, appending and deleting rows are refused when year/version
 * access is 4 or lower or when the model is not locked for update. Deletion is also refused while
 * groups or employees still use the comp type.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.CompensationTypesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.RolloverCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Class to implement the table model for displaying the Comp Type table
 */
public class CompTypesTableModel extends SalaryPlanTableModel
{
    /**
     * Linked table of benefit exclusions. setValueAt on column 3 dereferences it, so
     * setExcludeBenefitsTableModel must be called before that column is edited.
     */
    private ExcludeBenefitsTableModel excludeBenefitsTableModel;

    public CompTypesTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState)
    {
        super(application, dm, componentState);
    }

    public void setExcludeBenefitsTableModel(ExcludeBenefitsTableModel excludeTableModel)
    {
        this.excludeBenefitsTableModel = excludeTableModel;
    }

    /**
     * Returns a new editor on each call. Column 1 gets a fixed update-level list, columns 2 and 5
     * get searchable combo boxes filled when editing starts, and columns 3 and 4 get checkboxes.
     * Column 0 and any other index get null.
     */
    public TableCellEditor getColumnEditor(int col)
    {
        switch (col)
        {
        case 1:
            //Create the comp type update level combo box
            Vector<LocalString> updateLevels = new Vector<LocalString>();
            updateLevels.add(new LocalString("Position / Step",getApplication()));
            updateLevels.add(new LocalString("Employee", getApplication()));
            updateLevels.add(new LocalString("Employee One-time", getApplication()));
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, updateLevels));
        case 2:
            //Create the search box for GL accounts
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector()))
            {
                // The account list is reloaded from the data model each time editing starts, so
                // the combo offers the current ranged accounts. The cell value is set on the
                // delegate after the list is replaced.
                public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column)
                {
                    SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row,column);
                    comboBox.setVector(dm.getRangedAccounts());
                    delegate.setValue(value);
                    return comboBox;
                }
            };
        case 3 :
        case 4 :
            //Create the checkboxes
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(JCheckBox.CENTER);
            return new DefaultCellEditor(cb);
        case 5:
            //Create the search box for collapse comp types
            return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector()))
            {
                // The choices are rebuilt for the edited row on every edit, so they follow added
                // and deleted comp types and leave out the row's own type.
                public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column)
                {
                    SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row,column);
                    comboBox.setVector(getRolloverCompTypes(row));
                    delegate.setValue(value);
                    return comboBox;
                }
            };
        default:
            return null;
        }

    }

    /**
     * Builds the collapse choices as the two rollover entries followed by all comp types. The two
     * fixed entries shift every comp type by two places, so the row's own type sits at index
     * row+2. For row 0 the list is [Copy As Is, Drop, type0, type1, ...], and index 2, which holds
     * type0, is removed.
     */
    private Vector<CompensationType> getRolloverCompTypes(int row)
    {
        Vector<CompensationType> compTypes = new Vector<CompensationType>();
        compTypes.add(new RolloverCompType(getApplication().getLocalName("<Copy As Is>")));
        compTypes.add(new RolloverCompType(getApplication().getLocalName("<Drop>")));
        compTypes.addAll(dm.getCompTypes());
        //A comp type cannot collapse into itself
        compTypes.remove(row+2);
        return compTypes;
    }

    /**
     * Only the flag columns 3 and 4 get the checkbox renderer. Every other column returns null.
     */
    public TableCellRenderer getColumnRenderer(int col)
    {
        switch (col)
        {
        case 3 :
        case 4 :
            //Create the checkboxes
            return new CheckBoxCellRenderer(getApplication());
        default:
            return null;
        }
    }

    /**
     * Column 0, the ID, is locked when access is 4 or lower. Column 4 is editable only when the
     * type's update level is Employee or Employee One-time. For example, a Position / Step type
     * returns false for column 4 before the base class is asked. A blank row with a null comp type
     * goes straight to the base class.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        CompensationType compType = (CompensationType)getRowObject(rowIndex);
        if (colIndex == 0 && dm.getSelectedYearVersionAccess()<=4)
        {
            return false;
        }
        if (colIndex == 4 && compType != null &&
                !compType.getUpdateLevel().equals("Employee") && !compType.getUpdateLevel().equals("Employee One-time"))
        {
            return false;
        }
        return super.isCellEditable(rowIndex, colIndex);
    }

    public int getColumnCount()
    {
        return 6;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return 120;
        case 1:
            return 120;
        case 2:
            return 180;
        case 3 :
        case 4 :
            return 60;
        case 5 :
            return 140;
        default:
            return -1;
        }
    }

    /**
     * The embedded newlines split each localized heading over up to three lines. The sub
     * component's header height of 60 leaves room for them.
     */
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
            return getApplication().getLocalName("Compensation\nType");
        case 1:
            return getApplication().getLocalName("Comp. Type\nUpdate Level");
        case 2:
            return getApplication().getLocalName("Posting\nAccount");
        case 3:
            return getApplication().getLocalName("Include in\nBenefits\nCalcs");
        case 4:
            return getApplication().getLocalName("Alloc. Hrs.\non Base\nFTE");
        case 5:
            return getApplication().getLocalName("Collapse into another\ncomp. type when\nrolling year");
        default:
            return null;
        }
    }

    /**
     * Only the comp types count as populated rows. getRowObject returns null beyond them, and
     * getValueAt and setValueAt treat that as a blank row.
     */
    public int getPopulatedRowCount()
    {
        return dm.getCompTypes().size();
    }

    /**
     * Column 1 wraps the stored key in a LocalString, so it displays localized and has the same
     * type as the update-level editor's items.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        CompensationType compType = (CompensationType)getRowObject(rowIndex);
        if (compType == null)
        {
            return null;
        }
        switch (columnIndex)
        {
        case 0:
            return compType.getCompTypeId();
        case 1:
            return new LocalString(compType.getUpdateLevel(),getApplication());
        case 2:
            return compType.getPostingAcct();
        case 3:
            return compType.isInclInBenefitsCalc();
        case 4:
            return  compType.isAllocHrsOnBaseFTE();
        case 5:
            return compType.getCollapseCompType();
        default:
            return null;
        }
    }

    /**
     * Each case returns on a value of the wrong type before the dirty flags are set, so a rejected
     * edit changes nothing. An unknown column index falls through to the dirty marking without
     * changing any field.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        CompensationType compType = (CompensationType)getRowObject(rowIndex);
        if (compType == null)
        {
            return;
        }
        switch (columnIndex)
        {
        case 0:
            if (!(aValue instanceof String))
            {
                return;
            }
            compType.setCompTypeId((String)aValue);
            break;
        case 1:
            if (!(aValue instanceof LocalString))
            {
                return;
            }
            compType.setUpdateLevel(((LocalString)aValue).getKey());
            fireTableCellUpdated(rowIndex, 4);   //Editability of column 4 depends on the update level
            break;
        case 2:
            if (!(aValue instanceof SalaryPlanElementItem))
            {
                return;
            }
            compType.setPostingAcct((SalaryPlanElementItem)aValue);
            break;
        case 3:
            if (!(aValue instanceof Boolean))
            {
                return;
            }
            compType.setInclInBenefitsCalc(((Boolean)aValue).booleanValue());
            // Switching benefit inclusion enables or disables the exclusion table to match, and
            // the refresh redraws it in its new state.
            excludeBenefitsTableModel.setEnabled(((Boolean)aValue).booleanValue());
            excludeBenefitsTableModel.fireTableDataChanged();
            break;
        case 4:
            if (!(aValue instanceof Boolean))
            {
                return;
            }
            compType.setAllocHrsOnBaseFTE(((Boolean)aValue).booleanValue());
            break;
        case 5:
            if (!(aValue instanceof CompensationType))
            {
                return;
            }
            compType.setCollapseCompType((CompensationType)aValue);
            break;
        default:
            break;
        }
        dm.setCompTypesDirty(true);    //Set the dataModel dirty to allow saving
        componentState.setDirty(true); //Fire a change of state so that the module and component save buttons are enabled
    }

    /**
     * Only a CompensationType is reported and passed to the base class. Anything else, including
     * null for an empty row, is reported as null, which clears the exclusion table's comp type.
     */
    public void rowSelectionChanged(Object ro, int row)
    {
        if (ro != null && ro instanceof CompensationType)
        {
            componentState.rowObjectChanged(ro);
            super.rowSelectionChanged(ro, row);
        }
        else
        {
            componentState.rowObjectChanged(null);
        }
    }

    /**
     * All four structural checks use the same gate. Nothing is allowed at access 4 or lower or
     * unless the model is locked for update; otherwise the base class decides.
     */
    public boolean canInsertRowAbove(int row)
    {
        if (dm.getSelectedYearVersionAccess()<=4)
        {
            return false;
        }
        if (isLockedForUpdate() == false)
            return false;
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row)
    {
        if (dm.getSelectedYearVersionAccess()<=4)
        {
            return false;
        }
        if (isLockedForUpdate() == false)
            return false;
        return super.canInsertRowBelow(row);
    }

    public boolean canDeleteRow(int row)
    {
        if (dm.getSelectedYearVersionAccess()<=4)
        {
            return false;
        }
        if (isLockedForUpdate() == false)
            return false;
        return super.canDeleteRow(row);
    }

    public boolean shouldAppend(int row, int col)
    {
        if (dm.getSelectedYearVersionAccess()<=4)
        {
            return false;
        }
        if (isLockedForUpdate() == false)
            return false;
        return super.shouldAppend(row, col);
    }

    /**
     * Puts a new default comp type at row and shifts later rows down. createCompType has already
     * marked the comp types dirty.
     */
    public void insertRowAbove(int row)
    {
        dm.getCompTypes().insertElementAt(createCompType(), row);
        componentState.setDirty(true);
        fireTableDataChanged();
    }

    public void insertRowBelow(int row)
    {
        // Inserting below row n is the same as inserting above row n+1. For the last row this
        // inserts at index size, which appends to the vector.
        insertRowAbove(row + 1);
    }

    /**
     * With warning false the row is removed at once, skipping every check and the prompt. With
     * warning true the comp type is looked for in groups, in the step comps of the employees held
     * in memory, and in employees loaded from the server. Any hit lists the users and aborts.
     * Otherwise the user is asked to confirm when the ID is non-blank, and then the row is removed
     * and marked dirty.
     */
    public void deleteRow(int row, boolean warning)
    {
        CompensationType compType = (CompensationType)getRowObject(row);
        if (compType == null)
        {
            return;
        }
        if (warning == false)
        {
            dm.getCompTypes().removeElementAt(row);
            fireTableDataChanged();
            return;
        }

        Vector<DeletionRelatedObject> relatedObjects = new Vector<DeletionRelatedObject>();
        //check if this comp type is attached to any groups
        GroupCompType groupCompType = new GroupCompType(compType,null);
        for (Group group : dm.getGroups())
        {
            if (group.getGroupCompTypes().contains(groupCompType))
                relatedObjects.add(new DeletionRelatedObject("Group",group));
        }
        //check if this comp type is attached to any positions/steps or employees
        cmpType:for (Employee employee : dm.getEmployeesForEmpPos())
        {
            for (EmployeePositionStep eps : employee.getEmployeePositionSteps())
            {
                for (EmployeePositionStepComp epsc : eps.getEmployeeLevelComp())
                {
                    if (compType.equals(epsc.getGroupCompType().getCompType()) &&
                        (epsc.getAnnualCompPerFTE()!=0 || epsc.getHrlyCompPerFTE()!=0))
                    {
                        relatedObjects.add(new DeletionRelatedObject("Employee",employee));
                        continue cmpType;
                    }
                }
            }
        }
        //we need to load the employees here to check for employee specific comp types and one time
        //employee comp types
        LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(6);
        parameter.setSelection(compType.getCompTypeId());
        parameter.setDepartment(dm.getElementMapping().getDepartment());
        Vector<Employee> employees = dm.loadEmployees(dm.getSelectedYear(), dm.getSelectedVersion(),parameter, false);
        for (Employee employee : employees)
        {
            DeletionRelatedObject dro = new DeletionRelatedObject("Employee",employee);
            if (relatedObjects.indexOf(dro) < 0)
                relatedObjects.add(dro);
        }

        //refuse the deletion if anything is still attached to this comp type
        if (relatedObjects.size()>0)
        {
            String message = "Cannot delete this Comp Type because it is attached to object(s) below";
            DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, true, relatedObjects);
            JOptionPane.showMessageDialog(getApplication().getFrame(), messagePanel, compType.toString(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // A comp type whose ID is empty or only spaces is removed without asking.
        if (compType.getCompTypeId().trim().length() > 0 && warning)
        {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                                                    getApplication().getLocalName("Are you sure you want to delete") +
                                                    "\n" + compType.getCompTypeId() +
                                                    getApplication().getLocalName("?"),
                                                    getApplication().getLocalName("Warning"),
                                                    JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION)
                return;
        }
        dm.getCompTypes().removeElementAt(row);
        dm.setCompTypesDirty(true);
        componentState.setDirty(true);
        fireTableDataChanged();
    }

    /**
     * Adds a default comp type at the end of the list.
     */
    public void appendRow(int row)
    {
        dm.getCompTypes().addElement(createCompType());
        componentState.setDirty(true);
    }

    /**
     * Maps a table row to the comp type at that index. Returns null for a negative row or a row
     * past the populated ones.
     */
    public Object getRowObject(int rowNo)
    {
        if (rowNo >= 0 && rowNo < dm.getCompTypes().size())
        {
            return dm.getCompTypes().get(rowNo);
        }
        return null;
    }

    /**
     * A new comp type gets the selected year and version and an empty ID, so deleteRow later
     * removes it without a prompt. rowObjectChanged runs before the caller adds the object to the
     * list, so the exclusion table already points at the new type.
     */
    private CompensationType createCompType()
    {
        CompensationType compType = new CompensationType(dm.getSelectedYear(), dm.getSelectedVersion(), "");
        // set the posting accounts to have some default startup value
        if (dm.getAccounts().size() > 0)
        {
            compType.setPostingAcct(dm.getAccounts().get(0));
        }
        //Default to copy as is on rollover comp types
        compType.setCollapseCompType(RolloverCompType.getDefaultCompType());
        dm.setCompTypesDirty(true);
        componentState.rowObjectChanged(compType);
        return compType;
    }
}
