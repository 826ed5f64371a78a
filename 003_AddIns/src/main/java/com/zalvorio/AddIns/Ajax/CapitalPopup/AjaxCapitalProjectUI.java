/*
 * Narrows the managers combo to people in the department of the chosen business unit, and adds
 * that unit's top-level container to the generation parameters. When the component with id "01"
 * (or an empty id) changes, setComponentStates rebuilds the combo with id "02". It keeps the
 * combo's first entry and then adds each manager whose container's grandparent has the same node
 * id as the level-1 node for the item picked in combo "01". The full manager list is cached in
 * allManagers on the first call, so each later call filters from the full list and not from an
 * already filtered one. getGenerateParams takes the base parameters and, for the attribute "01"
 * descriptor, maps its tree to the matching direct child of the root.
 */
package com.zalvorio.AddIns.Ajax.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.TreeNodeContainerElementItem;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.Vector;

@SuppressWarnings("unchecked")
public class AjaxCapitalProjectUI extends BaseCapitalProjectUI
{
	/**
	 * Copy of the managers combo's full list, taken on the first filter. Each later filter
	 * rebuilds from this copy.
	 */
	private Vector<ElementItem> allManagers;

	@Override
	protected void setComponentStates(String id)
	{
		// An empty id is handled the same as "01", so filtering also runs for that call.
		if (id.equals("01") || id.equals(""))
		{
			SearchableComboBox managersCombo = null;
			SearchableComboBox opBusinessUnitCombo = null;
			Tree tree = null;
			// Combos are matched by id; if two share an id, the later one wins.
			for (SearchableComboBox cb : getElementItemSelectors())
			{
				if (cb.getId().equals("01"))
				{
					opBusinessUnitCombo = cb;
				}
				if (cb.getId().equals("02"))
				{
					managersCombo = cb;
				}
			}
			// The tree comes from the last descriptor whose attribute id is "01"; it stays null if
			// there is none, and then filtering is skipped.
			for (CapitalPopupDescriptor descr : getSetupParams()
					.getDescriptors())
			{
				if (descr.getAttribute().getId().equals("01"))
				{
					tree = descr.getTree();
				}
			}
			if (managersCombo != null && opBusinessUnitCombo != null && tree != null)
			{
				if (allManagers == null)
				{
					// The copy is taken before v is cut down below, because v is the combo's own
					// vector and is edited in place.
					allManagers = new Vector<ElementItem>(managersCombo.getVector());
				}
				Vector<ElementItem> v = managersCombo.getVector();
				// The first entry is always kept at index 0. While the combo is disabled it is the
				// only choice.
				ElementItem s = v.get(0);
				v.removeAllElements();
				v.add(s);
				managersCombo.setEnabled(false);
				managersCombo.setSelectedIndex(0);
				managersCombo.updateForChangesToModel();

				ElementItem opBusinessUnit = (ElementItem) opBusinessUnitCombo.getSelectedItem();
				TreeNode deptTreeNode = tree.getNodeForElementItem(false, new TreeLevel(tree, 1), opBusinessUnit);
				// With no level-1 node for the selected unit, the combo is left disabled with only
				// its first entry.
				if (deptTreeNode == null)
				{
					super.setComponentStates(id);
					return;
				}
				for (ElementItem manager : allManagers)
				{
					// Entries that are not tree-node containers, such as the kept first entry, are
					// never added back.
					if (!(manager instanceof TreeNodeContainerElementItem))
					{
						continue;
					}
					TreeNodeContainer mgrDept = ((TreeNodeContainerElementItem) manager).getTreeNodeContainer().
							getParentTreeNodeContainer().
							getParentTreeNodeContainer();
					// A manager whose grandparent container is null is skipped.
					if (mgrDept == null)
					{
						continue;
					}
					if (!mgrDept.getTreeNode().getNodeId().equals(deptTreeNode.getNodeId()))
					{
						continue;
					}
					v.add(manager);
				}
				// A size of 1 means no manager matched, so the combo stays disabled. For example,
				// two matches give size 3 and enable it.
				if (v.size() > 1)
				{
					managersCombo.setEnabled(true);
					managersCombo.updateForChangesToModel();
				}
				managersCombo.setSelectedIndex(0);
				super.setComponentStates(id);
				return;
			}
		}
		super.setComponentStates(id);
	}

	@Override
	public BaseGenParams getGenerateParams()
	{
		BaseGenParams p = super.getGenerateParams();
		for (CapitalPopupDescriptor descr : getSetupParams()
				.getDescriptors())
		{
			if (descr.getAttribute().getId().equals("01"))
			{
				Tree tree = descr.getTree();
				// This is the element item chosen for the descriptor's element. With no selection
				// or no tree, the parameters are returned unchanged.
				ElementItem bup = p.getElementItems().get(descr.getElement());
				if (bup == null || tree == null)
				{
					return p;
				}
				TreeNode bu = tree.getNodeForElementItem(true, null, bup);
				if (bu == null)
				{
					return p;
				}
				// Only direct children of the root are searched. If the unit's node lies deeper,
				// nothing is added.
				for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot()))
				{
					if (tnc.getTreeNode().equals(bu))
					{
						// The first match is stored under its tree, and the method returns at
						// once, so later descriptors are not examined.
						p.getTreeNodes().put(tree, tnc);
						return p;
					}
				}

			}
		}
		return p;
	}
}
