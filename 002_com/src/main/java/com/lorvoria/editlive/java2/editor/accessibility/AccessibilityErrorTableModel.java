/*
 * Read-only Swing table model that lists accessibility errors as an icon column and three text
 * columns, kept in a multi-column sort order. The order is a short list of signed one-based column
 * numbers, most significant first, where a negative sign means descending. sort(int) updates that
 * list for a clicked column, and both it and setData re-sort the error list in place and tell
 * every listener that the whole table changed.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class AccessibilityErrorTableModel implements TableModel {
    /**
     * Each entry is column index plus one, so a sign can mark direction even for column 0; the
     * default orders by type, then standard, then check name, all ascending. The length stays
     * three, so at most three columns take part.
     */
    private int[] _sortOrder = new int[] {1, 2, 3};
    
    private static final String[] COLUMN_NAMES = new String[] {
        " ",
        Languages.getString(1311),
        Languages.getString(1312),
        Languages.getString(1313)
    };

    private List _listeners = new ArrayList();
    
    private List _errors;

    /**
     * The list is kept in the given order until sort or setData is called.
     */
    public AccessibilityErrorTableModel(List errors) {
        _errors = errors;
    }
    
    /**
     * Adds a column to the sort.  If that column is already leading the sort, the order of the sort is reversed.
     * If the column is already in the sort but not leading, the column is brought to the front.  Otherwise
     * the column is added to the front.
     * @param colIndex the column to toggle the sort order for.
     */
    public void sort(int colIndex) {
        // Shift to the one-based form stored in _sortOrder.
        colIndex++;
        // Choosing the leading column again flips its direction, so {1, 2, 3} becomes {-1, 2, 3}.
        if (Math.abs(_sortOrder[0]) == Math.abs(colIndex)) {
            _sortOrder[0] *= -1;
        } else {
            // Otherwise the column moves to the front as ascending and the others keep their
            // order; because the length is fixed, a column not yet present pushes the last one
            // out. E.g. sort(3) gives column 4 and {4, 1, 2}, dropping 3, while sort(1) on {1, 2,
            // 3} gives {2, 1, 3}.
            int[] newOrder = new int[_sortOrder.length];
            newOrder[0] = colIndex;
            int pos = 1;
            for (int i = 0; i < _sortOrder.length && pos < newOrder.length; i++) {
                if (Math.abs(_sortOrder[i]) != Math.abs(colIndex)) {
                    newOrder[pos] = _sortOrder[i];
                    pos++;
                }
            }
            _sortOrder = newOrder;
        }
        sort();
    }
    
    private void sort() {
        // Sorts once per key from least to most significant; Collections.sort is stable, so
        // earlier keys survive as tie-breakers inside later ones.
        for (int i = _sortOrder.length - 1; i >= 0; i--) {
            final int currSortField = _sortOrder[i];
            final Comparator comparator;
            // Column 0 holds icons, which cannot be compared as strings, so it is ordered by the
            // numeric error type instead.
            switch (Math.abs(currSortField) - 1) {
            case 0:
                comparator = new Comparator() {
                    public int compare(Object o1, Object o2) {
                        AccessibilityError error1 = (AccessibilityError)o1;
                        AccessibilityError error2 = (AccessibilityError)o2;
                        int result = error1.getErrorType() - error2.getErrorType();
                        // Ties fall back to document offset when both errors have a position; the
                        // sign flip below reverses this tie-break as well.
                        if (result == 0 && error1.getPosition() != null && error2.getPosition() != null) {
                            result = error1.getPosition().getOffset() - error2.getPosition().getOffset(); 
                        }
                        if (currSortField < 0) {
                            result *= -1;
                        }
                        return result;
                    }
                };
                break;
            default:
                comparator = new Comparator() {
                    public int compare(Object o1, Object o2) {
                        AccessibilityError error1 = (AccessibilityError)o1;
                        AccessibilityError error2 = (AccessibilityError)o2;
                        // The text columns compare the strings they display, relying on
                        // getValueFor returning a String for columns 1 to 3.
                        String val1 = (String) getValueFor(error1, Math.abs(currSortField) - 1);
                        String val2 = (String) getValueFor(error2, Math.abs(currSortField) - 1);
                        int result = val1.compareTo(val2);
                        if (result == 0 && error1.getPosition() != null && error2.getPosition() != null) {
                            result = error1.getPosition().getOffset() - error2.getPosition().getOffset(); 
                        }
                        if (currSortField < 0) {
                            result *= -1;
                        }
                        return result;
                    }
                };
            }
            // Sorts in place, so the list given to the constructor or setData is reordered too.
            Collections.sort(_errors, comparator);
        }
        notifyListeners();
    }
    
    /**
     * Replaces the rows but keeps the current sort order, then re-sorts and notifies listeners.
     */
    public void setData(List errors) {
        _errors = errors;
        sort();
    }

    private void notifyListeners() {
        // An event carrying only its source tells views that every row may have changed, so they
        // redraw the whole table.
        TableModelEvent evt = new TableModelEvent(this);
        for (Iterator i = _listeners.iterator(); i.hasNext();) {
            TableModelListener l = (TableModelListener) i.next();
            l.tableChanged(evt);
        }
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public int getRowCount() {
        return _errors.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Column 0 reports Icon so a JTable renders it as an image rather than text.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) return Icon.class;
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValueFor(getErrorForRow(rowIndex), columnIndex);
    }
    
    public AccessibilityError getErrorForRow(int rowIndex) {
        AccessibilityError error = (AccessibilityError) _errors.get(rowIndex);
        return error;
    }


    /**
     * Shared by getValueAt and the sort comparators, so the displayed values and the text ordering
     * come from the same source.
     */
    protected Object getValueFor(AccessibilityError error, int columnIndex) {
        switch (columnIndex) {
        case 0: return error.getErrorTypeIcon();
        case 1: return error.getStandardName();
        case 2: return error.getShortCheckName();
        case 3: return error.getSummary();
        }
        throw new IllegalArgumentException("Invalid column: " + columnIndex);
        
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("Cannot edit error list.");
    }

    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    public void addTableModelListener(TableModelListener l) {
        _listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        _listeners.remove(l);
    }
}
