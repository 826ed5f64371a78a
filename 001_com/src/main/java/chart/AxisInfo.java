package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Line;
import com.mirafen.paint.Rect;
import com.mirafen.paint.RectRegion;
import com.mirafen.paint.SizedRect;

/**
 * Painter of one axis: its segment in device units, its ticks, grid lines and labels, and its
 * title. preInit binds it to the axis model, init (initProperties) reads the axis settings,
 * initScale measures the labels, layout places labels and title, and the draw methods paint.
 * Subclasses map axis values to device points (the coordinate methods).
 */
public abstract class AxisInfo {

	/** Tick styles of AxisTick.m_sStyle. */
	static final short TICK_NONE = 0, TICK_INSIDE = 1, TICK_OUTSIDE = 2, TICK_CROSS = 3;
	/** Label positions of AxisTick.m_sLabelPosition: none, low (outer edge), high, next to axis. */
	static final short LABELS_NONE = 0, LABELS_LOW = 1, LABELS_HIGH = 2, LABELS_NEXT_TO_AXIS = 3;

	public ChartPainter m_painter;
	public AxisOwner m_axis;
	public AxisModel m_scale;
	/** The axis line in device units. */
	public Line m_segment;
	public AxisTitleInfo m_titleInfo;
	public AxisDelegate m_delegate;

	public boolean m_bVisible;
	public boolean m_bVertical;
	public boolean m_bReversed;
	public boolean m_bCrossBetween;
	public boolean m_bLabelsVisible;
	/** Labels on the other side of the axis (right of a vertical axis, above a horizontal one). */
	public boolean m_bLabelsSwitched;
	/** Ticks on the other side of the axis. */
	public boolean m_bTickSwitched;
	/** The labels are laid out beside a vertical line (one above the other). */
	public boolean m_bVerticalForTickLabels;

	/** Per layout slot, the level of the label recorded there (see AxisLabel.layoutText). */
	int[] indices;

	private final AxisLabelLevelInfo mainLevel;
	private final TextPainter textPainter = new TextPainter();

	protected AxisInfo(ChartPainter painter) {
		m_painter = painter;
		mainLevel = new AxisLabelLevelInfo(painter, this);
		m_segment = createSegment();
		m_delegate = createDelegate();
		m_titleInfo = createTitleInfo();
	}

	// ---- kinds

	/** Whether this painter handles the axis scale type. */
	public abstract boolean checkType(short type);

	public Line createSegment() {
		return new Line();
	}

	public AxisDelegate createDelegate() {
		return new AxisDelegate(this);
	}

	public AxisTitleInfo createTitleInfo() {
		return new AxisTitleInfo(this);
	}

	// ---- coordinates

	/** The line across the plot at the axis value position. */
	public abstract void getAxisLineCoordinates(IntPoint from, IntPoint to, double position, boolean isVertical);

	/** The grid line of tick i (major when isInner). */
	public abstract void getGridCoordinates(IntPoint from, IntPoint to, int i, boolean isVertical, boolean isInner);

	/** The point on the axis label i (spanning span slots) is placed at. */
	public abstract void getLabelCoordinates(IntPoint point, int i, int span);

	/** Tick i of length tickLength in the tick style tickPosition (major when isInner). */
	public abstract void getTickCoordinates(
		IntPoint point1,
		IntPoint point2,
		int i,
		int tickLength,
		short tickPosition,
		boolean isInner);

	/**
	 * From point1 on the axis, the tick of the given length and style: inside ticks point into the
	 * plot, outside ones away from it, and cross ticks go from inside to outside. Switched ticks
	 * turn around.
	 */
	public void getTickCoordinatesCartesian(IntPoint point1, IntPoint point2, int i, int tickLength, short tickPosition) {
		// outward: left of a vertical axis, below a horizontal one
		int dx = m_bVertical ? -tickLength : 0;
		int dy = m_bVertical ? 0 : tickLength;
		if (m_bTickSwitched) {
			dx = -dx;
			dy = -dy;
		}
		int x = point1.x;
		int y = point1.y;
		switch (tickPosition) {
			case TICK_INSIDE :
				point2.set(x - dx, y - dy);
				break;
			case TICK_CROSS :
				point1.set(x - dx, y - dy);
				point2.set(x + dx, y + dy);
				break;
			default :
				point2.set(x + dx, y + dy);
				break;
		}
	}

