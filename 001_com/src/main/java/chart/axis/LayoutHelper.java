package chart.axis;

import com.mirafen.util.Array;

import render3d.BoundingBox;
import render3d.Vector3;

/**
 * Builds the outline of a 3-D series (the area under its line, or its bars) in the plot's model
 * space: the points are set in outline order (the series' values left to right, then the base
 * back from right to left), the origin holds the front and back depth of the series' slab (x and
 * y), and finishPolygons gives the box the outline is extruded through.
 */
public class LayoutHelper
{
	private final Array points = new Array(Vector3.class);
	private final Vector3 origin = new Vector3();
	private final BoundingBox box = new BoundingBox();

	/**
	 * Makes room for count points; with reset all of them start at the origin of the plane.
	 */
	public void reserve(int count, boolean reset)
	{
		int old = points.getSize();
		points.setSize(count, false);
		for (int i = 0; i < count; i++)
		{
			Vector3 point = (Vector3) points.getObject(i);
			if (point == null)
			{
				points.setObject(i, new Vector3());
			}
			else if (reset || i >= old)
			{
				point.set(0, 0, 0);
			}
		}
	}

	/**
	 * The depth of the series' slab: x is one face, y the other.
	 */
	public Vector3 getOrigin()
	{
		return origin;
	}

	public void setPoint(int index, float x, float y)
	{
		((Vector3) points.getObject(index)).set(x, y, 0);
	}

	public Array getPoints()
	{
		return points;
	}

	/**
	 * The box of the outline, from the smaller to the larger slab depth.
	 */
	public BoundingBox getPolygons()
	{
		return box;
	}

	/**
	 * Ends the outline; with removeDuplicates a point equal to the one before it (or the last
	 * equal to the first) is dropped, so that no side of the extrusion is empty.
	 */
	public void finish(boolean removeDuplicates)
	{
		if (!removeDuplicates)
			return;
		for (int i = points.getSize() - 1; i > 0; i--)
		{
			Vector3 point = (Vector3) points.getObject(i);
			Vector3 before = (Vector3) points.getObject(i - 1);
			if (point.equals(before.x, before.y, before.z))
				points.delete(i, 1);
		}
		int last = points.getSize() - 1;
		if (last > 0)
		{
			Vector3 first = (Vector3) points.getObject(0);
			Vector3 end = (Vector3) points.getObject(last);
			if (end.equals(first.x, first.y, first.z))
				points.delete(last, 1);
		}
	}

	/**
	 * Sets the box around the outline; with useDepth its z range is the slab of the origin, else
	 * the outline is flat at depth 0.
	 */
	public void finishPolygons(boolean useDepth)
	{
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		for (int i = 0; i < points.getSize(); i++)
		{
			Vector3 point = (Vector3) points.getObject(i);
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
		}
		if (points.getSize() == 0)
		{
			minX = minY = maxX = maxY = 0;
		}
		float front = useDepth ? Math.min(origin.x, origin.y) : 0;
		float back = useDepth ? Math.max(origin.x, origin.y) : 0;
		box.setMin(minX, minY, front);
		box.setMax(maxX, maxY, back);
	}

	/**
	 * Lets go of the points.
	 */
	public void clear()
	{
		points.clear();
		origin.set(0, 0, 0);
	}
}
