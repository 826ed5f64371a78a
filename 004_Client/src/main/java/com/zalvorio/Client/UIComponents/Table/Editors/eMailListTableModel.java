/*
 * Supplies a read-only, two-column table of users showing each user's name and e-mail, backed by a
 * vector that setUsers replaces and sortColumn reorders in place. Column headers are localized
 * through the application. Rows past the last user are blank padding. Every edit, insert, append
 * and delete hook here either reports false or does nothing. Sorting passes the column and its
 * sorted state to the inner comparator, then fires a data change so the view rereads all rows.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class eMailListTableModel extends BaseTableModel {

    /**
     * Never null: it starts empty and setUsers swaps a null argument for a new empty vector, so
     * getRowCount and getValueAt can call size() without a check.
     */
    private Vector<User> users = new Vector<User>();

    public eMailListTableModel(Application application) {
        super(application);
    }

    public void setUsers(Vector<User> aUsers) {
        if (aUsers == null) {
            users = new Vector<User>();
        } else {
            // The caller's vector is kept by reference, so sortColumn reorders that same vector.
            users = aUsers;
        }
    }

    public Vector<User> getUsers() {
        return users;
    }

    public Object getRowObject(int row) {
        return null;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean isCellEditable(int rowIndex, int colIndex) {
        return false;
    }

    public int getRowCount() {
        // Adds seven blank rows after the users. For example, 3 users give 10 rows, and rows 3 to
        // 9 get null from getValueAt.
        return users.size() + 7;
    }

    public int getPopulatedRowCount() {
        // Counts only rows backed by a user; the seven padding rows are not populated.
        return users.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return getApplication().getLocalName("User Name");
            case 1:
                return getApplication().getLocalName("e-Mail");
            default:
                return " ";
        }
    }

    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    public Object getValueAt(final int row, final int col) {
        // Padding rows at or past users.size() have no user behind them, so every one of their
        // cells is null.
        if (row >= users.size())
            return null;
        User user = users.elementAt(row);

        switch (col) {
            case 0:
                // The name column shows User.toString(), which is also the key the comparator
                // sorts column 0 by.
                return user.toString();
            case 1:
                return user.getUserEMail();
            default:
                return null;
        }
    }

    public void insertRowBelow(int row) {
    }

    public void insertRowAbove(int row) {
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 150;
            case 1:
                return 150;
            default:
                return 20;
        }
    }

    public void appendRow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
    }

    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isColumnSortable(int col) {
        return true;
    }

    /**
     * SORTS THE COLUMN
     *
     * @param col
     */
    public void sortColumn(int col) {
        super.sortColumn(col);

        if (!isColumnSortable(col))
            return;

        // The comparator gets isColumnSorted(col) as its order, and the shared vector is sorted in
        // place. fireTableDataChanged then makes the view repaint every row.
        Collections.sort(getUsers(), new SortUsers(col, isColumnSorted(col)));

        fireTableDataChanged();
    }

    //----------------------------------------------------------------------------------------
    // INNER CLASSES
    //----------------------------------------------------------------------------------------

    private class SortUsers implements java.util.Comparator {

        /**
         * The column index to compare; the model's only columns are 0 and 1, and any other index
         * makes every pair compare equal.
         */
        private int col;
        /**
         * 0 makes every pair equal, so the stable Collections.sort leaves the list as it is. 1
         * swaps the operands for descending order, and any other value compares in ascending
         * order.
         */
        private int order;

        public SortUsers(int col, int order) {
            this.col = col;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            User s1, s2;

            // Non-User elements compare equal to everything, so they stay where they are.
            if ((!(o1 instanceof User)) || !(o2 instanceof User))
                return 0;

            // order 0 keeps the current order, order 1 reverses the comparison
            if (order == 0)
                return 0;

            s1 = (User) o1;
            s2 = (User) o2;

            if (order == 1) {
                s1 = (User) o2;
                s2 = (User) o1;
            }

            // String.compareTo is case-sensitive and lexicographic, so for example "Zoe" sorts
            // before "adam".
            if (col == 0)
                return s1.toString().compareTo(s2.toString());
            else if (col == 1)
                return s1.getUserEMail().compareTo(s2.getUserEMail());
            else
                return 0;
        }
    }
}
