/*
 * Builds the client-side setup panel for a capital project dialog, then turns the user's choices
 * into generation parameters. getProjectSetupPanel reads the descriptors from Whitby setup params
 * and adds a label and control for each descriptor of attribute type 1 (tree selector), 0 (element
 * item combo) or 4 (text field), then a project name field, and keeps the controls in instance
 * lists. A shared StateListener reruns setComponentStates on every edit or selection, so the
 * dialog's OK button follows whether the input is complete. getProjectGenerateParams reads those
 * controls, so it must run after the panel is built; it copies the selections into the static
 * genParams and returns it.
 */
package com.zalvorio.AddIns.Whitby.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

public class WhitbyCapitalProjectOldUI implements AddInCapitalProjectUI {

	/**
	 * genParams is static, so all instances share it. Its tree node and element item maps and
	 * its descriptor list are cleared on each call.
	 */
	private static WhitbyCapitalProjectGenParams genParams = new WhitbyCapitalProjectGenParams();
	private Application application;
	private LimitedTextField description;
	List<DepartmentSelector>		treesSelectors	= new ArrayList<DepartmentSelector>();
	List<SearchableComboBox>		elementItemSelectors	= new ArrayList<SearchableComboBox>();
	private TreeMap<CapitalPopupDescriptor, JTextField>				textFields		= new TreeMap<CapitalPopupDescriptor, JTextField>();
	private JButton okButton;

