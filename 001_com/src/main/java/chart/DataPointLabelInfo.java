package chart;

import com.mirafen.CellException;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Polyline;
import com.mirafen.util.TextSink;

/**
 * The laid-out data label of one data point: its rectangle in device pixels, the point it labels
 * (getPointX/getPointY), its optional leader line, and its neighbours in the ring of pie labels
 * (m_prev/m_next) used by the best-fit and stacked pie layouts.
 */
public class DataPointLabelInfo extends ChartElement
{
	public DataPointInfo m_dataPointInfo;
	public DataLabel m_dataLabel;

	/** Ring of the laid-out pie labels; null while the label takes no part in a ring. */
	public DataPointLabelInfo m_prev;
	public DataPointLabelInfo m_next;

	/** Leader line from the labelled point to the label; null when none is drawn. */
	public Polyline m_polyline;

	/** Position the layout gave the label before any user offset. */
	public int m_iDefaultX;
	public int m_iDefaultY;

	/** Polar placement helper: angle of the label and its offsets around m_centerX/m_centerY. */
	final PieLabelLayout m_pieLayout = new PieLabelLayout(this);

	/** The labelled point. */
	int m_pointX;
	int m_pointY;

	/** The centre and radius the user offset of the label is measured from. */
	int m_centerX;
	int m_centerY;
	int m_radius;

	DataPointLabelInfo()
	{
		super(null);
	}

	public DataPointLabelInfo(ChartPainter painter, DataPointInfo dataPointInfo)
	{
		super(painter);
		m_dataPointInfo = dataPointInfo;
	}

	/** The leader line object; subclasses (3-D) make their own kind. */
	public Polyline createPolyline()
	{
		return new Polyline();
	}

	void update(DataPointInfo dataPointInfo, DataLabel dataLabel)
	{
		m_dataPointInfo = dataPointInfo;
		setDataLabel(dataLabel, false);
	}

	/**
	 * A notified change drops the layout state that belongs to the old label: its leader line and
	 * its font height.
	 */
	void setDataLabel(DataLabel dataLabel, boolean notify)
	{
		m_dataLabel = dataLabel;
		if (notify) {
			m_polyline = null;
			if (dataLabel != null)
				updateFontHeight();
		}
	}

	public SeriesInfo getSeriesInfo()
	{
		return m_dataPointInfo.m_seriesInfo;
	}

	@Override
	public boolean isVisible()
	{
		return m_dataLabel != null && m_dataLabel.isVisible();
	}

	/** The position code of the label style (9 best fit, see DataLabel); 0 leaves it to the layout. */
	public short getCurrentPosition()
	{
		return m_dataLabel.getStyle().getPosition();
	}

	/** Angle of the labelled point from the centre, in degrees. */
	public double getAngle()
	{
		return m_pieLayout.m_dAngle;
	}

	public int getPointX()
	{
		return m_pointX;
	}

	public int getPointY()
	{
		return m_pointY;
	}

	public boolean isPolyline()
	{
		return m_polyline != null;
	}

	public boolean isAutoLocation()
	{
		return getModelLocation().isAutoLocation();
	}

	/**
	 * Measures the label text with the current font height; initFont first takes the height from
	 * the label's font, which a font reduction pass skips to keep its reduced height.
	 */
	public void computeSize(DeviceContext dc, boolean initFont)
	{
		if (initFont)
			updateFontHeight();
		Label label = getLabel();
		m_painter.selectFontForLayout(dc, label, fontHeight);
		width = 0;
		height = 0;
		dc.drawText(getLabelBuffer(), this, label.getTextStyle(), DeviceContext.CALCRECT);
		growForMargin(dc);
	}

	/**
	 * Remembers the labelled point and the layout's own position, then applies the user offset
	 * measured around (centerX, centerY) with the given radius.
	 */
	void setDefaultLocation(int pointX, int pointY, int centerX, int centerY, int radius)
	{
		m_pointX = pointX;
		m_pointY = pointY;
		m_iDefaultX = x;
		m_iDefaultY = y;
		m_centerX = centerX;
		m_centerY = centerY;
		m_radius = Math.max(1, radius);
		model2ViewXYOffset(getModelLocation());
	}

	/** Centres the label on (x, y). */
	public void layoutCentered(DeviceContext dc, int x, int y)
	{
		if (isVisible()) {
			computeSize(dc, true);
			this.x = x - halfWidth();
			this.y = y - halfHeight();
			setDefaultLocation(x, y, x, y, Math.max(halfWidth(), halfHeight()));
		}
	}

	/**
	 * Places the label next to the point (x, y), gap pixels away, on the side its position names:
	 * 3 centred, 5 above, 6 below, 7 left; any other position puts it to the right.
	 */
	public void layoutAt(DeviceContext dc, int x, int y, int gap)
	{
		if (isVisible()) {
			computeSize(dc, true);
			gap += m_painter.m_iX36;
			switch (getCurrentPosition()) {
				case 3:
					this.x = x - halfWidth();
					this.y = y - halfHeight();
					break;
				case 5:
					this.x = x - halfWidth();
					this.y = y - gap - height;
					break;
				case 6:
					this.x = x - halfWidth();
					this.y = y + gap;
					break;
				case 7:
					this.x = x - gap - width;
					this.y = y - halfHeight();
					break;
				default:
					this.x = x + gap;
					this.y = y - halfHeight();
					break;
			}
			setDefaultLocation(x, y, x, y, (int) CalloutGeometry.getRadius(midX(), midY(), x, y));
		}
	}

