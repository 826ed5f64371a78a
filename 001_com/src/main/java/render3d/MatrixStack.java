/*
 * Builds the transforms that take 3D points to device coordinates and keeps a stack of entries for
 * nested model transforms. After init sets the angles and flags, calcRotationMatrix,
 * calcDistanceMatrix, frustum and viewport build the shared matrices. pushMatrix stacks an entry
 * that starts from copies of the one beneath, combined with the pushed matrix, and
 * updateModelStack rebuilds each entry's model and view from its frame and the current frustum and
 * view matrices. toDevice maps points through the top entry's view. Without perspective the
 * distance matrix is never pushed and the frustum is the identity.
 */
package render3d;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;

public class MatrixStack {
	private Matrix4 baseMatrix;
	private Matrix4 distanceMatrix;
	private Matrix4 frustumMatrix;
	/**
	 * Entries are pooled: stackDepth counts the ones in use, and popped entries stay in
	 * stackEntries for later pushes, so the array grows only to the deepest nesting reached.
	 */
	private Array stackEntries;
	private int stackDepth;
	private MatrixStackEntry top;

	private boolean usePerspective;

	private int azimuth;
	private int elevation;

	// True if the rotation quadrants decide the height map depth order.
	private boolean quadrantEnabled;

	//True if height map should use a depth order
	private boolean heightDepth;

	/**
	 * A quadrant value between 1 and 8.
	 */
	private short quadrantX;

	/**
	 * A quadrant value between 1 and 4.
	 */
	private short quadrantY;

	private Matrix4 rotationMatrix;
	private Matrix4 viewMatrix;
	/**
	 * calcRotationMatrix, frustum and viewport all use translationMatrix as scratch, so it holds
	 * whatever the last of them left; baseMatrix is passed to every multiplyAndStore call here.
	 */
	private Matrix4 translationMatrix;

	MatrixStack() {
		stackEntries = new Array(MatrixStackEntry.class);
		viewMatrix = new Matrix4();
		frustumMatrix = new Matrix4();
		rotationMatrix = new Matrix4();
		distanceMatrix = new Matrix4();
		baseMatrix = new Matrix4();
		translationMatrix = new Matrix4();

		top = allocateEntry(null);
		quadrantEnabled = true;
	}

	public void calcDistanceMatrix(float dx, float dy, float dz) {
		if (usePerspective) {
			distanceMatrix.setTranslation(dx, dy, dz);
		}
	}

	public void calcRotationMatrix() {
		if (usePerspective) {
			rotationMatrix.setRotationX(elevation).multiplyAndStore(baseMatrix, translationMatrix.setRotationY(-azimuth));
		} else {
			rotationMatrix.setRotationX(elevation);
			translationMatrix.setRotationY(-azimuth);

			rotationMatrix.m11 = 1;
			rotationMatrix.m21 = 0;
			translationMatrix.m00 = 1;
			translationMatrix.m20 = 0;

			rotationMatrix.multiplyAndStore(baseMatrix, translationMatrix);
		}
	}

	public void clearModelStack() {
		// popStackEntry returns false once only the bottom entry remains, and it never pops that
		// entry, so this loop leaves exactly that one.
		while (popStackEntry()) {
		}
	}

	public void frustum(Vector3 center, Vector3 eye, float horizon) {
		if (usePerspective) {
			// Perspective is applied about the midpoint of center and eye in x and y, between a
			// translation there and its inverse: center (0,0) with eye (10,4) gives (5,2).
			float centerX = (center.x + eye.x) / 2;
			float centerY = (center.y + eye.y) / 2;

			frustumMatrix.setTranslation(centerX, centerY, 0);
			frustumMatrix.multiplyAndStore(baseMatrix, translationMatrix.setPerspective(-horizon));

			frustumMatrix.multiplyAndStore(baseMatrix, translationMatrix.setTranslation(-centerX, -centerY, 0));
		} else {
			frustumMatrix.setIdentity();
		}
	}

	public int getElevation() {
		return elevation;
	}

