package com.mirafen.ss;

/**
 * A named style of a book, known by its id and its name.
 */
public class StyleBase
{
	private int styleId;
	private String name;

	public StyleBase()
	{
	}

	public StyleBase(int styleId, String name)
	{
		this.styleId = styleId;
		this.name = name;
	}

	public int getStyleId()
	{
		return styleId;
	}

	public String getName()
	{
		return name;
	}
}
