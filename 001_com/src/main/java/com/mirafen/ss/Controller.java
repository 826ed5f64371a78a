package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.drawing.ClientController;
import com.mirafen.drawing.DrawingModeHandler;
import com.mirafen.mvc.ViewController;
import com.mirafen.util.CharBuffer;

import app.controls.TextAreaListener;
import app.controls.TextInput;

import graphics.EditBarTextArea;

import java.util.Vector;

/**
 * The controller of a sheet view: it runs the edit of a cell (start, end, cancel) and tells the
 * cell edit listeners about it, keeps the format painter's state, follows hyperlinks and hands
 * out the actions and the controllers of the view's overlays.
 */
public class Controller extends ViewController implements TextAreaListener, ClientController
{
	/** The sheet view this controller drives (both names are used by the view's tools). */
	public final SSView sheetView;
	public final SSView ssView;

	/** The cell edit of this view. */
	public CellEdit m_cellEdit;
	/** The edit shown in this view: its own, or another view's open edit of the same book. */
	public CellEdit m_activeEdit;

	private final Vector<CellEditListener> listeners = new Vector<CellEditListener>();
	private final CellEditor edit;
	private Action action;
	private EditBarTextArea editBarTextArea;
	private boolean selecting;
	private boolean formatPaintMode;
	private final TArea formatPaintSource = new TArea();
	private Sheet formatPaintSheet;

	public Controller(SSView view)
	{
		super(view);
		sheetView = ssView = view;
		m_cellEdit = new CellEdit(this);
		edit = new CellEditor(this);
	}

	public SSView getSSView()
	{
		return ssView;
	}

	public Sheet getSheet()
	{
		return ssView.getSheet();
	}

	public SheetViewInfo getSheetViewInfo()
	{
		return ssView.getSheetViewInfo();
	}

	/** The actions on the selected sheets of the view. */
	public Action getAction()
	{
		if (action == null)
			action = new Action(this);
		return action;
	}

	/** The in-place text editor of drawn objects. */
	public CellEditor getEdit()
	{
		return edit;
	}

	/** The painter of the active pane, brought up to date for the checks in mask. */
	public PanePainter getViewData(int mask)
	{
		return ssView.getPainter(ssView.getActivePane(), mask);
	}

	// ------------------------------------------------------------------ mouse and keyboard

	private RowResizeTool rowResizeTool;
	private RangeMoveTool rangeMoveTool;
	private CellDoubleClickHandler cellTool;

	/**
	 * The tool under the mouse: the overlays' (drawn objects) first, then a row divider to drag, the
	 * border of the selection to move it, else the cells to select and edit.
	 */
	@Override
	protected boolean pickDragMouser(com.mirafen.mvc.Mouser[] result)
	{
		if (super.pickDragMouser(result))
			return true;
		if (rowResizeTool == null)
		{
			rowResizeTool = new RowResizeTool(this);
			rangeMoveTool = new RangeMoveTool(this);
			cellTool = new CellDoubleClickHandler(this, true);
		}
		if (rowResizeTool.hit())
			result[0] = rowResizeTool;
		else if (rangeMoveTool.hit())
			result[0] = rangeMoveTool;
		else if (cellTool.hit())
			result[0] = cellTool;
		else
			return false;
		return true;
	}

	@Override
	public boolean mouseDown(app.controls.ViewComponent control, int x, int y)
	{
		if (super.mouseDown(control, x, y))
			return true;
		checkMouser();
		return getMouser().down();
	}

	@Override
	public boolean mouseMove(app.controls.ViewComponent control, int x, int y)
	{
		if (super.mouseMove(control, x, y))
			return true;
		if (ssView.getAdapter().isMouseDown())
			return getMouser().move();
		checkMouser();
		return false;
	}

	@Override
	public boolean mouseUp(app.controls.ViewComponent control, int x, int y)
	{
		if (super.mouseUp(control, x, y))
			return true;
		boolean done = getMouser().up();
		checkMouser();
		return done;
	}