	@Override
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());
		// Any other params type gives an empty panel with OK disabled, so the dialog cannot be
		// confirmed; okButton is not assigned in that case.
		if (!(params instanceof WhitbyCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		WhitbyCapitalProjectUISetupParams sparams = (WhitbyCapitalProjectUISetupParams) params;

		okButton = dialog.getOkButton();

		// Only the element id is carried into a fresh Element, and the name is reset because
		// getProjectGenerateParams fills it from the name field.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");

		// for the very first drawing
		if (!genParams.isInitialized()) {
			genParams.setInitialized(true);
		}

		int[] widths = new int[] { 0, 280 };

		for (CapitalPopupDescriptor descr : sparams.getDescriptors()) {
			Attribute attribute = descr.getAttribute();
			if (attribute.getType() == 1) {
				DepartmentSelector selector = new DepartmentSelector(application, descr.getTree(), true);
				// -99 means the last level of the tree
				if (descr.getTreeLevelNo() == -99) {
					selector.setAllowedLevelNo(descr.getTree().getLevels().size());
				} else {
					selector.setAllowedLevelNo(descr.getTreeLevelNo());
				}
				selector.getDepartmentTreeCombo().setWidePopup(true);
				selector.getDepartmentTreeCombo().setPopupWidth(500);
				// A descriptor width of zero or less falls back to 260 pixels, for example width 0
				// gives 260 and width 80 stays 80.
				ComponentFactory.createFixedSizeComponent(descr.getWidth() <= 0 ? 260 : descr.getWidth(), 25, selector.getDepartmentTreeCombo());
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 25, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(selector.getDepartmentTreeCombo()));
				treesSelectors.add(selector);
				// The two spacers fill one grid row, which leaves a blank row after this field and
				// keeps the component count even for makeCompactGrid.
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			if (attribute.getType() == 0) {
				Vector<ElementItem> items = new Vector<ElementItem>(descr.getElement().getElementItems());
				// The "<Select>" placeholder goes first only when there is no usable default. With
				// setSelectedIndex(0) below it becomes the first selection and keeps OK disabled
				// until a real item is chosen.
				if (descr.getDefaultSelectedItem() == null || !items.contains(descr.getDefaultSelectedItem())) {
					Element selectElement = new Element("");
					ElementItem selectItem = new ElementItem(selectElement, "  ");
					selectItem.setElementItemDescription(application.getLocalName("<Select>"));
					items.add(0, selectItem);
				}
				SearchableComboBox comboBox = ComponentFactory.createFixedSizeComboBox(descr.getWidth() <= 0 ? 260 : descr.getWidth(),
						22, items);
				if (descr.isShowElementItemIds()) {
					// When ids are shown, the renderer's column widths are measured from the
					// element's items in the standard font; otherwise the fixed pair {0, 280} is
					// used.
					widths = CommonUtilitiesClient.getCellWidthsElementItems(descr.getElement(), Application.getStandardFont());
				} else {
					widths = new int[] { 0, 280 };
				}
				MultiSegmentComboBoxRenderer comboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, comboBox);
				comboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
				comboBox.setRenderer(comboBoxRenderer);
				// Index 0 is the placeholder when one was added; otherwise the default selected on
				// the next line replaces it.
				comboBox.setSelectedIndex(0);
				if (descr.getDefaultSelectedItem() != null && items.contains(descr.getDefaultSelectedItem())) {
					comboBox.setSelectedItem(descr.getDefaultSelectedItem());
				}
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 22, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(comboBox));
				elementItemSelectors.add(comboBox);
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			if (attribute.getType() == 4) {
				JTextField textField;
				// A non-blank mask gives a formatted field. If MaskFormatter rejects the mask, the
				// field falls back to a plain one capped at 250 characters, the same as with no
				// mask.
				if (attribute.getMask() != null && attribute.getMask().trim().length() != 0) {
					MaskFormatter mf;
					try {
						mf = new MaskFormatter(attribute.getMask().trim());
						textField = new JFormattedTextField(mf);
					} catch (Exception ex) {
						textField = new LimitedTextField(0);
						((LimitedTextField)textField).setMaxChars(250);
					}
				} else {
					textField = new LimitedTextField(0);
					((LimitedTextField)textField).setMaxChars(250);
				}
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 22, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(descr.getWidth() <= 0 ? 260 : descr.getWidth(), 22, textField)));
				if (descr.getDefaultString() != null) {
					textField.setText(descr.getDefaultString());
				}
				// The TreeMap needs descriptors to be comparable. Descriptors that compare equal
				// share one entry, and the key order decides the order in which descriptors reach
				// genParams.
				textFields.put(descr, textField);
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
		}
		
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Name", 160, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

		// Each control is added together with its label, and each spacer with another, so the
		// count is even; for example 5 descriptors, one with a break, plus the name field give 14
		// components and 7 rows.
		SpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2, 2, 2, 2, 2);

		// listen to changes to enable or disable the OK button
		StateListener list = new StateListener();
		description.getDocument().addDocumentListener(list);
		for (DepartmentSelector selector : treesSelectors) {
			selector.getDepartmentTreeCombo().addActionListener(list);
		}
		for (SearchableComboBox comboBox : elementItemSelectors) {
			comboBox.addActionListener(list);
		}
		for (JTextField tf : textFields.values()) {
			tf.getDocument().addDocumentListener(list);
		}

		// Evaluated once here because no listener has fired yet; the name field has just been
		// created and is empty, so OK starts disabled.
		setComponentStates();

		return panel;
	}

	@Override
	public CapitalProjectGenParams getProjectGenerateParams() {
			// The maps are cleared first so that selections from an earlier dialog, left on the
			// shared genParams, do not linger.
			String name = description.getText().trim();
			genParams.setProjectName(name);
			genParams.getTreeNodes().clear();
			genParams.getElementItems().clear();

			for(DepartmentSelector selector : treesSelectors) {
				// Keyed by the tree of the selected node, so two selectors on the same tree leave
				// only the last one's node.
				genParams.getTreeNodes().put(selector.getSelectedItem().getTreeNode().getTree(), selector.getSelectedItem());
			}
			for(SearchableComboBox comboBox : elementItemSelectors) {
				ElementItem item = (ElementItem) comboBox.getSelectedItem();
				// Keyed by the item's own element. OK is disabled while a placeholder is selected,
				// so in normal use only real items arrive here.
				genParams.getElementItems().put(item.getElement(), item);
			}
			genParams.getDescriptors().clear();
			for (CapitalPopupDescriptor popd : textFields.keySet()) {
				JTextField tf = textFields.get(popd);
				// Disabled text fields are left out. Enabled ones write their text into the
				// descriptor object itself, which is then passed on.
				if (!tf.isEnabled()) {
					continue;
				}
				popd.setSelectedString(tf.getText());
				genParams.getDescriptors().add(popd);
			}

		// This is the shared static instance, so a later call overwrites what an earlier caller
		// received.
		return genParams;
	}

	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		return null;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null; // this Add-In will handle all of this on the backend
	}

	/**
	 * Enables the OK button only when every tree has rows, every combo box has a real selection
	 * and a project name has been entered
	 *
	 */
	private void setComponentStates() {
		// Starts enabled and each failing check turns it off, so one incomplete control is enough
		// to disable OK.
		okButton.setEnabled(true);
		
		for(DepartmentSelector treeSelector : treesSelectors) {
			if(treeSelector.getTreeDiagram().getRowCount() == 0) {
				okButton.setEnabled(false);
			}
		}
		
		// Built with the same arguments as the "<Select>" placeholder from getProjectSetupPanel,
		// so that equals can recognise that entry as no choice.
		ElementItem selectItem = new ElementItem(new Element(""), "  ");
		for(SearchableComboBox combo: elementItemSelectors) {
			ElementItem selectedItem = (ElementItem) combo.getSelectedItem();
			if (selectedItem == null || selectedItem.equals(selectItem)) {
				okButton.setEnabled(false);
			}
		}
		
		if (description.getText().trim().length() == 0) {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Listens to changes to any of the components to disable or enable the OK button
	 *
	 */
	private class StateListener implements ActionListener, DocumentListener {
		/**
		 * Every event, whatever its source, rechecks all controls rather than only the one that
		 * changed.
		 */
		@Override
		public void removeUpdate(DocumentEvent e) {
			setComponentStates();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			setComponentStates();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			setComponentStates();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setComponentStates();
		}
	}

}
