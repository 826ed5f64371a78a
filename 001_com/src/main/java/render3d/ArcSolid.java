/*
 * Builds a pie-wedge solid and draws its outline in XOR mode. set lays out the bottom and top
 * faces as fans around a center vertex, two flat side faces at the start and end angles, and one
 * four-vertex WedgeFacet per rim segment. It then projects every facet and picks the end wedges
 * from those that are viewable. Facets keep fixed indices: 0 bottom, 1 top, 2 left side, 3 right
 * side, and wedges from 4 up. invert and WedgeFacet read the end-wedge fields when outlining.
 */
package render3d;

import app.numeric.NumericUtils;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;

public class ArcSolid extends Solid {
	private Facet leftEndFacet = null;
	private Facet rightEndFacet = null;

	public ArcSolid() {
	}

        @Override
	public CloneableNode newInstance(CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

        @Override
	public void copy(BufferKey fromCopy, CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

        @Override
	public void copyFacetDevicePolygons(ArcSolid from) {
		// If this solid has no end facet, one is made with createFacet, which does not add it to
		// the facets list; a null end facet in the source leaves this one as it was.
		super.copyFacetDevicePolygons(from);

		if (from.leftEndFacet != null) {
			if (leftEndFacet == null) {
				leftEndFacet = createFacet();
			}

			leftEndFacet.copyDevicePolygon(from.leftEndFacet);
		}

		if (from.rightEndFacet != null) {
			if (rightEndFacet == null) {
				rightEndFacet = createFacet();
			}

			rightEndFacet.copyDevicePolygon(from.rightEndFacet);
		}

	}

	@Override
	public Facet getBottomFacet() {
		return getFacet(0);
	}

	@Override
	public Facet getLeftFacet() {
		return getFacet(2);
	}

	public Facet getLeftEndFacet() {
		return leftEndFacet;
	}

	public WedgeFacet getWedgeFacet(int i) {
		return (WedgeFacet) facets.getObject(i);
	}

	@Override
	public Facet getRightFacet() {
		return getFacet(3);
	}

	public Facet getRightEndFacet() {
		return rightEndFacet;
	}

	@Override
	public Facet getTopFacet() {
		return getFacet(1);
	}

	@Override
	public short getType() {
		return 4;
	}

	public void invert(Renderer renderer) {
		// XOR mode toggles pixels, so a second invert over unchanged polygons restores the screen,
		// and an edge stroked twice would cancel itself out.
		renderer.setXorMode();

		Facet topFacet = getTopFacet();

		Facet leftFacet = getLeftFacet();

		Facet rightFacet = getRightFacet();

		boolean isTopViewable = topFacet.isViewable();
		boolean isLeftViewable = leftFacet.isViewable();
		boolean isRightViewable = rightFacet.isViewable();
		boolean isLeftEndFacet = (leftEndFacet != null);
		boolean isRightEndFacet = (rightEndFacet != null);
		boolean isLeftAndRightViewable = (isLeftViewable || isRightViewable);

		if (isTopViewable) {
			renderer.drawPolygon(topFacet.getDevicePolygon());
		}

		if (isLeftViewable) {
			renderer.drawEdge01(leftFacet.getDevicePolygon());
			renderer.drawEdge12(leftFacet.getDevicePolygon());
		}

		if (isLeftEndFacet) {
			if (!isLeftViewable || !leftEndFacet.getVertex(0).equals(leftFacet.getVertex(1))) {
				renderer.drawEdge03(leftEndFacet.getDevicePolygon());
			}
		}

		if (isRightViewable) {
			renderer.drawEdge01(rightFacet.getDevicePolygon());
			renderer.drawEdge03(rightFacet.getDevicePolygon());
		}

		if (isRightEndFacet) {
			if (!isRightViewable || !rightEndFacet.getVertex(1).equals(rightFacet.getVertex(0))) {
				renderer.drawEdge12(rightEndFacet.getDevicePolygon());
			}
		}

		if (isLeftAndRightViewable) {
			renderer.drawEdge03(leftFacet.getDevicePolygon());
		}

		int facetCount = getFacetCount();

		// Only the bottom rim edge 0-1 of each visible wedge is stroked; the edges that join
		// bottom to top are stroked only on the end wedges above.
		for (int i = wedgeStartIndex(); i < facetCount; i++) {
			Facet facet = getFacet(i);

			if (facet.isViewable()) {
				renderer.drawEdge01(facet.getDevicePolygon());
			}
		}

		renderer.setPaintMode();
	}

	public void set(Renderer renderer, float left, float right, float bottom, float top, float rectFront, float rectBack, double startAngle, double sweep, float outsideRatio, int angularIncrement) {
		int pieSlices;
		float sweepTotal = 0;

		// Determine the number of pie slices that cover the pie wedges range.
		for (pieSlices = 2;; pieSlices++, sweepTotal += angularIncrement) {
			// pieSlices starts at 2, the center plus the first rim point, and gains one point per
			// angularIncrement until the total reaches sweep, so the loop ends only if a positive
			// sweep has a positive increment. For example, sweep 90 with increment 30 stops at
			// pieSlices 5, giving rim offsets 0, 30, 60 and 90.
			if (sweepTotal >= sweep) {
				break;
			}
		}

		float centerX = (left + right) / 2; // center x
		float centerY = (rectFront + rectBack) / 2; // center y

		float width = Math.abs(right - left) / 2; // half the width of the arc's bounding rectangle along the x column
		float height = Math.abs(rectBack - rectFront) / 2; // half the height of the arc's bounding rectangle along the y column

		// Four fixed faces plus pieSlices - 2 wedges, one per rim segment: the example gets 7
		// facets, with wedges at 4 to 6.
		setFacetCount(pieSlices + 2);

		Facet topFacet = getTopFacet();
		Facet bottomFacet = getBottomFacet();

		/*
		 * The top and bottom faces have one vertex per pie slice; vertex 0 is
		 * the center point.
		 */
		topFacet.setVertexCount(pieSlices);
		bottomFacet.setVertexCount(pieSlices);

		// Set the center vertex of the top facet at index 0.
		topFacet.setVertexCoords(0, centerX, top, centerY);

		// Set the center vertex of the bottom facet at index 0.
		bottomFacet.setVertexCoords(0, centerX, bottom, centerY);

		// True if the wedge has facets beyond the top, bottom, left and right ones.
		boolean hasLeftAndRightEndFacets = (getFacetCount() > 4);

		/*
		 * Set the other vertex coordinates for the top and bottom facets. These
		 * are on the circumference of the arc.
		 */
		for (int sliceNumber = 1; sliceNumber < pieSlices; sliceNumber++) {
			float outsideX;
			float outsideY;
			float insideX;
			float insideY;
			double angle;

			// The offset is capped at sweep, so the last rim point lands on the end angle: sweep
			// 100 with increment 30 gives 0, 30, 60, 90 and 100.
			angle = Math.min((sliceNumber - 1) * angularIncrement, sweep);
			// The top face and the wedges walk the rim backwards from startAngle + sweep, and the
			// bottom face walks forwards from startAngle. The top rim is scaled by outsideRatio;
			// the bottom uses the full half-width and half-height.
			angle = startAngle + sweep - angle;
			outsideX = (float) NumericUtils.cos(angle) * width;
			outsideY = (float) NumericUtils.sin(angle) * height;

			insideX = centerX + outsideX * outsideRatio;
			insideY = centerY + outsideY * outsideRatio;
			outsideX = centerX + outsideX;
			outsideY = centerY + outsideY;

			topFacet.setVertexCoords(sliceNumber, insideX, top, insideY);

			angle = Math.min((sliceNumber - 1) * angularIncrement, sweep);
			angle = startAngle + angle;

			bottomFacet.setVertexCoords(sliceNumber, centerX + (float) NumericUtils.cos(angle) * width, bottom, centerY + (float) NumericUtils.sin(angle) * height);

			/*
			 * Add vertex coordinates to the wedge facets.
			 */
			if (hasLeftAndRightEndFacets) {
				Facet leftEndFacet;
				Facet rightEndFacet;

				// Each rim point gives vertices 0 and 3 to the wedge that starts there (index
				// sliceNumber + 3) and vertices 1 and 2 to the wedge that ends there (index
				// sliceNumber + 2). With pieSlices 5, point 1 starts wedge 4, point 2 ends 4 and
				// starts 5, point 3 ends 5 and starts 6, and point 4 only ends 6.
				if (sliceNumber == 1) {
					leftEndFacet = getFacet(4);
					leftEndFacet.setVertexCoords(0, outsideX, bottom, outsideY);
					leftEndFacet.setVertexCoords(3, insideX, top, insideY);
				} else {
					rightEndFacet = getFacet(3 + sliceNumber - 1);
					rightEndFacet.setVertexCoords(1, outsideX, bottom, outsideY);
					rightEndFacet.setVertexCoords(2, insideX, top, insideY);

					if (sliceNumber < pieSlices - 1) {
						leftEndFacet = getFacet(3 + sliceNumber);
						leftEndFacet.setVertexCoords(0, outsideX, bottom, outsideY);
						leftEndFacet.setVertexCoords(3, insideX, top, insideY);
					}
				}
			}
		}

		// Connect the pie wedge's top and bottom facets.
		Vector3 topLeft = topFacet.getFirstVertex();
		Vector3 topRight = topFacet.getVertex(1); // Second vertex
		Vector3 topRightEdge = topFacet.getLastVertex();

		Vector3 bottomLeft = bottomFacet.getFirstVertex();
		Vector3 bottomRight = bottomFacet.getVertex(1); // Second vertex
		Vector3 bottomRightEdge = bottomFacet.getLastVertex();

		// Set the vertices of the pie wedges left plane
		Facet leftFacet = getLeftFacet();
		// For sweep >= 0, bottom vertex pieSlices - 1 and top vertex 1 both sit at startAngle +
		// sweep, so this face closes the end angle. The right face uses bottom vertex 1 and the
		// top's last vertex, both at startAngle.
		leftFacet.setVertex(0, bottomLeft);
		leftFacet.setVertex(1, bottomRightEdge);
		leftFacet.setVertex(2, topRight);
		leftFacet.setVertex(3, topLeft);

		// Set the vertices of the pie wedges right plane
		Facet rightFacet = getRightFacet();
		rightFacet.setVertex(0, bottomRight);
		rightFacet.setVertex(1, bottomLeft);
		rightFacet.setVertex(2, topLeft);
		rightFacet.setVertex(3, topRightEdge);

		toDevice(renderer);
		updateEndFacets();
	}

	public void translateFacetDevicePolygons(int ax, int ay) {
		int facetCount = getFacetCount();

		for (int i = 0; i < facetCount; i++) {
			getFacet(i).translateDevicePolygon(ax, ay);
		}
	}

	@Override
	Facet createFacet() {
		return new WedgeFacet(this);
	}

	/**
	 * Scans the wedges in index order as runs of consecutive viewable ones. leftEndFacet is reset
	 * at the first wedge of each run, and rightEndFacet is set to the last wedge of each run that
	 * a hidden wedge closes; the final check fills rightEndFacet if no run was closed. Hidden,
	 * viewable, viewable gives 5 and 6, and no viewable wedge leaves both null.
	 */
	private void updateEndFacets() {
		leftEndFacet = null;
		rightEndFacet = null;

		Facet lastViewable = null;

		int facetCount = getFacetCount();

		for (int i = wedgeStartIndex(); i < facetCount; i++) {
			Facet facet = getFacet(i);

			if (facet.isViewable()) {
				if (lastViewable == null) {
					leftEndFacet = facet;
				}

				lastViewable = facet;
			} else {
				if (lastViewable != null) {
					rightEndFacet = lastViewable;
				}

				lastViewable = null;
			}
		}

		if ((leftEndFacet != null) && (rightEndFacet == null)) {
			rightEndFacet = lastViewable;
		}
	}

	private int wedgeStartIndex() {
		return 4;
	}
}
