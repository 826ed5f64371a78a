package chart;

import com.mirafen.drawing.PropertyBag;
import com.mirafen.paint.Brush;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * The fill of a chart element: automatic (the color the element's series or part gets by
 * default), none, solid (fore and back colors, palette indexes or marked RGB values), or a gel
 * frame (gradient, texture, picture) whose drawing properties are kept in a property bag.
 * A negative value of a column or bar may be drawn with the colors swapped (invert negative).
 */
public class FillStyle extends HintedBase
{
	static final byte AUTO = 0, NONE = 1, SOLID = 2, GEL = 3;

	private final Chart m_chart;

	private byte type = AUTO;
	private int foreColor;
	private int backColor = 9;
	/** Until the owner sets it, an automatic fill takes the window color (9), as backColor does. */
	private int autoColor = 9;
	private boolean invertNegative;
	private PropertyBag properties;

	public FillStyle(Chart chart)
	{
		m_chart = chart;
	}

	protected FillStyle(FillStyle src, CopyContext cc)
	{
		super(src, cc);
		m_chart = (Chart) ChartValidator.getDstCopy(src.m_chart, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new FillStyle(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext cc)
	{
		init((FillStyle) src);
		super.sharedCopy(src, cc);
	}

	public void init(FillStyle src)
	{
		type = src.type;
		foreColor = src.foreColor;
		backColor = src.backColor;
		autoColor = src.autoColor;
		invertNegative = src.invertNegative;
		if (src.properties == null)
			properties = null;
		else
			getPropertyContainer().copyProperties(src.properties);
	}

	public boolean isAuto()
	{
		return type == AUTO;
	}

	public boolean isNone()
	{
		return type == NONE;
	}

	public boolean isSolid()
	{
		return type == SOLID;
	}

	public boolean isGelFrame()
	{
		return type == GEL;
	}

	public void setAuto()
	{
		type = AUTO;
	}

	public void setNone()
	{
		type = NONE;
	}

	public void setSolid(int fore, int back)
	{
		type = SOLID;
		foreColor = fore;
		backColor = back;
	}

	public void setGelFrame()
	{
		type = GEL;
	}

	/** The drawing properties of a gel frame fill. */
	public PropertyBag getPropertyContainer()
	{
		if (properties == null)
			properties = new PropertyBag();
		return properties;
	}

	public int getForeColor()
	{
		return type == AUTO ? autoColor : foreColor;
	}

	public int getBackColor()
	{
		return backColor;
	}

	/** The color an automatic fill takes (set by the owner: by series or point index). */
	public void setAutoColor(int color)
	{
		autoColor = color;
	}

	public boolean isInvertNegative()
	{
		return invertNegative;
	}

	public void setInvertNegative(boolean invert)
	{
		invertNegative = invert;
	}

	/** The brush that paints the fill; its colors are palette indexes, resolved by the device. */
	public Brush getBrush()
	{
		return getBrush(false);
	}

	/** The brush; inverted swaps the colors (a negative value with invert negative). */
	public Brush getBrush(boolean inverted)
	{
		Brush brush = new Brush();
		if (type == NONE)
			brush.set(Brush.HOLLOW, 0, 0, false);
		else
			brush.set(Brush.SOLID, getForeColor(), backColor, inverted && invertNegative);
		return brush;
	}

	/**
	 * The fill as a shape format hands it out for reading and writing (chart XML). The style keeps
	 * palette colors and no pattern: a pattern is taken as a solid fill in its fore color, and a
	 * gradient as a gel frame.
	 */
	public com.mirafen.paint.Fill getRWFill()
	{
		return new RWFill();
	}

	private final class RWFill implements com.mirafen.paint.Fill
	{
		public boolean isAuto()				{ return FillStyle.this.isAuto(); }
		public boolean isSolid()			{ return FillStyle.this.isSolid(); }
		public boolean isPattern()			{ return false; }
		public boolean isTransparent()		{ return isNone(); }
		public String getGradientString()	{ return null; }
		public int getForegroundColor()		{ return getForeColor(); }
		public int getBackgroundColor()		{ return getBackColor(); }
		public int getPattern()				{ return isSolid() ? 1 : 0; }

		public void setSolid(int color)
		{
			FillStyle.this.setSolid(color, backColor);
		}

		public void setPattern(int pattern, int foreColor, int backColor)
		{
			FillStyle.this.setSolid(foreColor, backColor);
		}

		public void setGradientString(String gradient)
		{
			setGelFrame();
		}

		public void setTransparent()
		{
			setNone();
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FillStyle))
			return false;
		FillStyle f = (FillStyle) o;
		return type == f.type && foreColor == f.foreColor && backColor == f.backColor
			&& invertNegative == f.invertNegative;
	}

	@Override
	public int hashCode()
	{
		return (type * 31 + foreColor) * 31 + backColor;
	}
}
