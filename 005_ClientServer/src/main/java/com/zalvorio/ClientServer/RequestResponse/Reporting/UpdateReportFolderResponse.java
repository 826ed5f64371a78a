package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Reply to UpdateReportFolderRequest. It carries no data, so getting it back is the only signal.
 */
public class UpdateReportFolderResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Retrieves a String containing a message regarding success or
	 * 		failure of execution of the Response.
	 * 
	 * @return
	 * 		an empty String
	 */
	public String toString() {
		
		return "";
	}

	/**
	 * Determines whether the Response represents an error.
	 * 
	 * @return
	 * 		true if the Response is an error
	 * 		false otherwise
	 */
	public boolean isError() {
		// Always false; this Response cannot report a failed update.
		return false;
	}

	/**
	 * Provides a String representing the Response.
	 * 
	 * @return
	 * 		String representing the Response.
	 */
	public String getIdentifier() {
		// Names this Response type; it must differ from the plural UpdateReportFoldersResponse.
		return "UpdateReportFolderResponse";
	}

	/**
	 * Retrieves a String which represents the XML version of this Response.
	 * 		XML conversion is not supported.
	 * 
	 * @return
	 * 		an empty String
	 */
	public String toXML() {
		return "";
	}

	/**
	 * Builds the Response from a String which contains the XML version of the
	 * 		Response.  XML conversion is not supported.
	 * 
	 * @return
	 * 		always false, as nothing is converted
	 */
	public boolean fromXML(String xml) {
		return false;
	}

}
