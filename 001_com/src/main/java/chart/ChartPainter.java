package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.paint.Size;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.TextSink;

/**
 * Paints one chart: its bounds are the chart area in device units. It keeps the device sizes of
 * the fixed twips distances the elements are laid out with (m_iX18 is 18 twips across, ...), and
 * pools of scratch points, rectangles, sizes and arrays: each get hands out the next free object
 * of its pool and each release gives back the most recent one, so gets and releases nest.
 */
public class ChartPainter extends SizedRect {

	/** Device sizes of 18, 36, 72, 144 and 360 twips, across (X) and down (Y). */
	public int m_iX18, m_iY18, m_iX36, m_iY36, m_iX72, m_iY72, m_iX144, m_iY144, m_iX360, m_iY360;

	/** The chart is laid out automatically (elements placed and fonts reduced to fit). */
	public boolean m_bAutoLayout = true;
	/** A layout is due before the next paint. */
	public boolean m_bLayoutPending = true;
	/** Series were replaced since the last layout. */
	public boolean m_bSeriesReplaced;

	private final Chart chart;
	private ChartView view;
	private DeviceContext dc;

	/** The area that needs repainting, empty when none. */
	private final SizedRect invalidRect = new SizedRect();

	private final Pool points = new Pool(IntPoint.class);
	private final Pool rectangles = new Pool(SizedRect.class);
	private final Pool rects = new Pool(Rect.class);
	private final Pool sizes = new Pool(Size.class);
	private final Pool arrays = new Pool(Array.class);
	private final TextSink buffer = new TextSink();
	private final FontManager fontManager = new FontManager();

	public ChartPainter(Chart chart) {
		this.chart = chart;
	}

	public ChartPainter(ChartView view) {
		this(view.getChart());
		this.view = view;
	}

	/**
	 * Takes the device the chart is painted on and the chart area on it, and sizes the fixed
	 * distances for that device.
	 */
	public void setDeviceContext(DeviceContext dc, int x, int y, int width, int height) {
		this.dc = dc;
		setBounds(x, y, width, height);
		m_iX18 = dc.twips2DeviceX(18);
		m_iY18 = dc.twips2DeviceY(18);
		m_iX36 = dc.twips2DeviceX(36);
		m_iY36 = dc.twips2DeviceY(36);
		m_iX72 = dc.twips2DeviceX(72);
		m_iY72 = dc.twips2DeviceY(72);
		m_iX144 = dc.twips2DeviceX(144);
		m_iY144 = dc.twips2DeviceY(144);
		m_iX360 = dc.twips2DeviceX(360);
		m_iY360 = dc.twips2DeviceY(360);
	}

	public DeviceContext getDeviceContext() {
		return dc;
	}

	public Chart getChart() {
		return chart;
	}

	public ChartView getChartView() {
		return view;
	}

	/** The chart model painted. */
	public Chart getChartModel() {
		return chart;
	}

	public Title getChartTitle() {
		return chart.getTitle();
	}

	public String getRscString(int id) {
		return chart.getRscString(id);
	}

	/**
	 * An element is selected or painted with its selection only while it is worth painting (a
	 * hidden element is neither hit nor drawn).
	 */
	public boolean canSelect(Selectable item) {
		return item.isSelectionPaintable();
	}

	// ---- sizes

	/** The chart area less the 72 twips margin on each side. */
	public void getInnerSize(IntPoint extent) {
		extent.x = Math.max(0, width - 2 * m_iX72);
		extent.y = Math.max(0, height - 2 * m_iY72);
	}

	/** Turns a size given in percents of the inner size into device units. */
	public void getInnerSizeFromPercent(Size size) {
		IntPoint extent = getGlobalPoint();
		getInnerSize(extent);
		size.cx = (extent.x * size.cx) / 100;
		size.cy = (extent.y * size.cy) / 100;
		releaseGlobalPoint();
	}

	/** Half the width of a line of the given weight (twips), so that the line fits around a shape. */
	public int getLineMarginX(int weight) {
		return dc == null ? 0 : (dc.twips2DeviceX(weight) + 1) / 2;
	}

