package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ImportSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The <code>GetImportsResponse</code> class is the response
 * associated with the <code>GetImportsRequest</code>. The aim
 * of this request and response is to retrieve the
 * set of <code>Import</code> objects from the
 * servers model.
 * 
 */
public class GetImportsResponse implements Response, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The imports serialised in order to pass
	 * back information.
	 */
	private ImportSet importSet = null;
	
	/**
	 * Constructor accepts the set of imports to return.
	 * @param importSet The set of imports.
	 */
	public GetImportsResponse(ImportSet importSet) {

		// The set is stored without a null check, so getImportSet can return null.
		this.importSet = importSet;
	}

	/**
	 * Returns string information about the class contents.
	 * @return A string representation of this response.
	 */
	public String toString() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		// Always an empty string, and the import set is left out.
		return (sb.toString());

	}

	/**
	 * Indicates whether this is an error response or not.
	 * @return False.
	 */
	public boolean isError() {

		return (false);

	}

	/**
	 * Returns the response identifier.
	 * @return A string representation of this response.
	 */
	public String getIdentifier() {
		return ("GetImportsResponse");
	}
	
	@Override
	public String toXML() {

		StringBuilder returnXML;

		returnXML = new StringBuilder();

		// Always an empty string; the import set is not written.
		return (returnXML.toString());

	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	/**
	 * Get an <code>ImportSet</code> containing details about the current
	 * model import requests.
	 * @return An instance of <code>ImportSet</code> that contains
	 * details about the operation, element and application area for
	 * each import in the set.
	 */
	public ImportSet getImportSet() {
		
		// This returns the same reference that was passed to the constructor.
		return (this.importSet);
	}
}
