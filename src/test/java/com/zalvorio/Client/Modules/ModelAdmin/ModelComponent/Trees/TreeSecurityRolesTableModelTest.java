package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The node definitions column of a tree's role security offers the levels of that context.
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
}
