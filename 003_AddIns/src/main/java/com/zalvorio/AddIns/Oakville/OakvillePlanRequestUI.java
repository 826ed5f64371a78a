/*
 * Builds the Swing form for a new plan request (department, program, year, request type, strategic
 * goal, priority, priority explanation and title) and keeps the dialog's OK button enabled only
 * while every field holds a real value. getRequestSetupPanel must run first, because it stores the
 * OK button and creates the controls that setComponentStates and getRequestGenerateParams read.
 * One StateListener re-runs the check on each selection or keystroke. getRequestGenerateParams
 * copies the current values into the single genParams object this instance keeps and returns it.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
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

/**
* This user interface is a custom implementation.
*/
public class OakvillePlanRequestUI implements AddInPlanRequestUI
{
	/**
	 * One parameter object for the life of this UI; each getRequestGenerateParams call overwrites
	 * its fields and returns the same reference.
	 */
	private OakvillePlanRequestGenParams genParams = new OakvillePlanRequestGenParams();
	private Application application;
	
	/**
	 * Request title field; its trimmed text becomes the request name.
	 */
	private LimitedTextField description;
	private LimitedTextField priorityTextField;
	private ProgramSelector programSelector;
	
	/**
	 * Each combo box holds a "<Select>" placeholder at index 0 followed by the element's items,
	 * and index 0 counts as no choice.
	 */
	private SearchableComboBox departmentComboBox;
	private SearchableComboBox yearComboBox;
	private SearchableComboBox requestTypeComboBox;
	private SearchableComboBox strategicGoalComboBox;
	private SearchableComboBox priorityComboBox;
	/**
	 * The dialog's own OK button, kept so setComponentStates can toggle it; it stays null unless
	 * getRequestSetupPanel got Oakville setup parameters.
	 */
	private JButton okButton;
	
	public OakvillePlanRequestUI()
	{
	}
	
	@Override
	public RequestUISetupParams getRequestSetupParameters(Application app, RequestUISetupParams params)
	{
		// Always null, so this UI supplies no setup parameters of its own.
		return null;
	}

	@Override
	public ElementItem getRequestElementItem(Application app, RequestGenParams params)
	{
		// Always null, so this UI supplies no element item of its own.
		return null;
	}

