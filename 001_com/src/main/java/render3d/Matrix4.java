/*
 * Holds a 4x4 float matrix that transforms 3D points treated as column vectors [x, y, z, 1]. Each
 * set method (identity, perspective, rotation, scale, translation) resets the matrix to identity,
 * fills a few entries and returns this, so a fresh transform can be built in one expression.
 * Transforms are combined with setProduct or multiplyAndStore. They are applied with
 * transformPoint, which divides by the homogeneous w, or with projectPoint, which keeps only x and
 * y as ints.
 */
package render3d;

import app.numeric.NumericUtils;
import com.mirafen.paint.IntPoint;

/**
 * A 4x4 Matrix
 */
class Matrix4 {

    /**
     * Each field mRC is the entry at row R, column C. The last column (m03, m13, m23) holds the
     * translation, and the last row (m30 to m33) produces the homogeneous w.
     */
    float m00;
    float m01;
    float m02;
    float m03;
    float m10;
    float m11;
    float m12;
    float m13;
    float m20;
    float m21;
    float m22;
    float m23;
    float m30;
    float m31;
    float m32;
    float m33;

    // -----------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------

    /**
     * Construct identity matrix
     */
    Matrix4() {
        // Starting as identity means transformPoint leaves points unchanged until a set method is
        // called.
        setIdentity();
    }

    // -----------------------------------------------------------
    // Methods
    // -----------------------------------------------------------

    /**
     * Set matrix to identity matrix
     */
    void setIdentity() {
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m03 = 0;
        m10 = 0;
        m11 = 1;
        m12 = 0;
        m13 = 0;
        m20 = 0;
        m21 = 0;
        m22 = 1;
        m23 = 0;
        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 1;
    }

    /**
     * Set matrix to the product of inputMatrix1 * inputMatrix2
     */
    void setProduct(Matrix4 inputMatrix1, Matrix4 inputMatrix2) {
        // Entry mRC is the dot product of row R of the first matrix with column C of the second,
        // so a point is transformed by the second matrix first. This matrix must not be either
        // input, because its entries are overwritten while the inputs are still being read.
        Matrix4 inputMatrix1V = inputMatrix1;
        Matrix4 inputMatrix2V = inputMatrix2;

        m00 = inputMatrix1V.m00 * inputMatrix2V.m00 + inputMatrix1V.m01
                * inputMatrix2V.m10 + inputMatrix1V.m02 * inputMatrix2V.m20
                + inputMatrix1V.m03 * inputMatrix2V.m30;
        m01 = inputMatrix1V.m00 * inputMatrix2V.m01 + inputMatrix1V.m01
                * inputMatrix2V.m11 + inputMatrix1V.m02 * inputMatrix2V.m21
                + inputMatrix1V.m03 * inputMatrix2V.m31;
        m02 = inputMatrix1V.m00 * inputMatrix2V.m02 + inputMatrix1V.m01
                * inputMatrix2V.m12 + inputMatrix1V.m02 * inputMatrix2V.m22
                + inputMatrix1V.m03 * inputMatrix2V.m32;
        m03 = inputMatrix1V.m00 * inputMatrix2V.m03 + inputMatrix1V.m01
                * inputMatrix2V.m13 + inputMatrix1V.m02 * inputMatrix2V.m23
                + inputMatrix1V.m03 * inputMatrix2V.m33;

        m10 = inputMatrix1V.m10 * inputMatrix2V.m00 + inputMatrix1V.m11
                * inputMatrix2V.m10 + inputMatrix1V.m12 * inputMatrix2V.m20
                + inputMatrix1V.m13 * inputMatrix2V.m30;
        m11 = inputMatrix1V.m10 * inputMatrix2V.m01 + inputMatrix1V.m11
                * inputMatrix2V.m11 + inputMatrix1V.m12 * inputMatrix2V.m21
                + inputMatrix1V.m13 * inputMatrix2V.m31;
        m12 = inputMatrix1V.m10 * inputMatrix2V.m02 + inputMatrix1V.m11
                * inputMatrix2V.m12 + inputMatrix1V.m12 * inputMatrix2V.m22
                + inputMatrix1V.m13 * inputMatrix2V.m32;
        m13 = inputMatrix1V.m10 * inputMatrix2V.m03 + inputMatrix1V.m11
                * inputMatrix2V.m13 + inputMatrix1V.m12 * inputMatrix2V.m23
                + inputMatrix1V.m13 * inputMatrix2V.m33;

        m20 = inputMatrix1V.m20 * inputMatrix2V.m00 + inputMatrix1V.m21
                * inputMatrix2V.m10 + inputMatrix1V.m22 * inputMatrix2V.m20
                + inputMatrix1V.m23 * inputMatrix2V.m30;
        m21 = inputMatrix1V.m20 * inputMatrix2V.m01 + inputMatrix1V.m21
                * inputMatrix2V.m11 + inputMatrix1V.m22 * inputMatrix2V.m21
                + inputMatrix1V.m23 * inputMatrix2V.m31;
        m22 = inputMatrix1V.m20 * inputMatrix2V.m02 + inputMatrix1V.m21
                * inputMatrix2V.m12 + inputMatrix1V.m22 * inputMatrix2V.m22
                + inputMatrix1V.m23 * inputMatrix2V.m32;
        m23 = inputMatrix1V.m20 * inputMatrix2V.m03 + inputMatrix1V.m21
                * inputMatrix2V.m13 + inputMatrix1V.m22 * inputMatrix2V.m23
                + inputMatrix1V.m23 * inputMatrix2V.m33;

        m30 = inputMatrix1V.m30 * inputMatrix2V.m00 + inputMatrix1V.m31
                * inputMatrix2V.m10 + inputMatrix1V.m32 * inputMatrix2V.m20
                + inputMatrix1V.m33 * inputMatrix2V.m30;
        m31 = inputMatrix1V.m30 * inputMatrix2V.m01 + inputMatrix1V.m31
                * inputMatrix2V.m11 + inputMatrix1V.m32 * inputMatrix2V.m21
                + inputMatrix1V.m33 * inputMatrix2V.m31;
        m32 = inputMatrix1V.m30 * inputMatrix2V.m02 + inputMatrix1V.m31
                * inputMatrix2V.m12 + inputMatrix1V.m32 * inputMatrix2V.m22
                + inputMatrix1V.m33 * inputMatrix2V.m32;
        m33 = inputMatrix1V.m30 * inputMatrix2V.m03 + inputMatrix1V.m31
                * inputMatrix2V.m13 + inputMatrix1V.m32 * inputMatrix2V.m23
                + inputMatrix1V.m33 * inputMatrix2V.m33;
    }

