/*
 * Shows the current project's task list in an editable table with move-up and move-down buttons on
 * the table's toolbar, inside a panel with a project selector. setupPanel registers a
 * TasksTableModel as wired component 70000 and wraps its table in an assembly. The model's buttons
 * are created only after that, because they are built from the table's assembly. Entering the
 * panel, refreshing wired components, and a "current-project" event each reload the current
 * project's info before the table refreshes. Leaving the panel or switching project first ends any
 * cell edit in progress.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Tasks;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class TasksPanel extends ProjectSelectorPanel 
{
	private TasksTableModel tableModel;
	
	public TasksPanel(Application application, AdministrationWiredDataModel wiring, Module module) 
	{
		super(application, wiring, module, false);
	}

	@Override
	protected void setupPanel()
	{
		super.setupPanel();
		// The id 70000 is also passed to updateWiredComponent in dataModelChanged, so both values
		// must change together.
		tableModel = new TasksTableModel(getApplication(), getWiring(), 70000);
		BaseTable table = new BaseTable(tableModel);
		Dimension spacing = new Dimension();
		spacing.setSize(0, 0);
		table.setIntercellSpacing(spacing);
		addWiredComponent(tableModel,tableModel.getBaseComponentId());
		table.setRowHeight(25);
		table.setHeaderHeight(20);
		// Limits the task number, description and responsibility columns; the description's 250
		// matches the text-area editor's limit in the model.
		table.setColumnInputLimit(0,10);
		table.setColumnInputLimit(1,250);
		table.setColumnInputLimit(2,40);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
		assembly.setMenuManager(getModule().getMenuManager());
		tableModel.createUpDownButtons();
		javax.swing.JToolBar tb = assembly.getToolBar();
		tb.add(new ThinSeparator());
		tb.add(tableModel.getMoveUp());
		tb.add(tableModel.getMoveDown());
		add(assembly,BorderLayout.CENTER);
		// Each of the first four columns gets its preferred width as a minimum; the comments
		// column gets none, so the last column absorbs width changes.
		table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_LAST_COLUMN);
		table.getColumnModel().getColumn(TasksTableModel.TASK_NO_COL).setMinWidth(tableModel.getPreferredColumnWidth(TasksTableModel.TASK_NO_COL));
		table.getColumnModel().getColumn(TasksTableModel.DESCRIPTION_COL).setMinWidth(tableModel.getPreferredColumnWidth(TasksTableModel.DESCRIPTION_COL));
		table.getColumnModel().getColumn(TasksTableModel.RESPONSIBILITY_COL).setMinWidth(tableModel.getPreferredColumnWidth(TasksTableModel.RESPONSIBILITY_COL));
		table.getColumnModel().getColumn(TasksTableModel.DATE_COL).setMinWidth(tableModel.getPreferredColumnWidth(TasksTableModel.DATE_COL));
	}
	
	@Override
	protected void setComponentStates() 
	{
		super.setComponentStates();
		// The panel is editable only when the user may edit the current project and its details
		// are not locked by an attribute.
		setEnabled(getDataModel().canEditDataCurrentProject() && !getDataModel().isProjectDetailsLockedByAttribute());
		// The combo box is re-enabled after the panel-wide setting so the user can still switch
		// projects while the tasks are read-only.
		getProjectsComboBox().setEnabled(true);
	}
	
	@Override
	public void updateWiredComponents() 
	{
		getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
		super.updateWiredComponents();
	}
	
	@Override
	public void dataModelChanged(ActionEvent e) 
	{
		String cmd = e.getActionCommand().toLowerCase();
		// Other data-model commands are ignored by this panel.
		if (cmd.equals("current-project")) 
		{
			endEditing();
			getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
			getWiring().updateWiredComponent(70000);
			setComponentStates();
		}
	}
	
	@Override
	public void exit()
	{
		endEditing();
		super.exit();
	}
	
	@Override
	public void enter()
	{
		// the following method loads the general data of the current project
		getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
		super.enter();
	}
	
	public void endEditing()
	{
		// The table may not be attached to the model yet, so a null table is skipped.
		BaseTable table = tableModel.getBaseTable();
		if (table == null)
			return;
		if (table.isEditing())
			table.endEdit();
	}
}
