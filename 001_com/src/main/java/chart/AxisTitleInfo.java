package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;

/**
 * The title of an axis: a chart title element placed beyond the labels of its axis, centred on
 * the axis.
 */
public class AxisTitleInfo extends ChartTitlePainter {

	public AxisInfo m_axisInfo;

	public AxisTitleInfo(AxisInfo axisInfo) {
		super(axisInfo.m_painter);
		m_axisInfo = axisInfo;
	}

	@Override
	public Title getTitle() {
		return m_axisInfo.m_axis.getTitle();
	}

	@Override
	public boolean isVisible() {
		return m_axisInfo.m_axis != null && m_axisInfo.isTitleViewable();
	}

	/** The length of the axis line in device units. */
	public int getAxisLength() {
		return Math.abs(m_axisInfo.getLength2D());
	}

	/** The gap between the labels of the axis and the title. */
	public int getOffsetFromLabels(DeviceContext dc) {
		return m_axisInfo.m_bVerticalForTickLabels ? m_painter.m_iX72 : m_painter.m_iY72;
	}

	/** Measures the title before the axis takes its room (getInsets). */
	public void preLayout(DeviceContext dc) {
		if (isVisible()) {
			if (doFontManagerFromLayout()) {
				layoutWithFontManager(dc);
			} else {
				layoutWithCurrentFonts(dc);
			}
		}
	}

	/** The room of the title and its gap on the label side of the axis. */
	public void getInsets(DeviceContext dc, Rect insets) {
		if (!isVisible()) {
			return;
		}
		int offset = getOffsetFromLabels(dc);
		if (m_axisInfo.m_bVerticalForTickLabels) {
			if (m_axisInfo.m_bLabelsSwitched) {
				insets.right += width + offset;
			} else {
				insets.left += width + offset;
			}
		} else {
			if (m_axisInfo.m_bLabelsSwitched) {
				insets.top += height + offset;
			} else {
				insets.bottom += height + offset;
			}
		}
	}

	/** Centres the title on the point its axis gives, on the outer side of that point. */
	@Override
	void positionTitle(DeviceContext dc) {
		IntPoint point = m_painter.getGlobalPoint();
		m_axisInfo.getTitleCoordinates(dc, point);
		if (m_axisInfo.m_bVerticalForTickLabels) {
			x = m_axisInfo.m_bLabelsSwitched ? point.x : point.x - width;
			y = point.y - height / 2;
		} else {
			x = point.x - width / 2;
			y = m_axisInfo.m_bLabelsSwitched ? point.y - height : point.y;
		}
		m_painter.releaseGlobalPoint();
		m_iDefaultX = x;
		m_iDefaultY = y;
	}

	/** Deleting an axis title hides it. */
	@Override
	public void delete() {
		getTitle().setVisible(false);
	}
}
