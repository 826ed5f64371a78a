package render3d;

import com.mirafen.util.CloneableNode;
import com.mirafen.util.Array;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;

/**
 * <p><em>Extrusion</em> describes a 3d solid made of a profile in the X-Y
 * plane that is extended along the Z axis. Each profile segment is described
 * by a <em>Cube</em> section connecting the front and back planes, and a
 * separate <em>Cube</em> object describes the cap.</p>
 */
public class Extrusion extends Solid {
	/**
	 * Kept outside the facet list so the sort in calculateViewDistance never reorders it.
	 */
	private Cube capSection;

	public Extrusion() {
		capSection = new Cube();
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
	public void calculateViewDistance(Renderer renderer, short hotpoint) {
		// The Extrusion's own distance is the cap's, so it sorts among other solids by its cap.
		capSection.calculateViewDistance(renderer, hotpoint);
		viewDistance = capSection.viewDistance;

		int sectionCount = getFacetCount();

		for (int i = 0; i < sectionCount; i++) {
			getSection(i).calculateViewDistance(renderer, hotpoint);
		}

		// Sort the Extrusion's Cube sections according to their viewing distance
		// from the view plane.
		facets.sort();
	}

	@Override
	public boolean contains(int deviceX, int deviceY) {
		// If the cap section does not contain the point then none of the
		// Extrusion's Cube sections will contain it either.
		if (!capSection.contains(deviceX, deviceY)) {
			return false;
		}			

		int sectionCount = getFacetCount();

		// Test each of the Extrusion's Cube sections.
		for (int i = 0; i < sectionCount; i++) {
			Cube section = getSection(i);

			if (section.contains(deviceX, deviceY)) {
				return true;
			}
		}

		// None of the Cube sections contain the device point.
		return false;
	}

	@Override
	public void drawPrimary(Renderer renderer) {
		int sectionCount = getFacetCount();

		for (int i = 0; i < sectionCount; i++) {
			getSection(i).drawPrimary(renderer);
		}
	}

	public Cube getSection(int i) {
		return (Cube) facets.getObject(i);
	}

	public int getSectionCount() {
		return getFacetCount();
	}

	@Override
	public short getType() {
		return 6;
	}

	/**
	 * Unlike setFacetCount this fills new slots with Cube objects, which getSection casts to;
	 * callers must size sections this way before set.
	 */
	public void setSectionCount(int newSize) {
		int oldSize = getFacetCount();

		if (oldSize == newSize) {
			return;
		}

		facets.setSize(newSize, true);

		for (int i = oldSize; i < newSize; i++) {
			facets.setObject(i, new Cube());
		}
	}

	/**
	 * Sets up a 3d <em>Extrusion</em> solid from a profile made of straight
	 * line segments.
	 *
	 * @param renderer - the target rendering output surface
	 * @param profilePoints - a list of Vector3 points, in the X-Y plane defining
	 * a simple profile.
	 * @param projectionBox - a BoundingBox that defines the thickness along the
	 * Z axis. Only the Z coordinates of this BoundingBox are used for the sections.
	 */
	public void set(Renderer renderer, Array profilePoints, BoundingBox projectionBox) {
		// Obtain the front and back z values from the bounding box.
		float frontPlaneZ = projectionBox.getMax().z;
		// Front is the max Z and back the min Z of the box; its X and Y are used only by the cap.
		float backPlaneZ = projectionBox.getMin().z;

		int pointCount = profilePoints.getSize();

		// The zeros are never used for a section, since index 0 only seeds lastX and lastY.
		float x = 0;
		float y = 0;

		// Iterate through the arrangement of profilePoints and for each profile
		// segment add side sections. A side section is a Cube object.
		for (int i = 0; i < pointCount; i++) {
			Vector3 point = getPoint(profilePoints, i);

			// Save the previous profile point values.
			float lastX = x;
			float lastY = y;

			// Save the x and y values of the current profile point.
			x = point.x;
			y = point.y;

			// When i is 0 there is only a starting point of the profile.
			if (i > 0) {
				// N profile points make N - 1 sections, so at least pointCount - 1 sections must
				// exist already.
				Cube section = getSection(i - 1);

				// Each section spans from the previous point to this one at both Z planes.
				section.set(renderer, lastX, lastY, frontPlaneZ, x, y, frontPlaneZ,
						x, y, frontPlaneZ, lastX, lastY, frontPlaneZ,
						x, y, backPlaneZ, lastX, lastY, backPlaneZ,
						lastX, lastY, backPlaneZ, x, y, backPlaneZ, 1,1, true, false, false);
			}
		}

		// Set up the cap section of the extrusion.
		capSection.set(renderer, projectionBox);
	}

	private Vector3 getPoint(Array profilePoints, int i) {
		return (Vector3) profilePoints.getObject(i);
	}
}
