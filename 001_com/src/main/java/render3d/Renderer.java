package render3d;

import com.mirafen.paint.BrushType;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.Palette;

/**
 * Draws 3d solids on a device context. The renderer owns the matrix stack that maps world points
 * to device points, and shades each facet's fill by the angle between its normal and the light
 * sources; without a light set the fill is drawn as it is.
 */
public class Renderer {
	private DeviceContext dc;
	private final MatrixStack transform;
	private LightSet light;

	/** Scratch points handed out by getGlobalPoint and toDevice; callers use them at once. */
	private final Vector3[] globalPoints = { new Vector3(), new Vector3(), new Vector3() };
	private final Vector3 devicePoint = new Vector3();
	private final Vector3 depthPoint = new Vector3();

	public Renderer() {
		transform = new MatrixStack();
	}

	public Renderer(DeviceContext dc) {
		this();
		this.dc = dc;
	}

	public DeviceContext getDC() {
		return dc;
	}

	public void setDC(DeviceContext dc) {
		this.dc = dc;
	}

	public MatrixStack getTransform() {
		return transform;
	}

	public LightSet getLight() {
		return light;
	}

	/**
	 * Sets the lights used to shade facet fills; null draws fills unshaded.
	 */
	public void setLight(LightSet light) {
		this.light = light;
	}

	/**
	 * A copy of point in one of three scratch slots (0 to 2), so that three points can be held at
	 * once while a normal is computed.
	 */
	public Vector3 getGlobalPoint(int slot, Vector3 point) {
		Vector3 global = globalPoints[slot];
		global.set(point);
		return global;
	}

	/**
	 * The device point of a world point. The result is a scratch vector, overwritten by the next
	 * call.
	 */
	public Vector3 toDevice(Vector3 point) {
		return toDevice(point.x, point.y, point.z);
	}

	public Vector3 toDevice(float x, float y, float z) {
		devicePoint.set(x, y, z);
		transform.toDevice(devicePoint);
		return devicePoint;
	}

	/**
	 * The distance of a world point from the view plane; larger is farther.
	 */
	public float viewDistance(Vector3 point) {
		return viewDistance(point.x, point.y, point.z);
	}

	public float viewDistance(float x, float y, float z) {
		depthPoint.set(x, y, z);
		return transform.computeDepth(depthPoint);
	}

	public void setXorMode() {
		dc.setXORMode();
	}

	public void setPaintMode() {
		dc.setPaintMode();
	}

	public void setNullPen() {
		dc.setNullPen();
	}

	/**
	 * Applies the style's brush and pen to the device context.
	 */
	public void applyFillStyle(DrawStyle style) {
		style.applyBrush(this);
		style.applyPen(this);
	}

	/**
	 * Fills and frames the facet's device polygon if it faces the viewer. With lights set, the
	 * fill color of a solid, pattern or gradient brush is shaded by the facet's normal; the
	 * brush's own color is restored afterwards.
	 */
	public void drawFacet(Facet facet) {
		if (!facet.isViewable()) {
			return;
		}
		IntPolygon polygon = facet.getDevicePolygon();
		BrushType brush = dc.getCurrentBrush();
		boolean shade = light != null && brush != null && (brush.isSolid() || brush.isPattern() || brush.isGradient());
		if (!shade) {
			dc.polygon(polygon);
			return;
		}
		int color = brush.getFillColor();
		brush.setFillColor(shadeColor(color, facet.computeDeviceNormal(this, true)));
		dc.polygon(polygon);
		brush.setFillColor(color);
	}

	public void drawPolygon(IntPolygon polygon) {
		dc.polygon(polygon);
	}

	/** Draws the edge from the polygon's point 0 to point 1. */
	public void drawEdge01(IntPolygon polygon) {
		drawEdge(polygon, 0, 1);
	}

	/** Draws the edge from the polygon's point 1 to point 2. */
	public void drawEdge12(IntPolygon polygon) {
		drawEdge(polygon, 1, 2);
	}

	/** Draws the edge from the polygon's point 0 to point 3. */
	public void drawEdge03(IntPolygon polygon) {
		drawEdge(polygon, 0, 3);
	}

	/** Draws the edge from the polygon's point 3 to point 2. */
	public void drawEdge32(IntPolygon polygon) {
		drawEdge(polygon, 3, 2);
	}

	private void drawEdge(IntPolygon polygon, int from, int to) {
		if (polygon.npoints > Math.max(from, to)) {
			dc.drawLine(polygon.xpoints[from], polygon.ypoints[from], polygon.xpoints[to], polygon.ypoints[to]);
		}
	}

	/**
	 * Scales the color by the ambient level plus each source's intensity times the cosine between
	 * the normal and the source direction, capped at full brightness.
	 */
	int shadeColor(int color, Vector3 normal) {
		float intensity = light.getAmbientIntensity();
		Vector3 direction = new Vector3();
		for (int i = 0; i < light.getSourceCount(); i++) {
			Light source = light.getSource(i);
			source.getDirection(direction);
			float cos = Math.abs(normal.dot(direction));
			intensity += cos * source.getIntensity();
		}
		intensity = Math.min(1f, intensity);
		int rgb = dc.getPalette() != null ? dc.getPalette().getRGB(color) : Palette.stripAValue(color);
		int r = Math.round(Palette.getRValue(rgb) * intensity);
		int g = Math.round(Palette.getGValue(rgb) * intensity);
		int b = Math.round(Palette.getBValue(rgb) * intensity);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
