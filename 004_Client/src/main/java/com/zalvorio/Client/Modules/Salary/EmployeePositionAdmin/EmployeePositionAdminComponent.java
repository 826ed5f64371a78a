/*
 * Adds a salary-plan screen for employees and positions that holds two sub-components: one for
 * employees and one for positions. Both sub-components get the same application, module and
 * salary-plan data model as this component, so they share one data model. They are created in
 * initialize, after the base class has done its own setup. endEditing and menuSelected are empty,
 * so this component adds no editing or menu behaviour of its own.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.EmployeesSubComponent;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent.PositionsSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlanComponentBase;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class EmployeePositionAdminComponent extends SalaryPlanComponentBase{

	public EmployeePositionAdminComponent(Application application, SalaryPlanModule salaryPlanModule, SalaryPlanDataModel dm, LayoutManager layoutManager){
		super(application, salaryPlanModule, dm, layoutManager);
	}
	
	@Override
	public void initialize() {
		// Base setup runs before the sub-components are added; they are then added in a fixed
		// order, employees first and positions second.
		super.initialize();
		
		addSubComponent(new EmployeesSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
		addSubComponent(new PositionsSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
	}

	@Override
	public void endEditing() {
		
	}

	@Override
	public String getDisplayName() {
		// The label is looked up through the application's localization using the same English
		// text that getId returns.
		return getApplication().getLocalName("Employees / Positions");
	}

	@Override
	public String getId() {
		// The id is this fixed, unlocalized string, so it stays the same whatever the display
		// language.
		return "Employees / Positions";
	}

	@Override
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.EMPLOYEE_POSITION);
	}

	@Override
	public void menuSelected(ActionEvent e, int modId) {
		
	}
}
