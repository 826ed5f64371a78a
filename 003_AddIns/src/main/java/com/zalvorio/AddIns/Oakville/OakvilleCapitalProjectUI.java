/*
 * Builds the Swing setup panel for generating a capital project and turns the user's choices into
 * generation parameters. The panel has eight label and field rows: business unit, year of
 * initiation, description, project driver, growth, year of completion, asset sub-category and
 * expected useful life. Every selector and the description text report to one shared listener,
 * which re-runs setComponentStates to decide whether the dialog's OK button is enabled.
 * getProjectSetupPanel must run first, because it creates the components and stores the OK button
 * that the other methods read. getProjectGenerateParams then copies the current choices into a
 * static parameter object that all instances share.
 */
package com.zalvorio.AddIns.Oakville;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The Capital Plan 2-d party project generation UI class.
 */
public class OakvilleCapitalProjectUI implements AddInCapitalProjectUI {

	/**
	 * Static, so one parameter object is shared by every instance and every dialog opened while
	 * the class is loaded; its initialized flag therefore survives from one dialog to the next.
	 */
	private static OakvilleCapitalProjectGenParams genParams = new OakvilleCapitalProjectGenParams();
	private Application application;
	private LimitedTextField description;
	private DepartmentSelector assetCategory;
	private SearchableComboBox businessUnitComboBox;
	private SearchableComboBox growthComboBox;
	private SearchableComboBox projectDriverComboBox;
	private SearchableComboBox initYearComboBox;
	private SearchableComboBox completeYearComboBox;
	private JSpinner lifeSpinner;
	/**
	 * The dialog's OK button, captured in getProjectSetupPanel; setComponentStates enables and
	 * disables it.
	 */
	private JButton okButton;
	
