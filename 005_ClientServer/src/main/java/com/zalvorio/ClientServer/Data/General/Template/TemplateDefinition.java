package com.zalvorio.ClientServer.Data.General.Template;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines the grid information for a complete template. This stores the row,
 * column, and cell information. Note, the initial row and column indices of a
 * cell do not change if the columns and/or rows change; moving cells on the
 * grid only changes their current row or column index.
 * 
 * @see TemplateCell
 * @see TemplateColumn
 * @see TemplateRow
 */
public class TemplateDefinition implements Serializable, XMLConvert, Comparable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Each row's cell list is indexed by column position, so it must stay the same length as this
	 * list and in the same order.
	 */
	private List<TemplateColumn> columns = new ArrayList<TemplateColumn>();
	private List<TemplateRow> rows = new ArrayList<TemplateRow>();
	/**
	 * Cells removed by deleteRows or deleteColumns accumulate here and are never cleared by this
	 * class.
	 */
	private List<TemplateCell> deletedCells = new ArrayList<TemplateCell>();

	private boolean changed = false;

	public TemplateDefinition() {
		this(0, 0);
	}

	/**
	 * Creates a grid of default rows, columns and cells
	 * 
	 * @param numberOfRows
	 *            The number of rows to create
	 * @param numberOfColumns
	 *            The number of columns to create
	 * @see TemplateCell
	 * @see TemplateRow
	 * @see TemplateColumn
	 */
	public TemplateDefinition(int numberOfRows, int numberOfColumns) {
		createTemplateDefaultData(numberOfRows, numberOfColumns);
	}

	/**
	 * Constructor for creating with existing data
	 * 
	 * @param rows
	 *            List of rows
	 * @param columns
	 *            List of columns
	 */
	public TemplateDefinition(List<TemplateRow> rows, List<TemplateColumn> columns) {
		// The given lists are used directly, not copied, so the caller's later changes show up in
		// this definition.
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Gets total height for all rows
	 * 
	 * @return height
	 */
	public int getTotalHeight() {
		return (getTotalHeight(null));
	}

	/**
	 * Gets height only for rows that match. If the list is null or empty, then
	 * every row is included.
	 * 
	 * @param modelRowNumbers
	 *            list of row numbers to include in calculation
	 * @return total height
	 */
	public int getTotalHeight(List<Integer> modelRowNumbers) {
		int h = 0;
		for (TemplateRow row : rows) {
			// Matches against each row's own row index, not its position in the list; a null or
			// empty filter selects every row.
			if (modelRowNumbers == null || modelRowNumbers.isEmpty() || modelRowNumbers.contains(row.getRowIndex())) {
				h += row.getRowHeight();
			}
		}
		return (h);
	}

	/**
	 * Gets the width by adding each column width together
	 * 
	 * @return width
	 */
	public int getWidth() {
		int w = 0;
		for (TemplateColumn col : getColumns()) {
			w += col.getColumnWidth();
		}
		return (w);
	}

	/**
	 * Creates all the rows and columns with default values.
	 * 
	 * @param numberOfRows
	 *            Number of Rows
	 * @param numberOfColumns
	 *            Number of Columns
	 */
	private void createTemplateDefaultData(int numberOfRows, int numberOfColumns) {
		for (int i = 0; i < numberOfRows; i++) {
			// The row is appended before its cells are added, so get(i) refers to it; this assumes
			// the row list starts empty, as it does in the constructors.
			getRows().add(new TemplateRow(i));

			for (int j = 0; j < numberOfColumns; j++) {
				TemplateCell cell = new TemplateCell(i, j);
				getRows().get(i).getRowCells().add(cell);
			}
		}

		for (int j = 0; j < numberOfColumns; j++) {
			getColumns().add(new TemplateColumn(j));
		}
	}

	/**
	 * Creates the "original" default of one row and one column
	 */
	public void createInitialDefault() {
		// Adds to any rows and columns already present, so on a filled definition index 0 is the
		// existing first row and column.
		createTemplateDefaultData(1, 1); // one row, one column
		getRow(0).setRowHeight(90);
		getRow(0).getCell(0).setCellType(TemplateCell.CELL_TYPE_USER);
		getColumn(0).setColumnWidth(500);
	}

	/**
	 * gets a list of all the columns in the document
	 * 
	 * @return list of columns
	 */
	public List<TemplateColumn> getColumns() {
		return (columns);
	}

	/**
	 * Gets a list of all the rows in the document
	 * 
	 * @return List of rows
	 */
	public List<TemplateRow> getRows() {
		return (rows);
	}

	/**
	 * Gets a row
	 * 
	 * @param rowIndex
	 *            to get
	 * @return row
	 */
	public TemplateRow getRow(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= getRows().size()) {
			return (null);
		}
		return (getRows().get(rowIndex));
	}

	/**
	 * Gets a column
	 * 
	 * @param colIndex
	 *            to get
	 * @return column
	 */
	public TemplateColumn getColumn(int colIndex) {
		if (colIndex < 0 || colIndex >= getColumns().size()) {
			return (null);
		}
		return (getColumns().get(colIndex));
	}

	/**
	 * Gets a cell
	 * 
	 * @param rowIndex
	 *            to get
	 * @param colIndex
	 *            to get
	 * @return cell
	 */
	public TemplateCell getCell(int rowIndex, int colIndex) {
		TemplateRow templateRow = getRow(rowIndex);
		if (templateRow == null) {
			return (null);
		}

		return (templateRow.getCell(colIndex));
	}

	/**
	 * Gets a flat list of all the cells in the document, in the order of the rows
	 * and then the cells within each row.
	 * 
	 * @return list of cells
	 */
	public List<TemplateCell> getCells() {
		List<TemplateCell> cells = new ArrayList<TemplateCell>();
		for (TemplateRow templateRow : getRows()) {
			cells.addAll(templateRow.getRowCells());
		}

		return (cells);
	}

	/**
	 * Adds a cell to the row matching its initial row index.
	 * 
	 * @param cell
	 * @return success flag
	 */
	public boolean addCell(TemplateCell cell) {
		// Finds the row by a new TemplateRow built with the cell's initial row index, so it
		// depends on TemplateRow equality matching on that index. The cell is appended to the end
		// of the row, not placed at its column.
		TemplateRow templateRow = new TemplateRow(cell.getInitRowIndex());
		int index = getRows().indexOf(templateRow);
		if (index < 0) {
			return (false); // didn't add, because the row must exist first
		}

		if (cell.getInitColIndex() < 0 || cell.getInitColIndex() >= getColumns().size()) {
			return (false); // didn't add, because column must be correct
		}

		getRows().get(index).getRowCells().add(cell);

		return (true);
	}

	/**
	 * Inserts a row at a specific index. This assumes a rows/cells grid.
	 * 
	 * @param rowIndex
	 *            value to insert at
	 * @return newly added row
	 */
	public TemplateRow insertRow(int rowIndex) {
		if (rowIndex < 0 || rowIndex > getRows().size()) {
			return (null); // didn't add
		}

		// Existing rows from the insertion point down move one index higher before the new row
		// goes into the list, so indices stay equal to list positions.
		for (int row = rowIndex; row < getRows().size(); row++) {
			TemplateRow templateRow = getRows().get(row);
			templateRow.setRowIndex(row + 1); // now bumps up

			for (int col = 0; col < templateRow.getRowCells().size(); col++) {
				TemplateCell cell = templateRow.getRowCells().get(col);
				cell.setCurrRowIndex(row + 1); // now bumps up
			}
		}

		TemplateRow newRow = new TemplateRow(rowIndex);
		for (int col = 0; col < getColumns().size(); col++) {
			// New cells get -1 as their initial row index, since they did not exist when the grid
			// was created; only their current position is set.
			TemplateCell newCell = new TemplateCell(-1, col);
			newCell.setCurrRowIndex(rowIndex);

			newRow.getRowCells().add(newCell);
		}
		// Inserting at size() appends, which is why the bounds check above allows rowIndex equal
		// to size.
		getRows().add(rowIndex, newRow);
		return (newRow);
	}

	/**
	 * Inserts a column at a specific index. This assumes a rows/cells grid.
	 * 
	 * @param colIndex
	 *            value to insert at
	 * @return newly added column
	 */
	public TemplateColumn insertColumn(int colIndex) {
		if (colIndex < 0 || colIndex > getColumns().size()) {
			return (null); // didn't add, because column must go in place
		}

		for (int col = colIndex; col < getColumns().size(); col++) {
			TemplateColumn templateColumn = getColumns().get(col);
			templateColumn.setColumnIndex(col + 1);
		}

		TemplateColumn newColumn = new TemplateColumn(colIndex);
		getColumns().add(colIndex, newColumn);

		// Now shuffle it in for each row...
		for (int row = 0; row < getRows().size(); row++) {
			TemplateRow templateRow = getRows().get(row);

			// Cells at or after the insertion column move one position right; this assumes each
			// row has exactly one cell per column.
			for (int col = colIndex; col < templateRow.getRowCells().size(); col++) {
				TemplateCell cell = templateRow.getRowCells().get(col);

				cell.setCurrColIndex(col + 1);
			}

			// New cells get -1 as their initial column index, the same rule insertRow uses for
			// rows.
			TemplateCell newCell = new TemplateCell(row, -1);
			newCell.setCurrColIndex(colIndex);

			templateRow.getRowCells().add(colIndex, newCell);
		}

		return (newColumn);
	}

	/**
	 * Swaps two rows, including the cells. The row definitions retain their own height,
	 * cell attributes, etc.
	 * 
	 * @param row1
	 *            to be swapped
	 * @param row2
	 *            to be swapped
	 */
	public void swapRow(int row1, int row2) {
		if (row1 < 0 || row1 >= getRows().size()) {
			return;
		}
		if (row2 < 0 || row2 >= getRows().size()) {
			return;
		}

		TemplateRow templateRow = getRows().get(row1);
		// Row indices and cell row indices are updated before the list swap, so each row ends up
		// holding the index of its new position. Swapping a row with itself leaves everything
		// unchanged.
		templateRow.setRowIndex(row2);

		for (TemplateCell cell : templateRow.getRowCells()) {
			cell.setCurrRowIndex(row2);
		}

		templateRow = getRows().get(row2);
		templateRow.setRowIndex(row1);

		for (TemplateCell cell : templateRow.getRowCells()) {
			cell.setCurrRowIndex(row1);
		}

		Collections.swap(getRows(), row1, row2);
	}

	/**
	 * Swaps two columns, including the cells. The column definitions stay in place
	 * and exchange their widths.
	 * 
	 * @param column1
	 *            to be swapped
	 * @param column2
	 *            to be swapped
	 */
	public void swapColumn(int column1, int column2) {
		if (column1 < 0 || column1 >= getColumns().size()) {
			return;
		}
		if (column2 < 0 || column2 >= getColumns().size()) {
			return;
		}

		// the cells first...
		for (TemplateRow templateRow : getRows()) {
			TemplateCell templateCell1 = templateRow.getRowCells().get(column1);
			TemplateCell templateCell2 = templateRow.getRowCells().get(column2);

			templateCell1.setCurrColIndex(column2);
			templateCell2.setCurrColIndex(column1);

			Collections.swap(templateRow.getRowCells(), column1, column2);
		}

		TemplateColumn templateColumn1 = getColumns().get(column1);
		TemplateColumn templateColumn2 = getColumns().get(column2);

		int column1Width = templateColumn1.getColumnWidth();
		templateColumn1.setColumnWidth(templateColumn2.getColumnWidth());
		templateColumn2.setColumnWidth(column1Width);
	}

	/**
	 * Deletes all the rows, beginning with the start and ending with the stop. Note this
	 * doesn't actually destroy all the cells, just removes those cells from the list
	 * where they resided and keeps them in the deleted cells list.
	 * 
	 * @param minRow
	 *            first to delete
	 * @param maxRow
	 *            last to delete
	 */
	public void deleteRows(int minRow, int maxRow) {
		if (minRow > maxRow) {
			return;
		}
		if (minRow < 0 || maxRow >= getRows().size()) {
			return;
		}

		// First delete Rows and Cells, Going reverse...
		for (int row = maxRow; row >= minRow; row--) {
			TemplateRow rowToDelete = getRows().get(row);

			getDeletedCells().addAll(rowToDelete.getRowCells());

			getRows().remove(row);
		}

		// Now Go through the rest of the cells...
		for (int row = minRow; row < getRows().size(); row++) {
			TemplateRow templateRow = getRows().get(row);
			templateRow.setRowIndex(row);

			for (TemplateCell cell : templateRow.getRowCells()) {
				cell.setCurrRowIndex(row);
			}
		}
	}

	/**
	 * Removes selected columns and adjusts the indices accordingly. Note this doesn't
	 * actually destroy all the cells, just removes those cells from the list where they
	 * resided and keeps them in the deleted cells list.
	 * 
	 * @param minColumn
	 *            first to delete
	 * @param maxColumn
	 *            last to delete
	 */
	public void deleteColumns(int minColumn, int maxColumn) {
		if (minColumn > maxColumn) {
			return;
		}
		if (minColumn < 0 || maxColumn >= getColumns().size()) {
			return;
		}

		// First delete, going reverse
		for (TemplateRow templateRow : getRows()) {
			// Removed from right to left within each row for the same reason as deleteRows; every
			// row must have at least maxColumn + 1 cells.
			for (int col = maxColumn; col >= minColumn; col--) {
				TemplateCell cellToDelete = templateRow.getRowCells().get(col);
				getDeletedCells().add(cellToDelete);

				templateRow.getRowCells().remove(col);
			}

			for (int col = minColumn; col < templateRow.getRowCells().size(); col++) {
				TemplateCell cell = templateRow.getRowCells().get(col);
				cell.setCurrColIndex(col);
			}
		}

		// Column objects are removed only after all the cells, then the remaining columns are
		// renumbered to their new positions.
		for (int col = maxColumn; col >= minColumn; col--) {
			getColumns().remove(col);
		}

		for (int col = minColumn; col < getColumns().size(); col++) {
			getColumns().get(col).setColumnIndex(col);
		}
	}

	public List<TemplateCell> getDeletedCells() {
		return deletedCells;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean equals(Object o) {
		if (compareTo(o) == 0) {
			return true;
		}

		return false;
	}

	public int hashCode() {
		return (31 * getRows().size() + getColumns().size());
	}

	public int compareTo(Object o) {
		// Orders by number of rows, then of columns; cells, rows and columns themselves compare
		// by position, so two definitions of the same grid size are equal.
		if (!(o instanceof TemplateDefinition)) {
			return -1;
		}

		TemplateDefinition in = (TemplateDefinition) o;
		int ret = getRows().size() - in.getRows().size();
		if (ret != 0) {
			return (ret);
		}

		return (getColumns().size() - in.getColumns().size());
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

}
