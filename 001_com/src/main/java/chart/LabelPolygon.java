package chart;

import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * The outline of a pie wedge in device pixels, with the wedge's angles (degrees) and the
 * rectangle of the whole pie it is cut from, which places the wedge's label.
 */
public class LabelPolygon extends IntPolygon
{
	public final SizedRect bounds = new SizedRect();
	public double startAngle;
	public double sweepAngle;

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new LabelPolygon();
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		super.copy(source, context);
		LabelPolygon wedge = (LabelPolygon) source;
		bounds.copy(wedge.bounds);
		startAngle = wedge.startAngle;
		sweepAngle = wedge.sweepAngle;
	}

	/**
	 * The rectangle of the pie, the live object.
	 */
	@Override
	public SizedRect getBounds()
	{
		return bounds;
	}
}
