package app.graphics;

import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Transform2D;
import com.mirafen.paint.Transformable;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * The views' coordinate transform on Java 2D: an AffineTransform.
 */
public class AffineTransform2D extends Transform2D
{
	private final AffineTransform transform;

	public AffineTransform2D()
	{
		this(new AffineTransform());
	}

	public AffineTransform2D(AffineTransform transform)
	{
		this.transform = transform;
	}

	/** The Java 2D transform this one stands for. */
	public AffineTransform getAffineTransform()
	{
		return transform;
	}

	private static AffineTransform of(Transform2D t)
	{
		return ((AffineTransform2D) t).transform;
	}

	@Override
	public void scale(double sx, double sy)
	{
		transform.scale(sx, sy);
	}

	@Override
	public void setToScale(double sx, double sy)
	{
		transform.setToScale(sx, sy);
	}

	@Override
	public void setToTranslation(long tx, long ty)
	{
		transform.setToTranslation(tx, ty);
	}

	@Override
	public void setToRotation(double theta, long px, long py)
	{
		transform.setToRotation(theta, px, py);
	}

	@Override
	public void setToRotation(double theta)
	{
		transform.setToRotation(theta);
	}

	@Override
	public void translate(long tx, long ty)
	{
		transform.translate(tx, ty);
	}

	@Override
	public void copy(Transform2D t)
	{
		transform.setTransform(of(t));
	}

	@Override
	public void concatenate(Transform2D t)
	{
		transform.concatenate(of(t));
	}

	@Override
	public void preConcatenate(Transform2D t)
	{
		transform.preConcatenate(of(t));
	}

	@Override
	public Transform2D createInverse()
	{
		try
		{
			return new AffineTransform2D(transform.createInverse());
		}
		catch (NoninvertibleTransformException e)
		{
			return null;
		}
	}

	@Override
	public void rotate(double theta)
	{
		transform.rotate(theta);
	}

	@Override
	public void rotate(double theta, long px, long py)
	{
		transform.rotate(theta, px, py);
	}

	@Override
	public void setToIdentity()
	{
		transform.setToIdentity();
	}

	@Override
	public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts)
	{
		transform.transform(srcPts, srcOff, dstPts, dstOff, numPts);
	}

	/** Points the views transform are IntPoints. */
	@Override
	public void transform(Transformable pt)
	{
		if (pt instanceof IntPoint)
			transform((IntPoint) pt);
	}

	@Override
	public void transform(IntPoint pt)
	{
		double[] point = { pt.x, pt.y };
		transform.transform(point, 0, point, 0, 1);
		pt.x = (int) Math.round(point[0]);
		pt.y = (int) Math.round(point[1]);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new AffineTransform2D();
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		transform.setTransform(((AffineTransform2D) source).transform);
	}
}
