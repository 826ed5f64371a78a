/*
 * Edits the rows of a pivot view level through five stacked cards: a rows table, plus ranges,
 * calculation, formats and dependency cards that each have a back button to the rows card.
 * setupPanel builds every card and the fields they use, so it must run before setViewLevel,
 * switchTo or setCurrentRow. Each editable control is registered with the wiring under a numeric
 * id (501 to 525, or a table model's base id); setCurrentRow makes the chosen row current on the
 * view definition and refreshes ids 501 to 599. setComponentStates enables or disables controls
 * from editability, the level, the current row's type and the "from column" or "standard"
 * checkboxes.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Panel whose detail cards all describe the view definition's current row, while the rows card
 * lists every row of the level set by setViewLevel.
 */
public class ViewRowsPanel extends ViewAbstractPanel {

	private ViewLevel viewLevel;
	/**
	 * Card names used with this layout are "rows", "ranges", "calc", "formats" and "dependency";
	 * switchTo passes its argument straight to show, so any other name shows nothing new.
	 */
	private CardLayout stackController;
	/**
	 * Title labels for the back navigators, which setCurrentRow fills with the current row's
	 * title; index 0 serves the ranges card, 1 the calc card and 2 the formats card.
	 */
	private JLabel[] cardLabels;

	/**
	 * Inner titled containers of the detail cards, without their back navigators, returned by the
	 * accessors at the end of the class.
	 */
	private JPanel rangesPanel;
	private JPanel calcPanel;
	private JPanel formatsPanel;
	private JPanel dependencyPanel;
	
	/**
	 * Created in createRowsPanel and also used by setComponentStates to enable the rows table.
	 */
	ViewRowsTableModel viewRowsTableModel;

	// Calculation components
	private JCheckBox overrideColCalc;
	private JTextField formula;
	/**
	 * Filled from viewLevel.getRows(), so its indexes match that vector; the row-reference
	 * listener relies on this when it calls elementAt with the selected index.
	 */
	private SearchableComboBox rowReferences;
	// Ranges
	private JCheckBox limitData;
	private ViewRowRangesTableModel ranges;

	/**
	 * Cache of item list providers, one per distinct element, found by indexOf and therefore by
	 * equals; setViewLevel reuses a cached provider instead of keeping a new one.
	 */
	private Vector<ElementItemListProvider> elementItemListProviders = new Vector<ElementItemListProvider>();

	/**
	 * Created only when the ALLOW_CALCED_DATA_ROWS setting matches the local "Yes"; otherwise it
	 * stays null.
	 */
	private JTextField dataformula;
	private JCheckBox fontFromColumn;
	private JCheckBox fontColorFromColumn;
	private JCheckBox backgroundColorFromColumn;
	private JFontAndColorChooser fontAndColor;
	private JCheckBox lhsFontStd;
	private JCheckBox lhsFontColorStd;
	private JCheckBox lhsBgColorStd;
	private JFontAndColorChooser lhsFontAndColor;
	private JCheckBox noDecimalsFromColumn;
	private JSpinner noDecimals;
	private JCheckBox currSymbolFromColumn;
	private JTextField currencySymbol;
	private JCheckBox reverseDisplayedSign;
	private JCheckBox underscore;
	private JCheckBox overscore;

	private JList dependencyList;

	public ViewRowsPanel(
			Application application, 
			ViewDefinitionWiring wiring, 
			ModelAdminDataModel dataModel) {
		super(application, wiring, dataModel);
	}

