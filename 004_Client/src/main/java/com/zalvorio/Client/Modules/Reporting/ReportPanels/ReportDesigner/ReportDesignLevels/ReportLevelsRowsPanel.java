/*
 * Edits the rows of the selected report level in a pivot report design, using four cards in a
 * CardLayout: a rows table plus ranges, calculation and formats sub-pages for the current row.
 * setReportLevel loads a level, rebuilds its range element and item provider, then refreshes the
 * wired controls and their enabled states. setCurrentRow marks the current row on the level,
 * retitles the back navigators and refreshes the wired ids from 3301 to 3399. Each control is
 * registered with addWiredComponent under a numeric id, and the inherited wiring moves values
 * between those controls and the model. setupPanel must run before any other method, because every
 * control and card is created there.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.TreeLevelListProvider;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeItemListProvider;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesWiredTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ReportLevelsRowsPanel extends ReportAbstractDesignSubComponentPanel {

    /**
     * Level being edited. It is null until setReportLevel gets a non-null value; while it is null,
     * setComponentStates disables the panel and the formula helper does nothing.
     */
    private ReportLevel reportLevel;
    private CardLayout stackController;
    /**
     * Three title labels, one for each back navigator on the ranges, calc and formats cards, in
     * that order. setCurrentRow fills them with the current row's title.
     */
    private JLabel[] cardLabels;

    ReportRowsTableModel reportRowsTableModel;

    private JPanel rangesPanel;
    private JPanel calcPanel;
    private JPanel formatsPanel;

    private JCheckBox overrideColCalc;
    private JTextField formula;
    private SearchableComboBox rowReferences;

    private JCheckBox limitData;
    private RangesWiredTableModel ranges;
    /**
     * Cache of range item providers kept across level switches. A new provider that equals one
     * already stored is replaced by the stored one, so the ranges table reuses the earlier
     * instance.
     */
    private Vector<RangeItemListProvider> itemListProviders = new Vector<RangeItemListProvider>();

    /**
     * A single admin data model built in the constructor and handed to every item provider this
     * panel creates.
     */
    private ModelAdminDataModel modelAdminDataModel;

    private ReportRowLimitationsPanel secondaryRangesPanel;

    private JCheckBox fontFromColumn;
    private JCheckBox fontColorFromColumn;
    private JCheckBox backgroundColorFromColumn;
    private JFontAndColorChooser fontAndColor;
    private JCheckBox noDecimalsFromColumn;
    private JSpinner noDecimals;
    private JCheckBox currSymbolFromColumn;
    private JTextField currencySymbol;
    private JCheckBox reverseDisplayedSign;
    private JCheckBox underscore;
    private JCheckBox overscore;
    private JCheckBox doubleunderscore;
    private JSpinner height;
    private JCheckBox pageBreak;

    public ReportLevelsRowsPanel(Application application, ReportDesignWiredDataModel wiring) {
        super(application, wiring);
        modelAdminDataModel = new ModelAdminDataModel(application);
    }

    @Override
    public void setupPanel() {
        // The card names used in the add calls below are the keys that switchTo passes to the
        // CardLayout, so the strings must match. The first card added, "rows", is the one shown at
        // first.
        stackController = new CardLayout();
        setLayout(stackController);
        // The labels must exist before the sub-page builders run, because each builder passes one
        // of them to createBackNavigator.
        cardLabels = new JLabel[3];
        for (int i = 0; i <= 2; i++) {
            cardLabels[i] = ComponentFactory.createFixedSizeLabel("", 250, STD_COMPONENT_HEIGHT);
        }
        add(createRowsPanel(), "rows");
        add(createRangesPanel(), "ranges");
        add(createCalcPanel(), "calc");
        add(createFormatsPanel(), "formats");
    }

    /**
     * Always returns to the rows card first. With a null level, only the reference is cleared and
     * the states are refreshed, which disables the panel.
     */
    public void setReportLevel(ReportLevel reportLevel) {
        switchTo("rows");
        this.reportLevel = reportLevel;
        if (reportLevel != null) {
            rowReferences.setVector(reportLevel.getRows());
            // Clears the previous level's ranges before the range element and provider are
            // switched, so old entries are never shown against the new element.
            ranges.setRanges(new Vector<>());
            // set level ranges panel
            // if by element, these will be just element based ranges
            // if by tree level, these will be treelevel based ranges
            RangeItemListProvider elp = null;
            // Types 0 and 1 limit by the level's element, and type 2 limits by its tree level
            // under the base element. For any other type no provider is set, and the ranges table
            // keeps its previous element and provider with an empty range list.
            switch (reportLevel.getType()) {
                case 0:
                case 1:
                    Element el = reportLevel.getElement();
                    ranges.setRangeElement(el);
                    elp = new ElementItemListProvider(getApplication(), modelAdminDataModel, el);
                    break;
                case 2:
                    TreeLevel treeLevel = reportLevel.getTreeLevel();
                    ranges.setRangeElement(treeLevel);
                    elp = new TreeLevelListProvider(getApplication(), modelAdminDataModel, treeLevel,
                            reportLevel.getBaseElement());
                    break;
            }
            if (elp != null) {
                // The lookup relies on the providers' equals. When a match is found, the cached
                // instance replaces the one just built, so the table is bound to the earlier
                // object.
                if (itemListProviders.contains(elp)) {
                    elp = itemListProviders.elementAt(itemListProviders.indexOf(elp));
                } else {
                    itemListProviders.addElement(elp);
                }
                ranges.setRangeItemListProvider(elp);
            }
        }
        // The wired values are loaded before the states are set, because the state rules read
        // checkbox selections such as limitData and the "from column" boxes.
        updateWiredComponents();
        setComponentStates();
    }

    private JPanel createRowsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // creat rows panel in table
        reportRowsTableModel = new ReportRowsTableModel(getApplication(), getWiring(), this, 3300);
        BaseTable rowsTable = new BaseTable(reportRowsTableModel);
        rowsTable.setRowHeight(20);
        rowsTable.setHeaderHeight(20);
        // Column 1 of the rows table accepts at most 256 characters of input.
        rowsTable.setColumnInputLimit(1, 256);
        rowsTable.setPreferredHeight(80);
        BaseTableAssembly rowsAssembly = new BaseTableAssembly(getApplication(), rowsTable);
        rowsAssembly.setMenuManager(getWiring().getDataModel().getModule().getMenuManager());
        // The move and align buttons must be created here, before the getters below return them
        // for the toolbar.
        reportRowsTableModel.createUpDownButtons();
        reportRowsTableModel.createAlignButtons();
        JToolBar tb = rowsAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(reportRowsTableModel.getMoveUp());
        tb.add(reportRowsTableModel.getMoveDown());
        tb.add(new ThinSeparator());
        tb.add(reportRowsTableModel.getAlignLeft());
        tb.add(reportRowsTableModel.getAlignCenter());
        tb.add(reportRowsTableModel.getAlignRight());
        // Detaches the assembly's toolbar and reattaches it horizontally along the top, with the
        // new buttons added after a separator.
        rowsAssembly.remove(tb);
        tb.setOrientation(JToolBar.HORIZONTAL);
        rowsAssembly.add(tb, BorderLayout.NORTH);
        panel.add(rowsAssembly, BorderLayout.WEST);
        addWiredComponent(reportRowsTableModel, reportRowsTableModel.getBaseComponentId());
        return panel;
    }

    private JPanel createRangesPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createBackNavigator(cardLabels[0]), BorderLayout.NORTH);
        JPanel primaryRangesPanel = new JPanel(new BorderLayout());
        limitData = new JCheckBox(getApplication().getLocalName("Limit by element / tree node ranges"));
        ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, limitData);
        primaryRangesPanel.add(limitData, BorderLayout.NORTH);
        // The ranges table model is wired under base id 3302, and the limit checkbox is wired
        // under 3301.
        ranges = new RangesWiredTableModel(getApplication(), getWiring(), 3302);
        BaseTable table = new BaseTable(ranges);
        table.setRowHeight(20);
        table.setHeaderHeight(40);
        table.setPreferredHeight(80);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
        // Only the insert-before and insert-after buttons are removed from the ranges toolbar; the
        // assembly's other buttons stay.
        assembly.getToolBar().remove(assembly.getInsertAfterRowButton());
        assembly.getToolBar().remove(assembly.getInsertBeforeRowButton());
        primaryRangesPanel.add(assembly, BorderLayout.CENTER);
        addWiredComponent(limitData, 3301);
        addWiredComponent(ranges, ranges.getBaseComponentId());
        // The secondary panel has to exist before getSecondaryRangesPanel is called for the second
        // tab just below.
        secondaryRangesPanel = new ReportRowLimitationsPanel(getApplication(), getWiring());
        JTabbedPane tp = ComponentFactory.createStandardTabbedPane(Color.blue, JTabbedPane.TOP);
        tp.add(getApplication().getLocalName("Primary"), primaryRangesPanel);
        tp.add(getApplication().getLocalName("Secondary"), getSecondaryRangesPanel());
        JPanel containerPanel = ComponentFactory.createLeftPanel(tp);
        panel.add(containerPanel, BorderLayout.WEST);
        // Keeps the tabbed container, not the whole card with its back navigator, for
        // getRangesPanelInternal.
        rangesPanel = containerPanel;
        return panel;
    }

    /**
     * Builds the bar at the top of each sub-page: a fixed 20x20 back button that shows the rows
     * card, then the given title label without a border.
     */
    public JToolBar createBackNavigator(JLabel label) {
        JToolBar topToolBar = new JToolBar();
        topToolBar.setRollover(true);
        topToolBar.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
        topToolBar.setFloatable(false);
        Dimension buttonDim = new Dimension(20, 20);
        ImageIcon icon = getApplication().getImage(UIConstants.ARROW_PREV_SMALL);
        ToolbarButton backButton = new ToolbarButton(icon);
        backButton.setRequestFocusEnabled(false);
        backButton.setMaximumSize(buttonDim);
        backButton.setMinimumSize(buttonDim);
        backButton.setPreferredSize(buttonDim);
        backButton.setToolTipText(getApplication().getLocalName("Back to Row definitions"));
        topToolBar.add(backButton);
        backButton.addActionListener(new BackButtonActionListener());
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setBorder(null);
        topToolBar.add(label);
        return topToolBar;
    }

    /**
     * Returns to the rows card; through switchTo, this also recomputes the enabled states.
     */
    private class BackButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            switchTo("rows");
        }
    }

    private JPanel createCalcPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createBackNavigator(cardLabels[1]), BorderLayout.NORTH);
        JPanel containerPanel = new JPanel(new SpringLayout());
        containerPanel.setBorder(ComponentFactory.createStandardTitledBorder("Calculation"));
        panel.add(containerPanel, BorderLayout.CENTER);
        overrideColCalc = new JCheckBox(getApplication().getLocalName("Override column formula if in conflict"));
        containerPanel.add(
                ComponentFactory.createFixedSizeComponent(250, STD_COMPONENT_HEIGHT, overrideColCalc));
        // formula
        Box formulaPanel = new Box(0);
        containerPanel.add(formulaPanel);
        formulaPanel.add(ComponentFactory.createFixedSizeLabel(
                getApplication().getLocalName("Formula"), 100, STD_COMPONENT_HEIGHT,
                4, false));
        // The formula field is limited to 500 characters.
        formula = ComponentFactory.createFixedSizeMaxCharsTextField(300, STD_COMPONENT_HEIGHT, 500);
        formulaPanel.add(ComponentFactory.createRA(1, 1));
        formulaPanel.add(formula);
        // row references
        rowReferences = ComponentFactory.createFixedSizeComboBox(300, STD_COMPONENT_HEIGHT, new Vector());
        // The two segment widths add up to the combo's fixed width of 300.
        int[] widths = {25, 275};
        rowReferences.setRenderer(new MultiSegmentComboBoxRenderer(getApplication(), widths, rowReferences));
        // Only the popup listener is registered, so a reference is inserted when the list closes,
        // not on every selection change. The combo itself is not wired and is refilled from the
        // level's rows.
        rowReferences.addPopupMenuListener(new RowReferencesActionListener());
        Box rowReferencesPanel = new Box(0);
        containerPanel.add(rowReferencesPanel);
        rowReferencesPanel.add(ComponentFactory.createFixedSizeLabel(
                getApplication().getLocalName("Row References"), 100, STD_COMPONENT_HEIGHT,
                4, false));
        rowReferencesPanel.add(ComponentFactory.createRA(1, 1));
        rowReferencesPanel.add(rowReferences);
        // make grid
        SpringUtilities.makeCompactGrid(containerPanel, 3, 1, 0, 0, 2, 2);
        addWiredComponent(overrideColCalc, 3303);
        addWiredComponent(formula, 3304);
        calcPanel = containerPanel;
        JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);
        return topPanel;
    }

    /**
     * Turns the chosen row into a formula reference. The selected index is used directly on
     * reportLevel.getRows(), so the combo must hold the same vector in the same order, as
     * setReportLevel and switchTo ensure.
     */
    private class RowReferencesActionListener implements ActionListener, PopupMenuListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (reportLevel == null) {
                return;
            }
            int i = rowReferences.getSelectedIndex();
            if (i < 0) {
                return;
            }
            // get selected report row and insert in formula
            ReportRow reportRow = reportLevel.getRows().elementAt(i);
            // References are built as "R" plus seqNo plus 1, so a row with sequence number 0 is
            // written as R1.
            int r = reportRow.getSeqNo();
            String newFormula = formula.getText();
            String checkCharacters = "(:/*+-";
            // If the formula already ends in one of ( : / * + -, the reference is appended as it
            // is; otherwise "+" is put in front. With seqNo 2, "R1*" becomes "R1*R3" and "R1"
            // becomes "R1+R3". An empty formula takes the else branch and becomes "+R3".
            if (newFormula.length() > 0 && checkCharacters.indexOf(newFormula.substring(newFormula.length() - 1)) >= 0) {
                newFormula += "R" + Integer.toString(r + 1);
            } else {
                newFormula += "+R" + Integer.toString(r + 1);
            }
            // references use the sequence number, not the description
            formula.setText(newFormula);
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // The event is ignored by actionPerformed, so passing null here is enough to trigger
            // the insertion.
            actionPerformed(null);
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

    private JPanel createFormatsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createBackNavigator(cardLabels[2]), BorderLayout.NORTH);
        JPanel containerPanel = new JPanel(new SpringLayout());
        JPanel fontAndColorPanel = new JPanel(new SpringLayout());
        containerPanel.add(fontAndColorPanel);
        fontAndColorPanel.setBorder(ComponentFactory.createStandardTitledBorder("Data Cell Font / Color"));
        fontFromColumn = new JCheckBox(getApplication().getLocalName("Use column font"));
        fontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, fontFromColumn));
        fontColorFromColumn = new JCheckBox(getApplication().getLocalName("Use column text color"));
        fontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, fontColorFromColumn));
        backgroundColorFromColumn = new JCheckBox(getApplication().getLocalName("Use column background color"));
        fontAndColorPanel.add(ComponentFactory.createFixedSizeComponent(200, 15, backgroundColorFromColumn));
        fontAndColor = new JFontAndColorChooser(getApplication());
        fontAndColorPanel.add(fontAndColor);
        // Four rows in one column: three "use column" checkboxes and the chooser below them.
        SpringUtilities.makeCompactGrid(fontAndColorPanel, 4, 1, 0, 0, 1, 1);
        JPanel otherPanel = new JPanel(new SpringLayout());
        containerPanel.add(otherPanel);
        otherPanel.setBorder(ComponentFactory.createStandardTitledBorder("Other formatting"));
        // noDecimals
        noDecimalsFromColumn = new JCheckBox(getApplication().getLocalName("Use decimals from column"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(170, 18, noDecimalsFromColumn));
        // no of decimals
        otherPanel.add(ComponentFactory.createFixedSizeLabel(
                getApplication().getLocalName("No. Decimals"), 75, 18, 4, false));
        noDecimals = ComponentFactory.createFixedSizeSpinner(40, 18);
        // Decimals range from 0 to 10 in steps of 1.
        noDecimals.setModel(new SpinnerNumberModel(0, 0, 10, 1));
        otherPanel.add(noDecimals);
        // currency symbol
        currSymbolFromColumn = new JCheckBox(getApplication().getLocalName("Use symbol from column"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(170, 18, currSymbolFromColumn));
        otherPanel.add(ComponentFactory.createFixedSizeLabel(
                getApplication().getLocalName("Currency/%"), 75, 18, 4, false));
        // The currency or percent symbol is limited to a single character.
        currencySymbol = ComponentFactory.createFixedSizeMaxCharsTextField(30, 18, 1);
        otherPanel.add(currencySymbol);
        reverseDisplayedSign = new JCheckBox(getApplication().getLocalName("Reverse displayed sign"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(170, 18, reverseDisplayedSign));
        // The grid for otherPanel is worked out from its component count divided by 3, so every
        // logical row must add exactly three components. These empty fillers pad the short rows;
        // the 21 components give 7 rows.
        otherPanel.add(ComponentFactory.createRA(0, 0));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        underscore = new JCheckBox(getApplication().getLocalName("Underscore"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(150, 18, underscore));
        doubleunderscore = new JCheckBox(getApplication().getLocalName("Double line"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(110, 18, doubleunderscore));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        overscore = new JCheckBox(getApplication().getLocalName("Overscore"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(150, 18, overscore));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        pageBreak = new JCheckBox(getApplication().getLocalName("Insert page break (printing)"));
        otherPanel.add(ComponentFactory.createFixedSizeComponent(150, 18, pageBreak));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        // row height
        height = ComponentFactory.createFixedSizeSpinner(40, 18);
        // Row height ranges from 0 to 200 in steps of 1.
        height.setModel(new SpinnerNumberModel(0, 0, 200, 1));
        Box heightBox = ComponentFactory.createLeftBox(
                ComponentFactory.createFixedSizeLabel(
                getApplication().getLocalName("Row Height"), 75, 18, 4, false));
        heightBox.add(ComponentFactory.createRA(1, 1));
        heightBox.add(height);
        otherPanel.add(heightBox);
        otherPanel.add(ComponentFactory.createRA(0, 0));
        otherPanel.add(ComponentFactory.createRA(0, 0));
        // arrange
        containerPanel.add(new JPanel());
        containerPanel.add(ComponentFactory.createRA(10, 10));
        containerPanel.add(ComponentFactory.createRA(10, 10));
        SpringUtilities.makeCompactGrid(otherPanel, otherPanel.getComponentCount() / 3, 3, 0, 0, 1, 1);
        SpringUtilities.makeCompactGrid(containerPanel, 2, 2, 0, 0, 0, 0);
        // wiring
        addWiredComponent(fontFromColumn, 3305);
        addWiredComponent(fontColorFromColumn, 3306);
        addWiredComponent(backgroundColorFromColumn, 3307);
        addWiredComponent(fontAndColor, 3308);
        addWiredComponent(noDecimalsFromColumn, 3309);
        addWiredComponent(noDecimals, 3310);
        addWiredComponent(currSymbolFromColumn, 3311);
        addWiredComponent(currencySymbol, 3312);
        addWiredComponent(reverseDisplayedSign, 3313);
        addWiredComponent(underscore, 3314);
        addWiredComponent(overscore, 3315);
        addWiredComponent(height, 3316);
        addWiredComponent(doubleunderscore, 3317);
        addWiredComponent(pageBreak, 3318);
        JPanel topPanel = ComponentFactory.createTopLeftPanel(containerPanel);
        topPanel.add(ComponentFactory.createRA(20, 20), BorderLayout.EAST);
        JScrollPane sp = new JScrollPane(topPanel);
        sp.setBorder(null);
        panel.add(sp, BorderLayout.CENTER);
        // Keeps the inner grid, not the scrolled card, for getFormatsPanelInternal.
        formatsPanel = containerPanel;
        return panel;
    }

    @Override
    public void setComponentStates() {
        // Controls are editable only when the user may design this report, a level is loaded and
        // that level is a pivot; otherwise the whole panel is disabled.
        if (getWiring().getDataModel().canDesignReport(getWiring().getReport())
                && reportLevel != null && reportLevel.isPivot()) {
            setEnabled(true);
            ReportRow reportRow = reportLevel.getCurrentReportRow();
            // With no current row, the sub-pages are disabled, but the rows table stays usable
            // unless the level is single-row, so a row can still be picked.
            if (reportRow == null) {
                setEnabled(false);
                reportRowsTableModel.getBaseTable().setEnabled(!reportLevel.isSingleRow());
                return;
            }
            // ok we have report row
            reportRowsTableModel.getBaseTable().setEnabled(!reportLevel.isSingleRow());

            // formats
            if (reportRow.getRowType() == 4) {
                fontFromColumn.setEnabled(false);
                fontColorFromColumn.setEnabled(false);
                fontAndColor.setEnabled(false, false, !backgroundColorFromColumn.isSelected());
                noDecimals.setEnabled(false);
                currencySymbol.setEnabled(false);
                reverseDisplayedSign.setEnabled(false);
                underscore.setEnabled(false);
                overscore.setEnabled(false);
                noDecimalsFromColumn.setEnabled(false);
                currSymbolFromColumn.setEnabled(false);
            } else {
                // Each part of the chooser (font, text color, background) is enabled only while
                // the matching "use column" box is unchecked.
                fontAndColor.setEnabled(!fontFromColumn.isSelected(), !fontColorFromColumn.isSelected(),
                        !backgroundColorFromColumn.isSelected());
                currencySymbol.setEnabled(!currSymbolFromColumn.isSelected());
                // Sign reversal and the decimals and symbol choices apply to row types 0, 1 and 2.
                // Underscore and overscore apply only to types 1 and 2, and any other type has all
                // of them disabled.
                reverseDisplayedSign.setEnabled(reportRow.getRowType() == 2
                        || reportRow.getRowType() == 0
                        || reportRow.getRowType() == 1);
                underscore.setEnabled(reportRow.getRowType() == 2
                        || reportRow.getRowType() == 1);
                overscore.setEnabled(reportRow.getRowType() == 2
                        || reportRow.getRowType() == 1);
                noDecimalsFromColumn.setEnabled(reportRow.getRowType() == 2
                        || reportRow.getRowType() == 0
                        || reportRow.getRowType() == 1);
                currSymbolFromColumn.setEnabled(reportRow.getRowType() == 2
                        || reportRow.getRowType() == 0
                        || reportRow.getRowType() == 1);
            }
            // ranges
            ranges.getBaseTable().setEnabled(limitData.isSelected());
            // rows by tree level without node ids: disable ranges and limit by ranges
            if (reportRow.getReportLevel().getType() == 2
                    && !reportRow.getReportLevel().getTreeLevel().isNodeId()) {
                ranges.getBaseTable().setEnabled(false);
                limitData.setEnabled(false);
            }
            getSecondaryRangesPanel().setComponentStates();
            // The double-line option is offered only while underscore is selected.
            doubleunderscore.setEnabled(underscore.isSelected() && underscore.isSelected());
        } else {
            setEnabled(false);
        }
    }

    public void rowObjectChanged(ReportRow row) {
    }

    @Override
    public void updateWiredComponents() {
        // The secondary panel keeps its own wired controls, so it is refreshed next. The null
        // check is there because that panel is only created during setupPanel.
        super.updateWiredComponents();
        if (getSecondaryRangesPanel() != null) {
            getSecondaryRangesPanel().updateWiredComponents();
        }
    }

    @Override
    public void updateWiredModel() {
        // Writes this panel's controls to the model, then the secondary panel's, with the same
        // null check.
        super.updateWiredModel();
        if (getSecondaryRangesPanel() != null) {
            getSecondaryRangesPanel().updateWiredModel();
        }
    }

    /**
     * Requires setupPanel to have run, because the secondary panel is used without a null check. A
     * null row still reaches the secondary panel and the refresh, but the labels keep their old
     * titles.
     */
    public void setCurrentRow(ReportRow row) {
        if (reportLevel != null) {
            reportLevel.setCurrentReportRow(row);
        }
        if (row != null) {
            for (int i = 0; i <= 2; i++) {
                cardLabels[i].setText(row.getRowTitle());
            }
        }
        getSecondaryRangesPanel().setReportRow(row);
        getSecondaryRangesPanel().updateWiredComponents();
        // Reloads every control wired with an id from 3301 to 3399, which covers the ids given
        // directly in this class for the limit box, calc fields and formats.
        getWiring().updateWiredComponents(3301, 3399);
    }

    public void switchTo(String destination) {
        // The reference list is refilled each time the calc card opens, so rows added or reordered
        // since the level was loaded appear in the list.
        if (reportLevel != null && destination.equals("calc")) {
            rowReferences.setVector(reportLevel.getRows());
        }
        stackController.show(this, destination);
        setComponentStates();
    }

    /**
     * Returns the tabbed ranges container, without its back navigator.
     */
    public JPanel getRangesPanelInternal() {
        return rangesPanel;
    }

    public RangesWiredTableModel getRangesTableModel() {
        return ranges;
    }

    public JPanel getCalcPanelInternal() {
        return calcPanel;
    }

    public JPanel getFormatsPanelInternal() {
        return formatsPanel;
    }

    /**
     * Exposes the row-height spinner, wired as 3316.
     */
    public JSpinner getHeightSpinner() {
        return height;
    }

    public ReportRowLimitationsPanel getSecondaryRangesPanel() {
        return secondaryRangesPanel;
    }
}
