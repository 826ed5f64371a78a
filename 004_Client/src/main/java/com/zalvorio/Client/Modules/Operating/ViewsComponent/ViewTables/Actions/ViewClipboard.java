package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.text.MaskFormatter;

/**
 * The ViewClipboard class encapsulates the functionality to cut/copy/paste
 * values for the cells in the view table(s).
 */
public class ViewClipboard
{

	/** The application reference */
	private Application application;

	/** The view table model (for the left hand table in a Split View) */
	private ViewAbstractTableModel tableModel;

	/** The operating data model */
	private OperatingDataModel dataModel;

	/**
	 * Instantiates a new ViewClipboard.
	 *
	 * @param application            the application reference
	 * @param tableModel             the view table model
	 * @param dataModel              the operating data model
	 */
	public ViewClipboard(Application application, ViewAbstractTableModel tableModel,
			OperatingDataModel dataModel) {
		this.application = application;
		this.tableModel = tableModel;
		this.dataModel = dataModel;
	}

	/**
	 * Gets the application reference.
	 *
	 * @return the application reference
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * Static method to determine if there is data available from the
	 * clipboard for pasting.
	 *
	 * @return true if there is data that can be pasted, otherwise - false
	 */
	public static boolean isClipboardDataAvailable() {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Either plain text or this application's cell flavor is enough to allow a paste. A
			// clipboard error counts as nothing to paste.
			if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor) || cb.isDataFlavorAvailable(ViewDataTransferable.cellDataFlavor))
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Copy the selected cells in a View Table(s) to the clipboard.
	 *
	 * @param top       the first selected row
	 * @param left      the first selected column
	 * @param bottom    the last selected row
	 * @param right     the last selected column
	 * @return the ViewDataTransferable for the copied data
	 */
	public ViewDataTransferable copy(int top, int left, int bottom, int right) {
		// Create a Vector that holds the selected cell Objects for
		// the copy/cut
		Vector cells = new Vector();
   
		// Create a string version of the cell data
		StringBuilder text = new StringBuilder();

		for (int r = top; r <= bottom; r++) {
         Vector<Cell> row = new Vector<Cell>();
         cells.addElement(row);

			// Rows are joined with newlines and cells with tabs, the layout the text paste splits
			// on and that spreadsheets accept.
			if (r != top)
				text.append("\n");
			boolean doTab = false;
			for (int c = left; c <= right; c++) {
				// Hidden columns are left out of both the cell vector and the text, so a copied
				// row holds only visible cells.
				if (!tableModel.isColumnHidden(c)) {
					Cell cell = tableModel.getCellAt(r, c);
					row.addElement(cell);
					if (doTab)
						text.append("\t");
					text.append(tableModel.getStringAt(r, c));
					doTab = true;
				}
			}
		}
   
		// Store the cells (Vector) and text values in the transferable object
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		ViewDataTransferable tf = 
         new ViewDataTransferable(cells, text.toString());
		try {
			// A failure to set the clipboard is ignored. The transferable is still returned to the
			// caller.
			cb.setContents(tf, null);
      } catch (Exception ex) {}
      
		return tf;
	}

	/**
	 * Paste data from the clipboard into the selected cells in a View
	 * Table(s).
	 *
	 * @param top       the first selected row
	 * @param left      the first selected column
	 * @param bottom    the last selected row
	 * @param right     the last selected column
	 */
	public void paste(int top, int left, int bottom, int right) {
		try {
         // Get the transferable object from the clipboard
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable tf = cb.getContents(null);
			if (tf == null)
				return;
         
         // The anchor is set before any cell changes so the whole paste is grouped as one undo
         // step. It is cleared on both the normal and the exception path.
         dataModel.setAnchorUndoGroupId(true);
         
         // Attempt to retrieve the cells (Vector) - if the copy/cut
         // was done from within the application.
			if (tf.isDataFlavorSupported(
             ViewDataTransferable.cellDataFlavor)) {
            Vector<Vector<Cell>> cells =
               (Vector<Vector<Cell>>) tf.getTransferData(
                  ViewDataTransferable.cellDataFlavor);
            // Cells copied inside the application keep their stored signs, so the reverse-sign
            // adjustment is off for them.
            paste(cells, top, left, bottom, right, false);
			} else
            // Otherwise, retrieve the data as text
			if (tf.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String text = (String) tf.getTransferData(DataFlavor.stringFlavor);
				paste(text, top, left, bottom, right);
			}
         
         dataModel.setAnchorUndoGroupId(false);
      } catch (Exception ex) {
         dataModel.setAnchorUndoGroupId(false);
         ex.printStackTrace();
      }
	}

	/**
	 * Paste data from the clipboard into the selected cells in a View
	 * Table(s). The clipboard data is a Vector of Vectors that contains the
	 * cell definitions (ie. text, amount etc)
	 *
	 * @param cells     the cell definition Vector of Vectors
	 * @param top       the first selected row
	 * @param left      the first selected column
	 * @param bottom    the last selected row
	 * @param right     the last selected column
	 * @param adjForRev true if paste is from external source, signs
	 *                  must be adjusted for reverse sign columns, otherwise
	 *                  do not adjust
	 */
	private void paste(Vector<Vector<Cell>> cells, int top, int left,
                      int bottom, int right, boolean adjForRev) {
		if (cells.isEmpty())
			return;
            
		// Check if multiple or single cells pasted into multiple/single cells
		boolean multiTarget = (bottom - top > 0) || (right - left > 0);
		// Count the total pasted cells
		int cellCnt = 0;
      for (Vector<Cell> row : cells) {
         cellCnt += row.size();
      }
      boolean multiSource = cellCnt > 1;
      
		if (!multiSource && multiTarget) {
			// A single cell is being pasted into a range of cells
			Cell cell = cells.get(0).get(0);
			for (int r = top; r <= bottom; r++) {
				for (int c = left; c <= right; c++) {
					if (!tableModel.isColumnHidden(c))
						pasteCell(cell, r, c, adjForRev);
				}
			}
      } else {
         int r = top;
         int c = left;
         for (Vector<Cell> row : cells) {
            for (Cell cell : row) {
               // Skip over hidden columns
               while (tableModel.isColumnHidden(c))
                  c++;
               pasteCell(cell, r, c, adjForRev);
               c++;
            }
            r++;
            c = left;
         }
		}
	}

	/**
	 * Paste a cell value into the specified row/column position in a
	 * View Table.
	 *
	 * @param cell 		the cell
	 * @param r			the row
	 * @param c			the column
	 * @param adjForRev	adjust sign for reverse sign columns
	 */
	public void pasteCell(Cell cell, int r, int c, boolean adjForRev) {
		if ((cell == null) || (r < 0) || (c < 0))
			return;

		if (!tableModel.isCellEditable(r, c))
			return;

		// Column 1 of this table type only takes the cell text
		if ((tableModel.getType() == 1) && (c == 1)) {
			// A type-1 table's column 1 takes only the text, and the whole table is refreshed
			// instead of the one cell.
			tableModel.setValueAt(cell.getText(), r, c);
			tableModel.fireTableDataChanged();
			return;
		}

		// View column data
		ViewColumn viewColumn = tableModel.getViewColumn(c);
		if (viewColumn == null)
			return;

		ClassColumn classColumn = viewColumn.getClassColumn();

		if (viewColumn.isNumericColumn() && !viewColumn.isAddInColumn()) {
			// If paste from external source - check if reverse sign
			// needs to be applied (especially for pasting from
			// a spreadsheet)

			boolean rev = false;

			Object o = tableModel.getValueAt(r, c);

			// The sign is flipped only for external text pastes into columns shown with reversed
			// signs, so a pasted spreadsheet value keeps the sign it had on screen.
			if ((o != null) && (o instanceof ViewDataCellFormatter) && adjForRev) {
				ViewDataCellFormatter f = (ViewDataCellFormatter)o;
				if (f.isReverseDisplayedSign())
					rev = true;
			}

			// Only the value set is flipped; the source cell keeps its sign for the next target.
			tableModel.setValueAt(new Double(rev ? -cell.getAmount() : cell.getAmount()), r, c);
		} else 
      // Paste date values only if they are not null
		if (viewColumn.isDateColumn() && !cell.isDateNull())
			tableModel.setValueAt(cell.getDate(), r, c);
		else if (viewColumn.isBooleanColumn())
			tableModel.setValueAt(cell.getText().equals("Y") ? Boolean.TRUE : Boolean.FALSE, r, c);
		else if (viewColumn.isStandardTextColumn()) {
			// Standard text is cut to its first 2000 characters.
			if (cell.getText().length() < 2000)
				tableModel.setValueAt(cell.getText(), r, c);
			else
				tableModel.setValueAt(cell.getText().substring(0, 2000), r, c);
		} else if (viewColumn.isMaskedTextColumn()) {
			try {
				// The mask only checks the text. Text the mask rejects throws and is dropped
				// silently, with no value set.
				MaskFormatter mf = new MaskFormatter(classColumn.getTextMask().trim());
				mf.stringToValue(cell.getText());
				tableModel.setValueAt(cell.getText(), r, c);
			} catch (Exception ex) {
            // the text is invalid for this column and must be ignored
         }
		} else if (viewColumn.isElementItemSelectionColumn()) {
			Element element = viewColumn.getClassColumn().getElement();
			// The text must match an item code or description exactly. Unmatched text is not
			// pasted.
			for (ElementItem elementItem : element.getElementItems()) {
				if (cell.getText().equals(elementItem.getElementItem()) || cell.getText().equals(
						elementItem.getDescription())) {
					tableModel.setValueAt(cell.getText(), r, c);
					break;
				}
			}
		} else if (viewColumn.isAddInColumn()) {
			AddIn addIn = classColumn.getAddin();
			// Get the cell editor for the addin
			AddInViewCellEditor avce =
					getApplication().getAddInManager().createAddInViewCellEditor(addIn);

			if (avce != null) {
				// If the add-in editor accepts the pasted value for the
				// column's data type, apply the value
				if (classColumn.getAddinDataType() == 0 &&
						avce.isValidValue(getApplication(), tableModel, r, c, cell.getAmount()))
					tableModel.setValueAt(cell.getAmount(), r, c);
				else
				if (classColumn.getAddinDataType() == 1 &&
						avce.isValidValue(getApplication(), tableModel, r, c, cell.getText()))
					tableModel.setValueAt(cell.getText(), r, c);
				else
				if (classColumn.getAddinDataType() == 3 &&
						avce.isValidValue(getApplication(), tableModel, r, c, cell.getText()))
					tableModel.setValueAt(cell.getText().equals("Y") ? Boolean.TRUE : Boolean.FALSE, r, c);
				else
				if (classColumn.getAddinDataType() == 2 &&
                !cell.isDateNull() &&
						avce.isValidValue(getApplication(), tableModel, r, c, cell.getDate()))
					tableModel.setValueAt(cell.getDate(), r, c);
				else
				if (classColumn.getAddinDataType() == 4 &&
						avce.isValidValue(getApplication(), tableModel, r, c, cell.getAmount()))
					tableModel.setValueAt(cell.getText(), r, c);
			}

		}

		tableModel.fireTableCellUpdated(r, c);
	}

	/**
	 * Paste data from the clipboard into the selected cells in a View
	 * Table(s). The clipboard data are strings that will be parsed into
	 * cell objects to be used in the paste.
	 *
	 * @param text      the cell definition as tab separated string values
	 * @param top       the first selected row
	 * @param left      the first selected column
	 * @param bottom    the last selected row
	 * @param right     the last selected column
	 */
	private void paste(String text, int top, int left, int bottom, int right) {
		Vector<Vector<Cell>> cells = new Vector<Vector<Cell>>();

		// Attempt to parse out the cell values in order to support paste
		// of different cell types
		String[] rows = text.split("\n");
		for (int r = 0; r < rows.length; r++) {
         Vector<Cell> row = new Vector<Cell>();
			cells.addElement(row);
			String[] cols = rows[r].split("\t");
			for (int c = 0; c < cols.length; c++) {
				// Carriage returns are removed so Windows line endings split on newline leave no
				// stray characters.
				String str = cols[c].trim().replace("\r", "");
				Cell cell = new Cell(null, -1);
				row.addElement(cell);
				cell.setText(str);
				try {
					// Text in brackets is read as negative, so "(1,234.50)" becomes -1234.5.
					boolean isbracketsneg = str.contains("(") && str.contains(")");
					DecimalFormat decimalFormat = new DecimalFormat();
					// Only digits, the locale decimal separator and minus are kept, so grouping
					// and currency signs are dropped before parsing. Text with no digits fails to
					// parse and keeps the default amount.
					String checkDigits =
							"0123456789" + decimalFormat.getDecimalFormatSymbols().
									getDecimalSeparator() + "-";
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < str.length(); i++) {
						String candidate = str.substring(i, i+1);
						if (checkDigits.indexOf(candidate) >= 0)
							sb.append(candidate);

					}

					Number number = decimalFormat.parse(sb.toString());
					cell.setAmount(isbracketsneg ? -number.doubleValue() : number.doubleValue());
				} catch (Exception ex) {
				}

				try {
					// Each piece is also tried as a date with the default short date format. A
					// failure leaves the cell's date unset.
					cell.setDate(DateFormat.getDateInstance(DateFormat.SHORT).parse(str));
				} catch (Exception ex) {
				}
			}
		}
		paste(cells, top, left, bottom, right, true);
	}

	/**
	 * Cut selected cells from a View Table(s) to the clipboard.
	 *
	 * @param top       the first selected row
	 * @param left      the first selected column
	 * @param bottom    the last selected row
	 * @param right     the last selected column
	 */
	public void cut(int top, int left, int bottom, int right) {
		copy(top, left, bottom, right);
      // The copy happens before the anchor is set, and only the clearing is grouped as one undo
      // step.
      dataModel.setAnchorUndoGroupId(true);
		clearCells(top, left, bottom, right);
      dataModel.setAnchorUndoGroupId(false);
   }

	public void clearCells(int top, int left, int bottom, int right) {
		// Clear the cells
		for (int r = top; r <= bottom; r++) {
			for (int c = left; c <= right; c++) {
				// Only editable cells are cleared. Unlike copy, clearing does not skip hidden
				// columns.
				if (tableModel.isCellEditable(r, c)) {
					tableModel.setValueAt(null, r, c);
					tableModel.fireTableCellUpdated(r, c);
				}
			}
		}
	}
}
