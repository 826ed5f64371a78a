/*
 * A single tick label of an axis. It formats its value into text, records where that text falls in
 * the axis's shared position array, widens its span over the following positions, and then sizes,
 * places and draws itself next to its tick. The owning level info supplies the painter's shared
 * text buffer and point. layoutText must run first, because it sets the layout index that the
 * other steps read.
 */
package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPoint;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.TextSink;

public class AxisLabel extends com.mirafen.paint.SizedRect
{
	CharBuffer text;	
	private int layoutIndex;
	private AxisLabelLevelInfo	owner;
    /**
     * Number of positions the label spans. layoutText resets it to 1 and extendLabelSpan raises
     * it; it is passed on when coordinates and maximum size are computed.
     */
    private int drawText;

	AxisLabel(AxisLabelLevelInfo owner)
	{
		this.owner = owner;
	}

	void drawLabel(DeviceContext dc, TextPainter textPainter)
	{
		if (text != null)
		{
			dc.drawText(text, this, textPainter.getStyle());
		}
	}

	void layoutText(int value, int layoutIndex)
	{
		this.layoutIndex = layoutIndex;
		AxisInfo layoutOwner = this.getLayoutOwner();

		TextSink sb = owner.painter.getGlobalBuffer();
		layoutOwner.m_scale.valueToBufferForLayout(
            value, 
            layoutIndex, 
            sb);

		if ( sb.getLength() > 0 )
		{
			if ( text == null )
				text = new CharBuffer();
			text.init(sb);
		}
		else
			text = null;

		// A zero value stores 0 in the slot, and a label without text leaves its slot unchanged.
		int[] positions = layoutOwner.indices;
		if ( positions != null )
		{
			if (value == 0)
			{
				positions[layoutIndex] = 0;
			}
            else if (text != null)
			{
				positions[layoutIndex] = value;
			}
		}
		this.drawText = 1;
	}

	void extendLabelSpan(int value)
	{
		if (text != null)
		{
			int[] positions = getLayoutOwner().indices;
			// Counts the consecutive following positions whose stored value is below value.
			// Example: positions {0,3,5,9}, index 0 and value 6 give a span of 3.
			for (int j = layoutIndex + 1, positionsLength = positions.length; j < positionsLength; j++)
			{
				// if we run into the text of the next label, stop.
				if (positions[j] < value)
				{
					this.drawText++;
				}
				else
					break;
			}
		}
	}

	void positionLabel(DeviceContext dc)
	{
		AxisInfo layoutOwner = this.getLayoutOwner();
		IntPoint pt = owner.painter.getGlobalPoint();
		int labelIndex = layoutOwner.m_scale.getLabelIndexFromLayoutIndex(this.layoutIndex);
		 
		int gap = owner.offset;
		layoutOwner.getLabelCoordinates(pt, labelIndex, this.drawText);
		
		int tx = pt.x;
		int ty = pt.y;
		// The shared point is released as soon as its coordinates are copied out.
		owner.painter.releaseGlobalPoint();
		int x, y;
		if (layoutOwner.m_bVerticalForTickLabels)
		{
			// On vertical axes the label sits left of the tick by gap, or right of it when labels
			// are switched, and is centred vertically. Example: tick x 100, gap 5 and width 40
			// give x 55.
			x = (layoutOwner.m_bLabelsSwitched) ? tx + gap : tx - gap - this.width;
			y = dc.getTopFromCenter(ty, this.height, false);
		}
		else
		{
			x = dc.getLeftFromCenter(tx, this.width, false);
			y = (layoutOwner.m_bLabelsSwitched) ? ty - gap - this.height : ty + gap;
		}
		this.setLocation(x, y);
	}

	void measureLabel()
	{
		AxisInfo layoutOwner = this.getLayoutOwner();
		int labelIndex = layoutOwner.m_scale.getLabelIndexFromLayoutIndex(this.layoutIndex);
		layoutOwner.m_delegate.sizeLabelMax(this, labelIndex, this.drawText);
	}

	void size(DeviceContext dc, TextPainter textPainter)
	{
		textPainter.size(dc,this, text);

		IntPoint extent = owner.extent;
		// Grows the level's common extent to the largest label seen so far.
		extent.x = Math.max( extent.x, this.width );
		extent.y = Math.max( extent.y, this.height );
	}

	private final AxisInfo getLayoutOwner()
	{
		return owner.layoutOwner;		
	}
}
