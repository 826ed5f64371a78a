package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * 
 * <p>Description: The get cell transactions request object</p>
 *
 */
public class GetCellTransactionsRequest implements Request, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The request batch this request is part of
	 */
	private RequestBatch batch;

	// The cell the transactions relate to
	private Cell cell;

	/**
	 * Create a get cell transaction request
	 */
	public GetCellTransactionsRequest(Cell cell)
	{
		// The cell is kept by reference. A non-null cell is serialized with the request, so it
		// must be serializable.
		this.cell = cell;
	}

	/**
	 * Identify the responder that should be used for this request
	 */
	public String getResponderClass()
	{
		// The responder is named only by a string, so renaming that class needs a matching change
		// here.
		return "com.zalvorio.Server.Responders." + "Operating.GetCellTransactionsResponder";
	}

	/**
	 * Get the request batch this request is part of
	 */
	public RequestBatch getRequestBatch()
	{
		return batch;
	}

	/**
	 * Set the request batch this request is part of
	 */
	public void setRequestBatch(RequestBatch batch)
	{
		this.batch = batch;
	}

	/**
	 * This request requires a valid session
	 */
	public boolean requireValidSession()
	{
		return true;
	}

	/**
	 * The major role required for this request
	 */
	public int getMajorRoleRequirement()
	{
		return 3;
	}

	/**
	 * The application areas this request is available in
	 */
	public int[] getApplicationAreas()
	{
		// A new array per call, limited to areas 4, 7 and 10.
		return new int[]
		{ 4, 7, 10 };
	}

	/**
	 * Get an xml representation of the request
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process an xml representation of the request
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Get the cell the transactions relate to
	 */
	public Cell getCell()
	{
		return cell;
	}

	/**
	 * This request is for a valid user
	 */
	public boolean requireValidUser()
	{
		return true;
	}
}
