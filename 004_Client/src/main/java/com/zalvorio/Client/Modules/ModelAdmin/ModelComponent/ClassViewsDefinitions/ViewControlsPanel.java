/*
 * Edits the control settings of a view definition: editing permissions, balancing mode,
 * formatting, column widths and related add-ins. setupPanel builds four titled groups in a grid
 * with the add-ins table below, and registers each control with the wiring under a numeric id so
 * values move between controls and the view definition. setComponentStates then enables or
 * disables controls from the wiring's editability, the class outline's limits and the current
 * check box selections.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.FontsComboBox.JFontComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

public class ViewControlsPanel
extends ViewAbstractPanel implements ActionListener, DocumentListener, ChangeListener {
    private JCheckBox allowLineItemEdits;
    private JCheckBox allowBalanceEdits;
    private JCheckBox summarized;
    private JCheckBox useForReporting;
    private JCheckBox allowRowDeleteForLockedColumns;
    private JCheckBox overrideStandardWidths;
    private JCheckBox showElementId;
    private JSpinner elementDescColWidth;
    private JSpinner stdColWidth;
    /**
     * Three mutually exclusive balancing choices: index 0 unbalanced, 1 per section, 2 whole view.
     */
    private JRadioButton[] balancingRadioButtons;
    private JCheckBox overrideStandardColorAndFonts;
    private JCheckBox showGrid;
    private JColorComboBox lhsColor;
    private JColorComboBox nonUpdateableCellColor;
    private JFontComboBox defaultFont;
    private BaseTable addInsTable;

    public ViewControlsPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel) {
        super(application, wiring, dataModel);
    }

    /**
     * Called from the superclass constructor. The four groups fill a 2 by 2 grid row by row
     * (Controls and Balancing on top, Formatting and Widths below), and the add-ins table sits
     * under the grid in a vertical box inside a scroll pane.
     */
    protected void setupPanel() {
        Box box = new Box(BoxLayout.Y_AXIS);
        JPanel containerPanel = new FocusTraversalPanel(new SpringLayout());
        JScrollPane sp = ComponentFactory.createTopLeftScrollPane(box);
        add(sp, BorderLayout.CENTER);
        try {
            //the controls
            containerPanel.add(createControlsPanel());
            containerPanel.add(createBalancingPanel());
            containerPanel.add(createFormatsPanel());
            containerPanel.add(createWidthsPanel());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        SpringUtilities.makeCompactGrid(containerPanel, 2,2, 0,0, 0,0);
        box.add(containerPanel);
        box.add(createAddInsPanel());
        // The header-level check box takes focus first.
        setInitFocusComponent(allowBalanceEdits);
    }

    /**
     * Five check boxes stacked vertically at a fixed 290 pixel width, wired under ids 101, 102,
     * 103, 115 and 116.
     */
    private JPanel createControlsPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Controls")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        allowBalanceEdits = new JCheckBox(
            getApplication().getLocalName("Allow updates at header level"));
        allowLineItemEdits = new JCheckBox(
            getApplication().getLocalName("Allow updates at line-item level"));
        summarized = new JCheckBox(
            getApplication().getLocalName("Summarized View (non-editable)"));
        useForReporting = new JCheckBox(
            getApplication().getLocalName("Use as source for reporting"));
        allowRowDeleteForLockedColumns = new JCheckBox(
            getApplication().getLocalName("Allow rows to be deleted when locked columns"));
        panel.add(ComponentFactory.createFixedSizeComponent(290, STD_COMPONENT_HEIGHT-2, allowBalanceEdits));
        panel.add(ComponentFactory.createFixedSizeComponent(290, STD_COMPONENT_HEIGHT-2, allowLineItemEdits));
        panel.add(ComponentFactory.createFixedSizeComponent(290, STD_COMPONENT_HEIGHT-2, summarized));
        panel.add(ComponentFactory.createFixedSizeComponent(290, STD_COMPONENT_HEIGHT-2, useForReporting));
        panel.add(ComponentFactory.createFixedSizeComponent(290, STD_COMPONENT_HEIGHT-2, allowRowDeleteForLockedColumns));
        addWiredComponent(allowBalanceEdits, 101);
        addWiredComponent(allowLineItemEdits, 102);
        addWiredComponent(summarized, 103);
        addWiredComponent(useForReporting, 115);
        addWiredComponent(allowRowDeleteForLockedColumns, 116);
        return panel;
    }

    /**
     * A four-row, two-column grid. Empty panels fill the right cell of the two check box rows so
     * each check box gets its own row. The returned wrapper, not the inner grid, carries the
     * titled border.
     */
    private JPanel createWidthsPanel() {
        JPanel panel = new JPanel();
        JPanel wpanel = ComponentFactory.createTopLeftPanel(panel);
        wpanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Widths")));
        panel.setLayout(new SpringLayout());
        overrideStandardWidths = new JCheckBox(
            getApplication().getLocalName("Override standard widths"));
        panel.add(ComponentFactory.createFixedSizeComponent(170, STD_COMPONENT_HEIGHT-2, overrideStandardWidths));
        panel.add(new JPanel());
        showElementId = new JCheckBox(
            getApplication().getLocalName("Display element Id"));
        panel.add(ComponentFactory.createFixedSizeComponent(150, STD_COMPONENT_HEIGHT-2, showElementId));
        panel.add(new JPanel());
        panel.add(ComponentFactory.createFixedSizeLabel(
            getApplication().getLocalName("Element Desc. Column Width"), 120, 18, SwingConstants.RIGHT, false));
        elementDescColWidth = ComponentFactory.createFixedSizeSpinner(40, STD_COMPONENT_HEIGHT-2);
        // Description width runs from 0 to 400 in steps of 5, starting at 1.
        elementDescColWidth.setModel(new SpinnerNumberModel(1, 0, 400, 5));
        panel.add(elementDescColWidth);
        panel.add(ComponentFactory.createFixedSizeLabel(
            getApplication().getLocalName("Data Column Width"), 100, 18, SwingConstants.RIGHT, false));
        stdColWidth = ComponentFactory.createFixedSizeSpinner(40, STD_COMPONENT_HEIGHT-2);
        // Data column width runs from 0 to 250 in steps of 5, starting at 1.
        stdColWidth.setModel(new SpinnerNumberModel(1, 0, 250, 5));
        panel.add(stdColWidth);
        addWiredComponent(overrideStandardWidths, 110);
        addWiredComponent(showElementId, 111);
        addWiredComponent(elementDescColWidth, 112);
        addWiredComponent(stdColWidth, 113);
        SpringUtilities.makeCompactGrid(panel, 4, 2, 0, 0, 2, 2);
        return wpanel;
    }

    /**
     * Declared to throw, and setupPanel catches this, so a failure here stops the rest of the
     * panel from being built.
     */
    private JPanel createFormatsPanel()
    throws Exception {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Formatting")));
        panel.setLayout(new SpringLayout());
        overrideStandardColorAndFonts = new JCheckBox(
            getApplication().getLocalName("Override standard formatting"));
        panel.add(ComponentFactory.createFixedSizeComponent(180, STD_COMPONENT_HEIGHT-2, overrideStandardColorAndFonts));
        panel.add(new JPanel());
        showGrid = new JCheckBox(
            getApplication().getLocalName("Show grid"));
        panel.add(ComponentFactory.createFixedSizeComponent(150, STD_COMPONENT_HEIGHT-2, showGrid));
        panel.add(new JPanel());
        // The colour and font rows are taller than the check box rows to fit the combo boxes.
        int stdHeight = 31;
        panel.add(ComponentFactory.createFixedSizeLabel(
            getApplication().getLocalName("Color for Element / Description Columns"), 200, stdHeight, SwingConstants.RIGHT, false));
        lhsColor = new JColorComboBox(getApplication(), getColorComboIcon());
        panel.add(ComponentFactory.createFixedSizeComponent(85, stdHeight, lhsColor));
        panel.add(ComponentFactory.createFixedSizeLabel(
            getApplication().getLocalName("Color for non-updateable cells"), 200, stdHeight, SwingConstants.RIGHT, false));
        nonUpdateableCellColor = new JColorComboBox(getApplication(), getColorComboIcon());
        panel.add(ComponentFactory.createFixedSizeComponent(65, stdHeight, nonUpdateableCellColor));
        panel.add(ComponentFactory.createFixedSizeLabel(
            getApplication().getLocalName("Font"), 155, stdHeight, SwingConstants.RIGHT, false));
        defaultFont = new JFontComboBox(getApplication());
        panel.add(ComponentFactory.createFixedSizeComponent(75, stdHeight, defaultFont));
        addWiredComponent(overrideStandardColorAndFonts, 105);
        addWiredComponent(showGrid, 109);
        addWiredComponent(lhsColor, 106);
        addWiredComponent(nonUpdateableCellColor, 107);
        addWiredComponent(defaultFont, 108);
        SpringUtilities.makeCompactGrid(panel, 5, 2, 0, 0, 2, 1);
        return panel;
    }

    /**
     * The radio buttons share one ButtonGroup, and the group, not each button, is wired under id
     * 114.
     */
    private JPanel createBalancingPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Balancing")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        ButtonGroup bg = new ButtonGroup();
        balancingRadioButtons = new JRadioButton[3];
        // Labels follow the array index, and the index order is the order of the choices.
        for (int i=0; i<=2; i++) {
            balancingRadioButtons[i] = new JRadioButton();
            if (i == 0)
                balancingRadioButtons[0].setText(getApplication().getLocalName("Allow unbalanced"));
            if (i == 1)
                balancingRadioButtons[1].setText(getApplication().getLocalName("Balance each section"));
            if (i == 2)
                balancingRadioButtons[2].setText(getApplication().getLocalName("Balance whole view"));
            panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, balancingRadioButtons[i]));
            bg.add(balancingRadioButtons[i]);
        }
        addWiredComponent(bg, 114);
        return panel;
    }

    /**
     * The table model shares this panel's wiring and data model and is registered as the wired
     * component, under the same id 104 it reports itself.
     */
    private JPanel createAddInsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Addins")));

        AddInRelationshipsTableModel tm =
            new AddInRelationshipsTableModel(getApplication(), getWiring(), getDataModel());
        addInsTable = new BaseTable(tm);
        addInsTable.setRowHeight(20);
        addInsTable.setHeaderHeight(20);
        // With no column renderer, the table falls back to its default renderer for the column
        // class, which the model reports as ImageIcon for the icon column.
        addInsTable.getColumnModel().getColumn(0).setCellRenderer(null);
        addInsTable.setPreferredHeight(160);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), addInsTable);
        // The toolbar is dropped because the model allows no row inserts or deletes.
        assembly.removeToolBar();
        addWiredComponent(tm, 104);
        // In the west region the table keeps its preferred width instead of stretching across the
        // panel.
        panel.add(assembly, BorderLayout.WEST);
        return panel;
    }

    /**
     * No control here needs a list of values loaded.
     */
    protected void setComponentLists() {
    }

    /**
     * Everything is enabled first, and each later rule can only disable, so a control stays off if
     * any rule applies. For example, with Summarized ticked, the balancing buttons and both update
     * check boxes are off whatever else is set.
     */
    protected void setComponentStates() {
        // A read-only wiring disables the whole panel and skips every other rule.
        if (!getWiring().isEditable()) {
            setEnabled(false);
            return;
        }
        setEnabled(true);
        if (summarized.isSelected()) {
            for (int i=0; i<balancingRadioButtons.length; i++) {
                // Entries that were never created are skipped.
                if (balancingRadioButtons[i] != null)
                    balancingRadioButtons[i].setEnabled(false);
            }
            allowBalanceEdits.setEnabled(false);
            allowLineItemEdits.setEnabled(false);
        }
        // Balancing only matters when some updates are allowed, so with neither update box ticked
        // the choices are locked.
        if (!allowBalanceEdits.isSelected() && !allowLineItemEdits.isSelected()) {
            for (int i=0; i<balancingRadioButtons.length; i++) {
                if (balancingRadioButtons[i] != null)
                    balancingRadioButtons[i].setEnabled(false);
            }
        }
        // The class outline can forbid header or line-item updates, and that overrides the view's
        // own ticks.
        ClassOutline co = getWiring().getViewDefinition().getView().getClassOutline();
        if (!co.isAllowUpdateHeader())
            allowBalanceEdits.setEnabled(false);
        if (!co.isAllowUpdateLines())
            allowLineItemEdits.setEnabled(false);
        // Width and formatting details are editable only while their override box is ticked.
        if (!overrideStandardWidths.isSelected()) {
            showElementId.setEnabled(false);
            elementDescColWidth.setEnabled(false);
            stdColWidth.setEnabled(false);
        }
        if (!overrideStandardColorAndFonts.isSelected()) {
            showGrid.setEnabled(false);
            lhsColor.setEnabled(false);
            nonUpdateableCellColor.setEnabled(false);
            defaultFont.setEnabled(false);
        }
        // Once reports use the view, its reporting flag can no longer be changed here.
        useForReporting.setEnabled(!getWiring().getViewDefinition().getViewControl().isUsedByReports());
    }
}
