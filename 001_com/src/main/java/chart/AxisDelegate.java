package chart;

import com.mirafen.paint.IntPoint;

/**
 * Gives an axis label the box it is measured in: labels beside a vertical axis get up to a third
 * of the inner chart width and the height of their slots, labels below or above a horizontal axis
 * the width of their slots and up to a third of the inner height. The axis is divided into one
 * slot per label.
 */
public class AxisDelegate {

	final AxisInfo axis;

	public AxisDelegate(AxisInfo axis) {
		this.axis = axis;
	}

	/** The number of equal parts the axis length is divided into for count labels. */
	int getSlotCount(int count) {
		return count;
	}

	void sizeLabelMax(AxisLabel label, int labelIndex, int span) {
		ChartPainter painter = axis.m_painter;
		IntPoint inner = painter.getGlobalPoint();
		painter.getInnerSize(inner);
		int slots = Math.max(1, getSlotCount(axis.getMainAxisLabelLevelInfo().getAxisLabelInfoCount()));
		int slotLength = (Math.abs(axis.getLength2D()) * Math.max(1, span)) / slots;
		if (axis.m_bVerticalForTickLabels) {
			label.width = inner.x / 3;
			label.height = Math.max(slotLength, painter.m_iY144);
		} else {
			label.width = Math.max(slotLength, painter.m_iX144);
			label.height = inner.y / 3;
		}
		painter.releaseGlobalPoint();
	}
}
