package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;

/**
 * Drags a data point (a pie slice) out from or back to the center of its plot: while the pointer
 * moves, the outline of the point is moved along the ray from the center through the point where
 * the drag started and drawn inverted; at the end the distance moved is kept as the point's
 * explosion, a percentage of the radius.
 */
public abstract class DragHandler implements DragTarget {
	protected final DragContext context;
	protected final DataPointInfo pointInfo;

	/** The center of the drag bounds, the point the slice moves away from. */
	protected int centerX;
	protected int centerY;
	/** Where the drag started and where the pointer is now. */
	protected int startX;
	protected int startY;
	protected int currentX;
	protected int currentY;

	private final IntPolygon savedPolygon = new IntPolygon();
	private DeviceContext dc;
	private int startRadius;
	private int startExplosion;
	/** The offset the outline has been moved by so far. */
	private int movedX;
	private int movedY;

	public DragHandler(DragContext context, DataPointInfo pointInfo) {
		this.context = context;
		this.pointInfo = pointInfo;
	}

	/** The undo step is named by the type of the dragged item, a data point. */
	public int getUndoID() {
		return pointInfo.getSelectedType();
	}

	public void startDrag(int x, int y) {
		SizedRect bounds = getDragBounds();
		centerX = bounds.midX();
		centerY = bounds.midY();
		startX = currentX = x;
		startY = currentY = y;
		startRadius = getRadiusValue();
		startExplosion = Math.max(0, pointInfo.m_dataPoint.getExplosionForLayout());
		movedX = movedY = 0;
		if (context.m_view.acquireContext()) {
			dc = context.m_view.m_dc;
			copyCurrent();
			invertCurrent(dc);
		}
	}

	/**
	 * Moves the outline to the radius of the pointer, along the ray the drag started on.
	 */
	public void drag(int x, int y) {
		currentX = x;
		currentY = y;
		int distance = getRadiusValue() - startRadius;
		double angle = CalloutGeometry.getAngle(startX, startY, centerX, centerY);
		int targetX = (int) Math.round(CalloutGeometry.getAdjacent(distance, angle));
		int targetY = (int) Math.round(CalloutGeometry.getOpposite(distance, angle));
		if (targetX == movedX && targetY == movedY)
			return;
		moveBy(targetX - movedX, targetY - movedY);
		movedX = targetX;
		movedY = targetY;
		if (dc != null && isNewPosition()) {
			invertLast(dc);
			invertCurrent(dc);
			copyCurrent();
		}
	}

	/**
	 * Erases the outline and sets the explosion: the distance moved as a percentage of the radius
	 * of the drag bounds, added to the explosion the point had, never below 0.
	 */
	public void endDrag() {
		if (dc != null) {
			invertLast(dc);
			context.m_view.releaseContext();
			dc = null;
		}
		SizedRect bounds = getDragBounds();
		int radius = Math.max(1, Math.min(bounds.width, bounds.height) / 2);
		int distance = getRadiusValue() - startRadius;
		if (distance != 0) {
			int explosion = Math.max(0, startExplosion + distance * 100 / radius);
			pointInfo.m_dataPoint.setExplosion(explosion);
			context.m_view.getChart().invalidate(Chart.INVALID_LAYOUT | Chart.INVALID_PAINT);
		}
	}

	/** Keeps the outline as drawn, so that invertLast can erase it. */
	public void copyCurrent() {
		savedPolygon.set(getDragPolygon());
	}

	public void invertCurrent(DeviceContext dc) {
		dc.invert(getDragPolygon());
	}

	public void invertLast(DeviceContext dc) {
		dc.invert(savedPolygon);
	}

	/** The outline moved since it was last drawn. */
	public boolean isNewPosition() {
		return !savedPolygon.equals(getDragPolygon());
	}

	/** The area the point is dragged in: the plot rectangle of its series. */
	protected SizedRect getDragBounds() {
		SizedRect plot = getSeries().getPlotInfo();
		return new SizedRect(plot.x, plot.y, plot.width, plot.height);
	}

	/** The outline of the dragged point, in device pixels. */
	protected abstract IntPolygon getDragPolygon();

	/** The distance of the pointer from the center. */
	protected int getRadiusValue() {
		return (int) CalloutGeometry.getRadius(centerX, centerY, currentX, currentY);
	}

	/** Moves the outline by (dx, dy) device pixels. */
	protected void moveBy(int dx, int dy) {
		getDragPolygon().translate(dx, dy);
	}

	/** The layout index of the dragged point in its series. */
	protected int getDragIndex() {
		return pointInfo.findIndex();
	}

	protected SeriesInfo getSeries() {
		return pointInfo.m_seriesInfo;
	}
}
