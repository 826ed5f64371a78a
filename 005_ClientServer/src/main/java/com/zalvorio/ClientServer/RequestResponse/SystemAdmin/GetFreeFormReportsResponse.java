/*
 * Returns free form reports to the client with the lock owner and lock flag, all filled in through
 * setters after the no-argument constructor. Until setReports runs the list is null, while
 * lockedBy starts empty and isLocked false. isError always reports false, and the XML methods do
 * no conversion.
 */
package com.zalvorio.ClientServer.RequestResponse.SystemAdmin;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The server responds with a list of free form reports.
 *
 */
public class GetFreeFormReportsResponse implements Response, Serializable 
{
	private List<FreeFormReport> reports;

	private String lockedBy = "";
	private boolean isLocked = false;
	
	private static final long serialVersionUID = 50000L;
	
	public GetFreeFormReportsResponse()
	{
		
	}
	
	@Override
	public String toString() 
	{
		// Returns an empty string; getIdentifier is the method that names this response.
		return "";
	}

	@Override
	public boolean isError() 
	{
		return false;
	}

	@Override
	public String getIdentifier() 
	{
		return "GetFreeFormReportsResponse";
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

	public List<FreeFormReport> getReports() {
		return reports;
	}

	public void setReports(List<FreeFormReport> reports) {
		this.reports = reports;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

}
