/*
 * Builds the department and description inputs of a capital-project setup dialog and turns the
 * user's choices into generation parameters. getProjectSetupPanel must run first, since it stores
 * the OK button, the setup params and both inputs in fields that setComponentStates and
 * getProjectGenerateParams read later. One static parameter object is shared by every instance. It
 * is reset on each panel build and filled in when generation params are requested.
 */
package com.zalvorio.AddIns.Grimsby;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.TreeNodeComboDisplay;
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
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GrimsbyCapitalProjectUI implements AddInCapitalProjectUI
{
	/**
	 * Static, so every instance returns this same object; its values stay until a later call
	 * overwrites them.
	 */
	private static GrimsbyCapitalProjectGenParams genParams = new GrimsbyCapitalProjectGenParams();
	
	private Application application;
	private LimitedTextField description;
	private JComboBox departments;
	private JButton okButton;
	private GrimsbyCapitalProjectUISetupParams sparams;

	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params)
	{
		return null;
	}
	
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog)
	{
		this.application = application;

		// Create a JPanel with SpringLayout 
		JPanel panel = new JPanel(new SpringLayout());
		
		// Only Grimsby setup params are supported; otherwise disable OK
		if (!(params instanceof GrimsbyCapitalProjectUISetupParams))
		{
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		sparams = (GrimsbyCapitalProjectUISetupParams)params;

		okButton = dialog.getOkButton();
		
		// Only the element id is carried into a new Element, and the name is cleared so a value
		// from an earlier dialog does not linger.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		
		if (!genParams.isInitialized())
		{
			genParams.setInitialized(true);
		}
		
		// The segment widths 25 and 225 add up to the combo's 250-pixel width, and the renderer
		// uses the same array.
		int[] widths = new int[2];
		widths[0] = 25;
		widths[1] = 225;

		departments = ComponentFactory.createFixedSizeComboBox(250, 22, new Vector(TreeNodeComboDisplay.wrapTreeNodeContainers(application, sparams.getNodes(), widths, null)));
		departments.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, departments));
		departments.setMaximumRowCount(20);
		panel.add(ComponentFactory.createFixedSizeLabel("Department", 120, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departments));
		
		description = new LimitedTextField(0);		
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 120, 22, SwingConstants.RIGHT, false));
		// Adding label, input, label, input in that order lets the 2 by 2 compact grid pair each
		// label with its input.
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));

		// Lay out the panel.
		SpringUtilities.makeCompactGrid(panel, 2, 2, 2, 2, 2, 2);
		
		// Add listeners
		StateListener list = new StateListener();
		this.departments.addActionListener(list);
		this.description.getDocument().addDocumentListener(list);
		
		setComponentStates();

		return panel;
	}

	public CapitalProjectGenParams getProjectGenerateParams()
	{
		// The department is taken from sparams.getNodes() at the combo's selected index, so the
		// combo entries must match that list in order and count.
		String name = this.description.getText().trim();

		int i = this.departments.getSelectedIndex();
		
		TreeNodeContainer department = sparams.getNodes().get(i);
		
		genParams.setProjectName(name);
		genParams.setDepartment(department);
		
		return genParams;
	}

	/**
	 * OK is enabled first and each later check can only disable it. It ends enabled only when
	 * departments exist, one is selected and the trimmed description is non-empty; a description
	 * of three spaces trims to length 0 and leaves OK disabled.
	 */
	private void setComponentStates()
	{	
		okButton.setEnabled(true);
		if (departments.getItemCount() == 0)
		{
			departments.setEnabled(false);
			description.setEnabled(false);
			okButton.setEnabled(false);
		}
		if (description.getText().trim().length() == 0 || departments.getSelectedItem() == null)
		{
    		okButton.setEnabled(false);
		}
	}
	
	/**
	 * Each of the four callbacks re-runs setComponentStates, so OK tracks every combo selection
	 * and every text edit.
	 */
	private class StateListener implements ActionListener, DocumentListener
	{
		public void removeUpdate(DocumentEvent e) { setComponentStates(); }
		public void insertUpdate(DocumentEvent e) { setComponentStates(); }
		public void changedUpdate(DocumentEvent e) { setComponentStates(); }
		public void actionPerformed(ActionEvent e) { setComponentStates(); }
	}

	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params)
	{
		return null;
	}
	
}
