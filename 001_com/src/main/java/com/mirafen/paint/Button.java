package com.mirafen.paint;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The fill of a cell format: pattern, fore and back color. A color is a palette index, or an RGB
 * value with the top byte set (as BorderFormat keeps its colors); the defaults are the automatic
 * colors 64 and 65 of a cell format.
 */
public class Button extends FillFormatBase implements ButtonProps
{
	private int foreColor;
	private int backColor;

	public Button(CellContext context)
	{
		super(context);
	}

	protected Button(Button src, CopyContext context)
	{
		this((CellContext) com.mirafen.util.ArrayUtil.getDstCopy(src.owner, context));
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new Button(this, context);
	}

	@Override
	public void init()
	{
		super.init();
		foreColor = 64;
		backColor = 65;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		Button other = (Button) source;
		foreColor = other.foreColor;
		backColor = other.backColor;
		super.copy(source, context);
	}

	public int getForeColor()
	{
		return getRGB(foreColor);
	}

	public int getBackColor()
	{
		return getRGB(backColor);
	}

	public int getForeColorIndex()
	{
		return getPalette().asPaletteIndex(foreColor);
	}

	public int getBackColorIndex()
	{
		return getPalette().asPaletteIndex(backColor);
	}

	public void setForeColorIndex(int index)
	{
		foreColor = index;
		setDefineProp(eForeColor, true);
	}

	public void setBackColorIndex(int index)
	{
		backColor = index;
		setDefineProp(eBackColor, true);
	}

	public void setForeColor(int rgb)
	{
		foreColor = rgb | 0xFF000000;
		setDefineProp(eForeColor, true);
	}

	public void setBackColor(int rgb)
	{
		backColor = rgb | 0xFF000000;
		setDefineProp(eBackColor, true);
	}

	/** A cell fill is automatic while it shows no pattern. */
	public boolean isAuto()
	{
		return getPattern() == 0;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		setDefineProp(eVisible, true);
	}

	/**
	 * Takes the properties that are defined in other.
	 */
	public void combine(Button other)
	{
		if (other.isDefineProp(ePattern))
		{
			fillType = other.fillType;
			pattern = other.pattern;
			setVisible(other.visible);
			setDefineProp(eFillType, true);
			setDefineProp(ePattern, true);
		}
		if (other.isDefineProp(eForeColor))
			setForeColorIndex(other.foreColor);
		if (other.isDefineProp(eBackColor))
			setBackColorIndex(other.backColor);
	}

	@Override
	public int compare(BufferKey source, CopyContext context)
	{
		int ret = super.compare(source, context);
		if (ret != 0)
			return ret;
		Button other = (Button) source;
		// 0 or 1: an equality test, like the other style sets
		return getPattern() == other.getPattern() && getForeColor() == other.getForeColor()
				&& getBackColor() == other.getBackColor() ? 0 : 1;
	}
}
