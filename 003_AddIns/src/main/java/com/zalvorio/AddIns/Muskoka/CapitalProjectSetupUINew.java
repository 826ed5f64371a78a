/*
 * Collects the details for a new capital project in a dialog and turns them into a project item.
 * getProjectSetupParameters loads the department items and the "Capital" tree once.
 * getProjectSetupPanel builds the input form from those lists and keeps its fields on this
 * instance. getProjectElementItem reads those fields back to build the project with its links, so
 * the panel must be built before it is called.
 */
package com.zalvorio.AddIns.Muskoka;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.text.ParseException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.text.MaskFormatter;

/**
 * script to collect capital project information from user
 * 
 *
 */
public class CapitalProjectSetupUINew 
       implements AddInCapitalProjectUI {
	
	/**
	 * Set by getProjectSetupPanel and read by getProjectElementItem, as are the other fields
	 * below.
	 */
	private JTextField projectId;
	private JComboBox departments;
	private JComboBox services;
	private LimitedTextField description;
	/**
	 * The element the new project item belongs to; it is taken from the panel call so the later
	 * item call can use it.
	 */
	private Element projectElement;

	public CapitalProjectGenParams getProjectGenerateParams() {
		return null;
		
		}
	
	public CapitalProjectUISetupParams getProjectSetupParameters(
			                                                final Application app, 
			                                                final CapitalProjectUISetupParams params) {
		// Parameters that were already supplied are handed back unchanged, so the lists are loaded
		// only when none exist yet.
		if (params != null) return params;
		
		
		
		// Holds the department element with its loaded items and the "Capital" services tree with
		// its nodes.
		final CapitalProjectSetupParams oparams = new CapitalProjectSetupParams();
		
		app.setCursorWait();
		final ModelAdminDataModel dataModel = new ModelAdminDataModel(app);
		
		final Element departmentsTree = new Element("REL-Department");
		dataModel.loadElementItems(departmentsTree,false,-1);
		oparams.setDepartments(departmentsTree);
		
		final Tree servicesTree = new Tree("Capital");
		dataModel.loadTreeNodes(servicesTree);
		oparams.setServices(servicesTree);
		
		app.setCursorDefault();
		return oparams;
	}
	
	public JPanel getProjectSetupPanel(
			                    final Application app, 
			                    final CapitalProjectUISetupParams params,
			                    final Element projectElement,
			                    final Mapping mapping,
			                    final StdDialog dialog) {
		final JPanel panel = new JPanel(new SpringLayout());
		// Any other parameter type gives an empty form with OK disabled, so the dialog cannot be
		// confirmed without project data.
		if (!(params instanceof CapitalProjectSetupParams)) {
			dialog.getOkButton().setEnabled(false);
			return panel;
		}
		final CapitalProjectSetupParams sparams = (CapitalProjectSetupParams)params;
		
		this.projectElement = projectElement;
		MaskFormatter mf = null;
		try {
			 // Six digit positions; with '9' as the placeholder, a field the user never typed in
			 // reads "999999", which getProjectElementItem rejects.
			 mf = new MaskFormatter("######");
			 mf.setPlaceholderCharacter('9');
		} catch (final ParseException ex) {
			ex.printStackTrace();
			// Without a formatter the form is returned with no fields.
			return panel;
		}
	 
		projectId = new JFormattedTextField(mf);
		panel.add(ComponentFactory.createFixedSizeLabel("Project ID", 100, 20, 4,
             false));
	    panel.add(ComponentFactory.createFixedSizeComponent(150, 20, projectId));
	    
	    // The department list holds every item of the loaded department element.
	    departments = ComponentFactory.createFixedSizeComboBox(250,20,new Vector<ElementItem>(sparams.getDepartments().getAllElementItems()));
	    // The same two segment widths are shared by the department and service renderers.
	    final int[] widths = new int[2];
	    widths[0] = 0;
	    widths[1] = 200;
	    departments.setRenderer(new MultiSegmentComboBoxRenderer(app,widths,departments));
	    panel.add(ComponentFactory.createFixedSizeLabel("Department", 100, 20, 4,
	                false));
	    panel.add(departments);
	    
	    
	    final Vector<TreeNode> servicesNodes = new Vector<TreeNode>();
	    for (final TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(sparams.getServices().getRoot())) {
	    	// Only level-3 nodes of the services tree are offered as services; nodes on any other
	    	// level are left out.
	    	if (tn.getLevelNo() == 3) servicesNodes.add(tn);
	    };
	    services = ComponentFactory.createFixedSizeComboBox(250,20,servicesNodes);
	    services.setRenderer(new MultiSegmentComboBoxRenderer(app,widths,services));
	    panel.add(ComponentFactory.createFixedSizeLabel("Service", 100, 20, 4,
	    		false));
	    panel.add(services);
	    
	    description = new LimitedTextField(30);
	    description.setMaxChars(250);
	    panel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 20, 4,
	    		false));	
	    panel.add(ComponentFactory.createFixedSizeComponent(250, 20, description));
		          
		// Four rows of label and field pairs, so the grid is 4 by 2 with 2-pixel offsets and gaps.
		SpringUtilities.makeCompactGrid(panel, 4, 2, 2, 2, 2, 2);
		
		return panel;
	}
	
	public ElementItem getProjectElementItem(final Application app, final CapitalProjectGenParams params) {
		// "999999" is the text of an untouched field, because of the '9' placeholder, so no
		// project is created from it.
		if (projectId.getText().equals("999999")) {
			app.Msg("Please enter valid project id");
			return null;
		}
		// The entered ID becomes the item code under the stored project element, and the
		// description comes from the text field.
		final CapitalProject project = new CapitalProject(new ElementItem(projectElement,projectId.getText()));
		project.setElementItemDescription(description.getText());
	    project.setChanged(true);
	    // Marks the links as loaded, so the department, fund and service added below make up the
	    // project's full set of links.
	    project.setRelationshipInfoLoaded(true);
	    
	    Object o = departments.getSelectedItem();
	    // A department is linked only when the selected entry is an element item.
	    if (o != null && o instanceof ElementItem) {
	    	project.getElementItemRelationships().add((ElementItem)o);
	    	project.setElementRelationshipsChanged(true);
	    }
	    
	    final ModelAdminDataModel dataModel = new ModelAdminDataModel(app);
		final Element funds = new Element("REL-Fund");
		dataModel.loadElementItems(funds,false,-1);
		// The project is always linked to fund "20". If the loaded fund list holds an equal item,
		// that stored instance replaces this probe; otherwise the probe with the description "Fund
		// 20" is linked.
		ElementItem fund = new ElementItem(new Element("REL-Fund"),"20");
		fund.setElementItemDescription("Fund 20");
		int i = funds.getAllElementItems().indexOf(fund);
		if (i >= 0) fund = funds.getAllElementItems().get(i);
		project.getElementItemRelationships().add(fund);
		project.setElementRelationshipsChanged(true);
	    
	    o = services.getSelectedItem();
	    // The selected service node is added as a tree link, not an element link.
	    if (o != null && o instanceof TreeNode) {
	    	project.getElementTreeRelationships().add((TreeNode)o);
	    	project.setTreeRelationshipsChanged(true);
	    }
		
		final StringBuilder sbMsg = new StringBuilder();
		sbMsg.append(projectId.getText());
		sbMsg.append(" created\n");
		sbMsg.append("Please remember to update security");
		app.Msg(sbMsg.toString());
		return project;
	}
	
}
