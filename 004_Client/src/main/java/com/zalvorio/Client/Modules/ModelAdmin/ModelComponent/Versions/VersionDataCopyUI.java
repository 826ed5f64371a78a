/*
 * Builds a modal dialog where the user picks a source and target version/class/year, copy options,
 * and a limit by tree nodes or key element ranges, and returns all of these choices as one
 * VersionClassYearCopy. executeDialog loads the source version's classes, the union of every
 * version's classes and the trees into the child panels. It then shows a dialog that setupDialog
 * builds around this panel. Every control is registered under a numeric id, and the inner Wiring
 * maps each id to one property of the shared copy object in both directions. setComponentStates
 * re-derives which controls are enabled after each change.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Versions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassElementRangePanel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassOutlineRanges;
import com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeSelectorPanel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearCopy;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class VersionDataCopyUI extends AbstractWiredPanel
{
	/**
	 * A single settings object reused across runs of executeDialog, so choices from one run seed
	 * the next; it is also the value returned on OK.
	 */
	private VersionClassYearCopy		versionClassYearCopy;
	
	// Wiring
	private Wiring						wiring	= new Wiring();
	
	// Panels
	private VersionClassYearPanel		sourcePanel;
	private VersionClassYearPanel		targetPanel;
	private JCheckBox					balances;
	private JCheckBox					lineItems;
	private JCheckBox					clearExisting;
	private JCheckBox					copyNotes;
	private JSpinner					applyPercentage;
	private JButton						okButton;
	private TreeNodeSelectorPanel		treeNodeSelectorPanel;
	private ModelAdminDataModel			modelAdminDataModel;
	private ClassElementRangePanel		classElementRangePanel;
	/**
	 * Replaced on every setupDialog call, and null-checked in actionPerformed.
	 */
	private StdDialog					dlg;
	
	// Data items
	private Version						version;
	private Vector<Year>				years;
	private Vector<Tree>				trees;
	private Vector<Version>				versions;
	/**
	 * Union of the class outlines of all candidate versions, offered in the target panel; rebuilt
	 * on each executeDialog.
	 */
	private Vector<ClassOutline>		classes;
	
	public VersionDataCopyUI(Application application, ModelAdminDataModel modelAdminDataModel) 
	{
		super(application, null);
		
		setWiring(wiring);
		
		this.modelAdminDataModel = modelAdminDataModel;
		
		versionClassYearCopy = new VersionClassYearCopy();
		
		setupPanel();
		
		setupDialog();
	}

	/**
	 * Executes the copy dialog
	 * 
	 * @param version	the source version
	 * @param years		the available years
	 * @param trees		the available trees
	 * @param versions	the available target versions
	 * @return The copy settings for the source and target version / class / year or
	 * <code>null</code> if the dialog is cancelled
	 */
	public VersionClassYearCopy executeDialog(Version version, Vector<Year> years, Vector<Tree> trees, Vector<Version> versions) 
	{
		this.version = version;
		this.years = years;
		this.trees = trees;
		this.versions = versions;
		
		// Compile the class outline list
		classes = new Vector<ClassOutline>();
		// Duplicates are dropped through contains, which compares by equals: a class outline
		// related to two versions appears once, at its first-seen position.
		for (Version v : versions)
			for (ClassOutline co : v.getClassRelationships())
			{
				if (classes.contains(co))
					continue;
				classes.add(co);
			}
		
		// Setup the initial source and target
		versionClassYearCopy.synchronize(version, years, trees, versions);
		
		// Set the version class panels
		Vector<Version> sourceVersions = new Vector<Version>();
		// The source panel is offered only the version passed in with its own classes, while the
		// target panel may choose among the versions that carry the selected class.
		sourceVersions.add(version);
		sourcePanel.setVersionClassYears(sourceVersions, version.getClassRelationships(), years);
		targetPanel.setVersionClassYears(versionClassYearCopy.getVersionsForClass(versionClassYearCopy.getSelectedClassOutline(), versions), classes, years);
		
		// Pass in trees for source class
		treeNodeSelectorPanel.setTrees(versionClassYearCopy.getTreesForClass(versionClassYearCopy.getSelectedClassOutline(), trees));
		
		// Setup the dialog
		setupDialog();
		
		// resetLists clears the range lists before the dialog is shown; the listener added here
		// lets actionPerformed switch cursors while those lists load.
		classElementRangePanel.resetLists();
		classElementRangePanel.addActionListener(this);
		
		// Controls are first filled from the copy settings, and then setComponentStates enables OK
		// and Copy notes against those values.
		updateWiredComponents();
		setComponentStates();
		// setupDialog was called again just above, so dlg and okButton refer to a fresh dialog for
		// this run; pack sizes it to the newly loaded lists.
		dlg.pack();
		dlg.centerDialog();
		dlg.setVisible(true);
		
		// Removed once setVisible returns, so repeated runs do not stack registrations of this
		// panel on the range panel.
		classElementRangePanel.removeActionListener(this);

		// Any status other than OK yields null; edits made during the run still remain in the
		// reused settings object.
		if (dlg.getStatus().getCode() != StdDialog.ST_OK)
			return null;
		
		getApplication().repaintAppPanelNow();
		
		return versionClassYearCopy;
	}
	
	/**
	 * Sets up the panel
	 */
	protected void setupPanel()
	{
		// SpringLayout, together with makeCompactGrid below, stacks three rows in one column: the
		// source/target box, the options box and the tabbed pane.
		setLayout(new SpringLayout());
		
		Box sourceTargetBox = new Box(BoxLayout.X_AXIS);
		
		// Line 1 - Source version panel and Target
		sourcePanel = new VersionClassYearPanel(getApplication(), 101, wiring);
		// The id given to each child panel matches the id it is registered under below and the
		// case in Wiring: 101 for the source, 201 for the target.
		sourcePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Copy source")));
		
		targetPanel = new VersionClassYearPanel(getApplication(), 201, wiring);
		targetPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Copy target")));
		
		sourceTargetBox.add(sourcePanel);
		sourceTargetBox.add(targetPanel);
		
		// Line 2 - Copy options
		Box copyOptions = new Box(BoxLayout.X_AXIS);
		copyOptions.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Copy options")));
		
		balances = ComponentFactory.createFixedSizeCheckBox(85, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Balances"));
		lineItems = ComponentFactory.createFixedSizeCheckBox(85, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Line items"));
		clearExisting = ComponentFactory.createFixedSizeCheckBox(120, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Clear existing data"));
		copyNotes =  ComponentFactory.createFixedSizeCheckBox(85, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Copy notes"));
		
		applyPercentage = ComponentFactory.createFixedSizeSpinner(60, STD_COMPONENT_HEIGHT);
		// The percentage defaults to 100.0 and steps by 5.0 between 0.0 and 300.0; Wiring receives
		// it as a Number, so 105.0 is stored through setApplyPercent.
		applyPercentage.setModel(new SpinnerNumberModel(100.0, 0.0, 300.0, 5.0));
		
		copyOptions.add(balances);
		copyOptions.add(lineItems);
		copyOptions.add(clearExisting);
		copyOptions.add(copyNotes);
		copyOptions.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Apply percentage"), 100, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		copyOptions.add(applyPercentage);	
		
		// Panel 3 - Trees
		
		treeNodeSelectorPanel = new TreeNodeSelectorPanel(getApplication(), 401, wiring, modelAdminDataModel);

		// Panel 4 - outline range selection
		classElementRangePanel = new ClassElementRangePanel(getApplication(), 501, wiring, modelAdminDataModel);

		// Panel 5. Tabbed pane for tree selection and ranges
		JTabbedPane tabbedPane = ComponentFactory.createStandardTabbedPane(); 					
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		
		tabbedPane.add(getApplication().getLocalName("Limit by tree nodes"), ComponentFactory.createTopLeftPanel(treeNodeSelectorPanel));
		tabbedPane.add(getApplication().getLocalName("Limit by key element ranges"), classElementRangePanel);
		// The icon indexes follow the order of the add calls: 0 is the tree tab and 1 is the range
		// tab.
		tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.TREE_SMALL));
		tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.ELEMENT_SMALL));

		// Panel 6. Add the components to this panel
		
		add(sourceTargetBox);
		add(copyOptions);
		// makeCompactGrid below is called with 3 rows and 1 column, which must match the three add
		// calls here.
		add(tabbedPane);
		
		// Springs
		SpringUtilities.makeCompactGrid(this, 3, 1, 2, 2, 0, 0);
		
		// Add the wired components
		addWiredComponent(sourcePanel, 					101);
		// Ids are grouped by hundreds: 1xx source, 2xx target, 3xx copy options, 4xx trees, 5xx
		// ranges.
		addWiredComponent(targetPanel, 					201);
		addWiredComponent(balances, 					301);
		addWiredComponent(lineItems, 					302);
		addWiredComponent(clearExisting, 				303);
		addWiredComponent(applyPercentage, 				304);
		addWiredComponent(copyNotes, 					305);
		addWiredComponent(treeNodeSelectorPanel,		401);
		addWiredComponent(classElementRangePanel,		501);
	}
	
	/**
	 * Tracks list loading events from the range panel and switches the wait cursor
	 * 
	 * @param ae	ActionEvent from the range panel
	 */
	public void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);
		
		// Only these two commands switch cursors here; everything else is left to the superclass
		// call above.
		if ("loadinglist".equals(ae.getActionCommand()))
		{
			getApplication().setCursorWait();
			
			// The application cursor is switched even when no dialog exists yet.
			if (dlg != null)
				dlg.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
		
		if ("finishloadinglist".equals(ae.getActionCommand()))
		{
			getApplication().setCursorDefault();
			
			if (dlg != null)
				dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Sets up the dialog
	 */
	public void setupDialog()
	{
		dlg = new StdDialog(getApplication().getAppFrame(), getApplication(), getApplication().getLocalName("Copy version data"), true);
		
		try
		{
			// A failure in setupWindow is printed, and the dialog is still used afterwards.
			dlg.setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The dialog's own tabbed pane is swapped out for this panel, which fills the center of
		// its top panel.
		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(this, BorderLayout.CENTER);
		
		// okButton is taken from the newest dialog, so setComponentStates enables the button that
		// is actually shown.
		okButton = dlg.getOkButton();
		
		dlg.setDraggable(true);
		// Without decoration the dialog has no title bar; it stays movable through setDraggable
		// and is outlined by the blue line border.
		dlg.setUndecorated(true);
		dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
		dlg.pack();
		dlg.centerDialog();
	}
	
	@Override
	protected void setComponentStates() 
	{
		// The source version stays fixed to the one passed in, the target class is not
		// user-selectable, and Balances is always disabled.
		sourcePanel.setVersionsEditable(false);
		
		targetPanel.setClassesEditable(false);
		balances.setEnabled(false);
		
		// Ok only if source and target differ in some way
		if (okButton != null)
			okButton.setEnabled(!versionClassYearCopy.isSourceEqualTarget());
		
		// Only copy notes if we are clearing existing data
		// & not using key element ranges to limit the copy process
		copyNotes.setEnabled(clearExisting.isSelected() && !versionClassYearCopy.isDataLimited());
	}

	protected void setComponentLists() 
	{
	}

	/**
	 * Wiring class (internal) for the panel
	 */
	private class Wiring extends AbstractWiredDataModel
	{
		/**
		 * Each value arrives with the id it was registered under and is first converted to int,
		 * double and boolean forms so the cases can pick one; a value of another type keeps the
		 * default, so a non-Boolean for 301 stores false.
		 */
		public void updateObject(int objectId, Object object) 
		{
			int intValue 		= 0;
			double doubleValue 	= 0;
			boolean booleanValue	= false;
			String stringValue 	= "";
			
			if (object instanceof Number)
			{
				intValue 	= ((Number) object).intValue();
				doubleValue = ((Number) object).doubleValue();
			}
			
			if (object instanceof Boolean)
				booleanValue = ((Boolean) object).booleanValue();
		
			if (object instanceof String)
				stringValue = object.toString();
			
			switch (objectId)
			{
				case 101:
					// A new source resynchronizes the copy settings, rebuilds the target's version
					// list and the tree list from the resulting selected class, and pushes the new
					// values into the target, tree and range panels.
					if (object instanceof VersionClassYear)
					{
						versionClassYearCopy.setSource((VersionClassYear) object);
						versionClassYearCopy.synchronize(version, years, trees, versions);
						targetPanel.setVersionClassYears(versionClassYearCopy.getVersionsForClass(versionClassYearCopy.getSelectedClassOutline(), versions), classes, years);
						targetPanel.updateComponentFromModel();
						
						treeNodeSelectorPanel.setTrees(versionClassYearCopy.getTreesForClass(versionClassYearCopy.getSelectedClassOutline(), trees));
						treeNodeSelectorPanel.updateComponentFromModel();
						classElementRangePanel.updateComponentFromModel();
					}
					break;
				case 201:
					if (object instanceof VersionClassYear)
						versionClassYearCopy.setTarget((VersionClassYear) object);
					break;
				case 301:
					versionClassYearCopy.setCopyBalances(booleanValue);
					break;
				case 302:
					versionClassYearCopy.setCopyLineItems(booleanValue);
					break;
				case 303:
					versionClassYearCopy.setClearExisting(booleanValue);
					break;
				case 304:
					// The double form is used, so a typed fractional value such as 102.5 is kept.
					versionClassYearCopy.setApplyPercent(doubleValue);
					break;
				case 305:
					versionClassYearCopy.setCopyNotes(booleanValue);
					break;
				case 401:
					if (object instanceof TreeNodeSelection)
					{	
						// States are recomputed so OK and Copy notes follow the new tree
						// selection.
						versionClassYearCopy.setTreeNodeSelection((TreeNodeSelection) object);
						setComponentStates();
					}
					break;
				case 501:
					// Range edits are not written here; only the component states are recomputed.
					setComponentStates();
					break;
			}
		}
		
		/**
		 * Returns the current copy setting for a wired id, boxing the booleans; an unknown id
		 * yields null.
		 */
		public Object getObject(int objectId) 
		{
			switch (objectId)
			{
				case 101:
					return versionClassYearCopy.getSource();
				case 201:
					return versionClassYearCopy.getTarget();
				case 301:
					return versionClassYearCopy.isCopyBalances();
				case 302:
					return versionClassYearCopy.isCopyLineItems();
				case 303:
					return versionClassYearCopy.isClearExisting();
				case 304:
					return versionClassYearCopy.getApplyPercent();
				case 305:
					return versionClassYearCopy.isCopyNotes();
				case 401:
					return versionClassYearCopy.getTreeNodeSelection();
				case 501:
					// Each call builds a new ClassOutlineRanges that pairs the selected class with
					// the copy's ranges.
					return new ClassOutlineRanges(versionClassYearCopy.getSelectedClassOutline(), versionClassYearCopy.getRanges());
			}
			
			return null;
		}
	}
}
