package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.ShapeLoader;
import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.Mouser;
import com.mirafen.mvc.ViewController;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Rect;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ThreadLocale;

/**
 * A form control of a sheet (the drop-down list when not told otherwise): a shape of the drawing's
 * form control type whose items come from a range of cells (the list fill range) and whose choice
 * goes to a linked cell. m_eControl is the kind of control of the object record (20 drop-down).
 */
public class FormControlShape extends ChartSeries
{
	/** The locale of formula text as the API and the files give it (not the user's). */
	private static final int ENGINE_LOCALE = 0x20000000;

	public short m_eControl;
	private Model model;
	/** The drop-down belongs to a filter (a pivot table's page or field arrow), not to the user. */
	private boolean usedByFilter;

	public FormControlShape(Sheet sheet, ClientAnchor anchor)
	{
		super(sheet, anchor, (short) 2);
		m_eControl = 20;
		model = new Model(this);
	}

	/**
	 * A drop-down that starts hidden when hide is set (a pivot table's filter arrows while the
	 * table shows none).
	 */
	public FormControlShape(Sheet sheet, ClientAnchor anchor, boolean hide)
	{
		this(sheet, anchor);
		m_visible = !hide;
	}

	/**
	 * A control of the kind control (m_eControl; 32765 a pivot table's field button) in the given
	 * drawing of the sheet, that starts hidden when hide is set.
	 */
	public FormControlShape(Sheet sheet, com.mirafen.drawing.Drawing drawing, ClientAnchor anchor, short control,
			boolean hide)
	{
		super(sheet, drawing, anchor, (short) 2);
		m_eControl = control;
		model = new Model(this);
		m_visible = !hide;
	}

	public FormControlShape(Sheet sheet, ShapeLoader.Stub stub)
	{
		super(sheet, stub, (short) 2);
		m_eControl = 20;
		model = new Model(this);
	}

	/** The model is copied in sharedCopy, once the copy of this shape is known to the pass. */
	protected FormControlShape(FormControlShape src, CopyContext cc)
	{
		super(src, cc);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext cc)
	{
		return new FormControlShape(this, cc);
	}

	@Override
	protected void sharedCopy(BufferKey key, CopyContext cc)
	{
		super.sharedCopy(key, cc);
		FormControlShape src = (FormControlShape) key;
		m_eControl = src.m_eControl;
		usedByFilter = src.usedByFilter;
		model = (Model) src.model.clone(cc);
	}

	/**
	 * Controls with a caption (buttons, check and option buttons, labels, group boxes) hold text;
	 * lists, drop-downs, spinners and scroll bars do not.
	 */
	@Override
	public boolean isAllowText()
	{
		switch (m_eControl)
		{
			case 16:
			case 17:
			case 18:
			case 20:
			case 32763:
			case 32767:
				return false;
			default:
				return true;
		}
	}

	public void setUsedByFilter(boolean usedByFilter)
	{
		this.usedByFilter = usedByFilter;
	}

	public ListControlModel getModel()
	{
		return model;
	}

	/** The chosen item (1 based; 0 for none). */
	public int getSelectedItem()
	{
		return model.getSelection();
	}

	/** Sets the range the items come from, as formula text (with or without "="). */
	public void setRange(String rangeText) throws CellException
	{
		model.setPrimaryFormula(parse(rangeText), true);
	}

	public String getRange()
	{
		return unparse(model.getPrimaryFormula());
	}

	/** Sets the cell that receives the number of the chosen item. */
	public void setCellLink(String rangeText) throws CellException
	{
		model.setAppendFormula(parse(rangeText), true);
	}

	public String getCellLink()
	{
		return unparse(model.getAppendFormula());
	}

	private Formula parse(String text) throws CellException
	{
		if (text == null || text.length() == 0)
			return null;
		if (text.charAt(0) == '=')
			text = text.substring(1);
		Book book = getSheet().m_book;
		return book.getCalcEngine().parse(text, book, getSheet(), 0, 0, 0, null, book.getGroup().getBasicLocaleInfo(ENGINE_LOCALE));
	}

	private String unparse(Formula formula)
	{
		if (formula == null)
			return null;
		Book book = getSheet().m_book;
		CharBuffer text = book.getCalcEngine().unparse(formula, book, getSheet(), 0, 0, book.getGroup().getBasicLocaleInfo(ENGINE_LOCALE));
		return text == null ? null : text.toString();
	}

