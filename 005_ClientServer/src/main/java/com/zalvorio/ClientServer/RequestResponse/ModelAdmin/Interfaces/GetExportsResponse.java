package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Interfaces;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.ExportSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The <code>GetExportsResponse</code> class is the response
 * associated with the <code>GetExportsRequest</code>. The aim
 * of this request and response is to retrieve the
 * set of <code>Export</code> objects from the
 * servers model.
 * 
 */
public class GetExportsResponse implements Response, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The exports serialised in order to pass
	 * back information.
	 */
	private ExportSet exportSet = null;
	
	/**
	 * Constructor accepts the set of exports to return.
	 * @param exportSet The set of exports.
	 */
	public GetExportsResponse(ExportSet exportSet) {

		// The set is stored without a null check, so getExportSet can return null.
		this.exportSet = exportSet;
	}

	/**
	 * Returns string information about the class contents.
	 * @return A string representation of this response.
	 */
	public String toString() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		// Always an empty string, and the export set is left out.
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
		return ("GetExportsResponse");
	}
	
	@Override
	public String toXML() {

		StringBuilder returnXML;

		returnXML = new StringBuilder();

		// Always an empty string; the export set is not written.
		return (returnXML.toString());

	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}
	
	/**
	 * Get an <code>ExportSet</code> containing details about the current
	 * model export requests.
	 * @return An instance of <code>ExportSet</code> that contains
	 * details about the operation, element and application area for
	 * each export in the set.
	 */
	public ExportSet getExportSet() {
		
		// This returns the same reference that was passed to the constructor.
		return (this.exportSet);
	}

}
