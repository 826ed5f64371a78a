/*
 * Lays out a series of type 2 as one 3D prism. Each data point's x, y and extra values are mapped
 * through the axes and stored as two model points. The model stack then builds polygons, the prism
 * is set up with stacking flags, and it is added to the plot's renderables. Selection uses a
 * visible facet or the front outline.
 */
package chart.axis;

import chart.BackDrop;
import chart.ChartPainter;
import chart.ChartSelection;
import chart.DataPoint;
import chart.DataPointInfo;
import chart.FillStyle;
import com.mirafen.paint.LineStyle;
import chart.PlotValues;
import chart.Series;

import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.RectRegion;

import render3d.DrawStyle;
import render3d.Prism;
import render3d.Renderer;
import render3d.Solid;
import render3d.Vector3;

// this class represents a bar series
class BarSeries extends AbstractSeries3D {

	BarSeries(ChartPainter owner) {
		super(owner);
	}

	public boolean checkType(Series series) {
		return series.getType() == 2;
	}

	public IntPolygon getImageMapPolygon() {
		return getBarInfo().getFrontDevicePolygon(true);
	}

	public boolean isImageMapForDataPoints() {
		return false;
	}

	public boolean isPaintable() {
		// With two model points per data point, the series needs at least two data points to be
		// paintable.
		return getSize() * getBarSize() > 2;
	}

	public void layout(Renderer renderer) {
		AxisBase xAxisElement = getXSeriesElement();
		AxisBase yAxisElement = getCategoryElement();
		PlotValues values = getPlotValues();
		LayoutHelper modelStack = getPlot3D().getModelStack();
		modelStack.reserve(getSize() * getBarSize(), true);
		Vector3 modelOrigin = modelStack.getOrigin();
		layoutPoints(modelOrigin);

		boolean useRAW = false;

		// j counts down from 2n-1, so with n = 3 the pairs are (0,5), (1,4) and (2,3). Walking
		// indices 0 to 2n-1 therefore runs along the y values and returns along the extra values
		// in reverse.
		for (int i = 0, j = getSize() * 2 - 1; i < getSize(); ++i, --j) {
			// Get data point
			DataPoint dataPoint = values.getValue(i);

			// add points
			float xValue = xAxisElement.getPointOfValue(dataPoint.getXValue(), false);
			float yValue = yAxisElement.getPointOfValue(dataPoint.getYValue(), false);
			float extraValue = yAxisElement.getPointOfValue(dataPoint.getExtraValue(), false);
			// Equal y and extra values are nudged apart so that the pair of points never
			// coincides.
			if (extraValue == yValue) {
				yValue += 0.0000001f;
			}
			// This is the midpoint of the two values; y 4 and extra 0 give 2.
			float centerYValue = 50 * (yValue + extraValue) / 100.0f;

			// Layout real points
			modelStack.setPoint(i, xValue, yValue);
			modelStack.setPoint(j, xValue, extraValue);

			// Layout ModelPoints
			useRAW |= layoutPoint(renderer, modelOrigin, xValue, centerYValue, i);
		}

		modelStack.finish(true);
		modelStack.finishPolygons(true);

		layoutBars(renderer, modelStack, useRAW);
	}

	void layoutBars(Renderer renderer, LayoutHelper modelStack, boolean useRAW) {
		// get Info
		Prism solidInfo = getBarInfo();

		// initialize info
		boolean bStack = getPlotGroup().doStack();
		// When stacking, flags mark whether another layout index lies after this one (not last) or
		// before it (not first).
		boolean bRightOfLast = bStack && !isLastLayoutIndex();
		boolean bLeftOfFirst = bStack && !isFirstLayoutIndex();

		// Draw
		solidInfo.set(
			renderer,
			modelStack.getPoints(),
			modelStack.getPolygons(),
			bStack,
			bRightOfLast,
			bLeftOfFirst);
		solidInfo.calculateViewDistance(renderer, (short) 0);
		getPlot3D().addRenderable(solidInfo);

		preLayoutPoints(solidInfo, useRAW);
	}

	Solid createSolid() {
		return new Prism();
	}

	int getLayoutCount() {
		return 1;
	}

	DataPointInfo getSolidPoint(int i) {
		return null;
	}

	short getBarSize() {
		return 2;
	}

	void applyStyle() {
		// The fill's automatic colour comes from the series palette index, and the frame line
		// becomes the pen.
		DrawStyle polyStyle = getBarInfo().getPaintInfo();
		BackDrop backDrop = m_series.getBackDrop();
		FillStyle fill = backDrop.getFill();
		LineStyle frameLine = backDrop.getLineStyle();

		fill.setAutoColor(m_series.getDefaultFillColorPaletteIndex());
		polyStyle.setBrush(fill.getBrush());
		polyStyle.setPen(frameLine);
	}

	Prism getBarInfo() {
		return (Prism) getSolid(0);
	}

	public void getSelectionRgn(RectRegion rgn) {
		IntPolygon polygon = null;
		Prism prism = getBarInfo();
		if (isFrontVisible()) {
			// If the front is visible, a visible facet polygon within -25 to 25 is tried first,
			// with the whole facet polygon as a fallback; otherwise the prism's front device
			// polygon is used.
			polygon = getVisibleFacetPolygon(prism, -25, 25);
			if (polygon == null) {
				polygon = getFacetPolygon(prism);
			}
		} else {
			polygon = prism.getFrontDevicePolygon(true);
		}
		ChartSelection.getSelRgn4Polygon(rgn, polygon);
	}

	public void getSelectionRgn4DataPoint(RectRegion region, int index) {
		// no selection region for single data points
	}
}