	/**
	 * The list of a drop-down: the items and the choice (ListControlModel) and how it drops down:
	 * type (0 combo, 1 combo with edit, 2 simple), the number of lines shown, the least width, and
	 * the special button colour a filtered list shows.
	 */
	public static class Model extends ListControlModel
	{
		private int type;
		private boolean useSpecialColor;
		private short maxLines = 8;
		private short minWidth;
		private int value;
		/** How items are chosen; the list queries of the model go through it. */
		private ListBoxBase handler;

		public Model(FormControlShape control)
		{
			super(control);
			handler = new ListBoxBase(this);
		}

		protected Model(Model src, CopyContext cc)
		{
			super(src, cc);
			handler = new ListBoxBase(this);
		}

		@Override
		protected CloneableNode sharedNewInstance(CopyContext cc)
		{
			return new Model(this, cc);
		}

		@Override
		protected void sharedCopy(BufferKey key, CopyContext cc)
		{
			super.sharedCopy(key, cc);
			Model src = (Model) key;
			type = src.type;
			useSpecialColor = src.useSpecialColor;
			maxLines = src.maxLines;
			minWidth = src.minWidth;
			value = src.value;
			handler = (ListBoxBase) src.handler.clone(cc);
			handler.setModel(this);
		}

		/** The model lives in the group (locale, lock) of its control's book. */
		@Override
		public ThreadLocale getGroup()
		{
			return getFormControl().getSheet().m_book.getGroup();
		}

		public int getType()
		{
			return type;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		public boolean isUseSpecialColor()
		{
			return useSpecialColor;
		}

		public void setUseSpecialColor(boolean useSpecialColor)
		{
			this.useSpecialColor = useSpecialColor;
		}

		public int getMaxLines()
		{
			return handler.getMaxLines();
		}

		public void setMaxLines(short maxLines)
		{
			this.maxLines = maxLines;
		}

		public int getMinWidth()
		{
			return handler.getMinWidth();
		}

		public void setMinWidth(short minWidth)
		{
			this.minWidth = minWidth;
		}

		public ListBoxBase getHandler()
		{
			return handler;
		}

		public void setHandler(ListBoxBase handler)
		{
			this.handler = handler;
		}

		/** The palette index of the drop-down arrow: blue on a filtered list, else black. */
		public int getButtonColor()
		{
			return useSpecialColor ? 12 : 8;
		}

		// the list queries go through the handler, which answers with the model's own ones below

		@Override
		protected CharBuffer getItemText(int item, boolean formatted)
		{
			return handler.getItemText(item, formatted);
		}

		@Override
		protected int getNumItems()
		{
			return handler.getNumItems();
		}

		@Override
		protected int getSelection()
		{
			return handler.getSelection();
		}

		@Override
		protected void recalc()
		{
			handler.recalc();
		}

		@Override
		protected void setSelection(int item, boolean clamp)
		{
			handler.setSelectionInternal(item, clamp);
		}

		CharBuffer superGetItemText(int item, boolean formatted)
		{
			return super.getItemText(item, formatted);
		}

		int superGetMaxLines()
		{
			return maxLines;
		}

		int superGetMinWidth()
		{
			return minWidth;
		}

		int superGetNumItems()
		{
			return super.getNumItems();
		}

		int superGetSelection()
		{
			return super.getSelection();
		}

		void superRecalc()
		{
			super.recalc();
		}

		void superSetSelection(int item, boolean clamp)
		{
			super.setSelection(item, clamp);
		}

		/**
		 * The value of a check box, spinner or scroll bar: the number in its linked cell, or the
		 * value it keeps itself when it has none.
		 */
		int getValue()
		{
			Formula link = getAppendFormula();
			TArea cell = new TArea();
			Sheet sheet = getFormControl().getSheet();
			if (link != null && link.getRange(cell) && sheet.getType(cell.getRow1(), cell.getCol1()) == 1)
				return (int) sheet.getNumber(cell.getRow1(), cell.getCol1());
			return value;
		}

		void setValue(int value)
		{
			this.value = value;
			setSelValue(value);
		}

		/** A combo box's choice: the item's text goes to the linked cell. */
		void setComboSelection(int item, boolean clamp)
		{
			setSelectedItem(item, clamp);
		}
	}

	/**
	 * The drop-down as the sheet shows it, inside its host view: a box with the chosen item and a
	 * square button with an arrow at its right end. A press on the button drops the list down.
	 */
	public static class View extends ComponentView
	{
		public final FormControlShape m_comboBox;
		public final ShapeHost m_fcv;
		/** The button is pressed: the list is down. */
		public boolean m_bDown;
		private ViewListener m_listener;

