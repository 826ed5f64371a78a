package chart;

import com.mirafen.drawing.ClientAnchor;
import com.mirafen.paint.Rect;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Extends drawing bounds to incorporate a dontsize flag. If m_bDontSize is true,
 * then fixup keeps the item's size when the scale changes.
 */
public class ResizableBounds extends Rect implements ClientAnchor
{
	public boolean m_bDontSize;

	public ResizableBounds()
	{
		// empty
	}

	public ResizableBounds(ResizableBounds src)
	{
		this();
		copy(src);
	}

	@Override
	public CloneableNode newInstance(CopyContext si)
	{
		return new ResizableBounds();
	}

	@Override
	public void copy(BufferKey src, CopyContext si)
	{
		ResizableBounds r = (ResizableBounds)src;
		super.copy(r);
		m_bDontSize = r.m_bDontSize;
	}

	public void copy(ResizableBounds src)
	{
		super.copy(src);
		m_bDontSize = src.m_bDontSize;
	}

	/**
	 * After the location has scale and sheet scale has changed, this lets us adjust
	 * our position accordingly.
	 * @param fScaleX
	 * @param fScaleY
	 */
	public void fixup(double fScaleX, double fScaleY)
	{
		if(m_bDontSize)
		{
			// Dividing by the scale keeps the on-screen size fixed; a width of 100 at scale 2
			// becomes 50 model units, truncated toward zero.
			int nWSize = (int)(getWidth() / fScaleX);
			int nHSize = (int)(getHeight() / fScaleY);
			right = (left + nWSize);
			bottom = (top + nHSize);
		}
	}

	/**
	 * Returns whether these bounds are expressed in model coordinates.
	 */
	public boolean isModelCoordinates()
	{
		return true;
	}

	/**
	 * Unions the bounds.
	 */
	public void union(ClientAnchor other)
	{
		// Both anchors must be ResizableBounds; other anchor types fail the cast.
		ResizableBounds test = (ResizableBounds)other;
		// Each edge takes the outer value, so the result encloses both rectangles.
		left = (left >= test.left ? test.left : left);
		right = (right <= test.right ? test.right : right);
		top = (top >= test.top ? test.top : top);
		bottom = (bottom <= test.bottom ? test.bottom : bottom);
	}
}
