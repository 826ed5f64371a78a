/*
 * Builds the setup panel for a capital project and turns the user's choices into generation
 * parameters. getProjectSetupPanel fills six label-and-field rows from the setup params. It then
 * attaches one StateListener to every combo box and to the description's document. A prefix change
 * rebuilds the department list from the prefix-department tree, a department change rebuilds the
 * service list from the service tree, and each event recomputes whether OK is enabled.
 * getProjectGenerateParams reads the fields the panel created, so the panel must first be built
 * from ROW setup params.
 */
package com.zalvorio.AddIns.ROW;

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
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ROWCapitalProjectUI implements AddInCapitalProjectUI
{
	/**
	 * Static, so this one object and its initialized flag, department and prefix outlive each
	 * dialog and instance; only the project element and name are reset on every panel build.
	 */
	private static ROWCapitalProjectGenParams genParams = new ROWCapitalProjectGenParams();
	private Application application;
	private LimitedTextField description;
	private SearchableComboBox prefixComboBox;
	private SearchableComboBox departmentComboBox;
	private SearchableComboBox serviceComboBox;
	private SearchableComboBox categoryComboBox;
	private SearchableComboBox tcaComboBox;
	private JButton okButton;
	private ROWCapitalProjectUISetupParams sparams;

	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog)
	{	
		this.application = application;
		JPanel panel = new JPanel(new SpringLayout());

		// Any other params type yields an empty panel with OK disabled, and none of the fields
		// below are created.
		if(!(params instanceof ROWCapitalProjectUISetupParams))
		{
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		
		sparams = (ROWCapitalProjectUISetupParams)params;
		
		//Save for button manipulation;
		okButton = dialog.getOkButton();

		// Only the project's id is carried over, in a fresh Element.
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		
		// First-time defaults are the first department item and the first prefix item, each only
		// when its list is non-empty. Because genParams is static, this runs once while the class
		// stays loaded.
		if(!genParams.isInitialized())
		{			
			if(sparams.getDepartment().getElementItems().size() > 0)
				genParams.setDepartment(sparams.getDepartment().getElementItems().get(0));

			if(sparams.getPrefix().getElementItems().size() > 0)
				genParams.setPrefix(sparams.getPrefix().getElementItems().get(0));

			genParams.setInitialized(true);
		}
				
		//Prefix
		int[] widths = new int[2];
		// Two segment widths for the multi-segment renderer; the prefix and department rows use 20
		// and 200.
		widths[0] = 20;
		widths[1] = 200;
		// A new Vector holds the items, so the combo box's list is separate from the setup params'
		// list.
		Vector<ElementItem> prefixes = new Vector<ElementItem>(sparams.getPrefix().getElementItems());
		prefixComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, prefixes);
		prefixComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, prefixComboBox));		
		panel.add(ComponentFactory.createFixedSizeLabel("Prefix", 80, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(prefixComboBox));
		
		//Department
		Vector<ElementItem> departments = new Vector<ElementItem>(sparams.getDepartment().getElementItems());
		departmentComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, departments);
		departmentComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, departmentComboBox));		
		// Index 0 is selected only when the department list is not empty.
		if(departments.size() > 0)
			departmentComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Department", 80, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(departmentComboBox));
		
		// Service
		widths[0] = 100;
		widths[1] = 100;
		Vector<TreeNodeContainer> services = new Vector<TreeNodeContainer>();
		// Starts empty and gets no renderer; departmentChanged fills it once a department is
		// selected.
		serviceComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, services);		
		panel.add(ComponentFactory.createFixedSizeLabel("Service", 80, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(serviceComboBox));
		
		//Category
		widths[0] = 20;
		widths[1] = 200;
		Vector<ElementItem> categories = new Vector<ElementItem>(sparams.getCategory().getElementItems());
		// A placeholder item with id "  " and the localized "<Select>" text goes in at index 0.
		// setComponentStates treats index 0 as no choice, so OK stays off until a real category is
		// picked.
		ElementItem selectItem = new ElementItem(sparams.getCategory(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		categories.add(0, selectItem);
		categoryComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, categories);
		categoryComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, categoryComboBox));		
		categoryComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("Category", 80, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(categoryComboBox));
		
		//TCA
		Vector<ElementItem> tca = new Vector<ElementItem>(sparams.getTca().getElementItems());
		// The same placeholder scheme as the category row: index 0 means no TCA was chosen.
		selectItem = new ElementItem(sparams.getTca(), "  ");
		selectItem.setElementItemDescription(application.getLocalName("<Select>"));
		tca.add(0, selectItem);
		tcaComboBox = ComponentFactory.createFixedSizeComboBox(250, 22, tca);
		tcaComboBox.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, tcaComboBox));		
		tcaComboBox.setSelectedIndex(0);
		panel.add(ComponentFactory.createFixedSizeLabel("TCA", 80, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(tcaComboBox));
		
		// Description
		description = new LimitedTextField(0);
		// The description is capped at 250 characters, and its trimmed text becomes the project
		// name.
		description.setMaxChars(250);
		panel.add(ComponentFactory.createFixedSizeLabel("Description", 80, 22, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350, 22, description)));
		
		// Six rows by two columns, one label and one field per row. The row count must match the
		// six pairs added above.
		SpringUtilities.makeCompactGrid(panel, 6, 2, 2, 2, 2, 2);

		// The listener is attached only after the initial department, category and TCA selections,
		// so those setup selections cause no cascading.
		StateListener list = new StateListener();
		prefixComboBox.addActionListener(list);
		departmentComboBox.addActionListener(list);		
		serviceComboBox.addActionListener(list);
		categoryComboBox.addActionListener(list);
		tcaComboBox.addActionListener(list);
		description.getDocument().addDocumentListener(list);
		
		// Selecting here fires the listener, which filters departments, then services, then sets
		// the OK state. Without this step the service list would stay empty. With no prefixes,
		// only the OK state is set.
		if(prefixes.size() > 0)
			prefixComboBox.setSelectedIndex(0);
		else
			setComponentStates();
		
		return panel;
	}
	
	/**
	 * Copies the current selections into the shared static genParams and returns that same object
	 * on every call. Element items are passed through cloneStripped, while the service container
	 * is passed as it is. The casts expect a selection in every combo box, which the OK rule in
	 * setComponentStates requires.
	 */
	public CapitalProjectGenParams getProjectGenerateParams()
	{
		String name = description.getText().trim();
		genParams.setProjectName(name);
		genParams.setPrefix(((ElementItem)prefixComboBox.getSelectedItem()).cloneStripped());
		genParams.setDepartment(((ElementItem)departmentComboBox.getSelectedItem()).cloneStripped());
		genParams.setService((TreeNodeContainer)serviceComboBox.getSelectedItem());
		genParams.setCategory(((ElementItem)categoryComboBox.getSelectedItem()).cloneStripped());
		genParams.setTca(((ElementItem)tcaComboBox.getSelectedItem()).cloneStripped());
		
		return genParams;
	}
	
	/**
	 * One listener serves every control. Text edits only recompute the OK state, while prefix and
	 * department events first rebuild their dependent list.
	 */
	private class StateListener implements ActionListener, DocumentListener
	{
		public void removeUpdate(DocumentEvent e) { setComponentStates(); }
		public void insertUpdate(DocumentEvent e) { setComponentStates(); }
		public void changedUpdate(DocumentEvent e) { setComponentStates(); }

		public void actionPerformed(ActionEvent e)
		{			
			// prefixChanged ends by selecting a department, which fires this listener again for
			// the department combo box. The service list is therefore rebuilt before this call
			// reaches setComponentStates.
			if(e.getSource().equals(prefixComboBox))
			{
				prefixChanged();
			}
			
			if(e.getSource().equals(departmentComboBox))
			{
				departmentChanged();
			}
			
			setComponentStates();
		}					
	}
	
	/**
	 * OK is first enabled, then disabled if any check fails. Every check must pass: a non-blank
	 * description, and in each of the five combo boxes a non-empty list with a selection, with
	 * category and TCA past index 0. Example: description "Main St" with everything chosen but TCA
	 * still on "<Select>" leaves OK disabled.
	 */
	private void setComponentStates()
	{
		okButton.setEnabled(true);

		if(description.getText().trim().length() == 0)
			okButton.setEnabled(false);
		
		if(prefixComboBox.getVector().size() == 0 || prefixComboBox.getSelectedItem() == null ||
			departmentComboBox.getVector().size() == 0 || departmentComboBox.getSelectedItem() == null||
			serviceComboBox.getVector().size() == 0 || serviceComboBox.getSelectedItem() == null ||
			categoryComboBox.getVector().size() == 0 || categoryComboBox.getSelectedItem() == null || categoryComboBox.getSelectedIndex() == 0||
			tcaComboBox.getVector().size() == 0 || tcaComboBox.getSelectedItem() == null || tcaComboBox.getSelectedIndex() == 0)
		{
			okButton.setEnabled(false);	
		}
			
	}
	
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params)
	{
		return null;
		
	}
	
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams params)
	{
		return null;
	}
	
	/**
	 * Searches the containers returned for the prefix-department tree's root for the level-1 node
	 * whose id equals the selected prefix's item id. Its level-2 children become the new
	 * department list, kept in tree order.
	 */
	private void prefixChanged()
	{
		ElementItem prefix = (ElementItem)this.prefixComboBox.getSelectedItem();
		if(prefix == null)
			return;
			
		Element department = sparams.getDepartment();
		Tree departmentTree = sparams.getPrefixDeptTree();
		Vector<TreeNodeContainer> departmentTreeNodes = TreeUtilities.getChildNodeContainers(departmentTree.getRoot());
		Vector<ElementItem> departments = new Vector<ElementItem>();
		
		TreeNodeContainer prefixNode = null;
		for(TreeNodeContainer tnc : departmentTreeNodes) 
		{
			TreeNode tn = tnc.getTreeNode();
			if(tn == null) 
				continue;

			if(tn.getLevelNo() == 1 && tn.getNodeId().equals(prefix.getElementItem())) 
			{
				prefixNode = tnc;
				break;
			}
		}
		
		if(prefixNode != null) 
		{
			for(TreeNodeContainer tnc : prefixNode.getAllChildren()) 
			{
				TreeNode tn = tnc.getTreeNode();
				if(tn == null) 
					continue;
				
				if(tn.getLevelNo() == 2) 
				{
					// A probe item built from the department element and the node id is looked up
					// with indexOf. Node ids with no matching department item are skipped, and the
					// element's own item is added rather than the probe.
					ElementItem ei = new ElementItem(department, tn.getNodeId());
					int i = department.getElementItems().indexOf(ei);
					if(i < 0) 
						continue;
					
					departments.add(department.getElementItems().get(i));
				}
			}
		}
		
		// The old department is reselected when it survives the new list; otherwise the first
		// entry is chosen. Example: if the old department now sits at index 2, index 2 is
		// selected.
		ElementItem oldDept = (ElementItem)this.departmentComboBox.getSelectedItem();		
		this.departmentComboBox.setVector(departments);
		
		if(departments.size() == 0) 
		{
			// With no departments the service list is cleared here directly, so the empty-list
			// checks keep OK disabled.
			this.serviceComboBox.setVector(new Vector<TreeNodeContainer>());
			return;
		}
		
		int i = departments.indexOf(oldDept);
		if(i < 0) 
			i = 0;
		
		this.departmentComboBox.setSelectedIndex(i);					

	}
	
	/**
	 * Builds the service list for the selected department from the service tree. It keeps level-3
	 * nodes whose id is null or exactly six characters long and whose parent node's id equals the
	 * department's item id.
	 */
	private void departmentChanged()
	{
		ElementItem department = (ElementItem)this.departmentComboBox.getSelectedItem();
		if(department == null)
			return;
				
		Tree serviceTree = sparams.getTree();
		Vector<TreeNodeContainer> serviceTreeNodes = TreeUtilities.getChildNodeContainers(serviceTree.getRoot());
		Vector<TreeNodeContainer> services = new Vector<TreeNodeContainer>();
		
		for(TreeNodeContainer tnc : serviceTreeNodes) 
		{
			TreeNode tn = tnc.getTreeNode();
			if(tn == null) continue;

			if(tn.getLevelNo() == 3) 
			{
				// Example: a node with id "123456" passes this check and "12345" does not.
				if(tn.getNodeId() == null || tn.getNodeId().length() == 6) 
				{
					TreeNode parentNode = tnc.getParentTreeNodeContainer().getTreeNode();
					
					if(parentNode != null) 
					{
						if(parentNode.getNodeId().equals(department.getElementItem())) 
						{
							services.add(tnc);
						}
					}
				}
			}
		}
		
		this.serviceComboBox.setVector(services);
		
	}
}
