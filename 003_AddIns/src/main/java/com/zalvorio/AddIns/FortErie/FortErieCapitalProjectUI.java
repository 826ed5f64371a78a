/*
 * Builds the Swing panel used to set up a new capital project and turns its inputs into a
 * FortErieCapitalProjectGenParams. getProjectSetupPanel creates year, four-character project ID,
 * description, department and service fields from the setup params, and fills genParams with
 * default choices the first time it runs. After that, listeners run setComponentStates on every
 * edit. That method copies the widget values into genParams and enables OK only when every field
 * is filled in correctly. Picking a department reloads the services from the capital tree. The
 * same genParams object is reused, so year, department and service choices carry over to later
 * panels built by this instance.
 */
package com.zalvorio.AddIns.FortErie;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

public class FortErieCapitalProjectUI implements AddInCapitalProjectUI 
{
	/**
	 * Shared state: getProjectGenerateParams and the listeners write it, and getProjectSetupPanel
	 * reads it back to restore earlier selections.
	 */
	private FortErieCapitalProjectGenParams genParams = new FortErieCapitalProjectGenParams();
	private JComboBox years;
	private JTextField projectId;
	private LimitedTextField description;
	private JComboBox departments;
	private SearchableComboBox services;
	private JButton okButton;
	private Tree capitalTree;
	
	/**
	 * Reads the current widget values into genParams and returns that same object. A null
	 * department or service selection is stored as a placeholder rather than null.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
		Year year = (Year) years.getSelectedItem();
		// The mask shows blanks as '_', so "AB__" becomes "AB" here, and "AB" fails the
		// four-character check in setComponentStates.
		String id = projectId.getText().replace("_", " ").trim();
		String name = description.getText().trim();
		ElementItem department = (ElementItem) departments.getSelectedItem();
		TreeNode service = (TreeNode) services.getSelectedItem();
		
		genParams.setYear(year);
		genParams.setSuffix(id);
		genParams.setProjectName(name);
		if (department != null) {
			genParams.setDepartment(department);
		}
		else
			genParams.setDepartment(ElementItem.getPlaceHolder());
		if (service != null)
			genParams.setService(service);
		else
			genParams.setService(TreeNode.getPlaceHolder());
		
		return genParams;
	}

	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog) 
	{
		JPanel panel = new JPanel(new SpringLayout());
		
		// Any other params type gives an empty panel with OK disabled, and none of the fields
		// below are created.
		if (!(params instanceof FortErieCapitalProjectUISetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		final FortErieCapitalProjectUISetupParams sparams = (FortErieCapitalProjectUISetupParams) params;
		okButton = dialog.getOkButton();
		capitalTree = sparams.getCapitalTree();
		
		// Name and suffix are cleared every time the panel is built, while year, department and
		// service keep their earlier values.
		genParams.setProjectName("");
		genParams.setSuffix("");
		
		// set default combo selected values if first time called
		if (!genParams.isInitialized()) {
			if (sparams.getYears().size() > 0)
				genParams.setYear(Year.getCurrentYear(new Vector<Year>(sparams.getYears())));

			if (sparams.getDepartments().size() > 0) {
				genParams.setDepartment(sparams.getDepartments().get(0));
				List<TreeNode> services = getServicesForDepartment(genParams.getDepartment(), sparams.getCapitalTree());
				if (services.size() > 0)
					genParams.setService(services.get(0));
				else
					genParams.setService(TreeNode.placeHolderTreeNode);
			}
			else
				genParams.setService(TreeNode.placeHolderTreeNode);
			
			genParams.setInitialized(true);
		}
		
		Vector<Year> yearsV = new Vector<Year>(sparams.getYears());
		// Only the copy shown in the combo loses the entry equal to Year("<-->"); sparams keeps
		// its full list.
		yearsV.remove(new Year("<-->"));
		years = ComponentFactory.createFixedSizeComboBox(70, 24, yearsV);
		panel.add(ComponentFactory.createFixedSizeLabel("Year", 100, 24, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(years));
		MaskFormatter mf = null;
		try {
			// Each 'A' accepts one letter or digit, and the valid characters narrow this to digits
			// and uppercase letters, so the ID is exactly four such characters.
			mf = new MaskFormatter("AAAA");
		    mf.setValidCharacters("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");  
		    mf.setPlaceholderCharacter('_');  
		} catch (ParseException ex) {  
		    ex.printStackTrace();
		    return panel;
		}
		projectId = new JFormattedTextField(mf);
		panel.add(ComponentFactory.createFixedSizeLabel("Project ID", 100, 24, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(45, 20, projectId)));
		description = new LimitedTextField(0);
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 20, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 20, description)));
		departments = ComponentFactory.createFixedSizeComboBox(250, 20, new Vector<ElementItem>(sparams.getDepartments()));
		departments.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[] {0, 200}, departments));
		panel.add(ComponentFactory.createFixedSizeLabel("Department", 100, 20, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departments));
		services = ComponentFactory.createFixedSizeComboBox(250, 20, new Vector<TreeNode>());
		services.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[] {0, 200}, services));
		panel.add(ComponentFactory.createFixedSizeLabel("Service", 100, 20, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(services));
		
		// Five label/field pairs make 5 rows of 2 columns. Adding or removing a field means
		// changing these counts.
		SpringUtilities.makeCompactGrid(panel, 5, 2, 2, 2, 2, 2);
		
		years.setSelectedItem(genParams.getYear());
		departments.setSelectedItem(genParams.getDepartment());
		// The saved service must be read first, because updateServicesCombo resets genParams'
		// service to the department's first service. Through setComponentStates it also overwrites
		// genParams with whatever the combo shows.
		Object savedService = genParams.getService();
		updateServicesCombo();
		services.setSelectedItem(savedService);
		// Added only after the starting selections are set, so setting the department above does
		// not trigger a services reload.
		departments.addActionListener(new UpdateServicesListener());
		
		// add listeners
		StateListener list = new StateListener();
		years.addActionListener(list);
		projectId.getDocument().addDocumentListener(list);
		description.getDocument().addDocumentListener(list);
		departments.addActionListener(list);
		services.addActionListener(list);		
		
		// init states
		setComponentStates();

		return panel;
	}

	/**
	 * Looks only at the root's direct child nodes. The first one whose node ID equals the
	 * department's element item ID supplies its children as services. For example, department "D1"
	 * under the root with children S1 and S2 gives [S1, S2]. With no match, or a null tree, the
	 * result is an empty list.
	 */
	private List<TreeNode> getServicesForDepartment(ElementItem department, Tree tree) {
		
		List<TreeNode> services = new ArrayList<TreeNode>();
		if (tree == null)
			return services;
		
		for (TreeNodeContainer node : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
			if (node.getTreeNode().getNodeId().equals(department.getElementItem())) {
				for (TreeNodeContainer child : node.getChildren())
					services.add(child.getTreeNode());
				break;
			}
		}
		
		return services;
	}
	
