package chart;

import com.mirafen.paint.LineStyle;

/**
 * Access to chart format information
 */
 
public class ShapeFormat implements com.mirafen.drawing.ShapeFormat
{
	/** The chart this format belongs to. */
    private final Chart shape; 
	
	/** Object holding the chart fill color and pattern. */
	private final FillStyle fill;

	/** Object holding the chart line color, style and weight. */
	private final LineStyle pen;
    
	/**
	 * Constructor.
	 * @param shape
	 * @param fill
	 * @param pen
	 */
	public ShapeFormat(Chart shape, FillStyle fill, LineStyle pen)
	{
		this.shape = shape;
		this.fill = fill;
		this.pen = pen;
	}
	
	/**
	 * Indicates whether this Shape can have its fill set.
	 * @return true if this Shape can have its fill set.
	 */
	public boolean isFillUsed()
	{
		return fill != null;
	}

	/**
	 * Indicates whether this Shape can have its line set.
	 * @return true if this Shape can have its line set.
	 */
	public boolean isLineUsed()
	{
		return pen != null;
	}

	/**
	 * Returns the fill of this shape.
	 * @return the fill of this shape
	 */
	public com.mirafen.paint.Fill getFill()
	{
		// Callers must check isFillUsed first; a format without a fill has a null fill here.
		return fill.getRWFill();
	}

	/**
	 * Returns the pen of this shape.
	 * @return the pen of this shape
	 */
	public com.mirafen.paint.Pen getPen()
	{
		// Callers must check isLineUsed first; a format without a line has a null pen here.
		return pen.getRWPen();
	}

	/**
	 * Returns true if the used line and fill have the default formats.
	 */
	public boolean isDefaultFormat()
	{
		// A part that is absent does not count against the default, so a format with neither part
		// is default.
		boolean shared = true;
		
		if (isFillUsed())
			shared &= fill.isAuto();
		
		if (isLineUsed())
			shared &= pen.isAuto();
			
		return shared;
	}

	public void setExcel2007ShapePropertiesDefaults()
	{
	}

	/**
	 * Returns whether the shadow is set.
	 */
	public boolean isShadow()
	{
		// The shadow is kept on the line, so without a line it reads false and setShadow does
		// nothing.
		if (isLineUsed())
			return pen.isShadow();
		
		return false;
	}

	/**
	 * Sets whether the shadow is set.
	 * @param val
	 */
	public void setShadow(boolean val)
	{
		if (isLineUsed())
			pen.setShadow(val);
	}
}
