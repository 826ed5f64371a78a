package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;

/**
 * The view of a check box: a box, checked while the control's value (the number
 * its linked cell holds) is 1, and the control's text beside it. A press checks or unchecks it.
 */
public class CheckBoxView extends ShapeHost
{
	private static final int BOX = 13;

	public CheckBoxView(SSView view, ViewComponent parent)
	{
		super(view, parent);
	}

	@Override
	ComponentView createView(ChartSeries series)
	{
		return new Face(this)
		{
			@Override
			public void paint(DeviceContext dc, int x, int y, int width, int height)
			{
				int size = Math.min(BOX, Math.min(width, height));
				int top = y + (height - size) / 2;
				dc.fillWithColor(x + 1, top, size, size, 9);
				dc.setFill(BUTTON_FRAME);
				dc.frameRect(x + 1, top, size, size);
				if (getListModel().getValue() == 1)
				{
					// the check: two strokes from the left middle down and up to the right
					int s = size - 6;
					for (int i = 0; i < s; i++)
					{
						int dy = i < s / 3 ? i : s / 3 - (i - s / 3) / 2;
						dc.fillWithColor(x + 4 + i, top + size / 2 + dy - 1, 1, 2, 8);
					}
				}
				paintText(dc, new Rect(x + size + 5, y, x + width, y + height), 160L);
			}

			@Override
			void press(int x, int y)
			{
				getListModel().setValue(getListModel().getValue() == 1 ? 0 : 1);
				notifyClicked();
			}
		};
	}

	@Override
	ViewController createController(ChartSeries series)
	{
		return new Clicker((Face) m_view);
	}
}