	/** The title sits beyond the labels and ticks, centred on the axis. */
	public void getTitleCoordinates(DeviceContext dc, IntPoint point) {
		int offset = getLabelOffset(dc) + m_titleInfo.getOffsetFromLabels(dc);
		IntPoint extent = mainLevel.extent;
		if (m_bVerticalForTickLabels) {
			int x = Math.min(m_segment.x1, m_segment.x2);
			point.x = m_bLabelsSwitched
				? Math.max(m_segment.x1, m_segment.x2) + offset + extent.x
				: x - offset - extent.x;
			point.y = (m_segment.y1 + m_segment.y2) / 2;
		} else {
			point.x = (m_segment.x1 + m_segment.x2) / 2;
			point.y = m_bLabelsSwitched
				? Math.min(m_segment.y1, m_segment.y2) - offset - extent.y
				: Math.max(m_segment.y1, m_segment.y2) + offset + extent.y;
		}
	}

	/** The length of the drawn segment along the axis; negative when it is drawn backwards. */
	public int getLength2D() {
		return m_bVertical ? m_segment.y2 - m_segment.y1 : m_segment.x2 - m_segment.x1;
	}

	public int getTickLength(DeviceContext dc, boolean isMajor) {
		return m_bVertical ? m_painter.m_iX72 : m_painter.m_iY72;
	}

	/** The distance of the labels from the axis line: the outside part of the ticks and a gap. */
	public int getLabelOffset(DeviceContext dc) {
		int extent = 0;
		for (int major = 0; major < 2; major++) {
			boolean isMajor = major == 0;
			if (isTicksVisible(isMajor)) {
				short style = getTick(isMajor).getStyle();
				if (style == TICK_OUTSIDE || style == TICK_CROSS) {
					extent = Math.max(extent, getTickLength(dc, isMajor));
				}
			}
		}
		return extent + (m_bVerticalForTickLabels ? m_painter.m_iX36 : m_painter.m_iY36);
	}

	// ---- settings

	public void preInit(AxisOwner axis) {
		m_axis = axis;
		m_scale = axis.getScale();
	}

	public void init() {
		initProperties();
	}

	/** Reads the axis settings and takes the label texts of the main level. */
	public void initProperties() {
		m_bVisible = isVisibleForInit();
		m_bVertical = isVerticalForInit();
		m_bReversed = isReverseOrderForInit();
		m_bCrossBetween = isCrossBetweenForInit();
		m_bLabelsSwitched = isLabelsSwitchedForInit();
		m_bTickSwitched = isTickSwitchedForInit();
		m_bLabelsVisible = isLabelsVisibleForInit();
		m_bVerticalForTickLabels = isVerticalForTickLabelsForInit();
		if (m_bVisible && m_bLabelsVisible) {
			initLabelTexts();
		} else {
			mainLevel.setCount(0);
		}
	}

	public boolean isCrossBetweenForInit() {
		return m_scale.doCrossBetween();
	}

	public boolean isReverseOrderForInit() {
		return m_scale.isReverseOrder();
	}

	public boolean isLabelsSwitchedForInit() {
		return getLabelPositionType() == LABELS_HIGH;
	}

	public boolean isTickSwitchedForInit() {
		return false;
	}

	public boolean isVisibleForInit() {
		return m_axis.isVisible();
	}

	public boolean isVerticalForInit() {
		return m_axis.isVertical();
	}

	public boolean isVerticalForTickLabelsForInit() {
		return m_bVertical;
	}

	public boolean isLabelsVisibleForInit() {
		return m_bVisible && getLabelPositionType() != LABELS_NONE;
	}

	/** The axis title is shown with the axis. */
	public boolean isTitleViewable() {
		return m_titleInfo != null && m_axis.getTitle().isVisible();
	}

	public boolean isTicksVisible(boolean isMajor) {
		return m_bVisible && getTick(isMajor).isVisible();
	}

	public int getLabelPositionType() {
		return m_axis.getMajorTick().getLabelPosition();
	}

