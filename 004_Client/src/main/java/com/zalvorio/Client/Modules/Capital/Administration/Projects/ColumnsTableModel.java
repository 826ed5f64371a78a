package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the capital class's columns, one row per column: whether the budget section of the
 * report includes its amounts, and the group name they are printed under.
 */
public class ColumnsTableModel extends BaseTableModelStatic implements WiredComponent
{
	private AdministrationWiredDataModel wiring;
	private int id;

	public ColumnsTableModel(Application application,
							 AdministrationWiredDataModel wiring,
							 int id)
	{
		super(application);

		this.wiring = wiring;
		this.id = id;
	}

	@Override
	public int getPopulatedRowCount()
	{
		return getColumnsList().size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
			return 110;
		case 1:
			return 50;
		case 2:
			return 150;
		}

		return -1;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
		case 0:
			return getApplication().getLocalName("Column");
		case 1:
			return getApplication().getLocalName("Include");
		case 2:
			return getApplication().getLocalName("Group");
		}

		return null;
	}

	@Override
	public TableCellEditor getColumnEditor(int columnIndex)
	{
		if(columnIndex == 1)
			return new CheckBoxCellEditor();

		if(columnIndex == 2)
			return new BaseTextFieldCellEditor(getApplication(), getBaseTable());

		return null;
	}

	@Override
	public TableCellRenderer getColumnRenderer(int columnIndex)
	{
		if(columnIndex == 1)
			return new CheckBoxCellRenderer(getApplication());

		return null;
	}

	protected ClassColumn getColumn(int rowIndex)
	{
		if(rowIndex >= 0 && rowIndex < getColumnsList().size())
			return getColumnsList().get(rowIndex);

		return null;
	}

	@Override
	public Object getRowObject(int rowIndex)
	{
		return getColumn(rowIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if(columnIndex == 1) // include
			return true;

		// A group name is given only to an included column
		if(columnIndex == 2) // group
			return getColumn(rowIndex) != null && getParams().isClassColumnIncluded(getColumn(rowIndex));

		return super.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ClassColumn column = getColumn(rowIndex);

		if(column == null)
			return null;

		switch(columnIndex)
		{
		case 0:
			return column.toString();
		case 1:
			return getParams().isClassColumnIncluded(column);
		case 2:
			// The group the report prints an included column under: its name, else the column id
			return getParams().isClassColumnIncluded(column) ? getParams().getGroupName(column) : "";
		}

		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		ClassColumn column = getColumn(rowIndex);

		if(column == null)
			return;

		if(columnIndex == 1 && aValue instanceof Boolean)
			getParams().setClassColumnIncluded(column, (Boolean) aValue, "");
		else if(columnIndex == 2 && getParams().isClassColumnIncluded(column))
			getParams().setClassColumnIncluded(column, true, aValue == null ? "" : aValue.toString().trim());
		else
			return;

		fireTableRowsUpdated(rowIndex, rowIndex);

		wiring.updateObject(id, "");
	}

	private ProjectDetailsReportParams getParams()
	{
		return wiring.getDataModel().getModelDataSet().getProjectDetailsReportParams();
	}

	private List<ClassColumn> getColumnsList()
	{
		return wiring.getDataModel().getModelDataSet().getCapitalClass().getClassColumns();
	}

	@Override
	public void updateModelFromComponent()
	{

	}

	@Override
	public void updateComponentFromModel()
	{
		fireTableDataChanged();
	}

	@Override
	public JComponent getBaseComponent()
	{
		return getBaseTable();
	}

	@Override
	public int getBaseComponentId()
	{
		return id;
	}

	@Override
	public WiredDataModel getDataModel()
	{
		return wiring;
	}

}