	private void setComponentStates() {
		
		// Runs first so genParams always matches what the widgets show whenever validation runs.
		getProjectGenerateParams();
		
		// Starts with everything enabled; each failed check below then turns OK (and sometimes its
		// own combo) off.
		okButton.setEnabled(true);
		years.setEnabled(true);
		departments.setEnabled(true);
		services.setEnabled(true);
		
		// check size of year combo (skip <-->)
		if (years.getItemCount() == 0) {
			years.setEnabled(false);
			okButton.setEnabled(false);
		}
		
		// check project ID length
		if (projectId.getText().replace("_", " ").trim().length() != 4)
			okButton.setEnabled(false);
		
		// check description length
		if (description.getText().trim().length() == 0)
			okButton.setEnabled(false);
		
		// check size of department combo
		if (departments.getItemCount() == 0) {
			departments.setEnabled(false);
			okButton.setEnabled(false);
		}
		
		// check size of service combo
		if (services.getItemCount() == 0) {
			services.setEnabled(false);
			okButton.setEnabled(false);
		}
	}

	/**
	 * Loads the selected department's services into the services combo and defaults genParams to
	 * the first one, or to the placeholder when there are none or no department is selected, then
	 * re-validates.
	 */
	private void updateServicesCombo() {
		
		Object o = departments.getSelectedItem();
		
		if (o instanceof ElementItem) {
			List<TreeNode> servicesList = getServicesForDepartment((ElementItem) o, capitalTree);
			services.setVector(new Vector<TreeNode>(servicesList));
			if (servicesList.size() > 0)
				genParams.setService(servicesList.get(0));
			else
				genParams.setService(TreeNode.placeHolderTreeNode);
		}
		else {
			services.setVector(new Vector<TreeNode>());
			genParams.setService(TreeNode.placeHolderTreeNode);
		}
		
		setComponentStates();
	}
	
	private class UpdateServicesListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			updateServicesCombo();
		}
	}
	
	/**
	 * Attached to every combo and both text documents, so any selection change or keystroke
	 * re-checks whether OK can be enabled.
	 */
	private class StateListener implements ActionListener, DocumentListener {
		public void actionPerformed(ActionEvent e) {
			setComponentStates();
		}

		public void changedUpdate(DocumentEvent e) {
			setComponentStates();
		}

		public void insertUpdate(DocumentEvent e) {
			setComponentStates();
		}

		public void removeUpdate(DocumentEvent e) {
			setComponentStates();
		}
	}

	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params) {
		// Not used by this add-in
		return null;
	}

	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params) {
		// Not used by this add-in
		return null;
	}
}
