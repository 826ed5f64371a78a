/*
 * Holds one report row: a budget type, a group name, its category items and a fixed number of
 * double values built up by increments. Rows order and compare equal by budget type and then group
 * name only, ignoring categories and values.
 */
package com.zalvorio.AddIns.Oakville.Report;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.util.Arrays;
import java.util.List;

public class OBudgetRow implements Comparable {
    private int budgetType;
    private String groupName;
    private List<ElementItem> categories;
    private double[] columns;

    public OBudgetRow(int budgetType, String groupName, List<ElementItem> categories, int cols) {
        this.budgetType = budgetType;
        this.groupName = groupName;
        this.categories = categories;

        // With cols zero or negative the array stays null: count and values read 0, increments are
        // ignored, and isZeroRow returns false.
        if (cols > 0) {
            this.columns = new double[cols];
            Arrays.fill(this.columns, 0);
        }
    }

    public int getColumnCount() {
        if (columns == null) {
            return 0;
        }
        return columns.length;
    }

    /**
     * Two rows with the same type and group are equal even when their values differ.
     */
    public boolean equals(Object obj) {
        return compareTo(obj) == 0;
    }

    public int compareTo(Object obj) {
        // Any non-row compares as smaller.
        if (! (obj instanceof OBudgetRow)) {
            return -1;
        }
        OBudgetRow budgetRow = (OBudgetRow) obj;
        // Type difference decides first, e.g. 2 against 5 gives -3.
        int result = this.getBudgetType() - budgetRow.getBudgetType();
        if (result != 0) {
            return result;
        }
        return this.getGroupName().compareTo(budgetRow.getGroupName());
    }

    public int getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(int budgetType) {
        this.budgetType = budgetType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<ElementItem> getCategories() {
        return categories;
    }

    public void setCategories(List<ElementItem> categories) {
        this.categories = categories;
    }

    /**
     * An index outside the array reads 0.
     */
    public double getValueAt(int col) {
        if (columns == null) {
            return 0;
        }
        if (col < 0 || col >= columns.length) {
            return 0;
        }
        return columns[col];
    }

    public double getTotal() {
        if (columns == null) {
            return 0;
        }
        // Column 0 is left out of the sum, e.g. {7, 1, 2} totals 3; fewer than two columns give 0.
        if (columns.length < 2) {
            return 0;
        }
        double total = 0;
        for (int i = 1; i < columns.length; i++) {
            total += columns[i];
        }
        return total;
    }

    /**
     * all columns = 0
     */
    public boolean isZeroRow() {
        if (columns == null) {
            return false;
        }
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds to the existing value; an index outside the array is ignored.
     */
    public void setIncrementValueAt(int col, double value) {
        if (columns == null) {
            return;
        }
        if (col < 0 || col >= columns.length) {
            return;
        }
        columns[col] += value;
    }
}
