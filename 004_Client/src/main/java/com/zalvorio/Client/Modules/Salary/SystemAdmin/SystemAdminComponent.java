/*
 * Groups four system administration subcomponents, all sharing the same salary plan module and
 * data model. On enter it asks the module for a component lock keyed by its id before the
 * superclass runs, and on exit it releases that lock before the superclass runs, so the lock is
 * held for the whole time the component is active.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.SalaryPlanComponentBase;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SystemAdmin.ElementsComponent.ElementsSubComponent;
import com.zalvorio.Client.Modules.Salary.SystemAdmin.OrganizationYearComponent.OrganizationYearSubComponent;
import com.zalvorio.Client.Modules.Salary.SystemAdmin.UsersComponent.UsersSubComponent;
import com.zalvorio.Client.Modules.Salary.SystemAdmin.VersionsComponent.VersionsSubComponent;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SystemAdminComponent extends SalaryPlanComponentBase
{

	public SystemAdminComponent(Application application, SalaryPlanModule salaryPlanModule, SalaryPlanDataModel dataModel, LayoutManager layout)
	{
		super(application, salaryPlanModule, dataModel, layout);
	}

	@Override
	public void initialize()
	{
		// The superclass initialization runs before the subcomponents are added; the four are then
		// added in the order organization year, users, versions, elements.
		super.initialize();
		// this component has 4 subcomponents.
		addSubComponent(new OrganizationYearSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
		addSubComponent(new UsersSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
		addSubComponent(new VersionsSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
		addSubComponent(new ElementsSubComponent(getApplication(), getSalaryPlanModule(), getSalaryPlanDataModel()));
	}

	@Override
	public String getDisplayName()
	{
		return getApplication().getLocalName("System Administration");
	}

	@Override
	public String getId()
	{
		// The fixed id also serves as the lock key passed to createComponentLock and
		// releaseComponentLock.
		return "System Administration";
	}

	@Override
	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.APP_SYSADMIN);
	}

	@Override
	public void menuSelected(ActionEvent e, int actionId)
	{
	}

	@Override
	public void endEditing()
	{
		
	}

	
	@Override
	public void enter()
	{
		getSalaryPlanModule().createComponentLock(getId());
		super.enter();
	}

	@Override
	public void exit()
	{
		getSalaryPlanModule().releaseComponentLock(getId());
		super.exit();
	}

}
