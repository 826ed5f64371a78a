/*
 * Declares a two-dimensional transform that can be reset to identity, scale, translation or
 * rotation, composed with another transform before or after, inverted, and applied to coordinate
 * arrays, Transformable objects and IntPoint instances; every method is abstract, so subclasses
 * supply the arithmetic.
 */
package com.mirafen.paint;

import com.mirafen.util.BufferBase;

public abstract class Transform2D extends BufferBase {
	public abstract void scale(double sx, double sy);

	public abstract void setToScale(double sx, double sy);

	/**
	 * Translation offsets and rotation pivots are longs, while scale factors and angles are
	 * doubles.
	 */
	public abstract void setToTranslation(long tx, long ty);

	public abstract void setToRotation(double theta, long px, long py);

	public abstract void setToRotation(double theta);

	public abstract void translate(long tx, long ty);

	public abstract void copy(Transform2D t);

	public abstract void concatenate(Transform2D t);

	public abstract void preConcatenate(Transform2D t);

	public abstract Transform2D createInverse();

	public abstract void rotate(double theta);

	public abstract void rotate(double theta, long px, long py);

	public abstract void setToIdentity();

	public abstract void transform(double srcPts[], int srcOff, double dstPts[],
			int dstOff, int numPts);

	public abstract void transform(Transformable pt);

	public abstract void transform(IntPoint pt);
}
