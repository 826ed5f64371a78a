package com.zalvorio.Client.Modules.Capital.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The scores a project gives to the plan's priorities, one row a priority, and below them the
 * project's weighting: the sum of each score times the priority's weighting. The score (within
 * the priority's range) and the comment can be edited.
 */
public class PrioritiesTableModel extends BaseTableModel implements WiredComponent
{
	private AdministrationWiredDataModel wiring;
	private int id;
	private List<ProjectPriority> priorities = new ArrayList<ProjectPriority>();

	public PrioritiesTableModel(Application application, AdministrationWiredDataModel wiring, int id)
	{
		super(application);
		this.wiring = wiring;
		this.id = id;
	}

	public AdministrationWiredDataModel getWiring()
	{
		return wiring;
	}

	public void updateModelFromComponent()
	{
		wiring.updateObject(id, priorities);
	}

	public void updateComponentFromModel()
	{
		Object o = wiring.getObject(id);
		priorities = (o instanceof List) ? (List<ProjectPriority>) o : new ArrayList<ProjectPriority>();
		fireTableDataChanged();
	}

	public WiredDataModel getDataModel()
	{
		return wiring;
	}

	public int getBaseComponentId()
	{
		return id;
	}

	public JComponent getBaseComponent()
	{
		return getBaseTable();
	}

	public int getRowCount()
	{
		// The weighting row follows the priorities
		return getPopulatedRowCount() + 1;
	}

	public int getPopulatedRowCount()
	{
		return priorities.size();
	}

	public int getColumnCount()
	{
		return 6;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0: return 250; // Priority
			case 1: return 60;  // Score
			case 2: return 70;  // Range
			case 3: return 70;  // Weighting
			case 4: return 70;  // Weight
			case 5: return 400; // Comment
		}
		return 0;
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0: return getApplication().getLocalName("Priority");
			case 1: return getApplication().getLocalName("Score");
			case 2: return getApplication().getLocalName("Range");
			case 3: return getApplication().getLocalName("Weighting");
			case 4: return getApplication().getLocalName("Weight");
			case 5: return getApplication().getLocalName("Comments");
		}
		return "";
	}

	public TableCellEditor getColumnEditor(int columnIndex)
	{
		return new BaseTextFieldCellEditor(getApplication(), getBaseTable());
	}

	public TableCellRenderer getColumnRenderer(int columnIndex)
	{
		ReportViewCellRenderer renderer = new ReportViewCellRenderer();
		renderer.setStdRowHeight(20);
		return renderer;
	}

	private ProjectPriority getPriority(int rowIndex)
	{
		if (rowIndex >= 0 && rowIndex < priorities.size()) return priorities.get(rowIndex);
		return null;
	}

	public Object getRowObject(int rowIndex)
	{
		return getPriority(rowIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (!isEnabled()) return false;
		if (getPriority(rowIndex) == null) return false;
		return columnIndex == 1 || columnIndex == 5;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ReportCellFormatter formatter = new ReportCellFormatter();

		// The project's weighting
		if (rowIndex == getPopulatedRowCount())
		{
			FontAndColor fc = new FontAndColor(Application.getStandardFontBold(), getApplication().getPreferencesManager().getAltRowLockColor(), Color.BLACK);
			formatter.setFontAndColor(fc);
			formatter.setBottomBorder(true);
			formatter.setTopBorder(true);
			formatter.setText("");
			if (columnIndex == 0)
				formatter.setText(getApplication().getLocalName("Project Weighting"));
			if (columnIndex == 4)
			{
				int total = 0;
				for (ProjectPriority pp : priorities) total += pp.getWeight();
				formatter.setHorizontalAlignment(SwingConstants.RIGHT);
				formatter.setText(String.valueOf(total));
			}
			return formatter;
		}

		if (!isCellEditable(rowIndex, columnIndex))
			formatter.getFontAndColor().setBackgroundColor(getApplication().getPreferencesManager().getLockColor());

		ProjectPriority pp = getPriority(rowIndex);
		if (pp == null) return formatter;

		switch (columnIndex)
		{
			case 0:
				formatter.setText(pp.getPriority().toString());
				break;
			case 1:
				formatter.setHorizontalAlignment(SwingConstants.RIGHT);
				formatter.setText(String.valueOf(pp.getValue()));
				break;
			case 2:
				formatter.setHorizontalAlignment(SwingConstants.CENTER);
				formatter.setText(pp.getPriority().getLowestRange() + " - " + pp.getPriority().getHighestRange());
				break;
			case 3:
				formatter.setHorizontalAlignment(SwingConstants.RIGHT);
				formatter.setText(String.valueOf(pp.getPriority().getWeighting()));
				break;
			case 4:
				formatter.setHorizontalAlignment(SwingConstants.RIGHT);
				formatter.setText(String.valueOf(pp.getWeight()));
				break;
			case 5:
				formatter.setText(pp.getComment());
				break;
		}
		return formatter;
	}

	public void setValueAt(Object o, int rowIndex, int columnIndex)
	{
		ProjectPriority pp = getPriority(rowIndex);
		if (pp == null || o == null) return;

		switch (columnIndex)
		{
			case 1:
				int value;
				try
				{
					value = Integer.parseInt(o.toString().trim());
				}
				catch (NumberFormatException ex)
				{
					return;
				}
				// A score outside the priority's range takes the nearest end of the range
				value = Math.max(pp.getPriority().getLowestRange(), Math.min(pp.getPriority().getHighestRange(), value));
				pp.setValue(value);
				break;
			case 5:
				pp.setComment(o.toString());
				break;
			default:
				return;
		}

		updateModelFromComponent();
		fireTableRowsUpdated(rowIndex, getPopulatedRowCount());
	}

	public boolean canInsertRowAbove(int row)
	{
		return false;
	}

	public boolean canInsertRowBelow(int row)
	{
		return false;
	}

	public boolean canDeleteRow(int row)
	{
		return false;
	}

	public boolean shouldAppend(int row, int col)
	{
		return false;
	}

	public void insertRowAbove(int row)
	{
	}

	public void insertRowBelow(int row)
	{
	}

	public void deleteRow(int row, boolean warning)
	{
	}

	public void appendRow(int row)
	{
	}

	public boolean isColumnSortable(int col)
	{
		return false;
	}
}
