package com.zalvorio.ClientServer.Interfaces;

import java.util.Locale;

/*******************************************************************************
 * <PRE>	
 * 
 * This interface should be implemented by any class that is responsible for
 * processing any and all messages that come from the controller. 
 * 
 *  The getLocalName method will need to be implemented
 * </PRE>
 *
 *******************************************************************************/
public interface MessageTranslator 
{
	/**
	 * Maps a name to its text for the translator's locale.
	 */
	public String getLocalName(String name);
	
	public Locale getLocale();
	
	/**
	 * Both print methods take a message that is already built.
	 */
	public void printMessage(String msg);
	
	//--------------------------------------------------------------------------
	public void Msg(String msg);               
	//--------------------------------------------------------------------------
}
