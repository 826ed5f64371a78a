/*
 * Backs the workflow context table, where each populated row is one WorkflowContext from the data
 * model's workflow set, with columns for class, version, year, element and an enabled flag. Edits
 * write straight into those context objects and mark the context, the module and the data model
 * dirty. Row inserts, appends and deletes change the shared contexts vector in place and then
 * refresh the whole table. After every edit the row is checked against the other contexts, and an
 * exact duplicate is reported and removed. Sorting reorders that same vector, so a row index is
 * always the context's index in it.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.KeyedRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ContextTableModel extends BaseTableModel {

    private ModelAdminDataModel dm;
    private Module module;
    private WorkflowSubComponent workflowSubComponent;
    private ContextPanel contextPanel;
    private User sessionUser;
    private boolean registerChange = true;
    /**
     * Shared class picker for column 0; it is created empty here and filled from the workflow
     * set's classes by updateLists.
     */
    private SearchableComboBox classesCombo;
    /**
     * Column 1 editor, replaced each time getColumnEditor(1) runs; updateLists registers one
     * version combo per class outline on it, with the outline as key.
     */
    private KeyedRowEditor versionsSelector;
    /**
     * Shared year picker for column 2, filled by updateLists.
     */
    private SearchableComboBox yearsCombo;
    /**
     * Column 3 editor, replaced by each getColumnEditor(3) call; updateLists registers one combo
     * of key elements per class outline on it.
     */
    private KeyedRowEditor elementsSelector;


    public ContextTableModel(Application application, ModelAdminDataModel dm, Module module, WorkflowSubComponent workflowSubComponent, ContextPanel contextPanel) {
        super(application);
        this.dm = dm;
        this.module = module;
        this.workflowSubComponent = workflowSubComponent;
        this.contextPanel = contextPanel;
        sessionUser = getApplication().getSessionManager().getSession().getUser();
        classesCombo = ComponentFactory.createFixedSizeComboBox(10,10,new Vector());
        yearsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
    }

    /**
     * Refreshes every editor list from the workflow set. It dereferences versionsSelector and
     * elementsSelector, so getColumnEditor must already have run for columns 1 and 3. Both
     * selectors are cleared before new editors are added for the current classes.
     */
    public void updateLists() {
        classesCombo.setVector(dm.getWorkflowSet().getClasses());
        yearsCombo.setVector(dm.getWorkflowSet().getYears());
        versionsSelector.clearEditors();
        elementsSelector.clearEditors();
        for (ClassOutline co : dm.getWorkflowSet().getClasses()) {
            // Each class gets its own version list, built from its version relationships, and its
            // own element list, built from its class keys, both keyed on the class outline itself.
            JComboBox cbv = ComponentFactory.createFixedSizeComboBox(10,10,co.getVersionRelationships());
            versionsSelector.addEditor(co,new DefaultCellEditor(cbv));
            JComboBox cbe = ComponentFactory.createFixedSizeComboBox(10,10,ClassKey.getKeyElements(co.getClassKeys()));
            elementsSelector.addEditor(co,new DefaultCellEditor(cbe));
        }
    }

    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    /**
     * Columns 0 and 2 wrap the shared combos, so their contents follow updateLists. Columns 1 and
     * 3 build a fresh KeyedRowEditor and store it in its field. Column 4 edits through a centered
     * check box.
     */
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 0:
                return new DefaultCellEditor(classesCombo);
            case 1:
                versionsSelector = new KeyedRowEditor(getBaseTable(),new DefaultCellEditor(new JComboBox()),-1);
                return versionsSelector;
            case 2:
                return new DefaultCellEditor(yearsCombo);
            case 3:
                elementsSelector = new KeyedRowEditor(getBaseTable(),new DefaultCellEditor(new JComboBox()),-3);
                return elementsSelector;
            case 4:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(SwingConstants.CENTER);
                return new DefaultCellEditor(cb);
            default :
                return null;
        }
    }

    /**
     * Only the enabled column has its own check box renderer.
     */
    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
            case 4:
                return new CheckBoxCellRenderer(getApplication());
            default:
                return null;
        }
    }

    public int getColumnCount() {
        return 5;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 145;
            case 1:
                return 185;
            case 2:
                return 45;
            case 3:
                return 145;
            case 4:
                return 50;
            default:
                return 0;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Class");
            case 1:
                return getApplication().getLocalName("Version");
            case 2:
                return getApplication().getLocalName("Year");
            case 3:
                return getApplication().getLocalName("Element");
            case 4:
                return getApplication().getLocalName("Enabled?");
            default:
                return null;
        }
    }

    /**
     * Thirty blank rows follow the real contexts so there is room to type new ones. With 4
     * contexts the table shows 34 rows, and rows 4 to 33 read as empty because getContext returns
     * null past the vector's end.
     */
    public int getRowCount() {
        return getPopulatedRowCount()+30;
    }

    public int getPopulatedRowCount() {
        return dm.getWorkflowSet().getContexts().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        WorkflowContext context = getContext(rowIndex);
        if (context == null) return null;
        switch (columnIndex) {
            case 0:
                return context.getClassOutline();
            case 1:
                return context.getVersion();
            case 2:
                return context.getYear();
            case 3:
                return context.getElement();
            case 4:
                return context.isEnabled();
            default:
                return null;
        }
    }

    /**
     * Nothing is editable unless the workflow set can be maintained. The enabled flag also needs
     * an existing context that reports itself valid, so it cannot be set on a blank trailing row.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        if (colIndex == 4) {
            WorkflowContext context = getContext(rowIndex);
            if (context == null) return false;
            if (!context.isValid()) return false;
        }
        return super.isCellEditable(rowIndex, colIndex);
    }

    /**
     * Blank rows past the vector and values of the wrong type return before setDirty, so nothing
     * is marked dirty for them. Changes to the four key columns refresh cell 4 of the row, because
     * whether that cell is editable depends on the context's validity.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        WorkflowContext context = getContext(rowIndex);
        if (context == null) return;
        switch (colIndex) {
            case 0:
                if (!(value instanceof ClassOutline)) return;
                ClassOutline co = (ClassOutline)value;
                context.setClassOutline(co);
                fireTableCellUpdated(rowIndex,4);
                break;
            case 1:
                if (!(value instanceof Version)) return;
                context.setVersion((Version)value);
                fireTableCellUpdated(rowIndex,4);
                break;
            case 2:
                if (!(value instanceof Year)) return;
                context.setYear((Year)value);
                fireTableCellUpdated(rowIndex,4);
                break;
            case 3:
                if (!(value instanceof Element)) return;
                context.setElement((Element)value);
                fireTableCellUpdated(rowIndex,4);
                break;
            case 4:
                if (!(value instanceof Boolean)) return;
                context.setEnabled(((Boolean)value).booleanValue());
                break;
        }
        // Runs after the value is stored, so the context, the module and the data model are all
        // flagged dirty before the duplicate check, which may then delete the row.
        setDirty(context);
        if (checkDuplicate(rowIndex)) return;
    }

    public boolean canInsertRowAbove(int row) {
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row) {
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.canInsertRowBelow(row);
    }

    /**
     * Blank rows below the contexts cannot be deleted, whatever the permission.
     */
    public boolean canDeleteRow(int row) {
        WorkflowContext context = getContext(row);
        if (context == null) return false;
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.canDeleteRow(row);
    }

    public boolean shouldAppend(int row, int col) {
        if (!dm.getWorkflowSet().canMaintainWorkflow()) return false;
        return super.shouldAppend(row, col);
    }

    /**
     * Ignores the row argument and refreshes the whole table.
     */
    public void checkRow(int row) {
        fireTableDataChanged();
    }

    /**
     * Counts the contexts equal to this one, itself included, so a count of 1 means it is unique.
     * With 2 or more, a Duplicate message is shown and the edited row is removed without a prompt.
     * Because warning is false, deleteRow neither queues the row as deleted nor sets dirty flags.
     * Returns whether the row was removed.
     */
    public boolean checkDuplicate(int row) {
        WorkflowContext context = getContext(row);
        if (context == null) return false;
        int i = 0;
        for (WorkflowContext tcontext : dm.getWorkflowSet().getContexts()) {
            if (tcontext.equals(context))
                i++;
        }
        if (i <= 1) return false;
        getApplication().Msg("Duplicate");
        deleteRow(row,false);
        return true;
    }

    /**
     * New rows start with a blank version, class outline and year. They are flagged changed, so
     * they count as unsaved from creation.
     */
    public WorkflowContext createWorkflowContext() {
        WorkflowContext context = new WorkflowContext(new Version(""),new ClassOutline(""),new Year(""));
        context.setChanged(true);
        return context;
    }

    /**
     * Inserts straight into the shared contexts vector at the row index, shifting that row and all
     * later ones down by one.
     */
    public void insertRowAbove(int row) {
        WorkflowContext context = createWorkflowContext();
        dm.getWorkflowSet().getContexts().insertElementAt(context, row);
        fireTableDataChanged();
    }

    /**
     * Inserting below row r is inserting above r+1, so for row 2 the new context lands at index 3.
     */
    public void insertRowBelow(int row) {
        insertRowAbove(row+1);
    }

    /**
     * With warning true, the user must confirm first. Only when the class id is non-blank is the
     * context recorded in the deleted list and the module and data model marked dirty. With
     * warning false, as when checkDuplicate calls this, the row is simply dropped from the vector.
     */
    public void deleteRow(int row,boolean warning) {
        WorkflowContext context = getContext(row);
        if (context == null) return;
        if (warning) {
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                getApplication().getLocalName("Are you sure you want to delete this context?"),
                getApplication().getLocalName("Warning"),JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) return;
        }
        getBaseTable().requestFocusInWindow();
        if (context.getClassOutline().getClassId().trim().length() > 0 && warning) dm.getWorkflowSet().getDeletedContexts().addElement(context); // Don't add to deleted list if originally blank
        dm.getWorkflowSet().getContexts().removeElementAt(row);
        if (context.getClassOutline().getClassId().trim().length() > 0 && warning) {
            module.setIsDirty(true);
            dm.setWorkflowDirty(true);
        }
        fireTableDataChanged();
    }

    /**
     * The row argument is ignored; the new context always goes to the end of the vector.
     */
    public void appendRow(int row) {
        WorkflowContext context = createWorkflowContext();
        dm.getWorkflowSet().getContexts().addElement(context);
        fireTableDataChanged();
    }

    /**
     * Indexes outside 0 to size-1 yield null, which is how the trailing blank rows are recognised
     * by getContext and its callers.
     */
    public Object getRowObject(int rowIndex) {
        if (rowIndex >= dm.getWorkflowSet().getContexts().size() || rowIndex < 0) return null;
        WorkflowContext context = dm.getWorkflowSet().getContexts().elementAt(rowIndex);
        return context;
    }

    /**
     * Returns -1 when the object is not one of the current contexts.
     */
    public int getRowIndex(Object o) {
        return dm.getWorkflowSet().getContexts().indexOf(o);
    }

    private WorkflowContext getContext(int rowIndex) {
        Object ro = getRowObject(rowIndex);
        if (ro == null) return null;
        WorkflowContext context = (WorkflowContext)ro;
        return context;
    }

    /**
     * Null is ignored. Otherwise the context, the module and the workflow part of the data model
     * are all marked changed together.
     */
    public void setDirty(WorkflowContext context) {
        if (context == null) return;
        context.setChanged(true);
        module.setIsDirty(true);
        dm.setWorkflowDirty(true);
    }

    public boolean isColumnSortable(int col) {
        return true;
    }

    /**
     * The contexts vector itself is reordered in place. The order handed to the comparator is read
     * from isColumnSorted after super.sortColumn has run.
     */
    public void sortColumn(int col) {
        super.sortColumn(col);
        Collections.sort(dm.getWorkflowSet().getContexts(), new SortWorkflowContexts(col,isColumnSorted(col)));
        fireTableDataChanged();
    }


    /**
     *	Sorts workflow contexts by the given column; order 0 leaves them unsorted, order 1 sorts descending
     */
    private class SortWorkflowContexts implements Comparator {
        private int col;
        private int order;

        public SortWorkflowContexts(int col, int order) {
            this.col = col;
            this.order = order;
        }

        /**
         * Any order value other than 0 or 1 sorts ascending. Arguments that are not
         * WorkflowContext compare equal, and so does an unknown column. Column 4 compares the
         * flags as Booleans, so in ascending order disabled contexts come before enabled ones.
         */
        public int compare(Object o1, Object o2) {
            if (o1 instanceof WorkflowContext && o2 instanceof WorkflowContext) {
                if (order == 0) return 0;
                WorkflowContext s1 = (WorkflowContext)o1;
                WorkflowContext s2 = (WorkflowContext)o2;
                if (order == 1) {
                    s1 = (WorkflowContext)o2;
                    s2 = (WorkflowContext)o1;
                }
                if (col == 0) return s1.getClassOutline().compareTo(s2.getClassOutline());
                else if (col == 1) return s1.getVersion().compareTo(s2.getVersion());
                else if (col == 2) return s1.getYear().compareTo(s2.getYear());
                else if (col == 3) return s1.getElement().compareTo(s2.getElement());
                else if (col == 4) return new Boolean(s1.isEnabled()).compareTo(new Boolean(s2.isEnabled()));
            }
            return 0;
        }
    }
}
