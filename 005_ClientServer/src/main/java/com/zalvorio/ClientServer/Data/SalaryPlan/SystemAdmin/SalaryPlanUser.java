/*
 * Extends the session User with a salary plan role, one of the five type constants, defaulting to
 * INACTIVE. The constructor builds on the source user's id with an empty second argument, then
 * passes the source user to update.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.User;

public class SalaryPlanUser extends User{
	private static final long serialVersionUID = 50000;
	
	public final static int SYSTEM_ADMIN = 0;
	public final static int MODEL_ADMIN = 1;
	public final static int HR_ADMIN = 2;
	public final static int PLANNER = 3;
	public final static int INACTIVE = 4;
	
	private int planUserType = INACTIVE;

	public SalaryPlanUser( User user ){
		super( user.getId(), "" );
		update( user );
	}

	public int getPlanUserType() {
		return planUserType;
	}

	public void setPlanUserType(int planUserType) {
		this.planUserType = planUserType;
	}
	
}
