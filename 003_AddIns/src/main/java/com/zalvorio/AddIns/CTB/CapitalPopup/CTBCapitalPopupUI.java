/*
 * Keeps the client popup's controls consistent whenever one changes. Checking "XY" switches the
 * label and OK button to link wording and stops there. Otherwise the department choice prunes the
 * division/category tree, and department plus category narrow the parent list to matching 'P'
 * projects. Removed items and nodes are held in two fields so each later change restores them
 * before filtering again.
 */
package com.zalvorio.AddIns.CTB.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;
import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JCheckBox;

public class CTBCapitalPopupUI extends BaseCapitalProjectUI {

	/**
	 * Tree nodes detached from the division/category tree, keyed by former parent; with no
	 * comparator the TreeMap relies on TreeNodeContainer's natural ordering.
	 */
	private TreeMap<TreeNodeContainer, List<TreeNodeContainer>> removedNodes = new TreeMap<TreeNodeContainer, List<TreeNodeContainer>>();
	/**
	 * Parent items filtered out last time; the combo holds no other copy, so they are re-added
	 * before each new filter.
	 */
	private List<ElementItem> removedParents = new ArrayList<ElementItem>();

	@Override
	protected void setComponentStates(String id) {
		 
		if (id.equals("XY")) {
			JCheckBox linkCheckBox = null;			
			
			for (CapitalPopupDescriptor d : getCheckBoxes().keySet()) {
				if (d.getAttribute().getId().equals("XY")) {
					linkCheckBox = getCheckBoxes().get(d);
					break;
				}                                 				
			}
			
			// While the box is checked the label and button use link wording; otherwise the
			// current description label and "Add project".
			setDescriptionLabel(linkCheckBox != null && linkCheckBox.isSelected() ? getApplication().getLocalName("Link description") : getApplication().getLocalName(getDescriptionLabel()));
		    getOkButton().setText(linkCheckBox != null && linkCheckBox.isSelected() ? getApplication().getLocalName("Add link") : getApplication().getLocalName("Add project"));
		    
		    if (linkCheckBox != null && linkCheckBox.isSelected()) {
		    	// While checked, the method returns after super, skipping the department, division
		    	// and parent logic below.
		    	setEnabled(false, Arrays.asList("XY"));
		    	
		    	super.setComponentStates(id);
		    	return;
		    } else
		    	setEnabled(true, Arrays.asList("XY"));
		}

		SearchableComboBox deptCombo = null;
		SearchableComboBox parentCombo = null;                          	
		
		for (SearchableComboBox cb : getElementItemSelectors()) {
			if (cb.getId().equals("01"))
				deptCombo = cb;

			if (cb.getId().equals("07"))
				parentCombo = cb;
		}                   

		DepartmentSelector divCatSelector = null;
		Tree tree = null;

		for (DepartmentSelector treeSelector : getTreesSelectors()) {
			if (treeSelector.getId().equals("02")) {
				divCatSelector = treeSelector;
				tree = treeSelector.getTreeDiagram().getTree();

				break;
			}
		}                 

		JCheckBox createParentCheckBox = null;

		for (CapitalPopupDescriptor d : getCheckBoxes().keySet()) {
			if (d.getAttribute().getId().equals("11")) {
				createParentCheckBox = getCheckBoxes().get(d);  
				
				break;
			}
		}                     

		// That logic runs only when all five controls were found; otherwise only super runs.
		if (!(deptCombo == null || parentCombo == null || divCatSelector == null || tree == null || createParentCheckBox == null)) {
			if (divCatSelector != null)
				divCatSelector.getDepartmentTreeCombo().setEnabled(deptCombo.getSelectedIndex() > 0);
			
			// The parent combo is usable only for a child: no new parent requested, and both
			// department and category chosen; otherwise it resets to index 0 and is disabled.
			if (!createParentCheckBox.isSelected() && deptCombo.getSelectedIndex() > 0	&& divCatSelector.getDepartmentTreeCombo().getSelectedIndex() > 0) 
				parentCombo.setEnabled(true);
			else {
				parentCombo.setSelectedIndex(0);
				parentCombo.setEnabled(false);
			}
			
			if ((id.equals("01") || id.equals("02") || id.equals("")) && deptCombo.getSelectedIndex() > 0 && divCatSelector.getDepartmentTreeCombo().getSelectedIndex() > 0) {
				
				BaseGenParams params = getGenerateParams();

				String dept = params.getDescriptorByAttribute("01").getSelectedItem().getElementItem();
				TreeNodeContainer tnc = params.getDescriptorByAttribute("02").getSelectedTreeNode();
				// Division and category are read as the server reads them: path index 4 and the
				// selected node.
				String division = tnc == null ? "" : ((TreeNodeContainer) tnc.getPath()[4]).getTreeNode().getNodeId();
				String cat = tnc == null ? "" : tnc.getTreeNode().getNodeId();

				for (ElementItem parent : removedParents)
					parentCombo.getVector().add(parent);

				removedParents.clear();

				Collections.sort(parentCombo.getVector());

				for (ElementItem pproject :  new ArrayList<ElementItem>(parentCombo.getVector())) {
					String project = pproject.getElementItem();

					// Kept are ids shorter than 13 characters and ids whose department (0-2),
					// division (3-5) and category (10-11) match with 'P' at index 12.
					if ((project.length() < 13) || (project.substring(0, 3).equals(dept) && project.substring(3, 6).equals(division) && project.substring(10, 12).equals(cat)
							&& project.substring(12, 13).equals("P")))
						continue;

					removedParents.add(pproject);
					parentCombo.getVector().remove(pproject);
				}				

				parentCombo.updateForChangesToModel();
				parentCombo.setSelectedIndex(0);
			}                     

			// First reattaches every node removed last time, then detaches each level-2 node whose
			// id differs from the chosen department, recording it under its parent.
			if ((id.equals("01") || id.equals("")) && deptCombo.getSelectedIndex() > 0) {
				boolean reloadTree = false;

				for (TreeNodeContainer parent : removedNodes.keySet()) {
					reloadTree = true;

					for (TreeNodeContainer child : removedNodes.get(parent))
						parent.add(child);

					parent.sortChildren();
				}

				removedNodes.clear();

				if (deptCombo.getSelectedIndex() > 0) {
					ElementItem dept = (ElementItem) deptCombo.getSelectedItem();

					for (TreeNodeContainer child : TreeUtilities.getChildNodeContainers(tree.getRoot()))
						if (child.getTreeNode().getLevelNo() == 2 && !child.getTreeNode().getNodeId().equals(dept.getElementItem())) {
							reloadTree = true;

							TreeNodeContainer parent = child.getParentTreeNodeContainer();

							List<TreeNodeContainer> children = removedNodes.get(parent);

							if (children == null) {
								children = new ArrayList<TreeNodeContainer>();

								removedNodes.put(parent, children);
							}

							children.add(child);

							parent.remove(child);
						}
				}

				if (reloadTree) {
					divCatSelector.getTreeDiagram().reloadTree();
					divCatSelector.getTreeDiagram().expandNodesOnly();

					// The allowed level is set to -1 only around the reset to index 0, then
					// restored.
					int allowedLevelNo = divCatSelector.getAllowedLevelNo();
					divCatSelector.setAllowedLevelNo(-1);
					divCatSelector.getDepartmentTreeCombo().setSelectedIndex(0);
					divCatSelector.setAllowedLevelNo(allowedLevelNo);

					divCatSelector.getDepartmentTreeCombo().setPopupVisible();
				}
			}                       
			
			super.setComponentStates(id);
		} else
			super.setComponentStates(id);
	}
}
