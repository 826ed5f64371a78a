package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.NumberSpinnerCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;

import java.awt.Point;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Report Header Footer Table Model
 */
public class ReportHeaderFooterTableModel extends BaseTableModel
{
	/**
	 * Constructor
	 *
	 * @param application Common application object
	 * @param dataModel The data model
	 * @param wiring The model wiring
	 * @param header Header/Footer panel
	 * @param headerFooterElements Header/Footer elements
	 */
	public ReportHeaderFooterTableModel(Application application, ReportingDataModel dataModel, ReportDesignWiredDataModel wiring, ReportDesignHeaderFooterPanel header, Vector<ReportHeaderFooterElement> headerFooterElements)
	{
		super(application);

		headerFooterPanel = header;
		this.headerFooterElements = headerFooterElements;
		this.dataModel = dataModel;
		this.wiring = wiring;

		locations = CommonListsClient.getReportHeaderFooterLocationList(application);
		types = CommonListsClient.getReportHeaderFooterTypesList(application);
		alignments = CommonListsClient.getReportHeaderFooterAlignmentList(application);
	}

	/**
	 * @return the number of columns
	 */
	public int getColumnCount()
	{
		return 6;
	}

	/**
	 * @param columnIndex column of interest
	 * @return the name of the column
	 */
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return getApplication().getLocalName("Location");

		case 1:
			return getApplication().getLocalName("Type");

		case 2:
			return getApplication().getLocalName("Horiz.\nPosition");

		case 3:
			return getApplication().getLocalName("Vert.\nPosition");

		case 4:
			return getApplication().getLocalName("Horiz.\nAlign.");

		case 5:
			return getApplication().getLocalName("Text");

