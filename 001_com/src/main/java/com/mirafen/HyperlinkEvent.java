package com.mirafen;

import java.util.EventObject;

/**
 * Sent when a hyperlink is clicked: its address and its kind (0 a place in a workbook, other
 * values an outside address).
 */
public class HyperlinkEvent extends EventObject
{
	private final String url;
	private final int linkType;

	public HyperlinkEvent(Object source, String url, int linkType)
	{
		super(source);
		this.url = url;
		this.linkType = linkType;
	}

	public String getURL()
	{
		return url;
	}

	public int getLinkType()
	{
		return linkType;
	}
}
