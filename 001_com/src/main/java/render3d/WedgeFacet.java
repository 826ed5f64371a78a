/*
 * A facet that keeps its own view distance and draws itself with its owner's style.
 * calculateViewDistance sets the distance according to pointIndex. drawPrimary fills the facet
 * and, for any facet other than the owner's four named faces, outlines only some edges, reading
 * the owner's end facets.
 */
package render3d;

import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.Pen;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;

public class WedgeFacet extends Facet implements Renderable {
	private float viewDistance;

	WedgeFacet(Solid container) {
		this(container, 4);
	}

	WedgeFacet(Solid container, int vertexCount) {
		super(container, vertexCount);
	}

        @Override
	public CloneableNode newInstance(CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

        @Override
	public void copy(BufferKey fromCopy, CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}

	public void calculateViewDistance(Renderer renderer, int pointIndex) {
		// pointIndex 2 or 3 measures that vertex, and 1 gives a fixed value. Otherwise the
		// smallest distance is kept: 0 and below scan from vertex 1, and 4 and up scan from vertex
		// 0. For example, 0 on four vertices takes vertices 1 to 3; if nothing is scanned,
		// 3.402823E38 stays.
		boolean includeFirst = (pointIndex < 2);

		switch (pointIndex) {
		case 2:
			viewDistance = renderer.viewDistance(getVertex(2));
			return;

		case 3:
			viewDistance = renderer.viewDistance(getVertex(3));
			return;

		case 1:
			viewDistance = -3.402823E38F;
			return;

		default:
			int vertexCount = getVertexCount();
			float minDistance = 3.402823E38F;

			for (int i = includeFirst ? 1 : 0; i < vertexCount; i++) {
				minDistance = Math.min(minDistance, renderer.viewDistance(getVertex(i)));
			}

			viewDistance = minDistance;
			return;
		}
	}

	public void drawPrimary(Renderer renderer) {
		renderer.applyFillStyle(owner.paintInfo);

		Pen wedgePen = owner.paintInfo.getPen();

		// These facets are filled with no pen, then stroked along edges 3-2 and 0-1, plus 0-3 on
		// the owner's left end facet and 1-2 on its right end facet, so edges shared with
		// neighbouring wedges are not stroked. The cast below requires the owner to be an
		// ArcSolid.
		if (isInterior() && (!wedgePen.isNull())) {
			renderer.setNullPen();

			renderer.drawFacet(this);

			// restore pen defaults
			owner.paintInfo.applyPen(renderer);

			IntPolygon devicePolygon = getDevicePolygon();

			renderer.drawEdge32(devicePolygon);
			renderer.drawEdge01(devicePolygon);

			ArcSolid arcSolid = (ArcSolid) owner;

			if (this == arcSolid.getLeftEndFacet()) {
				renderer.drawEdge03(devicePolygon);
			}

			if (this == arcSolid.getRightEndFacet()) {
				renderer.drawEdge12(devicePolygon);
			}
		} else {
			renderer.drawFacet(this);
		}
	}

	public void drawSecondary(Renderer renderer) {
	}

	public Solid getSolid() {
		return owner;
	}

	public float getViewDistance() {
		return viewDistance;
	}

	private boolean isInterior() {
		return !((this == owner.getTopFacet()) || (this == owner.getBottomFacet()) || (this == owner.getRightFacet()) || (this == owner.getLeftFacet()));
	}
}
