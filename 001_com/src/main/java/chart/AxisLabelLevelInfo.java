package chart;

import com.mirafen.paint.IntPoint;
import com.mirafen.util.Array;

/**
 * The labels of one level of an axis, in layout order, with what they share while laid out: the
 * axis they belong to, the gap to the axis and the largest label size.
 */
public class AxisLabelLevelInfo {

	final ChartPainter painter;
	final AxisInfo layoutOwner;
	/** The gap between the axis and its labels. */
	int offset;
	/** The largest label width (x) and height (y). */
	final IntPoint extent = new IntPoint();

	private final Array labels = new Array(AxisLabel.class);

	AxisLabelLevelInfo(ChartPainter painter, AxisInfo layoutOwner) {
		this.painter = painter;
		this.layoutOwner = layoutOwner;
	}

	/** Keeps count labels; labels that stay keep their objects. */
	void setCount(int count) {
		int old = labels.getSize();
		labels.setSize(count);
		for (int i = old; i < count; i++) {
			labels.setObject(i, new AxisLabel(this));
		}
	}

	public int getAxisLabelInfoCount() {
		return labels.getSize();
	}

	public AxisLabel getAxisLabelInfo(int index) {
		return (AxisLabel) labels.getObject(index);
	}
}
