/*
 * Builds and drives the editor for one report column in the report designer, with one card per
 * column type: title, blank, data, lookup, tree relationship, element relationship and calculated.
 * setupPanel must run first, because it creates every input field and registers each with the
 * shared wiring under a numeric id. setComponentLists fills the combo boxes from the report set's
 * design elements and the report definition. setReportColumn binds a column, pushes its values
 * into the wired inputs, then calls setComponentStates. setComponentStates enables or disables
 * inputs from the current selections and shows the card named by the column's type code.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector.ClassVersionColumnPanel;
import com.zalvorio.Client.Modules.UIShared.ElementRelSelector.ElementRelPanel;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevelPanel;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevelTree;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Panel.MessageLabelPanel;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ReportColumnDetailsPanel extends ReportAbstractDesignSubComponentPanel {

	/**
	 * Column being edited. While it is null, setComponentStates disables the whole panel and shows
	 * the card named "9".
	 */
	private ReportColumn reportColumn;

	/**
	 * Owns the card stack. Cards are named by the decimal string of a column type code, so
	 * showPanel(3) reveals the lookup card.
	 */
	private CardLayout stackController;

	/**
	 * Optional. When it is not null, the selected table row is repainted after each pass of
	 * setComponentStates.
	 */
	private ReportColumnsTableModel tableModel;

	private JTextField formula;
	private JCheckBox verticalPercentage;
	private SearchableComboBox reportRows;
	private JCheckBox calcApplyToBalance;
	private JCheckBox calcBalanceFromLines;
	private JCheckBox calcApplyToSummary;
	private JCheckBox calcRollupAndSubtotal;
	private JCheckBox calcOverrideAutoSubtotals;

	private JCheckBox runTimeVersion;
	private SearchableComboBox versions;
	private JCheckBox runTimeYear;
	private JSpinner yearOffset;
	private SearchableComboBox years;
	/**
	 * One radio group with three choices: index 0 is run-time selection with an offset, 1 is a
	 * fixed period or column from columns, and 2 is a node of a rollup tree.
	 */
	private JRadioButton[] columnOptions;
	private JSpinner columnOffset;
	private SearchableComboBox columns;
	private SearchableComboBox rollupTrees;
	private TreeNodeSelectorPanel rollupTreeNodeSelector;
	private JCheckBox ytdCheckBox;

	/**
	 * Only index 1 ("Key segment") enables elementLookup; the other two choices leave it disabled.
	 */
	private JRadioButton[] lookupTypes;
	private SearchableComboBox elementLookup;
	private ClassVersionColumnPanel classVersionColumnPanel;
	private JCheckBox runTimeVersionLookup;
	private JCheckBox runTimeYearLookup;
	private SearchableComboBox yearsLookup;
	private JSpinner yearsOffsetLookup;

	private ElementTreeLevelTree elementTreeLevelTree;
	private JRadioButton[] treeRelDisplayOptions;
	private ElementRelPanel elementRelPanel;
	private JRadioButton[] elementRelDisplayOptions;

	/**
	 * Only stores the references. Every input field stays null until setupPanel builds the cards,
	 * so no other method may run before it.
	 */
	public ReportColumnDetailsPanel(Application application, ReportDesignWiredDataModel dataModel, ReportColumnsTableModel tableModel) {
		super(application, dataModel);

		this.tableModel = tableModel;
	}

	/**
	 * The order matters. The column's values must reach the checkboxes and radio buttons before
	 * setComponentStates reads their selected states to decide what is enabled.
	 */
	public void setReportColumn(ReportColumn reportColumn) {
		this.reportColumn = reportColumn;
		updateWiredComponents();
		setComponentStates();
	}

	@Override
	public void setupPanel() {

		// Card "9" holds an empty message panel and is the one shown when no column is bound or
		// the report cannot be designed.
		stackController = new CardLayout();
		setLayout(stackController);

		// card names are the column type codes
		add(createUndefinedPanel(), Integer.toString(9));
		add(createTitlePanel(), Integer.toString(0));
		// Only the data and lookup cards are wrapped in top-left scroll panes; the other cards are
		// added directly.
		add(ComponentFactory.createTopLeftScrollPane(createDataPanel()), Integer.toString(1));
		add(ComponentFactory.createTopLeftScrollPane(createLookupPanel()), Integer.toString(3));
		add(createTreeRelPanel(), Integer.toString(4));
		add(createElementRelPanel(), Integer.toString(5));
		add(createCalculatedPanel(), Integer.toString(2));
		add(createBlankPanel(), Integer.toString(6));
	}
	
	/**
	 * CardLayout.show does nothing for a name with no card, so an unlisted type code leaves the
	 * previous card visible.
	 */
	private void showPanel(int type) {
		stackController.show(this, Integer.toString(type));
	}

	private JPanel createTitlePanel() {

		MessageLabelPanel panel = new MessageLabelPanel(getApplication());
		panel.setBorderText("Title");
		panel.setMessageText("No parameters");

		return panel;
	}

	private JPanel createBlankPanel() {

		MessageLabelPanel panel = new MessageLabelPanel(getApplication());
		panel.setBorderText("Blank");
		panel.setMessageText("No parameters");

		return panel;
	}

	private JPanel createDataPanel() {

		// Top Panel

		JPanel topPanel = new JPanel(new SpringLayout());

		// Version and Year

		JPanel versionYearPanel = new JPanel(new SpringLayout());
		topPanel.add(versionYearPanel);

		// ... versions

		JPanel versionPanel = new JPanel(new SpringLayout());
		versionYearPanel.add(versionPanel);
		setTitledBorder(versionPanel, "Version");

		// When checked, the versions combo is disabled in setComponentStates, even if it has
		// items.
		runTimeVersion = ComponentFactory.createFixedSizeCheckBox(180, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Run-time selection"));
		versionPanel.add(runTimeVersion);

		versions = ComponentFactory.createFixedSizeComboBox(180, STD_COMPONENT_HEIGHT, new Vector());
		versions.setNullOnInvalid(false);
		versionPanel.add(versions);

		SpringUtilities.makeCompactGrid(versionPanel, 2, 1, 0, 0, 1, 1);

		// ... years

		JPanel yearPanel = new JPanel(new SpringLayout());
		versionYearPanel.add(yearPanel);
		setTitledBorder(yearPanel, "Year");

		Box yearBox = new Box(BoxLayout.X_AXIS);
		yearPanel.add(yearBox);

		runTimeYear = ComponentFactory.createFixedSizeCheckBox(150, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Run-time selection"));
		yearBox.add(runTimeYear);

		yearBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Offset"), 50, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		yearOffset = ComponentFactory.createFixedSizeSpinner(40, STD_COMPONENT_HEIGHT);
		yearBox.add(ComponentFactory.createRA(1, 1));
		yearBox.add(yearOffset);
		// The offset runs from -15 to 15 in steps of 1 and starts at 0. It is only enabled while
		// runTimeYear is checked.
		yearOffset.setModel(new SpinnerNumberModel(0, -15, 15, 1));

		years = ComponentFactory.createFixedSizeComboBox(80, STD_COMPONENT_HEIGHT, new Vector());
		years.setNullOnInvalid(false);
		yearPanel.add(ComponentFactory.createLeftBox(years));

		SpringUtilities.makeCompactGrid(yearPanel, 2, 1, 0, 0, 1, 1);

		SpringUtilities.makeCompactGrid(versionYearPanel, 1, 2, 0, 0, 0, 0);

		// Columns

		JPanel columnPanel = new JPanel(new SpringLayout());
		setTitledBorder(columnPanel, "Column");
		topPanel.add(columnPanel);

		columnOptions = new JRadioButton[3];

		ButtonGroup bg = new ButtonGroup();
		columnOptions[0] = new JRadioButton(getApplication().getLocalName("Run-time selection"));
		columnOptions[1] = new JRadioButton(getApplication().getLocalName("Specific period / column"));
		columnOptions[2] = new JRadioButton(getApplication().getLocalName("Period / column rollup"));

		// All three buttons join one ButtonGroup, so at most one can be selected. None is selected
		// until the bound column's value is pushed in.
		for (int i = 0; i <= 2; i++) {
			ComponentFactory.createFixedSizeComponent(150, STD_COMPONENT_HEIGHT, columnOptions[i]);
			bg.add(columnOptions[i]);
		}

		Box runTimeBox = ComponentFactory.createLeftBox(columnOptions[0]);

		runTimeBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Offset"), 50, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		columnOffset = ComponentFactory.createFixedSizeSpinner(40, STD_COMPONENT_HEIGHT);
		runTimeBox.add(ComponentFactory.createRA(1, 1));
		runTimeBox.add(columnOffset);
		// The column offset runs from -24 to 24 and is only enabled while columnOptions[0] is
		// selected.
		columnOffset.setModel(new SpinnerNumberModel(0, -24, 24, 1));

		Box periodBox = ComponentFactory.createLeftBox(columnOptions[1]);
		columns = ComponentFactory.createFixedSizeComboBox(180, STD_COMPONENT_HEIGHT, new Vector());
		periodBox.add(columns);

		Box rollupBox = ComponentFactory.createLeftBox(columnOptions[2]);
		rollupTrees = ComponentFactory.createFixedSizeComboBox(150, STD_COMPONENT_HEIGHT, new Vector());
		rollupTreeNodeSelector = new TreeNodeSelectorPanel(getApplication(), 180);
		// Keeps the node selector pointed at the chosen tree. The index check skips events fired
		// while nothing is selected, when getSelectedIndex returns -1.
		rollupTrees.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				int i = ReportColumnDetailsPanel.this.rollupTrees.getSelectedIndex();
				if (i >= 0) {
					Tree selectedTree = (Tree) ReportColumnDetailsPanel.this.rollupTrees.getSelectedItem();
					ReportColumnDetailsPanel.this.rollupTreeNodeSelector.setTree(selectedTree);
				}
			}
		});
		rollupBox.add(rollupTrees);
		rollupBox.add(ComponentFactory.createRA(1, 1));
		rollupBox.add(rollupTreeNodeSelector);

		ytdCheckBox = ComponentFactory.createFixedSizeCheckBox(150, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Year to date"));

		columnPanel.add(runTimeBox);
		columnPanel.add(periodBox);
		columnPanel.add(rollupBox);
		columnPanel.add(ytdCheckBox);

		// One column of four rows: run-time, specific column, rollup, then the year-to-date box.
		SpringUtilities.makeCompactGrid(columnPanel, 4, 1, 0, 0, 1, 1);

		SpringUtilities.makeCompactGrid(topPanel, 2, 1, 0, 0, 0, 0);

		// Each input is registered under its own id. The radio group bg is registered as a whole
		// under 3525, so the three column options travel as one value, while the offset, column
		// and rollup inputs keep their own ids.
		addWiredComponent(runTimeVersion, 3520);
		addWiredComponent(versions, 3521);
		addWiredComponent(runTimeYear, 3522);
		addWiredComponent(yearOffset, 3523);
		addWiredComponent(years, 3524);
		addWiredComponent(bg, 3525);
		addWiredComponent(columnOffset, 3526);
		addWiredComponent(columns, 3527);
		addWiredComponent(rollupTrees, 3528);
		addWiredComponent(rollupTreeNodeSelector, 3529);
		addWiredComponent(ytdCheckBox, 3530);

		return topPanel;
	}

	private JPanel createLookupPanel() {

		JPanel panel = new FocusTraversalPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Lookup column")));

		// match type

		JPanel typePanel = new JPanel(new SpringLayout());
		typePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Matching")));

		ButtonGroup bg = new ButtonGroup();

		lookupTypes = new JRadioButton[3];

		for (int i = 0; i <= 2; i++) {
			lookupTypes[i] = new JRadioButton();
			bg.add(lookupTypes[i]);
		}

		lookupTypes[0].setText(getApplication().getLocalName("Full key"));
		lookupTypes[1].setText(getApplication().getLocalName("Key segment"));
		lookupTypes[2].setText(getApplication().getLocalName("Best match"));

		// The match grid is three rows by two columns. Full key and Best match each pair with an
		// empty filler, while Key segment pairs with the element combo in its right cell.
		typePanel.add(ComponentFactory.createFixedSizeComponent(120, 20, lookupTypes[0]));
		typePanel.add(ComponentFactory.createRA(0, 0));

		typePanel.add(ComponentFactory.createFixedSizeComponent(120, 20, lookupTypes[1]));

		JPanel elementPanel = new JPanel(new BorderLayout());
		elementLookup = ComponentFactory.createFixedSizeComboBox(180, 20, new Vector());
		elementPanel.add(elementLookup, BorderLayout.WEST);

		typePanel.add(elementPanel);

		typePanel.add(ComponentFactory.createFixedSizeComponent(120, 20, lookupTypes[2]));
		typePanel.add(ComponentFactory.createRA(0, 0));

		SpringUtilities.makeCompactGrid(typePanel, 3, 2, 0, 0, 1, 1);

		// Column data

		JPanel sourcePanel = new JPanel(new SpringLayout());
		sourcePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source Class / Version / Year / Column")));

		// The panel receives id 3542 and the wiring in its constructor, and is also registered
		// below under the same id.
		classVersionColumnPanel = new ClassVersionColumnPanel(getApplication(), 3542, getWiring());
		sourcePanel.add(classVersionColumnPanel);

		// When checked, version editing in the class/version/column table is switched off by
		// setComponentStates.
		runTimeVersionLookup = new JCheckBox(getApplication().getLocalName("Run-time version"));
		sourcePanel.add(ComponentFactory.createFixedSizeComponent(120, 20, runTimeVersionLookup));

		Box yearsPanel = new Box(BoxLayout.X_AXIS);

		runTimeYearLookup = new JCheckBox(getApplication().getLocalName("Run-time year"));
		yearsPanel.add(ComponentFactory.createFixedSizeComponent(100, 20, runTimeYearLookup));
		yearsPanel.add(ComponentFactory.createRA(1, 1));

		yearsLookup = ComponentFactory.createFixedSizeComboBox(75, 20, new Vector());
		yearsLookup.setNullOnInvalid(false);
		yearsPanel.add(yearsLookup);
		yearsPanel.add(ComponentFactory.createRA(1, 1));

		yearsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year Offset"), 75, 20, SwingConstants.RIGHT, false));
		yearsOffsetLookup = ComponentFactory.createFixedSizeSpinner(40, 20);
		// Same -15 to 15 range as the data card's year offset. It is only enabled while
		// runTimeYearLookup is checked.
		yearsOffsetLookup.setModel(new SpinnerNumberModel(0, -15, 15, 1));
		yearsPanel.add(yearsOffsetLookup);

		sourcePanel.add(yearsPanel);

		SpringUtilities.makeCompactGrid(sourcePanel, 3, 1, 0, 0, 1, 1);

		addWiredComponent(bg, 3540);
		addWiredComponent(elementLookup, 3541);
		addWiredComponent(classVersionColumnPanel, 3542);
		addWiredComponent(runTimeVersionLookup, 3543);
		addWiredComponent(runTimeYearLookup, 3544);
		addWiredComponent(yearsLookup, 3545);
		addWiredComponent(yearsOffsetLookup, 3546);

		panel.add(typePanel);
		panel.add(sourcePanel);

		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);

		JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);

		// A 20 by 20 filler on the east side keeps a right margin beside the lookup content.
		topPanel.add(ComponentFactory.createRA(20, 20), BorderLayout.EAST);

		return topPanel;
	}

	private JPanel createTreeRelPanel() {

		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Tree Relationship column")));

		// Only the inner ElementTreeLevelTree is wired, under 3550. The surrounding
		// ElementTreeLevelPanel is just layout.
		ElementTreeLevelPanel etlp = new ElementTreeLevelPanel(getApplication());

		panel.add(etlp);
		
		elementTreeLevelTree = etlp.getElementTreeLevelTree();

		JPanel optionsPanel = new JPanel(new SpringLayout());
		optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Display options")));

		ButtonGroup bg = new ButtonGroup();
		treeRelDisplayOptions = new JRadioButton[3];

		for (int i = 0; i <= 2; i++) {
			treeRelDisplayOptions[i] = new JRadioButton();
			bg.add(treeRelDisplayOptions[i]);
			optionsPanel.add(ComponentFactory.createFixedSizeComponent(120, 20, treeRelDisplayOptions[i]));
		}

		treeRelDisplayOptions[0].setText(getApplication().getLocalName("Description only"));
		treeRelDisplayOptions[1].setText(getApplication().getLocalName("ID and Description"));
		treeRelDisplayOptions[2].setText(getApplication().getLocalName("ID only"));

		SpringUtilities.makeCompactGrid(optionsPanel, 3, 1, 0, 0, 1, 1);

		panel.add(optionsPanel);

		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 1, 1);

		addWiredComponent(elementTreeLevelTree, 3550);
		// The display option group is registered under 3565, the same id used for the element
		// relationship display group.
		addWiredComponent(bg, 3565);

		return panel;
	}

	private JPanel createElementRelPanel() {

		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Element Relationship column")));

		// Like the class/version/column panel, this receives its id (3560) and the wiring in its
		// constructor and is registered under that id as well.
		elementRelPanel = new ElementRelPanel(getApplication(), 3560, getWiring());
		panel.add(elementRelPanel);

		JPanel optionsPanel = new JPanel(new SpringLayout());
		optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Display options")));

		ButtonGroup bg = new ButtonGroup();
		elementRelDisplayOptions = new JRadioButton[3];

		for (int i = 0; i <= 2; i++) {
			elementRelDisplayOptions[i] = new JRadioButton();
			bg.add(elementRelDisplayOptions[i]);
			optionsPanel.add(ComponentFactory.createFixedSizeComponent(120, 20, elementRelDisplayOptions[i]));
		}

		elementRelDisplayOptions[0].setText(getApplication().getLocalName("Description only"));
		elementRelDisplayOptions[1].setText(getApplication().getLocalName("ID and Description"));
		elementRelDisplayOptions[2].setText(getApplication().getLocalName("ID only"));

		SpringUtilities.makeCompactGrid(optionsPanel, 3, 1, 0, 0, 1, 1);

		panel.add(optionsPanel);

		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 1, 1);

		addWiredComponent(elementRelPanel, 3560);
		addWiredComponent(bg, 3565);

		return ComponentFactory.createTopLeftPanel(panel);
	}

	/**
	 * A message panel with no border or message text, used as the neutral card "9".
	 */
	private JPanel createUndefinedPanel() {
		return new MessageLabelPanel(getApplication());
	}

	private JPanel createCalculatedPanel() {

		JPanel panel = new FocusTraversalPanel(new SpringLayout());
		setTitledBorder(panel, "Calculated column");

		Box formulaBox = new Box(BoxLayout.X_AXIS);
		panel.add(formulaBox);

		formulaBox.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Formula"), 75, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));

		// The text field is fixed at 355 by the standard height and accepts at most 500
		// characters.
		formula = ComponentFactory.createFixedSizeMaxCharsTextField(355, STD_COMPONENT_HEIGHT, 500);

		formulaBox.add(ComponentFactory.createRA(1, 1));
		formulaBox.add(formula);

		Box percBox = new Box(BoxLayout.X_AXIS);
		panel.add(percBox);

		verticalPercentage = ComponentFactory.createFixedSizeCheckBox(180, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Express as % of base row"));
		percBox.add(verticalPercentage);

		percBox.add(ComponentFactory.createRA(1, 1));

		reportRows = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, new Vector());

		percBox.add(reportRows);

		// Rollup and subtotal

		Box rollupBox = new Box(BoxLayout.Y_AXIS);
		setTitledBorder(rollupBox, "Rollup behavior");
		panel.add(rollupBox);

		// These five flags are paired in setComponentStates. Checking "Apply formula to balances"
		// disables line-item totaling, and checking "Apply formula to summary rows" disables
		// rollup and subtotal.
		calcApplyToBalance = ComponentFactory.createFixedSizeCheckBox(240, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Apply formula to balances"));
		calcBalanceFromLines = ComponentFactory.createFixedSizeCheckBox(240, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Calculate balances by totaling line-items"));
		calcApplyToSummary = ComponentFactory.createFixedSizeCheckBox(240, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Apply formula to summary rows"));
		calcRollupAndSubtotal = ComponentFactory.createFixedSizeCheckBox(240, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Rollup and subtotal column"));
		calcOverrideAutoSubtotals = ComponentFactory.createFixedSizeCheckBox(240, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Formula overrides auto-subtotals"));

		rollupBox.add(calcApplyToBalance);
		rollupBox.add(calcBalanceFromLines);
		rollupBox.add(calcApplyToSummary);
		rollupBox.add(calcRollupAndSubtotal);
		rollupBox.add(calcOverrideAutoSubtotals);

		// Three stacked rows: formula, percentage and rollup behavior, with 2 pixels of horizontal
		// padding.
		SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 2, 1);

		addWiredComponent(formula, 3510);
		addWiredComponent(verticalPercentage, 3511);
		addWiredComponent(reportRows, 3512);
		addWiredComponent(calcApplyToBalance, 3513);
		addWiredComponent(calcBalanceFromLines, 3514);
		addWiredComponent(calcApplyToSummary, 3515);
		addWiredComponent(calcRollupAndSubtotal, 3516);
		addWiredComponent(calcOverrideAutoSubtotals, 3517);

		JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);

		return topPanel;
	}

	@Override
	public void setComponentStates() {
		// Both conditions are needed: the data model must allow designing this report, and a
		// column must be bound. Otherwise the else branch disables everything.
		if (getWiring().getDataModel().canDesignReport(getReport()) && reportColumn != null) {
			setEnabled(true);

			// The version, year, column and rollup combos also need at least one item. For
			// example, an empty years list keeps years disabled even with runTimeYear unchecked.
			versions.setEnabled(!runTimeVersion.isSelected() && versions.getItemCount() > 0);

			years.setEnabled(!runTimeYear.isSelected() && years.getItemCount() > 0);
			// The fixed year and the year offset are exclusive. Checking runTimeYear disables
			// years and enables yearOffset, and unchecking it does the reverse.
			yearOffset.setEnabled(runTimeYear.isSelected());

			columnOffset.setEnabled(columnOptions[0].isSelected());

			columns.setEnabled(columnOptions[1].isSelected() && columns.getItemCount() > 0);

			rollupTrees.setEnabled(columnOptions[2].isSelected() && rollupTrees.getItemCount() > 0);
			rollupTreeNodeSelector.setEnabled(rollupTrees.isEnabled());

			// Year to date is offered for run-time and specific-column sources but not for a
			// rollup. With columnOptions[2] selected it is disabled.
			ytdCheckBox.setEnabled(columnOptions[0].isSelected() || columnOptions[1].isSelected());

			elementLookup.setEnabled(lookupTypes[1].isSelected() && elementLookup.getItemCount() > 0);

			classVersionColumnPanel.getClassVersionColumnTableModel().setCanEditVersion(!runTimeVersionLookup.isSelected());

			// The lookup year follows the same exclusive rule as the data card's year. The
			// empty-list check below then overrides it.
			yearsLookup.setEnabled(!runTimeYearLookup.isSelected());

			yearsOffsetLookup.setEnabled(runTimeYearLookup.isSelected());

			// With no years loaded, both the year combo and its run-time checkbox are forced off.
			// Because this comes after the lines above, yearsLookup ends disabled even when
			// runTimeYearLookup is unchecked.
			if (yearsLookup.getItemCount() == 0) {
				yearsLookup.setEnabled(false);
				runTimeYearLookup.setEnabled(false);
			}

			// The percentage option needs a non-blank formula (trimmed) and at least one eligible
			// row. The row combo additionally needs the checkbox ticked. For example, a formula of
			// "  " keeps both disabled.
			reportRows.setEnabled(verticalPercentage.isSelected() && formula.getText().trim().length() > 0 && reportRows.getItemCount() > 0);
			verticalPercentage.setEnabled(formula.getText().trim().length() > 0 && reportRows.getItemCount() > 0);

			calcApplyToBalance.setEnabled(true);
			// Line-item totaling is offered only when the report definition has line items and the
			// formula is not already applied to balances.
			calcBalanceFromLines.setEnabled(!calcApplyToBalance.isSelected() && getReport().getReportDefinition().isLineItems());
			calcApplyToSummary.setEnabled(true);
			calcRollupAndSubtotal.setEnabled(!calcApplyToSummary.isSelected());
			calcOverrideAutoSubtotals.setEnabled(true);

			// Shows the card whose name equals the column's type code. Codes 0 to 6 each have a
			// card.
			showPanel(reportColumn.getColumnType());

			// Repaints the selected table row so the table reflects any change just made to the
			// bound column. A selected row of -1 means none is selected, and it is skipped.
			if (tableModel != null ) {
				int r = tableModel.getBaseTable().getSelectedRow();
				if (r >= 0) {
					tableModel.fireTableRowsUpdated(r, r);
				}
			}
		} else {
			setEnabled(false);
			showPanel(9);
		}
	}

	@Override
	public void setComponentLists() {

		// The list refresh is bracketed by processChange(false) here and processChange(true) at
		// the end. Every combo reset and selection below happens between the two calls.
		getWiring().processChange(false);

		ClassOutline co;

		// The driver class outline supplies the key elements used by the lookup, tree relationship
		// and element relationship cards.
		co = getReport().getReportDefinition().getReportControl().getDriverClassOutline();

		classVersionColumnPanel.setClasses(getDataModel().getReportSet().getReportDesignElements().getClasses());

		versions.setVector(getDataModel().getReportSet().getReportDesignElements().getRelatedVersions(getReport()));

		// The first related version becomes the default selection. An empty list leaves versions
		// with no selection.
		if (versions.getItemCount() > 0) {
			versions.setSelectedIndex(0);
		}

		years.setVector(getDataModel().getReportSet().getReportDesignElements().getYears());
		yearsLookup.setVector(getDataModel().getReportSet().getReportDesignElements().getYears());

		// Both year combos default to the first year and then move to the first year flagged
		// current. For example, if the third year is current, both combos end on the third. If
		// none is current, both stay on the first.
		if (years.getItemCount() > 0) {
			years.setSelectedIndex(0);
			yearsLookup.setSelectedIndex(0);
		}
		for (Year year : getDataModel().getReportSet().getReportDesignElements().getYears()) {
			if (year.isCurrent()) {
				years.setSelectedItem(year);
				yearsLookup.setSelectedItem(year);
				break;
			}
		}

		Vector classColumns = new Vector();

		// 0 = class columns, 1 = view columns
		switch (getReport().getReportDefinition().getReportControl().getColumnSourceType()) {
		case 0:
			classColumns.addAll(getReport().getReportDefinition().getReportControl().getColumnSourceClassOutline().getClassColumns());
			break;
		case 1:
			classColumns.addAll(getReport().getReportDefinition().getReportControl().getColumnSourceView().getViewDefinition().getViewColumns());
			break;
		}

		columns.setVector(classColumns);

		if (columns.getItemCount() > 0) {
			columns.setSelectedIndex(0);
		}

		// The rollup tree list comes from the wiring, not from the report set.
		Vector<Tree> rollupTreesList = getWiring().getRollupTreeList();

		rollupTrees.setVector(rollupTreesList);

		if (rollupTreesList.size() > 0) {
			rollupTrees.setSelectedIndex(0);
			// The node selector is set directly rather than left to the item listener, so it shows
			// the first tree even if selecting index 0 fires no item event.
			rollupTreeNodeSelector.setTree(rollupTreesList.elementAt(0));
		}

		Vector<Element> elements = co.getKeyElements();
		// Sorts in place the vector returned by getKeyElements. The same sorted vector then feeds
		// the lookup combo, the tree-level tree and the element relationship panel.
		Collections.sort(elements);

		elementLookup.setVector(elements);

		if (elements.size() > 0) {
			elementLookup.setSelectedIndex(0);
		}

		elementTreeLevelTree.setTreeData(elements);
		elementRelPanel.setElements(elements);

		Vector<ReportRow> rows = new Vector<ReportRow>();

		// The percentage base rows are the pivot level's rows minus those with row type 3 or 4.
		// With no pivot level the list is empty, which disables the percentage option.
		ReportLevel pivot = getReport().getReportDefinition().getPivotLevel();
		if (pivot != null) {
			for (ReportRow rr : pivot.getRows()) {
				if (rr.getRowType() != 4 && rr.getRowType() != 3) {
					rows.add(rr);
				}
			}
		}

		reportRows.setVector(rows);

		if (reportRows.getItemCount() > 0) {
			reportRows.setSelectedIndex(0);
		}

		getWiring().processChange(true);
	}
	/**
	 * Localizes the title through the application before building the standard titled border.
	 */
	private void setTitledBorder(JComponent c, String title) {
		c.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(title)));
	}
}
