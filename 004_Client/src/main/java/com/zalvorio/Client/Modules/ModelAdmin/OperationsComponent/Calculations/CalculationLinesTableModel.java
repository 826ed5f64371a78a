/*
 * Presents one calculation's lines as table rows for editing, with the base line for the
 * calculation's source class always in row 0 and lookup lines after it. setCalculation rebuilds
 * the list of classes a line may use, removes lines whose class is no longer in that list, and
 * makes sure row 0 matches the source version, class and year. Edits go through setValueAt into
 * each line's VersionClassYear and are reported to the shared CalculationWiredDataModel, which is
 * marked dirty. New lines come only from createCalculationLine, through the insert actions or by
 * picking a class in the blank row after the last line.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CalculationLinesTableModel extends BaseTableModel {
	
	private ModelAdminDataModel dataModel;
	private CalculationWiredDataModel wiredDataModel;
	private Calculation calculation;
	/**
	 * Classes offered by the Class editor, rebuilt by updateClasses; when a calculation is set,
	 * index 0 is its source class.
	 */
	private Vector<ClassOutline> classes = new Vector<ClassOutline>();
	/**
	 * Each of the three panel fields is replaced by a new panel every time getColumnEditor is
	 * asked for its column.
	 */
	private LimitsCellEditorPanel limitsPanel;
	private KeyTransformationsCellEditorPanel transformsPanel;
	private ClassColumnsCellEditorPanel columnsPanel;

	public CalculationLinesTableModel(Application application, ModelAdminDataModel dataModel, CalculationWiredDataModel wiredDataModel) {
		super(application);
		this.dataModel = dataModel;
		this.wiredDataModel = wiredDataModel;
	}

	/**
	 * May change the calculation itself before the table refreshes, because updateClasses can
	 * remove lines, adjust the base line or insert a new one.
	 */
	public void setCalculation(Calculation calculation) {
		this.calculation = calculation;
		updateClasses();
		this.fireTableDataChanged();
	}

	private void updateClasses() {
		classes.clear();
		if (calculation == null)
			return;
		// The base class is the first one on the list
		ClassOutline sourceClass = calculation.getSourceVersionClassYear().getClassOutline();
		// use the one from dataModel as it may have changed.
		int idx = dataModel.getCalculationSet().getAllClasses().indexOf(sourceClass);
		if (idx >= 0)
			sourceClass = dataModel.getCalculationSet().getAllClasses().get(idx);
		classes.add(sourceClass);
		// Lastly, we add all subtype classes that have the source
		// class as their one and only key.
		for (ClassOutline co : dataModel.getCalculationSet().getAllClasses()) {
			// A class qualifies as a lookup when it is not the source class, has exactly one class
			// key, and its first key element is among the source class's key elements.
			if (!co.equals(sourceClass))
				if (co.getClassKeys().size() == 1)
					if (sourceClass.getKeyElements().contains(co.getKeyElements().get(0)))
						classes.add(co);
		}

		// Now make sure calculation's classes match the classes we have here.
		// This might happen when the base class changes or
		// one of the subtype classes is removed
		Vector<CalculationLine> removes = new Vector<CalculationLine>();
		// Lines are gathered first and removed afterwards, because removing from the list during
		// the for-each loop would break the iteration.
		for (CalculationLine line : calculation.getCalculationLines()) {
			if (!classes.contains(line.getVersionClassYear().getClassOutline()))
				removes.add(line);
		}
		calculation.getCalculationLines().removeAll(removes);

		// Three outcomes: the first line already has the source VersionClassYear, so nothing
		// changes; it has the source class but another version or year, so those two are copied
		// onto it in place; otherwise, including when there are no lines, a new base line is
		// inserted at index 0 and existing lines shift down.
		boolean createBase = true;
		if (calculation.getCalculationLines().size() > 0) {
			// If the base class is already set up nothing to do
			if (calculation.getCalculationLines().get(0).getVersionClassYear().equals(calculation.getSourceVersionClassYear())) {
				createBase = false;
			}
			else {
				// class is the same, only one of the two changed
				if (calculation.getCalculationLines().get(0).getVersionClassYear().getClassOutline()
						.equals(calculation.getSourceVersionClassYear().getClassOutline())) {
					createBase = false;
					calculation.getCalculationLines().get(0).getVersionClassYear().setVersion(calculation.getSourceVersionClassYear().getVersion());
					calculation.getCalculationLines().get(0).getVersionClassYear().setYear(calculation.getSourceVersionClassYear().getYear());
				}
			}
		}
		if (createBase) {
			// First line is always the base calculation line
			CalculationLine line = createCalculationLine(0);
			// Replaces the VersionClassYear set by createCalculationLine with one that uses the
			// class instance resolved from the data model.
			VersionClassYear vcy = new VersionClassYear(calculation.getSourceVersionClassYear().getVersion(), sourceClass, calculation.getSourceVersionClassYear().getYear());
			line.setVersionClassYear(vcy);
		}

	}

	// ===========================================================================
	// TableModel logic

	@Override
	public int getColumnCount() {
		// Ref, Class, Version, Year, Type, Limits, Keys, Columns
		return 8;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Ref");
		case 1:
			return getApplication().getLocalName("Class");
		case 2:
			return getApplication().getLocalName("Version");
		case 3:
			return getApplication().getLocalName("Year");
		case 4:
			return getApplication().getLocalName("Type");
		case 5:
			return getApplication().getLocalName("Limits");
		case 6:
			return getApplication().getLocalName("Keys");
		case 7:
			return getApplication().getLocalName("Columns");
		}
		return null;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		// Width in the same units as the other columns; -1 is returned for an index outside 0 to
		// 7.
		switch (columnIndex) {
		case 0: // Ref
			return 30;
		case 1: // Class
			return 100;
		case 2: // Version
			return 100;
		case 3: // Year
			return 70;
		case 4: // Type
			return 70;
		case 5: // Limits
			return 65;
		case 6: // Keys
			return 65;
		case 7: // Columns
			return 65;
		}
		return -1;
	}

	@Override
	public int getPopulatedRowCount() {
		// -1 with no calculation makes getRowCount return 1 and getCalculationLine return null for
		// every row.
		if (calculation == null)
			return -1;
		return calculation.getCalculationLines().size();
	}

	@Override
	public int getRowCount() {
		// One row inbetween always for insert and append
		int noLines = getPopulatedRowCount() + 2;
		return noLines;
	}

	@Override
	public TableCellEditor getColumnEditor(int columnIndex) {
		DialogCellEditor dlg;
		switch (columnIndex) {
		case 1:
			// Class
			return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector())) {
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
					// The combo's list is reset to the current classes each time editing starts,
					// so it follows the latest updateClasses; the value is set only after the list
					// is replaced, so it can be selected.
					SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
					comboBox.setVector(classes);
					delegate.setValue(value);
					return comboBox;
				}
			};
		case 2:
			// Version
			return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector())) {
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
					// Versions come from the row's class relationships; a row without a line gets
					// an empty list.
					CalculationLine calculationLine = getCalculationLine(row);
					Vector<Version> versions = new Vector<Version>();
					if (calculationLine != null)
						versions = calculationLine.getVersionClassYear().getClassOutline().getVersionRelationships();
					SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
					comboBox.setVector(versions);
					delegate.setValue(value);
					return comboBox;
				}
			};
		case 3:
			// Year
			return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector())) {
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
					SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
					comboBox.setVector(dataModel.getCalculationSet().getAllYears());
					delegate.setValue(value);
					return comboBox;
				}
			};
		case 5:
			// Limits
			limitsPanel = new LimitsCellEditorPanel(getApplication(), dataModel, wiredDataModel);
			// The dialog opens at once when the cell starts editing, and only a button with an
			// icon is shown in the cell.
			dlg = new DialogCellEditor(getApplication(), limitsPanel);
			dlg.setInvokeDialogImmediately(true);
			dlg.setButtonImage(getApplication().getImage(UIConstants.SELECTIONS));
			dlg.setButtonOnly(true);
			return dlg;
		case 6:
			transformsPanel = new KeyTransformationsCellEditorPanel(getApplication(), dataModel, wiredDataModel);
			dlg = new DialogCellEditor(getApplication(), transformsPanel);
			dlg.setInvokeDialogImmediately(true);
			dlg.setButtonImage(getApplication().getImage(UIConstants.CLASS_KEYS));
			dlg.setButtonOnly(true);
			return dlg;
		case 7:
			// Columns
			columnsPanel = new ClassColumnsCellEditorPanel(getApplication(), dataModel, wiredDataModel);
			dlg = new DialogCellEditor(getApplication(), columnsPanel);
			dlg.setInvokeDialogImmediately(true);
			dlg.setButtonImage(getApplication().getImage(UIConstants.CLASS_COLUMNS));
			dlg.setButtonOnly(true);
			return dlg;
		}

		return null;
	}

	@Override
	public TableCellRenderer getColumnRenderer(int columnIndex) {
		// Columns 0 to 4 use the base renderer; columns 5 to 7 draw a "..." button whose icon and
		// tooltip match their dialog editor.
		if (columnIndex < 5)
			return super.getColumnRenderer(columnIndex);

		ButtonRenderer br = new ButtonRenderer(getApplication(), "...");
		if (columnIndex == 5) {
			br.setTooltipText(getApplication().getLocalName("Limit Details"));
			br.setIcon(getApplication().getImage(UIConstants.SELECTIONS));
		}
		if (columnIndex == 6) {
			br.setTooltipText(getApplication().getLocalName("Key Transformations"));
			br.setIcon(getApplication().getImage(UIConstants.CLASS_KEYS));
		}
		if (columnIndex == 7) {
			br.setTooltipText(getApplication().getLocalName("Column Details"));
			br.setIcon(getApplication().getImage(UIConstants.CLASS_COLUMNS));
		}
		return br;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (rowIndex == getPopulatedRowCount())
			createCalculationLine(rowIndex);

		CalculationLine calculationLine = getCalculationLine(rowIndex);
		if (calculationLine == null)
			return;
		
		// An unchanged value is ignored, so the calculation is not marked dirty. Null passes this
		// check but is rejected by the instanceof checks in columns 1 to 3, while other columns
		// skip the switch and only mark the calculation dirty.
		if (value != null && value.equals(getValueAt(rowIndex, columnIndex)))
			return;

		switch (columnIndex) {
		case 1:
			// Class. The only reason this is here is because it is important to
			// keep track when the user changed the class on a calculation line.
			// The moment the class changes we can safely clear the transformations
			// and column selection.
			if (value instanceof ClassOutline == false)
				return;
			if (calculationLine.getVersionClassYear().getClassOutline().equals(value))
				return;
			// The class is changed in place on the line's existing VersionClassYear.
			calculationLine.getVersionClassYear().setClassOutline((ClassOutline) value);
			// For safety we clear the key transformations as we cannot just take
			// a subset of them - they could use an id, aggregate, dynamic class
			// that no longer exists.
			calculationLine.getKeyTransforms().clear();
			calculationLine.getSelectedColumns().clear();
			wiredDataModel.synchronize(calculationLine);
			// The row is refreshed so the Type column can switch between Base and Lookup.
			fireTableRowsUpdated(rowIndex, rowIndex);
			break;
		case 2:
			// Version
			if (value instanceof Version == false)
				return;
			if (calculationLine.getVersionClassYear().getVersion().equals(value))
				return;
			calculationLine.getVersionClassYear().setVersion((Version) value);
			// Make sure that changing the version does not do anything to break
			// the dependencies, so for any subsequent calculation lines we synch
			// the dependencies to the available versions.
			wiredDataModel.synchronizeDependencies(calculationLine.getCalculation());
			break;
		case 3:
			// Year
			if (value instanceof Year == false)
				return;
			if (calculationLine.getVersionClassYear().getYear().equals(value))
				return;
			// Unlike class and version, a year change triggers no synchronization.
			calculationLine.getVersionClassYear().setYear((Year) value);
			break;
		}
		wiredDataModel.setDirty(calculation);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		CalculationLine calculationLine = getCalculationLine(rowIndex);
		if (calculationLine == null)
			return null;

		switch (columnIndex) {
		case 0:
			// Ref
			return getApplication().getLocalName("C") + (rowIndex + 1);
		case 1:
			// Class
			return calculationLine.getVersionClassYear().getClassOutline();
		case 2:
			// Version
			return calculationLine.getVersionClassYear().getVersion();
		case 3:
			// Year
			return calculationLine.getVersionClassYear().getYear();
		case 4:
			// Type
			return calculationLine.getVersionClassYear().getClassOutline().equals(calculation.getSourceVersionClassYear().getClassOutline()) ? getApplication().getLocalName("Base")
					: getApplication().getLocalName("Lookup");
		case 5:
			// Limits
			return getApplication().getLocalName("Limits");
		case 6:
			// Keys
			return getApplication().getLocalName("Keys");
		case 7:
			// Columns
			return getApplication().getLocalName("Columns");
		}

		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The order of checks matters: a disabled table or no calculation locks everything; then
		// row 0 locks its first five columns; then Ref and Type are never editable; then the blank
		// row allows only Class; then any other row without a line is locked.
		if (!isEnabled() || calculation == null)
			return false;
		// No point changing it as turning it off means removing the line.
		if (rowIndex == 0 && columnIndex < 5)
			return false;

		if (columnIndex == 0 || columnIndex == 4)
			return false;

		// Special case for last row to allow selecting the class of a new
		// lookup line:
		if (rowIndex == getPopulatedRowCount() && columnIndex == 1)
			return true;

		if (rowIndex >= getPopulatedRowCount() || rowIndex < 0)
			return false;
		CalculationLine line = getCalculationLine(rowIndex);
		// Lookup lines lock Limits and Keys, but their Columns cell stays editable; the base line
		// keeps all three dialog columns.
		if (line != null && rowIndex < getPopulatedRowCount() && !line.getVersionClassYear().getClassOutline().equals(line.getCalculation().getSourceVersionClassYear().getClassOutline())) {
			// For lookup classes we also aren't showing transformations or
			// key columns as we get them automatically.
			if (columnIndex == 5 || columnIndex == 6)
				return false;
		}
		return true;
	}

	@Override
	public boolean shouldAppend(int row, int col) {
		// Rows are never appended; new lines come only from the blank row or the insert actions.
		return false;
	}

	public void appendRow(int row) {
		// Do nothing
	}

	private CalculationLine createCalculationLine(int lineNo) {
		if (calculation == null)
			return null;

		// The new line's own sequence number is given by the constructor. lineNo must be from 0 up
		// to the current line count.
		CalculationLine calculationLine = new CalculationLine(calculation, lineNo);
		VersionClassYear vcy = new VersionClassYear(calculation.getSourceVersionClassYear().getVersion(), calculation.getSourceVersionClassYear().getClassOutline(), calculation
				.getSourceVersionClassYear().getYear());
		calculationLine.setVersionClassYear(vcy);
		calculation.getCalculationLines().add(lineNo, calculationLine);
		for (int i = lineNo + 1; i < calculation.getCalculationLines().size(); i++) {
			calculation.getCalculationLines().get(i).setSeqNo(i);
		}

		this.fireTableRowsInserted(lineNo, lineNo);
		// The new line becomes the wired model's current line, so the editor panels work on it.
		wiredDataModel.setCalculationLine(calculationLine);
		wiredDataModel.setDirty(calculation);
		return calculationLine;
	}

	private CalculationLine getCalculationLine(int rowIndex) {
		// Returns null both for the rows after the last line and when no calculation is set.
		if (rowIndex < 0 || rowIndex >= getPopulatedRowCount())
			return null;
		return calculation.getCalculationLines().get(rowIndex);
	}

	@Override
	public boolean canInsertRowAbove(int row) {
		// false for inserting above the very first line
		if (!isEnabled())
			return false;

		// Row 0 is excluded so that no line can be inserted above the base line; row must be an
		// existing line.
		if (row > 0 && row < getPopulatedRowCount())
			return true;
		return false;
	}

	@Override
	public boolean canInsertRowBelow(int row) {
		// true for inserting below the very last line
		if (!isEnabled())
			return false;
		// Any existing line, including the base line and the last line, can have a line inserted
		// below it.
		if (row >= 0 && row < getPopulatedRowCount())
			return true;
		return false;
	}

	public void insertRowBelow(int row) {
		// For example, row 0 gives a new line at index 1, right after the base line.
		int lineNo = row + 1;
		createCalculationLine(lineNo);

		// Any open editor is cancelled before the toolbar state moves to the new row.
		getBaseTable().removeEditor();
		getBaseTable().getAssembly().setToolBarState(lineNo, 0);
	}

	public void insertRowAbove(int row) {
		createCalculationLine(row);
		getBaseTable().removeEditor();
		getBaseTable().getAssembly().setToolBarState(row, 0);
	}

	@Override
	public Object getRowObject(int rowNo) {
		return getCalculationLine(rowNo);
	}

	@Override
	public boolean canDeleteRow(int row) {
		// The row argument is not used; the decision rests on the table's current selection.
		if (!isEnabled())
			return false;
		if (getBaseTable().getSelectedRowCount() == 0)
			return false;

		int[] rows = getBaseTable().getSelectedRows();
		for (int r = 0; r < rows.length; r++) {
			// A selection that includes the base row 0 or any row without a line blocks the whole
			// deletion.
			if (rows[r] <= 0 || rows[r] >= getPopulatedRowCount())
				return false;
		}
		return true;
	}

	@Override
	public void deleteRow(int row, boolean warning) {
		if (!canDeleteRow(row))
			return;
		if (warning) {
			int ret = JOptionPane
					.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + getApplication().getLocalName("selected rows?"),
							getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION)
				return;
		}

		// Lines are picked up by index before any removal, so the selected indexes still match the
		// list.
		int[] rows = getBaseTable().getSelectedRows();
		Vector<CalculationLine> deletes = new Vector<CalculationLine>();
		for (int r = 0; r < rows.length; r++) {
			int dr = rows[r];
			deletes.add(calculation.getCalculationLines().get(dr));
		}
		calculation.getCalculationLines().removeAll(deletes);
		wiredDataModel.setDirty(calculation);

		// The table is notified with the range from the first to the last selected index.
		this.fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
	}

	@Override
	public void checkRow(int row) {
		// Nothing in particular to check here, we expect the versionclassyear
		// to already be set correctly
	}

	@Override
	public void rowSelectionChanged(Object rowObject, int rowNo) {
		// Selecting the blank or empty row passes null, which clears the wired model's current
		// line.
		wiredDataModel.setCalculationLine(getCalculationLine(rowNo));
	}

}
