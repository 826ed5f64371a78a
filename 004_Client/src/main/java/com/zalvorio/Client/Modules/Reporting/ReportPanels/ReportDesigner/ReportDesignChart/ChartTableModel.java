/*
 * Lists a report's charts as a one-column table of chart types, where charts can be appended,
 * inserted, deleted, reordered and retyped. updateComponentFromModel takes the chart Vector from
 * the wiring by this component's id and keeps it in reportCharts. Every structural change calls
 * resequence so that seqNo equals the list index, and then reports a chart through setDirty.
 * Selecting a row, or changing a chart's type, passes that chart to the panel's rowObjectChanged,
 * which links this table to the rest of the chart designer. The move buttons work as in the rows
 * model, but they are enabled through the base insert and delete rules.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ImageCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class ChartTableModel extends BaseTableModel implements WiredComponent, ActionListener {
	private ReportDesignChartPanel panel;
	private ReportDesignWiredDataModel wiring;
	private int id;
	/**
	 * The chart types serve as the combo items in the editor and as the lookup list that turns a
	 * chart's type id into its display value.
	 */
	private Vector<LocalId> chartTypes;
	/**
	 * This holds the same Vector reference that the wiring returned, so the in-place add, remove
	 * and swap calls below act on that object.
	 */
	private Vector<ReportChart> reportCharts;
	private JButton moveUp;
	private JButton moveDown;
	
	public ChartTableModel(Application application, ReportDesignChartPanel panel, ReportDesignWiredDataModel wiring, int id) {
		super(application);
		this.panel = panel;
		this.wiring = wiring;
		this.id = id;
		chartTypes = CommonListsClient.getReportChartTypes(getApplication());
		reportCharts = new Vector<ReportChart>();
	}
	
	// WiredComponent============================================================
	@Override
	public void updateModelFromComponent() {}

	@SuppressWarnings("unchecked")
	@Override
	public void updateComponentFromModel() {
		Object o = wiring.getObject(getBaseComponentId());
		// A missing value, or a value that is not a Vector, resets the model to an empty list.
		if ( o==null
		  || !(o instanceof Vector) ) {
			reportCharts = new Vector<ReportChart>();
		} else {
			// The cast is unchecked, so the elements are assumed to be ReportChart.
			reportCharts = (Vector<ReportChart>)o;
			fireTableDataChanged();
		}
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
		return 1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Chart Type");
		default:
			return "";
		}
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 150;
		default:
			return 0;
		}
	}

	@Override
	public int getRowCount() {
		// Two rows are added beyond the charts, with a minimum of ten; 3 charts give 10 rows and 9
		// charts give 11.
		int rows = getPopulatedRowCount() + 2;
		if ( rows < 10 ) {
			return 10;
		}
		return rows;
	}
	
	@Override
	public int getPopulatedRowCount() {
		return reportCharts.size();
	}

	@Override
	public TableCellRenderer getColumnRenderer(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return new ChartTypeCellRenderer(getApplication());
		default:
			return null;
		}
	}

	@Override
	public TableCellEditor getColumnEditor(int columnIndex) {
		switch (columnIndex) {
		case 0:
			// This editor refreshes the toolbar and move buttons whenever its popup closes or is
			// cancelled.
			ComboBoxCellEditor chartTypeEditor = new ComboBoxCellEditor(chartTypes) {
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					super.popupMenuWillBecomeInvisible(e);
					this.setToolbar();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					super.popupMenuCanceled(e);
					this.setToolbar();
				}
				
				private void setToolbar() {
					// The refresh runs after the current event has been handled, so the selected
					// row and editing state are read once the closing popup has ended the edit.
					SwingUtilities.invokeLater( new Runnable() {
						@Override
						public void run() {
							int rowIndex = getBaseTable().getSelectedRow();
							getBaseTable().getAssembly().setToolBarState(rowIndex, 0);
							setUpDownButtons(rowIndex);
						}
					} );
				}
			};
			chartTypeEditor.setForceEndEditWhenPopupCloses(true);
			// Editing starts on a double click, so a single click only selects the row.
			chartTypeEditor.setClickCountToStart(2);
			return chartTypeEditor;
		default:
			return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ReportChart reportChart = getReportChart(rowIndex);
		if (reportChart == null)
			return null;
		switch (columnIndex) {
		case 0:
			// The display item is found with indexOf using a LocalId that carries the chart's type
			// id and an empty name; if no entry is equal, the cell is empty.
			int i = chartTypes.indexOf(new LocalId(getApplication(), reportChart.getChartType(), ""));
			return (i<0)?null:chartTypes.get(i);
		default:
			return null;
		}
	}
	
	@Override
	public void setValueAt(Object o, int rowIndex, int columnIndex) {
		ReportChart reportChart = getReportChart(rowIndex);
		if ( reportChart == null ) {
			return;
		} 
		switch (columnIndex) {
		case 0:
			if (!(o instanceof LocalId)) {
				return;
			}
			// After the type is set, the changed chart is passed to the panel's rowObjectChanged.
			reportChart.setChartType(((LocalId)o).getId());
			this.panel.rowObjectChanged(reportChart);
			break;
		default:
			break;
		}
		// Values that are not a LocalId return before this point, but any other column still marks
		// the chart dirty.
		setDirty(reportChart);
	}

	protected void setDirty(ReportChart reportChart) {
		wiring.updateObject(getBaseComponentId(), reportChart);
	}

	protected boolean isEditable() {
		return getWiring().getDataModel().canDesignCharts(getWiring().getReport());
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (!isEditable()) {
			return false;
		}
		// Rows up to and including the chart count can be edited; with 3 charts, rows 0 to 3 are
		// editable, and row 3 is the first blank row.
		if ( rowIndex <= getPopulatedRowCount() ) {
			return true;
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public boolean shouldAppend(int row, int col) {
		if (!isEditable()) {
			return false;
		}
		// Editing the first blank row, whose index equals the chart count, asks the base table to
		// append.
		if ( row == getPopulatedRowCount() ) {
			return true;
		}
		return super.shouldAppend(row, col);
	}

	/**
	 * The row argument is not used; the new chart always goes at the end of the list.
	 */
	public void appendRow(int row) {
		ReportChart repportChart = createReportChart();
		reportCharts.add(repportChart);
		resequence();
		setDirty(repportChart);
	}

	protected ReportChart getReportChart(int rowIndex) {
		if ( rowIndex < 0
		  || rowIndex >= getPopulatedRowCount() ) {
			return null;
		}
		return reportCharts.get(rowIndex);
	}

	@Override
	public Object getRowObject(int rowIndex) {
		return getReportChart(rowIndex);
	}
	
	@Override
	public boolean canInsertRowBelow(int row) {
		if (!isEditable()) {
			return false;
		}
		return super.canInsertRowBelow(row);
	}

	@Override
	public boolean canInsertRowAbove(int row) {
		if (!isEditable()) {
			return false;
		}
		return super.canInsertRowAbove(row);
	}

	@Override
	public boolean canDeleteRow(int row) {
		if (!isEditable()) {
			return false;
		}
		return super.canDeleteRow(row);
	}

	public void insertRowAbove(int row) {
		ReportChart reportChart = createReportChart();
		// Inserting at this index shifts later charts down, and insertRowBelow reuses this with
		// row+1.
		reportCharts.add(row,reportChart);
		resequence();
		fireTableDataChanged();
		setDirty(reportChart);
	}

	public void insertRowBelow(int row) {
		insertRowAbove(row+1);
	}

	private ReportChart createReportChart() {
		// Each new chart belongs to the current report definition, is initialised, and gets a
		// title FontAndColor built from the large bold font with white and black.
		ReportChart reportChart = new ReportChart(getWiring().getReport().getReportDefinition());
		reportChart.init();
		reportChart.setTitleFontAndColor(new FontAndColor(Application.getLargeFontBold(),Color.WHITE,Color.BLACK));
		return reportChart;
	}
	
	@Override
	public void deleteRow(int row, boolean warning) {
		ReportChart repportChart = getReportChart(row);
		if ( repportChart == null ) {
			return;
		}
		// The chart is removed, the remaining charts are renumbered, and the removed chart is the
		// one passed to setDirty.
		reportCharts.remove(row);
		resequence();
		setDirty(repportChart);
		fireTableDataChanged();
	}

	@Override
	public void checkRow(int row) {}

	@Override
	public boolean isColumnSortable(int col) {
		// Sorting is off, so the visible row order is always the list order that resequence
		// numbers.
		return false;
	}

	// Move Up Move Down=========================================================
	public void createUpDownButtons() {
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL,"Move Element Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL,"Move Element Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		setUpDownButtons(-1);
	}

	public void setUpDownButtons(int row) {
		if ( getMoveUp()==null 
		  || getMoveDown()==null ) {
			return;
		}
		boolean up = false;
		boolean down = false;
		if ( row<0 
		  || getBaseTable()==null 
		  || !getBaseTable().isEnabled()
		  || !isEditable()
		  || getBaseTable().isEditing() 
		  || getBaseTable().isAppending() 
		  || getBaseTable().isInserting() ) {
			// Do nothing if not editable
		} else {
			// Availability follows the base delete and insert rules; up also needs row > 0, and
			// reorder later rejects a move down from the last chart.
			if ( canDeleteRow(row)
			  && canInsertRowBelow(row) ) {
				down = true;
			}
			if ( canDeleteRow(row)
			  && canInsertRowAbove(row) 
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
		int row = getSelectedRow();
		ReportChart chart = getReportChart(row);
		if ( chart == null ) {
			return;
		}
		int newRow = row;
		if ( up ) {
			newRow = row - 1;
		} else {
			newRow = row + 1;
		}
		// For example, moving down from the last of 3 charts gives newRow 3, which equals the
		// size, so nothing moves.
		if ( newRow < 0 
		  || newRow >= getPopulatedRowCount() ) {
			return;
		}
		Collections.swap(reportCharts, row, newRow);
		resequence();
		setDirty(chart);
		fireTableDataChanged();
		getBaseTable().setSelectedCell(newRow, 0);
		getBaseTable().requestFocusInWindow();
    }
	
	@Override
	public void rowSelectionChanged(Object ro, int row) {
		setUpDownButtons(row);	
		// Selecting a chart row informs both the panel and the base class; a blank row sends null
		// to the panel and skips the base call.
		if ( ro != null
		  && ro instanceof ReportChart ) {
			this.panel.rowObjectChanged((ReportChart)ro);
			super.rowSelectionChanged(ro, row);
		} else {
			this.panel.rowObjectChanged(null);
		}
	}
	
	// Private===================================================================
	public ReportDesignWiredDataModel getWiring() {
		return wiring;
	}

	/**
	 * After rows 1 and 2 of three charts are swapped, this gives the charts seqNo 0, 1 and 2 in
	 * their new order.
	 */
	private void resequence() {
		int i = 0;
		for ( ReportChart reportChart: reportCharts ) {
			reportChart.setSeqNo(i);
			i++;
		}
	}
	
	// Renderer==================================================================
	private class ChartTypeCellRenderer extends ImageCellRenderer {
		public ChartTypeCellRenderer(Application application) {
			super(application);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The base renderer gets a null value, so the icon and text are set below from the
			// chart instead.
			JLabel c = (JLabel)super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);

			ReportChart reportChart = getReportChart(row);
			if ( reportChart == null ) {
				c.setIcon(null);
				c.setText("");
				return c;
			}
			int chartType = reportChart.getChartType();
			// The icon is chosen by type-id range: below 10 uses CHART, 10 to 13 uses SPREAD, and
			// 14 or more uses LINE_CHART; type 12, for example, gets SPREAD.
			Icon icon = (chartType < 10)
					  ?  ChartTableModel.this.getApplication().getImage(UIConstants.CHART)
					  :  (chartType < 14)
					  ? ChartTableModel.this.getApplication().getImage(UIConstants.SPREAD)
					  : ChartTableModel.this.getApplication().getImage(UIConstants.LINE_CHART);
			c.setIcon(icon);
			c.setText(value == null ? "" : value.toString());
			// The table's own colours are applied here whether or not the row is selected.
			c.setForeground(table.getForeground());
			c.setBackground(table.getBackground());
			return c;
		}
	}
}
