/*
 * Builds and drives a Swing editor for one AddInRoutine, with two tabs: one for
 * version/class/year, the UI, persistence and execute add-ins and an operating-menu flag, and one
 * for tree-node and key-element-range limits. Controls are registered with the wiring base class
 * under numeric ids. setAddInRoutine stores the routine and first runs synchronize, which repairs
 * the routine in place against the current AddInRoutineSet. It then refreshes the wired controls
 * and sets their enabled states. The Parameters button opens a dialog for the routine's static
 * parameters, stores them and marks the routine dirty in the routines table model.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.AddInManagerClient;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassElementRangePanel;
import com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeSelectorPanel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * A panel whose UI controls shows AddInRoutine data. A user uses this to edit
 * normal AddInRoutine data.
 */
public class AddInRoutineControlsPanel extends AbstractWiredPanel {

	/**
	 * Supplies the AddInRoutineSet lists that all combos, trees and repairs are based on, and
	 * decides whether the current routine is editable.
	 */
	private ModelAdminDataModel dataModel;

	/**
	 * The routine being edited; while it is null, setComponentStates disables the panel and
	 * setComponentLists skips the tree list.
	 */
	private AddInRoutine addInRoutine;

	private VersionClassYearPanel vcyPanel;

	private JCheckBox onOperatingMenuCheckBox;
	private JCheckBox uiAddInCheckBox;
	private SearchableComboBox addInUIsCombo;
	private SearchableComboBox addInPersistencesCombo;
	private SearchableComboBox addInExecutesCombo;
	private JButton addInUIParamsButton;

	private TreeNodeSelectorPanel treeNodeSelectorPanel;
	private ClassElementRangePanel classElementRangePanel;

	/**
	 * Kept with its concrete type so actionPerformed can reach the routines table model, which the
	 * base class's getWiring() does not expose here.
	 */
	private AddInRoutineWiredDataModel wiring;

	// ==========================================================================
	// Constructor
	// ==========================================================================

	public AddInRoutineControlsPanel(Application application,
			AddInRoutineWiredDataModel wiring, ModelAdminDataModel dataModel) {
		super(application, wiring);
		this.dataModel = dataModel;
		this.wiring = wiring;
		// The wiring is given this panel before setupPanel runs, so during this call every control
		// field is still null.
		wiring.setAddInRoutineControlsPanel(this);
		setupPanel();
	}

    /**
     * synchronize runs first so that the refresh shows repaired values. setComponentStates runs
     * last because it reads the combo selections and writes the persistence flag back into the
     * routine.
     */
    public void setAddInRoutine(AddInRoutine addInRoutine) {
		this.addInRoutine = addInRoutine;
		synchronize(addInRoutine);
		updateWiredComponents();
		setComponentStates();
	}

	// ==========================================================================
	// Interface Setup
	// ==========================================================================

    @Override
    protected void setupPanel() {
		onOperatingMenuCheckBox = ComponentFactory.createFixedSizeCheckBox(
				250, STD_COMPONENT_HEIGHT, getApplication().getLocalName(
						"Place routine on operating menu"));
		onOperatingMenuCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		// The checkbox is wired under id 301 here but only added to a container further down,
		// after the vcy and add-in panels.
		addWiredComponent(onOperatingMenuCheckBox, 301);

		JPanel dataOptionsPanel = new JPanel();
		dataOptionsPanel.setLayout(new BoxLayout(dataOptionsPanel,
				BoxLayout.Y_AXIS));
		dataOptionsPanel.setAlignmentX(LEFT_ALIGNMENT);

		dataOptionsPanel.add(createVersionClassYearPanel());
		dataOptionsPanel.add(createAddInsPanel());
		dataOptionsPanel.add(onOperatingMenuCheckBox);
		dataOptionsPanel.add(ComponentFactory.createVerticalFiller());

		// The same ids, 401 and 501, are passed to these panels' constructors and used again when
		// they are registered at the end of this method.
		treeNodeSelectorPanel = new TreeNodeSelectorPanel(getApplication(),
				401, getWiring(), dataModel);
		JPanel treeNodePanel = new JPanel(new BorderLayout());
		treeNodePanel.add(treeNodeSelectorPanel, BorderLayout.WEST);
		treeNodePanel.setBorder(ComponentFactory
				.createStandardTitledBorder(getApplication().getLocalName(
						"Limit by tree nodes")));

		classElementRangePanel = new ClassElementRangePanel(getApplication(),
				501, getWiring(), dataModel);
		classElementRangePanel.setBorder(ComponentFactory
				.createStandardTitledBorder(getApplication().getLocalName(
						"Limit by key element ranges")));

		JPanel dataLimitsPanel = new JPanel();
		dataLimitsPanel.setLayout(new BoxLayout(dataLimitsPanel,
				BoxLayout.X_AXIS));
		dataLimitsPanel.add(treeNodePanel);
		dataLimitsPanel.add(classElementRangePanel);

		// Setup the tabbed window
		JTabbedPane dtp = ComponentFactory.createStandardTabbedPane();
		dtp.setTabPlacement(JTabbedPane.TOP);
		dtp.add(getApplication().getLocalName("Data / Options"),
				dataOptionsPanel);
		dtp.add(getApplication().getLocalName("Data limitation"),
				dataLimitsPanel);
		dtp.setIconAt(0, getApplication().getImage(UIConstants.VERSION_SMALL));
		dtp.setIconAt(1, getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL));

