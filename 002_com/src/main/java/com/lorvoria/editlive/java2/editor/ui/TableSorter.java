package com.lorvoria.editlive.java2.editor.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows a table model's rows sorted by one column. A click on a column header sorts by that
 * column; another click on the same header reverses the order. Comparable values are compared
 * as such, others by their text.
 */
public class TableSorter extends AbstractTableModel {

    private final TableModel _model;
    private Integer[] _viewToModel;
    private int _sortColumn = -1;
    private boolean _ascending = true;

    public TableSorter(TableModel model) {
        _model = model;
        _model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                _viewToModel = null;
                fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW ? e : new TableModelEvent(TableSorter.this));
            }
        });
    }

    /** Sorting follows clicks on this header. */
    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn < 0) {
                    return;
                }
                int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                _ascending = column != _sortColumn || !_ascending;
                _sortColumn = column;
                _viewToModel = null;
                fireTableDataChanged();
            }
        });
    }

    private Integer[] viewToModel() {
        if (_viewToModel == null) {
            Integer[] rows = new Integer[_model.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = Integer.valueOf(i);
            }
            if (_sortColumn >= 0) {
                Arrays.sort(rows, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int c = compareValues(_model.getValueAt(((Integer) o1).intValue(), _sortColumn),
                                              _model.getValueAt(((Integer) o2).intValue(), _sortColumn));
                        return _ascending ? c : -c;
                    }
                });
            }
            _viewToModel = rows;
        }
        return _viewToModel;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    /** The row of the underlying model shown at the given row. */
    private int modelIndex(int viewRow) {
        return viewToModel()[viewRow].intValue();
    }

    public int getRowCount() {
        return _model.getRowCount();
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return _model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return _model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, modelIndex(row), column);
    }
}
