package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;

/**
 * The view of a spinner: an up and a down button that raise or lower the control's value (its
 * linked cell's number) by one, not below 0.
 */
public class SpinnerView extends ShapeHost
{
	public SpinnerView(SSView view, ViewComponent parent)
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
				int half = height / 2;
				paintArrowButton(dc, x, y, width, half, 0);
				paintArrowButton(dc, x, y + half, width, height - half, 1);
			}

			@Override
			void press(int x, int y)
			{
				int value = getListModel().getValue() + (y < host.getRC().getHeight() / 2 ? 1 : -1);
				getListModel().setValue(Math.max(0, value));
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
