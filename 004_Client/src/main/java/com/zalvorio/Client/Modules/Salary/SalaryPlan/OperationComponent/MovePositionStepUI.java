/*
 * Connects the move-position-step panel to the operation framework. getUIPanel builds the panel
 * once. setInitData drops the position-steps the session user may not manage and passes the rest
 * to the panel. setInitState refreshes the panel. getRunTimeParams wraps the chosen pair with the
 * selected year and version. Both setInitData and setInitState return early while the panel is
 * null, so getUIPanel must be called first.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStepParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.GeneralDepartment;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanUser;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class MovePositionStepUI extends SPOperationUIStd {
	
	private MovePositionStepPanel panel;
	
	/**
	 * Returns a new instance that has been through init, rather than this object, so each
	 * operation entry gets its own panel.
	 */
	public SPOperationUI getInstance (Application application, SPOperation operation,
			SalaryPlanDataModel dataModel, ComponentState componentState) {
		
		return new MovePositionStepUI().init(application, operation, dataModel, componentState);
	}
	
	/**
	 * Gives an empty placeholder until init has run. After that it builds the step panel on the
	 * first call and returns that same panel on later calls.
	 */
	public JPanel getUIPanel () {
		if (!isInitialized())
			return new JPanel();
		
		if (panel != null)
			return panel;
		
		panel = new MovePositionStepPanel(getApplication(), getDataModel(), getComponentState());
		return panel;
	}
	
	/**
	 * Always true, so the caller fetches init parameters and passes them to setInitData before
	 * calling setInitState.
	 */
	public boolean isInitData () {
		return true;
	}
	
	public void setInitData (SPOperationParameters data) {
		if (!isInitialized())
			return;
		
		if (panel == null)
			return;
		
		if (!(data instanceof MovePositionStepParameters))
			return;
		
		MovePositionStepParameters m = (MovePositionStepParameters)data;
		List<PositionStep> positionSteps = m.getPositionSteps();
		// Null or empty input gives the panel a fresh empty list, which replaces any list it held
		// before.
		if (positionSteps == null || positionSteps.isEmpty()) {
			panel.setPositionSteps(new ArrayList<PositionStep>());
			return;
		}

		// drop the position-steps the user is not allowed to manage

		SalaryPlanUser user = getDataModel().getSessionUser();
		
        // Get all positions available to this department
        LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(0);
        // Loads the mapped department's positions without a lock and without sub-records. The loop
        // below looks positions up in getPositions(), so this load must run first.
        parameter.setNeedLock(false);
        parameter.setGetSubRecords(false);
        parameter.setDepartment(getDataModel().getElementMapping().getDepartment().cloneStripped());
        
        getDataModel().loadPositions(getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), parameter, true);
		
		java.util.List<PositionStep> removes = new ArrayList<PositionStep>();
		for (PositionStep ps : positionSteps) {
			Position position = ps.getPosition();
			
			// A step whose position the data model does not hold after the load, judged by
			// Position.equals, is dropped.
			int i = getDataModel().getPositions().indexOf(position);
			if (i < 0) {
				removes.add(ps);
				continue;
			}
			position = getDataModel().getPositions().elementAt(i);
			// positions of the current department are kept for major role 0
			if (position.getHomeDept().equals(new GeneralDepartment(getDataModel().getElementMapping().getDepartment())))
				if (user != null && user.getMajorRole() == 0)
					continue;

			// The earlier check keeps positions homed in the current department when the user's
			// major role is 0. Any other position needs a home department that is listed in the
			// model and has an access of at least 4 for the selected year and version. For
			// example, access 3 drops the step.
			i = getDataModel().getDepartments().indexOf(position.getHomeDept());
			if (i < 0) {
				removes.add(ps);
				continue;
			}
			SalaryPlanElementItem dept = position.getHomeDept();
			int access = getDataModel().getAccess(getDataModel().getSelectedYear(), getDataModel().getSelectedVersion(), dept, true);
			if (access < 4) {
				removes.add(ps);
				continue;
			}
		}
		// Steps are removed after the loop because removing them inside the for-each would break
		// its iteration. The filtered list itself, which also sits inside the parameters object,
		// goes to the panel.
		positionSteps.removeAll(removes);
		panel.setPositionSteps(positionSteps);
	}
	
	public void setInitState () {
		if (!isInitialized())
			return;
		
		if (panel == null)
			return;
		
		panel.setInitPosition();
	}
	
	/**
	 * The panel supplies the chosen pair. This method adds the operation and the selected year and
	 * version.
	 */
	public SPOperationParameters getRunTimeParams () {
		MovePositionStep movePositionStep = panel.getMoveStep();
		if (movePositionStep == null)
			return null;
		
		return new MovePositionStepParameters(getOperation(), movePositionStep, getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
	}
	
	public void afterExecute (SPOperationStatus status) {
	}
}