	public int getLineMarginY(int weight) {
		return dc == null ? 0 : (dc.twips2DeviceY(weight) + 1) / 2;
	}

	// ---- repaint

	/**
	 * Marks the area of an element for repainting; with layout a layout is due first. With repaint
	 * the view repaints the area.
	 */
	public void invalidate(SizedRect area, boolean layout, boolean repaint) {
		if (invalidRect.isEmpty()) {
			invalidRect.copy(area);
		} else {
			invalidRect.add(area);
		}
		if (layout) {
			m_bLayoutPending = true;
		}
		if (repaint && view != null) {
			view.invalidate(area);
		}
	}

	/** The area marked for repainting since the last call; it is cleared. */
	public void getInvalidRect(SizedRect area) {
		area.copy(invalidRect);
		invalidRect.clear();
	}

	// ---- fonts and text

	public FontManager getGlobalFontManager() {
		return fontManager;
	}

	/** Selects the font of a label as it is (for painting and measuring at full size). */
	public void selectFontForLabel(DeviceContext dc, Label label) {
		dc.setFont(label.getFont());
	}

	/** Selects the font of a label at the given height (twips), e.g. a height reduced to fit. */
	public void selectFontForPaint(DeviceContext dc, Label label, int fontHeight) {
		Font font = new Font(label.getFont());
		if (fontHeight > 0) {
			font.m_nHeight = fontHeight;
		}
		dc.setFont(font);
	}

	/** Selects the font labels of an axis are measured with while their axis is laid out. */
	public void selectFontForLayout(DeviceContext dc, Label label) {
		selectFontForLabel(dc, label);
	}

	/** Selects the font a label is measured with while laid out, at the given height (twips). */
	public void selectFontForLayout(DeviceContext dc, Label label, int fontHeight) {
		selectFontForPaint(dc, label, fontHeight);
	}

	/**
	 * Measures the text of a label in its font at fontHeight and sizes the rectangle to it, at most
	 * maxWidth by maxHeight when keepWidth is set; with center the rectangle keeps its center.
	 * The text margin is not included: the caller grows the rectangle by it.
	 */
	public void drawLabelText(
		DeviceContext dc,
		Label label,
		SizedRect rect,
		CharBuffer text,
		int maxWidth,
		int maxHeight,
		int fontHeight,
		boolean center,
		boolean keepWidth) {
		selectFontForPaint(dc, label, fontHeight);
		// measured in the label's text style, broken into lines at the maximum width
		SizedRect box = getGlobalRectangle();
		box.setBounds(rect.x, rect.y, maxWidth, maxHeight);
		dc.drawText(text, box, label.getTextStyle(), DeviceContext.CALCRECT | DeviceContext.WORDBREAK);
		int w = box.width;
		int h = box.height;
		releaseGlobalRectangle();
		if (keepWidth) {
			w = Math.min(w, maxWidth);
			h = Math.min(h, maxHeight);
		}
		if (center) {
			rect.setBounds(rect.midX() - w / 2, rect.midY() - h / 2, w, h);
		} else {
			rect.setSize(w, h);
		}
	}

	/**
	 * Lays out one axis label: measures it in the label font and sizes it, at most widthPercent
	 * and heightPercent of the inner size, and tells whether it has text to draw.
	 */
	public boolean layoutLabel(
		DeviceContext dc,
		Label label,
		SizedRect rect,
		CharBuffer text,
		int widthPercent,
		int heightPercent,
		int fontHeight,
		boolean center,
		boolean keepWidth) {
		if (text == null || text.getLength() == 0) {
			rect.setSize(0, 0);
			return false;
		}
		Size max = getGlobalSize();
		max.cx = widthPercent;
		max.cy = heightPercent;
		getInnerSizeFromPercent(max);
		drawLabelText(dc, label, rect, text, max.cx, max.cy, fontHeight, center, keepWidth);
		releaseGlobalSize();
		return true;
	}

