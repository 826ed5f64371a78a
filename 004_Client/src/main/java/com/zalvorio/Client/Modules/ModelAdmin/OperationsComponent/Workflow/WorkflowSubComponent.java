/*
 * A Swing sub-panel of the model admin module that shows a workflow's Routing, Mapping and Context
 * panels as tabs and lets the user duplicate a routing. enter loads the workflow into the shared
 * data model, refreshes each panel's lists, focuses the routing table and registers for menu
 * action 185. exit unregisters that action, has each panel exit, clears the workflow dirty flag
 * and unlocks the workflow. Tab switches and routing row changes both recompute whether
 * duplication is enabled, and the duplicate action adds a cloned routing to the same list the
 * routing table shows.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkflowSubComponent extends ModelSubComponentBase implements ChangeListener {

	/**
	 * Data model shared with all three panels; the workflow set and routing list that duplication
	 * changes are read from it.
	 */
	private ModelAdminDataModel dm = null;
	private RoutingPanel routingPanel = null;
	private MappingPanel mappingPanel = null;
	private ContextPanel contextPanel = null;
	/**
	 * Non-null only between an enter that created the indicator and the following exit, which
	 * removes it from the indicator panel.
	 */
	private LockedIndicator lockedLabel = null;
	private JTabbedPane workflowTabbedPane = null;

	//--------------------------------------------------------------------------
	public WorkflowSubComponent(Application app, ModelAdminModule module, ModelAdminDataModel dm) {
		super(app, module);
		this.dm = dm;
		initialize();
	}

	//---------------------------------------------------------------------------
	public boolean save() {
		return true;
	}

	//---------------------------------------------------------------------------
	public void initialize() {
		// compact tab spacing applies only while the tabbed pane is created, then the UIManager values are restored
		Integer textGap = UIManager.getInt("TabbedPane.textIconGap");
		Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
		UIManager.put("TabbedPane.textIconGap", new Integer(0));
		UIManager.put("TabbedPane.tabInsets", new Insets(1, 1, 1, 1));
		workflowTabbedPane = new JTabbedPane(SwingConstants.RIGHT);

		UIManager.put("TabbedPane.textIconGap", textGap);
		UIManager.put("TabbedPane.tabInsets", tabInsets);

		// Each panel receives the application, data model, module and this component.
		routingPanel = new RoutingPanel(getApplication(), dm, getModule(), this);
		mappingPanel = new MappingPanel(getApplication(), dm, getModule(), this);
		contextPanel = new ContextPanel(getApplication(), dm, getModule(), this);

		workflowTabbedPane.add(routingPanel);
		workflowTabbedPane.add(mappingPanel);
		workflowTabbedPane.add(contextPanel);

		Font font = new Font("SansSerif", Font.PLAIN, 11);
		workflowTabbedPane.setFont(font);

		workflowTabbedPane.setForeground(Color.black);

		VTextIcon routingIcon = new VTextIcon(workflowTabbedPane, getApplication().getLocalName("Routing"), SwingConstants.RIGHT);
		VTextIcon mappingIcon = new VTextIcon(workflowTabbedPane, getApplication().getLocalName("Mapping"), SwingConstants.RIGHT);
		VTextIcon contextIcon = new VTextIcon(workflowTabbedPane, getApplication().getLocalName("Context"), SwingConstants.RIGHT);

		// Icon indexes follow the add order above, so index 0 is the routing tab that
		// canDuplicateRouting checks for.
		workflowTabbedPane.setIconAt(0, routingIcon);
		workflowTabbedPane.setIconAt(1, mappingIcon);
		workflowTabbedPane.setIconAt(2, contextIcon);

		add(workflowTabbedPane, "West");

		//let the container know when we change tabs
		workflowTabbedPane.addChangeListener(this);

	}

	//------------------------------------------------------------------------------------
	public void enter() {

		getApplication().setMessageBarMessage("Loading workflow parameters...");
		getApplication().setCursorWait();
		dm.loadWorkflow();

		if (!dm.getWorkflowSet().isLocked()) {
			lockedLabel = new LockedIndicator(dm.getWorkflowSet().getLockedBy(), getApplication());
			getIndicatorPanel().add(lockedLabel, "South");
		}

		// update the subcomponent panels
		if (routingPanel != null) {
			routingPanel.updateLists();
		}
		if (mappingPanel != null && mappingPanel.getTableModel() != null) {
			mappingPanel.getTableModel().updateLists();
		}
		if (contextPanel != null && contextPanel.getTableModel() != null) {
			contextPanel.getTableModel().updateLists();
		}
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();

		// The base enter runs only after the workflow is loaded and the lists are refreshed, and
		// the table position is set after it.
		super.enter();
		setTableInitialPos();

		// Registers this component for action id 185 so it reaches menuSelected; exit removes the
		// same id.
		getModule().getMenuManager().addMenuItemResponder(185, this, true);
		setMenuStates();
	}

	//------------------------------------------------------------------------------------------------
	public void setTableInitialPos() {

		BaseTable table = routingPanel.getRoutingTable();
		// The selection is read before the sort reset so it can be restored: a selection at row 3,
		// column 1 is reselected at (3, 1), while no selection (-1) falls back to cell (0, 0).
		int sr = table.getSelectedRow();
		int sc = table.getSelectedColumn();
		table.getBaseTableModel().resetSort();
		table.getBaseTableModel().fireTableDataChanged();
		if (sr >= 0 && sc >= 0)
			table.setSelectedCell(sr, sc);
		else {
			table.setSelectedCell(0, 0);
		}
		table.requestFocusInWindow();
	}

	//---------------------------------------------------------------------------
	public void endEditing() {

	}

	//---------------------------------------------------------------------------------
	public boolean canExit() {
		routingPanel.canExit();
		mappingPanel.canExit();
		contextPanel.canExit();
		return super.canExit();
	}

	//------------------------------------------------------------------------------------------
	public void exit() {
		getModule().getMenuManager().removeMenuItemResponder(185);
		routingPanel.exit();
		mappingPanel.exit();
		contextPanel.exit();

		if (lockedLabel != null) {
			this.getIndicatorPanel().remove(lockedLabel);
			lockedLabel = null;
		}

		// The dirty flag is reset before the workflow component lock in the data model is
		// released.
		dm.setWorkflowDirty(false);
		dm.unlockWorkflowComponent();

		super.exit();
	}

	//-------------------------------------------------------------------------------------
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.WORKFLOW_SMALL);
	}

	//----------------------------------------------------------------------------------------

	public String getId() {
		return "Workflow";
	}

	//-------------------------------------------------------------------------------------
	public String getDisplayName() {
		return getApplication().getLocalName("Workflow");
	}

	//---------------------------------------------------------------------------
	public void stateChanged(ChangeEvent e) {

		// let each panel know when a tab changes
		routingPanel.tabChanged();
		mappingPanel.tabChanged();
		contextPanel.tabChanged();
		setMenuStates();
	}

	// -------------------------------------------------------------------------
	public void rowObjectChanged(WorkflowRouting routing) {
		this.setMenuStates();
	}

	//------------------------------------------------------------------------------------
	private void setMenuStates() {

		// Enables or disables action 185 from the current routing selection and tab.
		boolean state = canDuplicateRouting();
		getModule().getMenuManager().setMenuItemState(185, state);
	}

	//------------------------------------------------------------------------------------
	public void menuSelected(ActionEvent e, int actionId) {

		switch (actionId) {

		case 185:
			duplicateRouting();
			break;
		}
	}

	//------------------------------------------------------------------------------------
	private boolean canDuplicateRouting() {

		// Returns false until initialize has built the panels and tabbed pane.
		if (routingPanel == null || workflowTabbedPane == null) {
			return false;
		}

		// Example: a routing selected while the Mapping tab (index 1) is active still yields
		// false.
		return (routingPanel.getSelectedRouting() != null && workflowTabbedPane.getSelectedIndex() == 0);
	}

	//------------------------------------------------------------------------------------
	private void duplicateRouting() {

		// The same check runs again here, so a menu event arriving while the condition no longer
		// holds does nothing.
		if (!canDuplicateRouting()) {
			return;
		}

		WorkflowRouting sourceRouting = routingPanel.getSelectedRouting();

		// The dialog receives the selected routing and the set's current routing list.
		DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(),
		        routingPanel.getRoutingTable().getAssembly().getScrollPane().getViewport(), getImageIcon(), "Routing",
		        sourceRouting, 80, dm.getWorkflowSet().getRoutings(), true);

		dlg.setVisible(true);

		// Any status other than ST_OK leaves the routing list unchanged.
		if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) {
			return;
		}

		getApplication().repaintAppPanelNow();
		getApplication().setMessageBarMessage("Duplicating Routing...");
		getApplication().setCursorWait();

		// The copy takes the id entered in the dialog and is stamped with the current time and
		// session user.
		WorkflowRouting newRouting = sourceRouting.clone(dlg.getDuplicateObjectId());

		newRouting.setWhenLastUpdated(new Date());
		newRouting.setWhoLastUpdated(getApplication().getSessionManager().getSession().getUser());
		dm.getWorkflowSet().getRoutings().addElement(newRouting);
		// The list is sorted after the append, so the new routing's row comes from indexOf; if it
		// sorts to index 4, row 4 is scrolled to and selected.
		Collections.sort(dm.getWorkflowSet().getRoutings());

		int r = dm.getWorkflowSet().getRoutings().indexOf(newRouting);
		Rectangle rc = routingPanel.getRoutingTable().getCellRect(r, 0, false);
		routingPanel.getRoutingTable().scrollRectToVisible(rc);
		routingPanel.getRoutingTableModel().fireTableDataChanged();
		routingPanel.getRoutingTableModel().getBaseTable().getSelectionModel().setSelectionInterval(r, r);

		// The new routing is marked dirty in the routing table model, and the routing panel is
		// told its selected row changed.
		routingPanel.getRoutingTableModel().setDirty(newRouting);
		routingPanel.rowObjectChanged(newRouting);

		routingPanel.refreshUserLevelsPanel();

		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}
}
