/*
 * Edits how one view level is treated through a five-way summary type choice and five option
 * checkboxes, each bound to the view definition wiring with its own code via addWiredComponent.
 * setupPanel builds the controls, and it must run before setViewLevel or setComponentStates, which
 * read them. setViewLevel stores the level, reloads the wired values and then enables only the
 * controls that fit that level. setComponentLists rebuilds the element list from the view's class
 * outline keys, and setComponentStates uses that list to look up the level's element.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

/**
 * Provides the control panel which controls how the level is treated
 */
public class ViewLevelControlPanel extends ViewAbstractPanel {
	/**
	 * The level being edited; null disables the whole panel.
	 */
	private ViewLevel viewLevel;
	// --- UI Components
	
	private Vector<Element> elements = new Vector<Element>();

	// Summary types radio button
	private JRadioButton[] summaryTypes;
	private JCheckBox hideLevel;
	private JCheckBox displayLineItems;
	private JCheckBox singleDataRow, reverseDisplayedSign, reverseCreditsSign;
	// --- UI Components end

	/**
	 * Constructor for VIewLevelControlPanel
	 * 
	 * @param application
	 *            Application
	 * @param wiring
	 *            ViewDefinitionWiring
	 * @param dataModel
	 *            ModelAdminDataModel
	 */
	public ViewLevelControlPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel) {
		super(application, wiring, dataModel);
	}

	/**
	 * Called to set the ViewLevel
	 * 
	 * @param viewLevel
	 *            viewLevel to be set
	 */
	public void setViewLevel(ViewLevel viewLevel) {
		// Reloads the wired values for the new level, then reapplies the enabling rules for it.
		this.viewLevel = viewLevel;
		updateWiredComponents();
		setComponentStates();
	}

	/**
	 * Called to set up the panel.
	 */
	@Override
	public void setupPanel() {
		JPanel containerPanel = new FocusTraversalPanel(new SpringLayout());
		JScrollPane sp = ComponentFactory.createTopLeftScrollPane(containerPanel);
		add(sp, BorderLayout.CENTER);
		containerPanel.add(createControlsPanel());
		// One row and one column, with the controls panel offset 2 pixels right and 6 down.
		SpringUtilities.makeCompactGrid(containerPanel, 1, 1, 2, 6, 0, 0);
	}

	/**
	 * Responsible for creating the controls panel
	 * 
	 * @return controlsPanel
	 */
	private JPanel createControlsPanel() {
		JPanel panel = new JPanel(new SpringLayout());

		Box summaryTypesPanel = new Box(BoxLayout.Y_AXIS);
		summaryTypesPanel.setBorder(ComponentFactory.createStandardTitledBorder("Summary Type"));
		ButtonGroup bg = new ButtonGroup();
		// The five buttons share one ButtonGroup, so at most one summary type is selected; index 0
		// is the only choice left for pivot-or-below levels, as setComponentStates enforces.
		summaryTypes = new JRadioButton[5];
		for (int i = 0; i <= 4; i++) {
			summaryTypes[i] = new JRadioButton();
			bg.add(summaryTypes[i]);
			summaryTypesPanel.add(ComponentFactory.createFixedSizeComponent(250, 17, summaryTypes[i]));
		}
		summaryTypes[0].setText(getApplication().getLocalName(
				"Not applicable (Pivot or below)"));
		summaryTypes[1].setText(getApplication().getLocalName("No summary"));
		summaryTypes[2]
				.setText(getApplication().getLocalName("Element rollups"));
		summaryTypes[3].setText(getApplication().getLocalName(
				"Element rollups + sub-total"));
		summaryTypes[4].setText(getApplication().getLocalName(
				"Natural account summary"));
		panel.add(summaryTypesPanel);

		Box otherControlsPanel = new Box(BoxLayout.Y_AXIS);
		otherControlsPanel.setBorder(ComponentFactory.createStandardTitledBorder("Other controls"));
		hideLevel = new JCheckBox(getApplication().getLocalName("Hide level"));
		displayLineItems = new JCheckBox(getApplication().getLocalName("Display line items below this level"));
		singleDataRow = new JCheckBox(getApplication().getLocalName("Single data row"));
		reverseDisplayedSign = new JCheckBox(getApplication().getLocalName("Reverse displayed sign"));
		reverseCreditsSign = new JCheckBox(getApplication().getLocalName(
				"Reverse sign for Credits and display in Red"));

		otherControlsPanel.add(ComponentFactory.createFixedSizeComponent(250, 17, hideLevel));
		otherControlsPanel.add(ComponentFactory.createFixedSizeComponent(250, 17, displayLineItems));
		otherControlsPanel.add(ComponentFactory.createFixedSizeComponent(250, 17, singleDataRow));
		otherControlsPanel.add(ComponentFactory.createFixedSizeComponent(250, 17, reverseDisplayedSign));
		otherControlsPanel.add(ComponentFactory.createFixedSizeComponent(250, 17, reverseCreditsSign));
		panel.add(otherControlsPanel);

		// Stacks the summary type box above the other controls box in a single column.
		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);

		// The ButtonGroup itself is wired under 401, so the summary type is one bound value rather
		// than five; codes 405 and 406 are taken by the limits panel instead.
		addWiredComponent(bg, 401);
		addWiredComponent(hideLevel, 402);
		addWiredComponent(displayLineItems, 403);
		addWiredComponent(singleDataRow, 404);
		addWiredComponent(reverseDisplayedSign, 407);
		addWiredComponent(reverseCreditsSign, 408);
		return panel;
	}

	/**
	 * Overrides superclass method.
	 */
	@Override
	public void setComponentStates() {
		if (!getWiring().isEditable() || viewLevel == null) {
			setEnabled(false);
			return;
		}

		// After the panel is enabled, each check below only switches individual controls off.
		setEnabled(true);
		// Pivot-or-below levels keep only index 0 available; any other level has index 0 disabled
		// and indices 1 to 4 available.
		if (getWiring().getViewDefinition().isPivotOrBelow(viewLevel)) {
			for (int i = 1; i < summaryTypes.length; i++) {
				summaryTypes[i].setEnabled(false);
			}
		} else {
			summaryTypes[0].setEnabled(false);
		}
		// checking whether the level can be hidden or not
		if (!getWiring().getViewDefinition().canHideLevel(viewLevel)) {
			hideLevel.setEnabled(false);
		}
		// Showing line items is allowed only on the view's lowest level, and a single data row
		// only on a pivot level.
		if (!getWiring().getViewDefinition().isLowestLevel(viewLevel)) {
			displayLineItems.setEnabled(false);
		}
		if (!viewLevel.isPivot()) {
			singleDataRow.setEnabled(false);
		}
		// indexOf matches by equals, so an equal element from the class outline list replaces the
		// level's own instance; if none matches, the level's element is used as is.
		Element element = viewLevel.getElement();
		int i = elements.indexOf(element);
		if (i >= 0) {
			element = elements.elementAt(i);
		}

		// Reversing the sign of credits is offered only for natural account elements.
		if (!element.isNaturalAccount()) {
			reverseCreditsSign.setEnabled(false);
		}
	}

	/**
	 * Overrides superclass method to provide elements
	 * 
	 */
	@Override
	public void setComponentLists() {
		// Cleared first so repeated calls rebuild the list instead of appending duplicates; one
		// element is added per class key, in key order.
		elements.removeAllElements();

		ClassOutline c = getWiring().getViewDefinition().getView().getClassOutline();
		for (ClassKey k : c.getClassKeys()) {
			elements.addElement(k.getElement());
		}
	}
}