	@Override
	public boolean mouseDblClk(app.controls.ViewComponent control, int x, int y)
	{
		if (super.mouseDblClk(control, x, y))
			return true;
		checkMouser();
		return getMouser().dblClk();
	}

	/** The wheel scrolls the rows three a notch (the scrolling pane when rows are frozen). */
	@Override
	public void scrollWheel(int x, int y, int delta)
	{
		if (delta == 0)
			return;
		SheetViewInfo info = getSheetViewInfo();
		ssView.scrollTo(true, info.isFrozenPanes() && info.isSplitY(), delta > 0 ? 0 : 1, 0, true, 3 * Math.abs(delta));
	}

	/** Typing starts an edit of the active cell with the character typed, or goes on with it. */
	@Override
	public boolean keyTyped(app.controls.ViewComponent control, char keyChar)
	{
		if (super.keyTyped(control, keyChar))
			return true;
		if (keyChar < ' ' || keyChar == 127)
			return false;
		if (!isEditing())
			return startCellEdit(false, true, false, 1, String.valueOf(keyChar));
		m_cellEdit.setText(m_cellEdit.getText().toString() + keyChar);
		invalidateEdit();
		return true;
	}

	/**
	 * Enter enters the edit and moves down (Tab right), Escape drops it, Backspace takes back a
	 * character, F2 edits the cell's entry; without an edit the arrows, Tab and Enter move the
	 * active cell.
	 */
	@Override
	public boolean keyPressed(app.controls.ViewComponent control, int keyCode)
	{
		if (super.keyPressed(control, keyCode))
			return true;
		int dRow = 0, dCol = 0;
		switch (keyCode)
		{
		case java.awt.event.KeyEvent.VK_ESCAPE:
			if (!isEditing())
				return false;
			cancelEdit();
			return true;
		case java.awt.event.KeyEvent.VK_BACK_SPACE:
			if (!isEditing())
				return startCellEdit(false, true, true, 0, null);
			String text = m_cellEdit.getText().toString();
			if (text.length() > 0)
				m_cellEdit.setText(text.substring(0, text.length() - 1));
			invalidateEdit();
			return true;
		case java.awt.event.KeyEvent.VK_F2:
			return isEditing() || startCellEdit(false, true, false, 0, null);
		case java.awt.event.KeyEvent.VK_DELETE:
			// Delete clears the values of the selection, where the sheet view allows it
			if (isEditing() || !getSheetViewInfo().isAllowDelete())
				return false;
			try
			{
				Selection selected = ssView.getSelection();
				for (int i = 0; i < selected.getAreaCount(); i++)
					getAction().clearRange(selected.getAreaConst(i), false, (short) 6, (short) 2, true);
			}
			catch (CellException e)
			{
				ssView.showError(e);
			}
			ssView.invalidateSelection();
			return true;
		case java.awt.event.KeyEvent.VK_ENTER:
			dRow = 1;
			break;
		case java.awt.event.KeyEvent.VK_TAB:
			dCol = 1;
			break;
		case java.awt.event.KeyEvent.VK_DOWN:
			dRow = 1;
			break;
		case java.awt.event.KeyEvent.VK_UP:
			dRow = -1;
			break;
		case java.awt.event.KeyEvent.VK_RIGHT:
			dCol = 1;
			break;
		case java.awt.event.KeyEvent.VK_LEFT:
			dCol = -1;
			break;
		default:
			return false;
		}
		boolean enterKey = keyCode == java.awt.event.KeyEvent.VK_ENTER || keyCode == java.awt.event.KeyEvent.VK_TAB;
		if (isEditing() && !endEdit(true, false))
			return true;
		else if (enterKey && !getSheetViewInfo().isEnterMovesDown())
			return false;
		Selection selection = ssView.getSelection();
		int row = Math.max(0, Math.min(TArea.MAX_ROW, selection.getActiveRow() + dRow));
		int col = Math.max(0, Math.min(TArea.MAX_COL, selection.getActiveCol() + dCol));
		selection.setSelection(row, col);
		ssView.invalidateSelection();
		ssView.showCell(row, col);
		ssView.fireSelectionChanged();
		return true;
	}

