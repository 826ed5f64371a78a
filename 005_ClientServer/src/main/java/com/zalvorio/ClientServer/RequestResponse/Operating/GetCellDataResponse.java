package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * 
 * <p>Description: The get cell data response object</p>
 *
 */
public class GetCellDataResponse implements Response, Serializable
{
	// The cell data associated with the cell
	private CellData cellData;

	/**
	 * Create a get cell data response
	 */
	public GetCellDataResponse(CellData cellData)
	{
		// The cell data is stored as passed. A non-null value is serialized with the response and
		// must itself be serializable.
		this.cellData = cellData;
	}

	/**
	 * Get a string representation of this response
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * Check whether this response is an error
	 */
	public boolean isError()
	{
		// Always false, so this method never signals a failure to look up the cell.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		return "GetCellDataResponse";
	}

	/**
	 * Get the xml representation of this response
	 */
	public String toXML()
	{
		return "";
	}

	/**
	 * Process the xml representation of this response
	 */
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * Get the cell data associated with the cell
	 */
	public CellData getCellData()
	{
		return cellData;
	}
}
