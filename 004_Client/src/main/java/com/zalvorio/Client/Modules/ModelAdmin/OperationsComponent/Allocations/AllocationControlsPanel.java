/*
 * Builds and drives the tabbed editor for one allocation: source, source limits, target with
 * factor lookup, allocation lines, and period and update-method controls. Each editable child is
 * registered with the shared wiring under a numeric component id, so edits flow through the wiring
 * rather than straight into the allocation. setComponentLists fills the choice lists from the data
 * model's allocation set, including the one-key classes that synchronize later draws on.
 * synchronize repairs the allocation so its source, target, tree node, ranges, columns, lookup,
 * lines and dependencies agree with the source class, then refreshes the affected components.
 * setAllocation runs synchronize, then refreshes the wired components and sets which controls are
 * enabled.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassElementRangePanel;
import com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeSelectorPanel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

public class AllocationControlsPanel extends AbstractWiredPanel {
	
	private ModelAdminDataModel dataModel;
	/**
	 * Allocation currently being edited; null means no allocation, which leaves the whole panel
	 * disabled.
	 */
	private Allocation allocation;
	private VersionClassYearPanel sourceVcyPanel; // component id = 101
	private VersionClassYearPanel targetVcyPanel; // component id = 201
	private VersionClassYearPanel lookupVcyPanel;
	private JCheckBox lookupCheckBox;
	private JCheckBox allColumnsCheckBox;
	private SearchableComboBox columnsCombo;
	
	private JList allocationPeriodsList;
	private AllocationLinesPanel linesPanel; // component id = 206
	private TreeNodeSelectorPanel treeNodeSelectorPanel;
	private ClassElementRangePanel classElementRangePanel;
	private AllocationWiredDataModel wiring;
	
	/**
	 * Classes with exactly one key and at least one column, rebuilt by setComponentLists;
	 * synchronize picks the lookup class only from this list.
	 */
	private Vector<ClassOutline> oneKeyClasses = new Vector<ClassOutline>();
	/**
	 * Width of the target tab's top row with a fixed height of 200, set in createTargetPanel and
	 * used in synchronize to cap the lines table's viewport.
	 */
	private Dimension d;
	/**
	 * Update-method choices by index: 0 replace cells, 1 replace keys, 2 add.
	 */
	private JRadioButton [] methodRadioButtons;
	
	public AllocationControlsPanel(Application application, AllocationWiredDataModel wiring, ModelAdminDataModel dataModel) {
		super(application, wiring);
		this.dataModel = dataModel;
		this.wiring = wiring;
		// Registers with the wiring before setupPanel runs, so the wiring can reach this panel
		// while the wired children are built.
		wiring.setAllocationControlsPanel(this);
		setupPanel();
	}
	
	public void setAllocation(Allocation allocation) {
		this.allocation = allocation;
		// Order matters: synchronize repairs the allocation first, so updateWiredComponents shows
		// repaired values and setComponentStates reads the final lookup settings.
		synchronize(allocation);
		updateWiredComponents();
		setComponentStates();
	}
	
	protected void setupPanel() {
		JTabbedPane dtp = ComponentFactory.createStandardTabbedPane();
		dtp.setTabPlacement(JTabbedPane.TOP);
		// source
		dtp.add(getApplication().getLocalName("Source"), createSourcePanel());
		// source pool
		dtp.add(getApplication().getLocalName("Source pool"), createSourceLimitsPanel());
		// target
		dtp.add(getApplication().getLocalName("Target"), createTargetPanel());
		// distributions
		dtp.add(getApplication().getLocalName("Distributions"), createTargetLinesPanel());
		// control
		dtp.add(getApplication().getLocalName("Controls"), createControlsPanel());
		// icons
		dtp.setIconAt(0, getApplication().getImage(UIConstants.WORKFLOW_PROMOTED));
		// Icon indexes follow the order the tabs were added above; reordering the tabs needs the
		// same change here.
		dtp.setIconAt(1, getApplication().getImage(UIConstants.SELECTIONS));
		dtp.setIconAt(2, getApplication().getImage(UIConstants.TARGET));
		dtp.setIconAt(3, getApplication().getImage(UIConstants.ALLOCATION_SMALL));		
		dtp.setIconAt(4, getApplication().getImage(UIConstants.CLASS_CONTROLS));
		add(dtp, BorderLayout.CENTER);
	}
	
	private JPanel createSourcePanel() {
		// Id 101 and the flag true are passed to the source chooser; the target and lookup
		// choosers get false.
		sourceVcyPanel = new VersionClassYearPanel(getApplication(), 101, getWiring(), true);
		sourceVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Source")));
		addWiredComponent(sourceVcyPanel, sourceVcyPanel.getBaseComponentId());
		return ComponentFactory.createTopLeftPanel(sourceVcyPanel);
	}
	
	private JPanel createSourceLimitsPanel() {
		// Ids 102 and 103 attach the tree node and key range limits to the wiring; both are
		// refilled by synchronize when the source class changes.
		treeNodeSelectorPanel = new TreeNodeSelectorPanel(getApplication(), 102, getWiring(), dataModel);
		treeNodeSelectorPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Limit by tree node")));
		addWiredComponent(treeNodeSelectorPanel, treeNodeSelectorPanel.getBaseComponentId());
		classElementRangePanel = new ClassElementRangePanel(getApplication(), 103, getWiring(), dataModel);
		classElementRangePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Limit by key element ranges")));
		addWiredComponent(classElementRangePanel, classElementRangePanel.getBaseComponentId());
		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		box.add(treeNodeSelectorPanel);
		box.add(classElementRangePanel);
		return box;
	}
	
	private JPanel createTargetPanel() {
		targetVcyPanel = new VersionClassYearPanel(getApplication(), 201, getWiring(), false);
		targetVcyPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Target")));
		// Column 0 and column 1 of the chooser table get preferred widths of 50 and 150; the
		// lookup chooser below gets the same widths.
		targetVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(
				50);
		targetVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(
				150);
		// The target class cannot be picked here because synchronize always copies the source
		// class into the target.
		targetVcyPanel.setClassesEditable(false);
		addWiredComponent(targetVcyPanel, targetVcyPanel.getBaseComponentId());
		// lookup panel components
		lookupVcyPanel = new VersionClassYearPanel(getApplication(), 202, getWiring(), false);
		lookupVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(
				50);
		lookupVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(
				150);
		lookupCheckBox = ComponentFactory.createFixedSizeCheckBox(100, STD_COMPONENT_HEIGHT, getApplication()
				.getLocalName("Lookup"));
		allColumnsCheckBox = ComponentFactory.createFixedSizeCheckBox(100, STD_COMPONENT_HEIGHT, getApplication()
				.getLocalName("Use all columns"));
		columnsCombo = ComponentFactory.createFixedSizeComboBox(120, STD_COMPONENT_HEIGHT, new Vector());
		lookupCheckBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		allColumnsCheckBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		// Lookup ids 202 to 205 cover the chooser, the lookup flag, the all-columns flag and the
		// column combo, which setComponentStates enables and disables as a group.
		addWiredComponent(lookupVcyPanel, lookupVcyPanel.getBaseComponentId());
		addWiredComponent(lookupCheckBox, 203);
		addWiredComponent(allColumnsCheckBox, 204);
		addWiredComponent(columnsCombo, 205);
		Box columnBox1 = Box.createHorizontalBox();
		columnBox1.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		columnBox1.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column"), 50,
				STD_COMPONENT_HEIGHT, JLabel.RIGHT, false));
		columnBox1.add(ComponentFactory.createRA(2, 2));
		columnBox1.add(columnsCombo);
		Box columnBox2 = Box.createVerticalBox();
		columnBox2.add(lookupCheckBox);
		columnBox2.add(allColumnsCheckBox);
		columnBox2.add(ComponentFactory.createRA(2, 2));
		columnBox2.add(columnBox1);
		Box lookupBox = Box.createHorizontalBox();
		lookupBox
				.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Factor lookup")));
		lookupBox.add(lookupVcyPanel);
		lookupBox.add(columnBox2);
		Box northBox = Box.createHorizontalBox();
		northBox.add(targetVcyPanel);
		northBox.add(lookupBox);
		JPanel targetPanel = new JPanel(new BorderLayout());
		JPanel northPanel = ComponentFactory.createLeftPanel(northBox);
		// Saves the top row's preferred width before the lines table exists, so synchronize can
		// shrink a wide lines table to this width and height 200.
		d = new Dimension(northPanel.getPreferredSize().width, 200);
		targetPanel.add(northPanel, BorderLayout.NORTH);
		return targetPanel;
	}
	
	private JPanel createTargetLinesPanel() {
		linesPanel = new AllocationLinesPanel(getApplication(), 206, wiring, dataModel);
		linesPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Allocation lines")));
		addWiredComponent(linesPanel, linesPanel.getBaseComponentId());
		return linesPanel;
	}
	
	private JPanel createControlsPanel() {
		// The periods list never asks for less than 200 pixels wide; for example a preferred size
		// of 120 by 80 becomes 200 by 80, while 250 by 80 is kept.
		allocationPeriodsList = new JList(new Vector()) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				if (d.width < 200) {
					return new Dimension(200, d.height);
				} else {
					return d;
				}
			}
		};
		allocationPeriodsList.setCellRenderer(new ListCellRenderer());
		allocationPeriodsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrollPane = new JScrollPane(allocationPeriodsList);
		JPanel allocationPeriodsPanel = new JPanel(new BorderLayout());
		allocationPeriodsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Allocation Periods")));
		allocationPeriodsPanel.add(scrollPane, BorderLayout.CENTER);
		// Id 301 wires the period selection; synchronize refills this list with the source class
		// columns.
		addWiredComponent(allocationPeriodsList, 301);
		JPanel updateMethodPanel = new JPanel();
		updateMethodPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
				"Update Method")));
		updateMethodPanel.setLayout(new BoxLayout(updateMethodPanel, BoxLayout.Y_AXIS));
		ButtonGroup bg = new ButtonGroup();
		methodRadioButtons = new JRadioButton[3];
		// Each pass creates one button, labels it from its index and adds it to both the panel and
		// the group, so all three are mutually exclusive.
		for (int i = 0; i <= 2; i++) {
			methodRadioButtons[i] = new JRadioButton();
			if (i == 0) {
				methodRadioButtons[0].setText(getApplication().getLocalName("Replace cells"));
			}
			if (i == 1) {
				methodRadioButtons[1].setText(getApplication().getLocalName("Replace keys"));
			}
			if (i == 2) {
				methodRadioButtons[2].setText(getApplication().getLocalName("Add"));
			}
			updateMethodPanel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT,
					methodRadioButtons[i]));
			bg.add(methodRadioButtons[i]);
		}
		updateMethodPanel.add(Box.createVerticalGlue());
		// The whole button group is wired as id 302 instead of each button on its own.
		addWiredComponent(bg, 302);
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
		controlPanel.add(allocationPeriodsPanel);
		controlPanel.add(updateMethodPanel);
		return ComponentFactory.createTopLeftPanel(controlPanel);
	}
	
	protected void setComponentStates() {
		// Editing is allowed only when an allocation is loaded and the data model reports it
		// editable; otherwise every control is disabled at once.
		if (allocation != null && dataModel.isAllocationEditable(allocation)) {
			setEnabled(true);
			if (allocation.isLookup()) {
				lookupVcyPanel.setEnabled(true);
				allColumnsCheckBox.setEnabled(true);
				// With a lookup on, the column combo is enabled only when the single-column choice
				// applies, that is when all columns is not set.
				columnsCombo.setEnabled(!allocation.isLookupAllColumns());
			} else {
				lookupVcyPanel.setEnabled(false);
				allColumnsCheckBox.setEnabled(false);
				columnsCombo.setEnabled(false);
			}
			// The lookup flag can be turned on only when the lookup chooser has at least one class
			// and one year; for example an allocation set with no one-key classes leaves it
			// disabled.
			lookupCheckBox.setEnabled(lookupVcyPanel.getVersionClassYearTableModel().getClasses().size() > 0
					&& lookupVcyPanel.getVersionClassYearTableModel().getYears().size() > 0);
			// The add method stays disabled whenever the panel is editable.
			methodRadioButtons[2].setEnabled(false);
		} else {
			setEnabled(false);
		}
	}
	
	protected void setComponentLists() {
		// Source and target choosers get every version, class and year of the allocation set, but
		// the lookup chooser below gets only one-key classes.
		Vector<Version> versions = dataModel.getAllocationSet().getAllVersions();
		sourceVcyPanel.setVersionClassYears(versions, dataModel.getAllocationSet().getAllClasses(), dataModel
				.getAllocationSet().getAllYears());
		targetVcyPanel.setVersionClassYears(versions, dataModel.getAllocationSet().getAllClasses(), dataModel
				.getAllocationSet().getAllYears());
		// set wired lookup components
		oneKeyClasses.clear();
		for (ClassOutline co: dataModel.getAllocationSet().getAllClasses()) {
			// A class such as one with keys A and B is left out; one with key A and no columns is
			// also left out.
			if (co.getClassKeys().size() == 1 && co.getClassColumns().size() > 0) {
				oneKeyClasses.add(co);
			}
		}
		lookupVcyPanel.setVersionClassYears(versions, oneKeyClasses, dataModel.getAllocationSet().getAllYears());
		// Without an allocation only the shared lists are filled; the class-dependent lists below
		// need a source class and a lookup class.
		if (allocation == null) {
			return;
		} else {
			Vector<Tree> ctrees = getTreesForClass(allocation.getSourceVersionClassYear().getClassOutline(), dataModel
					.getAllocationSet().getTrees());
			treeNodeSelectorPanel.setTrees(ctrees);
			allocationPeriodsList.setListData(allocation.getSourceVersionClassYear().getClassOutline().getClassColumns());
			columnsCombo.setVector(allocation.getLookupVersionClassYear().getClassOutline().getClassColumns());
		}
	}
	
	public void synchronize(Allocation allocation) {
		if (allocation == null) {
			// With no allocation the lines table is reset empty and the other components are left
			// as they are.
			linesPanel.resetTable(null);
			return;
		} else {
			VersionClassYear source;
			ClassOutline sourceClass;
			int index;
			Vector<ClassColumn> classColumns;
			Vector<Version> cversions;
			VersionClassYear target;
			source = allocation.getSourceVersionClassYear();
			// Without a source nothing below runs, including the target, lookup and dependency
			// syncing.
			if (source == null) {
				return;
			}
			// update the source version, class and year
			Version sourceVersion = source.getVersion();
			// Uses the allocation set's own Version instance when an equal one is found, so class
			// relationships are read from the loaded data.
			index = dataModel.getAllocationSet().getAllVersions().indexOf(sourceVersion);
			if (index >= 0) {
				sourceVersion = dataModel.getAllocationSet().getAllVersions().get(index);
			}
			// A source class not related to the source version is replaced by the version's first
			// related class, or by an empty class when it has none.
			if (!sourceVersion.getClassRelationships().contains(source.getClassOutline())) {
				if (sourceVersion.getClassRelationships().size() > 0) {
					source.setClassOutline(sourceVersion.getClassRelationships().get(0));
				} else {
					source.setClassOutline(new ClassOutline(""));
				}
			}
			if (!dataModel.getAllocationSet().getAllYears().contains(source.getYear())) {
				if (dataModel.getAllocationSet().getAllYears().size() > 0) {
					// An unknown source year becomes the current year of the allocation set, or a
					// placeholder year when the set has no years.
					source.setYear(Year.getCurrentYear(dataModel.getAllocationSet().getAllYears()));
				} else {
					source.setYear(new Year("<-->"));
				}
			}
			// sync the target class to the source class
			sourceClass = source.getClassOutline();
			// Swaps in the allocation set's instance of the source class so its version
			// relationships, trees, keys and columns come from the loaded data.
			index = dataModel.getAllocationSet().getAllClasses().indexOf(sourceClass);
			if (index >= 0) {
				sourceClass = dataModel.getAllocationSet().getAllClasses().get(index);
			}
			cversions = sourceClass.getVersionRelationships();
			target = allocation.getTargetVersionClassYear();
			if (target == null) {
				return;
			}
			// The target always takes the source class, while its version and year are replaced
			// only when they no longer fit.
			target.setClassOutline(source.getClassOutline());
			// sync target version and year if necessary
			if (!cversions.contains(target.getVersion())) {
				// A target version not related to the source class falls back to the source
				// version; a target year missing from the allocation set falls back to the source
				// year.
				target.setVersion(source.getVersion());
			}
			if (!dataModel.getAllocationSet().getAllYears().contains(target.getYear())) {
				target.setYear(source.getYear());
			}
			targetVcyPanel.updateComponentFromModel();
			// get the trees that are relationships for this version and synchronize allocation tree node items
			Vector<Tree> ctrees = getTreesForClass(sourceClass, dataModel.getAllocationSet().getTrees());
			if (!ctrees.contains(allocation.getTreeNodeSelection().getTreeNode().getTree())) {
				if (ctrees.size() > 0) {
					// Falls back to node 0 of the first offered tree, or to node 0 of an empty
					// tree when no tree fits the class.
					allocation.getTreeNodeSelection().setTreeNode(new TreeNode(ctrees.elementAt(0), 0).cloneStripped());
				} else {
					allocation.getTreeNodeSelection().setTreeNode(new TreeNode(new Tree(""), 0));
				}
			}
			treeNodeSelectorPanel.setTrees(ctrees);
			// synchronize a valid tree element
			if (sourceClass.getKeyElements().contains(allocation.getTreeNodeSelection().getElement()) == false) {
				// the element is not a valid selection for this class
				int i = dataModel.getAllocationSet().getTrees().indexOf(
						allocation.getTreeNodeSelection().getTreeNode().getTree());
				ArrayList<Element> common = new ArrayList<Element>();
				if (i >= 0) {
					Tree t = dataModel.getAllocationSet().getTrees().get(i);
					common.addAll(t.getElementRelationships());
				}
				// Prefers an element both related to the selected tree and a key of the class,
				// then the class's first key element, then an empty element; for example tree
				// elements A and C with class keys C and D pick C.
				common.retainAll(sourceClass.getKeyElements());
				if (common.size() > 0) {
					allocation.getTreeNodeSelection().setElement(common.get(0).cloneStripped());
				} else if (sourceClass.getKeyElements().size() > 0) {
					allocation.getTreeNodeSelection().setElement(sourceClass.getKeyElement(0).cloneStripped());
				} else {
					allocation.getTreeNodeSelection().setElement(new Element(""));
				}
			}
			// Delete orphaned element range items
			List<ClassElementRange> deletes = new ArrayList<ClassElementRange>();
			// Collects first and removes afterwards, so the range list is not changed while it is
			// being iterated.
			for (ClassElementRange range: allocation.getRanges()) {
				if (sourceClass.getKeyElements().contains(range.getElement())) {
					// keep this range
					continue;
				} else {
					deletes.add(range);
				}
			}
			allocation.getRanges().removeAll(deletes);
			// Editing is cancelled before the panel reloads, so an open edit is dropped rather
			// than kept against the pruned range list.
			classElementRangePanel.cancelEditing();
			classElementRangePanel.updateComponentFromModel();
			// Delete orphaned allocation columns
			classColumns = sourceClass.getClassColumns();
			Vector<ClassColumn> columnDeletes = new Vector<ClassColumn>();
			// Drops selected allocation columns that the source class no longer has; for example
			// with columns P1 and P2 left, a saved P3 is removed.
			for (ClassColumn cc: allocation.getAllocationColumns()) {
				if (classColumns.contains(cc)) {
					// column is still in the class - do nothing
					continue;
				} else {
					// delete the orphaned column
					columnDeletes.add(cc);
				}
			}
			allocation.getAllocationColumns().removeAll(columnDeletes);
			// set column list without registering a change, then update the wired list
			getWiring().registerChange(false);
			allocationPeriodsList.setListData(classColumns);
			getWiring().registerChange(true);
			getWiring().updateWiredComponent(301);
			// synchronize lookup target
			VersionClassYear lookup = allocation.getLookupVersionClassYear();
			// Without a lookup the lines table and dependencies are not refreshed.
			if (lookup == null) {
				return;
			}
			ClassOutline lookupClass = lookup.getClassOutline();
			// The lookup class is matched to its one-key instance, otherwise set to the first
			// one-key class; with no one-key classes the current class stays.
			index = oneKeyClasses.indexOf(lookupClass);
			if (index >= 0) {
				lookupClass = oneKeyClasses.get(index);
			} else if (oneKeyClasses.size() > 0) {
				lookupClass = oneKeyClasses.get(0);
			}
			lookup.setClassOutline(lookupClass);
			// A lookup version not related to the lookup class falls back to the class's first
			// related version, or to an empty version.
			if (!lookupClass.getVersionRelationships().contains(lookup.getVersion())) {
				// version not related to the lookup class, try to find a new one
				if (lookupClass.getVersionRelationships().size() > 0) {
					lookup.setVersion(lookupClass.getVersionRelationships().get(0));
				} else {
					lookup.setVersion(new Version(""));
				}
			}
			// Lookup year fallback matches the source year: current year of the set, or a
			// placeholder year.
			if (!dataModel.getAllocationSet().getAllYears().contains(lookup.getYear())) {
				if (dataModel.getAllocationSet().getAllYears().size() > 0) {
					lookup.setYear(Year.getCurrentYear(dataModel.getAllocationSet().getAllYears()));
				} else {
					lookup.setYear(new Year("<-->"));
				}
			}
			lookupVcyPanel.updateComponentFromModel();
			// The column combo is refilled from the lookup class, then component 205 is refreshed
			// from the wiring so its selection matches the new list.
			columnsCombo.setVector(lookupClass.getClassColumns());
			getWiring().updateWiredComponent(205);
			// make sure the allocation lines match the source class and the lookup key element
			if (allocation.getAllocationLines().size() > 0) {
				AllocationLine allocationLine = allocation.getAllocationLines().get(0);
				if (!allocationLine.getCellKey().getClassOutline().equals(allocation.getSourceVersionClassYear().getClassOutline())) {
					// Lines built for another source class are all dropped, leaving an empty table
					// to fill.
					allocation.getAllocationLines().clear(); // need new target lines
				} else {
				// if the lookup key element changed, update all allocation lines
					if (!allocationLine.getLookupMatchItem().getElement().equals(
							allocation.getLookupVersionClassYear().getClassOutline().getKeyElement(0))) {
						Element lookupKeyElement = allocation.getLookupVersionClassYear().getClassOutline()
						.getKeyElement(0);
						if (lookupKeyElement == null) {
							lookupKeyElement = new Element("");
						}
						for (AllocationLine line: allocation.getAllocationLines()) {
							line.setLookupMatchItem(new ElementItem(lookupKeyElement, ""));
						}
					}
				}
			}
			linesPanel.resetTable(allocation);
			// Keeps a wide lines table from widening the tab: for example a viewport 900 wide with
			// a saved width of 600 is set to 600 by 200.
			if (linesPanel.getTableModel().getBaseTable().getPreferredScrollableViewportSize().width > d.width) {
				linesPanel.getTableModel().getBaseTable().setPreferredScrollableViewportSize(d);
			}
			// synchronize dependencies
			synchronizeDependencies(allocation);
		}
	}
	
	/**
	 * Keeps, in the given order, each tree whose related elements share at least one element with
	 * the class's key elements; for example keys A and B keep a tree over B and C and skip a tree
	 * over C alone.
	 */
	public Vector<Tree> getTreesForClass(ClassOutline co, Vector<Tree> trees) {
		Vector<Tree> otrees = new Vector<Tree>();
		Vector<Element> elements = co.getKeyElements();
		for (Tree tree: trees) {
			if (!Collections.disjoint(tree.getElementRelationships(), elements)) {
				otrees.add(tree);
			}
		}
		return otrees;
	}
	
	private void synchronizeDependencies(Allocation allocation) {
		// All version and class dependencies are rebuilt from the current source, target and
		// lookup; dependencies of other types are kept.
		Dependency.removeByObjectType("Version", allocation.getDependencies());
		Dependency.removeByObjectType("Class", allocation.getDependencies());
		VersionClassYear vcy = allocation.getSourceVersionClassYear();
		// Blank version or class ids, including the empty placeholders set by synchronize, add no
		// dependency.
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			allocation.getDependencies()
					.add(new Dependency(0, "Version", vcy.getVersion().getVersionId(), false));
		}
		if (vcy.getClassOutline().getClassId().trim().length() > 0) {
			allocation.getDependencies().add(new Dependency(0, "Class", vcy.getClassOutline().getClassId(), false));
		}
		vcy = allocation.getTargetVersionClassYear();
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			Dependency dep = new Dependency(0, "Version", vcy.getVersion().getVersionId(), false);
			// The contains check skips a target or lookup dependency equal to one already added,
			// so a version shared by source and target is listed once.
			if (!allocation.getDependencies().contains(dep)) {
				allocation.getDependencies().add(dep);
			}
		}
		// Only the target version is added for the target, since its class is always the source
		// class, which is already listed.
		vcy = allocation.getLookupVersionClassYear();
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			Dependency dep = new Dependency(0, "Version", vcy.getVersion().getVersionId(), false);
			if (!allocation.getDependencies().contains(dep)) {
				allocation.getDependencies().add(dep);
			}
		}
		if (vcy.getClassOutline().getClassId().trim().length() > 0) {
			Dependency dep = new Dependency(0, "Class", vcy.getClassOutline().getClassId(), false);
			if (!allocation.getDependencies().contains(dep)) {
				allocation.getDependencies().add(dep);
			}
		}
	}
	
	/**
	 * Ends in-progress edits in the lines table and the range panel; the tree node and lookup
	 * choosers are not touched here.
	 */
	public void endEditing() {
		linesPanel.getTableModel().endEdit();
		classElementRangePanel.endEditing();
	}
	
	/**
	 * Draws period list entries with the standard font, adding the class column icon when the
	 * entry is a ClassColumn.
	 */
	private class ListCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Lets the default renderer set the text and selection colours first, then adjusts the
			// icon and font on the same returned label.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof ClassColumn) {
				setIcon(getApplication().getImageManager().getImage(UIConstants.CLASS_COLUMNS));
			}
			setFont(Application.getStandardFont());
			return this;
		}
	}
}