		default:
			return "";
		}
	}

	/**
	 * @param columnIndex column of interest
	 * @return a system independent preferred column width suggestion
	 */
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return 50;

		case 1:
			return 120;

		case 2:
			return 50;

		case 3:
			return 50;

		case 4:
			return 50;

		case 5:
			return 150;

		default:
			return 0;
		}
	}

	/**
	 * @return the actual number of editable rows in the table
	 */
	public int getRowCount()
	{
		// Keep at least 18 rows, plus one blank row after the last element for appending. For
		// example, 3 elements give 18 rows and 20 elements give 21.
		int n = getPopulatedRowCount() + 1;
		if (n < 18)
			return 18;
		return n;
	}

	/**
	 * @return the number of rows with data
	 */
	public int getPopulatedRowCount()
	{
		return headerFooterElements.size();
	}

	/**
	 * Is row/col an editable cell
	 * @param rowIndex row index
	 * @param colIndex col index
	 * @return true if editable
	 */
	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// Without design rights on the report, no cell is editable, including the blank append
		// row.
		if (!dataModel.canDesignReport(wiring.getReport()))
			return false;
		// Only the first blank row after the data can be edited; the filler rows below it stay
		// read-only.
		if (rowIndex > getPopulatedRowCount())
			return false;
		ReportHeaderFooterElement element = getHeaderFooterElement(rowIndex);
		// The blank row just past the data is editable so that typing in it can start a new
		// element through shouldAppend and appendRow.
		if ((element == null) && (rowIndex == getPopulatedRowCount()))
			return true;
		if (element == null)
			return false;
		// The Text column is editable only for type 0; other types do not take free text.
		if ((element.getType() != 0) && (colIndex == 5))
			return false;
		// The horizontal position is editable only while the horizontal alignment is 0; any other
		// alignment places the element without it.
		if ((element.getHorizontalAligmnent() != 0) && (colIndex == 2))
			return false;
		return true;
	}

	/**
	 * @param columnIndex column of interest
	 * @return the custom renderer for the column
	 */
	public TableCellRenderer getColumnRenderer(int columnIndex)
	{
		switch (columnIndex)
		{
		case 2:
		case 3:
		{
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;
		}

		default:
		{
			return super.getColumnRenderer(columnIndex);
		}
		}
	}

	/**
	 * @param columnIndex column of interest
	 * @return the custom editor for the column
	 */
	public TableCellEditor getColumnEditor(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
		{
			DefaultCellEditor ce = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, locations));
			// The location combo needs a double click to open, while the other combo columns open
			// on a single click.
			ce.setClickCountToStart(2);
			return ce;
		}

		case 1:
			return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, types));

		case 2:
		case 3:
		{
			// Positions are whole numbers from 0 to 20000, and the spinner steps them by 10.
			NumberSpinnerCellEditor he = new NumberSpinnerCellEditor(getApplication(), 0, 20000);
			he.getSpinnerModel().setStepSize(10);
			return he;
		}

		case 4:
			return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, alignments));

		default:
		{
			return super.getColumnEditor(columnIndex);
		}
		}
	}

	/**
	 * @param rowIndex row index
	 * @param colIndex column index
	 * @return true if user is allowed to add a row here
	 */
	public boolean shouldAppend(int rowIndex, int colIndex)
	{
		if (rowIndex == getPopulatedRowCount())
			return true;
		return false;
	}

	/**
	 * @return Create a new ReportHeaderFooterElement object with the appropriate defaults
	 */
	public ReportHeaderFooterElement createHeaderFooterElement()
	{
		ReportHeaderFooterElement element = new ReportHeaderFooterElement(wiring.getReport().getReportDefinition().getReportPage());
		try
		{
			// Clone the standard font and colour so that later edits to this element do not change
			// the report-wide default. If cloning fails, the element keeps whatever font the
			// constructor gave it.
			element.setFontAndColor((FontAndColor)wiring.getReport().getReportDefinition().getReportControl().getStdFontAndColor().clone());
		}
		catch (CloneNotSupportedException ex)
		{
			ex.printStackTrace();
		}
		return element;
	}
	
	/**
	 * Append a new row to the table
	 * @param rowIndex row index to append at
	 */
	public void appendRow(int rowIndex)
	{
		// The new element always goes at the end, whatever rowIndex is passed.
		headerFooterElements.add(createHeaderFooterElement());
		fireTableDataChanged();
	}

	/**
	 * @param rowIndex row index of interest
	 * @return the object at the row
	 */
	public Object getRowObject(int rowIndex)
	{
		return getHeaderFooterElement(rowIndex);
	}

	/**
	 * @param rowIndex row index
	 * @return the header footer element for the row
	 */
	public ReportHeaderFooterElement getHeaderFooterElement(int rowIndex)
	{
		if ((rowIndex < 0) || (rowIndex >= getPopulatedRowCount()))
			return null;
		return headerFooterElements.get(rowIndex);
	}

	/**
	 * Check row for changes
	 * @param rowIndex row index of changed row
	 */
	public void checkRow(int rowIndex)
	{
		fireTableDataChanged();
	}

	/**
	 * @param rowIndex row of interested cell
	 * @param columnIndex column of interested cell
	 * @return the value at row/column
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ReportHeaderFooterElement element = getHeaderFooterElement(rowIndex);
		if (element == null)
			return null;
		switch (columnIndex)
		{
		case 0:
		{
			// A LocalId built from the stored id is matched against the list, and the list's own
			// entry is returned so the combo editor can select it. The result is null when the id
			// has no entry.
			LocalId location = new LocalId(getApplication(), element.getLocation(), "");
			int locationIndex = locations.indexOf(location);
			if (locationIndex < 0)
				return null;
			return locations.get(locationIndex);
		}

		case 1:
		{
			LocalId type = new LocalId(getApplication(), element.getType(), "");
			int typeIndex = types.indexOf(type);
			if (typeIndex < 0)
				return null;
			return types.get(typeIndex);
		}

		case 2:
			return element.getPosition().x;

		case 3:
			return element.getPosition().y;

		case 4:
		{
			LocalId alignment = new LocalId(getApplication(), element.getHorizontalAligmnent(), "");
			int alignmentIndex = alignments.indexOf(alignment);
			if (alignmentIndex < 0)
				return null;
			return alignments.get(alignmentIndex);
		}

		case 5:
			return element.getText();

		default:
			return null;
		}
	}

	/**
	 * @param aValue new value of the cell
	 * @param rowIndex row of interested cell
	 * @param columnIndex column of interested cell
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		ReportHeaderFooterElement element = getHeaderFooterElement(rowIndex);
		if (element == null)
			return;
		switch (columnIndex)
		{
		case 0:
			if (aValue instanceof LocalId)
			{
				int location = ((LocalId)aValue).getId();
				element.setLocation(location);
			}
			break;

		case 1:
			if (aValue instanceof LocalId)
			{
				int type = ((LocalId)aValue).getId();
				element.setType(type);
			}
			// Changing the type changes whether Text is editable, so the Text cell is repainted.
			fireTableCellUpdated(rowIndex, 5);
			break;

		case 2:
			if (aValue instanceof Number)
			{
				int x = ((Number)aValue).intValue();
				Point pt = element.getPosition();
				// Build a new Point and store it with setPosition instead of changing the one
				// returned by getPosition.
				pt = new Point(x, pt.y);
				element.setPosition(pt);
			}
			break;

		case 3:
			if (aValue instanceof Number)
			{
				int y = ((Number)aValue).intValue();
				Point pt = element.getPosition();
				pt = new Point(pt.x, y);
				element.setPosition(pt);
			}
			break;

		case 4:
			if (aValue instanceof LocalId)
			{
				int alignment = ((LocalId)aValue).getId();
				element.setHorizontalAligmnent(alignment);
			}
			// Changing the alignment changes whether the horizontal position is editable, so that
			// cell is repainted.
			fireTableCellUpdated(rowIndex, 2);
			break;

		case 5:
			element.setText(aValue.toString());
			break;
		}
		// The report is marked dirty and the panel state refreshed after any edit to an existing
		// row, even when the value was not applied.
		dataModel.setDirty(wiring.getReport());
		headerFooterPanel.setComponentStates();
	}

	/**
	 * Called when a row is selected in the table
	 * @param rowObject the row object (may be null)
	 * @param rowIndex the row index
	 */
	public void rowSelectionChanged(Object rowObject, int rowIndex)
	{
		// A row index outside the data, such as the blank append row, passes null to the panel.
		headerFooterPanel.rowObjectChanged(getHeaderFooterElement(rowIndex));
	}

	/**
	 * @param row row to query about
	 * @return true if a row can be inserted below the row
	 */
	public boolean canInsertRowBelow(int row)
	{
		if (!dataModel.canDesignReport(wiring.getReport()))
			return false;
		else
			return super.canInsertRowBelow(row);
	}

	/**
	 * Insert a row below the selected row
	 * @param row row to insert below
	 */
	public void insertRowBelow(int row)
	{
		// Inserting below row r is the same as inserting above row r + 1. When r is the last
		// element, r + 1 equals the size and the new element is added at the end.
		insertRowAbove(row + 1);
	}

	/**
	 * @param row row to query about
	 * @return true if a row can be inserted above the row
	 */
	public boolean canInsertRowAbove(int row)
	{
		if (!dataModel.canDesignReport(wiring.getReport()))
			return false;
		else
			return super.canInsertRowAbove(row);
	}
	
	/**
	 * Insert a row above the selected row
	 * @param row row to insert above
	 */
	public void insertRowAbove(int row)
	{
		headerFooterElements.insertElementAt(createHeaderFooterElement(), row);
		dataModel.setDirty(wiring.getReport());
		fireTableDataChanged();
	}

	/**
	 * @param row row to query about
	 * @return true if a row can be deleted
	 */
	public boolean canDeleteRow(int row)
	{
		if (!dataModel.canDesignReport(wiring.getReport()))
			return false;
		else
			return super.canDeleteRow(row);
	}

	/**
	 * Delete a row
	 * @param row row to delete
	 * @param warning true if warning should be displayed
	 */
	public void deleteRow(int row, boolean warning)
	{
		headerFooterElements.removeElementAt(row);
		dataModel.setDirty(wiring.getReport());
		fireTableDataChanged();
	}

	/**
	 * @param col column to query about
	 * @return true if a row is sortable by column
	 */
	public boolean isColumnSortable(int col)
	{
		return true;
	}

	/**
	 * sort column
	 * @param col column to sort on
	 */
	public void sortColumn(int col)
	{
		// Let the base class update the sort state first, so isColumnSorted returns the order just
		// chosen.
		super.sortColumn(col);
		if (!isColumnSortable(col))
		   return;
	   // The elements themselves are reordered, so the new order is kept in the report definition.
	   Collections.sort(headerFooterElements, new SortHeaderFooterElements(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
	
	/**
	 * Sort header/footer elements
	 */
	private class SortHeaderFooterElements implements Comparator
	{
		private int col;
		private int order;
		
		/**
		 * Constructor
		 * @param col column to sort on
		 * @param order sort order
		 */
		public SortHeaderFooterElements(int col, int order)
		{
			this.col = col;
			this.order = order;
		}
		
		/**
		 * Comparator for the two objects
		 * @param o1 first object
		 * @param o2 second object
		 * @return the value 0 if o1 is equal to o2; a value less than 0 if o1 is numerically less than o2; and a value greater than 0 if o1 is numerically greater than o2.
		 */
		public int compare(Object o1, Object o2)
		{
			if ((o1 instanceof ReportHeaderFooterElement) && (o1 instanceof ReportHeaderFooterElement))
			{
				// order 0: unsorted, order 1: reversed
				if (order == 0)
					return 0;

				ReportHeaderFooterElement s1 = (ReportHeaderFooterElement)o1;
				ReportHeaderFooterElement s2 = (ReportHeaderFooterElement)o2;
				// Order 1 reverses the sort by swapping the operands rather than negating the
				// result.
				if (order == 1)
				{
					s1 = (ReportHeaderFooterElement)o2;
					s2 = (ReportHeaderFooterElement)o1;
				}
	
				// Columns 0, 1 and 4 sort by stored id, not by the localized text shown in the
				// cell.
				if (col == 0)
					return s1.getLocation() - s2.getLocation();
				else if (col == 1)
					return s1.getType() - s2.getType();
				else if (col == 2)
					return s1.getPosition().x - s2.getPosition().x;
				else if (col == 3)
					return s1.getPosition().y - s2.getPosition().y;
				else if (col == 4)
					return s1.getHorizontalAligmnent() - s2.getHorizontalAligmnent();
				else if (col == 5)
					return s1.getText().compareTo(s2.getText());
			}
			// Unknown columns and objects that are not elements compare as equal.
			return 0;
		}
	}
	
	private ReportDesignHeaderFooterPanel headerFooterPanel;
	private Vector<ReportHeaderFooterElement> headerFooterElements;
	private ReportingDataModel dataModel;
	private ReportDesignWiredDataModel wiring;
	private Vector<LocalId> locations;
	private Vector<LocalId> types;
	private Vector<LocalId> alignments;
}
