package com.mirafen.ss;

import com.mirafen.paint.CellContext;
import com.mirafen.paint.FontAttributes;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The font part of a cell format.
 */
public class FontHandler extends FontAttributes implements FontProps
{
	public FontHandler(CellContext context)
	{
		super(context);
	}

	protected FontHandler(FontHandler src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new FontHandler(this, context);
	}
}
