package com.mirafen.ss;

/**
 * A value point of a conditional format (data bar, color scale or icon set threshold): its type
 * (the cfvo kinds: number, lowest/highest value, percent, formula, percentile) and its value text.
 */
public class CfvoCriterion
{
	private int type;
	private String value;

	public CfvoCriterion()
	{
	}

	public CfvoCriterion(int type, String value)
	{
		this.type = type;
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