	/**
	 * Loads a new level. It returns to the rows card first, then rebinds the row references and
	 * ranges editor, and finishes by refreshing wired values and enabled states.
	 */
	public void setViewLevel(ViewLevel viewLevel) {
		
		// This runs while the old level is still set; the setComponentStates call at the end
		// repeats the work for the new level.
		switchTo("rows");

		this.viewLevel = viewLevel;
		// Load up new data objects
		if (viewLevel != null) {
			rowReferences.setVector(viewLevel.getRows());
			// Clears the ranges before the range element and item list provider change, so old
			// ranges never pair with a new element.
			ranges.setRanges(new Vector<>());
			
			// Looks for a class key in the view's class outline whose element equals the level's
			// element and uses that key's instance; if none matches, the level's own element is
			// kept.
			Element el = viewLevel.getElement();
			for (ClassKey k : viewLevel.getView().getClassOutline().getClassKeys()) {
				if (k.getElement().equals(el)) {
					el = k.getElement();
					break;
				}
			}
			ranges.setRangeElement(el);
			
			ElementItemListProvider elp =
				new ElementItemListProvider(
						getApplication(), 
						getDataModel(), 
						el);
			// A provider is built for every call, but when an equal one is cached, that cached one
			// is used and the new one is dropped.
			int i = elementItemListProviders.indexOf(elp);
			if (i < 0) {
				elementItemListProviders.addElement(elp);
			}
			else {
				elp = elementItemListProviders.elementAt(i);
			}
			ranges.setRangeItemListProvider(elp);
		}
		updateWiredComponents();
		setComponentStates();
	}

	@Override
	public void setupPanel() {
		
		// Builds every card. The first card added, "rows", is the one CardLayout shows at start.
		stackController = new CardLayout();
		setLayout(stackController);
		
		// Three labels of 250 by 20 pixels, created before the detail cards because each card's
		// back navigator takes one of them.
		cardLabels = new JLabel[3];
		for (int i = 0; i <= 2; i++)
			cardLabels[i] = 
				ComponentFactory.createFixedSizeLabel("", 250, 20);

		add(createRowsPanel(), "rows");
		add(createRangesPanel(), "ranges");
		add(createCalcPanel(), "calc");
		add(createFormatsPanel(), "formats");
		add(createDependencyPanel(), "dependency");

	}

