/*
 * Lists the years of a shared Vector with one tick marking the user's current year, kept in a
 * single Year object whose year value is rewritten on each edit. Each row's tick comes from
 * Year.equals against that object. Ticking or unticking a row updates it, flags it modified,
 * refreshes the grid and notifies YearPeriodTableModel listeners. getValueAt and setValueAt index
 * the Vector directly, and getRowObject returns null. Rows can be sorted in place but not added or
 * removed.
 */
package com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class UserYearTableModel extends YearPeriodTableModel {
    /**
     * When null, the tick column reads false and edits are ignored.
     */
    private Year userCurrentYear;

    /**
     * Held by reference, so sortColumn reorders the caller's Vector.
     */
    private Vector<Year> yearsForCurrentYear;

    public UserYearTableModel(Application application, Vector<Year> yearsForCurrentYear) {
        super(application);
        setYearsForCurrentYear(yearsForCurrentYear);
    }

    public void setUserCurrentYear(Year userCurrentYear) {
        this.userCurrentYear = userCurrentYear;
    }

    public void setYearsForCurrentYear(Vector<Year> yearsForCurrentYear) {
        this.yearsForCurrentYear = yearsForCurrentYear;
    }

    public Class getColumnClass(int col) {
        if (col > 0)
            return Boolean.class;

        return super.getColumnClass(col);
    }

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
                return 100;
            case 1:
                return 90;
            default:
                return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return getApplication().getLocalName("Year");
            case 1:
                return getApplication().getLocalName("Current\nYear");
            default:
                return null;
        }
    }

    /**
     * Pads to at least 35 rows; rows past the Vector's end read null and ignore edits through the
     * bounds checks below.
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
        if (rowIndex < yearsForCurrentYear.size() && rowIndex >= 0) {
            Year year = yearsForCurrentYear.elementAt(rowIndex);

            switch (columnIndex) {
                case 0:
                    return year.getYear();
                case 1:
                    // With userCurrentYear null no row is ticked; otherwise Year.equals against
                    // the row's Year decides.
                    return userCurrentYear != null && userCurrentYear.equals(year);
                default:
                    return null;
            }
        }

        return null;
    }

    /**
     * Ticking copies the row's year into userCurrentYear; unticking sets it to an empty string
     * rather than dropping the reference. Padding rows and a null userCurrentYear leave everything
     * unchanged, but a null value still fails on unboxing for a real row.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        if (rowIndex < yearsForCurrentYear.size() && rowIndex >= 0) {
            Year year = yearsForCurrentYear.elementAt(rowIndex);

            boolean state = (Boolean) value;

            if (userCurrentYear != null) {
                if (state)
                    userCurrentYear.setYear(year.getYear());
                else {
                    userCurrentYear.setYear("");
                }

                userCurrentYear.setModified(true);

                fireTableDataChanged();
                notifyYearPeriodChanged();
            }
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
     * This model's reads and writes go straight to the Vector instead of through this method.
     */
    public Object getRowObject(int rowIndex) {
        return null;
    }

    public boolean canInsertRowAbove(int row) {
        return false;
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
     * isColumnSorted, read after super.sortColumn, becomes the order: 0 keeps rows as they are, 1
     * reverses the year comparison, and any other value sorts ascending.
     */
    public void sortColumn(int col) {
        super.sortColumn(col);

        Collections.sort(yearsForCurrentYear, new SortYears(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    /**
     * An order of 0 makes every pair equal, so the stable Collections.sort leaves the Vector
     * untouched; 1 swaps the operands.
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

                // Returns 1 only when the second operand, after any swap, equals userCurrentYear;
                // every other pair compares equal.
                if (col == 1) { // current year
                    if (s2.equals(userCurrentYear))
                        return 1;

                    return 0;
                }

                return 0;
            }
            return 0;
        }
    }

}
