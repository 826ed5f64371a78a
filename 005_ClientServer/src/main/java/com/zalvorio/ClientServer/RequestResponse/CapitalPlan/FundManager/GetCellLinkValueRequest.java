/*
 * Asks the server for the value behind a CellLink, scoped by a Version and a Year. All three are
 * given to the constructor and exposed unchanged by getters; the version and year parameters are
 * stored as selectionVersion and selectionYear. The batch is set separately and is null until
 * setRequestBatch runs. The access requirements and application area are constants.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetCellLinkValueRequest implements Request, Serializable
{
	private static final long serialVersionUID = 50000L;

	private RequestBatch batch = null;
	private CellLink cellLink = null;
	/**
	 * Receives the constructor's version parameter, and getSelectionVersion returns that same
	 * object.
	 */
	private Version selectionVersion = null;
	private Year selectionYear = null;

	public GetCellLinkValueRequest(CellLink cellLink,Version version,Year year)
	{
		this.cellLink = cellLink;
		this.selectionVersion = version;
		this.selectionYear = year;
	}

	// ---------------------------------
	// Interface methods
	// ---------------------------------
	public String getResponderClass()
	{
		// Concatenated into one fully qualified class name. The compiler does not check it, so
		// renaming the target class requires editing this string.
		return "com.zalvorio.Server.Responders." +
			"CapitalPlan.FundManager.GetCellLinkValueResponder";
	}

	public RequestBatch getRequestBatch()
	{
		return batch;
	}

	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	public boolean requireValidUser()
	{
		return true;
	}

	public boolean requireValidSession()
	{
		return true;
	}

	public int getMajorRoleRequirement()
	{
		return 3;
	}

	public int[] getApplicationAreas()
	{
		// A fresh array is made on each call, so modifying the result cannot leak into other
		// callers.
		int[] results = {7};
		return results;
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String sXML)
	{
		return false;
	}

	public CellLink getCellLink() {
		return cellLink;
	}

    public Version getSelectionVersion() {
        return selectionVersion;
    }

    public Year getSelectionYear() {
        return selectionYear;
    }
}
