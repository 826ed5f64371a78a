package com.mirafen.ss;

import com.mirafen.GRObject;
import com.mirafen.drawing.GroupShapeView;
import com.mirafen.drawing.PaneView;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.drawing.ShapeView;
import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Rect;
import com.mirafen.util.CharBuffer;

/**
 * The view of a sheet's form control in a pane: it holds the control's own view and controller,
 * made from the control shape when the view is bound to it. Subclasses make other views for
 * their controls.
 */
public class ShapeHost extends ShapeView
{
	protected final SSView m_sheetView;
	private final ViewComponent m_adapter;
	protected ComponentView m_view;
	private ViewController m_controller;

	public ShapeHost(SSView view, ViewComponent parent)
	{
		m_sheetView = view;
		m_adapter = parent;
	}

	@Override
	public void init(ShapeImpl shape, boolean selected, PaneView pane, GroupShapeView parentView)
	{
		super.init(shape, selected, pane, parentView);
		if (m_view == null)
		{
			ChartSeries series = (ChartSeries) shape;
			m_view = createView(series);
			m_controller = createController(series);
		}
	}

	ComponentView createView(ChartSeries series)
	{
		return new FormControlShape.View(this);
	}

	ViewController createController(ChartSeries series)
	{
		return new FormControlShape.Controller((FormControlShape.View) m_view);
	}

	public ViewComponent getAdapter()
	{
		return m_adapter;
	}

	/** The sheet view's adapter, which makes the drop-down lists. */
	public ViewFactory getClientAdapter()
	{
		return (ViewFactory) m_sheetView.getAdapter();
	}

	@Override
	public ComponentView getView()
	{
		return m_view;
	}

	@Override
	public ViewController getController()
	{
		return m_controller;
	}

	/**
	 * The face of a control other than the drop-down (button, check box, spinner, scroll bar): it
	 * paints itself from the control's model and answers a press at a point of the control (view
	 * coordinates).
	 */
	abstract static class Face extends ComponentView
	{
		final ShapeHost host;
		final FormControlShape control;

		Face(ShapeHost host)
		{
			super(((FormControlShape) host.getShape()).getModel(), host.getAdapter());
			this.host = host;
			control = (FormControlShape) host.getShape();
		}

		FormControlShape.Model getListModel()
		{
			return (FormControlShape.Model) getModel();
		}

		abstract void press(int x, int y);

		/** Tells the sheet's controller that the control was clicked (its object listeners hear it). */
		void notifyClicked()
		{
			ViewController controller = host.m_sheetView.getController();
			if (controller instanceof Controller)
				((Controller) controller).notifyObjClicked(control.m_cd != null ? control.m_cd.getGRObject() : new GRObject(control));
		}

		/** A raised square (button face) with an arrow pointing up, down, left or right (0-3), or none (-1). */
		static void paintArrowButton(DeviceContext dc, int x, int y, int width, int height, int direction)
		{
			dc.fillWithColor(x, y, width, height, 67);
			dc.setFill(71);
			dc.frameRect(x, y, width, height);
			if (direction < 0)
				return;
			int cx = x + width / 2;
			int cy = y + height / 2;
			int h = Math.max(1, Math.min(width, height) / 5);
			dc.setFill(8);
			switch (direction)
			{
				case 0:
					dc.fillPolygon(new int[] {cx - h, cx + h + 1, cx}, new int[] {cy + h / 2, cy + h / 2, cy - h}, 3);
					break;
				case 1:
					dc.fillPolygon(new int[] {cx - h, cx + h + 1, cx}, new int[] {cy - h / 2, cy - h / 2, cy + h}, 3);
					break;
				case 2:
					dc.fillPolygon(new int[] {cx + h / 2, cx + h / 2, cx - h}, new int[] {cy - h, cy + h + 1, cy}, 3);
					break;
				default:
					dc.fillPolygon(new int[] {cx - h / 2, cx - h / 2, cx + h}, new int[] {cy - h, cy + h + 1, cy}, 3);
					break;
			}
		}

		/** The control's text (the shape's text) in the rectangle, in the book's default font. */
		void paintText(DeviceContext dc, Rect rect, long flags)
		{
			String text = control.getText();
			if (text == null || text.length() == 0)
				return;
			dc.setFont(control.getSheet().m_book.getDefaultFont());
			dc.setTextColor(8);
			dc.saveClip();
			dc.setClipRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
			dc.drawText(new CharBuffer(text), rect, flags);
			dc.restoreClip();
		}
	}

	/** The controller of a face: a press inside the control goes to the face. */
	static class Clicker extends ViewController
	{
		private final Mouser mouser;

		Clicker(final Face face)
		{
			super(face);
			mouser = new Mouser(this, (short) 0, false)
			{
				@Override
				public boolean hit()
				{
					Rect rect = face.host.getRC();
					int x = getX() - rect.left;
					int y = getY() - rect.top;
					return x >= 0 && y >= 0 && x < rect.getWidth() && y < rect.getHeight();
				}

				@Override
				public boolean down()
				{
					Rect rect = face.host.getRC();
					face.press(getX() - rect.left, getY() - rect.top);
					face.invalidate();
					return true;
				}
			};
		}

		@Override
		protected boolean pickDragMouser(Mouser[] result)
		{
			if (mouser.hit())
			{
				result[0] = mouser;
				return true;
			}
			return super.pickDragMouser(result);
		}
	}
}
