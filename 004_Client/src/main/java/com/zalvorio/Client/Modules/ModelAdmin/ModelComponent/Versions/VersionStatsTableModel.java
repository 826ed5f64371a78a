/*
 * Shows read-only counts for each class and year of a version, one row per entry of the version's
 * class-year list. setVersion swaps the version, resets sorting to the list's natural order and
 * refreshes the table. Each count is formatted with thousands separators on every read. Only the
 * class and year columns sort, and sorting reorders the version's own class-year list in place, so
 * the row order persists in that list.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class VersionStatsTableModel extends BaseTableModel {

	
	/**
	 * Null until setVersion supplies a version; while null the table has no populated rows.
	 */
	private Version currentVersion;

	
	public VersionStatsTableModel(Application application) {
		super(application);
	}
	

	public void setVersion(Version v) {
		this.getBaseTable().setEnabled(v != null);
		currentVersion = v;
		// Sorting happens before the refresh so the first repaint already shows the natural order.
		resetSort();
		fireTableDataChanged();
	}
	
	public void resetSort() {
		super.resetSort();
		if (currentVersion != null) {
			// Sorts the version's class-year list in place using the elements' natural ordering.
			Collections.sort(currentVersion.getVersionClassYears());
		}
	}
	
	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}
	
	public TableCellEditor getColumnEditor(int col) {
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col) {
		// Count columns from 2 up are right-aligned so digits line up; class and year keep the
		// base renderer.
		if (col > 1) {
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
			cr.getLabel().setHorizontalAlignment(JTextField.RIGHT);
			return cr;
		}
		else {
			return super.getColumnRenderer(col);
		}
	}
	
	public int getColumnCount() {
		return 8;
	}
	
	public int getPreferredColumnWidth(int col) {
		if (col == 0) {
			return 95;
		}
		if (col == 1) {
			return 47;
		}
		return 61;
	}
	
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0: return getApplication().getLocalName("Class");
			case 1: return getApplication().getLocalName("Year");
			case 2: return getApplication().getLocalName("Balance\nCells");
			case 3: return getApplication().getLocalName("Balance\nKeys");
			case 4: return getApplication().getLocalName("Line Item\nCells");
			case 5: return getApplication().getLocalName("Line Item\nKeys");
			case 6: return getApplication().getLocalName("J/Es");
			case 7: return getApplication().getLocalName("J/E\nLines");
		}
		return null;
	}
	
	public int getRowCount() {
		// always show some blank rows
		if (getPopulatedRowCount() < 12) {
			// Pads to at least 12 rows, so a version with 5 class-years still shows 12 rows with 7
			// blank.
			return 12;
		}
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() {
		if (currentVersion == null) {
			return 0;
		}
		return currentVersion.getVersionClassYears().size();
	}
	
	
	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) {
			return null;
		}
		if (currentVersion == null) {
			return null;
		}
		VersionClassYear vcy = currentVersion.getVersionClassYears().elementAt(row);
		// Columns 2 to 7 fill stats from the matching count; only columns 0 and 1 return objects
		// rather than formatted text.
		int stats = 0;
		switch (col) {
			case 0: return vcy.getClassOutline();
			case 1: return vcy.getYear();
			case 2: stats = vcy.getStatsCellBalances();break;
			case 3: stats = vcy.getStatsCellBalanceKeys();break;
			case 4: stats = vcy.getStatsCellBalanceItems();break;
			case 5: stats = vcy.getStatsCellBalaneceItemsKeys();break;
			case 6: stats = vcy.getStatsJEs();break;
			case 7: stats = vcy.getStatsJELines();break;
		}
		// format as pretty number
		DecimalFormat df = new DecimalFormat("#,###,##0");
		df.setParseIntegerOnly(true);
		// Groups thousands with commas, for example 1234567 becomes 1,234,567 and 0 becomes 0.
		String pi = df.format(new Integer(stats));
		return pi;
	}
	
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public void setValueAt(Object value, int row, int col) {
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
	
	public boolean shouldAppend(int row, int col) {
		return false;
	}

	public void checkRow(int row) {
		super.checkRow(row);
	}
	
	public void insertRowAbove(int row) {
	}

	public void insertRowBelow(int row) {
	}

	public void deleteRow(int row, boolean warning) {
	}

	
	public void appendRow(int row) {
	}

	public Object getRowObject(int rowIndex) {
		return null;
	}

	public boolean isColumnSortable(int col) {
		if (col <= 1) {
			return true;
		}
		return false;
	}
	
	public void sortColumn(int col) {
		super.sortColumn(col);

		if (currentVersion == null) {
			return;
		}
		// Passes the column's current sort state from the base class as the comparator's order,
		// then reorders the version's list in place and repaints.
		Collections.sort(currentVersion.getVersionClassYears(), new SortStats(col, isColumnSorted(col)));
		fireTableDataChanged();
	}

	
	/**
	 * Compares two class-years by class outline or year according to the sort state it was built
	 * with; anything that is not a class-year compares as equal.
	 */
	private class SortStats implements Comparator {
		private int col;
		private int order;

		public SortStats(int col, int order) {
			this.col = col;
			this.order = order;
		}
		
	    public int compare( Object o1, Object o2 ) {
	    	if (!(o1 instanceof VersionClassYear) || !(o2 instanceof VersionClassYear)) {
	    		return 0;  
	    	}
	    	// unsorted
	    	if (order == 0) {
	    		// Returning equal for every pair leaves the list untouched, because
	    		// Collections.sort keeps equal elements in their existing order.
	    		return 0;
	    	}
			VersionClassYear s1 = (VersionClassYear) o1;
			VersionClassYear s2 = (VersionClassYear) o2;
			if (order == 1) {
				// swap
				s1 = (VersionClassYear) o2;
				s2 = (VersionClassYear) o1;
			}

			if (col == 0) {
				// Class outline sorts ascending for orders other than 1, and descending for order
				// 1.
				return s1.getClassOutline().compareTo(s2.getClassOutline());
			}
			if (col == 1) {
				// Year compares the second element to the first, so for order 1 years end
				// ascending, and for other non-zero orders descending, the reverse of the class
				// column.
				return s2.getYear().compareTo(s1.getYear());
			}
	    		
			return 0;
	    }
	};

}
