/*
 * Reply to a tree duplication that holds no data: it reports no error, has a fixed identifier, and
 * returns empty text from toString and toXML.
 */
package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Trees;

import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class DuplicateTreeResponse implements Response, Serializable {

    private static final long serialVersionUID = 50000L;

    @Override
    public String toString() {
	return "";
    }

    @Override
    public boolean isError() {
	return false;
    }

    @Override
    public String getIdentifier() {
	return "DuplicateTreeResponse";
    }

    @Override
    public String toXML() {
	return "";
    }

    @Override
    public boolean fromXML(String xml) {
	return false;
    }

    
}
