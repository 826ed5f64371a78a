package render3d;

/**
 * <p>
 * Holds the minimum and maximum corner points of a box. Component Solids use
 * BoundingBox objects to calculate their dimensions.
 * </p>
 */
public class BoundingBox {
	/**
	 * Nothing keeps min below max; callers set both corners.
	 */
	private Vector3 min;
	private Vector3 max;

	public BoundingBox() {
		min = new Vector3();
		max = new Vector3();
	}

	/**
	 * Returns the live corner, so changes to it alter this box.
	 */
	public Vector3 getMax() {
		return max;
	}

	public Vector3 getMin() {
		return min;
	}

	/**
	 * Sets the max corner of the BoundingBox.
	 * <p>
	 * @param x - x coordinate.
	 * @param y - y coordinate.
	 * @param z - z coordinate.
	 */
	public void setMax(float x, float y, float z) {
		max.set(x, y, z);
	}

	/**
	 * Sets the min corner of the BoundingBox.
	 * <p>
	 * @param x - x coordinate.
	 * @param y - y coordinate.
	 * @param z - z coordinate.
	 */
	public void setMin(float x, float y, float z) {
		min.set(x, y, z);
	}
}