	public short getRotationQuadrant(boolean horizontal) {
		return (horizontal) ? quadrantX : quadrantY;
	}

	/**
	 * Sets the view angles and options and computes the rotation quadrants
	 * from the azimuth.
	 */
	public void init(int azimuth, int elevation, boolean usePerspective, boolean quadrantEnabled, boolean heightDepth) {
		this.azimuth = azimuth;
		this.elevation = elevation;
		this.usePerspective = usePerspective;
		this.quadrantEnabled = quadrantEnabled;
		this.heightDepth = heightDepth;

		// Both quadrants come from the azimuth; the flag picks eight 45-degree sectors for
		// quadrantX and four 90-degree sectors for quadrantY.
		quadrantX = computeQuadrant(this.azimuth, true);
		quadrantY = computeQuadrant(this.azimuth, false);
	}

	public boolean isUsePerspective() {
		return usePerspective;
	}

	public void pushDistanceMatrix() {
		if (usePerspective) {
			pushMatrix(distanceMatrix);
		}
	}

	public void pushRotationMatrix() {
		pushMatrix(rotationMatrix);
	}

	public void toDevice(Vector3 point) {
		top.view.transformPoint(point);
	}

	public void toDevice(Vector3 point, IntPoint devicePoint) {
		top.view.projectPoint(point, devicePoint);
	}

	public void updateModelStack() {

		// Walks from the top entry down to the bottom and leaves frame unchanged. Call this after
		// frustum or viewport changes, because pushMatrix only combines copies of the entry
		// beneath.
		for (MatrixStackEntry entry = top; entry != null; entry = entry.previous) {
			entry.model.setProduct(frustumMatrix, entry.frame);
			entry.view.setProduct(viewMatrix, entry.model);
		}
	}

	public void viewport(SizedRect chartRect, Vector3 leftPlaneMinZ, Vector3 rightPlaneMaxZ) {
		float planeMinX = leftPlaneMinZ.x;
		// The y components of both vectors supply the plane's vertical extent.
		float planeMinZ = leftPlaneMinZ.y;
		float planeMaxX = rightPlaneMaxZ.x;
		float planeMaxZ = rightPlaneMaxZ.y;

		float chartWidth = chartRect.width;
		float chartHeight = chartRect.height;

		// The width of the plane.
		float planeWidth = planeMaxX - planeMinX;

		// The height of the plane.
		float planeHeight = planeMaxZ - planeMinZ;

		/*
		 * Adjust the plane width or height so that the x, y axis view is the
		 * same shape as the chartRect.
		 */
		if (planeWidth * chartHeight < planeHeight * chartWidth) {
			// Widens a plane that is relatively taller than chartRect: a plane 10 wide and 20 high
			// in a 200 by 100 chart grows by 15 on each side, to 40 by 20, which matches the 2:1
			// shape.
			float changeInWidth = ((planeHeight * chartWidth / chartHeight) - planeWidth) / 2;

			// Adjust positions equally to maintain centered image.
			planeMinX -= changeInWidth;
			planeWidth = planeMaxX + changeInWidth - planeMinX;
		} else {
			float changeInHeight = ((planeWidth * chartHeight / chartWidth) - planeHeight) / 2;

			// Adjust positions equally to maintain centered image.
			planeMinZ -= changeInHeight;
			planeMaxZ += changeInHeight;
			planeHeight = planeMaxZ - planeMinZ;
		}

		viewMatrix.setTranslation(chartRect.x, chartRect.y, 0);

		float scaleX = chartWidth / planeWidth;

		// Mirrored Orientation
		float scaleY = -chartHeight / planeHeight;
		float scaleZ = 1;

		viewMatrix.multiplyAndStore(baseMatrix, translationMatrix.scale(scaleX, scaleY, scaleZ));

		viewMatrix.multiplyAndStore(baseMatrix, translationMatrix.setTranslation(-planeMinX, -planeMaxZ, 0));
	}

