package chart;

import com.mirafen.CellException;
import com.mirafen.paint.LineStyle;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;
import com.mirafen.util.ObjectUtil;

/**
 * A part of a chart with a line of its own (an axis, a trend line, drop or grid lines): its line
 * style, whether it is shown, and its format as the chart API hands it out (a Format read from
 * the object, applied back with setFormat).
 */
public abstract class ChartObject extends HintedBase
{
	public LineStyle m_line = new LineStyle();
	private boolean visible = true;

	protected ChartObject()
	{
	}

	/** A part that starts shown or hidden. */
	protected ChartObject(boolean visible)
	{
		this.visible = visible;
	}

	protected ChartObject(ChartObject source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
		ChartObject object = (ChartObject) source;
		m_line.copy(object.m_line);
		visible = object.visible;
		super.sharedCopy(source, context);
	}

	/**
	 * The chart the object belongs to.
	 */
	abstract Chart getChart();

	/**
	 * Tells the chart that the object changed, so that it is laid out and painted again.
	 */
	void notifyChanged()
	{
		invalidate();
	}

	/**
	 * Lays the chart out again and repaints it.
	 */
	void invalidate()
	{
		getChart().invalidate(3);
	}

	/**
	 * Back to the automatic line.
	 */
	void reset()
	{
		setDefaults();
	}

	void setDefaults()
	{
		m_line.setAuto();
	}

	/**
	 * Drops the line formatting (the line becomes automatic again).
	 */
	void clearLineFormat()
	{
		m_line.setAuto();
		invalidate();
	}

	/**
	 * Applies the defined parts of the format to the object.
	 */
	void applyFormats(Format format)
	{
		format.lineFormat.applyTo(m_line);
	}

	/**
	 * Reads the object's settings into the format.
	 */
	void readFormats(Format format)
	{
		format.lineFormat.copyFrom(m_line);
	}

	/**
	 * Fills a new format from the object.
	 */
	void initFormat(Format format)
	{
		readFormats(format);
	}

	public Format getFormat()
	{
		Format format = new Format(getChart());
		initFormat(format);
		return format;
	}

	public void setFormat(Format format) throws CellException
	{
		applyFormats(format);
		invalidate();
	}

	public LineStyle getLineStyle()
	{
		return m_line;
	}

	/** The object's line as a shape format without a fill, as the chart XML reads and writes it. */
	public RWLineImpl getRWLine()
	{
		return new RWLineImpl();
	}

	/** The line of this object as a shape format; showing the line shows the object. */
	public class RWLineImpl extends ShapeFormat
	{
		RWLineImpl()
		{
			super(getChart(), null, m_line);
		}

		public void setVisible(boolean visible)
		{
			ChartObject.this.setVisible(visible);
		}
	}

	public boolean isDefaultFormat()
	{
		return m_line.isAuto();
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			invalidate();
		}
	}

	/**
	 * Parts that cannot be deleted on their own refuse.
	 */
	public void delete() throws CellException
	{
		throwInvalidObjectType();
	}

	static void throwBadArgument() throws CellUtilException
	{
		ObjectUtil.throwBadArgument();
	}

	static void throwInvalidObjectType() throws CellException
	{
		ObjectUtil.throwInvalidObjectType();
	}

	static short throwInvalidObjectTypeInt() throws CellException
	{
		return ObjectUtil.throwInvalidObjectTypeInt();
	}

	static boolean throwInvalidObjectTypeBool() throws CellException
	{
		return ObjectUtil.throwInvalidObjectTypeBool();
	}
}
