package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;

/**
 * The view of a scroll bar (upright when taller than wide): an arrow button at each end that
 * lowers or raises the control's value (its linked cell's number) by
 * one, and a track whose halves page it by the model's line count. The thumb shows the value
 * against the number of items, when there are items.
 */
public class ScrollBarView extends ShapeHost
{
	public ScrollBarView(SSView view, ViewComponent parent)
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
				boolean upright = height >= width;
				int length = upright ? height : width;
				int size = Math.min(Math.min(width, height), length / 3);
				dc.fillWithColor(x, y, width, height, BUTTON_LIGHT);
				dc.setFill(BUTTON_FRAME);
				dc.frameRect(x, y, width, height);
				int count = getListModel().getNumItems();
				if (upright)
				{
					paintArrowButton(dc, x, y, width, size, 0);
					paintArrowButton(dc, x, y + height - size, width, size, 1);
				}
				else
				{
					paintArrowButton(dc, x, y, size, height, 2);
					paintArrowButton(dc, x + width - size, y, size, height, 3);
				}
				if (count > 0)
				{
					int track = length - 3 * size;
					int at = size + track * Math.min(getListModel().getValue(), count) / count;
					if (upright)
						paintArrowButton(dc, x, y + at, width, size, -1);
					else
						paintArrowButton(dc, x + at, y, size, height, -1);
				}
			}

			@Override
			void press(int x, int y)
			{
				int width = host.getRC().getWidth();
				int height = host.getRC().getHeight();
				boolean upright = height >= width;
				int length = upright ? height : width;
				int at = upright ? y : x;
				int size = Math.min(Math.min(width, height), length / 3);
				int step;
				if (at < size)
					step = -1;
				else if (at >= length - size)
					step = 1;
				else
					step = at < length / 2 ? -getListModel().getMaxLines() : getListModel().getMaxLines();
				getListModel().setValue(Math.max(0, getListModel().getValue() + step));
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
