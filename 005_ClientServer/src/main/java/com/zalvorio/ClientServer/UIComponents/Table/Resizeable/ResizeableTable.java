package com.zalvorio.ClientServer.UIComponents.Table.Resizeable;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * <p>This table adds both row and column resizing to the JTable behavior.
 * This is implemented using TableRowResizer and TableColumnResizer, which
 * permit resizable rows and columns in a table (respectively).  In addition,
 * editing and changing the selection are inhibited while the cursor shows
 * a resize operation.  The automatic column width resizer is provided as well.</p>
 *
 * <p>To use this class, create it as any other JTable.  To set resizing, use
 * setResizable (with row and column booleans as desired). ResizeableTable
 * has an addNotify/removeNotify/setTableHeader which adds/removes a
 * mouse listener on the table header to provide the automatic column
 * resizing.</p>
**/

public class ResizeableTable extends JTable {
	/**
	 * Constructs a default ResizeableTable that is initialized with a default
	 * data model, a default column model, and a default selection
	 * model.
	 *
	 * @see #createDefaultDataModel
	 * @see #createDefaultColumnModel
	 * @see #createDefaultSelectionModel
	**/
	public ResizeableTable() {
		super();
	}

	/**
	 * Constructs a default ResizeableTable with <I>numRows</I>
	 * and <I>numColumns</I> of empty cells using
	 * DefaultTableModel.  The columns will have names of the form
	 * "A", "B", "C", etc.
	 *
	 * @see DefaultTableModel
	**/
	public ResizeableTable(int numRows, int numColumns) {
		super(numRows,numColumns);
	}

	/**
	 * Constructs a default ResizeableTable to display the values
	 * in the two dimensional array, <i>rowData</i>, with column names,
	 * <i>columnNames</i>.
	 *
	 * @param rowData the data for the new table
	 * @param columnNames names of each column
	**/
	public ResizeableTable(Object[][] rowData, Object[] columnNames) {
		super(rowData,columnNames);
	}

	/**
	 * Constructs a default ResizeableTable to display the values
	 * in the Vector of Vectors, <I>rowData</I>, with column names,
	 * <I>columnNames</I>.  The Vectors contained in <I>rowData</I>
	 * should contain the values for that row. In other words,
	 * the value of the cell at row 1, column 5 can be obtained
	 * with the following code:
	 * <PRE>((Vector)rowData.elementAt(1)).elementAt(5);</PRE>
	 *
	 * @param rowData the data for the table
	 * @param columnNames names of each column
	**/
	public ResizeableTable(Vector rowData, Vector columnNames) {
		super(rowData,columnNames);
	}

	/**
	 * Constructs a ResizeableTable that is initialized with
	 * <I>dm</I> as the data model, a default column model,
	 * and a default selection model.
	 *
	 * @see #createDefaultColumnModel
	 * @see #createDefaultSelectionModel
	 *
	 * @param dm the data model for the table
	**/
	public ResizeableTable(TableModel dm) {
		super(dm);
	}

	/**
	 * Constructs a ResizeableTable that is initialized with
	 * <i>dm</i> as the data model, <i>cm</i>
	 * as the column model, and a default selection model.
	 *
	 * @see #createDefaultSelectionModel
	 *
	 * @param dm the data model for the table
	 * @param cm the column model for the table
	**/
	public ResizeableTable(TableModel dm, TableColumnModel cm) {
		super(dm,cm);
	}

	/**
	 * Constructs a ResizeableTable that is initialized with
	 * <i>dm</i> as the data model, <I>cm</I>
	 * as the column model, and <i>sm</i> as the selection model.
	 * If any of the parameters are <I>null</I> this method
	 * will initialize the table with the corresponding default
	 * model.
	 *
	 * @see #createDefaultDataModel
	 * @see #createDefaultColumnModel
	 * @see #createDefaultSelectionModel
	 *
	 * @param dm the data model for the table
	 * @param cm the column model for the table
	 * @param sm the row selection model for the table
	**/
	public ResizeableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
	}

