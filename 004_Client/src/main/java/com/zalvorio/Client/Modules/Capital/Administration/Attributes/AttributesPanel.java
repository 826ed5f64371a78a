/*
 * Shows the current project's attributes in an AttributesTableModel table placed under the project
 * selector inherited from ProjectSelectorPanel. enter, updateWiredComponents and the
 * "current-project" data-model event all reload the current project's relationship info and
 * project info before the table refreshes through wired id 90200. exit and endEditing commit any
 * open cell edit. Whether editing is allowed follows canEditDataCurrentProject, while the project
 * combo box always stays usable.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTable;

public class AttributesPanel extends ProjectSelectorPanel
{

	private AttributesTableModel tableModel;

	public AttributesPanel(Application application,
			AdministrationWiredDataModel wiring, Module module)
	{
		super(application, wiring, module, false);
	}

	protected void setupPanel()
	{
		super.setupPanel();

		// Id 90200 registers the table model with the wiring and must match the id refreshed in
		// dataModelChanged.
		tableModel = new AttributesTableModel(getApplication(), getWiring(),
				90200);

		BaseTable table = new BaseTable(tableModel);
		addWiredComponent(tableModel, tableModel.getBaseComponentId());

		table.setIntercellSpacing(new Dimension(2, 2));
		table.setRowHeight(25);
		table.setHeaderHeight(20);
		table.setShowGrid(false);
		table.setOpaque(false);
		// The background is taken from a fresh JPanel, so the non-opaque table blends with the
		// panel colour.
		table.setBackground(new JPanel().getBackground());

		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(),
				table);
		assembly.setMenuManager(getModule().getMenuManager());
		assembly.removeToolBar();

		add(assembly, BorderLayout.CENTER);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// With a preferred width of 200, column 0 is held between 170 and 260 pixels while the
		// other columns absorb the resizing.
		table.getColumnModel().getColumn(0).setMinWidth(
				tableModel.getPreferredColumnWidth(0) - 30);
		table.getColumnModel().getColumn(0).setMaxWidth(
				tableModel.getPreferredColumnWidth(0) + 60);
		table.setColumnInputLimit(1, 250);

	}

	protected void setComponentStates()
	{
		super.setComponentStates();
		setEnabled(getDataModel().canEditDataCurrentProject());
		// The combo box is re-enabled after the panel follows edit permission, so the user can
		// still switch to another project even when the current one is read-only.
		getProjectsComboBox().setEnabled(true);
	}

	public void updateWiredComponents()
	{
		// The project info is reloaded before super runs so that the wired components read fresh
		// data.
		getDataModel().loadProjectRelationshipInfo(
				getDataModel().getCurrentProject());
		getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
		super.updateWiredComponents();
	}

	public void dataModelChanged(ActionEvent e)
	{
		String cmd = e.getActionCommand().toLowerCase();
		if (cmd.equals("current-project"))
		{
			// Any open edit is committed first so it lands on the previous project before that
			// project's data is replaced.
			endEditing();
			// reload the project info
			getDataModel().loadProjectRelationshipInfo(
					getDataModel().getCurrentProject());
			getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
			getWiring().updateWiredComponent(90200);
			setComponentStates();
		}
	}

	public void exit()
	{
		endEditing();
		super.exit();
	}

	public void enter()
	{
		// reload the project info
		getDataModel().loadProjectRelationshipInfo(
				getDataModel().getCurrentProject());
		getDataModel().loadProjectInfo(getDataModel().getCurrentProject());
		super.enter();
	}

	public void endEditing()
	{
		// The table is null until the model is attached to a BaseTable, and in that case there is
		// nothing to commit.
		BaseTable table = tableModel.getBaseTable();
		if (table == null)
			return;

		if (table.isEditing())
			table.endEdit();
	}

}
