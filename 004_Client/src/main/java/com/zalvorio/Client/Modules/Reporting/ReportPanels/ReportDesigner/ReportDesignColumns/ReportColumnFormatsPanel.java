/*
 * Builds the column-formatting editor of the report designer, which covers header texts and
 * alignment, font and colour, width, currency symbol, decimals, rollup options and sort order.
 * setupPanel creates every control and registers each one with addWiredComponent under a numeric
 * id (3401 to 3434, and 3518 for sorting). setReportColumn stores the column being edited,
 * refreshes the wired controls and calls setComponentStates. setComponentStates enables the panel
 * and then greys out options that do not apply to that column or report. setupPanel must run
 * before a non-null column is set, since setComponentStates dereferences the controls it builds.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ReportColumnFormatsPanel extends ReportAbstractDesignSubComponentPanel
{

	/**
	 * Column being edited; null until setReportColumn is called, and while it is null
	 * setComponentStates disables the whole panel.
	 */
	private ReportColumn reportColumn;
	/**
	 * Three header-line text fields, wired under ids 3401 to 3403 by index;
	 * columnHeaderInsertButtons holds the matching button for each index.
	 */
	private JTextField descriptions[]; 
	private JButton columnHeaderInsertButtons[];
	/**
	 * Header alignment choices indexed 0 Left, 1 Right, 2 Center; only their ButtonGroup is wired,
	 * as id 3404.
	 */
	private JRadioButton alignment[];
	private JCheckBox displaySymbol;
	private JCheckBox firstLineOnly;
	private JTextField csymbol;
	private JCheckBox overrideClassDecimals;
	private JSpinner noDecimals;
	private JCheckBox overrideDefaults;
	private JFontAndColorChooser fontAndColor;
	private JSpinner width;
	/**
	 * Sort choices indexed 0 None, 1 Ascending, 2 Descending; only the last two are disabled for
	 * columns that cannot be sorted.
	 */
	private JRadioButton sortOptions[];
	private JCheckBox rollup;
	private JCheckBox balanceFromLines;

	
	public ReportColumnFormatsPanel(Application application, ReportDesignWiredDataModel dataModel)
	{
		super(application, dataModel);
	}

	public void setReportColumn(ReportColumn reportColumn)
	{
		this.reportColumn = reportColumn;
		updateWiredComponents();
		// setComponentStates reads the current selections of displaySymbol, overrideClassDecimals
		// and overrideDefaults, so it runs after the wired controls have been refreshed for the
		// new column.
		setComponentStates();
	}
	
	@Override
	public void setupPanel()
	{
		JPanel containerPanel = new FocusTraversalPanel(new SpringLayout());
		JScrollPane sp = ComponentFactory.createTopLeftScrollPane(containerPanel);
		add(sp, BorderLayout.CENTER);
		
		containerPanel.add(createDescriptionsPanel());
		containerPanel.add(createFormatsPanel());
		containerPanel.add(ComponentFactory.createRA(20, 0));
		containerPanel.add(createCurrencyPanel());
		containerPanel.add(createDecimalsPanel());
		containerPanel.add(ComponentFactory.createRA(20, 0));
		containerPanel.add(createSortPanel());
		containerPanel.add(ComponentFactory.createRA(20, 0));
		containerPanel.add(ComponentFactory.createRA(20, 0));
		
		// Lays the nine cells out row by row in a 3 by 3 grid: headers, formats and a spacer on
		// the first row; currency, decimals and a spacer on the second; the sort panel and two
		// spacers on the third. Adding or removing a cell above means changing the row or column
		// count here, or the grid no longer matches the components.
		SpringUtilities.makeCompactGrid(containerPanel, 3, 3, 0, 0, 0, 0);
	}

	private JPanel createDescriptionsPanel()
	{
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Column Headers")));
		
		descriptions = new JTextField[3];
		// The array is typed as JButton but filled with ColumnHeaderInsertButton instances, each
		// given the text field at the same index.
		columnHeaderInsertButtons = new ColumnHeaderInsertButton[3];
		for (int i=0; i<descriptions.length; i++)
		{
			descriptions[i] = ComponentFactory.createFixedSizeMaxCharsTextField(200, 20, 70);
			columnHeaderInsertButtons[i] = new ColumnHeaderInsertButton(getApplication(), descriptions[i]);
			Box box = new Box(BoxLayout.X_AXIS);
			box.add(descriptions[i]);
			box.add(columnHeaderInsertButtons[i]);
			panel.add(box);

			// Ids follow the field index: descriptions[0] is 3401, [1] is 3402, [2] is 3403,
			// leaving 3404 for the alignment group.
			addWiredComponent(descriptions[i], 3401+i);
		}
		
		JPanel alignmentPanel = new JPanel();
		alignmentPanel.setLayout(new BoxLayout(alignmentPanel, BoxLayout.X_AXIS));
		alignmentPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Header alignment"), Color.black));
		panel.add(alignmentPanel);
		alignment = new JRadioButton[3];
		alignment[0] = new JRadioButton(getApplication().getLocalName("Left"));
		alignment[1] = new JRadioButton(getApplication().getLocalName("Right"));
		alignment[2] = new JRadioButton(getApplication().getLocalName("Center"));
		ButtonGroup aligngrp = new ButtonGroup();
		for (int i=0; i<=2; i++)
		{
			alignmentPanel.add(ComponentFactory.createFixedSizeComponent(60, STD_COMPONENT_HEIGHT-2, alignment[i]));
			aligngrp.add(alignment[i]);
		}
		// Only the group is registered, not the three buttons.
		addWiredComponent(aligngrp, 3404);
		// Four rows in one column: the three header boxes followed by the alignment panel, with 2
		// pixels between rows.
		SpringUtilities.makeCompactGrid(panel, 4, 1, 0, 0, 0, 2);
		return panel;
	}
	
	private JPanel createCurrencyPanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Currency / % Symbol")));
		panel.setLayout(new SpringLayout());
		
		displaySymbol = new JCheckBox(getApplication().getLocalName("Display symbol"));
		firstLineOnly = new JCheckBox(getApplication().getLocalName("Display symbol on first line only"));

		JPanel symbolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		symbolPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Symbol"), 75, 20, SwingConstants.RIGHT, false));
		csymbol = ComponentFactory.createFixedSizeMaxCharsTextField(30, 20, 1);
		symbolPanel.add(csymbol);
		
		panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, displaySymbol));
		panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, firstLineOnly));
		panel.add(symbolPanel);
		
		SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 0);

		addWiredComponent(displaySymbol, 3410);
		addWiredComponent(firstLineOnly, 3411);
		addWiredComponent(csymbol, 3412);
		return panel;
	}
	
	private JPanel createDecimalsPanel()
	{
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Decimals")));
		
		overrideClassDecimals = new JCheckBox(getApplication().getLocalName("Override defaults"));
		
		JPanel decimalsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		decimalsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("No. Decimals"), 100, 18, SwingConstants.RIGHT, false));
		noDecimals = ComponentFactory.createFixedSizeSpinner(40, 18);
		// Decimals range from 0 to 10 in steps of 1, starting at 0.
		noDecimals.setModel(new SpinnerNumberModel(0,0,10,1));
		decimalsPanel.add(noDecimals);

		panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, overrideClassDecimals));
		panel.add(decimalsPanel);
		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);
		
		addWiredComponent(overrideClassDecimals, 3420);
		addWiredComponent(noDecimals, 3421);
		return panel;
	}

	private JPanel createSortPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Order rows on values in column")));

		sortOptions = new JRadioButton[3];
		sortOptions[0] = new JRadioButton(getApplication().getLocalName("None"));
		sortOptions[1] = new JRadioButton(getApplication().getLocalName("Ascending"));
		sortOptions[2] = new JRadioButton(getApplication().getLocalName("Descending"));
		
		ButtonGroup grp = new ButtonGroup();
		for (int i=0; i<sortOptions.length; i++)
		{
			// None gets a narrower cell (50) than Ascending and Descending (85).
			int w = i == 0 ? 50 : 85;
			panel.add(ComponentFactory.createFixedSizeComponent(w, STD_COMPONENT_HEIGHT-2, sortOptions[i]));
			grp.add(sortOptions[i]);
		}

		addWiredComponent(grp, 3518);
		
		return panel; 
	}
	
	private JPanel createFormatsPanel()
	{
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Formats")));
		
		overrideDefaults = new JCheckBox(getApplication().getLocalName("Override defaults"));
		fontAndColor = new JFontAndColorChooser(getApplication());
		
		Box widthsPanel = new Box (BoxLayout.X_AXIS);
		widthsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column width"), 100, 18, SwingConstants.RIGHT, false));
		width = ComponentFactory.createFixedSizeSpinner(40, 18);
		// Width starts at 65 and moves in steps of 5 between 0 and 400.
		width.setModel(new SpinnerNumberModel(65,0,400,5));
		widthsPanel.add(ComponentFactory.createRA(2,0));
		widthsPanel.add(width);

		panel.add(ComponentFactory.createFixedSizeComponent(220, STD_COMPONENT_HEIGHT-2, overrideDefaults));
		panel.add(fontAndColor);
		panel.add(widthsPanel);
		rollup = ComponentFactory.createFixedSizeCheckBox(220, STD_COMPONENT_HEIGHT-2, getApplication().getLocalName("Rollup and subtotal column"));
		panel.add(rollup);
		balanceFromLines = ComponentFactory.createFixedSizeCheckBox(240, STD_COMPONENT_HEIGHT-2, getApplication().getLocalName("Calculate balances by totaling line-items"));
		panel.add(balanceFromLines);
		// Five rows: the override checkbox, the font and colour chooser, the width row, rollup and
		// balance-from-lines, with 3 pixels between rows.
		SpringUtilities.makeCompactGrid(panel, 5, 1, 0, 0, 0, 3);

		addWiredComponent(overrideDefaults, 3430);
		addWiredComponent(fontAndColor, 3431);
		addWiredComponent(width, 3432);
		addWiredComponent(rollup, 3433);
		addWiredComponent(balanceFromLines, 3434);

		return panel;
	}
	
	@Override
	public void setComponentStates()
	{
		// The checks below only ever disable controls, so each call first re-enables through
		// setEnabled(true) and then reapplies them. Without that, an insert button disabled for a
		// column of type 0 or 6 would stay disabled after switching to another column.
		if (getWiring().getDataModel().canDesignReport(getReport()) && reportColumn != null)
		{
			setEnabled(true);
			
			// Column types 0 and 6 lose all three header insert buttons; the header text fields
			// are not touched here.
			if (reportColumn.getColumnType() == 0 || reportColumn.getColumnType() == 6)
			{
				for (int i=0; i<=2; i++)
				{
					columnHeaderInsertButtons[i].setEnabled(false);
				}
			}
	
			// A symbol applies only to numeric columns, and for a numeric column the first-line
			// option and symbol field also need Display symbol ticked. Example: numeric column
			// with Display symbol unticked leaves displaySymbol enabled but disables firstLineOnly
			// and csymbol.
			if (!reportColumn.isNumericColumn())
			{
				displaySymbol.setEnabled(false);
				firstLineOnly.setEnabled(false);
				csymbol.setEnabled(false);
			}
			else
			{
				if (!displaySymbol.isSelected()) 
				{
					firstLineOnly.setEnabled(false);
					csymbol.setEnabled(false);
				}
			}
			
			// Same pattern for decimals: non-numeric columns disable both controls, and numeric
			// ones disable the spinner unless the override is ticked.
			if (!reportColumn.isNumericColumn())
			{
				overrideClassDecimals.setEnabled(false);
				noDecimals.setEnabled(false);
			}
			else
			{
				if (!overrideClassDecimals.isSelected()) noDecimals.setEnabled(false);
			}
			
			// Font and colour stay editable only when Override defaults is ticked, whatever the
			// column type.
			if (!overrideDefaults.isSelected()) fontAndColor.setEnabled(false);
	
			// Rollup and balance-from-lines need a numeric column that is not calculated;
			// balance-from-lines is also disabled when the report definition is not line-items
			// based.
			if (!reportColumn.isNumericColumn() || reportColumn.isCalculatedColumn())
			{
				rollup.setEnabled(false);
				balanceFromLines.setEnabled(false);
			}

			if (!getReport().getReportDefinition().isLineItems()) balanceFromLines.setEnabled(false);
			
			// None stays enabled, so an unsortable column can still be given no ordering.
			if (!reportColumn.canSort())
			{
				sortOptions[1].setEnabled(false);
				sortOptions[2].setEnabled(false);			
			}
		}
		else
		{
			setEnabled(false);
		}
	}

	@Override
	public void setEnabled(boolean state)
	{
		super.setEnabled(state);
		// columnHeaderInsertButtons is created in createDescriptionsPanel, so this guard lets
		// setEnabled run before setupPanel without failing.
		if (columnHeaderInsertButtons == null) return;
		for (int i=0; i<columnHeaderInsertButtons.length; i++)
		{
			columnHeaderInsertButtons[i].setEnabled(state);			
		}
	}

	/**
	 * Hands the width spinner to other code; the same spinner is also wired as id 3432.
	 */
	public JSpinner getWidthSpinner()
	{
		return width;
	}
		
}
