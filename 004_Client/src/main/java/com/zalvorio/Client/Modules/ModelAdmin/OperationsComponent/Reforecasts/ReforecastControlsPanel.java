package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ReforecastControlsPanel extends AbstractWiredPanel {

	private ModelAdminDataModel dataModel = null;
	private Reforecast ref = null;

	//data source components
	private VersionClassYearPanel sourceVcyPanel = null;
	private VersionClassYearPanel toDateVcyPanel = null;
	private VersionClassYearPanel targetVcyPanel = null;

	//options components
	private JCheckBox clearTargetCheckBox = null;
	private JCheckBox forceTargetToPercentCheckBox = null;
	private JCheckBox lockToDatePeriodsCheckBox = null;
	private JCheckBox useCurrentPeriodCheckBox = null;
	private SearchableComboBox classColumnsCombo = null;
	private JSpinner applyPercentage = null;

	//data limits components
	private TreeNodeSelectorPanel treeNodeSelectorPanel = null;
	private ClassElementRangePanel classElementRangePanel = null;


	/**
	 * The panel registers itself on the wiring before setupPanel builds and wires its child
	 * components.
	 */
	public ReforecastControlsPanel(Application application, ReforecastWiredDataModel wiring, ModelAdminDataModel dataModel) {
		super(application, wiring);
		this.dataModel = dataModel;
		wiring.setReforecastControlsPanel(this);
		setupPanel();
	}

	/**
	 * Order matters: synchronize realigns the reforecast with the current data set before the
	 * wired components read it, and the enabled states are set last from the final values.
	 */
	public void setReforecast(Reforecast ref) {
		this.ref = ref;
		synchronize(this.ref);
		updateWiredComponents();
		setComponentStates();
	}

	@Override
	protected void setupPanel() {
		//data/options
		JPanel dataOptionsPanel = new JPanel();
		dataOptionsPanel.setLayout(new BoxLayout(dataOptionsPanel, BoxLayout.Y_AXIS));
		dataOptionsPanel.add( createDataPanel() );
		dataOptionsPanel.add( createOptionsPanel() );
		dataOptionsPanel.add( Box.createVerticalGlue() );
		dataOptionsPanel.add( new JPanel(new BorderLayout()) );

		//data limits
		treeNodeSelectorPanel = new TreeNodeSelectorPanel(this.getApplication(), 401, this.getWiring(), this.dataModel);
		JPanel treeNodePanel = new JPanel(new BorderLayout());
		treeNodePanel.add(treeNodeSelectorPanel, BorderLayout.WEST);
		treeNodePanel.setBorder( ComponentFactory.createStandardTitledBorder( this.getApplication().getLocalName("Limit by tree nodes") ) );
		classElementRangePanel = new ClassElementRangePanel(this.getApplication(), 501, this.getWiring(), this.dataModel);
		classElementRangePanel.setBorder( ComponentFactory.createStandardTitledBorder( this.getApplication().getLocalName("Limit by key element ranges") ) );
		JPanel dataLimitsPanel = new JPanel();
		dataLimitsPanel.setLayout(new BoxLayout(dataLimitsPanel, BoxLayout.X_AXIS));
		dataLimitsPanel.add(treeNodePanel);
		dataLimitsPanel.add(classElementRangePanel);

		JTabbedPane dtp = ComponentFactory.createStandardTabbedPane();
		dtp.setTabPlacement(SwingConstants.TOP);
		dtp.add( this.getApplication().getLocalName("Data / Options"), dataOptionsPanel );
		dtp.add( this.getApplication().getLocalName("Data limitations"), dataLimitsPanel );
		dtp.setIconAt(0, this.getApplication().getImage(UIConstants.VERSION_SMALL));
		dtp.setIconAt(1, this.getApplication().getImage(UIConstants.SELECTIONS));

		add(dtp, BorderLayout.CENTER);

		// Ids 401 and 501 match the ids passed to the two limit panels above, which the wiring
		// uses to refresh them.
		this.addWiredComponent(treeNodeSelectorPanel, 401);
		this.addWiredComponent(classElementRangePanel, 501);
	}


	private JPanel createDataPanel() {
		//source panel
		this.sourceVcyPanel = new VersionClassYearPanel(this.getApplication(), 101, this.getWiring(), true);
		this.sourceVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(50);
		this.sourceVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(150);
		JPanel sourcePanel = new JPanel();
		sourcePanel.setBorder( ComponentFactory.createStandardTitledBorder( this.getApplication().getLocalName("Source") ) );
		sourcePanel.add(this.sourceVcyPanel);
		this.addWiredComponent(this.sourceVcyPanel, this.sourceVcyPanel.getBaseComponentId());

		//to-date panel
		this.toDateVcyPanel = new VersionClassYearPanel(this.getApplication(), 102, this.getWiring(), false);
		this.toDateVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(50);
		this.toDateVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(150);
		JPanel toDatePanel = new JPanel();
		toDatePanel.setBorder( ComponentFactory.createStandardTitledBorder( this.getApplication().getLocalName("To Date") ) );
		toDatePanel.add(this.toDateVcyPanel);
		this.addWiredComponent(this.toDateVcyPanel, this.toDateVcyPanel.getBaseComponentId());

		//target panel
		this.targetVcyPanel = new VersionClassYearPanel(this.getApplication(), 103, this.getWiring(), false);
		this.targetVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(0).setPreferredWidth(50);
		this.targetVcyPanel.getVersionClassYearTableModel().getBaseTable().getColumnModel().getColumn(1).setPreferredWidth(150);
		JPanel targetPanel = new JPanel();
		targetPanel.setBorder( ComponentFactory.createStandardTitledBorder( this.getApplication().getLocalName("Target") ) );
		targetPanel.add(this.targetVcyPanel);
		this.addWiredComponent(this.targetVcyPanel, this.targetVcyPanel.getBaseComponentId());

		//main data panel
		JPanel dataPanel = new JPanel();
		dataPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
		dataPanel.add(sourcePanel);
		dataPanel.add(toDatePanel);
		dataPanel.add(targetPanel);

		return dataPanel;
	}


	private JPanel createOptionsPanel() {
		//build interactive components
		this.clearTargetCheckBox = ComponentFactory.createFixedSizeCheckBox(180, STD_COMPONENT_HEIGHT, this.getApplication().getLocalName("Clear existing data in target"));
		this.forceTargetToPercentCheckBox = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT, this.getApplication().getLocalName("Force target to percentage of source"));
		this.lockToDatePeriodsCheckBox = ComponentFactory.createFixedSizeCheckBox(180, STD_COMPONENT_HEIGHT, this.getApplication().getLocalName("Lock to-date periods"));
		this.useCurrentPeriodCheckBox = ComponentFactory.createFixedSizeCheckBox(170, STD_COMPONENT_HEIGHT, this.getApplication().getLocalName("Use current period"));
		this.classColumnsCombo = ComponentFactory.createFixedSizeComboBox(120, STD_COMPONENT_HEIGHT, new Vector());
		this.applyPercentage = ComponentFactory.createFixedSizeSpinner(60, STD_COMPONENT_HEIGHT);
		// Percentage starts at 100 and runs from 0 to 300 in steps of 5.
		this.applyPercentage.setModel( new SpinnerNumberModel(100.0d, 0.0d, 300.0d, 5.0d) );
		// Ids 201 to 206 key each option control in the wiring; synchronize refreshes 205 directly
		// by that id.
		this.addWiredComponent(this.clearTargetCheckBox, 201);
		this.addWiredComponent(this.forceTargetToPercentCheckBox, 202);
		this.addWiredComponent(this.lockToDatePeriodsCheckBox, 203);
		this.addWiredComponent(this.useCurrentPeriodCheckBox, 204);
		this.addWiredComponent(this.classColumnsCombo, 205);
		this.addWiredComponent(this.applyPercentage, 206);

		//arrange targetPercentagePanel
		JPanel targetPercentagePanel = new JPanel(new SpringLayout());
		targetPercentagePanel.add(this.forceTargetToPercentCheckBox);
		targetPercentagePanel.add( ComponentFactory.createFixedSizeLabel( this.getApplication().getLocalName("Apply percentage"), 100, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false) );
		targetPercentagePanel.add(this.applyPercentage);
		SpringUtilities.makeCompactGrid(targetPercentagePanel, 1, 3, 0, 0, 2, 0);

		//arrange toDatePeriodPanel
		JPanel toDatePeriodPanel = new JPanel(new SpringLayout());
		toDatePeriodPanel.add( ComponentFactory.createFixedSizeLabel( this.getApplication().getLocalName("To-date periods"), 100, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false ) );
		toDatePeriodPanel.add(this.classColumnsCombo);
		toDatePeriodPanel.add(this.useCurrentPeriodCheckBox);
		SpringUtilities.makeCompactGrid(toDatePeriodPanel, 1, 3, 0, 0, 2, 0);

		//arrange components into panel
		this.clearTargetCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		targetPercentagePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.lockToDatePeriodsCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		toDatePeriodPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JPanel optionsPanel = new JPanel();
		optionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.setBorder( ComponentFactory.createStandardTitledBorder( this.getApplication().getLocalName("Options") ) );
		optionsPanel.add(this.clearTargetCheckBox);
		optionsPanel.add( Box.createVerticalStrut(2) );
		optionsPanel.add( targetPercentagePanel );
		optionsPanel.add( Box.createVerticalStrut(2) );
		optionsPanel.add(this.lockToDatePeriodsCheckBox);
		optionsPanel.add( Box.createVerticalStrut(4) );
		optionsPanel.add(toDatePeriodPanel);

		return optionsPanel;
	}


	/* Sets the component states for controlled components.  This will enable and disable controlled
	 * components based on state of other components
	 */
	@Override
	protected void setComponentStates() {
		// With no reforecast, or one the data model reports as not editable, the whole panel is
		// disabled.
		if (this.ref != null && this.dataModel.isReforecastEditable( this.ref ) ) {
			//setup main panel based on edit rights
			this.setEnabled(true);

			//to-date and target classes follow the source class, so they are read only
			this.toDateVcyPanel.setClassesEditable(false);
			this.targetVcyPanel.setClassesEditable(false);

			//controlled components
			this.applyPercentage.setEnabled(this.ref.isForceTargetToPercentOfSource());
			this.classColumnsCombo.setEnabled( !this.ref.isCurrentPeriod() );

		}else {
			//disable all GUI
			this.setEnabled(false);
		}
	}


	/* Sets the component lists for controlled components.  This fills the selection lists
	 * based on the data model and current selection states.
	 */
	@Override
	protected void setComponentLists() {
		//update all version pickers with what is in the data source
		Vector<Version> versions = this.dataModel.getReforecastSet().getAllVersions();
		this.sourceVcyPanel.setVersionClassYears(versions, this.dataModel.getReforecastSet().getAllClasses(), this.dataModel.getReforecastSet().getAllYears());
		this.toDateVcyPanel.setVersionClassYears(versions, this.dataModel.getReforecastSet().getAllClasses(), this.dataModel.getReforecastSet().getAllYears());
		this.targetVcyPanel.setVersionClassYears(versions, this.dataModel.getReforecastSet().getAllClasses(), this.dataModel.getReforecastSet().getAllYears());

		// The version lists are filled even with no reforecast, but the trees depend on its source
		// class.
		if (this.ref == null) {
			return;
		}

		//update tree node selector panel based on current class
		ClassOutline sourceClass = this.ref.getSourceVersionClassYear().getClassOutline();
		int index = this.dataModel.getReforecastSet().getAllClasses().indexOf(sourceClass);
		if (index >= 0) {
			sourceClass = this.dataModel.getReforecastSet().getAllClasses().get(index);
		}
		Vector<Tree> ctrees = getTreesForClass(sourceClass, this.dataModel.getReforecastSet().getTrees() );
		this.treeNodeSelectorPanel.setTrees(ctrees);

	}

	public void synchronize(Reforecast ref) {
		//verify object graph
		if (ref == null) {
			return;
		}

		//get source version/class/year object graph
		VersionClassYear source = ref.getSourceVersionClassYear();
		// With no source there is nothing to realign against, so everything is left untouched.
		if (source == null) {
			return;
		}

		//version
		Version sourceVersion = source.getVersion();
		int index = this.dataModel.getReforecastSet().getAllVersions().indexOf(sourceVersion);
		if (index >= 0) {
			//version still exist, get current version object
			sourceVersion = this.dataModel.getReforecastSet().getAllVersions().get(index);
		}
		// This check runs on the list version when the source version is still in the set,
		// otherwise on the reforecast's own version object.
		if (!sourceVersion.getClassRelationships().contains( source.getClassOutline() )) {
			//this class is no longer related to the version
			if (sourceVersion.getClassRelationships().size() > 0) {
				source.setClassOutline( sourceVersion.getClassRelationships().get(0) ); //assign the first class available
			}else {
				source.setClassOutline( new ClassOutline("") ); //assign a blank class
			}
		}

		//year
		//--chose appropriate year period that still exists
		if (!this.dataModel.getReforecastSet().getAllYears().contains( source.getYear() )) {
			//can't find the year period still in the years table
			if (this.dataModel.getReforecastSet().getAllYears().size() > 0) {
				// When the saved year has gone, the current year from the list is used; a
				// placeholder year is used only when no years exist.
				source.setYear( Year.getCurrentYear(this.dataModel.getReforecastSet().getAllYears()) ); //assign the current year period
			}else {
				source.setYear( new Year("<-->") ); //assign a blank year
			}
		}

		//convenience objects for class ...
		ClassOutline sourceClass = source.getClassOutline();
		// Index lookups swap the reforecast's copy for the data set's copy, whose relationships
		// reflect the current model; the copy on the reforecast is only kept when the class is not
		// found.
		index = this.dataModel.getReforecastSet().getAllClasses().indexOf(sourceClass);
		if (index >= 0) {
			sourceClass = this.dataModel.getReforecastSet().getAllClasses().get(index);
		}
		// Versions related to the source class; the to-date and target versions must be among them
		// or they fall back to the source version.
		Vector<Version> cversions = sourceClass.getVersionRelationships();

		//get to-date version/class/year object graph
		VersionClassYear toDate = ref.getToDateVersionClassYear();
		if (toDate == null) {
			return;
		}
		// To-date and target always take the source class; setComponentStates makes their class
		// pickers read only to keep this rule.
		toDate.setClassOutline( source.getClassOutline() );
		if (!cversions.contains( toDate.getVersion() )) {
			//to-date version is not related to the source class, link it to source
			toDate.setVersion( source.getVersion() );
		}
		if (!this.dataModel.getReforecastSet().getAllYears().contains( toDate.getYear() )) {
			//to-date year can't be loaded in years list, link it to source
			toDate.setYear( source.getYear() );
		}
		this.toDateVcyPanel.updateComponentFromModel();

		//get target version/class/year object graph
		VersionClassYear target = ref.getTargetVersionClassYear();
		if (target == null) {
			return;
		}
		target.setClassOutline( source.getClassOutline() );
		if (!cversions.contains( target.getVersion() )) {
			//target version is not related to the source class, link it to source
			target.setVersion( source.getVersion() );
		}
		if (!this.dataModel.getReforecastSet().getAllYears().contains( target.getYear() )) {
			//target year can't be loaded in years list, link it to source
			target.setYear( source.getYear() );
		}
		this.targetVcyPanel.updateComponentFromModel();


		//class columns
		Vector<ClassColumn> classColumns = sourceClass.getYTDClassColumns();
		//replace the to-date period if it is not in the class, otherwise we assume that
		//the to-date column still exists and is ok.
		if (classColumns.size() > 0) {
			if (!classColumns.contains( ref.getToDatePeriod() )) {
				ref.setToDatePeriod( classColumns.get(0) ); //assign the first class column
			}
		}
		this.classColumnsCombo.setVector(classColumns);
		// Component 205 is the class columns combo, refreshed after its list changes.
		this.getWiring().updateWiredComponent(205);

		//tree node selector panel
		//remove any trees as needed
		Vector<Tree> ctrees = getTreesForClass(sourceClass, this.dataModel.getReforecastSet().getTrees() );
		// The tree shown by the selector must share at least one key element with the source
		// class, as decided by getTreesForClass.
		if (!ctrees.contains(ref.getTreeNodeSelection().getTreeNode().getTree() )) {
			//if selected tree no longer fits the class, select the first tree of the class
			if (ctrees.size() > 0) {
				// A fresh node at level 0 of the first matching tree replaces a selection from a
				// tree outside the class.
				ref.getTreeNodeSelection().setTreeNode(new TreeNode(ctrees.elementAt(0), 0).cloneStripped() );
			}else {
				//no tree to select.
				ref.getTreeNodeSelection().setTreeNode(new TreeNode( new Tree(""), 0 ) );
			}
		}
		this.treeNodeSelectorPanel.setTrees(ctrees);

		//refocus the keyelement
		//        if element is not in the class, set it to the first element in the tree,
		//        if its not loaded assign it the first class element.
		if (!sourceClass.getKeyElements().contains(ref.getTreeNodeSelection().getElement() )) {
			// This looks up the tree of the current selection, which was made to fit the class
			// above, and prefers an element common to that tree and the class key elements.
			index = this.dataModel.getReforecastSet().getTrees().indexOf(ref.getTreeNodeSelection().getTreeNode().getTree() );
			List<Element> common = new ArrayList<Element>();
			if (index >= 0) {
				Tree t = this.dataModel.getReforecastSet().getTrees().get(index);
				common.addAll(t.getElementRelationships());
			}
			// retainAll keeps the tree's element order, so the first shared element in tree order
			// is chosen.
			common.retainAll(sourceClass.getKeyElements());
			if (!common.isEmpty()) {
				ref.getTreeNodeSelection().setElement( common.get(0).cloneStripped() );
			}else {
				if (sourceClass.getKeyElements().size() > 0) {
					ref.getTreeNodeSelection().setElement( sourceClass.getKeyElement(0).cloneStripped() );
				}else {
					ref.getTreeNodeSelection().setElement( new Element("") );
				}
			}
		}

		//class element range panel
		//adjust reforecast element ranges
		List<ClassElementRange> deletes = new ArrayList<ClassElementRange>();
		for (ClassElementRange range : ref.getRanges() ) {
			if (sourceClass.getKeyElements().contains( range.getElement() )) {
				//element still in the class, keep the range
			}else {
				deletes.add(range); //no longer have this class element
			}
		}
		ref.getRanges().removeAll(deletes);

		//synchronize dependencies
		synchronizeDependencies(ref);
	}


	/**
	 * Returns, in their original order, the trees that share at least one element with the class
	 * key elements. A class with no key elements yields an empty vector.
	 */
	public Vector<Tree> getTreesForClass(ClassOutline co, Vector<Tree> trees) {
		Vector<Tree> otrees = new Vector<Tree>();
		Vector<Element> elements = co.getKeyElements();
		for (Tree tree : trees) {
			if (!Collections.disjoint(tree.getElementRelationships(), elements) ) {
				//tree shares key elements with this class
				otrees.add(tree);
			}
		}
		return otrees;
	}


	/**
	 * Version and class dependencies are fully rebuilt from the three version/class/year slots;
	 * other dependency types are left alone.
	 */
	private void synchronizeDependencies(Reforecast reforecast) {
		//remove existing version and class dependencies
		Dependency.removeByObjectType("Version", reforecast.getDependencies() );
		Dependency.removeByObjectType("Class", reforecast.getDependencies() );

		//resynch dependencies with vcy set
		VersionClassYear vcy = reforecast.getSourceVersionClassYear();
		// Blank ids, as set for a missing class, add no dependency.
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			reforecast.getDependencies().add(new Dependency(0, "Version", vcy.getVersion().getVersionId(), false));
		}
		// Only the source class is recorded, because to-date and target always share it.
		if (vcy.getClassOutline().getClassId().trim().length() > 0) {
			reforecast.getDependencies().add(new Dependency(0, "Class", vcy.getClassOutline().getClassId(), false));
		}
		vcy = reforecast.getToDateVersionClassYear();
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			Dependency dep = new Dependency(0, "Version", vcy.getVersion().getVersionId(), false);
			// The to-date and target versions often equal the source version, so the contains
			// check keeps each version dependency to a single entry.
			if (!reforecast.getDependencies().contains( dep )) {
				reforecast.getDependencies().add( dep );
			}
		}
		vcy = reforecast.getTargetVersionClassYear();
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			Dependency dep = new Dependency(0, "Version", vcy.getVersion().getVersionId(), false);
			if (!reforecast.getDependencies().contains( dep )) {
				reforecast.getDependencies().add( dep );
			}
		}
	}



}
