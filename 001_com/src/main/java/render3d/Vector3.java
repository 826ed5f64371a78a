package render3d;

public class Vector3 {

	public float x;

	public float y;

	public float z;
	
	
	public Vector3() {}
	
	
	public Vector3(Vector3 point) {
		set(point);
	}


	/**
	 * Computes the unit normal of the triangle through the three vertices and stores it in vertex1.
	 * vertex2 and vertex3 are overwritten.
	 */
	public static void computeNormal(Vector3 vertex1, Vector3 vertex2, Vector3 vertex3) {
		// Order matters. vertex3 becomes v3 - v2 before vertex2 is changed, then vertex2 becomes
		// v2 - v1. The cross product of the two edges is written into vertex1, which is why all
		// three inputs are overwritten.
		vertex3.minusThenNormalize(vertex2);
		vertex2.minusThenNormalize(vertex1);
		vertex1.crossThenNormalize(vertex2, vertex3);
	}

	
	public void copy(Vector3 v) {
		set(v.x, v.y, v.z);
	}

	
	/**
	 * Sets this vector to input1 x input2. The current object may also be one of the inputs.
	 */
	public void cross(Vector3 input1, Vector3 input2) {
		set(
				input1.y * input2.z - input1.z * input2.y,
				input1.z * input2.x - input1.x * input2.z,
				input1.x * input2.y - input1.y * input2.x
			);
	}

	
	/**
	 * If the inputs are parallel or zero, the cross product is zero and normalize leaves it as the
	 * zero vector, not a unit vector.
	 */
	public void crossThenNormalize(Vector3 input1, Vector3 input2) {
		cross(input1, input2);
		normalize();
	}
	

	public float dot(Vector3 input) {
		return (x * input.x + y * input.y + z * input.z);
	}
	
	public boolean equals(Vector3 v) {
		return equals(v.x, v.y, v.z);
	}
	
	/**
	 * Exact float comparison with no tolerance. This overloads rather than overrides
	 * Object.equals.
	 */
	public boolean equals(float xIn, float yIn, float zIn) {
		return xIn == x && yIn == y && zIn == z;
	}
	
	
	/**
	 * Sets the current object to the midpoint of v1 and v2.
	 * @param v1
	 * @param v2
	 */
	public void mid(Vector3 v1, Vector3 v2) {
		set((v1.x + v2.x) / 2, (v1.y + v2.y) / 2, (v1.z + v2.z) / 2);
	}
	
	
	/**
	 * Assumes that the current object is both an input and destination parameter. 
	 * @param value
	 */
	public void minus(Vector3 value) {
		set(x - value.x, y - value.y, z -value.z);
	}
	

	public void minusThenNormalize(Vector3 input) {
		minus(input);
		normalize();
	}

	
	public void normalize() {
		float length = sqrt();
		// A zero-length vector is left as (0, 0, 0) instead of being divided by zero.
		if (length != 0) {
			set(x / length, y / length, z / length);
		}
	}

	
	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}
	
	
	public void set(float xIn, float yIn, float zIn) {
		x = xIn;
		y = yIn;
		z = zIn;
	}
	
	
	/**
	 * Returns the Euclidean length, not a square root of a component. The sum is taken in double
	 * to reduce overflow and rounding before the cast back to float.
	 */
	public float sqrt() {
		return (float) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
	}


	public String toString() {
		return super.toString();
	}
}
