package com.mirafen.paint;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;

/**
 * Base of the fills of shapes and chart elements: the kind of fill (solid or patterned; subclasses
 * add gradients, textures, pictures), the pattern, and whether the fill is shown. The colors are
 * kept by the subclass, which knows how its owner stores them.
 */
public abstract class FillFormatBase extends CellStyleBase implements FillFormat
{
	protected FillFormat.EType fillType = eFillSolid;
	protected PatternFormat.EPattern pattern = ePatternSolid;
	protected boolean visible = true;

	public FillFormatBase(CellContext owner)
	{
		super(owner);
	}

	public abstract int getForeColor();

	public abstract int getBackColor();

	public abstract int getForeColorIndex();

	public abstract int getBackColorIndex();

	public abstract void setForeColorIndex(int index);

	public abstract void setBackColorIndex(int index);

	public abstract void setForeColor(int rgb);

	public abstract void setBackColor(int rgb);

	public abstract void setVisible(boolean visible);

	/**
	 * Starts over: a shown solid fill with no property defined.
	 */
	@Override
	public void init()
	{
		super.init();
		fillType = eFillSolid;
		pattern = ePatternSolid;
		visible = true;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		super.copy(source, context);
		FillFormatBase other = (FillFormatBase) source;
		fillType = other.fillType;
		pattern = other.pattern;
		visible = other.visible;
	}

	/**
	 * Only fill format keys belong to this set.
	 */
	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
		if (!(property instanceof PatternFormat.EProperty))
			throw new CellUtilException();
	}

	public boolean isVisible()
	{
		return visible;
	}

	public boolean isSolid()
	{
		return visible && fillType == eFillSolid;
	}

	public boolean isPattern()
	{
		return visible && fillType == eFillPatterned;
	}

	public boolean isTransparent()
	{
		return !visible;
	}

	/** Solid and pattern fills carry no gradient. */
	public String getGradientString()
	{
		return null;
	}

	public int getForegroundColor()
	{
		return getForeColor();
	}

	public int getBackgroundColor()
	{
		return getBackColor();
	}

	/**
	 * The pattern code: 0 for no fill, 1 for solid, else the pattern's code.
	 */
	public int getPattern()
	{
		if (!visible)
			return 0;
		return fillType == eFillSolid ? ePatternSolid.getValue() : pattern.getValue();
	}

	public PatternFormat.EPattern getEPattern()
	{
		return pattern;
	}

	public void setSolid()
	{
		setVisible(true);
		fillType = eFillSolid;
		pattern = ePatternSolid;
		setDefineProp(eFillType, true);
		setDefineProp(ePattern, true);
	}

	/**
	 * A solid fill with its colors given as RGB values.
	 */
	public void setSolid(int foreRGB, int backRGB)
	{
		setSolid();
		setForeColor(foreRGB);
		setBackColor(backRGB);
	}

	public void setPattern(PatternFormat.EPattern newPattern)
	{
		if (newPattern == ePatternSolid)
		{
			setSolid();
			return;
		}
		setVisible(true);
		pattern = newPattern;
		fillType = eFillPatterned;
		setDefineProp(eFillType, true);
		setDefineProp(ePattern, true);
	}

	/**
	 * Sets the pattern by its code; 0 hides the fill.
	 */
	public void setPattern(short code) throws CellUtilException
	{
		if (code == 0)
		{
			setVisible(false);
			setDefineProp(ePattern, true);
		}
		else
			setPattern(getEPattern(code));
	}

	/**
	 * Sets the pattern by its code and its colors by palette index; 0 hides the fill.
	 */
	public void setPattern(short code, int foreIndex, int backIndex) throws CellUtilException
	{
		setPattern(code);
		if (code != 0)
		{
			setForeColorIndex(foreIndex);
			setBackColorIndex(backIndex);
		}
	}

	/**
	 * Merges the fill of one more object into this one (formats of several cells or shapes): the
	 * first sets the fill, each later one keeps a property defined only where it agrees.
	 */
	public void addPattern(short code, int foreIndex, int backIndex) throws CellUtilException
	{
		if (!isUseProp(ePattern))
		{
			setPattern(code, foreIndex, backIndex);
			return;
		}
		boolean samePattern = code == 0 ? !visible : visible && getPattern() == code;
		if (isDefineProp(ePattern) && !samePattern)
		{
			setDefineProp(ePattern, false);
			setDefineProp(eFillType, false);
		}
		if (code != 0)
		{
			if (isDefineProp(eForeColor) && getForeColorIndex() != foreIndex)
				setDefineProp(eForeColor, false);
			if (isDefineProp(eBackColor) && getBackColorIndex() != backIndex)
				setDefineProp(eBackColor, false);
		}
	}

	/**
	 * The pattern with a cell pattern code (1-18).
	 */
	public PatternFormat.EPattern getEPattern(short code) throws CellUtilException
	{
		switch (code)
		{
		case 1:
			return ePatternSolid;
		case 2:
			return ePattern50Percent;
		case 3:
			return ePattern70Percent;
		case 4:
			return ePattern25Percent;
		case 5:
			return ePatternDarkHorizontal;
		case 6:
			return ePatternDarkVertical;
		case 7:
			return ePatternDarkDownwardDiagonal;
		case 8:
			return ePatternDarkUpwardDiagonal;
		case 9:
			return ePatternSmallCheckerBoard;
		case 10:
			return ePatternTrellis;
		case 11:
			return ePatternLightHorizontal;
		case 12:
			return ePatternLightVertical;
		case 13:
			return ePatternLightDownwardDiagonal;
		case 14:
			return ePatternLightUpwardDiagonal;
		case 15:
			return ePatternSmallGrid;
		case 16:
			return ePattern30Percent;
		case 17:
			return ePattern20Percent;
		case 18:
			return ePattern10Percent;
		default:
			throw new CellUtilException();
		}
	}
}
