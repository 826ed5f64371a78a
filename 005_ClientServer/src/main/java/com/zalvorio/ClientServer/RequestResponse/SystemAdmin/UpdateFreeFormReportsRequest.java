/*
 * Sends two lists of free form reports in one request: reports to delete and reports that changed.
 * Both come from the constructor and can be replaced through setters, and the server side is named
 * as UpdateFreeFormReportsResponder. The request requires a valid session and user, major role 0
 * and application area 1. Neither list is copied or checked here, so null or empty lists pass
 * through as given.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * A user wishes to delete and update free form reports.
 *
 */
public class UpdateFreeFormReportsRequest implements Request, Serializable 
{
	/**
	 * Reports to remove, kept apart from the changed reports so one request can carry both.
	 */
	private List<FreeFormReport> deletes;
	private List<FreeFormReport> reports;
	
	private RequestBatch batch;
	
	public UpdateFreeFormReportsRequest(List<FreeFormReport> deletes, List<FreeFormReport> changes)
	{
		this.deletes = deletes;
		// The constructor's changes parameter is stored in the field named reports, which
		// getReports and setReports read and write.
		this.reports = changes;
	}
	
	@Override
	public String getResponderClass() 
	{
		return "com.zalvorio.Server.Responders." + "SystemAdmin" + ".UpdateFreeFormReportsResponder";
	}

	@Override
	public RequestBatch getRequestBatch() 
	{
		return this.batch;
	}

	@Override
	public void setRequestBatch(RequestBatch requestBatch) 
	{
		this.batch = requestBatch;
	}

	@Override
	public boolean requireValidSession() 
	{
		return true;
	}

	@Override
	public boolean requireValidUser() 
	{
		return true;
	}

	@Override
	public int getMajorRoleRequirement() 
	{
		return 0; 
	}
	
	@Override
	public int[] getApplicationAreas() 
	{
		return new int[]{ 1 };
	}

	@Override
	public String toXML()
	{
		return "";
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

	public List<FreeFormReport> getDeletes() {
		return deletes;
	}

	public void setDeletes(List<FreeFormReport> deletes) {
		this.deletes = deletes;
	}

	public List<FreeFormReport> getReports() {
		return reports;
	}

	public void setReports(List<FreeFormReport> changes) {
		this.reports = changes;
	}

}
