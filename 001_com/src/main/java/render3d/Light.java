package render3d;

/**
 * One light source: the direction it shines from, given as three components, and the share of
 * full intensity it adds to a facet that faces it.
 */
public class Light {
	private final Vector3 direction = new Vector3();
	private float intensity;

	/**
	 * The components are normalized to a unit direction; a zero vector gives no light.
	 */
	public void set(float red, float green, float blue, float filterIntensity) {
		direction.set(red, green, blue);
		direction.normalize();
		intensity = filterIntensity;
	}

	public void getDirection(Vector3 result) {
		result.set(direction);
	}

	public float getIntensity() {
		return intensity;
	}
}
