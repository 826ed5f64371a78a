package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

/**
 * The <code>GetElementsResponse</code> class is the response
 * associated with the <code>GetElementsRequest</code>. The aim
 * of this request and response is to retrieve the
 * a set of <code>Element</code> objects from the
 * servers model.
 * 
 */
public class GetElementsResponse implements Response, Serializable {

	/**
	 * Must stay equal across client and server copies of the class or deserialisation fails.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * The set of elements serialised in order to pass
	 * back information.
	 */
	private ElementSet elementSet = null;
	
	/**
	 * Constructor accepts the set of elements to return.
	 * @param elementSet The set of elements.
	 */
	public GetElementsResponse(ElementSet elementSet) {

		// The set is stored without a null check, so getElementSet can return null.
		this.elementSet = elementSet;
	}

	/**
	 * Returns string information about the class contents.
	 * @return A string representation of this response.
	 */
	public String toString() {

		StringBuilder sb = null;
		
		sb = new StringBuilder();
		// Always an empty string, and the element set is left out.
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
		return ("GetElementsResponse");
	}
	
	@Override
	public String toXML() {

		StringBuilder returnXML;

		returnXML = new StringBuilder();

		// Always an empty string; the element set is not written.
		return (returnXML.toString());

	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}
	
	/**
	 * Get an <code>ElementSet</code> containing details about the current
	 * model elements and their attributes.
	 * @return An instance of <code>ElementSet</code> that contains copies
	 * of each of the elements and their attributes from the server.
	 */
	public ElementSet getElementSet() {
		
		// This returns the same reference that was passed to the constructor.
		return (this.elementSet);

	}
}