	/** Draws a rectangle with the current pen and fill; rounded gives it rounded corners. */
	public static void drawRectangle(DeviceContext dc, int x, int y, int w, int h, boolean rounded) {
		if (rounded) {
			int arc = Math.min(w, h) / 8;
			dc.rectangle(x, y, w, h, arc, arc);
		} else {
			dc.rectangle(x, y, w, h);
		}
	}

	// ---- scratch objects

	/** The shared text buffer, cleared; its text is valid until the next use. */
	public TextSink getGlobalBuffer() {
		buffer.clear();
		return buffer;
	}

	public IntPoint getGlobalPoint() {
		IntPoint point = (IntPoint) points.get();
		point.set(0, 0);
		return point;
	}

	public void releaseGlobalPoint() {
		points.release(1);
	}

	public void releaseGlobalPoints(int count) {
		points.release(count);
	}

	public SizedRect getGlobalRectangle() {
		SizedRect rect = (SizedRect) rectangles.get();
		rect.clear();
		return rect;
	}

	/** A scratch rectangle holding a copy of source. */
	public SizedRect getGlobalRectangle(SizedRect source) {
		SizedRect rect = (SizedRect) rectangles.get();
		rect.copy(source);
		return rect;
	}

	public void releaseGlobalRectangle() {
		rectangles.release(1);
	}

	public Rect getGlobalRect() {
		Rect rect = (Rect) rects.get();
		rect.clear();
		return rect;
	}

	public void releaseGlobalRect() {
		rects.release(1);
	}

	public Size getGlobalSize() {
		Size size = (Size) sizes.get();
		size.cx = 0;
		size.cy = 0;
		return size;
	}

	public void releaseGlobalSize() {
		sizes.release(1);
	}

	public Array getGlobalArray() {
		Array array = (Array) arrays.get();
		array.setSize(0);
		return array;
	}

	/** A scratch array holding the elements of source. */
	public Array getGlobalArray(Array source) {
		Array array = getGlobalArray();
		for (int i = 0, n = source.getSize(); i < n; i++) {
			array.add(source.getObject(i));
		}
		return array;
	}

	public void releaseGlobalArray() {
		arrays.release(1);
	}

	public void releaseGlobalArrays(int count) {
		arrays.release(count);
	}

	// ---- text intersection

	/** Titles are moved apart when they overlap, because the options don't allow text to intersect. */
	public boolean isAdjustTextIntersect() {
		return !chart.getExtendedFeatures().isAllowTextIntersect();
	}

	/**
	 * Moves each element of second that overlaps an element of first out of its way, above it when
	 * its centre is higher, else below it. Both arrays hold laid-out elements (SizedRects).
	 */
	public void checkAxisTitleIntersection(DeviceContext dc, Array first, Array second) {
		for (int i = 0, n = first.getSize(); i < n; i++) {
			SizedRect a = (SizedRect) first.getObject(i);
			for (int j = 0, m = second.getSize(); j < m; j++) {
				SizedRect b = (SizedRect) second.getObject(j);
				if (a.x < b.right() && b.x < a.right() && a.y < b.bottom() && b.y < a.bottom()) {
					b.y = b.midY() <= a.midY() ? a.y - b.height : a.bottom();
				}
			}
		}
	}

	// ---- the chart (C)

	private SeriesGroup plotInfo;
	private ChartTitlePainter titlePainter;
	private LegendInfo legendInfo;

	/**
	 * The plot info of the chart type (the type of the primary plot group): the 3-D plot, the
	 * column/bar, the pie, the line/area/scatter or the radar plot, made again when the type changes; null for a type
	 * none of them paints.
	 */
	public SeriesGroup getPlotInfo() {
		short type = chart.getChartType();
		if (plotInfo == null || !plotInfo.checkType(type)) {
			SeriesGroup info = new chart.axis.Plot3DInfo(this);
			if (!info.checkType(type))
				info = new BarPlotInfo(this);
			if (!info.checkType(type))
				info = new PiePlotInfo(this);
			if (!info.checkType(type))
				info = new LayoutInfo(this);
			if (!info.checkType(type))
				info = new PlotInfo(this);
			plotInfo = info.checkType(type) ? info : null;
		}
		return plotInfo;
	}

