package com.zalvorio.Client.Modules.Salary.ModelAdmin.BenefitsComponent;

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
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The component for maintaining salary plan benefits.
 * 
 */
public class BenefitsSubComponent extends SalaryPlanSubComponentBase implements ComponentState, YearVersionListener {

    /**
     * Reference to the SalaryPlanDataModel
     */
    private SalaryPlanDataModel dm;

    /**
     * The benefits table on top drives the tiers table below through rowObjectChanged.
     */
    private BenefitsTableModel benefitsTableModel;

    private BenefitTiersTableModel benefitTiersTableModel;
    
    private JPanel benefitTiersPanel;

    public BenefitsSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
        super(application, module);
        this.dm = dm;
        initialize();
    }

    /**
     * Initializes the SubComponent Instantiates the necessary components, sets them up and
     * applies them
     */
    @Override
    public void initialize() {
        // benefit table
        JPanel benefitsPanel = new JPanel(new BorderLayout());

        // This component is passed as the ComponentState so that edits in either table mark it
        // dirty.
        benefitsTableModel = new BenefitsTableModel(getApplication(), dm, this);

        BaseTable benefitsTable = new BaseTable(benefitsTableModel);
        benefitsTable.setColumnInputLimit(0, 40);
        benefitsTable.setRowHeight(20);
        benefitsTable.setHeaderHeight(40);
        BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication(), benefitsTable);
        tableAssembly.setMenuManager(getModule().getMenuManager());
        benefitsPanel.add(tableAssembly, BorderLayout.WEST);

        // benefit tiers table
        benefitTiersPanel = new JPanel(new BorderLayout());
        benefitTiersPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName(
                "Benefit Tiers")));

        benefitTiersTableModel = new BenefitTiersTableModel(getApplication(), dm, this);

        // Links the two models so that selecting a benefit row can update the tiers table.
        benefitsTableModel.setBenefitTiersTableModel(benefitTiersTableModel);

        BaseTable tiersTable = new BaseTable(benefitTiersTableModel);
        tiersTable.setRowHeight(20);
        tiersTable.setHeaderHeight(40);
        BaseTableAssembly tiersTableAssembly = new BaseTableAssembly(getApplication(), tiersTable);
        tiersTableAssembly.setMenuManager(getModule().getMenuManager());
        benefitTiersPanel.add(tiersTableAssembly, BorderLayout.WEST);

        // set up the split panel with the two tables. 
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, benefitsPanel, benefitTiersPanel);
        // Extra space is split evenly between the benefits and tiers panes.
        splitter.setResizeWeight(0.5);
        splitter.setBorder(null);

        add(splitter, BorderLayout.CENTER);

    }

    /**
     * Method that is called by the parent component when we should enter.
     */
    @Override
    public void enter() {
        super.enter();
        // Access and lock state are refreshed before the year/version listener is registered.
        setInitPosition();
        ((SalaryPlanModule) getModule()).getYearVersionPanel().setYearVersionState(true, true);
        ((SalaryPlanModule) getModule()).getYearVersionPanel().addYearVersionListener(this);
    }

    private void setInitPosition() {
        // Access level 4 or above allows editing; lower levels make both tables read-only.
        boolean tableModifiable = dm.getSelectedYearVersionAccess() >= 4;
        benefitsTableModel.setEnabled(tableModifiable);
        benefitTiersTableModel.setEnabled(tableModifiable);

        // The lock flag comes from the module and is applied to both models alike.
        boolean lockedForUpdate = ((SalaryPlanModule) getModule()).isModelComponentLocked();
        benefitsTableModel.setIsLockedForUpdate(lockedForUpdate);
        benefitTiersTableModel.setIsLockedForUpdate(lockedForUpdate);

        benefitsTableModel.setColumnRenderer();
        benefitsTableModel.fireTableDataChanged();

        // Clearing and then reselecting cell 0,0 makes the benefits table select its first row on
        // entry and after a year or version change.
        benefitsTableModel.getBaseTable().getSelectionModel().clearSelection();
        benefitsTableModel.getBaseTable().setSelectedCell(0, 0);

    }

    /**
     * Method that is called by the parent component when we exit
     */
    @Override
    public void exit() {
        // Removes the listener registered in enter so that a hidden component is not refreshed on
        // year or version changes.
        super.exit();
        ((SalaryPlanModule) getModule()).getYearVersionPanel().removeYearVersionListener(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean save() {
        // Both branches return true; nothing is written here whether the state is dirty or not.
        if (!isDirty()) {
            return true;
        }

        return true;
    }

    /**
     * Called to get the display name.
     * 
     * @return localized display name.
     */
    @Override
    public String getDisplayName() {
        return getApplication().getLocalName("Benefits");
    }

    /**
     * Called to get the id name.
     * 
     * @return id name.
     */
    @Override
    public String getId() {
        return "Benefits";
    }

    /**
     * returns the ImageIcon used for this component
     */
    @Override
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.BENEFIT);
    }

    /**
     * Called by the menu listener when a menu message occurs.
     * 
     * @param e
     *            <code>ActionEvent</code> object that contains the keyword of the menu
     *            option selected and the sub menu selected.
     * @param actionId
     *            action Id of the menu option that was selected.
     */
    @Override
    public void menuSelected(ActionEvent e, int actionId) {
    }

    /**
     * Called when the parent component may do some editing. Sub-classes should over ride
     * this method.
     */
    @Override
    public void endEditing() {
    }

    /**
     * set state to state
     * 
     * @inheritDoc
     */
    @Override
    public void setDirty(boolean state) {
        super.setIsDirty(state);
    }

    /**
    * Handles changing row object.
    * 
    * @param o
    */
    @Override
    public void rowObjectChanged(Object o) {
        // A null row object clears the tiers table and leaves the title without a benefit id.
        Benefit benefit = (Benefit) o;
        benefitTiersTableModel.setBenefit(benefit);
        benefitTiersTableModel.fireTableDataChanged();
        // The panel title gets the benefit id appended, e.g. "Benefit Tiers" followed by a space
        // and the id.
        String title = getApplication().getLocalName("Benefit Tiers")
                + (benefit != null ? (" " + benefit.getBenefitId()) : "");
        benefitTiersPanel.setBorder(ComponentFactory.createStandardTitledBorder(title));
    }

    @Override
    public void yearVersionChanged(SalaryPlanYear year, SalaryPlanVersion version) {
        // A year or version change reapplies the access and lock checks and reselects the first
        // row.
        setInitPosition();
    }
}