	// ------------------------------------------------------------------ text boxes of drawn objects

	public boolean isEditTextbox(Object textOrComponent)
	{
		if (textOrComponent instanceof ClientTextData)
			return edit.isEditing((ClientTextData) textOrComponent);
		return textOrComponent instanceof app.controls.ViewComponent
				&& edit.isEditing((app.controls.ViewComponent) textOrComponent);
	}

	public void startEditTextbox(ClientTextData text, com.mirafen.paint.Rect bounds)
	{
		edit.startEdit(text, bounds);
	}

	public void endEditTextbox(boolean keep)
	{
		edit.endEdit(keep);
	}

	public void setEditTextboxBounds(com.mirafen.paint.Rect bounds)
	{
		edit.setEditorBounds(bounds);
	}

	/** The controller of the view's pivot table overlay. */
	public ViewController createPivotRangeController()
	{
		return new pivot.BookContext(this);
	}

	public void addControllerListener(CellEditListener listener)
	{
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeControllerListener(CellEditListener listener)
	{
		listeners.removeElement(listener);
	}

	// ------------------------------------------------------------------ cell edit

	public boolean isEditing()
	{
		return m_cellEdit.isEditing();
	}

	/**
	 * True while the cell being edited holds part of an array formula, which is edited as a whole.
	 */
	public boolean isEditingMatrixSection()
	{
		if (!isEditing())
			return false;
		CellPosition pos = m_cellEdit.getEditCell();
		Cell cell = m_cellEdit.getSheet().getCell(pos.getRow(), pos.getCol());
		return cell != null && cell.isArrayFormula();
	}

	/**
	 * Starts editing the active cell. The edit shows the cell's entry (its formula for a formula
	 * cell), or initialText when given, or nothing when clear is set. The start edit listeners may
	 * cancel it.
	 *
	 * @param formulaView    show the entry rather than the formatted value (entries are shown)
	 * @param setupEditWindow open the platform editor in the cell
	 * @param clear          start from an empty text
	 * @param selStart       where the caret goes in the platform editor
	 * @param initialText    the text to start from, or null
	 * @return whether the edit is open
	 */
	public boolean beginEdit(boolean formulaView, boolean setupEditWindow, boolean clear, int selStart,
			String initialText)
	{
		if (isEditing())
			return true;
		Sheet sheet = getSheet();
		if (sheet == null)
			return false;
		int row = ssView.getActiveRow();
		int col = ssView.getActiveCol();
		if (!canEdit(sheet, row, col))
			return false;
		String text = clear ? "" : initialText != null ? initialText : sheet.getEntry(row, col);
		CharBuffer buf = new CharBuffer(text == null ? "" : text);
		for (int i = 0; i < listeners.size(); i++)
		{
			if (listeners.elementAt(i).startEdit(buf, false))
				return false;
		}
		m_cellEdit.start(sheet, row, col, buf.toString());
		m_activeEdit = m_cellEdit;
		invalidateEdit();
		return true;
	}

	/**
	 * Starts editing in the cell itself, where the sheet view allows in-cell editing.
	 */
	public boolean startCellEdit(boolean formulaView, boolean setupEditWindow, boolean clear, int selStart,
			String initialText)
	{
		if (!getSheetViewInfo().isAllowInCellEditing())
			return false;
		return beginEdit(formulaView, setupEditWindow, clear, selStart, initialText);
	}

	/**
	 * Ends the cell edit. With save, the end edit listeners see the text and may cancel; else the
	 * text is entered in the cell on every selected sheet (as an array formula when so edited).
	 *
	 * @return false when the text could not be entered and the edit stays open; true otherwise
	 */
	public boolean endEdit(boolean save, boolean arrayFormula)
	{
		if (!isEditing())
			return true;
		CellEdit cellEdit = m_cellEdit;
		if (!save)
		{
			stopEdit();
			return true;
		}
		CharBuffer text = new CharBuffer(cellEdit.getText().toString());
		boolean canceled = false;
		for (int i = 0; i < listeners.size() && cellEdit.isEditing(); i++)
		{
			if (listeners.elementAt(i).endEdit(text, canceled))
				canceled = true;
		}
		// A listener may have cancelled the edit itself (cancelEdit) while being told.
		if (!cellEdit.isEditing())
			return true;
		if (canceled)
		{
			cancelEdit();
			return true;
		}
		CellPosition pos = cellEdit.getEditCell();
		int row = pos.getRow();
		int col = pos.getCol();
		try
		{
			if (arrayFormula || cellEdit.isArrayFormula())
				getAction().enterArrayFormula(ssView, row, col, row, col, text);
			else
				getAction().enter(ssView, ssView.getBook().getGroup().getBasicLocaleInfo(), row, col, text);
		}
		catch (CellException e)
		{
			ssView.showError(e);
			return false;
		}
		stopEdit();
		return true;
	}

	/**
	 * Drops the cell edit without entering its text and tells the listeners.
	 */
	public void cancelEdit()
	{
		if (!isEditing())
			return;
		stopEdit();
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).cancelEdit();
	}

