/*
 * Builds the parameter panel for a report that groups projects by two attributes, and keeps a
 * ProjectsByAttributeParams object in step with what the user picks. createUI checks the data
 * model type, seeds version, year and class columns, then stacks a version/year panel, a level
 * panel and a two-tab pane in a single column. Each level combo box is wired under id 1000 or
 * 2000. A selection reaches updateObject, which stores the attribute and calls
 * updateComponentStates to decide whether the run button is enabled. createUI must set the
 * dataModel and application fields before createReportLevelPanel runs, because the level panel
 * reads both.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectsByAttributeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Parameters UI manager for Projects By Attribute Report.
 * 
 */
public class ProjectsByAttributeUIManager extends CapitalReportUIManager {

	/***************************************************************************
	 * MEMBERS.
	 **************************************************************************/

	// eligible attributes
	private Vector<Attribute> eligibleAttributes = new Vector<Attribute>();

	// allow the same attribute on both levels
	private boolean allowSameLevels = false;

	/***************************************************************************
	 * CONSTRUCTOR.
	 **************************************************************************/
	public ProjectsByAttributeUIManager() {
		// set parameters
		setParameters(new ProjectsByAttributeParams());
		// hide project list
		setShowProjectList(false);
	}

	/***************************************************************************
	 * CREATE UI
	 **************************************************************************/
	
	public JPanel createUI(Application application, FreeFormReportDataModel reportDataModel) throws Exception {
		// Rejects any other data model, since the level panel and class columns read capital-plan
		// data sets from it.
		if (!(reportDataModel instanceof CapitalPlanDataModel))
			throw new Exception("Must be instanceof CapitalPlanDataModel");
		// These fields are read by the panel builders below, so they must be set before any of
		// them runs.
		this.dataModel = (CapitalPlanDataModel) reportDataModel;
		this.application = application;

		// parameters
		params.setVersion(dataModel.getCurrentVersion());
		params.setYear(dataModel.getCurrentYear());
		// Class columns are seeded from the chart only when the list is empty, so a second
		// createUI call on the same parameters does not append the chart columns twice.
		if (params.getClassColumns().isEmpty()) {
			for (ClassColumn cc : dataModel.getModelDataSet().getChart()
					.getChartColumns())
				params.getClassColumns().add(cc);
		}

		// create sub-component panels
		JPanel versionYearPanel = createVersionYearPanel();
		// Besides building the combo boxes, this refills eligibleAttributes, which
		// updateComponentStates later checks.
		JPanel reportLevelPanel = createReportLevelPanel();

		// tab panel
		JPanel filterPanel = createFilterPanel();
		JPanel columnsPanel = createColumnsPanel();

		// tab panel
		JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
		stp.setTabPlacement(JTabbedPane.TOP);
		stp.add(application.getLocalName("Attribute Filters"), filterPanel);
		stp.add(application.getLocalName("Periods / Groups"), columnsPanel);
		
		// disable class columns?
		if (!isShowClassColumns()) {
			// Index 1 is the Periods / Groups tab added just above; it stays in the pane but
			// cannot be selected.
			stp.setEnabledAt(1, false);
		}

		// primary panel
		JPanel paramsPanel = new JPanel(new SpringLayout());
		paramsPanel.add(versionYearPanel);
		paramsPanel.add(reportLevelPanel);
		paramsPanel.add(stp);

		// ADD ALL TO LAYOUT
		SpringUtilities.makeCompactGrid(paramsPanel, 3, 1, 0, 0, 0, 0);

		// set initial states of components
		updateComponentFromModel();

		// ok
		return paramsPanel;
	}
	
	/**
	 * Rebuilds eligibleAttributes from the model's attributes and creates two combo boxes over
	 * that same vector, laid out as two labelled rows of a 2x2 grid. Both boxes preselect the
	 * first eligible attribute when any exist.
	 */
	protected JPanel createReportLevelPanel() {
		// get eligible attributes (types 0 and 1 only)
		eligibleAttributes.clear();
		// Keeps only attribute types 0 and 1; for example, attributes of types 0, 2 and 1 yield a
		// list holding the first and the third.
		for (Attribute attribute : dataModel.getModelDataSet().getAttributes().getAttributes()) {
			if (attribute.getType() != 0
					&& attribute.getType() != 1)
				continue;
			eligibleAttributes.add(attribute);
		}
		
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(
				application.getLocalName("Report Sort / Levels"), Color.black));

