/*
 * A Serializable type that converts itself to an XML string and loads from one.
 */
package com.zalvorio.ClientServer.Interfaces;

import java.io.Serializable;

public interface XMLConvert extends Serializable
{
	public String toXML();
	
	public boolean fromXML(String xml);
}
