/*
 * Decides whether a WebDAV resourcetype element marks a collection by scanning its children once
 * and caching the answer for both accessors.
 */
package com.lorvoria.apache.webdav.lib.properties;

import com.lorvoria.apache.util.DOMUtils;
import com.lorvoria.apache.webdav.lib.BaseProperty;
import com.lorvoria.apache.webdav.lib.ResponseEntity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourceTypeProperty extends BaseProperty {

	private boolean isCollection;
	private boolean initialized = false;

	public ResourceTypeProperty(final ResponseEntity resp, final Element elem) {
		super(resp, elem);
	}

	public boolean isCollection() {
		init();
		return isCollection;
	}

	private void init() {

		// The scan runs at most once per instance, so changes to the element after the first call
		// are not seen.
		if(initialized) return;

		NodeList l = element.getChildNodes();
		for(int i=0; l != null && i < l.getLength(); i++) {
			try {
				// Text and comment children fail this cast and are skipped by the catch below.
				Element e = (Element)l.item(i);
				// Both the local name and the DAV: namespace must match.
				if("collection".equals(DOMUtils.getElementLocalName(e)) && "DAV:".equals(DOMUtils.getElementNamespaceURI(e))) {
					isCollection = true;
					initialized = true;
					return;
				}
			}
			catch(ClassCastException ex) {
				// This is probably a comment or text node, but could theoreticallly be some weirder type of node
			}
		}
		isCollection = false;
		initialized = true;
	}

	public String getPropertyAsString() {
		init();
		return isCollection ? "COLLECTION" : "";
	}

}
