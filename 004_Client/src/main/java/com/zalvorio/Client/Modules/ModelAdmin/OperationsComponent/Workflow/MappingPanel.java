/*
 * Shows the workflow set's mappings in an editable table and can swap to a details card for one
 * mapping. A CardLayout holds two cards: "top" holds the table assembly and "details" holds a
 * MappingDetailsPanel. The table model and the details panel are both given this panel so they can
 * call back into it. When the table model's button column fires, switchDetails loads the mapping's
 * tree nodes through the data model and then flips to the details card; exit flips back.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Arrays;

import javax.swing.JPanel;

public class MappingPanel extends JPanel 
{
	private Application application;
	private ModelAdminDataModel dm;
	private Module module;
	private WorkflowSubComponent workflowSubComponent;
	private CardLayout stackManager;
	private MappingTableModel tableModel;
	private MappingDetailsPanel detailsPanel;

	
	public MappingPanel(Application application, ModelAdminDataModel dm, final Module module, WorkflowSubComponent workflowSubComponent)
	{
		this.application = application;
		this.dm = dm;
		this.module = module;
		this.workflowSubComponent = workflowSubComponent;
		
		// The card names used in add below must match the names passed to show in exit and
		// switchDetails.
		stackManager = new CardLayout();
		setLayout(stackManager);
		JPanel mappingPanel = new JPanel(new BorderLayout());
		tableModel = new MappingTableModel(getApplication(), dm, module, workflowSubComponent, this);
		BaseTable table = new BaseTable(tableModel);
		table.setRowHeight(20);
		table.setHeaderHeight(20);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
		mappingPanel.add(assembly, BorderLayout.WEST);
		assembly.setMenuManager(module.getMenuManager());
		add(mappingPanel, "top");
		detailsPanel = new MappingDetailsPanel(getApplication(), dm, module, workflowSubComponent, this);
		add(detailsPanel, "details");
	}
	
	
	public void exit()
	{
		// Discards any cell edit in progress before returning to the table card, whereas canExit
		// and tabChanged commit it instead.
		tableModel.cancelEdit();
		stackManager.show(this, "top");
	}
	
	public boolean canExit()
	{
		// Commits any pending cell edit and then always allows leaving.
		tableModel.endEdit();
		return true;
	}
	
	public void tabChanged()
	{
		tableModel.endEdit();
	}
	
	public Application getApplication()
	{
		return application;
	}
	
	public MappingTableModel getTableModel()
	{
		return tableModel;
	}
	
	
	//Details handling
	public void switchDetails(WorkflowMapping mapping)
	{
		// A null mapping only returns to the table card and loads nothing.
		if(mapping==null)
		{
			stackManager.show(this, "top");
			return;
		}
		
		getApplication().setMessageBarMessage("Loading tree nodes...");
		getApplication().setCursorWait();
		
		//Always make sure we load fresh nodes for selected tree
		Tree treeForNodes = mapping.getTree();
		dm.setTreeForNodes(treeForNodes);
		// The security array has ten entries, each set to 2, and it is attached to the tree before
		// the tree's nodes are loaded.
		int[] sec = new int[10];
		Arrays.fill(sec, 2);
		ObjectSecurity os = new ObjectSecurity(getApplication().getSessionManager().getUser(), treeForNodes, sec);
		treeForNodes.setSecurityAccess(os);
		Element defElement = mapping.getElement();
		// A default element counts only when it is non-null and its id is not blank; otherwise the
		// nodes load without one.
		if(defElement!=null && defElement.getElementId().trim().length()!=0)
		{
			//Process default element as well if there is one selected
			dm.loadTreeNodes(treeForNodes, true, defElement);
		}
		else
		{
			dm.loadTreeNodes(treeForNodes, false, null);
		}
		// Nodes are loaded before the card is shown and the mapping is handed to the details
		// panel. The wait cursor and the message bar are restored only after that.
		dm.loadWorkflowMappingNodes(mapping);

		stackManager.show(this, "details");
		detailsPanel.setMapping(mapping);
		
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}
	//End-Details handling
}
