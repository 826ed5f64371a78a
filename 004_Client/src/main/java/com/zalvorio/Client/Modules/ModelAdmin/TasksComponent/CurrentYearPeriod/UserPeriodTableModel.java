/*
 * Shows the columns of the selected ClassOutline as rows, each with a tick marking whether it is
 * the user's current period, matched by physical column number against a UserPeriod. The two
 * setters only store references and fire no table event; with no class selected the grid shows 35
 * blank rows. Ticking a row writes its physical column number into the UserPeriod, flags it
 * changed, refreshes the grid and notifies YearPeriodTableModel listeners. Rows can be sorted but
 * never inserted, deleted or appended.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UserPeriodTableModel extends YearPeriodTableModel {
    private UserPeriod userCurrentPeriod;
    private ClassOutline selectedClass;

    public UserPeriodTableModel(Application application) {
        super(application);
    }

    public void setUserCurrentPeriod(UserPeriod userCurrentPeriod) {
        this.userCurrentPeriod = userCurrentPeriod;
    }

    public void setSelectedClass(ClassOutline selectedClass) {
        this.selectedClass = selectedClass;
    }

    public Class getColumnClass(int col) {
        if (col > 0)
            return Boolean.class;

        return super.getColumnClass(col);
    }

    /**
     * Only column 1, the sole tick column, gets a checkbox editor; column 0 is read-only through
     * isCellEditable.
     */
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 1:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(JCheckBox.CENTER);
                return new DefaultCellEditor(cb);

            default:
                return null;
        }
    }

    public TableCellRenderer getColumnRenderer(int col) {
        if (col > 0)
            return new CheckBoxCellRenderer(getApplication());

        return super.getColumnRenderer(col);
    }

    public int getColumnCount() {
        return 2;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 120;
            case 1:
                return 80;
            default:
                return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Column ID");
            case 1:
                return getApplication().getLocalName("Current\nPeriod");
            default:
                return null;
        }
    }

    /**
     * At least 35 rows; rows past the class's columns read blank, since getRowObject returns null
     * there.
     */
    public int getRowCount() {
        if (getPopulatedRowCount() < 35)
            return 35;

        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount() {
        if (selectedClass == null)
            return 0;

        return selectedClass.getClassColumns().size();
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (colIndex == 0)
            return false;

        return super.isCellEditable(rowIndex, colIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ClassColumn classColumn = (ClassColumn) getRowObject(rowIndex);

        if (classColumn == null)
            return null;

        switch (columnIndex) {
            case 0:
                return classColumn.getColumnId();
            case 1:
                // Ticked only where getPhysicalColNo equals the UserPeriod's. For example, with
                // the period at 4, only the column numbered 4 shows a tick; with no UserPeriod,
                // none does.
                return userCurrentPeriod != null && classColumn.getPhysicalColNo() == userCurrentPeriod.getPhysicalColNo();
            default:
                return null;
        }
    }

    /**
     * Ticking stores the row's column number and unticking stores -1; the UserPeriod holds a
     * single number, so a new tick replaces the old one. Without a UserPeriod the edit is dropped
     * and nothing fires, though a null value still fails on unboxing first.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        ClassColumn classColumn = (ClassColumn) getRowObject(rowIndex);

        if (classColumn == null)
            return;

        boolean state = (Boolean) value;

        if (userCurrentPeriod != null) {
            if (state)
                userCurrentPeriod.setPhysicalColNo(classColumn.getPhysicalColNo());
            else
                userCurrentPeriod.setPhysicalColNo(-1);

            userCurrentPeriod.setChanged(true);

            fireTableDataChanged();
            notifyYearPeriodChanged();
        }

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
     * Null for no selected class, a negative index or a padding row, which getValueAt and
     * setValueAt treat as blank and ignore.
     */
    public Object getRowObject(int rowIndex) {
        if (selectedClass != null && rowIndex < selectedClass.getClassColumns().size() && rowIndex >= 0) {
            ClassColumn classColumn = selectedClass.getClassColumns().elementAt(rowIndex);
            return classColumn;
        }

        return null;
    }

    /**
     * With the empty insert, delete and append methods above, these turn off every structural
     * edit; rows come only from the ClassOutline.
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

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public boolean isColumnSortable(int col) {
        return true;
    }

    /**
     * Sorts in place the Vector that getClassColumns returns. With no class selected,
     * super.sortColumn still runs but nothing is reordered.
     */
    public void sortColumn(int col) {
        super.sortColumn(col);

        if (selectedClass == null)
            return;

        Collections.sort(selectedClass.getClassColumns(), new SortPeriods(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    /**
     * order 0 makes all rows equal, so the stable sort leaves them in place. Order 1 swaps the
     * operands, so column 0 sorts descending by column ID, and any other order sorts it ascending.
     */
    private class SortPeriods implements Comparator {
        private int col;
        private int order;

        public SortPeriods(int col, int order) {
            this.col = col;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            if (o1 instanceof ClassColumn && o1 instanceof ClassColumn) {

                if (order == 0)
                    return 0; // if the column isnt sorted then antyhing goes (0 is the same element as in input)

                ClassColumn s1 = (ClassColumn) o1;
                ClassColumn s2 = (ClassColumn) o2;

                if (order == 1) { // in a revrese order
                    s1 = (ClassColumn) o2;
                    s2 = (ClassColumn) o1;

                }

                if (col == 0) // Column ID
                {
                    return s1.getColumnId().compareTo(s2.getColumnId());
                }

                // For the tick column the result is 1 only when the second operand, after any
                // swap, is the current period's column; otherwise it is 0.
                if (col == 1 && userCurrentPeriod != null && s2.getPhysicalColNo() == userCurrentPeriod.getPhysicalColNo())
                    return 1;

                return 0;
            }
            return 0;
        }
    }
}
