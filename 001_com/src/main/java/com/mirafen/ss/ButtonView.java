package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;

/**
 * The view of a push button: a raised face with the control's text; a press tells the sheet's
 * controller that the button was clicked.
 */
public class ButtonView extends ShapeHost
{
	public ButtonView(SSView view, ViewComponent parent)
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
				// light edges top and left, shadow edges bottom and right, then the face
				dc.fillWithColor(x + 1, y + 1, width - 1, 1, BUTTON_LIGHT);
				dc.fillWithColor(x + 1, y + 1, 1, height - 1, BUTTON_LIGHT);
				dc.fillWithColor(x + 1, y + height - 2, width - 2, 1, BUTTON_SHADOW);
				dc.fillWithColor(x + width - 2, y + 1, 1, height - 2, BUTTON_SHADOW);
				dc.fillWithColor(x + 2, y + 2, width - 4, height - 4, BUTTON_FACE);
				dc.setFill(BUTTON_FRAME);
				dc.frameRect(x, y, width, height);
				paintText(dc, new Rect(x + 2, y + 2, x + width - 2, y + height - 2), 162L);
			}

			@Override
			void press(int x, int y)
			{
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
