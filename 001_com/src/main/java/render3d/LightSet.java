/*
 * Holds an ambient intensity and a growable list of Light sources, each with its own Light object.
 * init resets this to a single default source with ambient 0.25, and setLightSource changes an
 * existing source in place.
 */
package render3d;

import com.mirafen.util.Array;

public class LightSet {
	private float ambientIntensity;
	private Array sources;

	public LightSet() {
		sources = new Array(Light.class);
	}

	public void addSource(float red, float green, float blue, float filterIntensity) {
		Light source = new Light();

		source.set(red, green, blue, filterIntensity);
		sources.add(source);
	}

	public float getAmbientIntensity() {
		return ambientIntensity;
	}

	public Light getSource(int i) {
		return (Light) sources.getObject(i);
	}

	public int getSourceCount() {
		return sources.getSize();
	}

	/**
	 * ambientIntensity stays 0 until init runs.
	 */
	public void init() {
		sources.clear();

		ambientIntensity = .25f;
		addSource(0, 0, 1, 1);
	}

	public boolean isSources() {
		return (getSourceCount() > 0);
	}

	public void setLightSource(int i, float red, float green, float blue, float filterIntensity) {
		Light source = getSource(i);

		source.set(red, green, blue, filterIntensity);
	}
}
