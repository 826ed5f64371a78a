package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The <code>CancelImportResponse</code> class is the 
 * response associated with the <code>CancelImportRequest</code>. 
 * The aim of this request and response is to remove any lock
 * that is associated with the request.
 * 
 */
public class CancelImportResponse implements Response, Serializable{

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The default constructor will create an un-populated
	 * <code>CancelImportResponse</code> object.
	 */
	public CancelImportResponse() {

	}

	/**
	 * Returns string information about the class contents.
	 * @return A string representation of this response.
	 */
	public String toString() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		// Always an empty string, because the response carries no fields.
		return (sb.toString());

	}

	/**
	 * Indicates whether this is an error response or not.
	 * @return False.
	 */
	public boolean isError() {

		// Always false; a failed cancel cannot be signalled by this response.
		return (false);

	}

	/**
	 * Returns the response identifier.
	 * @return A string representation of this response.
	 */
	public String getIdentifier() {
		return ("CancelImportResponse");
	}
	
	@Override
	public String toXML() {

		StringBuilder returnXML;

		returnXML = new StringBuilder();

		// Always an empty string, as there is no state to write.
		return (returnXML.toString());

	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}
	
}
