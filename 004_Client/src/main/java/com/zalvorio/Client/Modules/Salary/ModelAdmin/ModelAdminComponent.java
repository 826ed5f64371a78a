/*
 * Groups the model administration screens of the salary plan module under one component and holds
 * a module component lock while that component is entered. initialize adds the compensation types,
 * pay cycles, benefits and groups sub components in that order, and each gets the same
 * application, module and SalaryPlanDataModel. enter and exit take and release the lock under
 * getId before passing on to the base class.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.ModelAdmin.BenefitsComponent.BenefitsSubComponent;
import com.zalvorio.Client.Modules.Salary.ModelAdmin.CompensationTypesComponent.CompensationTypesSubComponent;
import com.zalvorio.Client.Modules.Salary.ModelAdmin.GroupsComponent.GroupsSubComponent;
import com.zalvorio.Client.Modules.Salary.ModelAdmin.PayCyclesComponent.PayCyclesSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlanComponentBase;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ModelAdminComponent extends SalaryPlanComponentBase {

    public ModelAdminComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm,
            LayoutManager lm) {
        super(application, module, dm, lm);
    }

    @Override
    public void initialize() {
        super.initialize();

        addSubComponent(new CompensationTypesSubComponent(getApplication(), getSalaryPlanModule(),
                getSalaryPlanDataModel()));

        addSubComponent(new PayCyclesSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));

        // BenefitsSubComponent shares the data model with its sibling sub components, so the
        // benefits dirty flag its tables set lives on that shared model.
        addSubComponent(new BenefitsSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));

        addSubComponent(new GroupsSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
    }

    @Override
    public String getDisplayName() {
        return getApplication().getLocalName("Model Administration");
    }

    @Override
    public String getId() {
        // This id isn't localized, unlike the display name, so the lock key used in enter and in
        // exit stays the same in any language.
        return "Model Administration";
    }

    @Override
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.APP_MODELADMIN);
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

    @Override
    public void endEditing() {
    }

    @Override
    public void enter() {
        // The lock is created before super.enter runs, so it is already held for whatever the base
        // enter does.
        getSalaryPlanModule().createComponentLock(getId());
        super.enter();
    }

    @Override
    public void exit() {
        // The lock is released under the same id used in enter, before super.exit runs.
        getSalaryPlanModule().releaseComponentLock(getId());
        super.exit();
    }
}
