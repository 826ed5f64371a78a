package com.zalvorio.Client.Modules.Capital.Administration.Priorities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * The priority scores of the project chosen (for the year chosen, where the priorities are year
 * specific) and its weighting.
 */
public class PrioritiesPanel extends ProjectSelectorPanel
{
	// Set in setupPanel, which the super constructor calls: no initializer here
	private PrioritiesTableModel tableModel;

	public PrioritiesPanel(Application application, AdministrationWiredDataModel wiring, Module module)
	{
		super(application, wiring, module);
	}

	protected PrioritiesTableModel createTableModel()
	{
		return new PrioritiesTableModel(getApplication(), getWiring(), 30200);
	}

	protected void setupPanel()
	{
		super.setupPanel();

		tableModel = createTableModel();
		BaseTable table = new BaseTable(tableModel);
		addWiredComponent(tableModel, tableModel.getBaseComponentId());
		table.setRowHeight(20);
		table.setHeaderHeight(20);
		table.setColumnInputLimit(5, 250);

		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
		assembly.setMenuManager(getModule().getMenuManager());
		add(assembly, BorderLayout.CENTER);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	}

	protected void setComponentStates()
	{
		super.setComponentStates();

		// Editable when the user may edit the current project and its details are not locked by an attribute
		setEnabled(getDataModel().canEditDataCurrentProject() && !getDataModel().isProjectDetailsLockedByAttribute());

		// Another project (or year) can be chosen all the same
		getProjectsComboBox().setEnabled(true);
		if (getYearsComboBox() != null) getYearsComboBox().setEnabled(true);
	}

	public void dataModelChanged(ActionEvent e)
	{
		String cmd = e.getActionCommand().toLowerCase();
		if (cmd.equals("current-project") || cmd.equals("current-year"))
		{
			// An open edit goes to the project it was made on
			endEditing();
			getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
			getWiring().updateWiredComponent(tableModel.getBaseComponentId());
			setComponentStates();
		}
	}

	public void enter()
	{
		getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
		super.enter();
	}

	public void exit()
	{
		endEditing();
		super.exit();
	}

	public void endEditing()
	{
		BaseTable table = tableModel.getBaseTable();
		if (table != null && table.isEditing()) table.endEdit();
	}
}
