package chart;

import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;

/**
 * Drags a slice of a 2-D pie out of or back into its pie: the outline of the slice moves from the
 * pie's centre, and the distance becomes the slice's explosion.
 */
class DataPointDraggable extends DragHandler
{
	/** The outline that is moved and drawn, a copy of the slice's wedge. */
	private final IntPolygon dragPolygon = new IntPolygon();

	DataPointDraggable(DragContext context, DataPointInfo pointInfo)
	{
		super(context, pointInfo);
	}

	@Override
	public void startDrag(int x, int y)
	{
		dragPolygon.set(getPie().getDataPointPolygon(getDragIndex()));
		super.startDrag(x, y);
	}

	/** The pie rectangle: the slice moves away from the pie's centre, by a share of its radius. */
	@Override
	protected SizedRect getDragBounds()
	{
		SizedRect pie = getPie().getPieDelegate().m_rect;
		return new SizedRect(pie.x, pie.y, pie.width, pie.height);
	}

	@Override
	protected IntPolygon getDragPolygon()
	{
		return dragPolygon;
	}

	private PieSeries getPie()
	{
		return (PieSeries) getSeries();
	}
}
