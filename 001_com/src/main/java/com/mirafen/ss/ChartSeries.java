package com.mirafen.ss;

import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.GenericShape;
import com.mirafen.drawing.GroupShape;
import com.mirafen.drawing.ShapeLoader;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * A shape that belongs to a sheet (a chart or a form control): it lies in the sheet's drawing
 * and knows the sheet, whose book gives it fonts, formats and the calculation engine.
 */
public class ChartSeries extends GenericShape
{
	public Sheet m_sheet;

	/** Whether the control is drawn with 3-D shading. */
	public boolean m_b3DShading;

	protected ChartSeries(ChartSeries src, CopyContext copyContext)
	{
		super(src, copyContext);
		m_sheet = (Sheet) Helpers.getDstCopy(src.m_sheet, copyContext);
	}

	protected ChartSeries(Sheet sheet, GroupShape parent, short shapeType)
	{
		super(sheet.getDrawingImpl(), parent, shapeType);
		m_sheet = sheet;
	}

	protected ChartSeries(Sheet sheet, ClientAnchor anchor, short shapeType)
	{
		super(sheet.getDrawingImpl(), anchor, shapeType);
		m_sheet = sheet;
	}

	/** A shape of the sheet in the given drawing of it. */
	protected ChartSeries(Sheet sheet, com.mirafen.drawing.Drawing drawing, ClientAnchor anchor, short shapeType)
	{
		super(drawing, anchor, shapeType);
		m_sheet = sheet;
	}

	protected ChartSeries(Sheet sheet, ShapeLoader.Stub stub, short shapeType)
	{
		super(stub, shapeType);
		m_sheet = sheet;
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext copyContext)
	{
		super.sharedCopy(src, copyContext);
		m_b3DShading = ((ChartSeries) src).m_b3DShading;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	/**
	 * Whether only the values of visible cells are plotted; a chart keeps this option, other
	 * shapes plot all values.
	 */
	boolean getPlotVisibleValuesOnly()
	{
		return false;
	}
}
