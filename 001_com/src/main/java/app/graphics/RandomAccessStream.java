package app.graphics;

import com.mirafen.drawing.PropertyBag;
import com.mirafen.paint.Rect;

/**
 * What a shape's hit tester is made from: the auto shape type (0 rectangle, 1 ellipse, 2 line,
 * 3 rectangle; 0 for shapes that are not auto shapes), the shape's geometry properties and its
 * frame. Two are equal when they make the same outline.
 */
public class RandomAccessStream
{
    final short shapeType;
    final PropertyBag geometry;
    final Rect frame;

    public RandomAccessStream(short shapeType, PropertyBag geometry, Rect frame)
    {
        this.shapeType = shapeType;
        this.geometry = geometry;
        this.frame = frame;
    }

    public RandomAccessStream(PropertyBag geometry, Rect frame)
    {
        this((short) 0, geometry, frame);
    }

    @Override
    public int hashCode()
    {
        return ((shapeType * 31 + frame.getWidth()) * 31 + frame.getHeight());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RandomAccessStream))
            return false;
        RandomAccessStream other = (RandomAccessStream) obj;
        return shapeType == other.shapeType && frame.getWidth() == other.frame.getWidth()
                && frame.getHeight() == other.frame.getHeight();
    }
}
