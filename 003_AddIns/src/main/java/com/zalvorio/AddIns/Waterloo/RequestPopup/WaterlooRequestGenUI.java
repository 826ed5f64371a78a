package com.zalvorio.AddIns.Waterloo.RequestPopup;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.AddIns.Common.PlanRequestPopupDescriptor;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.DateTime.DatePicker;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

public class WaterlooRequestGenUI implements AddInPlanRequestUI
{

	/**
	 * genParams is static, so every instance of this UI shares and overwrites the same parameters
	 * object; each call to getRequestSetupPanel resets its element and name.
	 */
	private static WaterlooRequestGenParams genParams = new WaterlooRequestGenParams();
	private Application application;
	/**
	 * The four maps are keyed by descriptor through its compareTo, so two descriptors that compare
	 * equal share one entry and the later put replaces the earlier component.
	 */
	private TreeMap<PlanRequestPopupDescriptor, DepartmentSelector> treesSelectors = new TreeMap<PlanRequestPopupDescriptor, DepartmentSelector>();
	private TreeMap<PlanRequestPopupDescriptor, SearchableComboBox> elementItemSelectors = new TreeMap<PlanRequestPopupDescriptor, SearchableComboBox>();
	private TreeMap<PlanRequestPopupDescriptor, JTextField> textFields = new TreeMap<PlanRequestPopupDescriptor, JTextField>();
	private TreeMap<PlanRequestPopupDescriptor, DatePicker> datePickers = new TreeMap<PlanRequestPopupDescriptor, DatePicker>();
	private JButton okButton;

	public JPanel getRequestSetupPanel(Application application, RequestUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog)
	{

		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());

		//Check params
		if (!(params instanceof WaterlooRequestGenUISetupParams))
		{
			// With setup params of any other type the dialog cannot be confirmed and an empty
			// panel is returned.
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		WaterlooRequestGenUISetupParams sparams = (WaterlooRequestGenUISetupParams)params;

		//Initializin params
		okButton = dialog.getOkButton();
		genParams.setRequestElement(new Element(projectElement.getElementId()));
		genParams.setRequestName("");
		if (!genParams.isInitialized())
		{
			genParams.setInitialized(true);
		}

		LimitedTextField description = null;

		//Always add request name field
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		// The request name field is stored under a descriptor for attribute "@@";
		// getRequestGenerateParams finds it by comparing against that same key, so the id must
		// stay in step in both places.
		textFields.put(new PlanRequestPopupDescriptor(new Attribute("@@")), description);
		//Fill the panel with components
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Request Name"), 160, 22, 4, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));
		panel.add(ComponentFactory.createRA(10, 10));
		// Spacers go in pairs so the panel keeps an even number of children for the two column
		// grid.
		panel.add(ComponentFactory.createRA(10, 10));

		//Configure elementItems combo widths
		int widths[] = {0, 280};

		//Iterate through descriptors, creating selectors
		for (PlanRequestPopupDescriptor descr : sparams.getDescriptors())
		{
			Attribute attribute = descr.getAttribute();
			//Handle tree attribute
			if (attribute.getType() == 1)
			{
				// Attribute "02" is the only tree attribute created with false as the third
				// argument.
				DepartmentSelector selector = new DepartmentSelector(application, descr.getTree(), !attribute.getId().equals("02"));
				//If allowedlevel = -99, all levels allowed
				if (descr.getTreeLevelNo() == -99)
				{
					// -99 means no level limit, so the allowed level becomes the tree's level
					// count.
					selector.setAllowedLevelNo(descr.getTree().getLevels().size());
				}
				else
				{
					selector.setAllowedLevelNo(descr.getTreeLevelNo());
				}

				//Expand tree of attribute "02" to second level.
				if (attribute.getId().equals("02"))
				{
					TreeLevel treeLevel = new TreeLevel(descr.getTree(), 2);
					TreeDiagram td = selector.getTreeDiagram();
					td.expandNodesToLevel(treeLevel);
				}
				selector.getDepartmentTreeCombo().setWidePopup(true);
				selector.getDepartmentTreeCombo().setPopupWidth(500);

				//Create component
				ComponentFactory.createFixedSizeComponent(descr.getWidth() <= 0 ? 260 : descr.getWidth(), 25, selector.getDepartmentTreeCombo());

				//Add component tp panel
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 25, 4, false));
				panel.add(ComponentFactory.createLeftBox(selector.getDepartmentTreeCombo()));

				//Put component ito treeSelectors map, coupled with object representing this descriptor
				treesSelectors.put(descr, selector);

				//If break is needed, add spacers to both columns
				if (descr.isBreakAfter())
				{
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			//Working with element item
			if (attribute.getType() == 0)
			{
				//firstly, configure items
				Vector<ElementItem> items = new Vector<ElementItem>(descr.getElement().getElementItems());
				//If the list does not contain default item or it is null - add "<Select>" item
				if (descr.getDefaultSelectedItem() == null || !items.contains(descr.getDefaultSelectedItem()))
				{
					// The placeholder item has an empty element and a two space code;
					// setComponentStates builds an equal item to detect that nothing was chosen,
					// so both must match.
					Element selectElement = new Element("");
					ElementItem selectItem = new ElementItem(selectElement, "  ");
					selectItem.setElementItemDescription(application.getLocalName("<Select>"));
					items.add(0, selectItem);
				}

				//Create a comboBox itself
				final SearchableComboBox comboBox = ComponentFactory.createFixedSizeComboBox(descr.getWidth() <= 0 ? 260 : descr.getWidth(), 22, items);
				MultiSegmentComboBoxRenderer comboBoxRenderer = new MultiSegmentComboBoxRenderer(application, widths, comboBox);
				comboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
				comboBox.setRenderer(comboBoxRenderer);

				//Set selected index
				comboBox.setSelectedIndex(0);
				if (descr.getDefaultSelectedItem() != null)
				{
					if (items.contains(descr.getDefaultSelectedItem()))
					{
						comboBox.setSelectedItem(descr.getDefaultSelectedItem());
					}
				}

				//Add to panel
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 22, 4, false));
				panel.add(ComponentFactory.createLeftBox(comboBox));

				//Put com[onent ito Map, coupled with descriptor
				elementItemSelectors.put(descr, comboBox);

				//If break is needed, add spacers to both columns
				if (descr.isBreakAfter())
				{
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			//Working with date time
			if (attribute.getType() == 3)
			{
				DatePicker dp = new DatePicker(application);
				// The date picker has no placeholder and no check in setComponentStates, so it
				// never disables OK.
				ComponentFactory.createFixedSizeComponent(150, 22, dp);
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 22, 4, false));
				panel.add(ComponentFactory.createLeftBox(dp));
				datePickers.put(descr, dp);
			}

