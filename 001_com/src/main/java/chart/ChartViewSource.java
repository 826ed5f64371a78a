package chart;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Size;
import com.mirafen.ss.FieldButton;
import com.mirafen.util.CharBuffer;

/**
 * Carries out, for a chart view, the changes its painters ask for (deleting the title).
 */
public class ChartViewSource
{
	private ChartView view;

	public ChartViewSource()
	{
	}

	void setView(ChartView view)
	{
		this.view = view;
	}

	/**
	 * The size a field button of a pivot chart wants: its field name in the chart's font at 10 points,
	 * with the button margin on each side. A shape without a field name wants the margins only.
	 */
	public void getPreferredSize(DeviceContext dc, ShapeImpl shape, Size size)
	{
		int margin = 2 * FieldButton.View.kMargin;
		size.cx = 0;
		size.cy = 0;
		String name = shape instanceof FieldButton ? ((FieldButton) shape).getFieldName() : null;
		if (name != null)
		{
			Font font = new Font(view.getChart().m_label.getFont());
			font.setSize((short) 200);
			dc.setFont(font);
			dc.getTextExtent(new CharBuffer(name), size);
		}
		size.cx += 2 * margin;
		size.cy += margin;
	}

	/** Deletes the chart's title: its text, font and place are dropped. */
	public void deleteTitle()
	{
		view.getLock();
		try
		{
			view.getChart().m_title.dispose();
		}
		finally
		{
			view.releaseLock();
		}
	}
}
