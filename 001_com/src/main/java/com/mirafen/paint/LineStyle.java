package com.mirafen.paint;

import com.mirafen.drawing.DrawingContext;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * A pen with what lines of shapes and chart elements add: the width in EMUs, joins, caps and
 * dashes, arrowheads at both ends, and whether the line is automatic or has a shadow. Read from
 * a shape's line properties by set, or set by the chart formats.
 */
public class LineStyle extends Pen implements LineFormat
{
	/** Shape properties of the line (drawing property ids). */
	private static final short PROP_LINE_WIDTH = 459, PROP_LINE_DASHING = 462,
			PROP_START_ARROWHEAD = 464, PROP_END_ARROWHEAD = 465, PROP_START_ARROW_WIDTH = 466,
			PROP_START_ARROW_LENGTH = 467, PROP_END_ARROW_WIDTH = 468, PROP_END_ARROW_LENGTH = 469,
			PROP_JOIN_STYLE = 470, PROP_CAP_STYLE = 471, PROP_ARROWHEADS_OK = 507, PROP_LINE = 508;

	/** EMUs per twip. */
	private static final int EMU_PER_TWIP = 635;

	/** Join of line segments: 0 bevel, 1 miter, 2 round. */
	public int joinStyle = 2;
	/** End caps: 0 round, 1 square, 2 flat. */
	public int capStyle = 2;
	/** The dash kind of the shape line (0 solid, 1 dash, 2 dot, 3 dash dot, 4 dash dot dot ...). */
	public int dashStyle;

	private int widthEMUs = 9525;
	private int startArrowhead, endArrowhead;
	private int startArrowWidth = 1, startArrowLength = 1, endArrowWidth = 1, endArrowLength = 1;
	private boolean auto = true;
	private boolean shadow;

	public LineStyle()
	{
	}

	public void copy(LineStyle src)
	{
		super.copy(src);
		joinStyle = src.joinStyle;
		capStyle = src.capStyle;
		dashStyle = src.dashStyle;
		widthEMUs = src.widthEMUs;
		startArrowhead = src.startArrowhead;
		endArrowhead = src.endArrowhead;
		startArrowWidth = src.startArrowWidth;
		startArrowLength = src.startArrowLength;
		endArrowWidth = src.endArrowWidth;
		endArrowLength = src.endArrowLength;
		auto = src.auto;
		shadow = src.shadow;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		if (source instanceof LineStyle)
			copy((LineStyle) source);
		else
			super.copy(source, context);
	}

	/** Starts from another line's settings (such as the default line of a chart). */
	public void init(LineStyle src)
	{
		copy(src);
	}

	/**
	 * Takes the line of a shape: shown or not, color, width, dashes, joins, caps and arrowheads.
	 */
	public void set(DrawingContext context, ShapeImpl shape)
	{
		widthEMUs = shape.getInt(PROP_LINE_WIDTH);
		dashStyle = shape.getInt(PROP_LINE_DASHING);
		joinStyle = shape.getInt(PROP_JOIN_STYLE);
		capStyle = shape.getInt(PROP_CAP_STYLE);
		boolean arrows = shape.getBool(PROP_ARROWHEADS_OK);
		startArrowhead = arrows ? shape.getInt(PROP_START_ARROWHEAD) : 0;
		endArrowhead = arrows ? shape.getInt(PROP_END_ARROWHEAD) : 0;
		startArrowWidth = shape.getInt(PROP_START_ARROW_WIDTH);
		startArrowLength = shape.getInt(PROP_START_ARROW_LENGTH);
		endArrowWidth = shape.getInt(PROP_END_ARROW_WIDTH);
		endArrowLength = shape.getInt(PROP_END_ARROW_LENGTH);
		int style = shape.getBool(PROP_LINE) ? penStyleOf(dashStyle) : NULL;
		set(style, shape.getLineColor(), widthEMUs / EMU_PER_TWIP, false);
		auto = false;
	}

	/** The pen style code of a shape line dash kind. */
	private static int penStyleOf(int dashing)
	{
		switch (dashing)
		{
		case 0:
			return SOLID;
		case 1:
		case 6:
		case 7:
			return 2;
		case 2:
		case 5:
			return 3;
		case 3:
		case 8:
		case 9:
			return 4;
		case 4:
		case 10:
			return 5;
		default:
			return SOLID;
		}
	}

	/** The pen itself, as a shape format hands it out. */
	public Pen getRWPen()
	{
		return this;
	}

	public int getWidthTwips()
	{
		return widthEMUs / EMU_PER_TWIP;
	}

	public int getWidthEMUs()
	{
		return widthEMUs;
	}

	public void setWidthEMUs(int width)
	{
		widthEMUs = width;
		set(getStyle(), getColor(), width / EMU_PER_TWIP, false);
		auto = false;
	}

	public void setColor(int color)
	{
		set(getStyle(), color, getWeight(), false);
		auto = false;
	}

	public void setStyle(int style)
	{
		set(style, getColor(), getWeight(), false);
		auto = false;
	}

	public void setStyle(short style)
	{
		setStyle((int) style);
	}

	public void setWeight(short weight)
	{
		set(getStyle(), getColor(), weight, false);
		auto = false;
	}

	public boolean isAuto()
	{
		return auto;
	}

	public void setAuto()
	{
		setAuto(true);
	}

	public void setAuto(boolean auto)
	{
		this.auto = auto;
	}

	/** Whether the line's format is the automatic one. */
	public void setLineAuto(boolean auto)
	{
		setAuto(auto);
	}

	/** No line is drawn. */
	public boolean isNone()
	{
		return isNull();
	}

	public void setNone()
	{
		set(NULL, getColor(), getWeight(), false);
		auto = false;
	}

	public void setTransparent()
	{
		setNone();
	}

	public boolean isTransparent()
	{
		return isNone();
	}

	public boolean isShadow()
	{
		return shadow;
	}

	public void setShadow(boolean shadow)
	{
		this.shadow = shadow;
	}

	public boolean isArrowheads()
	{
		return startArrowhead != 0 || endArrowhead != 0;
	}

	/** The arrowhead kind at the start (0 none, 1 triangle, 2 stealth, 3 diamond, 4 oval, 5 open). */
	public int getStartArrowhead()
	{
		return startArrowhead;
	}

	public int getEndArrowhead()
	{
		return endArrowhead;
	}

	/** Arrowhead widths and lengths: 0 narrow/short, 1 medium, 2 wide/long. */
	public int getStartArrowWidth()
	{
		return startArrowWidth;
	}

	public int getStartArrowLength()
	{
		return startArrowLength;
	}

	public int getEndArrowWidth()
	{
		return endArrowWidth;
	}

	public int getEndArrowLength()
	{
		return endArrowLength;
	}
}
