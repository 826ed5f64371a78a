package com.zalvorio.Client.Modules.Capital.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.Locking.CapitalPlanComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * The priorities that the projects of the plan are scored on: id, description, the range of
 * scores and the weighting of a score. A priority is added by typing its id in the empty row at
 * the foot of the table; the order of the rows is the order of the priorities.
 */
public class PrioritiesTemplateSubComponent extends CapitalPlanSubComponentBase
{
	private PrioritiesTemplatePanel prioritiesTemplatePanel;

	public PrioritiesTemplateSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel)
	{
		super(application, module, dataModel);
		initialize();
	}

	public Lockable getLockable()
	{
		return new CapitalPlanComponentLock(getId());
	}

	public void enter()
	{
		super.enter();
		prioritiesTemplatePanel.enter();
	}

	public void exit()
	{
		prioritiesTemplatePanel.exit();
		super.exit();
	}

	/**
	 * Edits go to the wired model as each cell changes: nothing is held here
	 */
	public boolean save()
	{
		return true;
	}

	public void endEditing()
	{
		prioritiesTemplatePanel.exit();
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
	}

	public void initialize()
	{
		prioritiesTemplatePanel = new PrioritiesTemplatePanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()));
		add(prioritiesTemplatePanel, BorderLayout.CENTER);
	}

	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.PRIORITIES);
	}

	/**
	 * Also the key of the lock
	 */
	public String getId()
	{
		return "Priorities Template";
	}

	public String getDisplayName()
	{
		return getApplication().getLocalName("Priorities");
	}

	private class PrioritiesTemplatePanel extends AdministrationAbstractWiredPanel
	{
		// Set in setupPanel, which the super constructor calls: no initializer here
		private PrioritiesTemplateTableModel tableModel;

		PrioritiesTemplatePanel(Application application, AdministrationWiredDataModel wiring)
		{
			super(application, wiring, PrioritiesTemplateSubComponent.this.getModule());
		}

		protected void setupPanel()
		{
			tableModel = new PrioritiesTemplateTableModel(getApplication(), getWiring(), 30100);
			BaseTable table = new BaseTable(tableModel);
			table.setRowHeight(20);
			table.setHeaderHeight(20);
			table.setColumnInputLimit(0, 20);
			table.setColumnInputLimit(1, 250);
			BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
			assembly.setMenuManager(getModule().getMenuManager());
			table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			add(assembly, BorderLayout.CENTER);
			addWiredComponent(tableModel, 30100);
		}

		protected void setComponentStates()
		{
			// Editable only while this user holds the lock
			setEnabled(isComponentLockedByMe());
		}

		protected void setComponentLists()
		{
		}

		public void enter()
		{
			getWiring().processChange(false);
			getWiring().registerChange(false);
			updateWiredComponents();
			getWiring().processChange(true);
			getWiring().registerChange(true);
			setComponentStates();
		}

		public void exit()
		{
			BaseTable table = tableModel.getBaseTable();
			if (table != null && table.isEditing()) table.endEdit();
		}
	}

	private static class PrioritiesTemplateTableModel extends BaseTableModel implements WiredComponent
	{
		private AdministrationWiredDataModel wiring;
		private int id;
		private Priorities priorities = new Priorities();

		PrioritiesTemplateTableModel(Application application, AdministrationWiredDataModel wiring, int id)
		{
			super(application);
			this.wiring = wiring;
			this.id = id;
		}

		private List<Priority> getPriorities()
		{
			return priorities.getPriorities();
		}

		/**
		 * The sequence of the priorities is the order of the rows
		 */
		private void changed()
		{
			for (int i = 0; i < getPriorities().size(); i++)
				getPriorities().get(i).setSeqNo(i);
			updateModelFromComponent();
		}

		public void updateModelFromComponent()
		{
			wiring.updateObject(id, priorities);
		}

		public void updateComponentFromModel()
		{
			Object o = wiring.getObject(id);
			if (o instanceof Priorities) priorities = (Priorities) o;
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
			// The empty row at the foot takes a new priority
			return getPopulatedRowCount() + 1;
		}

		public int getPopulatedRowCount()
		{
			return getPriorities().size();
		}

		public int getColumnCount()
		{
			return 5;
		}

		public int getPreferredColumnWidth(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return 80;
				case 1: return 300;
				default: return 70;
			}
		}

		public String getColumnName(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return getApplication().getLocalName("Priority");
				case 1: return getApplication().getLocalName("Description");
				case 2: return getApplication().getLocalName("Lowest");
				case 3: return getApplication().getLocalName("Highest");
				case 4: return getApplication().getLocalName("Weighting");
			}
			return "";
		}

		private Priority getPriority(int rowIndex)
		{
			if (rowIndex >= 0 && rowIndex < getPriorities().size()) return getPriorities().get(rowIndex);
			return null;
		}

		public Object getRowObject(int rowIndex)
		{
			return getPriority(rowIndex);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			if (!isEnabled()) return false;
			Priority priority = getPriority(rowIndex);
			// The id is the key that the projects' scores refer to: it is typed once, for a new priority
			if (columnIndex == 0) return priority == null ? rowIndex == getPopulatedRowCount() : priority.getId().length() == 0;
			return priority != null;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Priority priority = getPriority(rowIndex);
			if (priority == null) return null;
			switch (columnIndex)
			{
				case 0: return priority.getId();
				case 1: return priority.getDescription();
				case 2: return String.valueOf(priority.getLowestRange());
				case 3: return String.valueOf(priority.getHighestRange());
				case 4: return String.valueOf(priority.getWeighting());
			}
			return null;
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			Priority priority = getPriority(rowIndex);
			if (priority == null || value == null) return;
			String s = value.toString().trim();
			try
			{
				switch (columnIndex)
				{
					case 0: priority.setId(s); break;
					case 1: priority.setDescription(s); break;
					case 2: priority.setLowestRange(Integer.parseInt(s)); break;
					case 3: priority.setHighestRange(Integer.parseInt(s)); break;
					case 4: priority.setWeighting(Integer.parseInt(s)); break;
				}
			}
			catch (NumberFormatException ex)
			{
				return;
			}
			changed();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		public void insertRowAbove(int row)
		{
			getPriorities().add(row, new Priority(""));
			changed();
			fireTableDataChanged();
		}

		public void insertRowBelow(int row)
		{
			insertRowAbove(row + 1);
		}

		public void appendRow(int row)
		{
			insertRowAbove(getPopulatedRowCount());
		}

		public void deleteRow(int row, boolean refresh)
		{
			if (getPriority(row) == null) return;
			getPriorities().remove(row);
			changed();
			fireTableDataChanged();
		}
	}
}
