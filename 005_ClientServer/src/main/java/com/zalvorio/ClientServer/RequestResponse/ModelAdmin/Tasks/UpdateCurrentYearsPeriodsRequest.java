/*
 * Bundles four Vectors, of Year, ClassColumn, UserYear and UserPeriod objects, for the server-side
 * responder named by a string. All four are set together by the constructor and have no setters,
 * so replacing any of them means building a new request. It requires a valid session and user,
 * major role value 3, and application area 0.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Tasks;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdateCurrentYearsPeriodsRequest implements Request, Serializable {
	private static final long serialVersionUID = 50000L;
	
	//members
	private RequestBatch batch;
	
	private Vector<Year> years;
	
	/**
	 * Read through getClassColumns, whose name differs from this field's name.
	 */
	private Vector<ClassColumn> columns;
	
	private Vector<UserYear> userCurrentYears;
	
	private Vector<UserPeriod> userCurrentPeriods;
	
	//construction
	public UpdateCurrentYearsPeriodsRequest(Vector<Year> years,
			Vector<ClassColumn> columns,
			Vector<UserYear> userCurrentYears,
			Vector<UserPeriod> userCurrentPeriods) {
		// Each Vector is stored as the caller passed it, with no copy and no null check; nothing
		// here keeps the four Vectors in step with each other.
		this.years = years;
		this.columns = columns;
		this.userCurrentYears = userCurrentYears;
		this.userCurrentPeriods = userCurrentPeriods;
	}

	//methods
	public String getResponderClass() {
		return "com.zalvorio.Server.Responders."+
		"ModelAdmin.Tasks.UpdateCurrentYearsPeriodsResponder";
	}

	public RequestBatch getRequestBatch() {
		return batch;
	}
	
	public void setRequestBatch(RequestBatch batch) {
		// The batch is the only field that can change after construction.
		this.batch = batch;		
	}

	@Override
	public int[] getApplicationAreas() {
		return new int[]{
				0};
	}

	@Override
	public int getMajorRoleRequirement() {
		return 3;
	}
	
	@Override
	public boolean requireValidSession() {
		return true;
	}
	
	public boolean requireValidUser() {
		return true;
	}

	public String toXML() {
		return "";
	}
	
	public boolean fromXML(String data) {
		return false;
	}
	
	//accessors and mutators
	public Vector<Year> getYears() {
		return this.years;
	}
	
	public Vector<ClassColumn> getClassColumns() {
		return this.columns;
	}
	
	public Vector<UserYear> getUserCurrentYears() {
		return this.userCurrentYears;
	}
	
	public Vector<UserPeriod> getUserCurrentPeriods() {
		return this.userCurrentPeriods;
	}

}