	public Label getLabels() {
		return m_axis.getLabels();
	}

	/** The label font height (twips). */
	public int getFontHeight() {
		return getLabels().getFont().m_nHeight;
	}

	public AxisLabelLevelInfo getMainAxisLabelLevelInfo() {
		return mainLevel;
	}

	private AxisTick getTick(boolean isMajor) {
		return isMajor ? m_axis.getMajorTick() : m_axis.getMinorTick();
	}

	// ---- labels

	private void initLabelTexts() {
		int count = m_scale.getLabelCountForLayout();
		mainLevel.setCount(count);
		if (indices == null || indices.length != count) {
			indices = new int[count];
		}
		for (int i = 0; i < count; i++) {
			mainLevel.getAxisLabelInfo(i).layoutText(0, i);
		}
		for (int i = 0; i < count; i++) {
			mainLevel.getAxisLabelInfo(i).extendLabelSpan(0);
		}
	}

	/**
	 * Takes the label texts again (the scale may have changed since init) and measures them in
	 * the label font; the largest size is kept as the level extent. The settings read by
	 * initProperties stay as the layout left them.
	 */
	public void initScale(DeviceContext dc) {
		mainLevel.extent.set(0, 0);
		if (m_bVisible && m_bLabelsVisible) {
			initLabelTexts();
			m_painter.selectFontForLayout(dc, getLabels());
			textPainter.copyStyle(getLabels().getTextStyle());
			// measured only, within the box the delegate gives each label
			textPainter.setDrawFlags(DeviceContext.CALCRECT | DeviceContext.WORDBREAK, true);
			for (int i = 0, n = mainLevel.getAxisLabelInfoCount(); i < n; i++) {
				AxisLabel label = mainLevel.getAxisLabelInfo(i);
				label.measureLabel();
				label.size(dc, textPainter);
			}
		}
	}

	/** Places the labels beside their ticks. */
	public void layoutLabels(DeviceContext dc, boolean paintIntoScaleArea) {
		if (!(m_bVisible && m_bLabelsVisible)) {
			return;
		}
		mainLevel.offset = getLabelOffset(dc);
		for (int i = 0, n = mainLevel.getAxisLabelInfoCount(); i < n; i++) {
			mainLevel.getAxisLabelInfo(i).positionLabel(dc);
		}
	}

	public void layout(DeviceContext dc) {
		layoutLabels(dc, false);
		if (m_titleInfo != null && m_titleInfo.isVisible()) {
			m_titleInfo.positionTitle(dc);
		}
	}

	/**
	 * The room the axis needs outside the plot: ticks, labels and title on the label side.
	 */
	public void getInsets(DeviceContext dc, Rect insets) {
		if (!m_bVisible) {
			return;
		}
		int extent = m_bLabelsVisible ? getLabelOffset(dc) : 0;
		if (m_bLabelsVisible) {
			extent += m_bVerticalForTickLabels ? mainLevel.extent.x : mainLevel.extent.y;
		}
		if (m_bVerticalForTickLabels) {
			if (m_bLabelsSwitched) {
				insets.right = Math.max(insets.right, extent);
			} else {
				insets.left = Math.max(insets.left, extent);
			}
		} else {
			if (m_bLabelsSwitched) {
				insets.top = Math.max(insets.top, extent);
			} else {
				insets.bottom = Math.max(insets.bottom, extent);
			}
		}
	}

	/** Adds the labels and the title to the area painted for the plot. */
	public void add2PlotPaintRect(SizedRect rect) {
		if (m_bVisible && m_bLabelsVisible) {
			for (int i = 0, n = mainLevel.getAxisLabelInfoCount(); i < n; i++) {
				AxisLabel label = mainLevel.getAxisLabelInfo(i);
				if (label.text != null) {
					rect.add(label);
				}
			}
		}
		if (m_titleInfo != null) {
			m_titleInfo.add2PlotPaintRect(rect);
		}
	}

	// ---- painting

