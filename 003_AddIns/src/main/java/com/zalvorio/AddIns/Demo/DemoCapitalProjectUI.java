/*
 * Client side of the demo capital project add-in. getProjectSetupPanel builds a four-row form
 * (department, plan link, asset, description) from the DemoCapitalProjectUISetupParams the server
 * prepared. It wires every field to a listener that re-checks whether the dialog's OK button may
 * be enabled. After OK, getProjectGenerateParams copies the form into a shared
 * DemoCapitalProjectGenParams that the server uses to create the project. The panel must be built
 * before getProjectGenerateParams or setComponentStates run, since both read the fields it
 * creates.
 */
package com.zalvorio.AddIns.Demo;

import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DemoCapitalProjectUI implements AddInCapitalProjectUI
{

	/**
	 * Static, so all instances share one object across dialogs; each panel build resets the
	 * element and name, but the other fields keep their last values until getProjectGenerateParams
	 * overwrites them.
	 */
	private static DemoCapitalProjectGenParams genParams = new DemoCapitalProjectGenParams();

	private Application application;
	private LimitedTextField description;
	private DepartmentSelector departmentSelector;
	private SearchableComboBox planLinkComboBox;
	private SearchableComboBox assetComboBox;

	private JButton okButton;

	public DemoCapitalProjectUI()
	{

	}

	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog)
	{
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());

		// With other setup params no form is built and OK stays disabled; okButton and the field
		// references are not set in this case.
		if (!(params instanceof DemoCapitalProjectUISetupParams))
		{
			dialog.getOkButton().setEnabled(false);
			return panel;
		}

		DemoCapitalProjectUISetupParams sparams = (DemoCapitalProjectUISetupParams)params;
		okButton = dialog.getOkButton();

		// Set up the generation parameters
		genParams.setProjectElement(new Element(projectElement.getElementId()));

		genParams.setProjectName("");

		if (!genParams.isInitialized())
			 genParams.setInitialized(true);

		// Line 1: A combo box for the Departments
		departmentSelector = new DepartmentSelector(application, sparams.getTree());
		// Level 2 is the only level the server accepts as a department.
		departmentSelector.setAllowedLevelNo(2);
		panel.add(ComponentFactory.createFixedSizeLabel("Department", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentSelector.getDepartmentTreeCombo()));

		// Line 2: Plan links
		Vector<ElementItem> planLinks = new Vector<ElementItem>(sparams.getPlanLink().getElementItems());

		// A <Select> entry with a blank id goes at index 0; setComponentStates keeps OK disabled
		// while index 0 is selected, which forces a real choice.
		ElementItem selectItem = new ElementItem(sparams.getPlanLink(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		planLinks.add(0, selectItem);

		// Segment widths shared by both combo box renderers.
		int[] widths = new int[] { 40, 200 };
		planLinkComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, planLinks);
		planLinkComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, planLinkComboBox));
		planLinkComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Stategic Plan Link", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(planLinkComboBox));

		// Line 3: Asset List
		Vector<ElementItem> assets = new Vector<ElementItem>(sparams.getAsset().getElementItems());

		selectItem = new ElementItem(sparams.getAsset(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		assets.add(0, selectItem);

		assetComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, assets);
		assetComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, assetComboBox));
		assetComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Project Asset Classification", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(assetComboBox));

		// Line 4: Description line
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

		// Four rows by two columns match the four label and field pairs added above.
		SpringUtilities.makeCompactGrid(panel, 4, 2, // rows, cols
				2, 2, // initX, initY
				2, 2); // xPad, yPad

		StateListener list = new StateListener();
		departmentSelector.getDepartmentTreeCombo().addActionListener(list);
		planLinkComboBox.addActionListener(list);
		assetComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);
		// Run once here so OK starts disabled until every field has a value.
		setComponentStates();

		return panel;
	}

	/**
	 * Sends every combo selection and every description edit to setComponentStates.
	 */
	private class StateListener implements ActionListener, DocumentListener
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

	}

	public CapitalProjectGenParams getProjectGenerateParams()
	{
		// Trimmed, matching the emptiness check in setComponentStates.
		String name = description.getText().trim();
		TreeNodeContainer division = departmentSelector.getSelectedItem();

		genParams.setProjectName(name);
		genParams.setDivision(division);
		// Because OK stays disabled while index 0 is selected, these casts receive real items
		// after a normal OK.
		genParams.setPlanLink((ElementItem)planLinkComboBox.getSelectedItem());
		genParams.setAsset((ElementItem)assetComboBox.getSelectedItem());
		// Returns the shared static instance, not a copy.
		return genParams;
	}

	private void setComponentStates()
	{
		// OK starts enabled and any failed check below disables it, so it ends up enabled only
		// when every check passes.
		okButton.setEnabled(true);

		// Force the user to select one of the options to move forward
		if (departmentSelector.getTreeDiagram().getRowCount() == 0)
		{
			departmentSelector.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}

		// Index 0 is the <Select> entry, so selecting it counts as no choice.
		if (planLinkComboBox.getVector().size() == 0 || planLinkComboBox.getSelectedItem() == null || planLinkComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);

		if (assetComboBox.getVector().size() == 0 || assetComboBox.getSelectedItem() == null || assetComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);

		if (description.getText().trim().length() == 0 || departmentSelector.getSelectedItem() == null)
			okButton.setEnabled(false);

	}

	/**
	 * Returns null; the demo's setup params and project item are built by
	 * DemoCapitalProjectServer's methods of the same name.
	 */
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params)
	{
		return null;
	}

	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params)
	{
		return null;
	}

}
