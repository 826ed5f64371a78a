package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A tree's role security: the node definitions column offers the levels of that context, and a
 * role's row is read from the trees' roles.
 */
public class TreeSecurityRolesTableModelTest
{
	@Test
	public void theNodeDefinitionsColumnOffersTheTreeNodeDefinitionLevels() throws Exception
	{
		final List<Object> offered = new ArrayList<Object>();
		final List<Object> expected = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				JComboBox combo = (JComboBox)((DefaultCellEditor)new TreeSecurityRolesTableModel(app, null, null, null)
						.getColumnEditor(5)).getComponent();
				for (int i = 0; i < combo.getItemCount(); i++)
					offered.add(combo.getItemAt(i));
				expected.addAll(new SecurityUtilities(app).getSecurityLevelsForObjectTypeContext("Tree", 3));
			}
		});
		assertEquals(expected, offered);
	}

	@Test
	public void deletingARoleRowReadsItFromTheTreesRolesWithNoElementsLoaded() throws Exception
	{
		final Tree tree = new Tree("REGIONS");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				ModelAdminDataModel dm = new ModelAdminDataModel(app);
				dm.getTreeSet().getAllRoles().add(new Role("PLANNER"));
				TreeSecurityRolesTableModel model = new TreeSecurityRolesTableModel(app, dm, null, null);
				new BaseTable(model);
				model.setTree(tree);
				model.deleteRow(0, false);
			}
		});
		assertEquals(0, tree.getRoleSecurity().size());
	}
}
