package com.mirafen.ss;

import app.controls.ModelView;

import com.mirafen.GRObject;
import com.mirafen.drawing.DrawingView;
import com.mirafen.drawing.GroupShapeView;
import com.mirafen.drawing.PaneView;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.drawing.ShapeView;
import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.LocalizedResources;

import java.awt.Dialog;
import java.awt.Dimension;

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
		/** Colors past the palette are the platform's: 66 a button's face, 67 its shadow, 68 its frame, 71 its light edge. */
		static final int BUTTON_FACE = 66, BUTTON_SHADOW = 67, BUTTON_FRAME = 68, BUTTON_LIGHT = 71;

		final ShapeHost host;
		final FormControlShape control;

		Face(ShapeHost host)
		{
			super(((FormControlShape) host.getShape()).getModel(), new ControlAdapter(host));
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
			dc.fillWithColor(x, y, width, height, BUTTON_FACE);
			dc.setFill(BUTTON_FRAME);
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

	/**
	 * The adapter of a control's view: it lives in the adapter of the sheet view (its client),
	 * which owns the window, the mouse and the sheet's controller. The view's own coordinates start
	 * at the control's corner; the adapter places them at the control's anchor in the client.
	 */
	static class ControlAdapter extends DrawingView.Adapter
	{
		private final ShapeHost host;

		ControlAdapter(ShapeHost host)
		{
			super(host.m_adapter);
			this.host = host;
		}

		/** A control keeps the size of its anchor. */
		@Override
		public void adjustBounds(Rect anchorRect)
		{
		}

		@Override
		public void getBounds(SizedRect bounds)
		{
			Rect rect = host.getRC();
			bounds.x = rect.left;
			bounds.y = rect.top;
			bounds.width = rect.getWidth();
			bounds.height = rect.getHeight();
		}

		@Override
		public int getWidth()
		{
			return host.getRC().getWidth();
		}

		@Override
		public int getHeight()
		{
			return host.getRC().getHeight();
		}

		@Override
		public void repaint(int x, int y, int width, int height)
		{
			client.repaint(host.getRC().left + x, host.getRC().top + y, width, height);
		}

		/** The control's bounds follow its anchor, not the view: only the area is repainted. */
		@Override
		public void setBounds(int x, int y, int width, int height)
		{
			client.repaint(x, y, width, height);
		}

		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension(getWidth(), getHeight());
		}

		@Override
		public java.awt.Component getMouseComponent()
		{
			return client.getMouseComponent();
		}

		@Override
		public int getMouseButton()
		{
			return client.getMouseButton();
		}

		@Override
		public int getMouseX()
		{
			return client.getMouseX();
		}

		@Override
		public int getMouseY()
		{
			return client.getMouseY();
		}

		@Override
		public int getScreenMouseX()
		{
			return client.getScreenMouseX();
		}

		@Override
		public int getScreenMouseY()
		{
			return client.getScreenMouseY();
		}

		@Override
		public boolean isMouseClick()
		{
			return client.isMouseClick();
		}

		@Override
		public boolean isAltDown()
		{
			return client.isAltDown();
		}

		@Override
		public boolean isControlDown()
		{
			return client.isControlDown();
		}

		@Override
		public boolean isScrollLock()
		{
			return client.isScrollLock();
		}

		@Override
		public boolean isShiftDown()
		{
			return client.isShiftDown();
		}

		@Override
		public boolean isMouseDown()
		{
			return client.isMouseDown();
		}

		@Override
		public boolean isFocus()
		{
			return client.isFocus();
		}

		@Override
		public boolean isActive()
		{
			return client.isActive();
		}

		@Override
		public boolean isDisplayable()
		{
			return client.isDisplayable();
		}

		@Override
		public DeviceContext getDC()
		{
			return client.getDC();
		}

		@Override
		public Transform2D createTransform()
		{
			return client.createTransform();
		}

		@Override
		public boolean isShowing()
		{
			return client.isShowing();
		}

		@Override
		public void release(DeviceContext dc)
		{
			client.release(dc);
		}

		@Override
		public void requestFocus()
		{
			client.requestFocus();
		}

		@Override
		public void doModal(Dialog dialog)
		{
			client.doModal(dialog);
		}

		@Override
		public void add(Object component, boolean firePropertyChange, int i)
		{
			client.add(component, firePropertyChange, i);
		}

		@Override
		public void remove(Object component, boolean firePropertyChange)
		{
			client.remove(component, firePropertyChange);
		}

		@Override
		public void addListeners(Object listenerClient)
		{
			client.addListeners(listenerClient);
		}

		@Override
		public void removeListeners(Object listenerClient)
		{
			client.removeListeners(listenerClient);
		}

		@Override
		public void childIsActive()
		{
			client.childIsActive();
		}

		@Override
		public ModelView getPanel()
		{
			return client.getPanel();
		}

		@Override
		public short setCursor(short id)
		{
			return client.setCursor(id);
		}

		@Override
		public short createCursor(LocalizedResources sc, int cursorId)
		{
			return client.createCursor(sc, cursorId);
		}

		@Override
		public void deleteCursor(short h)
		{
			client.deleteCursor(h);
		}

		@Override
		public Icon createImageIcon(LocalizedResources sc, int i, int r)
		{
			return client.createImageIcon(sc, i, r);
		}

		@Override
		public boolean isInvertOnDrag()
		{
			return client.isInvertOnDrag();
		}

		@Override
		public void updateGUILater()
		{
			client.updateGUILater();
		}

		@Override
		public void setVisible(boolean b)
		{
			client.setVisible(b);
		}

		@Override
		public int getUILocale()
		{
			return client.getUILocale();
		}

		@Override
		public LocaleSettings getBasicLocaleInfo()
		{
			return client.getBasicLocaleInfo();
		}

		@Override
		public boolean isPopupTrigger()
		{
			return client.isPopupTrigger();
		}

		@Override
		public void beginDrag(Mouser mouser)
		{
			client.beginDrag(mouser);
		}

		@Override
		public int getTextHeight(Font systemFont)
		{
			return client.getTextHeight(systemFont);
		}
	}
}
