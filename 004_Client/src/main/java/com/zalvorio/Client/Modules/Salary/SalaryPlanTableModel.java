/*
 * Abstract base for salary plan table models. It keeps the shared SalaryPlanDataModel and the
 * owning component's ComponentState in protected fields for subclasses to read.
 */
package com.zalvorio.Client.Modules.Salary;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;

public abstract class SalaryPlanTableModel extends BaseTableModel {

	protected SalaryPlanDataModel dm;
	protected ComponentState componentState;
	
	public SalaryPlanTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
		super(application);
		
		this.dm = dm;
		this.componentState = componentState;
	}
}
