package com.mirafen.ss;

import java.util.ArrayList;

/**
 * The color scale of a conditional format: its points (ColorStyle: a criterion and the color at
 * it), lowest point first. Cells between two points take a color between theirs.
 */
public class BorderState
{
	private final ArrayList criteria = new ArrayList();

	/** The points of the scale, lowest first; changed in place. */
	public ArrayList getCriteria()
	{
		return criteria;
	}
}
