/*
 * Draws a type 2 series as one closed band: each data point gives a vertex at its y value and a
 * mirrored vertex at its extra value. init sizes the vertex arrays, layout fills them from the
 * axes and centres each point label between the two, and drawing, hit testing, selection and image
 * maps all use that one polygon.
 */
package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.SizedRect;

class PolygonPainter extends TrendLineErrorBars {
	IntPolygon polygon = new IntPolygon();

	PolygonPainter(ChartPainter functiontoken) {
		super(functiontoken);
	}

	@Override
	public boolean isPaintable() {
		return polygon.npoints > 2;
	}

	@Override
	public boolean checkType(Series series) {
		return series.getType() == 2;
	}

	@Override
	public void draw(DeviceContext devicecontext) {
		devicecontext.setPen(m_series.getBackDrop().
									  getLineStyle());
		applyFill(devicecontext, m_series);
		ChartPainter.drawPolygon(devicecontext, polygon);
	}

	@Override
	public IntPolygon getImageMapPolygon(int i) {
		SizedRect sizedrect = m_painter.getGlobalRectangle();
		sizedrect.setBounds(polygon.xpoints[i], polygon.ypoints[i],
								0, 0);
		sizedrect.grow(m_painter.m_iX72, m_painter.m_iY72);
		IntPolygon intpolygon = sizedrect.createPolygon();
		m_painter.releaseGlobalRectangle();
		return intpolygon;
	}

	@Override
	public IntPolygon getImageMapPolygon() {
		return polygon;
	}

	@Override
	public void init(Series series) {
		super.init(series);
		// Two vertices per data point; arrays are reallocated only when that count changes, and
		// layout overwrites every entry.
		int i = getSize() * getPointsPerItem();
		if (polygon.npoints != i) {
			polygon.xpoints = new int[i];
			polygon.ypoints = new int[i];
			polygon.npoints = i;
		}
	}

	@Override
	public void layout(DeviceContext devicecontext) {
		ValueAxis valueaxis = getPrimaryScale();
		ValueAxis valueaxis1 = getSecondaryScale();
		PlotValues plotvalues = getPlotValues();
		int size = getSize();
		// With size 3, top vertices go to 0, 1, 2 and bottom vertices to 5, 4, 3, so walking the
		// array traces the y line forward and the extra line backward without crossing.
		int back = size * 2 - 1;
		for (int index = 0; index < size; index++) {
			DataPoint datapoint = plotvalues.getValue(index);
			int x = valueaxis.getPointOfValue(datapoint.getXValue(), false);
			int y = valueaxis1.
						 getPointOfValue(datapoint.getYValue(), false);
			int extraY = valueaxis1.
						 getPointOfValue(datapoint.
												 getExtraValue(), false);
			// Integer midpoint of the two pixel positions; y 40 and extraY 81 give 121*50/100 =
			// 60.
			int midY = (y + extraY) * 50 / 100;
			polygon.xpoints[index] = x;
			polygon.xpoints[back] = x;
			polygon.ypoints[index] = y;
			polygon.ypoints[back--] = extraY;
			getPointLabelInfo(index).layoutCentered(devicecontext, x,
												midY);
		}

	}

	@Override
	void selectIfHit(ChartSelection chartselection) {
		if (polygon.contains(chartselection.m_x, chartselection.m_y))
			chartselection.setNewSelectable(this);
	}

	short getPointsPerItem() {
		return 2;
	}

	@Override
	public void getSelectionRgn(RectRegion region2) {
		ChartSelection.getSelRgn4Polygon(region2, polygon);
	}

	@Override
	public void getSelectionRgn4DataPoint(RectRegion region2, int i) {
	}
}