	/**
	 * Lays the chart out in the area (x, y, width, height) of dc and paints it: the chart area, the
	 * title, the legend, the plot of the chart type with its axes and series. The elements are laid out from
	 * the origin of the chart area (the model locations are relative to it), so dc is moved there.
	 */
	public void paint(DeviceContext dc, int x, int y, int width, int height, ChartSelection selection) {
		if (width <= 0 || height <= 0)
			return;
		com.mirafen.paint.Transform2D moved = dc.getTransform();
		moved.translate(x, y);
		com.mirafen.paint.Transform2D saved = dc.setTransform(moved);
		try {
			setDeviceContext(dc, 0, 0, width, height);
			chart.validateData();
			BackDrop area = chart.getBackDrop();
			dc.setFill(area.getFill().getBrush());
			dc.setPen(area.getLineStyle());
			drawRectangle(dc, 0, 0, width - 1, height - 1, false);
			if (titlePainter == null)
				titlePainter = new ChartTitlePainter(this);
			titlePainter.updateFontHeight();
			titlePainter.layoutTitle(dc);
			if (legendInfo == null)
				legendInfo = new LegendInfo(this);
			SeriesGroup plot = getPlotInfo();
			if (plot != null) {
				plot.preLayoutAutoFirst(dc);
				if (titlePainter.isVisible())
					plot.setTop(Math.max(plot.y, titlePainter.bottom() + m_iY72));
				legendInfo.layout(dc, plot);
				m_bLayoutPending = true;
				plot.drawBackDrop(dc);
				plot.drawForSelection(dc, selection);
				legendInfo.draw(dc, selection);
			}
			titlePainter.selectAt(dc, selection);
		} finally {
			dc.setTransform(saved);
		}
	}

	/** A stack of reusable objects of one class. */
	// ---- series painting (L)

	/** Objects the view hands the painter by id (9: the filter of a pivot chart). */
	private final Object[] viewObjects = new Object[16];
	private ReservedAreas reservedAreas;
	private MarkerPainter markerPainter;

	public Plot getPlot() {
		return chart.getPlot();
	}

	public Object getViewObject(short id) {
		return viewObjects[id];
	}

	public void setViewObject(short id, Object value) {
		viewObjects[id] = value;
	}

	/** Whether the rectangle reaches into the clip of the painting device; true without one. */
	public boolean intersectsClip(SizedRect rect) {
		return dc == null || dc.getClipBounds().intersects(rect);
	}

	/** A pivot chart reserves bands for its field buttons. */
	public boolean hasReservedAreas() {
		return chart.isPivotGraph();
	}

	public ReservedAreas getReservedAreas() {
		if (reservedAreas == null)
			reservedAreas = new ReservedAreas(this);
		return reservedAreas;
	}

	public MarkerPainter getGlobalMarkerPainter() {
		if (markerPainter == null)
			markerPainter = new MarkerPainter(this);
		return markerPainter;
	}

	/** Makes rects hold at least size rectangles; the ones it has are kept. */
	public static void ensureRects(Array rects, int size) {
		if (rects.getSize() < size)
			rects.setSize(size, false);
		for (int i = 0; i < size; i++) {
			if (rects.getObject(i) == null)
				rects.setObject(i, new SizedRect());
		}
	}

	/** Fills the polygon with the current fill and frames it with the current pen. */
	public static void drawPolygon(DeviceContext dc, com.mirafen.paint.IntPolygon polygon) {
		dc.fillPolygon(polygon);
		dc.framePolygon(polygon);
	}

	/**
	 * Selects the line style; an automatic one is drawn solid in the palette color of
	 * autoPaletteIndex with the width autoLineWidth (twips).
	 */
	public void selectPen(DeviceContext dc, com.mirafen.paint.LineStyle style, int autoPaletteIndex, int autoLineWidth) {
		if (style.isAuto()) {
			dc.setPen(com.mirafen.paint.Pen.SOLID, dc.twips2DeviceX(autoLineWidth), autoPaletteIndex);
		}
		else
			dc.setPen(style);
	}

	// ---- field areas of a pivot chart (Q, LabelSelector)