		add(dtp, BorderLayout.CENTER);

		// The tree and range panels are registered only after the tab pane is built. The vcy panel
		// and add-in controls were registered earlier, inside their create methods.
		addWiredComponent(treeNodeSelectorPanel, 401);
		addWiredComponent(classElementRangePanel, 501);
	}

	/**
	 * Creates the version class year selector components.
	 */
	private JPanel createVersionClassYearPanel() {
		// The vcy panel is registered under its own getBaseComponentId, not under the literal 101
		// passed to its constructor.
		vcyPanel = new VersionClassYearPanel(getApplication(), 101,
				getWiring(), true);
		addWiredComponent(vcyPanel, vcyPanel.getBaseComponentId());
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(ComponentFactory
				.createStandardTitledBorder(getApplication().getLocalName(
						"Version Class Year")));
		panel.add(vcyPanel);
		return panel;
	}

	private JPanel createAddInsPanel() {
		uiAddInCheckBox = ComponentFactory.createFixedSizeCheckBox(110,
				STD_COMPONENT_HEIGHT, getApplication().getLocalName(
						"UI Add-in"));
		addInUIParamsButton = ComponentFactory.createFixedSizeButton(
				getApplication().getLocalName("Parameters"), null, 100,
				STD_COMPONENT_HEIGHT);
		// All three combos start empty and are filled by setComponentLists; an empty combo keeps
		// its dependent controls disabled in setComponentStates.
		addInUIsCombo = ComponentFactory.createFixedSizeComboBox(180,
				STD_COMPONENT_HEIGHT, new Vector<AddIn>());
		addInPersistencesCombo = ComponentFactory.createFixedSizeComboBox(180,
				STD_COMPONENT_HEIGHT, new Vector<AddIn>());
		addInExecutesCombo = ComponentFactory.createFixedSizeComboBox(180,
				STD_COMPONENT_HEIGHT, new Vector<AddIn>());

		addWiredComponent(uiAddInCheckBox, 201);
		addWiredComponent(addInUIsCombo, 202);
		addWiredComponent(addInPersistencesCombo, 203);
		addWiredComponent(addInExecutesCombo, 204);

		// The button is not a wired component, so its clicks reach actionPerformed in this class
		// instead of going through the wiring.
		addInUIParamsButton.addActionListener(this);

		JPanel uiAddInPanel = new JPanel(new SpringLayout());
		uiAddInPanel.add(uiAddInCheckBox);
		uiAddInPanel.add(addInUIsCombo);
		uiAddInPanel.add(addInUIParamsButton);
		// One row of three cells, starting at offset 0,0, with 2 pixels of horizontal padding and
		// none vertically.
		SpringUtilities.makeCompactGrid(uiAddInPanel, 1, 3, 0, 0, 2, 0);

		JPanel persistenceAddInPanel = new JPanel(new SpringLayout());
		persistenceAddInPanel.add(ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Persistence Add-in"), 110,
				STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		persistenceAddInPanel.add(addInPersistencesCombo);
		SpringUtilities.makeCompactGrid(persistenceAddInPanel, 1, 2, 0, 0, 2, 0);

		JPanel executeAddInPanel = new JPanel(new SpringLayout());
		executeAddInPanel.add(ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Execute Add-in"), 110,
				STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		executeAddInPanel.add(addInExecutesCombo);
		SpringUtilities.makeCompactGrid(executeAddInPanel, 1, 2, 0, 0, 2, 0);

		uiAddInPanel.setAlignmentX(LEFT_ALIGNMENT);
		persistenceAddInPanel.setAlignmentX(LEFT_ALIGNMENT);
		executeAddInPanel.setAlignmentX(LEFT_ALIGNMENT);

		JPanel addInsPanel = new JPanel();
		addInsPanel.setLayout(new BoxLayout(addInsPanel, BoxLayout.Y_AXIS));
		addInsPanel.setBorder(ComponentFactory
				.createStandardTitledBorder(getApplication().getLocalName(
						"Add-ins")));
		addInsPanel.add(uiAddInPanel);
		addInsPanel.add(Box.createVerticalStrut(2));
		addInsPanel.add(persistenceAddInPanel);
		addInsPanel.add(Box.createVerticalStrut(2));
		addInsPanel.add(executeAddInPanel);

		return addInsPanel;
	}

	@Override
	protected void setComponentStates() {
		// With no routine, or one the data model marks read-only, the panel is disabled. The
		// button is disabled explicitly rather than left to the panel-level call.
		if (addInRoutine == null
				|| !dataModel.isAddInRoutineEditable(addInRoutine)) {
			setEnabled(false);
			addInUIParamsButton.setEnabled(false);
			return;
		}
		setEnabled(true);

		// Set the UI information
		uiAddInCheckBox.setEnabled(addInUIsCombo.getItemCount() > 0);
		// The UI combo is usable only when the checkbox is enabled, which needs at least one UI
		// add-in, and ticked.
		addInUIsCombo.setEnabled(uiAddInCheckBox.isEnabled()
				&& uiAddInCheckBox.isSelected());

		// A fresh AddInRoutineUI is created from the selected UI add-in each time states are set.
		// The button is enabled only if that object reports static parameters for this routine.
		AddIn addInUI = (AddIn) addInUIsCombo.getSelectedItem();
		AddInRoutineUI addInRoutineUI = addInUI == null ? null : getApplication().getAddInManager().createAddInRoutineUI(
				addInUI);
		addInUIParamsButton.setEnabled(uiAddInCheckBox.isSelected()
				&& addInRoutineUI != null
				&& addInRoutineUI.isStaticParameters(addInRoutine));

		// Set the Persistence information
		AddIn addInExecute = (AddIn) addInExecutesCombo.getSelectedItem();
		// With no execute add-in selected the persistence combo is not blocked; otherwise only a
		// tier 2 execute add-in allows it. Example: UI add-in ticked and selected, execute add-in
		// of tier 1, so the persistence combo is disabled.
		boolean executeState = true;
		if (addInExecute!=null) {
			executeState = addInExecute.getTier()==2;
		}
		addInPersistencesCombo.setEnabled(uiAddInCheckBox.isSelected()
				&& addInUI != null && executeState
				&& addInPersistencesCombo.getItemCount() > 0);
		// The routine's persistence flag follows the combo's enabled state, so this method changes
		// the model as well as the view.
		addInRoutine.setPersistenceAddIn(addInPersistencesCombo.isEnabled());

		// Set the Execute information
		addInExecutesCombo.setEnabled(addInExecutesCombo.getItemCount() > 0);
	}

	@Override
	protected void setComponentLists() {
		// Set the VersionClassYear panel
		Vector<Version> versions = dataModel.getAddInRoutineSet()
				.getAllVersions();
		// The selector is given every version, class and year in the set, not only those valid for
		// the current routine.
		vcyPanel.setVersionClassYears(versions, dataModel.getAddInRoutineSet()
				.getAllClasses(), dataModel.getAddInRoutineSet().getAllYears());

		// Set the add-in lists
		addInUIsCombo.setVector(getAddIns(10));
		// Each combo gets the routine add-ins whose type code matches: 10 for the UI combo, 11
		// here, and 9 for the execute combo.
		addInPersistencesCombo.setVector(getAddIns(11));
		addInExecutesCombo.setVector(getAddIns(9));

		// The tree list depends on the routine's class, so it is skipped when no routine is set.
		if (addInRoutine == null) {
			return;
		}
		
		// Only trees that share at least one key element with the routine's class are offered.
		Vector<Tree> ctrees = getTreesForClass(addInRoutine
				.getVersionClassYear().getClassOutline(), dataModel
				.getAddInRoutineSet().getTrees());
		treeNodeSelectorPanel.setTrees(ctrees);
	}

	/**
	 * Gets a vector of AddIns of the specified type.
	 */
	private Vector<AddIn> getAddIns(int addInRoutineType) {
		// A linear filter that keeps the set's order; if no add-in matches, it returns an empty
		// vector rather than null.
		Vector<AddIn> addins = new Vector<AddIn>();
		for (AddIn addin : dataModel.getAddInRoutineSet().getRoutineAddIns()) {
			if (addin.getType() == addInRoutineType) {
				addins.add(addin);
			}
		}
		return addins;
	}

	/**
	 * Returns without changes, and without updating the tree selector, when the routine or its
	 * VersionClassYear is null. Later steps depend on the class chosen earlier, so their order
	 * matters.
	 */
	public void synchronize(AddInRoutine addInRoutine) {
		if (addInRoutine == null) {
			return;
		}
		// Synch the year and version
		VersionClassYear vcy = addInRoutine.getVersionClassYear();
		if (vcy == null) {
			return;
		}
		Version version = vcy.getVersion();
		// The set's own equal Version instance is used so that its class relationships are
		// current; if the set has none, the routine's own version is used.
		int index = dataModel.getAddInRoutineSet().getAllVersions().indexOf(version);
		if (index >= 0) {
			version = dataModel.getAddInRoutineSet().getAllVersions().get(index);
		}
		// A class not related to the version is replaced by the version's first related class.
		// Example: the version relates to [A, B] and the routine has C, so the class becomes A.
		if (!version.getClassRelationships().contains(vcy.getClassOutline())) {
			if (version.getClassRelationships().size() > 0) {
				vcy.setClassOutline(version.getClassRelationships().get(0));
			} else {
				vcy.setClassOutline(new ClassOutline(""));
			}
		}
		// A year missing from the set is replaced by Year.getCurrentYear chosen from the set's
		// years, or by a placeholder year when the set has no years.
		if (!dataModel.getAddInRoutineSet().getAllYears().contains(vcy.getYear())) {
			if (dataModel.getAddInRoutineSet().getAllYears().size() > 0) {
				vcy.setYear(Year.getCurrentYear(dataModel.getAddInRoutineSet().getAllYears()));
			} else {
				vcy.setYear(new Year("<-->"));
			}
		}

		// Use the matching class outline from the set's class list, if any
		ClassOutline co = vcy.getClassOutline();
		// The set's instance of the class is used only to read key elements and trees; vcy keeps
		// its own instance.
		index = dataModel.getAddInRoutineSet().getAllClasses().indexOf(co);
		if (index >= 0) {
			co = dataModel.getAddInRoutineSet().getAllClasses().get(index);
		}

		// Synch the trees for the class
		Vector<Tree> ctrees = getTreesForClass(co, dataModel.getAddInRoutineSet().getTrees());
		// If the selected node's tree is not among the class's trees, the selection is reset to a
		// stripped node built on the first such tree, or on a new unnamed tree when there are
		// none.
		if (!ctrees
				.contains(addInRoutine.getTreeNodeSelection().getTreeNode()
						.getTree())) {
			if (ctrees.size() > 0) {
				addInRoutine.getTreeNodeSelection().setTreeNode(
						new TreeNode(ctrees.elementAt(0), 0).cloneStripped());
			} else {
				addInRoutine.getTreeNodeSelection().setTreeNode(
						new TreeNode(new Tree(""), 0));
			}
		}
		// The selector is refreshed even when ctrees is empty, so it never keeps trees from a
		// previous class.
		treeNodeSelectorPanel.setTrees(ctrees);

		// Synch the element
		if (!co.getKeyElements().contains(
				addInRoutine.getTreeNodeSelection().getElement())) {
			// For an element that is not a key of the class, the first element shared by the
			// selected tree (looked up in the set) and the key elements is preferred, then the
			// first key element, then a new element. Example: tree [E1, E2] and keys [E2, E3] give
			// E2.
			int i = dataModel.getAddInRoutineSet().getTrees().indexOf(
					addInRoutine.getTreeNodeSelection().getTreeNode()
							.getTree());
			ArrayList<Element> common = new ArrayList<Element>();
			if (i >= 0) {
				Tree t = dataModel.getAddInRoutineSet().getTrees().get(i);
				common.addAll(t.getElementRelationships());
			}
			// retainAll keeps the tree's element order, which decides which shared element comes
			// first.
			common.retainAll(co.getKeyElements());
			if (!common.isEmpty()) {
				addInRoutine.getTreeNodeSelection().setElement(
						common.get(0).cloneStripped());
			} else if (co.getKeyElements().size() > 0) {
				addInRoutine.getTreeNodeSelection().setElement(
						co.getKeyElement(0).cloneStripped());
			} else {
				addInRoutine.getTreeNodeSelection().setElement(new Element(""));
			}
		}

		// Now for the ranges...
		List<ClassElementRange> deletes = new ArrayList<ClassElementRange>();
		// Ranges are collected first and removed afterwards, since removing from the list inside
		// the for-each loop would raise ConcurrentModificationException.
		for (ClassElementRange range : addInRoutine.getRanges()) {
			if (!co.getKeyElements().contains(range.getElement())) {
				deletes.add(range);
			}
		}
		addInRoutine.getRanges().removeAll(deletes);

		// Finally synchronize the dependencies for the add-in routine
		synchronizeDependencies(addInRoutine);
	}

	/**
	 * Keeps the order of trees; a class with no key elements yields an empty vector.
	 */
	public Vector<Tree> getTreesForClass(ClassOutline co, Vector<Tree> trees) {
		Vector<Tree> otrees = new Vector<Tree>();
		Vector<Element> elements = co.getKeyElements();
		for (Tree tree : trees) {
			if (!Collections.disjoint(tree.getElementRelationships(), elements)) {
				otrees.add(tree);
			}
		}
		return otrees;
	}

	/**
	 * Synchronizes the dependencies for the specified add-in routine.
	 */
	private void synchronizeDependencies(AddInRoutine addInRoutine) {
		// Version and Class dependencies are removed before being rebuilt from the current vcy, so
		// repeated synchronization does not pile up duplicates.
		Dependency.removeByObjectType("Version", addInRoutine
				.getDependencies());
		Dependency.removeByObjectType("Class", addInRoutine
				.getDependencies());
		VersionClassYear vcy = addInRoutine.getVersionClassYear();
		// A version or class id that is blank after trimming adds no dependency.
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			addInRoutine.getDependencies().add(
					new Dependency(0, "Version", vcy
							.getVersion().getVersionId(), false));
		}
		if (vcy.getClassOutline().getClassId().trim().length() > 0) {
			addInRoutine.getDependencies().add(
					new Dependency(0, "Class", vcy
							.getClassOutline().getClassId(), false));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Parameters button is handled here; every other event goes to the base class.
		if (e.getSource() == addInUIParamsButton) {
			// The routine's stored UI add-in is used, not the current combo selection, and a new
			// AddInManagerClient creates the UI object.
			if (addInRoutine == null || addInRoutine.getAddInUI() == null) {
				return;
			}
			AddInManagerClient addInManagerClient = new AddInManagerClient(getApplication());
			AddInRoutineUI addInRoutineUI = addInManagerClient
					.createAddInRoutineUI(addInRoutine.getAddInUI());
			if (addInRoutineUI == null
					|| !addInRoutineUI.isStaticParameters(addInRoutine)) {
				return;
			}
			JPanel paramsPanel = addInRoutineUI.getStaticDialogPanel(
					getApplication(), addInRoutine);
			// The dialog is built before being passed to setStaticDialog, so the add-in UI can
			// hold it while it is shown.
			StdDialog dlg = setupDialog(getApplication(), paramsPanel);
			addInRoutineUI.setStaticDialog(getApplication(), addInRoutine, dlg);
			dlg.setVisible(true);
			// Any status other than ST_OK leaves the stored static parameters unchanged.
			if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
				return;
			}
			addInRoutine.setStaticParams(addInRoutineUI
					.getStaticParameters(getApplication(), addInRoutine));
			// The routine is marked dirty in the table model and the app panel is repainted at
			// once.
			wiring.getAddInRoutinesTableModel().setDirty(addInRoutine);
			getApplication().repaintAppPanelNow();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Builds a dialog from the given panel: the StdDialog's tabbed pane is replaced by the panel,
	 * and the dialog is made draggable, undecorated, blue-bordered, packed and centred. A failing
	 * setupWindow is only printed, and construction continues.
	 */
	public static StdDialog setupDialog(Application application, JPanel panel) {
		StdDialog dlg = new StdDialog(application.getAppFrame(), application,
				application.getLocalName("Parameters"), true);
		try {
			dlg.setupWindow();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(panel, BorderLayout.CENTER);
		dlg.setDraggable(true);
		// Swing rejects setUndecorated once a window is displayable, so this must come before
		// pack().
		dlg.setUndecorated(true);
		dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
		dlg.pack();
		dlg.centerDialog();
		return dlg;
	}
}
