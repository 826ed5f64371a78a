/*
 * Builds the general details tab of the report designer. It lays out four titled sections in a
 * two-by-two grid inside a scroll pane: primary data source, standard formats, a note with
 * read-only last-update fields, and attributes with rounding. setupPanel creates every control and
 * registers each one through addWiredComponent under a fixed integer key. setComponentStates reads
 * those controls, so it can run only after setupPanel; enter calls it. The views combo starts
 * empty and is filled only by setComponentStates, which uses the selectedClass field to remember
 * which class's views are already loaded.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignControls;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

public class ReportDesignDetailsPanel extends ReportAbstractDesignComponentPanel {

    private JCheckBox negativesInBrackets;
    private JCheckBox verticalGrid;
    private JCheckBox horizontalGrid;
    private JCheckBox dropEmptyRows;
    private JCheckBox dropEmptyConsolidatedRows;
    private JComboBox roundingFactors;
    private JSpinner roundingDecimals;
    private SearchableComboBox classes;
    private SearchableComboBox views;
    /**
     * The class whose views are currently loaded into the views combo. It is reset to an
     * empty-named outline whenever Class mode is selected, so that switching to View mode and
     * choosing any class reloads the list.
     */
    private ClassOutline selectedClass = new ClassOutline("");
    /**
     * Both buttons share one ButtonGroup, so exactly one of class or view is chosen as the primary
     * data source.
     */
    private JRadioButton viewsRB, classesRB;
    private JCheckBox overrideStandardColorAndFonts;
    private JFontAndColorChooser fontAndColor;
    private MenuTextArea commentTA;
    private JTextField whoLastUpdated;
    private JTextField whenLastUpdated;

    public ReportDesignDetailsPanel(Application application, ReportDesignWiredDataModel wiring) {
        super(application, wiring);
    }

    /**
     * makeCompactGrid fills cells row by row, so the order of the adds fixes the positions: data
     * source top-left, formats top-right, note bottom-left, attributes bottom-right.
     */
    protected void setupPanel() {

        JPanel topPanel = new JPanel(new SpringLayout());

        topPanel.add(createDataSourcePanel());
        topPanel.add(createFormattingPanel());
        topPanel.add(createCommentPanel());
        topPanel.add(createAttributesPanel());

        SpringUtilities.makeCompactGrid(topPanel, 2, 2, 0, 0, 0, 0);

        // The sections are built from fixed-size components, and the scroll pane keeps all of them
        // reachable when the tab is smaller than the grid.
        add(new JScrollPane(ComponentFactory.createTopLeftPanel(topPanel)), BorderLayout.CENTER);
    }

    /**
     * Lays out a single column of seven cells: the five checkboxes, a spacer, and the rounding
     * sub-panel. The row count passed to makeCompactGrid must match the number of components
     * added; adding a control without raising it breaks the grid.
     */
    private JPanel createAttributesPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Attributes")));
        panel.setLayout(new SpringLayout());

        negativesInBrackets = new JCheckBox(getApplication().getLocalName("Negatives in brackets"));
        verticalGrid = new JCheckBox(getApplication().getLocalName("Vertical grid"));
        horizontalGrid = new JCheckBox(getApplication().getLocalName("Horizontal grid"));
        dropEmptyRows = new JCheckBox(getApplication().getLocalName("Drop empty rows"));
        dropEmptyConsolidatedRows = new JCheckBox(getApplication().getLocalName("Drop empty consolidated rows"));

        JPanel roundingPanel = new JPanel();
        roundingPanel.setLayout(new SpringLayout());
        roundingPanel.setBorder(ComponentFactory.createStandardTitledBorder("Rounding", Color.black));
        // The rounding sub-panel is a two-by-two grid of label and control pairs: Factor with its
        // combo, then Decimals with the spinner wrapped in a horizontal box.
        roundingPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Factor"), 60, STD_COMPONENT_HEIGHT, 4, false));
        roundingFactors = ComponentFactory.createFixedSizeComboBox(75, STD_COMPONENT_HEIGHT, CommonListsClient.getRoundingFactorsList(getApplication()));
        roundingPanel.add(roundingFactors);
        roundingPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Decimals"), 60, STD_COMPONENT_HEIGHT, 4, false));
        roundingDecimals = ComponentFactory.createFixedSizeSpinner(40, STD_COMPONENT_HEIGHT);
        // The spinner's range is 0 to 10 in steps of 1, starting at 0.
        roundingDecimals.setModel(new SpinnerNumberModel(0, 0, 10, 1));
        Box roundingBox = new Box(BoxLayout.X_AXIS);
        roundingBox.add(roundingDecimals);
        roundingPanel.add(roundingBox);
        SpringUtilities.makeCompactGrid(roundingPanel, 2, 2, 0, 0, 1, 1);


        panel.add(ComponentFactory.createFixedSizeComponent(170, STD_COMPONENT_HEIGHT, negativesInBrackets));
        panel.add(ComponentFactory.createFixedSizeComponent(170, STD_COMPONENT_HEIGHT, verticalGrid));
        panel.add(ComponentFactory.createFixedSizeComponent(170, STD_COMPONENT_HEIGHT, horizontalGrid));
        panel.add(ComponentFactory.createFixedSizeComponent(170, STD_COMPONENT_HEIGHT, dropEmptyRows));
        Box erb = ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(170, STD_COMPONENT_HEIGHT, dropEmptyConsolidatedRows));
        // Inserting a filler at index 0 indents this checkbox. This shows that it depends on
        // dropEmptyRows, which setComponentStates uses to enable it.
        erb.add(ComponentFactory.createFiller(STD_COMPONENT_HEIGHT, 0), 0);
        panel.add(erb);
        panel.add(ComponentFactory.createRA(0, 10));
        panel.add(roundingPanel);

        SpringUtilities.makeCompactGrid(panel, 7, 1, 0, 0, 0, 0);

        // These keys are the only link between each control and the wiring; the two drop-empty
        // checkboxes use 1143 and 1144, outside the 1110–1114 run.
        addWiredComponent(negativesInBrackets, 1110);
        addWiredComponent(verticalGrid, 1111);
        addWiredComponent(horizontalGrid, 1112);
        addWiredComponent(roundingFactors, 1113);
        addWiredComponent(roundingDecimals, 1114);
        addWiredComponent(dropEmptyRows, 1143);
        addWiredComponent(dropEmptyConsolidatedRows, 1144);

        return panel;
    }

    /**
     * The Class button starts selected, and the class combo is filled from the design elements.
     * The views combo starts with an empty vector and is filled later by setComponentStates.
     */
    private JPanel createDataSourcePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Primary data source")));
        panel.setLayout(new SpringLayout());

        classesRB = new JRadioButton(getApplication().getLocalName("Class"), true);
        panel.add(ComponentFactory.createFixedSizeComponent(70, STD_COMPONENT_HEIGHT, classesRB));
        classes = ComponentFactory.createFixedSizeComboBox(180, STD_COMPONENT_HEIGHT, getDesignElements().getClasses());
        panel.add(classes);

        viewsRB = new JRadioButton(getApplication().getLocalName("View"), false);
        panel.add(ComponentFactory.createFixedSizeComponent(70, STD_COMPONENT_HEIGHT, viewsRB));
        views = ComponentFactory.createFixedSizeComboBox(180, STD_COMPONENT_HEIGHT, new Vector());
        panel.add(views);
        ButtonGroup bg = new ButtonGroup();
        bg.add(classesRB);
        bg.add(viewsRB);

        SpringUtilities.makeCompactGrid(panel, 2, 2, 0, 0, 1, 3);

        // The ButtonGroup itself is registered, not the individual radio buttons, so the
        // class-or-view choice is wired as a single value.
        addWiredComponent(bg, 1120);
        addWiredComponent(classes, 1121);
        addWiredComponent(views, 1122);

        return panel;
    }

    /**
     * The chooser sits under the override checkbox in one column, and setComponentStates disables
     * it whenever the checkbox is not ticked.
     */
    private JPanel createFormattingPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Standard Formats")));
        panel.setLayout(new SpringLayout());

        overrideStandardColorAndFonts = new JCheckBox(getApplication().getLocalName("Override standard font / colors"));
        panel.add(ComponentFactory.createFixedSizeComponent(190, STD_COMPONENT_HEIGHT, overrideStandardColorAndFonts));
        fontAndColor = new JFontAndColorChooser(getApplication());
        panel.add(fontAndColor);

        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 1, 1);

        addWiredComponent(overrideStandardColorAndFonts, 1130);
        addWiredComponent(fontAndColor, 1131);

        return panel;
    }

    /**
     * The note text area wraps at word boundaries and is editable. The who and when fields below
     * it are read-only, so their contents arrive only through wiring keys 1141 and 1142.
     */
    private JPanel createCommentPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Note")));
        panel.setLayout(new SpringLayout());

        commentTA = new MenuTextArea(getDataModel().getModule().getMenuManager());
        commentTA.setEditable(true);
        commentTA.setWrapStyleWord(true);
        commentTA.setLineWrap(true);
        commentTA.setCharLimit(2000);
        panel.add(ComponentFactory.createFixedSizeTextArea(250, 150, commentTA), BorderLayout.CENTER);

        JPanel datesPanel = new JPanel();
        panel.add(datesPanel);
        datesPanel.setLayout(new SpringLayout());

        datesPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Who last updated"), 120, STD_COMPONENT_HEIGHT, 4, false));
        whoLastUpdated = ComponentFactory.createFixedSizeTextField(129, STD_COMPONENT_HEIGHT);
        whoLastUpdated.setEditable(false);
        datesPanel.add(whoLastUpdated);
        datesPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("When last updated"), 120, STD_COMPONENT_HEIGHT, 4, false));
        whenLastUpdated = ComponentFactory.createFixedSizeTextField(129, STD_COMPONENT_HEIGHT);
        whenLastUpdated.setEditable(false);
        datesPanel.add(whenLastUpdated);
        SpringUtilities.makeCompactGrid(datesPanel, 2, 2, 0, 0, 1, 1);

        // The 10-pixel vertical pad separates the text area from the last-update grid beneath it.
        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 10);

        addWiredComponent(commentTA, 1140);
        addWiredComponent(whoLastUpdated, 1141);
        addWiredComponent(whenLastUpdated, 1142);

        return panel;
    }

    /**
     * If the user may not design this report, the whole panel is disabled and no other rule is
     * evaluated. Otherwise the panel is enabled and each dependent control is adjusted in turn.
     */
    protected void setComponentStates() {
        if (!getDataModel().canDesignReport(getWiring().getReport())) {
            setEnabled(false);
            return;
        } else {
            setEnabled(true);
        }

        // Selected index 0 or 1 (or -1 when nothing is selected) disables the decimals spinner.
        if (roundingFactors.getSelectedIndex() <= 1) {
            roundingDecimals.setEnabled(false);
        }

        // With no classes available, neither combo can be used, and the view-loading branch below
        // is skipped.
        if (classes.getItemCount() == 0) {
            classes.setEnabled(false);
            views.setEnabled(false);
        } else if (classesRB.isSelected()) {
            views.setVector(new Vector());
            selectedClass = new ClassOutline("");
            views.setEnabled(false);
        } else {
            // In View mode the views are reloaded only when the selected class differs from the
            // last one loaded, so repeated calls do not reset the user's view choice.
            ClassOutline co = (ClassOutline) classes.getSelectedItem();
            if (!co.equals(selectedClass)) {
                selectedClass = co;

                views.setVector(co.getViews());

                // If the column source is not in the list of view, we must set it to something
                View cview = getWiring().getReport().getReportDefinition().getReportControl().getColumnSourceView();
                // When the report's column-source view is not among the new class's views, it is
                // replaced. The replacement is the combo's selected item, or a placeholder view
                // with an empty-named class when the class has no views. syncModel then propagates
                // the change through the report definition.
                if (!co.getViews().contains(cview)) {
                    View view = new View(new ClassOutline(""), "");
                    if (views.getItemCount() > 0) {
                        view = (View) views.getSelectedItem();
                    }
                    getWiring().getReport().getReportDefinition().getReportControl().setColumnSourceView(view);
                    getWiring().getReport().getReportDefinition().syncModel();
                }
            }
        }
        // Once the report has class-view columns or at least one report level, all four
        // data-source controls are disabled, which freezes the source. This runs after the view
        // reload above.
        if (getWiring().getReport().getReportDefinition().isClassViewColumns() || (getWiring().getReport().getReportDefinition().getReportLevels().size() > 0)) {
            views.setEnabled(false);
            classes.setEnabled(false);
            classesRB.setEnabled(false);
            viewsRB.setEnabled(false);
        }

        if (!overrideStandardColorAndFonts.isSelected()) {
            fontAndColor.setEnabled(false);
        }

        // For example, unticking dropEmptyRows immediately disables dropEmptyConsolidatedRows, and
        // ticking it re-enables it.
        dropEmptyConsolidatedRows.setEnabled(dropEmptyRows.isSelected());
    }

    protected void setComponentLists() {
    }

    public int getIndex() {
        return 0;
    }

    /**
     * States are recomputed each time the panel is entered, so changes made on other designer
     * tabs, such as adding report levels, are reflected here.
     */
    public void enter() {
        setComponentStates();
    }

    public void exit() {
    }
}