	/** The axis line with its ticks. */
	public void drawAxis(DeviceContext dc, ChartSelection selection) {
		// painters without a segment (radar) draw no axis line
		if (!m_bVisible || dc == null || m_segment == null) {
			return;
		}
		dc.setPen(m_axis.getLineStyle());
		dc.drawSegment(m_segment);
		IntPoint p1 = m_painter.getGlobalPoint();
		IntPoint p2 = m_painter.getGlobalPoint();
		for (int major = 0; major < 2; major++) {
			boolean isMajor = major == 0;
			if (isTicksVisible(isMajor)) {
				short style = getTick(isMajor).getStyle();
				int length = getTickLength(dc, isMajor);
				for (int i = 0, n = m_scale.getTickCountForLayout(isMajor); i < n; i++) {
					getTickCoordinates(p1, p2, m_scale.getTickIndexFromLayoutIndex(i, isMajor), length, style, isMajor);
					dc.drawLine(p1.x, p1.y, p2.x, p2.y);
				}
			}
		}
		m_painter.releaseGlobalPoints(2);
	}

	/** The major and minor grid lines across the plot. */
	public void drawGrid(DeviceContext dc, ChartSelection selection) {
		if (dc == null) {
			return;
		}
		IntPoint p1 = m_painter.getGlobalPoint();
		IntPoint p2 = m_painter.getGlobalPoint();
		for (int major = 0; major < 2; major++) {
			boolean isMajor = major == 0;
			ChartObject grid = isMajor ? m_axis.getMajorGrid() : m_axis.getMinorGrid();
			if (grid != null && grid.isVisible()) {
				dc.setPen(grid.getLineStyle());
				for (int i = 0, n = m_scale.getTickCountForLayout(isMajor); i < n; i++) {
					getGridCoordinates(p1, p2, m_scale.getTickIndexFromLayoutIndex(i, isMajor), m_bVertical, isMajor);
					dc.drawLine(p1.x, p1.y, p2.x, p2.y);
				}
			}
		}
		m_painter.releaseGlobalPoints(2);
	}

	/** The labels and the title; without a device context the title is hit tested. */
	public void drawLabels(DeviceContext dc, ChartSelection selection) {
		if (dc != null && m_bVisible && m_bLabelsVisible) {
			m_painter.selectFontForLabel(dc, getLabels());
			textPainter.copyStyle(getLabels().getTextStyle());
			textPainter.setDrawFlags(0, false);
			for (int i = 0, n = mainLevel.getAxisLabelInfoCount(); i < n; i++) {
				mainLevel.getAxisLabelInfo(i).drawLabel(dc, textPainter);
			}
		}
		if (m_titleInfo != null && m_titleInfo.isVisible()) {
			m_titleInfo.selectAt(dc, selection);
		}
	}

	/**
	 * The extra lines of the axis, across the plot where the other axis crosses this one; bolden
	 * draws them with the axis line format instead of their own.
	 */
	public void drawAxisLines(DeviceContext dc, ChartSelection selection, boolean bolden) {
		if (dc == null || !m_bVisible) {
			return;
		}
		IntPoint p1 = m_painter.getGlobalPoint();
		IntPoint p2 = m_painter.getGlobalPoint();
		getAxisLineCoordinates(p1, p2, m_scale.getIntersectionForLayout(), m_bVertical);
		for (int i = 0, n = m_axis.getAxisLineCount(); i < n; i++) {
			SeriesSource line = m_axis.getAxisLine(i);
			if (line.isVisible()) {
				dc.setPen(bolden ? m_axis.getLineStyle() : line.getLineStyle());
				dc.drawLine(p1.x, p1.y, p2.x, p2.y);
			}
		}
		m_painter.releaseGlobalPoints(2);
	}

	// ---- selection

	/** Handles at both ends and the middle of the axis line. */
	public void getSelectionRgn(RectRegion rgn) {
		ChartSelection.addRegionPoint(rgn, m_segment.x1, m_segment.y1);
		ChartSelection.addRegionPoint(rgn, (m_segment.x1 + m_segment.x2) / 2, (m_segment.y1 + m_segment.y2) / 2);
		ChartSelection.addRegionPoint(rgn, m_segment.x2, m_segment.y2);
	}

	/** The tip of a selected axis is its title. */
	public String getSelectedTip() {
		return m_axis.getTitle().getBuffer().toString();
	}
}