	private JPanel createRowsPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder("Rows"));

		// The table model gets this panel as well as the wiring.
		viewRowsTableModel = new ViewRowsTableModel(getApplication(), getWiring(), this);
		BaseTable rowsTable = new BaseTable(viewRowsTableModel);
		rowsTable.setRowHeight(20);
		rowsTable.setHeaderHeight(20);
		// Limits input length to 40 characters in column 0 and 256 in column 1.
		rowsTable.setColumnInputLimit(0, 40);
		rowsTable.setColumnInputLimit(1, 256);
		BaseTableAssembly rowsAssembly =
			new BaseTableAssembly(getApplication(), rowsTable);
		panel.add(rowsAssembly, BorderLayout.WEST);
		// The assembly uses the views module's menu manager.
		rowsAssembly.setMenuManager(getWiring().getViewsSubComponent().getModule().getMenuManager());

		// Must come before getMoveUp and getMoveDown, which return the buttons this call creates.
		viewRowsTableModel.createUpDownButtons();
		JToolBar tb = rowsAssembly.getToolBar();
		tb.add(new ThinSeparator());
		tb.add(viewRowsTableModel.getMoveUp());
		tb.add(viewRowsTableModel.getMoveDown());

		// Registered under the model's own base id rather than a fixed number.
		addWiredComponent(viewRowsTableModel, viewRowsTableModel.getBaseComponentId());

		rowsTable.setPreferredHeight(200);

		return panel;

	}

	/**
	 * Ranges card. A checkbox turns range limiting on and a table holds the ranges, with an
	 * optional "Data from Formula" row below them.
	 */
	private JPanel createRangesPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createBackNavigator(cardLabels[0]), BorderLayout.NORTH);

		JPanel containerPanel = new JPanel(new SpringLayout());
		containerPanel.setBorder(ComponentFactory.createStandardTitledBorder("Ranges"));
		panel.add(containerPanel, BorderLayout.CENTER);

		limitData = new JCheckBox(getApplication().getLocalName("Limit by element ranges"));
		ComponentFactory.createFixedSizeComponent(200, 20, limitData);
		containerPanel.add(limitData);

		ranges = new ViewRowRangesTableModel(getApplication(), getWiring());
		BaseTable table = new BaseTable(ranges);
		table.setRowHeight(20);
		table.setHeaderHeight(40);
		table.setPreferredHeight(120);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
		containerPanel.add(assembly);

		// Optional formula row, only when calculated data rows are allowed
		if (getApplication().
				getLocalName("ALLOW_CALCED_DATA_ROWS").
				equalsIgnoreCase(getApplication().getLocalName("Yes"))) {
			Box formulaPanel = new Box(BoxLayout.X_AXIS);
			containerPanel.add(formulaPanel);
			formulaPanel.add(ComponentFactory.createFixedSizeLabel(
					getApplication().getLocalName("Data from Formula"),
					100, 20, SwingConstants.RIGHT, false));
			dataformula = ComponentFactory.createFixedSizeMaxCharsTextField(350, 20, 500);
			formulaPanel.add(ComponentFactory.createRA(1, 1));
			formulaPanel.add(dataformula);
			SpringUtilities.makeCompactGrid(containerPanel, 3, 1, 0, 0, 2, 2);
			// The optional data formula field is wired under id 502.
			addWiredComponent(dataformula, 502);
		}
		else {
			SpringUtilities.makeCompactGrid(containerPanel, 2, 1, 0, 0, 2, 2);
		}

		// setComponentStates enables the ranges table only while this box is selected.
		addWiredComponent(limitData, 503);
		addWiredComponent(ranges, ranges.getBaseComponentId());

		// The field keeps the titled inner container, while the outer panel with the back
		// navigator is returned.
		rangesPanel = containerPanel;

		return panel;
	}

	/**
	 * Calculation card. It holds the override checkbox, a formula field and a row-reference combo
	 * that appends references to the formula.
	 */
	private JPanel createCalcPanel() {
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createBackNavigator(cardLabels[1]), BorderLayout.NORTH);

		JPanel containerPanel = new JPanel(new SpringLayout());
		containerPanel.setBorder(ComponentFactory.createStandardTitledBorder("Calculation"));
		panel.add(containerPanel, BorderLayout.CENTER);

		overrideColCalc = 
			new JCheckBox(getApplication().getLocalName("Override column formula if in conflict"));
		containerPanel.add(ComponentFactory.createFixedSizeComponent(250, 20, overrideColCalc));

		Box formulaPanel = new Box(BoxLayout.X_AXIS);
		containerPanel.add(formulaPanel);
		formulaPanel.add(ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Formula"),
				100, 20, SwingConstants.RIGHT, false));
		formula = ComponentFactory.createFixedSizeMaxCharsTextField(300, 20, 500);
		formulaPanel.add(ComponentFactory.createRA(1, 1));
		formulaPanel.add(formula);

		// Starts empty; setViewLevel and switchTo("calc") fill it with the level's rows.
		rowReferences = ComponentFactory.createFixedSizeComboBox(300, 20, new Vector()); 
		// The renderer splits each entry into segments of 25 and 275 pixels, which add up to the
		// combo's width of 300.
		int[] widths = new int[2];
		widths[0] = 25;
		widths[1] = 275;
		rowReferences.setRenderer(
				new MultiSegmentComboBoxRenderer(
						getApplication(), 
						widths, 
						rowReferences));
		// Attached only as a popup listener, so a reference is appended each time the combo's
		// popup closes, not on a normal action event.
		rowReferences.addPopupMenuListener(new RowReferencesActionListener(formula));
		Box rowReferencesPanel = new Box(BoxLayout.X_AXIS);
		containerPanel.add(rowReferencesPanel);
		rowReferencesPanel.add(
				ComponentFactory.createFixedSizeLabel(
						getApplication().getLocalName("Row References"), 
						100, 20, 
						SwingConstants.RIGHT,
						false));
		rowReferencesPanel.add(ComponentFactory.createRA(1, 1));
		rowReferencesPanel.add(rowReferences);

		// Three rows: the checkbox, the formula box and the row-references box.
		SpringUtilities.makeCompactGrid(containerPanel, 3, 1, 0, 0, 2, 2);

		addWiredComponent(overrideColCalc, 501);
		addWiredComponent(formula, 502);

		calcPanel = containerPanel;

		// Returns a wrapper around the card, while calcPanel keeps the titled container.
		JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);
		return topPanel;
	}

	/**
	 * Formats card. It holds description and data-cell font and colour choosers side by side, then
	 * number and line formatting options, inside a scroll pane.
	 */
	private JPanel createFormatsPanel() {

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createBackNavigator(cardLabels[2]), BorderLayout.NORTH);
		JPanel containerPanel = new JPanel(new SpringLayout());

		// Holds the two font and colour panels, laid out as one row of two columns at the grid
		// call further down.
		JPanel fontAndColorContainerPanel = new JPanel(new SpringLayout());
		JPanel lhsFontAndColorPanel = new JPanel(new SpringLayout());
		fontAndColorContainerPanel.add(lhsFontAndColorPanel);
		lhsFontAndColorPanel.setBorder(ComponentFactory.createStandardTitledBorder("Description Font / Color"));

		lhsFontStd = new JCheckBox(getApplication().getLocalName("Use standard font"));
		lhsFontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, lhsFontStd));
		lhsFontColorStd = new JCheckBox(getApplication().getLocalName("Use standard text color"));
		lhsFontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, lhsFontColorStd));
		lhsBgColorStd = new JCheckBox(getApplication().getLocalName("Use standard background color"));
		lhsFontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, lhsBgColorStd));
		lhsFontAndColor = new JFontAndColorChooser(getApplication());
		lhsFontAndColorPanel.add(lhsFontAndColor);
		// Four rows: three checkboxes and the chooser.
		SpringUtilities.makeCompactGrid(lhsFontAndColorPanel, 4, 1, 0, 0, 1, 1);
		containerPanel.add(fontAndColorContainerPanel);

		JPanel fontAndColorPanel = new JPanel(new SpringLayout());
		fontAndColorContainerPanel.add(fontAndColorPanel);
		fontAndColorPanel.setBorder(ComponentFactory.createStandardTitledBorder("Data Cell Font / Color"));

		fontFromColumn = new JCheckBox(getApplication().getLocalName("Use column font"));
		fontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, fontFromColumn));
		fontColorFromColumn = new JCheckBox(getApplication().getLocalName("Use column text color"));
		fontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, fontColorFromColumn));
		backgroundColorFromColumn = new JCheckBox(getApplication().getLocalName("Use column background color"));
		fontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, backgroundColorFromColumn));
		fontAndColor = new JFontAndColorChooser(getApplication());
		fontAndColorPanel.add(fontAndColor);
		SpringUtilities.makeCompactGrid(fontAndColorPanel, 4, 1, 0, 0, 1, 1);

		SpringUtilities.makeCompactGrid(fontAndColorContainerPanel, 1, 2, 0, 0, 1, 1);

		JPanel otherPanel = new JPanel(new SpringLayout());
		containerPanel.add(otherPanel);
		otherPanel.setBorder(ComponentFactory.createStandardTitledBorder("Other formatting"));

		noDecimalsFromColumn = new JCheckBox(getApplication().getLocalName("Use decimals from column"));
		otherPanel.add(ComponentFactory.createFixedSizeComponent(200, 18, noDecimalsFromColumn));
		otherPanel.add(
				ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("No. Decimals"), 100, 18, SwingConstants.RIGHT, false));
		noDecimals = ComponentFactory.createFixedSizeSpinner(40, 18);
		// Spinner range is 0 to 10 decimals in steps of 1, starting at 0.
		noDecimals.setModel(new SpinnerNumberModel(0, 0, 10, 1));
		otherPanel.add(noDecimals);

		currSymbolFromColumn = new JCheckBox(getApplication().getLocalName("Use currency / percentage symbol from column"));
		otherPanel.add(ComponentFactory.createFixedSizeComponent(275, 18, currSymbolFromColumn));
		otherPanel.add(
				ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Symbol"), 100, 18, SwingConstants.RIGHT, false));
		// The symbol field accepts one character.
		currencySymbol = ComponentFactory.createFixedSizeMaxCharsTextField(30, 18, 1);
		otherPanel.add(currencySymbol);

		reverseDisplayedSign = new JCheckBox(getApplication().getLocalName("Reverse displayed sign"));
		otherPanel.add(ComponentFactory.createFixedSizeComponent(200, 18, reverseDisplayedSign));
		// Two rigid areas fill the label and field cells so each row keeps three columns; five
		// rows of three match the 5 by 3 grid below.
		otherPanel.add(ComponentFactory.createRA(0, 0));
		otherPanel.add(ComponentFactory.createRA(0, 0));

		underscore = new JCheckBox(getApplication().getLocalName("Underscore"));
		otherPanel.add(ComponentFactory.createFixedSizeComponent(200, 18, underscore));
		otherPanel.add(ComponentFactory.createRA(0, 0));
		otherPanel.add(ComponentFactory.createRA(0, 0));

		overscore = new JCheckBox(getApplication().getLocalName("Overscore"));
		otherPanel.add(ComponentFactory.createFixedSizeComponent(200, 18, overscore));
		otherPanel.add(ComponentFactory.createRA(0, 0));
		otherPanel.add(ComponentFactory.createRA(0, 0));

		containerPanel.add(new JPanel());

		SpringUtilities.makeCompactGrid(otherPanel, 5, 3, 0, 0, 1, 1);
		SpringUtilities.makeCompactGrid(containerPanel, 2, 1, 0, 0, 0, 0);

		// Format controls take ids 510 to 524, which lie inside the 501 to 599 range that
		// setCurrentRow refreshes.
		addWiredComponent(fontFromColumn, 510);
		addWiredComponent(fontColorFromColumn, 511);
		addWiredComponent(backgroundColorFromColumn, 512);
		addWiredComponent(fontAndColor, 513);
		addWiredComponent(noDecimalsFromColumn, 514);
		addWiredComponent(noDecimals, 515);
		addWiredComponent(currSymbolFromColumn, 516);
		addWiredComponent(currencySymbol, 517);
		addWiredComponent(reverseDisplayedSign, 518);
		addWiredComponent(underscore, 519);
		addWiredComponent(overscore, 520);
		addWiredComponent(lhsFontStd, 521);
		addWiredComponent(lhsFontColorStd, 522);
		addWiredComponent(lhsBgColorStd, 523);
		addWiredComponent(lhsFontAndColor, 524);

		formatsPanel = containerPanel;
		JPanel topPanel = ComponentFactory.createTopLeftPanel(containerPanel);
		topPanel.add(ComponentFactory.createRA(20, 20), BorderLayout.EAST);
		// The scroll pane lets the formats card scroll when it is taller than its space.
		JScrollPane sp = new JScrollPane(topPanel);
		sp.setBorder(null);
		panel.add(sp, BorderLayout.CENTER);

		return panel;
	}

	private JPanel createDependencyPanel() {

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(ViewRowsPanel.this.createBackNavigator(cardLabels[0]), BorderLayout.NORTH);

		// Fixes the preferred width at 150 pixels and keeps the list's natural height.
		dependencyList = new JList(new Vector()) {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(150, super.getPreferredSize().height);
			}
		};
		// Shows each row with an icon and its long description.
		dependencyList.setCellRenderer(new ListCellRenderer());
		dependencyList.setVisibleRowCount(15);
		// Several rows, in separate runs, can be selected at once.
		dependencyList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(ComponentFactory.createStandardTitledBorder("Dependent Rows"));
		JScrollPane p = new JScrollPane(dependencyList);
		ComponentFactory.createFixedSizeComponent(300, 300, p);
		listPanel.add(p, BorderLayout.WEST);
		// The list is wired under id 525, inside the range setCurrentRow refreshes.
		addWiredComponent(dependencyList, 525);
		panel.add(listPanel);

		dependencyPanel = panel;

		return panel;

	}

	@Override
	public void setComponentStates() {
		
		// The whole panel is disabled when the view is not editable, no level is loaded, or the
		// level is not a pivot.
		if (!getWiring().isEditable() || viewLevel == null || !viewLevel.isPivot()) {
			setEnabled(false);
			return;
		}

		setEnabled(true);

		// With no current row the panel is disabled, but the rows table stays usable unless the
		// level is single-row, so a row can still be picked.
		ViewRow viewRow = getWiring().getViewDefinition().getCurrentViewRow();
		if (viewRow == null) {
			setEnabled(false);
			viewRowsTableModel.getBaseTable().setEnabled(!viewLevel.isSingleRow());
			return;
		}

		viewRowsTableModel.getBaseTable().setEnabled(!viewLevel.isSingleRow());

		// For row type 3, only the two background colour choices stay open, each depending on its
		// "column" or "standard" checkbox.
		if (viewRow.getRowType() == 3) {
			// Row type 3: only the background colours stay editable
			fontFromColumn.setEnabled(false);
			fontColorFromColumn.setEnabled(false);
			fontAndColor.setEnabled(
					false, 
					false, 
					!backgroundColorFromColumn.isSelected());
			lhsFontStd.setEnabled(false);
			lhsFontColorStd.setEnabled(false);
			lhsFontAndColor.setEnabled(
					false, 
					false, 
					!lhsBgColorStd.isSelected());
			noDecimals.setEnabled(false);
			currencySymbol.setEnabled(false);
			reverseDisplayedSign.setEnabled(false);
			underscore.setEnabled(false);
			overscore.setEnabled(false);
			noDecimalsFromColumn.setEnabled(false);
			currSymbolFromColumn.setEnabled(false);
		}
		else {
			// Each chooser part is editable only while its checkbox for taking the value from the
			// column or using the standard is clear.
			fontAndColor.setEnabled(
					!fontFromColumn.isSelected(), 
					!fontColorFromColumn.isSelected(), 
					!backgroundColorFromColumn.isSelected());
			lhsFontAndColor.setEnabled(
					!lhsFontStd.isSelected(), 
					!lhsFontColorStd.isSelected(), 
					!lhsBgColorStd.isSelected());
			noDecimals.setEnabled(!noDecimalsFromColumn.isSelected());
			currencySymbol.setEnabled(!currSymbolFromColumn.isSelected());

			// Types 0 and 1 may reverse the sign and take decimals and symbol from the column, and
			// only type 1 may underscore or overscore; a type 2 row loses all five.
			reverseDisplayedSign.setEnabled(viewRow.getRowType() == 1 ||
											viewRow.getRowType() == 0);
			underscore.setEnabled(viewRow.getRowType() == 1);
			overscore.setEnabled(viewRow.getRowType() == 1);

			noDecimalsFromColumn.setEnabled(viewRow.getRowType() == 1 ||
											viewRow.getRowType() == 0);
			currSymbolFromColumn.setEnabled(viewRow.getRowType() == 1 ||
											viewRow.getRowType() == 0);
		}

		// The ranges table follows the limit checkbox for every row type.
		ranges.getBaseTable().setEnabled(limitData.isSelected());

	}

	@Override
	public void setComponentLists() {
	}

	public void rowObjectChanged(ViewRow viewRow) {

	}

	// ---------- specific panel code

	public void switchTo(String component) {
		
		// Always ensures rows list is up to date
		if (viewLevel != null && component.equals("calc")) {
			// The row reference list is refreshed only when the calc card opens, so rows added
			// since the last load appear there.
			rowReferences.setVector(viewLevel.getRows());
		}
		stackController.show(this, component);
		setComponentStates();
	}

	/**
	 * Makes a row current: it sets it on the view definition, puts its title in the card labels,
	 * reloads the dependency list and refreshes the wired ids 501 to 599.
	 */
	public void setCurrentRow(ViewRow viewRow) {
		
		if (getWiring().getViewDefinition() != null) {
			getWiring().getViewDefinition().setCurrentViewRow(viewRow);
		}

		if (viewRow != null) {
			// A null row leaves the labels showing the previous title.
			for (int i = 0; i <= 2; i++)
				cardLabels[i].setText(viewRow.getRowTitle());
		}

		// The dependency list offers only the pivot's rows of type 0; other types are skipped.
		List<ViewRow> availableViewRows = new ArrayList<ViewRow>();
		if (getWiring().getViewDefinition() != null) {
			for (ViewRow row : getWiring().getViewDefinition().getPivot().getRows()) {
				if (row.getRowType() != 0)
					continue;
				availableViewRows.add(row);
			}
		}

		// The list data is replaced between processChange(false) and processChange(true), so the
		// reload runs with change processing off.
		getWiring().processChange(false);
		dependencyList.setListData(availableViewRows.toArray());
		getWiring().processChange(true);
		// Refreshes every control wired from id 501 to 599 with the new current row's values.
		getWiring().updateWiredComponents(501, 599);
	}

	// ----------- specific panel code

	public JToolBar createBackNavigator(JLabel label) {
		
		JToolBar topToolBar = new JToolBar();
		topToolBar.setRollover(true);
		topToolBar.setOrientation(JToolBar.HORIZONTAL);
		topToolBar.setFloatable(false);

		// The back button is fixed at 20 by 20 pixels through its minimum, maximum and preferred
		// sizes.
		Dimension buttonDim = new Dimension(20, 20);
		ImageIcon backIcon = getApplication().getImage(UIConstants.ARROW_PREV_SMALL);
		ToolbarButton backButton = new ToolbarButton(backIcon);
		backButton.setRequestFocusEnabled(false);
		backButton.setMaximumSize(buttonDim);
		backButton.setMinimumSize(buttonDim);
		backButton.setPreferredSize(buttonDim);
		backButton.setToolTipText(getApplication().getLocalName("Back to Row definitions"));
		topToolBar.add(backButton);
		// Every back button returns to the rows card.
		backButton.addActionListener(new BackButtonActionListener());

		// The shared label is placed after the button, left aligned and without a border.
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBorder(null);
		topToolBar.add(label);

		return topToolBar;

	}

	private class BackButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			ViewRowsPanel.this.switchTo("rows");
		}
	}

	// Appends a reference to the chosen row to the formula field
	private class RowReferencesActionListener implements ActionListener, PopupMenuListener {
		
		private JTextField tf;

		public RowReferencesActionListener(JTextField tf) {
			this.tf = tf;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			
			// Appends "R" plus the selected row's seqNo + 1. With seqNo 2, "R1*" becomes "R1*R3",
			// "R1" becomes "R1+R3", and an empty formula becomes "+R3".
			if (viewLevel == null)
				return;
			int i = rowReferences.getSelectedIndex();
			if (i < 0)
				return;
			// The selected index is used directly on viewLevel.getRows(), so the combo must hold
			// that same vector in the same order.
			ViewRow viewRow = viewLevel.getRows().elementAt(i);
			int r = viewRow.getSeqNo();
			String newFormula = tf.getText();
			// A formula ending in one of these characters takes the reference as is; any other
			// ending gets a "+" first.
			String checkCharacters = "(:/*+-";
			if (newFormula.length() > 0 &&
					checkCharacters.indexOf(newFormula.substring(newFormula.length() - 1)) >= 0) {
				newFormula += "R" + Integer.toString(r + 1);
			}
			else {
				newFormula += "+R" + Integer.toString(r + 1);
			}
			tf.setText(newFormula);
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			// Runs the append on every popup close with a null event, which actionPerformed never
			// reads.
			actionPerformed(null);
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	}
	
	// ---------- Dependency list renderer

	private class ListCellRenderer extends DefaultListCellRenderer {
		
		@Override
		public Component getListCellRendererComponent(
				JList list, 
				Object value, 
				int index, 
				boolean isSelected, 
				boolean cellHasFocus) {
			
			// Values that are not view rows are shown with their plain text and no icon.
			String s = value.toString();
			Icon icon = null;

			if (value instanceof ViewRow) {
				icon = getApplication().getImageManager().getImage(UIConstants.CLASS_KEYS);
				s = ((ViewRow) value).toLongString(getApplication());
			}
			// The parent renderer is given the prepared text, and the icon and standard font are
			// applied after it, so they override what it set.
			super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);

			if (icon != null) {
				setIcon(icon);
			}
			setFont(Application.getStandardFont());

			return this;
		}
	}

	// ------------------ accessors

	public JPanel getRangesPanel() {
		// Returns the titled inner container, not the card that also holds the back navigator.
		return rangesPanel;
	}

	public ViewRowRangesTableModel getRangesTableModel() {
		return ranges;
	}

	public JPanel getCalcPanel() {
		return calcPanel;
	}

	public JPanel getFormatsPanel() {
		return formatsPanel;
	}

	public JPanel getDependencyPanel() {
		return dependencyPanel;
	}

}
