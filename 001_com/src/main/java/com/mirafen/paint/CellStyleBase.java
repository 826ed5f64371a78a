package com.mirafen.paint;

import java.util.BitSet;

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
	private static final int MAX_KEYS = 1024;
	private final BitSet changed = new BitSet();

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
	 * Marks a property as changed since the changes were last taken (setAllChanged(false)), so
	 * only changed properties are applied to the cells.
	 */
	public void setChangeProp(PropertySet.EProperty property, boolean isChanged)
	{
		changed.set(property.getPosition(), isChanged);
	}

	public boolean isChangeProp(PropertySet.EProperty property)
	{
		return changed.get(property.getPosition());
	}

	/** True when any property was changed. */
	public boolean isChanged()
	{
		return !changed.isEmpty();
	}

	public boolean isChangedAndDefined(PropertySet.EProperty property)
	{
		return isChangeProp(property) && isDefineProp(property);
	}

	public void setAllChanged(boolean isChanged)
	{
		// Each kind of key counts its positions from 0, so a set has far fewer than MAX_KEYS.
		if (isChanged)
			changed.set(0, MAX_KEYS);
		else
			changed.clear();
	}
}