	private FieldSource fieldSource;
	private final SizedRect plotBounds = new SizedRect();

	public FieldSource getFieldSource() {
		if (fieldSource == null)
			fieldSource = new FieldSource(chart);
		return fieldSource;
	}

	/**
	 * The rectangle of the plot on the device, from the plot location of the model (4000ths of the
	 * inner size, from the 72 twips margin). The rectangle is the painter's and is overwritten by
	 * the next call.
	 */
	public SizedRect getPlotBounds() {
		SizedRect model = getPlot().getLocation();
		IntPoint inner = getGlobalPoint();
		getInnerSize(inner);
		int innerWidth = inner.x;
		int innerHeight = inner.y;
		releaseGlobalPoint();
		plotBounds.setBounds(m_iX72 + (model.x * innerWidth + 2000) / 4000,
			m_iY72 + (model.y * innerHeight + 2000) / 4000,
			(model.width * innerWidth + 2000) / 4000,
			(model.height * innerHeight + 2000) / 4000);
		return plotBounds;
	}

	/** A height in twips on the device (without a device: m_iY72 device units are 72 twips). */
	public int scaleHeight(int twips) {
		return dc != null ? dc.twips2DeviceY(twips) : twips * m_iY72 / 72;
	}

	/** Whether a rectangle has an area and reaches into what is painted. */
	public boolean isVisible(SizedRect rect) {
		return !rect.isEmpty() && intersectsClip(rect);
	}

	// ---- pies (Q)

	/**
	 * Draws a pie wedge with the current fill and pen: the polygon of its centre and arc, or, for a
	 * slice that takes the whole pie, the circle without a radius line.
	 */
	public static void drawWedge(DeviceContext dc, LabelPolygon wedge) {
		if (wedge.sweepAngle >= 360) {
			SizedRect circle = wedge.getBounds();
			dc.oval(circle.x, circle.y, circle.width, circle.height);
		} else {
			dc.polygon(wedge);
		}
	}

	/**
	 * Keeps the circle of a moved (exploded) slice inside the chart: when bounds reaches out of the
	 * chart area, inner is moved back along the line of the move (slope ratio = dy / dx) by the
	 * amount it is out. True when it was moved, so that the caller builds the wedge again.
	 */
	public boolean checkWedgeBounds(double ratio, SizedRect bounds, SizedRect inner) {
		int dx = 0;
		int dy = 0;
		if (bounds.x < x)
			dx = x - bounds.x;
		else if (bounds.right() > right())
			dx = right() - bounds.right();
		if (bounds.y < y)
			dy = y - bounds.y;
		else if (bounds.bottom() > bottom())
			dy = bottom() - bounds.bottom();
		if (dx == 0 && dy == 0)
			return false;
		// the larger correction wins, the other follows the slope of the move
		if (Double.isInfinite(ratio) || Double.isNaN(ratio))
			dx = 0;
		else if (Math.abs(dx * ratio) >= Math.abs(dy))
			dy = (int) Math.round(dx * ratio);
		else if (ratio != 0)
			dx = (int) Math.round(dy / ratio);
		else
			dy = 0;
		inner.translate(dx, dy);
		return true;
	}

	/** Whether a best-fit data label lies inside the chart, within its 72 twips margin. */
	public boolean checkBestFitBounds(DataPointLabelInfo label) {
		return label.x >= x + m_iX72 && label.y >= y + m_iY72
			&& label.right() <= right() - m_iX72 && label.bottom() <= bottom() - m_iY72;
	}

	private static final class Pool {
		private final Class type;
		private Object[] items = new Object[8];
		private int used;

		Pool(Class type) {
			this.type = type;
		}

		Object get() {
			if (used == items.length) {
				Object[] grown = new Object[used * 2];
				System.arraycopy(items, 0, grown, 0, used);
				items = grown;
			}
			if (items[used] == null) {
				try {
					items[used] = type.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			return items[used++];
		}

		void release(int count) {
			if (count > used) {
				throw new IllegalStateException("released more than taken");
			}
			used -= count;
		}
	}
}
