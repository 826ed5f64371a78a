package com.mirafen.ss;

import com.mirafen.mvc.UndoableEdit;

/**
 * The undo of an edit of the cells of a view's book (a sheet, a region or the whole book): the
 * book's sheets are copied into a snapshot book when the edit is made, before the change; undo
 * keeps the state after the change in a second snapshot and puts the first one back, redo puts
 * the second one back. A secondary edit is undone after and redone after this one.
 */
public class SheetUndoableEdit implements UndoableEdit
{
	private final SSView view;
	private final String name;
	private Book before;
	private Book after;
	private UndoableEdit secondary;

	public SheetUndoableEdit(SSView view, String name)
	{
		this.view = view;
		this.name = name != null ? name : "";
		before = snapshot();
	}

	public static UndoableEdit getSheetEdit(SSView view, String name)
	{
		return new SheetUndoableEdit(view, name);
	}

	/** nameId: the resource of the edit's name. */
	public static UndoableEdit getSheetEdit(SSView view, int nameId)
	{
		return new SheetUndoableEdit(view, resourceName(view, nameId));
	}

	public static UndoableEdit getGlobalEdit(SSView view, String name)
	{
		return new SheetUndoableEdit(view, name);
	}

	public static UndoableEdit getRegionEdit(SSView view, int nameId)
	{
		return new SheetUndoableEdit(view, resourceName(view, nameId));
	}

	private static String resourceName(SSView view, int nameId)
	{
		return SpreadsheetResources.getResources(view.getGroup(), view.getAdapter().getUILocale()).getString(nameId);
	}

	/**
	 * The copy type of the copies this edit makes: an undo save (false) or the rollback that puts
	 * a saved state back (true).
	 */
	protected short getCopyType(boolean copyPaste)
	{
		return copyPaste ? (short) 0x4000 : (short) 0x8000;
	}

	/** A book outside the group's calculation holding a copy of the view's book. */
	private Book snapshot()
	{
		Book book = view.getBook();
		Book copy = new Book(book.getGroup());
		copy.m_cache.remove(copy);
		copy.copyAll(book);
		return copy;
	}

	private void restore(Book state)
	{
		Book book = view.getBook();
		if (book.getSheetCount() != state.getSheetCount())
		{
			book.copyAll(state);
		}
		else
		{
			SheetCopyInfo info = new SheetCopyInfo(book, state);
			info.setCopyType(getCopyType(true));
			for (int i = 0; i < state.getSheetCount(); i++)
				book.getSheet(i).copy(state.getSheet(i), info);
			book.modified(true);
		}
		book.getCalcEngine().invalidateRecalc(book);
		view.invalidateAll();
	}

	public void undo()
	{
		if (before == null)
			return;
		after = snapshot();
		restore(before);
		if (secondary != null)
			secondary.undo();
	}

	public void redo()
	{
		if (after == null)
			return;
		restore(after);
		if (secondary != null)
			secondary.redo();
	}

	public void die()
	{
		before = after = null;
		if (secondary != null)
			secondary.die();
	}

	public String getPresentationName()
	{
		return name;
	}

	public void setSecondaryUndo(UndoableEdit secondaryEdit)
	{
		secondary = secondaryEdit;
	}

	public UndoableEdit getSecondaryUndo()
	{
		return secondary;
	}
}