	boolean popStackEntry() {
		if (top.previous != null) {
			releaseEntry();
			top = top.previous;
		}

		return top.previous != null;
	}

	void pushMatrix(Matrix4 modelMatrix) {
		top = allocateEntry(top);

		top.frame.multiplyAndStore(baseMatrix, modelMatrix);
		top.model.multiplyAndStore(baseMatrix, modelMatrix);
		top.view.multiplyAndStore(baseMatrix, modelMatrix);
	}

	void transformByFrameMatrix(Vector3 point) {
		top.frame.transformPoint(point);
	}

	void transformByDistanceMatrix(Vector3 point) {
		top.model.transformPoint(point);
	}

	/**
	 * Computes the viewing plane distance of a point. The point may be
	 * modified.
	 *
	 * @param point - the point to measure.
	 */
	float computeDepth(Vector3 point) {
		float factor;

		if (usePerspective) {
			// Perspective depth ignores height: y is cleared before the frame transform, and the
			// point passed in is changed.
			point.y = 0.0f;
			transformByFrameMatrix(point);
			factor = point.sqrt();
		} else if (heightDepth) {
			float x;
			float y;

			// Make sure Z is the most significant term, then X, then Y.
			if (quadrantEnabled) {
				// x is negated for quadrantX 5 to 8 (azimuth 180 up to 360) and y for negative
				// elevation; with quadrants disabled, x and y trade places.
				x = (getRotationQuadrant(true) <= 4) ? point.x : -point.x;
				y = (getElevation() >= 0) ? point.y : -point.y;
			} else {
				x = point.y;
				y = point.x;
			}

			// The weights keep z dominant, then x, then y. z 2 with x 0 gives -2000000, and z 1
			// with x 999 gives -1999000, so an x difference under 1000 never outweighs a z
			// difference of 1.
			factor = -(point.z * 1000000.0f) - x * 1000.0f - y;
		} else {
			transformByFrameMatrix(point);
			factor = -point.z;
		}

		return factor;
	}

	/**
	 * The number of allocated stack entries.
	 */
	private int entryCount() {
		return stackEntries.getSize();
	}

	private MatrixStackEntry allocateEntry(MatrixStackEntry previousEntry) {
		if (stackDepth >= entryCount()) {
			stackEntries.add(new MatrixStackEntry());
		}

		MatrixStackEntry entry = (MatrixStackEntry) stackEntries.getObject(stackDepth++);
		entry.linkTo(previousEntry);

		return entry;
	}

	private void releaseEntry() {
		stackDepth--;
	}

	private short computeQuadrant(int degrees, boolean perspective) {
		short quadrant = 1;

		// With the flag set there are eight sectors, each closed at its lower bound. Otherwise
		// there are four, closed at the upper bound, and 316 to 359 falls back to 1. Azimuth 200
		// gives 5 and 3, and any value outside 0 to 359 gives 1.
		if (perspective) {
			if ((degrees >= 0) && (degrees < 45)) {
				quadrant = 1;
			} else if ((degrees >= 45) && (degrees < 90)) {
				quadrant = 2;
			} else if ((degrees >= 90) && (degrees < 135)) {
				quadrant = 3;
			} else if ((degrees >= 135) && (degrees < 180)) {
				quadrant = 4;
			} else if ((degrees >= 180) && (degrees < 225)) {
				quadrant = 5;
			} else if ((degrees >= 225) && (degrees < 270)) {
				quadrant = 6;
			} else if ((degrees >= 270) && (degrees < 315)) {
				quadrant = 7;
			} else if ((degrees >= 315) && (degrees < 360)) {
				quadrant = 8;
			}
		} else {
			if ((degrees >= 0) && (degrees <= 45)) {
				quadrant = 1;
			} else if ((degrees > 45) && (degrees <= 135)) {
				quadrant = 2;
			} else if ((degrees > 135) && (degrees <= 225)) {
				quadrant = 3;
			} else if ((degrees > 225) && (degrees <= 315)) {
				quadrant = 4;
			}
		}
		return quadrant;
	}
}
