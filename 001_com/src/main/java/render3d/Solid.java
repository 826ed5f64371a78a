/*
 * Base class for renderable solids made of an indexed list of facets. setFacetCount grows that
 * list through createFacet, which subclasses override to choose the facet type. contains, toDevice
 * and getFirstViewableDevicePolygon walk the list in index order. The face getters return null
 * here, so each face device-polygon getter works only when the matching face getter is overridden.
 */
package render3d;

import com.mirafen.paint.IntPolygon;
import com.mirafen.util.Array;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;

public abstract class Solid extends BufferBase implements Renderable {
	DrawStyle paintInfo;

	float viewDistance;

	protected Array facets;

	Solid() {
		this(0);
	}

	/**
	 * setFacetCount, and with it the overridable createFacet, runs before paintInfo is assigned
	 * and before any subclass constructor body runs; with count 0 no facet is created.
	 */
	Solid(int facetCount) {
		facets = new Array(BufferBase.class);

		setFacetCount(facetCount);
		paintInfo = new DrawStyle();
	}

	public abstract short getType();

	public void copyFacetDevicePolygons(ArcSolid from) {
		int fromFacets = from.getFacetCount();

		// This solid is resized to the source's count before polygons are copied by index.
		setFacetCount(fromFacets);

		for (int i = 0; i < from.getFacetCount(); i++) {
			getFacet(i).copyDevicePolygon(from.getFacet(i));
		}

	}

	public void calculateViewDistance(Renderer renderer, short hotpoint) {
	}

	/**
	 * Orders solids by descending view distance: returns 1 if this Solid is
	 * nearer than toComp, -1 if it is farther, otherwise 0.
	 */
	@Override
	public int compare(BufferKey toComp) {
		double toCompDis = ((Solid) toComp).viewDistance;

		if (viewDistance < toCompDis) {
			return 1;
		}

		return (viewDistance <= toCompDis) ? 0 : -1;
	}

	public boolean contains(int deviceX, int deviceY) {
		int facetCount = getFacetCount();

		for (int i = 0; i < facetCount; i++) {
			// The first facet hit ends the search; a solid with no facets gives false.
			if (getFacet(i).contains(deviceX, deviceY)) {
				return true;
			}
		}

		return false;
	}

	public void drawPrimary(Renderer renderer) {
	}

	public void drawSecondary(Renderer renderer) {
	}

	public Facet getBackFacet() {
		return null;
	}

	public IntPolygon getBackDevicePolygon(boolean plotPosition) {
		return getBackFacet().getDevicePolygon();
	}

	public Facet getBottomFacet() {
		return null;
	}

	public IntPolygon getBottomDevicePolygon(boolean plotPosition) {
		return getBottomFacet().getDevicePolygon();
	}

	public Facet getFacet(int i) {
		return (Facet) facets.getObject(i);
	}

	public int getFacetCount() {
		return facets.getSize();
	}

	public IntPolygon getFirstViewableDevicePolygon() {
		int facetCount = getFacetCount();

		for (int i = 0; i < facetCount; i++) {
			Facet facet = getFacet(i);

			if (facet.isViewable()) {
				return facet.getDevicePolygon();
			}
		}

		// Also null when the solid has no facets.
		return null;
	}

	public Facet getFrontFacet() {
		return null;
	}

	public IntPolygon getFrontDevicePolygon(boolean plotPosition) {
		return getFrontFacet().getDevicePolygon();
	}

	public Facet getLeftFacet() {
		return null;
	}

	public IntPolygon getLeftDevicePolygon(boolean plotPosition) {
		return getLeftFacet().getDevicePolygon();
	}

	public DrawStyle getPaintInfo() {
		return paintInfo;
	}

	public Facet getRightFacet() {
		return null;
	}

	public IntPolygon getRightDevicePolygon(boolean plotPosition) {
		return getRightFacet().getDevicePolygon();
	}

	public Facet getTopFacet() {
		return null;
	}

	public IntPolygon getTopDevicePolygon(boolean plotPosition) {
		return getTopFacet().getDevicePolygon();
	}

	public float getViewDistance() {
		return viewDistance;
	}

	public void set(Renderer renderer, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, boolean dropLines, boolean groundLine, boolean originLine) {
	}

	public void setFacetCount(int newSize) {
		int oldSize = getFacetCount();

		if (oldSize == newSize) {
			return;
		}

		// Slots below oldSize are not replaced; each new slot above it gets a fresh facet from
		// createFacet.
		facets.setSize(newSize, true);

		for (int i = oldSize; i < newSize; i++) {
			facets.setObject(i, createFacet());
		}

	}

	public void toDevice(Renderer renderer) {
		int facetCount = getFacetCount();

		for (int i = 0; i < facetCount; i++) {
			getFacet(i).updateDevicePolygon(renderer);
		}

	}

	Facet createFacet() {
		return new Facet(this);
	}

	Facet adoptFacet(Facet facet) {
		return facet;
	}
}
