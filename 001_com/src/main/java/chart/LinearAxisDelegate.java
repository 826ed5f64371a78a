package chart;

/**
 * Label boxes of a value axis: its labels stand at the ticks, so the n labels share n - 1 parts
 * of the axis.
 */
class LinearAxisDelegate extends AxisDelegate {

	LinearAxisDelegate(AxisInfo axis) {
		super(axis);
	}

	@Override
	int getSlotCount(int count) {
		return count - 1;
	}
}
