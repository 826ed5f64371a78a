/*
 * Backs a three-column grid of system years, showing each Year in the caller's Vector with its
 * year, an Enabled tick and a Current Year tick. Edits change the Year objects, mark them
 * modified, refresh the table and call notifyYearPeriodChanged for YearPeriodTableModel listeners.
 * Inserts go through insertRowAbove, whose createYear sorts the Vector before the new Year is
 * placed. sortColumn reorders the same Vector through SortYears.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SystemYearTableModel extends YearPeriodTableModel {
    /**
     * Held by reference, so sorts and inserts here change the caller's Vector.
     */
    private Vector<Year> yearsForCurrentYear;

    public SystemYearTableModel(Application application, Vector<Year> yearsForCurrentYear) {
        super(application);
        setYearsForCurrentYear(yearsForCurrentYear);
    }

    public void setYearsForCurrentYear(Vector<Year> yearsForCurrentYear) {
        this.yearsForCurrentYear = yearsForCurrentYear;
    }

    public Class getColumnClass(int col) {
        if (col > 0)
            return Boolean.class;

        return super.getColumnClass(col);
    }

    /**
     * Each call builds a fresh centred checkbox editor for the two tick columns; column 0 gets
     * none, and isCellEditable refuses it anyway.
     */
    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 1:
            case 2:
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
        return 3;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 70;
            case 1:
                return 70;
            case 2:
                return 70;
            default:
                return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Year");
            case 1:
                return getApplication().getLocalName("Enabled");
            case 2:
                return getApplication().getLocalName("Current\nYear");
            default:
                return null;
        }
    }

    /**
     * Pads the grid to at least 35 rows. With 3 years it shows 35, and rows 3 to 34 get null from
     * getRowObject, so they read blank and ignore edits; with 40 years it shows 40.
     */
    public int getRowCount() {
        if (getPopulatedRowCount() < 35)
            return 35;

        return getPopulatedRowCount();
    }

    public int getPopulatedRowCount() {
        return yearsForCurrentYear.size();
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (colIndex == 0)
            return false;

        return super.isCellEditable(rowIndex, colIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Year year = (Year) getRowObject(rowIndex);

        if (year == null)
            return null;

        switch (columnIndex) {
            case 0:
                return year.getYear();
            case 1:
                return year.isEnabled();
            case 2:
                return year.isCurrent();
            default:
                return null;
        }
    }

    /**
     * value is unboxed, so it must be a non-null Boolean, as the checkbox editor gives. Column 1
     * sets Enabled either way, while column 2 acts only on a tick, so unticking the current year
     * changes nothing.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        Year year = (Year) getRowObject(rowIndex);

        if (year == null)
            return;

        boolean state = (Boolean) value;

        if (colIndex == 1) {
            year.setEnabled(state);
            year.setModified(true);

            fireTableDataChanged();
            notifyYearPeriodChanged();
        }

        // Clears the first Year already marked current, then sets this one, so if no more than one
        // was current before, exactly one is after. Clicking the current row clears and resets it,
        // leaving it current but flagged modified.
        if (colIndex == 2 && state) {
            for (Year oYear : yearsForCurrentYear) {
                if (oYear.isCurrent()) {
                    oYear.setCurrent(! state);
                    oYear.setModified(true);
                    break;
                }
            }

            year.setCurrent(state);
            year.setModified(true);

            fireTableDataChanged();
            notifyYearPeriodChanged();
        }
    }

    /**
     * row is unused. removeEditor runs on the base table before the refresh, because the rows
     * under any open editor have just shifted.
     */
    public void insertRowAbove(int row) {
        Year year = createYear();

        // The new year goes in at index 1 (or index 0 when the list is empty) whatever row was
        // asked for, right after the sort done in createYear.
        yearsForCurrentYear.insertElementAt(year, Math.min(1, yearsForCurrentYear.size()));
        year.setModified(true);
        getBaseTable().removeEditor();

        fireTableDataChanged();
        notifyYearPeriodChanged();
    }

    /**
     * Ends in insertRowAbove, which ignores the row, so it adds the same Year at the same place.
     */
    public void insertRowBelow(int row) {
        insertRowAbove(row + 1);
    }

    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
        insertRowAbove(row);
    }

    /**
     * Sorts with SortYears(0, 1), which compares years with the operands swapped, so the Vector
     * ends in descending order. For example, 2021, 2022, 2023 become 2023, 2022, 2021, and the
     * Year at index 1, 2022, goes to getOffsetYear(1). With fewer than two years, the new Year
     * holds the current calendar year as a string. The sort also reorders the rows on screen.
     */
    private Year createYear() {
        Collections.sort(yearsForCurrentYear, new SortYears(0, 1));

        if (yearsForCurrentYear.size() > 1) {
            Year year = yearsForCurrentYear.get(1);

            return year.getOffsetYear(1);
        }

        return new Year(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));

    }

    public Object getRowObject(int rowIndex) {
        if (rowIndex < yearsForCurrentYear.size() && rowIndex >= 0) {
            Year year = yearsForCurrentYear.elementAt(rowIndex);
            return year;
        }

        return null;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean isColumnSortable(int col) {
        return true;
    }

    /**
     * isColumnSorted is read after super.sortColumn and becomes SortYears' order: 0 keeps the rows
     * as they are, 1 sorts descending, and any other value sorts ascending.
     */
    public void sortColumn(int col) {
        super.sortColumn(col);

        Collections.sort(yearsForCurrentYear, new SortYears(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    /**
     * An order of 0 makes every pair equal, which leaves the Vector unchanged because
     * Collections.sort is stable; 1 swaps the operands to reverse every column's result.
     */
    private class SortYears implements Comparator {
        private int col;
        private int order;

        public SortYears(int col, int order) {
            this.col = col;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            if (o1 instanceof Year && o1 instanceof Year) {

                if (order == 0)
                    return 0; // if the column isnt sorted then antyhing goes (0 is the same element as in input)

                Year s1 = (Year) o1;
                Year s2 = (Year) o2;

                if (order == 1) { // in a revrese order
                    s1 = (Year) o2;
                    s2 = (Year) o1;

                }

                if (col == 0) // year
                {
                    return s1.getYear().compareTo(s2.getYear());
                }

                // Equal flags compare as 0 and keep their order; under order 1 the swap puts
                // disabled years first.
                if (col == 1) { // enabled years first
                    if (s1.isEnabled() && s2.isEnabled())
                        return 0;

                    if (! s1.isEnabled() && s2.isEnabled())
                        return 1;

                    if (s1.isEnabled() && ! s2.isEnabled())
                        return -1;
                }
                // Same scheme for the current flag: the current year goes first, or last under
                // order 1.
                if (col == 2) { // current year first
                    if (s1.isCurrent() && s2.isCurrent())
                        return 0;

                    if (! s1.isCurrent() && s2.isCurrent())
                        return 1;

                    if (s1.isCurrent() && ! s2.isCurrent())
                        return -1;
                }
                return 0;
            }
            return 0;
        }
    }

}