	/**
	 * Places the label outside the point (x, y) on the ray from (x1, y1) through it, moved a
	 * further distance pixels along that ray.
	 */
	public void placeLabel(DeviceContext dc, int x1, int y1, int x, int y, int distance)
	{
		if (isVisible()) {
			computeSize(dc, true);
			double angle = CalloutGeometry.getAngle(x, y, x1, y1);
			int px = x + (int) (CalloutGeometry.getAdjacent(distance, angle) + .5);
			int py = y + (int) (CalloutGeometry.getOpposite(distance, angle) + .5);
			CalloutGeometry.positionOutside(this, x1, y1, px, py, angle);
			setDefaultLocation(x, y, x1, y1, (int) CalloutGeometry.getRadius(x, y, x1, y1));
		}
	}

	/**
	 * Moves the label out of the pie to the side bRight names, on the ray of its angle, and gives
	 * it a leader line when the leader lines are shown.
	 */
	public void layout4PieBestFit(com.mirafen.paint.SizedRect pieRect, boolean bRight)
	{
		CalloutGeometry.positionOutside(this, pieRect.midX(), pieRect.midY(), m_pointX, m_pointY, getAngle());
		checkLeaderLine(true);
		layoutLine4BestFit(bRight);
	}

	/** Back to the position the layout gave the label, leader line included. */
	public void reset(com.mirafen.paint.SizedRect pieRect)
	{
		x = m_iDefaultX;
		y = m_iDefaultY;
		checkLeaderLine(!pieRect.contains(midX(), midY()));
		layoutLine4BestFit(midX() >= pieRect.midX());
	}

	public void layoutLine4BestFit(boolean bRight)
	{
		m_pieLayout.layoutLine4BestFit(m_pointX, m_pointY, bRight);
	}

	public void layoutLine4Stacked(boolean bRight, int vMin, int vMax, Polyline lp)
	{
		checkLeaderLine(true);
		m_pieLayout.layoutLine4Stacked(m_pointX, m_pointY, bRight, vMin, vMax, getSeriesInfo().getPieDelegate(), lp);
	}

	/**
	 * A label outside its point gets a two-point leader line (point to label) when the series'
	 * leader lines are visible; otherwise the line is dropped.
	 */
	void checkLeaderLine(boolean outside)
	{
		if (outside && m_dataLabel.getLeaderLines().isVisible()) {
			if (m_polyline == null)
				m_polyline = createPolyline();
			m_polyline.npoints = 0;
			m_polyline.addPoint(m_pointX, m_pointY);
			m_polyline.addPoint(midX() < m_pointX ? right() : x, midY());
		}
		else {
			m_polyline = null;
		}
	}

	public void draw(DeviceContext dc)
	{
		if (isVisible() && !isEmpty()) {
			if (isPolyline() && m_polyline.npoints > 1) {
				dc.setPen(m_dataLabel.getLeaderLines().getLineStyle());
				dc.polyLine(m_polyline.xpoints, m_polyline.ypoints, m_polyline.npoints);
			}
			drawLabel(dc, fontHeight);
		}
	}

	@Override
	public void model2ViewXYOffset(LayoutBounds model)
	{
		m_pieLayout.model2ViewXYOffset(model, m_centerX, m_centerY, m_radius);
	}

	@Override
	public void view2ModelXYOffset(LayoutBounds model)
	{
		m_pieLayout.view2ModelXYOffset(model, m_centerX, m_centerY, m_radius);
	}

	/** The text of the label: what its style shows of the point (value, category, percent, ...). */
	@Override
	TextSink getLabelBuffer()
	{
		return m_dataLabel.valueToBuffer(m_painter.getGlobalBuffer());
	}

	@Override
	protected BackDrop getBackDrop()
	{
		return getLabel().getBackDrop();
	}

	@Override
	protected Label getLabel()
	{
		return m_dataLabel.getLabel();
	}

	@Override
	protected LayoutBounds getModelLocation()
	{
		return getLabel().getLocation();
	}

	// Selectable

	public short getSelectedType()
	{
		// Item type 12: the label of a single data point (see SeriesGroup).
		return 12;
	}

	@Override
	public void getAPISelectionParams(int[] params)
	{
		m_dataPointInfo.getAPISelectionParams(params);
	}

	public Object getSelectedItem()
	{
		return m_dataLabel;
	}

	public String getSelectedTip()
	{
		return m_dataPointInfo.formatTip(false);
	}

	public Format getSelectedFormat() throws CellException
	{
		return m_dataLabel.getFormat();
	}

	public void setSelectedFormat(Format format) throws CellException
	{
		m_dataLabel.setFormat(format);
	}

	public boolean isSelectionDraggable()
	{
		return isVisible();
	}

	@Override
	public void delete()
	{
		m_dataLabel.delete();
	}
}
