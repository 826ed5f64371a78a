package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

/**
 * The settings of the project details report: the sections it shows, in which order and with
 * which page breaks, the capital class columns its budgets include and the group each is printed
 * under, the level of detail of the expenditures and funding budgets, and whether only the first
 * image of the gallery is printed.
 */
public class ProjectDetailsPanel extends AdministrationAbstractWiredPanel {

    // Set in setupPanel, which the super constructor calls: no initializers here
    private SectionsTableModel sectionsTableModel;
    private ColumnsTableModel columnsTableModel;

    public ProjectDetailsPanel(Application application, AdministrationWiredDataModel wiring, Module module) {
        super(application, wiring, module);
    }

    protected void setupPanel() {
        sectionsTableModel = new SectionsTableModel(getApplication(), getWiring(), 45000);
        BaseTable sectionsTable = new BaseTable(sectionsTableModel);
        sectionsTable.setRowHeight(20);
        sectionsTable.setHeaderHeight(20);
        sectionsTable.setPreferredHeight(200);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), sectionsTable);
        sectionsTableModel.createUpDownButtons();
        JPanel sectionsPanel = new JPanel(new BorderLayout());
        sectionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Sections")));
        sectionsPanel.add(assembly, BorderLayout.CENTER);
        addWiredComponent(sectionsTableModel, 45000);

        // The columns' changes mark the report parameters changed, as the sections' do
        columnsTableModel = new ColumnsTableModel(getApplication(), getWiring(), 45000);
        JPanel columnsPanel = new JPanel(new BorderLayout());
        columnsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Budget Columns")));
        columnsPanel.add(createTableAssembly(columnsTableModel, 100), BorderLayout.CENTER);
        addWiredComponent(columnsTableModel, 45000);

        Box budgets = new Box(BoxLayout.X_AXIS);
        budgets.add(createBudgetLevelPanel(getApplication().getLocalName("Expenditures"), 45100));
        budgets.add(createBudgetLevelPanel(getFundingLabelString(), 45200));

        JCheckBox firstImageOnly = new JCheckBox(getApplication().getLocalName("Include the first image only"));
        addWiredComponent(firstImageOnly, 45300);

        JPanel topPanel = new JPanel(new SpringLayout());
        topPanel.add(sectionsPanel);
        topPanel.add(columnsPanel);
        topPanel.add(budgets);
        topPanel.add(firstImageOnly);
        SpringUtilities.makeCompactGrid(topPanel, 4, 1, 0, 0, 0, 4);
        add(ComponentFactory.createTopLeftScrollPane(topPanel), BorderLayout.CENTER);
    }

    /**
     * Details, groups or summary (ProjectDetailsReportParams.BUDGET_LEVEL_*, in that order)
     */
    private JPanel createBudgetLevelPanel(String title, int id) {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(title));
        ButtonGroup group = new ButtonGroup();
        for (String level : new String[] {"Details", "Groups", "Summary"}) {
            JRadioButton button = new JRadioButton(getApplication().getLocalName(level));
            group.add(button);
            panel.add(button);
        }
        SpringUtilities.makeCompactGrid(panel, 3, 1, 2, 2, 2, 2);
        addWiredComponent(group, id);
        return panel;
    }

    protected String getFundingLabelString() {
        return getApplication().getLocalName("Funding");
    }

    public SectionsTableModel getSectionsTableModel() {
        return sectionsTableModel;
    }

    protected void setComponentStates() {
    }

    protected void setComponentLists() {
    }

    public void enter() {
        // The reload from the data model is not an edit
        getWiring().processChange(false);
        getWiring().registerChange(false);
        updateWiredComponents();
        getWiring().processChange(true);
        getWiring().registerChange(true);
        sectionsTableModel.setUpDownButtons(-1);
    }

    public void exit() {
        endEditing();
    }

    public void endEditing() {
        sectionsTableModel.getBaseTable().endEdit();
        columnsTableModel.getBaseTable().endEdit();
    }
}
