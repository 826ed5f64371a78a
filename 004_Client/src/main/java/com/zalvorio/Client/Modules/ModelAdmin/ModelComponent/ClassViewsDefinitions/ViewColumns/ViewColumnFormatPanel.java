/*
 * Edits the display format of one view column through titled groups: three header-label fields, an
 * override toggle with a font/colour chooser and a width spinner, a currency-symbol group and a
 * decimals group. Each control is registered through addWiredComponent under a numeric id while
 * its group is built. setupPanel must therefore run before setViewColumn, because
 * setComponentStates dereferences the controls created there. setViewColumn stores the column,
 * refreshes the wired controls, then works out which controls are enabled from the column and the
 * current checkbox selections.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ViewColumnFormatPanel extends ViewAbstractPanel {
    /**
     * Column being edited; null means none is selected, and setComponentStates then disables the
     * whole panel.
     */
    private ViewColumn viewColumn;
    private ViewColumnsTableModel tableModel;

    /* Column header labels */
    private JTextField[] descriptions;

    /* Currency */
    private JCheckBox displaySymbol;
    private JCheckBox firstLineOnly;
    private JTextField csymbol;

    /* Decimals */
    private JCheckBox overrideClassDecimals;
    private JSpinner noDecimals;

    /* Displays */
    private JCheckBox overrideDefaults;
    private JFontAndColorChooser fontAndColor;
    private JSpinner widths;

    public ViewColumnFormatPanel(Application application,
                                 ViewDefinitionWiring wiring,
                                 ModelAdminDataModel dataModel,
                                 ViewColumnsTableModel tableModel) {
        super(application, wiring, dataModel);
        this.tableModel = tableModel;
    }

    /**
     * The order matters: setComponentStates reads the selection of displaySymbol,
     * overrideClassDecimals and overrideDefaults, so it runs after updateWiredComponents has
     * filled the controls for the new column.
     */
    public void setViewColumn(ViewColumn viewColumn) {
        this.viewColumn = viewColumn;
        updateWiredComponents();
        setComponentStates();
    }

    @Override
    public void setupPanel() {
        JPanel containerPanel = new FocusTraversalPanel(new SpringLayout());
        JScrollPane sp = ComponentFactory.createTopLeftScrollPane(containerPanel);
        add(sp, BorderLayout.CENTER);

        containerPanel.add(createDescriptionsPanel());
        containerPanel.add(createFormatsPanel());
        containerPanel.add(createCurrencyPanel());
        containerPanel.add(createDecimalsPanel());
        // The four groups fill the 2 x 2 grid row by row, with no padding between cells: header
        // labels and formats on top, currency and decimals below.
        SpringUtilities.makeCompactGrid(containerPanel,
                                        2, 2,
                                        0, 0,
                                        0, 0);
    }

    private JPanel createDescriptionsPanel() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Column Header Labels")));

        // Exactly three header-label lines. The loop wires them to consecutive ids 350, 351 and
        // 352, so changing the array length also changes which ids are used.
        descriptions = new JTextField[3];

        for(int i=0; i<descriptions.length; i++) {
            descriptions[i] = ComponentFactory.createFixedSizeMaxCharsTextField(200, 20, 80);
            panel.add(descriptions[i]);
            addWiredComponent(descriptions[i], 350+i);
        }

        // One field per row, with 2 pixels of vertical padding between rows.
        SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 2);
        return panel;
    }

    private JPanel createCurrencyPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Currency / % Symbol")));
        panel.setLayout(new SpringLayout());

        /* Components */
        displaySymbol = new JCheckBox(getApplication().getLocalName("Display symbol"));
        firstLineOnly = new JCheckBox(getApplication().getLocalName("Display symbol on first line only"));
        JPanel symbolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        symbolPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Symbol"), 75, 20, SwingConstants.RIGHT, false));

        csymbol = ComponentFactory.createFixedSizeMaxCharsTextField(30, 20, 1);
        symbolPanel.add(csymbol);

        /* Add to Panel */
        panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, displaySymbol));
        panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, firstLineOnly));
        panel.add(symbolPanel);
        SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 0);

        /* Wire Up */
        addWiredComponent(displaySymbol, 305);
        addWiredComponent(firstLineOnly, 307);
        addWiredComponent(csymbol, 306);
        return panel;
    }

    private JPanel createDecimalsPanel() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Decimals")));
        /* Components */
        overrideClassDecimals = new JCheckBox(getApplication().getLocalName("Override defaults"));
        JPanel decimalsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        decimalsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("No. Decimals"), 100, 18, SwingConstants.RIGHT, false));
        noDecimals = ComponentFactory.createFixedSizeSpinner(40, 18);
        // The decimal count starts at 0 and is limited to 0..10 in steps of 1.
        noDecimals.setModel(new SpinnerNumberModel(0, 0, 10, 1));
        decimalsPanel.add(noDecimals);

        /* Add to Panel */
        panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, overrideClassDecimals));
        panel.add(decimalsPanel);
        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);

        /* Wire Up */
        addWiredComponent(overrideClassDecimals, 308);
        addWiredComponent(noDecimals, 309);
        return panel;
    }

    private JPanel createFormatsPanel() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Formats")));

        /* Components */
        overrideDefaults = new JCheckBox(getApplication().getLocalName("Override defaults"));
        fontAndColor = new JFontAndColorChooser(getApplication());

        /* Widths */
        JPanel widthsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        widthsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column width"), 100, 18, SwingConstants.RIGHT, false));
        widths = ComponentFactory.createFixedSizeSpinner(40, 18);
        // Width starts at 1 but steps by 5 within 0..250. The up arrow gives 6, 11, 16 and so on.
        // The down arrow from 1 does nothing, because 1 - 5 falls below the minimum of 0.
        widths.setModel(new SpinnerNumberModel(1, 0, 250, 5));
        widthsPanel.add(ComponentFactory.createRA(2, 0));
        widthsPanel.add(widths);

        /* Add to Panel */
        panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT-2, overrideDefaults));
        panel.add(fontAndColor);
        panel.add(widthsPanel);
        SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 3);

        /* Wire Up */
        addWiredComponent(overrideDefaults, 311);
        addWiredComponent(fontAndColor, 312);
        addWiredComponent(widths, 315);
        return panel;
    }

    @Override
    public void setComponentStates() {

        // The whole panel is disabled when the wiring is not editable, no column is selected, or
        // the column's type is 9. Any of these returns early, so the per-group rules below never
        // see a null viewColumn.
        if (!(getWiring().isEditable() && viewColumn != null && viewColumn.getColumnType() != 9)) {
            setEnabled(false);
            return;
        } else {
            setEnabled(true);
        }

        /* Currency */
        if (!viewColumn.isNumericColumn()) {
            displaySymbol.setEnabled(false);
            firstLineOnly.setEnabled(false);
            csymbol.setEnabled(false);
        } else if (!displaySymbol.isSelected()) {
            firstLineOnly.setEnabled(false);
            csymbol.setEnabled(false);
        }

        /* Decimals */

        if (!viewColumn.isNumericColumn()) {
            overrideClassDecimals.setEnabled(false);
            noDecimals.setEnabled(false);
        } else if (!overrideClassDecimals.isSelected()) {
            noDecimals.setEnabled(false);
        }

        /* Displays */
        if (!overrideDefaults.isSelected()) {
            fontAndColor.setEnabled(false);
            widths.setEnabled(false);
        }
    }

    /**
     * No list content is loaded for this panel.
     */
    @Override
    public void setComponentLists() {
    }
}