	private void stopEdit()
	{
		invalidateEdit();
		m_cellEdit.stop();
		if (m_activeEdit == m_cellEdit)
			m_activeEdit = null;
	}

	private boolean canEdit(Sheet sheet, int row, int col)
	{
		if (!sheet.isProtected())
			return true;
		Cell cell = sheet.getCell(row, col);
		return cell == null || cell.getFormat() == null || !cell.getFormat().isLocked();
	}

	/**
	 * Makes the cell at pos the cell of this view's edit (taking up an edit left open).
	 */
	public void setCurCellEdit(CellPosition pos)
	{
		if (pos == null || pos.getRow() < 0)
			return;
		if (!m_cellEdit.isEditing())
		{
			Sheet sheet = getSheet();
			m_cellEdit.start(sheet, pos.getRow(), pos.getCol(), sheet.getEntry(pos.getRow(), pos.getCol()));
		}
		m_activeEdit = m_cellEdit;
		invalidateEdit();
	}

	/**
	 * Repaints the row of the cell being edited (as cells, since the view's repaint of a row range
	 * comes back here for the active row).
	 */
	public void invalidateEdit()
	{
		CellEdit shown = m_activeEdit != null ? m_activeEdit : m_cellEdit;
		int row = shown.getEditCell().getRow();
		if (row >= 0)
			ssView.invalidateCellRect(row, 0, row, TArea.MAX_COL, true, true);
	}

	/**
	 * The text area the cell is edited in changed: the edit takes its text (selection-only changes,
	 * action 4, leave it alone).
	 */
	public void update(TextInput source, int action, int start, int len)
	{
		if (action != 4 && isEditing())
			m_cellEdit.setText(source.getText());
	}

	public void setEditBarTextArea(EditBarTextArea textArea)
	{
		editBarTextArea = textArea;
	}

	public EditBarTextArea getEditBarTextArea()
	{
		return editBarTextArea;
	}

	// ------------------------------------------------------------------ view state

	/**
	 * The view became active or inactive: an edit left open elsewhere is kept as pending.
	 */
	public void activeChanged()
	{
		if (!ssView.isActive() && m_cellEdit.isEditing())
			m_cellEdit.m_pendingEdit = new CellPosition(m_cellEdit.getEditCell());
	}

	/**
	 * Brings the edit up to date after the view changed: an edit of a sheet that is no longer
	 * shown is ended.
	 */
	public void update()
	{
		if (m_cellEdit.isEditing() && m_cellEdit.getSheet() != getSheet())
			endEdit(true, false);
	}

	/**
	 * The view scrolled: the cell being edited is repainted where it now is.
	 */
	public void scrollPositionChanged()
	{
		invalidateEdit();
	}

	/** True while the mouse drags out a selection. */
	public boolean isSelecting()
	{
		return selecting;
	}

