package render3d;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A six-sided solid given by its eight corners: corners 0 to 3 make the front face, 4 to 7 the
 * back face, where corner 4 lies behind corner 1, 5 behind 0, 6 behind 3 and 7 behind 2. A box set
 * from a BoundingBox has its front at the maximum z and its top at the maximum y.
 */
public class Cube extends Solid {
	static final int FRONT = 0;
	static final int BACK = 1;
	static final int LEFT = 2;
	static final int RIGHT = 3;
	static final int TOP = 4;
	static final int BOTTOM = 5;

	private final Vector3[] corners = new Vector3[8];

	/** Corner indices whose midpoint gives the view distance when no hotpoint is named. */
	private int frontHotpoint = 0;
	private int backHotpoint = 2;

	private boolean sidesViewable = true;
	private boolean frontViewable = true;
	private boolean backViewable = true;

	public Cube() {
		super(6);
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new Vector3();
		}
	}

	public CloneableNode newInstance(CopyContext copyContext) {
		return new Cube();
	}

	public void copy(BufferKey inputNode, CopyContext copyContext) {
		Cube from = (Cube) inputNode;
		for (int i = 0; i < corners.length; i++) {
			corners[i].set(from.corners[i]);
		}
		frontHotpoint = from.frontHotpoint;
		backHotpoint = from.backHotpoint;
		sidesViewable = from.sidesViewable;
		frontViewable = from.frontViewable;
		backViewable = from.backViewable;
		viewDistance = from.viewDistance;
		setFaces();
		for (int i = 0; i < getFacetCount(); i++) {
			getFacet(i).copyDevicePolygon(from.getFacet(i));
		}
	}

	public short getType() {
		return 1;
	}

	public Facet getFrontFacet() {
		return getFacet(FRONT);
	}

	public Facet getBackFacet() {
		return getFacet(BACK);
	}

	public Facet getLeftFacet() {
		return getFacet(LEFT);
	}

	public Facet getRightFacet() {
		return getFacet(RIGHT);
	}

	public Facet getTopFacet() {
		return getFacet(TOP);
	}

	public Facet getBottomFacet() {
		return getFacet(BOTTOM);
	}

	public Vector3 getCorner(int i) {
		return corners[i];
	}

	/**
	 * A box spanning the bounding box.
	 */
	public void set(Renderer renderer, BoundingBox box) {
		Vector3 min = box.getMin();
		Vector3 max = box.getMax();
		// front face at max z, counter-clockwise seen from the front
		corners[0].set(min.x, min.y, max.z);
		corners[1].set(max.x, min.y, max.z);
		corners[2].set(max.x, max.y, max.z);
		corners[3].set(min.x, max.y, max.z);
		corners[4].set(max.x, min.y, min.z);
		corners[5].set(min.x, min.y, min.z);
		corners[6].set(min.x, max.y, min.z);
		corners[7].set(max.x, max.y, min.z);
		sidesViewable = frontViewable = backViewable = true;
		setFaces();
		toDevice(renderer);
	}

	/**
	 * A solid from its eight corners. The two hotpoints are the corner indices whose midpoint
	 * orders this solid when calculateViewDistance names no corner; the flags say whether the
	 * four sides, the front and the back face may be drawn.
	 */
	public void set(Renderer renderer, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
			float x4, float y4, float z4, float x5, float y5, float z5, float x6, float y6, float z6, float x7, float y7, float z7,
			int frontHotpoint, int backHotpoint, boolean sides, boolean front, boolean back) {
		corners[0].set(x0, y0, z0);
		corners[1].set(x1, y1, z1);
		corners[2].set(x2, y2, z2);
		corners[3].set(x3, y3, z3);
		corners[4].set(x4, y4, z4);
		corners[5].set(x5, y5, z5);
		corners[6].set(x6, y6, z6);
		corners[7].set(x7, y7, z7);
		this.frontHotpoint = frontHotpoint;
		this.backHotpoint = backHotpoint;
		sidesViewable = sides;
		frontViewable = front;
		backViewable = back;
		setFaces();
		toDevice(renderer);
	}

	public void toDevice(Renderer renderer) {
		super.toDevice(renderer);
		if (!frontViewable) {
			getFacet(FRONT).setViewable(false);
		}
		if (!backViewable) {
			getFacet(BACK).setViewable(false);
		}
		if (!sidesViewable) {
			for (int i = LEFT; i <= BOTTOM; i++) {
				getFacet(i).setViewable(false);
			}
		}
	}

	/**
	 * Orders the cube by the named corner (0 to 7), or by the midpoint of its two hotpoints.
	 */
	public void calculateViewDistance(Renderer renderer, short hotpoint) {
		if (hotpoint >= 0 && hotpoint < corners.length) {
			viewDistance = renderer.viewDistance(corners[hotpoint]);
		}
		else {
			Vector3 mid = new Vector3();
			mid.mid(corners[frontHotpoint & 7], corners[backHotpoint & 7]);
			viewDistance = renderer.viewDistance(mid);
		}
	}

	/**
	 * Draws the faces that face the viewer, back face first.
	 */
	public void drawPrimary(Renderer renderer) {
		renderer.applyFillStyle(paintInfo);
		renderer.drawFacet(getFacet(BACK));
		renderer.drawFacet(getFacet(BOTTOM));
		renderer.drawFacet(getFacet(LEFT));
		renderer.drawFacet(getFacet(RIGHT));
		renderer.drawFacet(getFacet(TOP));
		renderer.drawFacet(getFacet(FRONT));
	}

	private void setFaces() {
		setFace(FRONT, 0, 1, 2, 3);
		setFace(BACK, 4, 5, 6, 7);
		setFace(BOTTOM, 1, 0, 5, 4);
		setFace(RIGHT, 2, 1, 4, 7);
		setFace(TOP, 3, 2, 7, 6);
		setFace(LEFT, 0, 3, 6, 5);
	}

	private void setFace(int facetIndex, int a, int b, int c, int d) {
		Facet facet = getFacet(facetIndex);
		facet.setVertexCount(4);
		facet.setVertex(0, corners[a]);
		facet.setVertex(1, corners[b]);
		facet.setVertex(2, corners[c]);
		facet.setVertex(3, corners[d]);
	}
}