	@Override
	public JPanel getRequestSetupPanel(Application application, RequestUISetupParams params, Element projectElement, Mapping parent, StdDialog dialog)
	{
		this.application = application;
		
		JPanel panel = new JPanel(new SpringLayout());
		
		// A null or foreign params object fails instanceof, so OK is disabled and an empty panel
		// is returned; the controls stay null on this path.
		if (!(params instanceof OakvillePlanRequestUISetupParams))
		{
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		OakvillePlanRequestUISetupParams sparams = (OakvillePlanRequestUISetupParams)params; 
		
		okButton = dialog.getOkButton();
		
		// Only the project element's id is carried over; the server's getRequestElementItem loads
		// that element's existing items itself when it picks the new id.
		genParams.setRequestElement(new Element(projectElement.getElementId()));
		genParams.setRequestName("");
		
		ElementItem selectItem;
		// Segment widths 0 and 280 are given to the year, type, goal and priority renderers, while
		// the department renderer gets 40 and 240.
		int widths[] = new int[2];
		
		widths[0] = 0; widths[1] = 280;
		
		// A new Vector copies the element's items, so inserting the placeholder leaves the
		// element's own list unchanged.
		Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());
		// The placeholder's id is two spaces and its description is the localized "<Select>"; it
		// is inserted at index 0, which setComponentStates treats as unselected.
		selectItem = new ElementItem(sparams.getDepartment(), "  "); selectItem.setElementItemDescription(application.getLocalName("<Select>")); departments.add(0, selectItem);
		
		departmentComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, departments);
		departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[] { 40, 240}, departmentComboBox));
		
		// Starting on the placeholder keeps OK disabled until a real department is picked.
		departmentComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Department"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentComboBox));
		
		// Program selection need to be a tree combo (expose a get combo)
		
		programSelector = new ProgramSelector(application, sparams.getTree());
		
		panel.add(ComponentFactory.createFixedSizeLabel("Program", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(programSelector.getProgramTreeCombo()));
		
		Vector<ElementItem> years = new Vector<ElementItem>(sparams.getYear().getElementItems());
		selectItem = new ElementItem(sparams.getYear(), "  "); selectItem.setElementItemDescription(application.getLocalName("<Select>")); years.add(0, selectItem);
		
		yearComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, years);
		yearComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, yearComboBox));
		
		yearComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(yearComboBox));
		
		Vector<ElementItem> requestTypes = new Vector<ElementItem>(sparams.getRequestType().getElementItems());
		selectItem = new ElementItem(sparams.getRequestType(), "  "); selectItem.setElementItemDescription(application.getLocalName("<Select>")); requestTypes.add(0, selectItem);
		
		requestTypeComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, requestTypes);
		requestTypeComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, requestTypeComboBox));
		
		requestTypeComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Request Type"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(requestTypeComboBox));
		
		Vector<ElementItem> strategicGoals = new Vector<ElementItem>(sparams.getStrategicGoal().getElementItems());
		selectItem = new ElementItem(sparams.getStrategicGoal(), "  "); selectItem.setElementItemDescription(application.getLocalName("<Select>")); strategicGoals.add(0, selectItem);
		
		strategicGoalComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, strategicGoals);
		strategicGoalComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, strategicGoalComboBox));
		
		strategicGoalComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Strategic Goal"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(strategicGoalComboBox));
		
		Vector<ElementItem> priorities = new Vector<ElementItem>(sparams.getPriority().getElementItems());
		selectItem = new ElementItem(sparams.getPriority(), "  "); selectItem.setElementItemDescription(application.getLocalName("<Select>")); priorities.add(0, selectItem);
		
		priorityComboBox = ComponentFactory.createFixedSizeComboBox(280, 22, priorities);
		priorityComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, priorityComboBox));
		
		priorityComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Priority Criteria"), 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(priorityComboBox));
		
		// Priority explanation, capped at 250 characters; the server stores its trimmed text as a
		// project attribute.
		priorityTextField = new LimitedTextField(0);
		priorityTextField.setMaxChars(250);
		
		panel.add(ComponentFactory.createFixedSizeLabel("Priority Criteria Explanation", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(400, 22, priorityTextField)));
		
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		
		panel.add(ComponentFactory.createFixedSizeLabel("Request Title", 140, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(400, 22, description)));
		
		// Eight rows of two columns match the eight label and control pairs added above in order;
		// adding or removing a row needs this count changed too.
		SpringUtilities.makeCompactGrid(panel, 8, 2, 2, 2, 2, 2);

		// One listener serves the five combo boxes, the program tree combo and both text
		// documents.
		StateListener list = new StateListener();
		departmentComboBox.addActionListener(list);
		yearComboBox.addActionListener(list);
		requestTypeComboBox.addActionListener(list);
		strategicGoalComboBox.addActionListener(list);
		priorityComboBox.addActionListener(list);
		programSelector.getProgramTreeCombo().addActionListener(list);
		description.getDocument().addDocumentListener(list);
		priorityTextField.getDocument().addDocumentListener(list);
		
		// Initial check: every combo starts on its placeholder and both texts are empty, so OK
		// starts disabled.
		setComponentStates();
		return panel;
	}

	/**
	 * Reads every control into genParams. The casts hold because each combo was filled only with
	 * ElementItem objects, and OK gating keeps the placeholders from being submitted.
	 */
	@Override
	public RequestGenParams getRequestGenerateParams()
	{
		String name = description.getText().trim();
		TreeNodeContainer program = programSelector.getSelectedItem();
		
		genParams.setRequestName(name);
		genParams.setProgram(program);
		genParams.setDepartment((ElementItem)departmentComboBox.getSelectedItem());
		genParams.setYear((ElementItem)yearComboBox.getSelectedItem());
		genParams.setRequestType((ElementItem)requestTypeComboBox.getSelectedItem());
		genParams.setStrategicGoal((ElementItem)strategicGoalComboBox.getSelectedItem());
		genParams.setPriority((ElementItem)priorityComboBox.getSelectedItem());
		// Trimmed, so surrounding spaces are never sent.
		genParams.setPriorityExplanation(priorityTextField.getText().trim());
		
		return genParams;
	}

	/**
	* A change to any value enables or disables the OK button.
	*/
	private class StateListener implements ActionListener, DocumentListener
	{
		/**
		 * Any edit to either text field, whether a removal, insertion or attribute change, re-runs
		 * the OK check.
		 */
		@Override
		public void removeUpdate(DocumentEvent e)
		{
			setComponentStates();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			setComponentStates();
		}

		@Override
		public void changedUpdate(DocumentEvent e)
		{
			setComponentStates();
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Any combo selection, including a program tree choice, re-runs the OK check.
			setComponentStates();
		}
	}
	
	/**
	* Ensure a department, year, request type, strategic goal, priority, program,
	* priority explanation and request title is entered before enabling the OK button.
	*/
	private void setComponentStates()
	{
		// Starts enabled and lets each failed check disable it; no check re-enables, so their
		// order does not matter. Example: department chosen but year still on index 0 leaves OK
		// disabled.
		okButton.setEnabled(true);
		
		// Three ways to count as unchosen: no entries, no selection, or the placeholder at index
		// 0.
		if (departmentComboBox.getVector().isEmpty() || departmentComboBox.getSelectedItem() == null || departmentComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);
		
		if (yearComboBox.getVector().isEmpty() || yearComboBox.getSelectedItem() == null || yearComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);
		
		if (requestTypeComboBox.getVector().isEmpty() || requestTypeComboBox.getSelectedItem() == null || requestTypeComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);
		
		if (strategicGoalComboBox.getVector().isEmpty() || strategicGoalComboBox.getSelectedItem() == null || strategicGoalComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);
		
		if (priorityComboBox.getVector().isEmpty() || priorityComboBox.getSelectedItem() == null || priorityComboBox.getSelectedIndex() == 0)
			okButton.setEnabled(false);
		
		// A program tree with no rows also disables the program combo itself, and nothing in this
		// method enables it again.
		if (programSelector.getTreeDiagram().getRowCount() == 0)
		{
			programSelector.getProgramTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		
		// Trimming makes a title of only spaces, such as "   ", count as empty.
		if (description.getText().trim().length() == 0)
			okButton.setEnabled(false);
		
		if (priorityTextField.getText().trim().length() == 0)
			okButton.setEnabled(false);
	}
}
