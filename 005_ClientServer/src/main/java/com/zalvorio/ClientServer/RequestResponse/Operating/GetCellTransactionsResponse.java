package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * <p>Description: The get cell transactions response object</p>
 *
 */
public class GetCellTransactionsResponse implements Response, Serializable
{
	/**
	 * The serial version UID for object serialization
	 */
	private static final long serialVersionUID = 50000L;

	// The resulting transactions associated with the cell
	private Vector<CellTransaction> transactions;

	/**
	 * Create a get cell transactions response
	 */
	public GetCellTransactionsResponse(Vector<CellTransaction> transactions)
	{
		// The vector is stored, not copied. It may be empty or null, just as the caller gave it,
		// and getTransactions returns the same object.
		this.transactions = transactions;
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
		// Always false. An empty or null transactions vector is the only outcome this response can
		// show.
		return false;
	}

	/**
	 * Get an identifier of this response
	 */
	public String getIdentifier()
	{
		return "GetCellTransactionsResponse";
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
	 * Get the resulting transactions associated with the cell
	 */
	public Vector<CellTransaction> getTransactions()
	{
		return transactions;
	}
}
