package com.zalvorio.ClientServer.RequestResponse.Reporting;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * Reply to MailReportRequest. The send result lives in mailSendOK, not in isError().
 */
public class MailReportResponse implements Response, Serializable {

	private static final long serialVersionUID = 50000L;

	/**
	 * Sole carrier of success or failure, since isError() is fixed.
	 */
	private boolean mailSendOK;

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
		// Always false, even when mailing failed; check isMailSendOK() instead.
		return false;
	}

	/**
	 * Provides a String representing the Response.
	 * 
	 * @return
	 * 		String representing the Response.
	 */
	public String getIdentifier() {
		// Names this Response type, so it must stay distinct from the other Responses.
		return "MailReportResponse";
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

	public MailReportResponse(boolean mailSendOK) {
		this.mailSendOK = mailSendOK;
	}

	public boolean isMailSendOK() {
		return mailSendOK;
	}

}
