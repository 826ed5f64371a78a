/*
 * Builds the designer sub-panel for a level's row title, subtotal alignment and row ordering, and
 * enables its controls for the definition's current level. createTitlePanel lays out three columns
 * of radio buttons plus a mask field and hands the groups and field to addWiredComponent.
 * setComponentStates then turns controls on or off from the level's type, pivot and single-row
 * flags and from whether the report may be designed. The button arrays and mask are only filled by
 * createTitlePanel, so setComponentStates depends on it having run first.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class ReportLevelsTitlePanel extends ReportAbstractDesignSubComponentPanel {
	public ReportLevelsTitlePanel(Application application,
			ReportDesignWiredDataModel wiring) {
		super(application, wiring);
	}

	@Override
	public void setupPanel() {
		add(ComponentFactory.createTopLeftScrollPane(createTitlePanel()));
	}

	@Override
	public void setComponentStates() {
		ReportLevel level = getWiring().getReport().getReportDefinition().getCurrentLevel();
		// Controls are enabled only when the report may be designed and a current level exists;
		// otherwise the whole panel is disabled, and the restrictions below are applied after the
		// panel-wide enable.
		if(getDataModel().canDesignReport(getWiring().getReport()) && 
				level != null) {
			setEnabled(true);
			// A pivot level that is not single-row gets no subtotal alignment choice.
			if(level.isPivot() && !level.isSingleRow()) {
				for(int i = 0; i <= 2; i++) 
					alignment[i].setEnabled(false);
			}
			if(level.getType() == 2 &&
					!level.getTreeLevel().isNodeId()) {
			}
			// For the line item level only the Description only title option stays selectable, and
			// the mask is disabled.
			if(level.getType() == 3) {
				titleOptions[0].setEnabled(false);
				titleOptions[2].setEnabled(false);
				mask.setEnabled(false);
			}
			// Order on description needs a level of type 0 or 1 whose title option is not 2; order
			// on column values needs a sorted column in the definition.
			sortOptions[1].setEnabled((level.getType() == 0 || 
					level.getType() == 1) 
					&& level.getTitleOption() != 2);
			sortOptions[2].setEnabled(getWiring().getReport().getReportDefinition().isSortedColumn());
		} else
			setEnabled(false);
	}

	/**
	 * Indexes are fixed by createTitlePanel and used directly in setComponentStates: titleOptions
	 * 0, 1, 2 are Id and Description, Description only, Id only; sortOptions 0, 1, 2 order on Id,
	 * description, column values; alignment 0, 1, 2 are Left, Right, Center.
	 */
	private JRadioButton[] titleOptions;
	private LimitedTextField mask;
	private JRadioButton[] alignment;
	private JRadioButton[] sortOptions;

	public JPanel createTitlePanel() {
        JPanel panel = new JPanel(new SpringLayout());
		// Left column: three title buttons in one group, then the mask row and its legend.
		titleOptions = new JRadioButton[3];
		titleOptions[0] =  new JRadioButton(getApplication().getLocalName("Id and Description"));
		titleOptions[1] = new JRadioButton(getApplication().getLocalName("Description only"));
		titleOptions[2] = new JRadioButton(getApplication().getLocalName("Id only"));
		ButtonGroup grp = new ButtonGroup();
		for(int i = 0; i <= 2; i++) {
			panel.add(ComponentFactory.createFixedSizeComponent(120, STD_COMPONENT_HEIGHT, titleOptions[i]));
			grp.add(titleOptions[i]);
		}
		Box maskBox = new Box(BoxLayout.X_AXIS);
		panel.add(maskBox);
        maskBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Mask"), 
        		50, STD_COMPONENT_HEIGHT, JLabel.RIGHT, false));
		// Mask text is capped at 100 characters.
		mask = new LimitedTextField(0);
		mask.setMaxChars(100);
		ComponentFactory.createFixedSizeTextField(220, STD_COMPONENT_HEIGHT, mask);
		maskBox.add(ComponentFactory.createRA(1, 1));
		maskBox.add(mask);
		Box maskExplainBox = new Box(BoxLayout.X_AXIS);
		panel.add(maskExplainBox);
		maskExplainBox.add(ComponentFactory.createRA(20, 1));
		// Legend for the mask symbols, stacked vertically after a spacer that indents it.
		Box symbols = new Box(BoxLayout.Y_AXIS);
		maskExplainBox.add(symbols);
		JLabel[] exLabels = new JLabel[3];
		exLabels[0] = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("space - underlying character"), 150, STD_COMPONENT_HEIGHT);
		exLabels[1] = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("^x - insert character"), 150, STD_COMPONENT_HEIGHT);
		exLabels[2] = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("# - delete character"), 150, STD_COMPONENT_HEIGHT);
		for(int i = 0; i <= 2; i++) {
			symbols.add(exLabels[i]);
			exLabels[i].setHorizontalAlignment(JLabel.LEFT);
			exLabels[i].setBorder(null);
		}
        // Five rows in one column, matching the five components added to panel: three title
        // buttons, the mask row and the legend row.
        SpringUtilities.makeCompactGrid(panel, 5, 1, 0, 0, 1, 1);
		
        JPanel alignmentPanel = new JPanel();
        alignmentPanel.setLayout(new BoxLayout(alignmentPanel, BoxLayout.Y_AXIS));
        alignmentPanel.setBorder(ComponentFactory.createStandardTitledBorder(
        		getApplication().getLocalName("Alignment (subtotals)"), Color.black));
		alignment = new JRadioButton[3];
		alignment[0] = new JRadioButton(getApplication().getLocalName("Left"));
		alignment[1] = new JRadioButton(getApplication().getLocalName("Right"));
		alignment[2] = new JRadioButton(getApplication().getLocalName("Center"));
		ButtonGroup aligngrp = new ButtonGroup();
		for(int i = 0; i < alignment.length; i++) {
			alignmentPanel.add(ComponentFactory.createFixedSizeComponent(120, STD_COMPONENT_HEIGHT-2, alignment[i]));
			aligngrp.add(alignment[i]);
		}
        
        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.Y_AXIS));
        sortPanel.setBorder(ComponentFactory.createStandardTitledBorder(
        		getApplication().getLocalName("Order rows"), Color.black));
        sortOptions = new JRadioButton[3];
        sortOptions[0] = new JRadioButton(getApplication().getLocalName("Order on Id"));
        sortOptions[1] = new JRadioButton(getApplication().getLocalName("Order on description"));
        sortOptions[2] = new JRadioButton(getApplication().getLocalName("Order on column values"));
        ButtonGroup sortgrp = new ButtonGroup();
        for(int i = 0; i < sortOptions.length; i++) {
        	sortPanel.add(ComponentFactory.createFixedSizeComponent(145, STD_COMPONENT_HEIGHT-2, sortOptions[i]));
        	sortgrp.add(sortOptions[i]);
        }
        
		// One row of three columns: the title column, the alignment box and the sort box.
		JPanel topPanel = new JPanel(new SpringLayout());
		topPanel.setBorder(ComponentFactory.createStandardTitledBorder(
				getApplication().getLocalName("Level (row) title and row sorting")));
        topPanel.add(panel);
        topPanel.add(alignmentPanel);
        topPanel.add(sortPanel);
        SpringUtilities.makeCompactGrid(topPanel, 1, 3, 0, 0, 0, 0);
        // The three button groups and the mask field go to addWiredComponent, each with its own
        // number; the individual buttons are not registered.
        addWiredComponent(grp, 3220);
        addWiredComponent(mask, 3221);
        addWiredComponent(aligngrp, 3222);
        addWiredComponent(sortgrp, 3223);
        
        return topPanel;
	}

}
