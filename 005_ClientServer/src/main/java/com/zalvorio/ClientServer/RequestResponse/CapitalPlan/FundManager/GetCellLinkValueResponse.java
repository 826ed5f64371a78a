/*
 * Returns a double together with a list of CellLinkRange objects, both fixed in the constructor
 * and read through getRanges and getValue. Nothing in this class ties the number to the list; the
 * two are simply stored side by side.
 */
package com.zalvorio.ClientServer.RequestResponse.CapitalPlan.FundManager;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLinkRange;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.List;

public class GetCellLinkValueResponse implements Response, Serializable
{
	private static final long serialVersionUID = 50000L;

	private List<CellLinkRange> ranges = null;
	/**
	 * A primitive, so it is never null; 0 is only the default until the constructor overwrites it.
	 */
	private double value = 0;

	public GetCellLinkValueResponse(List<CellLinkRange> ranges,double value) {
		this.ranges = ranges;
		this.value = value;
	}

	public String toString()
	{
		return "";
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String sXML)
	{
		return false;
	}

	public String getIdentifier()
	{
		return "GetCellLinkValueResponse";
	}

	public boolean isError()
	{
		return false;
	}

	public List<CellLinkRange> getRanges() {
		return ranges;
	}
	public double getValue() {
		return value;
	}
}
