/*
 * Presents the rows of the report definition's current chart as a seven-column table: report row,
 * select, explode, default-name flag, row name, reverse sign and series colour. Rows are read from
 * the current chart on every call rather than copied. An edit changes the ReportChartRow in place
 * and then hands that row to the wiring under this component's id. Whether a cell can be edited
 * depends on the design permission, the row's selected flag and the chart's kind and series
 * layout. createUpDownButtons must run once the base table exists; selection changes then enable
 * the buttons, and clicking them swaps rows and renumbers their seqNo.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.IncompatibleLookAndFeelException;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.ColorComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ColorCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartRow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class ChartRowsTableModel extends BaseTableModelStatic implements WiredComponent, ActionListener {
	private ReportDesignChartPanel panel;
	private ReportDesignWiredDataModel wiring;
	private int id;
	private JButton moveUp;
	private JButton moveDown;
	/**
	 * Shared by every colour-column editor; it stays null when the constructor throws
	 * IncompatibleLookAndFeelException.
	 */
	private JColorComboBox colorComboBox;
	
	public ChartRowsTableModel(Application application, ReportDesignChartPanel panel, ReportDesignWiredDataModel wiring, int id) {
		super(application);
		this.panel = panel;
		this.wiring = wiring;
		this.id = id;
		try {
			// On failure colorComboBox is left null, and that null is what getColumnEditor passes
			// to ColorComboBoxCellEditor for column 6.
			colorComboBox = new JColorComboBox(getApplication(), getApplication().getImage(UIConstants.COLOR_FILL));
		} catch (IncompatibleLookAndFeelException e) {
			// skip
		}
	}
	
	public ReportChart getReportChart() {
		// Callers such as getValueAt and isCellEditable use this without a null check, but only
		// after a row was found, and a row can only be found when a current chart exists.
		return getWiring().getReport().getReportDefinition().getCurrentChart();
	}

	public List<ReportChartRow> getReportChartRows() {
		ReportChart reportChart = getReportChart();
		if ( reportChart==null ) {
			// A new empty list is returned when no chart is current, so every row lookup gives
			// null and the table shows only blank rows.
			return new ArrayList<ReportChartRow>();
		}
		// The chart's own list is returned, which is why reorder can swap entries in it directly.
		return reportChart.getReportChartRows();
	}
	
	// WiredComponent============================================================
	@Override
	public void updateModelFromComponent() {}

	@Override
	public void updateComponentFromModel() {
		wiring.getObject(getBaseComponentId());
		// Cells are read live from the current chart, so firing a data change is enough to show a
		// different chart's rows.
		fireTableDataChanged();
	}

	@Override
	public WiredDataModel getDataModel() {
		return getWiring();
	}

	@Override
	public JComponent getBaseComponent() {
		return getBaseTable();
	}

	@Override
	public int getBaseComponentId() {
		return id;
	}
	
	// TableModel Inherited======================================================
	@Override
	public int getColumnCount() {
		// Column indexes 0 to 6 must stay in step with the switches in the name, width, renderer,
		// editor, value and editability methods.
		return 7;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Report Row");
		case 1:
			return getApplication().getLocalName("Select");
		case 2:
			return getApplication().getLocalName("Explode\nRow");
		case 3:
			return getApplication().getLocalName("Default\nRow Name");
		case 4:
			return getApplication().getLocalName("Row Name");
		case 5:
			return getApplication().getLocalName("Reverse\nSeries Sign");
		case 6:
			return getApplication().getLocalName("Color");
		default:
			return "";
		}
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 100;
		case 1:
			return 45;
		case 2:
			return 50;
		case 3:
			return 70;
		case 4:
			return 130;
		case 5:
			return 70;
		case 6:
			return 40;
		default:
			return 0;
		}
	}

	@Override
	public int getRowCount() {
		// At least ten rows are shown; with 3 chart rows the table has 10, and rows 3 to 9 are
		// blank because getReportChartRow returns null for them.
		int rows = getPopulatedRowCount();
		if ( rows < 10 ) {
			return 10;
		}
		return rows;
	}
	
	@Override
	public int getPopulatedRowCount() {
		return getReportChartRows().size();
	}

	@Override
	public TableCellRenderer getColumnRenderer(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return null;
		case 1:
		case 2:
		case 3:
		case 5:
			// The four Boolean columns share the check-box renderer here and the check-box editor
			// below, with a new instance per call.
			return new CheckBoxCellRenderer(getApplication());
		case 6:
			return new ColorCellRenderer(getApplication());
		default:
			return null;
		}
	}

	@Override
	public TableCellEditor getColumnEditor(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return null;
		case 1:
		case 2:
		case 3:
		case 5:
			return new CheckBoxCellEditor();
		case 6:
			return new ColorComboBoxCellEditor(colorComboBox);
		default:
			return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ReportChartRow reportChartRow = getReportChartRow(rowIndex);
		if (reportChartRow == null)
			return null;
		switch (columnIndex) {
		case 0:
			return reportChartRow.getReportRow();
		case 1:
			return reportChartRow.isRowSelected();
		case 2:
			return reportChartRow.isExplodeRow();
		case 3:
			return reportChartRow.isUseDefaultRowName();
		case 4:
			// Shows the default name while the default flag is set, and the stored name otherwise;
			// setValueAt on column 3 refreshes this cell.
			return reportChartRow.isUseDefaultRowName()?reportChartRow.getDefaultRowName():reportChartRow.getRowName();
		case 5:
			return reportChartRow.isReverseSeriesSign();
		case 6:
			// A colour is shown only for a selected row when the chart does not use default series
			// colours, and either a bar chart has series not in columns or a pie chart has series
			// in columns. For example, a bar chart with series in columns breaks out here and
			// returns null, as does any chart that is neither bar nor pie.
			if ( getReportChart().isUseDefaultSeriesColor() ) {
				break;
			}
			if ( getReportChart().isBarChart() ) {
				if ( getReportChart().isSeriesInColumn() ) {
					break;
				} else {
					return (reportChartRow.isRowSelected())?reportChartRow.getSeriesColor():null;
				}
			}
			if ( getReportChart().isPieChart() ) {
				if ( !getReportChart().isSeriesInColumn() ) {
					break;
				} else {
					return (reportChartRow.isRowSelected())?reportChartRow.getSeriesColor():null;
				}
			}
			break;
		default:
			break;
		}
		return null;
	}
	
	@Override
	public void setValueAt(Object o, int rowIndex, int columnIndex) {
		ReportChartRow reportChartRow = getReportChartRow(rowIndex);
		// A null value or a blank padding row is ignored, and nothing is marked dirty.
		if ( o == null
		  || reportChartRow == null ) {
			return;
		}
		switch (columnIndex) {
		case 0:
			// Column 0 changes nothing, but it still reaches setDirty below.
			break;
		case 1:
			if (!(o instanceof Boolean)) {
				return;
			}
			reportChartRow.setRowSelected((Boolean)o);
			// The whole row is repainted because the selected flag decides whether other cells are
			// editable and whether the colour is shown.
			fireTableRowsUpdated(rowIndex,rowIndex);
			break;
		case 2:
			if (!(o instanceof Boolean)) {
				return;
			}
			reportChartRow.setExplodeRow((Boolean)o);
			break;
		case 3:
			if (!(o instanceof Boolean)) {
				return;
			}
			reportChartRow.setUseDefaultRowName((Boolean)o);
			// Column 4 displays either the default or the custom name depending on this flag, so
			// it must be redrawn too.
			fireTableCellUpdated(rowIndex, columnIndex+1);
			break;
		case 4:
			// Any non-null value is accepted here and stored through toString, with no type check.
			reportChartRow.setRowName(o.toString());
			break;
		case 5:
			if (!(o instanceof Boolean)) {
				return;
			}
			reportChartRow.setReverseSeriesSign((Boolean)o);
			break;
		case 6:
			if (!(o instanceof Color)) {
				return;
			}
			reportChartRow.setSeriesColor((Color)o);
			break;
		default:
			break;
		}
		// Each accepted edit is reported to the wiring with this component's id and the changed
		// row.
		setDirty(reportChartRow);
	}

	protected void setDirty(ReportChartRow reportChartRow) {
		wiring.updateObject(getBaseComponentId(), reportChartRow);
	}

	protected boolean isEditable() {
		// This permission for the wired report gates cell editing and the move buttons.
		return getWiring().getDataModel().canDesignCharts(getWiring().getReport());
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (!isEditable()) {
			return false;
		}
		ReportChartRow reportChartRow = getReportChartRow(rowIndex);
		if ( reportChartRow == null
		  || columnIndex == 0 ) {
			return false;
		}
		// While a row is unselected, only the Select column (index 1) can be changed.
		if ( !reportChartRow.isRowSelected() ) {
			if ( columnIndex != 1 ) {
				// only select may be changed
				return false;
			}
		}
		switch (columnIndex) {
		case 0:
			return false;
		case 1:
			break;
		case 2:
			if ( !getReportChart().isSeriesInColumn() ) {
				// explode row only applies to series in columns
				return false;
			}
			// Explode is further limited to rows whose report row has type 0, which requires
			// getReportRow to be non-null here.
			if ( reportChartRow.getReportRow().getRowType() != 0 ) {
				return false;
			}
			break;
		case 3:
			break;
		case 4:
			if ( reportChartRow.isUseDefaultRowName() ) {
				return false;
			}
			break;
		case 5:
			// Reverse sign is editable only when series are not in columns and the chart is not a
			// pie chart.
			if ( getReportChart().isSeriesInColumn() 
			  || getReportChart().isPieChart() ) {
				return false;
			}
			break;
		case 6:
			// These checks follow the bar and pie rules of getValueAt column 6. A chart that is
			// neither bar nor pie passes all of them and stays editable here.
			if ( getReportChart().isUseDefaultSeriesColor() ) {
				return false;
			}
			if ( getReportChart().isBarChart() 
			  && getReportChart().isSeriesInColumn() ) {
				return false;
			}
			if ( getReportChart().isPieChart() 
			  && !getReportChart().isSeriesInColumn() ) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	protected ReportChartRow getReportChartRow(int rowIndex) {
		// Negative indexes and indexes of the padding rows added by getRowCount give null.
		if ( rowIndex < 0
		  || rowIndex >= getPopulatedRowCount() ) {
			return null;
		}
		return getReportChartRows().get(rowIndex);
	}

	@Override
	public Object getRowObject(int rowIndex) {
		return getReportChartRow(rowIndex);
	}
	
	// Move Up Move Down=========================================================
	public void createUpDownButtons() {
		// The buttons come from the base table's assembly, so the table must be attached first;
		// setUpDownButtons(-1) then starts both disabled.
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL,"Move Element Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL,"Move Element Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		setUpDownButtons(-1);
	}

	public void setUpDownButtons(int row) {
		// Nothing happens until createUpDownButtons has created both buttons.
		if ( getMoveUp()==null 
		  || getMoveDown()==null ) {
			return;
		}
		boolean up = false;
		boolean down = false;
		// Both buttons stay disabled when no row is given, the table is disabled, the user lacks
		// permission, or an edit, append or insert is in progress.
		if ( row<0 
		  || getBaseTable()==null 
		  || !getBaseTable().isEnabled()
		  || !isEditable()
		  || getBaseTable().isEditing() 
		  || getBaseTable().isAppending() 
		  || getBaseTable().isInserting() ) {
			// Do nothing if not editable
		} else {
			// With 4 rows: row 0 enables only down, row 3 enables only up, and rows 1 and 2 enable
			// both; a padding row such as 5 enables neither.
			if ( row < getPopulatedRowCount()-1
			  && row >= 0 ) {
				down = true;
			}
			if ( row <= getPopulatedRowCount()-1
			  && row > 0 ) {
				up = true;
			}
		}
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);
	}

	public JButton getMoveUp() {
		return moveUp;
	}

	public JButton getMoveDown() {
		return moveDown;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if ( actionEvent.getSource().equals(getMoveUp()) ) {
			reorder(true);
		} else if ( actionEvent.getSource().equals(getMoveDown()) ) {
			reorder(false);
		} else {
			return;
		}
	}

	protected void reorder(boolean up) {
		// A blank or out-of-range selection finds no row and returns early.
		int row = getSelectedRow();
		ReportChartRow chart = getReportChartRow(row);
		if ( chart == null ) {
			return;
		}
		int newRow = row;
		if ( up ) {
			newRow = row - 1;
		} else {
			newRow = row + 1;
		}
		if ( newRow < 0 
		  || newRow >= getPopulatedRowCount() ) {
			return;
		}
		// After the swap, seqNo is rewritten as 0 to n-1 in list order so each stored number
		// matches the row's new position.
		Collections.swap(getReportChartRows(), row, newRow);
		int sq = 0;
		for ( ReportChartRow r : this.getReportChartRows() ) {
			r.setSeqNo(sq);
			sq++;
		}
		// The moved row is the object handed to the wiring.
		setDirty(chart);
		fireTableDataChanged();
		// The selection follows the moved row to its new index, and focus returns to the table so
		// the next click or key acts there.
		getBaseTable().setSelectedCell(newRow, 0);
		getBaseTable().requestFocusInWindow();
    }
	
	@Override
	public void rowSelectionChanged(Object ro, int row) {
		// The move buttons are refreshed for the new row before the base class handles the
		// selection change.
		setUpDownButtons(row);	
		super.rowSelectionChanged(ro, row);
	}
	
	public ReportDesignWiredDataModel getWiring() {
		return wiring;
	}

}
