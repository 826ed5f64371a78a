/*
 * Assembles the compensation types screen as a vertical split, with the comp types table above and
 * the benefit exclusions table below. This component is the ComponentState for both table models.
 * Edits in either model come back through setDirty. Selection changes in the comp types table come
 * back through rowObjectChanged, which points the exclusion table at the selected type and
 * retitles its panel. Entering resets both tables and starts listening for year/version changes,
 * each of which resets them again; exiting stops the listening.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.CompensationTypesComponent;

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
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.CompensationType;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The sub component for displaying and editing the Comp Type table
 */
public class CompensationTypesSubComponent extends SalaryPlanSubComponentBase implements ComponentState, YearVersionListener
{
    private SalaryPlanDataModel dm;
    private CompTypesTableModel compTypesTableModel;
    private ExcludeBenefitsTableModel excludeTableModel;
    private JPanel excludePanel;

    public CompensationTypesSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm)
    {
        super(application, module);
        this.dm = dm;
        initialize();
    }

    public void initialize()
    {
        //create the comp type datamodel with this as the state listener
        JPanel compTypesPanel = new JPanel(new BorderLayout());
        // Passing this as the state listener routes the model's dirty and selection callbacks to
        // setDirty and rowObjectChanged.
        compTypesTableModel = new CompTypesTableModel(getApplication(), dm, this);
        BaseTable compTypesTable = new BaseTable(compTypesTableModel);
        compTypesTable.setColumnInputLimit(0, 40);
        compTypesTable.setRowHeight(20);
        // Tall enough for the three-line column names of the comp types model.
        compTypesTable.setHeaderHeight(60);
        BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication(), compTypesTable);
        tableAssembly.setMenuManager(getModule().getMenuManager());
        compTypesPanel.add(tableAssembly, BorderLayout.WEST);

        excludePanel = new JPanel(new BorderLayout());
        excludeTableModel = new ExcludeBenefitsTableModel(getApplication(), dm, this);
        // Links the two models so that toggling a comp type's benefits flag can enable or disable
        // the exclusion table.
        compTypesTableModel.setExcludeBenefitsTableModel(excludeTableModel);
        BaseTable excludeTable = new BaseTable(excludeTableModel);
        excludeTable.setRowHeight(20);
        excludeTable.setHeaderHeight(40);
        BaseTableAssembly excludeTableAssembly = new BaseTableAssembly(getApplication(), excludeTable);
        excludeTableAssembly.setMenuManager(getModule().getMenuManager());
        excludePanel.add(excludeTableAssembly,BorderLayout.WEST);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,compTypesPanel,excludePanel);
        splitter.setResizeWeight(0.5);
        splitter.setBorder(null);
        add(splitter, BorderLayout.CENTER);
    }

    public void enter()
    {
        super.enter();
        //position the tables at their starting positions
        setInitPosition();
        ((SalaryPlanModule)getModule()).getYearVersionPanel().setYearVersionState(true, true);
        ((SalaryPlanModule)getModule()).getYearVersionPanel().addYearVersionListener(this);
    }

    /**
     * Edit rights require access level 4 or higher. The lock state goes to both models because the
     * comp types model's insert, append and delete checks read it. The data is then refreshed, the
     * selection cleared, and the first cell selected.
     */
    private void setInitPosition()
    {
        //Make the tables uneditable/editable, depending on read/write access
        boolean tableModifiable = (dm.getSelectedYearVersionAccess() >= 4);
        compTypesTableModel.setEnabled(tableModifiable);

        boolean lockedForUpdate = ((SalaryPlanModule)getModule()).isModelComponentLocked();
        compTypesTableModel.setIsLockedForUpdate(lockedForUpdate);
        excludeTableModel.setIsLockedForUpdate(lockedForUpdate);

        compTypesTableModel.fireTableDataChanged();
        compTypesTableModel.getBaseTable().getSelectionModel().clearSelection();
        compTypesTableModel.getBaseTable().setSelectedCell(0, 0);
    }

    public void exit()
    {
        super.exit();
        ((SalaryPlanModule)getModule()).getYearVersionPanel().removeYearVersionListener(this);
    }

    public boolean save()
    {
        if (isDirty() == false)
        {   //no modifications, so no server contact
            return true;
        }
        return true;
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Compensation Types");
    }

    /**
     * Fixed, unlocalized identifier, unlike getDisplayName.
     */
    public String getId()
    {
        return "Compensation Types";
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.COMPENSATION);
    }

    public void menuSelected(ActionEvent e, int actionId)
    {
    }

    public void endEditing()
    {
    }

    /**
     * Called by both table models after each accepted edit and by the comp types model after row
     * changes.
     */
    public void setDirty(boolean state)
    {
        super.setIsDirty(state);
    }

    /**
     * The argument must be a CompensationType or null, and the comp types model only sends those.
     * The exclusion table is editable only when access is 4 or higher, a type is selected and its
     * benefits inclusion is on. The panel title puts the type's ID in front, so an ID of OT gives
     * "OT Exclude Benefits", and no selection gives just the localized "Exclude Benefits".
     */
    public void rowObjectChanged(Object o)
    {
        CompensationType compType = (CompensationType)o;
        excludeTableModel.setCompType(compType);
        excludeTableModel.setEnabled((dm.getSelectedYearVersionAccess() >= 4) &&
                compType != null && compType.isInclInBenefitsCalc());
        excludeTableModel.fireTableDataChanged();
        String title = compType != null ? compType.getCompTypeId()+" " : "";
        title += getApplication().getLocalName("Exclude Benefits");
        excludePanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
    }

    /**
     * A new year or version reruns the reset, which reapplies access and lock state to the tables.
     */
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version)
    {
        setInitPosition();
    }
}