	public void setSelecting(boolean selecting)
	{
		this.selecting = selecting;
	}

	/**
	 * Ends a mouse tracking (a drag of the selection); with save the result is kept.
	 */
	public void endTracking(boolean save)
	{
		selecting = false;
		if (save && formatPaintMode)
			applyFormatPaint();
		ssView.invalidateAll();
	}

	// ------------------------------------------------------------------ permissions

	/**
	 * Whether the sheet's protection allows the action (Sheet.ALLOW_* bits).
	 */
	public boolean isAllowedSheetAction(int action)
	{
		Sheet sheet = getSheet();
		return sheet == null || sheet.isAllowed(action);
	}

	/**
	 * The first (result[0]) and last (result[1]) of the selected sheets.
	 */
	public void getSingleSheetSelection(int[] result)
	{
		boolean[] selected = ssView.getBookViewInfo().getSheetsSelected();
		int first = -1, last = -1;
		for (int i = 0; i < selected.length; i++)
		{
			if (selected[i])
			{
				if (first < 0)
					first = i;
				last = i;
			}
		}
		if (first < 0)
			first = last = ssView.getBookViewInfo().getActiveSheetIndex();
		result[0] = first;
		result[1] = last;
	}

	// ------------------------------------------------------------------ format painter

	/**
	 * Takes the formats of the selection; the next selection made gets them.
	 */
	public void startFormatPaint()
	{
		Selection selection = ssView.getSelection();
		if (selection.getAreaCount() < 1)
			return;
		TAreaConst area = selection.getAreaConst(0);
		formatPaintSource.set(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		formatPaintSheet = getSheet();
		formatPaintMode = true;
	}

	public void cancelFormatPaint()
	{
		formatPaintMode = false;
		formatPaintSheet = null;
	}

	public boolean isFormatPaintMode()
	{
		return formatPaintMode;
	}

	/**
	 * Copies the formats taken by startFormatPaint to the current selection, repeating them over
	 * it, and leaves the format painter.
	 */
	private void applyFormatPaint()
	{
		Sheet sheet = getSheet();
		Selection selection = ssView.getSelection();
		try
		{
			if (formatPaintSheet != null && sheet != null && selection.getAreaCount() > 0)
			{
				TAreaConst dst = selection.getAreaConst(0);
				int rows = formatPaintSource.getRow2() - formatPaintSource.getRow1() + 1;
				int cols = formatPaintSource.getCol2() - formatPaintSource.getCol1() + 1;
				for (int r = dst.getRow1(); r <= dst.getRow2(); r++)
				{
					for (int c = dst.getCol1(); c <= dst.getCol2(); c++)
					{
						int sr = formatPaintSource.getRow1() + (r - dst.getRow1()) % rows;
						int sc = formatPaintSource.getCol1() + (c - dst.getCol1()) % cols;
						Cell src = formatPaintSheet.getCell(sr, sc);
						if (src != null && src.getFormat() != null)
							sheet.setCellFormat(r, c, src.getFormat());
					}
				}
			}
		}
		catch (CellException e)
		{
			ssView.showError(e);
		}
		cancelFormatPaint();
	}

	// ------------------------------------------------------------------ notifications

	/**
	 * A drawn object was clicked: the listeners are told.
	 */
	public void notifyObjClicked(GRObject object)
	{
		for (int i = 0; i < listeners.size(); i++)
			listeners.elementAt(i).objectClicked(object);
	}

	/**
	 * A hyperlink is followed: the first listener that takes it handles it.
	 */
	public void followLink(String target, int type)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			if (listeners.elementAt(i).hyperlinkClicked(target, type))
				return;
		}
	}

	// ------------------------------------------------------------------ overlay controllers

	/** The controller of the view's drawing overlay. */
	public ViewController createDrawingController()
	{
		return new DrawingModeHandler(this, ssView.getDrawingView());
	}

	/** The controller of the view's edit bar. */
	public EditBarController createEditBarController()
	{
		return new EditBarController(this, ssView.getEditBar());
	}
}
