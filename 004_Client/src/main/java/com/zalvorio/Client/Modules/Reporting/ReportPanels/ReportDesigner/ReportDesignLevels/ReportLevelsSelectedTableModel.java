/*
 * Table model for the levels held in the report definition itself, reading and writing that
 * definition's own Vector of levels. It adds a fifth column, Pivot, after the four inherited ones:
 * columns 0 to 3 come from the superclass, while column 4 gets its own value, editor, renderer,
 * name and width here. Edits to the pivot mark the report dirty through the data model, and a row
 * selection change passes the level at that row to the levels panel.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.ListCheckBoxRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ReportLevelsSelectedTableModel extends ReportLevelsAbstractTableModel {

	public ReportLevelsSelectedTableModel(Application application,
			Report report, ReportDesignLevelsPanel panel,
			ReportDesignWiredDataModel wiring) {
		super(application, report, panel, wiring);
	}

	@Override
	protected Vector<ReportLevel> getLevels() {
		return getReport().getReportDefinition().getReportLevels();
	}

	@Override
	public void rowSelectionChanged(Object rowObject, int rowIndex) {
		getPanel().rowObjectChanged(getReportLevel(rowIndex));
	}

	public boolean isCellEditable(int rowIndex, int colIndex) {
		ReportLevel level = getReportLevel(rowIndex);
		if (level == null)
			return false;
		// only the pivot column is editable, and not for the line item level (type 3)
		if (colIndex == 4 && level.getType() != 3)
			return true;
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex < 4)
			return super.getValueAt(rowIndex, columnIndex);
		ReportLevel level = getReportLevel(rowIndex);
		if (level == null)
			return null;
		// The line item level has no pivot, so its cell shows no value.
		if (level.getType() == 3)
			return null;
		return level.isPivot();
	}
	@Override
	public int getColumnCount() {
		return super.getColumnCount() + 1;
	}
	@Override
	public void setValueAt(Object o, int rowIndex, int columnIndex) {
		// Only a Boolean from the check box editor is accepted, and only a true value changes
		// anything; unchecking a box is ignored. The whole pivot column is refreshed rather than
		// the single cell.
		if (!(o instanceof Boolean)) return;
		ReportLevel level = getReportLevel(rowIndex);
		if (level == null) return;
		boolean pivot = ((Boolean) o).booleanValue();
		if (pivot) {
			level.setPivot();
			fireTableColumnUpdated(columnIndex);
			getDataModel().setDirty(getReport());
		}
	}

	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		if(col == 4) {
			return new ListCheckBoxRenderer(getApplication());
		}
		return super.getColumnRenderer(col);
	}

	@Override
	public TableCellEditor getColumnEditor(int col) {
		if(col == 4) {
			// An opaque, centred check box, matching the check box renderer used for this column.
			JCheckBox cb = new JCheckBox();
			cb.setOpaque(true);
			cb.setHorizontalAlignment(JCheckBox.CENTER);
			return new DefaultCellEditor(cb);
		}
		return super.getColumnEditor(col);
	}

	@Override
	public String getColumnName(int columnIndex) {
		if(columnIndex == 4)
			return getApplication().getLocalName("Pivot");
		return super.getColumnName(columnIndex);
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		if(columnIndex == 4)
			return 40;
		return super.getPreferredColumnWidth(columnIndex);
	}

	@Override
	public boolean canDeleteRow(int row) {
		// Row deletion follows the delete button, whose enabled state
		// ReportLevelsSelectionHandler.setButtonStates sets from canDelete.
		return getBaseTable().getAssembly().getDeleteRowButton().isEnabled();
	}


}