		// LEVEL 1 GROUPING
		
		SearchableComboBox primaryComboBox = ComponentFactory
				.createFixedSizeComboBox(150, 20, eligibleAttributes);
		primaryComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Id 1000 routes this box's selections to updateObject and getObject as the first level
		// attribute.
		components.add(new WiredComboBox(primaryComboBox, 1000, this));

		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Primary Level"), 120, 20, SwingConstants.RIGHT, false));
		panel.add(primaryComboBox);

		// default selection
		if (eligibleAttributes.size() > 0)
			primaryComboBox.setSelectedIndex(0);
		
		// LEVEL 2 GROUPING
		
		SearchableComboBox secondaryComboBox = ComponentFactory
				.createFixedSizeComboBox(150, 20, eligibleAttributes);
		secondaryComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Id 2000 maps this box to the second level attribute.
		components.add(new WiredComboBox(secondaryComboBox, 2000, this));

		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Secondary Level"), 120, 20, SwingConstants.RIGHT, false));
		panel.add(secondaryComboBox);

		// default selection
		if (eligibleAttributes.size() > 0)
			secondaryComboBox.setSelectedIndex(0);
		
		// make grid
		SpringUtilities.makeCompactGrid(panel, 2, 2, 0, 0, 2, 2);

		return panel;
	}
	
	/**
	 * Enables the run button only when attributes exist, both levels are set, and the two differ
	 * unless allowSameLevels is true. The result reaches listeners as an action event whose
	 * command is "enable run button" or an empty string. Example: with both levels on the same
	 * attribute and allowSameLevels false, the third check fails and the empty command is sent.
	 */
	private void updateComponentStates() {
		boolean enableRunButton = true;

		// must have something to select
		if (eligibleAttributes.isEmpty())
			enableRunButton = false;
		
		// must have both selected
		if (getParameters().getFirstLevelAttribute() == null
				|| getParameters().getSecondLevelAttribute() == null)
			enableRunButton = false;

		// cannot be same unless allowed
		if (getParameters().getFirstLevelAttribute() != null
				&& getParameters().getFirstLevelAttribute().equals(getParameters().getSecondLevelAttribute()) && !isAllowSameLevels())
			enableRunButton = false;
		
		// send command
		fireActionEvent(new ActionEvent(this, 0,
				enableRunButton ? "enable run button" : ""));
	}

	/***************************************************************************
	 * OVERRIDE WIRED COMPONENT
	 **************************************************************************/

	public ProjectsByAttributeParams getParameters() {
		// Narrowing cast; it holds because the constructor installs a ProjectsByAttributeParams,
		// and only as long as no other parameter type is set later.
		return (ProjectsByAttributeParams) super.getParameters();
	}

	/**
	 * Handles the two level ids itself and hands every other id to the superclass. A value that is
	 * not an Attribute, such as null, is ignored, leaving the stored level and the button state
	 * unchanged.
	 */
	public void updateObject(int objectId, Object object) {
		switch (objectId) {
		case 1000:
			if (!(object instanceof Attribute))
				break;
			getParameters().setFirstLevelAttribute((Attribute) object);
			updateComponentStates();
			break;
		case 2000:
			if (!(object instanceof Attribute))
				break;
			getParameters().setSecondLevelAttribute((Attribute) object);
			updateComponentStates();
			break;
		default:
			super.updateObject(objectId, object);
			break;
		}
	}

	/**
	 * Reads back the stored levels for ids 1000 and 2000, so the combo boxes can show the
	 * parameter state; other ids go to the superclass.
	 */
	public Object getObject(int objectId) {
		switch (objectId) {
		case 1000:
			return getParameters().getFirstLevelAttribute();
		case 2000:
			return getParameters().getSecondLevelAttribute();
		default:
			return super.getObject(objectId);
		}
	}

	/***************************************************************************
	 * ACCESSORS
	 **************************************************************************/

	public boolean isAllowSameLevels() {
		return allowSameLevels;
	}

	/**
	 * Only affects the next updateComponentStates call; changing it does not itself refresh the
	 * run button.
	 */
	public void setAllowSameLevels(boolean allowSameLevels) {
		this.allowSameLevels = allowSameLevels;
	}
	
	
} // end class ProjectsByAttributeUIManager
