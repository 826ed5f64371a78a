package com.mirafen.paint;

import com.mirafen.util.ArrayUtil;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;
import com.mirafen.util.PropertySetBase;

/**
 * Base of the style property sets (alignment, font, borders, line and marker formats): the
 * defined/in-use flags of PropertySetBase, and colors resolved through the owner's palette.
 */
public abstract class CellStyleBase extends PropertySetBase
{
	/** The owner whose palette the color indexes refer to; may be null. */
	protected final CellContext owner;

	private static Palette defaultPalette;

	public CellStyleBase(CellContext owner)
	{
		super(owner);
		this.owner = owner;
	}

	/**
	 * Copy constructor for newInstance: the copy belongs to the owner's copy; the properties are
	 * copied afterwards by copy.
	 */
	protected CellStyleBase(CellStyleBase source, CopyContext context)
	{
		this((CellContext) ArrayUtil.getDstCopy(source.owner, context));
	}

	/**
	 * The owner's palette, or the default workbook palette when there is no owner.
	 */
	public Palette getPalette()
	{
		if (owner != null)
		{
			Palette palette = owner.getPalette();
			if (palette != null)
				return palette;
		}
		synchronized (CellStyleBase.class)
		{
			if (defaultPalette == null)
				defaultPalette = new Palette();
			return defaultPalette;
		}
	}

	/**
	 * The RGB value of a color: a palette index is looked up in the palette.
	 */
	public int getRGB(int color)
	{
		return getPalette().getRGB(color);
	}

	/**
	 * True when the set holds any defined property, so applying it changes something.
	 */
	public boolean isUsed()
	{
		return isDefined();
	}

	/**
	 * Marks a property as changed (in use) without altering whether it is defined.
	 */
	public void setChangeProp(PropertySet.EProperty property, boolean changed)
	{
		if (changed)
			setDefineProp(property, isDefineProp(property));
	}
}