	/**
	 * Fills a SpringLayout panel from the setup params and wires validation. If params is not the
	 * Oakville type, it returns an empty panel with OK disabled, so nothing can be generated.
	 */
	@Override
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) {
		
		this.application = application;
		
		JPanel panel = new JPanel(new SpringLayout());
		
		if (!(params instanceof OakvilleCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		OakvilleCapitalProjectUISetupParams sparams = (OakvilleCapitalProjectUISetupParams)params;
		
		okButton = dialog.getOkButton();
		
		// A new Element carries only the project's id, and the name is cleared, so a name left
		// from an earlier dialog in the shared object is not reused.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		
		// Defaults are seeded only the first time the shared object is used, and only from
		// non-empty item lists, so get(0) cannot fail on an empty list.
		if (!genParams.isInitialized()) {
			if (sparams.getGrowth().getElementItems().size()>0)
				genParams.setInitYear(sparams.getGrowth().getElementItems().get(0));
			if (sparams.getInitYear().getElementItems().size()>0)
				genParams.setcompleteYear(sparams.getInitYear().getElementItems().get(0));
			genParams.setInitialized(true);
		}
		
		// Segment widths passed to every MultiSegmentComboBoxRenderer in this panel.
		int[] widths = new int[2];
		widths[0] = 0;
		widths[1] = 200;
		
		// Copying into a new Vector lets a "<Select>" placeholder be inserted at index 0 without
		// changing the list held by sparams. setComponentStates treats index 0 as no choice.
		Vector<TreeNodeContainer> businessUnits = new Vector<TreeNodeContainer>(sparams.getBusinessUnits());
		TreeNode selectNode = new TreeNode(new Tree(""),-1);
		selectNode.setNodeDescription("<Select>");
		businessUnits.add(0, new TreeNodeContainer(selectNode));		
		businessUnitComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, businessUnits);
		businessUnitComboBox.setSelectedIndex(0);

		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Business Unit"), 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(businessUnitComboBox));
		
		// Same pattern as the business units: a copied list with a "<Select>" entry first and
		// index 0 selected at the start.
		Vector<ElementItem> initYears = new Vector<ElementItem>(sparams.getInitYear().getElementItems());
		ElementItem selectItem = new ElementItem(sparams.getInitYear(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		initYears.add(0, selectItem);
		initYearComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, initYears);
		initYearComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, initYearComboBox));
		initYearComboBox.setSelectedIndex(0);
		
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year of Initiation"), 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(initYearComboBox));
		
		description = new LimitedTextField(0);
		// Caps the description at 250 characters; the trimmed text becomes the project name in
		// getProjectGenerateParams.
		description.setMaxChars(250);
		
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(250, 22, description)));
		
		Vector<ElementItem> projectDrivers = new Vector<ElementItem>(sparams.getProjectDriver().getElementItems());
		selectItem = new ElementItem(sparams.getGrowth(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		projectDrivers.add(0, selectItem);
		projectDriverComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, projectDrivers);
		projectDriverComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, projectDriverComboBox));
		projectDriverComboBox.setSelectedIndex(0);
		
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Project Driver"), 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(projectDriverComboBox));
		
		Vector<ElementItem> growth = new Vector<ElementItem>(sparams.getGrowth().getElementItems());
		selectItem = new ElementItem(sparams.getGrowth(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		growth.add(0, selectItem);
		growthComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, growth);
		growthComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, growthComboBox));
		growthComboBox.setSelectedIndex(0);
		
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Growth"), 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(growthComboBox));
		
		Vector<ElementItem> completeYears = new Vector<ElementItem>(sparams.getCompleteYear().getElementItems());
		selectItem = new ElementItem(sparams.getCompleteYear(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		completeYears.add(0, selectItem);
		completeYearComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, completeYears);
		completeYearComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, completeYearComboBox));
		completeYearComboBox.setSelectedIndex(0);
		
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year of Completion"), 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(completeYearComboBox));
		
		assetCategory = new DepartmentSelector(application, sparams.getTree());
		assetCategory.setAllowedLevelNo(3);
		
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Asset Sub-Category"), 120, 22, JLabel.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(assetCategory.getDepartmentTreeCombo()));
		
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Expected Useful Life"), 120, 22, JLabel.RIGHT, false));
		lifeSpinner = ComponentFactory.createFixedSizeSpinner(60, 20);
		// The spinner range comes from the life attribute's limits and starts at the lower limit
		// with a step of 1. For example, limits 5 and 50 allow values from 5 to 50, starting at 5.
		int minValue = sparams.getLifeAttribute().getLowerLimit();
		int maxValue = sparams.getLifeAttribute().getUpperLimit();
		lifeSpinner.setModel(new SpinnerNumberModel(minValue, minValue, maxValue, 1)); 
		panel.add(ComponentFactory.createLeftBox(lifeSpinner));
		
		// The 8 rows by 2 columns must match the 16 components added above, as label and field
		// pairs. Adding a field means adding a pair and raising the row count.
		SpringUtilities.makeCompactGrid(panel, 8, 2, 2, 2, 2, 2);
		
		// One listener serves all the combos and the description document. The spinner is not
		// registered, and its value plays no part in enabling OK.
		StateListener list = new StateListener();
		assetCategory.getDepartmentTreeCombo().addActionListener(list);
		businessUnitComboBox.addActionListener(list);
		growthComboBox.addActionListener(list);
		projectDriverComboBox.addActionListener(list);
		initYearComboBox.addActionListener(list);
		completeYearComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);

		// Runs the check once before display. Every combo starts on its placeholder and the
		// description starts empty, so OK starts disabled.
		setComponentStates();
		
		return panel;
		
	}
	
	/**
	 * Reads the live components, so it needs getProjectSetupPanel to have run first. It overwrites
	 * and returns the same static object each time, so an earlier caller's reference sees the new
	 * values.
	 */
	@Override
	public CapitalProjectGenParams getProjectGenerateParams() {
		
		String name = description.getText().trim();
		TreeNodeContainer category = assetCategory.getSelectedItem();
		
		genParams.setProjectName(name);
		genParams.setAssetCategory(category);
		genParams.setBusinessUnit((TreeNodeContainer)businessUnitComboBox.getSelectedItem());
		genParams.setGrowth((ElementItem)growthComboBox.getSelectedItem());
		genParams.setProjectDriver((ElementItem)projectDriverComboBox.getSelectedItem());
		genParams.setInitYear((ElementItem)initYearComboBox.getSelectedItem());
		genParams.setcompleteYear((ElementItem)completeYearComboBox.getSelectedItem());
		// A SpinnerNumberModel built from int arguments holds Integer values, so this cast matches
		// the model.
		genParams.setUsefulLife(((Integer)lifeSpinner.getValue()).intValue());
		
		return genParams;
	}
	
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		return null;
	}
	
	@Override
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		return null;
	}
	
	/**
	 * Starts with OK enabled, and each later check can only disable it. The year comparison runs
	 * last and only while OK is still enabled, so by then both year combos hold a non-null item
	 * past the placeholder and the casts to ElementItem apply to real items.
	 */
	private void setComponentStates() {
		
		okButton.setEnabled(true);
		
		// With no rows in the asset tree, no sub-category can be chosen, so the tree combo is
		// disabled as well as OK.
		if (assetCategory.getTreeDiagram().getRowCount()==0) {
			assetCategory.getDepartmentTreeCombo().setEnabled(false);
			okButton.setEnabled(false);
		}
		
		if ((description.getText().trim().length()==0) || (assetCategory.getSelectedItem()==null))
			okButton.setEnabled(false);
		
		// An empty list, no selection, or the "<Select>" placeholder at index 0 each count as
		// missing; the next four checks apply the same rule to their combos.
		if ((businessUnitComboBox.getVector().size()==0) || (businessUnitComboBox.getSelectedItem()==null) || (businessUnitComboBox.getSelectedIndex()==0))
			okButton.setEnabled(false);
		
		if ((projectDriverComboBox.getVector().size()==0) || (projectDriverComboBox.getSelectedItem()==null) || (projectDriverComboBox.getSelectedIndex()==0))
			okButton.setEnabled(false);
		
		if ((growthComboBox.getVector().size()==0) || (growthComboBox.getSelectedItem()==null) || (growthComboBox.getSelectedIndex()==0))
			okButton.setEnabled(false);
		
		if ((initYearComboBox.getVector().size()==0) || (initYearComboBox.getSelectedItem()==null) || (initYearComboBox.getSelectedIndex()==0))
			okButton.setEnabled(false);
		
		if ((completeYearComboBox.getVector().size()==0) || (completeYearComboBox.getSelectedItem()==null) || (completeYearComboBox.getSelectedIndex()==0))
			okButton.setEnabled(false);
				
		// The year of initiation must not come after the year of completion
		if (okButton.isEnabled()) {
			// The item descriptions are parsed as whole years. For example, "2024" and "2026"
			// leave OK enabled, "2027" and "2026" disable it, and a description that does not
			// parse as an integer disables it through the catch.
			String initYearString = ((ElementItem)initYearComboBox.getSelectedItem()).getDescription();
			String completeYearString = ((ElementItem)completeYearComboBox.getSelectedItem()).getDescription();
			try {
				okButton.setEnabled(Integer.valueOf(initYearString).intValue()<=Integer.valueOf(completeYearString).intValue());
			} catch (NumberFormatException ex) {
				okButton.setEnabled(false);
			}			
		}
		
	}
	
	/**
	 * Sends combo actions and every document change, including each typed or deleted character, to
	 * setComponentStates, so the OK state follows the form as it is edited.
	 */
	private class StateListener implements ActionListener, DocumentListener {
		
		public void removeUpdate(DocumentEvent e) {
			setComponentStates();
		}
		
		public void insertUpdate(DocumentEvent e) {
			setComponentStates();
		}
		
		public void changedUpdate(DocumentEvent e) {
			setComponentStates();
		}
		
		public void actionPerformed(ActionEvent e) {
			setComponentStates();
		}
		
	}
	
}