			//Working with string type
			if (attribute.getType() == 4)
			{

				JTextField textField;

				// A mask that is null or only blanks gives a plain text field limited to 250
				// characters.
				if (attribute.getMask() != null && attribute.getMask().trim().length() != 0)
				{
					//use mask
					try
					{
						MaskFormatter mf = new MaskFormatter(attribute.getMask().trim());
						textField = new JFormattedTextField(mf);
					}
					catch (Exception ex)
					{
						// If the mask cannot be parsed, the field falls back to a plain limited
						// text field rather than failing the dialog.
						textField = new LimitedTextField(0);
						((LimitedTextField)textField).setMaxChars(250);
					}
				}
				else
				{
					textField = new LimitedTextField(0);
					((LimitedTextField)textField).setMaxChars(250);
				}

				//Fill panel with components
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(), 160, 22, 4, false));
				panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(descr.getWidth() <= 0 ? 260 : descr.getWidth(), 22, textField)));

				//If default text is set, set it to component
				if (descr.getDefaultString() != null)
				{
					textField.setText(descr.getDefaultString());
				}
				// String attributes share the textFields map with the request name, so blank text
				// in any of them disables OK.
				textFields.put(descr, textField);

			}

		}
		//Make all component aligned to grid. 
		SpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2, 2, 2, 2, 2);

		//Adding listener to update the OK button state

		StateListener list = new StateListener();;

		//For all text fields
		for (JTextField tf : textFields.values())
		{
			tf.getDocument().addDocumentListener(list);
		}

		//Tree selector combos
		for (DepartmentSelector selector : treesSelectors.values())
		{
			// Tree combos fire action events, while date pickers report through their spinner's
			// change events.
			selector.getDepartmentTreeCombo().addActionListener(list);
		}

		//And comboBoxes
		for (SearchableComboBox comboBox : elementItemSelectors.values())
		{
			comboBox.addActionListener(list);
		}

		//...and date pickers
		for (DatePicker dp : datePickers.values())
		{
			dp.getSpinner().addChangeListener(list);
		}

		//Set all initial states
		setComponentStates();
		return panel;
	}

	/**
	 * The descriptors the caller passed in are modified in place with the user's choices and added
	 * to the shared static genParams, whose list is cleared first so repeated calls do not pile up
	 * entries.
	 */
	public RequestGenParams getRequestGenerateParams()
	{

		//Clear genparams descriptors list
		genParams.getDescriptors().clear();

		//String descriptions with text fields
		for (PlanRequestPopupDescriptor popd : textFields.keySet())
		{
			JTextField tf = textFields.get(popd);

			// The "@@" entry sets the request name and is not passed on as a descriptor.
			if (popd.compareTo(new PlanRequestPopupDescriptor(new Attribute("@@"))) == 0)
			{
				genParams.setRequestName(tf.getText());
				continue;
			}
			popd.setSelectedString(tf.getText());
			genParams.getDescriptors().add(popd);
		}

		//Tree descriptors with tree selectors
		for (PlanRequestPopupDescriptor popd : treesSelectors.keySet())
		{
			DepartmentSelector selector = treesSelectors.get(popd);
			popd.setSelectedTreeNode(selector.getSelectedItem());
			genParams.getDescriptors().add(popd);
		}

		//Element item descriptors with combo boxes
		for (PlanRequestPopupDescriptor popd : elementItemSelectors.keySet())
		{
			JComboBox comboBox = elementItemSelectors.get(popd);
			// When the placeholder is selected, that placeholder item is stored as the selection.
			popd.setSelectedItem((ElementItem)comboBox.getSelectedItem());
			genParams.getDescriptors().add(popd);
		}

		//Date descriptions
		for (PlanRequestPopupDescriptor popd : datePickers.keySet())
		{
			DatePicker dp = datePickers.get(popd);
			popd.setSelectedDate(dp.getDate());
			genParams.getDescriptors().add(popd);
		}

		return genParams;

	}

	/**
	 * Enables or disables the OK button depending on the contents of the UI components
	 */
	private void  setComponentStates()
	{
		//Set okButton enabled
		okButton.setEnabled(true);

		//If any of treeSelectors has zero rows, disable the OK button
		for (DepartmentSelector treeSelector : treesSelectors.values())
		{
			// A tree diagram with no rows has nothing to pick, so the request cannot be made.
			if (treeSelector.getTreeDiagram().getRowCount() == 0)
			{
				okButton.setEnabled(false);
			}
		}

		//If any of comboBoxes has empty selected item, disable everything
		ElementItem selectItem = new ElementItem(new Element(""), "  ");;
		for (SearchableComboBox combo : elementItemSelectors.values())
		{
			ElementItem selectedItem = (ElementItem)combo.getSelectedItem();
			// Selection is tested by equality with a new placeholder item, not by identity.
			if (selectedItem == null || selectedItem.equals(selectItem))
			{
				okButton.setEnabled(false);
			}
		}

		//If any of text fields contain blank string, disable the OK button
		for (JTextField tf : textFields.values())
		{
			// Blank means empty after trimming, so text of only spaces still counts as missing.
			if (tf.getText().trim().length() == 0)
			{
				okButton.setEnabled(false);
			}
		}

	}

	public RequestUISetupParams getRequestSetupParameters(Application application, RequestUISetupParams params)
	{
		return null;
	}

	public ElementItem getRequestElementItem(Application application, RequestGenParams params)
	{
		return null;
	}

	/**
	 * One listener serves text, combo and spinner events, and each event rechecks every component.
	 */
	private class StateListener implements ActionListener, DocumentListener, ChangeListener
	{

		public void removeUpdate(DocumentEvent e)
		{
			setComponentStates();
		}

		public void insertUpdate(DocumentEvent e)
		{
			setComponentStates();
		}

		public void changedUpdate(DocumentEvent e)
		{
			setComponentStates();
		}

		public void actionPerformed(ActionEvent e)
		{
			setComponentStates();
		}

		public void stateChanged(ChangeEvent e)
		{
			setComponentStates();
		}
	}

}