    /**
     * Copy this matrix into inputMatrix, then set this matrix to inputMatrix * result.
     */
    void multiplyAndStore(Matrix4 inputMatrix, Matrix4 result) {
        // The copy gives setProduct a separate left operand, so this matrix can be the destination
        // while its old value still takes part. inputMatrix is overwritten and serves only as
        // scratch space.
        inputMatrix.copyFrom(this);

        setProduct(inputMatrix, result);
    }

    /**
     * Transform the input vector and convert to non-homogeneous coordinates.
     */
    void transformPoint(Vector3 v) {
        // For affine matrices w is 1. After setPerspective with lens length 100, a point at z =
        // 200 gets w = 2, so x = 50 becomes 25 and z becomes 100.
        float w = this.m30 * v.x + this.m31 * v.y + this.m32 * v.z + this.m33;

        v.set((this.m00 * v.x + this.m01 * v.y + this.m02 * v.z + this.m03)
                / w, (this.m10 * v.x + this.m11 * v.y + this.m12 * v.z + this.m13)
                / w, (this.m20 * v.x + this.m21 * v.y + this.m22 * v.z + this.m23)
                / w);
    }

    void projectPoint(Vector3 v, IntPoint resultInput) {
        float w = this.m30 * v.x + this.m31 * v.y + this.m32 * v.z + this.m33;

        // Uses the same projection as transformPoint, but skips the z row and truncates each
        // quotient toward zero with the int cast. If w is zero, the float division gives infinity
        // or NaN, which the cast turns into an int extreme or zero.
        resultInput.set(
                (int) ((this.m00 * v.x + this.m01 * v.y + this.m02 * v.z + this.m03)
                        / w),
                (int) ((this.m10 * v.x + this.m11 * v.y + this.m12 * v.z + this.m13)
                        / w));
    }

    /**
     * Sets the perspective from the calculation [x, y, z, 1] * [z0, ... , ez] =
     * [z0 , ... , (z + e)]
     */
    Matrix4 setPerspective(float lensLength) {
        setIdentity();

        // With m33 cleared, w equals z divided by the lens length, so the later division scales x
        // and y by lens length over depth.
        m32 = 1f / lensLength;
        m33 = 0;

        return this;
    }

    /**
     * Sets the rotation about the x-axis
     */
    Matrix4 setRotationX(float radIn) {
        setIdentity();

        // For column vectors this turns y toward z: at pi/2 the point (0, 1, 0) becomes (0, 0, 1).
        m11 = (float) NumericUtils.cos(radIn);
        m12 = (float) -NumericUtils.sin(radIn);
        m21 = -m12;
        m22 = m11;

        return this;
    }

    /**
     * Sets the rotation about the y-axis
     */
    Matrix4 setRotationY(float radIn) {
        setIdentity();

        // At pi/2 this maps (1, 0, 0) to (0, 0, -1), turning x away from positive z.
        m00 = (float) NumericUtils.cos(radIn);
        m02 = (float) NumericUtils.sin(radIn);
        m20 = -m02;
        m22 = m00;

        return this;
    }

    Matrix4 scale(float x, float y, float z) {
        setIdentity();

        // Only the diagonal is set, so the scale is about the origin with no translation.
        m00 = x;
        m11 = y;
        m22 = z;

        return this;
    }

    void copyFrom(Matrix4 m) {
        m00 = m.m00;
        m01 = m.m01;
        m02 = m.m02;
        m03 = m.m03;
        m10 = m.m10;
        m11 = m.m11;
        m12 = m.m12;
        m13 = m.m13;
        m20 = m.m20;
        m21 = m.m21;
        m22 = m.m22;
        m23 = m.m23;
        m30 = m.m30;
        m31 = m.m31;
        m32 = m.m32;
        m33 = m.m33;
    }
    // -----------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------

    /**
     * Set the matrix to a translation
     */
    Matrix4 setTranslation(float physicalXInNanometers, float physicalYInNanometers, float heightInNanometers) {
        setIdentity();
        // The offsets go in the last column, so transformPoint adds them after the linear part
        // because w stays 1.
        m03 = physicalXInNanometers;
        m13 = physicalYInNanometers;
        m23 = heightInNanometers;

        return this;
    }

    public String toString() {
        return super.toString();
    }
}