/*
 * Column Header Auto-Resize
 */

	/** Header mouse listener that auto-resizes columns */
	private static TableColumnAutoResizer columnAutoResizer = new TableColumnAutoResizer();

	/**
	 * Add the auto-resize mouse listener to the JTableHeader
	 * when the table is added to its parent.
	**/
	@Override
	public void addNotify() {
		super.addNotify();
		// The listener is attached only while the table is displayable, and removeNotify detaches
		// it again.
		getTableHeader().addMouseListener(columnAutoResizer);
	}

	/**
	 * Remove the auto-resize mouse listener from the JTableHeader
	 * when the table is removed from its parent.
	**/
	@Override
	public void removeNotify() {
		super.removeNotify();
		getTableHeader().removeMouseListener(columnAutoResizer);
	}


	/**
	 * If there is an existing JTableHeader, remove its mouse listener,
	 * then set the JTableHeader, and then add the listener to it if the
	 * table is showing.
	 *
	 * @param tableHeader the new JTableHeader
	**/
	@Override
	public void setTableHeader(JTableHeader tableHeader) {
		// The listener comes off the old header before the swap, so a header that is no longer
		// used keeps no reference to it.
		if (getTableHeader() != null) {
			getTableHeader().removeMouseListener(columnAutoResizer);
		}
		super.setTableHeader(tableHeader);
		// A header set before the table is showing gets its listener later, from addNotify.
		if (tableHeader != null && isShowing()) {
			tableHeader.addMouseListener(columnAutoResizer);
		}
	}

/*
 * Row and Column Resizing
 */

	/** Handler for row resizing */
	protected MouseInputAdapter rowResizer;

	/** Handler for column resizing */
	protected MouseInputAdapter columnResizer = null;

	/**
	 * Change mouse adapters for rows, columns, or both.</br>
	 * Make sure these are set before editing is enabled.
	 *
	 * @param row if true, create the row resizer; otherwise remove its listeners
	 * @param column if true, create the column resizer; otherwise remove its listeners
	**/
	public void setResizable(boolean row, boolean column) {
		// The resizers are created once and kept. A repeated true call does not build a second
		// one.
		if (row) {
			if (rowResizer == null)
				rowResizer = new TableRowResizer(this);
		} else {
			if (rowResizer != null) {
				// Both mouse and motion listeners come off before the reference is dropped, so a
				// removed resizer gets no further events.
				removeMouseListener(rowResizer);
				removeMouseMotionListener(rowResizer);
				rowResizer = null;
			}
		}

		if (column) {
			if (columnResizer == null)
				columnResizer = new TableColumnResizer(this);
		} else {
			if (columnResizer != null) {
				removeMouseListener(columnResizer);
				removeMouseMotionListener(columnResizer);
				columnResizer = null;
			}
		}
	}

	/**
	 * Override the begin editing method to inhibit it if the mouse is over the table when a resize (column or row) is happening.
	 *
	 * @param row zero-based row in table
	 * @param column zero-based column in table
	 * @param e event which triggered editing
	 *
	 * @return true if editing was successfully started; false otherwise
	**/
	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// Reference comparison: editing is blocked only while the cursor is one of the two resize
		// cursor instances.
		if (getCursor() == TableColumnResizer.resizeCursor || getCursor() == TableRowResizer.resizeCursor)
			return false;

		return super.editCellAt(row,column,e);
	}


	/**
	 * Override the begin change selection method to inhibit it if the mouse is over the table when a resize (column or row) is happening.
	 *
	 * @param row zero-based row to be selected
	 * @param column zero-based column to be selected
	 * @param toggle true if incremental selection/deselection
	 * @param extend true if extended (range) selection
	**/
	@Override
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// Selection is blocked under the same resize cursors, so a drag that resizes does not also
		// select cells.
		if (getCursor() == TableColumnResizer.resizeCursor || getCursor() == TableRowResizer.resizeCursor)
			return;

		super.changeSelection(row,column,toggle,extend);
	}
/* interface Scrollable */

	/**
	 * Track the viewport height only while the table is shorter than its parent.
	 *
	 * @return true if the preferred height is less than the parent's height
	**/
	@Override
	public boolean getScrollableTracksViewportHeight() {
		// The base result is not used. Tracking depends only on the preferred height against the
		// parent.
		super.getScrollableTracksViewportHeight();
		// getParent() must not be null here, so this is only valid once the table is in a
		// container.
		return getPreferredSize().height < getParent().getHeight();
	}
}
