/*
 * Backs the report designer's column grid, where each populated row is one ReportColumn and the
 * six grid columns show its type, source column, YTD flag, version, year and one-based position.
 * The row list is taken by reference from the wiring object stored under this component's id, so
 * inserts, deletes and moves change that wired vector directly. Every edit ends in setDirty, which
 * hands the changed column back to the wiring and refreshes the panel's component states.
 * Structural changes renumber seqNo from zero and call FormulaAdapter.adjustFormula so formulas
 * follow the new positions. updateComponentFromModel expects getColumnEditor(1) to have already
 * created columnsCombo.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.ComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.FormulaAdapter;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReportColumnsTableModel extends BaseTableModel implements WiredComponent, ActionListener {

	private Application application;
	private Report report;
	private ReportDesignColumnsPanel panel;
	private ReportDesignWiredDataModel wiring;
	private ReportingDataModel dataModel;
	private int id;
	
	/**
	 * Replaced wholesale by setReportColumns; structural edits mutate this vector in place.
	 */
	private Vector<ReportColumn> reportColumns = new Vector<ReportColumn>();
	
	private Vector<LocalId> columnTypes;

	/**
	 * Ids of the two pseudo entries offered in the source-column combo; setValueAt compares a
	 * chosen LocalId's id against these to raise the run-time or rollup flag.
	 */
	private static int RUNTIME = 98;
	private static int ROLLUP = 99;
	
	/**
	 * The same run-time entry also heads the version and year combos, where setValueAt treats any
	 * LocalId as run-time.
	 */
	private LocalId runTimeLocalId;
	private LocalId rollupLocalId;

	private JButton moveUp;
	private JButton moveDown;

	private SearchableComboBox columnsCombo;

	
	public ReportColumnsTableModel(Application application, ReportDesignColumnsPanel panel, ReportDesignWiredDataModel wiring, int id) {
		super(application);
		this.application = application;
		this.panel = panel;
		this.wiring = wiring;
		this.dataModel = wiring.getDataModel();
		this.report = wiring.getReport();
		this.id = id;
		columnTypes = CommonListsClient.getReportColumnTypesList(getApplication());
		runTimeLocalId = new LocalId(getApplication(), RUNTIME, "<Run-time>");
		rollupLocalId = new LocalId(getApplication(), ROLLUP, "<Rollup>");
	}
	
	/**
	 * Left empty because each cell edit already pushes its column to the wiring through setDirty.
	 */
	@Override
	public void updateModelFromComponent() {
	}

	@Override
	public void updateComponentFromModel() {
		// A missing or non-Vector object gives an empty list, so the grid then shows only blank
		// padding rows.
		Object object = wiring.getObject(getBaseComponentId());
		if (object != null && object instanceof Vector)
			setReportColumns((Vector)object);
		else
			setReportColumns(new Vector<ReportColumn>());
		// Reloads the source-column choices, since the report's column source may differ after a
		// model change.
		columnsCombo.setVector(getColumnList());
	}

	@Override
	public WiredDataModel getDataModel() {
		return wiring;
	}

	@Override
	public int getBaseComponentId() {
		return id;
	}

	@Override
	public JComponent getBaseComponent() {
		return getBaseTable();
	}
 
	/**
	 * Indexes outside the list, including the blank padding rows, give null, which callers treat
	 * as no column.
	 */
	private ReportColumn getReportColumn(int rowIndex) {
		if (rowIndex >=0 && rowIndex < getReportColumns().size())
			return getReportColumns().elementAt(rowIndex);
		else
			return null; 
	}
	
	public Object getRowObject(int rowIndex) {
		return getReportColumn(rowIndex);
	}

	private ReportColumn createColumn() {
		ReportColumn column = new ReportColumn(getReport().getReportDefinition());
		return column;
	}
	
	/**
	 * Keeps seqNo equal to the vector index; inserting at 1 into [A,B,C] gives A=0, new=1, B=2,
	 * C=3.
	 */
	private void resequence() {
		int i = 0;
		for (ReportColumn reportColumn : getReportColumns()) {
			reportColumn.setSeqNo(i);
			i++;
		}
	}
	
	public int getPopulatedRowCount()  {
		return getReportColumns().size(); 
	}
	
	/**
	 * At least 15 rows are shown, otherwise two blank rows follow the data; 3 columns give 15
	 * rows, 20 columns give 22.
	 */
	public int getRowCount() {
		if (getPopulatedRowCount() + 2 < 15)
				return 15;
		return getPopulatedRowCount() + 2;
	}
	
	public int getColumnCount() {
		return 6;
	}
	
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0 : return getApplication().getLocalName("Column Type");
		case 1 : return getApplication().getLocalName("View / Class column");
		case 2 : return getApplication().getLocalName("YTD");
		case 3 : return getApplication().getLocalName("Version");
		case 4 : return getApplication().getLocalName("Year");
		case 5 : return getApplication().getLocalName("#");
		}
		return "";
	}

	/**
	 * Columns 1 and 3 fall to the default width of 115.
	 */
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0 : return 110;
		case 2 : return 30;
		case 4 : return 70;
		case 5 : return 30;
		default : return 115;
		}
	}

	/**
	 * YTD draws as a check box and the position number is right aligned; other columns get null.
	 */
	public TableCellRenderer getColumnRenderer(int columnIndex) {
		switch (columnIndex) {
		case 2 : return new CheckBoxCellRenderer(getApplication());
		case 5 : {
			BaseTextFieldCellRenderer renderer = new BaseTextFieldCellRenderer(application);
			renderer.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return renderer;
		}
		}
		return null;
	}
	
	public TableCellEditor getColumnEditor(int columnIndex) {
		switch (columnIndex) {
		case 0 : {
			// Edits start on a double click, and closing the popup ends the edit so the chosen
			// type is applied at once.
			ComboBoxCellEditor typesEditor = new ComboBoxCellEditor(columnTypes);
			typesEditor.setForceEndEditWhenPopupCloses(true);
			typesEditor.setClickCountToStart(2);
			typesEditor.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					setToolbar();
				}
				public void popupMenuCanceled(PopupMenuEvent e) {
					setToolbar();
				}
				// Deferred with invokeLater so toolbar and move-button states are read from the
				// selection after the popup has closed.
				private void setToolbar() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							int rowIndex = getBaseTable().getSelectedRow();
							getBaseTable().getAssembly().setToolBarState(rowIndex, 0);
							setUpDownButtons(rowIndex);
						}
					});
				}
			});
			return typesEditor;
		}
		case 1 : {
			// Kept in a field so updateComponentFromModel can reload its items; each call here
			// builds a new combo.
			columnsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, getColumnList());
			return new DefaultCellEditor(columnsCombo);
		}
		case 2 : {
			return new CheckBoxCellEditor();
		}
		case 3 : {
			// The run-time entry is listed first, ahead of the report set's design versions.
			Vector versions = new Vector();
			versions.add(runTimeLocalId);
			versions.addAll(wiring.getDataModel().getReportSet().getReportDesignElements().getVersions());
			JComboBox versionsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, versions);
			return new DefaultCellEditor(versionsCombo);
		}
		case 4 : {
			Vector years = new Vector();
			years.add(runTimeLocalId);
			years.addAll(wiring.getDataModel().getReportSet().getReportDesignElements().getYears());
			JComboBox yearsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, years);
			return new DefaultCellEditor(yearsCombo);
		}
		}
		return null;
	}
	
	/**
	 * Always begins with the run-time and rollup entries, then adds class columns for source type
	 * 0 or view columns for source type 1; any other source type yields just the two entries.
	 */
	private Vector getColumnList() {
		Vector classColumns = new Vector();
		classColumns.add(runTimeLocalId);		
		classColumns.add(rollupLocalId);		
		switch (report.getReportDefinition().getReportControl().getColumnSourceType()) {
			case 0 : classColumns.addAll(getReport().getReportDefinition().getReportControl().getColumnSourceClassOutline().getClassColumns());
					break;
			case 1 : classColumns.addAll(getReport().getReportDefinition().getReportControl().getColumnSourceView().getViewDefinition().getViewColumns());
					break;			
		}
		return classColumns;
	}
	
	private boolean isEditable() {
		return getWiring().getDataModel().canDesignReport(getReport());
	}

	/**
	 * Checks run in order: design permission, the read-only position column, then rules for the
	 * row's column type. Only type 1 columns can edit columns 1 to 4. YTD is locked for rollup
	 * columns, and for columns that are not run-time unless their base class column exists and is
	 * included in YTD. The type of the only title column (type 0) cannot be changed. Remaining
	 * populated rows are editable; blank rows defer to the base class.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (!isEditable())
			return false;
		if (columnIndex == 5)  
			return false;
		ReportColumn reportColumn = getReportColumn(rowIndex);
		if (reportColumn != null) {
			if (columnIndex > 0 && reportColumn.getColumnType() != 1)
				return false;
			if (columnIndex == 2 && reportColumn.getColumnType() == 1) {
				if (reportColumn.isRollup())
					return false;
				if (!reportColumn.isRunTimePeriod()) {
					ClassColumn baseClassColumn = reportColumn.getBaseClassColumn();
					if (baseClassColumn == null)
						return false;
					if (!baseClassColumn.isIncludeInYTD())
						return false;
				}	
			}
			if (columnIndex == 0 && reportColumn.getColumnType() == 0 && isSingleTitleColumn())
				return false;
		}
		if (rowIndex <= getPopulatedRowCount() - 1 && columnIndex >= 0)
			return true;
		return super.isCellEditable(rowIndex, columnIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ReportColumn reportColumn = getReportColumn(rowIndex);
		if (reportColumn == null)
			return null;
		switch (columnIndex) {
			case 0 : {
				// Builds a probe with the type id and, when columnTypes holds an equal entry,
				// returns that listed entry instead so its display name is shown.
				LocalId type = new LocalId(getApplication(), reportColumn.getColumnType(), "");
				int typeIndex = columnTypes.indexOf(type);
				if (typeIndex >= 0)
					type = columnTypes.elementAt(typeIndex);
				return type;
			}
			// Only type 1 columns show a source; run-time is checked before rollup, then the class
			// or view column is chosen by the report's source type.
			case 1 : { 
				if (reportColumn.getColumnType() != 1)
					return "";
				if (reportColumn.isRunTimePeriod())
					return runTimeLocalId;
				if (reportColumn.isRollup())
					return rollupLocalId;
				if (getReport().getReportDefinition().getReportControl().getColumnSourceType() == 0)
					return reportColumn.getClassColumn();
				if (getReport().getReportDefinition().getReportControl().getColumnSourceType() == 1)
					return reportColumn.getViewColumn();
				return null;
			}
			case 2 : return reportColumn.isYearToDate();
			case 3 : {
				if (reportColumn.getColumnType() != 1)
					return "";
				if (reportColumn.isRunTimeVersion())
					return runTimeLocalId;
				if (reportColumn.getColumnType() == 3)
					return reportColumn.getLookupVersion();
				return reportColumn.getVersion();
			}
			case 4 : {
				if (reportColumn.getColumnType() != 1)
					return "";
				if (reportColumn.isRunTimeYear())
					return runTimeLocalId;
				if (reportColumn.getColumnType() == 3)
					return reportColumn.getLookupYear();
				return reportColumn.getYear();
			}
			// Shown one-based, so seqNo 0 displays as "1".
			case 5 : return Integer.toString(reportColumn.getSeqNo() + 1);
		}
		return null;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		ReportColumn reportColumn = getReportColumn(rowIndex);
		if (reportColumn == null)
			return;
		switch (columnIndex) {
			case 0 : {
				// Values that are not LocalId are ignored without firing updates or marking the
				// column dirty.
				if (!(value instanceof LocalId))
					return;
				int columnType = ((LocalId)value).getId();
				reportColumn.setColumnType(columnType);
				break;
			}
			case 1 : {
				if (value instanceof LocalId) {
					int type = ((LocalId)value).getId();
					// Both flags are cleared before applying the choice, so at most one of
					// run-time, rollup or a specific column stays selected.
					reportColumn.setRunTimePeriod(false);
					reportColumn.setRollup(false);
					if (type == RUNTIME) 
						reportColumn.setRunTimePeriod(true);
					if (type == ROLLUP) 
						reportColumn.setRollup(true);
				}
				if (value instanceof ClassColumn) {
					reportColumn.setRunTimePeriod(false);
					reportColumn.setRollup(false);
					reportColumn.setClassColumn((ClassColumn) value);
				}
				if (value instanceof ViewColumn) {
					reportColumn.setRunTimePeriod(false);
					reportColumn.setRollup(false);
					reportColumn.setViewColumn((ViewColumn) value);
				}
				break;
			}
			case 2 : {
				if (!(value instanceof Boolean))
					return;
				reportColumn.setYearToDate((Boolean)value);
				break;
			}
			case 3 : {
				// Any LocalId here is the run-time entry; a Version clears the run-time flag and
				// sets it, while any other value only clears the flag.
				if (value instanceof LocalId) {
					reportColumn.setRunTimeVersion(true);
				} else {
					reportColumn.setRunTimeVersion(false);
					if (value instanceof Version)
						reportColumn.setVersion((Version)value);
				}
				break;
			}
			case 4 : {
				if (value instanceof LocalId) {
					reportColumn.setRunTimeYear(true);
				} else {
					reportColumn.setRunTimeYear(false);
					if (value instanceof Year)
						reportColumn.setYear((Year)value);
				}
				break;
			}
		}
		// After any handled change the row is repainted, the panel is told the current column
		// changed, and the wiring is updated.
		fireTableRowsUpdated(rowIndex, rowIndex);
		panel.rowObjectChanged(reportColumn);
		setDirty(reportColumn);
	}

	/**
	 * Pushes the changed column to the wiring under this component's id, then lets the panel
	 * refresh its enabled states.
	 */
	private void setDirty(ReportColumn reportColumn) {
		wiring.updateObject(getBaseComponentId(), reportColumn);
		panel.setComponentStates();
	}

	/**
	 * Row appending, inserting and deleting are all refused when the user cannot design this
	 * report.
	 */
	public boolean shouldAppend(int row, int col) {
		if (!isEditable())
			return false;
		return super.shouldAppend(row, col);
	}

	public void checkRow(int rowIndex) {
	}

	public boolean canInsertRowBelow(int row) {
		if (!isEditable())
			return false;
		return super.canInsertRowBelow(row);
	}

	public boolean canInsertRowAbove(int row) {
		if (!isEditable())
			return false;
		return super.canInsertRowAbove(row);
	}

	public boolean canDeleteRow(int row) {
		if (!isEditable())
			return false;
		ReportColumn reportColumn = getReportColumn(row);
		// The last remaining title column cannot be deleted.
		if (reportColumn != null && reportColumn.getColumnType() == 0 && isSingleTitleColumn())
			return false;
		return super.canDeleteRow(row);
	}

	/**
	 * Counts title columns over the report definition's column list; zero or one both count as
	 * single.
	 */
	private boolean isSingleTitleColumn() {
		int titleColumns = 0;
		for (ReportColumn c : getReport().getReportDefinition().getReportColumns()) {
			if (c.getColumnType() == 0)
				titleColumns++;
		}
		if (titleColumns <= 1)
			return true;
		return false;
	}

	public void insertRowBelow(int row) {
		// Inserting below row r is an insert above r+1, so the same formula adjustment applies.
		insertRowAbove(row + 1);
	}

	/**
	 * The new column is placed and renumbered before adjustFormula runs, so formulas are shifted
	 * against the new positions.
	 */
	public void insertRowAbove(int row) {
		ReportColumn reportColumn = createColumn();
		getReportColumns().insertElementAt(reportColumn, row);
		resequence();
		FormulaAdapter.adjustFormula(application, (List) getReportColumns(), FormulaAdapter.INSERT, row, row);
		fireTableDataChanged();
		setDirty(reportColumn);
	}
	
	/**
	 * The row argument is not used; the new column always goes to the end, and no formula
	 * adjustment is made because no existing column changes position.
	 */
	public void appendRow(int row) {
		ReportColumn reportColumn = createColumn();
		getReportColumns().addElement(reportColumn);
		resequence();
		fireTableDataChanged();
		setDirty(reportColumn);
	}

	/**
	 * With warning set, anything but a Yes answer cancels. The definition's cells that belong to
	 * the removed column are dropped with it, then positions are renumbered and formulas adjusted
	 * for the deleted index.
	 */
	public void deleteRow(int row, boolean warning) {
		ReportColumn reportColumn = getReportColumn(row);
		if (reportColumn == null)
			return;
		if (warning) {
			int choice = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete selected column")+getApplication().getLocalName("?"), 	
					getApplication().getLocalName("Warning"),JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION)
				return;
		}
		getReportColumns().removeElementAt(row);
		Vector<ReportCell> removeCells = new Vector<ReportCell>();
		// Matches are collected first and removed afterwards, so the cell list is not changed
		// while it is being iterated.
		for (ReportCell cell : getReport().getReportDefinition().getReportCells()) {
			if (cell.getReportColumn().equals(reportColumn))
				removeCells.add(cell);
		}
		getReport().getReportDefinition().getReportCells().removeAll(removeCells);
		resequence();
		FormulaAdapter.adjustFormula(application, (List) getReportColumns(), FormulaAdapter.DELETE, row, row, false);
		setDirty(reportColumn);
		fireTableDataChanged();
	}

	/**
	 * Repaints only the selected row, and only when it holds a column.
	 */
	public void updateCurrentRow() {
		int row = getBaseTable().getSelectedRow();
		if (row >=0 && row < getPopulatedRowCount())
			fireTableRowsUpdated(row, row);
		else
			return;
	}

	/**
	 * Needs the table's assembly to exist; both buttons start disabled because -1 means no
	 * selection.
	 */
	public void createUpDownButtons() {
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		setUpDownButtons(-1);
	}
	
	/**
	 * Both buttons stay disabled without a selection, when the table is disabled or read-only, or
	 * while it is editing, appending or inserting. Down follows canInsertRowBelow, and up also
	 * needs a row above; moving past the last row is rejected in actionPerformed.
	 */
	public void setUpDownButtons(int row) {
		if (getMoveUp() == null || getMoveDown() == null)
			return;
		boolean up = false;
		boolean down = false;
		if (row < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !isEditable() || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting()) {
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
			return;
		}
		if (canInsertRowBelow(row))
			down = true;
		if (canInsertRowAbove(row) && row > 0)
			up = true;
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);
	}
	
	
	public JButton getMoveUp() {
		return moveUp;
	}
	
	public JButton getMoveDown() {
		return moveDown;
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		int row = getSelectedRow();
		ReportColumn reportColumn = getReportColumn(row);
		if (reportColumn == null)
			return;
		// Commits any open cell edit before the rows are reordered.
		endEdit();
		int newRow = row;
		// Defaults to moving up; an event from any other source returns before anything changes.
		int moveAction = FormulaAdapter.MOVE_UP; 
		if (actionEvent.getSource().equals(getMoveUp())) 
			newRow = row - 1;
		else
		if (actionEvent.getSource().equals(getMoveDown())) {
			newRow = row + 1;
			moveAction = FormulaAdapter.MOVE_DOWN;
		} else
			return;
		// The target must be a populated row, so row 0 cannot move up and the last column cannot
		// move down.
		if (newRow < 0 || newRow >= getPopulatedRowCount())
			return;
		ReportColumn targetColumn = getReportColumn(newRow);
		if (targetColumn == null)
			return;
		// Moving row 2 down removes it, reinserts it at 3 and renumbers; adjustFormula receives
		// the original row with MOVE_DOWN.
		getReportColumns().removeElementAt(row);
		getReportColumns().insertElementAt(reportColumn, newRow);
		resequence();
		FormulaAdapter.adjustFormula(application, (List) getReportColumns(), moveAction, row, row);
		setDirty(reportColumn);
		fireTableDataChanged();
		// Reselects the moved column so repeated clicks keep moving the same one.
		getBaseTable().setSelectedCell(newRow, 0);
		getBaseTable().requestFocusInWindow();
	}
    
	/**
	 * Button states follow every selection, but blank rows clear the panel's detail and skip the
	 * base handling.
	 */
	public void rowSelectionChanged(Object rowObject, int row) {
		setUpDownButtons(row);
		if (rowObject == null || !(rowObject instanceof ReportColumn)) {
			panel.rowObjectChanged(null);
			return;
		}
		panel.rowObjectChanged((ReportColumn)rowObject);
		super.rowSelectionChanged(rowObject, row);
	}

	public Report getReport() {
		return report;
	}

	public ReportDesignColumnsPanel getPanel() {
		return panel;
	}

	public ReportDesignWiredDataModel getWiring() {
		return wiring;
	}

	public ReportingDataModel getReportingDataModel() {
		return dataModel;
	}

	public Vector<ReportColumn> getReportColumns()  {
		return reportColumns;
	}

	/**
	 * Stores the given vector itself, so later edits change the caller's list.
	 */
	public void setReportColumns(Vector<ReportColumn> reportColumns) {
		this.reportColumns = reportColumns;
	}


}
