/*
 * Shows a toolbar with a workflow-context table combo and a routing combo. Below the toolbar sits
 * a details panel, which is rebuilt each time the selected context or routing changes. enter()
 * fills both combos with action handling switched off, restores the selection stored in the data
 * model, then loads one report. Each load records the new selection in the data model and swaps in
 * a fresh details panel that inherits the old panel's splitter, column widths and saved expanded
 * nodes. The two demote buttons submit the selection's finalized keys and then patch both the tree
 * and the view's cell keys.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ComboBoxIconRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.TableComboBox.JTableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public class WorkflowPanel extends JPanel implements ActionListener, ListSelectionListener,
		                                             TreeExpansionListener {

	private Application application;
	private WorkflowComponent workflowComponent;
	private OperatingDataModel dm;

	private ContextSelectionTableModel contextsTableModel;
	private JTableComboBox contextsCombo;
	private SearchableComboBox routingsCombo;

	/**
	 * Cleared by enter() while it fills and selects the combos, so that any action events those
	 * calls fire do not each start a report load; actionPerformed ignores every event while this
	 * is false.
	 */
	private boolean respondToActions = true;

	/**
	 * Null until the first report load; after that it is replaced rather than reused on every
	 * selection change, which is why most methods test it for null first.
	 */
	private WorkflowDetailsPanel detailsPanel;

	private JButton deleteWorkflowButton;
	private JButton demoteWorkflowButton;
	private JButton expandAllButton;
	private JButton collapseAllButton;


	/**
	 * Builds the toolbar only; both combos stay empty and no report is shown until enter() is
	 * called. An exception from create() is printed and swallowed, so construction still
	 * completes.
	 */
	public WorkflowPanel(Application application, WorkflowComponent workflowComponent,
			                 OperatingDataModel dm) {
		super(new BorderLayout());
		this.application = application;
		this.workflowComponent = workflowComponent;
		this.dm = dm;

		// Initialize
		try {
			create();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void enter() {

		// Stop listening for actions
		respondToActions = false;

		// Setup contexts combobox
		Vector<WorkflowContext> contexts = dm.getWorkflowContexts();
		contextsTableModel.setContexts(contexts);
		sizeContextsPopup();

		// Setup routings combobox
		Vector<RoutingComboDisplay> routings = new Vector<RoutingComboDisplay>();
		// Routings are filtered for this session user before being wrapped for display in the
		// combo.
		User user = application.getSessionManager().getUser();
		for (WorkflowRouting routing : dm.getWorkflowSet().getRoutings()) {
			// A routing is skipped only when all three hold: the WORKFLOW_SHOW_ALL_ROUTINGS local
			// name is not "yes" in any case, the user is not involved in the routing, and the
			// user's major role is 3 or higher. For example, a role-2 user still sees every
			// routing.
			if (!(getApplication().getLocalName("WORKFLOW_SHOW_ALL_ROUTINGS").equalsIgnoreCase("yes")) &&
				  !(routing.isUserInvolvedInRouting(user)) && (user.getMajorRole() >= 3)) {
				continue;
			}
			routings.add(new RoutingComboDisplay(application, routing));
		}
		routingsCombo.setVector(routings);

		// Determine what to load initially -- will only be done if there is at least one context and
		// routing
		if (contexts.size() == 0 || routings.size() == 0) {
			contextsCombo.setEnabled(false);
			routingsCombo.setEnabled(false);
		} else {
			contextsCombo.setEnabled(true);
			routingsCombo.setEnabled(true);
			// Rebuilds the last context from the version, class and year stored in the data model;
			// contains() then matches it against the set's contexts through
			// WorkflowContext.equals.
			WorkflowContext context = new WorkflowContext(dm.getWorkflowVersion(),
					                                          dm.getWorkflowClass(), dm.getWorkflowYear());

			// Try to select last context
			if (dm.getWorkflowSet().getContexts().contains(context)) {
				contextsCombo.setSelectedItem(context);
			} else {
				contextsCombo.setSelectedIndex(0);
			}

			// Try to select last routing
			if (routings.contains(new RoutingComboDisplay(application, dm.getWorkflowRouting()))) {
				routingsCombo.setSelectedItem(new RoutingComboDisplay(application, dm.getWorkflowRouting()));
			} else {
				routingsCombo.setSelectedIndex(0);
			}

			// Load the report
			loadWorkflowData();
		}

		// Now listening for actions
		respondToActions = true;
	}

	/**
	 * Saves the tree's expanded nodes under the shown panel's own context and routing, so that a
	 * later load of the same pair can reopen them; does nothing before any report has been loaded.
	 */
	public void exit() {

		// No report in place to store expanded node state
		if (detailsPanel == null) {
			return;
		}

		// Store the expanded node state
		Vector<WorkflowTreeDisplay> expandedNodes = detailsPanel.getExpandedElementNodes();
		dm.setExpandedNodes(detailsPanel.getContext(), detailsPanel.getRouting(), expandedNodes);
	}


	/**
	 * Lays out the toolbar left to right: context combo, routing combo, expand/collapse pair, then
	 * the two demote buttons.
	 */
	private void create() throws Exception {

		// Setup toolbar
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);
		toolBar.setFocusable(false);
		add(toolBar, BorderLayout.NORTH);

		// Contexts combo
		contextsTableModel = new ContextSelectionTableModel(application);
		contextsCombo = new JTableComboBox(getApplication(), contextsTableModel, 3);
		contextsCombo.setMultiLineTooltip(true);
		sizeContextsPopup();
		ComponentFactory.createFixedSizeComponent(370, 28, contextsCombo);
		// Borrows a default JComboBox's border so the table combo is framed like an ordinary combo
		// box.
		contextsCombo.setBorder((new JComboBox()).getBorder());
		contextsCombo.setToolTipText(application.getLocalName("Workflow Context"));
		contextsCombo.setRenderer(new ContextComboRenderer(getApplication(),
				                                               contextsCombo.getPopupTable().getColumnModel()));
		toolBar.add(contextsCombo);
		toolBar.add(ComponentFactory.createRA(2, 2));

		// Routings combo
		routingsCombo = ComponentFactory.createFixedSizeComboBox(200, 28, new Vector());
		routingsCombo.setFocusable(false);
		routingsCombo.setMaximumRowCount(20);
		routingsCombo.setToolTipText(application.getLocalName("Routings"));
		routingsCombo.setRenderer(new ComboBoxIconRenderer(application, routingsCombo));
		toolBar.add(routingsCombo);
		toolBar.add(ComponentFactory.createRA(2, 2));
		toolBar.add(new ThinSeparator());

		// Expand and Collapse All buttons
		expandAllButton = new ToolbarButton(application.getImage(UIConstants.EXPAND_ALL));
		expandAllButton.setToolTipText(application.getLocalName("Expand All"));
		toolBar.add(expandAllButton);
		collapseAllButton = new ToolbarButton(application.getImage(UIConstants.COLLAPSE_ALL));
		collapseAllButton.setToolTipText(application.getLocalName("Collapse All"));
		toolBar.add(collapseAllButton);
		toolBar.add(new ThinSeparator());

		// Demote buttons
		deleteWorkflowButton = new ToolbarButton(application.getImage(UIConstants.DELETE_SMALL));
		deleteWorkflowButton.setToolTipText(application.getLocalName(
				                                "Demote finalized workflow(s) to first level"));
		toolBar.add(deleteWorkflowButton);
		demoteWorkflowButton = new ToolbarButton(application.getImage(UIConstants.WORKFLOW_DEMOTED));
		demoteWorkflowButton.setToolTipText(application.getLocalName(
				                                "Demote finalized workflow(s) to previous level"));
		toolBar.add(demoteWorkflowButton);

		// Set button states
		setButtonStates();
		expandAllButton.setEnabled(isAnyCollapsed());
		collapseAllButton.setEnabled(isAnyExpanded());

		// Add listeners
		contextsCombo.addActionListener(this);
		routingsCombo.addActionListener(this);
		deleteWorkflowButton.addActionListener(this);
		demoteWorkflowButton.addActionListener(this);
		expandAllButton.addActionListener(this);
		collapseAllButton.addActionListener(this);
	}

	/**
	 * Sets the popup's three column widths, which total 140 + 140 + 70 = 350 pixels against the
	 * combo's fixed width of 370; it is repeated in enter() after the model receives new contexts.
	 */
	private void sizeContextsPopup() {
		int cw[] = new int[3];
		cw[0] = 140;
		cw[1] = 140;
		cw[2] = 70;
		contextsCombo.setTableSize(cw, 20, 20, 20);
	}

	/**
	 * Each source is tested separately; a change in either combo reloads the report for the
	 * current pair of selections.
	 */
	public void actionPerformed(ActionEvent e) {

		// Toolbar actions not responded to
		if (!(respondToActions)) {
			return;
		}

		// Combobox changes
		if (e.getSource().equals(contextsCombo) || 
				(e.getSource().equals(routingsCombo))) {
			loadWorkflowData();
		}

		// Delete all workflow button
		if (e.getSource().equals(deleteWorkflowButton)) {
			demoteAll();
		}

		// Demote previous workflow button
		if (e.getSource().equals(demoteWorkflowButton)) {
			demotePrevious();
		}

		// Expand all
		if (e.getSource().equals(expandAllButton)) {
			if (detailsPanel != null) {
				detailsPanel.expandAll();
			}
		}

		// Collapse all
		if (e.getSource().equals(collapseAllButton)) {
			if (detailsPanel != null) {
				detailsPanel.collapseAll();
			}
		}
	}

	/**
	 * Loads the report for the current combo selections and records them in the data model, so
	 * that enter() can reselect them next time. The report is loaded into the data model before
	 * the new details panel is created with that model.
	 */
	private void loadWorkflowData() {

		// Set cursor to wait
		application.setCursorWait();
		application.setMessageBarMessage("Loading Workflow report...");

		// Grab selected context and routing
		WorkflowContext context = (WorkflowContext)contextsCombo.getSelectedItem();
		WorkflowRouting routing = ((RoutingComboDisplay)routingsCombo.getSelectedItem()).getRouting();

		// Load report for it
		dm.loadWorkflowReport(context, routing);

		// Set workflow report and selection objects
		dm.setWorkflowRouting(routing);
		dm.setWorkflowClass(context.getClassOutline());
		dm.setWorkflowVersion(context.getVersion());
		dm.setWorkflowYear(context.getYear());

		// Setup new details panel
		setupDetailsPanel(context, routing);

		// Get and set expanded node state
		Vector<WorkflowTreeDisplay> expandedNodes = dm.getExpandedNodes(context, routing);
		detailsPanel.expandNodes(expandedNodes);

		// Clear cursor
		application.setCursorDefault();
		application.setMessageBarReset();
	}

	/**
	 * A first panel gets -1 and null for its inherited state. Later panels copy the splitter
	 * location, column widths and class outline from the one they replace, and that old panel's
	 * expanded nodes are saved to the data model.
	 */
	private void setupDetailsPanel(WorkflowContext context, WorkflowRouting routing) {

		// Setup variables to be passed to new panel, if an existing one exists
		int splitterLocation = -1;
		TreeMap<Integer, Integer> widths = null;
		ClassOutline lco = null;

		// If old one exists, grab state from it
		if (detailsPanel != null) {
			splitterLocation = detailsPanel.getSplitterLocation();
			widths = detailsPanel.getColumnWidths();
			lco = detailsPanel.getClassOutline();
			// The old panel is detached from this listener before removal, so it can no longer
			// change this panel's button states.
			detailsPanel.removeListSelectionListener(this);
			detailsPanel.removeTreeExpansionListener(this);

			// Store expanded node state
			Vector<WorkflowTreeDisplay> expandedNodes = detailsPanel.getExpandedElementNodes();
			dm.setExpandedNodes(detailsPanel.getContext(), detailsPanel.getRouting(), expandedNodes);

			// Remove old one
			remove(detailsPanel);
		}

		// Create new one
		detailsPanel = new WorkflowDetailsPanel(getApplication(), context, routing, dm);
		add(detailsPanel, BorderLayout.CENTER);

		// Put state into new panel
		detailsPanel.setSplitterLocation(splitterLocation);
		detailsPanel.setColumnWidths(widths, lco);

		// Add selection listener
		detailsPanel.addListSelectionListener(this);
		detailsPanel.addTreeExpansionListener(this);

		// Set button states
		setButtonStates();
		expandAllButton.setEnabled(isAnyCollapsed());
		collapseAllButton.setEnabled(isAnyExpanded());
	}

	public Application getApplication() {
		return application;
	}

	public WorkflowComponent getWorkflowComponent() {
		return workflowComponent;
	}

	public OperatingDataModel getDataModel() {
		return dm;
	}

	/**
	 * Both demote buttons share one enabled state.
	 */
	private void setButtonStates() {
		boolean state = isDemotionAllowed();
		deleteWorkflowButton.setEnabled(state);
		demoteWorkflowButton.setEnabled(state);
	}

	/**
	 * True only when a report is shown, the selected routing's owner equals the session user, and
	 * the current selection holds at least one finalized key.
	 */
	private boolean isDemotionAllowed() {
		if (detailsPanel == null) {
			return false;
		}
		WorkflowRouting routing = ((RoutingComboDisplay)routingsCombo.getSelectedItem()).
				                                                                  getRouting();
		if (!(routing.getOwner().equals(application.getSessionManager().getUser()))) {
			return false;
		}
		if (detailsPanel.getFinalizedKeysInSelection().size() <= 0) {
			return false;
		}
		return true;
	}

	private boolean isAnyExpanded() {
		if (detailsPanel == null) {
			return false;
		}
		return detailsPanel.isAnyExpanded();
	}

	private boolean isAnyCollapsed() {
		if (detailsPanel == null) {
			return false;
		}
		return detailsPanel.isAnyCollapsed();
	}

	/**
	 * Selection changes in the details panel can add or remove finalized keys, so the demote
	 * buttons are recomputed.
	 */
	public void valueChanged(ListSelectionEvent e) {
		setButtonStates();
	}

	/**
	 * Demotion action 1 matches the dialog's "to previous level"; anything but Yes cancels.
	 */
	private void demotePrevious() {
		if (detailsPanel == null) {
			return;
		}
		int ret = JOptionPane.showConfirmDialog(application.getFrame(), application.
				                                        getLocalName("Demote all finalized rows\nin selection to previous level?"),
				                                        application.getLocalName("Confirm demotion"),
				                                        JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION) {
			return;
		}
		processDemotions(detailsPanel.getFinalizedKeysInSelection(), 1);
	}

	/**
	 * Runs from the delete button; action 2 matches the dialog's "to beginning of workflow
	 * routing".
	 */
	private void demoteAll() {
		int ret = JOptionPane.showConfirmDialog(application.getFrame(), application.
				                                        getLocalName("Demote all finalized rows\nin selection to beginning\nof workflow routing?"),
				                                        application.getLocalName("Confirm demotion"),
				                                        JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION) {
			return;
		}
		processDemotions(detailsPanel.getFinalizedKeysInSelection(), 2);
	}

	/**
	 * Submits one WorkflowSubmission carrying the given keys and the demotion action, stamped with
	 * the current time, the session user and a fixed comment. Afterwards the tree is updated with
	 * the original keys, and the view data is updated with the keys the data model returns.
	 */
	private void processDemotions(Vector<CellKey> keys, int demotionAction) {

		// Set wait cursor
		application.setCursorWait();
		application.setMessageBarMessage("Submitting workflow....");

		// Build a workflow object for the demotions, dated now
		Date submitDate = new Date();
		WorkflowContext context = (WorkflowContext)contextsCombo.getSelectedItem();
		VersionClassYear vcy = new VersionClassYear(context.getVersion(), context.getClassOutline(),
				                                        context.getYear());
		// A random value below one million, passed through CommonUtilities.round with 0 places;
		// for example 0.4237 × 1000000 gives 423700.
		double submissionId = CommonUtilities.round(Math.random()*1000000, 0);

		WorkflowSubmission submission = new WorkflowSubmission(vcy, submissionId);
		submission.setSubmissionDate(submitDate);
		submission.setSubmitter(application.getSessionManager().getUser());
		submission.setComment(application.getLocalName("Demoted by owner"));
		submission.setSubmissionAction(demotionAction);

		// Copy rows into submission with the context's version and class
		for (CellKey key : keys) {
			// Each key is cloned with the context's version and class before it joins the
			// submission; the unmodified keys still go to the details panel afterwards.
			submission.getKeys().add(key.clone(vcy.getVersion(), vcy.getClassOutline()));
		}

		// Submit the workflow and get back the version of the keys from the data store
		Vector<CellKey> okeys = dm.submitWorkflow(submission);

		// Process the demotions against the display tree
		detailsPanel.processDemotions(submission, keys, demotionAction);

		// Now overwrite the workflow attributes only of the keys in the view's internal dataset
		updateViewData(context.getVersion(), okeys);

		// Reset cursor
		application.setCursorDefault();
		application.setMessageBarMessage(" ");
	}

	/**
	 * Copies only the five workflow attributes from each returned key onto the matching key in the
	 * version's view data; all other key data is left alone.
	 */
	private void updateViewData(Version version, Vector<CellKey> keys) {

		// Grab the data view's vector of cell keys
		Vector<CellKey> viewKeys = new Vector<CellKey>(dm.getData(version).getCellData().getCellKeysList());
		if ((viewKeys == null) || (viewKeys.size() == 0)) {
			return;
		}

		// For each key in the returned set of keys, overwrite the workflow attributes
		// of it if they are equal
		for (CellKey key : keys) {
			// Matching uses CellKey.equals; returned keys absent from the view are skipped.
			int i = viewKeys.indexOf(key);
			if (i < 0) {
				continue;
			}
			CellKey viewKey = viewKeys.elementAt(i);
			viewKey.setAllowWorkflowUpdate(key.isAllowWorkflowUpdate());
			viewKey.setWorkflow(key.isWorkflow());
			viewKey.setWorkflowLevel(key.getWorkflowLevel());
			viewKey.setWorkflowRouting(key.getWorkflowRouting());
			viewKey.setWorkflowSubmission(key.getWorkflowSubmission());
		}
	}

	/**
	 * Forwards the event to the details panel first, so that the expand-all and collapse-all
	 * states are computed from its updated state.
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
		if (detailsPanel == null) {
			return;
		}
		detailsPanel.treeCollapsed(event);
		expandAllButton.setEnabled(isAnyCollapsed());
		collapseAllButton.setEnabled(isAnyExpanded());
	}

	public void treeExpanded(TreeExpansionEvent event) {
		if (detailsPanel == null) {
			return;
		}
		detailsPanel.treeExpanded(event);
		expandAllButton.setEnabled(isAnyCollapsed());
		collapseAllButton.setEnabled(isAnyExpanded());
	}

}
