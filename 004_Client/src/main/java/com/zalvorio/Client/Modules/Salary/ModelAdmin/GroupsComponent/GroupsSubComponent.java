/*
 * Builds the Groups screen: a groups table on top and, below it, side-by-side tables of
 * compensation types and benefits for one group, all reading the same SalaryPlanDataModel. The
 * component passes itself as the ComponentState of all three table models, so their edits raise
 * its dirty flag. Through rowObjectChanged, the two lower models receive the group to show. On
 * enter it applies editability and lock state, then selects the first cell, and it re-applies that
 * reset whenever it is notified of a year or version change. On exit it removes itself as a
 * listener. The lower panel's title carries the id of the group being shown.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.GroupsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.YearVersionListener;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SpringLayout;

public class GroupsSubComponent
        extends SalaryPlanSubComponentBase
        implements ComponentState, YearVersionListener
{
    private SalaryPlanDataModel dm;
    private GroupsTableModel groupsTableModel;
    private GroupCompTypesTableModel compTypesTableModel;
    private GroupBenefitsTableModel benefitsTableModel;
    /**
     * Titled wrapper around the two lower tables; its border is replaced each time the shown group
     * changes.
     */
    private JPanel groupCompTypeBenefitsPanel;

    public GroupsSubComponent(Application application, SalaryPlanModule module,
            SalaryPlanDataModel dm)
    {
        super(application, module);
        this.dm = dm;
        initialize();
    }

    public void initialize()
    {
        JPanel groupsPanel = new JPanel(new BorderLayout());
        groupsTableModel = new GroupsTableModel(getApplication(), dm, this);
        BaseTable groupsTable = new BaseTable(groupsTableModel);
        // Sets an input limit of 40 on column 0 of the groups table.
        groupsTable.setColumnInputLimit(0, 40);
        groupsTable.setRowHeight(20);
        groupsTable.setHeaderHeight(40);
        BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication(),
                groupsTable);
        tableAssembly.setMenuManager(getModule().getMenuManager());
        groupsPanel.add(tableAssembly, BorderLayout.WEST);

//Comp Types & Benefits panel
        JPanel compTypeBenefitsPanel = new JPanel(new SpringLayout());

        compTypesTableModel = new GroupCompTypesTableModel(getApplication(), dm, this);
        BaseTable compTypesTable = new BaseTable(compTypesTableModel);
        compTypesTable.setRowHeight(20);
        compTypesTable.setHeaderHeight(40);
        compTypeBenefitsPanel.add(new JScrollPane(compTypesTable));

        benefitsTableModel = new GroupBenefitsTableModel(getApplication(), dm, this);
        BaseTable benefitsTable = new BaseTable(benefitsTableModel);
        benefitsTable.setRowHeight(20);
        benefitsTable.setHeaderHeight(40);
        compTypeBenefitsPanel.add(new JScrollPane(benefitsTable));

        // Lays the two lower tables out as one row of two cells, with 5 pixels of horizontal
        // padding and none vertically.
        SpringUtilities.makeCompactGrid(compTypeBenefitsPanel,
                                1, 2,
                                0, 0,        //initX, initY
                                5, 0);       //xPad, yPad
        groupCompTypeBenefitsPanel = new JPanel(new BorderLayout());
        groupCompTypeBenefitsPanel.setBorder(
                ComponentFactory.createStandardTitledBorder(getApplication().
                getLocalName("Group Compensation Types and Benefits")));
        groupCompTypeBenefitsPanel.add(compTypeBenefitsPanel, BorderLayout.WEST);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, groupsPanel,
                groupCompTypeBenefitsPanel);
        // The top groups panel takes 30% of any extra height when the split pane resizes, and the
        // lower panel takes the rest.
        splitter.setResizeWeight(0.3);
        splitter.setBorder(null);
        add(splitter, BorderLayout.CENTER);
    }

    @Override
    public void enter()
    {
        super.enter();
        // Resets the tables before registering as a year/version listener. Registration happens on
        // every enter and pairs with the removal in exit.
        setInitPosition();
        ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(
                true, true);
        ((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
    }

    private void setInitPosition()
    {
        // All three tables become editable only when the selected year-version access level is 4
        // or higher. Each model also receives the module's lock state, so the two conditions are
        // set separately on every model.
        boolean tableModifiable = dm.getSelectedYearVersionAccess() >= 4;
        groupsTableModel.setEnabled(tableModifiable);
        compTypesTableModel.setEnabled(tableModifiable);
        benefitsTableModel.setEnabled(tableModifiable);
        boolean isLockedForUpdate = ((SalaryPlanModule)getModule()).
                                    isModelComponentLocked();
        groupsTableModel.setIsLockedForUpdate(isLockedForUpdate);
        compTypesTableModel.setIsLockedForUpdate(isLockedForUpdate);
        benefitsTableModel.setIsLockedForUpdate(isLockedForUpdate);
        // The groups table is refreshed and its selection cleared before cell (0, 0) is selected,
        // so each reset starts again from the first row.
        groupsTableModel.fireTableDataChanged();
        groupsTableModel.getBaseTable().getSelectionModel().clearSelection();
        groupsTableModel.getBaseTable().setSelectedCell(0, 0);
    }

    @Override
    public void exit()
    {
        // Removes the listener that enter registered.
        super.exit();
        ((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(
                this);
    }

    @Override
    public boolean save()
    {
        if (!isDirty())
        {
            return true;
        }
        return true;
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Groups");
    }

    public String getId()
    {
        return "Groups";
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.GROUP);
    }

    @Override
    public void menuSelected(ActionEvent e, int actionId)
    {

    }

    ////////////////////////// ComponentState implementation ///////////////////
    public void endEditing()
    {
    }

    /**
     * The three table models call this after their edits; it forwards the flag to the base-class
     * dirty state.
     */
    public void setDirty(boolean state)
    {
        super.setIsDirty(state);
    }

    /**
     * o should be instance of Group
     * @param o Object
     */
    public void rowObjectChanged(Object o)
    {
        // The cast accepts null, which blanks both lower tables and leaves the title without a
        // group id. The group is set on each model before its data-changed event fires, so the
        // redraw reads the new group. For a group id G, the title becomes the localized text, a
        // space, then G.
        Group group = (Group)o;
        compTypesTableModel.setGroup(group);
        benefitsTableModel.setGroup(group);
        compTypesTableModel.fireTableDataChanged();
        benefitsTableModel.fireTableDataChanged();
        String title = getApplication().getLocalName("Group Compensation Types and Benefits");
        title += group != null ? " " + group.getGroupId() : "";
        groupCompTypeBenefitsPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
    }

///////////////////// YearVersionListener implementation /////////////////////
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version)
    {
        // A year or version change re-applies access and lock state and re-selects the first
        // group.
        setInitPosition();
    }
}
