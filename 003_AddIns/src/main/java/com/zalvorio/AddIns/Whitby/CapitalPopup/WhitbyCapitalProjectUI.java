/*
 * Narrows the parent-project combo box on the capital project setup panel to the parent projects
 * mapped to the selected asset category. getProjectSetupPanel keeps a Whitby setup-params
 * instance, and setComponentStates later reads its asset-category map. An empty text field for
 * attribute "16" is disabled while the base class updates component states and is enabled again
 * afterwards.
 */
package com.zalvorio.AddIns.Whitby.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectUI;
import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class WhitbyCapitalProjectUI extends BaseCapitalProjectUI {
	
	/**
	 * Starts as an empty params instance, so the map lookups in setComponentStates work even
	 * before a Whitby params object has been supplied.
	 */
	private WhitbyCapitalProjectUISetupParams wparams = new WhitbyCapitalProjectUISetupParams();

	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		// Params of any other type leave the previously held instance, or the empty default, in
		// place.
		if(params instanceof WhitbyCapitalProjectUISetupParams)
			wparams = (WhitbyCapitalProjectUISetupParams)params;
			
		return super.getProjectSetupPanel(application, params, projectElement, mapping, dialog);
	}
	
	protected void setComponentStates(String id) {
		// keep the id text field disabled while it is empty
		JTextField idTextField = null;
		// Every descriptor is checked, so if more than one carries attribute "16", the last one
		// decides which field is re-enabled.
		for(CapitalPopupDescriptor d : getTextFields().keySet()) {
			if(d.getAttribute().getId().equals("16")) {
				idTextField = getTextFields().get(d);
				// The text is trimmed, so a field holding only spaces counts as empty and is
				// disabled.
				if("".equals(idTextField.getText().trim())) {
					idTextField.setEnabled(false);
				} else {
					// A non-empty field is forgotten here, so the line after the superclass call
					// does not re-enable it.
					idTextField = null;
				}
			}
		}
		// Filtering runs when the asset category selector ("02") changed, or when an empty id is
		// passed.
		if(id.equals("02") || id.equals("")) {
			// if asset category is selected or we are linked use the dependencies to filter parent project selections
			SearchableComboBox parentProjectsCb = null;
			for(SearchableComboBox cb : getElementItemSelectors()) {
				if(cb.getId().equals("15")) {
					parentProjectsCb = cb;
					break;
				}
			}
			// The category used is the parent node of the selected tree entry; a selection with no
			// parent container leaves this null, and the list then holds only the first row.
			TreeNode assetCat = null;
			for(DepartmentSelector ds : getTreesSelectors()) {
				if(ds.getId().equals("02")) {
					if(ds.getSelectedItem() != null) {
						TreeNodeContainer tnc = ds.getSelectedItem();
						if(tnc != null) {
							if(tnc.getParentTreeNodeContainer() != null)
								assetCat = tnc.getParentTreeNodeContainer().getTreeNode();
						}
					}
					break;
				}
			}
			if(parentProjectsCb != null) {
				// always add the blank row and then add in any parent projects matched to the asset cat
				Vector<ElementItem> vect = new Vector<ElementItem>();
				// Item 0 is kept as the blank row, whatever the category.
				if(parentProjectsCb.getItemCount() >= 1)
					vect.add((ElementItem)parentProjectsCb.getItemAt(0));
				
				// The map is a TreeMap with no comparator, so this lookup uses TreeNode's natural
				// ordering.
				if(assetCat != null && wparams.getAssetCatsToParentProjects().containsKey(assetCat)) {
					vect.addAll((Collection<ElementItem>)wparams.getAssetCatsToParentProjects().get(assetCat));
				}
				// The current selection is captured before the list is replaced, so it can be
				// restored if it is still offered.
				ElementItem item = (ElementItem)parentProjectsCb.getSelectedItem();
				parentProjectsCb.setVector(vect);
				if(item != null && vect.contains(item)) {
					parentProjectsCb.setSelectedItem(item);
				} else {
					// Otherwise the selection falls back to the blank row, or to -1 when the list
					// is empty.
					parentProjectsCb.setSelectedIndex(parentProjectsCb.getItemCount() == 0 ? -1 : 0);
				}
			}
		}
		super.setComponentStates(id);
		if(idTextField != null)
			idTextField.setEnabled(true);
	}
}