		public View(ShapeHost host)
		{
			super(((FormControlShape) host.getShape()).getModel(), new ShapeHost.ControlAdapter(host));
			m_fcv = host;
			m_comboBox = (FormControlShape) host.getShape();
		}

		public Model getComboBoxModel()
		{
			return (Model) getModel();
		}

		public Rect getViewRect()
		{
			return m_fcv.getRC();
		}

		public Font getPaintFont()
		{
			return m_comboBox.getSheet().m_book.getDefaultFont();
		}

		public int getPaintFontColor()
		{
			return 8;
		}

		/** The largest side the button takes. */
		protected int getMaxSimpleSize()
		{
			return 17;
		}

		/** The side of the square button. */
		protected int getContentSize()
		{
			return Math.min(Math.min(getViewRect().getWidth(), getViewRect().getHeight()), getMaxSimpleSize());
		}

		/**
		 * The part of the control at x (view coordinates): 0 the box, 1 the button, -1 none.
		 */
		protected int getComponentIndex(int x)
		{
			int width = getViewRect().getWidth();
			if (x < 0 || x >= width)
				return -1;
			return x >= width - getContentSize() ? 1 : 0;
		}

		public boolean hit(int x, int y)
		{
			return y >= 0 && y < getViewRect().getHeight() && getComponentIndex(x) == 1;
		}

		@Override
		public void paint(DeviceContext dc, int x, int y, int width, int height)
		{
			int size = getContentSize();
			dc.fillWithColor(x, y, width, height, 9);
			dc.setFill(ShapeHost.Face.BUTTON_FRAME);
			dc.frameRect(x, y, width, height);
			int left = x + width - size;
			dc.fillWithColor(left + 1, y + 1, size - 2, size - 2, m_bDown ? ShapeHost.Face.BUTTON_SHADOW : ShapeHost.Face.BUTTON_FACE);
			dc.setFill(ShapeHost.Face.BUTTON_FRAME);
			dc.frameRect(left, y, size, size);
			// the arrow: a triangle pointing down in the middle of the button
			int cx = left + size / 2;
			int cy = y + size / 2;
			int half = Math.max(1, size / 5);
			dc.setFill(getPaintFontColor());
			dc.fillPolygon(new int[] {cx - half, cx + half + 1, cx}, new int[] {cy - half / 2, cy - half / 2, cy + half}, 3);
			CharBuffer text = getComboBoxModel().getItemText(getComboBoxModel().getSelection(), true);
			if (text.getLength() > 0)
			{
				dc.setFont(getPaintFont());
				dc.setTextColor(8);
				dc.saveClip();
				dc.setClipRect(x + 1, y + 1, width - size - 1, height - 2);
				dc.drawText(text, new Rect(x + 2, y, left - 1, y + height), 160L);
				dc.restoreClip();
			}
		}

		/**
		 * A press on the button: the sheet view's listener for this drop-down (an autofilter's, a
		 * pivot table's, or the plain one) drops the list down under it.
		 */
		public void actionPerformed(ComponentView source)
		{
			if (m_listener == null)
				m_listener = m_fcv.m_sheetView.getComboBoxListener(this);
			Rect rect = getViewRect();
			m_listener.onShow(rect.left, rect.bottom);
		}

		/** The list went up without a choice. */
		public void onCancel()
		{
			m_bDown = false;
			invalidate();
		}
	}

	public static class Controller extends ViewController
	{
		private final ClickerMouser clicker;

		public Controller(View view)
		{
			super(view);
			clicker = createClickerMouser();
		}

		public ClickerMouser createClickerMouser()
		{
			return new ClickerMouser(this);
		}

		/** The clicker takes the mouse over the button. */
		@Override
		protected boolean pickDragMouser(Mouser[] result)
		{
			if (clicker.hit())
			{
				result[0] = clicker;
				return true;
			}
			return super.pickDragMouser(result);
		}
	}

	public static class ClickerMouser extends Mouser
	{
		protected ClickerMouser(Controller ctrl)
		{
			super(ctrl, (short) 0, false);
		}

		@Override
		public boolean hit()
		{
			View view = (View) getView();
			Rect rect = view.getViewRect();
			return view.hit(getX() - rect.left, getY() - rect.top);
		}

		@Override
		public boolean down()
		{
			((View) getView()).actionPerformed(getView());
			return true;
		}
	}
}
