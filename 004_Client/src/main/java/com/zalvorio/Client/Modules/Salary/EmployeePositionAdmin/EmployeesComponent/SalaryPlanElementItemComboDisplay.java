/*
 * Wraps a salary-plan element item as a combo-box entry, keeping the original wrapper for
 * getSalaryPlanElementItem while the parent holds the ElementItem used for display. For a
 * GeneralDepartment, that display item is rebuilt with the same element, an empty item, and the
 * original item text moved into its description.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.GeneralDepartment;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

public class SalaryPlanElementItemComboDisplay extends ElementItemComboDisplay{
    /**
     * The original wrapper, kept unchanged even when the displayed ElementItem is replaced for a
     * general department.
     */
    private SalaryPlanElementItem elementItem;
    public SalaryPlanElementItemComboDisplay(Application application, SalaryPlanElementItem elementItem) {
        super(application, elementItem.getElementItem());
        this.elementItem = elementItem;
        // general departments are shown by element with the item as description
        if (elementItem instanceof GeneralDepartment) {
            ElementItem generalDepartmentDisplay = new ElementItem(getElementItem().getElement(), "");
            generalDepartmentDisplay.setElementItemDescription(getElementItem().getItem());
            setElementItem(generalDepartmentDisplay);
        }
    }

    public SalaryPlanElementItem getSalaryPlanElementItem() {
        return elementItem;
    }
    public String toString(){
    // The list text is the masked element item, four spaces, then the description; for a general
    // department the description holds the original item text.
    return getElementItem().getMaskedElementItem() + "    " + getElementItem().getDescription();
    }
}
