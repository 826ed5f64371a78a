package com.mirafen.ss;

import com.mirafen.drawing.DrawingGroup;
import com.mirafen.drawing.DrawingGroupHolder;
import com.mirafen.drawing.FillFormatImpl;
import com.mirafen.drawing.ShapeFormat;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.FillFormat;
import com.mirafen.paint.LineStyle;
import com.mirafen.paint.Palette;
import com.mirafen.paint.PenFormat;
import com.mirafen.util.HintedBase;

/**
 * The format of a drawn object on a sheet as its API hands it out: its fill, its line and whether
 * it casts a shadow, read from the shape by put.
 */
public class SheetShapeFormat extends HintedBase implements ShapeFormat, DrawingGroupHolder
{
	/** Shape property: the shadow is shown (fShadow). */
	private static final short PROP_SHADOW = 574;
	/** Office 2007 shape defaults: accent 1 fill, a darker outline of 3/4 point. */
	private static final int DEFAULT_FILL = 0x4F81BD, DEFAULT_LINE = 0x385D8A, DEFAULT_LINE_EMUS = 9525;

	private final DrawingGroup group;
	private final FillFormatImpl fill;
	private final LineStyle pen = new LineStyle();
	private boolean shadow;

	public SheetShapeFormat(DrawingGroup group)
	{
		this.group = group;
		fill = new FillFormatImpl(this);
		fill.init();
	}

	public DrawingGroup getDrawingGroup()
	{
		return group;
	}

	public Palette getPalette()
	{
		return group.m_client.getPalette();
	}

	/**
	 * Takes the fill, line and shadow of a shape.
	 */
	public void put(ShapeImpl shape)
	{
		fill.put(shape);
		pen.set(null, shape);
		shadow = shape.getBool(PROP_SHADOW);
	}

	public boolean isFillUsed()
	{
		return fill.isUsed();
	}

	public boolean isLineUsed()
	{
		return !pen.isNull();
	}

	public FillFormat getFill()
	{
		return fill;
	}

	public PenFormat getPen()
	{
		return pen;
	}

	/** Nothing is set: no fill defined, an automatic line and no shadow. */
	public boolean isDefaultFormat()
	{
		return !fill.isUsed() && pen.isAuto() && !shadow;
	}

	public void setExcel2007ShapePropertiesDefaults()
	{
		fill.setSolid();
		fill.setForeColor(DEFAULT_FILL);
		pen.setStyle(LineStyle.SOLID);
		pen.setColor(DEFAULT_LINE);
		pen.setWidthEMUs(DEFAULT_LINE_EMUS);
		shadow = false;
	}

	public boolean isShadow()
	{
		return shadow;
	}

	public void setShadow(boolean value)
	{
		shadow = value;
	}
}
